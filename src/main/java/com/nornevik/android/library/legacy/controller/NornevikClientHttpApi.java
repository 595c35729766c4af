/*
 * Wraps every request the client makes to its backend behind one object. Most calls put their
 * parameters in an ACTION/PARA JSON envelope via getJsonDataString and post it to the KB_DATA_PORT
 * URL through the shared NornevikHttp instance. The reply then goes either to a typed parser or to
 * getJsonError for its ERRNO. Paths, names and notes are Base64-encoded before sending, and
 * uid/sid from an earlier login go with almost every call. OAuth calls post form bodies instead,
 * while SMS, pay-center and outside-link calls build MessageFormat query strings and read a
 * ret/res reply.
 */
package com.nornevik.android.library.legacy.controller;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.contact.IDownloadContactListener;
import com.nornevik.android.library.legacy.contact.IUploadContactListener;
import com.nornevik.android.library.legacy.download.DownloadListener;
import com.nornevik.android.library.legacy.download.HttpDownloader;
import com.nornevik.android.library.legacy.entity.AutoBackupSettingInfo;
import com.nornevik.android.library.legacy.entity.RecommandVersion;
import com.nornevik.android.library.legacy.entity.SearchFile;
import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.android.library.legacy.entity.SharedOutsideLink;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.entity.VipOrders;
import com.nornevik.android.library.legacy.entity.VipProductCheckPayInfo;
import com.nornevik.android.library.legacy.entity.VipProductInfo;
import com.nornevik.android.library.legacy.entity.albums.AlbumPhotoList;
import com.nornevik.android.library.legacy.entity.albums.Albums;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.entity.hawana.LoginToHawanaInfo;
import com.nornevik.android.library.legacy.entity.hawana.RefreshTokenToHawanaInfo;
import com.nornevik.android.library.legacy.exception.NornevikCredentialsException;
import com.nornevik.android.library.legacy.exception.NornevikException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.http.NornevikHttp;
import com.nornevik.android.library.legacy.http.NornevikHttpWithBasicAuth;
import com.nornevik.android.library.legacy.parsers.SearchFileParser;
import com.nornevik.android.library.legacy.parsers.SharedInfoParser;
import com.nornevik.android.library.legacy.parsers.UserInfoParser;
import com.nornevik.android.library.legacy.parsers.UserSpaceInfoParser;
import com.nornevik.android.library.legacy.parsers.albums.AlbumPhotoListParser;
import com.nornevik.android.library.legacy.parsers.albums.AlbumsParser;
import com.nornevik.android.library.legacy.parsers.albums.DevcParser;
import com.nornevik.android.library.legacy.parsers.albums.PhotoStreamParser;
import com.nornevik.android.library.legacy.parsers.albums.SharePhotosListParser;
import com.nornevik.android.library.legacy.parsers.contact.ContactGroupParser;
import com.nornevik.android.library.legacy.parsers.hawana.HawanaReturnedTokenInfoParser;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.statistics.Stat;
import com.nornevik.cloud.log.Log;
import org.apache.http.util.TextUtils;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>Description</h3>
 * Api for Nornevik.<br>
 * <h3>Usage</h3> NornevikClientHttpApi client = NornevikClientHttpApi.getInstance();
 */
public class NornevikClientHttpApi {

	/**
	 * Filled on the first getInstance call and returned to every later caller, so those callers
	 * share the HTTP client and config manager captured when it was first built.
	 */
	private static NornevikClientHttpApi mInstance;

	/**
	 * Built once by NornevikHttpWithBasicAuth.createHttpClient and handed to mHttpApi in the
	 * constructor, so every request issued through mHttpApi runs on this client.
	 */
	private final DefaultHttpClient mHttpClient;

	/**
	 * Used only as the modulus applied to the last eight digits of a phone number when the MD5
	 * sign of an SMS request is computed; changing it changes every such sign.
	 */
	private int mregsionFlag = 4831;
	/**
	 * Sent as the busitype query value of the register SMS calls and as busiType in phone
	 * registration, and mixed into their sign; the invite SMS path uses its own fixed 98 instead.
	 */
	private int mregsionbusitype = 4;

	/**
	 * return the instance of nornevikClient, only one for whole application.
	 * 
	 * @return the instance of nornevikClient, only one for whole application.
	 */
	public static NornevikClientHttpApi getInstance() {

		// The check and assignment are not guarded by a lock; once the field is set, the same
		// instance is returned on every call.
		if (mInstance == null) {
			mInstance = new NornevikClientHttpApi();
		}
		return mInstance;
	}

	/**
	 * All request building, execution and parsing is delegated to this wrapper; createHttpPost,
	 * doHttpPost, doHttpGet and doHttpRequest are the only routes to the network used in this
	 * class.
	 */
	private NornevikHttp mHttpApi;

	/**
	 * In this class it only supplies the OAuth client id used by applyProxyToken.
	 */
	private ConfigManager mConfigManager;

	/**
	 * Creates its own HTTP client and reads the config manager from NorneVikApp only once, here;
	 * later calls use this stored reference.
	 */
	public NornevikClientHttpApi() {

		mHttpClient = NornevikHttpWithBasicAuth.createHttpClient();
		mHttpApi = new NornevikHttpWithBasicAuth(mHttpClient);
		mConfigManager = NorneVikApp.getConfigManager();
	}

	private static final String TAG = "NornevikClientHttpApi";

	/**
	 * Event names exposed for statistics callers; nothing in this class reads them.
	 */
	public static final String STAT_LOGIN = "login";
	public static final String STAT_REGISTER = "register";
	public static final String STAT_OPEN = "open";
	public static final String STAT_ERROR = "error";
	public static final String STAT_INSTALLED = "installed";

	/**
	 * Sent as the site field of token login and, through Integer.valueOf, as the joinFrom value of
	 * both register calls, so it must stay a decimal integer string.
	 */
	public static final String LOGIN_HAWANA_OAUTH_SITE = "11"; 
	/**
	 * Grant types and response-field names for the OAuth token exchange; applyProxyToken reads
	 * refresh_token as a literal key rather than through these constants.
	 */
	public static final String LOGIN_HAWANA_OAUTH_GRANT_TYPE_PWD = "password"; 
	public static final String LOGIN_HAWANA_OAUTH_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
	
	public static final String LOGIN_HAWANA_OAUTH_RETURN_ACCESS_TOKEN = "access_token";

	public static final String LOGIN_HAWANA_OAUTH_RETURN_MEMBER_ID = "member_id";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_CC_ID = "cc_id";
	
	public static final String LOGIN_HAWANA_OAUTH_RETURN_REFRESH_TOKEN = "refresh_token";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_EXPIRE_IN = "expire_in";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_RE_EXPIRE_IN = "re_expire_in";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_ERROR = "error";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE = "error_code";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_ERROR_DESCRIPTION = "error_description";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_CHECK_CODE_URL = "check_code_url";
	public static final String LOGIN_HAWANA_OAUTH_RETURN_USERNAME = "username";
	/**
	 * Numeric OAuth error codes exposed to callers; no method in this class compares against them.
	 */
	public static final int LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE_USER_NOT_EXIST = 40003;
	public static final int LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE_PSW_ERROR = 40005;
	public static final int LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE_NEED_CHECK_CODE = 20014;
	

	/**
	 * Keys of the request envelope built by getJsonDataString (ACTION, PARA) and of the standard
	 * reply (DATA, ERRNO) read by getJsonError and the DATA lookups.
	 */
	public static final String JC_ACTION = "ACTION";
	public static final String JC_PARA = "PARA";
	public static final String JC_DATA = "DATA";
	public static final String JC_ERRNO = "ERRNO";

	/**
	 * Values placed under ACTION by the request methods; some actions, such as getconfig, getVerEx
	 * and setXpVip, are written as literals at their call site instead of through a constant here.
	 */
	public static final String JCA_USERISEXIST = "userIsExist";

	public static final String JCA_LOGIN = "login_s3";
	public static final String JCA_LOGIN_BY_TOKEN = "loginByToken";
	public static final String JCA_LOGIN_BY_TOKEN_NEW = "loginByTokenNew";
	public static final String JCA_LOGIN_BY_DEVID = "loginByDevId";
	
	public static final String JCA_MERGE_ACCOUNT = "mergeAccount";
	public static final String JCA_MERGE_ACCOUNT_NEW = "mergeAccountNew";
	public static final String JCA_UPLOAD_INVITE_DATA = "uploadInviteData";
	public static final String JCA_ACTIVE_NORNEVIK = "activeNornevik";

	public static final String JCA_ADDNEWDEVC = "addNewDevc";
	public static final String JCA_RENAMEDEVC = "renameDevc";
	public static final String JCA_UNBINDDEVC = "unBindDevc";
	public static final String JCA_SHARE_ALBUM_LIST_DEVC = "shareAlbumListToDevc";
	public static final String JCA_SHARE_ALBUM_TO_TV = "shareAlbumToTv";
	public static final String JCA_GETDEVCLIST = "getDevcList";

	public static final String JCA_LOGOUT = "logout";
	public static final String JCA_ADD_DEVC_TOKEN = "addDeviceToken";
	public static final String JCA_DEL_DEVC_TOKEN = "delDeviceToken";
	
	
	public static final String JCA_EMAILREG = "regByEmail";
	public static final String JCA_PHONEREG = "regByMobile";
	public static final String JCA_GET_ACCEPTSHAREGROUP = "acceptShareGroup";
	public static final String JCA_GET_CREATESHAREGROUP = "createShareGroup";
	public static final String JCA_GET_UNCHECKINFOLIST = "getUnCheckInfoList";
	public static final String JCA_GET_SHAREDPATHTYPE = "getPathType";
	public static final String JCA_GET_AUTH = "getauth";
	public static final String JCA_GET_EXPRESSFILE = "expressFile";
	public static final String JCA_GET_FILEEXPRESSOPT = "FileExpressOpt";
	public static final String JCA_INVITE_STATE = "getInviteState";
	public static final String JCA_GET_FILE_LIST = "getInfo";
	public static final String JCA_GET_UPSRVLIST = "getUpSrvList";
	public static final String JCA_GET_USERINFO = "getUserInfo";
	public static final String JCA_GET_PHOTOINFO = "getPhotoInfo";
	public static final String JCA_SET_PHOTOPATH = "setPhotoPath";

	public static final String JCA_GET_ACOUNT_INFO = "getAcInfo";
	public static final String JCA_MAKE_DIR = "addDir";
	public static final String JCA_DELETE = "delete";
	public static final String JCA_RENAME = "rename";
	public static final String JCA_MOVE = "move";
	public static final String JCA_COPY = "copy";
	public static final String JCA_CHUNK_QUREY = "chunkQuery";
	public static final String JCA_ADD_FILE = "addFile";

	public static final String JCA_SEARCH = "search";
	public static final String JCA_DOWNLOAD = "download";
	public static final String JCA_GET_VERSION = "getVer";
	public static final String JCA_ALBUMS_LIST = "getAlbumListToDevc";
	public static final String JCA_ALBUMS_ADD = "addAlbum";
	public static final String JCA_ALBUMS_DEL = "delAlbum";
	public static final String JCA_ALBUMS_PHOTOLIST = "getPhotoList";
	public static final String JCA_ALBUMS_REMOVE = "removeAlbum";
	public static final String JCA_ALBUMS_RENAME = "setAlbumName";
	public static final String JCA_ALBUMS_SET_PHOTO = "setAlbumPhotoByPhotoId";
	public static final String JCA_SET_PHOTOS_TO_ALBUM = "setPhotosToAlbum";
	public static final String JCA_ALBUMS_DEL_PHOTOSTREAM = "delPhotoStream";
	public static final String JCA_ALBUMS_PHOTOSTREAM = "getPhotoStreamPage";
	public static final String JCA_SHARE_PHOTOS = "sharePhotosByPhotoId";
	public static final String JCA_SHARE_ALBUM = "shareAlbum";
	public static final String JCA_CANCLE_ALBUMSHARE = "cancleAlbumShare";

	/**
	 * Keys placed inside PARA; several pairs share a value (JCP_HAVANAID and
	 * JCP_ACTIVE_COUNT_HAVANAID, JCP_KPID and JCP_COMBINE_COUNTS_KPID, JCP_TBID and
	 * JCP_COMBINE_COUNTS_TBID), so either name yields the same key.
	 */
	public static final String JCP_ACTIONTYPE = "actiontype";
	public static final String JCP_HAVANAID = "havanaId";
	public static final String JCP_ACTIVE = "active";
	public static final String JCP_ACTIVE_COUNT_HAVANAID = "havanaId";
	public static final String JCP_MODEL = "model";
	public static final String JCP_MANUFACTURER = "manufacturer";
	public static final String JCP_OSVERSION = "os";

	public static final String JCP_UID = "uid";
	public static final String JCP_TOKEN = "token";
	public static final String JCP_SID = "sid";
	public static final String JCP_GCID = "gcid";
	public static final String JCP_AUTHCODE = "authcode";

	public static final String JCP_SIGN = "sign";
	public static final String JCP_ATTRIBUTE = "ATTRIBUTE";
	public static final String JCP_RET = "ret";

	public static final String JCP_INVITE_STATE = "state";

