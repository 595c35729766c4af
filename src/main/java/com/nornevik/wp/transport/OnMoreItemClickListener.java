/*
 * Callback interface for taps on the more button of a transfer-list row, reporting the tapped view
 * and the row's child position.
 */
package com.nornevik.wp.transport;

import android.view.View;

/** Told when the "more" button of a transfer-list row is tapped; the position is the row's child position. */
public interface OnMoreItemClickListener {
    void onMoreItemClick(View view, int position);
}
