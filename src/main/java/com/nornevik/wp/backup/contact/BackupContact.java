/*
 * Runs a screen that backs up device contacts to a server or restores them from it, and shows the
 * local count, the server count and the time and kind of the last run. Button clicks open
 * confirmation dialogs, and confirming one passes a numeric run type to the background service.
 * Progress callbacks from ContactSync reach BackupContactListener, which maps each phase to a
 * percentage and posts UI work through MyHandler, so the dialogs and text views are touched only
 * from the handler's thread. The server count reaches the shared field mServerContactCount from
 * GetContactCountListener or from upload completion, and refreshText renders it. Listener
 * registrations and the wake and Wi-Fi locks are taken and released in paired lifecycle callbacks.
 */
package com.nornevik.wp.backup.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.contact.IBackupContactListener;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.BaseActivity;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.upload.contact.ContactManager;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;

/**
 * Acts as the click listener for its own views and for every dialog it builds. It is also the key
 * listener of the backup progress dialog and the cancel listener of the change-check dialog, so
 * each callback has to tell its source apart by view id or by dialog identity.
 */
public class BackupContact extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {

    private static final String TAG = "BackupContact";
    private final static int DIALOG_GUIDE = 1;
    private final static int DIALOG_SYNC = 2;
    private final static int DIALOG_BACKUP = 3;
    private final static int DIALOG_RECOVER = 4;
    private final static int DIALOG_BACKUP_SETTING = 5;
    private final static int DIALOG_CONTACT_CHANGE = 6;
    private final static int DIALOG_CANCEL_WARN = 7;
    private final static int DIALOG_BACKUP_PROGRESS = 8;
    private final static int DIALOG_LOCAL_CONTACT_NULL = 9;
    private View btnBackup;
    private View btnRecover;
    private MyHandler mHandler;
    private View btnSync;
    private View btnSyncSetting;
    private TextView textLocalContactCount;
    private TextView textServerContactCount;
    private BackupContactListener mBackupContactListener;
    private UserInfoPreference mUserInfoPre;
    private AlertDialog dialog_guide;
    private AlertDialog dialog_sync;
    private AlertDialog dialog_backup;
    private AlertDialog dialog_recover;
    private AlertDialog dialog_backup_setting;
    private AlertDialog dialog_contact_change;
    private AlertDialog dialog_cancel_warn;
    /**
     * Holds -2 until the first count callback arrives, so refreshText shows the "reading" text; -1
     * means the read failed, and 0 or more is a real count.
     */
    private int mServerContactCount = -2;
    private int mLocalContactCount = 0;
    private ProgressDialog mCheckChangeProgress;
    private ProgressDialog dialog_backupProgress;
    /**
     * Holds the text of the backup progress dialog between showBackupProgress and onCreateDialog
     * or onPrepareDialog, which cannot take arguments.
     */
    private String progressMessage = "";
    private GetContactCountListener mGetContactCountListener;
    private AlertDialog dialog_local_contact_null;
    private TextView textLastSyncDate;
    private SharedPreferences mPreferences;

