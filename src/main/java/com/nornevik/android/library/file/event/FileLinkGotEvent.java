package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class FileLinkGotEvent extends CommonEvent {
    public String link;
    /** The key the server made the link with; closing the link names it. */
    public String key;
    public String status;

    /**
     * Link and status are stored even when pResult is false.
     */
    public FileLinkGotEvent(String pLink, String pKey, String pStatus, boolean pResult) {
        super(pResult);
        link = pLink;
        key = pKey;
        status =pStatus;
    }
}
