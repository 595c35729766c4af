/*
 * Keeps the signed-in account's state in one lazily created shared instance: session sid and uid,
 * upload and download URLs, profile and verification status, a contacts map, public VIP and
 * picture fields, the pending upgrade offer and a member list. isLogin combines sid and uid with a
 * refresh token read from the user preferences held by AppInitializer, so both must be set for a
 * logged-in answer. logout wipes only the session, profile and upgrade-type fields, while dispose
 * drops the shared reference so the next getInstances call starts from an empty object. Some
 * getters fill gaps lazily: loginName and userDir fall back to username, and getUpgradeType checks
 * the offer against the running app version. Contacts move between a map and a semicolon-separated
 * Base64 string through setContacts(String) and getContactsAsString.
 */
package com.nornevik.lib.entity;

import android.content.Context;

import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.entity.hawana.AliMember;
import com.nornevik.lib.util.Base64;
import com.nornevik.lib.util.Common;
import com.nornevik.lib.util.ContactsEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserInfo implements NornevikType {

    private String  userDir;

    private String loginName;

    private String  uid;

    private String  sid;

    private String upurl;

    /**
     * Paired with upurl; setUploadUrlList clears it whenever it fills upurl from the list, so the
     * pair never mixes a new URL with an old IP.
     */
    private String  upurlIp;

    private String username;

    private String  errmsg;

    private int  optCode;

	private String password;

    private String upgradeUrl;

    private int errno;

    private int viewType = 0;

    private String phone;

    public boolean albumReadying;

    private int phoneStatus;

    private int emailStatus;

    private long lastBackupTime;

    private String[] downloadUrl;

    private String[] uploadUrl;

    private HashMap<String, String> contacts;

    private int recommandVersion;

    private ArrayList<AliMember> memberList;

    /**
     * Shared instance; null before the first getInstances call and again after dispose.
     */
    private static UserInfo mInstances;

    /**
     * Builds the instance on the first call or the first call after dispose, and returns that same
     * object on every later call.
     */
    public static UserInfo getInstances() {
        if (mInstances == null)
            mInstances = new UserInfo();

        return mInstances;
    }

    private UserInfo() {
    }

    public void setPicCount(long picCount) {
        mPicCount = picCount;
    }

    public void setPicSpace(long picSpace) {
        mPicSpace = picSpace;
    }

    public long getPicCount() {
        return mPicCount;
    }

    public long getPicSpace() {
        return mPicSpace;
    }

    /**
     * Clearing sid and uid is enough to make isLogin return false. loginName, userDir, password,
     * URL lists, contacts, VIP fields and the member list are kept; use dispose to drop
     * everything.
     */
    public void logout() {
		this.sid = null;
		this.uid = null;
        this.upurl = null;
        this.phone = null;
        this.username = null;
        this.phoneStatus = 0;
        this.emailStatus = 0;
        this.mUpgradeType = UPGRADE_TYPE_NO;
    }

    /**
     * Returns true only when sid is non-empty, uid is non-null and not "0", and the stored refresh
     * token is non-empty. Example: sid "abc", uid "0" gives false even with a token.
     */
    public boolean isLogin() {
        String returnToken = AppInitializer.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().getRefresh_token();

        boolean ret = ( sid != null && uid != null && sid.length() != 0 && !uid.equals("0")
                        && returnToken != null && returnToken.length() != 0 );

        return ret;
    }

    public long getLastBackupTime() {
        return lastBackupTime;
    }

    public void setLastBackupTime(long lastBackupTime) {
        this.lastBackupTime = lastBackupTime;
    }

    /**
     * The list is always stored, but it fills upurl only when upurl is null or empty. Example:
     * with upurl null and a list of two URLs, upurl becomes the first one and upurlIp becomes
     * null. With upurl already set, upurl is left as it is.
     */
    public void setUploadUrlList(String[] uploadurllist) {
        uploadUrl = uploadurllist;
        if ((upurl == null || upurl.length() == 0) && uploadUrl != null && uploadUrl.length > 0) {
            upurl = uploadUrl[0];
            upurlIp = null;
        }
    }

    public String[] getUploadUrlList() {
        return uploadUrl;
    }

    /**
     * Stays -1 until setPcLogin is called; logout does not reset it.
     */
    private int mPcLogin = -1;

    public void setPcLogin(int pclogin) {
        mPcLogin = pclogin;
    }

    public int getPcLogin() {
        return mPcLogin;
    }

    public void setloginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * The fallback is written back into the field, so a later setUsername does not change a name
     * that was already filled in this way. If username is null too, the result is null.
     */
    public String getloginName() {
        if (loginName == null || loginName.length() == 0)
            loginName = username;
        return loginName;
    }

    /**
     * Picks the verification flag that matches how the login name was chosen: the email status
     * when loginName equals username, otherwise the phone status. Only the value 1 counts as ok.
     * It reads the field directly, so loginName must be non-null first (for example after
     * getloginName has filled it).
     */
    public boolean getloginNameStatus() {
        boolean isOk = false;
        if (loginName.equals(username)) {
            isOk = emailStatus == 1;
        }
        else {
            isOk = phoneStatus == 1;
        }
        return isOk;
    }

    public boolean getAlbumReadying() {
        return albumReadying;
    }

    public void setAlbumReadying(boolean albumReadying) {
        this.albumReadying = albumReadying;
    }

    public void setUserDir(String userdir) {
        userDir = userdir;
    }

    /**
     * Same write-back fallback as getloginName: once filled from username, userDir stays put until
     * setUserDir is called.
     */
    public String getUserDir() {
        if (userDir == null || userDir.length() == 0)
            userDir = username;
        return userDir;
    }

    public void setphone(String phone) {
        this.phone = phone;
    }

    public String getphone() {
        return phone;
    }

    public void setphoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public int getphoneStatus() {
        return phoneStatus;
    }

    public void setEmailStatus(int emailstatus) {
        this.emailStatus = emailstatus;
    }

    public int getEmailStatus() {
        return this.emailStatus;
    }

    public void setDownLoadUrl(String[] urls) {
        downloadUrl = urls;
    }

    public String[] getDownLoadUrl() {
        return downloadUrl;
    }

    /**
     * Returns null for a negative index, for a missing list, or for an index past the end.
     * Example: with two URLs, index 2 gives null.
     */
    public String getDownLoadUrl(int index) {
        String ret = null;

        if (index >= 0 && downloadUrl != null
                && downloadUrl.length > index) {
            ret = downloadUrl[index];
        }

        return ret;
    }

    /**
     * Returns "" rather than null when the list is null or empty or when index is at least the
     * length.
     */
    public String getOneDownLoadUrl(int index) {
        if (downloadUrl == null || downloadUrl.length == 0)
            return "";
        else if (downloadUrl.length > index) {
            return downloadUrl[index];
        }
        else
            return "";
    }

    @Override
    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setErrMsg(String msg) {
        this.errmsg = msg;
    }

    public void setUsername(String name) {
        this.username = name;
    }

    public void setUserPassword(String pwd) {
    	this.password = pwd;
    }

    public void setUpUrlIp(String upurlip) {
    	this.upurlIp = upurlip;
    }

    public void setUpUrl(String url) {
        this.upurl = url;
    }

    /**
     * Kept apart from the upgrade download URL that setUpgradeDownloadUrl stores in mUpgradeUrl.
     */
    @Deprecated
    public void setUpgradeUrl(String url) {
        this.upgradeUrl = url;
    }

    public void setViewType(int viewtype) {
        this.viewType = viewtype;
    }

    @Override
    public int getErrno() {
        return errno;
    }

    public String getUid() {
        return this.uid;
    }

    public String getSid() {
        return this.sid;
    }

    public String getErrMsg() {
        return this.errmsg;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUserPassword() {
    	return this.password;
    }

    public String getUpUrl() {
        return this.upurl;
    }

    public String getUpUrlIp() {
    	return this.upurlIp;
    }

    @Deprecated
    public String getUpgradeUrl() {
        return this.upgradeUrl;
    }

    public int getViewType() {
        return this.viewType;
    }

    public void setContacts(HashMap<String, String> hashmap) {
        this.contacts = hashmap;
    }

    /**
     * Parses "k,v;k2;..." where each key and value is Base64 text. An entry with no comma maps to
     * "", and only the first two comma fields are used. Example: "A,B;C" decodes to {dec(A):
     * dec(B), dec(C): ""}. A null or empty input still replaces the current map with an empty one.
     */
    public void setContacts(String contacts) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String splite1 = ",";
        String splite2 = ";";
        if (contacts != null && contacts.length() > 0) {
            String array[] = contacts.split(splite2);
            for (String string : array) {
                if (string.contains(splite1)) {
                    String valueArray[] = string.split(splite1);
                    hashMap.put(base64Decode(valueArray[0]), base64Decode(valueArray[1]));
                }
                else {
                    hashMap.put(base64Decode(string), "");
                }
            }
        }

        this.contacts = hashMap;
    }

    public HashMap<String, String> getContacts() {
        return this.contacts;
    }

    /**
     * Inverse of setContacts(String). The value part is left out when it is empty, and every entry
     * ends with ";". The trailing ";" is harmless on parsing because String.split drops trailing
     * empty pieces. Entry order follows HashMap iteration, not insertion.
     */
    public String getContactsAsString() {
        StringBuffer sBuffer = new StringBuffer();
        String splite1 = ",";
        String splite2 = ";";

        if (this.contacts == null || this.contacts.size() == 0) {
            return "";
        }

        Iterator<String> iterator = this.contacts.keySet().iterator();
        while (iterator.hasNext()) {
            String string = iterator.next();
            sBuffer.append(base64Encode(string));
            String emailkey = this.contacts.get(string);
            if (emailkey != null && emailkey.length() > 0) {
                sBuffer.append(splite1);
                sBuffer.append(base64Encode(this.contacts.get(string)));
            }
            sBuffer.append(splite2);
        }
        String string = sBuffer.toString();
        return string;
    }

    /**
     * Keys the map by contact.value and stores contact.key, with null turned into "".
     */
    public void addContact(ContactsEntry contact) {
        if (this.contacts == null)
            this.contacts = new HashMap<String, String>();

        // Once the map holds more than 100 entries, one entry (whichever the HashMap iterator
        // yields first) is removed before the put. The map therefore stops growing at 101 entries:
        // at 101 one entry is removed and one is added.
        if (this.contacts.size() > 100) {
            Iterator<String> iterator = this.contacts.keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                break;
            }
        }

        this.contacts.put(contact.value, contact.key == null ? "" : contact.key);
    }

    public int getRecommandVersion() {
        return recommandVersion;
    }

    public void setRecommandVersion(int recommandVersion) {
        this.recommandVersion = recommandVersion;
    }

    /**
     * Uses the platform default charset on both sides; the Base64 flag values come from the util
     * class.
     */
    private String base64Decode(String string) {
        return new String(Base64.decode(string.getBytes(), 0));
    }

    private String base64Encode(String string) {
        return new String(Base64.encode(string.getBytes(), 2));
    }

    /**
     * Only clears the static reference; callers that still hold the old object keep seeing its
     * data.
     */
    public void dispose() {
    	mInstances = null;
    }

    // get user type and user info
	public boolean mIsPreVip;
	public boolean mIsVip;
	public int mMonthSpace;
	/**
	 * Also written and read through setPicSpace/getPicSpace and setPicCount/getPicCount; the field
	 * and the accessors refer to the same value.
	 */
	public long mPicSpace;
	public long mPicCount;
	public boolean mMedal_Year;
	public boolean mMedal_File;
	public boolean mMedal_Found;
	public int mMedal_SapceType;
	public int mHistoryDay;
	public boolean mOpenXpVip;
	public int mexprieDay;

	public static final int VIP_TYPE_EXPERIENCE = 1;
	public static final int VIP_TYPE_TRY = 2;
	public static final int VIP_TYPE_NORMAL = 3;

	public int mMonthVip;
	public int mVipType;
	public long mVipEndTime;
	public int mDelDay;
	public int mGroth;
	public int mVipLevel;
	public boolean mLinked;
	public int mDaygrow;
	public int mexprieDayHint;
	public boolean mbOpenFound;

	/**
	 * Returns mexprieDay, not mexprieDayHint.
	 */
	public int getVipExpireDay() {
	    return mexprieDay;
	}

	// upgrade related
	public static final int UPGRADE_TYPE_NO = 0;
	/**
	 * logout resets the stored type to UPGRADE_TYPE_NO; getUpgradeType may report NO even when the
	 * stored type is not NO.
	 */
	public static final int UPGRADE_TTPE_GENERAL = 1;
	public static final int UPGRADE_TYPE_OBLIGED = 2;

    public void setUpgradeToVer(String tover) {
        mUpgradeToVer = tover;
    }

	public void setUpgradeType(int type) {
	    mUpgradeType = type;
	}

    public void setUpgradeDownloadUrl(String url) {
        mUpgradeUrl = url;
    }

    public void setUpgradeMd5(String md5) {
        mUpgradeMd5 = md5;
    }

	public void setUpgradeFileSize(long filesize) {
	    mUpgradeFileSize = filesize;
	}

	public void setUpgradeNote(String note) {
	    mUpgradeNote = note;
	}

	public String getUpgradeNote() {
	    return mUpgradeNote;
	}

	public long getUpgradeFileSize() {
	    return mUpgradeFileSize;
	}

    public String getUpgradeMd5() {
        return mUpgradeMd5;
    }

	public String getUpgradeDownloadUrl() {
	    return mUpgradeUrl;
	}

	public String getUpgradeToVer() {
	    return mUpgradeToVer;
	}

	/**
	 * Works on a local copy, so the stored mUpgradeType never changes. Example: stored 1 with
	 * target "2.1" while the app runs "2.1" gives 0; if the app runs "2.0", the result stays 1.
	 * The app context is looked up only when the stored type is not NO.
	 */
	public int getUpgradeType() {
	    int type = mUpgradeType;
	    if (type != UPGRADE_TYPE_NO) {
	        Context ctx = NorneVikApp.getInstance().getApplicationContext();
	        String sVersionName = Common.getSoftwareVersionName(ctx);
	        // no upgrade offered when already running the target version
	        if (mUpgradeToVer != null && mUpgradeToVer.equals(sVersionName)) {
	            type = UPGRADE_TYPE_NO;
	        }
	    }

	    return type;
	}

	private String mUpgradeToVer;
	private String mUpgradeNote;
	private int mUpgradeType;
	private long mUpgradeFileSize;
	private String mUpgradeUrl;
	private String mUpgradeMd5;

	public void setOptCode(int moptCode) {
	    optCode = moptCode;
	}

	public int getOptCode() {
	    return optCode;
	}

	/**
	 * Empties the list but keeps the object, so after the first add getMemberList returns an empty
	 * list rather than null.
	 */
	public void removeMemberList() {
	    if (memberList != null)
	        memberList.clear();
	}

	public void addMemberList(AliMember memberObj) {
	    if (memberList == null){
	        memberList = new ArrayList<AliMember>();
	    }

	    memberList.add(memberObj);
	}

	/**
	 * Returns the live list (null until the first add); changes made through it affect this
	 * instance.
	 */
	public ArrayList<AliMember> getMemberList() {
	    return memberList;
	}
}
