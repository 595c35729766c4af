/*
 * Shares through WangxinApi. With no bitmap it sends only the text and wrapped link. With a bitmap
 * it sends a fuller message that carries an optional title and layout read from the Wangxin custom
 * params. A missing API or any exception gives false.
 */
package com.ut.share.executor;

import android.app.Activity;
import android.util.Log;

import com.ut.share.SharePlatform;
import com.ut.share.a.WangxinApi;

public class WangxinExecutor extends Executor {

    private WangxinApi mWangxin;

    public WangxinExecutor(Activity context, SharePlatform spt,
            WangxinApi wangxin) {
        super(context, spt);
        mWangxin = wangxin;
    }

    @Override
    protected boolean doShare() {
        if(mWangxin == null)
            return false;

        try {
            // Only the Bitmap decides the branch; the picture and QR-code URIs are not consulted.
            if (mShareData.getPic() == null) {
                mWangxin.sendTextLink(mShareData.getText(),
                        mShareData.getWrappedLink());
            } else {
                // customized 
                Object title = mShareData.getCustomParam(SharePlatform.Wangxin, "k_title");
                Object layout = mShareData.getCustomParam(SharePlatform.Wangxin, "k_layout");
                // Without a custom title, the share text doubles as the title.
                mWangxin.sendMessage(title == null ? mShareData.getText() : title.toString(),
                        mShareData.getText(), mShareData.getPic(), mShareData.getWrappedLink(), 
                        layout == null ? null : layout.toString());
            }
            return true;

        } catch (Exception e) {
            Log.e("WangxinExecutor", "share fail", e);
            return false;
        }
    }

    @Override
    public boolean isDirectly() {
        return false;
    }
}
