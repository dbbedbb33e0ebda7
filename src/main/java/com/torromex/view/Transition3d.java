/*
 * Flips a two-faced panel about its vertical centre line in two halves of 250 ms each.
 * applyRotation runs a Rotate3d from start to end that accelerates and moves away from the viewer.
 * When that ends, it swaps the visible child and runs a second Rotate3d from -end back to 0 that
 * decelerates and comes back. The panel must be a ViewGroup with at least two children. Its size
 * is read when the call is made, so it must already be laid out.
 */
package com.torromex.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 把一个两面的面板绕 Y 轴翻转：panel 是 ViewGroup，子 View 0 为正面，子 View 1 为背面。
 * applyRotation(position, start, end) 先从 start 转到 end，此时换面（position > -1 显示背面，
 * 否则显示正面），再从 -end 转回 0。
 */
public class Transition3d {
	private static final long HALF_DURATION = 250;
	/**
	 * Greatest z offset, reached where the two halves meet, so the panel recedes while it turns
	 * edge-on.
	 */
	private static final float DEPTH_Z = 310f;

	private final View panel;

	public Transition3d(View panel, Context context) {
		this.panel = panel;
	}

	public void applyRotation(final int position, float start, final float end) {
		// The pivot is fixed here; a panel not yet laid out gives 0 and turns about its left edge.
		final float centerX = panel.getWidth() / 2f;
		final float centerY = panel.getHeight() / 2f;
		Rotate3d rotation = new Rotate3d(start, end, centerX, centerY, DEPTH_Z, true);
		rotation.setDuration(HALF_DURATION);
		// fillAfter holds the panel at end degrees, edge-on for 90, until the second half begins,
		// so the face swap is not seen.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The swap and the second half are posted, so they run on a later message-queue
				// pass, after this animation has fully ended.
				panel.post(new Runnable() {
					public void run() {
						ViewGroup faces = (ViewGroup) panel;
						// position above -1 shows child 1 and hides child 0; -1 or less shows
						// child 0.
						faces.getChildAt(0).setVisibility(position > -1 ? View.GONE : View.VISIBLE);
						faces.getChildAt(1).setVisibility(position > -1 ? View.VISIBLE : View.GONE);
						// Starting from -end continues the same turn, for example 0→90 and then
						// -90→0, so the new face enters from its edge rather than mirrored.
						Rotate3d back = new Rotate3d(-end, 0, centerX, centerY, DEPTH_Z, false);
						back.setDuration(HALF_DURATION);
						back.setFillAfter(true);
						back.setInterpolator(new DecelerateInterpolator());
						panel.startAnimation(back);
					}
				});
			}
		});
		panel.startAnimation(rotation);
	}

	/** 绕 Y 轴旋转，reverse 为 true 时随进度远离屏幕，否则随进度拉近 */
	private static class Rotate3d extends Animation {
		private final float from, to, centerX, centerY, depthZ;
		private final boolean reverse;
		private Camera camera;

		Rotate3d(float from, float to, float centerX, float centerY, float depthZ, boolean reverse) {
			this.from = from;
			this.to = to;
			this.centerX = centerX;
			this.centerY = centerY;
			this.depthZ = depthZ;
			this.reverse = reverse;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// A fresh Camera is created each time the animation is initialized for a target.
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float t, Transformation trans) {
			Matrix matrix = trans.getMatrix();
			camera.save();
			// With reverse set, depth grows from 0 to depthZ over the run; otherwise it falls from
			// depthZ to 0, so the two halves meet at full depth.
			camera.translate(0f, 0f, depthZ * (reverse ? t : 1f - t));
			// Linear angle: from 0 to 90 at t = 0.5 gives 45 degrees.
			camera.rotateY(from + (to - from) * t);
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the centre to the origin before the camera matrix and back after it makes the
			// turn pivot on the panel's centre rather than its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
