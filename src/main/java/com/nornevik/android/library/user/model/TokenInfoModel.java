/*
 * Serves two roles: it holds the token fields a login response returns, and it builds the form
 * body of the password login request. initValues collects the credentials, the configured app key
 * and secret, and device details. getLoginFormUrlEncodeStr must run after initValues, because it
 * URL-encodes userName and password. save, load and loadModel go through the shared
 * ModelPreference and cover only the six response fields, so the request fields exist only in
 * memory. TokenInfoParser fills the response fields from JSON using the same key constants.
 */
package com.nornevik.android.library.user.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornevik.android.library.common.preference.ModelPreference;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;

import java.net.URLEncoder;

public class TokenInfoModel
{
	/**
	 * These names are shared by the response JSON read in TokenInfoParser and by the stored
	 * preferences; KEY_USERNAME also names the username form field.
	 */
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_EXPIRE_IN = "expire_in";
	public static final String KEY_MEMBER_ID = "member_id";
	public static final String KEY_RE_EXPIRE_IN = "re_expire_in";
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	public static final String KEY_USERNAME = "username";

    /**
     * Form field names used only when building the login request body.
     */
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_CLIENT_SECRET = "client_secret";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_GRANT_TYPE = "grant_type";
    public static final String KEY_SITE = "site";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_MODEL = "model";
    public static final String KEY_CLIENT_VERSION = "client_version";
    public static final String KEY_CC_ID = "cc_id";
    public static final String KEY_CHECK_CODE = "check_code";
    /**
     * Grant type and site values that initValues places verbatim into the form.
     */
    public static final String LOGIN_HAWANA_OAUTH_GRANT_TYPE_PWD = "password";
    public static final String LOGIN_HAWANA_OAUTH_SITE = "11";

	public String accessToken;
	public long expireIn;
	public long memberId;
	public long reExpireIn;
	public String refreshToken;
	public String userName;

    /**
     * Request-only fields set by initValues; none of them is saved, loaded or shown by toString.
     */
    public String password;
    public String clientId;
    public String clientSecret;
    public String grantType;
    public String site;
    public String imei;
    public String imsi;
    public String deviceId;
    public String osVersion;
    public String model;
    public String clientVersion;
    public String ccId;
    public String checkCode;

	public TokenInfoModel()
	{
	}

	public void getToken()
	{
	}

	/**
	 * Writes the six response fields; commit runs only when pCommit is true, with pNeedClearEditor
	 * passed on, so with false no commit call is made here.
	 */
	public void save( boolean pCommit, boolean pNeedClearEditor )
	{
	    ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
        model.saveString( KEY_ACCESS_TOKEN, this.accessToken, false );
        model.saveLong( KEY_EXPIRE_IN, this.expireIn, false );
        model.saveLong( KEY_MEMBER_ID, this.memberId, false );
        model.saveLong( KEY_RE_EXPIRE_IN, this.reExpireIn, false );
        model.saveString( KEY_REFRESH_TOKEN, this.refreshToken, false );
        model.saveString( KEY_USERNAME, this.userName, false );
        if( pCommit )
        {
            model.commit( pNeedClearEditor );
        }
	}

	public void load()
	{
	    ModelPreference model = ModelPreference.getInstance( NorneVikApp.getInstance().getApplicationContext() );
	    this.accessToken = model.loadString( KEY_ACCESS_TOKEN );
	    this.expireIn = model.loadLong( KEY_EXPIRE_IN );
	    this.memberId = model.loadLong( KEY_MEMBER_ID );
	    this.reExpireIn = model.loadLong( KEY_RE_EXPIRE_IN );
	    this.refreshToken = model.loadString( KEY_REFRESH_TOKEN );
	    this.userName = model.loadString( KEY_USERNAME );
	}

	/**
	 * Synchronized on the class; each call returns a new instance read from storage.
	 */
	public synchronized static TokenInfoModel loadModel()
	{
	    TokenInfoModel info = new TokenInfoModel();
	    info.load();
	    return info;
	}

