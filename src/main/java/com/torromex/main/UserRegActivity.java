/*
 * Runs a registration form with email, password and a captcha code fetched from the server.
 * loadDate requests a new captcha on create, on each "change image" tap and after each failed
 * registration, and the tempToken from that reply is sent with the registration. The register
 * button is enabled only while all three fields are filled and the agreement box is checked; the
 * text watcher and the agreement listener re-check this after each change. A successful registerV2
 * returns the email and password to the caller as RESULT_OK extras and finishes.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.user.RegisterResult;
import com.prinevo.mobile.vo.user.VerifyCodeVO;

public class UserRegActivity extends MainActivity {

	private LinearLayout mRegUserLinear;
	private EditText mRegEmailEdt;
	private Button mRegClearemailBtn;

	private LinearLayout mRegPasswordLinear;
	private EditText mRegPasswordEdt;
	private Button mRegClearpasswordBtn;

	private LinearLayout mRegVerLinear;
	private EditText mRegVerEdt;
	private ImageView mRegVerIv;
	private TextView mRegVerTv;

	private LinearLayout mRegChooseLinear;
	private CheckBox mRegShowpasswordChk;
	private TextView mRegShowpasswordTv;

	private CheckBox mRegDealChk;
	private TextView mRegDealTv;

	private LinearLayout mRegRegistLinear;
	private Button mRegRegistBtn;

	/**
	 * Holds the most recent async request; it is replaced for each captcha or register call.
	 */
	private MainAsyncTask task;

	/**
	 * Token from the latest captcha reply, sent as the last registerV2 argument. It stays null
	 * until the first reply and becomes an empty string when a reply has none.
	 */
	private String tempToken;
	/**
	 * Email and password are kept from the submitted form, so the success handler returns exactly
	 * the values that were sent.
	 */
	private String email;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.user_reg);
		setTitle("注册");
		setLeftButton();
		initViews();
		loadDate();
	}

	@Override
	public void initViews() {
		mRegUserLinear = (LinearLayout) findViewById(R.id.reg_user_linear);
		mRegEmailEdt = (EditText) findViewById(R.id.reg_email_edt);
		mRegClearemailBtn = (Button) findViewById(R.id.reg_clearemail_btn);
		mRegPasswordLinear = (LinearLayout) findViewById(R.id.reg_password_linear);
		mRegPasswordEdt = (EditText) findViewById(R.id.reg_password_edt);
		mRegClearpasswordBtn = (Button) findViewById(R.id.reg_clearpassword_btn);
		mRegVerLinear = (LinearLayout) findViewById(R.id.reg_ver_linear);
		mRegVerEdt = (EditText) findViewById(R.id.reg_ver_edt);
		mRegVerIv = (ImageView) findViewById(R.id.reg_ver_iv);
		mRegVerTv = (TextView) findViewById(R.id.reg_ver_tv);
		mRegChooseLinear = (LinearLayout) findViewById(R.id.reg_choose_linear);
		mRegShowpasswordChk = (CheckBox) findViewById(R.id.reg_showpassword_chk);
		mRegShowpasswordTv = (TextView) findViewById(R.id.reg_showpassword_tv);
		mRegDealChk = (CheckBox) findViewById(R.id.reg_deal_chk);
		mRegDealTv = (TextView) findViewById(R.id.reg_deal_tv);
		mRegRegistLinear = (LinearLayout) findViewById(R.id.reg_regist_linear);
		mRegRegistBtn = (Button) findViewById(R.id.reg_regist_btn);
		cleanEditText(mRegEmailEdt, mRegClearemailBtn);
		cleanEditText(mRegPasswordEdt, mRegClearpasswordBtn);
		// All three fields share one watcher, so any edit re-checks the register button state.
		mRegEmailEdt.addTextChangedListener(mAllEdtTextWatcher);
		mRegPasswordEdt.addTextChangedListener(mAllEdtTextWatcher);
		mRegVerEdt.addTextChangedListener(mAllEdtTextWatcher);
		mRegVerTv.setOnClickListener(this);
		mRegShowpasswordTv.setOnClickListener(this);
		mRegDealTv.setOnClickListener(this);
		mRegRegistBtn.setOnClickListener(this);
		mRegShowpasswordChk.setOnCheckedChangeListener(mRegShowpasswordChkListenser);
		mRegDealChk.setOnCheckedChangeListener(mRegDealChkListenser);
	}

	/**
	 * Requests a new captcha for the trader given by DBHelper; the reply arrives as
	 * user_getverifycodeurl.
	 */
	private void loadDate() {
		// 取验证码图片地址
		task = new MainAsyncTask("getVerifyCodeUrl", handler, R.id.user_getverifycodeurl, false);
		task.execute(DBHelper.getTrader());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_ver_tv:// 看不清，换一张
			loadDate();
			break;
		case R.id.reg_showpassword_tv:// 显示密码
			mRegShowpasswordChk.toggle();
			break;
		case R.id.reg_deal_tv:// 协议
			Intent intent = new Intent(this, AnnualActivity.class);
			intent.putExtra("ANNUAL_TITLE", "服务协议");
			intent.putExtra("AUUUAL_URL", "http://" + Config.THE_MALL_WAPSERVLET_IP + "/mw/yihaodianprivacy?osType=10");
			intent.putExtra("ANNUAL_HASBOTTOM", "no");
			startActivity(intent);
			break;
		case R.id.reg_regist_btn:// 注册
			regist();
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * Checks email, password and captcha in that order and opens the input method on the first
	 * empty field. It submits only when all three are filled and the agreement is checked. The
	 * email is passed twice, as the second and third arguments.
	 */
	private void regist() {
		if (Util.isEmpty(mRegEmailEdt)) {
			Util.showInputMethod(mRegEmailEdt);
		} else if (Util.isEmpty(mRegPasswordEdt)) {
			Util.showInputMethod(mRegPasswordEdt);
		} else if (Util.isEmpty(mRegVerEdt)) {
			Util.showInputMethod(mRegVerEdt);
		} else if (mRegDealChk.isChecked()) {
			email = Util.getEditString(mRegEmailEdt);
			password = Util.getEditString(mRegPasswordEdt);
			task = new MainAsyncTask("registerV2", handler, R.id.user_registerv2, false);
			task.execute(DBHelper.getTrader(), email, email, password, Util.getEditString(mRegVerEdt), tempToken);
		}
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.user_getverifycodeurl:
			// Clears the typed code on every captcha reply, so the answer typed for the previous
			// image is not kept.
			mRegVerEdt.setText("");// 塞空
			if (msg.obj != null) {
				VerifyCodeVO verifyCodeVO = (VerifyCodeVO) msg.obj;
				String url = verifyCodeVO.getCodeUrl();
				tempToken = verifyCodeVO.getTempToken();
				if (tempToken == null) {
					tempToken = "";
				}
				// Clears the old image before loading, so a missing URL leaves the view empty
				// rather than showing the stale image; the URL is set as the view's tag before the
				// loader is called.
				mRegVerIv.setImageDrawable(null);
				if (url != null) {
					mRegVerIv.setTag(url);
					imageLoader.loadImage(url, false, mRegVerIv);
				}
			}
			break;
		case R.id.user_registerv2:
			if (msg.obj != null) {
				RegisterResult registerResult = (RegisterResult) msg.obj;
				// On failure the server's error text is shown and a fresh captcha is fetched,
				// which also clears the code field.
				if (registerResult.getResultCode().intValue() == 1) {
					final Intent resultIntent = new Intent();
					resultIntent.putExtra("username", email);
					resultIntent.putExtra("password", password);
					setResult(RESULT_OK, resultIntent);
					finish();
				}else{
					showToast(registerResult.getErrorInfo());
					loadDate();
				}
			}
			break;
		default:
			super.handleResult(msg);
			break;
		}
	}

	/**
	 * The same four conditions that regist checks; the watcher and the agreement listener call
	 * this after each change.
	 */
	private void registBtnIsClick() {
		if (!Util.isEmpty(mRegEmailEdt) && !Util.isEmpty(mRegPasswordEdt) && !Util.isEmpty(mRegVerEdt) && mRegDealChk.isChecked()) {
			mRegRegistBtn.setEnabled(true);
		} else {
			mRegRegistBtn.setEnabled(false);
		}
	}

	private TextWatcher mAllEdtTextWatcher = new android.text.TextWatcher() {// 所有输入框
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			registBtnIsClick();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	// ============================Listenser======================
	private CompoundButton.OnCheckedChangeListener mRegDealChkListenser = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			registBtnIsClick();
		}
	};
	private CompoundButton.OnCheckedChangeListener mRegShowpasswordChkListenser = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {// 显示普通密码
				// Changing the input type switches between plain and masked text, and the cursor
				// is then moved back to the end of the password.
				mRegPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable edtable = mRegPasswordEdt.getText(); // 得到EditText中的内容
				Selection.setSelection(edtable, edtable.length());// 让光标滚到最后
			} else {// 显示星星密码
				mRegPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable edtable = mRegPasswordEdt.getText(); // 得到EditText中的内容
				Selection.setSelection(edtable, edtable.length());// 让光标滚到最后
			}
		}
	};
}
