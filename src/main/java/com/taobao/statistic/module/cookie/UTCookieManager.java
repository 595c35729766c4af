/*
 * Stores tracking key/value pairs in the WebView cookie store under one cookie named utkey, and
 * writes a session id cookie named utsid. updateUTCookie reduces a URL to its scheme and host with
 * getAddress, reads that address's cookies and passes them to mergeUTCookie, which overlays the
 * new pairs on the stored ones. It then writes the result back and records the full URL through
 * saveCookieDomain. The recorded URLs are kept in the preference store as a comma-joined list of
 * Base64 strings, which loadCookieDomains reads back. refreshUTCookies replays every recorded URL
 * with a null map, which resets each utkey cookie to an empty value.
 */
package com.taobao.statistic.module.cookie;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.taobao.statistic.common.BaseModule;
import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.SdkRuntime;
import com.taobao.statistic.core.storage.PreferenceStore;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.usertrack.android.utils.StringUtils;
import org.usertrack.codec.Base64Coder;

/**
 * UserTrack Cookie Manager.
 */
public final class UTCookieManager extends BaseModule {

    public UTCookieManager(SdkRuntime aSdkRuntime) {
        super(aSdkRuntime);
    }


    /**
     * Merge the UTKey-Value into the server cookies
     *
     * @param allCookie All Cookie(String), ex: k1=v1;k2=v2;
     * @param kvs Key values (Map<String,String>).
     * @return The cookie string will be merged. "utkey=" when kvs is null, null when kvs is empty
     *         or the existing cookies can't be read.
     */
    private String mergeUTCookie(String allCookie, Map<String, String> kvs) {
        // Holds the raw utkey segment found in allCookie, and is later overwritten with the merged
        // result; whatever it holds when a later step throws is what gets returned.
        String oldCookie = null;
        // A null map is the reset case used by refreshUTCookies: the result is the bare key with
        // no pairs.
        if (kvs == null) {
            oldCookie = "utkey=";
            return oldCookie;
        } else if (kvs.isEmpty()) {
            // Returning null makes updateUTCookie skip the write to the page's own address.
            return null;
        } else if (allCookie != null) {
            try {
                if (allCookie.length() > 0) {
                    // Only the first segment starting with utkey= is used; a null or empty
                    // allCookie leaves oldCookie null, so the merge starts from kvs alone.
                    String[] allCookies = allCookie.split(";");
                    for (int i = 0; i < allCookies.length; i++) {
                        // The segment is trimmed before matching, so a leading space after ';'
                        // (as in "a=1; utkey=...") does not hide the utkey entry.
                        if (allCookies[i].trim().startsWith("utkey=")) {
                            oldCookie = allCookies[i].trim();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("mergeUTCookie", "cookie format error, please read docs.", e);
                return null;
            }
        }
        try {
            Map<String, String> cookieCache = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : kvs.entrySet()) {
                // A null key aborts before any parsing; the catch below logs it and the method
                // returns the raw existing segment, or null if there was none.
                if (entry.getKey() == null) {
                    throw new IllegalArgumentException("k should not be null, nothing to do.");
                }
            }
            // merge server cookie
            if (oldCookie != null && oldCookie.length() > 0) {
                // The value after the prefix is a comma-separated list of URL-encoded pairs, each
                // split at its first '='; pairs without '=' are dropped.
                oldCookie = oldCookie.substring("utkey=".length());
                String[] oldCookies = oldCookie.split(",");
                for (int i = 0; i < oldCookies.length; i++) {
                    if (oldCookies[i].contains("=")) {
                        int eqidx = oldCookies[i].indexOf('=');
                        String ck = URLDecoder.decode(oldCookies[i].substring(0, eqidx), "UTF-8");
                        String cv = URLDecoder.decode(oldCookies[i].substring(eqidx + 1), "UTF-8");
                        cookieCache.put(ck, cv);
                    }
                }
            }
            // merge cookies.
            cookieCache.putAll(kvs);
            // generate new cookie.
            StringBuilder mergedUtCookie = new StringBuilder();
            for (Map.Entry<String, String> entry : cookieCache.entrySet()) {
                mergedUtCookie.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                mergedUtCookie.append('=');
                // A null value is written as "k=", which decodes to an empty string on the next
                // merge.
                if (entry.getValue() != null) {
                    mergedUtCookie.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                mergedUtCookie.append(',');
            }
            // Removes the comma left after the last pair.
            if (mergedUtCookie.length() > 0 && mergedUtCookie.charAt(mergedUtCookie.length() - 1) == ',') {
                mergedUtCookie.deleteCharAt(mergedUtCookie.length() - 1);
            }
            oldCookie = "utkey=" + mergedUtCookie.toString();
        } catch (Exception e) {
            Log.e("mergeUTCookie", "cookie format error, please read docs.", e);
        }
        return oldCookie;
    }

    /**
     * Update the UTKey-Value(s) into the server cookies. Errors are logged.
     *
     * @param aUrl Url whose cookies are updated.
     * @param kvs Key values to merge.
     */
    public void updateUTCookie(String aUrl, Map<String, String> kvs) {
        // createInstance has to run before CookieSyncManager.getInstance below, which throws if no
        // instance exists.
        CookieSyncManager.createInstance(runtime.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);
            try {
                // URISyntaxException from a malformed URL is caught below and logged; a URL with
                // no host yields null and nothing is written.
                String address = getAddress(aUrl);
                if (address != null) {
                    String allCookie = cookieManager.getCookie(address);
                    String utCookie = mergeUTCookie(allCookie, kvs);
                    if (utCookie != null) {
                        // The cookie is set on the scheme and host only, not on the URL's path.
                        cookieManager.setCookie(address, utCookie);
                    }
                    cookieManager.setCookie("http://log.mmstat.com", utCookie);
                    // The full URL, not the reduced address, is recorded for later refreshes.
                    saveCookieDomain(aUrl);
                }
            } catch (Exception e) {
                Log.e("updateUTCookie", "Call is not allowed (SDK not initialized).",e);
            }
            // Pushes the cookie changes to persistent storage; runs whether or not the update
            // above failed.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * If the aUrl is not saved, then save the url to Preference.
     * @param aUrl
     */
    private void saveCookieDomain(String aUrl) {
        // Duplicates are found by exact string match, so the same host with a different path is
        // stored as a separate entry.
        List<String> cookieDomains = loadCookieDomains();
        if (!cookieDomains.contains(aUrl)) {
            StringBuilder cdomains=new StringBuilder();
            for(String cookieDomain:cookieDomains){
                // The whole list is rewritten with the new URL appended; Base64 output contains no
                // commas, so splitting on ',' when loading is unambiguous.
                cdomains.append(Base64Coder.encodeToString(cookieDomain.toString().getBytes())).append(',');
            }
            cdomains.append(Base64Coder.encodeToString(aUrl.toString().getBytes()));
            PreferenceStore cpc = runtime.getStorage().getPreferenceStore();
            // Without a preference store nothing is saved, and the URL counts as new on every
            // call.
            if(cpc!=null){
                cpc.putString("utCookieDomains",cdomains.toString());
                cpc.commit();
                LogUtil.info(2,"saveCookieDomain","aUrl is :"+aUrl);
            }
        }
    }

    /**
     * Returns an empty list, never null, when no store or no saved value exists; entries that
     * decode to no bytes are skipped.
     */
    private List<String> loadCookieDomains() {
        List<String> cookieDomains =new ArrayList<String>();
        String xmlcdomains=null;
        PreferenceStore cpc = runtime.getStorage().getPreferenceStore();
        if(cpc!=null){
            xmlcdomains=cpc.getString("utCookieDomains");
        }
        if(!StringUtils.isEmpty(xmlcdomains)) {
            String[] base64cdomains = xmlcdomains.split(",");
            for (String base64cdomain : base64cdomains) {
                byte[] xmlcdomainsByte=Base64Coder.decode(base64cdomain);
                if(xmlcdomainsByte!=null&&xmlcdomainsByte.length>0) {
                    // Bytes are encoded and decoded with the platform default charset on both
                    // sides.
                    cookieDomains.add(new String(xmlcdomainsByte));
                }
            }
        }
        return cookieDomains;
    }

    /**
     * Refresh the UTKey-Value(s) cookies into the domains which have been setted.
     */
    public void refreshUTCookies() {
        List<String> cookieDomains =loadCookieDomains();
        for(String cookieDomain:cookieDomains){
            // A null map makes each saved URL's utkey cookie become just "utkey=".
            updateUTCookie(cookieDomain, null);
        }
    }

    /**
     * Get the key address.
     *
     * @param aUrl Url.
     */
    private String getAddress(String aUrl) throws Exception {
        String address = null;
        URI url = new URI(aUrl);
        String host = url.getHost();
        String scheme = url.getScheme();
        if (!StringUtils.isEmpty(host)) {
            String s = scheme + "://" + host;
            if (StringUtils.isEmpty(scheme)) {
                address = host;
            } else {
                address = scheme + "://" + host;
            }
        } else {
            Log.e("getAddress", "aUrl is malformed, or no protocol, aUrl=" + aUrl);
        }
        return address;
    }


    /**
     * Update the UTSID to the server cookie
     *
     * @param aUrl Url will be supplied to update cookie.
     */
    public void updateUTSIDToCookie(String aUrl) {
        CookieSyncManager.createInstance(runtime.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);
            try {
                String address = getAddress(aUrl);
                if (address != null) {
                    // The same "utsid=<id>" cookie is written to the page's address and then to a
                    // fixed list of further domains and origins.
                    String utsid = runtime.getSession().getUtsid();
                    cookieManager.setCookie(address, "utsid=" + utsid);
                    cookieManager.setCookie(".taobaocdn.com", "utsid=" + utsid);
                    cookieManager.setCookie(".taobao.com", "utsid=" + utsid);
                    cookieManager.setCookie(".etao.com", "utsid=" + utsid);
                    cookieManager.setCookie(".tmall.com", "utsid=" + utsid);
                    cookieManager.setCookie("http://log.mmstat.com", "utsid=" + utsid);
                    cookieManager.setCookie(".mmstat.com", "utsid=" + utsid);
                    cookieManager.setCookie("h5.m.taobao.com", "utsid=" + utsid);
                }
            } catch (Exception e) {
                // Failures are logged without the exception; the sync below still runs.
                Log.e("updateUTSIDToCookie", "Call is not allowed (SDK not initialized).");
            }
            CookieSyncManager.getInstance().sync();
        }
    }
}
