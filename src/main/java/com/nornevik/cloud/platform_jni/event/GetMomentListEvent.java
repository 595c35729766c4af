/*
 * Reads a moment list and an update flag from a native result map. Unlike the DATA-nested events,
 * these fields sit directly in the map passed to parser.
 */
package com.nornevik.cloud.platform_jni.event;

import java.util.HashMap;

public class GetMomentListEvent extends BaseEvent {

	private static final String KEY_LIST = "list";

	private static final String KEY_UPDATE = "hasUpdate";

	/**
	 * Starts empty so callers get an array before any parse, though parsing a map without list
	 * stores null.
	 */
	private Object[] momentList = new Object[0];

	private boolean hasUpdate;

	public Object[] getMomentList() {
		return momentList;
	}

	public boolean isHasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public void setMomentList(Object[] momentList) {
		this.momentList = momentList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GetMomentListEvent parser(Object obj) {
		if (obj == null) {
			return this;
		}
		HashMap<String, Object> data = (HashMap<String, Object>) obj;
		if (data.size() > 0) {
			Object[] list = (Object[]) data.get(KEY_LIST);
			// hasUpdate must be present as a Boolean because it is unboxed here.
			boolean hasUpdate = (Boolean) data.get(KEY_UPDATE);
			logD("GetMomentListEvent, has update: " + hasUpdate + ", count: " + (list == null ? 0 : list.length));

			this.setMomentList(list);
			this.setHasUpdate(hasUpdate);

		}

		return this;
	}
}
