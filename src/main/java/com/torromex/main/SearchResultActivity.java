/*
 * Shows product search results for a keyword or a category, with category and sort tabs, a
 * slide-in sift panel and a list/grid switch. Choices made in the category or sort drop-down are
 * held in ConditionState. toggleCondition and updateTabState then pass them to
 * SearchParametor.setCondition, and when it reports a change the result list is cleared and a new
 * query starts through startQuery. loadData sends the product search and, on page 1 in some cases,
 * a category search; handleResult appends products and on page 1 asks for attributes, which fill
 * typeSiftParameter and rebuild the sift rows through resetSift and setUpSift. The sift panel
 * edits the shared Sift object, whose values reach the query only when the panel snaps back to the
 * result screen.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.adapter.ListAdapterBase;
import com.mivilor.main.Config;
import com.mivilor.main.adapter.TypeSiftListAdapter;
import com.mivilor.main.view.MyLetterListView;
import com.mivilor.main.view.PullToRefreshBase;
import com.mivilor.main.view.PullToRefreshListView;
import com.mivilor.main.view.SearchRootLayout;
import com.mivilor.main.view.SlideLayout;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.net.Tracker;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.bussiness.PriceRange;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.product.CategoryVO;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.search.SearchAttributeVO;
import com.prinevo.mobile.vo.search.SearchBrandVO;
import com.prinevo.mobile.vo.search.SearchCategoryVO;
import com.prinevo.mobile.vo.search.SearchParameterVO;
import com.prinevo.mobile.vo.search.SearchPriceVO;
import com.prinevo.mobile.vo.search.SearchResultVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ChangeConditionPanel so scroll and load events can show or hide the tab panel through
 * changeConditionPanel with a type code from 0 to 3.
 */
