/*
 * Shows the signed-in user's first type "2" member account and lets the user merge it into the
 * current account. Tapping a row's button opens a password dialog, and its callback requests a
 * token through NornevikController. The listener registered in onResume turns a successful token
 * into a merge request and posts results to mMainHandler, whose handleMessage updates the dialog
 * or the list. A reply that demands a verification code stores mCCID and mCodeUrl for the next
 * attempt and for the dialog. The action-bar finish button either continues after a merge or asks
 * the user to confirm giving up, and both paths end in loginOk.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.AliMember;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.MergeAccountDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;

public class MergeAccountForTaobao extends ActivityFragmentUnloginBase implements
        View.OnClickListener,
        MergeAccountDialogFragment.Callback,
        ConfirmDialog.Callback,
        Handler.Callback {

	private ListView mListView;
	private AccountAdapter mAdapter;
	/**
	 * Holds at most one member, the first with type "2"; the adapter shares this same list object.
	 */
	private ArrayList<AliMember> memberList;

	/**
	 * Set once the merge succeeds; it lets the finish button skip the give-up prompt and sends
	 * loginOk to the verification screen.
	 */
	private boolean isMergeSuccess;

	private String mLoginName;
	/**
	 * Email or phone taken from the tapped row; it becomes the login name of the merge request
	 * once the token arrives.
	 */
	private String mAccount;
	private String mCodeUrl; // 验证码下载URL
	/**
	 * Havana id sent as the merge target; initView leaves it as the id of the last member not
	 * picked for the list, or null when there is none.
	 */
	private String mHID;
	/**
	 * Check-code id from the last code-required reply, passed with the next token request; it
	 * stays null until such a reply arrives.
	 */
	private String mCCID;
	/**
	 * User directory captured in mergeAccountCallback and handed to Common.initUserConf and to the
	 * verification screen.
	 */
	private String oldName;
	private MergeAccoutListener mMergeAccoutListener;

	/**
	 * Extra key for the login name
	 */
	private static final String EXT_ACCOUNT_KEY = "account_key";

	/**
	 * DialogFragment for entry the pwd
	 */
	private MergeAccountDialogFragment mFragmentDialog;

	private static final int MSG_MERGE_ACCOUNT_OK = 10;
	private static final int MSG_GETIMAGE_SUCESS = 12;
	private static final int MSG_GETIMAGE_FAIL = 13;
	private static final int MSG_NEED_VERIFICATION_CODE = 14;

	/**
	 * Give-up-merge dialog action
	 */
	private static final String DIALOG_ACTION_GIVE_UP_MERGE = "dialog_give_up_merge";// 放弃合并


	@Override
	public boolean handleMessage(Message msg) {
		// Read when the message is handled, so it sees the mCodeUrl the listener stored just
		// before posting.
		boolean isNeedMoreInput = TextUtils.isEmpty(mCodeUrl) ? false : true;
		if (super.handleMessage(msg)) {
			return false;
		}

		switch (msg.what) {
			case MSG_GETIMAGE_SUCESS:
				// mFragmentDialog is set by this point, because token and image requests are only
				// started from the dialog's callbacks.
				mFragmentDialog.refreshVerificationCode((Bitmap) msg.obj);
				break;
			case MSG_MERGE_ACCOUNT_OK:
				NorneVikApp.getInstance().getNornevikHandler().sendToastMsg(R.string.kb_welcome_merge_account_success);
				isMergeSuccess = true;
				refreshView();
				break;

			case MSG_GETIMAGE_FAIL:
				showToast(getResources().getString(R.string.kb_welcome_merge_login_more_verification_get_error_toast));
				// Both senders of this message use sendEmptyMessage, so this bitmap is always
				// null.
				Bitmap bitmap = (Bitmap) msg.obj;
				mFragmentDialog.refreshVerificationCode(bitmap);
				break;

			case MSG_NEED_VERIFICATION_CODE:
				// The code field is shown only when a check-code URL is known; after an error that
				// only carries a description, this reuses whatever URL was stored earlier.
				mFragmentDialog.setVerificationVisible(isNeedMoreInput, mCodeUrl);
				break;

			default:
				return false;
		}
		return true;
	}

	public static void actionMergeAccountForTaobao(Context context, String account) {
		Intent sIntent = new Intent(context, MergeAccountForTaobao.class);
		// NEW_TASK lets callers pass a non-activity context; the account extra becomes mLoginName
		// in initView.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtra(EXT_ACCOUNT_KEY, account);
		context.startActivity(sIntent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merge_account_for_taobao);

		initActionBar();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh listener is added on each resume and removed in onPause, so this screen handles
		// controller results only while resumed.
		mMergeAccoutListener = new MergeAccoutListener();
		NornevikController.getInstance().addListener(mMergeAccoutListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NornevikController.getInstance().removeListener(mMergeAccoutListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.kb_custom_actionbar_userinfo, null);

		actionBar.setCustomView(view);

		// The layout's sign-out slot is relabelled as the finish button, and its clicks go to
		// onClick.
		UiUtilities.setText(view, R.id.tv_title, view.getResources().getString(R.string.kb_welcome_merge_account));
		UiUtilities.setText(view, R.id.iv_menu_sign_out_text, view.getResources().getString(R.string.btn_finish));
		RelativeLayout BtnComplete = (RelativeLayout) UiUtilities.getView(view, R.id.iv_menu_sign_out);
		BtnComplete.setOnClickListener(this);

	}


	private void initView() {
		mLoginName = getIntent().getStringExtra(EXT_ACCOUNT_KEY);
		mListView = (ListView) UiUtilities.getView(this, R.id.listview);
		mAdapter = new AccountAdapter(this);
		memberList = new ArrayList<AliMember>();
		ArrayList<AliMember> mlist = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo()
				.getMemberList();
		// Trace: members [type "1" A, type "2" B, type "2" C] give memberList [B] and mHID from C,
		// because every member not added, including a later type "2" one, overwrites mHID.
		boolean enter = true;
		if (mlist != null && mlist.size() > 0) {
			for (int i = 0, size = mlist.size(); i < size; i++) {
				AliMember aliMember = mlist.get(i);
				if ("2".equals(aliMember.getType()) && enter) { // 2淘宝账号
					enter = false;
					memberList.add(aliMember);
				} else {
					mHID = aliMember.getHavanaId();
				}
			}
		}

		// setData must run before setAdapter, since getCount dereferences the list.
		mAdapter.setData(memberList);
		mListView.setAdapter(mAdapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_menu_sign_out:
				// Before a merge, leaving requires confirming in the give-up dialog, which answers
				// in onConfirmDialogOk.
				if (isMergeSuccess) {
					loginOk();
				} else {
					showGiveUpMergeDialog();
				}
				break;
		}
	}

	private void showMergeAccountDialog(String account, boolean hasRefresh, String codeUrl) {
		// The instance is kept so handleMessage can push verification-code changes into the dialog
		// on screen; hasRefresh is true once a check-code URL has been received.
		mFragmentDialog = MergeAccountDialogFragment.newInstance(account, hasRefresh, codeUrl, "mergeAccount");
		mFragmentDialog.show(getSupportFragmentManager(), "mergeAccount");
	}

	private void showGiveUpMergeDialog() {
		ConfirmDialog sDialog = ConfirmDialog.newInstanceByConfirm(
				R.string.kb_welcome_not_merge_account_tips,
				R.string.kb_welcome_not_merge_account,
				R.string.btn_ok,
				R.string.btn_cancel,
				DIALOG_ACTION_GIVE_UP_MERGE);
		sDialog.show(getSupportFragmentManager(), DIALOG_ACTION_GIVE_UP_MERGE);
	}

	@Override
	public void onMergeAccountCallback(String account, String psd, String verificationCode) {
		// mCCID is null until the server has asked for a code.
		verificationAccount(account, psd, verificationCode, mCCID);
	}

	@Override
	public void onRefreshVerificationCallback(String codeUrl) {
		// Fetches from the stored mCodeUrl rather than the argument; the image comes back through
		// getInputStreamCallback.
		NornevikController.getInstance().getInputSteam(mCodeUrl);
	}

	@Override
	public void onConfirmDialogCancel(String action) {

	}

	@Override
	public void onConfirmDialogOk(String action) {
		// Giving up stores the login name this screen was launched with and re-initialises
		// settings for oldName before continuing.
		if (action.equals(DIALOG_ACTION_GIVE_UP_MERGE)) {
			UserInfoPreference sUserPre = NornevikConfiguration.getInstance(this).getUserInfoPreference();
			sUserPre.getUserInfo().setloginName(mLoginName);
			sUserPre.save();
			Common.initUserConf(oldName);
			loginOk();
		}

	}

	/**
	 * apply merge verification
	 *
	 * @param user user_name
	 * @param psd  pwd
	 * @param code vs_code
	 * @param ccid vs_id
	 */
	private void verificationAccount(String user, String psd, String code, String ccid) {
		// The progress dialog stays up through the following merge request and is dismissed on an
		// error or in refreshView.
		if (Common.checkNetWorkStateWithToast(this)) {
			showProgressDialog(R.string.progressdialog_login);
			NornevikController.getInstance().loginToGetToken(user, psd, code, ccid);
		}
	}

	private void mergeNornevikTaobaoAccount(String HID, String loginName) {
		UserInfoPreference userPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		// Uses the access token, uid and sid held in user preferences; the outcome arrives in
		// mergeAccountCallback.
		String token = userPref.getHawanaReturnedTokenInfo().getAccess_token();
		String uid = userPref.getUserInfo().getUid();
		String sid = userPref.getUserInfo().getSid();
		int type = 0;

		NornevikController.getInstance().mergeAccount(HID, token, uid, sid, type, loginName);
	}

	private void refreshView() {
		dismissProgressDialog();
		// Switches every row from the merge button to the check mark.
		mAdapter.setVisible(true);
		mAdapter.notifyDataSetChanged();
	}


	private void loginOk() {
		dismissProgressDialog();
		Intent seIntent = new Intent("com.nornevik.broadcast.welcome_finish");
		sendBroadcast(seIntent);
		Intent sseIntent = new Intent("com.nornevik.broadcast.merge_merge_verification_code_finish");
		sendBroadcast(sseIntent);
		if (NornevikServiceManager.getInstance().getNornevikService() != null) {
			((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).startupTask();
		}
		// Order matters: after a merge the verification screen wins; otherwise a pending
		// Nornevik.mIntent is started and cleared, and only without one does the auto-upload prompt
		// check pick between upload settings and the main screen.
		if(isMergeSuccess){
			MergeAccountVerificationActivity.actionMergeAccountVerification(this, 1, oldName, mLoginName);
		}else if(Nornevik.mIntent==null){
			Nornevik.mIntent=null;
			if(AutoUploadUtil.getInstance().checkNeedPrompt() == 4){
				AutoUploadSetting.actionAutoUploadSetting(this, "login");
			}else{
				MainActivity.actionMainActivity(this);
			}
		}else{
			startActivity(Nornevik.mIntent);
			Nornevik.mIntent = null;
		}
		// Ends this screen after whichever next screen was started above.
		mActivityBaseController.finishActivity();
	}


	/**
	 * merge account adapter
	 */
	class AccountAdapter extends BaseAdapter implements View.OnClickListener {
		private ArrayList<AliMember> list;
		private Context mContext;
		private LayoutInflater mInflater;
		private boolean mVisible;

		public AccountAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		private void setVisible(boolean visible) {
			mVisible = visible;
		}

		private void setData(ArrayList<AliMember> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merge_account_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) UiUtilities.getView(convertView, R.id.tv_title);
				viewHolder.tvContent = (TextView) UiUtilities.getView(convertView, R.id.tv_content);
				viewHolder.imageView = (ImageView) UiUtilities.getView(convertView, R.id.iv_ok);
				viewHolder.btnMerge = (Button) UiUtilities.getView(convertView, R.id.btn_transfer);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final AliMember aliMember = list.get(position);
			// With both email and phone, the email is the title and the phone the content; with
			// only one, a fixed label is the title; with neither, no text is set and a recycled
			// row keeps its old text.
			if (!TextUtils.isEmpty(aliMember.getEmail()) && !TextUtils.isEmpty(aliMember.getPhone())) {
				viewHolder.tvTitle.setText(aliMember.getEmail());
				viewHolder.tvContent.setText(aliMember.getPhone());
			} else if (!TextUtils.isEmpty(aliMember.getEmail())) {
				viewHolder.tvTitle.setText(mContext.getResources().getString(R.string.kb_welcome_merge_account_email));
				viewHolder.tvContent.setText(aliMember.getEmail());
			} else if (!TextUtils.isEmpty(aliMember.getPhone())) {
				viewHolder.tvTitle.setText(mContext.getResources().getString(R.string.kb_welcome_merge_account_phone));
				viewHolder.tvContent.setText(aliMember.getPhone());
			}

			viewHolder.imageView.setVisibility(mVisible ? View.VISIBLE : View.GONE);
			viewHolder.btnMerge.setVisibility(mVisible ? View.GONE : View.VISIBLE);
			// The position tag lets the adapter's shared onClick find this row's member.
			viewHolder.btnMerge.setTag(position);
			viewHolder.btnMerge.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			// Picks the account the row displays: the email when both exist, else whichever is
			// present; a member with neither opens no dialog.
			if (!TextUtils.isEmpty(list.get(position).getEmail()) && !TextUtils.isEmpty(list.get(position).getPhone())) {
				mAccount = list.get(position).getEmail();
				showMergeAccountDialog(mAccount, !TextUtils.isEmpty(mCodeUrl), mCodeUrl);
			} else if (!TextUtils.isEmpty(list.get(position).getPhone())) {
				mAccount = list.get(position).getPhone();
				showMergeAccountDialog(mAccount, TextUtils.isEmpty(mCodeUrl) ? false : true, mCodeUrl);
			} else if (!TextUtils.isEmpty(list.get(position).getEmail())) {
				mAccount = list.get(position).getEmail();
				showMergeAccountDialog(mAccount, TextUtils.isEmpty(mCodeUrl) ? false : true, mCodeUrl);
			}

		}

		private class ViewHolder {
			TextView tvTitle, tvContent;
			ImageView imageView;
			Button btnMerge;
		}

	}

	/**
	 * Merge account listener
	 */
	private class MergeAccoutListener extends NornevikListener {

		@Override
		public void loginToGetTokenCallback(MessagingException result, int progress) {
			// A call with no error and progress 0 carries no outcome and is ignored; progress 100
			// means success.
			if (result != null || progress != 0) {
				if (progress == 100) {
					// A token leads straight into the merge, using the account from the tapped row
					// and mHID from initView.
					mergeNornevikTaobaoAccount(mHID, mAccount);
				} else if (result != null) {
					dismissProgressDialog();
					if (result.getNornevikType() != null) {
						HawanaReturnedTokenInfo sHawanaTokenInfo = HawanaReturnedTokenInfo.getInstance();
						// 20014: a verification code is required
						if (sHawanaTokenInfo.getErrno() == NornevikClientHttpApi.LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE_NEED_CHECK_CODE) {
							mCCID = sHawanaTokenInfo.getCc_id();
							mCodeUrl = sHawanaTokenInfo.getCheck_code_url();
							mMainHandler.sendEmptyMessage(MSG_NEED_VERIFICATION_CODE);
						} else {
							// Without a description a generic toast is shown; otherwise the code
							// field is refreshed from the current mCodeUrl and the server's text
							// is shown.
							if (TextUtils.isEmpty(sHawanaTokenInfo.getError_description())) {
								showToast(R.string.login_other_err);
							} else {
								mMainHandler.sendEmptyMessage(MSG_NEED_VERIFICATION_CODE);
								showToast(sHawanaTokenInfo.getError_description());
							}
						}
					} else {
						showToast(R.string.login_other_err);
					}


				}
			}
		}

		@Override
		public void mergeAccountCallback(MessagingException result, int progress) {
			if (result != null || progress != 0) {
				if (progress == 100) {
					// Initialises settings for the directory captured earlier, then records the
					// now-current directory for loginOk and onConfirmDialogOk.
					Common.initUserConf(oldName);
					UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
					if (localUserInfo != null) {
						oldName = localUserInfo.getUserDir();
					}
					mMainHandler.sendEmptyMessage(MSG_MERGE_ACCOUNT_OK);
				} else if (result != null) {
					dismissProgressDialog();
					showToast(R.string.kb_welcome_merge_account_error);
				}
			} else {
				// This no-outcome call stores the current user directory, so a later success has
				// an oldName to pass to Common.initUserConf.
				UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
				if (localUserInfo != null) {
					oldName = localUserInfo.getUserDir();
				}
			}

		}

		@Override
		public void getInputStreamCallback(MessagingException result, Bitmap bitmap, int progress) {
			if (result != null || progress != 0) {
				// A finished download without a bitmap is reported the same way as an error.
				if (progress == 100) {
					if (bitmap != null) {
						Message msg = mMainHandler.obtainMessage();
						msg.what = MSG_GETIMAGE_SUCESS;
						msg.obj = bitmap;
						mMainHandler.sendMessage(msg);
					} else {
						mMainHandler.sendEmptyMessage(MSG_GETIMAGE_FAIL);
					}
				} else if (result != null) {
					mMainHandler.sendEmptyMessage(MSG_GETIMAGE_FAIL);
				}
			}
		}
	}


}
