/*
 * Shows category names from a CategoryVO list, optionally preceded by an all row when isHasAll is
 * set. With the all row, data rows read index position - 1, and the all row and data rows get
 * different text colors. Row views are recycled through a ViewHolder that caches the name
 * TextView.
 */
package com.mivilor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinevo.mobile.vo.product.CategoryVO;
import com.prinevo.thelib.R;

import java.util.List;

/**
 * 分类列表数据适配器
 */
public class TypesListAdapter extends BaseAdapter {

    private List<CategoryVO> listCategoryVO;

    private LayoutInflater layoutInflater;

    private Context context;

    /**
     * Set only in the constructor; when true it adds one row at position 0, so three categories
     * give four rows.
     */
    private boolean isHasAll;

    public TypesListAdapter(Context context, List<CategoryVO> listCategoryVO, boolean isHasAll) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listCategoryVO = listCategoryVO;
        this.isHasAll = isHasAll;
    }

    @Override
    public int getCount() {
        return isHasAll ? listCategoryVO.size() + 1 : listCategoryVO.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, so with isHasAll callers must subtract one to reach the matching
        // category.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.types_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.types_name_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text color is set only when isHasAll is true; otherwise rows keep the layout's color.
        // Recycled rows cannot mix the two styles because the flag never changes after
        // construction.
        if (isHasAll) {
            if (position == 0) {
                viewHolder.nameTextView.setText(context.getText(R.string.common_all));
                viewHolder.nameTextView.setTextColor(context.getResources().getColor(
                        R.color.my_store_text_color));
            } else {
                viewHolder.nameTextView
                        .setText(listCategoryVO.get(position - 1).getCategoryName());
                viewHolder.nameTextView.setTextColor(context.getResources()
                        .getColor(R.color.order_value));
            }
        } else {
            viewHolder.nameTextView.setText(listCategoryVO.get(position).getCategoryName());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameTextView;
    }

}