    /**
     * The "type" extra is read back by actionFileList; a value of 1 makes Back open the main file
     * tab instead of just closing.
     */
    public static Intent actionBackupContact(Context context, int fromType) {
        Intent intentBackup = new Intent(context, BackupContact.class);
        intentBackup.putExtra("type", fromType);
        return intentBackup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_contact);
        // The handler must exist before initView, which already posts a text refresh through it.
        // Built with no arguments, it is bound to the looper of the thread running onCreate.
        mHandler = new MyHandler();
        mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mPreferences = getPreferences(Context.MODE_PRIVATE);
        initView();
        mBackupContactListener = new BackupContactListener();
        mGetContactCountListener = new GetContactCountListener();
        // The count listener is registered before the request is made, so the reply cannot arrive
        // unheard; it is removed again in onDestroy.
        NornevikController.getInstance().addListener(mGetContactCountListener);
        NornevikController.getInstance().getContactCount(0);
        // These locks are held for the whole life of the activity and released only in onDestroy.
        NornevikAppRuntime.getInstance().acquireWakeLock();
        NornevikAppRuntime.getInstance().acquireWiFiLock();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sync listener is attached only while the activity is started, which matches the
        // removal in onStop.
        ContactSync.getInstance().addListener(mBackupContactListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ContactSync.getInstance().removeListener(mBackupContactListener);
        // Leaving the screen cancels any running job; type 4 skips the network check in
        // backupContact, so the cancel is sent even when offline.
        cancelBackup();
        if (mCheckChangeProgress != null && mCheckChangeProgress.isShowing()) {
            mCheckChangeProgress.dismiss();
        }
        if (dialog_backupProgress != null && dialog_backupProgress.isShowing()) {
            removeDialog(DIALOG_BACKUP_PROGRESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration and the lock acquisitions made in onCreate.
        NornevikController.getInstance().removeListener(mGetContactCountListener);
        NornevikAppRuntime.getInstance().releaseWakeLock();
        NornevikAppRuntime.getInstance().releaseWiFiLock();
    }

    private void initView() {
        btnBackup = findViewById(R.id.layout_contact_backup);
        btnRecover = findViewById(R.id.layout_contact_recovery);
        btnBackup.setOnClickListener(this);
        btnRecover.setOnClickListener(this);
        textLocalContactCount = (TextView) findViewById(R.id.text_backupContact_localCount);
        textServerContactCount = (TextView) findViewById(R.id.text_backupContact_serverCount);
        textLastSyncDate = (TextView) findViewById(R.id.text_backupContact_histery);
        // Posts the initial -2, so the server count first shows as "reading" and the recover
        // button starts disabled.
        mHandler.refreshInfoText(mServerContactCount);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_contact_backup:
                showDialog(DIALOG_BACKUP);
                break;
            // With no break, this case falls into the default branch, which does nothing.
            case R.id.layout_contact_recovery:
                showDialog(DIALOG_RECOVER);
            default:
                break;
        }
    }

    /**
     * Takes the server count as an argument but re-reads the local count from ContactManager on
     * every call. For example, count 0 shows "0" plus the suffix and disables recover, count -1
     * shows the read error text, and -2 shows the reading text.
     */
    private void refreshText(int count) {
        mLocalContactCount = ContactManager.getContactCount(this);
        textLocalContactCount.setText(new StringBuilder(String.valueOf(mLocalContactCount))
                .append(getString(R.string.contacts_count_append)).toString());
        String msg;
        if (count >= 0) {
            msg = new StringBuilder(String.valueOf(count)).append(getString(R.string.contacts_count_append)).toString();
        } else if (count == -1) {
            msg = getString(R.string.read_error);
        } else {
            msg = getString(R.string.progressdialog_reading);
        }
        textServerContactCount.setText(msg);
        // 显示上次同步时间和操作方式
        String message;
        long backupTime = mUserInfoPre.getUserSettingInfo().getBackupContactTime();
        // Reads the run type saved by BackupContactListener.finish from this activity's own
        // preferences, which are separate from the intent extra of the same name. It defaults to 3
        // (backup), and every other value is labelled as a recovery.
        int type = getPreferences(Context.MODE_PRIVATE).getInt("type", 3);
        if (backupTime == 0) {
            message = getString(R.string.contacts_state_unsync);
        } else {
            message = Common.formatDate(mUserInfoPre.getUserSettingInfo().getBackupContactTime(), "yyyy-MM-dd HH:mm");
        }
        // When no run has ever been recorded, the time is 0 and only the "unsynced" text is shown,
        // with no type label.
        if (backupTime != 0) {
            message += (type == 3) ? getString(R.string.contacts_type_backup) : getString(R.string.contacts_type_recovery);
        }
        textLastSyncDate.setText(message);

        // Recovery is offered only when the server holds at least one contact, and backup only
        // when the device does.
        if (count > 0) {
            btnRecover.setEnabled(true);
        } else {
            btnRecover.setEnabled(false);
        }

        if (mLocalContactCount > 0) {
            btnBackup.setEnabled(true);
        } else {
            btnBackup.setEnabled(false);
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

    // backupType: 0 compute change, 1 sync, 2 recover, 3 backup, 4 cancel
    private void backupContact(int backupType) {
        // Every type except cancel needs a connection; without one a toast is shown and neither
        // the service call nor the statistic happens.
        if (backupType != 4 && !NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.net_error);
            return;
        }
        // If the service is not available, the request is dropped silently, but the statistic
        // below is still logged.
        NornevikService sService = (NornevikService) NornevikServiceManager.getInstance().getNornevikService();
        if (sService != null) sService.backupContact(backupType);
        saveStatistic(backupType);
    }

    /**
     * Maps the run type to a logged UI action: recover (2) logs 3, and backup (3) and every other
     * type log 2.
     */
    private void saveStatistic(int contactType) {
        int editType = 2;
        switch (contactType) {
            case 2:
                editType = 3;
                break;
            case 3:
                editType = 2;
                break;
            default:
                break;
        }
        NornevikContent.StatisticesLog.insertUIAction(editType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here and always finishes the activity, optionally opening the
                // main file tab first.
                actionFileList();
                return true;

            case KeyEvent.KEYCODE_SEARCH:
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_BACKUP_PROGRESS:
                // After the first showDialog, Android reuses the cached dialog without calling
                // onCreateDialog, so the latest message must be applied here.
                dialog_backupProgress.setMessage(progressMessage);
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_GUIDE:
                dialog_guide = new AlertDialog.Builder(this).setTitle(R.string.contacts_backup_prompt)
                        .setMessage(R.string.contacts_first_backup).setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, null).create();
                return dialog_guide;

            case DIALOG_SYNC:
                dialog_sync = new AlertDialog.Builder(this).setTitle(R.string.contacts_sync_title)
                        .setMessage(R.string.contacts_dialog_sync_content).setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, null).create();
                return dialog_sync;

            case DIALOG_BACKUP:
                dialog_backup = new AlertDialog.Builder(this).setTitle(R.string.contacts_backup_title)
                        .setMessage(R.string.contacts_dialog_backup_content).setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, null).create();
                return dialog_backup;

            case DIALOG_LOCAL_CONTACT_NULL:
                dialog_local_contact_null = new AlertDialog.Builder(this).setTitle(R.string.contacts_sync_title)
                        .setMessage(R.string.contacts_change).setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, null).create();
                return dialog_local_contact_null;

