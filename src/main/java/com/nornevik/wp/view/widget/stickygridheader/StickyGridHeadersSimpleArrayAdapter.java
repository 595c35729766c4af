/*
 * Backs a sticky-header grid of image files: each cell shows a Picasso-loaded thumbnail with a
 * checkbox, and each header shows a date title built from its item's displayTime. Selection lives
 * in a map keyed by each file's dbId, so it survives view recycling and can be saved to and
 * restored from a Bundle. Edit mode controls whether checkboxes are shown. setEditMode clears the
 * selection when the mode flips, while setScreenRotateEditMode keeps it. Callers toggle a cell
 * through addSelectionItem, passing the clicked cell view.
 */
package com.nornevik.wp.view.widget.stickygridheader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickyGridHeadersSimpleArrayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private static final String TAG = "StickyGridHeadersSimpleArrayAdapter";
    // 保存状态使用的key值
    private static final String KEY_IS_EDITMODE = "is_editmode";
    /**
     * The whole HashMap is stored under this key as one Serializable, which is why FileInfo
     * implements Serializable.
     */
    private static final String KEY_SELECTED_ITEMS = "selecteditems";
    /**
     * Grid item that adds the header date string to the loaded-icon file info; the constructor
     * fixes type to 9, the same value getView passes to the image load.
     */
    public static class FileInfo extends LoadIconFileInfo implements Serializable {
        public String displayTime;

        public FileInfo() {
            type = 9;
        }
    }

    /**
     * Cached child views of a cell, kept as the cell's tag so recycled cells skip findViewById and
     * addSelectionItem can reach the checkbox.
     */
    protected class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    protected class HeaderViewHolder {
        public TextView textView;
    }

    private List<FileInfo> mItems = null;
    private LayoutInflater mInflater;
    private int mHeaderResId;
    private int mItemResId;
    private int mColumnWidth;
    // 控制是否处于编辑状态
    private boolean mIsEditMode;
    private Activity mActivity;
    private Context mContext;
    // 控制选中文件列表
    private HashMap<Long, FileInfo> mSelectionFiles = new HashMap<Long, FileInfo>();

    /**
     * Returns the live map itself, so a caller's changes show in the grid on its next redraw.
     */
    public HashMap<Long, FileInfo> getSelectionMap() {
        return mSelectionFiles;
    }

    /**
     * Replaces the map by reference, so the adapter and the caller then share it; nothing is
     * redrawn here.
     */
    public void setSelectionMap(HashMap<Long, FileInfo> map) {
        mSelectionFiles = map;
    }

    /**
     * columnWidth makes every cell a square, but only for cells first inflated after setActivity
     * has been called.
     */
    public StickyGridHeadersSimpleArrayAdapter(Context context, ArrayList<FileInfo> items, int width, int headerResId,
                                         int itemResId, int columnWidth) {
        init(context, items, width, headerResId, itemResId, columnWidth);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getHeaderId(int position) {
        return 0L;
    }

    /**
     * The header key for a position is its item's displayTime, or an empty string when getItem
     * gives null.
     */
    @Override
    public String getStringHeaderId(int position) {
        FileInfo sFileInfo = getItem(position);
        return sFileInfo != null ? sFileInfo.displayTime : "";
    }

    /**
     * Header views are recycled like cells; the header layout must have its title TextView at
     * android.R.id.text1.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        FileInfo sFileInfo = getItem(position);
        if (sFileInfo == null) {
            return null;
        } else if (convertView == null) {
            convertView = mInflater.inflate(mHeaderResId, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String sTitle;
        boolean isToday = true;
        boolean isYestoday = true;
        String sOldDisplayTime = "";
        if (isToday) {
            if (sOldDisplayTime.equals(sFileInfo.displayTime)) {
                sTitle = "今天";
            } else {
                sTitle = Common.formatStringDate(sFileInfo.displayTime);
            }
        } else if (isYestoday) {
            if (sOldDisplayTime.equals(sFileInfo.displayTime)) {
                sTitle = "昨天";
            } else {
                sTitle = Common.formatStringDate(sFileInfo.displayTime);
            }
        } else {
            sTitle = sFileInfo.displayTime;
        }
        holder.textView.setText(sTitle);
        return convertView;
    }

    @Override
    public FileInfo getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Ids are plain positions and shift when the list changes, so selection is keyed by dbId
     * instead.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the restored edit-mode flag so the caller can restore its own UI; call it before the
     * grid redraws so cells show the restored ticks.
     */
    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        mIsEditMode = savedInstanceState.getBoolean(KEY_IS_EDITMODE);
        setSelectionMap((HashMap<Long, FileInfo>) savedInstanceState.getSerializable(KEY_SELECTED_ITEMS));

        return savedInstanceState.getBoolean(KEY_IS_EDITMODE);
    }

    /**
     * The selection goes into the Bundle as the same map object that the adapter holds.
     */
    public void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onsave="+this.isEditMode());
        Log.debug(TAG, "onsave="+this.getSelectionMap().size());
        outState.putBoolean(KEY_IS_EDITMODE, this.isEditMode());
        outState.putSerializable(KEY_SELECTED_ITEMS, this.getSelectionMap());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LoadIconFileInfo fileInfo = mItems.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(mItemResId, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // With an Activity set, a new cell gets square params, e.g. columnWidth 240 gives
            // 240×240; otherwise the inflated layout's own params stay.
            if(mActivity != null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(mColumnWidth,
                        mColumnWidth);
                convertView.setLayoutParams(params);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled cell may have been drawn in the other
        // mode.
        if (mIsEditMode) {
            UiUtilities.setVisibilitySafe(holder.checkBox, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(holder.checkBox, View.GONE);
        }
        // The tick follows the map, not the view, so a recycled cell never keeps another file's
        // checked state.
        if(mSelectionFiles.containsKey(Long.valueOf(fileInfo.dbId))){
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The application context is passed, so the request does not reference the activity; the
        // placeholder shows until the image for gcid and djangoId arrives.
        Picasso.with(mContext.getApplicationContext())
                .load(9, fileInfo.gcid, fileInfo.djangoId)
                .placeholder(R.drawable.album_image)
                .into(holder.imageView);
        return convertView;
    }

    private void init(Context context, List<FileInfo> items, int width, int headerResId, int itemResId, int columnWidth) {
        mItems = items;
        mHeaderResId = headerResId;
        mItemResId = itemResId;
        mColumnWidth = columnWidth;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Flipping the mode in either direction drops the selection and redraws; passing the current
     * mode does nothing and keeps the selection.
     */
    public void setEditMode(boolean mode) {
        if(mIsEditMode != mode) {
            mSelectionFiles.clear();
            mIsEditMode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Like setEditMode but keeps the selection, so a map restored from the Bundle is not cleared
     * when the mode is set again.
     */
    public void setScreenRotateEditMode(boolean mode) {
        if(mIsEditMode != mode) {
            mIsEditMode = mode;
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Paths come in HashMap iteration order, not grid order; the list is empty when nothing is
     * selected.
     */
    public ArrayList<String> getSelectedFiles() {
        ArrayList<String> slist = new ArrayList<String>();
        for(FileInfo fileinfo : mSelectionFiles.values()) {
            slist.add(fileinfo.filePath);
        }
        return slist;
    }

    /**
     * Toggles the file at pos: if it is selected it is removed and unticked, otherwise it is added
     * and ticked. itemView must be a cell from getView, because its tag is cast to ViewHolder; a
     * null view or tag does nothing. Only this one checkbox is updated, and notifyDataSetChanged
     * is not called.
     */
    public void addSelectionItem(int pos, View itemView) {
        if(itemView != null && itemView.getTag() != null) {
            ViewHolder sViewHolder = (ViewHolder)itemView.getTag();
            FileInfo sFileInfo = getItem(pos);
            if(sFileInfo != null) {
                if(mSelectionFiles.containsKey(Long.valueOf(sFileInfo.dbId))) {
                    mSelectionFiles.remove(Long.valueOf(sFileInfo.dbId));
                    sViewHolder.checkBox.setChecked(false);
                } else {
                    sViewHolder.checkBox.setChecked(true);
                    (mSelectionFiles).put(Long.valueOf(sFileInfo.dbId), sFileInfo);
                }
            }
        }
    }

    /**
     * Rebuilds the map from every item without a redraw, so the caller must notify to show the
     * ticks; items sharing a dbId collapse into one entry.
     */
    public void setSelectedAll() {
        mSelectionFiles.clear();
        for(int i = 0; i < mItems.size(); i++) {
            (mSelectionFiles).put(Long.valueOf(getItem(i).dbId), getItem(i));
        }
    }

    /**
     * Like setSelectedAll, this does not redraw the grid.
     */
    public void clearSelection() {
        mSelectionFiles.clear();
    }

    public int getSelectedCount() {
        return mSelectionFiles.size();
    }

}
