/*
 * Confirms a VIP purchase and takes it through the mobile payment flow. The screen shows product
 * details from the launch intent, and the confirm button asks NornevikController for an order. The
 * answer arrives through a listener that is registered only between onStart and onStop. A good
 * order is wrapped in VipOrderInfo and posted to MyHandler, which stores it in mVipOrderInfo and
 * shows OrderDetailDialog; that dialog's pay button hands the stored order to MobileSecurePayer.
 * The payer reports back to the same handler, which parses the result status, checks the signature
 * and on success returns to VipProductSelect.
 */
package com.nornevik.wp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.VipOrders;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.DialogFragmentBase;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.alipay.MobileSecurePayHelper;
import com.nornevik.wp.alipay.MobileSecurePayer;
import com.nornevik.wp.alipay.ResultChecker;
import com.nornevik.wp.statistices.NornevikUIAction;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.net.URLEncoder;

public class OrderSureDetail extends ActivityFragmentLoginBase implements View.OnClickListener {
    private static final String TAG = "OrderSureDetail";

    /**
     * Registered in onStart and removed in onStop, so order callbacks that arrive while the
     * activity is stopped do not reach it.
     */
    private NornevikListenerImpl mNornevikListener;
    /**
     * Created in onCreate on the main thread, so the order dialog and pay-result handling both run
     * on the main thread.
     */
    private MyHandler mHandler;
    /**
     * Set by MyHandler.payProduct and read when the dialog's pay button is pressed; it stays null
     * until an order has arrived.
     */
    private VipOrderInfo mVipOrderInfo;

