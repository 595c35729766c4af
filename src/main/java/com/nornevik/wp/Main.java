/*
 * Acts only as a router: onCreate checks the stored login state, starts either the home screen or
 * the welcome screen, and always finishes, so it never stays on the back stack. The kept intent is
 * retargeted to Main, so replaying it later runs this same routing once the user is logged in.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.entrance.Welcome;

/**
 * The launcher (also the target of the home-screen shortcut and of some notifications). Logged in,
 * it opens the home screen; logged out, the welcome screen, keeping an intent that came from
 * outside the launcher in Nornevik.mIntent so that the login resumes it.
 */
public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin()) {
            MainActivity.actionMainActivity(this);
        } else {
            if (!isLauncherIntent(intent)) {
                Nornevik.mIntent = new Intent(intent).setClass(this, Main.class);
            }
            Welcome.actionWelcome(this, Welcome.PAGE_WELCOME);
        }
        finish();
    }

    private static boolean isLauncherIntent(Intent intent) {
        // A null intent, or a plain MAIN with no data and no extras, counts as a normal launch;
        // anything else, such as a shortcut or notification intent that carries extras, is kept.
        return intent == null || (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.getData() == null
                && (intent.getExtras() == null || intent.getExtras().isEmpty()));
    }
}