	public static final String JCP_VERSION = "ver";
	public static final String JCP_NEWURL = "newUrl";
	public static final String JCP_OLDURL = "oldUrl";
	public static final String JCP_PACKAGE_NAME = "fn";
	public static final String JCP_PACKAGE_LEN = "len";
	public static final String JCP_ACOUNT_INFO = "acInfo";
	public static final String JCP_TOTAL = "total";
	public static final String JCP_TOTAL_NUM = "totalNum";
	public static final String JCP_USED = "used";
	public static final String JCP_CHANNEL_ID = "cid";
	public static final String JCP_CHECK_CODE = "s";
	public static final String JCP_IMEI = "p";

	public static final String JCP_USER = "user";
	public static final String JCP_PASSWORD = "password";
	public static final String JCP_JOIN_FORM = "joinFrom";
	/**
	 * Passed as protocolVersion in outside-link URLs; as a one-digit int it is not changed by
	 * MessageFormat number grouping.
	 */
	private static final int OUTSIDELINKPROTOCAL_VERSION = 2;
	/**
	 * Sent as protocalVersion on every pay-center URL built below.
	 */
	private static final int VIPPROTOCAL_VERSION = 2;
	
	/**
	 * 手机注册的社区ID
	 */
	public static final String JCP_REGSIONBUSITYPE = "busiType";
	public static final String JCP_EMAIL = "email";
	public static final String JCP_PHONE = "phone";
	public static final String JCP_SITE = "site";
	public static final String JCP_PHONECODE ="phoneCode";
	public static final String JCP_ITEM_NUMBER = "itemNums";
	public static final String JCP_KEYWORDS = "keyWords";
	public static final String JCP_SEARCH_SCOPE = "searchScope";
	public static final String JCP_MATCH_MODE = "matchMode";
	public static final String JCP_PATH = "path";
	public static final String JCP_SPATH = "spath";
	public static final String JCP_SNOTE = "snote";
	public static final String JCP_BASE_PATH = "basePath";
	public static final String JCP_FILE_LIST = "fList";
	public static final String JCP_SRC_LIST = "srcList";
	public static final String JCP_TO_DIR_PATH = "dstPath";
	public static final String JCP_FILE_NAME = "fileName";
	public static final String JCP_IF_DIR = "ifDir";
	public static final String JCP_NEW_NAME = "newName";
	public static final String JCP_DIR_NAME = "dirName";
	public static final String JCP_NODE_ID = "nodeID";
	public static final String JCP_PARENT_ID = "parentNodeID";
	public static final String JCP_TO_NODE_ID = "toNodeID";
	public static final String JCP_COMBINE_COUNTS_KPID = "KPID";
	public static final String JCP_COMBINE_COUNTS_TBID = "TBID";
	public static final String JCP_KPID = "KPID";
	public static final String JCP_TBID = "TBID";

	public static final String JCP_NEWRATE = "newRate";
	public static final String JCP_OLDRATE = "oldRate";
	public static final String JCP_LEN_NUM = "lenNum";
	public static final String JCP_START_NUM = "startNum";
	public static final String JCP_OFFSET = "offset";
	public static final String JCP_ID = "ID";
	public static final String JCP_MODIFY_TIME = "modiTime";
	public static final String JCP_CHANNEL_NO = "v";
	public static final String JCP_SAMSUNG_IMEI = "IMEI";

	public static final String JCP_TV_ACCESS_TOKEN = "accessToken";
	public static final String JCP_TV_REFRESH_TOKEN = "refreshToken";
	public static final String JCP_TV_DEVID = "devid";
	public static final String JCP_TV_TVKEY = "TVkey";
	
	/**
	 * A String.format pattern whose %s takes the thumbnail type; the gcid has to be appended after
	 * the trailing '='.
	 */
	public static final String URL_GET_THUMBNAIL = "/thumbnail?type=%s&gcid=";

	/**
	 * Actions and PARA keys for contact sync; the contact requests below send their envelope
	 * through compressedEntity instead of a plain string body.
	 */
	public static final String JCA_GET_CONTACT_COUNT = "conPing";
	public static final String JCA_UPDATE_CONTACT = "conUpdate";
	public static final String JCA_COMMIT_CONTACT = "conCommit";

	public static final String JCP_CONTACT_COUNT = "num";
	public static final String JCP_CONTACT_TOTAL = "total";
	public static final String JCP_CONTACT_VERSION = "conVer";
	public static final String JCP_CONTACT_COVER = "bCov";
	public static final String JCP_CONTACT_INFOS = "coNInfos";
	public static final String JCP_CONTACT_UPDATE_LIST = "upInfos";
	public static final String JCP_CONTACT_COMMIT_LIST = "comInfos";
	public static final String JCP_CONTACT_COMMIT_BACKINFO = "comRetList";

	public static final String JCP_MOBILE = "mobile";
	public static final String JCP_TYPE = "type";
	public static final String JCP_MESSAGE = "msg";
	public static final String UPDATE_FILE = "update.jso";

	public static final String JCP_USERLIST = "userlist";
	public static final String JCP_STATUS = "status";
	public static final String JCP_NSID = "nsid";

	public static final String JC_SECONDKILL = "secondKill";
	public static final String JCP_PHACT = "phAct";
	public static final String JCP_MSGID = "msgId";
	public static final String JCP_CHANNEL = "qudao";

	public static final String JCP_USERNAME_ISEXIST="username";
	
	public static final String JCP_OPEN ="open";
	
	public static final String JCP_MERGE_ACCOUNT_HID ="HID";

	/**
	 * Field names for recommendation replies; this class does not read them itself.
	 */
	public static final String JCP_RECOMMANDINFO_APPLIST = "apk_list";
	public static final String JCP_RECOMMANDINFO_DATA = "data";
	public static final String JCP_RECOMMANDVERSION_FILE = "file";
	public static final String JCP_RECOMMANDVERSION_MD5 = "md5";
	public static final String JCP_RECOMMANDVERSION_VERSION = "ver";
	
	
	/**
	 * Convenience overloads that build a POST from name-value pairs, or take a prepared one, and
	 * return the raw response; they add no envelope and neither parse nor abort, so consuming the
	 * entity is left to the caller.
	 */
	public HttpResponse httpPost(String url, NameValuePair... nameValuePairs) throws IOException {
		HttpPost sHttpPost = mHttpApi.createHttpPost(url, nameValuePairs);
		return mHttpApi.executeHttpRequest(sHttpPost);
	}

	public HttpResponse httpPost(String url, List<NameValuePair> nameValuePairs) throws IOException {
		HttpPost sHttpPost = mHttpApi.createHttpPost(url, nameValuePairs);
		return mHttpApi.executeHttpRequest(sHttpPost);
	}

	public HttpResponse httpPost(HttpPost httpRequest) throws IOException {
		return mHttpApi.executeHttpRequest(httpRequest);
	}

