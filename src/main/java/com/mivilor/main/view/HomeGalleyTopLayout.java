package com.mivilor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 盖在首页轮播图上的一层，高度由调用方随滚动设定；落在它上面、没有子 View 处理的触摸
 * 转交给 setDegaleteView 设的 View（轮播图）。
 */
public class HomeGalleyTopLayout extends FrameLayout {
	private View delegateView;

	public HomeGalleyTopLayout(Context context) {
		super(context);
	}

	public HomeGalleyTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegaleteView(View view) {
		delegateView = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (delegateView != null && delegateView.getParent() != this) {
			return delegateView.dispatchTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
