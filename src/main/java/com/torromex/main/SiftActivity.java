/*
 * Shows a product-filter screen and returns the chosen filter values to the screen that opened it.
 * The caller's search result and current selections arrive as JSON string extras, and any missing
 * row list is rebuilt with defaults. loadData turns that state into list rows. Tapping a row opens
 * SiftDetailActivity with a categoryType code. onActivityResult writes the answer back into the
 * matching field and redraws the list. Pressing the title button finishes the screen, and it sends
 * every selection back only if something changed.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.mivilor.main.adapter.TypeSiftListAdapter;
import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.bussiness.PriceRange;
import com.prinevo.mobile.vo.search.SearchAttributeVO;
import com.prinevo.mobile.vo.search.SearchBrandVO;
import com.prinevo.mobile.vo.search.SearchCategoryVO;
import com.prinevo.mobile.vo.search.SearchPriceVO;
import com.prinevo.mobile.vo.search.SearchResultVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Selection state lives in fields that loadData, onActivityResult and onClick all read and write;
 * siftName and categoryType carry which row is open across the round trip to the detail screen.
 */
public class SiftActivity extends MainActivity {
	// 对应列表
	private ListView mListView;
	// ListView的底部
	private View footView;
	// ListView底部的重置按钮
	private Button resetButton;
	// 搜索结果
	private SearchResultVO searchResultVO;
	// 筛选条件的列表
	private List<String> listName;
	// 记录每个筛选项已选的条件的map，key保存进去的是筛选项的名字，value保存的是筛选项的具体信息
	private HashMap<String, FacetValue> map;
	// 品牌筛选条件
	private SearchBrandVO searchBrandVO;
	// 分类筛选条件的列表
	private List<SearchCategoryVO> listSearchCategoryVO;
	// 分类筛选条件
	private SearchCategoryVO searchCategoryVO;
	// 属性筛选条件的列表
	private List<SearchAttributeVO> listSearchAttributeVO;
	// 价格筛选条件
	private SearchPriceVO searchPriceVO;
	// 选中的价格区间
	private PriceRange priceRange;
	// 过滤条件
	private String filter = "0";
	// 商家类型
	private int merchantType;
	// 传递过来的条件是否改变了
	private boolean isConditionChanged = false;
	// 筛选项的名字
	private String siftName;
	// 筛选项的类别
	private int categoryType;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_sift);
		// Only the open row's label and type code are restored here; the selections themselves are
		// read again from the launching intent in initViews.
		if (savedInstanceState != null) {
			siftName = savedInstanceState.getString("TYPE_SIFT_STATE_SIFTNAME");
			categoryType = savedInstanceState.getInt("TYPE_SIFT_STATE_CATEGORYTYPE", 0);
		}
		initViews();
		this.setTitle(R.string.type_product_sift_text);
		this.setLeftButton();
	}

	/**
	 * siftName and categoryType are saved so that a detail result arriving after the activity is
	 * recreated is still applied to the row that was tapped.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("TYPE_SIFT_STATE_SIFTNAME", siftName);
		outState.putInt("TYPE_SIFT_STATE_CATEGORYTYPE", categoryType);
	}

	/**
	 * Parses every intent extra with the shared gson instance, fills the filter fields, builds
	 * default rows if none were passed, then draws the list.
	 */
	@Override
	public void initViews() {
		Intent intent = getIntent();
		mListView = (ListView) findViewById(R.id.type_sift_listview);
		LayoutInflater inflater = LayoutInflater.from(this);
		footView = (LinearLayout) inflater.inflate(R.layout.type_sift_list_foot,
				null);
		resetButton = (Button) footView.findViewById(R.id.type_sift_reset_button);
		// Clicks on the reset button reach this activity's onClick, which matches it by id.
		resetButton.setOnClickListener(this);

		String searchResultVOString = intent.getStringExtra("TYPE_SIFT_INTENT_SEARCHRESULTVO");
		searchResultVO = gson.fromJson(searchResultVOString, SearchResultVO.class);
		// 获得商家类型
		merchantType = intent.getIntExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 0);
		searchBrandVO = searchResultVO.getSearchBrandVO();
		listSearchCategoryVO = searchResultVO.getSearchCategorys();
		listSearchAttributeVO = searchResultVO.getSearchAttributes();
		searchPriceVO = searchResultVO.getSearchPriceVO();
		filter = intent.getStringExtra("TYPE_PRODUCT_INTENT_FILTER");
		// A missing filter extra falls back to "0", the same value resetSift uses.
		if (filter == null)
			filter = "0";

		// An exception here skips the rest of the block, so later fields such as priceRange or
		// searchCategoryVO stay unset.
		try{
			String mapString = intent.getStringExtra("TYPE_PRODUCT_INTENT_MAP");
			map = gson.fromJson(mapString, new TypeToken<HashMap<String, FacetValue>>(){}.getType());
			String listNameString = intent.getStringExtra("TYPE_PRODUCT_INTENT_LISTNAME");
			listName = gson.fromJson(listNameString, new TypeToken<List<String>>(){}.getType());
			String priceRangeString = intent.getStringExtra("TYPE_PRODUCT_INTENT_PRICERANGE");
			priceRange = gson.fromJson(priceRangeString, PriceRange.class);
			String searchCategoryVOString = intent.getStringExtra("TYPE_PRODUCT_INTENT_CATEGORY");
			searchCategoryVO = gson.fromJson(searchCategoryVOString, SearchCategoryVO.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		// With no row names passed in, rows and selections start from defaults built from the
		// search result.
		if (listName == null || listName.size() == 0) {
			resetSift();
		}
		loadData(1);
	}

	/**
	 * Only results for the detail request code with RESULT_OK change state; a cancelled detail
	 * screen leaves every selection as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case R.id.type_sift_getsiftdetail: {
				if (resultCode == RESULT_OK) {
					FacetValue facetValue;
					String string;
					// categoryType was set by the row click, or restored from saved state: 0 is a
					// brand or attribute value, 1 price, 2 category, 3 filter, 4 merchant type.
					switch (categoryType) {
						case 0:
							string = data.getStringExtra("TYPE_SIFT_INTENT_FACETVALUE");
							facetValue = gson.fromJson(string, FacetValue.class);
							// Brand and attribute choices share one map keyed by the tapped row's
							// label, so each row keeps its own selected value.
							map.put(siftName, facetValue);
							break;
						case 1:
							string = data.getStringExtra("TYPE_SIFT_INTENT_PRICERANGE");
							priceRange = gson.fromJson(string, PriceRange.class);
							break;
						case 2:
							string = data.getStringExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY");
							searchCategoryVO = gson.fromJson(string, SearchCategoryVO.class);
							break;
						case 3:
							filter = data.getStringExtra("TYPE_SIFT_INTENT_FILTER");
							break;
						case 4:
							merchantType = data.getIntExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", 0);
							break;
						default:
							break;
					}
					// Marking the state changed makes the title button return the selections;
					// reloading shows the new value in its row.
					isConditionChanged = true;
					loadData(1);
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_title_image_btn: {
				// If nothing changed, no result is set, so the caller receives the default
				// cancelled result and keeps its own filters.
				if (isConditionChanged) {
					Intent intent = new Intent();
					intent.putExtra("TYPE_PRODUCT_INTENT_MAP", gson.toJson(map));
					intent.putExtra("TYPE_PRODUCT_INTENT_CATEGORY", gson.toJson(searchCategoryVO));
					intent.putExtra("TYPE_PRODUCT_INTENT_PRICERANGE", gson.toJson(priceRange));
					intent.putExtra("TYPE_PRODUCT_INTENT_LISTNAME", gson.toJson(listName));
					intent.putExtra("TYPE_PRODUCT_INTENT_FILTER", filter);
					intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", this.merchantType);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
				break;
			case R.id.type_sift_reset_button: {
				// 重置筛选条件
				isConditionChanged = true;
				resetSift();
				loadData(1);
			}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * The page argument is not read; each call rebuilds the list from the current fields.
	 */
	@Override
	public void loadData(int page) {
		// The footer is removed before it is added again, so repeated reloads keep a single reset
		// footer, and it cannot be selected.
		if (mListView.getFooterViewsCount() > 0)
			mListView.removeFooterView(footView);
		mListView.addFooterView(footView, null, false);
		TypeSiftListAdapter typeSiftListAdapter;
		// A new adapter is made on each load from the current fields, which is how a changed
		// selection shows up.
		typeSiftListAdapter = new TypeSiftListAdapter(this, listName,
				listSearchCategoryVO, searchCategoryVO, map, priceRange, filter, merchantType);
		mListView.setAdapter(typeSiftListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SiftActivity.this, SiftDetailActivity.class);
				// With categories, position 0 opens the category detail and position 1 the brand;
				// otherwise position 0 opens the brand detail. The price, filter and merchant rows
				// are found from the end of the list. For example, with no category, a brand and
				// two attributes, the list is [brand, a1, a2, price, gift, merchant]. Position 2
				// reads attribute index 1, and position 3 opens price.
				siftName = listName.get(position);
				// Brand sits at index 1 only when at least one category row was placed ahead of
				// it.
				int brandPosition = (listSearchCategoryVO != null && listSearchCategoryVO.size() > 0) ? 1 : 0;
				// 分类
				if(position < brandPosition){
					categoryType = 2;
					intent.putExtra("TYPE_SIFT_INTENT_LISTSEARCHCATEGORY", gson.toJson(listSearchCategoryVO));
					intent.putExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY", gson.toJson(searchCategoryVO));
				}
				// 品牌
				else if(position == brandPosition){
					categoryType = 0;
					if(searchBrandVO != null)
						intent.putExtra("TYPE_SIFT_INTENT_LISTFACETVALUE", gson.toJson(searchBrandVO.getBrandChilds()));
					// A row with no entry in map sends the JSON text null as its current value.
					intent.putExtra("TYPE_SIFT_INTENT_FACETVALUE", gson.toJson(map.get(siftName)));
				}
				// 第二个筛选项
				else if(listName.size() > 3 && position == 1){
					// 属性
					if(listSearchAttributeVO != null && listSearchAttributeVO.size() > 0){
						categoryType = 0;
						intent.putExtra("TYPE_SIFT_INTENT_LISTFACETVALUE", gson.toJson(listSearchAttributeVO.get(position - 1).getAttrChilds()));
						intent.putExtra("TYPE_SIFT_INTENT_FACETVALUE", gson.toJson(map.get(siftName)));
					}
					// 价格
					else{
						categoryType = 1;
						if(searchPriceVO != null)
							intent.putExtra("TYPE_SIFT_INTENT_LISTPRICERANGE", gson.toJson(searchPriceVO.getChilds()));
						intent.putExtra("TYPE_SIFT_INTENT_PRICERANGE", gson.toJson(priceRange));
					}
				}
				else{
					// 价格
					if(position == listName.size() - 3){
						categoryType = 1;
						if(searchPriceVO != null)
							intent.putExtra("TYPE_SIFT_INTENT_LISTPRICERANGE", gson.toJson(searchPriceVO.getChilds()));
						intent.putExtra("TYPE_SIFT_INTENT_PRICERANGE", gson.toJson(priceRange));
					}
					// 过滤条件
					else if(position == listName.size() - 2){
						categoryType = 3;
						intent.putExtra("TYPE_SIFT_INTENT_FILTER", filter);
					}
					// 商家类型
					else if(position == listName.size() - 1){
						categoryType = 4;
						intent.putExtra("TYPE_PRODUCT_INTENT_MERCHANT_TYPE", merchantType);
					}
					// 属性
					else{
						categoryType = 0;
						// 存在有效分类时，下标多退一格
						if(listSearchCategoryVO != null && listSearchCategoryVO.size() > 0){
							// With categories, [category, brand, a1, price, gift, merchant] has
							// size 6; position 2 is not size-3 = 3, so it falls through to
							// attributes and reads index 2 - 2 = 0.
							intent.putExtra("TYPE_SIFT_INTENT_LISTFACETVALUE", gson.toJson(listSearchAttributeVO.get(position - 2).getAttrChilds()));
						}
						else{
							intent.putExtra("TYPE_SIFT_INTENT_LISTFACETVALUE", gson.toJson(listSearchAttributeVO.get(position - 1).getAttrChilds()));
						}
						intent.putExtra("TYPE_SIFT_INTENT_FACETVALUE", gson.toJson(map.get(siftName)));
					}
				}
				// The type code tells the detail screen which extras to read; it is also kept in
				// the field so onActivityResult can interpret the reply.
				intent.putExtra("TYPE_SIFT_INTENT_CATEGORYTYPE", categoryType);
				startActivityForResult(intent, R.id.type_sift_getsiftdetail);
			}
		});
		// The title button now shows the finish image; onClick handles its click by id.
		this.setImageButton(R.drawable.common_title_finish_btn_selector);
	}

	/**
	 * Builds the rows in a fixed order: category (only if categories exist), brand, one row per
	 * attribute, price, gift, then merchant type. It also clears the selections: category id 0
	 * with an empty name, price range from 0 to 0, filter "0" and merchant type 0.
	 */
	private void resetSift() {
		listName = new ArrayList<String>();
		map = new HashMap<String, FacetValue>();
		if (listSearchCategoryVO != null && listSearchCategoryVO.size() > 0) {
			searchCategoryVO = new SearchCategoryVO();
			searchCategoryVO.setCategoryId((long) 0);
			searchCategoryVO.setCategoryName("");
			searchCategoryVO.setNum((long) 0);
			listName.add(getString(R.string.common_category));
		}
		// One FacetValue with id 0, an empty name and count 0 is stored under the brand key and
		// every attribute key; each is the same object.
		FacetValue facetValue = new FacetValue();
		facetValue.setId((long) 0);
		facetValue.setName("");
		facetValue.setNum((long) 0);
		if (searchBrandVO != null) {
			listName.add(searchBrandVO.getBrandName());
			map.put(searchBrandVO.getBrandName(), facetValue);
		} else {
			listName.add(getString(R.string.common_brand));
			map.put(getString(R.string.common_brand), facetValue);
		}
		if (listSearchAttributeVO != null) {
			for (SearchAttributeVO searchAttributeVO : listSearchAttributeVO) {
				listName.add(searchAttributeVO.getAttrName());
				map.put(searchAttributeVO.getAttrName(), facetValue);
			}
		}
		priceRange = new PriceRange();
		priceRange.setStart((long) 0);
		priceRange.setEnd((long) 0);
		if (searchPriceVO != null) {
			listName.add(searchPriceVO.getName());
		} else {
			listName.add(getString(R.string.common_price));
		}
		filter = "0";
		merchantType = 0;
		listName.add(getString(R.string.product_gift_title));
		// These two rows must stay last, because the click handler finds them at size-2 and
		// size-1.
		listName.add("商家类型");
	}
}
