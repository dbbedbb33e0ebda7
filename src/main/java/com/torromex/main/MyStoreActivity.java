/*
 * Shows the account page: the nickname, badges with the order and favorite counts, links to
 * orders, favorites and addresses, and logout. initViews starts the session-user request, and
 * onResume refreshes the favorites count every time the page is shown; every result arrives in
 * handleResult under its request id. The order badge is filled from Cart.mall_order_count once the
 * user result arrives. The favorite badge comes from the favorites page total or from the
 * favorites screen's result. Logout runs after confirmation and, whatever its result, clears the
 * stored token and returns to HomeActivity.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Cart;
import com.mivilor.util.User;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.favorite.FavoriteVO;
import com.prinevo.mobile.vo.user.UserVO;

/**
 * 会员中心
 */
public class MyStoreActivity extends MainActivity {

	private TextView usernameTv;// 用户昵称

	private LinearLayout myorderLinear;// 我的商城订单
	private LinearLayout myfavoritesLinear;// 我的商城收藏夹
	private LinearLayout addressLinear;// 我的地址

	private TextView mallCountText; // 商城订单的数目
	private TextView mallFavoriteText; // 商城收藏的数目

	private UserVO userVO;
	private long mallOrderNum;
	private int mallFavoriteNum;
	/**
	 * Request code for the favorites screen; its result carries the new count under the extra
	 * "FAVORITENUM".
	 */
	private final int FAVORITENUM = 1;

	private MainAsyncTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystore);
		setTitle("我的账户");
		initViews();
		setLeftButton();
		setRightSquareButton("注销");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the favorite badge catches up with changes made on other
		// screens.
		getFavorite();
	}

	/**
	 * 商城收藏列表
	 */
	private void getFavorite() {

		MainAsyncTask mainAsyncTask = new MainAsyncTask("getMyFavoriteList", handler, R.id.favorite_getmyfavoritelist);
		// Only the total size of the returned page is used.
		mainAsyncTask.execute(User.token, null, currentPage, pageSize);

	}

	@Override
	public void initViews() {
		usernameTv = (TextView) findViewById(R.id.mystore_username_tv);

		myorderLinear = (LinearLayout) findViewById(R.id.mystore_myorder_linear);
		myorderLinear.setOnClickListener(this);
		
		mallCountText = (TextView) findViewById(R.id.groupon_order_num_image);
		mallFavoriteText = (TextView) findViewById(R.id.groupon_favorite_num_image);

		myfavoritesLinear = (LinearLayout) findViewById(R.id.mystore_myfavorites_linear);
		myfavoritesLinear.setOnClickListener(this);

		addressLinear = (LinearLayout) findViewById(R.id.mystore_address_linear);
		addressLinear.setOnClickListener(this);

		showProgress();
		this.task = new MainAsyncTask("getMyPrinevoSessionUser", handler, R.id.user_getmyyihaodiansessionuser);
		this.task.execute(User.token);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right_square_btn:
			showDialog(R.id.user_logout);
			break;
		case R.id.mystore_myorder_linear:// 我的商城订单
			Intent intent = new Intent(this, MyOrderActivity.class);
			startActivity(intent);
			break;

		case R.id.mystore_myfavorites_linear:// 我的商城收藏夹
			Intent intent1 = new Intent(this, MyFavoriteActivity.class);
			startActivityForResult(intent1, FAVORITENUM);
			break;
		case R.id.mystore_address_linear:// 我的地址
			Intent intent2 = new Intent(this, UserReceiver.class);
			intent2.putExtra("SET_GOODRECEIVER", R.id.set_goodreceiver_from_mystore);
			startActivity(intent2);
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FAVORITENUM:
			if (resultCode == RESULT_OK) {
				// Keeps the current count when the extra is absent.
				mallFavoriteNum = data.getIntExtra("FAVORITENUM", mallFavoriteNum);
				setFavoriteNumber();
			}
			break;

		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.user_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.load_alert_title);
			builder.setMessage(getResources().getString(R.string.mystore_logout_title));
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					// Without a network connection, confirming does nothing.
					if (isConnectNet()) {
						showProgress();
						task = new MainAsyncTask("logout", handler, R.id.user_logout);
						task.execute(User.token);
					}
				}
			});
			builder.setNegativeButton(R.string.order_cancel_btn_str, null);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/** 设置商城订单的数目 */
	public void setMallNumber() {
		mallOrderNum = Cart.mall_order_count;
		// Zero or less hides the badge with INVISIBLE, which keeps its space; 1 to 99 show the
		// number, and anything larger shows "99+", so 150 shows "99+".
		if (mallOrderNum <= 0) {
			mallCountText.setVisibility(View.INVISIBLE);
		} else {
			mallCountText.setVisibility(View.VISIBLE);
			if (mallOrderNum < 10) {
				mallCountText.setText(mallOrderNum + "");
			}
			if (mallOrderNum < 100 && mallOrderNum > 9) {
				mallCountText.setText(mallOrderNum + "");
			}
			if (mallOrderNum > 99) {
				mallCountText.setText("99+");
			}
		}
	}

	/** 设置收藏的数目 */
	public void setFavoriteNumber() {
		if (mallFavoriteNum <= 0) {
			mallFavoriteText.setVisibility(View.INVISIBLE);
		} else {
			mallFavoriteText.setVisibility(View.VISIBLE);
			if (mallFavoriteNum > 99) {
				mallFavoriteText.setText("99+");
			} else {
				mallFavoriteText.setText(mallFavoriteNum + "");
			}
		}
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.favorite_getmyfavoritelist:
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				Page<FavoriteVO> page = (Page<FavoriteVO>) msg.obj;
				// The total across all pages, not just the fetched page.
				mallFavoriteNum = page.getTotalSize();
				setFavoriteNumber();
			}
			break;
		case R.id.user_getmyyihaodiansessionuser:
			if (msg.obj != null) {
				userVO = (UserVO) msg.obj;
				// The real name is preferred; an empty or null one falls back to the username.
				if(TextUtils.isEmpty(userVO.getUserRealName())){
					usernameTv.setText("用户昵称 " + userVO.getUsername());
				}else{ 
				usernameTv.setText("用户昵称 " + userVO.getUserRealName());
				}
				// The order badge is set only when a user came back.
				setMallNumber();
			}
			// Progress is dismissed even when no user came back.
			cancelProgress();
			break;
		case R.id.user_logout:

			// Runs for any logout result, since msg.obj is not checked.
			AccessTokenKeeper.clear(getApplicationContext());
			// 退出然后移除 token
			User.token = null;
			Config.app().saveToken();

			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			// The cart total is reset together with the session.
			Cart.cartTotal = 0L;
			finish();
			break;
		default:
			// Only unhandled ids reach super.handleResult; the cases above do not call it.
			super.handleResult(msg);
			break;
		}
	}
}
