/*
 * Invite screen that sends the user's short invite link by email, through the SNS share screen or
 * by SMS. The link is cached in mShortUrl, loaded from user settings at creation. When the cache
 * is empty, a tap starts GetShortUrlThread, which fetches the link over HTTP for the user's uid,
 * saves it and then runs the share that was tapped. Only one fetch thread is kept: starting a new
 * fetch interrupts a running one, and onDestroy interrupts it too.
 */
package com.nornevik.wp.activity.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.share.SNSShare;
import com.nornevik.wp.util.Common;

public class InvitePreference extends PreferenceBase implements DialogInterface.OnMultiChoiceClickListener {
	private static final String TAG = "InvitePreference";
	/**
	 * Passed to GetShortUrlThread to pick which share runs once the link arrives.
	 */
	public static final int TYPE_EMAIL_SHARE = 1;
	public static final int TYPE_SNS_SHARE = 2;
	public static final int TYPE_SMS_SHARE = 3;

	/**
	 * Never null after onCreate. An empty string means no link is known yet.
	 */
	private String mShortUrl;
	private Thread mGetShortUrlThread;

	public static void actionInvitePreference(Context context) {
		Intent sIntent = new Intent(context, InvitePreference.class);
		context.startActivity(sIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setBackgroundResource(R.drawable.kb_bg_preference);

		mShortUrl = mUserInfoPref.getUserSettingInfo().getShortUrl();
		if (mShortUrl == null) {
			mShortUrl = "";
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// A fetch still running when the screen closes is interrupted and the reference dropped.
		if (mGetShortUrlThread != null && mGetShortUrlThread.isAlive()) {
			mGetShortUrlThread.interrupt();
			mGetShortUrlThread = null;
		}
	}

	@Override
	protected void createPreference() {
		addPreferencesFromResource(R.xml.kb_pref_invite);
		// Only the SMS and email rows get this listener.
		Preference smsPref = (Preference) findPreference(getString(R.string.key_pref_invite_sms));
		smsPref.setOnPreferenceClickListener(this);

		Preference emailPref = (Preference) findPreference(getString(R.string.key_pref_invite_email));
		emailPref.setOnPreferenceClickListener(this);
	}

	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals(getString(R.string.key_pref_invite_email))) {
			// With no cached link, the tap starts a fetch instead, and the email share runs from
			// the thread after a successful fetch.
			if (mShortUrl != null && !mShortUrl.equals("")) {
				actionEmailInvite();
			} else {
				getShortUrl(TYPE_EMAIL_SHARE);
			}
		} else if (key.equals(getString(R.string.key_pref_invite_sns))) {
			if (mShortUrl != null && !mShortUrl.equals("")) {
				actionSnsInvite();
			} else {
				getShortUrl(TYPE_SNS_SHARE);
			}
		} else if (key.equals(getString(R.string.key_pref_invite_sms))) {
			if (mShortUrl != null && !mShortUrl.equals("")) {
				// The SMS body is the promotion text followed directly by the link.
				String SMSBody = getString(R.string.invited_promote_message) + mShortUrl;
				actionSmsInvite(SMSBody);
			} else {
				getShortUrl(TYPE_SMS_SHARE);
			}
		}
		return super.onPreferenceClick(preference);
	}

	public void onCancel(DialogInterface dialog) {
		removeAllDialog();
	}

	private void removeAllDialog() {
	}

	private void actionEmailInvite() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.setting_share_email_title));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.setting_share_email_content)
				+ mShortUrl);

		// The chooser lets the user pick a mail app, and subject and body are prefilled.
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));// 调用系统的邮件系统
	}

	private void actionSnsInvite() {
		Intent snsIntent = new Intent(InvitePreference.this, SNSShare.class);
		snsIntent.putExtra("url", mShortUrl);
		startActivity(snsIntent);
	}

	private void actionSmsInvite(String SMSBody) {
		// Common.canSendSMS decides whether the body is sent to the SMS app. Otherwise only a
		// toast is shown.
		if (Common.canSendSMS(SMSBody, this)) {
			// "smsto:" with no number opens the SMS composer with the body prefilled and no
			// recipient.
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", SMSBody);
			startActivity(it);
		} else {
			showToast(getString(R.string.invite_sms_body));
		}
	}

	private void getShortUrl(int type) {
		// A fetch starts only when no link is stored and the user has a login name. Otherwise the
		// tap does nothing.
		if (mUserInfoPref.getUserSettingInfo().getShortUrl() == null
				&& mUserInfoPref.getUserInfo().getloginName() != null) {
			// A previous fetch still alive is interrupted before being replaced.
			if (mGetShortUrlThread != null && mGetShortUrlThread.isAlive()) {
				mGetShortUrlThread.interrupt();
				mGetShortUrlThread = null;
			}
			mGetShortUrlThread = new GetShortUrlThread(type);
			mGetShortUrlThread.start();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	class GetShortUrlThread extends Thread {
		private int mType;

		public GetShortUrlThread(int type) {
			mType = type;
		}

		/**
		 * Runs off the UI thread. Progress, share intents and the save all run from here. If the
		 * call throws, the progress dialog is dismissed and no share starts.
		 */
		public void run() {
			// The login name is checked again because it may have changed between the tap and the
			// thread starting.
			if (mUserInfoPref.getUserInfo().getloginName() != null) {
				String shortUrl = null;
				try {
					showProgressDialog(R.string.share_progress_content);
					NornevikClientHttpApi sClientHttpApi = new NornevikClientHttpApi();
					shortUrl = sClientHttpApi.getShortUrl(mUserInfoPref.getUserInfo().getUid());
					dismissProgressDialog();
				} catch (Exception e) {
					dismissProgressDialog();
					Log.error(TAG, "GetShortUrlThread", e);
				}
				// A null or empty result saves nothing and starts no share.
				if (shortUrl != null && shortUrl.length() > 0) {
					mShortUrl = shortUrl;
					String SMSBody = getString(R.string.invited_promote_message) + mShortUrl;
					// Saving the link lets onCreate load it next time, so later taps skip the
					// fetch.
					mUserInfoPref.getUserSettingInfo().setShortUrl(mShortUrl);
					mUserInfoPref.save();
					switch (mType) {
					case TYPE_EMAIL_SHARE:
						actionEmailInvite();
						break;
					case TYPE_SNS_SHARE:
						actionSnsInvite();
						break;
					case TYPE_SMS_SHARE:
						actionSmsInvite(SMSBody);
						break;
					}
				}
			}
		}
	}

}
