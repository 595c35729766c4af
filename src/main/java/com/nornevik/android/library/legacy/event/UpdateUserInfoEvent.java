/*
 * Refreshes the object from UserInfo.getInstance() using an update result's DATA map. It copies
 * account strings, activation and bind flags, total and used space, and optional expiry, picture,
 * VIP and medal details. Nothing is stored on the event itself. Unlike LoginEvent, nothing is
 * cleared, so any sub-object that is absent or has the wrong shape keeps its previous UserInfo
 * value. The parse time is passed to logTime.
 */
package com.nornevik.android.library.legacy.event;

import android.text.TextUtils;

import com.nornevik.android.library.user.UserInfo;

import java.util.HashMap;
import java.util.Set;

public class UpdateUserInfoEvent extends BaseEvent {
    @Override
    public UpdateUserInfoEvent parser(Object resultObj) {
        long parserStart = System.currentTimeMillis();
        if (resultObj != null) {
            HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
            HashMap<String, Object> data = (HashMap<String, Object>) result.get(KEY_DATA);
            Set<String> keySet = data.keySet();
            for (String key : keySet) {
                logD("UpdateUserInfoEvent, key : " + key + ", value : " + data.get(key));
            }
            UserInfo info = UserInfo.getInstance();

            info.setSid((String) data.get("sid"));
            info.setUid((String) data.get("uid"));

            info.setEmail((String) data.get("email"));
            info.setPhone((String) data.get("phone"));

            // Numeric fields go through toString and parseInt, so both Integer and String values
            // are accepted.
            info.setEmailStatus(Integer.parseInt(data.get("emAct").toString()));
            info.setPhoneStatus(Integer.parseInt(data.get("phAct").toString()));

            info.setBindFlag(Integer.parseInt(data.get("bindFlag").toString()));

            // total and used are parsed as long.
            info.setTotal(Long.parseLong(data.get("total").toString()));
            info.setUsed(Long.parseLong(data.get("used").toString()));

            // expireInfo is a two-element array [product, days]. The product is always stored, but
            // the day count is parsed only for products "101", "201" and "102". So ["201","30"]
            // sets expireDay to 30, while ["300","30"] stores the product alone.
            Object objExpireInfo = data.get("expireInfo");
            Object[] expireObjData = (Object[]) objExpireInfo;
            if (expireObjData != null && expireObjData.length == 2) {
                UserInfo.ExpireInfo expireInfo = new UserInfo.ExpireInfo();
                String product = (String) expireObjData[0];
                expireInfo.setProduct(product);
                // TextUtils.isEmpty is true for null and "", so equals is called only on a
                // non-empty product.
                if (!TextUtils.isEmpty(product)) {
                    if (product.equals("101") || product.equals("201")
                            || product.equals("102")) {
                        expireInfo.setExpireDay(Integer.parseInt((String) expireObjData[1]));
                    }
                }
                info.setExpireInfo(expireInfo);
            }
            // pictureInfo is a two-element array [count, space], both parsed as long;
            // ["12","4096"] gives 12 pictures and 4096 space.
            Object objPicInfo = data.get("pictureInfo");
            Object[] picObjData = (Object[]) objPicInfo;
            if (picObjData != null && picObjData.length == 2) {
                UserInfo.PictureInfo picInfo = new UserInfo.PictureInfo();
                picInfo.setPictureCount(Long.parseLong((String) picObjData[0]));
                picInfo.setPictureSpace(Long.parseLong((String) picObjData[1]));

                info.setPictureInfo(picInfo);
            }

            // This VIP block uses the same keys and "1" flags as LoginEvent.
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

            // Medal flags compare with "1"; spaceType is parsed as int.
            HashMap<String, String> medalData = (HashMap<String, String>) data.get("medalInfo");
            if (medalData != null && medalData.size() > 0) {
                UserInfo.MedalInfo medalInfo = new UserInfo.MedalInfo();
                medalInfo.setMedalYear(medalData.get("bYear").equals("1") ? true : false);
                medalInfo.setMedalFile(medalData.get("bFound").equals("1") ? true : false);
                medalInfo.setMedalSapceType(Integer.parseInt(medalData.get("spaceType")));
                medalInfo.setOpenFound(medalData.get("bOpenFound").equals("1") ? true : false);
                info.setMedalInfo(medalInfo);
            }
        }

        // The timing covers the whole parse, including the UserInfo updates.
        long end = System.currentTimeMillis();
        logTime("update parser spend time : " + (end - parserStart));

        return this;
    }
}
