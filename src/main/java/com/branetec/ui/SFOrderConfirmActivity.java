/*
 * Shows a placed order's reference number, shipping address and payment method, then follows
 * background upload and order-placement events to report progress and to confirm or cancel the
 * order. The order arrives as JSON in the "order" intent extra and is parsed in onCreate. Event
 * listeners are subscribed in onResume and unsubscribed in onPause, and they write their messages
 * into one status TextView. When the upload-complete message equals one of the success strings,
 * confirmOrder enqueues a network task; otherwise, or on certain thrown errors, a cancel/retry
 * dialog leads to cancelOrder or retryOrder, which are also queued network tasks. Leaving by the
 * done button, the back key or the home arrow sets result 2001, but only the done button saves the
 * finished flag, cobrand and order JSON to shared preferences.
 */
package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFOrder;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.datamodel.SFProject;
import com.branetec.internal.datamodel.SFProjectManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFPlaceOrderCompleteEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.event.SFUploadCompleteEvent;
import com.branetec.internal.event.SFUploadProgressEvent;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.view.SFShippingAddressHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFOrderConfirmActivity extends SFBaseActivity {
    /**
     * Logger tagged with this class's fully qualified name.
     */
    private static final SFLogger sLogger = SFLogger.getInstance(SFOrderConfirmActivity.class.getName());
    private Activity m_activity;
    private Context m_ctx;
    private AlertDialog m_alertDialog;

    private SharedPreferences m_sharedPreferences;
    private SharedPreferences.Editor m_editor;

    /**
     * Default value only; onCreate replaces it with the session's cobrand, which is then passed to
     * the confirm and cancel tasks and saved by the done button.
     */
    private String m_cobrand = "Branetec";
    private Button m_btnFinish;
    private PublisherOrder m_order;

    private ViewGroup m_shippingInfoInclude;

    /**
     * Set only in updateUI, from the first payment entry of the order; the result handlers and
     * dialog logic compare it against the ALP and COD option strings.
     */
    private String m_paymentType;
    private TextView m_tvHandleMsg;

    /**
     * Last message received from an upload event; the complete listener also compares it against
     * the success strings.
     */
    private String m_uploadMsg;
    /**
     * Each progress event replaces the status text with its message, so only the latest step is
     * visible.
     */
    private SFIEventListener<SFUploadProgressEvent> m_uploadProgressEventListener = new SFIEventListener<SFUploadProgressEvent>() {
        @Override
        public void onEvent(SFUploadProgressEvent event) {
            if (event != null) {
                m_uploadMsg = event.getMessage();
                sLogger.info("message:" + event.getMessage() + "|finished:" + event.getFinished() + "|total:"
                        + event.getTotal());
                m_tvHandleMsg.setText(m_uploadMsg);
            }
        }
    };

    /**
     * Success is decided by an exact match against the localized plural or singular success
     * string, so editing either resource text changes which branch runs.
     */
    private SFIEventListener<SFUploadCompleteEvent> m_uploadCompleteEventListener = new SFIEventListener<SFUploadCompleteEvent>() {
        @Override
        public void onEvent(SFUploadCompleteEvent event) {
            if (event != null) {
                // set upload message
                m_uploadMsg = event.getMessage();
                sLogger.info("message:" + event.getMessage() + "|finished:" + event.getFinished() + "|total:"
                        + event.getTotal() + "|failed:" + event.getFailed() + "|retry:" + event.getRetry() + "|aborted:"
                        + event.getAborted());
                m_tvHandleMsg.setText(m_uploadMsg);

                // do confirm
                if (m_uploadMsg.equals(m_ctx.getString(R.string.sf_notification_upload_success_plural))
                        || m_uploadMsg.equals(m_ctx.getString(R.string.sf_notification_upload_success_singular))) {

                    confirmOrder();

                } else {// failed images
                    // Once a dialog has been shown this flag stays true, so at most one
                    // cancel/retry dialog appears per activity instance, whether it came from here
                    // or from onThrowableEvent.
                    if (!m_has_alertDialog) {
                        m_alertDialog = showAlertDialog(R.string.sf_order_confrim_dialog_title, m_uploadMsg,
                                R.string.sf_order_confirm_cancel, R.string.sf_order_confirm_retry,
                                m_cancelOrderClickListener, m_retryOrderClickListener);
                        m_has_alertDialog = true;
                    }
                }

            }
        }
    };

    /**
     * Maps the placement result code to a status message: 1 means success; 0 and 3 show a failure
     * text chosen by payment type; any other code, for example 2, shows a failure text and also
     * cancels the order.
     */
    private SFIEventListener<SFPlaceOrderCompleteEvent> m_placeOrderCompleteEventListener = new SFIEventListener<SFPlaceOrderCompleteEvent>() {
        @Override
        public void onEvent(SFPlaceOrderCompleteEvent event) {
            if (event != null) {
                int resultCode = event.getResultCode();
                sLogger.debug("resultCode:" + resultCode);

                if (resultCode == 1) {
                    // order placed successfully
                    m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_success));

                } else if (resultCode == 0) {
                    // With ALP payment, code 0 shows the general failure text; every other payment
                    // type shares failure02.
                    if (m_paymentType.equals(SFConstants.SFBillingOption.ALP.toString())) {
                        m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_failure));
                    } else {
                        m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_failure02));
                    }

                } else if (resultCode == 3) {
                    // Code 3 differs from code 0 only for ALP payment, which gets failure06.
                    if (m_paymentType.equals(SFConstants.SFBillingOption.ALP.toString())) {
                        m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_failure06));
                    } else {
                        m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_failure02));
                    }
                } else { // any other result: show failure and cancel the order
                    if (m_paymentType.equals(SFConstants.SFBillingOption.ALP.toString())) {
                        m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_failure));
                    } else {
                        m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_failure02));
                    }
                    // This is the only result branch that cancels the order in the background;
                    // codes 0 and 3 leave it as it is.
                    cancelOrder();
                }

            }
        }
    };

    /**
     * Looks up the local order record by the parsed order's id and re-runs pending-upload
     * processing for each of its projects. It does nothing when no local record exists or when the
     * record has no projects.
     */
    private void retryOrder() {
        SFTaskService.enqueueTask(m_ctx, new SFITask() {
            @Override
            public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                SFOrder order = SFOrderManager.findByOrderId(cdb.getDatabase(), m_order.getOrderId());
                if (order != null) {
                    List<SFProject> projects = SFProjectManager.findAllByOrderRowID(cdb.getDatabase(),
                            order.getRowId());
                    if (projects == null || projects.isEmpty()) {
                        return;
                    }
                    for (SFProject project : projects) {
                        SFOrderManager.processPendingUploadProject(getSession(), cdb.getDatabase(), project);
                    }
                }

            }
        }, SFTaskService.Type.NETWORK);
    }

    /**
     * Marks the unconfirmed order as failed, but only when a matching local record is found; the
     * parsed order and the cobrand are passed through.
     */
    private void cancelOrder() {
        SFTaskService.enqueueTask(m_ctx, new SFITask() {
            @Override
            public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                SFOrder order = SFOrderManager.findByOrderId(cdb.getDatabase(), m_order.getOrderId());
                if (order != null) {
                    SFOrderManager.processPendingUnconfirmedOrdersFail(m_ctx, cdb, m_order, m_cobrand);
                }
            }
        }, SFTaskService.Type.NETWORK);
    }

    /**
     * Unlike cancelOrder, this does not check for a local record first; it hands the parsed order
     * straight to the success processing.
     */
    private void confirmOrder() {
        SFTaskService.enqueueTask(m_ctx, new SFITask() {
            @Override
            public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                SFOrderManager.processPendingUnconfirmedOrdersSuccess(m_ctx, cdb, m_order, m_cobrand);
            }
        }, SFTaskService.Type.NETWORK);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.sf_activity_order_confirm);
        m_activity = this;
        m_ctx = this;

        // display back-button
        SFActivityUtils.displayHomeAsUp(m_activity);

        m_btnFinish = (Button) findViewById(R.id.sf_btn_order_confirm_finish);
        m_btnFinish.setOnClickListener(m_doneClickListener);

        m_tvHandleMsg = (TextView) findViewById(R.id.sf_tv_upload_progress);

        // The intent is parsed before the cobrand is read, and updateUI runs later in onResume, by
        // which time m_order is already set or left null.
        getDataFromIntent();
        m_cobrand = getSession().getAppCredentials().getCobrand();

        // Resets the finished flag to false on every creation, so the flag reads true only after
        // the done button has been pressed in this instance. commit writes synchronously.
        m_sharedPreferences = getSharedPreferences("order_confrim_done", Context.MODE_PRIVATE);
        m_editor = m_sharedPreferences.edit();
        m_editor.putBoolean("order_confrim_finish", false);
        m_editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are active only while the activity is resumed; events published while it is
        // paused do not reach them.
        SFEventManager.subscribe(m_ctx, SFUploadProgressEvent.class, m_uploadProgressEventListener);
        SFEventManager.subscribe(m_ctx, SFUploadCompleteEvent.class, m_uploadCompleteEventListener);
        SFEventManager.subscribe(m_ctx, SFPlaceOrderCompleteEvent.class, m_placeOrderCompleteEventListener);

        // The order display is rebuilt on every resume, which also refreshes m_paymentType.
        updateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SFEventManager.unsubscribe(m_ctx, SFUploadProgressEvent.class, m_uploadProgressEventListener);
        SFEventManager.unsubscribe(m_ctx, SFUploadCompleteEvent.class, m_uploadCompleteEventListener);
        SFEventManager.unsubscribe(m_ctx, SFPlaceOrderCompleteEvent.class, m_placeOrderCompleteEventListener);
    }

    /**
     * On a JSON parse failure the error is published as a throwable event and m_order stays null,
     * which updateUI then checks for.
     */
    private void getDataFromIntent() {
        try {
            String sOrder = getIntent().getStringExtra("order");
            m_order = PublisherOrder.newFromJSON(new JSONObject(sOrder));
        } catch (JSONException je) {
            SFEventManager.publish(this, SFThrowableEvent.makeAndLog(je));
        }
    }

    /**
     * Fills the shipping block, the reference number and the payment line from m_order.
     */
    private void updateUI() {
        m_shippingInfoInclude = (ViewGroup) findViewById(R.id.sf_include_order_confirm_shipping);

        // the order could not be parsed from the intent
        if (m_order == null) {
            return;
        }

        if (m_order.getShippingAddress() != null) {
            SFShippingAddressHelper.getInstance(m_shippingInfoInclude).setAddressDisplay(m_order.getShippingAddress());
        }

        TextView orderIdTextView = (TextView) findViewById(R.id.sf_tv_order_id);
        // Example: a reference prefix followed by account order id 12345 gives the prefix text
        // immediately followed by 12345, with no separator added.
        orderIdTextView.setText(m_ctx.getString(R.string.sf_order_reference_no_txt) + m_order.getAccountOrderId());

        if (m_order != null && m_order.getPaymentInfoList() != null && !m_order.getPaymentInfoList().isEmpty()) {

            // Only the first payment entry is used; a type that is neither ALP nor COD leaves the
            // payment text view unchanged.
            m_paymentType = m_order.getPaymentInfoList().get(0).getPaymentType();

            if (!TextUtils.isEmpty(m_paymentType)) {
                if (m_paymentType.equals(SFConstants.SFBillingOption.ALP.toString())) {
                    TextView orderPaymentTextView = (TextView) findViewById(R.id.sf_tv_order_payment);
                    orderPaymentTextView.setText(m_ctx.getString(R.string.sf_order_detail_billing)
                            + " : "
                            + m_ctx.getString(R.string.sf_order_review_select_payment_method_alipay));
                } else if (m_paymentType.equals(SFConstants.SFBillingOption.COD.toString())) {
                    TextView orderPaymentTextView = (TextView) findViewById(R.id.sf_tv_order_payment);
                    orderPaymentTextView.setText(m_ctx.getString(R.string.sf_order_detail_billing)
                            + " : "
                            + m_ctx.getString(R.string.sf_order_review_select_payment_method_cod));
                }
            }

        }

    }

    /**
     * Saves the finished flag as true, the cobrand under "order_partner_id" and the order JSON
     * under "order_publish". If serializing fails the error is only logged, and the flag and
     * partner id are still committed.
     */
    private View.OnClickListener m_doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_sharedPreferences = getSharedPreferences("order_confrim_done", Context.MODE_PRIVATE);
            m_editor = m_sharedPreferences.edit();
            m_editor.putBoolean("order_confrim_finish", true);
            m_editor.putString("order_partner_id", m_cobrand);
            try {
                m_editor.putString("order_publish", m_order.toJSON().toString());
            } catch (JSONException e) {
                sLogger.error(e.getMessage());
            }
            m_editor.commit();

            setResult(2001);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        // Only the first press finishes with result 2001; repeated key events return false, so
        // they are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(2001);
            finish();
            return onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the home arrow, which finishes with the same 2001 result as the back
        // key; other items go to the superclass.
        boolean bSuper = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(2001);
            finish();
            break;
        default:
            bSuper = super.onOptionsItemSelected(item);
            break;
        }

        return bSuper;
    }

    /**
     * Set to true whenever a cancel/retry dialog is shown; it is checked before any new dialog is
     * shown.
     */
    private boolean m_has_alertDialog = false;

    /**
     * Dismisses the dialog if it is visible, queues the cancellation, and for COD payment also
     * shows failure05 in the status text.
     */
    private View.OnClickListener m_cancelOrderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sLogger.debug("-------------------cancel order---------------------");

            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            cancelOrder();
            if (m_paymentType.equals(SFConstants.SFBillingOption.COD.toString())) {
                m_tvHandleMsg.setText(getString(R.string.sf_order_confirm_failure05));
            }
        }
    };

    /**
     * Dismisses the dialog if it is visible and queues re-processing of the order's pending
     * uploads.
     */
    private View.OnClickListener m_retryOrderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sLogger.debug("----------------------retry order-------------------------------");

            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            retryOrder();
        }
    };

    /**
     * A server REST error opens the cancel/retry dialog only for COD payment. An SDK runtime error
     * whose message contains "failed" opens the images-not-received dialog; both payment branches
     * show the same dialog and buttons. Every other throwable is passed to the superclass handler.
     */
    @Override
    protected void onThrowableEvent(SFThrowableEvent ev) {
        hideProgressDialog();
        if (null != ev) {
            if (ev.getThrowable() instanceof SFServerRestErrorException) {
                if (!m_has_alertDialog && m_paymentType.equals(SFConstants.SFBillingOption.COD.toString())) {
                    m_alertDialog = showAlertDialog(R.string.sf_order_confrim_dialog_title,
                            R.string.sf_error_dialog_message4error_20, R.string.sf_order_confirm_cancel,
                            R.string.sf_order_confirm_retry, m_cancelOrderClickListener, m_retryOrderClickListener);
                    m_has_alertDialog = true;
                }
            } else if (ev.getThrowable() instanceof SFSDKRuntimeException) {
                String message = ((SFSDKRuntimeException) ev.getThrowable()).getMessage();
                sLogger.error("message:" + message);
                if (!TextUtils.isEmpty(message)) {
                    if (message.contains("failed") && !m_has_alertDialog) {
                        if (m_paymentType.equals(SFConstants.SFBillingOption.COD.toString())) {
                            m_alertDialog = showAlertDialog(R.string.sf_order_confrim_dialog_title,
                                    R.string.sf_alert_dialog_message_images_not_get, R.string.sf_order_confirm_cancel,
                                    R.string.sf_order_confirm_retry, m_cancelOrderClickListener, m_retryOrderClickListener);
                            m_has_alertDialog = true;
                        } else {
                            m_alertDialog = showAlertDialog(R.string.sf_order_confrim_dialog_title,
                                    R.string.sf_alert_dialog_message_images_not_get, R.string.sf_order_confirm_cancel,
                                    R.string.sf_order_confirm_retry, m_cancelOrderClickListener, m_retryOrderClickListener);
                            m_has_alertDialog = true;
                        }
                    }
                }
            } else {
                super.onThrowableEvent(ev);
            }
        }
    }

}
