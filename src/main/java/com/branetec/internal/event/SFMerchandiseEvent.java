package com.branetec.internal.event;

import com.branetec.checkout.SFMerchandise;

import java.util.List;

/**
 * Provides a abstraction of event for notifying the list of supported merchandise. 
 * 
 */
public class SFMerchandiseEvent implements SFIEvent {

    /**
     * Must stay stable for serialized events; the list is kept as given.
     */
    private static final long serialVersionUID = -3908365940732581043L;
    private List<SFMerchandise> m_mrchlist;

    public SFMerchandiseEvent(List<SFMerchandise> merchandises) {
        m_mrchlist = merchandises;
    }

    public List<SFMerchandise> getSupportedMrchList() {
        return m_mrchlist;
    }

}
