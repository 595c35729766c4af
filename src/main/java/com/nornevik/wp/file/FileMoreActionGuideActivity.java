/*
 * Shows a one-time overlay hint about the overflow actions, only on screens whose action bar fits
 * fewer than four buttons. showGuideAtFirstRun checks a flag in the "guide" preferences and clears
 * it before launching, so later calls skip it. It also passes the action bar height as an extra.
 * onCreate uses that height to pad the guide below the action bar. The guide closes itself after
 * three seconds or on any touch.
 */
package com.nornevik.wp.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.util.Common;

public class FileMoreActionGuideActivity extends Activity {

    private final static String KEY_SP_NAME = "guide";
    private final static String KEY_SP_MORE_ACTION = "moreActionGuide";
    private final static String KEY_HEIGHT = "actionBarHeight";

    public static void showGuideAtFirstRun(SherlockFragmentActivity pActivity) {
        if (pActivity.getResources().getInteger(R.integer.abs__max_action_buttons) >= 4) {
            // The guide is only shown when fewer than four action buttons fit.
            return;
        }

        SharedPreferences sp = pActivity.getSharedPreferences(KEY_SP_NAME, Context.MODE_PRIVATE);
        // The default of true makes the guide show when the key was never written; the flag is
        // committed as false before the activity starts.
        boolean needToShow = sp.getBoolean(KEY_SP_MORE_ACTION, true);
        SharedPreferences.Editor spEditor = sp.edit();
        if (needToShow) {
            spEditor.putBoolean(KEY_SP_MORE_ACTION, false);
            spEditor.commit();

            int height = pActivity.getSupportActionBar().getHeight();

            Intent intent = new Intent(pActivity, FileMoreActionGuideActivity.class);
            intent.putExtra(KEY_HEIGHT, height);

            pActivity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kb_file_more_action_guide);

        Intent intent = getIntent();
        // Expects the height extra that showGuideAtFirstRun puts in the intent.
        int height = intent.getExtras().getInt(KEY_HEIGHT);

        LinearLayout layout_guide = (LinearLayout) UiUtil.getView(this, R.id.kb_layout_guide);
        // The top padding puts the guide 2 dip below the action bar, and the right padding keeps
        // it 12 dip from the edge.
        layout_guide.setPadding(0, height + Common.dip2px(this, 2), Common.dip2px(this, 12), 0); // x: dip


        Handler mHandler = new Handler();
        // Closes the guide after 3000 ms even if the user never touches it.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                FileMoreActionGuideActivity.this.finish();
            }
        }, 3000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch event, including the first down event, closes the guide; the event is still
        // passed to the superclass.
        finish();

        return super.onTouchEvent(event);
    }

}
