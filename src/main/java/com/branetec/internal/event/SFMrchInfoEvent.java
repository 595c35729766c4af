/*
 * Event holding a MrchType and a long id, both fixed at construction with no setters; getMrchInfo
 * returns the MrchType itself and getMrchId returns the id.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.MrchType;

public class SFMrchInfoEvent implements SFIEvent
{
    private static final long serialVersionUID = -599959402393351977L;

    private MrchType m_mrchType;
    private long m_mrchId;

    public SFMrchInfoEvent(MrchType mrchType, long mrchId)
    {
        m_mrchType = mrchType;
        m_mrchId = mrchId;
    }

    public MrchType getMrchInfo()
    {
        return m_mrchType;
    }

    public long getMrchId()
    {
        return m_mrchId;
    }
}
