/*
 * Accepts the native logout result and passes each key with its value to logD. No field is
 * extracted, and a null result returns at once.
 */
package com.nornevik.cloud.platform_jni.event;

import java.util.HashMap;
import java.util.Set;

public class LogoutEvent extends BaseEvent {

	@SuppressWarnings("unchecked")
	@Override
	public BaseEvent parser(Object data) {
		if (data == null) {
			return this;
		}
		HashMap<String, Object> logoutResult = (HashMap<String, Object>) data;
		Set<String> keySet = logoutResult.keySet();
		for (String key : keySet) {
			logD("logout event parser key : " + key + ", " + logoutResult.get(key));
		}

		return this;
	}
}
