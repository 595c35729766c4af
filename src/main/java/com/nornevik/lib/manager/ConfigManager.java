/*
 * Keeps app-wide configuration in a single shared instance: the version code and name from the
 * package manager, key and secret strings loaded through StoreUtils, fixed push identifiers, and
 * the chosen Environment. Building an instance calls API.setEnvironment, which rewrites the static
 * URL of every API constant. As a result, the environment of the most recently built instance
 * decides which hosts every endpoint URL points at. Get instances through getInstance, because an
 * API URL read before any instance exists is only its relative path.
 */
package com.nornevik.lib.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nornevik.lib.Environment;
import com.nornevik.lib.util.StoreUtils;
import com.taobao.django.client.api.enums.HttpMethod;

/**
 * ConfigManager的用途：进行某些基本配置的管理
 */
public class ConfigManager{
    /**
     * The shared instance; getInstance reads it and replaces it under the class lock whenever a
     * different Environment is requested.
     */
    static ConfigManager instance = null;
    public static final String ACL = "kanboxacl";
    public static final String UID = "kanboxuid";
    /**
     * Set once in the constructor, and 0 when the package info cannot be read.
     */
    public final int VERSION_COED;
    public final String VERSION_NAME;

    /**
     * Both push identifiers are fixed literals set in the constructor rather than read from
     * storage.
     */
    private final String mApushId;
    private final String mApushKey;

    /**
     * The constructor always overwrites this RELEASE default with its env argument.
     */
    private Environment mEnv = Environment.RELEASE;
    /**
     * These four values are loaded from StoreUtils under the keys "ak", "as", "hawa-ak" and
     * "hawa-as", and are returned as-is by the getters.
     */
    private final String ak;
    private final String as;
    private final String hawana_ak;
    private final String hawana_as;
    private Context mContext;

    /**
     * Each API constant takes one of these type values (1 to 17) as its first argument, and
     * setEnvironment uses it to pick which host to prefix. A new type needs a matching case there,
     * or setEnvironment throws.
     */
    private static final int TYPE_KB_HOST_DOWNLOAD = 1;
    private static final int TYPE_KB_HOST_SHARE = 2;
    private static final int TYPE_KB_HOST_VIP = 3;
    private static final int TYPE_KB_HOST_HANDSET = 4;
    private static final int TYPE_KB_HOST_REG = 5;
    private static final int TYPE_KB_HOST_MS = 6;
    private static final int TYPE_KB_HOST_DOMAIN_ME = 7;
    private static final int TYPE_KB_HOST_PUSHMESSAGE = 8;
    private static final int TYPE_KB_HOST_DOMAIN_VC = 9;
    private static final int TYPE_KB_HOST_UG = 10;
    private static final int TYPE_KB_HOST_MAIN = 11;
    private static final int TYPE_KB_HOST_MAIN_HTTPS = 12;
    private static final int TYPE_KB_HOST_MC = 13;
    private static final int TYPE_HAWANA_AUTH_HOST = 14;
    private static final int TYPE_BISON_FEEDBACKS = 15;
    private static final int TYPE_SYNC_SERVER_HOST = 16;
    private static final int TYPE_APUSH_HOST = 17;

    /**
     * Takes the stored context and environment first, because the package lookup and the
     * StoreUtils reads both need the context.
     */
    @SuppressLint("DefaultLocale")
    protected ConfigManager(Context context, Environment env) {
        mContext = context;
        mEnv = env;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = null;
        // The app looks up its own package with flags 0; a lookup failure is only logged, so
        // construction continues with info left null.
        try {
            info = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ConfigManager", "初始化ConfigManager错误！", e);
        }

        ak = StoreUtils.getValue(mContext, "ak");
        as = StoreUtils.getValue(mContext, "as");
        hawana_ak = StoreUtils.getValue(mContext, "hawa-ak");
        hawana_as = StoreUtils.getValue(mContext, "hawa-as");
        mApushId = "nornevik_main";
        mApushKey = "YouMustModifyThisToAnOtherString";
        // Both branches must assign the two final fields; without package info they fall back to 0
        // and "Unknow".
        if (info != null) {
            VERSION_COED = info.versionCode;
            VERSION_NAME = info.versionName;
        } else {
            VERSION_COED = 0;
            VERSION_NAME = "Unknow";
        }
        // Runs last and has a global effect: it re-prefixes the URL of every API constant with the
        // hosts for env.
        API.setEnvironment(env);
    }

    /**
     * Always asks for RELEASE. For example, after getInstance(ctx, DAILY), this call sees RELEASE
     * != DAILY, builds a new instance and switches every API URL back to the default hosts.
     */
    public static synchronized ConfigManager getInstance(Context context){
        return getInstance(context, Environment.RELEASE);
    }

