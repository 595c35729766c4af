/*
 * Maps the rows of one content provider onto Java objects and back. NornevikContent holds a row id
 * and a base collection URI. Each nested subclass pairs a column-name interface with a CONTENT_URI
 * path, a CONTENT_PROJECTION, toContentValues for writes and restore for reads, and many add
 * static finders that query through a ContentResolver. Reads run query, then position the cursor
 * on a row, then call getContent or restore, which copy columns by position, so each projection's
 * order must match its restore. Writes run toContentValues, then insert or update, and save
 * records the new row id so isSaved, getUri and the instance update work afterwards.
 */
package com.nornevik.android.library.legacy.provider;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.cloud.log.Log;

import java.util.ArrayList;

/**
 * Base for the row types below: each subclass constructor sets mBaseUri, and mId ties an object to
 * one row under that URI, with NOT_SAVED meaning no row yet.
 */
public abstract class NornevikContent {

    private static final String TAG = NornevikContent.class.getName();

    /**
     * Used both as the root of every subclass URI and as the authority handed to applyBatch in the
     * batch deletes, so single calls and batches reach the same provider.
     */
    public static final String AUTHORITY = "com.nornevik.wp.provider";
    /**
     * Root URI that every subclass extends with one path segment, such as "/file" or "/task", to
     * name its collection.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Always the first entry of every CONTENT_PROJECTION here, because getContent and every
     * restore read the row id from column 0.
     */
    public static final String RECORD_ID = "_id";

    /**
     * Sentinel for an object that has not been inserted: isSaved compares mId against it, and save
     * replaces it with the id the provider returns.
     */
    private static final int NOT_SAVED = -1;

    /**
     * Collection URI for this row type, set in each subclass constructor; save inserts into it and
     * getUri appends mId to it.
     */
    public Uri mBaseUri;

    /**
     * Cache for getUri; stays null until the first getUri call builds it.
     */
    private Uri mUri = null;
    public long mId = NOT_SAVED;

