/*
 * Backs a file list with a cursor of stored file rows. An optional parent ("back") entry can sit
 * at position 0, and while it is set every cursor row moves to list position + 1. Rows are turned
 * into FileInfo objects only when needed and cached by list position until the cursor is replaced.
 * Edit mode shows checkboxes driven by a list of database ids, read as the chosen ids normally or
 * as the excluded ids in select-all mode. Outside edit mode, each row's option button reports
 * clicks through CallBack; file rows show upload state from the hosting MainActivity's task map
 * and favorite download progress supplied through refreshProgress.
 */
package com.nornevik.wp.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overrides getCount, getItem and getView so that list positions include the parent entry, while
 * the base CursorAdapter still owns the cursor and its validity flag.
 */
public class NornevikListAdapter extends CursorAdapter implements View.OnClickListener {

    /**
     * Cast to MainActivity in several methods, so the adapter has to be created with that activity
     * as its context.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private FileIconHelper mFileIconHelper;

    private static final String KEY_IS_SELECTALL = "is_selectall";
    private static final String KEY_IS_EDITMODE = "is_editmode";
    private static final String KEY_SELECTED_ITEMS = "selecteditems";

    private UserInfoPreference mUserInfoPref;

    private CallBack mListener;

    private boolean mIsSelectAll;
    private boolean mIsEditMode;
    /**
     * Holds database ids, not positions. With mIsSelectAll false it lists the chosen rows; with it
     * true it lists the rows the user unchecked, so an empty list then means everything is
     * selected.
     */
    private ArrayList<Long> mSelectedItems = new ArrayList<Long>();
    /**
     * Bytes downloaded so far for the current favorite download, set by refreshProgress and read
     * during binding; 0 makes favorite rows show size and date instead of progress.
     */
    private long mProgress;
    /**
     * List position whose background binding leaves untouched outside edit mode; -1 matches no
     * position, so every row is reset to transparent.
     */
    private int selectItem = -1;
    private NornevikContent.Favorites mCurDownloadFavorites;
    private int mDownloadSpeed;

    /**
     * Static, so a map set through any adapter instance is seen by all of them and by FileInfo
     * conversion; only its keys, node ids, are consulted.
     */
    private static HashMap<String, Integer> mFavoritesMap;

    /**
     * Converted rows keyed by list position, parent offset included; cleared in changeCursor so
     * entries are not kept across cursors.
     */
    private HashMap<Integer, FileInfo> mFileList = new HashMap<Integer, FileInfo>();

    /**
     * Static local root for the current user's files, rebuilt on each construction; FileInfo
     * appends a file path to it to test whether the file was downloaded.
     */
    private static String localDataPath;

    /**
     * When non-null it fills list position 0, and getFileItem returns it for that position.
     */
    private FileInfo parentFile;

    /**
     * Screen y of the last clicked option button, recorded in onClick before the callback runs so
     * the callback can read it through getY.
     */
    private float mY;

    /**
     * Starts with a null cursor and auto-requery off; rows arrive later through changeCursor. User
     * info must already be stored in the preference, since its directory is read here.
     */
    public NornevikListAdapter(Context context, CallBack listener) {
        super(context, null, false);
        this.mContext = context;
        this.mListener = listener;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFileIconHelper = FileIconHelper.getInstance();
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        localDataPath = Const.PATH_DIR_ROOT + "/" + mUserInfoPref.getUserInfo().getUserDir();
    }

