/*
 * Names the shared URI authority and, for each table, the content URI, sort order and column names
 * that the helper classes pass to ContentResolver calls. InterfaceLogUtil works on InterfaceLog,
 * LocalKeyWordUtil on KeywordHistory, LocalShakeProduct on ShakeProduct and RecentlyBrowseUtil on
 * RecentlyBrowse. Each helper uses the column constants as selection keys, ContentValues keys and
 * sort orders. Changing a constant changes the table path or column those calls reach, so every
 * constant must match what the provider stores.
 */
package com.torromex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the com.torromex.provider content provider. Each nested class names one table's
 * content URI and columns, plus _ID and _COUNT from BaseColumns.
 */
public final class Thestoredb {
	
	/**
	 * Must equal the authority the content provider is registered under, for the resolver to reach
	 * it through the URIs below.
	 */
	public static final String AUTHORITY = "com.torromex.provider";
	
	/**
	 * Local order records, keyed by orderid and ordertype, with notiftimes, ordercreatetime and
	 * the created and modified dates.
	 */
	public static final class LocalOrder implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/localorder");

		public static final String DEFAULT_SORT_ORDER = "modified_date DESC";

		public static final String ORDERID = "orderid";
		public static final String ORDERTYPE = "ordertype";
		public static final String NOTIFTIMES = "notiftimes";		
		public static final String CREATED_DATE = "created_date";
		public static final String MODIFIED_DATE = "modified_date";
		public static final String ORDERCREATETIME="ordercreatetime";
	}
	
	/**
	 * Cart lines: product and merchant ids, price and promotion data, buy quantity, and the
	 * hasredemption, hascashpromotion and hasgift fields.
	 */
	public static final class LocalCart implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/localcart");

		public static final String DEFAULT_SORT_ORDER = "modified_date DESC";

		public static final String PRODUCTID = "productid";
		public static final String MERCHANTID = "merchantid";
		public static final String CNNAME = "cnname";
		public static final String MINIDEFAULTPRODUCTURL = "minidefaultproducturl";
		public static final String PRICE = "price";
		public static final String PROMOTIONID = "promotionid";
		public static final String PROMOTIONPRICE = "promotionprice";
		public static final String BUYQUANTITY = "buyquantity";
		public static final String SHOPPINGCOUNT = "shoppingcount";
		public static final String HASREDEMPTION = "hasredemption";
		public static final String HASCASHPROMOTION = "hascashpromotion";
		public static final String HASGIFT = "hasgift";

		public static final String CREATED_DATE = "created_date";
		public static final String MODIFIED_DATE = "modified_date";
	}

	/**
	 * LocalKeyWordUtil deletes by KEYWORDNAME before each insert, so a name added through it
	 * appears at most once; it lists names by CREATED_DATE, newest first.
	 */
	public static final class KeywordHistory implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/keywordhistory");

		public static final String DEFAULT_SORT_ORDER = "modified_date DESC";
		public static final String KEYWORDNAME = "keywordname";
		public static final String CREATED_DATE = "created_date";
		public static final String MODIFIED_DATE = "modified_date";
	}


	/**
	 * Each row is one pair of product id and promotion id. LocalShakeProduct deletes any matching
	 * pair before inserting, so each pair is stored once.
	 */
	public static final class ShakeProduct implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/shakeproduct");

		public static final String DEFAULT_SORT_ORDER = "modified_date DESC";
		public static final String PRODUCTID = "productid";
		public static final String PROMOTIONID = "promotionid";
		public static final String CREATED_DATE = "created_date";
		public static final String MODIFIED_DATE = "modified_date";
	}


	/**
	 * One row per combination of provinceid, methodname and nettype. COUNT counts calls recorded
	 * as timed and TIMEOUTCOUNT those recorded as timed out; AVGLAG, MAXLAG and MINLAG hold lags
	 * as whole numbers in the caller's unit.
	 */
	public static final class InterfaceLog implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/interfacelog");

		public static final String DEFAULT_SORT_ORDER = "modified_date DESC";
		public static final String PROVINCEID = "provinceid";
		public static final String METHODNAME = "methodname";
		public static final String COUNT = "count";
		public static final String AVGLAG = "avglag";
		public static final String MAXLAG = "maxlag";
		public static final String MINLAG = "minlag";
		public static final String NETTYPE = "nettype";
		public static final String TIMEOUTCOUNT = "timeoutcount";

		public static final String CREATED_DATE = "created_date";
		public static final String MODIFIED_DATE = "modified_date";
	}


	/**
	 * One row per browsed product id, trimmed by RecentlyBrowseUtil before each insert once the
	 * table holds 20 rows. ISMALL holds the product's isPrinevo flag, or for groupon rows the
	 * inverse of isMall; ISGROUPON, ISPHONEEXCLUSIVE and CANBUY hold 1 or 0.
	 */
	public static final class RecentlyBrowse implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/recentlybrowse");

		public static final String DEFAULT_SORT_ORDER = "modified_date DESC";
		public static final String PRODUCTID = "productid";
		public static final String MERCHANTID = "merchantid";
		public static final String CNNAME = "cnname";
		public static final String MINIDEFAULTPRODUCTURL = "minidefaultproducturl";
		public static final String MARKETPRICE = "marketprice";
		public static final String PRICE = "price";
		public static final String PROMOTIONPRICE = "promotionprice";
		public static final String PROMOTIONID = "promotionid";
		public static final String CANBUY = "canbuy";
		public static final String SCORE = "score";
		public static final String EXPERIENCECOUNT = "experiencecount";
		public static final String SHOPPINGCOUNT = "shoppingcount";
		public static final String ISGROUPON = "isgroupon";
		public static final String ISMALL = "ismall";
		public static final String ISPHONEEXCLUSIVE = "isphoneexclusive";
		public static final String PEOPLENUMBER = "peoplenumber";
		public static final String GROUPONID = "grouponid";
		public static final String GROUPON_CATEGORYID = "groupon_categoryid";
		public static final String GROUPON_AREAID = "groupon_areaid";
		/**
		 * The province current when the row was inserted.
		 */
		public static final String PROVINCEID = "provinceid";

		public static final String CREATED_DATE = "created_date";
		public static final String MODIFIED_DATE = "modified_date";
	}
}
