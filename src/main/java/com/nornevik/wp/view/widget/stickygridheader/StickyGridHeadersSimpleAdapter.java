package com.nornevik.wp.view.widget.stickygridheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter that provides header views in a StickyGridHeaders context.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);
    
    /**
     * This is the text form of a position's header key, alongside the numeric getHeaderId.
     */
    String getStringHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);

}
