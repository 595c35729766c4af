/*
 * Keeps one lazily created, process-wide record of account state, reached through getInstance,
 * with getters and setters for identity, contact, storage, link and upgrade values. Nested static
 * classes group related values, and a caller builds one and stores its reference through the
 * matching setter on the record. Only getInstance is synchronized, and every other accessor reads
 * or writes a field directly. Getters hand back the stored arrays, list and nested objects
 * themselves, so a change made through a returned reference is seen by every later caller of
 * getInstance.
 */
package com.nornevik.android.library.user;

import com.nornevik.cloud.log.Log;

import java.util.ArrayList;

/**
 * Numeric fields start at 0 and object fields at null, except pcLogin and optCode, which start at
 * -1, and memberList, which the constructor fills with an empty list.
 */
public class UserInfo {
	private MedalInfo medalInfo;
	private ExpireInfo expireInfo;
	private VipInfo vipInfo;
	private UpgradeInfo upgradeInfo;
	private ArrayList<AliMember> memberList;
	/**
	 * Public and not final, so code outside getInstance can replace or clear it; after it is set
	 * to null, the next getInstance call builds a fresh record with every field back at its
	 * default.
	 */
	public static UserInfo sInstance = null;
    private  boolean linked ;
	private  boolean openXpVip ;
	private  boolean albumReadying ;
	/**
	 * 是否有行为 1代表就激活 2代表就合并  0是正常删除
	 */
	private int bindFlag;
	private String[] downloadUrl;
	private int uploadRwd;
	/**
	 * Starts at -1 rather than 0, so it reads -1 until setPcLogin stores another value; the setter
	 * accepts any int.
	 */
	private int pcLogin = -1;
	private int emailStatus;//0-为绑定,1-已经绑定
	private int phoneStatus;//0-为绑定,1-已经绑定
	private String email;
	private String phone;
	private String password;
	private String username;
	/**
	 * Starts at -1, which matches none of the TYPE_OPT_CODE values 0, 1 and 2, so a fresh record
	 * holds no listed code.
	 */
	private int optCode = -1;
	private String uid;
	private String sid;
	private String upGradeUrl;
	private String[] uploadUrl;
	private String upUrl;
	/**
	 * These two fields are separate from the same-named fields inside PictureInfo; setting one
	 * pair leaves the other pair unchanged.
	 */
	private long pictureSpace;
	private  long pictureCount;

    /**
	 * @return the medalInfo
	 */
	public MedalInfo getMedalInfo() {
		return medalInfo;
	}



	/**
	 * @param medalInfo the medalInfo to set
	 */
	public void setMedalInfo(MedalInfo medalInfo) {
		this.medalInfo = medalInfo;
	}



	public long getPictureSpace() {
		return pictureSpace;
	}

	public void setPictureSpace(long pictureSpace) {
		this.pictureSpace = pictureSpace;
	}

	public long getPictureCount() {
		return pictureCount;
	}

