/*
 * Backs a list of favorite files with a database cursor. Each row is converted into a
 * FavoritesInfo, cached by list position in mFavoriteList until the cursor changes, and bound into
 * a ViewHolder-backed row showing name, size, time and a status icon. Progress for the one
 * favorite being downloaded is pushed in through refreshProgress and drawn on the next bind;
 * refreshDataSetChanged merges redraw requests through a Handler message. Edit mode swaps the
 * operation button for a checkbox, and the selection is kept as a list of database ids whose
 * meaning inverts when select-all is on. Edit state survives recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.nornevik.wp.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesListAdapter extends CursorAdapter implements Handler.Callback,
        View.OnClickListener {

    private static final String TAG = FavoritesListAdapter.class
            .getSimpleName();

    private static final String KEY_IS_EDITMODE = "is_editmode";
    private static final String KEY_IS_SELECTALL = "is_selectall";
    private static final String KEY_SELECTED_ITEMS = "selecteditems";
    /**
     * Message code posted by refreshDataSetChanged and handled in handleMessage.
     */
    private static final int MSG_REFRESH = 10001;

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private FileIconHelper mFileIconHelper;
    private CallBack mListener;
    private boolean mIsEditMode;
    private boolean mIsSelectAll;
    /**
     * Database ids of tapped rows. When mIsSelectAll is false these are the selected rows; when it
     * is true they are the rows excluded from the selection.
     */
    private ArrayList<Long> mSelectedItems = new ArrayList<Long>();
    private HashMap<Integer, FavoritesInfo> mFileList = new HashMap<Integer, FavoritesInfo>();
    /**
     * Converted rows keyed by list position. changeCursor clears it because the same positions
     * then refer to different rows.
     */
    private HashMap<Integer, FavoritesInfo> mFavoriteList = new HashMap<Integer, FavoritesInfo>();
    /**
     * Once set, getItem reserves position 0 (returning null for it) and reads cursor row
     * position-1 for every other position.
     */
    private FavoritesInfo parentFile;
    /**
     * A Handler created with no Looper argument binds to the thread that builds the adapter, so
     * refresh messages are handled on that thread.
     */
    Handler mHandler = new Handler(this);
    /**
     * Static, so each new adapter overwrites the per-user root for all instances.
     */
    private static String localDataPath;
    /**
     * Together with mProgress and mDownloadSpeed, this holds the state of the single favorite
     * currently downloading. Only the row whose dbId equals its mId shows that progress.
     */
    private NornevikContent.Favorites mCurDownloadFavorites;
    private long mProgress;
    private int mDownloadSpeed;
    /**
     * When true, rows in STATE_CHANGE are drawn as waiting instead of changed.
     */
    private boolean mFavoritesDownlaods = false;

    public static interface CallBack {
        public void onViewClick(View view, int position);
    }

    public FavoritesListAdapter(Context context, CallBack listener) {
        // Starts with no cursor and no auto-requery. Rows arrive later through changeCursor.
        super(context, null, false);
        mContext = context;
        mListener = listener;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFileIconHelper = FileIconHelper.getInstance();
        UserInfoPreference mUserInfoPref = NornevikAppRuntime.getInstance()
                .getUserInfoPreference();
        localDataPath = Const.PATH_DIR_ROOT + "/"
                + mUserInfoPref.getUserInfo().getUserDir();
    }

    public void setFavoritesDownloads(boolean start) {
        mFavoritesDownlaods = start;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Expects a bundle written by onSaveInstanceState. getLongArray returns null for a missing
        // key, which the loop below would not survive. Restored ids are appended to the current
        // list, not substituted for it.
        mIsSelectAll = savedInstanceState.getBoolean(KEY_IS_SELECTALL);
        mIsEditMode = savedInstanceState.getBoolean(KEY_IS_EDITMODE);
        long[] lIds = savedInstanceState.getLongArray(KEY_SELECTED_ITEMS);
        for (long lid : lIds) {
            mSelectedItems.add(lid);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_SELECTALL, mIsSelectAll);
        outState.putBoolean(KEY_IS_EDITMODE, mIsEditMode);
        outState.putLongArray(KEY_SELECTED_ITEMS,
                AndroidUtils.toPrimitiveLongArray(mSelectedItems));
    }

    /**
     * Only stores the values. Nothing is redrawn until the next bindView, for example after
     * refreshDataSetChanged.
     */
    public synchronized void refreshProgress(
            NornevikContent.Favorites downloadFavorites, long progress) {
        mProgress = progress;
        mCurDownloadFavorites = downloadFavorites;
    }

    public synchronized void refreshProgress(
            NornevikContent.Favorites downloadFavorites, long progress,
            int downloadSpeed) {
        mProgress = progress;
        mCurDownloadFavorites = downloadFavorites;
        mDownloadSpeed = downloadSpeed;
    }

    /**
     * Uses the cached entry for each cursor position, or converts the row. Rows that fail to
     * convert are skipped, so the result can be shorter than the cursor count. mCursor must be
     * non-null.
     */
    public ArrayList<FavoritesInfo> getAllItems() {
        ArrayList<FavoritesInfo> allFiles = new ArrayList<FavoritesInfo>();
        for (int i = 0; i < mCursor.getCount(); i++) {
            if (mFavoriteList.containsKey(i)) {
                allFiles.add(mFavoriteList.get(i));
            } else {
                FavoritesInfo sfinfo = getFavoriteItem(i);
                if (sfinfo != null) {
                    allFiles.add(sfinfo);
                }
            }
        }
        return allFiles;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        mFavoriteList.clear();
        super.changeCursor(cursor);
    }

    @Override
    public int getCount() {
        // mDataValid is false once the cursor has been invalidated; the list then reports no rows.
        if (mDataValid && mCursor != null) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the shared mCursor moved to the row, not a copy. It returns null when data is
        // invalid, or for position 0 while parentFile is set. For example, with a parent set,
        // position 3 reads cursor row 2.
        Cursor cursor = null;
        if (mDataValid && mCursor != null) {
            if (parentFile == null) {
                mCursor.moveToPosition(position);
                cursor = mCursor;
            } else {
                if (position != 0) {
                    mCursor.moveToPosition(position - 1);
                    cursor = mCursor;
                }
            }
        }
        return cursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        ViewHolder sViewHolder = (ViewHolder) view.getTag();
        FavoritesInfo sFavoriteInfo = getFavoriteItem(position);

        if (sFavoriteInfo != null) {
            // In edit mode, the checkbox shows membership in mSelectedItems XOR mIsSelectAll. For
            // example, after selectAll a tapped row's id is added to the list and the row appears
            // unchecked.
            if (mIsEditMode) {
                // Detaching the listener keeps operation-button clicks from reaching the CallBack
                // while rows are being selected.
                sViewHolder.ivFileOperation.setOnClickListener(null);
                if (mSelectedItems.contains(sFavoriteInfo.dbId)) {
                    sViewHolder.cbFileSelect.setChecked(!mIsSelectAll);
                } else {
                    sViewHolder.cbFileSelect.setChecked(mIsSelectAll);
                }
                sViewHolder.sfl_operation.setVisibility(View.GONE);
                sViewHolder.cbFileSelect.setVisibility(View.VISIBLE);
            } else {
                sViewHolder.ivFileOperation.setOnClickListener(this);
                sViewHolder.sfl_operation.setVisibility(View.VISIBLE);
                sViewHolder.cbFileSelect.setVisibility(View.GONE);
            }
            // onClick reads this Integer back to report which row was tapped.
            sViewHolder.ivFileOperation.setTag(position);
            bindFileView(sFavoriteInfo, sViewHolder);
        }

    }

    private void bindFileView(FavoritesInfo favoriteInfo, ViewHolder holder) {
        holder.tvFileName.setText(favoriteInfo.fileName);
        holder.tvFileSize.setText(Common
                .parseFileSizeWithDecimal(favoriteInfo.fileSize));
        // modifiedDate is multiplied by 1000 before formatting, so it is treated as seconds.
        holder.tvFileModifyTime.setText(Common.formatDate(
                favoriteInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
        mFileIconHelper.setIcon(favoriteInfo, holder.ivFileType,
                holder.ivFileFrame);
        int status = favoriteInfo.status;
        Log.debug(TAG, "status" + status);
        switch (status) {
        case NornevikContent.Favorites.STATE_ONGOING: {
            Log.debug(TAG, "Favorites.STATE_ONGOING =" + NornevikContent.Favorites.STATE_ONGOING);
            holder.tvFileModifyTime.setText(R.string.status_favorites_download_ongoing);
            long totalSize = favoriteInfo.fileSize;
            // mProgress belongs only to the favorite currently downloading. Any other ongoing row
            // resets the shared value to 0 and shows no size text.
            if (mCurDownloadFavorites == null
                    || mCurDownloadFavorites.mId != favoriteInfo.dbId) {
                mProgress = 0l;
            }
            if (mProgress == 0l || totalSize == 0l) {
                holder.tvFileSize.setText("");
            } else {
                // Integer percentage. For example, 512000 of 2048000 bytes gives 25, shown as "25%
                // <speed>KB/s". The zero check above keeps totalSize from being a divisor of 0.
                holder.tvFileSize.setText(mProgress * 100l / totalSize
                        + "%    " + mDownloadSpeed + "KB/s");
            }
            holder.tvFileSize.setVisibility(View.VISIBLE);
            holder.ivFavoriteIco.setImageResource(R.drawable.kb_ic_favorite_star);
            break;
        }
        case NornevikContent.Favorites.STATE_WAIT:
            Log.debug(TAG, "Favorites.STATE_WAIT =" + NornevikContent.Favorites.STATE_WAIT);
            holder.tvFileModifyTime.setText(R.string.status_favorites_download_wait);
            holder.tvFileSize.setVisibility(View.GONE);
            holder.ivFavoriteIco.setImageResource(R.drawable.kb_ic_favorite_star);
            break;
        case NornevikContent.Favorites.STATE_CHANGE:
            Log.debug(TAG, "Favorites.STATE_CHANGE =" + NornevikContent.Favorites.STATE_CHANGE);
            holder.tvFileSize.setVisibility(View.GONE);
            // While favorites are being downloaded, a changed file is shown as waiting with the
            // plain star icon.
            if (mFavoritesDownlaods) {
                holder.tvFileModifyTime.setText(R.string.status_favorites_download_wait);
                holder.ivFavoriteIco.setImageResource(R.drawable.kb_ic_favorite_star);
            } else {
                holder.tvFileModifyTime.setText(R.string.status_favorites_download_change);
                holder.ivFavoriteIco.setImageResource(R.drawable.kb_ic_favorite_change);
            }
            break;
        case NornevikContent.Favorites.STATE_CANCEL:
            Log.debug(TAG, "Favorites.STATE_CANCEL =" + NornevikContent.Favorites.STATE_CANCEL);
            holder.tvFileModifyTime.setText(R.string.status_favorites_download_cancel);
            holder.tvFileSize.setVisibility(View.GONE);
            holder.ivFavoriteIco.setImageResource(R.drawable.kb_ic_favorite_star);
            break;
        default:
            Log.debug(TAG, "default =" + status);
            holder.tvFileSize.setText(Common
                    .parseFileSizeWithDecimal(favoriteInfo.fileSize));
            holder.tvFileModifyTime.setText(Common.formatDate(
                    favoriteInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tvFileSize.setVisibility(View.VISIBLE);
            // With no download state, the download sign is shown when fileIsDownloaded finds the
            // file under the user's localDataPath at the recorded size.
            if (Common.fileIsDownloaded(localDataPath + favoriteInfo.filePath,
                    favoriteInfo.fileSize)) {
                holder.ivFavoriteIco.setImageResource(R.drawable.kb_ic_download_sign);
            } else {
                holder.ivFavoriteIco.setImageResource(R.drawable.kb_ic_favorite_star);
            }
            break;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent. The child views are looked up once and kept in the tag so
        // bindView avoids further lookups.
        View sView = mLayoutInflater.inflate(R.layout.kb_favoriteslist_item,
                null);
        ViewHolder sViewHolder = new ViewHolder();
        sViewHolder.ivFileType = (ImageView) UiUtilities.getView(sView,
                R.id.iv_file_type);
        sViewHolder.ivFileFrame = (ImageView) UiUtilities.getView(sView,
                R.id.iv_file_frame);
        sViewHolder.tvFileName = (TextView) UiUtilities.getView(sView,
                R.id.tv_file_name);
        sViewHolder.tvFileSize = (TextView) UiUtilities.getView(sView,
                R.id.tv_file_size);
        sViewHolder.tvFileModifyTime = (TextView) UiUtilities.getView(sView,
                R.id.tv_file_modifytime);
        sViewHolder.ivFileOperation = (ImageView) UiUtilities.getView(sView,
                R.id.iv_file_option);
        sViewHolder.cbFileSelect = (CheckBox) UiUtilities.getView(sView,
                R.id.cb_file_select);
        sViewHolder.ivFavoriteIco = (ImageView) UiUtilities.getView(sView,
                R.id.iv_favorite_ico);
        sViewHolder.tvCutLine = (TextView) UiUtilities.getView(sView,
                R.id.cut_line);
        sViewHolder.sfl_operation = UiUtilities.getView(sView,
                R.id.fl_operation);
        sView.setTag(sViewHolder);
        return sView;
    }

    /**
     * Flat copy of one favorites database row. The public constructor fixes type to 8.
     */
    public static class FavoritesInfo extends LoadIconFileInfo implements
            Parcelable {

        public long fileSize;
        public int status;
        public String nodeId;
        public String parentPath;
        public boolean isUploaded;

        public boolean isUploaded() {
            return isUploaded;
        }

        public void setUploaded(boolean isUploaded) {
            this.isUploaded = isUploaded;
        }

        public boolean isUploading;

        public boolean isUploading() {
            return isUploading;
        }

        public void setUploading(boolean isUploading) {
            this.isUploading = isUploading;
        }

        /**
         * Returns null when getContent yields null. Otherwise filePath is joined from parentPath
         * and fileName.
         */
        public static FavoritesInfo conversionsToFavoritesInfo(Cursor cursor) {
            NornevikContent.Favorites sfavorites = NornevikContent.Favorites.getContent(cursor,
                    NornevikContent.Favorites.class);
            FavoritesInfo sFavoritesInfo = null;
            if (sfavorites == null) {
                sFavoritesInfo = null;
            } else {
                sFavoritesInfo = new FavoritesInfo();
                sFavoritesInfo.dbId = sfavorites.mId;
                sFavoritesInfo.gcid = sfavorites.gcid;
                sFavoritesInfo.djangoId = sfavorites.djangoid;
                sFavoritesInfo.parentPath = sfavorites.parentPath;
                sFavoritesInfo.fileName = sfavorites.fileName;
                sFavoritesInfo.modifiedDate = sfavorites.dateTime;
                sFavoritesInfo.fileSize = sfavorites.fileSize;
                sFavoritesInfo.status = sfavorites.status;
                sFavoritesInfo.nodeId = sfavorites.nodeId;
                sFavoritesInfo.hostId = sfavorites.hostId;
                sFavoritesInfo.filePath = AndroidUtils.makePath(
                        sFavoritesInfo.parentPath, sFavoritesInfo.fileName);
            }
            return sFavoritesInfo;
        }

        public FavoritesInfo() {
            super();
            type = 8;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the private Parcel constructor field for field. isUploaded and
         * isUploading are not written, so unparcelled items come back with both false.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(dbId);
            dest.writeString(gcid);
            dest.writeString(djangoId);
            dest.writeString(parentPath);
            dest.writeString(fileName);
            dest.writeLong(modifiedDate);
            dest.writeLong(fileSize);
            dest.writeInt(status);
            dest.writeString(nodeId);
            dest.writeInt(hostId);
            dest.writeString(filePath);
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them.
         */
        private FavoritesInfo(Parcel in) {
            dbId = in.readLong();
            gcid = in.readString();
            djangoId = in.readString();
            parentPath = in.readString();
            fileName = in.readString();
            modifiedDate = in.readLong();
            fileSize = in.readLong();
            status = in.readInt();
            nodeId = in.readString();
            hostId = in.readInt();
            filePath = in.readString();
        }

        public static final Parcelable.Creator<FavoritesInfo> CREATOR = new Parcelable.Creator<FavoritesInfo>() {
            @Override
            public FavoritesInfo createFromParcel(Parcel source) {
                return new FavoritesInfo(source);
            }

            @Override
            public FavoritesInfo[] newArray(int size) {
                return new FavoritesInfo[size];
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_file_option:
            if (v != null) {
                // The tag is the Integer position set in bindView, so the callback gets the list
                // position, not a database id.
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

    public void refreshDataSetChanged() {
        // Removing any pending refresh first merges a burst of calls into a single
        // notifyDataSetChanged.
        mHandler.removeMessages(MSG_REFRESH);
        mHandler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_REFRESH:
            notifyDataSetChanged();
            break;

        default:
            break;
        }
        return false;
    }

    public void clearSelect() {
        mIsSelectAll = false;
        mSelectedItems.clear();
    }

    /**
     * Changing mode always clears the selection and redraws; setting the current mode again does
     * nothing.
     */
    public void setEditMode(boolean editMode) {
        if (mIsEditMode != editMode) {
            clearSelect();
            mIsEditMode = editMode;
            notifyDataSetChanged();
        }
    }

    public void addParent(FavoritesInfo parnet) {
        this.parentFile = parnet;
    }

    /**
     * The argument is a database id, matched against mSelectedItems.
     */
    private boolean isSelected(long position) {
        return mSelectedItems.contains(position);
    }

    public void addSelectItem(long dbId) {
        mSelectedItems.add(dbId);
    }

    private void removeSelectItem(long dbId) {
        // The long argument is boxed to Long, so ArrayList.remove(Object) removes by value, not by
        // index.
        mSelectedItems.remove(dbId);
    }

    public int getSelectedCount() {
        int cursorCount = null == mCursor ? 0 : mCursor.getCount();
        // Under select-all, the count is rows minus exclusions. For example, 10 rows, select all,
        // then 2 taps gives 8.
        return mIsSelectAll ? cursorCount - mSelectedItems.size()
                : mSelectedItems.size();
    }

    public boolean isSelectAll() {
        return mIsSelectAll;
    }

    public void selectAll() {
        // Select-all starts with an empty exclusion list, so every row counts as selected.
        mIsSelectAll = true;
        mSelectedItems.clear();
    }

    public ArrayList<FavoritesInfo> getSelectedItems() {
        ArrayList<FavoritesInfo> sSelectedItems = new ArrayList<FavoritesInfo>();
        // Applies the same inversion rule as getSelectedCount to each cursor row. mCursor must be
        // non-null.
        for (int i = 0; i < mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            FavoritesInfo sFileInfo = getFavoriteItem(i);
            if (mIsSelectAll) {
                if (!mSelectedItems.contains(sFileInfo.dbId)) {
                    sSelectedItems.add(sFileInfo);
                }
            } else {
                if (mSelectedItems.contains(sFileInfo.dbId)) {
                    sSelectedItems.add(sFileInfo);
                }
            }
        }
        return sSelectedItems;
    }

    public FavoritesInfo getFavoriteItem(int position) {
        FavoritesInfo sFavoriteInfo = null;
        // A row is cached only when conversion succeeds, so a row that fails is converted again on
        // every call.
        if (mFavoriteList.containsKey(position)) {
            sFavoriteInfo = mFavoriteList.get(position);
        } else {
            Cursor sCursor = (Cursor) getItem(position);
            sFavoriteInfo = FavoritesInfo
                    .conversionsToFavoritesInfo(sCursor);
            if (sFavoriteInfo != null) {
                mFavoriteList.put(position, sFavoriteInfo);
            }
        }
        return sFavoriteInfo;
    }

    /**
     * Toggles the row's id and sets its checkbox by the same XOR rule as bindView, so the box
     * updates without a rebind.
     */
    public void onItemClickInEditMode(View view, int position) {
        FavoritesInfo sFileInfo = getFavoriteItem(position);
        CheckBox sCheckBox = UiUtilities.getView(view, R.id.cb_file_select);
        if (isSelected(sFileInfo.dbId)) {
            removeSelectItem(sFileInfo.dbId);
            sCheckBox.setChecked(mIsSelectAll);
        } else {
            addSelectItem(sFileInfo.dbId);
            sCheckBox.setChecked(!mIsSelectAll);
        }
    }

    static class ViewHolder {
        ImageView ivFileType;
        ImageView ivFileFrame;
        TextView tvFileName;
        TextView tvFileSize;
        ImageView ivFileOperation;
        CheckBox cbFileSelect;
        TextView tvFileModifyTime;
        ImageView ivFavoriteIco;
        TextView tvCutLine;
        View sfl_operation;
        ImageView ivFileTypeFrame;
    }

}
