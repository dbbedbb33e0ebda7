/*
 * Shows one order's packages one at a time: the order code, package and product totals, the
 * seller, the delivery company's contact details and a day-grouped tracking list. onCreate asks
 * for the order detail, and each reply reaches handleResult, which starts the next step. The chain
 * runs in a fixed order: order detail, then updateOrderInfo and updatePackageByIndex, then a
 * header request for the current package, then the header reply, which always sends the track
 * request. The progress indicator shown at the start is closed only when that chain ends or fails.
 * currentPackageIndex and childOrderV2List are shared by every step, and the prev/next buttons
 * restart the chain from updatePackageByIndex.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.order.OrderItemVO;
import com.prinevo.mobile.vo.order.OrderStatusHeaderVO;
import com.prinevo.mobile.vo.order.OrderStatusTrackVO;
import com.prinevo.mobile.vo.order.OrderV2;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 包裹详情
 * 
 */
public class PackageDetailActivity extends MainActivity {
	/** 上个界面传递过来的订单ID */
	private long orderId;
	/** 当前查看的（子）包裹序号 */
	private int currentPackageIndex;
	/** 综合订单号 */
	private TextView orderCodeTextView;
	/**
	 * These views are bound once in initViews, and the header ones are refilled or hidden each
	 * time a package is loaded.
	 */
	private TextView packageNumTextView;
	private TextView packageCountTextView;
	private TextView productCountTextView;
	private TextView expressCompanyNameTextView;
	private TextView expressCompanyTelTextView;
	private TextView courierTelTextView;
	private TextView expressNbrTextView;
	private TextView salerNameTextView;
	private LinearLayout trackLayout;

