/*
 * Holds the reply code and banner list, and picks the first banner, in list order, whose stop time
 * is still in the future.
 */
package com.nornevik.android.library.banner.response;

import com.nornevik.android.library.banner.model.BannerModel;

import java.util.List;

public class BannerResponse {
    public int code;
    public List<BannerModel> banners;

    public BannerModel getFirstValidBanner() {
        if (null != banners && !banners.isEmpty()) {
            final long now = System.currentTimeMillis();
            for (BannerModel banner : banners) {
                // A banner without stoped_at keeps stopAt at 0, so it never qualifies.
                if (banner.stopAt > now) {
                    return banner;
                }
            }
        }

        return null;
    }
}
