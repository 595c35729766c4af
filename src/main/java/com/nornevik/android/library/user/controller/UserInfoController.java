/*
 * Keeps the latest space-usage and user-info maps in a lazily created singleton and copies
 * selected values from them into the runtime's UserInfoPreference, saving it after each update.
 * setSpaceInfo writes total and used space into the stored UserSpaceInfo, and setUserInfo writes
 * the KEY_TB_NICK value as the UserInfo username. The protected getters read only the cached maps,
 * so they return 0 or an empty string until the matching setter has run with a non-null map.
 * sendUserInfoDoneEvent is independent of the setters and posts the outcome on the EventBus.
 */
package com.nornevik.android.library.user.controller;

import android.content.Context;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.user.event.GotUserInfoDoneEvent;

import java.util.Map;

public class UserInfoController
{
    public static final String KEY_TOTAL = "total";
    public static final String KEY_USED = "used";
    public static final String KEY_TB_NICK = "tbnick";

    private static UserInfoController sInstance;
    private Context mContext;

    private Map<String, Long> mSpaceData;
    private Map<String, Object> mUserInfoData;

    private UserInfoController( Context pContext )
    {
        this.mContext = pContext;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; NorneVikApp must
     * already exist, because its application context is taken here.
     */
    public synchronized static UserInfoController getInstance()
    {
        if( sInstance == null )
        {
            sInstance = new UserInfoController( NorneVikApp.getInstance().getApplicationContext() );
        }
        return sInstance;
    }

    protected long getTotalSpace()
    {
        return mSpaceData == null ? 0 : mSpaceData.get( KEY_TOTAL );
    }

    protected long getUsedSpace()
    {
        return mSpaceData == null ? 0 : mSpaceData.get( KEY_USED );
    }

    protected String getTaobaoNick()
    {
        return mUserInfoData == null ? "" : (String) mUserInfoData.get( KEY_TB_NICK );
    }

    public void setSpaceInfo( Map<String, Long> pData )
    {
        // The map is stored before the preference is touched, because getTotalSpace and
        // getUsedSpace read mSpaceData; for {total=1024, used=256} the saved UserSpaceInfo gets
        // 1024 and 256.
        mSpaceData = pData;
        UserInfoPreference userPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        UserSpaceInfo info = userPre.getUserspaceInfo();
        info.setTotal( getTotalSpace() );
        info.setUsed( getUsedSpace() );
        userPre.save();
    }

    public void setUserInfo( Map<String, Object> pUserData )
    {
        // Stored first for the same reason: getTaobaoNick reads mUserInfoData, so the username
        // written below comes from this map.
        mUserInfoData = pUserData;
        UserInfoPreference userPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        UserInfo info = userPre.getUserInfo();
        info.setUsername( getTaobaoNick() );
        userPre.save();
    }

    public void sendUserInfoDoneEvent( boolean pSuccess )
    {
        EventBus.getInstance().post( new GotUserInfoDoneEvent( pSuccess ) );
    }
}
