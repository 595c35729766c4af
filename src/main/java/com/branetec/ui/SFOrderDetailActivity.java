/*
 * Shows the details of one order fetched from the server. onCreate reads the order id from the
 * launching Intent and caches the localized unit and prefix strings and the session locale. On
 * each resume it subscribes to SFOrderDetailEvent, looks up the views, shows a blocking progress
 * dialog and starts an asynchronous fetch. The listener hides the dialog and fills the views from
 * the returned PublisherOrder. onPause removes the subscription, and the fetch runs again on every
 * resume, so returning to the screen reloads the order.
 */
package com.branetec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.PublisherOrderLineItem;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.auth.SFSessionManager;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFOrderDetailEvent;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.BranetecUtils;

import java.util.List;
import java.util.Locale;

/**
 * 订单详情Activity
 * 
 */
public class SFOrderDetailActivity extends SFBaseActivity {

    /**
     * Shared by all instances; its only use is the debug line logged when an order detail event
     * arrives.
     */
    private static final SFLogger sLogger = SFLogger
            .getInstance(SFOrderDetailActivity.class.getName());
    /**
     * Both m_activity and m_ctx are set to this activity in onCreate; m_ctx is the key used to
     * subscribe and unsubscribe the event listener.
     */
    private Activity m_activity;
    /**
     * Unit word appended after the merchandise quantity, e.g. quantity 2 becomes "2" followed by
     * this text.
     */
    private String m_groupUnit;
    private String m_quantityUnit;
    /**
     * Prefix placed in front of credit prices and the total discount amount, so they read as
     * deductions.
     */
    private String m_discountPrefix;
    /**
     * Taken from the Intent extra "orderId" and passed as is to the fetch; it stays null if the
     * activity was started without an Intent or without that extra.
     */
    private String m_orderId;
    /**
     * Locale from the active session's app credentials; every currency value on this screen is
     * formatted with it.
     */
    private Locale m_locale;

    /** 页面控件 */
    private TextView m_tvName;
    /**
     * These view fields stay null until initWidget runs in onResume, and the event listener writes
     * to them, so the listener depends on onResume having run first.
     */
    private TextView m_tvPhone;
    private TextView m_tvAddress;
    private TextView m_tvZip;
    private TextView m_tvMerchandiseName;
    private TextView m_tvMerchandisePrice;
    private TextView m_tvMerchandiseQuantity;
    private TextView m_tvShippingMethod;
    private TextView m_tvBillingMethod;
    private TextView m_tvOrderTotal;
    private TextView m_tvShippingAmount;
    private TextView m_tvDiscount;
    private TextView m_tvDiscountAmount;
    private TextView m_tvSubAmount;
    private TextView m_tvTotalAmount;
    private TextView m_tvStatus;

    /** 返现的控件 */
    private LinearLayout m_llCredit;
    /**
     * Credit views are only made visible when the order has a DISCOUNT line item; otherwise they
     * keep whatever visibility the layout gives them.
     */
    private TextView m_tvCreditName;
    private TextView m_tvCreditPrice;
    private TextView m_tvCreditQuantity;
    private View m_viewCreditDivide;
    /** 关闭按钮 */
    private Button m_btnCloseTop;
    /**
     * Both close buttons share m_closeClickListener and simply finish the screen.
     */
    private Button m_btnCloseBottom;

