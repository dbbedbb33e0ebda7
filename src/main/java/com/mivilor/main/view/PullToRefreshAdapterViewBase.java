package com.mivilor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/** 可刷新 View 为列表（AbsListView）的下拉刷新 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {
	private View emptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 列表没有数据时显示 emptyView、隐藏列表；null 取消，原来的空视图隐藏，列表重新显示。
	 */
	public void setEmptyView(View newEmptyView) {
		if (emptyView != null && emptyView != newEmptyView) {
			emptyView.setVisibility(View.GONE);
		}
		emptyView = newEmptyView;
		getRefreshableView().setEmptyView(newEmptyView);
		if (newEmptyView == null) {
			getRefreshableView().setVisibility(View.VISIBLE);
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPull() {
		T list = getRefreshableView();
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}
}