	/**
	 * Login with the account name and the MD5 of the password (action login_s3); on success the
	 * user's settings are fetched as after a token login.
	 */
	public UserInfo login(String user, String md5Pwd, String versionName) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// Credentials, app version, channel number, IMEI and device model/manufacturer are sent
		// together; UserInfoParser turns the reply into a UserInfo whose errno and optCode must
		// both be 0 for the login to count as successful.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_USER, user);
		jsonPara.put(JCP_PASSWORD, md5Pwd);
		jsonPara.put(JCP_VERSION, versionName);
		jsonPara.put(JCP_CHANNEL_NO, Common.getChannelNoNornevik());
		jsonPara.put(JCP_SAMSUNG_IMEI, Common.getIMEI(NorneVikApp.getInstance().getBaseContext()));
		jsonPara.put(JCP_MODEL, Build.MODEL);
		jsonPara.put(JCP_MANUFACTURER, Build.MANUFACTURER);
		String data = getJsonDataString(JCA_LOGIN, jsonPara);
		// KB_DATA_PORT is the endpoint for nearly every action call here; search, email
		// registration and the OAuth calls use other URLs.
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		UserInfo sUserInfo = (UserInfo) mHttpApi.doHttpRequest(httpPost, new UserInfoParser());
		// abort releases the connection once the parser has consumed the reply; every parsed
		// request in this class follows the same create, doHttpRequest, abort order.
		httpPost.abort();
		// Only a full success records the uid for Stat and TBS and loads server-side settings;
		// getUserConfig is not wrapped here, so a failure fetching settings propagates as an
		// exception even though the login itself succeeded.
		if (sUserInfo.getErrno() == 0 && sUserInfo.getOptCode() == 0) {
			Stat.setUid(sUserInfo.getUid());
			TBS.updateUserAccount(sUserInfo.getloginName(), sUserInfo.getUid());
			getUserConfig(sUserInfo.getUid(), sUserInfo.getSid());
		}
		return sUserInfo;
	}

	/**
	 * Sends the same device fields as login plus the OAuth site value under the loginByTokenNew
	 * action, with the token taking the place of the user/password pair.
	 */
	public UserInfo loginByToken(String token, String versionName) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		Log.debug(TAG, "in loginByToken");
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_TOKEN, token);
		jsonPara.put(JCP_VERSION, versionName);
		jsonPara.put(JCP_SITE, LOGIN_HAWANA_OAUTH_SITE);
		jsonPara.put(JCP_CHANNEL_NO, Common.getChannelNoNornevik());
		String imei = Common.getIMEI(NorneVikApp.getInstance().getBaseContext());
		final String model = Build.MODEL; // 型号
		final String manufactureer = Build.MANUFACTURER; // 厂商
		jsonPara.put(JCP_SAMSUNG_IMEI, imei);
		jsonPara.put(JCP_MODEL, model);
		jsonPara.put(JCP_MANUFACTURER, manufactureer);
		String data = getJsonDataString(JCA_LOGIN_BY_TOKEN_NEW, jsonPara);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserInfo sUserInfo = (UserInfo) mHttpApi.doHttpRequest(httpPost, new UserInfoParser());
		httpPost.abort();
		Log.info("cmns",
				"sUserInfo.getErrno():" + sUserInfo.getErrno() + "sUserInfo.getOptCode()"
						+ sUserInfo.getOptCode());
		// Everything after a successful login is wrapped, so a failure in fetching config or
		// registering the device token is only logged and the UserInfo is still returned, unlike
		// login, where getUserConfig failures propagate.
		try {
			if (sUserInfo.getErrno() == 0 && sUserInfo.getOptCode() == 0) {

				Stat.setUid(sUserInfo.getUid());
				TBS.updateUserAccount(sUserInfo.getloginName(), sUserInfo.getUid());
				getUserConfig(sUserInfo.getUid(), sUserInfo.getSid());
				{
					/**
					 * 登录成功后，告诉服务器当前设备的token
					 */
					SharedPreferences sharedPreferences = NorneVikApp.getInstance()
							.getSharedPreferences("cmns", Context.MODE_PRIVATE);
					// The device token is read from the private cmns preferences with empty as
					// default, and the NornevikController registration is skipped while no token
					// has been stored.
					String deviceToken = sharedPreferences.getString("deviceToken", "");
					if (!TextUtils.isEmpty(deviceToken)) {
						NornevikController
								.getInstance()
								.addDeviceToken(
										sUserInfo.getUid(),
										sUserInfo.getSid(),
										deviceToken,
										Common.getSoftwareVersionName(NorneVikApp.getInstance()
												.getApplicationContext()));
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "getuserconfig", e);
		}
		return sUserInfo;
	}

	/**
	 * Copies three keys of DATA into the auto-backup settings: '1001' and '1002' set their
	 * server-close flags to true exactly when the string value is "0", and '1003' is read as an
	 * int limit. A missing key leaves the stored value unchanged, and the preference is saved
	 * whenever DATA is present, even if none of the keys were.
	 */
	public void getUserConfig(String suid, String sid) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, suid);
		jsonPara.put(JCP_SID, sid);
		String data = getJsonDataString("getconfig", jsonPara);
		Log.debug(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.debug(TAG, sResult);
		// A null body is ignored, and a non-zero ERRNO also leaves the stored settings untouched.
		if (sResult != null) {
			int errNo = NornevikClientHttpApi.getJsonError(sResult);
			if (errNo == 0) {
				JSONObject jsonResult = new JSONObject(sResult);
				if (jsonResult.has(NornevikClientHttpApi.JC_DATA)) {
					JSONObject jsonData = jsonResult.getJSONObject(NornevikClientHttpApi.JC_DATA);
					UserInfoPreference suserinfop = NornevikAppRuntime.getInstance()
							.getUserInfoPreference();
					if (jsonData.has("1001")) {
						suserinfop.getAutoBackupSettingInfo().setServerCloseAutoBackup(
								jsonData.getString("1001").equals("0"));
					}
					if (jsonData.has("1002")) {
						suserinfop.getAutoBackupSettingInfo().setServerClosePrompt(
								jsonData.getString("1002").equals("0"));
					}
					if (jsonData.has("1003")) {
						suserinfop.getAutoBackupSettingInfo().setServerElectricLimit(
								jsonData.getInt("1003"));
					}
					suserinfop.save();

				}
			}
		}
	}

	/**
	 * 通过TV设备id登录
	 * @param TVkey TV登录态凭证
	 * @param devid TV的设备id
	 * @param refreshToken 
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public int loginByDevId(String TVkey, String devid, String refreshToken) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// The access token is taken from the stored HawanaReturnedTokenInfo, not from the
		// arguments, so whatever was last saved in the preference is sent; a null reply maps to
		// -1, otherwise the ERRNO is returned unchanged.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_TV_ACCESS_TOKEN, NornevikAppRuntime.getInstance().getUserInfoPreference()
				.getHawanaReturnedTokenInfo().getAccess_token());
		jsonPara.put(JCP_TV_REFRESH_TOKEN, refreshToken);
		jsonPara.put(JCP_TV_DEVID, devid);
		jsonPara.put(JCP_TV_TVKEY, TVkey);
		String data = getJsonDataString(JCA_LOGIN_BY_DEVID, jsonPara);
		String responseData = mHttpApi
				.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		int errNo;
		if (responseData == null) {
			errNo = -1;
		} else {
			errNo = getJsonError(responseData);
		}
		return errNo;
	}

	/**
	 * 账户合并
	 * @param HID 合并账号的id
	 * @param token 合并账号的token
	 * @param uid 当前账号的uid
	 * @param sid 当前账号的sid
	 * @param type
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public UserInfo mergeAccount(
			String HID,
			String token, 
			String uid,
			String sid,
			int type) throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		// Sends the other account's HID and token with the current uid, sid and type under
		// mergeAccountNew and returns the parsed UserInfo as is; unlike mergeAccountToKanserver,
		// no upload-IP resolution, statistics update or config fetch follows.
		Log.debug(TAG, " mergeAccount ");
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_MERGE_ACCOUNT_HID, HID);
		jsonPara.put(JCP_TOKEN, token);
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_TYPE, type);
		String data = getJsonDataString(JCA_MERGE_ACCOUNT_NEW, jsonPara);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserInfo sUserInfo = (UserInfo) mHttpApi.doHttpRequest(httpPost, new UserInfoParser());
		httpPost.abort();
		return sUserInfo;
	}
	
	
	/**
	 * combine account with havana
	 * 
	 * @param TBID: if exist
	 * @param KPID: if exist
	 * @throws JSONException
	 * @throws NornevikParseException
	 * @throws NornevikCredentialsException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public UserInfo mergeAccountToKanserver(String TBID, String KPID) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		Log.debug(TAG, "in combineCountToKanserver ");
		// Both ids are required; a missing one fails before any request is made.
		if (TBID == null || KPID == null) {
			throw new NornevikException("MergeAccount action getHavanaId error ");
		}
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_COMBINE_COUNTS_TBID, TBID);
		jsonPara.put(JCP_COMBINE_COUNTS_KPID, KPID);
		String data = getJsonDataString(JCA_MERGE_ACCOUNT, jsonPara);
		Log.debug(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserInfo sUserInfo = (UserInfo) mHttpApi.doHttpRequest(httpPost, new UserInfoParser());
		// On success the upload URL is rebuilt with its host replaced by the address from
		// Common.getIPByName, keeping scheme and port but dropping the path, and stored as
		// upUrlIp; for a URI without a port getPort is -1, so the rebuilt URL has no port. A
		// failure here is only logged and upUrlIp is not updated.
		try {
			if (sUserInfo.getErrno() == 0) {
				URI sUri = new URI(sUserInfo.getUpUrl());
				sUserInfo.setUpUrlIp(new URL(sUri.getScheme(), Common.getIPByName(sUri.getHost()),
						sUri.getPort(), "").toString());
			}
		} catch (Exception e) {
			Log.error(TAG, "getuploadurl Ip", e);
		}

		// A separate try keeps a failed IP lookup from skipping the statistics update and config
		// fetch, and failures here are likewise only logged.
		try {
			if (sUserInfo.getErrno() == 0) {
				TBS.updateUserAccount(sUserInfo.getloginName(), sUserInfo.getUid());
				getUserConfig(sUserInfo.getUid(), sUserInfo.getSid());
			}
		} catch (Exception e) {
			Log.error(TAG, "getuserconfig", e);
		}
		return sUserInfo;
	}

	/**
	 * active nornevik service to kanserver
	 * 
	 * @param havanaId: havana id
	 * @throws JSONException
	 * @throws NornevikParseException
	 * @throws NornevikCredentialsException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public UserInfo activeNornevikServiceToKanserver(String havanaId) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// A null havanaId is rejected before any request. The reply then gets the same handling as
		// in mergeAccountToKanserver: the upload URL is resolved to an IP and, separately,
		// statistics and server config are refreshed, each step logging rather than throwing on
		// failure.
		if (havanaId == null) {
			throw new NornevikException("activeNornevik action getHavanaId error ");
		}
		JSONObject jsonPara = new JSONObject();

		jsonPara.put(JCP_HAVANAID, havanaId);
		String data = getJsonDataString(JCA_ACTIVE_NORNEVIK, jsonPara);
		Log.debug(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserInfo sUserInfo = (UserInfo) mHttpApi.doHttpRequest(httpPost, new UserInfoParser());
		try {
			if (sUserInfo.getErrno() == 0) {
				URI sUri = new URI(sUserInfo.getUpUrl());
				sUserInfo.setUpUrlIp(new URL(sUri.getScheme(), Common.getIPByName(sUri.getHost()),
						sUri.getPort(), "").toString());
			}
		} catch (Exception e) {
			Log.error(TAG, "getuploadurl Ip", e);
		}

		try {
			if (sUserInfo.getErrno() == 0) {
				TBS.updateUserAccount(sUserInfo.getloginName(), sUserInfo.getUid());
				getUserConfig(sUserInfo.getUid(), sUserInfo.getSid());
			}
		} catch (Exception e) {
			Log.error(TAG, "getuserconfig", e);
		}
		return sUserInfo;
	}
		

	/**
	 * 调用havana登录服务
	 * 
	 * @param loginInfo
	 * @return
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public HawanaReturnedTokenInfo loginToAouth(LoginToHawanaInfo loginInfo)
			throws NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// The body is the form-encoded string produced by LoginToHawanaInfo, posted to the OAuth
		// URL rather than the data port, and the reply is read by HawanaReturnedTokenInfoParser
		// instead of through the ERRNO envelope.
		Log.debug(TAG, "loginInfo:" + loginInfo);
		String parm = loginInfo.getLoginFormUrlEncodeStr();
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.HAWANA_OAUTH_URL.getURL(),
				parm);
		HawanaReturnedTokenInfo sTokenInfo = (HawanaReturnedTokenInfo) mHttpApi.doHttpRequest(
				httpPost, new HawanaReturnedTokenInfoParser());
		httpPost.abort();
		return sTokenInfo;
	}

	/**
	 * 调用havana获得最新的accessToken
	 * 
	 * @param RefreshTokenToHawanaInfo refreshTokenInfo
	 * @return HawanaReturnedTokenInfo
	 */
	public HawanaReturnedTokenInfo refreshTokenToHavana(
			RefreshTokenToHawanaInfo refreshTokenInfo) throws NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		HawanaReturnedTokenInfo sTokenInfo = null;
		// The network refresh happens only when Common.getAccessTokenAllow() returns false; when
		// it returns true, the token info already saved in the user preference is returned and no
		// request is made.
		if (!Common.getAccessTokenAllow()) {
			Log.debug(TAG, "in HawanaReturnedTokenInfo");
			Log.debug(TAG, "refreshTokenInfo:" + refreshTokenInfo);
			String parm = refreshTokenInfo.getFormUrlEncodeStr();
			HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.HAWANA_OAUTH_URL.getURL(),
					parm);
			sTokenInfo = (HawanaReturnedTokenInfo) mHttpApi.doHttpRequest(httpPost,
					new HawanaReturnedTokenInfoParser());
			httpPost.abort();
		} else {
			UserInfoPreference userinfoPre = NornevikAppRuntime.getInstance()
					.getUserInfoPreference();
			sTokenInfo = userinfoPre.getHawanaReturnedTokenInfo();
		}
		return sTokenInfo;
	}

	/**
	 * 用accesstoken，换取一个refreshtoken
	 * 
	 * @param accessToken
	 * @return
	 * @throws JSONException
	 * @throws NornevikException
	 * @throws NornevikParseException
	 * @throws NornevikCredentialsException
	 */
	public String applyProxyToken(String accessToken) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// The form body is access_token=<token>&grant_type=proxy_token&client_id=<app key>, with
		// the token appended exactly as given; the JSON reply is searched for refresh_token, and
		// null is returned when that key is absent.
		StringBuffer sb = new StringBuffer();
		sb.append("access_token=");
		sb.append(accessToken);
		sb.append("&grant_type=proxy_token");
		sb.append("&client_id=");
		sb.append(mConfigManager.getHawanaAppKey());
		String data = sb.toString();
		String responseData = mHttpApi.doHttpPost(ConfigManager.API.HAWANA_OAUTH_URL.getURL(), data);
		JSONObject sResultJson = new JSONObject(responseData);
		if (sResultJson.has("refresh_token")) {
			return sResultJson.getString("refresh_token");
		}
		return null;
	}

	/**
	 * The reply body is not inspected, so only transport-level failures surface, as exceptions.
	 */
	public void logout(String sid, String uid) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		String data = getJsonDataString(JCA_LOGOUT, jsonPara);
		Log.debug(TAG, data);
		mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
	}

	/**
	 * Email registration goes to KB_DATA_PORT_REG, while phone registration uses KB_DATA_PORT. The
	 * check code from Common.getCheckCode over imei and channel is sent under 's' and the imei
	 * under 'p'; a null reply becomes -1, and only errno 0 reports the registration to TBS.
	 */
	public int register(String user, String pwd, String imei, String channelNo) throws JSONException,
			NoSuchAlgorithmException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_EMAIL, user);
		jsonPara.put(JCP_PASSWORD, pwd);
		jsonPara.put(JCP_JOIN_FORM, Integer.valueOf(LOGIN_HAWANA_OAUTH_SITE));
		jsonPara.put(JCP_CHANNEL_NO, channelNo);
		jsonPara.put(JCP_IMEI, imei);
		String checkCode = Common.getCheckCode(imei, channelNo);
		jsonPara.put(JCP_CHECK_CODE, checkCode);

		String data = getJsonDataString(JCA_EMAILREG, jsonPara);
		String responseData = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT_REG.getURL(),
				data);
		int errNo;
		if (responseData == null) {
			errNo = -1;
		} else {
			errNo = getJsonError(responseData);
		}
		if (errNo == 0) {
			TBS.userRegister(user);
		}
		return errNo;
	}

	/**
	 * Adds the SMS code under phoneCode and the busiType from mregsionbusitype; results map as in
	 * the email overload: -1 for no reply, otherwise the server ERRNO, with TBS informed only on
	 * 0.
	 */
	public int register(String user, String pwd, String imei, String channelNo, String phoneCode) throws JSONException,
			NoSuchAlgorithmException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_MOBILE, user);
		jsonPara.put(JCP_PASSWORD, pwd);
		jsonPara.put(JCP_JOIN_FORM, Integer.valueOf(LOGIN_HAWANA_OAUTH_SITE));
		jsonPara.put(JCP_PHONECODE, phoneCode);
		jsonPara.put(JCP_REGSIONBUSITYPE, mregsionbusitype);
		jsonPara.put(JCP_CHANNEL_NO, channelNo);
		jsonPara.put(JCP_IMEI, imei);
		String checkCode = Common.getCheckCode(imei, channelNo);
		jsonPara.put(JCP_CHECK_CODE, checkCode);
		String data = getJsonDataString(JCA_PHONEREG, jsonPara);
		String responseData = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		int errNo;
		if (responseData == null) {
			errNo = -1;
		} else {
			errNo = getJsonError(responseData);
		}
		if (errNo == 0) {
			TBS.userRegister(user);
		}
		return errNo;
	}

	/**
	 * Returns only the envelope ERRNO of getInviteState, or -1 for no reply; no state value in
	 * DATA is read here.
	 */
	public int isInvited(String uid, String sid) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		String data = getJsonDataString(JCA_INVITE_STATE, jsonPara);
		Log.debug(TAG, data);
		String responseData = mHttpApi
				.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		int errNo;
		if (responseData == null) {
			errNo = -1;
		} else {
			errNo = getJsonError(responseData);
		}

		return errNo;
	}

	/**
	 * The current full path and the new name are Base64-encoded from their
	 * platform-default-charset bytes, and isDir is sent as a decimal string; the result is -1 for
	 * no reply, otherwise the server ERRNO.
	 */
	public int rename(String sid, String uid, String fullPath, String newName, int isDir)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_PATH, new String(Base64.encode(fullPath.getBytes(), Base64.NO_WRAP))
				.trim());
		jsonPara.put(JCP_IF_DIR, String.valueOf(isDir));
		jsonPara.put(JCP_NEW_NAME, new String(Base64.encode(newName.getBytes(), Base64.NO_WRAP))
				.trim());
		String data = getJsonDataString(JCA_RENAME, jsonPara);
		Log.debug(TAG, data);
		String responseData = mHttpApi
				.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		int errNo;
		if (responseData == null) {
			errNo = -1;
		} else {
			errNo = getJsonError(responseData);
		}

		return errNo;

	}

	/**
	 * Creates one directory at the Base64-encoded full path, with the same -1/ERRNO result
	 * convention as rename.
	 */
	public int makeDir(String sid, String uid, String dirPath) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_PATH,
				new String(Base64.encode(dirPath.getBytes(), Base64.NO_WRAP)).trim());
		String data = getJsonDataString(JCA_MAKE_DIR, jsonPara);
		Log.debug(TAG, data);
		String responseData = mHttpApi
				.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		int errNo;
		if (responseData == null) {
			errNo = -1;
		} else {

			errNo = getJsonError(responseData);
		}

		return errNo;
	}

	/**
	 * The getAcInfo reply is parsed by UserSpaceInfoParser, the same parser used for delete, copy
	 * and file-list replies.
	 */
	public UserSpaceInfo getAccountInfo(String uid, String sid) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		String data = getJsonDataString(JCA_GET_ACOUNT_INFO, jsonPara);
		Log.debug(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserSpaceInfo sUserSpaceInfo = (UserSpaceInfo) mHttpApi.doHttpRequest(httpPost,
				new UserSpaceInfoParser());
		httpPost.abort();
		return sUserSpaceInfo;

	}

	/**
	 * Returns DATA.authcode only when ERRNO is 0 and null otherwise; a success reply without that
	 * field throws JSONException rather than returning null.
	 */
	public String getAuthCode(String uid, String sid) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		String data = getJsonDataString(JCA_GET_AUTH, jsonPara);
		Log.debug(TAG, data);
		String result = mHttpApi
				.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		int statuCode = getJsonError(result);
		return statuCode == 0 ? new JSONObject(result).getJSONObject(
				NornevikClientHttpApi.JC_DATA).getString(NornevikClientHttpApi.JCP_AUTHCODE) : null;
	}

	/**
	 * The caller supplies the complete body, which goes to KB_SHARE_URL unchanged; the result is
	 * the integer ret field rather than ERRNO, and a missing ret throws JSONException.
	 */
	public int sendShareEmail(String data) throws NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException, JSONException {
		String result = mHttpApi
				.doHttpPost(ConfigManager.API.KB_SHARE_URL.getURL(), data);
		return new JSONObject(result).getInt(JCP_RET);
	}

	/**
	 * A null or empty recipient map returns -1 with no request. Only entries whose value passes
	 * isGlobalPhoneNumber and is exactly 11 characters long are used; all others are dropped
	 * silently.
	 */
	public int sendInviteSMS(String userName, String userId, HashMap<String, String> sendPhone) {
		if ((sendPhone == null) || (sendPhone.size() == 0)) {
			return -1;
		}
		// Invite SMS uses its own busitype 98, both in the URL and inside each sign, independent
		// of mregsionbusitype.
		int sbusitype = 98;
		String surl = ConfigManager.API.KB_WEBSMS.getURL()
				+ "?busitype={0}&act=invite&sign={1}&userid={2}&content={3}";
		// The content starts with the sender name and gains ';name;phone' for each accepted entry,
		// while sbSign collects one uppercase MD5 per entry, comma-separated; both grow in the
		// same loop pass, so the n-th sign always belongs to the n-th pair even though HashMap
		// order is unspecified.
		StringBuffer sb = new StringBuffer(userName);
		StringBuffer sbSign = new StringBuffer();
		Set<String> sSet = sendPhone.keySet();
		int slast8phone;
		for (String sName : sSet) {
			String sphone = sendPhone.get(sName);
			// check the phone is mobile
			if (PhoneNumberUtils.isGlobalPhoneNumber(sphone) && sphone.length() == 11) {
				// substring(3) keeps the last eight digits, which always fit in an int. Example
				// with 10012345678: 12345678 % 4831 = 2473, so the MD5 input is "10012345678" +
				// "98" + "2473" = "10012345678982473".
				slast8phone = Integer.valueOf(sphone.substring(3));
				String sSign = Common.encryption("MD5", (sphone + sbusitype
						+ (slast8phone % mregsionFlag)).getBytes());
				sb.append(";");
				sb.append(sName);
				sb.append(";");
				sb.append(sphone);
				if (sbSign.length() > 0) {
					sbSign.append(",");
				}
				sbSign.append(sSign.toUpperCase());
			}
		}
		// Placeholders are filled in order: busitype, signs, user id, URL-encoded content; when no
		// entry was accepted, the request is still sent with an empty sign and only the sender
		// name as content.
		surl = MessageFormat.format(surl, sbusitype, sbSign.toString(), userId,
				URLEncoder.encode(sb.toString()));
		// Any failure, including a body that is not JSON or has no status field, ends in -1;
		// otherwise the status value is returned.
		try {
			String sResult = mHttpApi.doHttpGet(surl);
			Log.info(TAG, sResult);
			JSONObject jsonObject;
			jsonObject = new JSONObject(sResult);
			if (jsonObject.has(JCP_STATUS)) {
				
				return jsonObject.getInt(JCP_STATUS);
			}
		} catch (Exception e) {
			Log.error(TAG, "sendInviteSMS", e);
		}
		return -1;
	}

	/**
	 * The uid is Base64-encoded and appended directly to the short-URL endpoint, and the raw reply
	 * string is returned unparsed.
	 */
	public String getShortUrl(String uid) throws NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException, JSONException {
		String url = ConfigManager.API.KB_GET_SHORTURL.getURL()
				+ new String(Base64.encode(uid.getBytes(), Base64.NO_WRAP)).trim();
		Log.debug(TAG, url);
		return mHttpApi.doHttpGet(url);
	}

	/**
	 * Thin pass-throughs to mHttpApi that return the raw body; doGet, getPushMessage and downHtml
	 * issue identical GETs under separate names, and httpPost(String) posts with no body
	 * parameters.
	 */
	public String doGet(String url) throws NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException, JSONException {
		return mHttpApi.doHttpGet(url);
	}

	public String httpPost(String url) throws NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException, JSONException {
		return mHttpApi.doHttpPost(url);
	}

	public String getPushMessage(String url) throws NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException, JSONException {
		return mHttpApi.doHttpGet(url);
	}

	public String downHtml(String url) throws NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException, JSONException {
		return mHttpApi.doHttpGet(url);
	}

	/**
	 * Keywords become a JSON array, empty when keywords is null, while start, length, match mode
	 * and scope go as decimal strings; basePath must not be null because its bytes are
	 * Base64-encoded. Unlike most calls, the request goes to KB_SEARCH_PORT and is parsed by
	 * SearchFileParser.
	 */
	public SearchFile searchNetworkFile(String uId, String sId, String[] keywords,
			int startNumber, int lengthNumber, int matchMode, int searchScope, String basePath)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		JSONArray jsonkeyWords = new JSONArray();
		if (keywords != null) {
			int sindex = 0;
			while (sindex < keywords.length) {
				jsonkeyWords.put(keywords[sindex++]);
			}
		}
		jsonPara.put(JCP_UID, uId);
		jsonPara.put(JCP_SID, sId);
		jsonPara.put(JCP_KEYWORDS, jsonkeyWords);
		jsonPara.put(JCP_START_NUM, String.valueOf(startNumber));
		jsonPara.put(JCP_LEN_NUM, String.valueOf(lengthNumber));
		jsonPara.put(JCP_MATCH_MODE, String.valueOf(matchMode));
		jsonPara.put(JCP_SEARCH_SCOPE, String.valueOf(searchScope));
		jsonPara.put(JCP_BASE_PATH, new String(Base64.encode(basePath.getBytes(), Base64.NO_WRAP))
				.trim());
		String data = getJsonDataString(JCA_SEARCH, jsonPara);
		Log.debug(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_SEARCH_PORT.getURL(),
				data.toString());
		SearchFile sSearchFile = (SearchFile) mHttpApi.doHttpRequest(httpPost,
				new SearchFileParser());
		httpPost.abort();
		return sSearchFile;
	}

	/**
	 * gcid, djangoid, hash and upload type are passed through; fileSize goes as a string while
	 * modiTime and uploadType stay numeric, and the device fields are appended as in login. The
	 * result is DATA.photoid as a long, or -1 when ERRNO is non-zero or photoid is absent.
	 */
	public long addFile(String sid, String uid, String gcid, String path, long fileSize,
			String djangoid, int uploadType, String hash, long modifyTime) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject param = new JSONObject();
		param.put(JCP_SID, sid);
		param.put(JCP_UID, uid);
		param.put(JCP_GCID, gcid);
		param.put(JCP_PATH, new String(Base64.encode(path.getBytes(), Base64.NO_WRAP)).trim());
		param.put("fileSize", String.valueOf(fileSize));
		param.put("djangoid", djangoid);
		param.put("uploadType", uploadType);
		param.put("hash", hash);
		// fileType is always the string "0" from this method.
		param.put("fileType", "0");
		param.put(JCP_MODIFY_TIME, modifyTime);

		final String imei = Common.getIMEI(NorneVikApp.getInstance().getBaseContext());
		final String model = Build.MODEL; // 型号
		final String manufactureer = Build.MANUFACTURER; // 厂商

		param.put(JCP_SAMSUNG_IMEI, imei);
		param.put(JCP_MODEL, model);
		param.put(JCP_MANUFACTURER, manufactureer);
		String data = getJsonDataString(JCA_ADD_FILE, param);
		Log.debug(TAG, data);

		String responseData = mHttpApi
				.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		// ERRNO is checked before DATA is touched, so a failed call returns -1 without looking for
		// photoid.
		int errorNo = getJsonError(responseData);
		if (errorNo == 0) {
			JSONObject sresultJsonObject = new JSONObject(responseData);
			if (sresultJsonObject != null) {
				// photoid arrives as a string and is trimmed before parsing, so a non-numeric
				// value throws NumberFormatException instead of returning -1.
				if (sresultJsonObject.getJSONObject(NornevikClientHttpApi.JC_DATA).has("photoid")) {
					return Long.parseLong(sresultJsonObject.getJSONObject(NornevikClientHttpApi.JC_DATA).getString("photoid").trim());
				}
			}
		}

		return -1;
	}

	/**
	 * delete files from kanserver
	 * 
	 * @param uid
	 * @param sid
	 * @param fList:arraylist of filepath
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public UserSpaceInfo delete(String uid, String sid, ArrayList<NornevikContent.File> fList)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		JSONArray jsonArray = new JSONArray();
		// Each file becomes a two-element array [Base64 full path, fileType as string], with the
		// full path built by Common.getFileFullPath from the file's directory and name; copy and
		// move build the same shape. An empty list still sends a request with an empty fList.
		for (NornevikContent.File file : fList) {
			String fullPath = Common.getFileFullPath(file.filePath, file.fileName);
			JSONArray array = new JSONArray();
			array.put(new String(Base64.encode(fullPath.getBytes(), Base64.NO_WRAP)).trim());
			array.put(String.valueOf(file.fileType));
			jsonArray.put(array);
		}
		jsonPara.put(JCP_FILE_LIST, jsonArray);
		String data = getJsonDataString(JCA_DELETE, jsonPara);
		Log.debug(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserSpaceInfo sUserSpaceInfo = (UserSpaceInfo) mHttpApi.doHttpRequest(httpPost,
				new UserSpaceInfoParser());
		httpPost.abort();
		return sUserSpaceInfo;
	}

	/**
	 * Sends the Base64 destination directory plus the same [path, type] pairs as delete under
	 * srcList; the reply is parsed into UserSpaceInfo.
	 */
	public UserSpaceInfo copy(String uid, String sid, ArrayList<NornevikContent.File> files,
			String toDirPath) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_TO_DIR_PATH,
				new String(Base64.encode(toDirPath.getBytes(), Base64.NO_WRAP)).trim());
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_UID, uid);
		JSONArray jsonArray = new JSONArray();
		for (NornevikContent.File file : files) {
			String fullPath = Common.getFileFullPath(file.filePath, file.fileName);
			JSONArray array = new JSONArray();
			array.put(new String(Base64.encode(fullPath.getBytes(), Base64.NO_WRAP)).trim());
			array.put(String.valueOf(file.fileType));
			jsonArray.put(array);
		}
		jsonPara.put(JCP_SRC_LIST, jsonArray);
		String data = getJsonDataString(JCA_COPY, jsonPara);
		Log.debug(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserSpaceInfo sUserSpaceInfo = (UserSpaceInfo) mHttpApi.doHttpRequest(httpPost,
				new UserSpaceInfoParser());
		httpPost.abort();
		return sUserSpaceInfo;

	}

	/**
	 * Same request shape as copy under the move action, but only the ERRNO is returned instead of
	 * a parsed UserSpaceInfo.
	 */
	public int move(String uid, String sid, ArrayList<NornevikContent.File> files, String toDirPath)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_TO_DIR_PATH,
				new String(Base64.encode(toDirPath.getBytes(), Base64.NO_WRAP)).trim());
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_UID, uid);
		JSONArray jsonArray = new JSONArray();
		for (NornevikContent.File file : files) {
			String fullPath = Common.getFileFullPath(file.filePath, file.fileName);
			JSONArray array = new JSONArray();
			array.put(new String(Base64.encode(fullPath.getBytes(), Base64.NO_WRAP)).trim());
			array.put(String.valueOf(file.fileType));
			jsonArray.put(array);
		}
		jsonPara.put(JCP_SRC_LIST, jsonArray);
		String data = getJsonDataString(JCA_MOVE, jsonPara);
		Log.debug(TAG, data);
		String responseData = mHttpApi
				.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		return getJsonError(responseData);

	}

	/**
	 * The directory path is Base64-encoded and modiTime is sent as a number; the parsed
	 * UserSpaceInfo is returned after its errno is logged.
	 */
	public UserSpaceInfo getFileList(String uid, String sid, String dirPath, int itemNums,
			long modifyTime) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_PATH,
				new String(Base64.encode(dirPath.getBytes(), Base64.NO_WRAP)).trim());
		jsonPara.put(JCP_ITEM_NUMBER, 0); // 不控制文件个数
		jsonPara.put(JCP_MODIFY_TIME, modifyTime);
		String data = getJsonDataString(JCA_GET_FILE_LIST, jsonPara);
		Log.debug(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);

		// DebugLoadFileList is a constant true, so the combined request-and-parse time is always
		// logged under the statistic_time tag.
		final boolean DebugLoadFileList = true;
		long debugLoadFileListTime = System.currentTimeMillis();
		UserSpaceInfo sUserSpaceInfo = (UserSpaceInfo) mHttpApi.doHttpRequest(httpPost,
				new UserSpaceInfoParser());
		if (DebugLoadFileList) {
			Log.info("statistic_time", "load file list request server and parse response spend time= "
					+ (System.currentTimeMillis() - debugLoadFileListTime));
		}

		httpPost.abort();
		Log.info(TAG, "getFileList errno=" + sUserSpaceInfo.getErrno());
		return sUserSpaceInfo;
	}

	/**
	 * 
	 * @param uid
	 * @param sid
	 * @param userAttribute receives the user's attributes
	 * @return
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 * @throws JSONException
	 */
	public int getUserAttribute(String uid, String sid, ArrayList<String> userAttribute)
			throws NornevikCredentialsException, NornevikParseException, NornevikException, IOException,
			JSONException {
		// Unlike the envelope calls, this is a GET with uid, sid, pv=10, channel (cht), cmt=0 and
		// clt=2 in the query string, followed by cc, a digest of those same values.
		StringBuffer sbUrl = new StringBuffer(ConfigManager.API.KB_USERATTRIBUTE.getURL());
		sbUrl.append("attribute?");
		sbUrl.append("uid=");
		sbUrl.append(uid);
		sbUrl.append("&sid=");
		sbUrl.append(sid);
		sbUrl.append("&pv=10");
		String schannelNo = Common.getChannelNoNornevik();
		sbUrl.append("&cht=");
		sbUrl.append(schannelNo);
		sbUrl.append("&cmt=0");
		sbUrl.append("&clt=2");
		sbUrl.append("&cc=");
		// The digest input concatenates uid, clt, pv, cmt, channel and sid in that order, which
		// differs from their order in the URL; for uid 'u', channel 'c' and sid 's' it is
		// "u2100cs". Changing any fixed query value needs the same change here.
		StringBuffer scc = new StringBuffer();
		scc.append(uid);
		scc.append("2");
		scc.append("10");// pv
		scc.append("0");// cmt
		scc.append(schannelNo);
		scc.append(sid);
		
		// Common.encryption with "MD2" produces the cc value, which ends the query string.
		sbUrl.append(Common.encryption("MD2", scc.toString().getBytes()));
		Log.debug(TAG, sbUrl.toString());
		String result = mHttpApi.doHttpGet(sbUrl.toString());
		Log.debug(TAG, result);
		int errorNo = getJsonError(result);
		// Attributes are appended to the caller's list only when ERRNO is 0; the list is not
		// cleared first, so existing entries stay.
		if (errorNo == 0) {
			JSONArray sJsonArray = new JSONObject(result).getJSONArray(JCP_ATTRIBUTE);
			if ((sJsonArray != null) && (sJsonArray.length() > 0)) {
				int length = sJsonArray.length();
				for (int i = 0; i < length; i++) {
					userAttribute.add(sJsonArray.getString(i));
				}
			}
		}
		return errorNo;
	}
	/**
	 * start load check code
	 * @param phone
	 * @return
	 */
	public int sendRegisterSMS(String phone) {
		// Only an 11-character number accepted by isGlobalPhoneNumber is sent; anything else
		// returns -1 with no request. For 10012345678 the MD5 input is "10012345678" + "4" +
		// "2473" = "1001234567842473", uppercased after hashing, and the local IP address is added
		// as the ip parameter.
		if (PhoneNumberUtils.isGlobalPhoneNumber(phone) && phone.length() == 11) {
			String surl = ConfigManager.API.KB_WEBSMS.getURL()
					+ "?phone={0}&busitype={1}&act=send&sign={2}&ip={3}";
			int slast8phone = Integer.valueOf(phone.substring(3));
			String sSign = Common.encryption("MD5", (phone + mregsionbusitype + (slast8phone % mregsionFlag))
					.getBytes());
			surl = MessageFormat.format(surl, phone, mregsionbusitype, sSign.toUpperCase(),
					Common.getLocalIpAddress());
			// Network or JSON failures, or a reply without status, all collapse to -1.
			try {
				String sResult = mHttpApi.doHttpGet(surl);
				Log.info(TAG, sResult);
				JSONObject jsonObject;
				jsonObject = new JSONObject(sResult);
				if (jsonObject.has(JCP_STATUS)) {
					return jsonObject.getInt(JCP_STATUS);
				}
			} catch (Exception e) {
				Log.error(TAG, "sendRegisterSMS", e);
			}
		}
		return -1;
	}
	/**
	 * load check code
	 * @param phone
	 * @param code
	 * @return
	 */
	public int loadRegisterCheckCode(String phone, String code) {
		// Checks phone and code for null before the format test, then builds the same sign as
		// sendRegisterSMS and sends the code with act=check; the returned status, or -1 on any
		// failure, goes back to the caller.
		if (phone == null || code == null || !PhoneNumberUtils.isGlobalPhoneNumber(phone)
				|| phone.length() != 11) {
			return -1;
		}

		String surl = ConfigManager.API.KB_WEBSMS.getURL()
				+ "?phone={0}&busitype={1}&act=check&code={2}&sign={3}";
		int slast8phone = Integer.valueOf(phone.substring(3));
		String sSign = Common.encryption("MD5", (phone + mregsionbusitype + (slast8phone % mregsionFlag))
				.getBytes());
		surl = MessageFormat.format(surl, phone, mregsionbusitype, code, sSign.toUpperCase());
		try {
			String sResult = mHttpApi.doHttpGet(surl);
			Log.info(TAG, sResult);
			JSONObject jsonObject;
			jsonObject = new JSONObject(sResult);
			if (jsonObject.has(JCP_STATUS)) {
				return jsonObject.getInt(JCP_STATUS);
			}
		} catch (Exception e) {
			Log.error(TAG, "loadRegisterCheckCode", e);
		}
		return -1;
	}

	public UserInfo getUserInfo(String name) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		UserInfo sUserInfo = null;
		// Names shorter than six characters return null with no request, which also keeps the
		// middle slice below non-empty.
		if (name == null || name.length() < 6) {
			return null;
		}
		char sfristchar = name.charAt(0);
		char slastchar = name.charAt(name.length() - 1);
		// The sign is the MD5 of name + first char + middle third + last char. For "abcdefgh"
		// (length 8), the third is 2, the middle slice is substring(2, 4) = "cd", and the hashed
		// input is "abcdefghacdh".
		int sThirdLength = name.length() / 3;
		String scenterName = name.substring(sThirdLength, sThirdLength + sThirdLength);
		String sSign = Common.encryption("MD5", (name + sfristchar + scenterName + slastchar)
				.getBytes());
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_USER, name); // name
		jsonPara.put(JCP_SIGN, sSign);
		String data = getJsonDataString(JCA_GET_USERINFO, jsonPara);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		UserInfoParser sUserInfoParser = new UserInfoParser();
		// The parser is given type 0 here, which the login calls never set.
		sUserInfoParser.setType(0);
		sUserInfo = (UserInfo) mHttpApi.doHttpRequest(httpPost, sUserInfoParser);
		httpPost.abort();

		return sUserInfo;
	}

	/**
	 * Returns DATA.returnType when DATA and that field are both present, and -1 otherwise; ERRNO
	 * is not consulted, and a body that is not JSON throws.
	 */
	public int userIsExsit(String userName) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_USERNAME_ISEXIST, userName); 
		String data = getJsonDataString(JCA_USERISEXIST, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		JSONObject jsonResult = new JSONObject(sResult);
		if (jsonResult != null) {
			if (jsonResult.has(JC_DATA)) {
				JSONObject jsonReturnType = jsonResult.getJSONObject(JC_DATA);
				if ((jsonReturnType != null) && (jsonReturnType.has("returnType"))) {
					return jsonReturnType.getInt("returnType");
				}
			}
		}
		return -1;

	}

	/**
	 * Sends the share-group id as nsid and actionType as a number; only the envelope ERRNO is
	 * returned.
	 */
	public int acceptShareGroup(String userId, String sId, String nsId, int actionType)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, userId);
		jsonPara.put(JCP_SID, sId);
		jsonPara.put(JCP_NSID, nsId);
		jsonPara.put(JCP_ACTIONTYPE, actionType);
		String data = getJsonDataString(JCA_GET_ACCEPTSHAREGROUP, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		return getJsonError(sResult);
	}

	public int createShareGroup(String userId, String sId, String sPath, String snote,
			ArrayList<String> shareName) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		// An empty user list returns -1 before any request. The shared path and the note are
		// Base64-encoded, so neither may be null, while user names go as plain strings in
		// userlist.
		if ((shareName == null) || (shareName.size() == 0)) {
			return -1;
		}
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, userId);
		jsonPara.put(JCP_SID, sId);
		jsonPara.put(JCP_SPATH, new String(Base64.encode(sPath.getBytes(), Base64.NO_WRAP)).trim());
		jsonPara.put(JCP_SNOTE, new String(Base64.encode(snote.getBytes(), Base64.NO_WRAP)).trim());
		JSONArray jsonName = new JSONArray();
		for (String name : shareName) {
			jsonName.put(name);
		}
		jsonPara.put(JCP_USERLIST, jsonName);
		String data = getJsonDataString(JCA_GET_CREATESHAREGROUP, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		return getJsonError(sResult);
	}

	/**
	 * type is sent as given, and the reply is parsed by SharedInfoParser.
	 */
	public SharedInfo getSharedInfoList(String userId, String sId, String type)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, userId);
		jsonPara.put(JCP_SID, sId);
		jsonPara.put(JCP_TYPE, type);
		String data = getJsonDataString(JCA_GET_UNCHECKINFOLIST, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		SharedInfo sSharedInfo = (SharedInfo) mHttpApi.doHttpRequest(httpPost,
				new SharedInfoParser());
		httpPost.abort();
		return sSharedInfo;
	}

	/**
	 * Returns true only when DATA.pathType is 2 or 4; any other type, a missing field or missing
	 * DATA gives false, and ERRNO is not checked.
	 */
	public boolean getSharedPathType(String userId, String sId, String sPath) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, userId);
		jsonPara.put(JCP_SID, sId);
		jsonPara.put(JCP_PATH, new String(Base64.encode(sPath.getBytes(), Base64.NO_WRAP)).trim());
		String data = getJsonDataString(JCA_GET_SHAREDPATHTYPE, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		JSONObject jsonResult = new JSONObject(sResult);
		if (jsonResult != null) {
			if (jsonResult.has(JC_DATA)) {
				JSONObject jsonPathType = jsonResult.getJSONObject(JC_DATA);
				if ((jsonPathType != null) && (jsonPathType.has("pathType"))) {
					int stype = jsonPathType.getInt("pathType");
					if ((stype == 2) || (stype == 4)) {
						return true;
					}
				}
			}
		}

		return false;
	}
	/**
	 * receiver and xpid go as plain strings and the action type as a decimal string under 'opt';
	 * only ERRNO comes back.
	 */
	public int fileExpressOpt(String userId, String sId,  String xpid, String receiver,int actionType) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, userId);
		jsonPara.put(JCP_SID, sId);
		jsonPara.put("receiver", receiver);
		jsonPara.put("xpid", xpid);
		jsonPara.put("opt", String.valueOf(actionType));
		String data = getJsonDataString(JCA_GET_FILEEXPRESSOPT, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		return getJsonError(sResult);
	}

	/**
	 * Returns -1 with no request when no receivers are given; the file path is Base64-encoded
	 * under fPath, and receivers go as plain strings under recvUsers.
	 */
	public int expressFile(String userId, String sId, String sPath,ArrayList<String> shareName) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		if ((shareName == null) || (shareName.size() == 0)) {
			return -1;
		}
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, userId);
		jsonPara.put(JCP_SID, sId);
		jsonPara.put("fPath", new String(Base64.encode(sPath.getBytes(), Base64.NO_WRAP)).trim());
		JSONArray jsonName = new JSONArray();
		for (String name : shareName) {
			jsonName.put(name);
		}
		jsonPara.put("recvUsers", jsonName);
		String data = getJsonDataString(JCA_GET_EXPRESSFILE, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		return getJsonError(sResult);
	}

	/**
	 * Only builds the GET and hands it, with mHttpApi and the listener, to an HttpDownloader; when
	 * the request actually runs is decided there.
	 */
	public HttpDownloader downloadFile(String url, DownloadListener listener) {
		return new HttpDownloader(mHttpApi, mHttpApi.createHttpGet(url), listener);
	}

	public ContactGroup getContactCount(String sid, String uid, int version) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_CONTACT_VERSION, String.valueOf(version));
		String data = getJsonDataString(JCA_GET_CONTACT_COUNT, jsonPara);
		Log.info(TAG, data);
		// The URL-only createHttpPost leaves the body empty, and compressedEntity then fills it
		// from the envelope bytes, so the two calls must stay in this order.
		HttpPost sHttpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL());
		mHttpApi.compressedEntity(data.getBytes(), sHttpPost);
		ContactGroup sContactGroup = (ContactGroup) mHttpApi.doHttpRequest(sHttpPost,
				new ContactGroupParser());
		sHttpPost.abort();
		return sContactGroup;
	}

	public ContactGroup updateContacts(String sid, String uid, int version,
			final IDownloadContactListener listener) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_CONTACT_VERSION, String.valueOf(version));

		// The envelope is assembled by hand with the same ACTION/PARA keys getJsonDataString uses,
		// then sent through compressedEntity like the other contact calls.
		JSONObject sJsonObject = new JSONObject();
		sJsonObject.put(JC_ACTION, JCA_UPDATE_CONTACT);
		sJsonObject.put(JC_PARA, jsonPara);

		HttpPost sHttpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL());

		Log.debug("updateContacts", sJsonObject.toString());
		mHttpApi.compressedEntity(sJsonObject.toString().getBytes(), sHttpPost);
		ContactGroup sContactGroup = (ContactGroup) mHttpApi.doHttpRequest(sHttpPost,
				new ContactGroupParser());
		sHttpPost.abort();
		return sContactGroup;
	}

	public ContactGroup commitContacts(String sid, String uid, int version, boolean cover,
			ArrayList<Contact> contacts, IUploadContactListener listener) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {

		// listener.start fires before serialisation, then toJson reports progress as (index,
		// total), with index running from 1 to n; a null listener skips all callbacks.
		if (listener != null) {
			listener.start();
		}
		JSONArray contactArray = new JSONArray();

		int index = 0;
		for (Contact contact : contacts) {
			contactArray.put(contact.toJson());
			if (listener != null) {
				index++;
				listener.toJson(index, contacts.size());
			}
		}

		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_CONTACT_COMMIT_LIST, contactArray);
		jsonPara.put(JCP_CONTACT_VERSION, String.valueOf(version));
		// cover is sent as 1 or 0 under bCov.
		jsonPara.put(JCP_CONTACT_COVER, cover ? 1 : 0);

		JSONObject sJsonObject = new JSONObject();
		sJsonObject.put(JC_ACTION, JCA_COMMIT_CONTACT);
		sJsonObject.put(JC_PARA, jsonPara);
		// When version is 0, the full request JSON is also written to the local backup file by
		// saveContact before sending, replacing any earlier copy.
		if (version == 0) {
			saveContact(sJsonObject.toString());
		}
		Log.debug("commitContacts", sJsonObject.toString());

		HttpPost sHttpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL());
		mHttpApi.compressedEntity(sJsonObject.toString().getBytes(), sHttpPost);

		ContactGroup sContactGroup = (ContactGroup) mHttpApi.doHttpRequest(sHttpPost,
				new ContactGroupParser());
		sHttpPost.abort();
		return sContactGroup;
	}

	/**
	 * Writes the string to PATH_DIR_BACKUP/contact, creating its directory first; file errors are
	 * printed and swallowed, so commitContacts goes on whether or not the copy was written.
	 */
	private void saveContact(String str) {
		try {
			File file = new File(Const.PATH_DIR_BACKUP + "/contact");
			file.getParentFile().mkdirs();
			FileOutputStream os = new FileOutputStream(file);
			os.write(str.getBytes());
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get auto backup photo version and photo infoList
	 * 
	 * @param uid
	 * @param sid
	 * @param bOnlyPath
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean getPhotoInfo(String uid, String sid, boolean bOnlyPath) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// Sends the locally stored photo version and bOnlyPath, applies the reply to the shared
		// AutoBackupSettingInfo, and saves the preference at the end.
		AutoBackupSettingInfo sSettingInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
				.getAutoBackupSettingInfo();
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_VERSION, String.valueOf(sSettingInfo.getVersion()));
		jsonPara.put("bOnlyPath", bOnlyPath ? 1 : 0);
		String data = getJsonDataString(JCA_GET_PHOTOINFO, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			JSONObject jsonResult = new JSONObject(sResult);
			if ((jsonResult != null) && (jsonResult.has(JC_DATA))) {
				JSONObject jsonData = jsonResult.getJSONObject(JC_DATA);
				// The reply's own bOnlyPath decides what is applied: version and reward size only
				// when it is 0 or missing, while path and infoList are applied in either case.
				int mOnlyPath = 0;
				if (jsonData.has("bOnlyPath")) {
					mOnlyPath = jsonData.getInt("bOnlyPath");
				}
				if (jsonData.has("ver") && (mOnlyPath == 0)) {
					sSettingInfo.setVersion(jsonData.getInt("ver"));
				}
				// A non-empty path is Base64-decoded and stored as the auto-upload directory.
				if (jsonData.has("path")) {
					String stemp = jsonData.getString("path");
					if ((stemp != null) && (stemp.length() > 0)) {
						String path = new String(Base64.decode(stemp));
						if (path != null) {
							sSettingInfo.setAutoUploadDir(path);
						}
					} else {// 服务器未返回路径时使用默认目录
						// An empty path falls back to a fixed folder name directly under
						// File.separator.
						sSettingInfo.setAutoUploadDir(File.separator + "\u5bfc\u5165\u7684\u7167\u7247");
					}

				}
				if (jsonData.has("size") && (mOnlyPath == 0)) {
					sSettingInfo.setRewardSpace(jsonData.getLong("size"));
				}
				if (jsonData.has("infoList")) {
					JSONArray sJsonArray = jsonData.getJSONArray("infoList");
					if ((sJsonArray != null) && (sJsonArray.length() > 0)) {
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						int length = sJsonArray.length();
						for (int i = 0; i < length; i++) {
							String skey = sJsonArray.getString(i);
							// Server keys already known through checkServerKey are skipped; each
							// new key adds two operations: an insert of a mapping marked
							// uploaded=2, and a delete of any pending upload task with the same
							// serverid.
							if ((skey != null) && (skey.length() > 0)
									&& (!NornevikContent.AutoUploadMapping.checkServerKey(skey))) {
								NornevikContent.AutoUploadMapping sAutoUploadMapping = new NornevikContent.AutoUploadMapping();
								sAutoUploadMapping.mServerId = skey;
								sAutoUploadMapping.mUploaded = 2;
								ops.add(ContentProviderOperation
										.newInsert(NornevikContent.AutoUploadMapping.CONTENT_URI)
										.withValues(sAutoUploadMapping.toContentValues()).build());
								ops.add(ContentProviderOperation
										.newDelete(NornevikContent.AutoUploadTask.CONTENT_URI)
										.withSelection("serverid=?", new String[] { skey }).build());
								// A batch is flushed once it exceeds 200 operations, which happens
								// after 101 new keys (202 operations); whatever is left is applied
								// after the loop.
								if (ops.size() > 200) {
									addUploadMapping(ops);
								}
							}
						}
						if (ops.size() > 0) {
							addUploadMapping(ops);
						}

					}
				}
				NornevikAppRuntime.getInstance().getUserInfoPreference().save();
			}
			// true means ERRNO was 0, even when DATA was absent and nothing changed; false means a
			// non-zero ERRNO.
			return true;
		}

		return false;
	}

	/**
	 * Applies the batch to the com.nornevik.wp.provider authority. The list is cleared only after
	 * applyBatch returns, so a failed batch stays in ops and goes out again with the next flush;
	 * errors are logged, not thrown.
	 */
	private void addUploadMapping(ArrayList<ContentProviderOperation> ops) {
		try {
			NorneVikApp.getInstance().getApplicationContext().getContentResolver()
					.applyBatch("com.nornevik.wp.provider", ops);
			ops.clear();
		} catch (Exception e) {
			Log.error(TAG, "addUploadMapping", e);
		}
	}

	/**
	 * set auto backup photo path
	 * 
	 * @param uid
	 * @param sid
	 * @param path
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean setPhotoPath(String uid, String sid, String path) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// The local auto-upload directory is changed and saved only after the server accepts the
		// new path with ERRNO 0, so local and server settings stay in step.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_PATH, Base64.encodeToString(path.getBytes(), Base64.NO_WRAP));
		String data = getJsonDataString(JCA_SET_PHOTOPATH, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo()
					.setAutoUploadDir(path);
			NornevikAppRuntime.getInstance().getUserInfoPreference().save();
			return true;
		}
		return false;
	}
	/**
	 * get fileup versions
	 * @param uid
	 * @param sid
	 * @param pathList
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public JSONArray checkFileVersion(String uid, String sid, ArrayList <String> pathList) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// A null or empty list returns null with no request; otherwise each path is Base64-encoded
		// and sent under getVerEx, and DATA.infoList comes back as raw JSON, or null when ERRNO is
		// non-zero or the list is absent.
		if ((pathList == null) || (pathList.size() == 0)) {
			return null;
		}
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		JSONArray sjsonArraypath = new JSONArray();
		for (int i = 0; i < pathList.size(); i++) {
			sjsonArraypath.put(Base64.encodeToString(pathList.get(i).getBytes(), Base64.NO_WRAP).trim());
		}
		jsonPara.put("pathList", sjsonArraypath);
		String data = getJsonDataString("getVerEx", jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			JSONObject sjsonResult2 = new JSONObject(sResult)
					.getJSONObject(NornevikClientHttpApi.JC_DATA);
			if (sjsonResult2.has("infoList")) {
				return sjsonResult2.getJSONArray("infoList");
			}
		}
		return null;
	}
	/**
	 * set match user XP
	 * @return
	 */
	public boolean setXpVip() {
		// Uses the uid and sid stored in the user preference instead of parameters; any exception
		// is logged and reported as false, as is a non-zero ERRNO.
		try {
			UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();
			JSONObject jsonPara = new JSONObject();
			jsonPara.put(NornevikClientHttpApi.JCP_UID, sUserInfo.getUid());
			jsonPara.put(NornevikClientHttpApi.JCP_SID, sUserInfo.getSid());
			String data = getJsonDataString("setXpVip", jsonPara);
			Log.info(TAG, data);
			String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
			Log.info(TAG, sResult);
			int errorNo = getJsonError(sResult);
			if (errorNo == 0) {
				return true;
			}
		} catch (Exception e) {
			Log.error(TAG, "setXpVip", e);
		}
		return false;
	}
	/**
	 * recommand version
	 * @return
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public RecommandVersion checkRecommandVersion() throws NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		// The raw reply from KB_RECOMMEND_VERSION is converted by
		// RecommandVersion.conversionsToVersion; no envelope or ERRNO is involved.
		String response = mHttpApi.doHttpGet(ConfigManager.API.KB_RECOMMEND_VERSION.getURL());
		return RecommandVersion.conversionsToVersion(response);
	}
	/**
	 * recommand mapping
	 * @param fileName
	 * @return
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public String checkRecommandInfo(String fileName) throws NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		// fileName is appended to the mapping URL as given, and the raw body is returned.
		String url = ConfigManager.API.KB_RECOMMEND_MAPPING.getURL() + fileName;
		return mHttpApi.doHttpGet(url);
	}
	/**
	 * get photo stream
	 * @param uid
	 * @param sid
	 * @param page
	 * @param lastTime
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public PhotoStream getPhotoStreamPage(String uid, String sid, int page, long lastTime)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("lastTime", String.valueOf(lastTime));
		// Pages are fixed at 500 items, so page 0 starts at 0 and page 3 at 1500; lastTime, size
		// and start all go as strings.
		int startData = page * 500;// page size is 500
		jsonPara.put("size", String.valueOf(500));
		jsonPara.put("start", String.valueOf(startData));
		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_PHOTOSTREAM, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		PhotoStream sPhotoStream = (PhotoStream) mHttpApi.doHttpRequest(httpPost,
				new PhotoStreamParser());
		httpPost.abort();
		return sPhotoStream;
	}
	/**
	 * delete stream
	 * @param uid
	 * @param sid
	 * @param photoIdList
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean delPhotoStream(String uid, String sid, ArrayList<String> photoIdList)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		// Photo ids go as plain strings under photoIdList; the result is true exactly when ERRNO
		// is 0.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		JSONArray jsonPathList = new JSONArray();
		int pathListSize = photoIdList.size();
		for (int i = 0; i < pathListSize; i++) {
			jsonPathList.put(photoIdList.get(i));
		}
		jsonPara.put("photoIdList", jsonPathList);

		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_DEL_PHOTOSTREAM, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			return true;
		}
		return false;
	}
	/**
	 * get album list
	 * @param uid
	 * @param sid
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public Albums getAlbumList(String uid, String sid) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// Sends the getAlbumListToDevc action and parses the album list with AlbumsParser.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_LIST, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		Albums sAlbums = (Albums) mHttpApi.doHttpRequest(httpPost, new AlbumsParser());
		httpPost.abort();
		return sAlbums;
	}
	/**
	 * get photo list
	 * @param uid
	 * @param sid
	 * @param albumId
	 * @param lastTime
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public AlbumPhotoList getPhotoList(String uid, String sid, long albumId, long lastTime)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		// albumId and lastTime are sent as decimal strings, and the result is parsed by
		// AlbumPhotoListParser.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("albumId", String.valueOf(albumId));
		jsonPara.put("lastTime", String.valueOf(lastTime));
		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_PHOTOLIST, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		AlbumPhotoList sAlbumPhotoList = (AlbumPhotoList) mHttpApi.doHttpRequest(httpPost,
				new AlbumPhotoListParser());
		httpPost.abort();
		return sAlbumPhotoList;

	}
	/**
	 * alblums add feature
	 * @param uid
	 * @param sid
	 * @param albumId
	 * @param photoIdList
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean addAlbumPhoto(String uid, String sid, long albumId, ArrayList<String> photoIdList)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		// Adding and removing album photos share setAlbumPhoto, which tells them apart by setType
		// 1 for add and 2 for delete.
		return setAlbumPhoto(uid, sid, 1, albumId, photoIdList);
	}

	public boolean delAlbumPhoto(String uid, String sid, long albumId, ArrayList<String> photoIdList)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		return setAlbumPhoto(uid, sid, 2, albumId, photoIdList);
	}

	private boolean setAlbumPhoto(String uid, String sid, int type, long albumId,
			ArrayList<String> photoIdList) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("albumId", String.valueOf(albumId));
		// setType and albumId travel as strings, and the whole id list goes in one request.
		jsonPara.put("setType", String.valueOf(type));
		JSONArray jsonPathList = new JSONArray();
		int pathListSize = photoIdList.size();
		for (int i = 0; i < pathListSize; i++) {
			jsonPathList.put(photoIdList.get(i));
		}
		jsonPara.put("photoIdList", jsonPathList);

		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_SET_PHOTO, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			return true;
		}
		return false;
	}
	/**
	 * add new album
	 * @param uid
	 * @param sid
	 * @param albumName
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public Albums addAlbum(String uid, String sid, String albumName) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {

		// The album name is Base64-encoded under 'name', as in reNameAlbum.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("name",
				Base64.encodeToString(albumName.getBytes(), Base64.NO_WRAP));
		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_ADD, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		// The returned Albums always carries the ERRNO and starts with id -1, which stays when the
		// call failed or DATA had no albumId; otherwise the id is parsed from its string form.
		Albums mAlbum = new Albums();
		mAlbum.setErrno(errorNo);
		mAlbum.setAlbumsId(-1L);
		if (errorNo == 0) {
			JSONObject jsonObject = new JSONObject(sResult);
			JSONObject sjsonResult2 = jsonObject.getJSONObject(NornevikClientHttpApi.JC_DATA);
			if (sjsonResult2.has("albumId")) {
				long albumId = Long
						.parseLong(sjsonResult2.getString("albumId"));
				mAlbum.setAlbumsId(albumId);
			}
		}

		return mAlbum;
	}
	/**
	 * delete album
	 * @param uid
	 * @param sid
	 * @param albumId
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean delAlbum(String uid, String sid, long albumId) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// Sends the delAlbum action with albumId as a string; true exactly when ERRNO is 0.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("albumId", String.valueOf(albumId));
		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_DEL, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			return true;
		}
		return false;
	}
	/**
	 * remove album
	 * @param uid
	 * @param sid
	 * @param albumId
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean removeAlbum(String uid, String sid, long albumId) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// Same parameters as delAlbum but under the removeAlbum action; only the ERRNO marks
		// success.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("albumId", String.valueOf(albumId));
		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_REMOVE, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {

			return true;
		}
		return false;
	}
	/**
	 * ranme album
	 * @param uid
	 * @param sid
	 * @param albumId
	 * @param albumName
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean reNameAlbum(String uid, String sid, long albumId, String albumName)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		// The new name is Base64-encoded under 'name', and only the reply, not the request, is
		// logged here.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("albumId", String.valueOf(albumId));
		jsonPara.put("name",
				Base64.encodeToString(albumName.getBytes(), Base64.NO_WRAP));
		String data = getJsonDataString(NornevikClientHttpApi.JCA_ALBUMS_RENAME, jsonPara);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);

		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			return true;
		}
		return false;
	}
	/**
	 * share photo list
	 * @param uid
	 * @param sid
	 * @param photoIdList
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public SharePhotosList sharePhotos(String uid, String sid, ArrayList<String> photoIdList)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {

		// Shares a set of photo ids in one request and returns the SharePhotosListParser result;
		// the overload below differs only by adding templateId.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		JSONArray jsonPathList = new JSONArray();
		int pathListSize = photoIdList.size();
		for (int i = 0; i < pathListSize; i++) {
			jsonPathList.put(photoIdList.get(i));
		}
		jsonPara.put("photoIdList", jsonPathList);
		String data = getJsonDataString(NornevikClientHttpApi.JCA_SHARE_PHOTOS, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		SharePhotosList sSharePhotosList = (SharePhotosList) mHttpApi.doHttpRequest(httpPost,
				new SharePhotosListParser());
		httpPost.abort();
		return sSharePhotosList;
	}
	/**
	 * share photos with a template
	 * @param uid
	 * @param sid
	 * @param photoIdList
	 * @param templateId
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public SharePhotosList sharePhotos(String uid, String sid, ArrayList<String> photoIdList,
			int templateId) throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		JSONArray jsonPathList = new JSONArray();
		int pathListSize = photoIdList.size();
		for (int i = 0; i < pathListSize; i++) {
			jsonPathList.put(photoIdList.get(i));
		}
		jsonPara.put("photoIdList", jsonPathList);
		// templateId is sent as a number, not a string.
		jsonPara.put("templateId", templateId);
		String data = getJsonDataString(NornevikClientHttpApi.JCA_SHARE_PHOTOS, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		SharePhotosList sSharePhotosList = (SharePhotosList) mHttpApi.doHttpRequest(httpPost,
				new SharePhotosListParser());
		httpPost.abort();
		return sSharePhotosList;
	}
	/**
	 * share album
	 * @param uid
	 * @param sid
	 * @param albumId
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public SharePhotosList shareAlbum(String uid, String sid, long albumId) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		// Unlike the other album calls, albumId is put as a numeric long here rather than a
		// decimal string.
		jsonPara.put("albumId", albumId);
		String data = getJsonDataString(NornevikClientHttpApi.JCA_SHARE_ALBUM, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		SharePhotosList sSharePhotosList = (SharePhotosList) mHttpApi.doHttpRequest(httpPost,
				new SharePhotosListParser());
		httpPost.abort();
		return sSharePhotosList;
	}
	/**
	 * cancle album share
	 * @param uid
	 * @param sid
	 * @param shareKey
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean cancleAlbumShare(String uid, String sid, String shareKey) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		// The share key is sent unencoded; true exactly when ERRNO is 0.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("shareKey", shareKey);
		String data = getJsonDataString(NornevikClientHttpApi.JCA_CANCLE_ALBUMSHARE, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
			return true;
		}
		return false;
	}
	/**
	 * photo from album
	 * @param uid
	 * @param sid
	 * @param albumId
	 * @param albumName
	 * @return
	 * @throws JSONException
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 */
	public boolean setPhotosToAlbum(String uid, String sid, String albumId, String albumName)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		// albumId is forwarded as the caller's string, and the album name is Base64-encoded under
		// albumName.
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(NornevikClientHttpApi.JCP_UID, uid);
		jsonPara.put(NornevikClientHttpApi.JCP_SID, sid);
		jsonPara.put("albumId", albumId);
		jsonPara.put("albumName",
				Base64.encodeToString(albumName.getBytes(), Base64.NO_WRAP));
		String data = getJsonDataString(NornevikClientHttpApi.JCA_SET_PHOTOS_TO_ALBUM, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		if (errorNo == 0) {
		  return true;
		}
		return false;
	}
	/**
	 * share album
	 * @param data
	 * @return
	 * @throws NornevikCredentialsException
	 * @throws NornevikParseException
	 * @throws NornevikException
	 * @throws IOException
	 * @throws JSONException
	 */
	public boolean mailShareAlbum(String data) throws NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException, JSONException {
		// The caller provides the complete body, which is posted to the share URL with
		// mailShareAlbumForMobile/ appended.
		String result = mHttpApi
				.doHttpPost(
						ConfigManager.API.KB_SHARE_URL.getURL() + "mailShareAlbumForMobile/",
						data);

		Log.info(TAG, result);
		// ret is read as a boolean, which org.json also accepts from the strings "true" and
		// "false"; a missing ret throws JSONException.
		return new JSONObject(result).getBoolean(JCP_RET);
	}

	/**
	 * Generate a json object from action and para
	 * 
	 * @param action
	 * @param para
	 * @return json string
	 */
	private String getJsonDataString(String action, JSONObject para) throws JSONException {

		// Produces the envelope every action call sends, for example
		// {"ACTION":"logout","PARA":{"uid":...,"sid":...}}.
		JSONObject json = new JSONObject();
		json.put(JC_ACTION, action);
		// putOpt leaves PARA out entirely when para is null instead of writing a null value.
		json.putOpt(JC_PARA, para);
		return json.toString();
	}

	/**
	 * return Err from json object
	 * 
	 * @param data
	 * @return error number
	 * @throws JSONException
	 */
	public static int getJsonError(String data) throws JSONException {
		// Throws JSONException when the body is not a JSON object or lacks ERRNO; only callers
		// that test for a null body first turn a missing reply into -1.
		JSONObject json = new JSONObject(data);
		return json.getInt(JC_ERRNO);

	}

	/**
	 * Returns a filled VipOrders when ret is "true", a VipOrders holding only the error and, for
	 * 589824, its message when it is not, and null when the reply is null or any exception occurs.
	 */
	public VipOrders vipObtainOrders(String vipType, String openType, String payMonth,
			int originalVipType, int referfrom) throws JSONException {
		try {
			String sUrl = ConfigManager.API.KB_VIP_PAYCENTER.getURL()
					+ "ipay_android.php?gateway=zfb_android&userid={0}&sid={1}&openType={2}&vipType={3}&payMonth={4}&originalVipType={5}&protocalVersion={6}&referfrom={7}";
			UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();
			// Numbers go through String.valueOf before formatting because MessageFormat applies
			// locale number formatting to Integer arguments, which would turn 1000 into "1,000";
			// VIPPROTOCAL_VERSION is a single digit and unaffected.
			String sRequestUrl = MessageFormat.format(sUrl, sUserInfo.getUid(), sUserInfo.getSid(),
					openType, vipType, payMonth, String.valueOf(originalVipType),
					VIPPROTOCAL_VERSION, String.valueOf(referfrom));
			Log.info(TAG, sRequestUrl);
			String sResult = mHttpApi.doHttpGet(sRequestUrl);
			Log.info(TAG, sResult);
			if (sResult != null) {
				VipOrders orders = new VipOrders();
				JSONObject sjsonResult = new JSONObject(sResult);
				if (checkVipResultSuccess(sjsonResult)) {
					JSONObject sjsonOrder = sjsonResult.getJSONObject("res");
					// body and subject arrive Base64-encoded and are decoded; the other order
					// fields are copied as sent.
					orders.mBody = new String(Base64.decode(sjsonOrder.getString("body")));
					orders.mNotifyUrl = sjsonOrder.getString("notify_url");
					orders.mOutTradeNo = sjsonOrder.getString("out_trade_no");
					orders.mPartner = sjsonOrder.getString("partner");
					orders.mSeller = sjsonOrder.getString("seller");
					orders.mSign = sjsonOrder.getString("sign");
					orders.mSignType = sjsonOrder.getString("sign_type");
					orders.mSubject = new String(Base64.decode(sjsonOrder.getString("subject")));
					orders.mTotalFee = sjsonOrder.getString("total_fee");
					return orders;
				}
				orders.mError = getVipResultError(sjsonResult);
				// 589824 marks a server error that carries a message
				if (orders.mError == 589824) {
					orders.mErrorMsg = getVipResultMsg(sjsonResult);
				}
				return orders;
			}
		} catch (Exception e) {
			Log.error(TAG, "vipObtainOrders", e);
		}
		return null;
	}

	/**
	 * true only when ret is "true" and res.payStatus equals 3; any other status, an error reply or
	 * an exception yields false.
	 */
	public boolean checkVipOrdersPay(String orderNo) {
		boolean sflag = false;
		try {
			String sUrl = ConfigManager.API.KB_VIP_PAYCENTER.getURL()
					+ "iquery.php?gateway=zfb_android&userid={0}&sid={1}&outTradeNo={2}&protocalVersion={3}";
			UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();
			String sRequestUrl = MessageFormat.format(sUrl, sUserInfo.getUid(), sUserInfo.getSid(),
					orderNo, VIPPROTOCAL_VERSION);
			Log.info(TAG, sRequestUrl);
			String sResult = mHttpApi.doHttpGet(sRequestUrl);
			Log.info(TAG, sResult);
			if (sResult != null) {
				JSONObject sjsonResult = new JSONObject(sResult);
				if (checkVipResultSuccess(sjsonResult)
						&& sjsonResult.getJSONObject("res").getInt("payStatus") == 3) {
					sflag = true;
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "checkVipOrdersPay", e);
		}
		return sflag;
	}

	/**
	 * Never returns null: the list is empty on any failure, and if an exception hits partway
	 * through the loop, the products already added are kept.
	 */
	public ArrayList<VipProductInfo> getVipProductList() {
		ArrayList<VipProductInfo> sProductList = new ArrayList<VipProductInfo>();
		try {
			String sUrl = ConfigManager.API.KB_VIP_PAYCENTER.getURL()
					+ "viplist.php?userid={0}&sid={1}&protocalVersion={2}";
			UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();
			String sRequestUrl = MessageFormat.format(sUrl, sUserInfo.getUid(), sUserInfo.getSid(),
					VIPPROTOCAL_VERSION);
			Log.info(TAG, sRequestUrl);
			String sResult = mHttpApi.doHttpGet(sRequestUrl);
			Log.info(TAG, sResult);
			if (sResult != null) {
				JSONObject sjsonResult = new JSONObject(sResult);
				if (checkVipResultSuccess(sjsonResult)) {
					JSONArray sJsonData = sjsonResult.getJSONObject("res").getJSONArray("data");
					if ((sJsonData != null) && (sJsonData.length() > 0)) {
						// Each product's description is Base64-decoded; the fee is read as a long,
						// and the buy type comes from payUnit.
						for (int i = 0; i < sJsonData.length(); i++) {
							JSONObject sJsonProduct = sJsonData.getJSONObject(i);
							if (sJsonProduct != null) {
								VipProductInfo sProductInfo = new VipProductInfo();
								sProductInfo.mVipProductType = sJsonProduct.getString("vipTypeId");
								sProductInfo.mBuyType = sJsonProduct.getInt("payUnit");
								sProductInfo.mFee = sJsonProduct.getLong("monthFee");
								sProductInfo.mintroUrl = sJsonProduct.getString("introUrl");
								sProductInfo.mVipProductDesc = new String(Base64.decode(sJsonProduct
										.getString("vipTypeDesc")));
								sProductList.add(sProductInfo);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "getVipProductList", e);
		}
		return sProductList;
	}

	/**
	 * Always returns an object: on success the pay fields are filled, on an error reply its errno
	 * (and message) are set, and on an exception it stays as constructed.
	 */
	public VipProductCheckPayInfo checkProductPayInfo(String vipProductType, String payMonth) {
		VipProductCheckPayInfo sProductCheckPayInfo = new VipProductCheckPayInfo();
		try {
			String sUrl = ConfigManager.API.KB_VIP_PAYCENTER.getURL()
					+ "payinfo.php?userid={0}&sid={1}&vipType={2}&payMonth={3}&protocalVersion={4}";
			UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();
			String sRequestUrl = MessageFormat.format(sUrl, sUserInfo.getUid(), sUserInfo.getSid(),
					vipProductType, payMonth, VIPPROTOCAL_VERSION);
			Log.info(TAG, sRequestUrl);
			String sResult = mHttpApi.doHttpGet(sRequestUrl);
			Log.info(TAG, sResult);
			if (sResult != null) {
				JSONObject sjsonResult = new JSONObject(sResult);
				if (checkVipResultSuccess(sjsonResult)) {
					JSONObject sJsonData = sjsonResult.getJSONObject("res");
					sProductCheckPayInfo.mExpireDate = sJsonData.getLong("expireDate");
					sProductCheckPayInfo.mOpenType = sJsonData.getString("openType");
					sProductCheckPayInfo.mTotalFee = sJsonData.getString("total_fee");
					sProductCheckPayInfo.mPayInfoDesc = new String(Base64.decode(sJsonData
							.getString("payInfoDesc")));
					// originalVipType is optional in the reply and keeps its default when missing.
					if (sJsonData.has("originalVipType")) {
						sProductCheckPayInfo.moriginalVipType = sJsonData.getInt("originalVipType");
					}
				} else {
					sProductCheckPayInfo.setErrno(getVipResultError(sjsonResult));
					if (sProductCheckPayInfo.getErrno() == 589824) {
						sProductCheckPayInfo.mErrorMsg = getVipResultMsg(sjsonResult);
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "checkProductPayInfo", e);
		}
		return sProductCheckPayInfo;
	}

	/**
	 * Success in pay-center and outside-link replies is a ret field whose string form equals
	 * "true", not an ERRNO of 0.
	 */
	private boolean checkVipResultSuccess(JSONObject json) throws JSONException {
		return json != null && json.has("ret") && json.getString("ret").equals("true");
	}

	/**
	 * The message sits Base64-encoded under res.errormsg.
	 */
	private String getVipResultMsg(JSONObject json) throws JSONException {
		JSONObject sjson = json.getJSONObject("res");
		return new String(Base64.decode(sjson.getString("errormsg")));
	}

	/**
	 * errorcode "000000" is mapped to 589824, which means the result carries an error message
	 */
	private int getVipResultError(JSONObject json) throws JSONException {
		JSONObject sjson = json.getJSONObject("res");
		String sError = sjson.getString("errorcode");
		if (sError != null && sError.equals("000000")) {
			return 589824;
		}
		// Any other code is read as an int, so a non-numeric errorcode throws JSONException.
		return sjson.getInt("errorcode");
	}

	/**
	 * Returns null when no reply arrives or an exception occurs before the object is created;
	 * otherwise the link holds either the share key, status and URL or the error fields, read with
	 * the same ret/res helpers as the pay-center calls.
	 */
	public SharedOutsideLink getSharedOutsideLink(String gcid, String filePath, int fileHostId,
			long fileSize, long updateTime) {
		SharedOutsideLink sSharedLink = null;
		try {
			String sUrl = ConfigManager.API.KB_OUTSIDE_SHARE_LINK.getURL()
					+ "?m=open&userid={0}&sid={1}&ip={2}&userName={3}&gcid={4}&filePath={5}&fileHost={6}&fileSize={7}&updateTime={8}&platform={9}&platformVersion={10}&protocolVersion={11}";
			UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();
			// filePath is URL-encoded, fileHost is the download URL stored for fileHostId, and
			// size and time go through String.valueOf to avoid MessageFormat grouping.
			String sRequestUrl = MessageFormat.format(sUrl, sUserInfo.getUid(), sUserInfo.getSid(),
					Common.getLocalIpAddress(), sUserInfo.getloginName(), gcid,
					URLEncoder.encode(filePath), sUserInfo.getDownLoadUrl(fileHostId),
					String.valueOf(fileSize), String.valueOf(updateTime), "android",
					Common.getSoftwareVersionName(NorneVikApp.getInstance().getApplicationContext()),
					OUTSIDELINKPROTOCAL_VERSION);
			Log.info(TAG, sRequestUrl);
			String sResult = mHttpApi.doHttpGet(sRequestUrl);
			Log.info(TAG, sResult);
			if (sResult != null) {
				sSharedLink = new SharedOutsideLink();
				JSONObject sjsonResult = new JSONObject(sResult);
				if (checkVipResultSuccess(sjsonResult)) {
					JSONObject sJsonData = sjsonResult.getJSONObject("res");
					sSharedLink.mSharedKey = sJsonData.getString("shareKey");
					sSharedLink.mSharedStatus = sJsonData.getString("status");
					sSharedLink.mSharedUrl = sJsonData.getString("shareUrl");
				} else {
					sSharedLink.setErrno(getVipResultError(sjsonResult));
					if (sSharedLink.getErrno() == 589824) {
						sSharedLink.mErrorMsg = getVipResultMsg(sjsonResult);
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "getSharedOutsideLink", e);
		}
		return sSharedLink;
	}

	/**
	 * true only when ret is "true"; exceptions and error replies give false.
	 */
	public boolean cancelSharedOutsideLink(String sharedKey) {
		boolean sflag = false;
		try {
			String sUrl = ConfigManager.API.KB_OUTSIDE_SHARE_LINK.getURL()
					+ "?m=cancel&userid={0}&sid={1}&ip={2}&shareKey={3}";
			UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();
			String sRequestUrl = MessageFormat.format(sUrl, sUserInfo.getUid(), sUserInfo.getSid(),
					Common.getLocalIpAddress(), sharedKey);
			Log.info(TAG, sRequestUrl);
			String sResult = mHttpApi.doHttpGet(sRequestUrl);
			Log.info(TAG, sResult);
			if (sResult != null) {
				JSONObject sjsonResult = new JSONObject(sResult);
				if (checkVipResultSuccess(sjsonResult)) {
					sflag = true;
				}
			}
		} catch (Exception e) {
			Log.error(TAG, "cancelSharedOutsideLink", e);
		}
		return sflag;
	}

	/**
	 * Sends getDevcList and parses the device list with DevcParser.
	 */
	public Devc getDevcList(String uid, String sid) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		String data = getJsonDataString(JCA_GETDEVCLIST, jsonPara);
		Log.info(TAG, data);
		HttpPost httpPost = mHttpApi.createHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(),
				data);
		Devc sDevc = (Devc) mHttpApi.doHttpRequest(httpPost, new DevcParser());
		httpPost.abort();
		return sDevc;
	}

	/**
	 * The note is Base64-encoded; the reply's ERRNO is copied into the returned Devc, and on 0 the
	 * top-level userid, outside DATA, is stored on it.
	 */
	public Devc addNewDevc(String uid, String sid, String devc_serial, String tv_note)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put("devc_serial", devc_serial);
		jsonPara.put("tv_note", Base64.encodeToString(tv_note.getBytes(), Base64.NO_WRAP));
		String data = getJsonDataString(JCA_ADDNEWDEVC, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		JSONObject jsonObject = new JSONObject(sResult);
		Devc mDevc = new Devc();
		int errno = jsonObject.getInt(JC_ERRNO);
		mDevc.setErrno(errno);
		if (errno == 0) {
			mDevc.setUserid(jsonObject.getString("userid"));
		}
		return mDevc;
	}

	/**
	 * The device's userid goes plain and the new name Base64-encoded under newName; true exactly
	 * when ERRNO is 0.
	 */
	public boolean renameDevc(String uid, String sid, String userid, String newName)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put("userid", userid);
		jsonPara.put(JCP_NEW_NAME, Base64.encodeToString(newName.getBytes(), Base64.NO_WRAP));
		String data = getJsonDataString(JCA_RENAMEDEVC, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		return errorNo == 0;
	}

	/**
	 * Identifies the device by its userid; true exactly when ERRNO is 0.
	 */
	public boolean unBindDevc(String uid, String sid, String userid) throws JSONException,
			NornevikCredentialsException, NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put("userid", userid);
		String data = getJsonDataString(JCA_UNBINDDEVC, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		return errorNo == 0;
	}

	/**
	 * Album ids go as strings in albumIdList and the target device's userid as tvUid.
	 */
	public boolean shareAlbumListToDevc(String uid, String sid, ArrayList<String> albumIdList,
			String userid) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		JSONArray jsonAlbumIdList = new JSONArray();
		for (String albumId : albumIdList) {
			jsonAlbumIdList.put(albumId);
		}
		jsonPara.put("albumIdList", jsonAlbumIdList);
		jsonPara.put("tvUid", userid);
		String data = getJsonDataString(JCA_SHARE_ALBUM_LIST_DEVC, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		return errorNo == 0;
	}

	/**
	 * Sends the previous and the new TV user id together with the album id, all as given; true
	 * exactly when ERRNO is 0.
	 */
	public boolean shareAlbumToTv(String uid, String sid, String oldTvUid, String newTvUid,
			String albumId) throws JSONException, NornevikCredentialsException,
			NornevikParseException, NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put("oldTvUid", oldTvUid);
		jsonPara.put("newTvUid", newTvUid);
		jsonPara.put("albumId", albumId);
		String data = getJsonDataString(JCA_SHARE_ALBUM_TO_TV, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		Log.info(TAG, sResult);
		int errorNo = getJsonError(sResult);
		return errorNo == 0;
	}

	/**
	 * Registers the push token together with the app version; the reply is not logged, and true
	 * means ERRNO 0.
	 */
	public boolean addDeviceToken(String uid, String sid, String token, String version)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_TOKEN, token);
		jsonPara.put("version", version);
		String data = getJsonDataString(JCA_ADD_DEVC_TOKEN, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		int errorNo = getJsonError(sResult);
		return errorNo == 0;
	}

	/**
	 * Same fields as addDeviceToken, sent under the delDeviceToken action.
	 */
	public boolean delDeviceToken(String uid, String sid, String token, String version)
			throws JSONException, NornevikCredentialsException, NornevikParseException,
			NornevikException, IOException {
		JSONObject jsonPara = new JSONObject();
		jsonPara.put(JCP_UID, uid);
		jsonPara.put(JCP_SID, sid);
		jsonPara.put(JCP_TOKEN, token);
		jsonPara.put("version", version);
		String data = getJsonDataString(JCA_DEL_DEVC_TOKEN, jsonPara);
		Log.info(TAG, data);
		String sResult = mHttpApi.doHttpPost(ConfigManager.API.KB_DATA_PORT.getURL(), data);
		int errorNo = getJsonError(sResult);
		return errorNo == 0;
	}
}
