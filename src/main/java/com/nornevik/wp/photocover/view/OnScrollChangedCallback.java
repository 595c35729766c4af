package com.nornevik.wp.photocover.view;

/**
 * Indicate the scroll of a ObservableScrollable view.
 */
public interface OnScrollChangedCallback {
    /**
     * l and t are the new horizontal and vertical scroll offsets, in pixels.
     */
    void onScroll(int l, int t);
}
