/*
 * Posts the text from the "text" extra, editable in the field, as a Sina Weibo status. A click
 * posts at once when the stored token is valid; otherwise it starts single sign-on. The sign-on
 * result comes back through onActivityResult to the SsoHandler and on to AuthDialogListener, which
 * stores a valid token and then posts. requestListener turns each reply into a message whose what
 * is 0 for success, 1 for a duplicate post, or 2 with an Integer error code. handler then shows
 * the matching toast and closes the screen after a success.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductShareActivity extends MainActivity{
    private Button shareButton;
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://m.store.example/mw/login";
	SsoHandler mSsoHandler;
    private Weibo mWeibo;
    /**
     * Static, so the token read in onCreate or obtained from authorization is shared by every
     * instance of this screen.
     */
    public static Oauth2AccessToken accessToken;
	private EditText editText;
	private String text;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.productshare);
		setLeftButton();
		setBottomView(-1);
		setTitle("分享到新浪微博");
		// handleIntent and initViews come before setText, because setText needs both the extra and
		// the field.
		handleIntent();
		initViews();
		editText.setText(text);
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
        accessToken = AccessTokenKeeper.readAccessToken(this);
        
	}
	
	private void handleIntent(){
		Intent intent = getIntent();
		text = intent.getStringExtra("text");
	}
	
	@Override
	public void initViews() {
	    shareButton = (Button) findViewById(R.id.productshare_btn);
	    editText = (EditText)findViewById(R.id.productshare_edit);
	    shareButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.productshare_btn:
			if(isConnectNet()){
				// Only this path shows progress; on the sign-on path the post is sent from
				// AuthDialogListener.
				if (accessToken.isSessionValid()) {
	            	showProgress();
	                StatusesAPI statusesAPI = new StatusesAPI(accessToken);
	                statusesAPI.update(editText.getText().toString(), null, null, requestListener);
				} else {
	                mSsoHandler = new SsoHandler(ProductShareActivity.this, mWeibo);
	                mSsoHandler.authorize(new AuthDialogListener());
				}
			}else{
				showToast(R.string.net_null);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // mSsoHandler is set only once a sign-on has started, so earlier results are passed over.
	    if (mSsoHandler != null) {
	        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}

	class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Only a reply without a code is acted on, since it carries the token and its lifetime
            // directly. The token is stored only when valid, and the text is then posted with it.
            String code = values.getString("code");
            if (code == null) {
                String token = values.getString("access_token");
                String expires_in = values.getString("expires_in");
                accessToken = new Oauth2AccessToken(token, expires_in);
                if (accessToken.isSessionValid()){
                	AccessTokenKeeper.keepAccessToken(ProductShareActivity.this, accessToken);
                }
	            StatusesAPI statusesAPI = new StatusesAPI(accessToken);
	            statusesAPI.update(editText.getText().toString(), null, null, requestListener);
                return;
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
        	showToast("授权出错，请重试");
        }

        @Override
        public void onCancel() {
        	showToast("授权取消");
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	showToast("授权出错，请重试");
        }

    }
	
	/**
	 * Reports every outcome to handler as a message rather than updating the views here.
	 */
	RequestListener requestListener = new RequestListener() {
        @Override
        public void onIOException(IOException arg0) {
        	Message msg = new Message();
        	// An obj of 0 is not a known error code, so handler shows the general failure toast.
        	msg.obj = 0;
        	msg.what = 2;
        	handler.sendMessage(msg);
        	
        }
        
        @Override
        public void onError(WeiboException e) {
        	Message msg = new Message();
            String r = e.getMessage();
            int err = 0;
    		// Parses the exception message as JSON to read error_code. A message like
    		// {"error_code":20019} gives 20019 and the duplicate toast, while a non-JSON message
    		// leaves 0 and the general failure toast.
    		try {
    			JSONObject j = new JSONObject(r);
    			err = j.getInt("error_code");
    		} catch (JSONException e1) {
    			e1.printStackTrace();
    		}
            msg.obj = err;
            msg.what = 2;
            handler.sendMessage(msg); 
        }
        
        @Override
        public void onComplete(String r) {
        	// 响应中没有 error_code 时解析抛出异常，即视为发送成功
        	try {
				JSONObject j = new JSONObject(r);
				// Every error_code is reported from here, 20019 (duplicate post) with its own
				// message. A response without error_code throws and counts as success.
				int err = (Integer) j.get("error_code");
				switch (err) {
				case 20019:
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg); 
					break;

				default:
					Message failMsg = new Message();
					failMsg.obj = err;
					failMsg.what = 2;
					handler.sendMessage(failMsg);
					break;	
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg); 
			}
        }
        
    };
    
    private Handler handler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	// Runs for every message, which ends the progress started in onClick.
        	cancelProgress();
        	switch (msg.what) {
			case 0: {
				showToast("分享成功！");
				finish();
				break;
			}
			case 1: {
				showToast("不能发布相同的微博");
				break;
			}
			case 2: {
				// obj is always an Integer error code, 0 when none is known.
				int err = (Integer) msg.obj;
				switch (err) {
					case 20019: {
						showToast("不能发布相同的微博");
						break;
					}
					default: {
						showToast("发送失败，请稍后再试！");
						break;
					}
				}
				break;
			}
			default:
				break;
			}
        	super.handleMessage(msg);
        }
    };
}
