package com.nornevik.wp.activity;

import android.content.Context;

import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.preview.video.VideoPreviewActivity;

/**
 * Entry of the video player for the older file list: plays the transcoded preview URLs of the
 * file in VideoPreviewActivity.
 */
public class VideoPlayer {

    public static void actionVideoPlayer(Context context, LoadIconFileInfo fileInfo, String[] videoUrls) {
        VideoPreviewActivity.enterVideoPreview(context, fileInfo.convertToFileModel(), videoUrls);
    }
}
