/*
 * Tests the group-buy screens: the home list with its category and sort drop-downs, the list/grid
 * switch and paging; the area picker; the item page with colour, size and quantity choice; the
 * HTML description; and the order screen through to payment and my orders. Helpers either launch a
 * screen directly with the extras it reads or follow the intent a tap started through started(),
 * and hand picker results back with receiveResult. offline() switches both servlet addresses
 * between a closed port and the store. Helpers set static User fields (area id, token), and tests
 * assert on them.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.main.view.PullToRefreshListView;
import com.mivilor.net.DBHelper;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.groupon.GrouponVO;
import com.torromex.adapter.ListAdapterBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Group buying (jobs 40-44): home list, area, item, description and order. */
public class GrouponJobTest extends StoreTestCase {

	/** The next started activity of the given class (others started meanwhile are skipped). */
	static Intent started(Activity from, Class<?> type) {
		// The one-element array lets the lambda keep the intent it took. Each poll removes the
		// next queued intent, so intents of other classes are dropped until one of the wanted
		// class appears.
		Intent[] next = new Intent[1];
		waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& type.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	static ListView results(GrouponHomeActivity home) {
		// The pull-to-refresh widget wraps the ListView that holds the results.
		return ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
	}

	/** The group-buys the home list holds, by name, in order. */
	static List<String> names(GrouponHomeActivity home) {
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter. Counting
		// through the wrapped adapter leaves those rows out.
		HeaderViewListAdapter a = (HeaderViewListAdapter) results(home).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++)
			names.add(((GrouponVO) a.getWrappedAdapter().getItem(i)).getName().substring(0, 2));
		return names;
	}

	/** Opens a drop-down (category or sort) and picks its row. */
	static void pick(GrouponHomeActivity home, int tab, int row) {
		home.findViewById(tab).performClick();
		ListView list = home.findViewById(R.id.condition_list);
		// The tab shows the shared condition list, and the row is clicked there.
		list.performItemClick(null, row, row);
	}

	@Test
	public void homeListsTheAreasGroupBuysByCategorySortViewAndPage() {
		HomeActivity start = launch(HomeActivity.class);
		start.findViewById(R.id.groupon_home).performClick();
		GrouponHomeActivity home = launch(GrouponHomeActivity.class, started(start, GrouponHomeActivity.class));
		// A page size of 2 makes the three group-buys need two pages. The wait passes once the
		// second page is in and the end-of-list toast has shown.
		home.pageSize = 2;
		waitFor("both pages", () -> names(home).size() == 3);
		assertEquals(List.of("乐口", "衣尚", "美厨"), names(home));
		assertEquals("所有商品加载完成", ShadowToast.getTextOfLatestToast());
		String[][] sorts = { { "乐口", "衣尚", "美厨" }, { "美厨", "乐口", "衣尚" }, { "衣尚", "美厨", "乐口" },
				{ "衣尚", "乐口", "美厨" }, { "乐口", "美厨", "衣尚" } };
		// Sorts are tried from 4 down to 0, so the last pick brings back the default order before
		// the category filter is applied.
		for (int s = 4; s >= 0; s--) {
			pick(home, R.id.type_product_sort_type, s);
			int sort = s;
			waitFor("sort " + s, () -> names(home).equals(List.of(sorts[sort])));
		}
		pick(home, R.id.type_product_all_classify, 2);
		waitFor("one category", () -> names(home).equals(List.of("衣尚")));
		assertTrue(texts(home).contains("服装"));

		home.findViewById(R.id.switch_to_grid).performClick();
		// Idling 300 ms lets the grid switch finish. The wrapped adapter then reports list type 1
		// and holds the single filtered item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListAdapterBase<?> grid = (ListAdapterBase<?>) ((HeaderViewListAdapter) results(home).getAdapter()).getWrappedAdapter();
		assertEquals(1, grid.getListType());
		assertEquals(1, grid.getCount());

		// Position 0 is taken by the header, so position 1 is the one filtered item, group-buy 2.
		results(home).performItemClick(null, 1, 1);
		Intent item = started(home, GrouponSummaryActivity.class);
		assertEquals(2L, item.getLongExtra("GROUPON_DETAIL_INTENT_GROUPONID", 0));
	}

