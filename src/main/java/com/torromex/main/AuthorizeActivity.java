/*
 * Asks the user to accept the service agreement and authorize account access, then hands the
 * issued token back to the caller. While the checkbox is ticked, the login button sends the trader
 * and the random value from the launching intent to updateUserAgreeAuth. A result code of 1 ends
 * the activity with RESULT_OK and a token extra, and any other code shows the server's error text.
 * Cancel and the title button finish with no result set.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.prinevo.mobile.vo.user.UpdateUserAgreeAuthResult;

/**
 * 授权1号店
 */
public class AuthorizeActivity extends MainActivity {

    private CheckBox checkBox = null;

    private Button login_img = null;

    private Button cancel_img = null;

    private TextView authorizeDeal;

    /**
     * Read from the "random" extra in onCreate and sent unchanged; it is null if the launching
     * intent has no such extra.
     */
    private String random;

    @Override
    public void initViews() {
        checkBox = (CheckBox) findViewById(R.id.authorize_checkbox);
        login_img = (Button) findViewById(R.id.authorize_login_img);
        cancel_img = (Button) findViewById(R.id.authorize_cancel_img);

        authorizeDeal = (TextView) findViewById(R.id.authorize_deal_tv);

        authorizeDeal.setOnClickListener(this);
        login_img.setOnClickListener(this);
        cancel_img.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.authorize);
        setTitle("授权1号店");
        setLeftSquareButton("取消");
        initViews();
        random = getIntent().getStringExtra("random");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authorize_deal_tv:
                // Uses the same extras AboutActivity sends, so the agreement page opens with its
                // bottom bar hidden.
                Intent intent = new Intent(this, AnnualActivity.class);
                intent.putExtra("ANNUAL_TITLE", "服务协议");
                intent.putExtra("AUUUAL_URL", "http://" + Config.THE_MALL_WAPSERVLET_IP
                        + "/mw/yihaodianprivacy?osType=10");
                intent.putExtra("ANNUAL_HASBOTTOM", "no");
                startActivity(intent);
                break;
            case R.id.common_title_left_square_btn:
            case R.id.authorize_cancel_img:
                // No setResult is called, so the caller receives RESULT_CANCELED.
                finish();
                break;
            case R.id.authorize_login_img:

                // With the box unticked nothing is sent; only the toast appears.
                if (checkBox.isChecked()) {
                    // 1号店授权登陆
                    MainAsyncTask mainAsyncTask = new MainAsyncTask("updateUserAgreeAuth",
                            new MainAsyncTask.AsyncTaskCallback() {
                                @Override
                                public void callBack(Object result) {
                                    UpdateUserAgreeAuthResult updateUserAgreeAuthResult = (UpdateUserAgreeAuthResult) result;
                                    // A null result is ignored and the screen stays open.
                                    if (updateUserAgreeAuthResult == null) {
                                        return;
                                    }
                                    // Only result code 1 counts as success and returns the token.
                                    if (updateUserAgreeAuthResult.getResultCode().intValue() == 1) {
                                        Intent authorizeIntent = new Intent();
                                        authorizeIntent.putExtra("token", updateUserAgreeAuthResult.getToken());
                                        setResult(RESULT_OK, authorizeIntent);
                                        finish();
                                    } else {
                                        showToast(updateUserAgreeAuthResult.getErrorInfo());
                                    }
                                }
                            });
                    // The arguments go in the order trader, then random.
                    mainAsyncTask.execute(DBHelper.getTrader(), random);
                } else {
                    showToast("请勾选同意服务协议！");
                }

                break;
            default:
                super.onClick(v);
                break;
        }

    }

}
