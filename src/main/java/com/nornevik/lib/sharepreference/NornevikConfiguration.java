/*
 * Holds the signed-in account's main configuration in the private "nornevikPref" preferences file,
 * and owns the shared NornevikPreference, UserInfoPreference and DeviceInfo objects handed out
 * through the getters. On an account switch, savePref copies the live preferences XML into the
 * backup directory as "<loginName>_pref". cavePref copies a named backup back over the live file,
 * reopens the preferences and reloads user data. dispose drops the singleton, so the next
 * getInstance call builds all of these objects again.
 */
package com.nornevik.lib.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.DeviceInfo;
import com.nornevik.lib.util.Common;
import com.nornevik.lib.util.Const;

import java.io.File;

/**
 * Main configuration for the signed-in account, stored in "nornevikPref.xml". It is backed up and
 * restored by login name when the account changes.
 */
public class NornevikConfiguration extends AbstractSharePreference {
    public static final String KEY_PREFERENCES = "nornevikPref";
    private static final String TAG_LOG = NornevikConfiguration.class.getSimpleName();

    private static NornevikConfiguration minstance = null;

    private Context mcontext;
    private SharedPreferences msettings;
    private SharedPreferences.Editor meditor;

    private NornevikPreference mNornevikPreference;
    private UserInfoPreference mUserInfoPreference;

    private DeviceInfo mdevInfo;


    /**
     * NornevikPreference is created first. UserInfoPreference receives this instance, so it reads
     * and writes through this object's editor.
     */
    private NornevikConfiguration(Context context) {
        mcontext = context;
        msettings = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
        meditor = msettings.edit();

        mNornevikPreference = NornevikPreference.getInstance(mcontext);
        mUserInfoPreference = UserInfoPreference.getInstance(this);
        mdevInfo = new DeviceInfo(mcontext);
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the cached
     * instance until dispose() is called.
     */
    public static NornevikConfiguration getInstance(Context context) {
        if (minstance == null)
            minstance = new NornevikConfiguration(context);
        return minstance;
    }

    public static void dispose() {
        minstance = null;
    }


    public DeviceInfo getDeviceInfo() {
        return mdevInfo;
    }

    public NornevikPreference getNornevikPreference() {
        return mNornevikPreference;
    }

    public UserInfoPreference getUserInfoPreference() {
        return mUserInfoPreference;
    }


    @Override
    protected String loadKey(String key) {
        return msettings.getString(key, null);
    }

    @Override
    public boolean commit() {
        return meditor.commit();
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
     * 切换账户时备份配置文件
     */
    public void savePref() {
        try {
            // Path of the live XML file, e.g. <dataDir>/shared_prefs/nornevikPref.xml.
            String realpath = mcontext.getApplicationInfo().dataDir + "/shared_prefs/" + KEY_PREFERENCES + ".xml";
            File des = new File(realpath);
            // The backup is named after the current login name, so cavePref with that same name
            // finds it again.
            File desCopy = new File(Const.PATH_DIR_BACKUP, mUserInfoPreference.getUserInfo().getloginName() + "_pref");
            Common.copy(des, desCopy);
        } catch (Exception ex) {
            // Any failure is only logged; no backup is written and the caller is not told.
            Log.error("kanboxconfiguration", "savePref", ex);
        }
    }

    /**
     * 切换账户时恢复以前用户的配置
     *
     * @param userName
     * @return 是否成功对换账户
     */
    public boolean cavePref(String userName) {
        boolean isCkang = false;
        try {
            String realpath;
            File des;
            File source = new File(Const.PATH_DIR_BACKUP, userName + "_pref");
            // Without a backup for this user, the current user data is cleared and saved, and the
            // method returns false.
            if (source.exists()) {
                mUserInfoPreference.clearPreference();
                realpath = mcontext.getApplicationInfo().dataDir + "/shared_prefs/" + KEY_PREFERENCES + ".xml";
                des = new File(realpath);
                Common.copy(source, des);
                // The timestamp is changed and the file reopened with MODE_MULTI_PROCESS, which
                // makes Android re-check the file on disk, so the copied contents are read instead
                // of the cached ones. The editor is then taken from the reopened object.
                des.setLastModified(0);
                msettings = mcontext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                meditor = msettings.edit();
                mUserInfoPreference.load();

                //切换账号时，要关闭嘎嘎锁
                mUserInfoPreference.getUserSettingInfo().setPin_open(false);
                AppInitializer.getInstance().initObject(mcontext);
                // Set only after every step above has succeeded; an exception anywhere earlier
                // leaves the result false.
                isCkang = true;
            } else {
                mUserInfoPreference.clearPreference();
                mUserInfoPreference.save();


            }
        } catch (Exception e) {
            Log.error("kanboxconfiguration", "cavePref", e);
        }
        return isCkang;
    }

}
