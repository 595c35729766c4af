/*
 * Lets one payment per instance run at a time. pay sets mPaying under the object's lock and starts
 * a thread that calls the SDK, and that thread clears the flag under the same lock before posting
 * the result.
 */
package com.nornevik.wp.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;

/**
 * Hands a signed order to the Alipay SDK off the UI thread; the SDK's result string comes back
 * on the caller's handler as msg.obj with the given what.
 */
public class MobileSecurePayer {
	private boolean mPaying = false;

	/** Returns false when a payment of this payer is still running, else true. */
	public synchronized boolean pay(final String orderInfo, final Handler callback, final int what,
			final Activity activity) {
		if (mPaying) {
			return false;
		}
		mPaying = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = new AliPay(activity, callback).pay(orderInfo);
				} finally {
					synchronized (MobileSecurePayer.this) {
						// Cleared before the result is posted, so a handler that starts a new
						// payment on receiving it is not refused.
						mPaying = false;
					}
				}
				callback.obtainMessage(what, result).sendToTarget();
			}
		}).start();
		return true;
	}
}
