/*
 * Downloads pending favorites one at a time on one background thread owned by a shared instance.
 * startDownloadTask queues a command, and the worker thread runs it: it loads one running task
 * from the provider, downloads it through NornevikDownload and writes its status. It then queues
 * the next command itself, until no task is left, the network is down or a stop was requested.
 * Wake and Wi-Fi locks are held from the first file of a run until then. NornevikDownload
 * callbacks reach listeners through MyNornevikDownloadListener, and connection changes can cancel
 * the running download.
 */
package com.nornevik.lib.downloadtask.favorites;

import android.content.ContentValues;
import android.os.Process;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.conn.ConnectionListener;
import com.nornevik.lib.downloadtask.NornevikDownload;
import com.nornevik.lib.downloadtask.NornevikDownloadListener;
import com.nornevik.lib.exception.DownloadException;
import com.nornevik.lib.provider.NornevikContent;
import com.nornevik.lib.receiver.ConnectionMonitor;
import com.nornevik.lib.sharepreference.UserInfoPreference;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class FavoritesDownloadTask implements Runnable, ConnectionListener {
	private static final String TAG = FavoritesDownloadTask.class
			.getSimpleName();

	private static FavoritesDownloadTask mInstance;
	/**
	 * Unbounded queue that only run() drains; each command carries the runnable built in addTask.
	 */
	private final BlockingQueue<Command> mCommands;
	private Thread mThread;
	private Command mcurrCommand;
	/**
	 * True while the worker thread is executing a command's runnable.
	 */
	private boolean mBusy;
	private NornevikContent.Favorites mcurrTask;
	/**
	 * True from the moment a file is handed to NornevikDownload until downloadEnded clears it; the
	 * cancel methods act only while it is set.
	 */
	private boolean mdownloadGoing;
	/**
	 * When set, the next command ends the run instead of loading a task. startDownloadTask clears
	 * it, while stopDownloadTask, a lost connection and onDestroy set it.
	 */
	private boolean mstopDownload;
	/**
	 * True from the first file of a run until the run ends; it shows that the locks are held and
	 * that the run-start work is done.
	 */
	private boolean mStartDownload;
	
	private NornevikDownload mNornevikDownload;
	
    /**
     * Highest size reported for the current file; reset to 0 when that file ends.
     */
    private long mPrgoress;
    /**
     * Holds the TASK_* constant of the latest download event, or 0 before any event.
     */
    private int mUploadStart;
    
	private ConcurrentHashMap<FavoritesDownloadListener, Object> mListenersMap = new ConcurrentHashMap<FavoritesDownloadListener, Object>();
	private Set<FavoritesDownloadListener> mListeners = mListenersMap.keySet();

	private boolean mDestroy = false;
	
	private MyNornevikDownloadListener mMyNornevikDownloadListener;
	private UserInfoPreference mUserInfoPre;
	/**
	 * Becomes false after connectionStateChanged receives -1; a command that sees false ends the
	 * run.
	 */
	private boolean mconnectionState;
	
	public static final int TASK_START_DOWNLOAD = 2;
    public static final int TASK_PROGRESS = 3;
    public static final int TASK_END_DOWNLOAD = 4;
	
	/**
	 * Registers for connection changes and starts the worker thread, so the first getInstance call
	 * also starts that thread.
	 */
	private FavoritesDownloadTask() {
		mMyNornevikDownloadListener = new MyNornevikDownloadListener();
		mUserInfoPre = AppInitializer.getInstance().getUserInfoPreference();		
		mconnectionState = AppInitializer.getInstance().getNetworkStatus().isConnected();
		mCommands = new LinkedBlockingQueue<Command>();
		ConnectionMonitor.registerConnectionMonitor(this);
		mThread = new Thread(this);
		mThread.start();
	}

	public static synchronized FavoritesDownloadTask getInstance() {
		if (mInstance == null) {
			mInstance = new FavoritesDownloadTask();
		}
		return mInstance;
	}

	public void addListener(FavoritesDownloadListener listener) {
		if (!isActiveListener(listener)) {
			mListenersMap.put(listener, this);
		}
	}

	public void removeListener(FavoritesDownloadListener listener) {
		mListenersMap.remove(listener);
	}

	public boolean isActiveListener(FavoritesDownloadListener listener) {
		return mListenersMap.containsKey(listener);
	}

	/**
	 * The order matters. mDestroy is set before cancelling, so the resulting downloadEnded only
	 * clears state and releases locks, with no status write or notification. The interrupt then
	 * ends run()'s loop. Clearing mInstance lets getInstance build a new task with a new thread.
	 */
	public void onDestroy() {
		mstopDownload = true;
		mDestroy = true;
		stopDownloadTask();
		ConnectionMonitor.unregisterConnectionMonitor(this);
		mThread.interrupt();
		mThread = null;
		mInstance = null;
	}

	/**
	 * Queues a command unless a task is current, a download is going and the worker is busy, all
	 * at once. addTask also returns while mcurrTask is set, so the request is dropped while a task
	 * is current.
	 */
	public void startDownloadTask() {
		if (mcurrTask == null || !mdownloadGoing || !mBusy) {
			mstopDownload = false;
			addTask();
		}
	}

	/**
	 * Ends the run after the current file: the flag makes the next command finish the run, and a
	 * download in progress is cancelled.
	 */
	public void stopDownloadTask() {
		Log.info(TAG, "stopUploadTask");
		mstopDownload = true;
		if (mcurrTask != null && mdownloadGoing) {
			if (mNornevikDownload != null) {
				mNornevikDownload.cancel();
			}
		}
	}
	
	/**
	 * Cancels only when the running file's nodeId equals the given one; otherwise nothing happens.
	 */
	public void cancelCurrentDownload(String nodeId) {
	    if (mcurrTask != null && mdownloadGoing) {
	        if (mNornevikDownload != null) {
	            if (mcurrTask != null && mcurrTask.nodeId.equals(nodeId)) {
	                mNornevikDownload.cancel();
	            }
	        }
	    }
	}
	
	/**
	 * Matches the parent path against the directory and its subdirectories, so cancelling a
	 * directory also cancels files in its subdirectories, but not in a sibling that only shares
	 * its name as a prefix.
	 */
	public void cancelCurrentDownloadByDir(String dir) {
	    if (mcurrTask != null && mdownloadGoing) {
	        if (mNornevikDownload != null) {
	            if (mcurrTask != null && (mcurrTask.parentPath.equals(dir) || mcurrTask.parentPath.startsWith(dir + "/"))) {
	                mNornevikDownload.cancel();
	            }
	        }
	    }
	}
	
	public boolean checkDownload() {
	    return mStartDownload;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// An InterruptedException from take sets the interrupt flag again, so this condition ends
		// the loop; onDestroy relies on this to stop the thread.
		while (!Thread.interrupted()) {
			try {
				mcurrCommand = mCommands.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				continue;
			}
			if (mcurrCommand != null && mcurrCommand.runnable != null) {
				mBusy = true;
				mcurrCommand.runnable.run();
				// Clears the finished runnable and command so they are not held while the thread
				// waits for the next one.
				mcurrCommand.runnable = null;
				mcurrCommand = null;
				mBusy = false;
			}
		}
	}

	/**
	 * The runnable built here runs later on the worker thread and calls addTask again at its end,
	 * so each file queues the next.
	 */
	private void addTask() {
		if (mcurrTask != null) {
			return;
		}
		Runnable sRunnable = new Runnable() {
            @Override
            public void run() {
                mcurrTask = NornevikContent.Favorites.loadOneRunningTask();
                // Ends the run when nothing is pending, the network is down or a stop was
                // requested. The locks are released only if this run acquired them.
                if (mcurrTask == null || !mconnectionState || mstopDownload) {
                    mcurrTask = null;
                    if (mStartDownload) {
                        AppInitializer.getInstance().releaseWakeLock();
                        AppInitializer.getInstance().releaseWiFiLock();
                    }
                    downloadTaskDone();
                    mStartDownload = false;
                } else {
                    long debugTimeStart = System.currentTimeMillis();
                    if (mcurrTask.parentPath == null || mcurrTask.parentPath.length() == 0) {
                        // a task without a parent path cannot be downloaded, drop it
                        NornevikContent.Favorites.deleteTask(mcurrTask.mId, NorneVikApp.getInstance().getApplicationContext());
                        // mcurrTask must be null before the recursive call, because addTask
                        // returns at once while it is set.
                        mcurrTask = null;
                        addTask();
                        return;
                    }
                    NornevikDownload.DownloadTaskInfo sTask = new NornevikDownload.DownloadTaskInfo();
                    sTask.fileName = mcurrTask.fileName;
                    sTask.filePath = mcurrTask.parentPath;            
                    sTask.fileLength = mcurrTask.fileSize;
                    sTask.gcid = mcurrTask.gcid;
                    sTask.hostId = mcurrTask.hostId;
                    sTask.lastModifyDate = mcurrTask.dateTime;
                    sTask.serverPath = mcurrTask.parentPath;
                    sTask.djangoId = mcurrTask.djangoid;

                    long filesize = sTask.fileLength;
                    // First file of a run: take the locks, tell listeners the run started, and set
                    // every row whose status is below 5 to 2.
                    if (!mStartDownload) {       	
                        mStartDownload = true;
                        AppInitializer.getInstance().acquireWakeLock();
                        AppInitializer.getInstance().acquireWiFiLock();
                        downloadTaskStarted();
                        ContentValues svalues = new ContentValues();
                        svalues.put("status", Integer.valueOf(2));
                        NorneVikApp.getInstance().getApplicationContext().getContentResolver().update(NornevikContent.Favorites.CONTENT_URI, svalues, "status < 5", null);
                    }
                    
                    mdownloadGoing = true;
                    mNornevikDownload = new NornevikDownload(sTask, mMyNornevikDownloadListener);
                    // If the listener already reported a failure, mcurrTask is null and the
                    // downloadEnded call here returns without effect, so the first reported result
                    // is the one recorded.
                    if (mNornevikDownload.downloadPre()) {
                        if (mNornevikDownload.downloading()) {
                             downloadEnded(null);
                        } else {
                            downloadEnded(new DownloadException(6));                   
                        }
                    }
                    Log.info("statistic_time", "download single file (one task) spend time= " + (System.currentTimeMillis() - debugTimeStart) + ", file size = " + filesize);
                    addTask();
                }
            }
        };
		try {
			Command sCommand = new Command();
			sCommand.runnable = sRunnable;
			sCommand.task = mcurrTask;
			mCommands.add(sCommand);
		} catch (IllegalStateException e) {
			return;
		}
	}

	class Command {
		public Runnable runnable;
		public NornevikContent.Favorites task;
	}

	public NornevikContent.Favorites getCurrentTask() {
		return mcurrTask;
	}
	
	public long getProgress() {
        return mPrgoress;
    }
	
	public int getUploadStart() {
        return mUploadStart;
    }
	
	/**
	 * Writes status 1 for the current row, notifies listeners and then sets mUploadStart. It is
	 * ignored with no current task or after destruction.
	 */
	private void downloadStarted(long totalSize) {
		if (mcurrTask == null || mDestroy) {
			return;
		}
		mdownloadGoing = true;
		Log.info(TAG, "downloadStarted totalSize=" + totalSize);
		NornevikContent.Favorites.updateFavoritesStatus(mcurrTask.mId, 1);
		for (FavoritesDownloadListener listener : mListeners) {
			listener.downloadStarted(mcurrTask, totalSize);
		}
		mUploadStart = TASK_START_DOWNLOAD;
	}
	
	private void downloadProgress(long size) {
		if (mcurrTask == null || mDestroy) {
            return;
        }
		Log.info(TAG, "downloadProgress mPrgoress=" + mPrgoress + " size=" + size);
		// Progress never goes backwards: after reports of 100 and then 80, listeners receive 100
		// both times.
		if (mPrgoress < size) {
            mPrgoress = size;
        }
	    for (FavoritesDownloadListener listener : mListeners) {
	        listener.downloadProgress(mcurrTask, mPrgoress);
	    }
	    mUploadStart = TASK_PROGRESS;
	}
	
	private void downloadProgress(long size, int rate) {
        if (mcurrTask == null || mDestroy) {
            return;
        }
        Log.info(TAG, "downloadProgress mPrgoress=" + mPrgoress + " size=" + size);
        if (mPrgoress < size) {
            mPrgoress = size;
        }
        for (FavoritesDownloadListener listener : mListeners) {
            listener.downloadProgress(mcurrTask, mPrgoress, rate);
        }
        mUploadStart = TASK_PROGRESS;
    }

	/**
	 * Writes status 5 when result is null and 4 otherwise. After destruction, it only clears the
	 * in-memory state and releases the locks, with no status write or notification.
	 */
	private void downloadEnded(DownloadException result) {
		if (mcurrTask == null) {
			return;
		}
		if (mDestroy) {
			mdownloadGoing = false;
			mNornevikDownload = null;
			mcurrTask = null;
			if (mStartDownload) {
				AppInitializer.getInstance().releaseWakeLock();
				AppInitializer.getInstance().releaseWiFiLock();
				mStartDownload = false;
			}
			return;
		}
		Log.info(TAG, "downloadEnded");
		boolean success = result != null? false : true;
		NornevikContent.Favorites.updateFavoritesStatus(mcurrTask.mId, success ? 5 : 4);
		for (FavoritesDownloadListener listener : mListeners) {
			listener.downloadEnded(mcurrTask, result);
		}
		mdownloadGoing = false;
		mNornevikDownload = null;
		mcurrTask = null;
		mPrgoress = 0;
		mUploadStart = TASK_END_DOWNLOAD;
	}

	private void downloadTaskDone() {
		if (mDestroy) {
			return;
		}
		Log.info(TAG, "downloadTaskDone");
		for (FavoritesDownloadListener listener : mListeners) {
			listener.downloadTaskDone();
		}
	}

	private void downloadTaskStarted() {
		if (mDestroy) {
			return;
		}
		Log.info(TAG, "downloadTaskStarted");
		for (FavoritesDownloadListener listener : mListeners) {
			listener.downloadTaskStarted();
		}
	}
		
	class MyNornevikDownloadListener implements NornevikDownloadListener {
    	public void nornevikDownloadStart(long totalSize) {
        	downloadStarted(totalSize);
        }
    	
    	public void nornevikDownloadProgress(long progressSize) {
    		downloadProgress(progressSize);
        }
    	
    	public void nornevikDownloadProgress(long progressSize, int rate) {
    	    downloadProgress(progressSize, rate);
    	}
    	
    	/**
    	 * Only failures are forwarded; success is reported by the runnable after downloading()
    	 * returns true.
    	 */
    	public void nornevikDownloadEnd(DownloadException result) {
    	    if (result != null) {
    	        downloadEnded(result);
    	    }
        }
    }

	@Override
	public void connectionStateChanged(int state) {
	    // Any state other than -1 counts as connected. Losing the connection sets the stop flag
	    // and cancels a running download. Regaining it does not restart anything, so
	    // startDownloadTask must be called again to clear the flag.
	    mconnectionState = (state != -1) ? true : false;
	    if (!mconnectionState) {
            mstopDownload = true;
            if (mdownloadGoing && mNornevikDownload != null) {
                mNornevikDownload.cancel();
                
            }
        }
	}
}
