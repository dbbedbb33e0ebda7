/*
 * Shows a list of top-level categories fetched by a background query, and opens the next category
 * level for a tapped row. initViews builds the adapter over listCategoryVO, wires the clicks and
 * then starts the query. handleResult appends the returned page to that same list, which the
 * adapter reads, and then refreshes the view. A search field that takes no typing acts as a button
 * that opens the search screen. The nested adapter fills each row with an icon, a name and a
 * slash-joined line of child category names.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torromex.adapter.ListAdapterBase;
import com.mivilor.main.Config;
import com.mivilor.net.DBHelper;
import com.mivilor.net.ImageLoaderUtil;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.TheLogger;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.product.CategoryVO;

import java.util.ArrayList;
import java.util.List;

public class TypeFirstActivity extends MainActivity {
    /**
     * Shared with the adapter built in initViews, so rows appended here by handleResult are the
     * rows the list shows; nothing in this class clears it.
     */
    private final ArrayList<CategoryVO> listCategoryVO = new ArrayList<CategoryVO>();
    private ListView listView;
    private BaseAdapter baseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView(-1);
        setContentView(R.layout.type_first);
        initViews();
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        baseAdapter = new FirstTypeListAdpater(this, listCategoryVO, R.layout.types_list_item, imageLoader);
        setUpListView(listView, baseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                String advCode = listCategoryVO.get(position).getAdvCode();
                // TypeSecondActivity parses this string with Long.parseLong, so any advCode that
                // is null, empty or has non-digit characters is not passed on.
                if (!TextUtils.isEmpty(advCode) && TextUtils.isDigitsOnly(advCode)) {
                    intent.setClass(TypeFirstActivity.this, TypeSecondActivity.class);
                    intent.putExtra("TYPES_INTENT_CATEGORYID", advCode);
                    intent.putExtra("TYPES_INTENT_CATEGORYNAME", listCategoryVO.get(position).getCategoryName());
                    startActivity(intent);
                } else {
                    TheLogger.log("advCode is correct");
                }

            }
        });

        // The field takes no typed input, no cursor movement and no focus, so a tap reaches
        // onClick instead of opening a keyboard, and the field behaves like a button.
        EditText et = (EditText) findViewById(R.id.type_keyword_search_edittext);
        et.setInputType(InputType.TYPE_NULL);
        et.setMovementMethod(null);
        et.setOnClickListener(this);
        et.setFocusable(false);

        // Progress is shown before the query starts so the screen shows activity while the first
        // page is fetched.
        showProgress();
        startQuery(listView, baseAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the search field is handled here; any other view id falls through to the superclass
        // handler.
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

    private MainAsyncTask task;

    @Override
    public void loadData(int pageNumberToQuery) {
        // An earlier task is asked to cancel before a new one is created, so repeated calls
        // replace the pending request rather than adding a second one.
        if (task != null)
            task.cancel(true);
        // The call arguments are fixed, so pageNumberToQuery has no effect on what is requested;
        // the result reaches handleResult under the product_getcategorybyrootcategoryid id.
        task = new MainAsyncTask("getMallCategoryByRootCategoryId", handler, R.id.product_getcategorybyrootcategoryid);
        task.execute(DBHelper.getTrader(), "0", Integer.valueOf(1), Integer.valueOf(50));
    }

    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {
        case R.id.product_getcategorybyrootcategoryid:
            // A null obj means no page came back; the list keeps its current rows, and
            // refreshListView below is still called, with null as its page.
            if (msg.obj != null) {
                Page<CategoryVO> pageCategoryVO = (Page<CategoryVO>) msg.obj;
                listCategoryVO.addAll(pageCategoryVO.getObjList());
            }
            refreshListView(listView, baseAdapter, (Page<?>) msg.obj);
            break;
        default:
            super.handleResult(msg);
            break;
        }
    }

    /**
     * Row adapter for top-level categories; it keeps the image loader passed in by the activity,
     * so all rows share one loader.
     */
    static public class FirstTypeListAdpater extends ListAdapterBase<CategoryVO> {

        public FirstTypeListAdpater(Context context, List<CategoryVO> data, int itemLayoutRes, ImageLoaderUtil imageLoader) {
            super(context, data, itemLayoutRes);
            this.imgLoader = imageLoader;
        }

        private static class ViewHolder {
            ImageView categoryIcon;
            TextView categoryName;
            TextView categoryKeyTips;
        }

        private ImageLoaderUtil imgLoader;

        @Override
        public void bindView(ViewGroup parent, View itemView, CategoryVO data, CategoryVO item) {
            // Recycled row views carry their ViewHolder in the tag, so the three findViewById
            // lookups run only the first time a given view is bound.
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.categoryIcon = (ImageView) itemView.findViewById(R.id.types_icon);
                holder.categoryName = (TextView) itemView.findViewById(R.id.types_name_textview);
                holder.categoryKeyTips = (TextView) itemView.findViewById(R.id.types_kewwords_textview);
                itemView.setTag(holder);
            } 
            
            // A recycled view may still be running an animation from its previous row, so that
            // animation is stopped before the new content is set.
            holder.categoryIcon.clearAnimation();
            String url = data.getCategoryPicUrl();

            // need to judge whether url is empty or not
            
            if (!TextUtils.isEmpty(url)) {
                holder.categoryIcon.setVisibility(View.VISIBLE);
                // Config.isDownloadImg decides which loadImage overload is called; either way the
                // url is also stored as the icon's tag first.
                holder.categoryIcon.setTag(url);
                if (Config.isDownloadImg()) 
                    imgLoader.loadImage(url, holder.categoryIcon);
                else imgLoader.loadImage(url, holder.categoryIcon, 1);
                   
                
            } else {
                holder.categoryIcon.setVisibility(View.GONE);
            }
            holder.categoryName.setText(data.getCategoryName());
            // Child names are joined with "/" and the trailing slash is dropped, e.g. children
            // "Boots" and "Sandals" build "Boots/Sandals/" and show "Boots/Sandals"; an empty
            // child list leaves a visible empty line, while a null list hides the view.
            List<CategoryVO> keytips = data.getChildCategoryVOList();
            if (keytips != null) {
                StringBuffer sb = new StringBuffer();
                for (CategoryVO categoryVO : keytips) {
                    sb.append(categoryVO.getCategoryName()).append("/");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                holder.categoryKeyTips.setVisibility(View.VISIBLE);
                holder.categoryKeyTips.setText(sb.toString());
            } else {
                holder.categoryKeyTips.setVisibility(View.GONE);
            }

        }

    }

}
