/*
 * Keeps a set of account, sharing, settings, storage-space, token and auto-backup objects in step
 * with a key-value store reached through AbstractSharePreference. Each group has a private load
 * method that fills its entity from stored keys, falling back to a fixed default per key, and a
 * private save method that writes the entity's current values back under the same keys. load()
 * runs every loader and is called once from the constructor; save() runs every saver and then
 * commits once, so edits made through the returned entity objects reach storage only when save()
 * is called. One instance is created lazily and shared, and clearPreference() disposes most cached
 * entities and drops them until the next load().
 */
package com.nornevik.android.library.legacy.sharepreference;

import com.nornevik.android.library.legacy.entity.AutoBackupContactSettingInfo;
import com.nornevik.android.library.legacy.entity.AutoBackupSettingInfo;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.UserSettingInfo;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.entity.WeiboShareInfo;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.util.Common;

public class UserInfoPreference {

	/**
	 * Created on the first getInstance call and reused afterwards; nothing here resets it, so
	 * clearPreference empties the entities but keeps this instance.
	 */
	private static UserInfoPreference mInstance;

	/**
	 * Backing store for every load and save; replacing it through setSharePreference changes where
	 * later calls read and write without reloading the cached entities.
	 */
	private AbstractSharePreference mConfiguration;
	/**
	 * Each string below is the name a value is stored under; renaming one leaves values saved
	 * under the old name unreachable, and the matching loader then falls back to its default.
	 */
	private final static String NORNEVIK_PREF_UID = "uid";
	private final static String NORNEVIK_PREF_SID = "sid";
	private final static String NORNEVIK_PREF_USERNAME = "username";
	private final static String NORNEVIK_PREF_PASSWORD = "password";
	private final static String NORNEVIK_PREF_UPURL = "upUrl";
	private final static String NORNEVIK_PREF_UPURLIP = "upUrlIp";
	private final static String NORNEVIK_PREF_UPGRADE_URL = "upGradeUrl";
	private final static String NORNEVIK_PREF_UPLOAD_LIST_RUL = "uploadlisturl";
	private final static String NORNEVIK_PREF_DOWNLOAD_RUL = "downUrl";
	private final static String NORNEVIK_PREF_CONTACT_LIST = "contactList";
	private final static String NORNEVIK_PREF_PHONE = "phone";
	private final static String NORNEVIK_PREF_LOGINNAME = "loginname";
	private final static String NORNEVIK_PREF_PHONE_STATUS = "phonestatus";
	private final static String NORNEVIK_PREF_EMAIL_STATUS = "emailstatus";
	private final static String NORNEVIK_PREF_USERDIR = "userdir";
	private final static String NORNEVIK_PREF_PICCOUNT = "userPicCount";
	private final static String NORNEVIK_PREF_PICSPACE = "userPicSpace";
	private final static String NORNEVIK_VIEW_TYPE = "viewType";
	private final static String NORNEVIK_PREF_UPGRADE_TYPE = "upgradetype";
	private final static String NORNEVIK_PREF_UPGRADE_TOVER = "upgradetover";
	private final static String NORNEVIK_PREF_UPGRADE_FILESIZE = "upgradefilesize";
	private final static String NORNEVIK_PREF_UPGRADE_DOWNLOADURL = "upgradedownloadurl";
	private final static String NORNEVIK_PREF_UPGRADE_NOTE = "upgradenote";
	private final static String NORNEVIK_PREF_UPGRADE_MD5 = "upgrademd5";
	private final static String NORNEVIK_ALBUM_READYING = "nornevik_album_readying";
	private final static String NORNEVIK_RECOMMAND_VERSION = "recommandversion";

	private final static String NORNEVIK_VIP_ISVIP = "vip_isvip";
	private final static String NORNEVIK_VIP_ISPREVIP = "vip_isprevip";
	private final static String NORNEVIK_VIP_VIPENDTIME = "vip_vipendtime";
	private final static String NORNEVIK_VIP_GROTH = "vip_groth";
	private final static String NORNEVIK_VIP_DAYGROW = "vip_daygrow";
	private final static String NORNEVIK_VIP_HISTORYDAY = "vip_historyday";
	private final static String NORNEVIK_VIP_DELDAY = "vip_delday";
	private final static String NORNEVIK_VIP_LINKED = "vip_linked";
	private final static String NORNEVIK_VIP_VIPLEVEL = "vip_viplevel";
	private final static String NORNEVIK_VIP_VIPTYPE = "vip_viptype";
	private final static String NORNEVIK_VIP_MONTHVIP = "vip_monthvip";
	private final static String NORNEVIK_VIP_MONTHSPACE = "vip_monthspace";
	private final static String NORNEVIK_VIP_MEDAL_FOUND = "vip_medal_found";
	private final static String NORNEVIK_VIP_MEDAL_YEAR = "vip_medal_year";
	private final static String NORNEVIK_VIP_MEDAL_FILE = "vip_medal_file";
	private final static String NORNEVIK_VIP_MEDAL_SAPCETYPE = "vip_medal_sapcetype";
	private final static String NORNEVIK_VIP_MEDAL_BOPENFOUND = "vip_medal_bopenfound";
	private final static String NORNEVIK_VIP_EXPRIEDAY_HINT = "vip_exprieday_hint";

	private final static String NORNEVIK_PREF_HAWANA_USERNAME = "hawana_username";
	private final static String NORNEVIK_PREF_HAWANA_MEMBER_ID = "hawana_member_id";
	private final static String NORNEVIK_PREF_HAWANA_ACCESS_TOKEN = "hawana_access_token";
	private final static String NORNEVIK_PREF_HAWANA_EXPIRE_IN = "hawana_expire_in";
	private final static String NORNEVIK_PREF_HAWANA_REFRESH_TOKEN = "hawana_refresh_token";
	private final static String NORNEVIK_PREF_HAWANA_RE_EXPIRE_IN = "hawana_re_expire_in";
	private final static String LAST_GET_ACCESS_TOKEN = "last_get_access_token";
	private final static String NORNEVIK_PREF_HAWANA_CC_ID = "hawana_cc_id";
	private final static String NORNEVIK_PREF_HAWANA_CHECK_CODE_URL = "hawana_check_url";

	private final static String SINA_SHARE = "sina_share";
	private final static String SINA_ACCOUNT = "sina_account";
	private final static String SINA_ACCESS_TOKEN = "sina_access_token";
	private final static String SINA_EXPIRESIN = "sina_expiresin";
	private final static String SINA_REMINDIN = "sina_remindin";

	private final static String REN_SHARE = "ren_share";
	private final static String REN_ACCOUNT = "ren_account";
	private final static String REN_ACCESS_TOKEN = "ren_access_token";
	private final static String REN_EXPIRES_IN = "ren_expires_in";
	private final static String REN_REFRESH_TOKEN = "ren_refresh_token";
	private final static String REN_CREATE_TIME = "ren_create_time";

