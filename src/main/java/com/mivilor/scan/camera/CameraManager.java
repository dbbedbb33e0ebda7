/*
 * Wraps one shared android.hardware.Camera for scanning: init creates the single instance,
 * openDriver opens the camera and attaches the preview surface, startPreview starts frames, and
 * each requestPreviewFrame asks for at most one frame to be posted to a Handler. Start, stop,
 * frame request and close each check the camera and previewing fields, so out-of-order calls do
 * nothing instead of failing, and closeDriver stops the preview before releasing.
 */
package com.mivilor.scan.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫描用的摄像头（android.hardware.Camera）。init 之后 get() 才有实例，否则为 null。
 * 用法：openDriver(holder)、startPreview()，每要一帧调用一次 requestPreviewFrame(handler, what)，
 * 该帧以 Message(what, arg1=宽, arg2=高, obj=byte[] NV21 数据) 发给 handler；
 * 结束时 stopPreview()、closeDriver()。
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;

	/** 扫描界面创建时调用一次 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Cleared before stopping so a pending one-shot request is dropped and does not post
			// after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					// The size is read when the frame arrives, from the camera that delivered it.
					Camera.Size size = camera.getParameters().getPreviewSize();
					if (handler != null) {
						handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}
}
