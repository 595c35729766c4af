/*
 * Turns a picture path from the intent into an ACTION_SEND chooser with the file as its stream,
 * then finishes at once, leaving the chooser in front. A missing path, or one whose file does not
 * exist, only closes the activity.
 */
package com.nornevik.wp.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nornevik.wp.R;

import java.io.File;

/**
 * Shares one picture (extra "path") to a microblog: hands the picture to the share sheet, where
 * the Weibo client (or any other) takes it, then closes. BASE_URL is the Sina API root the OAuth
 * screen (WeiboWeb) talks to.
 */
public class WeiboShare extends Activity {

    public static final String BASE_URL = "http://api.t.sina.com.cn/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sPath = getIntent().getStringExtra("path");
        if (sPath != null && new File(sPath).exists()) {
            Intent sSend = new Intent(Intent.ACTION_SEND);
            sSend.setType("image/*");
            sSend.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sPath)));
            startActivity(Intent.createChooser(sSend, getString(R.string.operation_share_photos)));
        }
        // finish runs on both paths, so this activity never stays on screen; the chooser is
        // started before it closes.
        finish();
    }
}
