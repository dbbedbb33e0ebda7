/*
 * Runs a second-level picker panel for one sift category (attribute values, price ranges,
 * categories, a filter flag or merchant type). One of the show4 methods stores the list, the
 * current selection and the category type, then setUpDetailList builds the adapter, scrolls to the
 * selected row, shows the panel and wires the item-click and back handlers. For attribute values,
 * show4ListName also sorts the list by pinyin and builds a first-letter index on a background
 * thread, which it publishes on the UI thread for the letter bar and its floating overlay. A row
 * click puts the new value into an Intent, reports it through OnSiftChange, hides the panel and
 * removes the overlay window.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.main.adapter.TypeSiftDetailListAdapter;
import com.mivilor.main.view.MyLetterListView;
import com.mivilor.util.PingYinUtil;
import com.mivilor.util.PinyinComparator;
import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.bussiness.PriceRange;
import com.prinevo.mobile.vo.search.SearchCategoryVO;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class TypeSiftDetail{

	/**
	 * While false, show4ListName sorts every newly given attribute list in place before indexing
	 * it.
	 */
	private boolean isSorted = false;
	private Handler		handler;
	private OverlayThread	overlayThread;
	private TextView overlay;
	private Context context;
	
	/**
	 * Null until the background index is published, and reset to null when a new list arrives, so
	 * letter touches are ignored in between.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private SearchCategoryVO searchCategoryVO;
	private List<SearchCategoryVO> listSearchCategoryVO;
	
	private FacetValue facetValue;
	private List<FacetValue> listFacetValue;
	
	private PriceRange priceRange;
	private List<PriceRange> listPriceRange;
	private ListView siftListView;
	private LayoutInflater inflater;
	private WindowManager windowManager;
	private MyLetterListView letterListView;

	/**
	 * Indexed by list position, not by letter: only the first position of each letter group holds
	 * a value, the rest stay null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private OnSiftChange onSiftChange;
	
	private ListView mSiftDetailListView;
	
	private TextView titlebarText;
	
	private String filter;
	
	private String siftName;
	
	private int merchantType;
	
	/**
	 * Holds -1 until a show4 method runs; the posted index runnable reads it to check that the
	 * attribute view is still the one on screen.
	 */
	private int cateType = -1;
	/**
	 * List index of the current selection, used to scroll the panel when it opens.
	 */
	private int position = 0;

	public TypeSiftDetail(Handler handler,WindowManager windowManager,LayoutInflater inflater,ListView siftListView,ListView siftDetailListView,MyLetterListView letterListView,Context context) {
		this.context = context;
		this.handler = handler;
		this.mSiftDetailListView = siftDetailListView;
		this.letterListView = letterListView; 
		this.windowManager = windowManager;
		this.inflater = inflater;
		this.siftListView = siftListView;
		// The detail list must sit two levels below a layout that contains R.id.title_tv, or this
		// lookup fails.
		titlebarText = (TextView) ((View)mSiftDetailListView.getParent().getParent()).findViewById(R.id.title_tv);
	}

	/**
	 * Adds the letter bubble as its own hidden, non-focusable, non-touchable window; callers
	 * remove any earlier bubble first so only one is attached.
	 */
	private void initOverlay() {//初始化右边字母
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.GONE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(overlay, lp);
		overlayThread = new OverlayThread();
	}
	public void show4ListName(final String siftName,final List<FacetValue> facetValuelist,final FacetValue fValue,final int categoryType){
		removeOverLay();
		initOverlay();
		cateType = categoryType;
		// Uses reference equality: the same name, list and selection objects mean the index
		// already built is kept and the bar is only shown again.
		if(siftName==this.siftName&&
				listFacetValue==facetValuelist&&
				facetValue==fValue
				){//相同
			letterListView.setVisibility(View.VISIBLE);
		}else{//不同
			
			this.siftName = siftName;
			listFacetValue = facetValuelist;
			facetValue = fValue;
			// Cleared before the rebuild so touches on the letter bar do nothing until the new
			// index is published.
			alphaIndexer = null;
			sections = null;
			
			if(!isSorted){
				// Sorts the caller's list in place before the thread starts, so the index
				// positions match the row order the adapter shows.
				Collections.sort(listFacetValue, new PinyinComparator.PinyinFacetValueComparator());
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					final HashMap<String, Integer> indexer = new HashMap<String, Integer>();
					final String[] sectionArray = new String[facetValuelist.size()];
					// 初始化IndexBar与ListView
			
					for (int i = 0; i < facetValuelist.size(); i++) {
						// 当前汉语拼音首字母
						String currentStr = getAlpha(PingYinUtil.getPingYin(facetValuelist.get(i).getName()));
						// 上一个汉语拼音首字母，如果不存在为“ ”
						String previewStr = (i - 1) >= 0 ? getAlpha(PingYinUtil
								.getPingYin(facetValuelist.get(i - 1).getName())) : " ";
						// Position 0 always opens a section, because " " never equals a getAlpha
						// result. Example: pinyin apple, anhui, beijing gives indexer {A:0, B:2}
						// and sectionArray [A, null, B].
						if (!previewStr.equals(currentStr)) {
							String name = getAlpha(PingYinUtil
									.getPingYin(facetValuelist.get(i).getName()));
							indexer.put(name, i);
							sectionArray[i] = name;
						}
					}
					letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
					// Posted so the index is published, the bar is shown and the rows are bound
					// again, on the UI thread. Only if the attribute view is still current, since
					// another show4 call may have changed cateType meanwhile.
					letterListView.post(new Runnable() {
						
						@Override
						public void run() {
							// Drops this result if a later show4ListName call has replaced the
							// list.
							if(listFacetValue != facetValuelist) {
								return;
							}
							alphaIndexer = indexer;
							sections = sectionArray;
							if(cateType == 0) {
								letterListView.setVisibility(View.VISIBLE);
								mSiftDetailListView.invalidateViews();
							}
						}
					});
				}
			}).start(); 
		
		}
		// Runs at once, before the background index is ready; the posted runnable later redraws
		// the rows.
		setUpDetailList(categoryType);
	}
	
	/**
	 * Price, category, filter and merchant views hide the letter bar, since the index only exists
	 * for attribute lists.
	 */
	public void show4Price(final String siftName,final List<PriceRange> listPriceRange,final PriceRange priceRange,int categoryType){
		this.siftName = siftName;
		letterListView.setVisibility(View.GONE);
		mSiftDetailListView.setScrollbarFadingEnabled(true);
		cateType = categoryType;
		this.listPriceRange = listPriceRange;
		this.priceRange = priceRange;
		setUpDetailList(categoryType);
	}
	
	public void show4Category(final String siftName,final List<SearchCategoryVO> listSearchCategoryVO,final SearchCategoryVO searhCategoryVO,int categoryType){
		this.siftName = siftName;
		letterListView.setVisibility(View.GONE);
		mSiftDetailListView.setScrollbarFadingEnabled(true);
		cateType = categoryType;
		this.listSearchCategoryVO = listSearchCategoryVO;
		this.searchCategoryVO = searhCategoryVO;
		setUpDetailList(categoryType);
	}
	
	public void show4Filter(final String siftName,final String filter,int categoryType){
		this.siftName = siftName;
		letterListView.setVisibility(View.GONE);
		mSiftDetailListView.setScrollbarFadingEnabled(true);
		cateType = categoryType;
		this.filter = filter;
		setUpDetailList(categoryType);
	}
	
	public void show4MerchantType(final String siftName,final int merchantType,int categoryType){
		this.siftName = siftName;
		letterListView.setVisibility(View.GONE);
		mSiftDetailListView.setScrollbarFadingEnabled(true);
		cateType = categoryType;
		this.merchantType = merchantType;
		setUpDetailList(categoryType);
	}
	
	/**
	 * Row 0 of the list is the "unlimited" entry, so list index i is row i+1; the click handler
	 * and letter listener both apply this offset.
	 */
	private void setUpDetailList(final int categoryType) {
		titlebarText.setText(siftName);
		
		TypeSiftDetailListAdapter adapter = null;
		
		// 0:属性 1:价格 2:分类 3:筛选 4:商家类型
		switch (categoryType) {
		case 0:
			position = 0;
			// If several entries match, the last one wins; with no match the panel opens at 0.
			// Cases 0 to 2 need a non-null selection whose id or bounds are non-null.
			for(int i=0;i<listFacetValue.size();i++){
				if(facetValue.getId().equals(listFacetValue.get(i).getId())){
					position = i;
				}
			}
			adapter = new TypeSiftDetailListAdapter(context, 
				listFacetValue, facetValue);
			break;
		case 1:
			position = 0;
			for(int i=0;i<listPriceRange.size();i++){
				if(priceRange.getStart().equals(listPriceRange.get(i).getStart())&&priceRange.getEnd().equals(listPriceRange.get(i).getEnd())){
					position = i;
				}
			}
			adapter = new TypeSiftDetailListAdapter(context, 
				listPriceRange, priceRange);
			break;
		case 2:
			position = 0;
			for(int i=0;i<listSearchCategoryVO.size();i++){
				if(searchCategoryVO.getCategoryId().equals(listSearchCategoryVO.get(i).getCategoryId())){
					position = i;
				}
			}
			adapter = new TypeSiftDetailListAdapter(context, 
					listSearchCategoryVO, searchCategoryVO);
			break;
		case 3:
			adapter = new TypeSiftDetailListAdapter(context, 
					filter);
			break;
		case 4:
			adapter = new TypeSiftDetailListAdapter(context, 
					merchantType);
			break;
		default:
			adapter = new TypeSiftDetailListAdapter(context, 
					listFacetValue, facetValue);
			break;
		}
		mSiftDetailListView.setAdapter(adapter);
		mSiftDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> arg0,
					View arg1,
					int postion,long id) {
				Intent intent = new Intent();
				// -1 means a set value was cleared to unlimited, 1 means a value was set where
				// there was none, and 0 means neither, including a change from one set value to
				// another.
				int isChange = 0;
				if(postion == 0){//"",不限
					switch (categoryType) {
					case 0:
						if(facetValue.getId()!=0){
							//不一致，进行筛选计算
							isChange = -1;
						}
						// The zero-id, empty-named value acts as the "unlimited" marker that the
						// id checks on the next click compare against.
						facetValue = new FacetValue();
						facetValue.setId((long)0);
						facetValue.setName("");
						facetValue.setNum((long) 0);
						intent.putExtra("TYPE_SIFT_INTENT_FACETVALUE", facetValue);
							break;
					case 1:
						if(priceRange.getStart()!=0||priceRange.getEnd()!=0){
							//不一致，进行筛选计算
							isChange = -1;
						}
						priceRange = new PriceRange();
						priceRange.setStart((long)0);
						priceRange.setEnd((long)0);
						intent.putExtra("TYPE_SIFT_INTENT_PRICERANGE", priceRange);
							break;
					case 2:
						if(searchCategoryVO.getCategoryId()!=0){
							//不一致，进行筛选计算
							isChange = -1;
						}
						searchCategoryVO = new SearchCategoryVO();
						searchCategoryVO.setCategoryId((long)0);
						searchCategoryVO.setCategoryName("");
						searchCategoryVO.setNum((long) 0);
						intent.putExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY", searchCategoryVO);
							break;
					case 3:
						if(!"0".equals(filter)){
							//不一致，进行筛选计算
							isChange = -1;
						}
						intent.putExtra("TYPE_SIFT_INTENT_FILTER", "0");
							break;
					case 4:
						if(merchantType != 0){
							//不一致，进行筛选计算
							isChange = -1;
						}
						intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 0);
							break;
					default:
							break;
					}
					
				}else{
					
					switch (categoryType) {
					case 0:
						if(facetValue.getId()==0){
							//不一致，进行筛选计算
							isChange = 1;
						}
						// Subtracts one to skip the unlimited row and reach the matching list
						// entry.
						facetValue = listFacetValue.get(postion-1);
						intent.putExtra("TYPE_SIFT_INTENT_FACETVALUE", facetValue);
							break;
					case 1:
						if(priceRange.getStart()==0&&priceRange.getEnd()==0){
							//不一致，进行筛选计算
							isChange = 1;
						}
						priceRange = listPriceRange.get(postion-1);
						intent.putExtra("TYPE_SIFT_INTENT_PRICERANGE", priceRange);
							break;
					case 2:
						Long cateIg = searchCategoryVO.getCategoryId();
						if(cateIg==0){
							//不一致，进行筛选计算
							isChange = 1;
						}
						searchCategoryVO = listSearchCategoryVO.get(postion-1);
						intent.putExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY", searchCategoryVO);
							break;
					case 3:
						if("0".equals(filter)){
							//不一致，进行筛选计算
							isChange = 1;
						}
						// Every row other than the first maps to the same string "02".
						filter = "02";
						intent.putExtra("TYPE_SIFT_INTENT_FILTER", filter);
							break;
					case 4:
						if(merchantType==0){
							//不一致，进行筛选计算
							isChange = 1;
						}
						// Row 1 maps to merchant type 2 and any later row maps to 1.
						if(postion==1){
							merchantType = 2;
							intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", merchantType);
						}else{
							merchantType = 1;
							intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", merchantType);
						}	
							break;
					default:
							break;
					}
					
				}
				
				if(onSiftChange!=null){
					onSiftChange.onItemClick(isChange,siftName, categoryType, intent);
				}
					// After reporting, the first-level list comes back and the overlay window is
					// detached so it does not outlive the panel.
					siftListView.setVisibility(View.VISIBLE);
					((View)mSiftDetailListView.getParent().getParent()).setVisibility(View.GONE);
					removeOverLay();
			}
		});
		((View)mSiftDetailListView.getParent().getParent()).setVisibility(View.VISIBLE);
		// Back only hides the panel: the listener is not called and the stored selection stays as
		// it was.
		final Button backButton = (Button) ((View)mSiftDetailListView.getParent().getParent()).findViewById(R.id.title_left_btn);
		if (backButton != null) {
			backButton.setBackgroundResource(R.drawable.common_left_btn_selector);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((View)mSiftDetailListView.getParent().getParent()).setVisibility(View.GONE);
				siftListView.setVisibility(View.VISIBLE);
				}
			});
		}
		// Places that row 20 pixels below the top of the list.
		mSiftDetailListView.setSelectionFromTop(position, 20);
	}
	
	public void setOnSiftChange(OnSiftChange onSiftChange) {
		this.onSiftChange = onSiftChange;
	}
	
	/**
	 * The owner calls this on teardown so the overlay window added by initOverlay is not left
	 * attached.
	 */
	public void onfinish() {
		removeOverLay();
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer != null&&sections!=null) {
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					// Adds one for the unlimited row: letter B at list index 2 scrolls to row 3.
					mSiftDetailListView.setSelection(position + 1);
					// The stored position is a section start, so this entry holds the touched
					// letter itself.
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					// Cancelling the pending hide before posting again restarts the timer on each
					// new letter.
					handler.removeCallbacks(overlayThread);
					// 延迟1.5秒后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 1500);
				}
			}
		}

	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// The overlay may already be detached and nulled by removeOverLay when the delayed
			// hide runs.
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Matches a string made only of ASCII letters; getAlpha only tests one character with it.
	 */
	private static Pattern pattern = Pattern.compile("^[A-Za-z]+$");
	private void removeOverLay() {
		if(overlay!=null){
			// The pending hide is cancelled before detaching so it does not act on a removed view.
			handler.removeCallbacks(overlayThread);
			windowManager.removeView(overlay);
			overlay = null;
		}			
	}

	/**
	 * Returns the first non-blank character upper-cased when it is an ASCII letter, else "#": "
	 * beijing" gives "B", "1a" gives "#", and null or blank gives "#".
	 */
	private static String getAlpha(String str) {
		String result = "#";
		if (str == null) {
			return result;
		}
		if (str.trim().length() == 0) {
			return result;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		String string = Character.toString(c);
		if (pattern.matcher(string).matches()) {
			result = string.toUpperCase();
		}
		return result;
	}
	
	/**
	 * Receives the isChange value (-1, 0 or 1), the panel title, the category type and an Intent
	 * whose extra key depends on that type.
	 */
	public interface OnSiftChange{
		void onItemClick(
				int isChange,
				String siftName,
				int categoryType,Intent intent);
	}
}