    /**
     * Builds the item URI once and keeps it, so a base ending in "/task" with mId 42 gives
     * "/task/42" on every later call even if mId changes; call it only after mId holds the real
     * id, or the cached URI ends in -1.
     */
    public Uri getUri() {
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(mBaseUri, mId);
        }
        return mUri;
    }

    /**
     * Column list whose order each subclass's restore relies on; refresh passes it to the query so
     * the re-read row lines up with restore.
     */
    public abstract String[] getContentProjection();

    /**
     * Copies the cursor's current row into the object's fields by column position and returns the
     * object; the cursor must already sit on a row and carry the column order of the class's
     * CONTENT_PROJECTION.
     */
    public abstract <T extends NornevikContent> T restore(Cursor cursor);

    /**
     * Builds the column-to-value map for insert and update; none of the subclasses here puts the
     * id column in it, so the provider chooses the id on insert.
     */
    public abstract ContentValues toContentValues();

    public boolean isSaved() {
        return (mId != NOT_SAVED);
    }

    /**
     * Creates an instance of klass by reflection and fills it from the cursor's current row. The
     * cursor must already be positioned on a row, usually after a successful moveToFirst, and must
     * use klass's projection order.
     */
    public static <T extends NornevikContent> T getContent(Cursor cursor, Class<T> klass) {
        try {
            // newInstance needs a public no-argument constructor; each subclass here has one, and
            // that constructor is what sets mBaseUri on the new object.
            T content = klass.newInstance();
            // Sets the inherited id from column 0 before restore runs; the restore methods here
            // also read column 0 into the mId field they see.
            content.mId = cursor.getLong(0);
            return content.restore(cursor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Reached only after a reflection failure has been printed; callers cannot tell this null
        // from the null they return when no row matched.
        return null;
    }

    /**
     * Inserts this object as a new row and returns the new item URI; mId is updated so isSaved
     * becomes true and later update calls target the new row.
     */
    public Uri save(Context context) {
        if (isSaved()) {
            // Refuses a second insert of the same object, which would create a duplicate row; use
            // update for objects that already have an id.
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(mBaseUri, toContentValues());
        // parseId reads the last path segment of the returned URI, so an insert result ending in
        // "/file/17" sets mId to 17.
        mId = ContentUris.parseId(res);
        return res;
    }

    /**
     * Writes only the given values, not toContentValues, so columns missing from contentValues
     * keep their stored values; returns the number of rows the provider reports changed and
     * requires a saved object.
     */
    public int update(Context context, ContentValues contentValues) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(getUri(), contentValues, null, null);
    }

    /**
     * Same update as the instance method but addressed by a bare id, so callers can change one row
     * without loading it; an id with no row yields a count of 0.
     */
    public static int update(Context context, Uri baseUri, long id, ContentValues contentValues) {
        return context.getContentResolver().update(
                ContentUris.withAppendedId(baseUri, id), contentValues, null, null);
    }

    /**
     * Asking for "count(*)" as the only projected column makes the query return a single row whose
     * first column holds the match count.
     */
    private static final String[] COUNT_COLUMNS = { "count(*)"};

    /**
     * Returns the count of matching NornevikContent in the database
     *
     */
    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Counts matching rows in one query; the cursor is closed in finally, and an empty result
        // with no first row returns 0.
        Cursor cursor = context.getContentResolver().query(uri, COUNT_COLUMNS, selection,
                selectionArgs, null);
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Sums one column over the matching rows; sumStrValue is placed inside sum(), so passing
     * "fsize" requests "sum(fsize)", and the single result row is read as a long. Returns 0 when
     * the cursor has no first row.
     */
    public static long sumbylong(Context context, Uri uri, String sumStrValue, String selection,
                                 String[] selectionArgs) {
        // Built on each call because the projected expression depends on the column name passed
        // in.
        String[] SUM_STR = { "sum(" + sumStrValue + ")"};
        Cursor cursor = context.getContentResolver().query(uri, SUM_STR, selection, selectionArgs,
                null);
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes every row matching the selection under uri and returns how many rows the provider
     * reports deleted.
     */
    public static int remove(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Same query shape as sumbylong but reads the result with getInt; use sumbylong when the total
     * may exceed the int range.
     */
    public static int sumbyint(Context context, Uri uri, String sumStrValue, String selection,
                               String[] selectionArgs) {
        String[] SUM_STR = { "sum(" + sumStrValue + ")"};
        Cursor cursor = context.getContentResolver().query(uri, SUM_STR, selection, selectionArgs,
                null);
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }


    /**
     * Re-reads this object's own row through getUri with the subclass projection and overwrites
     * the fields; the row must exist, because the result of moveToFirst is not checked before
     * restore reads it.
     */
    public void refresh(Context context) {
        Cursor c = context.getContentResolver().query(
                getUri(), getContentProjection(), null, null, null);
        try {
            c.moveToFirst();
            restore(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Row type for the "/file" collection; each row stores a node id, its parent node id, a type
     * flag, name, path, size and dates, and the static finders look rows up by gcid, node id, row
     * id or parent node id.
     */
    public static final class File extends NornevikContent implements FileColumns {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/file");

        /**
         * Order fixes the indices restore reads: _id is 0, fnid 1, fpid 2, and so on up to
         * djangoId at 13; add a column at the end and extend restore together.
         */
        public static final String[] CONTENT_PROJECTION = {
                NornevikContent.RECORD_ID,
                FileColumns.DBSTR_FNID,
                FileColumns.DBSTR_FPID,
                FileColumns.DBSTR_FTYPE,
                FileColumns.DBSTR_FNAME,
                FileColumns.DBSTR_FPATH,
                FileColumns.DBSTR_FGCID,
                FileColumns.DBSTR_FSIZE,
                FileColumns.DBSTR_FDATE,
                FileColumns.DBSTR_FSHARE_ID,
                FileColumns.DBSTR_FLAN_SHARE_ID,
                FileColumns.DBSTR_FHOST_ID,
                FileColumns.FILE_MODIFYDATE,
                FileColumns.DJANGOID,
                };

        /**
         * Values stored in fileType to tell a plain file row from a directory row.
         */
        public static final int FILE = 0;
        public static final int DIR = 1;

        public String nodeID;
        public String parentNodeID;
        public int fileType;
        public String fileName;
        public String filePath;
        public String gcid;
        public long fileLength;
        public long lastModifyDate;
        public String shareId;
        public int lanShareId;
        public int hostId;
        public long fileLastModifyDate;
        public String djangoId;

        /**
         * Sets the collection URI so that objects built here, including by getContent through
         * newInstance, can use save, getUri and update.
         */
        public File() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(FileColumns.DBSTR_FNID, nodeID);
            values.put(FileColumns.DBSTR_FTYPE, fileType);
            values.put(FileColumns.DBSTR_FNAME, fileName);
            values.put(FileColumns.DBSTR_FPATH, filePath);
            values.put(FileColumns.DBSTR_FGCID, gcid);
            values.put(FileColumns.DBSTR_FSIZE, fileLength);
            values.put(FileColumns.DBSTR_FDATE, lastModifyDate);
            values.put(FileColumns.DBSTR_FSHARE_ID, shareId);
            values.put(FileColumns.DBSTR_FLAN_SHARE_ID, lanShareId);
            values.put(FileColumns.DBSTR_FHOST_ID, hostId);
            values.put(FileColumns.DBSTR_FPID, parentNodeID);
            values.put(FileColumns.FILE_MODIFYDATE, fileLastModifyDate);
            values.put(FileColumns.DJANGOID, djangoId);

            return values;
        }

        @Override
        public File restore(Cursor cursor) {

            // Reads by index, so column 2 is the parent node id even though toContentValues writes
            // that field last; the projection order, not the put order, decides these indices.
            mId = cursor.getLong(0);
            nodeID = cursor.getString(1);
            parentNodeID = cursor.getString(2);
            fileType = cursor.getInt(3);
            fileName = cursor.getString(4);
            filePath = cursor.getString(5);
            gcid = cursor.getString(6);
            fileLength = cursor.getLong(7);
            lastModifyDate = cursor.getLong(8);
            shareId = cursor.getString(9);
            lanShareId = cursor.getInt(10);
            hostId = cursor.getInt(11);
            fileLastModifyDate = cursor.getLong(12);
            djangoId = cursor.getString(13);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Looks the row up through its item URI, the collection URI with the id appended, and
         * returns null when no row has that id.
         */
        public static File restoreFileWithId(Context context, int id) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
            Cursor cursor = context.getContentResolver().query(uri,
                    CONTENT_PROJECTION, null, null, null);

            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }

                return File.getContent(cursor, File.class);
            } finally {
                cursor.close();
            }
        }

        /**
         * Returns the first row whose gcid equals the argument, or null when none matches; with
         * several matches the provider's row order decides which one comes back.
         */
        public static File loadFileBygcid(Context context, String gcid) {
            String sSelection = FileColumns.DBSTR_FGCID + " = ?";
            String[] sSelectionArgs = new String[] {gcid};
            File sFile = null;
            Cursor c = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, sSelection, sSelectionArgs, null);
            try {
                if (c.moveToFirst()) {
                    sFile = File.getContent(c, File.class);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return sFile;
        }

        /**
         * Finds a file by node id; the String parameter picks this overload, and only the first
         * matching row is returned.
         */
        public static File loadFile(Context context, String nodeid) {
            String sSelection = FileColumns.DBSTR_FNID + " = ?";
            String[] sSelectionArgs = new String[] {nodeid};
            File sFile = null;
            Cursor c = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, sSelection, sSelectionArgs, null);
            try {
                if (c.moveToFirst()) {
                    sFile = File.getContent(c, File.class);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return sFile;
        }

        /**
         * Selects on _id against the collection URI rather than using an item URI as
         * restoreFileWithId does; an int argument widens to this long overload, not the String
         * one.
         */
        public static File loadFile(Context context, long id) {
            String sSelection = NornevikContent.RECORD_ID + " = ?";
            String[] sSelectionArgs = new String[] {String.valueOf(id)};
            File sFile = null;
            Cursor c = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, sSelection, sSelectionArgs, null);
            try {
                if (c.moveToFirst()) {
                    sFile = File.getContent(c, File.class);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return sFile;
        }

        /**
         * Runs one query per id, so the result has the same length and order as ids, with a null
         * entry wherever no row matched; an empty list returns an empty list, and a null element
         * fails on unboxing.
         */
        public static ArrayList<File> loadFiles(Context context, ArrayList<Long> ids) {
            ArrayList<File> files = new ArrayList<File>();
            for (long id : ids) {
                files.add(loadFile(context, id));
            }
            return files;
        }

        /**
         * Returns every row whose parent node id equals parentNodeId; an exception while reading
         * is logged and the rows read before it are still returned.
         */
        public static ArrayList<File> loadFiles(Context context, String parentNodeId) {
            ArrayList<File> files = new ArrayList<File>();
            String selection = DBSTR_FPID + " = ?";
            String[] selectionArgs = new String[] { parentNodeId };
            Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, selection, selectionArgs, null);
            try {
                // A fresh cursor starts before the first row, so moveToNext visits each row once
                // and the loop ends after the last.
                while (cursor.moveToNext()) {
                    File sFile = new File();
                    sFile.restore(cursor);
                    files.add(sFile);
                }
            } catch (Exception e) {
                Log.error(TAG, "loadFiles", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return files;
        }

        /**
         * True when at least one row carries the node id; the cursor is closed whether or not a
         * row was found.
         */
        public static boolean fileExist(Context context, String nodeId) {
            boolean sFlag = false;
            String selection = FileColumns.DBSTR_FNID + " = ? ";
            String[] selectionArgs = new String[] {nodeId};
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, selection, selectionArgs, null);
            try {
                if (sCursor.getCount() > 0) {
                    sFlag = true;
                }
            } finally {
                sCursor.close();
            }
            return sFlag;
        }

    }

    /**
     * Column names shared by File's projection and its toContentValues, so renaming one value
     * changes both reads and writes together.
     */
    public interface FileColumns {
        public static final String DBSTR_FNID = "fnid";
        public static final String DBSTR_FPID = "fpid";
        public static final String DBSTR_FTYPE = "ftype";
        public static final String DBSTR_FNAME = "fname";
        public static final String DBSTR_FGCID = "fgcid";
        public static final String DBSTR_FSIZE = "fsize";
        String DBSTR_FDATE = "fdate";
        public static final String DBSTR_FPATH = "fpath";
        String DBSTR_FSHARE_ID = "fshare_id";
        String DBSTR_FLAN_SHARE_ID = "flan_share_id";
        String DBSTR_FHOST_ID = "fhost_id";
        String FILE_MODIFYDATE = "filelastmodifydate";
        String DJANGOID = "djangoId";
     }

    /**
     * Row type for the "/media" collection holding a media id, date, upload state, media type,
     * full path and size.
     */
    @Deprecated
    public static class Media extends NornevikContent implements MediaColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/media");
        public static final String[] CONTENT_PROJECTION = {
            NornevikContent.RECORD_ID,
            MediaColumns.DBSTR_MMID,
            MediaColumns.DBSTR_MDATE,
            MediaColumns.DBSTR_MSTATE,
            MediaColumns.DBSTR_MTYPE,
            MediaColumns.DBSTR_FULLPATH,
            MediaColumns.DBSTR_SIZE
            };

        /**
         * Upload states stored in the mstate column: getNotUploadMedia selects STATE_UNUPLOAD rows
         * and getUploadlastMedia selects STATE_UPLOADED rows.
         */
        public static final int STATE_UNUPLOAD = 0;
        public static final int STATE_UPLOADED = 1;

        /**
         * Media kinds stored in the mtype column and passed as the type argument of the static
         * finders.
         */
        public static final int TYPE_VIDEO = 0;
        public static final int TYPE_IMAGE = 1;

        public long mmId;
        public long date;
        public int state; // 0未上传或者正在上传，1已上传
        public int type;  // 0 视频， 1 图片
        public String fullPath;
        public long size;

        public Media() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(MediaColumns.DBSTR_MMID, mmId);
            values.put(MediaColumns.DBSTR_MDATE, date);
            values.put(MediaColumns.DBSTR_MSTATE, state);
            values.put(MediaColumns.DBSTR_MTYPE, type);
            values.put(MediaColumns.DBSTR_FULLPATH, fullPath);
            values.put(MediaColumns.DBSTR_SIZE, size);

            return values;
        }

        @Override
        public Media restore(Cursor cursor) {

            mId = cursor.getLong(0);
            mmId = cursor.getLong(1);
            date = cursor.getLong(2);
            state = cursor.getInt(3);
            type = cursor.getInt(4);
            fullPath = cursor.getString(5);
            size = cursor.getLong(6);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Fetches one media row by its item URI and returns null when no row has that id.
         */
        public static Media restoreMediaWithId(Context context, int id) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
            Cursor cursor = context.getContentResolver().query(uri,
                    CONTENT_PROJECTION, null, null, null);

            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }

                return Media.getContent(cursor, Media.class);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Deletes every listed id in one applyBatch call; any exception, including a failing
         * operation, is logged and swallowed, so callers get no signal of failure. An empty list
         * sends an empty batch.
         */
        public static void deleteMediaRecords(Context context, ArrayList<Long> ids) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < ids.size(); i++) {
                ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(CONTENT_URI, ids.get(i))).build());
            }

            try {
                context.getContentResolver().applyBatch(AUTHORITY, ops);
            } catch (Exception e) {
                Log.error(TAG, "deleteMediaRecords", e);
            }
        }

        /**
         * Lists media of one type that are still in STATE_UNUPLOAD, in the provider's row order;
         * the result is empty when nothing matches or the cursor is null.
         */
        public static ArrayList<Media> getNotUploadMedia(Context context, int type) {
            String selection = MediaColumns.DBSTR_MSTATE + " = ?" + " AND " + MediaColumns.DBSTR_MTYPE + " = ?";
            String[] selectionaArgs = new String[] {
                    String.valueOf(Media.STATE_UNUPLOAD),
                    String.valueOf(type)
            };
            Cursor c = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, selection, selectionaArgs, null);
            ArrayList<Media> sMediaArray = new ArrayList<Media>();
            try {
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        // Steps exactly getCount times with moveToNext, so each row is read once;
                        // a count of 0 skips the loop and returns the empty list.
                        for (int i = 0; i < count; i++) {
                            c.moveToNext();
                            sMediaArray.add(new Media().restore(c));
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return sMediaArray;
        }

        /**
         * Returns the largest mmId among uploaded media of the given type by sorting on mmId
         * descending and taking the first row; returns -1 when no row matches or the query yields
         * no cursor.
         */
        public static long getUploadlastMedia(Context context,int type) {
                long lastid;
                StringBuffer selection = new StringBuffer();
                selection.append(MediaColumns.DBSTR_MTYPE);
                selection.append(" = ? and ");
                selection.append(MediaColumns.DBSTR_MSTATE);
                selection.append(" = ? ");
                String[] sArgs = new String[] {
                        String.valueOf(type),
                        String.valueOf(Media.STATE_UPLOADED),
                };

                String sortOrder = MediaColumns.DBSTR_MMID + " desc";

                Cursor c = context.getContentResolver().query(CONTENT_URI,
                        CONTENT_PROJECTION, selection.toString(), sArgs, sortOrder);

                if (c != null) {
                    try {
                        if (c.moveToNext()) {
                            // Finds the mmId column by name instead of by position, so this read
                            // does not depend on the projection order.
                            lastid = c.getLong(c.getColumnIndex(MediaColumns.DBSTR_MMID));
                        } else {
                            lastid = -1L;
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                } else {
                    // A null cursor is treated the same as an empty result.
                    lastid = -1L;
                }
                return lastid;
            }

    }

    @Deprecated
    public interface MediaColumns {
        public static final String DBSTR_MMID = "mmId";
        public static final String DBSTR_MDATE = "mdate";
        public static final String DBSTR_MSTATE = "mstate";
        public static final String DBSTR_MTYPE = "mtype";
        public static final String DBSTR_SIZE = "filesize";
        public static final String DBSTR_FULLPATH = "fullPath";
     }

    /**
     * Column names for the favorites collection, used by both Favorites' projection and its
     * toContentValues.
     */
    public interface FavoritesColumns {
        String GCID = "gicd";

        String PARENTPATH = "ppath";

        String FILENAME = "filename";

        String DATETIME = "datetime";

        String FILESIZE = "filesize";

        String STATUS = "status";

        String NODEID = "nodeid";

        String HOSTID = "hostid";

        String DJANGOID = "djangoId";
    }

    /**
     * Row type for the "/favorites" collection; most of its static helpers get their
     * ContentResolver from the NorneVikApp instance instead of taking a Context.
     */
    public static class Favorites extends NornevikContent implements FavoritesColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/favorites");

        /**
         * Status values stored in the status column; loadOneRunningTask treats every value below
         * STATE_CANCEL, that is 1 to 3, as still pending.
         */
        public static final int STATE_ONGOING = 1;

        public static final int STATE_WAIT = 2;

        public static final int STATE_CHANGE = 3;

        public static final int STATE_CANCEL = 4;

        public static final int STATE_FINISH = 5;

        public long dateTime;

        public int status;

        public String gcid;

        public String fileName;

        public String parentPath;

        public long fileSize;

        public String nodeId;

        public int hostId;

        public String djangoid;

        /**
         * Order sets restore's indices: _id 0, then the nine favorites columns in the order
         * listed, ending with djangoId at 9.
         */
        public static final String[] CONTENT_PROJECTION = {
                Favorites.RECORD_ID,
                Favorites.GCID,
                Favorites.PARENTPATH,
                Favorites.FILENAME,
                Favorites.DATETIME,
                Favorites.FILESIZE,
                Favorites.STATUS,
                Favorites.NODEID,
                Favorites.HOSTID,
                Favorites.DJANGOID,
                };

        public Favorites() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(GCID, gcid);
            values.put(PARENTPATH, parentPath);
            values.put(FILENAME, fileName);
            values.put(DATETIME, dateTime);
            values.put(FILESIZE, fileSize);
            values.put(STATUS, status);
            values.put(NODEID, nodeId);
            values.put(HOSTID, hostId);
            values.put(DJANGOID, djangoid);

            return values;
        }

        @Override
        public Favorites restore(Cursor cursor) {
            mId = cursor.getLong(0);
            gcid = cursor.getString(1);
            parentPath = cursor.getString(2);
            fileName = cursor.getString(3);
            dateTime = cursor.getLong(4);
            fileSize = cursor.getLong(5);
            status = cursor.getInt(6);
            nodeId = cursor.getString(7);
            hostId = cursor.getInt(8);
            djangoid = cursor.getString(9);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Deletes one favorite through its item URI; an id with no row deletes nothing.
         */
        public static void deleteTask(long id, Context context) {
            Uri suri = ContentUris.withAppendedId(CONTENT_URI, id);
            context.getContentResolver().delete(suri, null, null);
        }

        /**
         * Removes every favorite with the given node id through the application context, so it
         * needs the NorneVikApp instance to exist rather than a caller-supplied Context.
         */
        public static void deleteFavoritesFile(String nodeId) {
            String where = NODEID + " = ?";
            String[] selectionArgs = new String[] {nodeId};
            NorneVikApp.getInstance().getApplicationContext().getContentResolver().delete(CONTENT_URI, where, selectionArgs);
        }

        /**
         * Removes every row whose parent path is dir or lies under it, including deeper
         * subfolders. For example, "/a" matches "/a" and "/a/b" but not "/ab". % and _ inside dir
         * are escaped, so they match only themselves.
         */
        public static void deleteFileDir(String dir) {
            // Backslash is doubled first, so the backslashes added next for % and _ are not
            // escaped a second time; for example "a_b" becomes "a\_b" and the pattern "a\_b/%".
            String sParDir = dir.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");

            // The equality test catches dir itself, and the LIKE pattern catches everything below
            // it, since the pattern requires a "/" right after dir.
            NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .delete(CONTENT_URI, PARENTPATH + " = ? OR " + PARENTPATH + " LIKE ? ESCAPE '\\'",
                        new String[] {dir, sParDir + "/%"});
        }

        /**
         * Returns the first favorite with the given node id, or null when none exists, using the
         * application context for the query.
         */
        public static Favorites checkFavoritesFile(String nodeId) {
            StringBuffer selection = new StringBuffer();
            selection.append(NODEID);
            selection.append(" = ? ");
            String[] sArgs = new String[] {nodeId};
            Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .query(CONTENT_URI, CONTENT_PROJECTION, selection.toString(), sArgs, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                return getContent(c, Favorites.class);
            } finally {
                c.close();
            }
        }

        /**
         * Writes only the status column of one row, leaving every other column unchanged.
         */
        public static void updateFavoritesStatus(long id, int status) {
            ContentValues svalue = new ContentValues();
            svalue.put(Favorites.STATUS, status);
            NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .update(ContentUris.withAppendedId(CONTENT_URI, id), svalue, null, null);
        }

        /**
         * Picks the oldest pending favorite: rows with status below STATE_CANCEL, sorted by _id
         * ascending so the earliest inserted comes first; returns null when none is pending.
         */
        public static Favorites loadOneRunningTask() {
            String sortOrder = Favorites.RECORD_ID + " asc ";
            StringBuffer selection = new StringBuffer();
            selection.append(Favorites.STATUS);
            selection.append(" < ? ");
            String[] sArgs = new String[] {String.valueOf(STATE_CANCEL)};
            Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .query(CONTENT_URI, CONTENT_PROJECTION, selection.toString(), sArgs, sortOrder);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                return getContent(c, Favorites.class);
            } finally {
                c.close();
            }

        }

        /**
         * Counts every favorite row by fetching all columns and reading getCount, without a
         * selection.
         */
        public static int getFavoritesCount() {
            Context sContext = NorneVikApp.getInstance().getApplicationContext();
            Cursor c = sContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
            try {
                return c.getCount();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Row type for the "/tasktrunk" collection, recording the sequence, total and hashes of chunks
     * belonging to a file id; it also travels as a Parcelable.
     */
    public static class TaskChunk extends NornevikContent implements TaskChunkColumns, Parcelable {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/tasktrunk");

        public static final String[] CONTENT_PROJECTION = {
                TaskChunk.RECORD_ID,
                TaskChunk.FILE_ID,
                TaskChunk.SEQUENCE,
                TaskChunk.MD5,
                TaskChunk.GCID,
                TaskChunk.TOTAL_SEQUENCE
                };

        /**
         * This class declares its own mId, so restore and the parcel code use this field, while
         * isSaved, getUri, update and getContent work on the one inherited from NornevikContent.
         */
        public long mId;
        public String mFileId;
        public int mSequence;
        public int mTotalSequence;
        public String mMD5;
        public String mGcid;

        public TaskChunk() {
            super();
            mBaseUri = CONTENT_URI;
        }

        /**
         * Returns 0 because the parcel carries only numbers and strings, no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in a fixed order that the private TaskChunk(Parcel) constructor reads back
         * in the same order; change both together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mId);
            dest.writeString(mFileId);
            dest.writeInt(mSequence);
            dest.writeInt(mTotalSequence);
            dest.writeString(mMD5);
            dest.writeString(mGcid);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(TaskChunkColumns.FILE_ID, mFileId);
            values.put(TaskChunkColumns.SEQUENCE, mSequence);
            values.put(TaskChunkColumns.TOTAL_SEQUENCE, mTotalSequence);
            values.put(TaskChunkColumns.MD5, mMD5);
            values.put(TaskChunkColumns.GCID, mGcid);

            return values;
        }

        @Override
        public TaskChunk restore(Cursor cursor) {
            mId = cursor.getLong(0);
            mFileId = cursor.getString(1);
            mSequence = cursor.getInt(2);
            mMD5 = cursor.getString(3);
            mGcid = cursor.getString(4);
            mTotalSequence = cursor.getInt(5);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * The Parcelable contract requires this static CREATOR field, which Android uses to
         * rebuild TaskChunk objects and arrays.
         */
        public static final Parcelable.Creator<TaskChunk> CREATOR = new Parcelable.Creator<TaskChunk>() {
            @Override
            public TaskChunk createFromParcel(Parcel in) {
                return new TaskChunk(in);
            }

            @Override
            public TaskChunk[] newArray(int size) {
                return new TaskChunk[size];
            }
        };

        /**
         * Reads exactly the order writeToParcel writes: id, file id, sequence, total, md5, gcid.
         */
        private TaskChunk(Parcel in) {
            mId = in.readLong();
            mFileId = in.readString();
            mSequence = in.readInt();
            mTotalSequence = in.readInt();
            mMD5 = in.readString();
            mGcid = in.readString();
        }

        /**
         * Deletes every chunk row recorded for the given file id.
         */
        public static void deleteUnfinishedChunk(String fileId) {
            String selection = TaskChunkColumns.FILE_ID + " = ? ";
            String[] selectionArgs = new String[] {fileId};
            NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .delete(CONTENT_URI, selection, selectionArgs);
        }

        /**
         * Sends the chunk's values to the collection URI with no selection, so which rows change
         * is left to how the provider handles an update of the whole collection.
         */
        public static void updateUnfinishedChunk(TaskChunk chunk) {
            NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .update(CONTENT_URI, chunk.toContentValues(), null, null);
        }

        /**
         * Inserts a chunk row; the returned URI is discarded, so the chunk object does not learn
         * its new id.
         */
        public static void insertUnFinishedChunk(TaskChunk chunk) {
            NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .insert(CONTENT_URI, chunk.toContentValues());
        }

        /**
         * Returns the first chunk row of an unordered query over the whole collection, or null
         * when it is empty.
         */
        public static TaskChunk loadUnFinishedChunk() {
            Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .query(CONTENT_URI, CONTENT_PROJECTION, null, null, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                return getContent(c, TaskChunk.class);
            } finally {
                c.close();
            }
        }
    }

    public interface TaskChunkColumns {
        String FILE_ID = "fileId";
        String SEQUENCE = "sequence";
        String TOTAL_SEQUENCE = "total_sequence";
        String MD5 = "md5";
        String GCID = "gcid";
    }

    /**
     * Row type for the "/task" collection holding upload and download tasks with their file
     * details, state and image options; it also travels between components as a Parcelable.
     */
    public static class Task extends NornevikContent implements TaskColumns, Parcelable {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/task");
        /**
         * Values stored in ttype; the finders select by them to keep downloads and uploads apart.
         */
        public static final int TYPE_DOWNLOAD = 0;
        public static final int TYPE_UPLOAD = 1;

        /**
         * Task states stored in tstate; loadOneRunningTask takes states below STATE_PAUSE, while
         * taskExist and existRunningTask count every state except STATE_FINISH.
         */
        public static final int STATE_ONGOING = 0;
        public static final int STATE_WAIT = 1;
        public static final int STATE_RETRY = 2;
        public static final int STATE_PAUSE = 3;
        public static final int STATE_CANCEL = 4;
        public static final int STATE_FINISH = 5;

        public String nodeID;
        public String parentNodeID;
        public int taskType;
        public String fileName;
        public String filePath;
        public String gcid;
        public long fileLength;
        public long lastModifyDate;
        public int shareId;
        public int lanShareId;
        public int hostId;
        public long dateTime;
        public String serverPath;
        public int state;
        public boolean modifyFile;
        public boolean imageCompress;
        public int imageQuality;
        public int imageSize;
        public int mSource;
        public String displayName;
        public String mFileId;
        public long mCreateTime;
        public long mAlbumId;
        public String mPhotoId;

        /**
         * Twenty-four columns whose order fixes restore's indices 0 to 23; writeToParcel and the
         * parcel constructor follow the same field order after the id.
         */
        public static final String[] CONTENT_PROJECTION = {
                Task.RECORD_ID,
                Task.DBSTR_TNID,
                Task.DBSTR_TPID,
                Task.DBSTR_TTYPE,
                Task.DBSTR_TNAME,
                Task.DBSTR_TPATH,
                Task.DBSTR_TGCID,
                Task.DBSTR_TSIZE,
                Task.DBSTR_TLASTMODIFYDATE,
                Task.DBSTR_TSHAREID,
                Task.DBSTR_TLAN_SHAREID,
                Task.DBSTR_THOSTID,
                Task.DBSTR_TDATE,
                Task.DBSTR_TSERVER_PATH,
                Task.DBSTR_TSTATE,
                Task.DBSTR_TMODIFY_FILE,
                Task.DBSTR_IMAGE_COMPRESS,
                Task.DBSTR_IMAGE_QUALITY,
                Task.DBSTR_IMAGE_SIZE,
                Task.SOURCE,
                Task.DISPLAY_NAME,
                Task.DBSTR_FILE_ID,
                Task.DBSTR_CREATE_TIME,
                Task.DBSTR_ALBUM_ID
                };

        /**
         * Sets the collection URI; the parcel constructor sets it separately because it does not
         * run this constructor.
         */
        public Task() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {

            ContentValues values = new ContentValues();

            values.put(Task.DBSTR_TNID, nodeID);
            values.put(Task.DBSTR_TTYPE, taskType);
            values.put(Task.DBSTR_TNAME, fileName);
            values.put(Task.DBSTR_TPATH, filePath);
            values.put(Task.DBSTR_TGCID, gcid);
            values.put(Task.DBSTR_TSIZE, fileLength);
            values.put(Task.DBSTR_TLASTMODIFYDATE, lastModifyDate);
            values.put(Task.DBSTR_TSHAREID, shareId);
            values.put(Task.DBSTR_TLAN_SHAREID, lanShareId);
            values.put(Task.DBSTR_THOSTID, hostId);
            values.put(Task.DBSTR_TPID, parentNodeID);
            values.put(Task.DBSTR_TDATE, dateTime);
            values.put(Task.DBSTR_TSERVER_PATH, serverPath);
            values.put(Task.DBSTR_TSTATE, state);
            // The two flags are stored as 1 or 0 because ContentValues here gets int values for
            // them.
            values.put(Task.DBSTR_TMODIFY_FILE, modifyFile ? 1 : 0);
            values.put(Task.DBSTR_IMAGE_COMPRESS, imageCompress ? 1 : 0);
            values.put(Task.DBSTR_IMAGE_QUALITY, imageQuality);
            values.put(Task.DBSTR_IMAGE_SIZE, imageSize);
            values.put(Task.SOURCE, mSource);
            values.put(Task.DISPLAY_NAME, displayName);
            values.put(Task.DBSTR_FILE_ID,mFileId);
            values.put(DBSTR_CREATE_TIME, mCreateTime);
            values.put(DBSTR_ALBUM_ID, mAlbumId);

            return values;
        }

        @Override
        public Task restore(Cursor cursor) {

            mId = cursor.getLong(0);
            nodeID = cursor.getString(1);
            parentNodeID = cursor.getString(2);
            taskType = cursor.getInt(3);
            fileName = cursor.getString(4);
            filePath = cursor.getString(5);
            gcid = cursor.getString(6);
            fileLength = cursor.getLong(7);
            lastModifyDate = cursor.getLong(8);
            shareId = cursor.getInt(9);
            lanShareId = cursor.getInt(10);
            hostId = cursor.getInt(11);
            dateTime = cursor.getLong(12);
            serverPath = cursor.getString(13);
            state = cursor.getInt(14);
            // Only a stored 1 reads back as true; any other value, including 0, reads as false.
            modifyFile = cursor.getInt(15) == 1;
            imageCompress = cursor.getInt(16) == 1;
            imageQuality = cursor.getInt(17);
            imageSize = cursor.getInt(18);
            mSource = cursor.getInt(19);
            displayName = cursor.getString(20);
            mFileId = cursor.getString(21);
            mCreateTime = cursor.getLong(22);
            mAlbumId = cursor.getLong(23);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Fetches one task by its item URI and returns null when no row has that id.
         */
        public static Task restoreTaskWithId(Context context, long id) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
            Cursor cursor = context.getContentResolver().query(uri,
                    CONTENT_PROJECTION, null, null, null);

            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }

                return Task.getContent(cursor, Task.class);
            } finally {
                cursor.close();
            }
        }

        /**
         * Picks one task of the given type that is ongoing, waiting or retrying, that is state
         * below STATE_PAUSE, and returns null when none exists.
         */
        public static Task loadOneRunningTask(Context context, int type) {
            // Ascending state puts ongoing (0) before waiting (1) before retrying (2); the order
            // among tasks with the same state is left to the provider.
            String sortOrder = Task.DBSTR_TSTATE + " asc ";
            StringBuffer selection = new StringBuffer();
            selection.append(Task.DBSTR_TSTATE);
            selection.append(" < ? ");
            selection.append(" and ");
            selection.append(Task.DBSTR_TTYPE);
            selection.append(" = ?");

            String[] sArgs = new String[] {
                    String.valueOf(STATE_PAUSE),
                    String.valueOf(type)
            };

            Cursor c = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, selection.toString(), sArgs, sortOrder);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                return getContent(c, Task.class);
            } finally {
                c.close();
            }
        }

        /**
         * With containFinish true any task for the node id counts; with false a finished task does
         * not, so a node with only one STATE_FINISH row returns false.
         */
        public static boolean taskExist(Context context, String nodeId, boolean containFinish) {
            boolean sFlag = false;
            String selection;
            String[] selectionArgs;
            if (containFinish) {
                selection = Task.DBSTR_TNID + " = ? ";
                selectionArgs = new String[] {
                        nodeId
                };
            } else {
                // Uses "<>" rather than "<", so cancelled and paused tasks still count as
                // existing.
                selection = Task.DBSTR_TNID + " = ? and " + Task.DBSTR_TSTATE + " <> ?";
                selectionArgs = new String[] {
                        nodeId,
                        String.valueOf(Task.STATE_FINISH)
                };
            }
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, selection, selectionArgs, null);
            try {
                if (sCursor.getCount() > 0) {
                    sFlag = true;
                }
            } finally {
                sCursor.close();
            }
            return sFlag;
        }

        /**
         * True only for a finished upload task whose stored name and path equal the name and
         * parent path Common derives from localPath, so the split must match how tname and tpath
         * were written.
         */
        public static boolean taskExist(Context context, String localPath) {
            boolean sFlag = false;
            String name = Common.getFileName(localPath);
            String parentPath = Common.getParentPathFromPath(localPath);
            String selection = Task.DBSTR_TNAME + " = ? " + " and " + Task.DBSTR_TPATH +
                    " = ? " + " and " + Task.DBSTR_TTYPE + " = ?" + " and " + Task.DBSTR_TSTATE + " = ?";

            String[] selectionArgs = new String[] {name, parentPath,
                    String.valueOf(Task.TYPE_UPLOAD), String.valueOf(Task.STATE_FINISH)};
            // A null projection asks for all columns; only the presence of a row is used.
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI,
                    null, selection, selectionArgs, null);
            try {
                if (sCursor.moveToFirst()) {
                    sFlag = true;
                }
            } finally {
                sCursor.close();
            }
            return sFlag;
        }

        /**
         * True when any task of the given type is in a state other than STATE_FINISH, which
         * includes paused and cancelled tasks.
         */
        public static boolean existRunningTask(Context context, int taskType) {
            boolean sFlag = false;
            String selection = Task.DBSTR_TTYPE + " = ? and " + Task.DBSTR_TSTATE + " <> ?";
            String[] selectionArgs = new String[] {
                    String.valueOf(taskType),
                    String.valueOf(Task.STATE_FINISH)
            };
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI,
                    CONTENT_PROJECTION, selection, selectionArgs, null);
            try {
                if (sCursor.getCount() > 0) {
                    sFlag = true;
                }
            } finally {
                sCursor.close();
            }
            return sFlag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the Task(Parcel) constructor field by field; booleans go out as 1
         * or 0 ints and mBaseUri is not written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mId);
            dest.writeString(nodeID);
            dest.writeString(parentNodeID);
            dest.writeInt(taskType);
            dest.writeString(fileName);
            dest.writeString(filePath);
            dest.writeString(gcid);
            dest.writeLong(fileLength);
            dest.writeLong(lastModifyDate);
            dest.writeInt(shareId);
            dest.writeInt(lanShareId);
            dest.writeInt(hostId);
            dest.writeLong(dateTime);
            dest.writeString(serverPath);
            dest.writeInt(state);
            dest.writeInt(modifyFile ? 1 : 0);
            dest.writeInt(imageCompress ? 1 : 0);
            dest.writeInt(imageQuality);
            dest.writeInt(imageSize);
            dest.writeInt(mSource);
            dest.writeString(displayName);
            dest.writeString(mFileId);
            dest.writeLong(mCreateTime);
            dest.writeLong(mAlbumId);
        }

        /**
         * Required by the Parcelable contract so Android can recreate Task objects and arrays from
         * a parcel.
         */
        public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
            @Override
            public Task createFromParcel(Parcel in) {
                return new Task(in);
            }

            @Override
            public Task[] newArray(int size) {
                return new Task[size];
            }
        };

        private Task(Parcel in) {
            // This constructor does not run Task(), so it sets the collection URI itself to keep
            // getUri and update usable on a received task.
            mBaseUri = CONTENT_URI;
            mId = in.readLong();
            nodeID = in.readString();
            parentNodeID = in.readString();
            taskType = in.readInt();
            fileName = in.readString();
            filePath = in.readString();
            gcid = in.readString();
            fileLength = in.readLong();
            lastModifyDate = in.readLong();
            shareId = in.readInt();
            lanShareId = in.readInt();
            hostId = in.readInt();
            dateTime = in.readLong();
            serverPath = in.readString();
            state = in.readInt();
            modifyFile = in.readInt() == 1;
            imageCompress = in.readInt() == 1;
            imageQuality = in.readInt();
            imageSize = in.readInt();
            mSource = in.readInt();
            displayName = in.readString();
            mFileId = in.readString();
            mCreateTime = in.readLong();
            mAlbumId = in.readLong();
        }

    }

    /**
     * Column names for the task collection, shared by Task's projection, toContentValues and
     * selections.
     */
    public interface TaskColumns {
        String DBSTR_TNID = "tnid";
        String DBSTR_TPID = "tpid";
        String DBSTR_TTYPE = "ttype"; //0 download,1:upload
        String DBSTR_TNAME = "tname";
        String DBSTR_TPATH = "tpath";
        String DBSTR_TGCID = "tgcid";
        String DBSTR_TSIZE = "tsize";
        String DBSTR_TLASTMODIFYDATE = "tlastmodifydate";
        String DBSTR_TSHAREID = "tshare_id";
        String DBSTR_TLAN_SHAREID = "tlan_share_id";
        String DBSTR_THOSTID = "thost_id";
        String DBSTR_TDATE = "tdate";
        String DBSTR_TSERVER_PATH = "server_path";
        String DBSTR_TSTATE = "tstate";
        String DBSTR_TMODIFY_FILE = "modify_file";
        String DBSTR_IMAGE_COMPRESS = "imageCompress";
        String DBSTR_IMAGE_QUALITY = "imageQuality";
        String DBSTR_IMAGE_SIZE = "imageSize";
        String SOURCE = "source";
        String DISPLAY_NAME = "display_name";
        String DBSTR_FILE_ID = "fileId";
        String DBSTR_CREATE_TIME = "create_time";
        String DBSTR_ALBUM_ID = "album_id";
    }

    /**
     * Row type for the "/thumbnail" collection that records which gcid and type pairs have a
     * thumbnail; the image itself is found through a path Common computes.
     */
    @Deprecated
    public static class Thumbnail extends NornevikContent implements ThumbnailColumn {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/thumbnail");

        /**
         * restore fills this int field; the inherited long mId used by isSaved and getUri is left
         * as it was.
         */
        public int mId;
        public String thumbnailGcid;
        public int thumbnailType;

        public static final String[] CONTENT_PROJECTION = {
                Thumbnail.RECORD_ID, Thumbnail.THUMBNAIL_GCID, Thumbnail.THUMBNAIL_TYPE
        };

        public Thumbnail() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues sContentValues = new ContentValues();
            sContentValues.put(Thumbnail.THUMBNAIL_GCID, this.thumbnailGcid);
            sContentValues.put(Thumbnail.THUMBNAIL_TYPE, this.thumbnailType);
            return sContentValues;
        }

        @Override
        public Thumbnail restore(Cursor cursor) {
            this.mId = cursor.getInt(0);
            this.thumbnailGcid = cursor.getString(1);
            this.thumbnailType = cursor.getInt(2);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Inserts a marker row for the gcid and type; the new row id is not kept.
         */
        public static void insert(Context context, String gcid, int type) {
            Thumbnail sThumbnail = new Thumbnail();
            sThumbnail.thumbnailGcid = gcid;
            sThumbnail.thumbnailType = type;
            context.getContentResolver().insert(CONTENT_URI, sThumbnail.toContentValues());
        }

        /**
         * Removes every marker row matching both gcid and type.
         */
        public static void delete(Context context, String gcid, int type) {
            String selection = Thumbnail.THUMBNAIL_GCID + " = ? and " + Thumbnail.THUMBNAIL_TYPE + " = ?";
            String[] selectionArgs = new String[] { gcid, String.valueOf(type) };
            context.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
        }

        /**
         * Returns the decoded image, or null when no marker row exists, the lookup failed or
         * BitmapFactory could not decode the file; decode exceptions are logged.
         */
        public static Bitmap loadThumbnail(Context context, String gcid, int type) {
            Bitmap thumbnail = null;
            String localPath = loadThumbnailPath(context, gcid, type);
            if (localPath != null) {
                try {
                    thumbnail = BitmapFactory.decodeFile(localPath);
                } catch (Exception e) {
                    Log.error(TAG, "loadThumbnail", e);
                }
            }

            return thumbnail;
        }

        /**
         * The row only proves a thumbnail was recorded; the returned path comes from
         * Common.getThumbnailLocalPath for the same gcid and type, not from a column. Errors are
         * logged and give null.
         */
        public static String loadThumbnailPath(Context context, String gcid, int type) {
            String localPath = null;
            String sSelection = Thumbnail.THUMBNAIL_GCID + " = ? and " + Thumbnail.THUMBNAIL_TYPE + " = ?";
            String[] sSelectionArgs = new String[] { gcid, String.valueOf(type) };
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, sSelection, sSelectionArgs,
                    null);
            try {
                if (sCursor.moveToFirst()) {
                    Thumbnail sThumbnail = new Thumbnail();
                    sThumbnail.restore(sCursor);
                    if (sThumbnail != null) {
                        localPath = Common.getThumbnailLocalPath(gcid, type);
                    }
                }
            } catch (Exception e) {
                Log.error("FileIconLoader", "loadLocalThumbnail", e);
            } finally {
                sCursor.close();
            }

            return localPath;
        }

    }

    /**
     * Column names for the thumbnail rows, used in the projection, values and selections.
     */
    @Deprecated
    public interface ThumbnailColumn {
        public static final String THUMBNAIL_GCID = "gcid";
        public static final String THUMBNAIL_TYPE = "type";
    }

    /**
     * Row type for the "/localfile" collection holding a local path, name, size, modify time and
     * type text.
     */
    public static class LocalFile extends NornevikContent implements LocalFileInfoColumn {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/localfile");

        /**
         * Declared here as an int alongside the inherited long mId; restore writes both.
         */
        public int mId;
        public String lfPath;
        public String lfName;
        public long lfSize;
        public long lfModifyTime;
        public String lfType;

        public LocalFile() {
            super();
            mBaseUri = CONTENT_URI;
        }

        public static final String[] CONTENT_PROJECTION = {
                LocalFile.RECORD_ID, LocalFile.PATH, LocalFile.NAME, LocalFile.SIZE,
                LocalFile.MODIFYTIME, LocalFile.TYPE
        };

        @Override
        public ContentValues toContentValues() {
            ContentValues sContentValues = new ContentValues();
            sContentValues.put(LocalFile.PATH, this.lfPath);
            sContentValues.put(LocalFile.NAME, this.lfName);
            sContentValues.put(LocalFile.SIZE, this.lfSize);
            sContentValues.put(LocalFile.MODIFYTIME, this.lfModifyTime);
            sContentValues.put(LocalFile.TYPE, this.lfType);
            return sContentValues;
        }

        @Override
        public LocalFile restore(Cursor cursor) {
            this.mId = cursor.getInt(0);
            // Copies the id into the inherited field as well, so isSaved, getUri and the instance
            // update work on a restored LocalFile.
            super.mId = this.mId;
            this.lfPath = cursor.getString(1);
            this.lfName = cursor.getString(2);
            this.lfSize = cursor.getLong(3);
            this.lfModifyTime = cursor.getLong(4);
            this.lfType = cursor.getString(5);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }
    }

    /**
     * Column names for local file rows; MODIFYTIME maps to the "lfDate" column.
     */
    public interface LocalFileInfoColumn {
        public static final String PATH = "lfPath";
        public static final String NAME = "lfName";
        public static final String SIZE = "lfSize";
        public static final String MODIFYTIME = "lfDate";
        public static final String TYPE = "lfType";
    }

    /**
     * Row type for the "/videoinfo" collection that stores a lastTime text for a djangoId.
     */
    public static class VideoInfo extends NornevikContent implements VideoInfoColumn {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/videoinfo");

        public String lastTime;

        public String djangoId;

        public static final String[] CONTENT_PROJECTION = {
                VideoInfo.RECORD_ID,
                VideoInfo.LASTTIME,
                VideoInfo.DJANGOID
        };

        public VideoInfo() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues sContentValues = new ContentValues();
            sContentValues.put(LASTTIME, this.lastTime);
            sContentValues.put(DJANGOID, this.djangoId);
            return sContentValues;
        }

        @Override
        public VideoInfo restore(Cursor cursor) {
            // Reads the id with getInt and stores it in the inherited long mId.
            this.mId = cursor.getInt(0);
            this.lastTime = cursor.getString(1);
            this.djangoId = cursor.getString(2);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }
    }

    /**
     * Column names for video info rows, used by the projection and toContentValues.
     */
    public interface VideoInfoColumn {
        public static final String LASTTIME = "lasttime";
        public static final String DJANGOID = "djangoid";
    }

    /**
     * Row type for the "/recommandmapping" collection that maps a type string to a hostId.
     */
    public static class RecommandMapping extends NornevikContent implements RecommandMappingColumns {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/recommandmapping");

        public static final String[] CONTENT_PROJECTION = {
                RecommandMapping.RECORD_ID, RecommandMapping.RTYPE, RecommandMapping.RHOSTID
        };

        public String type;
        public int hostId;

        public RecommandMapping() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(RecommandMappingColumns.RTYPE, type);
            values.put(RecommandMappingColumns.RHOSTID, hostId);
            return values;
        }

        @Override
        public RecommandMapping restore(Cursor cursor) {
            mId = cursor.getLong(0);
            type = cursor.getString(1);
            hostId = cursor.getInt(2);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Returns the first mapping with the given type, or null when none exists; the context
         * parameter is not used, the query goes through the application context.
         */
        public static RecommandMapping checkRecommandMappingInfo(Context context, String type) {
            String selection = RecommandMappingColumns.RTYPE + " = ?";
            String[] selectionArgs = new String[] {type};
            Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                    .query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                return getContent(c, RecommandMapping.class);
            } finally {
                c.close();
            }
        }
    }

    /**
     * Column names for mapping rows; RHOSTID is stored under "hostid".
     */
    public interface RecommandMappingColumns {
        public static final String RTYPE = "type";
        public static final String RHOSTID = "hostid";
    }

    /**
     * Row type for the "/recommandapp" collection holding an app name, info text and download URL.
     */
    public static class RecommandApp extends NornevikContent implements RecommandAppColumns {
        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/recommandapp");

        public static final String[] CONTENT_PROJECTION = {
                RecommandApp.RECORD_ID, RecommandApp.RAPPNAME, RecommandApp.RAPPINFO, RecommandApp.RDOWNURL
        };

        public String appName;
        public String appInfo;
        public String downUrl;

        public RecommandApp() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(RecommandAppColumns.RAPPNAME, appName);
            values.put(RecommandAppColumns.RAPPINFO, appInfo);
            values.put(RecommandAppColumns.RDOWNURL, downUrl);
            return values;
        }

        @Override
        public RecommandApp restore(Cursor cursor) {
            mId = cursor.getLong(0);
            appName = cursor.getString(1);
            appInfo = cursor.getString(2);
            downUrl = cursor.getString(3);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Treats hostId as a zero-based row position in the unsorted result: with three rows,
         * hostId 2 returns the third row and hostId 3 returns null. The context parameter is not
         * used.
         */
        public static RecommandApp checkRecommandAppInfo(Context context, int hostId) {
            Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                    .query(CONTENT_URI, CONTENT_PROJECTION, null, null, null);
            try {
                if (c.getCount() <= hostId) {
                    return null;
                }
                c.moveToPosition(hostId);
                return getContent(c, RecommandApp.class);
            } finally {
                c.close();
            }
        }
    }

    /**
     * Column names for recommended app rows.
     */
    public interface RecommandAppColumns {
        public static final String RAPPNAME = "appname";
        public static final String RAPPINFO = "appinfo";
        public static final String RDOWNURL = "downurl";
    }

    /**
     * Row type for the "/autouploadmapping" collection that links a local id to a server id with
     * an upload state, MIME kind and size.
     */
    public static class AutoUploadMapping extends NornevikContent implements AutoUploadMappingColumns 
    {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/autouploadmapping");

        public static final String[] CONTENT_PROJECTION = {AutoUploadMapping.RECORD_ID, AutoUploadMapping.LOCALID,
                AutoUploadMapping.SERVERID, AutoUploadMapping.UPLOADED, AutoUploadMapping.MIMETYPE, AutoUploadMapping.FILESIZE
        };

        public String mLocalId;
        public String mServerId;
        public int mUploaded;
        public int mMimeType;
        public long mFileSize;

        /**
         * Values stored in mMimeType to mark an image or video entry.
         */
        public static final int MIMETYPE_IMAGE = 1;
        public static final int MIMETYPE_VIDEO = 2;

        public AutoUploadMapping() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(AutoUploadMappingColumns.LOCALID, mLocalId);
            values.put(AutoUploadMappingColumns.SERVERID, mServerId);
            values.put(AutoUploadMappingColumns.UPLOADED, mUploaded);
            values.put(AutoUploadMappingColumns.MIMETYPE, mMimeType);
            values.put(AutoUploadMappingColumns.FILESIZE, mFileSize);
            return values;
        }

        @Override
        public AutoUploadMapping restore(Cursor cursor) {
            mId = cursor.getLong(0);
            mLocalId = cursor.getString(1);
            mServerId = cursor.getString(2);
            mUploaded = cursor.getInt(3);
            mMimeType = cursor.getInt(4);
            mFileSize = cursor.getLong(5);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * True when some row has this server id with uploaded equal to 1 or 2, the states listed
         * on AutoUploadMappingColumns; a row in state 0 does not count, and a null cursor gives
         * false.
         */
        public static boolean checkServerKey(String key) {
            boolean sFlag = false;
            Cursor sServerCursor = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .query(CONTENT_URI, CONTENT_PROJECTION, SERVERID + "=? and (" + UPLOADED + "=? or "
                            + UPLOADED + "=?)", new String[]{key, String.valueOf(2),
                        String.valueOf(1)}, null);
            if (sServerCursor != null) {
                if (sServerCursor.getCount() > 0) {
                    sFlag = true;
                } else {
                    sFlag = false;
                }
                // Closed inside the null check, so only a cursor that exists is closed.
                sServerCursor.close();
            }
            return sFlag;
        }
    }

    /**
     * 定义uploaded状态,0:未上传，1：上传完成，2：正在上传。
     */
    public interface AutoUploadMappingColumns {
        /**
         * Names shared by AutoUploadMapping's projection and values; "filesize" and "serverid"
         * recur in other collections, but each belongs to its own collection URI.
         */
        public static final String LOCALID = "localid";
        public static final String SERVERID = "serverid";
        public static final String UPLOADED = "uploaded";
        public static final String MIMETYPE = "mimetype";
        public static final String FILESIZE = "filesize";
    }

    /**
     * Row type for the "/autouploadtask" collection; tasks are read back oldest first by their
     * import time.
     */
    public static class AutoUploadTask extends NornevikContent implements AutoUploadTaskColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/autouploadtask");

        public static final String[] CONTENT_PROJECTION = {AutoUploadTask.RECORD_ID, AutoUploadTask.SERVERID,
                AutoUploadTask.MIMETYPE, AutoUploadTask.FILEPATH, AutoUploadTask.MEDIAID, AutoUploadTask.FILENAME,
                AutoUploadTask.AUTOUPLOADMAPPING, AutoUploadTask.CREATETIME, AutoUploadTask.FILESIZE
        };

        /**
         * Values stored in mMimiType to mark an image or video task.
         */
        public static final int MIMETYPE_IMAGE = 1;
        public static final int MIMETYPE_VIDEO = 2;

        public String mServerId;
        public int mMimiType;
        public String mFilePath;
        public long mMediaId;
        public String mFileName;
        public long mAutoUploadMapping;
        /**
         * Stored in the CREATETIME column, named "importtime", which loadUploadTaskAll sorts on.
         */
        public long mImportTime;
        public long mFileSize;
        public String djangoId;
        public String gcid;

        public AutoUploadTask() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(AutoUploadTaskColumns.SERVERID, mServerId);
            values.put(AutoUploadTaskColumns.MIMETYPE, mMimiType);
            values.put(AutoUploadTaskColumns.FILEPATH, mFilePath);
            values.put(AutoUploadTaskColumns.MEDIAID, mMediaId);
            values.put(AutoUploadTaskColumns.FILENAME, mFileName);
            values.put(AutoUploadTaskColumns.AUTOUPLOADMAPPING, mAutoUploadMapping);
            values.put(AutoUploadTaskColumns.CREATETIME, mImportTime);
            values.put(AutoUploadTaskColumns.FILESIZE, mFileSize);

            return values;
        }

        @Override
        public AutoUploadTask restore(Cursor cursor) {
            mId = cursor.getLong(0);
            mServerId = cursor.getString(1);
            mMimiType = cursor.getInt(2);
            mFilePath = cursor.getString(3);
            mMediaId = cursor.getLong(4);
            mFileName = cursor.getString(5);
            mAutoUploadMapping = cursor.getLong(6);
            mImportTime = cursor.getLong(7);
            mFileSize = cursor.getLong(8);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Deletes one auto-upload task by its item URI.
         */
        public static void deleteTask(long id, Context context) {
            Uri suri = ContentUris.withAppendedId(CONTENT_URI, id);
            context.getContentResolver().delete(suri, null, null);
        }

        /**
         * Returns all tasks oldest first by import time as an open cursor; the caller must close
         * it, as loadOneRunningTask does.
         */
        public static Cursor loadUploadTaskAll() {
            String sortOrder = AutoUploadTask.CREATETIME + " asc ";
            Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                    .query(CONTENT_URI, CONTENT_PROJECTION, null, null, sortOrder);
            return c;
        }

        /**
         * Returns the task with the earliest import time, or null when there are none; the context
         * parameter is not used and the cursor is closed in finally.
         */
        public static AutoUploadTask loadOneRunningTask(Context context) {
            Cursor c = AutoUploadTask.loadUploadTaskAll();
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                return AutoUploadTask.getContent(c, AutoUploadTask.class);
            } finally {
                c.close();
            }
        }
    }

    /**
     * Column names for auto-upload tasks, used by the projection and toContentValues.
     */
    public interface AutoUploadTaskColumns {
        public static final String SERVERID = "serverid";
        public static final String MIMETYPE = "mimetype";
        public static final String FILEPATH = "filepath";
        public static final String MEDIAID = "mediaid";
        public static final String FILENAME = "filename";
        public static final String AUTOUPLOADMAPPING = "mappingid";
        public static final String CREATETIME = "importtime";
        public static final String FILESIZE = "filesize";

    }

    /**
     * Row type for the "/statisticeslog" collection; each static insert* helper builds one event
     * row with a source code, a status and sometimes a number, and writes it at once.
     */
    @Deprecated
    public static class StatisticesLog extends NornevikContent implements StatisticsLogColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/statisticeslog");

        public static final String[] CONTENT_PROJECTION = {
            StatisticesLog.RECORD_ID,
            StatisticesLog.FILEPATH,
            StatisticesLog.STARTTIME,
            StatisticesLog.ENDTIME,
            StatisticesLog.FILEEXT,
            StatisticesLog.STATUS,
            StatisticesLog.SOURCE,
            StatisticesLog.FILESIZE
        };

        public String mFileExt;
        public String mFilePath;
        public long mStartTime;
        public long mEndTime;
        public int mStatus;
        public int mSource;
        public long mSize;

        public StatisticesLog() {
            super();
            mBaseUri = CONTENT_URI;
            // Both timestamps start at creation time, so helpers that set neither record an event
            // with equal start and end.
            mEndTime = mStartTime = System.currentTimeMillis();
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(StatisticsLogColumns.FILEPATH, mFilePath);
            values.put(StatisticsLogColumns.STARTTIME, mStartTime);
            values.put(StatisticsLogColumns.ENDTIME, mEndTime);
            values.put(StatisticsLogColumns.FILEEXT, mFileExt);
            values.put(StatisticsLogColumns.STATUS, mStatus);
            values.put(StatisticsLogColumns.SOURCE, mSource);
            values.put(StatisticsLogColumns.FILESIZE, mSize);

            return values;
        }

        @Override
        public StatisticesLog restore(Cursor cursor) {

            mId = cursor.getLong(0);
            mFilePath = cursor.getString(1);
            mStartTime = cursor.getLong(2);
            mEndTime = cursor.getLong(3);
            mFileExt = cursor.getString(4);
            mStatus = cursor.getInt(5);
            mSource = cursor.getInt(6);
            mSize = cursor.getLong(7);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Shared by every insert* helper; goes through the application context and discards the
         * returned URI.
         */
        private static void insertStatisticesLog(StatisticesLog slog) {
            NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .insert(CONTENT_URI, slog.toContentValues());
        }

        /**
         * Stores the error number as text in the fileext column, leaving the status column at 0.
         */
        public static void insertErrorNo(int status) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_ERROR_NUMBER;
            sStatisticesLog.mFileExt = String.valueOf(status);
            insertStatisticesLog(sStatisticesLog);
        }

        /**
         * Records a login event; status takes a STATUS_LOGIN_* value.
         */
        public static void insertLogin(int status) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_LOGIN;
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        public static void insertUpdateFile(int status) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_UPDATEFILE;
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        /**
         * Puts the time value in mSize, so it lands in the filesize column of the row.
         */
        public static void insertUpdateFile(int status, long time) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_UPDATEFILE;
            sStatisticesLog.mStatus = status;
            sStatisticesLog.mSize = time;
            insertStatisticesLog(sStatisticesLog);
        }

        public static void insertUploadSecondkill(int status) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_UPLOAD_SECONDKILL;
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        public static void insertUpload(int status) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_UPLOAD;
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        /**
         * Uses the same source as insertUpload and keeps the number in the filesize column, so
         * upload rows tell start or success events from action counts only by status and size.
         */
        public static void insertUploadByAction(int status, int number) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_UPLOAD;
            sStatisticesLog.mStatus = status;
            sStatisticesLog.mSize = number;
            insertStatisticesLog(sStatisticesLog);
        }

        public static void insertDownload(int status) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_DOWNLOAD;
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        /**
         * Buckets a rate into a status: below 10240 gives L2, below 20480 L3, below 51200 L4,
         * below 102400 L5, above 102400 L6; for example 15000 gives L3.
         */
        public static void insertUploadRate(long rate) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_UPLOAD_RATE;
            int status = 1;
            if (rate < 1024 * 10) {
                status = STATUS_UPLOAD_RATE_L2;
            } else if (rate < 1024 * 20) {
                status = STATUS_UPLOAD_RATE_L3;
            } else if (rate < 1024 * 50) {
                status = STATUS_UPLOAD_RATE_L4;
            } else if (rate < 1024 * 100) {
                status = STATUS_UPLOAD_RATE_L5;
            } else if (rate > 1024 * 100) {
                status = STATUS_UPLOAD_RATE_L6;
            }
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        /**
         * Same bucketing with doubled limits: below 20480 gives L2, below 51200 L3, below 102400
         * L4, below 204800 L5, above 204800 L6; exactly 204800 keeps status 1.
         */
        public static void insertDownloadRate(long rate) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_DOWNLOAD_RATE;
            int status = 1;
            if (rate < 1024 * 20) {
                status = STATUS_DOWNLOAD_RATE_L2;
            } else if (rate < 1024 * 50) {
                status = STATUS_DOWNLOAD_RATE_L3;
            } else if (rate < 1024 * 100) {
                status = STATUS_DOWNLOAD_RATE_L4;
            } else if (rate < 1024 * 200) {
                status = STATUS_DOWNLOAD_RATE_L5;
            } else if (rate > 1024 * 200) {
                status = STATUS_DOWNLOAD_RATE_L6;
            }
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        /**
         * Overrides only the start time with the given time, so the end time stays at the moment
         * the object was created.
         */
        public static void insertNetwork(int status, long time) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_NETWORK;
            sStatisticesLog.mStatus = status;
            sStatisticesLog.mStartTime = time;
            insertStatisticesLog(sStatisticesLog);
        }

        public static void insertUIAction(int status) {
            StatisticesLog sStatisticesLog = new StatisticesLog();
            sStatisticesLog.mSource = StatisticesLog.SOURCE_UI_ACTION;
            sStatisticesLog.mStatus = status;
            insertStatisticesLog(sStatisticesLog);
        }

        /**
         * Source codes counted from SOURCE_LOGIN: 1 through 11, then 13 for SOURCE_ERROR_NUMBER,
         * with 12 not assigned.
         */
        public static final int SOURCE_LOGIN = 1;
        public static final int SOURCE_UPDATEFILE = SOURCE_LOGIN + 1;
        public static final int SOURCE_UPLOAD_SECONDKILL = SOURCE_LOGIN + 2;
        public static final int SOURCE_NETWORK = SOURCE_LOGIN + 3;
        public static final int SOURCE_MESSAGE = SOURCE_LOGIN + 4;
        public static final int SOURCE_UI_ACTION = SOURCE_LOGIN + 5;
        public static final int SOURCE_UPLOAD = SOURCE_LOGIN + 6;
        public static final int SOURCE_DOWNLOAD = SOURCE_LOGIN + 7;
        public static final int SOURCE_UPLOAD_RATE = SOURCE_LOGIN + 8;
        public static final int SOURCE_DOWNLOAD_RATE = SOURCE_LOGIN + 9;
        public static final int SOURCE_DOWNLOAD_THUMBNAIL = SOURCE_LOGIN + 10;
        public static final int SOURCE_ERROR_NUMBER = SOURCE_LOGIN + 12;

        /**
         * 登录开始
         */
        public static final int STATUS_LOGIN_START = 1;
        /**
         * 登录成功
         */
        public static final int STATUS_LOGIN_SUCCESS = 2;
        /**
         * 登录手机网络异常
         */
        public static final int STATUS_LOGIN_NETWORK_ERROR = 3;
        /**
         * 登录网络超时
         */
        public static final int STATUS_LOGIN_NETWORK_TIMEOUT = 4;
        /**
         * 首次登录，自动配置备份目录
         */
        public static final int STATUS_LOGIN_R1 = 5;
        /**
         * 非首次登录，读取服务器配置的备份
         */
        public static final int STATUS_LOGIN_R2 = 6;
        /**
         * 登录成功并开启备份功能
         */
        public static final int STATUS_LOGIN_R1R2 = 7;

        /**
         * 更新开始
         */
        public static final int STATUS_UPDATEFILE_START = 1;

        /**
         * 更新成功
         */
        public static final int STATUS_UPDATEFILE_SUCCESS = 2;
        /**
         * 更新手机网络异常
         */
        public static final int STATUS_UPDATEFILE_NETWORK_ERROR = 3;
        /**
         * 更新网络超时
         */
        public static final int STATUS_UPDATEFILE_NETWORK_TIMEOUT = 4;

        /**
         * 秒传开始
         */
        public static final int STATUS_UPLOAD_SECONDKILL_START = 1;

        /**
         * 秒传成功
         */
        public static final int STATUS_UPLOAD_SECONDKILL_SUCCESS = 2;
        /**
         * 秒传手机网络异常
         */
        public static final int STATUS_UPLOAD_SECONDKILL_NETWORK_ERROR = 3;
        /**
         * 秒传网络超时
         */
        public static final int STATUS_UPLOAD_SECONDKILL_NETWORK_TIMEOUT = 4;

        /**
         * 上传开始
         */
        public static final int STATUS_UPLOAD_START = 1;

        /**
         * 上传成功
         */
        public static final int STATUS_UPLOAD_SUCCESS = 2;

        /**
         * 上传手机网络异常
         */
        public static final int STATUS_UPLOAD_NETWORK_ERROR = 3;

        /**
         * 上传网络超时
         */
        public static final int STATUS_UPLOAD_NETWORK_TIMEOUT = 4;

        /**
         * 文件正常上传
         */
        public static final int STATUS_UPLOAD_ACTION_NORMAL = 5;

        /**
         * 文件为备份
         */
        public static final int STATUS_UPLOAD_ACTION_BACKUP = 6;

        /**
         * 文件为OpenWith
         */
        public static final int STATUS_UPLOAD_ACTION_OPENWITH = 7;

        /**
         * 文件为自动更新
         */
        public static final int STATUS_UPLOAD_ACTION_AUTO = 8;

        /**
         * Rate levels; L1 equals the status the rate helpers start from, and L2 to L6 are what
         * their branches assign.
         */
        public static final int STATUS_UPLOAD_RATE_L1 = 1;
        public static final int STATUS_UPLOAD_RATE_L2 = 2;
        public static final int STATUS_UPLOAD_RATE_L3 = 3;
        public static final int STATUS_UPLOAD_RATE_L4 = 4;
        public static final int STATUS_UPLOAD_RATE_L5 = 5;
        public static final int STATUS_UPLOAD_RATE_L6 = 6;

        public static final int STATUS_DOWNLOAD_RATE_L1 = 1;
        public static final int STATUS_DOWNLOAD_RATE_L2 = 2;
        public static final int STATUS_DOWNLOAD_RATE_L3 = 3;
        public static final int STATUS_DOWNLOAD_RATE_L4 = 4;
        public static final int STATUS_DOWNLOAD_RATE_L5 = 5;
        public static final int STATUS_DOWNLOAD_RATE_L6 = 6;

        /**
         * 服务器下载
         */
        public static final int STATUS_DOWNLOAD_START = 1;

        /**
         * 服务器下载成功
         */
        public static final int STATUS_DOWNLOAD_SUCCESS = 2;

        /**
         * 下载手机网络异常
         */
        public static final int STATUS_DOWNLOAD_NETWORK_ERROR = 3;

        /**
         * 下载网络超时
         */
        public static final int STATUS_DOWNLOAD_NETWORK_TIMEOUT = 4;

        /**
         * 网络类型：3G
         */
        public static final int STATUS_NETWORK_3G = 1;
        /**
         * 网络类型：2G
         */
        public static final int STATUS_NETWORK_2G = 2;
        /**
         * 网络类型：GPRS
         */
        public static final int STATUS_NETWORK_GPRG = 3;
        /**
         * 网络类型：WIFI
         */
        public static final int STATUS_NETWORK_WIFI = 4;
        /**
         * 网络类型：电池电量不足
         */
        public static final int STATUS_NETWORK_BATTERY = 5;
    }

    /**
     * Column names for statistics rows, shared by the projection and toContentValues.
     */
    @Deprecated
    public interface StatisticsLogColumns {
        public static final String FILEPATH = "filepath";
        public static final String STARTTIME = "stime";
        public static final String ENDTIME = "etime";
        public static final String FILEEXT = "fileext";
        public static final String STATUS = "status";
        public static final String SOURCE = "source";
        public static final String FILESIZE = "filesize";
    }

    /**
     * Row type for the "/contactssynclog" collection recording one contact sync run: time, mode,
     * result and local and remote add, update and delete counts.
     */
    public static class ContactsSyncLog extends NornevikContent implements ContactsSyncLogColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/contactssynclog");

        public static final String[] CONTENT_PROJECTION = {
            ContactsSyncLog.RECORD_ID,
            ContactsSyncLog.DATETIME,
            ContactsSyncLog.SYNCMODE,
            ContactsSyncLog.SYNCRESULT,
            ContactsSyncLog.LOCAlADD,
            ContactsSyncLog.LOCALUPDATE,
            ContactsSyncLog.LOCALDELETE,
            ContactsSyncLog.REMOTEADD,
            ContactsSyncLog.REMOTEUPDATE,
            ContactsSyncLog.REMOTEDELETE
        };

        public long mDateTime;
        public int mSyncMode;
        public int mSyncResult;
        public int mLocalAdd;
        public int mLocalUpdate;
        public int mLocalDelete;
        public int mRemoteAdd;
        public int mRemoteUpdate;
        public int mRemoteDelete;

        public ContactsSyncLog() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(ContactsSyncLogColumns.DATETIME, mDateTime);
            values.put(ContactsSyncLogColumns.SYNCMODE, mSyncMode);
            values.put(ContactsSyncLogColumns.SYNCRESULT, mSyncResult);
            values.put(ContactsSyncLogColumns.LOCAlADD, mLocalAdd);
            values.put(ContactsSyncLogColumns.LOCALUPDATE, mLocalUpdate);
            values.put(ContactsSyncLogColumns.LOCALDELETE, mLocalDelete);
            values.put(ContactsSyncLogColumns.REMOTEADD, mRemoteAdd);
            values.put(ContactsSyncLogColumns.REMOTEUPDATE, mRemoteUpdate);
            values.put(ContactsSyncLogColumns.REMOTEDELETE, mRemoteDelete);

            return values;
        }

        @Override
        public ContactsSyncLog restore(Cursor cursor) {

            mId = cursor.getLong(0);
            mDateTime = cursor.getLong(1);
            mSyncMode = cursor.getInt(2);
            mSyncResult = cursor.getInt(3);
            mLocalAdd = cursor.getInt(4);
            mLocalUpdate = cursor.getInt(5);
            mLocalDelete = cursor.getInt(6);
            mRemoteAdd = cursor.getInt(7);
            mRemoteUpdate = cursor.getInt(8);
            mRemoteDelete = cursor.getInt(9);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Values stored in mSyncMode and mSyncResult.
         */
        public static final int MODE_BACKUP = 1;
        public static final int MODE_RESTORE = 2;

        public static final int RESULT_SUCCESS = 1;
        public static final int RESULT_CANCEL = 2;
        public static final int RESULT_FAILURE = 3;
    }

    /**
     * Column names for sync log rows; LOCAlADD keeps its spelling as the constant name.
     */
    public interface ContactsSyncLogColumns {
        public static final String DATETIME = "datetime";
        public static final String SYNCMODE = "syncmode";
        public static final String SYNCRESULT = "syncresult";
        public static final String LOCAlADD = "localadd";
        public static final String LOCALUPDATE = "localupdate";
        public static final String LOCALDELETE = "localdelete";
        public static final String REMOTEADD = "remoteadd";
        public static final String REMOTEUPDATE = "remoteupdate";
        public static final String REMOTEDELETE = "remotedelete";
    }

    /**
     * Row type for the "/contactstatus" collection linking a contact id to a server id and
     * version.
     */
    public static class ContactStatus extends NornevikContent implements ContactStatusColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/contactstatus");

        public static final String[] CONTENT_PROJECTION = {
            ContactStatus.RECORD_ID, ContactStatus.CONTACTID, ContactStatus.SERVERID,
            ContactStatus.CONTACTVERSION
        };

        public long mContactId;
        public long mServerId;
        public int mContactVersion;

        public ContactStatus() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();

            values.put(ContactStatusColumns.CONTACTID, mContactId);
            values.put(ContactStatusColumns.SERVERID, mServerId);
            values.put(ContactStatusColumns.CONTACTVERSION, mContactVersion);

            return values;
        }

        @Override
        public ContactStatus restore(Cursor cursor) {

            mId = cursor.getLong(0);
            mContactId = cursor.getLong(1);
            mServerId = cursor.getLong(2);
            mContactVersion = cursor.getInt(3);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Returns every row sorted by contact id ascending; an exception while reading is logged
         * and the rows read before it are returned.
         */
        public static ArrayList<ContactStatus> loadAllContactStatus(Context context) {
            ArrayList<ContactStatus> sContactStatus = new ArrayList<ContactStatus>();
            String sortOrder = ContactStatus.CONTACTID + " asc";
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null,
                    null, sortOrder);
            try {
                while (sCursor.moveToNext()) {
                    sContactStatus.add(ContactStatus.getContent(sCursor, ContactStatus.class));
                }
            } catch (Exception e) {
                Log.error("kanboxcontent", "loadAllContactStatus", e);
            } finally {
                sCursor.close();
            }
            return sContactStatus;
        }

        /**
         * Clears the collection in two steps, loading all ids and then sending one delete per id
         * in a single batch, so rows added between the steps are not removed. Batch failures are
         * logged, not thrown.
         */
        public static void clearContactStatus(Context context) {
            ArrayList<Long> ids = loadContactStatusIds(context);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (long id : ids) {
                Uri sUri = ContentUris.withAppendedId(CONTENT_URI, id);
                ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newDelete(sUri);
                ops.add(sBuilder.build());
            }
            try {
                context.getContentResolver().applyBatch(NornevikContent.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.error("kanboxcontent", "clearContactStatusTab", e);
            } catch (OperationApplicationException e) {
                Log.error("kanboxcontent", "clearContactStatusTab", e);
            }
            // Empties the two local lists; nothing else holds them after this method returns.
            ids.clear();
            ops.clear();
        }

        /**
         * Reads every row with a null projection and takes the _id column by name; read errors are
         * logged and the ids gathered so far are returned.
         */
        private static ArrayList<Long> loadContactStatusIds(Context context) {
            ArrayList<Long> ids = new ArrayList<Long>();
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
            try {
                if (sCursor != null) {
                    if (sCursor.getCount() > 0) {
                        while (sCursor.moveToNext())
                            ids.add(sCursor.getLong(sCursor.getColumnIndex(RECORD_ID)));
                    }
                }
            } catch (Exception e) {
                Log.error("kanboxcontent", "loadContactStatusIds", e);
            } finally {
                sCursor.close();
            }
            return ids;
        }
    }

    /**
     * Column names for contact status rows.
     */
    public interface ContactStatusColumns {
        public static final String CONTACTID = "contactid";
        public static final String SERVERID = "serverid";
        public static final String CONTACTVERSION = "contactversion";
    }

    /**
     * Row type for the "/message" collection holding titled messages with a type, level, key and
     * deleted flag.
     */
    public static class Message extends NornevikContent implements MessageColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/message");

        public static final String[] CONTENT_PROJECTION = {
            Message.RECORD_ID,
            Message.COLUMNS_TITLE,
            Message.COLUMNS_TWOTITLE,
            Message.COLUMNS_DETAIL,
            Message.COLUMNS_MSGTYPE,
            Message.COLUMNS_DATETIME,
            Message.COLUMNS_LEVEL,
            Message.COLUMNS_KEY,
            Message.COLUMNS_DELETE
        };

        /**
         * Message kinds stored in msgtype.
         */
        public static final int TYPE_UPGRADE = 1;
        public static final int TYPE_PUSHMESSAGE = 2;
        public static final int TYPE_FILESHARED = 3;
        public static final int TYPE_ALERT_HINT = 4;
        public static final int TYPE_CONFIRM_HINT = 5;

        public int msgType;

        // 1 有二级标题 0 ：无二级标题
        public int level;

        public String title;

        // 文件分享开辟的二级标题
        public String twotitle;

        // 消息具体内容
        public String detail;

        public long dateTime;

        public String key;

        // 是否已经删除。0表示未删除 1表示已删除。
        public int delete;

        public Message() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(Message.COLUMNS_DATETIME, dateTime);
            values.put(Message.COLUMNS_DETAIL, detail);
            values.put(Message.COLUMNS_MSGTYPE, msgType);
            values.put(Message.COLUMNS_TITLE, title);
            values.put(Message.COLUMNS_TWOTITLE, twotitle);
            values.put(Message.COLUMNS_LEVEL, level);
            values.put(Message.COLUMNS_KEY, key);
            values.put(Message.COLUMNS_DELETE, delete);
            return values;
        }

        @Override
        public Message restore(Cursor cursor) {

            mId = cursor.getLong(0);
            title = cursor.getString(1);
            twotitle = cursor.getString(2);
            detail = cursor.getString(3);
            msgType = cursor.getInt(4);
            dateTime = cursor.getLong(5);
            level = cursor.getInt(6);
            key = cursor.getString(7);
            delete = cursor.getInt(8);
            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Fetches one message by its item URI and returns null when no row has that id.
         */
        public static Message restoreMessageWithId(Context context, int id) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);

            Cursor c = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                } else {
                    return Message.getContent(c, Message.class);
                }
            } finally {
                c.close();
            }
        }

        /**
         * Returns the first message whose key column equals key, or null when none matches or the
         * query returns no cursor.
         */
        public static Message checkKey(String key) {
            StringBuilder selction = new StringBuilder();
            selction.append(NornevikContent.Message.COLUMNS_KEY);
            selction.append("=? ");
            Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                    .query(NornevikContent.Message.CONTENT_URI,
                            NornevikContent.Message.CONTENT_PROJECTION, selction.toString(),
                            new String[]{key}, null);
            try {
                if (c != null) {
                    if (!c.moveToFirst()) {
                        return null;
                    } else {
                        return Message.getContent(c, Message.class);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

        /**
         * Same result as restoreMessageWithId, but selects on _id against the collection URI and
         * takes a long id.
         */
        public static Message loadMessageByMsgId(Context context, long msgId) {
            String sSelection = Message.RECORD_ID + " = ?";
            String[] sSelectionArgs = new String[]{
                String.valueOf(msgId)
            };
            Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                    sSelection, sSelectionArgs, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                return getContent(c, Message.class);
            } finally {
                c.close();
            }
        }
    }

    /**
     * Column names for message rows; the delete field is stored in the "deleted" column.
     */
    public interface MessageColumns {
        /** 消息类型 */
        public static final String COLUMNS_MSGTYPE = "msgtype";
        public static final String COLUMNS_LEVEL = "level";
        public static final String COLUMNS_TITLE = "title";
        public static final String COLUMNS_TWOTITLE = "twotitle";
        public static final String COLUMNS_DETAIL = "detail";
        public static final String COLUMNS_DATETIME = "datetime";
        public static final String COLUMNS_KEY = "key";
        public static final String COLUMNS_DELETE = "deleted";
    }

    /**
     * Row type for the "/albumspic" collection, where one table holds albums, pictures inside
     * albums and photo stream entries, told apart by picType.
     */
    public static class AlbumsPic extends NornevikContent implements AlbumsPicColumns {

        public static final Uri CONTENT_URI = Uri.parse(NornevikContent.CONTENT_URI + "/albumspic");

        public static final String[] CONTENT_PROJECTION = {
                AlbumsPic.RECORD_ID, AlbumsPicColumns.PICTYPE,AlbumsPicColumns.PICSIZE,AlbumsPicColumns.LASTTIME,
                AlbumsPicColumns.PATH,AlbumsPicColumns.GCID,AlbumsPicColumns.HOSTID,AlbumsPicColumns.ALBUMSID,
                AlbumsPicColumns.ALBUMSNAME,AlbumsPicColumns.ALBUMSPICCOUNT,AlbumsPicColumns.DISPLAYTIME,
                AlbumsPicColumns.ISEXIFTYPE,AlbumsPicColumns.ISSHARE,AlbumsPicColumns.SHAREKEY,AlbumsPicColumns.SHARETIME,
                AlbumsPicColumns.DJANGOID,AlbumsPicColumns.USERID, AlbumsPicColumns.TV_NOTE, AlbumsPicColumns.PHOTOID};

        // 定义[相册]
        public static final int TYPE_ALBUMS = 1;
        // 定义[相册里面的图片]
        public static final int TYPE_ALBUMSPIC = 2;
        // 定义[照片流]
        public static final int TYPE_PHOTOSTREAM = 3;

        /**
         * Decides which list a row shows up in: loadAlbums filters on it, and the
         * toContentValuesBy* methods set it before building values.
         */
        public int picType;
        public long picSize;
        public long lastTime;
        public String path;
        public String gcid;
        public int hostId;
        public long albumsId;
        public String albumsName;
        public int albumsPicCount;
        public String displayTime;
        public int isExifType;
        public int isShare;
        public String shareKey;
        public long shareTime;
        public String djangoId;
        public String userid;
        public String tv_note;
        public String photoId;

        public AlbumsPic() {
            super();
            mBaseUri = CONTENT_URI;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues sValue = new ContentValues();
            sValue.put(AlbumsPicColumns.PICTYPE, picType);
            sValue.put(AlbumsPicColumns.PICSIZE, picSize);
            sValue.put(AlbumsPicColumns.LASTTIME, lastTime);
            sValue.put(AlbumsPicColumns.PATH, path);
            sValue.put(AlbumsPicColumns.GCID, gcid);
            sValue.put(AlbumsPicColumns.HOSTID, hostId);
            sValue.put(AlbumsPicColumns.ALBUMSID, albumsId);
            sValue.put(AlbumsPicColumns.ALBUMSNAME, albumsName);
            sValue.put(AlbumsPicColumns.ALBUMSPICCOUNT, albumsPicCount);
            sValue.put(AlbumsPicColumns.DISPLAYTIME, displayTime);
            sValue.put(AlbumsPicColumns.ISEXIFTYPE, isExifType);
            sValue.put(AlbumsPicColumns.ISSHARE, isShare);
            sValue.put(AlbumsPicColumns.SHAREKEY, shareKey);
            sValue.put(AlbumsPicColumns.SHARETIME, shareTime);
            sValue.put(AlbumsPicColumns.DJANGOID, djangoId);
            sValue.put(AlbumsPicColumns.USERID, userid);
            sValue.put(AlbumsPicColumns.TV_NOTE, tv_note);
            sValue.put(AlbumsPicColumns.PHOTOID, photoId);
            return sValue;
        }
        
       /**
         *  传送照片流用
         */
        public ContentValues toContentValuesByPhotoStream() {
            // Sets picType on this object itself before building the values, so the object keeps
            // TYPE_PHOTOSTREAM afterwards.
            picType = TYPE_PHOTOSTREAM;
            return toContentValues();
        }
        
       /**
        *  传送相册用
        */
        public ContentValues toContentValuesByAlbums() {
            // Like the photo stream variant, this leaves picType set to TYPE_ALBUMS on the object.
            picType = TYPE_ALBUMS;
            return toContentValues();
        }
      
       /**
        *  传送在相册里面的图片用
        */
        public ContentValues toContentValuesByAlbumsPic() {
            // Leaves picType set to TYPE_ALBUMSPIC on the object before building the values.
            picType = TYPE_ALBUMSPIC;
            return toContentValues();
        }

        @Override
        public AlbumsPic restore(Cursor cursor) {
            // A cursor with no columns gives null instead of reading; getContent then passes that
            // null back to its caller.
            if (cursor.getColumnCount() == 0) {
                return null;
            }
            mId = cursor.getLong(0);
            picType = cursor.getInt(1);
            picSize = cursor.getLong(2);
            lastTime = cursor.getLong(3);
            path = cursor.getString(4);
            gcid = cursor.getString(5);
            hostId = cursor.getInt(6);
            albumsId = cursor.getLong(7);
            albumsName = cursor.getString(8);
            albumsPicCount = cursor.getInt(9);
            displayTime = cursor.getString(10);
            isExifType = cursor.getInt(11);
            isShare = cursor.getInt(12);
            shareKey = cursor.getString(13);
            shareTime = cursor.getLong(14);
            djangoId = cursor.getString(15);
            userid = cursor.getString(16);
            tv_note = cursor.getString(17);
            photoId = cursor.getString(18);

            return this;
        }

        @Override
        public String[] getContentProjection() {
            return CONTENT_PROJECTION;
        }

        /**
         * Shared sort for the album loaders: newest lasttime first, using Android's LOCALIZED
         * collation.
         */
        private static String mSortOrder = AlbumsPicColumns.LASTTIME + " COLLATE LOCALIZED desc ";

        /**
         * 加载[照片流]信息
         */
        public static Cursor loadPhotoStream() {
           // An albumsId of 0 means no album filter, so every photo stream row is returned.
           return loadAlbums(TYPE_PHOTOSTREAM, 0);
        }

        /**
         * 加载[相册]信息
         */
        public static Cursor loadAlbums() {
            // Returns every album row; the 0 album id skips the album filter.
            return loadAlbums(TYPE_ALBUMS, 0);
        }
        
        /**
         * 根据相册id加载相册里面的图片
         */
        public static Cursor loadAlbumsPic(long albumsId) {
            // A positive albumsId restricts the pictures to one album; 0 or a negative id returns
            // pictures of every album.
            return loadAlbums(TYPE_ALBUMSPIC, albumsId);
        }

        /**
         * 按类型加载[照片流]、[相册]或相册里面的图片
         */
        private static Cursor loadAlbums(int type, long albumsId) {
            // Numbers are concatenated directly into the selection; for type 2 and albumsId 7 the
            // text is "pictype=2 and albumsid=7".
            String sWhere = AlbumsPicColumns.PICTYPE + "=" + type;
            if (albumsId > 0) {
                sWhere += " and " + AlbumsPicColumns.ALBUMSID + "=" + albumsId;
            }
            
            // Returns the open cursor without reading it; the caller must close it.
            Cursor sCursor = NorneVikApp.getInstance().getApplicationContext().getContentResolver().query(
                    CONTENT_URI, CONTENT_PROJECTION, sWhere, null, mSortOrder);

            return sCursor;
        }
        
        /**
         * 根据用户id加载相册信息
         */
        public static Cursor loadAlbums(String userid) {
           String sWhere =  AlbumsPicColumns.PICTYPE + "=" + TYPE_ALBUMS;
           Cursor sCursor;
            // The string "0" means all users, sorted by userid ascending instead of newest first;
            // any other value filters on that userid, and a null userid is bound as the text
            // "null".
            if (!"0".equals(userid)) {
                sWhere += " and " + AlbumsPicColumns.USERID + "=?";
                sCursor = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                        .query(CONTENT_URI, CONTENT_PROJECTION, sWhere, new String[] {String.valueOf(userid)},
                                mSortOrder);
            }else{
                String sortOrder =  AlbumsPicColumns.USERID + " asc ";
                sCursor = NorneVikApp.getInstance().getApplicationContext().getContentResolver().query(
                        CONTENT_URI, CONTENT_PROJECTION, sWhere, null, sortOrder);
            }

            return sCursor;
         }
   }

    /**
     * Column names for the combined albums table; every listed name is in CONTENT_PROJECTION and
     * toContentValues.
     */
    public interface AlbumsPicColumns {

        public static final String PICTYPE = "pictype"; // 图片类型
        public static final String PICSIZE = "size";// 图片大小
        public static final String PATH = "path";// 相册路径
        public static final String LASTTIME = "lasttime";// 上传时间(时间戳)
        public static final String GCID = "gcid"; // 图片gcid
        public static final String HOSTID = "hostid";// 盒子hostid
        public static final String ALBUMSID = "albumsid";// 相册id
        public static final String ALBUMSNAME = "albumsname";// 相册名称
        public static final String ALBUMSPICCOUNT = "albumspiccount";// 相册中图片数量
        public static final String DISPLAYTIME = "displaytime";// 拍摄时间
        public static final String ISEXIFTYPE = "isExifType";// 是否有exif,1：有，0：无
        public static final String ISSHARE = "isShare";// 是否分享;0：为分享 1：已分享

        public static final String SHAREKEY = "shareKey";// 分享key
        public static final String SHARETIME = "shareTime";// 分享时间
        public static final String DJANGOID = "djangoId";
        public static final String USERID = "userid";
        public static final String TV_NOTE = "tv_note";
        public static final String PHOTOID = "photo_id";
    }
}
