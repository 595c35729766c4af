/*
 * Runs one background worker thread that downloads thumbnails one at a time into a per-user cache
 * folder. Callers queue requests with addDownloadThumbnailTask into a map keyed by gcid plus type.
 * When the worker is idle, addTask posts a Command whose runnable picks a pending entry, makes up
 * to four download attempts, notifies every listener, removes the entry and then calls addTask
 * again to chain to the next one. Volatile flags for stop, cancel, busy and connection state are
 * shared between caller threads, connection callbacks and the worker. Bytes are written to a ".kb"
 * temporary file that is renamed to the final ".jpg" only after writing completes.
 */
package com.nornevik.android.library.legacy.downloadthumbnail;

import android.os.Build;
import android.text.TextUtils;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.api.ImageApi;
import com.taobao.django.client.io.DownloadResponseHelper;
import org.apache.commons.io.IOUtils;
import com.taobao.django.client.io.TransferredListener;
import com.taobao.django.client.io.output.ProgressOutputStream;
import com.taobao.django.client.module.req.ThumbnailsDownReq;
import com.taobao.django.client.module.resp.ThumbnailsDownResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;

/**
 * Serves both as the worker thread's body and as the connection listener that the constructor
 * registers.
 */
public class DownloadThumbnailTask implements Runnable, ConnectionListener {

    private static final String TAG = DownloadThumbnailTask.class.getSimpleName();
    /**
     * Work queue for the worker; run() blocks in take() until addTask posts a Command.
     */
    private final BlockingQueue<Command> mCommands = new LinkedBlockingQueue<DownloadThumbnailTask.Command>();
    /**
     * Set by stopDownloadTask, onDestroy and connection loss, and cleared only when a new request
     * arrives while the worker is idle; it is checked before a task starts and after each attempt.
     */
    private volatile boolean mstopDownload;
    /**
     * Entry being processed by the worker; addTask queues a new command only while this is null.
     */
    private volatile DownloadThumbnail mcurrTask;
    /**
     * True while the worker runs a command; addDownloadThumbnailTask calls addTask only when it is
     * false, because a running command chains to the next entry itself.
     */
    private volatile boolean mBusy;
    private Command mcurrCommand;
    /**
     * True only inside the retry loop, so that cancelDownloadThumbnailTask flags the active
     * download and not one that has finished.
     */
    private volatile boolean mdownloadGoing;
    private Thread mThread;
    /**
     * Used as a concurrent set: the stored value is ignored and only the keys matter.
     */
    private ConcurrentHashMap<ThumbnailDownloadListener, Object> mListenersMap;
    /**
     * Pending requests, mapping key to the comma-joined record from getValue; every access except
     * the size check in getDownloadThumbnail synchronizes on this map.
     */
    private HashMap<String, String> mDownloadList;
    /**
     * Live keySet view of mListenersMap, so the callback loop sees additions and removals without
     * ConcurrentModificationException.
     */
    private Set<ThumbnailDownloadListener> mListeners;
    /**
     * counter, sumTime and sumTime1 feed only the timing log lines.
     */
    private int counter = 0;
    private long sumTime = 0;
    private long sumTime1 = 0;
    /**
     * Set when the active task is cancelled, and reset at the start of each task.
     */
    private volatile boolean mCancel = false;
    private volatile boolean mconnectionState;
    /**
     * Returned by checkDownload: true once a task starts, false when the worker finds nothing it
     * can run.
     */
    private volatile boolean mStartDownload;
    private DownloadResponseHelper downloadResponseHelper = new DownloadResponseHelper();

    private DjangoClient mDjangoClient = null;
    private ImageApi mImageApi = null;

