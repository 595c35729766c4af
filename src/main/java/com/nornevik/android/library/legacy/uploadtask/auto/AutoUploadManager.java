/*
 * Runs media backup as a singleton that reacts to network and battery changes, starts a media
 * scan, and then may hand off to the upload task. When a scan ends, the pending and uploaded
 * counts are refreshed from the content provider, and the upload starts only if checkEnvironment
 * passes and no stop was requested. Two inner listeners receive the scan and upload callbacks.
 * They update the shared flags (mUpload, mManualUpload, mScanning, mcancel) and mUploadStatus,
 * then pass each event to the registered AutoUploadManagerListener objects unless the manager is
 * destroyed. onDestroy detaches everything and clears the singleton, so the next getInstance
 * builds and registers a new manager.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

import android.content.ContentValues;
import android.content.Intent;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.entity.AutoBackupSettingInfo;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AutoUploadManager implements ConnectionListener {
    private static final String TAG = AutoUploadManager.class.getName();
    private static AutoUploadManager mInstance;
    private boolean mDestroy = false;
    /**
     * The map serves as a concurrent set, and its values are never read. mListeners is the live
     * key-set view, so the dispatch loops can run while listeners are added or removed without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<AutoUploadManagerListener, Object> mListenersMap = new ConcurrentHashMap<AutoUploadManagerListener, Object>();
    private Set<AutoUploadManagerListener> mListeners = mListenersMap.keySet();
    private AutoUploadEntity mAutoUploadEntity;
    private MyAutoUploadListener mMyAutoUploadListener = new MyAutoUploadListener();
    private MyMediaScanningListener mMyMediaScanningListener = new MyMediaScanningListener();
    private boolean mUpload;
    private boolean mManualUpload;
    private boolean mScanning;
    private int mNetworkStatus;
    /**
     * stopUpload sets this flag and startScanningMedia clears it. mediaScanningEnd reads it, so a
     * stop that lands during a scan keeps the upload from starting.
     */
    private boolean mcancel;
    /**
     * Holds one of the STATUS_ constants. getAutoUploadStatus reports it to callers.
     */
    private int mUploadStatus;

    public static final String ACTION_BROADCAST_AUTOUPLOADTASK = "com.nornevik.broadcast.autouploadtask";
    public static final String ACTION_BROADCAST_UNAUTOUPLOADTASK = "com.nornevik.broadcast.unautouploadtask";

    /**
     * STATUS_SCANING_DONE also serves as the idle value: stopUpload sets it when no upload is
     * running.
     */
    public static final int STATUS_SCANING_DONE = 4;
    public static final int STATUS_SCANNING = 1;
    public static final int STATUS_UPLOAD = 2;
    public static final int STATUS_USER_SPACE_FULL = 3;
    public static final int STATUS_UPLOAD_DONE = 5;

    private AutoUploadManager() {
        mAutoUploadEntity = AutoUploadEntity.getInstance();
        // Registration lasts until onDestroy unregisters this instance.
        ConnectionMonitor.registerConnectionMonitor(this);
    }

    /**
     * After onDestroy sets mInstance to null, the next call builds a new manager, which registers
     * with ConnectionMonitor again.
     */
    public synchronized static AutoUploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new AutoUploadManager();
        }
        return mInstance;
    }

    public void onDestroy() {
        mDestroy = true;
        AutoUploadTask.getInstance().removeListener(mMyAutoUploadListener);
        // mUpload is true only between uploadTaskStarted and uploadTaskDone, so the task is
        // destroyed only while a run is in progress.
        if (mUpload) {
            AutoUploadTask.getInstance().onDestroy();
        }
        ConnectionMonitor.unregisterConnectionMonitor(this);
        mListeners.clear();
        mListenersMap.clear();
        MediaScanning.getInstance().onDestroy();
        if (mAutoUploadEntity != null)
            mAutoUploadEntity.onDestory();
        // The inner listeners check mInstance before dispatching, so callbacks that arrive after
        // this line notify no one.
        mInstance = null;
    }

    public void addListener(AutoUploadManagerListener listener) {
        // A listener that is already registered is ignored, so each listener gets each event once.
        if (!isActiveListener(listener)) {
            mListenersMap.put(listener, this);
        }
    }

    public void removeListener(AutoUploadManagerListener listener) {
        if (isActiveListener(listener)) {
            mListenersMap.remove(listener);
        }
    }

    public boolean isActiveListener(AutoUploadManagerListener listener) {
        return mListenersMap.containsKey(listener);
    }

    @Override
    public void connectionStateChanged(int state) {
        Log.info(TAG, "connectionStateChanged state=" + state);
        mNetworkStatus = state;
        // State 1 asks the service to run the auto upload command. State 3 does the same only when
        // netIsEnough holds; otherwise it stops the run, unless the run is manual. States -1, 0
        // and 2 record the time and stop. Any other state does nothing. Example: state 3 arrives
        // while netIsEnough is false and mManualUpload is true, so nothing changes and the manual
        // run continues.
        switch (mNetworkStatus) {
            case 1:
                if (NornevikServiceManager.getInstance().getNornevikService() != null)
                    NornevikServiceManager.getInstance().getNornevikService().autoUploadCommand(false);
                break;
            case 3:
                if (AutoBackupUtil.getInstance().netIsEnough()
                        && NornevikServiceManager.getInstance().getNornevikService() != null) {
                    NornevikServiceManager.getInstance().getNornevikService().autoUploadCommand(false);
                } else {
                    if (!mManualUpload)
                        stopUpload();
                }
                break;
            case -1:
            case 0:
            case 2:
                recordNetworkLastTime();
                stopUpload();
                break;
        }
    }

    private void recordNetworkLastTime() {
        AutoBackupSettingInfo sAutoSettingInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo();
        // The timestamp is stored and saved to preferences only when the current network fails
        // netIsEnough.
        if (!AutoBackupUtil.getInstance().netIsEnough()) {
            sAutoSettingInfo.setLastConnectNet(System.currentTimeMillis());
            NornevikAppRuntime.getInstance().getUserInfoPreference().save();
        }
    }

    /**
     * Reads the app-wide static flag that batteryStart and batteryEnd set.
     */
    public boolean getBattery() {
        return NorneVikApp.mIsBattery;
    }

    public void batteryChanged() {
        // The run stops only when all three hold: it is not manual, the battery flag is false, and
        // electricIsEnough fails.
        if (!mManualUpload && !getBattery() && !AutoBackupUtil.getInstance().electricIsEnough())
            stopUpload();
    }

    public void batteryStart() {
        // The flag is set before the command, so the service sees the new battery state.
        NorneVikApp.mIsBattery = true;
        if (NornevikServiceManager.getInstance().getNornevikService() != null)
            NornevikServiceManager.getInstance().getNornevikService().autoUploadCommand(false);
    }

    public void batteryEnd() {
        NorneVikApp.mIsBattery = false;
        // Ending the battery state re-checks whether the current run may continue.
        batteryChanged();
    }

    public void startAutoUpload() {
        // Nothing happens unless the user is logged in and the SD card is available. Anything
        // thrown while starting the scan is printed and swallowed, so callers never see it.
        if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin()) {
            if (Common.isSDCardAvailable()) {
                try {
                    startScanningMedia();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    public void startManualUpload() {
        // A manual request is refused while an upload, another manual run or a scan is in
        // progress. Setting mManualUpload skips the net and electric tests in checkEnvironment, as
        // well as the stops on network state 3 and on battery changes.
        if (Common.isSDCardAvailable() && !mUpload && !mManualUpload && !mScanning) {
            mManualUpload = true;
            startScanningMedia();
        }
    }

    public void stopUpload() {
        Log.info(TAG, "stopUpload");
        // The cancel flag is set first, so a scan that ends after this call does not go on to
        // upload.
        mcancel = true;
        if (MediaScanning.getInstance().scanningGoing()) {
            MediaScanning.getInstance().onDestroy();
        }
        // While an upload runs, the status is left for the upload callbacks to set.
        if (mUpload) {
            AutoUploadTask.getInstance().stopUploadTask();
        } else {
            mUploadStatus = STATUS_SCANING_DONE;
        }
    }

    private void startScanningMedia() {
        // Clears any earlier cancel, so this scan may lead to an upload.
        mcancel = false;
        MediaScanning.getInstance().addListener(mMyMediaScanningListener);
        MediaScanning.getInstance().scanning();
    }

    /**
     * Upload goes ahead only if auto backup is on, the run is manual or both net and electric are
     * enough, and at least one item is pending. The pending count comes from
     * refreshAutoUploadEntity. Example: a manual run with 5 pending on a weak network gives true,
     * while an automatic run with 0 pending gives false.
     */
    private boolean checkEnvironment() {
        return AutoBackupUtil.getInstance().isOpenAutoBackup()
                && (mManualUpload || (AutoBackupUtil.getInstance().netIsEnough() && AutoBackupUtil.getInstance()
                .electricIsEnough())) && (mAutoUploadEntity.getUnUploadNumber() != 0);
    }

    private void startUpload() {
        // The listener is added before the start, so the start callbacks reach this manager.
        AutoUploadTask.getInstance().addListener(mMyAutoUploadListener);
        AutoUploadTask.getInstance().startUploadTask();
    }

    public int getAutoUploadStatus() {
        return mUploadStatus;
    }

    class MyMediaScanningListener implements MediaScanningListener {
        /**
         * Used only to log how long the scan took.
         */
        long debugScanTime;

        @Override
        public void mediaScanningStart() {
            debugScanTime = System.currentTimeMillis();
            mScanning = true;
            // A scan that starts while an upload runs does not broadcast or change the status.
            if (!mUpload) {
                NorneVikApp.getInstance().getApplicationContext()
                        .sendBroadcast(new Intent(ACTION_BROADCAST_AUTOUPLOADTASK));
                mUploadStatus = STATUS_SCANNING;
                if (mInstance != null)
                    mInstance.mediaScanningStart();
            }
        }

        @Override
        public void mediaScanningEnd() {
            Log.info("statistic_time",
                    " auto upload media scan spend time = " + (System.currentTimeMillis() - debugScanTime));
            mScanning = false;
            // The counts must be refreshed first, because checkEnvironment reads the pending
            // number.
            refreshAutoUploadEntity();
            if (!mUpload) {
                mUploadStatus = STATUS_SCANING_DONE;
                // When the upload starts here, listeners get no scan-end event, and mManualUpload
                // stays set until aotuUploadTaskDone clears it.
                if (checkEnvironment() && !mcancel) {
                    startUpload();
                } else {
                    if (mInstance != null)
                        mInstance.mediaScanningEnd();
                }
            }
        }
    }

    class MyAutoUploadListener implements AutoUploadListener {
        @Override
        public void startConnecting(NornevikContent.AutoUploadTask task) {
            if (mInstance != null) {
                // The current task is stored in the shared entity, which is what listeners
                // receive.
                mAutoUploadEntity.setCurrentUploadTask(task);
                if (mInstance != null)
                    mInstance.autoUploadStarted();
            }
        }

        @Override
        public void uploadStarted(NornevikContent.AutoUploadTask task) {

        }

        @Override
        public void uploadProgress(NornevikContent.AutoUploadTask task, long size) {
            if (mInstance != null) {
                // Uses the same lock as refreshAutoUploadEntity and the success path below, so the
                // entity is not changed in the middle of a count refresh.
                synchronized (mInstance) {
                    mAutoUploadEntity.setCurrentUploadTaskProgress(size);
                }
                if (mInstance != null)
                    mInstance.autoUploadProgress();
            }
        }

        @Override
        public void uploadEnded(NornevikContent.AutoUploadTask task) {

        }

        @Override
        public void endConnecting(NornevikContent.AutoUploadTask task, UploadException result) {
            // A null exception means the item uploaded successfully.
            boolean success = result == null ? true : false;
            if (mInstance != null) {
                if (success) {
                    synchronized (mInstance) {
                        // The task row is deleted and the mapping row marked uploaded=1. The next
                        // refresh therefore counts this item as uploaded and no longer as pending.
                        mAutoUploadEntity.upldateUploadProgressSize();
                        NornevikContent.AutoUploadTask.deleteTask(task.mId, NorneVikApp.getInstance()
                                .getApplicationContext());
                        ContentValues svalue = new ContentValues();
                        svalue.put("uploaded", 1);
                        NornevikContent.AutoUploadMapping.update(NorneVikApp.getInstance().getApplicationContext(),
                                NornevikContent.AutoUploadMapping.CONTENT_URI, task.mAutoUploadMapping, svalue);
                    }
                } else {
                    mAutoUploadEntity.setUploadException(result);
                    // these upload error codes stop the whole auto upload run
                    switch (result.getCode()) {
                        case 2:
                        case 7:
                        case 9:
                            // These codes end the run with STATUS_USER_SPACE_FULL. For any other
                            // code, the exception is only recorded and the run continues.
                            mUploadStatus = STATUS_USER_SPACE_FULL;
                            stopUpload();
                            break;
                    }
                }
                if (mInstance != null)
                    mInstance.autoUploadEnd();
            }
        }

        @Override
        public void uploadTaskDone() {
            mUpload = false;
            // Keeps STATUS_USER_SPACE_FULL, so listeners can tell why the run ended.
            if (mUploadStatus != STATUS_USER_SPACE_FULL)
                mUploadStatus = STATUS_UPLOAD_DONE;
            if (mInstance != null)
                mInstance.aotuUploadTaskDone();
            NorneVikApp.getInstance().getApplicationContext().sendBroadcast(new Intent(ACTION_BROADCAST_UNAUTOUPLOADTASK));

        }

        @Override
        public void uploadTaskStarted() {
            NorneVikApp.getInstance().getApplicationContext()
                    .sendBroadcast(new Intent(ACTION_BROADCAST_AUTOUPLOADTASK));
            // Progress is reset before the run is flagged as uploading and listeners are told.
            mAutoUploadEntity.resetProgress();
            mUpload = true;
            mUploadStatus = STATUS_UPLOAD;
            if (mInstance != null)
                mInstance.autoUploadTaskStarted();
        }
    }

    private void mediaScanningStart() {
        // Each dispatch helper does nothing once onDestroy has set mDestroy.
        if (!mDestroy) {
            Log.info(TAG, "mediaScanningStart");
            for (AutoUploadManagerListener listener : mListeners) {
                listener.mediaScanningStart();
            }
        }
    }

    private void mediaScanningEnd() {
        if (!mDestroy) {
            // A scan end reaches this helper only when no upload follows, so the manual run is
            // over here.
            mManualUpload = false;
            Log.info(TAG, "mediaScanningEnd");
            for (AutoUploadManagerListener listener : mListeners) {
                listener.mediaScanningEnd(mAutoUploadEntity);
            }
        }
    }

    private void autoUploadTaskStarted() {
        if (!mDestroy) {
            Log.info(TAG, "autoUploadTaskStarted");
            for (AutoUploadManagerListener listener : mListeners) {
                listener.autoUploadTaskStarted(mAutoUploadEntity);
            }
        }
    }

    private void autoUploadStarted() {
        if (!mDestroy) {
            Log.info(TAG, "autoUploadStarted");
            for (AutoUploadManagerListener listener : mListeners) {
                listener.autoUploadStarted(mAutoUploadEntity);
            }
        }
    }

    private void autoUploadProgress() {
        if (!mDestroy) {
            for (AutoUploadManagerListener listener : mListeners) {
                listener.autoUploadProgress(mAutoUploadEntity);
            }
        }
    }

    private void autoUploadEnd() {
        // The log line is written even after destroy; only the dispatch is skipped.
        Log.info(TAG, "autoUploadEnd");
        if (!mDestroy) {
            for (AutoUploadManagerListener listener : mListeners) {
                listener.autoUploadEnd(mAutoUploadEntity);
            }
        }
    }

    private void aotuUploadTaskDone() {
        if (!mDestroy) {
            Log.info(TAG, "aotuUploadTaskDone mUploadStatus=" + getAutoUploadStatus());
            // Ends the manual run, so startManualUpload can be accepted again.
            mManualUpload = false;
            for (AutoUploadManagerListener listener : mListeners) {
                listener.aotuUploadTaskDone(mAutoUploadEntity);
            }
        }
    }

    // mimetype 1 is image, 2 is video
    private void refreshAutoUploadEntity() {
        // Uses the singleton as the lock, the same one taken by the progress and success
        // callbacks.
        synchronized (mInstance) {
            // Pending counts and sizes come from the task table, grouped by mimetype. Uploaded
            // counts and sizes come from mapping rows with uploaded=1. Example: pending images of
            // 100, 200 and 300 bytes plus 2 pending videos give unUploadNumber 5 and
            // unUploadImageSize 600.
            int sunUploadImage = NornevikContent.AutoUploadTask.count(NorneVikApp.getInstance().getApplicationContext(),
                    NornevikContent.AutoUploadTask.CONTENT_URI, "mimetype=?",
                    new String[]{String.valueOf(1)});
            int sunUploadVideo = NornevikContent.AutoUploadTask.count(NorneVikApp.getInstance().getApplicationContext(),
                    NornevikContent.AutoUploadTask.CONTENT_URI, "mimetype=?",
                    new String[]{String.valueOf(2)});
            long sunUploadImageSize = NornevikContent.AutoUploadTask.sumbylong(NorneVikApp.getInstance()
                            .getApplicationContext(), NornevikContent.AutoUploadTask.CONTENT_URI,
                    "filesize", "mimetype=?",
                    new String[]{String.valueOf(1)});
            long sunUploadVideoSize = NornevikContent.AutoUploadTask.sumbylong(NorneVikApp.getInstance()
                            .getApplicationContext(), NornevikContent.AutoUploadTask.CONTENT_URI,
                    "filesize", "mimetype=?",
                    new String[]{String.valueOf(2)});

            int sTatolUploadImage = NornevikContent.AutoUploadMapping.count(NorneVikApp.getInstance().getApplicationContext(),
                    NornevikContent.AutoUploadMapping.CONTENT_URI, "mimetype=? and uploaded=?",
                    new String[]{String.valueOf(1), "1"});
            int sTatolUploadVideo = NornevikContent.AutoUploadMapping.count(NorneVikApp.getInstance().getApplicationContext(),
                    NornevikContent.AutoUploadMapping.CONTENT_URI, "mimetype=? and uploaded=?",
                    new String[]{String.valueOf(2), "1"});
            long sTatolUploadImageSize = NornevikContent.AutoUploadMapping.sumbylong(NorneVikApp.getInstance()
                            .getApplicationContext(), NornevikContent.AutoUploadMapping.CONTENT_URI, "filesize",
                    "mimetype=? and uploaded=?",
                    new String[]{String.valueOf(1), "1"});
            long sTatolUploadVideoSize = NornevikContent.AutoUploadMapping.sumbylong(NorneVikApp.getInstance()
                            .getApplicationContext(), NornevikContent.AutoUploadMapping.CONTENT_URI, "filesize",
                    "mimetype=? and uploaded=?",
                    new String[]{String.valueOf(2), "1"});
            mAutoUploadEntity.setTatolUploadImageNumber(sTatolUploadImage);
            mAutoUploadEntity.setTatolUploadVideoNumber(sTatolUploadVideo);
            // Each total is the image value plus the video value.
            mAutoUploadEntity.setTatolUploadNumber(sTatolUploadImage + sTatolUploadVideo);
            mAutoUploadEntity.setTatolUploadImageSize(sTatolUploadImageSize);
            mAutoUploadEntity.setTatolUploadVideoSize(sTatolUploadVideoSize);
            mAutoUploadEntity.setTatolUploadSize(sTatolUploadImageSize + sTatolUploadVideoSize);

            mAutoUploadEntity.setUnUploadImageNumber(sunUploadImage);
            mAutoUploadEntity.setUnUploadVideoNumber(sunUploadVideo);
            mAutoUploadEntity.setUnUploadNumber(sunUploadImage + sunUploadVideo);
            mAutoUploadEntity.setUnUploadImageSize(sunUploadImageSize);
            mAutoUploadEntity.setUnUploadVideoSize(sunUploadVideoSize);
            mAutoUploadEntity.setUnUploadSize(sunUploadImageSize + sunUploadVideoSize);
        }
    }
}
