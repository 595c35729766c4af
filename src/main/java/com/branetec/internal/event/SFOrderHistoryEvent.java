/*
 * Event carrying a JSONObject given at construction; getOrderHistory returns that same object, so
 * every listener reading it shares one instance.
 */
package com.branetec.internal.event;

import org.json.JSONObject;

public class SFOrderHistoryEvent implements SFIEvent
{
    private static final long serialVersionUID = 8611603641462833580L;

    private JSONObject m_orderHistoryJo;

    public SFOrderHistoryEvent(JSONObject ohistoryJo)
    {
        m_orderHistoryJo = ohistoryJo;
    }

    public JSONObject getOrderHistory()
    {
        return m_orderHistoryJo;
    }
}
