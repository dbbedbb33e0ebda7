/*
 * Lists the colours of one groupon and marks each as sold out or available, based on its
 * GrouponSerial stock. For each colour row, upperSaleNum is summed across all serials of that
 * colour. A sum of zero greys the name and shows the sold-out label; otherwise the name is dark,
 * and a check mark appears on the colour equal to colorSizeString. Items are identified only by
 * their position.
 */
package com.mivilor.groupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevo.mobile.vo.groupon.GrouponSerialVO;
import com.prinevo.mobile.vo.groupon.GrouponVO;
import com.prinevo.thelib.R;

import java.util.ArrayList;
import java.util.List;

public class GrouponDetailColorListAdapter extends BaseAdapter {

	private List<String> colorList;
	private List<GrouponSerialVO> listGrouponSerialVO;
	private LayoutInflater layoutInflater;
	/**
	 * Currently selected colour, compared with each colour name to place the check mark.
	 */
	private String colorSizeString;
	private Context context;
	List<String> listColor = new ArrayList<String>();

	public GrouponDetailColorListAdapter(Context context,
			GrouponVO grouponVO, String colorSizeString) {
		this.context = context;
		this.colorList = grouponVO.getColorList();
		this.layoutInflater = LayoutInflater.from(context);
		this.listGrouponSerialVO = grouponVO.getGrouponSerials();
		this.colorSizeString = colorSizeString;
	}
	
	@Override
	public int getCount() {
		return colorList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.groupon_detail_listview_item, null);
		TextView textViewTextView = (TextView) convertView
				.findViewById(R.id.groupon_detail_listview_textview);
		TextView textView = (TextView) convertView
				.findViewById(R.id.groupon_detail_sell_out_textview);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.groupon_detail_choose_imageview);
		
		textViewTextView.setText(colorList.get(position));
		
		int upperSaleNum = 0;
		// Example: serials (red, S, 3) and (red, M, 0) give red a total of 3, so red stays
		// selectable even though size M has none left.
		for (GrouponSerialVO grouponSerialVO : listGrouponSerialVO) {
			if (grouponSerialVO.getProductColor().equals(colorList.get(position))) {
				upperSaleNum = upperSaleNum + grouponSerialVO.getUpperSaleNum().intValue();
			}
		}
		
		// In the sold-out branch the check mark is not touched, so on this freshly inflated row it
		// keeps its layout state.
		if (upperSaleNum == 0) {
			textViewTextView.setTextColor(context.getResources().getColor(R.color.gray));
			textView.setVisibility(View.VISIBLE);
		} else {
			textViewTextView.setTextColor(context.getResources().getColor(R.color.dark_gray));
			textView.setVisibility(View.GONE);
			
			if (colorList.get(position).equals(colorSizeString)) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
			
		}
		return convertView;
	}
}
