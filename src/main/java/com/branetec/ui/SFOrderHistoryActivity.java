/*
 * Shows the signed-in session's order history as a list and opens an order's detail screen when a
 * row is tapped. onCreate adds a hidden no-records TextView overlay to the window manager,
 * subscribes a listener for SFOrderHistoryEvent and, when a session exists, shows a blocking
 * progress dialog and starts an asynchronous history request. The listener parses the event's JSON
 * into m_orderHist, flattens it into row maps in the list field, and then either binds those rows
 * to the ListView or reveals the overlay. The click listener reads "orderId" from that same list
 * field, so rows and list entries share positions.
 */
package com.branetec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.OrderHist;
import com.branetec.android.generated.bean.PublisherOrderHistory;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.core.data.SFOrderHistoryAdapter;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFOrderHistoryEvent;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order history activity
 */
public class SFOrderHistoryActivity extends SFBaseActivity {
    private static final SFLogger sLogger = SFLogger
            .getInstance(SFOrderHistoryActivity.class.getName());

    private ListView m_lvOrderHist;
    /**
     * Parsed result of the latest history event, rebuilt by getOrderHistData and read by getData
     * and the listener's branch choice.
     */
    private OrderHist m_orderHist;
    /**
     * Non-null only while the overlay is attached. It is set to null after removal, so the home
     * button and onDestroy remove the view once between them.
     */
    private WindowManager m_windowManager;
    private TextView m_tvNoData;
    private Activity m_activity;
    private Context m_ctx;
    /**
     * Row maps handed to the adapter, one per parsed order and in the same order, so the click
     * listener can index it directly by list position.
     */
    private List<Map<String, Object>> list;
    /**
     * Date range forwarded as-is to asyncGetOrderHist in onCreate.
     */
    private String startDate;
    private String endDate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_activity_order_history);

        m_activity = this;
        m_ctx = this;
        SFActivityUtils.displayHomeAsUp(m_activity);
        // Registers this activity with the app-wide activity list.
        SFActivityListApplication.getInstance().addActivity(m_activity);

        // The overlay must exist before any event arrives, because the listener's no-orders branch
        // writes to m_tvNoData.
        setOrderHistOverlay();

        m_lvOrderHist = (ListView) findViewById(R.id.sf_lv_order_history);
        m_lvOrderHist.setOnItemClickListener(m_orderDetailItemClickListener);
        // Subscribed once in onCreate and unsubscribed in onDestroy, so a result that arrives
        // while paused is still received.
        SFEventManager.subscribe(m_ctx, SFOrderHistoryEvent.class,
                m_orderHistoryEventListener);

        // Without a session, nothing is requested and no progress dialog is shown, so the list
        // stays empty.
        if (getSession() != null) {
            // Non-cancelable, so the user waits until the event listener calls hideProgressDialog.
            showProgressDialogNonCancelable(
                    getString(R.string.sf_progress_please_wait),
                    getString(R.string.sf_progress_order_hist));
            BranetecCheckout.asyncGetOrderHist(getSession(), startDate,
                    endDate);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops later history events from reaching views of a
        // destroyed activity.
        SFEventManager.unsubscribe(m_ctx, SFOrderHistoryEvent.class,
                m_orderHistoryEventListener);
        // Removes the overlay when the activity ends by back press or by the system; the null
        // check skips this if the home button already removed it.
        if (m_windowManager != null) {
            m_windowManager.removeView(m_tvNoData);
            m_windowManager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The overlay is added straight to the window manager, outside the layout, so it has
            // to be removed by hand before finishing; other paths remove it in onDestroy.
            if (m_windowManager != null) {
                m_windowManager.removeView(m_tvNoData);
                m_windowManager = null;
            }
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Runs for each SFOrderHistoryEvent. A null event only dismisses the progress dialog;
     * otherwise the JSON is parsed and the rows are rebuilt and shown. The dialog is hidden in
     * every case.
     */
    private SFIEventListener<SFOrderHistoryEvent> m_orderHistoryEventListener = new SFIEventListener<SFOrderHistoryEvent>() {
        @Override
        public void onEvent(final SFOrderHistoryEvent event) {
            sLogger.debug("****************The event of searching the history of orders*****************");
            if (event != null) {
                JSONObject m_orderHistJo = event.getOrderHistory();
                getOrderHistData(m_orderHistJo);
                list = getData();
                // Example: a response of {"entry":{"orders":[]}} leaves a fresh, empty
                // m_orderHist, so this test fails and the overlay branch runs instead of setting
                // an adapter.
                if (m_orderHist != null 
                        && m_orderHist.getOrdersList() != null 
                        && !m_orderHist.getOrdersList().isEmpty()) {
                    m_lvOrderHist
                    .setAdapter(new SFOrderHistoryAdapter(m_ctx, list));
                } else {
                    // No Orders
                    m_tvNoData.setVisibility(View.VISIBLE);
                    m_tvNoData.setTextColor(getResources().getColor(R.color.sf_button_pressed));
                    m_tvNoData.setText(m_activity.getString(R.string.sf_order_history_no_record));
                    m_tvNoData.setGravity(Gravity.CENTER);
                }
            }
            hideProgressDialog();
        }
    };

    /**
     * Maps the tapped position to its row map and opens SFOrderDetailActivity with that order's
     * id; empty data or an empty row map makes the tap do nothing.
     */
    private AdapterView.OnItemClickListener m_orderDetailItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                final int position, final long id) {
            sLogger.info("position:" + position + "|id:" + id);
            if (list == null || list.isEmpty()) {
                return;
            }
            Map<String, Object> map = list.get(position);
            if (map == null || map.isEmpty()) {
                return;
            }
            // The detail screen receives the raw orderId value, not displayOrderId.
            String orderId = map.get("orderId").toString();
            sLogger.info("orderId:" + orderId);
            Intent intent = new Intent(m_activity,
                    SFOrderDetailActivity.class);
            intent.putExtra("orderId", orderId);
            startActivityForResult(intent, 206);
        }

    };

    /**
     * Rebuild the list of orders from the order history JSON.
     * 
     * @param m_orderHistJo
     */
    private void getOrderHistData(JSONObject m_orderHistJo) {
        try {
            // Expects {"entry": {"orders": [ {...}, ... ]}}. getJSONObject and getJSONArray throw
            // JSONException when a key is missing; the exception is logged and leaves m_orderHist
            // with whatever orders were added before it.
            if (m_orderHistJo == null
                    || TextUtils.isEmpty(m_orderHistJo.toString())) {
                return;
            }
            // A fresh OrderHist is made before the structure checks, so a response without orders
            // leaves an empty history instead of the previous one.
            m_orderHist = new OrderHist();
            JSONObject entryJo = m_orderHistJo
                    .getJSONObject("entry");
            if (entryJo == null) {
                return;
            }
            JSONArray orderHistoryJa = entryJo
                    .getJSONArray("orders");
            if (orderHistoryJa == null || orderHistoryJa.length() <= 0) {
                return;
            }
            for (int i = 0; i < orderHistoryJa.length(); i++) {
                JSONObject orderJo = orderHistoryJa.getJSONObject(i);
                PublisherOrderHistory orderHist = new PublisherOrderHistory();
                // A field is set only when its name occurs somewhere in the order's JSON text.
                // Otherwise the setter is skipped and the bean keeps its own default for that
                // field.
                if (orderJo.toString().contains(
                        "estimateDate")) {
                    String estimateDate = orderJo
                            .optString("estimateDate");
                    orderHist.setEstimateDate(estimateDate);
                }
                if (orderJo.toString().contains(
                        "invoiceDate")) {
                    String invoiceDate = orderJo
                            .optString("invoiceDate");
                    orderHist.setInvoiceDate(invoiceDate);
                }
                if (orderJo.toString().contains(
                        "displayOrderId")) {
                    String displayOrderId = orderJo
                            .optString("displayOrderId");
                    orderHist.setDisplayOrderId(displayOrderId);
                }
                if (orderJo.toString().contains("currencyCode")) {
                    String currencyCode = orderJo
                            .optString("currencyCode");
                    orderHist.setCurrencyCode(currencyCode);
                }
                if (orderJo.toString().contains(
                        "orderDescription")) {
                    String orderDesc = orderJo
                            .optString("orderDescription");
                    orderHist.setOrderDescription(orderDesc);
                }
                if (orderJo.toString().contains("projectId")) {
                    String projectId = orderJo
                            .optString("projectId");
                    orderHist.setProjectId(projectId);
                }
                if (orderJo.toString().contains("orderStatus")) {
                    String orderStatus = orderJo
                            .optString("orderStatus");
                    orderHist.setOrderStatus(orderStatus);
                }
                if (orderJo.toString().contains("orderId")) {
                    String orderId = orderJo
                            .optString("orderId");
                    orderHist.setOrderId(orderId);
                }
                if (orderJo.toString().contains(
                        "formattedCurrency")) {
                    String formattedCurrency = orderJo
                            .optString("formattedCurrency");
                    orderHist.setFormattedCurrency(formattedCurrency);
                }
                // Orders are appended in array order, which becomes the row order in getData and
                // so the list position the click listener uses.
                m_orderHist.addOrders(orderHist);
            }
        } catch (JSONException e) {
            sLogger.error(e.getMessage());
        }
    }

    /**
     * Convert the parsed orders into row data for the order list.
     * 
     * @return The data list of the information about orders.
     */
    private List<Map<String, Object>> getData() {
        // A new list is built on each call, and an empty list is returned when there are no
        // orders, so callers never get null.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if (m_orderHist == null
                || m_orderHist.getOrdersList() == null
                || m_orderHist.getOrdersList().isEmpty()) {
            return data;
        }
        List<PublisherOrderHistory> publisherOrderHistories = m_orderHist.getOrdersList();
        for (PublisherOrderHistory publisherOrderHistory : publisherOrderHistories) {
            // Only five fields reach each row map. estimateDate, currencyCode, orderDescription
            // and projectId are parsed but left out, so the adapter and the click listener can
            // read only these keys.
            Map<String, Object> orderHistMap = new HashMap<String, Object>();
            orderHistMap.put("displayOrderId",
                    publisherOrderHistory.getDisplayOrderId());
            orderHistMap.put("formattedCurrency",
                    publisherOrderHistory.getFormattedCurrency());
            orderHistMap.put("invoiceDate",
                    publisherOrderHistory.getInvoiceDate());
            orderHistMap.put("orderStatus",
                    publisherOrderHistory.getOrderStatus());
            orderHistMap.put("orderId",
                    publisherOrderHistory.getOrderId());
            data.add(orderHistMap);
        }
        return data;
    }

    /**
     * Create the windowManager and TextView for overlay of no records.
     */
    private void setOrderHistOverlay() {
        // The view starts GONE, and only the listener's no-orders branch makes it visible.
        m_tvNoData = new TextView(m_ctx);
        m_tvNoData.setVisibility(View.GONE);
        // TYPE_APPLICATION with NOT_FOCUSABLE and NOT_TOUCHABLE puts the overlay in its own window
        // over this activity that neither takes focus nor takes touches, so the list underneath
        // keeps receiving taps.
        int type = WindowManager.LayoutParams.TYPE_APPLICATION;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Storing the manager marks the overlay as attached for the later removeView calls.
        m_windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        m_windowManager.addView(m_tvNoData, lp);
    }
}
