/*
 * Posts the same text twice from fresh share screens and then a blank text, checking the toast
 * each refusal shows and that a refused screen stays open.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sharing: the kept token posts at once; the Weibo stand-in refuses a repeated and an empty text. */
public class ProductShareActivityTest extends StoreTestCase {
	private static ProductShareActivity share(String text) {
		ProductShareActivity share = launch(ProductShareActivity.class, new Intent().putExtra("text", text));
		share.findViewById(R.id.productshare_btn).performClick();
		return share;
	}

	@Test
	public void aRepeatedOrEmptyTextIsRefused() {
		// The first post must finish its screen before the second is launched, so the refusal is
		// for the repeat alone.
		waitFor("the first post", share("好东西")::isFinishing);
		ProductShareActivity again = share("好东西");
		waitFor("the refusal", () -> "不能发布相同的微博".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) again.findViewById(R.id.productshare_edit)).setText("  ");
		again.findViewById(R.id.productshare_btn).performClick();
		waitFor("the refusal", () -> "发送失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}
}
