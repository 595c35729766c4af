/*
 * Pengyouquan share: the flag in doWeixinShare turns on only because the factory builds this class
 * with SharePlatform.WeixinPengyouquan.
 */
package com.ut.share.executor;

import android.app.Activity;

import com.ut.share.SharePlatform;
import com.ut.share.a.WeixinApi;

public class WeixinPengyouExecutor extends AbstractWeixinExecutor {

	public WeixinPengyouExecutor(Activity context, SharePlatform spt,
			WeixinApi weixin) {
		super(context, spt, weixin);

	}

	@Override
	protected boolean doShare() {

		return doWeixinShare();
	}

	@Override
	public boolean isDirectly() {
		return false;
	}

}
