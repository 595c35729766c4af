/*
 * Runs the final review step of a checkout: it gathers the projects and the order, lets the user
 * pick a shipping address, a shipping option, a payment method, a quantity and a coupon, and then
 * places the order. Work is done asynchronously through SFOrderManager, SFAppMrchManager and
 * BranetecCheckout. Results come back either as events, which are subscribed in onResume and
 * unsubscribed in onPause, or as activity results, which onActivityResult sorts by request code.
 * m_order is the shared state that nearly every path reads and replaces, while HAS_SHIPPING and
 * HAS_BILLING gate onButtonClick, which takes the user through address, billing, account binding
 * and payment in that order. BranetecCheckout.isIgnoreDeliverySelect() chooses between two
 * layouts: a top price header with built-in shipping options, or a bottom price block with options
 * fetched for the merchant.
 */
package com.branetec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.MrchShippingOption;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.android.generated.bean.ShippingMrch;
import com.branetec.android.generated.bean.ShippingOptions;
import com.branetec.checkout.SFActivityCallbackBridge;
import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFImage;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.alipay.SFAlipayResult;
import com.branetec.internal.alipay.SFAlipayUtils;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.core.data.SFPromoDetail;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFAppMrchManager;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.datamodel.SFPreferenceManager;
import com.branetec.internal.datamodel.SFProvinceAndCity;
import com.branetec.internal.event.SFAccountBindEvent;
import com.branetec.internal.event.SFAccountPromotionAvailableEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFGrantPromoEvent;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.event.SFProductImageAvailableEvent;
import com.branetec.internal.event.SFShippingOptionsEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFSDKException;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.reporting.SFAnalyticsUtil;
import com.branetec.internal.reporting.SFReportingManager;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLineItemHelper;
import com.branetec.util.SFLogger;
import com.branetec.util.SFOrderProductDetailHelper;
import com.branetec.util.SFProjectHelper;
import com.branetec.util.SFProvinceAndCityUtils;
import com.branetec.util.SFUiUtils;
import com.branetec.util.SFUserPopupWindowUtils;
import com.branetec.util.SFUserUtil;
import com.branetec.view.SFCouponCodeDialog;
import com.branetec.view.SFPaymentInfoDisplayHelper;
import com.branetec.view.SFSelectContactSourceDialog;
import com.branetec.view.SFShippingAddressHelper;
import com.branetec.view.SFShippingOptionsPickerDialog;
import com.branetec.view.SFUserPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays contents of an order for final review before placing it
 */
public class SFOrderReviewActivity extends SFBaseActivity {

    /************************************************************************************************************
     * private member variables
     ***********************************************************************************************************/
    private static final SFLogger sLogger = SFLogger.getInstance(SFOrderReviewActivity.class.getName());

    //add for login or register nornevik
    //whether it contains guest checkout login button
    private boolean m_guestCheckout;
    /**
     * Read from the session in onCreate and left false when there is no session.
     * onLoginOptionClicked opens the login screen only while this is true and otherwise goes on to
     * startBillingAddressActivity.
     */
    private boolean IS_GUEST_USER;

    /**
     * Read only by onThrowableEvent, where it decides whether a payment_info_not_defined or
     * billing_address_not_defined server error hides the progress dialog and opens the billing
     * screen.
     */
    private boolean IS_GUEST_LOGGEDIN;
    //nornevik user info
    private String m_accountOid;
    //promo detail
    private SFPromoDetail m_accountAvailablePromoDetail;
    //register nornevik only checkbox is selected
    private boolean HAVE_GUEST_EMAIL = false;

    /**
     * Holds the displayed label of the chosen payment method, not a payment type code.
     * continuePlaceOrder compares it with the alipay string resource to choose between the alipay
     * flow and placing the order directly, so it must stay in step with m_tvPayment.
     */
    private String payMethod;

    //user menu popup window
    private SFUserPopupWindow m_popupWindow = null;

    //whether the coupon code dialog has been dismissed by the user
    public boolean IS_COUPON_DIALOG_DISMISSED = false;

    //the list of all province
    private List<String> provinceList = new ArrayList<String>();
    //the list of the all the provinces and cities
    private List<SFProvinceAndCity> provinceAndCities = new ArrayList<SFProvinceAndCity>();

    /**
     * Filled by asyncObtainProvinceAndCity together with provinceList and provinceAndCities.
     * provinceAndCities is the list that getCod searches to find the COD value for a province and
     * city pair.
     */
    private String[] provinces;

    /**
     * Set true wherever a shipping address becomes known: setShippingAddress, the two address
     * results in onActivityResult, the order-saved listener and onUpdatePaymentMethod. While it is
     * false, onButtonClick opens the contact source dialog, and prepareToPlaceOrder needs it
     * together with HAS_BILLING before calling placeOrder.
     */
    private boolean HAS_SHIPPING;
    /**
     * Mostly derived from whether m_tvPayment shows any text. The order-saved listener and a
     * billing result with request 202 set it true outright. While it is false, onButtonClick opens
     * billing selection instead of moving toward placing the order.
     */
    private boolean HAS_BILLING;

    /**
     * Makes project and order loading in the delivery-select branch of onResume run only on the
     * first resume of this instance. Later resumes only refresh the product detail and the
     * shipping address.
     */
    private boolean IS_INIT = true;

    //add for product preview and order review for price
    private Bitmap m_productPreveiwBitmap;
    /**
     * Recorded in onCreate, before the first onResume reads it. It tells onResume and
     * getOrderFromIntent that the launching intent already carries an order under "order", so none
     * has to be created.
     */
    private boolean m_containsOrder;
    /**
     * Merchant id of the first project, resolved in onResume while it is still 0. It picks the
     * ShippingMrch entry that startShippingAddressActivity reads options from, goes to every
     * SFShippingOptionsPickerDialog and to SFAppMrchManager lookups, and its nonzero value stops
     * the built-in options block from running again.
     */
    private long m_mrchId;

    //the string of shipping option description
    private String m_shippingOptionDsc;
    //the shipping option dialog
    private SFShippingOptionsPickerDialog m_shippingOptionsDialog;

    /**
     * Quantity of line item 0, brought back in step with the order by getOrderFromIntent and
     * showProductDetail. onUpdateQuantity compares new values against it, so choosing the current
     * quantity again sends no update.
     */
    private int m_differentGroupQuantity = 1;// at present, consider one group
    /**
     * Number of images in the first project. It keeps its previous value (initially 1) when the
     * project has no images.
     */
    private int m_differentImageQuantity = 1;
    /**
     * Total number of printed images, passed to setOrderPriceDetail. For example, 3 copies of a 4
     * image project give 12, and 3 copies of a single image give 3.
     */
    private int m_totalImageQuantity = 1;

    /**
     * Both refer to this activity. m_activity serves calls that need an Activity and m_ctx those
     * that need only a Context, so the anonymous listeners and tasks below can reach either
     * without writing the outer this.
     */
    private Activity m_activity;
    private Context m_ctx;

    /**
     * Handle on the preference file "shipping_address". Its "shipping_address_selected" entry
     * holds the whole order JSON last written by saveShippingAddressSelected, from which onResume
     * and setShippingAddress take the nested "shippingAddress" object.
     */
    private SharedPreferences shippingAddressSharedPreferences;

    /**
     * Promotion type keys from SFUiUtils.getPromoTypes. The grant methods map each key through
     * SFPromoDetail.getPromotion() to get the promotion ids that USR promos are matched against.
     */
    private Set<String> m_promoTypes;
    //COD accept area which contains province and city
    private String m_cod;
    /**
     * Added to the login intent as "phoneNumber" only when it is not null.
     */
    private String m_userPhoneNumber;
    /**
     * Read from the intent's "partnerId" extra in either layout and handed to
     * SFOrderManager.asyncPlaceOrder, on the direct COD path and on the successful alipay path.
     */
    private String m_partnerId;

    /************************************************************************************************************
     * primary objects used in order review
     ***********************************************************************************************************/
    //show discount info
    private String m_couponCode;
    /**
     * The order under review. It starts null and is replaced as a whole by the intent, by
     * SFOrderSavedEvent and by several activity results. onActivityResult rebuilds
     * m_shippingOptionsDialog after such a replacement so that the picker holds the new instance.
     */
    private PublisherOrder m_order;
    /**
     * Kept apart from m_order so that it exists before any order does. It goes into
     * asyncCreateProjectAndOrder, is written out by onSaveInstanceState and is carried back to the
     * caller by carryOverItems.
     */
    private PublisherOrderAddress m_shippingAddress;
    /**
     * Projects from the intent. showProductDetail, getProductPreviewImage and
     * getBaseOrderReviewedProps read index 0, so they rely on the list holding at least one entry.
     */
    private List<SFGenericProjectDetailWithImages> m_projects;

    /**
     * Holds either the built-in options parsed in onResume or the options delivered by
     * SFShippingOptionsEvent. While it is null, startShippingAddressActivity shows an error dialog
     * instead of opening an address screen.
     */
    private ShippingOptions m_shippingOptions;
    //hold the old Session
    private SFCSession m_oldSession;
    /**
     * Created from m_order in onResume and recreated by showProductDetail on each refresh. Given
     * one of the two sets of price labels, it writes subtotal, discount, shipping and total into
     * them.
     */
    private SFPaymentInfoDisplayHelper m_paymentInfoDisplayHelper;

    /**
     * Built once in initWidget around the product detail view group. showProductDetail pushes the
     * localized description and the quantities to it.
     */
    private SFOrderProductDetailHelper m_orderProductDetailHelper;
    /**
     * The dialog most recently returned by showAlertDialog. Each close listener dismisses it only
     * if it is still showing, because every new alert overwrites this reference.
     */
    private AlertDialog m_alertDialog;

    /************************************************************************************************************
     * all layout controllers
     ***********************************************************************************************************/
    //scroll view and child layout
    private ViewGroup m_vgShippingAddress;

    /**
     * Tapping it opens the quantity picker. The chosen quantity presumably comes back through
     * onUpdateQuantity, which is public.
     */
    private ViewGroup m_vgProductDetailDisplay;
    /**
     * Gets its click listener only in displayShippingOptions, so tapping it does nothing until
     * shipping options are known.
     */
    private ViewGroup m_vgShippingOptions;
    /**
     * Tapping it opens billing selection with the current m_cod. onActivityResult makes it
     * focusable in touch mode after every result.
     */
    private ViewGroup m_vgBillingInfo;
    /**
     * Bottom price block, shown only in the delivery-select layout and hidden when delivery
     * selection is ignored.
     */
    private ViewGroup m_vgOrderFinalPayment;

    /**
     * Top price header holding the preview image and the top price labels, shown only when
     * delivery selection is ignored.
     */
    private LinearLayout m_llOrderPriceTop;

    //divider views between header and product detail display
    private View m_viewShippingAddressSectionDivider;
    /**
     * Made visible when the billing screen returns an order with request 202.
     */
    private View m_viewBillingInfoSectionDivider;
    /**
     * Shown and hidden together with m_vgOrderFinalPayment.
     */
    private View m_viewBillingFinalPayBottomDivider;

    //button
    private Button m_btnPlaceOrderBottom;

    //textview
    private TextView m_tvTotalAmountTop;
    /**
     * Top set of price labels. Every setOrderPriceDetail call picks this set or the bottom set
     * below by BranetecCheckout.isIgnoreDeliverySelect(), and passes true for the top set and
     * false for the bottom set.
     */
    private TextView m_tvSubTotalAmountTop;
    private TextView m_tvShippingAmountTop;
    private TextView m_tvDiscountAmountTop;

    private TextView m_tvSubTotalAmountBottom;
    private TextView m_tvDiscountAmountBottom;
    private TextView m_tvShippingAmountBottom;
    private TextView m_tvTotalAmountBottom;
    /**
     * Shipping option title and detail. They are set by onUpdateShippingOpiton and from the
     * shipping type and description extras of the address and contact list results.
     */
    private TextView m_tvShippingType;
    private TextView m_tvShippingDetail;
    /**
     * Its text doubles as state: HAS_BILLING and payMethod are derived from whether it is empty
     * and what it says, and onUpdatePaymentMethod compares against it to skip choices that change
     * nothing.
     */
    private TextView m_tvPayment;

    /**
     * Shows the image count of the first project in the top header layout.
     */
    private TextView m_tvProductQuantity;
    /**
     * Shown with the applied code by onApplyCouponCode, and hidden again by displayCouponCodeDilog
     * when the server rejects the code.
     */
    private TextView m_tvCouponCode;

    //for loading images
    private ImageView m_ivProductPreview;

