/*
 * Reads a moment's photo list, plus a flag asking for a moment-list refresh, from a native result
 * map whose fields sit at top level. parser never sets momentId; it is set separately and parser
 * only logs it.
 */
package com.nornevik.cloud.platform_jni.event;

import java.util.HashMap;

public class GetMomentPhotosEvent extends BaseEvent {

	private static final String KEY_LIST = "list";
	
	private static final String KEY_NEED_UPDATE = "needUpdate";

	private boolean needUpdateMomentList;
	
	private Object[] photoList = new Object[0];
	
	private long momentId;

	public Object[] getPhotoList() {
		return photoList;
	}

	public void setPhotoList(Object[] data) {
		this.photoList = data;
	}

	public long getMomentId() {
		return momentId;
	}

	public void setMomentId(long momentId) {
		this.momentId = momentId;
	}

	public boolean isNeedUpdateMomentList() {
		return needUpdateMomentList;
	}

	public void setNeedUpdateMomentList(boolean needUpdateMomentList) {
		this.needUpdateMomentList = needUpdateMomentList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GetMomentPhotosEvent parser(Object obj) {
		HashMap<String, Object> data = (HashMap<String, Object>) obj;
		// Parsing runs only when errorCode is 0, so the caller must set it first, for example
		// setErrorCode(0).parser(map). Under the default -99999 every field keeps its default.
		if (errorCode == 0 && data != null && data.size() > 0) {
			logD("GetMomentPhotos moment id : " + this.getMomentId());
			logD("GetMomentPhotos result size : " + data.size());
			logD("GetMomentPhotos need update moment list : " + data.get(KEY_NEED_UPDATE));
			setNeedUpdateMomentList((Boolean) data.get(KEY_NEED_UPDATE));
			Object[] photoList = (Object[]) data.get(KEY_LIST);
			logD("GetMomentPhotos photo list size: " + photoList.length);
			setPhotoList(photoList);
		}

		return this;
	}

}
