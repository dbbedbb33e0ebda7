package com.torromex.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * The small helpers the payment screens use around the secure-payment host.
 */
public class BaseHelper {

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** A plain message dialog with one "确定" button. */
	public static void showDialog(Activity context, String title, String msg, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
