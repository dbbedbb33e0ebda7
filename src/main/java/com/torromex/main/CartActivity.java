/*
 * Shows the shopping cart, grouped into one block per merchant, and lets the user remove items or
 * start checkout. Each onResume calls getCart, which reads the "localCart" JSON from spCache. With
 * a token, it merges those items into the server cart and then requests the session cart. Without
 * one, it builds a CartVO from the local list. Either way the cart arrives in handleResult, which
 * renders it through loadData, addCartShop and addCartProduct. Edit mode, the checkbox list and
 * the delProductVOs selection are shared between the row listeners and the title-button handling
 * in onClick.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Cart;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.cart.CartBagVO;
import com.prinevo.mobile.vo.cart.CartInputVO;
import com.prinevo.mobile.vo.cart.CartItemVO;
import com.prinevo.mobile.vo.cart.CartVO;
import com.prinevo.mobile.vo.order.CreateOrderResult;
import com.prinevo.mobile.vo.product.ProductVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class CartActivity extends MainActivity{

  /**
   * Summary bar views for the whole cart: item count, total price and freight note.
   */
  private TextView yellowTitleCountTV;
  private TextView yellowTitlePriceTV;
  private TextView yellowTitleFreightTV;
  private LayoutInflater inflater;

  /**
   * Merchant bags taken from the last CartVO that loadData renders; each bag becomes one shop
   * block.
   */
  private List<CartBagVO> cartBagVOList;
  private LinearLayout cartShopParentLinear;
  /**
   * Items selected for deletion in edit mode, keyed by product id, so several rows of one product
   * collapse into a single entry; loadData and the empty-cart branches replace it with a new map.
   */
  private HashMap<Long, ProductVO> delProductVOs;
  /**
   * Local (logged-out) cart parsed from "localCart", holding one entry per unit added, so a
   * product bought twice appears twice.
   */
  private List<ProductVO> productVOList;
  private LinearLayout cartLinear;
  private LinearLayout cartEmptyLinear;
  /**
   * Last cart received in handleResult; checkout passes it on to the order screen.
   */
  private CartVO cartVO;
  private LinearLayout cartYellowLinear;
  private ScrollView cartScrollView;
  /**
   * Set in getCart and cleared by every handleResult call; while true, the checkout button does
   * nothing.
   */
  private boolean isLoading = false;
  /**
   * One checkbox per rendered product row, refilled on each loadData so that edit, cancel and
   * setCheckBoxDisable reach every row.
   */
  private List<CheckBox> checkBoxList;
  /**
   * True while the left title button acts as delete instead of edit; the row click and checkbox
   * listeners read it.
   */
  private boolean isEdit = false;
  private Button loginButton;
  private TextView loginTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cart);
    setTitle("购物车");
    this.isLoading = false;
    this.initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.getCart();
  }

  @Override
  public void initViews() {
    this.inflater = LayoutInflater.from(this);
    // The body is kept as a ScrollView so handleResult can scroll back to the top after each
    // render.
    this.cartScrollView = (ScrollView) this.getBody();

    this.cartYellowLinear = (LinearLayout) this.findViewById(R.id.cart_title);
    this.yellowTitleCountTV = (TextView) this.findViewById(R.id.cart_count_tv);
    this.yellowTitlePriceTV = (TextView) this.findViewById(R.id.cart_price_tv);
    this.yellowTitleFreightTV = (TextView) this.findViewById(R.id.cart_freight_tv);

    this.cartShopParentLinear = (LinearLayout) this.findViewById(R.id.cart_shop_parent_linear);
    this.cartLinear = (LinearLayout) this.findViewById(R.id.cart_linear);
    this.cartEmptyLinear = (LinearLayout) this.findViewById(R.id.cart_empty_linear);
    this.loginButton = (Button) this.findViewById(R.id.login_button);
    this.loginTextView = (TextView) this.findViewById(R.id.login_text);

    // Only the login button is registered here; the title buttons are handled by the same onClick
    // through their common_title ids.
    this.loginButton.setOnClickListener(this);
  }

  /**
   * 设置所有复选框不可用
   */
  private void setCheckBoxDisable() {
    int checkBoxSize = this.checkBoxList.size();
    if(checkBoxSize == 0) {
      return;
    }
    for(int i = 0; i < checkBoxSize; i++) {
      CheckBox checkBox = this.checkBoxList.get(i);
      checkBox.setChecked(true);
      checkBox.setEnabled(false);
      checkBox.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    // The login button, the left title button (edit, then delete), the right square button
    // (cancel) and the right long button (checkout) are handled here; any other id goes to the
    // superclass.
    switch(v.getId()) {
      case R.id.login_button:
        // The login flow is given an intent for this same cart screen.
        Intent intent = new Intent(CartActivity.this, CartActivity.class);
        this.startActivityForLogin(intent);
        break;
      case R.id.common_title_left_square_btn:// 编辑，删除
        // A second press of the left button while in edit mode performs the deletion.
        if(this.isEdit) {
          if(this.delProductVOs.size() == 0) {
            this.showToast("未选择商品");
            return;
          }
          // With no token the deletion happens only in the local list and in spCache.
          if(User.token==null){
            if(this.productVOList != null) {
              // Removes every entry whose product id matches a selected product, so all units of
              // that product go together; for example [A, A, B] with A selected becomes [B].
              Iterator<ProductVO> iterator = this.productVOList.iterator();
              while(iterator.hasNext()) {
                ProductVO itProductVO = iterator.next();
                for(ProductVO productVO : delProductVOs.values()) {
                  //同个商品则移除
                  if(productVO.getProductId().equals(itProductVO.getProductId())) {
                    iterator.remove();
                  }
                }
              }
              this.productVOList.removeAll(this.delProductVOs.values());
              // The list is written back as JSON before getCart runs, because getCart reads the
              // cart again from spCache.
              this.spCache.edit().putString("localCart", new Gson().toJson(this.productVOList)).commit();
              // The badge total is the number of remaining entries, i.e. units, which matches the
              // count getCart reports for a local cart.
              Cart.cartTotal = this.productVOList == null ? 0L : this.productVOList.size();
              this.setCartImage();
              this.setLeftSquareButton(R.string.cart_button_edit);
              this.getCart();
              this.showToast(R.string.cart_del_succes);
              this.isEdit=false;

            }else{
              this.showToast("删除失败");
            }
          }else {
            // For a server cart, the selection is split by promotion id. Items without one go
            // under "normalProduct", which is always sent even when empty. Items with one go under
            // "landingpageProduct", carrying the promotion id as the promotion condition, and that
            // list is sent only when non-empty.
            HashMap<String, Object> delMap = new HashMap<String, Object>();
            List<CartInputVO> cartInputVOsNormal = new ArrayList<CartInputVO>();
            List<CartInputVO> cartInputVOslandingPage = new ArrayList<CartInputVO>();
            for(ProductVO productVO : delProductVOs.values()) {
              // 真实购物车
              if(TextUtils.isEmpty(productVO.getPromotionId())) {
                CartInputVO cartInputVO = new CartInputVO();
                cartInputVO.setProductId(productVO.getProductId());
                cartInputVO.setMerchantId(productVO.getMerchantId());
                cartInputVOsNormal.add(cartInputVO);
              } else {
                // 抢购购物车
                CartInputVO cartInputVO = new CartInputVO();
                cartInputVO.setProductId(productVO.getProductId());
                cartInputVO.setMerchantId(productVO.getMerchantId());
                cartInputVO.setPromotionCondition(productVO.getPromotionId());
                cartInputVOslandingPage.add(cartInputVO);
              }
            }
            delMap.put("normalProduct", cartInputVOsNormal);
            if(cartInputVOslandingPage != null && cartInputVOslandingPage.size() > 0) {
              delMap.put("landingpageProduct", cartInputVOslandingPage);
            }
            // The reply comes back to handleResult under cart_delproducts, which then reloads the
            // cart.
            MainAsyncTask mainAsyncTask = new MainAsyncTask("deleteProducts", handler, R.id.cart_delproducts, true);
            mainAsyncTask.execute(User.token, delMap);
            this.showProgress();
          }
        } else {
          // Entering edit mode swaps checkout for a cancel button and hides the summary bar. Each
          // checkbox is unchecked and enabled; unchecking fires the listener, which is already in
          // edit mode, so any product still in delProductVOs is removed.
          this.isEdit = true;
          if(delProductVOs != null) {
            this.setLeftSquareButton("删除(" + delProductVOs.size() + ")");
          }
          this.clearRightLongButton();
          this.setRightSquareButton("取消");
          int checkBoxSize = this.checkBoxList.size();
          if(checkBoxSize != 0) {
            for(int i = 0; i < checkBoxSize; i++) {
              CheckBox checkBox = this.checkBoxList.get(i);
              checkBox.setChecked(false);
              checkBox.setEnabled(true);
              checkBox.setVisibility(View.VISIBLE);
            }
          }
          this.cartYellowLinear.setVisibility(View.GONE);
        }
        break;
      case R.id.common_title_right_square_btn:// 取消
        // Order matters here. setCheckBoxDisable checks every box while isEdit is still true, so
        // the listener adds every product to delProductVOs. Clearing the map afterwards drops
        // them, and setting the edit label overwrites the delete count the listener wrote.
        this.setCheckBoxDisable();
        this.delProductVOs.clear();
        this.clearRightSquareButton();
        this.setRightLongButton("确认结算");
        this.setLeftSquareButton(R.string.cart_button_edit);
        this.cartYellowLinear.setVisibility(View.VISIBLE);
          this.isEdit = false;
        break;
      // Checkout is ignored while a cart load is pending, and without a token it goes to login
      // instead.
      case R.id.common_title_right_long_btn: // 结算
        if(!this.isLoading) {
          if(TextUtils.isEmpty(User.token)) {
            Intent it = new Intent(this, CartActivity.class);
            this.startActivityForLogin(it);
          } else {
            // The button stays unclickable until the order reply makes it clickable again in
            // handleResult, which stops a second order request while one is running.
            this.findViewById(R.id.common_title_right_long_btn).setClickable(false);
            this.showProgress();
            this.createSessionOrder();
          }
        }
        break;
      default:
        super.onClick(v);
    }
  }

  /**
   * 创建订单
   */
  private void createSessionOrder() {
    this.showProgress();
    // The reply is handled in handleResult under order_createsessionorderv2.
    MainAsyncTask mainAsyncTask = new MainAsyncTask("createSessionOrderV2", handler, R.id.order_createsessionorderv2);
    mainAsyncTask.execute(User.token);
  }

  @Override
  public void handleResult(Message msg) {
    super.handleResult(msg);
    // Any reply ends the loading state, including ones unrelated to the cart load.
    this.isLoading = false;
    switch(msg.what) {
      case R.id.cart_delproducts:
        Integer delResult = (Integer) msg.obj;
        // Only the value 1 counts as success. On failure the progress is dismissed here; on
        // success it stays up until the reloaded cart is rendered.
        if(delResult==null||delResult != 1) {
          this.showToast(R.string.cart_del_fail);
          this.cancelProgress();
        } else {
          this.showToast(R.string.cart_del_succes);
          this.getCart();
        }
        break;
      case R.id.cart_getsessioncart:
        // Server replies and locally built carts both arrive here; a null cart or one with no bags
        // leads to the same empty screen.
        this.cartVO = (CartVO) msg.obj;
        if(cartVO != null) {
          // 如果cartVO为null，说明购物车为空
          Cart.cartTotal = cartVO.getTotalquantityMall();
          this.setCartImage();
          cartBagVOList = new ArrayList<CartBagVO>();
          cartBagVOList = cartVO.getCartBagVOs();

          if(cartBagVOList == null || cartBagVOList.size() == 0) {
            this.clearLeftSquareButton();
            this.clearRightLongButton();
            this.clearRightSquareButton();
            this.cartLinear.setVisibility(View.GONE);
            this.cartEmptyLinear.setVisibility(View.VISIBLE);
            // On the empty screen the login prompt is shown only to users without a token.
            if(!TextUtils.isEmpty(User.token)){
              this.loginTextView.setVisibility(View.INVISIBLE);
              this.loginButton.setVisibility(View.INVISIBLE);
            }else{
              this.loginTextView.setVisibility(View.VISIBLE);
              this.loginButton.setVisibility(View.VISIBLE);
            }
            this.cartShopParentLinear.removeAllViews();
            // Fresh, empty collections let a later press of edit, cancel or delete run with
            // nothing selected and no rows.
            this.delProductVOs = new HashMap<Long, ProductVO>();
            this.checkBoxList = new ArrayList<CheckBox>();
          } else {
            int size = cartBagVOList.size();
            this.cartLinear.setVisibility(View.VISIBLE);
            this.cartEmptyLinear.setVisibility(View.GONE);
              this.setLeftSquareButton(R.string.cart_button_edit);
            this.setRightLongButton("确认结算");
            // A non-empty cart is drawn by loadData, which also resets edit mode and the
            // selection.
            this.loadData(size);
          }
        } else {
          this.clearLeftSquareButton();
          this.clearRightLongButton();
          this.clearRightSquareButton();
          this.cartLinear.setVisibility(View.GONE);
          this.cartEmptyLinear.setVisibility(View.VISIBLE);
          if(!TextUtils.isEmpty(User.token)){
            loginTextView.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
          }else{
            loginTextView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
          }
          this.cartShopParentLinear.removeAllViews();
          this.delProductVOs = new HashMap<Long, ProductVO>();
          this.checkBoxList = new ArrayList<CheckBox>();
        }
        // Every cart reply ends with the view scrolled to the top and the progress dismissed.
        this.cartScrollView.smoothScrollTo(0, 0);
        this.cancelProgress();
        break;
      case R.id.order_createsessionorderv2:
        // The checkout button is made clickable again whatever the reply, even a null one.
        this.findViewById(R.id.common_title_right_long_btn).setClickable(true);
        this.cancelProgress();
        if(msg.obj != null) {
          CreateOrderResult createOrderResult = (CreateOrderResult) msg.obj;
          int resultCode = createOrderResult.getResultCode();
          // Only result code 1 opens the order screen; it is started by action name with the
          // current cart attached, and any other code shows the server's error text.
          if(resultCode == 1) {
            Intent intent = new Intent("com.torromex.main.OrderActivity");
            intent.putExtra("cartVO", this.cartVO);
            this.startActivity(intent);
          } else {
            this.showToast(createOrderResult.getErrorInfo());
          }
        }
        break;
    }
  }

  @Override
  public void loadData(int size) {
    this.isEdit = false;
    this.delProductVOs = new HashMap<Long, ProductVO>();
    this.checkBoxList = new ArrayList<CheckBox>();
    this.cartShopParentLinear.removeAllViews();
    // 总运费
    BigDecimal totalDeliveryFee = new BigDecimal(0.0);
    for(int i = 0; i < size; i++) {
      CartBagVO cartBagVO = this.cartBagVOList.get(i);
      if(cartBagVO != null) {
        List<CartItemVO> cartItemVOs = cartBagVO.getCartItemVOs();
        if(cartItemVOs != null && cartItemVOs.size() != 0) {
          this.addCartShop(i, cartBagVO, cartItemVOs);
        }
        totalDeliveryFee = totalDeliveryFee.add(cartBagVO.getTotalDeliveryFee());
      }
    }
    if(!TextUtils.isEmpty(User.token)) {
      // compareTo rather than equals, so a zero fee counts as free whatever its scale (0 and 0.00
      // both give "(免运费)"); logged-out users always see the "not included" note.
      if(BigDecimal.ZERO.compareTo(totalDeliveryFee) == 0) {
        this.yellowTitleFreightTV.setText("(免运费)");
      } else {
        this.yellowTitleFreightTV.setText("(运费￥" + totalDeliveryFee + ")");
      }
    } else {
      this.yellowTitleFreightTV.setText("(未含运费)");
    }

    this.setTotalPriceAndWeight();
    this.setRightLongButton("确认结算");
    this.setLeftSquareButton(R.string.cart_button_edit);
    // isEdit was set false at the start, so checking the boxes here leaves delProductVOs empty.
    this.setCheckBoxDisable();
    this.yellowTitleCountTV.setText("" + cartVO.getTotalquantityMall());
    this.cartYellowLinear.setVisibility(View.VISIBLE);
  }

  /**
   * Builds one merchant block: title, unit count, freight note and a subtotal computed from the
   * item prices rather than read from the bag.
   */
  private void addCartShop(int i, CartBagVO cartBagVO, List<CartItemVO> cartItemVOs) {
    int size = cartItemVOs.size();
    LinearLayout layout = (LinearLayout) this.inflater.inflate(R.layout.cart_item, null);

    LinearLayout cartProductParentLinear = (LinearLayout) layout.findViewById(R.id.cart_product_parent);
    TextView shopTitle = (TextView) layout.findViewById(R.id.shop_title_tv);
    TextView shopCountTV = (TextView) layout.findViewById(R.id.cart_shop_bottom_count);
    TextView shopPriceTV = (TextView) layout.findViewById(R.id.cart_shop_bottom_price);
    TextView shopFreightTV = (TextView) layout.findViewById(R.id.cart_shop_bottom_freight);

    cartProductParentLinear.removeAllViews();
    shopTitle.setText(cartBagVO.getMerchantName());
    shopCountTV.setText("共" + cartBagVO.getTotalquantity() + "件");
    BigDecimal deliveryFee = cartBagVO.getTotalDeliveryFee();
    if(!TextUtils.isEmpty(User.token)) {
      if(BigDecimal.ZERO.compareTo(deliveryFee) == 0) {
        shopFreightTV.setText("(免运费)");
      } else {
        shopFreightTV.setText("(运费￥" + deliveryFee + ")");
      }
    } else {
      shopFreightTV.setText("(未含运费)");
    }

    Double priceDouble = 0.0;
    for(int j = 0; j < size; j++) {
      this.addCartProduct(cartProductParentLinear, cartItemVOs.get(j));
      ProductVO productVO = cartItemVOs.get(j).getProduct();
      Integer count = cartItemVOs.get(j).getBuyQuantity();
      if(count != null) {
        // The shop subtotal is the real (promotion) price times quantity, and lines with a null
        // quantity are skipped. For example, 12.5 x 3 = 37.5.
        priceDouble += Util.getRealPrice(productVO) * count;
      }
    }
    // Disables every checkbox collected so far, including the rows of earlier shops.
    int checkSize = this.checkBoxList.size();
    if(checkSize != 0) {
      for(int j = 0; j < checkSize; j++) {
        CheckBox checkBox = this.checkBoxList.get(j);
        checkBox.setEnabled(false);
      }
    }
    shopPriceTV.setText(Util.getPriceString(priceDouble));
    this.cartShopParentLinear.addView(layout);
  }

  private void addCartProduct(LinearLayout linearLayout, CartItemVO cartItemVO) {
    // Builds one product row, adds its checkbox to checkBoxList and fills in the name, count,
    // price and thumbnail.
    LinearLayout layout = (LinearLayout) this.inflater.inflate(R.layout.cart_product_item, null);

    ImageView imageIV = (ImageView) layout.findViewById(R.id.cart_product_image);
    TextView nameTV = (TextView) layout.findViewById(R.id.cart_product_content_name);
    TextView priceTV = (TextView) layout.findViewById(R.id.cart_product_content_price);
    TextView countTV = (TextView) layout.findViewById(R.id.cart_product_content_count);
    final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.cart_product_check);
    this.checkBoxList.add(checkBox);

    final ProductVO productVO = cartItemVO.getProduct();

    String cnName =  productVO.getCnName();
    // A rule type of 2 on either the cart item or the product marks a group-buy. The prefix "[团购]"
    // is four characters, so the red span covers characters 0 to 4; SPANNABLE makes getText return
    // a Spannable that can be cast.
    if(Integer.valueOf(2).equals(cartItemVO.getRuleType()) || Integer.valueOf(2).equals(productVO.getRuleType())) {
      nameTV.setText("[团购]" + cnName, TextView.BufferType.SPANNABLE);
      Spannable span = (Spannable) nameTV.getText();
      span.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.red)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
        nameTV.setText(productVO.getCnName());
    }
    countTV.setText("x" + cartItemVO.getBuyQuantity());

    priceTV.setText(Util.getPriceString(productVO));
    String miniUrl = productVO.getMiniDefaultProductUrl();
    if(!TextUtils.isEmpty(miniUrl)) {
      // The thumbnail URL is set as the view's tag and also passed to imageLoader; rows without a
      // URL keep the layout's default image.
      imageIV.setTag(productVO.getMiniDefaultProductUrl());
      this.imageLoader.loadImage(productVO.getMiniDefaultProductUrl(), imageIV, 3);
    }
    linearLayout.addView(layout);

    layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // In edit mode a tap on the row toggles its checkbox, which also runs the checkbox
        // listener; otherwise it opens the product detail screen for this product id.
        if(isEdit) {
          if(checkBox.isChecked()) {
            checkBox.setChecked(false);
          } else {
            checkBox.setChecked(true);
          }
        } else {
          Intent intent = new Intent(CartActivity.this, ProductSummaryActivity.class);
          intent.putExtra("PRODUCT_ID", productVO.getProductId());
          CartActivity.this.startActivity(intent);
        }
      }
    });

    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection changes only in edit mode, so the programmatic checking done by
        // setCheckBoxDisable outside edit mode is ignored; the delete button label always shows
        // the current number of distinct products.
        if(isEdit) {
          if(isChecked == true) {
            delProductVOs.put(productVO.getProductId(), productVO);
          } else {
            delProductVOs.remove(productVO.getProductId());
          }
          setLeftSquareButton("删除(" + delProductVOs.size() + ")");
        }
      }
    });
  }

  /**
   * 获取购物车
   */
  private void getCart() {
    // Cleared again by the next handleResult; the empty local-cart branch below posts no message,
    // so nothing clears it there.
    this.isLoading = true;
    // Kept so that a local cart the store did not take is put back for the next getCart.
    final String localCart = this.spCache.getString("localCart", "");
    try{
    // A parse exception is only printed, and productVOList then keeps its previous value.
    this.productVOList = new Gson().fromJson(localCart, new TypeToken<List<ProductVO>>() {}.getType());
    }catch (Exception e) {
      e.printStackTrace();
    }
    if(!TextUtils.isEmpty(User.token)) {
      this.showProgress();
      // 本地购物车不为空则需要合并到服务器购物车
      if(this.productVOList != null && this.productVOList.size() > 0) {

        // Each local entry is sent with quantity 1, so duplicates reach the server as separate
        // units. The ids, merchants, quantities and promotion ids are index-aligned lists, split
        // by whether the entry has a promotion id.
        List<Long> productIdsNormal = new ArrayList<Long>();
        List<Long> merchantIdsNormal = new ArrayList<Long>();
        List<Long> quantitysNormal = new ArrayList<Long>();

        final List<Long> productIdsPromotion = new ArrayList<Long>();
        final List<Long> merchantIdsPromotion = new ArrayList<Long>();
        final List<Long> quantitysPromotion = new ArrayList<Long>();
        final List<String> promotionsPromotion = new ArrayList<String>();

        for(ProductVO productVO : this.productVOList) {
          // 真实购物车
          if(TextUtils.isEmpty(productVO.getPromotionId())) {
            productIdsNormal.add(productVO.getProductId());
            merchantIdsNormal.add(productVO.getMerchantId());
            quantitysNormal.add(1L);
          } else {
            // 抢购购物车
            productIdsPromotion.add(productVO.getProductId());
            merchantIdsPromotion.add(productVO.getMerchantId());
            quantitysPromotion.add(1L);
            promotionsPromotion.add(productVO.getPromotionId());
          }
        }
        // 真实购物车
        if(productIdsNormal.size() != 0) {
          // The two add calls are chained: normal items first, then, in its callback, promotion
          // items, and only after those the session cart is requested, so the reloaded cart
          // includes both merges.
          MainAsyncTask mainAsyncTask = new MainAsyncTask("addNormalProducts", new MainAsyncTask.AsyncTaskCallback() {

            @Override
            public void callBack(Object result) {
              if(productIdsPromotion.size() != 0) {
                MainAsyncTask mainAsyncTask = new MainAsyncTask("addLandingpageProducts", new MainAsyncTask.AsyncTaskCallback() {

                  @Override
                  public void callBack(Object result) {
                    // A failed promotion add writes back the snapshot taken at the start of
                    // getCart, which holds the whole local list, not just the promotion items.
                    if(result == null) {
                      spCache.edit().putString("localCart", localCart).commit();
                    }
                    getSessionCart();
                  }
                }, true);
                mainAsyncTask.execute(User.token, productIdsPromotion, merchantIdsPromotion, quantitysPromotion,
                    promotionsPromotion);
              } else {
                getSessionCart();
              }
              // localCart is removed once the normal add returns, so the same items are not merged
              // again on the next getCart. A failed add keeps it for the next one.
              if(result != null) {
                spCache.edit().remove("localCart").commit();
              }
            }

            @Override
            public boolean interceptCallBack(){
              return super.interceptCallBack();
            }
          }, true);
          mainAsyncTask.execute(User.token, productIdsNormal, merchantIdsNormal, quantitysNormal);
        } else if(productIdsPromotion.size() != 0) {
          // 没有真实商品则抢购商品
          MainAsyncTask mainAsyncTask = new MainAsyncTask("addLandingpageProducts", new MainAsyncTask.AsyncTaskCallback() {

            @Override
            public void callBack(Object result) {
              // localCart is removed once the add returns, and a failed add keeps it.
              if(result != null) {
                spCache.edit().remove("localCart").commit();
              }
              getSessionCart();
            }
          }, true);
          mainAsyncTask.execute(User.token, productIdsPromotion, merchantIdsPromotion, quantitysPromotion,
              promotionsPromotion);
        }
      } else {
        // A logged-in user with no local items just fetches the server cart.
        this.getSessionCart();
      }
    } else {
      // Without a token, a CartVO is built from the local list and posted through the handler, so
      // it renders along the same handleResult path as a server reply.
      double totalPriceMall = 0.0;
      CartVO localCartVO = new CartVO();
  
      // 本地购物车不为空，则在购物车显示
      if(this.productVOList != null && this.productVOList.size() > 0) {
  
        @SuppressWarnings("unchecked")
        HashMap<Long, ArrayList<CartItemVO>>[] cartBagVOsHashMap = new HashMap[1];
        cartBagVOsHashMap[0] = new HashMap<Long, ArrayList<CartItemVO>>();
        @SuppressWarnings("unchecked")
        HashMap<Long, Long>[] shopSizeMap = new HashMap[1];
        shopSizeMap[0] = new HashMap<Long, Long>();
  
        for(ProductVO productVO : this.productVOList) {
  
            // Entries are grouped by merchant id in a HashMap, so the order of shop blocks follows
            // the map's iteration, not the order items were added.
            Long merchantId = productVO.getMerchantId();
            Log.e("MerchantId=====", "merchantId=" + merchantId);
            ArrayList<CartItemVO> cartItemVOs = cartBagVOsHashMap[0].get(merchantId);
            if(cartItemVOs == null){
              cartItemVOs = new ArrayList<CartItemVO>();
              cartBagVOsHashMap[0].put(merchantId, cartItemVOs);
            }
            boolean shouldAdd = true;
  
            for(CartItemVO cartItemVO : cartItemVOs) {
              ProductVO pVo = cartItemVO.getProduct();
              if(pVo == null) {
                continue;
              }
  
              Log.e("pid1=====", "" + productVO.getProductId());
              Log.e("pid2=====", "" + pVo.getProductId());
              // A repeated product within a merchant raises that row's buyQuantity instead of
              // adding a row. For example, [A, A, B] all from one merchant gives rows A x2 and B
              // x1, and a merchant unit count of 3.
              if(productVO.getProductId().equals(pVo.getProductId())) {
                Log.e("xxx=====", "true");
                if(shopSizeMap[0].get(merchantId) == null) {
                  shopSizeMap[0].put(merchantId, 1L);
                } else {
                  shopSizeMap[0].put(merchantId, shopSizeMap[0].get(merchantId) + 1);
                }
                cartItemVO.setBuyQuantity(cartItemVO.getBuyQuantity() + 1);
                shouldAdd = false;
                break;
              }
            }
  
            if(shouldAdd) {
  
              // shopSizeMap counts units per merchant, both new rows and repeats, and becomes that
              // bag's total quantity.
              if(shopSizeMap[0].get(merchantId) == null) {
                shopSizeMap[0].put(merchantId, 1L);
              } else {
                shopSizeMap[0].put(merchantId, shopSizeMap[0].get(merchantId).longValue() + 1);
              }
              CartItemVO cartItemVO = new CartItemVO();
              cartItemVOs.add(cartItemVO);
              cartItemVO.setProduct(productVO);
              cartItemVO.setBuyQuantity(1);
            }
            // The real (promotion) price is added once per entry, so repeated units each count.
            // With A at 10.0 twice and B at 5.0, the total is 25.0.
            totalPriceMall += Util.getRealPrice(productVO);
        }
  
        ArrayList<CartBagVO> cartBagVOs = new ArrayList<CartBagVO>();
  
        Iterator iterator = cartBagVOsHashMap[0].entrySet().iterator();
        while(iterator.hasNext()) {
          CartBagVO cartBagVOItem = new CartBagVO();
          cartBagVOs.add(cartBagVOItem);
          List<CartItemVO> cartItemVOs = new ArrayList<CartItemVO>();
          cartBagVOItem.setCartItemVOs(cartItemVOs);
          Map.Entry<Long, ArrayList<CartItemVO>> entry = (Map.Entry<Long, ArrayList<CartItemVO>>) iterator.next();
          ArrayList<CartItemVO> entryVlueArrayList = entry.getValue();
          cartBagVOItem.setTotalquantity(shopSizeMap[0].get(entry.getKey()));
          for(CartItemVO cartItemVO : entryVlueArrayList) {
            cartItemVOs.add(cartItemVO);
          }
        }
  
        localCartVO.setCartBagVOs(cartBagVOs);
        localCartVO.setTotalpriceMall(totalPriceMall);
        // The overall count is the number of local entries, so duplicate units each count once.
        localCartVO.setTotalquantityMall((long) this.productVOList.size());
  
        Message message = this.handler.obtainMessage();
        message.what = R.id.cart_getsessioncart;
        message.obj = localCartVO;
        this.handler.sendMessage(message);
      } else {
        // An empty local cart is shown directly, without going through the handler or
        // handleResult.
        this.clearLeftSquareButton();
        this.clearRightLongButton();
        this.clearRightSquareButton();
        this.cartEmptyLinear.setVisibility(View.VISIBLE);
          if(!TextUtils.isEmpty(User.token)){
            loginTextView.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
          }else{
            loginTextView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
          }
          this.cartLinear.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void getSessionCart() {
    // The reply is delivered to handleResult under cart_getsessioncart.
    MainAsyncTask mainAsyncTask = new MainAsyncTask("getSessionCart", handler, R.id.cart_getsessioncart);
    mainAsyncTask.execute(User.token);
  }

  /**
   * 设置总价
   */
  private void setTotalPriceAndWeight() {
    // Shows the cart's total price in the summary bar; n is 0, so the displayed price is
    // totalpriceMall unchanged, and nothing is shown when the total is null.
    this.cartYellowLinear.setVisibility(View.VISIBLE);
    double n = 0;

    if(this.cartVO.getTotalpriceMall() != null) {
      this.yellowTitlePriceTV.setText(Util.getPriceString(this.cartVO.getTotalpriceMall() - n));
    }
    if(this.cartVO.getTotalWeight() != null) {
    }
  }
  
  /**
   * Hands an externally supplied cart to the same handleResult path used for server replies, so it
   * is rendered by the handler rather than directly by the caller.
   */
  public void setCart(CartVO cartVO) {
    Message message = this.handler.obtainMessage();
    message.what = R.id.cart_getsessioncart;
    message.obj = cartVO;
    this.handler.sendMessage(message);
  }
}
