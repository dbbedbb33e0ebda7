/*
 * Shows one filter list chosen by the categoryType intent extra (facet values, price ranges,
 * search categories, a filter flag or a merchant type) and returns the user's pick to the caller
 * as a result intent. onCreate calls initViews, which reads categoryType and starts
 * getDataFromJson on a background thread; that thread parses the intent's JSON extras into fields
 * and posts REFRESH_UI, and handleResult then builds the adapter in loadData. For facet values the
 * list is sorted by pinyin and an A-Z side bar jumps to the first row of each letter, flashing
 * that letter in a floating overlay window. List row 0 always means "clear the selection", so
 * every data row p maps to list index p-1.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mivilor.main.adapter.TypeSiftDetailListAdapter;
import com.mivilor.main.view.MyLetterListView;
import com.mivilor.util.PingYinUtil;
import com.mivilor.util.PinyinComparator;
import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.bussiness.PriceRange;
import com.prinevo.mobile.vo.search.SearchCategoryVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiftDetailActivity extends MainActivity{
	private List<FacetValue> listFacetValue;
	private List<FacetValue> listFacetValueSort;
	private List<String> nameList;
	/**
	 * Currently selected facet; passed to the adapter and replaced by the clicked row before being
	 * sent back.
	 */
	private FacetValue facetValue;
	private List<PriceRange> listPriceRange;
	private PriceRange priceRange;
	private List<SearchCategoryVO> listSearchCategoryVO;
	private SearchCategoryVO searchCategoryVO;
	private int categoryType;
	/**
	 * Defaults to "0" and is overwritten only in category 3.
	 */
	private String filter="0";
	private ListView mListView;
	private TextView overlay;//对话框首字母textview
	  private MyLetterListView letterListView;// A-Z listview
	  /**
	   * Filled only for category 0; the side-bar listener reads it, so it stays null in other
	   * categories.
	   */
	  private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	  /**
	   * Same length as the sorted list, but only the first index of each letter group holds a
	   * value; the others stay null.
	   */
	  private String[] sections;// 存放存在的汉语拼音首字母
	  private OverlayThread overlayThread; // 隐藏首字母对话框
	  private WindowManager windowManager;
	  /**
	   * Message code the loader thread posts through handler when parsing has finished.
	   */
	  private final int REFRESH_UI = 65670;
	  private int merchantType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_sift_detail);
		initViews();
		setTitle(R.string.type_product_sift_text);
		setLeftButton();
        setNavigationButton();
        // The overlay is added to the window manager here and must be removed in finish or
        // onDestroy.
        initOverlay();
        overlayThread = new OverlayThread();
	}
	@Override
	public void handleResult(Message msg) {
		switch(msg.what) {
		// Parsing ran off the UI thread; the adapter is built only once the REFRESH_UI message
		// arrives, so the fields are filled by then.
		case REFRESH_UI:
			cancelProgress();
			loadData(1);
			break;
		default:
			super.handleResult(msg);
		}
	}
	
	private void getDataFromJson() {
		showProgress();
		final Intent intent = getIntent();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each case fills only the fields its category needs; the others stay null.
				switch(categoryType){
				case 0:
					java.lang.reflect.Type type = new TypeToken<List<FacetValue>>() {
            		}.getType();
					listFacetValue=gson.fromJson(intent.getStringExtra("TYPE_SIFT_INTENT_LISTFACETVALUE"),type);
					facetValue=gson.fromJson(intent.getStringExtra("TYPE_SIFT_INTENT_FACETVALUE"), FacetValue.class);
	  	        	//对listFacetValue进行排序
	        		alphaIndexer = new HashMap<String, Integer>();
		        	nameList=new ArrayList<String>();
		        	listFacetValueSort=new ArrayList<FacetValue>();
		        	sections =new String[listFacetValue.size()];
		        	// For example, parsed names C, A, B give nameList [A, B, C] after sorting.
		        	for(int i=0;i<listFacetValue.size();i++){
		        		nameList.add(listFacetValue.get(i).getName());
		        	}
		        	// Sorts the names alone, so the loop below has to find the matching objects
		        	// again by name.
		        	Collections.sort(nameList, new PinyinComparator());
		        	for(int i=0;i<nameList.size();i++){
		        		FacetValue sortFacetValue=new FacetValue();
		        		// Takes the first unsorted item with this name and removes it, so
		        		// duplicate names map to distinct items; by the end listFacetValue is
		        		// empty. If no name matched, an empty FacetValue is still appended.
		        		for(int j=0;j<listFacetValue.size();j++){
		        			if(nameList.get(i).equals(listFacetValue.get(j).getName())){
		        				sortFacetValue.setId(listFacetValue.get(j).getId());
		        				sortFacetValue.setName(listFacetValue.get(j).getName());
		        				sortFacetValue.setNum(listFacetValue.get(j).getNum());
		        				listFacetValue.remove(j);
		        				break;
		        			}
		        		}
		        		listFacetValueSort.add(sortFacetValue);
		        		//第一次出现这个字母则存储位置，每个位置存储
		        		String currentStr = getAlpha(PingYinUtil.getPingYin(nameList.get(i)));
		                // Index 0 compares against " ", which getAlpha never returns, so the first
		                // row always starts a section. Example: Apple, Avon, Bose give A, A, B, so
		                // alphaIndexer becomes {A:0, B:2}, sections[0] = "A" and sections[2] =
		                // "B".
		                String previewStr = (i - 1) >= 0 ? getAlpha(PingYinUtil.getPingYin(nameList.get(i - 1))) : " ";
		                if (!previewStr.equals(currentStr)) {
		                    String name = getAlpha(PingYinUtil.getPingYin(nameList.get(i)));
		                    alphaIndexer.put(name, i);
		                    sections[i] = name;
		                    }
		        	}
					break;
				case 1:
					String searchString=intent.getStringExtra("TYPE_SIFT_INTENT_LISTPRICERANGE");
					// Without the extra, listPriceRange stays null.
					if(searchString!=null){
						java.lang.reflect.Type type1 =
	            			new TypeToken<List<PriceRange>>() {
	            		}.getType();
						listPriceRange = gson.fromJson(searchString, type1);
					}
					priceRange=gson.fromJson(intent.getStringExtra("TYPE_SIFT_INTENT_PRICERANGE"), PriceRange.class);
					break;
				case 2:
					java.lang.reflect.Type type2 =
            			new TypeToken<List<SearchCategoryVO>>() {
            		}.getType();
					listSearchCategoryVO=gson.fromJson(intent.getStringExtra("TYPE_SIFT_INTENT_LISTSEARCHCATEGORY"),type2);
					searchCategoryVO=gson.fromJson(intent.getStringExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY"), SearchCategoryVO.class);
					break;
				case 3:
					filter=intent.getStringExtra("TYPE_SIFT_INTENT_FILTER");
					break;
				case 4:
					merchantType = intent.getIntExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 0);
					break;
				}
				handler.obtainMessage(REFRESH_UI).sendToTarget();
			}
		}).start();
	}
	
	@Override
	public void finish() {
		// overlay is set to null after removal, so whichever of finish and onDestroy runs second
		// skips removeView; removing a view that is not attached throws.
		if (overlay != null) {
			handler.removeCallbacks(overlayThread);
			windowManager.removeView(overlay);
			overlay = null;
		}
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		if (overlay != null) {
			handler.removeCallbacks(overlayThread);
			windowManager.removeView(overlay);
			overlay = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void initViews() {
		mListView=(ListView)findViewById(R.id.type_sift_detail_listview);
		// A missing extra defaults to 0, the facet-value category with the letter bar.
		categoryType=getIntent().getIntExtra("TYPE_SIFT_INTENT_CATEGORYTYPE", 0);
		if(categoryType==0){
			letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
			letterListView.setVisibility(View.VISIBLE);
			letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		}else{
			mListView.setScrollbarFadingEnabled(true);
		}
		getDataFromJson();
	}
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.GONE);
		// Not touchable and not focusable, so touches pass through the floating letter to the list
		// below.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			, PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entries in the list are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				// The +1 skips the clear row at position 0, matching the p-1 mapping in the click
				// handler.
				mListView.setSelection(position+1);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancels any pending hide, so each new letter keeps the overlay visible for a
				// full 1.5 s after the last touch.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	 private class OverlayThread implements Runnable {
		    public void run() {
		      if (overlay != null)
		        overlay.setVisibility(View.GONE);
		    }
		  }
	
    private static Pattern pattern = Pattern.compile("^[A-Za-z]+$");
    /**
     * Returns the upper-case first letter of the trimmed string, or "#" for null, blank or a first
     * character that is not an ASCII letter. For example, "apple" gives "A" and "3m" gives "#".
     */
    public static String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);

        // 正则表达式，判断首字母是否是英文字母
        String s=Character.toString(c);
        Matcher mather = pattern.matcher(s);
        if (mather.matches()) {
        	s = s.toUpperCase();
        } else {
        	s = "#";
        }
        return s;
    }
	@Override
	public void loadData(int pageNumber) {
		TypeSiftDetailListAdapter typesListAdapter=null;
		switch(categoryType){
		case 0:
			typesListAdapter=new TypeSiftDetailListAdapter(this, listFacetValueSort, facetValue);
			break;
		case 1:
			typesListAdapter=new TypeSiftDetailListAdapter(this, listPriceRange, priceRange);
			break;
		case 2:
			typesListAdapter=new TypeSiftDetailListAdapter(this, listSearchCategoryVO, searchCategoryVO);
			break;
		case 3:
			typesListAdapter=new TypeSiftDetailListAdapter(this, filter);
			break;
		case 4:
			typesListAdapter = new TypeSiftDetailListAdapter(this, merchantType);
			break;
		default:
			// Reached only for categoryType values above 4.
			typesListAdapter=new TypeSiftDetailListAdapter(this, listFacetValue, facetValue);
			break;
		}
		if(typesListAdapter!=null)
			mListView.setAdapter(typesListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				// Row 0 sends back an empty value (zero ids, empty name, 0..0 price) that the
				// caller can treat as no selection.
				if (arg2==0) {
					switch(categoryType){
					case 0:
						facetValue=new FacetValue();
						facetValue.setId(0L);
						facetValue.setName("");
						facetValue.setNum(0L);
						intent.putExtra("TYPE_SIFT_INTENT_FACETVALUE", gson.toJson(facetValue));
						break;
					case 1:
						priceRange=new PriceRange();
						priceRange.setStart(0L);
						priceRange.setEnd(0L);
						intent.putExtra("TYPE_SIFT_INTENT_PRICERANGE", gson.toJson(priceRange));
						break;
					case 2:
						searchCategoryVO=new SearchCategoryVO();
						searchCategoryVO.setCategoryId(0L);
						searchCategoryVO.setCategoryName("");
						searchCategoryVO.setNum(0L);
						intent.putExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY", gson.toJson(searchCategoryVO));
						break;
					case 3:
						intent.putExtra("TYPE_SIFT_INTENT_FILTER", "0");
						// Clearing the filter also resets the merchant type to 0.
						intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 0);
						break;
					case 4:
						intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 0);
						break;
					}
				} else {
					switch(categoryType){
					case 0:
						facetValue=listFacetValueSort.get(arg2-1);
						intent.putExtra("TYPE_SIFT_INTENT_FACETVALUE", gson.toJson(facetValue));
						break;
					case 1:
						priceRange=listPriceRange.get(arg2-1);
						intent.putExtra("TYPE_SIFT_INTENT_PRICERANGE", gson.toJson(priceRange));
						break;
					case 2:
						searchCategoryVO=listSearchCategoryVO.get(arg2-1);
						intent.putExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY", gson.toJson(searchCategoryVO));
						break;
					case 3:
						// Any data row selects "02"; which row was chosen does not matter here.
						intent.putExtra("TYPE_SIFT_INTENT_FILTER", "02");
						break;
					case 4:
						// Row 1 maps to merchant type 2, and any later row maps to 1.
						if(arg2==1){
							intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 2);
						}else{
							intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 1);
						}
						break;
					}
				}
				// The result goes back to the calling activity, and finish also removes the
				// overlay.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
