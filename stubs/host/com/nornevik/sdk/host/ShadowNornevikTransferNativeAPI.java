// Stand-in for the native transfer engine of libnornevik_sdk behind
// com.nornevik.sdk.NornevikTransferNativeAPI, which cannot be had: a Robolectric shadow of its
// native methods. Downloads GET /sdk/download and uploads POST /sdk/upload on the local server
// (SdkHttp), and report start, progress, pause, cancel, completion and errors through the same
// onTransferCallback -> NornevikTransferAPIDelegate path the native engine used.
package com.nornevik.sdk.host;

import android.content.Context;

import com.nornevik.sdk.NornevikTransferAPIDelegate;
import com.nornevik.sdk.NornevikTransferNativeAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NornevikTransferNativeAPI.class)
public class ShadowNornevikTransferNativeAPI {

    private static final int START = 0, CANCEL = 2, PAUSE = 3, COMPLETE = 4, ERROR = 5, PROGRESS = 6;
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2);
    private static final AtomicLong sNextId = new AtomicLong(1);

    /** Tasks not yet completed or cancelled, in the order they were added. */
    private final Map<Long, Task> mTasks = new LinkedHashMap<Long, Task>();

    @RealObject
    private NornevikTransferNativeAPI mReal;

    private class Task implements Runnable {
        final boolean upload;
        final String cloudPath;
        final String localPath;
        final String fileId;
        final long total;
        final NornevikTransferAPIDelegate delegate;
        final long id = sNextId.getAndIncrement();
        volatile int stop = -1; // PAUSE or CANCEL when asked to stop

        Task(boolean upload, String cloudPath, String localPath, String fileId, long total, NornevikTransferAPIDelegate delegate) {
            this.upload = upload;
            this.cloudPath = cloudPath;
            this.localPath = localPath;
            this.fileId = fileId;
            this.total = total;
            this.delegate = delegate;
        }

        @Override
        public void run() {
            callback(this, START, 0, null);
            try {
                HttpURLConnection conn;
                InputStream in;
                OutputStream out;
                long done;
                long size;
                String query = "?path=" + SdkHttp.enc(cloudPath) + "&" + SdkHttp.sessionQuery();
                if (upload) {
                    File src = new File(localPath);
                    size = src.length();
                    done = 0;
                    conn = SdkHttp.open(SdkHttp.base() + "/sdk/upload" + query);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setFixedLengthStreamingMode(size);
                    in = new FileInputStream(src);
                    out = conn.getOutputStream();
                } else {
                    File dst = new File(localPath);
                    done = dst.exists() ? dst.length() : 0;
                    size = total;
                    conn = SdkHttp.open(SdkHttp.base() + "/sdk/download" + query + "&fileId=" + SdkHttp.enc(fileId));
                    if (done > 0) {
                        conn.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    in = conn.getInputStream();
                    if (done > 0 && conn.getResponseCode() != 206) {
                        done = 0;
                    }
                    out = new FileOutputStream(dst, done > 0);
                }
                long begin = System.currentTimeMillis();
                long started = done;
                byte[] buf = new byte[64 * 1024];
                for (int n; stop < 0 && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    long ms = Math.max(1, System.currentTimeMillis() - begin);
                    callback(this, PROGRESS, 0, new Object[]{id, done, (int) ((done - started) * 1000 / ms),
                            size > 0 ? (double) done / size : 0d});
                }
                in.close();
                out.close();
                if (stop < 0 && upload && conn.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                conn.disconnect();
                if (stop >= 0) {
                    callback(this, stop, 0, null);
                } else {
                    synchronized (mTasks) {
                        mTasks.remove(id);
                    }
                    callback(this, COMPLETE, 0, null);
                }
            } catch (Exception e) {
                callback(this, ERROR, -1, null);
            }
        }
    }

    private void callback(Task task, int type, int errCode, Object data) {
        ReflectionHelpers.callInstanceMethod(NornevikTransferNativeAPI.class, mReal, "onTransferCallback",
                ClassParameter.from(Object.class, task.delegate), ClassParameter.from(int.class, type),
                ClassParameter.from(int.class, errCode), ClassParameter.from(Object.class, data));
    }

    private long add(Task task) {
        synchronized (mTasks) {
            mTasks.put(task.id, task);
        }
        WORKERS.execute(task);
        return task.id;
    }

    @Implementation
    protected long nativeInitializeTransferAPI(Context context, Object aThis) {
        return 1;
    }

    @Implementation
    protected void nativeFinalizeTransferAPI(long context) {
    }

    @Implementation
    protected long nativeAddDownloadTask(long c, String cloudPath, String savePath, String fileId, long offset, long fileSize,
                                         NornevikTransferAPIDelegate delegate) {
        return add(new Task(false, cloudPath, savePath, fileId, fileSize, delegate));
    }

    @Implementation
    protected long nativeAddUploadTask(long c, String localPath, String cloudPath, NornevikTransferAPIDelegate delegate) {
        return add(new Task(true, cloudPath, localPath, null, 0, delegate));
    }

    @Implementation
    protected void nativePauseTask(long c, long taskId) {
        stop(taskId, PAUSE);
    }

    @Implementation
    protected void nativeCancelTask(long c, long taskId) {
        stop(taskId, CANCEL);
    }

    /** A paused task starts again as a new run that continues from what is on disk. */
    @Implementation
    protected void nativeResumeTask(long c, long taskId) {
        Task old;
        synchronized (mTasks) {
            old = mTasks.get(taskId);
        }
        if (old != null && old.stop == PAUSE) {
            Task again = new Task(old.upload, old.cloudPath, old.localPath, old.fileId, old.total, old.delegate);
            synchronized (mTasks) {
                mTasks.remove(taskId);
                mTasks.put(taskId, again);
            }
            WORKERS.execute(again);
        }
    }

    @Implementation
    protected void nativePauseAll(long c, int type) {
        for (long id : ids(type)) {
            stop(id, PAUSE);
        }
    }

    @Implementation
    protected void nativeResumeAll(long c, int type) {
        for (long id : ids(type)) {
            nativeResumeTask(c, id);
        }
    }

    @Implementation
    protected void nativeCancelAll(long c, int type) {
        for (long id : ids(type)) {
            stop(id, CANCEL);
        }
    }

    /** Unfinished downloads as {cloud path, local path, bytes on disk}. */
    @Implementation
    protected Object[] nativeReadDownloadTaskFromDB(long c) {
        List<Object> list = new ArrayList<Object>();
        synchronized (mTasks) {
            for (Task t : mTasks.values()) {
                if (!t.upload) {
                    list.add(new Object[]{t.cloudPath, t.localPath, new File(t.localPath).length()});
                }
            }
        }
        return list.toArray();
    }

    private void stop(long taskId, int how) {
        synchronized (mTasks) {
            Task t = mTasks.get(taskId);
            if (t != null) {
                t.stop = how;
                if (how == CANCEL) {
                    mTasks.remove(taskId);
                }
            }
        }
    }

    /** Task ids of one NornevikTransferNativeAPI.TransferType ordinal (DOWNLOAD, UPLOAD, ALL). */
    private List<Long> ids(int type) {
        List<Long> ids = new ArrayList<Long>();
        synchronized (mTasks) {
            for (Task t : mTasks.values()) {
                if (type == NornevikTransferNativeAPI.TransferType.ALL.ordinal() || t.upload == (type == NornevikTransferNativeAPI.TransferType.UPLOAD.ordinal())) {
                    ids.add(t.id);
                }
            }
        }
        return ids;
    }
}
