/*
 * Fetches a Base64 session key over HTTPS from Config.HostName, keeps it in static fields for up
 * to three days, and turns it into MQTT credentials. The key decodes to "password:secret". The
 * secret is the Authcode key for both the username and the client id. The caller sets imei and
 * uuid first, and getAuthInfo must run before generateClientId because it sets secretKey. The
 * clear methods reset the static caches and the file-backed WS address cache.
 */
package com.yunos.baseservice.cmns_client.client;

import android.net.SSLCertificateSocketFactory;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.yunos.baseservice.cmns_client.cache.FileCache;
import com.yunos.baseservice.cmns_client.config.Config;
import com.yunos.baseservice.cmns_client.utils.Authcode;
import com.yunos.baseservice.cmns_client.utils.SystemTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthen {
    private String oauthToken = "";
    private String secretKey = "";
    private String uuid = "";
    private String imei = "";
    private String appkey = "";

    /**
     * Durations in milliseconds, compared against SystemClock.elapsedRealtime; for example 72 * 60
     * * 60 * 1000 = 259,200,000.
     */
    public static final long SESSION_CACHE_EXPIRED = 72 * 60 * 60 * 1000; //3 days
    public static final long TOKEN_CACHE_EXPIRED = 24 * 60 * 60 * 1000;  // 1 day
    public static final long IP_CACHE_EXPIRED = 7 * 24 * 60 * 60 * 1000; // 1 week
    public static final String IP_CACHE = "ipCacheFile.cache";
    public static final String DEVTOK_CACHE = "devtok.cache";
    /**
     * Static, so all instances share one cache. A session key is reused while elapsedRealtime <
     * sessionKeyBirth + SESSION_CACHE_EXPIRED. In this class tokenCache is only ever cleared.
     */
    public static String sessionKeyCache = null;
    public static long sessionKeyBirth = 0;
    public static String tokenCache = null;
    public static long tokenBirth = 0;

    private String TAG = LoginStatus.TAG;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getUuid() {
        return uuid;
    }
    public String getOauthToken() {
        return oauthToken;
    }
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getAppkey() {
        return appkey;
    }
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    /**
     * Only imei is checked: anything except "" or "false" passes, and uuid is ignored.
     */
    public boolean authenticate() {
        return !(imei.equals("") || imei.equals("false"));
    }

    /**
     * Calls getSessionKey up to three times back to back with no delay. For example "", "", ""
     * reaches i == 3, which clears the session and WS address caches and returns null. The first
     * non-empty key goes to createAuth, which can still return null.
     */
    public JSONObject getAuthInfo() {
        String sessionKey = "";

        for (int i = 0; i <= 3; i++) {
            if (i == 3) {
                SystemTools.DebugLog("sessionKey == " + sessionKey + ",return....");
                clearSessionCache();
                clearWsIpCache();
                return null;
            } else {
                sessionKey = getSessionKey();
                if (!sessionKey.equals("")) break;
            }
        }
        return createAuth(sessionKey);
    }

    public JSONObject createAuth(String sessionkey) {

        JSONObject jsonObject = null;

        if (sessionkey == null || sessionkey.equals("")) {
            SystemTools.DebugLog("createAuth, SessionKey is " + sessionkey);
            return null;
        } else {
                // Splitting on ':' turns a decoded "abc:def" into password "abc" and secret "def".
                // Pieces after index 1 are ignored, and fewer than two pieces makes this return
                // null.
                String sessionKey = new String(Base64.decode(sessionkey, Base64.NO_WRAP));
                String[] splits = sessionKey.split(":");
                if(splits.length < 2) {
                        SystemTools.DebugLog("sessionkey length = " + splits.length);
                        return null;
                } else {
                    SystemTools.DebugLog("LoginStatus.AccountToken set = " + !"".equals(LoginStatus.AccountToken));
                    // The username plaintext is fingerPrint:packageName::AccountToken, encoded
                    // with the secret; an empty AccountToken leaves it ending in "::". The secret
                    // is kept in secretKey for generateClientId.
                    String preStr = LoginStatus.fingerPrint + ":" + LoginStatus.packageName + "::" + LoginStatus.AccountToken;
                    secretKey = splits[1];
                    String userName = Authcode.authcodeEncode(preStr, splits[1]);
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("username", userName);
                        jsonObject.put("password", splits[0]);
                        jsonObject.put("secretKey", splits[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }

        return jsonObject;
    }
    /**
     * A cached key still inside its three days is only re-checked with isSessionValid. If that
     * check fails, the caches are cleared and "" is returned without a request. Otherwise an HTTPS
     * GET runs with 30 s connect and read timeouts. Only a 200 response with a Base64-decodable,
     * non-empty body is cached and returned. Every other outcome returns "" and clears
     * LoginStatus.isConnecting.
     */
    public String getSessionKey() {
        if (sessionKeyCache != null && SystemClock.elapsedRealtime() < sessionKeyBirth + SESSION_CACHE_EXPIRED) {
            String sessionKey = sessionKeyCache;
            boolean isValid = isSessionValid(sessionKey);
            if(isValid) return sessionKey;
            else {
                clearSessionCache();
                clearWsIpCache();
            }
        } else {
            try {
                URL httpUrl = new URL("https://" + Config.HostName + ":443/cmtp_session2");
                HttpsURLConnection httpsConn = (HttpsURLConnection) httpUrl.openConnection();

                    httpsConn.setConnectTimeout(30000);
                    httpsConn.setReadTimeout(30000);
                    httpsConn.setRequestMethod("GET");
                    httpsConn.setDoInput(true);
                    // The same fixed Host header is sent whatever address Config.HostName holds.
                    httpsConn.setRequestProperty("Host", "cmns.mobile.aliyun.com");

                    // private test hosts are reached without certificate checks
                    if (Config.HostName.startsWith("10.")) {
                        SSLSocketFactory sf =
                            SSLCertificateSocketFactory.getInsecure(0, null);
                    httpsConn.setSSLSocketFactory(sf);

                    httpsConn.setHostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String host, SSLSession session) {
                        return true;
                    }
                });
            } else {
                // The certificate is checked against two fixed names rather than the URL host, so
                // an address from Config.HostName passes if the certificate covers either name.
                httpsConn.setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String host, SSLSession session) {
                            BrowserCompatHostnameVerifier hv =
                                new BrowserCompatHostnameVerifier();
                            SystemTools.DebugLog("yunos.com " + hv.verify("my.yunos.com",
                                        session));
                            SystemTools.DebugLog("aliyun.com " + hv.verify(
                                        "cmns.mobile.aliyun.com", session));
                            return (hv.verify("my.yunos.com", session) || hv.verify(
                                        "cmns.mobile.aliyun.com", session));
                }
            });
        }

        int responseCode = httpsConn.getResponseCode();
        SystemTools.DebugLog("responseCode " + responseCode);
        if (responseCode == 200) {

            try {
                InputStream ins = httpsConn.getInputStream();
                InputStreamReader is = new InputStreamReader(ins);
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(is);
                // Lines are concatenated without their line breaks, so a key split across lines is
                // joined back together.
                String read = br.readLine();

                while (read != null) {
                    sb.append(read);
                    read = br.readLine();
                }
                String sessionKey = sb.toString();
                if (sessionKey.equals("")) {
                                SystemTools.DebugLog("sessionKey is empty ");
                } else {
                                boolean isValid = isSessionValid(sessionKey);
                                if (isValid) {
                                    sessionKeyCache = sessionKey;
                                                    sessionKeyBirth = SystemClock.elapsedRealtime();
                                                    SystemTools.DebugLog("sessionKey length === "
                                                            + sessionKey.length());
                    return sessionKey;
                }
            }
            } catch (SSLException e) {
                    Log.e(TAG, "ssl handshake error:" + e);
            } catch (IOException e) {
                    Log.e(TAG, "get response error:" + e);
            }
        }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "getSession error:" + e);
        } catch (IOException e) {
            Log.e(TAG, "getSession error:" + e);
        }
    }
          LoginStatus.isConnecting = false;
          return "";
    }

    /**
     * Valid only means Base64 NO_WRAP decoding does not throw. The decoded content is not checked,
     * so createAuth can still reject a key without a colon.
     */
    public boolean isSessionValid(String sessionKey) {
        boolean res = false;
        try {
            Base64.decode(sessionKey, Base64.NO_WRAP);
                res = true;
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG, "Session is not valid:" + e);
        }
        return res;
    }

    /**
     * The client id is imei, with ":" and uuid appended only when uuid is exactly 32 ASCII letters
     * or digits. A 31-character uuid leaves imei alone, and checkUuid also blanks the uuid field.
     * The result is encoded with secretKey, which is "" until createAuth has run.
     */
    public String generateClientId() {
        String ClientId = this.imei;
        checkUuid(uuid);
        if (!uuid.equals("")) {
            ClientId = ClientId+":"+uuid;
        }

        SystemTools.DebugLog("ClientId :" + ClientId);
        return Authcode.authcodeEncode(ClientId, this.secretKey);
    }

    /**
     * Callers rely on the side effect: a non-matching uuid is cleared in the field itself, not
     * just in the returned value.
     */
    public String checkUuid(String uuid) {

        String regexp = "[A-Za-z0-9]{32}";

        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(uuid);

        if (!matcher.matches()) {
            this.uuid = "";
        }

        return this.uuid;
    }

    public void clearSessionCache() {
        sessionKeyCache  = null;
        sessionKeyBirth = 0;
    }

    public void clearTokenCache() {
        tokenCache  = null;
        tokenBirth = 0;
    }

    /**
     * Clears the file-backed cache of WS addresses (IP_CACHE, one-week expiry) through FileCache.
     */
    public void clearWsIpCache() {
        FileCache wsipCacheFile = new FileCache(IP_CACHE,IP_CACHE_EXPIRED);
        wsipCacheFile.clear();
    }

    /**
     * imei is left unchanged, so authenticate still passes afterwards.
     */
    public void initPropertype() {
        uuid = "";
        oauthToken = "";
        secretKey = "";
        appkey = "";
    }
}
