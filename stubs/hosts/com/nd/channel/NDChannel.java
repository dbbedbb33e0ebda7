/*
 * Stand-in for NetDragon's channel statistics SDK (com.nd.channel.NDChannel), which reports the
 * channel the app was installed from. It is a stand-in: there is no statistics server here, so
 * the upload is taken as done and the callback answers 0 (success) on the main thread.
 */
package com.nd.channel;

import android.content.Context;
import android.os.Handler;

public class NDChannel {

	public interface NdChannelCallbackListener<T> {
		/** responseCode: 0 when the channel id was taken. */
		void callback(int responseCode);
	}

	public static void ndUploadChannelId(int channelId, Context context, final NdChannelCallbackListener<Object> listener) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.callback(0);
			}
		});
	}
}
