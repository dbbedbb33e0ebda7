/*
 * Shows the signed-in user's shop orders in three status tabs and loads them five at a time into a
 * ListView. Choosing a tab (setupTopViews) resets paging and calls getMyOrder, which first asks
 * for the order counts. handleResult then either shows the empty view, when the all-orders count
 * is zero, or requests the first page for the tab's status. Each page result replaces orderList or
 * is appended to it, depending on reload. setListView then advances currentPage and installs a
 * scroll listener that asks for the next page when the footer row comes into view. All requests
 * run through MainAsyncTask and report back to handleResult under the result id passed in.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.order.OrderCountVO;
import com.prinevo.mobile.vo.order.OrderItemVO;
import com.prinevo.mobile.vo.order.OrderV2;
import com.prinevo.mobile.vo.order.OrderVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商城订单
 */
public class MyOrderActivity extends MainActivity {

	/**
	 * Type codes of entries in the count result; handleResult reads only the ORDER_ALL_COUNT
	 * entry, and showNullView also uses 0 for the case of no orders at all.
	 */
	public static final int ORDER_ALL_COUNT = 0;// 全部订单数
	public static final int ORDER_DONE_COUNT = 2;// 已完成订单数
	public static final int ORDER_CANCELED_COUNT = 3;// 已取消订单数
	public static final int ORDER_DOING_COUNT = 4;// 处理中订单数

	/**
	 * Status codes sent as the order type of the list request and passed to showNullView to choose
	 * the empty-list text.
	 */
	public static final int DONE = 2;// 已完成订单
	public static final int CANCELED = 3;// 已取消订单
	public static final int DOING = 4;// 处理中订单

	private LinearLayout mOrderStatusLinear;
	private LinearLayout nullLinear;// 无订单提示图标

	private TextView mNullTextView;// 无订单提示文字
	private RelativeLayout mDoingRelativeLayout;
	private RelativeLayout mHistoryRelativeLayout;
	private RelativeLayout mCanceledRelativeLayout;

	private TextView mDoingTextView;
	private TextView mCanceledTextView;
	private TextView mHistoryTextView;

	private ListView orderListView;
	/**
	 * When true, getMyOrder asks for the order counts before any list page; setupTopViews sets it
	 * on every tab switch and the count result clears it.
	 */
	private boolean load_count = false;
	/**
	 * Set when the scroll listener starts a next-page request, so repeated idle events at the
	 * bottom do not start another one.
	 */
	private boolean isLoading;
	private boolean reload; // false清空前面的缓冲，否则累加。
	private int orderType;
	/**
	 * Resource id of the highlighted tab; it starts at 0, so the first call from initViews goes
	 * through, while a tap on the tab already selected does nothing.
	 */
	private int lastSelected;
	private View loadingView;

	private List<OrderVO> orderList;
	private MyOrderAdapter adapter;
	private Page<OrderVO> orderPage;
	private List<OrderCountVO> orderCountVOList;