	private final static String QQ_SHARE = "qq_share";
	private final static String QQ_ACCOUNT = "qq_account";
	private final static String QQ_ACCESS_TOKEN = "qq_access_token";
	private final static String QQ_OPENID = "qq_openid";
	private final static String QQ_OPENKEY = "qq_openkey";
	private final static String QQ_EXPIRESIN = "qq_expiresin";

	private final static String GUIDE_BACKUP_MAIN = "guide_backup_main";
	private final static String GUIDE_BACKUP_FILELIST = "guide_backup_filelist";
	private final static String WIFITRANSPORT = "wifitransport";
	private final static String CLOSE_CONNECT_NET_PROMPT = "close_connect_net_prompt";

	private final static String CLOSE_TASK_PROCRESS = "close_task";
	private final static String ELECTRIC_LIMIT = "electric_limit";
	private final static String NET_LIMIT = "net_limit";
	private final static String NOTIFY_BACKUP = "notify_backup";
	private final static String SHORT_URL = "surl";
	private final static String OPEN_AUTOBACKUP = "open_autobackup";
	private final static String PROMPT_FIRST_DOWNLOAD = "prompt_first_download";
	private final static String LAST_PROMPT_TIME = "last_prompt_time";
	private final static String CLOSE_SPACE_PROMPT = "close_space_prompt";
	private final static String BACKUP_PHOTO_BY_HAND = "backup_photo_byhand";
	private final static String BACKUP_REWARD_SPACE = "backup_reward_space";
	private final static String BACKUP_SERVER_REWARD_SPACE = "backup_server_reward_space";
	private final static String BACKUP_PROMPT_REWARD_SPACE = "backup_prompt_reward_space";
	private final static String BACKUP_PROMPT_TIME = "backup_prompt_time";
	private final static String LAST_CONNECT_NET = "backup_last_connect_net";
	private final static String CLOSE_START_UPLOADING_PROMPT = "close_startuploading_prompt";
	private final static String BACKUP_USER_SPACE_FULL = "userspacefull";
	private final static String SERVER_CLOSE_AUTOBACKUP = "sca";
	private final static String SERVER_CLOSE_PROMPT = "scp";
	private final static String SERVER_ELECTRIC_LIMIT = "sel";
	private final static String AUTO_VERSION = "autoversion";
	private final static String AUTO_BACKUP_PATH = "auto_backup_path";
	private final static String SORT_TYPE = "sort_type";
	private final static String ICON_PREVIEW = "icon_preview";
	private final static String PROMPT_FIRST_ALBUM_READY = "prompt_first_album_ready";
	private final static String PROMPT_FIRST_SHOWALBUM = "prompt_first_showalbum";
	private final static String BATCH_DOWNLOAD = "batch_download";

	private final static String MEDIA_MONITOR = "media_monitor";
	private final static String LOCAL_FILE_PATH = "local_file_path";
	private final static String LAN_DOWNLOAD = "lan_download";

	private final static String IS_FIRST_LOGIN = "is_first_login";

	private final static String IS_INVITED = "is_invited";

	private final static String OPEN_AUTOBACKUP_CONTACT = "open_autobackup_contact";
	private final static String OPEN_AUTOBACKUP_SMS = "open_autobackup_sms";
	private final static String OPEN_AUTOBACKUP_CALL_RECORD = "open_autobackup_call_record";
	private final static String LAST_BACKUP_CONTACT_TIME = "last_backup_contact_time";
	private final static String BACKUP_CONTACT_TIME = "backup_contact_time";
	private final static String LAST_BACKUP_SMS_ID = "last_backup_sms_id";
	private final static String LAST_BACKUP_CALL_RECORD_ID = "last_backup_call_record_id";
	private final static String CONTACT_VERSION = "contact_version";

	private final static String IMAGE_COMPRESS = "image_compress";
	private final static String IMAGE_QUALITY = "image_quality";
	private final static String IMAGE_SIZE = "image_size";
	
	private final static String IMAGE_COMPRESS_TYPE = "image_compress_type";

	private final static String PIN_OPEN = "pin_open";
	private final static String PIN_NEW_PASSWORD = "pin_new_password";
	private final static String PIN_PASSWORD = "pin_password";

	private final static String CLOSE_SERVICE_EXIST = "close_service";
	private final static String LAST_BACKUP_TIME = "last_backup_time";

	private final static String NORNEVIK_PCLOGIN = "pclogin";
	private final static String IS_SORT_ASC = "is_sort_by_asc";

	private final static String USER_ACTIVE = "active";
	private final static String USER_TOTAL = "total";
	private final static String USER_USED = "used";

	/**
	 * Cached entities filled by the loaders and handed out by the getters; callers change these
	 * objects directly and persist them with save().
	 */
	private UserSpaceInfo mUserSpaceInfo;
	private HawanaReturnedTokenInfo mHawanaReturnedTokenInfo;
	private AutoBackupSettingInfo mBackupSettingInfo;
	private AutoBackupContactSettingInfo mBackupContactSettingInfo;
	private UserInfo userInfo;
	private WeiboShareInfo weiboShareInfo;
	private UserSettingInfo userSettingInfo;

	/**
	 * Returns the shared instance, creating it and loading every group from conf on the first
	 * call; on later calls conf is ignored, so switching stores needs setSharePreference followed
	 * by load().
	 */
	public static UserInfoPreference getInstance(AbstractSharePreference conf) {
		if (null == mInstance) {
			mInstance = new UserInfoPreference(conf);
		}

		return mInstance;
	}

	/**
	 * Private so instances come only from getInstance; load() runs here so every getter returns a
	 * filled object right after construction.
	 */
	private UserInfoPreference(AbstractSharePreference conf) {
		mConfiguration = conf;
		load();
	}

	/**
	 * Only swaps the store; cached entities keep the values read from the previous store until
	 * load() runs, and the next save() writes them into the new one.
	 */
	public void setSharePreference(AbstractSharePreference sharePreference) {
		mConfiguration = sharePreference;
	}

