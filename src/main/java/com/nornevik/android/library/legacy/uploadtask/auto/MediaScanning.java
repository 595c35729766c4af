/*
 * Keeps the app's auto-upload task table in step with photos and videos in the device media store.
 * A pass run by scanning() first refreshes photo info through the server API, then deletes queued
 * tasks whose media row is gone, then walks camera-style folders in the media store and queues a
 * task plus a mapping row for each item not yet queued or uploaded. Inserts go out in batches
 * through the content resolver, and commitdb then links each new task to its mapping row.
 * Registered listeners hear start and end, and a cancel flag set by onDestroy is polled between
 * and inside phases to stop early.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * getInstance hands out one shared instance. Scan state lives in instance fields, so the new
 * instance built after onDestroy starts with cleared flags.
 */
public class MediaScanning  {
	private static final String TAG = MediaScanning.class.getName();

	/**
	 * True while a pass is running. scanning() reads and writes it under the instance lock.
	 */
	private boolean mScanningGoing;
	/**
	 * Only onDestroy sets it, and nothing clears it. Each phase and each listener callback checks
	 * it, so a cancelled instance stops at the next check and notifies no one.
	 */
	private boolean mCancel;
	/**
	 * Records that scanning() was called while a pass was running. The running pass reads it at
	 * its end and runs once more, so several such calls merge into one rerun.
	 */
	private boolean mScanning;

	/**
	 * Only the keys matter; the stored value is this instance and is never read. ConcurrentHashMap
	 * iterators tolerate adds and removes during notification.
	 */
	private ConcurrentHashMap<MediaScanningListener, Object> mListenersMap = new ConcurrentHashMap<MediaScanningListener, Object>();
	/**
	 * Live key view of mListenersMap, used only for iteration, so it reflects later adds and
	 * removes.
	 */
	private Set<MediaScanningListener> mListeners = mListenersMap.keySet();

	private static MediaScanning mInstance;
	/**
	 * This column order fixes the indices MediaEntity reads: 0 id, 1 file path, 2 size, 3 display
	 * name. Both media-store queries and both existence checks use it.
	 */
	private String[] projection = { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
			MediaStore.Images.Media.DISPLAY_NAME };
	
	/**
	 * Creates the instance lazily under the class lock. Once onDestroy has cleared the field, the
	 * next call builds a fresh, uncancelled instance.
	 */
	public static synchronized MediaScanning getInstance() {
		if (mInstance == null) {
			mInstance = new MediaScanning();
		}
		return mInstance;
	}
	
	/**
	 * Adding the same listener twice leaves a single entry, so it is notified once per event.
	 */
	public void addListener(MediaScanningListener listeners) {
		if (!isActiveListener(listeners)) {
			mListenersMap.put(listeners, this);
		}
	}

	public void removeListener(MediaScanningListener listeners) {
		if (isActiveListener(listeners)) {
			mListenersMap.remove(listeners);
		}
	}
	public boolean isActiveListener(MediaScanningListener listeners) {
		return mListenersMap.containsKey(listeners);
	}
	/**
	 * Callbacks run on the scanning thread, in the map's iteration order, and are skipped once
	 * mCancel is set.
	 */
	private void mediaScanningStart() {
		if (!mCancel) {
			for (MediaScanningListener listener : mListeners) {
				listener.mediaScanningStart();
			}
		}
	}
	/**
	 * Follows the same cancel rule, so a pass cancelled after its start callback sends no end.
	 */
	private void mediaScanningEnd() {
		if (!mCancel) {
			for (MediaScanningListener listener : mListeners) {
				listener.mediaScanningEnd();
			}
		}
	}

	/**
	 * Stops the current pass at its next cancel check and drops the singleton.
	 */
	public void onDestroy() {
		mCancel = true;
		mInstance = null;
	}
	
	public boolean scanningGoing(){
		return mScanningGoing;
	}

