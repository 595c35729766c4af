/*
 * Holds login identifiers and persists them through the shared ModelPreference, with the KEY_
 * constants serving both as storage keys and as the JSON field names that LoginInfoParser matches.
 * save and load cover five fields. thirdInfo is neither stored nor restored, and the parser does
 * not set it, so it stays null unless assigned directly. loadModel returns a fresh instance filled
 * from storage.
 */
package com.nornevik.android.library.user.model;

import com.nornevik.android.library.common.preference.ModelPreference;
import com.nornevik.android.library.legacy.NorneVikApp;

public class LoginInfoModel
{
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_KP = "kp";
    public static final String KEY_ACCOUNT_TYPE = "account_type";
    public static final String KEY_THIRD_INFO = "third_info";

    public String userId;
    public String sessionId;
    public String accountId;
    public String kp;
    public int accountType;
    public Object thirdInfo;

    public LoginInfoModel()
    {
    }

    /**
     * Writes the five persisted fields; commit runs only when pCommit is true, with
     * pNeedClearEditor passed on.
     */
    public void save( boolean pCommit, boolean pNeedClearEditor )
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        model.saveString( KEY_USER_ID, this.userId, false );
        model.saveString( KEY_SESSION_ID, this.sessionId, false );
        model.saveString( KEY_ACCOUNT_ID, this.accountId, false );
        model.saveString( KEY_KP, this.kp, false );
        model.saveInt( KEY_ACCOUNT_TYPE, this.accountType, false );
        if( pCommit )
        {
            model.commit( pNeedClearEditor );
        }
    }

    public void load()
    {
        ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        this.userId = model.loadString( KEY_USER_ID );
        this.sessionId = model.loadString( KEY_SESSION_ID );
        this.accountId = model.loadString( KEY_ACCOUNT_ID );
        this.kp = model.loadString( KEY_KP );
        this.accountType = model.loadInt( KEY_ACCOUNT_TYPE );
    }

    /**
     * Synchronized on the class, so concurrent loadModel calls of this type run one at a time;
     * each call still returns its own new instance.
     */
    public synchronized static LoginInfoModel loadModel()
    {
        LoginInfoModel info = new LoginInfoModel();
        info.load();
        return info;
    }

    @Override
    public String toString()
    {
        return "LoginInfoModel{" + "userId='" + userId + '\''
                + ", sessionId='" + sessionId + '\'' + ", accountId='" + accountId
                + '\'' + ", kp='" + kp + '\'' + ", accountType=" + accountType
                + ", thirdInfo=" + thirdInfo + '}';
    }
}