    /**
     * Order matters: the network state and image API are read and the connection listener is
     * registered before the worker thread starts, so run() sees every field already assigned.
     */
    protected DownloadThumbnailTask() {

        mListenersMap = new ConcurrentHashMap<ThumbnailDownloadListener, Object>();
        mDownloadList = new HashMap<String, String>();
        mListeners = mListenersMap.keySet();
        mconnectionState = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
        mDjangoClient = NornevikAppRuntime.getInstance().getDjangoClient();
        mImageApi = mDjangoClient.getImageApi();
        ConnectionMonitor.registerConnectionMonitor(this);
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * A listener is stored at most once, however many times it is added.
     */
    public void addListener(ThumbnailDownloadListener listener) {
        if (!isActiveListener(listener)) {
            mListenersMap.put(listener, this);
        }
    }

    public void removeListener(ThumbnailDownloadListener listener) {
        mListenersMap.remove(listener);
    }

    public boolean isActiveListener(ThumbnailDownloadListener listener) {
        return mListenersMap.containsKey(listener);
    }

    /**
     * Interrupting the worker ends run() when it is blocked in take() or reaches the loop check
     * between commands.
     */
    public void onDestroy() {
        mstopDownload = true;
        stopDownloadTask();
        ConnectionMonitor.unregisterConnectionMonitor(this);
        mThread.interrupt();
        mThread = null;
    }

    /**
     * Joins the request fields with commas, for example ("g1", 2, "k", 7, "a.jpg", "d9") gives
     * "g1,2,k,7,a.jpg,d9"; getDownloadThumbnail splits it back, and field 2 is not read there.
     */
    private String getValue(String gcid, int type, String iconloaderkey, int id, String path,
            String sdjangoid) {
        StringBuilder sb = new StringBuilder();
        sb.append(gcid);
        sb.append(",");
        sb.append(type);
        sb.append(",");
        sb.append(iconloaderkey);
        sb.append(",");
        sb.append(id);
        sb.append(",");
        sb.append(path);
        sb.append(",");
        sb.append(sdjangoid);
        return sb.toString();
    }

    /**
     * The type is appended without a separator, so gcid "g1" and type 2 give "g12"; this is also
     * the key that listeners receive.
     */
    private String getKey(String gcid, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append(gcid);
        sb.append(type);
        return sb.toString();
    }

    /**
     * If the key is already pending, the first record is kept and the new one is dropped.
     */
    public void addDownloadThumbnailTask(String gcid, int type, String iconloaderkey, int id,
            String path, String sdjangoid) {
        String sValue = getValue(gcid, type, iconloaderkey, id, path, sdjangoid);
        String sKey = getKey(gcid, type);
        synchronized (mDownloadList) {
            if (!mDownloadList.containsKey(sKey)) {
                mDownloadList.put(sKey, sValue);
            }
        }
        // When the worker is busy nothing is queued here, because the running command picks up
        // this entry when it chains.
        if (!mBusy) {
            mstopDownload = false;
            addTask();
        }
    }

    /**
     * If the key matches the running download, mCancel stops the retry loop before its next
     * attempt and makes downloadThumbnail skip a request it has not sent yet. The pending entry is
     * removed in either case.
     */
    public void cancelDownloadThumbnailTask(String gcid, int type) {
        try {
            String sKey = getKey(gcid, type);
            if (mcurrTask != null && mdownloadGoing && mBusy) {
                if (sKey.equals(mcurrTask.key)) {
                    mCancel = true;
                }
            }
            synchronized (mDownloadList) {
                mDownloadList.remove(sKey);
            }
        } catch (Exception e) {
            Log.error(TAG, "cancelDownloadThumbnailTask() encountered exception!", e);
        }
    }

    /**
     * Only the first call after the flag was cleared has any effect: it drops all pending entries,
     * and the current attempt finishes before the retry loop sees the flag.
     */
    public void stopDownloadTask() {
        Log.info(TAG, "stopDownloadTask");
        if (!mstopDownload) {
            mstopDownload = true;
            if (mcurrTask != null) {

            }
            synchronized (mDownloadList) {
                mDownloadList.clear();
            }
        }
    }

    public boolean checkDownload() {
        return mStartDownload;
    }

    /**
     * Runs each queued command in turn at background priority until the thread is interrupted.
     */
    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (!Thread.interrupted()) {
            try {
                mcurrCommand = mCommands.take();
            } catch (InterruptedException e) {
                break;
            }
            if (mcurrCommand != null) {
                if (mcurrCommand.runnable != null) {
                    // mBusy brackets the runnable so that new requests do not queue a second
                    // command while one is running.
                    mBusy = true;
                    mcurrCommand.runnable.run();
                    mcurrCommand.runnable = null;
                    mcurrCommand = null;
                    mBusy = false;
                }
            }
        }
    }

