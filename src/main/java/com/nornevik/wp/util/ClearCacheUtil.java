/*
 * Measures and deletes two cache trees: a picasso-cache folder under the external cache directory
 * and the user's folder under Const.PATH_DIR_ROOT. Files recorded in the Favorites content
 * provider are skipped in both the sizes and the deletion. clearLocalCache starts a worker thread
 * that calls the listener's start, clears thumbnails, clears local data, then calls the listener's
 * end. cancel raises a flag that deleteFiles checks before each entry. Each size method resets its
 * running-total field and then walks the tree recursively, adding into that field.
 */
package com.nornevik.wp.util;

import android.content.Context;
import android.database.Cursor;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;

import java.io.File;

public class ClearCacheUtil {
    private static final String TAG = "ClearCacheUtil";
    private Thread mClearCacheThread;
    private boolean mCancel;
    private UserInfoPreference mUserInfoPref;
    private String mThumbnailCacheDir;
    /**
     * Running totals shared across recursive calls; the nested calls' return values are ignored
     * and the sum builds up only here.
     */
    private long mThumbnailCacheSize;
    private String mLocalDataDir;
    private long mLocalDataCacheSize;
    private ClearCackeListener mCallback;

    public interface ClearCackeListener {
        void clearCacheStart();

        void clearCacheEnd();
    }

    public ClearCacheUtil(ClearCackeListener listener) {
        mCallback = listener;
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mThumbnailCacheDir = NorneVikApp.getInstance().getApplicationContext()
                .getExternalCacheDir() + "/picasso-cache";
        mLocalDataDir = Const.PATH_DIR_ROOT + "/"
                + mUserInfoPref.getUserInfo().getUserDir();
    }

    public void clearLocalCache() {
        if (Common.isSDCardAvailable()) {
            // The flag is reset so that a cancel from an earlier run does not stop this one.
            mCancel = false;
            mClearCacheThread = new ClearCacleThread();
            mClearCacheThread.start();
        } else {
            Nornevik.getInstance().getNornevikHandler()
                    .sendToastMsg(R.string.sdcard_err);
        }
    }

    public void cancel() {
        // deleteFiles checks this flag, not the thread's interrupt state, so deletion stops at the
        // next entry. endClear still runs because run() goes on through both clear calls, which
        // return at once.
        mCancel = true;
        if (mClearCacheThread != null && mClearCacheThread.isAlive()) {
            mClearCacheThread.interrupt();
            // The field is cleared so that a later cancel does not interrupt a finished thread.
            mClearCacheThread = null;
        }
    }

    void clearThumbnailCache() {
        deleteFiles(mThumbnailCacheDir);
    }

    void clearLocalDataCache() {
        deleteFiles(mLocalDataDir);
    }

    public long computerThumbnailCacheSize() {
        mThumbnailCacheSize = 0;
        // For a.jpg of 10 bytes plus sub/b.jpg of 5 bytes, the nested call adds 5 to the field,
        // the outer loop adds 10, and 15 is returned.
        return computerThumbnailCacheFilesSize(new File(mThumbnailCacheDir));

    }

    public long computerLocalDataCacheSize() {
        mLocalDataCacheSize = 0;
        return computerLocalDataCacheFilesSize(new File(mLocalDataDir));

    }

    long computerThumbnailCacheFilesSize(File dirFile) {
        if (dirFile != null && dirFile.exists()) {
            File sFiles[] = dirFile.listFiles();
            if (sFiles == null) {
                return 0;
            }
            for (File file : sFiles) {
                if (file.isDirectory()) {
                    computerThumbnailCacheFilesSize(file);
                } else {
                    mThumbnailCacheSize += file.length();
                }
            }
            return mThumbnailCacheSize;
        }
        return 0;
    }

    long computerLocalDataCacheFilesSize(File dirFile) {
        if (dirFile != null && dirFile.exists()) {
            File sFiles[] = dirFile.listFiles();
            if (sFiles == null) {
                return 0;
            }
            for (File file : sFiles) {
                if (file == null) {
                    continue;
                }
                if (file.isDirectory()) {
                    computerLocalDataCacheFilesSize(file);
                } else {
                    // Favourites are left out, so the size reported matches what clearLocalCache
                    // would remove.
                    if (!isFavoriteFile(file.getAbsolutePath())) {
                        mLocalDataCacheSize += file.length();
                    }
                }
            }
            return mLocalDataCacheSize;
        }
        return 0;
    }

    void deleteFiles(String path) {
        if (mCancel) {
            return;
        }
        File dirFile = new File(path);
        if (dirFile != null && dirFile.exists()) {
            File sFiles[] = dirFile.listFiles();
            if (sFiles == null) {
                return;
            }

            for (File file : sFiles) {
                if (file == null) {
                    continue;
                }
                if (mCancel) {
                    return;
                }
                // The directory is emptied first because File.delete fails on a non-empty
                // directory; a folder that still holds a favourite stays.
                if (file.isDirectory()) {
                    deleteFiles(file.getAbsolutePath());
                    deleteFile(file);
                } else if (!isFavoriteFile(file.getAbsolutePath())) {
                    deleteFile(file);
                }
            }
        }
    }

    void deleteFile(File sFile) {
        String filePath = sFile.getAbsolutePath();
        sFile.delete();
    }

    boolean isFavoriteFile(String path) {
        boolean result = false;
        try {
            String parentPath = getFileParentPath(path);
            if (parentPath != null) {
                Context sContext = Nornevik.getInstance()
                        .getApplicationContext();
                // A cursor row with the same parent path and file name marks the file as a
                // favourite. Any exception, including a null cursor, is logged and treated as not
                // a favourite.
                Cursor sCursor = sContext.getContentResolver().query(
                        NornevikContent.Favorites.CONTENT_URI, null,
                        "ppath = ? AND filename = ?",
                        new String[]{parentPath, Common.getFileName(path)},
                        null);
                int sCount = sCursor.getCount();
                sCursor.close();
                result = sCount > 0;
            }
        } catch (Exception e) {
            Log.error(TAG, "isFavoriteFile", e);
        }
        return result;
    }

    private String getFileParentPath(String path) {
        String parentPath = null;
        // Paths without "cache" return null, so isFavoriteFile skips the query and counts the file
        // as removable.
        if (path.contains("cache")) {
            // The first mLocalDataDir.length() characters are cut off, leaving the path inside the
            // user folder; its parent is then matched against ppath.
            parentPath = path.substring(mLocalDataDir.length());
            parentPath = Common.getParentPathFromPath(parentPath);
            Log.error(parentPath);
        }
        return parentPath;
    }

    void startClear() {
        if (mCallback != null) {
            mCallback.clearCacheStart();
        }
    }

    void endClear() {
        if (mCallback != null) {
            mCallback.clearCacheEnd();
        }
    }

    class ClearCacleThread extends Thread {
        @Override
        public void run() {
            startClear();
            clearThumbnailCache();
            clearLocalDataCache();
            endClear();
        }
    }
}
