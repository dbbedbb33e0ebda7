package com.mivilor.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinevo.thelib.R;

/**
 * 下拉刷新：竖直的 LinearLayout，上面是藏在顶边之上的头部（默认一个显示提示文字的 TextView，
 * 可用 replaceHeaderLayout 换掉），下面是可刷新的 View。可刷新 View 在最顶部时往下拉，头部随之出现；
 * 拉过头部高度后松手进入刷新状态（头部停住，调用 OnRefreshListener.onRefresh()），
 * onRefreshComplete() 收起头部。本身的滚动位置（头部完全露出为 -getHeaderHeight()，收起为 0）
 * 通过 OnPullBaseScrollChanged 报告。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnPullBaseScrollChanged {
		void onPullBaseScrollChanged(int l, int t, int oldl, int oldt);
	}

	private static final float FRICTION = 2.0f;
	private static final int STATE_RESET = 0;
	private static final int STATE_RELEASE_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;

	private final T refreshableView;
	private final TextView headerText;
	private View header;
	private int headerHeight;
	private int state = STATE_RESET;
	private final int touchSlop;
	private float initialY, lastX, lastY;
	private boolean isBeingDragged;
	private boolean pullToRefreshEnabled = true;
	private boolean disableScrollingWhileRefreshing = true;
	private boolean pullBeyondTop = true;
	private String pullLabel = "下拉刷新";
	private String releaseLabel = "松开刷新";
	private String refreshingLabel = "正在载入...";
	private OnRefreshListener onRefreshListener;
	private OnPullBaseScrollChanged onPullBaseScrollChanged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		headerText.setPadding(pad, pad, pad, pad);
		headerText.setText(pullLabel);
		refreshableView = createRefreshableView(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			headerText.setTextColor(a.getColor(R.styleable.PullToRefresh_headerTextColor, Color.BLACK));
			if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
				headerText.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
			}
			if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
				refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
			}
			a.recycle();
		}
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		setHeader(headerText);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新 View 已在最顶部，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/** 用 view 代替默认的提示文字头部 */
	public void replaceHeaderLayout(View view) {
		removeView(header);
		setHeader(view);
	}

	private void setHeader(View view) {
		header = view;
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		updateHeaderHeight(header.getMeasuredHeight());
	}

	private void updateHeaderHeight(int height) {
		headerHeight = height;
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
		if (state == STATE_REFRESHING) {
			scrollTo(0, -headerHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int height = header.getHeight();
		if (height != headerHeight && height > 0) {
			post(new Runnable() {
				public void run() {
					updateHeaderHeight(height);
				}
			});
		}
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/** 显示头部并进入刷新状态（不调用 onRefresh） */
	public void setRefreshing() {
		state = STATE_REFRESHING;
		headerText.setText(refreshingLabel);
		scrollTo(0, -headerHeight);
	}

	/** 结束刷新，收起头部 */
	public void onRefreshComplete() {
		state = STATE_RESET;
		isBeingDragged = false;
		headerText.setText(pullLabel);
		scrollTo(0, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnPullBaseScrollChangedListener(OnPullBaseScrollChanged listener) {
		onPullBaseScrollChanged = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullToRefreshEnabled = enabled;
	}

	/** true（默认）时刷新期间可刷新 View 不能滚动 */
	public void setDisableScrollingWhileRefreshing(boolean disable) {
		disableScrollingWhileRefreshing = disable;
	}

	/** false 时最多只能拉出头部的高度 */
	public void setPullBeyongTop(boolean beyond) {
		pullBeyondTop = beyond;
	}

	public void setPullLabel(String label) {
		pullLabel = label;
		if (state == STATE_RESET) {
			headerText.setText(label);
		}
	}

	public void setReleaseLabel(String label) {
		releaseLabel = label;
		if (state == STATE_RELEASE_TO_REFRESH) {
			headerText.setText(label);
		}
	}

	public void setRefreshingLabel(String label) {
		refreshingLabel = label;
		if (state == STATE_REFRESHING) {
			headerText.setText(label);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onPullBaseScrollChanged != null) {
			onPullBaseScrollChanged.onPullBaseScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING && disableScrollingWhileRefreshing) {
			return true;
		}
		if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			lastX = event.getX();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			if (dy > touchSlop && dy > Math.abs(event.getX() - lastX) && isReadyForPull()) {
				isBeingDragged = true;
				initialY = event.getY();
			}
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING && disableScrollingWhileRefreshing) {
			return true;
		}
		if (!pullToRefreshEnabled || !isBeingDragged) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int scroll = Math.round(Math.min(initialY - event.getY(), 0) / FRICTION);
			if (!pullBeyondTop) {
				scroll = Math.max(scroll, -headerHeight);
			}
			scrollTo(0, scroll);
			state = -scroll >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_RESET;
			headerText.setText(state == STATE_RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			if (state == STATE_RELEASE_TO_REFRESH) {
				setRefreshing();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}
}
