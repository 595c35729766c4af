/*
 * Carries a list of media item beans as event data for listeners subscribed to this exact class.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.MediaItem;

import java.util.List;

/**
 * Event to notify or pass data - mediaitems
 * 
 */
public class SFMediaItemEvent implements SFIEvent {

    private static final long serialVersionUID = 9010604185597480334L;

    private List<MediaItem> m_items = null;

    public SFMediaItemEvent(List<MediaItem> items) {
        m_items = items;
    }

    public List<MediaItem> getMediaItems() {
        return m_items;
    }
}
