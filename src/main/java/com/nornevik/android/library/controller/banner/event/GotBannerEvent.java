/*
 * Wraps a banner response for bus subscribers. Success is true exactly when a non-null response
 * was passed in, so a null payload always arrives as a failed event.
 */
package com.nornevik.android.library.controller.banner.event;

import com.nornevik.android.library.controller.common.CommonEvent;
import com.nornevik.android.library.model.banner.response.BannerResponse;

/**
 * Banner加载完成后抛出此类.
 */
public class GotBannerEvent extends CommonEvent{

    /** UI层可以通过此字段拿到Response中的数据 */
    public BannerResponse mTransportData;

    public GotBannerEvent(BannerResponse pData) {
        super(pData != null);
        this.mTransportData = pData;
    }

    @Override
    public String toString() {
        // The base text comes first with no separator, giving output like
        // CommonEvent{success=true}GotBannerEvent{mTransportData=...}.
        return super.toString() + "GotBannerEvent{" +
                "mTransportData=" + mTransportData +
                '}';
    }
}
