/*
 * Wraps one app-private SharedPreferences file behind a process-wide singleton. Every save goes to
 * a single shared editor. When its commit flag is false, the edit stays pending until a later save
 * or remove with the flag set, or commit, writes it. Loads always read the stored preferences, so
 * they do not see pending edits. Each type has a load that falls back to a fixed default and one
 * that takes the caller's default.
 */
package com.nornevik.android.library.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class ModelPreference {

    private static final String PREF_NAME = "ModelPreference";
    private static ModelPreference sInstance;
    private Context mContext;
    private SharedPreferences mSettings;
    private SharedPreferences.Editor mEditor;

    /**
     * Synchronized so two threads cannot build two instances. Only the first Context is kept, and
     * Contexts passed on later calls are ignored.
     */
    public synchronized static ModelPreference getInstance(Context pContext) {
        if (sInstance == null) {
            sInstance = new ModelPreference(pContext);
        }
        return sInstance;
    }

    private ModelPreference(Context pContext) {
        mContext = pContext;
        mSettings = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE );
        // One editor is created here and shared by every save, remove and clear, so edits from
        // different callers are batched together until one of them commits.
        mEditor = mSettings.edit();
    }

    /**
     * Clearing after commit starts a fresh editor with no pending edits, so no pending clear is
     * left behind to remove stored keys on the next commit.
     */
    public void commit(boolean pNeedClear) {
        // Editor.commit writes synchronously and returns a success flag, which is not used here.
        mEditor.commit();
        if (pNeedClear) {
            mEditor = mSettings.edit();
        }
    }

    public void clearEditor() {
        // Marks every stored key for removal at the next commit. Android applies a clear before
        // the puts of the same commit, so values saved alongside it survive.
        mEditor.clear();
    }

    public void remove(String pKey, boolean pCommit) {
        mEditor.remove(pKey);
        if (pCommit) {
            mEditor.commit();
        }
    }

    /************************************************************************************/
    // String
    /************************************************************************************/
    public void saveString(String pKey, String pValue, boolean pCommit) {
        mEditor.putString(pKey, pValue);
        if (pCommit) {
            mEditor.commit();
        }
    }

    public String loadString(String pKey) {
        // Returns null when the key is absent.
        return mSettings.getString(pKey, null);
    }

    public String loadString(String pKey, String pDefaultValue) {
        return mSettings.getString(pKey, pDefaultValue);
    }

    /************************************************************************************/
    // Int
    /************************************************************************************/
    public void saveInt(String pKey, int pValue, boolean pCommit) {
        mEditor.putInt(pKey, pValue);
        if (pCommit) {
            mEditor.commit();
        }
    }

    public int loadInt(String pKey) {
        // A missing key yields 0, so a stored 0 and no value look the same. Use the overload with
        // a default to tell them apart.
        return mSettings.getInt(pKey, 0);
    }

    public int loadInt(String pKey, int pDefaultValue) {
        return mSettings.getInt(pKey, pDefaultValue);
    }

    /************************************************************************************/
    // Long
    /************************************************************************************/
    public void saveLong(String pKey, long pValue, boolean pCommit) {
        mEditor.putLong(pKey, pValue);
        if (pCommit) {
            mEditor.commit();
        }
    }

    public long loadLong(String pKey) {
        return mSettings.getLong(pKey, 0);
    }

    public long loadLong(String pKey, long pDefaultValue) {
        return mSettings.getLong(pKey, pDefaultValue);
    }

    /************************************************************************************/
    // Boolean
    /************************************************************************************/
    public void saveBoolean(String pKey, boolean pValue, boolean pCommit) {
        mEditor.putBoolean(pKey, pValue);
        if (pCommit) {
            mEditor.commit();
        }
    }

    public boolean loadBoolean(String pKey) {
        // Returns false for a missing key, which is indistinguishable from a stored false.
        return mSettings.getBoolean(pKey, false);
    }

    public boolean loadBoolean(String pKey, boolean pDefaultValue) {
        return mSettings.getBoolean(pKey, pDefaultValue);
    }
    
    
    
    
    

}
