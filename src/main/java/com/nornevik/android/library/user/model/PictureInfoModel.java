/*
 * Holds a picture count and a space figure as longs and persists them through the shared
 * ModelPreference under KEY_PIC_COUNT and KEY_PIC_SPACE. PictureInfoParser fills an instance from
 * a two-element array. save writes both values and commits only when pCommit is true, and
 * loadModel returns a new instance read back from storage.
 */
package com.nornevik.android.library.user.model;

import com.nornevik.android.library.common.preference.ModelPreference;
import com.nornevik.android.library.legacy.NorneVikApp;

public class PictureInfoModel
{
    public static final String KEY_PIC_COUNT = "picture_count";
    public static final String KEY_PIC_SPACE = "picture_space";

    public long pictureCount;
    public long pictureSpace;

    public PictureInfoModel()
    {
    }

    public void save( boolean pCommit, boolean pNeedClearEditor )
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        model.saveLong( KEY_PIC_COUNT, pictureCount, false );
        model.saveLong( KEY_PIC_SPACE, pictureSpace, false );
        if( pCommit )
        {
            model.commit( pNeedClearEditor );
        }
    }

    public void load()
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        this.pictureCount = model.loadLong( KEY_PIC_COUNT );
        this.pictureSpace = model.loadLong( KEY_PIC_SPACE );
    }

    /**
     * Synchronized on the class; each call still builds and returns its own instance.
     */
    public synchronized static PictureInfoModel loadModel()
    {
        PictureInfoModel info = new PictureInfoModel();
        info.load();
        return info;
    }

    @Override
    public String toString()
    {
        return "PictureInfo{" + "pictureCount=" + pictureCount
                + ", pictureSpace=" + pictureSpace + '}';
    }
}
