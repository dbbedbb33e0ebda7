/*
 * Binds group and child rows from maps of values into views, writing a CategoryVO's category name,
 * or any other value's toString(), into each TextView target. It also supplies the pinned group
 * header that QQListView draws. getGroupView and getChildView reuse a passed view or create one
 * through the superclass, and both then go through bind. QQListView asks getHeaderState about the
 * row at the top of the list and calls configureHeader to fill its header with that group's data.
 * The adapter reads expansion state from the list it was built with, so it must be given the same
 * QQListView it serves.
 */
package com.torromex.view;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.prinevo.mobile.vo.product.CategoryVO;

import java.util.List;
import java.util.Map;

/**
 * 分组列表的适配器（用法同 SimpleExpandableListAdapter），值为 CategoryVO 时显示分类名，
 * 其它值显示 toString()。
 * 同时为 QQListView 提供置顶的分组标题：标题状态与标题内容。
 */
public class QQListAdapter extends SimpleExpandableListAdapter {
	/**
	 * Header states returned by getHeaderState: hidden, drawn at the top, or shifted up by the row
	 * below it.
	 */
	static final int HEADER_GONE = 0;
	static final int HEADER_VISIBLE = 1;
	static final int HEADER_PUSHED_UP = 2;

	private final QQListView listView;
	private final String[] groupFrom;
	private final int[] groupTo;
	private final String[] childFrom;
	private final int[] childTo;
	/**
	 * Per-group click status, read through getGroupClickStatus and written by callers and by
	 * QQListView when it collapses a group.
	 */
	private final SparseIntArray groupStatus = new SparseIntArray();

	public QQListAdapter(Context context, QQListView listView, List<? extends Map<String, ?>> groupData,
			int groupLayout, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		this.listView = listView;
		this.groupFrom = groupFrom;
		this.groupTo = groupTo;
		this.childFrom = childFrom;
		this.childTo = childTo;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is kept and only rebound, because it still shows another group's text; a
		// new view is inflated only when none is passed.
		View v = convertView != null ? convertView : newGroupView(isExpanded, parent);
		bind(v, (Map<?, ?>) getGroup(groupPosition), groupFrom, groupTo);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = convertView != null ? convertView : newChildView(isLastChild, parent);
		bind(v, (Map<?, ?>) getChild(groupPosition, childPosition), childFrom, childTo);
		return v;
	}

	private static void bind(View view, Map<?, ?> data, String[] from, int[] to) {
		for (int i = 0; i < to.length; i++) {
			// A target id equal to the root's own id binds the root itself, so a layout that is a
			// single TextView still works. Ids that are missing or not TextViews are skipped. from
			// must have at least as many entries as to, because both are indexed by i.
			View v = view.getId() == to[i] ? view : view.findViewById(to[i]);
			if (v instanceof TextView) {
				// A missing key or a null value is shown as an empty string.
				Object value = data.get(from[i]);
				((TextView) v).setText(value instanceof CategoryVO ? ((CategoryVO) value).getCategoryName()
						: value == null ? "" : value.toString());
			}
		}
	}

	/** 0 收起，1 展开 */
	public int getGroupClickStatus(int groupPosition) {
		// A group that was never set reads as 0, which means collapsed.
		return groupStatus.get(groupPosition, 0);
	}

	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatus.put(groupPosition, status);
	}

	/** 列表首行为 (groupPosition, childPosition) 时置顶标题的状态；childPosition 为 -1 表示分组行 */
	int getHeaderState(int groupPosition, int childPosition) {
		// A negative group (no row at the top) or a collapsed group gets no header, because its
		// title is not followed by children.
		if (groupPosition < 0 || !listView.isGroupExpanded(groupPosition)) {
			return HEADER_GONE;
		}
		// Example: in a group with 3 children, child 2 at the top gives PUSHED_UP, so the header
		// slides off as the next group's row arrives. A group row (-1) matches only when the group
		// has 0 children.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return HEADER_PUSHED_UP;
		}
		return HEADER_VISIBLE;
	}

	/** 置顶标题显示该分组的内容 */
	void configureHeader(View header, int groupPosition) {
		// Uses the group bindings, so the header layout must contain the groupTo ids to show the
		// same fields as the group row.
		bind(header, (Map<?, ?>) getGroup(groupPosition), groupFrom, groupTo);
	}
}
