/*
 * Tests the order list, order detail, order products, package tracking and favourites screens
 * against the store, placing orders through the same DBHelper calls that the checkout screens
 * make. signIn runs before each test and leaves a logged-in User with one receiver. order, code
 * and call then talk to the store directly, and detail opens an order's detail screen and waits
 * until it has loaded. The list helpers rows and scrollToEnd count data rows and trigger a list's
 * next-page load. advanceOrder moves an order's state forward, and some tests point Config at a
 * server that does not answer or restart the store with a larger seed.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.cart.CartVO;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.order.OrderV2;
import com.prinevo.mobile.vo.order.SubmitOrderResult;
import com.prinevo.mobile.vo.user.LoginResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, order detail, order products, package tracking and favourites (jobs 35-39). */
public class OrdersJobTest extends StoreTestCase {
	@Before
	public void signIn() {
		// The trader must be set before loginV3, because the login call passes
		// DBHelper.getTrader() as its first argument.
		DBHelper.setTrader(Util.getAndroidSystemVersion(), Config.getUUid());
		LoginResult login = (LoginResult) call("loginV3", DBHelper.getTrader(), 1L, "test@example.com", "123456", 1, "", "", "");
		// Token, name and password go into the static User fields that the screens read.
		User.token = login.getToken();
		User.username = "test@example.com";
		User.password = "123456";
		// One receiver in province 1 gives checkout a delivery address; the order detail test
		// later expects its name, street and mobile on screen.
		GoodReceiverVO r = new GoodReceiverVO();
		r.setReceiveName("张三");
		r.setAddress1("南京路1号");
		r.setReceiverMobile("13800000000");
		r.setProvinceId(1L);
		r.setProvinceName("上海");
		r.setCityId(101);
		call("insertGoodReceiverByToken", User.token, r);
	}

	private static Object call(String method, Object... params) {
		// Returns the raw result, so every caller casts it to the value object that the named
		// store method produces.
		return DBHelper.callInterfaceObj(method, true, params);
	}

