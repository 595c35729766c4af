/*
 * Runs cloud-drive requests one at a time on a background worker thread. Each public request
 * method captures its arguments in a Runnable, wraps it in a Command and adds it to an unbounded
 * queue. The worker takes commands in order, runs them, then tells every NornevikListener whether
 * more are waiting. A runnable calls the HTTP API, the Django StreamApi or a URL connection, and
 * may rewrite cached rows through the content provider in batches. It reports through a private
 * callback helper: progress 0 at the start, then 100 on success or 0 with a MessagingException.
 * Commands given an id replace a queued request of the same kind.
 */
package com.nornevik.android.library.legacy.controller;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.contact.IDownloadContactListener;
import com.nornevik.android.library.legacy.contact.IUploadContactListener;
import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.entity.Group;
import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.entity.SearchFile;
import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.android.library.legacy.entity.SharedOutsideLink;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.entity.VideoOnlineResultInfo;
import com.nornevik.android.library.legacy.entity.VipOrders;
import com.nornevik.android.library.legacy.entity.VipProductCheckPayInfo;
import com.nornevik.android.library.legacy.entity.VipProductInfo;
import com.nornevik.android.library.legacy.entity.albums.AlbumPhotoList;
import com.nornevik.android.library.legacy.entity.albums.Albums;
import com.nornevik.android.library.legacy.entity.albums.AlbumsPicture;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.entity.hawana.LoginToHawanaInfo;
import com.nornevik.android.library.legacy.entity.hawana.RefreshTokenToHawanaInfo;
import com.nornevik.android.library.legacy.exception.NornevikCredentialsException;
import com.nornevik.android.library.legacy.exception.NornevikException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.parsers.GroupParserItem;
import com.nornevik.android.library.legacy.parsers.GroupParserMonitor;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.tbs.TbsCustomEvent;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.FileType;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.cloud.log.Log;
import com.nornevik.statistics.lib.Statistics;
import org.apache.http.util.TextUtils;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.api.StreamApi;
import com.taobao.django.client.module.BaseDownResp;
import com.taobao.django.client.module.req.StreamApiReq;
import com.taobao.django.client.module.resp.StreamCommitTaskResp;
import com.taobao.statistic.TBS;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the body of its own worker thread. getInstance keeps one shared controller until
 * onDestroy clears it. A later getInstance then builds a new controller with a new thread and an
 * empty queue. Listeners must register again with it, because the new object starts with empty
 * listener maps.
 */
public class NornevikController implements Runnable{
	private static final String TAG = "NornevikController";
	/**
	 * Unbounded LinkedBlockingQueue, so add does not block for room. The worker takes from the
	 * head in FIFO order, and removeCommand can take a queued entry out before it runs.
	 */
	private final BlockingQueue<Command> mCommands;
    private Thread mThread;
    /**
     * True while the worker runs a command and sends its completion notice, false while it waits
     * on the queue. isBusy exposes it, and removeCommand requires it before cancelling controller
     * listeners.
     */
    private boolean mBusy;
    /**
     * Set only by onDestroy. The worker loop tests it before each take, and loadFileList tests it
     * inside its row loops to give up before its batch is applied.
     */
    private boolean mdestroy;
	/**
	 * Cancel flag for the running command only. The worker resets it to false before each command,
	 * and removeCommand sets it when the running command has the id asked for. loadFileList and
	 * createShareGroupCallback are the readers.
	 */
	private boolean mcancel;
	private static NornevikController mInstance = null;
	private final NornevikClientHttpApi mNornevikClientHttpApi;

	/**
	 * Live key-set view of mkanboxControllerListenersMap, taken once in the constructor. Later add
	 * and remove calls on the map show up here without copying.
	 */
	private Set<NornevikControllerListener> mkanboxControllerListeners;
	
	/**
	 * The command the worker is running, null between commands. removeCommand reads its id, and
	 * the album callback helpers read its listener to answer one caller instead of all.
	 */
	private Command mcurrCommand;
	
	/**
	 * Concurrent maps stand in for sets: every value stored is this controller and only the keys
	 * matter. Iterating a ConcurrentHashMap key set is weakly consistent, so a listener may add or
	 * remove itself from inside a callback without a ConcurrentModificationException.
	 */
	private ConcurrentHashMap<NornevikControllerListener, Object> mkanboxControllerListenersMap;
	private ConcurrentHashMap<NornevikListener, Object> mListenersMap;
	private Set<NornevikListener> mListeners;
	/**
	 * Application context taken once in the constructor. It is used for provider queries and the
	 * IMEI lookup on the worker thread.
	 */
	private final Context mContext;
	
	/**
	 * Command ids for requests where only the newest matters. Each such method calls removeCommand
	 * with its id before put, so an older queued request of the same kind is dropped. Requests put
	 * without an id carry -1, and no method here removes by -1.
	 */
	public static final int COMMAND_LOADFILELIST = 10001;
	public static final int COMMAND_LOADTHUMBNAIL = 10002;
	public static final int COMMAND_SEARCHNETWORK = 10003;
	public static final int COMMAND_SHAREDFOLDER = 10004;
	public static final int COMMAND_LOGIN = 10005;
	public static final int COMMAND_SHAREDGROUP = 10006;
	public static final int COMMAND_LOGIN_TO_HAWANA = 10007;
	public static final int COMMAND_LOGIN_BY_TOKEN = 10008;
	public static final int COMMAND_MERGE_ACCOUNT = 10009;
	public static final int COMMAND_ACTIVE_NORNEVIK_SERVICE = 10010;
	public static final int COMMAND_REFRESH_TOKEN_TO_HAVANA = 10011;
	public static final int COMMAND_LOGIN_BY_DEVID = 10012;
	public static final int COMMAND_APPLY_PROXY_TOKEN = 10013;
	public static final int COMMAND_GETINPUTSTREAM = 10014;
	public static final int COMMAN_GET_VIDEO_PREVIEW_URL = 10015;
	public static final int COMMAN_COMMIT_VIDEO_TRANSCODING_TASK = 10016;
	public static final int COMMAN_GET_DOC_PREVIEW_URL = 10017;
	public static final int COMMAN_COMMIT_DOC_TRANSCODING_TASK = 10018;
	
    
	/**
	 * Parser hook that loadFileList and searchNetworkFile register with GroupParserMonitor while
	 * their request is in flight. Each FileInfo item it is given goes straight to every listener
	 * through newFileInfoCallback, ahead of the final result. Null and other NornevikType items
	 * are ignored.
	 */
	private GroupParserItem mFileNewItem = new GroupParserItem() {
		
		@Override
		public void ParserItem(NornevikType item) {
			if(item!=null && item instanceof FileInfo) {
				FileInfo sFileInfo = (FileInfo)item;
				for (NornevikListener listener : mListeners) {
					listener.newFileInfoCallback(sFileInfo);
				}
			}
		}
	};
	
	/**
	 * Needs NorneVikApp to be set up, since it reads the application context. The worker thread
	 * starts here, so creating the controller is enough to begin taking commands. The listener
	 * sets are key-set views made before the thread starts.
	 */
	public NornevikController() {
		mCommands = new LinkedBlockingQueue<NornevikController.Command>();
		mkanboxControllerListenersMap = new ConcurrentHashMap<NornevikControllerListener, Object>();
		mListenersMap = new ConcurrentHashMap<NornevikListener, Object>();
		mkanboxControllerListeners = mkanboxControllerListenersMap.keySet();
		mListeners = mListenersMap.keySet();
		mContext = NorneVikApp.getInstance().getApplicationContext();
		mThread = new Thread(this);
        mThread.start();
        mNornevikClientHttpApi = NornevikClientHttpApi.getInstance();
	}
	
	/**
	 * Synchronized lazy singleton. onDestroy sets mInstance to null, so the next call after it
	 * creates a fresh controller with its own worker thread.
	 */
	static public synchronized NornevikController getInstance() {
		if (mInstance == null) {
			mInstance = new NornevikController();
		}
		return mInstance;
	}
	
	public boolean isBusy() {
		return mBusy;
	}
	
	/**
	 * Stops the worker: mdestroy ends its loop, and interrupt wakes it from take so the loop test
	 * is reached. The flag stops a running command only if that command checks mdestroy, as
	 * loadFileList does. Only NornevikListener registrations are cleared; controller listeners and
	 * queued commands stay in this object.
	 */
	public synchronized void onDestroy() {
    	mdestroy = true;
    	mThread.interrupt();
    	mThread = null;
    	mListeners.clear();
    	mListenersMap.clear();
    	mInstance = null;
	}
	
	/**
	 * Applies the pending operations as one provider batch, then empties the list so the caller
	 * can keep filling it. getPhotoList and getPhotoStreamPage call it whenever their list passes
	 * 300 entries and once at the end, so a long refresh becomes several batches. A failure is
	 * only logged, and the list is left as it was.
	 */
	private void commit(ArrayList<ContentProviderOperation> ops){		
		try{
			NorneVikApp.getInstance().getApplicationContext().getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
		    ops.clear();
		}catch (Exception e) {
			Log.error(TAG, "commitExistUnUpload", e);
		}
	}
	
	/**
	 * One queued request. description only feeds toString. listener, when not null, receives the
	 * album callbacks in place of the registered listeners. what is the command id, -1 when none,
	 * and is matched by removeCommand.
	 */
	static private class Command {
		public String description;
		public NornevikListener listener;
		public Runnable runnable;
		public int what = -1;
		
		@Override
		public String toString() {
			return description;
		}
	}
	
	/**
	 * Looks in the queue first and removes the first entry with the id, returning true without
	 * touching the running command. Example: calling loadFileList twice before the worker reaches
	 * the first drops the first, so only the latest directory is fetched. Returns false when
	 * nothing queued or running matched.
	 */
	public boolean removeCommand(int what){
		try{
			for(Command sCommand : mCommands){
				if(sCommand.what == what){
					mCommands.remove(sCommand);
					return true;
				}
			}
			// Reached only when nothing was queued with the id. The running command keeps going;
			// it stops early only where its own code checks mcancel.
			if(mcurrCommand != null && mcurrCommand.what == what){
				mcancel = true;
				// Controller listeners hear cancel(true) only for a file-list load that is running
				// now, since that is the only id checked here.
				if(mBusy && mcurrCommand.what == COMMAND_LOADFILELIST){
					for (NornevikControllerListener listener : mkanboxControllerListeners) {
						listener.cancel(true);
					}
				}
				return true;
			}
		}catch (Throwable e) {
			throw e;
		}
		return false;
	}
    
