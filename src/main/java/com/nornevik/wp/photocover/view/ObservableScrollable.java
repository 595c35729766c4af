package com.nornevik.wp.photocover.view;

/**
 * An Object implements this interface can delegate the ObservableScrollView to use a OnScrollChangedEvent with it
 *
 */
public interface ObservableScrollable {
    /**
     * The callback passed here receives the scroll offsets whenever the implementing view scrolls.
     */
    void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback);
}