    /**
     * Restores both flags and appends the saved ids to the current list rather than replacing it.
     * Requires a bundle holding the id array written by onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsSelectAll = savedInstanceState.getBoolean(KEY_IS_SELECTALL);
        mIsEditMode = savedInstanceState.getBoolean(KEY_IS_EDITMODE);
        long[] array = savedInstanceState.getLongArray(KEY_SELECTED_ITEMS);
        for (long item : array) {
            mSelectedItems.add(item);
        }
    }

    /**
     * Stores the id list as a primitive long array under the same keys onRestoreInstanceState
     * reads.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_SELECTALL, mIsSelectAll);
        outState.putBoolean(KEY_IS_EDITMODE, mIsEditMode);
        outState.putLongArray(KEY_SELECTED_ITEMS, AndroidUtils
                .toPrimitiveLongArray(mSelectedItems));
    }

    /**
     * Receives option-button clicks; position is the list position, which counts the parent entry
     * when one is shown.
     */
    public interface CallBack {
        public void onViewClick(View v, int position);
    }

    /**
     * Only stores the values; rows show them the next time the list rebinds, for example after
     * notifyDataSetChanged.
     */
    public synchronized void refreshProgress(NornevikContent.Favorites favorites, long progress, int speed) {
        mProgress = progress;
        mCurDownloadFavorites = favorites;
        mDownloadSpeed = speed;
    }

    /**
     * Clears the selection on every real mode change in either direction, so ids picked in one
     * edit session do not carry into the next; passing the current mode does nothing.
     */
    public void setEditMode(boolean isEdit) {
        if (mIsEditMode != isEdit) {
            clearSelect();
            mIsEditMode = isEdit;
            notifyDataSetChanged();
        }
    }

    /**
     * Neither refreshes the view nor clears the position cache; getCount and getItem use the new
     * offset on their next call.
     */
    public void addParent(FileInfo parnet) {
        parentFile = parnet;
    }


    /**
     * Linear search through the id list; callers pass a row's dbId.
     */
    private boolean isSelected(long position) {
        return mSelectedItems.contains(position);
    }

    /**
     * Adds without checking for duplicates, and removeSelectItem removes one occurrence per call.
     */
    public void addSelectItem(long dbId) {
        mSelectedItems.add(dbId);
    }

    /**
     * A primitive long cannot convert to int, so this resolves to ArrayList.remove(Object) and
     * removes the first matching id rather than an index.
     */
    private void removeSelectItem(long dbId) {
        mSelectedItems.remove(dbId);
    }

    /**
     * Returns to include mode with nothing chosen; checkboxes change only after the caller
     * triggers a rebind.
     */
    public void clearSelect() {
        mIsSelectAll = false;
        mSelectedItems.clear();
    }

    /**
     * Switches to exclude mode: the emptied list now means every row counts as selected, and later
     * toggles record the rows the user unchecks.
     */
    public void selectAll() {
        mIsSelectAll = true;
        mSelectedItems.clear();
    }

    public boolean isSelectAll() {
        return mIsSelectAll;
    }

    /**
     * Example: 10 cursor rows in select-all mode with 3 ids unchecked gives 10 - 3 = 7; in include
     * mode it is just the number of ids. The parent entry never counts, and rows that
     * getSelectedItems skips for having a task are still counted here.
     */
    public int getSelectedCount() {
        int totalItemCount = mCursor == null ? 0 : mCursor.getCount();
        return mIsSelectAll ? totalItemCount - mSelectedItems.size() : mSelectedItems.size();
    }

    /**
     * Reads cached entries straight from mFileList and falls back to getFileItem for the rest;
     * cached entries taken this way skip the favorite refresh that getFileItem applies. Needs a
     * cursor to be set.
     */
    public ArrayList<FileInfo> getAllItems() {
        ArrayList<FileInfo> allFiles = new ArrayList<FileInfo>();
        // Loops over list positions of cursor rows only. With a parent entry present, it sits at
        // position 0 and is skipped.
        for (int i = parentFile == null ? 0 : 1; i < mCursor.getCount() + (parentFile == null ? 0 : 1); i++) {
            if (mFileList.containsKey(i)) {
                allFiles.add(mFileList.get(i));
            } else {
                allFiles.add(getFileItem(i));
            }
        }

        return allFiles;
    }

