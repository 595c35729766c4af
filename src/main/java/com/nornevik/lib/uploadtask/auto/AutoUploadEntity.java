/*
 * Holds process-wide state for automatic uploads: the current task, its byte progress and last
 * UploadException, and counts and byte sizes of uploaded and pending files, split into images
 * (mime type 1) and videos (mime type 2). setCurrentUploadTask arms a newly seen task, and
 * upldateUploadProgressSize then moves that task's size and count from the pending totals to the
 * uploaded ones. The bulk setters install absolute values that those moves adjust. AutoBackupUtil
 * reads the pending number and size when deciding on prompts.
 */
package com.nornevik.lib.uploadtask.auto;

import com.nornevik.lib.exception.UploadException;
import com.nornevik.lib.provider.NornevikContent;

public class AutoUploadEntity {
    private static AutoUploadEntity mInstance;

    /**
     * Null before any task is set and after resetProgress; the file getters below then return 1,
     * null or 0.
     */
    private NornevikContent.AutoUploadTask mCurrentUploadTask;
    private long mCurrentUploadTaskProgress;
    private UploadException mUploadException;
    private int mTatolUploadNumber;
    private int mTatolUploadImageNumber;
    private int mTatolUploadVideoNumber;
    private long mTatolUploadSize;
    private long mTatolUploadImageSize;
    private long mTatolUploadVideoSize;
    private int mUnUploadNumber;
    private int mUnUploadImageNumber;
    private int mUnUploadVideoNumber;
    private long mUnUploadSize;
    private long mUnUploadImageSize;
    private long mUnUploadVideoSize;
    /**
     * Set when a task with a new id becomes current and cleared once the counters move, so
     * repeated calls for one task count it a single time.
     */
    private boolean mupdateProgress;

    // mime type 1 is image, 2 is video
    public int getMimiType() {
        return null == mCurrentUploadTask ? 1 : mCurrentUploadTask.mMimiType;
    }

    public String getGcid() {
        return null == mCurrentUploadTask ? null : mCurrentUploadTask.gcid;
    }

    public String getDjangoId() {
        return null == mCurrentUploadTask ? null : mCurrentUploadTask.djangoId;
    }

    public String getFilePath() {
        return null == mCurrentUploadTask ? null : mCurrentUploadTask.mFilePath;
    }

    public long getFileSize() {
        return null == mCurrentUploadTask ? 0 : mCurrentUploadTask.mFileSize;
    }

    public String getFileName() {
        return null == mCurrentUploadTask ? null : mCurrentUploadTask.mFileName;
    }

    public static synchronized AutoUploadEntity getInstance() {
        if (null == mInstance) {
            mInstance = new AutoUploadEntity();
        }

        return mInstance;
    }

    private AutoUploadEntity(){
    }

    /**
     * Drops the shared instance, so the next getInstance builds a fresh one with every counter at
     * zero; holders of the old object keep its values.
     */
    public void onDestory() {
        mInstance = null;
    }

    /**
     * Sizes and counts move from pending to uploaded only once per task, guarded by
     * mupdateProgress.
     */
    public synchronized void upldateUploadProgressSize() {
        // Example: 10 files and 50 MB pending, current image of 5 MB. One call adds 1 and 5 MB to
        // uploaded and leaves 9 files and 45 MB pending. A mime type other than 1 or 2 changes
        // only the overall totals.
        if (null != mCurrentUploadTask && mupdateProgress) {
            mTatolUploadSize += mCurrentUploadTask.mFileSize;
            mUnUploadSize -= mCurrentUploadTask.mFileSize;
            if (mCurrentUploadTask.mMimiType == 1) {
                mUnUploadImageSize -= mCurrentUploadTask.mFileSize;
                mTatolUploadImageSize += mCurrentUploadTask.mFileSize;
            } else if (mCurrentUploadTask.mMimiType == 2) {
                mUnUploadVideoSize -= mCurrentUploadTask.mFileSize;
                mTatolUploadVideoSize += mCurrentUploadTask.mFileSize;
            }

            if (mupdateProgress) {
                mupdateProgress = false;
                mTatolUploadNumber++;
                mUnUploadNumber--;
                if (mCurrentUploadTask.mMimiType == 1) {
                    mUnUploadImageNumber--;
                    mTatolUploadImageNumber++;
                } else if (mCurrentUploadTask.mMimiType == 2) {
                    mUnUploadVideoNumber--;
                    mTatolUploadVideoNumber++;
                }
            }
        }
    }

