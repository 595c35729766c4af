/*
 * Declares column names and SQL types for a local_file table, together with a mutable record
 * holding one field per column. Integer constants give the values used for the type field. The
 * class declares no methods; rows are built and read elsewhere.
 */
package com.nornevik.android.library.localfile;

import android.content.Context;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.log.KbLog;

public class LocalFileModel {
    /* table schema definition begin */

    public static final String TABLE_NAME            = "local_file";
    public static final int    TABLE_VERSION         = 1;

    public static final String COL__ID               = "_id";
    public static final String TYPE__ID              = "INTEGER";

    public static final String COL_FILE_PATH         = "path";
    public static final String TYPE_FILE_PATH        = "VARCHAR(1023)";

    public static final String COL_FILE_NAME         = "name";
    public static final String TYPE_FILE_NAME        = "VARCHAR(255)";

    public static final String COL_FILE_SIZE         = "size";
    public static final String TYPE_FILE_SIZE        = "INTEGER";

    public static final String COL_FILE_CHECKSUM     = "check_sum";
    public static final String TYPE_FILE_CHECKSUM    = "VARCHAR(1023)";

    public static final String COL_FILE_TYPE         = "type";
    public static final String TYPE_FILE_TYPE        = "INTEGER";

    public static final String COL_MEDIA_ID          = "media_id";
    public static final String TYPE_MEDIA_MEDIA      = "VARCHAR(255)";

    public static final String COL_MODIFY_DATE       = "modified_date";
    public static final String TYPE_MODIFY_DATE      = "INTEGER";

    /* table schema definition end */

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("FileModel");
    /**
     * Resolved during class initialization, so the app instance must exist before this class is
     * first touched.
     */
    private static final Context CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    /**
     * Values for mType and the type column; a folder is 0 and the other kinds of entry are 1 to 4.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE       = 1;
    public static final int TYPE_AUDIO      = 2;
    public static final int TYPE_IMAGE      = 3;
    public static final int TYPE_VIDEO      = 4;

    /**
     * Each field below mirrors one COL_ constant; _id maps to COL__ID.
     */
    public int              _id;

    /**
     * Defaults to an empty string so a freshly made record has a non-null name.
     */
    public String           mName           = "";

    public String           mPath;

    public long             mSize;

    public String           mChecksum;

    public int              mType;

    public String           mMediaId;

    public long             mModifiedDate;

}
