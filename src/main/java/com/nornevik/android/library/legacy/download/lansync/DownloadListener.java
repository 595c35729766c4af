/*
 * Callbacks for when downloading starts or stops, each given an Android Context.
 */
package com.nornevik.android.library.legacy.download.lansync;

import android.content.Context;

public interface DownloadListener {
    public void startDownload(Context context);

    public void stopDownload(Context context);
}
