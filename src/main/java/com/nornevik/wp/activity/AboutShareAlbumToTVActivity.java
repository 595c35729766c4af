/*
 * Opens either through actionAboutShareAlbumToTV, a plain start, or through an intent from
 * actionAboutShareAlbumToTVForResult that the caller starts for a result. The single button starts
 * AddNewTVActivity and closes this page, answering RESULT_OK only on the for-result path.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

/**
 * Help page for sharing albums to a TV: how to find the TV's serial, with a button that goes on
 * to binding a TV. Started for a result (BindedTVActivity with no TV bound), it answers RESULT_OK
 * once the user goes on to bind one.
 */
public class AboutShareAlbumToTVActivity extends ActivityFragmentLoginBase implements View.OnClickListener {

    private static final String EXTRA_FOR_RESULT = "forResult";

    public static void actionAboutShareAlbumToTV(Context context) {
        Intent sIntent = new Intent(context, AboutShareAlbumToTVActivity.class);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, needs a new task, or the platform throws.
        if (!(context instanceof Activity))
            sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sIntent);
    }

    public static Intent actionAboutShareAlbumToTVForResult(Context context) {
        Intent sIntent = new Intent(context, AboutShareAlbumToTVActivity.class);
        // This extra is onClick's only sign that a result is wanted; without it the page finishes
        // with no result set, which the caller sees as RESULT_CANCELED.
        sIntent.putExtra(EXTRA_FOR_RESULT, true);
        return sIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_about_share_album_to_tv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.kb_about_share_album_to_tv_title);
        UiUtilities.getView(this, R.id.btn_add_new_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_new_tv) {
            AddNewTVActivity.actionAddNewTV(this);
            if (getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false))
                setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }
}
