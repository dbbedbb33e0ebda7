/*
 * Checks the product page's rules that hang on variants, sign-in and the store's answers, using
 * product 2001's colour and size series, sold-out 1005, promoted 1002 and stock-limited 1006.
 * Actions before signInSeedUser take the signed-out path; afterwards adds go to the server cart,
 * read back through serverCart. Cart.cartTotal is static and keeps counting across every page a
 * test opens, and the picture screen's colour result is handed back to the page by hand.
 */
package com.torromex.main;

import static com.torromex.main.ProductJobTest.open;
import static com.torromex.main.ProductJobTest.quantityDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mivilor.util.Cart;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.cart.CartItemVO;
import com.prinevo.mobile.vo.cart.CartVO;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The product page's rules: series choice, cart branches, favourites; the picture screen per colour. */
public class ProductSummaryActivityTest extends StoreTestCase {
	/**
	 * Reads the signed-in user's session cart from the store and returns the items of its first
	 * bag.
	 */
	private List<CartItemVO> serverCart() {
		return ((CartVO) store.api().getSessionCart(new Object[] { User.token })).getCartBagVOs().get(0).getCartItemVOs();
	}

	/** The image URL the gallery shows at a position. */
	private static Object shown(AdapterView<?> gallery, int position, int imageId) {
		// Builds a fresh row view at that position and reads the tag of the image inside it.
		return gallery.getAdapter().getView(position, null, gallery).findViewById(imageId).getTag();
	}

	/**
	 * Finds the option carrying the given tag in a colour or size panel and reports whether its
	 * sold-out mark is visible.
	 */
	private static boolean soldOut(Activity page, int panel, String tag) {
		return page.findViewById(panel).findViewWithTag(tag).findViewById(R.id.color_sold_out).getVisibility() == View.VISIBLE;
	}

	private static void toast(String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void seriesChoiceFollowsTheVariantsAndAddsTheExactOneToTheServerCart() {
		ProductSummaryActivity page = open(2001);
		AdapterView<?> gallery = page.findViewById(R.id.productdetail_image_g);
		TextView color = page.findViewById(R.id.color_btn), size = page.findViewById(R.id.size_btn);
		// The page opens with white in M chosen, and the title names that variant.
		assertEquals("白色 M", color.getText() + " " + size.getText());
		assertTrue(texts(page).contains("衣尚男士纯棉T恤 白色 M"));

		// In black, L is marked sold out while XL is not, and the gallery switches to the black
		// pictures.
		page.findViewById(R.id.color_choose_panel).findViewWithTag("黑色").performClick();
		assertTrue(soldOut(page, R.id.size_choose_panel, "L"));
		assertFalse(soldOut(page, R.id.size_choose_panel, "XL"));
		assertTrue(texts(page).contains("衣尚男士纯棉T恤 黑色 M"));
		waitFor("the black pictures", () -> String.valueOf(shown(gallery, 0, R.id.productdetail_intro_img)).contains("tshirt_black"));

		// Tapping the chosen size again clears it to 未选, and adding without both choices is
		// refused.
		page.findViewById(R.id.size_choose_panel).findViewWithTag("M").performClick();
		assertEquals("未选", size.getText().toString());
		page.findViewById(R.id.add_to_cart).performClick();
		assertEquals("请选择颜色和尺寸", ShadowToast.getTextOfLatestToast());

		signInSeedUser();
		// Black XL leaves white marked sold out in that size, and the add puts exactly variant
		// 2006 into the server cart.
		page.findViewById(R.id.size_choose_panel).findViewWithTag("XL").performClick();
		assertTrue(soldOut(page, R.id.color_choose_panel, "白色"));
		page.findViewById(R.id.add_to_cart).performClick();
		waitFor("the server cart", () -> Cart.cartTotal == 1);
		assertEquals(2006L, (long) serverCart().get(0).getProduct().getProductId());
	}

	@Test
	public void picturesOfASeriesGoByColourAndTheChosenColourComesBack() {
		ProductSummaryActivity page = open(2001);
		((AdapterView<?>) page.findViewById(R.id.productdetail_image_g)).performItemClick(null, 0, 0);
		Intent started = waitForStarted(page);
		ProductDetailPicActivity pics = launch(ProductDetailPicActivity.class, started);
		GridView colours = pics.findViewById(R.id.product_pic_gridview);
		AdapterView<?> big = pics.findViewById(R.id.product_pic_gallery);
		waitFor("the colours", () -> colours.getAdapter() != null);
		assertEquals(2, colours.getAdapter().getCount());
		assertTrue(String.valueOf(shown(big, 0, R.id.product_detail_img)).contains("tshirt_white"));

		colours.performItemClick(null, 1, 1);
		waitFor("the black pictures", () -> String.valueOf(shown(big, 0, R.id.product_detail_img)).contains("tshirt_black"));
		assertTrue(texts(pics).contains("2/2"));
		// Leaving by the title's left button finishes with RESULT_OK and the colour last chosen.
		pics.findViewById(R.id.common_title_left_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pics).getResultCode());
		assertEquals("黑色", shadowOf(pics).getResultIntent().getStringExtra("color"));

		// The result is delivered to the page as the answer to the request it started, which sets
		// the colour and the title.
		shadowOf(page).receiveResult(started, Activity.RESULT_OK, shadowOf(pics).getResultIntent());
		assertEquals("黑色", ((TextView) page.findViewById(R.id.color_btn)).getText().toString());
		assertTrue(texts(page).contains("衣尚男士纯棉T恤 黑色 M"));
	}

