/*
 * Process-wide singleton that holds the selected tab of the transfer screen, so the choice
 * outlives any one fragment. Every stored value is normalised to the download or the upload tab.
 */
package com.nornevik.wp.transport;

/**
 * Remembers which tab of the transfer screen (0 downloads, 1 uploads) is to be shown next.
 */
public class TransportListController {

    public static final int TAB_DOWNLOAD = 0;
    public static final int TAB_UPLOAD = 1;

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still share
     * one instance.
     */
    private static TransportListController sInstance;

    private int mTabIndex = TAB_DOWNLOAD;

    public static synchronized TransportListController getInstance() {
        if (sInstance == null) {
            sInstance = new TransportListController();
        }
        return sInstance;
    }

    public synchronized void setTabIndex(int tabIndex) {
        // Any value other than TAB_UPLOAD, for example -1 or 5, is stored as TAB_DOWNLOAD, so
        // getTabIndex only ever returns 0 or 1.
        mTabIndex = tabIndex == TAB_UPLOAD ? TAB_UPLOAD : TAB_DOWNLOAD;
    }

    public synchronized int getTabIndex() {
        return mTabIndex;
    }
}
