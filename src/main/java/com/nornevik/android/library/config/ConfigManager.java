/*
 * Builds the app's runtime configuration once per process: which server environment it talks to,
 * its app and "Hawana" keys, its version, and the full URL of each server endpoint. getInstance
 * creates the single ConfigManager, whose constructor first reads the stored environment and any
 * local server override (getConfig), then picks key names and version data, and finally calls
 * API.setEnvironment. That last call fills the host strings for the chosen environment and
 * prefixes each endpoint path with its host. Only after it has run do API.getURL values hold full
 * URLs instead of bare paths.
 */
package com.nornevik.android.library.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.StoreUtils;
import com.taobao.django.client.api.enums.HttpMethod;

/**
 * Holds keys and version data per instance, while the chosen environment and server override live
 * in static fields shared with the nested API enum.
 */
public class ConfigManager {
	
	private Context mContext;
	/**
	 * App key and secret, read through StoreUtils under the names "ak" and "as" whatever the
	 * environment.
	 */
	private final String ak;
	private final String as;
	/**
	 * Filled from the "-daily" store names only in ENV_DAILY, otherwise from the plain names.
	 */
	private final String hawana_ak;
	private final String hawana_as;
	private final String mApushId;
	private final String mApushKey;
	
	public static final String PREF_CONFIG_ENV = "nornevik_config_env_pref";
	public static final String KEY_CONFIG_ENV = "nornevik_config_env";

	/**
	 * Starts at ENV_RELEASE until getConfig overwrites it from preferences or switches it to
	 * ENV_LOCAL.
	 */
	public static int CONFIG_ENV = 2;
	public static final int ENV_DAILY = 0;
	public static final int ENV_PRE_RELEASE = 1;
	public static final int ENV_RELEASE = 2;
	/**
	 * A server of this machine (the local server replacement): every host is SERVER_URL, taken from
	 * the system property PROP_SERVER_URL or else the preference KEY_SERVER_URL, e.g.
	 * "http://127.0.0.1:8080". Chosen whenever one of them is set.
	 */
	public static final int ENV_LOCAL = 3;
	public static final String PROP_SERVER_URL = "nornevik.server.url";
	public static final String KEY_SERVER_URL = "nornevik_config_server_url";
	/**
	 * Base URL for ENV_LOCAL; stays null unless the system property or the preference supplies
	 * one.
	 */
	public static String SERVER_URL;

	/**
	 * Falls back to 0 and "Unknow" when the package lookup fails.
	 */
	public final int VERSION_COED;
	public final String VERSION_NAME;
	
	public static final String UID = "kanboxuid";
	public static final String ACL = "kanboxacl";

	static ConfigManager instance = null;

	public static boolean DEBUG = false;

	/**
	 * Server type codes from 1 to 17, one per host string in API; each API constant carries one of
	 * them to choose its host prefix.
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
	 * Step order matters: getConfig must run before the "Hawana" key names are chosen, because
	 * that choice reads CONFIG_ENV, and API.setEnvironment runs last so the URLs match the final
	 * environment.
	 */
	protected ConfigManager(Context context){
		this.mContext = context;
		
		PackageManager pm = mContext.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// A NameNotFoundException is only logged, leaving packageInfo null so the version
			// fallback below applies.
			packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ConfigManager", "初始化ConfigManager错误！", e);
		}
		
		getConfig();
		
		ak = StoreUtils.getValue(mContext, "ak");
		as = StoreUtils.getValue(mContext, "as");
		
		// An override that turned CONFIG_ENV into ENV_LOCAL takes the plain "hawa-ak"/"hawa-as"
		// names, like pre-release and release.
		if (CONFIG_ENV == ENV_DAILY) {
			hawana_ak = StoreUtils.getValue(mContext, "hawa-ak-daily");
			hawana_as = StoreUtils.getValue(mContext, "hawa-as-daily");
		} else {
			hawana_ak = StoreUtils.getValue(mContext, "hawa-ak");
			hawana_as = StoreUtils.getValue(mContext, "hawa-as");
		}

