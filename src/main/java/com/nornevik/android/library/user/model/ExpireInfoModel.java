/*
 * Holds two integers and persists them through the shared ModelPreference under KEY_PRODUCT and
 * KEY_EXPIRE_DAY. ExpireInfoParser fills a new instance from a two-element array, and loadModel
 * rebuilds one from storage.
 */
package com.nornevik.android.library.user.model;

import com.nornevik.android.library.common.preference.ModelPreference;
import com.nornevik.android.library.legacy.NorneVikApp;

public class ExpireInfoModel
{
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_EXPIRE_DAY = "expire_day";
    
    public int product;
    public int expireDay;
    
    public ExpireInfoModel() {}
    
    /**
     * Both values are written first; commit is called only when pCommit is true, with
     * pNeedClearEditor passed on, so a false pCommit leaves committing to a later call.
     */
    public void save( boolean pCommit, boolean pNeedClearEditor )
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        model.saveInt( KEY_PRODUCT, product, false );
        model.saveInt( KEY_EXPIRE_DAY, expireDay, false );
        if( pCommit )
        {
            model.commit( pNeedClearEditor );
        }
    }
    
    public void load()
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        this.product = model.loadInt( KEY_PRODUCT );
        this.expireDay = model.loadInt( KEY_EXPIRE_DAY );
    }
    
    public synchronized static ExpireInfoModel loadModel()
    {
        ExpireInfoModel info = new ExpireInfoModel();
        info.load();
        return info;
    }
    
    @Override
    public String toString()
    {
        return "ExpireInfo{" + "product='" + product + '\'' + ", expireDay=" + expireDay + '}';
    }
}
