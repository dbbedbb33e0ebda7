/*
 * Shows one group-buy deal and lets the user pick options, set a quantity and buy it. onCreate
 * binds the views, and handleIntent starts an async "getGrouponDetail" request. Its reply reaches
 * handleResult through the handler, which stores the deal in grouponVO and fills the screen via
 * showSummaryInfo. For serial deals, color and size chips are built into grids, and picking one
 * marks as sold out the chips of the other list that have no stock with it. getCurrentGroupon
 * matches the two button texts to a serial, which drives the stock checks. A Timer posts a
 * countdown message every second, and addToCart checks the quantity limits before adding to the
 * cart or opening the order screen.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torromex.util.ToggleUtil;
import com.torromex.view.Transition3d;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.net.Tracker;
import com.mivilor.util.DateFormatUtil;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.groupon.GrouponSerialVO;
import com.prinevo.mobile.vo.groupon.GrouponVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <b>团购商品简介页面<b>
 * <li>团购商品简介界面
 */
public class GrouponSummaryActivity extends MainActivity {
    private TextView                  priceTV;
    private TextView                  priceOrignTV;
    private TextView                  remainTimeTV;
    private TextView                  peopleNumTV;
    private ImageView                 pictureIV;
    private TextView                  saveMoneyTV;
    private TextView                  discountTV;
    private TextView                  colorTV;
    private TextView                  sizeTV;
    private TextView                  weightTV;
    private Button                    colorBtn;
    private Button                    sizeBtn;
    private Button                    weightBtn;
    private LinearLayout              detailBtn;
    private View                      addToCartBtn;
    private ScrollView                scrollView;
    private LinearLayout              colorChoosePanel;
    private LinearLayout              sizeChoosePanel;
    private View                      colorScrollMark;
    private View                      sizeScrollMark;
    private ToggleUtil                toggleColor;
    private ToggleUtil                toggleSize;
    /**
     * Deal id from the launching intent, 0 when the extra is absent; it is sent with the detail
     * request and passed on to the order screen.
     */
    private long                      grouponId;
    /**
     * Category id from the intent; it is only used to build the tracking key after the detail
     * loads.
     */
    private long                      checkedCategoryId;
    private View                      bottomBanel;
    private View                      goToCartBtn;
    private View                      continueBuy;
    private TextView                  buyText;
    /**
     * Flips the bottom banel: addToCart rotates it by 90 after a cart add, and the go-to-cart and
     * continue buttons rotate it back by -90.
     */
    private Transition3d              t3d;

