/*
 * Carries a parsed user-info reply and turns its model into a map keyed by UserInfoController's
 * constants, so the controller reads quota and nickname from a single map.
 */
package com.nornevik.android.library.user.response;

import com.nornevik.android.library.user.controller.UserInfoController;
import com.nornevik.android.library.user.model.UserInfoModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of getUserInfoById: {"ERRNO": n, "DATA": {...}}, read by UserInfoResponseParser.
 */
public class UserInfoResponse {
    public int errno;
    public UserInfoModel data;

    /**
     * The user data under the keys UserInfoController reads; empty when the reply had no data.
     */
    public Map<String, Object> getDataMap() {
        // A new map is built on every call, so a caller may change it without touching data; a
        // null data gives an empty map, not null.
        Map<String, Object> map = new HashMap<String, Object>();
        if (data != null) {
            map.put(UserInfoController.KEY_TOTAL, data.total);
            map.put(UserInfoController.KEY_USED, data.used);
            map.put(UserInfoController.KEY_TB_NICK, data.taobaoNick);
        }
        return map;
    }
}