    /**
     * Fills in the login parameters from the given credentials, the
     * configured app key and secret, and the device information.
     * */
    public void initValues( String pUser, String pPwd, String pCheckCode,
            String pCcId )
    {
        // userName is shared with the response fields, so a later save of this instance would
        // store the name given here.
        this.userName = pUser;
        this.password = pPwd;
        this.checkCode = pCheckCode;
        this.ccId = pCcId;
        this.clientId = NorneVikApp.getConfigManager().getHawanaAppKey();
        this.clientSecret = NorneVikApp.getConfigManager().getHawanaAppSecret();
        this.grantType = LOGIN_HAWANA_OAUTH_GRANT_TYPE_PWD;
        this.site = LOGIN_HAWANA_OAUTH_SITE;
        this.imei = Common.getIMEI( NorneVikApp.getInstance().getBaseContext() );
        // getSubscriberId and getDeviceId can return null when the value is unavailable;
        // getLoginFormUrlEncodeStr then leaves the imsi or device_id field out.
        this.imsi = ( (TelephonyManager) NorneVikApp.getInstance().getBaseContext()
                .getSystemService( Context.TELEPHONY_SERVICE ) )
                .getSubscriberId();
        this.deviceId = ( (TelephonyManager) NorneVikApp.getInstance().getBaseContext()
                .getSystemService( Context.TELEPHONY_SERVICE ) )
                .getDeviceId();
        // Build.VERSION.SDK is the API level as a string, such as "19".
        this.osVersion = Build.VERSION.SDK;
        this.model = Build.MODEL;
        this.clientVersion = Common.getSoftwareVersionName( NorneVikApp.getInstance()
                        .getApplicationContext() );

    }

    /**
     * @return urlEncode encapsulation of POST parameters
     * */
    public String getLoginFormUrlEncodeStr()
    {
        // Always emits client_id, client_secret, username, password, grant_type and site, in that
        // order. It then appends each optional field only when it is non-null, each led by "&", so
        // the body never ends with a separator. Only username and password are URL-encoded; the
        // other values go in as they are.
        StringBuilder sb = new StringBuilder();
        sb.append( KEY_CLIENT_ID ).append( "=" ).append( this.clientId )
                .append( "&" );
        sb.append( KEY_CLIENT_SECRET ).append( "=" )
                .append( this.clientSecret ).append( "&" );
        // URLEncoder.encode turns "a b&c" into "a+b%26c", so spaces and ampersands in credentials
        // cannot split the form; a null userName or password throws NullPointerException here.
        sb.append( KEY_USERNAME ).append( "=" )
                .append( URLEncoder.encode( this.userName ) ).append( "&" );
        sb.append( KEY_PASSWORD ).append( "=" )
                .append( URLEncoder.encode( this.password ) ).append( "&" );
        sb.append( KEY_GRANT_TYPE ).append( "=" ).append( this.grantType )
                .append( "&" );
        sb.append( KEY_SITE ).append( "=" ).append( this.site );
        if( this.imei != null )
        {
            sb.append( "&" ).append( KEY_IMEI ).append( "=" ).append( this.imei );
        }
        if( this.imsi != null )
        {
            sb.append( "&" ).append( KEY_IMSI ).append( "=" ).append( this.imsi );
        }
        if( this.deviceId != null )
        {
            sb.append( "&" ).append( KEY_DEVICE_ID ).append( "=" )
                    .append( this.deviceId );
        }
        if( this.osVersion != null )
        {
            sb.append( "&" ).append( KEY_OS_VERSION ).append( "=" )
                    .append( this.osVersion );
        }
        if( this.model != null )
        {
            sb.append( "&" ).append( KEY_MODEL ).append( "=" )
                    .append( this.model );
        }
        if( this.clientVersion != null )
        {
            // The value is prefixed with "Android": clientVersion "2.1.0" becomes
            // client_version=Android2.1.0.
            sb.append( "&" ).append( KEY_CLIENT_VERSION ).append( "=" )
                    .append( "Android" ).append( this.clientVersion );
        }
        if( this.ccId != null )
        {
            sb.append( "&" ).append( KEY_CC_ID ).append( "=" )
                    .append( this.ccId );
        }
        if( this.checkCode != null )
        {
            sb.append( "&" ).append( KEY_CHECK_CODE ).append( "=" )
                    .append( this.checkCode );
        }
        return sb.toString();
    }

	@Override
	public String toString()
	{
	    // Shows the six response fields only; password, clientSecret and the other request fields
	    // are left out.
	    return "TokenInfoModel{" + "accessToken='" + accessToken + '\''
                + ", expireIn=" + expireIn + ", memberId=" + memberId
                + ", reExpireIn=" + reExpireIn + ", refreshToken='"
                + refreshToken + '\'' + ", username='" + userName + '\''
                + '}';
	}
}
