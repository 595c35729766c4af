/*
 * Stand-in for the WeChat share SDK (com.tencent.mm.sdk, the old package), which no registry serves: an image file to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