    /**
     * Because the current task becomes null, setting the same task again afterwards arms the flag
     * and counts it a second time.
     */
    public synchronized void resetProgress() {
        mUploadException = null;
        mCurrentUploadTask = null;
        mCurrentUploadTaskProgress = 0;
    }

    public synchronized void setUploadException(UploadException result) {
        mUploadException = result;
    }

    /**
     * A null task is ignored; a task with the current mId leaves the flag untouched.
     */
    public synchronized void setCurrentUploadTask(NornevikContent.AutoUploadTask task) {
        if (null == task) {
            return;
        }

        if (null == mCurrentUploadTask ||
            mCurrentUploadTask.mId != task.mId) {
            mCurrentUploadTask = task;
            mupdateProgress = true;
        }
    }

    public synchronized void setCurrentUploadTaskProgress(long progress) {
        mCurrentUploadTaskProgress = progress;
    }

    public UploadException getUploadException() {
        return mUploadException;
    }

    public NornevikContent.AutoUploadTask getCurrentUploadTask() {
        return mCurrentUploadTask;
    }

    public long getCurrentUploadTaskProgress() {
        return mCurrentUploadTaskProgress;
    }

    /**
     * Overwrites the value; upldateUploadProgressSize then adds to whatever was last set here.
     */
    public synchronized void setTatolUploadNumber(int number) {
        mTatolUploadNumber = number;
    }

    public synchronized void setTatolUploadImageNumber(int number) {
        mTatolUploadImageNumber = number;
    }

    public synchronized void setTatolUploadVideoNumber(int number) {
        mTatolUploadVideoNumber = number;
    }

    public synchronized void setTatolUploadSize(long size) {
        mTatolUploadSize = size;
    }

    public synchronized void setTatolUploadImageSize(long size) {
        mTatolUploadImageSize = size;
    }

    public synchronized void setTatolUploadVideoSize(long size) {
        mTatolUploadVideoSize = size;
    }

    public int getTatolUploadNumber() {
        return mTatolUploadNumber;
    }

    public int getTatolUploadImageNumber() {
        return mTatolUploadImageNumber;
    }

    public int getTatolUploadVideoNumber() {
        return mTatolUploadVideoNumber;
    }

    public long getTatolUploadSize() {
        return mTatolUploadSize;
    }

    public long getTatolUploadImageSize() {
        return mTatolUploadImageSize;
    }

    public long getTatolUploadVideoSize() {
        return mTatolUploadVideoSize;
    }

    /**
     * Pending values set here are decremented per finished task, with no check against going below
     * zero.
     */
    public synchronized void setUnUploadNumber(int number) {
        mUnUploadNumber = number;
    }

    public synchronized void setUnUploadImageNumber(int number) {
        mUnUploadImageNumber = number;
    }

    public synchronized void setUnUploadVideoNumber(int number) {
        mUnUploadVideoNumber = number;
    }

    public synchronized void setUnUploadSize(long size) {
        mUnUploadSize = size;
    }

    public synchronized void setUnUploadImageSize(long size) {
        mUnUploadImageSize = size;
    }

    public synchronized void setUnUploadVideoSize(long size) {
        mUnUploadVideoSize = size;
    }

    public int getUnUploadNumber() {
        return mUnUploadNumber;
    }

    public int getUnUploadImageNumber() {
        return mUnUploadImageNumber;
    }

    public int getUnUploadVideoNumber() {
        return mUnUploadVideoNumber;
    }

    public long getUnUploadSize() {
        return mUnUploadSize;
    }

    public long getUnUploadImageSize() {
        return mUnUploadImageSize;
    }

    public long getUnUploadVideoSize() {
        return mUnUploadVideoSize;
    }
}
