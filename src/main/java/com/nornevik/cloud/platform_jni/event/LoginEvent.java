/*
 * Parses a native login result into the user record returned by UserInfo.getInstance(). When the
 * result carries error_code, parser marks the login as failed, keeps the error strings and stops.
 * Otherwise it reads the map under DATA and overwrites the user's ids, statuses and transfer URLs,
 * along with the upgrade, VIP, medal and member details. Flags arrive as "1" for true and numbers
 * arrive as text to be parsed; each sub-map replaces the stored details only when it is present
 * and non-empty.
 */
package com.nornevik.cloud.platform_jni.event;

import com.nornevik.android.library.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class LoginEvent extends BaseEvent {

	public static final String KEY_HAWANA_ERROR_CODE = "error_code";

	public static final String KEY_HAWANA_CC_ID = "cc_id";

	public static final String KEY_HAWANA_CHECK_CODE_URL = "check_code_url";

	public static final String KEY_HAWANA_ERROR_DESCRIPTION = "error_description";

	public static final String KEY_HAWANA_ERROR = "error";

	/**
	 * True after a parse whose result held error_code and false after any other non-empty result;
	 * a null or empty result leaves it unchanged.
	 */
	private boolean isHawanaAouthFailed;

	private String hawanaError;

	private String hawanaErrorDescription;

	private String hawanaCcId;

	private String hawanaCheckCodeUrl;

	private int hawanaErrorCode;

	public boolean isHawanaAouthFailed() {
		return isHawanaAouthFailed;
	}

	public void setHawanaAouthFailed(boolean isHawanaAouthFailed) {
		this.isHawanaAouthFailed = isHawanaAouthFailed;
	}

	public String getHawanaError() {
		return hawanaError;
	}

	public void setHawanaError(String hawanaError) {
		this.hawanaError = hawanaError;
	}

	public int getHawanaErrorCode() {
		return hawanaErrorCode;
	}

	public void setHawanaErrorCode(int hawanaErrorCode) {
		this.hawanaErrorCode = hawanaErrorCode;
	}

	public String getHawanaCheckCodeUrl() {
		return hawanaCheckCodeUrl;
	}

	public void setHawanaCheckCodeUrl(String hawanaCheckCodeUrl) {
		this.hawanaCheckCodeUrl = hawanaCheckCodeUrl;
	}

	public String getHawanaErrorDescription() {
		return hawanaErrorDescription;
	}

	public void setHawanaErrorDescription(String hawanaErrorDescription) {
		this.hawanaErrorDescription = hawanaErrorDescription;
	}

	public String getHawanaCcId() {
		return hawanaCcId;
	}

	public void setHawanaCcId(String hawanaCcId) {
		this.hawanaCcId = hawanaCcId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public LoginEvent parser(Object data) {
		long start = System.currentTimeMillis();
		HashMap<String, Object> result = (HashMap<String, Object>) data;
		if (result != null && result.size() > 0) {
			// The presence of the key alone marks failure. Its value is not read, so
			// hawanaErrorCode keeps its prior value.
			if (result.containsKey(KEY_HAWANA_ERROR_CODE)) {
				isHawanaAouthFailed = true;
				String errorDesc = (String) result.get(KEY_HAWANA_ERROR_DESCRIPTION);
				logD("loginEvent parser hawana description: " + errorDesc);
				setHawanaErrorDescription(errorDesc);
				String error = (String) result.get(KEY_HAWANA_ERROR);
				setHawanaError(error);
				String hawanaCheckCodeUrl = (String) result.get(KEY_HAWANA_CHECK_CODE_URL);
				logD("loginEvent parser hawana check code url : " + hawanaCheckCodeUrl);
				setHawanaCheckCodeUrl(hawanaCheckCodeUrl);
				String hawanaCcId = (String) result.get(KEY_HAWANA_CC_ID);
				logD("loginEvent parser hawana cc id : " + hawanaCcId);
				setHawanaCcId(hawanaCcId);

				// Returning here leaves the UserInfo record untouched, so a failed login keeps
				// whatever that record already held.
				return this;
			}
			isHawanaAouthFailed = false;
		} else {
			return this;
		}

		HashMap<String, Object> loginInfo = null;
		// The inner DATA map must be present, because its key set is read straight away.
		loginInfo = (HashMap<String, Object>) result.get(KEY_DATA);
		Set<String> keyset = loginInfo.keySet();
		for (String key : keyset) {
			logD("key : " + key + ", value : " + loginInfo.get(key));
		}
		// Each setter writes straight into the object getInstance returns, so a later exception
		// leaves the fields already set in place.
		UserInfo userInfo = UserInfo.getInstance();
		userInfo.setSid((String) loginInfo.get("sid"));
		userInfo.setUid((String) loginInfo.get("uid"));
		userInfo.setEmail((String) loginInfo.get("email"));
		userInfo.setPhone((String) loginInfo.get("phone"));

		// toString accepts either a String or a number. Only "1" gives true, so "0" and "2" both
		// give false.
		boolean isAlbumreadying = loginInfo.get("exif").toString().equals("1");

		userInfo.setAlbumReadying(isAlbumreadying);

		// Integer fields go through toString and then parseInt, so "3" becomes 3. An absent key or
		// non-numeric text throws and stops the parse before the remaining fields are written.
		userInfo.setEmailStatus(Integer.parseInt(loginInfo.get("emAct").toString()));

		userInfo.setPhoneStatus(Integer.parseInt(loginInfo.get("phAct").toString()));

		userInfo.setOptCode(Integer.parseInt(loginInfo.get("optCode").toString()));

		userInfo.setOpenXpVip(loginInfo.get("openXpVip").toString().equals("1") ? true : false);

		userInfo.setPcLogin(Integer.parseInt(loginInfo.get("logined").toString()));

		userInfo.setLinked(loginInfo.get("linked").toString().equals("1") ? true : false);

		userInfo.setUploadRwd(Integer.parseInt(loginInfo.get("uploadRwd").toString()));

		userInfo.setUpgradeUrl(loginInfo.get("upgradeUrl").toString());

		// Download URLs are replaced only when the list is present and non-empty; otherwise the
		// stored list stays as it was.
		Object[] dlListObj = (Object[]) loginInfo.get("dlList");
		if (dlListObj != null && dlListObj.length > 0) {
			ArrayList<String> downloadList = new ArrayList<String>();
			for (Object object : dlListObj) {
				downloadList.add((String) object);
			}
			userInfo.setDownloadUrl(downloadList.toArray(new String[0]));
		}

		// upList must be present. Each entry is a two-element array whose second element is kept,
		// so {"k", "v"} adds "v"; null entries and arrays of any other length are skipped.
		Object[] upListObj = (Object[]) loginInfo.get("upList");
		int length = upListObj.length;
		if (length > 0) {
			ArrayList<String> uploadList = new ArrayList<String>();
			int i = 0;
			// The do-while body needs at least one entry, which the length test above guarantees.
			do {
				Object[] upUrlDatas = (Object[]) upListObj[i];
				if (upUrlDatas != null && upUrlDatas.length == 2) {
					uploadList.add((String) upUrlDatas[1]);
				}
				i++;
			} while (i < length);
			userInfo.setUploadUrl(uploadList.toArray(new String[0]));
		}

		// Upgrade details are rebuilt as a new object and replace the stored one only for a
		// non-empty map. upType and fileSize must hold numeric text.
		HashMap<String, String> upgradeInfoResult = (HashMap<String, String>) loginInfo.get("upInfo");
		if (upgradeInfoResult != null && upgradeInfoResult.size() > 0) {
			UserInfo.UpgradeInfo upgradeInfo = new UserInfo.UpgradeInfo();
			upgradeInfo.setUpgradeType(Integer.parseInt(upgradeInfoResult.get("upType")));
			upgradeInfo.setUpgradeToVersion(upgradeInfoResult.get("toVer"));
			upgradeInfo.setUpgradeUrl(upgradeInfoResult.get("dlUrl"));
			upgradeInfo.setUpgradeMd5(upgradeInfoResult.get("md5"));
			upgradeInfo.setUpgradeFileSize(Long.parseLong(upgradeInfoResult.get("fileSize")));
			upgradeInfo.setUpgradeNote(upgradeInfoResult.get("note"));
			userInfo.setUpgradeInfo(upgradeInfo);
		}

		HashMap<String, String> vipInfoResult = (HashMap<String, String>) loginInfo.get("vipInfo");
		if (vipInfoResult != null && vipInfoResult.size() > 0) {
			// VIP flags compare against "1". Every numeric field must hold numeric text, endTime
			// parsed as a long, or the parse throws.
			UserInfo.VipInfo vipInfo = new UserInfo.VipInfo();
			vipInfo.setVipType(Integer.parseInt(vipInfoResult.get("vipType")));
			vipInfo.setVip(vipInfoResult.get("bVip").equals("1") ? true : false);
			vipInfo.setPreVip(vipInfoResult.get("bPreVip").equals("1") ? true : false);
			vipInfo.setGrowth(Integer.parseInt(vipInfoResult.get("growth")));
			vipInfo.setDayGrow(Integer.parseInt(vipInfoResult.get("daygrow")));
			vipInfo.setVipLevel(Integer.parseInt(vipInfoResult.get("vipLevel")));
			vipInfo.setHistoryDay(Integer.parseInt(vipInfoResult.get("hisday")));
			vipInfo.setDelDay(Integer.parseInt(vipInfoResult.get("delday")));
			vipInfo.setMonthSpace(Integer.parseInt(vipInfoResult.get("monthSpace")));
			vipInfo.setMonthVip(Integer.parseInt(vipInfoResult.get("monthVip")));
			vipInfo.setVipEndTime(Long.parseLong(vipInfoResult.get("endTime")));

			userInfo.setVipInfo(vipInfo);

		}

		HashMap<String, String> medalInfoResult = (HashMap<String, String>) loginInfo.get("medalInfo");
		if (medalInfoResult != null && medalInfoResult.size() > 0) {
			UserInfo.MedalInfo medalInfo = new UserInfo.MedalInfo();
			// Medal flags follow the same "1" rule, and spaceType is parsed as an int.
			medalInfo.setMedalYear(medalInfoResult.get("bYear").equals("1") ? true : false);
			medalInfo.setMedalFile(medalInfoResult.get("bFound").equals("1") ? true : false);
			medalInfo.setMedalSapceType(Integer.parseInt(medalInfoResult.get("spaceType")));
			medalInfo.setOpenFound(medalInfoResult.get("bOpenFound").equals("1") ? true : false);

			userInfo.setMedalInfo(medalInfo);
		}

		Object[] aliMemberListResult = (Object[]) loginInfo.get("memberList");
		// Clearing before the rebuild means an absent or empty memberList leaves the member list
		// empty rather than holding members from an earlier parse.
		userInfo.getMemberList().clear();

		if (aliMemberListResult != null && aliMemberListResult.length > 0) {
			HashMap<String, String> aliUserInfoRet;
			UserInfo.AliMember tempUser;
			for (Object objMember : aliMemberListResult) {
				// Entries that are not maps are skipped. A key missing from a member map passes
				// null to that setter.
				if (objMember != null && objMember instanceof HashMap<?, ?>) {
					aliUserInfoRet = ((HashMap<String, String>) objMember);
					tempUser = new UserInfo.AliMember();
					tempUser.setEmail(aliUserInfoRet.get("email"));
					tempUser.setPhone(aliUserInfoRet.get("phone"));
					tempUser.setHavanaId(aliUserInfoRet.get("havanaId"));
					tempUser.setType(aliUserInfoRet.get("accessType"));
					tempUser.setNickName(aliUserInfoRet.get("nickName"));
					userInfo.getMemberList().add(tempUser);
				}
			}
		}

		// Elapsed wall time in milliseconds; for example, start 1000 and end 1012 give 12.
		long end = System.currentTimeMillis();

		logTime("login parser spend time : " + (end - start));

		return this;
	}

}
