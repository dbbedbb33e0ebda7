/*
 * Lists the logged-in user's favourite products page by page. getFavorite asks for a page, and
 * handleResult passes the returned Page to initListFavorite. initListFavorite takes totalSize and
 * currentPage from the server, appends the products to lists and calls setListView, which builds
 * or refreshes the adapter and moves currentPage on to the next request. Scrolling to the end
 * fetches the next page, and a long press confirms a delete and then reloads from page 1. Leaving
 * through the back key or the left title button returns totalSize as FAVORITENUM.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.favorite.FavoriteVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * 
 * @tags 我的收藏
 * 
 */
public class MyFavoriteActivity extends MainActivity {
	private ListView listView;
	private FavoriteAdapter adapter;
	/**
	 * Guards the scroll listener so that only one next-page request runs at a time; it is cleared
	 * when a page arrives or a request returns null.
	 */
	private boolean isLoading;
	private View loadingView;
	private LinearLayout favoriteNullLinear;
	/**
	 * Products from every loaded page, in list order; row positions from clicks and deletes index
	 * straight into it.
	 */
	private List<ProductVO> lists = new ArrayList<ProductVO>();;
	/**
	 * Set on a long press and read later by the delete dialog's confirm button.
	 */
	private int clickPosition;
	private List<FavoriteVO> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.myfavorite);
		initViews();
		setTitle(R.string.favorite_title);
		setLeftButton();
		getFavorite();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the count and finishes; every key, back included, is reported to
		// the system as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			returnData();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_btn:
			returnData();
			break;

		default:
			super.onClick(v);
			break;
		}
	}
	
	private void returnData(){
		Intent intent = new Intent();
		// This is the server's total from the last page received, not the number of loaded rows.
		intent.putExtra("FAVORITENUM", totalSize); 
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void initViews() {
		favoriteNullLinear = (LinearLayout) findViewById(R.id.favorite_product_null_linear);
		listView = (ListView) findViewById(R.id.favorite_listview);

		loadingView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_progressbar, null);
	}

	/**
	 * 调用接口获取我的收藏数据
	 */
	private void getFavorite() {
		showProgress();
		MainAsyncTask mainAsyncTask = new MainAsyncTask("getMyFavoriteList",
				handler, R.id.favorite_getmyfavoritelist);
		mainAsyncTask.execute(User.token, null,
				currentPage, pageSize);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If the token is gone when the screen comes back into view, the screen closes rather than
		// showing stale favourites.
		if (User.token == null) {
			finish();
		}
	}

	/**
	 * 装配listview
	 */
	private void setListView() {
		// A page after the first only refreshes the existing adapter; page 1 needs a new one.
		// currentPage then moves on: for example, a returned page 2 becomes 3 for the next scroll
		// request.
		if (currentPage > 1) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new FavoriteAdapter(this);
			listView.setAdapter(adapter);
		}
		isLoading = false;
		currentPage++;
		// Listeners are set again for every page, each replacing the previous one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(MyFavoriteActivity.this,
						ProductSummaryActivity.class);
				it.putExtra("PRODUCT_ID", lists.get(position).getProductId());
				startActivity(it);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the loading footer, so the request fires once the footer
				// row is the last row visible. For example, with 10 of 25 loaded, showing rows 6
				// to 11 (first 6, count 5) equals 11 items and loads the next page.
				if (lists.size() < totalSize) {
					if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
						if (!isLoading) {
							isLoading = true;
							MainAsyncTask mainAsyncTask = new MainAsyncTask(
									"getMyFavoriteList", handler,
									R.id.favorite_getmyfavoritelist);
							mainAsyncTask.execute(User.token, null,
									currentPage, pageSize);
						}
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				clickPosition = arg2;
				showDialog(R.id.favorite_del_dialog);
				return true;
			}
		});
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.favorite_del_dialog:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.load_alert_title);
			builder.setMessage(R.string.favorite_del_message);
			builder.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainAsyncTask mainAsyncTask = new MainAsyncTask(
									"delFavorite", handler,
									R.id.favorite_delfavorite);
							// Deletes the product at the position saved by the last long press,
							// because the dialog itself is cached.
							mainAsyncTask.execute(User.token, lists.get(clickPosition).getProductId());
							dialog.cancel();
						}

					});
			builder.setNegativeButton(R.string.return_back,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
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

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.favorite_delfavorite:
			if (msg.obj != null) {
				// A result of 1 resets to page 1 and refetches, which replaces lists; 0 shows the
				// failure toast, and any other value is ignored.
				int index = (Integer) msg.obj;
				switch (index) {
				case 0:
					showToast(R.string.cart_del_fail);
					break;

				case 1:
					showToast(R.string.cart_del_succes);
					currentPage = 1;
					getFavorite();
					break;
				}
			}
			break;
			case R.id.favorite_getmyfavoritelist:

			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				Page<FavoriteVO> page = (Page<FavoriteVO>) msg.obj;
				initListFavorite(page);
			} else {
				// A failed page fetch clears the guard, so the next scroll can try again.
				isLoading = false;
			}
			cancelProgress();

			break;
		default:
			super.handleResult(msg);
			break;
		}
	}

	/**
	 * 初始化收藏数据
	 * 
	 * @param page
	 */
	protected void initListFavorite(Page<FavoriteVO> page) {
		totalSize = page.getTotalSize();
		list = (List<FavoriteVO>) page.getObjList();
		currentPage = page.getCurrentPage();
		// An empty first page hides the list. After the last favourite is deleted this path leaves
		// lists uncleared, but it is no longer shown.
		if (this.currentPage == 1 && totalSize == 0) {
			listView.setVisibility(View.GONE);
			favoriteNullLinear.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			favoriteNullLinear.setVisibility(View.GONE);
			isLoading = false;
			if (currentPage == 1) {
				lists.clear();
			}
			for (FavoriteVO favoriteVO : list) {
				lists.add(favoriteVO.getProduct());
			}
			// The loading footer is removed first and added back only while rows remain to load.
			// For example, with a total of 25, 20 loaded rows get a footer and 25 do not.
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(loadingView);
			}

			if (lists.size() < totalSize && lists.size() != 0) {
				listView.addFooterView(loadingView, null, false);
			}
			setListView();
		}
	}

	private class FavoriteAdapter extends BaseAdapter {

		private Context context;

		private FavoriteAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; clicks read lists by position instead.
			return position;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView priceTextView;
			TextView marketPriceTextView;
			TextView nameTextView;
			public TextView canbuyTextView;
			public TextView cashTextView;
			public ImageView isMallIcon;
			TextView hasgiftTextView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyFavoriteActivity.this)
						.inflate(R.layout.favorite_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.type_product_list_imageview);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.type_product_list_name_textview);
				viewHolder.priceTextView = (TextView) convertView
						.findViewById(R.id.type_product_list_price_textview);
				viewHolder.marketPriceTextView = (TextView) convertView
						.findViewById(R.id.type_product_list_market_price_textview);
				viewHolder.canbuyTextView = (TextView) convertView
						.findViewById(R.id.type_product_list_canbuy_textview);
				viewHolder.cashTextView = (TextView) convertView
						.findViewById(R.id.type_product_list_cash_textview);
				viewHolder.isMallIcon = (ImageView) convertView
						.findViewById(R.id.type_product_list_is_mall_icon);
				viewHolder.hasgiftTextView = (TextView) convertView
						.findViewById(R.id.type_product_list_hasgift_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ProductVO productVO = lists.get(position);
			// Rows are recycled, so the optional views are hidden again on every bind; this
			// adapter never shows them.
			viewHolder.canbuyTextView.setVisibility(View.GONE);
			viewHolder.cashTextView.setVisibility(View.GONE);
			viewHolder.isMallIcon.setVisibility(View.GONE);
			viewHolder.hasgiftTextView.setVisibility(View.GONE);
			// 图片处理
			String url = productVO.getMiniDefaultProductUrl();
			if (!TextUtils.isEmpty(url)) {
				// The image view is tagged with its URL, and the tag is cleared when there is
				// none. A recycled row then carries no old URL.
				viewHolder.imageView.setTag(url);
				if (Config.isDownloadImg()) {
					imageLoader.loadImage(url, viewHolder.imageView);
				} else {
					imageLoader.loadImage(url, viewHolder.imageView, 1);
				}
			} else {
				viewHolder.imageView.setTag(null);
				viewHolder.imageView.setImageDrawable(null);
				viewHolder.imageView.setBackgroundDrawable(context
						.getResources().getDrawable(
								R.drawable.default_image_160x160));
			}
			// 一号店市场价
			if (Util.getyihaodianPrice(productVO) == 0) {
				viewHolder.marketPriceTextView.setVisibility(View.GONE);
			} else {
				viewHolder.marketPriceTextView.setVisibility(View.VISIBLE);
				TextPaint tp = viewHolder.marketPriceTextView.getPaint();
				tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tp.setAntiAlias(true);
				viewHolder.marketPriceTextView.setText("￥"
						+ Util.getyihaodianPrice(productVO));
			}
			// 一号店售价
			if (productVO.getPrice() != null) {
				viewHolder.priceTextView.setText("￥"
						+ Util.getDecimalPoint(Util.getRealPrice(productVO)));
			} else {
				viewHolder.priceTextView.setText("");
			}
			viewHolder.nameTextView.setText(productVO.getCnName());
			return convertView;
		}
	}
}
