/*
 * Screen for adding a delivery receiver address or editing an existing one, with province, city
 * and county picked from dialogs. onCreate reads the intent extras and, in edit mode (type 1),
 * fills the form from the passed GoodReceiverVO. Picking a city or county first loads its list
 * through MainAsyncTask; the result comes back in handleResult, which fills the arrays and reopens
 * the matching dialog. Saving validates the form in saveAddress, which rebuilds goodReceiverVO,
 * then sends an insert or update request. For province ids 1 and 2, coordinates are looked up on a
 * background thread first. isEditClick blocks a second save until a reply arrives.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.LocationUtil;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.address.CityVO;
import com.prinevo.mobile.vo.address.CountyVO;
import com.prinevo.mobile.vo.address.GoodReceiverVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UserEditReceiver extends MainActivity {
	/**
	 * Count of saved receivers passed in by the caller; a new address is only sent while it is
	 * below 10.
	 */
	private int receiverCount;
	private EditText receiverNameEditText;
	private Button receiverNameClearBtn;
	private EditText addressEditText;
	private Button addressClearBtn;
	private EditText phoneEditText;
	private Button phoneClearBtn;

	private TextView provinceTextView;
	private TextView cityTextView;
	private TextView countyTextView;

	private LinearLayout countyLayout;
	private View countyLine;

	/**
	 * Delete button, shown only in edit mode (type 1).
	 */
	private Button delBtn = null;

	/**
	 * Display names for the three pickers; the city and county arrays are rebuilt from each server
	 * reply before their dialog is shown.
	 */
	private String[] provinceArray = null;
	private String[] cityArray = null;
	private String[] countyArray = null;

	private Button receiverCommonBtn;
	/**
	 * Toggled by the common-receiver button, which swaps the toggle_yes and toggle_no backgrounds.
	 */
	private boolean setCommonReceiver;

	/**
	 * Selected region ids. They are stored into goodReceiverVO by saveAddress and used as query
	 * keys for the city and county lookups.
	 */
	private long provinceId = 0;
	private long cityId = 0;
	private long countyId = 0;

	/**
	 * Pre-checked row of each single-choice dialog; -1 means no row is checked.
	 */
	private int provinceIndex = -1;
	private int cityIndex = -1;
	private int countyIndex = -1;

	/**
	 * Caller's mode from the SET_GOODRECEIVER extra. When it equals
	 * R.id.set_goodreceiver_from_myorder, the province choice is restricted to the user's current
	 * province.
	 */
	private int setReveiverType;

	/**
	 * Address being edited. saveAddress replaces it with a new object built from the form, which
	 * the save and delete requests then send.
	 */
	private GoodReceiverVO goodReceiverVO = null;
	/**
	 * 0 means adding a new address, 1 means editing the passed one.
	 */
	private int type = 0;
	/**
	 * Set when a save request starts and cleared in handleResult, so repeated taps don't send
	 * duplicate requests.
	 */
	private boolean isEditClick;

	private List<CityVO> cityList;
	private List<CountyVO> countyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.user_edit_receiver);

		this.setTitle("新增收货地址");
		this.setLeftButton();
		this.setRightLongButton("保存");
		// Views and provinceArray must exist before setAddressEditInfo runs below, because it
		// writes into them and searches the array.
		initViews();
		setReveiverType = getIntent().getIntExtra(
				"SET_GOODRECEIVER", 0);
		type = getIntent().getIntExtra(
				"reveiver_type", 0);
		receiverCount = getIntent().getIntExtra(
				"reveiver_count", 0);

		if (type == 1) {
			this.setTitle(R.string.order_addressedit_title_str);
			goodReceiverVO = (GoodReceiverVO) getIntent()
					.getSerializableExtra(
							"GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO");
			delBtn.setVisibility(View.VISIBLE);
		}

		setAddressEditInfo();
	}

	private void setAddressEditInfo() {
		// Only edit mode with a passed object fills the form; otherwise the fields keep their
		// layout placeholders.
		if (goodReceiverVO != null && type == 1) {

			provinceId = goodReceiverVO.getProvinceId();
			// Province id 1 has no county level, so the county row and its divider are hidden.
			if (provinceId == 1) {
				countyLayout.setVisibility(View.GONE);
				countyLine.setVisibility(View.GONE);
			}
			// Finds the row to pre-check in the province dialog; if several entries map to the
			// same id, the last one wins.
			for (int i = 0; i < provinceArray.length; i++) {
				if (provinceId == LocationUtil.getProvinceID(provinceArray[i])) {
					provinceIndex = i;
				}
			}

			cityId = goodReceiverVO.getCityId();
			countyId = goodReceiverVO.getCountyId();

			receiverNameEditText.setText(goodReceiverVO.getReceiveName());
			// Puts the cursor at the end of the name, capped at 10: a 4-character name puts it at
			// 4, a 15-character name at 10.
			receiverNameEditText.setSelection(goodReceiverVO.getReceiveName()
					.length() <= 10 ? goodReceiverVO
					.getReceiveName().length() : 10);
			addressEditText.setText(goodReceiverVO.getAddress1());
			phoneEditText.setText(goodReceiverVO.getReceiverMobile());
			provinceTextView.setText(goodReceiverVO.getProvinceName());
			cityTextView.setText(goodReceiverVO.getCityName());
			countyTextView.setText(goodReceiverVO.getCountyName());

			// Enables the city and county pickers, since the filled labels no longer match their
			// placeholders.
			setDialogState();
		}
	}

	@Override
	public void initViews() {
		receiverNameEditText = (EditText) findViewById(R.id.receiver_name);
		receiverNameClearBtn = (Button) findViewById(R.id.receiver_name_clear);
		// cleanEditText pairs each field with its clear button.
		cleanEditText(receiverNameEditText, receiverNameClearBtn);

		addressEditText = (EditText) findViewById(R.id.receiver_address);
		addressClearBtn = (Button) findViewById(R.id.receiver_address_clear);
		cleanEditText(addressEditText, addressClearBtn);

		phoneEditText = (EditText) findViewById(R.id.receiver_phone);
		phoneClearBtn = (Button) findViewById(R.id.receiver_phone_clear);
		cleanEditText(phoneEditText, phoneClearBtn);

		provinceTextView = (TextView) findViewById(R.id.receiver_province);
		provinceTextView.setOnClickListener(this);
		cityTextView = (TextView) findViewById(R.id.receiver_city);
		cityTextView.setOnClickListener(this);
		countyTextView = (TextView) findViewById(R.id.receiver_county);
		countyTextView.setOnClickListener(this);

		receiverCommonBtn = (Button) findViewById(R.id.receiver_common_btn);
		receiverCommonBtn.setOnClickListener(this);

		countyLayout = (LinearLayout) findViewById(R.id.receiver_county_linear);
		countyLine = (View) findViewById(R.id.receiver_county_line);

		delBtn = (Button) findViewById(R.id.receiver_del_btn);
		delBtn.setOnClickListener(this);

		// provinceId is still its initial 0 here, so provinceIndex only changes if an entry maps
		// to id 0; setAddressEditInfo repeats the search once the real id is known.
		provinceArray = getResources().getStringArray(R.array.province);
		for (int i = 0; i < provinceArray.length; i++) {
			if (provinceId == LocationUtil.getProvinceID(provinceArray[i])) {
				provinceIndex = i;
			}
		}
	}

	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.common_title_right_long_btn:
			// Ignores taps while an earlier save is still waiting for its reply.
			if (!isEditClick) {
				// saveAddress returns an error message, or null after rebuilding goodReceiverVO;
				// the province checks below read that rebuilt object.
				String checkValue = saveAddress();
				if (checkValue != null) {
					showToast(checkValue);
					break;
				}
				showProgress();
				isEditClick = true;
				if (type == 0) {
					if (receiverCount < 10) {
						// Final lists so the background Runnable can fill them; each ends up
						// holding exactly one coordinate.
						final List<Double> lngs = new ArrayList<Double>();
						final List<Double> lats = new ArrayList<Double>();
						// 省份id为1或2时先解析经纬度再提交
						if (goodReceiverVO.getProvinceId().longValue() == 1
								|| goodReceiverVO.getProvinceId().longValue() == 2)
						{
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Geocodes the text formed by joining country (empty if null),
									// province, city and street address; res[0] is parsed as
									// longitude and res[1] as latitude.
									String[] res = locationUtil
											.getCoordinate((goodReceiverVO.getCountryName() == null ? ""
													: goodReceiverVO.getCountryName())
													+ goodReceiverVO
															.getProvinceName()
													+ goodReceiverVO
															.getCityName()
													+ goodReceiverVO
															.getAddress1());
									if (res != null && res.length > 1) {
										try {
											lngs.add(Double
													.parseDouble(res[0]));
											lats.add(Double
													.parseDouble(res[1]));
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
									MainAsyncTask asyncTask = new MainAsyncTask(
											"insertGoodReceiverByToken",
											handler,
											R.id.address_insertgoodreceiverbytoken);
									//解析失败时经纬度默认传0
									if (lngs.size() <= 0) {
										lngs.add(0.0);
										lats.add(0.0);
									}
									// The geocoded branch sends the coordinate lists as two extra
									// arguments; the plain branch below sends only the token and
									// object.
									asyncTask.execute(User.token, goodReceiverVO, lngs,lats);
								}
							}).start();
						} else {
							MainAsyncTask asyncTask = new MainAsyncTask(
									"insertGoodReceiverByToken", handler,
									R.id.address_insertgoodreceiverbytoken);
							asyncTask.execute(User.token, goodReceiverVO);
						}
					} else {
						cancelProgress();
						showToast("收货地址大于10个，请删除后再添加");
					}
				} else {
					// Same geocode-then-send flow as the insert path, but it calls the update
					// service, which replies under address_updategoodreceiverbytoken.
					final List<Double> lngs = new ArrayList<Double>();
					final List<Double> lats = new ArrayList<Double>();
					if (goodReceiverVO.getProvinceId().longValue() == 1
							|| goodReceiverVO.getProvinceId().longValue() == 2) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String[] res = locationUtil
										.getCoordinate((goodReceiverVO.getCountryName() == null ? ""
												: goodReceiverVO.getCountryName())
												+ goodReceiverVO
														.getProvinceName()
												+ goodReceiverVO.getCityName()
												+ goodReceiverVO.getAddress1());
								if (res != null && res.length > 1) {
									try {
										lngs.add(Double.parseDouble(res[0]));
										lats.add(Double.parseDouble(res[1]));
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
								MainAsyncTask asyncTask = new MainAsyncTask(
										"updateGoodReceiverByToken", handler,
										R.id.address_updategoodreceiverbytoken);
								if(lngs.size()<=0){
									lngs.add(0.0);//解析失败时经纬度默认传0
									lats.add(0.0);
								}
								asyncTask.execute(User.token, goodReceiverVO,
										lngs, lats);
							}
						}).start();
					} else {
						MainAsyncTask asyncTask = new MainAsyncTask(
								"updateGoodReceiverByToken", handler,
								R.id.address_updategoodreceiverbytoken);
						asyncTask.execute(User.token, goodReceiverVO);
					}
				}
			}
			break;
		case R.id.receiver_province:
			imm.hideSoftInputFromWindow(provinceTextView.getWindowToken(), 0);
			// removeDialog forces onCreateDialog to run again, so the list opens with the current
			// provinceIndex checked instead of a cached dialog.
			removeDialog(R.id.province_dialog);
			showDialog(R.id.province_dialog);
			break;
		case R.id.receiver_city:
			imm.hideSoftInputFromWindow(cityTextView.getWindowToken(), 0);
			// A city list can only be requested once a province has been chosen, i.e. the label is
			// no longer the placeholder.
			if (!provinceTextView.getText().toString().equals(
			"省份")) {
				showProgress();
				MainAsyncTask mainAsyncTask = new MainAsyncTask(
						"getCityByProvinceId", handler,
						R.id.address_getcitybyprovinceid);
				mainAsyncTask.execute(DBHelper.getTrader(), provinceId);
			}
			break;
		case R.id.receiver_county:
			imm.hideSoftInputFromWindow(countyTextView.getWindowToken(), 0);
			// Same rule one level down: counties need a chosen city.
			if (!cityTextView.getText().toString().equals(
			"市区")) {
				showProgress();
				MainAsyncTask mainAsyncTask = new MainAsyncTask("getCountyByCityId", handler,
						R.id.address_getcountybycityid);
                mainAsyncTask.execute(DBHelper.getTrader(), cityId);
			}
			break;
		case R.id.receiver_common_btn:
			if (setCommonReceiver) {
				setCommonReceiver = false;
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.toggle_no));
			} else {
				setCommonReceiver = true;
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.toggle_yes));
			}
			break;
		case R.id.receiver_del_btn:
			// Confirmation dialog; its positive button sends the delete request with
			// goodReceiverVO's id.
			showDialog(R.id.del_goodreceiver_dialog);
			break;
		}
	}

	/**
	 * Checks run in order and the first failure's message is returned: name, province, street
	 * address, an 11-character phone, city, then county (skipped for province id 1).
	 */
	private String saveAddress() {
		String receiverName = receiverNameEditText.getText().toString().trim();
		String province = provinceTextView.getText().toString();
		String city = cityTextView.getText().toString();
		String county = countyTextView.getText().toString();
		String address = addressEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		if (receiverName.length() < 1) {
			return "收货人姓名不能为空！";
		}
		if (province.equals("省份")) {
			return "请选择收货地址省份！";
		}
		if (address.length() < 1) {
			return "详细地址不能为空！";
		}
		if (phone.length() != 11) {
			return "请输入11位手机号！";
		}
		if (city.equals("市区")) {
			return "请选择送货区域！";
		}
		if (county.equals("地区") && provinceId != 1) {
			return "请选择送货区域！";
		}
		// Keeps the id of the address being edited, so an update targets the same record after the
		// object is replaced; a new address keeps 0.
		long goodreceiverId = 0;
		if(goodReceiverVO != null){
			goodreceiverId = goodReceiverVO.getId();
		}
		goodReceiverVO = new GoodReceiverVO();
		// County fields are copied only when the selected province's id is not 1, matching the
		// hidden county row.
		if (LocationUtil.getProvinceID(province)!=1){
			goodReceiverVO.setCountyId(countyId);
			goodReceiverVO.setCountyName(county);
		}
		
		goodReceiverVO.setId(0L);
		goodReceiverVO.setAddress1(address);
		goodReceiverVO.setReceiveName(receiverName);
		goodReceiverVO.setProvinceName(province);
		goodReceiverVO.setCityName(city);

		goodReceiverVO.setRecordName(address);
		goodReceiverVO.setReceiverMobile(phone);
		goodReceiverVO.setProvinceId(provinceId);
		goodReceiverVO.setCityId(cityId);
		// Country id is always set to 1.
		goodReceiverVO.setCountryId(1L);
		goodReceiverVO.setId(goodreceiverId);
		return null;
	}

	public void handleResult(Message message) {
		switch (message.what) {
		case R.id.address_insertgoodreceiverbytoken:
			// Each reply carries an Integer: 1 is success, 0 is failure; a null obj shows no
			// message.
			if (message.obj != null) {
				int value = (Integer) message.obj;
				if (value == 1) {
					cancelProgress();
					showToast("添加成功！");
					Intent intent = new Intent();
					// The new address goes back to the caller in the result intent before the
					// screen closes.
					intent.putExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO", goodReceiverVO);
					setResult(RESULT_OK, intent);
					UserEditReceiver.this.finish();
				} else if (value == 0) {
					showToast("添加失败！");
				}
			}
			// Cleared on every reply, so after a failure the user can tap save again.
			isEditClick = false;
			cancelProgress();
			break;

		case R.id.address_updategoodreceiverbytoken:
			if (message.obj != null) {
				int value = (Integer) message.obj;
				cancelProgress();
				if (value == 1) {
					
					showToast("更新成功！");
					// After an update the result intent carries no address.
					goodReceiverVO = null;
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					UserEditReceiver.this.finish();
				} else if (value == 0) {
					showToast("更新失败！");
				}
			}
			isEditClick = false;
			cancelProgress();
			break;
		case R.id.address_deletegoodreceiverbytoken:
			if (message.obj != null) {
				int value = (Integer) message.obj;
				cancelProgress();
				if (value == 1) {
					showToast("删除成功！");
					UserEditReceiver.this.finish();
				} else if (value == 0) {
					showToast("删除失败！");
				}
			}
			cancelProgress();
			break;
		case R.id.address_getcitybyprovinceid:
			if (message.obj != null) {
				// Builds the dialog names and checks the city whose name matches the current
				// label, so an edited address opens with its city selected.
				cityList = (List<CityVO>)message.obj;
				cityArray = new String[cityList.size()];
				if (cityList.size() > 0) {
					for (int i = 0; i < cityList.size(); i++) {
						cityArray[i] = cityList.get(i).getCityName();
						if (cityList.get(i).getCityName().equals(
								cityTextView.getText().toString())) {
							cityIndex = i;
						}
					}
					// Rebuilt each time because cityArray is new for every reply.
					removeDialog(R.id.city_dialog);
					showDialog(R.id.city_dialog);
				} else {
					showToast("市区加载失败");
				}
			}
			cancelProgress();
			break;
		// Reply to the province change started from the disAddress dialog.
		case R.id.user_changeprovince://更改省
			if (message.obj != null) {
				int value = (Integer) message.obj;
				if (value == 1) {
					// On success the new province is stored and the cart count refreshed; callers
					// coming from the order flow are sent on to the cart.
					saveNewProvice(provinceId);
					getCartCount();
					if(setReveiverType == R.id.set_goodreceiver_from_myorder){
                        Intent cartIntent = new Intent(this, CartActivity.class);
						startActivity(cartIntent);
					}
				} else {
					showToast(R.string.homepersonal_changeprovince_fail);

				}
			}
			cancelProgress();
			break;
		case R.id.address_getcountybycityid:
			if (message.obj != null) {
				// Same matching as the city reply: the county equal to the current label is
				// pre-checked.
				countyList = (List<CountyVO>)message.obj;
				countyArray = new String[countyList.size()];
				if (countyList.size() > 0) {
					for (int i = 0; i < countyList.size(); i++) {
						countyArray[i] = countyList.get(i).getCountyName();
						if (countyList.get(i).getCountyName().equals(
								countyTextView.getText().toString())) {
							countyIndex = i;
						}
					}
					removeDialog(R.id.county_dialog);
					showDialog(R.id.county_dialog);
				} else {
					showToast("区县加载失败");
				}
			}
			cancelProgress();
			break;
		}
		super.handleResult(message);
	}

	/**
	 * Keeps the picker chain in order: the city needs a chosen province and the county needs a
	 * chosen city. Locked pickers are not clickable and are drawn gray.
	 */
	private void setDialogState() {
		if (provinceTextView.getText().toString().equals("省份")) {
			cityTextView.setClickable(false);
			cityTextView.setTextColor(getResources().getColor(R.color.gray));
			countyTextView.setTextColor(getResources().getColor(R.color.gray));
		} else {
			cityTextView.setClickable(true);
			cityTextView.setTextColor(getResources().getColor(R.color.dark_gray));
			countyTextView.setTextColor(getResources().getColor(R.color.dark_gray));
		}
		if (cityTextView.getText().toString().equals("市区")) {
			countyTextView.setClickable(false);
			countyTextView.setTextColor(getResources().getColor(R.color.gray));
		} else {
			countyTextView.setClickable(true);
			countyTextView.setTextColor(getResources().getColor(R.color.dark_gray));
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		// Shown when a chosen province differs from the user's current one in the order flow; it
		// offers to change the user's province or to pick again.
		case R.id.disAddress:
			AlertDialog.Builder disBuilder = new AlertDialog.Builder(this);
			disBuilder.setTitle(R.string.order_cannot);
			disBuilder.setIcon(android.R.drawable.ic_dialog_info);
			String info = MessageFormat.format(getString(R.string.order_dialog_info),
					LocationUtil.getProvinceName(User.provinceId));
			SpannableStringBuilder style = new SpannableStringBuilder(info);
			// 省份名从第9个字符开始标红
			int len = LocationUtil.getProvinceName(User.provinceId).length() + 9;
			style.setSpan(new ForegroundColorSpan(Color.RED), 9, len,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			disBuilder.setMessage(style);
			disBuilder.setPositiveButton(R.string.order_change_province,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showProgress();
							// The reply arrives in handleResult as user_changeprovince.
							changeProvince(provinceId, handler,
									R.id.user_changeprovince);
						}
					});
			disBuilder.setNegativeButton(R.string.order_update_address,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Choosing to edit the address resets all three labels to their
							// placeholders, which locks the city and county pickers again.
							provinceTextView.setText("省份");
							cityTextView.setText("市区");
							countyTextView.setText("地区");
						}
					});
			// Back does the same reset as the negative button and closes the dialog.
			disBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						provinceTextView.setText("省份");
						cityTextView.setText("市区");
						countyTextView.setText("地区");
						dialog.dismiss();
						return true;
					}
					return false;
				}
			});
			AlertDialog disAlert = disBuilder.create();
			return disAlert;
		case R.id.province_dialog:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(provinceArray, provinceIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							provinceId = LocationUtil.
									getProvinceID(provinceArray[whichButton]);
							// In the order flow only the user's current province may be chosen;
							// any other choice clears the label and opens disAddress instead.
							if (provinceId != User.provinceId && setReveiverType == R.id.set_goodreceiver_from_myorder) {
							
								provinceTextView.setText("省份");
								dialog.cancel();
								removeDialog(R.id.disAddress);
								showDialog(R.id.disAddress);
							} 
							else{
								if (provinceId == 1) {
									countyLayout.setVisibility(View.GONE);
									countyLine.setVisibility(View.GONE);
								} else {
									countyLayout.setVisibility(View.VISIBLE);
									countyLine.setVisibility(View.VISIBLE);
								}
								provinceTextView
										.setText(provinceArray[whichButton]);
								// A new province invalidates the city and county, so their labels
								// and checked rows are reset.
								cityTextView.setText("市区");
								countyTextView.setText("地区");
								provinceIndex = whichButton;
								cityIndex = -1;
								countyIndex = -1;
								setDialogState();
								dialog.cancel();
							} 
						}
					});
			AlertDialog alert = builder.create();
			return alert;
		case R.id.city_dialog:
			AlertDialog.Builder citybuilder = new AlertDialog.Builder(this);
			citybuilder.setSingleChoiceItems(cityArray, cityIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Index into cityList, which is in the same order as cityArray, the
							// list behind this dialog.
							cityId = cityList.get(whichButton).getId();
							cityTextView.setText(cityList.get(whichButton).getCityName());
							// Changing the city clears any county picked before.
							countyTextView.setText("地区");
							countyIndex = -1;
							cityIndex = whichButton;
							setDialogState();
							dialog.cancel();
						}
					});
			AlertDialog alertCity = citybuilder.create();
			return alertCity;
		case R.id.county_dialog:
			AlertDialog.Builder countybuilder = new AlertDialog.Builder(this);
			countybuilder.setSingleChoiceItems(countyArray, countyIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Reads from countyList, which is in the same order as countyArray,
							// the list behind this dialog.
							countyId = countyList.get(whichButton).getId();
							countyTextView
									.setText(countyList.get(whichButton).getCountyName());
							countyIndex = whichButton;
							setDialogState();
							dialog.cancel();
						}
					});
			AlertDialog alertCounty = countybuilder.create();
			return alertCounty;
		case R.id.del_goodreceiver_dialog:
			AlertDialog.Builder builderDel = new AlertDialog.Builder(this);
			builderDel
					.setTitle(R.string.exit_title);
			builderDel
			.setMessage(R.string.order_receiver_delete_suggestion);
			builderDel.setIcon(R.drawable.icon);

			builderDel.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showProgress();
					MainAsyncTask mainAsyncTask = new MainAsyncTask(
							"deleteGoodReceiverByToken", handler,
							R.id.address_deletegoodreceiverbytoken);
					// The reply arrives in handleResult as address_deletegoodreceiverbytoken and
					// closes the screen on success.
					mainAsyncTask.execute(User.token, goodReceiverVO.getId());
				}
			});
			builderDel.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog delAlert = builderDel.create();
			return delAlert;
		default:
			return super.onCreateDialog(id);
		}
	}

}
