/*
 * Holds the share routine used by the two WeixinApi executors. doWeixinShare reads the prepared
 * ShareData and the platform, then chooses text, link or image sharing and passes the Pengyouquan
 * flag to the API. Any exception is logged and reported as false.
 */
package com.ut.share.executor;

import android.app.Activity;
import android.util.Log;

import com.ut.share.SharePlatform;
import com.ut.share.a.WeixinApi;

public abstract class AbstractWeixinExecutor extends Executor {

	private WeixinApi mWeixin;
	/**
	 * Thumbnail size passed to every shareMedia call. It stays 80 unless setThumbNailSize is
	 * called before sharing.
	 */
	private int mThumbNailSize = 80;

	public AbstractWeixinExecutor(Activity context, SharePlatform spt,
			WeixinApi weixin) {
		super(context, spt);
		this.mWeixin = weixin;
	}

	public void setThumbNailSize(int size) {
		mThumbNailSize = size;
	}

	protected boolean doWeixinShare() {
		if (mWeixin == null)
			return false;

		try {
			boolean isWeixinPengyou = false;
			if (mSpt == SharePlatform.WeixinPengyouquan) {
				isWeixinPengyou = true;
			}

			// Optional custom title, looked up under this executor's own platform.
			Object title = mShareData.getCustomParam(mSpt, "k_title");

			if (mShareData.getPicUri() == null) {
				// 1. url + text
				if (mShareData.getWrappedLink() == null || mShareData.getWrappedLink().trim().length() == 0) {
					// 1.1 text
					mWeixin.shareText(title == null ? null : title.toString(), mShareData.getText(), isWeixinPengyou);
				} else {
					// 1.2 url
					String pengyouTitle = title == null ? mShareData.getText() : title.toString();
					String weixinTitle = title == null ? null : title.toString();
					
					mWeixin.shareMedia(isWeixinPengyou ? pengyouTitle : weixinTitle, 
							mShareData.getText(), null, mShareData.getWrappedLink(), mThumbNailSize, isWeixinPengyou);
				}

			} else {
				// 2. image + text + url; strip the "file://" prefix
				mWeixin.shareMedia(title == null ? null : title.toString(), mShareData.getText(),
						mShareData.getPicUri().toString().substring(7),
						mShareData.getWrappedLink(), mThumbNailSize,
						isWeixinPengyou);
			}

			return true;

		} catch (Exception e) {
			Log.e("doWeixinShare", "share fail", e);
			return false;
		}
	}

}
