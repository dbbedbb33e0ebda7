/*
 * Lists the products of one package of an order, passed in as a serialized OrderV2 in the intent.
 * initViews binds the views, reads the package index, product count and order string, parses the
 * order with gson, and calls loadData. loadData fills the package header, leaves out gift items,
 * and adds one tappable row per remaining item that opens that product's summary. handleResult can
 * replace the order and redraw it, or report an add-to-cart result using buyNum.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.util.Util;
import com.prinevo.mobile.vo.cart.AddProductResult;
import com.prinevo.mobile.vo.order.OrderItemVO;
import com.prinevo.mobile.vo.order.OrderV2;
import com.prinevo.mobile.vo.product.ProductVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderProductDetailActvity extends MainActivity {

	/** 包裹索引 */
	private int packageIndex;

	/** 商品数 */
	private int productCount;

	/** 包裹中购买的商品数 */
	private TextView mProductCountTextView;

	/** 商户名 */
	private TextView mMerchantNameTextView;

	/** 包裹编号 */
	private TextView mPackageIndexTextView;

	/** 包裹合计！*/
	private TextView mPriceTextView;

	/** 商品列表 */
	private LinearLayout productLinearLayout;

	/** 运费 */
	private TextView mDeliverTextView;

	/** 订单 */
	private OrderV2 orderVO;

	/** 商品列表 */
	private List<OrderItemVO> productList;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBottomView(-1);
		setContentView(R.layout.order_product_detail);

		initViews();
		setTitle("包裹中的商品列表");
		setLeftButton();
		setNavigationButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNavigationButton();

	}

	@Override
	public void initViews() {

		productLinearLayout = (LinearLayout) findViewById(R.id.order_product_detail_product_linear);
		mPackageIndexTextView = (TextView) findViewById(R.id.package_index_tv);
		mMerchantNameTextView = (TextView) findViewById(R.id.merchant_name_tv);
		mProductCountTextView = (TextView) findViewById(R.id.package_product_count_tv);
		mPriceTextView = (TextView) findViewById(R.id.package_price_tv);
		mDeliverTextView = (TextView) findViewById(R.id.package_deliver_tv);

		Intent intent = getIntent();
		// Missing extras fall back to -1, which is then shown literally, as in "包裹-1".
		packageIndex = intent.getIntExtra("package_index", -1);

		productCount = intent.getIntExtra("product_count", -1);
		String xml = intent.getStringExtra("ORDER_PRODUCT_DETAIL_INTENT_ORDERID");
		// The order arrives as a gson-serialized string and is parsed once here, before loadData
		// runs.
		orderVO = gson.fromJson(xml, OrderV2.class);
		loadData();
	}

	public void loadData() {
		mPackageIndexTextView.setText("包裹" + packageIndex);
		if (orderVO.getMerchantName() != null) {
			mMerchantNameTextView.setText(orderVO.getMerchantName());
		}
		mProductCountTextView.setText("共" + productCount + "件");
		// The package total uses two decimals and delivery one, so 12.5 and 6 show as "￥12.50" and
		// "(运费￥6.0)".
		mPriceTextView.setText("￥" + new DecimalFormat("0.00").format(orderVO.getOrderAmount()));
		mDeliverTextView.setText("(运费￥" + new DecimalFormat("0.0").format(orderVO.getDeliveryAmount()) + ")");

		// 赠品不显示
		productList = new ArrayList<OrderItemVO>();
		for (OrderItemVO orderItemVO : orderVO.getOrderItemList()) {
			// Only an IsGift value of 1 hides an item; a null flag counts as a normal product.
			if (orderItemVO.getProduct().getIsGift() != null && orderItemVO.getProduct().getIsGift().intValue() == 1) {
				continue;
			}
			productList.add(orderItemVO);
		}

		for (OrderItemVO orderItemVO : productList) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_product_detail_item, null);
			TextView productPrice = (TextView) layout.findViewById(R.id.product_price_tv);
			TextView productCount = (TextView) layout.findViewById(R.id.product_count_tv);
			ImageView productImageView = (ImageView) layout.findViewById(R.id.order_product_imageview);
			TextView nameTextView = (TextView) layout.findViewById(R.id.order_product_name_textview);

			// Final so the row's click listener can open the summary for exactly this product.
			final ProductVO productVO = orderItemVO.getProduct();
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(OrderProductDetailActvity.this, ProductSummaryActivity.class);
					intent.putExtra("PRODUCT_ID", productVO.getProductId());
					startActivity(intent);
				}
			});

			if (productVO.getMiniDefaultProductUrl() != null) {
				productImageView.setTag(productVO.getMiniDefaultProductUrl());
				imageLoader.loadImage(productVO.getMiniDefaultProductUrl(), productImageView, Integer.valueOf(3));
			}

			nameTextView.setText(productVO.getCnName());
			productCount.setText("x" + orderItemVO.getBuyQuantity());
			// The price shown is Util.getRealPrice of the product, not an amount stored on the
			// order item.
			productPrice.setText("￥" + new DecimalFormat("0.00").format(Util.getRealPrice(productVO)));
			productLinearLayout.addView(layout);
		}
	}

	private long buyNum;

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {

			case R.id.order_getorderdetailbyorderidex:
				cancelProgress();
				if (msg.obj != null) {
					// A fresh order detail replaces orderVO, and loadData redraws the header and
					// rows from it.
					orderVO = (OrderV2) msg.obj;
					loadData();
				}
				break;
			case R.id.cart_addproductv2:
				cancelProgress();
				if (msg.obj != null) {
					AddProductResult addProductResult = (AddProductResult) msg.obj;
					// A result code of 1 shows the success toast and updates the cart badge with
					// buyNum; any other code shows the server's error text.
					if (addProductResult.getResultCode().intValue() == 1) {
						showToast(R.string.search_buy_succes);
						setCartImage(Long.valueOf(buyNum), true);
					} else {
						showToast(addProductResult.getErrorInfo());
					}
				}
				break;
			default:
				super.handleResult(msg);
				break;
		}
	}
}
