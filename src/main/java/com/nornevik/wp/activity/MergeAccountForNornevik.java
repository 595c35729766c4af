/*
 * Offers the entry point of the account merge flow: one button opens the verification screen with
 * the login name, and the other opens a registration web page. The static launcher supplies the
 * account as an extra. onCreate also builds a custom action bar title. It registers a receiver for
 * ACTION_BROADCAST_MERGEACCOUNT_FINISH that finishes this activity, and onDestroy unregisters it,
 * so a broadcast from a later step closes this screen.
 */
package com.nornevik.wp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

/**
 * 账号合并
 */
public class MergeAccountForNornevik extends ActivityFragmentUnloginBase
        implements
            View.OnClickListener {

    /**
     * Public so other screens can send it; it is the only action the receiver below reacts to.
     */
    public static final String ACTION_BROADCAST_MERGEACCOUNT_FINISH = "com.nornevik.broadcast.merge_account_for_nornevik_finish";
    private static final String EXT_ACCOUNT_KEY = "account_key";

    private FinishBroadcastReceiver mFinishBroadcastReceiver;

    /**
     * Null when the launcher's extra is absent; it is forwarded unchanged to the verification
     * screen.
     */
    private String mLoginName;

    public static void actionMergeAccountForNornevik(Context context,
            String account) {
        Intent sIntent = new Intent(context, MergeAccountForNornevik.class);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra(EXT_ACCOUNT_KEY, account);
        context.startActivity(sIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_account_for_nornevik);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXT_ACCOUNT_KEY)) {
                mLoginName = intent.getStringExtra(EXT_ACCOUNT_KEY);
            }
        }
        UiUtilities.getView(this, R.id.lin_transfer).setOnClickListener(this);
        UiUtilities.getView(this, R.id.register).setOnClickListener(this);
        // Registered for the whole lifetime from onCreate to onDestroy, so the broadcast closes
        // this screen even while it is stopped behind later steps.
        mFinishBroadcastReceiver = new FinishBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BROADCAST_MERGEACCOUNT_FINISH);
        registerReceiver(mFinishBroadcastReceiver, intentFilter);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // Inflated with a null parent and installed as the custom action bar view, which carries
        // the merge title text.
        View view = LayoutInflater.from(this).inflate(
                R.layout.kb_setting_actionbar, null);
        UiUtilities.setText(view, R.id.tv_title, view.getResources().getString(
                R.string.kb_welcome_merge_account));
        mActionBar.setCustomView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate reached the registration.
        if (mFinishBroadcastReceiver != null) {
            unregisterReceiver(mFinishBroadcastReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_transfer :
                MergeAccountTaobaoVerification.actionMergeAccountForTaobao(this,
                        mLoginName);
                break;
            case R.id.register :
                // Opens the registration page at a fixed address and passes "merge" as the second
                // argument.
                RegisterWebAcitivty
                        .actionRegisterWebAcitivty(
                                this,
                                "http://u.m.taobao.com/reg/newUser.htm?v=0&ttid=12ali0000013",
                                "merge");
                break;
            default :
                break;
        }
    }

    class FinishBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the enclosing activity through the outer reference, because the receiver is
            // a non-static inner class.
            if (intent.getAction().equals(
                    ACTION_BROADCAST_MERGEACCOUNT_FINISH)) {
                MergeAccountForNornevik.this.finish();
            }
        }
    }
}
