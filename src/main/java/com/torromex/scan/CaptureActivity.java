/*
 * Three parts pass messages here. The camera delivers preview frames to decodeHandler on the
 * "decode" HandlerThread. decode posts success or failure to the main-looper handler. Each failure
 * asks the camera for one more frame, which keeps scanning going. The camera is opened only once a
 * surface exists, tracked through the SurfaceHolder callbacks, and it is closed in onPause. The
 * decode thread lives from onCreate until onDestroy.
 */
package com.torromex.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.mivilor.scan.camera.CameraManager;
import com.torromex.main.CaptureResultActivity;
import com.torromex.main.R;

/**
 * 条形码扫描：摄像头预览（CameraManager），每次取一帧交给解码线程用 zxing 解码，
 * 解不出再取下一帧，解出后打开 CaptureResultActivity（SCAN_INTENT_BARCODE）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Only the decode thread uses this shared reader. decode resets it after every attempt, so
	 * state from one frame does not carry into the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	/**
	 * True between surfaceCreated and surfaceDestroyed. This lets onResume open the camera
	 * directly when the surface survived a pause.
	 */
	private boolean hasSurface;

	/** 解码线程：R.id.decode 帧，arg1 宽，arg2 高，obj 亮度数据 */
	Handler decodeHandler;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				Intent intent = new Intent(CaptureActivity.this, CaptureResultActivity.class);
				intent.putExtra("SCAN_INTENT_BARCODE", (String) msg.obj);
				startActivity(intent);
				finish();
			} else if (msg.what == R.id.decode_failed) {
				// After a failed frame, a request for the next one goes to the decode thread.
				// Without this, scanning would stop after the first miss.
				CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		CameraManager.init(getApplication());
		findViewById(R.id.capture_back_btn).setOnClickListener(this);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode)
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface)
			initCamera(holder);
		else
			holder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending failure messages so that no frame is requested from a camera that is about
		// to close.
		handler.removeMessages(R.id.decode_failed);
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper discards any frames still queued for decoding.
		decodeThread.quit();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
			CameraManager.get().startPreview();
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		} catch (Exception e) {
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** 在解码线程上运行：整帧的亮度数据解出条码文字则发 decode_succeeded，否则 decode_failed */
	private void decode(byte[] data, int width, int height) {
		try {
			// Decodes the whole frame: from 0,0 at full width and height, with no horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The text is posted to the main looper, where the result screen is started.
			handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessage(R.id.decode_failed);
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera a second time if the callback repeats while the
		// surface still exists.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
