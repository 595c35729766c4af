/*
 * Keeps the latest banner response and publishes it on the bus as GotBannerEvent:
 * sendLoadBannerDoneEvent stores the response and then posts the event.
 */
package com.nornevik.android.library.controller.banner;

import android.content.Context;

import com.nornevik.android.library.controller.banner.event.GotBannerEvent;
import com.nornevik.android.library.model.banner.response.BannerResponse;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.squareup.otto.Produce;

public class BannerController {

  private BannerResponse mResp;
  private static BannerController sInstance;

  private BannerController(Context pContext) {
  }

  public synchronized static BannerController getsInstance() {
    if (sInstance == null) {
      sInstance = new BannerController(NorneVikApp.getInstance().getApplicationContext());
    }

    return sInstance;
  }


  public void sendLoadBannerDoneEvent(BannerResponse pResp) {
    mResp = pResp;
    NornevikAppRuntime.getInstance().getBus().post(gotBannerEvent());
  }

  /**
   * Otto calls a producer for new subscribers only while this object is registered on the bus; the
   * event wraps mResp, which is null until sendLoadBannerDoneEvent runs.
   */
  @Produce
  public GotBannerEvent gotBannerEvent() {
    return new GotBannerEvent(mResp);
  }

}