	/**
	 * Copies every user field from storage into userInfo, first taking an entity from
	 * UserInfo.getInstances() if the field is null. String keys default to null except the two URL
	 * lists, the contact list and the upgrade download URL, MD5, note and target-version keys,
	 * which default to ""; numeric keys default to 0 except the PC-login key, which defaults to
	 * -1, and flags default to false.
	 */
	private void loadUserInfo() {
		if (null == userInfo) {
			userInfo = UserInfo.getInstances();
		}
		userInfo.setUid(mConfiguration.loadStringKey(NORNEVIK_PREF_UID, null));

		userInfo.setSid(mConfiguration.loadStringKey(NORNEVIK_PREF_SID, null));
		userInfo.setUsername(mConfiguration.loadStringKey(NORNEVIK_PREF_USERNAME,
				null));
		userInfo.setUserPassword(mConfiguration.loadStringKey(
				NORNEVIK_PREF_PASSWORD, null));
		userInfo.setUpUrl(mConfiguration.loadStringKey(NORNEVIK_PREF_UPURL, null));
		userInfo.setUpUrlIp(mConfiguration.loadStringKey(NORNEVIK_PREF_UPURLIP,
				null));
		userInfo.setUpgradeUrl(mConfiguration.loadStringKey(
				NORNEVIK_PREF_UPGRADE_URL, null));
		// The download list is stored as one comma-joined string with a trailing comma; split
		// drops trailing empty pieces, so "a,b," yields {"a","b"}. An absent key gives the default
		// "" and split returns a one-element array holding "", not an empty array.
		userInfo.setDownLoadUrl(mConfiguration.loadStringKey(
				NORNEVIK_PREF_DOWNLOAD_RUL, "").split(","));
		// Upload URLs use the same comma-joined encoding as the download list.
		userInfo.setUploadUrlList(mConfiguration.loadStringKey(
				NORNEVIK_PREF_UPLOAD_LIST_RUL, "").split(","));

		// Contacts are kept as a single string; saveUserInfo writes them back through
		// getContactsAsString under the same key.
		userInfo.setContacts(mConfiguration.loadStringKey(
				NORNEVIK_PREF_CONTACT_LIST, ""));
		userInfo.setPicCount(mConfiguration.loadLongKey(NORNEVIK_PREF_PICCOUNT, 0));
		userInfo.setPicSpace(mConfiguration.loadLongKey(NORNEVIK_PREF_PICSPACE, 0));
		userInfo.setphone(mConfiguration.loadStringKey(NORNEVIK_PREF_PHONE, null));
		userInfo.setloginName(mConfiguration.loadStringKey(
				NORNEVIK_PREF_LOGINNAME, null));
		userInfo.setEmailStatus(mConfiguration.loadIntKey(
				NORNEVIK_PREF_EMAIL_STATUS, 0));
		userInfo.setphoneStatus(mConfiguration.loadIntKey(
				NORNEVIK_PREF_PHONE_STATUS, 0));
		userInfo.setUserDir(mConfiguration.loadStringKey(NORNEVIK_PREF_USERDIR,
				null));
		userInfo.setPcLogin(mConfiguration.loadIntKey(NORNEVIK_PCLOGIN, -1));
		userInfo.setLastBackupTime(mConfiguration.loadLongKey(LAST_BACKUP_TIME,
				0));

		userInfo.setViewType(mConfiguration.loadIntKey(NORNEVIK_VIEW_TYPE, 0));
		userInfo.setUpgradeDownloadUrl(mConfiguration.loadStringKey(
				NORNEVIK_PREF_UPGRADE_DOWNLOADURL, ""));
		userInfo.setUpgradeFileSize(mConfiguration.loadLongKey(
				NORNEVIK_PREF_UPGRADE_FILESIZE, 0));
		userInfo.setUpgradeMd5(mConfiguration.loadStringKey(
				NORNEVIK_PREF_UPGRADE_MD5, ""));
		userInfo.setUpgradeNote(mConfiguration.loadStringKey(
				NORNEVIK_PREF_UPGRADE_NOTE, ""));
		userInfo.setUpgradeToVer(mConfiguration.loadStringKey(
				NORNEVIK_PREF_UPGRADE_TOVER, ""));
		userInfo.setUpgradeType(mConfiguration.loadIntKey(
				NORNEVIK_PREF_UPGRADE_TYPE, 0));

		userInfo.setAlbumReadying(mConfiguration.loadBooleanKey(
				NORNEVIK_ALBUM_READYING, false));
		userInfo.setRecommandVersion(mConfiguration.loadIntKey(
				NORNEVIK_RECOMMAND_VERSION, 0));

		//kanboxvip
		userInfo.mDaygrow = mConfiguration.loadIntKey(NORNEVIK_VIP_DAYGROW, 0);
		// These VIP values, together with the line above, go straight into public fields of
		// UserInfo rather than through setters; each has a matching write under the same key in
		// saveUserInfo.
		userInfo.mDelDay = mConfiguration.loadIntKey(NORNEVIK_VIP_DELDAY, 0);
		userInfo.mGroth = mConfiguration.loadIntKey(NORNEVIK_VIP_GROTH, 0);
		userInfo.mHistoryDay = mConfiguration.loadIntKey(
				NORNEVIK_VIP_HISTORYDAY, 0);
		userInfo.mIsPreVip = mConfiguration.loadBooleanKey(NORNEVIK_VIP_ISPREVIP,false);
		userInfo.mIsVip = mConfiguration.loadBooleanKey(NORNEVIK_VIP_ISVIP,false);
		userInfo.mLinked = mConfiguration.loadBooleanKey(NORNEVIK_VIP_LINKED,false);
		userInfo.mMedal_File = mConfiguration.loadBooleanKey(NORNEVIK_VIP_MEDAL_FILE,false);
		userInfo.mMedal_Found = mConfiguration.loadBooleanKey(NORNEVIK_VIP_MEDAL_FOUND,false);
		userInfo.mMedal_SapceType = mConfiguration.loadIntKey(NORNEVIK_VIP_MEDAL_SAPCETYPE, 0);
		userInfo.mMedal_Year = mConfiguration.loadBooleanKey(NORNEVIK_VIP_MEDAL_YEAR,false);
		userInfo.mMonthSpace = mConfiguration.loadIntKey(NORNEVIK_VIP_MONTHSPACE, 0);
		userInfo.mMonthVip = mConfiguration.loadIntKey(NORNEVIK_VIP_MONTHVIP, 0);
		userInfo.mVipEndTime = mConfiguration.loadLongKey(NORNEVIK_VIP_VIPENDTIME, 0);
		userInfo.mVipLevel = mConfiguration.loadIntKey(NORNEVIK_VIP_VIPLEVEL, 0);
		userInfo.mVipType = mConfiguration.loadIntKey(NORNEVIK_VIP_VIPTYPE, 0);
		userInfo.mbOpenFound = mConfiguration.loadBooleanKey(NORNEVIK_VIP_MEDAL_BOPENFOUND,false);
		userInfo.mexprieDayHint = mConfiguration.loadIntKey(NORNEVIK_VIP_EXPRIEDAY_HINT, 0);
	}

