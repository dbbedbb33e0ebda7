/*
 * Shows the categories under the id passed in the intent as an expandable list, with one group per
 * category and its own child categories as the group's rows. initViews reads the id, builds the
 * adapter over groupData and childData and then loads the groups. handleResult fills groupData,
 * childData and categorys in the same order, so one index names the same category in all three.
 * Group taps keep at most one group open, and a tap on a child opens search results for that child
 * category. A search field that takes no typing opens the search screen.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.torromex.view.QQListAdapter;
import com.torromex.view.QQListView;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.TheLogger;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.product.CategoryVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeSecondActivity extends MainActivity {
    private QQListAdapter qqAdapter;
    private Long categoryId;
    private MainAsyncTask task;
    private View headerView;
    private QQListView listView;

    /**
     * Each group is a map that holds its CategoryVO under "g", which the adapter shows in
     * R.id.groupto.
     */
    private final ArrayList<Map<String, CategoryVO>> groupData = new ArrayList<Map<String, CategoryVO>>();
    /**
     * childData.get(i) holds the rows of group i, each a map with its CategoryVO under "c", shown
     * in R.id.childto.
     */
    private final ArrayList<ArrayList<Map<String, CategoryVO>>> childData = new ArrayList<ArrayList<Map<String, CategoryVO>>>();
    /**
     * Category list kept in group order; queryThird looks up a group's category here by its
     * position.
     */
    private final ArrayList<CategoryVO> categorys = new ArrayList<CategoryVO>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView(-1);
        setContentView(R.layout.type_second);
        setLeftButton();
        initViews();
    }

    @Override
    public void initViews() {

        // The id travels as a string; a missing extra logs and closes the screen before any view
        // is set up, and a non-numeric string makes Long.parseLong throw NumberFormatException.
        String cateStr = getIntent().getStringExtra("TYPES_INTENT_CATEGORYID");
        if (cateStr == null) {
            TheLogger.log("categoryId not set");
            this.finish();
            return;
        }
        categoryId = Long.parseLong(cateStr);

        listView = (QQListView) findViewById(R.id.list_view);
        headerView = getLayoutInflater().inflate(R.layout.type_second_group_header, listView, false);
        qqAdapter = new QQListAdapter(this, listView, groupData, R.layout.type_second_group, new String[] { "g" },
                new int[] { R.id.groupto }, childData, R.layout.type_second_child, new String[] { "c" },
                new int[] { R.id.childto });

        listView.setAdapter(qqAdapter);
        listView.collapseWhenPushUp(true);
        listView.setHeaderView(headerView);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Status 0 is treated as closed and 1 as open; the listener returns true in every
                // case, so the list does not apply its own expand or collapse on top of this
                // handling.
                if (qqAdapter.getGroupClickStatus(groupPosition) == 0) {
                    // 闭合所有其它展开的分组，以保证任意时刻均只有一个展开
                    ExpandableListAdapter la = parent.getExpandableListAdapter();
                    int groupCount = la.getGroupCount();
                    for (int i = 0; i < groupCount; ++i) {
                        if (i != groupPosition) {
                            qqAdapter.setGroupClickStatus(i, 0);
                            parent.collapseGroup(i);
                        }
                    }

                    qqAdapter.setGroupClickStatus(groupPosition, 1);
                    parent.expandGroup(groupPosition);
                    parent.setSelectedGroup(groupPosition);

                    // query third
                    ArrayList<Map<String, CategoryVO>> childcategories = childData.get(groupPosition);
                    if (childcategories.size() == 0) { // not been loaded
                        queryThird(groupPosition);
                    }
                } else if (qqAdapter.getGroupClickStatus(groupPosition) == 1) {
                    qqAdapter.setGroupClickStatus(groupPosition, 0);
                    parent.collapseGroup(groupPosition);
                }
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // group child click
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                intent.setClass(TypeSecondActivity.this, SearchResultActivity.class);
                // The adapter's child is a map whose "c" entry is the CategoryVO; the object must
                // be Serializable for the cast on the next line to succeed.
                CategoryVO categoryVO = (CategoryVO) ((Map<String, Object>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition)).get("c");
                intent.putExtra("CategoryVOSearch", (Serializable) categoryVO);
                startActivity(intent);
                return false;
            }
        });
        EditText et = (EditText) findViewById(R.id.type_keyword_search_edittext);
        et.setInputType(InputType.TYPE_NULL);
        et.setMovementMethod(null);
        et.setOnClickListener(this);
        et.setFocusable(false);
        showProgress();
        loadData();

    }

    private void queryThird(int groupPosion) {
        // Depends on categorys and the groups sharing indices, which holds because handleResult
        // appends to both in the same order.
        CategoryVO parentCategory = categorys.get(groupPosion);
        showProgress();
        MainAsyncTask mainAsyncTask = new MainAsyncTask("getCategoryByRootCategoryId", handler, R.id.product_categories);
        // The result comes back to handleResult under R.id.product_categories, not the group-list
        // id.
        mainAsyncTask.execute(DBHelper.getTrader(), Long.valueOf(1), parentCategory.getId(), Integer.valueOf(1),
                Integer.valueOf(50));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.type_keyword_search_edittext:
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
            break;
        default:
            super.onClick(v);
            break;
        }
    };

    public void loadData() {

        // An earlier group query is asked to cancel before a new one is started, so only the
        // latest request is kept in task.
        if (task != null)
            task.cancel(true);
        task = new MainAsyncTask("getMallCategoryByRootCategoryId", handler, R.id.product_getcategorybyrootcategoryid);
        // The category id from the intent is sent as its decimal string form.
        task.execute(DBHelper.getTrader(), "" + categoryId.toString(), Integer.valueOf(1), Integer.valueOf(50));

    }

    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {
        case R.id.product_getcategorybyrootcategoryid:
            // Progress is hidden whether or not a page came back.
            cancelProgress();
            if (msg.obj != null) {
                Page<CategoryVO> page = (Page<CategoryVO>) msg.obj;
                List<CategoryVO> cates = page.getObjList();

                // Appended before the loop builds groupData and childData, keeping all three lists
                // in the same order.
                categorys.addAll(cates);
                for (CategoryVO categoryVO : cates) {

                    HashMap<String, CategoryVO> group = new HashMap<String, CategoryVO>();
                    group.put("g", categoryVO);
                    groupData.add(group);
                    ArrayList<Map<String, CategoryVO>> child = new ArrayList<Map<String, CategoryVO>>();
                    childData.add(child);

                    child.clear();

                    List<CategoryVO> level3CHilds = categoryVO.getChildCategoryVOList();
                    // add first child
                    CategoryVO allproducts = new CategoryVO();
                    allproducts.setCategoryName(categoryVO.getCategoryName());
                    allproducts.setId(categoryVO.getId());

                    HashMap<String, CategoryVO> childfirst = new HashMap<String, CategoryVO>();
                    childfirst.put("c", allproducts);
                    child.add(childfirst);

                    if (level3CHilds != null) {
                        for (CategoryVO categoryVOLevel3 : level3CHilds) {
                            HashMap<String, CategoryVO> childdata = new HashMap<String, CategoryVO>();
                            childdata.put("c", categoryVOLevel3);
                            child.add(childdata);
                        }

                    }
                }

                // The adapter is told of changes only when a page arrived; a null result leaves
                // the list as it was.
                qqAdapter.notifyDataSetChanged();
            }
            break;

        case R.id.product_categories:
            if (msg.obj != null) {

                Page<CategoryVO> pageCategoryVO = (Page<CategoryVO>) msg.obj;
                pageCategoryVO.getObjList();

            }

            break;

        default:
            // Any other message id goes to the superclass handler.
            super.handleResult(msg);
            break;
        }
    }

}
