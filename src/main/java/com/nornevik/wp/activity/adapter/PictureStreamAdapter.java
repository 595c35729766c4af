/*
 * Backs a sticky-header picture grid with rows from a database cursor. Each row becomes a FileInfo
 * read from an AlbumsPic record, and bindView draws its icon through FileIconHelper next to a
 * checkbox. In edit mode the checkboxes are shown, and a map keyed by database id holds the picked
 * files: addSelectionItem toggles entries and getSelectedFiles lists their paths. Header data is
 * passed on to the StickyGridHeadersSimpleAdapterWrapper given by setBaseWrapperAdapter. The edit
 * flag and the selection map go through a Bundle in onSaveInstanceState and
 * onRestoreInstanceState, and setScreenRotateEditMode sets the mode back without clearing that
 * restored selection.
 */
package com.nornevik.wp.activity.adapter;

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

import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersSimpleAdapter;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersSimpleAdapterWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PictureStreamAdapter extends CursorAdapter implements StickyGridHeadersSimpleAdapter {

    private static final String KEY_IS_EDITMODE = "is_editmode";
    private static final String KEY_SELECTED_ITEMS = "selecteditems";
    private static final String TAG = "StickyGridHeadersSimpleArrayAdapter";
    private LayoutInflater mInflater;
    private boolean mIsEditMode;
    private FileIconHelper mFileIconHelper;
    /**
     * Selected files keyed by FileInfo.dbId, so picking a row that is already selected removes it
     * instead of adding a duplicate; setSelectionMap replaces the whole instance, so a reference
     * kept elsewhere goes stale after a restore.
     */
    private HashMap<Long, FileInfo> mSelectionFiles = new HashMap<Long, FileInfo>();
    private int mHeaderResId;
    private int mItemResId;
    /**
     * Edge length for each square cell, applied only when an activity has been set.
     */
    private int mColumnWidth;
    private Activity mActivity;
    /**
     * Wrapper that owns the header data; it stays null until setBaseWrapperAdapter is called, and
     * setHeaderData does nothing before then.
     */
    private StickyGridHeadersSimpleAdapterWrapper mBaseAdapter;

    public PictureStreamAdapter(Context context, int columns, int headerResId, int itemResId, int columnwidth) {
        // Starts with no cursor and no auto-requery, so getCount is zero until a cursor is
        // supplied.
        super(context, null, false);
        init(context, columns, headerResId, itemResId, columnwidth);
    }

    public void setBaseWrapperAdapter (StickyGridHeadersSimpleAdapterWrapper adapter) {
        this.mBaseAdapter = adapter;
    }

    public void setHeaderData(ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData> hashmap) {
        if (this.mBaseAdapter != null)
            this.mBaseAdapter.setHeaderData(hashmap);
    }

    private void init(Context context, int columns, int headerResId, int itemResId, int columnwidth) {
        mHeaderResId = headerResId;
        mItemResId = itemResId;
        mColumnWidth = columnwidth;
        mInflater = LayoutInflater.from(context);
        // Sets CursorAdapter's own protected context field.
        this.mContext = context;
        mFileIconHelper = FileIconHelper.getInstance();
    }

    /**
     * Expects a bundle written by onSaveInstanceState: the selected-items entry is read and its
     * size is logged first, so a bundle without that entry fails here. The restored edit flag is
     * both stored and returned.
     */
    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        Log.debug(TAG, "onrestore=" + savedInstanceState.getBoolean(KEY_IS_EDITMODE));
        Log.debug(TAG, "onrestore=" + ((HashMap<Long, FileInfo>)savedInstanceState.getSerializable(KEY_SELECTED_ITEMS)).size());
        this.mIsEditMode = savedInstanceState.getBoolean(KEY_IS_EDITMODE);
        setSelectionMap((HashMap<Long, FileInfo>)savedInstanceState.getSerializable(KEY_SELECTED_ITEMS));
        return savedInstanceState.getBoolean(KEY_IS_EDITMODE);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onsave=" + this.isEditMode());
        Log.debug(TAG, "onsave=" + this.getSelectionMap().size());
        outState.putBoolean(KEY_IS_EDITMODE, this.isEditMode());
        // Stored as Serializable, which works because FileInfo implements Serializable; the
        // adapter keeps using this same map object.
        outState.putSerializable(KEY_SELECTED_ITEMS, getSelectionMap());
    }

    public HashMap<Long, FileInfo> getSelectionMap() {
        return mSelectionFiles;
    }

    public void setSelectionMap(HashMap<Long, FileInfo> mSelectionFiles) {
        this.mSelectionFiles = mSelectionFiles;
    }

    public void setActivity (Activity activity) {
        mActivity = activity;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Inflated without a parent, so the layout's own params are not applied; the square
        // AbsListView params below replace them when an activity is set.
        final  View sView = mInflater.inflate(mItemResId, null);
        ViewHolder sViewHolder = new ViewHolder();
        sViewHolder.imageView = (ImageView) sView.findViewById(R.id.icon1);
        sViewHolder.checkBox = (CheckBox) sView.findViewById(R.id.checkbox);
        if (mActivity != null)
            sView.setLayoutParams(new AbsListView.LayoutParams(mColumnWidth, mColumnWidth));
        sView.setTag(sViewHolder);
        return sView;
    }
    
    /**
     * Moves the shared cursor to pos before reading, so later reads of mCursor see this row;
     * returns null when the adapter has no rows.
     */
    public FileInfo getItem(final int pos) {
        mCursor.moveToPosition(pos);
        return getItem(mCursor);
    }

    public FileInfo getItem(final Cursor cursor) {
        // Null only when the adapter is empty; otherwise converts the row the cursor is positioned
        // on.
        return  getCount() > 0 ? FileInfo.conversionsToFileInfo(cursor) : null;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        ViewHolder sViewHolder = (ViewHolder) view.getTag();
        FileInfo sFileInfo  = getItem(cursor);
        // Checkbox visibility and checked state are set both ways on every bind, because recycled
        // views keep the state of the row they last showed.
        if (sFileInfo != null) {
            if (mIsEditMode) {
                UiUtilities.setVisibilitySafe(sViewHolder.checkBox, View.VISIBLE);
            }
            else {
                UiUtilities.setVisibilitySafe(sViewHolder.checkBox, View.GONE);
            }
            if(mSelectionFiles.containsKey(sFileInfo.dbId))
            {
                sViewHolder.checkBox.setChecked(true);
            }
            else
            {
                sViewHolder.checkBox.setChecked(false);
            }
            mFileIconHelper.setIcon(sFileInfo, sViewHolder.imageView, null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public String getStringHeaderId(int position) {
        return null;
    }

    @Override
    public View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        String sStr = "";
        // Reading the item moves the cursor to this position; an empty adapter yields a null
        // header view.
        FileInfo sFileInfo = getItem(position);
        if (sFileInfo == null) {
            view = null;
        }
        else {
            if (convertView == null) {
                view = mInflater.inflate(mHeaderResId, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder();
                holder.textView = (TextView) view.findViewById(android.R.id.text1);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            // The holder comes from the view's tag, so a convertView passed in must come from this
            // method's own inflation.
            HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
            boolean mIsToday = true;
            boolean mIsYestoday = true;
            String mOldDisplayTime = "";
            // An empty displayTime equals mOldDisplayTime and gets the fixed label directly; any
            // other value is shown as Common.formatStringDate returns it.
            if (mIsToday) {
                String value = sFileInfo.displayTime;
                if (mOldDisplayTime.equals(value)) {
                    sStr = "今天";
                } else {
                    sStr = Common.formatStringDate(value);
                    if (!"今天".equals(sStr)) {
                        mIsToday = false;
                    }
                }
            } else if (mIsYestoday) {
                String value = sFileInfo.displayTime;
                if (mOldDisplayTime.equals(value)) {
                    sStr = "昨天";
                } else {
                    sStr = Common.formatStringDate(value);
                    if (!"昨天".equals(sStr)) {
                        mIsYestoday = false;
                    }
                }
            } else {
                sStr = sFileInfo.displayTime;
            }
            holder.textView.setText(sStr);
        }
        return view;
    }

    public void setEditMode (boolean isEditMode) {
        if (this.mIsEditMode != isEditMode) {
            // Any change of mode drops the selection, so re-entering edit mode starts empty;
            // notifyDataSetChanged rebinds rows to show or hide the checkboxes.
            mSelectionFiles.clear();
            this.mIsEditMode = isEditMode;
            notifyDataSetChanged();
        }
    }

    public void setScreenRotateEditMode(boolean isEditMode) {
        // Does the same as setEditMode but keeps mSelectionFiles, so a selection restored from a
        // Bundle survives the mode change.
        if (this.mIsEditMode != isEditMode) {
            this.mIsEditMode = isEditMode;
            notifyDataSetChanged();
        }

    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public ArrayList<String> getSelectedFiles() {
        ArrayList<String> slist = new ArrayList<String>();
        // Paths come out in HashMap order, not in grid order.
        for (FileInfo fileInfo : mSelectionFiles.values()) {
            slist.add(fileInfo.filePath);
        }
        return slist;
    }

    /**
     * Toggles the row at pos: a selected dbId is removed and unchecked, an unselected one is added
     * and checked. Only the passed view's checkbox is updated and there is no
     * notifyDataSetChanged. A null view, or one without a holder tag, is ignored.
     */
    public void addSelectionItem (int pos, View itemView) {
        if (itemView == null || itemView.getTag() == null)
            return;

        ViewHolder sViewHolder = (ViewHolder)itemView.getTag();
        FileInfo sFileInfo = getItem(pos);
        if (sFileInfo != null) {
            if (mSelectionFiles.containsKey(sFileInfo.dbId)) {
                mSelectionFiles.remove(sFileInfo.dbId);
                sViewHolder.checkBox.setChecked(false);
            }
            else {
                sViewHolder.checkBox.setChecked(true);
                mSelectionFiles.put(sFileInfo.dbId, sFileInfo);
            }
        }

    }

    public void clearSelection() {
        // Views are not rebound, so visible checkboxes stay checked until their next bind.
        mSelectionFiles.clear();
    }

    public int getSelectedCount() {
        return mSelectionFiles.size();
    }

    protected class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    protected class HeaderViewHolder {
        public TextView textView;
    }

    /**
     * One cursor row as a LoadIconFileInfo; Serializable so that a selection map of these can be
     * stored in a Bundle.
     */
    public static class FileInfo extends LoadIconFileInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        public String displayTime;

        public FileInfo() {
            // Every instance starts with type 3 in the inherited field.
            super.type = 3;
        }

        public static FileInfo conversionsToFileInfo(Cursor cursor) {
            FileInfo fileInfo = new FileInfo();
            // A null cursor gives null; otherwise the AlbumsPic is restored from the current row
            // and its id, gcid, path, size, name, host id and display time are copied over.
            if (cursor == null) {
                fileInfo = null;
            }
            else {
                NornevikContent.AlbumsPic sDbAlbumsPic = new NornevikContent.AlbumsPic();
                sDbAlbumsPic.restore(cursor);
                if (sDbAlbumsPic != null) {
                    fileInfo.gcid = sDbAlbumsPic.gcid;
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
