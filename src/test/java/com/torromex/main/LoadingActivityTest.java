/*
 * Runs the launch screen against the store held by the base class, which each test sets up through
 * store.api() before launching. With no newer client version the screen goes straight to
 * HomeActivity; with a newer one it shows an update dialog, and its buttons decide whether home
 * opens or the app closes. Other cases seed a signed-in user's cart and group-buy order to check
 * the counters set at launch and the launch report the store records. They also switch on the
 * server chooser so that report goes to a second store on another port.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.util.Cart;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.torromex.store.StoreServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch: update check, then the home screen. */
public class LoadingActivityTest extends StoreTestCase {
	@Test
	public void withoutAnUpdateTheAppOpensHome() {
		LoadingActivity loading = launch(LoadingActivity.class);
		// Home opens only after the update check answers, so the test waits for the started intent
		// instead of reading it at once.
		Intent next = waitForStarted(loading);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anUpdateShowsTheStoresRemark() {
		// The second argument is false here and true in the forced-update test, where refusing the
		// update closes the app.
		store.api().setClientVersion("99.0", false);
		launch(LoadingActivity.class);
		AlertDialog dialog = updateDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		// Only the version number is checked, so the rest of the store's remark can change without
		// breaking the test.
		assertTrue(message.getText().toString().contains("99.0"));
	}

	@Test
	public void signedInLaunchReportsItselfAndCountsCartAndUnpaidOrders() {
		String token = signInSeedUser();
		// Two units of product 1001 go into the cart and one group-buy order is placed, so launch
		// must report a cart total of 2 and one unpaid order.
		store.api().addNormalProduct(new Object[] { token, 1001L, 1L, 2 });
		GoodReceiverVO r = new GoodReceiverVO();
		r.setProvinceId(1L);
		r.setCityId(101);
		r.setReceiveName("张三");
		r.setAddress1("人民路1号");
		r.setReceiverMobile("13800000000");
		store.api().insertGoodReceiverByToken(new Object[] { token, r });
		// The store assigns the receiver's id, so the id is read back from the list rather than
		// taken from the inserted object.
		long receiver = ((List<GoodReceiverVO>) store.api().getGoodReceiverListByToken(new Object[] { token })).get(0).getId();
		store.api().submitGrouponOrder(new Object[] { token, 1L, null, 1, receiver, null, null, 1L, 1L });

		waitForStarted(launch(LoadingActivity.class));
		// The counters and the launch report may arrive in any order, so all three are polled
		// together until they all hold.
		waitFor("the counts and the launch report", () -> Cart.cartTotal == 2 && Cart.mall_order_count == 1
				&& store.api().launches().size() == 1);
	}

	@Test
	public void serverChooserSendsTheLaunchToTheChosenServer() throws Exception {
		// With the chooser on, the launch screen first shows a two-entry server list; the finally
		// block turns it off again so later tests launch normally.
		Config.setIsChooseServer(true);
		StoreServer chosen = StoreServer.start(8081);
		try {
			LoadingActivity loading = launch(LoadingActivity.class);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(2, dialog.getListView().getCount());
			// Picking entry 1 must set the mall address to the second store and the wap address to
			// entry 1 of loading_wap_ip.
			dialog.getListView().performItemClick(null, 1, 1);
			assertEquals("127.0.0.1:8081", Config.THE_MALL_SERVLET_IP);
			assertEquals(loading.getResources().getStringArray(R.array.loading_wap_ip)[1], Config.THE_STORE_WAPSERVLET_IP);
			assertEquals(HomeActivity.class.getName(), waitForStarted(loading).getComponent().getClassName());
			waitFor("the launch report at the chosen server", () -> chosen.api().launches().size() == 1);
			// The default store must see no launch, which proves the report followed the chosen
			// address.
			assertEquals(0, store.api().launches().size());
		} finally {
			chosen.stop();
			Config.setIsChooseServer(false);
		}
	}

	/**
	 * The dialog appears only after the store answers, so the helper polls until the latest dialog
	 * is an AlertDialog.
	 */
	private static AlertDialog updateDialog() {
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aCancelledUpdateIsNotOfferedAgainForAWeek() {
		store.api().setClientVersion("99.0", false);
		LoadingActivity first = launch(LoadingActivity.class);
		// Cancelling starts a quiet period, so the second launch in the same test goes straight
		// home; ShadowDialog.reset ensures that any dialog found afterwards is a new one.
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(HomeActivity.class.getName(), waitForStarted(first).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("您取消了更新，1周内不会再次提示。"));
		ShadowDialog.reset();
		LoadingActivity second = launch(LoadingActivity.class);
		assertEquals(HomeActivity.class.getName(), waitForStarted(second).getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aForcedUpdateRefusedClosesTheApp() {
		store.api().setClientVersion("99.0", true);
		LoadingActivity loading = launch(LoadingActivity.class);
		AlertDialog dialog = updateDialog();
		// A forced update labels its negative button with updata_no, and pressing it must finish
		// the launch screen without starting home.
		assertEquals(loading.getString(R.string.updata_no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the app to close", loading::isFinishing);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
