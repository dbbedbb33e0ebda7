/*
 * Shows a list of payment banks, each row with a radio button, the bank name and a logo loaded
 * through ImageLoaderUtil. The radio button is pre-checked on the row whose gateway equals the
 * defaultgw value passed in, and the same gateway serves as the row's item id.
 */
package com.mivilor.groupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivilor.net.ImageLoaderUtil;
import com.prinevo.mobile.vo.pay.BankVO;
import com.prinevo.thelib.R;

import java.util.List;

public class GrouponBankListAdapter extends BaseAdapter {

	private List<BankVO> listBankVO;
	private LayoutInflater layoutInflater;
	private ImageLoaderUtil imageLoaderUtil;
	/**
	 * Gateway of the bank to show as selected, compared against each BankVO's gateway.
	 */
	private long defaultgw;

	public GrouponBankListAdapter(Context context,
			ImageLoaderUtil imageLoaderUtil, List<BankVO> listBankVO,long defaultgw) {
		this.layoutInflater = LayoutInflater.from(context);
		this.listBankVO = listBankVO;
		this.imageLoaderUtil = imageLoaderUtil;
		this.defaultgw = defaultgw;
		
	}
	
	@Override
	public int getCount() {
		return listBankVO.size();
	}

	@Override
	public Object getItem(int position) {
		return listBankVO.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listBankVO.get(position).getGateway();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so a radio button is only ever checked here and never
		// needs unchecking from an earlier bank.
		convertView = layoutInflater.inflate(R.layout.groupon_checkorder_bank_list_item, null);
		BankVO bankVO = listBankVO.get(position);
		RadioButton button = (RadioButton) convertView.findViewById(R.id.groupon_checkorder_bank_radio);
		if (defaultgw == bankVO.getGateway()) {
			button.setChecked(true);
		}
		TextView textViewTextView = (TextView) convertView
				.findViewById(R.id.bank_name_tv);
		textViewTextView.setText(bankVO.getBankname());
		
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.groupon_checkorder_bank_imageview);
		
		// A null logo skips loading, leaving the image view as the layout defines it; otherwise
		// the logo URL is stored as the view's tag before the load starts.
		if (bankVO.getLogo() != null) {
			imageView.setTag(bankVO.getLogo());
			imageLoaderUtil.loadImage(bankVO.getLogo(), imageView);
		}
		
		return convertView;
	}
}
