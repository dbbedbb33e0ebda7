/*
 * Shows a product's pictures full-width in an AlphaGallery with a row of dot indicators, next to a
 * GridView of color entries that choose which picture set the gallery shows. When isSeriesProduct
 * is false, the intent's URL list becomes a single ColorUrlListItem. Otherwise the product is
 * fetched with MainAsyncTask, and handleResult builds one entry per color, filling pictures only
 * for the loaded product's own color. A grid click on a color without pictures starts a fetch for
 * that color's product, while a click on one with pictures swaps the gallery adapter. On leaving,
 * the selected color and its URLs are returned as the result.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilor.main.view.AlphaGallery;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.product.SeriesColorVO;
import com.prinevo.mobile.vo.product.SeriesProductVO;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailPicActivity extends MainActivity{
	
	private AlphaGallery gallery = null;
	private HorizontalScrollView scrollView =  null;
	private int currentIndex = 0;
	/**
	 * Picture URLs from the "productImgs" extra. In non-series mode the single color entry and the
	 * gallery adapter both hold this same list object.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private LinearLayout pointimageLinear = null;
	/**
	 * One dot view per gallery picture, rebuilt by initPoint. setPoint indexes into it, so it must
	 * hold at least pointNum entries.
	 */
	private ImageView pointImage[];
	private LayoutInflater inflater = null ;   
	private GridView gridView;
	private boolean isSeriesProduct;
	private RelativeLayout parentLayout;
	/**
	 * Color entries backing the grid. Their selection flags decide what onClick and onKeyDown hand
	 * back as the result.
	 */
	private List<ColorUrlListItem> list = new ArrayList<ColorUrlListItem>();
	/**
	 * Number of pictures in the gallery's current adapter, which the selection listener uses to
	 * recolor the dots.
	 */
	private int  pointNum;
	private ProductGalleryAdapter productDetailPicAdapter;
	private Album1Adapter album1Adapter;
	private ProductVO productVO;
	private LinearLayout galleryLayout;
	/**
	 * Last started detail request, kept so a later grid click can cancel it before starting
	 * another.
	 */
	private MainAsyncTask mainAsyncTask;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBottomView(-1);
		setContentView(R.layout.product_detail_pic);
		
		Intent intent = getIntent();
		
		currentIndex = intent.getIntExtra("picindex", 0);
		urlList = intent.getStringArrayListExtra("productImgs");
		isSeriesProduct = intent.getBooleanExtra("isSeriesProduct", false);
		
		initViews();
		setLeftButton();
		setPicSize();

		showProgress();
		// The intent list must hold at least one URL here, because its first entry becomes the
		// grid thumbnail.
		if(!isSeriesProduct){ // 显示全部图片
			ColorUrlListItem colorUrlListItem = new ColorUrlListItem();
			colorUrlListItem.setPicUrl(urlList.get(0));
			colorUrlListItem.setList(urlList);
			list.add(colorUrlListItem);
			
			// The title is 1-based: a picindex of 2 with five URLs shows "3/5".
			setTitle((currentIndex + 1) + "/" + urlList.size());
			setLinearLayout();
			productDetailPicAdapter = new ProductGalleryAdapter(ProductDetailPicActivity.this,list.get(0).getList());
			album1Adapter = new Album1Adapter(ProductDetailPicActivity.this, list);
			gallery.setAdapter(productDetailPicAdapter);
			gridView.setAdapter(album1Adapter);
			setOnclickListener();
			// The dots are built before setSelection and setPoint, because setPoint writes into
			// pointImage.
			initPoint(urlList.size());
			pointNum = urlList.size();
			gallery.setSelection(currentIndex);
			setPoint(currentIndex, pointNum);
			cancelProgress();
		}
		else{ // 显示该系列的所有产品
			setTitle("");
			long productid = intent.getLongExtra("productid", 0);
			// handleResult switches on R.id.product_getproductdetail to pick up this reply, and
			// the progress shown above stays until then.
			mainAsyncTask = new MainAsyncTask("getProductDetail", handler, R.id.product_getproductdetail);
				
	        mainAsyncTask.execute(DBHelper.getTrader(), productid, User.provinceId);
			
		}
	}
	
	private void setLinearLayout() {

		LinearLayout ll = (LinearLayout)findViewById(R.id.linear_id);
		android.view.ViewGroup.LayoutParams para = ll.getLayoutParams();

		// Sizes the grid row as one 60 dp cell per color plus one spare cell and 5 dp. Three
		// colors give 245 dp, which is 490 px at density 2.
		para.width = dip2px(this,((list.size()+1)*60) + 5);
		para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		ll.setLayoutParams(para);
		
	}
	/**
	 * Converts dp to pixels, rounding to the nearest value for positive input. For example, 20 dp
	 * at density 1.5 gives 30 + 0.5, which truncates to 30.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private void setPicSize(){
		//获取分辨率 
		
		new DisplayMetrics(); 
		// Makes the gallery square at the screen width less 20 dp. A 1080 px screen at density 3
		// gives 1020 by 1020.
		int width = this.getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
		width = width - dip2px(this,20);
		gallery.getLayoutParams().height = width;
		gallery.getLayoutParams().width = width;
		
	}
	
	@Override
    public void handleResult(Message msg) {

        switch (msg.what) {
        case R.id.product_getproductdetail:
            cancelProgress();
        	if(msg.obj != null){
        		productVO = (ProductVO) msg.obj;
        		List<SeriesColorVO> tempColorList = productVO.getColorList();
        		// Color entries are built only while the list is empty, so later fetches for other
        		// colors reuse the existing entries instead of appending duplicates.
        		if(null != tempColorList && list.size() == 0){
        			for(int i = 0 ; i<tempColorList.size();i++){
        				ColorUrlListItem colorUrlListItem = new ColorUrlListItem();
        				colorUrlListItem.setColor(tempColorList.get(i).getColor());
        				colorUrlListItem.setPicUrl(tempColorList.get(i).getPicUrl());
        				list.add(colorUrlListItem);
        			}
        		}
        		// setupAdapter runs first because it creates the adapters set just below and fills
        		// the matching color's pictures.
        		setupAdapter();
        		setLinearLayout();
        		gallery.setAdapter(productDetailPicAdapter);
        		gridView.setAdapter(album1Adapter);
        		setOnclickListener();
        	}
            break;
        default:
            super.handleResult(msg);
            break;
        }

    }
	
	/**
	 * Finds the series entry whose product id equals the loaded product's id. The color entry
	 * matching that series entry's color then gets the loaded middle-size pictures, is selected,
	 * is titled by its 1-based color index, and has its dots rebuilt. The grid adapter is
	 * recreated over the same list whenever a series entry matches.
	 */
	private void setupAdapter(){
		SeriesProductVO seriesProductVO; 
		List<SeriesProductVO> listSpvo = productVO.getSeriesProductVOList();
		if(listSpvo != null){
			for(SeriesProductVO spvo:listSpvo){
				if(productVO.getProductId().equals(spvo.getProductVO().getProductId())){
					seriesProductVO = spvo;
					for(int i = 0; i < list.size(); i++){
						if(list.get(i).getColor().equals(seriesProductVO.getProductColor())){
							list.get(i).setList(arrayToList(productVO.getMidleProductUrl()));
							productDetailPicAdapter = new ProductGalleryAdapter(ProductDetailPicActivity.this,list.get(i).getList());
							setTitle((i+ 1) + "/" + list.size());	
							clearFlags();
							list.get(i).setSelected(true);
							pointNum = list.get(i).getList().size();
							initPoint(pointNum);
							setPoint(0, pointNum);
						}
					}
					album1Adapter = new Album1Adapter(ProductDetailPicActivity.this, list);
					break;
				}
			}
		}
	}
	
	/**
	 * Copies the array into an ArrayList, which is what lets onClick and onKeyDown cast the stored
	 * list to ArrayList.
	 */
	private List<String> arrayToList(String[] strings){

		List<String> list = new ArrayList<String>();
		for(int i = 0 ; i < strings.length;i++){
			list.add(strings[i]);
		}
		return list;
	}
	
	
	/**
	 * Selection is exclusive, so callers clear every flag before marking one entry.
	 */
	private void clearFlags(){
		for(ColorUrlListItem item : list){
			item.setSelected(false);
		}
	}
	
	private void setOnclickListener(){
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on pointNum matching the gallery's current adapter, since setPoint
				// indexes pointImage up to pointNum.
				setPoint(position, pointNum);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Non-series mode holds a single grid entry, so the title here counts against the
				// whole URL list.
				if (!isSeriesProduct){
					gallery.setSelection(position);
					setTitle((position + 1) + "/" + urlList.size());	
				}else{
					// 该颜色的图片尚未加载时需要重新请求商品详情
					boolean mockable = false;
					mockable |= list.get(position) == null;
					mockable |= list.get(position).getList() == null;
					
					
					if(mockable){
						// Looks for the series entry with the clicked color and requests that
						// product. handleResult then fills this same color entry, because the
						// loaded product's id matches its own series entry.
						List<SeriesProductVO> listSpvo = productVO.getSeriesProductVOList();
						for( SeriesProductVO spvo:listSpvo){
							if(list.get(position).getColor().equals(spvo.getProductColor())){
								if(null != mainAsyncTask){
									mainAsyncTask.cancel(true);
								}
								mainAsyncTask = new MainAsyncTask("getProductDetail", handler, R.id.product_getproductdetail);
								
								mainAsyncTask.execute(DBHelper.getTrader(), spvo.getProductVO().getProductId(), User.provinceId);
								showProgress();
								clearFlags();
								list.get(position).setSelected(true);
								// Marking the entry selected before the reply arrives lets the
								// grid show the choice in red at once.
								album1Adapter.notifyDataSetChanged();
							}
						}
					}else{
						if(null != mainAsyncTask){
							mainAsyncTask.cancel(true);
							cancelProgress();
						}
						// This color's pictures are cached from an earlier fetch, so the gallery
						// switches without a request and the dots are rebuilt for the new count.
						productDetailPicAdapter = new ProductGalleryAdapter(ProductDetailPicActivity.this,list.get(position).getList());
						gallery.setAdapter(productDetailPicAdapter);
						pointNum = list.get(position).getList().size();
						initPoint(pointNum);
						clearFlags();
						list.get(position).setSelected(true);
						album1Adapter.notifyDataSetChanged();
					}
					
					// The title counts colors, not pictures: the second of four colors shows
					// "2/4".
					setTitle((position + 1) + "/" + list.size());					
				}
			}
		});

	}
	
	
	
	/**
	 * Replaces the dot row with N fresh views and a new array. An N of zero leaves an empty row.
	 */
	private void initPoint(int N) {
		pointImage = new ImageView[N];
		pointimageLinear.removeAllViews();
		for (int i = 0; i < N; i++) {
			View viewtmp = inflater.inflate(R.layout.point_image_item, null);
			pointImage[i] = (ImageView) viewtmp.findViewById(R.id.point_image);
			pointimageLinear.addView(viewtmp);
		}
		
	}
	
	/**
	 * Colors dot b red and the rest gray across the first N dots. A b outside 0..N-1 leaves every
	 * dot gray.
	 */
	private void setPoint(int b ,int N) {
		
		for (int i = 0; i < N; i++) {
			if (i == b) {
				pointImage[i].setImageResource(R.drawable.point_red);

			} else {
				pointImage[i].setImageResource(R.drawable.point_gray);
			}
		}
	}
	
	@Override
	public void initViews() {
		inflater = getLayoutInflater();
		gallery = (AlphaGallery) findViewById(R.id.product_pic_gallery);
		scrollView = (HorizontalScrollView) findViewById(R.id.product_pic_scroll);
		gridView = (GridView)findViewById(R.id.product_pic_gridview);
		pointimageLinear = (LinearLayout) findViewById(R.id.product_detail_pic_pointimage_linear);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
		// Returns the selected color and its picture list, which is an ArrayList from either the
		// intent or arrayToList. With no selected entry, no result is set before finishing.
		case R.id.common_title_left_btn:
			if(list !=null){
				for(int i = 0 ;i<list.size() ; i++){
					if(list.get(i).isSelected){
						Intent intent = new Intent();
						intent.putExtra("color", list.get(i).getColor());
						intent.putStringArrayListExtra("list", (ArrayList<String>)list.get(i).getList());
						setResult(RESULT_OK,intent);
					}
					
				}
			}
			finish();
			break;
		default:
			break;
		}
		
		
        super.onClick(v);
	}
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Sets the same result as the title's left button. The event still goes on to
			// super.onKeyDown after finish.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(list !=null){
					for(int i = 0 ;i<list.size() ; i++){
						if(list.get(i).isSelected){
							Intent intent = new Intent();
							intent.putExtra("color", list.get(i).getColor());
							intent.putStringArrayListExtra("list", (ArrayList<String>)list.get(i).getList());
							setResult(RESULT_OK,intent);
						}
						
					}
				}
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	 
	private class ProductGalleryAdapter extends BaseAdapter {

		private List<String> productImgs = null;
		private LayoutInflater inflater;

		/**
		 * An empty list gets a null entry, so the gallery shows one default picture. This changes
		 * the caller's list, which is the color entry's own list.
		 */
		public ProductGalleryAdapter(Context context, List<String> list) {
			productImgs = list;
			inflater = getLayoutInflater();
			if(productImgs.size()==0){
				productImgs.add(null);
			}
		}

		
		public int getCount() {
			return productImgs.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call without reusing convertView. Each cell starts with
			// the default image and loads its URL only when that URL is not null.
			View view = inflater.inflate(R.layout.product_detail_img, null);

			ImageView im = (ImageView) view
					.findViewById(R.id.product_detail_img);

			im.setBackgroundResource(R.drawable.default_image_160x160);
			String url = productImgs.get(position);
			if (url != null) {
				im.setTag(url);
				imageLoader.loadImage(url, im);
			}
			return view;
		}

	}
	
	public class Album1Adapter extends BaseAdapter {
		private List<ColorUrlListItem> list;
		private LayoutInflater inflater;
		
		public Album1Adapter(Context context, List<ColorUrlListItem> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return list.size();
		}
		
		public Object getItem(int position) {
			return list.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses convertView through ViewHolder. The selected color's text is red and the others
		 * white; an entry with no color keeps whatever text and color the reused view had.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder; 
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_detail_img_adapter, null);
				viewHolder = new ViewHolder();
				viewHolder.thumbImg = (ImageView) convertView.findViewById(R.id.product_detail_img_thumb);
				viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.product_detail_img_desc);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String url = list.get(position).getPicUrl();
			if (url != null) {
				viewHolder.thumbImg.setTag(url);
				imageLoader.loadImage(url, viewHolder.thumbImg, Integer.valueOf(1));
			}
			
			if (list.get(position).getColor() != null) {
				 viewHolder.titleTxt.setText(list.get(position).getColor());
				 if (list.get(position).isSelected()) {
					 viewHolder.titleTxt.setTextColor(Color.RED);
				} else {
					 viewHolder.titleTxt.setTextColor(Color.WHITE);
				}
			}
			
		
			return convertView;
		}
		
		private class ViewHolder {
			ImageView thumbImg;
			TextView titleTxt;
		}
	}
	
	/**
	 * One grid cell: a color name, a thumbnail URL, its picture URLs (null until fetched in series
	 * mode) and the selection flag.
	 */
	private class ColorUrlListItem {

		private String color ;
		private String picUrl ;
		private List<String> list ;
		private long productID;
		private boolean isSelected ;
		
		public boolean isSelected()
		{
			return isSelected;
		}

		public void setSelected(boolean isSelected)
		{
			this.isSelected = isSelected;
		}

		public long getProductID() {
			return productID;
		}

		public void setProductID(long productID) {
			this.productID = productID;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public List<String> getList() {
			return list;
		}

		public void setList(List<String> list) {
			this.list = list;
		}
		
		
	}

}
