/*
 * Builds the summary list of filters, where each row shows a filter name from listName and its
 * currently chosen value. Where the value comes from depends on the row. Row 0 uses the selected
 * sub-category when a sub-category list exists, and the last counted row shows either a mapped
 * value or the selected price range. Every other row looks up map by its own name. Row backgrounds
 * alternate, with the pattern anchored to the last row.
 */
package com.mivilor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivilor.util.TheLogger;
import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.bussiness.PriceRange;
import com.prinevo.mobile.vo.search.SearchCategoryVO;
import com.prinevo.thelib.R;

import java.util.HashMap;
import java.util.List;

public class TypeSiftListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private Context context;

    private List<String> listName;

    private List<SearchCategoryVO> listSearchCategoryVO;

    private SearchCategoryVO searchCategoryVO;

    private PriceRange priceRange;

    private HashMap<String, FacetValue> map;

    private String filter;

    private int merchantType;

    /**
     * While this is false, getCount drops the last two names, so listName must hold at least two
     * entries and the last visible row is the one just before them.
     */
    boolean isNeedMechantAndGift = false; // 为false时不显示最后两项筛选

    public TypeSiftListAdapter(Context context, List<String> listName,
            List<SearchCategoryVO> listSearchCategoryVO, SearchCategoryVO searchCategoryVO,
            HashMap<String, FacetValue> map, PriceRange priceRange, String filter, int merchantType) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listSearchCategoryVO = listSearchCategoryVO;
        this.searchCategoryVO = searchCategoryVO;
        this.listName = listName;
        this.map = map;
        this.priceRange = priceRange;
        this.filter = filter;
        this.merchantType = merchantType;
    }

    @Override
    public int getCount() {
        // For example, six names give four rows while the flag is false.
        return isNeedMechantAndGift ? listName.size() : listName.size() - 2;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A fresh row view is inflated on every call and convertView is not reused, so no state
     * carries over between rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = layoutInflater.inflate(R.layout.type_sift_list_item, null);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.type_sift_name_textview);
        TextView valueTextView = (TextView) convertView.findViewById(R.id.type_sift_value_textview);
        nameTextView.setText(listName.get(position));
        TheLogger.log("getView position=" + position + " getCount()=" + getCount());

        // The last counted row acts as the price row whenever a non-zero range is selected. With a
        // 0 to 0 range its value comes from map, and it stays blank if map has no entry for its
        // name.
        if (position == getCount() - 1) {
            if (priceRange.getStart() == 0 && priceRange.getEnd() == 0) {
                // 搜索类型的清空筛选显示
                TheLogger.log("," + listName.get(position));
                // Only this row guards against a missing map entry; rows 0 and the middle rows
                // call getName on the lookup directly, so map must hold their names.
                if (map.get(listName.get(position)) != null)
                    valueTextView.setText(map.get(listName.get(position)).getName());
            } else {
                // 价格类型的清空筛选显示
                if (priceRange.getEnd() >= Integer.MAX_VALUE) {
                    valueTextView.setText(priceRange.getStart()
                            + context.getString(R.string.common_upyuan));
                } else {
                    valueTextView.setText(priceRange.getStart() + " - " + priceRange.getEnd()
                            + context.getString(R.string.common_yuan));
                }
            }
        } else if (position == 0) {
            // 三级分类的显示
            if (listSearchCategoryVO != null && listSearchCategoryVO.size() > 0) {
                valueTextView.setText(searchCategoryVO.getCategoryName());
            } else {
                // 无三级分类时处理
                valueTextView.setText(map.get(listName.get(position)).getName());
            }

        } else {
            // 有品牌、有无赠品、1号店商品、1号商城的显示
            valueTextView.setText(map.get(listName.get(position)).getName());
        }
        // Parity is compared with getCount, so the last row always gets alph_gray and the colors
        // alternate upward from it. With four rows, positions 0 and 2 are transparent and 1 and 3
        // are gray; with five rows, 0, 2 and 4 are gray.
        if (position % 2 == getCount() % 2) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.alph_gray));
        }
        return convertView;
    }

}