    private TextView                  titleTV;
    /**
     * Null until the detail reply arrives, so click handlers and getCurrentGroupon test it before
     * use. addColorChooseImg and addSizeChooseImg read this field rather than the showSummaryInfo
     * parameter, so it must be set before showSummaryInfo runs.
     */
    private GrouponVO                 grouponVO;
    /**
     * Lowered by 1000 on each countdown message; it can go below zero, which updateRemainTime
     * shows as zeros.
     */
    private long                      countdownMilliseconds;
    private Timer                     remainTimer;
    /**
     * Tapping it opens the quantity dialog, and addToCart reads its text back as the quantity.
     */
    private TextView                  buyNumberEditorText;                                                 // 购买数量
    /**
     * Color chips in list order; each chip's tag holds its color string, which resetColor compares
     * with the serials.
     */
    private ArrayList<View>           colorViews = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.groupon_product_summary);
        setLeftButton();
        setTitle("团购商品简介");
        initViews();
        handleIntent();
    }

    @Override
    public void initViews() {
        // The body stays hidden until showSummaryInfo has filled the fields and makes it visible.
        this.getBody().setVisibility(View.INVISIBLE);
        scrollView = (ScrollView) this.findViewById(R.id.scrollview);
        pictureIV = (ImageView) this.findViewById(R.id.picture);
        titleTV = ((TextView) this.findViewById(R.id.product_summary_name_tv));
        peopleNumTV = ((TextView) this.findViewById(R.id.people_num));
        remainTimeTV = ((TextView) this.findViewById(R.id.remain_time));
        priceOrignTV = ((TextView) this.findViewById(R.id.price_orign));
        priceTV = ((TextView) this.findViewById(R.id.price));

        discountTV = ((TextView) this.findViewById(R.id.discount));
        saveMoneyTV = ((TextView) this.findViewById(R.id.save_money));

        colorBtn = (Button) this.findViewById(R.id.color_btn);
        colorTV = ((TextView) this.findViewById(R.id.color_option));
        sizeBtn = (Button) this.findViewById(R.id.size_btn);
        sizeTV = ((TextView) this.findViewById(R.id.size_option));
        weightBtn = (Button) this.findViewById(R.id.weight_btn);
        weightTV = ((TextView) this.findViewById(R.id.weight_option));
        detailBtn = (LinearLayout) this.findViewById(R.id.detail_btn);
        addToCartBtn = this.findViewById(R.id.add_to_cart);

        bottomBanel = findViewById(R.id.bottom_banel);
        goToCartBtn = findViewById(R.id.go_to_cart);
        continueBuy = findViewById(R.id.continue_buy);
        buyText = (TextView) findViewById(R.id.buy_text);
        colorScrollMark = findViewById(R.id.color_scroll_mark);
        sizeScrollMark = findViewById(R.id.size_scroll_mark);
        buyNumberEditorText = (TextView) this.findViewById(R.id.buy_number_editor);
        colorChoosePanel = (LinearLayout) findViewById(R.id.color_choose_panel);
        sizeChoosePanel = (LinearLayout) findViewById(R.id.size_choose_panel);

        // Each ToggleUtil animates one option panel inside the scroll view; their states drive the
        // accordion logic in onClick.
        toggleColor = new ToggleUtil(scrollView, colorScrollMark);
        toggleSize = new ToggleUtil(scrollView, sizeScrollMark);
        // Disabled until showSummaryInfo sets a quantity of 1 and enables it.
        buyNumberEditorText.setEnabled(false);
        buyNumberEditorText.setOnClickListener(this);
        addToCartBtn.setOnClickListener(this);
        detailBtn.setOnClickListener(this);
        colorBtn.setOnClickListener(this);
        sizeBtn.setOnClickListener(this);
        goToCartBtn.setOnClickListener(this);
        continueBuy.setOnClickListener(this);

        // The picture height keeps a 540:360 ratio to the usable width; on a 720 px display with
        // 10 px padding on each side, a width of 700 gives 700 * 360 / 540 = 466 after truncation.
        Display display = getWindowManager().getDefaultDisplay();
        int with = display.getWidth();
        int picWidth = with - (pictureIV.getPaddingLeft() + pictureIV.getPaddingRight());
        int picHeight = (int) (picWidth * 360f / 540);
        ViewGroup.LayoutParams layoutParams = pictureIV.getLayoutParams();
        layoutParams.height = picHeight;
        pictureIV.setLayoutParams(layoutParams);
        
        
        // Built after the views are bound, so the bottom banel it rotates already exists.
        t3d = new Transition3d(bottomBanel, this);
    }

    /**
     * <b>handleIntent 从intent中获取团购id并请求团购详情<b>
     */
    private void handleIntent() {
        // Both extras default to 0 when missing. The progress shown here is cancelled in
        // handleResult when the reply with id groupon_getgroupondetail arrives.
        final Intent intent = getIntent();
        grouponId = intent.getLongExtra("GROUPON_DETAIL_INTENT_GROUPONID", 0L);
        checkedCategoryId= intent.getLongExtra("GROUPON_DETAIL_INTENT_CATAGORYID", 0L);
        showProgress();
        final MainAsyncTask mainAsyncTask = new MainAsyncTask("getGrouponDetail", handler,
                R.id.groupon_getgroupondetail);
        // The task gets the trader, the deal id and the current area id, boxed as objects.
        mainAsyncTask.execute(DBHelper.getTrader(), Long.valueOf(grouponId), Long.valueOf(User.aeraId));
    }

    /**
     * <b>showSummaryInfo 显示商品的概括信息<b>
     */
    private void showSummaryInfo(final GrouponVO grouponvo) {
        titleTV.setText(grouponvo.getName());
        // Clearing the drawable first keeps a previous image from showing while the new one loads;
        // the tag records the URL the loader was asked for.
        pictureIV.setImageDrawable(null);
        pictureIV.setOnClickListener(this);
        if (grouponvo.getMiddleImageUrl() != null) {
            pictureIV.setTag(grouponvo.getMiddleImageUrl());
            imageLoader.loadImage(grouponvo.getMiddleImageUrl(), pictureIV,
                    Integer.valueOf(2));
        }
        // A null price is shown as 0.00; the pattern always prints two decimals, so 12.5 becomes
        // "12.50".
        Util.setPriceSpan(priceTV, new DecimalFormat("0.00").format(grouponvo.getPrice() == null ? 0.0 : grouponvo.getPrice().doubleValue()));
        // Only a positive original price is drawn struck through; a null or zero price leaves the
        // original-price field blank.
        if (grouponvo.getProductVO() != null
                && grouponvo.getProductVO().getPrice() != null && grouponvo.getProductVO().getPrice() > 0) {
            TextPaint tp = priceOrignTV.getPaint(); // 用于设置TextView的划线效果
            tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tp.setAntiAlias(true); // 设置是否是消除锯齿
            priceOrignTV.setText("￥" + new DecimalFormat("0.00").format(grouponvo.getProductVO().getPrice()));
        } else {
            // A blank, invisible view still takes up its space, so the price row keeps the same
            // layout with or without an original price.
            priceOrignTV.setText(" ");
            // 这样既能保证当
            // priceOrignTV里面
            // 没有数据
            // （无原价）的时候能保持格式一致
            priceOrignTV.setVisibility(View.INVISIBLE);
        }
        
        // 已经购买人数
        peopleNumTV.setText(grouponvo.getPeopleNumber() + "人已购买");
        // 添加颜色尺码选择图标
        if (grouponvo.getIsGrouponSerial() !=null && grouponvo.getIsGrouponSerial() == 1) {
            if (grouponvo.getColorList() != null && grouponvo.getColorList().size() > 0) {
                TheLogger.log("getColorList=" + grouponvo.getColorList().size());
                colorTV.setText(grouponvo.getColorList().size() + "种可选");
                ((View) colorTV.getParent()).setVisibility(View.VISIBLE);
                addColorChooseImg();
            }
            if (grouponvo.getSizeList() != null && grouponvo.getSizeList().size() > 0) {
                TheLogger.log("getSizeList=" + grouponvo.getSizeList().size());
                sizeTV.setText(grouponvo.getSizeList().size() + "种可选");
                ((View) sizeTV.getParent()).setVisibility(View.VISIBLE);
                addSizeChooseImg();
            }
        }
        
        String discount = "";
        if (grouponvo.getDiscount() !=null) {   //判断是否为null，防止空指针异常
            discount = grouponvo.getDiscount().toString();
        }
        // With no discount the field shows only the 折 suffix.
        discountTV.setText(discount + "折");
        // The pattern 0.0# keeps one or two decimals, so 5 becomes "5.0" and 3.456 becomes "3.46".
        saveMoneyTV.setText("省￥" + (new DecimalFormat("0.0#")).format(grouponvo.getSaveCost()));

        // The remaining time is shown at once; the timer only adds the later ticks.
        countdownMilliseconds = grouponvo.getRemainTime();
        updateRemainTime();
        // Cancelling the old timer keeps a repeated call from leaving two timers running, which
        // would lower the countdown twice per second.
        if (remainTimer != null) {
            remainTimer.cancel();
        }
        remainTimer = new Timer();
        // The timer thread only posts a message. The countdown and the view update happen in
        // handleResult on the handler's thread, first after one second and then every second.
        remainTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = R.id.groupon_detail_countdown;
                handler.sendMessage(message);
            }

        }, 1000, 1000);
        // The quantity starts at 1 each time a deal is shown.
        buyNumberEditorText.setText(String.valueOf(1));
        
        // Serial deals set the buy button from the selected serial's stock. Other deals use the
        // product's canBuy flag: when it is false, the button shows 已售完, is disabled and loses its
        // listener.
        if (grouponvo.getIsGrouponSerial() !=null && grouponvo.getIsGrouponSerial() == 1) {
            setupAddToCartBtn();
        } else if (!grouponvo.getProductVO().getCanBuy()) {
            buyText.setText("已售完");
            addToCartBtn.setEnabled(false);
            addToCartBtn.setOnClickListener(null);
        } else {
            addToCartBtn.setOnClickListener(this);
        }
        buyNumberEditorText.setEnabled(true);
        this.getBody().setVisibility(View.VISIBLE);
    }

    /**
     * Reads a quantity from a text view: the trimmed text is parsed as a long, and empty or
     * unparsable text yields 0, so " 7 " gives 7 and "abc" gives 0. A result of 0 falls below any
     * positive lower limit.
     */
    private long getBuyNumber(TextView et) {
        String number = et.getText().toString().trim();
        long retNum = 0;
        try {
            if (number.length() > 0) {
                retNum = Long.parseLong(number);
            }
        } catch (Exception e) {
        }
        return retNum;
    }

    /**
     * <b>updateRemainTime 更新剩余时间<b>
     */
    private void updateRemainTime() {
        // The first three entries are shown as days, hours and minutes; negatives are clamped to
        // 0, so an overrun countdown reads 剩余0天0时0分.
        long[] time = DateFormatUtil.getTimeFromMilliseconds(countdownMilliseconds);
        for (int i = 0; i < time.length; i++) {
            if (time[i] < 0) {
                time[i] = 0;
            }
        }
        String remain = "剩余" + String.valueOf(time[0]) + "天" + String.valueOf(time[1]) + "时"
                + String.valueOf(time[2]) + "分";
        remainTimeTV.setText(remain);
    }

    @Override
    public void handleResult(Message msg) {
        // Handles the two message ids this screen posts or requests and passes any other id to the
        // parent.
        switch (msg.what) {
            case R.id.groupon_detail_countdown:
                countdownMilliseconds -= 1000;
                updateRemainTime();
                break;
            case R.id.groupon_getgroupondetail:
                cancelProgress();
                // A null reply only removes the progress. A deal with a null id is treated as
                // expired: a toast is shown and the screen finishes, which also stops the timer.
                if (msg.obj != null) {
                    grouponVO = (GrouponVO) msg.obj;
                    if (grouponVO.getId()==null) {
                        showToast("团购已过期");
                        finish();
                    }else {
                        showSummaryInfo(grouponVO);
                        // The tracking call pairs this detail view, keyed by area and deal id,
                        // with the list view it came from, keyed by area and category id, and adds
                        // the merchant id.
                        Tracker.doTrack("getGrouponDetail_" + User.aeraId+"_"+grouponId, "getCurrentGrouponList_"+ User.aeraId+"_"+checkedCategoryId,
                                null, null, null, null, null, null, null,
                                "getGrouponDetail", null, null, null, null, null, null,
                                ""+grouponVO.getMerchantId());
                    }
                }
                break;
                
                default:
                    super.handleResult(msg);
                    break;
        }
    }

    
    /**
     * Size chips in list order, each tagged with its size string for resetSize.
     */
    private ArrayList<View> sizeViews = new ArrayList<View>();
    
    /**
     * Measured width of one chip; it is set once by whichever grid is built first and then shared
     * by both grids.
     */
    private int width = 0;
    /**
     * Chips per row, shared by both grids. It is lowered by one at most, when the display width
     * minus 20, divided by the chip width, is below 6. For a 100 px chip on a 560 px display, 540
     * / 100 = 5, so rows hold 5.
     */
    private int column = 6;
    private int displaywidth = 0;
    
    /**
     * Lays the colors out in rows of column chips and starts a new horizontal row inside the
     * panel's first child whenever i is a multiple of column; 8 colors with 6 columns give rows of
     * 6 and 2. column may drop by one while the first chip is built, after row 0 already exists,
     * so later row breaks use the new value.
     */
    private void addColorChooseImg() {  //增加颜色
        int size = grouponVO.getColorList().size();
        LinearLayout quick = null;
        for (int i = 0; i < size; i++) {
                if (i % column == 0) {
                    quick = new LinearLayout(this);
                    quick.setOrientation(LinearLayout.HORIZONTAL);
                    ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ViewGroup) colorChoosePanel.getChildAt(0)).addView(quick, p);
                }
                // Inflated with the row to get layout params but not attached; it is added to the
                // row at the end of the loop.
                View view = getLayoutInflater().inflate(R.layout.groupon_color_item, quick, false);
                // The chip is measured with unspecified specs only once, on the first chip built
                // by either grid.
                if (width == 0) {
                    view.measure(0, 0);
                    width = view.getMeasuredWidth();
                    displaywidth = getWindowManager().getDefaultDisplay().getWidth();
                    displaywidth = displaywidth - 20;
                    if (displaywidth / width < column) {
                        column -= 1;
                    }
                }

                final String colorString = grouponVO.getColorList().get(i);
                ((TextView) view.findViewById(R.id.color_text)).setText(colorString);
                view.setTag(colorString);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on a chip marked sold out do nothing.
                        if(v.findViewById(R.id.color_sold_out).getVisibility()==View.GONE){
                        // Single choice: the tapped chip toggles between checked and unchecked,
                        // and every other chip is cleared. The button text becomes the color or
                        // 未选, and getCurrentGroupon matches that text.
                        for (View view : colorViews) {
                            if (view == v) {
                                if (view.findViewById(R.id.color_checked).getVisibility() == View.GONE) {
                                    view.findViewById(R.id.color_checked).setVisibility(
                                            View.VISIBLE);
                                    view.setBackgroundResource(R.drawable.common_border_red);
                                    colorBtn.setText(colorString);
                                    colorBtn.setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                                    view.setBackgroundColor(getResources().getColor(R.color.white));
                                    colorBtn.setText("未选");
                                    colorBtn.setTextColor(getResources().getColor(R.color.red));
                                }
                            } else {

                                view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                        }
                        // Clicking the button runs the color_btn case in onClick, which collapses
                        // the panel when it is expanded.
                        colorBtn.performClick();
                        // The size chips are re-marked for the new color, then the buy button is
                        // updated for the new pairing.
                        resetSize(colorBtn.getText().toString());
                        setupAddToCartBtn();
                        }
                    }
                });
                colorViews.add(view);
                quick.addView(view);
            }
            // A single color is selected outright: its button no longer opens a panel, and the
            // panel is hidden.
            if (size == 1) {
                colorBtn.setOnClickListener(null);
                colorBtn.setText((CharSequence) grouponVO.getColorList().get(0));
                colorBtn.setTextColor(getResources().getColor(R.color.black));
                colorChoosePanel.setVisibility(View.GONE);
                colorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_one_choice_bg));
            }
    }    
        
    /**
     * Marks each color chip sold out unless some serial has that color, the given size and stock
     * above 0. With size 未选 every chip is enabled, because the || binds looser than the &&. A chip
     * marked sold out also loses its check mark. Example: serials (红,M,3), (红,L,0) and (蓝,L,2)
     * with size L leave 红 sold out and 蓝 enabled.
     */
    private void resetColor(String size) {
        List<GrouponSerialVO> serialList = grouponVO.getGrouponSerials();
        for (View view : colorViews) {
            String viewcolor = (String) view.getTag();
            boolean isColorEnable = false;
            for(GrouponSerialVO grouponSerialVO : serialList){
                String s =  grouponSerialVO.getProductSize();
                String c = grouponSerialVO.getProductColor();
                if(viewcolor.equals(c) && size.equals(s) && grouponSerialVO.getUpperSaleNum() > 0 || size.equals("未选")){
                    isColorEnable = true;
                    break;
                }
            }
            if(isColorEnable){
                view.findViewById(R.id.color_sold_out).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.color_sold_out).setVisibility(View.VISIBLE);
                view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                view.setBackgroundColor(getResources().getColor(R.color.white));
                
            }
        }
        
    }

    /**
     * Builds the size grid the same way as the color grid, with the same chip layout and ids.
     * width and column are shared, so when the colors were built first the size grid reuses their
     * row length.
     */
    private void addSizeChooseImg() {
        sizeChoosePanel = (LinearLayout) findViewById(R.id.size_choose_panel);
            int size = grouponVO.getSizeList().size();
            LinearLayout quick = null;
            for (int i = 0; i < size; i++) {
                if (i % column == 0) {
                    quick = new LinearLayout(this);
                    quick.setOrientation(LinearLayout.HORIZONTAL);
                    ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ViewGroup) sizeChoosePanel.getChildAt(0)).addView(quick, p);
                }
                View view = getLayoutInflater().inflate(R.layout.groupon_color_item, quick, false);
                if (width == 0) {
                    view.measure(0, 0);
                    width = view.getMeasuredWidth();
                    displaywidth = getWindowManager().getDefaultDisplay().getWidth();
                    displaywidth = displaywidth - 20;
                    if (displaywidth / width < column) {
                        column -= 1;
                    }
                }

                final String sizeString = grouponVO.getSizeList().get(i);
                TextView textView = (TextView) view.findViewById(R.id.color_text);
                textView.setText(sizeString);
                view.setTag(sizeString);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.findViewById(R.id.color_sold_out).getVisibility()==View.GONE){
                        for (View view : sizeViews) {
                            if (view == v) {
                                if (view.findViewById(R.id.color_checked).getVisibility() == View.GONE) {
                                    view.findViewById(R.id.color_checked).setVisibility(View.VISIBLE);
                                    view.setBackgroundResource(R.drawable.common_border_red);
                                    sizeBtn.setText(sizeString);
                                    sizeBtn.setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                                    view.setBackgroundColor(getResources().getColor(R.color.white));
                                    sizeBtn.setText("未选");
                                    sizeBtn.setTextColor(getResources().getColor(R.color.red));
                                }
                            } else {
                                view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                        }
                        sizeBtn.performClick();
                        resetColor(sizeBtn.getText().toString());
                        setupAddToCartBtn();
                        }
                    }
                });
                sizeViews.add(view);
                quick.addView(view);
            }
            if (size == 1) {
                sizeBtn.setOnClickListener(null);
                sizeBtn.setText((CharSequence) grouponVO.getSizeList().get(0));
                sizeBtn.setTextColor(getResources().getColor(R.color.black));
                sizeChoosePanel.setVisibility(View.GONE);
                sizeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_one_choice_bg));
            }
    }
    
    /**
     * Mirror of resetColor for size chips: a size stays enabled when a serial with the given color
     * and that size has stock above 0, or when the color is 未选.
     */
    private void resetSize(String color) {
        List<GrouponSerialVO> serialList = grouponVO.getGrouponSerials();
        for (View view : sizeViews) {
            String viewSize = (String) view.getTag();
            boolean isSizeEnable = false;
            for(GrouponSerialVO grouponSerialVO : serialList){
                String s =  grouponSerialVO.getProductSize();
                String c = grouponSerialVO.getProductColor();
                if((viewSize.equals(s) && color.equals(c) && grouponSerialVO.getUpperSaleNum() > 0) || (color.equals("未选"))){
                    isSizeEnable = true;
                    break;
                }
            }
            if(isSizeEnable){
                view.findViewById(R.id.color_sold_out).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.color_sold_out).setVisibility(View.VISIBLE);
                view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }
    

    /**
     * Finds the serial whose color and size equal the two button texts. While either button shows
     * 未选, no serial matches unless one carries that text. It also returns null before the deal
     * loads or when the deal has no serial list.
     */
    private GrouponSerialVO getCurrentGroupon() {
        if (grouponVO == null) {return null;}
        // find the serial matching the selected color and size
        String color = colorBtn.getText().toString();
        String size = sizeBtn.getText().toString();
        List<GrouponSerialVO> serialList = grouponVO.getGrouponSerials();
        if (serialList != null) {
            for (GrouponSerialVO groupon : serialList) {
                if (color.equals(groupon.getProductColor()) && size.equals(groupon.getProductSize())) { return groupon; }
            }
        }
        return null;
    }
    

    /**
     * Routes clicks from the views registered in initViews and showSummaryInfo; unknown ids go to
     * the parent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture:
                // Opens the picture in a dialog as wide and tall as the display, with the image
                // height at two thirds of the display width, so 480 px on a 720 px display.
                if (grouponVO !=null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    final View bigImageView =inflater.inflate(R.layout.groupon_big_image, null);
                    ImageView imageView = (ImageView)bigImageView.findViewById(R.id.groupon_big_imageview);
                    if(grouponVO.getMiddleImageUrl()!= null){
                        imageView.setTag(grouponVO.getMiddleImageUrl());
                        imageLoader.loadImage(grouponVO.getMiddleImageUrl(), imageView);
                    }
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(bigImageView);
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(144);
                    dialogWindow.setBackgroundDrawableResource(R.color.transparent);
                    WindowManager m = getWindowManager();
                    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
                    p.x = 0;    //新位置X坐标 
                    p.y = 100;    //新位置Y坐标 
                    p.width = d.getWidth(); //宽度
                    p.height = d.getHeight();    //高度
                    p.alpha = 1.0f;    //透明度
                    dialogWindow.setAttributes(p);        
                    android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width=d.getWidth();
                    params.height=d.getWidth()*2/3;
                    imageView.setLayoutParams(params);
                    dialog.show();
                }
                break;
            case R.id.detail_btn:
                // Hands the deal's prompt HTML to the detail screen to render.
                if(grouponVO !=null){
                    Intent intentHTMLstr = new Intent(this, GrouponDetailActivity.class);
                    intentHTMLstr.putExtra("GROUPON_WEBVIEW_INTENT_TITLE", "商品图文详情");
                    intentHTMLstr.putExtra("GROUPON_WEBVIEW_INTENT_HTML", grouponVO.getPrompt());
                    startActivity(intentHTMLstr);
                }
                break;
            case R.id.color_btn:
                // Accordion: an expanded color panel collapses. A collapsed one expands only while
                // the size panel is not animating, and an expanded size panel is then collapsed,
                // so at most one panel stays open. Clicks are ignored while the color panel itself
                // is animating.
                if (toggleColor.getState() == ToggleUtil.STATE_EXPANDED) {
                    toggleColor.toggleView(null, colorChoosePanel);
                    colorBtn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.product_summary_option_bg));
                } else if (toggleColor.getState() == ToggleUtil.STATE_COLLAPSED
                        && toggleSize.getState() != ToggleUtil.STATE_ANIMATING) {
                    toggleColor.toggleView(null, colorChoosePanel);
                    colorBtn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.product_summary_option_bg_opened));
                    if (toggleSize.getState() == ToggleUtil.STATE_EXPANDED) {
                        toggleSize.toggleView(null, sizeChoosePanel);
                        sizeBtn.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.product_summary_option_bg));
                    }
                }
                break;
            case R.id.size_btn:
                // Same rules as the color case, with the roles swapped.
                if (toggleSize.getState() == ToggleUtil.STATE_EXPANDED) {
                    toggleSize.toggleView(null, sizeChoosePanel);
                    sizeBtn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.product_summary_option_bg));
                } else if (toggleSize.getState() == ToggleUtil.STATE_COLLAPSED
                        && toggleColor.getState() != ToggleUtil.STATE_ANIMATING) {
                    toggleSize.toggleView(null, sizeChoosePanel);
                    sizeBtn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.product_summary_option_bg_opened));
                    if (toggleColor.getState() == ToggleUtil.STATE_EXPANDED) {
                        toggleColor.toggleView(null, colorChoosePanel);
                        colorBtn.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.product_summary_option_bg));
                    }
                }
                break;

            case R.id.add_to_cart:
                // The soft keyboard is hidden before the purchase flow runs.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                addToCart();
                break;
            case R.id.buy_number_editor:
                // Android caches managed dialogs by id, so removing it first makes onCreateDialog
                // rebuild it with the current quantity and stock limit.
                removeDialog(R.id.cart_num_dialog);
                showDialog(R.id.cart_num_dialog);
                break;
            case R.id.go_to_cart:
                // Flips the banel back before opening the cart.
                t3d.applyRotation(-1, 0, -90);
                Intent cartIntent = new Intent();
                cartIntent.setClass(this, CartActivity.class);
                startActivity(cartIntent);
                break;

            case R.id.continue_buy:

                // Only flips the banel back, leaving the user on this screen.
                t3d.applyRotation(-1, 0, -90);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * <b>addToCart 添加商品到购物车<b>
     */
    private void addToCart() {
        // Does nothing before the deal loads. Serial deals need a matched serial: without one, a
        // toast asks for a choice and the first unset option panel is opened or scrolled to. The
        // quantity must not exceed the serial's stock or fall below the deal's lower limit; stock
        // 5 and limit 2 reject 6 and 1 but accept 3. Deals with isIntoCart 1 go to the cart;
        // others open the order screen behind login.
        if (grouponVO != null) {
            GrouponSerialVO grouponSerialVO = getCurrentGroupon();
            if (grouponVO.getIsGrouponSerial() !=null && grouponVO.getIsGrouponSerial() == 1) {
                if (grouponSerialVO == null) {
                    showToast("请选择颜色和尺寸");
                    if (colorBtn.getText().toString().equals("未选")) {
                        if (toggleColor.getState() == ToggleUtil.STATE_EXPANDED) {
                            scrollView.smoothScrollTo(0, colorBtn.getTop());
                        } else {
                            colorBtn.performClick();
                        }
                    } else if (sizeBtn.getText().toString().equals("未选")) {
                        if (toggleSize.getState() == ToggleUtil.STATE_EXPANDED) {
                            scrollView.smoothScrollTo(0, sizeBtn.getTop());
                        } else {
                            sizeBtn.performClick();
                        }
                    }

                } else {
                    // An empty quantity reads as 0 and fails any positive lower limit.
                    long buyNumber = getBuyNumber(buyNumberEditorText);
                    if (grouponSerialVO.getUpperSaleNum() !=null && grouponSerialVO.getUpperSaleNum() < buyNumber) {
                        showToast("购物数量不能超过" + grouponSerialVO.getUpperSaleNum() + "件！");
                    } else if (grouponVO.getLimitLower()!= null && grouponVO.getLimitLower() > buyNumber) {
                        showToast("购物数量不能少于" + grouponVO.getLimitLower() + "件！");
                    } else if (Integer.valueOf(1).equals(grouponVO.getIsIntoCart())) {
                        ProductVO grouponProductVO = grouponVO.getProductVO();
                        // The cart item takes score and merchant from the deal's product when
                        // present, the product id from the serial's sub product id, and name,
                        // price and image from the deal.
                        ProductVO pvo = new ProductVO();
                        if (grouponProductVO !=null) {
                            if (grouponProductVO.getScore() != null) {
                                pvo.setScore(grouponProductVO.getScore());
                            }
                            pvo.setMerchantId(grouponProductVO.getMerchantId());
                        }
                        pvo.setPromotionId("");
                        pvo.setProductId(grouponSerialVO.getSubProductId());
                        pvo.setCnName(grouponVO.getName());
                        pvo.setPrice(grouponVO.getPrice());
                        pvo.setMiniDefaultProductUrl(grouponVO.getMiddleImageUrl());
                        pvo.setRuleType(2);
                        // The banel flips before the product is handed to addProduct.
                        t3d.applyRotation(1, 0, 90);
                        addProduct(pvo, (int)buyNumber);
                    } else {
                        Intent intent = new Intent(this, GrouponOrderActivity.class);
                        intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", grouponId);
                        intent.putExtra("GROUPON_DETAIL_INTENT_SERIALID", grouponSerialVO.getId());
                        // Every place this class writes the quantity text writes a decimal number,
                        // so the text is parsed directly here.
                        intent.putExtra("PRODUCTCOUNT", Integer.parseInt(buyNumberEditorText.getText().toString()));
                        startActivityForLogin(intent);
                    }
                }
            }else {
                // Non-serial deals skip the stock check and rely on the product's canBuy flag and
                // the lower limit.
                if (!grouponVO.getProductVO().getCanBuy()) {
                    showToast("商品已经售完");
                } else {
                    long buyNumber = getBuyNumber(buyNumberEditorText);
                    if (grouponVO.getLimitLower()!= null && grouponVO.getLimitLower() > buyNumber) {
                        showToast("购物数量不能少于" + grouponVO.getLimitLower() + "件！");
                    } else if (Integer.valueOf(1).equals(grouponVO.getIsIntoCart())) { // 团购可进入购物车时加入购物车，否则走直接下单流程
                        ProductVO pvo = new ProductVO();
                        // The cart item uses the deal's own product id and its product's merchant.
                        pvo.setProductId(grouponVO.getProductId());
                        pvo.setCnName(grouponVO.getName());
                        pvo.setPrice(grouponVO.getPrice());
                        pvo.setMiniDefaultProductUrl(grouponVO.getMiddleImageUrl());
                        pvo.setMerchantId(grouponVO.getProductVO().getMerchantId());
                        pvo.setRuleType(2);
                        t3d.applyRotation(1, 0, 90);
                        addProduct(pvo, (int)buyNumber);
                    } else {
                        Intent intent = new Intent(this, GrouponOrderActivity.class);
                        intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", grouponId);
                        // The order screen gets serial id 0 because no serial is chosen for these
                        // deals.
                        intent.putExtra("GROUPON_DETAIL_INTENT_SERIALID", 0L);
                        intent.putExtra("PRODUCTCOUNT", Integer.parseInt(buyNumberEditorText.getText().toString()));
                        startActivityForLogin(intent);
                    }
                }
            }
        }
    }

    /**
     * <b>setupAddToCartBtn 判断是否已经卖完，如果卖完，«添加到购物车»按钮置灰，并且显示已售完<b>
     */
    private void setupAddToCartBtn() {
        // A matched serial with stock below 1 shows 已售完 and detaches the click listener.
        // Otherwise, including when no serial matches yet, the button stays active so addToCart
        // can ask for the missing choice.
        GrouponSerialVO gso = getCurrentGroupon();
        if (gso != null) {
            if (gso.getUpperSaleNum() < 1) {
                buyText.setText("已售完");
                addToCartBtn.setEnabled(false);
                addToCartBtn.setOnClickListener(null);
            } else {
                buyText.setText("立即抢购");
                addToCartBtn.setEnabled(true);
                addToCartBtn.setOnClickListener(this);
            }
        } else {
            buyText.setText("立即抢购");
            addToCartBtn.setEnabled(true);
            addToCartBtn.setOnClickListener(this);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            // Builds the quantity dialog around an EditText that is seeded with the current
            // quantity and has its caret at the end.
            case R.id.cart_num_dialog:
                LinearLayout cartNumLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.cart_edit_dialog, null);
                final EditText edt = (EditText) cartNumLayout.findViewById(R.id.cart_num_buynum_edittext);
                edt.setText("" + getBuyNumber(buyNumberEditorText));
                final GrouponSerialVO gs = getCurrentGroupon();
                // The cap defaults to 999 and is replaced by the matched serial's stock. It is
                // fixed when the dialog is built, which is why onClick removes the dialog before
                // each show.
                int limt = 999;
                if (gs!=null) {
                    limt = gs.getUpperSaleNum();
                }
                final Integer limitMax = limt;
                Editable etable = edt.getText();
                Selection.setSelection(etable, etable.length());
                edt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Typing above the matched serial's stock resets the field to the stock,
                        // so 8 with stock 5 becomes 5; the setText re-enters this listener, which
                        // then finds nothing more to change.
                        GrouponSerialVO gs = getCurrentGroupon();
                        if (gs!=null) {
                            if (gs.getUpperSaleNum() !=null && gs.getUpperSaleNum() < getBuyNumber(edt)) {
                                edt.setText(String.valueOf(gs.getUpperSaleNum()));
                                Selection.setSelection(edt.getEditableText(), String.valueOf(
                                        gs.getUpperSaleNum()).length());
                            }
                        }
                        // An empty or unparsable field reads as 0, so with a lower limit set,
                        // clearing the field immediately refills it with that limit, unless the
                        // matched serial's stock is below that limit.
                        if ( grouponVO.getLimitLower() !=null && (int)grouponVO.getLimitLower() > getBuyNumber(edt)
                                && (gs == null || gs.getUpperSaleNum() == null || gs.getUpperSaleNum() >= grouponVO.getLimitLower())) {
                            edt.setText(String.valueOf(grouponVO.getLimitLower()));
                            Selection.setSelection(edt.getEditableText(), String.valueOf(
                                    grouponVO.getLimitLower()).length());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                Button cartNumSubButton = (Button) cartNumLayout
                        .findViewById(R.id.cart_num_down_button);
                cartNumSubButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Decrements with a floor of 1, then raises the result to the deal's lower
                        // limit: "3" with limit 2 gives 2, and "2" gives 1, raised to 2. Empty
                        // gives 1 before the limit check.
                        String s = edt.getText().toString().trim();
                        int num = 0;
                        if (s.length() == 0) {
                            num = 0;
                        } else {
                            num = Integer.valueOf(s);
                        }
                        if (--num <= 1) {
                            num = 1;
                        }
                        if (grouponVO.getLimitLower() !=null && grouponVO.getLimitLower()> num) {
                            num = (int)grouponVO.getLimitLower();
                        }
                        edt.setText(String.valueOf(num));
                        Editable etable = edt.getText();
                        Selection.setSelection(etable, etable.length());
                    }
                });

                Button cartNumAddButton = (Button) cartNumLayout.findViewById(R.id.cart_num_up_button);
                cartNumAddButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Increments with a cap of 999, then caps the result at the matched
                        // serial's stock: "998" gives 999, and "4" with stock 4 stays 4.
                        String s = edt.getText().toString().trim();
                        int num = 0;
                        if (s.length() == 0) {
                            num = 0;
                        } else {
                            num = Integer.valueOf(s);
                        }
                        num += 1;
                        if (num >= 999) {
                            num = 999;
                        }
                        GrouponSerialVO gs = getCurrentGroupon();
                        if (gs!=null) {
                            if (gs.getUpperSaleNum() <= num) {
                                num = gs.getUpperSaleNum();
                            }
                        }
                        edt.setText(String.valueOf(num));
                        Editable etable = edt.getText();
                        Selection.setSelection(etable, etable.length());
                    }

                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请输入商品数量");
                builder.setView(cartNumLayout);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input sets quantity 1. More than three characters is rejected with
                        // a toast and the old quantity is kept. Otherwise a number above the cap
                        // is rejected, and one below 1 is raised to 1, so "0" becomes 1.
                        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                        if (edt.getText().length() < 1) {
                            buyNumberEditorText.setText(String.valueOf(1));
                        } else if (edt.getText().length() > 3) {
                            showToast("商品购买数量不可超过999件!");

                        } else {
                            Integer num = Integer.parseInt((edt.getText().toString()));
                            if (num > limitMax) {
                                showToast("购物数量不能超过" + String.valueOf(limitMax) + "件！");
                            } else {
                                if (num < 1) {
                                    num = 1;
                                }
                                buyNumberEditorText.setText(String.valueOf(num));
                            }
                        }
                    }
                });

                builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only hides the keyboard and closes the dialog, leaving the
                        // quantity unchanged.
                        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    @Override
    public void finish() {
        // The timer is stopped both here and in onDestroy, so it stops on whichever runs first;
        // clearing the field makes the second call a no-op.
        super.finish();
        if (remainTimer != null) {
            remainTimer.cancel();
            remainTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (remainTimer != null) {
            remainTimer.cancel();
            remainTimer = null;
        }
        super.onDestroy();
    }
}
