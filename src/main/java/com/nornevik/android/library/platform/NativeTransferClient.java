/*
 * Gives the app one shared transfer client, created on first request under a lock. Its methods
 * queue thumbnail, download and upload work in native code, control tasks one at a time or by
 * transfer type, and look up local file paths. Adding a download or upload returns a long, and the
 * single-task cancel, pause and resume methods each take a long task. Progress and results go to
 * the delegate passed with each queued task.
 */
package com.nornevik.android.library.platform;

import android.content.Context;

import com.nornevik.sdk.NornevikTransferAPIDelegate;
import com.nornevik.sdk.NornevikTransferNativeAPI;

/**
 * Singleton wrapper over the native transfer SDK; each method forwards to
 * m_nativeNornevikTransferAPIJni.
 */
public class NativeTransferClient extends NornevikTransferNativeAPI {

    public static NativeTransferClient sInstance;

    /**
     * Synchronized on the class, so concurrent first calls still build only one client; the
     * context is used only on that first call.
     */
    public static synchronized NativeTransferClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NativeTransferClient(context);
        }
        return sInstance;
    }

    protected NativeTransferClient(Context context) {
        super(context);
    }


    public void downloadThumbnail(String serverPath, String fileId, String zoom, NornevikTransferAPIDelegate delegate) {
        super.nativeAddThumbnailTask(m_nativeNornevikTransferAPIJni, serverPath, fileId, zoom, delegate);
    }

    /**
     * Returns the path string straight from native code instead of through a delegate.
     */
    public String getThumbnailPath(String field, String zoom) {
        return super.nativeGetThumbnailPath(m_nativeNornevikTransferAPIJni, field, zoom);
    }


    public long addDownlaodTask(String serverPath, String targetPath, String fileId
            , long offsetBytes, long totoalBytes, NornevikTransferAPIDelegate delegate) {
        // The arguments, offset and total byte counts included, are passed to native code as
        // given; the long it returns is handed back to the caller.
        return nativeAddDownloadTask(m_nativeNornevikTransferAPIJni, serverPath, targetPath
                , fileId, offsetBytes, totoalBytes, delegate);
    }


    public long addUploadTask(String serverPath, String localPath, NornevikTransferAPIDelegate delegate) {
        return nativeAddUploadTask(m_nativeNornevikTransferAPIJni, serverPath, localPath, delegate);
    }

    public void cancelAll(int transferType) {
        nativeCancelAll(m_nativeNornevikTransferAPIJni, transferType);
    }

    public void cancelTask(long task) {
        nativeCancelTask(m_nativeNornevikTransferAPIJni, task);
    }

    public void pauseAll(int transferType) {
        nativePauseAll(m_nativeNornevikTransferAPIJni, transferType);
    }

    public void pauseTask(long task) {
        nativePauseTask(m_nativeNornevikTransferAPIJni, task);
    }

    public void resumeAll(int transferType) {
        nativeResumeAll(m_nativeNornevikTransferAPIJni, transferType);
    }

    public void resumeTask(long task) {
        nativeResumeTask(m_nativeNornevikTransferAPIJni, task);
    }


    /**
     * Reads the stored download task records from native code and returns them as a plain Object
     * array.
     */
    public Object[] getNativeDownloadTasks() {

        return nativeReadDownloadTaskFromDB(m_nativeNornevikTransferAPIJni);
    }

    public String getResultPath(String fieldId) {
        return nativeGetFilePath(m_nativeNornevikTransferAPIJni, fieldId);
    }
}
