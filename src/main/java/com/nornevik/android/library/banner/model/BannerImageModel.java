/*
 * Holds one banner image and turns its size text, written as width "x" height, into a pixel pair
 * and a scaled-down pair.
 */
package com.nornevik.android.library.banner.model;

import android.text.TextUtils;

public class BannerImageModel {
    public static final String COL__ID = "_id";
	public int _id;
    public long bannerId;
    public String size;
    public String url;

    public static final String COL_BANNER_ID = "banner_id";
    public static final String COL_SIZE = "size";
    public static final String COL_URL = "url";

    /**
     * @return  [0] width [1] height, each pixel value shifted right by 2
     */
    public int[] getImageWitdthDp() {
        int[] imgWH = getImageWitdthPx();
        if (imgWH != null && 2 == imgWH.length) {
            // Shifting right by 2 divides by four and drops the remainder, so "500x180" gives 125
            // and 45.
            imgWH[0] >>= 2;
            imgWH[1] >>= 2;
        }

        return imgWH;
    }

    /**
     *
     * @return [0] width [1] height
     */
    public int[] getImageWitdthPx() {
        int[] imgWH = new int[2];
        if (!TextUtils.isEmpty(size)) {
            // Lowercasing lets "500X180" split too. Text that does not split into exactly two
            // parts leaves both values at 0, and a non-numeric part makes parseInt throw
            // NumberFormatException.
            final String[] whArray = size.toLowerCase().trim().split("x");

            if (2 == whArray.length) {
                imgWH[0] = Integer.parseInt(whArray[0]);
                imgWH[1] = Integer.parseInt(whArray[1]);
            }
        }

        return imgWH;
    }
}
