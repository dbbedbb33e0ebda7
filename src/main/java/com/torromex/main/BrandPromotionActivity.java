/*
 * Shows a paged list of brand promotion banners and opens the matching screen when one is tapped.
 * initViews binds the list to an adapter over the shared data list, and loadData requests one page
 * in the background. handleResult appends each returned page to that same list before refreshing
 * the view, so pages accumulate in order. Tapping a row passes its HotPointNewVO to
 * handleCmsAdsClick, which picks a target activity from the item's type.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.net.Tracker;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.promotion.HotPointNewVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌特卖
 */
public class BrandPromotionActivity extends MainActivity {

	/**
	 * Holds the rows loaded so far; the adapter keeps this same list object, so anything appended
	 * here is what the adapter shows.
	 */
	private ListView brandlistView;
	private BrandAdapter brandAdapter;
	private ArrayList<HotPointNewVO> data = new ArrayList<HotPointNewVO>();
	/**
	 * The page request in flight, kept so a newer request can cancel it.
	 */
	private MainAsyncTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_promotion);
		setTitle("名品特卖");
		setLeftButton();
		// initViews must run first, because it creates the list view and adapter that startQuery
		// receives.
		initViews();
		showProgress();
		startQuery(brandlistView, brandAdapter);

		// stat----------------------------
		Tracker.doTrack("brandflagship", "http://m.shop.example", "brandflagship", null, null, null,
				null, null, null, null, "brandflagship", null, null,
				null, null, null, null);
		// stat----------------------------

	}

	@Override
	public void initViews() {
		brandlistView = (ListView) findViewById(R.id.brand_list);

		brandAdapter = new BrandAdapter(this, data);

		setUpListView(brandlistView, brandAdapter);

		brandlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item comes from the adapter, so the position matches the row the user sees.
				handleCmsAdsClick((HotPointNewVO) parent.getAdapter().getItem(position));

			}
		});
	}

	@Override
	public void loadData(int pageNumber) {

		// Cancelling the old task and dropping its queued reply stops a stale page from being
		// appended after a newer one.
		if (task != null) {
			task.cancel(true);
			handler.removeMessages(R.id.promotion_getpromotionbytopicid);

		}

		// The reply comes back through handler under the same id that handleResult switches on.
		task = new MainAsyncTask("getAdvertisingPromotionVOByType", handler,
		                         R.id.promotion_getpromotionbytopicid);
		task.execute(DBHelper.getTrader(), User.provinceId, 1, pageNumber,
		             pageSize);

	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.promotion_getpromotionbytopicid:
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				Page<HotPointNewVO> hotpointPage = (Page<HotPointNewVO>) msg.obj;
				// Pages are appended, not swapped in, so the adapter's list grows page by page.
				data.addAll(hotpointPage.getObjList());
			}

			// Called even when the reply is null, so the list still leaves its loading state after
			// a failed request.
			refreshListView(brandlistView, brandAdapter, (Page<?>) msg.obj);
			break;
		default:
			super.handleResult(msg);
		}

	}

	/**
	 * 列表适配器
	 */
	private class BrandAdapter extends BaseAdapter {

		/**
		 * Caches a row's child views in the row's tag so a recycled row needs no new lookups.
		 */
		public class BrandHolder {
			ImageView brandImg;
			TextView title;
		}

		private List<HotPointNewVO> mData = null;
		private LayoutInflater inflater = null;

		public BrandAdapter(Context context, List<HotPointNewVO> data) {
			inflater = LayoutInflater.from(context);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Items come from mData, the same list the activity appends to.
			HotPointNewVO hotpoint = (HotPointNewVO) getItem(position);

			BrandHolder bholder;

			// A new row is inflated only when none can be reused; otherwise the holder stored in
			// the tag is used.
			if (convertView == null) {
				bholder = new BrandHolder();
				convertView = inflater.inflate(R.layout.brand_promotion_item, null);
				bholder.brandImg = (ImageView) convertView.findViewById(R.id.brand_img);
				bholder.title = (TextView) convertView.findViewById(R.id.brand_title);

				convertView.setTag(bholder);
			} else {
				bholder = (BrandHolder) convertView.getTag();
			}
			// The picture height is tied to the list's width rather than the image. Example: a
			// 1080-pixel-wide list gives picWidth 972 and picHeight 972 * 14 / 29 = 469.
			bholder.brandImg.measure(0, 0);

			// 图片显示宽度为listview的9/10 ，
			int picWidth = (int) (parent.getWidth() * 9.0f / 10.0f);
			// 原图显示的高度与宽度比为14:29 ，所以高度要如下计算
			int picHeight = (int) (picWidth * 14.0f / 29.0f);
			ViewGroup.LayoutParams layoutParams = bholder.brandImg.getLayoutParams();
			layoutParams.height = picHeight;
			bholder.brandImg.setLayoutParams(layoutParams);
			bholder.title.setText(hotpoint.getTitle());

			// With no picture URL, the reused view's old bitmap and tag are cleared so it does not
			// keep showing a previous row's image.
			if (!TextUtils.isEmpty(hotpoint.getPicUrl())) {
				bholder.brandImg.setTag(hotpoint.getPicUrl());
				imageLoader.loadImage(hotpoint.getPicUrl(), bholder.brandImg, 2);
			} else {
				bholder.brandImg.setTag(null);
				bholder.brandImg.setImageBitmap(null);
			}

			return convertView;
		}

	}

	/**
	 * 处理cms的话广告跳转事件
	 * 
	 * @param hotPointitem
	 */
	private void handleCmsAdsClick(HotPointNewVO hotPointitem) {
		// A null type opens nothing, and so does any type that no case below matches.
		Integer type = hotPointitem.getType();
		if (type != null) {
			Intent intent = null;
			switch (type) {
			case HomeActivity.CMS_HOT_SALE:
				List<ProductVO> productVOList = hotPointitem.getProductVOList();
				// Only the first product in the list is opened; with no products, intent stays
				// null and nothing starts.
				if (productVOList != null && productVOList.size() > 0) {
					ProductVO pvo = productVOList.get(0);
					intent = new Intent(this, ProductSummaryActivity.class);
					intent.putExtra("TYPE", 3);
					Long productId = pvo.getProductId();
					intent.putExtra("PRODUCT_ID", productId);
					// Promotion id and price are sent only when the product has a promotion.
					if (pvo.getPromotionId() != null) {
						intent.putExtra("PROMOTION_ID", pvo.getPromotionId());
						intent.putExtra("PROMOTION_PRICE", pvo.getPromotionPrice());
					}
				}
				break;
			case HomeActivity.CMS_HOT_ACTIVE_NOMARL:
				// The detail URL is first passed through Util.getCmsUrl; without a URL, nothing
				// opens.
				if (hotPointitem.getDetailUrl() != null) {
					intent = new Intent(this, AnnualActivity.class);
					intent.putExtra("ANNUAL_TITLE", hotPointitem.getTitle());
					intent.putExtra("AUUUAL_URL",
					                Util.getCmsUrl(hotPointitem.getDetailUrl()));
				}
				break;
			// This type is recognised but opens nothing.
			case HomeActivity.CMS_ACTIVE_RULE:
				break;
			case HomeActivity.CMS_GROUPON:// 团购
				intent = new Intent(this, GrouponHomeActivity.class);
				break;
			case HomeActivity.CMS_HOT_ACTIVE_NEW:
				if (hotPointitem.getDetailUrl() != null) {
					intent = new Intent(this, AnnualActivity.class);
					intent.putExtra("ANNUAL_TITLE", hotPointitem.getTitle());
					// The province is appended to the raw detail URL, e.g. detail URL "u" with
					// province 5 gives "u/10/5".
					intent.putExtra("AUUUAL_URL", hotPointitem.getDetailUrl() + "/10/"
					    + User.provinceId);
				}
				Log.e("Home", "type=4, url=" + hotPointitem.getDetailUrl());
				break;
			}
			// Any branch that built no intent leaves this null, so the tap is ignored.
			if (intent != null) {
				startActivity(intent);
			}
		}
	}
}
