package com.torromex.alipay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.alipay.host.SecurePayService;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks that the secure-payment app is there before paying, and offers it when it is not: the
 * plug-in apk bundled in assets (PartnerConfig.ALIPAY_PLUGIN_NAME) is copied to the cache and its
 * path sent to the handler as AlixId.RQF_INSTALL_CHECK, after which the screen calls
 * closeProgress and showInstallConfirmDialog.
 */
public class MobileSecurePayHelper {

	private final Context mContext;
	private final Handler mHandler;
	private ProgressDialog mProgress;

	public MobileSecurePayHelper(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/** True when the payment app is installed; otherwise starts preparing its installer. */
	public boolean detectMobile_sp() {
		if (SecurePayService.isInstalled()) {
			return true;
		}
		mProgress = ProgressDialog.show(mContext, null, "正在检测安全支付服务版本", false, true);
		new Thread(new Runnable() {
			public void run() {
				String cachePath = copyPlugin();
				mHandler.sendMessage(mHandler.obtainMessage(AlixId.RQF_INSTALL_CHECK, cachePath));
			}
		}).start();
		return false;
	}

	/** The copied plug-in's path, or null when the build bundles none. */
	private String copyPlugin() {
		File file = new File(mContext.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = mContext.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			file.setReadable(true, false);
			return file.getAbsolutePath();
		} catch (Exception e) {
			BaseHelper.log("MobileSecurePayHelper", "no plug-in to install: " + e);
			return null;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public void closeProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mProgress = null;
	}

	/**
	 * Asks to install the payment app from cachePath, or to pay the order on the WAP payment page
	 * instead.
	 */
	public void showInstallConfirmDialog(final Context context, final String cachePath,
			final Long gatewayId, final Long orderId, Integer orderType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("安装提示")
				.setMessage("为保证您的交易安全，需要安装安全支付服务才能进行付款。")
				.setNegativeButton("取消", null)
				.setNeutralButton("网页支付", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent("com.torromex.main.WapOnlinePayActivity");
						it.putExtra("GATEWAY_ID", gatewayId);
						it.putExtra("ORDER_ID", String.valueOf(orderId));
						context.startActivity(it);
					}
				});
		if (cachePath != null) {
			builder.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(cachePath)),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			});
		}
		builder.show();
	}
}
