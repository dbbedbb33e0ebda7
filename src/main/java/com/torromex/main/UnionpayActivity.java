/*
 * onCreate starts a MainAsyncTask tagged R.id.order_cupsignature, passing the user token and the
 * order id. The handler delivers the signed order to handleResult, which calls PaymentPlugin.pay
 * and writes the outcome into the answer view. Messages with any other tag go to the parent class.
 */
package com.torromex.main;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.unionpay.host.PaymentPlugin;

/**
 * 银联支付: asks the server to sign the order given by the "orderId" extra (CUPSignature), hands
 * the signed order to the UnionPay payment plug-in and shows the plug-in's answer.
 */
public class UnionpayActivity extends MainActivity {

	private String orderId;
	private TextView mAnswerTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.unionpay);
		setLeftButton();
		setTitle(R.string.unionpay_title);
		orderId = getIntent().getStringExtra("orderId");
		// Without an order id there is nothing to sign, so the screen closes, and the return keeps
		// initViews and the request from running.
		if (TextUtils.isEmpty(orderId)) {
			finish();
			return;
		}
		// This has to run before the network check, because the offline branch writes into
		// mAnswerTextView.
		initViews();
		if (isConnectNet()) {
			showProgress();
			MainAsyncTask mainAsyncTask = new MainAsyncTask(MainAsyncTask.ORDER_CUPSIGNATURE,
					handler, R.id.order_cupsignature);
			mainAsyncTask.execute(User.token, orderId);
		} else {
			mAnswerTextView.setText(R.string.net_null);
		}
	}

	@Override
	public void initViews() {
		TextView orderTextView = (TextView) findViewById(R.id.unionpay_order_tv);
		orderTextView.setText(getString(R.string.unionpay_order, orderId));
		mAnswerTextView = (TextView) findViewById(R.id.unionpay_answer_tv);
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.order_cupsignature:
			cancelProgress();
			String signedOrder = (String) msg.obj;
			// A null or empty signed order means signing failed, so the plug-in is never called.
			if (TextUtils.isEmpty(signedOrder)) {
				mAnswerTextView.setText(R.string.unionpay_sign_fail);
				break;
			}
			String respCode = PaymentPlugin.pay(signedOrder);
			if (PaymentPlugin.PAID.equals(respCode)) {
				mAnswerTextView.setText(R.string.unionpay_paid);
			} else {
				// Any response code other than PAID, including null, is shown verbatim in the
				// unpaid message.
				mAnswerTextView.setText(getString(R.string.unionpay_unpaid, respCode));
			}
			break;
		default:
			super.handleResult(msg);
			break;
		}
	}
}