    public static synchronized ConfigManager getInstance(Context context, Environment env) {
        // Reuse depends only on the environment. A call with the same env but a different Context
        // returns the existing instance, which keeps its first Context.
        if (instance == null || instance.getEnvironment() != env) {
            instance = new ConfigManager(context, env);
        }
        return instance;
    }

    public String getAppKey() {
        return ak;
    }

    public String getAppSecret() {
        return as;
    }

    public String getHawanaAppKey() {
        return hawana_ak;
    }

    public String getHawanaAppSecret() {
        return hawana_as;
    }

    public String getApushAppId() {
        return mApushId;
    }

    public String getApushAppKey() {
        return mApushKey;
    }

    /**
     * getInstance compares this with the requested environment to decide whether to rebuild.
     */
    public Environment getEnvironment() {
        return mEnv;
    }

    /**
     * Each constant pairs a server type, a path and an HttpMethod. getURL returns the host for
     * that type followed by the path, as last computed by setEnvironment.
     */
    public static enum API {
        /**
         * With an empty path, the URL is exactly APUSH_HOST.
         */
        APUSH_HOST_URL(TYPE_APUSH_HOST, "", HttpMethod.GET),
        /**
         * VIP 服务接口
         */
        KB_VIP_PAYCENTER(TYPE_KB_HOST_VIP, "/interface/paycenter/", HttpMethod.POST),
        /**
         * 分享图片上传
         */
        KB_PIC_SHARE_URL(TYPE_KB_HOST_SHARE, "/photos/", HttpMethod.POST),
        KB_OUTSIDE_SHARE_LINK(TYPE_KB_HOST_SHARE, "/interface/sharelink.php", HttpMethod.POST),
        /**
         * Handset1所有接口
         */
        KB_DATA_PORT(TYPE_KB_HOST_HANDSET, "/handset1", HttpMethod.POST),

        KB_DATA_PORT_REG(TYPE_KB_HOST_REG, "/handset1", HttpMethod.POST),
        /**
         * 查询接口
         */
        KB_SEARCH_PORT(TYPE_KB_HOST_MS, "/handset_search.php", HttpMethod.POST),

        /**
         * Android客户端升级接口
         */
        KB_UPDATE(TYPE_KB_HOST_DOWNLOAD, "/android/", HttpMethod.POST),
        /**
         * 文件分享接口
         */
        KB_SHARE_URL(TYPE_KB_HOST_DOMAIN_ME, "/share/", HttpMethod.POST),
        
        /**
         * getURL returns this URL with {0} still literally in place.
         */
        KB_PUSHMESSAGE(TYPE_KB_HOST_PUSHMESSAGE, "/v3/{0}/android.js", HttpMethod.GET),
        
        /**
         * The path already carries a query string, which is appended unchanged after the host.
         */
        KB_GET_SHORTURL(TYPE_KB_HOST_DOMAIN_VC, "/interface.php?url=http://www.cloudbox.example/invite/reg/", HttpMethod.POST),
        /**
         * 性别、生日设置
         */
        KB_USERATTRIBUTE(TYPE_KB_HOST_UG, "/", HttpMethod.POST),
        /**
         * websms登陆接口
         */
        KB_WEBSMS(TYPE_KB_HOST_MAIN_HTTPS, "/interface/client/websms.php", HttpMethod.POST),
        
        KB_USER_PROTOCAL(TYPE_KB_HOST_MAIN, "/related/agreement", HttpMethod.POST),
        
        /**
         * 推荐版本检测接口
         */
        KB_RECOMMEND_VERSION(TYPE_KB_HOST_MC, "/version.jso", HttpMethod.POST),
        /**
         * 推荐媒体搜索
         */
        KB_RECOMMEND_MAPPING(TYPE_KB_HOST_MC, "/", HttpMethod.POST),
        
        HAWANA_OAUTH_URL(TYPE_HAWANA_AUTH_HOST, "/oauth2/token", HttpMethod.POST),
        
        HAWANA_FIND_PWD(TYPE_HAWANA_AUTH_HOST, "/ac/password_find.htm?fromSite=11", HttpMethod.POST),
        
