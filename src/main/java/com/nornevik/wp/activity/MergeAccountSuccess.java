/*
 * Shows the merged account's email, phone and nickname taken from intent extras; its one button
 * broadcasts the welcome-finish action, opens the main screen and closes this one.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

public class MergeAccountSuccess extends ActivityFragmentUnloginBase implements View.OnClickListener{

    private TextView mUserName;
    private TextView mEmail;
    private TextView mPhone;

    /**
     * Builds the intent but does not start it, so the caller must; the extra keys match the ones
     * onCreate reads, and NEW_TASK lets a non-activity context start it.
     */
    public static Intent actionMergeAccountSuccess(Context ctx, String email, String phone, String nickName) {

        Intent sIntent = new Intent(ctx, MergeAccountSuccess.class);
        sIntent.putExtra("email", email);
        sIntent.putExtra("phone", phone);
        sIntent.putExtra("nickName", nickName);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return sIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_welcome_merge_account_success);

        UiUtilities.getView(this, R.id.btn_goto_nornevik).setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPhone = (TextView) UiUtilities.getView(this, R.id.phone);
        mEmail = (TextView) UiUtilities.getView(this, R.id.email);
        mUserName = (TextView) UiUtilities.getView(this, R.id.taobao_username);
        Intent sIntent = getIntent();
        // A missing extra gives setText a null, which leaves that field empty.
        if (sIntent != null) {
            mEmail.setText(sIntent.getStringExtra("email"));
            mPhone.setText(sIntent.getStringExtra("phone"));
            mUserName.setText(sIntent.getStringExtra("nickName"));
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_goto_nornevik:
                Intent seIntent = new Intent("com.nornevik.broadcast.welcome_finish");
                sendBroadcast(seIntent);
                MainActivity.actionMainActivity(this);
                // Finishing after starting the main screen keeps this screen from staying under it
                // in the back stack.
                finish();
                break;
        }
    }
}