    /**
     * Each argument goes into an extra of the same name. NEW_TASK lets a non-activity context
     * start the screen, and CLEAR_TOP removes any activities above an existing instance of it in
     * the task.
     */
    public static void actionOrderSureDetail(Context ctx, String productDesc, String productType,
            String openType, int totalMonth, long expireDate, long totalFee, String payIndoDesc,
            int originalVipType) {
        Intent sIntent = new Intent(ctx, OrderSureDetail.class);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra("productDesc", productDesc);
        sIntent.putExtra("productType", productType);
        sIntent.putExtra("openType", openType);
        sIntent.putExtra("totalMonth", totalMonth);
        sIntent.putExtra("expireDate", expireDate);
        sIntent.putExtra("totalFee", totalFee);
        sIntent.putExtra("payIndoDesc", payIndoDesc);
        sIntent.putExtra("originalVipType", originalVipType);
        ctx.startActivity(sIntent);
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_order_sure_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNornevikListener = new NornevikListenerImpl();
        mHandler = new MyHandler();
        closedScreenRotation();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NornevikController.getInstance().addListener(mNornevikListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NornevikController.getInstance().removeListener(mNornevikListener);
    }

    /**
     * Builds the display text from the launch extras. The shown product label comes from
     * productDesc, while productType is kept for the order request. Money reads as totalFee, then
     * the money_yuan text, then the payment description in parentheses; e.g. 30 with "desc" gives
     * 30, that label, then (desc).
     */
    private void initView() {
        Intent sIntent = getIntent();
        String account = Common.getAccountName();
        String productType = sIntent.getStringExtra("productDesc");
        long totalFee = sIntent.getLongExtra("totalFee", 0);
        int totalMonth = sIntent.getIntExtra("totalMonth", 0);
        String payIndoDesc = sIntent.getStringExtra("payIndoDesc");
        String payMoney = totalFee + getString(R.string.money_yuan) + "(" + payIndoDesc + ")";
        // expireDate is taken as seconds and multiplied by 1000 for formatDate; a missing extra
        // gives 0.
        String date = Common.formatDate(sIntent.getLongExtra("expireDate", 0) * 1000,
                "yyyy年MM月dd日");
        String strTotalMonth = totalMonth + getString(R.string.date_month);

        UiUtilities.setText(this, R.id.tv_account, account);
        UiUtilities.setText(this, R.id.tv_product_type, productType);
        UiUtilities.setText(this, R.id.tv_product_date, strTotalMonth);
        UiUtilities.setText(this, R.id.tv_pay_money, payMoney);
        UiUtilities.setText(this, R.id.tv_expire, date);

        UiUtilities.getView(this, R.id.btn_sure_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure_order:
                NornevikUIAction.insertUIaction(1075);
                sendOrder();
                break;
            default:
                break;
        }
    }
    /**
     * Back is consumed and routed through finishThisActivity, so it opens VipProductSelect before
     * closing this screen; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity(false);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finishThisActivity(false);
                ret = true;
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    /**
     * Starts the product selection screen, then closes this one. Back, up and a successful payment
     * all leave through here.
     */
    private void finishThisActivity(boolean buy) {
        VipProductSelect.actionVipProductSelect(this);
        finish(false);
    }

    class NornevikListenerImpl extends NornevikListener {
        /**
         * A non-null result dismisses the progress dialog and shows a failure toast at any
         * progress value. With no error, only progress 100 ends the wait, and other values leave
         * the dialog up. At 100, an order whose mError is 0 or below goes to the handler for
         * display. A null order shows a failure toast, and a positive error goes to handleError.
         */
        @Override
        public void vipObtainOrdersCallBack(MessagingException result, int progress,
                VipOrders vipOrders) {
            if (result == null) {
                if (progress != 0 && progress == 100) {
                    dismissProgressDialog();
                    if (vipOrders != null && vipOrders.mError <= 0) {
                        VipOrderInfo sVipOrderInfo = new VipOrderInfo(vipOrders);
                        mHandler.sendPayProduct(sVipOrderInfo);
                    } else if (vipOrders == null) {
                        showToast(R.string.order_pay_fail);
                    } else {
                        handleError(vipOrders.getErrno(),vipOrders.mErrorMsg);
                    }
                }
            } else {
                dismissProgressDialog();
                showToast(R.string.order_pay_fail);
            }
        }
        /**
         * Error number 589824 shows the server's own message; any other error shows the generic
         * failure text.
         */
        private void handleError(int errorNo, String errorMsg) {
            if (errorNo == 589824) {
                showToast(errorMsg);
            }else{
                showToast(R.string.order_pay_fail);
            }
        }
    }
    /**
     * Does nothing if detectMobile_sp returns false. Otherwise it shows a progress dialog, which
     * the listener callback dismisses, and requests an order. The request uses productType,
     * openType, totalMonth as a decimal string and originalVipType; missing int extras become 0.
     */
    private void sendOrder() {
        if (checkAliPayApk()) {
            showProgressDialog(R.string.message_progress_operate);
            Intent sIntent = getIntent();
            String vipType = sIntent.getStringExtra("productType");
            String openType = sIntent.getStringExtra("openType");
            String payMonth = String.valueOf(sIntent.getIntExtra("totalMonth", 0));
            int originalVipType = sIntent.getIntExtra("originalVipType", 0);
            int referfrom = 3002;
            NornevikController.getInstance().vipObtainOrders(vipType, openType, payMonth,
                    originalVipType, referfrom);
        }

    }

    /**
     * A new helper is made on each call, so the check runs again before both the order request and
     * the payment.
     */
    private boolean checkAliPayApk() {
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
        boolean isMobileSpExist = mspHelper.detectMobile_sp();
        return isMobileSpExist;
    }

    /**
     * Sends the payment string to MobileSecurePayer together with mHandler and MSG_RQF_PAY, so the
     * result comes back to handlePayResult. Only the signature is URL-encoded; the other values
     * are placed in double quotes as they stand. Any exception while building or sending, such as
     * a null order or signature, is shown as a failed payment.
     */
    private void startPayOrder(VipOrderInfo vipOrderInfo) {
        if (checkAliPayApk()) {
            try {
                String orderInfo = getOrderInfo(vipOrderInfo);
                String signType = getSignType(vipOrderInfo);
                String strsign = vipOrderInfo.mSign;
                strsign = URLEncoder.encode(strsign);
                // The result has the form
                // partner="..."&...&notify_url="..."&sign="..."&sign_type="...".
                String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&" + signType;
                Log.debug(TAG, "alipay info－－＞" + info);

                MobileSecurePayer msp = new MobileSecurePayer();
                boolean bRet = msp.pay(info, mHandler, MyHandler.MSG_RQF_PAY, this);

                // After a true return the progress dialog stays up until handlePayResult dismisses
                // it.
                if (bRet) {
                    // 显示“正在支付”进度条
                    showProgressDialog(R.string.message_progress_paying);

                } else {
                    showToast(R.string.order_pay_fail);
                }
            } catch (Exception e) {
                showToast(R.string.order_pay_fail);
            }
        }
    }

    /**
     * Produces sign_type="X", the last pair of the payment string; a null mSignType becomes the
     * text null.
     */
    private String getSignType(VipOrderInfo orderInfo) {
        String signType = orderInfo.mSignType;
        String getSignType = "sign_type=" + "\"" + signType + "\"";
        return getSignType;
    }

    /**
     * Joins seven key="value" pairs with & in this fixed order: partner, seller, out_trade_no,
     * subject, body, total_fee, notify_url. Null fields appear as the text null.
     */
    private String getOrderInfo(VipOrderInfo orderInfo) {
        String strOrderInfo = "partner=" + "\"" + orderInfo.mPartner + "\"";
        strOrderInfo += "&";
        strOrderInfo += "seller=" + "\"" + orderInfo.mSeller + "\"";
        strOrderInfo += "&";
        strOrderInfo += "out_trade_no=" + "\"" + orderInfo.mOutTradeNo + "\"";
        strOrderInfo += "&";
        strOrderInfo += "subject=" + "\"" + orderInfo.mSubject + "\"";
        strOrderInfo += "&";
        strOrderInfo += "body=" + "\"" + orderInfo.mBody + "\"";
        strOrderInfo += "&";
        strOrderInfo += "total_fee=" + "\"" + orderInfo.mTotalFee + "\"";
        strOrderInfo += "&";
        strOrderInfo += "notify_url=" + "\"" + orderInfo.mNotifyUrl + "\"";
        return strOrderInfo;
    }

    /**
     * Handles two kinds of message: MSG_PAY_PRODUCT posted from the order callback and MSG_RQF_PAY
     * sent by MobileSecurePayer.
     */
    class MyHandler extends Handler {
        public final static int MSG_RQF_PAY = 1;
        public final static int MSG_PAY_PRODUCT = 2;

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_RQF_PAY:
                    handlePayResult(msg);
                    break;
                
                case MSG_PAY_PRODUCT:
                	payProduct(msg);
                	break;
                default:
                	break;
            }
        }


