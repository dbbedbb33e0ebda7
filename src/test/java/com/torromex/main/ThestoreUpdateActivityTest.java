/*
 * Runs the app's update download against the per-test store server, starting either from
 * LoadingActivity's update prompt or from an intent that names a URL directly. Each test waits for
 * the update screen to finish, then checks the progress texts, the toast, and whether an installer
 * intent was started.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update download: the file the store serves, its progress, then the installer. */
public class ThestoreUpdateActivityTest extends StoreTestCase {
	private static Intent update(String url) {
		// The storage state is set to mounted before the screen starts, so the download has
		// somewhere to write the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return new Intent("com.torromex.main.ThestoreUpdateActivity").setClass(RuntimeEnvironment.getApplication(),
				ThestoreUpdateActivity.class).putExtra("url", url);
	}

	@Test
	public void theLaunchsUpdateDownloadsTheServedFileAndOpensTheInstaller() {
		// Advertising client version 99.0 makes LoadingActivity show the update dialog, and the
		// dialog's positive button starts the update screen.
		store.api().setClientVersion("99.0", false);
		LoadingActivity loading = launch(LoadingActivity.class);
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Set here as well, because this launch does not go through update().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ThestoreUpdateActivity update = launch(ThestoreUpdateActivity.class, waitForStarted(loading));
		waitFor("the download", update::isFinishing);
		assertEquals("100%", ((TextView) update.findViewById(R.id.update_result)).getText().toString());
		// The served file is 20480 bytes, shown as 20kb of 20kb and 100%.
		assertEquals("20kb/20kb", ((TextView) update.findViewById(R.id.already_download)).getText().toString());
		assertEquals(update.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(update).getNextStartedActivity();
		// The installer intent points at the downloaded file by path, and the file's length of
		// 20480 confirms that the whole file arrived.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(20480, new File(install.getData().getPath()).length());
	}

	@Test
	public void aMissingFileEndsWithTheErrorToast() {
		ThestoreUpdateActivity update = launch(ThestoreUpdateActivity.class,
				update("http://127.0.0.1:" + store.getPort() + "/download/none.apk"));
		waitFor("the failure", update::isFinishing);
		assertEquals(update.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void withoutAnAddressItOnlyCloses() {
		// With a null url the screen finishes during setup, before any download starts.
		ThestoreUpdateActivity update = launch(ThestoreUpdateActivity.class, update(null));
		assertTrue(update.isFinishing());
		long later = System.currentTimeMillis() + 500;
		// Half a second of real time gives any toast from a background thread a chance to appear
		// before the count of zero is checked.
		waitFor("half a second", () -> System.currentTimeMillis() > later);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