	/**
	 * Runs one full pass synchronously on the calling thread. The check-and-set under the lock
	 * lets only one pass run at a time, and a second caller returns at once after flagging a
	 * rerun.
	 */
	public void scanning(){
		if (mCancel) {
			return;
		}
		synchronized (this) {
			if (mScanningGoing) {
				mScanning = true;
				return;
			}
			mScanningGoing = true;
			mScanning = false;
		}
		
		mediaScanningStart();
		
        long debugTimeGetListStart = System.currentTimeMillis();
        
        UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        // A failure here is only logged and the local scan still proceeds. setPhotoPath is sent
        // only when getPhotoInfo reports success.
        try
        {
        	boolean success;
        	success = NornevikClientHttpApi.getInstance().getPhotoInfo(sUserInfoPref.getUserInfo().getUid(), sUserInfoPref.getUserInfo().getSid(), false);
        	if (success) {
        		NornevikClientHttpApi.getInstance().setPhotoPath(sUserInfoPref.getUserInfo().getUid(), sUserInfoPref.getUserInfo().getSid(),
        				sUserInfoPref.getAutoBackupSettingInfo().getAutoUploadDir());
        	}
            Log.info("statistic_time", "auto upload get media file list from server spend time = " +
                    (System.currentTimeMillis() - debugTimeGetListStart));
        } catch (Exception e)
        {
            Log.error(TAG, "load photoInfo error" + e.toString());
        }

		// Each phase is skipped once mCancel is set. Images go before videos, and removals go
		// before inserts.
		if (!mCancel) {
			clearUnImage();
		}

		if (!mCancel) {
			clearUnVideo();
		}
		if (!mCancel) {
			scanningImage();
		}
		
		if (!mCancel) {
			scanningVideo();
		}
		
		mediaScanningEnd();
		
		// Clearing the running flag and reading the rerun request happen in one locked step. A
		// call arriving after this block therefore starts its own pass instead of being lost.
		boolean rerun;
		synchronized (this) {
			mScanningGoing = false;
			rerun = mScanning;
		}
		if (rerun) {
			// The rerun is recursive, and each nested pass clears mScanning again when it starts.
			scanning();
		}
	}

	/**
	 * Migrates rows from the older Media table. Each uploaded row whose image or video still
	 * exists in the media store with the same id and size becomes an AutoUploadMapping marked
	 * uploaded; images also get a server key read from the file. Afterwards the whole Media table
	 * is deleted if any row was read.
	 */
	private void compatibilityV132() {
		 Cursor scursor = NorneVikApp.getInstance().getApplicationContext()
		 .getContentResolver()
		 .query(NornevikContent.Media.CONTENT_URI,
		 NornevikContent.Media.CONTENT_PROJECTION, null, null, null);
		 ArrayList<ContentProviderOperation> ops = new
		 ArrayList<ContentProviderOperation>();
		 boolean sflag = false;
		 while (scursor != null && scursor.moveToNext()) {
		 sflag = true;
		 NornevikContent.Media sMedia = NornevikContent.Media.getContent(scursor,
		 NornevikContent.Media.class);
		 if (sMedia == null) {
		 continue;
		 }
		 if (sMedia.state != NornevikContent.Media.STATE_UPLOADED) {
		 continue;
		 }
		
		 if (sMedia.type == NornevikContent.Media.TYPE_IMAGE) {
		 if (existMediaImage(sMedia.mmId, sMedia.size)) {
		 NornevikContent.AutoUploadMapping sAutoUploadMapping = new
		 NornevikContent.AutoUploadMapping();
		 sAutoUploadMapping.mFileSize = sMedia.size;
		 sAutoUploadMapping.mLocalId = getlocalkey(sMedia.mmId, sMedia.size);
		 sAutoUploadMapping.mMimeType = 1;
		 sAutoUploadMapping.mServerId = getServerKey(sMedia.fullPath,
		 sMedia.size);
		 sAutoUploadMapping.mUploaded = 1;
		 ops.add(ContentProviderOperation
		 .newInsert(NornevikContent.AutoUploadMapping.CONTENT_URI)
		 .withValues(sAutoUploadMapping.toContentValues()).build());
		 }
		 } else if (sMedia.type == NornevikContent.Media.TYPE_VIDEO) {
		 if (existMediaVideo(sMedia.mmId, sMedia.size)) {
		 NornevikContent.AutoUploadMapping sAutoUploadMapping = new
		 NornevikContent.AutoUploadMapping();
		 sAutoUploadMapping.mFileSize = sMedia.size;
		 sAutoUploadMapping.mLocalId = getlocalkey(sMedia.mmId, sMedia.size);
		 sAutoUploadMapping.mMimeType = 2;
		 sAutoUploadMapping.mUploaded = 1;
		 ops.add(ContentProviderOperation
		 .newInsert(NornevikContent.AutoUploadMapping.CONTENT_URI)
		 .withValues(sAutoUploadMapping.toContentValues()).build());
		 }
		 }
		 // Flushes once more than 200 inserts are pending, that is at 201. commit clears the list
		 // only on success.
		 if (ops.size() > 200) {
		 commit(ops);
		 }
		 }
		 if (scursor != null) {
		 scursor.close();
		 }
		 if (ops.size() > 0) {
		 commit(ops);
		 }		
		 // sflag is set for every row read, including skipped ones, so the delete depends only on
		 // the table having had rows.
		 if (sflag) {
		 NorneVikApp
		 .getInstance()
		 .getApplicationContext()
		 .getContentResolver()
		 .delete(NornevikContent.Media.CONTENT_URI, null, null);
		 }
	}

