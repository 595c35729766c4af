/*
 * Drives a contacts backup and recovery screen: it shows the local contact count, a server count
 * fetched through NornevikController, and the time and kind of the last finished job, and it
 * enables each button only when its side has contacts. A button click opens a confirming dialog,
 * and its positive answer reaches backupContact(type), which hands the job to NornevikService. The
 * job reports back through BackupContactListener, registered with ContactSync, which maps each
 * stage onto one percentage scale and posts text to MyHandler, which updates the progress dialog
 * and the text views. The listeners and the wake and Wi-Fi locks are taken when the fragment is
 * set up and given back in onDestroy.
 */
package com.nornevik.wp.activity.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.contact.IBackupContactListener;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.upload.contact.ContactManager;
import com.nornevik.wp.upload.contact.ContactSync;

@SuppressLint("ValidFragment")
public class NornevikContactsFragment extends FragmentBase implements View.OnClickListener, 
			DialogInterface.OnCancelListener,DialogInterface.OnKeyListener, MainActivity.OnActionBarChange,
		MainActivity.IKeyPressListener {
	private static String TAG = NornevikContactsFragment.class.getSimpleName();
	private static final int DIALOG_BACKUP_PROGRESS = 14008;
	private UserInfoPreference mUserInfoPre;
	private ProgressDialog mCheckChangeProgress;
	private BackupContactListener mBackupContactListener;
	private GetContactCountListener mGetContactCountListener;
	private MyHandler mHandler;
	private View btnBackup;
	private View btnRecover;
	private View btnSync;
	private View btnSyncSetting;
	private ImageView backupIcon;
	private ImageView recoverIcon;
	private TextView textLocalContactCount;
	private TextView textServerContactCount;
	private TextView textLastSyncDate;
	private TextView textLastSyncDateTime;
	private ImageView imgLastSyncDate;
	/**
	 * Server count, or a code: -2 means not yet read and shows the reading text, and -1 means the
	 * read failed; refreshText turns each into its label.
	 */
	private int mServerContactCount = -2;
	private int mLocalContactCount = 0;
	/**
	 * Time of the last accepted click, used by the one-second debounce in onClick.
	 */
	private long mLastClickTime;
	/**
	 * Set once the server count has been requested, so onStart does not ask again on every
	 * restart; onDestroy clears it.
	 */
	private boolean isAddBackupContactListener = false;
	private String progressMessage="";

	public void initActionBar() {
		
		// Assumes the host is MainActivity; the cast throws for any other activity.
		ActionBar sActionBar=((MainActivity)getActivity()).getSupportActionBar();
		sActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		sActionBar.setDisplayHomeAsUpEnabled(true);
		sActionBar.setIcon(R.drawable.kb_actionbar_contacts_logo);
		sActionBar.setTitle(getString(R.string.tab_contacts));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.debug(TAG, "onCreate");
		// Built with no looper argument, so the handler binds to the thread running onCreate, and
		// every posted message runs there.
		mHandler = new MyHandler();
		mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
		mBackupContactListener = new BackupContactListener();
		this.mGetContactCountListener = new GetContactCountListener();
		// Read early so the field holds a value before the first refreshText, which reads the
		// count again anyway.
		mLocalContactCount=ContactManager.getContactCount(getActivity());
		// Paired with the removals in onDestroy; without these registrations no progress, finish
		// or count events reach this screen.
		ContactSync.getInstance().addListener(mBackupContactListener);
		NornevikController.getInstance().addListener(mGetContactCountListener);

	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.debug(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.kb_upload_contact,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.debug(TAG,"onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		btnBackup = UiUtilities.getView(getView(),
				R.id.layout_contact_backup);
		btnRecover = UiUtilities.getView(getView(),
				R.id.layout_contact_recovery);
		btnBackup.setOnClickListener(this);
		btnRecover.setOnClickListener(this);
		backupIcon = (ImageView) UiUtilities.getView(getView(),
				R.id.iv_contact_backup_icon);
		recoverIcon = (ImageView) UiUtilities.getView(getView(),
				R.id.iv_contact_recovery_icon);
		textLocalContactCount = (TextView) UiUtilities.getView(getView(),
				R.id.text_backupContact_localCount);
		textServerContactCount = (TextView) UiUtilities.getView(getView(),
				R.id.text_backupContact_serverCount);
		textLastSyncDate = (TextView) UiUtilities.getView(getView(),
				R.id.text_backupContact_histery);
		textLastSyncDateTime = (TextView) UiUtilities.getView(getView(),
				R.id.text_backupContact_histery_time);
		imgLastSyncDate = (ImageView) UiUtilities.getView(getView(),
				R.id.img_backupContact_histery);
		// Held for the fragment's lifetime and released in onDestroy.
		NornevikAppRuntime.getInstance().acquireWakeLock();
		NornevikAppRuntime.getInstance().acquireWiFiLock();
	}
	@Override
	public void onStart() {
		Log.debug(TAG,"onStart()");
		if(isAddBackupContactListener==false){
			isAddBackupContactListener=true;
			NornevikController.getInstance().getContactCount(0);
		}
		super.onStart();
	}
	
	@Override
	public void onStop() {
		Log.debug(TAG,"onStop()");
		super.onStop();
	}
	
	@Override
	public void onResume() {
		Log.debug(TAG,"onResume()");
		super.onResume();
		// Posts the refresh instead of calling it, so refreshText runs later from the handler with
		// whatever server count is known; until the count callback arrives, the starting -2 shows
		// the reading text.
		mHandler.refreshInfoText(mServerContactCount);
	}
	
	@Override
	public void onPause() {
		Log.debug(TAG,"onPause()");
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.debug(TAG,"onDestroy()");
		// Cancel is type 4, which backupContact lets through without a network check, so teardown
		// still sends it when offline.
		cancelBackup();
		ContactSync.getInstance().removeListener(mBackupContactListener);
		isAddBackupContactListener = false ;
		if (mCheckChangeProgress!=null&&mCheckChangeProgress.isShowing()) {
			mCheckChangeProgress.dismiss();
		}
		if (getProgressDialog()!=null&&getProgressDialog().isShowing()) {
			getProgressDialog().dismiss();
		}
		NornevikController.getInstance().removeListener(mGetContactCountListener);
		NornevikAppRuntime.getInstance().releaseWakeLock();
		NornevikAppRuntime.getInstance().releaseWiFiLock();
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	private void refreshText(int count) {
		Log.debug(TAG, " refreshText(" + String.valueOf(count));
		// Nothing is drawn once the fragment is detached. onResume queues a new refresh when the
		// screen returns.
		if (getActivity()==null) {
			return;
		}
		mLocalContactCount = ContactManager.getContactCount(getActivity());
		textLocalContactCount.setText(this.mLocalContactCount
				+ getActivity().getResources().getString(
						R.string.contacts_count_append));
		String msg;
		// count >= 0 prints the number, -1 prints the read-error text, and anything else, such as
		// the starting -2, prints the reading text.
		if (count >= 0) {
			msg = count
					+ getActivity().getResources().getString(
							R.string.contacts_count_append);
		} else if (count == -1) {
			msg = getActivity().getResources().getString(R.string.read_error);
		} else {
			msg = getActivity().getResources().getString(
					R.string.progressdialog_reading);
		}
		textServerContactCount.setText(msg);
		// A stored time of 0 means no job has finished yet. Otherwise the label comes from the
		// "type" that finish saved, and it defaults to 3, so a missing entry reads as a backup.
		if (mUserInfoPre.getUserSettingInfo().getBackupContactTime() != 0) {
			int type = getActivity().getPreferences(Context.MODE_PRIVATE)
					.getInt("type", 3);
			String message = Common.formatDate(mUserInfoPre.getUserSettingInfo().getBackupContactTime(),
					"yyyy-MM-dd HH:mm");
			textLastSyncDateTime.setText(message);
			imgLastSyncDate.setVisibility(View.VISIBLE);
			if (type == 3) {
				textLastSyncDate.setText(R.string.contacts_type_backup);
				imgLastSyncDate.setBackgroundResource(R.drawable.kb_contact_histery_backup);
			} else {
				textLastSyncDate.setText(R.string.contacts_type_recovery);
				imgLastSyncDate.setBackgroundResource(R.drawable.kb_contact_histery_recovery);				
			}
		} else {
			textLastSyncDate.setText(this
					.getString(R.string.contacts_state_unsync));
			textLastSyncDateTime.setText("");
			imgLastSyncDate.setVisibility(View.GONE);
		}
		// Recover needs at least one contact on the server, so -2, -1 and 0 all disable it; backup
		// needs at least one local contact.
		if (count > 0) {
			btnRecover.setEnabled(true);
			recoverIcon.setEnabled(true);
		} else {
			btnRecover.setEnabled(false);
			recoverIcon.setEnabled(false);
		}
		if (mLocalContactCount > 0) {
			btnBackup.setEnabled(true);
			backupIcon.setEnabled(true);
		} else {
			btnBackup.setEnabled(false);
			backupIcon.setEnabled(false);
		}

	}



	private void computeContactChange() {
		backupContact(0);
	}

	private void syncContact() {
	}

	private void backupContact() {
		backupContact(3);
	}

	private void recoverContact() {
		backupContact(2);
	}

	private void cancelBackup() {
		backupContact(4);
	}

	// type: 0 compute change, 1 sync, 2 recover, 3 backup, 4 cancel
	private void backupContact(int type) {
		// Every type except cancel needs a connection. When offline, it shows a toast and posts
		// HANDLER_CANCEL_PROGRESS so any progress dialog closes and rotation is re-enabled. If the
		// service is not bound, the request is dropped without a message.
		if (type != 4) {
			if (!NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
				Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.net_error);
				mHandler.sendEmptyMessage(MyHandler.HANDLER_CANCEL_PROGRESS);
				return;
			}
		}
		if (NornevikServiceManager.getInstance().getNornevikService() != null) {
			((NornevikService)NornevikServiceManager.getInstance().getNornevikService()).backupContact(type);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the change-check spinner leads to a cancel; showCheckProgress makes it cancelable
		// with this fragment as its cancel listener.
		if (dialog == mCheckChangeProgress) {
			cancelBackup();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected boolean dialogProgressonKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Releasing back on the progress dialog asks for confirmation with dialog 14007 instead of
		// cancelling at once; the dialog's positive answer reaches cancelBackup through onClick.
		// The search key is consumed.
		if ((dialog == this.getProgressDialog()
				&& keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			NornevikDialogFragment sFragment = NornevikDialogFragment.newInstance(
					14007, getTag());
			sFragment.show(getSherlockActivity().getSupportFragmentManager(),
					"DIALOG_CONTACT_CANCEL_WARN");
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// ignore clicks that come within a second of the previous one
		if((System.currentTimeMillis()-mLastClickTime)>=1000){
			mLastClickTime=System.currentTimeMillis();
		}else{
			return;
		}
		// Each button records a statistics event and then only opens a confirming dialog; the job
		// starts in the dialog callback.
		switch (v.getId()) {
		case R.id.layout_contact_backup:
			Statistics.getInstance().setEvent("E16");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			NornevikDialogFragment sFragment = NornevikDialogFragment.newInstance(
					14003, getTag());
			sFragment.show(getSherlockActivity().getSupportFragmentManager(),
					"layout_contact_backup");
			break;
		case R.id.layout_contact_recovery:
			Statistics.getInstance().setEvent("E17");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			NornevikDialogFragment ssFragment = NornevikDialogFragment
					.newInstance(14004, getTag());
			ssFragment.show(getSherlockActivity().getSupportFragmentManager(),
					"layout_contact_recovery");
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int dialogId, int which) {
		Log.debug(TAG, "onCallBarkClick");
		// Only the positive button acts. 14001 and 14003 back up, and 14003 also posts a progress
		// dialog first; 14004 recovers, 14009 runs type 1, 14007 cancels, and 14002 and 14006 go
		// to syncContact.
		switch (dialogId) {
		case 14001:
			if (which == DialogInterface.BUTTON_POSITIVE)
				backupContact();
			break;
		case 14002:
			if (which == DialogInterface.BUTTON_POSITIVE)
				syncContact();
			break;
		case 14003:
			if (which == DialogInterface.BUTTON_POSITIVE){
				Log.debug(TAG, "swhicnClick(DialogInterface dialog, int dialogId, int which)");
				mHandler.sendShowDialog(3);
				backupContact();
			}
			break;
		case 14004:
			if (which == DialogInterface.BUTTON_POSITIVE)
				recoverContact();
			break;
		case 14006:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				syncContact();
			}
			break;
		case 14007:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Log.debug(TAG, "DialogId.DIALOG_CONTACT_CANCEL_WARN");
				cancelBackup();
			}
			break;
		case 14009:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				backupContact(1);
			}
			break;
		default:
			break;
		}
		super.onClick(dialog, dialogId, which);
	}

	@Override
	public void onCancel(DialogInterface dialog, int dialogId) {
		Log.debug(TAG, "onCancel(DialogInterface dialog, int dialogId)");
		super.onCancel(dialog, dialogId);
	}

	/**
	 * Turns ContactSync job events into progress text on one scale. The cancel flag, set by a
	 * cancel event with progress 0, makes every other callback return at once until a later cancel
	 * event with non-zero progress clears it.
	 */
	class BackupContactListener implements	IBackupContactListener {
		boolean cancel = false;
		String message;
		String messageAppend;

		@Override
		public void start(int type) {
			if (cancel){
				return;
			}
			// Type 0 (change check) shows only the spinner. Types 1 to 3 choose the suffix that
			// every later message for the job reuses.
			switch (type) {
				case 0:
					mHandler.sendEmptyMessage(MyHandler.HANDLER_SHOW_CHECK_PROGRESS);
					break;
				case 1:
					messageAppend = "% "
							+ String.format(getString(R.string.contacts_syncing),
									getString(R.string.contacts_type_sync));
					break;
				case 3:
					messageAppend = "% "
							+ String.format(
									getString(R.string.contacts_syncing),
									getString(R.string.contacts_type_backup));
					break;
				case 2:
					messageAppend = "% "
							+ String.format(
									getString(R.string.contacts_syncing),
									getString(R.string.contacts_type_recovery));
					break;
				default:
					break;
			}
			// Opens the percent dialog at "0" plus the suffix before any stage reports.
			if(type>0){
				message = "0" + messageAppend ;
				mHandler.showProgress(message);
			}

		}

		@Override
		public void downloadContact(int type, int progress, int count) {
			if (cancel){
				return;
			}
			// Scale: recovery (2) uses download 0–40, local update 40–80 and commit 100; backup
			// (3) uses change check 0–40, upload 40–80 and commit 100; sync (1) uses check 0–20,
			// download 20–40, local update 40–60, upload 60–80 and commit 100. A type with no case
			// here resends the previous message.
			if (type > 0) {
				switch (type) {
					case 1:
						message = progress * 2 / 10 + 20 + messageAppend;
						break;
					case 2:
						// Integer division: recovery download at 55 gives 220 / 10 = 22, so the
						// text becomes "22% …".
						message = progress * 4 / 10 + messageAppend;
						break;
					default:
						break;
				}
				mHandler.refreshProgress(message);
			}

		}

		@Override
		public void uploadContact(int type, int progress, int total) {
			if (cancel){
				return;
			}
			// The server total is taken only when a stage reaches 100 and the total is not -1, so
			// finish's refresh shows the new server count.
			if (progress == 100 && total != -1) {
				mServerContactCount = total;
			}
			if (type > 0) {
				switch (type) {
					case 1:
						message = progress * 2 / 10 + 60 + messageAppend;
						break;
					case 3:
						// Example: backup upload at 50 gives 200 / 10 = 20, plus 40, so the text
						// reads 60%.
						message = progress * 4 / 10 +40+ messageAppend;
						break;
					default:
						break;
				}
				mHandler.refreshProgress(message);
			}
		}

		@Override
		public void updateLocalDataCommit(int type, int progress) {
			if (cancel){
				return;
			}
			// The commit stage always jumps straight to 100, whatever the progress is.
			if (type > 0) {
					message = "100" + messageAppend;
				mHandler.refreshProgress(message);
			}
		}
		
		@Override
		public void updateLocalDataUpdate(int type,int progress) {
			if (cancel){
				return;
			}
			if (type > 0) {
				switch (type) {
					case 1:
						message = progress * 2 / 10 + 40 + messageAppend;
						break;
					case 2:
						message = progress * 4 / 10 + 40+ messageAppend;
						break;
					default:
						break;
				}
				mHandler.refreshProgress(message);
			}
		}

		@Override
		public void finish(int type, boolean success) {
			if (cancel){
				return;
			}
			// The toast comes first. For types above 0, the dialog is closed and the time and type
			// are saved, and refreshText reads them back for the last-job label.
			endBackup(type, success);
			if (type > 0) {
					mHandler.sendEmptyMessage(MyHandler.HANDLER_CANCEL_PROGRESS);
					mUserInfoPre.getUserSettingInfo().setBackupContactTime(System.currentTimeMillis());
					mUserInfoPre.save();
					SharedPreferences.Editor sEditor = getActivity().getPreferences(
							Context.MODE_PRIVATE).edit();
					sEditor.putInt("type", type);
					sEditor.commit();
			}
			// A failed job leaves the count text as it was.
			if (success) {
				mHandler.refreshInfoText(mServerContactCount);
			}
		}

		private void endBackup(int type, boolean success) {
			switch (type) {
			case 1:
				Nornevik.getInstance().getNornevikHandler().sendToastMsg(success ? R.string.contacts_sync_success
										: R.string.contacts_sync_fail);
				break;
			case 3:
				Nornevik.getInstance()
						.getNornevikHandler()
						.sendToastMsg(
								success ? R.string.contacts_backup_success
										: R.string.contacts_backup_fail);
				break;
			case 2:
				Nornevik.getInstance().getNornevikHandler()
				.sendToastMsg( success ? R.string.contacts_recover_success
									: R.string.contacts_recover_fail);
				break;
			default:
				break;
			}
		}

		@Override
		public void computeLocalChange(int type, int progress,
				int differCount) {
			if (cancel){
				return;
			}
			// Equivalent to progress == 100. At the end of a type-0 check, it reports whether any
			// contact differs.
			if (progress != 0 && progress == 100) {
				switch (type) {
				case 0:
					mHandler.showContactChange(differCount > 0 ? true : false);
					break;
				default:
					break;
				}
			}
			if (type > 0) {
					switch (type) {
						case 1:
							message = progress * 2 / 10
									+ messageAppend;
							break;
						case 3:
							message = progress * 4 / 10
									+ messageAppend;
							break;
						default:
							break;
					}
					mHandler.refreshProgress(message);
			}

		}

		@Override
		public void cancel(int type,int progress) {
			// Ignores cancel events for the change check, and events that arrive while a progress
			// dialog exists but is hidden.
			if (type ==  0||(getProgressDialog()!=null&&getProgressDialog().isShowing()==false)) {
				return;
			}
			// Progress 0 marks the cancel as started and shows the canceling text; any other value
			// marks it done, closes the dialog and lets events through again.
			if (progress == 0) {
				cancel = true ;
				message = getString(R.string.contacts_canceling);
				mHandler.refreshProgress(message);
			} else {
				cancel = false ;
				mHandler.sendEmptyMessage(MyHandler.HANDLER_CANCEL_PROGRESS);
			}
		}

		;
	};

	/**
	 * Message codes for all work triggered by job and count events. The public helpers build and
	 * post messages, and the package-private ones run inside handleMessage on the handler's
	 * thread.
	 */
	class MyHandler extends Handler {
		private final static int HANDLER_SHOW_BACKUP_PROGRESS = 1;
		private final static int HANDLER_REFRESH_BACKUP_PROGRESS = 2;
		private final static int HANDLER_CANCEL_PROGRESS = 3;
		private final static int HANDLER_SHOW_DIALOG = 4;
		private final static int HANDLER_HAVE_CHANGE = 5;
		private final static int HANDLER_DISMISS_CHECK_PROGRESS = 6;
		private final static int HANDLER_REFRESH_TEXT = 7;
		private final static int HANDLER_SHOW_CHECK_PROGRESS = 8;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_BACKUP_PROGRESS:
				Log.debug(TAG,"HANDLER_SHOW_BACKUP_PROGRESS");
				showBackupProgress(msg.getData().getString("message"));
				break;
			case HANDLER_REFRESH_BACKUP_PROGRESS:
				Log.debug(TAG,"HANDLER_REFRESH_BACKUP_PROGRESS");
				refreshBackupProgress(msg.getData().getString("message"));
				break;
			case HANDLER_CANCEL_PROGRESS:
				Log.debug(TAG,"HANDLER_CANCEL_PROGRESS");
				cancelBackupProgress();
				break;
			case HANDLER_SHOW_DIALOG:
				Log.debug(TAG,"HANDLER_SHOW_DIALOG");
				showBackupProgress(msg.getData().getString("message"));
				break;
			case HANDLER_HAVE_CHANGE:{
				Log.debug(TAG,"HANDLER_HAVE_CHANGE");
				cancelCheckProgress();
				NornevikDialogFragment sFragment = NornevikDialogFragment.newInstance(
						14006, getTag());
				sFragment.show(getSherlockActivity()
						.getSupportFragmentManager(), "DIALOG_CONTACT_CHANGE");
				}
				break;
			case HANDLER_DISMISS_CHECK_PROGRESS:
				Log.debug(TAG,"HANDLER_DISMISS_CHECK_PROGRESS");
				cancelCheckProgress();
				break;
			case HANDLER_REFRESH_TEXT:
				Log.debug(TAG,"HANDLER_REFRESH_TEXT");
				refreshText(msg.getData().getInt("count"));
				break;
			case HANDLER_SHOW_CHECK_PROGRESS:
				Log.debug(TAG,"HANDLER_SHOW_CHECK_PROGRESS");
				showCheckProgress();
				break;
			default:
				break;
			}
		}

		boolean haveChange = false;
		boolean dismissCheckProgress = false;

		/**
		 * Needs two completion reports. The first only sets dismissCheckProgress. The second
		 * closes the spinner and, if either report saw a change, shows dialog 14006, then resets
		 * both flags. Example: false and then true closes the spinner and shows the dialog.
		 */
		public void showContactChange(boolean change) {
			if (change)
				haveChange = true;
			if (dismissCheckProgress) {
				mHandler.sendEmptyMessage(HANDLER_DISMISS_CHECK_PROGRESS);
				if (haveChange)
					mHandler.sendEmptyMessage(HANDLER_HAVE_CHANGE);
				haveChange = false;
				dismissCheckProgress = false;
			} else {
				dismissCheckProgress = true;
			}
		}

		public void sendShowDialog(int id) {
			Message sMessage = mHandler.obtainMessage(HANDLER_SHOW_DIALOG);
			sMessage.getData().putInt("id", id);
			mHandler.sendMessage(sMessage);
		}

		public void showProgress(String message) {
			Message sMessage = mHandler
					.obtainMessage(HANDLER_SHOW_BACKUP_PROGRESS);
			sMessage.getData().putString("message", message);
			mHandler.sendMessage(sMessage);
		}
		
		public void refreshProgress(String message) {
			// Drops any refresh still queued, so only the newest text is drawn; a burst of updates
			// posted before the looper runs yields one redraw.
			mHandler.removeMessages(HANDLER_REFRESH_BACKUP_PROGRESS);
			Message sMessage = mHandler.obtainMessage(HANDLER_REFRESH_BACKUP_PROGRESS);
			sMessage.getData().putString("message", message);
			mHandler.sendMessage(sMessage);
		}

		public void refreshInfoText(int count) {
			Message sMessage = mHandler.obtainMessage(HANDLER_REFRESH_TEXT);
			sMessage.getData().putInt("count", count);
			mHandler.sendMessage(sMessage);
		}

		/**
		 * Rotation stays locked while the progress dialog is up, and cancelBackupProgress unlocks
		 * it.
		 */
		void showBackupProgress(String message) {
			progressMessage = message;
			showProgressDialog(message);
			Log.debug(TAG, "showBackupProgress=" + message);
			setEnabledScreenRotation(false);
			
		}

		void refreshBackupProgress(String message) {
			Log.debug(TAG, "Message=" + message);
			refreshProgressText(message);
		}

		void cancelBackupProgress() {
			Log.debug(TAG, "cancelBackupProgress");
			dismissProgressDialog();
			setEnabledScreenRotation(true);
		}

		void cancelCheckProgress() {

			if (mCheckChangeProgress != null
					&& mCheckChangeProgress.isShowing()) {
				mCheckChangeProgress.dismiss();
			}
		}

		void showCheckProgress() {
			// The dialog is indeterminate and cancelable, and this fragment is its cancel
			// listener, so a user cancel reaches onCancel and then cancelBackup.
			mCheckChangeProgress = ProgressDialog.show(getActivity(), null,
					getString(R.string.contacts_check_change), true, true,
					NornevikContactsFragment.this);
		}
	};




	class GetContactCountListener extends NornevikListener{

		/**
		 * A null result with progress 0 is ignored. A null result with any other progress stores
		 * the group's count. Any exception stores -1, which shows the read-error text and disables
		 * recover.
		 */
		public void getContactCountCallBack(MessagingException result,int progress,ContactGroup sContactGroup){
			if (result == null) {
				if (progress != 0) {
					mServerContactCount = sContactGroup.getContactCount();
					Log.debug(TAG, "mServerContactCount="
							+ String.valueOf(mServerContactCount));
					mHandler.refreshInfoText(mServerContactCount);
				}
			} else {
				mServerContactCount = -1;
				mHandler.refreshInfoText(mServerContactCount);
			}
			
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed; every other key is left for the activity.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	@Override
	public View getActionBarView() {
		return null;
	}

	@Override
	public String getActionBarTitle() {
		return NorneVikApp.getInstance().getResources().getString(R.string.tab_contacts);
	}
}
