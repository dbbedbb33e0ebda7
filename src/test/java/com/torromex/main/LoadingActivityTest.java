package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The launch: update check, then the home screen. */
public class LoadingActivityTest extends StoreTestCase {
	@Test
	public void withoutAnUpdateTheAppOpensHome() {
		LoadingActivity loading = launch(LoadingActivity.class);
		Intent next = waitForStarted(loading);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anUpdateShowsTheStoresRemark() {
		store.api().setClientVersion("99.0", false);
		launch(LoadingActivity.class);
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("99.0"));
	}
}
