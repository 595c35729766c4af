/*
 * Decides whether auto backup should show a prompt, using flags in the AutoBackupSettingInfo of
 * the shared UserInfoPreference. checkNeedPrompt chooses the open-mode or closed-mode path through
 * isOpenAutoBackup. The open path also uses netIsEnough, AutoUploadEntity's pending number and
 * size, and week-old timestamps. Choosing mode 1 to 3 stores the prompt time, which restarts the
 * one-week wait that the later checks depend on.
 */
package com.nornevik.lib.uploadtask.auto;

import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.sharepreference.UserInfoPreference;
import com.nornevik.lib.util.Common;

public class AutoBackupUtil {
    protected UserInfoPreference mUserInfoPref;
    protected static AutoBackupUtil mAutoBackupInfoChecker;

    /**
     * Values repeat across names, since 1 and 2 each appear twice, so a caller can only tell a
     * code apart by the method that returned it.
     */
    public static final int MODE_NONEED_PROMPT = 0;
    public static final int MODE_PROMPT_CONNECT_WIFI = 1;
    public static final int MODE_PROMPT_CONNECT_NET = 2;
    public static final int MODE_PROMPT_FIRST_UPLOAD = 1;
    public static final int MODE_PROMPT_WIN_NEW_SPACE = 2;
    public static final int MODE_PROMPT_START_BACKUP = 3;
    public static final int MODE_PROMPT_OPEN_PROMPT = 4;

    protected AutoBackupUtil() {
        mUserInfoPref = AppInitializer.getInstance().getUserInfoPreference();
    }

    public static AutoBackupUtil getInstance() {
        if (mAutoBackupInfoChecker == null) {
            mAutoBackupInfoChecker = new AutoBackupUtil();
        }

        return mAutoBackupInfoChecker;
    }
    /**
     * True only when auto backup is effectively on and the reward-space prompt flag is set.
     */
    public boolean winNewSpacePrompt() {
        boolean winNew = false;
        if (isOpenAutoBackup()) {
            winNew = mUserInfoPref.getAutoBackupSettingInfo().isPromptRewardSpace();
        }

        return winNew;
    }

    public String getRewardSpace() {
        return Common.parseFileSize(mUserInfoPref.getAutoBackupSettingInfo().getRewardSpace());
    }

    /**
     * The server close flag wins: when it is set, the result is false whatever the user chose.
     */
    public boolean isOpenAutoBackup() {
        boolean openuto = false;

        if (mUserInfoPref.getAutoBackupSettingInfo().getServerCloseAutoBackup()) {
            openuto = false;
        } else {
            openuto = mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup();
        }

        return openuto;
    }

    /**
     * Needs login, the user's switch and the notify flag; the server close flag read by
     * isOpenAutoBackup is not read here.
     */
    public boolean isOpenNotifyAutoBackup() {
        return mUserInfoPref.getUserInfo().isLogin() && mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup() && mUserInfoPref.getAutoBackupSettingInfo().isNotifyBackup();
    }

    /**
     * When AutoUploadManager's getBattery returns true, the level is not checked. Otherwise the
     * lower of the server and user limits applies and the level must be strictly above it: limits
     * 30 and 20 give 20, so 20 fails and 21 passes.
     */
    public boolean electricIsEnough() {
        boolean enough = false;
        if (AutoUploadManager.getInstance().getBattery()) {
            enough = true;
        } else {
            int serverLimit = mUserInfoPref.getAutoBackupSettingInfo().getServerElectricLimit();
            int UserLimit = mUserInfoPref.getAutoBackupSettingInfo().getElectricLimit();
            int pureLimit = serverLimit > UserLimit ? UserLimit : serverLimit;
            if (NorneVikApp.mCurrentBattery > pureLimit) {
                enough = true;
            } else {
                enough = false;
            }
        }

        return enough;
    }

    /**
     * State 1 always passes; state 2 needs net limit 2 or 3; state 3 needs 1 or 3; other states
     * fail. So limit 3 accepts both states, and limit 0 accepts only state 1.
     */
    public boolean netIsEnough() {
        boolean enough = false;
        int netLimit = mUserInfoPref.getAutoBackupSettingInfo().getNetLimit();
        int netState = AppInitializer.getInstance().getNetworkStatus().getNetWorkState();
        switch (netState) {
        case 1:
            enough = true;
            break;
        case 2:
            if (netLimit == 2 || netLimit == 3) {
                enough = true;
            } else {
                enough = false;
            }
            break;
        case 3:
            if (netLimit == 1 || netLimit == 3) {
                enough = true;
            } else {
                enough = false;
            }
            break;
        default:
            enough = false;
            break;
        }

        return enough;
    }

