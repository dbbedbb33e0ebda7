/*
 * Shows one product's summary screen. It reads PRODUCT_ID from the launching intent, fetches the
 * product detail through MainAsyncTask, and, once the result reaches handleResult, fills in the
 * name, price, rating, freight, image gallery, color and size pickers and add-to-cart controls.
 * For products with a series list, the color and size tile panels narrow each other through
 * resetSize and resetColor. getCurrentSeriesProductVO turns the two button labels into one series
 * entry and updates currentPid, and updateGallery then shows that variant's images from
 * cacheSerialProductVO or requests them. The button label text is the shared selection state, with
 * "未选" meaning nothing is picked, so handlers must set the labels before they call the lookup
 * methods. A quantity dialog, a strip of related products, and the favorite, share, detail and
 * appraisal actions all run through the same onClick switch.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torromex.util.ToggleUtil;
import com.torromex.view.Transition3d;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.DensityUtil;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.product.MerchantInfoVO;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.product.SeriesColorVO;
import com.prinevo.mobile.vo.product.SeriesProductVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品简介
 */
public class ProductSummaryActivity extends MainActivity {

    private LayoutInflater inflater = null;
    /**
     * Passed to both ToggleUtil instances, and scrolled by the add-to-cart prompt so the right
     * picker button comes into view.
     */
    private ScrollView scrollView;

    //标记当前选中的是那款商品
    private long currentPid;

    /**
     * The first child of each choose panel is the ViewGroup that addColorChooseImg and
     * addSizeChooseImg fill with horizontal rows of tiles.
     */
    private LinearLayout colorChoosePanel;
    private LinearLayout sizeChoosePanel;

    //商品的基本信息
    private ProductVO productVO;
    /**
     * mptmPrice is looked up but not written anywhere in this class. evaluateSummaryTv caps the
     * count at "99+", while evaluateTv shows the full count.
     */
    private TextView nameTv, mptmPrice, priceTv, soldTv, evaluateSummaryTv, evaluateTv, freightTv, shopNameTv, priceBottomBanner;
    private LinearLayout promotionLinear,productSummarySaleLinear;
    private Button colorBtn;
    private TextView colorTV;
    private Button sizeBtn;
    private TextView sizeTV;
    /**
     * addToCartBtn gets its click listener only after refreshViews or setupAddToCartBtn decides
     * the product can be bought. Until then it has no listener.
     */
    private View addToCartBtn, goToCartBtn, continueBuy;
    private TextView buyText;
    private TextView buyNumberEditorText;
    private RatingBar starRb;
    private ProgressBar progressBar;
    private View bottomBanel;
    private View productPictureMark;
    /**
     * One toggle per picker panel. onClick checks both states so that only one panel opens at a
     * time and no panel opens while the other is animating.
     */
    private ToggleUtil toggleColor;
    private ToggleUtil toggleSize;

    /**
     * Built over the bottom banner. The add-to-cart path calls applyRotation(1, 0, 90), and the
     * cart and continue buttons call it with (-1, 0, -90).
     */
    private Transition3d t3d;

    //商品详情展示图片
    private Gallery productImgGallery = null;
    /**
     * Holds one dot ImageView per gallery image. setupGallery rebuilds it, and setPoint recolors
     * it.
     */
    private LinearLayout pointimageLinear = null;

    //商品点评和商品介绍按钮
    private LinearLayout productDetailBtn = null;
    private LinearLayout productAppraisalBtn = null;

    //记录图片数据，gallery页面点和点的背景
    private ImageView[] pointImage;

    //通过系列商品进入这个页面
    private boolean isSeriesProduct = false;

    /**
     * Task for the main product detail. loadData cancels any previous one before it starts a new
     * task, so only the latest request reports back.
     */
    private MainAsyncTask task;
    /**
     * Task for a single variant's detail, started by updateGallery. Its result comes back as
     * product_getproductdetailcomment, and handleResult stores that result in cacheSerialProductVO
     * under currentPid.
     */
    private MainAsyncTask mainAsyncTask;

