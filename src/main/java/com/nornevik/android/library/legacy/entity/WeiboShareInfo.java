/*
 * Keeps sign-in tokens, account names, expiry values and share toggles for three social services
 * in one lazily created shared instance. Each service has its own group of fields with plain
 * setters. A clear method per service resets that group to null, zero or false. dispose drops the
 * whole instance, so the next getInstances starts with every field empty.
 */
package com.nornevik.android.library.legacy.entity;

public class WeiboShareInfo {
	private String sinaAccessToken;
	private String sinaAccessTokenSecret;
	/**
	 * Expiry and remind values are stored exactly as given and this class does no time arithmetic
	 * on them, so callers decide their unit and how to test them.
	 */
	private long sinaExpiresIn;
	private long sinaRemindIn;
	private String sinaAccount;
	private boolean sinaShare;

	private String qqAccessToken;
	private String qqAccessTokenSecret;
	private String qqOpenId;
	private String qqOpenKey;
	private long qqExpiresIn;
	private String qqAccount;
	private boolean qqShare;

	private String renAccessToken;
	private String renRefreshToken;
	private String renAccount;
	private boolean renShare;
	private long renExpiresIn;
	private long renCreateTime;

	/**
	 * Creates the instance on the first call; after dispose, a new empty one is made and earlier
	 * references keep the old tokens. Declaring the static field below this method is legal in
	 * Java.
	 */
	public static WeiboShareInfo getInstances() {
		if (mInstances == null) {
			mInstances = new WeiboShareInfo();
		}
		return mInstances;
	}

	private static WeiboShareInfo mInstances;

	private WeiboShareInfo() {

	}

	public String getSinaAccessToken() {
		return sinaAccessToken;
	}

	public void setSinaAccessToken(String accessToken) {
		this.sinaAccessToken = accessToken;
	}

	/** The token secret of the older Sina weibo (OAuth 1) sign-in. */
	public String getSinaAccessTokenSecret() {
		return sinaAccessTokenSecret;
	}

	public void setSinaAccessTokenSecret(String sinaAccessTokenSecret) {
		this.sinaAccessTokenSecret = sinaAccessTokenSecret;
	}

	public long getSinaExpiresIn() {
		return sinaExpiresIn;
	}

	public void setSinaExpiresIn(long expiresIn) {
		this.sinaExpiresIn = expiresIn;
	}

	public long getSinaRemindIn() {
		return sinaRemindIn;
	}

	public void setSinaRemindIn(long remindIn) {
		this.sinaRemindIn = remindIn;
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

	/** The token secret of the older QQ weibo (OAuth 1) sign-in. */
	public String getQqAccessTokenSecret() {
		return qqAccessTokenSecret;
	}

	public void setQqAccessTokenSecret(String qqAccessTokenSecret) {
		this.qqAccessTokenSecret = qqAccessTokenSecret;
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
	 * Clears only the static reference; an object already held elsewhere still carries its tokens.
	 */
	public void dispose() {
		mInstances = null;
	}
	
	/**
	 * Resets the QQ token, account, open id, open key, expiry and share flag. qqAccessTokenSecret
	 * is not among them and keeps its value.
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
	 * Resets the Sina token, account, expiry, remind value and share flag. sinaAccessTokenSecret
	 * keeps its value.
	 */
	public void clearSinaInfo(){
		sinaAccessToken = null;
		sinaAccount = null;
		sinaExpiresIn = 0;
		sinaRemindIn = 0;
		sinaShare = false;
	}
	
	/**
	 * Resets all six Renren fields, including the refresh token and the creation time.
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
