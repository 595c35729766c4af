/*
 * Copies photo-list results from the map stored under DATA in a native result map into typed
 * fields, parsing numeric values that arrive as strings.
 */
package com.nornevik.cloud.platform_jni.event;

import java.util.HashMap;

public class GetHiddenPhotoEvent extends BaseEvent {

	private static final String KEY_EXIF = "exif";

	private static final String KEY_TOTAL_SIZE = "totalSize";

	private static final String KEY_LAST_TIME = "lastTime";

	private static final String KEY_PHOTO_LIST = "infoList";

	private int totalCount;

	private Object[] photoList;

	private long lastTime;

	private int exif;

	public int getExif() {
		return exif;
	}

	public void setExif(int exif) {
		this.exif = exif;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public Object[] getPhotoList() {
		return photoList;
	}

	public void setPhotoList(Object[] photoList) {
		this.photoList = photoList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GetHiddenPhotoEvent parser(Object obj) {
		HashMap<String, Object> object = (HashMap<String, Object>) obj;
		HashMap<String, Object> data;
		if (object != null && object.size() > 0) {
			data = (HashMap<String, Object>) object.get(KEY_DATA);
			if (data != null && data.size() > 0) {
				// Each numeric key is optional, and an absent key leaves its field unchanged. A
				// present key must hold a numeric String, so "42" becomes 42; totalSize feeds
				// totalCount.
				if (data.containsKey(KEY_EXIF)) {
					setExif(Integer.parseInt((String) data.get(KEY_EXIF)));
				}
				if (data.containsKey(KEY_TOTAL_SIZE)) {
					setTotalCount(Integer.parseInt((String) data.get(KEY_TOTAL_SIZE)));
				}
				if (data.containsKey(KEY_LAST_TIME)) {
					setLastTime(Long.parseLong((String) data.get(KEY_LAST_TIME)));
				}

				// The list is set without a presence test, so a map lacking infoList sets
				// photoList to null.
				Object[] photoLt = (Object[]) data.get(KEY_PHOTO_LIST);
				setPhotoList(photoLt);
			}
		}
		return this;
	}

}
