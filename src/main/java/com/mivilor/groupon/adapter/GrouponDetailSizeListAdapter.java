/*
 * Lists the sizes of one groupon and marks each as sold out or available for the currently chosen
 * colour. A size counts as available when at least one serial has the chosen colour stringColor,
 * that size and an upperSaleNum above zero. An unavailable size gets a grey name and the sold-out
 * label. Among the available sizes, the one equal to stringSize gets the check mark.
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

public class GrouponDetailSizeListAdapter extends BaseAdapter {

	private List<String> sizeList;
	private List<GrouponSerialVO> listGrouponSerialVO;
	private LayoutInflater layoutInflater;
	/**
	 * Colour whose serials decide availability; sizes are checked only against serials of this
	 * colour.
	 */
	private String stringColor;
	private String stringSize;
	private Context context;
	List<String> listColor = new ArrayList<String>();

	public GrouponDetailSizeListAdapter(Context context, GrouponVO grouponVO,
			String stringColor, String stringSize) {
		this.context = context;
		this.sizeList = grouponVO.getSizeList();
		this.layoutInflater = LayoutInflater.from(context);
		this.listGrouponSerialVO = grouponVO.getGrouponSerials();
		this.stringColor = stringColor;
		this.stringSize = stringSize;
	}

	@Override
	public int getCount() {
		return sizeList.size();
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

		textViewTextView.setText(sizeList.get(position));
		// isSelect starts true and means the size is unavailable; a single matching serial with
		// stock turns it false. Example: with stringColor red and serials (red, M, 0) and (blue,
		// M, 5), size M stays unavailable, because only the blue serial has stock.
		boolean isSelect = true;
		for (GrouponSerialVO grouponSerialVO : listGrouponSerialVO) {
			if (grouponSerialVO.getProductColor().equals(stringColor)
					&& grouponSerialVO.getProductSize().equals(
							sizeList.get(position))
					&& grouponSerialVO.getUpperSaleNum().intValue() > 0) {
				isSelect = false;
			}
		}

		if (isSelect) {
			textViewTextView.setTextColor(context.getResources().getColor(
					R.color.gray));
			textView.setVisibility(View.VISIBLE);
		} else {
			textViewTextView.setTextColor(context.getResources().getColor(
					R.color.dark_gray));
			textView.setVisibility(View.GONE);
			
			if (sizeList.get(position).equals(stringSize)) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}
}
