/*
 * Declares a list adapter that also reports the number of header sections, a view for each
 * section's header and the item count of each section.
 */
package com.nornevik.wp.view.widget.stickygridheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getNumHeaders();
    View getHeaderView(int section, View convertView, ViewGroup parent);
    int getCountForHeader(int section);

}
