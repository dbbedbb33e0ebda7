package com.mivilor.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 横向排开的若干屏（每个子 View 一屏，与本布局同宽同高），一次显示一屏。
 * snapToScreen 滑到指定屏，滑动结束时通知 OnSnap；setSlideEnabe(true) 时也可用手指左右拖动切换。
 */
public class SlideLayout extends ViewGroup {

	public interface OnSnap {
		void onSnap(int currentScreen);
	}

	private static final long SNAP_DURATION = 300;
	private static final int SNAP_VELOCITY = 600;

	private int currentScreen;
	private boolean slideEnabe = true;
	private OnSnap onSnap;
	private ValueAnimator animator;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean dragging;

	public SlideLayout(Context context) {
		this(context, null);
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlideEnabe(boolean enabled) {
		slideEnabe = enabled;
	}

	public boolean slideEnabe() {
		return slideEnabe;
	}

	public void setOnSnap(OnSnap onSnap) {
		this.onSnap = onSnap;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (animator == null && !dragging) {
			scrollTo(currentScreen * width, 0);
		}
	}

	/**
	 * 滑到第 screen 屏；immediate 为 false 时带动画。getCurrentScreen() 立即返回新屏，
	 * OnSnap 在到达后调用。
	 */
	public void snapToScreen(int screen, boolean immediate) {
		final int target = Math.max(0, Math.min(screen, getChildCount() - 1));
		currentScreen = target;
		if (animator != null) {
			animator.cancel();
		}
		int targetX = target * getWidth();
		if (immediate || getWidth() == 0 || getScrollX() == targetX) {
			scrollTo(targetX, 0);
			if (onSnap != null) {
				onSnap.onSnap(target);
			}
			return;
		}
		final ValueAnimator a = ValueAnimator.ofInt(getScrollX(), targetX);
		a.setDuration(SNAP_DURATION);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		a.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator == a) {
					animator = null;
				}
				if (!canceled && onSnap != null) {
					onSnap.onSnap(target);
				}
			}
		});
		animator = a;
		a.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slideEnabe) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slideEnabe) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			int maxX = (getChildCount() - 1) * getWidth();
			int x = (int) Math.max(0, Math.min(maxX, getScrollX() + lastX - ev.getX()));
			lastX = ev.getX();
			scrollTo(x, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			int screen = getWidth() == 0 ? currentScreen : (getScrollX() + getWidth() / 2) / getWidth();
			if (velocity > SNAP_VELOCITY && currentScreen > 0) {
				screen = currentScreen - 1;
			} else if (velocity < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				screen = currentScreen + 1;
			}
			snapToScreen(screen, false);
			return true;
		}
		return true;
	}
}