            case DIALOG_RECOVER:
                dialog_recover = new AlertDialog.Builder(this).setTitle(R.string.contacts_recovery_title)
                        .setMessage(R.string.contacts_dialog_recover_content).setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, null).create();
                return dialog_recover;

            case DIALOG_BACKUP_SETTING:
                // Passing this as the item listener means a tap on a choice reaches onClick with
                // which set to the item index (0 or 1).
                dialog_backup_setting = new AlertDialog.Builder(this)
                        .setTitle(R.string.contacts_recovery_setting)
                        .setSingleChoiceItems(R.array.contact_backup_setting, 0, this)
                        .setPositiveButton(R.string.btn_ok, this).setNegativeButton(R.string.btn_cancel, this).create();
                return dialog_backup_setting;

            case DIALOG_CONTACT_CHANGE:
                dialog_contact_change = new AlertDialog.Builder(this).setTitle(R.string.contacts_sync_prompt)
                        .setMessage(R.string.contacts_change).setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, null).create();
                return dialog_contact_change;

            case DIALOG_CANCEL_WARN:
                dialog_cancel_warn = new AlertDialog.Builder(this).setTitle(R.string.contacts_backup_title)
                        .setMessage(R.string.contacts_cancel_warn).setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, null).create();
                return dialog_cancel_warn;

            case DIALOG_BACKUP_PROGRESS:
                dialog_backupProgress = new ProgressDialog(this);
                dialog_backupProgress.setMessage(progressMessage);
                // Not cancelable, so Back does not dismiss it; the key listener catches Back and
                // shows the cancel warning instead.
                dialog_backupProgress.setCancelable(false);
                dialog_backupProgress.setOnKeyListener(this);
                return dialog_backupProgress;

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Matches the dialog by identity against the fields filled in onCreateDialog. BUTTON1 is the
     * positive button, and the negative buttons of most dialogs have null listeners, so they only
     * dismiss.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == dialog_guide) {
            if (which == DialogInterface.BUTTON1) {
                backupContact();
            }
        } else if (dialog == dialog_sync) {
            if (which == DialogInterface.BUTTON1) {
                syncContact();
            }
        } else if (dialog == dialog_backup) {
            if (which == DialogInterface.BUTTON1) {
                backupContact();
            }
        } else if (dialog == dialog_recover) {
            if (which == DialogInterface.BUTTON1) {
                recoverContact();
            }
        } else if (dialog == dialog_contact_change) {
            if (which == DialogInterface.BUTTON1) {
                syncContact();
            }
        } else if (dialog == dialog_cancel_warn) {
            if (which == DialogInterface.BUTTON1) {
                cancelBackup();
            }
        } else if (dialog == dialog_local_contact_null) {
            if (which == DialogInterface.BUTTON1) {
                // Type 1 starts a sync run through the service directly, without going through
                // syncContact.
                backupContact(1);
            }
        } else if (dialog == dialog_backup_setting) {
            switch (which) {
                case 0:
                    break;
                case 1:
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The change-check dialog is made cancelable with this activity as its cancel listener, so
        // dismissing it with Back stops the running check.
        if (dialog == mCheckChangeProgress) {
            cancelBackup();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back on the backup progress dialog asks for confirmation through DIALOG_CANCEL_WARN;
        // returning false still lets the dialog handle the key, but it is not cancelable, so it
        // stays up.
        if (dialog == dialog_backupProgress && keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_CANCEL_WARN);
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

    private void actionFileList() {
        // Reads the extra set by actionBackupContact; when it is missing the default is 0, which
        // only finishes.
        final int fromType = getIntent().getIntExtra("type", 0);
        if (fromType == 1) {
            startActivity(MainActivity.newInstanceWithTab(this, "nornevikTAB_FILE_MAIN", 0));
        }

        finish();
    }

    /**
     * Every method that touches a view or dialog is run through this handler, so sync callbacks
     * can call the public helpers from any thread.
     */
    class MyHandler extends Handler {
        private static final int HANDLER_SHOW_BACKUP_PROGRESS = 1;
        private static final int HANDLER_REFRESH_BACKUP_PROGRESS = 2;
        private static final int HANDLER_CANCEL_PROGRESS = 3;
        private static final int HANDLER_SHOW_DIALOG = 4;
        private static final int HANDLER_HAVE_CHANGE = 5;
        private static final int HANDLER_DISMISS_CHECK_PROGRESS = 6;
        private static final int HANDLER_REFRESH_TEXT = 7;
        private static final int HANDLER_SHOW_CHECK_PROGRESS = 8;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_BACKUP_PROGRESS:
                    showBackupProgress(msg.getData().getString("message"));
                    break;

                case HANDLER_REFRESH_BACKUP_PROGRESS:
                    refreshBackupProgress(msg.getData().getString("message"));
                    break;

                case HANDLER_CANCEL_PROGRESS:
                    cancelBackupProgress();
                    break;

                case HANDLER_SHOW_DIALOG:
                    showDialog(msg.getData().getInt("id"));
                    break;

                case HANDLER_HAVE_CHANGE:
                    cancelCheckProgress();
                    showDialog(DIALOG_CONTACT_CHANGE);
                    break;

                case HANDLER_DISMISS_CHECK_PROGRESS:
                    cancelCheckProgress();
                    break;

                case HANDLER_REFRESH_TEXT:
                    refreshText(msg.getData().getInt("count"));
                    break;

                case HANDLER_SHOW_CHECK_PROGRESS:
                    showCheckProgress();

                default:
                    break;
            }
        }

        /**
         * These two flags are shared by successive showContactChange calls and reset once a pair
         * has completed.
         */
        boolean haveChange = false;
        boolean dismissCheckProgress = false;;

        /**
         * Needs two calls before it acts. The first only sets dismissCheckProgress; the second
         * dismisses the check dialog and shows the change dialog if either call reported a change.
         * For example, true then false still shows the dialog, and afterwards both flags are
         * cleared.
         */
        public void showContactChange(boolean change) {
            if (change) {
                haveChange = true;
            }
            if (dismissCheckProgress) {
                mHandler.sendEmptyMessage(HANDLER_DISMISS_CHECK_PROGRESS);
                if (haveChange) {
                    mHandler.sendEmptyMessage(HANDLER_HAVE_CHANGE);
                }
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
            Message sMessage = mHandler.obtainMessage(HANDLER_SHOW_BACKUP_PROGRESS);
            sMessage.getData().putString("message", message);
            mHandler.sendMessage(sMessage);
        }

        public void refreshProgress(String message) {
            // Drops any refresh still queued, so a burst of progress updates collapses to the most
            // recent text.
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

        void showBackupProgress(String message) {
            // Stores the text first, because onCreateDialog or onPrepareDialog read it from the
            // field during showDialog.
            progressMessage = message;
            showDialog(DIALOG_BACKUP_PROGRESS);
        }

        void refreshBackupProgress(String message) {
            if (dialog_backupProgress != null) {
                dialog_backupProgress.setMessage(message);
            }
        }

        void cancelCheckProgress() {
            if (mCheckChangeProgress != null && mCheckChangeProgress.isShowing()) {
                mCheckChangeProgress.dismiss();
            }
        }

        void cancelBackupProgress() {
            if (dialog_backupProgress != null && dialog_backupProgress.isShowing()) {
                // Uses removeDialog rather than dismiss so the cached instance is discarded, and
                // the next run builds a fresh dialog through onCreateDialog.
                removeDialog(DIALOG_BACKUP_PROGRESS);
            }
        }

        void showCheckProgress() {
            // Indeterminate and cancelable, with the activity as cancel listener, which makes
            // onCancel stop the check when the user backs out.
            mCheckChangeProgress = ProgressDialog.show(BackupContact.this, null, getString(R.string.contacts_check_change),
                    true, true, BackupContact.this);
        }
    }

    class BackupContactListener implements IBackupContactListener {

        /**
         * messageAppend is built once per run in start and holds the text after the number;
         * message is the latest full text, such as "40" followed by that suffix.
         */
        String messageAppend;
        String message;
        boolean cancel = false;

        @Override
        public void start(int type) {
            // Once a cancel has been accepted, every callback returns early until the next run
            // starts, so no further progress, toast or info refresh of that run reaches the UI.
            cancel = false;
            switch (type) {
                case 1:
                    messageAppend = "% " + String.format(getString(R.string.contacts_syncing), getString(R.string.contacts_type_sync));
                    break;
                case 2:
                    messageAppend = "% "
                            + String.format(getString(R.string.contacts_syncing), getString(R.string.contacts_type_recovery));
                    break;
                case 3:
                    messageAppend = "% "
                            + String.format(getString(R.string.contacts_syncing), getString(R.string.contacts_type_backup));
                    break;
                case 4:
                    break;

                default:
                    break;
            }
            if (type == 0) {
                mHandler.sendEmptyMessage(MyHandler.HANDLER_SHOW_CHECK_PROGRESS);
            } else if (type > 0) {
                // Adding 0 to the string gives text starting with "0% ", because the suffix begins
                // with "% ".
                message = 0 + messageAppend;
                mHandler.showProgress(message);
            }
        }

        @Override
        public void computeLocalChange(int type, int finishCount, int totalCount) {
            if (cancel) {
                return;
            }
            // Only a type-0 check reports a change, and only when it reaches 100; a positive total
            // counts as a change.
            if (finishCount == 100 && type == 0) {
                mHandler.showContactChange(totalCount > 0);
            }
            if (type > 0) {
                switch (type) {
                    case 1:
                        // Each phase fills its own slice of the bar. In a sync run, local changes
                        // fill 0–20, downloads 20–40, local updates 40–60, uploads 60–80, and the
                        // commit jumps to 100. Here finishCount 50 gives 50*2/10 = 10.
                        message = (finishCount * 2 / 10) + messageAppend;
                        break;
                    case 3:
                        // In a backup run, local changes fill 0–40 and the upload fills 40–80; for
                        // example, finishCount 100 gives 40.
                        message = (finishCount * 4 / 10) + messageAppend;
                        break;

                    default:
                        break;
                }
                mHandler.refreshProgress(message);
            }
        }

        @Override
        public void downloadContact(int type, int finishCount, int totalCount) {
            if (cancel) {
                return;
            }
            if (type > 0) {
                switch (type) {
                    case 1:
                        // For a sync, download finishCount 50 gives 20 + 10 = 30; for a recovery
                        // (type 2), the download alone fills 0–40.
                        message = (20 + finishCount * 2 / 10) + messageAppend;
                        break;
                    case 2:
                        message = (finishCount * 4 / 10) + messageAppend;
                        break;
                    default:
                        break;
                }
                mHandler.refreshProgress(message);
            }
        }

        @Override
        public void updateLocalDataUpdate(int type, int finishCount) {
            if (cancel) {
                return;
            }
            if (type > 0) {
                switch (type) {
                    case 1:
                        // A recovery continues from 40 to 80 here; for example, finishCount 50
                        // gives 20 + 40 = 60.
                        message = (40 + finishCount * 2 / 10) + messageAppend;
                        break;
                    case 2:
                        message = (finishCount * 4 / 10 + 40) + messageAppend;
                        break;
                    default:
                        break;
                }
                mHandler.refreshProgress(message);
            }
        }

        @Override
        public void uploadContact(int type, int finishCount, int totalCount) {
            if (cancel) {
                return;
            }
            // A completed upload updates the shared server count, and finish later displays it if
            // the run succeeded.
            if (finishCount == 100) {
                mServerContactCount = totalCount;
            }
            if (type > 0) {
                switch (type) {
                    case 1:
                        message = (60 + finishCount * 2 / 10) + messageAppend;
                        break;
                    case 3:
                        // Uploads in a backup fill 40–80. A recovery (type 2) sets no new text
                        // here, but the last message is posted again.
                        message = (finishCount * 4 / 10 + 40) + messageAppend;
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
                mHandler.refreshProgress(message);
            }
        }

        @Override
        public void updateLocalDataCommit(int type, int finishCount) {
            if (cancel) {
                return;
            }
            if (type > 0) {
                message = 100 + messageAppend;
                mHandler.refreshProgress(message);
            }
        }

        @Override
        public void finish(int type, boolean result) {
            // A cancelled run ends here: the flag is cleared for the next run, the progress dialog
            // is removed, and no toast, timestamp or count refresh happens.
            if (cancel) {
                cancel = false;
                mHandler.sendEmptyMessage(MyHandler.HANDLER_CANCEL_PROGRESS);
                return;
            }
            endBackup(type, result);
            // For any positive type, the progress dialog is removed and the finish time and type
            // are stored, which refreshText later shows as the last-run line.
            if (type > 0) {
                mHandler.sendEmptyMessage(MyHandler.HANDLER_CANCEL_PROGRESS);

                // The time is saved whether or not the run succeeded; only the count refresh below
                // depends on the result.
                mUserInfoPre.getUserSettingInfo().setBackupContactTime(System.currentTimeMillis());
                mUserInfoPre.save();
                SharedPreferences.Editor sEditor = getPreferences(Context.MODE_PRIVATE).edit();
                sEditor.putInt("type", type);
                sEditor.commit();
            }
            // Redraws with the server count, which uploadContact may have just updated.
            if (result) {
                mHandler.refreshInfoText(mServerContactCount);
            }
        }

        @Override
        public void cancel(int type, int localChangeCount) {
            // Ignores check runs, and runs whose progress dialog has been built but is no longer
            // showing. If no progress dialog has been built yet, the null check lets the cancel go
            // on.
            if ((type == 0) || ((dialog_backupProgress != null) && (!dialog_backupProgress.isShowing()))) {
                return;
            }
            // With no local changes pending, the run is marked cancelled and later callbacks are
            // muted. Otherwise the flag is cleared and the progress dialog is simply removed.
            if (localChangeCount == 0) {
                cancel = true;
                message = getString(R.string.contacts_canceling);
                mHandler.refreshProgress(message);
            } else {
                cancel = false;
                mHandler.sendEmptyMessage(MyHandler.HANDLER_CANCEL_PROGRESS);
            }
        }

        private void endBackup(int type, boolean result) {
            switch (type) {
                case 0:
                    break;
                case 1:
                    Nornevik.getInstance().getNornevikHandler()
                            .sendToastMsg(result ? R.string.contacts_sync_success : R.string.contacts_sync_fail);
                    break;
                case 2:
                    Nornevik.getInstance().getNornevikHandler()
                            .sendToastMsg(result ? R.string.contacts_recover_success : R.string.contacts_recover_fail);
                    break;
                case 3:
                    Nornevik.getInstance().getNornevikHandler()
                            .sendToastMsg(result ? R.string.contacts_backup_success : R.string.contacts_backup_fail);
                    break;
                case 4:
                    break;

                default:
                    break;
            }
        }
    }

    class GetContactCountListener extends NornevikListener {
        @Override
        public void getContactCountCallBack(MessagingException exception, int finishCount, ContactGroup sContactGroup) {
            if (exception == null) {
                // A successful reply with finishCount 0 changes nothing, so the screen keeps its
                // previous server count.
                if (finishCount != 0) {
                    mServerContactCount = sContactGroup.getContactCount();
                    mHandler.refreshInfoText(mServerContactCount);
                }
            } else {
                // Any error sets the count to -1, which refreshText shows as a read error and
                // which disables recovery.
                mServerContactCount = -1;
                mHandler.refreshInfoText(mServerContactCount);
            }
        }
    }
}
