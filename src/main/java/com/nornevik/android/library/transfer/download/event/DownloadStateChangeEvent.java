/*
 * Event wrapping one DownloadTaskModel; the constructor stores the reference it is given in the
 * public task field.
 */
package com.nornevik.android.library.transfer.download.event;

import com.nornevik.android.library.transfer.download.DownloadTaskModel;

public class DownloadStateChangeEvent {

    public DownloadTaskModel task;

    public DownloadStateChangeEvent(DownloadTaskModel task) {
        this.task = task;
    }
}
