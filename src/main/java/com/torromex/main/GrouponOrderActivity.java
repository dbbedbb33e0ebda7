/*
 * Confirms and submits a groupon order. onCreate reads the groupon id, serial id and product count
 * from the Intent and sends "createGrouponOrder". Its reply fills in the receiver address, or asks
 * for the user's receiver list, and then renders the price, count and a single package. onResume
 * also asks for the receiver list, so it refreshes on every return to this screen. Address and
 * bank are chosen in child screens whose results arrive in onActivityResult. Submitting sends
 * "submitGrouponOrder", and a successful reply opens OrderConfirmNetPayActivity and closes this
 * screen.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.groupon.GrouponOrderSubmitResult;
import com.prinevo.mobile.vo.groupon.GrouponOrderVO;
import com.prinevo.mobile.vo.groupon.GrouponVO;

import java.math.BigDecimal;
import java.util.List;

public class GrouponOrderActivity extends MainActivity
{
    private LinearLayout       chooseBankLieanr;
    /**
     * Null until a bank is chosen. It is reset to 0 at submit time unless payment is online.
     */
    private Long               gatewayId;
    private Long               grouponId;
    private GrouponOrderSubmitResult grouponOrderSubmitResult;
    private GrouponOrderVO     grouponOrderVO;
    private GrouponVO          grouponVO;
    private LayoutInflater     inflater;
    /**
     * True while a submit request is in flight, so repeat taps are ignored until the reply
     * arrives.
     */
    private boolean            isOnClick;
    /**
     * Picks which screen the address row opens: the receiver editor when false, the receiver list
     * when true.
     */
    private boolean            isUserHaveReceiver;
    private String             mBankName;
    private Long               orderId;
    private TextView           payContentTextView;
    private TextView           payTypeTextView;
    /**
     * Null until ChooseBankActivity returns; submitOrder refuses null or 0.
     */
    private Long               paymethodId;
    /**
     * Taken from the Intent, with 0 if absent. It feeds the quantity, the total price and the
     * count text.
     */
    private int                productCount;
    private LinearLayout       productLinear;
    private Long               quantity;
    private LinearLayout       sendToLinear;
    private Long               serialId;
    private Button             submitOrderBtn;


    private TextView           addressTextView          = null;
    private TextView           totalPricetTextView      = null;                 // 商品总价
    private TextView           deliveryAmountTextView   = null;                 // 运费
    private TextView           totalProductCountTextView= null;                 // 商品总件数

    private GoodReceiverVO     goodReceiverVO           = null;                 // 收货人实体对象
    private int                paymentType              = 0;                    // 支付方式，1：网上支付
    private String             productAmount            = "0.0";                // 商品总价

    /**
     * The request codes keep the address and bank results apart in onActivityResult.
     * QUITORDERDIALOG is the dialog id handled by onCreateDialog.
     */
    private final int          ADDRESSREQUESTCODE       = 1;
    private final int          CHOOSEBANKREQUESTCODE    = 3;
    private final int          QUITORDERDIALOG          = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.groupon_order);

        setTitle("团购确认订单");

        setLeftSquareButton("取消");
        setRightLongButton("提交订单");

        // Views must be bound before any reply reaches handleResult, which writes to them.
        initViews();

        Intent intent = getIntent();
        // Missing extras default to 0, and the values are sent as they are in the create request
        // below.
        grouponId = intent.getLongExtra("GROUPON_DETAIL_INTENT_GROUPONID", 0);
        serialId = intent.getLongExtra("GROUPON_DETAIL_INTENT_SERIALID", 0);
        productCount = intent.getIntExtra("PRODUCTCOUNT", 0);
        getOrderInfo();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This also runs right after onCreate, so on first start the receiver-list and create
        // requests are both in flight. Either reply may arrive first.
        MainAsyncTask mainAsyncTask = new MainAsyncTask("getGoodReceiverListByToken", handler,
                R.id.address_getgoodreceiverlistbytoken);
        mainAsyncTask.execute(User.token);
    }

    @Override
    public void initViews()
    {
        inflater = LayoutInflater.from(this);
        totalPricetTextView = (TextView) findViewById(R.id.checkorder_producttotalprice);
        totalProductCountTextView = (TextView) findViewById(R.id.checkorder_producttotalcount);
        deliveryAmountTextView = (TextView) findViewById(R.id.checkorder_deliveryamount);

        chooseBankLieanr = (LinearLayout) findViewById(R.id.order_choosebank_linear);
        chooseBankLieanr.setOnClickListener(this);
        payTypeTextView = (TextView) findViewById(R.id.order_paytype_text);
        payContentTextView = (TextView) findViewById(R.id.order_paycontent_text);
        sendToLinear = (LinearLayout) findViewById(R.id.order_sendto_layout);
        sendToLinear.setOnClickListener(this);
        addressTextView = (TextView) findViewById(R.id.order_sendto);

        submitOrderBtn = (Button) findViewById(R.id.checkorder_submit_btn);
        submitOrderBtn.setOnClickListener(this);
        productLinear = (LinearLayout) findViewById(R.id.order_product_linear);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_title_left_square_btn:
                showDialog(QUITORDERDIALOG);
                break;

            case R.id.common_title_right_long_btn:
            case R.id.checkorder_submit_btn:
                submitOrder();
                break;

            // 跳转到地址管理界面
            case R.id.order_sendto_layout:
            {
                Intent intent;
                // With no saved receiver, the editor opens so one can be created. Otherwise the
                // list opens and gets the current receiver id so it can preselect it.
                if (!isUserHaveReceiver)
                {
                    intent = new Intent(this, UserEditReceiver.class);
                    intent.putExtra("SET_GOODRECEIVER",
                            R.id.set_goodreceiver_from_groupon);
                }
                else
                {
                    intent = new Intent(this, UserReceiver.class);
                    intent.putExtra("SET_GOODRECEIVER",
                            R.id.set_goodreceiver_from_groupon);
                    if (goodReceiverVO != null)
                    {
                        intent.putExtra("GOODRECEIVER_ID", goodReceiverVO.getId());
                    }
                }

                startActivityForResult(intent, ADDRESSREQUESTCODE);
            }
                break;
            case R.id.order_choosebank_linear:
            {
                // Bank choice is blocked until an address is shown. An empty address text stands
                // for "no receiver chosen".
                if (addressTextView.getText().toString().equals(""))
                {
                    showToast(R.string.order_please_choose_address_str);
                    return;
                }
                Intent intent = new Intent(this, ChooseBankActivity.class);
                // The current gateway is passed only when one exists. The method id is passed only
                // when paymentType shows a bank was picked before.
                if (gatewayId != null && gatewayId != 0)
                {
                    intent.putExtra("bankGatewayId", gatewayId);
                }
                if (paymentType != 0)
                {
                    intent.putExtra("paymentMethodId", paymethodId);
                }

                intent.putExtra("my_order_type", 1);
                startActivityForResult(intent, CHOOSEBANKREQUESTCODE);
            }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Removing the dialog first makes showDialog build a fresh one through onCreateDialog,
            // not reuse a cached instance.
            removeDialog(QUITORDERDIALOG);
            showDialog(QUITORDERDIALOG);
        }
        // Returns false for every key without calling the superclass. Leaving the screen this way
        // goes through the dialog's confirm button.
        return false;
    }

    /**
     * Builds a multi-line label: a name of at most 10 characters plus "..." if longer; then
     * province and city, with county added unless the province equals the literal below; then
     * address1 capped at 20 characters plus "..."; then mobile and phone, each on its own line
     * when non-null. Name, province and address1 must be non-null, since length() and equals() are
     * called on them. Example: a 12-character name shows its first 10 characters followed by
     * "...".
     */
    public static String getGoodReceiverString(GoodReceiverVO goodReceiverVO)
    {
        String callMethod = "";
        if (goodReceiverVO.getReceiverMobile() != null) callMethod += "\n"
                + goodReceiverVO.getReceiverMobile();
        if (goodReceiverVO.getReceiverPhone() != null) callMethod += "\n"
                + goodReceiverVO.getReceiverPhone();

        String receiverName = goodReceiverVO.getReceiveName();
        if (receiverName.length() > 10)
            receiverName = receiverName.substring(0, 10) + "...\n";
        else
            receiverName = receiverName.substring(0, receiverName.length()) + "\n";

        if (goodReceiverVO.getProvinceName().equals("上海"))
            receiverName += goodReceiverVO.getProvinceName() + "  " + goodReceiverVO.getCityName()
                    + "\n";
        else
            receiverName += goodReceiverVO.getProvinceName() + "  " + goodReceiverVO.getCityName()
                    + "  " + goodReceiverVO.getCountyName() + "\n";
        String address1 = goodReceiverVO.getAddress1();
        if (address1.length() > 20)
            address1 = address1.substring(0, 20) + "...";
        else
            address1 = address1.substring(0, address1.length());
        String address = receiverName + address1 + callMethod;
        return address;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case ADDRESSREQUESTCODE:
                if (resultCode == RESULT_OK)
                {
                    // A null receiver clears the address text, which makes the bank row and
                    // submitOrder refuse to continue.
                    goodReceiverVO = (GoodReceiverVO) data
                            .getSerializableExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO");

                    if (goodReceiverVO != null)
                    {
                        isUserHaveReceiver = true;
                        addressTextView.setText(getGoodReceiverString(goodReceiverVO));
                        addressTextView.setLineSpacing(3.4f, 1.0f);
                    }
                    else
                    {
                        addressTextView.setText("");
                    }
                }
                break;

            case CHOOSEBANKREQUESTCODE:
                if (resultCode == RESULT_OK)
                {
                    // Missing extras become -1 for the ids and 0 for the type. A type of 0 gives
                    // an empty type label in setPaymentType.
                    gatewayId = data.getLongExtra("new_gateWayId", -1);
                    paymethodId = data.getLongExtra("new_paymentMethodId", -1);
                    mBankName = data.getStringExtra("new_bankName");
                    paymentType = data.getIntExtra("new_paymentType", 0);
                    setPaymentType();
                    payContentTextView.setText(mBankName);
                    ((LinearLayout) payTypeTextView.getParent()).setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    private void setPaymentType()
    {
        String paymentTypeStr = "";
        // Only codes 1, 2 and 5 have labels. Any other value leaves the type text empty.
        if (paymentType == 1)
        {
            paymentTypeStr = "网上支付";
        }
        else if (paymentType == 2)
        {
            paymentTypeStr = "货到付款";
        }
        else if (paymentType == 5)
        {
            paymentTypeStr = "货到刷卡";
        }
        payTypeTextView.setText(paymentTypeStr);
    }

    private void submitOrder()
    {
        // isOnClick blocks repeat submits while one is in flight. The submit reply clears it.
        if (!isOnClick)
        {
            // The int count is boxed into a Long through its decimal string, for example 3 becomes
            // 3L.
            quantity = new Long(productCount + "");

            // A gateway is only meaningful for online payment (type 1), so every other type sends
            // 0.
            if (paymentType != 1)
            {
                gatewayId = 0L;
            }

            // The address is checked first, then the payment method. Each failure returns before
            // isOnClick is set, so the user can retry at once.
            if (addressTextView.getText().toString().equals(""))
            {
                showToast(R.string.order_please_choose_address_str);
                return;
            }
            else if (paymethodId == null || paymethodId == 0)
            {
                showToast(R.string.order_please_choose_payment_str);
                return;
            }

            showProgress();
            
            MainAsyncTask mainAsyncTask = new MainAsyncTask("submitGrouponOrder", handler,
                    R.id.groupon_submitgrouponorder);
            // The arguments are: token, groupon id, serial id, quantity, receiver id, a fixed 0.0,
            // an empty string, area id and gateway id. goodReceiverVO is non-null here because the
            // address text is set only together with it.
            mainAsyncTask.execute(User.token, grouponId, serialId, quantity, goodReceiverVO.getId(),
                    0.0, "", User.aeraId, gatewayId);
            // Set after the request is queued. The groupon_submitgrouponorder reply clears it.
            isOnClick = true;
        }
    }

    private void addProductItems(LinearLayout packageLinear)
    {
        grouponVO.getProductVO();

        LinearLayout productLayout;

        // 添加组内商品
        productLayout = (LinearLayout) inflater.inflate(R.layout.order_product_item,null);

        TextView productName, producpPrice, view, productCountTV;

        productName = (TextView) productLayout.findViewById(R.id.order_product_name);
        producpPrice = (TextView) productLayout.findViewById(R.id.order_product_price);
        view = (TextView) productLayout.findViewById(R.id.order_product_color_size);
        productCountTV = (TextView) productLayout.findViewById(R.id.order_product_count);

        productName.setText(grouponVO.getName());
        if (grouponVO.getPrice() != null)
            producpPrice.setText(Util.getDecimalPoint(grouponVO.getPrice().doubleValue()) + "");
        productCountTV.setText("x" + productCount);

        packageLinear.addView(productLayout);
    }

    /**
     * 添加商品明细包裹列表
     */
    private void addPackageItems()
    {
        LinearLayout packageLayout = (LinearLayout) inflater.inflate(R.layout.order_package_item,
                null);

        LinearLayout packageLinear;
        TextView packageNum, packageName, packageDelivery;

        packageLinear = (LinearLayout) packageLayout.findViewById(R.id.order_package_item_linear);
        packageNum = (TextView) packageLayout.findViewById(R.id.package_num);
        packageName = (TextView) packageLayout.findViewById(R.id.package_name);
        packageDelivery = (TextView) packageLayout.findViewById(R.id.package_delivery);

        packageNum.setText("包裹" + (1));

        // Delivery is always shown as zero, which matches the "free shipping" text set in
        // loadData.
        BigDecimal totalDeliveryFee = new BigDecimal(0);

        String totalDeliveryFeeStr = "运费 ￥" + totalDeliveryFee;
        SpannableStringBuilder style = new SpannableStringBuilder(totalDeliveryFeeStr);
        // The red span runs from index 2 to the end, covering the space, the currency sign and the
        // amount. For "运费 ￥0" (length 5) that is the range [2, 5).
        style.setSpan(new ForegroundColorSpan(Color.RED), 2, totalDeliveryFeeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        packageDelivery.setText(style);

        // 从后台拿到的商品清单
        addProductItems(packageLinear);

        productLinear.addView(packageLayout);

    }

    /**
     * Needs grouponOrderVO with a non-null GrouponVO, which the create reply checks before calling
     * this. Each call appends another package view to productLinear.
     */
    public void loadData()
    {

        grouponVO = grouponOrderVO.getGrouponVO();
        if (grouponVO.getPrice() != null)
            productAmount = Util.getDecimalPoint(grouponVO.getPrice().doubleValue() * productCount) + "";
        totalPricetTextView.setText("￥" + productAmount);

        deliveryAmountTextView.setText("（免运费）");

        // 商品总件数
        String totalCount;
        totalCount = "共" + productCount + "件商品";

        SpannableStringBuilder style2 = new SpannableStringBuilder(totalCount);
        // Only the digits are colored red. For productCount 12 the text "共12件商品" gets the span [1,
        // 3).
        style2.setSpan(new ForegroundColorSpan(Color.RED), 1, (productCount + "").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalProductCountTextView.setText(style2);

        // 商品清单信息
        addPackageItems();
    }

    @Override
    public void handleResult(Message msg)
    {
        switch (msg.what)
        {
            case R.id.address_getgoodreceiverlistbytoken:
                if (msg.obj != null)
                {
                    List<GoodReceiverVO> goodReceiverList = (List<GoodReceiverVO>) msg.obj;

                    if (goodReceiverList != null && goodReceiverList.size() > 0)
                    {
                        isUserHaveReceiver = true;

                        // A current receiver with id 0 takes the first listed receiver's id, so
                        // the submit sends a usable id.
                        if (goodReceiverVO != null && goodReceiverVO.getId() == 0L)
                        {
                            goodReceiverVO.setId(goodReceiverList.get(0).getId());
                        }
                    }
                    else
                    {
                        isUserHaveReceiver = false;
                        addressTextView.setText("");
                        addressTextView.setHint("您当前还没有收货地址，点击新建");
                    }
                }
                // The progress is hidden for every reply, including a null one, which also ends
                // the progress shown by getOrderInfo when no address was in the order.
                cancelProgress();
                break;

            case R.id.groupon_creategrouponorder:
                if (msg.obj != null)
                {
                    grouponOrderVO = (GrouponOrderVO) msg.obj;

                    // A server error, or a reply without a GrouponVO, closes the screen, because
                    // loadData depends on that object.
                    if (grouponOrderVO.getHasError() || grouponOrderVO.getGrouponVO() == null)
                    {
                        showToast(grouponOrderVO.getErrorInfo());
                        finish();
                    }
                    else
                    {
                        // If the order already carries a receiver, it is shown at once. Otherwise
                        // the receiver list is requested, and its reply hides the progress.
                        if (grouponOrderVO.getOrderVO() != null
                                && grouponOrderVO.getOrderVO().getGoodReceiver() != null)
                        {
                            goodReceiverVO = grouponOrderVO.getOrderVO().getGoodReceiver();
                            String address = getGoodReceiverString(goodReceiverVO);
                            addressTextView.setText(address);
                            isUserHaveReceiver = true;
                            
                            cancelProgress();
                        }
                        else
                        {
                            MainAsyncTask mainAsyncTask = new MainAsyncTask(
                                    "getGoodReceiverListByToken", handler,
                                    R.id.address_getgoodreceiverlistbytoken);
                            mainAsyncTask.execute(User.token);
                        }
                        
                        // Runs in both branches, so totals and the package render without waiting
                        // for the receiver list.
                        loadData();
                    }
                }
                else
                {
                    showToast("获取订单失败");
                    finish();
                }
                break;

            case R.id.groupon_submitgrouponorder:
                // The guard and the progress are cleared before any check, so every reply, even a
                // null one, allows another submit.
                isOnClick = false;
                cancelProgress();
                if (msg.obj != null)
                {
                    grouponOrderSubmitResult = (GrouponOrderSubmitResult) msg.obj;
                    if (grouponOrderSubmitResult.isHasError())
                    {
                        showToast(grouponOrderSubmitResult.getErrorInfo());
                        return;
                    }
                    else
                    {
                        showToast(R.string.groupon_checkorder_submitsuccess_text);
                        orderId = grouponOrderSubmitResult.getOrderId();
                        // Without an order id the payment screen cannot be opened, so the user
                        // stays here with a message.
                        if (orderId == null)
                        {
                            Log.i("GrouponCheckOrderActivity",
                                    "order id is null. contacts interfaces");
                            showToast("获取订单id失败");
                            return;
                        }
                        
                        // 提交订单成功以后网上支付
                        Intent intent = new Intent(this, OrderConfirmNetPayActivity.class);
                        intent.putExtra("newOrderId", orderId);
                        // The visible payment-type label and bank name are forwarded as they are
                        // shown, so the next screen repeats what the user chose.
                        intent.putExtra("gateWayString", payTypeTextView.getText());
                        intent.putExtra("payContent", payContentTextView.getText().toString());
                        startActivity(intent);

                        finish(); // 关闭当前activity
                    }
                }
                break;

            default:
                super.handleResult(msg);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // The confirm button closes the screen. The cancel button does nothing beyond the
            // default dismiss, so the order stays open.
            case QUITORDERDIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("您确定要取消当前订单吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void getOrderInfo()
    {
        showProgress();
        
        MainAsyncTask mainAsyncTask = new MainAsyncTask("createGrouponOrder", handler,
                R.id.groupon_creategrouponorder);
        // The reply arrives as R.id.groupon_creategrouponorder in handleResult, which either fills
        // the screen or closes it.
        mainAsyncTask.execute(User.token, grouponId, serialId, User.aeraId);
        
    }

}
