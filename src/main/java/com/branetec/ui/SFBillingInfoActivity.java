/*
 * Collects or edits the card and billing details of one order, seeded from JSON intent extras
 * (order id, payment info, shipping and billing addresses). A single text watcher on every input
 * recomputes whether Done is enabled. It also decides when to swap the lone postal-code field for
 * the full billing-address form, which happens when a complete postal code differs from the seeded
 * one. Done validates the inputs, builds an update order and may start an asynchronous save. The
 * save result arrives through an event subscription held only between onResume and onPause, and is
 * matched to the pending call before the order is returned as the activity result.
 */
package com.branetec.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.reporting.SFAnalyticsUtil;
import com.branetec.internal.service.SFAsyncCall;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.BranetecUtils;
import com.branetec.view.SFAddressViewHelper;
import com.branetec.view.SFCreditCardViewHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Activity to capture/edit the credit card information
 * for making the order.
 */
public class SFBillingInfoActivity extends SFBaseActivity {

    private static final SFLogger sLogger = SFLogger.getInstance(SFBillingInfoActivity.class.getName());

    /**
     * Helpers that own the address and card widgets; created in initWidgets, so they are null
     * until onCreate has run.
     */
    public SFAddressViewHelper m_addrViewHelper;
    public SFCreditCardViewHelper m_ccViewHelper;
    private ViewGroup m_vgAddress;
    private ViewGroup m_vgPayInfo;
    private EditText m_vphoneNumber;
    private CompoundButton m_bnSaveBilling;
    private Button m_bnDone;

    //input values
    private String m_orderId;
    /**
     * Seed values parsed in getDataFromIntent; each stays null when its extra is absent or an
     * earlier extra failed to parse. handlePostalCodeDisplay later overwrites the postal code of
     * the billing seed, or of the shipping seed when there is no billing seed.
     */
    private PublisherOrderAddress m_inBillingAddr;
    private PublisherOrderAddress m_inShippingAddr;
    private PublisherOrderPaymentInfo m_inPayinfo;

    /**
     * When true, updateUI shows the full address form. Only initWidgets sets it back to false, so
     * once the watcher sets it, it stays set.
     */
    private boolean m_showBillingAddress;
    private boolean isPhoneNumberRequired = false;
    /**
     * Looked up again on every text change rather than once in initWidgets.
     */
    private TextView m_errMesgBillingPhone;
    /**
     * Lone postal-code input shown in place of the full address form while m_showBillingAddress is
     * false.
     */
    private EditText m_tempZipDisplay;

    //IO Ops
    private SFAsyncCall m_saveOrderCall;

