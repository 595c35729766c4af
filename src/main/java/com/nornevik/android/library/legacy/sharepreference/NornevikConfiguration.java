/*
 * Holds one configuration object per process that reads and writes the "nornevikPref" preferences
 * file. It also lets a user's copy of that file be backed up and restored. savePref copies the
 * file's XML to the backup directory under the current login name. cavePref copies such a backup
 * over the file, reopens the preferences and reloads the user info that was built on this object.
 */
package com.nornevik.android.library.legacy.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornevik.android.library.legacy.DeviceInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.io.File;

/**
 * Singleton over the "nornevikPref" preferences file. It also owns the shared NornevikPreference,
 * UserInfoPreference and DeviceInfo objects.
 */
public class NornevikConfiguration extends AbstractSharePreference {
	private static NornevikConfiguration minstance = null;

	public static final String KEY_PREFERENCES = "nornevikPref";

	private SharedPreferences.Editor meditor;
	private SharedPreferences msettings;
	private Context mcontext;

	private NornevikPreference mNornevikPreference;

	private UserInfoPreference mUserInfoPreference;

	private DeviceInfo mdevInfo;

	private static final String TAG_LOG = "NornevikConfiguration";

	/**
	 * The preferences and editor are set before this object is passed to UserInfoPreference;
	 * DeviceInfo is created last.
	 */
	private NornevikConfiguration(Context context) {
		mcontext = context;
		msettings = context.getSharedPreferences(KEY_PREFERENCES,
				Context.MODE_PRIVATE);
		meditor = msettings.edit();
		mNornevikPreference = NornevikPreference.getInstance(mcontext);
		mUserInfoPreference = UserInfoPreference.getInstance(this);
		mdevInfo = new DeviceInfo(mcontext);
	}

	public static NornevikConfiguration getInstance(Context context) {
		if (minstance == null) {
			minstance = new NornevikConfiguration(context);
		}
		return minstance;
	}

	/**
	 * Drops only this singleton, so the next getInstance builds a new one; the NornevikPreference
	 * singleton stays in its own static field.
	 */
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
	 * The backup is named after the login name plus "_pref", so "user1" gives "user1_pref"; any
	 * exception, including one from reading the user info, is logged and not thrown.
	 */
	public void savePref() {
		try {
			String path = mcontext.getApplicationInfo().dataDir
					+ "/shared_prefs/" + KEY_PREFERENCES + ".xml";
			File pathFile = new File(path);
			File descFile = new File(Const.PATH_DIR_BACKUP,
					mUserInfoPreference.getUserInfo().getloginName() + "_pref");
			Common.copy(pathFile, descFile);
		} catch (Exception e) {
			Log.error("kanboxconfiguration", "savePref", e);
		}
	}

	/**
	 * Returns true only when a backup for loginName exists and the copy and reload finish without
	 * an exception; with no backup, the user preferences are cleared and saved instead.
	 */
	public boolean cavePref(String loginName) {
		boolean ret = false;
		try {
			File sourcePref = new File(Const.PATH_DIR_BACKUP, loginName+ "_pref");
			if (sourcePref.exists()) {
				mUserInfoPreference.clearPreference();
				String path = mcontext.getApplicationInfo().dataDir
						+ "/shared_prefs/" + KEY_PREFERENCES + ".xml";
				File pathFile = new File(path);
				Common.copy(sourcePref, pathFile);
				// Sets an old timestamp on the copied file so Android reloads the file rather than
				// keep its cached copy; getSharedPreferences is then called again in multi-process
				// mode, which checks the file for changes.
				pathFile.setLastModified(0);
				msettings = mcontext.getSharedPreferences(KEY_PREFERENCES,
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				// The editor is taken again from the reopened preferences, so later saves go to
				// them and not to the object used before the copy.
				meditor = msettings.edit();
				mUserInfoPreference.load();
				//设置成手机不需要解锁
				mUserInfoPreference.getUserSettingInfo().setPin_open(false);
				NornevikAppRuntime.getInstance().initObject(mcontext);
				ret = true;
			} else {
				mUserInfoPreference.clearPreference();
				mUserInfoPreference.save();
			}
		} catch (Exception e) {
			Log.error("kanboxconfiguration", "cavePref", e);
		}
		return ret;
	}

}
