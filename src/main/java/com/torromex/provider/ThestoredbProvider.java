/*
 * Exposes a local SQLite database of six tables through Android's ContentProvider interface. A
 * static UriMatcher maps each URI under the com.torromex.provider authority to a whole-table code
 * or a single-row code. Then query, insert, delete and update switch on that code to pick a table
 * name and run the matching SQLiteDatabase call through one shared DatabaseHelper. Row URIs add an
 * _id condition taken from the URI's second path segment. Insert fills every missing column with a
 * default and stamps both date columns, update stamps only modified_date, and each successful
 * write notifies the content resolver. The helper creates the tables on first use, re-runs the
 * same create statements on every open, and drops and recreates all tables when the schema version
 * changes.
 */
package com.torromex.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The framework builds one instance and calls onCreate before any other callback, so mOpenHelper
 * is set by the time query, insert, delete or update run.
 */
public class ThestoredbProvider extends ContentProvider {

	/**
	 * File name SQLiteOpenHelper uses for the database in the app's private database directory.
	 */
	private static final String DATABASE_NAME = "thestoredb.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table listed below and recreates them empty, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 2;
    
    /**
     * Live table names used by the CRUD methods and by the CREATE statements in DatabaseHelper.
     * They differ from the two names below, so the DROP statements for those names never touch a
     * table the provider reads or writes.
     */
    private static final String LOCAL_CART_TABLENAME = "local_cart";
    private static final String KEYWORD_HISTORY_TABLENAME = "keyword_history";
    private static final String SHAKE_PRODUCT_TABLENAME = "shake_product";
    private static final String LOCAL_ORDER_TABLENAME = "local_order";
    private static final String INTERFACE_LOG_TABLENAME = "interface_log";
    private static final String RECENTLY_BROWSE_TABLENAME = "recently_browse2";
    
    /**
     * Tables that are only ever dropped, in the helper's onCreate, onOpen and onUpgrade; no CRUD
     * method reads or writes them.
     */
    private static final String OLD_LOCAL_CART_TABLENAME = "local_cart2";
    private static final String OLD_RECENTLY_BROWSE_TABLENAME = "recently_browse";
    
    /**
     * Match codes for whole-table URIs. Each one differs from its single-row partner below by
     * exactly 100; for example, 101 and 201 both resolve to local_cart.
     */
    private static final int LOCALCART = 101;
    private static final int KEYWORDHISTORY = 102;
    private static final int SHAKEPRODUCT = 103;
    private static final int LOCALORDER = 104;
    private static final int RECENTLYBROWSE = 105;
    private static final int INTERFACELOG = 106;
    
    /**
     * Match codes for single-row URIs of the form table/#, where the trailing segment is the
     * numeric _id.
     */
    private static final int LOCALCART_ID = 201;
    private static final int KEYWORDHISTORY_ID = 202;
    private static final int SHAKEPRODUCT_ID = 203;
    private static final int LOCALORDER_ID = 204;
    private static final int RECENTLYBROWSE_ID = 205;
    private static final int INTERFACELOG_ID = 206;
    
    /**
     * Newest-modified rows come first. Every table created by the helper has a modified_date
     * column, so this default is valid for each of them.
     */
    private static final String DEFAULT_SORT_ORDER = "modified_date DESC";
    
