/*
 * Lets the user pick a bank payment gateway and hands the choice back to the calling screen.
 * initViews reads the order details from the intent. With no order (orderId -1), it fetches the
 * session order's payment methods, and that reply then triggers the bank list request; with an
 * order, it asks for the bank list directly. When the bank list arrives, loadData builds the
 * adapter and the tap handler. With no order, a tap returns the gateway at once. Otherwise the
 * gateway is saved to the order, and the result is returned only when the save reply reports
 * success. mBankVO carries the tapped bank from the tap to that reply.
 */
package com.torromex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.order.SaveGateWayToOrderResult;
import com.prinevo.mobile.vo.pay.BankVO;
import com.prinevo.mobile.vo.pay.PaymentMethodVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseBankActivity extends MainActivity {
    private ListView bankListView;
    /**
     * Filled only by the bank list reply; loadData and the tap handler rely on it being set first.
     */
    private List<BankVO> listBankVO;
    /**
     * 银行的网关id
     */
    private Long bankGatewayId; // 银行id
    /**
     * 2 sends saves to the groupon order endpoint, and any other value to the regular one.
     */
    private int orderType;
    /**
     * -1 means there is no order yet: taps return the choice without saving anything.
     */
    private long orderId;
    private List<PaymentMethodVO> listPaymentMethodVO;

    /**
     * Pops up below an unsupported payment method to show why it can't be used.
     */
    private PopupWindow mPopupWindow;
    private LinearLayout mPop;
    private TextView mReason;

    /**
     * The bank last tapped; the save replies read its gateway and name when returning the result.
     */
    private BankVO mBankVO;
    private LinearLayout chooseBankLayout;

    private Long paymentMethodId; // 支付方式id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.groupon_bank);
        initViews();
        setTitle("支付方式选择");
        setLeftButton();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        bankGatewayId = intent.getLongExtra("bankGatewayId", -1);
        orderType = intent.getIntExtra("my_order_type", -1);
        orderId = intent.getLongExtra("my_orderId", -1);
        paymentMethodId = intent.getLongExtra("paymentMethodId", -1);
        Log.i("ChooseBank", "orderType ==" + orderType);

        bankListView = (ListView) findViewById(R.id.groupon_bank_listview);
        chooseBankLayout = (LinearLayout) findViewById(R.id.choose_bank_linear);

        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        mReason = (TextView) contentView.findViewById(R.id.reason_text);
        mPop = (LinearLayout) contentView.findViewById(R.id.popupwindow_layout);
        // Tapping the popup's own content closes it.
        mPop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

            }
        });

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);

        // Without an order, payment methods are fetched first, and their reply chains on to the
        // bank list request in handleResult.
        if (orderId == -1) {
            MainAsyncTask t = new MainAsyncTask("getPaymentMethodsForSessionOrderV2", handler,
                    R.id.pay_getpaymentmethodsforsessionorderv2);
            if (t.getStatus() == AsyncTask.Status.RUNNING) {
                t.cancel(true);
            }
            t.execute(User.token);
        } else {
            // Makes sure loadData has a list to filter even though no payment methods are fetched
            // on this path.
            if (this.listPaymentMethodVO == null) {
                listPaymentMethodVO = new ArrayList<PaymentMethodVO>();
            }

            MainAsyncTask task = new MainAsyncTask("getBankVOList", handler, R.id.pay_getbankvolist);
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
            task.execute(DBHelper.getTrader(), "", -1L, 1, 100);
        }

        // Stays up until the bank list reply arrives, across both requests on the no-order path.
        showProgress();

    }

    /**
     * Runs only after the bank list reply, so listBankVO is set.
     */
    public void loadData() {
        // Only for a session payment without a groupon order type, this keeps methods whose
        // payment type is not 1 and that have no gateway (null or 0). It removes every type-1
        // method and every method with a nonzero gateway.
        if (orderId == -1 && orderType != 2) {
            for (Iterator<PaymentMethodVO> it = listPaymentMethodVO.iterator(); it.hasNext();) {
                PaymentMethodVO pVO = it.next();
                if (pVO.getPaymentType() != 1 && (pVO.getGatewayId() == null
                        || pVO.getGatewayId() == 0))
                    continue;
                it.remove();
            }
        }

        // Built in bank mode (last argument true), so the rows are the banks in listBankVO; 220L
        // is the method id the adapter compares in payment mode.
        ChooseBankListAdapter listAdapter = new ChooseBankListAdapter(this, listBankVO, listPaymentMethodVO,
                bankGatewayId, 220L, true);
        bankListView.setAdapter(listAdapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In bank mode the adapter's rows are listBankVO in order, so the tap position
                // indexes it directly.
                BankVO bankVO = listBankVO.get(position);
                mBankVO = bankVO;

                // With no order there is nothing to save: the gateway, the fixed method id 220,
                // payment type 1 and the bank name go straight back to the caller.
                if (orderId == -1) {
                    Intent intent = new Intent();
                    intent.putExtra("new_gateWayId", mBankVO.getGateway());
                    intent.putExtra("new_paymentMethodId", 220L);
                    intent.putExtra("new_paymentType", 1);
                    intent.putExtra("new_bankName", mBankVO.getBankname());
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                // Both endpoints take the token, the order id and the gateway; the reply arrives
                // in handleResult under the given id.
                if (orderType == 2) {
                    MainAsyncTask task = new MainAsyncTask("saveGateWayToGrouponOrder",
                            handler, R.id.groupon_savegatewaytogrouponorder);
                    if (task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                    task.execute(User.token, orderId, bankVO.getGateway());
                } else {
                    MainAsyncTask task = new MainAsyncTask("saveGateWayToOrder", handler,
                            R.id.order_savegatewaytoorder);
                    if (task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                    task.execute(User.token, orderId, bankVO.getGateway());
                }

            }

        });
    }

    @Override
    public void handleResult(Message msg) {
        switch (msg.what) {
        // The groupon save replies with a Long, and 1 means it was saved; a null reply does
        // nothing.
        case R.id.groupon_savegatewaytogrouponorder:
            if (msg.obj != null) {
                Long v = (Long) msg.obj;
                if (v == 1) {
                    Intent intent = new Intent();
                    // mBankVO was set by the tap that started this save.
                    intent.putExtra("new_gateWayId", mBankVO.getGateway());
                    intent.putExtra("new_bankName", mBankVO.getBankname());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("保存支付方式失败");
                }
            }

            break;
        case R.id.order_savegatewaytoorder:
            if (msg.obj != null) {
                // A result code of 1 means success; otherwise the server's error text is shown and
                // the screen stays open.
                SaveGateWayToOrderResult result = (SaveGateWayToOrderResult) msg.obj;
                if (result.getResultCode() == 1) {
                    if (mBankVO != null) {
                        Intent intent = new Intent();
                        intent.putExtra("new_gateWayId", mBankVO.getGateway());
                        intent.putExtra("new_bankName", mBankVO.getBankname());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    showToast(result.getErrorInfo());
                }
            } else {
                showToast("网络错误");
                cancelProgress();
            }

            break;
        case R.id.pay_getbankvolist:
            if (msg.obj == null) {
                showToast("网络错误");
                cancelProgress();
            } else {
                // Storing the list before loadData matters, because both the adapter and the tap
                // handler read this field.
                listBankVO = ((Page<BankVO>) msg.obj).getObjList();
                loadData();
                cancelProgress();
            }

            // The bank section is made visible whether or not the request succeeded.
            chooseBankLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.pay_getpaymentmethodsforsessionorderv2:
            @SuppressWarnings("unchecked")
            List<PaymentMethodVO> list = (List<PaymentMethodVO>) msg.obj;
            this.listPaymentMethodVO = list;
            // A null reply becomes an empty list so that loadData's filter loop has something to
            // iterate.
            if (this.listPaymentMethodVO == null) {
                listPaymentMethodVO = new ArrayList<PaymentMethodVO>();
            }

            // Chains the second request: the bank list is asked for only after the payment methods
            // reply.
            MainAsyncTask task = new MainAsyncTask("getBankVOList", handler, R.id.pay_getbankvolist);
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
            task.execute(DBHelper.getTrader(), "", -1L, 1, 100);
            break;
        default:
            super.handleResult(msg);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back closes an open popup first and leaves the screen only when no popup is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow != null
                && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 银行列表适配器
     */
    private class ChooseBankListAdapter extends BaseAdapter {
        private List<BankVO> listBankVO;
        private List<PaymentMethodVO> payList;
        private LayoutInflater layoutInflater;
        private Long mBankGatewayId;
        /**
         * Picks the mode: true shows banks, and false shows payment methods.
         */
        private boolean mBankChoose;
        private Long mPaymentMethodId;

        ChooseBankListAdapter(Context context, List<BankVO> listBankVO,
                List<PaymentMethodVO> payList, Long bankGatewayId, Long paymentMethodId,
                boolean bankChoose) {
            layoutInflater = LayoutInflater.from(context);
            this.listBankVO = listBankVO;
            this.payList = payList;
            mBankGatewayId = bankGatewayId;
            mBankChoose = bankChoose;
            mPaymentMethodId = paymentMethodId;
        }

        @Override
        public int getCount() {
            // Count, items and ids all follow the mode; in bank mode the id is the bank's gateway,
            // otherwise the method id.
            return mBankChoose ? listBankVO.size() : payList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBankChoose ? listBankVO.get(position) : payList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mBankChoose ? listBankVO.get(position).getGateway() : payList
                    .get(position).getMethodId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is never reused, so no state
            // from an earlier row has to be reset.
            View view = layoutInflater.inflate(
                    R.layout.groupon_checkorder_bank_list_item, null);
            ImageView radioButton = (ImageView) view
                    .findViewById(R.id.groupon_checkorder_bank_radio);
            TextView bankName = (TextView) view.findViewById(R.id.bank_name_tv);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.groupon_checkorder_bank_imageview);

            TextView supportTextView = (TextView) view.findViewById(R.id.unsupport_tv);
            LinearLayout baseLayout = (LinearLayout) view.findViewById(R.id.payment_base_layout);
            if (mBankChoose) {
                final BankVO bankVO = listBankVO.get(position);
                // Only the matching row gets the selected icon; other rows keep the layout's
                // default.
                if (mBankGatewayId == bankVO.getGateway()) {
                    radioButton.setImageResource(R.drawable.selection_ok);
                }
                imageView.setVisibility(View.VISIBLE);
                if (bankVO.getLogo() != null) {
                    imageView.setTag(bankVO.getLogo());
                    imageLoader.loadImage(bankVO.getLogo(), imageView);
                }
                if (bankVO.getBankname() != null) {
                    bankName.setText(bankVO.getBankname());
                }

            } else {
                // Payment mode: the row is either disabled with a reason popup or returns the
                // method when tapped.
                final PaymentMethodVO pVO = listPaymentMethodVO.get(position);
                if (mPaymentMethodId.longValue() == pVO.getMethodId().longValue()) {
                    radioButton.setImageResource(R.drawable.selection_ok);
                }
                if (pVO.getMethodName() != null) {
                    bankName.setText(pVO.getMethodName());
                }
                // An unsupported method is greyed out and marked unselectable, and tapping it
                // shows the error text in the popup.
                if (!pVO.getIsSupport()) {
                    supportTextView.setVisibility(View.VISIBLE);
                    bankName.setTextColor(getResources().getColor(R.color.gray));
                    radioButton.setImageResource(R.drawable.selection_no);
                    baseLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mReason.setText(pVO.getErrorInfo().getErrorInfo());

                            // An already open popup is closed first, so it reopens anchored under
                            // the newly tapped row.
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            // A background drawable is set before showing because PopupWindow
                            // needs one to close on outside touches on older Android versions.
                            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                            mPopupWindow.showAsDropDown(v);
                        }

                    });
                } else {
                    baseLayout.setBackgroundResource(android.R.drawable.list_selector_background);
                    baseLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("new_paymentMethodId", pVO.getMethodId());
                            intent.putExtra("new_bankName", pVO.getMethodName());
                            intent.putExtra("new_paymentType", pVO.getPaymentType());
                            // A payment method, as opposed to a bank, returns a gateway id of 0.
                            intent.putExtra("new_gateWayId", 0l);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    });
                }
            }
            return view;
        }
    }

}
