/*
 * Holds one banner from the server and picks, among its images, the one whose pixel size is
 * nearest a 500 by 180 target. getBanner queues a GetBannerRequest on the runtime's shared request
 * queue. It hands the parsed BannerResponse, or null on any error, to BannerController's load-done
 * event, so callers learn the outcome only through that event.
 */
package com.nornevik.android.library.banner.model;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.banner.controller.BannerController;
import com.nornevik.android.library.banner.request.GetBannerRequest;
import com.nornevik.android.library.banner.response.BannerResponse;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

import java.util.List;

public class BannerModel {
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_POSITION = "position";
    public static final String COL_H5_URL = "h5_url";
    public static final String COL_STOPED_DATE = "stoped_at";
    public static final String COL_DISPLAY_DATE = "display_at";

    public long id;
    public String name;
    public String position;
    public String h5_url;
    public long stopAt;
    public long displayAt;
    public List<BannerImageModel> images;

    private static final int NEEDED_WIDTH = 500;
    private static final int NEED_HEIGHT = 180;
    /**
     * Resolved once when the class loads, so NorneVikApp must already have an instance by then.
     */
    private static final Context CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    /**
     * get fit image
     * @return the image whose size is closest to the needed size, or null if there are no images
     */
    public BannerImageModel getFitImage() {
        BannerImageModel fitImg = null;

        if (images != null && 0 != images.size()) {
            // Images are ranked by squared distance from 500x180 in pixels. For example, 480x200
            // gives 20*20+20*20=800 and beats 600x180 at 10000. The strict less-than keeps the
            // earlier of two tied images.
            int minDiff = Integer.MAX_VALUE;

            for (BannerImageModel bi : images) {
                // An image with empty or unparseable-shaped size counts as 0x0, at distance
                // 282400, so it can still win when nothing closer exists.
                final int[] param = bi.getImageWitdthPx();
                int tmpDiff1 = param[0] - NEEDED_WIDTH;
                int tmpDiff2 = param[1] - NEED_HEIGHT;
                int tmpDiff = tmpDiff1 * tmpDiff1 + tmpDiff2 * tmpDiff2;
                if (tmpDiff < minDiff) {
                    fitImg = bi;
                    minDiff = tmpDiff;
                }
            }

            if (null == fitImg) {
                fitImg = images.get(0);
            }
        }

        return fitImg;
    }

    /**
     * get banner
     */
    public static synchronized void getBanner() {
        // The lock only covers building and queuing the request; Volley calls the listeners later,
        // outside it.
        GetBannerRequest getBannerRequest = new GetBannerRequest(CONTEXT,
                new Response.Listener<BannerResponse>() {
                    @Override
                    public void onResponse(BannerResponse response) {
                        BannerController.getsInstance().sendLoadBannerDoneEvent(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error becomes a null response here, so the event does not tell a
                        // network failure apart from a non-zero server code.
                        BannerController.getsInstance().sendLoadBannerDoneEvent(null);
                    }
                });
        NornevikAppRuntime.getInstance().getRequestQueue().add(getBannerRequest);
    }
}
