/*
 * Drives the account screens under Robolectric against the local test store. It covers password
 * login from My Store with the local cart merged into the store cart, keeping that cart when the
 * store cannot be reached, and the login and registration input checks. It also covers Alipay
 * login with its MD5-signed request, the authorize screen, and My Store's counts, links and
 * logout. Helpers call the store through DBHelper, type into fields, read the app preferences and
 * check which activity a screen started next. A result between two screens is handed over by hand
 * through receiveResult.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.util.ErrorMsg;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.cart.CartVO;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.user.LoginResult;
import com.prinevo.mobile.vo.user.UserVO;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, Alipay login, authorize, my store and logout (jobs 10-14). */
public class AccountJobTest extends StoreTestCase {
	/**
	 * Return URL prefix; the tests append a one-time random issued by the store.
	 */
	private static final String BACK_TO_CLIENT = "http://m.shop-one.example/mw/zfbbacktoclient?random=";

	private static Object call(String method, Object... params) {
		// Synchronous store call returning the decoded answer; an error comes back as an ErrorMsg,
		// as the logout test reads it.
		return DBHelper.callInterfaceObj(method, true, params);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("com.mivilor.version_preferences", Context.MODE_PRIVATE);
	}

	private static Intent started(Activity from, Class<?> type) {
		// Fails when no activity was started or a different class was. The shadow removes the
		// intent it returns, so successive calls check successive starts in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void loginFromMyStoreKeepsTheUserMergesTheCartAndGoesOn() {
		MoreActivity more = launch(MoreActivity.class);
		// The user button on More must open the login screen; launching with the intent More
		// produced gives the login screen the same extras a real tap would.
		more.findViewById(R.id.navigation_user_btn).performClick();
		UserLandActivity land = launch(UserLandActivity.class, started(more, UserLandActivity.class));
		ProductVO product = new ProductVO();
		product.setProductId(1001L);
		product.setMerchantId(1L);
		// While logged out, the product goes into spCache under localCart asynchronously, hence
		// the wait.
		land.addProduct(product);
		waitFor("the local cart", () -> land.spCache.getString("localCart", null) != null);
		type(land, R.id.userland_user_et, "test@example.com");
		type(land, R.id.userland_password_et, "123456");
		land.findViewById(R.id.userland_button_land).performClick();
		// A successful login starts My Store and finishes the login screen.
		Intent next = waitForStarted(land);
		assertEquals(MyStoreActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(land.isFinishing());
		assertEquals(User.token, prefs(land).getString("STORE_LOGIN_TOKEN", null));
		// Password login saves the password, unlike the Alipay path below, which saves an empty
		// one.
		assertEquals("123456", prefs(land).getString("STORE_LOGIN_PASSWORD", null));
		// The local item reaches the session cart as quantity 1, and the local copy is then
		// cleared.
		waitFor("the local cart in the store", () -> ((CartVO) call("getSessionCart", User.token)).getTotalquantityMall() == 1);
		assertNull(land.spCache.getString("localCart", null));
	}

	@Test
	public void localCartTheStoreCannotTakeAtLoginIsKept() {
		UserLandActivity land = launch(UserLandActivity.class);
		ProductVO product = new ProductVO();
		product.setProductId(1001L);
		product.setMerchantId(1L);
		land.addProduct(product);
		waitFor("the local cart", () -> land.spCache.getString("localCart", null) != null);
		String local = land.spCache.getString("localCart", null);
		signInSeedUser();
		// Pointing both servlet addresses at port 1 makes every store call fail, so the merge in
		// loginSuccess cannot complete.
		Config.THE_MALL_SERVLET_IP = Config.THE_STORE_SERVLET_IP = "127.0.0.1:1";
		land.loginSuccess();
		waitForCalls();
		// The failed merge must leave the local cart string exactly as it was.
		assertEquals(local, land.spCache.getString("localCart", null));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheStoresAnswer() {
		UserLandActivity land = launch(UserLandActivity.class);
		land.findViewById(R.id.userland_button_land).performClick();
		// An empty user name is checked before an empty password, and neither check opens a
		// dialog.
		assertEquals(land.getString(R.string.userland_user_isempty), ShadowToast.getTextOfLatestToast());
		type(land, R.id.userland_user_et, "test@example.com");
		land.findViewById(R.id.userland_button_land).performClick();
		assertEquals(land.getString(R.string.userland_password_isempty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(land, R.id.userland_password_et, "654321");
		land.findViewById(R.id.userland_button_land).performClick();
		// With a wrong password the store's own message appears as a toast, no token is set and
		// the screen stays open.
		waitFor("the store's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(User.token);
		assertFalse(land.isFinishing());
	}

	@Test
	public void registrationCreatesTheUserAndLogsIn() {
		UserLandActivity land = launch(UserLandActivity.class);
		// The title bar's right button opens registration.
		land.findViewById(R.id.common_title_right_square_btn).performClick();
		Intent regIntent = started(land, UserRegActivity.class);
		UserRegActivity reg = launch(UserRegActivity.class, regIntent);
		ImageView code = reg.findViewById(R.id.reg_ver_iv);
		// The verify-code image loads asynchronously; its tag holds the image URL that tempToken
		// reads the token from.
		waitFor("the verify-code image", () -> code.getDrawable() != null);
		type(reg, R.id.reg_email_edt, "new@example.com");
		type(reg, R.id.reg_password_edt, "abcdef");
		// The store returns the code that matches that token, so the test can type the correct
		// answer.
		type(reg, R.id.reg_ver_edt, store.api().verifyCode(tempToken(code)));
		reg.findViewById(R.id.reg_regist_btn).performClick();
		waitFor("the registration", reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The registration result is handed back to the login screen, which then logs in with the
		// new account.
		shadowOf(land).receiveResult(regIntent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		waitFor("the login", land::isFinishing);
		assertEquals("new@example.com", ((UserVO) call("getMyPrinevoSessionUser", User.token)).getUsername());
	}

	private static String tempToken(ImageView code) {
		// Example: a tag ending in /verifycode/abc.png gives abc; everything up to /verifycode/
		// and the .png suffix are removed.
		return code.getTag().toString().replaceAll(".*/verifycode/|\\.png$", "");
	}

	@Test
	public void registrationRefusesATakenNameWithANewCodeAndShowsThePassword() {
		UserRegActivity reg = launch(UserRegActivity.class);
		ImageView code = reg.findViewById(R.id.reg_ver_iv);
		// Waits on the tag rather than the drawable, because only the token is needed here.
		waitFor("the verify-code image", () -> code.getTag() != null);
		String first = tempToken(code);
		type(reg, R.id.reg_email_edt, "test@example.com");
		type(reg, R.id.reg_password_edt, "abcdef");
		type(reg, R.id.reg_ver_edt, store.api().verifyCode(first));
		reg.findViewById(R.id.reg_regist_btn).performClick();
		// A taken name brings the store's message, a new code image with a different token and an
		// emptied code field, and the screen stays open.
		waitFor("the store's answer", () -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("a new code", () -> !first.equals(tempToken(code)));
		assertEquals("", ((TextView) reg.findViewById(R.id.reg_ver_edt)).getText().toString());
		assertFalse(reg.isFinishing());
		// The show-password toggle switches the field to visible password text.
		reg.findViewById(R.id.reg_showpassword_tv).performClick();
		int shown = ((EditText) reg.findViewById(R.id.reg_password_edt)).getInputType();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, shown);
	}

	@Test
	public void alipayLoginSignsTheRequestAndHandsTheUserBack() throws Exception {
		UserLandActivity land = launch(UserLandActivity.class);
		land.findViewById(R.id.userland_union_alipay).performClick();
		Intent alipayIntent = started(land, AlipayLandActivity.class);
		AlipayLandActivity alipay = launch(AlipayLandActivity.class, alipayIntent);
		WebView web = alipay.findViewById(R.id.alipay_land);
		// The WebView's last load is the signed Alipay request.
		Uri request = Uri.parse(shadowOf(web).getLastLoadedUrl());
		StringBuilder signed = new StringBuilder();
		// Rebuilds the signed string: every parameter except sign and sign_type, sorted by name
		// through the TreeSet, joined as name=value with &, using the values as decoded by Uri.
		for (String name : new TreeSet<String>(request.getQueryParameterNames()))
			if (!name.equals("sign") && !name.equals("sign_type"))
				signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(request.getQueryParameter(name));
		// The MD5 of that string with the key string appended, written as 32 lowercase hex digits
		// zero-padded by %032x, must equal the sign parameter.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "YOUR_MD5_KEY").getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), request.getQueryParameter("sign"));

		// When the page starts loading the return URL carrying a store-issued random, the Alipay
		// screen must finish with RESULT_OK.
		String random = store.api().issueUnionRandom("buyer@alipay.example");
		shadowOf(web).getWebViewClient().onPageStarted(web, BACK_TO_CLIENT + random, null);
		assertTrue(alipay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(alipay).getResultCode());
		shadowOf(land).receiveResult(alipayIntent, Activity.RESULT_OK, shadowOf(alipay).getResultIntent());
		// The login screen passes the random on to the authorize screen.
		assertEquals(random, started(land, AuthorizeActivity.class).getStringExtra("random"));
	}

	/** The login screen after the Alipay sign-in page came back with this account's one-time code. */
	private Intent authorizeRequest(UserLandActivity land, String random) {
		land.findViewById(R.id.userland_union_alipay).performClick();
		Intent alipayIntent = started(land, AlipayLandActivity.class);
		// Skips the web page by handing back ALIPAY_USER directly, holding the return URL with the
		// random.
		shadowOf(land).receiveResult(alipayIntent, Activity.RESULT_OK, new Intent().putExtra("ALIPAY_USER", BACK_TO_CLIENT + random));
		return started(land, AuthorizeActivity.class);
	}

	@Test
	public void authorizeHandsTheTokenBackAndTheUserIsLoggedIn() {
		// USER_ACTION tells the login screen to go on to My Store, which the test expects it to
		// start after authorization.
		Intent fromMyStore = new Intent().putExtra("USER_ACTION", new ComponentName(Config.app(), MyStoreActivity.class));
		UserLandActivity land = launch(UserLandActivity.class, fromMyStore);
		Intent authIntent = authorizeRequest(land, store.api().issueUnionRandom("buyer@alipay.example"));
		AuthorizeActivity auth = launch(AuthorizeActivity.class, authIntent);
		auth.findViewById(R.id.authorize_login_img).performClick();
		waitFor("the authorization", auth::isFinishing);
		// Given the authorize result, the login screen logs in, finishes and starts My Store.
		shadowOf(land).receiveResult(authIntent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		assertTrue(land.isFinishing());
		started(land, MyStoreActivity.class);
		assertEquals("buyer@alipay.example", ((UserVO) call("getMyPrinevoSessionUser", User.token)).getUserRealName());
		assertEquals("", prefs(land).getString("STORE_LOGIN_PASSWORD", null));
	}

	@Test
	public void authorizeRefusesWithoutAgreementAnUsedCodeAndNoAnswer() {
		UserLandActivity land = launch(UserLandActivity.class);
		String random = store.api().issueUnionRandom("buyer@alipay.example");
		// The random is spent once in advance through updateUserAgreeAuth, so the later authorize
		// attempt must be refused.
		call("updateUserAgreeAuth", DBHelper.getTrader(), random);
		AuthorizeActivity auth = launch(AuthorizeActivity.class, authorizeRequest(land, random));
		// The checkbox starts checked: this click unchecks it, and the tap is then refused with
		// the agreement toast; the next click checks it again.
		auth.findViewById(R.id.authorize_checkbox).performClick();
		auth.findViewById(R.id.authorize_login_img).performClick();
		assertEquals("请勾选同意服务协议！", ShadowToast.getTextOfLatestToast());
		auth.findViewById(R.id.authorize_checkbox).performClick();
		auth.findViewById(R.id.authorize_login_img).performClick();
		waitFor("the store's answer", () -> "授权信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// With the mall address unreachable, the retry toast is shown and the screen stays open.
		Config.THE_MALL_SERVLET_IP = "127.0.0.1:1";
		auth.findViewById(R.id.authorize_login_img).performClick();
		waitFor("no answer", () -> auth.getString(R.string.net_retry).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(auth.isFinishing());
	}

	@Test
	public void myStoreShowsTheUserAndCountsOpensItsListsAndLogsOut() {
		DBHelper.setTrader(Util.getAndroidSystemVersion(), Config.getUUid());
		LoginResult login = (LoginResult) DBHelper.callInterfaceObj("loginV3", false, DBHelper.getTrader(), 1L, "test@example.com", "123456", 1, "", "", "");
		User.token = login.getToken();
		// Two favorites and one unpaid order must appear on My Store as the counts 2 and 1.
		call("addFavorite", User.token, 1L, 1001L);
		call("addFavorite", User.token, 1L, 1003L);
		unpaidOrder();
		MyStoreActivity myStore = launch(MyStoreActivity.class);
		myStore.getUnPayMallOrder();
		TextView orders = myStore.findViewById(R.id.groupon_order_num_image);
		TextView favorites = myStore.findViewById(R.id.groupon_favorite_num_image);
		// Waits until both count badges are shown.
		waitFor("the counts", () -> orders.isShown() && favorites.isShown());
		assertEquals("1", orders.getText().toString());
		assertEquals("2", favorites.getText().toString());
		assertEquals("用户昵称 测试用户", ((TextView) myStore.findViewById(R.id.mystore_username_tv)).getText().toString());

		myStore.findViewById(R.id.mystore_myorder_linear).performClick();
		started(myStore, MyOrderActivity.class);
		myStore.findViewById(R.id.mystore_myfavorites_linear).performClick();
		started(myStore, MyFavoriteActivity.class);
		myStore.findViewById(R.id.mystore_address_linear).performClick();
		started(myStore, UserReceiver.class);

		// The old token is kept to check afterwards that the store rejects it.
		String token = User.token;
		myStore.findViewById(R.id.common_title_right_square_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the logout dialog finishes My Store, starts Home, and clears the token in
		// memory and in preferences. The store then answers the old token with error code 301.
		waitFor("the logout", myStore::isFinishing);
		started(myStore, HomeActivity.class);
		assertNull(User.token);
		assertEquals("", prefs(myStore).getString("STORE_LOGIN_TOKEN", null));
		assertEquals(301, ((ErrorMsg) call("getMyPrinevoSessionUser", token)).getErrCode());
	}

	private void unpaidOrder() {
		// Builds an unpaid order: a product in the cart, a session order, a receiver address, the
		// payment values 220 and 221, then a submit with no payment.
		call("addNormalProduct", User.token, 1001L, 1L, 1L);
		call("createSessionOrderV2", User.token);
		GoodReceiverVO r = new GoodReceiverVO();
		r.setReceiveName("张三");
		r.setAddress1("南京路1号");
		r.setReceiverMobile("13800000000");
		r.setProvinceId(1L);
		r.setCityId(101);
		call("insertGoodReceiverByToken", User.token, r);
		call("savePaymentToSessionOrder", User.token, 220L, 221L);
		call("submitOrderV2", User.token);
	}
}
