/*
 * Settings screen for automatic photo upload. An action-bar checkbox turns auto upload on or off
 * and enables or disables the setting rows, while the rows edit the notification flag, the minimum
 * battery level, the allowed network and the upload folder. Each choice is written into
 * mUserInfoPref's auto-backup settings and saved, and the row summary is then rebuilt from the
 * stored value. Battery and network choices go through numbered dialogs built in onCreateDialog,
 * and a pick lands in onClick, which maps the list position to a stored value, stops a running
 * upload if the new limit is no longer met, and asks the service to re-run its auto-upload check.
 * The folder row opens a folder picker whose result goes to the controller, and the listener
 * callback posts a message so handleMessage refreshes the folder summary.
 */
package com.nornevik.wp.activity.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SelectNornevikDir;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.view.KbCheckBoxPreference;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * The activity itself listens to the action-bar checkbox and to both choice dialogs, and row taps
 * arrive through onPreferenceClick.
 */
public class AutouploadPreference extends PreferenceBase implements
		CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_NET_SETTING = 1;
	private static final int DIALOG_SELECT_ELECTRIC = 2;

	/**
	 * Stored network-limit codes. refershNetSetting also shows summaries for codes 2 and 3, which
	 * this dialog never writes.
	 */
	private static final int NET_LIMIT_WIFI = 0;
	private static final int NET_LIMIT_3G_WIFI = 1;

	/**
	 * Battery thresholds stored as whole numbers and shown with a percent sign, except 110, which
	 * has its own summary string.
	 */
	private static final int ELECTRIC_LIMIT_15 = 15;
	private static final int ELECTRIC_LIMIT_30 = 30;
	private static final int ELECTRIC_LIMIT_50 = 50;
	private static final int ELECTRIC_LIMIT_80 = 80;
	private static final int ELECTRIC_LIMIT_110 = 110;

	/**
	 * List positions in the battery dialog, in the same order as the thresholds, so position 2
	 * maps to 50 in both directions.
	 */
	private static final int ELECTRIC_LIMIT_ITEM_0 = 0;
	private static final int ELECTRIC_LIMIT_ITEM_1 = 1;
	private static final int ELECTRIC_LIMIT_ITEM_2 = 2;
	private static final int ELECTRIC_LIMIT_ITEM_3 = 3;
	private static final int ELECTRIC_LIMIT_ITEM_4 = 4;

	/**
	 * Posted by MyNornevikListener and handled in handleMessage.
	 */
	private static final int MSG_UPDATE_AUTO_DIR = 30001;

	/**
	 * Kept so onClick can tell which dialog fired by comparing references.
	 */
	private Dialog dialogNetSetting;
	private Dialog dialogSelectElectric;

	private boolean[] netLimitCheckedItems;
	/**
	 * Preselected position for the network dialog, set from the stored code in onCreateDialog.
	 */
	private int netItem;
	private int netLimitMode;

	/**
	 * Preselected position for the battery dialog, or -1 when the stored value matches no
	 * threshold.
	 */
	private int electricItem;
	private int electricLimit;

	private Preference prefNetwork;
	private Preference prefElectric;
	private KbCheckBoxPreference prefNotification;
	private Preference prefUploadDir;

	private boolean isOpenAutoUpload;
	/**
	 * Built with this activity as its callback, so posted messages end up in handleMessage.
	 */
	private Handler mMainHandler = new Handler(this);

	/**
	 * Registered in onCreate and removed in onDestroy so the controller stops calling into a
	 * finished screen.
	 */
	private MyNornevikListener mMyNornevikListener;

	/**
	 * Only builds the intent, and the caller must start it.
	 */
	public static Intent actionAutouploadPreference(Context context) {
		return new Intent(context, AutouploadPreference.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setBackgroundResource(R.drawable.kb_bg_preference);

		mMyNornevikListener = new MyNornevikListener();
		NornevikController.getInstance().addListener(mMyNornevikListener);

		// ActionBar: show home | show custom
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_autoupload);
		// The checkbox is set from storage before the listener is attached, so this initial
		// setChecked does not open or close auto upload.
		CompoundButton sCheckbox = UiUtilities.getView(getSupportActionBar().getCustomView(), R.id.actionbar_checkbox);
		sCheckbox.setChecked(mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup());
		sCheckbox.setOnCheckedChangeListener(this);
	}

	protected void onDestroy() {
		NornevikController.getInstance().removeListener(mMyNornevikListener);
		super.onDestroy();
	}

	/**
	 * Summaries and enabled states are rebuilt from storage on every resume, so values changed
	 * elsewhere, such as by the folder picker, are shown.
	 */
	protected void onResume() {
		super.onResume();
		refreshElectricSetting();
		refershNetSetting();
		prefUploadDir.setSummary(mUserInfoPref.getAutoBackupSettingInfo().getAutoUploadDir());
		isOpenAutoUpload = mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup();
		prefNotification.setChecked(mUserInfoPref.getAutoBackupSettingInfo().isNotifyBackup());
		// All four rows stay disabled while auto upload is off.
		prefNotification.setEnabled(isOpenAutoUpload);
		prefElectric.setEnabled(isOpenAutoUpload);
		prefNetwork.setEnabled(isOpenAutoUpload);
		prefUploadDir.setEnabled(isOpenAutoUpload);
	}

	@Override
	protected void createPreference() {
		// Each row is looked up by its key string and routed to onPreferenceClick. onResume and
		// the refresh methods dereference these fields.
		addPreferencesFromResource(R.xml.kb_pref_autoupload);
		prefNotification = (KbCheckBoxPreference) findPreference(getString(R.string.key_pref_autoupload_notify));
		prefNotification.setOnPreferenceClickListener(this);

		prefElectric = (Preference) findPreference(getString(R.string.key_pref_autoupload_electric));
		prefElectric.setOnPreferenceClickListener(this);
		
		prefNetwork = (Preference) findPreference(getString(R.string.key_pref_autoupload_network));
		prefNetwork.setOnPreferenceClickListener(this);
		
		prefUploadDir = (Preference) findPreference(getString(R.string.key_pref_autoupload_uploaddir));
		prefUploadDir.setOnPreferenceClickListener(this);
	}

	/**
	 * The notify checkbox does not toggle itself on a tap (KbCheckBoxPreference); isChecked() is
	 * the state before the tap, and the inverted value is set and stored here.
	 */
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals(getString(R.string.key_pref_autoupload_electric))) {
			showDialog(DIALOG_SELECT_ELECTRIC);
		} else if (key.equals(getString(R.string.key_pref_autoupload_network))) {
			showDialog(DIALOG_NET_SETTING);
		} else if (key.equals(
				getString(R.string.key_pref_autoupload_uploaddir))) {
			// The current folder is handed to the picker, and request code 0's result comes back
			// through onActivityResult.
			String autouploadPath = mUserInfoPref.getAutoBackupSettingInfo()
					.getAutoUploadDir();
			startActivityForResult(SelectNornevikDir.actionSelectUpDir(this,
					null, autouploadPath, 3),
					0);
		} else if (key.equals(
				getString(R.string.key_pref_autoupload_notify))) {
			if (prefNotification.isChecked()) {
				onNotificationPrefClick(false);
			} else {
				onNotificationPrefClick(true);
			}
		}
		return super.onPreferenceClick(preference);
	}

	/**
	 * The checkbox is set and the flag is saved before AutoUploadUtil is called, so the
	 * notification change follows the persisted value.
	 */
	private void onNotificationPrefClick(boolean openNotification) {
		((KbCheckBoxPreference) findPreference(getString(R.string.key_pref_autoupload_notify)))
				.setChecked(openNotification);
		mUserInfoPref.getAutoBackupSettingInfo().setNotifyBackup(
				openNotification);
		mUserInfoPref.save();
		if (openNotification) { // 打开自动备份的通知
			AutoUploadUtil.openAutoBackupNotification();
		} else { // 关闭自动备份的通知
			AutoUploadUtil.closeAutoBackupNotification();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result carries "path", so a cancelled picker leaves the folder unchanged. The
		// request code is not checked.
		if (resultCode == Activity.RESULT_OK) {
			String path = data
					.getStringExtra("path");
			setAutoUploadDir(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The stored folder is not written here. The summary changes only when the controller reports
	 * progress 100 and handleMessage rereads the stored folder.
	 */
	private void setAutoUploadDir(String path) {
		showProgressDialog(R.string.kb_message_setautodir_hint);
		NornevikController.getInstance().setPhotoPath(
				mUserInfoPref.getUserInfo().getUid(),
				mUserInfoPref.getUserInfo().getSid(),
				path);
	}

	/**
	 * removeAllDialog removes both dialogs after every click or cancel, so each showDialog
	 * rebuilds a dialog here and reads the stored value afresh.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NET_SETTING:
			netLimitMode = mUserInfoPref.getAutoBackupSettingInfo()
					.getNetLimit();
			switch (netLimitMode) {
			case NET_LIMIT_WIFI: {
				netItem = 0;
				break;
			}
			case NET_LIMIT_3G_WIFI: {
				netItem = 1;
				break;
			}
			}

			dialog = new NornevikAlertDialogBuilder(this)
					.setTitle(R.string.dialog_setting_net_limit)
					.setSingleChoiceItems(R.array.kb_net_limit_type, netItem,
							this).setNegativeButton(R.string.btn_cancel, this)
					.setOnCancelListener(this).create();
			dialogNetSetting = dialog;
			break;

		case DIALOG_SELECT_ELECTRIC:
			// Undone by setScreenOrientationEnable(true) in removeAllDialog when the dialog
			// closes.
			setScreenOrientationEnable(false);
			// 获取自动备份的电量
			electricLimit = mUserInfoPref.getAutoBackupSettingInfo()
					.getElectricLimit();
			// For example, a stored 30 preselects position 1 and a stored 110 preselects position
			// 4.
			switch (electricLimit) {
			case ELECTRIC_LIMIT_15: {
				electricItem = 0;
				break;
			}
			case ELECTRIC_LIMIT_30: {
				electricItem = 1;
				break;
			}
			case ELECTRIC_LIMIT_50: {
				electricItem = 2;
				break;
			}
			case ELECTRIC_LIMIT_80: {
				electricItem = 3;
				break;
			}
			case ELECTRIC_LIMIT_110: {
				electricItem = 4;
				break;
			}
			default: {
				electricItem = -1;
				break;
			}
			}
			// The activity is both the item or button click listener and the cancel listener for
			// this dialog.
			dialog = new NornevikAlertDialogBuilder(this)
					.setTitle(R.string.dialog_setting_electric_limit)
					.setSingleChoiceItems(R.array.kb_electric_limit_type,
							electricItem, this)
					.setNegativeButton(R.string.btn_cancel, this)
					.setOnCancelListener(this).create();
			dialogSelectElectric = dialog;
			break;

		}
		return dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the action-bar checkbox is handled, and other buttons are ignored.
		switch (buttonView.getId()) {
		case R.id.actionbar_checkbox:
			refreshActionBarCheckbox(isChecked);
			break;
		}
	}

	/**
	 * A code outside 0 to 3 leaves the summary as it was.
	 */
	private void refershNetSetting() {
		int netLimitMode = mUserInfoPref.getAutoBackupSettingInfo()
				.getNetLimit();
		switch (netLimitMode) {
		case NET_LIMIT_WIFI:
			prefNetwork.setSummary(R.string.net_wifi);
			break;
		case NET_LIMIT_3G_WIFI:
			prefNetwork.setSummary(R.string.net_wifi_and_3g);
			break;
		case 2:
			prefNetwork.setSummary(R.string.net_wifi_and_gprs);
			break;
		case 3:
			prefNetwork.setSummary(R.string.net_all);
			break;
		}
	}

	/**
	 * For example, a limit of 30 formats "30%" into the summary string, while 110 uses the fixed
	 * summary with no number.
	 */
	private void refreshElectricSetting() {
		int limit = mUserInfoPref.getAutoBackupSettingInfo().getElectricLimit();
		if (limit == ELECTRIC_LIMIT_110) {
			String formatInfo = getString(R.string.setting_autobackup_electric_setting_only_electric_summary);
			prefElectric.setSummary(formatInfo);
		} else {
			String formatInfo = getString(R.string.setting_autobackup_electric_setting_summary);
			prefElectric.setSummary(String.format(formatInfo, limit + "%"));
		}
	}

	private void refreshActionBarCheckbox(boolean check) {
		if (check) {
			// 打开自动上传
			AutoUploadUtil.openAutoBackup(false);
		} else {
			// 关闭自动上传
			AutoUploadUtil.closeAutoBackup();
		}
		// The rows are enabled only while auto upload is on, as onResume does.
		prefNotification.setEnabled(check);
		prefElectric.setEnabled(check);
		prefNetwork.setEnabled(check);
		prefUploadDir.setEnabled(check);
	}

	/**
	 * Both dialogs are removed first. The Cancel button also lands here with a negative which,
	 * which matches no case, so the value loaded in onCreateDialog is saved back unchanged.
	 */
	public void onClick(DialogInterface dialog, int which) {
		removeAllDialog();
		if (dialog == dialogNetSetting) {
			switch (which) {
			case 0:
				netLimitMode = NET_LIMIT_WIFI;
				break;
			case 1:
				netLimitMode = NET_LIMIT_3G_WIFI;
				break;
			}
			mUserInfoPref.getAutoBackupSettingInfo()
					.setNetLimit(netLimitMode);
			mUserInfoPref.save();
			refershNetSetting();
			// An upload already running is stopped when the current network no longer satisfies
			// the new limit.
			if (!AutoUploadUtil.getInstance().netIsEnough()) {
				AutoUploadManager.getInstance().stopUpload();
			}
			// With no running service, only the stored setting changes.
			if (NornevikServiceManager.getInstance().getNornevikService() != null) {
				NornevikServiceManager.getInstance().getNornevikService()
						.autoUploadCommand(false);
			}
		} else if (dialog == dialogSelectElectric) {
			// For example, position 3 stores 80 and the summary then reads 80%.
			switch (which) {
			case ELECTRIC_LIMIT_ITEM_0: {
				electricLimit = ELECTRIC_LIMIT_15;
				break;
			}
			case ELECTRIC_LIMIT_ITEM_1: {
				electricLimit = ELECTRIC_LIMIT_30;
				break;
			}
			case ELECTRIC_LIMIT_ITEM_2: {
				electricLimit = ELECTRIC_LIMIT_50;
				break;
			}
			case ELECTRIC_LIMIT_ITEM_3: {
				electricLimit = ELECTRIC_LIMIT_80;
				break;
			}
			case ELECTRIC_LIMIT_ITEM_4: {
				electricLimit = ELECTRIC_LIMIT_110;
				break;
			}
			}

			mUserInfoPref.getAutoBackupSettingInfo().setElectricLimit(
					electricLimit);
			mUserInfoPref.save();

			refreshElectricSetting();
			if (!AutoUploadUtil.getInstance().electricIsEnough()) {
				AutoUploadManager.getInstance().stopUpload();
			}
			if (NornevikServiceManager.getInstance().getNornevikService() != null) {
				NornevikServiceManager.getInstance().getNornevikService()
						.autoUploadCommand(false);
			}
		}
	}

	/**
	 * Dismissing with the back key also unlocks rotation and drops both dialogs.
	 */
	public void onCancel(DialogInterface dialog) {
		removeAllDialog();
	}

	/**
	 * Removing rather than dismissing throws away the cached dialogs, so the next showDialog
	 * rebuilds them with current values.
	 */
	private void removeAllDialog() {
		setScreenOrientationEnable(true);
		removeDialog(DIALOG_NET_SETTING);
		removeDialog(DIALOG_SELECT_ELECTRIC);
	}

	private void setScreenOrientationEnable(boolean enable) {
		if (enable) {
			UiUtilities.lockScreenRotation(
					0, this);
		} else {
			UiUtilities.lockScreenRotation(
					1, this);
		}
	}
	
	/**
	 * The base class sees each message first, and MSG_UPDATE_AUTO_DIR is handled only if the base
	 * does not consume it. Any other message returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case MSG_UPDATE_AUTO_DIR: {
				prefUploadDir.setSummary(mUserInfoPref
						.getAutoBackupSettingInfo().getAutoUploadDir());
				return true;
			}
			}
		}
		return false;
	}

	/**
	 * Progress 100 means the folder change finished, so the summary refresh is posted through
	 * mMainHandler and the progress dialog closes. Any other progress with a non-null result only
	 * closes the dialog.
	 */
	class MyNornevikListener extends NornevikListener {
		@Override
		public void setPhotoPathCallBack(MessagingException result,
				int progress) {
			if (progress == 100) {
				mMainHandler.sendEmptyMessage(MSG_UPDATE_AUTO_DIR);
				dismissProgressDialog();
			} else if (result != null) {
				dismissProgressDialog();
			}
		}
	}

}