	@Test
	public void areaPickIsHandedBackAndTheHomeListFollowsIt() {
		GrouponHomeActivity home = launch(GrouponHomeActivity.class);
		waitFor("the Shanghai list", () -> names(home).size() == 3);
		home.findViewById(R.id.common_title_province_btn).performClick();
		Intent pick = started(home, GrouponAreaActivity.class);
		GrouponAreaActivity area = launch(GrouponAreaActivity.class, pick);
		ListView list = area.findViewById(R.id.groupon_area_listview);
		waitFor("the areas", () -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("上海", ((TextView) area.findViewById(R.id.groupon_area_checked_textview)).getText().toString());
		// The tap at position 2 with id 3 finishes the picker at once. Its result then makes the
		// home list reload for area 3 and province 19.
		list.performItemClick(null, 2, 3);
		assertTrue(area.isFinishing());
		shadowOf(home).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		waitFor("the Guangzhou list", () -> names(home).equals(List.of("乐口")));
		assertEquals(3, User.aeraId);
		assertEquals(19, User.provinceId);
		assertTrue(texts(home).contains("广州"));
	}

	static GrouponSummaryActivity item(long id) {
		// Fixes the area at 1 before launch and passes category -1 with the group-buy id.
		User.aeraId = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrouponSummaryActivity.class);
		intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", id);
		intent.putExtra("GROUPON_DETAIL_INTENT_CATAGORYID", -1L);
		return launch(GrouponSummaryActivity.class, intent);
	}

