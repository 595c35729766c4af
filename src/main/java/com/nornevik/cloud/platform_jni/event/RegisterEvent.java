/*
 * Records which registration path was used, email or mobile per the REGISTER_TYPE constants passed
 * to the constructor. parser stores nothing and only passes the size of the map under DATA to
 * logD.
 */
package com.nornevik.cloud.platform_jni.event;

import java.util.HashMap;

public class RegisterEvent extends BaseEvent {

	private int type;

	public static final int REGISTER_TYPE_EMAIL = 0;

	public static final int REGISTER_TYPE_MOBILE = 1;

	public RegisterEvent(int registerType) {
		this.type = registerType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	@Override
	public RegisterEvent parser(Object obj) {
		if (obj != null) {
			HashMap<String, Object> objMap = (HashMap<String, Object>) obj;
			HashMap<String, String> data = (HashMap<String, String>) objMap.get(KEY_DATA);
			logD("RegisterEvent parser data: " + data.size());
		}

		return this;
	}

}
