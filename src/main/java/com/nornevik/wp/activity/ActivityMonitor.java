/*
 * Holds one process-wide set of listeners and tells every registered one to finish on request.
 * Listeners are map keys, so registering one twice keeps a single entry, and finishActivity walks
 * a live key view that tolerates listeners being added or removed mid-loop.
 */
package com.nornevik.wp.activity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityMonitor {
    private static final String TAG = "ActivityMonitor";
    private ConcurrentHashMap<ActivityMonitorListener, Object> hashmap = new ConcurrentHashMap<ActivityMonitorListener, Object>();
    /**
     * Live view of the map's keys; the map values are only placeholders and are never read.
     */
    private Set<ActivityMonitorListener> mListener = hashmap.keySet();
    private static ActivityMonitor mInstance = null;

    private ActivityMonitor() {

    }

    public static ActivityMonitor getInstance() {

        if (mInstance == null)
            mInstance = new ActivityMonitor();
        return mInstance;
    }

    public void registerActivityMonitor(ActivityMonitorListener listener) {
        // A null listener throws NullPointerException, because ConcurrentHashMap rejects null
        // keys.
        hashmap.put(listener, this);
    }

    public void unregisterActivityMonitor(ActivityMonitorListener listener) {
        hashmap.remove(listener);
    }

    public void finishActivity() {
        for (ActivityMonitorListener listener : mListener) {
            listener.finishActivity();
        }
    }
}