	/**
	 * Writes every field read by loadUserInfo back under the same keys without committing; save()
	 * commits after all groups are written. A null userInfo is first replaced from
	 * UserInfo.getInstances(), so saving after clearPreference writes that entity's values.
	 */
	private void saveUserInfo() {
		if (null == userInfo) {
			userInfo = UserInfo.getInstances();
		}
		// Rebuilds the comma-joined form that loadUserInfo splits: each URL is followed by a
		// comma, so {"a","b"} becomes "a,b,", and a null or empty array gives "". Tracing the
		// absent-key case: load yields {""}, this loop writes ",", and the next load splits that
		// into an empty array.
		StringBuffer down = new StringBuffer();
		String[] array = userInfo.getDownLoadUrl();
		if (array != null && array.length > 0) {
			for (String url : array) {
				down.append(url + ",");
			}
		}
		// Same encoding for the upload list, built separately so each list keeps its own key.
		StringBuffer uploadarray = new StringBuffer();
		String[] uploadlist = userInfo.getUploadUrlList();
		if (uploadlist != null && uploadlist.length > 0) {
			for (String url : uploadlist) {
				uploadarray.append(url + ",");
			}
		}
		mConfiguration.saveStringKey(NORNEVIK_PREF_UID, userInfo.getUid());
		mConfiguration.saveStringKey(NORNEVIK_PREF_SID, userInfo.getSid());
		mConfiguration
				.saveStringKey(NORNEVIK_PREF_USERNAME, userInfo.getUsername());
		mConfiguration.saveStringKey(NORNEVIK_PREF_PASSWORD,
				userInfo.getUserPassword());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPURL, userInfo.getUpUrl());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPURLIP, userInfo.getUpUrlIp());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPGRADE_URL,
				userInfo.getUpgradeUrl());
		mConfiguration.saveStringKey(NORNEVIK_PREF_DOWNLOAD_RUL,
				down.toString());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPLOAD_LIST_RUL,
				uploadarray.toString());
		
		mConfiguration.saveStringKey(NORNEVIK_PREF_CONTACT_LIST,
				userInfo.getContactsAsString());
		mConfiguration.saveLongKey(NORNEVIK_PREF_PICCOUNT, userInfo.getPicCount());
		mConfiguration.saveLongKey(NORNEVIK_PREF_PICSPACE, userInfo.getPicSpace());
		mConfiguration.saveIntKey(NORNEVIK_PREF_EMAIL_STATUS,
				userInfo.getEmailStatus());
		mConfiguration.saveIntKey(NORNEVIK_PREF_PHONE_STATUS,
				userInfo.getphoneStatus());
		mConfiguration.saveStringKey(NORNEVIK_PREF_PHONE, userInfo.getphone());
		mConfiguration.saveStringKey(NORNEVIK_PREF_LOGINNAME,
				userInfo.getloginName());
		mConfiguration.saveStringKey(NORNEVIK_PREF_USERDIR, userInfo.getUserDir());
		mConfiguration.saveIntKey(NORNEVIK_PCLOGIN, userInfo.getPcLogin());
		mConfiguration.saveLongKey(LAST_BACKUP_TIME,
				userInfo.getLastBackupTime());
		mConfiguration.saveIntKey(NORNEVIK_VIEW_TYPE, userInfo.getViewType());
		
		//升级
		mConfiguration.saveLongKey(NORNEVIK_PREF_UPGRADE_FILESIZE,
				userInfo.getUpgradeFileSize());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPGRADE_DOWNLOADURL,
				userInfo.getUpgradeDownloadUrl());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPGRADE_MD5,
				userInfo.getUpgradeMd5());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPGRADE_NOTE,
				userInfo.getUpgradeNote());
		mConfiguration.saveStringKey(NORNEVIK_PREF_UPGRADE_TOVER,
				userInfo.getUpgradeToVer());
		mConfiguration.saveIntKey(NORNEVIK_PREF_UPGRADE_TYPE,
				userInfo.getUpgradeType());
		//app升级相关信息存本地
		
		mConfiguration.saveBooleanKey(NORNEVIK_ALBUM_READYING,
				userInfo.getAlbumReadying());
		mConfiguration.saveIntKey(NORNEVIK_RECOMMAND_VERSION,
				userInfo.getRecommandVersion());
		
		//nornevik vip
		mConfiguration.saveIntKey(NORNEVIK_VIP_DAYGROW, userInfo.mDaygrow);
		mConfiguration.saveIntKey(NORNEVIK_VIP_DELDAY, userInfo.mDelDay);
		mConfiguration.saveIntKey(NORNEVIK_VIP_GROTH, userInfo.mGroth);
		mConfiguration.saveIntKey(NORNEVIK_VIP_HISTORYDAY, userInfo.mHistoryDay);
		mConfiguration.saveBooleanKey(NORNEVIK_VIP_ISPREVIP, userInfo.mIsPreVip);
		mConfiguration.saveBooleanKey(NORNEVIK_VIP_ISVIP, userInfo.mIsVip);
		mConfiguration.saveBooleanKey(NORNEVIK_VIP_LINKED, userInfo.mLinked);
		mConfiguration.saveBooleanKey(NORNEVIK_VIP_MEDAL_FILE, userInfo.mMedal_File);
		mConfiguration.saveBooleanKey(NORNEVIK_VIP_MEDAL_FOUND, userInfo.mMedal_Found);
		mConfiguration.saveIntKey(NORNEVIK_VIP_MEDAL_SAPCETYPE, userInfo.mMedal_SapceType);
		mConfiguration.saveBooleanKey(NORNEVIK_VIP_MEDAL_YEAR, userInfo.mMedal_Year);
		mConfiguration.saveIntKey(NORNEVIK_VIP_MONTHSPACE, userInfo.mMonthSpace);
		mConfiguration.saveIntKey(NORNEVIK_VIP_MONTHVIP, userInfo.mMonthVip);
		mConfiguration.saveLongKey(NORNEVIK_VIP_VIPENDTIME, userInfo.mVipEndTime);
		mConfiguration.saveIntKey(NORNEVIK_VIP_VIPLEVEL, userInfo.mVipLevel);
		mConfiguration.saveIntKey(NORNEVIK_VIP_VIPTYPE, userInfo.mVipType);
		mConfiguration.saveBooleanKey(NORNEVIK_VIP_MEDAL_BOPENFOUND, userInfo.mbOpenFound);
		mConfiguration.saveIntKey(NORNEVIK_VIP_EXPRIEDAY_HINT, userInfo.mexprieDayHint);
	}
	

	/**
	 * Returns the cached token object without reloading it; clearPreference does not reset this
	 * field, so it keeps its values after the other groups are dropped.
	 */
	public HawanaReturnedTokenInfo getHawanaReturnedTokenInfo() {
		return mHawanaReturnedTokenInfo;
	}

	/**
	 * Fills the token object from storage: tokens and username default to null; the expiry values,
	 * member id and last-fetch time default to 0. The cc id and check-code URL keys written by
	 * saveHawanaReturnedTokenInfo are not read here, so those two fields keep whatever the entity
	 * already held.
	 */
	private void loadHawanaReturnedTokenInfo() {
		if (mHawanaReturnedTokenInfo == null) {
			mHawanaReturnedTokenInfo = HawanaReturnedTokenInfo.getInstance();
		}
		mHawanaReturnedTokenInfo.setAccess_token(mConfiguration.loadStringKey(
				NORNEVIK_PREF_HAWANA_ACCESS_TOKEN, null));
		mHawanaReturnedTokenInfo.setExpire_in(mConfiguration.loadLongKey(
				NORNEVIK_PREF_HAWANA_EXPIRE_IN, 0));
		mHawanaReturnedTokenInfo.setMember_id(mConfiguration.loadLongKey(
				NORNEVIK_PREF_HAWANA_MEMBER_ID, 0));
		mHawanaReturnedTokenInfo.setRe_expire_in(mConfiguration.loadLongKey(
				NORNEVIK_PREF_HAWANA_RE_EXPIRE_IN, 0));
		mHawanaReturnedTokenInfo.setRefresh_token(mConfiguration.loadStringKey(
				NORNEVIK_PREF_HAWANA_REFRESH_TOKEN, null));
		mHawanaReturnedTokenInfo.setUsername(mConfiguration.loadStringKey(
				NORNEVIK_PREF_HAWANA_USERNAME, null));
		mHawanaReturnedTokenInfo
				.setLast_get_access_token_time(mConfiguration.loadLongKey(
						LAST_GET_ACCESS_TOKEN, 0));
	}

	/**
	 * Writes the token fields, plus the cc id and check-code URL, under their keys; committing is
	 * left to save().
	 */
	private void saveHawanaReturnedTokenInfo() {
		if (mHawanaReturnedTokenInfo == null) {
			mHawanaReturnedTokenInfo = HawanaReturnedTokenInfo.getInstance();
		}
		mConfiguration.saveStringKey(NORNEVIK_PREF_HAWANA_ACCESS_TOKEN,
				mHawanaReturnedTokenInfo.getAccess_token());
		mConfiguration.saveLongKey(NORNEVIK_PREF_HAWANA_EXPIRE_IN,
				mHawanaReturnedTokenInfo.getExpire_in());
		mConfiguration.saveLongKey(NORNEVIK_PREF_HAWANA_MEMBER_ID,
				mHawanaReturnedTokenInfo.getMember_id());
		mConfiguration.saveLongKey(NORNEVIK_PREF_HAWANA_RE_EXPIRE_IN,
				mHawanaReturnedTokenInfo.getRe_expire_in());
		mConfiguration.saveStringKey(NORNEVIK_PREF_HAWANA_REFRESH_TOKEN,
				mHawanaReturnedTokenInfo.getRefresh_token());
		mConfiguration.saveStringKey(NORNEVIK_PREF_HAWANA_USERNAME,
				mHawanaReturnedTokenInfo.getUsername());
		mConfiguration.saveLongKey(LAST_GET_ACCESS_TOKEN,
				mHawanaReturnedTokenInfo.getLast_get_access_token_time());
		mConfiguration.saveStringKey(NORNEVIK_PREF_HAWANA_CC_ID,
				mHawanaReturnedTokenInfo.getCc_id());
		mConfiguration.saveStringKey(NORNEVIK_PREF_HAWANA_CHECK_CODE_URL,
				mHawanaReturnedTokenInfo.getCheck_code_url());
	}

	/**
	 * Fills the share object for the three sharing accounts from storage; tokens, account names,
	 * open id and open key default to null, times to 0 and share switches to false.
	 */
	private void loadweibo() {
		if (weiboShareInfo == null) {
			weiboShareInfo = WeiboShareInfo.getInstances();
		}
		weiboShareInfo.setSinaAccessToken(mConfiguration.loadStringKey(
				SINA_ACCESS_TOKEN, null));
		weiboShareInfo.setSinaAccount(mConfiguration.loadStringKey(SINA_ACCOUNT,
				null));
		weiboShareInfo.setSinaExpiresIn(mConfiguration.loadLongKey(
				SINA_EXPIRESIN, 0));
		weiboShareInfo.setSinaRemindIn(mConfiguration.loadLongKey(SINA_REMINDIN,
				0));
		weiboShareInfo.setSinaShare(mConfiguration.loadBooleanKey(SINA_SHARE,
				false));
		weiboShareInfo.setQqAccessToken(mConfiguration.loadStringKey(
				QQ_ACCESS_TOKEN, null));
		weiboShareInfo.setQqAccount(mConfiguration
				.loadStringKey(QQ_ACCOUNT, null));
		weiboShareInfo.setQqShare(mConfiguration
				.loadBooleanKey(QQ_SHARE, false));
		weiboShareInfo.setQqOpenId(mConfiguration.loadStringKey(QQ_OPENID, null));
		weiboShareInfo.setQqOpenKey(mConfiguration.loadStringKey(QQ_OPENKEY,
				null));
		weiboShareInfo.setQqExpiresIn(mConfiguration.loadLongKey(
				QQ_EXPIRESIN, 0));
		weiboShareInfo.setRenAccessToken(mConfiguration.loadStringKey(
				REN_ACCESS_TOKEN, null));
		weiboShareInfo.setRenAccount(mConfiguration.loadStringKey(REN_ACCOUNT,
				null));
		weiboShareInfo.setRenCreateTime(mConfiguration.loadLongKey(
				REN_CREATE_TIME, 0));
		weiboShareInfo.setRenExpiresIn(mConfiguration.loadLongKey(
				REN_EXPIRES_IN, 0));
		weiboShareInfo.setRenRefreshToken(mConfiguration.loadStringKey(
				REN_REFRESH_TOKEN, null));
		weiboShareInfo.setRenShare(mConfiguration.loadBooleanKey(REN_SHARE,
				false));
	}

	/**
	 * Writes back the same keys loadweibo reads, grouped by account rather than in load order; no
	 * commit happens here.
	 */
	private void saveweibo() {
		if (null == weiboShareInfo) {
			weiboShareInfo = WeiboShareInfo.getInstances();
		}
		mConfiguration.saveStringKey(QQ_ACCESS_TOKEN,
				weiboShareInfo.getQqAccessToken());
		mConfiguration.saveStringKey(QQ_ACCOUNT, weiboShareInfo.getQqAccount());
		mConfiguration.saveBooleanKey(QQ_SHARE, weiboShareInfo.isQqShare());
		mConfiguration.saveStringKey(QQ_OPENID, weiboShareInfo.getQqOpenId());
		mConfiguration.saveStringKey(QQ_OPENKEY, weiboShareInfo.getQqOpenKey());
		mConfiguration.saveLongKey(QQ_EXPIRESIN, weiboShareInfo.getQqExpiresIn());
		mConfiguration.saveStringKey(SINA_ACCESS_TOKEN,
				weiboShareInfo.getSinaAccessToken());
		mConfiguration.saveStringKey(SINA_ACCOUNT, weiboShareInfo.getSinaAccount());
		mConfiguration.saveLongKey(SINA_EXPIRESIN, weiboShareInfo.getSinaExpiresIn());
		mConfiguration.saveLongKey(SINA_REMINDIN, weiboShareInfo.getSinaRemindIn());
		mConfiguration.saveBooleanKey(SINA_SHARE, weiboShareInfo.isSinaShare());
		mConfiguration.saveStringKey(REN_ACCESS_TOKEN,
				weiboShareInfo.getRenAccessToken());
		mConfiguration.saveStringKey(REN_ACCOUNT, weiboShareInfo.getRenAccount());
		mConfiguration.saveLongKey(REN_CREATE_TIME,
				weiboShareInfo.getRenCreateTime());
		mConfiguration.saveLongKey(REN_EXPIRES_IN,
				weiboShareInfo.getRenExpiresIn());
		mConfiguration.saveStringKey(REN_REFRESH_TOKEN,
				weiboShareInfo.getRenRefreshToken());
		mConfiguration.saveBooleanKey(REN_SHARE, weiboShareInfo.isRenShare());
	}

	/**
	 * Fills user settings from storage. Most switches default to false, but icon preview, LAN
	 * download, media monitoring and ascending sort default to true; image quality defaults to 80,
	 * image size to 60, other numbers to 0 and string keys to null.
	 */
	private void loadSetting() {

		if (null == userSettingInfo) {
			userSettingInfo = UserSettingInfo.getInstances();
		}
		userSettingInfo.setCloseTask(mConfiguration.loadBooleanKey(
				CLOSE_TASK_PROCRESS, false));
		userSettingInfo.setFirstLogin(mConfiguration.loadBooleanKey(
				IS_FIRST_LOGIN, false));
		userSettingInfo.setIconPreview(mConfiguration.loadBooleanKey(
				ICON_PREVIEW, true));
		userSettingInfo.setImageCompress(mConfiguration.loadBooleanKey(
				IMAGE_COMPRESS, false));
		userSettingInfo.setImageQuality(mConfiguration.loadIntKey(
				IMAGE_QUALITY, 80));
		userSettingInfo.setImageSize(mConfiguration
				.loadIntKey(IMAGE_SIZE, 60));
		
		userSettingInfo.setImageCompressType(mConfiguration
				.loadIntKey(IMAGE_COMPRESS_TYPE, 0));
		userSettingInfo.setInvited(mConfiguration.loadBooleanKey(IS_INVITED,
				false));
		userSettingInfo.setLanDownload(mConfiguration.loadBooleanKey(
				LAN_DOWNLOAD, true));
		userSettingInfo.setLocalFilePath(mConfiguration.loadStringKey(
				LOCAL_FILE_PATH, null));
		userSettingInfo.setMediaMonitor(mConfiguration.loadBooleanKey(
				MEDIA_MONITOR, true));
		userSettingInfo
				.setShortUrl(mConfiguration.loadStringKey(SHORT_URL, null));
		userSettingInfo.setSortByAsc(mConfiguration.loadBooleanKey(IS_SORT_ASC,
				true));
		userSettingInfo.setSortType(mConfiguration.loadIntKey(SORT_TYPE, 0));
		userSettingInfo.setGuideBackupMain(mConfiguration.loadBooleanKey(
				GUIDE_BACKUP_MAIN, false));
		userSettingInfo.setGuideBackupFileList(mConfiguration.loadBooleanKey(
				GUIDE_BACKUP_FILELIST, false));
		userSettingInfo.setLastBackupContactTime(mConfiguration.loadLongKey(
				LAST_BACKUP_CONTACT_TIME, 0));
		userSettingInfo.setBackupContactTime(mConfiguration.loadLongKey(
				BACKUP_CONTACT_TIME, 0));

		userSettingInfo.setCloseService(mConfiguration.loadBooleanKey(
				CLOSE_SERVICE_EXIST, false));
		userSettingInfo.setBatchDownload(mConfiguration.loadBooleanKey(
				BATCH_DOWNLOAD, false));
		userSettingInfo.setPromptFirstDownload(mConfiguration.loadBooleanKey(
				PROMPT_FIRST_DOWNLOAD, false));

		userSettingInfo.setPin_open(mConfiguration
				.loadBooleanKey(PIN_OPEN, false));

		// PIN_PASSWORD holds the older form of the PIN; an empty string there is treated the same
		// as a missing key.
		String password = mConfiguration.loadStringKey(PIN_PASSWORD, null);
		// a legacy plain PIN is migrated to its MD5 hash and the old key removed
		if (password == null || password.length() == 0) {
			// Usual path: the value under PIN_NEW_PASSWORD is already the converted form and is
			// used unchanged.
			userSettingInfo.setPinPassword(mConfiguration.loadStringKey(
					PIN_NEW_PASSWORD, null));
		} else {
			// getBytes() with no argument uses the platform default charset, so the result depends
			// on it for non-ASCII PINs. The converted value lives only in userSettingInfo until
			// saveSetting writes it under PIN_NEW_PASSWORD, while removeKey for the old key is
			// called right away.
			byte[] data = password.getBytes();
			userSettingInfo.setPinPassword(Common.encryption("MD5", data));
			mConfiguration.removeKey(PIN_PASSWORD);
		}

	}

	/**
	 * Fills the contact, SMS and call-record backup switches and the last backed-up SMS and
	 * call-record ids; switches default to false and ids to 0.
	 */
	private void loadAutoBackupContactSettingInfo() {
		if (null == mBackupContactSettingInfo) {
			mBackupContactSettingInfo = AutoBackupContactSettingInfo
					.getInstances();
		}
		mBackupContactSettingInfo.setOpenAutoBackupSms(mConfiguration
				.loadBooleanKey(OPEN_AUTOBACKUP_SMS, false));
		mBackupContactSettingInfo.setOpenAutoBackupCallRecord(mConfiguration
				.loadBooleanKey(OPEN_AUTOBACKUP_CALL_RECORD, false));
		mBackupContactSettingInfo.setLastBackupCallRecordId(mConfiguration
				.loadLongKey(LAST_BACKUP_CALL_RECORD_ID, 0));
		mBackupContactSettingInfo.setLastBackupSmsId(mConfiguration
				.loadLongKey(LAST_BACKUP_SMS_ID, 0));
		mBackupContactSettingInfo.setOpenAutoBackupContact(mConfiguration
				.loadBooleanKey(OPEN_AUTOBACKUP_CONTACT, false));
	}

	/**
	 * Writes the same five keys back; committing is left to save().
	 */
	private void saveAutoBackupContactSettingInfo() {
		if (null == mBackupContactSettingInfo) {
			mBackupContactSettingInfo = AutoBackupContactSettingInfo
					.getInstances();
		}
		mConfiguration.saveBooleanKey(OPEN_AUTOBACKUP_SMS,
				mBackupContactSettingInfo.isOpenAutoBackupSms());
		mConfiguration.saveBooleanKey(OPEN_AUTOBACKUP_CALL_RECORD,
				mBackupContactSettingInfo.isOpenAutoBackupCallRecord());
		mConfiguration.saveLongKey(LAST_BACKUP_CALL_RECORD_ID,
				mBackupContactSettingInfo.getLastBackupCallRecordId());
		mConfiguration.saveLongKey(LAST_BACKUP_SMS_ID,
				mBackupContactSettingInfo.getLastBackupSmsId());
		mConfiguration.saveBooleanKey(OPEN_AUTOBACKUP_CONTACT,
				mBackupContactSettingInfo.isOpenAutoBackupContact());
	}

	/**
	 * Unlike the other getters, re-reads this group from storage on every call, so unsaved changes
	 * made to the returned object are overwritten by the stored values the next time it is
	 * fetched.
	 */
	public AutoBackupContactSettingInfo getAutoBackupContactSettingInfo() {
		loadAutoBackupContactSettingInfo();
		return mBackupContactSettingInfo;
	}

	/**
	 * Writes every setting read by loadSetting; the PIN goes only under PIN_NEW_PASSWORD, which is
	 * the key loadSetting reads once the old key is gone.
	 */
	private void saveSetting() {
		if (userSettingInfo == null) {
			userSettingInfo = UserSettingInfo.getInstances();
		}

		mConfiguration
				.saveBooleanKey(CLOSE_TASK_PROCRESS, userSettingInfo.isCloseTask());
		mConfiguration
				.saveBooleanKey(IS_FIRST_LOGIN, userSettingInfo.isFirstLogin());
		mConfiguration
				.saveBooleanKey(ICON_PREVIEW, userSettingInfo.isIconPreview());
		mConfiguration.saveBooleanKey(IMAGE_COMPRESS,userSettingInfo.isImageCompress());
		mConfiguration.saveIntKey(IMAGE_QUALITY,userSettingInfo.getImageQuality());
		mConfiguration.saveIntKey(IMAGE_SIZE,userSettingInfo.getImageSize());
		mConfiguration.saveIntKey(IMAGE_COMPRESS_TYPE,userSettingInfo.getImageCompressType());
		mConfiguration.saveBooleanKey(IS_INVITED, userSettingInfo.isInvited());
		mConfiguration.saveBooleanKey(LAN_DOWNLOAD,
				userSettingInfo.isLanDownload());
		mConfiguration.saveStringKey(LOCAL_FILE_PATH,
				userSettingInfo.getLocalFilePath());
		mConfiguration.saveBooleanKey(BATCH_DOWNLOAD,
				userSettingInfo.isBatchDownload());
		mConfiguration.saveBooleanKey(PROMPT_FIRST_DOWNLOAD,
				userSettingInfo.isPromptFirstDownload());
		mConfiguration.saveBooleanKey(MEDIA_MONITOR,
				userSettingInfo.isMediaMonitor());
		mConfiguration.saveStringKey(SHORT_URL, userSettingInfo.getShortUrl());
		mConfiguration.saveBooleanKey(IS_SORT_ASC, userSettingInfo.isSortByAsc());
		mConfiguration.saveIntKey(SORT_TYPE, userSettingInfo.getSortType());
		mConfiguration.saveBooleanKey(GUIDE_BACKUP_FILELIST,
				userSettingInfo.isGuideBackupFileList());
		mConfiguration.saveBooleanKey(GUIDE_BACKUP_MAIN,
				userSettingInfo.isGuideBackupMain());
		mConfiguration.saveLongKey(LAST_BACKUP_CONTACT_TIME,
				userSettingInfo.getLastBackupContactTime());
		mConfiguration.saveLongKey(BACKUP_CONTACT_TIME,
				userSettingInfo.getBackupContactTime());
		mConfiguration.saveStringKey(PIN_NEW_PASSWORD,
				userSettingInfo.getPinPassword());
		mConfiguration.saveBooleanKey(PIN_OPEN, userSettingInfo.isPin_open());
		mConfiguration.saveBooleanKey(CLOSE_SERVICE_EXIST,
				userSettingInfo.isCloseService());
	}

	/**
	 * Total and used space are stored as longs and both default to 0.
	 */
	private void loadUserSpaceInfo() {
		if (null == mUserSpaceInfo) {
			mUserSpaceInfo = UserSpaceInfo.getInstances();
		}
		mUserSpaceInfo.setTotal(mConfiguration.loadLongKey(USER_TOTAL, 0));
		mUserSpaceInfo.setUsed(mConfiguration.loadLongKey(USER_USED, 0));
	}

	private void saveUserSpaceInfo() {
		if (null == mUserSpaceInfo) {
			mUserSpaceInfo = UserSpaceInfo.getInstances();
		}

		mConfiguration.saveLongKey(USER_TOTAL, mUserSpaceInfo.getTotal());
		mConfiguration.saveLongKey(USER_USED, mUserSpaceInfo.getUsed());
	}

	/**
	 * Fills auto-backup settings with per-key defaults: the upload folder defaults to a fixed path
	 * beginning with "/", ELECTRIC_LIMIT to 30, SERVER_ELECTRIC_LIMIT to 100, other numbers to 0
	 * and switches to false.
	 */
	private void loadAutoBackupSettingInfo() {

		if (null == mBackupSettingInfo) {
			mBackupSettingInfo = AutoBackupSettingInfo.getInstances();
		}
		mBackupSettingInfo.setAutoUploadDir(mConfiguration.loadStringKey(
				AUTO_BACKUP_PATH, "/\u5bfc\u5165\u7684\u7167\u7247"));
		mBackupSettingInfo.setElectricLimit(mConfiguration.loadIntKey(
				ELECTRIC_LIMIT, 30));
		mBackupSettingInfo.setNetLimit(mConfiguration.loadIntKey(NET_LIMIT, 0));
		mBackupSettingInfo.setNotifyBackup(mConfiguration.loadBooleanKey(
				NOTIFY_BACKUP, false));
		mBackupSettingInfo.setOpenAutoBackup(mConfiguration.loadBooleanKey(
				OPEN_AUTOBACKUP, false));
		mBackupSettingInfo.setLastPromptTime(mConfiguration.loadLongKey(
				LAST_PROMPT_TIME, 0));
		mBackupSettingInfo.setCloseSpacePrompt(mConfiguration.loadBooleanKey(
				CLOSE_SPACE_PROMPT, false));
		mBackupSettingInfo.setCloseConnectNetPrompt(mConfiguration
				.loadBooleanKey(CLOSE_CONNECT_NET_PROMPT, false));
		mBackupSettingInfo.setBackupPhotoByHand(mConfiguration.loadBooleanKey(
				BACKUP_PHOTO_BY_HAND, false));

		mBackupSettingInfo.setRewardSpace(mConfiguration.loadLongKey(
				BACKUP_REWARD_SPACE, 0));
		mBackupSettingInfo.setServerRewardSpace(mConfiguration.loadLongKey(
				BACKUP_SERVER_REWARD_SPACE, 0));
		mBackupSettingInfo.setPromptRewardSpace(mConfiguration.loadBooleanKey(
				BACKUP_PROMPT_REWARD_SPACE, false));
		mBackupSettingInfo.setPromptOpenTime(mConfiguration.loadIntKey(
				BACKUP_PROMPT_TIME, 0));
		mBackupSettingInfo.setLastConnectNet(mConfiguration.loadLongKey(
				LAST_CONNECT_NET, 0));
		mBackupSettingInfo.setCloseStartUploadingPrompt(mConfiguration
				.loadBooleanKey(CLOSE_START_UPLOADING_PROMPT, false));
		mBackupSettingInfo.setUserSpaceFull(mConfiguration.loadBooleanKey(
				BACKUP_USER_SPACE_FULL, false));
		mBackupSettingInfo.setServerCloseAutoBackup(mConfiguration
				.loadBooleanKey(SERVER_CLOSE_AUTOBACKUP, false));
		mBackupSettingInfo.setServerClosePrompt(mConfiguration.loadBooleanKey(
				SERVER_CLOSE_PROMPT, false));
		mBackupSettingInfo.setServerElectricLimit(mConfiguration.loadIntKey(
				SERVER_ELECTRIC_LIMIT, 100));
		mBackupSettingInfo
				.setVersion(mConfiguration.loadIntKey(AUTO_VERSION, 0));
	}

	/**
	 * Writes every auto-backup key read by loadAutoBackupSettingInfo; like the other savers it
	 * leaves committing to save().
	 */
	private void saveAutoBackupSettingInfo() {

		if (null == mBackupSettingInfo) {
			mBackupSettingInfo = AutoBackupSettingInfo.getInstances();
		}
		mConfiguration.saveStringKey(AUTO_BACKUP_PATH,
				mBackupSettingInfo.getAutoUploadDir());
		mConfiguration.saveIntKey(ELECTRIC_LIMIT,
				mBackupSettingInfo.getElectricLimit());
		mConfiguration.saveIntKey(NET_LIMIT, mBackupSettingInfo.getNetLimit());
		mConfiguration.saveBooleanKey(NOTIFY_BACKUP,
				mBackupSettingInfo.isNotifyBackup());
		mConfiguration.saveBooleanKey(OPEN_AUTOBACKUP,
				mBackupSettingInfo.isOpenAutoBackup());
		mConfiguration.saveLongKey(LAST_PROMPT_TIME,
				mBackupSettingInfo.getLastPromptTime());
		mConfiguration.saveBooleanKey(CLOSE_SPACE_PROMPT,
				mBackupSettingInfo.isCloseSpacePrompt());
		mConfiguration.saveBooleanKey(CLOSE_CONNECT_NET_PROMPT,
				mBackupSettingInfo.isCloseConnectNetPrompt());
		mConfiguration.saveBooleanKey(BACKUP_PHOTO_BY_HAND,
				mBackupSettingInfo.isBackupPhotoByHand());

		mConfiguration.saveLongKey(BACKUP_REWARD_SPACE,
				mBackupSettingInfo.getRewardSpace());
		mConfiguration.saveLongKey(BACKUP_SERVER_REWARD_SPACE,
				mBackupSettingInfo.getServerRewardSpace());
		mConfiguration.saveBooleanKey(BACKUP_PROMPT_REWARD_SPACE,
				mBackupSettingInfo.isPromptRewardSpace());
		mConfiguration.saveIntKey(BACKUP_PROMPT_TIME,
				mBackupSettingInfo.getPromptOpenTime());
		mConfiguration.saveLongKey(LAST_CONNECT_NET,
				mBackupSettingInfo.getLastConnectNet());
		mConfiguration.saveBooleanKey(CLOSE_START_UPLOADING_PROMPT,
				mBackupSettingInfo.isCloseStartUploadingPrompt());
		mConfiguration.saveBooleanKey(BACKUP_USER_SPACE_FULL,
				mBackupSettingInfo.getUserSpaceFull());
		mConfiguration.saveBooleanKey(SERVER_CLOSE_AUTOBACKUP,
				mBackupSettingInfo.getServerCloseAutoBackup());
		mConfiguration.saveBooleanKey(SERVER_CLOSE_PROMPT,
				mBackupSettingInfo.isServerClosePrompt());
		mConfiguration.saveIntKey(SERVER_ELECTRIC_LIMIT,
				mBackupSettingInfo.getServerElectricLimit());
		mConfiguration.saveIntKey(AUTO_VERSION, mBackupSettingInfo.getVersion());
	}


	/**
	 * Re-reads every group into the cached entities, obtaining any that are null; it never
	 * commits, though loadSetting may call removeKey on the old PIN key as a side effect.
	 */
	public void load() {
		loadUserInfo();
		loadweibo();
		loadSetting();
		loadUserSpaceInfo();
		loadHawanaReturnedTokenInfo();
		loadAutoBackupSettingInfo();
		loadAutoBackupContactSettingInfo();
	}

	/**
	 * Writes all groups and then calls commit once; none of the private savers commit on their
	 * own, so this is the only path here that finishes a write.
	 */
	public void save() {
		saveUserInfo();
		saveweibo();
		saveSetting();
		saveUserSpaceInfo();
		saveHawanaReturnedTokenInfo();
		saveAutoBackupSettingInfo();
		saveAutoBackupContactSettingInfo();
		mConfiguration.commit();
	}
	
	/**
	 * These getters return the cached objects directly with no reload; each is null after
	 * clearPreference until load() runs again.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public UserSettingInfo getUserSettingInfo() {
		return userSettingInfo;

	}
	
	public WeiboShareInfo getWeiboShareInfo() {
		return weiboShareInfo;
	}

	public UserSpaceInfo getUserspaceInfo() {
		return mUserSpaceInfo;
	}

	public AutoBackupSettingInfo getAutoBackupSettingInfo() {
		return mBackupSettingInfo;
	}

	/**
	 * Disposes six of the cached entities and drops the references, leaving the token object as it
	 * is. Each field is dereferenced without a null check, so all six must be set, as after
	 * construction or load(); a second call before the next load() throws NullPointerException.
	 * Stored keys are not touched, so a later load() brings the saved values back.
	 */
	public void clearPreference() {
		mUserSpaceInfo.dispose();
		weiboShareInfo.dispose();
		userSettingInfo.dispose();
		mBackupSettingInfo.dispose();
		userInfo.dispose();
		mBackupContactSettingInfo.dispose();
		// With the fields null, the next load or save obtains each entity again through its static
		// getInstances method.
		mUserSpaceInfo = null;
		weiboShareInfo = null;
		userSettingInfo = null;
		mBackupSettingInfo = null;
		userInfo = null;
		mBackupContactSettingInfo = null;
	}
}
