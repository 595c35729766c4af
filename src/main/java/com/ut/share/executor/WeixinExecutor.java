/*
 * Plain Weixin share: when built with SharePlatform.Weixin, as the factory does, doWeixinShare
 * runs with the Pengyouquan flag off.
 */
package com.ut.share.executor;

import android.app.Activity;

import com.ut.share.SharePlatform;
import com.ut.share.a.WeixinApi;

public class WeixinExecutor extends AbstractWeixinExecutor {

	public WeixinExecutor(Activity context, SharePlatform spt, WeixinApi weixin) {
		super(context, spt, weixin);
	}

	@Override
	public boolean isDirectly() {
		return false;
	}

	@Override
	protected boolean doShare() {

		return doWeixinShare();
	}

}
