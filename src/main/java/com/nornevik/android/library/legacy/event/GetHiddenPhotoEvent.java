/*
 * Holds one batch of hidden-photo results. parser pulls exif, total size, last time and the photo
 * array out of a result's DATA map and stores each through its setter. The numeric fields arrive
 * as decimal Strings and are parsed. A missing numeric key leaves that field as it was.
 */
package com.nornevik.android.library.legacy.event;

import java.util.HashMap;

public class GetHiddenPhotoEvent extends BaseEvent {
    private static final String KEY_EXIF = "exif";
    private static final String KEY_TOTAL_SIZE = "totalSize";
    private static final String KEY_LAST_TIME = "lastTime";
    private static final String KEY_PHOTO_LIST = "infoList";

    private int exif;
    /**
     * Filled from the totalSize key, not from a key named after this field.
     */
    private int totalCount;
    private long lastTime;
    private Object[] photoList;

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

    @Override
    public GetHiddenPhotoEvent parser(Object resultObj) {
        HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
        if (result != null && result.size() > 0) {
            HashMap<String, Object> data = (HashMap<String, Object>) result.get(KEY_DATA);
            if (data != null && data.size() > 0) {
                // Each numeric key is checked with containsKey before parsing, so a missing key
                // keeps the earlier value (0 for a new event); a present value such as "1700"
                // under lastTime becomes 1700L.
                if (data.containsKey(KEY_EXIF)) {
                    setExif(Integer.parseInt((String) data.get(KEY_EXIF)));
                }
                if (data.containsKey(KEY_TOTAL_SIZE)) {
                    setTotalCount(Integer.parseInt((String) data.get(KEY_TOTAL_SIZE)));
                }
                if (data.containsKey(KEY_LAST_TIME)) {
                    setLastTime(Long.parseLong((String) data.get(KEY_LAST_TIME)));
                }
                // The list has no containsKey check: a missing infoList key gives null, which
                // replaces any earlier photoList.
                Object photoLt = data.get(KEY_PHOTO_LIST);
                Object[] pl = (Object[]) photoLt;
                setPhotoList(pl);
            }
        }

        return this;
    }
}