	/** Checks out the products (id, merchant, quantity triples), paid online through the gateway, as the checkout screens do. */
	private static long order(long gateway, long... items) {
		// Items are read three at a time, so order(1, 1001, 1, 2, 4003, 2, 1) adds 2 of product
		// 1001 from merchant 1 and 1 of product 4003 from merchant 2; a length not divisible by 3
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < items.length; i += 3)
			call("addNormalProduct", User.token, items[i], items[i + 1], items[i + 2]);
		call("createSessionOrderV2", User.token);
		// The stored gateway decides the bank name the detail screen shows and where its pay-now
		// button goes.
		call("savePaymentToSessionOrder", User.token, 220L, gateway);
		long id = ((SubmitOrderResult) call("submitOrderV2", User.token)).getOrderId();
		// Emptying the cart after each submit keeps each order limited to its own items when
		// several orders are placed in a row.
		call("delAllProduct", User.token);
		return id;
	}

	private static String code(long orderId) {
		return ((OrderV2) call("getOrderDetailByOrderIdEx", User.token, orderId)).getOrderCode();
	}

	private static OrderDetailActivity detail(long orderId) {
		Intent i = new Intent().putExtra("ORDER_ID", orderId).putExtra("DETAIL_CREATE_TIME", "2024-05-01 10:00:00");
		OrderDetailActivity detail = launch(OrderDetailActivity.class, i);
		// The detail screen counts as loaded once its product-count text appears.
		waitFor("the order", () -> texts(detail).contains("件商品"));
		return detail;
	}

	/** Scrolls the list to its last row and lets it come to rest, as a user's fling does. */
	private static void scrollToEnd(ListView list) {
		// Count minus one minus footers is the last data row; for example, 5 orders plus a loading
		// footer gives position 4.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Setting the selection does not call the scroll listener here, so the test calls onScroll
		// with the visible range and then reports the idle state, which makes the list ask for its
		// next page.
		shadowOf(list).getOnScrollListener().onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int rows(ListView list) {
		// Counts only data rows by subtracting footers; a list with no adapter yet counts as 0, so
		// polling can start before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void confirm() {
		// Waits until the latest dialog is a showing AlertDialog, then presses its positive
		// button; used for the cancel, rebuy, dial and delete confirmations.
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The Alipay host's answer: unpaid. */
	private static void waitForUnpaid() {
		// The Alipay path ends in a dialog whose message says the payment was stopped, so the test
		// waits for that message.
		waitFor("the payment host's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "未完成支付，用户中途停止。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, which the pay-now tests use to show that the
		// Alipay path stays on the same screen.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void myOrdersPagesThroughTheOrdersAndOpensOne() {
		// Six orders fill one page of 5 plus a second page of 1, after which the footer is removed
		// because nothing is left to load.
		long first = order(1, 1001, 1, 1);
		for (int i = 0; i < 5; i++)
			order(1, 1002, 1, 1);
		MyStoreActivity myStore = launch(MyStoreActivity.class);
		myStore.findViewById(R.id.mystore_myorder_linear).performClick();
		MyOrderActivity orders = launch(MyOrderActivity.class, waitForStarted(myStore));
		ListView list = orders.findViewById(R.id.myorder_list_listview);
		waitFor("the first page", () -> rows(list) == 5);
		scrollToEnd(list);
		waitFor("the second page", () -> rows(list) == 6);
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(texts(orders).contains("1个包裹\n(含1件商品)"));
		// The last row is the oldest order, the first one placed, so its id must arrive in
		// ORDER_ID.
		list.getChildAt(list.getChildCount() - 1).performClick();
		Intent detail = waitForStarted(orders);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, detail.getLongExtra("ORDER_ID", 0));
	}

	@Test
	public void recycledOrderRowsShowTheGroupBuyIconOnlyForGroupBuys() {
		for (int i = 0; i < 4; i++)
			order(1, 1002, 1, 1);
		long receiver = ((List<GoodReceiverVO>) call("getGoodReceiverListByToken", User.token)).get(0).getId();
		// The group-buy order is placed last, so it heads the list and is the only row that should
		// show the type icon.
		call("submitGrouponOrder", User.token, 3L, 0L, 1L, receiver, 0.0, "", 1L, 1L);
		// A phone's screen is in touch mode, where a list keeps no selected row that a late
		// relayout (an image arriving) would scroll back to.
		new Instrumentation().setInTouchMode(true);
		MyOrderActivity orders = launch(MyOrderActivity.class);
		ListView list = orders.findViewById(R.id.myorder_list_listview);
		waitFor("the orders", () -> rows(list) == 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getChildAt(0).findViewById(R.id.myorder_type_icon).isShown());
		// Scrolling one pixel past the first row's height pushes the group-buy row off screen, so
		// the list reuses its view; no visible row, recycled or not, may still show the icon.
		list.scrollListBy(list.getChildAt(0).getHeight() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++)
			assertFalse(list.getChildAt(i).findViewById(R.id.myorder_type_icon).isShown());
	}

	@Test
	public void eachTabListsItsOwnOrdersOrSaysWhatIsMissing() {
		MyOrderActivity none = launch(MyOrderActivity.class);
		// With no orders the empty message shows and the status tab bar stays hidden.
		waitFor("the empty list", () -> texts(none).contains("还没有购买过商品"));
		assertFalse(none.findViewById(R.id.order_status_linear).isShown());

		long pending = order(1, 1001, 1, 1), done = order(1, 1002, 1, 1);
		// Three advances move the second order to the finished tab while the first stays in
		// progress.
		for (int i = 0; i < 3; i++)
			store.api().advanceOrder(done);
		String pendingCode = code(pending), doneCode = code(done);
		MyOrderActivity orders = launch(MyOrderActivity.class);
		waitFor("the orders in progress", () -> texts(orders).contains(pendingCode));
		assertFalse(texts(orders).contains(doneCode));
		// Each tab reloads from the store: history shows only the finished order, and the
		// cancelled tab is empty yet keeps the tab bar visible, unlike the no-orders case.
		orders.findViewById(R.id.history_relative).performClick();
		waitFor("the finished orders", () -> texts(orders).contains(doneCode));
		assertFalse(texts(orders).contains(pendingCode));
		orders.findViewById(R.id.canceled_relative).performClick();
		waitFor("the empty tab", () -> texts(orders).contains("还没有取消过的订单"));
		assertTrue(orders.findViewById(R.id.order_status_linear).isShown());
	}

	@Test
	public void onlyUnshippedOrdersCanBeCancelledAndOnlyUnpaidOnesPaid() {
		long id = order(1, 1001, 1, 1);
		// After one advance the order can still be cancelled from the title button and can be
		// rebought, but it no longer offers pay-now.
		store.api().advanceOrder(id);
		OrderDetailActivity paid = detail(id);
		assertTrue(texts(paid).contains("待处理"));
		assertTrue(paid.findViewById(R.id.common_title_image_btn).isShown());
		assertFalse(paid.findViewById(R.id.pay_imm_btn).isShown());
		assertTrue(paid.findViewById(R.id.rebuy_btn).isShown());

		// A second advance ships the order, and then the cancel button is gone.
		store.api().advanceOrder(id);
		OrderDetailActivity shipped = detail(id);
		assertTrue(texts(shipped).contains("已发货"));
		assertFalse(shipped.findViewById(R.id.common_title_image_btn).isShown());
		assertTrue(shipped.findViewById(R.id.rebuy_btn).isShown());
	}

	@Test
	public void orderDetailShowsTheOrderCancelsItAndBuysItAgain() {
		// Two packages with three items in all; the amounts 104.60 and 25.0 add up to the 129.60
		// the screen must show.
		OrderDetailActivity detail = detail(order(1, 1001, 1, 2, 4003, 2, 1));
		waitFor("the bank name", () -> texts(detail).contains("招商银行"));
		String shown = texts(detail);
		for (String s : new String[] { "待结算", "张三", "上海 黄浦区\n南京路1号", "13800000000", "网上支付", "2个", "(含3件商品)",
				"￥104.60", "￥25.0", "￥129.60", "示例商城自营", "优品数码旗舰店", "立即支付" })
			assertTrue(s, shown.contains(s));

		detail.findViewById(R.id.common_title_image_btn).performClick();
		// The title button opens a popup rather than a dialog, so the popup is read from the
		// application shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.cancel_layout).performClick();
		confirm();
		waitFor("the cancelled status", () -> texts(detail).contains("已取消"));
		assertFalse(detail.findViewById(R.id.common_title_image_btn).isShown());

		// Rebuying the cancelled order puts all three units back into the session cart and opens
		// the cart screen.
		detail.findViewById(R.id.rebuy_btn).performClick();
		confirm();
		assertEquals(CartActivity.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(3L, (long) ((CartVO) call("getSessionCart", User.token)).getTotalquantityMall());
	}

	@Test
	public void payNowGoesToTheHostOfTheOrdersGateway() {
		// Gateway 203 shows the UnionPay name, and its start is read without waiting, so
		// UnionpayActivity must start within the click itself.
		OrderDetailActivity unionPay = detail(order(203, 1001, 1, 1));
		waitFor("the bank name", () -> texts(unionPay).contains("银联在线支付"));
		unionPay.findViewById(R.id.pay_imm_btn).performClick();
		assertEquals(UnionpayActivity.class.getName(), started(unionPay));

		long bankOrder = order(1, 1001, 1, 1);
		OrderDetailActivity bank = detail(bankOrder);
		waitFor("the bank name", () -> texts(bank).contains("招商银行"));
		bank.findViewById(R.id.pay_imm_btn).performClick();
		// Gateway 1 goes to the wap payment screen, passing the gateway id and the order id as a
		// string.
		Intent wap = waitForStarted(bank);
		assertEquals(WapOnlinePayActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals(1L, wap.getLongExtra("GATEWAY_ID", 0));
		assertEquals(String.valueOf(bankOrder), wap.getStringExtra("ORDER_ID"));

		OrderDetailActivity alipay = detail(order(221, 1001, 1, 1));
		waitFor("the bank name", () -> texts(alipay).contains("支付宝"));
		alipay.findViewById(R.id.pay_imm_btn).performClick();
		// Gateway 221 is handled in place through the Alipay host, so the test waits for its
		// unpaid answer and expects no screen to have started.
		waitForUnpaid();
		assertNull(started(alipay));
	}

	@Test
	public void aGatewayPickedInTheChooserSteersPayNow() {
		OrderDetailActivity detail = detail(order(1, 1001, 1, 1));
		waitFor("the bank name", () -> texts(detail).contains("招商银行"));
		detail.findViewById(R.id.payment_layout).performClick();
		Intent choose = waitForStarted(detail);
		// The chooser is launched from the detail screen's own intent, and its result is fed back
		// by hand because Robolectric does not pass results between the two activities by itself.
		ChooseBankActivity chooser = launch(ChooseBankActivity.class, choose);
		ListView banks = chooser.findViewById(R.id.groupon_bank_listview);
		waitFor("the banks", () -> rows(banks) > 0);
		banks.performItemClick(null, 0, 0); // 支付宝
		// Picking a bank saves it and finishes the chooser, so isFinishing marks the moment the
		// save is done.
		waitFor("the saved gateway", chooser::isFinishing);
		shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertTrue(texts(detail).contains("支付宝"));

		// Pay-now now follows the gateway picked in the chooser instead of the one the order was
		// placed with.
		detail.findViewById(R.id.pay_imm_btn).performClick();
		waitForUnpaid();
		assertNull(started(detail));
	}

	@Test
	public void orderProductsListThePackageAndOpenAProduct() {
		OrderDetailActivity detail = detail(order(1, 1001, 1, 2, 4003, 2, 1));
		ViewGroup packages = detail.findViewById(R.id.order_detail_product_list);
		packages.getChildAt(0).findViewById(R.id.products_layout).performClick();
		OrderProductDetailActvity products = launch(OrderProductDetailActvity.class, waitForStarted(detail));
		String shown = texts(products);
		// The first package holds only merchant 1's product: 2 × 12.80 = 25.60 plus the shown 10.0
		// charge gives 35.60, and the other package's product must not appear.
		for (String s : new String[] { "包裹1", "示例商城自营", "共2件", "￥35.60", "(运费￥10.0)", "乐口原味苏打饼干 400g", "x2", "￥12.80" })
			assertTrue(s, shown.contains(s));
		assertFalse(shown.contains("能量移动电源"));
		ViewGroup rows = products.findViewById(R.id.order_product_detail_product_linear);
		rows.getChildAt(0).performClick();
		Intent product = waitForStarted(products);
		assertEquals(ProductSummaryActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1001L, product.getLongExtra("PRODUCT_ID", 0));
	}

	@Test
	public void packageTrackingShowsTheCarrierAndTheHistory() {
		long id = order(1, 1001, 1, 2, 4003, 2, 1);
		store.api().advanceOrder(id);
		store.api().advanceOrder(id);
		OrderDetailActivity detail = detail(id);
		ViewGroup packages = detail.findViewById(R.id.order_detail_product_list);
		assertTrue(texts(detail).contains("已发货"));
		packages.getChildAt(0).findViewById(R.id.package_detail_btn).performClick();
		PackageDetailActivity tracking = launch(PackageDetailActivity.class, waitForStarted(detail));
		waitFor("the track", () -> texts(tracking).contains("发出"));
		String shown = texts(tracking);
		for (String s : new String[] { "包裹一", "示例商城自营", "示例快递", "400-000-0001", "EX" })
			assertTrue(s, shown.contains(s));
		// The history is listed newest first: shipped, then paid, then submitted.
		assertTrue(shown.indexOf("包裹已由示例快递发出") < shown.indexOf("订单已支付"));
		assertTrue(shown.indexOf("订单已支付") < shown.indexOf("您的订单已提交"));

		// Tapping the carrier's phone asks for confirmation before it starts a tel: intent with
		// that number.
		tracking.findViewById(R.id.express_company_tel_content).performClick();
		confirm();
		assertEquals("tel:400-000-0001", waitForStarted(tracking).getDataString());

		// The title's next button moves to the second package and its carrier.
		tracking.findViewById(R.id.common_title_next_button).performClick();
		waitFor("the second package", () -> texts(tracking).contains("迅达物流"));
		assertTrue(texts(tracking).contains("包裹二"));
		tracking.findViewById(R.id.express_company_tel_content).performClick();
		confirm();
		assertEquals("tel:400-000-0002", waitForStarted(tracking).getDataString());
	}

	@Test
	public void packageTrackingWhoseOrderCannotLoadSaysSoAndDropsTheProgress() {
		// Both servers point at a port the test expects no answer from, so the order load fails;
		// once the network-error toast shows, the progress dialog must be gone.
		Config.THE_MALL_SERVLET_IP = Config.THE_STORE_SERVLET_IP = "127.0.0.1:1";
		PackageDetailActivity tracking = launch(PackageDetailActivity.class, new Intent().putExtra("ORDER_ID", 1L));
		waitFor("the refusal", () -> "网络异常,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(tracking).getDialogById(R.id.show_process));
	}

	@Test
	public void myStoreShowsMoreThan99FavouritesAs99Plus() throws Exception {
		// Copies the first seeded product 100 times under ids 9000 to 9099 into a temporary seed,
		// restarts the store on it through the store.seed property, and clears the property so it
		// does not carry over to later restarts.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/store/seed.json")), "UTF-8")).getAsJsonObject();
		JsonArray products = seed.getAsJsonArray("products");
		for (int i = 0; i < 100; i++) {
			JsonObject p = products.get(0).getAsJsonObject().deepCopy();
			p.addProperty("id", 9000 + i);
			products.add(p);
		}
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, seed.toString().getBytes("UTF-8"));
		System.setProperty("store.seed", file.toString());
		stopStore();
		startStore();
		System.clearProperty("store.seed");
		// Signs in again and re-adds the receiver against the restarted store.
		signIn();
		for (int i = 0; i < 100; i++)
			call("addFavorite", User.token, "", 9000L + i);
		MyStoreActivity myStore = launch(MyStoreActivity.class);
		TextView badge = myStore.findViewById(R.id.groupon_favorite_num_image);
		waitFor("the favourite count", () -> badge.getText().length() > 0);
		// 100 favourites exceed the badge's cap of 99, so the badge shows 99+.
		assertEquals("99+", badge.getText().toString());
	}

	@Test
	public void favouritesPageThroughDeleteOneAndOpenAProduct() {
		// One favourite added through the product screen and ten more added directly make 11, so
		// the first page holds 10 and the scroll loads the eleventh.
		ProductSummaryActivity product = launch(ProductSummaryActivity.class, new Intent().putExtra("PRODUCT_ID", 1001L));
		waitFor("the product", () -> texts(product).contains("乐口原味苏打饼干"));
		product.findViewById(R.id.common_title_favoirate).performClick();
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		for (long id : new long[] { 1002, 1003, 1004, 1005, 1006, 2010, 2020, 3001, 3002, 3003 })
			call("addFavorite", User.token, "", id);

		MyStoreActivity myStore = launch(MyStoreActivity.class);
		myStore.findViewById(R.id.mystore_myfavorites_linear).performClick();
		MyFavoriteActivity favourites = launch(MyFavoriteActivity.class, waitForStarted(myStore));
		ListView list = favourites.findViewById(R.id.favorite_listview);
		waitFor("the first page", () -> rows(list) == 10);
		scrollToEnd(list);
		waitFor("the second page", () -> rows(list) == 11);
		assertTrue(texts(favourites).contains("乐口原味苏打饼干 400g"));

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(favourites).contains("美厨家用微波炉 20L"));
		// Long-pressing the first row, the last one added, and confirming removes it both on
		// screen and in the store, leaving 10.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		confirm();
		waitFor("the shorter list", () -> rows(list) == 10);
		assertFalse(texts(favourites).contains("美厨家用微波炉 20L"));
		assertEquals(10, ((Page<?>) call("getMyFavoriteList", User.token, null, 1, 20)).getTotalSize());

		// With 3003 gone, the first row is 3002, the next most recently added.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = waitForStarted(favourites);
		assertEquals(ProductSummaryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3002L, open.getLongExtra("PRODUCT_ID", 0));
		favourites.findViewById(R.id.common_title_left_btn).performClick();
		// Leaving through the title's back button hands the remaining count, 10, back in
		// FAVORITENUM.
		assertEquals(10, shadowOf(favourites).getResultIntent().getIntExtra("FAVORITENUM", 0));
	}
}
