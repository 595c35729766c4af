package com.branetec.internal.event;

import com.branetec.internal.datamodel.SFOrder;

/**
 * Carries an order object as event data so that listeners for this class can receive it.
 */
public class SFAllImagesProcessedTestEvent implements SFIEvent {
    private static final long serialVersionUID = 4495460370513435355L;
    private SFOrder m_order;
    
    public SFAllImagesProcessedTestEvent(SFOrder order) {
        m_order = order;
    }
    
    public SFOrder getOrder() {
        return this.m_order;
    }
}
