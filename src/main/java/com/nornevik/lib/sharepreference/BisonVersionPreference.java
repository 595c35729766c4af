/*
 * Stores the details of an available app update (force and recommend flags, download URL, version
 * name, change log, file size, release time) in the private "bison_version" preferences file and
 * reads them back with fixed defaults. The single instance is created lazily from the application
 * object. The typed save and load helpers come from AbstractSharePreference, and the four
 * overrides at the bottom supply its string-level storage against this file. Writes are staged on
 * one shared editor and reach disk only when commit() runs, which setBisonVersionModel and
 * setNextRecommend both do at their end.
 */
package com.nornevik.lib.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornevik.lib.NorneVikApp;

public class BisonVersionPreference extends AbstractSharePreference {

    /**
     * 是否强制升级
     */
    private final String BISON_VERSION_FORCE_UPDATE = "force_update";
    /**
     * 是否建议用户更新
     */
    private final String BISON_VERSION_RECOMMEND_UPDATE = "recommend_update";
    /**
     * 升级文件下载路径
     */
    private final String BISON_VERSION_UPDATE_RUL = "update_url";
    /**
     * 升级版本名称
     */
    private final String BISON_VERSION_NAME = "version_name";
    /**
     * 升级版本日志
     */
    private final String BISON_VERSION_CHANG_LOG = "change_log";
    /**
     * 升级版本文件大小
     */
    private final String BISON_VERSION_FILE_LENGTH = "file_length";
    /**
     * 升级版本文件发布时间
     */
    private final String BISON_VERSION_RELEASED_AT = "released_at";
    /**
     * 在进入程序时，是否要显示更新版本dialog
     */
    private final String BISON_VERSION_NEXT_RECOMMEND = "next_recommend";

    /**
     * Name of the preferences file opened in the constructor.
     */
    public static final String BISON_VERSION = "bison_version";

    private final String BISON_VERSION_NOTIFICATION_TYPE="notification_type";


    private static BisonVersionPreference mInstance;


    private Context mcontext;
    private SharedPreferences msettings;
    private SharedPreferences.Editor meditor;


    /**
     * The editor is created once and reused, so edits staged by any setter accumulate until the
     * next commit().
     */
    private BisonVersionPreference(Context ctx) {
        mcontext = ctx;
        msettings = mcontext.getSharedPreferences(BISON_VERSION, Context.MODE_PRIVATE);
        meditor = msettings.edit();
    }


    /**
     * Built on the first call from NorneVikApp.getInstance(), so callers need no Context; later
     * calls return the same object.
     */
    public static BisonVersionPreference getInstance() {
        if (mInstance == null) {
            mInstance = new BisonVersionPreference(NorneVikApp.getInstance());
        }
        return mInstance;
    }

    /**
     * All seven values are staged first and then written by a single commit() call.
     */
    public void setBisonVersionModel(boolean force_update,
                                     boolean recommend_update,
                                     String file_url,
                                     String versionName,
                                     String changelog,
                                     long file_length,
                                     long released_at) {
        saveBooleanKey(BISON_VERSION_FORCE_UPDATE, force_update);
        saveBooleanKey(BISON_VERSION_RECOMMEND_UPDATE, recommend_update);
        saveStringKey(BISON_VERSION_UPDATE_RUL, file_url);
        saveStringKey(BISON_VERSION_NAME, versionName);
        saveStringKey(BISON_VERSION_CHANG_LOG, changelog);
        saveLongKey(BISON_VERSION_FILE_LENGTH, file_length);
        saveLongKey(BISON_VERSION_RELEASED_AT, released_at);
        commit();
    }

    public void setNextRecommend(boolean nextRecommend) {
        saveBooleanKey(BISON_VERSION_NEXT_RECOMMEND, nextRecommend);
        commit();
    }

    /**
     * Defaults to true when nothing has been stored, so this reads true until
     * setNextRecommend(false) has been committed.
     */
    public boolean isNextRecommend() {
        return loadBooleanKey(BISON_VERSION_NEXT_RECOMMEND, true);
    }

    public boolean isForceUpdate() {
        return loadBooleanKey(BISON_VERSION_FORCE_UPDATE, false);
    }

    public boolean isCommendUpdate() {
        return loadBooleanKey(BISON_VERSION_RECOMMEND_UPDATE, false);
    }

    public String getFileUrl() {
        return loadStringKey(BISON_VERSION_UPDATE_RUL, "");
    }

    public String getVersionName() {
        return loadStringKey(BISON_VERSION_NAME, "");
    }

    public String getChangLog() {
        return loadStringKey(BISON_VERSION_CHANG_LOG, "");
    }

    /**
     * Returns 0 when no update details have been saved; getReleasedAt behaves the same way.
     */
    public long getFileLength() {
        return loadLongKey(BISON_VERSION_FILE_LENGTH, 0);
    }

    public long getReleasedAt() {
        return loadLongKey(BISON_VERSION_RELEASED_AT, 0);
    }

    @Override
    protected String loadKey(String key) {
        return msettings.getString(key, null);
    }

    @Override
    protected void saveKey(String key, String value) {
        meditor.putString(key, value);
    }

    @Override
    protected void removeKey(String key) {
        meditor.remove(key);
    }

    /**
     * Writes all staged edits synchronously and returns false if the write fails.
     */
    @Override
    public boolean commit() {
        return meditor.commit();
    }
}
