/*
 * Feeds a list of order maps into a ListView row layout. getView inflates a row once, caches its
 * four TextViews in an OrderHist tag, and reuses that holder for recycled views. showListData then
 * copies the displayOrderId, formattedCurrency, invoiceDate and orderStatus entries of the map at
 * that position into those views, reformatting the date.
 */
package com.branetec.internal.core.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branetec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SFOrderHistoryAdapter extends BaseAdapter {
    private Context m_ctx = null;

    /**
     * Each map is one order row; values are shown through toString, so any object type can be
     * stored.
     */
    private List<Map<String, Object>> m_data = null;

    private LayoutInflater m_layoutInflater = null;

    /**
     * The inflater is created only when a context is given. The list is kept by reference, so
     * changes to it show up after notifyDataSetChanged.
     */
    public SFOrderHistoryAdapter(Context ctx, List<Map<String, Object>> data) {
        m_ctx = ctx;
        m_data = data;
        if (m_ctx != null) {
            m_layoutInflater = LayoutInflater.from(m_ctx);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return (m_data != null ? m_data.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (m_data != null ? m_data.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderHist orderHist;
        View myView = convertView;

        // On first use of a row view, the layout is inflated and the TextViews are looked up once.
        // Later calls with a recycled view read the cached holder from its tag instead of
        // searching the view tree again.
        if (myView == null) {
            orderHist = new OrderHist();

            if (m_layoutInflater != null) {
                myView = m_layoutInflater.inflate(R.layout.sf_activity_order_history_list, null);
            }

            if (myView != null) {
                orderHist.m_tvOrderDesc =
                    (TextView) myView.findViewById(R.id.sf_tv_order_history_list_order_desc);
                orderHist.m_tvOrderPrice =
                    (TextView) myView.findViewById(R.id.sf_tv_order_history_list_order_price);
                orderHist.m_tvOrderDate =
                    (TextView) myView.findViewById(R.id.sf_tv_order_history_list_order_date);
                orderHist.m_tvOrderStatus =
                    (TextView) myView.findViewById(R.id.sf_tv_order_history_list_order_status);

                myView.setTag(orderHist);
            }
        }
        else {
            orderHist = (OrderHist) myView.getTag();
        }
        showListData(orderHist, position);

        return myView;
    }

    private void showListData(OrderHist orderHist, final int position) {
        // Nothing is written when the holder or list is missing or the row map is empty.
        if (orderHist != null && m_data != null && !m_data.isEmpty()) {
            Map<String, Object> dataMap = m_data.get(position);
            if (dataMap != null && !dataMap.isEmpty()) {
                final String DATE_FORMAT = "MMM dd,yyyy";
                String strDate = null;

                // Each field is written only when its key is present and its text is non-empty;
                // otherwise the view keeps whatever text it already had.
                if (m_data.get(position) != null && m_data.get(position).get("displayOrderId") != null
                    && !TextUtils.isEmpty(m_data.get(position).get("displayOrderId").toString())) {
                    orderHist.m_tvOrderDesc.setText(m_data.get(position).get("displayOrderId").toString());
                }
                if (m_data.get(position) != null && m_data.get(position).get("formattedCurrency") != null
                    && !TextUtils.isEmpty(m_data.get(position).get("formattedCurrency").toString())) {
                    orderHist.m_tvOrderPrice.setText(m_data.get(position).get("formattedCurrency").toString());
                }
                if (m_data.get(position) != null && m_data.get(position).get("invoiceDate") != null
                    && !TextUtils.isEmpty(m_data.get(position).get("invoiceDate").toString())) {
                    strDate = m_data.get(position).get("invoiceDate").toString();

                    // The invoice date is expected in English month form; for example, Dec 12,2014
                    // parses and is shown as 2014/12/12.
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
                    try {
                        Date invoiceDate = sdf.parse(strDate);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
                        strDate = sdf2.format(invoiceDate);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                    orderHist.m_tvOrderDate.setText(strDate);
                }
                if (m_data.get(position) != null && m_data.get(position).get("orderStatus") != null
                    && !TextUtils.isEmpty(m_data.get(position).get("orderStatus").toString())) {
                    orderHist.m_tvOrderStatus.setText(m_data.get(position).get("orderStatus").toString());
                }
            }
        }
    }

    /**
     * Holder stored as the row view's tag, so the view lookups happen once for each inflated row.
     */
    public class OrderHist {
        public TextView m_tvOrderDesc;

        public TextView m_tvOrderPrice;

        public TextView m_tvOrderDate;

        public TextView m_tvOrderStatus;
    }
}
