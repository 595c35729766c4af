/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: an image to share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
