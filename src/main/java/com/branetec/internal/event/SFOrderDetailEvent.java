/*
 * Event wrapping one PublisherOrder, set in the constructor and returned unchanged by getOrder;
 * there is no setter, so the reference never changes.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.PublisherOrder;

public class SFOrderDetailEvent implements SFIEvent
{
    private static final long serialVersionUID = 5261724924179679562L;

    private PublisherOrder m_order;

    public SFOrderDetailEvent(PublisherOrder order)
    {
        m_order = order;
    }

    public PublisherOrder getOrder()
    {
        return m_order;
    }

}
