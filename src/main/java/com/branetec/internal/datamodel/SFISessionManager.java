/*
 * Keeps track of authenticated sessions. It opens guest, password-user, client and background
 * sessions by getting OAuth data over the network, then makes the new session the single active
 * one. Sessions are found by a composite key, first in a five-entry in-memory LRU cache and then
 * in a SQLite session table whose rows hold a state and a JSON snapshot. Every foreground open
 * goes through onSessionOpened. It calls close() on the previous active session, updates the cache
 * at once, and queues a task that persists the row and the last-open and last-login ids. Closing
 * is split the same way. s_lock guards the in-memory state, and s_dbLock keeps app-state reads
 * from interleaving with the writes done by queued tasks.
 */
package com.branetec.internal.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import com.branetec.android.generated.bean.AccountType;
import com.branetec.android.generated.bean.LoginRegisterRestrictedResponse;
import com.branetec.android.generated.bean.RegistrationRestrictedRequest;
import com.branetec.android.util.JSONUtils;
import com.branetec.auth.SFAppCredentials;
import com.branetec.auth.SFISession;
import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFUserData;
import com.branetec.event.SFSessionClosedEvent;
import com.branetec.internal.api.SFAccountResource;
import com.branetec.internal.api.SFOAuthResource;
import com.branetec.internal.api.SFUserRegisterResource;
import com.branetec.internal.core.data.SFOAuthResponse;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.error.SFExceptionManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFUserEvent;
import com.branetec.internal.exception.SFInvalidLoginCredentialException;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFDeviceContext;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUserUtil;
import com.branetec.util.BranetecUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SFISessionManager {
	
	private static SFLogger sLogger = SFLogger.getInstance(SFISessionManager.class.getName());

    /**
     * Holds at most five sessions and drops the least recently used one first. Keys are makeKey
     * ids, or a session id plus "_background" for entries made by openSessionForBackgroundProcess.
     */
    private static final LruCache<String, SFCSession> s_sessionCache = new LruCache<String,SFCSession>(5);
    /**
     * The session most recently made active by updateCacheOnSessionOpened. It is null before any
     * open and after the active session is closed. It is read and written only inside s_lock.
     */
    private static SFCSession s_activeSession;
    /**
     * s_lock guards s_activeSession and cache writes. s_dbLock serializes the app-state id reads
     * and writes, and the session-state update, done by queued tasks.
     */
    private static Object s_lock = new Object();
    private static Object s_dbLock = new Object();
        
    /**
     * Prefix, suffix and delimiter that makeKey uses to wrap and separate the key fields.
     */
    private static final String SESSION_PREFIX = "[Session:";
    private static final String SESSION_SUFIX = "]";
    private static final String SESSION_DEMIN = ":";

    /**
     * Field labels written into the session key, each followed by EQUAL and its value.
     */
    private static final String SESSION_PACKAGENAME = "packageName";
    private static final String SESSION_COBRAND     = "cobrand";
    private static final String SESSION_APPKEY      = "appKey";
    private static final String SESSION_LOCALE      = "locale";
    private static final String SESSION_ENVENDPOINT   = "envEndpoint";
    private static final String SESSION_AUTHTYPE       = "authType";
    private static final String USER_ID          = "userId";
    private static final String EQUAL = "=";

    public static final String TABLE_SESSION = "session";   
    
    /**
     * App-state keys that store the session id of the last user login and of the last opened
     * session. The session table uses column names SESSION_ID, STATE and DATA.
     */
    public static final String LAST_LOGIN_SESSION_ID = "last_login_session_id";
    public static final String LAST_OPEN_SESSION_ID = "last_open_session_id";
    public static final String SESSION_ID = "session_id";
    public static final String STATE = "state";
    public static final String DATA = "data";
    
    /**
     * Appended after an underscore to a session id, so a background-process entry never overwrites
     * the foreground cache entry for the same id.
     */
    private static final String BG_SESSION_CACHE_KEY_SUFFIX = "background";

    /**
     * session_id is UNIQUE, so persistSession's CONFLICT_REPLACE insert replaces any earlier row
     * for the same id instead of adding a second one.
     */
    private static final String CREATE_TABLE_SESSION = "CREATE TABLE "+TABLE_SESSION+" (" +
    		SESSION_ID+" TEXT UNIQUE NOT NULL, "+
    		STATE+" TEXT NOT NULL, "+
    		DATA+" TEXT NOT NULL)";
    
    /**
     * The column order ROWID, session_id, state, data must match the indexes 0 to 3 that
     * newFromCursor reads.
     */
    private static final String SELECT_FIELDS ="select ROWID, "+SESSION_ID+", "+STATE+", "+DATA+" ";
    
    private static final String BY_ROWID = "ROWID=?";
    private static final String BY_SESSION_ID = SESSION_ID+"=?";
    private static final String SELECT_BY_ROWID = SELECT_FIELDS+
    		" from "+ TABLE_SESSION+
    		" where "+BY_ROWID;
	private static final String SELECT_BY_SESSION_ID = SELECT_FIELDS+
    		" from "+ TABLE_SESSION+
    		" where "+BY_SESSION_ID;
    

    /**
     * Part of every session key, so the same user under two auth types gets two separate sessions.
     * PASSWORD also makes createNewSessionAndFillNeccessaryData fetch account details.
     */
    public enum AuthType{
    	GUEST, PASSWORD, CLIENT;
    }

    
    /**
     * Validates the credentials before touching the database. It keeps the database open only for
     * this call and closes it in finally, even when login or registration throws.
     */
    public static SFISession openGuestSession(Context ctx, SFAppCredentials appCred, SFUserData userData) throws SFException{
    	validateAppCreditials(appCred);
    	SFDatabase cdb = null;
    	
    	try{
    		cdb = SFDatabase.open(ctx);
    		return _deviceIdLoginOrRegisterAsGuest(ctx, cdb, appCred, userData);
    	}finally{
    		SFDatabase.closeDB(cdb);
    	}
    }
    
    /**
     * Calls userData.getDeviceId(), so userData must not be null here. With no device id, the
     * guest id is built from the SFDeviceContext uuid. Otherwise the given device id gets the same
     * fixed guest-email suffix.
     */
    private static synchronized SFCSession _deviceIdLoginOrRegisterAsGuest(Context ctx, SFDatabase cdb, SFAppCredentials appCred, SFUserData userData){
    	String deviceId;
    	if(BranetecUtils.isEmpty(userData.getDeviceId())){
    		deviceId = getDeviceIdAsEmail(ctx);
    	}else{
    		deviceId = userData.getDeviceId()+"_androidguest@branetec.com";
    	}
    	String userId = deviceId;
    	return _loginOrRegisterUserAsGuest(ctx, cdb, appCred, userData, userId);
    }
    
    /**
     * Builds the default guest id from the device uuid plus the fixed guest-email suffix.
     */
    private static String getDeviceIdAsEmail(Context ctx){
    	return SFDeviceContext.getUuid(ctx)+"_androidguest@branetec.com";
    }
    
    /**
     * Synchronized on the class, so concurrent guest opens run one at a time and cannot both miss
     * the cache and register the same guest twice.
     */
    private static synchronized SFCSession _loginOrRegisterUserAsGuest(Context ctx, SFDatabase cdb, SFAppCredentials appCred,
    		SFUserData userData, String userId){
    	String emailId = null;
    	// The session's email comes only from a non-empty userData email. The generated guest
    	// userId is never used as the session email.
    	if(userData!=null && !BranetecUtils.isEmpty(userData.getEmailAddress())){
        	emailId = userData.getEmailAddress();
    	}
    	
    	// The password is derived only from userId. The same guest id therefore always gives the
    	// same password, and a later call can log in to the account registered earlier.
    	String password = SFUserUtil.generateMD5sum(userId);
    	AuthData authData;
    	
		String sId = makeKey(ctx, appCred, AuthType.GUEST, userId);
		
		sLogger.debug("In _openGuestSession() - OpenGuestSession requsted for key: "+sId);
    	// A cache or DB hit skips the network completely and reuses the stored tokens.
    	SFCSession session = getCachedSession(ctx, cdb, sId);
    	
    	if (null == session) {
    		
    		// Tries to log in first. An SFInvalidLoginCredentialException whose description
    		// contains "acct doesn't exist" falls through to guest registration. Any other
    		// credential error is rethrown.
    		try { 
    			authData = authenticateUser(ctx, appCred, userId, password);
    			sLogger.debug("Opening new guest session\n Generated userId: "+userId+";OauthResponse.userId:"+authData.getUserId());
    		
    		} catch (SFInvalidLoginCredentialException e){
    			
    			sLogger.error(e.getErrorCode()+"|"+e.getErrorDescription());
    			if (!e.getErrorDescription().contains("acct doesn't exist")) {
    				throw e;
    			}//else must be 'acct doesn't exist'scenario, so continue
    			
    			sLogger.debug("Inside acct doesn't exist");
    			//register user as guest
    			authData = _guestRegistration(ctx, appCred, userId, password, userData);
    		}
    		
			// Only a freshly authenticated or registered guest gets a new session object. A cached
			// one is reactivated in the else branch.
			session = createNewSessionAndFillNeccessaryData(sId, ctx, appCred, AuthType.GUEST, authData, SFCSession.State.ACTIVE, emailId, userData);			
    	}else{
    		// A reused session keeps its tokens but has its user data replaced by the caller's
    		// userData.
    		session.setState(SFCSession.State.ACTIVE);
    		session.setUserData(userData);
    	}
    	
    	//update  for OpenNewSession.
    	onSessionOpened(cdb.getDatabase(),  session);
    	return session;
    }

    /**
     * Queues a NETWORK task that registers the requested account through a background client
     * session. It then opens a GUEST session keyed by the request email and publishes an
     * SFUserEvent carrying the new and previous active sessions.
     */
    public static void asyncRegistrationEmailAddrAndOpenGuestSession(final Context ctx, final SFAppCredentials appCred, final RegistrationRestrictedRequest request) {
      SFTaskService.enqueueTask(ctx, new SFITask() {
        public void runTask(Context c,  SFDatabase cdb) {         
          // Captured before opening, because onSessionOpened replaces the active session.
          SFCSession oldSession = getActiveSession();
          
          //register user as guest
          AuthData authData = registerUser(c, appCred, request);
              
          // Uses the request email as the key's userId, unlike openGuestSession, which keys by the
          // device-based id.
          String sId = makeKey(c, appCred, AuthType.GUEST, request.getEmail());
          SFUserData userData = new SFUserData();
          userData.setEmailAddress(request.getEmail());
          userData.setFirstName(request.getFirstName());  
          userData.setLastName(request.getLastName());
          sLogger.debug("asyncRegistrationEmailAddrAndOpenGuestSession - session old: "+oldSession);
          SFCSession session = createNewSessionAndFillNeccessaryData(sId, c, appCred, AuthType.GUEST, authData, SFCSession.State.ACTIVE, request.getEmail(), userData);
              
          //update  for OpenNewSession.
          onSessionOpened(cdb.getDatabase(),  session);
          sLogger.debug("asyncRegistrationEmailAddrAndOpenGuestSession - session new: "+session);
          SFEventManager.publish(c, new SFUserEvent( session, oldSession ));
        }
      }, SFTaskService.Type.NETWORK);
    }

    /**
     * Builds a restricted registration request for the guest and registers it with the same
     * generated password that the login attempt used.
     */
    private static AuthData _guestRegistration(Context ctx, SFAppCredentials appCred, String userId, String password, SFUserData userData){
        //register user as guest
        RegistrationRestrictedRequest req = buildGuestRegistrationsRestrictReq(appCred, userId, password, userData);
        return registerUser(ctx, appCred, req);
    }
    
    /**
     * Fills a registration request from the guest id and password. The email is the userId, and
     * the password is sent twice as password and confirmation.
     */
    private static RegistrationRestrictedRequest buildGuestRegistrationsRestrictReq(SFAppCredentials appCred, String userId, String password, SFUserData userData){
    	RegistrationRestrictedRequest req = new RegistrationRestrictedRequest();
    	String fName = null;
    	String lName = null;
    	if(userData!=null){
    		fName = userData.getFirstName();
    		lName = userData.getLastName();
    	}
    	// Empty or missing names default to "guest" and "android", so the request always carries
    	// both names.
    	if(BranetecUtils.isEmpty(fName)){
    		fName = "guest";
    	}
        req.setFirstName(fName);
    	if(BranetecUtils.isEmpty(lName)){
    		lName = "android";
    	}    
    	req.setLastName(lName);
        req.setEmail(userId);
        req.setPassword(password);
        req.setConfirmPassword(password);
        // The country code is mapped from the credentials' locale country, for example a locale
        // with country US passes "US" to mapToBranetecCountry.
        req.setCountryCode(BranetecUtils.mapToBranetecCountry(appCred.getLocale().getCountry()));
        req.setSubscriptionFlag("ALL");
        req.setTermsConditionsFlag("1");    
        return req;
    }
    
    /**
     * Checks the new credentials and the current session before any network work. Any Throwable
     * from the switch is logged and rethrown as an SFException through SFExceptionManager, and the
     * database is closed in finally.
     */
    public static SFCSession switchCountry(Context ctx, SFISession curSession, SFAppCredentials newAppCred) throws SFException{
    	validateAppCreditials(newAppCred);
    	SFCSession baseSession = validateSessionFromAppOrThrow(curSession);
    	
    	sLogger.debug("Switching Country, FROM "+baseSession.getAppCredentials().getLocale().getCountry()+
    			" TO "+newAppCred.getLocale().getCountry());
    	SFDatabase cdb = null;
    	try{
	    	cdb = SFDatabase.open(ctx);
	    	return _switchAppCredentials(ctx, cdb, baseSession, newAppCred);
    	}catch(Throwable th){
	    	sLogger.debug("Error switching country", th);
	    	throw SFExceptionManager.asSFException(th, "Error switching country");
	    }finally{
    		SFDatabase.closeDB(cdb);
    	}
    }

    
    /**
     * Returns null when no session is active. It never touches the database.
     */
    public static SFCSession getActiveSession(){
		synchronized(s_lock){
			return s_activeSession;
		}
    }

    /**
     * Falls back to rebuilding the last opened session from the database. The restore runs while
     * s_lock is held, so other readers of the active session wait for it.
     */
    public static SFCSession getActiveSession(Context ctx){
		synchronized(s_lock){
			return (s_activeSession != null)?s_activeSession: _restoreLastOpenSession(ctx);
		}
    }
    
    /**
     * Reuses the base session's auth type and user id under the new credentials' key. On a cache
     * and DB miss, it trades the base session's refresh token at the new app key, secret and
     * endpoint for new tokens, and carries over the base session's user data.
     */
    static SFCSession _switchAppCredentials(Context ctx, SFDatabase cdb, SFCSession baseSession, SFAppCredentials newAppCred) throws SFSDKRuntimeException{
    	sLogger.debug("Switching credential FROM "+baseSession.getAppCredentials()+" TO "+newAppCred);
    	SFCSession session;
    	String sId = makeKey(ctx, newAppCred, baseSession.getAuthType(), baseSession.getSessionUserId());
    	session = getCachedSession(ctx, cdb, sId);
    	if(session==null){
    		sLogger.debug("No cached session with id "+sId+" found. Authenticate using baseSession's refreshToken");
	    	// The refresh request uses only the new credentials plus the old refresh token. No
	    	// password is needed to switch.
	    	SFOAuthResponse authResp = SFOAuthResource.refreshToken(ctx,
	    			newAppCred.getAppKey(), 
	    			newAppCred.getAppSecret(), 
	    			baseSession.getRefreshToken(), 
	    			newAppCred.getEnvEndpoint() 
	    			);
	    	
	    	AuthData authData = new AuthData(authResp);
			session = createNewSessionAndFillNeccessaryData(sId, ctx, newAppCred, baseSession.getAuthType(), authData, SFCSession.State.ACTIVE, baseSession.getSessionUserId(), baseSession.getUserData());
    	}else{
    		sLogger.debug("Found session "+sId+" in cache - use it");
    		// A stored session for the new key is reused as is, without refreshing its tokens.
    		session.setState(SFCSession.State.ACTIVE);
    	}
    	
    	//update  for OpenNewSession.
    	onSessionOpened(cdb.getDatabase(),  session); 
    	return session;
    }
    
    /**
     * Rejects, in order, a null session, a session that is not an SFCSession, and a closed
     * session. All three use INVALID_SESSION. Only an open SFCSession is returned, already cast.
     */
    public static final SFCSession validateSessionFromAppOrThrow(SFISession session) throws SFException{
    	if(session == null){
    		throw new SFException(SFErrorCodes.INVALID_SESSION.getErrorCode(), "Session cannot be null");
    	}
    	if(!(session instanceof SFCSession)){
    		throw new SFException(SFErrorCodes.INVALID_SESSION.getErrorCode(), "Invalid Session - Not a ISFSession object.");
    	}
		
    	if(session.isClosed()){
			throw new SFException(SFErrorCodes.INVALID_SESSION.getErrorCode(), "Invalid Session - Session has been closed.");    		
    	}
    	return (SFCSession)session;
    }
    

    /**
     * Reads the stored id under s_dbLock, so it never sees a half-done update from a queued open
     * or close task.
     */
    static String getLastLoginId(SFDatabase cdb){
    	synchronized(s_dbLock){
    		return SFAppStateManager.get(cdb.getDatabase(), LAST_LOGIN_SESSION_ID);
    	}
    }
    
    /**
     * Same locking as getLastLoginId, for the last-open id.
     */
    static String getLastOpenId(SFDatabase cdb){
    	synchronized(s_dbLock){
    		return SFAppStateManager.get(cdb.getDatabase(), LAST_OPEN_SESSION_ID);
    	}
    }
    
    
    /**
     * Clears the in-memory state synchronously, so getActiveSession reflects the closure at once,
     * while the database update runs later on a queued task.
     */
    static void onSessionClosed(final SFCSession session){
    	updateCacheOnSessionClosed(session);
    	asyncUpdateDBOnSessionClosed(session);
	}
    
    /**
     * Update in-memory states:
     * 1. If active session is the passed in one, set active session to null.
     * 2. Remove the session from the cache.
     */
    private static void updateCacheOnSessionClosed(SFCSession session){
		synchronized(s_lock){
			String sId = session.getId();
			// Compares by id, not identity, so closing any instance with the active session's id
			// clears the active slot.
			if(s_activeSession != null && s_activeSession.getId().equals(sId)){
				s_activeSession = null;
			}
    		s_sessionCache.remove(sId);
		}
    }
    
    /**
     * Update DB state:
     * 1. update session table - set state to closed.
     * 2. remove last login / last open session ids from app state if they point to this session.
     */
    static void asyncUpdateDBOnSessionClosed(final SFCSession session) {
      // Runs as a TRANSIENT task. The state update and the id removals happen in one s_dbLock
      // block. The SFSessionClosedEvent is published after the lock is released.
      SFTaskService.enqueueTask(session.getContext(), new SFITask() {
        public void runTask(Context ctx,  SFDatabase cdb) throws Throwable 
        {
          synchronized(s_dbLock) {
            updateStateBySessionId(cdb.getDatabase(), session.getId(), SFCSession.State.CLOSED);
            // Only user sessions can have been recorded as last login, so only they clear that
            // key.
            if(session.isUser()){
              removeStateForSession(cdb, LAST_LOGIN_SESSION_ID, session);
            }
            removeStateForSession(cdb, LAST_OPEN_SESSION_ID, session);
          }
          SFEventManager.publish(ctx, new SFSessionClosedEvent());
        }
      }, SFTaskService.Type.TRANSIENT);
    }
 
    
    /**
     * Throws an SFException with the INVALID_APP_CREDENTIAL code string for null credentials or an
     * empty app key, app secret or environment endpoint.
     */
    private static void validateAppCreditials(SFAppCredentials appCred) throws SFException{
    	if(appCred == null){
    		throw new SFException(SFErrorCodes.INVALID_APP_CREDENTIAL.toString(), "AppCredetial cannot be null");
    	}
	    if(BranetecUtils.isEmpty(appCred.getAppKey())){
	    	throw new SFException(SFErrorCodes.INVALID_APP_CREDENTIAL.toString(), "App key cannot be null");
	    }
	    if(BranetecUtils.isEmpty(appCred.getAppSecret())){
	    	throw new SFException(SFErrorCodes.INVALID_APP_CREDENTIAL.toString(), "App key cannot be null");
    	}
	    if(BranetecUtils.isEmpty(appCred.getEnvEndpoint())){
	    	throw new SFException(SFErrorCodes.INVALID_APP_CREDENTIAL.toString(), "EnvEnpoint cannot be null");
    	}
	    if(BranetecUtils.isEmpty(appCred.getEnvEndpoint())){
	    	throw new SFException(SFErrorCodes.INVALID_APP_CREDENTIAL.toString(), "EnvEnpoint cannot be null");
    	}
    }
    
    /**
     * Validates the credentials first. A CLIENT key has no userId part, so there is one client
     * session per package, cobrand, app key, locale and endpoint.
     */
    public static SFCSession openClientSession(Context ctx, SFAppCredentials appCred) throws SFException
    {
        validateAppCreditials(appCred);
    	sLogger.debug("Opening client session...");
        SFCSession session;

        SFDatabase cdb = null;
        try{
	        cdb = SFDatabase.open(ctx);
	       
	        String sId = makeKey(ctx, appCred, AuthType.CLIENT, null);
	        session = getCachedSession(ctx, cdb, sId);
	        // Authenticates the client only when neither the cache nor the DB has the key.
	        if(session==null){
	            AuthData authData = new AuthData(SFOAuthResource.authenticateClient(ctx,
			            appCred.getAppKey(),
			            appCred.getAppSecret(),
			            appCred.getEnvEndpoint()));
	            session = createNewSessionAndFillNeccessaryData(sId, ctx, appCred, AuthType.CLIENT, authData, SFCSession.State.ACTIVE, null, null);
	        }else{
	        	session.setState(SFCSession.State.ACTIVE);
	        }
	        //update current opened session.
	        onSessionOpened(cdb.getDatabase(), session);
        }finally{
        	SFDatabase.closeDB(cdb);
        }
        
        return session;
    }
    
    /**
     * Always authenticates afresh, does no cache lookup and does not call onSessionOpened. The
     * returned BACKGROUND session never becomes active and is never persisted. It does not
     * validate the credentials.
     */
    public static SFCSession openBackgroundClientSession(Context ctx, SFAppCredentials appCred)
    {
    	sLogger.debug("Opening background client session...");
		SFCSession session;
		String sId = makeKey(ctx, appCred, AuthType.CLIENT, null);
        AuthData authData = new AuthData(SFOAuthResource.authenticateClient(ctx,
    		            appCred.getAppKey(),
    		            appCred.getAppSecret(),
    		            appCred.getEnvEndpoint()));
		session = createNewSessionAndFillNeccessaryData(sId, ctx, appCred, AuthType.CLIENT, authData, SFCSession.State.BACKGROUND, null, null);
		return session;
    }
    
    /**
     * Builds a session from new auth data. The caller's userData is cloned, so later changes by
     * the caller do not reach the session. When userData is null, a new one holding only emailId
     * is used.
     */
    static SFCSession createNewSessionAndFillNeccessaryData(String sessionId, Context ctx, SFAppCredentials appCred, AuthType authType, AuthData authData,SFCSession.State state, String emailId, SFUserData userData){
    	SFUserData data = (userData==null)?
        		new SFUserData().setEmailAddress(emailId) : userData.clone();
    	SFCSession session = new SFCSession(sessionId, ctx, appCred, authType, authData, state, emailId, data);
    	// For PASSWORD sessions only, it makes an extra SFAccountResource call with the new
    	// session and copies the account oid, names and phone into the session's user data.
    	if(AuthType.PASSWORD.equals(authType)){
			AccountType acctType = SFAccountResource.get(session);
			session.setAccountOid(acctType.getOid());
			SFUserData udata = session.getUserData();
			udata.setFirstName(acctType.getFirstname());
			udata.setLastName(acctType.getLastname());	
			udata.setPhoneNumber(acctType.getPhone());
    	}
    	return session;
    }
    
    /**
     * Always creates a new PASSWORD session keyed by emailId, with no cache lookup, and makes it
     * active.
     */
    static synchronized SFCSession _openUserSession(Context ctx, SFDatabase cdb, SFAppCredentials appCred, AuthData authData, String emailId) {
        String sId = makeKey(ctx, appCred, AuthType.PASSWORD, emailId);

    	sLogger.debug("Opening User Session with id="+sId+".");
        SFCSession session = createNewSessionAndFillNeccessaryData(sId, ctx, appCred, AuthType.PASSWORD, authData, SFCSession.State.ACTIVE, emailId, null);

    	//update current opened session.
    	onSessionOpened(cdb.getDatabase(), session);
    	
    	return session;
    }
    
    /**
     * Queues a NETWORK task that logs in with userName and pwd through loginUser and publishes an
     * SFUserEvent with the new and previous active sessions.
     */
    public static void asyncRegisterUser(final Context ctx, final SFAppCredentials appCred, final String userName, final String pwd) {
      SFTaskService.enqueueTask(ctx, new SFITask() {
        public void runTask(Context c,  SFDatabase cdb) {         
          SFCSession oldSession = getActiveSession();
          SFCSession session = loginUser(c, cdb, appCred, userName, pwd);
          SFEventManager.publish(c, new SFUserEvent( session, oldSession ));
        }
      }, SFTaskService.Type.NETWORK);
    }
    
    /**
     * Authenticates first, so invalid credentials throw before any session or active-state change.
     */
    static SFCSession loginUser(Context ctx, SFDatabase cdb, SFAppCredentials appCred, String emailId, String pwd){
		AuthData authData = authenticateUser(ctx, appCred, emailId, pwd);
		return _openUserSession(ctx, cdb, appCred, authData, emailId);
	}
	
	/**
	 * @return AuthData built from the OAuth response
	 * @throws SFInvalidLoginCredentialException -- happens if invlid login credential
	 */
	private static AuthData authenticateUser(Context ctx, SFAppCredentials appCred, String emailId, String pwd){
        // Sends the app key, secret, endpoint and the user's email and password in one OAuth call.
        // AuthData then turns the relative expiry into an absolute time.
        SFOAuthResponse oaresp = 
    			SFOAuthResource.authenticateUser(
    					  ctx,
    					  appCred.getAppKey(),
    					  appCred.getAppSecret(),
    					  appCred.getEnvEndpoint(),
    					  emailId,
    					  pwd );		
        return new AuthData(oaresp);
	}
    
	/**
	 * Queues a NETWORK task that registers, opens the user session and publishes an SFUserEvent
	 * with the old and new active sessions.
	 */
	public static void asyncRegisterAndOpenUserSession(final Context ctx, final SFAppCredentials appCred, final RegistrationRestrictedRequest request){
      SFTaskService.enqueueTask(ctx, new SFITask() {
        public void runTask(Context c,  SFDatabase cdb) {         
          SFCSession oldSession = getActiveSession();
          SFCSession session = registerAndOpenUserSession(c, cdb, appCred, request);
          SFEventManager.publish(c, new SFUserEvent( session, oldSession ));
        }
      }, SFTaskService.Type.NETWORK);
    }
	
	/**
	 * Registers the account, then opens a PASSWORD session keyed by the request email from the
	 * auth data the registration returns.
	 */
	private static SFCSession registerAndOpenUserSession(Context ctx, SFDatabase cdb, SFAppCredentials appCred, RegistrationRestrictedRequest request){
		AuthData authData = registerUser(ctx, appCred, request);
		sLogger.debug("AuthData for newly registered user: userId="+authData.getUserId());
		SFCSession userSession = _openUserSession(ctx, cdb, appCred, authData, request.getEmail());
		// By this point userSession is already the active session, so onSessionOpened returns
		// early without further changes.
		onSessionOpened(cdb.getDatabase(), userSession);
		return userSession;
	}
	
	/**
	 * Registration is authorized by a throwaway background client session. The resulting AuthData
	 * uses the default 30-minute expiry, because this response type carries none.
	 */
	private static AuthData registerUser(Context ctx, SFAppCredentials appCred, RegistrationRestrictedRequest request){
		SFCSession clientSession = openBackgroundClientSession(ctx, appCred);
		LoginRegisterRestrictedResponse regResp = SFUserRegisterResource.registerUser(clientSession, request);
		return new AuthData(regResp);
	}
	
	/**
	 * Queues a NETWORK guest open. The userId is the given email when it is non-empty, otherwise
	 * the device-based guest id.
	 */
	public static void asyncLoginGuest(final Context ctx, final SFAppCredentials appCred, final String emailId, final String fname) {
      SFTaskService.enqueueTask(ctx, new SFITask() {
        public void runTask(Context c,  SFDatabase cdb) {         
          SFCSession oldSession = getActiveSession();
          SFUserData userData = new SFUserData();
          userData.setEmailAddress(emailId).setFirstName(fname);
          String userId = makeUserId(c, userData);
          SFCSession session = _loginOrRegisterUserAsGuest(c, cdb, appCred, userData, userId);
          SFEventManager.publish(c, new SFUserEvent( session, oldSession ));
        }
      }, SFTaskService.Type.NETWORK);
    }

    /**
     * Opens the database only for this call and closes it in finally. It returns null when no
     * usable last login exists.
     */
    public static SFCSession getLastLoginSession(Context ctx, SFAppCredentials appCred){
    	SFDatabase cdb = null;
    	try{
	    	cdb = SFDatabase.open(ctx);
	        return restoreUserSession(ctx, cdb, appCred);    	
    	}finally{
    		SFDatabase.closeDB(cdb);
    	}
    }
	
	/**
	 * Returns null when no login is recorded or when the recorded login is for a different
	 * endpoint. With identical credentials, the stored session is reactivated. With other
	 * credentials on the same endpoint, it is switched through the refresh token.
	 */
	private static SFCSession restoreUserSession(Context ctx, SFDatabase cdb, SFAppCredentials appCred){
		SFCSession session = null;
		
		// Throws SFSDKRuntimeException when a last-login id is recorded but its row is missing.
		SFCSession lastLoginSession = getLastLoginSessionFromDB(ctx, cdb);

		if(lastLoginSession==null){
			sLogger.debug("No login is recorded.");
		}
		else if(!sameEnvironment(appCred, lastLoginSession.getAppCredentials())){
			sLogger.debug("Recorded login is for different env "+lastLoginSession.getAppCredentials().getEnvEndpoint()+", not for requested "+appCred.getEnvEndpoint());
		}
		else {
        	if(lastLoginSession.getAppCredentials().equals(appCred)){
        		sLogger.debug("Found last login, opening it...");
        		lastLoginSession.setState(SFCSession.State.ACTIVE);
        	}else{
        		sLogger.debug("Last login is for different appCredential");
        		lastLoginSession = _switchAppCredentials(ctx, cdb, lastLoginSession, appCred);
        	}
        	//update current opened session.
        	onSessionOpened(cdb.getDatabase(), lastLoginSession);
        	session = lastLoginSession;
        }
		return session;
	}
	
	/**
	 * Compares only the endpoint strings. appCred1's endpoint must not be null, or equals throws.
	 */
	private static boolean sameEnvironment(SFAppCredentials appCred1, SFAppCredentials appCred2) {
		return appCred1.getEnvEndpoint().equals(appCred2.getEnvEndpoint());
	}

    /**
     * Builds the key from package, cobrand, app key, locale, endpoint and auth type, each ended by
     * ':'. For package p, cobrand c, key k, locale en_US, endpoint e, GUEST and user u, it gives
     * "[Session:packageName=p:cobrand=c:appKey=k:locale=en_US:envEndpoint=e:authType=GUEST:userId:u]".
     */
    private static String makeKey(Context ctx, SFAppCredentials appCred, AuthType authType, String userId){
        StringBuilder sb = new StringBuilder();
        sb.append(SESSION_PREFIX);
        sb.append(SESSION_PACKAGENAME).append(EQUAL).append(ctx.getPackageName()+SESSION_DEMIN);        		
        sb.append(SESSION_COBRAND).append(EQUAL).append(appCred.getCobrand()+SESSION_DEMIN);
        sb.append(SESSION_APPKEY).append(EQUAL).append(appCred.getAppKey()+SESSION_DEMIN);
        sb.append(SESSION_LOCALE).append(EQUAL).append(appCred.getLocale().toString()+SESSION_DEMIN);
        sb.append(SESSION_ENVENDPOINT).append(EQUAL).append(appCred.getEnvEndpoint()+SESSION_DEMIN);
        sb.append(SESSION_AUTHTYPE).append(EQUAL).append(authType.toString()+SESSION_DEMIN);
        // A null userId, as for CLIENT sessions, omits the user part. The user part joins with ':'
        // rather than '='.
        if(userId!=null){
        	sb.append(USER_ID).append(SESSION_DEMIN).append(userId);
        }
        sb.append(SESSION_SUFIX);
        String ret = sb.toString();    	
    	sLogger.debug("Generated SessionId: '"+ret+"'");
        return ret;
    }
    

    /**
     * Returns the userdata email when it is non-empty, otherwise the device-based guest id.
     */
    private static String makeUserId(Context ctx, SFUserData userdata){
    	return ((userdata!=null && !BranetecUtils.isEmpty(userdata.getEmailAddress()))) ? userdata.getEmailAddress():getDeviceIdAsEmail(ctx);
    }
    
    /**
     * Returns null when the intent is null or lacks the named extra. Otherwise it casts the
     * serializable extra to SFCSession and gives it the application context.
     */
    public static SFCSession getSessionFromIntent(Context ctx, Intent intent, String name){
		SFCSession session = null;
		if(intent!=null &&
    		intent.hasExtra(name)){
        	SFCSession intentSession = (SFCSession)intent.getSerializableExtra(name);
    		sLogger.debug("Got "+name+" from intent "+intentSession.getId());
        	session = intentSession.setContext(ctx.getApplicationContext());//this will make context available.
    	}
		return session;
	}
    
	/**
	 * Reads the last-open id, rebuilds that row as a session, marks it ACTIVE and makes it the
	 * active session. It returns null when no id is recorded, and closes the database in finally.
	 */
	private static SFCSession _restoreLastOpenSession(Context ctx){
    	SFDatabase cdb = null;
    	try{
	    	cdb = SFDatabase.open(ctx);
	    	SQLiteDatabase db = cdb.getDatabase();
	
	            String openSessionId = getLastOpenId(cdb);
	            if(BranetecUtils.isEmpty(openSessionId)){
	            	return null;
	            }
	            SFCSession session = new SFCSession(ctx, findDBSessionBySessionId(db, openSessionId));
	            
	            session.setState(SFCSession.State.ACTIVE);
				//update  for OpenNewSession.
				onSessionOpened(db, session);
	            return session;
	    }finally{
	    	SFDatabase.closeDB(cdb);
	    }
	}
	
    /*******
     * Opens a session in BACKGROUND state for a background process.
     * The session is cached under the session id with a background suffix.
     */
    public static SFCSession openSessionForBackgroundProcess(Context ctx, SQLiteDatabase db, String sessionId){
		// The key is the session id plus "_background", for example "abc" becomes
		// "abc_background", so this entry lives apart from the foreground one.
		String key = sessionId+"_"+BG_SESSION_CACHE_KEY_SUFFIX;
		SFCSession session = getFromCache(key);
		if(session != null){
			return session;
		}
		// On a cache miss, builds the session from its DB row and caches it. It does not call
		// onSessionOpened, so the active session and DB stay unchanged.
		SFDBSession dbSession = findDBSessionBySessionId(db, sessionId);
		sLogger.debug("CDBSession for sessionId: "+ dbSession);
		session = new SFCSession(ctx, dbSession);
        session.setState(SFCSession.State.BACKGROUND);
    	sLogger.debug("Opened background session for sessionId "+sessionId +": \n"+session);
    	addToCache(key, session);
    	return session;
    }
    
	/**
	 * Get cached session from:
	 * 1. In-memory cache
	 * 2. DB - if not in in-memory cache
	 * 3. null.
	 */
    public static SFCSession getCachedSession(Context ctx, SFDatabase cdb, String sessionId){
		
    	//get from cache
    	sLogger.debug("Trying to get cached session for "+sessionId);
		// A DB hit is returned but not cached here. The cache gains it only when the caller passes
		// it to onSessionOpened.
		SFCSession ret = getFromCache(sessionId);
    	
    	if(ret==null){
    		sLogger.debug("No in-memory cached session found for id "+sessionId+". Looking into DB...");
	    	//get from DB
    		SFDBSession dbSession = findDBSessionBySessionId(cdb.getDatabase(), sessionId);
    		if(dbSession==null){
    			sLogger.debug("No finding it in DB either.");
    			//give up
    		}else{
    			sLogger.debug("Found session in DB");
    			ret = new SFCSession(ctx, dbSession);
    		}
    	}
    	return ret;
    }
    
    /**
     * The put happens under s_lock. Because the LruCache holds five entries, adding a sixth evicts
     * the least recently used one.
     */
    private static void addToCache( String key, SFCSession session){
    	sLogger.debug("Before adding entry, cache size is "+s_sessionCache.size());
    	synchronized(s_lock){
    		s_sessionCache.put(key, session);
    	}
    	sLogger.debug("After adding entry, cache size is "+s_sessionCache.size());
    }
    
    /**
     * Rejects null. The identity check means re-opening the very same active instance neither
     * closes it nor re-persists it.
     */
    private static void onSessionOpened(SQLiteDatabase db, SFCSession session){
    	if(session==null){
    		throw new IllegalArgumentException("Cannot update null session.");
    	}
    	sLogger.debug("onSessionOpen for "+session.getId());
    	//If this is already openened, don't do anything
    	if(session == getActiveSession()){
    		sLogger.debug("Session is already the opened session.");
    		return;
    	}
		updateCacheOnSessionOpened(session);
		asyncUpdateDBOnSessionOpened(db, session);
			
    }

	/**
	 * Update in-memory states:
	 * 1. IF there was a prior opened session, close it.
	 * 2. Set new session as active session.
	 * 3. Add the new session to cache.
	 */
    static void updateCacheOnSessionOpened( SFCSession session){
    	// Calls close() on the current active session before replacing it. The check and the close
    	// run outside s_lock.
    	if(getActiveSession()!=null){
        	sLogger.debug("First close the current session");
        	getActiveSession().close();
        }
        synchronized(s_lock){
        	sLogger.debug("Setting current open to :"+session.getId());
			// The new active session is also cached under its own id, so later getCachedSession
			// calls for that key find it in memory.
			s_activeSession = session;
			addToCache(session.getId(), session);
		}
    }
    
    /**
     * Save session into CDB:
     * 1. Save/update session table with session info.
     * 2. Update app_state with last_open and optionally last_login.
     */
    static void asyncUpdateDBOnSessionOpened(final SQLiteDatabase db, final SFCSession session){
      // Runs as a TRANSIENT task. The row and the last-open id are written in one s_dbLock block,
      // and the last-login id is written only for user sessions.
      SFTaskService.enqueueTask(session.getContext(), new SFITask() {
        public void runTask(Context ctx,  SFDatabase cdb) throws Throwable 
        {
          synchronized(s_dbLock) {
            persistSession(cdb.getDatabase(), session);
            SFAppStateManager.put(cdb.getDatabase(), LAST_OPEN_SESSION_ID, session.getId());
            if(session.isUser()){
              SFAppStateManager.put(cdb.getDatabase(), LAST_LOGIN_SESSION_ID, session.getId());
            }
          }
        }
      }, SFTaskService.Type.TRANSIENT);
    }
    
    /**
     * Serializes the session to JSON, and a JSONException becomes an IllegalArgumentException. The
     * REPLACE insert on the unique session_id overwrites any earlier row, and the stored row is
     * then read back by the returned rowid.
     */
    static synchronized SFDBSession persistSession(SQLiteDatabase db, SFCSession session){
    	String dataStr;
		try {
			dataStr = session.toJSON().toString();
			sLogger.debug("Saving Session data for: "+session.getId());
		} catch (JSONException e) {
			throw new IllegalArgumentException("Error converting session to JSON.");
		}
		ContentValues cv = new ContentValues();
		cv.put(SESSION_ID, session.getId());
		cv.put(STATE, session.getState().toString());
		cv.put(DATA, dataStr);
		long rowId = db.insertWithOnConflict(TABLE_SESSION, null, cv,	SQLiteDatabase.CONFLICT_REPLACE);
		return findSessionByRowId(db, rowId);
    }

	
	/**
	 * Loads the last login session from the DB, or null if none is recorded.
	 * Throws SFSDKRuntimeException if the recorded session is missing from the session table.
	 */
    public static final SFCSession getLastLoginSessionFromDB(Context c, SFDatabase cdb) throws SFSDKRuntimeException {
    	// Returns null when no last-login id is stored. It throws when the id is stored but its
    	// row is absent.
    	sLogger.debug("Trying to get last login session.");
        String sessionId = getLastLoginId(cdb);
        if(sessionId == null){
        	sLogger.debug("No last login recored in DB.");
        	return null;
        }
        sLogger.debug("Found last login session id: "+sessionId);
        SFDBSession dbSession = findDBSessionBySessionId(cdb.getDatabase(), sessionId);
        if(dbSession==null){
        	throw new SFSDKRuntimeException("Illegal State - Session '"+sessionId+"' not found in the DB.");
        }
        return new SFCSession(c, dbSession);
        
    }
    
    
    /**
     * Persists the session, replacing any existing row with the same session id.
     */
    final static SFDBSession persistSessionFromExclusive(SQLiteDatabase db, SFCSession session){
    	// Delegates to persistSession, which takes the class lock.
    	return persistSession(db, session);
    }

    

	/**
	 * Create session table.
	 */
	public static void runV3Schema(SQLiteDatabase db){
		// A plain CREATE TABLE, so it fails if the session table already exists.
		db.execSQL(CREATE_TABLE_SESSION);
	}
	
	/**
	 * Updates only the state column and returns the number of rows changed, which is 0 when no row
	 * has that id.
	 */
	private static int updateStateBySessionId(SQLiteDatabase db, String sessionId, SFCSession.State state) {
		ContentValues cv = new ContentValues();
		cv.put(STATE, state.toString());
		return db.update(TABLE_SESSION, cv, BY_SESSION_ID, new String[]{ String.valueOf(sessionId)});
	}
		
	/**
	 * Removes the key only when it still points at this session, so closing an older session never
	 * erases the id of a newer one.
	 */
	private static void removeStateForSession(SFDatabase cdb, String stateKey, SFCSession session){
		sLogger.debug("Removing "+stateKey+" from App state.");
		synchronized(s_dbLock){
			String sId = SFAppStateManager.get(cdb.getDatabase(), stateKey);
			if(session.getId().equals(sId)){
				SFAppStateManager.remove(cdb.getDatabase(), stateKey);
			}
		}
	}

    /**
     * LruCache.get also marks a hit as most recently used, which affects what is evicted next.
     */
    private final static SFCSession getFromCache(String sessionId){
		synchronized(s_sessionCache){
			return s_sessionCache.get(sessionId);
		}
    }
	

    /**
     * Returns null when no row has that rowid. The cursor is closed in finally on every path.
     */
    private static synchronized SFDBSession findSessionByRowId(SQLiteDatabase db, long sessionRowId){
			Cursor c = null;
			try{
				c = db.rawQuery(SELECT_BY_ROWID, new String[]{ String.valueOf(sessionRowId)});
				if(!c.moveToFirst()) return null;
				return newFromCursor(c);
			} finally {
				SFDatabase.closeCursor(c);
			}		
	}

    /**
     * session_id is unique, so at most one row matches. It returns null when none does.
     */
    private static SFDBSession findDBSessionBySessionId(SQLiteDatabase db, String sessionId){
			Cursor c = null;
			try{
				c = db.rawQuery(SELECT_BY_SESSION_ID, new String[]{ String.valueOf(sessionId)});
				if(!c.moveToFirst()) return null;
				return newFromCursor(c);
			} finally {
				SFDatabase.closeCursor(c);
			}		
	}
	
    /**
     * Reads the columns by position in SELECT_FIELDS order. A state string that is not a State
     * constant makes valueOf throw IllegalArgumentException.
     */
    private static SFDBSession newFromCursor(Cursor c){
			long rowId = c.getLong(0);
			String sessionId = c.getString(1);
			SFCSession.State state = SFCSession.State.valueOf(c.getString(2));
			String data = c.getString(3);
			return new SFDBSession(rowId, sessionId, state, data);
	}
    
    static synchronized int getCacheSize(){
    	return s_sessionCache.size();
    }
    
	/**
	 * Tokens, endpoints, user ids and an absolute expiry time. toJSON and newFromJSON use the same
	 * keys, so the data round-trips through the session row.
	 */
	static class AuthData implements Serializable{
	    private static final long serialVersionUID = 6999013050527511024L;
		private static final String ACCESS_TOKEN = "accessToken";
	    private static final String EXPIRED_AT = "expiredAt";
	    private static final String NAMESPACE_USERID = "nsUserId";
	    private static final String REFRESH_TOKEN = "refreshToken";
	    private static final String REST_ENDPOINT = "restEndpoint";
	    private static final String UPLOAD_ENDPOINT = "uploadEndpoint";
	    private static final String USERID = "userId";

	    public AuthData(SFOAuthResponse resp) {
			this.m_accessToken = resp.getAccessToken();
			// expiresIn is parsed as a long and added to the current time in milliseconds. For
			// example, "3600000" at time T gives T+3600000. A non-numeric value throws
			// NumberFormatException.
			this.m_expiresAt = System.currentTimeMillis()+Long.parseLong(resp.getExpiresIn());
			this.m_nsUserid = resp.getNamespaceUserId();
			this.m_refreshToken = resp.getRefreshToken();
			this.m_restEndpoint = resp.getRestEndpoint();
			this.m_uploadEndpoint = resp.getUploadEndpoint();
			this.m_userId = resp.getUserId();
		}
	    
	    public AuthData(LoginRegisterRestrictedResponse resp) {
	    	this.m_accessToken = resp.getOAuth2AccessToken();
	    	// This response carries no expiry, so the default is added to now: 30*60*1000 =
	    	// 1,800,000 ms. The namespace user id stays null.
	    	this.m_expiresAt = System.currentTimeMillis()+DEFAULT_TOKEN_VALID_DURATION;
	    	this.m_refreshToken = resp.getOAuth2RefreshToken();
	    	this.m_restEndpoint = resp.getOpenSocialEndPoint2().toString();
	    	this.m_uploadEndpoint = resp.getUploadEndPoint2().toString();
	    	this.m_userId = resp.getUserId();
	    }
	    
	    public AuthData(String accessTokenString, Long expiredAt, String nsUserId,
				String refreshToken, String restEndpoint, String uploadEndpoint, String userId) {
			this.m_accessToken = accessTokenString;
			this.m_expiresAt = expiredAt;
			this.m_nsUserid = nsUserId;
			this.m_refreshToken = refreshToken;
			this.m_restEndpoint = restEndpoint;
			this.m_uploadEndpoint = uploadEndpoint;
			this.m_userId = userId;
		}


	    /**
	     * Writes all seven fields under the keys newFromJSON reads back.
	     */
	    JSONObject toJSON() throws JSONException{
	    	JSONObject jso = new JSONObject();
	    	JSONUtils.putString(jso, ACCESS_TOKEN, m_accessToken);
	    	JSONUtils.putLong(jso, EXPIRED_AT, m_expiresAt);
	    	JSONUtils.putString(jso, NAMESPACE_USERID, m_nsUserid);
	    	JSONUtils.putString(jso, REFRESH_TOKEN, m_refreshToken);
	    	JSONUtils.putString(jso, REST_ENDPOINT, m_restEndpoint);
	    	JSONUtils.putString(jso, UPLOAD_ENDPOINT, m_uploadEndpoint);
	    	JSONUtils.putString(jso, USERID, m_userId);
	    	return jso;
	    }

	    /**
	     * A JSONException while reading becomes an IllegalArgumentException.
	     */
	    static AuthData newFromJSON(JSONObject jso){
	    	try {
				return new AuthData(
						JSONUtils.optString(jso, ACCESS_TOKEN),
						JSONUtils.optLong(jso, EXPIRED_AT),
						JSONUtils.optString(jso, NAMESPACE_USERID),
						JSONUtils.optString(jso, REFRESH_TOKEN),
						JSONUtils.optString(jso, REST_ENDPOINT),
						JSONUtils.optString(jso, UPLOAD_ENDPOINT),
						JSONUtils.optString(jso, USERID));
			} catch (JSONException e) {
				throw new IllegalArgumentException("Error deserializing AuthData from JSON");
			}
	    }
	    
	    String getAccessToken() {
			return m_accessToken;
		}
		Long getExpiredAt() {
			return m_expiresAt;
		}
		String getNamespaceUserId() {
			return m_nsUserid;
		}
		String getRefreshToken() {
			return m_refreshToken;
		}
		String getRestEndpoint() {
			return m_restEndpoint;
		}
		String getUploadEndpoint() {
			return m_uploadEndpoint;
		}
		
		String getUserId() {
			return m_userId;
		}

	    
	    private String m_accessToken;
	    private Long m_expiresAt;
	    private String m_nsUserid;
	    private String m_refreshToken;
	    private String m_restEndpoint;
	    private String m_uploadEndpoint;
		private String m_userId;
		/**
		 * Expiry used for registration responses: 30*60*1000 = 1,800,000 ms.
		 */
		private static long DEFAULT_TOKEN_VALID_DURATION = 30*60*1000L;//30 mins
	    
	    public String toString(){
	    	StringBuilder sb = new StringBuilder();
	    	sb.append("accessToken=").append(m_accessToken).append("; ");
	    	sb.append("refreshToken=").append(m_refreshToken).append("; ");
	    	sb.append("expiredIn=").append(m_expiresAt).append("; ");
	    	sb.append("nsUserId=").append(m_nsUserid).append("; ");
	    	sb.append("restEndpoint=").append(m_restEndpoint).append("; ");
	    	sb.append("uploadEndpoint=").append(m_uploadEndpoint).append("; ");
	    	sb.append("userId=").append(m_userId).append(". ");
	    	return sb.toString();
	    }
	    
		/**
		 * Combines all seven fields, treating null as 0, consistently with equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((m_accessToken == null) ? 0 : m_accessToken.hashCode());
			result = prime * result + ((m_expiresAt == null) ? 0 : m_expiresAt.hashCode());
			result = prime * result + ((m_nsUserid == null) ? 0 : m_nsUserid.hashCode());
			result = prime * result + ((m_refreshToken == null) ? 0 : m_refreshToken.hashCode());
			result = prime * result + ((m_restEndpoint == null) ? 0 : m_restEndpoint.hashCode());
			result = prime * result + ((m_uploadEndpoint == null) ? 0 : m_uploadEndpoint.hashCode());
			result = prime * result + ((m_userId == null) ? 0 : m_userId.hashCode());
			return result;
		}

		/**
		 * Two instances are equal only when they have the same class and all seven fields are
		 * equal, with null matching null.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AuthData other = (AuthData) obj;
			if (m_accessToken == null) {
				if (other.m_accessToken != null)
					return false;
			} else if (!m_accessToken.equals(other.m_accessToken))
				return false;
			if (m_expiresAt == null) {
				if (other.m_expiresAt != null)
					return false;
			} else if (!m_expiresAt.equals(other.m_expiresAt))
				return false;
			if (m_nsUserid == null) {
				if (other.m_nsUserid != null)
					return false;
			} else if (!m_nsUserid.equals(other.m_nsUserid))
				return false;
			if (m_refreshToken == null) {
				if (other.m_refreshToken != null)
					return false;
			} else if (!m_refreshToken.equals(other.m_refreshToken))
				return false;
			if (m_restEndpoint == null) {
				if (other.m_restEndpoint != null)
					return false;
			} else if (!m_restEndpoint.equals(other.m_restEndpoint))
				return false;
			if (m_uploadEndpoint == null) {
				if (other.m_uploadEndpoint != null)
					return false;
			} else if (!m_uploadEndpoint.equals(other.m_uploadEndpoint))
				return false;
			if (m_userId == null) {
				if (other.m_userId != null)
					return false;
			} else if (!m_userId.equals(other.m_userId))
				return false;
			return true;
		}
	}
}
