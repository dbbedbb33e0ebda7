/*
 * Backs the option list for one filter on a product filter screen. Each constructor fixes
 * categoryType to one kind: brand facets (0), price ranges (1), sub-categories (2), the gift
 * filter (3) or merchant type (4). It also stores that kind's options and the currently selected
 * value. getCount and getView both switch on categoryType, and position 0 is always an extra all
 * row, so list-backed kinds read their data at index position - 1. getView puts the check image on
 * the row that matches the stored selection; for brand facets it also shows a letter header
 * wherever a name's derived key differs from the previous row's, memoized in nameCache.
 */
package com.mivilor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.util.PingYinUtil;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.bussiness.FacetValue;
import com.prinevo.mobile.vo.bussiness.PriceRange;
import com.prinevo.mobile.vo.search.SearchCategoryVO;
import com.prinevo.thelib.R;

import java.util.HashMap;
import java.util.List;

public class TypeSiftDetailListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private Context context;

    private List<FacetValue> listFacetValue;

    private FacetValue facetValue;

    private List<PriceRange> listPriceRange;

    private PriceRange priceRange;

    private List<SearchCategoryVO> listSearchCategoryVO;

    private SearchCategoryVO searchCategoryVO;

    /**
     * Gift filter code, read only when categoryType is 3: the all row is checked when it equals
     * "0" and the gift row when it equals "02".
     */
    private String filter;

    /**
     * Selected merchant kind, read only when categoryType is 4: 0 checks the all row, 2 checks row
     * 1 and 1 checks row 2.
     */
    private int merchantType;

    // 0为Facet，1为PriceRange，2为SearchCategoryVO，3为赠品筛选，4为商家类型
    private int categoryType = -1;

    /**
     * Maps an original facet name to the key produced by PingYinUtil.getPingYin followed by
     * Util.getAlpha, so each name is converted once however often rows are redrawn; entries are
     * never removed, so the map grows with the distinct names seen.
     */
    private HashMap<String, String> nameCache = new HashMap<String, String>();

    /**
     * Merchant-type mode has no option list; getCount reports three fixed rows: the all row plus
     * two merchant labels.
     */
    public TypeSiftDetailListAdapter(Context context, int merchantType) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.categoryType = 4;
        this.merchantType = merchantType;
    }

    /**
     * Gift mode has no option list; getCount reports two fixed rows: the all row plus the gift
     * row.
     */
    public TypeSiftDetailListAdapter(Context context, String filter) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.filter = filter;
        this.categoryType = 3;
    }

    /**
     * Brand facet mode. listFacetValue must be non-null because getCount reads its size, and
     * facetValue is the selection compared by id against each entry.
     */
    public TypeSiftDetailListAdapter(Context context, List<FacetValue> listFacetValue,
            FacetValue facetValue) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listFacetValue = listFacetValue;
        this.facetValue = facetValue;
        this.categoryType = 0;
    }

    /**
     * Price mode. listPriceRange may be null, in which case only the all row is counted.
     * priceRange must be non-null, since getView reads its bounds for row 0.
     */
    public TypeSiftDetailListAdapter(Context context, List<PriceRange> listPriceRange,
            PriceRange priceRange) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listPriceRange = listPriceRange;
        this.priceRange = priceRange;
        this.categoryType = 1;
    }

    /**
     * Sub-category mode. The category id of searchCategoryVO decides which row is checked, and id
     * 0 stands for the all row.
     */
    public TypeSiftDetailListAdapter(Context context, List<SearchCategoryVO> listSearchCategoryVO,
            SearchCategoryVO searchCategoryVO) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listSearchCategoryVO = listSearchCategoryVO;
        this.searchCategoryVO = searchCategoryVO;
        categoryType = 2;
    }

    /**
     * In list modes the count is the list size plus one, so four facets give five rows; gift and
     * merchant modes return fixed counts matching their hard-coded rows.
     */
    @Override
    public int getCount() {
        // 因为需要多加一条“全部”的商品名
        switch (categoryType) {
            case 0:
                return listFacetValue.size() + 1;
            case 1:
                // A null price list still yields the single all row instead of throwing.
                if (listPriceRange == null) {
                    return 1;
                }
                return listPriceRange.size() + 1;
            case 2:
                return listSearchCategoryVO.size() + 1;
            case 3:
                return 2;
            case 4:
                return 3;
        }
        return 0;
    }

    /**
     * Returns the row index, not the option object, so callers must resolve it against their own
     * list and subtract one for the all row.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the ViewHolder, so every branch sets the check image visibility
     * explicitly; otherwise a reused row would keep the previous row's check state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.type_sift_detail_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.type_sift_detail_name_textview);
            viewHolder.numTextView = (TextView) convertView
                    .findViewById(R.id.type_sift_detail_num_textview);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.type_sift_detail_checked_imageview);
            viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // position为0，是显示全部的数据
        if (position == 0) {
            viewHolder.nameTextView.setText(context.getString(R.string.common_all));
            viewHolder.nameTextView.setTextColor(context.getResources().getColor(
                    R.color.my_store_text_color));
            // Row 0 hides the letter header and clears the count text, so a recycled data row does
            // not leave them behind.
            viewHolder.alpha.setVisibility(View.GONE);
            viewHolder.numTextView.setText("");
            // The all row is checked when the stored selection is the empty value for its mode:
            // facet id 0, price range 0 to 0, category id 0, filter "0" or merchantType 0.
            switch (categoryType) {
                // 品牌的显示
                case 0:
                    if (facetValue.getId() == 0) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                // 价格区间的显示
                case 1:
                    if (priceRange.getStart() == 0 && priceRange.getEnd() == 0) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                // 二级分类显示
                case 2:
                    if (searchCategoryVO.getCategoryId() == 0) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                // 有无赠品的显示
                case 3:
                    if ("0".equals(filter)) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                // 商家商品的显示
                case 4:
                    if (merchantType == 0) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            viewHolder.nameTextView.setTextColor(context.getResources().getColor(R.color.white));
            switch (categoryType) {
                case 0:
                    // pname starts as a single space meaning "no previous row". Position 1 keeps
                    // that value, so the first data row always shows its header unless its own key
                    // is also a single space.
                    String pname = " ";
                    String cname = listFacetValue.get(position - 1).getName();
                    if (position >= 2) {
                        pname = listFacetValue.get(position - 2).getName();
                    }
                    // Converts the current name to its key through the cache; cname is overwritten
                    // here, which is why the displayed name is read from the list again further
                    // down.
                    if (nameCache.containsKey(cname)) {
                        cname = nameCache.get(cname);
                    } else {
                        String pinyin = PingYinUtil.getPingYin(cname);
                        pinyin = Util.getAlpha(pinyin);
                        nameCache.put(cname, pinyin);
                        cname = pinyin;
                    }
                    // The previous name is converted only when a previous row exists, so the space
                    // placeholder never enters the cache.
                    if (!" ".equals(pname)) {
                        if (nameCache.containsKey(pname)) {
                            pname = nameCache.get(pname);
                        } else {
                            String pinyin = PingYinUtil.getPingYin(pname);
                            pinyin = Util.getAlpha(pinyin);
                            nameCache.put(pname, pinyin);
                            pname = pinyin;
                        }
                    }
                    // A header appears only where the key changes. For example, keys A, A, B at
                    // positions 1 to 3 give headers at 1 and 3, so names sharing a key form one
                    // group only when they are adjacent in the list.
                    if (!pname.equals(cname)) {
                        viewHolder.alpha.setVisibility(View.VISIBLE);
                        viewHolder.alpha.setText(cname);
                    } else {
                        viewHolder.alpha.setVisibility(View.GONE);
                    }
                    viewHolder.nameTextView.setText(listFacetValue.get(position - 1).getName());
                    viewHolder.numTextView.setText("("
                            + listFacetValue.get(position - 1).getNum() + ")");
                    // The check mark follows id equality with the selection, so facetValue must
                    // carry a non-null id here.
                    if (facetValue.getId().equals(listFacetValue.get(position - 1).getId())) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // An end at or above Integer.MAX_VALUE marks an open-ended range, shown as the
                    // start followed by the common_upyuan string. Any other range is shown as
                    // "start - end" followed by common_yuan, for example "100 - 200".
                    if (listPriceRange.get(position - 1).getEnd() >= Integer.MAX_VALUE) {
                        viewHolder.nameTextView.setText(listPriceRange.get(position - 1).getStart()
                                + context.getString(R.string.common_upyuan));
                    } else {
                        viewHolder.nameTextView.setText(listPriceRange.get(position - 1).getStart()
                                + " - " + listPriceRange.get(position - 1).getEnd()
                                + context.getString(R.string.common_yuan));
                    }
                    // A price row is checked only when both its bounds equal those of the selected
                    // range.
                    if (priceRange.getStart().equals(listPriceRange.get(position - 1).getStart())
                            && priceRange.getEnd().equals(listPriceRange.get(position - 1).getEnd())) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    viewHolder.nameTextView.setText(listSearchCategoryVO.get(position - 1)
                            .getCategoryName());
                    viewHolder.numTextView.setText("("
                            + listSearchCategoryVO.get(position - 1).getNum() + ")");
                    // Sub-category rows are matched on category id, so the selection must have a
                    // non-null id.
                    if (searchCategoryVO.getCategoryId().equals(
                            listSearchCategoryVO.get(position - 1).getCategoryId())) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                // Gift mode has a single data row, checked when filter is "02".
                case 3:
                    viewHolder.nameTextView.setText("有赠品");
                    if ("02".equals(filter)) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                    break;
                // Merchant mode: row 1 is checked for merchantType 2 and row 2 for merchantType 1,
                // so row order does not follow the numeric values.
                case 4:
                    if (position == 1) {
                        viewHolder.nameTextView.setText("1号店商品");
                        if (merchantType == 2) {
                            viewHolder.imageView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.imageView.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.nameTextView.setText("1号商城商品");
                        if (merchantType == 1) {
                            viewHolder.imageView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.imageView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Holds a row's child views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    protected static class ViewHolder {
        TextView nameTextView;

        TextView numTextView;

        ImageView imageView;

        TextView alpha;
    }

}
