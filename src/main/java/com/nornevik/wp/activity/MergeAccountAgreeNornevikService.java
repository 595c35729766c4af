/*
 * Shows the post-merge screen where the user agrees to open the service, then hands off to the
 * main activity once the controller reports completion. The static launcher passes the login name
 * as an extra. onCreate sizes a banner image from the display width and registers an inner
 * listener with the shared NornevikController, which onDestroy removes again. Tapping agree shows
 * a progress dialog and starts activation for the first member's havana id. The listener's state 0
 * callback records the user directory in oldName, and a later state 100 callback reuses it and
 * posts a message that handleMessage turns into the finish sequence.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.AliMember;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;

/**
 * merge账号后的界面
 */
public class MergeAccountAgreeNornevikService extends ActivityFragmentUnloginBase
        implements
            View.OnClickListener {
    private static final String EXTRA_LOGIN_NAME = "loginName";
    /**
     * Message code that the listener posts to mMainHandler and handleMessage dispatches to
     * agreeNornevikServiceOK.
     */
    private static final int MSG_AGREE_NORNEVIK_SERVICE_SUCCESS = 1;
    private String mLoginName;
    /**
     * Written only by a state 0 callback and read by a state 100 callback, so it is still null if
     * state 100 arrives first.
     */
    private String oldName;
    /**
     * Kept in a field so that onDestroy removes the same instance that onCreate registered.
     */
    private MergeAccountAgreeNornevikServiceHawanaListener mMergeAccountAgreeNornevikServiceHawanaListener;

    public static void actionMergeAccountAgreeNornevikService(Context context,
            String loginName) {
        Intent sIntent = new Intent(context,
                MergeAccountAgreeNornevikService.class);
        // NEW_TASK lets callers start the screen from a non-activity Context, and CLEAR_TOP
        // removes activities above an existing instance of this screen.
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra(EXTRA_LOGIN_NAME, loginName);
        context.startActivity(sIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_welcome_merge_account_agree_nornevik_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UiUtilities.getView(this, R.id.btn_agree_nornevik_service)
                .setOnClickListener(this);
        ImageView image = (ImageView) UiUtilities.getView(this,
                R.id.iv_active_nornevik);

        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        // The height is width minus twice dip2px(45) plus dip2px(24); for example, if these return
        // 90 and 48, a width of 720 gives 720 - 180 + 48 = 588.
        image.setLayoutParams(new LinearLayout.LayoutParams(width, width
                - Common.dip2px(this, 45.0F) * 2 + Common.dip2px(this, 24.0F)));
        image.setPadding(Common.dip2px(this, 24.0F), Common.dip2px(this, 20.0F),
                Common.dip2px(this, 24.0F), 0);
        // A bitmap cached under this fixed key is reused, so later openings skip decoding.
        Bitmap sImg = LruBitmapCache.getInstance().get("iv_active_nornevik", 0, 0);
        if (sImg == null) {
            sImg = com.nornevik.android.library.legacy.util.Common.decodeResources(getResources(),
                    R.drawable.kb_welcome_merge_space, width / 2);
            // If decoding yields null, the whole bitmap cache is cleaned and decoding is retried
            // once; if it is still null, the ImageView gets no bitmap.
            if (sImg == null) {
                LruBitmapCache.getInstance().clean();
                sImg = com.nornevik.android.library.legacy.util.Common.decodeResources(getResources(),
                        R.drawable.kb_welcome_merge_space, width / 2);
            }
        }
        if (sImg != null) {
            LruBitmapCache.getInstance().put("iv_active_nornevik", sImg);
            image.setImageBitmap(sImg);
        }
        mMergeAccountAgreeNornevikServiceHawanaListener = new MergeAccountAgreeNornevikServiceHawanaListener();
        NornevikController.getInstance().addListener(
                mMergeAccountAgreeNornevikServiceHawanaListener);
        // mLoginName stays null without an intent, and that null is passed on to
        // activeNornevikService.
        if (getIntent() != null) {
            mLoginName = getIntent().getStringExtra(EXTRA_LOGIN_NAME);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the controller from calling back into a destroyed activity.
        NornevikController.getInstance().removeListener(
                mMergeAccountAgreeNornevikServiceHawanaListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree_nornevik_service :
                actionNornevikService();
                break;
            default :
                // ignore
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages the base class does not handle are dispatched, and the method returns
        // false in every case.
        if (!super.handleMessage(msg)) {
            switch (msg.what) {
                case MSG_AGREE_NORNEVIK_SERVICE_SUCCESS :
                    agreeNornevikServiceOK();
                    break;
                default :
                    // ignore
            }
        }
        return false;
    }

    private void agreeNornevikServiceOK() {
        // Announces the welcome_finish action to any registered receiver before the main activity
        // opens and this screen finishes.
        Intent seIntent = new Intent("com.nornevik.broadcast.welcome_finish");
        sendBroadcast(seIntent);
        dismissProgressDialog();
        MainActivity.actionMainActivity(this);
        finish();
    }

    private void actionNornevikService() {
        showProgressDialog(R.string.kb_welcome_merge_open_nornevik_service_open_nornevik_service_progress);
        // Needs at least one member in the list, because only the first member's havana id is sent
        // along with the login name.
        ArrayList<AliMember> listMember = UserInfo.getInstances()
                .getMemberList();
        NornevikController.getInstance().activeNornevikService(
                listMember.get(0).getHavanaId(), mLoginName);
    }

    class MergeAccountAgreeNornevikServiceHawanaListener extends NornevikListener {
        @Override
        public void activeNornevikServiceCallback(MessagingException results,
                final int state) {
            // Success without an error only captures the current user directory; the progress
            // dialog stays up until state 100 or an error arrives.
            if (results == null && state == 0) {
                UserInfo localUserInfo = NornevikAppRuntime.getInstance()
                        .getUserInfoPreference().getUserInfo();
                if (localUserInfo != null) {
                    oldName = localUserInfo.getUserDir();
                }
            } else if (state == 100) {
                Common.initUserConf(oldName);
                mMainHandler.sendEmptyMessage(MSG_AGREE_NORNEVIK_SERVICE_SUCCESS);
            } else if (results != null) {
                dismissProgressDialog();
                showToast(R.string.kb_welcome_merge_open_nornevik_service_open_nornevik_service_error);
            }
        }
    }
}
