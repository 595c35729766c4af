/*
 * Keeps the latest banner response in a lazily created singleton and publishes it on the EventBus
 * as a GotBannerEvent.
 */
package com.nornevik.android.library.banner.controller;

import android.content.Context;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.banner.event.GotBannerEvent;
import com.nornevik.android.library.banner.response.BannerResponse;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.squareup.otto.Produce;

public class BannerController {

    private BannerResponse mResp;

    private static BannerController sInstance;

    public static synchronized BannerController getsInstance() {
        if (sInstance == null) {
            sInstance = new BannerController(NorneVikApp.getInstance().getApplicationContext());
        }

        return sInstance;
    }

    private BannerController(Context context) {
    }

    /**
     * Stores the response first so that the event built by gotBannerEvent carries it.
     */
    public void sendLoadBannerDoneEvent(BannerResponse pResp) {
        mResp = pResp;
        EventBus.getInstance().post(gotBannerEvent());
    }

    /**
     * Otto producer for GotBannerEvent when this object is registered; before any response arrives
     * it yields an event with a null response.
     */
    @Produce
    public GotBannerEvent gotBannerEvent() {
        return new GotBannerEvent(mResp);
    }
}