    public int checkNeedPrompt() {
        int promptMode = MODE_NONEED_PROMPT;
        boolean isCloseAutoPrompt = mUserInfoPref.getAutoBackupSettingInfo().isServerClosePrompt();
        if (isCloseAutoPrompt) {
            promptMode = MODE_NONEED_PROMPT;
        } else if (isOpenAutoBackup()) {
            promptMode = needPromptInOpenMode();
        } else {
            boolean isNeedPromprtInClose = promptInCloseMode();
            if (isNeedPromprtInClose) {
                promptMode = MODE_PROMPT_OPEN_PROMPT;
            } else {
                promptMode = MODE_NONEED_PROMPT;
            }
        }

        // Only modes 1 to 3 record the prompt time; mode 4 leaves the stored time unchanged.
        if (promptMode > 0 && promptMode < MODE_PROMPT_OPEN_PROMPT) {
            saveAutoBackupInfo();
        }

        return promptMode;
    }

    /**
     * Priority order: no prompt when checkAutuUpload is true, when no week has passed since a
     * recorded prompt, or when nothing is pending. Next comes a network prompt (1 for net limit 0,
     * else 2), then start-backup when over 500 MB is pending.
     */
    public int needPromptInOpenMode() {
        int promptType = MODE_NONEED_PROMPT;
        if (AutoUploadTask.getInstance().checkAutuUpload() || !promptTimeAllow() ||
            AutoUploadEntity.getInstance().getUnUploadNumber() <= 0) {
            promptType = MODE_NONEED_PROMPT;
        } else if (connectNetTimeFit() && !closeNetPrompt()) {
            int netLimit = mUserInfoPref.getAutoBackupSettingInfo().getNetLimit();
            if (netLimit == 0) {
                promptType = MODE_PROMPT_CONNECT_WIFI;
            } else {
                promptType = MODE_PROMPT_CONNECT_NET;
            }
        } else if (existEnoughFile() && !closeSpacePrompt()) {
            promptType = MODE_PROMPT_START_BACKUP;
        }

        return promptType;
    }

    /**
     * Runs only while getPromptOpenTime is below the constant 4. With no stored time it always
     * prompts; otherwise a week must have passed, plus either the hand-backup flag or at least one
     * pending file.
     */
    public boolean promptInCloseMode() {
        boolean shouldPrompt = false;
        long promptTime = mUserInfoPref.getAutoBackupSettingInfo().getLastPromptTime();
        if (mUserInfoPref.getAutoBackupSettingInfo().getPromptOpenTime() < MODE_PROMPT_OPEN_PROMPT) {
            if (promptTime == 0) {
                shouldPrompt = true;
            } else if (promptTimeAllow()) {
                if (mUserInfoPref.getAutoBackupSettingInfo().isBackupPhotoByHand()) {
                    shouldPrompt = true;
                } else if (AutoUploadEntity.getInstance().getUnUploadNumber() > 0) {
                    shouldPrompt = true;
                } else {
                    shouldPrompt = false;
                }
            } else {
                shouldPrompt = false;
            }
        } else {
            shouldPrompt = false;
        }

        return shouldPrompt;
    }

    /**
     * 7 days is 604,800,000 ms, which fits in an int before widening. A zero timestamp returns
     * false, so open-mode prompts wait until some prompt time is saved.
     */
    private boolean promptTimeAllow() {
        // one week in milliseconds
        long week = 1000 * 60 * 60 * 24 * 7;
        long sPromptTime = mUserInfoPref.getAutoBackupSettingInfo().getLastPromptTime();
        boolean promptTime = false;
        if (sPromptTime == 0) {
            promptTime = false;
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - sPromptTime > week) {
                promptTime = true;
            } else {
                promptTime = false;
            }
        }

        return promptTime;
    }

    /**
     * True only when netIsEnough fails and the stored connect-net time is set and over a week old:
     * stored at T, it becomes true from T + 604,800,001 ms.
     */
    private boolean connectNetTimeFit() {
        boolean promptTime = false;
        long week = 1000 * 60 * 60 * 24 * 7;
        if (netIsEnough()) {
            promptTime = false;
        } else { 
            long sPromptTime = mUserInfoPref.getAutoBackupSettingInfo().getLastConnectNet();
            if (sPromptTime == 0) {
                promptTime = false;
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - sPromptTime > week) {
                    promptTime = true;
                } else {
                    promptTime = false;
                }
            }
        }

        return promptTime;
    }

    private boolean closeNetPrompt() {
        return mUserInfoPref.getAutoBackupSettingInfo().isCloseConnectNetPrompt();
    }

    private boolean closeSpacePrompt() {
        return mUserInfoPref.getAutoBackupSettingInfo().isCloseSpacePrompt();
    }

    /**
     * 500 MB is 524,288,000 bytes; the pending size must exceed it strictly.
     */
    private boolean existEnoughFile() {
        boolean enoughFile = false;
        // 500 MB
        long byteCount = 1024 * 1024 * 500;
        if (AutoUploadEntity.getInstance().getUnUploadSize() > byteCount) {
            enoughFile = true;
        } else {
            enoughFile = false;
        }

        return enoughFile;
    }

    /**
     * Clearing the hand-backup flag means promptInCloseMode then needs pending files; save()
     * persists both changes.
     */
    private void saveAutoBackupInfo() {
        mUserInfoPref.getAutoBackupSettingInfo().setLastPromptTime(System.currentTimeMillis());
        mUserInfoPref.getAutoBackupSettingInfo().setBackupPhotoByHand(false);
        mUserInfoPref.save();
    }
}
