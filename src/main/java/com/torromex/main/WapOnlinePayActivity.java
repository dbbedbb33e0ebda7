/*
 * onCreate reads the order and gateway ids, then loads a payment URL built from
 * Config.THE_MALL_WAPSERVLET_IP, the order, the gateway and the current token. The progress shown
 * before loading is cancelled whenever a page finishes. The title's back button first steps back
 * through the web history and leaves the screen only when there is none.
 */
package com.torromex.main;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivilor.main.Config;
import com.mivilor.util.User;

/**
 * 网上支付: opens the store's WAP payment page for the order in the ORDER_ID extra, paid through
 * the bank gateway in GATEWAY_ID.
 */
public class WapOnlinePayActivity extends MainActivity {

	private WebView wappageWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.waponlinepay);
		setLeftButton();
		setTitle(R.string.waponlinepay_title);
		String orderId = getIntent().getStringExtra("ORDER_ID");
		// A missing GATEWAY_ID becomes -1, and that value is still sent in the URL.
		long gatewayId = getIntent().getLongExtra("GATEWAY_ID", -1);
		if (TextUtils.isEmpty(orderId)) {
			finish();
			return;
		}
		initViews();
		showProgress();
		// The order id and token are URI-encoded. A null token is sent as an empty value, so the
		// query always has the same three keys.
		wappageWebView.loadUrl("http://" + Config.THE_MALL_WAPSERVLET_IP + "/mw/onlinepay?orderId="
				+ Uri.encode(orderId) + "&gatewayId=" + gatewayId + "&token="
				+ Uri.encode(User.token == null ? "" : User.token));
	}

	@Override
	public void initViews() {
		wappageWebView = (WebView) findViewById(R.id.wappageWebView);
		wappageWebView.getSettings().setJavaScriptEnabled(true);
		wappageWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				cancelProgress();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_left_btn && wappageWebView.canGoBack()) {
			wappageWebView.goBack();
		} else {
			super.onClick(v);
		}
	}
}
