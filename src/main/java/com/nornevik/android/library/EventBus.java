/*
 * Holds one static Otto Bus for the whole process, and the private constructor keeps the class
 * from being instantiated.
 */
package com.nornevik.android.library;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one otto bus of the app: controllers post their result events here (on the main thread) and
 * screens register to receive them.
 */
public final class EventBus {

    // any thread: the app registers and posts from worker threads too (e.g. the logout task)
    private static final Bus sBus = new Bus(ThreadEnforcer.ANY);

    private EventBus() {
    }

    /**
     * Always returns the same Bus. With ThreadEnforcer.ANY, handlers run on whichever thread
     * posts.
     */
    public static Bus getInstance() {
        return sBus;
    }
}
