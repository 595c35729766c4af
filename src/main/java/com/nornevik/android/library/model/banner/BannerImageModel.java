/*
 * ORMLite-mapped row for one banner image that also turns its size string into pixel and dp
 * dimensions; getImageWitdthDp builds on getImageWitdthPx.
 */
package com.nornevik.android.library.model.banner;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One image of a banner, stored in the banner_image table.
 */
@DatabaseTable(tableName = "banner_image")
public class BannerImageModel {

    public static final String COL__ID = "_id";
    public static final String COL_BANNER_ID = "banner_id";
    public static final String COL_SIZE = "size";
    public static final String COL_URL = "url";

    public BannerImageModel() {
    }

    public int[] getImageWitdthDp() {
        int[] px = getImageWitdthPx();
        if(null != px && 2 == px.length) {
            // The shift by 2 divides by four, so "1084x240" gives 1084x240 px and 271x60 dp. The
            // array comes fresh from getImageWitdthPx, so shifting in place changes no stored
            // field.
            px[0] = px[0] >> 2;
            px[1] = px[1] >> 2;
        }
        return px;
    }

    /**
     * Parses a size like "WIDTHxHEIGHT"; returns {0, 0} when there is no usable size.
     */
    public int[] getImageWitdthPx() {
        int[] px = new int[2];
        if(!TextUtils.isEmpty(size)) {
            // Lowercasing lets "X" separate too. "800x" splits into one part and keeps {0, 0},
            // while parts that are not plain digits make parseInt throw NumberFormatException.
            String[] sizes = size.toLowerCase().trim().split("x");
            if(2 == sizes.length) {
                px[0] = Integer.parseInt(sizes[0]);
                px[1] = Integer.parseInt(sizes[1]);
            }
        }
        return px;
    }



    @DatabaseField(columnName = COL__ID, generatedId = true)
    public int _id;

    @DatabaseField(columnName = COL_BANNER_ID)
    public long bannerId;

    @DatabaseField(columnName = COL_SIZE)
    public String size;

    @DatabaseField(columnName = COL_URL)
    public String url;

}
