/*
 * Holds sharing credentials for three separate services, grouped by the sina, qq and ren prefixes,
 * in one lazily created shared instance. Each group has an on/off share flag, an access token, an
 * account and an expiry value. Some groups carry extras: sinaRemindIn, the qq open id and key, and
 * the ren refresh token and create time. Each clear method resets one group to null, 0 and false
 * and leaves the other two untouched. dispose drops the whole instance so the next getInstances
 * call starts empty.
 */
package com.nornevik.lib.entity;

public class WeiboShareInfo {
    private boolean sinaShare;
    private String sinaAccessToken;
    private String sinaAccount;
    private long sinaExpiresIn;
    private long sinaRemindIn;
    private boolean qqShare;
    private String qqAccessToken;
    private String qqOpenId;
    private String qqOpenKey;
    private long   qqExpiresIn;
    private String qqAccount;
    private boolean renShare;
    private String renAccessToken;
    private String renRefreshToken;
    private String renAccount;
    private long   renExpiresIn;
    /**
     * Stored next to renExpiresIn; clearRenrenInfo zeroes both.
     */
    private long   renCreateTime;

    private static WeiboShareInfo mInstances;

    /**
     * Creates the instance on the first call, or on the first call after dispose; each later call
     * returns that same object.
     */
    public static WeiboShareInfo getInstances() {
        if (mInstances == null)
            mInstances = new WeiboShareInfo();

        return mInstances;
    }

    private WeiboShareInfo() {
    }

    public String getSinaAccessToken() {
        return sinaAccessToken;
    }

    public void setSinaAccessToken(String sinaAccessToken) {
        this.sinaAccessToken = sinaAccessToken;
    }

    public long getSinaExpiresIn() {
        return sinaExpiresIn;
    }

    public void setSinaExpiresIn(long sinaExpiresIn) {
        this.sinaExpiresIn = sinaExpiresIn;
    }

    public long getSinaRemindIn() {
        return sinaRemindIn;
    }

    public void setSinaRemindIn(long sinaRemindIn) {
        this.sinaRemindIn = sinaRemindIn;
    }

    public String getSinaAccount() {
        return sinaAccount;
    }

    public void setSinaAccount(String sinaAccount) {
        this.sinaAccount = sinaAccount;
    }

    public boolean isSinaShare() {
        return sinaShare;
    }

    public void setSinaShare(boolean sinaShare) {
        this.sinaShare = sinaShare;
    }

    public String getQqAccessToken() {
        return qqAccessToken;
    }

    public void setQqAccessToken(String qqAccessToken) {
        this.qqAccessToken = qqAccessToken;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getQqOpenKey() {
        return qqOpenKey;
    }

    public void setQqOpenKey(String qqOpenKey) {
        this.qqOpenKey = qqOpenKey;
    }

    public long getQqExpiresIn() {
        return qqExpiresIn;
    }

    public void setQqExpiresIn(long qqExpiresIn) {
        this.qqExpiresIn = qqExpiresIn;
    }

    public String getQqAccount() {
        return qqAccount;
    }

    public void setQqAccount(String qqAccount) {
        this.qqAccount = qqAccount;
    }

    public boolean isQqShare() {
        return qqShare;
    }

    public void setQqShare(boolean qqShare) {
        this.qqShare = qqShare;
    }

    public String getRenAccessToken() {
        return renAccessToken;
    }

    public void setRenAccessToken(String renAccessToken) {
        this.renAccessToken = renAccessToken;
    }

    public String getRenRefreshToken() {
        return renRefreshToken;
    }

    public void setRenRefreshToken(String renRefreshToken) {
        this.renRefreshToken = renRefreshToken;
    }

    public String getRenAccount() {
        return renAccount;
    }

    public void setRenAccount(String renAccount) {
        this.renAccount = renAccount;
    }

    public boolean isRenShare() {
        return renShare;
    }

    public void setRenShare(boolean renShare) {
        this.renShare = renShare;
    }

    public long getRenExpiresIn() {
        return renExpiresIn;
    }

    public void setRenExpiresIn(long renExpiresIn) {
        this.renExpiresIn = renExpiresIn;
    }

    public long getRenCreateTime() {
        return renCreateTime;
    }

    public void setRenCreateTime(long renCreateTime) {
        this.renCreateTime = renCreateTime;
    }

    /**
     * Only clears the static reference; the old object keeps its tokens for any caller still
     * holding it, so use the clear methods to wipe a single group.
     */
    public void dispose() {
        mInstances = null;
    }

    /**
     * Resets every qq field, including the share flag, so isQqShare returns false afterwards; sina
     * and ren fields stay as they are.
     */
    public void clearQQInfo(){
        qqAccessToken = null;
        qqAccount = null;
        qqExpiresIn = 0;
        qqOpenId = null;
        qqOpenKey = null;
        qqShare = false;
    }

    /**
     * Resets every sina field, including sinaRemindIn and the share flag; qq and ren fields stay
     * as they are.
     */
    public void clearSinaInfo(){
        sinaAccessToken = null;
        sinaAccount = null;
        sinaExpiresIn = 0;
        sinaRemindIn = 0;
        sinaShare = false;
    }

    /**
     * Resets every ren field, including the refresh token, create time and share flag; sina and qq
     * fields stay as they are.
     */
    public void clearRenrenInfo(){
        renAccessToken = null;
        renAccount = null;
        renCreateTime = 0;
        renExpiresIn = 0;
        renRefreshToken = null;
        renShare = false;
    }
}
