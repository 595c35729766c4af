/*
 * Builds the app's alert dialogs inside a support DialogFragment, picking one fixed layout from an
 * integer dialog id kept in the fragment arguments. A caller creates it through newInstance with
 * an id and a tag, and can also pass a direct listener. onCreate reads the arguments, or the saved
 * state after recreation, and onCreateDialog switches on the id to one of the builder methods.
 * Most builders register this fragment as the button listener, so onClick and onCancel pass each
 * event and the stored id to the direct listener if set, else to a fragment found by the tag, else
 * to the hosting activity. The args bundle is the shared state: it is saved whole and read again
 * on every click.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.dialog.DialogId;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * One class serves every dialog id; it also acts as the button listener for the dialogs it builds,
 * so that clicks can be tagged with the id before they are passed on.
 */
public class NornevikDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener {

	/**
	 * Direct listener set through setCallback; it takes precedence over the tag lookup. It is not
	 * written to the saved state, so after the system recreates the fragment it is null and the
	 * lookup in getCallBack is used instead.
	 */
	private DialogClickListener mCallback;
	private LayoutInflater mInflater;
	/**
	 * Holds at least "dialogId" and "tag"; set in onCreate and read by onCreateDialog, onClick,
	 * onCancel and getCallBack, so it must be set before a dialog is built or clicked.
	 */
	private Bundle args;
	/**
	 * Taken from the app runtime in onCreate; only the reward-space dialog reads it.
	 */
	private UserInfoPreference mUserInfoPref;

	/**
	 * The id picks the builder in onCreateDialog, and the tag names the fragment that should
	 * receive button events. Both go into the arguments so they survive recreation.
	 */
	public static NornevikDialogFragment newInstance(int dialogId, String tag) {
		NornevikDialogFragment sNornevikDialogFragment = new NornevikDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialogId", dialogId);
		args.putString("tag", tag);
		sNornevikDialogFragment.setArguments(args);
		return sNornevikDialogFragment;
	}

