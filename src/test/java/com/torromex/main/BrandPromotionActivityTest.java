/*
 * Launches the brand promotion screen and waits for its list to fill, then checks the row count
 * and one shown headline. It then taps rows 0 to 2 and checks the intent each tap started: a web
 * page screen with a URL extra, a product id extra, and the group-buy home.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;

/** Brand promotions: the store's list of type-1 adverts; a tap opens a web page, a product or the group-buys. */
public class BrandPromotionActivityTest extends StoreTestCase {
	@Test
	public void listsThePromotionsAndOpensEachKind() {
		BrandPromotionActivity brands = launch(BrandPromotionActivity.class);
		ListView list = brands.findViewById(R.id.brand_list);
		waitFor("the promotions", () -> list.getAdapter().getCount() > 0);
		assertEquals(4, list.getAdapter().getCount());
		// Advances the main looper clock by 100 ms, so work the screen posted with a delay runs
		// before its text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(texts(brands).contains("衣尚服饰 全场五折起"));

		// getNextStartedActivity removes the intent it returns, so each check after a tap sees
		// only that tap's intent.
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(brands).getNextStartedActivity();
		assertEquals(AnnualActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("AUUUAL_URL").endsWith("/cms/clothes?provinceId=1"));
		list.performItemClick(null, 1, 1);
		assertEquals(3001L, shadowOf(brands).getNextStartedActivity().getLongExtra("PRODUCT_ID", 0));
		list.performItemClick(null, 2, 2);
		assertEquals(GrouponHomeActivity.class.getName(), shadowOf(brands).getNextStartedActivity().getComponent().getClassName());
	}
}
