/*
 * Expandable list that draws a copy of the top group's title over its first rows and slides it up
 * as the next group reaches the top. It can optionally collapse that group when the pinned title
 * is tapped. Each layout and each scroll call configureHeader. That method reads the first visible
 * row, asks the QQListAdapter for a header state, rebinds and measures the header only when the
 * group or width changes, then lays it out. dispatchDraw paints the header after the rows. A touch
 * that starts on the header is intercepted and consumed until up or cancel.
 */
package com.torromex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组列表：展开的分组滚出屏幕时，它的标题（setHeaderView 设的 View）固定在列表顶部，
 * 下一个分组上来时把它推上去。collapseWhenPushUp(true) 时点击这个置顶标题收起该分组。
 */
public class QQListView extends ExpandableListView implements AbsListView.OnScrollListener {
	private QQListAdapter adapter;
	private View header;
	private boolean headerVisible;
	/**
	 * Stays -1 until a header has been bound; it is compared with the top group to skip rebinding.
	 */
	private int headerGroup = -1;
	private boolean collapseWhenPushUp;
	private boolean touchOnHeader;

	public QQListView(Context context) {
		super(context);
		// The list registers itself through super as its own scroll listener, so the header is
		// repositioned on every scroll.
		super.setOnScrollListener(this);
	}

	public QQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	/**
	 * Only this overload stores the adapter. If the adapter is set any other way, adapter stays
	 * null and configureHeader keeps the header hidden.
	 */
	public void setAdapter(QQListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public void collapseWhenPushUp(boolean collapse) {
		collapseWhenPushUp = collapse;
	}

	public void setHeaderView(View view) {
		header = view;
		if (header != null) {
			// The top fading edge is drawn after dispatchDraw, so it would fade the pinned header;
			// it is switched off whenever a header is set.
			setFadingEdgeLength(0);
		}
		// Forces onLayout to run, which places the new header.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeader();
	}

	private void configureHeader() {
		if (header == null || adapter == null || getChildCount() == 0) {
			headerVisible = false;
			return;
		}
		// Converts the first visible flat position into a packed group/child position; a child of
		// -1 marks a group row.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// A packed type of NULL, for example a list header view at the top, gives no pinned
		// header.
		int state = getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL ? QQListAdapter.HEADER_GONE
				: adapter.getHeaderState(group, child);
		// 分组行本身还在顶部时不需要置顶标题
		if (state == QQListAdapter.HEADER_GONE || (child == -1 && getChildAt(0).getTop() >= 0)) {
			headerVisible = false;
			return;
		}
		// The width check also forces a first measure, because an unmeasured header has width 0.
		// Width is measured exactly and height unspecified, so the header takes the height its
		// content needs.
		if (group != headerGroup || header.getMeasuredWidth() != getWidth()) {
			adapter.configureHeader(header, group);
			headerGroup = group;
			header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		int height = header.getMeasuredHeight();
		int y = 0;
		if (state == QQListAdapter.HEADER_PUSHED_UP) {
			int bottom = getChildAt(0).getBottom();
			// Example: with a 40 px header and the top row's bottom at 25 px, y = -15 and the
			// header's bottom lines up with that row's bottom. At 60 px, y stays 0.
			y = bottom < height ? bottom - height : 0;
		}
		header.layout(0, y, getWidth(), y + height);
		headerVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows so it covers them; the shared drawing time keeps any header
			// animation in step with the list.
			drawChild(canvas, header, getDrawingTime());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down inside the header's vertical band is claimed; the rest of that gesture then
		// goes to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnHeader(ev)) {
			touchOnHeader = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event of a header touch is consumed, so the rows under the header never receive
		// the tap.
		if (touchOnHeader) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				touchOnHeader = false;
				// Collapses only when the feature is enabled and the finger is released inside the
				// header. Status 0 records the group as collapsed, and setSelectedGroup brings its
				// group row back to the top.
				if (ev.getAction() == MotionEvent.ACTION_UP && collapseWhenPushUp && isOnHeader(ev)) {
					adapter.setGroupClickStatus(headerGroup, 0);
					collapseGroup(headerGroup);
					setSelectedGroup(headerGroup);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnHeader(MotionEvent ev) {
		// Only y is tested because the header spans the list's full width. It is false whenever
		// the header is hidden.
		return headerVisible && ev.getY() >= header.getTop() && ev.getY() <= header.getBottom();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header's position depends on the scroll offset, so it is recomputed and the list
		// redrawn on each scroll.
		configureHeader();
		invalidate();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
