/*
 * Shows a scanned barcode, taken from the launching intent, inside a formatted result message.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * 条形码扫描结果Activity，可用于有条形码设置页面
 */
public class CaptureResultActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result);
		initViews();
		setTitle(R.string.type_product_scan_result_title_text);
		setLeftButton();
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		String barcode = intent.getStringExtra("SCAN_INTENT_BARCODE");

		TextView tv = (TextView) findViewById(R.id.scan_result_barcode_tv);
		// MessageFormat puts the barcode into the resource string's placeholder; if the extra is
		// missing, the text "null" is shown.
		tv.setText(MessageFormat.format(getString(R.string.scan_result_barcode_text), barcode));

	}

}
