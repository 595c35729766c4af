/*
 * Holds the endpoint URLs for banners, notifications, file sharing, file search, gifts, handset1
 * and upgrades for whichever environment is active. A synchronized singleton fills its public
 * string fields on construction by asking ConfigManager for the environment and choosing a set of
 * constants. Callers then read the fields directly. Daily, prerelease and release each copy their
 * own constants, while the local environment builds every URL from ConfigManager's server URL plus
 * a fixed path. initUrlsWithEnv can be called again to switch sets on the existing instance.
 */
package com.nornevik.android.library.config;

import android.content.Context;

public final class API {
    /**
     * Declared before the URL constants that read it, since static fields are initialized in text
     * order. Because it is true, each banner and notification URL below starts with the https
     * prefix. Changing it later has no effect on those already-built strings.
     */
    private static boolean HTTPS_USABLE = true;
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    
    private static final String HANDSET1_RELEASE = "https://handset1.filebox.example/handset1";
    private static final String HANDSET1_PRERELEASE = "https://handset1.filebox.example/handset1";
    private static final String HANDSET1_DAILY = "https://handset1.filebox.example/handset1";
    /**
     * Path appended to the local server URL. It matches the path part of the full handset1 URLs
     * above.
     */
    private static final String HANDSET1_PATH = "/handset1";
    

    public static final String TEST_UPGRADE_API = "https://update.vendor.example/filebox-android-test/updates.json";
    
    public static final String RELEASE_UPGRADE_API = "https://update.vendor.example/filebox-android/updates.json";

    
    private static final String BANNER_API_SUFFIX = "/banners.json?platform=android&position=user_panel_left";

    /**
     * With the flag true, this is the https prefix, then the host, then the banner suffix, giving
     * a query for the android platform and the left user panel position.
     */
    private static final String DIALY_BANNER_API = (HTTPS_USABLE ? HTTPS_PREFIX : HTTP_PREFIX) + "update.vendor.example" + BANNER_API_SUFFIX;

    private static final String PREREALEASE_BANNER_API = (HTTPS_USABLE ? HTTPS_PREFIX : HTTP_PREFIX) + "update.vendor.example" + BANNER_API_SUFFIX;
    
    private static final String RELEASE_BANNER_API = (HTTPS_USABLE ? HTTPS_PREFIX : HTTP_PREFIX) + "update.vendor.example" + BANNER_API_SUFFIX;
    
    /**
     * Ends with "uid=", so a user id must be appended to the resulting field to form a complete
     * query.
     */
    private static final String NOTIFICATION_API_SUFFIX = "/notifications.json?uid=";
    
    private static final String DIALY_NOTIFICATION_API = (HTTPS_USABLE ? HTTPS_PREFIX : HTTP_PREFIX) + "update.vendor.example" + NOTIFICATION_API_SUFFIX;
    
    private static final String PREREALEASE_NOTIFICATION_API = (HTTPS_USABLE ? HTTPS_PREFIX : HTTP_PREFIX) + "update.vendor.example" + NOTIFICATION_API_SUFFIX;
    
    private static final String RELEASE_NOTIFICATION_API = (HTTPS_USABLE ? HTTPS_PREFIX : HTTP_PREFIX) + "update.vendor.example" + NOTIFICATION_API_SUFFIX;
    
    private static final String DIALY_FILE_SHARE_API = "http://fileshare.example/interface/sharelink.php" ;
    private static final String PREREALEASE_FILE_SHARE_API = "http://fileshare.example/interface/sharelink.php";
    private static final String RELEASE_FILE_SHARE_API = "http://fileshare.example/interface/sharelink.php";
    private static final String FILE_SHARE_API_SUFFIX = "/interface/sharelink.php";
    
    private static final String DAILY_FILE_SEARCH_API = "http://ms.filebox.example/handset_search.php";
    private static final String PRERELEASE_FILE_SEARCH_API = "http://ms.filebox.example/handset_search.php";
    private static final String RELEASE_FILE_SEARCH_API = "http://ms.filebox.example/handset_search.php";
    private static final String FILE_SEARCH_API_SUFFIX = "/handset_search.php";
    
