/*
 * Keeps per-call timing statistics in the interfacelog table and reports them. addInterfaceLog
 * folds one call's lag into the row for the current User.provinceId, method name and network type,
 * and inserts that row on first use. queryInterfaceLog turns every row into one line of text, and
 * clearInterFaceLog empties the table. All three share one ContentResolver taken at construction,
 * and rows for different provinces are kept apart only by the provinceid column.
 */
package com.torromex.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.torromex.provider.Thestoredb.InterfaceLog;
import com.mivilor.main.Config;
import com.mivilor.util.User;

import java.math.BigDecimal;

public class InterfaceLogUtil {

	/**
	 * Resolver shared by every method, fetched once from the context that Config.app() returns.
	 */
	private ContentResolver contentResolver;

	public InterfaceLogUtil() {
		contentResolver = Config.app().getContentResolver();
	}

	/**
	 * Looks up the row for this province, method and network; only the first match is read, but
	 * the update applies to every row matching the same selection. A negative lag only raises
	 * TIMEOUTCOUNT and leaves the lag columns untouched; any other lag raises COUNT by one and
	 * re-weights the stored average.
	 */
	public void addInterfaceLog(String methedName, long lag, String netType) {
		StringBuilder condition = new StringBuilder();
		condition.append(InterfaceLog.PROVINCEID);
		condition.append("=? and ");
		condition.append(InterfaceLog.METHODNAME);
		condition.append("=? and ");
		condition.append(InterfaceLog.NETTYPE);
		condition.append("=?");
		String[] whereArgs = { String.valueOf(User.provinceId), methedName,
				netType };
		Cursor cursor = contentResolver.query(InterfaceLog.CONTENT_URI, null,
				condition.toString(), whereArgs, null);
		try {
			if (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				int count = cursor.getInt(cursor.getColumnIndex(InterfaceLog.COUNT));
				int timeoutCount = cursor.getInt(cursor.getColumnIndex(InterfaceLog.TIMEOUTCOUNT));

				// a negative lag marks a timed-out call
				if (lag < 0) {
					values.put(InterfaceLog.TIMEOUTCOUNT, timeoutCount + 1);
				} else {
					values.put(InterfaceLog.COUNT, count + 1);

					BigDecimal mLag = new BigDecimal(lag);
					// Example: a stored average of 100 over count 3 and a lag of 140 give (100*3 +
					// 140) / 4 = 110; with count 2 and a lag of 101, 301 / 3 = 100.33 rounds
					// half-up to 100.
					BigDecimal avgLag = new BigDecimal(
							cursor.getLong(cursor
									.getColumnIndex(InterfaceLog.AVGLAG)));
					BigDecimal maxLag = new BigDecimal(
							cursor.getLong(cursor
									.getColumnIndex(InterfaceLog.MAXLAG)));
					BigDecimal minLag = new BigDecimal(
							cursor.getLong(cursor
									.getColumnIndex(InterfaceLog.MINLAG)));
					// running average, rounded to a whole number
					values.put(InterfaceLog.AVGLAG, avgLag
							.multiply(new BigDecimal(count)).add(mLag)
							.divide(new BigDecimal(count + 1), 0,
									BigDecimal.ROUND_HALF_UP).longValue());
					// Max and min are only put when exceeded (min also on the first counted call,
					// as a timed-out first call seeded it with its lag); columns left out of values
					// keep their stored value on update.
					if (mLag.compareTo(maxLag) > 0) {
						values.put(InterfaceLog.MAXLAG, lag);
					}

					if (count == 0 || mLag.compareTo(minLag) < 0) {
						values.put(InterfaceLog.MINLAG, lag);
					}
				}
				// Writes only the columns put above.
				contentResolver.update(InterfaceLog.CONTENT_URI, values,
						condition.toString(), whereArgs);
			} else {
				ContentValues values = new ContentValues();
				values.put(InterfaceLog.PROVINCEID, User.provinceId);
				values.put(InterfaceLog.METHODNAME, methedName);
				values.put(InterfaceLog.AVGLAG, lag);
				values.put(InterfaceLog.MAXLAG, lag);
				values.put(InterfaceLog.MINLAG, lag);
				values.put(InterfaceLog.NETTYPE, netType);

				// On insert, any lag below 1, zero included, is counted as a timeout and COUNT
				// starts at 0; avg, max and min are still seeded with that lag.
				if (lag < 1) {
					values.put(InterfaceLog.COUNT, 0);
					values.put(InterfaceLog.TIMEOUTCOUNT, 1);
				} else {
					values.put(InterfaceLog.COUNT, 1);
					values.put(InterfaceLog.TIMEOUTCOUNT, 0);
				}

				contentResolver.insert(InterfaceLog.CONTENT_URI, values);
			}
		} finally {
			// Runs in finally, so the cursor is closed even when the update or insert throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Ids 1 to 32 index the Config array from zero, so id 1 gives element 0; any other id yields
	 * an empty string.
	 */
	private static String getProvince(long provinceId) {
		String pronvinceStr = "";
		int pid = new Integer(String.valueOf(provinceId));
		if (pid > 0 && pid < 33) {
			String[] array = Config.getProvinceNameArray();
			pronvinceStr = array[pid - 1];
		}
		return pronvinceStr;
	}

	/**
	 * Emits one line per row, newest created first, each ended by <br/>. For example, a row whose
	 * province id is out of range gives
	 * ",methed=login,count=3,avg=110,min=90,max=140,timeout=1,net=wifi<br/>". An empty table
	 * yields an empty string.
	 */
	public String queryInterfaceLog() {
		StringBuilder sb = new StringBuilder();
		Cursor cursor = contentResolver.query(InterfaceLog.CONTENT_URI, null,
				null, null, InterfaceLog.CREATED_DATE + " DESC");
		try {
			while (cursor.moveToNext()) {
				sb.append(getProvince(cursor.getLong(cursor
						.getColumnIndex(InterfaceLog.PROVINCEID))));
				sb.append(",");
				sb.append("methed=");
				sb.append(cursor.getString(cursor
						.getColumnIndex(InterfaceLog.METHODNAME)));
				sb.append(",");
				sb.append("count=");
				sb.append(cursor.getInt(cursor
						.getColumnIndex(InterfaceLog.COUNT)));
				sb.append(",");
				sb.append("avg=");
				sb.append(cursor.getLong(cursor
						.getColumnIndex(InterfaceLog.AVGLAG)));
				sb.append(",");
				sb.append("min=");
				sb.append(cursor.getLong(cursor
						.getColumnIndex(InterfaceLog.MINLAG)));
				sb.append(",");
				sb.append("max=");
				sb.append(cursor.getLong(cursor
						.getColumnIndex(InterfaceLog.MAXLAG)));
				sb.append(",");
				sb.append("timeout=");
				sb.append(cursor.getInt(cursor
						.getColumnIndex(InterfaceLog.TIMEOUTCOUNT)));
				sb.append(",");
				sb.append("net=");
				sb.append(cursor.getString(cursor
						.getColumnIndex(InterfaceLog.NETTYPE)));
				sb.append("<br/>");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sb.toString();
	}

	/**
	 * Deletes every row, for all provinces, methods and networks.
	 */
	public void clearInterFaceLog() {
		contentResolver.delete(InterfaceLog.CONTENT_URI, null, null);
	}

}
