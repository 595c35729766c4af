/*
 * Shows the live state of automatic backup: a scanning spinner, a stack of three thumbnails with a
 * progress strip while files upload, a completion panel, or a waiting panel that explains battery
 * and network limits. AutoUploadManager callbacks reach MyAutoUploadManagerListener, which loads
 * thumbnails, works out strip widths and posts messages to MyHandler. MyHandler then re-reads the
 * manager status and the AutoUploadEntity counts in refreshStatus and switches the panels. The
 * listener is registered in onStart and removed in onStop, so updates only arrive while the
 * activity is started. onCreate must run first, because it creates mHandler, binds the views and
 * measures the strip that later callbacks resize.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManagerListener;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.BaseHandler;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.preference.AutouploadPreference;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.view.PicImageView;

public class AutoUploadActivity extends ActivityFragmentLoginBase implements View.OnClickListener {

    public static final int FLAG_FROM_NOTIFICATION = 1;
    public static final int FLAG_FROM_SETTING = 2;

    private static final String TAG = "AutoUploadActivity";

    private PicImageView mPicOne, mPicTwo, mPicThree;

    private MyHandler mHandler;

    private MyAutoUploadManagerListener mListener;

    /**
     * Thumbnail of the previous upload (front) and of the current one (behind); autoUploadStarted
     * moves behind into front before it loads the next file's thumbnail.
     */
    private Bitmap mBmpFont, mBmpBehand;

    private View mScannerView;
    private View mStatus;
    private TextView mUploadCount;
    private View mCompleteView;
    private View mTwoPics;
    private View mNoWifi;
    private View mNoBattery;
    private TextView mWifi3G;
    private TextView mWaitingForUploadCount;
    private TextView mSettingStatus;
    private Button mBtnAlterSetting;
    private View mProgress;

    private ProgressBar mProgressBar;

    /**
     * Full width in pixels of the progress strip (180 dp), set in onCreate; progress widths are
     * clamped to it.
     */
    private int allLong;

    private UserInfoPreference mUserInfoPref;

    /**
     * Height in pixels (4 dp) passed each time the strip's layout params are replaced.
     */
    private int allHeight;

    private TextView mActionTitle;

    /**
     * Builds the intent but does not start it, storing the caller's flag under "flag". NEW_TASK
     * lets a context that is not an activity use it, and CLEAR_TOP clears activities above an
     * existing instance of this screen.
     */
    public static Intent actionAutoBackup(Context context, int flag) {
        Intent sIntent = new Intent(context, AutoUploadActivity.class);
        sIntent.putExtra("flag", flag);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return sIntent;
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is registered on each start and removed in onStop, so the singleton
        // manager holds no listener for a stopped screen.
        mListener = new MyAutoUploadManagerListener();
        AutoUploadManager.getInstance().addListener(mListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pokes AutoUploadUtil, then queues a status refresh; the panels change only when
        // MyHandler handles HANDLE_REFRESH_UPLOAD_COUNT, not inside this call.
        AutoUploadUtil.notifyAutoBackup();
        mHandler.refreshBackupStatus();

        // Restores the three thumbnails, which the end-of-upload animations leave invisible.
        mPicOne.setVisibility(View.VISIBLE);
        mPicTwo.setVisibility(View.VISIBLE);
        mPicThree.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mListener)
            AutoUploadManager.getInstance().removeListener(mListener);
    }

    /**
     * 设置自动上传提示信息（空间不足）
     */
    private synchronized void refreshUploadingState() {
        try {
            // When auto backup is switched off, status 5 replaces the manager's value, so a
            // full-space state is reported only while backup is on. Only STATUS_USER_SPACE_FULL
            // posts a message; any other status does nothing.
            int status = AutoUploadManager.getInstance().getAutoUploadStatus();
            if (!AutoUploadUtil.getInstance().isOpenAutoBackup()) {
                status = 5;
            }
            switch (status) {
                case AutoUploadManager.STATUS_USER_SPACE_FULL:
                    mHandler.refreshUploadState(R.string.autobackup_status_space_full);
                    break;

            }
        } catch (Exception ex) {
            Log.error(TAG, "refreshUploadingState", ex);
        }
    }

    /**
     * Every caller here passes exactly one VISIBLE, choosing between scanner, waiting status,
     * upload pictures and completion panel.
     */
    private void refreshView(int scannerVisibility, int statusVisibility, int twoPicsVisibility,
            int completeVisibility) {

        mScannerView.setVisibility(scannerVisibility);

        if (scannerVisibility == View.VISIBLE) {
            // Scanning has no known length, so the bar spins instead of showing a fraction.
            mProgressBar.setIndeterminate(true);
        }

        mStatus.setVisibility(statusVisibility);
        mTwoPics.setVisibility(twoPicsVisibility);
        mCompleteView.setVisibility(completeVisibility);
    }

    /**
     * The view is hidden at once, but the running animation still draws it sliding 500 px up over
     * 500 ms; after that it stays invisible.
     */
    private void animationCompleted(View view) {
        Animation ani = new TranslateAnimation(0, 0, 0, -500);
        ani.setDuration(500);
        view.startAnimation(ani);
        view.setVisibility(View.INVISIBLE);
    }

    private void refreshWifiBattery(int batteryVisibility, int wifiVisibility) {
        mNoBattery.setVisibility(batteryVisibility);
        mNoWifi.setVisibility(wifiVisibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload_setting:
                startActivity(AutouploadPreference.actionAutouploadPreference(this));
                break;
        }
    }

    /**
     * Receives AutoUploadManager callbacks; it sets thumbnails directly and hands panel and strip
     * changes to mHandler as messages.
     */
    class MyAutoUploadManagerListener implements AutoUploadManagerListener {

        /**
         * Time of the last status refresh, used to limit refreshes driven by progress callbacks to
         * one per 500 ms.
         */
        private long lastRefreshTime;

        @Override
        public void mediaScanningStart() {
            mHandler.refreshBackupStatus();
        }

        @Override
        public void mediaScanningEnd(AutoUploadEntity task) {
            mHandler.refreshBackupStatus();
        }

        @Override
        public void autoUploadTaskStarted(AutoUploadEntity task) {
            mHandler.refreshBackupStatus();
        }

        @Override
        public void autoUploadStarted(AutoUploadEntity task) {

            if (null != task) {
                NornevikContent.AutoUploadTask sCurrentTask = task.getCurrentUploadTask();
                if (sCurrentTask != null) {
                    Message msg = new Message();
                    // The thumbnail shown as current becomes the previous one before the new
                    // file's thumbnail is loaded.
                    mBmpFont = mBmpBehand;
                    msg.what = MyHandler.HANDLE_ANIMATION_START;
                    // msg.obj stays null unless exactly 1 or 0 files remain; MyHandler shows the
                    // third picture only when obj is null, so the stack stops growing near the
                    // end.
                    int unUploaded = task.getUnUploadNumber();
                    if (unUploaded == 1) {
                        msg.obj = 1;
                    } else if (unUploaded == 0) {
                        msg.obj = 0;
                    }

                    try {
                        // Mime type 1 loads an image thumbnail and any other value loads a video
                        // thumbnail. If loading throws, for example on running out of memory,
                        // mBmpBehand keeps the previous thumbnail after a garbage collection
                        // request.
                        if (sCurrentTask.mMimiType == 1) {
                            mBmpBehand = com.nornevik.wp.util.Common.getImageThumbnail(AutoUploadActivity.this,
                                    sCurrentTask.mMediaId);
                        } else {
                            mBmpBehand = com.nornevik.wp.util.Common.getVideoThumbnail(AutoUploadActivity.this,
                                    sCurrentTask.mMediaId);
                        }
                    } catch (Throwable e) {
                        System.gc();
                    }

                    // The third picture shows the previous thumbnail, or the new one for the first
                    // file, when there is no previous one; the first and second pictures show the
                    // new one.
                    if (mBmpFont != null) {
                        mPicThree.setBitmap(mBmpFont);
                    } else {
                        mPicThree.setBitmap(mBmpBehand);
                    }
                    if (mBmpBehand != null) {
                        mPicOne.setBitmap(mBmpBehand);
                        mPicTwo.setBitmap(mBmpBehand);
                    }
                    mHandler.sendMessage(msg);
                }
            }

            mHandler.refreshBackupStatus();

            // Restarts the refresh throttle and sets the strip to zero width for the new file; 0l
            // makes obj a Long, which MyHandler casts to.
            lastRefreshTime = System.currentTimeMillis();
            Message msg = new Message();
            msg.obj = 0l;
            msg.what = MyHandler.HANDLE_UPLOAD_PROGRESS;
            mHandler.sendMessage(msg);
        }

        @Override
        public void autoUploadProgress(AutoUploadEntity task) {
            // Progress callbacks can come often, so the status is redrawn at most every 500 ms,
            // while the strip is updated on every call.
            if (System.currentTimeMillis() - lastRefreshTime > 500) {
                mHandler.refreshBackupStatus();
                lastRefreshTime = System.currentTimeMillis();
            }

            long allSize = task.getCurrentUploadTask().mFileSize;
            long sItemSize = task.getCurrentUploadTaskProgress();

            // Percent of the current file sent. A file size of 0 counts as 0 percent.
            long sCount = allSize > 0 ? (100 * sItemSize) / allSize : 0;
            // Percent times a per-percent step, clamped to the full width. With allLong 270 px the
            // step is 270 / 100 + 1 = 3, so 10 MB of which 5 MB sent gives 50 percent and 150 px,
            // while 100 percent gives 300 px, clamped to 270.
            long allWidth = sCount * (allLong / 100 + 1);

            if (allWidth > allLong) {
                allWidth = allLong;
            }

            Message msg = new Message();
            msg.obj = allWidth;
            msg.what = MyHandler.HANDLE_UPLOAD_PROGRESS;
            mHandler.sendMessage(msg);
        }

        @Override
        public void autoUploadEnd(AutoUploadEntity task) {
            // Failed uploads leave the pictures as they are. After a success, the remaining count
            // picks the animation: more than one (or a negative count) slides the third picture
            // away, one hides the third and slides the second, none hides both and slides the
            // first.
            if (task.getUploadException() == null) {
                Message msg = new Message();
                int unUploaded = task.getUnUploadNumber();
                if (unUploaded == 1) {
                    msg.what = MyHandler.HANDLE_ANIMATION__START;
                } else if (unUploaded == 0) {
                    msg.what = MyHandler.HANDLE_ANIMATION___START;
                } else {
                    msg.what = MyHandler.HANDLE_ANIMATION;
                }
                mHandler.sendMessage(msg);
            }

        }

        @Override
        public void aotuUploadTaskDone(AutoUploadEntity task) {
            // After the whole task, redraws the status and then checks for the full-space state.
            mHandler.refreshBackupStatus();
            refreshUploadingState();
        }
    }

    /**
     * Runs view changes for the listener; message 0 switches to the completion panel, and the
     * other codes are the constants below.
     */
    class MyHandler extends BaseHandler {

        long mediaId;
        Bitmap bmp;

        public static final int HANDLE_REFRESH_UPLOADDING_STATE = 1;
        public static final int HANDLE_REFRESH_UPLOAD_COUNT = 2;
        public static final int HANDLE_ANIMATION_START = 3;
        public static final int HANDLE_ANIMATION__START = 4;
        public static final int HANDLE_ANIMATION = 5;
        public static final int HANDLE_UPLOAD_PROGRESS = 6;
        public static final int HANDLE_ANIMATION___START = 7;

        public MyHandler(Activity context) {
            super(context);
        }

        @Override
        public void cancelProgressDialog(int dialogAction) {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            bmp = null;

            switch (msg.what) {

                case HANDLE_REFRESH_UPLOADDING_STATE:
                    break;
                case HANDLE_REFRESH_UPLOAD_COUNT:
                    refreshStatus();
                    break;
                case HANDLE_ANIMATION_START:

                    // Redraws with the bitmaps set in autoUploadStarted; the sleep blocks this
                    // handler's thread for 500 ms between the third picture and the other two.
                    mPicThree.invalidate();

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (null == msg.obj) {
                        mPicThree.setVisibility(View.VISIBLE);
                    }

                    mPicTwo.invalidate();
                    mPicOne.invalidate();

                    break;
                case HANDLE_ANIMATION__START:
                    mPicThree.setVisibility(View.INVISIBLE);
                    animationCompleted(mPicTwo);
                    break;
                case HANDLE_ANIMATION:
                    animationCompleted(mPicThree);
                    break;
                case HANDLE_UPLOAD_PROGRESS:
                    // Both senders put a Long in obj; the string round trip turns it into an int
                    // width, which fits because the listener clamps it to allLong.
                    long sLong = (Long)msg.obj;
                    String tempStr = String.valueOf(sLong);
                    int sInt = Integer.parseInt(tempStr);
                    mProgress.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(sInt,
                            allHeight));
                    break;
                case HANDLE_ANIMATION___START:
                    mPicThree.setVisibility(View.INVISIBLE);
                    mPicTwo.setVisibility(View.INVISIBLE);
                    animationCompleted(mPicOne);
                    break;
                // Posted one second late by refreshStatus when nothing remains to upload.
                case 0:
                    refreshView(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                    break;
            }
        }

        public void refreshUploadState(int stringId) {
            // Drops any queued state message, so only the newest string id waits.
            removeMessages(HANDLE_REFRESH_UPLOADDING_STATE);
            Message sMessage = obtainMessage(HANDLE_REFRESH_UPLOADDING_STATE);
            sMessage.getData().putInt("stringId", stringId);
            sendMessage(sMessage);
        }

        public void refreshBackupStatus() {
            // Defers refreshStatus to handleMessage, so the panel work runs on the handler's
            // thread and not inside the calling callback.
            sendEmptyMessage(HANDLE_REFRESH_UPLOAD_COUNT);
        }

        void refreshStatus() {
            // Status 2 means uploading and status 1 shows the scanner; 5 stands in when backup is
            // off, so that case goes to the count branches.
            int sType = AutoUploadManager.getInstance().getAutoUploadStatus();
            if (!AutoUploadUtil.getInstance().isOpenAutoBackup()) {
                sType = 5;
            }

            boolean sUploading;
            if (sType == 2) {
                sUploading = true;
            } else {
                sUploading = false;
            }

            int uploaded = AutoUploadEntity.getInstance().getTatolUploadNumber();
            int unUploaded = AutoUploadEntity.getInstance().getUnUploadNumber();

            // Total for this round: files already sent plus files still waiting.
            int count = unUploaded + uploaded;

            Log.error(TAG, "status:" + sType + ", upload:" + uploaded + ", unupload:" + unUploaded);

            if (sType == 1) {
                refreshView(View.VISIBLE, View.GONE, View.GONE, View.GONE);
            } else {
                if (sUploading) {
                    refreshView(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    String format = getString(
                            R.string.kb_autoupload_state_uploading);
                    mUploadCount.setText(String.format(format, uploaded, count));
                } else if (count == 0) {
                    String format = getString(
                            R.string.kb_autoupload_state_uploading);
                    mUploadCount.setText(String.format(format, count, count));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else if (unUploaded == 0) {
                    String format = getString(
                            R.string.kb_autoupload_state_uploading);
                    mUploadCount.setText(String.format(format, count, count));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // Reached only with a negative waiting count, e.g. 5 uploaded and -1 waiting
                    // gives count 4 and shows 0 waiting.
                    if (unUploaded < 0) {
                        unUploaded = 0;
                    }
                    refreshView(View.GONE, View.VISIBLE, View.GONE, View.GONE);

                    // Each warning is shown when its check fails; if both checks pass, neither is
                    // touched and each keeps its earlier visibility.
                    if (!AutoBackupUtil.getInstance().electricIsEnough()) {
                        if (!AutoBackupUtil.getInstance().netIsEnough()) {
                            refreshWifiBattery(View.VISIBLE, View.VISIBLE);
                        } else {
                            refreshWifiBattery(View.VISIBLE, View.GONE);
                        }
                    } else if (!AutoBackupUtil.getInstance().netIsEnough()) {
                        refreshWifiBattery(View.GONE, View.VISIBLE);
                    }

                    // The user's limits choose the texts: net limit 0 or 1 selects the Wi-Fi or
                    // Wi-Fi-and-3G strings, and any other value leaves mWifi3G unchanged and adds
                    // nothing to the summary.
                    int sNet = NornevikAppRuntime.getInstance().getUserInfoPreference()
                            .getAutoBackupSettingInfo().getNetLimit();
                    int sEle = NornevikAppRuntime.getInstance().getUserInfoPreference()
                            .getAutoBackupSettingInfo().getElectricLimit();

                    if (sNet == 0) {
                        mWifi3G.setText(getString(R.string.autobackup_state_no_wifi));
                    } else if (sNet == 1) {
                        mWifi3G.setText(getString(R.string.autobackup_state_no_wifi_3g));
                    }

                    String format = getString(
                            R.string.autobackup_state_waiting_for_upload);
                    mWaitingForUploadCount.setText(String.format(format, unUploaded));

                    String sElecStr = "";
                    String sNetStr = "";

                    // Only battery limits 15, 30, 50, 80 and 110 have a label; any other value
                    // leaves that part of the summary empty.
                    switch (sEle) {
                        case 15:
                            sElecStr = getString(R.string.autobackup_state_15);
                            break;

                        case 30:
                            sElecStr = getString(R.string.autobackup_state_30);
                            break;

                        case 50:
                            sElecStr = getString(R.string.autobackup_state_50);
                            break;

                        case 80:
                            sElecStr = getString(R.string.autobackup_state_80);
                            break;

                        case 110:
                            sElecStr = getString(R.string.autobackup_state_110);
                            break;
                    }

                    if (sNet == 0) {
                        sNetStr = getString(R.string.autobackup_state_wifi);
                    } else if (sNet == 1) {
                        sNetStr = getString(R.string.autobackup_state_wifi_3g);
                    }

                    mSettingStatus.setText(sElecStr + sNetStr);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockScreenRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // mHandler must exist before onResume and the listener use it.
        mHandler = new MyHandler(this);
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        setContentView(R.layout.kb_autoupload_layout);
        // show custom view and home
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_title);

        mActionTitle = ((TextView)UiUtilities.getView(this, R.id.tv_actionbar_title));
        mActionTitle.setText(getResources().getString(R.string.setting_autobackup_title));

        // initView runs after setContentView so the lookups find the inflated layout; the strip
        // sizes are set before onStart registers the listener that resizes the strip.
        initView();
        allLong = Common.dip2px(this, 180);
        allHeight = Common.dip2px(this, 4);
    }

    private void initView() {
        mPicOne = (PicImageView)findViewById(R.id.pi_one);
        mPicTwo = (PicImageView)findViewById(R.id.pi_two);
        mPicThree = (PicImageView)findViewById(R.id.pi_three);
        mPicThree.setIndex(1);
        mPicTwo.setIndex(1);
        mPicOne.setValue(6);
        mStatus = UiUtilities.getView(this, R.id.ll_status);
        mScannerView = UiUtilities.getView(this, R.id.ll_progress);
        mCompleteView = UiUtilities.getView(this, R.id.ll_upload_complete);
        mTwoPics = UiUtilities.getView(this, R.id.fl_two_pics);
        mProgress = UiUtilities.getView(this, R.id.tv_progress);
        mUploadCount = (TextView)UiUtilities.getView(this, R.id.tv_pics_count);
        mNoWifi = UiUtilities.getView(this, R.id.rl_wifi);
        mNoBattery = UiUtilities.getView(this, R.id.rl_battery);
        mWaitingForUploadCount = (TextView)UiUtilities.getView(this, R.id.tv_unupload_pics_count);
        mSettingStatus = (TextView)UiUtilities.getView(this, R.id.tv_upload_setting);
        mBtnAlterSetting = ((Button)UiUtilities.getView(this, R.id.btn_upload_setting));
        mBtnAlterSetting.setOnClickListener(this);
        mWifi3G = ((TextView)UiUtilities.getView(this, R.id.tv_wifi_3g));
        mProgressBar = (ProgressBar)UiUtilities.getView(this, R.id.kb_progress);
    }
}
