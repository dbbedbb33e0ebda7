/*
 * Shows the order confirmation screen for the cart passed in the "cartVO" extra, then submits the
 * order through a chain of server calls. getOrderInfo asks for the session order, and handleResult
 * fills in the totals, receiver, invoice and package rows from it. The receiver and the bank or
 * payment method come back from other screens through onActivityResult. Submitting runs
 * savePaymentToSessionOrder, then saveInvoiceToSessionOrder (only while the invoice switch is on),
 * then submitOrderV2, then delAllProduct when a token exists, and finally opens
 * OrderConfirmNetPayActivity. Each step is started from the previous step's case in handleResult,
 * which is keyed by msg.what, and the isOnClick flag blocks a second submission until some step
 * fails.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.Cart;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.cart.CartBagVO;
import com.prinevo.mobile.vo.cart.CartItemVO;
import com.prinevo.mobile.vo.cart.CartVO;
import com.prinevo.mobile.vo.order.InvoiceVO;
import com.prinevo.mobile.vo.order.OrderVO;
import com.prinevo.mobile.vo.order.SubmitOrderResult;
import com.prinevo.mobile.vo.product.ProductVO;

import java.math.BigDecimal;
import java.util.List;

/**
 * Each server call here is a MainAsyncTask given a method name, the shared handler and a resource
 * id, and its result comes back to handleResult with that id as msg.what.
 */
public class OrderActivity extends MainActivity {

    private LinearLayout invoiceLinear;
    private LinearLayout productLinear;
    private LinearLayout invoiceTypeLinear;
    private TextView addressTextView = null;
    private TextView totalPricetTextView = null;
    private TextView deliveryAmountTextView = null;
    private TextView totalProductCountTextView = null;
    private TextView invoiceTitleTV;
    private TextView payTypeTextView;
    private TextView payContentTextView;
    private EditText invoiceContentEdit;
    private Button invoiceContentClearBtn;
    private LinearLayout sendToLinear;
    private LinearLayout chooseBankLieanr;
    private Button submitOrderBtn;

