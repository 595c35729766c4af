/*
 * Holds one environment's endpoint URL, key and secret, set once by the constructor and only read
 * afterwards through the getters.
 */
package com.branetec.util;

public class SFEnvKeyInfo
{
	private String m_key = null;
	private String m_secret = null;
	private String m_urlEndpoint = null;
	public SFEnvKeyInfo(String urlEndpoint, String key, String secret)
	{
		m_urlEndpoint = urlEndpoint;
		m_key = key;
		m_secret = secret;
	}
	
	public String getUrlEndpoint() {
		return m_urlEndpoint;
	}
	public String getKey() {
		return m_key;
	}
	public String getSecret() {
		return m_secret;
	}
	
}
