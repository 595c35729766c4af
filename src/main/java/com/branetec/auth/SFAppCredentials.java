/*
 * Immutable, serializable app credentials (key, secret, environment endpoint, locale and cobrand),
 * checked in the constructor and converted to and from a flat JSONObject keyed by the public
 * constants. toJSON writes the locale as language_country, and newFromJSON splits that string back
 * before calling the constructor. Both paths therefore pass the same checks and the same cobrand
 * default. toString, equals and hashCode cover the same five fields.
 */
package com.branetec.auth;

import com.branetec.android.util.JSONUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.BranetecUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SFAppCredentials implements Serializable {
	private static final long serialVersionUID = -4467739036161915522L;
	private static SFLogger sLogger = SFLogger.getInstance(
			SFAppCredentials.class.getName());

	/**
	 * These key names are shared by toJSON, newFromJSON, toString and the constructor checks, so
	 * renaming one changes the stored JSON format.
	 */
	public static final String ENV_ENDPOINT = "envEndpoint";
	public static final String APP_KEY = "appKey";
	public static final String APP_SECRET = "appSecret";
	public static final String COBRAND = "cobrand";
	public static final String LOCALE ="locale";

	public static final String DEFAULT_COBRAND="branetec";

	private final String m_envEndpoint;
	private final String m_appKey;
	private final String m_appSecret;
	private final String m_cobrand;
	private final Locale m_locale;

	/**
	 * Key, secret, endpoint and locale each go through BranetecUtils.verifyNotNull under their
	 * JSON key name. Cobrand is checked only after DEFAULT_COBRAND has replaced it wherever
	 * BranetecUtils.isEmpty reports it empty.
	 */
	public SFAppCredentials(String appKey, String appSecret, String envEndPoint, Locale locale, String cobrand){
		BranetecUtils.verifyNotNull(APP_KEY, appKey);
		BranetecUtils.verifyNotNull(APP_SECRET, appSecret);
		BranetecUtils.verifyNotNull(ENV_ENDPOINT, envEndPoint);
		BranetecUtils.verifyNotNull(LOCALE, locale);
		//Fall back to the branetec cobrand when none is given
		if(BranetecUtils.isEmpty(cobrand)){
			cobrand=DEFAULT_COBRAND;
		}
		BranetecUtils.verifyNotNull(COBRAND, cobrand);

		m_appKey = appKey;
		m_appSecret = appSecret;
		m_envEndpoint = envEndPoint;
		m_locale =  locale;
		m_cobrand = cobrand;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();

		JSONUtils.putString(jo,APP_KEY, m_appKey);
		JSONUtils.putString(jo,APP_SECRET, m_appSecret);
		JSONUtils.putString(jo,ENV_ENDPOINT, m_envEndpoint);
		// Only language and country are stored, so any variant is dropped: Locale("en", "US")
		// becomes "en_US" and Locale("fr", "") becomes "fr_".
		String locale = m_locale.getLanguage() + "_" + m_locale.getCountry();
		JSONUtils.putString(jo, LOCALE, locale);
		JSONUtils.putString(jo,COBRAND, m_cobrand);

		return jo;
	}

	public static SFAppCredentials newFromJSON(JSONObject jo) {
		sLogger.debug("AppCredental json for appKey: " + JSONUtils.optString(jo,APP_KEY));
		String appKey = JSONUtils.optString(jo,APP_KEY);
		String appSecret = JSONUtils.optString(jo,APP_SECRET);
		String envEndpoint = JSONUtils.optString(jo,ENV_ENDPOINT);
		sLogger.debug("Locale string " + JSONUtils.optString(jo,LOCALE));
		// keep the empty country of a stored "lang_" value
		String[] LangCountryPair = JSONUtils.optString(jo,LOCALE).split("_", -1);
		// For "en_US" the pair is ["en", "US"], which rebuilds the language and country that
		// toJSON wrote.
		Locale locale = new Locale(LangCountryPair[0], LangCountryPair[1]);
		String cobrand = JSONUtils.optString(jo,COBRAND);
		// Because this goes through the constructor, an empty stored cobrand comes back as
		// DEFAULT_COBRAND.
		return new SFAppCredentials(appKey, appSecret, envEndpoint, locale, cobrand);
	}

	public String getAppKey() {
		return m_appKey;
	}

	public String getAppSecret() {
		return m_appSecret;
	}

	public String getEnvEndpoint() {
		return m_envEndpoint;
	}

	public String getCobrand() {
		return m_cobrand;
	}

	/**
	 * Returns a fresh Locale built from language and country, so callers never share the stored
	 * instance and no variant carries over.
	 */
	public Locale getLocale(){
		return new Locale(m_locale.getLanguage(), m_locale.getCountry());
	}

	public String toString(){
		String str =APP_KEY+"="+m_appKey+"; ";
		// The secret is masked as *** so the string can go into logs, as SFSessionState's debug
		// output does.
		str+=APP_SECRET+"="+"***"+"; ";
		str+=ENV_ENDPOINT+"="+m_envEndpoint+"; ";
		str+=COBRAND+"="+m_cobrand+";";
		str+=LOCALE+"="+m_locale+".";
		return str;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_appKey == null) ? 0 : m_appKey.hashCode());
		result = prime * result
				+ ((m_appSecret == null) ? 0 : m_appSecret.hashCode());
		result = prime * result + ((m_cobrand == null) ? 0 : m_cobrand.hashCode());
		result = prime * result
				+ ((m_envEndpoint == null) ? 0 : m_envEndpoint.hashCode());
		result = prime * result + ((m_locale == null) ? 0 : m_locale.hashCode());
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
		SFAppCredentials other = (SFAppCredentials) obj;
		if (m_appKey == null) {
			if (other.m_appKey != null)
				return false;
		} else if (!m_appKey.equals(other.m_appKey))
			return false;
		if (m_appSecret == null) {
			if (other.m_appSecret != null)
				return false;
		} else if (!m_appSecret.equals(other.m_appSecret))
			return false;
		if (m_cobrand == null) {
			if (other.m_cobrand != null)
				return false;
		} else if (!m_cobrand.equals(other.m_cobrand))
			return false;
		if (m_envEndpoint == null) {
			if (other.m_envEndpoint != null)
				return false;
		} else if (!m_envEndpoint.equals(other.m_envEndpoint))
			return false;
		// Two locales match when their country and language are equal; no other Locale part is
		// compared here.
		if (m_locale == null) {
			if (other.m_locale != null)
				return false;
		} else if (!m_locale.getCountry().equals(other.m_locale.getCountry()))
			return false;
		else if (!m_locale.getLanguage().equals(other.m_locale.getLanguage()))
			return false;
		return true;
	}
}
