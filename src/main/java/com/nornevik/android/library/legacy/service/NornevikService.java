/*
 * Abstract service base that turns caller-supplied task lists into batched
 * ContentProviderOperations on the "com.nornevik.wp.provider" authority, running each job on a
 * pool of five worker threads. Every batch method returns at once for a null or empty list;
 * otherwise it queues a runnable that builds one operation per task and applies the batch. The
 * remove and pause methods first stop the UploadTask or DownloadTask runner, and each batch method
 * restarts its runner in finally. Each update or delete carries a tstate/ttype selection, so a row
 * changes only if its current state still allows it; upload methods match ttype 1 and download
 * methods ttype 0. The remaining methods forward start and stop calls to the runners or queue
 * scanner, favorites and auto-upload work on the same pool.
 */
package com.nornevik.android.library.legacy.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.RemoteException;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.downloadtask.DownloadTask;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.entity.UserSettingInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.FileScanner;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every batch method depends on onCreate having created the pool before it is called.
 */
public abstract class NornevikService extends Service {

	protected static final String TAG = "NornevikService";
	/**
	 * Set in onCreate; up to five queued jobs run at once and the pool imposes no order between
	 * them.
	 */
	private ExecutorService mExecutorService;

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutorService = Executors.newFixedThreadPool(5);
	}

	protected void executeTask(Runnable runnable) {
		mExecutorService.execute(runnable);
	}

	public void addUploadTask(final ArrayList<NornevikContent.Task> arrayTask) {

		// Nothing is queued and the runner is not touched for a null or empty list.
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				// Settings are read once per job and copied onto every task, so all tasks from one
				// call share the same image options.
				UserSettingInfo sUserSettingInfo = NornevikAppRuntime
						.getInstance().getUserInfoPreference()
						.getUserSettingInfo();

				int length = arrayTask.size();

				// Network state is checked once per job: new upload rows start as STATE_WAIT with
				// a connection and as STATE_PAUSE without one.
				boolean sNetworkConnection = Common.checkNetWorkState();

				for (int i = 0; i < length; i++) {
					NornevikContent.Task sTask = arrayTask.get(i);
					sTask.taskType = NornevikContent.Task.TYPE_UPLOAD;
					sTask.mFileId = "";
					sTask.dateTime = System.currentTimeMillis();
					sTask.imageCompress = sUserSettingInfo.isImageCompress();
					sTask.imageQuality = sUserSettingInfo.getImageQuality();
					sTask.imageSize = sUserSettingInfo.getImageSize();
					sTask.state = sNetworkConnection ? NornevikContent.Task.STATE_WAIT
							: NornevikContent.Task.STATE_PAUSE;
					// Inserts carry no selection, so the same file passed twice yields two rows.
					ops.add(ContentProviderOperation
							.newInsert(NornevikContent.Task.CONTENT_URI)
							.withValues(sTask.toContentValues()).build());
				}

				try {
					// A batch failure is only logged; the caller is not told.
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG, "addUploadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG, "addUploadTask", e);
				} finally {
					// The caller's list is emptied on the worker thread whatever the outcome, so
					// callers must not reuse or read it afterwards, and the runner is restarted
					// even after a failure.
					ops.clear();
					arrayTask.clear();
					UploadTask.getInstance().startUploadTask();
				}

			}
		});
	}
	
	public void removeUploadTask(final ArrayList<NornevikContent.Task> arrayTask) {
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {
				// The runner is stopped before rows are deleted and restarted in finally, so it is
				// not working on rows mid-removal.
				UploadTask.getInstance().stopUploadTask();
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				StringBuffer selection = new StringBuffer();

				// Builds "tstate < ? and ttype = ?"; with args 5 and 1, a row with the task's id
				// is deleted only if its tstate is below 5 and its ttype is 1, and any other row
				// is left untouched.
				selection.append("tstate");
				selection.append(" < ?");
				selection.append(" and ");
				selection.append("ttype");
				selection.append(" = ?");

				String[] selectionArgs = { String.valueOf(5),
						String.valueOf(1) };

				NornevikContent.Task sTask;

				int length = arrayTask.size();

				for (int i = 0; i < length; i++) {
					sTask = arrayTask.get(i);
					// Each task is paused in the runner before its delete is queued.
					UploadTask.getInstance().pauseUploadTask(sTask);
					ops.add(ContentProviderOperation
							.newDelete(
									ContentUris.withAppendedId(
											NornevikContent.Task.CONTENT_URI, sTask.mId))
							.withSelection(selection.toString(), selectionArgs)
							.build());
				}

				try {
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG,
							"removeUploadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG,
							"removeUploadTask", e);
				} finally {
					ops.clear();
					arrayTask.clear();
					UploadTask.getInstance().startUploadTask();
				}
			}
		});
	}
	
	public void pauseUploadTask(final ArrayList<NornevikContent.Task> arrayTask) {
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {
				UploadTask.getInstance().stopUploadTask();
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				StringBuffer selection = new StringBuffer();

				selection.append("tstate");
				selection.append(" < ?");
				selection.append(" and ");
				selection.append("ttype");
				selection.append(" = ?");

				// Args 3 and 1: only upload rows whose tstate is below 3 are updated; rows already
				// at 3 or above keep their values.
				String[] selectionArgs = { String.valueOf(3),
						String.valueOf(1) };

				NornevikContent.Task sTask;

				int length = arrayTask.size();

				for (int i = 0; i < length; i++) {
					sTask = arrayTask.get(i);
					UploadTask.getInstance().pauseUploadTask(sTask);
					// The state is set on the in-memory object before toContentValues, so the
					// whole row is rewritten from this object, not just tstate.
					sTask.state = NornevikContent.Task.STATE_PAUSE;
					ops.add(ContentProviderOperation
							.newUpdate(
									ContentUris.withAppendedId(
											NornevikContent.Task.CONTENT_URI, sTask.mId))
							.withSelection(selection.toString(), selectionArgs)
							.withValues(sTask.toContentValues()).build());
				}

				try {
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG,"pauseUploadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG, "pauseUploadTask", e);
				} finally {
					ops.clear();
					arrayTask.clear();
					UploadTask.getInstance().startUploadTask();
				}
			}
		});
	}
	
	public void resumeUploadTask(final ArrayList<NornevikContent.Task> arrayTask) {
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				StringBuffer selection = new StringBuffer();

				// The parentheses matter because SQL AND binds tighter than OR; without them the
				// clause would read tstate=3 or (tstate=4 and ttype=1) and would match rows of
				// either type in state 3.
				selection.append(" (");
				selection.append("tstate");
				selection.append(" = ?");
				selection.append(" or ");
				selection.append("tstate");
				selection.append(" = ?");
				selection.append(" ) ");

				selection.append(" and ");
				selection.append("ttype");
				selection.append(" = ?");

				// Example: a row with tstate 4 and ttype 1 matches and is rewritten as STATE_WAIT;
				// a row with tstate 2 does not match and is unchanged.
				String[] selectionArgs = { String.valueOf(3),
						String.valueOf(4),
						String.valueOf(1) };

				NornevikContent.Task sTask;

				int length = arrayTask.size();

				for (int i = 0; i < length; i++) {
					sTask = arrayTask.get(i);
					// Unlike pause and remove, resume does not stop the runner before updating.
					sTask.state = NornevikContent.Task.STATE_WAIT;
					ops.add(ContentProviderOperation
							.newUpdate(
									ContentUris.withAppendedId(
											NornevikContent.Task.CONTENT_URI, sTask.mId))
							.withSelection(selection.toString(), selectionArgs)
							.withValues(sTask.toContentValues()).build());
				}

				try {
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG,	"resumeUploadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG,	"resumeUploadTask", e);
				} finally {
					ops.clear();
					arrayTask.clear();
					UploadTask.getInstance().startUploadTask();
				}
			}
		});
	}
	
	/**
	 * Thin forwarders to the runner singleton, run on the caller's thread rather than the pool.
	 */
	public void startUploadTask() {
		UploadTask.getInstance().startUploadTask();
	}
	
	public void stopUploadTask() {
		UploadTask.getInstance().stopUploadTask();
	}
	
	public void addDownloadTask(final ArrayList<NornevikContent.Task> arrayTask) {
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				NornevikContent.Task sTask;

				int length = arrayTask.size();

				for (int i = 0; i < length; i++) {

					sTask = arrayTask.get(i);
					// Download rows are always inserted as STATE_WAIT with no network check, and
					// mFileId is kept as given, unlike uploads.
					sTask.taskType = NornevikContent.Task.TYPE_DOWNLOAD;
					sTask.dateTime = System.currentTimeMillis();
					sTask.state = NornevikContent.Task.STATE_WAIT;

					ops.add(ContentProviderOperation
							.newInsert(NornevikContent.Task.CONTENT_URI)
							.withValues(sTask.toContentValues()).build());

				}

				try {
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG,	"addDownloadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG,	"addDownloadTask", e);
				} finally {
					ops.clear();
					arrayTask.clear();
					DownloadTask.getInstance().startDownloadTask();
				}

			}
		});
	}
	
	/**
	 * Same flow as removeUploadTask, but it uses the DownloadTask runner and matches ttype 0.
	 */
	public void removeDwnloadTask(final ArrayList<NornevikContent.Task> arrayTask) {
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {
				DownloadTask.getInstance().stopDownloadTask();
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				StringBuffer selection = new StringBuffer();

				selection.append("tstate");
				selection.append(" < ?");
				selection.append(" and ");
				selection.append("ttype");
				selection.append(" = ?");

				// Args 5 and 0: deletes download rows whose tstate is below 5.
				String[] selectionArgs = { String.valueOf(5),
						String.valueOf(0) };

				NornevikContent.Task sTask;

				int length = arrayTask.size();

				for (int i = 0; i < length; i++) {
					sTask = arrayTask.get(i);
					DownloadTask.getInstance().pauseDownloadTask(sTask);
					ops.add(ContentProviderOperation
							.newDelete(
									ContentUris.withAppendedId(
									NornevikContent.Task.CONTENT_URI, sTask.mId))
							.withSelection(selection.toString(), selectionArgs)
							.build());
				}

				try {
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG, "removeDwnloadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG, "removeDwnloadTask", e);
				} finally {
					ops.clear();
					arrayTask.clear();
					DownloadTask.getInstance().startDownloadTask();
				}
			}
		});
	}
	
	public void pauseDownloadTask(final ArrayList<NornevikContent.Task> arrayTask) {
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {
				DownloadTask.getInstance().stopDownloadTask();
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				StringBuffer selection = new StringBuffer();

				selection.append("tstate");
				selection.append(" < ?");
				selection.append(" and ");
				selection.append("ttype");
				selection.append(" = ?");

				// Args 3 and 0: pauses only download rows whose tstate is below 3.
				String[] selectionArgs = { String.valueOf(3),
						String.valueOf(0) };

				NornevikContent.Task sTask;

				int length = arrayTask.size();

				for (int i = 0; i < length; i++) {
					sTask = arrayTask.get(i);
					DownloadTask.getInstance().pauseDownloadTask(sTask);
					sTask.state = NornevikContent.Task.STATE_PAUSE;
					ops.add(ContentProviderOperation
							.newUpdate(
									ContentUris.withAppendedId(
											NornevikContent.Task.CONTENT_URI, sTask.mId))
							.withSelection(selection.toString(), selectionArgs)
							.withValues(sTask.toContentValues()).build());
				}

				try {
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG,
							"pauseDownloadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG,
							"pauseDownloadTask", e);
				} finally {
					ops.clear();
					arrayTask.clear();
					DownloadTask.getInstance().startDownloadTask();
				}
			}
		});
	}
	
	public void resumeDownloadTask(final ArrayList<NornevikContent.Task> arrayTask) {
		if (arrayTask == null || arrayTask.size() < 1) {
			return;
		}
		executeTask(new Runnable() {
			@Override
			public void run() {

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				StringBuffer selection = new StringBuffer();

				selection.append(" (");
				selection.append("tstate");
				selection.append(" = ?");
				selection.append(" or ");
				selection.append("tstate");
				selection.append(" = ?");
				selection.append(" ) ");

				selection.append(" and ");
				selection.append("ttype");
				selection.append(" = ?");

				// Args 3, 4 and 0: resumes download rows in state 3 or 4.
				String[] selectionArgs = { String.valueOf(3),
						String.valueOf(4),
						String.valueOf(0) };

				NornevikContent.Task sTask;

				int length = arrayTask.size();

				for (int i = 0; i < length; i++) {
					sTask = arrayTask.get(i);
					sTask.state = NornevikContent.Task.STATE_WAIT;
					ops.add(ContentProviderOperation
							.newUpdate(
								ContentUris.withAppendedId(NornevikContent.Task.CONTENT_URI,
											sTask.mId))
							.withSelection(selection.toString(), selectionArgs)
							.withValues(sTask.toContentValues()).build());

				}
				try {
					getContentResolver().applyBatch("com.nornevik.wp.provider",
							ops);
				} catch (RemoteException e) {
					Log.error(TAG, "resumeDownloadTask", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG, "resumeDownloadTask", e);
				} finally {
					ops.clear();
					arrayTask.clear();
					DownloadTask.getInstance().startDownloadTask();
				}
			}
		});
	}
	
	public void startDownloadTask() {
		DownloadTask.getInstance().startDownloadTask();
	}
	
	public void stopDownloadTask(){
		DownloadTask.getInstance().stopDownloadTask();
	}

	/**
	 * 扫描文件
	 */
	public void startScanFile() {
		// Scanning is queued only below API 14; on 14 and above the call does nothing.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			executeTask(new Runnable() {
				@Override
				public void run() {
					FileScanner.getInstance().startScannFile();
				}
			});
		}
	}

	/**
	 * The flag picks between the manual and regular FavoritesManager entry points; either one runs
	 * on the pool.
	 */
	public void startFavoritesDownload(final boolean manual) {
		executeTask(new Runnable() {
			@Override
			public void run() {
				if (manual) {
					FavoritesManager.getInstance().startManualFavoritesDownload();
				} else {
					FavoritesManager.getInstance().startFavoritesDownload();
				}
			}
		});
	}

	/**
	 * The flag picks manual or automatic upload on AutoUploadManager, off the caller's thread.
	 */
	public void autoUploadCommand(final boolean manual) {
		executeTask(new Runnable() {
			@Override
			public void run() {
				if (manual) {
					AutoUploadManager.getInstance().startManualUpload();
				} else {
					AutoUploadManager.getInstance().startAutoUpload();
				}
			}
		});
	}

	/**
	 * One update with no ttype filter sets every row of either type with tstate below 3 to 3; for
	 * example, rows at 0, 2 and 4 become 3, 3 and 4. It neither stops the runners nor changes
	 * in-memory tasks.
	 */
	public void pauseAllTask() {
		executeTask(new Runnable() {
			@Override
			public void run() {
				Context sContext = NorneVikApp.getInstance().getApplicationContext();
				ContentValues svalue = new ContentValues();
				svalue.put("tstate", Integer.valueOf(3));
                String whereClause = "tstate<?";
				sContext.getContentResolver().update(NornevikContent.Task.CONTENT_URI,
                        svalue,
                        whereClause,
						new String[] {String.valueOf(3)});
			}
		});
	}

}
