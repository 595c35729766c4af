/*
 * Holds the ordered list of image entries for the viewer and finds them by position or by node ID.
 * Entries are appended by refreshItem(ImageBrowerInfo) and later updated in place, either with a
 * bitmap or with a download flag and a path. Lookups by ID scan from the front and use the first
 * equal ID.
 */
package com.nornevik.wp.imageview;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nornevik.android.library.legacy.entity.ImageBrowerInfo;

import java.util.ArrayList;

/**
 * 图片浏览Adapter
 */

public class ImageBrowerAdapter {

    /**
     * The order of this list sets the positions used by getItem, getItemId and getPosition.
     */
    private ArrayList<ImageBrowerInfo> mList = new ArrayList<ImageBrowerInfo>();

    public ImageBrowerAdapter() {
    }

    public void refreshData() {

    }

    public void refreshItem(ImageBrowerInfo browerInfo) {
        mList.add(browerInfo);
    }

    public void refreshItem(Bitmap bitmap, int i) {
        mList.get(i).setBitmap(bitmap);
    }

    /**
     * Every entry with a matching node ID is updated, not only the first one.
     */
    public void refreshItem(int isDown, String imagePath, ImageBrowerInfo iinfo) {
        for (int i = 0; i < mList.size(); i++) {
            // Compares node IDs by content, as getItemInfo and getPosition do.
            if (TextUtils.equals(mList.get(i).getNodeID(), iinfo.getNodeID())) {
                mList.get(i).setIsDown(isDown);
                mList.get(i).setImageBitmap(imagePath);
            }
        }
    }

    public ImageBrowerInfo getItemInfo(String nodeID) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getNodeID().equals(nodeID)) {
                return mList.get(i);
            }
        }
        return null;
    }

    public int getPosition(String nodeID) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getNodeID().equals(nodeID)) {
                return i;
            }
        }
        // An ID that is not found gives 0, the same result as a match at the first position.
        return 0;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public ImageBrowerInfo getItem(int position) {
        return mList.get(position);
    }

    public ArrayList<ImageBrowerInfo> getAllItems() {
        // Returns the backing list itself, so any change made through it also changes this
        // adapter.
        return mList;
    }

    public ArrayList<String> getAllItemIds() {
        ArrayList<String> mIdList = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++) {
            mIdList.add(mList.get(i).getNodeID());
        }
        return mIdList;
    }

    public String getItemId(int position) {
        return mList.get(position).getNodeID();
    }

}
