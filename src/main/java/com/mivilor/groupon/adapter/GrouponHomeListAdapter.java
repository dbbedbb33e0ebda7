/*
 * Backs the groupon home list, where each row shows a deal's image, name, price, struck-through
 * market price and number of buyers. Rows are recycled through a ViewHolder kept in the view's
 * tag, so getView resets every view on each call, including the empty-image and no-market-price
 * cases. Deals in category 101 get a coloured prefix before their name via setName. The
 * isPhoneExclusive field carries that decision from getView into setName.
 */
package com.mivilor.groupon.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.net.ImageLoaderUtil;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.groupon.GrouponVO;
import com.prinevo.thelib.R;

import java.util.List;

public class GrouponHomeListAdapter extends BaseAdapter {

	private List<GrouponVO> listGrouponVO;
	private Context context;
	private LayoutInflater layoutInflater;
	private ImageLoaderUtil imageLoaderUtil;
	/**
	 * Per-row flag, overwritten in getView before each setName call; it keeps nothing between
	 * rows.
	 */
	private boolean isPhoneExclusive;

	public GrouponHomeListAdapter(Context context, ImageLoaderUtil imageLoaderUtil, List<GrouponVO> listGrouponVO) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listGrouponVO = listGrouponVO;
		this.imageLoaderUtil = imageLoaderUtil;
	}
	
	@Override
	public int getCount() {
		return listGrouponVO.size();
	}

	@Override
	public Object getItem(int position) {
		return listGrouponVO.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listGrouponVO.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView is inflated and has its child views looked up once; a recycled
		// view reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.groupon_home_content_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.groupon_home_content_list_imageview);

			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.groupon_home_content_list_name_textview);

			holder.priceTextView = (TextView) convertView
					.findViewById(R.id.groupon_home_content_list_price_textview);

			holder.marketpriceTextView = (TextView) convertView
					.findViewById(R.id.groupon_home_content_list_marketprice_textview);

			holder.boughtNumTextView = (TextView) convertView
					.findViewById(R.id.groupon_home_content_list_bought_num_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        holder.imageView.clearAnimation();

        GrouponVO grouponVO = listGrouponVO.get(position);
        String url = grouponVO.getMiniImageUrl();
		// With a URL, the URL is stored as the view's tag and loaded with or without the extra
		// argument 2, depending on Config.isDownloadImg(). Without one, the tag and drawable are
		// cleared and the default image is set as background, so a recycled row shows no previous
		// deal's picture.
		if (!TextUtils.isEmpty(url)) {
			holder.imageView.setTag(url);
			if (Config.isDownloadImg()) {
                imageLoaderUtil.loadImage(url, holder.imageView);
            } else {
                imageLoaderUtil.loadImage(url, holder.imageView, 2);
            }
        } else {
			holder.imageView.setTag(null);
			holder.imageView.setImageDrawable(null);
			holder.imageView
					.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_image_180x120));
        }
		if (grouponVO.getCategoryId() != null && grouponVO.getCategoryId().intValue() == 101) {//手机专属
			isPhoneExclusive = true;

		} else {
			isPhoneExclusive = false;
		}

		holder.nameTextView.setText(grouponVO.getName());
		setName(holder.nameTextView, grouponVO.getName(), isPhoneExclusive);

		holder.priceTextView.setText("￥" + Util.getDecimalPoint(grouponVO.getPrice().doubleValue()));

		// The market price comes from the deal's product and is shown only when positive;
		// otherwise the view is hidden, so a recycled row does not keep an old value.
		if (grouponVO.getProductVO().getPrice()!=null && grouponVO.getProductVO().getPrice() > 0) {
			holder.marketpriceTextView.setVisibility(View.VISIBLE);
			TextPaint tp = holder.marketpriceTextView.getPaint();
			// setFlags replaces all paint flags with strike-through, so anti-aliasing has to be
			// turned back on afterwards.
			tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tp.setAntiAlias(true);
			holder.marketpriceTextView.setText("￥" + Util.getDecimalPoint(grouponVO.getProductVO().getPrice().doubleValue()));
		} else {
			holder.marketpriceTextView.setVisibility(View.GONE);
		}

		if(grouponVO.getPeopleNumber()!=null){
			holder.boughtNumTextView.setText(String.valueOf(grouponVO
					.getPeopleNumber()));
		}else {
			holder.boughtNumTextView.setText("0");
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView nameTextView, priceTextView, marketpriceTextView,
				boughtNumTextView;
	}
	
	private void setName(TextView textView, String name, boolean isPhone) {
		if (!isPhone) {
			textView.setText(name);
		} else {
			String string = context.getResources().getString(R.string.groupon_home_exclusive);
			String string2 = string + name;
			SpannableString spannableString = new SpannableString(string2);
			// The first four characters of the prefixed text are coloured opaque red (ARGB
			// 0xffff0000).
			ForegroundColorSpan redColorSpan = new ForegroundColorSpan(0xffff0000);
			spannableString.setSpan(redColorSpan, 0, 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}
	}
}
