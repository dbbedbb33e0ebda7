/*
 * Shows an order that was just submitted, lets the user pick a payment bank or gateway, and starts
 * payment. onCreate reads the newOrderId extra and requests the order detail. Every server or
 * payment reply comes back through handleResult, keyed by msg.what. The order detail reply fills
 * the summary and then requests the bank list, which is drawn as radio rows. Tapping a row saves
 * that gateway to the order and updates gatewayId only once the server confirms. The pay-now
 * button branches on gatewayId, and the fields orderId, gatewayId, orderDetailVO and mBankVO carry
 * state between these steps.
 */
package com.torromex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torromex.alipay.AlixId;
import com.torromex.alipay.BaseHelper;
import com.torromex.alipay.MobileSecurePayHelper;
import com.torromex.alipay.MobileSecurePayer;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Cart;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.order.OrderItemVO;
import com.prinevo.mobile.vo.order.OrderV2;
import com.prinevo.mobile.vo.order.SaveGateWayToOrderResult;
import com.prinevo.mobile.vo.pay.BankVO;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 
 * 网上支付页面
 * 
 */
public class OrderConfirmNetPayActivity extends MainActivity {

	/** 订单信息框Layout */
	private LinearLayout mOrderDetailLayout;

	/** 网上支付Layout */
	private LinearLayout mNetPayLayout;

	/** 银行列表Layout */
	private LinearLayout mBankListLayout;

	/** 订单ID */
	private TextView mOrderIdTextView;

	/** 包裹数 */
	private TextView mPackageCountTextView;

	/** 商品数 */
	private TextView mProductCountTextView;

	/** 订单金额 */
	private TextView mOrderAccountTextView;

	/** 提示文字 */
	private TextView mAlertTextView;

	/** 支付方式 */
	private TextView mPaymentMethodTextView;

	/** 订单类型图标 */
	private ImageView mMyorderTypeIconImageView;

	/** 是否正在显示银行列表 */
	private boolean mBankShow = false;

	/** 支付信息列表 */
	private List<BankVO> bankList;

	/** 订单ID */
	private String orderId;

	/** 网关ID */
	private Long gatewayId;

	/** 选择的银行名称 */
	private String mBankName;

	/** 当前加载器 */
	private LayoutInflater inflater;

	/** bankList显示的scrollview */
	private ScrollView mBankListScroll;

	/** order confirm页面scrollview */
	private ScrollView mOrderDetailSroll;

	/** radiobutton */
	private RadioButton[] bankRadioButton;

	/** 立即付款按钮 */
	private Button mPayImmButton;

	/** 稍后付款按钮 */
	private Button mPayLaterButton;

	/** 记录选择的银行 **/
	private BankVO mBankVO;

	/** 存放订单详细信息 */
	private OrderV2 orderDetailVO;

	/**
	 * Created only in the pay-now branch for gateway 221, and read again when an RQF_INSTALL_CHECK
	 * message arrives.
	 */
	private MobileSecurePayHelper mspHelper;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBottomView(-1);
		setContentView(R.layout.order_confirm_net_pay);

		initializeView(this);
		setTitle("提交订单成功");
		inflater = LayoutInflater.from(this);