	/**
	 * Applies the batch to the app's provider authority in one call. The list is cleared only on
	 * success; after a failure the same operations stay queued and go out again with the next
	 * flush.
	 */
	private void commit(ArrayList<ContentProviderOperation> ops) {
		try {
			NorneVikApp
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.applyBatch("com.nornevik.wp.provider",
							ops);
			ops.clear();
		} catch (Exception e) {
			Log.error(TAG, "commitExistUnUpload", e);
		}
	}

	/**
	 * Removes image tasks (mimetype 1) whose media-store row is gone or now has a different size,
	 * batching the deletes by row id.
	 */
	private void clearUnImage() {
		Cursor scursor = getUnImageMedia();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		while (scursor != null && scursor.moveToNext()) {
			NornevikContent.AutoUploadTask stask = NornevikContent.AutoUploadTask
					.getContent(scursor, NornevikContent.AutoUploadTask.class);
			if (stask == null) {
				continue;
			}
			// A task is kept when the media store still has the same id with the same size. With
			// id 42 and size 1024 found, it stays; if id 42 now has size 2048, it is deleted.
			if (existMediaImage(stask.mMediaId, stask.mFileSize)) {
				continue;
			}
			// On cancel, deletes not yet flushed are dropped, while batches already committed stay
			// applied.
			if (mCancel) {
				ops.clear();
				break;
			}
			ops.add(ContentProviderOperation.newDelete(
					ContentUris.withAppendedId(
							NornevikContent.AutoUploadTask.CONTENT_URI,
							stask.mId)).build());
			if (ops.size() > 200) {
				commit(ops);
			}
		}

		if (scursor != null) {
			scursor.close();
		}
		if (ops.size() > 0) {
			commit(ops);
		}
	}

	/**
	 * Queries this id's media-store URI with a SIZE filter and returns true only if a row matches
	 * both. A null cursor counts as absent.
	 */
	private boolean existMediaImage(long id, long size) {
		boolean sbret = false;
		Uri suri = ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		Cursor scursor = NorneVikApp
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(suri, projection, MediaStore.Images.Media.SIZE + "=?",
						new String[] { String.valueOf(size) }, null);
		if (scursor != null) {
			int scount = scursor.getCount();
			if (scount > 0) {
				sbret = true;
			} else {
				sbret = false;
			}
			scursor.close();
		}
		return sbret;
	}

	/**
	 * Video counterpart of clearUnImage for tasks with mimetype 2, checked against the video
	 * collection.
	 */
	private void clearUnVideo() {
		Cursor scursor = getUnVideoMedia();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		while (scursor != null && scursor.moveToNext()) {
			NornevikContent.AutoUploadTask stask = NornevikContent.AutoUploadTask
					.getContent(scursor, NornevikContent.AutoUploadTask.class);
			if (stask == null) {
				continue;
			}
			if (existMediaVideo(stask.mMediaId, stask.mFileSize)) {
				continue;
			}
			if (mCancel) {
				ops.clear();
				break;
			}
			ops.add(ContentProviderOperation.newDelete(
					ContentUris.withAppendedId(
							NornevikContent.AutoUploadTask.CONTENT_URI,
							stask.mId)).build());
			if (ops.size() > 200) {
				commit(ops);
			}
		}
		if (scursor != null) {
			scursor.close();
		}
		if (ops.size() > 0) {
			commit(ops);
		}
	}

