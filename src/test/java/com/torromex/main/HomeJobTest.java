/*
 * Drives the home screen in Robolectric: it waits for the hot-point gallery, the group-buy block
 * and the adverts to load, then clicks views and checks the intent each click starts. The click
 * helper pairs a view click with reading the shadow's next started activity, so each assertion
 * sees only the intent that click produced. A second test counts pauses through a
 * lifecycle-callback proxy and runs the main looper forward to check that the gallery stays still
 * once the activity is paused.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen: hot-point gallery, adverts, group-buy module and the module buttons. */
public class HomeJobTest extends StoreTestCase {
	/**
	 * getNextStartedActivity consumes the entry it returns, so calling this once per click keeps
	 * each result tied to its own click; it yields null when the click started nothing.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void homeShowsHotPointsAdvertsAndTheAreasGroupBuy() {
		HomeActivity home = launch(HomeActivity.class);
		Gallery gallery = home.findViewById(R.id.home_gallery);
		waitFor("the hot points", () -> gallery.getAdapter().getCount() > 0);
		// The selection starts on a multiple of 4 and, after the main looper runs just over five
		// seconds of scheduled work, has moved exactly one step on, which shows the gallery
		// advances by itself.
		assertEquals(0, gallery.getSelectedItemPosition() % 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(1, gallery.getSelectedItemPosition() % 4);
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition() - 1, 0);
		// Reads the product intent that the gallery item click started.
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(1002L, product.getLongExtra("PRODUCT_ID", 0));
		assertEquals("landingpage_snack", product.getStringExtra("PROMOTION_ID"));

		// The group-buy block stays hidden until its data arrives, so its visibility is polled
		// before its texts are read.
		waitFor("the group-buy", () -> home.findViewById(R.id.groupon_raw).getVisibility() == View.VISIBLE);
		assertEquals("乐口每日坚果 750g 团购装", ((TextView) home.findViewById(R.id.groupon_name)).getText().toString());
		assertEquals("￥59.00", ((TextView) home.findViewById(R.id.price_delete)).getText().toString());
		assertEquals(1L, click(home, R.id.groupon_home_first_product).getLongExtra("GROUPON_DETAIL_INTENT_GROUPONID", 0));

		// Adverts get click listeners only after they load, so a listener on the first one is the
		// readiness signal; mptm_1 opens a product and mptm_2 a web page whose URL carries
		// province id 1.
		waitFor("the adverts", () -> home.findViewById(R.id.mptm_1).hasOnClickListeners());
		assertEquals(4001L, click(home, R.id.mptm_1).getLongExtra("PRODUCT_ID", 0));
		Intent page = click(home, R.id.mptm_2);
		assertEquals("服饰特卖", page.getStringExtra("ANNUAL_TITLE"));
		assertTrue(page.getStringExtra("AUUUAL_URL").endsWith("/cms/clothes?provinceId=1"));

		// The remaining buttons are checked only for the category extra or the target screen that
		// each click starts.
		assertEquals("10943", click(home, R.id.food_cate).getStringExtra("TYPES_INTENT_CATEGORYID"));
		assertEquals(BrandPromotionActivity.class.getName(), click(home, R.id.mptm_0).getComponent().getClassName());
		assertEquals(GrouponHomeActivity.class.getName(), click(home, R.id.groupon_home).getComponent().getClassName());
		assertEquals(SearchActivity.class.getName(), click(home, R.id.type_keyword_search_edittext).getComponent().getClassName());
		assertEquals(ProvinceActivity.class.getName(), click(home, R.id.common_title_province_btn).getComponent().getClassName());
	}

	@Test
	public void leavingHomePausesItOnceAndStopsTheAutoScroll() {
		// A one-element array lets the lambda below increment the count, because a lambda may
		// capture only effectively final locals.
		int[] pauses = new int[1];
		// The dynamic proxy implements every lifecycle callback, but only onActivityPaused changes
		// anything; the boxed count it returns is ignored because the callbacks are void.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy
				.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
						(proxy, method, args) -> method.getName().equals("onActivityPaused") ? pauses[0]++ : null));
		// The activity is built through a controller rather than launch so that the test can pause
		// it.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		Gallery gallery = controller.get().findViewById(R.id.home_gallery);
		waitFor("the hot points", () -> gallery.getAdapter().getCount() > 0);
		int shown = gallery.getSelectedItemPosition();
		controller.pause();
		assertEquals(1, pauses[0]);
		// About ten seconds is twice the wait that moved the gallery one step in the first test,
		// so an unchanged selection means the pause stopped the auto-scroll rather than just
		// delaying it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
		assertEquals(shown, gallery.getSelectedItemPosition());
	}
}
