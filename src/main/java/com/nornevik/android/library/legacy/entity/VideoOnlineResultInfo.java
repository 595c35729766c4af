/*
 * Plain mutable result holder. The one-argument constructor builds an error result with no URLs.
 */
package com.nornevik.android.library.legacy.entity;

/**
 * Result of asking for the online (transcoded) form of a video: the preview URLs, or an error
 * number such as VIDEO_CODEC_NOT_SUPPURT.
 */
public class VideoOnlineResultInfo {

    /** The server cannot transcode this video. */
    public static final int VIDEO_CODEC_NOT_SUPPURT = 525;

    /**
     * Stays 0 with the no-argument constructor until setErrNo is called.
     */
    private int errNo;

    /**
     * Null until setPreVideoUrl is called, which stores the passed array itself.
     */
    private String[] preVideoUrl;

    public VideoOnlineResultInfo() {
    }

    public VideoOnlineResultInfo(int errNo) {
        this.errNo = errNo;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String[] getPreVideoUrl() {
        return preVideoUrl;
    }

    public void setPreVideoUrl(String[] preVideoUrl) {
        this.preVideoUrl = preVideoUrl;
    }
}
