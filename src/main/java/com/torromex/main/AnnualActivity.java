/*
 * Shows a web page whose title and address come in as intent extras, and links it to native
 * screens. shouldOverrideUrlLoading catches links to product and group-buy detail pages and opens
 * them as native activities. Each page start is stored in pageUrl and checked for markers that
 * send the user home or carry a login token. Pages also get a JavaScript object named WebViewTool,
 * whose methods do nothing unless isOwnPage finds pageUrl on one of the two configured hosts.
 * Product lookups started from the bridge come back through the shared handler to handleResult,
 * keyed by the id given to MainAsyncTask.
 */
package com.torromex.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.thoughtworks.xstream.core.util.Base64Encoder;
import com.prinevo.mobile.vo.product.ProductVO;

/**
 * 合约计划
 */
public class AnnualActivity extends MainActivity {

    /* 合约标题 */
    private String annual_title;

    /* 合约链接 */
    private String annual_url;

    /* 合约是否有规则 */
    private boolean annual_hasrule;

    /**
     * Decodes the base64 tokens that arrive both in page URLs and through bankuniteOnAndroid.
     */
    private Base64Encoder base64Encoder;

    /* 合约Web */
    private WebView wappageWebView;

    /* 当前页面链接 */
    private volatile String pageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hasbottom = getIntent().getStringExtra("ANNUAL_HASBOTTOM");
        // Only the exact value "no" hides the bottom bar; a missing or different value keeps it.
        if ("no".equals(hasbottom)) {
            setBottomView(-1);
        }
        setContentView(R.layout.annual);
        setLeftButton();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_left_btn:
                // The title back button first steps back through the page history and leaves the
                // screen only when there is none.
                if (wappageWebView.canGoBack()) {
                    wappageWebView.goBack();
                } else {
                    super.onClick(v);
                }
                break;
            case R.id.common_title_image_btn:
                // Opens a second instance of this screen on the rules page. No ANNUAL_HASBOTTOM
                // extra is set, so that screen keeps its bottom bar.
                Intent modeCategory = new Intent(this, AnnualActivity.class);
                modeCategory.putExtra("ANNUAL_TITLE", "活动规则");
                modeCategory.putExtra("AUUUAL_URL", "http://" + Config.THE_MALL_WAPSERVLET_IP + "/anny/rule");
                startActivity(modeCategory);
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    public void initViews() {
        // This progress indicator is dismissed in onPageFinished.
        showProgress();

        base64Encoder = new Base64Encoder();
        Intent intent = getIntent();
        annual_title = intent.getStringExtra("ANNUAL_TITLE");
        // The key is spelled AUUUAL_URL. AboutActivity and AuthorizeActivity put the address under
        // the same spelling, so renaming it on one side only leaves the page blank.
        annual_url = intent.getStringExtra("AUUUAL_URL");
        TheLogger.log(annual_url);
        annual_hasrule = intent.getBooleanExtra("ANNUAL_HASRULE", false);
        intent.getIntExtra("MODULE_TYPE", -1);
        setTitle(annual_title);
        // The layout body has to be a WebView, or this cast fails.
        wappageWebView = (WebView) getBody();
        wappageWebView.getSettings().setBuiltInZoomControls(true);
        wappageWebView.getSettings().setSupportZoom(true);
        wappageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isAnnual = true;
                TheLogger.log(url);
                String product = "http://m.shop-two.example/mw/product/";
                String product_groupon = "http://m.shop-two.example/mw/groupdetail/";
                String id = "";

                if (url.startsWith(product)) {
                    // replaceAll strips the prefix. A link of prefix plus "12345/detail" becomes
                    // "12345/detail" and is then cut at the first slash to "12345". A non-numeric
                    // id throws NumberFormatException.
                    id = url.replaceAll(product, "");
                    id = id.indexOf("/") >= 0 ? id.substring(0, id.indexOf("/")) : id;
                    Intent intent = new Intent(AnnualActivity.this, ProductSummaryActivity.class);
                    intent.putExtra("PRODUCT_ID", new Long(id));
                    AnnualActivity.this.startActivity(intent);
                } else if (url.startsWith(product_groupon)) {
                    id = url.replaceAll(product_groupon, "");
                    id = id.indexOf("/") >= 0 ? id.substring(0, id.indexOf("/")) : id;
                    Intent intent = new Intent(AnnualActivity.this, GrouponSummaryActivity.class);
                    intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", Long.valueOf(id));
                    AnnualActivity.this.startActivity(intent);
                } else {
                    // Every other link gets the default answer. Returning true for the two product
                    // patterns keeps the WebView from loading them.
                    isAnnual = super.shouldOverrideUrlLoading(view, url);
                }
                return isAnnual;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // pageUrl is set before any check so that the token branch and the bridge both
                // judge the page now starting. It is volatile because bridge methods run on a
                // WebView thread, not the UI thread.
                pageUrl = url;
                // The first marker that matches wins. Three of the markers send the user to the
                // home screen.
                if (url.contains("mw/index/1")) {
                    intentHome();
                } else if (url.contains("layerpay")) {
                    intentHome();
                } else if (url.contains("bankunite")) {
                    TheLogger.log("onPageStarted bankunite");
                } else if (url.contains("mallpayok")) {
                    intentHome();
                } else if (url.contains("1malltoclient")) {
                    TheLogger.log("onPageStarted 1malltoclient");
                } else if (url.contains("yihaomallloginforclint=true") && isOwnPage()) {

                    // base64解密
                    String tokenString = url.substring(url.indexOf("?token") + 7,
                            url.indexOf("yihaomallloginforclint=true") - 1);
                    // The token lies between "?token=" (7 characters skipped) and the character
                    // just before the login marker. For "?token=XYZ&" followed by the marker, the
                    // substring is XYZ, which is base64-decoded into the shared User.token.
                    User.token = new String(base64Encoder.decode(tokenString));
                    // 切换省份
                    MainAsyncTask mainAsyncTask = new MainAsyncTask("changeProvince", handler,
                            R.id.user_changeprovince);
                    // The province change result comes back with what set to
                    // R.id.user_changeprovince, which handleResult passes to the superclass.
                    mainAsyncTask.execute(User.token, Long.valueOf(User.provinceId));
                }
                TheLogger.log("url=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, redirects included, so the progress from
                // initViews and from the bridge calls is dismissed here.
                cancelProgress();
            }
        });
        WebSettings webSettings = wappageWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Before API 17 a page could reach any public method of the bridge, getClass() too, so
        // the bridge is added from API 17 on, where only the annotated methods are reachable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wappageWebView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void bankuniteOnAndroid(String tokenString, String orderId) {
                    // Every bridge method begins with the same host check, so a page from any
                    // other host gets no effect.
                    if (!isOwnPage()) {
                        return;
                    }
                    // If decoding throws, User.token keeps its previous value.
                    try {
                        // base64解密
                        User.token = new String(base64Encoder.decode(tokenString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TheLogger.log("start UnionpayResultActivity.class");
                }

                @JavascriptInterface
                public void layerpayOnAndroid(String token) {
                    if (!isOwnPage()) {
                        return;
                    }
                    intentHome();
                }

                @JavascriptInterface
                public void clickOnAndroid(String pId) {
                    if (!isOwnPage()) {
                        return;
                    }
                    Intent it = new Intent(AnnualActivity.this, ProductSummaryActivity.class);
                    // A non-numeric pId throws NumberFormatException on the bridge thread.
                    it.putExtra("PRODUCT_ID", Long.parseLong(pId));
                    startActivity(it);
                }

                @JavascriptInterface
                public void fourysdelOnAndroid(String pId, String gId) {
                    if (!isOwnPage()) {
                        return;
                    }
                    // The matching cancelProgress runs in handleResult for the
                    // product_getproductdetail case.
                    showProgress();
                    // A missing gId or "0" is turned into an empty string before it is sent.
                    if (gId == null || gId.equals("0")) {
                        gId = "";
                    }
                    // The result arrives in handleResult under R.id.product_getproductdetail.
                    MainAsyncTask mainAsyncTask = new MainAsyncTask("getProductDetail", handler,
                            R.id.product_getproductdetail);
                    if (gId == null) {
                        mainAsyncTask.execute(DBHelper.getTrader(), Long.valueOf(Long.parseLong(pId)),
                                Long.valueOf(User.provinceId));
                    } else {
                        mainAsyncTask.execute(DBHelper.getTrader(), Long.valueOf(Long.parseLong(pId)),
                                Long.valueOf(User.provinceId), gId);
                    }
                }

                @JavascriptInterface
                public void fourysaddcartOnAndroid(String pId, String gId) {
                    if (!isOwnPage()) {
                        return;
                    }
                    showProgress();
                    if (gId == null || gId.equals("0")) {
                        gId = "";
                    }
                    // The result arrives under R.id.productdetail_introduce_id, where the product
                    // is added with addProduct.
                    MainAsyncTask asyncTask = new MainAsyncTask("getProductDetail", handler,
                            R.id.productdetail_introduce_id);
                    asyncTask.execute(DBHelper.getTrader(), Long.valueOf(Long.parseLong(pId)),
                            Long.valueOf(User.provinceId), gId);
                }

                @JavascriptInterface
                public void cmsgrouponOnAndroid(String promotionId, String areaid) {
                    if (!isOwnPage()) {
                        return;
                    }
                    TheLogger.log("cmsgrouponOnAndroid 跳转到团购");
                }
            }, "WebViewTool");
        }

        wappageWebView.getSettings().setBuiltInZoomControls(true);
        wappageWebView.getSettings().setSupportZoom(true);
        wappageWebView.loadUrl(annual_url);
    }

    /* 只有商城自己的页面能调用 WebViewTool */
    private boolean isOwnPage() {
        // The encoded authority keeps any port and user info, so "host:8080" matches only a
        // configured value of exactly "host:8080". A null pageUrl gives a null host and the check
        // fails.
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getEncodedAuthority();
        return Config.THE_MALL_WAPSERVLET_IP.equals(host) || Config.THE_STORE_WAPSERVLET_IP.equals(host);
    }

    @Override
    public void handleResult(Message msg) {
        // msg.what is the request id that was handed to MainAsyncTask.
        switch (msg.what) {
            case R.id.productdetail_introduce_id:
                if (msg.obj != null) {
                    ProductVO productVO = (ProductVO) msg.obj;
                    addProduct(productVO);
                } else {
                    cancelProgress();
                    showToast("获取商品信息失败");
                }
                break;
            case R.id.product_getproductdetail:
                if (msg.obj != null) {
                    cancelProgress();
                    ProductVO productVO = (ProductVO) msg.obj;
                    // Comparing from Integer.valueOf(1) sends a null flag to the else branch
                    // instead of throwing.
                    if (Integer.valueOf(1).equals(productVO.getCmsPointProduct())) {
                        TheLogger.log("1 CMS积分兑换商品 1-是、0-不是");
                    } else {
                        TheLogger.log("0 CMS积分兑换商品 1-是、0-不是");
                        // Only an isPrinevo of 0 opens the detail screen; null or any other value
                        // shows the toast.
                        if (productVO.getIsPrinevo() != null && productVO.getIsPrinevo().intValue() == 0) {
                            Intent productDetailIntent = new Intent(this, ProductSummaryActivity.class);
                            productDetailIntent.putExtra("PRODUCT_ID", productVO.getProductId());
                            startActivity(productDetailIntent);
                        } else {
                            showToast("此商品为1号店商品，无法查看详细信息。");
                        }
                    }
                } else {
                    cancelProgress();
                    showToast("获取商品信息失败");
                }

                break;
            default:
                // Other ids, the province change among them, go to MainActivity's handling.
                super.handleResult(msg);
                break;
        }
    }
}