    /**
     * Session order returned by getSessionOrder; loadData reads its amounts, so loadData must only
     * run after this is set.
     */
    private OrderVO orderVO;
    /**
     * Cart taken from the launching intent; its bags feed the package list and its mall quantity
     * feeds the item count line.
     */
    private CartVO cartVO;
    /**
     * Starts as the first invoice of the session order, used to prefill the form; checkInvoiceVO
     * replaces it with the current form values, and those are what saveInvoiceToSessionOrder
     * sends.
     */
    private InvoiceVO invoiceVO = null;
    private GoodReceiverVO goodReceiverVO = null;
    private List<CartBagVO> cartBagVOs;
    /**
     * True while a submission chain is running, so further taps on submit do nothing; every
     * failure branch in handleResult sets it back to false so the user can retry.
     */
    private boolean isOnClick;
    /**
     * Decides which screen the address row opens: the edit screen to create a first receiver, or
     * the receiver list.
     */
    private boolean isUserHaveReceiver;
    /**
     * Tracks the invoice toggle; when false, invoice errors don't block submitting and the invoice
     * save step is skipped.
     */
    private boolean invoiceSwitch;
    /**
     * 0 means no payment chosen yet; setPaymentType maps 1, 2 and 5 to their labels, and only 1
     * keeps gatewayId when submitting.
     */
    private int paymentType = 0;
    /**
     * Index into invoiceArray (0 personal, 1 company), also used as the preselected item of the
     * invoice type dialog.
     */
    private int invoiceType;
    private long orderId;
    /**
     * Kept as text because it is both shown on screen and parsed with Double.parseDouble for the
     * invoice amount, so it must stay a numeric string.
     */
    private String productAmount = "0.0";
    private String deliverAmount = "0.0";
    private String mBankName;
    private String[] invoiceArray;
    private LayoutInflater inflater;
    private Animation animationEnter = null;
    private Animation animationExit = null;
    private ScrollView scrollView;
    /**
     * Null until a bank is chosen; onActivityResult stores -1 if the extra is missing, and
     * submitOrder forces it to 0 for any payment type other than 1.
     */
    private Long gatewayId;
    private Long paymethodId;
    /**
     * Request codes for startActivityForResult and dialog ids for showDialog; each must be
     * distinct within its own use.
     */
    private final int ADDRESSREQUESTCODE = 1;
    private final int INVOICETYPE = 2;
    private final int CHOOSEBANKREQUESTCODE = 3;
    private final int QUITORDERDIALOG = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.order);
        setTitle("确认订单");
        setLeftSquareButton("取消");
        setRightLongButton("提交订单");
        // Views are bound before the cart is read, and cartVO must be set before getOrderInfo
        // because that method reads its bags right away.
        initViews();
        invoiceArray = new String[]{"个人", "单位"};
        cartVO = (CartVO) getIntent().getSerializableExtra("cartVO");
        getOrderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the receiver screens, so
        // isUserHaveReceiver and the address hint follow the server's current receiver list.
        MainAsyncTask mainAsyncTask = new MainAsyncTask("getGoodReceiverListByToken",
                handler, R.id.address_getgoodreceiverlistbytoken);
        mainAsyncTask.execute(User.token);
    }

    @Override
    public void initViews() {
        inflater = LayoutInflater.from(this);
        animationEnter = AnimationUtils.loadAnimation(this, R.anim.menu_enter);
        animationExit = AnimationUtils.loadAnimation(this, R.anim.menu_exit);
        scrollView = (ScrollView) findViewById(R.id.order_detail_scroll);
        totalPricetTextView = (TextView) findViewById(R.id.checkorder_producttotalprice);
        totalProductCountTextView = (TextView) findViewById(R.id.checkorder_producttotalcount);
        deliveryAmountTextView = (TextView) findViewById(R.id.checkorder_deliveryamount);
        chooseBankLieanr = (LinearLayout) findViewById(R.id.order_choosebank_linear);
        chooseBankLieanr.setOnClickListener(this);
        payTypeTextView = (TextView) findViewById(R.id.order_paytype_text);
        payContentTextView = (TextView) findViewById(R.id.order_paycontent_text);
        invoiceLinear = (LinearLayout) findViewById(R.id.invoice_detail_linear);
        invoiceTypeLinear = (LinearLayout) findViewById(R.id.invoice_type_lienar);
        invoiceTypeLinear.setOnClickListener(this);
        invoiceTitleTV = (TextView) findViewById(R.id.invoice_title_tv);
        invoiceContentEdit = (EditText) findViewById(R.id.invoice_content_edit);
        invoiceContentClearBtn = (Button) findViewById(R.id.invoice_content_edit_clear);
        // Links the invoice content field with its clear button through the shared helper.
        cleanEditText(invoiceContentEdit, invoiceContentClearBtn);
        sendToLinear = (LinearLayout) findViewById(R.id.order_sendto_layout);
        sendToLinear.setOnClickListener(this);
        addressTextView = (TextView) findViewById(R.id.order_sendto);
        submitOrderBtn = (Button) findViewById(R.id.checkorder_submit_btn);
        submitOrderBtn.setOnClickListener(this);
        productLinear = (LinearLayout) findViewById(R.id.order_product_linear);
        // Wires the invoice toggle button; the invoice section is expected to start hidden, since
        // invoiceSwitch starts false.
        invoiceSwitch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title's left button, like the back key, only asks for confirmation before
            // leaving.
            case R.id.common_title_left_square_btn://BACK按钮
                showDialog(QUITORDERDIALOG);
                break;
            // The title button and the bottom button both start the same submission.
            case R.id.common_title_right_long_btn:
            case R.id.checkorder_submit_btn:
                submitOrder();
                break;
            case R.id.order_sendto_layout:
                Intent intent;
                // With no receiver on file the user is sent straight to create one; otherwise to
                // the list, preselecting the current receiver.
                if (!isUserHaveReceiver) {
                    intent = new Intent(this, UserEditReceiver.class);
                    intent.putExtra("SET_GOODRECEIVER", R.id.set_goodreceiver_from_myorder);
                } else {
                    intent = new Intent(this, UserReceiver.class);
                    intent.putExtra("SET_GOODRECEIVER", R.id.set_goodreceiver_from_myorder);
                    // The current receiver id is passed only when its province matches
                    // User.provinceId, so a receiver from another province is not preselected.
                    if (goodReceiverVO != null && goodReceiverVO.getProvinceId() == User.provinceId) {
                        intent.putExtra("GOODRECEIVER_ID", goodReceiverVO.getId());
                    }
                }
                startActivityForResult(intent, ADDRESSREQUESTCODE);
                break;
            case R.id.invoice_type_lienar:
                //选择发票类型
                showDialog(INVOICETYPE);
                break;
            case R.id.order_choosebank_linear:
                // An empty address text means no receiver is chosen yet; the bank screen is not
                // opened until one is.
                if (addressTextView.getText().toString().equals("")) {
                    showToast(R.string.order_please_choose_address_str);
                    break;
                }
                Intent chooseBankIntent = new Intent(this, ChooseBankActivity.class);
                // Any earlier choice is passed back so the bank screen can show it; a gateway id
                // of 0 or -1 from onActivityResult counts as no choice here only when it is 0.
                if (gatewayId != null && gatewayId != 0) {
                    chooseBankIntent.putExtra("bankGatewayId", gatewayId);
                }
                if (paymentType != 0) {
                    chooseBankIntent.putExtra("paymentMethodId", paymethodId);
                }
                // Both request codes come back through onActivityResult.
                chooseBankIntent.putExtra("my_order_type", 1);
                startActivityForResult(chooseBankIntent, CHOOSEBANKREQUESTCODE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removing first makes onCreateDialog build the quit dialog again instead of reusing a
            // cached one; super.onKeyDown is not called, so the back key only opens this dialog.
            removeDialog(QUITORDERDIALOG);
            showDialog(QUITORDERDIALOG);
        }
        return false;
    }

    /**
     * 组装显示地址的字符串
     */
    public static String getGoodReceiverString(GoodReceiverVO goodReceiverVO) {
        // Builds the multi-line receiver text: name, province and city (plus county outside
        // Shanghai), street address, then mobile and phone each on its own line if present. Name,
        // province name and address1 must be non-null, since length() and equals() are called on
        // them. Example: a 12-character name shows its first 10 characters followed by "...".
        String phoneStr = "";
        if (goodReceiverVO.getReceiverMobile() != null) {
            phoneStr += "\n" + goodReceiverVO.getReceiverMobile();
        }
        if (goodReceiverVO.getReceiverPhone() != null) {
            phoneStr += "\n" + goodReceiverVO.getReceiverPhone();
        }
        String receiveName = goodReceiverVO.getReceiveName();
        String infoStr = "";
        // Names over 10 characters are cut to 10 and marked with "..."; shorter ones are kept
        // whole.
        if (receiveName.length() > 10) {
            infoStr = receiveName.substring(0, 10) + "...\n";
        } else {
            infoStr = receiveName.substring(0, receiveName.length()) + "\n";
        }
        // 上海的地址不显示区县
        if (goodReceiverVO.getProvinceName().equals("上海")) {
            infoStr += goodReceiverVO.getProvinceName() + "  "
                    + goodReceiverVO.getCityName() + "\n";
        } else {
            infoStr += goodReceiverVO.getProvinceName() + "  "
                    + goodReceiverVO.getCityName() + "  "
                    + goodReceiverVO.getCountyName() + "\n";
        }
        String address1 = goodReceiverVO.getAddress1();
        // Street addresses over 20 characters are cut the same way, so a 25-character address
        // shows 20 characters plus "...".
        if (address1.length() > 20) {
            address1 = address1.substring(0, 20) + "...";
        } else {
            address1 = address1.substring(0, address1.length());
        }
        // The phone lines go last because each one starts with its own newline.
        infoStr += address1 + phoneStr;
        return infoStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDRESSREQUESTCODE:
                //获得选择的收货地址
                if (resultCode == RESULT_OK) {
                    goodReceiverVO = (GoodReceiverVO) data.getSerializableExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO");
                    if (goodReceiverVO != null) {
                        isUserHaveReceiver = true;
                        // A returned receiver also sets isUserHaveReceiver, so the next tap opens
                        // the list screen rather than the edit screen.
                        addressTextView.setText(getGoodReceiverString(goodReceiverVO));
                        addressTextView.setLineSpacing(3.4f, 1);
                    } else {
                        addressTextView.setText("");
                    }
                }
                break;
            case CHOOSEBANKREQUESTCODE:
                if (resultCode == RESULT_OK) {
                    // Missing extras fall back to -1 for the ids and 0 for the payment type, which
                    // setPaymentType shows as an empty label.
                    gatewayId = data.getLongExtra("new_gateWayId", -1);
                    paymethodId = data.getLongExtra("new_paymentMethodId", -1);
                    mBankName = data.getStringExtra("new_bankName");
                    paymentType = data.getIntExtra("new_paymentType", 0);
                    setPaymentType();
                    payContentTextView.setText(mBankName);
                    ((LinearLayout) payTypeTextView.getParent()).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 向Textview中写上支付方式
     */
    private void setPaymentType() {
        // Any payment type other than 1, 2 or 5 leaves the label empty.
        String paymentTypeStr = "";
        if (paymentType == 1) {
            paymentTypeStr = "网上支付";
        } else if (paymentType == 2) {
            paymentTypeStr = "货到付款";
        } else if (paymentType == 5) {
            paymentTypeStr = "货到刷卡";
        }
        payTypeTextView.setText(paymentTypeStr);
    }

    private void invoiceSwitch() {
        Button invoice = (Button) findViewById(R.id.invoice_switch);
        invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning off plays the exit animation first and hides the section 250 ms later,
                // so the animation can finish.
                if (invoiceSwitch) {
                    invoiceSwitch = false;
                    invoiceLinear.startAnimation(animationExit);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The flag is checked again when the delay ends, so if the user turns
                            // the invoice back on within 250 ms the section is not hidden.
                            if (!invoiceSwitch) {
                                invoiceLinear.setVisibility(View.GONE);
                            }
                        }
                    }, 250);
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_no));
                } else {
                    invoiceSwitch = true;
                    invoiceLinear.startAnimation(animationEnter);
                    invoiceLinear.setVisibility(View.VISIBLE);

                    // Before the section has been laid out its height is 0, so a fixed offset of
                    // 237 is used to scroll it into view.
                    scrollView.scrollTo(0, invoiceLinear.getHeight() > 0 ? invoiceLinear.getHeight() : 237);
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_yes));
                }
            }
        });
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        if (!isOnClick) {
            // A gateway only applies to payment type 1, so for any other type 0 is sent to the
            // server.
            if (paymentType != 1) {
                gatewayId = (long) 0;
            }
            // The address text stands for the chosen receiver; empty means none is chosen.
            if (addressTextView.getText().toString().equals("")) {
                showToast(R.string.order_please_choose_address_str);
            } else {
                if (paymethodId != null && paymethodId != 0) {
                    // checkInvoiceVO runs on every submit and rebuilds invoiceVO from the form,
                    // but its error only blocks submitting while the invoice switch is on.
                    String invoiceError = checkInvoiceVO();
                    if (invoiceError != null && invoiceSwitch) {
                        showToast(invoiceError);
                    } else {
                        showProgress();
                        // First step of the chain; the reply arrives as
                        // order_savepaymenttosessionorder in handleResult.
                        MainAsyncTask mainAsyncTask = new MainAsyncTask("savePaymentToSessionOrder",
                                handler, R.id.order_savepaymenttosessionorder);
                        mainAsyncTask.execute(User.token, paymethodId, gatewayId);
                        // Set only after the request has started, so a rejected tap (missing
                        // address, payment or invoice) leaves submitting open.
                        isOnClick = true;
                    }
                } else {
                    showToast(R.string.order_please_choose_payment_str);
                }
            }
        }
    }

    /**
     * 添加普通商品
     *
     * @param isThreeOnly
     * @param LinearLayout
     * @param cartItemVOs
     */
    private void addProductItems(boolean isThreeOnly, LinearLayout LinearLayout, List<CartItemVO> cartItemVOs) {
        // With isThreeOnly true and more than one item, only the first item is drawn (the
        // collapsed state); otherwise every item is drawn.
        int count;
        if (isThreeOnly) {
            if (cartItemVOs.size() > 1) {
                count = 1;
            } else {
                count = cartItemVOs.size();
            }
        } else {
            count = cartItemVOs.size();
        }
        for (int i = 0; i < count; i++) {
            CartItemVO citem = cartItemVOs.get(i);
            ProductVO product = citem.getProduct();
            LinearLayout orderProduct = (LinearLayout) inflater.inflate(R.layout.order_product_item, null);
            LinearLayout orderProductUnfold = (LinearLayout) orderProduct.findViewById(R.id.order_product_item_unfold_linear);
            TextView unfoldTV = (TextView) orderProduct.findViewById(R.id.order_product_item_unfold_tv);
            ImageView unfoldIV = (ImageView) orderProduct.findViewById(R.id.order_product_item_unfold_iv);
            TextView name = (TextView) orderProduct.findViewById(R.id.order_product_name);
            TextView price = (TextView) orderProduct.findViewById(R.id.order_product_price);
            TextView colorSize = (TextView) orderProduct.findViewById(R.id.order_product_color_size);
            TextView count_ = (TextView) orderProduct.findViewById(R.id.order_product_count);
            name.setText(product.getCnName());
            price.setText(Util.getRealPrice(product) + "");
            count_.setText("x" + citem.getBuyQuantity());
            // The expand or collapse control sits on the last row drawn, and only when the list
            // has more than one item.
            if (cartItemVOs.size() > 1 && i == count - 1) {
                orderProductUnfold.setVisibility(View.VISIBLE);
                if (isThreeOnly) {
                    // Collapsed label counts the hidden items: with 4 items, 1 row is shown and
                    // the label reads 3 more.
                    unfoldTV.setText("还有更多" + (cartItemVOs.size() - 1) + "件商品");
                    unfoldIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_arrow));
                } else {
                    unfoldTV.setText("收起");
                    unfoldIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arrow));
                }
            } else {
                orderProductUnfold.setVisibility(View.GONE);
            }
            // Tapping removes every child after index 0 of the container, so the package header
            // stays, then redraws the rows with the flag flipped. With 4 items this goes from 1
            // row to all 4, with the collapse label on the fourth row.
            orderProductUnfold.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LinearLayout.removeViews(1, LinearLayout.getChildCount() - 1);
                    addProductItems(!isThreeOnly, LinearLayout, cartItemVOs);
                }
            });
            LinearLayout.addView(orderProduct);
        }
    }


    /**
     * 增加包裹商品列表
     */
    private void addPackageItems() {
        // Each cart bag becomes one package block numbered from 1, with its merchant, its delivery
        // fee and its items drawn collapsed.
        if (cartBagVOs != null) {
            for (int i = 0; i < cartBagVOs.size(); i++) {
                CartBagVO cart = cartBagVOs.get(i);
                LinearLayout orderPackage = (LinearLayout) inflater.inflate(R.layout.order_package_item, null);
                LinearLayout orderPackageLinear = (LinearLayout) orderPackage.findViewById(R.id.order_package_item_linear);
                TextView packageNumTV = (TextView) orderPackage.findViewById(R.id.package_num);
                TextView packageNameTV = (TextView) orderPackage.findViewById(R.id.package_name);
                TextView packageDeliveryTV = (TextView) orderPackage.findViewById(R.id.package_delivery);

                packageNumTV.setText("包裹" + (i + 1));
                packageNameTV.setText("由" + cart.getMerchantName() + "配送");
                BigDecimal totalDeliveryFee = cart.getTotalDeliveryFee();
                String deliveryStr = "运费 ￥" + totalDeliveryFee;
                SpannableStringBuilder builder = new SpannableStringBuilder(deliveryStr);
                // The colour starts at index 2 of "运费 ￥...", so the space, the ￥ sign and the fee
                // are red while the label before them is not.
                builder.setSpan(new ForegroundColorSpan(Color.RED), 2, deliveryStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                packageDeliveryTV.setText(builder);

                addProductItems(true, orderPackageLinear, cart.getCartItemVOs());
                productLinear.addView(orderPackage);
            }
        }
    }

    public void loadData() {
        // Fills the invoice form from the session order before the amounts are shown.
        setInvoiceVO();
        if (orderVO.getProductAmount() != null) {
            // productAmount keeps "0.0" unless the server returned a product amount; the same
            // string later becomes the invoice amount in checkInvoiceVO.
            productAmount = orderVO.getPaymentAccount() + "";
        }
        totalPricetTextView.setText("￥" + productAmount);
        if (orderVO.getDeliveryAmount() != null) {
            deliverAmount = Util.getDecimalPoint(orderVO.getDeliveryAmount()
                    .doubleValue())
                    + "";
        }
        // deliverAmount is parsed back to a number so a fee of 0 shows the free shipping text
        // instead of a zero fee.
        if (Double.parseDouble(deliverAmount) > 0) {
            deliveryAmountTextView.setText("（含运费 ￥" + deliverAmount + "）");
        } else {
            deliveryAmountTextView.setText("(免运费)");
        }

        if (cartVO.getTotalquantityMall() != null) {
            String pCount = cartVO.getTotalquantityMall() + "";
            SpannableStringBuilder builder = new SpannableStringBuilder("共" + pCount + "件商品");
            // Colours only the number: for "共12件商品", pCount is "12" and the span covers indexes 1
            // to 3.
            builder.setSpan(new ForegroundColorSpan(Color.RED), 1, pCount.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalProductCountTextView.setText(builder);
        }

        // Package rows are appended to productLinear, so this should run once per loaded order.
        addPackageItems();
    }

    /**
     * 配置发票信息
     */
    private void setInvoiceVO() {
        if (invoiceVO != null) {
            if (invoiceVO.getTitle() != null) {
                invoiceTitleTV.setText(invoiceVO.getTitle());
                // Only the exact title "单位" selects the company type; any other non-null title
                // counts as personal.
                if (new String("单位").equals(invoiceVO.getTitle())) {
                    invoiceType = 1;
                } else {
                    invoiceType = 0;
                }
            }
            if (invoiceVO.getContent() != null) {
                invoiceContentEdit.setText(invoiceVO.getContent());
            }
        }

    }

    private String checkInvoiceVO() {
        // The checks use trimmed text, but the stored title and content keep the untrimmed text.
        // The method returns the first error message found, or null when both fields are filled.
        invoiceVO = new InvoiceVO();
        String invoiceTitle = invoiceTitleTV.getText().toString().trim();
        String invoiceContent = invoiceContentEdit.getText().toString().trim();
        invoiceVO.setTitle(invoiceTitleTV.getText().toString());
        invoiceVO.setContent(invoiceContentEdit.getText().toString());
        // Throws NumberFormatException if productAmount is not numeric text.
        invoiceVO.setAmount(Double.parseDouble(productAmount));
        if (invoiceTitle.length() < 1) {
            return "发票抬头不能为空！";
        } else {
            if (invoiceContent.length() < 1) {
                return "发票信息不能为空！";
            }
        }
        return null;
    }

    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {
            // Reply to onResume's receiver list request; a null result changes nothing.
            case R.id.address_getgoodreceiverlistbytoken:
                //判断用户是否有默认的收货地址信息
                if (msg.obj != null) {
                    List<GoodReceiverVO> goodReceiverList = (List<GoodReceiverVO>) msg.obj;
                    if (goodReceiverList != null && goodReceiverList.size() > 0) {
                        isUserHaveReceiver = true;
                        // A current receiver with id 0 takes the id of the first receiver in the
                        // list.
                        if (goodReceiverVO != null
                                && goodReceiverVO.getId() == 0) {
                            goodReceiverVO.setId(goodReceiverList.get(0).getId());
                        }
                    } else {
                        isUserHaveReceiver = false;
                        addressTextView.setText("");
                        addressTextView.setHint("您当前还没有收货地址，点击新建");
                    }
                }
                break;
            case R.id.cart_delallproduct:
                cancelProgress();
                // The local cart cache is cleared only when the server confirms with 1, but the
                // confirm screen opens whatever the result is.
                if (msg.obj != null) {
                    int result = (Integer) msg.obj;
                    if (result == 1) {
                        Log.e("cart_delallproduct===================", "true");
                        spCache.edit().putString("localCart", "").commit();
                    }
                }
                Intent confirmIntent = new Intent(this, OrderConfirmNetPayActivity.class);
                // The confirm screen receives the new order id and the payment labels as shown on
                // this screen.
                confirmIntent.putExtra("newOrderId", orderId);
                confirmIntent.putExtra("gateWayString", payTypeTextView.getText());
                confirmIntent.putExtra("payContent", payContentTextView.getText().toString());
                startActivity(confirmIntent);
                finish();

                break;
            case R.id.order_getsessionorder:
                // Reply to getOrderInfo; a valid order prefills the receiver and invoice and then
                // draws the screen through loadData.
                orderVO = (OrderVO) msg.obj;
                if (orderVO != null) {
                    goodReceiverVO = orderVO.getGoodReceiver();
                    if (orderVO.getInvoiceList() != null && orderVO.getInvoiceList().size() > 0) {
                        invoiceVO = orderVO.getInvoiceList().get(0);
                    }
                    if (goodReceiverVO != null) {
                        addressTextView.setText(getGoodReceiverString(goodReceiverVO));
                        isUserHaveReceiver = true;
                    }
                    loadData();
                } else {
                    cancelProgress();
                    showToast("获取订单失败,请重新下单");
                    // On failure the user is sent to the cart screen; this screen is not finished
                    // here.
                    Intent intent = new Intent(this, CartActivity.class);
                    startActivity(intent);
                }
                cancelProgress();
                break;
            // Second step of the chain: 1 goes on to submitOrderV2, while 0, -1, -2 and -19 each
            // show their own message and reopen submitting.
            case R.id.order_saveinvoicetosessionorder:
                if (msg.obj != null) {
                    int orderState = (Integer) msg.obj;
                    if (orderState == 1) {
                        MainAsyncTask mainAsyncTask = new MainAsyncTask("submitOrderV2",
                                handler, R.id.order_submitorderv2);
                        mainAsyncTask.execute(User.token);
                    } else if (orderState == 0) {
                        showToast("发票出错");
                        isOnClick = false;
                        cancelProgress();
                    } else if (orderState == -1) {
                        showToast("发票金额大于商品总价");
                        isOnClick = false;
                        cancelProgress();
                    } else if (orderState == -2) {
                        showToast("请先保存收货地址");
                        isOnClick = false;
                        cancelProgress();
                    } else if (orderState == -19) {
                        showToast("订单不存在");
                        isOnClick = false;
                        cancelProgress();
                    }
                } else {
                    isOnClick = false;
                    cancelProgress();
                }
                break;
            case R.id.order_savepaymenttosessionorder:
                if (msg.obj != null) {
                    int code = (Integer) msg.obj;
                    if (code == 1) {
                        //保存发票信息
                        if (invoiceSwitch) {
                            showProgress();
                            MainAsyncTask mainAsyncTask = new MainAsyncTask("saveInvoiceToSessionOrder",
                                    handler, R.id.order_saveinvoicetosessionorder);
                            mainAsyncTask.execute(User.token,
                                    invoiceVO.getTitle(), invoiceVO.getContent(),
                                    invoiceVO.getAmount());
                        } else {
                            // With the invoice off, the invoice step is skipped and the order is
                            // submitted directly.
                            MainAsyncTask mainAsyncTask = new MainAsyncTask("submitOrderV2",
                                    handler, R.id.order_submitorderv2);
                            mainAsyncTask.execute(User.token);
                        }

                    } else {
                        cancelProgress();
                        isOnClick = false;
                        showToast("保存支付方式失败");
                    }
                } else {
                    cancelProgress();
                    isOnClick = false;
                }
                break;
            case R.id.order_submitorderv2:
                if (msg.obj != null) {
                    SubmitOrderResult submitOrderResult = (SubmitOrderResult) msg.obj;
                    // Comparing through Integer.valueOf(1).equals treats a null result code as a
                    // failure instead of throwing.
                    if (Integer.valueOf(1).equals(submitOrderResult.getResultCode())) {
                        orderId = submitOrderResult.getOrderId();
                        // On success the cart badge goes back to 0 and the order counter goes up,
                        // before the cart is emptied.
                        Cart.cartTotal = 0l;
                        Cart.mall_order_count++;
                        setCartImage(Cart.cartTotal);
                        // Signed-in users have their server cart emptied first, and navigation
                        // continues in the cart_delallproduct case; otherwise only the local cart
                        // cache is cleared and the confirm screen opens right away.
                        if (User.token != null) {
                            MainAsyncTask mainAsyncTask = new MainAsyncTask(
                                    "delAllProduct", handler, R.id.cart_delallproduct);
                            mainAsyncTask.execute(User.token);
                        } else {
                            Log.e("order_submitorderv2===================", "true");
                            spCache.edit().putString("localCart", "").commit();
                            Intent intent = new Intent(this, OrderConfirmNetPayActivity.class);
                            intent.putExtra("newOrderId", orderId);
                            intent.putExtra("gateWayString", payTypeTextView.getText());
                            intent.putExtra("payContent", payContentTextView.getText().toString());
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A failed submit shows the server's error text and reopens submitting.
                        isOnClick = false;
                        cancelProgress();
                        showToast(submitOrderResult.getErrorInfo());
                    }
                } else {
                    isOnClick = false;
                    cancelProgress();
                }
                break;
            default:
                super.handleResult(msg);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
            // 选择发票类型对话框
            case INVOICETYPE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // invoiceType sets which item is checked when the dialog is built.
                builder.setSingleChoiceItems(invoiceArray, invoiceType,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Picking a type also sets the invoice title, clears the content
                                // and changes its hint between a company name and a person's name.
                                invoiceType = which;
                                invoiceTitleTV.setText(invoiceArray[which]);
                                invoiceContentEdit.setText("");
                                if (invoiceType > 0) {
                                    invoiceContentEdit.setHint("单位名称");
                                } else {
                                    invoiceContentEdit.setHint("个人姓名");
                                }
                                dialog.cancel();

                            }
                        });
                d = builder.create();
                break;
            // 选择退出当前订单对话框
            case QUITORDERDIALOG:
                AlertDialog.Builder quitOrderDialog = new AlertDialog.Builder(this);
                quitOrderDialog.setMessage("您确定要取消当前订单返回购物车吗？");
                // Confirming leaves the order screen; the negative button only closes the dialog.
                quitOrderDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                quitOrderDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                d = quitOrderDialog.create();
                break;
            default:
                d = super.onCreateDialog(id);
        }
        return d;
    }


    private void getOrderInfo() {
        // The bags are taken from the cart before the request, so addPackageItems has them when
        // loadData runs.
        cartBagVOs = cartVO.getCartBagVOs();
        // A session order can only be requested with a token; without one, util.changeMain is
        // called with "USER_NAME" and no order is loaded.
        if (User.token != null) {
            showProgress();
            MainAsyncTask mainAsyncTask = new MainAsyncTask("getSessionOrder",
                    handler, R.id.order_getsessionorder);
            mainAsyncTask.execute(User.token);
        } else {
            util.changeMain("USER_NAME");
        }
    }
}
