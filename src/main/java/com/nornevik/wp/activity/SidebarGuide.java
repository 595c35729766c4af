/*
 * Shows a one-time full-screen sidebar guide. showGuideAtFirstRun reads a flag in the "guide"
 * preferences and, on the first call, clears it and starts this activity, returning whether it
 * did; the guide closes on any touch.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.wp.R;

public class SidebarGuide extends Activity  {
    private static final String KEY_SP_NAME ="guide";
    private static final String KEY_SP_FIRST_RUN ="firstRun";

    public static boolean showGuideAtFirstRun(Context pContext) {
        SharedPreferences sp =  NorneVikApp.getInstance().getSharedPreferences ( KEY_SP_NAME , Context.MODE_PRIVATE);
        // Default true makes a missing key count as the first run.
        boolean isFirstRun = sp.getBoolean(KEY_SP_FIRST_RUN , true);
        SharedPreferences.Editor editor = sp.edit();
        if ( isFirstRun ) {
            editor.putBoolean(KEY_SP_FIRST_RUN , false);
            // commit writes synchronously before the guide starts, so every later call returns
            // false even if the guide is closed at once.
            editor.commit();

            Intent sIntent = new Intent(pContext , SidebarGuide.class);
            pContext.startActivity(sIntent);
        }

        return isFirstRun;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_sidebar_guide);
        // Zero for both animations makes the guide appear without a transition.
        overridePendingTransition(0  , 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, even the first down event, closes the guide.
        finish();
        return  super.onTouchEvent(event);
    }
}
