/*
 * Reconciles the locally stored favorites with the server. checking() reads every favorites row
 * from the provider and resets status-5 rows whose local file is missing. It sends the remaining
 * paths to the server's file-version check and applies the per-path answers as provider updates
 * and deletes. The work runs on the caller's thread, between start and end notifications to
 * registered listeners. One shared instance is kept until onDestroy, which stops further
 * notifications and lets getInstance build a new one.
 */
package com.nornevik.lib.downloadtask.favorites;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.controller.NornevikClientHttpApi;
import com.nornevik.lib.entity.UserInfo;
import com.nornevik.lib.provider.NornevikContent;
import com.nornevik.lib.util.AndroidUtils;
import com.nornevik.lib.util.Common;
import com.nornevik.lib.util.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class CheckFavoritesFileVersion {
	private static final String TAG = CheckFavoritesFileVersion.class
			.getSimpleName();

	private static CheckFavoritesFileVersion mInstance = null;

	/**
	 * Used as a concurrent set with ignored values, so iterating the live key view during a
	 * notification does not throw when listeners are added or removed at the same time.
	 */
	private ConcurrentHashMap<CheckFavoritesFileVersionListener, Object> mListenersMap = new ConcurrentHashMap<CheckFavoritesFileVersionListener, Object>();
	private Set<CheckFavoritesFileVersionListener> mListeners = mListenersMap
			.keySet();

	/**
	 * True between the start and end notifications of a check; callers read it through
	 * scanningGoing().
	 */
	private boolean mcheckingGoing;

	/**
	 * Set by onDestroy; after that, the start and end helpers neither change mcheckingGoing nor
	 * notify listeners.
	 */
	private boolean mCancel;

	private Context mContext;

	private CheckFavoritesFileVersion() {
		mContext = NorneVikApp.getInstance().getApplicationContext();
	}

	public static synchronized CheckFavoritesFileVersion getInstance() {
		if (mInstance == null) {
			mInstance = new CheckFavoritesFileVersion();
		}
		return mInstance;
	}

	public void addListener(CheckFavoritesFileVersionListener listener) {
		if (!isActiveListener(listener)) {
			mListenersMap.put(listener, this);
		}
	}

	public void removeListener(CheckFavoritesFileVersionListener listener) {
		if (isActiveListener(listener)) {
			mListenersMap.remove(listener);
		}
	}

	public boolean isActiveListener(CheckFavoritesFileVersionListener listener) {
		return mListenersMap.containsKey(listener);
	}

	private void startCheckFavoritesFileVersion() {
		if (mCancel)
			return;
		mcheckingGoing = true;
		for (CheckFavoritesFileVersionListener listener : mListeners) {
			listener.startCheckFavoritesFileVersion();
		}
	}

	private void endCheckFavoritesFileVersion() {
		if (mCancel)
			return;
		mcheckingGoing = false;
		for (CheckFavoritesFileVersionListener listener : mListeners) {
			listener.endCheckFavoritesFileVersion();
		}
	}

	public void onDestroy() {
		mCancel = true;
		mInstance = null;
	}

	public boolean scanningGoing() {
		return mcheckingGoing;
	}

	/**
	 * Runs the whole check on the calling thread. Without a network connection, the server is not
	 * asked and no stale-file rows are rewritten, but listeners still get a start and an end. A
	 * null result, from no paths or from an error, also skips parsing.
	 */
	public void checking() {
		startCheckFavoritesFileVersion();

		if (Common.checkNetWorkState()) {
			JSONArray sResult = checkFileVersion();
			if (sResult != null) {
				parsersResult(sResult);
			}
		}
		endCheckFavoritesFileVersion();
	}

	/**
	 * Returns null when no path was collected or when any exception occurs. The stale-file updates
	 * are committed before the server call, so they stay in the provider even if that call fails.
	 */
	private JSONArray checkFileVersion() {
		try {
			UserInfo sUInfo = AppInitializer.getInstance()
					.getUserInfoPreference().getUserInfo();
			JSONArray sResult = null;
			ArrayList<String> sPathList = new ArrayList<String>();

			ArrayList<ContentProviderOperation> sops = new ArrayList<ContentProviderOperation>();
			Cursor sCursor = mContext.getContentResolver().query(
					NornevikContent.Favorites.CONTENT_URI,
					NornevikContent.Favorites.CONTENT_PROJECTION, null, null,
					null);

			while (sCursor != null && sCursor.moveToNext()) {
				NornevikContent.Favorites sfavorites = NornevikContent.Favorites
						.getContent(sCursor, NornevikContent.Favorites.class);
				String filePath = Common.getFileFullPath(sfavorites.parentPath,
						sfavorites.fileName);
				// a completed favorite whose local file is gone has to be fetched again
				if (sfavorites.status == 5
						&& !existFile(filePath)) {
					// The row is reached here only with status 5, so the expression yields 3 and
					// the row is queued for an update rather than sent to the server.
					sfavorites.status = (sfavorites.status == 2) ? 2 : 3;
					sops.add(ContentProviderOperation
							.newUpdate(sfavorites.getUri())
							.withValues(sfavorites.toContentValues()).build());
				} else {
					if (sfavorites != null) {
						sPathList.add(AndroidUtils.makePath(
								sfavorites.parentPath, sfavorites.fileName));
					}
				}
			}
			if (sCursor != null) {
				sCursor.close();
			}

			commit(sops);

			if (sPathList.size() > 0) {
				sResult = NornevikClientHttpApi.getInstance().checkFileVersion(
						sUInfo.getUid(), sUInfo.getSid(), sPathList);
			}
			return sResult;
		} catch (Exception e) {
			Log.error(TAG, "checkfileversion", e);
		}
		return null;
	}

	/**
	 * The checked location is PATH_DIR_ROOT, a slash, the user's directory and then the given
	 * path, joined with no separator added between the user directory and the path.
	 */
	private boolean existFile(String path) {
		String loacalPath = Const.PATH_DIR_ROOT
				+ "/"
				+ AppInitializer.getInstance().getUserInfoPreference()
						.getUserInfo().getUserDir() + path;

		File file = new File(loacalPath);
		return file.exists();
	}

	/**
	 * Each element is itself an array, and entries with fewer than 8 values are skipped. When
	 * index 0 is 0, the row is compared with the gcid at index 1. Any other value deletes the row
	 * whose nodeid is the fingerprint of the path at index 5. An exception stops the loop, but the
	 * operations gathered so far are still committed at the end.
	 */
	private void parsersResult(JSONArray jsonArray) {
		int sDeleteFavoritesCount = 0;
		ArrayList<ContentProviderOperation> sops = new ArrayList<ContentProviderOperation>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONArray sResult = jsonArray.getJSONArray(i);
				if (sResult != null && sResult.length() >= 8) {
					int status = sResult.getInt(0);
					String path = sResult.getString(5);
					String nodeId = Common.computeFingerprint(path);

					if (status == 0) {
						String gcid = sResult.getString(1);
						long filesize = sResult.getLong(2);
						long datetime = sResult.getLong(3);
						int hostId = sResult.getInt(4);
						long modifytime = sResult.getLong(6);
						String djangoId = sResult.getString(7);

						NornevikContent.Favorites sFavorites = NornevikContent.Favorites
								.checkFavoritesFile(nodeId);
						if (sFavorites != null) {
							// Only a changed gcid causes an update. A row with status 2 keeps it
							// and any other status becomes 3. Size, date, host and djangoid are
							// taken from indexes 2, 3, 4 and 7.
							if (!sFavorites.gcid.equals(gcid)) {
								sDeleteFavoritesCount++;
								sFavorites.gcid = gcid;
								sFavorites.fileSize = filesize;
								sFavorites.dateTime = datetime;
								sFavorites.hostId = hostId;
								sFavorites.status = (sFavorites.status == 2) ? 2 : 3;
								sFavorites.djangoid = djangoId;

								sops.add(ContentProviderOperation
										.newUpdate(sFavorites.getUri())
										.withValues(sFavorites.toContentValues())
										.build());

								Log.info(TAG, "update =" + path);
							}
						}
					} else {
						sDeleteFavoritesCount++;
						sops.add(ContentProviderOperation
								.newDelete(NornevikContent.Favorites.CONTENT_URI)
								.withSelection("nodeid=?",
										new String[] { nodeId }).build());
						Log.info(TAG, "detele =" + path);
					}
					// Flushes once more than 300 operations are pending, at the 301st. commit then
					// empties the list, so the count starts again from zero.
					if (sops.size() > 300) {
						commit(sops);
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "parsersResult", e);
		}
		commit(sops);
	}

	/**
	 * Does nothing on null or empty input. The list is cleared only after applyBatch succeeds. On
	 * failure, the error is logged and the operations stay in the list.
	 */
	private void commit(ArrayList<ContentProviderOperation> ops) {
		try {
			if (ops != null && ops.size() > 0) {
				mContext.getContentResolver().applyBatch("com.nornevik.wp.provider",
						ops);
				ops.clear();
			}
		} catch (Exception e) {
			Log.error(TAG, "commit", e);
		}
	}
}