	// 订单对应的（二级）子包裹列表
	private List<OrderV2> childOrderV2List;
	/**
	 * Set once in updateOrderInfo from the child list size and shown as the order-wide package
	 * total.
	 */
	private int childsCount;
	/**
	 * Starts at 0 and is only ever added to in updateOrderInfo, where it sums the buy quantity
	 * over all child orders.
	 */
	private int productCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.packagedetail);
		setTitle(R.string.packagedetail_title);
		// Must follow setContentView, because initViews looks up views in that layout.
		initViews();
		setNavigationButton();
		setLeftButton();
		// A missing extra gives 0, which goes to finish() below.
		orderId = this.getIntent().getLongExtra("ORDER_ID", 0);
		
		// Out-of-range values are not rejected here; updatePackageByIndex clamps them later.
		currentPackageIndex = this.getIntent().getIntExtra("DETAIL_PACKAGE_INDEX", 0);
		if (orderId > 0) {
			// Both a token and a network are required; otherwise only a toast is shown and the
			// screen stays open without data.
			if (!(User.token != null && isConnectNet())) {
				showToast("网络异常,请检查网络");
			} else {
				// Closed later by handleResult: on a null detail, when there are no packages, or
				// after the track reply.
				showProgress();
				MainAsyncTask mainAsyncTask = new MainAsyncTask(
						"getOrderDetailByOrderIdEx", handler,
						R.id.order_getorderdetailbyorderidex);
				// The result comes back through handleResult with what equal to the id given
				// above.
				mainAsyncTask.execute(User.token, Long.valueOf(orderId));
			}
		} else {
			finish();
		}
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		// The framework keeps a dialog per id after its first creation, so the callers remove it
		// before each opening and these choices are built from the text shown then.
		Dialog dialog = super.onCreateDialog(dialogId);
		// The phone choices are built here only when the base class returns no dialog for this id.
		if (dialog == null) {
			// Splits on either an ASCII or a full-width semicolon, so one field can hold several
			// numbers.
			final Pattern p = Pattern.compile("[;；]");
			final String[] items;
			AlertDialog.Builder builder;
			switch (dialogId) {
			case R.id.express_company_tel_content:
				// A limit of -1 keeps trailing empty pieces, and the loop below drops those along
				// with blank ones.
				String[] targets = p.split(expressCompanyTelTextView.getText()
						.toString(), -1);
				// A LinkedHashSet keeps the first-seen order and drops repeats, so "123;456；123"
				// gives the choices 123 and 456.
				Set<String> targetsSet = new LinkedHashSet<String>(10);
				for (String e : targets) {
					if (!TextUtils.isEmpty(e) && e.trim().length() > 0) {
						targetsSet.add(e.trim());
					}
				}
				// Text that holds only separators or spaces gives no choices, so no dialog is
				// built.
				if (targetsSet.isEmpty()) {
					return null;
				}
				items = targetsSet.toArray(new String[0]);

				// The tag starts at the first choice, matching checked index 0, so pressing the
				// call button without picking dials the first number.
				expressCompanyTelTextView.setTag(items[0]);
				builder = new AlertDialog.Builder(this);
				builder.setTitle("联系快递")
						.setSingleChoiceItems(items, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The tag holds the current choice, which the positive
										// button reads back.
										expressCompanyTelTextView
												.setTag(items[which]);
									}
								})
						.setPositiveButton("拨打",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String phone = (String) expressCompanyTelTextView
												.getTag();
										if (!TextUtils.isEmpty(phone)) {
											// ACTION_CALL places the call directly instead of
											// opening the dialer, which needs the CALL_PHONE
											// permission.
											Intent it = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ phone));
											startActivity(it);
										}
									}
								}).setNegativeButton("取消", null);
				break;
			case R.id.courier_tel_content:
				// The same splitting and de-duplication as the company phone, using
				// TextUtils.split with the same pattern.
				String[] targets2 = TextUtils.split(courierTelTextView
						.getText().toString(), p);
				Set<String> targetsSet2 = new LinkedHashSet<String>(10);
				for (String e : targets2) {
					if (!TextUtils.isEmpty(e) && e.trim().length() > 0) {
						targetsSet2.add(e.trim());
					}
				}
				if (targetsSet2.isEmpty()) {
					return null;
				}
				items = targetsSet2.toArray(new String[0]);
				
				// The courier number is preselected the same way, so calling without picking dials
				// the first one.
				courierTelTextView.setTag(items[0]);
				builder = new AlertDialog.Builder(this);
				builder.setTitle("联系快递")
						.setSingleChoiceItems(items, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										courierTelTextView
												.setTag(items[which]);
									}
								})
						.setPositiveButton("拨打",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String phone = (String) courierTelTextView
												.getTag();
										if (!TextUtils.isEmpty(phone)) {
											Intent it = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ phone));
											startActivity(it);
										}
									}
								}).setNegativeButton("取消", null);
				break;
			default:
				// For other ids with no base-class dialog, null is returned, so nothing is shown.
				return null;
			}
			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * 填充订单详情
	 * 
	 * @param orderDetailVO
	 */
	private void updateOrderInfo(OrderV2 orderDetailVO) {
		orderCodeTextView.setText(orderDetailVO.getOrderCode());

		updateActivtyTitle();

		// The child list must be non-null here, because its size is read directly; only
		// updatePackageByIndex allows a null list.
		childOrderV2List = orderDetailVO.getChildOrderList();
		childsCount = childOrderV2List.size();
		for (int k = 0; k < childsCount; k++) {
			OrderV2 ov = childOrderV2List.get(k);
			// Adds every item's quantity across all packages; for example, items of 2 in one
			// package and 1 and 3 in another give 6.
			for (int p = 0; p < ov.getOrderItemList().size(); p++) {
				OrderItemVO oivo = ov.getOrderItemList().get(p);
				productCount += oivo.getBuyQuantity();
			}
		}

		// The buttons only shift the index; updatePackageByIndex clamps it, so pressing past
		// either end reloads the same package.
		showPrevNextButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.common_title_prev_button) {
					currentPackageIndex--;
				} else if (v.getId() == R.id.common_title_next_button) {
					currentPackageIndex++;
				}
				showProgress();
				updatePackageByIndex();
			}
		});
		// The first load uses the index passed in the intent.
		updatePackageByIndex();
	}

	// 根据当前包裹序号，调用服务显示对应包裹详情
	private void updatePackageByIndex() {
		// 订单可能没有子包裹
		int packageSize = (childOrderV2List == null) ? 0 : childOrderV2List
				.size();
		// Clamps the index into 0 to size−1; with 3 packages, 5 becomes 2 and −1 becomes 0, and
		// with none the −1 from min is raised to 0.
		currentPackageIndex = Math.max(Math.min(currentPackageIndex,
				packageSize - 1), 0);
		// Passes the 1-based position and the total.
		refreshPrevNextButton(currentPackageIndex + 1, packageSize);
		if (packageSize > 0) {
			packageNumTextView
					.setText("包裹" + Util.positiveIntegerToCnStr(currentPackageIndex + 1));
			packageCountTextView.setVisibility(View.VISIBLE);
			// Both totals cover the whole order, so they are the same for every package.
			packageCountTextView.setText(childsCount + "个");
			productCountTextView.setText("(含" + productCount + "件商品)");
			if (!TextUtils.isEmpty(childOrderV2List.get(currentPackageIndex)
					.getMerchantName())) {
				this.findViewById(R.id.sale_name_content).setVisibility(
						View.VISIBLE);
				salerNameTextView.setText(Util.getNullString(childOrderV2List
						.get(currentPackageIndex).getMerchantName()));
			} else {
				this.findViewById(R.id.sale_name_content).setVisibility(
						View.GONE);
			}

			// The header reply in handleResult then requests the track list for this same index.
			long packageOrderId = childOrderV2List.get(currentPackageIndex).getOrderId();
			MainAsyncTask mainAsyncTask = new MainAsyncTask("getOrderStatusHeader",
					handler, R.id.order_getorderstatusheader);
			mainAsyncTask.execute(User.token, packageOrderId);
		} else {
			// With no packages no request is sent, so the progress is closed here.
			cancelProgress();
		}
	}

	/**
	 * 填充包裹头部
	 * 
	 * @param orderStatusHeaderVO
	 */
	private void updatePackageHeader(OrderStatusHeaderVO orderStatusHeaderVO) {
		// Records whether a row above is visible; a divider is shown only after a visible row, so
		// the first visible row never has one. For example, with no company name the company phone
		// row hides its divider.
		boolean hasOneMoreInfo = false;
		if (TextUtils.isEmpty(orderStatusHeaderVO.getDistSuppCompName())) {
			this.findViewById(R.id.express_company_name_content).setVisibility(
					View.GONE);
		} else {
			this.findViewById(R.id.express_company_name_content)
					.setVisibility(View.VISIBLE);
			expressCompanyNameTextView.setText(Util.getNullString(orderStatusHeaderVO
					.getDistSuppCompName()));
			hasOneMoreInfo = true;
		}
		if (TextUtils.isEmpty(orderStatusHeaderVO.getDistSuppPhone())) {
			this.findViewById(R.id.express_company_tel_divider).setVisibility(
					View.GONE);
			this.findViewById(R.id.express_company_tel_content).setVisibility(
					View.GONE);
		} else {
			if (hasOneMoreInfo) {
				this.findViewById(R.id.express_company_tel_divider)
						.setVisibility(View.VISIBLE);
			} else {
				this.findViewById(R.id.express_company_tel_divider)
						.setVisibility(View.GONE);
			}
			this.findViewById(R.id.express_company_tel_content).setVisibility(
					View.VISIBLE);
			expressCompanyTelTextView.setText(Util.getNullString(orderStatusHeaderVO
					.getDistSuppPhone()));
			// The listener is set again on each fill; removing the dialog before showing it makes
			// onCreateDialog rebuild the choices from the current text.
			this.findViewById(R.id.express_company_tel_content)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String phone = expressCompanyTelTextView.getText()
									.toString();
							if (!TextUtils.isEmpty(phone)) {
								removeDialog(R.id.express_company_tel_content);
								showDialog(R.id.express_company_tel_content);
							}
						}
					});
			hasOneMoreInfo = true;
		}
		if (TextUtils.isEmpty(orderStatusHeaderVO.getDistSuppMobile())) {
			this.findViewById(R.id.courier_tel_divider).setVisibility(
					View.GONE);
			this.findViewById(R.id.courier_tel_content).setVisibility(
					View.GONE);
		} else {
			if (hasOneMoreInfo) {
				this.findViewById(R.id.courier_tel_divider).setVisibility(
						View.VISIBLE);
			} else {
				this.findViewById(R.id.courier_tel_divider).setVisibility(
						View.GONE);
			}
			this.findViewById(R.id.courier_tel_content).setVisibility(
					View.VISIBLE);
			courierTelTextView.setText(Util.getNullString(orderStatusHeaderVO
					.getDistSuppMobile()));
			this.findViewById(R.id.courier_tel_content).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String phone = courierTelTextView.getText()
									.toString();
							if (!TextUtils.isEmpty(phone)) {
								removeDialog(R.id.courier_tel_content);
								showDialog(R.id.courier_tel_content);
							}
						}
					});
			hasOneMoreInfo = true;
		}
		// The last row has no click action and sets no flag, since no row follows it.
		if (TextUtils.isEmpty(orderStatusHeaderVO.getExpressNbr())) {
			this.findViewById(R.id.express_id_divider).setVisibility(View.GONE);
			this
					.findViewById(R.id.express_id_content)
							.setVisibility(View.GONE);
		} else {
			if (hasOneMoreInfo) {
				this.findViewById(R.id.express_id_divider).setVisibility(
						View.VISIBLE);
			} else {
				this.findViewById(R.id.express_id_divider).setVisibility(
						View.GONE);
			}
			this
					.findViewById(R.id.express_id_content)
							.setVisibility(View.VISIBLE);
			expressNbrTextView.setText(Util.getNullString(orderStatusHeaderVO
					.getExpressNbr()));
		}

	}

	/**
	 * 填充包裹追踪信息
	 * 
	 * @param list
	 */
	private void updatePackageTrack(List<OrderStatusTrackVO> list) {
		// Removes the previous package's entries before drawing.
		trackLayout.removeAllViews();

		String lastDay = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Walks from the list's last element to its first, so the last element is drawn at the
		// top.
		for (int i = list.size() - 1; i >= 0; i--) {
			OrderStatusTrackVO orderStatusTrackVO = list.get(i);

			String day = Util.getDateString(orderStatusTrackVO.getOprCreatetime(),
					"yyyy-MM-dd");
			// A date header is added whenever an entry's day differs from the entry drawn just
			// before it, so entries from one day get one header only when they are next to each
			// other.
			if (!day.equals(lastDay)) {
				LinearLayout dayTitle = (LinearLayout) inflater.inflate(
						R.layout.package_content_date_title, null);
				TextView dayTv = (TextView) dayTitle
						.findViewById(R.id.packagedetail_day_time);
				dayTv.setTypeface(Typeface.DEFAULT_BOLD);
				dayTv.setText(day);
				trackLayout.addView(dayTitle);
			}
			lastDay = day;

			LinearLayout contentItem = (LinearLayout) inflater.inflate(
					R.layout.package_content, null);
			TextView packageOprTimeTextView = (TextView) contentItem
					.findViewById(R.id.packagedetail_oprtime_text);
			TextView packageStatusTextView = (TextView) contentItem
					.findViewById(R.id.packagedetail_status_text);
			TextView packageRemarkTextView = (TextView) contentItem
					.findViewById(R.id.packagedetail_remark_text);
			packageOprTimeTextView.setText(Util.getDateString(orderStatusTrackVO
					.getOprCreatetime(), "HH:mm:ss"));
			packageStatusTextView.setText(orderStatusTrackVO.getOprContent());
			// This code only makes the remark visible; when the remark is empty, the view keeps
			// its layout default.
			if (!TextUtils.isEmpty(orderStatusTrackVO.getOprRemark())) {
				packageRemarkTextView.setVisibility(View.VISIBLE);
				packageRemarkTextView.setText(orderStatusTrackVO.getOprRemark());
			}
			// Only the top row, taken from the list's last element, is colored red.
			if (i == list.size() - 1) {
				if (packageOprTimeTextView != null) {
					packageOprTimeTextView.setTextColor(getResources().getColor(
							R.color.red));
				}
				if (packageStatusTextView != null) {
					packageStatusTextView.setTextColor(getResources().getColor(
							R.color.red));
				}
				if (packageRemarkTextView != null) {
					packageRemarkTextView.setTextColor(getResources().getColor(
							R.color.red));
				}
			}
			// The bottom row, taken from element 0, hides its divider because nothing follows it.
			if(i == 0){
				
				contentItem.findViewById(R.id.package_divider)
				.setVisibility(View.GONE);
			}
			trackLayout.addView(contentItem);
		}
		// Shown again after clearTracks may have hidden it.
		trackLayout.setVisibility(View.VISIBLE);
	}

	private void updateActivtyTitle() {
		// 更新标题
		TextView orderstatusLable = ((TextView) findViewById(R.id.packagedetail_orderstatus_title));
		orderstatusLable.setVisibility(View.VISIBLE);
		// Removes any drawables around the order code.
		orderCodeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		orderstatusLable.setText("包裹数  ");
	}

	/**
	 * Hides every header row and divider; it runs when the header reply is null or empty.
	 */
	private void clearHeader() {
		findViewById(R.id.express_company_name_content).setVisibility(View.GONE);
		findViewById(R.id.express_company_tel_divider).setVisibility(
				View.GONE);
		findViewById(R.id.express_company_tel_content).setVisibility(
				View.GONE);
		findViewById(R.id.courier_tel_content)
				.setVisibility(View.GONE);
		findViewById(R.id.courier_tel_divider).setVisibility(
				View.GONE);
		findViewById(R.id.express_id_content)
				.setVisibility(View.GONE);
		findViewById(R.id.express_id_divider)
				.setVisibility(View.GONE);
	}

	/**
	 * Only hides the list; the old entries stay in it until the next updatePackageTrack removes
	 * them.
	 */
	private void clearTracks(){
		trackLayout.setVisibility(View.GONE);
	}

	/**
	 * 处理异步消息返回
	 */
	@Override
	public void handleResult(Message msg) {
		// Dispatches on the id each MainAsyncTask was created with.
		switch (msg.what) {
		case R.id.order_getorderdetailbyorderidex:// 订单详情
			if (msg.obj != null) {
				OrderV2 orderVO = (OrderV2) msg.obj;
				updateOrderInfo(orderVO);
			} else {
				// A null detail ends the chain with a toast, and there is no retry.
				cancelProgress();
				showToast("网络异常,请检查网络");
			}
			break;
		case R.id.order_getorderstatusheader:
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				List<OrderStatusHeaderVO> orderHeaders = (List<OrderStatusHeaderVO>) msg.obj;
				if (orderHeaders.size() > 0) {
					updatePackageHeader(orderHeaders.get(0));
				} else {
					clearHeader();
				}
			} else {
				clearHeader();
			}

			// The track request is sent even when the header was missing, for the index current
			// when the reply arrives.
			long packageOrderId = childOrderV2List.get(currentPackageIndex).getOrderId();
			MainAsyncTask mainAsyncTask = new MainAsyncTask(
					"getOrderStatusTrack", handler,
					R.id.order_getorderstatustrack);
			mainAsyncTask.execute(User.token, packageOrderId, 1, 15);
			break;
		case R.id.order_getorderstatustrack:
			// When the reply is null, the track area is left unchanged.
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				List<OrderStatusTrackVO> list = (List<OrderStatusTrackVO>) ((Page<OrderStatusTrackVO>) msg.obj)
						.getObjList();
				if (list != null && list.size() > 0) {
					updatePackageTrack(list);
				} else {
					clearTracks();
				}
			}
			// Closes the progress after every track reply, ending the chain.
			cancelProgress();
			break;
		default:
			// Other ids go to the base class.
			super.handleResult(msg);
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		// Called from onCreate after setContentView, before any reply can arrive.
		orderCodeTextView = (TextView) findViewById(R.id.packagedetail_ordercode);

		packageNumTextView = (TextView) findViewById(R.id.packagedetail_package_num);
		packageCountTextView = (TextView) findViewById(R.id.package_count_textview);
		productCountTextView = (TextView) findViewById(R.id.product_count_textview);
		expressCompanyNameTextView = (TextView) findViewById(R.id.express_company_name_text);
		expressCompanyTelTextView = (TextView) findViewById(R.id.express_company_tel_text);
		courierTelTextView = (TextView) findViewById(R.id.courier_tel_text);
		expressNbrTextView = (TextView) findViewById(R.id.express_id);
		salerNameTextView = (TextView) findViewById(R.id.saler_info);

		trackLayout = (LinearLayout) findViewById(R.id.packagedetail_track_layout);

	}
}
