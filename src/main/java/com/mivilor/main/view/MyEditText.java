package com.mivilor.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索框。setType(1) 表示下方正显示语音结果的弹出列表，此时在底边画一条分隔线与弹出列表相接；
 * setType(0) 为普通样式。改后调用 postInvalidate() 重画。
 */
public class MyEditText extends EditText {
	private int type;
	private final Paint linePaint = new Paint();

	public MyEditText(Context context) {
		super(context);
		linePaint.setColor(Color.LTGRAY);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.LTGRAY);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (type == 1) {
			float y = getScrollY() + getHeight() - 1;
			canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
		}
	}
}
