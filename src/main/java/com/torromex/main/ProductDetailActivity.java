/*
 * Renders a product's HTML description in a WebView. onCreate must call initViews before
 * handleIntent so the WebView exists when the result arrives. handleIntent starts an asynchronous
 * "getProductDetailDescription" request for the id in the intent; handleResult receives it through
 * the shared handler, passes a non-null result to showDesc and always hides the progress
 * indicator.
 */
package com.torromex.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.product.ProductVO;

public class ProductDetailActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBottomView(-1);
		this.setContentView(R.layout.product_detail);
		this.setTitle(R.string.productdetail_introduction_title);
		this.setLeftButton();
		this.initViews();
		this.handleIntent();
	}

	private void handleIntent() {
		long productId = this.getIntent().getLongExtra("PRODUCT_ID", 0);

		// An id of 0, the default when the extra is absent, skips the request and the page stays
		// blank.
		if (productId != 0) {
			this.showProgress();
			MainAsyncTask mainAsyncTask = new MainAsyncTask(
					"getProductDetailDescription", handler,
					R.id.product_getproductdetaildescription);
			mainAsyncTask.execute(DBHelper.getTrader(), productId,
					User.provinceId);
		}
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.product_getproductdetaildescription:
			// A null result leaves the WebView empty, but progress is still cancelled.
			if (msg.obj != null) {
				ProductVO productDescVO = (ProductVO) msg.obj;
				this.showDesc(productDescVO);
			}
			this.cancelProgress();
			break;
		default:
			super.handleResult(msg);
		}
	}

	private void showDesc(ProductVO productDescVO) {
		// The description string is loaded as UTF-8 HTML with empty base and history URLs.
		this.descWebView.loadDataWithBaseURL("", productDescVO.getDescription(),
				"text/html", "utf-8", "");
	}

	@SuppressLint("NewApi")
	@Override
	public void initViews() {
		descWebView = (WebView) this.findViewById(R.id.productdetail_desc_webview);
		descWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理
			}
		});// 这局代码不写的话就会跳到系统自带的浏览器那儿去。
		
		WebSettings webSeting = descWebView.getSettings();
		// Every load bypasses the cache; the wide viewport and overview mode settings below scale
		// the page to fit the screen width.
		webSeting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSeting.setSupportZoom(true);
		webSeting.setBuiltInZoomControls(true);
		webSeting.setJavaScriptEnabled(true);
		webSeting.setDomStorageEnabled(true);
		webSeting.setUserAgentString("TheStore-Android");
		webSeting.setUseWideViewPort(true);
		webSeting.setLoadWithOverviewMode(true);
	}
	
	/**
	 * Assigned in initViews and read by showDesc.
	 */
	private WebView descWebView = null;
}
