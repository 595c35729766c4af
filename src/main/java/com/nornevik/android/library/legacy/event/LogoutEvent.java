/*
 * Reads nothing from a logout result: parser only hands each key and value of a non-null map to
 * logD. It returns the event with its error code unchanged.
 */
package com.nornevik.android.library.legacy.event;

import java.util.HashMap;
import java.util.Set;

public class LogoutEvent extends BaseEvent {
    @Override
    public BaseEvent parser(Object resultObj) {
        if (resultObj != null) {
            HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
            Set<String> keySet = result.keySet();

            for (String s : keySet) {
                logD("logout event parser key : " + s + ", " + result.get(s));
            }
        }

        return this;
    }
}