    @Override
    public void run() {
        // Background scheduling priority for the worker, so queued network and database work gives
        // way to foreground threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (!mdestroy) {
            try {
                mcurrCommand = mCommands.take();
                
            } catch (InterruptedException e) {
                // An interrupt from onDestroy lands here. continue goes back to the loop test,
                // which sees mdestroy and ends the loop.
                continue;
            }
            mBusy = true;
            // Each command starts uncancelled, so a cancel meant for the previous command does not
            // carry over.
            mcancel = false;
            mcurrCommand.runnable.run();
            for (NornevikListener listener : mListeners) {
				// The flag is true when more commands are waiting, which lets listeners tell the
				// last command of a burst from the others.
				listener.controllerCommandCompleted(mCommands.size() > 0);
			}
            // Dropping the runnable releases the arguments it captured once it has run.
            mcurrCommand.runnable = null;
            mcurrCommand = null;
            mBusy = false;
        }
    }
    
    /**
     * The put overloads fill in defaults. A null listener sends callbacks to all registered
     * listeners, and -1 means the command has no id.
     */
    private void put(String description, Runnable runnable) {
        put(description, null, runnable);
    }
    
    private void put(String description, NornevikListener listener, Runnable runnable) {
        put(description, listener, -1, runnable);
    }
    
    private void put(String description, int what, Runnable runnable) {
        put(description, null, what, runnable);
    }
    
    /**
     * All overloads end here. add throws IllegalStateException only when a bounded queue is full.
     * It is turned into an Error, so a request is not dropped without notice.
     */
    private void put(String description, NornevikListener listener, int what, Runnable runnable) {
        try {
            Command command = new Command();
            command.listener = listener;
            command.runnable = runnable;
            command.description = description;
            command.what = what;
            mCommands.add(command);
        } catch (IllegalStateException ie) {
            throw new Error(ie);
        }
    }
	
	/**
	 * Controller listeners are kept apart from NornevikListener ones. In this class they are only
	 * called, with cancel(true), when a running file-list load is removed.
	 */
	public void addNornevikControllerListener(NornevikControllerListener listener) {
		mkanboxControllerListenersMap.put(listener, this);
	}
	
	public void removeNornevikControllerListener(NornevikControllerListener listener) {
		mkanboxControllerListenersMap.remove(listener);
	}
	
	public boolean isNornevikControllerActiveListener(NornevikControllerListener listener) {
		return mkanboxControllerListenersMap.containsKey(listener);
	}
	
	/**
	 * An existing registration is kept as it is. Since every value is this controller, putting the
	 * listener again would change nothing either.
	 */
	public void addListener(NornevikListener listener) {
		if(!mListenersMap.containsKey(listener)) {
			mListenersMap.put(listener, this);
		}
	}
	
	public void removeListener(NornevikListener listener) {
		mListenersMap.remove(listener);
	}
	
	public boolean isActiveListener(NornevikListener listener) {
		return mListenersMap.containsKey(listener);
	}
	
	/**
	 * Sends the result to every registered listener on the worker thread. The other callback
	 * helpers follow this pattern unless they route to a command's own listener.
	 */
	private void loadFileListCallback(final MessagingException result, final UserSpaceInfo userSpaceInfo, final int progress) {
        for (final NornevikListener listener : mListeners) {
            listener.loadFileListCallback(result, userSpaceInfo, progress);
        }
    }
	
	/**
	 * Fetches one page of a directory and mirrors it into the cached File table, replacing a
	 * queued load. Listeners get 0 at the start, then 100 with the UserSpaceInfo, or 0 with a
	 * MessagingException. Its state gives the failure: 3 credentials, 4 parse, 5 JSON, 6 other
	 * service error, 1 I/O, 8 provider failure.
	 */
	public void loadFileList(String dirPath, int itemNums, long modifyTime){
		final String sDirPath = dirPath;
		final int sItemNums = itemNums;
		final long sModifyTime = modifyTime;
		this.removeCommand(COMMAND_LOADFILELIST);
		put("loadFileList", COMMAND_LOADFILELIST, new Runnable() {
			@Override
			public void run() {
				if(!mcancel){
					// Registered before any network call, so FileInfo items parsed during
					// getFileList reach listeners early. The finally block unregisters it on every
					// exit from the try block, including the early returns.
					GroupParserMonitor.getInstance().registerConnectionMonitor(mFileNewItem);
					loadFileListCallback(null,null,0);
					final UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
					final UserInfo sUserInfo = sUserPre.getUserInfo();
					try{
						// A cancel that arrives after the start callback stops the load here,
						// before any request is sent.
						if(mcancel){
							return;
						}
						long sstatrtime = System.currentTimeMillis();
						// Statistics log entries for this load: 1 marks the start, and 2 with the
						// elapsed milliseconds marks success. The I/O handler records 3 or 4.
						NornevikContent.StatisticesLog.insertUpdateFile(1);
						int sRetryCount = 0;
						UserSpaceInfo sUserSpaceInfo = null;
						// log in again and retry while the server reports the session as expired
						do {
							sRetryCount++;
							// At most three requests are made. Example: replies with errno 10304,
							// 10304, 0 succeed on the third try. Three 10304 replies leave the
							// last one to fail the errno check below.
							sUserSpaceInfo = mNornevikClientHttpApi.getFileList(sUserInfo.getUid(),sUserInfo.getSid(), sDirPath, sItemNums, sModifyTime);
							if(sUserSpaceInfo.getErrno() == 10304){
								Common.autoLogin();
							} else {
								break;
							}
						} while (sRetryCount<3);

						// errno 0 with status 0 reports the response at once and leaves the cache
						// untouched. Any other status rewrites the directory's cached rows below.
						if(sUserSpaceInfo!=null && sUserSpaceInfo.getErrno()==0) {
							long stime = System.currentTimeMillis() - sstatrtime;
							NornevikContent.StatisticesLog.insertUpdateFile(2,stime);
							if(sUserSpaceInfo.getStatus() == 0){
								loadFileListCallback(null,sUserSpaceInfo,100);
								return;
							}
							sUserPre.save();
							
							ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
							// The directory's fingerprint is the parent key (fpid) of each child
							// row and the node key (fnid) of its own row. Every delete, insert and
							// update below is keyed by it.
							final String sPathkey = Common.computeFingerprint(sDirPath);
							
							// This selection is used twice. With file type 0 it deletes the cached
							// files under this parent. With type 1 it feeds the cursor query that
							// lists the cached folders under it.
							final StringBuffer swhere = new StringBuffer();
							swhere.append("ftype");
							swhere.append(" = ?");
							
							swhere.append(" AND ");
							swhere.append("fpid");
							swhere.append(" = ?");
							
							final String[] sDeleteSelectionArgs = new String[]{
									String.valueOf(0),
									sPathkey
							};
							ops.add(ContentProviderOperation.newDelete(NornevikContent.File.CONTENT_URI).withSelection(swhere.toString(), sDeleteSelectionArgs).build());
							// Folders from the response, keyed by name, so the cursor pass can
							// tell which cached folders still exist on the server.
							final HashMap<String, FileInfo> sDirFile = new HashMap<String, FileInfo>();
							
							final Group<FileInfo> sFileInfo = sUserSpaceInfo.getFileInfo();
							if(sFileInfo!=null && sFileInfo.size() > 0) {
								int length = sFileInfo.size();
								for (int i=0; i<length; i++) {
									// Abandons the load if the controller is destroyed. Nothing
									// has been written yet, because the batch is applied only at
									// the end.
									if(mdestroy){
										return;
									}
									final FileInfo sfile = sFileInfo.get(i);
									// A child's node key is the fingerprint of its full path. For
									// the root '/' no slash is added, so 'a.txt' becomes '/a.txt';
									// in '/docs' it becomes '/docs/a.txt'.
									String sNodeId = Common.computeFingerprint(sDirPath + (sDirPath.length()==1 ? "" : "/" ) + sfile.getFileName());
									sfile.setParentNodeID(sPathkey);
									sfile.setNodeID(sNodeId);
									sfile.setFilePath(sDirPath);
									// Entries with file type 1 are held in sDirFile as folders.
									// Every other entry goes straight into the batch as an insert
									// after the type-0 delete.
									if(sfile.getFileType() == 1){
										sDirFile.put(sfile.getFileName(), sfile);
									}else {
										NornevikContent.File svalue = sfile.conversionsToFile();
										ops.add(ContentProviderOperation.newInsert(NornevikContent.File.CONTENT_URI).withValues(svalue.toContentValues()).build());
									}
								}
							}
							String[] sQuerySelectionArgs = new String[]{
									String.valueOf(1),
									sPathkey
							};
							// Reads the cached folders under this parent to decide which of them
							// to keep.
							Cursor scursor = mContext.getContentResolver().query(NornevikContent.File.CONTENT_URI, NornevikContent.File.CONTENT_PROJECTION, swhere.toString(), sQuerySelectionArgs, null);
							if(scursor!=null && scursor.moveToNext()) {
								do {
									if(mdestroy){
										return;
									}
									NornevikContent.File sFile = new NornevikContent.File();
									sFile.restore(scursor);
									// A folder the server still lists has only its own row deleted
									// here; it is reinserted from sDirFile later, so rows cached
									// inside it survive. A folder the server no longer lists is
									// removed together with every row whose fpath is its full path
									// or starts with that path plus '/'.
									if(sDirFile.containsKey(sFile.fileName)) {
										ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(NornevikContent.File.CONTENT_URI, sFile.mId)).build());
									}else {
										// Adds '/' only when filePath lacks one. Example: filePath
										// '/docs' and name 'old' give '/docs/old'. That deletes
										// rows whose fpath is '/docs/old' and those matching
										// '/docs/old/%'.
										final String sFullPath = sFile.filePath + (sFile.filePath.endsWith("/") ? "" : "/") + sFile.fileName;
										ops.add(ContentProviderOperation.newDelete(NornevikContent.File.CONTENT_URI).withSelection("fpath = ? OR fpath LIKE ?", new String[]{sFullPath, sFullPath+"/%"}).build());
										ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(NornevikContent.File.CONTENT_URI, sFile.mId)).build());
									}
								} while(scursor.moveToNext());
							}
							if(scursor!=null){
								scursor.close();
							}
							if(sDirFile.size()>0) {
								Iterator<String> iterator = sDirFile.keySet().iterator();
								while(iterator.hasNext()) {
									if(mdestroy){
										return;
									}
									final FileInfo sFile = sDirFile.get(iterator.next().toString());
									final NornevikContent.File sValue = sFile.conversionsToFile();
									sValue.nodeID = Common.computeFingerprint(sDirPath + (sDirPath.length()==1 ? "" : "/" ) + sValue.fileName);
									sValue.parentNodeID = sPathkey;
									sValue.filePath = sDirPath;
									// Reinserted folders get lastModifyDate 0. A folder's date is
									// written only when that folder is itself loaded, because the
									// update below stamps only the loaded directory's own row.
									sValue.lastModifyDate = 0L;
									ops.add(ContentProviderOperation.newInsert(NornevikContent.File.CONTENT_URI).withValues(sValue.toContentValues()).build());
								}
							}
							// If the command was cancelled during the load, the rows are still
							// rewritten, but the directory's own fdate is left as it was.
							if(!mcancel) {
								
								final StringBuffer sParentSelection = new StringBuffer();
								sParentSelection.append("fnid");
								sParentSelection.append(" = ?");
								final String[] sParentSelectionArs = new String[]{
										sPathkey
								};
								ops.add(ContentProviderOperation.newUpdate(NornevikContent.File.CONTENT_URI)
									.withSelection(sParentSelection.toString(), sParentSelectionArs)
									.withValue("fdate", sUserSpaceInfo.getModiTime())
									.build());	
							}
							
							// Every delete, insert and update goes in this one batch, applied only
							// after the whole response is processed. A RemoteException or
							// OperationApplicationException here is reported with state 8.
							mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
							ops.clear();
							sDirFile.clear();
							loadFileListCallback(null,sUserSpaceInfo, 100);
						} else {
							loadFileListCallback(new MessagingException().setState(sUserInfo.getErrno()), null, 0);
						}
					} catch (NornevikCredentialsException e) {
						loadFileListCallback(new MessagingException(3), null, 0);
						Log.error(TAG, "loadFileList NornevikCredentialsException", e);
					} catch (NornevikParseException e) {
						loadFileListCallback(new MessagingException(4), null, 0);
						Log.error(TAG, "loadFileList NornevikParseException", e);
					} catch (JSONException e) {
						loadFileListCallback(new MessagingException(5), null, 0);
						Log.error(TAG, "loadFileList JSONException", e);
					} catch (NornevikException e) {
						loadFileListCallback(new MessagingException(6), null, 0);
						Log.error(TAG, "loadFileList NornevikException", e);
					} catch (IOException e) {
						// Timeouts are told apart by the exception message, which gives statistics
						// code 4 instead of 3. Listeners get state 1 either way.
						if(e.getMessage()!=null && e.getMessage().contains("timed out")) {
							NornevikContent.StatisticesLog.insertUpdateFile(4);
						}else {
							NornevikContent.StatisticesLog.insertUpdateFile(3);
						}
						loadFileListCallback(new MessagingException(1), null, 0);
						Log.error(TAG, "loadFileList IOException", e);
					} catch (RemoteException e) {
						loadFileListCallback(new MessagingException(8), null, 0);
						Log.error(TAG, "loadFileList RemoteException", e);
					} catch (OperationApplicationException e) {
						loadFileListCallback(new MessagingException(8), null, 0);
						Log.error(TAG, "loadFileList OperationApplicationException", e);
					} finally{
						GroupParserMonitor.getInstance().unregisterConnectionMonitor(mFileNewItem);
					}
				}
			}
		});
	}
	
	private void searchCallback(final MessagingException result, final SearchFile searchFile, final int progress) {
        for (final NornevikListener listener : mListeners) {
            listener.searchNetworkCallback(result, searchFile, progress);
        }
    }
	
	/**
	 * Single-keyword form. It passes match mode 0 and search scope 21 to the full version.
	 */
	public void searchNetworkFile(String keywords, int startNumber, int lengthNumber, String basePath) {
		String[] str=new String[1];
		str[0]=keywords;
		this.searchNetworkFile(str, startNumber, lengthNumber, 0, 21, basePath);

	}
	
	/**
	 * Runs a server search, replacing a queued one. FileInfo items found while parsing reach
	 * listeners through mFileNewItem, and then the whole SearchFile arrives with progress 100.
	 * Preferences are saved after that callback, not before it.
	 */
	public void searchNetworkFile(String[] keywords, int startNumber, int lengthNumber, int matchMode, int searchScope, String basePath) {
		final String[] sKeywords = keywords;
		final int sStartNumber = startNumber;
		final int sLengthNumber = lengthNumber;
		final int sMatchMode = matchMode;
		final int sSearchScope = searchScope;
		final String sBasePath = basePath;
		this.removeCommand(COMMAND_SEARCHNETWORK);
		put("searchNetworkFile", COMMAND_SEARCHNETWORK, new Runnable() {
			@Override
			public void run() {
				GroupParserMonitor.getInstance().registerConnectionMonitor(mFileNewItem);
				searchCallback(null,null,0);
				final UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
				final UserInfo sUserInfo = sUserPre.getUserInfo();
				try{
					SearchFile sSearchFile = mNornevikClientHttpApi.searchNetworkFile(sUserInfo.getUid(), sUserInfo.getSid(), sKeywords, sStartNumber, sLengthNumber,sMatchMode, sSearchScope, sBasePath);
					searchCallback(null, sSearchFile, 100);
					sUserPre.save();
				} catch (NornevikCredentialsException e) {
					searchCallback(new MessagingException(3), null, 0);
					Log.error(TAG, "searchNetworkFile NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					searchCallback(new MessagingException(4), null, 0);
					Log.error(TAG, "searchNetworkFile NornevikParseException", e);
				} catch (JSONException e) {
					searchCallback(new MessagingException(5), null, 0);
					Log.error(TAG, "searchNetworkFile JSONException", e);
				} catch (NornevikException e) {
					searchCallback(new MessagingException(6), null, 0);
					Log.error(TAG, "searchNetworkFile NornevikException", e);
				} catch (IOException e) {
					searchCallback(new MessagingException(1), null, 0);
					Log.error(TAG, "searchNetworkFile IOException", e);
				} finally{
					GroupParserMonitor.getInstance().unregisterConnectionMonitor(mFileNewItem);
				}
			}
		});
	}
	
	private void registerCallback(final MessagingException result, final int progress) {
        for (final NornevikListener listener : mListeners) {
            listener.registerCallback(result, progress);
        }
    }
	
	/**
	 * With a null checkCode the API's shorter register call is used, otherwise the one carrying
	 * the code; both send the device IMEI and channel number. A non-zero result becomes the
	 * exception state. NoSuchAlgorithmException is reported with state 1, the same as an I/O
	 * failure.
	 */
	public void register(String user, String pwd, String checkCode) {	    
		final String sUser = user;
		final String sPwd = pwd;
		final String sCheckCode = checkCode;
		
		put("register", null, new Runnable() {
			@Override
			public void run() {
				try {
					registerCallback(null, 0);
					int result = 0;
					String imei = Common.getIMEI(mContext);
					String channelNo = Common.getChannelNoNornevik();
					if (sCheckCode == null) {
						result = mNornevikClientHttpApi.register(sUser, sPwd, imei, channelNo);
					} else {
						result = mNornevikClientHttpApi.register(sUser, sPwd, imei, channelNo, sCheckCode);
					}
					
					if(result == 0) {
						registerCallback(null, 100);
					} else {
						registerCallback(new MessagingException().setState(result), 0);
					}
				} catch (NornevikCredentialsException e) {
					registerCallback(new MessagingException(3), 0);
					Log.error(TAG, "register NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					registerCallback(new MessagingException(4), 0);
					Log.error(TAG, "register NornevikParseException", e);
				} catch (JSONException e) {
					registerCallback(new MessagingException(5), 0);
					Log.error(TAG, "register JSONException", e);
				} catch (NornevikException e) {
					registerCallback(new MessagingException(6), 0);
					Log.error(TAG, "register NornevikException", e);
				} catch (IOException e) {
					registerCallback(new MessagingException(1), 0);
					Log.error(TAG, "register IOException", e);
				} catch (NoSuchAlgorithmException e) {
					registerCallback(new MessagingException(1), 0);
					Log.error(TAG, "register NoSuchAlgorithmException", e);
				}
				
			}
		});
	}
	
	private void sendRegisterCodeCallBack(final MessagingException result, final int progress) {
        for (final NornevikListener listener : mListeners) {
            listener.sendRegisterCodeCallBack(result, progress);
        }
    }
    /**
     * The API returns an error number instead of throwing. 0 is success; any other value is passed
     * to listeners as the state and written to the statistics error log.
     */
    public void sendRegisterCode(String phoneNumber){
    	final String sPhoneNumber=phoneNumber;
    	put("sendRegisterCode", new Runnable() {
			@Override
			public void run() {
				sendRegisterCodeCallBack(null, 0);
				int errNo = mNornevikClientHttpApi.sendRegisterSMS(sPhoneNumber);
				switch (errNo) {
				case 0:
					sendRegisterCodeCallBack(null, 100);
					break;

				default:
					sendRegisterCodeCallBack(new MessagingException().setState(errNo), 0);
					NornevikContent.StatisticesLog.insertErrorNo(errNo);
					break;
				}
				
			}
		});
    }
    
	private void checkRegisterCodeCallBack(final MessagingException result,
			final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.checkRegisterCodeCallBack(result, progress);
		}
	}
	/**
	 * Same flow as sendRegisterCode, except that the failure callback carries progress 100
	 * together with the exception. Listeners must therefore test the exception, not the progress.
	 */
	public void checkRegisterCode(String phoneNumber,String code){
		final String sPhoneNumber=phoneNumber;
		final String sCheckCode=code;
		put("checkRegisterCode", new Runnable() {
			@Override
			public void run() {
				checkRegisterCodeCallBack(null, 0);
				int errNo=	mNornevikClientHttpApi.loadRegisterCheckCode(sPhoneNumber, sCheckCode);
				switch (errNo) {
				case 0:
					checkRegisterCodeCallBack(null, 100);
					break;

				default:
					checkRegisterCodeCallBack(new MessagingException().setState(errNo), 100);
					NornevikContent.StatisticesLog.insertErrorNo(errNo);
					break;
				}
			}
		});
	}
	
	private void logoutCallback(final MessagingException result, final int progress) {
        for (final NornevikListener listener : mListeners) {
            listener.logoutCallback(result, progress);
        }
    }
	
	/**
	 * Ends the server session for the given ids. No cached rows or preferences change here.
	 */
	public void logout(String sid, String uid) {
		final String ssid = sid;
		final String suid = uid;
		
		put("logout", null, new Runnable() {
			@Override
			public void run() {
				try {
					logoutCallback(null, 0);
					mNornevikClientHttpApi.logout(ssid, suid);
					logoutCallback(null, 100);
				} catch (NornevikCredentialsException e) {
					logoutCallback(new MessagingException(3), 0);
					Log.error(TAG, "logout NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					logoutCallback(new MessagingException(4), 0);
					Log.error(TAG, "logout NornevikParseException", e);
				} catch (JSONException e) {
					logoutCallback(new MessagingException(5), 0);
					Log.error(TAG, "logout JSONException", e);
				} catch (NornevikException e) {
					logoutCallback(new MessagingException(6), 0);
					Log.error(TAG, "logout NornevikException", e);
				} catch (IOException e) {
					logoutCallback(new MessagingException(1), 0);
					Log.error(TAG, "logout IOException", e);
				}
				
			}
		});
	}
	
	private void getAccountInfoCallback(final MessagingException result, final int progress) {
        for (final NornevikListener listener : mListeners) {
            listener.accountInfoCallback(result, progress);
        }
    }
	
	/**
	 * Listeners learn only whether the call finished. No account data is passed back through the
	 * callback.
	 */
	public void getAccountInfo(String uid, String sid) {
		final String suid = uid;
		final String ssid = sid;
		
		put("getAccountInfo", null, new Runnable() {
			@Override
			public void run() {
				try {
					getAccountInfoCallback(null, 0);
					mNornevikClientHttpApi.getAccountInfo(suid, ssid);
					getAccountInfoCallback(null, 100);
				} catch (NornevikCredentialsException e) {
					getAccountInfoCallback(new MessagingException(3), 0);
					Log.error(TAG, "getAccountInfo NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					getAccountInfoCallback(new MessagingException(4), 0);
					Log.error(TAG, "getAccountInfo NornevikParseException", e);
				} catch (JSONException e) {
					getAccountInfoCallback(new MessagingException(5), 0);
					Log.error(TAG, "getAccountInfo JSONException", e);
				} catch (NornevikException e) {
					getAccountInfoCallback(new MessagingException(6), 0);
					Log.error(TAG, "getAccountInfo NornevikException", e);
				} catch (IOException e) {
					getAccountInfoCallback(new MessagingException(1), 0);
					Log.error(TAG, "getAccountInfo IOException", e);
				}
				
			}
		});
	}
	
	private void authCodeCallback(final MessagingException result, final String authCode, final int progress) {
        for (final NornevikListener listener : mListeners) {
            listener.authCodeCallback(result, authCode, progress);
        }
    }
	
	/**
	 * Preferences are saved before listeners receive the code.
	 */
	public void getAuthCode(String uid, String sid) {
		final String suid = uid;
		final String ssid = sid;
		
		put("getAuthCode", null, new Runnable() {
			@Override
			public void run() {
				try {
					authCodeCallback(null, null, 0);
					String sAuthCode = mNornevikClientHttpApi.getAuthCode(suid, ssid);
					NornevikAppRuntime.getInstance().getUserInfoPreference().save();
					authCodeCallback(null, sAuthCode, 100);
					
				} catch (NornevikCredentialsException e) {
					authCodeCallback(new MessagingException(3), null, 0);
					Log.error(TAG, "getAuthCode NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					authCodeCallback(new MessagingException(4), null, 0);
					Log.error(TAG, "getAuthCode NornevikParseException", e);
				} catch (JSONException e) {
					authCodeCallback(new MessagingException(5), null, 0);
					Log.error(TAG, "getAuthCode JSONException", e);
				} catch (NornevikException e) {
					authCodeCallback(new MessagingException(6), null, 0);
					Log.error(TAG, "getAuthCode NornevikException", e);
				} catch (IOException e) {
					authCodeCallback(new MessagingException(1), null, 0);
					Log.error(TAG, "getAuthCode IOException", e);
				}
			}
		});
	}
	
	private void checkUserCallBack(final MessagingException result, final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.checkUserCallBack(result, progress);
		}
	}
	
	/**
	 * Result 0 means success. Any other value becomes the state and is logged in the statistics
	 * table. Every exception is reported with a stateless MessagingException.
	 */
	public void checkUser(String userName) {
		final String sUserName=userName;
		put("checkUser", new Runnable() {
			
			@Override
			public void run() {
					try {
						checkUserCallBack(null, 0);
						int returnType = mNornevikClientHttpApi.userIsExsit(sUserName);
						switch (returnType) {
						case 0:
							checkUserCallBack(null, 100);
							break; 

						default:
							checkUserCallBack(new MessagingException().setState(returnType), 0);
							NornevikContent.StatisticesLog.insertErrorNo(returnType);
							break;
						}
					} catch (Exception e) {
						checkUserCallBack(new MessagingException(), 0);
						Log.error(TAG, "checkUser Exception", e);
					}
			}
		});
	}
	
	private void getUserInfoCallBack(final MessagingException result, final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.getUserInfoCallBack(result, progress);
		}
	}
	
	/**
	 * Success needs a user whose email status or phone status is 1. Otherwise, including a null
	 * result, listeners get an exception built from the returned UserInfo.
	 */
	public void getUserInfo( String userName) {
		final String sUserName = userName;
		put("getUserInfo", new Runnable() {
			
			@Override
			public void run() {
				try {
					getUserInfoCallBack(null, 0);
					UserInfo userInfo = mNornevikClientHttpApi.getUserInfo(sUserName);
					if(userInfo != null && 
							(userInfo.getEmailStatus()==1 
								|| userInfo.getphoneStatus()==1 )) {
						getUserInfoCallBack(null, 100);
					} else {
						getUserInfoCallBack(new MessagingException(userInfo), 0);
					}
				} catch (NornevikCredentialsException e) {
					getUserInfoCallBack(new MessagingException(3), 0);
					Log.error(TAG, "getUserInfo NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					getUserInfoCallBack(new MessagingException(4), 0);
					Log.error(TAG, "getUserInfo NornevikParseException", e);
				} catch (JSONException e) {
					getUserInfoCallBack(new MessagingException(5), 0);
					Log.error(TAG, "getUserInfo JSONException", e);
				} catch (NornevikException e) {
					getUserInfoCallBack(new MessagingException(6), 0);
					Log.error(TAG, "getUserInfo NornevikException", e);
				} catch (IOException e) {
					getUserInfoCallBack(new MessagingException(1), 0);
					Log.error(TAG, "getUserInfo IOException", e);
				}
			}
		});
	}

	private void renameFileCallback(final MessagingException result, final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.renameFileCallBack(result, progress);
		}
	}
	
	/**
	 * Offline devices get state 10 and no request is sent. The new name is checked locally first,
	 * so an invalid name fails with its checkFileName code and nothing is sent. Preferences are
	 * saved only after a server call.
	 */
	public void renameFile(final String fullPath, final String newName, final int fileType) {
		final String mPath = fullPath;
		final String mNewName = newName;
		final int mFileType = fileType;
		
		put("renameFile", null, new Runnable() {
			
			@Override
			public void run() {
				try {
					renameFileCallback(null, 0);
					if (!Common.checkNetWorkState()) {
						renameFileCallback(new MessagingException(10), 0);
					} else {
						UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
						UserInfo sUserInfo = sUserPre.getUserInfo();
						int errNo = checkFileName(mNewName);
						if (errNo == 0) {
							errNo = mNornevikClientHttpApi.rename(sUserInfo.getSid(), 
									 			 sUserInfo.getUid(), 
									 			 mPath, 
									 			 mNewName,
									 			 mFileType);
							sUserPre.save();
						}
						if(errNo==0) {
							renameFileCallback(null, 100);
						} else {
							renameFileCallback(new MessagingException().setState(errNo), 0);
						}
					}
				} catch (NornevikCredentialsException e) {
					renameFileCallback(new MessagingException(3), 0);
					Log.error(TAG, "renameFile NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					renameFileCallback(new MessagingException(4), 0);
					Log.error(TAG, "renameFile NornevikParseException", e);
				} catch (JSONException e) {
					renameFileCallback(new MessagingException(5), 0);
					Log.error(TAG, "renameFile JSONException", e);
				} catch (NornevikException e) {
					renameFileCallback(new MessagingException(6), 0);
					Log.error(TAG, "renameFile NornevikException", e);
				} catch (IOException e) {
					renameFileCallback(new MessagingException(1), 0);
					Log.error(TAG, "renameFile IOException", e);
				}
				
			}
		});
	}
	
	private void deleteFileCallback(final MessagingException result, final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.deleteFileCallBack(result, progress);
		}
	}
	
	/**
	 * Turns database ids into File rows on the worker, then queues the actual delete through
	 * deleteFiles. The delete therefore runs after any commands queued in the meantime.
	 */
	public void deleteFile(ArrayList<Long> dbIds) {
		final ArrayList<Long> mList = dbIds;

		put("deleteFile", null, new Runnable() {
			@Override
			public void run() {
				final ArrayList<NornevikContent.File> sFiles = NornevikContent.File.loadFiles(mContext, mList);
				deleteFiles(sFiles);
			}
		});
	}
	
	/**
	 * Asks the server to delete the files; cached rows are not touched here. A null or empty list
	 * gives state -1 without a request. The finally block clears the caller's list, so the caller
	 * must not reuse it.
	 */
	public void deleteFiles(ArrayList<NornevikContent.File> file) {
		final ArrayList<NornevikContent.File> mList= file;
		put("deleteFile", null, new Runnable() {
			
			@Override
			public void run() {
				try {
					deleteFileCallback(null, 0);
					if (!Common.checkNetWorkState()) {
						deleteFileCallback(new MessagingException(10), 0);
						return;
					}
					UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
					UserInfo sUserInfo = sUserPre.getUserInfo();
					if(mList!= null && mList.size()!=0) {
						final UserSpaceInfo mUserSpaceInfo = mNornevikClientHttpApi.delete(sUserInfo.getUid(), 
									 			 sUserInfo.getSid(), 
									 			 mList);
							sUserPre.save();
							if(mUserSpaceInfo!= null && mUserSpaceInfo.getErrno()==0) {
								deleteFileCallback(null, 100);
							} else {
								deleteFileCallback(new MessagingException().setState(mUserSpaceInfo.getErrno()), 0);
							}
					} else {
						deleteFileCallback(new MessagingException().setState(-1), 0);
					}
				} catch (NornevikCredentialsException e) {
					deleteFileCallback(new MessagingException(3), 0);
					Log.error(TAG, "deleteFile NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					deleteFileCallback(new MessagingException(4), 0);
					Log.error(TAG, "deleteFile NornevikParseException", e);
				} catch (JSONException e) {
					deleteFileCallback(new MessagingException(5), 0);
					Log.error(TAG, "deleteFile JSONException", e);
				} catch (NornevikException e) {
					deleteFileCallback(new MessagingException(6), 0);
					Log.error(TAG, "deleteFile NornevikException", e);
				} catch (IOException e) {
					deleteFileCallback(new MessagingException(1), 0);
					Log.error(TAG, "deleteFile IOException", e);
				} catch(Exception e){
					deleteFileCallback(new MessagingException(1), 0);
					Log.error(TAG, "deleteFile IOException", e);
					
				}finally{
					if(mList != null) {
						mList.clear();
					}
				}
			}
		});
	}
	
	private void moveFileCallback(final MessagingException result, final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.moveFileCallBack(result, progress);
		}
	}
	
	/**
	 * Loads the rows for the ids, checks the target with prepareMoveFiles, and calls the server
	 * only when that check returns 0; any other local code is reported as the state. The id list
	 * is cleared when the command ends.
	 */
	public void moveFile(final ArrayList<Long> dbIds, final String path) {
		final ArrayList<Long> mDbIds = dbIds;
		final String serverPath = path;
		put("moveFile", null, new Runnable() {
			
			@Override
			public void run() {
				try {
					moveFileCallback(null, 0);
					if (!Common.checkNetWorkState()) {
						moveFileCallback(new MessagingException(10), 0);
						return;
					}
					UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
					UserInfo sUserInfo = sUserPre.getUserInfo();
					ArrayList<NornevikContent.File> fileInfos = NornevikContent.File.loadFiles(mContext, mDbIds);
					int errNo = prepareMoveFiles(fileInfos, serverPath);
					if(errNo == 0) {
						errNo = mNornevikClientHttpApi.move(sUserInfo.getUid(), sUserInfo.getSid(), fileInfos, serverPath);
						sUserPre.save();
						if(errNo==0) {
							moveFileCallback(null, 100);
						} else {
							moveFileCallback(new MessagingException().setState(errNo), 0);
						}
					} else {
						moveFileCallback(new MessagingException().setState(errNo), 0);
					}
				} catch (NornevikParseException e) {
					moveFileCallback(new MessagingException(4), 0);
					Log.error(TAG, "moveFile NornevikParseException", e);
				} catch (JSONException e) {
					moveFileCallback(new MessagingException(5), 0);
					Log.error(TAG, "moveFile JSONException", e);
				} catch (NornevikException e) {
					moveFileCallback(new MessagingException(6), 0);
					Log.error(TAG, "moveFile NornevikException", e);
				} catch (IOException e) {
					moveFileCallback(new MessagingException(1), 0);
					Log.error(TAG, "moveFile IOException", e);
				} finally{
					mDbIds.clear();
				}
			}
		});
	}
	
	/**
	 * Checks only the first file. It returns 10714 when the file already lives in serverPath and
	 * 10715 when serverPath equals the file's full path from Common.getFileFullPath. A null or
	 * empty list, or any exception, gives -1; everything else gives 0. Example: filePath '/a' with
	 * serverPath '/a' gives 10714.
	 */
	private int prepareMoveFiles(ArrayList<NornevikContent.File> fileInfos,String serverPath){
		int i=0;
		try{
			if(fileInfos!= null && fileInfos.size()!=0) {
				NornevikContent.File sFile=fileInfos.get(0);
				// Compared as exact strings, so a trailing slash on only one side makes the paths
				// differ.
				if(sFile.filePath.equals(serverPath)){
					i=10714;
				}else{
					String fullPath=Common.getFileFullPath(sFile.filePath,sFile.fileName);
					if(serverPath.equals(fullPath)){
						i=10715;
					}
				}
			}else{
				i= -1;
			}
		}catch(Exception e){
			Log.error(TAG, "prepareMoveFiles",e);
			try{
				return -1;
			}catch(Exception ex){
				Log.error(TAG, "prepareMoveFiles", ex);
			}
		}
		return i;
	}
	
	private void copyFileCallback(final MessagingException result, final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.copyFileCallBack(result, progress);
		}
	}
	
	/**
	 * Same shape as moveFile, but checked by prepareCopyFiles and calling the server's copy. The
	 * id list is cleared at the end.
	 */
	public void copyFile(final ArrayList<Long>dbIds, final String path) {
		final ArrayList<Long> mDbIds = dbIds;
		final String  toDirPath= path;
		put("copyFile", null, new Runnable() {
			
			@Override
			public void run() {
				try {
					copyFileCallback(null, 0);
					if (!Common.checkNetWorkState()) {
						copyFileCallback(new MessagingException(10), 0);
						return;
					}
					UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
					UserInfo sUserInfo = sUserPre.getUserInfo();
					ArrayList<NornevikContent.File> files = NornevikContent.File.loadFiles(mContext, mDbIds);
					int errorNo = prepareCopyFiles(files, toDirPath);
					if(errorNo == 0){
						final UserSpaceInfo mUserSpaceInfo=mNornevikClientHttpApi.copy(sUserInfo.getUid(),
																		sUserInfo.getSid(), 
																		files,
																		toDirPath); 

						sUserPre.save();
						if(mUserSpaceInfo!= null && mUserSpaceInfo.getErrno()==0) {
							copyFileCallback(null, 100);
						} else {
							// A null reply is reported with a stateless exception. A reply with a
							// non-zero errno passes that errno on as the state.
							copyFileCallback(mUserSpaceInfo != null ? new MessagingException().setState(mUserSpaceInfo.getErrno()) : new MessagingException(), 0);
						}
					}else{
						copyFileCallback(new MessagingException().setState(errorNo), 0);
					}
				} catch (NornevikParseException e) {
					copyFileCallback(new MessagingException(4), 0);
					Log.error(TAG, "copyFile NornevikParseException", e);
				} catch (JSONException e) {
					copyFileCallback(new MessagingException(5), 0);
					Log.error(TAG, "copyFile JSONException", e);
				} catch (NornevikException e) {
					copyFileCallback(new MessagingException(6), 0);
					Log.error(TAG, "copyFile NornevikException", e);
				} catch (IOException e) {
					copyFileCallback(new MessagingException(1), 0);
					Log.error(TAG, "copyFile IOException", e);
				} finally {
					mDbIds.clear();
				}
			}
		});
	}
	/**
	 * Only the first file is checked. It returns 10715 when the target is the file itself, 10714
	 * when the target lies under the file's path (copying into its own subtree), -1 when the
	 * list is empty, and 0 otherwise.
	 */
	private int prepareCopyFiles(ArrayList<NornevikContent.File> files,String serverPath){
		int i=0;
		try{
			if(files!= null && files.size()!=0) {
				NornevikContent.File sFile=files.get(0);
				String fullPath=Common.getFileFullPath(sFile.filePath,sFile.fileName);
				if(serverPath.equals(fullPath)){
					i=10715;
				}else if(serverPath.startsWith(fullPath + "/")){
					i=10714;
				}
			}else{
				i=-1;
			}
		}catch(Exception e){
			Log.error(TAG, "prepareCopyFiles", e);
			try{
				return -1;
			}catch(Exception ex){
				Log.error(TAG, "prepareCopyFiles", ex);
			}
		}
		return i;
	}

	
	private void makeDirCallback(final MessagingException result, final int progress) {
		for (final NornevikListener listener : mListeners) {
			listener.makeDirCallBack(result, progress);
		}
	}
	
	/**
	 * Creates a folder on the server, then inserts its row locally so it appears before the next
	 * list load. Offline devices get state 10.
	 */
	public void makeDirFile(String path) {
		final String fullPath = path;
		
		put("makeDirFile", null, new Runnable() {
			
			@Override
			public void run() {
				try {
					makeDirCallback(null, 0);
					if (!Common.checkNetWorkState()) {
						makeDirCallback(new MessagingException(10), 0);
					} else {
						UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
						UserInfo sUserInfo = sUserPre.getUserInfo();
						// The folder name is the text after the last '/'. It is empty for a null,
						// empty or slash-ended path, and checkFileName then rejects it with 10727
						// before any request. Example: '/docs/new' gives 'new'.
						String fileName = (fullPath==null || fullPath.equals("") || fullPath.endsWith("/")) ?
											"" : fullPath.substring(fullPath.lastIndexOf("/")+1);
						
						int errNo = checkFileName(fileName);
						if (errNo == 0) {
							errNo = mNornevikClientHttpApi.makeDir(sUserInfo.getSid(), 
									 			    sUserInfo.getUid(), 
									 			    fullPath);
							sUserPre.save();
						}
						
						if(errNo == 0) {

							ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
							FileInfo sfile = new FileInfo();
							final String filePath = Common.getParentPathFromPath(fullPath);
							// Keys follow the loadFileList scheme. Example: with parent '/docs',
							// the node key is the fingerprint of '/docs/new', the parent key is
							// that of '/docs', and filePath is stored as '/docs/'. With parent '/'
							// no slash is added.
							String sNodeId = Common.computeFingerprint(filePath + (filePath.length()==1 ? "" : "/" ) + fileName);
							String sPathkey = Common.computeFingerprint(filePath);
							sfile.setParentNodeID(sPathkey);
							sfile.setNodeID(sNodeId);
							sfile.setFilePath(filePath + (filePath.length()==1 ? "" : "/" ));
							sfile.setFileName(fileName);
							sfile.setFileType(1);
							final NornevikContent.File svalue = sfile.conversionsToFile();
							ops.add(ContentProviderOperation.newInsert(NornevikContent.File.CONTENT_URI).withValues(svalue.toContentValues()).build());
							// A RemoteException or OperationApplicationException from this insert
							// is reported with state 1.
							NorneVikApp.getInstance().getApplicationContext().getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
							makeDirCallback(null, 100);
						} else {
							makeDirCallback(new MessagingException().setState(errNo), 0);
						}
					}
					
				} catch (NornevikParseException e) {
					makeDirCallback(new MessagingException(4), 0);
					Log.error(TAG, "makeDirFile NornevikParseException", e);
				} catch (JSONException e) {
					makeDirCallback(new MessagingException(5), 0);
					Log.error(TAG, "makeDirFile JSONException", e);
				} catch (NornevikException e) {
					makeDirCallback(new MessagingException(6), 0);
					Log.error(TAG, "makeDirFile NornevikException", e);
				} catch (IOException e) {
					makeDirCallback(new MessagingException(1), 0);
					Log.error(TAG, "makeDirFile IOException", e);
				} catch (RemoteException e) {
					makeDirCallback(new MessagingException(1), 0);
					Log.error(TAG, "makeDirFile RemoteException", e);
				} catch (OperationApplicationException e) {
					makeDirCallback(new MessagingException(1), 0);
					Log.error(TAG, "makeDirFile OperationApplicationException", e);
				}
			}
		});
	}

	/**
	 * Local name rules for rename and make-directory. Null or empty gives 10727, a name that
	 * Common.isValidFileName rejects gives 10729, a special folder name gives 10725, and anything
	 * else gives 0. The checks run in that order, so the first failing one decides the code.
	 */
	private int checkFileName(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return 10727;
		}
		if (!Common.isValidFileName(fileName)) {
			return 10729;
		}
		if(Common.isSpecialFolderName(fileName)){
			return 10725;
		}
		return 0;
	}
	
	private void expressFileCallback(final MessagingException result, final int progress) {
	        for (final NornevikListener listener : mListeners) {
	            listener.expressFileCallback(result, progress);
	        }
	  }
	  
	  /**
	   * A flag of -1 is reported as state 1, like an I/O failure. Other non-zero flags become the
	   * state, and any exception also gives state 1.
	   */
	  public void expressFile(String userId,String sId,String path,ArrayList<String> shareName){
		  	final String sUserId = userId,ssId = sId, sPath = path;
		  	final ArrayList<String> sshareName = shareName;
		  	put("expressFile", null, new Runnable() {
				@Override
				public void run() {
					try{				
						expressFileCallback(null,0);	
						final int flag=mNornevikClientHttpApi.expressFile(sUserId,ssId, sPath, sshareName);
						if(flag==0){
							expressFileCallback(null,100);								
						}else{
							if(flag==-1){
								expressFileCallback(new MessagingException(1),0);
							}else{
								expressFileCallback(new MessagingException().setState(flag), 0);
							}					
						}
					}catch(Exception e){
						expressFileCallback(new MessagingException(1), 0);
						Log.error(TAG, "createShareGroup",e);
					}
				}
			});	  	
	  	
	  }
	
	/**
	 * Unlike most helpers, this one stays silent while mcancel is set. A running share-group
	 * command that is removed therefore sends no further callbacks.
	 */
	private void createShareGroupCallback(final MessagingException result, final int progress) {
		if(!mcancel){
	        for (final NornevikListener listener : mListeners) {
	            listener.createShareGroupCallback(result, progress);
	        }
		}
    }
	
	/**
	 * Creates a share group for the path, replacing a queued request. On success every cached row
	 * whose fname equals the name from Common.getFileNameFromPath gets fshare_id '1'. The match
	 * uses the name column alone.
	 */
	public void createShareGroup(String userId,String sId,String path,String snote,ArrayList<String> shareName){
		final String sUserId = userId,ssId = sId, sPath = path,ssNote = snote;
		final ArrayList<String> sshareName = shareName;
		this.removeCommand(COMMAND_SHAREDGROUP);
		put("createShareGroup", COMMAND_SHAREDGROUP, new Runnable() {
			@Override
			public void run() {
				try{				
					createShareGroupCallback(null,0);	
					final int flag=mNornevikClientHttpApi.createShareGroup(sUserId,ssId, sPath, ssNote, sshareName);
					if(flag==0){
						final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						final StringBuffer sParentSelection = new StringBuffer();
						sParentSelection.append("fname");
						sParentSelection.append(" = ?");
						final String[] sParentSelectionArs = new String[]{
								Common.getFileNameFromPath(sPath)
						};
						ops.add(ContentProviderOperation.newUpdate(NornevikContent.File.CONTENT_URI)
								.withSelection(sParentSelection.toString(), sParentSelectionArs)
								.withValue("fshare_id", "1")
								.build());	
						NorneVikApp.getInstance().getApplicationContext().getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
						createShareGroupCallback(null,100);								
					}else{
						if(flag==-1){
							createShareGroupCallback(new MessagingException(1),0);
						}else{
							createShareGroupCallback(new MessagingException().setState(flag), 0);
							NornevikContent.StatisticesLog.insertErrorNo(flag);
						}					
					}
				}catch(Exception e){
					createShareGroupCallback(new MessagingException(1), 0);
					Log.error(TAG, "createShareGroup",e);
				}
			}
		});	  	
	  	
	}
	
	private void getSharedInfoListCallback(final MessagingException result, final int progress,final SharedInfo sharedInfo) {
	        for (final NornevikListener listener : mListeners) {
	            listener.getSharedInfoListCallback(result, progress,sharedInfo);
	        }
	  }
	/**
	 * Success needs a non-null SharedInfo with errno 0. Otherwise listeners get an exception built
	 * from it, and its errno is logged.
	 */
	public void getSharedInfoList(String userId,String sId,String type){
		final String sUserId = userId,ssId = sId, stype = type;
		  	put("getSharedInfoList", new Runnable() {
				@Override
				public void run() {
					try{				
						getSharedInfoListCallback(null,0,null);	
						final SharedInfo sSharedInfo=mNornevikClientHttpApi.getSharedInfoList(sUserId, ssId, stype);
						if(sSharedInfo != null && sSharedInfo.getErrno() == 0){
							getSharedInfoListCallback(null,100,sSharedInfo);								
						}else{
							getSharedInfoListCallback(new MessagingException(sSharedInfo), 0,null);
							NornevikContent.StatisticesLog.insertErrorNo(sSharedInfo.getErrno());
						}
					}catch(Exception e){
						getSharedInfoListCallback(new MessagingException(1), 0,null);
						Log.error(TAG, "getSharedInfoList",e);
					}
				}
			});	  		
	}
	
	private void acceptShareGroupCallback(final MessagingException result, final int progress,final int type) {
        for (final NornevikListener listener : mListeners) {
            listener.acceptShareGroupCallback(result, progress,type);
        }
	}
	  
	/**
	 * optType 0 answers through acceptShareGroup; any other value goes to fileExpressOpt with the
	 * receiver. actionType is echoed in every callback, so listeners can tell which action
	 * finished.
	 */
	public void acceptShareGroup(final String userId,final String sId,final String nsid,final String receiver,final int actionType,final int optType){
		put("acceptShareGroup", new Runnable() {
			@Override
			public void run() {
				try{				
					acceptShareGroupCallback(null,0,actionType);
					int sflag = 0;
					if(optType == 0){
					  sflag = mNornevikClientHttpApi.acceptShareGroup(userId,sId,nsid,actionType);
					}else{
					  sflag = mNornevikClientHttpApi.fileExpressOpt(userId,sId,nsid,receiver,actionType);
					}
					if(sflag == 0){
						acceptShareGroupCallback(null,100,actionType);			
					}else{
						MessagingException sexcp = new MessagingException();
						sexcp.setState(sflag);
						acceptShareGroupCallback(sexcp, 0,actionType);	
						NornevikContent.StatisticesLog.insertErrorNo(sflag);
					}
				}catch(Exception e){
					acceptShareGroupCallback(new MessagingException(1), 0,actionType);
					Log.error(TAG, "acceptShareGroup",e);
				}
			}
		});	  		
	}
	
	private void checkSharedFolderCallback(final MessagingException result, final int progress,final boolean isSheared) {
        for (final NornevikListener listener : mListeners) {
            listener.checkSharedFolderCallback(result, progress,isSheared);
        }
	}
	
	/**
	 * Replaces a queued check. Listeners get whether the path is shared, or false with a stateless
	 * exception on any failure.
	 */
	public void checkSharedFolder(final String userId,final String sId,final String path) {
		this.removeCommand(COMMAND_SHAREDFOLDER);
		put("checkSharedFolder", COMMAND_SHAREDFOLDER, new Runnable() {
			
			@Override
			public void run() {
				checkSharedFolderCallback(null, 0, false);
				try {
					boolean isshared=mNornevikClientHttpApi.getSharedPathType(userId, sId, path);
					
				    checkSharedFolderCallback(null, 100, isshared);
					} catch (Exception e) {
					checkSharedFolderCallback(new MessagingException(), 0, false);
					Log.error(TAG, "checkSharedFolder",e);
					
				}
				
			}
		});
	}
	
	private void getContactCountCallBack(final MessagingException result, final int progress,ContactGroup sContactGroup) {
        for (final NornevikListener listener : mListeners) {
            listener.getContactCountCallBack(result, progress,sContactGroup);
        }
	}
	
	/**
	 * Unlike the other helpers, failures here carry progress 100 and pass the ContactGroup as it
	 * stands, which is null when the API call itself threw. A null result gives an exception built
	 * from null and writes no error log.
	 */
	public void getContactCount(final int version) {
		put("getContactCount", new Runnable() {
			
			@Override
			public void run() {
				getContactCountCallBack(null, 0,null);
				final UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
				final UserInfo sUserInfo = sUserPre.getUserInfo();
				 ContactGroup sContactGroup=null;
					try {
						sContactGroup=mNornevikClientHttpApi.getContactCount( sUserInfo.getSid(), sUserInfo.getUid(), version);
						if(sContactGroup!=null&&sContactGroup.getErrno()==0){
							getContactCountCallBack(null, 100,sContactGroup);
						}else {
							getContactCountCallBack(new MessagingException(sContactGroup), 100,sContactGroup);
							if(sContactGroup!=null){
								NornevikContent.StatisticesLog.insertErrorNo(sContactGroup.getErrno());
							}
						}
				
					} catch (NornevikCredentialsException e) {
						getContactCountCallBack(new MessagingException(3), 100,sContactGroup);
						Log.error(TAG, "getContactCount", e);
					} catch (NornevikParseException e) {
						getContactCountCallBack(new MessagingException(4), 100,sContactGroup);
						Log.error(TAG, "getContactCount", e);
					} catch (JSONException e) {
						getContactCountCallBack(new MessagingException(5), 100,sContactGroup);
						Log.error(TAG, "getContactCount", e);
					} catch (NornevikException e) {
						getContactCountCallBack(new MessagingException(6), 100,sContactGroup);
						Log.error(TAG, "getContactCount", e);
					} catch (IOException e) {
						getContactCountCallBack(new MessagingException(1), 100,sContactGroup);
						Log.error(TAG, "getContactCount", e);
					}
					
				
			}
		});
	}
	
	private void updateContactCallBack(final MessagingException result, final int progress,ContactGroup sContactGroup) {
        for (final NornevikListener listener : mListeners) {
        	listener.updateContactCallBack(result, progress,sContactGroup);
        }
	}

	/**
	 * The IDownloadContactListener goes to the API for its own progress reports. The controller's
	 * callbacks report only the start and the final result.
	 */
	public void updateContact(final int version,final IDownloadContactListener listener) {
		put("updateContact", new Runnable() {
			
			@Override
			public void run() {
				updateContactCallBack(null, 0,null);
				final UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
				final UserInfo sUserInfo = sUserPre.getUserInfo();
					try {
						ContactGroup sContactGroup=mNornevikClientHttpApi.updateContacts(sUserInfo.getSid(), sUserInfo.getUid(), version,listener);
						if (sContactGroup!=null&&sContactGroup.getErrno()==0) {
							updateContactCallBack(null, 100,sContactGroup);

						}else{
							updateContactCallBack(new MessagingException(sContactGroup), 0,null);
							NornevikContent.StatisticesLog.insertErrorNo(sContactGroup.getErrno());
						}
					} catch (NornevikCredentialsException e) {
						updateContactCallBack(new MessagingException(3), 0,null);
						Log.error(TAG, "updateContact", e);
					} catch (NornevikParseException e) {
						updateContactCallBack(new MessagingException(4), 0,null);
						Log.error(TAG, "updateContact", e);
					} catch (JSONException e) {
						updateContactCallBack(new MessagingException(5), 0,null);
						Log.error(TAG, "updateContact", e);
					} catch (NornevikException e) {
						updateContactCallBack(new MessagingException(6), 0,null);
						Log.error(TAG, "updateContact", e);
					} catch (IOException e) {
						updateContactCallBack(new MessagingException(1), 0,null);
						Log.error(TAG, "updateContact", e);
					}
				}
		});
	}
	
	private void commitContactCallBack(final MessagingException result, final int progress,ContactGroup sContactGroup) {
        for (final NornevikListener listener : mListeners) {
        	listener.commitContactCallBack(result, progress,sContactGroup);
        }
	}
	/**
	 * Uploads the contacts with the given version and cover flag, and passes the
	 * IUploadContactListener to the API. On failure, whether the result was null and, when
	 * present, its errno are logged at info level.
	 */
	public void commitContact(final ArrayList<Contact> contacts,final int version,final boolean cover,final IUploadContactListener listener) {
		put("commitContact", new Runnable() {
			
			@Override
			public void run() {
				commitContactCallBack(null, 0,null);
				final UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
				final UserInfo sUserInfo = sUserPre.getUserInfo();
				try {
					ContactGroup sContactGroup= mNornevikClientHttpApi.commitContacts(sUserInfo.getSid(), sUserInfo.getUid(), version, cover, contacts,listener);
							if (sContactGroup!=null&&sContactGroup.getErrno()==0) {
								commitContactCallBack(null, 100,sContactGroup);
								

							}else {
								commitContactCallBack(new MessagingException(sContactGroup), 0,null);
								Log.info(TAG, "commitContactCallBack sContactGroup=="+(sContactGroup==null));
								if(sContactGroup!=null){
									Log.info(TAG, "commit contact failure errno="+sContactGroup.getErrno());
									NornevikContent.StatisticesLog.insertErrorNo(sContactGroup.getErrno());
								}
							}
	
					}catch (NornevikCredentialsException e) {
						commitContactCallBack(new MessagingException(3), 0,null);
						Log.error(TAG, "commitContact", e);
					} catch (NornevikParseException e) {
						commitContactCallBack(new MessagingException(4), 0,null);
						Log.error(TAG, "commitContact", e);
					} catch (JSONException e) {
						commitContactCallBack(new MessagingException(5), 0,null);
						Log.error(TAG, "commitContact", e);
					} catch (NornevikException e) {
						commitContactCallBack(new MessagingException(6), 0,null);
						Log.error(TAG, "commitContact", e);
					} catch (IOException e) {
						commitContactCallBack(new MessagingException(1), 0,null);
						Log.error(TAG, "commitContact", e);
					}
				}
		});
		
	}
	
	private void setPhotoPathCallBack(final MessagingException result,final int progress) {
        for (final NornevikListener listener : mListeners) {
        	listener.setPhotoPathCallBack(result, progress);
        }
	}
	/**
	 * A true result from the API is success. False or any exception gives a stateless exception,
	 * and that exception is not logged.
	 */
	public void setPhotoPath(final String uid,final String sid,final String path) {
		put("commitContact", new Runnable() {
			
			@Override
			public void run() {
				setPhotoPathCallBack(null, 0);
				boolean sflag;
				try {
					sflag = mNornevikClientHttpApi.setPhotoPath(uid,sid, path);
					if(sflag)
						setPhotoPathCallBack(null, 100);
					else
						setPhotoPathCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					setPhotoPathCallBack(new MessagingException(), 0);
				}
			}
		});
	}
	
	private void vipObtainOrdersCallBack(final MessagingException result,final int progress,VipOrders vipOrders) {
        for (final NornevikListener listener : mListeners) {
        	listener.vipObtainOrdersCallBack(result, progress,vipOrders);
        }
	}	
	/**
	 * Success needs a non-null VipOrders whose mError is 0. Only then is the object passed on to
	 * listeners.
	 */
	public void vipObtainOrders(final String vipType,final String openType,final String payMonth,final int originalVipType,final int referfrom) {
	put("vipObtainOrders", new Runnable() {
			
			@Override
			public void run() {
				vipObtainOrdersCallBack(null, 0,null);
				try {
					final VipOrders svipOrders= mNornevikClientHttpApi.vipObtainOrders(vipType,openType,payMonth,originalVipType,referfrom);
					if(svipOrders!=null && svipOrders.mError==0) {
						vipObtainOrdersCallBack(null, 100,svipOrders);
					}else{
						vipObtainOrdersCallBack(new MessagingException(), 0,null);
					}
				} catch (Exception e) {
					vipObtainOrdersCallBack(new MessagingException(), 0,null);
					Log.error(TAG, "vipObtainOrders", e);
				}
				
			}
		});
	}
	
	private void checkVipOrdersPayCallBack(final MessagingException result,final int progress) {
        for (final NornevikListener listener : mListeners) {
        	listener.checkVipOrdersPayCallBack(result, progress);
        }
	}	
	/**
	 * Reports whether the order was paid. A false result and an exception both give a stateless
	 * exception.
	 */
	public void checkVipOrdersPay(final String orderNo) {
		put("checkVipOrdersPay", new Runnable() {
			
			@Override
			public void run() {
				checkVipOrdersPayCallBack(null, 0);
				try {
					final boolean sflag= mNornevikClientHttpApi.checkVipOrdersPay(orderNo);
					if(sflag)
						checkVipOrdersPayCallBack(null, 100);
					else
						checkVipOrdersPayCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					checkVipOrdersPayCallBack(new MessagingException(), 0);
					Log.error(TAG, "checkVipOrdersPay", e);

				}
				
			}
		});
	}
	
	private void getVipProductListCallBack(final MessagingException result,final int progress,ArrayList<VipProductInfo> productList) {
        for (final NornevikListener listener : mListeners) {
        	listener.getVipProductListCallBack(result, progress,productList);
        }
	}	
	
	/**
	 * Any non-null list counts as success, even an empty one.
	 */
	public void getVipProductList(){
		put("getVipProductList", new Runnable() {
			
			@Override
			public void run() {
				getVipProductListCallBack(null, 0,null);
				try {
					ArrayList<VipProductInfo> sproductList=mNornevikClientHttpApi.getVipProductList();
					if(sproductList!=null){
						getVipProductListCallBack(null, 100,sproductList);
					}else {
						getVipProductListCallBack(new MessagingException(), 0,null);
					}
				} catch (Exception e) {
					getVipProductListCallBack(new MessagingException(), 0,null);
					Log.error(TAG, "getVipProductList", e);
				}
				
			}
		});
	}
	
	private void checkProductPayInfoCallBack(final MessagingException result,final int progress,VipProductCheckPayInfo vipProductPayInfo) {
        for (final NornevikListener listener : mListeners) {
        	listener.checkProductPayInfoCallBack(result, progress, vipProductPayInfo);
        }
	}
	/**
	 * Any non-null pay info counts as success.
	 */
	public void checkProductPayInfo(final String vipProductType,final String payMonth){
		put("checkProductPayInfo", new Runnable() {
			
			@Override
			public void run() {
				checkProductPayInfoCallBack(null, 0,null);
				try {
					VipProductCheckPayInfo sproductInfo=mNornevikClientHttpApi.checkProductPayInfo(vipProductType,payMonth);
					if(sproductInfo!=null){
						checkProductPayInfoCallBack(null, 100,sproductInfo);
					}else {
						checkProductPayInfoCallBack(new MessagingException(), 0,null);
					}
				} catch (Exception e) {
					checkProductPayInfoCallBack(new MessagingException(), 0,null);
					Log.error(TAG, "checkProductPayInfo", e);
				}
				
			}
		});
	}
	
	private void getSharedOutsideLinkCallBack(final MessagingException result,final int progress,SharedOutsideLink sharedLink,String flag) {
        for (final NornevikListener listener : mListeners) {
        	listener.getSharedOutsideLinkCallBack(result, progress, sharedLink,flag);
        }
	}	
	
	/**
	 * flag is not sent to the server. It is echoed in every callback, so the caller can match the
	 * result to its request.
	 */
	public void getSharedOutsideLink(final String gcid,final String filePath,final int fileHostId,final long fileSize,final long updateTime,final String flag) {
	put("getSharedOutsideLink", new Runnable() {
			
			@Override
			public void run() {
				getSharedOutsideLinkCallBack(null,0,null,flag);
				try {
					final SharedOutsideLink sSharedLink= mNornevikClientHttpApi.getSharedOutsideLink(gcid,filePath,fileHostId,fileSize,updateTime);
					if(sSharedLink!=null)
						getSharedOutsideLinkCallBack(null, 100,sSharedLink,flag);
					else
						getSharedOutsideLinkCallBack(new MessagingException(), 0,null,flag);
				} catch (Exception e) {
					getSharedOutsideLinkCallBack(new MessagingException(), 0,null,flag);
					Log.error(TAG, "getSharedOutsideLink", e);
				}
				
			}
		});
	}
	
	private void setXpVipCallBack(final MessagingException result,final int progress) {
        for (final NornevikListener listener : mListeners) {
        	listener.setXpVipCallBack(result, progress);
        }
	}
	
	/**
	 * A true result from the API is success, and false gives a stateless exception. There is no
	 * catch block in this runnable.
	 */
	public void setXpVip(){
		put("setXpVip",new Runnable() {
			
			@Override
			public void run() {
				setXpVipCallBack(null,0);
				final boolean sflag =mNornevikClientHttpApi.setXpVip();
				if(sflag)
					setXpVipCallBack(null,100);
				else
					setXpVipCallBack(new MessagingException(), 0);				
			}
		});
	}
	
	private void cancelSharedOutsideLinkCallBack(final MessagingException result,final int progress) {
        for (final NornevikListener listener : mListeners) {
        	listener.cancelSharedOutsideLinkCallBack(result,progress);
        }
	}
	public void cancelSharedOutsideLink(final String sharedKey){
		put("cancelSharedOutsideLink", new Runnable() {			
			@Override
			public void run() {
				cancelSharedOutsideLinkCallBack(null, 0);
				try {
					boolean sflag= mNornevikClientHttpApi.cancelSharedOutsideLink(sharedKey);
					if(sflag)
						cancelSharedOutsideLinkCallBack(null, 100);
					else
						cancelSharedOutsideLinkCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					cancelSharedOutsideLinkCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancelSharedOutsideLink", e);
				}
			}
		});
	}
	
	private void reNameAlbumCallBack(final MessagingException result,final int progress) {
        for (final NornevikListener listener : mListeners) {
        	listener.reNameAlbumCallBack(result, progress);
        }
	}
	/**
	 * After the server accepts, the cached album row (pictype 1) with this id is renamed, and the
	 * count of updated rows is only logged. An exception from that update is reported as a failure
	 * even after the server accepted.
	 */
	public void reNameAlbum(final String uid,final String sid,final long albumId,final String albumName){
		put("reNameAlbum", new Runnable() {
			
			@Override
			public void run() {
				reNameAlbumCallBack(null, 0);
				try {
					boolean sflag= mNornevikClientHttpApi.reNameAlbum(uid,sid,albumId,albumName);
					if(sflag) {
						final ContentValues sValue = new ContentValues();
						sValue.put("albumsname",albumName);
						// The album id is written into the where clause as text. pictype 1 selects
						// the album rows that getAlbumList stores.
						final String swhere = "albumsid="+albumId+" and pictype=1";
						final int sUpdateRow = NorneVikApp.getInstance().getApplicationContext().getContentResolver().update(NornevikContent.AlbumsPic.CONTENT_URI, sValue, swhere, null);
						Log.info(TAG, "reNameAlbum updateRow="+sUpdateRow);
						reNameAlbumCallBack(null, 100);
					}else
						reNameAlbumCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					reNameAlbumCallBack(new MessagingException(), 0);
					Log.error(TAG, "reNameAlbum", e);
				}
			}
		});
	}
	
	private void delAlbumCallBack(final MessagingException result,final int progress) {
        for (final NornevikListener listener : mListeners) {
        	listener.delAlbumCallBack(result, progress);
        }
	}
	/**
	 * On success every cached row with this album id is deleted, the album row and its photo rows
	 * alike.
	 */
	public void delAlbum(final String uid, final String sid, final long albumId) {
		put("delAlbum", new Runnable() {
			
			@Override
			public void run() {
				delAlbumCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.delAlbum(uid, sid, albumId);
					if(sflag){
						final String sDelAlbumWhere = "albumsid="+albumId;
						final int sDelRow = NorneVikApp.getInstance().getApplicationContext().getContentResolver().delete(NornevikContent.AlbumsPic.CONTENT_URI, sDelAlbumWhere, null);
						Log.info(TAG, "delAlbum row="+sDelRow);
						delAlbumCallBack(null, 100);
					}else
						delAlbumCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					delAlbumCallBack(new MessagingException(), 0);
					Log.error(TAG, "delAlbum", e);
				}
						
			}
		});
	}
	
	private void removeAlbumCallBack(final MessagingException result,final int progress) {
        for (final NornevikListener listener : mListeners) {
        	listener.removeAlbumCallBack(result, progress);
        }
	}
	/**
	 * Server call only; no cached rows change.
	 */
	public void removeAlbum(final String uid, final String sid, final long albumId) {
        put("removeAlbum", new Runnable() {
			
			@Override
			public void run() {
				removeAlbumCallBack(null, 0);
				try {
					boolean sflag = mNornevikClientHttpApi.removeAlbum(uid, sid, albumId);
					if(sflag)
						removeAlbumCallBack(null, 100);
					else
						removeAlbumCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					removeAlbumCallBack(new MessagingException(), 0);
					Log.error(TAG, "removeAlbum", e);
				}
			}
		});
	}
	
	/**
	 * Routes to the running command's own listener when it has one, otherwise to all listeners.
	 * Because it reads mcurrCommand, it finds the right target only when called on the worker
	 * thread during that command.
	 */
	private void addAlbumPhotoCallBack(final MessagingException result,final int progress) {
		if(mcurrCommand!=null && mcurrCommand.listener !=null) {
			mcurrCommand.listener.addAlbumPhotoCallBack(result, progress);
		} else {
	        for (final NornevikListener listener : mListeners) {
	        	listener.addAlbumPhotoCallBack(result, progress);
	        }
		}

	}
	
	/**
	 * Put with a null listener, so callbacks go to every listener. The photo id list is cleared
	 * afterwards, on success or failure.
	 */
	public void addAlbumPhoto(String uid, String sid, long albumId, ArrayList<String> photoIdList){
		final String sUid=uid,sSid=sid;
		final long sAlbumId=albumId;
		final ArrayList<String> sphotoIdList=photoIdList;
		put("addAlbumPhoto",null,new Runnable() {
			
			@Override
			public void run() {
				addAlbumPhotoCallBack(null, 0);
				try{
					boolean sflag = mNornevikClientHttpApi.addAlbumPhoto(sUid, sSid, sAlbumId, sphotoIdList);
					if(sflag)
						addAlbumPhotoCallBack(null, 100);
					else
						addAlbumPhotoCallBack(new MessagingException(), 0);
				}catch(Exception e){
					addAlbumPhotoCallBack(new MessagingException(), 0);
					Log.error(TAG, "addAlbumPhoto", e);
				}
				sphotoIdList.clear();
			}
		});
	}
	
	private void addAlbumAndAddPhotoCallBack(final MessagingException result,final int progress,final long albumId){
		if(mcurrCommand!=null && mcurrCommand.listener !=null) {
			mcurrCommand.listener.addAlbumAndAddPhotoCallBack(result, progress, albumId);
		} else {
	        for (final NornevikListener listener : mListeners) {
	        	listener.addAlbumAndAddPhotoCallBack(result,progress,albumId);
	        }
		}
	}
	/**
	 * Works in two steps: create the album and store its row locally, then add the photos to the
	 * new id. If creation gives a non-zero errno, no photos are added and listeners get that errno
	 * with album id 0. If only the photo step fails, the stored album row stays and the exception
	 * carries errno 0.
	 */
	public void addAlbumAndAddPhoto(final String uid, final String sid, final String albumName, final ArrayList<String> photoIdList){
		put("addAlbumAndAddPhoto",null,new Runnable() {		
			@Override
			public void run() {
				addAlbumAndAddPhotoCallBack(null, 0,0);
				boolean sflag = false;
				try {
					final Albums mAlbum = mNornevikClientHttpApi.addAlbum(uid, sid, albumName);
					// The album id used for the photos and the local row comes from this reply.
					if(mAlbum.getErrno() == 0){
						final NornevikContent.AlbumsPic sAlbumPic=new NornevikContent.AlbumsPic();
						sAlbumPic.albumsId=mAlbum.getAlbumsId();
						sAlbumPic.albumsName=albumName;
						
						NorneVikApp.getInstance().getApplicationContext().getContentResolver().insert(
																						NornevikContent.AlbumsPic.CONTENT_URI,
																						sAlbumPic.toContentValuesByAlbums()
																					);
						
						sflag = mNornevikClientHttpApi.addAlbumPhoto(uid, sid, mAlbum.getAlbumsId(), photoIdList);
					
					}

					Log.info("addAlbumAndAddPhoto  addAlbumId="+mAlbum.getAlbumsId()+"  addAlbumPhoto="+sflag);
					// Success depends only on the photo step, because sflag stays false when
					// creation failed.
					if(sflag)
						addAlbumAndAddPhotoCallBack(null, 100,mAlbum.getAlbumsId());
					else
						addAlbumAndAddPhotoCallBack(new MessagingException(mAlbum.getErrno()), 0,0);
				}catch(Exception e){
					addAlbumAndAddPhotoCallBack(new MessagingException(), 0,0);
					Log.error(TAG, "addAlbumAndAddPhoto", e);
				}
				
				photoIdList.clear();
			}
		});
	}
	
	private void delAlbumPhotoCallBack(final MessagingException result,final int progress) {
		if(mcurrCommand!=null && mcurrCommand.listener !=null) {
			mcurrCommand.listener.delAlbumPhotoCallBack(result, progress);
		} else {
	        for (final NornevikListener listener : mListeners) {
	        	listener.delAlbumPhotoCallBack(result, progress);
	        }
		}
	}
	public void delAlbumPhoto(String uid, String sid, long albumId, ArrayList<String> photoIdList) {
		delAlbumPhoto(uid, sid, albumId, photoIdList, null);
	}
	
	/**
	 * When the server accepts, one delete per id removes that photo's pictype 2 row in this album,
	 * all in one batch. The id list is cleared at the end.
	 */
	public void delAlbumPhoto(String uid, String sid, long albumId, ArrayList<String> photoIdList, NornevikListener listener) {
		final String sUid=uid, sSid=sid;
		final long sAlbumId = albumId;
		final ArrayList<String> sphotoIdList=photoIdList;
		put("delAlbumPhoto", listener, new Runnable() {
			
			@Override
			public void run() {
				delAlbumPhotoCallBack(null, 0);
				try {
					final boolean sflag=mNornevikClientHttpApi.delAlbumPhoto(sUid, sSid, sAlbumId, sphotoIdList);
					if(sflag) {
						
						final ArrayList<ContentProviderOperation> sopt = new ArrayList<ContentProviderOperation>();
						final int pathCount = sphotoIdList.size();
						for(int i=0;i<pathCount;i++) {
							sopt.add(ContentProviderOperation.newDelete(NornevikContent.AlbumsPic.CONTENT_URI)
				      					.withSelection(
				      							"albumsid=? and photo_id=? and pictype=?", new String[]{
				      									String.valueOf(sAlbumId),
				      									sphotoIdList.get(i),
				      									String.valueOf(2)
				      							}
				      							).build());
						}
						NorneVikApp.getInstance().getApplicationContext().getContentResolver().applyBatch("com.nornevik.wp.provider", sopt);
						delAlbumPhotoCallBack(null, 100);
					}else
						delAlbumPhotoCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					delAlbumPhotoCallBack(new MessagingException(), 0);
					Log.error(TAG, "delAlbumPhoto", e);
				}
				
				sphotoIdList.clear();
			}
		});
	}
	
	private void getPhotoListCallBack(final MessagingException result,final int progress, boolean update) {
        for (final NornevikListener listener : mListeners) {
        	listener.getPhotoListCallBack(result, progress, update);
        }
	}
	/**
	 * Refreshes the cached photos (pictype 2) of one album. The reply must be non-null, have errno
	 * 0 and carry a list; anything else is reported as a stateless failure.
	 */
	public void getPhotoList(String uid, String sid, long albumId, long lastTime) {
		final String sUid=uid, sSid=sid;
		final long sAlbumId = albumId, sLastTime=lastTime;
		put("getPhotoList", new Runnable() {
			
			@Override
			public void run() {
				getPhotoListCallBack(null, 0, false);
				 try {
					final AlbumPhotoList sResultalbumPhotoList=mNornevikClientHttpApi.getPhotoList(sUid, sSid, sAlbumId, sLastTime);
					if(sResultalbumPhotoList != null && sResultalbumPhotoList.getErrno() == 0 && sResultalbumPhotoList.getPicList()!=null){
						final ArrayList<ContentProviderOperation> sopt = new ArrayList<ContentProviderOperation>();
						final int listSize = sResultalbumPhotoList.getPicList().size();
						// Old rows are deleted only when the reply has photos or a last-time other
						// than lastTime. Example: lastTime 5 and an empty reply with last-time 5
						// delete nothing; the same reply with last-time 7 clears the album's
						// photos.
						if(listSize>0 || sLastTime!=sResultalbumPhotoList.getLastTime()){
							sopt.add(ContentProviderOperation.newDelete(NornevikContent.AlbumsPic.CONTENT_URI)
										.withSelection("albumsid="+sAlbumId+" and pictype=2"
												, null).build());
						}
						for (int i = 0; i < listSize; i++) {
							final AlbumsPicture sAlbumsPicture = sResultalbumPhotoList.getPicList().get(i);
							
							final NornevikContent.AlbumsPic sDbAlbumsPic = new NornevikContent.AlbumsPic();
							sDbAlbumsPic.albumsId = sAlbumId;
							sDbAlbumsPic.gcid = sAlbumsPicture.getGcid();
							sDbAlbumsPic.hostId = sAlbumsPicture.getHostId();
							sDbAlbumsPic.lastTime = sAlbumsPicture.getLastTime();
							sDbAlbumsPic.path = sAlbumsPicture.getPath();
							sDbAlbumsPic.picSize = sAlbumsPicture.getPicSize();
							sDbAlbumsPic.isExifType = sAlbumsPicture.getIsExifType();
							sDbAlbumsPic.djangoId = sAlbumsPicture.getDjangoId();
							sDbAlbumsPic.photoId = sAlbumsPicture.getPhotoId();
							
							sopt.add(ContentProviderOperation.newInsert(NornevikContent.AlbumsPic.CONTENT_URI)
									.withValues(sDbAlbumsPic.toContentValuesByAlbumsPic())
									.build());
							
							// Flushes once the list passes 300 entries. Example: 650 photos plus
							// the delete give batches of 301 (the delete and 300 inserts), then
							// 301 inserts, then the last 49. The later chunks are separate
							// batches.
							if(sopt.size()>300) {
								commit(sopt);
							}
							
						}
						commit(sopt);
						getPhotoListCallBack(null, 100, true);
					}else {
						getPhotoListCallBack(new MessagingException(), 0, false);
					}
				} catch (Exception e) {
					getPhotoListCallBack(new MessagingException(), 0, false); 
					Log.error(TAG, "getPhotoList", e);
				}
			}
		});
	}
	
	private void getAlbumListCallBack(final MessagingException result,final int progress, boolean update, boolean notice) {
        for (final NornevikListener listener : mListeners) {
        	listener.getAlbumListCallBack(result, progress,update,notice);
        }
	}
	/**
	 * Replaces every cached album row (pictype 1) with the server's list in one batch. On success
	 * the reply's notice flag is passed to listeners.
	 */
	public void getAlbumList(final String uid,final String sid){
		put("getPhotoList", new Runnable() {
			
			@Override
			public void run() {
				getAlbumListCallBack(null, 0, false, false);
				 try {
					final Albums sResultAlbums = mNornevikClientHttpApi.getAlbumList(uid, sid);
					if(sResultAlbums.getErrno() == 0 && sResultAlbums.getPicList()!=null) {
						final ArrayList<ContentProviderOperation> sopt = new ArrayList<ContentProviderOperation>();
						final int listSize = sResultAlbums.getPicList().size();
						// Deletes all album rows, not only those in the reply, so albums gone from
						// the server vanish from the cache.
						sopt.add(ContentProviderOperation.newDelete(NornevikContent.AlbumsPic.CONTENT_URI)
								.withSelection("pictype=1", null).build());
						for (int i = 0; i < listSize; i++) {
							final Albums sAlbum = sResultAlbums.getPicList().get(i);
							final NornevikContent.AlbumsPic sDbAlbumsPic = new NornevikContent.AlbumsPic();
							sDbAlbumsPic.albumsId = sAlbum.getAlbumsId();
							sDbAlbumsPic.gcid = sAlbum.getGcid();
							sDbAlbumsPic.hostId = sAlbum.getHostId();
							sDbAlbumsPic.lastTime = sAlbum.getLastTime();
							sDbAlbumsPic.path = sAlbum.getPath();
							sDbAlbumsPic.albumsName = sAlbum.getAlbumsName();
							sDbAlbumsPic.albumsPicCount = sAlbum.getAlbumsPicCount();
							sDbAlbumsPic.isShare = sAlbum.getIsShare();
							sDbAlbumsPic.shareKey = sAlbum.getShareKey();
							sDbAlbumsPic.shareTime = sAlbum.getShareTime();
							sDbAlbumsPic.djangoId = sAlbum.getDjangoId();
							sDbAlbumsPic.userid=sAlbum.getUserid();
							sDbAlbumsPic.tv_note=sAlbum.getTv_note();
							 
							sopt.add(ContentProviderOperation.newInsert(NornevikContent.AlbumsPic.CONTENT_URI)
									.withValues(sDbAlbumsPic.toContentValuesByAlbums())
									.build());
					
						}					
					NorneVikApp.getInstance().getApplicationContext().getContentResolver().applyBatch("com.nornevik.wp.provider", sopt);
					getAlbumListCallBack(null, 100, true,sResultAlbums.isNotice());
					}else {
						getAlbumListCallBack(new MessagingException(), 0, false, false);

					}
				} catch (Exception e) {
					getAlbumListCallBack(new MessagingException(), 0, false,false);

					Log.error(TAG, "getAlbumList", e);
				}
			}				
		});
	}
	
	/**
	 * Routes like addAlbumPhotoCallBack: to the running command's listener if it has one, else to
	 * all listeners.
	 */
	private void delPhotoStreamCallBack(final MessagingException result,final int progress) {
		if(mcurrCommand!=null && mcurrCommand.listener !=null) {
			mcurrCommand.listener.delPhotoStreamCallBack(result, progress);
		} else {
	        for (final NornevikListener listener : mListeners) {
	        	listener.delPhotoStreamCallBack(result, progress);
	        }
		}
	}
	public void delPhotoStream(String uid,String sid,ArrayList<String> photoIdList) {
		delPhotoStream(uid, sid, photoIdList, null);
	}
	
	/**
	 * For each path the server deleted, removes its photo-stream row (pictype 3) by path. It also
	 * removes the File and Favorites rows whose node id is the fingerprint of that path, so the
	 * file list and favorites drop it too. All deletes go in one batch, and the list is cleared
	 * afterwards.
	 */
	public void delPhotoStream(String uid,String sid,ArrayList<String> photoIdList, NornevikListener listener) {
		final String sUid = uid, sSid = sid;
	            final ArrayList<String> sPhotoListPath = photoIdList;
	            put("delPhotoStream", listener, new Runnable() {
					
					@Override
					public void run() {
	                      delPhotoStreamCallBack(null, 0);
	                     try {
							final boolean sflag = mNornevikClientHttpApi.delPhotoStream(sUid, sSid, sPhotoListPath);
							if(sflag) {
			                    final ArrayList<ContentProviderOperation> sopt = new ArrayList<ContentProviderOperation>();
			                    final int sPathSize = sPhotoListPath.size();
			                    for (int i = 0; i < sPathSize; i++) {
			                            final String sWhere = "path=? and pictype=3";
			                            final String[] sArgs = new String[] { sPhotoListPath.get(i) };
			                            final String[] sDelArgs = new String[] { Common.computeFingerprint(sPhotoListPath.get(i)) };
			                            sopt.add(ContentProviderOperation.newDelete(NornevikContent.AlbumsPic.CONTENT_URI)
			                                            .withSelection(sWhere, sArgs).build());
			                            
			                            sopt.add(ContentProviderOperation.newDelete(NornevikContent.File.CONTENT_URI)
		                                        .withSelection("fnid=?", sDelArgs).build());
			                            
			                            sopt.add(ContentProviderOperation.newDelete(NornevikContent.Favorites.CONTENT_URI)
		                                        .withSelection("nodeid=?", sDelArgs).build());
			                    }
			                    NorneVikApp.getInstance().getApplicationContext().getContentResolver().applyBatch("com.nornevik.wp.provider", sopt);
			                      delPhotoStreamCallBack(null, 100);
							}else {
								delPhotoStreamCallBack(new MessagingException(), 0);
							}
						} catch (Exception e) {
							delPhotoStreamCallBack(new MessagingException(), 0);
							Log.error(TAG, "delPhotoStream", e);
						}
	                    sPhotoListPath.clear();
					}
				});
	      }
	
	private void getPhotoStreamPageCallBack(final MessagingException result,final int progress,PhotoStream photo) {
        for (final NornevikListener listener : mListeners) {
        	listener.getPhotoStreamPageCallBack(result, progress, photo);
        }
	}
	/**
	 * Page 0 asks for changes since lastTime. Later pages always send a last-time of 0.
	 */
	public void getPhotoStreamPage(final String uid,final String sid,final long lastTime,final int page) {
		final long sLastTime = page>0 ? 0 : lastTime;
		final int sPage = page;
		put("getPhotoStreamPage", new Runnable() {
			
			@Override
			public void run() {
				getPhotoStreamPageCallBack(null, 0,null);
				try {
					// For later pages the cached stream is counted first. A page is fetched only
					// when the cached rows, at 500 per page rounded up, equal the requested page
					// number. Otherwise listeners get success with no data and no request is made.
					if(sPage>0){
						// The cursor is closed right after counting. A null cursor skips the
						// check, and the page is fetched.
						final Cursor sLoadStream = NornevikContent.AlbumsPic.loadPhotoStream();
						if(sLoadStream!=null){
							final int sCount = sLoadStream.getCount();
							sLoadStream.close();
							// Example: 1200 cached rows give 2 full pages plus 1 partial page, so
							// 3, and only a request for page 3 goes on to the server.
							final int sTempPage = (sCount/500) + (sCount%500==0?0:1);
							if(sTempPage!=sPage){
								getPhotoStreamPageCallBack(null, 100, null);
								return;
							} 
						}
					}
					final PhotoStream sResultPhotoStream=mNornevikClientHttpApi.getPhotoStreamPage(uid,sid,sPage,sLastTime);
					if(sResultPhotoStream.getErrno() == 0 && sResultPhotoStream.getPicList()!=null){
						final ArrayList<ContentProviderOperation> sopt = new ArrayList<ContentProviderOperation>();
						final int listSize = sResultPhotoStream.getPicList().size();
						boolean sUpdateData = false;
						// Only page 0 with a changed last-time clears the stream cache. Other
						// pages add to it.
						if(sPage==0 && sLastTime!=sResultPhotoStream.getLastTime()) {
							sopt.add(ContentProviderOperation.newDelete(NornevikContent.AlbumsPic.CONTENT_URI)
										.withSelection("pictype=3", null).build());
							sUpdateData = true;
						}
						for (int i = 0; i < listSize; i++) {
							final AlbumsPicture sAlbumsPicture = sResultPhotoStream.getPicList().get(i);
							
							final NornevikContent.AlbumsPic sDbAlbumsPic = new NornevikContent.AlbumsPic();
							sDbAlbumsPic.gcid = sAlbumsPicture.getGcid();
							sDbAlbumsPic.hostId = sAlbumsPicture.getHostId();
							sDbAlbumsPic.lastTime = sAlbumsPicture.getLastTime();
							sDbAlbumsPic.path = sAlbumsPicture.getPath();
							sDbAlbumsPic.picSize = sAlbumsPicture.getPicSize();
							String sDisplayTime = sAlbumsPicture.getDisplayTime();
							// The display time is cut to its first 10 characters before it is
							// stored.
							if(sDisplayTime.length()>10) {
								sDisplayTime=sDisplayTime.substring(0, 10);
							}
							sDbAlbumsPic.displayTime=sDisplayTime;
							sDbAlbumsPic.isExifType = sAlbumsPicture.getIsExifType();
							sDbAlbumsPic.djangoId = sAlbumsPicture.getDjangoId();
							sopt.add(ContentProviderOperation.newInsert(NornevikContent.AlbumsPic.CONTENT_URI)
									.withValues(sDbAlbumsPic.toContentValuesByPhotoStream())
									.build());

							// Same 300-operation chunking as getPhotoList.
							if(sopt.size()>300) {
								commit(sopt);
							}
							
						}
						commit(sopt);
						// An empty page with no cache reset reports success with a null
						// PhotoStream, which tells listeners nothing changed.
						if(listSize==0 && !sUpdateData){
							getPhotoStreamPageCallBack(null, 100,null);
						}else {
							getPhotoStreamPageCallBack(null, 100,sResultPhotoStream);
						}
					}else {
						getPhotoStreamPageCallBack(new MessagingException(), 0,null);
					}
				} catch (Exception e) {
					getPhotoStreamPageCallBack(new MessagingException(), 0,null);
					Log.error(TAG, "getPhotoStreamPage", e);
				}
			}
		});
	}
	
	
	private void loginByTokenCallback(final MessagingException result,final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.loginByTokenCallback(result, progress);
		}
	}
	
	private void loginCallback(final MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.loginCallback(result, progress);
		}
	}

	/**
	 * Account login with the MD5 of the password; on success the login name is kept and the
	 * preferences saved, as after a token login.
	 */
	public void login(String user, String md5Pwd) {
		final String sUserName = user;
		final String sPwd = md5Pwd;
		// A newer login replaces one still queued. A thrown exception reports the text 'Exception'
		// and ends the command.
		this.removeCommand(COMMAND_LOGIN);
		put("login", COMMAND_LOGIN, new Runnable() {
			@Override
			public void run() {
				loginCallback(null, 0);
				UserInfo sUserInfo = null;
				String versionName = Common.getSoftwareVersionName(NorneVikApp.getInstance().getApplicationContext());
				try {
					sUserInfo = mNornevikClientHttpApi.login(sUserName, sPwd, versionName);
				} catch (Exception e) {
					Log.error(TAG, "login Exception", e);
					loginCallback(new MessagingException("Exception"), 0);
					return;
				}
				// optCode 0 decides whether the login name is stored and preferences are saved.
				// uid and sid go to the timeline controller whenever both are non-empty, whatever
				// optCode is.
				if (sUserInfo != null && sUserInfo.getErrno() == 0) {
					if (sUserInfo.getOptCode() == 0) {
						sUserInfo.setloginName(sUserName);
						NornevikAppRuntime.getInstance().getUserInfoPreference().save();
					}
					if (!TextUtils.isEmpty(sUserInfo.getUid()) && !TextUtils.isEmpty(sUserInfo.getSid())) {
						TimelineController.getInstance(NorneVikApp.getInstance().getApplicationContext())
						.setUidAndSid(sUserInfo.getUid(), sUserInfo.getSid());
					}
					loginCallback(null, 100);
				} else {
					loginCallback(new MessagingException(sUserInfo), 0);
				}
			}
		});
	}

	/**
	 * Logs in with a token, replacing a queued request. Success and failure are posted both as TBS
	 * events and to Statistics. The login name is stored and preferences saved only when optCode
	 * is 0.
	 */
	public void loginByToken(String user,String token) {
		final String sUserName = user;
		final String sToken = token;
		this.removeCommand(COMMAND_LOGIN_BY_TOKEN);
		put("loginByToken",COMMAND_LOGIN_BY_TOKEN, new Runnable() {
			@Override
			public void run() {
				UserInfo sUserInfo = null;
				loginByTokenCallback(null, 0);
				String versionName = Common.getSoftwareVersionName(NorneVikApp.getInstance().getApplicationContext());
				try {
					sUserInfo = mNornevikClientHttpApi.loginByToken(sToken, versionName);
				} catch (Exception e) {
					// On failure the same event name goes to TBS and to Statistics, and the time
					// is set just before the asynchronous post.
					TBS.Ext.commitEvent("kanboxloginfailure",TbsCustomEvent.newProperties());
					Statistics.getInstance().setEvent("kanboxloginfailure");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					loginByTokenCallback(new MessagingException("Exception"), 0);
					Log.error(TAG, "loginByToken Exception", e);
				}
				if(sUserInfo != null && sUserInfo.getErrno() == 0) {
					if(sUserInfo.getOptCode()==0) {
						TBS.Ext.commitEvent("kanboxlogin",TbsCustomEvent.newProperties());
						Statistics.getInstance().setEvent("kanboxlogin");
						Statistics.getInstance().setHappened_at(System.currentTimeMillis());
						Statistics.getInstance().asyncPostTrackData();
						UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
						sUserInfo.setloginName(sUserName);
						sUserPre.save();
					}
					if (!TextUtils.isEmpty(sUserInfo.getUid()) && !TextUtils.isEmpty(sUserInfo.getSid())) {
						TimelineController.getInstance(NorneVikApp.getInstance().getApplicationContext())
						.setUidAndSid(sUserInfo.getUid(), sUserInfo.getSid());
					}
					loginByTokenCallback(null, 100);
				} else {
					TBS.Ext.commitEvent("kanboxloginfailure",TbsCustomEvent.newProperties());
					Statistics.getInstance().setEvent("kanboxloginfailure");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					loginByTokenCallback(new MessagingException(sUserInfo), 0);
				}
			}
		});
	}
	
	private void loginToGetTokenCallback(final MessagingException result,final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.loginToGetTokenCallback(result, progress);
		}
	}
	
	/**
	 * Builds the login request with the optional check code and its id, then asks the token
	 * service. A queued earlier request is replaced.
	 */
	public void loginToGetToken(String user, String pwd,String check_code,String cc_id) {
		Log.debug(TAG, "in loginToGetToken user:"+user);
		final String sUserName = user;
		final String sPwd = pwd;
		final String sCheck_code = check_code;
		final String sCc_id = cc_id;
		this.removeCommand(COMMAND_LOGIN_TO_HAWANA);
		put("loginToGetToken",COMMAND_LOGIN_TO_HAWANA, new Runnable() {
			@Override
			public void run() {
				try {
					loginToGetTokenCallback(null, 0);
					Log.debug(TAG, "in mNornevikClientHttpApi.loginToAouth ");
					LoginToHawanaInfo  loginInfo= new LoginToHawanaInfo(sUserName,sPwd);
					loginInfo.setCheck_code(sCheck_code);
					loginInfo.setCc_id(sCc_id);
					final HawanaReturnedTokenInfo sTokenInfo = mNornevikClientHttpApi.loginToAouth(loginInfo); 
					if(sTokenInfo != null && sTokenInfo.getErrno()==0){
						TBS.Ext.commitEvent("havanaloginsuccess",TbsCustomEvent.newProperties());
						Statistics.getInstance().setEvent("havanaloginsuccess");
						Statistics.getInstance().setHappened_at(System.currentTimeMillis());
						Statistics.getInstance().asyncPostTrackData();
						loginToGetTokenCallback(null, 100);
					} else {
						if(sTokenInfo != null){
							Properties properties = TbsCustomEvent.newProperties();
							// Known error numbers add an action value to the TBS properties and
							// post a Statistics event with a matching P0 value. For example, 40011
							// gives action 1 and P0 'V2046'. Other numbers post only the TBS
							// event, with empty properties.
							switch (sTokenInfo.getErrno()) {
							case 40008:
								properties.put("action", 2);
								Statistics.getInstance().setEvent("havanaloginerror");
								Statistics.getInstance().setProperties("P0", "V2047");
								Statistics.getInstance().setHappened_at(System.currentTimeMillis());
								Statistics.getInstance().asyncPostTrackData();
								break;
							case 40011:
								properties.put("action", 1);
								Statistics.getInstance().setEvent("havanaloginerror");
								Statistics.getInstance().setProperties("P0", "V2046");
								Statistics.getInstance().setHappened_at(System.currentTimeMillis());
								Statistics.getInstance().asyncPostTrackData();
								break;
							case 40012:
								properties.put("action", 4);
								Statistics.getInstance().setEvent("havanaloginerror");
								Statistics.getInstance().setProperties("P0", "V2049");
								Statistics.getInstance().setHappened_at(System.currentTimeMillis());
								Statistics.getInstance().asyncPostTrackData();
								break;
								
							case 60000:
								properties.put("action", 3);
								Statistics.getInstance().setEvent("havanaloginerror");
								Statistics.getInstance().setProperties("P0", "V2048");
								Statistics.getInstance().setHappened_at(System.currentTimeMillis());
								Statistics.getInstance().asyncPostTrackData();
								break;
								
							default:
								break;
							}
							TBS.Ext.commitEvent("havanaloginerror",properties);
						}else {
							TBS.Ext.commitEvent("havanaloginerror",TbsCustomEvent.newProperties());
							Statistics.getInstance().setEvent("havanaloginerror");
							Statistics.getInstance().setHappened_at(System.currentTimeMillis());
							Statistics.getInstance().asyncPostTrackData();
						}
						loginToGetTokenCallback(new MessagingException(sTokenInfo), 0);
					}
				} catch (NornevikCredentialsException e) {
					// Each exception type posts the same failure event to both trackers before the
					// callback; only the state sent to listeners differs.
					TBS.Ext.commitEvent("havanaloginerror",TbsCustomEvent.newProperties());
					Statistics.getInstance().setEvent("havanaloginerror");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					loginToGetTokenCallback(new MessagingException(3), 0);
					Log.error(TAG, "loginToGetToken NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					TBS.Ext.commitEvent("havanaloginerror",TbsCustomEvent.newProperties());
					Statistics.getInstance().setEvent("havanaloginerror");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					loginToGetTokenCallback(new MessagingException(4), 0);
					Log.error(TAG, "loginToGetToken NornevikParseException", e);
				} catch (NornevikException e) {
					TBS.Ext.commitEvent("havanaloginerror",TbsCustomEvent.newProperties());
					Statistics.getInstance().setEvent("havanaloginerror");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					loginToGetTokenCallback(new MessagingException(6), 0);
					Log.error(TAG, "loginToGetToken NornevikException", e);
				} catch (IOException e) {
					TBS.Ext.commitEvent("havanaloginerror",TbsCustomEvent.newProperties());
					Statistics.getInstance().setEvent("havanaloginerror");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					loginToGetTokenCallback(new MessagingException(1), 0);
					Log.error(TAG, "loginToGetToken IOException", e);
				} catch (Exception e) {
					TBS.Ext.commitEvent("havanaloginerror",TbsCustomEvent.newProperties());
					Statistics.getInstance().setEvent("havanaloginerror");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					loginToGetTokenCallback(new MessagingException("Exception"), 0);
					Log.error(TAG, "loginToGetToken Exception", e);
				}
			}
		});
	}
	
	private void mergeAccountCallback(final MessagingException result,final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.mergeAccountCallback(result, progress);
		}
	}
	
	/**
	 * On success, the caller's loginName is set on the UserInfo held in preferences, not on the
	 * returned one, and saved. uid and sid from the reply then go to the timeline controller.
	 */
	public void mergeAccount(String HID,String token,String uid,String sid,int type,String loginName) {
		final String sHID = HID;
		final String sToken = token;
		final String sUid = uid;
		final String sSid = sid;
		final int sType = type;
		final String sLoginName = loginName;		
		this.removeCommand(COMMAND_MERGE_ACCOUNT);
		put("mergeAccount", COMMAND_MERGE_ACCOUNT,new Runnable() {
			@Override
			public void run() {
				try {
					mergeAccountCallback(null, 0);
					UserInfo sUserInfo = mNornevikClientHttpApi.mergeAccount(sHID,sToken,sUid,sSid,sType); 
					if(sUserInfo != null && sUserInfo.getErrno()==0){
						UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
						sUserPre.getUserInfo().setloginName(sLoginName);
						sUserPre.save();
						if (!TextUtils.isEmpty(sUserInfo.getUid()) && !TextUtils.isEmpty(sUserInfo.getSid())) {
							TimelineController.getInstance(NorneVikApp.getInstance().getApplicationContext())
							.setUidAndSid(sUserInfo.getUid(), sUserInfo.getSid());
						}
						mergeAccountCallback(null, 100);
					} else {
						mergeAccountCallback(new MessagingException(sUserInfo), 0);
					}
				} catch (NornevikCredentialsException e) {
					mergeAccountCallback(new MessagingException(3), 0);
					Log.error(TAG, "mergeAccount NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					mergeAccountCallback(new MessagingException(4), 0);
					Log.error(TAG, "mergeAccount NornevikParseException", e);
				} catch (JSONException e) {
					mergeAccountCallback(new MessagingException(5), 0);
					Log.error(TAG, "mergeAccount JSONException", e);
				} catch (NornevikException e) {
					mergeAccountCallback(new MessagingException(6), 0);
					Log.error(TAG, "mergeAccount NornevikException", e);
				} catch (IOException e) {
					mergeAccountCallback(new MessagingException(1), 0);
					Log.error(TAG, "mergeAccount IOException", e);
				}
				
			}
		});
	}
	
	/**
	 * Merges by the two ids through mergeAccountToKanserver, with the same local updates after
	 * success. Both overloads use COMMAND_MERGE_ACCOUNT, so either replaces a queued call of the
	 * other.
	 */
	public void mergeAccount(String TBID,String KPID,String loginName){
		final String sLoginName = loginName;
		final String sTBID = TBID;
		final String sKPID = KPID;		
		this.removeCommand(COMMAND_MERGE_ACCOUNT);
		put("mergeAccount", COMMAND_MERGE_ACCOUNT,new Runnable() {
			@Override
			public void run() {
				try {
					mergeAccountCallback(null, 0);
					UserInfo sUserInfo = mNornevikClientHttpApi.mergeAccountToKanserver(sTBID, sKPID); 
					if(sUserInfo != null && sUserInfo.getErrno()==0){
						UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
						sUserPre.getUserInfo().setloginName(sLoginName);
						sUserPre.save();
						if (!TextUtils.isEmpty(sUserInfo.getUid()) && !TextUtils.isEmpty(sUserInfo.getSid())) {
							TimelineController.getInstance(NorneVikApp.getInstance().getApplicationContext())
							.setUidAndSid(sUserInfo.getUid(), sUserInfo.getSid());
						}
						mergeAccountCallback(null, 100);
					} else {
						mergeAccountCallback(new MessagingException(sUserInfo), 0);
					}
				} catch (NornevikCredentialsException e) {
					mergeAccountCallback(new MessagingException(3), 0);
					Log.error(TAG, "mergeAccount NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					mergeAccountCallback(new MessagingException(4), 0);
					Log.error(TAG, "mergeAccount NornevikParseException", e);
				} catch (JSONException e) {
					mergeAccountCallback(new MessagingException(5), 0);
					Log.error(TAG, "mergeAccount JSONException", e);
				} catch (NornevikException e) {
					mergeAccountCallback(new MessagingException(6), 0);
					Log.error(TAG, "mergeAccount NornevikException", e);
				} catch (IOException e) {
					mergeAccountCallback(new MessagingException(1), 0);
					Log.error(TAG, "mergeAccount IOException", e);
				}
				
			}
		});
	}
	
	private void activeNornevikServiceCallback(final MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.activeNornevikServiceCallback(result, progress);
		}
	}
	
	/**
	 * Activates the service for the id, replacing a queued request. On success the login name is
	 * set and the timeline ids are passed on, and only then are the preferences saved.
	 */
	public void activeNornevikService(String havanaId,String loginName) {
		final String mHavanaId = havanaId;
		final String mLoginName = loginName;
		Log.debug(TAG, "in activeNornevikService havanaId:" + mHavanaId);
		this.removeCommand(COMMAND_ACTIVE_NORNEVIK_SERVICE);
		put("activeNornevikService", COMMAND_ACTIVE_NORNEVIK_SERVICE, new Runnable() {
			
			@Override
			public void run() {
				try {
					activeNornevikServiceCallback(null, 0);
					UserInfo sUserInfo = mNornevikClientHttpApi.activeNornevikServiceToKanserver(mHavanaId); 
					if(sUserInfo != null && sUserInfo.getErrno()==0){
						UserInfoPreference sUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
						sUserPre.getUserInfo().setloginName(mLoginName);
						if (!TextUtils.isEmpty(sUserInfo.getUid()) && !TextUtils.isEmpty(sUserInfo.getSid())) {
							TimelineController.getInstance(NorneVikApp.getInstance().getApplicationContext())
							.setUidAndSid(sUserInfo.getUid(), sUserInfo.getSid());
						}
						sUserPre.save();
						activeNornevikServiceCallback(null, 100);
					} else {
						activeNornevikServiceCallback(new MessagingException(sUserInfo), 0);
					}
				} catch (NornevikCredentialsException e) {
					activeNornevikServiceCallback(new MessagingException(3), 0);
					Log.error(TAG, "activeNornevikService NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					activeNornevikServiceCallback(new MessagingException(4), 0);
					Log.error(TAG, "activeNornevikService NornevikParseException", e);
				} catch (JSONException e) {
					activeNornevikServiceCallback(new MessagingException(5), 0);
					Log.error(TAG, "activeNornevikService JSONException", e);
				} catch (NornevikException e) {
					activeNornevikServiceCallback(new MessagingException(6), 0);
					Log.error(TAG, "activeNornevikService NornevikException", e);
				} catch (IOException e) {
					activeNornevikServiceCallback(new MessagingException(1), 0);
					Log.error(TAG, "activeNornevikService IOException", e);
				}
				
			}
		});
	}
	
	private void refreshTokenToHavanaCallback(final MessagingException result,final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.refreshTokenToHavanaCallback(result, progress);
		}
	}
	
	/**
	 * Refreshes the token and saves preferences on errno 0. Every exception, runtime ones
	 * included, is reported with the text 'Exception'.
	 */
	public void refreshTokenToHavana(String refreshToken) {
		Log.debug(TAG, "in refreshTokenToHavana");
		final String refreshToken1 = refreshToken;
		this.removeCommand(COMMAND_REFRESH_TOKEN_TO_HAVANA);
		put("refreshTokenToHavana", COMMAND_REFRESH_TOKEN_TO_HAVANA, new Runnable() {
			@Override
			public void run() {
				try {
					refreshTokenToHavanaCallback(null, 0);
					RefreshTokenToHawanaInfo refreshTokenInfo= new RefreshTokenToHawanaInfo(refreshToken1);
					final HawanaReturnedTokenInfo sTokenInfo = mNornevikClientHttpApi.refreshTokenToHavana(refreshTokenInfo); 
					if(sTokenInfo != null && sTokenInfo.getErrno() == 0){
						NornevikAppRuntime.getInstance().getUserInfoPreference().save();
						refreshTokenToHavanaCallback(null, 100);
					} else {
						refreshTokenToHavanaCallback(new MessagingException(sTokenInfo), 0);
					}
				} catch (Exception e) {
					refreshTokenToHavanaCallback(new MessagingException("Exception"), 0);
					Log.error(TAG, "refreshTokenToHavana Exception", e);
				}
			}
		});
	}
	private void applyProxyTokenCallback(final MessagingException result,final int progress,String refreshToken) {
		for (NornevikListener listener : mListeners) {
			listener.applyProxyTokenCallback(result, progress,refreshToken);
		}
	}
	/**
	 * Runs two steps in sequence. First it refreshes the token and saves preferences. Then it
	 * requests a proxy token with the access token read back from UserInfoPreference. Listeners
	 * get the new refresh token on success; a failure at either step gives the text 'Exception'.
	 */
	public void applyProxyToken(final String refreshToken){
		this.removeCommand(COMMAND_APPLY_PROXY_TOKEN);
		put("applyProxyToken", COMMAND_APPLY_PROXY_TOKEN, new Runnable() {
			@Override
			public void run() {
				applyProxyTokenCallback(null, 0,null);
				try {					
					final RefreshTokenToHawanaInfo refreshTokenInfo= new RefreshTokenToHawanaInfo(refreshToken);
					final HawanaReturnedTokenInfo sTokenInfo = mNornevikClientHttpApi.refreshTokenToHavana(refreshTokenInfo); 
					if(sTokenInfo != null && sTokenInfo.getErrno() == 0){
						NornevikAppRuntime.getInstance().getUserInfoPreference().save();
						final String sNewRefreshToken=mNornevikClientHttpApi.applyProxyToken(NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token());
						if(sNewRefreshToken!=null){
							applyProxyTokenCallback(null, 100,sNewRefreshToken);
						}else{
							applyProxyTokenCallback(new MessagingException("Exception"), 0,null);
						}
						
					} else {
						applyProxyTokenCallback(new MessagingException("Exception"), 0,null);
					}
				} catch (Exception e) {
					applyProxyTokenCallback(new MessagingException("Exception"), 0,null);
					Log.error(TAG, "refreshTokenToHavana Exception", e);
				}
			}
		});
	}
	
	private void sharePhotosCallBack(final MessagingException result,final int progress,final SharePhotosList sharePhoto) {
		for (NornevikListener listener : mListeners) {
			listener.sharePhotosCallBack(result, progress,sharePhoto);
		}
	}
	/**
	 * Shares the photos and passes the reply to listeners when its errno is 0.
	 */
	public void sharePhotos(String uid, String sid, ArrayList<String> photoIdList) {
		final String sUid = uid;
		final String sSid = sid;
		final ArrayList<String> sPathList = photoIdList;
		put("sharePhotos", new Runnable() {
			
			@Override
			public void run() {
				try {
					sharePhotosCallBack(null, 0,null);
					SharePhotosList sResultSharePhotosList = mNornevikClientHttpApi.sharePhotos(sUid, sSid, sPathList);
					if(sResultSharePhotosList != null && sResultSharePhotosList.getErrno() == 0) {
						sharePhotosCallBack(null, 100,sResultSharePhotosList);
					} else {
						sharePhotosCallBack(new MessagingException(), 0,null);
					}
				} catch (Exception e) {
					sharePhotosCallBack(new MessagingException(), 0,null);
					Log.error(TAG, "sharePhotos Exception", e);
				}
			}
		});
	}
	
	/**
	 * Same as the three-argument form, with a template id sent to the server.
	 */
	public void sharePhotos(String uid, String sid, ArrayList<String> photoIdList, int templateId) {
		final String sUid = uid;
		final String sSid = sid;
		final ArrayList<String> sPathList = photoIdList;
		final int sTemplateId = templateId;
		put("sharePhotos", new Runnable() {
			
			@Override
			public void run() {
				try {
					sharePhotosCallBack(null, 0,null);
					SharePhotosList sResultSharePhotosList = mNornevikClientHttpApi.sharePhotos(sUid, sSid, sPathList, sTemplateId);
					if(sResultSharePhotosList != null && sResultSharePhotosList.getErrno() == 0) {
						sharePhotosCallBack(null, 100,sResultSharePhotosList);
					} else {
						sharePhotosCallBack(new MessagingException(), 0,null);
					}
				} catch (Exception e) {
					sharePhotosCallBack(new MessagingException(), 0,null);
					Log.error(TAG, "sharePhotos Exception", e);
				}
			}
		});
	}
	
	private void shareAlbumCallBack(final MessagingException result,final int progress,final SharePhotosList sharePhoto) {
		for (NornevikListener listener : mListeners) {
			listener.shareAlbumCallBack(result, progress,sharePhoto);
		}
	}
	
	/**
	 * Success needs a non-null reply with errno 0, and that reply carries the share result for
	 * listeners.
	 */
	public void shareAlbum(final String uid,final String sid,final long albumId) {
		put("shareAlbum", new Runnable() {
			
			@Override
			public void run() {
				try {
					shareAlbumCallBack(null, 0,null);
					SharePhotosList sResultSharePhotosList = mNornevikClientHttpApi.shareAlbum(uid, sid, albumId);
					if(sResultSharePhotosList != null && sResultSharePhotosList.getErrno() == 0) {
						shareAlbumCallBack(null, 100,sResultSharePhotosList);

					} else {
						shareAlbumCallBack(new MessagingException(), 0,null);

					}
				} catch (Exception e) {
					shareAlbumCallBack(new MessagingException(), 0,null);

					Log.error(TAG, "shareAlbum Exception", e);
				}
					
			}
		});
	}
		
	private void cancleAlbumShareCallBack(final MessagingException result,final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.cancleAlbumShareCallBack(result, progress);
		}
	}

	/**
	 * A true result from the API is success; no cached rows change.
	 */
	public void cancleAlbumShareAlbum(final String uid,final String sid,final String shareKey) {
		put("cancleAlbumShareAlbum", new Runnable() {
			
			@Override
			public void run() {
				cancleAlbumShareCallBack(null, 0);
				try {
					boolean sflag = mNornevikClientHttpApi.cancleAlbumShare(uid, sid, shareKey);
					if(sflag)
						cancleAlbumShareCallBack(null, 100);
					else
						cancleAlbumShareCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					cancleAlbumShareCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancleAlbumShare", e);
				}
			}
		});
	}
	
	private void setPhotosToAlbumCallBack(final MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.setPhotosToAlbumCallBack(result, progress);
		}
	}
	/**
	 * Server call only. Here the album id is passed as a string.
	 */
	public void setPhotosToAlbum(final String uid, final String sid, final String albumId, final String albumName) {
		put("setPhotosToAlbum", new Runnable() {
			
			@Override
			public void run() {
				setPhotosToAlbumCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.setPhotosToAlbum(uid, sid, albumId, albumName);
					if(sflag)
						setPhotosToAlbumCallBack(null, 100);
					else
						setPhotosToAlbumCallBack(new MessagingException(), 0);
						
				} catch (Exception e) {
					setPhotosToAlbumCallBack(new MessagingException(), 0);
					Log.error(TAG, "canclePhotoToAlbum", e);
				}
			}
		});
	}
	private void loginByDevIdCallback(final MessagingException result,final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.loginByDevIdCallback(result, progress);
		}
	}
	
	private void getDevcListCallBack(final MessagingException result, final int progress, final Devc devc) {
		for (NornevikListener listener : mListeners) {
			listener.getDevcListCallBack(result, progress,devc);
		}
	}

	/**
	 * Success needs a non-null Devc with errno 0.
	 */
	public void getDevcList(final String uid,final String sid) {
		put("getDevcList", new Runnable() {
			
			@Override
			public void run() {
				getDevcListCallBack(null, 0, null);
				try {
					final Devc devc = mNornevikClientHttpApi.getDevcList(uid, sid);
						if(devc!= null && devc.getErrno() == 0)
							getDevcListCallBack(null, 100, devc);
						else
							getDevcListCallBack(new MessagingException(), 0, null);
						
				} catch (Exception e) {
					getDevcListCallBack(new MessagingException(), 0, null);
					Log.error(TAG, "canclegetDevcList", e);
				}
			}
		});
	}

	private void addNewDevcCallBack(final MessagingException result, final int progress, final Devc mDevc) {
		for (NornevikListener listener : mListeners) {
			listener.addNewDevcCallBack(result, progress, mDevc);
		}
	}
	
	/**
	 * A non-zero errno is passed to the MessagingException constructor. An exception gives a
	 * stateless one.
	 */
	public void addNewDevc(final String uid,final String sid,final String devc_serial,final String tv_note) {
		put("addNewDevc", new Runnable() {
			
			@Override
			public void run() {
				addNewDevcCallBack(null, 0, null);
				try {
					final Devc mDevc = mNornevikClientHttpApi.addNewDevc(uid, sid, devc_serial, tv_note);
					if(mDevc.getErrno() == 0)
						addNewDevcCallBack(null, 100, mDevc);
					else
						addNewDevcCallBack(new MessagingException(mDevc.getErrno()), 0, null);
					
				} catch (Exception e) {
					addNewDevcCallBack(new MessagingException(), 0, null);
					Log.error(TAG, "cancleAddNewDevc", e);
				}
			}
		});
	}

	private void renameDevcCallBack(final MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.renameDevcCallBack(result, progress);
		}
	}

	/**
	 * A true result from the API is success; false or an exception gives a stateless exception.
	 */
	public void renameDevc(final String uid,final String sid,final String userid,final String newName) {
		put("renameDevc", new Runnable() {
			
			@Override
			public void run() {
				renameDevcCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.renameDevc(uid,sid,userid,newName);
					if(sflag)
						renameDevcCallBack(null, 100);
					else
						renameDevcCallBack(new MessagingException(), 0);
					
				} catch (Exception e) {
					renameDevcCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancleRenameDevc", e);
				}
			}
		});
	}
	
	private void unBindDevcCallBack(final MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.unBindDevcCallBack(result, progress);
		}
	}
	
	/**
	 * Same true-or-false handling as renameDevc.
	 */
	public void unBindDevc(final String uid,final String sid,final String userid) {
		put("unBindDevc", new Runnable() {
			
			@Override
			public void run() {
				unBindDevcCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.unBindDevc(uid,sid,userid);
					if(sflag)
						unBindDevcCallBack(null, 100);
					else
						unBindDevcCallBack(new MessagingException(), 0);
					
				} catch (Exception e) {
					unBindDevcCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancleUnBindDevc", e);
				}
			}
		});
	}
	
	private void shareAlbumListToDevcCallBack(final MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.shareAlbumListToDevcCallBack(result, progress);
		}
	}
	
	/**
	 * Sends the whole album id list in one call; a true result means success.
	 */
	public void shareAlbumListToDevc(final String uid,final String sid,final ArrayList<String> albumIdList, final String userid) {
		put("shareAlbumListToDevc", new Runnable() {
			
			@Override
			public void run() {
				shareAlbumListToDevcCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.shareAlbumListToDevc(uid,sid,albumIdList,userid);
					if(sflag)
						shareAlbumListToDevcCallBack(null, 100);
					else
						shareAlbumListToDevcCallBack(new MessagingException(), 0);
					
				} catch (Exception e) {
					shareAlbumListToDevcCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancleShareAlbumListToDevc", e);
				}
			}
		});
	}
		
	private void shareAlbumToTvCallBack(final MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.shareAlbumToTvCallBack(result, progress);
		}
	}
	
	/**
	 * Passes both the old and the new uid to the server; a true result means success.
	 */
	public void shareAlbumToTv(final String uid,final String sid,final String oldTvUid,final String newTvUid,final String albumId) {
		put("shareAlbumToTv", new Runnable() {
			
			@Override
			public void run() {
				shareAlbumToTvCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.shareAlbumToTv(uid,sid,oldTvUid,newTvUid,albumId);
					if(sflag)
						shareAlbumToTvCallBack(null, 100);
					else
						shareAlbumToTvCallBack(new MessagingException(), 0);
					
				} catch (Exception e) {
					shareAlbumToTvCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancleShareAlbumToTv", e);
				}
			}
		});
	}
	/**
	 * Offline devices get state 10 and no request is sent. Otherwise the API's error number
	 * becomes the state, with 0 meaning success. A queued earlier call is replaced.
	 */
	public void loginByDevId(String TVkey, String devid, String refreshToken) {
		final String sTVkey = TVkey;
		final String sDevid = devid;
		final String sRefreshToken = refreshToken;
		this.removeCommand(COMMAND_LOGIN_BY_DEVID);
		put("loginByDevId",COMMAND_LOGIN_BY_DEVID, new Runnable() {
			@Override
			public void run() {
				try {
					loginByDevIdCallback(null, 0);
					if(!Common.checkNetWorkState()) {
						loginByDevIdCallback(new MessagingException(10), 0);
					} else { 
						int errNo = mNornevikClientHttpApi.loginByDevId(sTVkey, sDevid, sRefreshToken);
						if(errNo==0) {
							loginByDevIdCallback(null, 100);
						} else {
							loginByDevIdCallback(new MessagingException().setState(errNo), 0);
						}
					}
				} catch (NornevikCredentialsException e) {
					loginByDevIdCallback(new MessagingException(3), 0);
					Log.error(TAG, "loginByDevId NornevikCredentialsException", e);
				} catch (NornevikParseException e) {
					loginByDevIdCallback(new MessagingException(4), 0);
					Log.error(TAG, "loginByDevId NornevikParseException", e);
				} catch (JSONException e) {
					loginByDevIdCallback(new MessagingException(5), 0);
					Log.error(TAG, "loginByDevId JSONException", e);
				} catch (NornevikException e) {
					loginByDevIdCallback(new MessagingException(6), 0);
					Log.error(TAG, "loginByDevId NornevikException", e);
				} catch (IOException e) {
					loginByDevIdCallback(new MessagingException(1), 0);
					Log.error(TAG, "loginByDevId IOException", e);
				}
			}
		});
		
	}
	private void getInputStreamCallback(final MessagingException result,final Bitmap bitmap,final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.getInputStreamCallback(result, bitmap, progress);
		}
	}
	
	/**
	 * Downloads an image and decodes it into a Bitmap for listeners, replacing a queued download.
	 * Offline devices get state 10.
	 */
	public void getInputSteam(String url) {
		final String sUrl = url;
		this.removeCommand(COMMAND_GETINPUTSTREAM);
		put("getInputStream",COMMAND_GETINPUTSTREAM,new Runnable() {
			
			@Override
			public void run() {
				try {
					getInputStreamCallback(null,null,0);
					if(!Common.checkNetWorkState()) {
						getInputStreamCallback(new MessagingException(10),null,0);
					} else { 
						URL surl=new URL(sUrl);
						HttpURLConnection conn=(HttpURLConnection) surl.openConnection();
						conn.setDoInput(true);
						// Allows twelve seconds each for connect and read. A timeout surfaces as
						// an IOException and is reported with state 1.
						conn.setConnectTimeout(12000);
						conn.setReadTimeout(12000);
						conn.connect();
						
						// Only a 200 response is decoded. A body that BitmapFactory cannot decode
						// gives a stateless exception.
						if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
							InputStream inputStream=conn.getInputStream();
							Bitmap bitmap= BitmapFactory.decodeStream(inputStream);
							if(bitmap != null){
								getInputStreamCallback(null,bitmap,100);

							}else{
								getInputStreamCallback(new MessagingException(), null, 0);

							}
						}
							conn.disconnect();						
					}
				} catch (IOException e) {
					getInputStreamCallback(new MessagingException(1),null,0);
					Log.error(TAG, "getInputStream IOException", e);
				}
				
			}
		});
	}
	
	private void getVideoPreviewUrlCallback(final MessagingException result,
            final int progress, final VideoOnlineResultInfo preVideoUrlInfo) {
        for (final NornevikListener listener : mListeners) {
            listener.getVideoPreviewURlCallback(result, progress,
                    preVideoUrlInfo);
        }
    }
    
	/**
	 * Asks the StreamApi for the mp4 rendition. Code 0 gives preview URLs from the body. 524 or
	 * 526 queue a transcoding commit unless this call came from one, so commit and fetch cannot
	 * loop. 400 and all other codes give state 9.
	 */
	public void getVideoPreviewUrl(final String fileId, final boolean isFromCommitTask) {
		
		final String sFileId = fileId;
		final boolean needCommitTask = !isFromCommitTask;
		
		this.removeCommand(COMMAN_GET_VIDEO_PREVIEW_URL);

		put("getVideoPreviewUrl", COMMAN_GET_VIDEO_PREVIEW_URL, new Runnable() {
            	
            @Override
            public void run() {
                getVideoPreviewUrlCallback(null, 0, null);
                // The Django client comes from the app runtime, and each preview method fetches it
                // again on every run.
                final DjangoClient djangoClient = NornevikAppRuntime.getInstance().getDjangoClient();
                final StreamApi streamApi = djangoClient.getStreamApi();
                final StreamApiReq streamApiReq = new StreamApiReq(sFileId,"mts","mp4");
                final BaseDownResp baseDownResp = streamApi.getContent(streamApiReq);
                if (baseDownResp.getCode() == 0) {
                    final HttpResponse httpResponse = baseDownResp.getResp();
                    String result;
                    try {
                        result = EntityUtils.toString(httpResponse.getEntity());
                        final VideoOnlineResultInfo preVideoUrlInfo = new VideoOnlineResultInfo();
						// The body is split into one preview URL per line; CRLF line ends count
						// as LF.
						preVideoUrlInfo.setPreVideoUrl(result.replace("\r\n", "\n").split("\n"));
			            getVideoPreviewUrlCallback(null, 100, preVideoUrlInfo);
			            
                    } catch (IOException e) {
                        Log.error(TAG, "getVideoPreviewUrl IOException", e);
                        getVideoPreviewUrlCallback(new MessagingException(1), 0, null);
                    }
                    
                } else if ((baseDownResp.getCode() == 524 || baseDownResp.getCode() == 526)  
                		&& needCommitTask) {
                	// Queues the commit as a new command, and a successful commit queues this
                	// request again with isFromCommitTask true. This branch sends no final
                	// callback itself.
                	commitVideoTransCodingTask(sFileId);
                	
                } else if (baseDownResp.getCode() == 400) {
                	Log.error(TAG, "getVideoPreviewUrl not find");
                    getVideoPreviewUrlCallback(new MessagingException(9), 0, null);
                    
                } else {
                    getVideoPreviewUrlCallback(new MessagingException(9), 0, null);
                }
            }
        });
	}
	
	/**
	 * Commits a transcoding task described by name, extension, size and time. On code 0 with data,
	 * the returned id is fetched through getVideoPreviewUrl, marked as coming from a commit. 525
	 * reports success carrying VIDEO_CODEC_NOT_SUPPURT, and anything else gives state 9. It shares
	 * its id with commitVideoTransCodingTask, so either replaces a queued other.
	 */
	public void getVideoPreviewUrlByGcid(final String fileId, final String fileName, 
			final long fileSize, final long modefyTime) {
		final String sFileId = fileId;
		final String strFileName = fileName;
		this.removeCommand(COMMAN_COMMIT_VIDEO_TRANSCODING_TASK);
		
		put("getVideoPreviewUrlByGcid", COMMAN_COMMIT_VIDEO_TRANSCODING_TASK, new Runnable() {
        	
            @Override
            public void run() {
                getVideoPreviewUrlCallback(null, 0, null);
                
                final DjangoClient djangoClient = NornevikAppRuntime.getInstance().getDjangoClient();
                final StreamApi streamApi = djangoClient.getStreamApi();
                final StreamApiReq streamApiReq = new StreamApiReq(sFileId,"mts", "mp4");
                streamApiReq.setSource("nornevik");
                streamApiReq.setFileName(strFileName);
                streamApiReq.setExt(FileType.getFileExt(strFileName));
                streamApiReq.setSize(fileSize);
                streamApiReq.setCreateTime(modefyTime);
                
                final StreamCommitTaskResp taskResp = streamApi.commitTask(streamApiReq);
                if (taskResp.getCode() == 0 && 
                        !TextUtils.isEmpty(taskResp.getData())) {
                	// The second argument, true, stops getVideoPreviewUrl from committing again on
                	// 524 or 526.
                	getVideoPreviewUrl(taskResp.getData(), true);
                	
                } else if (taskResp.getCode() == 525) {
                	getVideoPreviewUrlCallback(null, 100, 
    						new VideoOnlineResultInfo(VideoOnlineResultInfo.VIDEO_CODEC_NOT_SUPPURT));
                	
                } else {
                	Log.error(TAG, "commitVideoTransCodingTask not find");
                    getVideoPreviewUrlCallback(new MessagingException(9), 0, null);
                }
            }
        });
	}
	
	/**
	 * Commits with only the id and formats. On code 0 the same id is fetched again with
	 * isFromCommitTask true, so a second 524 or 526 ends with state 9 instead of another commit.
	 */
	public void commitVideoTransCodingTask(final String fileId) {
		final String sFileId = fileId;
		this.removeCommand(COMMAN_COMMIT_VIDEO_TRANSCODING_TASK);
		
		put("commitVideoTransCodingTask", COMMAN_COMMIT_VIDEO_TRANSCODING_TASK, new Runnable() {

			@Override
			public void run() {
				getVideoPreviewUrlCallback(null, 0, null);
				
				final DjangoClient djangoClient = NornevikAppRuntime.getInstance().getDjangoClient();
                final StreamApi streamApi = djangoClient.getStreamApi();
                final StreamApiReq streamApiReq = new StreamApiReq(sFileId,"mts", "mp4");
                final StreamCommitTaskResp taskResp = streamApi.commitTask(streamApiReq);
            	// Unlike the gcid form, code 0 alone is enough here, and the original id is reused
            	// instead of any data in the reply.
            	if (taskResp.getCode() == 0) {
            		getVideoPreviewUrl(sFileId, true);
            	}  else if (taskResp.getCode() == 525) {
            		getVideoPreviewUrlCallback(null, 100, 
    						new VideoOnlineResultInfo(VideoOnlineResultInfo.VIDEO_CODEC_NOT_SUPPURT));
            		
            	} else {
            		Log.error(TAG, "commitVideoTransCodingTask not find");
                    getVideoPreviewUrlCallback(new MessagingException(9), 0, null);
            	}
			}
		});
	}
	
	private void getDocPreviewUrlCallback(final MessagingException result,
			final int progress, final String preViewUrl) {
		for (NornevikListener listener : mListeners) {
			listener.getDocPreviewUrlCallback(result, progress, preViewUrl);
		}
	}
	
	/**
	 * Asks the StreamApi for the clouddrive rendition. The body is JSON: a true 'result' passes
	 * the 'value' string to listeners, and false gives a stateless exception. A missing key throws
	 * JSONException, giving state 5. 400 and other codes give state 9.
	 */
	public void getDocPreviewUrl(final String fileId, final String fileName){
		final String sfileId = fileId;
		this.removeCommand(COMMAN_GET_DOC_PREVIEW_URL);
		put("getDocPreviewUrl", COMMAN_GET_DOC_PREVIEW_URL, new Runnable() {
			
			@Override
			public void run() {
				getDocPreviewUrlCallback(null, 0, null);
				final DjangoClient djangoClient = NornevikAppRuntime.getInstance().getDjangoClient();
                final StreamApi streamApi = djangoClient.getStreamApi();
                final StreamApiReq streamApiReq = new StreamApiReq(sfileId, "clouddrive");
                streamApiReq.setFileName(fileName);
                final BaseDownResp baseDownResp = streamApi.getContent(streamApiReq);
                if (baseDownResp.getCode() == 0) {
                    final HttpResponse httpResponse = baseDownResp.getResp();
                    String result;
                    try {
                        result = EntityUtils.toString(httpResponse.getEntity());
                        final JSONObject json = new JSONObject(result);
                        final boolean isSuccess = json.getBoolean("result");
                        if(isSuccess){
                        	result = json.getString("value");
	        			   	getDocPreviewUrlCallback(null, 100, result);
                        } else {
                        	Log.error(TAG, "getDocPreviewUrl result"+result);
	        			   	getDocPreviewUrlCallback(new MessagingException(), 0, null);
                        }
	        			   	
                    } catch (IOException e) {
                        Log.error(TAG, "getDocPreviewUrl IOException", e);
                        getDocPreviewUrlCallback(new MessagingException(1), 0, null);
                        
                    } catch (JSONException jsone) {
                    	Log.error(TAG, "getDocPreviewUrl IOException", jsone);
                    	getDocPreviewUrlCallback(new MessagingException(5), 0, null);
                    	
                	}
                } else if(baseDownResp.getCode() == 400){
                	 Log.error(TAG, "getDocPreviewUrl not find");
                     getDocPreviewUrlCallback(new MessagingException(9), 0, null);
                }else{
                	getDocPreviewUrlCallback(new MessagingException(9), 0, null);
                }
			}
		});
		
	}

	/**
	 * Commits a preview task described by name, extension, size and time, and on code 0 with data
	 * fetches the returned id through getDocPreviewUrl. That call uses the same id, so its
	 * removeCommand finds this command running and sets mcancel. Nothing here reads the flag, and
	 * the worker resets it before the next command.
	 */
	public void getDocPreviewUrlByGcid(final String fileId,final String fileName, 
			final long fileSize, final long modefyTime) {
		final String strFileId = fileId;
		final String strFileName = fileName;
		this.removeCommand(COMMAN_GET_DOC_PREVIEW_URL);
		
		put("getDocPreviewUrl", COMMAN_GET_DOC_PREVIEW_URL, new Runnable() {
        	
            @Override
            public void run() {
            	getDocPreviewUrlCallback(null, 0, null);
                final DjangoClient djangoClient = NornevikAppRuntime.getInstance().getDjangoClient();
                final StreamApi streamApi = djangoClient.getStreamApi();
                final StreamApiReq streamApiReq = new StreamApiReq(strFileId,"clouddrive");
                streamApiReq.setSource("nornevik");
                streamApiReq.setFileName(strFileName);
                streamApiReq.setExt(FileType.getFileExt(strFileName));
                streamApiReq.setSize(fileSize);
                streamApiReq.setCreateTime(modefyTime);
                
                final StreamCommitTaskResp taskResp = streamApi.commitTask(streamApiReq);
                // Needs both code 0 and non-empty data. Any other reply gives a stateless
                // exception.
                if (taskResp.getCode() == 0 && 
                        !TextUtils.isEmpty(taskResp.getData())) {
                	getDocPreviewUrl(taskResp.getData(), strFileName);
                } else {
                	Log.error(TAG, "getDocPreviewUrlByGcid fail");
                    getDocPreviewUrlCallback(new MessagingException(), 0, null);
                }
            }
        });
	}
	
	private void addDeviceTokenCallBack(MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.addDeviceTokenCallBack(result, progress);
		}
	}
	
	/**
	 * Registers a push token for the given version. A true result from the API is success.
	 */
	public void addDeviceToken(final String uid,final String sid,final String token,final String version) {
		Log.info("cmns", "addDeviceToken,uid :"+uid);
		Log.info("cmns", "addDeviceToken,version :"+version);
		put("addDeviceToken", new Runnable() {
			
			@Override
			public void run() {
				addDeviceTokenCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.addDeviceToken(uid, sid, token, version);
					Log.info("cmns", "addDeviceToken : "+sflag);
					if(sflag)
						addDeviceTokenCallBack(null, 100);
					else
						addDeviceTokenCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					addDeviceTokenCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancleAddDeviceToken", e);
				}
			}
		});
	}
	
	private void delDeviceTokenCallBack(MessagingException result, final int progress) {
		for (NornevikListener listener : mListeners) {
			listener.addDeviceTokenCallBack(result, progress);
		}
	}
	
	/**
	 * Unregisters the token, and the result goes out through delDeviceTokenCallBack.
	 */
	public void delDeviceToken(final String uid,final String sid,final String token,final String version) {
		Log.info("cmns", "delDeviceToken,uid :"+uid);
		Log.info("cmns", "delDeviceToken,version :"+version);
		put("delDeviceToken", new Runnable() {
			
			@Override
			public void run() {
				delDeviceTokenCallBack(null, 0);
				try {
					final boolean sflag = mNornevikClientHttpApi.delDeviceToken(uid, sid, token, version);
					Log.info("cmns", "delDeviceToken : "+sflag);
					if(sflag)
						delDeviceTokenCallBack(null, 100);
					else
						delDeviceTokenCallBack(new MessagingException(), 0);
				} catch (Exception e) {
					delDeviceTokenCallBack(new MessagingException(), 0);
					Log.error(TAG, "cancleDelDeviceToken", e);
				}
			}
		});
	}
	

}