    private static final String BRANETEC_GET_GIFTS_API_DAILY = "https://filebox.example/api/v1/gifts";
    private static final String BRANETEC_GET_GIFTS_API_PRERELEASE = "https://filebox.example/api/v1/gifts";
    private static final String BRANETEC_GET_GIFTS_API_RELEASE = "https://filebox.example/api/v1/gifts";
    
    private static API sInstance;
    
    
    /**
     * These public fields are reassigned by each initUrlsWithEnv call, so a reader sees whichever
     * environment was chosen last.
     */
    public String BANNER_API;
    /**
     * The upgrade URL is set here and is the same for daily, prerelease and release.
     */
    public String UPGRADE_API = RELEASE_UPGRADE_API;
    public String NOTIFICATION_API;
    public String FILE_SHARE_API;
    public String FILE_SEARCH_API;
    public String BRANETEC_GET_GIFTS_API;
    public String HANDSET1;
    
    private API(Context pContext){
        initUrlsWithContext(pContext);
    }
    
    public synchronized static API getInstance(Context pContext){
        if(sInstance == null){
            sInstance = new API(pContext);
        }
        return sInstance;
    }
    
    
    public void initUrlsWithContext(Context pContext){
        // The environment code comes from ConfigManager and selects the URL set below.
        int env = ConfigManager.getInstance().getEnvironment();
        initUrlsWithEnv(env);
    }
    
    
    public void initUrlsWithEnv(int pEnv){
        // Any value other than daily, prerelease or local, including the release code, falls to
        // the default branch and gets the release URLs.
        switch(pEnv){
            case ConfigManager.ENV_DAILY:
                BANNER_API = DIALY_BANNER_API;
                NOTIFICATION_API = DIALY_NOTIFICATION_API;
                FILE_SHARE_API = DIALY_FILE_SHARE_API;
                FILE_SEARCH_API = DAILY_FILE_SEARCH_API;
                BRANETEC_GET_GIFTS_API = BRANETEC_GET_GIFTS_API_DAILY;
                HANDSET1 = HANDSET1_DAILY;
                break;
            case ConfigManager.ENV_PRE_RELEASE:
                BANNER_API = PREREALEASE_BANNER_API;
                NOTIFICATION_API = PREREALEASE_NOTIFICATION_API;
                FILE_SHARE_API = PREREALEASE_FILE_SHARE_API;
                FILE_SEARCH_API = PRERELEASE_FILE_SEARCH_API;
                BRANETEC_GET_GIFTS_API = BRANETEC_GET_GIFTS_API_PRERELEASE;
                HANDSET1 = HANDSET1_PRERELEASE;
                break;
            case ConfigManager.ENV_LOCAL:
                // In the local environment each URL is the server URL followed by a path. For
                // example, the share URL becomes the server URL followed by the sharelink php
                // path.
                String host = ConfigManager.SERVER_URL;
                BANNER_API = host + BANNER_API_SUFFIX;
                NOTIFICATION_API = host + NOTIFICATION_API_SUFFIX;
                FILE_SHARE_API = host + FILE_SHARE_API_SUFFIX;
                FILE_SEARCH_API = host + FILE_SEARCH_API_SUFFIX;
                BRANETEC_GET_GIFTS_API = host + "/api/v1/gifts";
                HANDSET1 = host + HANDSET1_PATH;
                // Only the local branch assigns UPGRADE_API. The other branches leave it
                // unchanged, so after a switch to local and back it keeps the local value.
                UPGRADE_API = host + "/filebox-android/updates.json";
                break;
            default:
                BANNER_API = RELEASE_BANNER_API;
                NOTIFICATION_API = RELEASE_NOTIFICATION_API;
                FILE_SHARE_API = RELEASE_FILE_SHARE_API;
                FILE_SEARCH_API = RELEASE_FILE_SEARCH_API;
                BRANETEC_GET_GIFTS_API = BRANETEC_GET_GIFTS_API_RELEASE;
                HANDSET1 = HANDSET1_RELEASE;
                break;
        }
    }
    
    
}