		mApushId = "YOUR_APUSH_APP_ID";
		mApushKey = "YouMustModifyThisToAnOtherString";
		
		if (packageInfo != null) {
			VERSION_COED = packageInfo.versionCode;
			VERSION_NAME = packageInfo.versionName;
		} else {
			VERSION_COED = 0;
			VERSION_NAME = "Unknow";
		}
		
		// Rewrites every API URL from a bare path into host plus path; as it runs inside this
		// constructor, getInstance makes it happen once per process.
		API.setEnvironment(CONFIG_ENV);
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot build two instances; it
	 * builds from the application context taken from NorneVikApp.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager(NorneVikApp.getInstance()
					.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Reads the stored environment, defaulting to ENV_RELEASE when none was written, then lets a
	 * server URL override it.
	 */
	public void getConfig(){
	    SharedPreferences pref = mContext.getSharedPreferences(PREF_CONFIG_ENV,
	    		Context.MODE_PRIVATE);
	    CONFIG_ENV = pref.getInt(KEY_CONFIG_ENV, ENV_RELEASE);
	    // The system property wins over the preference, which is only the fallback; with neither
	    // set SERVER_URL is null.
	    SERVER_URL = System.getProperty(PROP_SERVER_URL, pref.getString(KEY_SERVER_URL, null));
	    // Any non-null URL forces ENV_LOCAL, so a stored value of, say, ENV_DAILY is ignored while
	    // an override exists.
	    if (SERVER_URL != null) {
	        CONFIG_ENV = ENV_LOCAL;
	    }
	    Log.d("config env", "" + CONFIG_ENV);
	}
	
	/**
	 * Only persists the choice; CONFIG_ENV and the API URLs change only when getConfig reads it
	 * again and setEnvironment rebuilds the URLs, as the constructor does.
	 */
	public void writeConfig(int env_type){
	    SharedPreferences sharedPref = mContext.getSharedPreferences(PREF_CONFIG_ENV,
	    		Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putInt(KEY_CONFIG_ENV, env_type);
	    // commit writes synchronously, so the value is on disk when this method returns.
	    editor.commit();
	}
	
	public void cleanManager() {
		
	}
	

	// AppKey
	public String getAppKey() {
		return this.ak;
	}

	// AppSecret
	public String getAppSecret() {
		return this.as;
	}

	
	// Hawana AppKey
	public String getHawanaAppKey() {
		return this.hawana_ak;
	}

	// Hawana AppSecret
	public String getHawanaAppSecret() {
		return this.hawana_as;
	}
	
	// push app id
	public String getApushAppId() {
		return this.mApushId;
	}
	
	// push app key
	public String getApushAppKey() {
		return this.mApushKey;
	}
	
	/**
	 * Reports the static value, so it reflects ENV_LOCAL when an override is present.
	 */
	public int getEnvironment() {
		return CONFIG_ENV;
	}

	/**
	 * Each constant pairs a server type with a path and HTTP method; setEnvironment turns the path
	 * into a full URL in place.
	 */
	public enum API {
		// Apush API
		APUSH_HOST_URL(TYPE_APUSH_HOST, "", HttpMethod.GET),
		
		// Nornevik Server API
		KB_VIP_PAYCENTER(TYPE_KB_HOST_VIP, "/interface/paycenter/", HttpMethod.POST),

		KB_PIC_SHARE_URL(TYPE_KB_HOST_SHARE, "/photos/", HttpMethod.POST),

		KB_OUTSIDE_SHARE_LINK(TYPE_KB_HOST_SHARE, "/interface/sharelink.php", HttpMethod.POST),

		KB_DATA_PORT(TYPE_KB_HOST_HANDSET, "/handset1", HttpMethod.POST),

		KB_DATA_PORT_REG(TYPE_KB_HOST_REG, "/handset1", HttpMethod.POST),

		KB_SEARCH_PORT(TYPE_KB_HOST_MS, "/handset_search.php", HttpMethod.POST),

		KB_UPDATE(TYPE_KB_HOST_DOWNLOAD, "/android/", HttpMethod.POST),

		KB_SHARE_URL(TYPE_KB_HOST_DOMAIN_ME, "/share/", HttpMethod.POST),
		
		/**
		 * The "{0}" stays in the URL after prefixing; setEnvironment does not fill it.
		 */
		KB_PUSHMESSAGE(TYPE_KB_HOST_PUSHMESSAGE, "/v3/{0}/android.js", HttpMethod.GET),

		KB_GET_SHORTURL(TYPE_KB_HOST_DOMAIN_VC, "/interface.php?url=http://www.filestore.example/invite/reg/", HttpMethod.POST),
		
		KB_USERATTRIBUTE(TYPE_KB_HOST_UG, "/", HttpMethod.POST),
		
		KB_WEBSMS(TYPE_KB_HOST_MAIN_HTTPS, "/interface/client/websms.php", HttpMethod.POST),
		
		KB_USER_PROTOCAL(TYPE_KB_HOST_MAIN, "/related/agreement", HttpMethod.POST),
		
		KB_RECOMMEND_VERSION(TYPE_KB_HOST_MC, "/version.jso", HttpMethod.POST),
		
		KB_RECOMMEND_MAPPING(TYPE_KB_HOST_MC, "/", HttpMethod.POST),
		
		// Hawana Passport Service
		HAWANA_OAUTH_URL(TYPE_HAWANA_AUTH_HOST, "/oauth2/token", HttpMethod.POST),

		HAWANA_FIND_PWD(TYPE_HAWANA_AUTH_HOST, "/ac/password_find.htm?fromSite=11", HttpMethod.POST),
	
		// Etao feedback service
		BISON_FEEDBACKS(TYPE_BISON_FEEDBACKS, "/nornevik-android/feedbacks/new", HttpMethod.POST),
		
		// Sync Server
		SYNC_SERVER_AUTH(TYPE_SYNC_SERVER_HOST, "/v1/account/connect", HttpMethod.POST),
		
		SYNC_SERVER_SYNC_CONTACTS(TYPE_SYNC_SERVER_HOST, "/v1/sync/contact", HttpMethod.GET),
		
		SYNC_SERVER_TIME(TYPE_SYNC_SERVER_HOST, "/atomic_time", HttpMethod.GET),
		
		SYNC_SERVER_SMS_SEARCH(TYPE_SYNC_SERVER_HOST, "/v1/sync/sms/_search", HttpMethod.GET),
		
		SYNC_SERVER_SMS_SESSION(TYPE_SYNC_SERVER_HOST, "/v1/sync/sms/sessions", HttpMethod.GET),
		
		SYNC_SERVER_SYNC_SMS(TYPE_SYNC_SERVER_HOST, "/v1/sync/sms", HttpMethod.POST),
		
		SYNC_SERVER_SYNC_RECORD(TYPE_SYNC_SERVER_HOST, "/v1/sync/record", HttpMethod.POST);

		/**
		 * Host strings set per environment by setEnvironment and read only while it builds URLs.
		 */
		private static String KB_HOST_DOWNLOAD;
		private static String KB_HOST_SHARE;
		private static String KB_HOST_VIP;
		private static String KB_HOST_HANDSET;
		private static String KB_HOST_REG;
		private static String KB_HOST_MS;
		private static String KB_HOST_DOMAIN_ME;
		private static String KB_HOST_DOMAIN_VC;
		private static String KB_HOST_UG;
		private static String KB_HOST_MAIN;
		private static String KB_HOST_MAIN_HTTPS;
		private static String KB_HOST_MC;
		private static String KB_HOST_PUSHMESSAGE;
		private static String HAWANA_AUTH_HOST;
		private static String KB_HOST_BISON_FEEDBACKS;
		private static String SYNC_SERVER_HOST;
		private static String APUSH_HOST;
		/**
		 * Holds the bare path until setEnvironment runs, then host plus path.
		 */
		private String url = null;
		private int serverType;
		private HttpMethod httpMethod = null;

		/**
		 * Before setEnvironment this returns only the path, e.g. "/android/" for KB_UPDATE.
		 */
		public String getURL() {
			return this.url;
		}

		API(int serverType, String url, HttpMethod httpMethod) {
			this.serverType = serverType;
			this.url = url;
			this.httpMethod = httpMethod;
		}

		public HttpMethod getHttpMethod() {
			return this.httpMethod;
		}

		// Prefixes every API path with the host of its server type for the given environment
		static void setEnvironment(int environment){
			// Daily, pre-release and release differ only in a few hosts, such as the sync, auth
			// and push servers; the rest match.
			switch (environment) {
			case ENV_DAILY:
				KB_HOST_PUSHMESSAGE = "http://notice.filestore.example";
				KB_HOST_DOWNLOAD = "http://download.filestore.example";
				KB_HOST_SHARE = "http://sharehost.example";
				KB_HOST_VIP = "http://vip.filestore.example";
				KB_HOST_HANDSET = "https://handset1.filestore.example";
				KB_HOST_REG = "https://reg.filestore.example";
				KB_HOST_MS = "http://ms.filestore.example";
				KB_HOST_DOMAIN_ME = "http://share.shortlink.example";
				KB_HOST_DOMAIN_VC = "http://www.tinylink.example";
				KB_HOST_UG = "http://ug.filestore.example";
				KB_HOST_MAIN = "http://www.filestore.example";
				KB_HOST_MAIN_HTTPS = "https://www.filestore.example";
				KB_HOST_MC = "http://mc.filestore.example";
				KB_HOST_BISON_FEEDBACKS = "https://update.labs.etao.com";
				SYNC_SERVER_HOST = "http://10.125.51.9";
				APUSH_HOST = "http://10.125.54.91:6080";
				HAWANA_AUTH_HOST = "http://10.101.106.107:8086";
				break;
			case ENV_PRE_RELEASE:
				KB_HOST_DOWNLOAD = "http://download.filestore.example";
				KB_HOST_SHARE = "http://sharehost.example";
				KB_HOST_VIP = "http://vip.filestore.example";
				KB_HOST_HANDSET = "https://handset1.filestore.example";
				KB_HOST_REG = "https://reg.filestore.example";
				KB_HOST_MS = "http://ms.filestore.example";
				KB_HOST_DOMAIN_ME = "http://share.shortlink.example";
				KB_HOST_DOMAIN_VC = "http://www.tinylink.example";
				KB_HOST_UG = "http://ug.filestore.example";
				KB_HOST_PUSHMESSAGE = "http://notice.filestore.example";
				KB_HOST_MAIN = "http://www.filestore.example";
				KB_HOST_MAIN_HTTPS = "https://www.filestore.example";
				KB_HOST_MC = "http://mc.filestore.example";
				HAWANA_AUTH_HOST = "https://passport.alipay.com";
				KB_HOST_BISON_FEEDBACKS = "https://update.labs.etao.com";
				SYNC_SERVER_HOST = "https://203.0.113.23";
				APUSH_HOST = "http://10.125.54.91:6080";
				break;
			// Every host becomes SERVER_URL, so KB_UPDATE turns into SERVER_URL + "/android/" and
			// every endpoint goes to the one local server.
			case ENV_LOCAL:
				KB_HOST_DOWNLOAD = KB_HOST_SHARE = KB_HOST_VIP = KB_HOST_HANDSET = KB_HOST_REG = KB_HOST_MS
						= KB_HOST_DOMAIN_ME = KB_HOST_DOMAIN_VC = KB_HOST_UG = KB_HOST_PUSHMESSAGE = KB_HOST_MAIN
						= KB_HOST_MAIN_HTTPS = KB_HOST_MC = HAWANA_AUTH_HOST = KB_HOST_BISON_FEEDBACKS
						= SYNC_SERVER_HOST = APUSH_HOST = SERVER_URL;
				break;
			case ENV_RELEASE:
			// Any value outside 0 to 3 also gets the release hosts, e.g. an environment of 7.
			default:
				KB_HOST_DOWNLOAD = "http://download.filestore.example";
				KB_HOST_SHARE = "http://sharehost.example";
				KB_HOST_VIP = "http://vip.filestore.example";
				KB_HOST_HANDSET = "https://handset1.filestore.example";
				KB_HOST_REG = "https://reg.filestore.example";
				KB_HOST_MS = "http://ms.filestore.example";
				KB_HOST_DOMAIN_ME = "http://share.shortlink.example";
				KB_HOST_DOMAIN_VC = "http://www.tinylink.example";
				KB_HOST_UG = "http://ug.filestore.example";
				KB_HOST_PUSHMESSAGE = "http://notice.filestore.example";
				KB_HOST_MAIN = "http://www.filestore.example";
				KB_HOST_MAIN_HTTPS = "https://www.filestore.example";
				KB_HOST_MC = "http://mc.filestore.example";
				HAWANA_AUTH_HOST = "https://passport.alipay.com";
				KB_HOST_BISON_FEEDBACKS = "https://update.labs.etao.com";
				SYNC_SERVER_HOST = "https://ccs.filestore.example";
				APUSH_HOST = "http://10.125.54.91:6080";
				break;
			}

			// Each constant matches exactly one case by its server type; as every constant uses a
			// type from 1 to 17 and each has a case, all URLs get a host.
			for (API api : API.values()) {
				switch (api.serverType) {
				case TYPE_KB_HOST_DOWNLOAD :
					api.url = KB_HOST_DOWNLOAD + api.url;
					break;
				case TYPE_KB_HOST_SHARE :
					api.url = KB_HOST_SHARE + api.url;
					break;
				case TYPE_KB_HOST_VIP :
					api.url = KB_HOST_VIP + api.url;
					break;
				case TYPE_KB_HOST_HANDSET :
					api.url = KB_HOST_HANDSET + api.url;
					break;
				case TYPE_KB_HOST_REG :
					api.url = KB_HOST_REG + api.url;
					break;
				case TYPE_KB_HOST_MS :
					api.url = KB_HOST_MS + api.url;
					break;
				case TYPE_KB_HOST_DOMAIN_ME :
					api.url = KB_HOST_DOMAIN_ME + api.url;
					break;
				case TYPE_KB_HOST_PUSHMESSAGE :
					api.url = KB_HOST_PUSHMESSAGE + api.url;
					break;
				case TYPE_KB_HOST_DOMAIN_VC :
					api.url = KB_HOST_DOMAIN_VC + api.url;
					break;
				case TYPE_KB_HOST_UG :
					api.url = KB_HOST_UG + api.url;
					break;
				case TYPE_KB_HOST_MAIN :
					api.url = KB_HOST_MAIN + api.url;
					break;
				case TYPE_KB_HOST_MAIN_HTTPS :
					api.url = KB_HOST_MAIN_HTTPS + api.url;
					break;
				case TYPE_KB_HOST_MC :
					api.url = KB_HOST_MC + api.url;
					break;
				case TYPE_HAWANA_AUTH_HOST :
					api.url = HAWANA_AUTH_HOST + api.url;
					break;
				case TYPE_BISON_FEEDBACKS :
					api.url = KB_HOST_BISON_FEEDBACKS + api.url;
					break;
				case TYPE_SYNC_SERVER_HOST :
					api.url = SYNC_SERVER_HOST + api.url;
					break;
				case TYPE_APUSH_HOST :
					api.url = APUSH_HOST + api.url;
					break;	
				// Reached only if a constant is given a server type with no case here, which stops
				// the whole rebuild.
				default:
					throw new IllegalArgumentException("Server type does not exist");
				}
			}
		}

	}
}
