/*
 * Tests the cart, checkout, address, bank-choice and payment screens against the store, reached
 * through store.api() calls that carry the signed-in user's token. Helpers set up state in one of
 * two places: the local preference cache for a guest cart, or the store itself for addresses, cart
 * items and placed orders. Each test launches a screen with launch() and waits for asynchronous
 * loads with waitFor. It follows each hand-off by reading the started intent and launching the
 * next screen itself. Picker results reach the caller only through receiveResult. Some tests point
 * Config's servlet addresses at a closed port and then back at store.getPort().
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.host.SecurePayService;
import com.google.gson.Gson;
import com.mivilor.main.Config;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.cart.CartVO;
import com.prinevo.mobile.vo.groupon.GrouponOrderSubmitResult;
import com.prinevo.mobile.vo.order.OrderV2;
import com.prinevo.mobile.vo.order.OrderVO;
import com.prinevo.mobile.vo.order.SubmitOrderResult;
import com.prinevo.mobile.vo.pay.BankVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, checkout, addresses, payment choice and pay (jobs 29-34), through the real screens. */
public class CheckoutJobTest extends StoreTestCase {
	/** Leaves the guest cart as the product page does: one entry per unit. */
	static void localCart(Activity a, long... idMerchantPrice) {
		List<ProductVO> list = new ArrayList<>();
		// The varargs are read in triples of product id, merchant id and price in cents, so the
		// length must be a multiple of 3. Otherwise index i + 1 or i + 2 runs past the array.
		// Example: 1001, 1, 1280 gives product 1001 of merchant 1 at 12.80.
		for (int i = 0; i < idMerchantPrice.length; i += 3) {
			ProductVO p = new ProductVO();
			p.setProductId(idMerchantPrice[i]);
			p.setMerchantId(idMerchantPrice[i + 1]);
			p.setPrice(idMerchantPrice[i + 2] / 100.0);
			// The placeholder name is the text later matched when ticking guest rows, e.g. 商品1001.
			p.setCnName("商品" + idMerchantPrice[i]);
			list.add(p);
		}
		// The list is stored as JSON under localCart in the cache preference file. commit() writes
		// synchronously, so the cart is in place before the next screen reads it.
		a.getSharedPreferences("com.mivilor.version_preferences_cache", 0).edit().putString("localCart", new Gson().toJson(list)).commit();
	}

	static CartActivity cart(Intent intent) {
		CartActivity cart = launch(CartActivity.class, intent);
		// Waits until either the filled cart layout or the empty-cart layout is visible. Callers
		// therefore get a cart whose load has ended, whichever way it ended.
		waitFor("the cart", () -> cart.findViewById(R.id.cart_linear).getVisibility() == View.VISIBLE
				|| cart.findViewById(R.id.cart_empty_linear).getVisibility() == View.VISIBLE);
		return cart;
	}

	@Test
	public void cartShowsTheGuestCartMergesItAtLoginAndChecksOut() {
		// The guest cart holds two units of 1001 at 12.80 and one unit of 4003 at 79.00. That
		// gives 3 units and 12.80 × 2 + 79.00 = 104.60, the total checked below.
		localCart(launch(HomeActivity.class), 1001, 1, 1280, 1001, 1, 1280, 4003, 2, 7900);
		// The seed user's store cart already holds a promoted product (list ￥9.90, promotion ￥6.90).
		store.api().addLandingpageProduct(new Object[] { seedUserToken(), 1002L, 1L, 2L, "landingpage_snack" });
		CartActivity guest = cart(new Intent());
		String shown = texts(guest);
		assertTrue(shown, shown.contains("共\n3\n件  合计：\n￥104.60\n(未含运费)"));
		guest.findViewById(R.id.common_title_right_long_btn).performClick();
		// The title button starts the login screen; the test launches it from the started intent.
		UserLandActivity login = launch(UserLandActivity.class, waitForStarted(guest));
		((EditText) login.findViewById(R.id.userland_user_et)).setText("test@example.com");
		((EditText) login.findViewById(R.id.userland_password_et)).setText("123456");
		login.findViewById(R.id.userland_button_land).performClick();
		// After login, the login screen starts the cart again. The merged cart holds 5 units: 2 of
		// 1002 at the promotion price, 2 of 1001 and 1 of 4003. The total is 6.90 × 2 + 12.80 × 2
		// + 79.00 = 118.40, shown with freight 25 kept apart. The first shop's subtotal is 13.80 +
		// 25.60 = 39.40 for 4 units.
		CartActivity cart = cart(waitForStarted(login));
		waitFor("the merged cart", () -> texts(cart).contains("(运费￥25)"));
		shown = texts(cart);
		assertTrue(shown, shown.contains("共\n5\n件  合计：\n￥118.40\n(运费￥25)"));
		assertTrue(shown, shown.contains("示例商城自营\n\n乐口巧克力夹心饼干 300g\n￥6.90\nx2\n\n乐口原味苏打饼干 400g\n￥12.80\nx2\n共4件\n  小计：\n￥39.40\n"));
		cart.findViewById(R.id.common_title_right_long_btn).performClick();
		Intent order = waitForStarted(cart);
		// The cart starts checkout by action string, not by class, so the class is set on the
		// intent before launching.
		assertEquals("com.torromex.main.OrderActivity", order.getAction());
		OrderActivity checkout = launch(OrderActivity.class, order.setClass(cart, OrderActivity.class));
		// A non-empty product total means the session order has loaded from the store.
		waitFor("the session order", () -> !((TextView) checkout.findViewById(R.id.checkorder_producttotalprice)).getText().toString().isEmpty());
		shown = texts(checkout);
		assertTrue(shown, shown.contains("乐口巧克力夹心饼干 300g\n￥\n6.9\n\nx2\n"));
	}

