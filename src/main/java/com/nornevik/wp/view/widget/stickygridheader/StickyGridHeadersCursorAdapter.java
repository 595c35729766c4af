/*
 * Feeds a photo grid with sticky headers from a cursor, converting each row to a FileInfo on
 * demand by position. The adapter starts without a cursor, and rows appear once changeCursor
 * supplies one. getView binds by position through its own bindView overload, while the
 * cursor-based overload does nothing. Headers group items by each row's displayTime string. Edit
 * mode shows checkboxes, and a map keyed by database id records the selected files; saving it to a
 * Bundle and restoring it keeps both the mode and the selection across a rotation.
 */
package com.nornevik.wp.view.widget.stickygridheader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.util.Common;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An adapter that handles creating header views in a StickyGridHeaders context
 * using a Cursor. The adapter provides for the basic needs
 * of most applications.
 */
public class StickyGridHeadersCursorAdapter extends CursorAdapter implements
        StickyGridHeadersSimpleAdapter {

    private static final String TAG = "StickyGridHeadersSimpleArrayAdapter";
    private static final String KEY_IS_EDITMODE = "is_editmode";
    private static final String KEY_SELECTED_ITEMS = "selecteditems";

    private LayoutInflater mInflater;
    private int mItemResId;
    private int mHeaderResId;
    private int mColumnWidth;
    private Context mContext;
    private Activity mActivity;
    private boolean mIsEditMode;
    /**
     * Keys are the rows' database ids, so a selection holds across cursor changes as long as the
     * ids stay the same. The values must be Serializable for onSaveInstanceState.
     */
    private HashMap<Long, FileInfo> mSelectionFiles = new HashMap<Long, FileInfo>();

    public StickyGridHeadersCursorAdapter(Context context, int textViewResourceId, int headerResId, int itemResId, int columsWidth) {
        // Starts with no cursor and no auto-requery; the data arrives through changeCursor.
        super(context, null, false);
        init(context, textViewResourceId, headerResId, itemResId, columsWidth);
    }

    /**
     * Replaces the selection map with the saved one and returns the saved edit flag, so the caller
     * can restore its own mode. The Bundle must hold both keys as written by onSaveInstanceState.
     */
    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        Log.debug(TAG, "onrestore=" + savedInstanceState.getBoolean(KEY_IS_EDITMODE));
        Log.debug(TAG, "onrestore=" + ((HashMap<Long, FileInfo>)savedInstanceState.getSerializable(KEY_SELECTED_ITEMS)).size());
        mIsEditMode = savedInstanceState.getBoolean(KEY_IS_EDITMODE);
        setSelectionMap((HashMap<Long, FileInfo>)savedInstanceState.getSerializable(KEY_SELECTED_ITEMS));
        return savedInstanceState.getBoolean(KEY_IS_EDITMODE);
    }

    /**
     * Stores the edit flag and the selection map. HashMap and FileInfo are both Serializable, as
     * putSerializable requires.
     */
    public void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onsave=" + isEditMode());
        Log.debug(TAG, "onsave=" + getSelectionMap().size());
        outState.putBoolean(KEY_IS_EDITMODE, isEditMode());
        outState.putSerializable(KEY_SELECTED_ITEMS, getSelectionMap());
    }

    public HashMap<Long, FileInfo> getSelectionMap() {
        return mSelectionFiles;
    }

    public void setSelectionMap(HashMap<Long, FileInfo> selectionFiles) {
        mSelectionFiles = selectionFiles;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Any real change of mode discards the selection and redraws; setting the current mode again
     * does nothing.
     */
    public void setEditMode(boolean isEditMode) {
        if (mIsEditMode != isEditMode) {
            mSelectionFiles.clear();
            mIsEditMode = isEditMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setEditMode, this keeps the selection, so a map restored after rotation is not wiped
     * when the mode is turned back on.
     */
    public void setScreenRotateEditMode(boolean isEditMode) {
        if (mIsEditMode != isEditMode) {
            mIsEditMode = isEditMode;
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * The order follows HashMap iteration, not the order in which the items were selected.
     */
    public ArrayList<String> getSelectedFiles() {
        ArrayList<String> slist = new ArrayList<String>();
        for (FileInfo fileInfo : mSelectionFiles.values()) {
            slist.add(fileInfo.filePath);
        }
        return slist;
    }

    /**
     * Toggles one item: a selected id is removed and its checkbox cleared, otherwise the item is
     * added and checked. The view must carry the ViewHolder set in newView; a view without a tag
     * is ignored.
     */
    public void addSelectionItem(int pos, View itemView) {
        if (itemView != null && itemView.getTag() != null) {
            ViewHolder sViewHolder = (ViewHolder) itemView.getTag();
            FileInfo sFileInfo = getFileItem(pos);
            if (sFileInfo != null) {
                if (mSelectionFiles.containsKey(Long.valueOf(sFileInfo.dbId))) {
                    mSelectionFiles.remove(Long.valueOf(sFileInfo.dbId));
                    sViewHolder.checkBox.setChecked(false);
                } else {
                    sViewHolder.checkBox.setChecked(true);
                    mSelectionFiles.put(Long.valueOf(sFileInfo.dbId), sFileInfo);
                }
            }
        }
    }

    public void clearSelection() {
        mSelectionFiles.clear();
    }

    public int getSelectedCount() {
        return mSelectionFiles.size();
    }

    protected class ViewHolder {

        public CheckBox checkBox;
        public ImageView imageView;

    }

    protected class HeaderViewHolder {

        public TextView textView;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent. When an activity is set, the cell gets AbsListView params
        // that make it a square mColumnWidth dip wide, converted to pixels.
        View sView = mInflater.inflate(mItemResId, null);

        ViewHolder sViewHolder = new ViewHolder();

        sViewHolder.imageView = (ImageView) sView.findViewById(R.id.icon1);
        sViewHolder.checkBox = (CheckBox) sView.findViewById(R.id.checkbox);

        if (mActivity != null) {
            sView.setLayoutParams(new AbsListView.LayoutParams(Common.dipTopx(mActivity, mColumnWidth), 
                    Common.dipTopx(mActivity, mColumnWidth)));
        }
        sView.setTag(sViewHolder);
        return sView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Mirrors CursorAdapter's own guard; mDataValid stays false until a cursor is set.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (convertView == null) {
            convertView = newView(mContext, mCursor, parent);
        }
        // Binds by position rather than through the cursor overload, which is empty here.
        bindView(convertView, mContext, position);
        return convertView;
    }

    /**
     * The checkbox's visibility follows edit mode, and its check state comes from the selection
     * map on every bind, so a recycled cell never keeps an old check.
     */
    public void bindView(View view, Context context, int position) {
        ViewHolder sViewHolder = (ViewHolder) view.getTag();
        FileInfo sFileInfo = getFileItem(position);
        if (sFileInfo != null) {
            if (mIsEditMode) {
                UiUtilities.setVisibilitySafe(sViewHolder.checkBox, View.VISIBLE);
            } else {
                UiUtilities.setVisibilitySafe(sViewHolder.checkBox, View.GONE);
            }
            if (mSelectionFiles.containsKey(Long.valueOf(sFileInfo.dbId))) {
                sViewHolder.checkBox.setChecked(true);
            } else {
                sViewHolder.checkBox.setChecked(false);
            }
            Picasso.with(mContext.getApplicationContext()).load(9, sFileInfo.gcid, sFileInfo.djangoId).into(sViewHolder.imageView);
        }
    }

    /**
     * Left empty because getView binds through the position-based overload instead.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        return;
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    private void init(Context context, int textViewResourceId, int headerResId, int itemResId, int columsWidth) {
        mHeaderResId = headerResId;
        mItemResId = itemResId;
        mColumnWidth = columsWidth;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Every position returns 0; the key that varies per item is getStringHeaderId.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public String getStringHeaderId(int position) {
        FileInfo sFileInfo = getFileItem(position);
        return sFileInfo != null ? sFileInfo.displayTime : "";
    }

    /**
     * The header text is the displayTime of the item at this position. The holder keeps the text
     * view, so recycled headers skip the lookup.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        FileInfo sFileInfo = getFileItem(position);
        if (sFileInfo == null) {
            return null;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(mHeaderResId, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.textView.setText(sFileInfo.displayTime);
        return convertView;
    }

    /**
     * getItem moves the cursor to the position and returns it, or null when there is no valid
     * data. In that case this returns an empty FileInfo rather than null.
     */
    public FileInfo getFileItem(int position) {
        FileInfo sFileInfo = new FileInfo();
        Cursor sCursor = (Cursor) getItem(position);
        if (sCursor != null) {
            sFileInfo = sFileInfo.conversionsToFileInfo(sCursor);
        }
        return sFileInfo;
    }

    public static class FileInfo extends LoadIconFileInfo implements Serializable {

        public String displayTime;

        public FileInfo() {
            super();
            type = 9;
        }

        /**
         * Builds a new FileInfo from the cursor's current row and leaves this instance untouched,
         * so it can be called on any FileInfo.
         */
        public FileInfo conversionsToFileInfo(Cursor cursor) {
            FileInfo fileInfo = new FileInfo();
            if (cursor != null) {
                NornevikContent.AlbumsPic sDbAlbumsPic = new NornevikContent.AlbumsPic();
                sDbAlbumsPic.restore(cursor);
                if (sDbAlbumsPic != null) {
                    fileInfo.gcid = sDbAlbumsPic.gcid;
                    fileInfo.djangoId = sDbAlbumsPic.djangoId;
                    fileInfo.dbId = sDbAlbumsPic.mId;
                    fileInfo.displayTime = sDbAlbumsPic.displayTime;
                    fileInfo.filePath = sDbAlbumsPic.path;
                    fileInfo.fileSize = sDbAlbumsPic.picSize;
                    fileInfo.fileName = sDbAlbumsPic.albumsName;
                    fileInfo.hostId = sDbAlbumsPic.hostId;
                }
            }
            return fileInfo;
        }

    }

}
