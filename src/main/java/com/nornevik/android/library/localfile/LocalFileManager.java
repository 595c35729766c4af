/*
 * Owns the local storage root on external storage and its files and photos subfolders, and creates
 * the root when the singleton is built. It moves older favorites into this layout in two steps:
 * the per-user cache folder is renamed into the files folder, then favorites provider rows are
 * turned into completed download records. The lookup methods find a completed download record
 * matching a FileModel and check whether its target file is still on disk. The static mTargetPath
 * is set by the constructor, and the path methods resolve against it.
 */
package com.nornevik.android.library.localfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LocalFileManager {
    @SuppressWarnings("unused")
    private static final KbLog.LogId    LOG_ID = KbLog.getKbLogId("LocalFileManager");

    private static LocalFileManager sInstance;

    /**
     * Static, but assigned only in the constructor, so it stays null until the first instance
     * exists.
     */
    public static File              mTargetPath;

    /**
     * Builds a new File each call and does not create the folder; createTargetpath does that.
     */
    public static File getTargetDirPath() {
        return new File(Environment.getExternalStorageDirectory().getPath(), "酷盘");
    }

    /**
     * The synchronized lock makes concurrent first callers share one instance. It is built from
     * the application context, so it does not hold on to any Activity.
     */
    public static synchronized LocalFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalFileManager(NorneVikApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Order matters: migrateFavorateFiles renames into getFileDirPath, which needs mTargetPath set
     * and its folder created first. The database migration runs on a background task only when the
     * directory rename succeeded, and the constructor returns before it finishes.
     */
    public LocalFileManager(Context pContext) {
        mAppContext = pContext;
        mTargetPath = getTargetDirPath();
        createTargetpath();
        if (migrateFavorateFiles()) {
            new MigrateFavorateTask().execute();
        }
    }

    void start() {

    }

    void shutdown() {

    }

    private void createTargetpath() {
        File path = getTargetDirPath();
        if (!path.exists()) {
            // mkdirs also creates any missing parent folders.
            path.mkdirs();
        }
    }

    /**
     * Moves the older root folder, with its contents, onto the current root path in a single
     * rename, and only if the older folder exists.
     */
    public void migrateLegacyTargetDirPath(){
        File legacyTargetDirPath= new File(Environment.getExternalStorageDirectory().getPath(), "酷盘文件");
        if(legacyTargetDirPath.exists()){
            legacyTargetDirPath.renameTo(LocalFileManager.getTargetDirPath());
        }
    }

    /**
     * Returns true only when the user has a folder name and that folder under localCacheDir exists
     * and was renamed onto getFileDirPath. A null user dir, a missing folder or a failed rename
     * all return false, and the constructor then skips the database migration.
     */
    public boolean migrateFavorateFiles() {
        String userDir = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
        if (userDir != null) {
            File sandpath = new File(NornevikAppRuntime.getInstance().localCacheDir, userDir);
            if (sandpath.exists()) {
                return sandpath.renameTo(getFileDirPath());
            }
        }
        return false;
    }

    private Context mAppContext;

    /**
     * Runs migrateFavorateDb off the main thread because it queries a content provider and writes
     * download records.
     */
    private class MigrateFavorateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            migrateFavorateDb();
            return null;
        }

    }

    /**
     * A subfolder of mTargetPath; like getPhotoDirPath, it is not created here.
     */
    public File getFileDirPath() {
        return new File(mTargetPath, "文件");
    }

    public File getPhotoDirPath() {
        return new File(mTargetPath, "照片");
    }

    /**
     * Each task's mLocalFullPath must be non-null; a file that is already gone is skipped.
     */
    static public void deleteFile(List<DownloadTaskModel> pTaskList) {
        for (DownloadTaskModel model : pTaskList) {
            File file = new File(model.mLocalFullPath.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Matches completed download records by path, name and file id, but checks only the first
     * match. So a file lying at the same place with no completed record still gives false.
     */
    static public boolean isFileExistsOnDisc(FileModel fileModel) {
        List<DownloadTaskModel> tasks = new LinkedList<DownloadTaskModel>();
        Cursor cursor = DownloadTaskModel
                .query(DownloadTaskModel.RECORD_STATUS_COMPLETE, fileModel.filePath, null,
                        fileModel.fileName, fileModel.getFileId());
        while (cursor.moveToNext()) {
            DownloadTaskModel downloadTaskModel = DownloadTaskModel.createModelFromCursor(cursor);
            tasks.add(downloadTaskModel);
        }
        cursor.close();
        if (tasks.isEmpty()) {
            return false;
        }
        File file = new File(tasks.get(0).getTargetFullPath());
        return file.exists();
    }

    /**
     * Uses the same lookup as isFileExistsOnDisc. It returns null both when no completed record
     * matches and when the first record's file has been deleted.
     */
    static public File getFileOnDisc(FileModel fileModel) {
        List<DownloadTaskModel> tasks = new LinkedList<DownloadTaskModel>();
        Cursor cursor = DownloadTaskModel.query(
                        DownloadTaskModel.RECORD_STATUS_COMPLETE, fileModel.filePath, null,
                        fileModel.fileName, fileModel.getFileId());
        while (cursor.moveToNext()) {
            DownloadTaskModel downloadTaskModel = DownloadTaskModel.createModelFromCursor(cursor);
            tasks.add(downloadTaskModel);
        }
        cursor.close();
        if (tasks.isEmpty()) {
            return null;
        }
        File file = new File(tasks.get(0).getTargetFullPath());
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    public boolean openFileOnDisc(FileModel fileModel) {
        File openfile = getFileOnDisc(fileModel);
        return false;
    }

    /**
     * Reads every favorites row and converts each through FavorateFileModel into a download task
     * marked complete and synced. The cursor is closed before the whole list is written in one
     * call.
     */
    public void migrateFavorateDb() {
        ContentResolver resolver = mAppContext.getContentResolver();
        Cursor favoriteCursor = resolver.query(NornevikContent.Favorites.CONTENT_URI,
                NornevikContent.Favorites.CONTENT_PROJECTION, null, null, null);
        KbLog.debug(LOG_ID, "favorite size: " + favoriteCursor.getCount());
        List<DownloadTaskModel> favoriteList = new LinkedList<DownloadTaskModel>();

        // migrated records get negative task ids
        int taskNum =-1;
        Log.e ("xxx", favoriteCursor.getCount()+"");
        while (favoriteCursor.moveToNext()) {
            FileModel favorateFile = FavorateFileModel.createFileModelFromCursor(favoriteCursor);
            DownloadTaskModel model = new DownloadTaskModel(favorateFile);
            // Ids count down in cursor order, so the first favorite gets -1 and the third gets -3.
            model.mTaskId = taskNum--;
            model.mRecordStatus = DownloadTaskModel.RECORD_STATUS_COMPLETE;
            model.mLocalStatus = DownloadTaskModel.LOCAL_STATUS_SYNCED;
            model.mPrestStatus = DownloadTaskModel.PREST_STATUS_ALL;
            model.mLocalModifiedTime = favorateFile.lastModifyDate;
            // The favorite's stored path is placed under getFileDirPath, the folder
            // migrateFavorateFiles renamed the old files into.
            model.mLocalPath = new File(getFileDirPath(),favorateFile.filePath);
            model.mLocalFullPath = new File (model.getTargetFullPath());

            favoriteList.add(model);
        }
        favoriteCursor.close();
        DownloadTaskModel.writeToDb(favoriteList);
    }
}
