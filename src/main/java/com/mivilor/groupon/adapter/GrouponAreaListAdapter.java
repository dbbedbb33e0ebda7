/*
 * Lists groupon areas as rows, each with a name and a check mark. The check mark marks the area
 * whose id equals the areaId given at construction, and each row's item id is its area id.
 */
package com.mivilor.groupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevo.mobile.vo.groupon.GrouponAreaVO;
import com.prinevo.thelib.R;

import java.util.List;

public class GrouponAreaListAdapter extends BaseAdapter {

	private List<GrouponAreaVO> listGrouponAreaVO;
	private LayoutInflater layoutInflater;
	/**
	 * Id of the currently chosen area; when null, no row shows the check mark.
	 */
	private Long areaId;

	public GrouponAreaListAdapter(Context context,
			List<GrouponAreaVO> listGrouponAreaVO, Long areaId) {
		this.layoutInflater = LayoutInflater.from(context);
		this.listGrouponAreaVO = listGrouponAreaVO;
		this.areaId = areaId;
	}
	
	@Override
	public int getCount() {
		return listGrouponAreaVO.size();
	}

	@Override
	public Object getItem(int position) {
		return listGrouponAreaVO.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listGrouponAreaVO.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so the check mark
		// starts as the layout defines it and only the matching row changes it.
		convertView = layoutInflater.inflate(R.layout.groupon_area_list_item, null);
		GrouponAreaVO grouponAreaVO = listGrouponAreaVO.get(position);

		TextView textView = (TextView) convertView
				.findViewById(R.id.groupon_area_list_name_textview);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.groupon_area_list_checked_imageview);
		textView.setText(grouponAreaVO.getName());
		
		if (areaId != null && areaId.equals(grouponAreaVO.getId())) {
			imageView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
