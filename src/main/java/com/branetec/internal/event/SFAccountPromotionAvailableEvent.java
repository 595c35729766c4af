package com.branetec.internal.event;

import com.branetec.internal.core.data.SFPromoDetail;

/**
 * Wraps one promotion detail object as a serializable event so that it can be published to the
 * listeners subscribed to this class.
 */
public class SFAccountPromotionAvailableEvent implements SFIEvent {

    private static final long serialVersionUID = -6711811912726024838L;
    
    private SFPromoDetail m_acctPromoDetail;

    public SFAccountPromotionAvailableEvent(SFPromoDetail acctPromoDetail) {
        m_acctPromoDetail = acctPromoDetail;
    }

    public SFPromoDetail getAccountPromo() {
        return this.m_acctPromoDetail;
    }
}
