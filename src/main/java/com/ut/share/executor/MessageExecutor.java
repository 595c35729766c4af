package com.ut.share.executor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ut.share.SharePlatform;

public class MessageExecutor extends Executor {

    public MessageExecutor(Activity context, SharePlatform spt) {
        super(context, spt);
    }

    @Override
    public boolean doShare() {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        // Message text takes priority over share text. The link is appended after a space, so a
        // null link shows up as the text "null".
        if (mShareData.getMessageText() != null) {
            intent.putExtra("sms_body", mShareData.getMessageText() + " "+mShareData.getWrappedLink());
        } else {
            intent.putExtra("sms_body", mShareData.getText() + " "
                    + mShareData.getWrappedLink());
        }

        try {
            // Without an app that handles smsto this throws, and the share reports false.
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isDirectly() {
        return true;
    }
}
