/*
 * Splits a venue result into a common venue list and a user venue list, both read from the map
 * stored under DATA in the native result map.
 */
package com.nornevik.cloud.platform_jni.event;

import java.util.HashMap;

public class GetVenueListEvent extends BaseEvent {

	private static final String KEY_COMMON_LIST = "common_list";

	private static final String KEY_USER_LIST = "user_list";

	private Object[] venueList;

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

	@SuppressWarnings("unchecked")
	@Override
	public GetVenueListEvent parser(Object obj) {
		// Parsing starts only when errorCode is 0; with the default -99999 both lists stay null.
		if (errorCode == 0 && obj != null) {
			HashMap<String, Object> result = (HashMap<String, Object>) obj;
			logD("GetVenueListEvent, result size: " + result.size());
			if (result != null && result.size() > 0) {
				HashMap<String, Object> data = (HashMap<String, Object>) result.get(KEY_DATA);
				logD("GetVenueListEvent, data size: " + data.size());
				if (data != null && data.size() > 0) {
					// Either list key may be absent, which stores null for that list.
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
