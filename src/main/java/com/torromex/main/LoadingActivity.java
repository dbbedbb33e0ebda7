/*
 * Acts as the launch screen. On create or restart it either lets the user pick a server set or
 * goes straight to an update check, and the check's result decides whether an update dialog
 * appears or the home screen starts. The asynchronous check reports back through handleResult,
 * which stores the result in downloadVO before onCreateDialog reads it, and instance state carries
 * that value across recreation. On the first run it also installs a launcher shortcut and starts
 * three timed image downloads, whose reports a handler batches and sends to the server. Starting
 * the home screen also requests cart and order data and registers launch info.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.nd.channel.NDChannel;
import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.LocationUtil;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.system.DownloadVO;
import com.prinevo.mobile.vo.user.LoginResult;

import java.io.BufferedInputStream;
import java.net.URL;

public class LoadingActivity extends MainActivity {
	
	/**
	 * Latest update-check task. checkUpdate cancels it before replacing it, and finish cancels it
	 * so no late result arrives.
	 */
	MainAsyncTask mainAsyncTask;
	/**
	 * Update-check result, set in handleResult before the update dialog is shown. That dialog and
	 * handleUpdateCacel both read it, so it must be non-null when either runs.
	 */
	private DownloadVO downloadVO;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and count and
	 * sBuilder need no locking. It collects timing reports and uploads them three at a time:
	 * reports A, B and C become one upload of "A<br/>B<br/>C<br/>".
	 */
	Handler h = new Handler() {
		
		private int count = 0;
		private StringBuilder sBuilder = new StringBuilder();
		
		@Override
		public void handleMessage(Message msg) {
			if (Config.isChooseServer()) {
				Log.i("DBHelper", "send Image time to Server : " + msg.obj);
			}
			count ++;
			if (count == 3) {
				sBuilder.append(msg.obj).append("<br/>");
				MainAsyncTask mainAsyncTask = new MainAsyncTask("insertAppErrorLog");
				mainAsyncTask.execute(DBHelper.getTrader(), sBuilder.toString(), "0" ,User.token);
				// Clearing the buffer and resetting the count starts the next batch empty. A
				// partial batch of one or two reports stays buffered until a third arrives.
				sBuilder.setLength(0);
				count = 0;
			} else {
				sBuilder.append(msg.obj).append("<br/>");
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView(-1);
        setBottomView(-1);
        setContentView(R.layout.loading);
        initViews();
        // Runs before the server choice or update check, but does work only on the first run.
        shortcut();
        if (Config.isChooseServer()) {
        	showDialog(R.id.choose_server_dialog);
        } else { 		
        	checkUpdate();
        }
    }
    
    /**
     * Repeats the onCreate branch each time the activity comes back to the front, such as after
     * the wireless settings screen opened by the network dialog, so the check runs again.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		//返回loading
        if (Config.isChooseServer()) {
        	showDialog(R.id.choose_server_dialog);
        } else { 		
        	checkUpdate();
        }
	}
    
    @Override
    public void initViews() {
    	// Reports a channel id only when Config enables it. The callback treats response code 0 as
    	// success and only logs the outcome.
    	if (Config.ndUpload()) {
			NDChannel.ndUploadChannelId(1028, this,
					new NDChannel.NdChannelCallbackListener<Object>() {
						@Override
						public void callback(int responseCode) {
							if (responseCode == 0) {
								Log.i(MainActivity.class.getName(), "ndUpload:success");
							}else {
								Log.i(MainActivity.class.getName(), "ndUpload:fail");
							}
						}
					});
		}
    	
	}

	/**
	 * Builds the three dialogs this screen shows. Android calls this only the first time a given
	 * id is shown and then reuses that dialog, so the one-week check below runs only when the
	 * update dialog is first built.
	 */
	@Override
	public Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
		case R.id.update_app_dialog:
			final SharedPreferences sp = this.sp;
			long lastCancelTime = sp.getLong("LOADING_LAST_CANCEL_UPDATE_TIME", 0);
			// Only the exact string "true" means a forced update; null or any other value is
			// treated as optional.
			boolean isForceUpdate = downloadVO.getForceUpdate() !=null? downloadVO.getForceUpdate().equals("true") : false;
			// a cancelled, non-forced update is not offered again for one week
			if (!isForceUpdate && lastCancelTime != 0 && 
					lastCancelTime < System.currentTimeMillis() && 
						System.currentTimeMillis() < (60*1000*60*24*7 + lastCancelTime)) {
				// Example: if the update was cancelled at time T and it is now T plus three days,
				// the 604,800,000 ms window (7 × 24 × 60 × 60 × 1000) has not passed, so the app
				// starts directly. At T plus eight days the dialog is built. A stored 0 means no
				// pending cancel and never skips, and a stored time later than now also does not
				// skip.
				startApp();
				dialog = super.onCreateDialog(dialogId);
				break;
			}
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.load_alert_title);
			builder.setIcon(R.drawable.icon);
			builder.setMessage(downloadVO.getRemark());
			// A forced update labels the negative button differently, but both labels lead to
			// handleUpdateCacel, which decides between quitting and continuing.
			int no_update_message = (downloadVO.getForceUpdate() != null && downloadVO
						.getForceUpdate().equals("true"))? R.string.updata_no : R.string.updata_cancel;
			builder.setNegativeButton(no_update_message, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							handleUpdateCacel();
						}
					});
			builder.setPositiveButton(R.string.updata_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							DBHelper.url = downloadVO.getDownloadUrl();
							Intent intent = new Intent("com.torromex.main.ThestoreUpdateActivity");
							intent.putExtra("url",DBHelper.url);
							startActivity(intent);
							// Accepting resets the cancel time to 0, so a later non-forced offer
							// is not suppressed.
							sp.edit().putLong("LOADING_LAST_CANCEL_UPDATE_TIME", 0).commit();
							finish();
						}
					});
			
			builder.setNeutralButton(R.string.more_download, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without a URL nothing is opened, but the screen still finishes.
					if (downloadVO.getDownloadUrl() != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(downloadVO.getDownloadUrl()));
					startActivity(intent);
					}
					sp.edit().putLong("LOADING_LAST_CANCEL_UPDATE_TIME", 0).commit();
					finish();
				}
			});
			// Dismissing the dialog with back counts as cancelling, so it follows the same forced
			// or optional rules as the negative button.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					handleUpdateCacel();
				}
			});
				dialog = builder.create();
			break;
		case R.id.choose_server_dialog:
			AlertDialog.Builder builder_s = new AlertDialog.Builder(this);
			builder_s.setTitle(R.string.choose_server);      
			builder_s.setSingleChoiceItems(R.array.loading_server, 0, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// The chosen position indexes four parallel arrays, so each must have at least
			    	// as many entries as the server list. For example, position 2 takes the third
			    	// entry of every array.
			    	Config.THE_MALL_SERVLET_IP = getResources().getStringArray(R.array.loading_1mall_ip)[which];
			    	Config.THE_STORE_SERVLET_IP = getResources().getStringArray(R.array.loading_ip)[which];
			    	Config.THE_MALL_WAPSERVLET_IP = getResources().getStringArray(R.array.loading_1mall_wap_ip)[which];
			    	Config.THE_STORE_WAPSERVLET_IP = getResources().getStringArray(R.array.loading_wap_ip)[which];
			    	// The update check starts only after all four addresses are set, so it uses
			    	// the chosen server.
			    	checkUpdate();
			    	if (dialog != null) {
						dialog.dismiss();
					}
			    }
			});
			builder_s.setNegativeButton(R.string.updata_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder_s.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						finish();
					}
					// Returning true consumes every key, so back closes the dialog only by
					// finishing the activity.
					return true;
				}
			});
			dialog = builder_s.create();
			break;
		case R.id.check_net_dialog:
			AlertDialog.Builder builder_3 = new AlertDialog.Builder(this);
			builder_3.setTitle(R.string.load_alert_title);
			builder_3.setMessage(R.string.load_alert_msg);
			builder_3.setNegativeButton(R.string.loading_exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LoadingActivity.this.finish();
				}
			});
			builder_3.setPositiveButton(R.string.loading_setting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// When the user returns from settings, onRestart runs the network check again.
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			dialog = builder_3.create();
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
		}
		return dialog;
	}
	
	/**
	 * Runs once per install: FIRST_IN defaults to true and is set to false at the end, whether or
	 * not the downloads below succeed. Three threads each fetch one image and post a timing report
	 * to h, and the shortcut broadcast is sent without waiting for them.
	 */
	private void shortcut() {
		final SharedPreferences sp = this.sp;
		boolean flag = sp.getBoolean("FIRST_IN", true);
		if (flag) {
			new Thread() {
				public void run() {
					try {
						// The measured time covers opening the connection and reading up to 10
						// bytes, not decoding the image.
						long starttime = System.currentTimeMillis();
						byte[] bs = new byte[11]; 
						BufferedInputStream  bis = 
							new BufferedInputStream (new URL("http://images.example/N03/M00/09/F9/CgQCs1DbqPCASpmOAAAoEjRO6N098600.jpg").openStream());
						try {
						if (bs != null && bs.length == 11 && bis.markSupported()) {
			                // Marking before the read and resetting after it lets the decoder
			                // below see the stream from its first byte. bs[0] holds the number of
			                // bytes read.
			                bis.mark(10);
			                bs[0] = (byte) bis.read(bs, 1, 10);
			                bis.reset();
			            }
						long endtime = System.currentTimeMillis();
						Drawable.createFromStream(bis, "image.jpg");
						String netType = isConnectWifi()? "WIFI" : "Mobile";
						h.obtainMessage(0, "PIC,provice:" + LocationUtil.getProvinceName(User.provinceId) + ", net type is " + netType + 
								",pic size is 10k"
								 + ", downloadTime is " + (endtime - starttime) + "毫秒").sendToTarget();
						} finally {
							bis.close();
						}
					} catch (Exception e) {
						// Any exception, including a failed connection, is only printed, so no
						// report is sent for that image.
						e.printStackTrace();
					}
				}
			}.start();
			
			new Thread() {
				public void run() {
					try {
						// Same measurement as the first thread, reported as a 50k image.
						long starttime = System.currentTimeMillis();
						byte[] bs = new byte[11]; 
						BufferedInputStream  bis = 
							new BufferedInputStream (new URL("http://images.example/N03/M00/09/F9/CgQCtFDbqV-AGqkdAADJxRlmmTM33800.jpg").openStream());
						try {
						if (bs != null && bs.length == 11 && bis.markSupported()) {
			                bis.mark(10);
			                bs[0] = (byte) bis.read(bs, 1, 10);
			                bis.reset();
			            }
						long endtime = System.currentTimeMillis();
						Drawable.createFromStream(bis, "image.jpg");
						String netType = isConnectWifi()? "WIFI" : "Mobile";
						h.obtainMessage(0, "PIC,provice:" + LocationUtil.getProvinceName(User.provinceId) + ", net type is " + netType + 
								",pic size is 50k"
								 + ", downloadTime is " + (endtime - starttime) + "毫秒").sendToTarget();
						} finally {
							bis.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			
			new Thread() {
				public void run() {
					try {
						// Same measurement again, reported as a 100k image.
						long starttime = System.currentTimeMillis();
						byte[] bs = new byte[11]; 
						BufferedInputStream  bis = 
							new BufferedInputStream (new URL("http://images.example/N00/M00/0E/90/CgQCtlDbqYqAUG_EAAGVnR-PeAc72000.jpg").openStream());
						try {
						if (bs != null && bs.length == 11 && bis.markSupported()) {
			                bis.mark(10);
			                bs[0] = (byte) bis.read(bs, 1, 10);
			                bis.reset();
			            }
						long endtime = System.currentTimeMillis();
						Drawable.createFromStream(bis, "image.jpg");
						String netType = isConnectWifi()? "WIFI" : "Mobile";
						h.obtainMessage(0, "PIC,provice:" + LocationUtil.getProvinceName(User.provinceId) + ", net type is " + netType + 
								",pic size is 100k"
								 + ", downloadTime is " + (endtime - starttime) + "毫秒").sendToTarget();
						} finally {
							bis.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			// Setting duplicate to false asks the launcher not to add a second copy. The target
			// intent reopens this activity as a launcher task.
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	        // 不允许重复创建
	        shortcutintent.putExtra("duplicate", false); 
	        // 需要现实的名称
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
	        // 快捷图片
	        Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher);
	        // 点击快捷图片，运行的程序主入口

	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName(getPackageName(), LoadingActivity.class.getName()));

	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	        sendBroadcast(shortcutintent);
	        sp.edit().putBoolean("FIRST_IN", false).commit();
		}
	}
	
	/**
	 * Only one update check runs at a time, because an earlier one is cancelled first. The result
	 * comes back to handleResult with what equal to R.id.system_getclientapplicationdownloadurl.
	 * Without a connection, the network dialog is shown instead.
	 */
	private void checkUpdate() {
		if (isConnectNet()) {
			if (mainAsyncTask != null) {
				mainAsyncTask.cancel(true);
			}
			mainAsyncTask = new MainAsyncTask("getClientApplicationDownloadUrl", handler, R.id.system_getclientapplicationdownloadurl);
			mainAsyncTask.execute(DBHelper.getTrader());
		} else {
			showDialog(R.id.check_net_dialog);
		}
	}
	
	/**
	 * Opens the home screen, then starts background requests for cart count, unpaid orders and
	 * launch info before closing this screen, so back from home does not return here.
	 */
	private void startApp() {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		LoadingActivity.this.startActivity(intent);
		
		getCartCount();

		getUnPayMallOrder();
        
        sendUA();
	
		LoadingActivity.this.finish();
	}
	
	/**
	 * Reads the device id and line number from TelephonyManager, which needs phone-state
	 * permission, and sends them with the trader through registerLaunchInfo. Either value may be
	 * null when the device does not provide it. The local task shadows the field, so finish does
	 * not cancel it.
	 */
	private void sendUA() {
		
		//设备ID
		String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		//获取本机号码
		String phone = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
		
		MainAsyncTask mainAsyncTask = new MainAsyncTask("registerLaunchInfo");
		mainAsyncTask.execute(DBHelper.getTrader(),deviceId,phone);
		
	}
	
	/**
	 * Routes task results by msg.what; ids not handled here go to the parent class.
	 */
	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.system_getclientapplicationdownloadurl:
			// Starts the app directly when there is no result or Config turns updates off. Only
			// canUpdate equal to "true" shows the dialog.
			if (msg.obj != null && Config.supportUpdate()) {
				downloadVO = (DownloadVO)msg.obj;
				if (downloadVO.getCanUpdate().equals("true")) {
					showDialog(R.id.update_app_dialog);
				} else {
					startApp();
				}
			} else {
				startApp();
			}
			break;
		case R.id.user_loginv3:
			if (msg.obj != null) {
				LoginResult loginResult =(LoginResult) msg.obj;;
				int resultCode =loginResult.getResultCode();
				switch (resultCode) {
				// Result code 1 stores the token and then requests unpaid orders; other codes are
				// ignored.
				case 1:
					User.token= loginResult.getToken();
					getUnPayMallOrder();
					break;

				default:
					break;
				}
			}
			break;
		default:
			super.handleResult(msg);
			break;
		}
	}
	
	/**
	 * A forced update clears the cancel time and quits. An optional one stores the current time,
	 * which the dialog builder compares against the one-week window, then tells the user and
	 * continues into the app.
	 */
	private void handleUpdateCacel() {
		if (downloadVO.getForceUpdate() != null && downloadVO
				.getForceUpdate().equals("true")) {
			sp.edit().putLong("LOADING_LAST_CANCEL_UPDATE_TIME", 0).commit();
			LoadingActivity.this.finish();
		} else {
			sp.edit().putLong("LOADING_LAST_CANCEL_UPDATE_TIME", System.currentTimeMillis()).commit();
			showToast("您取消了更新，1周内不会再次提示。");
			startApp();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so the update dialog and cancel handling still have it after the activity is
		// recreated.
		outState.putSerializable("downloadVO", downloadVO);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Must be set before super, because super restores managed dialogs and may rebuild the
		// update dialog, which reads downloadVO.
		downloadVO = (com.prinevo.mobile.vo.system.DownloadVO) savedInstanceState.getSerializable("downloadVO");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void finish() {
		// After finishing, any running update check is cancelled and its queued result message
		// removed, so handleResult cannot show a dialog or start the app later.
		super.finish();
		if (mainAsyncTask != null) {
			mainAsyncTask.cancel(true);
			handler.removeMessages(R.id.system_getclientapplicationdownloadurl);
		}
	}
}
