/*
 * Reports whether the AliPay SDK class can be found through the app's class loader before a
 * payment is attempted.
 */
package com.nornevik.wp.alipay;

import android.content.Context;

/**
 * Checks that the Alipay payment component is available before an order is requested.
 */
public class MobileSecurePayHelper {
	private final Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * The payment SDK (com.alipay.android.app.sdk.AliPay) ships inside the app, so no separate
	 * secure-payment plugin has to be installed: the component is there whenever its class loads.
	 */
	public boolean detectMobile_sp() {
		try {
			// False for initialize: the class is only looked up, and its static initializers do
			// not run.
			Class.forName("com.alipay.android.app.sdk.AliPay", false, mContext.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