		// The extra defaults to -1, so an intent without a positive newOrderId closes the screen
		// at once instead of loading.
		long orderId = getIntent().getLongExtra("newOrderId", -1);
		if (orderId > 0) {
			getOrderById(orderId);
		} else {
			finish();
		}
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {

			// Order detail reply: each successful load increments the shared Cart.order_count
			// before the summary is drawn, and the progress dialog closes in both the success and
			// the failure case.
			case R.id.order_getorderdetailbyorderidex:
				if (msg.obj != null) {
					orderDetailVO = (OrderV2) msg.obj;
					Cart.order_count++;
					initOrderDetailView();

				} else {
					showToast(R.string.net_null);
				}
				cancelProgress();

				break;
			case R.id.pay_getbankvolist:
				if (msg.obj != null) {
					// The page's object list replaces bankList, and initPaymethod rebuilds every
					// row from it.
					bankList = ((Page) msg.obj).getObjList();
					initPaymethod();
				}
				break;
			case R.id.order_savegatewaytoorder:
				if (msg.obj != null) {
					SaveGateWayToOrderResult result = (SaveGateWayToOrderResult) msg.obj;
					// A result code of 1 counts as saved; mBankVO was set by the row click just
					// before the request, so its gateway becomes the current one.
					if (result.getResultCode().intValue() == 1) {

						if (mBankVO != null) {
							gatewayId = mBankVO.getGateway();
							mPaymentMethodTextView.setText(mBankVO.getBankname());
						}

						chooseBank(false);
					} else {
						showToast(result.getErrorInfo());
					}
				} else {
					showToast(R.string.net_null);
				}
				break;
			case R.id.groupon_savegatewaytogrouponorder:
				if (msg.obj != null) {
					// Group-buy orders reply with a bare Long, where 1 means saved; a null reply
					// shows no toast here, unlike the ordinary-order branch.
					if (((Long) msg.obj).longValue() == 1) {

						if (mBankVO != null) {
							gatewayId = mBankVO.getGateway();
							mPaymentMethodTextView.setText(mBankVO.getBankname());
						}

						chooseBank(false);
					} else {
						showToast("保存支付方式失败");
					}
				}
				break;
			case R.id.order_cupsignature:
				break;
			case R.id.aliPaySignatureV2:
				// The signature string goes to MobileSecurePayer with this activity's handler and
				// RQF_PAY, so the payment reply re-enters this method in the case below.
				String info = (String) msg.obj;
				if (info != null) {
					MobileSecurePayer msp = new MobileSecurePayer();
					msp.pay(info, handler, AlixId.RQF_PAY, this);
				}
				cancelProgress();
				break;
			case AlixId.RQF_PAY: // 支付宝返回
				cancelProgress();
				String strRet = (String) msg.obj;
				BaseHelper.log("TAG", strRet);
				try {

					// The status sits between "resultStatus={" and "};memo=". For
					// "resultStatus={9000};memo=..." the start index is 0 + 14 = 14 and the end
					// index is 18, giving "9000". If the end marker is missing, imemoEnd is -1,
					// substring throws, and the catch shows the generic incomplete-payment dialog.
					String tradeStatus = "resultStatus={";
					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("};memo=");
					tradeStatus = strRet.substring(imemoStart, imemoEnd);
					if (tradeStatus.equals("9000")) {
						showToast("支付成功");
						util.changeMain("com.torromex.main.MyOrderActivity");
					} else {
						new AlertDialog.Builder(this).setTitle("提示").setMessage("未完成支付，用户中途停止。").setIcon(R.drawable.infoicon).setPositiveButton("确定", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new AlertDialog.Builder(this).setTitle("提示").setMessage("未完成支付。").setIcon(R.drawable.infoicon).setPositiveButton("确定", null).show();
				}
				break;
			case AlixId.RQF_INSTALL_CHECK: // 检测到安全支付服务未安装
				try {
					mspHelper.closeProgress();
					String cachePath = (String) msg.obj;
					// Passes the current gateway, the order id parsed back from its string form,
					// and the order type to the install dialog; any exception, such as a missing
					// helper or order, is only printed.
					mspHelper.showInstallConfirmDialog(this, cachePath, gatewayId, Long.valueOf(orderId), orderDetailVO.getOrderType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				super.handleResult(msg);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the ChooseBankActivity launch in the click listener; if the
		// returned gateway extra is absent, gatewayId becomes -1.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				gatewayId = data.getLongExtra("new_gateWayId", -1);
				mBankName = data.getStringExtra("new_bankName");
				if (mBankName != null) {
					mPaymentMethodTextView.setText(mBankName);
				}
			}
		}
	}

	private void initPaymethod() {
		// The first pass picks the row whose gateway equals gatewayId, or row 0 if none does. For
		// gateways [10, 20, 20] with gatewayId 20 the choice is 2, because later matches overwrite
		// earlier ones. This needs gatewayId set, which initOrderDetailView does before requesting
		// the list.
		int defaultPosition = 0;
		bankRadioButton = new RadioButton[bankList.size()];

		// Clears the old rows so that a repeated bank-list reply replaces the list rather than
		// appending to it.
		mBankListLayout.removeAllViews();

		for (int i = 0; i < bankList.size(); i++) {
			BankVO tmpBank = bankList.get(i);
			if (gatewayId.longValue() == tmpBank.getGateway()) {
				defaultPosition = i;
			}
		}

		for (int i = 0; i < bankList.size(); i++) {
			addViewBanks(i, defaultPosition);
		}
	}

	/**
	 * Builds one bank row. Its radio button is not clickable, so selection happens only through
	 * the row layout's listener, which keeps the radio array in step by hand.
	 */
	private void addViewBanks(int position, int defaultPosition) {
		final int position2 = position;
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.order_bank_list_item, null);
		final BankVO bankVO = bankList.get(position2);
		ImageView imageView = (ImageView) layout.findViewById(R.id.order_bank_image);
		TextView bankName = (TextView) layout.findViewById(R.id.bank_name_tv);
		bankRadioButton[position] = (RadioButton) layout.findViewById(R.id.order_bank_id);
		bankRadioButton[position].setClickable(false);
		LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.order_bank_item_layout);

		if (position2 == defaultPosition) {
			// The default row also writes its own gateway into gatewayId, so when nothing matched,
			// the first bank's gateway becomes current.
			gatewayId = bankVO.getGateway();
			bankRadioButton[position].setChecked(true);
		}

		if (position2 == bankList.size() - 1) {
			// The last row hides its separator line.
			layout.findViewById(R.id.order_bank_line).setVisibility(View.GONE);
		}

		if (bankVO.getLogo() != null) {
			imageView.setTag(bankVO.getLogo());
			imageLoader.loadImage(bankVO.getLogo(), imageView);
		}
		if (bankVO.getBankname() != null) {
			bankName.setText(bankVO.getBankname());
		}
		mBankListLayout.addView(layout);

		linearLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks only the tapped row, then remembers the bank so handleResult can apply it
				// once the save succeeds. Order type 2 uses the group-buy save call and any other
				// type the ordinary one. Both send the token, the order id parsed from its string
				// form, and the bank's gateway.
				for (RadioButton radioButton : bankRadioButton) {
					radioButton.setChecked(false);
				}
				bankRadioButton[position2].setChecked(true);

				mBankVO = bankVO;

				if (orderDetailVO.getOrderType() != null && orderDetailVO.getOrderType().intValue() == 2) {
					MainAsyncTask task = new MainAsyncTask("saveGateWayToGrouponOrder", handler, R.id.groupon_savegatewaytogrouponorder);
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task.execute(User.token, Long.valueOf(orderId), Long.valueOf(bankVO.getGateway()));
				} else {
					MainAsyncTask task = new MainAsyncTask("saveGateWayToOrder", handler, R.id.order_savegatewaytoorder);
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task.execute(User.token, Long.valueOf(orderId), Long.valueOf(bankVO.getGateway()));

				}
			}
		});

	}

	/**
	 * 根据订单ID加载订单信息
	 * 
	 * @param orderId
	 */
	private void getOrderById(long orderId) {
		// Needs a login token and a network connection; otherwise it shows the no-network toast
		// and closes the progress dialog it just opened.
		showProgress();
		if ((User.token != null) && isConnectNet()) {
			MainAsyncTask mainAsyncTask = new MainAsyncTask("getOrderDetailByOrderIdEx", handler, R.id.order_getorderdetailbyorderidex);
			mainAsyncTask.execute(User.token, orderId);
		} else {
			showToast(R.string.net_null);
			cancelProgress();
		}
	}

	/**
	 * 初始化支付方式数据,订单数据
	 */
	private void initOrderDetailView() {
		// Keeps the order id as a string for later Long.valueOf calls and takes the order's stored
		// gateway as the current one.
		Long orderId = orderDetailVO.getOrderId();
		this.orderId = String.valueOf(orderId);
		gatewayId = orderDetailVO.getGateway();
		if (orderId != null) {
			mOrderIdTextView.setText(orderDetailVO.getOrderCode());
		}
		Double orderAccount = orderDetailVO.getOrderAmount();
		if (orderAccount != null) {
			mOrderAccountTextView.setText("￥" + new DecimalFormat("0.00").format(orderAccount));
		}
		if (orderDetailVO.getOrderType().intValue() == 2) {
			mMyorderTypeIconImageView.setVisibility(View.VISIBLE);
		}

		List<OrderV2> childs = orderDetailVO.getChildOrderList();
		// The package count is the number of child orders, and the product count sums buyQuantity
		// over every item in every child. Children with items of quantity 2 and then 1 and 3 give
		// 2 packages and 6 products; an item whose quantity cannot be read is printed and skipped.
		int childsCount = childs.size();
		int productCount = 0;
		for (int k = 0; k < childsCount; k++) {
			OrderV2 ov = childs.get(k);
			for (int p = 0; p < ov.getOrderItemList().size(); p++) {
				OrderItemVO oivo = ov.getOrderItemList().get(p);
				try {
					productCount += oivo.getBuyQuantity().intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The payment-method label starts as the caller's payContent extra and is replaced later
		// by a saved or chosen bank name.
		String payContent = getIntent().getStringExtra("payContent");
		mPaymentMethodTextView.setText(payContent);
		mPackageCountTextView.setText(childsCount + "");
		mProductCountTextView.setText(productCount + "");

		MainAsyncTask mainAsyncTask = new MainAsyncTask("getBankVOList", handler, R.id.pay_getbankvolist);
		// The bank list is requested only after the order detail has arrived, so initPaymethod can
		// read gatewayId.
		mainAsyncTask.execute(DBHelper.getTrader(), "", Long.valueOf(-1), Integer.valueOf(1), Integer.valueOf(100));
	}

	@Override
	public void initViews() {

	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 */
	public void initializeView(Activity activity) {
		// Binds the views, sets the 24-hour payment notice as HTML with a red span, and gives all
		// four clickable views one shared listener.
		mOrderIdTextView = (TextView) findViewById(R.id.tv_order_id);
		mPackageCountTextView = (TextView) findViewById(R.id.tv_package_count);
		mProductCountTextView = (TextView) findViewById(R.id.tv_product_count);
		mOrderAccountTextView = (TextView) findViewById(R.id.tv_order_account);
		mAlertTextView = (TextView) findViewById(R.id.tv_alert_text);
		mOrderDetailLayout = (LinearLayout) findViewById(R.id.order_detail_layout);
		mNetPayLayout = (LinearLayout) findViewById(R.id.net_pay_layout);
		mBankListLayout = (LinearLayout) findViewById(R.id.order_bank_list_layout);
		mPaymentMethodTextView = (TextView) findViewById(R.id.tv_payment_method);

		mMyorderTypeIconImageView = (ImageView) findViewById(R.id.myorder_type_icon);

		mBankListScroll = (ScrollView) findViewById(R.id.order_bank_list_scroll);
		mOrderDetailSroll = (ScrollView) findViewById(R.id.order_detail_scroll);

		mAlertTextView.setText(Html.fromHtml("我们将保留订单24小时，请在<font color='red'>24小时内完成付款</font>，"
				+ "祝您购物愉快！"));

		mPayImmButton = (Button) findViewById(R.id.btn_pay_imm);
		mPayLaterButton = (Button) findViewById(R.id.btn_pay_later);

		// 为各个控件添加同一OnClickListener
		OrderConfirmOnclickListener listener = new OrderConfirmOnclickListener();
		mOrderDetailLayout.setOnClickListener(listener);
		mPayImmButton.setOnClickListener(listener);
		mPayLaterButton.setOnClickListener(listener);
		mNetPayLayout.setOnClickListener(listener);
	}

	/** 点击事件处理类 */
	private class OrderConfirmOnclickListener implements View.OnClickListener {

		public void onClick(View view) {
			// Every branch except pay-later refuses to act until orderDetailVO has loaded.
			switch (view.getId()) {
				case R.id.order_detail_layout:// 订单详情
				{
					if (orderDetailVO == null) {
						showToast("加载订单失败,无法查看详情,请重新加载订单");
						return;
					}
					Intent it = new Intent("com.torromex.main.OrderDetailActivity");
					it.putExtra("ORDER_ID", orderDetailVO.getOrderId());
					// Opens the order detail screen with the order id, the creation time formatted
					// as yyyy-MM-dd HH:mm:ss, this screen's source id, and noResult set to true.
					it.putExtra("DETAIL_CREATE_TIME", Util.getDateString(orderDetailVO.getOrderCreateTime(), "yyyy-MM-dd HH:mm:ss"));
					it.putExtra("DETAIL_FROM_TYPE", R.id.mystore_order_net);
					it.putExtra("noResult", true);
					startActivity(it);
				}
					break;
				case R.id.net_pay_layout: // 选择网上支付
				{
					if (orderDetailVO == null) {
						showToast("加载订单失败,无法支付,请重新加载订单");
						return;
					}
					Intent intent = new Intent("com.torromex.main.ChooseBankActivity");
					intent.putExtra("bankGatewayId", gatewayId);
					intent.putExtra("my_orderId", Long.valueOf(orderId));
					intent.putExtra("my_order_type", orderDetailVO.getOrderType());
					// The chosen gateway comes back to onActivityResult under request code 100.
					startActivityForResult(intent, 100);
				}
					break;
				case R.id.btn_pay_imm: {
					if (orderDetailVO == null) {
						showToast("加载订单失败,无法支付,请重新加载订单");
						return;
					}
					// Gateways 403 and 203 do nothing. Gateway 221 requests a signature only when
					// detectMobile_sp reports the secure pay service present, and the reply
					// arrives as aliPaySignatureV2. Every other gateway opens the WAP payment
					// screen with the gateway and order id.
					if (gatewayId == 403 || gatewayId == 203) {
						// 这两个网关不做处理
						return;
					} else if (gatewayId == 221) {
						mspHelper = new MobileSecurePayHelper(OrderConfirmNetPayActivity.this, handler);
						boolean isMobile_spExist = mspHelper.detectMobile_sp();
						if (isMobile_spExist) {
							showProgress();
							// 开始执行支付宝支付签名获取操作
							MainAsyncTask mainAsyncTask = new MainAsyncTask("aliPaySignatureV2", handler, R.id.aliPaySignatureV2);
							mainAsyncTask.execute(User.token, orderId);
						}
						return;
					} else {
						Intent it = new Intent("com.torromex.main.WapOnlinePayActivity");
						it.putExtra("GATEWAY_ID", gatewayId);
						it.putExtra("ORDER_ID", orderId);
						startActivity(it);
					}
				}
					break;
				case R.id.btn_pay_later: {
					// Pay-later goes to the home screen and closes this one.
					startActivity(new Intent("com.torromex.main.HomeActivity"));
					finish();
				}
					break;
			}

		}

	}

	private void chooseBank(boolean show) {
		// Switches between the bank-list scroll view and the order-detail scroll view and records
		// which one is shown for onKeyDown.
		mBankShow = show;
		if (show) {
			setTitle(R.string.order_online_pay_banks);
			mBankListScroll.setVisibility(View.VISIBLE);
			mOrderDetailSroll.setVisibility(View.GONE);
		} else {
			setTitle("提交成功");
			mBankListScroll.setVisibility(View.GONE);
			mOrderDetailSroll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the bank list is shown, any key returns to the order view and is consumed;
		// otherwise the key goes to the parent.
		boolean handled = false;
		if (mBankShow) {
			chooseBank(false);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
