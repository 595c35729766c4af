package com.nornevik.wp.activity;

import android.os.Bundle;

/**
 * Base of the screens shown before sign-in (welcome, registration, account merge): no login check
 * and no lock screen. They register with the activity monitor, so the login closes them.
 */
public class ActivityFragmentUnloginBase extends ActivityFragmentBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityBaseController.registerActivityMonitor(this);
    }

    @Override
    protected void onDestroy() {
        mActivityBaseController.unregisterActivityMonitor(this);
        super.onDestroy();
    }
}