    /************************************************************************************************************
     * activity life cycle
     ***********************************************************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the shipping address is saved, as JSON under "shippingAddressEntry". The order is
        // not saved, so a recreated screen gets it again from the intent or from a new creation
        // request.
        try {
            if (m_shippingAddress != null) {
                outState.putString("shippingAddressEntry", m_shippingAddress.toJSON().toString());
            }
        } catch (JSONException je) {
            sLogger.error("failed to parse shippingInfo JSON: " + je);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before onResume, so the restored address reaches the creation request in the
        // ignore-delivery branch unless the preference entry replaces it there. A malformed string
        // only logs and leaves m_shippingAddress unchanged.
        String shippingAddress = savedInstanceState.getString("shippingAddressEntry");
        if (shippingAddress != null) {
            try {
                m_shippingAddress = PublisherOrderAddress.newFromJSON(new JSONObject(shippingAddress));
            } catch (JSONException je) {
                sLogger.error("failed to parse shippingInfo JSON: " + je);
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sLogger.info("The current sdk version is:2014/11/26");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_activity_order_review);
        // m_activity and m_ctx must be set first because asyncObtainProvinceAndCity and the
        // SFUiUtils lookups below use m_ctx.
        m_activity = this;
        m_ctx = this;
        SFActivityUtils.displayHomeAsUp(m_activity);
        // Registers the screen with SFActivityListApplication's activity list.
        SFActivityListApplication.getInstance().addActivity(m_activity);
        //obtain the list of province and city
        asyncObtainProvinceAndCity();
        // Global guest checkout setting. onResume overwrites it in the ignore-delivery layout with
        // the intent's "is_guest_checkout" extra.
        m_guestCheckout = BranetecCheckout.isGuestCheckoutEnabled();
        sLogger.info("m_guestCheckout" + ":" + m_guestCheckout);
        //by default, assuming user not logged in
        if (getSession() != null) {
            IS_GUEST_USER = getSession().isGuest();
        }

        // A stored MD5 sum of a bound account oid, which later checks compare with
        // SFUserUtil.generateMD5sum of the session's account oid. TextUtils.isEmpty is used on it
        // everywhere, so null and empty both mean that no bind was saved.
        m_accountOid = SFUiUtils.getAccountId(m_ctx);
        sLogger.info("-------------------accountOid----------------------" + m_accountOid);
        m_promoTypes = SFUiUtils.getPromoTypes(m_ctx);
        sLogger.debug("m_accountOid:" + m_accountOid);
        if (m_promoTypes != null && !m_promoTypes.isEmpty()) {
            for (String promoType : m_promoTypes) {
                sLogger.debug("promoType:" + promoType);
            }
        }
        // do this before retrieving projects
        m_containsOrder = getIntent().hasExtra("order");
        initWidget();
        // Starting padding for the address block, the same as displayShippingAddress uses for an
        // address that has no first street line.
        if (m_vgShippingAddress != null) {
            m_vgShippingAddress.setPadding(0, 20, 0, 50);
        }
        //in order to restore old session from SFLoginActivity
        m_oldSession = getSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each subscribe here has a matching unsubscribe in onPause, so the six listeners stay
        // registered only between resume and pause.
        SFEventManager.subscribe(m_ctx, SFAccountPromotionAvailableEvent.class, m_accountPromotionAvailableEventListener);
        SFEventManager.subscribe(m_ctx, SFGrantPromoEvent.class, m_grantPromotionEventListener);
        SFEventManager.subscribe(m_ctx, SFOrderSavedEvent.class, m_orderSavedEventListener);
        SFEventManager.subscribe(m_ctx, SFProductImageAvailableEvent.class, m_imageReceivedEventListener);
        SFEventManager.subscribe(m_ctx, SFAccountBindEvent.class, m_accountBindEventListener);
        SFEventManager.subscribe(m_ctx, SFShippingOptionsEvent.class, m_shippingOptionsEventListener);

        if (getSession() != null) {
            // The result arrives as SFAccountPromotionAvailableEvent, whose listener keeps the
            // promo detail used by every grant method and by the upgrade dialogs.
            BranetecCheckout.asyncGetAvailablePromotion(getSession());
        }
        // Fetched on every resume; it is handed to asyncBindAccount in onButtonClick and
        // onUpgradeAccountForNornevikBind.
        m_activityCallbackBridge = SFActivityCallbackBridge.getInstance();

        Intent intent = getIntent();

        // Layout without delivery selection: preview image and top price header visible, bottom
        // price block and its divider hidden.
        if (BranetecCheckout.isIgnoreDeliverySelect()) {

            m_ivProductPreview.setVisibility(View.VISIBLE);
            m_llOrderPriceTop.setVisibility(View.VISIBLE);
            m_vgOrderFinalPayment.setVisibility(View.GONE);
            m_viewBillingFinalPayBottomDivider.setVisibility(View.GONE);
            try {
                // In this layout the guest checkout flag and the partner id come from the intent,
                // and the flag is also written back to the global BranetecCheckout setting.
                m_projects = BranetecCheckout.getGenericProjectDetailWithImages(getIntent());
                m_guestCheckout = getIntent().getBooleanExtra("is_guest_checkout", false);
                BranetecCheckout.setGuestCheckoutEnabled(m_guestCheckout);
                m_partnerId = getIntent().getStringExtra("partnerId");

                if (m_projects != null && !m_projects.isEmpty()) {
                    // After this block sets a nonzero m_mrchId, later resumes skip it, so the
                    // built-in options are parsed and the picker is built only once.
                    if (m_mrchId == 0) {
                        m_mrchId = SFProjectHelper.getProjectMrchId(m_projects, 0);
                        //built-in shipping options used when delivery selection is skipped
                        String shippingOptions = "{\"shippingMrchIds\":[{\"typeName\":\"shippingMrch\",\"mrchIdShippingOptions\":[{\"shippingPrices\":{\"typeName\":\"tagValueFlatTierPrice\",\"priceTier\":[{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":1000,\"high\":29,\"low\":1,\"units\":30},{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":1000,\"high\":100,\"low\":30,\"units\":70},{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":0,\"high\":1100,\"low\":101,\"units\":1000},{\"typeName\":\"priceTier\",\"isAdditional\":true,\"price\":0,\"high\":-1,\"low\":1101,\"units\":1000}]},\"typeName\":\"mrchShippingOption\",\"description\":\"货到付款\",\"shippingCode\":\"COD\"},{\"shippingPrices\":{\"typeName\":\"tagValueFlatTierPrice\",\"priceTier\":[{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":1000,\"high\":29,\"low\":1,\"units\":30},{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":1000,\"high\":100,\"low\":30,\"units\":70},{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":0,\"high\":1100,\"low\":101,\"units\":1000},{\"typeName\":\"priceTier\",\"isAdditional\":true,\"price\":0,\"high\":-1,\"low\":1101,\"units\":1000}]},\"typeName\":\"mrchShippingOption\",\"description\":\"标准\",\"shippingCode\":\"UFC\"},{\"shippingPrices\":{\"typeName\":\"tagValueRateBracketsPrice\",\"priceTier\":[{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":20000,\"high\":100,\"low\":1,\"units\":100},{\"typeName\":\"priceTier\",\"isAdditional\":false,\"price\":4000,\"high\":-1,\"low\":101,\"units\":100}]},\"typeName\":\"mrchShippingOption\",\"description\":\"国际\",\"shippingCode\":\"UIN\"}],\"mrchId\":1000}],\"typeName\":\"shippingOptions\",\"locale\":\"zh_CN\",\"currencyCode\":\"CNY\"}";
                        // Fixed shipping options parsed locally instead of being fetched from a
                        // server. A parse failure jumps to the JSONException catch at the end and
                        // skips everything after it, including order creation.
                        m_shippingOptions = ShippingOptions.newFromJSON(new JSONObject(shippingOptions));
                        if (m_shippingOptions != null) {
                            displayShippingOptions(m_shippingOptions);
                        }
                        // The quantity label shows how many images the first project has and stays
                        // unchanged when it has none.
                        List<SFImage> images = m_projects.get(0).getImages();
                        if (images != null && !images.isEmpty()) {
                            m_tvProductQuantity.setText(String.valueOf(images.size()));
                        }
                    }
                    //get shipping address that has been pre-selected by use
                    shippingAddressSharedPreferences = getSharedPreferences("shipping_address", Context.MODE_PRIVATE);
                    if (shippingAddressSharedPreferences != null) {
                        String shippingAddressSelected = shippingAddressSharedPreferences.getString("shipping_address_selected", "");
                        if (!TextUtils.isEmpty(shippingAddressSelected)) {
                            getCod(shippingAddressSelected);
                            try {
                                JSONObject jo = new JSONObject(shippingAddressSelected);
                                if (jo.toString().contains("shippingAddress")) {
                                    JSONObject saJo = jo.getJSONObject("shippingAddress");
                                    m_shippingAddress = PublisherOrderAddress.newFromJSON(saJo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Creation is requested only while no order is held. The SFOrderSavedEvent
                    // listener stores the result, calls showProductDetail and hides this
                    // non-cancelable progress dialog.
                    if (m_order == null) {
                        showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait), getString(R.string.sf_progress_crate_order));
                        SFOrderManager.asyncCreateProjectAndOrder(getSession(), m_projects, m_shippingAddress);
                    }
                    // m_order may still be null at this point. showProductDetail builds the helper
                    // again once the saved order arrives.
                    m_paymentInfoDisplayHelper = SFPaymentInfoDisplayHelper.getInstance(m_order, m_ctx, m_projects);
                    if (m_productPreveiwBitmap == null) {
                        // Requested while no preview bitmap is held. The bitmap comes back through
                        // m_imageReceivedEventListener.
                        getProductPreviewImage();
                    }
                } else {
                    // No projects: the alert's button runs m_closeErrorDialogClickListener, which
                    // finishes with result 2101.
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title, R.string.sf_order_review_create_order_failed, R.string.sf_alert_dialog_button_positive, m_closeErrorDialogClickListener);
                }
            } catch (SFSDKException e) {
                // A failure from getGenericProjectDetailWithImages is only logged and leaves the
                // screen without projects or an order.
                sLogger.error(e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Delivery-select layout: top header hidden, bottom price block and its divider shown.
            m_llOrderPriceTop.setVisibility(View.GONE);
            m_vgOrderFinalPayment.setVisibility(View.VISIBLE);
            m_viewBillingFinalPayBottomDivider.setVisibility(View.VISIBLE);
            if (IS_INIT) {
                IS_INIT = false;
                // On a parse failure, getProjectsFromIntent has already shown an error alert, but
                // the projects parsed before the failure are still returned.
                m_projects = getProjectsFromIntent(intent);
                if (m_projects != null && !m_projects.isEmpty()) {
                    if (m_containsOrder) {
                        sLogger.debug("got order from intent: " + intent.getStringExtra("order"));
                        if (m_order == null) {
                            // Reads the order from the intent only while none is held, so a
                            // saved-event order is not overwritten.
                            getOrderFromIntent(intent, m_projects);
                        }
                    }
                    if (m_mrchId == 0) {
                        m_mrchId = SFProjectHelper.getProjectMrchId(m_projects, 0);
                    }
                    // The options arrive as SFShippingOptionsEvent, whose listener installs the
                    // picker and the click listener on m_vgShippingOptions.
                    SFAppMrchManager.asyncGetShippingOptions(getSession(), m_mrchId);
                    m_paymentInfoDisplayHelper = SFPaymentInfoDisplayHelper.getInstance(m_order, m_ctx, m_projects);
                } else {
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title, R.string.sf_order_review_create_order_failed, R.string.sf_alert_dialog_button_positive, m_closeErrorDialogClickListener);
                }
            }
            // Runs on every resume in this layout. Both calls do nothing while m_order is null, so
            // the first pass may leave the screen empty until an order exists.
            showProductDetail();
            setShippingAddress(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Puts the order and address into the result for the caller. carryOverItems calls finish
        // itself before the default back handling runs.
        carryOverItems();
        super.onBackPressed();
    }

    private void setShippingAddress(Intent intent) {
        // Needs an order to attach the address to. The "shippingAddressEntry" extra, which is the
        // key carryOverItems writes, comes first, and the stored preference is used otherwise.
        // Either way displayShippingAddress ends by sending the order through asyncUpdateOrder.
        if (m_order != null) {
            if (intent.hasExtra("shippingAddressEntry")) {
                try {
                    String addressEntry = intent.getStringExtra("shippingAddressEntry");
                    getCod(addressEntry);
                    m_shippingAddress = PublisherOrderAddress.newFromJSON(new JSONObject(addressEntry));
                    if (m_shippingAddress != null) {
                        HAS_SHIPPING = true;
                        m_order.setShippingAddress(m_shippingAddress);
                    }
                    // On this path HAS_BILLING can only become true and is never cleared.
                    if (m_tvPayment != null && !TextUtils.isEmpty(m_tvPayment.getText())) {
                        payMethod = m_tvPayment.getText().toString();
                        HAS_BILLING = true;
                    }
                    displayShippingAddress(m_shippingAddress);
                } catch (JSONException je) {
                    sLogger.debug("failed to parse shipping address JSON: " + je);
                }
            } else {
                //get shipping address that has been pre-selected by use
                shippingAddressSharedPreferences = getSharedPreferences("shipping_address", Context.MODE_PRIVATE);
                String shippingAddressSelected = shippingAddressSharedPreferences.getString("shipping_address_selected", "");
                if (!TextUtils.isEmpty(shippingAddressSelected)) {
                    getCod(shippingAddressSelected);
                    try {
                        JSONObject jo = new JSONObject(shippingAddressSelected);
                        if (jo.toString().contains("shippingAddress")) {
                            JSONObject saJo = jo.getJSONObject("shippingAddress");
                            m_shippingAddress = PublisherOrderAddress.newFromJSON(saJo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // payMethod takes the label currently shown, and it is cleared together with
                // HAS_SHIPPING when no address is found.
                if (m_shippingAddress != null) {
                    m_order.setShippingAddress(m_shippingAddress);
                    payMethod = SFUiUtils.getValue(m_tvPayment);
                    HAS_SHIPPING = true;
                } else {
                    payMethod = "";
                    HAS_SHIPPING = false;
                }
                // HAS_BILLING follows whether any payment label is showing, whatever the address
                // outcome.
                if (SFUiUtils.isEmpty(m_tvPayment)) {
                    HAS_BILLING = false;
                } else {
                    HAS_BILLING = true;
                }
                displayShippingAddress(m_shippingAddress);
            }
        }
    }

    @Override
    protected void onPause() {
        // Mirrors the subscriptions made in onResume, so no listener stays registered after the
        // activity pauses.
        SFEventManager.unsubscribe(m_ctx, SFOrderSavedEvent.class, m_orderSavedEventListener);
        SFEventManager.unsubscribe(m_ctx, SFAccountPromotionAvailableEvent.class, m_accountPromotionAvailableEventListener);
        SFEventManager.unsubscribe(m_ctx, SFProductImageAvailableEvent.class, m_imageReceivedEventListener);
        SFEventManager.unsubscribe(m_ctx, SFAccountBindEvent.class, m_accountBindEventListener);
        SFEventManager.unsubscribe(m_ctx, SFGrantPromoEvent.class, m_grantPromotionEventListener);
        SFEventManager.unsubscribe(m_ctx, SFShippingOptionsEvent.class, m_shippingOptionsEventListener);
        super.onPause();
    }

    /************************************************************************************************************
     * event responsive
     ***********************************************************************************************************/
    public void onUpdateQuantity(int quantity) {
        // A new quantity is stored and sent to the server; the same quantity sends nothing.
        // Example: the current value is 2 and the user picks 3, so the field becomes 3, line item
        // 0 is set to 3 and asyncUpdateOrder runs behind a progress dialog.
        if (m_differentGroupQuantity != quantity) {
            m_differentGroupQuantity = quantity;
            updateOrderByQuantity(m_differentGroupQuantity);
        }
    }

