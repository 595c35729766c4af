package com.nornevik.android.library;

import com.squareup.otto.Bus;

/**
 * The one otto bus of the app: controllers post their result events here (on the main thread) and
 * screens register to receive them.
 */
public final class EventBus {

    private static final Bus sBus = new Bus();

    private EventBus() {
    }

    public static Bus getInstance() {
        return sBus;
    }
}
