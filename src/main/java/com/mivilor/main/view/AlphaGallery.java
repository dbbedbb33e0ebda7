package com.mivilor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/** 离中间越远的图越透明的 Gallery（中间一张不透明，相隔一屏宽时为半透明） */
public class AlphaGallery extends Gallery {

	public AlphaGallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public AlphaGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_ALPHA);
		int width = getWidth() > 0 ? getWidth() : 1;
		float offset = Math.abs((child.getLeft() + child.getRight()) / 2f - width / 2f) / width;
		t.setAlpha(1f - 0.5f * Math.min(1f, offset));
		return true;
	}
}
