/*
 * Shows a paged list of group-buy deals for the stored area, filtered by a category tree and one
 * of five sort orders picked from a drop-down condition list. ConditionState keeps one index path
 * into the category list and one into the sort list. toggleCondition rebuilds the drop-down from
 * those paths, then updateTabState resolves the selected entries and hands them to
 * SearchParametor. When that reports a change, queryCategory runs, and its reply rebuilds the
 * categories, clears the results and starts the deal query, whose pages handleResult appends.
 * initViews must run before prepareStaticData, which hands the state to the adapter created there.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torromex.adapter.ListAdapterBase;
import com.mivilor.main.Config;
import com.mivilor.main.view.PullToRefreshBase;
import com.mivilor.main.view.PullToRefreshListView;
import com.mivilor.main.view.SearchRootLayout;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Cart;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.thoughtworks.xstream.core.util.Base64Encoder;
import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.bussiness.PriceRange;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.groupon.GrouponAreaVO;
import com.prinevo.mobile.vo.groupon.GrouponCategoryVO;
import com.prinevo.mobile.vo.groupon.GrouponVO;
import com.prinevo.mobile.vo.product.CategoryVO;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.search.SearchCategoryVO;
import com.prinevo.mobile.vo.search.SearchParameterVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrouponHomeActivity extends MainActivity implements MainActivity.ChangeConditionPanel {
    /**
     * Shared-preferences key for a flag that is true until the first visit finishes initViews; it
     * makes the pull header start expanded exactly once.
     */
    private static final String FIRST_TIME_USE_GROUPON_HOME = "FIRST_TIME_USE_GROUPON_HOME";
    /**
     * Values of ConditionState.currentShow: nothing open, the category list open, or the sort list
     * open.
     */
    private final static int CONDITION_NONE = 0x00000000;
    private final static int CONDITION_CATEG = 0x00000001;
    private final static int CONDITION_SORT = 0x00000002;
    /**
     * Merchant scope values: loadData sends ONLY_1MALL and Sift starts at ALL_SITE.
     */
    private static int ALL_SITE = 0;
    private static int ONLY_1STORE = 1;
    private static int ONLY_1MALL = 2;
    /**
     * Index 0, used as the first step of both index paths and as the adapter's default highlighted
     * row.
     */
    private final static int DEFAULT_SELECTION = 0;
    /**
     * The top tab row; changeConditionPanel hides or shows it as the result list scrolls.
     */
    private View condiftionPanel;
    private RelativeLayout classifyBtn, sortBtn;
    private TextView categTextView, sortTextView, headerCategTextView, headerSortTextView;
    private ImageView sortTypeImageView, categImageView;
    private View emptyView;
    private SearchRootLayout transparentDiv;
    private ListView conditionListView = null;
    private ConditionAdapter conditionAdapter = null;
    /**
     * Backing list of conditionAdapter; toggleCondition clears and refills this same instance, so
     * it must never be replaced.
     */
    private ArrayList<SearchCategoryVO> conditionData;
    /**
     * Top level of the category tree. prepareStaticData may put the intent's category first, and
     * each category reply rebuilds it with the entry of id -1 first.
     */
    private ArrayList<SearchCategoryVO> categCondition;
    private ArrayList<SearchCategoryVO> sortCondition;
    Base64Encoder base64Encoder;
    /**
     * Created in prepareStaticData; toggleCondition, onNewIntent and the click handlers all
     * dereference it, so they rely on onCreate having run.
     */
    private ConditionState state = null;
    private GrouponResultAdapter grouponResultAdapter = null;
    private PullToRefreshListView pullToRefreshListView = null;
    private ListView grouponResultListView = null;
    /**
     * Deal rows shared by every GrouponResultAdapter built here, including those made by the
     * list/grid switch, so switching keeps the loaded pages.
     */
    private ArrayList<GrouponVO> grouponResultData = new ArrayList<GrouponVO>();
    /**
     * Never assigned in this file, so setCondition receives null and skips the promotion
     * comparisons.
     */
    private Long promotionId = null;
    private Long promotionLevelId = null;
    /**
     * Holds the last applied condition; loadData and the deal click read the category id from its
     * sp object.
     */
    private final SearchParametor searchParameter = new SearchParametor();
    /**
     * The deal query in flight, if any; loadData cancels it before starting another.
     */
    private MainAsyncTask mainAsyncTask = null;
    private Animation animationEnter = null;
    private Animation animationExit = null;
    /**
     * Normalised to "" when absent, so setCondition compares it with the stored keyword without a
     * null check.
     */
    private String keywordsSearch = "";
    private CategoryVO categoryVOSearch = null;
    private View swichToList,swichToGrid;
    /**
     * Area chosen for groupon, read from preferences in updateTabState; setCondition compares it
     * with User.aeraId and copies it there when they differ.
     */
    private Long areaId;
    /**
     * Preference key for the last view mode, restored in initViews and written by the switch
     * buttons.
     */
    private final String LAST_VIEW_MODE = "last_View_Mode_in_groupon_home_page";
    private int lastViewMode = 0;
    private RelativeLayout headerClassifyBtn;
    private RelativeLayout headerSortBtn;

    /**
     * Creates the three condition lists up front so they are non-null before onCreate fills them.
     */
    public GrouponHomeActivity() {
        categCondition = new ArrayList<SearchCategoryVO>();
        conditionData = new ArrayList<SearchCategoryVO>();
        sortCondition = new ArrayList<SearchCategoryVO>();
    }

    /**
     * The order matters: initViews creates conditionAdapter, handelIntent must set
     * categoryVOSearch before prepareStaticData reads it, and prepareStaticData must run after
     * both. The first toggleCondition only happens in onResume, once state exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.groupon_home);
        setLeftButton(R.drawable.groupon_home_btn_selector);
        setTitle("1号团");
        initViews();
        base64Encoder = new Base64Encoder();
        animationEnter = AnimationUtils.loadAnimation(this, R.anim.menu_enter);
        animationExit = AnimationUtils.loadAnimation(this, R.anim.menu_exit);
        handelIntent();
        this.prepareStaticData();
    }

    /**
     * Reacts only to a non-null keyword that differs from the current one. It drops the intent
     * category from the top of the category list if it is still there, closes the drop-down and
     * calls toggleCondition. updateTabState then sees the changed keyword in setCondition, and
     * that triggers a new query.
     */
    protected void onNewIntent(Intent intent) {
        String keywords = intent.getStringExtra("TYPES_INTENT_KEYWORD");
        if (keywords != null && !keywords.equals(keywordsSearch)) {
            keywordsSearch = keywords;
            if (categoryVOSearch != null) {
                // categCondition always holds at least the entry of id -1, so index 0 exists;
                // comparing ids removes only the entry prepareStaticData copied from the intent.
                if (categCondition.get(0).getCategoryId().equals(categoryVOSearch.getId())) {
                    categCondition.remove(0);
                }
            }
            localKeyWordUtil.addKeyWord(keywordsSearch);
            state.setShowing(CONDITION_NONE);
            toggleCondition();
        }
    }

    /**
     * Reads the keyword and optional category sent by the caller. A missing or empty keyword
     * becomes "", and a non-empty one is also passed to localKeyWordUtil.addKeyWord.
     */
    private void handelIntent() {
        Intent intent = this.getIntent();
        keywordsSearch = intent.getStringExtra("TYPES_INTENT_KEYWORD");
        if (TextUtils.isEmpty(keywordsSearch)) {
            keywordsSearch = "";
        } else {
            localKeyWordUtil.addKeyWord(keywordsSearch);
        }
        categoryVOSearch = (CategoryVO) intent.getSerializableExtra("CategoryVOSearch");
    }

    /**
     * Starts the deal query for one page with the trader, area id, applied category id and sort
     * type, ONLY_1MALL, the page number and the inherited pageSize. The reply arrives in
     * handleResult under the same message id.
     */
    public void loadData(int page) {
        if (mainAsyncTask != null) {
            // Cancelling the old task and dropping its queued result message keeps a stale page
            // from being appended after the new query starts.
            mainAsyncTask.cancel(true);
            handler.removeMessages(R.id.groupon_getcurrentgrouponlist);
        }
        mainAsyncTask = new MainAsyncTask("getCurrentGrouponList", handler, R.id.groupon_getcurrentgrouponlist);
        mainAsyncTask.execute(DBHelper.getTrader(),Long.valueOf(User.aeraId),searchParameter.sp.getCategoryId(), searchParameter.sp.getSortType(), ONLY_1MALL, page, pageSize);
    }

    /**
     * Sort entries get ids 0 to 4 equal to their list index, so updateTabState can use the
     * selected entry's id directly as the sort type. The category list gets the intent's category,
     * if any, followed by the entry of id -1. Both paths start as [0], so the default category is
     * the intent's one when present and the id -1 entry otherwise.
     */
    private void prepareStaticData() {
        SearchCategoryVO cd = new SearchCategoryVO();
        cd.setCategoryName("默认排序");
        cd.setCategoryId(0L);
        sortCondition.add(cd);
        SearchCategoryVO cd1 = new SearchCategoryVO();
        cd1.setCategoryName("人气最高");
        cd1.setCategoryId(1L);
        sortCondition.add(cd1);
        SearchCategoryVO cd2 = new SearchCategoryVO();
        cd2.setCategoryName("折扣最多");
        cd2.setCategoryId(2L);
        sortCondition.add(cd2);
        SearchCategoryVO cd3 = new SearchCategoryVO();
        cd3.setCategoryName("价格最低");
        cd3.setCategoryId(3L);
        sortCondition.add(cd3);
        SearchCategoryVO cd4 = new SearchCategoryVO();
        cd4.setCategoryName("最新发布");
        cd4.setCategoryId(4L);
        sortCondition.add(cd4);
        SearchCategoryVO sc = new SearchCategoryVO();
        if (categoryVOSearch != null) {
            sc.setCategoryName(categoryVOSearch.getCategoryName());
            sc.setCategoryId(categoryVOSearch.getId());
            categCondition.add(sc);
        }
        SearchCategoryVO sc1 = new SearchCategoryVO();
        sc1.setCategoryName("全部分类");
        sc1.setCategoryId(-1L);
        categCondition.add(sc1);
        state = new ConditionState();
        state.sortIndexs.add(DEFAULT_SELECTION);
        state.categIndexs.add(DEFAULT_SELECTION);
        // The adapter needs the state to ask getDeep which rows are the back entry and the parent
        // entry.
        conditionAdapter.setState(state);
    }

    /**
     * Closing hides the drop-down and its overlay only if it is visible. Opening shows them only
     * if they are hidden, then refills conditionData every time, because isSwitch returns true.
     * updateTabState runs after every call, so closing with the selection changed is what applies
     * a new filter.
     */
    private void toggleCondition() {
        switch (state.currentShow) {
            case CONDITION_NONE :
                if (conditionListView.getVisibility() == View.VISIBLE) {
                    transparentDiv.setVisibility(View.GONE);
                    conditionListView.setVisibility(View.GONE);
                    conditionListView.startAnimation(animationExit);
                }
                break;
            case CONDITION_CATEG :
            case CONDITION_SORT :
                if (conditionListView.getVisibility() == View.GONE) {
                    transparentDiv.setVisibility(View.VISIBLE);
                    condiftionPanel.setVisibility(View.VISIBLE);
                    conditionListView.setVisibility(View.VISIBLE);
                    conditionListView.startAnimation(animationEnter);
                    conditionListView.bringToFront();
                }
                if (state.isSwitch()) {
                    conditionData.clear();
                    if (state.currentShow == CONDITION_SORT) {
                        conditionData.addAll(sortCondition);
                    } else {
                        List<SearchCategoryVO> childist = categCondition;
                        // For a path of length n this descends n-1 levels, so the last index
                        // selects a row within the shown list. For example, [2,1] shows the
                        // children of categCondition[2] with row 1 highlighted.
                        for (int i = 1; i < state.categIndexs.size(); i++) {
                            childist = childist.get(state.categIndexs.get(i - 1)).getChildCategoryList();
                        }
                        conditionData.addAll(childist);
                    }
                    int position = state.getPosition();
                    if (position == -1) {
                        position = 0;
                    }
                    conditionAdapter.setSelected(position);
                    conditionListView.setAdapter(conditionAdapter);
                    // Scrolls so one row above the highlighted one stays visible: position 5
                    // scrolls to row 4, and position 0 stays at 0.
                    int autoLocation = Math.max(0, position - 1);
                    conditionListView.setSelection(autoLocation);
                }
                break;
        }
        updateTabState();
    }

    /**
     * Colours the active tab red and the others black. The category tab turns grey when only the
     * id -1 entry exists. When the drop-down closes, it resolves the selected category and sort,
     * shows their names, and passes them with the area to setCondition. A detected change starts
     * queryCategory, whose reply then reloads the deals.
     */
    private void updateTabState() {
        switch (state.currentShow) {
            case CONDITION_NONE : {
                sortTypeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_buttom));
                sortTextView.setTextColor(getResources().getColor(R.color.black));
                headerSortTextView.setTextColor(getResources().getColor(R.color.black));
                // More than one entry means at least one real category beside the id -1 entry, so
                // the category tab is shown as usable.
                if (categCondition.size() > 1) {
                    categImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_buttom));
                    categTextView.setTextColor(getResources().getColor(R.color.black));
                    headerCategTextView.setTextColor(getResources().getColor(R.color.black));
                }else{
                    categImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_buttom));
                    categTextView.setTextColor(Color.rgb(153, 153, 153));
                    headerCategTextView.setTextColor(Color.rgb(153, 153, 153));
                }
                SearchCategoryVO sccVO = findSearchCategoryVO(CONDITION_CATEG);
                if(sccVO != null){
                    categTextView.setText(getSpanableName(sccVO,false));
                    headerCategTextView.setText(getSpanableName(sccVO,false));
                }
                SearchCategoryVO scsVO = findSearchCategoryVO(CONDITION_SORT);
                if(scsVO != null){
                    sortTextView.setText(scsVO.getCategoryName());
                    headerSortTextView.setText(scsVO.getCategoryName());
                }
                // Uses the stored groupon area and falls back to User.provinceId when nothing was
                // stored; setCondition unboxes areaId, so it has to be set here first.
                areaId = sp.getLong("GROUPON_SHAREDPREFERENCES_AREAID", 0L);
                if(areaId == 0L){
                    areaId = User.provinceId;
                }
                // The sort entry's id is the sort type, 0 to 4, as set up in prepareStaticData.
                searchParameter.setCondition(promotionId,promotionLevelId,sccVO.getCategoryId(),scsVO.getCategoryId().intValue());
                if(searchParameter.isChanged){
                    showProgress();
                    queryCategory();
                }
                break;
            }
            case CONDITION_CATEG : {
                categImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_top));
                categTextView.setTextColor(getResources().getColor(R.color.red));
                headerCategTextView.setTextColor(getResources().getColor(R.color.red));
                sortTypeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_buttom));
                sortTextView.setTextColor(getResources().getColor(R.color.black));
                headerSortTextView.setTextColor(getResources().getColor(R.color.black));
                SearchCategoryVO scc = findSearchCategoryVO(CONDITION_CATEG);
                if(scc != null){
                    categTextView.setText(getSpanableName(scc,false));
                    headerCategTextView.setText(getSpanableName(scc,false));
                }
                break;
            }
            case CONDITION_SORT : {
                sortTypeImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_top));
                sortTextView.setTextColor(getResources().getColor(R.color.red));
                headerSortTextView.setTextColor(getResources().getColor(R.color.red));
                if (categCondition.size() > 1) {
                    categImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_buttom));
                    categTextView.setTextColor(getResources().getColor(R.color.black));
                    headerCategTextView.setTextColor(getResources().getColor(R.color.black));
                }else{
                    categImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_buttom));
                    categTextView.setTextColor(Color.rgb(153, 153, 153));
                    headerCategTextView.setTextColor(Color.rgb(153, 153, 153));
                }
                SearchCategoryVO scs = findSearchCategoryVO(CONDITION_SORT);
                if(scs != null){
                    sortTextView.setText(scs.getCategoryName());
                    headerSortTextView.setText(scs.getCategoryName());
                }
                break;
            }
        }
    }

    /**
     * Follows an index path from the top list through child lists: path [1,3] returns
     * list[1].getChildCategoryList()[3]. It returns null for a type other than category or sort
     * and for an empty path.
     */
    private SearchCategoryVO findSearchCategoryVO(int type) {
        ArrayList<SearchCategoryVO> list;
        ArrayList<Integer> indexs;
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
                sc = sc.getChildCategoryList().get(indexs.get(i));
            }
        }
        return sc;
    }

    /**
     * Wires the fixed tab row and a copy of it added as the list header, plus the list/grid switch
     * placed in the pull-to-refresh header. It restores the view mode and sets up clicks for deals
     * and condition rows. It also makes sure a groupon area id is stored, defaulting to 1 and
     * looking up the user's province when that differs.
     */
    public void initViews() {
        condiftionPanel = findViewById(R.id.type_product_type_sort_linear);
        classifyBtn = (RelativeLayout) findViewById(R.id.type_product_all_classify);
        sortBtn = (RelativeLayout) findViewById(R.id.type_product_sort_type);
        categTextView = (TextView) findViewById(R.id.type_product_all_classify_tv);
        categImageView = (ImageView) findViewById(R.id.type_product_all_classify_iv);
        sortTextView = (TextView) findViewById(R.id.type_product_sort_type_tv);
        sortTypeImageView = (ImageView) findViewById(R.id.type_product_sort_type_iv);
        conditionListView = (ListView) findViewById(R.id.condition_list);
        transparentDiv = (SearchRootLayout) findViewById(R.id.transparent_div);
        emptyView = findViewById(R.id.empty);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        pullToRefreshListView.setRefreshingLabel("");
        pullToRefreshListView.setReleaseLabel("");
        pullToRefreshListView.setPullLabel("");
        pullToRefreshListView.setPullBeyongTop(false);
        pullToRefreshListView.setDisableScrollingWhileRefreshing(false);
        pullToRefreshListView.setPullToRefreshEnabled(false);
        pullToRefreshListView.setOnPullBaseScrollChangedListener(new PullToRefreshBase.OnPullBaseScrollChanged() {
            @Override
            public void onPullBaseScrollChanged(int l, int t,int oldl,int oldt) {
                // At the very top (t == 0), any open pull header is closed and the tab row shown
                // with mode 3. Any other offset hides the row with mode 2 while results exist.
                if(t == 0){
                    if(pullToRefreshListView.isRefreshing()){
                        pullToRefreshListView.onRefreshComplete();
                    }
                    changeConditionPanel(3);
                }else{
                    changeConditionPanel(2);
                    if(t <= (- pullToRefreshListView.getHeaderHeight())){
                    }
                }
            }
        });

        // The header layout reuses the tab row's view ids, so its buttons reach the same onClick
        // cases as the fixed row; its classify button is only wired once categories arrive.
        View listHeader = getLayoutInflater().inflate(R.layout.sort_and_category,null,false);
        headerCategTextView = (TextView) listHeader.findViewById(R.id.type_product_all_classify_tv);
        headerSortTextView = (TextView) listHeader.findViewById(R.id.type_product_sort_type_tv);
        headerClassifyBtn = (RelativeLayout)listHeader.findViewById(R.id.type_product_all_classify);
        headerSortBtn = (RelativeLayout) listHeader.findViewById(R.id.type_product_sort_type);
        headerSortBtn.setOnClickListener(this);
        grouponResultListView = pullToRefreshListView.getRefreshableView();
        grouponResultListView.setFastScrollEnabled(true);
        grouponResultListView.addHeaderView(listHeader);
        View viewSwith = View.inflate(this, R.layout.view_switch, null);
        swichToList = viewSwith.findViewById(R.id.switch_to_list);
        swichToList.setOnClickListener(this);
        swichToGrid = viewSwith.findViewById(R.id.switch_to_grid);
        swichToGrid.setOnClickListener(this);
        // The pull header holds the list/grid switch rather than a refresh label. Pulling stays
        // disabled until handleResult receives deals.
        pullToRefreshListView.replaceHeaderLayout(viewSwith);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
            @Override
            public void onRefresh() {

            }
        });
        // 0: list view, 1: grid view
        lastViewMode = sp.getInt(LAST_VIEW_MODE,0);
        // Mode 0 selects the list item layout and 1 the grid one; the same value is passed as the
        // adapter's list type that bindView and the switch buttons check.
        grouponResultAdapter = new GrouponResultAdapter(this, grouponResultData,lastViewMode == 0 ? R.layout.groupon_list_view_item : R.layout.groupon_grid_view_item,lastViewMode);
        // The button for the current mode is disabled so it cannot rebuild the adapter for the
        // mode already shown.
        if(lastViewMode == 0){
            swichToList.setEnabled(false);
        }else{
            swichToGrid.setEnabled(false);
        }
        setUpListView(pullToRefreshListView, grouponResultAdapter);
        grouponResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // The parent adapter wraps the list header; header rows map to a null item, which
                // the check below ignores.
                GrouponVO item =
                        (GrouponVO) parent.getAdapter().getItem(position);
                if (item != null) {
                    Intent intent = new Intent(GrouponHomeActivity.this, GrouponSummaryActivity.class);
                    // Passes the deal id and the applied category id to the detail screen.
                    intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", item.getId());
                    intent.putExtra("GROUPON_DETAIL_INTENT_CATAGORYID", searchParameter.sp.getCategoryId());
                    startActivity(intent);
                }
            }
        });
        sortBtn.setOnClickListener(this);
        conditionAdapter = new ConditionAdapter(this, conditionData);
        conditionListView.setAdapter(conditionAdapter);
        conditionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Below the top level, row 0 is the back entry added by expandChild, so clicking
                // it pops one level. Otherwise the clicked row replaces the last index; a leaf
                // closes the drop-down, which applies the filter, and a branch opens its children.
                // For example, at path [3] clicking leaf row 5 gives [5] and closes.
                SearchCategoryVO cd = conditionData.get(position);
                if (position == 0 && state.getDeep() != 1) {
                    state.collapse();
                } else {
                    state.changeSelection(position);
                    if (cd.getChildCategoryList() == null || cd.getChildCategoryList().size() == 0) {
                        state.setShowing(CONDITION_NONE);
                    } else {
                        state.expandChild(categCondition, conditionData, position, cd.getCategoryId(), cd.getCategoryName());
                    }
                }
                toggleCondition();
            }
        });
        setProviceBtn();
        // First run without a stored area: area 1 and the default name are stored. If the user's
        // province is not 1, the area list is fetched, and its reply in handleResult picks the
        // area matching the province.
        areaId = sp.getLong("GROUPON_SHAREDPREFERENCES_AREAID", 0L);
        if(areaId == 0L){
            User.aeraId = 1L;
            sp.edit().putLong("GROUPON_SHAREDPREFERENCES_AREAID", 1L).putString("GROUPON_SHAREDPREFERENCES_AREANAME", "上海").commit();
            if(User.provinceId != 1L) {
                MainAsyncTask mainAsyncTask = new MainAsyncTask("getGrouponAreaList", handler, R.id.groupon_getgrouponarealist);
                mainAsyncTask.execute(DBHelper.getTrader());
            }
        }else{
            User.aeraId = areaId;
        }
        String areaName = sp.getString("GROUPON_SHAREDPREFERENCES_AREANAME", "上海");
        setProviceBtn(areaName);
        // Only on the first visit: expands the pull header to show the view switch, hides the
        // empty view and the tab row, then stores the flag as false.
        if(sp.getBoolean(FIRST_TIME_USE_GROUPON_HOME,true)){
            pullToRefreshListView.setRefreshing();
            pullToRefreshListView.setEmptyView(null);
            condiftionPanel.setVisibility(View.GONE);
            sp.edit().putBoolean(FIRST_TIME_USE_GROUPON_HOME,false).commit();
        }
    }

    @Override
    protected void onResume() {
        // Runs toggleCondition on every resume, so updateTabState re-reads the stored area and
        // re-applies the condition. On the first resume this applies the initial condition and, if
        // setCondition reports a change, starts the queries.
        toggleCondition();
        super.onResume();
    }

    /**
     * The title's left button closes an open drop-down before it navigates home. Each tab button
     * toggles its own list and, if the other list is open, switches to it. The switch buttons
     * rebuild the result adapter for the other layout.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.common_title_left_btn: {
                if (conditionListView.getVisibility() == View.VISIBLE) {
                    state.setShowing(CONDITION_NONE);
                    toggleCondition();
                    break;
                }
                Intent homeIntent = new Intent();
                homeIntent.setClass(this,HomeActivity.class);
                startActivity(homeIntent);
                finish();
                break;
            }
            case R.id.common_title_province_btn: {
                Intent intent = new Intent(this, GrouponAreaActivity.class);
                startActivityForResult(intent,R.id.common_title_province_btn);
                break;
            }
            case R.id.type_product_all_classify: {
                state.setShowing(state.currentShow == CONDITION_CATEG ? CONDITION_NONE : CONDITION_CATEG);
                // Collapses the pull header and shows the tab row so the drop-down opens below
                // visible tabs.
                pullToRefreshListView.onRefreshComplete();
                condiftionPanel.setVisibility(View.VISIBLE);
                toggleCondition();
                break;
            }
            case R.id.type_product_sort_type: {
                state.setShowing(state.currentShow == CONDITION_SORT ? CONDITION_NONE : CONDITION_SORT);
                pullToRefreshListView.onRefreshComplete();
                condiftionPanel.setVisibility(View.VISIBLE);
                toggleCondition();
                break;
            }
            case R.id.type_keyword_search_edittext: {

                Intent searchIntent=new Intent();
                searchIntent.setClass(this,com.torromex.main.SearchActivity.class);
                startActivity(searchIntent);
                break;
            }
            case R.id.switch_to_list: {
                swichToList.setEnabled(false);
                swichToGrid.setEnabled(true);
                pullToRefreshListView.onRefreshComplete();
                if(grouponResultAdapter.getListType() != 0){
                    // After 200 ms it stores the new mode and puts a new list-mode adapter over
                    // the same data. The scroll listener is attached again because it is bound to
                    // the adapter instance.
                    pullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastViewMode = 0;
                            sp.edit().putInt(LAST_VIEW_MODE,lastViewMode).commit();
                            grouponResultAdapter = new GrouponResultAdapter(GrouponHomeActivity.this, grouponResultData,R.layout.groupon_list_view_item,lastViewMode);
                            grouponResultListView.setAdapter(grouponResultAdapter);
                            seListOnScrollListener(pullToRefreshListView, grouponResultAdapter);
                        }
                    },200);
                }
                break;
            }
            case R.id.switch_to_grid: {
                swichToList.setEnabled(true);
                swichToGrid.setEnabled(false);
                pullToRefreshListView.onRefreshComplete();
                // The check skips the rebuild when the adapter is already in grid mode.
                if(grouponResultAdapter.getListType() != 1){
                    pullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastViewMode = 1;
                            sp.edit().putInt(LAST_VIEW_MODE,lastViewMode).commit();
                            grouponResultAdapter = new GrouponResultAdapter(GrouponHomeActivity.this, grouponResultData,R.layout.groupon_grid_view_item,lastViewMode);
                            grouponResultListView.setAdapter(grouponResultAdapter);
                            seListOnScrollListener(pullToRefreshListView, grouponResultAdapter);
                        }
                    },200);

                }
                break;
            }
            default: {
                super.onClick(view);
                break;
            }
        }
    }

    /**
     * <p>
     * Title: parsePriceRange
     * </p>
     * <p>
     * Description:分割价格区间
     * </p>
     * 
     * @param pr
     *            价格区间对象
     * @return String
     */
    public static String parsePriceRange(PriceRange pr) {
        // Formats a price range as "start,end": 100 to 200 gives "100,200", an end at or above
        // Integer.MAX_VALUE gives the open form "100,", and 0 to 0 gives "" for no range.
        if (pr.getStart() == 0 && pr.getEnd() == 0) {
            return "";
        }else if (pr.getEnd() >= Integer.MAX_VALUE) {
            return (pr.getStart() + ",");
        } else {
            return (pr.getStart() + "," + pr.getEnd());
        }
    }

    /**
     * Back closes an open drop-down and consumes the key; otherwise the base class handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDespose;
        if (keyCode == KeyEvent.KEYCODE_BACK && conditionListView.getVisibility() == View.VISIBLE) {
            state.setShowing(CONDITION_NONE);
            toggleCondition();
            isDespose = true;
        } else {
            isDespose = super.onKeyDown(keyCode, event);
        }
        return isDespose;
    }

    /**
     * <p>
     * Title: handleResult
     * </p>
     * <p>
     * Description:处理后台返回的数据
     * </p>
     * 
     * @param msg
     *            {@link Message}
     */
    public void handleResult(Message msg) {
        switch (msg.what) {
            case R.id.home_get_location: {
                // The province reply is saved through saveNewProvice and the cart count is
                // refreshed.
                saveNewProvice((Long) msg.obj);
                getCartCount();
                break;
            }
            case R.id.groupon_getcurrentgrouponlist: {
                // A page's rows are appended to the shared list; a null reply appends nothing but
                // still goes to refreshListView with a null page.
                Page<GrouponVO> page = null;
                if (msg.obj != null) {
                    page = (Page<GrouponVO>) msg.obj;
                    List<GrouponVO> list = page.getObjList();
                    if (list != null) {
                        grouponResultData.addAll(list);
                    }
                }
                refreshListView(grouponResultListView, grouponResultAdapter, page);
                // The toast appears when totalSize is positive and the loaded row count equals it.
                if (totalSize > 0 && grouponResultData.size() == totalSize) {
                    showToast("所有商品加载完成");
                }
                // With no rows, the tab row and empty view are shown and pulling is disabled. With
                // rows, pulling is enabled so the view-switch header can be reached.
                if (grouponResultData.size() == 0) {
                    changeConditionPanel(3);
                    pullToRefreshListView.setEmptyView(emptyView);
                    pullToRefreshListView.setPullToRefreshEnabled(false);
                } else {
                    if(pullToRefreshListView.isRefreshing()){
                        changeConditionPanel(2);
                    }
                    pullToRefreshListView.setEmptyView(null);
                    pullToRefreshListView.setPullToRefreshEnabled(true);
                }
                break;
            }
            case R.id.groupon_getgrouponarealist: {
                if(msg.obj != null){
                    List<GrouponAreaVO> listGrouponAreaVO = (List<GrouponAreaVO>) msg.obj;
                    // The first area whose province id matches User.provinceId is stored. If none
                    // matches, the id 1 stored by initViews stays, and a null reply stores id 1
                    // with the default name.
                    for (int i = 0; i < listGrouponAreaVO.size(); ++i) {
                        GrouponAreaVO grouponAreaVO = listGrouponAreaVO.get(i);
                        if (User.provinceId == grouponAreaVO.getProvinceId()) {
                            areaId = grouponAreaVO.getId();
                            sp.edit().putLong("GROUPON_SHAREDPREFERENCES_AREAID", areaId).putString("GROUPON_SHAREDPREFERENCES_AREANAME", grouponAreaVO.getName()).commit();
                            break;
                        }
                    }
                }else{
                    areaId = 1L;
                    sp.edit().putLong("GROUPON_SHAREDPREFERENCES_AREAID", 1L).putString("GROUPON_SHAREDPREFERENCES_AREANAME", "上海").commit();
                }
                String areaName = sp.getString("GROUPON_SHAREDPREFERENCES_AREANAME", "上海");
                setProviceBtn(areaName);
                // Re-runs toggleCondition so updateTabState reads the new area and re-queries if
                // it changed.
                toggleCondition();
                break;
            }
            case R.id.groupon_getgrouponcategorylist: {
                if (msg.obj != null) {
                    // Rebuilds the top category level from the reply: the id -1 entry first, then
                    // one entry per category with its count. This also drops the intent category
                    // prepareStaticData added.
                    categCondition.clear();
                    SearchCategoryVO allcate = new SearchCategoryVO();
                    allcate.setCategoryName("全部分类");
                    allcate.setCategoryId(-1L);
                    categCondition.add(allcate);
                    List<GrouponCategoryVO> listGrouponCategoryVO = (List<GrouponCategoryVO>) msg.obj;
                    for (GrouponCategoryVO grouponCategoryVO : listGrouponCategoryVO) {
                        SearchCategoryVO category = new SearchCategoryVO();
                        category.setCategoryName(grouponCategoryVO.getName());
                        category.setCategoryId(grouponCategoryVO.getId());
                        category.setNum((long) grouponCategoryVO.getCount());
                        categCondition.add(category);
                    }
                    // The classify buttons only get a click listener when real categories exist,
                    // matching the grey state used by updateTabState.
                    if (categCondition.size() > 1) {
                        classifyBtn.setOnClickListener(this);
                        headerClassifyBtn.setOnClickListener(this);
                    } else {
                        classifyBtn.setOnClickListener(null);
                        headerClassifyBtn.setOnClickListener(null);
                    }
                    if (categCondition.size() > 0) {
                        if (categCondition.size() > 1) {
                            categImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_buttom));
                            categTextView.setTextColor(getResources().getColor(R.color.black));
                            headerCategTextView.setTextColor(getResources().getColor(R.color.black));
                        } else {
                            categImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_buttom));
                            categTextView.setTextColor(Color.rgb(153, 153, 153));
                            headerCategTextView.setTextColor(Color.rgb(153, 153, 153));
                        }
                    }
                    if (state != null) {
                        // Resets the category path to the index of each entry whose id equals the
                        // applied category id, or to [0] if none matches. For example, applied id
                        // 57 at index 3 gives [3].
                        state.categIndexs.clear();
                        for (int i = 0; i < categCondition.size(); i++) {
                            if (categCondition.get(i).getCategoryId().equals(searchParameter.sp.getCategoryId())) {
                                state.categIndexs.add(Integer.valueOf(i));
                            }
                        }
                        if (state.categIndexs.size() == 0) {
                            state.categIndexs.add(Integer.valueOf(0));
                        }
                    }
                }
                // Even when the reply is null, the old deals are cleared and startQuery is called
                // with the result list and adapter.
                grouponResultData.clear();
                grouponResultAdapter.notifyDataSetChanged();
                pullToRefreshListView.setPullToRefreshEnabled(false);
                startQuery(grouponResultListView, grouponResultAdapter);
                break;
            }
            case R.id.user_changeprovince: {
                TheLogger.log("user_changeprovince");
                cancelProgress();
                if (msg.obj != null) {
                    Integer intResult = (Integer) msg.obj;
                    // A result of 1 means the province change succeeded; the new province id is
                    // read as a string from the message bundle.
                    if (Integer.valueOf(1).equals(intResult)) {
                        saveNewProvice(Long.valueOf(msg.getData().getString("changeProvince")));
                    } else {
                        showToast(R.string.homepersonal_changeprovince_fail);
                    }
                }
                break;
            }
            case R.id.user_updatecartproductunlogin: {
                TheLogger.log("user_updatecartproductunlogin");
                cancelProgress();
                // For a user who is not logged in, the local cart is filtered against the returned
                // products and then the province is saved.
                List<ProductVO> productVOs = (List<ProductVO>) msg.obj;
                if (productVOs != null) {
                    filterLocalCart(productVOs);
                }
                saveNewProvice(Long.valueOf(msg.getData().getString("changeProvince")));
                break;
            }
            default: {
                super.handleResult(msg);
                break;
            }
        }
    }

    /**
     * Keeps only local-cart products whose product id appears in the returned list, writes the
     * result back as JSON and sets Cart.cartTotal from it. A missing stored cart gives null from
     * Gson, so an empty list is written. A product matching several returned entries is added once
     * per match.
     */
    private void filterLocalCart(List<ProductVO> productVOs) {
        List<ProductVO> productVOList = new Gson().fromJson(
                spCache.getString("localCart", ""), new TypeToken<List<ProductVO>>() {
                }.getType());
        List<ProductVO> newProductVOList = new ArrayList<ProductVO>();
        if (productVOList != null) {
            for (ProductVO productVO : productVOList) {
                for (ProductVO pVO : productVOs) {
                    if (productVO.getProductId().equals(pVO.getProductId())) {
                        newProductVOList.add(productVO);
                    }
                }
            }
        }
        spCache.edit().putString("localCart", new Gson().toJson(newProductVOList)).commit();
        Cart.cartTotal = newProductVOList == null ? 0 : newProductVOList.size();
        setCartImage();
    }

    /**
     * Which drop-down is open, plus one index path per drop-down. Each path's last element is the
     * selected row in the level being shown, and the earlier elements choose parents from the top
     * down.
     */
    private static class ConditionState {
        protected int lastShow = CONDITION_NONE;
        protected int currentShow = CONDITION_NONE;
        protected ArrayList<Integer> categIndexs = new ArrayList<Integer>();
        protected ArrayList<Integer> sortIndexs = new ArrayList<Integer>();

        /**
         * <p>
         * Title: setShowing
         * </p>
         * <p>
         * Description: 设置条件显示状态
         * </p>
         * 
         * @param show
         */
        public void setShowing(int show) {
            // Keeps the previous mode in lastShow before switching to the new one.
            lastShow = currentShow;
            currentShow = show;
        }

        /**
         * <p>
         * Title: isSwitch
         * </p>
         * <p>
         * Description:选项卡是否切换
         * </p>
         * 
         * @return boolean 是否切换
         */
        public boolean isSwitch() {
            // Returning true makes toggleCondition refill the drop-down on every open.
            return true;
        }

        /**
         * <p>
         * Title: getPosition
         * </p>
         * <p>
         * Description:获取listview选择的段
         * </p>
         * 
         * @return int 选择的段
         */
        public int getPosition() {
            // The last index of the open drop-down's path, or -1 when nothing is open or the path
            // is empty; toggleCondition treats -1 as row 0.
            return (currentShow == CONDITION_CATEG ? categIndexs.size() > 0 ?
                    categIndexs.get(categIndexs.size() - 1) :
                    -1 : currentShow == CONDITION_SORT ? sortIndexs.size() > 0 ?
                    sortIndexs.get(sortIndexs.size() - 1) :
                    -1 : -1);
        }

        /**
         * <p>
         * Title: getDeep
         * </p>
         * <p>
         * Description:
         * </p>
         * 
         * @return int 选择的列表层级
         */
        public int getDeep() {
            // Length of the open drop-down's path; it is 1 when nothing is open, so row 0 counts
            // as an ordinary top-level row.
            return (currentShow == CONDITION_CATEG ? categIndexs.size() : currentShow == CONDITION_SORT ? sortIndexs.size() : 1);
        }

        /**
         * Pops the last index, returning to the parent level; the click handler only calls it
         * below the top level.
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
         * Replaces the last index, keeping the depth, so the clicked row becomes the selection
         * within the current level.
         */
        public void changeSelection(int position) {
            switch (currentShow) {
                case CONDITION_CATEG:
                    categIndexs.remove(categIndexs.size() - 1);
                    categIndexs.add(position);
                    break;
                case CONDITION_SORT:
                    sortIndexs.remove(sortIndexs.size() - 1);
                    sortIndexs.add(position);
                    break;
            }
        }

        /**
         * Pushes index 1 and walks to the child list of the just-selected entry. On the first
         * visit, which it detects because the first child's id is not -1, it inserts a back entry
         * with id -1 at row 0 and a copy of the parent at row 1. That changes the shared child
         * list in place, so later visits do not insert them again. For example, path [2] becomes
         * [2,1], showing back, parent, then children.
         */
        public void expandChild(List<SearchCategoryVO> src, List<SearchCategoryVO> desc, int position, Long categoreid, String name) {
            List<SearchCategoryVO> childist = src;
            if (currentShow == CONDITION_CATEG) {
                categIndexs.add(1);
                for (int i = 1; i < categIndexs.size(); i++) {
                    childist = childist.get(categIndexs.get(i - 1)).getChildCategoryList();
                }
            } else if (currentShow == CONDITION_SORT) {
                sortIndexs.add(1);
                for (int i = 1; i < sortIndexs.size(); i++) {
                    childist = childist.get(sortIndexs.get(i - 1)).getChildCategoryList();
                }
            }
            if (getDeep() > 1 && !new Long(-1).equals(childist.get(0).getCategoryId())) {
                SearchCategoryVO sc = new SearchCategoryVO();
                sc.setCategoryName("返回上级");
                sc.setCategoryId(-1L);
                childist.add(0, sc);
                SearchCategoryVO sc1 = new SearchCategoryVO();
                sc1.setCategoryName(name);
                sc1.setCategoryId(categoreid);
                childist.add(1, sc1);
            }
            // toggleCondition, called right after by the click handler, clears desc and refills it
            // from the same path.
            desc.addAll(childist);
        }
    }

    /**
     * Draws the drop-down rows. The selected row gets a marker and a grey background, row 0 below
     * the top level gets the back icon, and row 1 there shows the parent's name inside a fixed
     * prefix and parentheses. Rows with children get an arrow, and other rows show their name with
     * the count.
     */
    private static class ConditionAdapter extends BaseAdapter {
        /**
         * Row to highlight; toggleCondition sets it before re-attaching the adapter.
         */
        private int selection = DEFAULT_SELECTION;
        private LayoutInflater layoutInflater;
        private ArrayList<SearchCategoryVO> data;
        private ConditionState state = null;

        public ConditionAdapter(Context context, ArrayList<SearchCategoryVO> data) {
            layoutInflater = LayoutInflater.from(context);
            this.data = data;
        }

        public void setState(ConditionState state) {
            this.state = state;
        }

        public void setSelected(int selection) {
            this.selection = selection;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            SearchCategoryVO scvo = data.get(position);
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.type_product_sort_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.type_product_sort_list_item_iv);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.type_product_sort_list_item_tv);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.type_product_sort_list_item_back);
                viewHolder.rightArrow = (ImageView) convertView.findViewById(R.id.right_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position == selection) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.rgb(235, 235, 235));
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(Color.rgb(255, 255, 255));
            }
            if (position == 0 && state != null && state.getDeep() != 1) {
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
            if (position == 1 && state != null && state.getDeep() > 1) {
                viewHolder.textView.setText(setSpan("全部(" + scvo.getCategoryName() + ")"));
            } else {
                viewHolder.textView.setText(getSpanableName(scvo, true));
            }

            if (scvo.getChildCategoryList() == null || scvo.getChildCategoryList().size() == 0) {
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
     * Wraps the parameter object sent with queries. The constructor fixes keyword, brand,
     * attributes, price range and filter. setCondition records whether anything relevant changed
     * since the last call.
     */
    private class SearchParametor {
        public SearchParameterVO sp = null;
        public boolean isChanged = false;

        public SearchParametor() {
            sp = new SearchParameterVO();
            sp.setKeyword("");
            sp.setBrandId(0L);
            sp.setAttributes("");
            sp.setPriceRange("");
            sp.setFilter("0");
        }

        /**
         * isChanged is true when the keyword, category, sort type or area differs, or when a
         * non-null promotion id differs. Example: category -1 to 12 sets it; a second call with
         * the same values clears it. The new values are stored either way, and User.aeraId is
         * synced to areaId.
         */
        public void setCondition(Long promotionId, Long promotionLevelId, Long categoryId, Integer sortType) {
            if ((promotionId != null && !promotionId.equals(sp.getPromotionId()))
                    || (promotionLevelId != null && !promotionLevelId.equals(sp.getPromotionLevelId()))
                    || !categoryId.equals(sp.getCategoryId())
                    || !sortType.equals(sp.getSortType())
                    || (keywordsSearch != null && !keywordsSearch.equals(sp.getKeyword()))
                    || User.aeraId != areaId.longValue()) {
                isChanged = true;
                if (User.aeraId != areaId.longValue()) {
                    User.aeraId = areaId;
                }
            } else {
                isChanged = false;
            }
            sp.setKeyword(keywordsSearch);
            sp.setPromotionId(promotionId);
            sp.setPromotionLevelId(promotionLevelId);
            sp.setCategoryId(categoryId);
            sp.setSortType(sortType);
        }
    }

    /**
     * Binds deal rows for both the list and grid layouts; the list type chosen at construction
     * decides the image sizing.
     */
    private class GrouponResultAdapter extends ListAdapterBase<GrouponVO> {
        public GrouponResultAdapter(Context context, List<GrouponVO> data, int itemLayoutRes, int listType) {
            super(context, data, itemLayoutRes, listType);
        }

        @Override
        public void bindView(ViewGroup parent, View itemView, GrouponVO data, GrouponVO nextData) {
            GrouponVO product = data;
            // Views are looked up once per item view and cached in its tag.
            ViewHolder viewHolder = (ViewHolder) itemView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) itemView.findViewById(R.id.product_picture_1);
                viewHolder.priceTextView = (TextView) itemView.findViewById(R.id.price_1);
                viewHolder.marketPriceTextView = (TextView) itemView.findViewById(R.id.price_delete_1);
                viewHolder.statusTextView = (TextView) itemView.findViewById(R.id.product_state_1);
                viewHolder.attrTextView = (TextView) itemView.findViewById(R.id.product_name_1);
                viewHolder.nameTextView = (TextView) itemView.findViewById(R.id.product_title);
                itemView.setTag(viewHolder);
            }
            viewHolder.nameTextView.setText(product.getName());
            viewHolder.imageView.clearAnimation();
            String url = product.getMiniImageUrl();
            if (!TextUtils.isEmpty(url)) {
                // The URL is stored in the image view's tag before loading. The extra argument is
                // passed only when Config.isDownloadImg is false.
                viewHolder.imageView.setTag(url);
                if (Config.isDownloadImg()) {
                    imageLoader.loadImage(url, viewHolder.imageView);
                } else {
                    imageLoader.loadImage(url, viewHolder.imageView, Integer.valueOf(1));
                }
            } else {
                viewHolder.imageView.setTag(null);
                viewHolder.imageView.setImageDrawable(null);
                viewHolder.imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_160x160));
            }
            if (product.getPrice() != null) {
                Util.setPriceSpan(viewHolder.priceTextView, String.valueOf(Util.getDecimalPoint(product.getPrice().doubleValue())));
            } else {
                viewHolder.priceTextView.setText("");
            }
            if (product.getProductVO() != null && product.getProductVO().getPrice() != null && product.getProductVO().getPrice() > 0) {
                // setFlags replaces all paint flags, so anti-aliasing is set again after the
                // strike-through. The market price is shown with two decimals only when it is
                // positive.
                TextPaint tp = viewHolder.marketPriceTextView.getPaint();
                tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tp.setAntiAlias(true);
                viewHolder.marketPriceTextView.setText("￥"+new DecimalFormat("0.00").format(product.getProductVO().getPrice()));
                viewHolder.marketPriceTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.marketPriceTextView.setText(" ");
                viewHolder.marketPriceTextView.setVisibility(View.INVISIBLE);
            }

            viewHolder.attrTextView.setText(data.getPeopleNumber() + "人已购买");
            // grid view: scale the picture to the item width
            if(getListType() == 1){
                // Grid cells scale the picture to 95% of the parent width at a 3:2 ratio, and only
                // the height is applied. For a 720-px parent: 684 wide, 456 tall.
                int picWidth = (int) (parent.getWidth() * 9.5f / 10.0f);
                int picHeight = (int) (picWidth * 200.0f / 300.0f);
                ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
                layoutParams.height = picHeight;
                viewHolder.imageView.setLayoutParams(layoutParams);
            }
        }

        private class ViewHolder {
            public ImageView imageView;
            public TextView priceTextView;
            public TextView marketPriceTextView;
            public TextView statusTextView;
            public TextView attrTextView;
            public TextView nameTextView;
        }
    }

    /**
     * Holder for filter choices. Its defaults match the fixed values SearchParametor puts in its
     * parameter object: filter "0", brand 0, and empty attributes and price range.
     */
    public static class Sift {
        public HashMap<String, FacetValue> map;
        public List<String> listName;
        public int merchantType = ALL_SITE;
        public SearchCategoryVO searchCategoryVO;
        public PriceRange priceRangeSift;
        public String filter = "0";
        public Long brandId = 0L;
        public String attributes = "";
        public String priceRange = "";
    }

    @Override
    public void changeConditionPanel(int type) {
        if(type == 0){
            if(condiftionPanel.getVisibility() == View.GONE && grouponResultData.size() > 0){
                condiftionPanel.setVisibility(View.VISIBLE);
                condiftionPanel.startAnimation(animationEnter);
            }
        }else if(type == 1){
            if(condiftionPanel.getVisibility() == View.VISIBLE && grouponResultData.size() > 0){
                condiftionPanel.setVisibility(View.GONE);
                condiftionPanel.startAnimation(animationExit);
            }
        }else if(type == 2){
            if(grouponResultData.size() > 0){
                condiftionPanel.setVisibility(View.GONE);
            }
        }else if(type == 3){
            condiftionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends "(count)" only when withNum is set and a count exists. For example, count 12 gives
     * "Name(12)" with "(12)" in grey. The tabs pass false.
     */
    private static SpannableStringBuilder getSpanableName(SearchCategoryVO sc, boolean withNum) {
        String str = sc.getCategoryName() + (withNum ? sc.getNum() == null ? "" : "(" + sc.getNum() + ")" : "");
        return setSpan(str);
    }

    private static SpannableStringBuilder setSpan(String str) {
        SpannableStringBuilder txt = new SpannableStringBuilder(str);
        try {
            // Without parentheses, indexOf returns -1 and setSpan throws; the catch then returns
            // the text without colouring.
            txt.setSpan(new ForegroundColorSpan(Color.GRAY),
                    str.indexOf("("), str.indexOf(")") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
        }
        return txt;
    }

    /**
     * Fetches categories for User.aeraId; the reply in handleResult rebuilds the category list and
     * starts the deal query.
     */
    private void queryCategory() {
        MainAsyncTask mainAsyncTask = new MainAsyncTask("getGrouponCategoryList", handler, R.id.groupon_getgrouponcategorylist);
        mainAsyncTask.execute(DBHelper.getTrader(), Long.valueOf(User.aeraId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful return from the area picker. It stores the area, updates the
        // button and re-applies the condition. If the area's province differs from the user's, it
        // requests a province change, whose reply arrives under home_get_location.
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case R.id.common_title_province_btn: {
                        GrouponAreaVO grouponAreaVO = (GrouponAreaVO) data.getSerializableExtra("groupon_area_vo");
                        sp.edit().putLong("GROUPON_SHAREDPREFERENCES_AREAID", grouponAreaVO.getId()).putString("GROUPON_SHAREDPREFERENCES_AREANAME", grouponAreaVO.getName()).commit();
                        areaId = grouponAreaVO.getId();
                        setProviceBtn(grouponAreaVO.getName());
                        toggleCondition();
                        TheLogger.log("User.provinceId="+User.provinceId+"  grouponAreaVO.getProvinceId()="+grouponAreaVO.getProvinceId());
                        if(User.provinceId != grouponAreaVO.getProvinceId()){
                            changeProvince(grouponAreaVO.getProvinceId(),handler,R.id.home_get_location);
                        }
                        break;
                    }
                    default:
                        break;
                }
            default:
                break;
        }
    }
}
