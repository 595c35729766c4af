/*
 * Callbacks for starting and stopping downloads, given an Android context.
 */
package com.nornevik.lib.download.lansync;

import android.content.Context;

public interface DownloadListener {
    public void startDownload(Context context);
    public void stopDownload(Context context);
}