	/**
	 * Same id-and-size lookup as existMediaImage, run against the external video collection.
	 */
	private boolean existMediaVideo(long id, long size) {
		boolean sbret = false;
		Uri suri = ContentUris.withAppendedId(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
		Cursor scursor = NorneVikApp
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(suri, projection, MediaStore.Images.Media.SIZE + "=?",
						new String[] { String.valueOf(size) }, null);
		if (scursor != null) {
			int scount = scursor.getCount();
			if (scount > 0) {
				sbret = true;
			} else {
				sbret = false;
			}
			scursor.close();
		}
		return sbret;
	}

	/**
	 * Queues images from camera-style folders in ascending _ID order. Each accepted image adds two
	 * inserts, task then mapping, and commitdb relies on that pairing.
	 */
	private void scanningImage() {
		ArrayList<ContentProviderOperation> sunops = new ArrayList<ContentProviderOperation>();
		Cursor scursor = getImageMedia();
		while (scursor != null && scursor.moveToNext()) {
			if (mCancel) {
				break;
			}
			MediaEntity sMediaEntity = new MediaEntity(scursor);
			if (sMediaEntity.mSize == 0 || sMediaEntity.mpath == null
					|| sMediaEntity.mFileName == null
					|| sMediaEntity.mpath.length() == 0
					|| sMediaEntity.mFileName.length() == 0) {
				continue;
			}
			// Skips media already queued with the same id, size and type, then media that
			// checkUpload reports as uploaded. Only the rest get new rows.
			if (checkTask(1, sMediaEntity)) {
				continue;
			}
			if (checkUpload(1, sMediaEntity)){
				continue;
			}	
			NornevikContent.AutoUploadTask sAutoUploadTask = new NornevikContent.AutoUploadTask();
			sAutoUploadTask.mFileName = sMediaEntity.mFileName;
			sAutoUploadTask.mFilePath = sMediaEntity.mpath;
			sAutoUploadTask.mFileSize = sMediaEntity.mSize;
			sAutoUploadTask.mMediaId = sMediaEntity.mMediaId;
			sAutoUploadTask.mImportTime = System.currentTimeMillis();
			sAutoUploadTask.mMimiType = 1;
			// The server key is computed from file content, so this reads the file. getServerKey
			// returns an empty string on any error.
			sAutoUploadTask.mServerId = getServerKey(sMediaEntity.mpath,
					sMediaEntity.mSize);

			NornevikContent.AutoUploadMapping sAutoUploadMapping = new NornevikContent.AutoUploadMapping();
			sAutoUploadMapping.mFileSize = sAutoUploadTask.mFileSize;
			// localid joins media id and size with a slash: id 42 and size 1024 give "42/1024".
			sAutoUploadMapping.mLocalId = getlocalkey(
					sAutoUploadTask.mMediaId, sAutoUploadTask.mFileSize);
			sAutoUploadMapping.mMimeType = 1;
			sAutoUploadMapping.mServerId = sAutoUploadTask.mServerId;
			// 0 marks the mapping as pending. checkUpload counts a row as done only when uploaded
			// is 1 (local key) or above 0 (server key).
			sAutoUploadMapping.mUploaded = 0;

			sunops.add(ContentProviderOperation
					.newInsert(NornevikContent.AutoUploadTask.CONTENT_URI)
					.withValues(sAutoUploadTask.toContentValues()).build());
			sunops.add(ContentProviderOperation
					.newInsert(NornevikContent.AutoUploadMapping.CONTENT_URI)
					.withValues(sAutoUploadMapping.toContentValues()).build());
			// The check runs after each pair, so a flush happens at 202 operations (101 pairs) and
			// no batch splits a pair.
			if (sunops.size() > 200) {
				commitdb(sunops);
			}
		}
		if (scursor != null) {
			scursor.close();
		}
		if (sunops.size() > 0) {
			commitdb(sunops);
		}
	}

	/**
	 * Follows the same flow as scanningImage, for videos with mimetype 2. No server key is
	 * computed, and checkUpload compares only local keys for this type.
	 */
	private void scanningVideo() {
		ArrayList<ContentProviderOperation> sunops = new ArrayList<ContentProviderOperation>();
		Cursor scursor = getVideoMedia();
		while (scursor != null && scursor.moveToNext()) {
			if (mCancel) {
				break;
			}
			MediaEntity sMediaEntity = new MediaEntity(scursor);
			if (sMediaEntity.mSize == 0 || sMediaEntity.mpath == null
					|| sMediaEntity.mFileName == null
					|| sMediaEntity.mpath.length() == 0
					|| sMediaEntity.mFileName.length() == 0) {
				continue;
			}
			if (checkTask(2, sMediaEntity)) {
				continue;
			}
			if (checkUpload(2, sMediaEntity)) {
				continue;
			}
			
			NornevikContent.AutoUploadTask sAutoUploadTask = new NornevikContent.AutoUploadTask();
			sAutoUploadTask.mFileName = sMediaEntity.mFileName;
			sAutoUploadTask.mFilePath = sMediaEntity.mpath;
			sAutoUploadTask.mFileSize = sMediaEntity.mSize;
			sAutoUploadTask.mMediaId = sMediaEntity.mMediaId;
			sAutoUploadTask.mImportTime = System.currentTimeMillis();
			sAutoUploadTask.mMimiType = 2;

			NornevikContent.AutoUploadMapping sAutoUploadMapping = new NornevikContent.AutoUploadMapping();
			sAutoUploadMapping.mFileSize = sAutoUploadTask.mFileSize;
			sAutoUploadMapping.mLocalId = getlocalkey(
					sAutoUploadTask.mMediaId, sAutoUploadTask.mFileSize);
			sAutoUploadMapping.mMimeType = 2;
			sAutoUploadMapping.mUploaded = 0;

			sunops.add(ContentProviderOperation
					.newInsert(NornevikContent.AutoUploadTask.CONTENT_URI)
					.withValues(sAutoUploadTask.toContentValues()).build());
			sunops.add(ContentProviderOperation
					.newInsert(NornevikContent.AutoUploadMapping.CONTENT_URI)
					.withValues(sAutoUploadMapping.toContentValues()).build());
			if (sunops.size() > 200) {
				commitdb(sunops);
			}
		}
		if (scursor != null) {
			scursor.close();
		}
		if (sunops.size() > 0) {
			commitdb(sunops);
		}
	}

	/**
	 * Inserts the batch, then writes each task's new mapping row id into the task's mappingid
	 * column in a second batch built from the returned URIs. The list is cleared only if both
	 * batches succeed.
	 */
	private void commitdb(ArrayList<ContentProviderOperation> ops) {
		try {
			ContentProviderResult[] sResult = NorneVikApp
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.applyBatch("com.nornevik.wp.provider",
							ops);
			if (sResult != null && sResult.length > 1) {
				int length = sResult.length;
				ArrayList<ContentProviderOperation> supdateops = new ArrayList<ContentProviderOperation>();
				// results come in (task, mapping) pairs; link each task to its mapping row
				for (int i = 1; i < length;) {
					if (i <= length) {
						// A pair whose insert returned no URI is logged and left without a
						// mappingid.
						if (sResult[i].uri != null
								&& sResult[i - 1].uri != null) {
							long sMappingid = ContentUris
									.parseId(sResult[i].uri);
							long sAutoUploadId = ContentUris
									.parseId(sResult[i - 1].uri);
							supdateops
									.add(ContentProviderOperation
											.newUpdate(
													ContentUris
															.withAppendedId(
																	NornevikContent.AutoUploadTask.CONTENT_URI,
																	sAutoUploadId))
											.withValue(
													"mappingid",
													sMappingid).build());
						} else {
							Log.error(TAG, "======not itme ====");
						}

					}
					i = i + 2;
				}
				if (supdateops.size() > 0) {
					NorneVikApp
							.getInstance()
							.getApplicationContext()
							.getContentResolver()
							.applyBatch("com.nornevik.wp.provider",
									supdateops);
				}
				supdateops.clear();
			}
			ops.clear();
		} catch (Exception e) {
			Log.error(TAG, "commitdb opslength=" + ops.size(), e);
		}
	}

	/**
	 * First looks for a mapping with the same local key and type and uploaded = 1. For images
	 * only, it then also accepts any mapping with a matching content-derived server key and
	 * uploaded above 0, which can match an identical file under a different media id.
	 */
	private boolean checkUpload(int type, MediaEntity mediaEntity) {
		boolean sflag = false;
		Cursor sLocalCursor = NorneVikApp
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(NornevikContent.AutoUploadMapping.CONTENT_URI,
						NornevikContent.AutoUploadMapping.CONTENT_PROJECTION,
						"localid=? and mimetype=? and uploaded=?",
						new String[] {
								getlocalkey(mediaEntity.mMediaId,
										mediaEntity.mSize),
								String.valueOf(type),
								String.valueOf(1) }, null);

		if (sLocalCursor != null) {
			if (sLocalCursor.getCount() > 0) {
				sflag = true;
			} else {
				sflag = false;
			}
			sLocalCursor.close();
		}
		if (!sflag) {
			if (type == 1) {
				Cursor sServerCursor = NorneVikApp
						.getInstance()
						.getApplicationContext()
						.getContentResolver()
						.query(NornevikContent.AutoUploadMapping.CONTENT_URI,
								NornevikContent.AutoUploadMapping.CONTENT_PROJECTION,
								"serverid=? and uploaded>?",
								new String[] {
										getServerKey(mediaEntity.mpath,
												mediaEntity.mSize),
										String.valueOf(0) },
								null);
				if (sServerCursor != null) {
					if (sServerCursor.getCount() > 0) {
						sflag = true;
					} else {
						sflag = false;
					}
					sServerCursor.close();
				}
			}
		}
		return sflag;
	}

	/**
	 * True when a task row already exists for this media id, size and type, whatever that task's
	 * state.
	 */
	private boolean checkTask(int type, MediaEntity mediaEntity) {
		boolean sflag = false;
		Cursor sLocalCursor = NorneVikApp
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(NornevikContent.AutoUploadTask.CONTENT_URI,
						NornevikContent.AutoUploadTask.CONTENT_PROJECTION,
						"mediaid=? and filesize=? and mimetype=?",
						new String[] { String.valueOf(mediaEntity.mMediaId),
								String.valueOf(mediaEntity.mSize),
								String.valueOf(type) }, null);

		if (sLocalCursor != null) {
			if (sLocalCursor.getCount() > 0) {
				sflag = true;
			} else {
				sflag = false;
			}
			sLocalCursor.close();
		}

		return sflag;
	}

	/**
	 * Feeds clearUnImage with every image task (mimetype 1) in the local task table.
	 */
	private Cursor getUnImageMedia() {
		return NorneVikApp
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(NornevikContent.AutoUploadTask.CONTENT_URI,
						NornevikContent.AutoUploadTask.CONTENT_PROJECTION,
						"mimetype=?",
						new String[] { String.valueOf(1) }, null);
	}

	/**
	 * Selects images whose path contains the DCIM or Pictures directory name, Camera, or either of
	 * two other folder names, each followed by a separator, sorted by _ID. The leading % lets the
	 * folder sit at any depth.
	 */
	private Cursor getImageMedia() {
		Uri suri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String selection = "("
				+ MediaStore.Images.Media.DATA 
				+ " LIKE '%"
				+ Environment.DIRECTORY_DCIM
				+ File.separator
				+ "%' or "
				+ MediaStore.Images.Media.DATA
				+ " LIKE '%"
				+ Environment.DIRECTORY_PICTURES
				+ File.separator
				+ "%' or "
				+ MediaStore.Images.Media.DATA
				+ " LIKE '%Camera"
				+ File.separator
				+ "%' or "
				+ MediaStore.Images.Media.DATA
				+ " LIKE '%\u76f8\u673a"
				+ File.separator
				+ "%' or "
				+ MediaStore.Images.Media.DATA
				+ " LIKE '%\u7167\u7247"
				+ File.separator
				+ "%')";
		return NorneVikApp.getInstance().getApplicationContext()
				.getContentResolver()
				.query(suri, projection, selection, null, MediaStore.Images.Media._ID);
	}

	/**
	 * Feeds clearUnVideo with every video task (mimetype 2).
	 */
	private Cursor getUnVideoMedia() {
		return NorneVikApp
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(NornevikContent.AutoUploadTask.CONTENT_URI,
						NornevikContent.AutoUploadTask.CONTENT_PROJECTION,
						"mimetype=?",
						new String[] { String.valueOf(2) }, null);
	}

	/**
	 * Applies the same path filter as getImageMedia to the video collection.
	 */
	private Cursor getVideoMedia() {
		Uri suri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String selection = "("
				+ MediaStore.Video.Media.DATA
				+ " LIKE '%"
				+ Environment.DIRECTORY_DCIM
				+ File.separator
				+ "%' or "
				+ MediaStore.Video.Media.DATA
				+ " LIKE '%"
				+ Environment.DIRECTORY_PICTURES
				+ File.separator
				+ "%' or "
				+ MediaStore.Video.Media.DATA
				+ " LIKE '%Camera"
				+ File.separator
				+ "%' or "
				+ MediaStore.Video.Media.DATA
				+ " LIKE '%\u76f8\u673a"
				+ File.separator
				+ "%' or "
				+ MediaStore.Video.Media.DATA
				+ " LIKE '%\u7167\u7247"
				+ File.separator
				+ "%')";
		return NorneVikApp.getInstance().getApplicationContext()
				.getContentResolver()
				.query(suri, projection, selection, null, MediaStore.Video.Media._ID);
	}

	/**
	 * Builds the "mediaId/size" key that is stored in localid and matched by checkUpload.
	 */
	private String getlocalkey(long id, long filesize) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(id).append("/").append(filesize);
		return sBuilder.toString();
	}

