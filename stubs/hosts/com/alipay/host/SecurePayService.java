/*
 * Stand-in for the Alipay secure-payment app (安全支付服务), the billing host that
 * com.torromex.alipay.MobileSecurePayer hands a signed order to. It is a stand-in: it is part of
 * this build, so it counts as installed, it takes no money and every order answers unpaid
 * (a resultStatus other than 9000). Only a test's own call to setAnswerForTest changes the status.
 */
package com.alipay.host;

public final class SecurePayService {
	/** The status the host answers when an order was not paid. */
	public static final String UNPAID = "6001";
	private static String answerForTest;

	private SecurePayService() {
	}

	public static boolean isInstalled() {
		return true;
	}

	/**
	 * Takes the signed order string and answers "resultStatus={code};memo={text};result={order}".
	 * Blocks like the real host does, so callers run it off the main thread.
	 */
	public static String pay(String orderInfo) {
		String status = answerForTest != null ? answerForTest : UNPAID;
		String memo = "9000".equals(status) ? "支付成功" : "未支付";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
	}

	/** For tests only: the status the next answers carry (e.g. "9000"); null goes back to unpaid. */
	public static void setAnswerForTest(String resultStatus) {
		answerForTest = resultStatus;
	}
}