	@Test
	public void cartBranchesSoldOutPromotionAndTheStoresRefusal() {
		// A sold-out product shows 已售完 and disables adding.
		ProductSummaryActivity soldOut = open(1005);
		assertTrue(texts(soldOut).contains("已售完"));
		assertFalse(soldOut.findViewById(R.id.add_to_cart).isEnabled());

		signInSeedUser();
		ProductSummaryActivity promotion = open(1002);
		assertTrue(texts(promotion).contains("￥6.90"));
		promotion.findViewById(R.id.add_to_cart).performClick();
		waitFor("the server cart", () -> Cart.cartTotal == 1);
		// The promoted product carries its promotion id into the server cart line.
		assertEquals("landingpage_snack", serverCart().get(0).getProduct().getPromotionId());

		ProductSummaryActivity page = open(1006);
		TextView quantity = page.findViewById(R.id.buy_number_editor);
		quantity.performClick();
		AlertDialog dialog = quantityDialog(page);
		((EditText) dialog.findViewById(R.id.cart_num_buynum_edittext)).setText("1000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("商品购买数量不可超过999件!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", quantity.getText().toString());
		quantity.performClick();
		dialog = quantityDialog(page);
		((EditText) dialog.findViewById(R.id.cart_num_buynum_edittext)).setText("999");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		page.findViewById(R.id.add_to_cart).performClick();
		toast("库存不足，最多可购买60件");
		assertEquals(1, Cart.cartTotal);
	}

	@Test
	public void favouriteNeedsLoginThenAddsOnceAndReportsFailure() {
		ProductSummaryActivity page = open(1001);
		// Signed out, the favourite button only starts the login screen.
		page.findViewById(R.id.common_title_favoirate).performClick();
		assertEquals("com.torromex.main.UserLandActivity", waitForStarted(page).getComponent().getClassName());

		signInSeedUser();
		page.findViewById(R.id.common_title_favoirate).performClick();
		toast("收藏成功");
		// After a success the button is disabled, and a new page for the same product gets the
		// already-kept answer.
		assertFalse(page.findViewById(R.id.common_title_favoirate).isEnabled());
		ProductSummaryActivity again = open(1001);
		again.findViewById(R.id.common_title_favoirate).performClick();
		toast("该商品已在收藏夹中");

		ProductSummaryActivity failing = open(1001);
		// With the store stopped the request fails, and the button is enabled again.
		store.stop();
		failing.findViewById(R.id.common_title_favoirate).performClick();
		toast("收藏失败");
		assertTrue(failing.findViewById(R.id.common_title_favoirate).isEnabled());
	}
}
