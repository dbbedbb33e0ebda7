/*
 * Drives the barcode flow under Robolectric. Clicking the scan button on the search screen must
 * start an intent that resolves to CaptureActivity. That activity is fed two synthetic camera
 * frames through its decode handler. The decoded EAN-13 must come back as an intent extra, and the
 * result screen must show it.
 */
package com.torromex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.torromex.main.CaptureResultActivity;
import com.torromex.main.R;
import com.torromex.main.SearchActivity;
import com.torromex.main.StoreTestCase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 21: the scan button opens the scanner, and a decoded frame opens the result. */
public class ScanJobTest extends StoreTestCase {
	private static final int W = 640, H = 480;

	/** A 640x480 luminance frame: white, with the EAN-13 code drawn in its middle. */
	private static byte[] frame(String code) {
		byte[] y = new byte[W * H];
		Arrays.fill(y, (byte) 255);
		// ZXing gives a 400x160 matrix here, because the requested width exceeds the code's
		// minimum. Offset by 120 columns and 160 rows, it spans columns 120-519 and rows 160-319.
		// That leaves 120 white columns on each side and 160 white rows above and below in the
		// 640x480 frame.
		BitMatrix m = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 160);
		for (int r = 0; r < m.getHeight(); r++)
			for (int c = 0; c < m.getWidth(); c++)
				if (m.get(c, r))
					y[(r + 160) * W + c + 120] = 0;
		return y;
	}

	@Test
	public void aScannedBarcodeOpensItsResult() {
		SearchActivity search = launch(SearchActivity.class);
		search.findViewById(R.id.product_scan).performClick();
		Intent scan = shadowOf(search).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), search.getPackageManager().resolveActivity(scan, 0).activityInfo.name);

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The surface callbacks are invoked by hand, so the capture activity acts as if its
		// preview surface exists before frames arrive.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		assertFalse(capture.isFinishing());
		// The first frame is uniformly zero with no code in it. The activity must stay open after
		// this failed decode, and only the second frame yields the result.
		capture.decodeHandler.obtainMessage(R.id.decode, W, H, new byte[W * H]).sendToTarget();
		capture.decodeHandler.obtainMessage(R.id.decode, W, H, frame("6901234567892")).sendToTarget();
		Intent result = waitForStarted(capture);
		assertEquals("6901234567892", result.getStringExtra("SCAN_INTENT_BARCODE"));
		assertTrue(capture.isFinishing());
		// Null here shows that only one activity was started, so the empty frame and the decode
		// did not each open a result.
		assertNull(shadowOf(capture).getNextStartedActivity());

		CaptureResultActivity shown = launch(CaptureResultActivity.class, result);
		assertTrue(texts(shown).contains("条形码：6901234567892"));
	}
}
