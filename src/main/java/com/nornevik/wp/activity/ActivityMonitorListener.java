/*
 * Callback that ActivityMonitor calls to ask a registered screen to finish.
 */
package com.nornevik.wp.activity;

public abstract interface ActivityMonitorListener {
    public abstract void finishActivity();
}