        /**
         * Clears any pending MSG_PAY_PRODUCT first, so if two orders arrive before the handler
         * runs, only the latest one opens a dialog. The order travels in the message's data Bundle
         * under the key data.
         */
        public void sendPayProduct(VipOrderInfo vipOrderInfo) {
            removeMessages(MSG_PAY_PRODUCT);
            Message sMessage = obtainMessage(MSG_PAY_PRODUCT);
            sMessage.getData().putParcelable("data", vipOrderInfo);
            sendMessage(sMessage);
        }
        
        /**
         * Stores the order for the dialog's pay button before showing it, because the button reads
         * mVipOrderInfo, not the dialog arguments.
         */
        void payProduct(Message msg) {
            mVipOrderInfo = msg.getData().getParcelable("data");
            String orderNumber = mVipOrderInfo.mOutTradeNo;
            String totalFee = mVipOrderInfo.mTotalFee;
            newOrderDetailDialog(orderNumber, totalFee).show(getSupportFragmentManager(), null);
        }

        /**
         * Dismisses the progress dialog, then takes the text between "resultStatus={" and
         * "};memo=". For example, "resultStatus={9000};memo={}" gives start 0+14=14 and end 18, so
         * the status is 9000. A checkSign value of 1 shows the sign-failure message whatever the
         * status. Otherwise only status 9000 returns to product selection with a success toast.
         * Parse errors such as a missing "};memo=" reach the inner catch and show failure, while a
         * non-String msg.obj is only logged.
         */
        void handlePayResult(Message msg) {
            try {
                String strRet  = (String)msg.obj;
                Log.debug(TAG,strRet);
                dismissProgressDialog();
                try {
                    String tradeStatus = "resultStatus={";
                    int imemoStart = strRet.indexOf("resultStatus=");
                    imemoStart += tradeStatus.length();

                    int imemoEnd = strRet.indexOf("};memo=");
                    tradeStatus = strRet.substring(imemoStart, imemoEnd);
                    ResultChecker resultChecker = new ResultChecker(strRet);
                    int retVal = resultChecker.checkSign();
                    if (retVal == 1) {
                        showToast(R.string.kb_alipa_check_sign_failed);
                    } else {
                        if (tradeStatus.equals("9000")) {
                            finishThisActivity(true);
                            showToast(R.string.order_pay_ok);
                        } else {
                            showToast(R.string.order_pay_fail);
                        }
                    }
                } catch (Exception e) {
                    Log.error(TAG,"pay result", e);
                    showToast(R.string.order_pay_fail);
                }
            } catch (Exception e) {
                Log.error(TAG,"pay result", e);
            }
        }
    }

    /**
     * Copies the order fields out of VipOrders so the order can travel in a message Bundle. The
     * Parcel constructor must read the nine strings and the flag in the same order that
     * writeToParcel writes them, with the flag stored as 1 or 0.
     */
    class VipOrderInfo implements Parcelable {
        String mPartner;
        String mSeller;
        String mOutTradeNo;
        String mSubject;
        String mBody;
        String mTotalFee;
        String mNotifyUrl;
        String mSign;
        String mSignType;
        boolean mClientPaySuccess;

        public VipOrderInfo(VipOrders order){
            mPartner = order.mPartner;
            mSeller = order.mSeller;
            mOutTradeNo = order.mOutTradeNo;
            mSubject = order.mSubject;
            mBody = order.mBody;
            mTotalFee = order.mTotalFee;
            mNotifyUrl = order.mNotifyUrl;
            mSign = order.mSign;
            mSignType = order.mSignType;
            mClientPaySuccess = order.mClientPaySuccess;
        }
        private VipOrderInfo(Parcel in) {
            mPartner = in.readString();
            mSeller = in.readString();
            mOutTradeNo = in.readString();
            mSubject = in.readString();
            mBody = in.readString();
            mTotalFee = in.readString();
            mNotifyUrl = in.readString();
            mSign = in.readString();
            mSignType = in.readString();
            mClientPaySuccess = in.readInt() != 0;
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mPartner);
            dest.writeString(mSeller);
            dest.writeString(mOutTradeNo);
            dest.writeString(mSubject);
            dest.writeString(mBody);
            dest.writeString(mTotalFee);
            dest.writeString(mNotifyUrl);
            dest.writeString(mSign);
            dest.writeString(mSignType);
            dest.writeInt(mClientPaySuccess ? 1 : 0);
        }
        Parcelable.Creator<VipOrderInfo> CREATOR = new Parcelable.Creator<OrderSureDetail.VipOrderInfo>() {
            @Override
            public VipOrderInfo[] newArray(int size) {
                return new VipOrderInfo[size];
            }
            @Override
            public VipOrderInfo createFromParcel(Parcel source) {
                return new VipOrderInfo(source);
            }
        };
    }

    /**
     * Puts the order number and fee into fragment arguments, so the dialog can rebuild its text
     * without the activity's fields.
     */
    private OrderDetailDialog newOrderDetailDialog(String orderNumber, String totalFee) {
        OrderDetailDialog sDialog = new OrderDetailDialog();
        Bundle sBundle = new Bundle();
        sBundle.putString("orderNumber", orderNumber);
        sBundle.putString("totalFee", totalFee);
        sDialog.setArguments(sBundle);
        return sDialog;
    }


    @SuppressLint("ValidFragment")
    class OrderDetailDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {
        private Bundle args;

        /**
         * On first creation the dialog reads its arguments. On recreation it uses the saved state
         * Bundle instead, which must then hold orderNumber and totalFee for onCreateDialog.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                args = getArguments();
            } else {
                args = savedInstanceState;
            }
        }

        /**
         * The fee is the raw totalFee text followed by the yuan label. Only a positive button is
         * added, so closing the dialog any other way starts no payment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final View dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.kb_dialog_orderdetail, null);
            String totalFee = args.getString("totalFee") + getString(R.string.money_yuan);
            UiUtilities.setText(dialogView, R.id.tv_order_number, args.getString("orderNumber"));
            UiUtilities.setText(dialogView, R.id.tv_order_money, totalFee);

            NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
            sBuilder.setTitle(R.string.title_dialog_order);
            sBuilder.setView(dialogView);
            sBuilder.setPositiveButton(R.string.btn_pay, this);
            return sBuilder.create();
        }

        /**
         * Pays with the order held by the activity, which payProduct must already have set.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startPayOrder(mVipOrderInfo);
        }

    }
}
