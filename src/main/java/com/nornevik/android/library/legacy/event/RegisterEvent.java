/*
 * Holds the registration channel chosen at construction, one of the REGISTER_TYPE constants.
 * parser looks up the result's DATA map but stores nothing from it.
 */
package com.nornevik.android.library.legacy.event;

import java.util.HashMap;

public class RegisterEvent extends BaseEvent {
    public static final int REGISTER_TYPE_EMAIL = 0;
    public static final int REGISTER_TYPE_MOBILE = 1;
    private int type;

    /**
     * The only constructor takes the type, and errorCode starts at ERROR_CODE_DEFAULT through the
     * implicit super().
     */
    public RegisterEvent(int registerType) {
        this.type = registerType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public RegisterEvent parser(Object resultObj) {
        if (resultObj != null) {
            HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
            HashMap<String, String> data = (HashMap<String, String>) result.get(BaseEvent.KEY_DATA);
            logD("RegisterEvent parser data: " + data.size());
        }
        return this;
    }
}