    /**
     * Decides membership by the row id in cursor column 0, then takes the FileInfo at the matching
     * list position. The cursor is moved back to row i at the start of each pass because
     * getFileItem moves the same cursor. Favorite files are left out; in select-all mode, rows
     * whose path is in the activity's task map are left out as well.
     */
    public ArrayList<FileInfo> getSelectedFiles() {
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        for (int i = 0; i < mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            long dbId = mCursor.getLong(0);
            if (mIsSelectAll) {
                if (!mSelectedItems.contains(dbId)
                        && !((MainActivity) mContext).getTaskMap().containsKey(getFileItem(parentFile == null ? i : i + 1).filePath)) {
                    // Whether list position 0 is the back entry decides if cursor row i sits at
                    // list position i + 1 or i.
                    if (getFileItem(0).fileType == FileInfo.DIR_BACK) {
                        if (getFileItem(i + 1).favorite == false)
                            files.add(getFileItem(i + 1));
                    } else {
                        if (getFileItem(i).favorite == false)
                            files.add(getFileItem(i));
                    }
                }
            } else {
                if (mSelectedItems.contains(dbId)) {
                    if (getFileItem(0).fileType == FileInfo.DIR_BACK) {
                        if (getFileItem(i + 1).favorite == false)
                            files.add(getFileItem(i + 1));
                    } else {
                        if (getFileItem(i).favorite == false)
                            files.add(getFileItem(i));
                    }
                }
            }
        }

        return files;
    }

    /**
     * Toggles the row's id and sets the checkbox directly, without a rebind. In select-all mode
     * the checkbox shows the opposite of list membership: removing an id checks the box again and
     * adding one unchecks it. Clicks on the back entry are ignored; position is a list position.
     */
    public void onItemClickInEditMode(View v, int position) {
        FileInfo sFileInfo = getFileItem(position);
        if (sFileInfo.fileType != FileInfo.DIR_BACK) {
            CheckBox sCheckBox = (CheckBox) UiUtilities.getView(v, R.id.cb_file_select);
            if (isSelected(sFileInfo.dbId)) {
                removeSelectItem(sFileInfo.dbId);
                sCheckBox.setChecked(mIsSelectAll ? true : false);
            } else {
                addSelectItem(sFileInfo.dbId);
                sCheckBox.setChecked(mIsSelectAll ? false : true);
            }
        }
    }

    /**
     * Returns the ids that count as selected, in cursor order. Example: rows with ids 5, 6 and 7
     * in select-all mode, with 6 unchecked and 7's path in the task map, gives [5]; in include
     * mode it is the listed ids that exist in the cursor.
     */
    public ArrayList<Long> getSelectedItems() {
        ArrayList<Long> sSelectedItems = new ArrayList<Long>();
        for (int i = 0; i < mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            long dbId = mCursor.getLong(0);
            if (mIsSelectAll) {
                if (!mSelectedItems.contains(dbId)
                        && !((MainActivity) mContext).getTaskMap().containsKey(getFileItem(parentFile == null ? i : i + 1).filePath)) {
                    sSelectedItems.add(dbId);
                }
            } else {
                if (mSelectedItems.contains(dbId)) {
                    sSelectedItems.add(dbId);
                }
            }
        }

        return sSelectedItems;
    }