	public void setPictureCount(long pictureCount) {
		this.pictureCount = pictureCount;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isOpenXpVip() {
		return openXpVip;
	}

	public void setOpenXpVip(boolean openXpVip) {
		this.openXpVip = openXpVip;
	}

	public boolean isAlbumReadying() {
		return albumReadying;
	}

	public void setAlbumReadying(boolean albumReadying) {
		this.albumReadying = albumReadying;
	}

	/**
	 * @return the downloadUrl
	 */
	public String[] getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * @param downloadUrl the downloadUrl to set
	 */
	public void setDownloadUrl(String [] downloadUrl) {
		this.downloadUrl = downloadUrl;
		// The array is stored by reference, not copied, and each entry is logged under the tag
		// "test"; the loop reads the array, so a null argument throws NullPointerException after
		// the field has already been set to null.
		for(String url:this.downloadUrl){
			Log.debug("test", "user info setDownloadUrl : "+url);
		}

	}

	/**
	 * Both start at 0, and no code here relates them, so used is never checked against total.
	 */
	private long used;
	private long total;

	public int getUploadRwd() {
		return uploadRwd;
	}

	public void setUploadRwd(int uploadRwd) {
		this.uploadRwd = uploadRwd;
	}

	public int getPcLogin() {
		return pcLogin;
	}

	public void setPcLogin(int pcLogin) {
		this.pcLogin = pcLogin;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public int getPhoneStatus() {
		return phoneStatus;
	}

	public void setPhoneStatus(int phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	/**
	 * @return the upGradeUrl
	 */
	public String getUpgradeUrl() {
		return upGradeUrl;
	}

	/**
	 * @param upGradeUrl the upGradeUrl to set
	 */
	public void setUpgradeUrl(String upGradeUrl) {
		this.upGradeUrl = upGradeUrl;
	}

	/**
	 * @return the uploadUrl
	 */
	public String[] getUploadUrl() {
		return uploadUrl;
	}

	/**
	 * @param uploadUrl the uploadUrl to set
	 */
	public void setUploadUrl(String[] uploadUrl) {
		this.uploadUrl = uploadUrl;
		// Same pattern as setDownloadUrl: the reference is stored first, then each entry is
		// logged, so null throws only after the field is cleared.
		for(String url:this.uploadUrl){
			Log.debug("test", "user info setUploadUrl : "+url);
		}

	}

	/**
	 * @return the upUrl
	 */
	public String getUpUrl() {
		return upUrl;
	}

	/**
	 * @param upUrl the upUrl to set
	 */
	public void setUpUrl(String upUrl) {
		this.upUrl = upUrl;
	}

	/**
	 * Private, so outside this class the only way to obtain a record is getInstance; the empty
	 * list makes getMemberList non-null until setMemberList replaces it.
	 */
	private UserInfo() {
		memberList = new ArrayList<AliMember>();
	}

	/**
	 * Synchronized on the class, so two threads making the first call at once still share one
	 * record; the first call finds sInstance null and builds it, and later calls return that same
	 * object.
	 */
	public static synchronized UserInfo getInstance() {
		if (null == sInstance) {
			sInstance = new UserInfo();
		}
		return sInstance;
	}
	
	
	/**
	 * @return the upgradeInfo
	 */
	public UpgradeInfo getUpgradeInfo() {
		return upgradeInfo;
	}



	/**
	 * @param upgradeInfo the upgradeInfo to set
	 */
	public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}



	/**
	 * @return the vipInfo
	 */
	public VipInfo getVipInfo() {
		return vipInfo;
	}



	/**
	 * @param vipInfo the vipInfo to set
	 */
	public void setVipInfo(VipInfo vipInfo) {
		this.vipInfo = vipInfo;
	}



	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getOptCode() {
		return optCode;
	}

	public void setOptCode(int optCode) {
		this.optCode = optCode;
	}

	/**
	 * Returns the stored list itself, so adding or removing members changes the shared record;
	 * after setMemberList(null) this returns null.
	 */
	public ArrayList<AliMember> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<AliMember> memberList) {
		this.memberList = memberList;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}


	public int getBindFlag() {
		return bindFlag;
	}



	public void setBindFlag(int bindFlag) {
		this.bindFlag = bindFlag;
	}



	public ExpireInfo getExpireInfo() {
		return expireInfo;
	}

	public void setExpireInfo(ExpireInfo expireInfo) {
		this.expireInfo = expireInfo;
	}



	/**
	 * Values for optCode; setOptCode does not check its argument against them.
	 */
	public static final int TYPE_OPT_CODE_NORMAL = 0;
	public static final int TYPE_OPT_CODE_ACTIVE = 1;
	public static final int TYPE_OPT_CODE_MERGE = 2;
	
	
	/**
	 * A fresh holder has upgradeType 0, equal to UPGRADE_TYPE_NO, so it reads as no upgrade until
	 * setUpgradeType stores 1 or 2; the setter accepts any int.
	 */
	public static class UpgradeInfo{
		public static final int UPGRADE_TYPE_NO = 0;
		public static final int UPGRADE_TTPE_GENERAL = 1;
		public static final int UPGRADE_TYPE_OBLIGED = 2;
		public String getUpgradeToVersion() {
			return upgradeToVersion;
		}
		public void setUpgradeToVersion(String upgradeToVersion) {
			this.upgradeToVersion = upgradeToVersion;
		}
		public int getUpgradeType() {
			return upgradeType;
		}
		public void setUpgradeType(int upgradeType) {
			this.upgradeType = upgradeType;
		}
		public String getUpgradeUrl() {
			return upgradeUrl;
		}
		public void setUpgradeUrl(String upgradeUrl) {
			this.upgradeUrl = upgradeUrl;
		}
		public String getUpgradeMd5() {
			return upgradeMd5;
		}
		public void setUpgradeMd5(String upgradeMd5) {
			this.upgradeMd5 = upgradeMd5;
		}
		public long getUpgradeFileSize() {
			return upgradeFileSize;
		}
		public void setUpgradeFileSize(long upgradeFileSize) {
			this.upgradeFileSize = upgradeFileSize;
		}
		public String getUpgradeNote() {
			return upgradeNote;
		}
		public void setUpgradeNote(String upgradeNote) {
			this.upgradeNote = upgradeNote;
		}
		private String upgradeToVersion;
		private int upgradeType;
		private String upgradeUrl;
		private String upgradeMd5;
		private long upgradeFileSize;
		private String upgradeNote;
	}
	
	/**
	 * The fields are public as well as wrapped by accessors, so direct writes and setter calls
	 * change the same values.
	 */
	public static class MedalInfo{
		public boolean isMedalYear() {
			return medalYear;
		}
		public void setMedalYear(boolean medalYear) {
			this.medalYear = medalYear;
		}
		public boolean isMedalFile() {
			return medalFile;
		}
		public void setMedalFile(boolean medalFile) {
			this.medalFile = medalFile;
		}
		public boolean isMedalFound() {
			return medalFound;
		}
		public void setMedalFound(boolean medalFound) {
			this.medalFound = medalFound;
		}


		public int getMedalSapceType() {
			return medalSapceType;
		}
		public void setMedalSapceType(int medalSapceType) {
			this.medalSapceType = medalSapceType;
		}
		public boolean isOpenFound() {
			return openFound;
		}
		public void setOpenFound(boolean openFound) {
			this.openFound = openFound;
		}
		public boolean medalYear;
		public boolean medalFile;
		public boolean medalFound;
		public int medalSapceType;
		public boolean openFound;
	}
	
	/**
	 * A fresh holder has vipType 0, which none of the three constants here names, and setVipType
	 * stores any int without checking it.
	 */
	public static class VipInfo{
		private boolean isVip;
		private int vipType;
		private int growth;
		private boolean isPreVip;
		private int dayGrow;
		private int vipLevel;
		private int historyDay;
		private int delDay;
		/* 0 - 未开通， 1 - 使用年度会员功能， 2 - 没有开通年度会员， 但是有未保存的空间， 3 - 没有开通年度会员， 有已保存的空间*/
		public static final int VIP_TYPE_EXPERIENCE = 1;
		public static final int VIP_TYPE_TRY = 2;
		public static final int VIP_TYPE_NORMAL = 3;
		private int monthSpace;
		private int monthVip;
		private long vipEndTime;

		public int getVipType() {
			return vipType;
		}
		public void setVipType(int vipType) {
			this.vipType = vipType;
		}
		public boolean isVip() {
			return isVip;
		}
		public void setVip(boolean isVip) {
			this.isVip = isVip;
		}
		public int getGrowth() {
			return growth;
		}
		public void setGrowth(int growth) {
			this.growth = growth;
		}
		public boolean isPreVip() {
			return isPreVip;
		}
		public void setPreVip(boolean isPreVip) {
			this.isPreVip = isPreVip;
		}
		public int getDayGrow() {
			return dayGrow;
		}
		public void setDayGrow(int dayGrow) {
			this.dayGrow = dayGrow;
		}
		public int getVipLevel() {
			return vipLevel;
		}
		public void setVipLevel(int vipLevel) {
			this.vipLevel = vipLevel;
		}
		public int getHistoryDay() {
			return historyDay;
		}
		public void setHistoryDay(int historyDay) {
			this.historyDay = historyDay;
		}
		public int getDelDay() {
			return delDay;
		}
		public void setDelDay(int delDay) {
			this.delDay = delDay;
		}
		public int getMonthSpace() {
			return monthSpace;
		}
		public void setMonthSpace(int monthSpace) {
			this.monthSpace = monthSpace;
		}
		public int getMonthVip() {
			return monthVip;
		}
		public void setMonthVip(int monthVip) {
			this.monthVip = monthVip;
		}
		public long getVipEndTime() {
			return this.vipEndTime;
		}
		public void setVipEndTime(long vipEndTime) {
			this.vipEndTime = vipEndTime;
		}
	}
	
	/**
	 * Pairs a product string with a day count; neither setter checks its value, so expireDay may
	 * be zero or negative.
	 */
	public static class ExpireInfo{
		private String product;
		private int expireDay;
		public String getProduct() {
			return product;
		}
		public void setProduct(String product) {
			this.product = product;
		}
		public int getExpireDay() {
			return expireDay;
		}
		public void setExpireDay(int expireDay) {
			this.expireDay = expireDay;
		}
	}

	/**
	 * Instances are kept in the record's memberList; every field is a String that stays null until
	 * its setter is called.
	 */
	public static class AliMember {
		private String havanaId;

		public String getHavanaId() {
			return havanaId;
		}

		public void setHavanaId(String havanaId) {
			this.havanaId = havanaId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		private String type;
		private String email;
		private String phone;
		private String nickName;
	}

	/**
	 * Null until setPictureInfo is called, and kept apart from the record's own pictureSpace and
	 * pictureCount.
	 */
	private PictureInfo pictureInfo;

	public PictureInfo getPictureInfo() {
		return pictureInfo;
	}

	public void setPictureInfo(PictureInfo pictureInfo) {
		this.pictureInfo = pictureInfo;
	}

	/**
	 * Holds the same two kinds of values as the record's top-level fields but in separate storage;
	 * for example, storing a PictureInfo with count 5 leaves getPictureCount on the record at 0 if
	 * it was never set.
	 */
	public static class  PictureInfo{
		private long pictureSpace;
		private long pictureCount;

		public long getPictureCount() {
			return pictureCount;
		}

		public void setPictureCount(long pictureCount) {
			this.pictureCount = pictureCount;
		}

		public long getPictureSpace() {
			return pictureSpace;
		}

		public void setPictureSpace(long pictureSpace) {
			this.pictureSpace = pictureSpace;
		}
	}


}
