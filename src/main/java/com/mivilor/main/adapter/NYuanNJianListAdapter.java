/*
 * Binds ProductVO items to list rows with an image, price, struck-through market price, cash label
 * and add-to-cart button. The Chinese-mall flag chooses between a mall layout and a cart layout.
 * The stock flag and mBusy then choose the button image and the out-of-stock label. Tapping the
 * button posts a message carrying the product to the supplied Handler, which does the actual cart
 * work.
 */
package com.mivilor.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.net.ImageLoaderUtil;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.thelib.R;

import java.util.List;

public class NYuanNJianListAdapter extends BaseAdapter {
    private List<ProductVO> listProductVO;
    private LayoutInflater layoutInflater;
    private ImageLoaderUtil imageLoaderUtil;
    /**
     * Chooses the getView branch: when true, the cart icon is cleared and the icon and label are
     * tagged with the activity instead of showing images.
     */
    private boolean mBusy = false;
    private Context context;
    private Activity activity;
    private Handler handler;

    public NYuanNJianListAdapter(Activity activity,
                                 List<ProductVO> listProductVO,
                                 ImageLoaderUtil imageLoaderUtil,
                                 Handler handler) {
        this.activity = activity;
        // The inflater and drawables use the application context; the activity itself is kept only
        // as a view tag value.
        this.context = activity.getApplicationContext();
        this.layoutInflater = LayoutInflater.from(context);
        this.listProductVO = listProductVO;
        this.imageLoaderUtil = imageLoaderUtil;
        this.handler = handler;
    }

    public void isBusy(boolean isBusy) {

    }

    public int getCount() {
        return listProductVO.size();
    }

    public Object getItem(int position) {
        return listProductVO.get(position);
    }

