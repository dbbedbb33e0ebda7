/*
 * Runs a user login through the payment gateway's auth service inside a WebView and hands the
 * outcome back to the calling activity. onCreate builds the parameter string, signs it with MD5,
 * appends the signature to the query and loads the gateway page. The WebViewClient then watches
 * each page start for the two return addresses on the shop's site. The return page ends the
 * activity with RESULT_OK and the whole return URL as the ALIPAY_USER extra, while the failure
 * page ends it with no result set.
 */
package com.torromex.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivilor.unionpay.MD5Signature;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlipayLandActivity extends MainActivity {
	WebView myWebview;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.alipayland);
        myWebview=(WebView)findViewById(R.id.alipay_land);
        String redirectURL="http://mapi.alipay.com/gateway.do";
        String login_service="user_auth"; //接口名称
        String sign_type="MD5";//签名方式
        String input_charset="utf-8";//字符编码格式 
        String return_url="http://m.shop-one.example/mw/zfbforclient"; //支付宝服务器同步通知页面地址
        String sign="";//签名
        String return_url_failed= "http://m.shop-one.example/mw/login"; //登陆失败返回的页面
        // The request id is a millisecond timestamp, so every load sends a new one.
        String request_id= getrequestid();
        String service= "wap.user.common.login"; //接口名称
        String partner= "YOUR_PARTNER_ID"; //  合作伙伴id  （必须配置） 
        // The signed string lists the keys in alphabetical order and leaves out sign_type and
        // sign. Values go in as written, with no URL encoding.
        String para="input_charset="+input_charset+"&login_service="+login_service+"&partner="+partner+"&request_id="+request_id+"&return_url="+return_url+"&return_url_failed="+return_url_failed+"&service="+service;
        try {
            // If signing throws, the exception is printed, sign keeps its initial value and the
            // page is still loaded.
            sign = new MD5Signature().sign(para, "YOUR_MD5_KEY");
			System.out.println(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The query sends the same values as the signed string in a different order, plus
		// sign_type and the computed sign.
		para="?login_service="+login_service+"&sign_type="+sign_type+"&input_charset="+input_charset+"&return_url="+return_url+"&sign="+sign+
		"&return_url_failed="+return_url_failed+"&request_id="+request_id+"&service="+service+"&partner="+partner;
		myWebview.getSettings().setJavaScriptEnabled(true);
		myWebview.getSettings().setBuiltInZoomControls(true);
		myWebview.getSettings().setSupportZoom(true);
		myWebview.loadUrl(redirectURL+para);
		myWebview.setWebViewClient(new WebViewClient(){
            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // contains is used so that a query string added to the return address still
                // matches. The full URL goes to the caller.
                if (url!=null&&url.contains("http://m.shop-one.example/mw/zfbbacktoclient")){
                    Intent intent=new Intent();
                    intent.putExtra("ALIPAY_USER", url) ;
                    setResult(RESULT_OK, intent);
                    myWebview.setVisibility(View.GONE);
                    finish();
                }
                // This is an exact match, so the failure address with anything appended will not
                // end the activity.
                if(url.equals("http://m.shop-one.example/mw/login")){
                	 // Finishing without setResult gives the caller RESULT_CANCELED.
                	 finish();
                }
                
    		}
        });
    }
	
	/**
	 * Formats the current time as a 17-digit string down to milliseconds. Two calls in the same
	 * millisecond return the same id.
	 */
	public static String getrequestid(){
		SimpleDateFormat sdfD = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
		Date date=new Date();
		return sdfD.format(date);
	}
	 
	 
	/**
	 * Nothing to set up here, because onCreate looks up the WebView itself.
	 */
	@Override
	public void initViews() {
		
	}


}
