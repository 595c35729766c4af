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

        // Message text takes priority over share text. The link is appended after a space, and
        // left out when there is no link.
        String link = mShareData.getWrappedLink() != null ? " " + mShareData.getWrappedLink() : "";
        if (mShareData.getMessageText() != null) {
            intent.putExtra("sms_body", mShareData.getMessageText() + link);
        } else {
            intent.putExtra("sms_body", mShareData.getText()
                    + link);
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
