/*
 * Lazily created singleton that, on the first getInstance call, builds itself with the application
 * context and registers on the runtime's Otto bus. From then on, every UpdateUserSpaceEvent posted
 * there makes it save the user-info preference. Events posted before that first getInstance call
 * are not seen, since registration happens only there.
 */
package com.nornevik.android.library.controller.userspace;

import android.content.Context;

import com.nornevik.android.library.controller.file.event.UpdateUserSpaceEvent;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.squareup.otto.Subscribe;

public class UserSpaceController {

    private static UserSpaceController sInstance = null;
    private Context mContext;

    private UserSpaceController(Context context) {
        mContext = context;
    }

    public static synchronized UserSpaceController getInstance() {
        if (sInstance == null) {
            sInstance = new UserSpaceController(NorneVikApp.getInstance().getApplicationContext());
            NornevikAppRuntime.getInstance().getBus().register(sInstance);
        }

        return sInstance;
    }

    @Subscribe
    public void onFileListLoadFinish(UpdateUserSpaceEvent event) {
        UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        sUserPre.save();
    }

}
