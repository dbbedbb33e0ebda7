/*
 * Drives SearchResultActivity under Robolectric against the per-test store server and reads its
 * state back through the adapter of the pull-to-refresh list. results launches the screen and
 * blocks until the first page has rows. products turns the adapter's ProductVO items into names,
 * and each test checks that list only after a waitFor, because answers arrive from background
 * threads and reach the screen through the main looper. Sort and category choices go through
 * pickCondition, which taps a named row of the shared condition list.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivilor.main.view.PullToRefreshListView;
import com.prinevo.mobile.vo.product.CategoryVO;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.search.SearchCategoryVO;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the search results: paging, sort, category drill-down, list/grid, open a product. */
public class SearchResultJobTest extends StoreTestCase {
	/**
	 * Precondition: the intent must carry a keyword or category that the store answers with at
	 * least one product, or waitFor fails after its ten-second limit.
	 */
	static SearchResultActivity results(Intent intent) {
		SearchResultActivity r = launch(SearchResultActivity.class, intent);
		waitFor("the first page", () -> products(r).size() > 0);
		return r;
	}

	static ListView list(SearchResultActivity r) {
		// The pull-to-refresh wrapper holds the real ListView, and adapter reads, selection and
		// item clicks all go to that inner list.
		return ((PullToRefreshListView) r.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
	}

	/** The product of each row, in order (in grid mode the left one of the row). */
	static List<String> products(SearchResultActivity r) {
		List<String> names = new ArrayList<String>();
		ListView list = list(r);
		// The null check on the adapter lets this run before the first answer has set one; it then
		// returns an empty list, so waitFor keeps polling. Items of any other type are skipped, so
		// only product rows are counted.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ProductVO)
				names.add(((ProductVO) list.getAdapter().getItem(i)).getCnName());
		return names;
	}

	static void idle(int ms) {
		// Advances the paused main looper's clock by the given time and runs the posted and
		// delayed tasks that fall due in that span, without polling for a condition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps a row of the open condition list (sort or category). */
	static void pickCondition(SearchResultActivity r, String name) {
		ListView conditions = r.findViewById(R.id.condition_list);
		// A short idle lets the condition list fill after the sort or category button opened it.
		idle(10);
		for (int i = 0; i < conditions.getAdapter().getCount(); i++)
			if (((SearchCategoryVO) conditions.getAdapter().getItem(i)).getCategoryName().equals(name)) {
				// A null view is enough for the item-click listener, and position and id are both
				// the row index. Returning at the first match means a name that appears twice
				// picks the topmost row.
				conditions.performItemClick(null, i, i);
				return;
			}
		// Reached only when no row's category name equals name, for example a level that the
		// previous pick did not open.
		throw new AssertionError(name + " not in the condition list");
	}

	@Test
	public void resultsPageOnScrollAndOpenAProduct() {
		SearchActivity search = launch(SearchActivity.class);
		((EditText) search.findViewById(R.id.type_keyword_search_edittext)).setText("书香");
		search.findViewById(R.id.type_keyword_search_btn).performClick();
		SearchResultActivity r = results(waitForStarted(search));
		// The store answers this keyword with 10 products on the first page.
		assertEquals(10, products(r).size());
		ListView list = list(r);
		// Selecting position 10, just past the ten loaded rows, loads the next page. That page
		// adds 2, for 10 + 2 = 12 in all, and the toast checked next is the one shown when nothing
		// more remains.
		list.setSelection(10);
		waitFor("the second page", () -> products(r).size() == 12);
		assertEquals("所有商品加载完成", ShadowToast.getTextOfLatestToast());
		// Clicking row 1 must start the product screen with PRODUCT_ID 5001 as a Long extra.
		list.performItemClick(null, 1, 1);
		Intent product = waitForStarted(r);
		assertEquals(ProductSummaryActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(Long.valueOf(5001), product.getSerializableExtra("PRODUCT_ID"));
	}

	@Test
	public void eachSortOrdersTheResults() {
		SearchResultActivity r = results(new Intent().putExtra("TYPES_INTENT_KEYWORD", "书香"));
		assertEquals("书香红楼梦", products(r).get(0));
		// Each pair holds a sort name as the condition list shows it and the product expected
		// first after that sort. Ending on the default sort checks that the original order comes
		// back.
		String[][] sorts = { { "销量最高", "书香童话选" }, { "价格最低", "书香儿歌三百首" }, { "价格最高", "书香三国演义" },
				{ "最近发布", "书香边城" }, { "默认排序", "书香红楼梦" } };
		for (String[] sort : sorts) {
			r.findViewById(R.id.type_product_sort_type).performClick();
			pickCondition(r, sort[0]);
			// The condition needs both a full page of 10 and the new first product, so the
			// previous sort's page or a half-loaded list does not pass.
			waitFor(sort[0], () -> products(r).size() == 10 && products(r).get(0).equals(sort[1]));
		}
	}

	@Test
	public void theCategoryDrillDownNarrowsTheResults() {
		SearchResultActivity r = results(new Intent().putExtra("TYPES_INTENT_KEYWORD", "书香"));
		// The category button gets its click listener only after the category facets have arrived,
		// so a click before that would do nothing.
		waitFor("the categories", () -> r.findViewById(R.id.type_product_all_classify).hasOnClickListeners());
		r.findViewById(R.id.type_product_all_classify).performClick();
		// Each pick opens the next level down, so each name must be in the list that the previous
		// pick opened.
		pickCondition(r, "图书音像");
		pickCondition(r, "图书");
		pickCondition(r, "少儿");
		waitFor("the children's books", () -> products(r).size() == 4);
		assertTrue(products(r).contains("书香童话选"));
	}

	@Test
	public void theGridShowsTwoProductsARow() {
		// Starts from a CategoryVO extra instead of a keyword, and category 130000102 yields 4
		// products.
		SearchResultActivity r = results(new Intent().putExtra("CategoryVOSearch", category(130000102L, "少儿")));
		assertEquals(4, products(r).size());
		r.findViewById(R.id.switch_to_grid).performClick();
		// Lets the work posted by the switch run before polling. In grid mode the 4 products
		// occupy 2 adapter items.
		idle(300);
		waitFor("the grid", () -> products(r).size() == 2);
		ListView list = list(r);
		// getChildAt counts the views the list has laid out, so index 1 is the second drawn row.
		// Its right-hand product carries PRODUCT_ID 5010.
		View row = list.getChildAt(1);
		row.findViewById(R.id.product_right).performClick();
		assertEquals(Long.valueOf(5010), waitForStarted(r).getSerializableExtra("PRODUCT_ID"));
	}

	@Test
	public void aNewKeywordFromTheSearchScreenRunsAgain() {
		SearchResultActivity r = results(new Intent().putExtra("TYPES_INTENT_KEYWORD", "书香"));
		// Tapping the keyword box starts the search screen for a result and passes the current
		// keyword in.
		r.findViewById(R.id.type_keyword_search_edittext).performClick();
		Intent edit = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals("书香", edit.getStringExtra("TYPES_INTENT_KEYWORD"));
		// receiveResult delivers the new keyword to onActivityResult against the same request
		// intent, so the screen searches again in place.
		shadowOf(r).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("TYPES_INTENT_KEYWORD", "咖啡"));
		waitFor("the coffees", () -> products(r).size() == 2);
		assertEquals("[咖乐速溶咖啡 100条, 咖乐挂耳咖啡 巧克力风味 20片]", products(r).toString());

		// The same request is answered a second time, which shows that each result replaces the
		// previous search.
		shadowOf(r).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("TYPES_INTENT_KEYWORD", "茶叶"));
		// No product matches this keyword, so the screen shows its empty view and the list holds
		// zero products.
		waitFor("the empty view", () -> r.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(0, products(r).size());
	}

	/**
	 * Only the id and the name are set. SiftJobTest reuses this method for its own category
	 * searches.
	 */
	static CategoryVO category(long id, String name) {
		CategoryVO c = new CategoryVO();
		c.setId(id);
		c.setCategoryName(name);
		return c;
	}
}
