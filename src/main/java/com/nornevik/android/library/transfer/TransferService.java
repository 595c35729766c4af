/*
 * Android service that clients can both start and bind to; it fetches the shared download manager
 * when created and drops its reference when destroyed, without shutting the manager down. Binding
 * clients receive a LocalBinder whose getService returns this running instance.
 */
package com.nornevik.android.library.transfer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.nornevik.android.library.transfer.download.DownloadManager;

public class TransferService extends Service {
    private final IBinder mBinder = new LocalBinder();

    public DownloadManager mDownloadTaskManager;

    public class LocalBinder extends Binder {
        TransferService getService(){
            return TransferService.this;
        }
    }

    @Override
    public void onCreate() {
        mDownloadTaskManager = DownloadManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mDownloadTaskManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


}
