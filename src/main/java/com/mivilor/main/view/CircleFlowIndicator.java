package com.mivilor.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prinevo.thelib.R;

/**
 * 轮播图的页码圆点：onScrolled 给出当前页（从 1 起）和总页数，当前页画成 activeColor 的点。
 * 属性（CircleFlowIndicator）：activeColor、inactiveColor、radius、centered（圆点居中）、
 * fadeOut（毫秒，大于 0 时停止翻页后这么久淡出）、activeType/inactiveType（0 空心，1 实心）。
 */
public class CircleFlowIndicator extends View {
	private static final int STROKE = 0;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean centered;
	private int fadeOut;
	private int current;
	private int count;
	private HomeGallery viewFlow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF));
		activePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_activeType, 1) == STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		inactivePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, 1) == STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	/** 指示的轮播图 */
	public void setViewFlow(HomeGallery gallery) {
		viewFlow = gallery;
		invalidate();
	}

	/** position 为当前页（从 1 起），count 为总页数；中间三个参数不用 */
	public void onScrolled(int position, int h, int v, int oldh, int count) {
		this.current = position;
		if (this.count != count) {
			this.count = count;
			requestLayout();
		}
		if (fadeOut > 0) {
			animate().cancel();
			setAlpha(1f);
			animate().alpha(0f).setStartDelay(fadeOut).setDuration(300);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 4 * radius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewFlow == null || count <= 0) {
			return;
		}
		float spacing = 4 * radius;
		float left = getPaddingLeft() + 2 * radius;
		if (centered) {
			left = (getWidth() - count * spacing) / 2f + 2 * radius;
		}
		float cy = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, i == current - 1 ? activePaint : inactivePaint);
		}
	}
}