	/** Taps the choice with this text in a colour or size panel. */
	static void choose(Activity a, int panel, String text) {
		// The panel's first child holds rows, and each row's children are choices tagged with
		// their text. Every match is clicked, then settle() lets the change show.
		ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(panel)).getChildAt(0);
		for (int r = 0; r < rows.getChildCount(); r++)
			for (int i = 0; i < ((ViewGroup) rows.getChildAt(r)).getChildCount(); i++) {
				View v = ((ViewGroup) rows.getChildAt(r)).getChildAt(i);
				if (text.equals(v.getTag()))
					v.performClick();
			}
		settle();
	}

	static void settle() {
		// Idles the main looper 400 ms so delayed work from panels and dialogs runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void itemShowsPriceCountdownChoicesAndLimitsThenBuyOpensTheOrder() {
		signInSeedUser();
		GrouponSummaryActivity item = item(2);
		waitFor("the item", () -> item.findViewById(R.id.add_to_cart).isShown());
		String shown = texts(item);
		// Of these texts, 5.9折 and 省￥24.0 come from 35 and 59: 35 / 59 ≈ 0.593, and 59 − 35 =
		// 24.0.
		for (String s : new String[] { "衣尚纯棉T恤 两色可选", "￥35.00", "￥59.00", "5.9折", "省￥24.0", "128人已购买", "剩余2天23时59分" })
			assertTrue(s, shown.contains(s));
		item.findViewById(R.id.color_btn).performClick();
		settle();
		choose(item, R.id.color_choose_panel, "黑色");
		assertEquals("黑色", ((TextView) item.findViewById(R.id.color_btn)).getText().toString());
		item.findViewById(R.id.size_btn).performClick();
		settle();
		choose(item, R.id.size_choose_panel, "M");
		// After M the size label keeps its unchosen text. XL is accepted and changes the buy
		// label.
		assertEquals("未选", ((TextView) item.findViewById(R.id.size_btn)).getText().toString());
		choose(item, R.id.size_choose_panel, "XL");
		assertEquals("立即抢购", ((TextView) item.findViewById(R.id.buy_text)).getText().toString());

		// Robolectric's showDialog calls only onCreateDialog(int); the platform calls this overload.
		AlertDialog dialog = (AlertDialog) item.onCreateDialog(R.id.cart_num_dialog, null);
		dialog.show();
		// Eight up-taps stop at 6, the upper limit. Typing 1 is raised to 2, the lower limit, and
		// the chosen count then reaches the item page.
		for (int i = 0; i < 8; i++)
			dialog.findViewById(R.id.cart_num_up_button).performClick();
		EditText number = dialog.findViewById(R.id.cart_num_buynum_edittext);
		assertEquals("6", number.getText().toString());
		number.setText("1");
		assertEquals("2", number.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2", ((TextView) item.findViewById(R.id.buy_number_editor)).getText().toString());

		item.findViewById(R.id.add_to_cart).performClick();
		Intent order = started(item, GrouponOrderActivity.class);
		assertEquals(2L, order.getLongExtra("GROUPON_DETAIL_INTENT_GROUPONID", 0));
		// The order intent carries the group-buy, serial 24 for the black XL choice, and the count
		// of 2.
		assertEquals(24L, order.getLongExtra("GROUPON_DETAIL_INTENT_SERIALID", 0));
		assertEquals(2, order.getIntExtra("PRODUCTCOUNT", 0));
	}

	@Test
	public void expiredItemSaysSoAndCloses() {
		GrouponSummaryActivity item = item(4);
		// Group-buy 4 is expired, so the item screen shows a toast and closes itself.
		waitFor("the answer", item::isFinishing);
		assertEquals("团购已过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void descriptionShowsTheItemsHtml() {
		GrouponSummaryActivity item = item(3);
		waitFor("the item", () -> item.findViewById(R.id.add_to_cart).isShown());
		item.findViewById(R.id.detail_btn).performClick();
		GrouponDetailActivity detail = launch(GrouponDetailActivity.class, started(item, GrouponDetailActivity.class));
		WebView web = (WebView) detail.getBody();
		// The description HTML is passed to the WebView with loadDataWithBaseURL; the shadow
		// exposes the data loaded.
		assertEquals("<p>1.6L小巧容量，适合一至二人。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(texts(detail).contains("商品图文详情"));
	}

	static void address(String name, long city) {
		GoodReceiverVO v = new GoodReceiverVO();
		v.setReceiveName(name);
		v.setProvinceId(1L);
		v.setProvinceName("上海");
		v.setCityId(city);
		v.setCityName("区");
		v.setAddress1("人民路" + city + "号");
		v.setReceiverMobile("13800000000");
		// Inserts straight through DBHelper for User.token and asserts the call returns 1.
		assertEquals(1, DBHelper.callInterfaceObj("insertGoodReceiverByToken", false, User.token, v));
	}

	static GrouponOrderActivity order(long groupon, long serial, int count) {
		User.aeraId = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrouponOrderActivity.class);
		intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", groupon);
		intent.putExtra("GROUPON_DETAIL_INTENT_SERIALID", serial);
		intent.putExtra("PRODUCTCOUNT", count);
		return launch(GrouponOrderActivity.class, intent);
	}

	@Test
	public void orderWithAddressAndBankIsCreatedAndShowsInMyOrders() {
		signInSeedUser();
		address("张三", 101);
		address("李四", 102);
		GrouponOrderActivity order = order(2, 24, 2);
		TextView sendTo = order.findViewById(R.id.order_sendto);
		// The first address is preselected. The 70.0 total is 2 × 35.00.
		waitFor("the order", () -> sendTo.getText().toString().startsWith("张三"));
		String shown = texts(order);
		assertTrue(shown, shown.contains("￥70.0") && shown.contains("共2件商品") && shown.contains("x2"));

		order.findViewById(R.id.order_sendto_layout).performClick();
		Intent pickAddress = started(order, UserReceiver.class);
		UserReceiver receivers = launch(UserReceiver.class, pickAddress);
		ListView list = receivers.findViewById(R.id.order_sendadd_listview);
		// Rows are read through getChildAt, so the wait is on the laid-out child count.
		waitFor("the addresses", () -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.receiver_linear).performClick();
		shadowOf(order).receiveResult(pickAddress, shadowOf(receivers).getResultCode(), shadowOf(receivers).getResultIntent());
		assertTrue(sendTo.getText().toString().startsWith("李四"));

		order.findViewById(R.id.order_choosebank_linear).performClick();
		Intent pickBank = started(order, ChooseBankActivity.class);
		ChooseBankActivity banks = launch(ChooseBankActivity.class, pickBank);
		ListView bankList = banks.findViewById(R.id.groupon_bank_listview);
		waitFor("the banks", () -> bankList.getAdapter() != null);
		// Bank position 3 is the bank whose name is then checked on the order screen.
		bankList.performItemClick(null, 3, 3);
		shadowOf(order).receiveResult(pickBank, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertTrue(texts(order).contains("招商银行"));

		order.findViewById(R.id.checkorder_submit_btn).performClick();
		Intent pay = started(order, OrderConfirmNetPayActivity.class);
		assertTrue(pay.getLongExtra("newOrderId", 0) > 0);
		// The pay screen receives the gateway label along with the new order id.
		assertEquals("网上支付", pay.getCharSequenceExtra("gateWayString").toString());
		OrderConfirmNetPayActivity confirm = launch(OrderConfirmNetPayActivity.class, pay);
		waitFor("the new order", () -> texts(confirm).contains("70.00"));

		MyOrderActivity mine = launch(MyOrderActivity.class);
		// The new order shows in my orders with its 2 items.
		waitFor("my orders", () -> texts(mine).contains("(含2件商品)"));
	}

	// ---- rules and error paths ----

	/** Points the app at a closed port (true) or back at the store. */
	void offline(boolean off) {
		// Port 1 on localhost refuses connections; false restores the store's port.
		String address = off ? "127.0.0.1:1" : "127.0.0.1:" + store.getPort();
		Config.THE_MALL_SERVLET_IP = address;
		Config.THE_STORE_SERVLET_IP = address;
	}

	@Test
	public void firstVisitFromAnotherProvinceOpensThatProvincesArea() {
		// A province of 19 stored before the first launch makes the home list open that province's
		// area, area 3.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.mivilor.version_preferences", 0).edit()
				.putLong("province", 19).commit();
		GrouponHomeActivity home = launch(GrouponHomeActivity.class);
		waitFor("the Guangzhou list", () -> names(home).equals(List.of("乐口")));
		assertEquals(3, User.aeraId);
		assertTrue(texts(home).contains("广州"));
	}

	@Test
	public void failedAreaListStopsTheSpinner() {
		offline(true);
		GrouponAreaActivity area = launch(GrouponAreaActivity.class);
		waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		// After the failure toast, the progress dialog must be gone.
		waitFor("the spinner to stop", () -> shadowOf(area).getDialogById(R.id.show_process) == null);
	}

	@Test
	public void itemRefusesABuyWithoutChoiceOrBelowTheLowerLimit() {
		GrouponSummaryActivity item = item(2);
		waitFor("the item", () -> item.findViewById(R.id.add_to_cart).isShown());
		item.findViewById(R.id.add_to_cart).performClick();
		// Buying before a colour and size are chosen is refused. With a choice made, the count
		// still below the lower limit of 2 is refused, and nothing is started.
		assertEquals("请选择颜色和尺寸", ShadowToast.getTextOfLatestToast());
		settle();
		choose(item, R.id.color_choose_panel, "白色");
		item.findViewById(R.id.size_btn).performClick();
		settle();
		choose(item, R.id.size_choose_panel, "L");
		item.findViewById(R.id.add_to_cart).performClick();
		assertEquals("购物数量不能少于2件！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(item).getNextStartedActivity());
	}

	@Test
	public void orderOutsideItsAreaIsRefusedAndCloses() {
		signInSeedUser();
		// Area 3 is set while group-buy 3 is opened without a serial. The order screen refuses it
		// and closes.
		User.aeraId = 3;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrouponOrderActivity.class);
		intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", 3L);
		intent.putExtra("PRODUCTCOUNT", 1);
		GrouponOrderActivity order = launch(GrouponOrderActivity.class, intent);
		waitFor("the refusal", order::isFinishing);
		assertEquals("该团购不在当前地区销售", ShadowToast.getTextOfLatestToast());
	}

	/** An order screen with an address and bank 1 chosen. */
	GrouponOrderActivity readyOrder(int count) {
		signInSeedUser();
		address("张三", 101);
		GrouponOrderActivity order = order(2, 24, count);
		waitFor("the order", () -> ((TextView) order.findViewById(R.id.order_sendto)).getText().length() > 0);
		// The bank result is fed in by hand rather than through the picker: gateway 1, payment
		// method 220, type 1 and the bank name.
		Intent bank = new Intent().putExtra("new_gateWayId", 1L).putExtra("new_paymentMethodId", 220L)
				.putExtra("new_paymentType", 1).putExtra("new_bankName", "招商银行");
		order.findViewById(R.id.order_choosebank_linear).performClick();
		shadowOf(order).receiveResult(started(order, ChooseBankActivity.class), Activity.RESULT_OK, bank);
		return order;
	}

	@Test
	public void submitBeyondTheStockShowsTheStoresRefusal() {
		// A count of 7 is more than the store holds. Its refusal is shown, and the screen stays
		// open.
		GrouponOrderActivity order = readyOrder(7);
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		waitFor("the refusal", () -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!order.isFinishing());
	}

	@Test
	public void submitWorksAgainAfterANetworkFailure() {
		GrouponOrderActivity order = readyOrder(2);
		offline(true);
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		// The first submit fails at the closed port. After the address is restored, a second
		// submit must still open the pay screen.
		offline(false);
		order.findViewById(R.id.checkorder_submit_btn).performClick();
		started(order, OrderConfirmNetPayActivity.class);
	}
}