        BISON_FEEDBACKS(TYPE_BISON_FEEDBACKS, "/cloudbox-android/feedbacks/new", HttpMethod.POST),
        /**
         * Sync server接口
         */
        SYNC_SERVER_AUTH(TYPE_SYNC_SERVER_HOST, "/v1/account/connect", HttpMethod.POST),
        SYNC_SERVER_SYNC_CONTACTS(TYPE_SYNC_SERVER_HOST, "/v1/sync/contact", HttpMethod.GET),
        SYNC_SERVER_TIME(TYPE_SYNC_SERVER_HOST, "/atomic_time", HttpMethod.GET),
        SYNC_SERVER_SMS_SEARCH(TYPE_SYNC_SERVER_HOST, "/v1/sync/sms/_search", HttpMethod.GET),
        SYNC_SERVER_SMS_SESSION(TYPE_SYNC_SERVER_HOST, "/v1/sync/sms/sessions", HttpMethod.GET),
        SYNC_SERVER_SYNC_SMS(TYPE_SYNC_SERVER_HOST, "/v1/sync/sms",HttpMethod.POST),
        SYNC_SERVER_SYNC_RECORD(TYPE_SYNC_SERVER_HOST,"/v1/sync/record",HttpMethod.POST);

        /**
         * Host prefixes shared by all constants; they stay null until setEnvironment assigns them.
         */
        private static String KB_HOST_DOWNLOAD;
        private static String KB_HOST_SHARE;
        private static String KB_HOST_VIP;
        private static String KB_HOST_HANDSET;
        private static String KB_HOST_REG;
        private static String KB_HOST_MS;
        private static String KB_HOST_DOMAIN_ME;
        private static String KB_HOST_PUSHMESSAGE;
        private static String KB_HOST_UG;
        private static String KB_HOST_MAIN;
        private static String KB_HOST_MAIN_HTTPS;
        private static String KB_HOST_DOMAIN_VC;
        private static String KB_HOST_MC;
        private static String HAWANA_AUTH_HOST;
        private static String SYNC_SERVER_HOST;
        private static String APUSH_HOST;
        private static String KB_HOST_BISON_FEEDBACKS;

        /**
         * url is rebuilt on each setEnvironment call, while the final path keeps the original
         * relative part so the rebuild can start over.
         */
        private String url;
        private final String path;
        private int serverType;
        private HttpMethod httpMethod;

        public String getURL() {
            return url;
        }

        /**
         * url starts equal to the path, so before any setEnvironment call getURL gives only the
         * relative path.
         */
        API(int serverType, String url, HttpMethod httpMethod) {
            this.serverType = serverType;
            this.url = url;
            this.path = url;
            this.httpMethod = httpMethod;
        }

        public HttpMethod getHttpMethod() {
            return httpMethod;
        }

