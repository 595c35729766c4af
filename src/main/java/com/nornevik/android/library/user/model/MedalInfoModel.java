/*
 * Holds four flags and an integer and persists them through the shared ModelPreference; the KEY_
 * constants are both storage keys and the JSON names that MedalInfoParser matches. save writes all
 * five values and commits only when asked. load reads the same five keys back, and loadModel
 * returns a fresh instance filled from storage.
 */
package com.nornevik.android.library.user.model;

import com.nornevik.android.library.common.preference.ModelPreference;
import com.nornevik.android.library.legacy.NorneVikApp;

public class MedalInfoModel
{
    public static final String KEY_B_FOUND = "bFound";
    public static final String KEY_B_YEAR = "bYear";
    public static final String KEY_B_FILE = "bFile";
    public static final String KEY_B_OPEN_FOUND = "bOpenFound";
    public static final String KEY_SPACE_TYPE = "spaceType";

    public boolean bFound;
    public boolean bYear;
    public boolean bFile;
    public boolean bOpenFound;
    public int spaceType;

    public MedalInfoModel()
    {
    }

    /**
     * Commit happens only when pCommit is true, with pNeedClearEditor passed on; with false, the
     * five writes are made but no commit call follows here.
     */
    public void save( boolean pCommit, boolean pNeedClearEditor )
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        model.saveBoolean( KEY_B_FOUND, bFound, false );
        model.saveBoolean( KEY_B_YEAR, bYear, false );
        model.saveBoolean( KEY_B_FILE, bFile, false );
        model.saveBoolean( KEY_B_OPEN_FOUND, bOpenFound, false );
        model.saveInt( KEY_SPACE_TYPE, spaceType, false );
        if( pCommit )
        {
            model.commit( pNeedClearEditor );
        }
    }

    public void load()
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        this.bFound = model.loadBoolean( KEY_B_FOUND );
        this.bYear = model.loadBoolean( KEY_B_YEAR );
        this.bFile = model.loadBoolean( KEY_B_FILE );
        this.bOpenFound = model.loadBoolean( KEY_B_OPEN_FOUND );
        this.spaceType = model.loadInt( KEY_SPACE_TYPE );
    }

    /**
     * Synchronized on the class, so concurrent calls load one at a time, each into a new instance.
     */
    public synchronized static MedalInfoModel loadModel()
    {
        MedalInfoModel info = new MedalInfoModel();
        info.load();
        return info;
    }

    @Override
    public String toString()
    {
        return "MedalInfo{" + "bFound=" + bFound + ", bYear=" + bYear
                + ", bFile=" + bFile + ", bOpenFound=" + bOpenFound
                + ", spaceType=" + spaceType + '}';
    }
}
