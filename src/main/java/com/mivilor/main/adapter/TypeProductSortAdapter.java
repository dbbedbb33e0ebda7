/*
 * Renders a list of strings as sort or filter menu rows, marking the row at index with an image
 * and a grey background. When displayType is 1, searchIndex picks a navigation layout: which row
 * gets a back icon, which rows get a right arrow, and which row shows its bracketed part in grey.
 * setData replaces the list and all three settings in place; the adapter itself triggers no
 * redraw.
 */
package com.mivilor.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevo.thelib.R;

import java.util.List;

public class TypeProductSortAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<String> list;
    private Context context;
    /**
     * Position of the highlighted row; a value outside the list highlights nothing.
     */
    private int index;
    private int searchIndex;
    private int displayType = 0;

    public TypeProductSortAdapter(Activity activity, List<String> list,
                                  int index, int displayType, int searchIndex) {
        context = activity.getApplicationContext();
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.index = index;
        this.searchIndex = searchIndex;
        this.displayType = displayType;
    }

    public void setData(List<String> list, int index, int displayType,
                        int searchIndex) {
        this.list = list;
        this.index = index;
        this.displayType = displayType;
        this.searchIndex = searchIndex;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.type_product_sort_list_item, null);
            mHolder = new ViewHolder();
            mHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.type_product_sort_list_item_iv);
            mHolder.textView = (TextView) convertView
                    .findViewById(R.id.type_product_sort_list_item_tv);
            mHolder.icon = (ImageView) convertView
                    .findViewById(R.id.type_product_sort_list_item_icon);
            mHolder.backIcon = (ImageView) convertView
                    .findViewById(R.id.type_product_sort_list_item_back);
            mHolder.rightArrow = (ImageView) convertView
                    .findViewById(R.id.right_arrow);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Both colours are set on every bind because rows are recycled: 235 grey for the selected
        // row, white for the rest.
        if (position == index) {
            mHolder.imageView.setVisibility(View.VISIBLE);
            // 选中后的背景色
            convertView.setBackgroundColor(Color.rgb(235, 235, 235));
        } else {
            mHolder.imageView.setVisibility(View.INVISIBLE);
            // 未选中的背景色
            convertView.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        if (displayType == 1) {
            // For searchIndex 2 to 4: row 1 is a header with grey brackets and no icons, row 0
            // gets the back icon, and later rows get an arrow.
            if (searchIndex > 1 && searchIndex < 5) {
                if (position == 1) {
                    String str = list.get(position);
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            str);
                    try {
                        // Greys the text from "(" through ")". For example, "All (12)" greys
                        // "(12)". If a bracket is missing the range is usually negative or
                        // reversed, setSpan throws, and the catch leaves the text plain.
                        style.setSpan(new ForegroundColorSpan(Color.GRAY), str
                                        .indexOf("("), str.indexOf(")") + 1,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } catch (Exception e) {

                    }
                    mHolder.textView.setText(style);
                    mHolder.backIcon.setVisibility(View.GONE);
                    mHolder.rightArrow.setVisibility(View.GONE);
                } else if (position == 0) {
                    mHolder.rightArrow.setVisibility(View.GONE);
                    mHolder.backIcon.setVisibility(View.VISIBLE);
                    mHolder.textView.setText(list.get(position));
                } else {
                    mHolder.rightArrow.setVisibility(View.VISIBLE);
                    mHolder.backIcon.setVisibility(View.GONE);
                    mHolder.textView.setText(list.get(position));
                }
                // For searchIndex 3 or 4, this overrides the arrow on every row, so only 2 shows
                // arrows.
                if (searchIndex > 2) {
                    mHolder.rightArrow.setVisibility(View.GONE);
                }
            } else {
                // Any other searchIndex: row 0 is the header, and the other rows show an arrow
                // only when searchIndex is 1. The back icon is always hidden.
                if (position == 0) {
                    String str = list.get(position);
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            str);
                    try {
                        style.setSpan(new ForegroundColorSpan(Color.GRAY), str
                                        .indexOf("("), str.indexOf(")") + 1,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } catch (Exception e) {
                    }
                    mHolder.textView.setText(style);
                    mHolder.rightArrow.setVisibility(View.GONE);
                } else {
                    mHolder.textView.setText(list.get(position));
                    if (searchIndex == 1) {
                        mHolder.rightArrow.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.rightArrow.setVisibility(View.GONE);
                    }
                }
                mHolder.backIcon.setVisibility(View.GONE);
            }
        } else {
            // Plain list mode. Only this branch hides the icon view; the other branches leave it
            // as inflated or recycled.
            mHolder.textView.setText(list.get(position));
            mHolder.backIcon.setVisibility(View.GONE);
            mHolder.icon.setVisibility(View.GONE);
            mHolder.rightArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView icon;
        ImageView backIcon;
        ImageView rightArrow;
    }

}
