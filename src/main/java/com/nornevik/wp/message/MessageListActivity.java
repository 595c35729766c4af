/*
 * Hosts the message list by putting a MessageListFragment into the fragment container when the
 * activity is created. It builds on the login-checking activity base and turns off the sliding
 * wrapper. actionNotification builds the intent used to open this screen from outside an activity
 * context.
 */
package com.nornevik.wp.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;

public class MessageListActivity extends ActivityFragmentLoginBase {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("MessageListActivity");

    public static Intent actionNotification(Context pAppContext) {
        Intent intent = new Intent(pAppContext, MessageListActivity.class);
        // NEW_TASK allows starting the activity from a non-activity context, and CLEAR_TOP brings
        // back an existing instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_layout_activity_msg_list);

        MessageListFragment msgList = new MessageListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.attach(msgList);
        transaction.replace(R.id.fragment_container, msgList);
        // Committing with state loss avoids an exception if the activity state has already been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