    public void onUpdateShippingOpiton(String shippingCode, String shippingOption, String shippingTerm, float estShipCost) {
        // The description is kept in m_shippingOptionDsc, which m_errorAlertDialogClickListener
        // checks before carrying the items back.
        m_shippingOptionDsc = shippingOption;
        m_tvShippingType.setText(m_shippingOptionDsc);
        m_tvShippingDetail.setText(shippingTerm);
    }

    public void onApplyCouponCode(String couponCode) {
        // A code is set on the order, shown, and sent with asyncUpdateOrder. If the server rejects
        // it, onThrowableEvent reopens the dialog with the error and strips the code. A null code
        // means the dialog was dismissed, and setting IS_COUPON_DIALOG_DISMISSED then keeps
        // onThrowableEvent from reopening it.
        if (couponCode != null) {
            m_couponCode = couponCode;
            m_order.setCouponCode(m_couponCode);
            m_tvCouponCode.setText(m_couponCode);
            m_tvCouponCode.setVisibility(View.VISIBLE);
            showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait), getString(R.string.sf_progrss_order_review_coupon_code));
            SFOrderManager.asyncUpdateOrder(getSession(), m_order);
        } else {
            IS_COUPON_DIALOG_DISMISSED = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.debug("onActivityResult - requestCode: " + requestCode + "|resultCode:" + resultCode);

        // An error result sets 2101 and finishes. The request code checks below still run for the
        // same call.
        if (SFErrorCodes.isErrorResult(resultCode)) {
            sLogger.debug("Getting resultCode " + resultCode + " for requestCode " + requestCode);
            // On Error, go back one level
            setResultForFinish();
            finish();
        }
        // Result of SFShippingAddressActivity, which startShippingAddressActivity launches with
        // request 201. The "order" extra holds a whole order that replaces m_order.
        if (requestCode == 201 && resultCode == 2011) {
            sLogger.debug("From Shipping Address Activity.");
            if (data != null) {
                try {
                    String result = data.getStringExtra("order");
                    //get COD area
                    getCod(result);
                    m_order = PublisherOrder.newFromJSON(new JSONObject(result));
                    m_shippingAddress = m_order.getShippingAddress();
                    if (m_shippingAddress != null) {//shipping address
                        HAS_SHIPPING = true;
                        // displayShippingAddress also shows a progress dialog and sends the new
                        // order with asyncUpdateOrder.
                        displayShippingAddress(m_shippingAddress);
                        //get the instance of shipping option
                        String shippingOption = data.getStringExtra("sf_shipping_option_shipping_type");
                        String shippingDescription = data.getStringExtra("sf_shipping_option_description");
                        //save the selected address to preference
                        saveShippingAddressSelected(result);
                        m_tvShippingType.setText(shippingOption);
                        m_tvShippingDetail.setText(shippingDescription);
                        // Rebuilt so that the picker holds the new m_order instance rather than
                        // the one it was created with.
                        if (m_shippingOptions != null) {
                            m_shippingOptionsDialog = new SFShippingOptionsPickerDialog(this,
                                    getSession().getAppCredentials().getLocale(), m_shippingOptions, m_mrchId, m_order);
                        }
                        // Derives the payment label from the returned order's payment infos and
                        // writes it to m_tvPayment, which the HAS_BILLING check below then reads.
                        setPayMethod();
                    } else {
                        HAS_SHIPPING = false;
                    }

                    if (m_tvPayment != null && !TextUtils.isEmpty(m_tvPayment.getText())) {//billing address
                        HAS_BILLING = true;
                    } else {
                        HAS_BILLING = false;
                    }
                    if (BranetecCheckout.isIgnoreDeliverySelect()) {
                        m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountTop, m_tvSubTotalAmountTop, m_tvDiscountAmountTop, m_tvShippingAmountTop, true, m_totalImageQuantity);
                    } else {
                        m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountBottom, m_tvSubTotalAmountBottom, m_tvDiscountAmountBottom, m_tvShippingAmountBottom, false, m_totalImageQuantity);
                    }

                    // Tells the caller that the review changed, even if this screen is closed
                    // later by another path.
                    setResult(RESULT_OK);
                } catch (JSONException je) {
                    sLogger.error(je.getMessage());
                }
            }
        } else if (requestCode == 214 && resultCode == 2141) {
            // Same handling as request 201, for SFContactsListActivity launched with request 214.
            sLogger.debug("From Contact List Activity.");
            if (data != null) {
                try {
                    String result = data.getStringExtra("order");
                    //get COD area
                    getCod(result);
                    m_order = PublisherOrder.newFromJSON(new JSONObject(result));
                    m_shippingAddress = m_order.getShippingAddress();
                    if (m_shippingAddress != null) {//shipping address
                        HAS_SHIPPING = true;
                        displayShippingAddress(m_shippingAddress);
                        //get the instance of shipping option
                        String shippingOption = data.getStringExtra("sf_shipping_option_shipping_type");
                        String shippingDescription = data.getStringExtra("sf_shipping_option_description");
                        m_tvShippingType.setText(shippingOption);
                        m_tvShippingDetail.setText(shippingDescription);
                        //save the selected address to preference
                        saveShippingAddressSelected(result);
                        if (m_shippingOptions != null) {
                            m_shippingOptionsDialog = new SFShippingOptionsPickerDialog(this,
                                    getSession().getAppCredentials().getLocale(), m_shippingOptions, m_mrchId, m_order);
                        }
                        setPayMethod();
                    } else {
                        HAS_SHIPPING = false;
                    }

                    if (m_tvPayment != null && !TextUtils.isEmpty(m_tvPayment.getText())) {//billing address
                        HAS_BILLING = true;
                    } else {
                        HAS_BILLING = false;
                    }
                    if (BranetecCheckout.isIgnoreDeliverySelect()) {
                        m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountTop, m_tvSubTotalAmountTop, m_tvDiscountAmountTop, m_tvShippingAmountTop, true, m_totalImageQuantity);
                    } else {
                        m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountBottom, m_tvSubTotalAmountBottom, m_tvDiscountAmountBottom, m_tvShippingAmountBottom, false, m_totalImageQuantity);
                    }

                    setResult(RESULT_OK);
                } catch (JSONException je) {
                    sLogger.error(je.getMessage());
                }
            }
        } else if (requestCode == 214 && resultCode == RESULT_CANCELED) {
            // A cancelled contact list still reports RESULT_OK to the caller.
            setResult(RESULT_OK);
        } else if (requestCode == 200) {
            // 2001 is passed on to the caller together with its data before finishing. Any other
            // result only logs and leaves the screen open.
            if (resultCode == 2001) {
                sLogger.debug("order placement successfull, dismissing SDK!");
                setResult(resultCode, data);
                finish();
            } else {
                sLogger.debug("ATTENTION! order placement failed");
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK) {

                try {
                    // Set before parsing, so billing counts as present even if the returned order
                    // JSON fails to parse.
                    HAS_BILLING = true;
                    String orderInfo = data.getStringExtra("order");
                    m_order = PublisherOrder.newFromJSON(new JSONObject(orderInfo));
                    m_viewBillingInfoSectionDivider.setVisibility(View.VISIBLE);
                    if (BranetecCheckout.isIgnoreDeliverySelect()) {
                        m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountTop, m_tvSubTotalAmountTop, m_tvDiscountAmountTop, m_tvShippingAmountTop, true, m_totalImageQuantity);
                    } else {
                        m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountBottom, m_tvSubTotalAmountBottom, m_tvDiscountAmountBottom, m_tvShippingAmountBottom, false, m_totalImageQuantity);
                    }

                } catch (JSONException je) {
                    sLogger.debug("could not parse payment info: " + je.getMessage());
                }

            }
        } else if (requestCode == 211) {
            // Result of SFLoginActivity launched with request 211, from switch account or from
            // menu item 100. Each of the three accepted codes leads to a new order.
            if (resultCode == RESULT_OK || resultCode == 2151 || resultCode == 2111) {
                if (data != null) {
                    //if it is a returning guest who registered, grant promo
                    if (data.getIntExtra("register_bind_nornevik", 0) == 1) {
                        // A registered bind first grants matching promotions, and
                        // grantPromotionAfterRegister ends with createNewOrder as well.
                        grantPromotionAfterRegister(m_accountAvailablePromoDetail, data);
                    } else {
                        //from guest checkout for place order or login
                        createNewOrder();
                    }
                } else {
                    //from guest checkout for place order or login
                    createNewOrder();
                }

            }
        } else if (requestCode == 210 && resultCode == RESULT_OK) {
            createNewOrder();
        } else if (requestCode == 210 && resultCode == 2111) {
            // Example: the old session's email is a@x and the returned one is b@x, so a new order
            // is created. If neither session has user data, both emails stay "", they compare
            // equal, and the current order is kept.
            if (data != null) {
                SFCSession newSession = (SFCSession) data.getSerializableExtra("session");
                String newEmail = "";
                String oldEmail = "";
                if (newSession != null) {
                    if (newSession.getUserData() != null) {
                        newEmail = newSession.getUserData().getEmailAddress();
                    }
                }
                if (m_oldSession != null) {
                    if (m_oldSession.getUserData() != null) {
                        oldEmail = m_oldSession.getUserData().getEmailAddress();
                    }
                }
                if (!newEmail.equals(oldEmail)) {
                    createNewOrder();
                }
            } else {
                createNewOrder();
            }
        } else if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                try {
                    // On a parse failure m_order keeps its previous value, and the log and prices
                    // below use that.
                    m_order = PublisherOrder.newFromJSON(new JSONObject(data.getStringExtra("order")));
                } catch (JSONException e) {
                    sLogger.warn(e.toString(), e);
                }
                sLogger.debug("coupond code submitted: " + m_order.getCouponCode());
                // Refreshes the prices for the order carrying the submitted coupon.
                if (BranetecCheckout.isIgnoreDeliverySelect()) {
                    m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountTop, m_tvSubTotalAmountTop, m_tvDiscountAmountTop, m_tvShippingAmountTop, true, m_totalImageQuantity);
                } else {
                    m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountBottom, m_tvSubTotalAmountBottom, m_tvDiscountAmountBottom, m_tvShippingAmountBottom, false, m_totalImageQuantity);
                }
            }
        } else if (requestCode == 213 && resultCode == 2131) {
            sLogger.debug("From Setting Activity.");
            setResult(RESULT_OK);
        }
        // Runs after every result, whichever branch handled it.
        m_vgBillingInfo.setFocusableInTouchMode(true);
    }

    //from upgrade dialog
    public void setResultFromUpgrade(int resultCode, Intent data) {
        // Same decision as request 211, for a result that the upgrade dialog hands over by calling
        // this method directly.
        if (data != null) {
            //if it is a returning guest who registered, grant promo
            if (data.getIntExtra("register_bind_nornevik", 0) == 1) {
                grantPromotionAfterRegister(m_accountAvailablePromoDetail, data);
            } else {
                //from guest checkout for place order or login
                createNewOrder();
            }
        } else {
            //from guest checkout for place order or login
            createNewOrder();
        }

    }

    private void onLoginOptionClicked() {

        // For a guest, the login screen gets the order id, a billing creation flag, the locale as
        // "countryCode" and the phone number if known, and answers with request 204.
        if (IS_GUEST_USER) {
            Intent loginIntent = new Intent(this, SFLoginActivity.class);
            loginIntent.putExtra("orderid", m_order.getOrderId());
            loginIntent.putExtra("createBillingInfo", true);
            loginIntent.putExtra("countryCode", getSession().getAppCredentials().getLocale());
            if (m_userPhoneNumber != null) {
                loginIntent.putExtra("phoneNumber", m_userPhoneNumber);
            }
            startActivityForResult(loginIntent, 204);
        } else {
            // For a non-guest, isGuest() is false, so startBillingAddressActivity goes straight to
            // the billing screen when the session is a user.
            startBillingAddressActivity(getSession().isGuest());
            sLogger.error("Attempting to login a non-guest user!");
        }
    }

    /************************************************************************************************************
     * private methods
     ***********************************************************************************************************/

    private List<SFGenericProjectDetailWithImages> getProjectsFromIntent(Intent intent) {
        // Never returns null. A missing "project_list" extra gives an empty list; a JSON failure
        // shows an alert, and the projects parsed before the failing entry are still returned.
        List<SFGenericProjectDetailWithImages> projects = new ArrayList<SFGenericProjectDetailWithImages>();
        String[] projectsStringArray = intent.getStringArrayExtra("project_list");
        m_partnerId = intent.getStringExtra("partnerId");
        sLogger.info("m_partnerId:" + m_partnerId);
        try {
            if (projectsStringArray != null) {
                for (String project : projectsStringArray) {
                    JSONObject job = new JSONObject(project);
                    SFGenericProjectDetailWithImages projectWithImages = SFGenericProjectDetailWithImages.newFromJSON(job);
                    projects.add(projectWithImages);

                }
                return projects;
            }
        } catch (JSONException je) {
            sLogger.error(je.getMessage());
            sLogger.debug(" was not able to retrieve projects, reason: " + je.getMessage());
            m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title, R.string.sf_order_review_create_project_failed, R.string.sf_alert_dialog_button_positive, m_closeErrorDialogClickListener);
        }

        return projects;
    }

    private void getOrderFromIntent(Intent intent, List<SFGenericProjectDetailWithImages> projects) {
        // The intent order wins. Line item 0 gives the group quantity because only one project is
        // handled. If the JSON is broken, creation of a fresh order is requested instead.
        if (m_containsOrder) {
            try {
                m_order = PublisherOrder.newFromJSON(new JSONObject(intent.getStringExtra("order")));
                m_differentGroupQuantity = SFLineItemHelper.getItemQuantity(m_order, 0);//at present, we just consider one project
            } catch (JSONException e) {
                sLogger.error(e.toString(), e);
                // The guard checks the field m_projects while the call passes the argument, and
                // onResume passes that same list for both.
                if (m_projects != null) {
                    SFOrderManager.asyncCreateProjectAndOrder(getSession(), projects, m_shippingAddress);
                }
            }
        } else if (intent.getBooleanExtra("isOrderStarted", false)) {
            // An intent flagged "isOrderStarted" means creation is already running, so nothing is
            // requested and the order is expected through SFOrderSavedEvent.
            sLogger.debug("order was not yet created - need to wait while order is being created");
        } else if (m_order == null) {
            SFOrderManager.asyncCreateProjectAndOrder(getSession(), projects, m_shippingAddress);
        }
    }

    private void startBillingAddressActivity(boolean isGuest) {
        //for launching guest checkout, start login options
        //check if session available

        if (isGuest && !m_guestCheckout) {
            sLogger.debug("requesting login");
            onLoginOptionClicked();
        } else if (isGuest && m_guestCheckout && !HAVE_GUEST_EMAIL) {
            //show upgrade dialog
            sLogger.debug("starting upgrade account dialog");
            SFUpgradeAcctDialog upgradeAcctDialog = new SFUpgradeAcctDialog(m_ctx, getSession(), m_accountAvailablePromoDetail, m_shippingAddress);
            upgradeAcctDialog.show(getFragmentManager(), "");
        } else if (HAVE_GUEST_EMAIL || getSession().isUser()) {
            // The billing screen gets the order id and whatever billing address, first payment
            // info and shipping address exist as JSON extras. An extra that fails to serialize
            // only logs and leaves out the ones after it.
            Intent ccInfoIntent = new Intent(this, SFBillingInfoActivity.class);
            try {
                ccInfoIntent.putExtra("orderid", m_order.getOrderId());
                if (m_order.getBillingAddress() != null) {
                    ccInfoIntent.putExtra("billing_address", m_order.getBillingAddress().toJSON().toString());
                }
                if (m_order.getPaymentInfoList() != null) {
                    List<PublisherOrderPaymentInfo> pinfoList = m_order.getPaymentInfoList();
                    if (pinfoList.size() > 0) {
                        ccInfoIntent.putExtra("payment_info", pinfoList.get(0).toJSON().toString());
                    }
                }
                if (m_shippingAddress != null) {
                    ccInfoIntent.putExtra("shipping_address", m_shippingAddress.toJSON().toString());
                }
            } catch (JSONException je) {
                sLogger.debug("Error occurred while serializing paymentInfo" + je.getStackTrace());
            }
            startActivityForResult(ccInfoIntent, 202);
        } else {
            onLoginOptionClicked();
        }

    }

    private void updateOrderByQuantity(int quantity) {
        // Uses the field that onUpdateQuantity has just set to the same value. The result returns
        // as SFOrderSavedEvent, whose listener hides the progress dialog.
        showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait), getString(R.string.sf_progress_order_review_quantity));
        SFLineItemHelper.setQuantity(m_order, 0, m_differentGroupQuantity);
        SFOrderManager.asyncUpdateOrder(getSession(), m_order);
    }

    private JSONObject getBaseOrderReviewedProps() {
        JSONObject baseOrderProperteis;
        // Without an order the analytics properties are an empty object. Otherwise total, quantity
        // of line item 0 and coupon are always included, and category, name and sku (the sku equal
        // to the name) are looked up only when projects exist.
        if (m_order != null) {
            String amount = String.valueOf(m_order.getTotal());
            int tmpQty = SFLineItemHelper.getItemQuantity(m_order, 0);
            String quantity = String.valueOf(tmpQty);
            String coupon = m_order.getCouponCode();
            String productCategory = "";
            String productName = "";
            String sku = "";
            if (m_projects != null) {
                // The category and description lookups use the leading merchant id of the first
                // project's detail, which can differ from m_mrchId.
                Long mrchId = m_projects.get(0).getGenericProjectDetail().getLeadingMrchId();
                sLogger.debug("mrchId from hashmap :" + mrchId.longValue());
                productCategory = SFAppMrchManager.getMrchCategory(getSession(), mrchId);
                productName = SFAppMrchManager.getMrchDesc(getSession(), mrchId, tmpQty);
                sku = productName;
            }
            baseOrderProperteis = SFAnalyticsUtil.getBaseOrderProperteis(amount, quantity, productCategory, productName, sku, coupon);
        } else {
            baseOrderProperteis = new JSONObject();
        }
        return baseOrderProperteis;
    }

    private synchronized void showProductDetail() {
        // Redraws prices and product info from the current order. It reads m_projects.get(0), so
        // it needs a non-empty project list once an order exists, and it is synchronized because
        // the saved-event listener and onThrowableEvent also call it.
        if (m_order != null) {
            m_differentGroupQuantity = SFLineItemHelper.getItemQuantity(m_order, 0);//at present, we just consider one project
            if (m_projects.get(0) != null && m_projects.get(0).getImages() != null && !m_projects.get(0).getImages().isEmpty()) {
                m_differentImageQuantity = m_projects.get(0).getImages().size();//different images
            }
            // Both branches give group times image count, since the first only runs when the image
            // count is 1. Example: 2 copies of 5 images give 10, and 2 copies of 1 image give 2.
            if (m_differentImageQuantity == 1) {
                m_totalImageQuantity = m_differentGroupQuantity;
            } else {
                m_totalImageQuantity = m_differentGroupQuantity * m_differentImageQuantity;    //Total images (including the duplicates if user sets quantity > 1)
            }
            m_paymentInfoDisplayHelper = SFPaymentInfoDisplayHelper.getInstance(m_order, m_ctx, m_projects);
            if (BranetecCheckout.isIgnoreDeliverySelect()) {
                m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountTop, m_tvSubTotalAmountTop, m_tvDiscountAmountTop, m_tvShippingAmountTop, true, m_totalImageQuantity);
            } else {
                m_paymentInfoDisplayHelper.setOrderPriceDetail(m_tvTotalAmountBottom, m_tvSubTotalAmountBottom, m_tvDiscountAmountBottom, m_tvShippingAmountBottom, false, m_totalImageQuantity);
            }
            // The description is looked up with the image count, while the detail view gets the
            // group quantity and the total number of images.
            String localizedProductDesc = SFAppMrchManager.getMrchDesc(getSession(), m_mrchId, m_differentImageQuantity);
            m_orderProductDetailHelper.displayProductInfo(m_order, localizedProductDesc, m_differentGroupQuantity, m_differentImageQuantity * m_differentGroupQuantity);

        }
    }

    public void onUpgradeAccountForNornevikBind() {
        // Cancels notification 1, the id that the grant listener passes to showNotification. It
        // then marks that the bind was started from the upgrade path, so the success listener
        // calls grantPromotionAfterUpgrade.
        if (m_notificationManager != null) {
            m_notificationManager.cancel(1);
        }
        m_isCurrentActivity = false;
        //ok to register
        HAVE_GUEST_EMAIL = true;
        //bind nornevik
        String accountOid = getSession().getAccountOid();
        showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait), getResources().getString(R.string.sf_progress_bind_branetec_to_nornevik));
        // The bind result arrives as SFAccountBindEvent, whose listener hides this progress dialog
        // and shows the matching alert.
        BranetecCheckout.asyncBindAccount(m_ctx, m_activityCallbackBridge, accountOid);
    }

    private void grantPromotionAfterUpgrade(SFPromoDetail allPromos) {
        // Collects promotion ids to grant. APP promos always contribute all their keys, and a USR
        // promo contributes all its keys when any key equals a promotion id mapped from
        // m_promoTypes. Whatever the outcome, it ends by creating a new order.
        if (allPromos != null) {
            List<Long> promotionIds = new ArrayList<Long>();

            //Nornevik
            if (m_promoTypes != null && !m_promoTypes.isEmpty()) {
                // A promo type missing from the map adds a null id; the match below skips nulls.
                Map<String, Long> promotionMap = allPromos.getPromotion();
                if (promotionMap != null && !promotionMap.isEmpty()) {
                    for (String promoType : m_promoTypes) {
                        promotionIds.add(promotionMap.get(promoType));
                    }
                }
            }

            List<String> appliablePromos = new ArrayList<String>();

            //if it is a returning guest who registered, grant promo
            ArrayList<SFPromoDetail.SFPromo> promoList = allPromos.getGuestUsrPromo();
            // Example: the mapped ids are [5] and a USR promo has keys {5, 6}. Key 5 matches once,
            // so "5" and "6" are added. With ids [5, 6], both keys match and the list becomes
            // "5","6","5","6", which is sent as it is.
            for (int i = 0; i < promoList.size(); i++) {
                SFPromoDetail.SFPromo promo = promoList.get(i);
                sLogger.debug("attempting to apply promo type: " + promo.getType().name());
                sLogger.debug("attempting to apply promo ID: " + promo.getUsrPromos());
                if (promo.getType() == SFPromoDetail.SFPromoType.APP) {
                    appliablePromos.addAll(getUsablePromoIds(promo.getUsrPromos()));
                }

                if (!promotionIds.isEmpty() && promo.getType() == SFPromoDetail.SFPromoType.USR) {
                    for (Long promoId : promo.getUsrPromos().keySet()) {
                        for (Long id : promotionIds) {
                            if (id != null && promoId.compareTo(id) == 0) {
                                appliablePromos.addAll(getUsablePromoIds(promo.getUsrPromos()));
                            }
                        }

                    }
                }

            }
            for (String s : appliablePromos) {
                sLogger.debug("appliable promotion id: " + s);
            }
            if (appliablePromos.size() > 0) {
                // The grant result comes back as SFGrantPromoEvent, whose listener posts a
                // notification.
                BranetecCheckout.asyncGrantAccountPromo(getSession(), appliablePromos);
            }
        }
        // Runs even when no promo detail was ever received, so the order is recreated for the
        // current session either way.
        createNewOrder();
    }

    private void grantPromotionAfterRegister(SFPromoDetail allPromos, Intent intent) {
        // Same matching as grantPromotionAfterUpgrade, called from request 211 and
        // setResultFromUpgrade when the returned data has "register_bind_nornevik" equal to 1.
        if (allPromos != null) {
            List<Long> promotionIds = new ArrayList<Long>();

            //Nornevik
            if (m_promoTypes != null && !m_promoTypes.isEmpty()) {
                Map<String, Long> promotionMap = allPromos.getPromotion();
                if (promotionMap != null && !promotionMap.isEmpty()) {
                    for (String promoType : m_promoTypes) {
                        promotionIds.add(promotionMap.get(promoType));
                    }
                }
            }

            List<String> appliablePromos = new ArrayList<String>();

            //if it is a returning guest who registered, grant promo
            ArrayList<SFPromoDetail.SFPromo> promoList = allPromos.getGuestUsrPromo();
            for (int i = 0; i < promoList.size(); i++) {
                SFPromoDetail.SFPromo promo = promoList.get(i);
                sLogger.debug("attempting to apply promo type: " + promo.getType().name());
                sLogger.debug("attempting to apply promo ID: " + promo.getUsrPromos());
                if (promo.getType() == SFPromoDetail.SFPromoType.APP) {
                    appliablePromos.addAll(getUsablePromoIds(promo.getUsrPromos()));
                }

                if (!promotionIds.isEmpty() && promo.getType() == SFPromoDetail.SFPromoType.USR) {
                    for (Long promoId : promo.getUsrPromos().keySet()) {
                        for (Long id : promotionIds) {
                            if (id == null) {
                                continue;
                            }

                            if (promoId.compareTo(id) == 0) {
                                appliablePromos.addAll(getUsablePromoIds(promo.getUsrPromos()));
                            }
                        }
                    }
                }
            }
            for (String s : appliablePromos) {
                sLogger.debug("appliable promotion id: " + s);
            }
            if (appliablePromos.size() > 0) {
                BranetecCheckout.asyncGrantAccountPromo(getSession(), appliablePromos);
            }
        }
        createNewOrder();
    }

    private void grantPromotion(SFPromoDetail allPromos) {
        // Same matching again, used by the promotion-available listener when the stored bind
        // matches the session, and by the bind success listener when the bind was not started from
        // the upgrade path.
        if (allPromos != null) {
            List<Long> promotionIds = new ArrayList<Long>();

            //Nornevik
            if (m_promoTypes != null && !m_promoTypes.isEmpty()) {
                Map<String, Long> promotionMap = allPromos.getPromotion();
                if (promotionMap != null && !promotionMap.isEmpty()) {
                    for (String promoType : m_promoTypes) {
                        promotionIds.add(promotionMap.get(promoType));
                    }
                }

            }

            List<String> appliablePromos = new ArrayList<String>();

            //if it is a returning guest who registered, grant promo
            ArrayList<SFPromoDetail.SFPromo> promoList = allPromos.getGuestUsrPromo();
            for (int i = 0; i < promoList.size(); i++) {
                SFPromoDetail.SFPromo promo = promoList.get(i);
                sLogger.debug("attempting to apply promo type: " + promo.getType().name());
                sLogger.debug("attempting to apply promo ID: " + promo.getUsrPromos());
                if (promo.getType() == SFPromoDetail.SFPromoType.APP) {
                    appliablePromos.addAll(getUsablePromoIds(promo.getUsrPromos()));
                }

                if (!promotionIds.isEmpty() && promo.getType() == SFPromoDetail.SFPromoType.USR) {
                    for (Long promoId : promo.getUsrPromos().keySet()) {
                        for (Long id : promotionIds) {
                            if (id == null) {
                                continue;
                            }
                            if (promoId.compareTo(id) == 0) {
                                //add the user promos matching the Nornevik promotion id
                                appliablePromos.addAll(getUsablePromoIds(promo.getUsrPromos()));
                            }
                        }

                    }
                }

            }
            for (String s : appliablePromos) {
                sLogger.debug("appliable promotion id: " + s);
            }
            if (appliablePromos.size() > 0) {
                BranetecCheckout.asyncGrantAccountPromo(getSession(), appliablePromos);
            }
        }
        // Like the other grant methods, it always ends by recreating the order, so the order
        // reflects the current session after any grant.
        createNewOrder();
    }

    private void createNewOrder() {
        // Rebuilds the options menu because the session may have changed, then asks for a new
        // project and order with the current address. The result arrives as SFOrderSavedEvent.
        invalidateOptionsMenu();
        showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait), getResources().getString(R.string.sf_progress_update_order));
        SFOrderManager.asyncCreateProjectAndOrder(getSession(), m_projects, m_shippingAddress);
    }

    private void getProductPreviewImage() {
        // Asks for an image at the placeholder's size. A drawable that reports -1 for its
        // intrinsic size falls back to 120, so a placeholder of unknown size requests 120 by 120.
        Drawable placeholder = m_ivProductPreview.getDrawable();
        final int width = placeholder.getIntrinsicWidth() != -1 ? placeholder
                .getIntrinsicWidth() : 120;
        final int height = placeholder.getIntrinsicHeight() != -1 ? placeholder
                .getIntrinsicHeight() : 120;
        sLogger.debug("preview width: " + width + " X preview height: " + height);
        SFOrderManager.asyncGetProductImage(this, m_projects.get(0).getProductImageUri(), width, height);
    }

    /************************************************************************************************************
     * event listeners
     ***********************************************************************************************************/

    private View.OnClickListener m_vgShippingAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An existing address opens the contact source dialog in its existing mode.
            if (m_shippingAddress != null) {
                startShippingAddress(true);
            } else {
                startShippingAddress(false);
            }
        }
    };

    private View.OnClickListener m_vgProductDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SFUserPopupWindowUtils.quantitySelected(m_activity, getFragmentManager());
        }
    };

    private View.OnClickListener m_vgBillingInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // m_cod is passed along, so billing selection can take the COD area of the chosen
            // address into account.
            SFActivityUtils.startBillingInfo(m_activity, getFragmentManager(), m_cod);
        }
    };

    private View.OnClickListener m_vgCouponCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the dismissed flag so the dialog opens, prefilled with the current
            // m_couponCode and without an error.
            IS_COUPON_DIALOG_DISMISSED = false;
            displayCouponCodeDilog(null);
        }
    };

    private View.OnClickListener m_btnPlaceOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick();
        }
    };

    public DialogInterface.OnClickListener m_errorAlertDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no order the screen is cancelled. With an order but no shipping options or no
            // chosen option description, the order and address are handed back to the caller.
            // Otherwise the dialog just closes.
            if (m_order == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (m_shippingOptions == null || m_shippingOptionDsc == null) {
                carryOverItems();
            }
        }
    };

    //get the account available promotion
    private SFIEventListener<SFAccountPromotionAvailableEvent> m_accountPromotionAvailableEventListener = new SFIEventListener<SFAccountPromotionAvailableEvent>() {

        @Override
        public void onEvent(SFAccountPromotionAvailableEvent event) {
            sLogger.debug("****************The event of getting account available promotion*****************");
            if (event != null) {
                //hold promoDetail all the time
                m_accountAvailablePromoDetail = event.getAccountPromo();
                String accountOid = getSession().getAccountOid();
                m_accountOid = SFUiUtils.getAccountId(m_ctx);
                sLogger.debug("--------------------accountOid----------------------" + m_accountOid);
                // Grants right away only when the stored MD5 equals the MD5 of the session's
                // account oid, that is when this account is the one bound earlier.
                if (!TextUtils.isEmpty(accountOid) && !TextUtils.isEmpty(m_accountOid) && SFUserUtil.generateMD5sum(accountOid).equals(m_accountOid)) {
                    grantPromotion(m_accountAvailablePromoDetail);
                }
            }
        }
    };

    //order create and update event
    private SFIEventListener<SFOrderSavedEvent> m_orderSavedEventListener = new SFIEventListener<SFOrderSavedEvent>() {
        @Override
        public void onEvent(SFOrderSavedEvent ev) {
            sLogger.debug("****************The onOrderUpdateResponse method execute*****************");
            // Replaces the order with the server's copy and redraws. The address padding matches
            // displayShippingAddress but sends no further update, so a saved event does not start
            // another save.
            if (ev != null && ev.getSaveOrderResult() != null) {
                m_order = ev.getSaveOrderResult().getOrder();
                showProductDetail();
                if (m_order != null) {
                    m_shippingAddress = m_order.getShippingAddress();
                    if (m_shippingAddress != null) {
                        if (TextUtils.isEmpty(m_shippingAddress.getStreet1())) {//For display spicify shipping address
                            m_vgShippingAddress.setPadding(0, 20, 0, 50);
                        } else {
                            m_vgShippingAddress.setPadding(0, 10, 0, 20);
                        }
                        SFShippingAddressHelper.getInstance(m_vgShippingAddress).setAddressDisplay(m_shippingAddress);
                        HAS_SHIPPING = true;

                    } else {
                        HAS_SHIPPING = false;
                    }

                }
                // HAS_BILLING is set true after setPayMethod whatever the payment label says, and
                // payMethod takes the label just written.
                setPayMethod();
                HAS_BILLING = true;
                payMethod = SFUiUtils.getValue(m_tvPayment);
            }
            // Hides the progress dialog shown before each create or update request, even when the
            // event carries no order.
            hideProgressDialog();
        }
    };

    //for close the product review and return to m_activity which called SFCheckout or order review itself.
    private View.OnClickListener m_closeErrorDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((m_alertDialog != null) && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            // Result 2101 through setResultForFinish, the same code used for the back key and the
            // up button.
            setResultForFinish();
            finish();
        }
    };
    private View.OnClickListener m_closeFailureDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only dismisses the dialog and leaves the screen open.
            if ((m_alertDialog != null) && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
        }
    };
    //add for login or register nornevik by pays channel
    //for activity callback
    private SFActivityCallbackBridge m_activityCallbackBridge;
    //determine current activity in this for multiple screen
    private boolean m_isCurrentActivity = true;

    private View.OnClickListener m_bindNornevikSuccessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            //bind nornevik success, grant the promotion if it exists
            if (m_isCurrentActivity) {
                grantPromotion(m_accountAvailablePromoDetail);
            } else {
                grantPromotionAfterUpgrade(m_accountAvailablePromoDetail);
            }

        }
    };

    private View.OnClickListener m_bindNornevikFailureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            // A failed or declined bind does not stop the checkout: the order goes on to
            // prepareToPlaceOrder.
            invalidateOptionsMenu();
            //bind nornevik failure, continue to place order
            prepareToPlaceOrder();
        }
    };
    private View.OnClickListener m_switchAccountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            invalidateOptionsMenu();
            // Answered in onActivityResult under request 211, which always ends in a new order.
            m_activity.startActivityForResult(new Intent(m_activity, SFLoginActivity.class), 211);
        }
    };
    private View.OnClickListener m_placeOrderDialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            // The user chose to go on with the current account even though it is not the bound
            // one.
            prepareToPlaceOrder();
        }
    };

    //bind account and authorize user
    private SFIEventListener<SFAccountBindEvent> m_accountBindEventListener = new SFIEventListener<SFAccountBindEvent>() {

        @Override
        public void onEvent(SFAccountBindEvent event) {
            if (event != null) {
                // Result 1 stores the MD5 of the account oid together with the promo types and
                // shows the success alert with the user's email. Results 32001, 32002 and any
                // other code each show their own message with two actions: continue placing the
                // order, or switch account.
                int bindResultCode = event.getResultCode();
                sLogger.debug("bindResultCode:" + bindResultCode);
                String accountOid = event.getAccountOid();
                hideProgressDialog();
                if (bindResultCode == 1) {
                    //binding already done from branetec checkout so we set up nornevik on this device and 
                    //prompt user to set up nornevik on other devices.
                    sLogger.debug("Bind branetec account to nornevik account successfully." + SFUserUtil.generateMD5sum(accountOid));
                    // save md5sum of account id in shared pref
                    SFUiUtils.setNornevikBind(m_ctx, SFUserUtil.generateMD5sum(accountOid), SFUiUtils.getPromoTypes(m_ctx));
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip, getString(R.string.sf_order_review_dialog_message_bind_nornevik_success) + getSession().getUserData().getEmailAddress() + getString(R.string.sf_order_review_dialog_message_bind_nornevik_success02), R.string.sf_alert_dialog_button_positive, m_bindNornevikSuccessClickListener);
                } else if (bindResultCode == 32001) { //not registed in nornevik
                    //register nornevik.
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2, R.string.sf_order_review_dialog_message_bind_nornevik_failure_32001, R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative, R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive_32001, m_bindNornevikFailureClickListener, m_switchAccountClickListener);
                } else if (bindResultCode == 32002) { //not binded by nornevik.
                    //bind the nornevik account and branetec account.
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2, R.string.sf_order_review_dialog_message_bind_nornevik_failure_32002, R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative, R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive, m_bindNornevikFailureClickListener, m_switchAccountClickListener);
                } else {
                    //toast failure
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2, R.string.sf_order_review_dialog_message_bind_nornevik_failure, R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative, R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive, m_bindNornevikFailureClickListener, m_switchAccountClickListener);
                }
            }
        }
    };
    private SFIEventListener<SFGrantPromoEvent> m_grantPromotionEventListener = new SFIEventListener<SFGrantPromoEvent>() {

        @Override
        public void onEvent(SFGrantPromoEvent event) {
            if (event != null) {
                // The message depends on whether the session user has an email, and the
                // notification is posted with id 1, which onUpgradeAccountForNornevikBind cancels.
                String subText = getSession().getUserData().getEmailAddress();
                if (TextUtils.isEmpty(subText)) {
                    m_notificationManager = showNotification(m_ctx, R.drawable.sf_ic_notify_branetec_v01, getString(R.string.sf_notification_title), getString(R.string.sf_grant_promotion_notification_no_email), 208, SFAccountPromotionActivity.class, 1);
                } else {
                    m_notificationManager = showNotification(m_ctx, R.drawable.sf_ic_notify_branetec_v01, getString(R.string.sf_notification_title), getString(R.string.sf_grant_promotion_notification_has_email), subText, 208, SFAccountPromotionActivity.class, 1);
                }
            }
        }
    };

    //the product's shipping options from the print server, when delivery select came first
    private SFIEventListener<SFShippingOptionsEvent> m_shippingOptionsEventListener = new SFIEventListener<SFShippingOptionsEvent>() {
        @Override
        public void onEvent(SFShippingOptionsEvent event) {
            // Replaces any earlier options, including the built-in set. A null value leaves the
            // previous picker and click listener in place.
            m_shippingOptions = event.getShippingOptions();
            if (m_shippingOptions != null) {
                displayShippingOptions(m_shippingOptions);
            }
        }
    };

    private SFIEventListener<SFProductImageAvailableEvent> m_imageReceivedEventListener = new SFIEventListener<SFProductImageAvailableEvent>() {
        @Override
        public void onEvent(SFProductImageAvailableEvent event) {
            sLogger.debug("****************The event of receiving the images*****************");
            // Sets the preview bitmap, or the placeholder when the event carries none.
            onImageReceived(event);
        }
    };
    private View.OnClickListener m_menuItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            /*************   Android Menu Item Click   *************/
            if (v.getId() == R.id.sf_ll_view_my_account) {
                sLogger.info("****************my account*****************");
                SFUserPopupWindowUtils.myAccount(m_popupWindow, findViewById(R.id.sf_menu_session), getSession(), m_activity, getFragmentManager());
            } else if (v.getId() == R.id.sf_ll_view_switch_account) {
                sLogger.info("****************switch account*****************");
                SFUserPopupWindowUtils.dismissPopupWindow(m_popupWindow, findViewById(R.id.sf_menu_session));
                m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip3, R.string.sf_window_switch_account_tip, R.string.sf_window_cancel, R.string.sf_menu_switch_account, m_closeFailureDialogClickListener, m_switchAccountClickListener);
            } else if (v.getId() == R.id.sf_ll_window_login) {
                sLogger.info("****************login*****************");
                SFUserPopupWindowUtils.login(m_popupWindow, findViewById(R.id.sf_menu_no_session), m_activity);
            } else if (v.getId() == R.id.sf_ll_view_setting) {
                sLogger.info("****************setting*****************");
                if (getSession() != null && !TextUtils.isEmpty(getSession().getSessionUserId())) {
                    SFUserPopupWindowUtils.dismissPopupWindow(m_popupWindow, findViewById(R.id.sf_menu_session));
                } else {
                    SFUserPopupWindowUtils.dismissPopupWindow(m_popupWindow, findViewById(R.id.sf_menu_no_session));
                }
                startActivityForResult(new Intent(m_activity, SFSettingActivity.class), 213);
            } else if (v.getId() == R.id.sf_ll_view_order_history) {
                sLogger.info("****************order history*****************");
                SFUserPopupWindowUtils.myOrder(m_popupWindow, findViewById(R.id.sf_menu_session), m_activity);
            }
        }

    };
    //handles the result of the alipay payment (what 1) and alipay login (what 2)
    @SuppressLint("HandlerLeak")
    private Handler m_alipayHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj must be the result String for both message kinds.
            SFAlipayResult cr = new SFAlipayResult((String) msg.obj, m_activity);
            switch (msg.what) {
                case 1: {
                    String result = (String) msg.obj;
                    Map<String, String> payMap = SFAlipayUtils.getAlipayResult(result, m_activity);
                    String resultStatus = payMap.get("resultStatus");
                    String success = payMap.get("success");
                    // Only status "9000" with success equal to the text "true" including its quote
                    // marks places the order, reports analytics and opens the confirmation.
                    // "6001", "4001" and "4000" each show an alert with their string resource, and
                    // any other status does nothing.
                    if (!TextUtils.isEmpty(resultStatus) && "9000".equals(resultStatus) && !TextUtils.isEmpty(success) && "\"true\"".equals(success)) {
                        SFOrderManager.asyncPlaceOrder(m_ctx, m_order, m_partnerId);
                        analytics();
                        BranetecCheckout.createOrderConfirm(m_activity, orderAsString());
                    } else if (!TextUtils.isEmpty(resultStatus) && "6001".equals(resultStatus)) {
                        m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title, R.string.sf_order_review_alipay_cancel, R.string.sf_alert_dialog_button_positive, m_closeFailureDialogClickListener);
                    } else if (!TextUtils.isEmpty(resultStatus) && "4001".equals(resultStatus)) {
                        m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title, R.string.sf_order_review_alipay_parameter_error, R.string.sf_alert_dialog_button_positive, m_closeFailureDialogClickListener);
                    } else if (!TextUtils.isEmpty(resultStatus) && "4000".equals(resultStatus)) {
                        m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title, R.string.sf_order_review_alipay_repeat_submit, R.string.sf_alert_dialog_button_positive, m_closeFailureDialogClickListener);
                    }
                    break;
                }
                case 2: {
                    // Logs the parsed result and does nothing else.
                    sLogger.info("mHandler alipay login execute." + cr.getResult());
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Start shipping address screen.
     *
     * @param isExist
     */
    private void startShippingAddress(boolean isExist) {
        // The dialog gets whether an address already exists. The resulting choice is presumably
        // returned through the public startShippingAddressActivity.
        SFSelectContactSourceDialog contactSourceDialog = new SFSelectContactSourceDialog(isExist);
        contactSourceDialog.show(getFragmentManager(), getString(R.string.sf_contacts_txt));
    }

    /**
     * Save shipping address(JSON format) that has been selected by user.
     *
     * @param result
     */
    private void saveShippingAddressSelected(final String result) {
        // Runs as a transient SFITask that stores the whole order JSON. commit writes it before
        // the task ends, and readers later take the nested "shippingAddress" object out of it.
        SFTaskService.enqueueTask(m_ctx, new SFITask() {
            @Override
            public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                shippingAddressSharedPreferences = getSharedPreferences("shipping_address", Context.MODE_PRIVATE);
                SharedPreferences.Editor shippingAddressEditor = shippingAddressSharedPreferences.edit();
                shippingAddressEditor.putString("shipping_address_selected", result);
                shippingAddressEditor.commit();
            }

        }, SFTaskService.Type.TRANSIENT);
    }

    /**
     * Observe data return from shipping address screen.
     *
     * @param result
     */
    private void getCod(final String result) {
        //observe data return from shipping address screen.
        SFTaskService.enqueueTask(m_ctx, new SFITask() {
            // Sets m_cod from the task, not before getCod returns. Province and city come from a
            // nested "shippingAddress" object when the text mentions one, and from the top level
            // otherwise.
            public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                boolean empty = TextUtils.isEmpty(result);
                try {
                    if (!empty) {
                        JSONObject jo = new JSONObject(result);
                        //parse result as JSONObject
                        if (jo.toString().contains("shippingAddress")) {
                            JSONObject saJo = jo.optJSONObject("shippingAddress");
                            String province = "";
                            String city = "";
                            if (saJo.toString().contains("province")) {
                                province = saJo.optString("province");
                                sLogger.debug("province selected:" + province);
                            }
                            if (saJo.toString().contains("city")) {
                                city = saJo.optString("city");
                                sLogger.debug("city selected:" + city);
                            }
                            // Both names must be non-empty, and they are compared after trimming
                            // on both sides. Example: province " P " and city "C" match an entry
                            // with "P" and "C ". When several entries match, the last one wins,
                            // and with no match m_cod keeps its old value.
                            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && provinceAndCities != null && !provinceAndCities.isEmpty()) {
                                for (SFProvinceAndCity cProvinceAndCity : provinceAndCities) {
                                    if (province.trim().equals(cProvinceAndCity.getProvince().trim()) && city.trim().equals(cProvinceAndCity.getCity().trim())) {
                                        m_cod = cProvinceAndCity.getCod();
                                        sLogger.debug("cod:" + m_cod);
                                    }
                                }
                            }
                        } else {
                            String province = "";
                            String city = "";
                            if (jo.toString().contains("province")) {
                                province = jo.optString("province");
                                sLogger.debug("province selected:" + province);
                            }
                            if (jo.toString().contains("city")) {
                                city = jo.optString("city");
                                sLogger.debug("city selected:" + city);
                            }
                            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && provinceAndCities != null && !provinceAndCities.isEmpty()) {
                                for (SFProvinceAndCity cProvinceAndCity : provinceAndCities) {
                                    if (province.trim().equals(cProvinceAndCity.getProvince().trim()) && city.trim().equals(cProvinceAndCity.getCity().trim())) {
                                        m_cod = cProvinceAndCity.getCod();
                                        sLogger.debug("cod:" + m_cod);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    sLogger.error(e.getMessage());
                }
            }
        }, SFTaskService.Type.TRANSIENT);
    }

    /************************************************************************************************************
     * Android Menu methods
     ***********************************************************************************************************/
    @SuppressLint("InlinedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A session with a user id gets the session menu, and anything else gets the menu built by
        // SFUserPopupWindowUtils.
        if (getSession() != null && !TextUtils.isEmpty(getSession().getSessionUserId())) {
            getMenuInflater().inflate(R.menu.sf_menu_user_with_session, menu);
        } else {
            SFUserPopupWindowUtils.createOptionsMenu(getSession(), menu, this);
        }

        return true;
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and rebuilt on every prepare, so invalidateOptionsMenu calls after login, bind
        // or new order show the menu for the current session.
        menu.clear();
        if (getSession() != null && !TextUtils.isEmpty(getSession().getSessionUserId())) {
            getMenuInflater().inflate(R.menu.sf_menu_user_with_session, menu);
        } else {
            SFUserPopupWindowUtils.createOptionsMenu(getSession(), menu, this);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The hardware menu key opens the same popup as the action bar item, anchored to the
        // session or no-session item.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            /*************   Android Menu Dialog Begin   *************/
            if (getSession() != null && !TextUtils.isEmpty(getSession().getSessionUserId())) {
                m_popupWindow = new SFUserPopupWindow(this, m_menuItemClickListener, true, 2);
                if (m_popupWindow != null) {
                    m_popupWindow.showAtLocation((View) findViewById(R.id.sf_menu_session), Gravity.RIGHT | Gravity.TOP, 0, 212);
                }
            } else {
                m_popupWindow = new SFUserPopupWindow(this, m_menuItemClickListener, false, 2);
                if (m_popupWindow != null) {
                    m_popupWindow.showAtLocation((View) findViewById(R.id.sf_menu_no_session), Gravity.RIGHT | Gravity.TOP, 0, 212);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // An initial back key press finishes with 2101 without calling super, so repeats are
            // passed to super instead.
            setResultForFinish();
            finish();
        } else {
            /*************   Android Menu Dialog End   *************/
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        sLogger.debug("The item selected:" + item.getTitle().toString());
        if (item.getItemId() == R.id.sf_menu_no_session) {
            m_popupWindow = new SFUserPopupWindow(this, m_menuItemClickListener, false, 2);
            if (m_popupWindow != null) {
                m_popupWindow.showAtLocation((View) findViewById(R.id.sf_menu_no_session), Gravity.RIGHT | Gravity.TOP, 0, 212);
            }
        } else if (item.getItemId() == R.id.sf_menu_session) {
            m_popupWindow = new SFUserPopupWindow(this, m_menuItemClickListener, true, 2);
            if (m_popupWindow != null) {
                m_popupWindow.showAtLocation((View) findViewById(R.id.sf_menu_session), Gravity.RIGHT | Gravity.TOP, 0, 212);
            }
        } else if (item.getItemId() == android.R.id.home) {
            setResultForFinish();
            finish();
        } else {
            // Item 100 opens the login screen with request 211, and the item is still passed to
            // super.
            if (item.getItemId() == 100) {
                m_activity.startActivityForResult(new Intent(m_activity, SFLoginActivity.class), 211);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void setResultForFinish() {
        // 2101 is the code this screen returns whenever it is closed without placing the order:
        // back key, up button, error alerts and error results.
        setResult(2101);
    }

    private void initWidget() {
        // Looks up every view once. The listeners attached here close over fields that other code
        // replaces later, such as m_shippingAddress and m_cod, so they always read the current
        // values.
        m_llOrderPriceTop = (LinearLayout) findViewById(R.id.sf_ll_order_review_head_preview);
        m_ivProductPreview = (ImageView) findViewById(R.id.sf_iv_order_review_product_preview);
        m_tvProductQuantity = (TextView) findViewById(R.id.sf_tv_order_review_product_quantity);
        m_tvTotalAmountTop = (TextView) findViewById(R.id.sf_tv_order_review_total_amount_top);
        m_tvSubTotalAmountTop = (TextView) findViewById(R.id.sf_tv_order_review_subtotal_amount_top);
        m_tvDiscountAmountTop = (TextView) findViewById(R.id.sf_tv_order_review_discount_amount_top);
        m_tvShippingAmountTop = (TextView) findViewById(R.id.sf_tv_order_review_shipping_amount);
        m_viewShippingAddressSectionDivider = findViewById(R.id.sf_view_order_review_divider04);
        m_viewBillingInfoSectionDivider = findViewById(R.id.sf_view_order_review_divider05);
        m_viewBillingFinalPayBottomDivider = findViewById(R.id.sf_view_order_review_divider07);

        // shipping address
        m_vgShippingAddress = (ViewGroup) findViewById(R.id.sf_include_order_review_shipping_address);
        m_vgShippingAddress.setOnClickListener(m_vgShippingAddressClickListener);
        //product detail
        m_vgProductDetailDisplay = (ViewGroup) findViewById(R.id.sf_rl_order_reivew_product);
        m_orderProductDetailHelper = new SFOrderProductDetailHelper(m_vgProductDetailDisplay);
        m_vgProductDetailDisplay.setOnClickListener(m_vgProductDetailClickListener);
        //shipping option
        m_vgShippingOptions = (ViewGroup) findViewById(R.id.sf_rl_order_review_shipping_option);
        m_tvShippingType = (TextView) findViewById(R.id.sf_tv_order_review_shipping_option_title);
        m_tvShippingDetail = (TextView) findViewById(R.id.sf_tv_order_review_shipping_option_preview);

        //billing info
        m_vgBillingInfo = (ViewGroup) findViewById(R.id.sf_rl_order_review_billing_info_display);
        m_vgBillingInfo.setOnClickListener(m_vgBillingInfoClickListener);
        m_tvPayment = (TextView) findViewById(R.id.sf_tv_order_review_billing_info_preview);
        //coupon code
        ViewGroup m_vgCouponCode = (ViewGroup) findViewById(R.id.sf_rl_order_review_coupon_code);
        m_tvCouponCode = (TextView) findViewById(R.id.sf_tv_order_review_coupon_code_preview);
        m_vgCouponCode.setOnClickListener(m_vgCouponCodeClickListener);
        //final payment display

        m_vgOrderFinalPayment = (ViewGroup) findViewById(R.id.sf_rl_order_review_final_payment_display);
        m_tvSubTotalAmountBottom = (TextView) findViewById(R.id.sf_tv_order_review_subtotal_amount_bottom_value);
        m_tvDiscountAmountBottom = (TextView) findViewById(R.id.sf_tv_order_review_discount_amount_bottom_value);
        m_tvShippingAmountBottom = (TextView) findViewById(R.id.sf_tv_order_review_shipping_amount_bottom_value);
        m_tvTotalAmountBottom = (TextView) findViewById(R.id.sf_tv_order_review_total_amount_bottom_value);
        m_btnPlaceOrderBottom = (Button) findViewById(R.id.sf_btn_order_review_place_order_bottom);
        //place order button
        m_btnPlaceOrderBottom.setOnClickListener(m_btnPlaceOrderClickListener);
    }

    private void displayShippingOptions(ShippingOptions shippingOptions) {
        // The click listener reads m_shippingOptionsDialog when clicked, so the picker rebuilt in
        // onActivityResult is the one that gets shown.
        m_shippingOptionsDialog = new SFShippingOptionsPickerDialog(m_ctx,
                getSession().getAppCredentials().getLocale(), shippingOptions, m_mrchId, m_order);
        m_vgShippingOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_shippingOptionsDialog.show(getFragmentManager(), getString(R.string.sf_order_shipping_options_txt));
            }
        });
    }

    private void displayCouponCodeDilog(String errorCode) {
        // An error code means the server rejected the coupon: the order's code is blanked and its
        // label hidden before the dialog reopens with the error.
        if (errorCode != null) {
            m_order.setCouponCode("");
            m_tvCouponCode.setVisibility(View.INVISIBLE);
        }
        // A dialog dismissed with no code is not reopened for later errors until the coupon row is
        // tapped again.
        if (!IS_COUPON_DIALOG_DISMISSED) {
            SFCouponCodeDialog ccd = new SFCouponCodeDialog(m_couponCode, errorCode);
            ccd.show(getFragmentManager(), "Enter coupon code");
        }
    }

    private void onButtonClick() {
        // Each tap moves one step: address first, then billing, then account checks and finally
        // placing the order.
        if (!HAS_SHIPPING) {
            startShippingAddress(false);
        } else if (!HAS_BILLING) {
            SFActivityUtils.startBillingInfo(m_activity, getFragmentManager(), m_cod);
        } else {
            if (BranetecCheckout.isGuestCheckoutEnabled()) {
                // With guest checkout, a guest that has neither upgraded nor a stored bind is
                // offered the upgrade. A stored bind while the session has no account oid is
                // offered the upgrade too. Otherwise the order goes on to be placed.
                if (getSession() != null && getSession().isGuest() && !HAVE_GUEST_EMAIL && TextUtils.isEmpty(m_accountOid)) {
                    SFUserPopupWindowUtils.userUpgrade(m_ctx, getSession(), m_accountAvailablePromoDetail, m_shippingAddress, getFragmentManager());
                } else {
                    String accountOid = getSession().getAccountOid();
                    if (!TextUtils.isEmpty(m_accountOid) && TextUtils.isEmpty(accountOid)) {
                        SFUserPopupWindowUtils.userUpgrade(m_ctx, getSession(), m_accountAvailablePromoDetail, m_shippingAddress, getFragmentManager());
                    } else {
                        prepareToPlaceOrder();
                    }
                }

            } else {
                String accountOid = getSession().getAccountOid();
                m_accountOid = SFUiUtils.getAccountId(m_ctx);
                sLogger.info("--------------------accountOid----------------------" + m_accountOid);
                // Without guest checkout: no stored bind but an account oid starts a bind; a
                // stored bind equal to the MD5 of the account oid places the order; any other
                // combination asks the user to continue or switch account.
                if (TextUtils.isEmpty(m_accountOid) && !TextUtils.isEmpty(accountOid)) {
                    //acountOid is not saved,it means it is not for bind account, need bind account first
                    showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait), getResources().getString(R.string.sf_progress_bind_branetec_to_nornevik));
                    BranetecCheckout.asyncBindAccount(m_ctx, m_activityCallbackBridge, accountOid);
                } else if (!TextUtils.isEmpty(accountOid) && !TextUtils.isEmpty(m_accountOid) && SFUserUtil.generateMD5sum(accountOid).equals(m_accountOid)) {
                    //accountOid is already binded by nornevik, it means it is the binded account.
                    prepareToPlaceOrder();
                } else {
                    //accountOid is not the one binded by nornevik, it means current account is not the one binded by nornevik.
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip, R.string.sf_order_review_dialog_message_not_bind, R.string.sf_order_review_dialog_titile_not_bind_nornevik_negative, R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive, m_placeOrderDialogClickListener, m_switchAccountClickListener);
                }

            }
        }
    }

    private void prepareToPlaceOrder() {
        //if both billing and shipping info available, place order
        if (HAS_BILLING && HAS_SHIPPING) {
            // Still checks both flags, because the bind and dialog paths can reach this method
            // without going through onButtonClick's checks.
            sLogger.debug("order is ready, proceeding to place order");
            placeOrder();
        }
        //go to shippingAddress screen
        else {
            sLogger.debug("no shipping info, starting shipping address activity");
            // Opens the plain address screen with its existing address.
            startShippingAddressActivity(false, false);
        }
    }

    private ArrayList<String> getUsablePromoIds(Map<Long, String> unsortedPromos) {
        ArrayList<String> appliablePromos = new ArrayList<String>();
        // Only the keys are used, turned into decimal strings in the map's iteration order.
        // Example: {17: x, 42: y} gives "17","42", and an empty map gives an empty list.
        for (long key : unsortedPromos.keySet()) {
            appliablePromos.add(key + "");
        }
        return appliablePromos;
    }

    private void carryOverItems() {
        Intent carryOverIntent = new Intent();
        try {
            if (m_order != null) {
                carryOverIntent.putExtra("order", m_order.toJSON().toString());
            }

            if (m_shippingAddress != null) {
                carryOverIntent.putExtra("shippingAddressEntry", m_shippingAddress.toJSON().toString());
            }

            // Result code 0 is RESULT_CANCELED, returned with the order and address so the caller
            // can keep them. If serialization fails, nothing is set and the screen stays open.
            setResult(0, carryOverIntent);
            finish();
        } catch (JSONException je) {
            sLogger.error("failed to parse shippingInfo JSON:" + je);
        }
    }

    private void displayShippingAddress(PublisherOrderAddress shippingAddress) {
        if (shippingAddress != null) {
            // An address without a first street line gets more vertical padding, for example 20
            // and 50 instead of 10 and 20.
            if (TextUtils.isEmpty(shippingAddress.getStreet1())) {//For display spicify shipping address
                m_vgShippingAddress.setPadding(0, 20, 0, 50);
            } else {
                m_vgShippingAddress.setPadding(0, 10, 0, 20);
            }
            SFShippingAddressHelper.getInstance(m_vgShippingAddress).setAddressDisplay(shippingAddress);
            // Every displayed address is also sent to the server, and the reply comes back through
            // SFOrderSavedEvent.
            showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait), getResources().getString(R.string.sf_progress_update_order));
            SFOrderManager.asyncUpdateOrder(getSession(), m_order);
        }
    }

    /**
     * Obtain the province and city lists
     */
    private void asyncObtainProvinceAndCity() {
        // Reads the province names, the province and city entries and the province array from
        // SFProvinceAndCityUtils. provinces is read a second time when the first read gave
        // nothing.
        SFProvinceAndCityUtils cpacu = new SFProvinceAndCityUtils(m_ctx);
        provinceList = cpacu.getProvinceList();
        if (provinceList == null || provinceList.isEmpty()) {
            cpacu.getProvinceList();
        }
        provinceAndCities = cpacu.getcProvinceAndCities();
        if (provinceAndCities == null || provinceAndCities.isEmpty()) {
            cpacu.getcProvinceAndCities();
        }
        provinces = cpacu.getProvinces();
        if (provinces == null || provinces.length == 0) {
            provinces = cpacu.getProvinces();
        }
    }

    private void analytics() {
        // Analytics failures are logged and never stop the order flow.
        if (ANALYTICS_INSTANCE != null) {
            try {
                JSONObject props = getBaseOrderReviewedProps();
                props = SFAnalyticsUtil.getOrderReviewedSuccessProps(props);
                ANALYTICS_INSTANCE.reportOrderReviewedEvent(props);
            } catch (Exception e) {
                sLogger.warn(e.toString(), e);
            }
        }
    }

    private void onImageReceived(SFProductImageAvailableEvent event) {
        if (event != null) {
            m_productPreveiwBitmap = event.getBitmap();
            if (m_productPreveiwBitmap != null) {
                // Caps the preview at 120 by 120 without adjusting the view bounds. A null bitmap
                // shows the placeholder drawable.
                m_ivProductPreview.setAdjustViewBounds(false);
                m_ivProductPreview.setMaxHeight(120);
                m_ivProductPreview.setMaxWidth(120);
                m_ivProductPreview.setImageBitmap(m_productPreveiwBitmap);
            } else {
                m_ivProductPreview.setImageResource(R.drawable.sf_ic_thumbnail_placeholder);
            }
        }
    }

    private void setPayMethod() {
        List<PublisherOrderPaymentInfo> popis = m_order.getPaymentInfoList();
        if (popis != null && !popis.isEmpty()) {
            for (PublisherOrderPaymentInfo popi : popis) {
                // The last payment info decides the label. A type contained in ALP's string form
                // selects the alipay label and anything else the COD label. With no payment infos,
                // the previous payMethod is written again.
                if (SFConstants.SFBillingOption.ALP.toString().contains(popi.getPaymentType())) {
                    payMethod = getString(R.string.sf_order_review_select_payment_method_alipay);
                } else {
                    payMethod = getString(R.string.sf_order_review_select_payment_method_cod);
                }
            }
        }
        m_tvPayment.setText(payMethod);
    }

    private void continuePlaceOrder() {
        SFReportingManager.setCurrentLoginType(SFReportingManager.EnumLoginType.ReturningUser);
        // Chooses between alipay and COD by comparing payMethod with the localized alipay label.
        if (!TextUtils.isEmpty(payMethod) && payMethod.equals(getString(R.string.sf_order_review_select_payment_method_alipay))) {//The choosen alipay
            if (m_order != null && !m_order.getPaymentInfoList().isEmpty()) {
                // The first payment info's card holder name is passed as the alipay signature. The
                // outcome is posted to m_alipayHandler.
                String signature = m_order.getPaymentInfoList().get(0).getCardHolderName();
                SFAlipayUtils.alipay(this, m_alipayHandler, signature);
            }
        } else {//The choosen COD
            // COD places the order right away, reports analytics and opens the confirmation with
            // the order JSON.
            SFOrderManager.asyncPlaceOrder(m_ctx, m_order, m_partnerId);
            analytics();
            BranetecCheckout.createOrderConfirm(m_activity, orderAsString());
        }
    }

    /**
     * Places the order once billing and shipping info are available
     */
    private void placeOrder() {
        //Check the mobile data network status
        String uploadPref = SFPreferenceManager.getUploadNetworkPreference(this);
        sLogger.debug("Selected upload network is '" + uploadPref + "'");

        // The preference "all" goes on directly. Any other value shows SFDataUseAlertDialog, and
        // closing it calls onDataUseAlertClose, which goes on as well.
        if ("all".equals(uploadPref)) {
            //If any upload network is allowed, then place order
            continuePlaceOrder();
        } else {
            //If the selected upload network is only WIFI,then it needs try to check the network.
            DialogFragment dialog = new SFDataUseAlertDialog();
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Called when the data use alert is closed, then place order
     */
    public void onDataUseAlertClose() {
        // Continues placing the order once the data use alert is closed.
        continuePlaceOrder();
    }

    @Override
    protected void onThrowableEvent(SFThrowableEvent ev) {
        // Hides the progress dialog of the request that failed and reports the failure to
        // analytics before handling the error.
        hideProgressDialog();

        if (ANALYTICS_INSTANCE != null) {
            try {
                JSONObject props = getBaseOrderReviewedProps();
                props = SFAnalyticsUtil.getOrderReviewedFailedProps(props, ev.getThrowable());
                ANALYTICS_INSTANCE.reportOrderReviewedEvent(props);
            } catch (Exception e) {
                sLogger.warn(e.toString(), e);
            }
        }

        if (ev.getThrowable() instanceof SFServerRestErrorException) {
            String error = ((SFServerRestErrorException) ev.getThrowable()).getError();
            // The first two checks use contains and the coupon errors need an exact match. Each
            // coupon error reopens the dialog with its code, then removes couponCode from the
            // order.
            if (error.contains("shipping_address_not_defined")) {
                sLogger.debug("shipping_address_not_defined.");
            } else if (error.contains("payment_info_not_defined") || error.contains("billing_address_not_defined")) {
                sLogger.debug("starting billing info activity if logged in as guest: " + IS_GUEST_LOGGEDIN);
                // A missing payment or billing address opens the billing screen only under
                // IS_GUEST_LOGGEDIN.
                if (IS_GUEST_LOGGEDIN) {
                    hideProgressDialog();
                    startBillingAddressActivity(false);
                }
            } else if (error.equals("invalid_coupon")) {
                displayCouponCodeDilog("invalid_coupon");
                clearCouponCode();
            } else if (error.equals("expired_coupon")) {
                displayCouponCodeDilog("expired_coupon");
                clearCouponCode();
            } else if (error.equals("insufficient_order_amount")) {
                displayCouponCodeDilog("insufficient_order_amount");
                clearCouponCode();
            } else if (error.equals("insufficient_buy_quantity")) {
                displayCouponCodeDilog("insufficient_buy_quantity");
                clearCouponCode();
            } else if (error.equals("coupon_not_applicable_for_order")) {
                displayCouponCodeDilog("coupon_not_applicable_for_order");
                clearCouponCode();
            } else if (error.equals("coupon_already_used")) {
                displayCouponCodeDilog("coupon_already_used");
                clearCouponCode();
            } else if (error.contains("unknown_error") || error.contains("transfer_error")) {
                // The error alert's listener hands the items back to the caller when there is no
                // order, no shipping options or no chosen option.
                SFActivityUtils.showErrorAlertDialog(m_ctx, R.drawable.sf_ic_error_dialog, R.string.sf_error_dialog_title, R.string.sf_error_dialog_message4error_20, R.string.sf_window_confirm, m_errorAlertDialogClickListener);
            }
            // Redraws prices after any server error, for example without the rejected coupon.
            showProductDetail();
        } else {
            // Errors that are not server REST errors go to the base activity's handling.
            super.onThrowableEvent(ev);
        }
    }

    private void clearCouponCode() {
        try {
            // Round trips through JSON to build a new order without the "couponCode" key. On
            // failure the old order is kept.
            JSONObject jo = m_order.toJSON();
            jo.remove("couponCode");
            m_order = PublisherOrder.newFromJSON(jo);
        } catch (JSONException e) {
            sLogger.error(e.getMessage());
        }
    }

    /**
     * Get order string
     *
     * @return the order as JSON, or an empty string
     */
    private String orderAsString() {
        // Returns "" when there is no order or it fails to serialize, and callers put that into
        // extras or the confirmation as it is.
        String orderAsString = "";
        try {
            if (m_order != null) {
                orderAsString = m_order.toJSON().toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderAsString;
    }

    public PublisherOrder getOrderInstance() {
        // Exposes the live order object, so callers see later replacements only if they call this
        // again.
        return m_order;
    }

    public void onUpdatePaymentMethod(String payMethod) {
        sLogger.info("The payment method selected:" + payMethod);
        sLogger.debug(SFUiUtils.getValue(m_tvPayment));
        // Only a label that differs from the one shown is applied. The COD label sets payment type
        // COD and shipping option COD, the alipay label sets payment type ALP and shipping option
        // UFC, and any other label only changes the text.
        if (!SFUiUtils.getValue(m_tvPayment).equals(payMethod)) {
            if (!TextUtils.isEmpty(payMethod) && getString(R.string.sf_order_review_select_payment_method_cod).equals(payMethod)) {//The choosen COD
                setPayMethod(SFConstants.SFBillingOption.COD.toString());
                m_order.setShippingOption(SFConstants.SFShippingOption.COD.toString());
            } else if (!TextUtils.isEmpty(payMethod) && getString(R.string.sf_order_review_select_payment_method_alipay).equals(payMethod)) {
                setPayMethod(SFConstants.SFBillingOption.ALP.toString());
                m_order.setShippingOption(SFConstants.SFShippingOption.UFC.toString());
            }
            this.payMethod = payMethod;
            m_tvPayment.setText(payMethod);
            // Both flags are raised as soon as the data exist, before the order update is sent.
            if (m_shippingAddress != null) {
                HAS_SHIPPING = true;
            }
            if (m_tvPayment != null && !TextUtils.isEmpty(m_tvPayment.getText())) {
                HAS_BILLING = true;
            }
            // The update result returns through SFOrderSavedEvent, which hides this dialog.
            showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait), getString(R.string.sf_progress_update_payment));
            SFOrderManager.asyncUpdateOrder(getSession(), m_order);
        }
    }

    private void setPayMethod(String payMethod) {
        if (m_order != null) {
            List<PublisherOrderPaymentInfo> paymentInfos = m_order.getPaymentInfoList();
            if (paymentInfos != null && !paymentInfos.isEmpty()) {
                // In both branches the order ends up with a new list holding exactly one payment
                // info of the given type. The old list is emptied first. Without an order nothing
                // changes.
                paymentInfos.clear();
                paymentInfos = new ArrayList<PublisherOrderPaymentInfo>();
                PublisherOrderPaymentInfo paymentInfo = new PublisherOrderPaymentInfo();
                paymentInfo.setPaymentType(payMethod);
                paymentInfos.add(paymentInfo);
                m_order.setPaymentInfoList(paymentInfos);
            } else {
                paymentInfos = new ArrayList<PublisherOrderPaymentInfo>();
                PublisherOrderPaymentInfo paymentInfo = new PublisherOrderPaymentInfo();
                paymentInfo.setPaymentType(payMethod);
                paymentInfos.add(paymentInfo);
                m_order.setPaymentInfoList(paymentInfos);
            }
        }
    }

    /**
     * Start the shipping address or contacts list activity.
     *
     * @param isContactList
     * @param isContactAdd
     */
    public void startShippingAddressActivity(boolean isContactList, boolean isContactAdd) {
        Intent shippingAddressIntent;
        // The contact list answers with request 214 and the address screen with request 201, and
        // onActivityResult handles both the same way.
        if (isContactList) {
            shippingAddressIntent = new Intent(m_activity, SFContactsListActivity.class);
        } else {
            shippingAddressIntent = new Intent(m_activity, SFShippingAddressActivity.class);
        }
        try {
            PublisherOrderAddress shippingAddress = null;
            // The order's own address comes first, then the separately held one. When adding a
            // contact, no address is sent.
            if (m_order.getShippingAddress() != null) {
                shippingAddress = m_order.getShippingAddress();
            } else {
                shippingAddress = m_shippingAddress;
            }
            if (!isContactAdd && shippingAddress != null) {
                shippingAddressIntent.putExtra("shipping_address", shippingAddress.toJSON().toString());
            }
            List<MrchShippingOption> listPossibleShippingOptions = new ArrayList<MrchShippingOption>();
            if (m_shippingOptions != null) {
                for (ShippingMrch mrch : m_shippingOptions.getShippingMrchIdsList()) {
                    // Only the entry for m_mrchId contributes options. Without a match the screen
                    // gets an empty array, for example when the options list no merchant with the
                    // current id.
                    if (mrch.getMrchId() == m_mrchId) {
                        listPossibleShippingOptions = mrch.getMrchIdShippingOptionsList();
                        break;
                    }
                }
                int index = 0;
                String[] mrchShippingOptions = new String[listPossibleShippingOptions.size()];
                for (MrchShippingOption mrchShipOption : listPossibleShippingOptions) {
                    mrchShippingOptions[index++] = mrchShipOption.toJSON().toString();
                }
                shippingAddressIntent.putExtra("order", orderAsString());
                shippingAddressIntent.putExtra("mrch_ship_options", mrchShippingOptions);
                shippingAddressIntent.putExtra("mrch_id", m_mrchId);
                shippingAddressIntent.putExtra("orderid", m_order.getOrderId());
                shippingAddressIntent.putExtra("order_quantity", m_differentGroupQuantity);
                if (isContactList) {
                    m_activity.startActivityForResult(shippingAddressIntent, 214);
                } else {
                    m_activity.startActivityForResult(shippingAddressIntent, 201);
                }
            } else {
                // Without shipping options no address screen opens. The error alert's listener
                // hands the items back to the caller because m_shippingOptions is null.
                SFActivityUtils.showErrorAlertDialog(m_ctx, R.drawable.sf_ic_error_dialog, R.string.sf_error_dialog_title, R.string.sf_error_dialog_message4error_20, R.string.sf_window_confirm, m_errorAlertDialogClickListener);
            }
        } catch (JSONException je) {
            sLogger.debug("Error occurred while serializing address" + je.getStackTrace());
        }
    }

}