    /**
     * Shared by the card, address, phone and postal-code inputs, so a keystroke in any of them
     * runs every step below, including the card steps, with that field's start/before/count.
     */
    private TextWatcher m_textwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, int before, final int count) {
            //addr and update
            m_addrViewHelper.invokeGeoCoder();
            // Recomputes Done enablement after every edit; there is no separate validation pass
            // until Done is pressed.
            updateUI();

            //display cc type when enough cc num entered - postpone:
            m_ccViewHelper.displayCreditCardType(start);

            //couple expiry dates if slash(/) is forgotten
            m_ccViewHelper.addExpiryDate(start, before, count);

            //hide the billing phone error message once it has been shown
            m_errMesgBillingPhone = (TextView) findViewById(R.id.sf_error_billng_phone);
            if (!BranetecUtils.isEmpty(m_errMesgBillingPhone.getText().toString())) {
                m_errMesgBillingPhone.setVisibility(View.GONE);
            }

            //check for postal code to display billing address
            if (!SFUiUtils.isEmpty(m_tempZipDisplay)) {
                // Only acts when a seed exists and the typed code has exactly the configured
                // length. Example: with a seed code of 12345 and a length resource of 5, typing
                // 12346 expands the form, while 1234 or 123456 do nothing. handlePostalCodeDisplay
                // copies the typed code into the seed, so later edits compare equal and the
                // expansion does not repeat.
                if (m_inShippingAddr != null || m_inBillingAddr != null) {
                    String zip = SFUiUtils.getValue(m_tempZipDisplay);
                    // Integer.parseInt throws NumberFormatException if this string resource is not
                    // a plain integer.
                    int requiredLength = Integer.parseInt(getResources().getString(R.string.sf_postal_code_min_length));
                    if (zip.length() == requiredLength) {
                        String shipZipCode = getPostalCode();
                        if (!shipZipCode.equals(zip)) {
                            m_showBillingAddress = true;
                            handlePostalCodeDisplay();
                        }
                    }
                }
            }
        }

        // Prefers the billing seed; the caller has already checked that at least one seed is
        // non-null.
        private String getPostalCode() {
            return m_inBillingAddr != null ? m_inBillingAddr.getPostalCode() : m_inShippingAddr.getPostalCode();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener m_doneHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleDone();
        }
    };

    /**
     * Subscribed in onResume and unsubscribed in onPause, so a save that completes while the
     * activity is paused is not delivered here.
     */
    private SFIEventListener<SFOrderSavedEvent> m_orderSavedHandler = new SFIEventListener<SFOrderSavedEvent>() {
        @Override
        public void onEvent(SFOrderSavedEvent ev) {
            onOrderSavedEvent(ev);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.sf_billing_info);

        // Must run before initWidgets, which seeds the views from the parsed fields.
        getDataFromIntent();
        initWidgets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SFEventManager.subscribe(this, SFOrderSavedEvent.class, m_orderSavedHandler);
        // Refreshes form visibility and Done enablement on every return to the foreground.
        updateUI();
    }

    @Override
    protected void onPause() {
        SFEventManager.unsubscribe(this, SFOrderSavedEvent.class, m_orderSavedHandler);
        super.onPause();
    }

    /**
     * Hides the progress dialog, reports the failure and maps the two known server codes onto
     * field errors. Only non-REST throwables reach the base handler; REST errors with any other
     * code stop here.
     */
    @Override
    protected void onThrowableEvent(SFThrowableEvent ev) {
        sLogger.debug(" ! got an exception, need to suspend...");
        hideProgressDialog();

        //--- reporting
        if (ANALYTICS_INSTANCE != null) {
            // Reporting errors are logged and swallowed so they cannot prevent the field-error
            // mapping below.
            try {
                JSONObject props = SFAnalyticsUtil.getSavedBillingFailedProps(m_bnSaveBilling.isChecked(), ev.getThrowable());
                ANALYTICS_INSTANCE.reportSavedBillingInfoEvent(props);
            } catch (Exception e) {
                sLogger.warn(e.toString(), e);
            }
        }
        //---

        if (ev.getThrowable() instanceof SFServerRestErrorException) {
            SFServerRestErrorException ree = (SFServerRestErrorException) ev.getThrowable();
            if ("invalid_payment_info".equals(ree.getError())) {
                //payment info validation error from server:
                m_ccViewHelper.mapErrors(ree);
            } else if ("invalid_billing_address".equals(ree.getError())) {
                //errors for billing addr:
                m_addrViewHelper.mapErrors(ree);
            }
        } else {
            //unexpected error
            super.onThrowableEvent(ev);
        }
    }

    private void initWidgets() {
        // Read first because it controls both phone visibility here and the phone check in
        // isFilled.
        isPhoneNumberRequired = getResources().getBoolean(R.bool.sf_is_billing_phone_required);

        TextView title = (TextView) findViewById(R.id.done_header_bar_title);
        title.setText(R.string.sf_billing_done_header_bar_title);

        m_bnDone = (Button) findViewById(R.id.done_header_bar_done);
        m_bnDone.setOnClickListener(m_doneHandler);

        //credit card
        m_vgPayInfo = (ViewGroup) findViewById(R.id.billing_cc);
        m_ccViewHelper = new SFCreditCardViewHelper(this, getFragmentManager(), m_vgPayInfo);
        m_ccViewHelper.addTextChangedListender(m_textwatcher);

        //phone number
        m_vphoneNumber = (EditText) findViewById(R.id.billing_phone);
        m_vphoneNumber.setVisibility(isPhoneNumberRequired ? View.VISIBLE : View.GONE);
        m_vphoneNumber.addTextChangedListener(m_textwatcher);

        // Save Billing Info Switch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            m_bnSaveBilling = (Switch) findViewById(R.id.save_billing_switch);
        } else {
            m_bnSaveBilling = (ToggleButton) findViewById(R.id.save_billing_switch);
        }

        //handle guest user;
        sLogger.debug("(billing info) - is guest user: " + getSession().isGuest());
        // Guests cannot see the save switch, but its checked state still feeds makeUpdateOrder and
        // the analytics properties.
        if (getSession().isGuest()) {
            m_bnSaveBilling.setVisibility(View.GONE);
        } else {
            m_bnSaveBilling.setVisibility(View.VISIBLE);
            m_bnSaveBilling.setText(R.string.sf_billing_save_label);
        }

        //expandable address
        m_vgAddress = (ViewGroup) findViewById(R.id.billing_address);
        // Starts hidden; updateUI or showView reveal it depending on m_showBillingAddress.
        m_vgAddress.setVisibility(View.GONE);
        m_addrViewHelper = new SFAddressViewHelper(this,
                getSession().getAppCredentials().getLocale(), getFragmentManager(), true, m_vgAddress);
        m_addrViewHelper.addTextChangedListender(m_textwatcher);

        //billing postal code
        m_tempZipDisplay = (EditText) findViewById(R.id.temp_zip_display);
        m_tempZipDisplay.addTextChangedListener(m_textwatcher);
        m_tempZipDisplay.setVisibility(View.GONE);
        m_tempZipDisplay.setInputType(getResources().getBoolean(R.bool.sf_is_postalcode_type_numeric) ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        if (m_inPayinfo != null) {
            m_ccViewHelper.setPaymentInfo(m_inPayinfo);
        }

        // The form is expanded only if the postal code read back from the helper differs from the
        // seed's postal code.
        if (m_inBillingAddr != null) {
            // scenario: already has a billing address
            m_addrViewHelper.setAddress(m_inBillingAddr);
            m_vphoneNumber.setText(m_inBillingAddr.getPhone());
            m_tempZipDisplay.setText(m_inBillingAddr.getPostalCode());
            m_showBillingAddress = false;

            String billZipCode = m_inBillingAddr.getPostalCode();
            String changedZipCode = m_addrViewHelper.getAddress().getPostalCode();
            if (!billZipCode.equals(changedZipCode)) {
                m_showBillingAddress = true;
            }
        } else if (m_inShippingAddr != null) {
            // scenario: need to seed card holder name from shipping address
            m_addrViewHelper.setAddress(m_inShippingAddr);
            m_ccViewHelper.setPayeeName(m_inShippingAddr.getName());
            String shipZipCode = m_inShippingAddr.getPostalCode();
            String changedZipCode = m_addrViewHelper.getAddress().getPostalCode();
            if (!shipZipCode.equals(changedZipCode)) {
                m_showBillingAddress = true;
            }
        } else {
            // scenario: both shipping and billing addresses are empty
            m_showBillingAddress = true;
        }
        // Applies the decision made above: either expand the full form or show the prefilled lone
        // postal-code field.
        handlePostalCodeDisplay();
    }

    /**
     * When expanding, the code from the lone field replaces the seed's postal code and that seed
     * is loaded into the helper. With no seed at all, the helper receives null. When not
     * expanding, the lone field is shown and refilled from the billing seed, or else from the
     * shipping seed.
     */
    private void handlePostalCodeDisplay() {
        if (m_showBillingAddress) {
            m_tempZipDisplay.setVisibility(View.GONE);
            PublisherOrderAddress address = null;
            String postalCode = SFUiUtils.getValue(m_tempZipDisplay);
            if (m_inBillingAddr != null) {
                m_inBillingAddr.setPostalCode(postalCode);
                address = m_inBillingAddr;
            } else if (m_inShippingAddr != null) {
                m_inShippingAddr.setPostalCode(postalCode);
                address = m_inShippingAddr;
            }
            m_addrViewHelper.setAddress(address);
            showView();
            sLogger.debug("hyding postal zip code");
        } else {
            sLogger.debug("displaying postal zip code");
            m_tempZipDisplay.setVisibility(View.VISIBLE);
            if (m_inBillingAddr != null) {
                m_tempZipDisplay.setText(m_inBillingAddr.getPostalCode());
            } else if (m_inShippingAddr != null) {
                m_tempZipDisplay.setText(m_inShippingAddr.getPostalCode());
            }
        }
    }

    /**
     * Extras carry JSON strings. A parse failure publishes a throwable event and stops parsing, so
     * the extras after the failing one stay null.
     */
    private void getDataFromIntent() {
        try {
            //get params out
            m_orderId = getIntent().getStringExtra("orderid");
            String spayInfo = getIntent().getStringExtra("payment_info");
            String sAddr = getIntent().getStringExtra("shipping_address");
            String bAddr = getIntent().getStringExtra("billing_address");
            if (spayInfo != null) {
                m_inPayinfo = PublisherOrderPaymentInfo.newFromJSON(new JSONObject(spayInfo));
            }

            if (sAddr != null) {
                m_inShippingAddr = PublisherOrderAddress.newFromJSON(new JSONObject(sAddr));
            }

            if (bAddr != null) {
                m_inBillingAddr = PublisherOrderAddress.newFromJSON(new JSONObject(bAddr));
            }
        } catch (JSONException je) {
            SFEventManager.publish(this, SFThrowableEvent.makeAndLog(je));
        }
    }

    /**
     * Visibility is set before isFilled runs because isEditAddressMode reads that visibility, not
     * the flag.
     */
    private final void updateUI() {
        m_vgAddress.setVisibility(m_showBillingAddress ? View.VISIBLE : View.GONE);
        m_bnDone.setEnabled(isFilled());
    }

    /**
     * Returns true if all fields needed for payment are filled in. Checks the credit card
     * part, the address part when it's shown, and the phone number when it's required.
     */
    private boolean isFilled() {
        boolean ret = m_ccViewHelper.isFilled();

        //make it: true by default when edit billing not active
        if (isEditAddressMode()) {
            // The address only counts toward completeness while its form is visible; when it is
            // hidden, the card alone (plus the phone, if required) decides.
            ret = ret && m_addrViewHelper.isFilled();
        }

        // When the phone is required, an empty phone number forces false; otherwise the earlier
        // result passes through unchanged.
        ret = !isPhoneNumberRequired ? ret
                : !BranetecUtils.isEmpty(m_vphoneNumber.getText().toString()) ? ret : false;

        return ret;
    }

    /**
     * Mode comes from the view's visibility, which updateUI and showView keep in step with
     * m_showBillingAddress.
     */
    private final boolean isEditAddressMode() {
        return m_vgAddress.getVisibility() == View.VISIBLE;
    }

    /**
     * The address is validated only when its form is shown. If the order is judged unchanged,
     * nothing is saved and the activity stays open.
     */
    private void handleDone() {
        //validate params
        boolean valid = m_ccViewHelper.validate();
        sLogger.debug("is card valid: " + valid);
        if (isEditAddressMode()) {
            valid = valid && m_addrViewHelper.validate();
        }

        if (valid) {
            PublisherOrder order = makeUpdateOrder();
            if (isOrderElementChanged(order)) {
                sLogger.debug("payment info changed, updating the order");
                showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
                        getResources().getString(R.string.sf_progress_update_order));
                // The handle is kept so that only this call's saved event finishes the activity.
                m_saveOrderCall = SFOrderManager.asyncUpdateOrder(getSession(), order);
            }
        }
    }

    /**
     * Compares the first new payment info with the payment seed, and the new billing address with
     * the shipping seed. If either seed is missing, the order always counts as changed.
     */
    private boolean isOrderElementChanged(PublisherOrder order) {
        boolean retVal = true;
        if (m_inPayinfo != null && m_inShippingAddr != null) {
            retVal = !order.getPaymentInfoList().get(0).equals(m_inPayinfo) || !order.getBillingAddress().equals(m_inShippingAddr);
        }
        return retVal;
    }

    /**
     * Builds an order with one payment entry carrying the save-switch state, plus a billing
     * address taken from the helper.
     */
    private PublisherOrder makeUpdateOrder() {
        PublisherOrder order = new PublisherOrder();

        ArrayList<PublisherOrderPaymentInfo> pl = new ArrayList<PublisherOrderPaymentInfo>();
        pl.add(m_ccViewHelper.getPaymentInfo()
                .setSaveToAccount(m_bnSaveBilling.isChecked()));

        PublisherOrderAddress addr = m_addrViewHelper.getAddress();
        // The billing name always comes from the card holder name, replacing any name typed in the
        // address form.
        addr.setName(m_ccViewHelper.getPaymentInfo().getCardHolderName());
        if (!m_addrViewHelper.isProvinceRequired()) {
            // Clears any province value when the locale does not require one.
            addr.setProvince(null);
        }

        // An empty phone field leaves the helper's phone value in place.
        if (!BranetecUtils.isEmpty(m_vphoneNumber.getText().toString())) {
            addr.setPhone(m_vphoneNumber.getText().toString());
        }

        order.setOrderId(m_orderId)
        .setPaymentInfoList(pl)
        .setBillingAddress(addr);

        return order;
    }

    private void onOrderSavedEvent(SFOrderSavedEvent ev) {
        // Events for other asynchronous calls are ignored; the handle is cleared once the matching
        // result arrives.
        if (m_saveOrderCall.equals(ev.getAsyncCall())) {
            PublisherOrder order = ev.getSaveOrderResult().getOrder();
            m_saveOrderCall = null;

            //--- reporting
            if (ANALYTICS_INSTANCE != null) {
                try {
                    JSONObject props = SFAnalyticsUtil.getSavedBillingSuccessProps(m_bnSaveBilling.isChecked());
                    ANALYTICS_INSTANCE.reportSavedBillingInfoEvent(props);
                } catch (Exception e) {
                    sLogger.warn(e.toString(), e);
                }
            }
            //--- reporting

            //done now
            hideProgressDialog();
            setResult(order);
        }
    }

    /**
     * Returns the whole order, its first payment info and its billing address as JSON string
     * extras, then finishes. Any exception, such as a JSON error or an empty payment list,
     * publishes a throwable event instead and the activity stays open.
     */
    private void setResult(PublisherOrder order) {
        try {
            Intent intent = new Intent();
            final String orderBody = order.toJSON().toString();
            sLogger.debug(" updated order received");
            intent.putExtra("order", orderBody);
            intent.putExtra("payment_info", order.getPaymentInfoList().get(0).toJSON().toString());
            intent.putExtra("billing_address", order.getBillingAddress().toJSON().toString());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception je) {
            SFEventManager.publish(this, SFThrowableEvent.makeAndLog(je));
        }
    }

    /**
     * Loads the roll-out animation and makes the address group visible when the animation starts.
     * The animation is attached with setAnimation after the listener is set.
     */
    private void showView() {
        Animation animated = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sf_view_rollout);
        animated.start();
        animated.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (!m_vgAddress.isShown()) {
                    m_vgAddress.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        m_vgAddress.setAnimation(animated);
    }

}
