/*
 * Splits a venue response into a common venue list and a user venue list, both taken from the DATA
 * map of a result. Parsing runs only once errorCode is 0 and the result is non-null.
 */
package com.nornevik.android.library.legacy.event;

import java.util.HashMap;

public class GetVenueListEvent extends BaseEvent {

    private static final String KEY_COMMON_LIST = "common_list";
    private static final String KEY_USER_LIST = "user_list";
    /**
     * Taken from the common_list key.
     */
    private Object[] venueList;
    /**
     * Taken from the user_list key.
     */
    private Object[] userVenueList;

    public Object[] getVenueList() {
        return venueList;
    }

    public void setVenueList(Object[] venueList) {
        this.venueList = venueList;
    }

    public Object[] getUserVenueList() {
        return userVenueList;
    }

    public void setUserVenueList(Object[] userVenueList) {
        this.userVenueList = userVenueList;
    }

    @Override
    public GetVenueListEvent parser(Object resultObj) {
        // As with the other events, the default error code of -99999 skips parsing, so the caller
        // must set 0 first.
        if (errorCode == 0 && resultObj != null) {
            HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
            logD("GetVenueListEvent, result size: " + result.size());
            if (result.size() > 0) {
                HashMap<String, Object> data = (HashMap<String, Object>) result.get(KEY_DATA);
                logD("GetVenueListEvent, data size: " + data.size());
                if (data.size() > 0) {
                    // Both arrays are set together; a missing key stores null for that list while
                    // the other is still stored.
                    Object[] commonList = (Object[]) data.get(KEY_COMMON_LIST);
                    Object[] userList = (Object[]) data.get(KEY_USER_LIST);
                    setVenueList(commonList);
                    setUserVenueList(userList);
                }
            }
        }

        return this;
    }
}