	/**
	 * 从本地key得到mediaid和fileszie
	 */
	@SuppressWarnings("unused")
	private long[] unlocalkey(String locakey) {
		// Reverses getlocalkey, so "42/1024" becomes {42, 1024}. Null, empty, or input that
		// doesn't split into two parts gives null, and a non-numeric part throws
		// NumberFormatException.
		if (locakey != null && locakey.length() > 0) {
			String[] strValue = locakey.split("/");
			if (strValue != null && strValue.length == 2) {
				long sids[] = new long[2];
				sids[0] = Long.parseLong(strValue[0]);
				sids[1] = Long.parseLong(strValue[1]);
				return sids;
			}
		}
		return null;
	}

	/**
	 * Builds a content fingerprint: the file length as 8 little-endian bytes followed by 16 bytes
	 * from the file's midpoint, passed to Common.encryption with "MD5". fileSize appears only in
	 * the error log, because the length is taken from the file itself.
	 */
	private String getServerKey(String fullPath, long fileSize) {
		File sfile = new File(fullPath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sfile);
			// A 1000-byte file skips 500 and reads bytes 500 to 515. A file shorter than 31 bytes
			// has fewer than 16 bytes past its midpoint, so the rest of bcontent stays zero.
			fis.skip(sfile.length() / 2);
			byte[] bcontent = new byte[16];
			fis.read(bcontent, 0, 16);

			ByteBuffer bufSize = ByteBuffer.allocate(8);
			bufSize.putLong(sfile.length());
			byte bsize[] = new byte[8];
			// ByteBuffer writes big-endian, and copying from index 7-i reverses that. A length of
			// 1000 (0x3E8) therefore becomes E8 03 00 00 00 00 00 00.
			for (int i = 0; i < 8; i++) {
				bsize[i] = bufSize.array()[7 - i];
			}
			byte sbyts[] = new byte[16 + 8];
			System.arraycopy(bsize, 0, sbyts, 0, 8);
			System.arraycopy(bcontent, 0, sbyts, 8, 16);
			bufSize.clear();
			return Common.encryption("MD5", sbyts);

		} catch (Exception e) {
			Log.error(TAG, "getServerKey fullPath=" + fullPath + " fileSize="
					+ fileSize, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
			}
		}
		// Returned after any failure, and callers use it unchanged as the key.
		return "";
	}

	/**
	 * Holds one media-store row. The constructor reads by index, so the cursor must follow
	 * projection's column order.
	 */
	class MediaEntity {
		public MediaEntity(Cursor cursor) {
			mMediaId = cursor.getLong(0);
			mpath = cursor.getString(1);
			mSize = cursor.getLong(2);
			mFileName = cursor.getString(3);
		}

		long mMediaId;
		String mpath;
		long mSize;
		String mFileName;
	}
}
