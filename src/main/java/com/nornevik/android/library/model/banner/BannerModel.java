/*
 * Plain banner record filled by BannerParser, with a static entry point that fetches banners over
 * the runtime request queue and hands the outcome to BannerController, and a helper that picks the
 * image best matching a 271x60 dp slot. GetBannerRequest decides success or failure; both paths
 * end in sendLoadBannerDoneEvent, with null standing for failure.
 */
package com.nornevik.android.library.model.banner;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.controller.banner.BannerController;
import com.nornevik.android.library.model.banner.request.GetBannerRequest;
import com.nornevik.android.library.model.banner.response.BannerResponse;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;

import java.util.List;

/**
 * Banner model
 */
public class BannerModel {

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_H5_URL = "h5_url";
    public static final String COL_DISPLAY_DATE = "display_at";
    public static final String COL_STOPED_DATE = "stoped_at";
    public static final String COL_POSITION = "position";

    public long id;
    public String name;
    public String h5_url;
    public long displayAt;
    public long stopAt;
    public String position;
    public List<BannerImageModel> images;

    private static final int BANNER_IMG_WIDTH_DP = 271;
    private static final int BANNER_IMG_HEIGHT_DP = 60;

    // get banner
    public static synchronized void getBanner() {

        GetBannerRequest request = new GetBannerRequest(CONTEXT
                , new Response.Listener<BannerResponse>() {
            @Override
            public void onResponse(BannerResponse bannerResponse) {
                BannerController.getsInstance().sendLoadBannerDoneEvent(bannerResponse);
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley failures and the request's own error cases alike reach here, so listeners
                // see null rather than an error object.
                BannerController.getsInstance().sendLoadBannerDoneEvent(null);
            }
        });

        NornevikAppRuntime.getInstance().getRequestQueue().add(request);
    }

    /**
     * Read when the class is initialized, so NorneVikApp must exist before BannerModel is first
     * touched.
     */
    private static final Context CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    public BannerModel() {
    }

    /**
     * Picks the image whose dp size is closest to the banner size.
     * @return null when there are no images
     */
    public BannerImageModel getFitImage() {

        if(null == images || 0 == images.size()) {
            return null;
        }

        BannerImageModel fitImage = null;
        int degree = Integer.MAX_VALUE;
        for(BannerImageModel b : images) {

            // get img param
            int[] px = b.getImageWitdthDp();
            // Squared distance in dp. For a 1084x240 image (271x60 dp) it is 0; for 720x160
            // (180x40 dp) it is 91² + 20² = 8681, so the first wins. Strict < keeps the earliest
            // of equal matches.
            int differ = (px[0] - BANNER_IMG_WIDTH_DP) * (px[0] - BANNER_IMG_WIDTH_DP)
                + (px[1] - BANNER_IMG_HEIGHT_DP) * (px[1] - BANNER_IMG_HEIGHT_DP);
            if(differ < degree) {
                degree = differ;
                fitImage = b;
            }
        }

        // Falls back to the first image only if no distance came below Integer.MAX_VALUE.
        return fitImage == null ? images.get(0) : fitImage;
    }
}