    public long getItemId(int position) {
        return listProductVO.get(position).getProductId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.n_yuan_n_jian_list_item, null);
            mHolder = new ViewHolder();
            mHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.type_product_list_imageview);
            mHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.type_product_list_name_textview);
            mHolder.priceTextView = (TextView) convertView
                    .findViewById(R.id.type_product_list_price_textview);
            mHolder.marketPriceTextView = (TextView) convertView
                    .findViewById(R.id.type_product_list_market_price_textview);
            mHolder.canbuyTextView = (TextView) convertView
                    .findViewById(R.id.type_product_list_canbuy_textview);
            mHolder.cashTextView = (TextView) convertView
                    .findViewById(R.id.type_product_list_cash_textview);
            mHolder.isMallIcon = (ImageView) convertView
                    .findViewById(R.id.type_product_list_is_mall_icon);
            mHolder.addcartImageView = (ImageView) convertView
                    .findViewById(R.id.type_product_list_addcart_imageview);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final ProductVO productVO = listProductVO.get(position);

        // Null or empty hides the cash label. Otherwise every occurrence of the literal text
        // "指定商品" is removed before display.
        if (productVO.getHasCash() == null || productVO.getHasCash().equals("")) {
            mHolder.cashTextView.setVisibility(View.GONE);
        } else {
            mHolder.cashTextView.setVisibility(View.VISIBLE);
            mHolder.cashTextView.setText(productVO.getHasCash().replaceAll("指定商品", ""));
        }

        // 图片Url
        String url = productVO.getMiniDefaultProductUrl();
        // With a URL, the view is tagged with it and loading is delegated. Without one, the tag
        // and image are cleared and the default picture is set as the background.
        if (!TextUtils.isEmpty(url)) {
            mHolder.imageView.setTag(url);

            imageLoaderUtil.loadImage(url, mHolder.imageView);
        } else {
            mHolder.imageView.setTag(null);
            mHolder.imageView.setImageDrawable(null);
            mHolder.imageView.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.default_image_160x160));
        }

        // 商品价格
        if (productVO.getPrice() != null) {
            // Price is shown with a ￥ prefix and formatted by Util.getDecimalPoint; a null price
            // blanks the text so a recycled row shows nothing stale.
            mHolder.priceTextView.setText("￥"
                    + Util.getDecimalPoint(productVO.getPrice()
                    .doubleValue()));
        } else {
            mHolder.priceTextView.setText("");
        }
        // Hidden on every bind, whichever branch below sets the text.
        mHolder.marketPriceTextView.setVisibility(View.GONE);
        if (productVO.getMaketPrice() != null) {
            // 显示市场价的删除线
            TextPaint tp = mHolder.marketPriceTextView.getPaint();
            // setFlags replaces all paint flags with strike-through, so anti-aliasing has to be
            // turned on again afterwards.
            tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tp.setAntiAlias(true);
            mHolder.marketPriceTextView.setText("￥"
                    + Util.getDecimalPoint(productVO.getMaketPrice()
                    .doubleValue()));
        } else {
            mHolder.marketPriceTextView.setText("");
        }

        // 商品名字
        if (productVO.getIsPrinevo() != null
                && productVO.getIsPrinevo() != 1) {
            // 商城商品
            mHolder.isMallIcon.setVisibility(View.VISIBLE);
            mHolder.addcartImageView.setVisibility(View.GONE);
            mHolder.canbuyTextView.setVisibility(View.GONE);
            // A mall item is any non-null flag other than 1. Its name is indented with two
            // full-width spaces to clear the mall icon, and both cart controls are hidden.
            mHolder.nameTextView.setText("　　" + productVO.getCnName());
        } else {
            mHolder.nameTextView.setText(productVO.getCnName());
            mHolder.addcartImageView.setVisibility(View.VISIBLE);
            mHolder.isMallIcon.setVisibility(View.GONE);

            // 是否显示：是否有货
            if (!productVO.getCanBuy()) {
                // Out of stock: shows the unavailable label and the pressed-state add image, with
                // both tags null.
                if (!mBusy) {
                    mHolder.canbuyTextView.setVisibility(View.VISIBLE);
                    mHolder.addcartImageView
                            .setImageResource(R.drawable.n_yuan_n_jian_add_btn_pressed);
                    mHolder.addcartImageView.setTag(null);
                    mHolder.canbuyTextView.setTag(null);
                } else {
                    mHolder.canbuyTextView.setVisibility(View.GONE);
                    mHolder.addcartImageView.setImageDrawable(null);
                    mHolder.addcartImageView.setTag(activity);
                    mHolder.canbuyTextView.setTag(activity);
                }
            } else {
                // 填充，有货，展示出加入购物车的“＋”图标，否则没货，展示出并显示“暂无货”
                mHolder.canbuyTextView.setVisibility(View.GONE);

                if (!mBusy) {
                    mHolder.addcartImageView
                            .setImageResource(R.drawable.n_yuan_n_jian_add_btn_selector);
                    mHolder.addcartImageView.setTag(null);
                } else {
                    mHolder.addcartImageView.setImageDrawable(null);
                    mHolder.addcartImageView.setTag(activity);
                }
            }
        }
        // A new listener is set on every bind and captures this row's productVO, so a recycled row
        // acts on the product it now shows. canBuy is checked again at click time.
        mHolder.addcartImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (productVO.getCanBuy()) {
                    // 加入购物车
                    Message msg = new Message();
                    // A resource id serves as the message code; the handler receives the ProductVO
                    // in obj.
                    msg.what = R.id.add_promotion_message_id;
                    msg.obj = productVO;
                    handler.sendMessage(msg);
                }
            }
        });

        // Binding writes 0 into a null experience count on the list's own object, so the shared
        // data is changed as a side effect.
        if (productVO.getExperienceCount() == null) {
            productVO.setExperienceCount(0);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView imageView;
        TextView nameTextView;
        public TextView priceTextView;
        TextView marketPriceTextView;
        public ImageView isMallIcon;
        public ImageView addcartImageView;
        public TextView canbuyTextView;
        public TextView cashTextView;
    }

}
