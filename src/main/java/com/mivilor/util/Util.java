package com.mivilor.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prinevo.mobile.vo.product.ProductVO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatting and small helpers the screens share.
 */
public class Util {
	private static final String[] CN_DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private final Context context;

	public Util(Context context) {
		this.context = context;
	}

	/** Opens the screen of that class name; "USER_NAME" opens the login screen. */
	public void changeMain(String className) {
		if ("USER_NAME".equals(className)) {
			className = "com.torromex.main.UserLandActivity";
		}
		context.startActivity(new Intent().setClassName(context, className));
	}

	/** Rounds to two decimals. */
	public static double getDecimalPoint(double d) {
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** Shows "￥price" with a smaller currency sign. */
	public static void setPriceSpan(TextView tv, String price) {
		SpannableString s = new SpannableString("￥" + price);
		s.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(s);
	}

	public static String getPriceString(double price) {
		return "￥" + new DecimalFormat("0.00").format(price);
	}

	public static String getPriceString(ProductVO productVO) {
		return getPriceString(getRealPrice(productVO).doubleValue());
	}

	/** The price to pay: the promotion price where there is one, else the price. */
	public static Double getRealPrice(ProductVO productVO) {
		Double promotionPrice = productVO.getPromotionPrice();
		if (promotionPrice != null && promotionPrice.doubleValue() > 0) {
			return promotionPrice;
		}
		return productVO.getPrice() == null ? Double.valueOf(0) : productVO.getPrice();
	}

	/** The market price shown struck through; 0 when there is none. */
	public static double getyihaodianPrice(ProductVO productVO) {
		return productVO.getMaketPrice() == null ? 0 : productVO.getMaketPrice().doubleValue();
	}

	public static String getNullString(String s) {
		return s == null ? "" : s;
	}

	public static String getDateString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** The index letter of a pinyin string: A-Z, or "#". */
	public static String getAlpha(String pinyin) {
		if (pinyin == null || pinyin.trim().length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(pinyin.trim().charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** A CMS page address with the user's province. */
	public static String getCmsUrl(String url) {
		if (url == null) {
			return null;
		}
		return url + (url.contains("?") ? "&" : "?") + "provinceId=" + User.provinceId;
	}

	public static String getAndroidSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static boolean isEmpty(EditText editText) {
		return getEditString(editText).length() == 0;
	}

	public static String getEditString(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static void showInputMethod(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 1 to 99 in Chinese numerals: 1 gives "一", 12 gives "十二", 20 gives "二十". */
	public static String positiveIntegerToCnStr(int n) {
		if (n < 10) {
			return CN_DIGITS[n];
		}
		return (n / 10 == 1 ? "" : CN_DIGITS[n / 10]) + "十" + (n % 10 == 0 ? "" : CN_DIGITS[n % 10]);
	}

	public static boolean isExistSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
