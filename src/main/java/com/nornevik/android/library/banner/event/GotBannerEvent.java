/*
 * Event wrapping a banner response; the flag passed to CommonEvent is true only when a response is
 * present, for example false for a null response.
 */
package com.nornevik.android.library.banner.event;

import com.nornevik.android.library.banner.response.BannerResponse;
import com.nornevik.android.library.common.event.CommonEvent;

public class GotBannerEvent extends CommonEvent {

    public BannerResponse mTransportData;

    public GotBannerEvent(BannerResponse resp) {
        super(resp != null);
        mTransportData = resp;
    }

    @Override
    public String toString() {
        return super.toString() + "GotBannerEvent{" +
                "mTransportData=" + mTransportData +
                '}';
    }
}
