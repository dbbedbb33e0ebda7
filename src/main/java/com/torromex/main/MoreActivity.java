/*
 * Shows the "more" screen: the current delivery province, rows for choosing a province, feedback
 * (which needs a login), customer service, about and, when Config.supportUpdate() is true, a
 * client update check. Clicks start other screens or dialogs. Results from background tasks and
 * the province picker come back through handleResult and onActivityResult. Every province change
 * ends in changeProvinceCallBack, which saves the province and refreshes the label. The update
 * dialog reads downloadVO, so it is only offered after the download-url task has finished and its
 * result has shown the "new" marker.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Cart;
import com.mivilor.util.LocationUtil;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.system.DownloadVO;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends MainActivity {
	private LinearLayout provinceLinear;
	private LinearLayout feedbackLinear;
	private LinearLayout phoneLinear;
	private LinearLayout updateLinear;
	private LinearLayout aboutLinear;

	private TextView provinceTv;
	private View updateLine;
	private View updateNew;
	private DownloadVO downloadVO;
	private MainAsyncTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		setTitle("更多");
		initViews();
	}

	@Override
	public void initViews() {
		provinceLinear = (LinearLayout) findViewById(R.id.more_province_linear);
		provinceLinear.setOnClickListener(this);
		provinceTv = (TextView) findViewById(R.id.more_province_tv);
		provinceTv.setText(LocationUtil.getProvinceName(User.provinceId));

		feedbackLinear = (LinearLayout) findViewById(R.id.more_feedback_linear);
		feedbackLinear.setOnClickListener(this);

		phoneLinear = (LinearLayout) findViewById(R.id.more_phone_linear);
		phoneLinear.setOnClickListener(this);

		updateLinear = (LinearLayout) findViewById(R.id.more_update_linear);
		updateLinear.setOnClickListener(this);
		updateLine = findViewById(R.id.more_update_line);

		updateNew = findViewById(R.id.more_update_new);
		updateNew.setVisibility(View.GONE);

		aboutLinear = (LinearLayout) findViewById(R.id.more_about_linear);
		aboutLinear.setOnClickListener(this);

		// When updates are supported, the version check starts at once, and its result is handled
		// under system_getclientapplicationdownloadurl; otherwise both the update row and its
		// divider are hidden, so that row can't be clicked.
		if (Config.supportUpdate()) {
		// 获取最新版本信息
			task = new MainAsyncTask("getClientApplicationDownloadUrl", handler,
					R.id.system_getclientapplicationdownloadurl);
			task.execute(DBHelper.getTrader());
			updateLinear.setVisibility(View.VISIBLE);
			updateLine.setVisibility(View.VISIBLE);
		} else {
			updateLinear.setVisibility(View.GONE);
			updateLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_province_linear:
			Intent intent = new Intent(this, ProvinceActivity.class);
			// The title province button id is used as the request code, and onActivityResult
			// matches on that same id.
			startActivityForResult(intent, R.id.common_title_province_btn);
			break;
		case R.id.more_feedback_linear:
			intent = new Intent(this, FeekbackActivity.class);
			startActivityForLogin(intent);
			break;
		case R.id.more_phone_linear:
			showDialog(DIALOG_CUSTOMER_SERVICE_ID);
			break;
		case R.id.more_update_linear:
			// Offers the update dialog only if the check has finished and the "new" marker is
			// actually on screen (isShown); in every other case a plain alert with the updata_old
			// message is shown.
			if (task.getStatus() == AsyncTask.Status.FINISHED && updateNew.isShown()) {
				showDialog(R.id.update_app_dialog);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.load_alert_title)
				.setIcon(R.drawable.icon)
				.setMessage(getResources().getString(R.string.updata_old))
				.setPositiveButton(
						getResources().getString(R.string.button_ok), null)
						.create();
				alertDialog.show();
			}
			break;
		case R.id.more_about_linear:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		// This is the request code onActivityResult passes to changeProvince, and msg.obj carries
		// the resulting province id as a Long.
		case R.id.home_get_location:
			cancelProgress();
			changeProvinceCallBack((Long) msg.obj);
			getCartCount();
			break;
	// 获取最新版本信息
		case R.id.system_getclientapplicationdownloadurl:
			if (msg.obj != null) {
				downloadVO = (DownloadVO) msg.obj;
				// The marker appears only when the server reports the exact string "true"; any
				// other value leaves it hidden, and the update row then gives the plain alert.
				if (downloadVO.getCanUpdate().equals("true")) {
					updateNew.setVisibility(View.VISIBLE);
				}
			}

			break;
	// 换地址 数字地址
		case R.id.user_changeprovince:
			TheLogger.log("user_changeprovince");
			cancelProgress();
			if (msg.obj != null) {
				Integer intResult = (Integer) msg.obj;
				// Only a result of 1 counts as success; the new id is then parsed from the
				// "changeProvince" string in the message bundle. A null result only cancels the
				// progress indicator.
				if (Integer.valueOf(1).equals(intResult)) {
					changeProvinceCallBack(Long.valueOf(msg.getData()
							.getString("changeProvince")));
					getCartCount();
				} else {
					showToast(R.string.homepersonal_changeprovince_fail);
				}
			}
			break;

	// 非登录下换地址
		case R.id.user_updatecartproductunlogin:
			TheLogger.log("user_updatecartproductunlogin");
			cancelProgress();
			// A non-null product list trims the local cart; the province from
			// "updateCartProductUnlogin" is applied even when the list is null.
			List<ProductVO> productVOs = (List<ProductVO>) msg.obj;
			if (productVOs != null) {
				filterLocalCart(productVOs);
			}
			changeProvinceCallBack(Long.valueOf(msg.getData()
					.getString("updateCartProductUnlogin")));
			break;
		default:
			super.handleResult(msg);
			break;
		}
	}

	/**
	 * 处理省份选择页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 省份转换
			case R.id.common_title_province_btn:
				// The current province is the default for the "reveiver_type" extra, so a missing
				// extra or the same province skips the network call.
				long newProvinceId = data.getLongExtra("reveiver_type",
						User.provinceId);
				if (newProvinceId != User.provinceId) {
					showProgress();
					changeProvince(newProvinceId, handler,
							R.id.home_get_location);
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 修改配送地址后回调
	 * 
	 * @param locationProvinceId
	 */
	private void changeProvinceCallBack(Long locationProvinceId) {
		saveNewProvice(locationProvinceId);
		// The label reads User.provinceId rather than the argument, so it shows the new name only
		// once saveNewProvice has updated that field.
		provinceTv.setText(LocationUtil.getProvinceName(User.provinceId));
	}

	/**
	 * 非登录修改地址后，过滤本地购物车中的商品
	 * 
	 * @param productVOs
	 */
	private void filterLocalCart(List<ProductVO> productVOs) {
		// Keeps each locally stored cart entry whose productId matches a returned product. For
		// example, local [A,B,C] and returned [A,C] keep [A,C] and cartTotal becomes 2. A returned
		// id listed twice adds the local entry twice. An empty stored string makes Gson return
		// null, so "[]" is saved and the total is 0.
		List<ProductVO> productVOList = new Gson().fromJson(
				spCache.getString("localCart", ""),
				new TypeToken<List<ProductVO>>() {
				}.getType());
		List<ProductVO> newProductVOList = new ArrayList<ProductVO>();
		if (productVOList != null) {
			for (ProductVO productVO : productVOList) {
				for (ProductVO pVO : productVOs) {
					if (productVO.getProductId().equals(pVO.getProductId())) {
						newProductVOList.add(productVO);
					}
				}
			}
		}
		spCache.edit()
				.putString("localCart",
						new Gson().toJson(newProductVOList)).commit();
		Cart.cartTotal = newProductVOList == null ? 0 : newProductVOList.size();
		setCartImage();
	}

	/**
	 * 对话框初始化
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.update_app_dialog:
			// showDialog(int) caches the dialog for each id, so the remark and button labels come
			// from downloadVO as it was when the dialog was first shown.
			final SharedPreferences sharedPreferences = sp;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.load_alert_title);
			builder.setIcon(R.drawable.icon);
			builder.setMessage(downloadVO.getRemark());
			int no_update_message = R.string.updata_cancel;
			// A forced update only changes the negative button's label; that button still just
			// closes the dialog.
			if (downloadVO.getForceUpdate() != null && downloadVO.getForceUpdate().equals("true")) {
				no_update_message =R.string.updata_no;
			}
			builder.setNegativeButton(no_update_message,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
				}
			});

			builder.setPositiveButton(R.string.updata_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {						
					// The URL is published in the static DBHelper.url as well as passed as the
					// "url" extra of the action intent. Clearing LOADING_LAST_CANCEL_UPDATE_TIME
					// and finishing also happen in the neutral button.
					DBHelper.url = downloadVO.getDownloadUrl();
					Intent intent = new Intent("com.torromex.main.ThestoreUpdateActivity");
					intent.putExtra("url", DBHelper.url);
					startActivity(intent);
					sharedPreferences.edit()
					.putLong("LOADING_LAST_CANCEL_UPDATE_TIME",
							0).commit();
					finish();
				}
			});
			builder.setNeutralButton(R.string.more_download,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {							
					// Opens the URL through ACTION_VIEW only when it is non-null, but the
					// preference reset and finish() happen in either case.
					if (downloadVO.getDownloadUrl() != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(downloadVO.getDownloadUrl()));
						startActivity(intent);
					}
					sp.edit()
					.putLong("LOADING_LAST_CANCEL_UPDATE_TIME",
							0).commit();
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
