/*
 * Shows an HTML string passed in the starting Intent inside a WebView. initViews reads the
 * optional title and the HTML, then configures the view. showHTML then renders the markup directly
 * with loadDataWithBaseURL, not from a URL.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GrouponDetailActivity extends MainActivity
{
    private WebView mWebView;
    private String  htmlStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setBottomView(-1);
        setContentView(R.layout.groupon_webview);
        // This default title is replaced in initViews when the Intent carries
        // "GROUPON_WEBVIEW_INTENT_TITLE".
        setTitle("商品详情");
        setLeftButton();

        initViews();

        showHTML();
    }

    @Override
    public void initViews()
    {
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("GROUPON_WEBVIEW_INTENT_TITLE");
        htmlStr = intent.getStringExtra("GROUPON_WEBVIEW_INTENT_HTML");
        if (title != null)
        {
            setTitle(title);
        }
        if (htmlStr == null)
        {
            finish();
        }

        mWebView = (WebView) this.getBody();
        WebSettings settings = mWebView.getSettings();
        // Caching is off and zoom, JavaScript and DOM storage are on. The wide viewport with
        // overview mode lets wide pages fit the screen width.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString("TheStore-Android");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    private void showHTML()
    {
        mWebView.loadDataWithBaseURL("", htmlStr, "text/html", "utf-8", "");
    }

}
