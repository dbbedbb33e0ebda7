/*
 * Checks the web page screen, which is opened with a title, a URL and optionally no bottom bar. It
 * covers the URL it loads, the title and bar it shows, and the product and group-buy links it
 * turns into native screens. It also checks that the JavaScript bridge sets the login token only
 * while a page from the store's own address is current. page builds the launching intent, and web
 * finds the screen's WebView by walking its view tree.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivilor.util.User;

import java.lang.reflect.Method;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The web page screen: its URL, title and optional bottom bar, and the product links it opens. */
public class AnnualActivityTest extends StoreTestCase {
	private static Intent page(String title, String url) {
		return new Intent(RuntimeEnvironment.getApplication(), AnnualActivity.class).putExtra("ANNUAL_TITLE", title)
				.putExtra("AUUUAL_URL", url);
	}

	private static WebView web(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		// Depth-first search: it returns the first WebView found in child order, or null when
		// there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (web(((ViewGroup) v).getChildAt(i)) != null)
				return web(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void showsTheGivenPageWithItsTitleAndBottomBar() {
		// The page is served by the local store, so it counts as one of the store's own pages.
		String url = "http://127.0.0.1:" + store.getPort() + "/cms/appliance?provinceId=1";
		AnnualActivity annual = launch(AnnualActivity.class, page("家电节", url));
		WebView view = web(annual.getWindow().getDecorView());
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(texts(annual).contains("家电节"));
		assertTrue(annual.findViewById(R.id.navigation_home_btn).isShown());

		// Product links with or without a trailing slash open the product screen with the id taken
		// from the path; groupdetail links open group-buy detail with theirs.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.shop-two.example/mw/product/3001/");
		assertEquals(3001L, shadowOf(annual).getNextStartedActivity().getLongExtra("PRODUCT_ID", 0));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.shop-two.example/mw/groupdetail/2/");
		assertEquals(2L, shadowOf(annual).getNextStartedActivity().getLongExtra("GROUPON_DETAIL_INTENT_GROUPONID", 0));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.shop-two.example/mw/product/3003");
		assertEquals(3003L, shadowOf(annual).getNextStartedActivity().getLongExtra("PRODUCT_ID", 0));
	}

	@Test
	public void onlyTheStoresOwnPagesReachTheBridge() throws Exception {
		String url = "http://127.0.0.1:" + store.getPort() + "/cms/appliance?provinceId=1";
		AnnualActivity annual = launch(AnnualActivity.class, page("家电节", url));
		WebView view = web(annual.getWindow().getDecorView());
		Object bridge = shadowOf(view).getJavascriptInterface("WebViewTool");
		Method bankunite = bridge.getClass().getMethod("bankuniteOnAndroid", String.class, String.class);
		String token = Base64.getEncoder().encodeToString("t0k3n".getBytes());
		// While a page from another host is current, the bridge call is ignored, and the
		// login-for-client URL carrying the same token from that host must not log in either.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://pages.example/pay", null);
		bankunite.invoke(bridge, token, "1");
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://pages.example/?token=" + token + "&yihaomallloginforclint=true", null);
		assertNull(User.token);
		// Once the store's page is current again, the same call sets User.token to the
		// Base64-decoded value.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		bankunite.invoke(bridge, token, "1");
		assertEquals("t0k3n", User.token);
	}

	@Test
	public void withoutTheBottomOptionThePageHasNoBottomBar() {
		AnnualActivity annual = launch(AnnualActivity.class, page("活动规则", "http://127.0.0.1:" + store.getPort() + "/anny/rule")
				.putExtra("ANNUAL_HASBOTTOM", "no"));
		// With ANNUAL_HASBOTTOM set to no, the bottom bar is absent from the layout while the
		// title still shows.
		assertNull(annual.findViewById(R.id.navigation_home_btn));
		assertTrue(texts(annual).contains("活动规则"));
	}
}
