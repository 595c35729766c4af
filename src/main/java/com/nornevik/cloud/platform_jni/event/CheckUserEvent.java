/*
 * Reads a user status code from the map stored under DATA in a native result map and keeps it in
 * type, to be compared with the USER_STATUS constants.
 */
package com.nornevik.cloud.platform_jni.event;

import java.util.HashMap;

public class CheckUserEvent extends BaseEvent {

	private int type;

	public static final int USER_STATUAS_NOT_EXIST = 0;

	public static final int USER_STATUS_EXIST_ACTIVE = 1;

	public static final int USER_STATUS_EXIST_NOT_ACTIVE = 2;

	public static final int USER_STATUS_CONFLICT_TAOBAO = 3;

	private static final String KEY_RETURN_TYPE = "returnType";

	@SuppressWarnings("unchecked")
	@Override
	public CheckUserEvent parser(Object object) {
		HashMap<String, Object> obj = (HashMap<String, Object>) object;
		if (obj != null && obj.size() > 0) {
			HashMap<String, String> data = (HashMap<String, String>) obj.get(KEY_DATA);

			// type becomes -1 when the inner map is absent, empty or lacks returnType. A null or
			// empty outer map leaves type as it was, which starts at 0 (USER_STATUAS_NOT_EXIST).
			if (data == null || data.size() == 0 || !data.containsKey(KEY_RETURN_TYPE)) {
				type = -1;
			} else {
				type = Integer.parseInt(data.get(KEY_RETURN_TYPE).toString());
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
