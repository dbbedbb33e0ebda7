/*
 * Stand-in for UnionPay's mobile payment plug-in (银联手机支付插件), the billing host that
 * com.torromex.main.UnionpayActivity hands a signed order to. It is a stand-in: it takes no money
 * and every order answers unpaid (a response code other than PAID). Only a test's own call to
 * setAnswerForTest changes the code.
 */
package com.unionpay.host;

public final class PaymentPlugin {
	public static final String PAID = "0000";
	/** The code the plug-in answers when an order was not paid. */
	public static final String UNPAID = "9999";
	private static String answerForTest;

	private PaymentPlugin() {
	}

	/** Takes the merchant-signed order and answers the response code of the payment. */
	public static String pay(String signedOrder) {
		return answerForTest != null && signedOrder != null && signedOrder.length() > 0 ? answerForTest : UNPAID;
	}

	/** For tests only: the code the next answers carry (e.g. PAID); null goes back to unpaid. */
	public static void setAnswerForTest(String respCode) {
		answerForTest = respCode;
	}
}
