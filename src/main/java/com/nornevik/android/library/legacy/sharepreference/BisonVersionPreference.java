/*
 * Caches update information in the private "bison_version" preferences file. One call stores the
 * whole version record, and each getter reads one field back, with a fixed default when the field
 * is absent. A single instance is built on the first getInstance call and holds one editor, so
 * each setter queues its writes on that editor and then commits them. The need-update and
 * next-recommend flags are saved and committed apart from the version record.
 */
package com.nornevik.android.library.legacy.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornevik.android.library.legacy.NorneVikApp;

public class BisonVersionPreference extends AbstractSharePreference {

	private final String BISON_VERSION_FORCE_UPDATE = "force_update";

	private final String BISON_VERSION_UPDATE_RUL = "update_url";

	private final String BISON_VERSION_NAME = "version_name";

	private final String BISON_VERSION_CHANG_LOG = "change_log";

	private final String BISON_VERSION_FILE_LENGTH = "file_length";

	private final String BISON_VERSION_RELEASED_AT = "released_at";

	private final String BISON_VERSION_NEXT_RECOMMEND = "next_recommend";

	private final String BISON_VERSION_NEED_UPDATE = "need_update";

	/**
	 * Created once in the constructor and reused; edits stay pending until commit() is called.
	 */
	private SharedPreferences.Editor meditor;

	public static final String BISON_VERSION = "bison_version";

	private Context mcontext;
	private SharedPreferences msettings;

	private static BisonVersionPreference mInstance = null;

	private BisonVersionPreference(Context context) {
		mcontext = context;
		msettings = mcontext.getSharedPreferences(BISON_VERSION,
				Context.MODE_PRIVATE);
		meditor = msettings.edit();
	}

	/**
	 * Built on the first call from the object NorneVikApp.getInstance() returns; later calls
	 * return that same instance.
	 */
	public static BisonVersionPreference getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		mInstance = new BisonVersionPreference(NorneVikApp.getInstance());
		return mInstance;
	}

	/**
	 * All six fields are queued before one commit, so they are written to the file together; the
	 * commit result is not returned.
	 */
	public void setBisonVersionModel(boolean force_update, String file_url,
			String versionName, String changelog, long file_length,
			String released_at) {
		saveBooleanKey(BISON_VERSION_FORCE_UPDATE, force_update);
		saveStringKey(BISON_VERSION_UPDATE_RUL, file_url);
		saveStringKey(BISON_VERSION_NAME, versionName);
		saveStringKey(BISON_VERSION_CHANG_LOG, changelog);
		saveLongKey(BISON_VERSION_FILE_LENGTH, file_length);
		saveStringKey(BISON_VERSION_RELEASED_AT, released_at);
		commit();
	}

	public void setNeedUpdate(boolean needUpdate) {
		saveBooleanKey(BISON_VERSION_NEED_UPDATE, needUpdate);
		commit();
	}

	public boolean isNeedUpdate() {
		return loadBooleanKey(BISON_VERSION_NEED_UPDATE, false);
	}

	public void setNextRecommend(boolean nextRecommend) {
		saveBooleanKey(BISON_VERSION_NEXT_RECOMMEND, nextRecommend);
		commit();
	}

	public boolean isNextRecommend() {
		// Defaults to true, unlike the other flags, so it reads true until setNextRecommend(false)
		// has been committed.
		return loadBooleanKey(BISON_VERSION_NEXT_RECOMMEND, true);
	}

	public boolean isForceUpdate() {
		return loadBooleanKey(BISON_VERSION_FORCE_UPDATE, false);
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

	public long getFileLength() {
		return loadLongKey(BISON_VERSION_FILE_LENGTH, 0);
	}

	public String getReleasedAt() {
		return loadStringKey(BISON_VERSION_RELEASED_AT, "");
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
	 * Writes the shared editor's pending edits synchronously and returns whether the write
	 * succeeded.
	 */
	@Override
	public boolean commit() {
		return meditor.commit();
	}

}
