/*
 * Base for preference screens that follows BaseActivity's connection tracking and ActivityMonitor
 * registration, without its login check or PIN lock launch. It still updates the shared Nornevik
 * flags, so moving between these screens and normal ones does not trigger the PIN lock.
 * mIsConnection is read at creation and then updated by ConnectionMonitor between onStart and
 * onStop.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.Nornevik;

public class BasePreferenceActivity extends PreferenceActivity implements ConnectionListener, ActivityMonitorListener {

	protected Context mContext;
	protected boolean mIsConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIsConnection = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
		ActivityMonitor.getInstance().registerActivityMonitor(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ConnectionMonitor.registerConnectionMonitor(this);
		// Clearing cancelProcAppBackToFront and setting AppRun matches BaseActivity.onStart, so a
		// BaseActivity started after this screen sees the app as already running.
		Nornevik.cancelProcAppBackToFront = false;
		Nornevik.AppRun = true;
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
		// Unregisters here to match the onStart registration, so callbacks stop while the screen
		// is hidden.
		ConnectionMonitor.unregisterConnectionMonitor(this);

		// record whether the app is still in the foreground, checked before showing the pin lock
		if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().isPin_open()
				&& NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().getPinPassword() != null) {
			if (Nornevik.IsPinVerified) {
				// AppRun is updated only after a verified PIN, so an unverified session keeps its
				// current value.
				Nornevik.AppRun = Common.isAppRunningOnForeground(getApplicationContext());
			}
		}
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
		// Any state other than -1 counts as connected, as in BaseActivity.
		mIsConnection = (connectState != -1);
	}

	@Override
	public void finishActivity() {
		Log.debug(getLocalClassName(), "finishActivitys");
		finish();
	}

}
