/*
 * Runs a shop home screen with several parts: an endlessly looping banner gallery of hot-point
 * items, two promotion image slots, one featured groupon entry, three category shortcuts, and a
 * province chosen by hand or from location. Network work is started as MainAsyncTask instances.
 * Each one gets the shared handler and a resource id, and handleResult switches on those same ids
 * to fill the views. The gallery advances when loopRun posts an R.id.home_hottop message every
 * 5000 ms, which scrollGallery handles. A touch pauses this loop and releasing the touch restarts
 * it through startTimer. A province change goes through changeProvinceCallBack. That method
 * re-queries the gallery, the promotions and the groupon areas, and the chosen area then drives
 * queryGroupon through the shared User.aeraId.
 */
package com.torromex.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torromex.util.ToggleUtil;
import com.mivilor.main.adapter.HomeHotGalleryAdapter;
import com.mivilor.main.view.CircleFlowIndicator;
import com.mivilor.main.view.FloatScrollView;
import com.mivilor.main.view.HomeGallery;
import com.mivilor.main.view.HomeGalleyTopLayout;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.net.Tracker;
import com.mivilor.util.Cart;
import com.mivilor.util.LocationUtil;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.groupon.GrouponAreaVO;
import com.prinevo.mobile.vo.groupon.GrouponVO;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.promotion.AdvertisingPromotion;
import com.prinevo.mobile.vo.promotion.AdvertisingPromotionVO;
import com.prinevo.mobile.vo.promotion.HotPointNewVO;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MainActivity {

    /**
     * Key for the first-use flag in sp, also reused as a Bundle key in the dialog args. A missing
     * value reads as true, and the flag is written false once the location dialog is built.
     */
    private static final String FIRST_TIME_USE_APP = "fisrt_time_use_app";

    /**
     * Bundle key that carries the located province id from handleResult into onCreateDialog.
     */
    private static final String PROVICELOCATIONID = "proviceLocationId";

    /**
     * This is the same list instance that is handed to galleryAdapter, so updateGallery refills it
     * in place. Its size is the modulus that maps a virtual gallery position to a real item.
     */
    private final List<HotPointNewVO> galleryData = new ArrayList<HotPointNewVO>();

    private HomeHotGalleryAdapter galleryAdapter;

    /**
     * Set false by any touch on the gallery or its overlay, and back to true by startTimer.
     * onItemSelected only plays slide-in animations while it is true.
     */
    private boolean isGalleryAutoScroll = true;

    /**
     * Previous gallery position; onItemSelected compares it with the new position to pick the
     * animation direction.
     */
    private int lastSelectedIndex = 0;

    private TextView provinceTextView;

    private View grouponItem;
    private View grouponLabel;
    private ImageView grouponImg;
    private TextView grouponName;
    private TextView grouponPrice;

    private TextView grouponPriceDel;
    private View mptmItem1;
    private View mptmItem2;
    private ImageView mptmImage2;
    private ImageView mptmImage1;

    /**
     * Self-reposting timer task created in onCreate. Every run removes or adds it only through
     * handler.
     */
    private Runnable loopRun;

    /**
     * Its tag records the groupon state. null means not settled or a query may be due, and false
     * means no groupon is available. onResume only re-queries when the row is GONE and the tag is
     * null.
     */
    private View grouponRaw;

    /**
     * The CMS_ values are matched against HotPointNewVO.getType() in handleCmsAdsClick.
     */
    public static final int CMS_HOT_SALE = 0; //热销商品
    public static final int CMS_ACTIVE_RULE = 2; //活动规则
    public static final int CMS_HOT_ACTIVE_NOMARL = 1; //普通活动\热点图标
    public static final int CMS_HOT_ACTIVE_NEW = 4; //要闻活动

    public static final int CMS_GROUPON = 3;
    public static final int CMS_N_YUAN_N_JIAN = 5;
    public static final int CMS_CASH_AND_GIFT = 6; //满减优惠活动

    /**
     * Kept so that queryGroupon can cancel the previous groupon request before starting another.
     */
    private MainAsyncTask groupOnAsyncTask;

    private HomeGallery homeGallery;

    private HomeGalleyTopLayout homeGalleryTopLayout;

    private FloatScrollView floatScrollView;

    private View homeGalleryMark;

    /**
     * Virtual gallery position, usually near Integer.MAX_VALUE / 2 so that both directions have
     * room. The shown item is currentSelectedIndex % galleryData.size().
     */
    private int currentSelectedIndex = 0;

    private CircleFlowIndicator indicator;

    /**
     * The four animations are loaded in initViews. The left pair is used when moving forward and
     * the right pair when moving back.
     */
    private Animation galleryLeftIn = null;

    private Animation galleryLeftOut = null;
    private Animation galleryRightIn = null;
    private Animation galleryRightOut = null;

    private View foodCate;
    private View clothesCate;
    private View electricalCate;
    private View mptmLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: the saved groupon area id is read first, then views are
        // bound, then loopRun is created, and only then are the first queries sent. onResume later
        // calls startTimer, which does nothing until the gallery holds more than one item.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Defaults to area 1L when no area has been saved yet. The value is used later by
        // queryGroupon.
        User.aeraId = sp.getLong("GROUPON_SHAREDPREFERENCES_AREAID", 1L);
        setLogo();
        setSearchView();
        initViews();
        // A new Message has arg1 0, so scrollGallery(0) moves forward one item. The runnable
        // reposts itself every 5000 ms until removeCallbacks stops it.
        loopRun = new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = R.id.home_hottop;
                handler.sendMessage(message);
                handler.postDelayed(loopRun, 5000);
            }
        };
        queryGallery();
        setupMptm();

        // Location runs after the first queries, so the gallery loads for the stored province
        // while the lookup is still pending.
        requestLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both calls are needed. Removing the callback stops future ticks, and removing the
        // messages drops a home_hottop tick that is already queued and would otherwise scroll a
        // paused screen.
        handler.removeCallbacks(loopRun);
        handler.removeMessages(R.id.home_hottop);
    }

    @Override
    public void initViews() {
        // setProviceBtn returns the province button's TextView. onResume later parses its text to
        // detect a province change made elsewhere.
        provinceTextView = setProviceBtn();

        galleryLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        galleryLeftOut = AnimationUtils
                .loadAnimation(this, R.anim.push_left_out);

        galleryRightIn = AnimationUtils
                .loadAnimation(this, R.anim.push_right_in);
        galleryRightOut = AnimationUtils.loadAnimation(this,
                R.anim.push_right_out);

        floatScrollView = (FloatScrollView) findViewById(R.id.home_float_scroll_view);

        homeGalleryMark = findViewById(R.id.home_gallery_mark);
        homeGalleryTopLayout = (HomeGalleyTopLayout) findViewById(R.id.home_galley_top_layout);
        homeGallery = (HomeGallery) findViewById(R.id.home_gallery);

        indicator = (CircleFlowIndicator) findViewById(R.id.view_flow_indicator);
        // The indicator is bound to the gallery, and the code also calls onScrolled itself with
        // 1-based positions.
        indicator.setViewFlow(homeGallery);

        // Keeps the overlay exactly as tall as the visible part of the gallery mark. For example,
        // a mark bottom of 400 with a scroll of t=150 gives a height of 250, and any scroll past
        // 400 clamps the height to 0.
        floatScrollView.setOnScrollChangedListener(new FloatScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(View view, int l, int t, int oldl,
                    int oldt) {
                int visibaleHeight = (homeGalleryMark.getBottom() - t);
                ViewGroup.LayoutParams lp = homeGalleryTopLayout
                        .getLayoutParams();
                lp.height = Math.max(visibaleHeight, 0);
                homeGalleryTopLayout.setLayoutParams(lp);
            }

        });

        // The adapter shares galleryData, so notifyDataSetChanged in updateGallery is enough to
        // refresh it.
        galleryAdapter = new HomeHotGalleryAdapter(this, galleryData,
                imageLoader);
        homeGallery.setAdapter(galleryAdapter);
        homeGallery.setHandler(handler);
        homeGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Animation plays only for timer-driven selections, and user swipes skip
                        // it. A larger position slides in from the left and anything else slides
                        // in from the right.
                        if (isGalleryAutoScroll && view != null) {
                            if (lastSelectedIndex < position) {
                                view.clearAnimation();
                                view.startAnimation(galleryLeftIn);
                            } else {
                                view.clearAnimation();
                                view.startAnimation(galleryRightIn);
                            }
                        }

                        lastSelectedIndex = position;
                        currentSelectedIndex = position;
                        // Maps the virtual position to a real item. For example, with 4 items,
                        // position 1073741820 maps to item 0 and the indicator shows 1.
                        int realPosition = position % galleryData.size();
                        indicator
                                .onScrolled(realPosition + 1, 0, 0, 0, galleryData.size());

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        homeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clicks resolve the virtual position the same way, then log a tracking event
                // keyed by the current province id.
                handleCmsAdsClick(galleryData.get(position % galleryData.size()));
                Tracker.doTrack("getHomeHotPointList_" + User.provinceId, null, null, null, null,
                        null, null, null, null, "getHomeHotPointList", null, null, null,
                        null, null, null, null);
            }
        });
        homeGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed so the gallery still scrolls and
                // clicks normally. DOWN halts the loop, and UP or CANCEL restart a full 5000 ms
                // delay.
                isGalleryAutoScroll = false;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 按下

                    handler.removeCallbacks(loopRun);
                    handler.removeMessages(R.id.home_hottop);

                    break;
                case MotionEvent.ACTION_UP:// 抬起
                    startTimer();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    startTimer();
                    break;
                }

                return false;
            }
        });

        // The overlay gets the gallery through setDegaleteView and the same pause and resume touch
        // handling, so touches on the overlay also stop the auto-scroll.
        homeGalleryTopLayout.setDegaleteView(homeGallery);
        homeGalleryTopLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isGalleryAutoScroll = false;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 按下
                    handler.removeCallbacks(loopRun);
                    handler.removeMessages(R.id.home_hottop);

                    break;
                case MotionEvent.ACTION_UP:// 抬起
                    startTimer();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    startTimer();
                    break;
                }

                return false;
            }
        });

        foodCate = findViewById(R.id.food_cate);
        clothesCate = findViewById(R.id.clothes_cate);
        electricalCate = findViewById(R.id.electrical_cate);
        // All three category shortcuts are handled in this activity's onClick, which gives each
        // its own category id.
        foodCate.setOnClickListener(this);
        clothesCate.setOnClickListener(this);
        electricalCate.setOnClickListener(this);

        mptmLabel = findViewById(R.id.mptm_0);
        mptmItem1 = findViewById(R.id.mptm_1);
        mptmItem2 = findViewById(R.id.mptm_2);
        mptmImage1 = (ImageView) findViewById(R.id.mptm_image1);
        mptmImage2 = (ImageView) findViewById(R.id.mptm_image2);

        mptmLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, BrandPromotionActivity.class));
            }
        });

        grouponRaw = findViewById(R.id.groupon_raw);
        grouponLabel = findViewById(R.id.groupon_home);
        // The header label opens the groupon home screen. The first-product item gets its listener
        // only in setupGroupon.
        grouponLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, GrouponHomeActivity.class));
            }
        });
        grouponItem = findViewById(R.id.groupon_home_first_product);
        grouponImg = (ImageView) findViewById(R.id.groupon_img);
        grouponName = (TextView) findViewById(R.id.groupon_name);
        grouponPrice = (TextView) findViewById(R.id.price);
        grouponPriceDel = (TextView) findViewById(R.id.price_delete);
    }

    private void setupMptm() {
        // Asks for CMS advertising promotions for the current province. The reply is read in the
        // promotion_getpromotionbytopicid case of handleResult.
        MainAsyncTask mainAsyncTask = new MainAsyncTask("getCmsAdvertisingPromotion", handler, R.id.promotion_getpromotionbytopicid);
        mainAsyncTask.execute(DBHelper.getTrader(), User.provinceId, "");
    }

    private void setupGroupon(final GrouponVO groupnon) {
        // A null groupon leaves every view unchanged. The callers hide the row themselves when
        // there is no groupon.
        if (groupnon != null) {
            grouponRaw.setVisibility(View.VISIBLE);
            // The click captures this groupon, so each new result rebinds the listener to the
            // latest item.
            grouponItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, GrouponSummaryActivity.class);

                    intent.putExtra("GROUPON_DETAIL_INTENT_GROUPONID", groupnon.getId());

                    //设置为-1请groupondetail详情页重新获取数据
                    intent
                            .putExtra("GROUPON_DETAIL_INTENT_CATAGORYID", -1L);

                    startActivity(intent);
                }

            });

            String url = groupnon.getMiniImageUrl();
            // The image is sized and loaded only when a URL exists. Otherwise grouponImg keeps its
            // previous visibility and size.
            if (!TextUtils.isEmpty(url)) {

                ToggleUtil.measureView(grouponImg);
                ViewGroup.LayoutParams lp = grouponImg.getLayoutParams();
                Display display = getWindowManager().getDefaultDisplay();
                // The width is 95% of two-thirds of the screen width, and the height keeps a
                // 300:200 ratio. For example, on a 720 px display 720 × 0.667 × 0.95 ≈ 456, and
                // 456 / 300 × 200 = 304.
                int width = (int) ((display.getWidth() * 0.667f) * 0.95);
                int hegiht = (int) ((width / 300.0f) * 200);
                lp.width = width;
                lp.height = hegiht;
                TheLogger.log("width=" + width + " height=" + hegiht);

                grouponImg.setLayoutParams(lp);

                grouponImg.setVisibility(View.VISIBLE);
                grouponImg.setTag(url);
                imageLoader.loadImage(url, grouponImg);
            }
            grouponName.setText(groupnon.getName());

            if (groupnon.getPrice() != null) {
                // A null price clears the text instead of leaving a previous groupon's price on
                // screen.
                Util.setPriceSpan(grouponPrice, String.valueOf(Util.getDecimalPoint(groupnon.getPrice().doubleValue())));
            } else {
                grouponPrice.setText("");
            }

            // The original price is shown struck through only when the product price exists and is
            // above zero. "0.00" pads to two decimals, so 39.9 becomes ￥39.90.
            if (groupnon.getProductVO() != null
                    && groupnon.getProductVO().getPrice() != null && groupnon.getProductVO().getPrice() > 0) {
                grouponPriceDel.setVisibility(View.VISIBLE);
                TextPaint tp = grouponPriceDel.getPaint();
                tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tp.setAntiAlias(true);
                DecimalFormat df = new DecimalFormat("0.00");
                grouponPriceDel.setText("￥" + df.format(groupnon.getProductVO().getPrice()));
            } else {
                grouponPriceDel.setText(" ");
                // INVISIBLE keeps the line's space in the layout, unlike GONE.
                grouponPriceDel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void handleCmsAdsClick(HotPointNewVO hotPointitem) {

        Integer type = hotPointitem.getType();
        if (type != null) {
            Intent intent = null;
            switch (type) {
            case CMS_GROUPON:
                TheLogger.log("CMS_GROUPON");
                // An implicit intent with the action string "CMS_GROUPON" and no target class.
                intent = new Intent("CMS_GROUPON");
                break;
            case CMS_HOT_SALE:
                List<ProductVO> products = hotPointitem.getProductVOList();
                // Only the first product of the hot-sale item is opened, and an empty or null list
                // opens nothing. Promotion id and price are added only when a promotion id is
                // present.
                if (products != null && products.size() > 0) {
                    ProductVO pvo = products.get(0);
                    intent = new Intent(HomeActivity.this,
                            ProductSummaryActivity.class);
                    intent.putExtra("TYPE", 3);
                    intent.putExtra("PRODUCT_ID", pvo.getProductId());
                    if (pvo.getPromotionId() != null) {
                        intent.putExtra("PROMOTION_ID",
                                pvo.getPromotionId());
                        intent.putExtra("PROMOTION_PRICE",
                                pvo.getPromotionPrice());
                    }
                }
                break;
            case CMS_HOT_ACTIVE_NOMARL:
                if (hotPointitem.getDetailUrl() != null) {
                    intent = new Intent(HomeActivity.this, AnnualActivity.class);
                    intent.putExtra("ANNUAL_TITLE", hotPointitem.getTitle());

                    // This case passes the detail URL through Util.getCmsUrl, while
                    // CMS_HOT_ACTIVE_NEW builds its URL by hand.
                    intent
                            .putExtra("AUUUAL_URL", Util.getCmsUrl(hotPointitem
                                    .getDetailUrl()));

                }
                break;
            case CMS_CASH_AND_GIFT:
                TheLogger.log("click 满减优惠活动");
                break;
            case CMS_N_YUAN_N_JIAN:
                TheLogger.log("click N元N件");
                break;

            case CMS_ACTIVE_RULE:

                break;

            case CMS_HOT_ACTIVE_NEW:
                if (hotPointitem.getDetailUrl() != null) {
                    intent = new Intent(HomeActivity.this, AnnualActivity.class);
                    intent.putExtra("ANNUAL_TITLE", hotPointitem.getTitle());
                    // The URL is the detail URL plus "/10/" and the province id. For example,
                    // detailUrl "x" with province 5 gives "x/10/5".
                    intent.putExtra("AUUUAL_URL", hotPointitem.getDetailUrl()
                            + "/10/" + User.provinceId);
                }

                // Logged even when the detail URL is null and no screen opens.
                TheLogger.log("type=" + CMS_HOT_ACTIVE_NEW + ", url="
                        + hotPointitem.getDetailUrl());

                break;
            }
            if (intent != null) {
                startActivity(intent);
            }

        }
    }

    private void requestLocation() {
        // The handler is set before the thread starts, and locateProvinceID then runs off the UI
        // thread. handleResult expects the located id as a Long in its baidu_location_callback
        // case.
        locationUtil.setmHandler(handler);
        new Thread(new Runnable() {
            public void run() {
                locationUtil.locateProvinceID();
            }
        }).start();
    }

    @Override
    public Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
        case R.id.homepersonal_location_dialog:
            AlertDialog.Builder builder = null;

            boolean firstTimeUseApp = args.getBoolean(FIRST_TIME_USE_APP, true);
            // getLong returns 0 when the key is absent. The value is boxed into a final Long so
            // the button listener can use it.
            final Long provinceId = args.getLong(PROVICELOCATIONID);

            String title;
            String msg;
            String positiveText;
            String negativeText;

            if (firstTimeUseApp) {
                title = getString(R.string.locate_dialog_title);
                msg = getString(R.string.locate_dialog_info);
                positiveText = MessageFormat.format(
                        getString(R.string.locate_dialog_btn1),
                        LocationUtil.getProvinceName(provinceId));
                negativeText = getResources().getString(
                        R.string.locate_dialog_btn2);
            } else {
                title = getString(R.string.homepersonal_location_title);
                msg = MessageFormat.format(
                        getString(R.string.homepersonal_location_message),
                        LocationUtil.getProvinceName(provinceId));
                positiveText = getString(R.string.homepersonal_location_change);
                negativeText = getString(R.string.common_cancel);
            }

            builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress();
                            // Progress stays visible until the R.id.home_get_location reply
                            // reaches handleResult, which cancels it.
                            changeProvince(provinceId, handler,
                                    R.id.home_get_location);

                        }
                    });

            // Only on first use does the negative button open the province chooser. Otherwise the
            // null listener just dismisses the dialog.
            builder.setNegativeButton(negativeText,
                    !args.getBoolean(FIRST_TIME_USE_APP, true) ? null
                            : new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    chooseProvice();
                                }
                            });

            Dialog dialog = builder.create();

            // The flag is written when the dialog is created, not when a button is pressed. After
            // that, location callbacks show the dialog only when the province differs.
            sp.edit().putBoolean(FIRST_TIME_USE_APP, false).commit();

            return dialog;

        default:
            // Other ids are passed on to super.onCreateDialog without their args.
            return super.onCreateDialog(id);
        }
    }

    private void chooseProvice() {
        Intent intent = new Intent(this, ProvinceActivity.class);
        // The request code is the province button's id, which onActivityResult matches.
        startActivityForResult(intent, R.id.common_title_province_btn);
    }

    @SuppressLint("NewApi")
    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {
        case R.id.home_hottop:
            // An arg1 of 1 steps back, and any other value steps forward. loopRun always sends 0.
            scrollGallery(msg.arg1);
            break;

        case R.id.type_homehot_net:
            List<HotPointNewVO> datas = null;
            // A null reply leaves datas null, and updateGallery then keeps the current items.
            if (msg.obj != null) {
                Page<HotPointNewVO> pageTotalHotTopVO = (Page<HotPointNewVO>) msg.obj;
                datas = pageTotalHotTopVO.getObjList();
            }
            updateGallery(datas);
            break;

        case R.id.home_get_location:
            cancelProgress();
            // The reply's obj is the new province id as a Long. The cart count is re-read after
            // the switch.
            changeProvinceCallBack((Long) msg.obj);
            getCartCount();
            break;
        case R.id.baidu_location_callback:
            Long proviceLocationId = (Long) msg.obj;
            boolean isFirstTimeUseApp = sp.getBoolean(FIRST_TIME_USE_APP, true);

            // The dialog appears on first use or when the located province differs from the
            // current one. A located id of 0 or below only shows a failure toast.
            if (isFirstTimeUseApp
                    || proviceLocationId != User.provinceId) {
                if (proviceLocationId > 0L) {
                    Bundle args = new Bundle();
                    args.putLong(PROVICELOCATIONID, proviceLocationId);
                    args.putBoolean(FIRST_TIME_USE_APP, isFirstTimeUseApp);
                    showDialog(R.id.homepersonal_location_dialog, args);
                } else {
                    showToast(getString(R.string.province_location_fail));
                }
            }
            break;

        case R.id.groupon_getcurrentgrouponlist:
            // Only the first current groupon is shown. A null or empty reply hides the row and
            // tags it false, so onResume does not query again.
            if (msg.obj != null) {
                Page<GrouponVO> page = (Page<GrouponVO>) msg.obj;
                List<GrouponVO> list = page.getObjList();
                if (list != null && list.size() > 0) {
                    GrouponVO groupnon = list.get(0);
                    setupGroupon(groupnon);
                } else {
                    grouponRaw.setVisibility(View.GONE);
                    grouponRaw.setTag(false);
                }
            } else {
                grouponRaw.setVisibility(View.GONE);
                grouponRaw.setTag(false);
            }
            break;

        case R.id.groupon_getgrouponarealist:
            // The loop keeps the first area of the current province unless a later area of that
            // province matches the saved area id. For example, with areas A (id 3) and B (id 7)
            // and a saved id of 7, A is taken first and then replaced by B. With a saved id of 9,
            // A is kept.
            boolean foundProvice = false;
            GrouponAreaVO grouponAreaVTemp = null;
            if (msg.obj != null) {
                List<GrouponAreaVO> listGrouponAreaVO = (List<GrouponAreaVO>) msg.obj;
                for (int i = 0; i < listGrouponAreaVO.size(); ++i) {
                    GrouponAreaVO grouponAreaVO = listGrouponAreaVO.get(i);

                    if (!foundProvice) {
                        if (User.provinceId == grouponAreaVO
                                .getProvinceId()) {
                            foundProvice = true;
                            grouponAreaVTemp = grouponAreaVO;

                            long spAreaId = sp.getLong(
                                    "GROUPON_SHAREDPREFERENCES_AREAID", 1L);
                            // The first province match is also the saved area, so no later area
                            // needs checking.
                            if (spAreaId == grouponAreaVO.getId()) {
                                break;
                            }
                        }
                    } else {
                        long spAreaId = sp.getLong(
                                "GROUPON_SHAREDPREFERENCES_AREAID", 1L);

                        //如果是省份当中没有默认区域id，则把区域id设置为该省的第一个区域
                        if (User.provinceId == grouponAreaVO
                                .getProvinceId()
                                && spAreaId == grouponAreaVO.getId()) {
                            grouponAreaVTemp = grouponAreaVO;
                            break;
                        }
                    }
                }

                if (grouponAreaVTemp != null) {
                    TheLogger.log("area=" + grouponAreaVTemp.getId() + ","
                                    + grouponAreaVTemp.getName() + ",Province="
                                    + grouponAreaVTemp.getProvinceId()
                    );

                    // The chosen area becomes the shared area id and is saved with its name, so
                    // the next onCreate restores it.
                    User.aeraId = grouponAreaVTemp.getId();

                    sp.edit()
                            .putLong(
                                    "GROUPON_SHAREDPREFERENCES_AREAID",
                                    grouponAreaVTemp.getId())
                            .putString(
                                    "GROUPON_SHAREDPREFERENCES_AREANAME",
                                    grouponAreaVTemp.getName()).commit();

                    // The tag is cleared before the query so the row counts as pending until the
                    // groupon list reply arrives.
                    grouponRaw.setTag(null);
                    queryGroupon();
                } else {
                    grouponRaw.setVisibility(View.GONE);
                    grouponRaw.setTag(false);
                }
            } else {
                // With no area list the row keeps its visibility but is marked false, so onResume
                // will not re-query.
                grouponRaw.setTag(false);
            }
            break;
        case R.id.promotion_getpromotionbytopicid:
            AdvertisingPromotion adVO = (AdvertisingPromotion) msg.obj;
            // Only the first AdvertisingPromotionVO is used, and its first two hot points fill the
            // two image slots. A missing slot loses its click listener but keeps any image it
            // already shows.
            if (adVO != null) {
                List<AdvertisingPromotionVO> adsPromotionVOList = adVO.getAdvertisingPromotionVOList();

                if (adsPromotionVOList != null && adsPromotionVOList.size() > 0) {
                    List<HotPointNewVO> hpvos = adsPromotionVOList.get(0).getHotPointNewVOList();
                    if (hpvos != null && hpvos.size() > 0) {
                        final HotPointNewVO hpvo1 = hpvos.get(0);
                        mptmImage1.setTag(hpvo1.getLogoPicUrl());
                        imageLoader.loadImage(hpvo1.getLogoPicUrl(), mptmImage1);
                        mptmItem1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handleCmsAdsClick(hpvo1);
                            }
                        });
                    } else {
                        mptmItem1.setOnClickListener(null);
                    }

                    if (hpvos != null && hpvos.size() > 1) {
                        final HotPointNewVO hpvo2 = hpvos.get(1);
                        mptmImage2.setTag(hpvo2.getLogoPicUrl());
                        imageLoader.loadImage(hpvo2.getLogoPicUrl(), mptmImage2);
                        mptmItem2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handleCmsAdsClick(hpvo2);
                            }
                        });
                    } else {
                        mptmItem2.setOnClickListener(null);
                    }
                }
            }
            break;
        case R.id.user_changeprovince:
            TheLogger.log("user_changeprovince");
            cancelProgress();
            // An Integer 1 means success. The new province id comes as a string in the
            // "changeProvince" data and is parsed with Long.valueOf.
            if (msg.obj != null) {
                Integer intResult = (Integer) msg.obj;
                if (Integer.valueOf(1).equals(intResult)) {
                    changeProvinceCallBack(Long.valueOf(msg.getData().getString("changeProvince")));
                    getCartCount();
                } else {
                    showToast(R.string.homepersonal_changeprovince_fail);
                }
            }
            break;
        case R.id.user_updatecartproductunlogin:
            TheLogger.log("user_updatecartproductunlogin");
            cancelProgress();
            // The unlogged cart is filtered against the products the server returned, and then the
            // province from the "updateCartProductUnlogin" data is applied.
            List<ProductVO> productVOs = (List<ProductVO>) msg.obj;
            if (productVOs != null) {
                filterLocalCart(productVOs);
            }
            changeProvinceCallBack(Long.valueOf(msg.getData().getString("updateCartProductUnlogin")));
            break;
        default:
            super.handleResult(msg);
            break;
        }
    }

    private void updateGallery(List<HotPointNewVO> datas) {
        // null is ignored. Otherwise the list is replaced, and the gallery starts at the largest
        // multiple of the size not above Integer.MAX_VALUE / 2. For example, with 4 items,
        // 1073741823 % 4 = 3, so it starts at 1073741820, which is item 0.
        if (datas != null) {
            galleryData.clear();
            galleryData.addAll(datas);
            galleryAdapter.notifyDataSetChanged();
            lastSelectedIndex = 0;
            if (galleryData.size() > 0) {
                // start in the middle of the virtual range so the gallery can scroll both ways
                currentSelectedIndex = Integer.MAX_VALUE / 2
                        - (Integer.MAX_VALUE / 2) % galleryData.size();
                homeGallery.setSelection(Integer.MAX_VALUE / 2
                        - (Integer.MAX_VALUE / 2) % galleryData.size(), true);
            } else {
                currentSelectedIndex = 0;
            }
            // The indicator resets to the first item, and the timer restarts for the new size.
            indicator.onScrolled(1, 0, 0, 0, galleryData.size());
            startTimer();

            // This is posted so that it runs after layout. It repeats the scroll listener's height
            // rule with the current scroll offset, because the new content may change where the
            // mark sits.
            homeGalleryTopLayout.post(new Runnable() {

                @Override
                public void run() {
                    int visibaleHeight = (homeGalleryMark.getBottom() - floatScrollView
                            .getScrollY());
                    ViewGroup.LayoutParams lp = homeGalleryTopLayout
                            .getLayoutParams();
                    lp.height = Math.max(visibaleHeight, 0);
                    homeGalleryTopLayout.setLayoutParams(lp);
                }
            });
        }
    }

    private void startTimer() {
        // Pending ticks are cleared first, so repeated calls never run two loops at once. A single
        // item or an empty gallery gets no loop.
        isGalleryAutoScroll = true;
        handler.removeCallbacks(loopRun);
        handler.removeMessages(R.id.home_hottop);
        if (galleryData.size() > 1) {
            handler.postDelayed(loopRun, 5000);
        }
    }

    private void scrollGallery(int what) {
        Rect visibleRect = new Rect();
        // Gallery 对象在整个应用程序的视图对象中是否可见
        boolean ifVisible = homeGallery.getLocalVisibleRect(visibleRect);
        // Nothing happens while the gallery is fully scrolled out of view. getLocalVisibleRect
        // returns false then, so hidden ticks are skipped.
        if (ifVisible) {
            // The gallery's first child view is the one animated out.
            LinearLayout hotTopLinear = (LinearLayout) homeGallery
                    .getChildAt(0);
            if (hotTopLinear != null) {

                if (what == 1) {
                    // Stepping back stops at 0. Stepping forward wraps to 0 once it reaches
                    // Integer.MAX_VALUE - 2.
                    currentSelectedIndex--;
                    if (currentSelectedIndex < 0) {
                        currentSelectedIndex = 0;
                    }
                    hotTopLinear.clearAnimation();
                    hotTopLinear.startAnimation(galleryRightOut);
                } else {
                    currentSelectedIndex++;
                    hotTopLinear.clearAnimation();
                    hotTopLinear.startAnimation(galleryLeftOut);
                }
                if (currentSelectedIndex >= Integer.MAX_VALUE - 2) {
                    currentSelectedIndex = 0;
                }
                if (currentSelectedIndex == 0 && galleryData.size() == 0) {
                    return;
                }
                homeGallery.setSelection(currentSelectedIndex, true);

                // For example, with 3 items, 1073741823 is item 0, so one forward tick gives
                // 1073741824 % 3 = 1 and the indicator shows 2.
                int realpositoin = currentSelectedIndex % galleryData.size();

                indicator.onScrolled(realpositoin + 1, 0, 0, 0,
                        galleryData.size());
            }
        }
    }

    //过滤掉未登录时，闪电购物车中不存在的商品
    private void filterLocalCart(List<ProductVO> productVOs) {
        // The local cart is a JSON list stored under "localCart" in spCache. When nothing parses,
        // productVOList is null and an empty list is saved.
        List<ProductVO> productVOList = new Gson().fromJson(spCache.getString("localCart", ""), new TypeToken<List<ProductVO>>() {
        }.getType());
        List<ProductVO> newProductVOList = new ArrayList<ProductVO>();
        if (productVOList != null) {
            // A local item is kept once for each server product with an equal productId, and items
            // absent from the server list are dropped.
            for (ProductVO productVO : productVOList) {
                for (ProductVO pVO : productVOs) {
                    if (productVO.getProductId().equals(pVO.getProductId())) {
                        newProductVOList.add(productVO);
                    }
                }
            }
        }
        spCache.edit().putString("localCart", new Gson().toJson(newProductVOList)).commit();
        // The cart badge count is taken from the filtered list, and the cart image is then
        // redrawn.
        Cart.cartTotal = newProductVOList == null ? 0 : newProductVOList.size();
        setCartImage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The province shown on the button is compared with the shared User.provinceId, which
        // catches a switch made on another screen.
        long oldId = LocationUtil.getProvinceID(this.provinceTextView.getText()
                .toString());

        if (oldId != User.provinceId) {
            changeProvinceCallBack(User.provinceId);
        } else {
            // Re-queries only when the row is hidden and its tag is null, meaning no reply has
            // marked it empty.
            if (grouponRaw.getVisibility() == View.GONE
                    && grouponRaw.getTag() == null) {
                queryGroupon();
            }
        }
        // Restarts the loop that onPause stopped.
        startTimer();
    }

    private void changeProvinceCallBack(Long locationProvinceId) {
        // The order matters: the province is saved before the queries below read User.provinceId.
        // The area list reply in handleResult then chooses an area and queries the groupon.
        saveNewProvice(locationProvinceId);
        setProviceBtn(LocationUtil.getProvinceName(User.provinceId));
        queryGallery();
        setupMptm();
        MainAsyncTask mainAsyncTask = new MainAsyncTask("getGrouponAreaList", handler, R.id.groupon_getgrouponarealist);
        mainAsyncTask.execute(DBHelper.getTrader());
    }

    private void queryGallery() {
        TheLogger.log("queryHomeHots");
        MainAsyncTask mainAsyncTask = new MainAsyncTask("getHomeHotPointListNew", handler, R.id.type_homehot_net);
        // Passes the trader, the province id, 1 and 10. The reply is handled in the
        // R.id.type_homehot_net case.
        mainAsyncTask.execute(DBHelper.getTrader(), User.provinceId, 1, 10);
    }

    private void queryGroupon() {
        // Any earlier groupon task is cancelled before a new one replaces it, so only the latest
        // request is tracked.
        if (groupOnAsyncTask != null) {
            groupOnAsyncTask.cancel(true);
        }

        groupOnAsyncTask = new MainAsyncTask("getCurrentGrouponList", handler, R.id.groupon_getcurrentgrouponlist);
        // Uses the area id that the area list case last stored in User.aeraId.
        groupOnAsyncTask.execute(DBHelper.getTrader(), User.aeraId, Long.valueOf(-1), 0, 0, 1, 1);
    }

    @Override
    public void onClick(View v) {
        // Each category shortcut opens TypeSecondActivity with its own fixed category id string.
        // The left title button does nothing, and unknown ids fall through to super.
        switch (v.getId()) {
        case R.id.common_title_left_btn:
            break;
        case R.id.common_title_province_btn:
            TheLogger.log("点击省份");
            chooseProvice();
            break;
        case R.id.food_cate:
            Intent foodIntent = new Intent();
            foodIntent.setClass(HomeActivity.this, TypeSecondActivity.class);
            foodIntent.putExtra("TYPES_INTENT_CATEGORYID", "10943");
            startActivity(foodIntent);
            break;
        case R.id.clothes_cate:
            Intent clothIntent = new Intent();
            clothIntent.setClass(HomeActivity.this, TypeSecondActivity.class);
            clothIntent.putExtra("TYPES_INTENT_CATEGORYID", "11599");
            startActivity(clothIntent);
            break;
        case R.id.electrical_cate:
            Intent electricalIntent = new Intent();
            electricalIntent.setClass(HomeActivity.this, TypeSecondActivity.class);
            electricalIntent.putExtra("TYPES_INTENT_CATEGORYID", "11412");
            startActivity(electricalIntent);
            break;
        case R.id.type_keyword_search_edittext:
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
            break;
        default:
            super.onClick(v);
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. A missing "reveiver_type" extra defaults to the current
        // province, so nothing changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case R.id.common_title_province_btn:
                long newProvinceId = data.getLongExtra("reveiver_type",
                        User.provinceId);

                // A province change runs only when the id differs, and its reply returns through
                // R.id.home_get_location.
                if (newProvinceId != User.provinceId) {
                    showProgress();
                    changeProvince(newProvinceId, handler,
                            R.id.home_get_location);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit dialog is removed before it is shown so it is built fresh each time. The
            // method returns false for every key.
            removeDialog(R.id.exit_application_dialog);
            showDialog(R.id.exit_application_dialog);
        }
        return false;
    }
}
