/*
 * Shows the more-actions guide as a short-lived overlay, padded below the action bar and closed
 * after 3000 ms or at the first touch.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

public class MoreActionGuide extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kb_more_action_guide);

        Intent intent = getIntent();
        // getExtras must not be null; a missing key yields 0.
        int actionBarHeight = intent.getExtras().getInt("actionBarHeight");

        LinearLayout layout_guide = (LinearLayout) UiUtilities.getView(this, R.id.kb_layout_guide);
        // The top padding is 2dp plus the passed action bar height, so the guide sits just below
        // the bar, with 12dp on the right.
        layout_guide.setPadding(0, Common.dip2px(this, 2) + actionBarHeight, Common.dip2px(this, 12), 0);

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //关闭Activity
                MoreActionGuide.this.finish();
            }
        }, 3000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes the guide, even before the timer fires.
        MoreActionGuide.this.finish();
        return super.onTouchEvent(event);
    }
}
