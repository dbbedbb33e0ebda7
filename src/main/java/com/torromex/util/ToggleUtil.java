/*
 * toggleView measures the panel's target height, marks the state as animating, and animates the
 * layout height between 0 and that height. When the animation ends, the height returns to
 * WRAP_CONTENT, the state settles, and a collapsed panel is set to GONE. One state field serves
 * every call, so calls with different panels share it.
 */
package com.torromex.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 展开/收起一个面板（高度动画）。展开后把 ScrollView 滚到标记 scrollMark 处。
 * getState()：100 动画中，101 已展开，201 已收起（初始，面板为 GONE）。
 */
public class ToggleUtil {
	public static final int STATE_ANIMATING = 100;
	public static final int STATE_EXPANDED = 101;
	public static final int STATE_COLLAPSED = 201;

	private static final long DURATION = 250;

	private final ScrollView scrollView;
	private final View scrollMark;
	private int state = STATE_COLLAPSED;

	public ToggleUtil(ScrollView scrollView, View scrollMark) {
		this.scrollView = scrollView;
		this.scrollMark = scrollMark;
	}

	public int getState() {
		return state;
	}

	/** 切换 panel 的展开状态；动画中不响应。trigger 不为 null 时在展开期间设为 selected。 */
	public void toggleView(final View trigger, final View panel) {
		if (state == STATE_ANIMATING) {
			return;
		}
		// Any state other than collapsed, which here can only be expanded, means this call
		// collapses the panel.
		final boolean expand = state == STATE_COLLAPSED;
		int full;
		if (expand) {
			panel.setVisibility(View.VISIBLE);
			View parent = (View) panel.getParent();
			// Measures at the parent's inner width. For example, a 720-pixel parent with 16 pixels
			// of padding on each side gives 688. If the parent is missing or not yet laid out, the
			// width is left unconstrained.
			int width = parent == null ? 0 : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			panel.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			full = panel.getMeasuredHeight();
		} else {
			// Collapsing starts from the height the panel currently has on screen.
			full = panel.getHeight();
		}
		if (trigger != null) {
			trigger.setSelected(expand);
		}
		// Set before the animation starts, so taps that arrive during it hit the early return.
		state = STATE_ANIMATING;
		final ViewGroup.LayoutParams lp = panel.getLayoutParams();
		ValueAnimator animator = expand ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				panel.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restoring WRAP_CONTENT lets an expanded panel follow later changes in its
				// content's size.
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				panel.setLayoutParams(lp);
				if (expand) {
					state = STATE_EXPANDED;
					// getTop is measured relative to the mark's own parent.
					scrollView.smoothScrollTo(0, scrollMark.getTop());
				} else {
					panel.setVisibility(View.GONE);
					state = STATE_COLLAPSED;
				}
			}
		});
		animator.start();
	}

	/** 按 LayoutParams 测量一个还没有布局的 View；没有 LayoutParams 时先设为 MATCH_PARENT×WRAP_CONTENT */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		// Given a spec of 0 (unspecified, size 0), a fixed width stays exact, while MATCH_PARENT
		// and WRAP_CONTENT both become unspecified.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		// Only a positive fixed height is measured exactly. MATCH_PARENT (-1), WRAP_CONTENT (-2)
		// and 0 are all measured unbounded.
		int heightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}
}
