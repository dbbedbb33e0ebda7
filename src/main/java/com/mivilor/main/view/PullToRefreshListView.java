package com.mivilor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 下拉刷新的 ListView；布局中写在本元素上的 ListView 属性（分隔线等）用于内部的列表 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}
}
