/*
 * Shares through a plain ACTION_SEND intent aimed at one explicit activity, named by
 * ThirdPartsInfo, so setThirdPartsInfo must be called before doShare. The intent carries the
 * subject, the text plus a link, and at most one image stream. The MIME type depends on whether an
 * image is attached and which platform is targeted. genShareContent and chooseLink build the text,
 * with length handling only for SinaWeibo.
 */
package com.ut.share.executor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.ut.share.SharePlatform;
import com.ut.share.utils.ShareTextUtils;

import java.util.ArrayList;

public class ThirdpartsExecutor extends Executor {
    
    public ThirdpartsExecutor(Activity context, SharePlatform spt) {
        super(context, spt);
    }

    @Override
    public boolean doShare() {
        Intent intent = new Intent(Intent.ACTION_SEND); 
        intent.setComponent(new ComponentName(mThirdPartsInfo.packageName, mThirdPartsInfo.activityName));
        
        intent.putExtra(Intent.EXTRA_SUBJECT, mShareData.getSubject()); 
        intent.putExtra(Intent.EXTRA_TEXT, genShareContent());
        
        // Only one stream is attached. When both URIs exist, the QR-code URI is preferred over the
        // picture URI.
        if (mShareData.getPicUri() != null || mShareData.getQRCodeUri() != null) {

            intent.setType("image/*");

            if (mShareData.getQRCodeUri() != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mShareData.getQRCodeUri());
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, mShareData.getPicUri());
            }
        } else {
            if (mSpt == SharePlatform.SinaWeibo) {
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
        }
        
        try {
            mContext.startActivity(intent);
            return true;
        } catch(Exception e){
            return false;
        }
    }

    @Override
    public boolean isDirectly() {
        return false;
    }

    private String genShareContent() {
        String content = "";
        if (mSpt == SharePlatform.SinaWeibo) {
            String ctext = mShareData.getText();
            String clink = chooseLink();
            
            int textLen = ShareTextUtils.getWeiboLength(ctext);
            int linkLen = ShareTextUtils.getWeiboLength(clink);
            // shorten the text when text and link together reach the weibo length limit
            if (textLen + linkLen >= 280) {
                ctext = ShareTextUtils.truncate(ctext, 240 - (linkLen + 1));
            }

            content = ctext + " " + clink;
        } else {
            content = mShareData.getText() + " " + chooseLink();
        }
        return content;
    }
    private String chooseLink() {
        // Only a Boolean TRUE stored under weibo_k_nowrap_url selects the original link. Any other
        // value, including the string "true", falls back to the wrapped link.
        Object nowrapURL = mShareData.getCustomParam(mSpt, "weibo_k_nowrap_url");
        if (nowrapURL != null && nowrapURL instanceof Boolean) {
            if (Boolean.TRUE.equals(nowrapURL)) {
                return mShareData.getLink();
            }
        }
        return mShareData.getWrappedLink();
    }
    
    private ArrayList<Uri> getpics() {
        ArrayList<Uri> pics = new ArrayList<Uri>();
        pics.add(mShareData.getPicUri());
        pics.add(mShareData.getQRCodeUri());
        return pics;
    }
    
    public void setThirdPartsInfo(ThirdPartsInfo info) {
        mThirdPartsInfo = info;
    }

    private ThirdPartsInfo mThirdPartsInfo;
    
    /**
     * Names the target app package and activity class for the explicit intent.
     */
    public static class  ThirdPartsInfo {
        public String packageName;
        public String activityName;
    }
}
