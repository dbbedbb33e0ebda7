/*
 * Feeds a list view with rows built from one item layout, either one item per row or, in grid
 * mode, two items per row. getCount and getItem turn the item list into rows. getView inflates a
 * row or reuses a recycled one, picks the one or two items for that row and hands them to the
 * bindView hook, which subclasses override to fill the views. The data list is kept by reference,
 * so after changing it the caller has to call notifyDataSetChanged.
 */
package com.torromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 *
 * @param <T>
 */
public class ListAdapterBase<T> extends BaseAdapter {

    // 单列显示
    public static final int TYPE_LIST_VIEW = 0;
    
    //单列 图片大居中
    public static final int TYPE_LIST_VIEW_BIG = 1;
    
    // 双列显示
    public static final int TYPE_GRID_VIEW = 2;
    
    
    private LayoutInflater mInflater;
    private Context mContext;

    private List<T> mListData;
    
    /**
     * Layout resource inflated once for each new row view; each row uses the same layout.
     */
    private int mItemLayoutRes = 0;

    /**
     * Only TYPE_GRID_VIEW changes behaviour here; TYPE_LIST_VIEW and TYPE_LIST_VIEW_BIG both give
     * one item per row.
     */
    private int listType = TYPE_LIST_VIEW;
    /**
     * @param context
     * @param data
     * @param itemLayoutRes
     * @param listType 列表type
     */
    public ListAdapterBase(Context context, List<T> data, int itemLayoutRes, int listType) {
        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);

        mListData = data;
        this.mItemLayoutRes = itemLayoutRes;
        
        this.listType = listType;
    }
    
    
    /**
     * @param context
     * @param data
     * @param itemLayoutRes
     */
    public ListAdapterBase(Context context, List<T> data, int itemLayoutRes) {
        this(context, data, itemLayoutRes, TYPE_LIST_VIEW);
    }


    @Override
    public int getCount() {

        int itemsize = 0;
        // Grid rows are the item count halved, rounded up: 5 items give 3 rows, 4 items give 2,
        // and an empty list gives 0.
        if (listType == TYPE_GRID_VIEW) {
            if (mListData.size() % 2 == 0) {
                itemsize = mListData.size() / 2;
            } else {
                itemsize = mListData.size() / 2 + 1;
            }
        } else {
            itemsize = mListData.size();
        }
        return itemsize;
    }

    @Override
    public T getItem(int position) {
        if (listType == TYPE_GRID_VIEW) {
            // In grid mode a row maps to the first item of its pair, so row 2 returns item 4.
            return mListData.get(position * 2);
        }
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not anything taken from the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        
        // A recycled view still shows the last row it was bound to, so bindView has to set every
        // field again.
        if (convertView == null) {
            view = this.newItemView(parent);
        } else {
            view = convertView;
        }
        
        T item = null;
        T item2 = null;
        
        // 双列时每行显示两个数据
        if (listType == ListAdapterBase.TYPE_GRID_VIEW && mListData.size() - 1 >= position + 1) {
            position *= 2;
            if (position + 1 < mListData.size()) {
                item2 = mListData.get(position + 1);
            }
        }
        item = mListData.get(position);
        
        bindView(parent, view, item, item2);

        return view;
    }

    public View newItemView(ViewGroup viewParent) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching it to the list view.
        View returnedView = mInflater.inflate(mItemLayoutRes, viewParent, false);
        return returnedView;
    }

    /**
     * Hook for subclasses, empty by default. item2 is null in single-column mode and on the last
     * grid row when the item count is odd.
     */
    public void bindView(ViewGroup viewParent, View view, T item, T item2) {

    }


    public int getListType() {
        return listType;
    }


    public Context getContext() {
        return mContext;
    }
}