    /**
     * Built once in the static block at class load, before any instance method can run; unmatched
     * URIs yield UriMatcher.NO_MATCH and fall to the default branches that throw.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Opens the database lazily: nothing touches the file until the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper mOpenHelper;
    /**
     * Full column lists used when a caller passes a null or empty projection, so such queries
     * return every column in a fixed order rather than SQLite's table order.
     */
    private static final String[] sLocalCartProjection;
    private static final String[] sKeywordHistoryProjection;
    private static final String[] sShakeProductProjection;
    private static final String[] sLocalOrderProjection;
    private static final String[] sRecentlyBrowseProjection;
    private static final String[] sInterfaceLogProjection;
	
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs,String sortOrder) {
		// Every non-default case of the switch assigns this; the default branch throws, so it is
		// never null at the query call.
		String TABLE_NAME = null;
    	String order = null;
		
        switch (sUriMatcher.match(uri)) {
        case LOCALCART_ID:
            TABLE_NAME = LOCAL_CART_TABLENAME;

            // A null projection and a zero-length array are treated the same and both get the full
            // column list for the table.
            if(projection==null||projection.length<=0){
            	projection = sLocalCartProjection;
            }
            	
            // TextUtils.isEmpty is true for both null and "", so either falls back to
            // DEFAULT_SORT_ORDER.
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            //增加id条件
            if(TextUtils.isEmpty(selection)){
            	selection = "_id = "+uri.getPathSegments().get(1);
            }else{
            	selection = selection+" AND _id = "+uri.getPathSegments().get(1);
            }
            break;
        // Whole-table case: the caller's selection is passed through unchanged, and a null
        // selection returns every row.
        case LOCALCART:
            TABLE_NAME = LOCAL_CART_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sLocalCartProjection;
            }
            	
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            break;
        // Same steps as the local_cart row case, applied to keyword_history with its own
        // projection.
        case KEYWORDHISTORY_ID:
            TABLE_NAME = KEYWORD_HISTORY_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sKeywordHistoryProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
          //增加id条件
            if(TextUtils.isEmpty(selection)){
            	selection = "_id = "+uri.getPathSegments().get(1);
            }else{
            	selection = selection+" AND _id = "+uri.getPathSegments().get(1);
            }
            break;
        case KEYWORDHISTORY:
            TABLE_NAME = KEYWORD_HISTORY_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sKeywordHistoryProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            break;
        // Same steps as the other row cases, for shake_product.
        case SHAKEPRODUCT_ID:
            TABLE_NAME = SHAKE_PRODUCT_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sShakeProductProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            //增加id条件
            if(TextUtils.isEmpty(selection)){
            	selection = "_id = "+uri.getPathSegments().get(1);
            }else{
            	selection = selection+" AND _id = "+uri.getPathSegments().get(1);
            }
            break;
        case SHAKEPRODUCT:
            TABLE_NAME = SHAKE_PRODUCT_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sShakeProductProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            break;
        // Same steps as the other row cases, for local_order.
        case LOCALORDER_ID:
            TABLE_NAME = LOCAL_ORDER_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sLocalOrderProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            //增加id条件
            if(TextUtils.isEmpty(selection)){
            	selection = "_id = "+uri.getPathSegments().get(1);
            }else{
            	selection = selection+" AND _id = "+uri.getPathSegments().get(1);
            }
            break;
        case LOCALORDER:
            TABLE_NAME = LOCAL_ORDER_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sLocalOrderProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            break;
        // Same steps as the other row cases, for recently_browse2.
        case RECENTLYBROWSE_ID:
            TABLE_NAME = RECENTLY_BROWSE_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sRecentlyBrowseProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            //增加id条件
            if(TextUtils.isEmpty(selection)){
            	selection = "_id = "+uri.getPathSegments().get(1);
            }else{
            	selection = selection+" AND _id = "+uri.getPathSegments().get(1);
            }
            break;
        case RECENTLYBROWSE:
            TABLE_NAME = RECENTLY_BROWSE_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sRecentlyBrowseProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            break;
        // Same steps as the other row cases, for interface_log.
        case INTERFACELOG_ID:
            TABLE_NAME = INTERFACE_LOG_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sInterfaceLogProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            //增加id条件
            if(TextUtils.isEmpty(selection)){
            	selection = "_id = "+uri.getPathSegments().get(1);
            }else{
            	selection = selection+" AND _id = "+uri.getPathSegments().get(1);
            }
            break;
        case INTERFACELOG:
            TABLE_NAME = INTERFACE_LOG_TABLENAME;

            if(projection==null||projection.length<=0){
            	projection = sInterfaceLogProjection;
            }
            
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            break;
            
        // Any URI outside the twelve registered patterns, including a different authority, lands
        // here.
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No GROUP BY or HAVING is applied; selectionArgs go straight to SQLite for binding.
        Cursor c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, order);
        return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// System resources are used only to read the framework's android.R.string.untitled, which
		// becomes the default for each table's key column.
		Resources r = Resources.getSystem();
        ContentValues localValues;
        // When values is non-null, the caller's own ContentValues object is filled in place, so
        // after the call it also holds the defaulted columns and timestamps.
        if (values != null) {
            localValues = values;
        } else {
            localValues = new ContentValues();
        }
        
        // One timestamp per call, so created_date and modified_date get the same millisecond value
        // when both are defaulted.
        Long now = Long.valueOf(System.currentTimeMillis());
        
        String TABLE_NAME = null;
        String nullColumnHack = null;
        
        // Only the six whole-table codes are handled; the row codes fall to the default branch.
        switch (sUriMatcher.match(uri)) {
	        case LOCALCART:
	            TABLE_NAME = LOCAL_CART_TABLENAME;
	            // The key column is also the null-column hack. Because the key column is always
	            // set before the insert, the ContentValues is never empty there.
	            nullColumnHack = "productid";
	            
	            if (localValues.containsKey("productid") == false) {
	            	// Each default is applied only when the key is absent; a key present with a
	            	// null value is kept as null.
	            	localValues.put("productid", r.getString(android.R.string.untitled));
	            }
	            if (localValues.containsKey("merchantid") == false) {
	            	// Missing TEXT columns are stored as empty strings instead of NULL, so readers
	            	// see "" for anything the caller omitted.
	            	localValues.put("merchantid", "");
	            }
	            if (localValues.containsKey("cnname") == false) {
	            	localValues.put("cnname", "");
	            }
	            if (localValues.containsKey("minidefaultproducturl") == false) {
	            	localValues.put("minidefaultproducturl", "");
	            }
	            if (localValues.containsKey("buyquantity") == false) {
	            	localValues.put("buyquantity", "");
	            }
	            if (localValues.containsKey("price") == false) {
	            	localValues.put("price", "");
	            }
	            if (localValues.containsKey("shoppingcount") == false) {
	            	localValues.put("shoppingcount", "");
	            }
	            if (localValues.containsKey("promotionid") == false) {
	            	localValues.put("promotionid", "");
	            }
	            if (localValues.containsKey("promotionprice") == false) {
	            	localValues.put("promotionprice", "");
	            }
	            if (localValues.containsKey("hasgift") == false) {
	            	localValues.put("hasgift", "");
	            }
	            if (localValues.containsKey("hascashpromotion") == false) {
	            	localValues.put("hascashpromotion", "");
	            }
	            if (localValues.containsKey("hasredemption") == false) {
	            	localValues.put("hasredemption", "");
	            }
	            // Dates are epoch milliseconds from System.currentTimeMillis, stored in INTEGER
	            // columns; a caller-supplied value wins over the default.
	            if (localValues.containsKey("created_date") == false) {
	            	localValues.put("created_date", now);
	            }
	            if (localValues.containsKey("modified_date") == false) {
	            	localValues.put("modified_date", now);
	            }
	            break;
	            
	        case KEYWORDHISTORY:
	            TABLE_NAME = KEYWORD_HISTORY_TABLENAME;
	            // keyword_history has only the keyword and the two date columns to default.
	            nullColumnHack = "keywordname";
	            
	            if (localValues.containsKey("keywordname") == false) {
	            	localValues.put("keywordname", r.getString(android.R.string.untitled));
	            }
	            if (localValues.containsKey("modified_date") == false) {
	            	localValues.put("modified_date", now);
	            }
	            if (localValues.containsKey("created_date") == false) {
	            	localValues.put("created_date", now);
	            }
	            break;
	            
	        case SHAKEPRODUCT:
	            TABLE_NAME = SHAKE_PRODUCT_TABLENAME;
	            // shake_product needs only its product and promotion ids plus the two date
	            // columns.
	            nullColumnHack = "productid";
	            
	            if (localValues.containsKey("productid") == false) {
	            	localValues.put("productid", r.getString(android.R.string.untitled));
	            }
	            if (localValues.containsKey("promotionid") == false) {
	            	localValues.put("promotionid", "");
	            }
	            if (localValues.containsKey("created_date") == false) {
	            	localValues.put("created_date", now);
	            }
	            if (localValues.containsKey("modified_date") == false) {
	            	localValues.put("modified_date", now);
	            }
	            break;
	            
	        case LOCALORDER:
	            TABLE_NAME = LOCAL_ORDER_TABLENAME;
	            // local_order keys on orderid; its remaining text columns default to "".
	            nullColumnHack = "orderid";
	            
	            if (localValues.containsKey("orderid") == false) {
	            	localValues.put("orderid", r.getString(android.R.string.untitled));
	            }
	            if (localValues.containsKey("ordercreatetime") == false) {
	            	localValues.put("ordercreatetime", "");
	            }
	            if (localValues.containsKey("ordertype") == false) {
	            	localValues.put("ordertype", "");
	            }
	            if (localValues.containsKey("notiftimes") == false) {
	            	localValues.put("notiftimes", "");
	            }
	            if (localValues.containsKey("created_date") == false) {
	            	localValues.put("created_date", now);
	            }
	            if (localValues.containsKey("modified_date") == false) {
	            	localValues.put("modified_date", now);
	            }
	            break;
	            
	        case RECENTLYBROWSE:
	            TABLE_NAME = RECENTLY_BROWSE_TABLENAME;
	            // recently_browse2 has the widest row; every column in its CREATE statement gets a
	            // default here, so a caller may pass just the product id.
	            nullColumnHack = "productid";
	            
	            if (localValues.containsKey("productid") == false) {
	            	localValues.put("productid",r.getString(android.R.string.untitled));
	            }
	            if (localValues.containsKey("merchantid") == false) {
	            	localValues.put("merchantid", "");
	            }
	            if (localValues.containsKey("cnname") == false) {
	            	localValues.put("cnname", "");
	            }
	            if (localValues.containsKey("minidefaultproducturl") == false) {
	            	localValues.put("minidefaultproducturl", "");
	            }
	            if (localValues.containsKey("marketprice") == false) {
	            	localValues.put("marketprice", "");
	            }
	            if (localValues.containsKey("price") == false) {
	            	localValues.put("price", "");
	            }
	            if (localValues.containsKey("canbuy") == false) {
	            	localValues.put("canbuy", "");
	            }
	            if (localValues.containsKey("score") == false) {
	            	localValues.put("score", "");
	            }
	            if (localValues.containsKey("experiencecount") == false) {
	            	localValues.put("experiencecount", "");
	            }
	            if (localValues.containsKey("shoppingcount") == false) {
	            	localValues.put("shoppingcount", "");
	            }
	            if (localValues.containsKey("promotionid") == false) {
	            	localValues.put("promotionid", "");
	            }
	            if (localValues.containsKey("promotionprice") == false) {
	            	localValues.put("promotionprice", "");
	            }
	            if (localValues.containsKey("provinceid") == false) {
	            	localValues.put("provinceid", "");
	            }
	            
	            if (localValues.containsKey("isgroupon") == false) {
	            	localValues.put("isgroupon", "");
	            }
	            if (localValues.containsKey("ismall") == false) {
	            	localValues.put("ismall", "");
	            }
	            if (localValues.containsKey("isphoneexclusive") == false) {
	            	localValues.put("isphoneexclusive", "");
	            }
	            if (localValues.containsKey("peoplenumber") == false) {
	            	localValues.put("peoplenumber", "");
	            }
	            if (localValues.containsKey("grouponid") == false) {
	            	localValues.put("grouponid", "");
	            }
	            if (localValues.containsKey("groupon_categoryid") == false) {
	            	localValues.put("groupon_categoryid", "");
	            }
	            if (localValues.containsKey("groupon_areaid") == false) {
	            	localValues.put("groupon_areaid", "");
	            }
	            
	            if (localValues.containsKey("created_date") == false) {
	            	localValues.put("created_date", now);
	            }
	            if (localValues.containsKey("modified_date") == false) {
	            	localValues.put("modified_date", now);
	            }
	            break;
	            
	        case INTERFACELOG:
	            TABLE_NAME = INTERFACE_LOG_TABLENAME;
	            // interface_log uses provinceid as its key column, so that is the column given the
	            // untitled default.
	            nullColumnHack = "provinceid";
	            
	            if (localValues.containsKey("provinceid") == false) {
	            	localValues.put("provinceid", r.getString(android.R.string.untitled));
	            }
	            if (localValues.containsKey("methodname") == false) {
	            	localValues.put("methodname", "");
	            }
	            if (localValues.containsKey("count") == false) {
	            	localValues.put("count", "");
	            }
	            if (localValues.containsKey("avglag") == false) {
	            	localValues.put("avglag", "");
	            }
	            if (localValues.containsKey("minlag") == false) {
	            	localValues.put("minlag", "");
	            }
	            if (localValues.containsKey("maxlag") == false) {
	            	localValues.put("maxlag", "");
	            }
	            if (localValues.containsKey("timeoutcount") == false) {
	            	localValues.put("timeoutcount", "");
	            }
	            if (localValues.containsKey("nettype") == false) {
	            	localValues.put("nettype", "");
	            }
	            
	            if (localValues.containsKey("created_date") == false) {
	            	localValues.put("created_date", now);
	            }
	            if (localValues.containsKey("modified_date") == false) {
	            	localValues.put("modified_date", now);
	            }
	            break;
	            
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // getWritableDatabase may run DatabaseHelper's onCreate or onUpgrade on first use.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure rather than throwing.
        long rowId = db.insert(TABLE_NAME, nullColumnHack, localValues);
        // A -1 result fails this test and reaches the SQLException below. Row ids from an INTEGER
        // PRIMARY KEY start at 1, so any stored row passes.
        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }

        // Reached only when the database reported a failed insert; no notification is sent in that
        // case.
        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String TABLE_NAME = null;
        
        // First pass only resolves the table name; an unknown URI throws here, before any SQL
        // runs.
        switch (sUriMatcher.match(uri)) {
        	case LOCALCART:
        		TABLE_NAME = LOCAL_CART_TABLENAME;
        		break;
	        case KEYWORDHISTORY:
	        	TABLE_NAME = KEYWORD_HISTORY_TABLENAME;
	        	break;
	        case SHAKEPRODUCT:
	        	TABLE_NAME = SHAKE_PRODUCT_TABLENAME;
	        	break;
	        case LOCALORDER:
	        	TABLE_NAME = LOCAL_ORDER_TABLENAME;
	        	break;
	        case RECENTLYBROWSE:
	        	TABLE_NAME = RECENTLY_BROWSE_TABLENAME;
	        	break;
	        case INTERFACELOG:
	        	TABLE_NAME = INTERFACE_LOG_TABLENAME;
	        	break;
	        	
	        case LOCALCART_ID:
	            TABLE_NAME = LOCAL_CART_TABLENAME;
	            break;
	            
	        case KEYWORDHISTORY_ID:
	            TABLE_NAME = KEYWORD_HISTORY_TABLENAME;
	            break;
	            
	        case SHAKEPRODUCT_ID:
	            TABLE_NAME = SHAKE_PRODUCT_TABLENAME;
	            break;
	            
	        case LOCALORDER_ID:
	            TABLE_NAME = LOCAL_ORDER_TABLENAME;
	            break;
	            
	        case RECENTLYBROWSE_ID:
	            TABLE_NAME = RECENTLY_BROWSE_TABLENAME;
	            break;
	            
	        case INTERFACELOG_ID:
	            TABLE_NAME = INTERFACE_LOG_TABLENAME;
	            break;
	            
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }

        // Second pass chooses the WHERE clause. Whole-table cases pass the caller's clause as
        // given, and row cases prepend the _id test.
        switch (sUriMatcher.match(uri)) {
	        case LOCALCART:
	        	// With a null or empty where, SQLiteDatabase.delete removes every row in the table
	        	// and returns the count.
	        	count = db.delete(TABLE_NAME, where,whereArgs);
	            break;
	            
	        case KEYWORDHISTORY:
	        	count = db.delete(TABLE_NAME, where,whereArgs);
	            break;
	            
	        case SHAKEPRODUCT:
	        	count = db.delete(TABLE_NAME, where,whereArgs);
	            break;
	            
	        case LOCALORDER:
	        	count = db.delete(TABLE_NAME, where,whereArgs);
	            break;
	            
	        case RECENTLYBROWSE:
	        	count = db.delete(TABLE_NAME, where,whereArgs);
	            break;
	            
	        case INTERFACELOG:
	        	count = db.delete(TABLE_NAME, where,whereArgs);
	            break;
	            
	        case LOCALCART_ID:
	        	String localCartId = uri.getPathSegments().get(1);
	        	// For localcart/7 with where "productid=?", the clause becomes "_id=7 AND
	        	// (productid=?)". The parentheses keep an OR inside the caller's clause from
	        	// escaping the _id test.
	        	count = db.delete(TABLE_NAME, "_id=" + localCartId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),whereArgs);
	            break;
	            
	        case KEYWORDHISTORY_ID:
	        	String keywordId = uri.getPathSegments().get(1);
	        	count = db.delete(TABLE_NAME, "_id=" + keywordId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),whereArgs);
	            break;
	            
	        case SHAKEPRODUCT_ID:
	        	String shakeId = uri.getPathSegments().get(1);
	        	count = db.delete(TABLE_NAME, "_id=" + shakeId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),whereArgs);
	            break;
	            
	        case LOCALORDER_ID:
	        	String localOrderId = uri.getPathSegments().get(1);
	        	count = db.delete(TABLE_NAME, "_id=" + localOrderId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),whereArgs);
	            break;
	            
	        case RECENTLYBROWSE_ID:
	        	String RecentlyId = uri.getPathSegments().get(1);
	        	count = db.delete(TABLE_NAME, "_id=" + RecentlyId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),whereArgs);
	            break;
	            
	        case INTERFACELOG_ID:
	        	String InterfaceId = uri.getPathSegments().get(1);
	        	count = db.delete(TABLE_NAME, "_id=" + InterfaceId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),whereArgs);
	            break;
	            
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        
        
        // Notification goes to the URI exactly as given, so observers of a single-row URI hear
        // about that row's deletion.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String finalWhere;
        String TABLE_NAME = null;
        
        // Milliseconds since the epoch, matching the units insert writes to the date columns.
        Long now = Long.valueOf(System.currentTimeMillis());

        // Whole-table cases only pick the table and fall through to the shared update after the
        // switch; row cases finish and return inside the switch.
        switch (sUriMatcher.match(uri)) {
        	case LOCALCART:
	            TABLE_NAME = LOCAL_CART_TABLENAME;
	            // Touching modified_date on every update moves changed rows to the top under
	            // DEFAULT_SORT_ORDER in later queries.
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            break;
	        case KEYWORDHISTORY:
	            TABLE_NAME = KEYWORD_HISTORY_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            break;
	        case SHAKEPRODUCT:
	            TABLE_NAME = SHAKE_PRODUCT_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            break;
	        case LOCALORDER:
	            TABLE_NAME = LOCAL_ORDER_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            break;
	        case RECENTLYBROWSE:
	            TABLE_NAME = RECENTLY_BROWSE_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            break;
	        case INTERFACELOG:
	            TABLE_NAME = INTERFACE_LOG_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            break;
	            
	        // Row cases build finalWhere, run the update, notify and return here, so they never
	        // reach the shared update below.
	        case LOCALCART_ID:
	            TABLE_NAME = LOCAL_CART_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            
	            String localCartId = uri.getPathSegments().get(1);
	            // For localcart/3 with where "buyquantity=?", finalWhere is "_id=3 AND
	            // (buyquantity=?)"; with no where it is just "_id=3".
	            finalWhere = "_id=" + localCartId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	            count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
	            getContext().getContentResolver().notifyChange(uri, null);
	            return count;
	            
	        // Same as the local_cart row case, for keyword_history.
	        case KEYWORDHISTORY_ID:
	            TABLE_NAME = KEYWORD_HISTORY_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            
	            String keywordId = uri.getPathSegments().get(1);
	            finalWhere = "_id=" + keywordId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	            count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
	            getContext().getContentResolver().notifyChange(uri, null);
	            return count;
	            
	        // Same as the local_cart row case, for shake_product.
	        case SHAKEPRODUCT_ID:
	            TABLE_NAME = SHAKE_PRODUCT_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            
	            String shakeId = uri.getPathSegments().get(1);
	            finalWhere = "_id=" + shakeId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	            count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
	            getContext().getContentResolver().notifyChange(uri, null);
	            return count;
	            
	        // Same as the local_cart row case, for local_order.
	        case LOCALORDER_ID:
	            TABLE_NAME = LOCAL_ORDER_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            
	            String localOrderId = uri.getPathSegments().get(1);
	            finalWhere = "_id=" + localOrderId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	            count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
	            getContext().getContentResolver().notifyChange(uri, null);
	            return count;
	            
	        case RECENTLYBROWSE_ID:
	            TABLE_NAME = RECENTLY_BROWSE_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            
	            // the path segment of a recently-browsed URI is matched against the row id
	            String RecentlyBrowseId = uri.getPathSegments().get(1);
	            finalWhere = "_id=" + RecentlyBrowseId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	            count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
	            getContext().getContentResolver().notifyChange(uri, null);
	            return count;
	            
	        // Same as the local_cart row case, for interface_log.
	        case INTERFACELOG_ID:
	            TABLE_NAME = INTERFACE_LOG_TABLENAME;
	            if (values.containsKey("modified_date") == false) {
	            	values.put("modified_date", now);
	            }
	            
	            String InterfaceLogId = uri.getPathSegments().get(1);
	            finalWhere = "_id=" + InterfaceLogId+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	            count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
	            getContext().getContentResolver().notifyChange(uri, null);
	            return count;
	            
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        
        
        // Only the six whole-table cases reach this; a null where updates every row in the table.
        count = db.update(TABLE_NAME, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	
	//数据库操作类
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The null argument selects SQLite's default cursor factory.
		 */
		DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Prices, counts and flags are all declared TEXT, so SQLite stores and compares them
			// as strings; only _id and the two date columns are integers.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+LOCAL_CART_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "productid TEXT, "+
	                "merchantid TEXT, "+
	                "cnname TEXT, "+
	                "minidefaultproducturl TEXT, "+
	                "buyquantity TEXT, "+
	                "price TEXT, "+
	                "shoppingcount TEXT, "+
	                
	                "promotionid TEXT, "+
	                "promotionprice TEXT, "+
	                "hasgift TEXT, "+
	                "hascashpromotion TEXT, "+
	                "hasredemption TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+KEYWORD_HISTORY_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "keywordname TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+SHAKE_PRODUCT_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "productid TEXT, "+
	                "promotionid TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+LOCAL_ORDER_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "orderid TEXT, "+
	                "ordercreatetime TEXT, "+
	                "ordertype TEXT, "+
	                "notiftimes TEXT, "+
	                
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			// Column order here puts groupon_areaid before groupon_categoryid, while the default
			// projection lists them the other way round. Cursors follow the projection, so read
			// columns by name.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+RECENTLY_BROWSE_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "productid TEXT, "+
	                "merchantid TEXT, "+
	                "cnname TEXT, "+
	                "minidefaultproducturl TEXT, "+
	                "marketprice TEXT, "+
	                "price TEXT, "+
	                "canbuy TEXT, "+

	                "score TEXT, "+
	                "experiencecount TEXT, "+
	                "shoppingcount TEXT, "+
	                "promotionid TEXT, "+
	                "promotionprice TEXT, "+
	                "provinceid TEXT, "+
	                
	                "isgroupon TEXT, "+
	                "ismall TEXT, "+
	                "isphoneexclusive TEXT, "+
	                "peoplenumber TEXT, "+
	                "grouponid TEXT, "+
	                "groupon_areaid TEXT, "+
	                "groupon_categoryid TEXT, "+
	                
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			// interface_log statistics such as count and the lag columns are TEXT like the rest,
			// defaulted to "" by insert.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+INTERFACE_LOG_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "provinceid TEXT, "+
	                "methodname TEXT, "+
	                "count TEXT, "+
	                "avglag TEXT, "+
	                "minlag TEXT, "+
	                "maxlag TEXT, "+
	                "timeoutcount TEXT, "+

	                "nettype TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			//delete old data
			db.execSQL("DROP TABLE IF EXISTS "+OLD_LOCAL_CART_TABLENAME);
			// DROP TABLE IF EXISTS is a no-op when the table is absent, so this is harmless on a
			// fresh file.
			db.execSQL("DROP TABLE IF EXISTS "+OLD_RECENTLY_BROWSE_TABLENAME);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "+LOCAL_CART_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "productid TEXT, "+
	                "merchantid TEXT, "+
	                "cnname TEXT, "+
	                "minidefaultproducturl TEXT, "+
	                "buyquantity TEXT, "+
	                "price TEXT, "+
	                "shoppingcount TEXT, "+
	                
	                "promotionid TEXT, "+
	                "promotionprice TEXT, "+
	                "hasgift TEXT, "+
	                "hascashpromotion TEXT, "+
	                "hasredemption TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+KEYWORD_HISTORY_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "keywordname TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+SHAKE_PRODUCT_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "productid TEXT, "+
	                "promotionid TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+LOCAL_ORDER_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "orderid TEXT, "+
	                "ordercreatetime TEXT, "+
	                "ordertype TEXT, "+
	                "notiftimes TEXT, "+
	                
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+RECENTLY_BROWSE_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "productid TEXT, "+
	                "merchantid TEXT, "+
	                "cnname TEXT, "+
	                "minidefaultproducturl TEXT, "+
	                "marketprice TEXT, "+
	                "price TEXT, "+
	                "canbuy TEXT, "+

	                "score TEXT, "+
	                "experiencecount TEXT, "+
	                "shoppingcount TEXT, "+
	                "promotionid TEXT, "+
	                "promotionprice TEXT, "+
	                "provinceid TEXT, "+
	                
	                "isgroupon TEXT, "+
	                "ismall TEXT, "+
	                "isphoneexclusive TEXT, "+
	                "peoplenumber TEXT, "+
	                "grouponid TEXT, "+
	                "groupon_areaid TEXT, "+
	                "groupon_categoryid TEXT, "+
	                
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+INTERFACE_LOG_TABLENAME+"("
	                + "_id INTEGER PRIMARY KEY, "+
	                "provinceid TEXT, "+
	                "methodname TEXT, "+
	                "count TEXT, "+
	                "avglag TEXT, "+
	                "minlag TEXT, "+
	                "maxlag TEXT, "+
	                "timeoutcount TEXT, "+

	                "nettype TEXT, "+
	                "created_date INTEGER, "+
	                "modified_date INTEGER "+");");
			//delete old data
			db.execSQL("DROP TABLE IF EXISTS "+OLD_LOCAL_CART_TABLENAME);
	        // Dropping these here too means they are removed on every open, not only at creation
	        // or upgrade.
	        db.execSQL("DROP TABLE IF EXISTS "+OLD_RECENTLY_BROWSE_TABLENAME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+LOCAL_CART_TABLENAME);
	        db.execSQL("DROP TABLE IF EXISTS "+KEYWORD_HISTORY_TABLENAME);
	        db.execSQL("DROP TABLE IF EXISTS "+SHAKE_PRODUCT_TABLENAME);
	        db.execSQL("DROP TABLE IF EXISTS "+LOCAL_ORDER_TABLENAME);
	        db.execSQL("DROP TABLE IF EXISTS "+RECENTLY_BROWSE_TABLENAME);
	        db.execSQL("DROP TABLE IF EXISTS "+INTERFACE_LOG_TABLENAME);
	        //delete old data
	        db.execSQL("DROP TABLE IF EXISTS "+OLD_LOCAL_CART_TABLENAME);
	        db.execSQL("DROP TABLE IF EXISTS "+OLD_RECENTLY_BROWSE_TABLENAME);
	        // Reuses onCreate so the fresh schema after an upgrade matches a new install exactly.
	        onCreate(db);
		}

	}
	
	static {
        // NO_MATCH is the code returned for the root and for any path not added below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each table gets two patterns. The bare path maps to the whole-table code and "path/#" to
        // the row code, where # matches only a numeric segment, so a URI such as localcart/abc
        // matches neither.
        sUriMatcher.addURI("com.torromex.provider", "localcart", LOCALCART);
        sUriMatcher.addURI("com.torromex.provider", "localcart/#", LOCALCART_ID);
        
        sUriMatcher.addURI("com.torromex.provider", "keywordhistory", KEYWORDHISTORY);
        sUriMatcher.addURI("com.torromex.provider", "keywordhistory/#", KEYWORDHISTORY_ID);
        
        sUriMatcher.addURI("com.torromex.provider", "shakeproduct", SHAKEPRODUCT);
        sUriMatcher.addURI("com.torromex.provider", "shakeproduct/#", SHAKEPRODUCT_ID);
        
        sUriMatcher.addURI("com.torromex.provider", "localorder", LOCALORDER);
        sUriMatcher.addURI("com.torromex.provider", "localorder/#", LOCALORDER_ID);
        
        sUriMatcher.addURI("com.torromex.provider", "recentlybrowse", RECENTLYBROWSE);
        sUriMatcher.addURI("com.torromex.provider", "recentlybrowse/#", RECENTLYBROWSE_ID);
        
        sUriMatcher.addURI("com.torromex.provider", "interfacelog", INTERFACELOG);
        sUriMatcher.addURI("com.torromex.provider", "interfacelog/#", INTERFACELOG_ID);
        
        // Lists the same columns as the local_cart CREATE statement, in the same order.
        sLocalCartProjection = new String[] {
        		"_id",
        		"productid",
        		"merchantid",
        		"cnname",
        		"minidefaultproducturl",
        		"buyquantity",
        		"price",
        		"shoppingcount",
        		
        		"promotionid",
        		"promotionprice",
        		"hasgift",
        		"hascashpromotion",
        		"hasredemption",
                "created_date",
                "modified_date"
        };
        
        // Used for keyword_history queries that pass no projection.
        sKeywordHistoryProjection = new String[] {
        		"_id",
        		"keywordname",
                "created_date",
                "modified_date"
        };
        
        // Used for shake_product queries that pass no projection.
        sShakeProductProjection = new String[] {
        		"_id",
        		"productid",
        		"promotionid",
                "created_date",
                "modified_date"
        };
        
        // Used for local_order queries that pass no projection.
        sLocalOrderProjection = new String[] {
        		"_id",
        		"orderid",
        		"ordercreatetime",
        		"ordertype",
        		"notiftimes",
                "created_date",
                "modified_date"
        };
        
        // Holds every recently_browse2 column, but with groupon_categoryid ahead of
        // groupon_areaid, so cursor column indexes differ from the table's declared order.
        sRecentlyBrowseProjection = new String[] {
        		"_id",
        		"productid",
        		"merchantid",
        		"cnname",
        		"minidefaultproducturl",
        		"marketprice",
        		"price",
        		"canbuy",
        		
        		"score",
        		"experiencecount",
        		"shoppingcount",
        		"promotionid",
        		"promotionprice",
        		"provinceid",
        		
        		"isgroupon",
        		"ismall",
        		"isphoneexclusive",
        		"peoplenumber",
        		"grouponid",
        		"groupon_categoryid",
        		"groupon_areaid",
        		
                "created_date",
                "modified_date"
        };
        
        // Used for interface_log queries that pass no projection; it includes every column from
        // that table's CREATE statement.
        sInterfaceLogProjection = new String[] {
        		"_id",
        		"provinceid",
        		"methodname",
        		"count",
        		"avglag",
        		"minlag",
        		"maxlag",
        		"timeoutcount",
        		
        		"nettype",
                "created_date",
                "modified_date"
        };
    }
}
