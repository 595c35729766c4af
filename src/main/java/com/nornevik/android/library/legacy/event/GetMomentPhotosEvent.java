/*
 * Holds the photos of one moment and a flag asking callers to reload the moment list. The caller
 * sets momentId and an error code before calling parser. parser reads the top-level result map
 * only when errorCode is 0.
 */
package com.nornevik.android.library.legacy.event;

import java.util.HashMap;

public class GetMomentPhotosEvent extends BaseEvent {
    private static final String KEY_LIST = "list";
    private static final String KEY_NEED_UPDATE = "needUpdate";
    private long momentId;
    /**
     * These defaults, an empty array and false, remain whenever parsing is skipped, such as for a
     * nonzero error code or an empty result.
     */
    private Object[] photoList = new Object[0];
    private boolean needUpdateMomentList = false;

    public Object[] getPhotoList() {
        return photoList;
    }

    public void setPhotoList(Object[] photoList) {
        this.photoList = photoList;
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

    @Override
    public GetMomentPhotosEvent parser(Object resultObj) {
        HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
        // The no-argument constructor leaves errorCode at ERROR_CODE_DEFAULT, -99999, which is not
        // 0. Such an event never parses until setErrorCode(0) is called.
        if (errorCode == 0) {
            if (result != null && (result.size()) > 0) {
                logD("GetMomentPhotos moment id : " + getMomentId());
                logD("GetMomentPhotos result size : " + result.size());
                logD("GetMomentPhotos need update moment list : " + result.get(KEY_NEED_UPDATE));
                // needUpdate must hold a Boolean; it is unboxed before the photo list is read.
                setNeedUpdateMomentList((Boolean) result.get(KEY_NEED_UPDATE));
                Object[] resultList = (Object[]) result.get(KEY_LIST);
                logD("GetMomentPhotos photo list size: " + resultList.length);
                setPhotoList(resultList);
            }
        }
        return this;
    }
}
