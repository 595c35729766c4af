/*
 * Holds everything one share action needs: page name, menu title, subject, text, the original and
 * wrapped links, SMS text, a bitmap, picture and QR-code URIs, a thumbnail URL, an EncodeEntity,
 * and a map of extra values keyed by platform plus string key. Callers fill it through the setters
 * and setShareInfo. Executors read it back through the getters and each picks the fields its
 * platform uses. Except for setShareInfo's text, no setter checks its argument, so any field may
 * be null when read.
 */
package com.ut.share.data;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ut.share.SharePlatform;
import com.ut.share.utils.EncodeEntity;

import java.util.HashMap;
import java.util.Map;

public class ShareData {  
    
    /**
     * Extra per-platform values. Each add and lookup builds a fresh CustomParamKey, so a value is
     * found again only if CustomParamKey's equals and hashCode match keys built from the same
     * platform and key.
     */
    private Map<CustomParamKey, Object> mShareParams = new HashMap<CustomParamKey, Object>();

	private String mPageName;
	private String mTitle;
    private String mSubject;
    private String mText;
    private String mLink;    
    
    private String mMessageText; // for sms text
    
    private Bitmap mPic; //image for selrovel/wangxin share
    private Uri mPicUri; //image for weixin/weibo and others
    private String mWrappedLink;
    
    private EncodeEntity mEncodeEntity;
	private Uri mQRCodeUri;
	
	private String mThumbPicUrl;

	public String getThumbPicUrl() {
		return mThumbPicUrl;
	}
	
	public void setThumbPicUrl(String picUrl) {
		mThumbPicUrl = picUrl;
	}

	public void setEncodeInfo(EncodeEntity content) {
		mEncodeEntity = content;
	}

	public void setMessageText(String messageText) {
		mMessageText = messageText;
	}
	
    public void setPic(Bitmap pic) {
        mPic = pic;
    }
    
    public void setWrappedLink(String wrappedLink) {
        mWrappedLink = wrappedLink;
    }

    public void setQRCodeUri(Uri qRCodeUri) {
        mQRCodeUri = qRCodeUri;
    }

    public void setPicUri(Uri picUri) {
        mPicUri = picUri;
    }
    
    public void setText(String text) {
        mText = text;
    }

    public void addCustomParam(SharePlatform platform, String key, Object value) {
	    CustomParamKey paramKey = new CustomParamKey(platform, key);
	    // A second value for an equal platform and key replaces the first, as HashMap.put does.
	    mShareParams.put(paramKey, value);
	}
	
	public void setCustomParams(Map<CustomParamKey, Object> shareParams) {
        // A null or empty map is ignored. Otherwise entries are merged in: equal keys are
        // overwritten and other existing entries are kept.
        if (shareParams != null && !shareParams.isEmpty()) {
            mShareParams.putAll(shareParams);
        }
    }

    public Map<CustomParamKey, Object> getCustomParams() {
	    // Returns the field itself rather than a copy, so a caller's changes affect later
	    // getCustomParam lookups.
	    return mShareParams;
	}
    
    public Object getCustomParam(SharePlatform platform, String key) {
        CustomParamKey paramKey = new CustomParamKey(platform, key);
        return mShareParams.get(paramKey);
    }
    
    public void setShareInfo(String pageName, String menuTitle, String subject, String shareText, String link) {
    	mPageName = pageName;
        mTitle = menuTitle;
    	mSubject = subject;
        // Line breaks become spaces, so "a\nb" is stored as "a b". A null text becomes the empty
        // string, so until setText is called getText is not null, and executors that append a link
        // to it do not print "null".
        if(shareText != null) {
        	mText = shareText.replace('\n', ' ');
        } else {
        	mText = "";
        }
        mLink = link;
    }

	public String getPageName() {
		return mPageName;
	}    
    
    public String getTitle() {
        return mTitle;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getText() {
        return mText;
    }

    public String getLink() {
        return mLink;
    }

	public String getMessageText() {
		return mMessageText;
	}

    public String getWrappedLink() {
        return mWrappedLink;
    }

    public Bitmap getPic() {
        return mPic;
    }

    public Uri getPicUri() {
        return mPicUri;
    }

    public Uri getQRCodeUri() {
        return mQRCodeUri;
    }

	public EncodeEntity getEncodeEntity() {
		return mEncodeEntity;
	}  
    
}
