/*
 * Drives the two category screens. The top-level list shows category names, and a tap opens the
 * second level with the tapped category's id and name as extras. On the second level, a tap on a
 * group expands it, and a tap on a third-level child opens search results. The list of those
 * results is read through SearchResultJobTest's helpers.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.prinevo.mobile.vo.product.CategoryVO;
import com.torromex.view.QQListView;

import org.junit.Test;

/** Jobs 18 and 19: the category screens. */
public class CatalogJobTest extends StoreTestCase {
	@Test
	public void topCategoriesOpenTheirSubCategories() {
		TypeFirstActivity first = launch(TypeFirstActivity.class);
		ListView list = first.findViewById(R.id.list_view);
		waitFor("the top categories", () -> texts(first).contains("家用电器"));
		assertTrue(texts(first).contains("厨房电器/生活电器"));
		list.performItemClick(null, 2, 2);
		Intent next = waitForStarted(first);
		assertEquals("11412", next.getStringExtra("TYPES_INTENT_CATEGORYID"));
		assertEquals("家用电器", next.getStringExtra("TYPES_INTENT_CATEGORYNAME"));
	}

	@Test
	public void aThirdLevelCategoryOpensItsResults() {
		TypeSecondActivity second = launch(TypeSecondActivity.class,
				new Intent().putExtra("TYPES_INTENT_CATEGORYID", "11412"));
		QQListView list = second.findViewById(R.id.list_view);
		waitFor("the level-2 groups", () -> texts(second).contains("生活电器"));
		// Expanding the group loads its children asynchronously and moves every later row down.
		// Position 3 points at the intended child only after this wait has passed.
		list.performItemClick(null, 0, 0);
		waitFor("the level-3 children", () -> texts(second).contains("微波炉"));
		// rows: group 厨房电器, its "all" child, 电饭煲, 微波炉, group 生活电器
		list.performItemClick(null, 3, 3);
		Intent next = waitForStarted(second);
		// The third-level category travels as a serialized CategoryVO, and its id must be the
		// tapped child's id.
		CategoryVO category = (CategoryVO) next.getSerializableExtra("CategoryVOSearch");
		assertEquals(Long.valueOf(114120102), category.getId());
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		SearchResultActivity results = SearchResultJobTest.results(next);
		assertEquals("[美厨家用微波炉 20L]", SearchResultJobTest.products(results).toString());
	}
}
