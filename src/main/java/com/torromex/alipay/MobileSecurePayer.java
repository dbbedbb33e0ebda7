package com.torromex.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.host.SecurePayService;

/**
 * Hands a signed order to the secure-payment host and passes its answer
 * ("resultStatus={code};memo={...};result={...}", paid only for 9000) to the caller's handler.
 */
public class MobileSecurePayer {

	/**
	 * Runs the payment off the main thread; the answer arrives as a message with the given what and
	 * the answer string as obj.
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat,
			Activity activity) {
		new Thread(new Runnable() {
			public void run() {
				String strRet = SecurePayService.pay(strOrderInfo);
				callback.sendMessage(callback.obtainMessage(myWhat, strRet));
			}
		}).start();
		return true;
	}
}