	/** Adds an address for the signed-in user at the store; returns its id. */
	long address(String name, long province, String provinceName, long city, long county) {
		GoodReceiverVO r = new GoodReceiverVO();
		r.setReceiveName(name);
		r.setAddress1("人民路2号");
		r.setReceiverMobile("13800000000");
		r.setProvinceId(province);
		r.setProvinceName(provinceName);
		r.setCityId(city);
		r.setCountyId(county);
		// The receiver is inserted for User.token, so a user must be signed in first. The returned
		// id is read back from r after the call.
		store.api().insertGoodReceiverByToken(new Object[] { User.token, r });
		return r.getId();
	}

	/** The order screen for a signed-in cart of the given (product, merchant, quantity) triples. */
	OrderActivity checkout(long... items) {
		// Each triple of product, merchant and quantity is added to the signed-in user's store
		// cart before the cart screen loads, so the screen shows them.
		for (int i = 0; i < items.length; i += 3)
			store.api().addNormalProduct(new Object[] { User.token, items[i], items[i + 1], items[i + 2] });
		CartActivity cart = cart(new Intent());
		cart.findViewById(R.id.common_title_right_long_btn).performClick();
		Intent intent = waitForStarted(cart);
		OrderActivity order = launch(OrderActivity.class, intent.setClass(cart, OrderActivity.class));
		waitFor("the session order", () -> !((TextView) order.findViewById(R.id.checkorder_producttotalprice)).getText().toString().isEmpty());
		return order;
	}

