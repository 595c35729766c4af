/*
 * Base screen for logged-in users. onCreate sends users who are not logged in to the login screen
 * and finishes; otherwise it registers with ActivityMonitor. onStart and onStop share the static
 * flags on Nornevik (AppRun, IsPinVerified, FristRun, cancelProcAppBackToFront) to decide when to
 * show the PIN lock after the app returns to the front. ConnectionMonitor keeps mIsConnection
 * current between onStart and onStop.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.Login;
import com.nornevik.wp.PinLock;

public class BaseActivity extends Activity implements ConnectionListener, ActivityMonitorListener {

	protected Context mContext;
	/**
	 * Set false whenever the PIN lock is launched and true again in onStop.
	 */
	protected boolean mshowDialog = true;
	protected boolean mIsConnection;
	protected boolean mScreenLock = true;
	protected UserInfoPreference mUserInfoPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
		// A null preference is treated as logged out, so the redirect finishes this screen before
		// onStart runs.
		if (mUserInfoPreference == null || !mUserInfoPreference.getUserInfo().isLogin()) {
			ActivityMonitor.getInstance().finishActivity();
			Login.actionLogin(this);
			// The starting intent is kept on Nornevik before the screen finishes.
			Nornevik.mIntent = getIntent();
			finish();
		} else {
			ActivityMonitor.getInstance().registerActivityMonitor(this);
			// Setting this flag keeps the onStart check below from launching a second PIN lock
			// right after creation; onStart clears it again.
			Nornevik.cancelProcAppBackToFront = true;
			if (mUserInfoPreference.getUserSettingInfo().isPin_open()
					&& mUserInfoPreference.getUserSettingInfo().getPinPassword() != null) {
				if (!Nornevik.AppRun) {
				    mshowDialog = false;
					PinLock.actionPinLock(mContext);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mIsConnection = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
		ConnectionMonitor.registerConnectionMonitor(this);
		if (mUserInfoPreference.getUserSettingInfo().isPin_open()
				&& mUserInfoPreference.getUserSettingInfo().getPinPassword() != null) {
			// The lock is launched only when none of the four flags is set, for example when the
			// app comes back while AppRun was set false by an onStop that found the app in the
			// background.
			if (!Nornevik.IsPinVerified && !Nornevik.FristRun && !Nornevik.AppRun && !Nornevik.cancelProcAppBackToFront) {
			    mshowDialog = false;
				PinLock.actionPinLock(mContext);
			}
		}

		// Marks the app as running so the next screen's onStart does not lock again until an
		// onStop clears it.
		Nornevik.AppRun = true;
		Nornevik.cancelProcAppBackToFront = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ConnectionMonitor.unregisterConnectionMonitor(this);

		// record whether the app is still in the foreground, checked by onStart before showing the pin lock
		if (mUserInfoPreference.getUserSettingInfo().isPin_open()
				&& mUserInfoPreference.getUserSettingInfo().getPinPassword() != null) {
			if (Nornevik.IsPinVerified) {
				Nornevik.AppRun = Common.isAppRunningOnForeground(getApplicationContext());
				Log.info("apprun=" + Nornevik.AppRun);
			}
		}
		mshowDialog = true;
 	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityMonitor.getInstance().unregisterActivityMonitor(this);
	}

	protected void showToast(int stringId) {
		Nornevik.getInstance().getNornevikHandler().sendToastMsg(stringId);
	}

	protected void showToast(String string) {
		Nornevik.getInstance().getNornevikHandler().sendToastMsg(string);
	}

	@Override
	public void connectionStateChanged(int connectState) {
		// Any state other than -1 counts as connected.
		mIsConnection = (connectState != -1);
	}

	@Override
	public void finishActivity() {
		finish();
	}

}
