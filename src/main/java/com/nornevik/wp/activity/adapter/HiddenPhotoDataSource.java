/*
 * Keeps one process-wide cache of hidden photo rows, each an Object[] whose slots follow the
 * HiddenPhoto enum order. Alongside the rows it holds a map of file info keyed by integer and
 * paging state (page and total count). Callers fill the list page by page with addHiddenPhotos,
 * read or remove rows by position, and drop rows by photo id after deletions. clear resets the
 * list, the map and the paging state together.
 */
package com.nornevik.wp.activity.adapter;

import com.nornevik.wp.activity.HiddenPhotoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class HiddenPhotoDataSource {
    private ArrayList<Object> mHiddenPhotoList = new ArrayList<Object>();

    private HashMap<Integer, HiddenPhotoActivity.HiddenPhotoInfo> allFileMap = new HashMap<Integer, HiddenPhotoActivity.HiddenPhotoInfo>();

    private int totalCount = 0;
    private int page = 0;

    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
     * it.
     */
    private static HiddenPhotoDataSource sInstance;

    public static HiddenPhotoDataSource getInstance() {
        if (null == sInstance) {
            sInstance = new HiddenPhotoDataSource();
        }
        return sInstance;
    }

    private HiddenPhotoDataSource() {
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void addHiddenPhotos(Object[] photoList) {
        // Each array element is added as one row. getPhoto, removePhoto and
        // updateCachedMomentPhotos cast rows back to Object[], so every element must itself be an
        // Object[].
        Collections.addAll(mHiddenPhotoList, photoList);
    }

    public void clearHiddenPhotoList() {
        mHiddenPhotoList.clear();
    }

    public Object[] getPhoto(int position) {
        // Out-of-range positions, including any position on an empty list, return null instead of
        // throwing.
        if (position >= 0 && position < mHiddenPhotoList.size()) {
            return (Object[]) mHiddenPhotoList.get(position);
        }
        return null;
    }

    public ArrayList<Object> getHiddenPhoto() {
        return mHiddenPhotoList;
    }

    public int getCount() {
        return mHiddenPhotoList.size();
    }

    public void setAllFileMap(HashMap<Integer, HiddenPhotoActivity.HiddenPhotoInfo> allFileMap) {
        // Stores the caller's map itself, so clearAllFileMap and clear also empty the caller's
        // map.
        this.allFileMap = allFileMap;
    }

    public HashMap<Integer, HiddenPhotoActivity.HiddenPhotoInfo> getAllFileMap() {
        return allFileMap;
    }

    public void clearAllFileMap() {
        allFileMap.clear();
    }

    public void clear() {
        allFileMap.clear();
        mHiddenPhotoList.clear();
        page = 0;
        totalCount = 0;
    }

    public Object[] removePhoto(int position) {
        if (position >= 0 && position < mHiddenPhotoList.size()) {
            return (Object[]) mHiddenPhotoList.remove(position);
        }
        return null;
    }

    public void updateCachedMomentPhotos(
            ArrayList<String> removePhotoItems) {
        if (removePhotoItems == null || removePhotoItems.size() == 0) {
            return;
        }
        if(mHiddenPhotoList == null || mHiddenPhotoList.size()<=0){
            return;
        }
        Iterator<Object> iterator = mHiddenPhotoList.iterator();
        while(iterator.hasNext()){
            Object[] hiddenPhoto = (Object[])iterator.next();
            // The PHOTO_ID slot is read as a String. Removing through the iterator avoids the
            // ConcurrentModificationException that list.remove would raise mid-loop.
            String photoId = (String)hiddenPhoto[HiddenPhoto.PHOTO_ID.ordinal()];
            if(removePhotoItems.contains(photoId)){
                iterator.remove();
            }
        }
    }

    public static enum HiddenPhoto {
        /**
         * Ordinals are indexes into each row array, so reordering these constants changes which
         * slot is read.
         */
        FULL_PATH, FILE_SIZE, MODIFY_TIME, GCID, HOST_ID, CREATE_TIME, EXIF_TYPE, DJANGO_ID, FAST_HASH, PHOTO_ID
    }
}
