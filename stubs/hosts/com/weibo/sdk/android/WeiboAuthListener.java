/*
 * Stand-in for the Sina Weibo Android SDK's sign-in listener (a stand-in for the outside SDK).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values holds "access_token" and "expires_in" (seconds) as strings. */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
