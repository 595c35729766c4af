/*
 * Scans the local favorites table, requeues finished entries whose local file is missing, sends
 * the remaining paths to the server for a version check, and applies the reply as batched provider
 * updates and deletes. checking() drives one pass on the calling thread: it notifies listeners of
 * the start, runs the check only when the network state check passes, then notifies the end.
 * Listeners are keys of a concurrent map, so they can register or leave while notifications
 * iterate. One instance is shared; onDestroy silences that instance's notifications and drops it,
 * so the next getInstance builds a fresh one.
 */
package com.nornevik.android.library.legacy.downloadtask.favorites;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class CheckFavoritesFileVersion {

    private static final String TAG = CheckFavoritesFileVersion.class.getSimpleName();

    private static CheckFavoritesFileVersion mInstance;
    /**
     * Map values only mark presence. mListeners is a live key-set view of this map, so adds and
     * removes show up in it without rebuilding.
     */
    private ConcurrentHashMap<CheckFavoritesFileVersionListener, Object> mListenersMap = new ConcurrentHashMap<CheckFavoritesFileVersionListener, Object>();
    private Set<CheckFavoritesFileVersionListener> mListeners = mListenersMap.keySet();
    /**
     * Set only by onDestroy and never reset on this instance; once true, both start and end
     * notifications are skipped.
     */
    private boolean mCancel;
    /**
     * True between the start and end notifications and read through scanningGoing; it is left
     * unchanged while cancelled.
     */
    private boolean mcheckingGoing;
    private Context mContext;

    private CheckFavoritesFileVersion() {
        // The application context outlives any activity, so holding it in this long-lived instance
        // keeps the queries usable for the whole pass.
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
        if (!mCancel) {
            mcheckingGoing = true;
            for (CheckFavoritesFileVersionListener listener : mListeners) {
                listener.startCheckFavoritesFileVersion();
            }
        }
    }

    private void endCheckFavoritesFileVersion() {
        if (!mCancel) {
            mcheckingGoing = false;
            for (CheckFavoritesFileVersionListener listener : mListeners) {
                listener.endCheckFavoritesFileVersion();
            }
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
     * The query, batch writes and server request all run on the caller's thread. The end
     * notification is reached whether or not the check ran, because checkFileVersion and
     * parsersResult catch their own exceptions.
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
     * Returns the server reply, or null when nothing needs checking or any step throws. Rows
     * requeued here are left out of the path list, so they are not version-checked in the same
     * pass.
     */
    private JSONArray checkFileVersion() {

        try {
            UserInfo sUInfo = NornevikAppRuntime.getInstance()
                    .getUserInfoPreference()
                    .getUserInfo();

            ArrayList<String> sPathList = new ArrayList<String>();
            Cursor sCursor = mContext.getContentResolver().query(
                    NornevikContent.Favorites.CONTENT_URI,
                    NornevikContent.Favorites.CONTENT_PROJECTION,
                    null,
                    null,
                    null);
            ArrayList<ContentProviderOperation> sops = new ArrayList<ContentProviderOperation>();
            // The null check in the loop condition lets a null query result fall through to an
            // empty path list and a null return.
            while (sCursor != null && sCursor.moveToNext()) {
                NornevikContent.Favorites sfavorites = NornevikContent.Favorites.getContent(sCursor, NornevikContent.Favorites.class);
                String filePath = Common.getFileFullPath(sfavorites.parentPath, sfavorites.fileName);
                // finished favorites whose local file is gone are queued again
                if (sfavorites.status == NornevikContent.Favorites.STATE_FINISH && !existFile(filePath)) {
                    sfavorites.status = sfavorites.status == NornevikContent.Favorites.STATE_WAIT
                            ? NornevikContent.Favorites.STATE_WAIT : NornevikContent.Favorites.STATE_CHANGE;
                    // Updates are collected and written in one batch after the cursor is closed.
                    sops.add(ContentProviderOperation
                            .newUpdate(sfavorites.getUri())
                            .withValues(sfavorites.toContentValues())
                            .build());
                }else {
                    // Rows that are not finished, or whose file still exists locally, are the ones
                    // sent to the server.
                    if (sfavorites != null) {
                        sPathList.add(AndroidUtils.makePath(sfavorites.parentPath,
                                sfavorites.fileName));
                    }
                }
            }
            if (sCursor != null) {
                sCursor.close();
            }
            // Committed before the server call, so requeued rows are saved even if the request
            // then fails.
            commit(sops);
            // With no paths no request is made and the method returns null, so checking() skips
            // parsing.
            if (sPathList != null && sPathList.size() > 0) {
                return NornevikClientHttpApi.getInstance().checkFileVersion(
                        sUInfo.getUid(), sUInfo.getSid(), sPathList);
            }
        } catch (Exception e) {
            Log.error(TAG, "checkfileversion", e);
        }

        return null;
    }
    
  private boolean existFile(String path) {
      // The user directory and the path are joined with no separator between them.
      final String loacalPath = Const.PATH_DIR_ROOT + "/"
              + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir()
              + path;
      File file = new File(loacalPath);
      return file.exists();
  }

    /**
     * Each reply entry is an array of at least 8 items: 0 status, 1 gcid, 2 size, 3 date, 4 host
     * id, 5 path, 7 django id; item 6 is read and discarded. Status 0 updates the matching local
     * row only when its gcid differs, and any other status deletes the row. For example, an entry
     * whose status is 1 and whose path is "/docs/a.txt" deletes the row whose nodeid is the
     * fingerprint of "/docs/a.txt".
     */
    private void parsersResult(JSONArray jsonArray) {
        ArrayList<ContentProviderOperation> sops = new ArrayList<ContentProviderOperation>();
        try {
            int sDeleteFavoritesCount = 0;
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONArray sResult = jsonArray.getJSONArray(i);
                // Shorter entries are skipped without any log.
                if (sResult != null && sResult.length() >= 8) {
                    int status = sResult.getInt(0);
                    String path = sResult.getString(5);
                    // The same fingerprint is used to find the local row and as the delete key, so
                    // both cases match rows by server path.
                    String nodeId = Common.computeFingerprint(path);
                    if (status == 0) {
                        String gcid = sResult.getString(1);
                        long filesize = sResult.getLong(2);
                        long datetime = sResult.getLong(3);
                        int hostId = sResult.getInt(4);
                        sResult.getLong(6);
                        String djangoId = sResult.getString(7);
                        NornevikContent.Favorites sFavorites = NornevikContent.Favorites
                                .checkFavoritesFile(nodeId);
                        if (sFavorites != null) {
                            // An exception here or anywhere in the loop stops the remaining
                            // entries, but the operations queued so far are still written by the
                            // final commit.
                            if (!sFavorites.gcid.equals(gcid)) {
                                sDeleteFavoritesCount++;
                                sFavorites.gcid = gcid;
                                sFavorites.fileSize = filesize;
                                sFavorites.dateTime = datetime;
                                sFavorites.hostId = hostId;
                                // A row already waiting keeps STATE_WAIT; any other status becomes
                                // STATE_CHANGE.
                                sFavorites.status = sFavorites.status == NornevikContent.Favorites.STATE_WAIT
                                        ? NornevikContent.Favorites.STATE_WAIT : NornevikContent.Favorites.STATE_CHANGE;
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
                        .withSelection("nodeid=?", new String[]{nodeId})
                        .build());
                        Log.info(TAG, "detele =" + path);
                    }
                    // Flushes in chunks: the 301st queued operation triggers a commit, which
                    // empties the list on success.
                    if (sops.size() > 300) {
                        commit(sops);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "parsersResult", e);
        }
        // Outside the try, so the remainder is flushed even after a parse error.
        commit(sops);
    }

    /**
     * Does nothing for a null or empty list. The list is cleared only after applyBatch succeeds;
     * on failure the operations stay queued and are sent again with the next commit of the same
     * list.
     */
    private void commit(ArrayList<ContentProviderOperation> ops) {
        try {
            if (ops != null && ops.size() > 0) {
                mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
                ops.clear();
            }
        } catch (Exception e) {
            Log.error(TAG, "commit", e);
        }
    }

}
