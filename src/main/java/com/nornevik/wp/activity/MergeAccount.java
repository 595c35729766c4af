/*
 * Shows the details of the two member accounts in UserInfo's member list and, on confirm, asks
 * NornevikController to merge them by their havana ids. Progress comes back through
 * MergeAccountHawanaListener, registered in onCreate and removed in onDestroy. At progress 0 it
 * records the current user directory. At 100 it reinitializes the user config with that directory
 * and posts MSG_MERGE_ACCOUNT_OK, which handleMessage turns into a broadcast. After that,
 * MergeAccountSuccess is started with the details of the member whose type is not "2", and this
 * screen closes.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.AliMember;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;

public class MergeAccount extends ActivityFragmentUnloginBase implements
		View.OnClickListener, Handler.Callback {

	private static final String EXTRA_LOGIN_NAME = "loginName";

	private static final int MSG_MERGE_ACCOUNT_OK = 0;

	private TextView mNornevikEmailTV;
	private TextView mKanbxoPhoneTV;
	private TextView mTaoboxEmailTV;
	private TextView mTaobaoPhoneTV;
	private TextView mTaobaoUserNameTV;

	private String mEmail;
	private String mPhone;
	private String mNickName;
	private String mLoginName;
	/**
	 * User directory read when the merge reports progress 0, then passed to Common.initUserConf at
	 * 100; it stays null if no user info existed then.
	 */
	private String oldName;

	private ArrayList<AliMember> memberList;
	private MergeAccountHawanaListener mMergeAccountHawanaListener;

	public static void actionMergeAccount(final Context pContext,
			final String pLoginName) {
		final Intent sIntent = new Intent(pContext, MergeAccount.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		sIntent.putExtra(EXTRA_LOGIN_NAME, pLoginName);
		pContext.startActivity(sIntent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_welcome_merge_account);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		mMergeAccountHawanaListener = new MergeAccountHawanaListener();
		NornevikController.getInstance().addListener(mMergeAccountHawanaListener);
		if (getIntent() != null) {
			mLoginName = getIntent().getStringExtra(EXTRA_LOGIN_NAME);
		}
	}

	@Override
	protected void onDestroy() {
		NornevikController.getInstance().removeListener(
				mMergeAccountHawanaListener);
		super.onDestroy();
	}

	private void initView() {
		UiUtilities.getView(this, R.id.merge_account_login_confirm)
				.setOnClickListener(this);
		mNornevikEmailTV = (TextView) UiUtilities.getView(this, R.id.nornevik_email);
		mKanbxoPhoneTV = (TextView) UiUtilities.getView(this, R.id.nornevik_phone);
		mTaoboxEmailTV = (TextView) UiUtilities.getView(this, R.id.taobao_email);
		mTaobaoPhoneTV = (TextView) UiUtilities.getView(this, R.id.taobao_phone);
		mTaobaoUserNameTV = (TextView) UiUtilities.getView(this,
				R.id.taobao_username);
		TextView bo = (TextView) UiUtilities.getView(this,
				R.id.merge_account_bo);
		String tips = this.getResources().getString(
				R.string.kb_welcome_merge_account_bo);
		Spannable span = new SpannableString(tips);
		// Colors characters 11–14 and 16–17 of the kb_welcome_merge_account_bo text; the offsets
		// are fixed, so changing that string or a translation moves the highlight.
		span.setSpan(
				new ForegroundColorSpan(this.getResources().getColor(
						R.color.kb_color_merge_account)), 11, 15,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		span.setSpan(
				new ForegroundColorSpan(this.getResources().getColor(
						R.color.kb_color_merge_account)), 16, 18,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		bo.setText(span);
		memberList = UserInfo.getInstances().getMemberList();
		if (memberList != null && memberList.size() > 0) {
			AliMember aliMember;
			for (int i = 0; i < memberList.size(); i++) {
				aliMember = memberList.get(i);
				// A member of type "2" fills the first pair of views; any other type fills the
				// second set and also supplies the details later handed to MergeAccountSuccess.
				// With several members of a kind, the last one wins.
				if (aliMember.getType().equals("2")) {
					mNornevikEmailTV.setText(aliMember.getEmail());
					mKanbxoPhoneTV.setText(aliMember.getPhone());
				} else {
					mEmail = aliMember.getEmail();
					mPhone = aliMember.getPhone();
					mNickName = aliMember.getNickName();
					mTaoboxEmailTV.setText(aliMember.getEmail());
					mTaobaoPhoneTV.setText(aliMember.getPhone());
					mTaobaoUserNameTV.setText(aliMember.getNickName());
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.merge_account_login_confirm:
			actionMergeNornevikTaobaoAccount();
			break;
		}
	}

	private void actionMergeNornevikTaobaoAccount() {
		// Without a member list no request is sent and no progress dialog appears.
		if (memberList == null) {
			return;
		}
		showProgressDialog(R.string.kb_welcome_merge_account_progress);
		int size = memberList.size();
		String TBID = "";
		String KPID = "";
		// If no member has a given kind, its id stays the empty string and is sent that way.
		for (int i = 0; i < size; i++) {
			if ("2".equals(memberList.get(i).getType())) {
				KPID = memberList.get(i).getHavanaId();
			} else {
				TBID = memberList.get(i).getHavanaId();
			}
		}
		NornevikController.getInstance().mergeAccount(TBID, KPID, mLoginName);
	}

	private void mergeAccountOK() {
		final Intent seIntent = new Intent(
				"com.nornevik.broadcast.welcome_finish");
		// Broadcasts the welcome_finish action before opening the success screen, so that any
		// receiver registered for it can react.
		sendBroadcast(seIntent);
		dismissProgressDialog();
		startActivity(MergeAccountSuccess.actionMergeAccountSuccess(this,
				mEmail, mPhone, mNickName));
		this.finish();
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Only messages that the base class leaves unhandled reach this switch; false is returned
		// in every case.
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case MSG_MERGE_ACCOUNT_OK:
				mergeAccountOK();
				break;
			}
		}
		return false;
	}

	class MergeAccountHawanaListener extends NornevikListener {
		@Override
		public void mergeAccountCallback(final MessagingException result,
				final int progress) {
			// The order of checks matters: a call at progress 100 counts as completion whatever
			// result holds, and an error is reported only for other progress values.
			if (result == null && progress == 0) {
				// remember the current user directory before the merge replaces it
				UserInfo localUserInfo = NornevikAppRuntime.getInstance()
						.getUserInfoPreference().getUserInfo();
				if (localUserInfo != null) {
					oldName = localUserInfo.getUserDir();
				}
			} else if (progress == 100) {
				Common.initUserConf(oldName);
				// Completion is routed through mMainHandler into handleMessage rather than handled
				// directly in this callback.
				mMainHandler.sendEmptyMessage(MSG_MERGE_ACCOUNT_OK);
			} else if (result != null) {
				dismissProgressDialog();
				showToast(R.string.kb_welcome_merge_account_error);
			}
		}
	}
}