    /**
     * Clears the cache before the base class swaps cursors, because entries are keyed by position
     * and would otherwise describe rows of the old cursor.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        mFileList.clear();
        super.changeCursor(cursor);
    }

    /**
     * Adds one for the parent entry; returns 0 while the base adapter has no valid cursor.
     */
    @Override
    public int getCount() {
        if (mDataValid && mCursor != null) {
            return parentFile == null ? mCursor.getCount() : mCursor.getCount() + 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the adapter's own cursor moved to the matching row, so the result holds only until
     * the cursor moves again. With a parent set, position 0 gives null, which getFileItem turns
     * into parentFile.
     */
    @Override
    public Object getItem(int position) {
        if (mDataValid && mCursor != null) {
            if (parentFile == null) {
                mCursor.moveToPosition(position);
                return mCursor;
            } else {
                if (position == 0) {
                    return null;
                } else {
                    mCursor.moveToPosition(position - 1);
                    return mCursor;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Cached files get their favorite flag refreshed from the current map on each call; new
     * entries get it during conversion. The parent entry is never cached. When getItem yields null
     * (position 0 with a parent, or invalid data), the result is parentFile, which can itself be
     * null.
     */
    public FileInfo getFileItem(int position) {
        FileInfo sFileInfo;
        if (mFileList.containsKey(position)) {
            sFileInfo = mFileList.get(position);
            if (sFileInfo.fileType == FileInfo.FILE && mFavoritesMap != null) {
                sFileInfo.favorite = mFavoritesMap.containsKey(sFileInfo.nodeId);
            }
        } else {
            Cursor sCursor = (Cursor) getItem(position);
            if (sCursor == null) {
                sFileInfo = parentFile;
            } else {
                sFileInfo = new FileInfo();
                sFileInfo.conversionsToFileInfo(sCursor);
                mFileList.put(position, sFileInfo);
            }
        }
        return sFileInfo;
    }

    /**
     * Replaces the base getView so binding goes by list position, which includes the parent entry,
     * instead of through the cursor overload of bindView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (convertView == null) {
            convertView = newView(mContext, mCursor, parent);
        }
        bindView(convertView, mContext, position);
        return convertView;
    }

    /**
     * Not reached from getView, which binds through the position overload below.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    /**
     * Sets the controls for the current mode first, then the file or folder details, then the
     * badge: a download sign, a favorite star, or none. A null FileInfo leaves the recycled view
     * as it was.
     */
    public void bindView(View view, Context context, int position) {

        final ViewHolder sViewHolder = (ViewHolder) view.getTag();
        FileInfo sFileInfo = getFileItem(position);
        if (sFileInfo != null) {
            if (mIsEditMode) {
                // Listed ids are unchecked in select-all mode and checked otherwise; unlisted ids
                // are checked in select-all mode unless their path has an entry in the activity's
                // task map.
                if (mSelectedItems.contains(sFileInfo.dbId)) {
                    if (mIsSelectAll) {
                        sViewHolder.cbFileSelect.setChecked(false);
                    } else {
                        sViewHolder.cbFileSelect.setChecked(true);
                    }
                } else {
                    if (mIsSelectAll) {
                        if (((MainActivity) mContext).getTaskMap().containsKey(sFileInfo.filePath)) {
                            sViewHolder.cbFileSelect.setChecked(false);
                        } else {
                            sViewHolder.cbFileSelect.setChecked(true);
                        }
                    } else {
                        sViewHolder.cbFileSelect.setChecked(false);
                    }
                }
                sViewHolder.sfl_operation.setVisibility(View.GONE);
                sViewHolder.cbFileSelect.setVisibility(View.VISIBLE);

                // Rows with an entry in the task map keep a disabled checkbox, matching their
                // exclusion from select-all in getSelectedItems.
                if (((MainActivity) mContext).getTaskMap().containsKey(sFileInfo.filePath)) {
                    sViewHolder.cbFileSelect.setEnabled(false);
                } else {
                    sViewHolder.cbFileSelect.setEnabled(true);
                }

            } else {
                // Views are recycled, so every row except the highlighted position is reset here
                // to avoid carrying over a previous row's color.
                if (position != selectItem) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }

                // The adapter handles option clicks itself; the position tag set below tells
                // onClick which row was tapped.
                sViewHolder.ivFileOperation.setOnClickListener(this);
                sViewHolder.ivFileOperation.setVisibility(View.VISIBLE);
                sViewHolder.sfl_operation.setVisibility(View.VISIBLE);
                sViewHolder.cbFileSelect.setVisibility(View.GONE);
            }

            // Runs after the mode branch so that bindDirView can hide the option button and
            // checkbox of the back entry, overriding the visibility just set.
            if (sFileInfo.fileType == FileInfo.FILE) {
                bindFileView(sFileInfo, sViewHolder);
            } else {
                bindDirView(sFileInfo, sViewHolder);
            }

            sViewHolder.ivFileOperation.setTag(position);
            if (sFileInfo.isDownloaded) {
                UiUtilities.setVisibilitySafe(sViewHolder.kb_favorite, View.VISIBLE);
                sViewHolder.kb_favorite.setImageResource(R.drawable.kb_ic_download_sign);
            } else if (sFileInfo.favorite) {
                long totalSize = sFileInfo.fileSize;
                // Progress is shown only when a download is reported and the file size is known,
                // so the percentage below never divides by zero.
                if (mProgress == 0 || totalSize == 0) {
                    sViewHolder.tvFileSize.setText(Common.parseFileSizeWithDecimal(sFileInfo.fileSize));
                    sViewHolder.tvFileModifyTime.setText(Common.formatDate(sFileInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
                } else {
                    // Fetches the favorite record for this row's node id; without a record the row
                    // falls back to size and date.
                    NornevikContent.Favorites sFavorite = NornevikContent.Favorites.checkFavoritesFile(sFileInfo.nodeId);
                    if (sFavorite != null) {
                        // status 1: favorite download in progress
                        if (sFavorite.status == 1) {
                            sViewHolder.tvFileModifyTime.setText(R.string.status_favorites_download_ongoing);
                            // Example: 512000 of 1024000 bytes at 80 KB/s shows "50%    80KB/s";
                            // multiplying before dividing in long arithmetic truncates the
                            // percentage toward zero.
                            sViewHolder.tvFileSize.setText(mProgress * 100 / totalSize + "%    " + mDownloadSpeed + "KB/s");
                        } else {
                            sViewHolder.tvFileSize.setText(Common.parseFileSizeWithDecimal(sFileInfo.fileSize));
                            sViewHolder.tvFileModifyTime.setText(Common.formatDate(sFileInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
                        }
                    } else {
                        sViewHolder.tvFileSize.setText(Common.parseFileSizeWithDecimal(sFileInfo.fileSize));
                        sViewHolder.tvFileModifyTime.setText(Common.formatDate(sFileInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
                    }
                }
                UiUtilities.setVisibilitySafe(sViewHolder.kb_favorite, View.VISIBLE);
                sViewHolder.kb_favorite.setImageResource(R.drawable.kb_ic_favourited_star);
            } else {
                UiUtilities.setVisibilitySafe(sViewHolder.kb_favorite, View.GONE);
            }
        }
    }

    /**
     * Takes effect on the next bind; sets no color by itself.
     */
    public void setSelectItem(int position) {
        this.selectItem = position;
    }

    /**
     * Hides size, date, frame and the progress area for folders; the back entry also loses its
     * option button and checkbox, so it can be neither opened for options nor selected.
     */
    private void bindDirView(FileInfo fileInfo, ViewHolder holder) {
        holder.sfile_progress.setVisibility(View.GONE);
        holder.tvFileSize.setVisibility(View.GONE);
        holder.tvFileModifyTime.setVisibility(View.GONE);
        holder.ivFileFrame.setVisibility(View.GONE);
        holder.tvFileName.setText(fileInfo.fileName);
        if (fileInfo.fileType == FileInfo.DIR_BACK) {
            holder.ivFileOperation.setVisibility(View.GONE);
            holder.cbFileSelect.setVisibility(View.GONE);
        }
        mFileIconHelper.setIcon(fileInfo, holder.ivFileType, holder.ivFileFrame);
    }

    /**
     * Shows upload status when the activity's task map holds this file's path, and size and date
     * otherwise.
     */
    private void bindFileView(FileInfo fileInfo, ViewHolder holder) {
        holder.tvFileName.setText(fileInfo.fileName);

        mFileIconHelper.setIcon(fileInfo, holder.ivFileType, holder.ivFileFrame);
        if (((MainActivity) mContext).getTaskMap()
                .containsKey(fileInfo.filePath))

        {
            //判断当前task是否正在上传
            NornevikContent.Task childTask = ((MainActivity) mContext).getTaskMap().get(fileInfo.filePath);
            NornevikContent.Task currentTask = UploadTask.getInstance().getCurrentTask();

            UiUtilities.setVisibilitySafe(holder.sfile_detail, View.GONE);
            UiUtilities.setVisibilitySafe(holder.sfile_progress, View.VISIBLE);

            // Only the task whose server path matches the uploader's current task shows live
            // values from the activity's mUploadProgress; other tasks show a text state from their
            // own record.
            if (childTask != null && currentTask != null && childTask.serverPath.equals(currentTask.serverPath)) {
                //当前正在上传的任务
                long progress = ((MainActivity) mContext).mUploadProgress.getProgress();
                long totalSize = ((MainActivity) mContext).mUploadProgress.getTotalSize();
                int state = ((MainActivity) mContext).mUploadProgress.getStatus();
                // Example for state 3: 300 of 1200 bytes gives 100 * 300 / 1200 = 25, and a zero
                // total shows 0. State values other than 1, 2 and 3 leave the status text as the
                // recycled view had it.
                if (state == 3) {
                    //正在上传
                    holder.supload_progress.setProgress(totalSize == 0 ? 0 : (int) (100 * progress / totalSize));
                    UiUtilities.setVisibilitySafe(holder.sprogress_status, View.GONE);
                    UiUtilities.setVisibilitySafe(holder.supload_progress, View.VISIBLE);

                } else {
                    UiUtilities.setVisibilitySafe(holder.sprogress_status, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(holder.supload_progress, View.GONE);
                    switch (state) {
                        case 2:
                            holder.sprogress_status.setText(R.string.progress_upload_end);
                            break;
                        case 1:
                            holder.sprogress_status.setText(R.string.progress_upload_prepare);
                            break;
                    }
                }
            } else {
                //不是当前正在上传的任务
                UiUtilities.setVisibilitySafe(holder.sprogress_status, View.VISIBLE);
                UiUtilities.setVisibilitySafe(holder.supload_progress, View.GONE);
                if (childTask != null) {
                    // Values outside 1 to 4 leave the status text unchanged.
                    switch (childTask.state) {
                        case 4:
                            holder.sprogress_status.setText(R.string.progress_upload_fail);
                            break;
                        case 3:
                            holder.sprogress_status.setText(R.string.task_pause);
                            break;
                        case 2:
                            holder.sprogress_status.setText(R.string.progress_retry);
                            break;
                        case 1:
                            holder.sprogress_status.setText(R.string.progress_wait);
                            break;
                    }
                }
            }
        }

        else

        {
            //for file transfer detail
            UiUtilities.setVisibilitySafe(holder.sfile_detail, View.VISIBLE);
            UiUtilities.setVisibilitySafe(holder.sfile_progress, View.GONE);
            // Made visible again because bindDirView hides these views and the row may be recycled
            // from a folder.
            holder.tvFileSize.setVisibility(View.VISIBLE);
            holder.tvFileModifyTime.setVisibility(View.VISIBLE);

            holder.tvFileSize.setText(Common.parseFileSizeWithDecimal(fileInfo.fileSize));
            holder.tvFileModifyTime.setText(Common.formatDate(fileInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Inflates with no parent ViewGroup and stores the child lookups in a ViewHolder tag that
     * bindView reads back. If a lookup throws, the view is returned without a tag.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View sView = null;
        ViewHolder sViewHolder;
        sView = mLayoutInflater.inflate(R.layout.kb_kanboxlist_item, null);
        sViewHolder = new ViewHolder();
        try {
            sViewHolder.ivFileType = (ImageView) UiUtilities.getView(sView, R.id.iv_file_type);
            sViewHolder.ivFileFrame = (ImageView) UiUtilities.getView(sView, R.id.iv_file_frame);
            sViewHolder.tvFileName = (TextView) UiUtilities.getView(sView, R.id.tv_file_name);
            sViewHolder.tvFileSize = (TextView) UiUtilities.getView(sView, R.id.tv_file_size);
            sViewHolder.tvFileModifyTime = (TextView) UiUtilities.getView(sView, R.id.tv_file_modifytime);

            sViewHolder.ivFileOperation = (ImageView) UiUtilities.getView(sView,
                    R.id.iv_file_option);
            sViewHolder.cbFileSelect = (CheckBox) UiUtilities.getView(sView, R.id.cb_file_select);
            sViewHolder.kb_favorite = (ImageView) UiUtilities.getView(sView, R.id.kb_favorite);

            sViewHolder.sprogress_status = (TextView) UiUtilities.getView(sView, R.id.progress_status);
            sViewHolder.sfile_progress = UiUtilities.getView(sView, R.id.file_progress);
            sViewHolder.sfile_detail = UiUtilities.getView(sView, R.id.file_detail);
            sViewHolder.tv_cut_line = (TextView) UiUtilities.getView(sView, R.id.cut_line);
            sViewHolder.sfl_operation = UiUtilities.getView(sView, R.id.fl_operation);
            sViewHolder.supload_progress = (ProgressBar) UiUtilities.getView(sView, R.id.upload_progress);
            sView.setTag(sViewHolder);
        } catch (Throwable e) {
            System.gc();
        }
        return sView;
    }

    /**
     * Value recorded by the most recent option click; 0 before any click.
     */
    public float getY() {
        return mY;
    }

    /**
     * The button's screen position is stored before the callback runs; the tag is the list
     * position set in bindView, and no callback is made when no listener was given.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_file_option:
                int[] sLocation = new int[2];
                v.getLocationOnScreen(sLocation);
                mY = sLocation[1];
                if (v != null) {
                    int position = (Integer) v.getTag();
                    if (mListener != null) {
                        mListener.onViewClick(v, position);
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Child views looked up once per inflated row and reused by bindView and the bind helpers.
     */
    static class ViewHolder {
        ImageView ivFileType;
        ImageView ivFileTypeFrame;
        ImageView ivFileFrame;
        TextView tvFileName;
        TextView tvFileSize;
        TextView tvFileModifyTime;

        ImageView kb_favorite;

        View sfile_progress;
        View sfile_detail;
        TextView sprogress_status;
        TextView tv_cut_line;
        View sfl_operation;
        ProgressBar supload_progress;

        ImageView ivFileOperation;
        CheckBox cbFileSelect;
    }


    /**
     * Replaces the static map shared by all instances and later FileInfo conversions; cached files
     * pick up the new flags through getFileItem on their next bind, since the list is not notified
     * here.
     */
    public void setFavoritesMap(HashMap<String, Integer> map) {
        mFavoritesMap = map;
    }

    /**
     * Row model built from a stored file record. It adds favorite and downloaded flags, node ids
     * and the file type to the icon-loading base fields, and can be written to a Parcel.
     */
    public static class FileInfo extends LoadIconFileInfo implements Parcelable {
        public static final int FILE = 0;
        public static final int DIR = 1;
        /**
         * Type value tested to recognise the back entry, which both selection and binding skip.
         */
        public static final int DIR_BACK = 2012;

        public boolean isDownloaded;

        public String shareId;
        public String nodeId;
        public String parentNodeId;

        public int fileType;

        public boolean favorite;

        /**
         * Every instance built here sets the inherited type to 8; the Parcel constructor reads
         * type from the parcel instead.
         */
        public FileInfo() {
            super();
            this.type = 8;
        }

        /**
         * Fills this instance from the cursor's current row through the content model's restore. A
         * file gets its favorite flag from the static map (left false with no map) and a
         * downloaded flag from comparing the copy under localDataPath with its size; any other
         * type is treated as a directory. Returns null only for a null cursor.
         */
        public FileInfo conversionsToFileInfo(Cursor cursor) {
            if (cursor == null) {
                return null;
            }

            NornevikContent.File sFile = new NornevikContent.File();
            sFile.restore(cursor);

            this.dbId = sFile.mId;
            this.fileType = sFile.fileType;
            this.fileName = sFile.fileName;
            this.filePath = Common.getFileFullPath(sFile.filePath, sFile.fileName);

            this.djangoId = sFile.djangoId;
            this.gcid = sFile.gcid;
            this.fileSize = sFile.fileLength;
            this.modifiedDate = sFile.lastModifyDate;

            this.shareId = sFile.shareId;
            this.hostId = sFile.hostId;
            this.nodeId = sFile.nodeID;
            this.parentNodeId = sFile.parentNodeID;

            if (fileType == FILE) {
                if (mFavoritesMap != null)
                    this.favorite = mFavoritesMap.containsKey(this.nodeId);
                this.isDownloaded = Common.fileIsDownloaded(localDataPath + this.filePath, fileSize);
            } else {
                this.IsDir = true;
                // 0: normal directory, 1: shared directory
                if (this.shareId == null || this.shareId.equals("0")) {
                    this.dirType = 0;
                } else {
                    this.dirType = 1;
                }
            }

            return this;
        }

        /**
         * Unlike the cursor overload, marks every result as a directory of dirType 2 whatever its
         * fileType, and sets neither favorite nor downloaded.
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
            sFileInfo.djangoId = file.djangoId;
            sFileInfo.gcid = file.gcid;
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
         * The task's filePath is the parent directory of the remote path, while serverPath keeps
         * the full remote path; size, ids and date copy across unchanged.
         */
        public NornevikDownload.DownloadTaskInfo conversionsToTaskInfo() {
            NornevikDownload.DownloadTaskInfo sDownloadTaskInfo = new NornevikDownload.DownloadTaskInfo();
            sDownloadTaskInfo.fileName = fileName;
            sDownloadTaskInfo.filePath = Common.getParentPathFromPath(filePath);
            sDownloadTaskInfo.fileLength = fileSize;
            sDownloadTaskInfo.serverPath = filePath;
            sDownloadTaskInfo.djangoId = djangoId;
            sDownloadTaskInfo.gcid = gcid;
            sDownloadTaskInfo.hostId = hostId;
            sDownloadTaskInfo.lastModifyDate = modifiedDate;
            sDownloadTaskInfo.shareId = shareId;

            return sDownloadTaskInfo;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, so a new field has to go at
         * the same place in both. favorite and isDownloaded are not in the parcel and come back
         * false, and the directory fields are not carried either.
         */
        private FileInfo(Parcel in) {
            this.dbId = in.readLong();
            this.type = in.readInt();
            this.fileName = in.readString();
            this.filePath = in.readString();
            this.djangoId = in.readString();
            this.gcid = in.readString();
            this.fileSize = in.readLong();
            this.modifiedDate = in.readLong();
            this.fileType = in.readInt();
            this.shareId = in.readString();
            this.hostId = in.readInt();
            this.nodeId = in.readString();
            this.parentNodeId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.dbId);
            dest.writeInt(this.type);
            dest.writeString(this.fileName);
            dest.writeString(this.filePath);
            dest.writeString(this.djangoId);
            dest.writeString(this.gcid);
            dest.writeLong(this.fileSize);
            dest.writeLong(this.modifiedDate);
            dest.writeInt(this.fileType);
            dest.writeString(this.shareId);
            dest.writeInt(this.hostId);
            dest.writeString(this.nodeId);
            dest.writeString(this.parentNodeId);
        }

        /**
         * Creator the platform calls to rebuild single instances and arrays from a Parcel.
         */
        public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
            @Override
            public FileInfo createFromParcel(Parcel source) {
                return new FileInfo(source);
            }

            @Override
            public FileInfo[] newArray(int size) {
                return new FileInfo[size];
            }
        };
    }
}
