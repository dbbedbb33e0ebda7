/*
 * Exercises the More screen and the About, agreement and feedback screens it opens, reading each
 * next screen's intent through started, which also checks the target class. pickProvince clicks
 * the province row and feeds an OK result carrying the province id under reveiver_type back into
 * the activity, so the province code runs without the picker screen itself. Several tests change
 * static state in Config, User, Cart and LocationUtil, such as the province, the cart total, the
 * token and the mall server address.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.util.Cart;
import com.mivilor.util.LocationUtil;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.user.LoginResult;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More, about and feedback (jobs 15-17). */
public class MoreJobTest extends StoreTestCase {
	/**
	 * Consumes the next started intent and fails unless it targets the given class; if nothing was
	 * started, the test fails with a NullPointerException rather than an assertion.
	 */
	private static Intent started(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void pickProvince(MoreActivity more, long id) {
		more.findViewById(R.id.more_province_linear).performClick();
		Intent pick = started(more, ProvinceActivity.class);
		// The result is delivered against the intent the row click started, so the activity
		// handles it as the answer to that request.
		shadowOf(more).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("reveiver_type", id));
	}

	@Test
	public void moreChangesProvinceCallsServiceAndFindsTheUpdate() {
		// A newer client version on the store makes the update badge appear later in this test.
		store.api().setClientVersion("99.0", false);
		MoreActivity more = launch(MoreActivity.class);
		TextView province = more.findViewById(R.id.more_province_tv);
		assertEquals(LocationUtil.getProvinceName(1), province.getText().toString());
		pickProvince(more, 2);
		// The label changes only after the store answers, so it is polled.
		waitFor("the new province", () -> province.getText().toString().equals(LocationUtil.getProvinceName(2)));
		assertEquals(2, LocationUtil.getProvinceId());

		more.findViewById(R.id.more_phone_linear).performClick();
		// The phone row shows its dialog synchronously, with no store call in between.
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());

		waitFor("the update badge", more.findViewById(R.id.more_update_new)::isShown);
		// The update row opens a dialog whose positive button starts an intent identified by its
		// action, with the download path in the url extra.
		more.findViewById(R.id.more_update_linear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent update = waitForStarted(more);
		assertEquals("com.torromex.main.ThestoreUpdateActivity", update.getAction());
		assertTrue(update.getStringExtra("url").endsWith("/download/store-update.apk"));
	}

	@Test
	public void provinceChangeTrimsTheLocalCartAndSwitchesWithoutAnAnswer() {
		MoreActivity more = launch(MoreActivity.class);
		long[] ids = { 1001, 1004 };
		// Products are added one at a time, and the test waits for the cart total to reach each
		// count so that each add has finished before the next.
		for (int i = 0; i < ids.length; i++) {
			ProductVO p = new ProductVO();
			p.setProductId(ids[i]);
			p.setMerchantId(1L);
			more.addProduct(p);
			int count = i + 1;
			waitFor("the local cart", () -> Cart.cartTotal == count);
		}
		// After switching to province 3, one product is left and the stored local cart still holds
		// 1001, so 1004 is the product the switch drops.
		pickProvince(more, 3);
		waitFor("the new province", () -> User.provinceId == 3);
		assertEquals(1, Cart.cartTotal);
		assertTrue(more.spCache.getString("localCart", "").contains("1001"));
		// Points the mall server at a port the test expects no answer from; the switch to province
		// 4 must still take effect and update the label.
		Config.THE_MALL_SERVLET_IP = "127.0.0.1:1";
		pickProvince(more, 4);
		waitFor("the province without an answer", () -> User.provinceId == 4);
		assertEquals(LocationUtil.getProvinceName(4), ((TextView) more.findViewById(R.id.more_province_tv)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheAgreement() {
		MoreActivity more = launch(MoreActivity.class);
		more.findViewById(R.id.more_about_linear).performClick();
		// launch receives the intent that More started, so About gets the same extras.
		AboutActivity about = launch(AboutActivity.class, started(more, AboutActivity.class));
		assertTrue(texts(about).contains(Config.getAppVersion()));
		about.findViewById(R.id.about_agree_linear).performClick();
		AnnualActivity agreement = launch(AnnualActivity.class, started(about, AnnualActivity.class));
		assertTrue(texts(agreement).contains("服务协议"));
		// The agreement URL is built from the wap address, so the expected value follows whatever
		// address Config holds.
		assertEquals("http://" + Config.THE_MALL_WAPSERVLET_IP + "/mw/yihaodianprivacy?osType=10",
				shadowOf((WebView) agreement.getBody()).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsKeptByTheStore() {
		// Signs in directly through DBHelper and stores the token in User, so the feedback screen
		// submits without the login detour checked in the last test.
		DBHelper.setTrader(Util.getAndroidSystemVersion(), Config.getUUid());
		User.token = ((LoginResult) DBHelper.callInterfaceObj("loginV3", false, DBHelper.getTrader(), 1L, "test@example.com", "123456", 1, "", "", "")).getToken();
		MoreActivity more = launch(MoreActivity.class);
		more.findViewById(R.id.more_feedback_linear).performClick();
		FeekbackActivity feedback = launch(FeekbackActivity.class, started(more, FeekbackActivity.class));
		EditText text = feedback.findViewById(R.id.feekback_edit);
		// The leading space is kept: the store records the account and the text joined by a colon
		// and a space, which gives the two spaces in the expected entry.
		text.setText(" 希望增加夜间模式");
		feedback.findViewById(R.id.feekback_btn).performClick();
		waitFor("the store's answer", () -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit clears the input field.
		assertEquals("", text.getText().toString());
		assertEquals(Arrays.asList("test@example.com:  希望增加夜间模式"), store.api().feedbacks());
	}

	@Test
	public void feedbackRefusesEmptyTextAndAsksForLoginFirst() {
		FeekbackActivity feedback = launch(FeekbackActivity.class);
		EditText text = feedback.findViewById(R.id.feekback_edit);
		// Text made only of whitespace counts as empty and is refused before any login check or
		// store call.
		text.setText("   ");
		feedback.findViewById(R.id.feekback_btn).performClick();
		assertEquals("提交意见内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feedback).getNextStartedActivity());
		text.setText("好用");
		feedback.findViewById(R.id.feekback_btn).performClick();
		Intent login = started(feedback, UserLandActivity.class);
		// Without a token the screen opens login and passes its own component under USER_ACTION,
		// and no feedback reaches the store.
		assertEquals(new ComponentName(feedback, FeekbackActivity.class), login.getParcelableExtra("USER_ACTION"));
		assertTrue(store.api().feedbacks().isEmpty());
	}
}
