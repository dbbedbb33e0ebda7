package com.mivilor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 拦截触摸的布局。每次按下时运行 setInterceptTouchEventListener 设的 Runnable。
 * isPreventEventDispatch(true)（默认）时触摸全部被本布局吃掉，不再分发给子 View 及下面的 View
 * （用作下拉菜单后面的遮罩）；false 时照常分发。
 */
public class SearchRootLayout extends LinearLayout {
	private boolean preventEventDispatch = true;
	private Runnable interceptTouchEventListener;

	public SearchRootLayout(Context context) {
		super(context);
	}

	public SearchRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void isPreventEventDispatch(boolean prevent) {
		preventEventDispatch = prevent;
	}

	public void setInterceptTouchEventListener(Runnable listener) {
		interceptTouchEventListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && interceptTouchEventListener != null) {
			interceptTouchEventListener.run();
		}
		return preventEventDispatch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return preventEventDispatch || super.onTouchEvent(event);
	}
}