    private Context m_ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initWidget calls findViewById in onResume.
        setContentView(R.layout.sf_activity_order_detail);
        m_activity = this;
        m_ctx = this;
        // 获取套数计语
        m_groupUnit = m_activity.getString(R.string.sf_order_review_default_group_unit);
        // 获取折扣商品数量：份
        m_quantityUnit = m_activity.getString(R.string.sf_account_promotion_detail_quantity_unit);
        SFActivityUtils.displayHomeAsUp(m_activity);
        // Adds this activity to the list held by the SFActivityListApplication instance.
        SFActivityListApplication.getInstance().addActivity(m_activity);
        SFUiUtils.hideStrick();
        // 获取折扣前缀：－
        m_discountPrefix = getString(R.string.sf_order_review_discount_amount_minus);
        // 获取本地化信息
        m_locale = SFSessionManager.getActiveSession().getAppCredentials().getLocale();
        // 获取上一个Activity传递的参数
        getIntentFromActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing before the fetch is started ensures the result event finds a listener;
        // onPause unsubscribes the same listener with the same context, keeping the pair balanced
        // across resume cycles.
        SFEventManager.subscribe(m_ctx, SFOrderDetailEvent.class, m_orderDetailEventListener);
        // 初始化控件
        initWidget();
        // The user cannot dismiss this dialog; it is hidden only by the listener when an
        // SFOrderDetailEvent arrives.
        showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait), getString(R.string.sf_progress_order_detail));
        // Asynchronous, so the method returns at once and the result comes back as an
        // SFOrderDetailEvent handled by m_orderDetailEventListener.
        BranetecCheckout.asyncGetOrderDatail(getSession(), m_orderId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this point, events no longer reach this screen until the next onResume subscribes
        // again and starts a new fetch.
        SFEventManager.unsubscribe(m_ctx, SFOrderDetailEvent.class, m_orderDetailEventListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The action bar Up item closes the screen in the same way as the back key; other items go
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        }
        else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // finish is called before the superclass handler, which by default also ends the activity.
        finish();
        super.onBackPressed();
    }

    private void getIntentFromActivity() {
        // Leaves m_orderId untouched when there is no Intent.
        Intent i = m_activity.getIntent();
        if (i != null) {
            m_orderId = i.getStringExtra("orderId");
        }
    }

    /**
     * Hides the progress dialog before any checks, so it is dismissed even when the event or its
     * order is null; in that case the views keep their previous text. Each section (address, line
     * items, shipping, payment, amounts, status) is guarded on its own, so a missing part leaves
     * only its own views unchanged.
     */
    private SFIEventListener<SFOrderDetailEvent> m_orderDetailEventListener = new SFIEventListener<SFOrderDetailEvent>() {
        @Override
        public void onEvent(SFOrderDetailEvent e) {
            hideProgressDialog();
            sLogger.debug("****************The event of getting order detail*****************");
            if (e != null) {
                PublisherOrder order = e.getOrder();
                if (order != null) {
                    // 填充收件人信息
                    PublisherOrderAddress orderAddress = order.getShippingAddress();
                    if (orderAddress != null) {
                        // Each row is the localized label followed by the raw value; by Java
                        // string concatenation, a null value would appear as the text "null".
                        m_tvName.setText(getString(R.string.sf_order_review_receiver) + orderAddress.getName());
                        m_tvPhone.setText(getString(R.string.sf_order_review_phone) + orderAddress.getPhone());
                        // Street lines are joined with no separator. Street1 is always appended,
                        // while street2 and street3 are added only when non-empty, so "A", "" and
                        // "C" give "AC".
                        StringBuilder builder = new StringBuilder();
                        builder.append(orderAddress.getStreet1());
                        if (!TextUtils.isEmpty(orderAddress.getStreet2())) {
                            builder.append(orderAddress.getStreet2());
                        }
                        if (!TextUtils.isEmpty(orderAddress.getStreet3())) {
                            builder.append(orderAddress.getStreet3());
                        }
                        m_tvAddress.setText(getString(R.string.sf_order_review_shipping_addrss) + builder.toString());
                        m_tvZip.setText(getString(R.string.sf_order_review_zip) + orderAddress.getPostalCode());
                    }
                    // 填充订单信息
                    List<PublisherOrderLineItem> orderLineItems = order.getLineItemsList();
                    if (orderLineItems != null && !orderLineItems.isEmpty()) {
                        // ITEM_PRICE items fill the merchandise row and DISCOUNT items fill the
                        // credit row; other types and empty types are ignored. With several items
                        // of one type, each overwrites the same views, so the last one in the list
                        // is what shows.
                        for (PublisherOrderLineItem orderLineItem : orderLineItems) {
                            String type = orderLineItem.getType();
                            if (!TextUtils.isEmpty(type)) {
                                // 商品ITEM
                                if (type.equals(SFConstants.SFLineItem.ITEM_PRICE.toString())) {
                                    double merchandisePrice;
                                    String merchandisePriceFormat;
                                    String merchandiseName = orderLineItem.getDescription();
                                    m_tvMerchandiseName.setText(getString(R.string.sf_order_detail_merchandise_name) + merchandiseName);
                                    // The price is narrowed to float and then widened to double,
                                    // so it is formatted at float precision.
                                    merchandisePrice = orderLineItem.getItemPrice().floatValue();
                                    merchandisePriceFormat = BranetecUtils.formatCurrency(merchandisePrice, m_locale);
                                    m_tvMerchandisePrice.setText(getString(R.string.sf_order_detail_merchandise_price) + merchandisePriceFormat);
                                    // Quantity is concatenated with the group unit, e.g. 3 plus
                                    // the unit text.
                                    String merchandiseQuantity = orderLineItem.getQuantity() + m_groupUnit;
                                    m_tvMerchandiseQuantity.setText(getString(R.string.sf_order_detail_merchandise_quantity) + merchandiseQuantity);
                                }
                                else if (type.equals(SFConstants.SFLineItem.DISCOUNT.toString())) {
                                    double creditPrice;
                                    String creditName = orderLineItem.getDescription();
                                    m_tvCreditName.setText(creditName);
                                    // The credit price is shown after the same price label as
                                    // merchandise, with the minus prefix inserted before the
                                    // formatted amount.
                                    creditPrice = orderLineItem.getItemPrice().floatValue();
                                    String creditPriceFormat = BranetecUtils.formatCurrency(creditPrice, m_locale);
                                    m_tvCreditPrice.setText(getString(R.string.sf_order_detail_merchandise_price) + m_discountPrefix
                                            + creditPriceFormat);
                                    String creditQuantity = orderLineItem.getQuantity() + m_quantityUnit;
                                    m_tvCreditQuantity.setText(getString(R.string.sf_order_detail_merchandise_quantity) + creditQuantity);
                                    // 显示返现控件
                                    double discount = creditPrice * orderLineItem.getQuantity().intValue();
                                    String discountFormat = BranetecUtils.formatCurrency(discount, m_locale);
                                    m_tvDiscountAmount.setText(m_discountPrefix + discountFormat);
                                    // Reveals the whole credit block together with the discount
                                    // label, amount and divider, which are otherwise left as the
                                    // layout sets them.
                                    m_llCredit.setVisibility(View.VISIBLE);
                                    m_tvCreditName.setVisibility(View.VISIBLE);
                                    m_tvCreditPrice.setVisibility(View.VISIBLE);
                                    m_tvCreditQuantity.setVisibility(View.VISIBLE);
                                    m_tvDiscount.setVisibility(View.VISIBLE);
                                    m_tvDiscountAmount.setVisibility(View.VISIBLE);
                                    m_viewCreditDivide.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // 填充运送方式
                    String shippingMethodCode = order.getShippingOption();
                    // A COD code shows the COD shipping text, and any other non-empty code shows
                    // the ufc text; an empty code leaves the view unchanged.
                    if(!TextUtils.isEmpty(shippingMethodCode)){
                        if (shippingMethodCode.equals(SFConstants.SFShippingOption.COD.toString())) {
                            m_tvShippingMethod.setText(getString(R.string.sf_order_detail_shipping_method) + getString(R.string.sf_order_detail_shipping_cod));
                        }
                        else {
                            m_tvShippingMethod.setText(getString(R.string.sf_order_detail_shipping_method) + getString(R.string.sf_order_detail_shipping_ufc));
                        }
                    }
                    // 填充支付方式
                    List<PublisherOrderPaymentInfo> paymentInfos = order.getPaymentInfoList();
                    if (paymentInfos != null && !paymentInfos.isEmpty()) {
                        // Each payment entry overwrites the billing text, so the last entry with a
                        // non-empty type wins. COD maps to the COD text, and every other type maps
                        // to the Alipay text.
                        for (PublisherOrderPaymentInfo publisherOrderPaymentInfo : paymentInfos) {
                            String paymentType = publisherOrderPaymentInfo.getPaymentType();
                            if (!TextUtils.isEmpty(paymentType)) {
                                if (paymentType.equals(SFConstants.SFBillingOption.COD.toString())) {
                                    m_tvBillingMethod.setText(getString(R.string.sf_order_detail_billing_method_cod));
                                }
                                else {
                                    m_tvBillingMethod.setText(getString(R.string.sf_order_detail_billing_method_alipay));
                                }
                            }
                        }
                    }
                    // 填充运费、合计、总额
                    double shippingAmount = order.getShipping().floatValue();
                    String shippingAmountFormat = BranetecUtils.formatCurrency(shippingAmount, m_locale);
                    m_tvShippingAmount.setText(shippingAmountFormat);
                    double subTotalAmount = order.getSubtotal().floatValue();
                    String subTotalAmountForamt = BranetecUtils.formatCurrency(subTotalAmount, m_locale);
                    m_tvSubAmount.setText(subTotalAmountForamt);
                    double totalAmount = order.getTotal().floatValue();
                    String totalPriceFormat = BranetecUtils.formatCurrency(totalAmount, m_locale);
                    m_tvTotalAmount.setText(totalPriceFormat);
                    m_tvOrderTotal.setText(totalPriceFormat);
                    // 填充订单状态
                    String status = order.getStatus();
                    // CONFIRMED and any unrecognized status both show the order-placed-success
                    // text. SHIPPED and PRECONFIRMED each get their own text, and an empty status
                    // leaves the view unchanged.
                    if(!TextUtils.isEmpty(status)){
                        if (status.equals(SFConstants.SFOrderStatus.CONFIRMED.toString())) {
                            m_tvStatus.setText(getString(R.string.sf_order_detail_place_order_success));
                        }
                        else if (status.equals(SFConstants.SFOrderStatus.SHIPPED.toString())) {
                            m_tvStatus.setText(getString(R.string.sf_order_detail_shipped));
                        }
                        else if (status.equals(SFConstants.SFOrderStatus.PRECONFIRMED.toString())) {
                            m_tvStatus.setText(getString(R.string.sf_order_detail_preconfirmed));
                        }
                        else {
                            m_tvStatus.setText(getString(R.string.sf_order_detail_place_order_success));
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on every onResume, so views are looked up again and the close listeners are reattached
     * each time. It must complete before the order event is handled, because the listener writes
     * into these fields.
     */
    private void initWidget() {
        //estimate total
        m_tvOrderTotal=(TextView)findViewById(R.id.sf_tv_order_detail_estim_total);
        // Top Close
        m_btnCloseTop = (Button) findViewById(R.id.sf_btn_order_detail_close_top);
        m_btnCloseTop.setOnClickListener(m_closeClickListener);
        // Bottom Close
        m_btnCloseBottom = (Button) findViewById(R.id.sf_btn_order_detail_close_bottom);
        m_btnCloseBottom.setOnClickListener(m_closeClickListener);
        // 收件人信息
        m_tvName = (TextView) findViewById(R.id.sf_tv_order_detail_name);
        m_tvPhone = (TextView) findViewById(R.id.sf_tv_order_detail_phone);
        m_tvAddress = (TextView) findViewById(R.id.sf_tv_order_detail_address);
        m_tvZip = (TextView) findViewById(R.id.sf_tv_order_detail_zip);
        // 订单信息
        m_tvMerchandiseName = (TextView) findViewById(R.id.sf_tv_order_detail_merchandise_name);
        m_tvMerchandisePrice = (TextView) findViewById(R.id.sf_tv_order_detail_merchandise_price);
        m_tvMerchandiseQuantity = (TextView) findViewById(R.id.sf_tv_order_detail_merchandise_quantity);
        m_tvShippingMethod = (TextView) findViewById(R.id.sf_tv_order_detail_shipping_method);
        m_tvBillingMethod = (TextView) findViewById(R.id.sf_tv_order_detail_billing_method);
        // 返现信息
        m_llCredit = (LinearLayout) findViewById(R.id.sf_ll_order_detail_06);
        m_tvCreditName = (TextView) findViewById(R.id.sf_tv_order_detail_credit_name);
        m_tvCreditPrice = (TextView) findViewById(R.id.sf_tv_order_detail_credit_price);
        m_tvCreditQuantity = (TextView) findViewById(R.id.sf_tv_order_detail_credit_quantity);
        // 合计
        m_tvShippingAmount = (TextView) findViewById(R.id.sf_tv_order_detail_final_shipping_amount);
        m_tvDiscount = (TextView) findViewById(R.id.sf_tv_order_detail_final_discount);
        m_tvDiscountAmount = (TextView) findViewById(R.id.sf_tv_order_detail_final_discount_amount);
        m_tvSubAmount = (TextView) findViewById(R.id.sf_tv_order_detail_final_subtotal_amount);
        m_tvTotalAmount = (TextView) findViewById(R.id.sf_tv_order_detail_final_total_amount);
        // The divider between sections is only made visible together with the credit block.
        m_viewCreditDivide = (View) findViewById(R.id.sf_view_order_detail_section_divider06);
        // 订单状态
        m_tvStatus = (TextView) findViewById(R.id.sf_tv_order_detail_pay_flag);
    }
    
    /**
     * Shared by both the top and bottom close buttons. It only finishes the activity, and the
     * event subscription is released afterwards through onPause.
     */
    private View.OnClickListener m_closeClickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
