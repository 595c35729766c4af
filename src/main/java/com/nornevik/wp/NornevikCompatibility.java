/*
 * Carries account and media data from an older storage layout into the current runtime. When no
 * user is logged in, it copies the six login values from the "nornevik" shared preferences file
 * into UserInfo. If that produces a login, it also copies rows with mstate 1 from the old m.db
 * table into the media content provider. Then, whenever a user is logged in, a background thread
 * moves the user's old My Nornevik folder into the app's cache folder. PushSharePreference reads
 * the old preferences file, and MediaDBHelper opens the old database.
 */
package com.nornevik.wp;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.util.Common;

import java.io.File;
import java.util.ArrayList;

/**
 * Only static entry points and two nested helpers; Nornevik.onCreate calls checkoldAccountInfo
 * once per launch.
 */
public class NornevikCompatibility {

    // 之前的账户兼容
    public static void checkoldAccountInfo() {
        // The old preferences are read only when the runtime has no login, so an existing login is
        // left as it is.
        if (!NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin()) {
            PushSharePreference spushSharePreference = new PushSharePreference(Nornevik.getInstance()
                    .getApplicationContext(), "nornevik");
            // Fills UserInfo and saves it only if all six keys exist; login is then checked again
            // to learn whether that happened.
            spushSharePreference.getUserInfo();
            if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin()) {
                // 老账户信息兼容的同时迁移旧的媒体缓存记录
                MediaDBHelper shelper = new MediaDBHelper(Nornevik.getInstance().getApplicationContext());
                SQLiteDatabase db = shelper.getReadableDatabase();
                // Builds: select mmId, mdate, mtype from m where mstate=1, so the three columns
                // are read by index 0, 1 and 2 below.
                String sql = "select " + MediaDBHelper.DBSTR_MMID + ", " + MediaDBHelper.DBSTR_MDATE
                        + ", " + MediaDBHelper.DBSTR_MTYPE + " from " + MediaDBHelper.TABLE_NAME
                        + " where " + MediaDBHelper.DBSTR_MSTATE + "=1";
                Cursor cur = db.rawQuery(sql, null);
                if (cur != null) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    // Each old row becomes one insert with state 1; the old mid column is not
                    // read.
                    while (cur.moveToNext()) {
                        NornevikContent.Media sMedia = new NornevikContent.Media();
                        sMedia.mmId = cur.getLong(0);
                        sMedia.date = cur.getLong(1);
                        sMedia.type = cur.getInt(2);
                        sMedia.state = 1;
                        ops.add(ContentProviderOperation.newInsert(NornevikContent.Media.CONTENT_URI).withValues(sMedia.toContentValues()).build());
                    }
                    // All inserts go in one batch; an exception is caught and dropped, so the
                    // cursor and database are still closed.
                    try {
                        Nornevik
                                .getInstance()
                                .getApplicationContext()
                                .getContentResolver()
                                .applyBatch("com.nornevik.wp.provider",
                                        ops);
                    } catch (Exception e) {

                    }
                    cur.close();
                }
                db.close();
            }
        }

        // Runs for a login made just now or one made on an earlier launch, so the folder move is
        // tried on every launch while logged in.
        if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin()) {
            final String toPath;
            final String fromPath;

            // From API 17 on, both paths are fixed under /storage/sdcard0; below that they come
            // from localCacheDir and Const.SDCARD.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                toPath = "/storage/sdcard0" + "/Android/data/" + NorneVikApp.getInstance().getPackageName() + "/cache";
                fromPath = "/storage/sdcard0" + File.separator
                        + "My Nornevik" + File.separator
                        + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
            } else {
                toPath = NornevikAppRuntime.getInstance().localCacheDir;
                fromPath = Const.SDCARD + File.separator
                        + "My Nornevik" + File.separator
                        + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Common.moveDirectory(fromPath, toPath);
                }
            };

            // The move runs on its own thread so startup does not wait for file copying; nothing
            // waits for it or checks its result.
            new Thread(runnable).start();
        }
    }

    // xml
    static class PushSharePreference {
        /**
         * 上下文对象
         */
        private Context ctx;

        /**
         * sharepreference文件名
         */
        private String fileName;

        /**
         * @param ctx
         *            Context
         * @param fileName
         *            fileName
         */
        public PushSharePreference(Context ctx, String fileName) {
            this.ctx = ctx;
            this.fileName = fileName;
        }

        /**
         * @param name
         *            remove key
         */
        public void removeSharePreferences(String name) {

            // commit writes synchronously and returns a success flag, which is ignored here.
            SharedPreferences share = ctx
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor mLogin = share.edit();
            mLogin.remove(name);
            mLogin.commit();
        }

        public Integer getIntValueByKey(String key) {
            SharedPreferences share = ctx
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // A missing int key reads as -1, while getLongValueByKey gives 0 and
            // getStringValueByKey gives null.
            return share.getInt(key, -1);
        }

        public Long getLongValueByKey(String key) {
            SharedPreferences share = ctx
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return share.getLong(key, 0);
        }

        public String getStringValueByKey(String key) {
            SharedPreferences share = ctx
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // getUserInfo tests each of its six keys against this null.
            return share.getString(key, null);
        }

        public Boolean getBooleanValueByKey(String key) {
            return getBooleanValueByKey(key, false);
        }

        public Boolean getBooleanValueByKey(String key, boolean defValue) {
            SharedPreferences share = ctx
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return share.getBoolean(key, defValue);
        }

        public void clearSharePreferences() {

            SharedPreferences share = ctx
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor mLogin = share.edit();
            // Clears every key in the file, unlike clearUserInfo, which removes six.
            mLogin.clear();
            mLogin.commit();
        }

        public void getUserInfo() {
            UserInfo mUserInfo = null;
            // 判断是否能取到相应权限
            if (getStringValueByKey("userName") != null
                    && getStringValueByKey("uid") != null
                    && getStringValueByKey("password") != null
                    && getStringValueByKey("upUrl") != null
                    && getStringValueByKey("upgradeUrl") != null
                    && getStringValueByKey("sid") != null) {

                // Reached only when all six string keys exist; if any one is missing, neither
                // UserInfo nor the file changes.
                mUserInfo = UserInfo.getInstances();
                mUserInfo.setErrno(0);
                mUserInfo.setUsername(getStringValueByKey("userName"));
                mUserInfo.setSid(getStringValueByKey("sid"));
                mUserInfo.setUid(getStringValueByKey("uid"));
                mUserInfo.setUpUrl(getStringValueByKey("upUrl"));
                mUserInfo.setUpgradeUrl(getStringValueByKey("upgradeUrl"));
                mUserInfo.setUserPassword(getStringValueByKey("password"));
                // 更新配置信息
                NornevikAppRuntime.getInstance().getUserInfoPreference().save();
                getTrafficInfo();
                // Removes only the six login keys. Traffic keys and any others stay in the
                // "nornevik" file.
                clearUserInfo();
            }

        }

        private void clearUserInfo() {
            removeSharePreferences("userName");
            removeSharePreferences("uid");
            removeSharePreferences("sid");
            removeSharePreferences("upUrl");
            removeSharePreferences("upgradeUrl");
            removeSharePreferences("password");
        }

        private void getTrafficInfo() {
            // Missing traffic keys read as 0 through getLongValueByKey.
            NornevikAppRuntime.getInstance().getNornevikPreference()
                    .setTrafficTotal(getLongValueByKey("traffic_total"));
            NornevikAppRuntime.getInstance().getNornevikPreference()
                    .setTrafficMonth(getLongValueByKey("traffic_month"));
            NornevikAppRuntime.getInstance().getNornevikPreference().setTrafficStart();
            NornevikAppRuntime.getInstance().getNornevikPreference().save();
        }
    }

    // sqlite
    static class MediaDBHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "m.db";

        public static final String TABLE_NAME = "m";

        public static final String DBSTR_MID = "mid";
        public static final String DBSTR_MMID = "mmId";
        public static final String DBSTR_MDATE = "mdate";
        public static final String DBSTR_MSTATE = "mstate";
        public static final String DBSTR_MTYPE = "mtype";

        public static final String COMMAND_CREATE_MEDIA_LIST_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + "(" + DBSTR_MID + " INTEGER PRIMARY KEY, "
                        + DBSTR_MMID + " INTEGER, "
                        + DBSTR_MDATE + " INTEGER, "
                        + DBSTR_MSTATE + " INTEGER, "
                        + DBSTR_MTYPE + " INTEGER)";
        public static final String COMMAND_DROP_MEDIA_LIST_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * Raising this number would make onUpgrade drop and recreate table m, emptying the rows
         * the migration copies.
         */
        private static final int VERSION = 1;

        // 构造方法
        public MediaDBHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        // 创建表
        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets this run against a file that already holds table m.
            db.execSQL(COMMAND_CREATE_MEDIA_LIST_TABLE);
        }

        // 版本升级
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(COMMAND_DROP_MEDIA_LIST_TABLE);
            onCreate(db);
        }
    }
}
