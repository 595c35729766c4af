package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class FileLinkGotEvent extends CommonEvent {
    public String link;
    public String status;

    /**
     * Link and status are stored even when pResult is false.
     */
    public FileLinkGotEvent(String pLink, String pStatus, boolean pResult) {
        super(pResult);
        link = pLink;
        status =pStatus;
    }
}
