/*
 * Downloads an APK from the "url" extra into external storage, shows progress, then opens the
 * system package installer. initViews finishes at once if the URL or SD card is missing; otherwise
 * download runs FileDownloader on a worker thread. Its listener posts messages to handler: -1 for
 * failure, 1 for progress (throttled), 0 for completion. handleResult updates the bar and labels,
 * or checks the final size and calls installApp. The back key sends the user to the home screen
 * instead of leaving the update.
 */
package com.torromex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.net.FileDownloader;
import com.mivilor.util.Util;

import java.io.File;

public class ThestoreUpdateActivity extends MainActivity {
	private ProgressBar progressBar;
	private TextView resultView;
	/** 文件大小 */
	long mFileSize = 1;
	private String fileName;
	private TextView already;
	/**
	 * Time of the last progress message; used to send progress at most about every 100 ms.
	 */
	long lastSizefreshTime = System.currentTimeMillis();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(-1);
		setBottomView(-1);
		setContentView(R.layout.thestore_update);
		initViews();
	}

	@Override
	public void initViews() {
		final String urlStr = getIntent().getStringExtra("url");
		if(urlStr == null) {
			finish();
			return;
		}
		progressBar = (ProgressBar) findViewById(R.id.downloadbar);
		// The bar uses 0..1000 (tenths of a percent), not 0..100.
		progressBar.setMax(1000);
		resultView = (TextView) findViewById(R.id.update_result);
		already = (TextView) findViewById(R.id.already_download);
		//检查SD卡是否存在
		File savedir = checkMemory();
		if (savedir != null) {
			download(urlStr, savedir);			
		} else {
			finish();
		}
	}

	/**
	 * 检查SD卡是否存在，存在则返回下载保存目录
	 * @return
	 */
	private File checkMemory() {
		File savedir = null;
		if (Util.isExistSdCard()) {
			savedir = Environment.getExternalStorageDirectory();
		} else {
			Toast.makeText(this, R.string.update_input_sdcard, Toast.LENGTH_LONG).show();
		}
		return savedir;
	}

	/**
	 * 拦截后退键，返回桌面
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Launches the home screen and consumes the key instead of finishing this activity.
			// Every other key returns false without calling super.
			Intent itHome = new Intent(Intent.ACTION_MAIN);
			itHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			itHome.addCategory(Intent.CATEGORY_HOME);
			startActivity(itHome);
			flag = true;
		}
		return flag;
	}

	/**
	 * 开通线程从网上下载apk
	 */
	private void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
						FileDownloader loader = new FileDownloader(ThestoreUpdateActivity.this, path, savedir, 5);
						loader.download(new FileDownloader.DownloadProgressListener() {

							@Override
							public void onDownloadStart(long fileSize, File file) {
								// A null file is treated as a failure, and the error message
								// closes the activity.
								if(file == null) {
									handler.obtainMessage(-1).sendToTarget();
								} else {
									mFileSize = fileSize;
									fileName = file.getAbsolutePath();
								}
							}

							@Override
			    			public void onDownloadSize(long size) {
			    				if (System.currentTimeMillis()-lastSizefreshTime>100) {
									lastSizefreshTime = System.currentTimeMillis();
									Message msg = new Message();
			        				msg.what = 1;
			        				msg.getData().putLong("size", size);
			        				handler.sendMessage(msg);
								}
			    			}

							@Override
							public void onDownloadFinish(long size) {
								Message msg = new Message();
								msg.what = 0;
								msg.getData().putLong("size", size);
								handler.sendMessage(msg);
								Log.i("Update", " Down finish, size=" + size);
							}
							
			    			
			    		});
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(-1).sendToTarget();
					}
			}
		}).start();
	}

	@Override
	public void handleResult(Message msg) {
		switch(msg.what) {			
    		case -1:
    			Toast.makeText(this, R.string.update_error, Toast.LENGTH_LONG).show();
    			finish();
    			break;
    		case 1:
    			// Example: 512000 of 1024000 bytes gives 500 on the bar, then 0.5 and 50%, with
    			// the label "500kb/1000kb".
    			progressBar.setProgress((int)(msg.getData().getLong("size")*1000/mFileSize));
    			float num = (float)progressBar.getProgress()/progressBar.getMax();
    			int result = (int)(num*100);
    			resultView.setText(result+ "%");
    			already.setText((msg.getData().getLong("size")/1024) + "kb/" + mFileSize/1024 + "kb");
    			break;
    		case 0:
    			// The installer starts only if the finished byte count equals the size reported at
    			// start; otherwise the activity just closes.
    			if (msg.getData().getLong("size") == mFileSize) {
    				Toast.makeText(this, R.string.update_success, Toast.LENGTH_LONG).show();
        			installApp();
				} else {
					Log.w("Update", "download failed");
				}
    			finish();
    			break;
    		default:
    			super.handleResult(msg);
		}
	}
	
	/**
     * 安装apk
     */
	public void installApp() {
		// fileName is set only by a successful onDownloadStart; the installer is launched only if
		// the file still exists.
		if(fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
				startActivity(install);
		    }
		}
	}
	
	

}
