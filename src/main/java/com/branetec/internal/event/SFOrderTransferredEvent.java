package com.branetec.internal.event;

import com.branetec.android.generated.bean.PublisherOrder;

/**
 * An event which signals completion of an order transfer.
 */
public class SFOrderTransferredEvent implements SFIEvent
{
    /** The serialization version id */
    private static final long serialVersionUID = -3575028591047814104L;

    /** The source order id */
    private String m_sourceOrderId;

    /** The transferred target order */
    private PublisherOrder m_targetOrder;

    /**
     * The source argument is an order id, though its getter is named getSourceProjectId.
     */
    public SFOrderTransferredEvent(String source, PublisherOrder target)
    {
        m_sourceOrderId = source;
        m_targetOrder = target;
    }

    public String getSourceProjectId()
    {
        return m_sourceOrderId;
    }

    public PublisherOrder getTargetOrder()
    {
        return m_targetOrder;
    }
}