        /**
         * Package-private; the ConfigManager constructor calls it each time an instance is built.
         */
        static void setEnvironment(Environment env) {
            // DAILY and PRERELEASE have their own host sets, and default covers RELEASE and any
            // other value. Every branch assigns all 17 hosts, so none keeps a value from an
            // earlier environment.
            switch (env) {
            // Hosts used by the daily environment.
            case DAILY:
                KB_HOST_DOWNLOAD = "http://download.cloudbox.example";
                KB_HOST_SHARE = "http://share-site.example";
                KB_HOST_VIP = "http://vip.cloudbox.example";
                KB_HOST_HANDSET = "https://handset1.cloudbox.example";
                KB_HOST_REG = "https://reg.cloudbox.example";
                KB_HOST_MS = "http://ms.cloudbox.example";
                KB_HOST_DOMAIN_ME = "http://share.shortshare.example";
                KB_HOST_DOMAIN_VC = "http://www.shortlink.example";
                KB_HOST_UG = "http://ug.cloudbox.example";
                KB_HOST_MAIN = "http://www.cloudbox.example";
                KB_HOST_MAIN_HTTPS = "https://www.cloudbox.example";
                KB_HOST_MC = "http://mc.cloudbox.example";
                KB_HOST_BISON_FEEDBACKS = "https://update.labs.example";
                SYNC_SERVER_HOST = "http://10.125.51.9";
                APUSH_HOST = "http://10.125.54.91:6080";
                HAWANA_AUTH_HOST = "https://passport.daily.example";
                KB_HOST_PUSHMESSAGE = "http://notice.cloudbox.example";
                break;
            case PRERELEASE:
                KB_HOST_DOWNLOAD = "http://download.cloudbox.example";
                KB_HOST_SHARE = "http://share-site.example";
                KB_HOST_VIP = "http://vip.cloudbox.example";
                KB_HOST_HANDSET = "https://handset1.cloudbox.example";
                KB_HOST_REG = "https://reg.cloudbox.example";
                KB_HOST_MS = "http://ms.cloudbox.example";
                KB_HOST_DOMAIN_ME = "http://share.shortshare.example";
                KB_HOST_DOMAIN_VC = "http://www.shortlink.example";
                KB_HOST_UG = "http://ug.cloudbox.example";
                KB_HOST_PUSHMESSAGE = "http://notice.cloudbox.example";
                KB_HOST_MAIN = "http://www.cloudbox.example";
                KB_HOST_MAIN_HTTPS = "https://www.cloudbox.example";
                KB_HOST_MC = "http://mc.cloudbox.example";
                HAWANA_AUTH_HOST = "https://passport.alipay.com";
                KB_HOST_BISON_FEEDBACKS = "https://update.labs.example";
                SYNC_SERVER_HOST = "https://203.0.113.23";
                APUSH_HOST = "http://10.125.54.91:6080";
                break;
            default:
                KB_HOST_DOWNLOAD = "http://download.cloudbox.example";
                KB_HOST_SHARE = "http://share-site.example";
                KB_HOST_VIP = "http://vip.cloudbox.example";
                KB_HOST_HANDSET = "https://handset1.cloudbox.example";
                KB_HOST_REG = "https://reg.cloudbox.example";
                KB_HOST_MS = "http://ms.cloudbox.example";
                KB_HOST_DOMAIN_ME = "http://share.shortshare.example";
                KB_HOST_DOMAIN_VC = "http://www.shortlink.example";
                KB_HOST_UG = "http://ug.cloudbox.example";
                KB_HOST_PUSHMESSAGE = "http://notice.cloudbox.example";
                KB_HOST_MAIN = "http://www.cloudbox.example";
                KB_HOST_MAIN_HTTPS = "https://www.cloudbox.example";
                KB_HOST_MC = "http://mc.cloudbox.example";
                HAWANA_AUTH_HOST = "https://passport.alipay.com";
                KB_HOST_BISON_FEEDBACKS = "https://update.labs.example";
                SYNC_SERVER_HOST = "https://ccs.cloudbox.example";
                APUSH_HOST = "http://10.125.54.91:6080";
                break;
            }
            // For example, KB_SEARCH_PORT has type 6 (TYPE_KB_HOST_MS), so its URL becomes
            // KB_HOST_MS + "/handset_search.php".
            for (API api : API.values()) {
                // Resetting to the bare path first matters. Without it, a second call would prefix
                // onto the already prefixed URL and give host + host + path.
                api.url = api.path;
                switch (api.serverType) {
                case TYPE_KB_HOST_DOWNLOAD:
                    api.url = KB_HOST_DOWNLOAD + api.url;
                    break;
                case TYPE_KB_HOST_SHARE:
                    api.url = KB_HOST_SHARE + api.url;
                    break;
                case TYPE_KB_HOST_VIP:
                    api.url = KB_HOST_VIP + api.url;
                    break;
                case TYPE_KB_HOST_HANDSET:
                    api.url = KB_HOST_HANDSET + api.url;
                    break;
                case TYPE_KB_HOST_REG:
                    api.url = KB_HOST_REG + api.url;
                    break;
                case TYPE_KB_HOST_MS:
                    api.url = KB_HOST_MS + api.url;
                    break;
                case TYPE_KB_HOST_DOMAIN_ME:
                    api.url = KB_HOST_DOMAIN_ME + api.url;
                    break;
                case TYPE_KB_HOST_PUSHMESSAGE:
                    api.url = KB_HOST_PUSHMESSAGE + api.url;
                    break;
                case TYPE_KB_HOST_DOMAIN_VC:
                    api.url = KB_HOST_DOMAIN_VC + api.url;
                    break;
                case TYPE_KB_HOST_UG:
                    api.url = KB_HOST_UG + api.url;
                    break;
                case TYPE_KB_HOST_MAIN:
                    api.url = KB_HOST_MAIN + api.url;
                    break;
                case TYPE_KB_HOST_MAIN_HTTPS:
                    api.url = KB_HOST_MAIN_HTTPS + api.url;
                    break;
                case TYPE_KB_HOST_MC:
                    api.url = KB_HOST_MC + api.url;
                    break;
                case TYPE_HAWANA_AUTH_HOST:
                    api.url = HAWANA_AUTH_HOST + api.url;
                    break;
                case TYPE_SYNC_SERVER_HOST:
                    api.url = SYNC_SERVER_HOST + api.url;
                    break;
                case TYPE_APUSH_HOST:
                    api.url = APUSH_HOST + api.url;
                    break;
                case TYPE_BISON_FEEDBACKS:
                    api.url = KB_HOST_BISON_FEEDBACKS + api.url;
                    break;
                // No current constant reaches this, because all 17 type values have a case.
                default:
                    throw new IllegalArgumentException("Server type does not exist");
                }
            }
        }

    }

    public void cleanManager() {
    }

}
