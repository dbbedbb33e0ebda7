/*
 * Shows the about screen with two clickable rows. The hotline row opens the customer-service
 * dialog. The agreement row opens AnnualActivity on the service agreement page with the bottom bar
 * hidden. onCreate calls initViews to look up both rows once setContentView has run.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.main.Config;

public class AboutActivity extends MainActivity {

    /* 用户协议 */
    private LinearLayout agreeLayout;

    /* 拨打客服电话 */
    private TextView hotLineTextView;

    /* 初始化控件 */
    @Override
    public void initViews() {

        agreeLayout = (LinearLayout) findViewById(R.id.about_agree_linear);
        // Both rows use this activity as listener, so their clicks arrive in onClick below.
        agreeLayout.setOnClickListener(this);

        hotLineTextView = (TextView) findViewById(R.id.about_hotline_tv);
        hotLineTextView.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bottom bar is switched off before setContentView, the same order the other screens
        // here use.
        setBottomView(-1);
        setContentView(R.layout.about);
        setTitle("关于");

        setLeftButton();

        initViews();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.about_hotline_tv:
                showDialog(DIALOG_CUSTOMER_SERVICE_ID);
                break;
            case R.id.about_agree_linear:
                Intent intent = new Intent(this, AnnualActivity.class);
                intent.putExtra("ANNUAL_TITLE", "服务协议");
                // The key is spelled AUUUAL_URL because that is the exact key AnnualActivity
                // reads.
                intent.putExtra("AUUUAL_URL", "http://" + Config.THE_MALL_WAPSERVLET_IP
                        + "/mw/yihaodianprivacy?osType=10");
                // AnnualActivity hides its bottom bar only when this extra is "no".
                intent.putExtra("ANNUAL_HASBOTTOM", "no");
                startActivity(intent);
                break;
            default:
                // Any other id falls through to MainActivity's click handling.
                super.onClick(v);
                break;
        }

    }
}
