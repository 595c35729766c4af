/*
 * Event pairing an SFAsyncCall with an SFFulfillmentManager.RetailStoreResult; both are set once
 * in the constructor and returned unchanged, so a listener can tell which call a retail store
 * result answers.
 */
package com.branetec.internal.event;

import com.branetec.internal.datamodel.SFFulfillmentManager;
import com.branetec.internal.service.SFAsyncCall;

public class SFRetailStoreInfoAvailableEvent implements SFIEvent
{
    private static final long serialVersionUID = -4839388208230159525L;

    private SFAsyncCall m_asyncCall;
    private SFFulfillmentManager.RetailStoreResult m_result;

    public SFRetailStoreInfoAvailableEvent(SFAsyncCall call, SFFulfillmentManager.RetailStoreResult result)
    {
        m_asyncCall = call;
        m_result = result;
    }
    
    public SFAsyncCall getAsyncCall()
    {
        return m_asyncCall;
    }
    
    public SFFulfillmentManager.RetailStoreResult getRetailStoreResult()
    {
        return m_result;
    }
}