    /**
     * Queues a command whose runnable executes on the worker thread.
     */
    private void addTask() {
        if (mcurrTask == null) {
            final Runnable sRunnable = new Runnable() {

                public void run() {

                    mcurrTask = getDownloadThumbnail();
                    // A task runs only when an entry exists, the network is connected and no stop
                    // is pending; otherwise the worker goes idle until the next request arrives.
                    if (mcurrTask != null && mconnectionState && !mstopDownload) {
                        if (!mStartDownload) {
                            mStartDownload = true;
                        }
                        mCancel = false;
                        boolean success = false;
                        mdownloadGoing = true;
                        // loadNumber is incremented before each attempt and the loop continues
                        // while it is below 4, so the counts 1, 2, 3 and 4 allow four attempts at
                        // most.
                        do {
                            mcurrTask.loadNumber++;
                            if (mCancel) {
                                break;
                            }
                            long sStartTime = System.currentTimeMillis();
                            counter++;
                            success = downloadThumbnail(mcurrTask.hostid, mcurrTask.type,
                                    mcurrTask.gcid, mcurrTask.djangoId, mcurrTask.path);

                            long sEndTime = System.currentTimeMillis() - sStartTime;
                            sumTime += sEndTime;
                            Log.info(
                                    "statistic_time",
                                    "download picture Thumbnail from request server to server response, spend sumtime= "
                                            + sumTime + ", count = " + counter);
                            Log.info(TAG,
                                    "downloadThumbnailTime="
                                            + (System.currentTimeMillis() - sStartTime)
                                            + " sSuccess=" + success + " path=" + mcurrTask.path);
                        } while (!success && !mstopDownload && mcurrTask != null
                                && mcurrTask.loadNumber < 4);
                        // Listeners are always told the outcome, and a cancelled or exhausted task
                        // reports false.
                        callbackDownloadThumbnail(success, mcurrTask.key);
                        synchronized (mDownloadList) {
                            mDownloadList.remove(mcurrTask.key);
                        }
                        mdownloadGoing = false;
                        mcurrTask = null;
                        // Called with mcurrTask already null, so a new command is queued and the
                        // pending map drains one entry at a time.
                        addTask();
                    } else {
                        mcurrTask = null;
                        mStartDownload = false;
                    }
                }
            };
            Command sCommand = null;
            try {
                sCommand = new Command();
                sCommand.runnable = sRunnable;
                sCommand.task = mcurrTask;
                // LinkedBlockingQueue.add throws IllegalStateException only when the queue is
                // full, and that case is swallowed here.
                mCommands.add(sCommand);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Runs on the worker thread and calls every listener that is registered at that moment.
     */
    public void callbackDownloadThumbnail(boolean success, String key) {
        for (ThumbnailDownloadListener listener : mListeners) {
            listener.DownloadThmbnail(success, key);
        }

    }

    /**
     * Takes the first key in HashMap iteration order, which is not insertion order. At least five
     * fields are required, and djangoId is set only when there are six. For example,
     * "g1,2,k,7,a.jpg," splits into five fields because split drops the trailing empty string, so
     * djangoId stays null. A parse failure is logged and null is returned.
     */
    public DownloadThumbnail getDownloadThumbnail() {

        try {
            DownloadThumbnail thumbnail = null;
            if (mDownloadList.size() > 0) {
                String sValue = null;
                String sKey = null;
                synchronized (mDownloadList) {
                    Iterator<String> sIterator = mDownloadList.keySet().iterator();
                    if (sIterator.hasNext()) {
                        sKey = sIterator.next();
                        sValue = mDownloadList.get(sKey);
                    }
                }
                if (sValue != null) {
                    String[] svalue = sValue.split(",");
                    if (svalue != null && svalue.length >= 5) {
                        String sgcid = svalue[0];
                        thumbnail = new DownloadThumbnail();
                        thumbnail.gcid = sgcid;
                        thumbnail.path = svalue[4];
                        thumbnail.hostid = Integer.parseInt(svalue[3]);
                        thumbnail.type = Integer.parseInt(svalue[1]);
                        thumbnail.key = sKey;
                        if (svalue.length == 6) {
                            thumbnail.djangoId = svalue[5];
                        }
                        return thumbnail;
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "getDownloadThumbnail", e);
        }
        return null;
    }

    /**
     * Downloads into localCacheDir/userDir/.thumbnail/gcid/sizeType.jpg, so gcid "g1" with
     * sizeType 2 gives ".../.thumbnail/g1/2.jpg", written first as "2.jpg.kb". It returns true
     * after the temporary file is written and renameTo is called, and false in every other case.
     */
    public boolean downloadThumbnail(int hostId, int sizeType, String gcid, String djangoId,
            String fileName) {
        String localCacheDir = NornevikAppRuntime.getInstance().localCacheDir;
        String thumbnailPath = localCacheDir + "/"
                + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir()
                + "/" + ".thumbnail" + "/" + gcid + "/" + sizeType + ".jpg";
        File sDir = new File(Common.getParentPathFromPath(thumbnailPath));
        if (!sDir.exists()) {
            sDir.mkdirs();
        }
        File destFile = new File(thumbnailPath + ".kb");
        // A leftover temporary file from an earlier attempt is removed so that this write starts
        // clean.
        if (destFile.exists()) {
            destFile.delete();
        }
        if (!mCancel) {
            String getGcid = gcid;
            ThumbnailsDownReq req = null;
            String type;
            // A non-empty djangoId switches the request to that id with the standardized type;
            // otherwise the gcid is used and a source is set on the request.
            if (!TextUtils.isEmpty(djangoId)) {
                type = Common.getDjangoStandardizedThumbnailType(sizeType);
                getGcid = djangoId;
                req = new ThumbnailsDownReq(djangoId, type);

            } else {
                type = Common.getThumbnailType(sizeType);
                req = new ThumbnailsDownReq(gcid, type);
                req.setSource("nornevik");
            }

            req.setUrlParameter(getStatistices(getGcid, fileName));
            long sstartTime = System.currentTimeMillis();
            ThumbnailsDownResp resp = mImageApi.downloadThumbnails(req);
            long spTime = System.currentTimeMillis() - sstartTime;
            sumTime1 += spTime;
            Log.info(
                    "statistic_time",
                    "download picture Thumbnail from request server to server response, spend sumtime= "
                            + sumTime1 + ", count = " + counter);
            if (resp != null && resp.isSuccess()) {
                try {
                    try {
                        HttpResponse httpResponse = resp.getResp();
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        if (inputStream != null) {
                            long debugWriteTime = System.currentTimeMillis();
                            writeSingleFile(destFile, inputStream);
                            Log.info(
                                    "statistic_time",
                                    "download picture Thumbnail write file spend time= "
                                            + (System.currentTimeMillis() - debugWriteTime));
                            File dest = new File(thumbnailPath);
                            destFile.renameTo(dest);
                            return true;
                        } else {
                            Log.error(TAG, "InputStream is null!");

                        }
                    } catch (Exception e) {
                        Log.error(TAG, "downloadThumbnail", e);
                        // A partly written temporary file is deleted so that the next attempt does
                        // not find stale bytes.
                        if (destFile != null && destFile.exists()) {
                            destFile.delete();
                        }
                    }
                } finally {
                    // The response is released whether writing succeeded or failed.
                    mDjangoClient.release(resp);
                }
            } else {
                Log.error(TAG, "InputStream download fail");
            }
        }
        return false;
    }

    /**
     * Builds "dID=..&uId=..&hID=..&gcid=..&cID=&name=..&model=..&manufacturer=..". cID is always
     * empty, and when dID is null the string starts with "&".
     */
    public String getStatistices(String sGcid, String fileName) {
        StringBuffer sb = new StringBuffer();
        UserInfo mUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        String dID = Common.getIMEI(NorneVikApp.getInstance().getBaseContext());
        String uId = mUserInfo.getUid();
        String hID = mUserInfo.getSid();
        String gcid = sGcid;
        String cID = "";
        String name = fileName;
        String model = Build.MODEL;
        String manufactureer = Build.MANUFACTURER;
        if (dID != null) {
            sb.append("dID").append("=").append(dID);
        }
        if (uId != null) {
            sb.append("&").append("uId").append("=").append(uId);
        }
        if (hID != null) {
            sb.append("&").append("hID").append("=").append(hID);
        }
        if (gcid != null) {
            sb.append("&").append("gcid").append("=").append(gcid);
        }
        if (cID != null) {
            sb.append("&").append("cID").append("=").append(cID);
        }
        if (name != null) {
            sb.append("&").append("name").append("=").append(name);
        }
        if (model != null) {
            sb.append("&").append("model").append("=").append(model);
        }
        if (manufactureer != null) {
            sb.append("&").append("manufacturer").append("=").append(manufactureer);
        }
        // Removes all whitespace from the whole string, so a model of "AB 12" becomes "AB12", and
        // spaces in the file name are dropped as well.
        return sb.toString().replaceAll("\\s*", "");
    }

    /**
     * Copies the stream into the file through a progress wrapper with an empty listener, and
     * closes only the output stream.
     */
    private void writeSingleFile(File destFile, InputStream inputStream) throws IOException {
        ProgressOutputStream pos = null;
        try {

            pos = new ProgressOutputStream(new FileOutputStream(destFile),
                    new TransferredListener() {
                        public void onTransferred(long transferredCount) {

                        }
                    });

            downloadResponseHelper.writeSingleFile(inputStream, pos);
        } finally {
            IOUtils.closeQuietly(pos);
        }

    }

    /**
     * Parsed form of a pending record; loadNumber counts the attempts made so far.
     */
    class DownloadThumbnail {
        public String gcid;
        public String key;
        public String path;
        public int loadNumber;
        public int hostid;
        public int type;
        public String djangoId;
    }

    public DownloadThumbnail getCurrentTask() {
        return mcurrTask;
    }

    /**
     * run() reads only runnable, and task is a snapshot taken when the command was queued.
     */
    class Command {
        public DownloadThumbnail task;
        public Runnable runnable;
    }

    /**
     * -1 means disconnected and any other value means connected. Losing the connection sets the
     * stop flag, and reconnecting does not clear it; only a new request arriving while the worker
     * is idle clears it.
     */
    @Override
    public void connectionStateChanged(int connectState) {
        // 取得网络连接情况
        mconnectionState = connectState == -1 ? false : true;
        if (!mconnectionState) {
            mstopDownload = true;
        }
    }

}
