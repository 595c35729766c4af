/*
 * Represents an authenticated session: app credentials, OAuth auth data, auth type, lifecycle
 * state, account id and user data. It is built either from explicit values or from a persisted
 * SFDBSession whose data is a JSON object, and toJSON writes the same keys back. Access tokens are
 * refreshed lazily, only when the token has expired and the session is ACTIVE, and moving to
 * ACTIVE also refreshes an expired token. close marks the session CLOSED and notifies
 * SFISessionManager once. The context is transient, so after Java deserialization it is null until
 * setContext is called.
 */
package com.branetec.internal.datamodel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.branetec.android.util.JSONUtils;
import com.branetec.auth.SFAppCredentials;
import com.branetec.auth.SFISession;
import com.branetec.checkout.SFUserData;
import com.branetec.internal.api.SFOAuthResource;
import com.branetec.internal.core.data.SFOAuthResponse;
import com.branetec.util.SFLogger;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SFCSession implements SFISession, Serializable {
	private static final long serialVersionUID = -1378524299598097855L;
	private static SFLogger sLogger = SFLogger.getInstance(SFCSession.class.getName());

	// Serialization/deserialization property names
	private final String SESSION_ID = "sessionId";
	/**
	 * JSON keys shared by toJSON and the SFDBSession constructor; LOCALE is never written or read,
	 * and because these are instance fields they also take part in hashCode and equals.
	 */
	private final String APP_CREDENTIALS = "appCredentials";
	private final String LOCALE = "locale";
	private final String AUTH_DATA = "authData";
	private final String AUTH_TYPE = "authType";
	private final String SESSION_STATE = "state";
	private final String ACCOUNT_OID = "accountOid";
	private final String SESSION_USER_ID = "emailId";
	private final String USER_DATA = "userData";

	// Data
	private final String m_id;
	private final String m_sessionUserId;
	private final SFAppCredentials m_appCred;
	/**
	 * Not serialized; the constructors keep the application context, not the passed one.
	 */
	private transient Context m_context;
	/**
	 * Replaced as a whole on every token refresh, so readers see either the old or the new auth
	 * data.
	 */
	private SFISessionManager.AuthData m_authData;
	private final SFISessionManager.AuthType m_authType;
	private String m_accountOid;
	private State m_state;
	private SFUserData m_userData;

	/**
	 * Also points the process default locale and app resources at the credentials' locale;
	 * m_accountOid stays null until setAccountOid is called.
	 */
	SFCSession(final String sessionId, final Context ctx, final SFAppCredentials appCred,
			final SFISessionManager.AuthType authType, final SFISessionManager.AuthData authData, final State state,
			final String sessionUserId, final SFUserData userData) {
		m_id = sessionId;
		m_context = ctx.getApplicationContext();
		m_appCred = appCred;
		m_authData = authData;
		m_sessionUserId = sessionUserId;
		m_userData = userData;

		setLocale(ctx, appCred.getLocale());
		m_authType = authType;
		m_state = state;
	}

	/**
	 * Id and state come from dbSession itself, not from the JSON, and unlike the other constructor
	 * this one does not apply the locale. Malformed data raises IllegalArgumentException without
	 * the JSON cause.
	 */
	SFCSession(final Context ctx, final SFDBSession dbSession) {
		sLogger.debug("Creating new session from dbSession " + dbSession.getSessionId() + "\n");
		sLogger.debug("Session data=" + dbSession.getData());
		JSONObject jso;
		try {
			jso = new JSONObject(dbSession.getData());
		} catch (JSONException e) {
			throw new IllegalArgumentException("Error creating JSONObject from DB Session data");
		}
		SFAppCredentials appCred = SFAppCredentials.newFromJSON(JSONUtils.optJSONObject(jso, APP_CREDENTIALS));
		SFISessionManager.AuthData authData = SFISessionManager.AuthData.newFromJSON(JSONUtils.optJSONObject(jso,
				AUTH_DATA));
		SFUserData userData = null;
		// Any failure reading persisted user data is ignored and leaves the session with no user
		// data.
		try {
			userData = SFUserData.newFromPersistedJSON(JSONUtils.optJSONObject(jso, USER_DATA));
		} catch (Exception e) {
			// do nothing
		}
		// Enum valueOf throws IllegalArgumentException if the stored name matches no AuthType
		// constant.
		SFISessionManager.AuthType authType = SFISessionManager.AuthType
				.valueOf(JSONUtils.optString(jso, AUTH_TYPE));
		m_context = ctx.getApplicationContext();
		m_id = dbSession.getSessionId();
		m_authData = authData;
		m_appCred = appCred;
		m_authType = authType;
		m_state = dbSession.getState();
		m_accountOid = JSONUtils.optString(jso, ACCOUNT_OID);
		m_sessionUserId = JSONUtils.optString(jso, SESSION_USER_ID);
		m_userData = userData;
	}

	@Override
	public void close() {
		sLogger.debug("Closing session " + m_id);
		if (!isClosed()) {
			setState(State.CLOSED);
			SFISessionManager.onSessionClosed(this);
		}
	}

	@Override
	public synchronized String getAccessToken() {
		if (needRefresh()) {
			refreshToken();
		}
		return m_authData.getAccessToken();
	}

	@Override
	public synchronized void refreshToken() {
		SFOAuthResponse oauthResp = SFOAuthResource.refreshToken(this);
		m_authData = new SFISessionManager.AuthData(oauthResp);
	}

	/**
	 * Refreshes before assigning the state, so if the refresh throws the session keeps its
	 * previous state.
	 */
	synchronized SFCSession setState(final State state) {
		sLogger.debug("Setting state " + state + " for " + getId());
		if (State.ACTIVE.equals(state) && isExpired()) {
			refreshToken();
		}
		m_state = state;
		return this;
	}

	/**
	 * Writes id and state even though the SFDBSession constructor takes them from the SFDBSession;
	 * user data is left out when null, which that constructor reads back as null.
	 */
	JSONObject toJSON() throws JSONException {
		JSONObject jso = new JSONObject();
		JSONUtils.putString(jso, SESSION_ID, m_id);
		jso.put(APP_CREDENTIALS, m_appCred.toJSON());
		jso.put(AUTH_DATA, m_authData.toJSON());
		JSONUtils.putString(jso, SESSION_STATE, m_state.toString());
		JSONUtils.putString(jso, AUTH_TYPE, m_authType.toString());
		JSONUtils.putString(jso, ACCOUNT_OID, m_accountOid);
		JSONUtils.putString(jso, SESSION_USER_ID, m_sessionUserId);
		if (m_userData != null) {
			jso.put(USER_DATA, m_userData.toJSONForPersistence());
		}
		return jso;
	}

	/**
	 * Changes the JVM-wide default Locale and the shared application Resources configuration, so
	 * it affects the whole app, not just this session.
	 */
	private synchronized SFCSession setLocale(final Context ctx, final Locale locale) {
		sLogger.debug("Pointing resource to " + locale);
		Resources res = ctx.getApplicationContext().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = new Configuration();
		conf.locale = locale;
		// Set both the default locale and the resource configuration.
		Locale.setDefault(locale);
		res.updateConfiguration(conf, dm);
		return this;
	}

	public String getId() {
		return m_id;
	}

	public Context getContext() {
		return m_context;
	}

	@Override
	public synchronized boolean isClosed() {
		return m_state.equals(State.CLOSED);
	}

	@Override
	public synchronized boolean isActive() {
		return m_state.equals(State.ACTIVE);
	}

	@Override
	public boolean isExpired() {
		return System.currentTimeMillis() >= m_authData.getExpiredAt();
	}

	@Override
	public boolean isGuest() {
		return SFISessionManager.AuthType.GUEST.equals(m_authType);
	}

	@Override
	public boolean isClient() {
		return SFISessionManager.AuthType.CLIENT.equals(m_authType);
	}

	@Override
	public boolean isUser() {
		return SFISessionManager.AuthType.PASSWORD.equals(m_authType);
	}

	public SFISessionManager.AuthType getAuthType() {
		return m_authType;
	}

	@Override
	public String getApiEndpoint() {
		return m_authData.getRestEndpoint();
	}

	public synchronized State getState() {
		return m_state;
	}

	@Override
	public synchronized String getUploadEndpoint() {
		return m_authData.getUploadEndpoint();
	}

	public synchronized String getAccountOid() {
		return m_accountOid;
	}

	/**
	 * Returns this so setters can be chained.
	 */
	public synchronized SFCSession setAccountOid(final String accountOid) {
		m_accountOid = accountOid;
		return this;
	}

	public String getSessionUserId() {
		return m_sessionUserId;
	}

	@Override
	public SFAppCredentials getAppCredentials() {
		return m_appCred;
	}

	public String getRefreshToken() {
		return m_authData.getRefreshToken();
	}

	public synchronized SFCSession setUserData(final SFUserData userData) {
		m_userData = userData;
		return this;
	}

	/**
	 * Unlike the constructors, stores ctx as given rather than its application context; needed
	 * after deserialization, since m_context is transient.
	 */
	synchronized SFCSession setContext(Context ctx) {
		m_context = ctx;
		return this;
	}

	public SFUserData getUserData() {
		return m_userData;
	}

	/**
	 * Both conditions are required, so a paused or closed session never triggers a network
	 * refresh.
	 */
	private boolean needRefresh() {
		return isExpired() && State.ACTIVE.equals(getState());
	}

	/**
	 * Returns a copy made by a JSON round trip, so callers cannot change this session's auth data;
	 * returns null if serialization fails.
	 */
	SFISessionManager.AuthData getAuthData() {
		SFISessionManager.AuthData ret = null;
		try {
			ret = SFISessionManager.AuthData.newFromJSON(m_authData.toJSON());
		} catch (JSONException e) {
			sLogger.debug("Error recreating authData");
		}
		return ret;
	}

	/**
	 * The nine key-name constants hold the same strings in every instance, so they add the same
	 * amount to every hash. The mutable state, account id, auth data and user data are included,
	 * so the hash changes after setState, setAccountOid, setUserData or refreshToken. The context
	 * is excluded.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (ACCOUNT_OID == null ? 0 : ACCOUNT_OID.hashCode());
		result = prime * result + (APP_CREDENTIALS == null ? 0 : APP_CREDENTIALS.hashCode());
		result = prime * result + (AUTH_DATA == null ? 0 : AUTH_DATA.hashCode());
		result = prime * result + (AUTH_TYPE == null ? 0 : AUTH_TYPE.hashCode());
		result = prime * result + (LOCALE == null ? 0 : LOCALE.hashCode());
		result = prime * result + (SESSION_ID == null ? 0 : SESSION_ID.hashCode());
		result = prime * result + (SESSION_STATE == null ? 0 : SESSION_STATE.hashCode());
		result = prime * result + (SESSION_USER_ID == null ? 0 : SESSION_USER_ID.hashCode());
		result = prime * result + (USER_DATA == null ? 0 : USER_DATA.hashCode());
		result = prime * result + (m_accountOid == null ? 0 : m_accountOid.hashCode());
		result = prime * result + (m_appCred == null ? 0 : m_appCred.hashCode());
		result = prime * result + (m_authData == null ? 0 : m_authData.hashCode());
		result = prime * result + (m_authType == null ? 0 : m_authType.hashCode());
		result = prime * result + (m_id == null ? 0 : m_id.hashCode());
		result = prime * result + (m_sessionUserId == null ? 0 : m_sessionUserId.hashCode());
		result = prime * result + (m_state == null ? 0 : m_state.hashCode());
		result = prime * result + (m_userData != null ? m_userData.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SFCSession other = (SFCSession) obj;
		if (ACCOUNT_OID == null) {
			if (other.ACCOUNT_OID != null)
				return false;
		} else if (!ACCOUNT_OID.equals(other.ACCOUNT_OID))
			return false;
		if (APP_CREDENTIALS == null) {
			if (other.APP_CREDENTIALS != null)
				return false;
		} else if (!APP_CREDENTIALS.equals(other.APP_CREDENTIALS))
			return false;
		if (AUTH_DATA == null) {
			if (other.AUTH_DATA != null)
				return false;
		} else if (!AUTH_DATA.equals(other.AUTH_DATA))
			return false;
		if (AUTH_TYPE == null) {
			if (other.AUTH_TYPE != null)
				return false;
		} else if (!AUTH_TYPE.equals(other.AUTH_TYPE))
			return false;
		if (LOCALE == null) {
			if (other.LOCALE != null)
				return false;
		} else if (!LOCALE.equals(other.LOCALE))
			return false;
		if (SESSION_ID == null) {
			if (other.SESSION_ID != null)
				return false;
		} else if (!SESSION_ID.equals(other.SESSION_ID))
			return false;
		if (SESSION_STATE == null) {
			if (other.SESSION_STATE != null)
				return false;
		} else if (!SESSION_STATE.equals(other.SESSION_STATE))
			return false;
		if (SESSION_USER_ID == null) {
			if (other.SESSION_USER_ID != null)
				return false;
		} else if (!SESSION_USER_ID.equals(other.SESSION_USER_ID))
			return false;
		if (USER_DATA == null) {
			if (other.USER_DATA != null)
				return false;
		} else if (!USER_DATA.equals(other.USER_DATA))
			return false;
		if (m_accountOid == null) {
			if (other.m_accountOid != null)
				return false;
		} else if (!m_accountOid.equals(other.m_accountOid))
			return false;
		if (m_appCred == null) {
			if (other.m_appCred != null)
				return false;
		} else if (!m_appCred.equals(other.m_appCred))
			return false;
		if (m_authData == null) {
			if (other.m_authData != null)
				return false;
		} else if (!m_authData.equals(other.m_authData))
			return false;
		if (m_authType != other.m_authType)
			return false;
		if (m_id == null) {
			if (other.m_id != null)
				return false;
		} else if (!m_id.equals(other.m_id))
			return false;
		if (m_sessionUserId == null) {
			if (other.m_sessionUserId != null)
				return false;
		} else if (!m_sessionUserId.equals(other.m_sessionUserId))
			return false;
		if (m_state != other.m_state)
			return false;
		if (m_userData == null) {
			if (other.m_userData != null)
				return false;
		} else if (!m_userData.equals(other.m_userData))
			return false;
		return true;
	}

	/**
	 * ACTIVE enables lazy token refresh, BACKGROUND keeps the token without refreshing it, and
	 * CLOSED is set by close.
	 */
	enum State {
		ACTIVE, BACKGROUND, CLOSED;
	}
}
