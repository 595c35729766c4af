/*
 * Feeds a grid of video thumbnails, each cell a square whose side is the constructor's width
 * converted from dp. Items are appended first and get their thumbnails later through refreshItem.
 * addItem, refreshItem and removeItem do not refresh the view, so callers call refreshData when
 * ready, while the selection methods refresh themselves. The selection is kept as a list of media
 * ids, and getSelectVideoPath turns it into file paths.
 */
package com.nornevik.wp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nornevik.android.library.legacy.entity.MediaInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

    private ArrayList<MediaInfo> mList = new ArrayList<MediaInfo>();
    private ArrayList<Integer> selectedVideoIdList = new ArrayList<Integer>();
    private Context mContext;
    private int mWidth;
    /**
     * Position of the first visible cell, set from outside; getView uses it to limit the loading
     * spinner to cells near the visible window.
     */
    private int firstVisibleItem;

    public VideoListAdapter(Context context, int width) {
        this.mContext = context;
        this.mWidth = width;
    }
    
    public void setFirstVisibleItem(int firstVisible) {
        this.firstVisibleItem = firstVisible;
    }

    public void addItem(MediaInfo iInfo) {
        mList.add(iInfo);
    }

    /**
     * index is a position in mList; an out-of-range index throws from ArrayList.get.
     */
    public void refreshItem(Bitmap b, int index) {
        mList.get(index).setImage(b);
    }

    public ArrayList<MediaInfo> getAllItems() {
        return mList;
    }

    /**
     * Removes by position and leaves selectedVideoIdList untouched.
     */
    public void removeItem(int position) {
        mList.remove(position);
    }
    
    public ArrayList<Integer> getSelectedItemIdList() {
        return selectedVideoIdList;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }
    
    public String[] getSelectVideoPath() {
        // The array is sized by the selection count and filled in mList order, one path for each
        // match between a list item and a selected id.
        String[] selectVideoPath = new String[selectedVideoIdList.size()];
        int i = 0;
        for(MediaInfo mediaInfo: mList) {
            for(int selectedId : selectedVideoIdList) {
                if(mediaInfo.getId() == selectedId) {
                    selectVideoPath[i] = mediaInfo.getMediaPath();
                    i++;
                }
            }
        }
        return selectVideoPath;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return (position < getCount() && position >= 0) ? mList.get(position)
                : null;
    }

    public long getItemId(int position) {
        // Uses the media id rather than the position, so the id of an item does not change when
        // others are removed.
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         if (convertView == null) {
             convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
             // Both sides use the same converted width, so cells are square; the params are set
             // only at inflation and carried along when views are recycled.
             convertView.setLayoutParams(new AbsListView.LayoutParams(Common
                         .dip2px(mContext, mWidth), Common.dip2px(mContext, mWidth)));
            }
            MediaInfo mediaInfo = mList.get(position);
            Bitmap bitmap = mediaInfo.getImage();
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_VideoCell);
            ImageView signImageView = (ImageView) convertView.findViewById(R.id.sign_VideoCell);
            ImageView startImageView = (ImageView) convertView.findViewById(R.id.video_start);
            imageView.setImageBitmap(bitmap);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.video_loading);
            // A missing thumbnail shows the spinner only for indexes from firstVisibleItem to 18
            // past it, e.g. with firstVisibleItem 10, indexes 10 to 28 spin and the rest show
            // nothing.
            if (bitmap == null && mList.indexOf(mediaInfo) >= firstVisibleItem && mList.indexOf(mediaInfo) <= (firstVisibleItem+18)) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // The play overlay appears only once a thumbnail exists.
            if (bitmap != null) {
                startImageView.setVisibility(View.VISIBLE);
            } else {
                startImageView.setVisibility(View.INVISIBLE);
            }
            if (selectedVideoIdList.contains(mediaInfo.getId())) {
                signImageView.setVisibility(View.VISIBLE);
            } else {
                signImageView.setVisibility(View.INVISIBLE);
            }
        return convertView;
    }
    
    /**
     * Works as a toggle: when the counts already match it clears through cancelSelectVideo,
     * otherwise it adds each id not yet selected and keeps the ones already there.
     */
    public void selectAllVideo() {
        if(mList.size() == 0) {
            return;
        }
        if(selectedVideoIdList.size() != mList.size()) {
            for(int i = 0; i < mList.size(); i++) {
                int id = mList.get(i).getId();
                if(!selectedVideoIdList.contains(mList.get(i).getId())) {
                    selectedVideoIdList.add(id);
                }
            }
        } else {
            cancelSelectVideo();
            return;
        }
        notifyDataSetChanged();
    }
    
    public void reverseSelectVideo() {
        if(mList.size() == 0) {
            return;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Equal counts mean all are selected, so the inverse is empty; otherwise every list id is
        // taken and each selected one removed. The argument to list.remove is an Integer, so it
        // removes by value, not by index.
        if(mList.size() != selectedVideoIdList.size()) {
            for(MediaInfo info : mList) {
                list.add(info.getId());
            }
            for(int i=0; i<selectedVideoIdList.size(); i++) {
                list.remove(selectedVideoIdList.get(i));
            }
            selectedVideoIdList = list;
        } else {
            selectedVideoIdList.clear();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Clears and refreshes even when nothing was selected.
     */
    public void cancelSelectVideo() {
        selectedVideoIdList.clear();
        notifyDataSetChanged();
    }

}
