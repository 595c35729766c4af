package com.nornevik.wp.activity;

import android.os.Bundle;

import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.LockScreen;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.activity.entrance.Welcome;

/**
 * Base of the screens that need a signed-in user. Logged out, the screen closes the open screens,
 * keeps its intent in Nornevik.mIntent (resumed after the login) and opens the login page. It also
 * reports pause and resume to the lock screen.
 */
public class ActivityFragmentLoginBase extends ActivityFragmentBase {

    protected UserInfoPreference mUserInfoPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        if (!mUserInfoPre.getUserInfo().isLogin()) {
            mActivityBaseController.finishActivity();
            Nornevik.mIntent = getIntent();
            Welcome.actionWelcome(this, Welcome.PAGE_LOGIN);
            finish();
        } else {
            mActivityBaseController.registerActivityMonitor(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LockScreen.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LockScreen.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        mActivityBaseController.unregisterActivityMonitor(this);
        super.onDestroy();
    }
}
