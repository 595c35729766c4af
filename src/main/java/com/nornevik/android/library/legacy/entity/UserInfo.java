/*
 * Holds the signed-in account's state in one lazily created shared instance: session ids, login
 * name and verification flags, upload and download URLs, the upgrade offer, VIP and storage
 * counters, a contact map and a member list. Callers fill it through setters from server replies
 * and read it back later. A few getters derive values: getloginName and getUserDir fall back to
 * username, getUpgradeType hides an offer for the installed version, and setUploadUrlList seeds
 * upurl. isLogin combines sid and uid here with the refresh token held in the runtime's
 * preferences, while logout clears only the session fields. Contacts are kept as a map and convert
 * to and from a base64 string form.
 */
package com.nornevik.android.library.legacy.entity;

import com.nornevik.android.library.legacy.entity.hawana.AliMember;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.legacy.util.ContactsEntry;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserInfo implements NornevikType {

    private int errno;
    private String errmsg;
    public static final int VIP_TYPE_EXPERIENCE = 1;
    public static final int VIP_TYPE_TRY = 2;
    public static final int VIP_TYPE_NORMAL = 3;
    /**
     * Other code assigns these public VIP and quota fields directly; of them, only mPicCount,
     * mPicSpace and mexprieDay also have accessors here.
     */
    public int mVipLevel;
    public long mVipEndTime;
    public int mVipType;
    public int mMonthVip;
    public int mHistoryDay;
    public int mDelDay;
    public int mGroth;
    public int mexprieDay;
    public int mexprieDayHint;
    public int mDaygrow;
    public long mPicCount;
    public long mPicSpace;
    public int mMonthSpace;
    public boolean mbOpenFound;
    public boolean mOpenXpVip;
    public boolean mIsVip;
    public boolean mIsPreVip;
    public boolean mMedal_File;
    public boolean mMedal_Found;
    public boolean mMedal_Year;
    public int mMedal_SapceType;
    public boolean mLinked;
    public boolean albumReadying;
    /**
     * Starts at -1 and keeps that value until setPcLogin stores one; logout does not reset it.
     */
    private int mPcLogin = -1;
    private String loginName;
    private String phone;
    private int phoneStatus;
    private int emailStatus;
    private String userDir;
    private String[] downloadUrl;

    private HashMap<String, String> contacts;

    private int optCode;

    private String uid;
    private String sid;
    private String username;
    private String password;
    private String upurl;
    private String upurlIp;
    private String[] uploadUrl;

    /**
     * Separate from mUpgradeUrl: setUpgradeUrl and getUpgradeUrl touch only this field, while
     * getUpgradeDownloadUrl reads mUpgradeUrl.
     */
    @Deprecated
    private String upgradeUrl;

    private int mUpgradeType;

    private String mUpgradeToVer;

    private String mUpgradeUrl;

    private String mUpgradeMd5;

    private long mUpgradeFileSize;

    private String mUpgradeNote;

    private int recommandVersion;

    /**
     * Null before the first getInstances call and again after dispose.
     */
    private static UserInfo mInstances;
    private int viewType = 0;
    private long lastBackupTime;

    public void setPicCount(long count) {
        mPicCount = count;
    }

    public void setPicSpace(long space) {
        mPicSpace = space;
    }

    public long getPicCount() {
        return mPicCount;
    }

    public long getPicSpace() {
        return mPicSpace;
    }

    public void setUpgradeToVer(String tover) {
        mUpgradeToVer = tover;
    }

    public void setUpgradeType(int type) {
        mUpgradeType = type;
    }

    public void setUpgradeDownloadUrl(String upgradeUrl) {
        mUpgradeUrl = upgradeUrl;
    }

    public void setUpgradeMd5(String md5) {
        mUpgradeMd5 = md5;
    }

    public void setUpgradeFileSize(long size) {
        mUpgradeFileSize = size;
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

    // upgrade related
    public static final int UPGRADE_TYPE_NO = 0;
    /**
     * These are the values held in mUpgradeType; getUpgradeType tests only against
     * UPGRADE_TYPE_NO, so GENERAL and OBLIGED pass through unchanged unless the version matches.
     */
    public static final int UPGRADE_TTPE_GENERAL = 1;
    public static final int UPGRADE_TYPE_OBLIGED = 2;

    /**
     * Reads the installed version name only when an offer is stored, and reports no upgrade when
     * mUpgradeToVer equals it exactly. Example: with type 2 and a target of "3.0", the result is 0
     * on an install named "3.0" and 2 on "2.9". A null target version never suppresses the offer.
     */
    public int getUpgradeType() {
        int type = mUpgradeType;
        if (type != UPGRADE_TYPE_NO) {
            String sVersionName = com.nornevik.android.library.legacy.util.Common.getSoftwareVersionName(
                    com.nornevik.android.library.legacy.NorneVikApp.getInstance().getApplicationContext());
            // no upgrade offered when already running the target version
            if (mUpgradeToVer != null && mUpgradeToVer.equals(sVersionName)) {
                type = UPGRADE_TYPE_NO;
            }
        }
        return type;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. After
     * dispose, the next call builds a new object with default field values, and references taken
     * earlier still point to the old one.
     */
    public static UserInfo getInstances() {
        if (mInstances == null) {
            mInstances = new UserInfo();
        }
        return mInstances;
    }

    private UserInfo() {

    }

    /**
     * Clearing sid alone is enough to make isLogin false. loginName, userDir, password, upurlIp,
     * the URL lists, contacts, members and the VIP fields all keep their values.
     */
    public void logout() {
        this.sid = null;
        this.uid = null;
        this.upurl = null;
        this.phone = null;
        this.username = null;
        this.phoneStatus = 0;
        this.emailStatus = 0;
    }

    /**
     * True only when sid is non-empty, uid is non-null and not "0", and the refresh token stored
     * in the runtime's user preferences is non-empty. Clearing either this object's session or the
     * stored token reads as logged out.
     */
    public boolean isLogin() {
        String refresh_token = NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo()
                .getRefresh_token();
        if (sid == null || uid == null || sid.length() == 0 || uid.equals("0")
                || refresh_token == null || refresh_token.length() == 0) {
            return false;
        }

        return true;
    }

    public long getLastBackupTime() {
        return lastBackupTime;
    }

    public void setLastBackupTime(long lastBackupTime) {
        this.lastBackupTime = lastBackupTime;
    }

    /**
     * Always replaces the list. It takes the first entry as upurl, and clears upurlIp, only when
     * no upload URL is set yet. Example: with upurl null and the list {"a","b"}, upurl becomes
     * "a"; an upurl already set to "x" stays "x".
     */
    public void setUploadUrlList(String[] uploadurllist) {
        this.uploadUrl = uploadurllist;
        if ((this.upurl == null || this.upurl.length() == 0)
                && this.uploadUrl != null && this.uploadUrl.length > 0) {
            this.upurl = this.uploadUrl[0];
            this.upurlIp = null;
        }
    }

    public String[] getUploadUrlList() {
        return this.uploadUrl;
    }

    public void setPcLogin(int pcisLogin) {
        mPcLogin = pcisLogin;
    }

    public int getPcLogin() {
        return mPcLogin;
    }

    public void setloginName(String name) {
        this.loginName = name;
    }

    /**
     * When no login name is set, falls back to username and stores that fallback. A later
     * setUsername therefore does not change it until setloginName is given null or an empty value.
     */
    public String getloginName() {
        if (this.loginName == null || this.loginName.length() == 0) {
            this.loginName = this.username;
        }
        return this.loginName;
    }

    /**
     * Returns whether emailStatus is 1 when the login name equals username, and otherwise whether
     * phoneStatus is 1. loginName must be non-null here; calling getloginName first fills it from
     * username.
     */
    public boolean getloginNameStatus() {
        if (this.loginName.equals(this.username)) {
            if (this.emailStatus == 1) {
                return true;
            } else {
                return false;
            }
        }else {
            if (this.phoneStatus == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean getAlbumReadying() {
        return this.albumReadying;
    }

    public void setAlbumReadying(boolean place) {
        this.albumReadying = place;
    }


    public void setUserDir(String dirName) {
        this.userDir = dirName;
    }

    /**
     * Uses the same lazy fallback as getloginName: a null or empty userDir is replaced by username
     * and kept.
     */
    public String getUserDir() {

        if (this.userDir == null || this.userDir.length() == 0) {
            this.userDir = this.username;
        }

        return this.userDir;
    }

    public void setphone(String phone) {
        this.phone = phone;
    }

    public String getphone() {
        return this.phone;
    }

    public void setphoneStatus(int status) {
        this.phoneStatus = status;
    }

    public int getphoneStatus() {
        return this.phoneStatus;
    }

    public void setEmailStatus(int status) {
        this.emailStatus = status;
    }

    public int getEmailStatus() {
        return this.emailStatus;
    }

    public void setDownLoadUrl(String[] downloadurl) {
        this.downloadUrl = downloadurl;
    }

    public String[] getDownLoadUrl() {
        return this.downloadUrl;
    }

    /**
     * Returns null for a negative index, a missing list or an index past the end. Example: with
     * two URLs, index 1 returns the second one and index 2 returns null.
     */
    public String getDownLoadUrl(int index) {
        if (index >= 0 && downloadUrl != null && downloadUrl.length > index) {
            return downloadUrl[index];
        }
        return null;
    }

    /**
     * Unlike getDownLoadUrl(int), this answers "" rather than null when the list is null or empty
     * or the index is not below its length.
     */
    public String getOneDownLoadUrl(int index) {
        if (downloadUrl == null || downloadUrl.length == 0) {
            return "";
        }
        return downloadUrl.length > index ? downloadUrl[index] : "";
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

    public void setErrMsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserPassword(String password) {
        this.password = password;
    }

    public void setUpUrlIp(String upUrl) {
        this.upurlIp = upUrl;
    }

    public void setUpUrl(String upurl) {
        this.upurl = upurl;
    }

    @Deprecated
    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    @Override
    public int getErrno() {
        return errno;
    }

    public String getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
    }

    public String getErrMsg() {
        return errmsg;
    }

    public String getUsername() {
        return username;
    }

    public String getUserPassword() {
        return password;
    }

    public String getUpUrl() {
        return upurl;
    }

    public String getUpUrlIp() {
        return upurlIp;
    }

    @Deprecated
    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public int getViewType() {
        return viewType;
    }

    public void setContacts(HashMap<String, String> contacts) {
        this.contacts = contacts;
    }

    /**
     * Parses the form written by getContactsAsString. Entries are separated by ';', and each is a
     * base64 key optionally followed by ',' and a base64 value; an entry without ',' maps to "". A
     * null or empty string yields an empty map rather than null. The existing map is replaced, not
     * merged.
     */
    public void setContacts(String str) {
        HashMap<String, String> contacts = new HashMap<String, String>();
        String splite1 = ",";
        String splite2 = ";";
        if (str != null && str.length() > 0) {
            // split drops trailing empty pieces, so the ';' that closes every written entry adds
            // no extra key.
            String[] strly = str.split(splite2);
            for (String s : strly) {
                if (s.contains(splite1)) {
                    String[] single = s.split(splite1);
                    contacts.put(this.base64Decode(single[0]), this.base64Decode(single[1]));
                } else {
                    contacts.put(this.base64Decode(s), "");
                }
            }
        }
        this.contacts = contacts;
    }

    public HashMap<String, String> getContacts() {
        return this.contacts;
    }

    /**
     * Writes each encoded key, then ',' and the encoded value only when the value is non-empty,
     * then ';'. Example: {k:"", m:"v"} becomes enc(k); and enc(m),enc(v); in HashMap iteration
     * order. An empty or null map gives "".
     */
    public String getContactsAsString() {
        String result;
        StringBuffer sb = new StringBuffer();
        String splite1 = ",";
        String splite2 = ";";
        if (this.contacts != null && this.contacts.size() != 0) {
            Iterator<String> keys = this.contacts.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(this.base64Encode(key));
                String value = this.contacts.get(key);
                if (value != null && value.length() > 0) {
                    sb.append(splite1);
                    sb.append(this.base64Encode(this.contacts.get(key)));
                }
                sb.append(splite2);
            }
            result = sb.toString();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * The map key is the entry's value field, and the stored value is its key field, or "" when
     * that is null, so re-adding the same value overwrites. Once the map holds more than 100
     * entries, one entry chosen by HashMap iteration order, not by age, is removed first. The map
     * therefore tops out at 101: at 101 entries, one is removed and the new one is put back.
     */
    public void addContact(ContactsEntry ce) {
        if (this.contacts == null) {
            this.contacts = new HashMap<String, String>();
        }
        if (this.contacts.size() > 100) {
            Iterator<String> keys = this.contacts.keySet().iterator();
            if (keys.hasNext()) {
                this.contacts.remove(keys.next());
            }
        }
        this.contacts.put(ce.value, ce.key == null ? "" : ce.key);
    }

    public int getRecommandVersion() {
        return recommandVersion;
    }

    public void setRecommandVersion(int recommandVersion) {
        this.recommandVersion = recommandVersion;
    }

    /**
     * Both helpers use getBytes() and new String() without a charset, so they rely on the platform
     * default. Encoding uses the NO_WRAP flag and decoding uses DEFAULT.
     */
    private String base64Decode(String str) {
        byte[] encode = str.getBytes();
        byte[] decode = Base64.decode(encode, Base64.DEFAULT);
        return new String(decode);
    }

    private String base64Encode(String str) {
        byte[] encode = str.getBytes();
        byte[] decode = Base64.encode(encode, Base64.NO_WRAP);
        return new String(decode);
    }

    /**
     * Clears only the static reference. This object's fields are untouched, and getInstances
     * builds a new object on its next call.
     */
    public void dispose() {
        mInstances = null;
    }

    public int getVipExpireDay() {
        return mexprieDay;
    }

    public void setOptCode(int moptCode) {
        optCode = moptCode;
    }

    public int getOptCode() {
        return optCode;
    }

    /**
     * Stays null until addMemberList first runs. removeMemberList empties the list but keeps it,
     * so getMemberList returns null only before the first add.
     */
    private ArrayList<AliMember> memberList;

    public void removeMemberList() {
        if (memberList != null) {
            this.memberList.clear();
        }
    }

    public void addMemberList(AliMember memberObj) {
        if (memberList == null) {
            memberList = new ArrayList<AliMember>();
        }
        memberList.add(memberObj);
    }

    public ArrayList<AliMember> getMemberList() {
        return memberList;
    }

}