	/**
	 * List request in flight, kept so a newer list request can cancel it.
	 */
	private MainAsyncTask mainAsyncTask2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.myorder);
		setTitle("我的订单");
		setLeftButton();
		orderList = new ArrayList<OrderVO>();
		initViews();
	}

	/**
	 * 设置处理中、已取消、历史订单栏
	 * 
	 * @param id
	 */
	private void setupTopViews(int id) {
		Log.i("MyOrderActivity", id + " is clicked");

		if (id != lastSelected) {
			lastSelected = id;

			// A new tab starts from an empty list: its first page replaces whatever the previous
			// tab had loaded.
			reload = false;

			// 恢复背景图片、字体颜色
			mDoingRelativeLayout.setBackgroundResource(R.drawable.type_product_sort_btn_press);
			mCanceledRelativeLayout.setBackgroundResource(R.drawable.type_product_sort_btn_press);
			mHistoryRelativeLayout.setBackgroundResource(R.drawable.type_product_sort_btn_press);

			mDoingTextView.setTextColor(Color.BLACK);
			mCanceledTextView.setTextColor(Color.BLACK);
			mHistoryTextView.setTextColor(Color.BLACK);

			switch (id) {
			case R.id.doing_relative:
				mDoingRelativeLayout.setBackgroundResource(R.drawable.type_product_sort_btn_normal);
				mDoingTextView.setTextColor(Color.RED);
				orderType = DOING;
				break;

			case R.id.history_relative:
				mHistoryRelativeLayout.setBackgroundResource(R.drawable.type_product_sort_btn_normal);
				mHistoryTextView.setTextColor(Color.RED);
				orderType = DONE;
				break;

			case R.id.canceled_relative:
				mCanceledRelativeLayout.setBackgroundResource(R.drawable.type_product_sort_btn_normal);
				mCanceledTextView.setTextColor(Color.RED);
				orderType = CANCELED;
				break;
			}

			// Counts are fetched again on every tab switch, and paging restarts at page 1.
			load_count = true;
			currentPage = 1;
			// A page of the previous tab that is still loading is cancelled so it cannot land in
			// this tab's list.
			if (mainAsyncTask2 != null && mainAsyncTask2.getStatus() == AsyncTask.Status.RUNNING) {
				mainAsyncTask2.cancel(true);
			}
			showProgress();
			getMyOrder();
		}
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {

		case R.id.order_getmyordercount:
		    orderCountVOList = (List<OrderCountVO>) msg.obj;
			// Stays 0 when no entry has type ORDER_ALL_COUNT, which is treated the same as having
			// no orders.
			int allCount = 0;
			load_count = false;

			if (orderCountVOList != null) {
			    for (OrderCountVO ocvo : orderCountVOList) {
					switch (ocvo.getType()) {
					case ORDER_ALL_COUNT:
						allCount = ocvo.getCount();
						break;
					default:
						break;
					}
				}

				if (allCount == 0) {
					showNullView(ORDER_ALL_COUNT, true);
					cancelProgress();
					// This break leaves the switch and skips the list request; super.handleResult
					// still runs afterwards.
					break;
				}

				if (mainAsyncTask2 != null && mainAsyncTask2.getStatus() == AsyncTask.Status.RUNNING) {
					mainAsyncTask2.cancel(true);
				}

				mainAsyncTask2 = new MainAsyncTask("getMyOrderListByToken", handler, R.id.order_getmyorderlistbytoken);
				// Arguments are the token, the status code, 0, 2, the page number and a page size
				// of 5, the same request that getMyOrder makes.
				mainAsyncTask2.execute(User.token, orderType, 0, 2, currentPage, 5);

			} else {
				showNullView(ORDER_ALL_COUNT, true);
				cancelProgress();
			}
			break;

		case R.id.order_getmyorderlistbytoken:

			if (msg.obj != null) {
				showNullView(-1, false);
				orderPage = (Page<OrderVO>) msg.obj;
				totalSize = orderPage.getTotalSize();

				if (totalSize > 0) {

					if (!reload) {
						orderList.clear();
					}

					List<OrderVO> orders = orderPage.getObjList();

					orderList.addAll(orders);

					// On page 1 setListView builds a fresh adapter, so only later pages need a
					// notify; the adapter reads orderList directly, so appending is enough.
					if (currentPage > 1 && orderList.size() > 0) {
						adapter.notifyDataSetChanged();
					}

					// The loading footer is attached before setListView sets the adapter for the
					// first page of a tab.
					if (orderListView.getFooterViewsCount() == 0) {
						orderListView.addFooterView(loadingView, null, false);
					}

					setListView();

					// Once every order is loaded the footer is removed, which also stops the
					// scroll listener from asking for more. Example: totalSize 12 with pages of 5
					// gives 5, 10 and then 12 rows; after the third page the count equals 12 and
					// the footer goes.
					if (orderListView.getFooterViewsCount() > 0 && (adapter != null && adapter.getCount() == totalSize)) {
						orderListView.removeFooterView(loadingView);
					}

				} else {
					showNullView(orderType, true);
				}

			} else if (reload) {
				// A failed next-page request only re-enables loading by scroll and keeps the rows
				// already shown.
				isLoading = false;
			} else {
				// A failed first page shows the empty text of the current tab.
				showNullView(orderType, true);
			}

			cancelProgress();
			break;

		default:
			break;
		}

		super.handleResult(msg);
	}

	private void setListView() {
		// currentPage always names the next page to request; it becomes 2 after the first page of
		// a tab, which is when a new adapter is created.
		currentPage++;
		if (currentPage == 2) {
			adapter = new MyOrderAdapter(MyOrderActivity.this);
			orderListView.setAdapter(adapter);
		}

		// The listener is replaced after every page; it reads the fields at scroll time, so it
		// always sees the current list and total.
		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// 判断滚动到底部
					if (orderList.size() < totalSize && orderListView.getFooterViewsCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
						// The bottom test above counts the footer: getCount includes it, so the
						// last visible position equals getCount() - 1 only when the footer row is
						// on screen.
						if (isLoading) {
							return;
						}

						isLoading = true;
						// reload true makes the result append to orderList instead of clearing it;
						// load_count is already false here, so getMyOrder asks only for the list.
						reload = true;
						getMyOrder();
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Cleared here once a page has been shown, or when a later page fails to load.
		isLoading = false;
	}

	/**
	 * ORDER_ALL_COUNT hides the tabs along with the list, while a status code keeps the tabs
	 * visible so the user can switch; -1 is passed only together with isNull false.
	 */
	private void showNullView(int nullType, boolean isNull) {
		nullLinear = (LinearLayout) findViewById(R.id.myorder_null_linear);
		orderListView.setVisibility(isNull ? View.GONE : View.VISIBLE);
		nullLinear.setVisibility(isNull ? View.VISIBLE : View.GONE);

		// The loading footer is dropped along with the list; any exception from the removal is
		// swallowed.
		if (orderListView.getFooterViewsCount() > 0 && isNull) {
			try {
				orderListView.removeFooterView(loadingView);
			} catch (Exception e) {

			}
		}

		if (!isNull) { // 有订单
			mOrderStatusLinear.setVisibility(View.VISIBLE);
		} else { // 无订单
			if (nullType == ORDER_ALL_COUNT) {
				mOrderStatusLinear.setVisibility(View.GONE);
				mNullTextView.setText("还没有购买过商品");
			} else {
				mOrderStatusLinear.setVisibility(View.VISIBLE);
				switch (nullType) {
				case DONE:
					mNullTextView.setText("还没有已完成的订单");
					break;
				case CANCELED:
					mNullTextView.setText("还没有取消过的订单");
					break;
				case DOING:
					mNullTextView.setText("最近没有购买过商品");
					break;
				}
			}
		}
	}

	/**
	 * 获取我的商城订单列表
	 */
	private void getMyOrder() {
		// Without a token no request is made and the screen closes.
		if (User.token != null) {
			if (load_count) {
				MainAsyncTask mainAsyncTask = new MainAsyncTask("getMyOrderCount", handler, R.id.order_getmyordercount);
				// Count request with the token, 0 and 2; its result comes back as
				// order_getmyordercount.
				mainAsyncTask.execute(User.token, 0, 2);
			} else {
				if (mainAsyncTask2 != null && mainAsyncTask2.getStatus() == AsyncTask.Status.RUNNING) {
					mainAsyncTask2.cancel(true);
				}

				mainAsyncTask2 = new MainAsyncTask("getMyOrderListByToken", handler, R.id.order_getmyorderlistbytoken);
				mainAsyncTask2.execute(User.token, orderType, 0, 2, currentPage, 5);
			}
		} else {
			cancelProgress();
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.doing_relative:
			setupTopViews(R.id.doing_relative);
			break;

		case R.id.history_relative:
			setupTopViews(R.id.history_relative);
			break;

		case R.id.canceled_relative:
			setupTopViews(R.id.canceled_relative);
			break;

		default:
			super.onClick(v);
		}
	}

	@Override
	public void initViews() {
        mOrderStatusLinear = (LinearLayout) findViewById(R.id.order_status_linear);
		mNullTextView = (TextView) findViewById(R.id.myorder_null_tv);

		mDoingRelativeLayout = (RelativeLayout) findViewById(R.id.doing_relative);
		mCanceledRelativeLayout = (RelativeLayout) findViewById(R.id.canceled_relative);
		mHistoryRelativeLayout = (RelativeLayout) findViewById(R.id.history_relative);

		mDoingTextView = (TextView) findViewById(R.id.doing_textview);
		mCanceledTextView = (TextView) findViewById(R.id.canceled_textview);
		mHistoryTextView = (TextView) findViewById(R.id.history_textview);
		orderListView = (ListView) findViewById(R.id.myorder_list_listview);
		
		// Inflated once and reused as the list footer for every tab.
		loadingView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.loading_progressbar, null);
		
		mDoingRelativeLayout.setOnClickListener(this);
		mCanceledRelativeLayout.setOnClickListener(this);
		mHistoryRelativeLayout.setOnClickListener(this);

		// Selects the processing tab and starts the first load.
		setupTopViews(R.id.doing_relative);
	}

	/**
	 * 我的商城订单ListView适配器
	 */
	private class MyOrderAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyOrderAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Rows follow orderList as handleResult clears it or appends to it.
		 */
		public int getCount() {
			return orderList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the order.
			return position;
		}

		public long getItemId(int position) {
			return orderList.get(position).getOrderId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderVO orderVO = orderList.get(position);
			ViewHolder holder;
			// Rows are recycled with a ViewHolder kept in the view's tag, so every field below
			// must be set again for each position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myorder_list_item, null);

				holder = new ViewHolder();
				holder.myOrderListItemLayout = (LinearLayout) convertView.findViewById(R.id.my_order_list_item_layout);
				holder.orderCodeTextView = (TextView) convertView.findViewById(R.id.order_code);
				holder.productPreviewsLayout = (LinearLayout) convertView.findViewById(R.id.product_previews);
				holder.myorderPackageTextView = (TextView) convertView.findViewById(R.id.myorder_package);
				holder.myorderProductsTextView = (TextView) convertView.findViewById(R.id.myorder_products);
				holder.orderCreateTimeTextView = (TextView) convertView.findViewById(R.id.order_create_time_tv);
				holder.grouponImg = (ImageView) convertView.findViewById(R.id.myorder_type_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.orderCodeTextView.setText(orderVO.getOrderCode());
			// The icon is shown only when the order type is 2; a null type hides it.
			if(orderVO.getOrderType()!=null&&orderVO.getOrderType().intValue() == 2 ){
				holder.grouponImg.setVisibility(View.VISIBLE);
			} else {
				holder.grouponImg.setVisibility(View.GONE);
			}
			List<OrderV2> childs = orderVO.getChildOrderList();
			// Counts packages as child orders and sums buyQuantity over all of their items.
			// Example: one child order with items of quantity 1 and 3 and another with 2 gives 2
			// packages and 6 items.
			int childsCount = childs != null ? childs.size() : 0;
			int productCount = 0;
			for (int k = 0; k < childsCount; k++) {
				OrderV2 ov = childs.get(k);
				for (int p = 0; ov.getOrderItemList() != null && p < ov.getOrderItemList().size(); p++) {
					OrderItemVO oivo = ov.getOrderItemList().get(p);
					productCount = productCount + oivo.getBuyQuantity();
				}
			}
			holder.myorderPackageTextView.setText(childsCount + "个包裹");
			holder.myorderProductsTextView.setText("(含" + productCount + "件商品)");

			// 商品预览图
			ArrayList<String> imgUrls = new ArrayList<String>();
			if (childs != null) {
				for (OrderV2 orderV2 : childs) {
					List<OrderItemVO> itemlist = orderV2.getOrderItemList();
					if (itemlist != null) {
						for (OrderItemVO itemVO : itemlist) {
							ProductVO pvo = itemVO.getProduct();
							// At most three preview URLs are taken, child order by child order and
							// item by item, and items without a product are skipped.
							if (pvo != null && imgUrls.size() < 3) {
								imgUrls.add(Util.getNullString(pvo.getMiniDefaultProductUrl()));
							}
						}
					}
				}
			}
			setUpGoodsPreviewImgs(holder.productPreviewsLayout, imgUrls);

			holder.orderCreateTimeTextView.setText(Util.getDateString(orderVO.getOrderCreateTime(),"yyyy-MM-dd HH:mm"));

			holder.myOrderListItemLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent i = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
					i.putExtra("ORDER_ID", orderVO.getOrderId());
                    i.putExtra("DETAIL_CREATE_TIME", Util.getDateString(orderVO.getOrderCreateTime(),"yyyy-MM-dd HH:mm:ss"));
					startActivity(i);
					// Opening a detail closes this list, so going back does not return here.
					finish();
				}
			});

			return convertView;
		}

		private void setUpGoodsPreviewImgs(LinearLayout productPreviewsLayout, ArrayList<String> urls) {
			// Clears previews left over from a recycled row before adding this row's images.
			productPreviewsLayout.removeAllViews();

			for (String url : urls) {
				LinearLayout goodsImg = (LinearLayout) getLayoutInflater().inflate(R.layout.package_tracks_item_goods_img, null);

				ImageView iv = (ImageView) goodsImg.findViewById(R.id.productdetail_interested_image);
				iv.setTag(url);

				imageLoader.loadImage(url, iv, Integer.valueOf(3));
				goodsImg.setPadding(0, 0, 5, 0);
				productPreviewsLayout.addView(goodsImg);
			}
		}

		private class ViewHolder {

			private LinearLayout myOrderListItemLayout;

			// 订单编号
			private TextView orderCodeTextView;

			// 商品预览图
			private LinearLayout productPreviewsLayout;

			// 包裹数
			private TextView myorderPackageTextView;

			// 含几件商品
			private TextView myorderProductsTextView;

			// 订单生成时间
			private TextView orderCreateTimeTextView;
			
			private ImageView grouponImg;

		}
	}
}
