/*
 * Shows file and directory rows from a database cursor as a selectable list, with an optional
 * parent entry at position 0 that shifts every cursor row down by one. getView skips
 * CursorAdapter's cursor-based binding: it builds a row with newView and binds it by position.
 * getFileItem turns each row into a FileInfo and caches it in a map keyed by position, which
 * changeCursor clears. Selection is a list of FileInfo matched by equals plus a select-all flag,
 * and both can be saved to and restored from a Bundle through Parcelable. In edit mode a click
 * toggles an item's selection and its checkbox, and callers read the selected items back in list
 * order.
 */
package com.nornevik.wp.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectNornevikFileListAdapter extends CursorAdapter {

    /**
     * getView calls the position-based overload below, so this cursor-based overload does nothing.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Do nothing
    }

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mType;
    /**
     * Caches converted rows by adapter position, counting the parent offset; it is cleared in
     * changeCursor so entries built from an old cursor are never returned for a new one.
     */
    private HashMap<Integer, FileInfo> mFileList = new HashMap<Integer, FileInfo>();
    /**
     * When non-null it occupies position 0, and getCount, getItem and getFileItem all shift cursor
     * rows by one.
     */
    private FileInfo parentFile;

    private static final String KEY_SELECTED_ITEMS = "selecteditems";
    private static final String KEY_IS_SELECT_ALL = "select_all";
    /**
     * Membership is tested through ArrayList.contains and remove, so items match by
     * FileInfo.equals and not by identity.
     */
    private ArrayList<FileInfo> mSelectedItems = new ArrayList<FileInfo>();
    private FileIconHelper mFileIconHelper;
    /**
     * Set only by selectAll; removeSelectItem and clearSelect reset it.
     */
    private boolean isSelectedAll;

    private CallBack mListener;
    private UserInfoPreference mUserInfoPref;
    /**
     * Static and reassigned by each constructor because the static conversionsToFileInfo reads it;
     * a file's local copy is looked up at this root plus the file's full path.
     */
    private static String localDataPath;

    public interface CallBack {

        void onViewClick(View view, int position);
    }

    /**
     * Starts with no cursor and auto-requery off, so rows only appear once changeCursor supplies
     * data; type 6 is the value bindFileView checks before showing checkboxes.
     */
    public SelectNornevikFileListAdapter(Context context,
                                       CallBack callback, int type) {
        super(context, null, false);
        mType = type;
        mContext = context;
        mListener = callback;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFileIconHelper = FileIconHelper.getInstance();
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        localDataPath = Const.PATH_DIR_ROOT + "/"
                + mUserInfoPref.getUserInfo().getUserDir();
    }

    /**
     * Expects a Bundle written by onSaveInstanceState; the list is rebuilt through
     * FileInfo.CREATOR, so items carry only the parcelled fields.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSelectedItems = savedInstanceState
                .getParcelableArrayList(KEY_SELECTED_ITEMS);
        isSelectedAll = savedInstanceState.getBoolean(KEY_IS_SELECT_ALL);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(KEY_SELECTED_ITEMS, mSelectedItems);
        outState.putBoolean(KEY_IS_SELECT_ALL, isSelectedAll);
    }

    public void addParent(FileInfo parnet) {
        parentFile = parnet;
    }

    private boolean isSelected(FileInfo fileInfo) {
        return mSelectedItems.contains(fileInfo);
    }

    /**
     * Adds the item only if it is not already selected, then counts the non-directory entries to
     * see whether the selection is now full. Example: five rows, two of them directories, no
     * parent: size is 3, and selecting the third file makes the counts equal, so selectAll runs
     * and sets the flag.
     */
    public void addSelectItem(FileInfo fileInfo) {
        if (!isSelected(fileInfo)) {
            mSelectedItems.add(fileInfo);
            // Counts the entries that are not directories, to learn how many items a full
            // selection holds. Every adapter position is checked, including the parent entry.
            int count = getCount();
            int size = count;
            for (int i = 0; i < count; i++) {
                FileInfo sItem = getFileItem(i);
                if (sItem == null || sItem.IsDir) {
                    size--;
                }
            }
            if (getSelectedCount() == size) {
                selectAll();
            } else if (getSelectedCount() == 0) {
                clearSelect();
            }
        }
    }

    private void removeSelectItem(FileInfo fileInfo) {
        mSelectedItems.remove(fileInfo);
        isSelectedAll = false;
    }

    public void clearSelect() {
        isSelectedAll = false;
        mSelectedItems.clear();
    }

    /**
     * Adds every FILE entry that is neither a favorite nor already selected, so directories and
     * favorites stay out; the flag is set whatever was added.
     */
    public void selectAll() {
        isSelectedAll = true;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            FileInfo sFileInfo = getFileItem(i);
            if (sFileInfo.fileType == FileInfo.FILE) {
                if (!sFileInfo.favorite && !isSelected(sFileInfo))
                    mSelectedItems.add(sFileInfo);
            }
        }
    }

    /**
     * False whenever nothing is selected, even with the flag set; otherwise true if the flag is
     * set or the selection size equals getCount, which includes the parent entry.
     */
    public boolean isSelectAll() {
        boolean isSelectAll = false;
        if (mSelectedItems != null && mSelectedItems.size() != 0) {
            if (mSelectedItems.size() == getCount()
                    || isSelectedAll) {
                isSelectAll = true;
            }
        }
        return isSelectAll;
    }

    public int getSelectedCount() {
        return mSelectedItems == null ? 0 : mSelectedItems.size();
    }

    /**
     * Starts at 1 when a parent exists so only cursor-backed positions are returned; with no
     * cursor the list is empty.
     */
    public ArrayList<FileInfo> getAllItems() {
        ArrayList<FileInfo> allFiles = new ArrayList<FileInfo>();
        // Iterates over the adapter positions backed by cursor rows, skipping the parent entry.
        if (mCursor != null) {
            // getCount is read on each pass, and getFileItem fills the position cache as a side
            // effect.
            for (int i = parentFile == null ? 0 : 1; i < getCount(); i++) {
                if (mFileList.containsKey(i)) {
                    allFiles.add(mFileList.get(i));
                } else {
                    FileInfo sfinfo = getFileItem(i);
                    if (sfinfo != null) {
                        allFiles.add(sfinfo);
                    }
                }
            }
        }
        return allFiles;
    }

    /**
     * The back entry (DIR_BACK) is ignored; for others the checkbox is set directly so the visible
     * row changes without a rebind.
     */
    public void onItemClickInEditMode(View view, int position) {
        FileInfo sFileInfo = getFileItem(position);
        if (sFileInfo.fileType != FileInfo.DIR_BACK) {
            CheckBox sCheckBox = UiUtilities.getView(view, R.id.cb_file_select);
            if (isSelected(sFileInfo)) {
                removeSelectItem(sFileInfo);
                sCheckBox.setChecked(false);
            } else {
                addSelectItem(sFileInfo);
                sCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Returns the selection in list order rather than the order items were picked, by walking
     * every position and keeping those the selection contains.
     */
    public ArrayList<FileInfo> getSelectedItems() {
        ArrayList<FileInfo> sSelectedItems = new ArrayList<SelectNornevikFileListAdapter.FileInfo>();
        for (int i = 0; i < getCount(); i++) {
            mCursor.moveToPosition(i);
            FileInfo sFileInfo = getFileItem(i);

            if (mSelectedItems.contains(sFileInfo)) {
                sSelectedItems.add(sFileInfo);
            }
        }
        return sSelectedItems;
    }

    /**
     * The cache is cleared before the cursor is swapped so positions from the old data are not
     * reused.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        mFileList.clear();
        super.changeCursor(cursor);
    }

    /**
     * Returns 0 while the cursor is missing or invalid. Example: a four-row cursor with a parent
     * entry gives 5.
     */
    @Override
    public int getCount() {
        if (mDataValid && mCursor != null) {
            if (parentFile == null) {
                return mCursor.getCount();
            } else {
                return mCursor.getCount() + 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns the shared cursor moved to the row, or null for the parent position. Example: with a
     * parent, position 3 reads cursor row 2. Because the same cursor object is returned, it must
     * be read before the next call moves it.
     */
    @Override
    public Object getItem(int position) {
        if (!mDataValid || mCursor == null) {
            return null;
        }
        if (parentFile == null) {
            mCursor.moveToPosition(position);
            return mCursor;
        } else {
            if (position == 0) {
                return null;
            }
            mCursor.moveToPosition(position - 1);
            return mCursor;
        }
    }

    /**
     * A null from getItem means the parent position (or invalid data), so parentFile is returned
     * without caching; every other position is converted once and then served from the cache.
     */
    public FileInfo getFileItem(int position) {
        if (mFileList.containsKey(position)) {
            return mFileList.get(position);
        } else {
            FileInfo sFileInfo;
            Cursor sCursor = (Cursor) getItem(position);
            if (sCursor == null) {
                sFileInfo = parentFile;
            } else {
                sFileInfo = FileInfo.conversionsToFileInfo(sCursor);
                mFileList.put(position, sFileInfo);
            }
            return sFileInfo;
        }
    }

    /**
     * Reuses convertView when given one, then binds by position so the parent entry, which has no
     * cursor row, can be drawn too.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        View v;
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, mContext, position);
        return v;
    }

    /**
     * Views come from newView, so the tag always holds a ViewHolder. The downloaded badge takes
     * precedence over the favorite star; with neither, the badge is hidden.
     */
    public void bindView(View view, Context context, int position) {
        ViewHolder sViewHolder = (ViewHolder) view.getTag();
        FileInfo sFileInfo = getFileItem(position);
        if (sFileInfo == null) {
            return;
        }
        if (sFileInfo.fileType == FileInfo.FILE) {
            bindFileView(sFileInfo, sViewHolder);
        } else {
            bindDirView(sFileInfo, sViewHolder);
        }
        if (sFileInfo.isDownloaded) {
            UiUtilities.setVisibilitySafe(sViewHolder.kb_favorite, View.VISIBLE);
            sViewHolder.kb_favorite.setImageResource(R.drawable.kb_ic_download_sign);
        } else if (sFileInfo.favorite) {
            UiUtilities.setVisibilitySafe(sViewHolder.kb_favorite, View.VISIBLE);
            sViewHolder.kb_favorite.setImageResource(R.drawable.kb_ic_favorite_star);
        } else {
            UiUtilities.setVisibilitySafe(sViewHolder.kb_favorite, View.GONE);
        }
    }

    /**
     * Size, date, frame and checkbox are hidden, so no directory, including the back entry, offers
     * a checkbox.
     */
    private void bindDirView(FileInfo fileInfo, SelectNornevikFileListAdapter.ViewHolder holder) {
        holder.tvFileSize.setVisibility(View.GONE);
        holder.tvFileModifyTime.setVisibility(View.GONE);
        holder.ivFileFrame.setVisibility(View.GONE);
        holder.tvFileName.setText(fileInfo.fileName);
        holder.cbFileSelect.setVisibility(View.GONE);
        if (fileInfo.fileType == FileInfo.DIR_BACK) {
            holder.cbFileSelect.setVisibility(View.GONE);
        }
        mFileIconHelper.setIcon(fileInfo, holder.ivFileType, holder.ivFileFrame);
    }

    /**
     * modifiedDate is in seconds and multiplied by 1000 for formatDate. When mType is not 6 the
     * checkbox visibility is left as it was, so a recycled row keeps whatever state it was last
     * given.
     */
    private void bindFileView(FileInfo fileInfo,
                              ViewHolder holder) {
        holder.tvFileSize.setVisibility(View.VISIBLE);
        holder.tvFileModifyTime.setVisibility(View.VISIBLE);
        holder.tvFileName.setText(fileInfo.fileName);
        holder.tvFileSize.setText(Common.parseFileSizeWithDecimal(fileInfo.fileSize));
        holder.tvFileModifyTime.setText(Common.formatDate(fileInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
        mFileIconHelper.setIcon(fileInfo, holder.ivFileType, holder.ivFileFrame);
        if (mType == 6) {
            holder.cbFileSelect.setChecked(isSelected(fileInfo));
            holder.cbFileSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates without a parent root and stores the holder in the tag, where bindView reads it
     * back.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View sView = mLayoutInflater.inflate(R.layout.kb_selectkanboxlist_item,
                null);
        ViewHolder sViewHolder = new ViewHolder();
        sViewHolder.ivFileType = UiUtilities.getView(sView, R.id.iv_file_type);
        sViewHolder.ivFileFrame = UiUtilities.getView(sView, R.id.iv_file_frame);
        sViewHolder.tvFileName = UiUtilities.getView(sView, R.id.tv_file_name);
        sViewHolder.tvFileSize = UiUtilities.getView(sView, R.id.tv_file_size);
        sViewHolder.tvFileModifyTime = UiUtilities.getView(sView, R.id.tv_file_modifytime);
        sViewHolder.cbFileSelect = UiUtilities.getView(sView, R.id.cb_file_select);
        sViewHolder.kb_favorite = UiUtilities.getView(sView, R.id.kb_favorite);
        sView.setTag(sViewHolder);
        return sView;
    }

    static class ViewHolder {

        ImageView ivFileType, ivFileFrame, ivFileTypeFrame;
        TextView tvFileName;
        TextView tvFileSize;
        TextView tvFileModifyTime;
        CheckBox cbFileSelect;
        ImageView kb_favorite;
    }

    /**
     * Only some fields are parcelled: favorite, isDownloaded, IsDir and dirType are not written,
     * so items restored from a Bundle hold their default values for them.
     */
    public static class FileInfo extends LoadIconFileInfo implements Parcelable {

        public static final int FILE = 0;
        public static final int DIR = 1;
        /**
         * Marks the back entry, which onItemClickInEditMode does not toggle.
         */
        public static final int DIR_BACK = 2012;
        public int fileType;
        public String shareId;
        public boolean favorite;
        public boolean isDownloaded;
        public String nodeId;
        public String parentNodeId;

        public FileInfo() {
            type = 8;
        }

        /**
         * Restores the row into a NornevikContent.File and copies its fields. A FILE is checked
         * against the favorites table by nodeId and for a local copy at localDataPath plus its
         * full path and size. Anything else becomes a directory with dirType 0 when shareId is
         * null or "0" and 1 otherwise, e.g. "17" gives 1.
         */
        public static FileInfo conversionsToFileInfo(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            NornevikContent.File sFile = new NornevikContent.File();
            sFile.restore(cursor);
            FileInfo sFileInfo = new FileInfo();
            sFileInfo.dbId = sFile.mId;
            sFileInfo.fileType = sFile.fileType;
            sFileInfo.fileName = sFile.fileName;
            sFileInfo.filePath = Common.getFileFullPath(sFile.filePath, sFile.fileName);
            sFileInfo.gcid = sFile.gcid;
            sFileInfo.djangoId = sFile.djangoId;
            sFileInfo.fileSize = sFile.fileLength;
            sFileInfo.modifiedDate = sFile.lastModifyDate;
            sFileInfo.shareId = sFile.shareId;
            sFileInfo.hostId = sFile.hostId;
            sFileInfo.nodeId = sFile.nodeID;
            sFileInfo.parentNodeId = sFile.parentNodeID;
            if (sFileInfo.fileType == FileInfo.FILE) {
                sFileInfo.favorite = NornevikContent.Favorites.checkFavoritesFile(sFileInfo.nodeId) == null ? false : true;
                sFileInfo.isDownloaded = Common.fileIsDownloaded(localDataPath + sFileInfo.filePath, sFileInfo.fileSize);
            } else {
                sFileInfo.IsDir = true;
                if (sFileInfo.shareId == null || sFileInfo.shareId.equals("0")) {
                    sFileInfo.dirType = 0;
                } else {
                    sFileInfo.dirType = 1;
                }
            }
            return sFileInfo;
        }

        /**
         * Unlike the cursor version, this one always marks the result as a directory with dirType
         * 2, whatever fileType holds, and skips the favorite and download checks.
         */
        public static FileInfo conversionsToFileInfo(NornevikContent.File file) {
            if (file == null) {
                return null;
            }

            FileInfo sFileInfo = new FileInfo();
            sFileInfo.dbId = file.mId;
            sFileInfo.fileType = file.fileType;
            sFileInfo.fileName = file.fileName;
            sFileInfo.filePath = Common.getFileFullPath(file.filePath, file.fileName);
            sFileInfo.gcid = file.gcid;
            sFileInfo.djangoId = file.djangoId;
            sFileInfo.fileSize = file.fileLength;
            sFileInfo.modifiedDate = file.lastModifyDate;
            sFileInfo.shareId = file.shareId;
            sFileInfo.hostId = file.hostId;
            sFileInfo.nodeId = file.nodeID;
            sFileInfo.parentNodeId = file.parentNodeID;
            sFileInfo.IsDir = true;
            sFileInfo.dirType = 2;
            return sFileInfo;
        }

        /**
         * filePath becomes the parent directory derived by Common.getParentPathFromPath, while
         * serverPath keeps the full path.
         */
        public NornevikDownload.DownloadTaskInfo conversionsToTaskInfo() {
            NornevikDownload.DownloadTaskInfo sDownloadTaskInfo = new NornevikDownload.DownloadTaskInfo();
            sDownloadTaskInfo.fileName = this.fileName;
            sDownloadTaskInfo.filePath = Common.getParentPathFromPath(this.filePath);
            sDownloadTaskInfo.fileLength = this.fileSize;
            sDownloadTaskInfo.serverPath = this.filePath;
            sDownloadTaskInfo.gcid = this.gcid;
            sDownloadTaskInfo.djangoId = this.djangoId;
            sDownloadTaskInfo.hostId = this.hostId;
            sDownloadTaskInfo.lastModifyDate = this.modifiedDate;
            sDownloadTaskInfo.shareId = this.shareId;
            return sDownloadTaskInfo;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one method
         * requires the same change in the other.
         */
        private FileInfo(Parcel in) {
            dbId = in.readLong();
            type = in.readInt();
            fileName = in.readString();
            filePath = in.readString();
            gcid = in.readString();
            djangoId = in.readString();
            fileSize = in.readLong();
            modifiedDate = in.readLong();
            fileType = in.readInt();
            shareId = in.readString();
            hostId = in.readInt();
            nodeId = in.readString();
            parentNodeId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeLong(dbId);
            out.writeInt(type);
            out.writeString(fileName);
            out.writeString(filePath);
            out.writeString(gcid);
            out.writeString(djangoId);
            out.writeLong(fileSize);
            out.writeLong(modifiedDate);
            out.writeInt(fileType);
            out.writeString(shareId);
            out.writeInt(hostId);
            out.writeString(nodeId);
            out.writeString(parentNodeId);
        }

        public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
            public FileInfo createFromParcel(Parcel in) {
                return new FileInfo(in);
            }

            public FileInfo[] newArray(int size) {
                return new FileInfo[size];
            }
        };

        /**
         * Matches on favorite, fileType, hostId, nodeId, parentNodeId and shareId only, with nulls
         * treated as equal to each other; name, path and size are ignored. A subclass instance
         * never equals a FileInfo, because the classes must be identical.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (obj == null)
                return false;

            Class c = obj.getClass();
            if (FileInfo.class != c)
                return false;

            FileInfo other = (FileInfo) obj;
            if (favorite != other.favorite)
                return false;
            if (fileType != other.fileType)
                return false;
            if (hostId != other.hostId)
                return false;
            if (nodeId == null) {
                if (other.nodeId != null)
                    return false;
            } else if (!nodeId.equals(other.nodeId))
                return false;
            if (parentNodeId == null) {
                if (other.parentNodeId != null)
                    return false;
            } else if (!parentNodeId.equals(other.parentNodeId))
                return false;
            if (shareId == null) {
                if (other.shareId != null)
                    return false;
            } else if (!shareId.equals(other.shareId))
                return false;
            return true;
        }

    }

}
