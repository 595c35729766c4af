package com.nornevik.android.library.runtime;

import com.nornevik.android.library.account.AccountManager;
import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.android.library.localfile.LocalFileManager;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.upload.UploadManager;

/**
 * All the managers used by the service are started or shut down here.
 */
public class NornevikServiceRuntime {

    /**
     * Creates all service managers and starts the download manager.
     */
    public static void start() {
        // Only creates the singletons; of these, the download manager alone is started.
        ConnManager.getInstance();
        LocalFileManager.getInstance();
        DownloadManager.getInstance().start();
        UploadManager.getInstance();
        // Order follows the listed calls; each getInstance is expected to be idempotent.
        AccountManager.getInstance();
    }

    /**
     * Not implemented; does nothing.
     */
    public static void shutdown() {

    }
}
