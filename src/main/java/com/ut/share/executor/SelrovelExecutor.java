/*
 * Shares through SelrovelApi in one of two modes fixed at construction, chat or share. doShare
 * gathers a title, activity, thumbnail path, sender name, the share text and the links from
 * ShareData, then makes a single shareContent call. A missing API or any exception gives false.
 */
package com.ut.share.executor;

import android.app.Activity;
import android.util.Log;

import com.ut.share.SharePlatform;
import com.ut.share.a.SelrovelApi;

public class SelrovelExecutor extends Executor {

    private SelrovelApi mSelrovel;

    private String selrovelShareType;

    public SelrovelExecutor(Activity context, SharePlatform spt,
            SelrovelApi selrovel, boolean isChat) {
        super(context, spt);
        mSelrovel = selrovel;
        // The chat flag picks the share-type string that is passed last to shareContent.
        selrovelShareType = isChat ? "SMS"
                : "DYNAMIC2";
    }

    @Override
    protected boolean doShare() {
        if (mSelrovel == null)
            return false;

        try {
            // The title is always read under SelrovelChat and the activity under SelrovelShare,
            // whichever type this executor is. k_from below uses the executor's own platform.
            Object title = mShareData.getCustomParam(SharePlatform.SelrovelChat, "k_title");
            Object activity = mShareData.getCustomParam(SharePlatform.SelrovelShare, "k_share_activity");
            String shareAtivity = activity == null ? null : activity.toString();
            
            String thumbpicPath = null;
            
            // Without a custom title, the share text is used as the message title.
            String msgTitle = title == null ? mShareData.getText() : title
                    .toString();
            
            // The picture URI is preferred over the QR-code URI. With neither, the thumbnail path
            // stays null.
            if (null != mShareData.getPicUri()) {
                thumbpicPath = mShareData.getPicUri().getPath();
            } else if (null != mShareData.getQRCodeUri()) {
                thumbpicPath = mShareData.getQRCodeUri().getPath();
            }
            
            Object lwfrom = mShareData.getCustomParam(mSpt, "k_from");
            // Without a k_from value, a fixed default sender name is used.
            String fromName = (lwfrom == null) ? "\u624b\u673a\u6dd8\u5b9d"
                    : lwfrom.toString();
            
            // The image path argument is always null here. The bitmap, thumbnail path and
            // thumbnail URL are passed separately.
            mSelrovel.shareContent(shareAtivity, msgTitle, mShareData.getText(),
                    null, mShareData.getPic(), thumbpicPath, mShareData.getThumbPicUrl(),
                    mShareData.getWrappedLink(), fromName, selrovelShareType);

            return true;

        } catch (Exception e) {
            Log.e("SelrovelExecutor", "share fail", e);
            return false;
        }
    }

    @Override
    public boolean isDirectly() {
        return false;
    }
}
