/*
 * Opens the reviews screen for product 1002, which has no reviews, and checks that the empty view
 * appears while the comment list stays gone.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class ProductAppraisalActivityTest extends StoreTestCase {
	@Test
	public void aProductWithoutReviewsShowsTheEmptyView() {
		ProductAppraisalActivity reviews = launch(ProductAppraisalActivity.class, new Intent().putExtra("PRODUCT_ID", 1002L));
		waitFor("the empty view", () -> reviews.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reviews.findViewById(R.id.productdetail_comment).getVisibility());
	}
}
