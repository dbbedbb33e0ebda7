/*
 * Maintains a recently viewed product list in the recentlybrowse table. saveOrUpdateProduct checks
 * whether the product id already has a row; if so it calls updateBrowseTime on it, otherwise
 * addProduct trims the table to make room and inserts a full snapshot of the product with groupon,
 * phone-only and province fields. queryRecentlyBrowse reads every row back into RecentlyBrowseVO
 * objects, turning missing numeric columns into zero and missing flags into defaults. The ISMALL
 * column carries the product's isPrinevo flag in both directions, so writer and reader must stay
 * in step.
 */
package com.torromex.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torromex.provider.Thestoredb.RecentlyBrowse;
import com.mivilor.util.RecentlyBrowseVO;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.product.ProductVO;

import java.util.ArrayList;
import java.util.List;

public class RecentlyBrowseUtil {

	private ContentResolver mContentResolver;

	public RecentlyBrowseUtil(Context context) {
		mContentResolver = context.getContentResolver();
	}

	/**
	 * Looks the product up by id. The cursor only decides between update and insert, and it is
	 * closed afterwards; with no cursor or no match, the product is inserted.
	 */
	public void saveOrUpdateProduct(ProductVO productVO, boolean isGroupon,
			boolean isMall, boolean isPhoneExclusive, int peooleNumber,
			long grouponId, int categoryId, long areaId) {
		Long productId = productVO.getProductId();
		Cursor mCursor = mContentResolver.query(RecentlyBrowse.CONTENT_URI,
				null, RecentlyBrowse.PRODUCTID + " = ?",
				new String[] { String.valueOf(productId) }, null);

		if (mCursor != null && mCursor.moveToFirst()) {
			updateBrowseTime(productId);
		} else {
			addProduct(productVO, isGroupon, isMall, isPhoneExclusive,
					peooleNumber, grouponId, categoryId, areaId);
		}
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * A null isPrinevo defaults to 1; isPrinevo 1 marks the store's own product, so isMall is true
	 * only when it is not 1.
	 */
	public void saveOrUpdateProduct(RecentlyBrowseVO browseVO) {
		Integer isPrinevo = browseVO.getProductVO().getIsPrinevo();
		if (isPrinevo == null) {
			isPrinevo = 1;
		}
		// The VO's integer flags become booleans here. isGroupon() and phone exclusivity are true
		// only at 1, and isMall is true for any isPrinevo other than 1, for example 0.
		saveOrUpdateProduct(browseVO.getProductVO(),
				browseVO.isGroupon() == 1, isPrinevo != 1,
				browseVO.getIsPhoneExclusive() == 1 ? true : false,
				browseVO.getPeopleNumber(), browseVO.getGrouponId(),
				browseVO.getCategoryId(), browseVO.getAreaId());
	}

	/**
	 * Insert path, reached only when no row has this product id.
	 */
	private void addProduct(ProductVO productVO, boolean isGroupon,
			boolean isMall, boolean isPhoneExclusive, int peooleNumber,
			long grouponId, int categoryId, long areaId) {
		// No sort order is passed, so which row counts as last follows the provider's default
		// order. At 20 or more rows one row is removed before the insert, which holds a full table
		// at 20; deleteByProductId removes every row sharing that id.
		Cursor cursor = mContentResolver.query(RecentlyBrowse.CONTENT_URI,
				null, null, null, null);
		// keep at most 20 entries: drop the last one before adding
		if (cursor.getCount() >= 20) {
			if (cursor.moveToLast()) {
				String id = cursor.getString(cursor
						.getColumnIndex(Thestoredb.RecentlyBrowse.PRODUCTID));
				deleteByProductId(id);
			}
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put(RecentlyBrowse.PRODUCTID, productVO.getProductId());
		values.put(RecentlyBrowse.MERCHANTID, productVO.getMerchantId());
		values.put(RecentlyBrowse.CNNAME, productVO.getCnName());
		values.put(RecentlyBrowse.MINIDEFAULTPRODUCTURL,
				productVO.getMiniDefaultProductUrl());
		values.put(RecentlyBrowse.MARKETPRICE, productVO.getMaketPrice());
		values.put(RecentlyBrowse.PRICE, productVO.getPrice());
		values.put(RecentlyBrowse.CANBUY, productVO.getCanBuy());
		values.put(RecentlyBrowse.SCORE, productVO.getScore());
		values.put(RecentlyBrowse.EXPERIENCECOUNT,
				productVO.getExperienceCount());
		values.put(RecentlyBrowse.SHOPPINGCOUNT, productVO.getShoppingCount());

		// Flags are stored as 1 or 0 so that queryRecentlyBrowse can parse them with
		// Integer.valueOf.
		values.put(RecentlyBrowse.ISGROUPON, isGroupon ? 1 : 0);
		// Example: a non-groupon product with isPrinevo 2 stores 2, and one with a null flag
		// stores 1; a groupon row with isMall true stores 0.
		Integer flag = productVO.getIsPrinevo();
		if (flag == null) {
			flag = 1;
		}
		// ISMALL holds the isPrinevo flag (null as 1): for groupon rows that is the inverse of
		// isMall, so true becomes 0.
		values.put(RecentlyBrowse.ISMALL, isGroupon ? (isMall ? 0 : 1) : flag);
		values.put(RecentlyBrowse.ISPHONEEXCLUSIVE, isPhoneExclusive ? 1 : 0);
		values.put(RecentlyBrowse.PEOPLENUMBER, peooleNumber);
		values.put(RecentlyBrowse.GROUPONID, grouponId);
		values.put(RecentlyBrowse.GROUPON_CATEGORYID, categoryId);
		values.put(RecentlyBrowse.GROUPON_AREAID, areaId);
		// Each row records the province current at insert time; queryRecentlyBrowse does not
		// filter on it.
		values.put(RecentlyBrowse.PROVINCEID, User.provinceId);
		mContentResolver.insert(RecentlyBrowse.CONTENT_URI, values);
	}

	/**
	 * Runs an update with an empty value set on every row with this product id, so none of the
	 * snapshot columns change.
	 */
	private void updateBrowseTime(Long productId) {
		ContentValues values = new ContentValues();
		mContentResolver.update(RecentlyBrowse.CONTENT_URI, values,
				RecentlyBrowse.PRODUCTID + " = ?",
				new String[] { String.valueOf(productId) });
	}

	/**
	 * Takes the id as a string, as it is read from a cursor, and removes every row with that id.
	 */
	public void deleteByProductId(String productId) {
		mContentResolver.delete(RecentlyBrowse.CONTENT_URI,
				RecentlyBrowse.PRODUCTID + " = ?", new String[] { productId });
	}

	public void deleteAll() {
		mContentResolver.delete(RecentlyBrowse.CONTENT_URI, null, null);
	}

	/**
	 * Returns every row in the provider's default order, or an empty list when the query yields no
	 * cursor. Numeric columns stored as null read back as 0, an empty ISMALL as 1 and an empty
	 * ISGROUPON as 0. PRODUCTID, MERCHANTID, ISPHONEEXCLUSIVE and PEOPLENUMBER are parsed without
	 * a default; addProduct writes the last two on every insert.
	 */
	public List<RecentlyBrowseVO> queryRecentlyBrowse() {
		List<RecentlyBrowseVO> list = new ArrayList<RecentlyBrowseVO>();
		Cursor cursor = mContentResolver.query(RecentlyBrowse.CONTENT_URI,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ProductVO pv = new ProductVO();
				pv.setProductId(Long.valueOf(cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.PRODUCTID))));
				pv.setMerchantId(Long.valueOf(cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.MERCHANTID))));
				pv.setCnName(cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.CNNAME)));
				pv.setMiniDefaultProductUrl(cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.MINIDEFAULTPRODUCTURL)));
				String marketPrice = cursor
						.getString(cursor
								.getColumnIndex(RecentlyBrowse.MARKETPRICE));
				if (marketPrice == null) {
					marketPrice = "0";
				}
				pv.setMaketPrice(Double.valueOf(marketPrice));
				String price = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.PRICE));
				if (price == null) {
					price = "0";
				}
				pv.setPrice(Double.valueOf(price));
				// canBuy is stored as 1 or 0
				pv.setCanBuy("1".equals(cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.CANBUY))));
				String scroe = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.SCORE));
				if (scroe == null) {
					scroe = "0";
				}
				pv.setScore(Integer.valueOf(scroe));
				String experiencecount = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.EXPERIENCECOUNT));
				if (experiencecount == null) {
					experiencecount = "0";
				}
				pv.setExperienceCount(Integer.valueOf(experiencecount));
				String shoppingcount = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.SHOPPINGCOUNT));
				if (shoppingcount == null) {
					shoppingcount = "0";
				}
				pv.setShoppingCount(Integer.valueOf(shoppingcount));
				String isMall = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.ISMALL));
				if (TextUtils.isEmpty(isMall)) {
					isMall = "1";
				}
				// ISMALL goes back into isPrinevo, the flag addProduct wrote there.
				pv.setIsPrinevo(Integer.valueOf(isMall));
				RecentlyBrowseVO rv = new RecentlyBrowseVO();
				rv.setProductVO(pv);

				String isGroupon = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.ISGROUPON));
				if (TextUtils.isEmpty(isGroupon)) {
					isGroupon = "0";
				}
				rv.setIsPhoneExclusive(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.ISPHONEEXCLUSIVE))));
				rv.setPeopleNumber(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.PEOPLENUMBER))));
				// ISGROUPON is parsed after its empty check, so a missing value gives a
				// non-groupon entry.
				rv.setGroupon(Integer.valueOf(isGroupon));
				String grouponId = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.GROUPONID));

				String areaId = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.GROUPON_AREAID));

				String categoryId = cursor.getString(cursor
						.getColumnIndex(RecentlyBrowse.GROUPON_CATEGORYID));

				if (grouponId == null) {
					grouponId = "0";
				}
				if (areaId == null) {
					areaId = "0";
				}
				if (categoryId == null) {
					categoryId = "0";
				}
				rv.setAreaId(Long.valueOf(areaId));
				rv.setGrouponId(Long.valueOf(grouponId));
				rv.setCategoryId(Integer.valueOf(categoryId));

				list.add(rv);
			}
			cursor.close();
		}
		return list;
	}

}
