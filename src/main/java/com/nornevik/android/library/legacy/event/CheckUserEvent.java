/*
 * Reads a user-check status from a result's DATA map into type, which callers compare against the
 * USER_STATUS constants.
 */
package com.nornevik.android.library.legacy.event;

import java.util.HashMap;

public class CheckUserEvent extends BaseEvent {

    private static final String KEY_RETURN_TYPE = "returnType";

    public static final int USER_STATUAS_NOT_EXIST = 0;
    public static final int USER_STATUS_EXIST_ACTIVE = 1;
    public static final int USER_STATUS_EXIST_NOT_ACTIVE = 2;
    public static final int USER_STATUS_CONFLICT_TAOBAO = 3;

    private int type;


    @Override
    public CheckUserEvent parser(Object resultObj) {
        HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
        if (result != null && result.size() > 0) {
            HashMap<String, String> data = (HashMap<String, String>) result.get(KEY_DATA);
            // An absent or empty DATA map, or one without returnType, gives -1, which matches no
            // status constant; a null or empty outer map leaves type as it was, so a new event
            // keeps 0, the same as USER_STATUAS_NOT_EXIST.
            if (data == null || data.size() == 0 || !data.containsKey(KEY_RETURN_TYPE)) {
                this.type = -1;
            } else {
                // The value goes through toString and parseInt, so "2" becomes 2,
                // USER_STATUS_EXIST_NOT_ACTIVE.
                String type = data.get(KEY_RETURN_TYPE).toString();
                this.type = Integer.parseInt(type);
            }
        }
        return this;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
