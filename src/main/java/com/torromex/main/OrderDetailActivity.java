/*
 * Shows one order's details fetched by id and lets the user cancel, rebuy or pay it. onCreate
 * binds the views in initViews, then loadOrder starts an async fetch whose reply arrives in
 * handleResult. For status "待结算" a bank list is fetched as well; initOrderDetailView fills the
 * page from the order, and initChildOrders then adds one row per child package. Two popup windows
 * share state with the page: one holds the cancel action opened from the title image button, the
 * other is a floating pay/rebuy bar shown once the scroll view passes float_layout. Payment goes
 * through PayImmListener, which uses gateWayId and bankNameString; the bank chooser result in
 * onActivityResult can replace both.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torromex.alipay.AlixId;
import com.torromex.alipay.BaseHelper;
import com.torromex.alipay.MobileSecurePayHelper;
import com.torromex.alipay.MobileSecurePayer;
import com.mivilor.main.view.FloatScrollView;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Cart;
import com.mivilor.util.DensityUtil;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.order.InvoiceVO;
import com.prinevo.mobile.vo.order.OrderItemVO;
import com.prinevo.mobile.vo.order.OrderV2;
import com.prinevo.mobile.vo.pay.BankVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends MainActivity {

	/**
	 * Assigned in PayImmListener on the Alipay branch and read in the RQF_INSTALL_CHECK case of
	 * handleResult.
	 */
	private MobileSecurePayHelper mspHelper;
	// Controls
	private TextView mOrderCode, mOrderStatus, mOrderCreateTime;
	private TextView mUserName, mUserAddress, mUserMobile, mUserPhone,
			mUserBalanceTextView, mCouponTextView, mCashOffTextView,
			mInvoiceTypeTextView, mInvoiceContentTextView;
	private TextView mOrderPackageCount, mOrderProductsCount, mTotalPrice,
			mDeliverPrice, mPaymentMethod, mBankName, mDeliverPriceTextView,
			mOrderPriceTextView, mOrderTotalTextView, mTotalPricePopTextView,
			mDeliverPricePopTextView;
	private Button mRebuyButton, mPayImmButton, mRebuyPopButton,
			mPayImmPopButton;
	private ImageView mGrouponImg, mClickableImg;
	private LinearLayout mOrderDetailProductList, totalLayout,
			mProductPriceLayout, mPaymentPayout;
	private FloatScrollView mOrderDetailScrollview;
	private LinearLayout mFloatLayout;

	/**
	 * Set by the order-detail reply. initOrderDetailView, initChildOrders and the click handlers
	 * dereference it, so they rely on that reply having set it.
	 */
	private OrderV2 orderDetailVO = null;
	private GoodReceiverVO goodReceiverVO = null;
	private List<OrderItemVO> orderItems = null;
	private long orderId;
	/**
	 * Holds "0", "1" or "2", derived from the payment method string in initOrderDetailView. Only
	 * "1" enables the pay buttons.
	 */
	private String paymethodid = null;
	/**
	 * True for statuses "待结算" and "待处理". It decides which drawable the title image button gets,
	 * and that button opens the cancel popup.
	 */
	private boolean showCancel = false;
	/**
	 * Taken from the launching intent and shown as it is, not read from the fetched order.
	 */
	private String orderCreateTime;

	private PopupWindow mPopupWindow;
	private PopupWindow mPayPopupWindow;

	// 网关返回的银行信息
	private List<BankVO> mBankVOList;;
	/**
	 * Starts as the order's gateway in initOrderDetailView and is replaced by the chooser's pick
	 * in onActivityResult. PayImmListener branches on it.
	 */
	private long gateWayId;
	/**
	 * Resolved by matching gateWayId against mBankVOList, or set from the chooser. An empty value
	 * blocks the generic online-pay path.
	 */
	private String bankNameString;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.order_detail);
		setNavigationButton();
		setLeftButton();

		orderId = super.getIntent().getLongExtra("ORDER_ID", 0l);
		orderCreateTime = super.getIntent().getStringExtra(
				"DETAIL_CREATE_TIME");
		// initViews must run before loadOrder, because the reply handler writes into the views and
		// popups it binds.
		initViews();
		setTitle(R.string.orderdetail_title_str);
		// An absent ORDER_ID extra gives 0, and any id not above zero closes the screen without
		// sending a request.
		if (orderId > 0) {
			loadOrder();
		} else {
			finish();
		}
	}

	protected void onRestart() {
		super.onRestart();
		setNavigationButton();
	}

	/**
	 * Calls setNavigationButton again each time the screen is resumed, as onCreate did once.
	 */
	protected void onResume() {
		super.onResume();
		setNavigationButton();
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		// The page is rebuilt so that bankNameString can be resolved from the list for the order's
		// gateway.
		case R.id.pay_getbankvolist:
			if (msg.obj != null) {
				Page p = (Page) msg.obj;
				mBankVOList = p.getObjList();
				initOrderDetailView();
			} else
				showToast("获取银行信息失败,请重试");
			cancelProgress();
			break;
		case R.id.order_getorderdetailbyorderidex:
			if (msg.obj != null) {
				orderDetailVO = (OrderV2) msg.obj;
				String statusString = orderDetailVO.getOrderStatusForString();
				// For "待结算" the bank list is also requested. The page is rendered now from the
				// order alone and rendered again when the bank list reply arrives. A null order
				// reply leaves the page as it was.
				if ("待结算".equals(statusString)) {
					MainAsyncTask task = new MainAsyncTask("getBankVOList",
							handler, R.id.pay_getbankvolist);
					task.execute(DBHelper.getTrader(), "", -1l, 1, 100);
				} else {
					cancelProgress();
					initOrderDetailView();
				}
				cancelProgress();
				initOrderDetailView();
			}

			break;
		case R.id.order_cancelorder:
			cancelProgress();
			if (msg.obj != null) {
				// Result 1 decrements the shared order counter and reloads the order to show its
				// new status. Result 0 reports failure, and any other value or null is shown as a
				// network error.
				Integer result = (Integer) msg.obj;
				if (result == 1) {
					showToast("订单取消成功！");
					Cart.mall_order_count -= 1;
					loadOrder();
				} else if (result == 0) {
					showToast("订单取消失败！");
				} else {
					showToast("网络异常,请检查网络");
				}
			} else {
				showToast("网络异常,请检查网络");
			}
			break;

		case R.id.order_rebuyorder:
			if (msg.obj != null) {
				Integer result = (Integer) msg.obj;
				// On success the cart opens and this screen finishes. Both popups are dismissed
				// first so neither stays attached to the finishing activity.
				if (result == 1) {
					Intent intent = new Intent(OrderDetailActivity.this,
							CartActivity.class);
					startActivity(intent);
					if (mPayPopupWindow.isShowing()) {
						mPayPopupWindow.dismiss();
					}
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					finish();
				} else if (result == 0) {
					showToast("操作失败！");
				} else {
					showToast("获取银行信息失败,请重试");
				}
			} else {
				showToast("获取银行信息失败,请重试");
			}
			cancelProgress();
			break;
		case R.id.aliPaySignatureV2:
			String info = (String) msg.obj;
			// The signed payment info goes to MobileSecurePayer, whose result comes back to this
			// handler as AlixId.RQF_PAY.
			if (info != null) {
				MobileSecurePayer msp = new MobileSecurePayer();
				msp.pay(info, handler, AlixId.RQF_PAY, this);
			}
			cancelProgress();
			break;
		case AlixId.RQF_PAY:
			cancelProgress();
			String strRet = (String) msg.obj;
			BaseHelper.log("TAG", strRet);
			try {
				// The status is the text between "resultStatus={" and "};memo=". For a reply
				// containing "resultStatus={9000};memo=", the start index moves past the
				// 14-character prefix and substring yields "9000", the only value treated as
				// success.
				String tradeStatus = "resultStatus={";
				int imemoStart = strRet.indexOf("resultStatus=");
				imemoStart += tradeStatus.length();
				int imemoEnd = strRet.indexOf("};memo=");
				tradeStatus = strRet.substring(imemoStart, imemoEnd);
				if (tradeStatus.equals("9000")) {
					showToast("支付成功");
					util.changeMain("com.torromex.main.MyOrderActivity");
				} else {
					new AlertDialog.Builder(OrderDetailActivity.this)
							.setTitle("提示").setMessage("未完成支付，用户中途停止。")
							.setIcon(R.drawable.infoicon)
							.setPositiveButton("确定", null).show();
				}
			} catch (Exception e) {
				// Any exception while parsing shows the raw result string in a dialog instead.
				e.printStackTrace();
				BaseHelper.showDialog(OrderDetailActivity.this, "提示", strRet,
						R.drawable.infoicon);
			}
			break;
		case AlixId.RQF_INSTALL_CHECK:

			try {
				// Closes the helper's own progress, then hands the cache path and the order's
				// gateway, id and type to the install confirmation dialog.
				mspHelper.closeProgress();

				String cachePath = (String) msg.obj;
				mspHelper.showInstallConfirmDialog(OrderDetailActivity.this,
						cachePath, orderDetailVO.getGateway(), orderId,
						orderDetailVO.getOrderType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			super.handleResult(msg);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the bank chooser started from the payment row. The result code
		// is not checked, only whether data is present, and a missing gateway extra gives -1.
		switch (requestCode) {
		case 100:
			if (data != null) {
				gateWayId = data.getLongExtra("new_gateWayId", -1L);
				bankNameString = data.getStringExtra("new_bankName");
				mBankName.setText(bankNameString);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Renders the fetched order. It resolves the bank name, sets which pay or rebuy buttons show
	 * on the page and in the floating bar, fills receiver, amount and invoice fields, then
	 * rebuilds the package rows. It runs again on each rendering reply, so its setters overwrite
	 * the previous pass.
	 */
	private void initOrderDetailView() {
		// Resets gateWayId to the order's own gateway on each render, which replaces any earlier
		// pick from the chooser.
		gateWayId = orderDetailVO.getGateway();
		// Without the bank list, bankNameString keeps whatever it held before; initially that is
		// null.
		if (mBankVOList != null)
			for (BankVO bv : mBankVOList) {
				if (bv.getGateway() == gateWayId) {
					bankNameString = bv.getBankname();
					break;
				}
			}
		String paymentMethod = orderDetailVO.getPaymentMethodForString();
		mPaymentMethod.setText(paymentMethod);
		if ("网上支付".equals(paymentMethod))
			mBankName.setText(bankNameString);

		// A payment method matching none of these strings leaves paymethodid at its previous
		// value.
		if (orderDetailVO.getPaymentMethodForString().equalsIgnoreCase("货到付款")) {
			paymethodid = "0";
		}
		if (orderDetailVO.getPaymentMethodForString().equalsIgnoreCase("网上支付"))
			paymethodid = "1";
		if (orderDetailVO.getPaymentMethodForString().equalsIgnoreCase("货到刷卡"))
			paymethodid = "2";
		// Order type 2 shows the groupon icon. Null is checked first so unboxing cannot fail, and
		// the icon is never hidden again here.
		if (orderDetailVO.getOrderType() != null
				&& orderDetailVO.getOrderType() == 2) {
			mGrouponImg.setVisibility(View.VISIBLE);
		}

		if (orderDetailVO.getOrderStatusForString().equals("待结算")
				|| orderDetailVO.getOrderStatusForString().equals("待处理")) {

			// Only "待结算" with online payment ("1") gets the pay buttons and a tappable payment row
			// that opens the bank chooser. "待处理", or another method, shows rebuy instead, and both
			// statuses allow cancelling.
			if (orderDetailVO.getOrderStatusForString().equals("待结算")
					&& "1".equals(paymethodid)) {
				mPayImmButton.setVisibility(View.VISIBLE);
				mRebuyButton.setVisibility(View.GONE);
				mProductPriceLayout.setVisibility(View.VISIBLE);

				mPayImmPopButton.setVisibility(View.VISIBLE);
				mRebuyPopButton.setVisibility(View.GONE);

				mPaymentPayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailActivity.this,
								ChooseBankActivity.class);
						intent.putExtra("my_orderId", orderId);
						intent.putExtra("bankGatewayId", gateWayId);
						// A null order type is sent to the chooser as 1.
						Integer orderType = orderDetailVO.getOrderType();
						if (orderType == null)
							orderType = 1;
						intent.putExtra("my_order_type", orderType);
						// Request code 100 is what onActivityResult matches to read the chosen
						// gateway and bank name.
						startActivityForResult(intent, 100);
					}
				});
				mClickableImg.setVisibility(View.VISIBLE);
				mPaymentPayout.setClickable(true);

			} else {
				mRebuyButton.setVisibility(View.VISIBLE);
				mPayImmButton.setVisibility(View.GONE);
				mProductPriceLayout.setVisibility(View.INVISIBLE);

				mPayImmPopButton.setVisibility(View.GONE);
				mRebuyPopButton.setVisibility(View.VISIBLE);

				mClickableImg.setVisibility(View.GONE);
				// Clearing the listener and the clickable flag undoes a tappable row left over
				// from an earlier render.
				mPaymentPayout.setOnClickListener(null);
				mPaymentPayout.setClickable(false);
			}

			showCancel = true;
		} else {
			mRebuyButton.setVisibility(View.VISIBLE);
			mPayImmButton.setVisibility(View.GONE);
			mProductPriceLayout.setVisibility(View.INVISIBLE);

			mPayImmPopButton.setVisibility(View.GONE);
			mRebuyPopButton.setVisibility(View.VISIBLE);

			mClickableImg.setVisibility(View.GONE);
			mPaymentPayout.setOnClickListener(null);
			mPaymentPayout.setClickable(false);

			showCancel = false;
		}
		
		if (showCancel)
			setImageButton(R.drawable.more_menu_selector);
		else
			setImageButton(-1);

		mRebuyButton.setOnClickListener(new ReBuyListener());
		mRebuyPopButton.setOnClickListener(new ReBuyListener());

		goodReceiverVO = orderDetailVO.getGoodReceiver();
		orderItems = orderDetailVO.getOrderItemList();

		mOrderCode.setText(orderDetailVO.getOrderCode());
		mOrderStatus.setText(orderDetailVO.getOrderStatusForString());
		mOrderCreateTime.setText(orderCreateTime);
		mUserName.setText(goodReceiverVO.getReceiveName());
		String address;
		// For province "上海" the county name is left out of the first address line. The street
		// address always follows on a new line.
		if ("上海".equals(goodReceiverVO.getProvinceName())) {
			address = goodReceiverVO.getProvinceName() + " "
					+ goodReceiverVO.getCityName() + "\n"
					+ goodReceiverVO.getAddress1();
		} else {
			address = goodReceiverVO.getProvinceName() + " "
					+ goodReceiverVO.getCityName() + " "
					+ goodReceiverVO.getCountyName() + "\n"
					+ goodReceiverVO.getAddress1();
		}
		mUserAddress.setText(address);

		// The mobile and phone rows are made visible only when their value is non-empty, and they
		// are never hidden here.
		if (null != goodReceiverVO.getReceiverMobile()
				&& goodReceiverVO.getReceiverMobile().length() > 0) {
			mUserMobile.setText(goodReceiverVO.getReceiverMobile());
			mUserMobile.setVisibility(View.VISIBLE);
		}
		if (null != goodReceiverVO.getReceiverPhone()
				&& goodReceiverVO.getReceiverPhone().length() > 0) {
			mUserPhone.setText(goodReceiverVO.getReceiverPhone());
			mUserPhone.setVisibility(View.VISIBLE);
		}

		// Sums the buy quantities of all items across all child orders. For example, two packages
		// holding 1+2 and 3 units show "2个" and "(含6件商品)".
		List<OrderV2> childs = orderDetailVO.getChildOrderList();
		int childsCount = childs.size();
		int productCount = 0;
		for (int k = 0; k < childsCount; k++) {
			OrderV2 ov = childs.get(k);
			for (int p = 0; p < ov.getOrderItemList().size(); p++) {
				productCount += ov.getOrderItemList().get(p).getBuyQuantity();
			}
		}

		mOrderPackageCount.setText(childsCount + "个");
		mOrderProductsCount.setText("(含" + productCount + "件商品)");
		String productAmount;
		// Amounts are formatted with two decimals, while a null amount shows "0.0" with one.
		if (orderDetailVO.getProductAmount() != null) {
			DecimalFormat df = new DecimalFormat("0.00");
			productAmount = df.format(orderDetailVO.getProductAmount());
		} else {
			productAmount = "0.0";
		}
		
		String totalPrice;
		if (orderDetailVO.getOrderAmount() != null) {
			DecimalFormat df = new DecimalFormat("0.00");
			totalPrice = df.format(orderDetailVO.getOrderAmount());
		} else {
			totalPrice = "0.0";
		}
		mTotalPrice.setText("￥" + totalPrice);
		String deliverAmount;
		if (orderDetailVO.getDeliveryAmount() != null) {
			// The delivery amount is formatted to one decimal, and the free-shipping test reads
			// that formatted text. For example, 0.04 formats to "0.0" and is shown as free
			// shipping.
			DecimalFormat df = new DecimalFormat("0.0");
			deliverAmount = df.format(orderDetailVO.getDeliveryAmount());
		} else {
			deliverAmount = "0.0";
		}

		if (Double.valueOf(deliverAmount) == 0) {
			mDeliverPrice.setText("(免运费)");
		} else {
			mDeliverPrice.setText("(含￥" + deliverAmount + "元运费)");
		}
		mOrderPriceTextView.setText("￥" + productAmount);
		mDeliverPriceTextView.setText("￥" + deliverAmount);
		// Balance, coupon and cash-off amounts are shown as deductions with a leading minus sign.
		String accountAmount = "0.0";
		if (orderDetailVO.getAccountAmount() != null) {
			DecimalFormat df = new DecimalFormat("0.00");
			accountAmount = df.format(orderDetailVO.getAccountAmount());
		} 
		mUserBalanceTextView.setText("-￥" + accountAmount);

		String couponAmount = "0.0";
		if (orderDetailVO.getCouponAmount() != null) {
			DecimalFormat df = new DecimalFormat("0.00");
			couponAmount = df.format(orderDetailVO.getCouponAmount());
		} 
		mCouponTextView.setText("-￥" + couponAmount);

		String cashAmount = "0.0";
		if (orderDetailVO.getCashAmount() != null) {
			DecimalFormat df = new DecimalFormat("0.00");
			cashAmount = df.format(orderDetailVO.getCashAmount());
		}
		mCashOffTextView.setText("-￥" + cashAmount);

		// Both total labels show the order amount, not the product amount minus deductions.
		mOrderTotalTextView.setText("￥" + totalPrice);

		List<InvoiceVO> invoices = orderDetailVO.getInvoiceList();
		String invoiceText = "暂未选择发票 ";

		// Only the first invoice is shown. Type -1 shows the title with an ellipsis and hides the
		// divider without setting any content, and an empty list shows the no-invoice text.
		if (!invoices.isEmpty() && invoices.get(0) != null) {
			Integer type = invoices.get(0).getType();
			mInvoiceTypeTextView.setText(invoices.get(0).getTitle());
			if (type == -1) {
				mInvoiceTypeTextView.setText(invoices.get(0).getTitle()
						+ "...");
				findViewById(R.id.divide_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.divide_line).setVisibility(View.VISIBLE);
				mInvoiceContentTextView.setText(invoices.get(0).getContent());
			}
		} else {
			mInvoiceTypeTextView.setText(invoiceText);
			findViewById(R.id.divide_line).setVisibility(View.GONE);
		}

		// Listeners are attached on every render. A button is only reachable when the branches
		// above made it visible.
		mPayImmButton.setOnClickListener(new PayImmListener());
		mPayImmPopButton.setOnClickListener(new PayImmListener());

		mTotalPricePopTextView.setText("￥" + totalPrice);
		if (Double.valueOf(deliverAmount) == 0) {
			mDeliverPricePopTextView.setText("(免运费)");
		} else {
			mDeliverPricePopTextView.setText("(含￥" + deliverAmount
					+ "元运费)");
		}

		// Package rows are built last, after the order-level fields are filled.
		initChildOrders();
	}

	/**
	 * Shared by the page and floating-bar rebuy buttons. After the user confirms, it sends the
	 * token and order id, and handleResult handles the reply under order_rebuyorder. A missing
	 * token gets the same network-error toast as no connection.
	 */
	private class ReBuyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String alertTitle = "重新购买提示";
			String alertMsg = "确定要重新购买该订单中的商品吗？";
			AlertDialog alertDialog = new AlertDialog.Builder(
					OrderDetailActivity.this)
					.setTitle(alertTitle)
					.setMessage(alertMsg)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (User.token != null
											&& isConnectNet()) {
										showProgress();
										MainAsyncTask mainAsyncTask = new MainAsyncTask(
												"rebuyOrder", handler,
												R.id.order_rebuyorder);
										mainAsyncTask.execute(User.token,
												orderDetailVO.getOrderId());
									} else {
										showToast("网络异常,请检查网络");
									}
								}
							}).setNegativeButton("取消", null).create();
			alertDialog.show();
		}
	}

	/**
	 * Chooses the payment path from the gateway, the order's own or the one picked in the chooser.
	 */
	private class PayImmListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 银联支付
			if (gateWayId == 203 || gateWayId == 403) {
				Intent intent = new Intent(OrderDetailActivity.this,
						UnionpayActivity.class);
				intent.putExtra("orderId", orderId + "");
				startActivity(intent);

				// 支付宝支付
			} else if (gateWayId == 221) {
				// The helper is kept in mspHelper so the install-check reply can reach its dialog.
				// If detectMobile_sp returns false, nothing else happens here.
				mspHelper = new MobileSecurePayHelper(OrderDetailActivity.this,handler);
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				if (isMobile_spExist) {
					showProgress();
					MainAsyncTask mainAsyncTask = new MainAsyncTask(
							"aliPaySignatureV2", handler,
							R.id.aliPaySignatureV2);
					// The signature reply comes back as R.id.aliPaySignatureV2 and is passed on to
					// MobileSecurePayer in handleResult.
					mainAsyncTask.execute(User.token, orderDetailVO
							.getOrderId().toString());
				}
			} else {
				// bankNameString is set only when the gateway matched a bank from the list or came
				// from the chooser, so an unresolved gateway stops here with a toast.
				if (TextUtils.isEmpty(bankNameString)){
					showToast("支付方式错误,请重新选择支付方式");
					return;
				}
				Intent it = new Intent(OrderDetailActivity.this,
						WapOnlinePayActivity.class);
				it.putExtra("GATEWAY_ID", gateWayId);
				it.putExtra("ORDER_ID", String.valueOf(orderDetailVO
						.getOrderId()));
				OrderDetailActivity.this.startActivity(it);
			}
		}
	}

	/**
	 * Starts the order-detail request whose reply renders the page in handleResult. It runs at
	 * start and after a successful cancel. Offline, only a toast appears and the page stays as it
	 * was.
	 */
	private void loadOrder() {
		if (isConnectNet()) {
			showProgress();
			MainAsyncTask mainAsyncTask = new MainAsyncTask(
					"getOrderDetailByOrderIdEx", handler,
					R.id.order_getorderdetailbyorderidex);
			mainAsyncTask.execute(User.token, orderId);
		} else {
			showToast("网络异常,请检查网络");
		}

	}

	/**
	 * Binds the page views and builds both popup windows. The floating-bar widgets come from the
	 * inflated pay popup view rather than the activity layout, so they exist before that popup is
	 * ever shown.
	 */
	public void initViews() {
		mFloatLayout = (LinearLayout) findViewById(R.id.float_layout);
		mOrderDetailScrollview = (FloatScrollView) findViewById(R.id.order_detail_scrollview);

		mOrderPriceTextView = (TextView) findViewById(R.id.order_price_tv);
		mDeliverPriceTextView = (TextView) findViewById(R.id.deliver_price_tv);
		mUserBalanceTextView = (TextView) findViewById(R.id.user_balance_tv);
		mCouponTextView = (TextView) findViewById(R.id.coupon_tv);
		mCashOffTextView = (TextView) findViewById(R.id.cash_off_tv);
		mInvoiceTypeTextView = (TextView) findViewById(R.id.invoice_type_tv);
		mInvoiceContentTextView = (TextView) findViewById(R.id.invoice_content_tv);
		mOrderTotalTextView = (TextView) findViewById(R.id.order_total_tv);

		mOrderCode = (TextView) findViewById(R.id.order_code);
		mOrderStatus = (TextView) findViewById(R.id.order_status);
		mOrderCreateTime = (TextView) findViewById(R.id.order_create_time);
		mUserName = (TextView) findViewById(R.id.user_name_tv);
		mUserAddress = (TextView) findViewById(R.id.address_tv);
		mUserMobile = (TextView) findViewById(R.id.user_mobile_tv);
		mUserPhone = (TextView) findViewById(R.id.user_tel_tv);

		mOrderPackageCount = (TextView) findViewById(R.id.order_package_count);
		mOrderProductsCount = (TextView) findViewById(R.id.order_products_count);
		mPaymentMethod = (TextView) findViewById(R.id.payment_method);
		mBankName = (TextView) findViewById(R.id.bank_name);
		mTotalPrice = (TextView) findViewById(R.id.total_price);
		mDeliverPrice = (TextView) findViewById(R.id.deliver_price);

		mGrouponImg = (ImageView) findViewById(R.id.myorder_type_icon);
		mClickableImg = (ImageView) findViewById(R.id.clickable_img);
		mPayImmButton = ((Button) findViewById(R.id.pay_imm_btn));
		mRebuyButton = ((Button) findViewById(R.id.rebuy_btn));

		totalLayout = (LinearLayout) findViewById(R.id.order_detail_ly);

		mPaymentPayout = (LinearLayout) findViewById(R.id.payment_layout);
		
		View contentView = LayoutInflater.from(OrderDetailActivity.this)
				.inflate(R.layout.cancel_order_pop_window, null);
		LinearLayout cancelLayout = (LinearLayout) contentView
				.findViewById(R.id.cancel_layout);
		// Tapping the cancel entry dismisses the popup, then asks for confirmation. The cancel
		// request goes out only with a token and a connection, and its reply is handled under
		// order_cancelorder.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();

					String alertTitle = "取消订单提示";
					String alertMsg = "确定要取消订单吗？";
					AlertDialog alertDialog = new AlertDialog.Builder(
							OrderDetailActivity.this)
							.setTitle(alertTitle)
							.setMessage(alertMsg)
							.setPositiveButton(R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (User.token != null
													&& isConnectNet()) {
												showProgress();
												MainAsyncTask mainAsyncTask = new MainAsyncTask(
														"cancelOrder", handler,
														R.id.order_cancelorder);
												mainAsyncTask
														.execute(
																User.token,
																orderDetailVO
																		.getOrderId());
											} else {
												showToast("网络异常,请检查网络");
											}
										}
									}).setNegativeButton("取消", null).create();
					alertDialog.show();
				}
			}
		});

		View payContentView = LayoutInflater.from(this).inflate(
				R.layout.pay_popup_window, null);
		mPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The floating bar is fixed at 60dp high and is placed 70dp below the top of the window
		// when shown.
		mPayPopupWindow = new PopupWindow(payContentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this,
						60));

		mOrderDetailScrollview
				.setOnScrollChangedListener(new FloatScrollView.OnScrollChangedListener() {

					public void onScrollChanged(View who, int l, int t,
							int oldl, int oldt) {

						// The bar appears once the scroll offset reaches the bottom of
						// float_layout, that is, after that block has scrolled out of view. It is
						// dismissed when the user scrolls back above it, and the isShowing checks
						// prevent repeated show or dismiss calls on each scroll event.
						if (mFloatLayout.getBottom() <= who.getScrollY()) {
							if (mPayPopupWindow.isShowing() == false) {
								mPayPopupWindow.showAtLocation(who,
										Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
										DensityUtil.dip2px(
												OrderDetailActivity.this, 70));
							}
						} else {
							if (mPayPopupWindow.isShowing()) {
								mPayPopupWindow.dismiss();
							}
						}
					}
				});
		
		mProductPriceLayout = (LinearLayout) payContentView
				.findViewById(R.id.product_price_layout);
		mTotalPricePopTextView = (TextView) payContentView
				.findViewById(R.id.total_price_pop_tv);
		mDeliverPricePopTextView = (TextView) payContentView
				.findViewById(R.id.deliver_price_pop_tv);
		mPayImmPopButton = (Button) payContentView
				.findViewById(R.id.pay_imm_pop_btn);
		mRebuyPopButton = (Button) payContentView
				.findViewById(R.id.rebuy_pop_btn);
	}

	/**
	 * Adds one inflated row per child order, each followed by a 5dp spacer. removeAllViews runs
	 * first so a re-render does not duplicate rows.
	 */
	private void initChildOrders() {
		mOrderDetailProductList = (LinearLayout) findViewById(R.id.order_detail_product_list);
		mOrderDetailProductList.removeAllViews();
		List<OrderV2> childs = orderDetailVO.getChildOrderList();
		int childCount = childs.size();
		int productCount = 0;
		for (int k = 0; k < childCount; k++) {
			OrderV2 ov = childs.get(k);
			for (int p = 0; p < ov.getOrderItemList().size(); p++) {
				OrderItemVO oivo = ov.getOrderItemList().get(p);
				try {
					productCount += oivo.getBuyQuantity();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this);

		for (int i = 0; i < childCount; i++) {
			final OrderV2 v = childs.get(i);

			LinearLayout itemLayout = (LinearLayout) inflater.inflate(
					R.layout.package_item, null);

			TextView tvPackageIndex = (TextView) itemLayout
					.findViewById(R.id.package_index);
			TextView tvMerchantName = (TextView) itemLayout
					.findViewById(R.id.merchant_name);
			TextView tvDeliverPrice = (TextView) itemLayout
					.findViewById(R.id.deliver_price);
			LinearLayout productPreviewsLayout = (LinearLayout) itemLayout
					.findViewById(R.id.product_previews);
			LinearLayout productsLayout = (LinearLayout) itemLayout
					.findViewById(R.id.products_layout);
			TextView tvpackageProducts = (TextView) itemLayout
					.findViewById(R.id.myorder_products);
			TextView tvPackageStatus = (TextView) itemLayout
					.findViewById(R.id.package_status);
			int packageProductCount = 0;
			for (int p = 0; p < v.getOrderItemList().size(); p++) {
				// An exception on one item's quantity is printed and skipped, so the remaining
				// items are still counted.
				try {
					packageProductCount += v.getOrderItemList().get(p)
							.getBuyQuantity();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Package labels are one-based, so the first child shows "包裹1".
			tvPackageIndex.setText("包裹" + (i + 1));
			tvMerchantName.setText(v.getMerchantName());
			tvDeliverPrice.setText("￥"
					+ new DecimalFormat("0.0").format(v.getDeliveryAmount()));

			ArrayList<String> imgUrls = new ArrayList<String>();
			List<OrderItemVO> itemlist = v.getOrderItemList();
			if (itemlist != null) {
				for (OrderItemVO itemVO : itemlist) {
					ProductVO pvo = itemVO.getProduct();
					// At most three preview URLs are collected per package, and items without a
					// product are skipped.
					if (pvo != null && imgUrls.size() < 3) {
						imgUrls.add(Util.getNullString(pvo
								.getMiniDefaultProductUrl()));
					}
				}
			}
			setUpGoodsPreviewImgs(productPreviewsLayout, imgUrls);

			tvpackageProducts.setText("含" + packageProductCount + "件商品");
			
			Log.d("T",v.getOrderStatusForString());
			
			tvPackageStatus.setText(v.getOrderStatusForString());
			
			Button logisticsQuery =(Button)itemLayout.findViewById(R.id.package_detail_btn);
			// Status colour is red for "已发货", green for "已送达" and black for anything else. The
			// logistics button is made visible in every case.
			if("已发货".equals(v.getOrderStatusForString())){	
				logisticsQuery.setVisibility(View.VISIBLE);	
				tvPackageStatus.setTextColor(Color.RED);			
			}else{
			   if("已送达".equals(v.getOrderStatusForString())){			   							
					logisticsQuery.setVisibility(View.VISIBLE);
					tvPackageStatus.setTextColor(Color.GREEN);
			   }else{
				    logisticsQuery.setVisibility(View.VISIBLE);	
				    tvPackageStatus.setTextColor(Color.BLACK);
			   }
			}
			// Final copies let the listeners capture this iteration's values. The package detail
			// screen gets the zero-based index, and the product list gets the one-based one.
			final int index = i;
			final int pCount = packageProductCount;
			final OrderV2 localV = v;
			logisticsQuery.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(OrderDetailActivity.this,
							PackageDetailActivity.class);
					intent.putExtra("ORDER_ID", orderDetailVO.getOrderId());
					intent.putExtra("DETAIL_CREATE_TIME", Util.getDateString(localV.getOrderCreateTime(), "yyyy-MM-dd HH:mm:ss"));
					
					intent.putExtra("DETAIL_PACKAGE_INDEX", index);
					OrderDetailActivity.this.startActivity(intent);
				}
			});
			productsLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(OrderDetailActivity.this,
				OrderProductDetailActvity.class);
					intent.putExtra("package_index", index + 1);
					intent.putExtra("product_count", pCount);
					intent.putExtra("ORDER_PRODUCT_DETAIL_INTENT_ORDERID",
							gson.toJson(localV));
					OrderDetailActivity.this.startActivity(intent);
				}
			});
			mOrderDetailProductList.addView(itemLayout);
			View div = new View(this);
			div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(this, 5)));
			mOrderDetailProductList.addView(div);
		}
	}

	/**
	 * Clears the preview strip, then adds one image view per URL, loaded through imageLoader. Each
	 * image carries its URL as its tag and has 5px of right padding.
	 */
	private void setUpGoodsPreviewImgs(LinearLayout productPreviewsLayout,
			ArrayList<String> imgUrls) {
		productPreviewsLayout.removeAllViews();
		for (String url : imgUrls) {
			LinearLayout goodsImg = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.package_tracks_item_goods_img, null);
			ImageView iv = (ImageView) goodsImg
					.findViewById(R.id.productdetail_interested_image);

			iv.setTag(url);
			imageLoader.loadImage(url, iv, 3);
			goodsImg.setPadding(0, 0, 5, 0);
			productPreviewsLayout.addView(goodsImg);
		}
	}

	/**
	 * The left title button opens the order list and closes this screen, dismissing both popups
	 * first. The image button toggles the cancel popup below itself. Every click is then also
	 * passed to super.onClick.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.common_title_left_btn:
			Intent intent = new Intent(OrderDetailActivity.this,
					MyOrderActivity.class);
			startActivity(intent);
			if (mPayPopupWindow.isShowing()) {
				mPayPopupWindow.dismiss();
			}
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			finish();
			break;
		case R.id.common_title_image_btn:
			if (mPopupWindow.isShowing() == false)
				mPopupWindow.showAsDropDown(v);
			else
				mPopupWindow.dismiss();
			break;

		}

		super.onClick(v);
	}

	/**
	 * Back opens the order list and finishes, like the left title button. The key event is still
	 * passed to the superclass afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(OrderDetailActivity.this,
					MyOrderActivity.class);
			startActivity(intent);
			if (mPayPopupWindow.isShowing()) {
				mPayPopupWindow.dismiss();
			}
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}
}
