/*
 * Supplies banner images to a scrolling AdapterView as an endless loop. getCount reports
 * Integer.MAX_VALUE for a non-empty list, and getView maps each position back into the list by
 * modulo. Each cell is sized to the full screen width with a 64:24 ratio. A placeholder image is
 * shown first, and the real picture is then requested from ImageLoaderUtil at that size.
 */
package com.mivilor.main.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivilor.net.ImageLoaderUtil;
import com.prinevo.mobile.vo.promotion.HotPointNewVO;
import com.prinevo.thelib.R;

import java.util.List;

public class HomeHotGalleryAdapter extends BaseAdapter {
    private List<HotPointNewVO> listHotPointVO;
    private LayoutInflater layoutInflater;
    /**
     * Screen width in pixels, read once in the constructor and used for every cell.
     */
    private int mWidth;
    private ImageLoaderUtil imageLoaderUtil;

    public HomeHotGalleryAdapter(Context context,
                                 List<HotPointNewVO> listHotPointVO, ImageLoaderUtil imageLoaderUtil) {
        this.listHotPointVO = listHotPointVO;
        layoutInflater = LayoutInflater.from(context);
        this.imageLoaderUtil = imageLoaderUtil;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
    }

    public int getCount() {
        // An empty list reports 0 rows, so getView never runs the modulo with a zero divisor.
        return listHotPointVO.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // For example, with 3 items, position 7 becomes 7 % 3 = 1.
        position = position % listHotPointVO.size();
        HotPointNewVO hotPointVO = listHotPointVO.get(position);
        ViewHolder viewHolder;
        ViewGroup.LayoutParams layoutParams;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.hot_top_img, null);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.hot_top_image);
            // Size is applied only when a view is first inflated; recycled views keep it, and
            // their height is read back for the load call. With a width of 1080, the height is
            // 1080 * 24 / 64 = 405.
            layoutParams = viewHolder.imageView.getLayoutParams();
            layoutParams.width = mWidth;
            layoutParams.height = (int) (mWidth * 24f / 64f); // 利用系数来定高度，比例为：64:24（宽：高）
            viewHolder.imageView.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            layoutParams = viewHolder.imageView.getLayoutParams();
        }

        // The placeholder is set before every load so a recycled view doesn't keep the previous
        // picture. The tag becomes this item's URL, or null.
        viewHolder.imageView.setImageResource(R.drawable.default_image_480x180);
        viewHolder.imageView.setTag(hotPointVO.getPicUrl());
        if (hotPointVO.getPicUrl() != null) {
            imageLoaderUtil.loadImage(hotPointVO.getPicUrl(),
                    viewHolder.imageView, mWidth, layoutParams.height);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }

}