	/** Picks the bank of that name on the payment screen the activity started, and hands the choice back. */
	static void chooseBank(Activity from, String bank) {
		// Copies the request intent and retargets it at the bank picker, so the picker reads the
		// same extras the caller sent.
		Intent request = waitForStarted(from);
		ChooseBankActivity choose = launch(ChooseBankActivity.class, new Intent(request).setClass(from, ChooseBankActivity.class));
		ListView list = choose.findViewById(R.id.groupon_bank_listview);
		waitFor("the banks", () -> list.getAdapter() != null);
		// Every row whose bank name matches is clicked; the loop does not stop at the first match.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (bank.equals(((BankVO) list.getAdapter().getItem(i)).getBankname()))
				list.performItemClick(null, i, i);
		waitFor("the choice", choose::isFinishing);
		// Once the picker finishes, its result code and intent are delivered to the caller's
		// onActivityResult through receiveResult, which the screen needs in order to show the
		// choice.
		shadowOf(from).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	@Test
	public void checkoutSubmitsTheOrderWithPaymentAndInvoiceAndOpensPay() {
		signInSeedUser();
		address("张三", 1, "上海", 101, 0);
		// Two of 1001 at 12.80 plus one of 4003 at 79.00 is 104.60; with freight 25.0 that gives
		// the 129.6 total for 3 items checked below.
		OrderActivity order = checkout(1001, 1, 2, 4003, 2, 1);
		String shown = texts(order);
		assertTrue(shown, shown.contains("张三\n上海  黄浦区\n人民路2号\n13800000000"));
		assertTrue(shown, shown.contains("共3件商品\n  合计：\n￥129.6\n（含运费 ￥25.0）"));
		order.findViewById(R.id.order_choosebank_linear).performClick();
		chooseBank(order, "招商银行");
		assertTrue(texts(order).contains("网上支付\n招商银行"));
		order.findViewById(R.id.invoice_switch).performClick();
		order.findViewById(R.id.invoice_type_lienar).performClick();
		// Row 1 of the invoice-type dialog is chosen. The title, content and amount are then read
		// back from the placed order, and the amount equals the order total of 129.6.
		pick(1);
		((EditText) order.findViewById(R.id.invoice_content_edit)).setText("示例公司");
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		Intent pay = waitForStarted(order);
		assertEquals(OrderConfirmNetPayActivity.class.getName(), pay.getComponent().getClassName());
		OrderV2 placed = (OrderV2) store.api().getOrderDetailByOrderIdEx(new Object[] { User.token, pay.getLongExtra("newOrderId", 0) });
		// Gateway 1 is what the store records for the bank chosen above.
		assertEquals(1L, (long) placed.getGateway());
		assertEquals("单位 示例公司 129.6", placed.getInvoiceList().get(0).getTitle() + " " + placed.getInvoiceList().get(0).getContent() + " " + placed.getInvoiceList().get(0).getAmount());
		// A successful submit leaves the session cart at the store with a mall quantity of 0.
		assertEquals(0L, (long) ((CartVO) store.api().getSessionCart(new Object[] { User.token })).getTotalquantityMall());
	}

	static View row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter, passing no convertView, and finds the child by
		// id. This works whether or not the list has laid its children out.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void addressesPickOneForTheOrderAndDeleteOne() {
		signInSeedUser();
		address("张三", 1, "上海", 101, 0);
		// The second address's id is kept to check that picking row 1 makes it the session order's
		// receiver.
		long other = address("李四", 1, "上海", 102, 0);
		address("王五", 2, "北京", 201, 20102);
		OrderActivity order = checkout(1001, 1, 1);
		order.findViewById(R.id.order_sendto_layout).performClick();
		Intent request = waitForStarted(order);
		UserReceiver receivers = launch(UserReceiver.class, request);
		ListView list = receivers.findViewById(R.id.order_sendadd_listview);
		waitFor("the addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		row(list, 1, R.id.receiver_linear).performClick();
		waitFor("the pick", receivers::isFinishing);
		// The pick is saved to the store's session order before the result goes back to the order
		// screen; this assertion runs before receiveResult.
		assertEquals(other, ((OrderVO) store.api().getSessionOrder(new Object[] { User.token })).getGoodReceiver().getId());
		shadowOf(order).receiveResult(request, shadowOf(receivers).getResultCode(), shadowOf(receivers).getResultIntent());
		assertTrue(texts(order).contains("李四\n上海  浦东新区\n"));

		// The same request intent opens the address list a second time, for the edit-and-delete
		// path.
		receivers = launch(UserReceiver.class, request);
		ListView again = receivers.findViewById(R.id.order_sendadd_listview);
		waitFor("the addresses", () -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
		// Row 2 is the Beijing address. Its edit area opens the editor filled with that address,
		// whose province is checked next.
		row(again, 2, R.id.edit_linear).performClick();
		UserEditReceiver edit = launch(UserEditReceiver.class, waitForStarted(receivers));
		assertEquals("北京", ((TextView) edit.findViewById(R.id.receiver_province)).getText().toString());
		edit.findViewById(R.id.receiver_del_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", edit::isFinishing);
		assertEquals(2, ((List<?>) store.api().getGoodReceiverListByToken(new Object[] { User.token })).size());
	}

	/** Picks that row of the list dialog the screen shows (once it shows). */
	static void pick(int position) {
		// The list dialog can appear only after an asynchronous load. The wait therefore needs the
		// latest dialog to be a showing AlertDialog that has a list view before the row is
		// clicked.
		waitFor("a list dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
	}

	@Test
	public void addressEditPicksProvinceCityCountyAndInserts() {
		signInSeedUser();
		// With no address on file, the list opened from my account shows its empty layout; the
		// title image button opens the editor.
		UserReceiver receivers = launch(UserReceiver.class, new Intent().putExtra("SET_GOODRECEIVER", R.id.set_goodreceiver_from_mystore));
		waitFor("the addresses", () -> receivers.findViewById(R.id.address_null_linear).getVisibility() == View.VISIBLE);
		receivers.findViewById(R.id.common_title_image_btn).performClick();
		UserEditReceiver edit = launch(UserEditReceiver.class, waitForStarted(receivers));
		edit.findViewById(R.id.receiver_province).performClick();
		// Each pick(1) takes row 1 of the province list, then of the city list, then of the county
		// list. Each list is picked after the one before, and the saved receiver shows the names
		// the three picks gave.
		pick(1);
		edit.findViewById(R.id.receiver_city).performClick();
		pick(1);
		edit.findViewById(R.id.receiver_county).performClick();
		pick(1);
		((EditText) edit.findViewById(R.id.receiver_name)).setText("赵六");
		((EditText) edit.findViewById(R.id.receiver_address)).setText("建国路88号");
		((EditText) edit.findViewById(R.id.receiver_phone)).setText("13900000000");
		edit.findViewById(R.id.common_title_right_long_btn).performClick();
		waitFor("the insert", edit::isFinishing);
		GoodReceiverVO saved = (GoodReceiverVO) ((List<?>) store.api().getGoodReceiverListByToken(new Object[] { User.token })).get(0);
		assertEquals("赵六 江苏 苏州市 吴中区 建国路88号", saved.getReceiveName() + " " + saved.getProvinceName() + " " + saved.getCityName()
				+ " " + saved.getCountyName() + " " + saved.getAddress1());
	}

	/** An order of two 1001 paid online through the gateway, placed at the store; returns its id. */
	long order(long gateway) {
		// Signs in, puts two of 1001 in the cart, creates the session order, adds an address and
		// saves payment method 220 with the given gateway before submitting.
		signInSeedUser();
		store.api().addNormalProduct(new Object[] { User.token, 1001L, 1L, 2L });
		store.api().createSessionOrderV2(new Object[] { User.token });
		address("张三", 1, "上海", 101, 0);
		store.api().savePaymentToSessionOrder(new Object[] { User.token, 220L, gateway });
		long id = ((SubmitOrderResult) store.api().submitOrderV2(new Object[] { User.token })).getOrderId();
		// The cart is emptied after the submit, so a later checkout or order in the same test
		// starts from an empty cart.
		store.api().delAllProduct(new Object[] { User.token });
		return id;
	}

	static OrderConfirmNetPayActivity pay(long orderId, String payContent) {
		OrderConfirmNetPayActivity pay = launch(OrderConfirmNetPayActivity.class,
				new Intent().putExtra("newOrderId", orderId).putExtra("payContent", payContent));
		// The order number line stays empty until the order detail arrives; the wait ends when it
		// holds a value.
		waitFor("the order", () -> !texts(pay).contains("订单号：\n\n"));
		return pay;
	}

	@Test
	public void paymentChoiceSavesTheBankToThePlacedOrder() {
		long id = order(221);
		OrderConfirmNetPayActivity pay = pay(id, "支付宝");
		pay.findViewById(R.id.net_pay_layout).performClick();
		chooseBank(pay, "工商银行");
		// Choosing another bank on the confirm screen rewrites the placed order's gateway, here
		// from 221 to 2.
		assertEquals(2L, (long) ((OrderV2) store.api().getOrderDetailByOrderIdEx(new Object[] { User.token, id })).getGateway());
		assertTrue(texts(pay).contains("支付方式：\n工商银行"));
	}

	@Test
	public void payShowsTheOrderAndTheUnpaidAlipayAnswerAndOpensTheBankAndUnionPayScreens() {
		long id = order(221);
		OrderConfirmNetPayActivity pay = pay(id, "支付宝");
		String code = ((OrderV2) store.api().getOrderDetailByOrderIdEx(new Object[] { User.token, id })).getOrderCode();
		assertTrue(texts(pay), texts(pay).contains("订单号：\n" + code + "\n包裹数：\n1\n    商品数：\n2\n订单金额：\n￥35.60"));
		pay.findViewById(R.id.btn_pay_imm).performClick();
		// ProgressDialog extends AlertDialog, so the wait skips the progress dialog and stops at
		// the answer dialog that comes after it.
		waitFor("the payment answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("未完成支付，用户中途停止。", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// The unpaid answer leaves the order in its unsettled status at the store.
		assertEquals("待结算", ((OrderV2) store.api().getOrderDetailByOrderIdEx(new Object[] { User.token, id })).getOrderStatusForString());

		long bankOrder = order(1);
		OrderConfirmNetPayActivity bank = pay(bankOrder, "招商银行");
		bank.findViewById(R.id.btn_pay_imm).performClick();
		WapOnlinePayActivity wap = launch(WapOnlinePayActivity.class, waitForStarted(bank).setClass(bank, WapOnlinePayActivity.class));
		String url = shadowOf((WebView) wap.findViewById(R.id.wappageWebView)).getLastLoadedUrl();
		// Gateway 1 opens a web pay page, and the URL it loads carries the order id and
		// gatewayId=1.
		assertTrue(url, url.contains("/mw/onlinepay?orderId=" + bankOrder + "&gatewayId=1&"));

		// UnionPay is paid from the order's detail (the confirm page leaves gateways 203/403 alone).
		OrderConfirmNetPayActivity union = pay(order(403), "银联手机支付");
		union.findViewById(R.id.order_detail_layout).performClick();
		OrderDetailActivity detail = launch(OrderDetailActivity.class, waitForStarted(union).setClass(union, OrderDetailActivity.class));
		waitFor("the detail", () -> detail.findViewById(R.id.pay_imm_btn).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.pay_imm_btn).performClick();
		UnionpayActivity plugin = launch(UnionpayActivity.class, waitForStarted(detail));
		// The UnionPay screen shows the plug-in's return code; the wait ends when that text
		// appears.
		waitFor("the plug-in's answer", () -> texts(plugin).contains("未完成支付（返回码 9999）"));
	}

	// ---- rules and error paths ----

	/** Ticks the row of that product in edit mode. */
	static void tick(CartActivity cart, String name) {
		// Walks every shop block and every product row inside it. A row is clicked whenever its
		// name matches, so the same product under several shops is ticked in each.
		LinearLayout shops = cart.findViewById(R.id.cart_shop_parent_linear);
		for (int i = 0; i < shops.getChildCount(); i++) {
			LinearLayout rows = shops.getChildAt(i).findViewById(R.id.cart_product_parent);
			for (int j = 0; j < rows.getChildCount(); j++)
				if (((TextView) rows.getChildAt(j).findViewById(R.id.cart_product_content_name)).getText().toString().equals(name))
					rows.getChildAt(j).performClick();
		}
	}

	@Test
	public void guestCartDeletesEveryUnitOfTheTickedProduct() {
		localCart(launch(HomeActivity.class), 1001, 1, 1280, 1001, 1, 1280, 4003, 2, 7900);
		CartActivity cart = cart(new Intent());
		// The left title button is pressed once to enter edit mode and again after ticking. The
		// test then waits for the cart to shrink.
		cart.findViewById(R.id.common_title_left_square_btn).performClick();
		tick(cart, "商品1001");
		cart.findViewById(R.id.common_title_left_square_btn).performClick();
		// Both guest units of 1001 go together, leaving only the single 4003 unit.
		waitFor("the smaller cart", () -> texts(cart).contains("共\n1\n件"));
		assertTrue(texts(cart).contains("商品4003") && !texts(cart).contains("商品1001"));
	}

	@Test
	public void signedInCartDeletesTheTickedItemsAtTheStore() {
		signInSeedUser();
		store.api().addNormalProduct(new Object[] { User.token, 1001L, 1L, 2L });
		store.api().addNormalProduct(new Object[] { User.token, 4003L, 2L, 1L });
		CartActivity cart = cart(new Intent());
		cart.findViewById(R.id.common_title_left_square_btn).performClick();
		tick(cart, "乐口原味苏打饼干 400g");
		cart.findViewById(R.id.common_title_left_square_btn).performClick();
		waitFor("the smaller cart", () -> texts(cart).contains("共\n1\n件"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The deletion reaches the store: of 2 of 1001 and 1 of 4003, only the one 4003 unit is
		// left.
		assertEquals(1L, (long) ((CartVO) store.api().getSessionCart(new Object[] { User.token })).getTotalquantityMall());
	}

	@Test
	public void checkoutRefusesAMissingAddressOrPaymentBeforeAnyCall() {
		signInSeedUser();
		OrderActivity order = checkout(1001, 1, 1);
		order.findViewById(R.id.order_choosebank_linear).performClick();
		// With no address, both the bank picker and submit are refused with the same toast, and no
		// screen is started.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(order).getNextStartedActivity());
		order.findViewById(R.id.order_sendto_layout).performClick();
		Intent request = waitForStarted(order);
		// With no address on file, the address tap opens the editor rather than the list.
		assertEquals(UserEditReceiver.class.getName(), request.getComponent().getClassName());
		address("张三", 1, "上海", 101, 0);
		GoodReceiverVO picked = (GoodReceiverVO) ((List<?>) store.api().getGoodReceiverListByToken(new Object[] { User.token })).get(0);
		// Hands the receiver back under the extra key the order screen reads, as the editor's
		// result would.
		shadowOf(order).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO", picked));
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// No progress dialog means the missing payment stopped the submit before any store call.
		assertEquals(null, shadowOf(order).getDialogById(R.id.show_process));
	}

	@Test
	public void submitErrorsAreShownAndTheProgressGoes() {
		signInSeedUser();
		long id = address("张三", 1, "上海", 101, 0);
		OrderActivity order = checkout(1001, 1, 1);
		order.findViewById(R.id.order_choosebank_linear).performClick();
		chooseBank(order, "招商银行");
		// The address chosen for the order is deleted at the store after it was picked, so the
		// invoice step is refused when submit runs.
		store.api().deleteGoodReceiverByToken(new Object[] { User.token, id });
		order.findViewById(R.id.invoice_switch).performClick();
		order.findViewById(R.id.invoice_type_lienar).performClick();
		pick(0);
		((EditText) order.findViewById(R.id.invoice_content_edit)).setText("张三");
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		waitFor("the invoice refusal", () -> "请先保存收货地址".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(order).getDialogById(R.id.show_process));

		// A new address lets the invoice step pass. The toggled switch turns the invoice off, and
		// the emptied store cart makes the submit itself refuse.
		address("张三", 1, "上海", 101, 0);
		store.api().delAllProduct(new Object[] { User.token });
		order.findViewById(R.id.invoice_switch).performClick();
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		waitFor("the submit refusal", () -> "购物车中没有商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(order).getDialogById(R.id.show_process));
	}

	@Test
	public void submitWorksAgainAfterANetworkFailure() {
		signInSeedUser();
		address("张三", 1, "上海", 101, 0);
		OrderActivity order = checkout(1001, 1, 1);
		order.findViewById(R.id.order_choosebank_linear).performClick();
		chooseBank(order, "招商银行");
		// Port 1 on localhost refuses connections, so this submit fails. waitForCalls lets the
		// failed call end before the port is set back.
		Config.THE_MALL_SERVLET_IP = Config.THE_STORE_SERVLET_IP = "127.0.0.1:1";
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		waitForCalls();
		Config.THE_MALL_SERVLET_IP = Config.THE_STORE_SERVLET_IP = "127.0.0.1:" + store.getPort();
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		// The second submit has to reach the store and open the pay screen after the failure.
		assertEquals(OrderConfirmNetPayActivity.class.getName(), waitForStarted(order).getComponent().getClassName());
	}

	@Test
	public void signedInCartKeepsTheLocalCartTheStoreCannotTake() {
		HomeActivity home = launch(HomeActivity.class);
		localCart(home, 1001, 1, 1280);
		SharedPreferences cache = home.getSharedPreferences("com.mivilor.version_preferences_cache", 0);
		// A copy of the local cart JSON is taken before sign-in. With the store unreachable,
		// opening the cart must leave the cached local cart unchanged.
		String local = cache.getString("localCart", null);
		signInSeedUser();
		Config.THE_MALL_SERVLET_IP = Config.THE_STORE_SERVLET_IP = "127.0.0.1:1";
		launch(CartActivity.class);
		waitForCalls();
		assertEquals(local, cache.getString("localCart", null));
	}

	@Test
	public void paymentChoiceSavesAGrouponOrdersBankAndShowsARefusal() {
		signInSeedUser();
		long receiver = address("张三", 1, "上海", 101, 0);
		long groupon = ((GrouponOrderSubmitResult) store.api().submitGrouponOrder(new Object[] { User.token, 1L, 0L, 1, receiver, 0.0, "", 1L, 221L })).getOrderId();
		OrderConfirmNetPayActivity pay = pay(groupon, "支付宝");
		pay.findViewById(R.id.net_pay_layout).performClick();
		chooseBank(pay, "建设银行");
		// After the bank choice, the group-buy order's gateway at the store is 3.
		assertEquals(3L, (long) ((OrderV2) store.api().getOrderDetailByOrderIdEx(new Object[] { User.token, groupon })).getGateway());

		long paid = order(221);
		// advanceOrder moves the paid order on. The picker is then opened directly for it, and a
		// tap at position 3 with id 1 must be refused by toast while the screen stays open.
		store.api().advanceOrder(paid);
		ChooseBankActivity choose = launch(ChooseBankActivity.class, new Intent().putExtra("my_orderId", paid).putExtra("my_order_type", 1));
		ListView list = choose.findViewById(R.id.groupon_bank_listview);
		waitFor("the banks", () -> list.getAdapter() != null);
		list.performItemClick(null, 3, 1);
		waitFor("the refusal", () -> "订单当前状态不能修改支付方式".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!choose.isFinishing());
	}

	@Test
	public void addressEditRefusesIncompleteFieldsThenUpdates() {
		signInSeedUser();
		long id = address("张三", 10, "江苏", 1001, 100101);
		GoodReceiverVO old = (GoodReceiverVO) ((List<?>) store.api().getGoodReceiverListByToken(new Object[] { User.token })).get(0);
		UserEditReceiver edit = launch(UserEditReceiver.class, new Intent().putExtra("reveiver_type", 1).putExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO", old));
		EditText name = edit.findViewById(R.id.receiver_name), phone = edit.findViewById(R.id.receiver_phone);
		// A blank name is refused first. A 10-digit phone is refused next, and neither refusal
		// shows a progress dialog.
		name.setText(" ");
		edit.findViewById(R.id.common_title_right_long_btn).performClick();
		assertEquals("收货人姓名不能为空！", ShadowToast.getTextOfLatestToast());
		name.setText("张三丰");
		phone.setText("1380000000");
		edit.findViewById(R.id.common_title_right_long_btn).performClick();
		assertEquals("请输入11位手机号！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(edit).getDialogById(R.id.show_process));
		phone.setText("13900000000");
		edit.findViewById(R.id.receiver_county).performClick();
		// A new county pick plus valid fields updates the existing receiver, so the saved record
		// keeps its id.
		pick(1);
		edit.findViewById(R.id.common_title_right_long_btn).performClick();
		waitFor("the update", edit::isFinishing);
		GoodReceiverVO saved = (GoodReceiverVO) ((List<?>) store.api().getGoodReceiverListByToken(new Object[] { User.token })).get(0);
		assertEquals(id + " 张三丰 13900000000 鼓楼区", saved.getId() + " " + saved.getReceiveName() + " " + saved.getReceiverMobile() + " " + saved.getCountyName());
	}

	@Test
	public void anAddressInAnotherProvinceOffersToChangeTheProvince() {
		signInSeedUser();
		address("王五", 2, "北京", 201, 20102);
		// Opened as from an order screen. The dialog compares the current province with the
		// address's province 2.
		UserReceiver receivers = launch(UserReceiver.class, new Intent().putExtra("SET_GOODRECEIVER", R.id.set_goodreceiver_from_myorder));
		ListView list = receivers.findViewById(R.id.order_sendadd_listview);
		waitFor("the addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		row(list, 0, R.id.receiver_linear).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您当前选择的省份是上海，与该收货地址所在省份不一致，无法配送。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Confirming the dialog changes User.provinceId to the address's province and opens the
		// cart.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(CartActivity.class.getName(), waitForStarted(receivers).getComponent().getClassName());
		assertEquals(2, User.provinceId);
	}

	@Test
	public void aPaidAlipayAnswerOpensMyOrders() {
		// The pay service is set to answer 9000, which the screen takes as paid. The answer is
		// reset in finally so other tests keep the default.
		SecurePayService.setAnswerForTest("9000");
		try {
			OrderConfirmNetPayActivity pay = pay(order(221), "支付宝");
			pay.findViewById(R.id.btn_pay_imm).performClick();
			waitFor("the payment answer", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("com.torromex.main.MyOrderActivity", waitForStarted(pay).getComponent().getClassName());
		} finally {
			SecurePayService.setAnswerForTest(null);
		}
	}
}
