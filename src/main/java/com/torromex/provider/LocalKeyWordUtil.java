/*
 * Keeps a search keyword history in the keywordhistory table through the given activity's
 * ContentResolver. addKeyWord stores a keyword once, queryKeyWord returns the newest twenty, and
 * clearKeyWord empties the history.
 */
package com.torromex.provider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LocalKeyWordUtil {

	private ContentResolver contentResolver;

	public LocalKeyWordUtil(Activity activity) {
		contentResolver = activity.getContentResolver();
	}


	public void addKeyWord(String keyWord) {
		// Deleting first means a repeated keyword leaves a single row: the one just inserted.
		delKeyWord(keyWord);
		ContentValues values = new ContentValues();
		values.put(Thestoredb.KeywordHistory.KEYWORDNAME, keyWord);
		contentResolver.insert(Thestoredb.KeywordHistory.CONTENT_URI, values);
	}

	public void delKeyWord(String keyWord) {
		contentResolver.delete(Thestoredb.KeywordHistory.CONTENT_URI,
				Thestoredb.KeywordHistory.KEYWORDNAME + "=?",
				new String[] { keyWord });
	}

	public List<String> queryKeyWord() {
		List<String> keyWords = new ArrayList<String>();

		int limit = 20;
		int pageIndex = 0;
		// The limit travels in the sort-order argument. With pageIndex 0 the order reads
		// "created_date DESC  LIMIT 20 OFFSET 0 ", so at most the 20 newest keywords come back.
		String limitStr = String.format(" LIMIT %d OFFSET %d ", limit,
				limit * pageIndex);

		Cursor cr = contentResolver.query(Thestoredb.KeywordHistory.CONTENT_URI, null, null,
				null, Thestoredb.KeywordHistory.CREATED_DATE + " DESC "
						+ limitStr);
		try {
			while (cr.moveToNext()) {
				keyWords.add(cr.getString(cr.getColumnIndex(Thestoredb.KeywordHistory.KEYWORDNAME)));
			}
		} finally {
			if (cr != null)
				cr.close();
		};
		return keyWords;
	}

	public void clearKeyWord() {
		contentResolver.delete(Thestoredb.KeywordHistory.CONTENT_URI, null, null);
	}

}
