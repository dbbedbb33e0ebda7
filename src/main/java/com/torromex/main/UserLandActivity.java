/*
 * The login button checks both fields and calls login, which starts loginV3. handleResult receives
 * a LoginResult and, on code 1, stores the credentials and calls landed. Registration and the
 * Alipay sign-in run as sub-activities, and their results come back through onActivityResult. A
 * new registration logs in with the name and password it returns. The Alipay path forwards a
 * one-time code to AuthorizeActivity and lands with the token that screen returns.
 */
package com.torromex.main;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.user.LoginResult;

/**
 * Login screen. Screens behind login come here with the screen to go on to in USER_ACTION and
 * their own extras; after the login (loginV3, or an Alipay account authorized for the store) the
 * user is kept, the local cart is merged and that screen is started.
 */
public class UserLandActivity extends MainActivity {
	/**
	 * Request codes that keep the three sub-activity results apart in onActivityResult; they must
	 * stay distinct.
	 */
	private static final int REQUEST_REGIST = 1;
	private static final int REQUEST_ALIPAY = 2;
	private static final int REQUEST_AUTHORIZE = 3;

	private EditText userEdit;
	private EditText passwordEdit;
	/**
	 * The name and password of the login in progress. They are held here until the answer arrives,
	 * so User receives them only after the server accepts them.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.userland);
		setTitle(R.string.userland_title);
		setLeftButton();
		setRightSquareButton(getString(R.string.userland_right_btn));
		initViews();
	}

	@Override
	public void initViews() {
		userEdit = (EditText) findViewById(R.id.userland_user_et);
		passwordEdit = (EditText) findViewById(R.id.userland_password_et);
		cleanEditText(userEdit, (Button) findViewById(R.id.userland_id_clear));
		cleanEditText(passwordEdit, (Button) findViewById(R.id.userland_txt_clear));
		findViewById(R.id.userland_button_land).setOnClickListener(this);
		findViewById(R.id.userland_union_alipay).setOnClickListener(this);
		// Prefills the last known user name, so a returning user only has to type the password.
		if (User.username != null) {
			userEdit.setText(User.username);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userland_button_land:
			if (Util.isEmpty(userEdit)) {
				showToast(R.string.userland_user_isempty);
			} else if (Util.isEmpty(passwordEdit)) {
				showToast(R.string.userland_password_isempty);
			} else {
				login(Util.getEditString(userEdit), Util.getEditString(passwordEdit));
			}
			break;
		case R.id.common_title_right_square_btn:
			startActivityForResult(new Intent(this, UserRegActivity.class), REQUEST_REGIST);
			break;
		case R.id.userland_union_alipay:
			startActivityForResult(new Intent(this, AlipayLandActivity.class), REQUEST_ALIPAY);
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * Registration also calls this, so the pending credentials are recorded here rather than in
	 * onClick.
	 */
	private void login(String name, String pwd) {
		username = name;
		password = pwd;
		showProgress();
		// Arguments go to loginV3 by position: trader, province, name and password, then a 1 and
		// three empty strings for the remaining parameters.
		new MainAsyncTask("loginV3", handler, R.id.user_loginv3, false).execute(DBHelper.getTrader(),
				User.provinceId, name, pwd, 1, "", "", "");
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.user_loginv3:
			cancelProgress();
			LoginResult result = (LoginResult) msg.obj;
			// A null result means the task got no answer, which is reported as a network problem.
			if (result == null) {
				showToast(R.string.net_null);
			} else if (result.getResultCode() == 1) {
				User.username = username;
				User.password = password;
				landed(result.getToken());
			} else {
				showToast(result.getErrorInfo());
			}
			break;
		default:
			super.handleResult(msg);
		}
	}

	/** Keeps the user, merges the local cart and goes on to the screen that asked for the login. */
	private void landed(String token) {
		// The token goes into User before it is saved and before the other after-login steps run.
		User.token = token;
		Config.app().saveToken();
		loginSuccess();
		getUnPayMallOrder();
		// The forwarded intent copies this screen's extras, so the target receives what its caller
		// originally passed. USER_ACTION is removed before the component is set. Without
		// USER_ACTION, the screen simply closes and returns to whatever opened it.
		ComponentName next = getIntent().getParcelableExtra("USER_ACTION");
		if (next != null) {
			Intent intent = new Intent(getIntent());
			intent.removeExtra("USER_ACTION");
			startActivity(intent.setComponent(next));
		}
		// Reached on both paths, so the login screen is gone from the back stack after any
		// success.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled sub-activity, or one that returns no data, leaves the user on this screen
		// with nothing changed.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_REGIST:
			showToast(R.string.userland_regist_success);
			login(data.getStringExtra("username"), data.getStringExtra("password"));
			break;
		case REQUEST_ALIPAY:
			// The sign-in page comes back with the account's one-time code, which the user
			// authorizes the store to use.
			Intent intent = new Intent(this, AuthorizeActivity.class);
			// ALIPAY_USER is parsed as a URI and only its "random" query parameter is forwarded.
			// If that parameter is missing, null is passed on.
			intent.putExtra("random", Uri.parse(data.getStringExtra("ALIPAY_USER")).getQueryParameter("random"));
			startActivityForResult(intent, REQUEST_AUTHORIZE);
			break;
		case REQUEST_AUTHORIZE:
			// No password was typed on this path, so any earlier password in User is cleared
			// before landing.
			User.password = null;
			landed(data.getStringExtra("token"));
			break;
		}
	}
}
