/*
 * Tests the sift panel inside SearchResultActivity and also as the standalone SiftActivity and
 * SiftDetailActivity. Panel rows are compared as text: rows forces a layout and joins each row's
 * visible TextViews, so a row reads as its label followed by any chosen value. A pick in the
 * detail list fills that facet's row, and pressing back applies all picks as one new search. The
 * standalone tests feed SiftActivity the facet JSON that facets builds, then hand
 * SiftDetailActivity's result back with receiveResult, as the framework would.
 */
package com.torromex.main;

import static com.torromex.main.SearchResultJobTest.idle;
import static com.torromex.main.SearchResultJobTest.products;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.search.SearchCategoryVO;
import com.prinevo.mobile.vo.search.SearchParameterVO;
import com.prinevo.mobile.vo.search.SearchResultVO;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 23: the sift panel narrows the results; SiftActivity and SiftDetailActivity on their own. */
public class SiftJobTest extends StoreTestCase {
	/** The visible text of each row of a list, after a layout pass. */
	static List<String> rows(ListView list) {
		// Idling first lets pending adapter updates reach the list. Laying it out again with its
		// own bounds then makes the children match the current data before they are read.
		idle(50);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof ViewGroup)
				rows.add(text(list.getChildAt(i)));
		return rows;
	}

	private static String text(View v) {
		// Views that are not visible add nothing, so a row with no chosen value reads as its label
		// alone, for example 品牌 compared with 品牌咖乐.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String s = "";
		// The texts of the children are joined depth first, in child order, with no separator.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void brandAttributeAndPriceNarrowTheResults() {
		SearchResultActivity r = SearchResultJobTest.results(new Intent().putExtra("CategoryVOSearch",
				SearchResultJobTest.category(10943L, "食品饮料")));
		// Category 10943 holds 6 products before any filter is applied.
		assertEquals(6, products(r).size());
		ListView sift = r.findViewById(R.id.type_sift_listview);
		// The rows appear once the facets arrive, and the last row is the reset row.
		waitFor("the sift rows", () -> rows(sift).toString().equals("[品牌, 口味, 价格, 重置筛选条件]"));
		// The title's right button opens the panel, and the 600 ms idle lets its opening work run.
		r.findViewById(R.id.common_title_right_square_btn).performClick();
		idle(600);

		ListView detail = r.findViewById(R.id.type_sift_detail_listview);
		View letters = r.findViewById(R.id.MyLetterListView01);
		sift.performItemClick(null, 0, 0);
		waitFor("the letter bar", () -> letters.getVisibility() == View.VISIBLE);
		assertEquals("[全部, C晨牧(1), K咖乐(2), L乐口(3)]", rows(detail).toString());
		// The touch lands at 12.5/27 of the bar's height, which is the middle of slot 12 (counting
		// from 0) of 27 equal slots. The overlay shown for that point must read L.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 12.5f / 27, 0));
		// The letter overlay is added straight to the window manager, so it is read as the last
		// view added there rather than from the activity's layout.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(r.getWindowManager())).getViews();
		TextView overlay = (TextView) windows.get(windows.size() - 1);
		assertEquals("L", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Detail row 2 of [全部, C晨牧(1), K咖乐(2), L乐口(3)] picks 咖乐. Sift row 1 then opens the taste
		// values.
		detail.performItemClick(null, 2, 2);
		sift.performItemClick(null, 1, 1);
		waitFor("the tastes", () -> rows(detail).toString().equals("[全部, Q巧克力(2), Y原味(4)]"));
		// Row 2 picks 原味 here, and row 2 of the price list picks 50 - 100元, as the summary row
		// asserted below confirms.
		detail.performItemClick(null, 2, 2);
		sift.performItemClick(null, 2, 2);
		assertEquals("[全部, 0 - 50元, 50 - 100元]", rows(detail).toString());
		detail.performItemClick(null, 2, 2);
		assertEquals("[品牌咖乐, 口味原味, 价格50 - 100元, 重置筛选条件]", rows(sift).toString());

		// Back with the panel open closes it and runs the search with all three picks. Only one
		// product matches brand, taste and price together.
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(600);
		waitFor("the narrowed results", () -> products(r).size() == 1);
		assertEquals("咖乐速溶咖啡 100条", products(r).get(0));
		// The title's checked icon shows that a filter is in force.
		assertEquals(View.VISIBLE, r.findViewById(R.id.common_title_sift_checked_icon).getVisibility());
	}

	@Test
	public void withoutABrandFacetTheFirstRowIsTheFirstAttributeAndNoBrandIsSent() {
		SearchResultActivity r = SearchResultJobTest.results(new Intent().putExtra("CategoryVOSearch",
				SearchResultJobTest.category(10943L, "食品饮料")));
		ListView sift = r.findViewById(R.id.type_sift_listview);
		waitFor("the sift rows", () -> rows(sift).toString().equals("[品牌, 口味, 价格, 重置筛选条件]"));
		// Builds a facet answer for the same category with the brand facet removed, and delivers
		// it straight to handleResult under the attribute-only what code, as if the store had sent
		// it.
		SearchResultVO noBrand = MainActivity.gson.fromJson(facets("", 10943), SearchResultVO.class);
		noBrand.setSearchBrandVO(null);
		r.handleResult(Message.obtain(null, R.id.search_searchattri_only, noBrand));
		// Without a brand facet the brand row is gone, and taste moves to index 0.
		assertEquals("[口味, 价格, 重置筛选条件]", rows(sift).toString());
		r.findViewById(R.id.common_title_right_square_btn).performClick();
		idle(600);

		ListView detail = r.findViewById(R.id.type_sift_detail_listview);
		sift.performItemClick(null, 0, 0);
		waitFor("the tastes", () -> rows(detail).toString().equals("[全部, Q巧克力(2), Y原味(4)]"));
		// Picking 原味 with no brand leaves 4 products, which matches the (4) in its row.
		detail.performItemClick(null, 2, 2);
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(600);
		waitFor("the plain ones", () -> products(r).size() == 4);
	}

	/** SiftActivity's input: the stand-in's facets for the keyword and category, as JSON. */
	private String facets(String keyword, long category) {
		SearchParameterVO sp = new SearchParameterVO();
		sp.setKeyword(keyword);
		sp.setCategoryId(category);
		// The array is searchAttributesOnly's positional argument list, and only the
		// SearchParameterVO with keyword and category varies. The answer is serialized with the
		// same Gson instance that the activities use.
		return MainActivity.gson.toJson(store.api().searchAttributesOnly(new Object[] { null, 1L, 1L, 1, sp, "" }));
	}

	@Test
	public void siftActivityTakesABrandFromSiftDetailActivity() {
		// SiftActivity is launched on its own with the facet JSON in its intent, so no result
		// screen takes part.
		SiftActivity s = launch(SiftActivity.class, new Intent().putExtra("TYPE_SIFT_INTENT_SEARCHRESULTVO", facets("", 10943)));
		ListView list = s.findViewById(R.id.type_sift_listview);
		assertEquals("[品牌, 口味, 价格, 重置筛选条件]", rows(list).toString());
		list.performItemClick(null, 0, 0);
		// The row tap starts SiftDetailActivity. The same intent is passed to receiveResult later,
		// so the result matches this request.
		Intent pick = shadowOf(s).getNextStartedActivity();
		SiftDetailActivity d = launch(SiftDetailActivity.class, pick);
		ListView brands = d.findViewById(R.id.type_sift_detail_listview);
		waitFor("the brands in pinyin order", () -> rows(brands).toString().equals("[全部, C晨牧(1), K咖乐(2), L乐口(3)]"));
		// Row 3 is L乐口(3). A pick finishes the detail screen at once and leaves its result intent
		// behind.
		brands.performItemClick(null, 3, 3);
		assertTrue(d.isFinishing());
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals("[品牌乐口, 口味, 价格, 重置筛选条件]", rows(list).toString());
		// The title's image button returns the chosen facets as a JSON map keyed by row label, and
		// the brand entry for 乐口 has id 1.
		s.findViewById(R.id.common_title_image_btn).performClick();
		HashMap<String, FacetValue> map = MainActivity.gson.fromJson(
				shadowOf(s).getResultIntent().getStringExtra("TYPE_PRODUCT_INTENT_MAP"), new TypeToken<HashMap<String, FacetValue>>() {}.getType());
		FacetValue brand = map.get("品牌");
		assertEquals(Long.valueOf(1), brand.getId());
	}

	@Test
	public void siftActivityShowsTheCategoriesFirstAndResetClearsTheChosenOne() {
		SearchParameterVO sp = new SearchParameterVO();
		sp.setKeyword("");
		sp.setCategoryId(10943L);
		SearchResultVO result = MainActivity.gson.fromJson(facets("", 10943), SearchResultVO.class);
		// Adding the category list puts a category row first and shifts the brand row to index 1.
		result.setSearchCategorys((List<SearchCategoryVO>) store.api().searchCategorysOnly(new Object[] { null, 1L, 1L, 1, sp, "" }));
		SiftActivity s = launch(SiftActivity.class, new Intent().putExtra("TYPE_SIFT_INTENT_SEARCHRESULTVO", MainActivity.gson.toJson(result)));
		ListView list = s.findViewById(R.id.type_sift_listview);
		assertEquals("[分类, 品牌, 口味, 价格, 重置筛选条件]", rows(list).toString());
		// Row 1 is now the brand row, so the intent it starts carries the brand values, 乐口 among
		// them.
		list.performItemClick(null, 1, 1);
		assertTrue(shadowOf(s).getNextStartedActivity().getStringExtra("TYPE_SIFT_INTENT_LISTFACETVALUE").contains("乐口"));
		list.performItemClick(null, 0, 0);
		Intent pick = shadowOf(s).getNextStartedActivity();
		SiftDetailActivity d = launch(SiftDetailActivity.class, pick);
		ListView categories = d.findViewById(R.id.type_sift_detail_listview);
		waitFor("the categories", () -> rows(categories).toString().equals("[全部, 休闲零食(3), 饮料冲调(3)]"));
		// Picks 饮料冲调(3), which then shows as the category row's value.
		categories.performItemClick(null, 2, 2);
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals("[分类饮料冲调, 品牌, 口味, 价格, 重置筛选条件]", rows(list).toString());
		// Reset clears the chosen category, and the row goes back to its bare label.
		s.findViewById(R.id.type_sift_reset_button).performClick();
		assertEquals("[分类, 品牌, 口味, 价格, 重置筛选条件]", rows(list).toString());
	}

	@Test
	public void withoutAttributesTheSecondRowIsThePrice() {
		// Keyword 书香 with category 0 brings a brand facet and a price facet but no attributes, so
		// price is row 1.
		SiftActivity s = launch(SiftActivity.class, new Intent().putExtra("TYPE_SIFT_INTENT_SEARCHRESULTVO", facets("书香", 0)));
		ListView list = s.findViewById(R.id.type_sift_listview);
		assertEquals("[品牌, 价格, 重置筛选条件]", rows(list).toString());
		list.performItemClick(null, 1, 1);
		SiftDetailActivity d = launch(SiftDetailActivity.class, shadowOf(s).getNextStartedActivity());
		ListView prices = d.findViewById(R.id.type_sift_detail_listview);
		// Only one price band exists for these results.
		waitFor("the price bands", () -> rows(prices).toString().equals("[全部, 0 - 50元]"));
	}

	@Test
	public void thePickedGiftFilterIsCheckedWhenShownAgain() {
		// Category type 3 with filter "0" opens the gift rows straight away, without going through
		// SiftActivity.
		Intent gift = new Intent().putExtra("TYPE_SIFT_INTENT_CATEGORYTYPE", 3).putExtra("TYPE_SIFT_INTENT_FILTER", "0");
		SiftDetailActivity d = launch(SiftDetailActivity.class, gift);
		ListView rows = d.findViewById(R.id.type_sift_detail_listview);
		waitFor("the gift rows", () -> rows(rows).toString().equals("[全部, 有赠品]"));
		// Picking row 1 writes the chosen filter into the result intent.
		rows.performItemClick(null, 1, 1);
		String filter = shadowOf(d).getResultIntent().getStringExtra("TYPE_SIFT_INTENT_FILTER");
		// putExtra changes and returns the same intent, so gift now carries the picked filter, and
		// row 1 must show its check mark.
		SiftDetailActivity again = launch(SiftDetailActivity.class, gift.putExtra("TYPE_SIFT_INTENT_FILTER", filter));
		ListView shown = again.findViewById(R.id.type_sift_detail_listview);
		waitFor("the gift rows", () -> rows(shown).size() == 2);
		assertEquals(View.VISIBLE, shown.getChildAt(1).findViewById(R.id.type_sift_detail_checked_imageview).getVisibility());
	}
}
