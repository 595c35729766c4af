/*
 * Event pairing an SFAsyncCall with an SFOrderManager.SaveOrderResult, both set at construction
 * and returned as given by the getters, so a listener can tell which call a save result is
 * reported for.
 */
package com.branetec.internal.event;

import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.service.SFAsyncCall;

public class SFOrderSavedEvent implements SFIEvent
{
    private static final long serialVersionUID = 4184177643515409987L;

    private SFAsyncCall m_call;
    private SFOrderManager.SaveOrderResult m_result;

    public SFOrderSavedEvent(SFAsyncCall call, SFOrderManager.SaveOrderResult result)
    {
        m_call = call;
        m_result = result;
    }

    public SFAsyncCall getAsyncCall()
    {
        return m_call;
    }

    public SFOrderManager.SaveOrderResult getSaveOrderResult()
    {
        return m_result;
    }
}
