/*
 * Takes feedback text and sends it to the server, or routes the user through login first when
 * there is no session token. The reply arrives in handleResult, which reports success or failure
 * and clears the box on success. The phone number text opens the customer service dialog.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;

/**
 * 意见反馈界面
 */
public class FeekbackActivity extends MainActivity {

    private EditText feekbackEt;
    private Button subButton;
    private String feekback = null;
    /**
     * Last submission status from the server; 1 means accepted.
     */
    private int result = 0;
    private TextView phoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.feekback);
        setTitle("意见反馈");
        this.setLeftButton();
        initViews();
    }

    @Override
    public void initViews() {
        feekbackEt = (EditText) findViewById(R.id.feekback_edit);
        subButton = (Button) findViewById(R.id.feekback_btn);
        subButton.setOnClickListener(this);
        phoneTv = (TextView) findViewById(R.id.feedback_phone_tv);
        phoneTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.feekback_btn:
            // Trimming first makes input made only of spaces count as empty.
            feekback = feekbackEt.getText().toString().trim();
            if (feekback == null || feekback.length() == 0) {
                showToast("提交意见内容不能为空！");
            } else {
                showProgress();
                if (User.token != null) {
                    MainAsyncTask mainAsyncTask = new MainAsyncTask("addFeedback",
                            handler, R.id.feedback_addfeedback);
                    // The text is read again without trimming, so it is sent exactly as typed.
                    mainAsyncTask.execute(User.token, feekbackEt.getText().toString());
                } else {
                    // Without a token, login is started with an intent back to this screen, so the
                    // user returns here to send again.
                    Intent intent = new Intent(this, FeekbackActivity.class);
                    startActivityForLogin(intent);
                }
            }
            break;
        case R.id.feedback_phone_tv:
            showDialog(DIALOG_CUSTOMER_SERVICE_ID);
            break;
        default:
            super.onClick(v);
            break;
        }

    }

    @Override
    public void handleResult(Message msg) {
        // Only the submit reply is handled; other message ids are ignored here.
        if (msg.what == R.id.feedback_addfeedback) {
            cancelProgress();
            // A null reply closes the progress indicator but shows no message.
            if (msg.obj != null) {
                result = (Integer) msg.obj;
                if (result == 1) {
                    showToast("提交成功!");
                    feekbackEt.setText("");
                } else {
                    showToast("提交失败!");
                }
            }
        }
    }

}