    // 缓存根据系列商品ID查询的系列商品
    private HashMap<Long, ProductVO> cacheSerialProductVO = new HashMap<Long, ProductVO>();
    /**
     * Every color tile ever added. Click handlers and resetColor walk this list to clear other
     * selections or mark tiles sold out.
     */
    private ArrayList<View> colorViews = new ArrayList<View>();// 颜色图标
    /**
     * Width of one tile in pixels, measured on the first tile built. The value is shared by the
     * color and size panels, and zero means "not measured yet".
     */
    private int width = 0; // 单个颜色图标宽度
    /**
     * Tiles per row. After the first measurement it can drop by one at most, for example from 6 to
     * 5.
     */
    private int column = 6; // 颜色图标每行默认6列
    private int displaywidth = 0;// 手机屏幕宽度
    /**
     * Every size tile. The size click handler and resetSize walk this list the same way the color
     * list is used.
     */
    private ArrayList<View> sizeViews = new ArrayList<View>();// 尺码图标

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews runs its findViewById calls. initViews must run
        // before handleIntent, because the load result fills those views.
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.product_summary);
        setTitle("商品简介");
        setLeftButton();

        setFavoirateButton(true);

        initViews();
        handleIntent();
    }

    /**
     * Creates the quantity dialog. onClick calls removeDialog before showDialog, so this runs on
     * every opening and the field starts from the current quantity label. The minus button clamps
     * at 1, the plus button clamps at 999, and OK writes the value back to buyNumberEditorText.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
            case R.id.cart_num_dialog:
                LinearLayout cartNumLayout = (LinearLayout) LayoutInflater.from(ProductSummaryActivity.this).inflate(R.layout.cart_edit_dialog, null);
                final EditText edt = (EditText) cartNumLayout.findViewById(R.id.cart_num_buynum_edittext);
                edt.setText(getBuyNumber(buyNumberEditorText) + "");
                final Integer limitNum = 999;
                Editable etable = edt.getText();
                Selection.setSelection(etable, etable.length());

                edt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only logs when a full variant is selected. The typed value is not
                        // limited here; the OK handler checks it.
                        SeriesProductVO gs = getCurrentSeriesProductVO();
                        if (gs != null) {
                            if (productVO.getSeriesProductVOList() != null) {
                                TheLogger.log("根据系列商品控制购买数量控制购买数量!");
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                Button cartNumSubButton = (Button) cartNumLayout.findViewById(R.id.cart_num_down_button);
                cartNumSubButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String s = edt.getText().toString().trim();
                        Integer num = 0;
                        if (s.length() == 0) {
                            num = 0;
                        } else {
                            num = Integer.valueOf(s);
                        }
                        // 计算数据文本
                        if (--num <= 1) {
                            // An empty field counts as 0, so the decrement gives -1, which clamps
                            // to 1. For "5" the result is 4, and for "1" the decrement gives 0,
                            // which clamps back to 1.
                            num = 1;
                        }
                        edt.setText(num + "");

                        // The cursor moves to the end after each rewrite, so further typing
                        // appends to the digits.
                        Editable etable = edt.getText();
                        Selection.setSelection(etable, etable.length());
                    }
                });

                Button cartNumAddButton = (Button) cartNumLayout.findViewById(R.id.cart_num_up_button);
                cartNumAddButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String s = edt.getText().toString().trim();
                        Integer num = 0;
                        if (s.length() == 0) {
                            num = 0;
                        } else {
                            num = Integer.valueOf(s);
                        }
                        // For "998" the increment gives 999. For "999" it gives 1000, which clamps
                        // back to 999. An empty field gives 1.
                        if (++num >= 999) {
                            num = 999;
                        }
                        edt.setText(num + "");
                        Editable etable = edt.getText();
                        Selection.setSelection(etable, etable.length());
                    }
                });

                // The dialog has no title resource; it is built from the inflated layout that
                // holds the field and the two step buttons.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请输入商品数量");
                builder.setView(cartNumLayout);

                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // imm is inherited. It hides the soft keyboard before the label is
                        // updated.
                        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                        // An empty field resets the quantity to 1 instead of leaving the old
                        // label.
                        if (edt.getText().length() < 1) {
                            buyNumberEditorText.setText(String.valueOf(1));
                        } else if (edt.getText().length() >3) {// 大于限购数量，不进行addProduct操作
                            // Four or more digits, such as "1000", show a toast and leave the
                            // label unchanged.
                            showToast("商品购买数量不可超过999件!");
                            return;
                        } else {
                            // One to three digits parse to a value between 0 and 999. A value of 0
                            // is raised to 1 before it is written to the label.
                            Integer inputNum = Integer.parseInt(edt.getText().toString());
                            if (inputNum > limitNum) {
                                showToast("购物数量不能超过" + String.valueOf(limitNum) + "件！");
                            } else {
                                if (inputNum < 1) {
                                    inputNum = 1;
                                }
                                buyNumberEditorText.setText(String.valueOf(inputNum));
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭虚拟键盘
                        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                        // Cancel leaves buyNumberEditorText unchanged.
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
        }

        return dialog;
    }

    /**
     * With no PRODUCT_ID extra the id defaults to -1, and the activity finishes without loading
     * anything. promotionId stays null, so loadData takes its three-argument branch.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        long productId = intent.getLongExtra("PRODUCT_ID", -1);
        String promotionId = null;
        if (productId != -1) { // productid不为-1时加载商品
            showProgress();
            loadData(productId, promotionId);
        } else {
            // The value is read but not kept; the branch just closes the screen.
            intent.getStringExtra("PROMOTION_ID");
            finish();
        }
    }

    /**
     * Only finds views and wires listeners. Data views are filled later by refreshViews, and the
     * body stays invisible until then so empty fields are never shown.
     */
    @Override
    public void initViews() {
        getBody().setVisibility(View.INVISIBLE);
        inflater = getLayoutInflater();
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        nameTv = (TextView) findViewById(R.id.product_summary_name_tv);
        promotionLinear = (LinearLayout) findViewById(R.id.product_summary_promotion_linear);
        mptmPrice = (TextView) findViewById(R.id.mptm_price);
        priceTv = (TextView) findViewById(R.id.product_summary_price_tv);
        productSummarySaleLinear = (LinearLayout) findViewById(R.id.product_summary_sale_linear);
        soldTv = (TextView) findViewById(R.id.product_summary_sold_tv);
        starRb = (RatingBar) findViewById(R.id.product_summary_star_rb);
        evaluateSummaryTv = (TextView) findViewById(R.id.product_summary_evaluate_tv);
        evaluateTv = (TextView) findViewById(R.id.evaluate_tv);
        progressBar = (ProgressBar) findViewById(R.id.product_summary_progress);
        freightTv = (TextView) findViewById(R.id.freight);
        shopNameTv = (TextView) findViewById(R.id.shop_name);

        bottomBanel = findViewById(R.id.bottom_banel);
        priceBottomBanner = (TextView) findViewById(R.id.price);

        colorBtn = (Button) findViewById(R.id.color_btn);
        colorTV = (TextView) findViewById(R.id.color_option);
        sizeBtn = (Button) findViewById(R.id.size_btn);
        sizeTV = (TextView) findViewById(R.id.size_option);
        addToCartBtn = findViewById(R.id.add_to_cart);
        goToCartBtn = findViewById(R.id.go_to_cart);
        continueBuy = findViewById(R.id.continue_buy);
        buyNumberEditorText = (TextView) findViewById(R.id.buy_number_editor);
        colorChoosePanel = (LinearLayout) findViewById(R.id.color_choose_panel);
        sizeChoosePanel = (LinearLayout) findViewById(R.id.size_choose_panel);
        colorChoosePanel = (LinearLayout) findViewById(R.id.color_choose_panel);
        sizeChoosePanel = (LinearLayout) findViewById(R.id.size_choose_panel);
        productPictureMark = findViewById(R.id.product_picture_mark);
        buyText = (TextView) findViewById(R.id.buy_text);

        productImgGallery = ((Gallery) findViewById(R.id.productdetail_image_g));
        pointimageLinear = (LinearLayout) findViewById(R.id.productdetail_pointimage_linear);
        // Moves the red page dot to follow the gallery selection. pointImage must already match
        // the adapter size, which setupGallery ensures.
        productImgGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                setPoint(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The quantity label starts disabled and is enabled in refreshViews, so the dialog cannot
        // open before productVO is set.
        buyNumberEditorText.setOnClickListener(this);
        buyNumberEditorText.setEnabled(false);

        colorBtn.setOnClickListener(this);
        sizeBtn.setOnClickListener(this);
        goToCartBtn.setOnClickListener(this);
        continueBuy.setOnClickListener(this);

        // Both toggles share the scroll view and the picture mark view but track their own
        // expanded, collapsed or animating state.
        toggleColor = new ToggleUtil(scrollView, productPictureMark);
        toggleSize = new ToggleUtil(scrollView, productPictureMark);
        // 商品点评和商品介绍按钮
        productDetailBtn = (LinearLayout) findViewById(R.id.productdetail_introduction_linear);
        productAppraisalBtn = (LinearLayout) findViewById(R.id.productdetail_evaluation_linear);
        // The add-to-cart listener is not set here; refreshViews or setupAddToCartBtn attaches it
        // once the product's buyability is known.
        t3d = new Transition3d(bottomBanel, this);
    }

    /**
     * 设置相册页面
     */
    private void setupGallery(final List<String> productImgs) {
        // 商品详情展示图片
        productImgGallery.setAdapter(new ProductImageAdapter(this, productImgs));
        // For a series product the picture screen gets currentPid and the variant cache. Otherwise
        // it gets the URL list and the tapped index. The cast works because every caller passes an
        // ArrayList.
        productImgGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(ProductSummaryActivity.this, ProductDetailPicActivity.class);
                // The picture screen is started for a result so that it can report back a chosen
                // color and more cached variants.
                if (isSeriesProduct) {
                    intent.putExtra("productid", currentPid);
                } else {
                    intent.putStringArrayListExtra("productImgs", (ArrayList<String>) productImgs);
                    intent.putExtra("picindex", arg2);
                }

                intent.putExtra("plist", cacheSerialProductVO);
                intent.putExtra("isSeriesProduct", isSeriesProduct);
                startActivityForResult(intent, R.id.product_detail_img);
            }
        });
        // The dot array is sized from the adapter count, which is at least 1, because
        // ProductImageAdapter adds a null entry to an empty list. setPoint(0) therefore always has
        // a dot to color.
        pointImage = new ImageView[productImgGallery.getCount()];
        pointimageLinear.removeAllViews();
        for (int i = 0; i < productImgGallery.getCount(); i++) {
            View view = inflater.inflate(R.layout.point_image_item, null);
            pointImage[i] = (ImageView) view.findViewById(R.id.point_image);
            pointimageLinear.addView(view);
        }
        // Starts on the first image, which matches the Gallery's default selection.
        setPoint(0);
    }

    /**
     * Handles the picture screen's result. When the product has both series entries and colors,
     * the chosen color replaces the current color selection and the screen refreshes for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == R.id.product_detail_img) {
            // Only series products with a color list take part, because only they have a color
            // panel to rebuild.
            if (productVO.getSeriesProductVOList() != null && productVO.getSeriesProductVOList().size() > 0 && productVO.getColorList() != null && productVO.getColorList().size() > 0) {
                String color = data.getStringExtra("color");
                data.getStringArrayListExtra("list");
                @SuppressWarnings("unchecked")
                HashMap<Long, ProductVO> sa = (HashMap<Long, ProductVO>) data.getSerializableExtra("plist");

                if (sa != null) {
                    // Variants loaded on the picture screen are merged in, so updateGallery below
                    // can use them without another request.
                    cacheSerialProductVO.putAll(sa);
                }
                // Uses the first series entry with that color, and passes it as the default so its
                // tile is drawn checked.
                SeriesProductVO seriesProductVO = getCurrentSeriesColorVO(color);
                ((ViewGroup) colorChoosePanel.getChildAt(0)).removeAllViews();
                // addColorChooseImg also sets the color button's text to the chosen color. The
                // steps below then read that text.
                addColorChooseImg(seriesProductVO);
                // The order matters. resetSize marks the sizes for the new color,
                // setupAddToCartBtn updates currentPid from the button labels, and only then does
                // updateGallery show that variant.
                resetSize(color);
                setupAddToCartBtn();
                updateGallery();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Colors the dot at num red and every other dot gray. It walks the gallery count, so
     * pointImage must have been rebuilt for the current adapter.
     */
    private void setPoint(int num) {
        for (int i = 0; i < productImgGallery.getCount(); i++) {
            ImageView image = pointImage[i];
            if (i == num) {
                image.setImageResource(R.drawable.point_red);
            } else {
                image.setImageResource(R.drawable.point_gray);
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData(long productId, String promotionId) {
        // An earlier request is cancelled so that a stale detail cannot overwrite a newer one in
        // handleResult.
        if (task != null) {
            task.cancel(true);
        }
        // The result returns through handler as R.id.product_getproductdetail. The arguments are
        // the trader, the product id and the user's province id.
        task = new MainAsyncTask("getProductDetail", handler, R.id.product_getproductdetail);
        // A promotion id is appended only when one is given.
        if (promotionId == null) {
            task.execute(DBHelper.getTrader(), Long.valueOf(productId), Long.valueOf(User.provinceId));
        } else {
            task.execute(DBHelper.getTrader(), Long.valueOf(productId), Long.valueOf(User.provinceId), promotionId);
        }
    }

    /**
     * 向View中填充数据
     */
    private void refreshViews() {
        // 商品名称、价格、评估
        nameTv.setText(productVO.getCnName());

        // An isMingPin value of "0" is only logged; the layout does not change.
        if (productVO.getIsMingPin() != null && productVO.getIsMingPin().equals("0")) {
            TheLogger.log("名品特卖");
        }

        // The stars take the integer part of the score, so 4.7 shows as 4.
        priceTv.setText(Util.getPriceString(productVO));
        if(productVO.getScore()!=null) {
            starRb.setRating(productVO.getScore().intValue());
        }
        // A missing count counts as 0. For 150 reviews the summary shows "99+条" and the lower tab
        // shows "150条".
        int totalVoter = productVO.getExperienceCount() == null ? 0 : productVO.getExperienceCount();
        String totalVoterStr = totalVoter > 99 ? "99+" : String.valueOf(totalVoter);
        evaluateSummaryTv.setText(totalVoterStr + "条");

        ProductVO pvo = null;
        SeriesProductVO defaultSeriesVO = null;
        List<SeriesProductVO> listSpvo = productVO.getSeriesProductVOList();
        ArrayList<String> productImgs = new ArrayList<String> ();
        String productDefaultImg = productVO.getMidleDefaultProductUrl();
        String[] productImgUrls = productVO.getMidleProductUrl();
        // Set when the main product is not itself in its series list. The gallery then has to
        // switch to the first variant's images after setup.
        boolean needUpdate = false;
        if (productImgUrls != null) {
            for (String productImgUrl : productImgUrls) {
                productImgs.add(productImgUrl);
            }
        }

        // For a series product, the entry whose id equals the main product's id becomes the
        // default selection and sets currentPid.
        if (listSpvo != null && !listSpvo.isEmpty()) {
            for (SeriesProductVO spvo : listSpvo) {
                if (productVO.getProductId().equals(spvo.getProductVO().getProductId())) {
                    pvo = spvo.getProductVO();
                    defaultSeriesVO = spvo;
                    currentPid = spvo.getProductVO().getProductId();
                    break;
                }
            }
            // When no series entry matches, the first entry is the default and its image becomes
            // the fallback picture.
            if (pvo == null) {
                pvo = listSpvo.get(0).getProductVO();
                currentPid = pvo.getProductId();
                defaultSeriesVO = listSpvo.get(0);
                productDefaultImg = pvo.getMidleDefaultProductUrl();
                needUpdate = true;
            }
            // Switches the gallery click to pass currentPid and the cache instead of a URL list.
            isSeriesProduct = true;
        } else {
            // A plain product selects itself. This makes the identity check further down true.
            pvo = productVO;
            currentPid = pvo.getProductId();
        }

        // 设置商品相册
        if (productImgs.size() == 0) {
            // With no image list, the single default image is shown. If that is also null, the
            // adapter shows the placeholder.
            productImgs.add(productDefaultImg);
        }

        // Rebuilds the adapter, the dots and the click target for the images gathered above.
        setupGallery(productImgs);

        //运费
        MerchantInfoVO merchanteInfo = productVO.getMerchantInfoVO();
        // A missing merchant or empty freight text shows a placeholder and hides the shop row;
        // otherwise the shop name is shown.
        if (merchanteInfo == null || TextUtils.isEmpty(merchanteInfo.getFreightInformation())) {
            freightTv.setText("暂无运费信息");
            findViewById(R.id.shop_raw).setVisibility(View.GONE);
        } else {
            freightTv.setText(merchanteInfo.getFreightInformation());
            shopNameTv.setText(productVO.getMerchantInfoVO().getMerchantName());
        }
        // 商品点评和商品介绍
        evaluateTv.setText(totalVoter + "条");
        // Detail and appraisal tabs only respond once productVO is loaded, because their listeners
        // are attached here.
        productAppraisalBtn.setOnClickListener(this);
        productDetailBtn.setOnClickListener(this);

        // The quantity resets to 1 and the label becomes clickable for the dialog.
        buyNumberEditorText.setText(String.valueOf(1));
        buyNumberEditorText.setEnabled(true);

        // Must run before setupAddToCartBtn, because that method reads the button labels this call
        // sets for the default variant.
        setUpChooseAndBannel(defaultSeriesVO);
        // True only in the non-series branch, where pvo was assigned productVO itself. That branch
        // checks getCanBuy directly.
        if (pvo == productVO) {
            if (!pvo.getCanBuy()) {
                buyText.setText("已售完");
                addToCartBtn.setEnabled(false);
                addToCartBtn.setOnClickListener(null);
            } else {
                addToCartBtn.setOnClickListener(this);
            }
        } else {
            // For a series product, buyability follows whichever variant the labels now select.
            setupAddToCartBtn();
            if (needUpdate) {
                updateGallery();
            }
        }
        // Reveals the body that initViews hid, now that every field has data.
        getBody().setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches every task result by msg.what. Ids not handled here go to the superclass.
     */
    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {

            // The main detail. It fills the screen and then asks for the first 5 related products,
            // starting at page 1, for the same province.
            case R.id.product_getproductdetail:
                cancelProgress();
                if (msg.obj != null) {
                    // A null result leaves the body hidden and starts no related-product request.
                    this.productVO = (ProductVO) msg.obj;
                    refreshViews();
                    // This local variable shadows the field, so updateGallery never cancels this
                    // request.
                    MainAsyncTask mainAsyncTask = new MainAsyncTask("getMoreInterestedProducts", handler, R.id.product_getmoreinterestedproducts);
                    mainAsyncTask.execute(DBHelper.getTrader(), this.productVO.getProductId(), Long.valueOf(User.provinceId), 1, 5);
                }

                break;
            // A single variant's detail, requested by updateGallery. It is cached under the
            // current currentPid, then its images and review counts replace the shown ones.
            case R.id.product_getproductdetailcomment:
                cancelProgress();
                if (msg.obj != null) {

                    ProductVO productVO = (ProductVO) msg.obj;
                    // Stored so that selecting this variant again skips the network and takes the
                    // cache branch in updateGallery.
                    cacheSerialProductVO.put(currentPid, productVO);
                    List<String> list = new ArrayList<String>();
                    // A null URL array gives an empty list, which ProductImageAdapter turns into
                    // one placeholder entry.
                    for (int i = 0; productVO.getMidleProductUrl() != null && i < productVO.getMidleProductUrl().length; i++) {
                        list.add(productVO.getMidleProductUrl()[i]);
                    }
                    setupGallery(list);
                    updateAppraisal(productVO);
                    progressBar.setVisibility(View.GONE);
                }

                break;
            // Builds the related strip only when the page has at least one product.
            case R.id.product_getmoreinterestedproducts: { // 相关商品
                Page<ProductVO> pageInterested = (Page<ProductVO>) msg.obj;
                if (pageInterested != null && pageInterested.getObjList() != null && pageInterested.getObjList().size() > 0) {
                    initInterestedViews(pageInterested);
                }
                cancelProgress();
            }
            break;
            // The favorite result code decides whether the title's favorite button stays enabled.
            case R.id.favorite_addfavorite: {// 加入收藏
                if (msg.obj != null) {
                    Integer integer = (Integer) msg.obj;
                    // 1 (added) and -1 (already there) disable the button. 0, any other value, or
                    // a null result leave it enabled so the user can retry.
                    switch (integer) {
                        case 1:
                            showToast(R.string.favorite_sucess);
                            findViewById(R.id.common_title_favoirate).setEnabled(false);
                            break;
                        case -1:
                            showToast(R.string.favorite_exist);
                            findViewById(R.id.common_title_favoirate).setEnabled(false);
                            break;
                        case 0:
                            showToast(R.string.favorite_fail);
                            findViewById(R.id.common_title_favoirate).setEnabled(true);
                            break;
                        default:
                            findViewById(R.id.common_title_favoirate).setEnabled(true);
                            showToast(R.string.favorite_fail);
                            break;
                    }
                } else {
                    findViewById(R.id.common_title_favoirate).setEnabled(true);
                    showToast(R.string.favorite_fail);
                }
                cancelProgress();
            }

            break;
            default:
                super.handleResult(msg);
                break;
        }
    }

    /**
     * 更新评价数据
     */
    private void updateAppraisal(ProductVO productVO) {
        // Repeats the cap from refreshViews: 120 reviews shows "99+条" in the summary and "120条" in
        // the tab.
        int totalVoter = productVO.getExperienceCount() == null ? 0 : productVO.getExperienceCount();
        String totalVoterStr = totalVoter > 99 ? "99+" : String.valueOf(totalVoter);
        evaluateSummaryTv.setText(totalVoterStr + "条");
        evaluateTv.setText(totalVoter + "条");

    }

    /**
     * Shows the real price in the bottom banner. For series products it also shows the color and
     * size rows with their option counts and builds the tiles, with defaultChoosen checked.
     */
    private void setUpChooseAndBannel(SeriesProductVO defaultChoosen) {
        // The price is passed through Util's decimal formatting before the span is applied.
        Util.setPriceSpan(priceBottomBanner, Util.getDecimalPoint(Util.getRealPrice(productVO).doubleValue()) + "");// 底部价格
        // Non-series products skip both pickers, so their rows keep their layout visibility.
        if (productVO.getSeriesProductVOList() != null && productVO.getSeriesProductVOList().size() > 0) {
            if (productVO.getColorList() != null && productVO.getColorList().size() > 0) {
                colorTV.setText(productVO.getColorList().size() + "种可选");
                ((View) colorTV.getParent()).setVisibility(View.VISIBLE);
                // A null defaultChoosen builds the tiles with none checked and leaves the button
                // text as it was.
                addColorChooseImg(defaultChoosen);
            }
            if (productVO.getSizeList() != null && productVO.getSizeList().size() > 0) {
                sizeTV.setText(productVO.getSizeList().size() + "种可选");
                ((View) sizeTV.getParent()).setVisibility(View.VISIBLE);
                addSizeChooseImg(defaultChoosen);
            }
        }
    }

    /**
     * Updates the name and the add-to-cart state for the variant the labels select. As a side
     * effect of getCurrentSeriesProductVO, currentPid moves to that variant or to a variant with
     * the chosen color.
     */
    private void setupAddToCartBtn() {
        SeriesProductVO spo = getCurrentSeriesProductVO();
        if (spo != null) {
            nameTv.setText(spo.getProductVO().getCnName());
            // A sold-out variant disables the button and removes its listener, so taps do nothing.
            if (!spo.getProductVO().getCanBuy()) {
                buyText.setText("已售完");
                addToCartBtn.setEnabled(false);
                addToCartBtn.setOnClickListener(null);
            } else {
                buyText.setText("加入购物车");
                addToCartBtn.setEnabled(true);
                addToCartBtn.setOnClickListener(this);
            }
        } else {
            // With no exact variant, the button stays clickable so that onClick can ask the user
            // to finish choosing color and size.
            addToCartBtn.setOnClickListener(this);
        }

    }

    /**
     * Adds one tile per related product to the horizontal container and shows the panel once at
     * least one tile exists.
     */
    private void initInterestedViews(Page<ProductVO> pageInterested) {
        LinearLayout interestedContainer = (LinearLayout) findViewById(R.id.productdetail_interested_container);
        final int size = pageInterested.getObjList().size();
        for (int i = 0; i < size; i++) {
            final ProductVO productInterestedVO = pageInterested.getObjList().get(i);
            View interestItem = inflater.inflate(R.layout.product_interested_item, null);
            // Every tile except the last gets a 5dp right padding, so gaps appear only between
            // tiles.
            if (i != size - 1) {
                interestItem.setPadding(0, 0, DensityUtil.dip2px(this, 5), 0);
            }
            ImageView interestedImageView = (ImageView) interestItem.findViewById(R.id.productdetail_interested_image);
            TextView pNameTextView = (TextView) interestItem.findViewById(R.id.productdetail_interested_name);
            TextView pPriceTextView = (TextView) interestItem.findViewById(R.id.productdetail_interested_price);
            TextView pMarketPriceTextView = (TextView) interestItem.findViewById(R.id.productdetail_interested_marketprice);
            // The URL is set as the view's tag before loading, and ProductImageAdapter tags its
            // images the same way.
            String url = productInterestedVO.getMidleDefaultProductUrl();
            if (url != null) {
                interestedImageView.setTag(url);
                imageLoader.loadImage(url, interestedImageView, 1);
            }

            // Opens a new instance of this same activity with the related product's id, so
            // handleIntent loads it from scratch.
            interestItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(ProductSummaryActivity.this, ProductSummaryActivity.class);
                    it.putExtra("PRODUCT_ID", productInterestedVO.getProductId());
                    startActivity(it);
                }
            });
            pNameTextView.setText(productInterestedVO.getCnName());
            pPriceTextView.setText(Util.getPriceString(productInterestedVO));
            // A market price of 0.0 hides the struck-through price; any other value is shown with
            // strike-through and anti-aliasing.
            if (Util.getyihaodianPrice(productInterestedVO) == 0.0) {
                pMarketPriceTextView.setVisibility(View.GONE);
            } else {
                pMarketPriceTextView.setVisibility(View.VISIBLE);
                TextPaint tp = pMarketPriceTextView.getPaint();
                tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
                tp.setAntiAlias(true);
                pMarketPriceTextView.setText("￥" + Util.getyihaodianPrice(productInterestedVO));
            }
            interestedContainer.addView(interestItem);

        }
        // The panel stays in its layout state when no tile was added.
        if (interestedContainer.getChildCount() > 0) {
            ((LinearLayout) findViewById(R.id.productdetail_interested_panel)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the quantity label. An empty label or one that fails to parse gives 0, and "3" gives
     * 3.
     */
    private long getBuyNumber(TextView et) {
        String number = et.getText().toString().trim();

        long retNum = 0;
        // Parsing errors are caught and ignored, so the method returns 0 instead of throwing.
        try {
            if (number.length() > 0) {
                retNum = Long.parseLong(number);
            }
        } catch (Exception ex) {
        }

        return retNum;
    }

    /**
     * Builds one tile per color in rows of column tiles. It checks the tile that matches
     * defaultChoosen and wires each tile to change the selection. With only one color, that color
     * is fixed and the panel is hidden.
     */
    private void addColorChooseImg(SeriesProductVO defaultChoosen) {
        final List<SeriesColorVO> seriColors = productVO.getColorList();
        int size = seriColors.size();
        LinearLayout row = null;
        for (int i = 0; i < size; i++) {
            // A new row starts every column tiles. With column 6 and 8 colors, rows start at
            // indexes 0 and 6, giving 6 tiles then 2.
            if (i % column == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) colorChoosePanel.getChildAt(0)).addView(row, p);
            }
            View view = getLayoutInflater().inflate(R.layout.groupon_color_item, row, false);
            // The first tile ever built is measured, and the result is kept for both panels.
            if (width == 0) { // 只测量一次
                view.measure(0, 0);
                width = view.getMeasuredWidth();
                displaywidth = getWindowManager().getDefaultDisplay().getWidth();
                displaywidth = displaywidth - 20;
                // Compares the screen width minus 20 with one tile. For 720 px and a 120 px tile,
                // 700 / 120 = 5 is under 6, so column becomes 5. Only one decrement happens.
                if (displaywidth / width < column) {
                    column--;
                }
            }

            final SeriesColorVO colorVo = seriColors.get(i);
            final TextView colorText = (TextView) view.findViewById(R.id.color_text);
            colorText.setText(colorVo.getColor());

            // The default variant's color is drawn checked, and its name is copied into the button
            // label that the lookups read.
            if (defaultChoosen != null && defaultChoosen.getProductColor().equals(colorVo.getColor())) {
                view.findViewById(R.id.color_checked).setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.common_border_red);

                colorBtn.setText(colorVo.getColor());
                colorBtn.setTextColor(getResources().getColor(R.color.black));
            }
            final ImageView colorImage = (ImageView) view.findViewById(R.id.color_img);
            String url = colorVo.getPicUrl();
            // Tiles with a picture URL hide the text name and show the loaded image instead.
            if (url != null) {
                colorImage.setTag(url);
                imageLoader.loadImage(url, colorImage);
                colorText.setVisibility(View.GONE);
            }
            // The tag holds the color string, which resetColor compares with the series entries.
            view.setTag(colorVo.getColor());
            // Toggles this tile and unchecks all others. It then collapses the panel through the
            // button, narrows the sizes, and updates the add-to-cart state and the gallery. Tiles
            // marked sold out ignore the tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean needUpdate = true;
                    // A visible sold-out mark, set by resetColor, blocks selection.
                    if (v.findViewById(R.id.color_sold_out).getVisibility() == View.GONE) {
                        for (View view : colorViews) {
                            if (view == v) {

                                // Tapping an unchecked tile selects its color. Tapping the checked
                                // tile clears the label to "未选" and skips the gallery refresh.
                                if (view.findViewById(R.id.color_checked).getVisibility() == View.GONE) {
                                    view.findViewById(R.id.color_checked).setVisibility(View.VISIBLE);
                                    view.setBackgroundResource(R.drawable.common_border_red); // 设置选中时样式
                                    colorBtn.setText(colorVo.getColor());
                                    colorBtn.setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                                    view.setBackgroundColor(getResources().getColor(R.color.white));
                                    colorBtn.setText("未选");
                                    colorBtn.setTextColor(getResources().getColor(R.color.red));
                                    needUpdate = false;
                                }
                            } else {
                                view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                        }

                        // Acts like a tap on the color button, which collapses the panel when it
                        // is expanded.
                        colorBtn.performClick();
                        // "未选" enables every size, because resetSize treats that label as no color
                        // chosen.
                        resetSize(colorBtn.getText().toString());
                        // Must run before updateGallery, because getCurrentSeriesProductVO sets
                        // the currentPid that updateGallery reads.
                        setupAddToCartBtn();
                        if (needUpdate) {
                            updateGallery();
                        }
                    }

                }
            });
            colorViews.add(view);
            row.addView(view);
        }
        // A single color needs no picker. The label is fixed, the button no longer toggles, and
        // the panel is hidden.
        if (size == 1) {
            colorBtn.setOnClickListener(null);
            colorBtn.setText(seriColors.get(0).getColor());
            colorBtn.setTextColor(getResources().getColor(R.color.black));
            colorChoosePanel.setVisibility(View.GONE);
            colorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_one_choice_bg));
        }
    }

    /**
     * Shows the gallery and review counts for currentPid. It uses the cached detail when there is
     * one; otherwise it shows a placeholder with a progress bar and requests the detail, which
     * handleResult caches.
     */
    private void updateGallery() {
        // The key is the currentPid value left by the last getCurrentSeriesProductVO or
        // refreshViews call.
        ProductVO cache = cacheSerialProductVO.get(currentPid);
        // 缓存中已有当前系列商品时直接刷新，否则重新加载
        if (cache != null) {
            cacheSerialProductVO.put(currentPid, cache);
            List<String> list = new ArrayList<String>();
            for (int i = 0; cache.getMidleProductUrl() != null && i < cache.getMidleProductUrl().length; i++) {
                list.add(cache.getMidleProductUrl()[i]);
            }
            setupGallery(list);
            updateAppraisal(cache);
            progressBar.setVisibility(View.GONE);
        } else {
            // A pending variant request is cancelled so that a quick second selection does not
            // show the first variant's images.
            if (mainAsyncTask != null) {
                mainAsyncTask.cancel(true);
            }
            // The same getProductDetail call as loadData, but its result comes back under
            // product_getproductdetailcomment, so it only replaces the gallery and counts.
            mainAsyncTask = new MainAsyncTask("getProductDetail", handler, R.id.product_getproductdetailcomment);
            mainAsyncTask.execute(DBHelper.getTrader(), Long.valueOf(currentPid), Long.valueOf(User.provinceId));
            List<String> list = new ArrayList<String>();
            // A single null entry makes the adapter draw the default placeholder image while the
            // request is running.
            list.add(null);
            setupGallery(list);
            progressBar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Marks each color tile as available or sold out for the given size label. A sold-out tile is
     * also unchecked; the color button label is not changed.
     */
    private void resetColor(String size) {
        List<SeriesProductVO> serialList = productVO.getSeriesProductVOList();
        for (View view : colorViews) {// 遍历所有的颜色View
            String viewcolor = (String) view.getTag();// 当前颜色
            boolean isColorEnable = false;
            // A color stays enabled when some entry with this color has the given size and can be
            // bought. For example, red with M sold out and size M gives a sold-out red tile.
            for (SeriesProductVO serialVO : serialList) {
                String s = serialVO.getProductSize();
                String c = serialVO.getProductColor();
                if (viewcolor.equals(c)) {// 和当前颜色相等，考虑尺码
                    if (size.equals(s) && serialVO.getProductVO().getCanBuy()) {
                        // 有尺码，且是当前尺码
                        isColorEnable = true;
                        break;
                    }
                }
                // When size is "未选", the first entry checked enables the tile, so every color
                // becomes available.
                if (size.equals("未选")) { // 其次考虑尺码为"未选"
                    isColorEnable = true;
                    break;
                }

            }
            // The sold-out mark is what the tile click handler checks to refuse a selection.
            if (isColorEnable) {
                view.findViewById(R.id.color_sold_out).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.color_sold_out).setVisibility(View.VISIBLE);
                view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Mirrors addColorChooseImg for sizes. It shares width and column with the color panel, checks
     * the default variant's size, and hides the panel when there is only one size.
     */
    private void addSizeChooseImg(SeriesProductVO defaultChoosen) {
        // Looks the panel up again; this is the same view initViews already stored.
        sizeChoosePanel = (LinearLayout) findViewById(R.id.size_choose_panel);
        List<String> sizes = productVO.getSizeList();
        int size = sizes.size();
        LinearLayout row = null;
        for (int i = 0; i < size; i++) {
            if (i % column == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) sizeChoosePanel.getChildAt(0)).addView(row, p);
            }
            View view = getLayoutInflater().inflate(R.layout.groupon_color_item, row, false);
            // Only runs when no color tile was built first, because width is shared between the
            // panels.
            if (width == 0) { // 只测量一次
                view.measure(0, 0);
                width = view.getMeasuredWidth();
                displaywidth = getWindowManager().getDefaultDisplay().getWidth();
                displaywidth = displaywidth - 20;
                if (displaywidth / width < column) {
                    column--;
                }
            }

            final String sizeString = sizes.get(i);
            ((TextView) view.findViewById(R.id.color_text)).setText(sizeString);
            // The default variant's size is checked, and its text goes into the size button label.
            if (defaultChoosen != null && defaultChoosen.getProductSize().equals(sizeString)) {
                view.findViewById(R.id.color_checked).setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.common_border_red);

                sizeBtn.setText(sizeString);
                sizeBtn.setTextColor(getResources().getColor(R.color.black));
            }
            view.setTag(sizeString);
            // Works like the color handler, but it narrows colors instead of sizes and does not
            // refresh the gallery, because images follow the color.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.findViewById(R.id.color_sold_out).getVisibility() == View.GONE) {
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
                        // Collapses the size panel through the button's own toggle logic.
                        sizeBtn.performClick();
                        // With the label cleared to "未选", every color becomes available again.
                        resetColor(sizeBtn.getText().toString());
                        setupAddToCartBtn();
                    }
                }
            });
            sizeViews.add(view);
            row.addView(view);
        }
        // A single size fixes the label, disables the toggle and hides the panel.
        if (size == 1) {
            sizeBtn.setOnClickListener(null);
            sizeBtn.setText(sizes.get(0));
            sizeBtn.setTextColor(getResources().getColor(R.color.black));
            sizeChoosePanel.setVisibility(View.GONE);
            sizeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_one_choice_bg));
        }
    }

    /**
     * Marks each size tile as available or sold out for the given color label. An available size
     * needs a buyable entry with both this size and that color.
     */
    private void resetSize(String color) {
        List<SeriesProductVO> serialList = productVO.getSeriesProductVOList();
        for (View view : sizeViews) {// 遍历所有的尺码View
            String viewsize = (String) view.getTag();// 当前尺码
            boolean isSizeEnable = false;
            for (SeriesProductVO serialVO : serialList) {
                String s = serialVO.getProductSize();
                String c = serialVO.getProductColor();

                // Example: sizes S and M, with red S buyable and red M sold out. For color red, S
                // stays enabled and M gets the sold-out mark and is unchecked.
                if (viewsize.equals(s)) {// 和当前尺码相等，考虑颜色
                    if (color.equals(c) && serialVO.getProductVO().getCanBuy()) {
                        // 有颜色，且是当前颜色
                        isSizeEnable = true;
                        break;
                    }
                }

                // A color label of "未选" enables each size on the first entry checked.
                if (color.equals("未选")) { // 其次考虑颜色为"未选"
                    isSizeEnable = true;
                    break;
                }
            }
            // A disabled tile loses its checked mark, but sizeBtn keeps its text.
            if (isSizeEnable) {
                view.findViewById(R.id.color_sold_out).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.color_sold_out).setVisibility(View.VISIBLE);
                view.findViewById(R.id.color_checked).setVisibility(View.GONE);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Matches the color and size button labels against the series list. An exact match sets
     * currentPid and returns the entry. Otherwise it returns null and moves currentPid to the last
     * entry with the chosen color, if there is one.
     */
    private SeriesProductVO getCurrentSeriesProductVO() {// 根据颜色和尺码找到系列商品
        if (productVO == null) {
            return null;
        }
        // The labels are the selection state. "未选" or an option-count label never equals a series
        // color or size.
        String color = colorBtn.getText().toString();
        String size = sizeBtn.getText().toString();
        List<SeriesProductVO> serialList = productVO.getSeriesProductVOList();
        if (serialList != null) {
            // The first entry matching both labels wins, and currentPid follows it.
            for (SeriesProductVO vo : serialList) {
                if (color.equals(vo.getProductColor()) && size.equals(vo.getProductSize())) {
                    currentPid = vo.getProductVO().getProductId();
                    return vo;
                }
            }
        }
        // This fallback lets the gallery follow a chosen color before a size is picked. The loop
        // does not break, so the last match sets currentPid.
        if (serialList != null) {
            for (SeriesProductVO vo : serialList) {
                if (color.equals(vo.getProductColor())) {
                    currentPid = vo.getProductVO().getProductId();
                }
            }
        }
        // Null means no complete selection, or a product with no series list.
        return null;
    }

    /**
     * Returns the first series entry with the given color, or null when nothing is loaded or
     * nothing matches. Unlike getCurrentSeriesProductVO, it leaves currentPid unchanged.
     */
    private SeriesProductVO getCurrentSeriesColorVO(String color) {// 获取当前颜色商品VO
        if (productVO == null) {
            return null;
        }
        List<SeriesProductVO> serialList = productVO.getSeriesProductVOList();
        if (serialList != null) {
            for (SeriesProductVO vo : serialList) {
                if (color.equals(vo.getProductColor())) {
                    return vo;
                }
            }
        }
        return null;
    }

    /**
     * Handles taps for the title buttons, pickers, cart actions, quantity label and detail tabs.
     * Other ids go to the superclass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 标题的收藏按钮
            case R.id.common_title_favoirate:
                // Nothing is sent before the detail has loaded, or when the product id is 0.
                if (productVO == null || productVO.getProductId() == 0) {
                    break;
                }
                // A null token means no login, so the login screen opens instead of the request.
                if (User.token != null) {
                    // 判断用户是否登录
                    showProgress();// 显示加载提示
                    MainAsyncTask mainAsyncTask = new MainAsyncTask("addFavorite", handler, R.id.favorite_addfavorite);
                    mainAsyncTask.execute(User.token, "", productVO.getProductId());
                } else {
                    // util is inherited. It switches to UserLandActivity by class name.
                    util.changeMain("com.torromex.main.UserLandActivity");
                }
                break;
            case R.id.common_title_share:
                if (productVO != null) {
                    // The share text is built from the product name, its price, and a product
                    // address that carries the product id, User.provinceId and the trader's union
                    // key.
                    String textString = "我在@示例商店 发现了" + productVO.getCnName() + "，￥" + productVO.getPrice() + "元，快来抢购吧！" + "http://m.shop.example/product/" + productVO.getProductId() + "_" + User.provinceId + "_" + DBHelper.getTrader().getUnionKey();
                    Intent productShare = new Intent(this, ProductShareActivity.class);
                    productShare.putExtra("text", textString);
                    startActivity(productShare);
                }
                break;
            case R.id.color_btn:
                // An expanded color panel collapses. A collapsed one opens only while the size
                // panel is not animating, and an open size panel is closed so that only one panel
                // is open.
                if(toggleColor.getState() == ToggleUtil.STATE_EXPANDED){
                    toggleColor.toggleView(null, colorChoosePanel);
                    colorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_bg));
                } else if(toggleColor.getState() == ToggleUtil.STATE_COLLAPSED && toggleSize.getState() != ToggleUtil.STATE_ANIMATING){
                    toggleColor.toggleView(null, colorChoosePanel);
                    colorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_bg_opened));
                    // Closing the other panel keeps its button background in step with its state.
                    if(toggleSize.getState() == ToggleUtil.STATE_EXPANDED){
                        toggleSize.toggleView(null, sizeChoosePanel);
                        sizeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_bg));
                    }
                }
                break;
            case R.id.size_btn:
                // The same rules as the color button, with the two panels swapped.
                if(toggleSize.getState() == ToggleUtil.STATE_EXPANDED){
                    toggleSize.toggleView(null, sizeChoosePanel);
                    sizeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_bg));
                } else if(toggleSize.getState() == ToggleUtil.STATE_COLLAPSED && toggleColor.getState() != ToggleUtil.STATE_ANIMATING){
                    toggleSize.toggleView(null, sizeChoosePanel);
                    sizeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_bg_opened));
                    if(toggleColor.getState() == ToggleUtil.STATE_EXPANDED){
                        toggleColor.toggleView(null, colorChoosePanel);
                        colorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_summary_option_bg));
                    }
                }
                break;
            // Adds the chosen quantity to the cart. A series product needs a complete color and
            // size match; a plain product needs only getCanBuy.
            case R.id.add_to_cart:
                if (productVO != null) {
                    long buyNumber = getBuyNumber(buyNumberEditorText);
                    // This call also updates currentPid as a side effect, even when it returns
                    // null.
                    SeriesProductVO serialVO = getCurrentSeriesProductVO();
                    if (productVO.getSeriesProductVOList() != null) {
                        if (serialVO != null) {
                            // Copies the variant's id, small image and name into productVO before
                            // addProduct. Later reads of productVO.getProductId(), for example by
                            // share or favorite, see this variant id.
                            productVO.setProductId(serialVO.getProductVO().getProductId());
                            productVO.setMiniDefaultProductUrl(serialVO.getProductVO().getMiniDefaultProductUrl());
                            productVO.setCnName(serialVO.getProductVO().getCnName());
                            // The rotation starts before addProduct. go_to_cart and continue_buy
                            // later call it with the reverse arguments.
                            t3d.applyRotation(1, 0, 90);
                            addProduct(productVO, (int) buyNumber);
                        } else {
                            // After the toast, the first missing choice (color, then size) is
                            // brought into view: it scrolls to the button if its panel is open, or
                            // opens the panel otherwise.
                            showToast("请选择颜色和尺寸");
                            if(colorBtn.getText().toString().equals("未选")){
                                if(toggleColor.getState() == ToggleUtil.STATE_EXPANDED){
                                    scrollView.smoothScrollTo(0, colorBtn.getTop());
                                }else{
                                    colorBtn.performClick();
                                }
                            }else if(sizeBtn.getText().toString().equals("未选")){
                                if(toggleSize.getState() == ToggleUtil.STATE_EXPANDED){
                                    scrollView.smoothScrollTo(0, sizeBtn.getTop());
                                }else{
                                    sizeBtn.performClick();
                                }
                            }
                        }
                    } else {
                        // Only the plain-product path checks getCanBuy here. For series products,
                        // setupAddToCartBtn already removes the listener when the variant is sold
                        // out.
                        if (!productVO.getCanBuy()) {
                            showToast("商品已经售完");
                        } else {
                            t3d.applyRotation(1, 0, 90);
                            addProduct(productVO, (int) buyNumber);
                        }
                    }
                }
                break;
            // Removing the dialog first makes onCreateDialog run again, so the field shows the
            // current quantity.
            case R.id.buy_number_editor:
                removeDialog(R.id.cart_num_dialog);
                showDialog(R.id.cart_num_dialog);

                break;
            case R.id.go_to_cart:
                // Opens the cart after the reverse rotation.
                t3d.applyRotation(-1, 0, -90);
                Intent intent = new Intent();
                intent.setClass(this, CartActivity.class);
                startActivity(intent);
                break;
            // Only runs the reverse rotation, leaving the user on this screen.
            case R.id.continue_buy:
                t3d.applyRotation(-1, 0, -90);
                break;
            // 进入商品点评，相关点评，商品介绍
            case R.id.productdetail_introduction_linear: {
                // The detail screen gets productVO's id, which may already be a variant id if
                // add-to-cart copied one in.
                if (productVO != null) {
                    Intent productDedailIntent = new Intent(this, ProductDetailActivity.class);
                    productDedailIntent.putExtra("PRODUCT_ID", productVO.getProductId());
                    startActivity(productDedailIntent);
                }
            }
            break;
            case R.id.productdetail_evaluation_linear: {
                if (productVO != null) {
                    Intent productEvaluation = new Intent(this, ProductAppraisalActivity.class);
                    // For a series product with a complete selection, the appraisal screen gets
                    // the variant's id and, if it is cached, the variant's score.
                    if (productVO.getSeriesProductVOList() != null) {
                        SeriesProductVO spvo = getCurrentSeriesProductVO();
                        if(spvo != null && spvo.getProductVO() != null) {
                            productEvaluation.putExtra("PRODUCT_ID", spvo.getProductVO().getProductId());
                            ProductVO cache = cacheSerialProductVO.get(spvo.getProductVO().getProductId());
                            if (cache != null) {
                                productEvaluation.putExtra("PRODUCT_SCORE", cache.getScore());
                            } else {
                                // Without a cached detail, the extras are overwritten with the
                                // parent product's id and its integer score.
                                productEvaluation.putExtra("PRODUCT_ID", productVO.getProductId());
                                // A missing score is sent as 0; otherwise the integer part is
                                // sent, so 4.7 becomes 4.
                                productEvaluation.putExtra("PRODUCT_SCORE", productVO == null ? 0 : productVO.getScore() == null ? 0 : productVO.getScore().intValue());
                            }
                        } else {
                            productEvaluation.putExtra("PRODUCT_ID", productVO.getProductId());
                            productEvaluation.putExtra("PRODUCT_SCORE", productVO == null ? 0 : productVO.getScore() == null ? 0 : productVO.getScore().intValue());
                        }
                    } else {
                        productEvaluation.putExtra("PRODUCT_ID", productVO.getProductId());
                        productEvaluation.putExtra("PRODUCT_SCORE", productVO == null ? 0 : productVO.getScore() == null ? 0 : productVO.getScore().intValue());
                    }
                    startActivity(productEvaluation);
                }
            }
            break;
            default:
                super.onClick(v);
        }
    }


    /**
     * 商品图片适配器
     */
    private class ProductImageAdapter extends BaseAdapter {
        /**
         * The list passed in by setupGallery. The constructor may add an entry to it.
         */
        private List<String> productImgs = null;
        private LayoutInflater inflater;


        /**
         * An empty list gets one null entry, so the Gallery always has at least one item to show,
         * and setupGallery always has at least one dot to build.
         */
        public ProductImageAdapter(Context context, List<String> urls) {
            productImgs = urls;
            inflater = getLayoutInflater();
            if (productImgs.size() == 0) {
                productImgs.add(null);
            }
        }

        @Override
        public int getCount() {
            return productImgs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; nothing in this class reads items through the adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is inflated on every call and convertView is not reused. Each image first
            // shows the default background.
            View view = inflater.inflate(R.layout.product_img, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.productdetail_intro_img);
            imageView.setBackgroundResource(R.drawable.default_image_160x160);
            String url = productImgs.get(position);
            // Null entries, such as the loading placeholder, keep only the default background;
            // other entries are tagged and loaded through the inherited imageLoader.
            if (url != null) {
                imageView.setTag(url);
                imageLoader.loadImage(url, imageView, 1);
            }
            return view;
        }
    }

}
