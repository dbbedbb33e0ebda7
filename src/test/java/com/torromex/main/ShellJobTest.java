/*
 * Checks the parts that every screen shares: bottom-bar navigation, the cart count badge, and the
 * dialogs shown on back and for customer service. The helpers click a view and return the class of
 * the activity it started, read the badge text, and read an AlertDialog's message. Sign-in state
 * lives in the static User fields, so the tests move between signed out and signed in either
 * through signInSeedUser or through the real login screen.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivilor.main.Config;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.product.ProductVO;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shell every screen shares: bottom bar, cart badge, exit and customer-service dialogs. */
public class ShellJobTest extends StoreTestCase {
	/**
	 * Takes the started intent off the shadow's queue, so each call sees only the activity that
	 * its own click started.
	 */
	private static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String badge(Activity a) {
		TextView num = a.findViewById(R.id.navigation_cart_num);
		// A hidden badge reads as the empty string, so a single equality check tells "no badge"
		// apart from a shown count.
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void bottomBarOpensEachTabWithMyStoreBehindLogin() {
		HomeActivity home = launch(HomeActivity.class);
		// Even home's own button is expected to start HomeActivity.
		assertEquals(HomeActivity.class.getName(), opened(home, R.id.navigation_home_btn));
		assertEquals(TypeFirstActivity.class.getName(), opened(home, R.id.navigation_type_btn));
		assertEquals(CartActivity.class.getName(), opened(home, R.id.navigation_cart_btn));
		assertEquals(MoreActivity.class.getName(), opened(home, R.id.navigation_more_btn));
		home.findViewById(R.id.navigation_user_btn).performClick();
		// Signed out, the user button leads to the login screen and carries the intended target in
		// USER_ACTION as a ComponentName.
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(UserLandActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(MyStoreActivity.class.getName(), ((ComponentName) login.getParcelableExtra("USER_ACTION")).getClassName());
		signInSeedUser();
		// After signInSeedUser has set User.token, the same button opens MyStoreActivity directly.
		assertEquals(MyStoreActivity.class.getName(), opened(home, R.id.navigation_user_btn));
	}

	@Test
	public void signingInBringsTheSessionCartIntoTheBadge() {
		// The store puts 12 of product 1001 into the seed user's server-side cart. Clearing
		// User.token afterwards starts the app signed out, so the badge begins empty.
		store.api().addNormalProduct(new Object[] { signInSeedUser(), 1001L, 1L, 12 });
		User.token = null;
		HomeActivity home = launch(HomeActivity.class);
		assertEquals("", badge(home));
		home.findViewById(R.id.navigation_user_btn).performClick();
		// The login screen is built from the intent that home started, so it gets home's
		// USER_ACTION extra.
		UserLandActivity login = launch(UserLandActivity.class, shadowOf(home).getNextStartedActivity());
		((EditText) login.findViewById(R.id.userland_user_et)).setText("test@example.com");
		((EditText) login.findViewById(R.id.userland_password_et)).setText("123456");
		login.findViewById(R.id.userland_button_land).performClick();
		// The count arrives asynchronously after login and is pushed into the badge of the
		// still-living home screen.
		waitFor("getSessionCart's count on home", () -> "12".equals(badge(home)));
	}

	@Test
	public void signedOutTheBadgeCountsTheLocalCart() {
		// The version key is set to the current app version, and the cached local cart holds three
		// Gson-serialized entries of the same product.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.mivilor.version_preferences", 0).edit()
				.putString("APP_LOCAL_DATA_VERSION", Config.getAppVersion()).commit();
		ProductVO p = new ProductVO();
		p.setProductId(1001L);
		p.setMerchantId(1L);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.mivilor.version_preferences_cache", 0).edit()
				.putString("localCart", new Gson().toJson(Arrays.asList(p, p, p))).commit();
		// LoadingActivity must reach its next screen before home is created. Three copies of one
		// product give a badge of 3.
		waitForStarted(launch(LoadingActivity.class));
		assertEquals("3", badge(launch(HomeActivity.class)));
	}

	@Test
	public void backOnHomeAsksBeforeExitingAndSaysWhenSignedIn() {
		HomeActivity home = launch(HomeActivity.class);
		// onKeyDown is called directly with a back key-down instead of dispatching the event
		// through the window.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.exit_content), message(exit));
		// The negative button only dismisses the dialog, so home keeps running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the dialog to close", () -> !exit.isShowing());
		assertFalse(home.isFinishing());
		signInSeedUser();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// When signed in, the same key shows the signed-in variant of the exit text.
		assertEquals(home.getString(R.string.exit_content_login), message((AlertDialog) ShadowDialog.getLatestDialog()));
	}

	@Test
	public void customerServiceDialogCallsTheHotLine() {
		MoreActivity more = launch(MoreActivity.class);
		more.findViewById(R.id.more_phone_linear).performClick();
		AlertDialog service = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message holds the service hours and the number on two lines. The positive button
		// must start ACTION_CALL with the number's digits and the dashes dropped.
		assertEquals("每日9:00-21:00\n400-000-0000", message(service));
		service.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = waitForStarted(more);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
