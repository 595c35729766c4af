// Stand-in for the app's push-channel service (the "Apush" client that held a connection to
// ConfigManager.API.APUSH_HOST_URL with getApushAppId/Key). The push broker cannot be had and push
// is not rebuilt: the service starts and stops as the app asks, and receives nothing.
package com.nornevik.android.library.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class ApushService extends Service {

    public static void startApushService(Context context) {
        context.startService(new Intent(context, ApushService.class));
    }

    public static void stopApushService(Context context) {
        context.stopService(new Intent(context, ApushService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
