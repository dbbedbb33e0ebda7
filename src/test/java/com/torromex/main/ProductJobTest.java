/*
 * Drives the product page through each job it offers. Every test starts from open, which launches
 * the summary screen and waits for its body. Each job then taps a control, takes the intent the
 * page started and launches the target screen from it, so both the request and the next screen's
 * handling are checked. The static Cart.cartTotal and the latest toast are read after each action.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivilor.util.Cart;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The product jobs (24-28), each from the product page through the real screens. */
public class ProductJobTest extends StoreTestCase {
	/**
	 * Returns only once the body view is visible, so callers can read the product's texts without
	 * racing the load.
	 */
	static ProductSummaryActivity open(long productId) {
		ProductSummaryActivity page = launch(ProductSummaryActivity.class, new Intent().putExtra("PRODUCT_ID", productId));
		waitFor("the product", () -> page.getBody().getVisibility() == View.VISIBLE);
		return page;
	}

	/**
	 * The quantity dialog the screen asked for. Robolectric's showDialog calls only onCreateDialog(int),
	 * so the screen's onCreateDialog(int, Bundle) is called here.
	 */
	static AlertDialog quantityDialog(ProductSummaryActivity page) {
		// Fails at once if the last tap asked for some other dialog; the null bundle passes no
		// saved state.
		assertEquals(R.id.cart_num_dialog, (int) shadowOf(page).getLastShownDialogId());
		AlertDialog dialog = (AlertDialog) page.onCreateDialog(R.id.cart_num_dialog, null);
		dialog.show();
		return dialog;
	}

	@Test
	public void productPageShowsTheProductAndAddsToTheLocalCart() {
		ProductSummaryActivity page = open(1001);
		String shown = texts(page);
		// The texts must appear one after another in this order, so a reordered or extra line
		// between them fails.
		assertTrue(shown, shown.contains("乐口原味苏打饼干 400g\n￥12.80\n3条\n满99元免运费，不满收取运费10元\n示例商城自营"));
		assertEquals(4, (int) ((RatingBar) page.findViewById(R.id.product_summary_star_rb)).getRating());
		assertEquals(2, ((Gallery) page.findViewById(R.id.productdetail_image_g)).getCount());
		LinearLayout related = page.findViewById(R.id.productdetail_interested_container);
		waitFor("related products", () -> related.getChildCount() > 0);
		assertTrue(texts(page).contains("相关商品\n乐口巧克力夹心饼干 300g"));
		// Tapping the first related product starts a page whose intent carries product 1002.
		related.getChildAt(0).performClick();
		assertEquals(1002L, waitForStarted(page).getLongExtra("PRODUCT_ID", 0));

		page.findViewById(R.id.buy_number_editor).performClick();
		AlertDialog dialog = quantityDialog(page);
		// One tap up from the default of 1 gives 2, which the editor shows once the looper has run
		// any work still queued by the button.
		dialog.findViewById(R.id.cart_num_up_button).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2", ((TextView) page.findViewById(R.id.buy_number_editor)).getText().toString());
		page.findViewById(R.id.add_to_cart).performClick();
		// Signed out, the add goes to the local cart kept as JSON in the cache preferences, and
		// the total counts both units.
		waitFor("the local cart", () -> Cart.cartTotal == 2);
		assertEquals("已成功加入购物车", ShadowToast.getTextOfLatestToast());
		assertTrue(page.getSharedPreferences("com.mivilor.version_preferences_cache", 0).getString("localCart", "").contains("\"productId\":1001"));
		page.findViewById(R.id.go_to_cart).performClick();
		assertEquals(CartActivity.class.getName(), waitForStarted(page).getComponent().getClassName());
	}

	@Test
	public void descriptionShowsTheHtml() {
		ProductSummaryActivity page = open(1001);
		page.findViewById(R.id.productdetail_introduction_linear).performClick();
		// The detail screen is launched from the very intent the page started, so the extras it
		// reads are the page's own.
		ProductDetailActivity detail = launch(ProductDetailActivity.class, waitForStarted(page));
		WebView web = detail.findViewById(R.id.productdetail_desc_webview);
		waitFor("the description", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("精选小麦粉，低温烘焙"));
	}

	@Test
	public void picturesStartAtTheTappedOne() {
		ProductSummaryActivity page = open(1001);
		Gallery gallery = page.findViewById(R.id.productdetail_image_g);
		// Position 1 is the second of the two pictures; the picture screen must open on it and
		// show 2/2.
		gallery.performItemClick(null, 1, 1);
		ProductDetailPicActivity pics = launch(ProductDetailPicActivity.class, waitForStarted(page));
		Gallery big = pics.findViewById(R.id.product_pic_gallery);
		assertEquals(2, big.getCount());
		assertEquals(1, big.getSelectedItemPosition());
		assertTrue(texts(pics).contains("2/2"));
	}

	@Test
	public void reviewsShowTheStoresScoreSharesAndLatestFirst() {
		ProductSummaryActivity page = open(1001);
		page.findViewById(R.id.productdetail_evaluation_linear).performClick();
		ProductAppraisalActivity reviews = launch(ProductAppraisalActivity.class, waitForStarted(page));
		waitFor("the reviews", () -> reviews.findViewById(R.id.productdetail_comment).getVisibility() == View.VISIBLE);
		String shown = texts(reviews);
		assertTrue(shown, shown.contains("4.0分\n共3条"));
		// With three reviews, 66.7% and 33.3% are two and one of them, and 0.0% a level with none.
		assertTrue(shown, shown.contains("66.7%") && shown.contains("0.0%") && shown.contains("33.3%"));
		assertTrue(shown, shown.contains("2分\n包装破了几块\n匿名\n2013-01-10"));
		// The review from 2013-01-10 must come before the one from 2013-01-05.
		assertTrue(shown, shown.indexOf("包装破了几块") < shown.indexOf("酥脆好吃"));
		assertTrue(shown, shown.contains("5分\n酥脆好吃，孩子很喜欢\nli***\n2013-01-05"));
	}

	@Test
	public void shareSignsInAndPosts() {
		ProductSummaryActivity page = open(1001);
		page.findViewById(R.id.common_title_share).performClick();
		ProductShareActivity share = launch(ProductShareActivity.class, waitForStarted(page));
		assertTrue(texts(share).contains("我在@示例商店 发现了乐口原味苏打饼干 400g，￥12.8元"));
		share.findViewById(R.id.productshare_btn).performClick();
		waitFor("the post", share::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// A successful post leaves a non-empty token in the screen's static accessToken.
		assertFalse(ProductShareActivity.accessToken.getToken().isEmpty());
	}
}
