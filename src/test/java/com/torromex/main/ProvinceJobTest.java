/*
 * Picks Guangdong from the home screen's province list, signed in and signed out, and checks that
 * the cart follows the new province. pickGuangdong carries the request intent to the list and the
 * list's result back to home, after which home shows the name and stores the province id.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivilor.util.Cart;
import com.prinevo.mobile.vo.product.ProductVO;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Picking a province from the home title: the store and the local cart follow it, and home shows it. */
public class ProvinceJobTest extends StoreTestCase {
	/** Opens the province list from home, taps Guangdong and hands the pick back to home. */
	private static void pickGuangdong(HomeActivity home) {
		home.findViewById(R.id.common_title_province_btn).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		ProvinceActivity list = launch(ProvinceActivity.class, request);
		String shown = texts(list);
		assertTrue(shown.contains("江苏") && shown.contains("内蒙古") && shown.contains("广东"));
		// hot_province_three is the Guangdong entry; the list answers with RESULT_OK.
		list.findViewById(R.id.hot_province_three).performClick();
		ShadowActivity result = shadowOf(list);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, result.getResultIntent());
		TextView title = home.findViewById(R.id.common_title_province_tv);
		waitFor("the new province on home", () -> "广东".equals(title.getText().toString()));
		// Home keeps the pick as 19 under province in its preferences.
		assertEquals(19L, home.sp.getLong("province", 0));
	}

	@Test
	public void signedInPickChangesTheStoresProvinceAndDropsWhatItDoesNotSell() {
		String token = signInSeedUser();
		store.api().addNormalProduct(new Object[] { token, 1004L, 1L, 1 });
		store.api().addNormalProduct(new Object[] { token, 1001L, 1L, 1 });
		pickGuangdong(launch(HomeActivity.class));
		// Of 1004 and 1001 only one line stays, and the store now refuses 1004 for this province.
		waitFor("the cart count", () -> Cart.cartTotal == 1);
		assertEquals("该商品在当前省份不销售", ((com.prinevo.mobile.vo.cart.AddProductResult) store.api()
				.addNormalProduct(new Object[] { token, 1004L, 1L, 1 })).getErrorInfo());
	}

	@Test
	public void signedOutPickFiltersTheLocalCart() {
		HomeActivity home = launch(HomeActivity.class);
		ProductVO milk = new ProductVO(), biscuits = new ProductVO();
		milk.setProductId(1004L);
		milk.setMerchantId(1L);
		biscuits.setProductId(1001L);
		biscuits.setMerchantId(1L);
		// The local cart is seeded as JSON in the cache preferences before the pick; afterwards
		// only 1001 is left and the total is 1.
		home.spCache.edit().putString("localCart", new Gson().toJson(Arrays.asList(milk, biscuits))).commit();
		pickGuangdong(home);
		assertEquals(1, Cart.cartTotal);
		assertTrue(home.spCache.getString("localCart", "").contains("1001") && !home.spCache.getString("localCart", "").contains("1004"));
	}
}
