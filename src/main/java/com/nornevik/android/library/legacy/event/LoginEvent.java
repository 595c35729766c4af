/*
 * Parses a login result into one of two outcomes. When the map has an error_code key, the Hawana
 * error fields are stored on this event, isHawanaAouthFailed is set, and parser returns at once.
 * Otherwise the DATA map is copied into the object from UserInfo.getInstance(): account strings,
 * numeric flags, download and upload address lists, and optional upgrade, VIP, medal and member
 * details. Callers check isHawanaAouthFailed first, then read either the error getters or
 * UserInfo. The parse time goes to logTime only on the success path and for null or empty input.
 */
package com.nornevik.android.library.legacy.event;

import com.nornevik.android.library.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class LoginEvent extends BaseEvent {
    /**
     * Keys read from the top level of a failed-login result; only the presence of
     * KEY_HAWANA_ERROR_CODE decides which path parser takes.
     */
    public static final String KEY_HAWANA_ERROR = "error";
    public static final String KEY_HAWANA_ERROR_CODE = "error_code";
    public static final String KEY_HAWANA_ERROR_DESCRIPTION = "error_description";
    public static final String KEY_HAWANA_CHECK_CODE_URL = "check_code_url";
    public static final String KEY_HAWANA_CC_ID = "cc_id";

    /**
     * true after the error path and false after the success path; null or empty input leaves it at
     * its previous value.
     */
    private boolean isHawanaAouthFailed;
    private String hawanaError;
    private String hawanaErrorDescription;
    private int hawanaErrorCode;
    private String hawanaCheckCodeUrl;
    private String hawanaCcId;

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

    @Override
    public LoginEvent parser(Object resultObj) {
        long parserStart = System.currentTimeMillis();
        HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
        if (result != null && result.size() > 0) {
            // The presence of error_code selects the failure path, whatever its value.
            if (result.containsKey(KEY_HAWANA_ERROR_CODE)) {
                isHawanaAouthFailed = true;
                String errorDes = (String) result.get(KEY_HAWANA_ERROR_DESCRIPTION);
                logD("loginEvent parser hawana description: " + errorDes);
                setHawanaErrorDescription(errorDes);
                setHawanaError((String) result.get(KEY_HAWANA_ERROR));

                // check_code_url and cc_id are stored as given; a missing key stores null.
                String checkCodeUrl = (String) result.get(KEY_HAWANA_CHECK_CODE_URL);
                logD("loginEvent parser hawana check code url : " + checkCodeUrl);
                setHawanaCheckCodeUrl(checkCodeUrl);

                String ccId = (String) result.get(KEY_HAWANA_CC_ID);
                logD("loginEvent parser hawana cc id : " + ccId);
                setHawanaCcId(ccId);
                // This early return skips the timing call at the end of the method.
                return this;

            } else {
                isHawanaAouthFailed = false;
                // The success path reads everything from the DATA sub-map, not from the top level.
                HashMap<String, Object> data = (HashMap<String, Object>) result.get(KEY_DATA);

                Set<String> keySet = data.keySet();
                for (String key : keySet) {
                    logD("key : " + key + ", value : " + data.get(key));
                }

                // From here on, values go onto the object returned by UserInfo.getInstance(), not
                // onto this event.
                UserInfo info = UserInfo.getInstance();
                info.setSid((String) data.get("sid"));
                info.setUid((String) data.get("uid"));
                info.setEmail((String) data.get("email"));
                info.setPhone((String) data.get("phone"));

                // Flags compare toString() with "1": "1" gives true, and anything else, such as
                // "0", gives false. Numeric fields go through toString and parseInt, so both 3 and
                // "3" give 3.
                info.setAlbumReadying(data.get("exif").toString().equals("1") ? true : false);
                info.setEmailStatus(Integer.parseInt(data.get("emAct").toString()));
                info.setPhoneStatus(Integer.parseInt(data.get("phAct").toString()));
                info.setOptCode(Integer.parseInt(data.get("optCode").toString()));
                info.setOpenXpVip(data.get("openXpVip").toString().equals("1") ? true : false);
                info.setPcLogin(Integer.parseInt(data.get("logined").toString()));

                info.setLinked(data.get("linked").toString().equals("1") ? true : false);
                info.setUploadRwd(Integer.parseInt(data.get("uploadRwd").toString()));
                info.setUpgradeUrl(data.get("upgradeUrl").toString());

                // Entries are cast to String and copied into a String[]. A missing or empty dlList
                // leaves the download list already on the info object unchanged.
                Object down = data.get("dlList");
                Object[] dlObjList = (Object[]) down;

                if (dlObjList != null && dlObjList.length > 0) {
                    ArrayList<String> tempList = new ArrayList<String>();
                    for (Object dlObj : dlObjList) {
                        tempList.add((String) dlObj);
                    }
                    String[] dlList = tempList.toArray(new String[0]);
                    info.setDownloadUrl(dlList);
                }

                // upList holds pairs, and only entries that are two-element arrays contribute
                // their second element. For example, [["a","u1"],["b"]] yields ["u1"].
                Object up = data.get("upList");
                Object[] upObjList = (Object[]) up;

                int upListLength = upObjList.length;

                if (upListLength > 0) {
                    ArrayList<String> tempList = new ArrayList<String>();
                    int counter = 0;
                    // A do-while is safe here because upListLength > 0 was checked; counter walks
                    // 0 to upListLength - 1.
                    do {
                        Object o = upObjList[counter];
                        Object[] upArrayObj = (Object[]) o;
                        if (upArrayObj != null && upArrayObj.length == 2) {
                            tempList.add((String) upArrayObj[1]);
                        }
                        counter++;
                    } while (counter < upListLength);
                    // If no entry is a pair, an empty array is still stored, replacing the
                    // previous upload list.
                    String[] upList = tempList.toArray(new String[0]);
                    info.setUploadUrl(upList);
                }

                // Upgrade details apply only when upInfo is a non-empty map. Its values are
                // Strings; upType is parsed to int and fileSize to long, e.g. "1048576" becomes
                // 1048576L.
                HashMap<String, String> upgradeData = (HashMap<String, String>) data.get("upInfo");
                if (upgradeData != null && upgradeData.size() > 0) {
                    UserInfo.UpgradeInfo upgradeInfo = new UserInfo.UpgradeInfo();
                    upgradeInfo.setUpgradeType(Integer.parseInt(upgradeData.get("upType")));
                    upgradeInfo.setUpgradeToVersion(upgradeData.get("toVer"));
                    upgradeInfo.setUpgradeUrl(upgradeData.get("dlUrl"));
                    upgradeInfo.setUpgradeMd5(upgradeData.get("md5"));
                    upgradeInfo.setUpgradeFileSize(Long.parseLong(upgradeData.get("fileSize")));
                    upgradeInfo.setUpgradeNote(upgradeData.get("note"));
                    info.setUpgradeInfo(upgradeInfo);
                }

                // VIP flags use the same "1" test; counters are parsed as int and endTime as long.
                // A missing or empty vipInfo keeps the previous VipInfo.
                HashMap<String, String> vipData = (HashMap<String, String>) data.get("vipInfo");
                if (vipData != null && vipData.size() > 0) {
                    UserInfo.VipInfo vipInfo = new UserInfo.VipInfo();
                    vipInfo.setVipType(Integer.parseInt(vipData.get("vipType")));
                    vipInfo.setVip(vipData.get("bVip").equals("1") ? true : false);
                    vipInfo.setPreVip(vipData.get("bPreVip").equals("1") ? true : false);
                    vipInfo.setGrowth(Integer.parseInt(vipData.get("growth")));
                    vipInfo.setDayGrow(Integer.parseInt(vipData.get("daygrow")));
                    vipInfo.setVipLevel(Integer.parseInt(vipData.get("vipLevel")));
                    vipInfo.setHistoryDay(Integer.parseInt(vipData.get("hisday")));
                    vipInfo.setDelDay(Integer.parseInt(vipData.get("delday")));
                    vipInfo.setMonthSpace(Integer.parseInt(vipData.get("monthSpace")));
                    vipInfo.setMonthVip(Integer.parseInt(vipData.get("monthVip")));
                    vipInfo.setVipEndTime(Long.parseLong(vipData.get("endTime")));
                    info.setVipInfo(vipInfo);

                }

                // A missing or empty medalInfo keeps the previous MedalInfo, the same way as the
                // VIP block.
                HashMap<String, String> medalData = (HashMap<String, String>) data.get("medalInfo");
                if (medalData != null && medalData.size() > 0) {
                    UserInfo.MedalInfo medalInfo = new UserInfo.MedalInfo();
                    medalInfo.setMedalYear(medalData.get("bYear").equals("1") ? true : false);
                    medalInfo.setMedalFile(medalData.get("bFound").equals("1") ? true : false);
                    medalInfo.setMedalSapceType(Integer.parseInt(medalData.get("spaceType")));
                    medalInfo.setOpenFound(medalData.get("bOpenFound").equals("1") ? true : false);
                    info.setMedalInfo(medalInfo);

                }

                Object aliMemberObj = data.get("memberList");
                Object[] aliMemberList = (Object[]) aliMemberObj;

                // Cleared before refilling, so a login with no memberList leaves the list empty.
                // The upgrade, VIP and medal details instead keep their old values when absent.
                info.getMemberList().clear();

                if (aliMemberList != null && aliMemberList.length > 0) {
                    for (Object obj : aliMemberList) {
                        // Only HashMap entries become members; any other entry is skipped.
                        if (obj != null && obj instanceof HashMap<?, ?>) {
                            HashMap<String, String> aliMemberMap = (HashMap<String, String>) obj;
                            UserInfo.AliMember aliMember = new UserInfo.AliMember();
                            aliMember.setEmail(aliMemberMap.get("email"));
                            aliMember.setPhone(aliMemberMap.get("phone"));
                            aliMember.setHavanaId(aliMemberMap.get("havanaId"));
                            aliMember.setType(aliMemberMap.get("accessType"));
                            aliMember.setNickName(aliMemberMap.get("nickName"));

                            info.getMemberList().add(aliMember);
                        }
                    }
                }
            }

        }

        // Measures wall-clock milliseconds from the start of parser, including all UserInfo
        // updates.
        long end = System.currentTimeMillis();
        logTime("login parser spend time : " + (end - parserStart));

        return this;
    }
}
