/*
 * Shows the auto backup status screen: how many files are uploaded and waiting, a text line for
 * the current upload state, a progress image and text for earned reward space, and a button that
 * starts a backup. onResume pulls the current state from the AutoUploadManager and
 * AutoUploadEntity singletons. While the screen is started, a registered listener pushes later
 * changes. Screen updates go through MyHandler messages, so the Timer thread and listener
 * callbacks reach the views through the handler rather than touching them directly. The timer, its
 * task and the listener live only between onStart/onResume and onStop.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NetworkStatus;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManagerListener;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.handler.BaseHandler;
import com.nornevik.wp.util.AutoUploadUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AutoBackupStatus extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnClickListener, ViewSwitcher.ViewFactory {

	private static final String TAG = "AutoBackupStatus";
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the low battery or network prompt.
	 */
	private static final int DIALOG_PROMPT = 1;
	/**
	 * Values for the "flag" extra; onCreate logs UI action 6 for FLAG_FROM_NOTIFICATION and 7 for
	 * any other flag value.
	 */
	public final static int FLAG_FROM_NOTIFICATION = 1;
	public final static int FLAG_FROM_SETTING = 2;

	private TextView mTextUnUploadCount, mTextRewardSpace, mTextUnuploadState;
	private ImageView mRewardSpace;
	private TextSwitcher mTextUploadCount;
	private Button btnStateBackup;
	/**
	 * Set only while the status is uploading; refreshUploadingState and onStop cancel and null
	 * both fields, so at most one animation timer is held.
	 */
	private Timer mTimer;
	private MyTimer mTimerTask;
	private MyHandler mHandler;
	private MyAutoUploadManagerListener mListener;

	/**
	 * NEW_TASK lets a non-activity context such as a notification start the screen, and CLEAR_TOP
	 * reuses an instance already on the stack instead of stacking a second one.
	 */
	public static Intent actionAutoBackupStatus(Context context, int flag) {
		Intent sIntent = new Intent(context, AutoBackupStatus.class);
		sIntent.putExtra("flag", flag);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return sIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new MyHandler(this);
		setTitle(R.string.autobackup_status_title);
		setContentView(R.layout.autobackup_status);
		initView();
		// Screens opened without a "flag" extra log no UI action.
		if (getIntent() != null
				&& getIntent().hasExtra("flag")) {
			int flag = getIntent().getIntExtra("flag", 0);
			NornevikContent.StatisticesLog
					.insertUIAction(flag == FLAG_FROM_NOTIFICATION ? 6 : 7);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh listener is registered on each start and removed in onStop, so callbacks arrive
		// only while the screen is visible.
		mListener = new MyAutoUploadManagerListener();
		AutoUploadManager.getInstance().addListener(mListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each value below is read again on every resume because changes that happen while the
		// screen is stopped produce no listener callbacks here.
		AutoUploadUtil.notifyAutoBackup();
		int state = AutoUploadManager.getInstance().getAutoUploadStatus();
		mHandler.refreshBackupStatus();
		setSpaceProgress();
		// The button is disabled when the manager status equals 2, whatever the network or
		// setting.
		refreshButton(state == 2);
		refreshUploadingState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mListener != null) {
			AutoUploadManager.getInstance().removeListener(mListener);
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Text size in sp for the views that makeView builds; refreshStatus lowers it to 22 once more
	 * than 9999 files are uploaded.
	 */
	private int currTextSize = 32;

	private void initView() {
		// set viewswitcher view in and out animations
		Animation in = AnimationUtils
				.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		mTextUploadCount = (TextSwitcher) findViewById(R.id.autobackup_upload_count);
		// setFactory calls makeView to create the switcher's two child text views; the fade
		// animations then cross fade each new count.
		mTextUploadCount.setFactory(this);
		mTextUploadCount.setInAnimation(in);
		mTextUploadCount.setOutAnimation(out);
		mTextUnUploadCount = (TextView) findViewById(R.id.autobackup_unupload_count);
		mTextUnuploadState = (TextView) findViewById(R.id.autobackup_unupload_state);
		mRewardSpace = (ImageView) findViewById(R.id.autobackup_status_size_progress);
		mTextRewardSpace = (TextView) findViewById(R.id.autobackup_status_space_status);
		btnStateBackup = (Button) findViewById(R.id.autobackup_status_btn_backup);
		btnStateBackup.setOnClickListener(this);
	}

	/**
	 * Synchronized because onResume and the listener callbacks both call it and both replace the
	 * timer fields. Any previous animation is cancelled first so its task cannot overwrite the new
	 * state text.
	 */
	private synchronized void refreshUploadingState() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			int state = AutoUploadManager.getInstance().getAutoUploadStatus();
			// When auto backup is switched off, the status is forced to 5 so the text follows the
			// setting rather than the manager.
			if(!AutoUploadUtil.getInstance().isOpenAutoBackup()){
				state=5;
			}
			switch (state) {
			case AutoUploadManager.STATUS_SCANNING:
				mHandler.refreshUploadState(R.string.autobackup_status_scanning_3);
				break;
			case AutoUploadManager.STATUS_UPLOAD:
				// Uploading has no fixed text; the task cycles four strings, one every 500 ms,
				// starting at once with a delay of 0.
				mTimerTask = new MyTimer(state);
				mTimer = new Timer();
				mTimer.schedule(mTimerTask, 0, 500);
				break;
			case AutoUploadManager.STATUS_USER_SPACE_FULL:
				mHandler.refreshUploadState(R.string.autobackup_status_space_full);
				break;
			default:
				// In the default branch, zero files waiting shows the notification message;
				// otherwise the general status message is shown.
				if (AutoUploadEntity.getInstance().getUnUploadNumber() == 0) {
					mHandler.refreshUploadState(R.string.autobackup_notification_message);
				} else {
					mHandler.refreshUploadState(R.string.autobackup_status_message);
				}
				break;
			}
		} catch (Exception e) {
			Log.error(TAG, "refreshUploadingState", e);
		}
	}

	/**
	 * Runs on the Timer thread and only posts string ids through mHandler. currIndex steps 0, 1,
	 * 2, 3 and then back to 0, so the text cycles uploading_0 to uploading_3, or scanning_0 to
	 * scanning_3 when built with the scanning status.
	 */
	class MyTimer extends TimerTask {

		int currIndex = 0;
		int sType;

		public MyTimer(int type) {
			currIndex = 0;
			sType = type;
		}

		@Override
		public void run() {
			switch (currIndex) {
			case 0:
				int cid0 = 0;
				if (sType == AutoUploadManager.STATUS_SCANNING)
					cid0 = (R.string.autobackup_status_scanning_0);
				else
					cid0 = (R.string.autobackup_status_local_status_uploading_0);
				mHandler.refreshUploadState(cid0);
				currIndex++;
				break;
			case 1:
				int cid1 = 0;
				if (sType == AutoUploadManager.STATUS_SCANNING)
					cid1 = (R.string.autobackup_status_scanning_1);
				else
					cid1 = (R.string.autobackup_status_local_status_uploading_1);
				mHandler.refreshUploadState(cid1);
				currIndex++;
				break;
			case 2:
				int cid2 = 0;
				if (sType == AutoUploadManager.STATUS_SCANNING)
					cid2 = (R.string.autobackup_status_scanning_2);
				else
					cid2 = (R.string.autobackup_status_local_status_uploading_2);
				mHandler.refreshUploadState(cid2);
				currIndex++;
				break;
			case 3:
				int cid3 = 0;
				if (sType == AutoUploadManager.STATUS_SCANNING)
					cid3 = (R.string.autobackup_status_scanning_3);
				else
					cid3 = (R.string.autobackup_status_local_status_uploading_3);
				mHandler.refreshUploadState(cid3);
				// Resetting here instead of incrementing is what makes the four texts repeat.
				currIndex = 0;
				break;
			}
		}
	}

	/**
	 * The stored reward space is in megabytes and is turned into bytes. 5368709120 bytes is 5 GiB,
	 * treated as the full amount. Each 512 MiB step moves one image. For example, 1536 MB is
	 * 1610612736 bytes, which divided by 536870912 gives image 3, and 5 GiB gives image 10.
	 */
	private void setSpaceProgress() {
		long rewardSpace = mUserInfoPreference.getAutoBackupSettingInfo()
				.getRewardSpace() * 1024L * 1024;
		long canRewardSpace = 5368709120L - rewardSpace;
		int spaceIndex = (int) (rewardSpace / (512 * 1024 * 1024));
		int[] spaceResource = { R.drawable.autobackup_progress_0,
				R.drawable.autobackup_progress_1,
				R.drawable.autobackup_progress_2,
				R.drawable.autobackup_progress_3,
				R.drawable.autobackup_progress_4,
				R.drawable.autobackup_progress_5,
				R.drawable.autobackup_progress_6,
				R.drawable.autobackup_progress_7,
				R.drawable.autobackup_progress_8,
				R.drawable.autobackup_progress_9,
				R.drawable.autobackup_progress_10 };
		// An index past the last image, from more than 5.5 GiB of reward, falls back to image 0
		// instead of throwing ArrayIndexOutOfBounds.
		if (spaceIndex >= spaceResource.length) {
			spaceIndex = 0;
		}
		mRewardSpace.setImageResource(spaceResource[spaceIndex]);
		// Exactly 5 GiB shows the "last" text. Any other amount shows the earned and the remaining
		// amounts, and the remaining amount can be negative above 5 GiB.
		if (rewardSpace == 5368709120L) {
			mTextRewardSpace
					.setText(R.string.autobackup_status_space_status_last);
		} else {
			String strReward = Common.formatRewardSize(rewardSpace);
			String strCanReward = Common.formatRewardSize(canRewardSpace);
			mTextRewardSpace.setText(String.format(
					getString(R.string.autobackup_status_space_status),
					strReward, strCanReward));
		}
	}

	private void refreshButton(final boolean sUploading) {
		// Posted to the handler because listener callbacks may arrive off the main thread. The
		// button is enabled only when auto backup is on, no upload is running and checkNetWork
		// passes.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (AutoUploadUtil.getInstance().isOpenAutoBackup()) {
					if (sUploading || !checkNetWork()) {
						btnStateBackup.setEnabled(false);
					} else {
						btnStateBackup.setEnabled(true);
					}
				} else {
					btnStateBackup.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autobackup_status_btn_backup:
			// UI action 8 is logged on every press, even when the SD card check below fails and
			// nothing starts.
			NornevikContent.StatisticesLog
					.insertUIAction(8);
			if (Common.isSDCardAvailable()) {
				boolean closePrompt = mUserInfoPreference
						.getAutoBackupSettingInfo()
						.isCloseStartUploadingPrompt();
				// The prompt appears only when the user has not turned it off and battery or
				// network is reported as not enough; otherwise the backup starts at once.
				if (!closePrompt
						&& (!AutoUploadUtil.getInstance()
								.electricIsEnough() || !AutoUploadUtil
								.getInstance().netIsEnough()))
					showDialog(DIALOG_PROMPT);
				else
					refreshAutoUpload();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROMPT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_nornevik_prompt)
					.setMessage(R.string.autobackup_start_uploading_prompt)
					.setPositiveButton(R.string.btn_ok, this)
					.setNegativeButton(R.string.btn_cancel, this).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive starts the backup. Neutral also saves the choice to stop prompting before it
		// starts. Negative does nothing.
		if (which == Dialog.BUTTON_POSITIVE) {
			refreshAutoUpload();
		} else if (which == Dialog.BUTTON_NEUTRAL) {
			mUserInfoPreference.getAutoBackupSettingInfo()
					.setCloseStartUploadingPrompt(true);
			mUserInfoPreference.save();
			refreshAutoUpload();
		}
	}

	/**
	 * If the service is not bound yet, a press is silently dropped.
	 */
	private void refreshAutoUpload() {
		if (NornevikServiceManager.getInstance().getNornevikService() != null)
			NornevikServiceManager.getInstance().getNornevikService().autoUploadCommand(true);
	}

	/**
	 * Numbers under 1000 are padded to four digits, one digit at a time plus a leading "0". For
	 * example, 42 gives "2", then "42", then "042", then "0042". Numbers of 1000 and above are
	 * shown as they are.
	 */
	private String formatNumber(int number) {
		String result = null;
		if (number >= 1000) {
			result = String.valueOf(number);
		} else {
			result = String.valueOf(number % 10);// ones
			result = String.valueOf(number / 10 % 10) + result;// tens
			result = String.valueOf(number / 10 / 10 % 10) + result;// hundreds
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Runs on the thread that created it in onCreate. HANDLE_REFRESH_UPLOADDING_STATE carries a
	 * string id under "stringId"; HANDLE_REFRESH_UPLOAD_COUNT recomputes the counts and icon.
	 */
	class MyHandler extends BaseHandler {

		public static final int HANDLE_REFRESH_UPLOADDING_STATE = 1;

		public static final int HANDLE_REFRESH_UPLOAD_COUNT = 2;

		public MyHandler(Activity mActivity) {
			super(mActivity);
		}

		@Override
		public void cancelProgressDialog(int cancelAction) {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_REFRESH_UPLOADDING_STATE:
				mTextUnuploadState.setText(msg.getData().getInt("stringId"));
				break;
			case HANDLE_REFRESH_UPLOAD_COUNT:
				refreshStatus();
				break;
			}
		}

		public void refreshUploadState(int stringId) {
			// Dropping queued state messages first means only the newest text is applied when
			// timer ticks and callbacks pile up.
			removeMessages(HANDLE_REFRESH_UPLOADDING_STATE);
			Message sMessage = obtainMessage(HANDLE_REFRESH_UPLOADDING_STATE);
			sMessage.getData().putInt("stringId", stringId);
			this.sendMessage(sMessage);
		}

		public void refreshBackupStatus() {
			this.sendEmptyMessage(HANDLE_REFRESH_UPLOAD_COUNT);
		}

		/**
		 * Chooses the waiting files text and icon in this order: scanning, uploading, nothing at
		 * all, everything uploaded, some waiting. For example, 5 uploaded and 0 waiting, while not
		 * scanning or uploading, shows local_status_two with icon2.
		 */
		void refreshStatus() {
			int sType = AutoUploadManager.getInstance().getAutoUploadStatus();
			if(!AutoUploadUtil.getInstance().isOpenAutoBackup()){
				sType=5;
			}
			boolean sUploading = false;
			if (sType == AutoUploadManager.STATUS_UPLOAD)
				sUploading = true;
			int uploaded = AutoUploadEntity.getInstance()
					.getTatolUploadNumber();
			int unUploaded = AutoUploadEntity.getInstance().getUnUploadNumber();
			// count is the total of uploaded and waiting; zero means no media was found at all.
			int count = unUploaded + uploaded;
			Log.error(TAG, "status:" + sType + ", upload:" + uploaded
					+ ", unupload:" + unUploaded + "");
			if (sType == AutoUploadManager.STATUS_SCANNING) {
				mTextUnUploadCount
						.setText(R.string.autobackup_status_local_status_scan);
				mTextUnUploadCount
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.autobackup_icon3), null,
								null, null);
			} else if (sUploading) {
				String format = getString(R.string.autobackup_state_prompt_first);
				mTextUnUploadCount.setText(String.format(format, unUploaded));
				mTextUnUploadCount
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.autobackup_icon1), null,
								null, null);
			} else if (count == 0) {
				mTextUnUploadCount
						.setText(R.string.autobackup_status_local_status_three);
				mTextUnUploadCount
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.autobackup_icon3), null,
								null, null);
			} else if (unUploaded == 0) {
				mTextUnUploadCount
						.setText(R.string.autobackup_status_local_status_two);
				mTextUnUploadCount
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.autobackup_icon2), null,
								null, null);
			} else {
				String format = getString(R.string.autobackup_state_prompt_first);
				mTextUnUploadCount.setText(String.format(format, unUploaded));
				mTextUnUploadCount
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.autobackup_icon1), null,
								null, null);
			}
			if(uploaded > 9999) {
				currTextSize = 22;
			}
			// The uploaded total goes through formatNumber, so 7 shows as "0007".
			mTextUploadCount.setText(formatNumber(uploaded));
		}
	}

	class MyAutoUploadManagerListener implements AutoUploadManagerListener {

		/**
		 * Time of the last count refresh, used to limit progress callbacks to about two refreshes
		 * per second.
		 */
		private long lastRefreshTime;

		@Override
		public void mediaScanningStart() {
			refreshButton(true);
			refreshUploadingState();
		}

		@Override
		public void mediaScanningEnd(AutoUploadEntity task) {
			refreshButton(false);
			refreshUploadingState();
			mHandler.refreshBackupStatus();
		}

		@Override
		public void autoUploadTaskStarted(AutoUploadEntity task) {
			refreshButton(true);
			refreshUploadingState();
			mHandler.refreshBackupStatus();
		}

		@Override
		public void autoUploadStarted(AutoUploadEntity task) {
			mHandler.refreshBackupStatus();
			lastRefreshTime = System.currentTimeMillis();
		}

		@Override
		public void autoUploadProgress(AutoUploadEntity task) {
			// Progress callbacks within 500 ms of the last refresh are dropped so frequent
			// progress events do not flood the handler.
			if (System.currentTimeMillis() - lastRefreshTime > 500) {
				mHandler.refreshBackupStatus();
				lastRefreshTime = System.currentTimeMillis();
			}
		}

		@Override
		public void autoUploadEnd(AutoUploadEntity task) {
		}

		@Override
		public void aotuUploadTaskDone(AutoUploadEntity task) {
			refreshButton(false);
			mHandler.refreshBackupStatus();
			refreshUploadingState();
		}

	}

	/**
	 * Returns false when the network state is 2 or there is no connection, and the caller then
	 * keeps the backup button disabled.
	 */
	private boolean checkNetWork() {
		NetworkStatus netStatus = NornevikAppRuntime.getInstance()
				.getNetworkStatus();
		if (netStatus.getNetWorkState() == 2
				|| !netStatus.isConnected()) {
			return false;
		}
		return true;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(this);
		t.setGravity(Gravity.CENTER_HORIZONTAL);
		t.setTextSize(currTextSize);
		t.setTextColor(getResources().getColor(R.color.autoupload_upload_count));
		return t;
	}

}