public class SearchResultActivity extends MainActivity implements
		MainActivity.ChangeConditionPanel {
	/**
	 * Preferences key that reads true until the first visit; initViews then shows the pull header
	 * once, hides the tab panel and stores false.
	 */
	private static final String FIRST_TIME_USE_SEARCH_RESULT = "FIRST_TIME_USE_SEARCH_RESULT";
	/**
	 * Fixed sort choices built in prepareStaticData; each entry's category id is the sort type
	 * code sent with the search (0, 2, 3, 4 or 6).
	 */
	private ArrayList<SearchCategoryVO> sortCondition = new ArrayList<SearchCategoryVO>();
	/**
	 * Top level of the category tree: the category passed in the intent, if any, then the
	 * all-categories entry with id 0, then categories from the category search; deeper levels hang
	 * off each entry's child list.
	 */
	private ArrayList<SearchCategoryVO> categCondition = new ArrayList<SearchCategoryVO>();

	/**
	 * Rows the drop-down shows now, rebuilt from sortCondition or from one level of categCondition
	 * on every toggle; conditionAdapter reads this same list.
	 */
	private ArrayList<SearchCategoryVO> conditionData = new ArrayList<SearchCategoryVO>();

	private ListView conditionListView = null;
	private ConditionAdapter conditionAdapter = null;

	/**
	 * Which drop-down is open. The values are also passed to setShowing, where 0 closes the list.
	 */
	private static final int CONDITION_NONE = 0;
	private static final int CONDITION_CATEG = 1;
	private static final int CONDITION_SORT = 2;

	/**
	 * Tracks the open drop-down and the index path chosen in each list. It is created in
	 * prepareStaticData, so toggleCondition and updateTabState can run only after that.
	 */
	private ConditionState state = null;
	/**
	 * Index selected at start in both lists: the first sort entry and the first category entry.
	 */
	private static final int DEFAULT_SELECTION = 0;


	private SearchResultAdapter searchResultAdapter = null;
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView searchResultListView = null;
	/**
	 * Products loaded so far across pages. It is cleared when the query changes and appended to in
	 * handleResult, and a new adapter built on a mode switch wraps this same list.
	 */
	private ArrayList<ProductVO> searchResultData = new ArrayList<ProductVO>();

	/**
	 * Backdrop shown while a drop-down is open and hidden when it closes.
	 */
	private SearchRootLayout transparentDiv = null;


	/**
	 * Not set anywhere in this class, so both stay null and setCondition's promotion checks count
	 * them as unchanged.
	 */
	private Long promotionId = null;
	private Long promotionLevelId = null;

	/**
	 * Holds the query last sent; setCondition compares new choices with it to decide whether to
	 * reload.
	 */
	private final SearchParametor searchParameter = new SearchParametor();
	/**
	 * Brand, attribute and price facets from the latest attribute search; resetSift builds the
	 * sift rows and their order from it, and the sift row clicks read it back.
	 */
	private final SearchResultVO typeSiftParameter = new SearchResultVO();
	/**
	 * Pending sift choices edited in the sift panel; setCondition copies them into
	 * searchParameter.sp.
	 */
	private final Sift sift = new Sift();

	/**
	 * One task per request type. loadData cancels the previous product task and removes its queued
	 * messages before starting another, and each of the other two is cancelled before a new one of
	 * its kind starts.
	 */
	private MainAsyncTask mainAsyncTask = null;
	private MainAsyncTask attributeTask = null;
	private MainAsyncTask categoryTask = null;
	private Animation animationEnter = null;
	private Animation animationExit = null;
	private String keywordsSearch = "";

	private CategoryVO categoryVOSearch = null;

	/**
	 * Merchant type codes sent with each request. oldMechantTpyeId keeps the type used by the last
	 * product request, so setCondition can see a merchant type change that is not stored in sp.
	 */
	private static int ALL_SITE = 0;
	private static int ONLY_1MALL = 1;
	private static int ONLY_1STORE = 2;
	private int oldMechantTpyeId = ONLY_1MALL;
	private View condiftionPanel = null;

	private RelativeLayout classifyBtn = null;
	private RelativeLayout sortBtn = null;

	private TextView categTextView = null;
	private ImageView categImageView = null;
	private TextView sortTextView = null;
	private ImageView sortTypeImageView = null;

	/**
	 * Keyword box used only as a button: initViews turns off typing and focus, and a click opens
	 * SearchActivity.
	 */
	private EditText et = null;

	/**
	 * Two screens, 0 for the results and 1 for the sift panel; sliding stays off until the first
	 * product result arrives in handleResult.
	 */
	private SlideLayout slideLayout;
	private View commontitleSiftIcon;
	private View emptyView;

	private ListView siftListView;
	private View siftFootView;
	private TypeSiftDetail typeSiftDetail;
	private View typeSiftDetailParent;
	private ListView typeSiftDetailListView;
	private MyLetterListView letterListView;
	/**
	 * Running count of active sift choices, changed by the addOrSub value of each sift change.
	 * When the panel closes with the count above zero the sift icon in the title shows; resetSift
	 * sets it back to 0.
	 */
	private int siftQaulity = 0;

	/**
	 * Sift panel choices. The string fields hold the forms sent in a query, while priceRangeSift,
	 * map and searchCategoryVO hold the raw choices the sift list shows. listName is the row
	 * labels in display order, and map holds the chosen facet per brand or attribute name, where
	 * id 0 means nothing chosen.
	 */
	public static class Sift {
		public int merchantType = ONLY_1MALL;
		public Long brandId = 0L;
		public String attributes = "";
		public String priceRange = "";
		public String filter = "0";

		public SearchCategoryVO searchCategoryVO;
		public PriceRange priceRangeSift;
		public List<String> listName;
		public HashMap<String, FacetValue> map;
	}

	/**
	 * Builds the query form of a price range, so start and end must be non-null. 0 to 0 means no
	 * limit and gives an empty string; an end of Integer.MAX_VALUE or more leaves the top open, so
	 * 100 to that end gives "100,"; 50 to 200 gives "50,200".
	 */
	public static String parsePriceRange(PriceRange pr) {
		if (pr.getStart().longValue() == 0 && pr.getEnd().longValue() == 0) {
			return "";
		} else if (pr.getEnd().longValue() >= Integer.MAX_VALUE) {
			return pr.getStart() + "," ;
		} else {
			return pr.getStart() + "," + pr.getEnd();
		}
	}

	/**
	 * Copies of the tab buttons inside the list header, kept in step with the fixed panel by
	 * updateTabState. The header classify button gets its click listener only in handleResult,
	 * once the category list has more than one entry.
	 */
	private RelativeLayout headerClassifyBtn;

	private RelativeLayout headerSortBtn;

	private TextView headerCategTextView;
	private TextView headerSortTextView;
	/**
	 * Preferences key for the list or grid choice, read in initViews and written on each switch,
	 * so the next visit opens in the same mode.
	 */
	private final String LAST_VIEW_MODE = "last_View_Mode_in_search_result_page";
	private int lastViewMode = ListAdapterBase.TYPE_LIST_VIEW;

	/**
	 * Mode switches in the pull header; the one for the current mode is disabled.
	 */
	private View swichToList, swichToGrid;


	/**
	 * Order matters here: initViews creates conditionAdapter and the views that handelIntent
	 * writes to; handelIntent must read categoryVOSearch before prepareStaticData builds the
	 * category list and the state; toggleCondition then runs with nothing open, so updateTabState
	 * sets the tab labels and calls setCondition, which starts the first query when it reports a
	 * change.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(-1);
		setBottomView(-1);
		setContentView(R.layout.search_result);
		setLeftButton();
		setRightSquareButton("筛选");
		this.setBottomView(R.layout.common_bottom);
		setNavigationButton();
		initViews();

		// Shared by the drop-down list and the tab panel.
		animationEnter = AnimationUtils.loadAnimation(this, R.anim.menu_enter);
		animationExit = AnimationUtils.loadAnimation(this, R.anim.menu_exit);

		handelIntent();
		prepareStaticData();
		toggleCondition();

	}

	/**
	 * Handles the keyword returned by SearchActivity. A new keyword drops the intent category from
	 * the front of the category list, if it is still there, and closing the drop-down then runs
	 * updateTabState, whose setCondition sees the keyword change and reloads.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case R.id.type_product_getkeyword:
			if (resultCode == RESULT_OK) {
				String keywords = data
						.getStringExtra("TYPES_INTENT_KEYWORD");
				// A missing or unchanged keyword does nothing, so searching the same word again
				// keeps the current results.
				if (keywords != null && !keywords.equals(keywordsSearch)) {
					keywordsSearch = keywords;
					if (categoryVOSearch != null) {
						// categCondition always holds at least the all-categories entry, so get(0)
						// has an entry to compare.
						if (categCondition.get(0).getCategoryId()
								.equals(categoryVOSearch.getId())) {
							categCondition.remove(0);
							// Keeps the same entry selected after the removal: with the
							// all-categories entry at index 1, it moves to 0, so 1 becomes 0.
							// Index 0 stays 0 and then points at the entry that moved up.
							if (state.categIndexs.get(0) > 0) {
								state.categIndexs.set(0, state.categIndexs.get(0) - 1);
							}
						}
					}
					// The box shows the new keyword; setShowing(0) closes any open drop-down so
					// toggleCondition reaches the query step.
					et.setText(keywordsSearch);
					localKeyWordUtil.addKeyWord(keywordsSearch);
					state.setShowing(0);
					toggleCondition();
				}
			}
			break;
		}
	}

	private void handelIntent() {
		Intent intent = getIntent();
		// An absent or empty keyword becomes an empty string, so later equals checks in
		// setCondition compare against a non-null value.
		keywordsSearch = intent.getStringExtra("TYPES_INTENT_KEYWORD");
		if (TextUtils.isEmpty(keywordsSearch)) {
			keywordsSearch = "";
		} else {
			et.setText(keywordsSearch);
			localKeyWordUtil.addKeyWord(keywordsSearch);
		}

		// Read here, before prepareStaticData, which puts this category at the top of the category
		// list.
		categoryVOSearch = (CategoryVO) intent
				.getSerializableExtra("CategoryVOSearch");
	}

	/**
	 * Sends the product search for one page using the stored query, merchant type, province and
	 * token, with an empty token when there is none.
	 */
	@Override
	public void loadData(int pageNumber) {
		if (mainAsyncTask != null) {
			mainAsyncTask.cancel(true);
			handler.removeMessages(R.id.search_searchproduct_only);
		}

		mainAsyncTask = new MainAsyncTask("searchProductsOnly", handler,
				R.id.search_searchproduct_only);
		
		// Records the merchant type at send time, so setCondition can later tell whether the sift
		// changed it.
		oldMechantTpyeId = sift.merchantType;
		mainAsyncTask.execute(DBHelper.getTrader(), User.provinceId, 1L,
				sift.merchantType, searchParameter.sp, pageNumber, pageSize,
				User.token == null ? "" : User.token);

		// On page 1 a category search also runs, but only with a keyword, or when the page opened
		// with a category and the category list still holds just its one or two starting entries;
		// otherwise the loaded category list is kept.
		if (pageNumber == 1
				&& ((categoryVOSearch != null && (categCondition.size() == 1 || categCondition
						.size() == 2)) || !TextUtils.isEmpty(keywordsSearch))) {
			if (categoryTask != null) {
				categoryTask.cancel(true);
			}

			categoryTask = new MainAsyncTask("searchCategorysOnly", handler,
					R.id.search_searchcategory_only);
			categoryTask.execute(DBHelper.getTrader(), User.provinceId, 1L,
					sift.merchantType, searchParameter.sp, User.token == null ? ""
							: User.token);
		}
	}

	/**
	 * Builds the five sort entries, whose ids are the sort codes 0, 2, 3, 4 and 6, and the
	 * starting category list. It then creates the ConditionState with index 0 chosen in each list,
	 * so an intent category starts out selected, and gives that state to conditionAdapter.
	 */
	private void prepareStaticData() {
		SearchCategoryVO cd = new SearchCategoryVO();
		cd.setCategoryName("默认排序");
		cd.setCategoryId(0L);
		sortCondition.add(cd);

		cd = new SearchCategoryVO();
		cd.setCategoryName("销量最高");
		cd.setCategoryId(2L);
		sortCondition.add(cd);

		cd = new SearchCategoryVO();
		cd.setCategoryName("价格最低");
		cd.setCategoryId(3L);
		sortCondition.add(cd);

		cd = new SearchCategoryVO();
		cd.setCategoryName("价格最高");
		cd.setCategoryId(4L);
		sortCondition.add(cd);

		cd = new SearchCategoryVO();
		cd.setCategoryName("最近发布");
		cd.setCategoryId(6L);
		sortCondition.add(cd);

		// With an intent category the list starts as that category then the all-categories entry;
		// without one it holds the all-categories entry alone.
		SearchCategoryVO sc = new SearchCategoryVO();
		if (categoryVOSearch != null) {
			sc.setCategoryName(categoryVOSearch.getCategoryName());
			sc.setCategoryId(categoryVOSearch.getId());
			categCondition.add(sc);
		}

		sc = new SearchCategoryVO();
		sc.setCategoryName("全部分类");
		sc.setCategoryId(0L);
		categCondition.add(sc);

		state = new ConditionState();
		state.sortIndexs.add(DEFAULT_SELECTION);
		state.categIndexs.add(DEFAULT_SELECTION);
		conditionAdapter.setState(state);

	}

	/**
	 * Shows or hides the drop-down for state.currentShow and, when a list opens, refills
	 * conditionData. It ends with updateTabState, which is where a closed drop-down turns the
	 * selection into a query.
	 */
	private void toggleCondition() {
		switch (state.currentShow) {
		case CONDITION_NONE:
			if (conditionListView.getVisibility() == View.VISIBLE) {
				transparentDiv.setVisibility(View.GONE);
				conditionListView.setVisibility(View.GONE);
				conditionListView.startAnimation(animationExit);
			}
			break;
		case CONDITION_CATEG:
		case CONDITION_SORT:
			// Animates only when the list was hidden, so switching from one tab to the other while
			// open just refills the rows.
			if (conditionListView.getVisibility() == View.GONE) {
				transparentDiv.setVisibility(View.VISIBLE);
				condiftionPanel.setVisibility(View.VISIBLE);
				conditionListView.setVisibility(View.VISIBLE);
				conditionListView.startAnimation(animationEnter);
				conditionListView.bringToFront();
			}

			// isSwitch returns true on every call, so the rows are rebuilt on each toggle.
			if (state.isSwitch()) {
				conditionData.clear();

				if (state.currentShow == CONDITION_SORT) {
					conditionData.addAll(sortCondition);
				} else {
					// Walks down the category tree with every index except the last. Example:
					// categIndexs [2, 1] takes the child list of top entry 2 and shows it with row
					// 1 chosen.
					List<SearchCategoryVO> childist = categCondition;
					for (int i = 1; i < state.categIndexs.size(); i++) {
						childist = childist.get(state.categIndexs.get(i - 1))
								.getChildCategoryList();
					}

					conditionData.addAll(childist);
				}

				int position = state.getPosition();
				// getPosition gives -1 when the last index is -1, which expandChild sets when the
				// new level's first real child has children. The row whose id matches the tag on
				// the category tab is then chosen; with several matches the last wins, and with
				// none -1 stays, so no row is marked.
				if (position == -1) {
					for (int i = 0; i < conditionData.size(); i++) {
						if (categTextView.getTag().equals(
								conditionData.get(i).getCategoryId())) {
							position = i;
						}
					}
				}

				// The adapter is set again so the list redraws with the new rows and selection.
				conditionAdapter.setSelected(position);
				conditionListView.setAdapter(conditionAdapter);

				// Scrolls so the chosen row sits one below the top: position 5 scrolls to row 4,
				// and 0 or -1 clamp to the top.
				int autoLocation = position - 1;
				autoLocation = Math.max(0, autoLocation);
				conditionListView.setSelection(autoLocation);
			}
			break;
		}
		updateTabState();
	}

	/**
	 * Colors the two tabs and their header copies: red with the red_top icon for the open list,
	 * black for the other, and gray for the category tab when its list has only one entry. Only
	 * when nothing is open does it write the chosen labels and pass the selection to setCondition.
	 */
	private void updateTabState() {
		switch (state.currentShow) {
		case CONDITION_NONE:
			sortTypeImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.black_buttom));
			sortTextView.setTextColor(getResources().getColor(R.color.black));
			headerSortTextView
					.setTextColor(getResources().getColor(R.color.black));
			// One category entry means there is nothing else to choose, so the tab is shown gray.
			if (categCondition.size() > 1) {
				categImageView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.black_buttom));
				categTextView.setTextColor(getResources()
						.getColor(R.color.black));
				headerCategTextView.setTextColor(getResources().getColor(
						R.color.black));
			} else {

				categImageView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.gray_buttom));
				categTextView.setTextColor(Color.rgb(153, 153, 153));
				headerCategTextView.setTextColor(Color.rgb(153, 153, 153));
			}

			// findSearchCategoryVO returns null while the path stops at an entry with children, so
			// the query then keeps the category id already sent.
			SearchCategoryVO sccVO = findSearchCategoryVO(CONDITION_CATEG);
			if (sccVO != null) {
				categTextView.setTag(sccVO.getCategoryId());
				categTextView.setText(getSpanableName(sccVO, false));
				headerCategTextView
						.setText(getSpanableName(sccVO, false));
			} else {
				sccVO = new SearchCategoryVO();
				sccVO.setCategoryId(searchParameter.sp.getCategoryId());
			}

			// The chosen sort entry's id is passed as the sort type.
			SearchCategoryVO scsVO = findSearchCategoryVO(CONDITION_SORT);
			if (scsVO != null) {
				sortTextView.setText(scsVO.getCategoryName());
				headerSortTextView.setText(scsVO.getCategoryName());
			}
			// setCondition also copies the sift fields and keyword into the query, and resets the
			// sift when the category or keyword changed.
			searchParameter.setCondition(promotionId, promotionLevelId,
					sccVO.getCategoryId(), scsVO.getCategoryId().intValue());

			// On a change the old products are dropped at once and pulling stays off until
			// handleResult turns it back on.
			if (searchParameter.isChanged) {
				searchResultData.clear();
				searchResultAdapter.notifyDataSetChanged();
				pullToRefreshListView.setPullToRefreshEnabled(false);
				showProgress();
				startQuery(searchResultListView, searchResultAdapter);
			}
			break;
		// An open list only recolors the tabs and updates the category label; nothing is queried
		// until it closes.
		case CONDITION_CATEG:
			categImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.red_top));
			categTextView.setTextColor(getResources().getColor(R.color.red));
			headerCategTextView.setTextColor(getResources().getColor(
					R.color.red));

			sortTypeImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.black_buttom));
			sortTextView.setTextColor(getResources().getColor(R.color.black));
			headerSortTextView
					.setTextColor(getResources().getColor(R.color.black));

			SearchCategoryVO scc = findSearchCategoryVO(CONDITION_CATEG);
			if (scc != null) {
				categTextView.setTag(scc.getCategoryId());
				categTextView.setText(getSpanableName(scc, false));
				headerCategTextView.setText(getSpanableName(scc, false));
			}
			break;
		case CONDITION_SORT:
			sortTypeImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.red_top));
			sortTextView.setTextColor(getResources().getColor(R.color.red));
			headerSortTextView.setTextColor(getResources().getColor(R.color.red));
			if (categCondition.size() > 1) {
				categImageView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.black_buttom));
				categTextView.setTextColor(getResources()
						.getColor(R.color.black));
				headerCategTextView.setTextColor(getResources().getColor(
						R.color.black));
			} else {

				categImageView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.gray_buttom));
				categTextView.setTextColor(Color.rgb(153, 153, 153));
				headerCategTextView.setTextColor(Color.rgb(153, 153, 153));
			}

			SearchCategoryVO scs = findSearchCategoryVO(CONDITION_SORT);
			if (scs != null) {
				sortTextView.setText(scs.getCategoryName());
				headerSortTextView.setText(scs.getCategoryName());
			}
			break;
		}
	}

	/**
	 * Follows the index path for the category or sort list: index 0 picks from the top list and
	 * each later index from the child list of the entry before. Example: categIndexs [3, 2] gives
	 * child 2 of top entry 3, as long as that child has no child list.
	 */
	private SearchCategoryVO findSearchCategoryVO(int type) {
		ArrayList<SearchCategoryVO> list = null;
		ArrayList<Integer> indexs = null;

		if (type == CONDITION_CATEG) {
			list = categCondition;
			indexs = state.categIndexs;
		} else if (type == CONDITION_SORT) {
			list = sortCondition;
			indexs = state.sortIndexs;
		} else {
			return null;
		}

		SearchCategoryVO sc = null;
		for (int i = 0; i < indexs.size(); i++) {
			if (i == 0) {
				sc = list.get(indexs.get(0));
			} else {
				// A -1 below the top level means no row is chosen there, so the result is null.
				if (indexs.get(i) != -1) {
					sc = sc.getChildCategoryList().get(
							indexs.get(i));
				} else {
					sc = null;
					break;
				}
			}
		}

		// Only leaf entries count as a selection
		if (sc != null) {
			// A child list that is present but empty also makes the result null.
			if (sc.getChildCategoryList() != null) {
				sc = null;
			}
		}
		return sc;
	}

	/**
	 * Finds the views and wires the listeners. It also creates conditionAdapter and
	 * searchResultAdapter, which later methods rely on, and reads the saved view mode first so the
	 * adapter gets the matching row layout.
	 */
	@Override
	public void initViews() {
		commontitleSiftIcon = findViewById(R.id.common_title_sift_checked_icon);
		condiftionPanel = findViewById(R.id.type_product_type_sort_linear);
		classifyBtn = (RelativeLayout) findViewById(R.id.type_product_all_classify);
		sortBtn = (RelativeLayout) findViewById(R.id.type_product_sort_type);
		categTextView = (TextView) findViewById(R.id.type_product_all_classify_tv);
		categImageView = (ImageView) findViewById(R.id.type_product_all_classify_iv);
		sortTextView = (TextView) findViewById(R.id.type_product_sort_type_tv);
		sortTypeImageView = (ImageView) findViewById(R.id.type_product_sort_type_iv);
		conditionListView = (ListView) findViewById(R.id.condition_list);
		transparentDiv = (SearchRootLayout) findViewById(R.id.transparent_div);
		et = (EditText) findViewById(R.id.type_keyword_search_edittext);
		slideLayout = (SlideLayout) findViewById(R.id.body_root);
		slideLayout.setSlideEnabe(false);
		
		// Snapping back to the result screen applies the sift: the price range and attributes
		// become query strings and the brand choice becomes brandId. Closing the drop-down then
		// runs setCondition, which reloads when any of these differ from the last query.
		slideLayout.setOnSnap(new SlideLayout.OnSnap() {
			public void onSnap(int currentScreen) {
				if (currentScreen == 0) {
					commontitleSiftIcon.setVisibility(View.GONE);
					sift.priceRange = parsePriceRange(sift.priceRangeSift);
					// The first row name is the brand key when a brand facet came back.
					FacetValue fv = sift.map.get(sift.listName.get(0));
					// brandId keeps its previous value when no brand facet came back.
					if (fv != null && typeSiftParameter.getSearchBrandVO() != null) {
						sift.brandId = fv.getId();
					}
					sift.attributes = parseAttr(sift.map);
					TheLogger.log("onSnap siftQaulity="+siftQaulity);
					// The title icon marks that sift choices are active.
					if (siftQaulity > 0) {
						commontitleSiftIcon.setVisibility(View.VISIBLE);
					}
					// setShowing(0) makes toggleCondition reach updateTabState's query step even
					// if no drop-down was open.
					state.setShowing(0);
					toggleCondition();
				}
			}
		});

		// The box takes no typing or focus, so a tap goes straight to onClick, which opens
		// SearchActivity.
		et.setInputType(InputType.TYPE_NULL);
		et.setMovementMethod(null);
		et.setOnClickListener(this);
		et.setFocusable(false);

		emptyView = this.findViewById(R.id.empty);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

		pullToRefreshListView.setRefreshingLabel("");
		pullToRefreshListView.setReleaseLabel("");
		pullToRefreshListView.setPullLabel("");

		pullToRefreshListView.setPullBeyongTop(false);
		pullToRefreshListView.setDisableScrollingWhileRefreshing(false);

		pullToRefreshListView.setPullToRefreshEnabled(false);
		// At the very top (t == 0) any refresh in progress ends and the tab panel is shown with
		// type 3; any other offset calls type 2, which hides it only when there are results.
		pullToRefreshListView
				.setOnPullBaseScrollChangedListener(new PullToRefreshBase.OnPullBaseScrollChanged() {
					public void onPullBaseScrollChanged(int l, int t, int oldl,
							int oldt) {
						if (t == 0) {
							if (pullToRefreshListView.isRefreshing()) {
								pullToRefreshListView.onRefreshComplete();
							}
							changeConditionPanel(3);
						} else {
							changeConditionPanel(2);

							if (t <= (-pullToRefreshListView.getHeaderHeight())) {
							}
						}
					}
				});
		// The list header holds a second copy of the category and sort tabs that scrolls with the
		// results.
		View listHeader = getLayoutInflater().inflate(
				R.layout.sort_and_category, null, false);

		headerCategTextView = (TextView) listHeader
				.findViewById(R.id.type_product_all_classify_tv);
		headerSortTextView = (TextView) listHeader
				.findViewById(R.id.type_product_sort_type_tv);

		headerClassifyBtn = (RelativeLayout) listHeader
				.findViewById(R.id.type_product_all_classify);
		headerSortBtn = (RelativeLayout) listHeader
				.findViewById(R.id.type_product_sort_type);

		// Only the sort button is wired here; the classify button is wired in handleResult.
		headerSortBtn.setOnClickListener(this);

		// The refreshable list inside the pull view is the one that holds the results and the
		// header.
		searchResultListView = pullToRefreshListView.getRefreshableView();
		searchResultListView.setFastScrollEnabled(true);
		searchResultListView.addHeaderView(listHeader);
		
		// The list and grid switch is placed in the pull header, so pulling down reveals it.
		View viewSwith = View.inflate(this, R.layout.view_switch, null);
		swichToList = viewSwith.findViewById(R.id.switch_to_list);
		swichToList.setOnClickListener(this);
		swichToGrid = viewSwith.findViewById(R.id.switch_to_grid);
		swichToGrid.setOnClickListener(this);
		pullToRefreshListView.replaceHeaderLayout(viewSwith);
		
		
		// The refresh listener is empty, so a pull starts no load here.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
			}
		});


		// sp is the page's shared preferences, also used for the first-visit flag.
		lastViewMode = sp.getInt(LAST_VIEW_MODE, ListAdapterBase.TYPE_LIST_VIEW);
		searchResultAdapter = new SearchResultAdapter(
				this,
				searchResultData,lastViewMode == ListAdapterBase.TYPE_GRID_VIEW ? R.layout.search_result_grid_view_item : R.layout.search_result_list_view_item,
				lastViewMode);

		// The button for the current mode is disabled so it cannot be picked again.
		if (lastViewMode == ListAdapterBase.TYPE_LIST_VIEW) {
			swichToList.setEnabled(false);
		} else {
			swichToGrid.setEnabled(false);
		}

		setUpListView(pullToRefreshListView, searchResultAdapter);

		// Looks the row up through the list's own adapter, which accounts for the header rows; a
		// null item, as for a header, opens nothing.
		searchResultListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						ProductVO item = (ProductVO) arg0.getAdapter().getItem(
								position);
						if (item != null) {
							Intent intent = new Intent(SearchResultActivity.this,
									ProductSummaryActivity.class);
							intent.putExtra("PRODUCT_ID", item
									.getProductId());
							startActivity(intent);
						}
					}
				});
		sortBtn.setOnClickListener(this);
		// The adapter reads conditionData by reference, so toggleCondition only has to refill that
		// list.
		conditionAdapter = new ConditionAdapter(this, conditionData);
		conditionListView.setAdapter(conditionAdapter);
		conditionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SearchCategoryVO cd = conditionData.get(position);
						// Below the top level, row 0 is the entry that goes up one level, so it
						// collapses the path.
						if (position == 0
								&& state.getDeep() != 1) {
							state.collapse();
						} else {
							// Any other row replaces the last index. A leaf closes the list, which
							// applies the choice; an entry with children opens its level in
							// conditionData.
							state.changeSelection(position);
							if (cd.getChildCategoryList() == null
									|| cd.getChildCategoryList().size() == 0) {
								state.setShowing(0);
							} else {
								state.expandChild(categCondition, conditionData, position, cd.getCategoryId(), cd.getCategoryName());


							}

						}
						
						toggleCondition();
					}
				});
		// First visit: the pull header with the mode switch is shown once, and the flag is stored
		// as false.
		if(sp.getBoolean(FIRST_TIME_USE_SEARCH_RESULT, true)){
			pullToRefreshListView.setRefreshing();
			condiftionPanel.setVisibility(View.GONE);
			sp.edit().putBoolean(FIRST_TIME_USE_SEARCH_RESULT, false).commit();
		}
		
		initSiftViews();
	}

	/**
	 * Routes clicks for the title, tabs, keyword box, sift reset and mode switch; other ids go to
	 * the base class.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.common_title_left_btn:
			// The title's back button first closes an open drop-down and only leaves the page when
			// none is open.
			if (conditionListView.getVisibility() == View.VISIBLE) {
				state.setShowing(0);
				toggleCondition();
			} else {
				finish();
			}
			break;
		case R.id.common_title_right_square_btn:
			// The sift panel opens when sliding has been enabled by a result, or when currentPage
			// is not 0.
			if (currentPage != 0 || slideLayout.slideEnabe()) {
				slideLayout.snapToScreen(1, false);
				Tracker.doTrack(null, null, "searchFilter",
						null, null, null, null, null, null, null,
						"searchFilter", null, null, null,
						null, null, null);
			}
			break;
		case R.id.type_product_all_classify:

			// Tapping the open tab closes it; tapping the other tab switches to it. The panel is
			// made visible first in case scrolling hid it.
			state.setShowing(state.currentShow != CONDITION_CATEG ? CONDITION_CATEG
					: CONDITION_NONE);
			pullToRefreshListView.onRefreshComplete();
			condiftionPanel.setVisibility(View.VISIBLE);
			toggleCondition();
			break;
		case R.id.type_product_sort_type:

			state.setShowing(state.currentShow != CONDITION_SORT ? CONDITION_SORT
					: CONDITION_NONE);
			pullToRefreshListView.onRefreshComplete();
			condiftionPanel.setVisibility(View.VISIBLE);
			toggleCondition();
			break;
		// Opens the keyword page for a result, which onActivityResult handles under the same
		// request code.
		case R.id.type_keyword_search_edittext:
			Intent searchIntent = new Intent();
			searchIntent.setClass(SearchResultActivity.this,
					SearchActivity.class);
			searchIntent.putExtra("TYPES_INTENT_KEYWORD", keywordsSearch);
			startActivityForResult(searchIntent,
					R.id.type_product_getkeyword);
			break;

		// Clears all sift choices, then redraws the sift rows with the defaults.
		case R.id.type_sift_reset_button:
			resetSift();
			setUpSift();
			break;
			
		
		// Unless the adapter's list type is already 0, a list row adapter over the same products
		// replaces it after a 200 ms delay, and the mode is saved.
		case R.id.switch_to_list:
			swichToList.setEnabled(false);
			swichToGrid.setEnabled(true);
			pullToRefreshListView.onRefreshComplete();
			if (searchResultAdapter.getListType() != 0) {
				pullToRefreshListView.postDelayed(new Runnable() {

					public void run() {
						lastViewMode = ListAdapterBase.TYPE_LIST_VIEW;
						sp.edit().putInt(LAST_VIEW_MODE, lastViewMode)
								.commit();
						searchResultAdapter = new SearchResultAdapter(
								SearchResultActivity.this, searchResultData,
								R.layout.search_result_list_view_item,
								lastViewMode);
						searchResultListView
								.setAdapter(searchResultAdapter);

						// The new adapter is passed to the list's scroll listener setup as well.
						seListOnScrollListener(pullToRefreshListView,
								searchResultAdapter);
					}
				}, 200);
			}

			break;
		case R.id.switch_to_grid:
			swichToList.setEnabled(true);
			swichToGrid.setEnabled(false);
			pullToRefreshListView.onRefreshComplete();
			// Same as the list switch, for grid rows, unless the list type is already 2.
			if (searchResultAdapter.getListType() != 2) {
				pullToRefreshListView.postDelayed(new Runnable() {

					public void run() {
						lastViewMode = ListAdapterBase.TYPE_GRID_VIEW;
						sp.edit().putInt(LAST_VIEW_MODE, lastViewMode)
								.commit();
						searchResultAdapter = new SearchResultAdapter(
								SearchResultActivity.this, searchResultData,
								R.layout.search_result_grid_view_item,
								lastViewMode);
						searchResultListView
								.setAdapter(searchResultAdapter);

						seListOnScrollListener(pullToRefreshListView,
								searchResultAdapter);
					}
				}, 200);
			}
			break;
		default:
			super.onClick(view);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (typeSiftDetail != null) {
			typeSiftDetail.onfinish();
		}
	}

	/**
	 * Builds the sift panel: the row list with a reset footer, and the TypeSiftDetail helper that
	 * shows the choices for one row. It ends with resetSift, which uses commontitleSiftIcon, so
	 * initViews must have found it first.
	 */
	private void initSiftViews() {
		siftListView = (ListView) findViewById(R.id.type_sift_listview);
		siftFootView = LayoutInflater.from(this).inflate(
				R.layout.type_sift_list_foot, null);

		Button siftResetButton = (Button) siftFootView
				.findViewById(R.id.type_sift_reset_button);
		siftResetButton.setOnClickListener(this);

		typeSiftDetailParent = findViewById(R.id.type_sift_detail);
		typeSiftDetailListView = (ListView) findViewById(R.id.type_sift_detail_listview);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		typeSiftDetail = new TypeSiftDetail(handler, getWindowManager(),
				getLayoutInflater(), siftListView, typeSiftDetailListView,
				letterListView, this);
		typeSiftDetail
				.setOnSiftChange(new TypeSiftDetail.OnSiftChange() {
					public void onItemClick(int addOrSub, String siftName,
							int type, Intent data) {
						TheLogger.log("siftName=" + siftName + ",type=" + type
								+ ", position=" + addOrSub);
						// addOrSub is added straight to the running count. The type then picks
						// which Sift field changes: 0 facet, 1 price, 2 category, 3 filter, 4
						// merchant type; nothing reaches the query until the panel snaps back to
						// screen 0.
						siftQaulity += addOrSub;
						switch (type) {
						case 0:
							FacetValue facetValue = (FacetValue) data
									.getSerializableExtra("TYPE_SIFT_INTENT_FACETVALUE");
							// The facet is stored under the row name, the same key resetSift used.
							sift.map.put(siftName, facetValue);
							break;
						case 1:
							sift.priceRangeSift = (PriceRange) data
									.getSerializableExtra("TYPE_SIFT_INTENT_PRICERANGE");
							break;
						case 2:
							sift.searchCategoryVO = (SearchCategoryVO) data
									.getSerializableExtra("TYPE_SIFT_INTENT_SEARCHCATEGORY");
							break;
						case 3:
							sift.filter = data
									.getStringExtra("TYPE_SIFT_INTENT_FILTER");
							break;
						case 4:
							sift.merchantType = data
									.getIntExtra(
											"TYPE_PRODUCT_INTENT_MERCHANT_TYPE",
											ONLY_1MALL);
							break;

						default:
							break;
						}
						
						setUpSift();
					}
				});
		// Opens the detail list for the tapped sift row, picking the brand, price or attribute
		// choices by the row's place in listName.
		siftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				try {
					TheLogger.log("position=" + position + " size="
							+ sift.listName.size());
					// Rows are mapped back to data by position. Row 0 is the brand, and attribute
					// i sits at row i + 1. Without a brand facet every row counts one further, as
					// if the brand row were there. Any exception, such as an index out of range,
					// is logged, and the sift list stays visible.
					String siftName = sift.listName.get(position);
					// Example: brand, attributes a1 and a2 and price give listName [brand, a1, a2,
					// price, gift, merchant]; tapping a2 at position 2 gives row 2 and rows 6 and
					// shows attribute 1. Without a brand, a2 is at position 1 and still gives row
					// 2 and rows 6.
					int row = typeSiftParameter.getSearchBrandVO() == null ? position + 1 : position;
					int rows = sift.listName.size() + row - position;
					// Row 0 exists only when a brand facet came back, since without one row starts
					// at 1.
					if (row == 0) {
						typeSiftDetail.show4ListName(siftName, typeSiftParameter
								.getSearchBrandVO().getBrandChilds(),
								sift.map.get(siftName), 0);
					} else if (row == 1 && rows > 3) {

						// With no attributes, row 1 is the price row.
						if (typeSiftParameter.getSearchAttributes() == null
								|| typeSiftParameter.getSearchAttributes()
										.size() == 0) {
							typeSiftDetail.show4Price(siftName, typeSiftParameter
									.getSearchPriceVO().getChilds(),
									sift.priceRangeSift, 1);
						} else {
							typeSiftDetail.show4ListName(siftName, typeSiftParameter
									.getSearchAttributes().get(row - 1)
									.getAttrChilds(), sift.map.get(siftName), 0);
						}
					} else if (row == rows - 3) {
						TheLogger.log("siftName=" + siftName);
						if (typeSiftParameter.getSearchPriceVO() != null) {
							typeSiftDetail.show4Price(siftName, typeSiftParameter
									.getSearchPriceVO().getChilds(),
									sift.priceRangeSift, 1);
						} else if (typeSiftParameter.getSearchAttributes() != null
								&& typeSiftParameter.getSearchAttributes().size() >= row) {
							typeSiftDetail.show4ListName(siftName, typeSiftParameter
									.getSearchAttributes().get(row - 1)
									.getAttrChilds(), sift.map.get(siftName), 0);
						}
					} else {
						if (typeSiftParameter.getSearchCategorys() != null
								&& typeSiftParameter.getSearchCategorys().size() > 0) {

						}
						typeSiftDetail.show4ListName(siftName, typeSiftParameter
								.getSearchAttributes().get(row - 1)
								.getAttrChilds(), sift.map.get(siftName), 0);
					}

					// Hides the row list so the detail list takes its place; back in onKeyDown
					// brings the row list back.
					siftListView.setVisibility(View.GONE);

				} catch (Exception e) {
					TheLogger.log("" + e.getMessage());
				}
			}

		});
		resetSift();
	}

	/**
	 * Sets every sift choice back to its default and rebuilds listName from typeSiftParameter in
	 * display order: brand, each attribute, price, then the two fixed rows. For example, a brand,
	 * attributes a and b and a price facet give six rows.
	 */
	private void resetSift() {
		// The recorded merchant type is reset too, so setCondition compares the default against
		// the default.
		oldMechantTpyeId = ONLY_1MALL;
		sift.merchantType = ONLY_1MALL;
		sift.brandId = 0L;
		sift.attributes = "";
		sift.priceRange = "";
		sift.filter = "0";
		sift.searchCategoryVO = null;

		// Fresh map and list, so row names from an earlier facet set do not stay.
		sift.map = new HashMap<String, FacetValue>();
		sift.listName = new ArrayList<String>();
		sift.priceRangeSift = new PriceRange();
		sift.priceRangeSift.setStart(0L);
		sift.priceRangeSift.setEnd(0L);

		FacetValue facetValue = new FacetValue();
		facetValue.setId(0L);
		facetValue.setName("");
		facetValue.setNum(0L);


		// Brand and attribute names all map to one shared FacetValue with id 0, which parseAttr
		// and the brand check read as nothing chosen.
		SearchBrandVO searchBrandVO = typeSiftParameter.getSearchBrandVO();
		if (searchBrandVO != null) {
			sift.listName.add(searchBrandVO.getBrandName());
			sift.map.put(searchBrandVO.getBrandName(), facetValue);
		}

		List<SearchAttributeVO> listSearchAttributeVO = typeSiftParameter
				.getSearchAttributes();
		if (listSearchAttributeVO != null) {
			for (SearchAttributeVO searchAttributeVO : listSearchAttributeVO) {
				sift.listName.add(searchAttributeVO.getAttrName());
				sift.map.put(searchAttributeVO.getAttrName(), facetValue);
			}
		}

		SearchPriceVO searchPriceVO = typeSiftParameter.getSearchPriceVO();
		if (searchPriceVO != null) {
			sift.listName.add(searchPriceVO.getName());
		}

		// The last two rows are always added, whatever facets came back.
		sift.listName.add(getString(R.string.product_gift_title));
		sift.listName.add("商家类型");
		siftQaulity = 0;
		commontitleSiftIcon.setVisibility(View.GONE);
	}

	/**
	 * Back steps out one layer at a time: detail list to row list, sift panel to results, open
	 * drop-down closed, and only then the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slideLayout.getCurrentScreen() == 1
					&& typeSiftDetailParent.getVisibility() == View.VISIBLE) {
				typeSiftDetailParent.setVisibility(View.GONE);
				siftListView.setVisibility(View.VISIBLE);
			} else if (slideLayout.getCurrentScreen() == 1) {
				slideLayout.snapToScreen(0, false);
			} else if (slideLayout.getCurrentScreen() == 0
					&& conditionListView.getVisibility() == View.VISIBLE) {
				state.setShowing(0);
				toggleCondition();
			} else {
				back = super.onKeyDown(keyCode, event);
			}
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * Rebuilds the sift list adapter from the current Sift values.
	 */
	private void setUpSift() {

		// The footer is removed before it is added again, so repeated calls keep one reset footer;
		// it is added as not selectable.
		if (siftListView.getFooterViewsCount() > 0) {
			siftListView.removeFooterView(siftFootView);
		}
		siftListView.addFooterView(siftFootView, null, false);
		// The adapter gets the Sift's list and map themselves, so later edits through setUpSift
		// show after the next rebuild.
		TypeSiftListAdapter typeSiftListAdapter = new TypeSiftListAdapter(this,
				sift.listName, null, sift.searchCategoryVO, sift.map,
				sift.priceRangeSift, sift.filter, sift.merchantType);
		siftListView.setAdapter(typeSiftListAdapter);
	}

	/**
	 * Joins the chosen facet ids of all attributes, in attribute order and skipping id 0, into a
	 * comma list: ids 12, 0 and 40 give "12,40". It looks up every attribute name, so each must
	 * have a map entry, as resetSift provides.
	 */
	private String parseAttr(HashMap<String, FacetValue> mapOnResult) {
		String attr = "";
		if (typeSiftParameter.getSearchAttributes() != null) {
			for (SearchAttributeVO searchAttributeVO : typeSiftParameter
					.getSearchAttributes()) {
				// Id 0 is the placeholder for an attribute with nothing chosen.
				if (mapOnResult.get(searchAttributeVO.getAttrName()).getId()
						.longValue() != 0l) {
					attr += mapOnResult.get(searchAttributeVO.getAttrName())
							.getId()
							+ ",";
				}
			}

		}
		// Drops the trailing comma; with nothing chosen the empty string is returned.
		if (!attr.equals("")) {
			attr = attr.substring(0, attr.length() - 1);
		}
		return attr;
	}

	/**
	 * Handles the replies of the three searches, keyed by request id.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		// Appends the page's products; a missing reply or page still goes to refreshListView, with
		// a null page.
		case R.id.search_searchproduct_only:
			Page<ProductVO> page = null;
			if (msg.obj != null) {
				SearchResultVO svo = (SearchResultVO) msg.obj;
				page = svo.getPage();
				if (page != null) {
					List<ProductVO> list = page.getObjList();
					if (list != null) {
						searchResultData.addAll(list);
					}
				}
			}
			// refreshListView is called with the new page before the counts below are checked.
			refreshListView(searchResultListView, searchResultAdapter, page);

			// When the products loaded match totalSize, a toast says everything is loaded.
			if (this.totalSize > 0
					&& searchResultData.size() == this.totalSize) {
				showToast("所有商品加载完成");
			}

			// With no products the tab panel stays visible over the empty view and pulling is off.
			if (searchResultData.size() == 0) {
				changeConditionPanel(3);
				pullToRefreshListView.setEmptyView(emptyView);
				pullToRefreshListView.setPullToRefreshEnabled(false);
			} else {
				// While the pull header still shows, the tab panel is hidden with type 2.
				if (pullToRefreshListView.isRefreshing()) {
					changeConditionPanel(2);
				}
				pullToRefreshListView.setEmptyView(null);
				pullToRefreshListView.setPullToRefreshEnabled(true);
			}
			// The sift panel can open from the first reply on.
			slideLayout.setSlideEnabe(true);
			// On the first page the attributes for the same query and merchant type are fetched
			// for the sift panel.
			if (currentPage == 1) {
				if (attributeTask != null) {
					attributeTask.cancel(true);
				}

				attributeTask = new MainAsyncTask("searchAttributesOnly",
						handler, R.id.search_searchattri_only);
				attributeTask.execute(DBHelper.getTrader(), User.provinceId, 1L,sift.merchantType,
						searchParameter.sp, User.token == null ? "" : User.token);
			}
			break;

		case R.id.search_searchattri_only:
			if (msg.obj != null) {
				SearchResultVO searchResultVO = (SearchResultVO) msg.obj;
				// Only a first-page reply after a category or keyword change (changeType 0 or 1)
				// replaces the facets and resets the sift; after a sort or sift change the current
				// choices stay.
				if (currentPage == 1 && searchResultVO != null
						&& searchParameter.isChanged
						&& (searchParameter.changeType == 1 || searchParameter.changeType == 0)) {
					typeSiftParameter.setSearchAttributes(searchResultVO
							.getSearchAttributes());
					typeSiftParameter.setSearchBrandVO(searchResultVO
							.getSearchBrandVO());
					typeSiftParameter.setSearchPriceVO(searchResultVO
							.getSearchPriceVO());

					resetSift();

				}
				// The sift rows are redrawn for any non-null reply.
				setUpSift();
			}
			break;

		case R.id.search_searchcategory_only:
			if (msg.obj != null) {
				List<SearchCategoryVO> searchcategoryList = (List<SearchCategoryVO>) msg.obj;
				// With a keyword the list is rebuilt: the current category under the tab's label,
				// if one is set, then the all-categories entry, then the new categories.
				if (!TextUtils.isEmpty(keywordsSearch)) {
					categCondition.clear();

					// Category id 0 is the all-categories entry, which is added below anyway.
					if (!searchParameter.sp.getCategoryId().equals(0L)) {
						SearchCategoryVO sc = new SearchCategoryVO();
						sc.setCategoryName(categTextView.getText().toString());
						sc.setCategoryId(searchParameter.sp.getCategoryId());
						categCondition.add(sc);
					}

					SearchCategoryVO sc = new SearchCategoryVO();
					sc.setCategoryName("全部分类");
					sc.setCategoryId(0L);
					categCondition.add(sc);
				}

				// Without a keyword the new categories are appended to the existing list.
				categCondition.addAll(searchcategoryList);
				// The path goes back to index 0 at the top level, since the old indexes may not
				// fit the new list.
				if (state != null) {
					state.categIndexs.clear();
					state.categIndexs.add(DEFAULT_SELECTION);
				}

				// The category tabs take clicks only when the list has more than one entry.
				if (categCondition.size() > 1) {
					classifyBtn.setOnClickListener(this);
					headerClassifyBtn.setOnClickListener(this);
					categImageView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.black_buttom));
					categTextView.setTextColor(getResources()
							.getColor(R.color.black));
					headerCategTextView.setTextColor(getResources().getColor(
							R.color.black));
				} else {
					categImageView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.gray_buttom));
					categTextView.setTextColor(Color.rgb(153, 153, 153));
					headerCategTextView.setTextColor(Color.rgb(153, 153, 153));
				}
			}
			break;
		default:
			super.handleResult(msg);
			break;
		}
	}

	/**
	 * Wraps the query last sent and decides whether a new selection changes it. handleResult reads
	 * isChanged and changeType to decide whether to reload the facets.
	 */
	private class SearchParametor {
		public static final int changeCate = 0;
		public static final int changekeyWords = 1;
		public static final int changeSift = 2;
		public static final int changeSort = 3;
		/**
		 * The query sent with each request; loadData reads it and setCondition rewrites it.
		 */
		public SearchParameterVO sp = null;

		/**
		 * Result of the last setCondition call.
		 */
		public boolean isChanged = false;

		/**
		 * First difference found in the last change, tested in the order category, sort, keyword,
		 * then sift.
		 */
		public int changeType = changeCate;

		/**
		 * The starting values equal resetSift's defaults, so an untouched sift compares as
		 * unchanged.
		 */
		public SearchParametor() {
			sp = new SearchParameterVO();
			sp.setKeyword("");
			sp.setBrandId(0L);
			sp.setAttributes("");
			sp.setPriceRange("");
			sp.setFilter("0");
		}

		/**
		 * Compares every field with sp and then copies the new values into sp, so the next call
		 * compares against this one. Merchant type is not kept in sp; it is compared with
		 * oldMechantTpyeId, which loadData sets.
		 */
		public void setCondition(Long promotionId, Long promotionLevelId,
				Long categoryId, Integer sortType) {

			// A null category id means nothing to apply: isChanged is cleared and sp keeps its
			// values.
			if (categoryId == null) {
				isChanged = false;
				return;
			}

			// Null promotion ids and a null keyword count as unchanged.
			if ((promotionId == null || promotionId.equals(sp.getPromotionId()))
					&& (promotionLevelId == null || promotionLevelId
							.equals(sp.getPromotionLevelId()))
					&& categoryId.equals(sp.getCategoryId())
					&& sortType.equals(sp.getSortType())
					&& sift.brandId.equals(sp.getBrandId())
					&& sift.attributes.equals(sp.getAttributes())
					&& sift.priceRange.equals(sp.getPriceRange())
					&& sift.filter.equals(sp.getFilter())
					&& oldMechantTpyeId == sift.merchantType
					&& (keywordsSearch == null || keywordsSearch
							.equals(sp.getKeyword()))) {
				isChanged = false;

			} else {
				// Example: a new sort with the same category gives changeSort (3); a new category
				// and a new sort together give changeCate (0), since category is tested first.
				isChanged = true;
				if (!categoryId.equals(sp.getCategoryId())) {
					changeType = changeCate;
				} else if (!sortType.equals(sp.getSortType())) {
					changeType = changeSort;
				} else if (keywordsSearch != null
						&& !keywordsSearch.equals(sp.getKeyword())) {
					changeType = changekeyWords;
				} else {
					changeType = changeSift;
				}
			}


			// A category or keyword change resets the sift before the copy below, so the query
			// goes out without the old brand, attributes, price or filter.
			if (searchParameter.isChanged) {
				if (searchParameter.changeType == 1 || searchParameter.changeType == 0) {
					resetSift();
				}
			}
			
			// The sift fields read here are the ones after any reset above.
			sp.setKeyword(keywordsSearch);
			sp.setPromotionId(promotionId);
			sp.setPromotionLevelId(promotionLevelId);
			sp.setCategoryId(categoryId);
			sp.setSortType(sortType);
			sp.setBrandId(sift.brandId);
			sp.setAttributes(sift.attributes);
			sp.setPriceRange(sift.priceRange);
			sp.setFilter(sift.filter);

		}
	}

	/**
	 * Shows or hides the tab panel: 0 shows it with the enter animation, 1 hides it with the exit
	 * animation and ends any refresh, 2 hides it at once, 3 shows it at once. Types 0 to 2 act
	 * only when there are results, so an empty page keeps its tabs.
	 */
	@Override
	public void changeConditionPanel(int type) {
		if (type == 0) {
			if (condiftionPanel.getVisibility() == View.GONE
					&& searchResultData.size() > 0) {
				condiftionPanel.setVisibility(View.VISIBLE);
				condiftionPanel.startAnimation(animationEnter);
			}
		} else if (type == 1) {
			if (condiftionPanel.getVisibility() == View.VISIBLE
					&& searchResultData.size() > 0) {
				condiftionPanel.setVisibility(View.GONE);
				condiftionPanel.startAnimation(animationExit);
			}
			pullToRefreshListView.onRefreshComplete();
		} else if (type == 2) {
			if (searchResultData.size() > 0) {
				condiftionPanel.setVisibility(View.GONE);
			}
		} else if (type == 3) {
			condiftionPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws drop-down rows over the shared conditionData list. The check mark and gray background
	 * go only to the selected row when it is a leaf; the arrow marks rows with children.
	 */
	private static class ConditionAdapter extends BaseAdapter {
		private ArrayList<SearchCategoryVO> data;
		/**
		 * -1 means no row is selected.
		 */
		private int selection = -1;
		private LayoutInflater layoutInflater;

		/**
		 * Set in prepareStaticData; getView reads its depth to decide whether row 0 gets the back
		 * icon.
		 */
		private ConditionState state = null;

		public ConditionAdapter(Context context,
				ArrayList<SearchCategoryVO> data) {
			layoutInflater = LayoutInflater.from(context);
			this.data = data;
		}

		public void setState(ConditionState state) {
			this.state = state;
		}

		public void setSelected(int selection) {
			this.selection = selection;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated once and reused through a ViewHolder in the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchCategoryVO scvo = data.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.type_product_sort_list_item, null);

				viewHolder = new ViewHolder();

				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.type_product_sort_list_item_iv);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.type_product_sort_list_item_tv);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.type_product_sort_list_item_back);
				viewHolder.rightArrow = (ImageView) convertView
						.findViewById(R.id.right_arrow);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A row with children is never shown as selected, even at the selected position.
			if (position == selection
					&& (scvo.getChildCategoryList() == null || scvo
							.getChildCategoryList().size() == 0)) {

				viewHolder.imageView.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.rgb(235, 235, 235));
			} else {
				viewHolder.imageView.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			// Below the top level, row 0 goes up one level and gets the back icon.
			if (position == 0 && state != null && state.getDeep() != 1) {
				viewHolder.icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.icon.setVisibility(View.GONE);
			}

			viewHolder.textView.setText(getSpanableName(scvo, false));

			if (scvo.getChildCategoryList() == null
					|| scvo.getChildCategoryList().size() == 0) {
				viewHolder.rightArrow.setVisibility(View.GONE);
			} else {
				viewHolder.rightArrow.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView textView;
			ImageView icon;
			ImageView rightArrow;
		}
	}

	/**
	 * Binds product rows for ListAdapterBase. In list mode a row shows data1 only; in grid mode it
	 * shows two products side by side and each half opens its own product page.
	 */
	private class SearchResultAdapter extends ListAdapterBase<ProductVO> {

		public SearchResultAdapter(Context context, List<ProductVO> data,
				int itemLayoutRes, int listType) {
			super(context, data, itemLayoutRes, listType);
		}

		/**
		 * data2 may be null in grid mode; its half is then blanked with a white background and no
		 * price or markers.
		 */
		@Override
		public void bindView(ViewGroup parent, View itemView,
				final ProductVO data1, final ProductVO data2) {
			ViewHolder viewHolder = null;
			                                     
			// Views are looked up once per row view and kept in its tag. The holder only has the
			// fields for the mode it was made in, and a mode switch installs a new adapter with
			// its own rows.
			viewHolder = (ViewHolder) itemView.getTag();
			
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.imageView1 = (ImageView) itemView
						.findViewById(R.id.product_picture_1);
				viewHolder.priceTextView1 = (TextView) itemView
						.findViewById(R.id.price_1);
				viewHolder.marketPriceTextView1 = (TextView) itemView
						.findViewById(R.id.price_delete_1);
				viewHolder.sourceTypeImg1 = (ImageView) itemView
						.findViewById(R.id.source_indicator_1);
				viewHolder.statusTextView1 = (TextView) itemView
						.findViewById(R.id.product_state_1);
				viewHolder.attrTextView1 = (TextView) itemView
						.findViewById(R.id.product_name_1);
				// Only list rows have a title view, and only grid rows have the second product's
				// views.
				if (getListType() == TYPE_LIST_VIEW) {
					viewHolder.nameTextView = (TextView) itemView.findViewById(R.id.product_title);
				}

				if (getListType() == TYPE_GRID_VIEW) {
					viewHolder.imageView2 = (ImageView) itemView
							.findViewById(R.id.product_picture_2);

					viewHolder.priceTextView2 = (TextView) itemView
							.findViewById(R.id.price_2);
					viewHolder.marketPriceTextView2 = (TextView) itemView
							.findViewById(R.id.price_delete_2);

					viewHolder.sourceTypeImg2 = (ImageView) itemView
							.findViewById(R.id.source_indicator_2);
					viewHolder.statusTextView2 = (TextView) itemView
							.findViewById(R.id.product_state_2);
					viewHolder.attrTextView2 = (TextView) itemView
							.findViewById(R.id.product_name_2);
				}
				itemView.setTag(viewHolder);
			}

			if (getListType() == TYPE_LIST_VIEW) {
				viewHolder.nameTextView.setText(data1.getCnName());
			}
			// Any animation left from the row's earlier use is stopped before the new image loads.
			viewHolder.imageView1.clearAnimation();
			String url = data1.getMiniDefaultProductUrl();
			// The url is kept in the image tag; a product without one gets a null tag and the
			// default picture.
			if (!TextUtils.isEmpty(url)) {
				viewHolder.imageView1.setTag(url);
				if (Config.isDownloadImg()) {
					imageLoader.loadImage(url, viewHolder.imageView1);
				} else {
					imageLoader.loadImage(url,
							viewHolder.imageView1, 1);
				}
			} else {
				viewHolder.imageView1.setTag(null);
				viewHolder.imageView1.setImageDrawable(null);
				viewHolder.imageView1.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.default_image_160x160));

			}

			// Shows the real price from Util, formatted by getDecimalPoint, or a blank when the
			// product has no price.
			if (data1.getPrice() != null) {
				Util.setPriceSpan(
						viewHolder.priceTextView1,
						String.valueOf(Util.getDecimalPoint(Util.getRealPrice(
								data1).doubleValue())));
			} else {
				viewHolder.priceTextView1.setText(" ");
			}

			// A prinevo price of 0 hides the struck-through price.
			if (Util.getyihaodianPrice(data1) == 0) {
				viewHolder.marketPriceTextView1.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.marketPriceTextView1.setVisibility(View.VISIBLE);
				TextPaint tp = viewHolder.marketPriceTextView1.getPaint();
				tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tp.setAntiAlias(true);
				viewHolder.marketPriceTextView1.setText("￥"
						+ Util.getyihaodianPrice(data1));
			}

			// The source marker shows only when the flag is 1; null or any other value hides it.
			if (data1.getIsPrinevo() != null
					&& data1.getIsPrinevo() == 1) {
				viewHolder.sourceTypeImg1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sourceTypeImg1.setVisibility(View.INVISIBLE);
			}

			// Integer.valueOf(1).equals returns false for a null flag instead of failing on
			// unboxing.
			if (Integer.valueOf(1).equals(data1.getIsSoldOut())) {
				viewHolder.statusTextView1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.statusTextView1.setVisibility(View.INVISIBLE);
			}
			// The name line under the price is left blank.
			viewHolder.attrTextView1.setText(" ");

			// In grid mode each half gets a new click listener on every bind, tied to that call's
			// products.
			if (getListType() == TYPE_GRID_VIEW) {
				itemView.findViewById(R.id.product_left).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (data1 != null) {
									Intent intent = new Intent(
											SearchResultActivity.this,
											ProductSummaryActivity.class);
									intent.putExtra(
											"PRODUCT_ID",
											data1.getProductId());
									startActivity(intent);
								}
							}
						});
				itemView.findViewById(R.id.product_right).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (data2 != null) {
									Intent intent = new Intent(
											SearchResultActivity.this,
											ProductSummaryActivity.class);
									intent.putExtra(
											"PRODUCT_ID",
											data2.getProductId());
									startActivity(intent);
								}
							}
						});
				viewHolder.imageView2.clearAnimation();
				// The right image loads only when there is a second product with an image url.
				if (data2 != null
						&& !TextUtils.isEmpty(data2.getMiniDefaultProductUrl())) {
					String url2 = data2.getMiniDefaultProductUrl();
					viewHolder.imageView2.setTag(url2);
					if (Config.isDownloadImg()) {
						imageLoader.loadImage(url2, viewHolder.imageView2);
					} else {
						imageLoader.loadImage(url2,
								viewHolder.imageView2, 1);
					}
				} else {
					viewHolder.imageView2.setTag(null);
					// No second product gives a plain white cell; a second product without an
					// image gets the default picture.
					if (data2 == null) {
						viewHolder.imageView2.setImageDrawable(null);
						viewHolder.imageView2.setBackgroundColor(getResources()
								.getColor(R.color.white));
					} else {
						viewHolder.imageView2.setImageDrawable(null);
						viewHolder.imageView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_160x160));
					}
				}

				if (data2 != null && data2.getPrice() != null) {
					Util.setPriceSpan(
							viewHolder.priceTextView2,
							String.valueOf(Util.getDecimalPoint(Util
									.getRealPrice(data2).doubleValue())));
				} else {
					viewHolder.priceTextView2.setText(" ");
				}

				// The struck-through price is hidden for a price of 0 and when there is no second
				// product.
				if (data2 != null && Util.getyihaodianPrice(data2) == 0) {
					viewHolder.marketPriceTextView2
							.setVisibility(View.INVISIBLE);
				} else if (data2 != null) {
					viewHolder.marketPriceTextView2.setVisibility(View.VISIBLE);
					TextPaint tp = viewHolder.marketPriceTextView2.getPaint();
					tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					tp.setAntiAlias(true);
					viewHolder.marketPriceTextView2.setText("￥"
							+ Util.getyihaodianPrice(data2));
				} else {
					viewHolder.marketPriceTextView2.setVisibility(View.INVISIBLE);
				}

				if (data2 != null && data2.getIsPrinevo() != null
						&& data2.getIsPrinevo() == 1) {
					viewHolder.sourceTypeImg2.setVisibility(View.VISIBLE);
				} else {
					viewHolder.sourceTypeImg2.setVisibility(View.INVISIBLE);
				}

				if (data2 != null && Integer.valueOf(1).equals(data2.getIsSoldOut())) {
					viewHolder.statusTextView2.setVisibility(View.VISIBLE);
				} else {
					viewHolder.statusTextView2.setVisibility(View.INVISIBLE);
				}
				viewHolder.attrTextView2.setText(" ");
			}
		}
		private class ViewHolder {

			public ImageView imageView1;
			public TextView priceTextView1;
			public TextView marketPriceTextView1;
			public ImageView sourceTypeImg1;
			public TextView statusTextView1;
			public TextView attrTextView1;
			public TextView nameTextView;

			public ImageView imageView2;
			public TextView priceTextView2;
			public TextView marketPriceTextView2;
			public ImageView sourceTypeImg2;
			public TextView statusTextView2;
			public TextView attrTextView2;
		}
	}

	/**
	 * Label for a category row, with its count in parentheses when withNum is set and a count
	 * exists; every caller here passes false, so the name is used as it is.
	 */
	private static SpannableStringBuilder getSpanableName(SearchCategoryVO sc,
			boolean withNum) {
		String str = sc.getCategoryName()
				+ ((withNum && sc.getNum() != null) ? "(" + sc.getNum() + ")"
						: "");
		return setSpan(str);
	}

	/**
	 * Colors the text from the first "(" through the first ")" gray: "abc(12)" grays "(12)".
	 */
	private static SpannableStringBuilder setSpan(String str) {
		SpannableStringBuilder txt = new SpannableStringBuilder(str);
		try {
			// With no parentheses indexOf gives -1, setSpan throws, and the catch returns the text
			// uncolored.
			txt.setSpan(new ForegroundColorSpan(Color.GRAY), str.indexOf("("),
					str.indexOf(")") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		} catch (Exception e) {

		}

		return txt;
	}

	/**
	 * Holds which list is open and, for each list, the index path from the top level to the level
	 * shown; the last index is the selected row on that level.
	 */
	private static class ConditionState {
		protected int lastShow = CONDITION_NONE;
		protected int currentShow = CONDITION_NONE;
		protected ArrayList<Integer> categIndexs = new ArrayList<Integer>();
		protected ArrayList<Integer> sortIndexs = new ArrayList<Integer>();

		/**
		 * Keeps the previous value in lastShow before switching.
		 */
		public void setShowing(int show) {
			this.lastShow = currentShow;
			this.currentShow = show;
		}

		public boolean isSwitch() {
			return true;
		}

		/**
		 * Last index of the open list's path, or -1 when nothing is open or the path is empty.
		 */
		public int getPosition() {
			if (currentShow == CONDITION_CATEG && categIndexs.size() > 0) {
				return categIndexs.get(categIndexs.size() - 1);
			} else if (currentShow == CONDITION_SORT && sortIndexs.size() > 0) {
				return sortIndexs.get(sortIndexs.size() - 1);
			} else {
				return -1;
			}
		}

		/**
		 * Number of levels in the open list's path; 1 means the top level and is also returned
		 * when nothing is open.
		 */
		public int getDeep() {
			int i = 1;
			if (currentShow == CONDITION_CATEG) {
				i = categIndexs.size();
			} else if (currentShow == CONDITION_SORT) {
				i = sortIndexs.size();
			}

			return i;
		}

		/**
		 * Drops the last index to go up one level; the parent's index, left in place, becomes the
		 * selection again.
		 */
		public void collapse() {
			switch (currentShow) {
			case CONDITION_CATEG:
				categIndexs.remove(categIndexs.size() - 1);
				break;
			case CONDITION_SORT:
				sortIndexs.remove(sortIndexs.size() - 1);
				break;
			}
		}

		/**
		 * Replaces the last index with the tapped row, so the path needs at least one entry.
		 */
		public void changeSelection(int position) {
			switch (currentShow) {
			case CONDITION_CATEG: {
				categIndexs.remove(categIndexs.size() - 1);
				categIndexs.add(position);

				break;
			}
			case CONDITION_SORT: {
				sortIndexs.remove(sortIndexs.size() - 1);
				sortIndexs.add(position);
				break;
			}
			}
		}

		/**
		 * Adds a level with index 1, then walks the path to find the child list just opened and
		 * adds its rows to desc. The back entry goes into the shared child list inside src, so
		 * later visits find it already there.
		 */
		public void expandChild(List<SearchCategoryVO> src,
				List<SearchCategoryVO> desc, int position, Long categoreid, String name) {
			List<SearchCategoryVO> childist = src;
			switch (currentShow) {
			case CONDITION_CATEG: {
				// Index 1 is the first real child, once the back entry sits at 0.
				categIndexs.add(1);
				for (int i = 1; i < categIndexs.size(); i++) {
					childist = childist.get(categIndexs.get(i - 1)).getChildCategoryList();
				}
				break;
			}
			case CONDITION_SORT: {
				sortIndexs.add(1);
				for (int i = 1; i < sortIndexs.size(); i++) {
					childist = childist.get(sortIndexs.get(i - 1)).getChildCategoryList();
				}

				break;
			}
			}

			// Nested levels get a "back to parent" entry (id -1) at the top
			if (this.getDeep() > 1 && !new Long(-1L).equals(childist.get(0).getCategoryId())) {
				SearchCategoryVO sc = new SearchCategoryVO();
				sc.setCategoryName("返回上级" + "(" +name +")");
				sc.setCategoryId(-1L);
				childist.add(0, sc);
			}
			
			// get(1) is the first real child; when it has children, the selection is set to -1 so
			// toggleCondition matches the row by the tab's tag instead.
			if (this.currentShow == CONDITION_CATEG && childist.get(1).getChildCategoryList() != null) {
				changeSelection(-1);
			}
			// Rows are added to desc as they are; toggleCondition rebuilds conditionData from the
			// path after this.
			desc.addAll(childist);

		}
	}
}
