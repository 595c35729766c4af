/*
 * Shows a list of VIP products fetched through NornevikController, lets the user pick one and
 * enter a length in years and months, then checks pay info and opens OrderSureDetail. onCreate
 * builds the views and requests the list. NornevikListenerImpl receives the controller callbacks
 * while the activity is started. It converts the entities into the local parcelable VipProductInfo
 * and posts them through MyHandler, which fills ListAdapter and reveals the date section and buy
 * button. The buy path runs from the buy button through checkProduct and the pay-info callback to
 * buyProduct. Both checkProduct and buyProduct read the adapter's selected position and the two
 * length fields.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.VipProductCheckPayInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.wp.R;
import com.nornevik.wp.Web;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.statistices.NornevikUIAction;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;

public class VipProductSelect extends ActivityFragmentLoginBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private ListView lvVipProduct;
    /**
     * Holds both the product list and the selected position; checkProduct and buyProduct take the
     * product from here rather than from the click.
     */
    private ListAdapter mListAdapter;
    /**
     * Together these give the length in months as month + 12 * year; an empty field counts as zero
     * (see getProductTotalMonth).
     */
    private EditText etYearLen, etMonthLen;
    
    private TextView tvMonthUnit;

    private MyHandler mHandler;
    private NornevikListenerImpl mNornevikListener;

    /**
     * NEW_TASK lets a non-Activity context start this screen, and CLEAR_TOP closes any activities
     * stacked above an existing instance in the task instead of stacking a second one.
     */
    public static void actionVipProductSelect(Context ctx) {
        Intent sIntent = new Intent(ctx, VipProductSelect.class);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(sIntent);
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_vipproduct_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The listener and handler are created before initView and bindData, because bindData
        // posts through mHandler straight away.
        mNornevikListener = new NornevikListenerImpl();
        // Created on the UI thread in onCreate, so every message it handles runs on that thread's
        // looper, where touching views is allowed.
        mHandler = new MyHandler();
        closedScreenRotation();
        initView();
        bindData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so callbacks only reach this screen between
        // onStart and onStop.
        NornevikController.getInstance().addListener(mNornevikListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NornevikController.getInstance().removeListener(mNornevikListener);
    }

    private void initView() {
        lvVipProduct = (ListView) UiUtilities.getView(this, R.id.lv_vippackage);
        mListAdapter = new ListAdapter(this);
        lvVipProduct.setAdapter(mListAdapter);
        lvVipProduct.setOnItemClickListener(this);
        UiUtilities.getView(this, R.id.btn_buy).setOnClickListener(this);
        etYearLen = (EditText) UiUtilities.getView(this, R.id.et_time_year);
        etMonthLen = (EditText) UiUtilities.getView(this, R.id.et_time_month);
        tvMonthUnit = (TextView)UiUtilities.getView(this, R.id.tv_time_month);
        
        // The screen opens in the monthly layout with the default month count, matching the
        // default branch of refreshProductLengthType.
        defaultSelectedProductLength();
        
    }

    private void bindData() {
        // Dismissed by getVipProductListCallBack, which runs both on success at progress 100 and
        // on error.
        showProgressDialog(R.string.progress_get_file_list);
        NornevikController.getInstance().getVipProductList();
        // Hides the date section and buy button until a non-empty list arrives. Because of this,
        // the buy button can only be pressed once the adapter holds at least one product.
        mHandler.setDateSelectShow(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_buy:
        NornevikUIAction.insertUIaction(1074);
            checkProduct();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored first so that notifyDataSetChanged redraws the radio buttons. The
        // length fields are then reset to the defaults for the new product's buy type, which
        // discards any typed values.
        mListAdapter.setSelectedItem(position);
        VipProductInfo sVipProductInfo = mListAdapter.getItem(position);
        refreshProductLengthType(sVipProductInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishThisActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishThisActivity() {
        finish(false);

    }
    
    private void defaultSelectedProductLength(){
        etMonthLen.setText(R.string.vippackage_default_month);
        etYearLen.setText("");
    }
    
    /**
     * A total of zero, for example both fields empty, does nothing and shows no message. The
     * progress dialog shown here is dismissed in checkProductPayInfoCallBack. With no tap yet, the
     * selection is position 0, the first product.
     */
    private void checkProduct() {
        int totalMonth = getProductTotalMonth();
        if(totalMonth != 0){
            showProgressDialog();
            VipProductInfo sVipProductInfo = mListAdapter.getSelectedItem();
            NornevikController.getInstance().checkProductPayInfo(sVipProductInfo.mVipProductType, String.valueOf(totalMonth));
        }
    }

    /**
     * Called from checkProductPayInfoCallBack after errno 0. The month count comes from the fields
     * as they stand when the callback runs, and the product comes from the adapter's current
     * selection.
     */
    private void buyProduct(VipProductCheckPayInfo vipProductPayInfo) {
        int totalMonth = getProductTotalMonth();
        if(totalMonth != 0){
            VipProductInfo sVipProductInfo = mListAdapter.getSelectedItem();
            
            String productDesc = sVipProductInfo.mVipProductDesc;
            String productType = sVipProductInfo.mVipProductType;
            String openType = vipProductPayInfo.mOpenType;
            long expireDate = vipProductPayInfo.mExpireDate;
            // mTotalFee arrives as text; Long.parseLong throws NumberFormatException if it is not
            // a whole number.
            long totalFee = Long.parseLong(vipProductPayInfo.mTotalFee);
            String payIndoDesc = vipProductPayInfo.mPayInfoDesc;
            
            OrderSureDetail.actionOrderSureDetail(this, productDesc, productType, openType, totalMonth, expireDate, totalFee, payIndoDesc, vipProductPayInfo.moriginalVipType);
            // The selection screen closes once the order screen has been started.
            finish(false);
        }
    }
    
    /**
     * Example: month "3" and year "1" give 3 + 12 * 1 = 15. A field that Common.stringIsNull
     * reports as empty counts as 0. Text that is not an integer, or is out of int range, makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int getProductTotalMonth(){
        String strMonth = etMonthLen.getText().toString().trim();
        String strYear = etYearLen.getText().toString().trim();
        int month = Common.stringIsNull(strMonth) ? 0 : Integer.valueOf(strMonth);
        int year = Common.stringIsNull(strYear) ? 0 : Integer.valueOf(strYear);
        return month +=  12 * year;
        
    }
    

    /**
     * Buy type 2 matches the yearly pricing in getProductPrice. Every other type shows the month
     * input again and resets to the default month count with the year cleared.
     */
    private void refreshProductLengthType(VipProductInfo info) {
        switch (info.mBuyType) {
        case 2:
            // yearly products are bought in whole years only
            UiUtilities.setVisibilitySafe(etMonthLen, View.GONE);
            UiUtilities.setVisibilitySafe(tvMonthUnit, View.GONE);
            etYearLen.setText(R.string.vippackage_default_year);
            etMonthLen.setText("");
            break;
        default:
            UiUtilities.setVisibilitySafe(etMonthLen, View.VISIBLE);
            UiUtilities.setVisibilitySafe(tvMonthUnit, View.VISIBLE);
            etYearLen.setText("");
            etMonthLen.setText(R.string.vippackage_default_month);
            break;
        }
    }

    /**
     * Keeps its own copy of the products and a single selected position, which is drawn as the one
     * checked radio button.
     */
    class ListAdapter extends BaseAdapter {

        private ArrayList<VipProductInfo> list = new ArrayList<VipProductInfo>();
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        /**
         * Starts at 0 and is not reset by addAll, so after a refresh it points at the same index
         * in the new list.
         */
        private int mSelectedPosition;

        public ListAdapter(Context ctx) {
            mContext = ctx;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces the contents rather than appending; the caller must call notifyDataSetChanged,
         * as refreshList does.
         */
        public void addAll(ArrayList<VipProductInfo> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        public void setSelectedItem(int position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        public VipProductInfo getSelectedItem() {
            return getItem(mSelectedPosition);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public VipProductInfo getItem(int position) {
            // Out-of-range positions return null instead of throwing; for example, position 3 in a
            // three-item list gives null.
            return list == null || position < 0 || position > list.size() - 1 ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder sViewHolder = null;
            // A recycled view without a ViewHolder tag is treated like a missing view and inflated
            // afresh.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mLayoutInflater.inflate(R.layout.kb_vipproduct_list_item, null);
                sViewHolder = new ViewHolder();
                sViewHolder.tvProductInfo = (TextView) UiUtilities.getView(convertView, R.id.tv_product_info);
                sViewHolder.tvPrice = (TextView) UiUtilities.getView(convertView, R.id.tv_price);
                sViewHolder.rbSelect = (RadioButton) UiUtilities.getView(convertView, R.id.rb_select);
                sViewHolder.tvShowDetail = (TextView) UiUtilities.getView(convertView, R.id.tv_show_detail);
                convertView.setTag(sViewHolder);
            } else {
                sViewHolder = (ViewHolder) convertView.getTag();
            }
            if (sViewHolder != null) {
                VipProductInfo sProductInfo = getItem(position);
                if (sProductInfo != null) {
                    String productPrice = getProductPrice(sProductInfo.mBuyType, sProductInfo.mFee);
                    sViewHolder.tvProductInfo.setText(sProductInfo.mVipProductDesc);
                    sViewHolder.tvPrice.setText(productPrice);
                    // Only the row at mSelectedPosition is checked; every other row is explicitly
                    // unchecked, so recycled rows do not keep a stale check.
                    sViewHolder.rbSelect.setChecked(position == mSelectedPosition);
                    // The row's product is stored in the tag, so the click handler opens the intro
                    // page of whichever product the view shows at click time.
                    sViewHolder.tvShowDetail.setTag(sProductInfo);
                    sViewHolder.tvShowDetail.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            VipProductInfo sVipProductInfo = (VipProductInfo)v.getTag();
                            Web.actionWeb(VipProductSelect.this, sVipProductInfo.mintroUrl, sVipProductInfo.mVipProductDesc);
                        }
                    });
                }
            }
            return convertView;
        }

        // fen is the monthly fee; scale it to the period of the buy type
        private String getProductPrice(int buyType, long fen) {
            String dateType;
            // Example: buy type 3 with a monthly fee of 1000 gives 3000 labelled as a quarter.
            // Types 1 and unknown types keep the monthly fee with the month label; 4 multiplies by
            // 6 and 2 by 12.
            switch (buyType) {
            case 1:
                dateType = mContext.getString(R.string.date_month);
                break;
            case 3:
                fen = fen * 3;
                dateType = mContext.getString(R.string.date_quarter);
                break;
            case 4:
                fen = fen * 6;
                dateType = mContext.getString(R.string.date_half_year);
                break;
            case 2:
                fen = fen * 12;
                dateType = mContext.getString(R.string.date_year);
                break;
            default:
                dateType = mContext.getString(R.string.date_month);
                break;
            }
            // The text is the formatted amount, a slash and the period label.
            return new StringBuilder(String.valueOf(Common.formatMoney(fen))).append("/").append(dateType).toString();
        }
    }

    class ViewHolder {
        TextView tvPrice;
        TextView tvProductInfo;
        RadioButton rbSelect;
        TextView tvShowDetail;
    }

    /**
     * Bridges controller callbacks to the UI. It acts only on the final report, progress 100;
     * intermediate progress values are ignored and the dialog stays up.
     */
    class NornevikListenerImpl extends NornevikListener {
        @Override
        public void getVipProductListCallBack(MessagingException result, int progress,
                ArrayList<com.nornevik.android.library.legacy.entity.VipProductInfo> productList) {
            // On error the dialog is dismissed and nothing else happens, so the date section and
            // buy button stay hidden.
            if (result == null) {
                if (progress != 0 && progress == 100) {
                    ArrayList<VipProductInfo> tempList = new ArrayList<VipProductInfo>();
                    // An empty or null list still dismisses the dialog but leaves the list empty
                    // and the buy controls hidden.
                    if (productList != null && productList.size() > 0) {
                        for (com.nornevik.android.library.legacy.entity.VipProductInfo vipProductInfo : productList) {
                            // Copies each library entity into the local Parcelable type so the
                            // list can travel in the Message's Bundle.
                            VipProductInfo tempInfo = VipProductInfo.format(vipProductInfo);
                            tempList.add(tempInfo);
                        }
                        // Both messages go to the same handler queue, so the controls are revealed
                        // before the list contents are refreshed.
                        mHandler.setDateSelectShow(true);
                        mHandler.sendRefreshVipList(tempList);
                    }
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void checkProductPayInfoCallBack(MessagingException result, int progress,
                VipProductCheckPayInfo vipProductPayInfo) {
            if (result == null) {
                if (progress != 0 && progress == 100) {
                    dismissProgressDialog();
                    // errno 0 means the pay info can be used; otherwise the server's error message
                    // is shown and the user stays on this screen.
                    if (vipProductPayInfo.getErrno() == 0) {
                        buyProduct(vipProductPayInfo);
                    } else {
                        showToast(vipProductPayInfo.mErrorMsg);
                    }
                }
            } else {
                // Logs the failed check as a UI action before closing the dialog, without showing
                // a message.
                NornevikUIAction.insertUIaction(1076);
                dismissProgressDialog();
            }
        }
    }

    /**
     * Moves list and visibility updates onto the UI thread. Each send method first removes pending
     * messages of the same kind, so only the most recent list or visibility state is applied.
     */
    class MyHandler extends Handler {

        public static final int MSG_REFRESH_LIST = 0x1;
        public static final int MSG_SET_DATESELECT_SHOWN = 0x2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_LIST:
                refreshList(msg);
                break;
            case MSG_SET_DATESELECT_SHOWN:
                setDateSelectShown(msg);
                break;
            default:
                break;

            }
        }

        public void sendRefreshVipList(ArrayList<VipProductInfo> infos) {
            removeMessages(MSG_REFRESH_LIST);
            Message sMessage = obtainMessage(MSG_REFRESH_LIST);
            // The key "data" must match the one read in refreshList.
            sMessage.getData().putParcelableArrayList("data", infos);
            sendMessage(sMessage);
        }

        /**
         * Used with false during bindData and with true once a non-empty list has arrived.
         */
        public void setDateSelectShow(boolean show) {
            removeMessages(MSG_SET_DATESELECT_SHOWN);
            Message sMessage = obtainMessage(MSG_SET_DATESELECT_SHOWN);
            sMessage.getData().putBoolean("show", show);
            sendMessage(sMessage);
        }

        void refreshList(Message msg) {
            // Rebuilt through VipProductInfo.CREATOR from the Bundle.
            ArrayList<VipProductInfo> list = msg.getData().getParcelableArrayList("data");
            mListAdapter.addAll(list);
            mListAdapter.notifyDataSetChanged();
        }

        void setDateSelectShown(Message msg) {
            boolean show = msg.getData().getBoolean("show");
            // The title, the date input row and the buy button are always shown or hidden
            // together.
            if (show) {
                UiUtilities.setVisibilitySafe(VipProductSelect.this, R.id.tv_dateselect_title, View.VISIBLE);
                UiUtilities.setVisibilitySafe(VipProductSelect.this, R.id.ll_date_select, View.VISIBLE);
                UiUtilities.setVisibilitySafe(VipProductSelect.this, R.id.btn_buy, View.VISIBLE);
            } else {
                UiUtilities.setVisibilitySafe(VipProductSelect.this, R.id.tv_dateselect_title, View.GONE);
                UiUtilities.setVisibilitySafe(VipProductSelect.this, R.id.ll_date_select, View.GONE);
                UiUtilities.setVisibilitySafe(VipProductSelect.this, R.id.btn_buy, View.GONE);
            }

        }
    }

    /**
     * Local copy of the five product fields the screen uses, made Parcelable so a list of them can
     * be stored in a Message Bundle.
     */
    static class VipProductInfo implements Parcelable {

        String mVipProductType;
        String mVipProductDesc;
        long mFee;
        int mBuyType;
        String mintroUrl;

        /**
         * Copies the fields one by one from the library entity.
         */
        public static VipProductInfo format(com.nornevik.android.library.legacy.entity.VipProductInfo info) {
            VipProductInfo sVipProductInfo = new VipProductInfo();
            sVipProductInfo.mVipProductType = info.mVipProductType;
            sVipProductInfo.mVipProductDesc = info.mVipProductDesc;
            sVipProductInfo.mFee = info.mFee;
            sVipProductInfo.mBuyType = info.mBuyType;
            sVipProductInfo.mintroUrl = info.mintroUrl;
            return sVipProductInfo;
        }

        public VipProductInfo() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: type, description, fee,
         * buy type, intro URL. Changing one order without the other mixes up the fields.
         */
        private VipProductInfo(Parcel in) {
            mVipProductType = in.readString();
            mVipProductDesc = in.readString();
            mFee = in.readLong();
            mBuyType = in.readInt();
            mintroUrl = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mVipProductType);
            dest.writeString(mVipProductDesc);
            dest.writeLong(mFee);
            dest.writeInt(mBuyType);
            dest.writeString(mintroUrl);
        }

        /**
         * Used when a Bundle rebuilds the list, as in refreshList's getParcelableArrayList call.
         */
        public static Parcelable.Creator<VipProductInfo> CREATOR = new Parcelable.Creator<VipProductSelect.VipProductInfo>() {

            @Override
            public VipProductInfo[] newArray(int size) {
                return new VipProductInfo[size];
            }

            @Override
            public VipProductInfo createFromParcel(Parcel source) {
                return new VipProductInfo(source);
            }
        };
    }

}
