/*
 * Records products met through shake promotions in the shakeproduct table as pairs of product id
 * and promotion id. addShakeProduct and addMoreShakeProduct store each pair once.
 * getShakeProductList rebuilds bare ProductVO objects from the stored pairs, newest first, and
 * clearShakeProduct removes them all.
 */
package com.torromex.provider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.promotion.RockProductVO;

import java.util.ArrayList;
import java.util.List;

public class LocalShakeProduct {


	private ContentResolver contentResolver;

	public LocalShakeProduct(Activity activity) {
		contentResolver = activity.getContentResolver();
	}


	public void addShakeProduct(ProductVO productVO) {
		// Both ids must be present, because delShakeProduct calls toString on each; a pair with
		// either id missing is dropped without any write.
		if (productVO.getProductId()==null || productVO.getPromotionId()==null)return;
		delShakeProduct(productVO);
		ContentValues values = new ContentValues();
		values.put(Thestoredb.ShakeProduct.PRODUCTID, productVO.getProductId());
		values.put(Thestoredb.ShakeProduct.PROMOTIONID, productVO.getPromotionId());
		contentResolver.insert(Thestoredb.ShakeProduct.CONTENT_URI, values);
	}

	public void delShakeProduct(ProductVO productVO){
		contentResolver.delete(Thestoredb.ShakeProduct.CONTENT_URI, Thestoredb.ShakeProduct.PRODUCTID + "=? and " + Thestoredb.ShakeProduct.PROMOTIONID +"=?",
				new String[] {productVO.getProductId().toString(),productVO.getPromotionId().toString()});
	}

	/**
	 * Each item goes through addShakeProduct, so items lacking an id are skipped and duplicates
	 * within the list collapse to one row.
	 */
	public void addMoreShakeProduct(List<RockProductVO> list){
		for (RockProductVO item:list) {
			addShakeProduct(item.getProductVO());
		}

	}

	public List<ProductVO> getShakeProductList() {
		List<ProductVO> productList = new ArrayList<ProductVO>();

		Cursor cr = contentResolver.query(Thestoredb.ShakeProduct.CONTENT_URI, null, null,
				null, Thestoredb.ShakeProduct.CREATED_DATE + " DESC");
		try {
			while (cr.moveToNext()) {
				// Only the two ids are set: productId is read back as a long, promotionId as a
				// string.
				ProductVO productVO = new ProductVO();
				productVO.setProductId(cr.getLong(cr.getColumnIndex(Thestoredb.ShakeProduct.PRODUCTID)));
				productVO.setPromotionId(cr.getString(cr.getColumnIndex(Thestoredb.ShakeProduct.PROMOTIONID)));
				productList.add(productVO);
			}
		} finally {
			if (cr != null)
				cr.close();
		};
		return productList;
	}

	public void clearShakeProduct() {
		contentResolver.delete(Thestoredb.ShakeProduct.CONTENT_URI, null, null);
	}

}