	/**
	 * Stores the listener only on this instance, so a listener passed here is lost when the
	 * fragment is recreated and the tag or activity fallback applies.
	 */
	public static NornevikDialogFragment newInstance(int dialogId, String tag,DialogClickListener listener) {
		NornevikDialogFragment sNornevikDialogFragment = newInstance(dialogId, tag);
		sNornevikDialogFragment.setCallback(listener);
		return sNornevikDialogFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fresh fragment reads its arguments; a recreated one reads the bundle that
		// onSaveInstanceState filled with the same keys, so args has the same content either way.
		if (savedInstanceState == null) {
			args = getArguments();
		} else {
			args = savedInstanceState;
		}
		// The inflater is taken from the activity here, so createPCLogin can inflate its layout
		// later without a parent view.
		mInflater = LayoutInflater.from(getActivity());
		mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		// Fields are set before super.onCreate runs, so they are ready before onCreateDialog can
		// read them.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Copies every argument into the saved state, which is how onCreate finds "dialogId" and
		// "tag" after recreation.
		outState.putAll(args);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// An id not matched below falls to the default case and gets the base class dialog.
		int sDialogId = args.getInt("dialogId");
		switch (sDialogId) {
		case DialogId.DIALOG_DELETE:
			dialog = createDeleteDialog();
			break;
		case DialogId.DIALOG_EXIT_APP:
			dialog = createExitApp();
			break;
		case DialogId.DIALOG_DELETE_LOCAL_FILE:
			dialog = createDeleteLocalFile();
			break;
		case DialogId.DIALOG_SERVER_NO_MORE_SPACE:
			dialog = createServerSpaceNotEnough();
			break;
		case DialogId.DIALOG_LOCAL_NO_MORE_SPACE:
			dialog = createLocalSpaceNotEnough();
			break;
		case DialogId.DIALOG_HAVE_NEW_VERSION:
			dialog = createHaveNewVersion();
			break;
		case DialogId.DIALOG_LOCAL_FILE_MODIFYED:
			dialog = createLocalFileModifyed();
			break;
		case DialogId.DIALOG_PCLOGIN_MESSAGE:
			dialog = createPCLogin();
			break;
		case DialogId.DIALOG_NET_ERROR:
			dialog = createNetErrorDialog();
			break;
		case DialogId.DIALOG_REG_ERROR:
			dialog = createRegErrorDialog();
			break;
		case DialogId.DIALOG_REG_OK:
			dialog = createRegOkDialog();
			break;
		case DialogId.DIALOG_LOGIN_ERROR:
			dialog = createLoginErrorDialog();
			break;
		case DialogId.DIALOG_REG_USER_EXISTS:
			dialog = createUserExistDialog();
			break;
		case DialogId.DIALOG_PHONEREG_BACK_WARN:
			dialog = createPhoneRegBackWarnDialog();
			break;
		case DialogId.DIALOG_AUTOUPLOAD_REWARD_SPACE:
			dialog = createAutoUploadRewardSpace();
			break;
		case DialogId.DIALOG_AUTOUPLOAD_CONNECT_NET:
			dialog = createAutoUploadConnectNet();
			break;
		case DialogId.DIALOG_AUTOUPLOAD_OPEN:
			dialog = createAutoUploadStartUpload();
			break;
		case DialogId.DIALOG_UPLOAD_FILE_EXISTS:
			// This id yields no AlertDialog; onCreateDialog returns null for it.
			dialog = null;
			break;
		case DialogId.DIALOG_SHAREDFOLDER_FAILURE:
			dialog = createShareFolderFailure();
			break;
		case DialogId.DIALOG_DOWNLOAD_GPRS:
			dialog = createDownloadGprsPromptDialog();
			break;
		case DialogId.DIALOG_UPLOAD_GPRS:
			dialog = createUploadGprsPromptDialog();
			break;
		case DialogId.DIALOG_CONTACT_GUIDE:
			dialog = createContactGuideDialog();
			break;
		case DialogId.DIALOG_CONTACT_SYNC:
			dialog = createContactSyncDialog();
			break;
		case DialogId.DIALOG_CONTACT_BACKUP:
			dialog = createContactBackupDialog();
			break;
		case DialogId.DIALOG_CONTACT_RECOVER:
			dialog = createContactRecoverDialog();
			break;
		case DialogId.DIALOG_CONTACT_LOCAL_CONTACT_NULL:
			dialog = createContactLocalDataNullDialog();
			break;
		case DialogId.DIALOG_CONTACT_CHANGE:
			dialog = createContactChangeDialog();
			break;
		case DialogId.DIALOG_AUTOUPLOAD_PROMPT:
			dialog = createAutouploadPromptDialog();
			break;
		case DialogId.DIALOG_CONTACT_CANCEL_WARN:
			dialog = createContactCancelBackupWarnDialog();
			break;
		case DialogId.DIALOG_DOC_LARGE_CANNOT_PREVIEW:
			dialog = createDOCCannotPreview();
			break;
		case DialogId.DIALOG_NO_ALBUMS_NOTICE:
			dialog = createNoAlbumsNoticeDialog();
			break;
		case DialogId.DIALOG_DELETE_PICTRUE_STREAM:
			dialog = createDeletePictrueStreamDialog();
			break;
		case DialogId.DIALOG_DELETE_PRINT:
			dialog = createDelPrintDialog();
			break;
		case DialogId.DIALOG_CLEAR_PRINT:
			dialog = createClearPrintListDialog();
			break;
		default:
			dialog = super.onCreateDialog(savedInstanceState);
			break;
		}
		return dialog;
	}
	/**
	 * Single OK button; its click reaches onClick and so the listener chain.
	 */
	Dialog createNoAlbumsNoticeDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.title_create_albums);
		sBuilder.setMessage(R.string.msg_create_albums);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		return sBuilder.create();
		
	}
	/**
	 * Both buttons use this fragment as listener, so the callback gets the dialog id plus which
	 * button was pressed and decides what to delete.
	 */
	Dialog createDeleteDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.delete_file_title);
		sBuilder.setMessage(R.string.message_delete_file);
		sBuilder.setPositiveButton(R.string.btn_delete, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);

		return sBuilder.create();
	}
	
	Dialog createDeletePictrueStreamDialog() {
		// The colour span covers the message from character offset 12 to its end, so the text of
		// this string in any language must be at least 12 characters long or setSpan throws
		// IndexOutOfBoundsException.
		String msg = getResources().getString(R.string.message_delete_picture_stream);
		Spannable span = new SpannableString(msg);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.kb_color_del_pics_alert));
		span.setSpan(fcs, 12, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.message_progress_delete_picture_stream_title);
		// The styled span is passed instead of a plain string so that the coloured part keeps its
		// colour in the dialog.
		sBuilder.setMessageSpan(span);
		sBuilder.setPositiveButton(R.string.task_delete, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);

		return sBuilder.create();
	}
	
	/**
	 * Title, OK and Cancel are fixed; both buttons report back through onClick.
	 */
	Dialog createDeleteLocalFile(){
		String local_message="";
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(local_message);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);
		
		return sBuilder.create();
	}
	/*
	 * 确认退出应用程序。
	 */
	Dialog createExitApp(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.setting_message_logout_warn);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);
		return sBuilder.create();
	}
	/**
	 * The second button is wired to onClick as well, so the listener can record the choice it
	 * stands for.
	 */
	Dialog createAutoUploadConnectNet(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.title_nornevik_prompt);
		sBuilder.setMessage(R.string.autobackup_prompt_start_backup_net);
		sBuilder.setPositiveButton(R.string.btn_know, this);
		sBuilder.setNegativeButton(R.string.btn_no_prompt, this);
		return sBuilder.create();
	}
	Dialog createAutoUploadStartUpload(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.title_nornevik_prompt);
		sBuilder.setMessage(R.string.autobackup_prompt_open_backup);
		sBuilder.setPositiveButton(R.string.btn_know, this);
		sBuilder.setNegativeButton(R.string.btn_no_prompt, this);
		return sBuilder.create();
	}
	Dialog createAutoUploadRewardSpace(){
		// The reward value is multiplied by 1024*1024 as a long; for example a reward of 1024
		// gives 1073741824.
		long m_giftSpace=mUserInfoPref.getAutoBackupSettingInfo().getRewardSpace()*1024L*1024;
		// The constant is built as 5*1024*1024 in int (5242880) and then times 1024L in long,
		// giving 5368709120 with no int overflow. The result is what is left of that amount after
		// the reward: with the reward above, 4294967296.
		long m_space=(5*1024*1024*1024L)-m_giftSpace;
		String rewardSpaceMessage;
		// Only when the reward equals the whole constant (a reward value of exactly 5120) is the
		// single-value message used; every other value, including one above it, uses the two-value
		// format with the remainder, which then goes negative.
		if(m_giftSpace==5*1024*1024*1024L){
			rewardSpaceMessage = getString(R.string.autobackup_prompt_reawrd_space_last);
			rewardSpaceMessage = String.format(rewardSpaceMessage, Common.formatRewardSize(m_giftSpace));
		}else{
			rewardSpaceMessage = getString(R.string.autobackup_prompt_reawrd_space);
			rewardSpaceMessage = String.format(rewardSpaceMessage , Common.formatRewardSize(m_giftSpace),Common.formatRewardSize(m_space));
		}
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.title_nornevik_prompt);
		sBuilder.setMessage(rewardSpaceMessage);
		sBuilder.setPositiveButton(R.string.push_message_content, this);
		// A null listener means this button's click never reaches onClick, so the callback hears
		// only about the positive button.
		sBuilder.setNegativeButton(R.string.btn_know, null);
		return sBuilder.create();
	}
	Dialog createPCLogin() {

		// Inflated with no parent, so the layout's own root parameters are dropped; the
		// MATCH_PARENT params set next take their place.
		View spcview = mInflater.inflate(R.layout.kb_dialog_pc_message,null);
		spcview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.push_message_title);
		sBuilder.setView(spcview);
		sBuilder.setPositiveButton(R.string.btn_know, this);
		return sBuilder.create() ;
	
	}
	/**
	 * Three choices, all passed to the callback: positive, neutral and negative map to distinct
	 * which values.
	 */
	Dialog createLocalFileModifyed() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.dialog_message_local_is_new);
		sBuilder.setPositiveButton(R.string.btn_upload, this);
		sBuilder.setNeutralButton(R.string.btn_cover, this);
		sBuilder.setNegativeButton(R.string.btn_open, this);
		
		return sBuilder.create();
	}
	Dialog createLocalSpaceNotEnough() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.message_sdcard_no_more_space);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		
		return sBuilder.create();
	}
	
	Dialog createNetErrorDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage((R.string.net_error));
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		
		return sBuilder.create();
	}
	Dialog createRegOkDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.reg_ok);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		
		return sBuilder.create();
	}
	Dialog createRegErrorDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.reg_err);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		
		return sBuilder.create();
	}
	Dialog createLoginErrorDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.login_other_err);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		
		return sBuilder.create();
	}
	/**
	 * Positive and negative both reach the callback, which must check which to tell the two
	 * actions apart.
	 */
	Dialog createUserExistDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.reg_user_exists);
		sBuilder.setPositiveButton(R.string.btn_find_password, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);
		return sBuilder.create();
	}
	Dialog createPhoneRegBackWarnDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.phone_register_back_warn);
		sBuilder.setPositiveButton(R.string.btn_back_launcher, this);
		sBuilder.setNegativeButton(R.string.btn_back_register, this);
		return sBuilder.create();
	}
	Dialog createHaveNewVersion() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.message_have_update);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);
		
		return sBuilder.create();
	}
	Dialog createServerSpaceNotEnough() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.message_server_no_more_space);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		return sBuilder.create();
	}

	Dialog createShareFolderFailure() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.title_share_by_folder);
		sBuilder.setMessage(R.string.message_not_sharedfolder);
		// No listener on the only button, so this dialog sends no click events, only a cancel
		// through onCancel.
		sBuilder.setPositiveButton(R.string.btn_ok, null);
		return sBuilder.create();
	}

	/**
	 * Same two buttons as the delete-local-file dialog; onCreateDialog has no case that calls it.
	 */
	Dialog createFileOperationDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage("");
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);
		
		return sBuilder.create();
	}

	/**
	 * The upload prompt below has the same title, message and buttons; the callback can tell them
	 * apart only by the dialog id it receives.
	 */
	Dialog createDownloadGprsPromptDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.net_prompt);
		sBuilder.setPositiveButton(R.string.dialog_btn_continue, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);
		
		return sBuilder.create();
	}

	Dialog createUploadGprsPromptDialog() {
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.app_name);
		sBuilder.setMessage(R.string.net_prompt);
		sBuilder.setPositiveButton(R.string.dialog_btn_continue, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);

		return sBuilder.create();
	}
	
	Dialog createContactGuideDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.contacts_backup_prompt);
		sBuilder.setMessage(R.string.contacts_first_backup);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		// Cancel has a null listener, so only OK reaches the callback; cancelling with the back
		// key still reaches onCancel.
		sBuilder.setNegativeButton(R.string.btn_cancel, null);
		
		return sBuilder.create();
	}
	
	Dialog createContactSyncDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.contacts_sync_title);
		sBuilder.setMessage(R.string.contacts_dialog_sync_content);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, null);
		return sBuilder.create();
	}
	
	Dialog createContactBackupDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.contacts_backup_title);
		sBuilder.setMessage(R.string.contacts_dialog_backup_content);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, null);
		return  sBuilder.create();
	}
	
	Dialog createContactRecoverDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.contacts_recovery_title);
		sBuilder.setMessage(R.string.contacts_dialog_recover_content);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, null);
		return sBuilder.create();
	}
	
	Dialog createContactChangeDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.contacts_sync_prompt);
		sBuilder.setMessage(R.string.contacts_change);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, null);
		
		return sBuilder.create();
	}
	Dialog createContactCancelBackupWarnDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.contacts_backup_title);
		sBuilder.setMessage(R.string.contacts_cancel_warn);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, null);
		
		return sBuilder.create();
	}
	
	/**
	 * Uses the same message text as the contact change dialog and differs only in title.
	 */
	Dialog createContactLocalDataNullDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.contacts_sync_title);
		sBuilder.setMessage(R.string.contacts_change);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, null);
		return sBuilder.create();
	}
	
	
	Dialog createAutouploadPromptDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.title_nornevik_prompt);
		sBuilder.setMessage(R.string.autobackup_start_uploading_prompt);
		sBuilder.setPositiveButton(R.string.btn_ok, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);

		return sBuilder.create();
	}
	
	Dialog createDOCCannotPreview(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.title_doc_preview);
		sBuilder.setMessage(R.string.message_large_file_notsupport_preview);
		sBuilder.setPositiveButton(R.string.btn_save_open, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);

		return sBuilder.create();
	}
	
	/**
	 * Delete and clear-list dialogs share title and buttons and differ in message; the callback
	 * receives the dialog id to tell them apart.
	 */
	Dialog createDelPrintDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.printlist_dialog_delete_title);
		sBuilder.setMessage(R.string.printlist_dialog_delete_content);
		sBuilder.setPositiveButton(R.string.printlist_dialog_delete_confirm, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);

		return sBuilder.create();
	}
	
	Dialog createClearPrintListDialog(){
		NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(
				getActivity());
		sBuilder.setTitle(R.string.printlist_dialog_delete_title);
		sBuilder.setMessage(R.string.printlist_dialog_clear_content);
		sBuilder.setPositiveButton(R.string.printlist_dialog_delete_confirm, this);
		sBuilder.setNegativeButton(R.string.btn_cancel, this);

		return sBuilder.create();
	}

	/**
	 * Callback contract for hosts; each method carries the dialog id taken from the arguments so
	 * one host can serve several dialogs.
	 */
	public interface DialogClickListener {
		/**
		 * 取消
		 * @param dialog
		 */
		void onCancel(DialogInterface dialog, int dialogId);

		/**
		 * 按钮事件
		 * @param dialog
		 * @param which
		 */
		void onClick(DialogInterface dialog, int dialogId, int which);
		
		void onDismiss(DialogInterface dialog, int dialogId);
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Choice order is fixed: direct listener first, then the tag or activity lookup, which
		// runs again on every click.
		DialogClickListener sCallBack = null;
		if (mCallback != null) {
			sCallBack = mCallback;
		} else {
			sCallBack = getCallBack();
		}
		if (sCallBack != null) {
			// The id comes from args at click time, so it is the id of the dialog that was built
			// even after recreation.
			sCallBack.onClick(dialog, args.getInt("dialogId"), which);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Same listener order as onClick; this runs when the dialog is cancelled, for example by
		// the back key.
		DialogClickListener sCallBack = null;
		if (mCallback != null) {
			sCallBack = mCallback;
		} else {
			sCallBack = getCallBack();
		}
		if (sCallBack != null) {
			sCallBack.onCancel(dialog, args.getInt("dialogId"));
		}
	}

	/**
	 * 通过fragmentManager来获取注册的listener 或者activity里注册的listener
	 * @return
	 */
	private DialogClickListener getCallBack() {
		// A null tag or one with no matching fragment leads to the activity being used.
		Fragment sFragment = getFragmentManager().findFragmentByTag(args.getString("tag"));
		DialogClickListener listener = null;
		try {
			// If the fragment is found it is the only candidate: when it does not implement the
			// interface the cast fails, the exception is swallowed, and null is returned without
			// trying the activity.
			listener = (sFragment == null) ? (DialogClickListener) getActivity()
					: (DialogClickListener) sFragment;
		} catch (Exception e) {
		}
		return listener;
	}

	/**
	 * 让软键盘弹出时不会遮挡弹出对话框
	 * @param dialog
	 */
	private void requestInputMethod(Dialog dialog){
		// ADJUST_RESIZE shrinks the window to fit above the keyboard, and STATE_ALWAYS_VISIBLE
		// asks for the keyboard to show when the window gets focus.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Replaces any earlier listener; passing null brings back the tag or activity lookup.
	 */
	public void setCallback(DialogClickListener callback) {
		this.mCallback = callback;
	}
}
