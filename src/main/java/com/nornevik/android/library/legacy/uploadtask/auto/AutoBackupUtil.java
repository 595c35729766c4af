/*
 * Decides whether the auto-backup feature should show the user a prompt, and which one. It reads
 * the shared auto-backup settings in UserInfoPreference, together with battery, network and
 * pending-upload state from AutoUploadManager, the runtime network status and AutoUploadEntity.
 * checkNeedPrompt is the entry point: it branches on the server and user switches and hands off to
 * needPromptInOpenMode or promptInCloseMode. For modes 1 to 3 it stores the prompt time, so the
 * seven-day checks hold back the next prompt.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

public class AutoBackupUtil {

	public static final int		MODE_NONEED_PROMPT		= 0;
	public static final int		MODE_PROMPT_CONNECT_WIFI	= 1;
	public static final int		MODE_PROMPT_CONNECT_NET	= 2;
	public static final int		MODE_PROMPT_START_BACKUP	= 3;
	public static final int		MODE_PROMPT_FIRST_UPLOAD	= 1;													
	public static final int		MODE_PROMPT_WIN_NEW_SPACE				= 2;
	public static final int		MODE_PROMPT_OPEN_PROMPT	= 4;
	/**
	 * Created lazily on the first getInstance call and shared after that; the preference reference
	 * is taken once, when the instance is constructed.
	 */
	protected static AutoBackupUtil	mAutoBackupInfoChecker;
	protected UserInfoPreference	mUserInfoPref			= NornevikAppRuntime.getInstance().getUserInfoPreference();

	protected AutoBackupUtil() {
	}

	public static AutoBackupUtil getInstance() {
		if (mAutoBackupInfoChecker == null) {
			mAutoBackupInfoChecker = new AutoBackupUtil();
		}
		return mAutoBackupInfoChecker;
	}

	public boolean winNewSpacePrompt() {
		boolean result = false;
		if (isOpenAutoBackup()) {
			result = mUserInfoPref.getAutoBackupSettingInfo().isPromptRewardSpace();
		}
		return result;
	}
	public String getRewardSpace(){
		return Common.parseFileSize(mUserInfoPref.getAutoBackupSettingInfo().getRewardSpace());
	}
	/**
	 * The server switch wins over the user setting: when the server has closed auto backup, this
	 * returns false whatever the user chose.
	 */
	public boolean isOpenAutoBackup() {
		boolean result = mUserInfoPref.getAutoBackupSettingInfo().getServerCloseAutoBackup();
		if (result) {
			result = false;
		}
		else {
			result = mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup();
		}
		return result;
	}

	public boolean isOpenNotifyAutoBackup() {
		return mUserInfoPref.getUserInfo().isLogin() && mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup() && mUserInfoPref.getAutoBackupSettingInfo().isNotifyBackup();
	}

	/**
	 * When getBattery() reports true, the level is not checked at all. Otherwise the smaller of
	 * the server and user limits is used and the level must be strictly above it: limits 30 and 20
	 * give 20, so a level of 21 passes and 20 fails.
	 */
	public boolean electricIsEnough() {
		boolean result = false;
		if (AutoUploadManager.getInstance().getBattery()) {
			result = true;
		}
		else {
			int serviceNeedElectric = mUserInfoPref.getAutoBackupSettingInfo().getServerElectricLimit();
			int configNeedElectric = mUserInfoPref.getAutoBackupSettingInfo().getElectricLimit();
			int needElectric = serviceNeedElectric > configNeedElectric ? configNeedElectric : serviceNeedElectric;
			result = NorneVikApp.mCurrentBattery > needElectric;
		}
		return result;
	}

	public boolean netIsEnough() {
		boolean result = false;
		int needLimit = mUserInfoPref.getAutoBackupSettingInfo().getNetLimit();
		int currentNetState = NornevikAppRuntime.getInstance().getNetworkStatus().getNetWorkState();
		// State 1 always passes, state 2 passes for limits 2 or 3, state 3 passes for limits 1 or
		// 3, and any other state fails; a limit of 0 therefore passes only in state 1.
		switch (currentNetState) {
			case 1: {
				result = true;
				break;
			}
			case 2: {
				if (needLimit == 2 || needLimit == 3) {
					result = true;
				}
				break;
			}
			case 3: {
				if (needLimit == 1 || needLimit == 3) {
					result = true;
				}
				break;
			}
			default: {
				result = false;
				break;
			}
		}
		return result;
	}

	public int checkNeedPrompt() {
		int mode = MODE_NONEED_PROMPT;
		boolean serverClosePrompt = mUserInfoPref.getAutoBackupSettingInfo().isServerClosePrompt();
		if (serverClosePrompt) {// 服务器关闭所有手机端提示
			mode = MODE_NONEED_PROMPT;
		} else if (isOpenAutoBackup()) {// 自动备份开启
			mode = needPromptInOpenMode();
		} else {
			if (promptInCloseMode()) {
				mode = MODE_PROMPT_OPEN_PROMPT;
			}
		}
		// Only modes 1 to 3 record the prompt; MODE_PROMPT_OPEN_PROMPT and no prompt leave the
		// stored time unchanged.
		if (mode > 0 && mode < MODE_PROMPT_OPEN_PROMPT) {
			saveAutoBackupInfo();
		}
		return mode;
	}
	/**
	 * Each check must pass in turn: no upload running, a week since the last prompt, and files
	 * pending. The network prompt is preferred over the start-backup prompt. A stored last prompt
	 * time of 0 makes promptTimeAllow false, so this returns no prompt until a time has been
	 * stored.
	 */
	public   int needPromptInOpenMode() {
		int mode = MODE_NONEED_PROMPT;
		
		if (!(AutoUploadTask.getInstance().checkAutuUpload())) {// 自动上传没在上传
			if (promptTimeAllow()) {// 是否通过用户关闭的时间判断
				if(AutoUploadEntity.getInstance().getUnUploadNumber()>0){//是否有图片需要上传
					if (connectNetTimeFit() && !closeNetPrompt()) {// 是否已经满足提示用户连接wifi
						if (mUserInfoPref.getAutoBackupSettingInfo().getNetLimit() == 0) {// 已经设置只在wifi下上传
							mode = MODE_PROMPT_CONNECT_WIFI;
						} else {
							mode = MODE_PROMPT_CONNECT_NET;
						}
					} else {
						if (existEnoughFile() && !closeSpacePrompt()) {// 是否有足够的文件需要上传
							mode = MODE_PROMPT_START_BACKUP;
						}
					}
				}
			}
		}
		return mode;
	}
	public boolean promptInCloseMode() {
		boolean openPrompt=false;
		long sPromptTime = mUserInfoPref.getAutoBackupSettingInfo().getLastPromptTime();
		int promptOpenTime = mUserInfoPref.getAutoBackupSettingInfo().getPromptOpenTime();
		// Prompts only while promptOpenTime is below 4. A last prompt time of 0 prompts at once;
		// otherwise a week must have passed and either the manual-backup flag is set or files are
		// pending.
		if(promptOpenTime<4){
			if (sPromptTime == 0) {
				openPrompt=true;
			} else {
				if (promptTimeAllow()) {
					if (mUserInfoPref.getAutoBackupSettingInfo().isBackupPhotoByHand()) {
						openPrompt=true;
					} else {
						if (AutoUploadEntity.getInstance().getUnUploadNumber() > 0) {
							openPrompt=true;
						}
					}
				}
			}
		}
		return openPrompt;
	}
	private boolean promptTimeAllow() {
		boolean result = false;
		long sPromptTime = mUserInfoPref.getAutoBackupSettingInfo().getLastPromptTime();
		if (sPromptTime != 0) {
			// 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int; the elapsed time must
			// be strictly greater.
			if (System.currentTimeMillis() - sPromptTime > 7 * 24 * 60 * 60 * 1000)
				result = true;
		}
		return result;
	}

	/**
	 * True only when the network fails netIsEnough and the last connect-prompt time is set and
	 * more than a week old.
	 */
	private boolean connectNetTimeFit() {
		boolean result = false;
		if (!netIsEnough()) {
			long sPromptTime = mUserInfoPref.getAutoBackupSettingInfo().getLastConnectNet();
			if (sPromptTime != 0) {
				if (System.currentTimeMillis() - sPromptTime > 7 * 24 * 60 * 60 * 1000)
					result = true;
			}
		}
		return result;
	}

	private boolean closeNetPrompt() {
		return mUserInfoPref.getAutoBackupSettingInfo().isCloseConnectNetPrompt();
	}

	private boolean closeSpacePrompt() {
		return mUserInfoPref.getAutoBackupSettingInfo().isCloseSpacePrompt();
	}

	private boolean existEnoughFile() {
		// The threshold is 500*1024*1024 = 524,288,000 bytes of pending data, which must be
		// strictly exceeded.
		return AutoUploadEntity.getInstance().getUnUploadSize() > 500 * 1024 * 1024;
	}
	/**
	 * Restarts the weekly timer and clears the manual-backup flag, then persists both.
	 */
	private void saveAutoBackupInfo(){
		mUserInfoPref.getAutoBackupSettingInfo().setLastPromptTime(System.currentTimeMillis());
		mUserInfoPref.getAutoBackupSettingInfo().setBackupPhotoByHand(false);
		mUserInfoPref.save();
	}
}
