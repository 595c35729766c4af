/*
 * Carries a list of albums as event data. The getter's name says media items, but it returns the
 * album list passed to the constructor.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.Album;

import java.util.List;

/**
 * Event to notify or pass data - album items
 * 
 */
public class SFAlbumsEvent implements SFIEvent {

    private static final long serialVersionUID = -8095237676767902823L;

    private List<Album> m_items = null;

    public SFAlbumsEvent(List<Album> items) {
        m_items = items;
    }

    public List<Album> getMediaItems() {
        return this.m_items;
    }

}
