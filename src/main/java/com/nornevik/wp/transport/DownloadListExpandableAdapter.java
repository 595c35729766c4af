/*
 * Feeds an expandable list with up to two groups: tasks still downloading, held as an in-memory
 * list, and finished downloads, read row by row from a database cursor. Group positions are
 * resolved by switch fall-through, so position 0 means the downloaded group whenever the
 * downloading list is empty. getChildrenCount, getChild, the view binders and the selection
 * helpers all share that mapping. Selection is kept as two sets of task ids, one per group, and
 * edit mode shows it as checkboxes. Callers push data through setDownloadingTasks and
 * changeRecordCursor, and the list then calls getGroupView and getChildView to bind rows.
 */
package com.nornevik.wp.transport;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.file.FileListImageLoader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DownloadListExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private List<DownloadTaskModel> mDownloadingTasks;
    /**
     * Owned by the adapter: it is closed when changeRecordCursor replaces it with a different
     * cursor.
     */
    private Cursor mDownloadRecordCursor;

    private boolean mInEditMode;
    /**
     * Task ids (mTaskId) of checked rows in the downloading group; they survive list refreshes
     * until pruned or cleared.
     */
    private Set<Integer> mSelectedDownloadingTaskId;
    private Set<Integer> mSelectedDownloadedTaskId;
    private OnMoreItemClickListener mOnMoreItemClickListener;
    private Context mContext;
    /**
     * Image loading in the bind methods receives this application context instead of the context
     * passed to the constructor.
     */
    private Context mAppContext;
    private View.OnClickListener mOnClickListener;

    public DownloadListExpandableAdapter(Context context) {
        mContext = context;
        mAppContext = mContext.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        // One listener is shared by every downloading row; the row is identified by the view tag
        // that bindDownloadingView sets to the child position.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMoreItemClickListener != null) {
                    // The tag is cast to Integer, so it must have been set by bindDownloadingView
                    // before a click can arrive.
                    mOnMoreItemClickListener.onMoreItemClick(v, (Integer) v.getTag());
                }
            }
        };
        mSelectedDownloadingTaskId = new HashSet<Integer>();
        mSelectedDownloadedTaskId = new HashSet<Integer>();
    }
    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        this.mOnMoreItemClickListener = listener;
        // Registering a listener also leaves edit mode, but the selection sets are not cleared
        // here.
        mInEditMode = false;
    }
    public void setDownloadingTasks(List<DownloadTaskModel> pDownloadTasks, boolean pNeedRefresh) {
        mDownloadingTasks = pDownloadTasks;
        // In edit mode, selections whose tasks left the new list are pruned before any repaint.
        if (inEditMode()) {
            changeSelectedSet();
        }
        // Passing false lets the caller update both data sources and repaint once.
        if (pNeedRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list each call; a null task list gives an empty list, not null.
     */
    public List<FileModel> getOngoingFileModels() {
        List<FileModel> files = new LinkedList<FileModel>();
        if (mDownloadingTasks != null) {
            for (DownloadTaskModel model : mDownloadingTasks) {
                files.add(model.mFileModel);
            }
        }
        return files;
    }

    // Drops selected ids whose tasks are no longer downloading
    private void changeSelectedSet() {
        // A null task list counts as empty, so every downloading selection is dropped.
        List<DownloadTaskModel> tmpList = mDownloadingTasks;
        if (tmpList == null) {
            tmpList = new LinkedList<DownloadTaskModel>();
        }
        Set<Integer> currentDownloadingPaths = new HashSet<Integer>();
        for (DownloadTaskModel model : tmpList) {
            currentDownloadingPaths.add(model.mTaskId);
        }

        // Removal goes through the iterator so the set can shrink while it is being walked; only
        // the downloading set is pruned, never the downloaded one.
        for (Iterator<Integer> iterator = mSelectedDownloadingTaskId.iterator(); iterator.hasNext();) {
            Integer taskId = iterator.next();
            if (!currentDownloadingPaths.contains(taskId)) {
                iterator.remove();
            }
        }
        currentDownloadingPaths.clear();
    }

    public void changeRecordCursor(Cursor cursor, boolean pNeedRefresh) {
        // Passing the cursor already held does nothing, not even a refresh.
        if (mDownloadRecordCursor != cursor) {
            if (mDownloadRecordCursor != null) {
                final Cursor tmpCursor = mDownloadRecordCursor;
                // The field is switched before the old cursor is closed; a null cursor is accepted
                // and makes the downloaded group empty.
                mDownloadRecordCursor = cursor;
                tmpCursor.close();
            } else {
                mDownloadRecordCursor = cursor;
            }
            if (pNeedRefresh) {
                this.notifyDataSetChanged();
            }
        }
    }

    public int getDownloadingCount() {
        return mDownloadingTasks != null && !mDownloadingTasks.isEmpty() ? mDownloadingTasks.size() : 0;
    }

    public boolean isDownloadingEmpty() {
        return getDownloadingCount() == 0;
    }

    public int getDownloadedCount() {
        return mDownloadRecordCursor == null ? 0 : mDownloadRecordCursor.getCount();
    }

    public boolean isDownloadedEmpty() {
        return getDownloadedCount() == 0;
    }

    @Override
    public int getGroupCount() {
        // Example: 3 downloading tasks and no records give 1 group; 3 tasks and 5 records give 2.
        int count = 0;
        if (!isDownloadingEmpty()) {
            count++;
        }
        if (!isDownloadedEmpty()) {
            count++;
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with 3 downloading and 5 records, group 0 yields 3 and group 1 yields 5; with
        // none downloading, group 0 yields 5.
        int childCounts = 0;
        // Group 0 falls through to the downloaded group when nothing is downloading
        switch (groupPosition) {
        case 0:
            if (!isDownloadingEmpty()) {
                childCounts = getDownloadingCount();
                break;
            }
        case 1:
            if (!isDownloadedEmpty()) {
                childCounts = getDownloadedCount();
                break;
            }
        default:
            break;
        }
        return childCounts;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object result = null;
        switch (groupPosition) {
        // Returns the whole task list or the cursor itself, not a copy.
        case 0:
            if (!isDownloadingEmpty()) {
                result = mDownloadingTasks;
                break;
            }
        case 1:
            if (!isDownloadedEmpty()) {
                result = mDownloadRecordCursor;
                break;
            }
        default:
            break;
        }
        return result;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object object = null;
        switch (groupPosition) {
        case 0:
            if (!isDownloadingEmpty() && childPosition < getDownloadingCount()) {
                object = mDownloadingTasks.get(childPosition);
                break;
            }
        case 1:
            if (!isDownloadedEmpty() && childPosition < getDownloadedCount()) {
                // Moves the shared cursor and builds a fresh model on every call, so two calls for
                // the same row return distinct objects.
                mDownloadRecordCursor.moveToPosition(childPosition);
                object = DownloadTaskModel.createModelFromCursor(mDownloadRecordCursor);
                break;
            }
        default:
            break;
        }
        return object;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // ID not fixed
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // Recycled views carry their holder in the tag, so view lookups run only on first
        // inflation.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.kb_file_download_elist_group_item, null);
            holder.tvTitle = (TextView) UiUtil.getView(convertView, R.id.kb_tv_group_title);
            holder.ivSwitch = (ImageView) UiUtil.getView(convertView, R.id.kb_iv_group_switch);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        switch (groupPosition) {
        case 0:
            if (!isDownloadingEmpty()) {
                // The title string is formatted with the group's child count.
                holder.tvTitle.setText(mContext.getString(R.string.download_group_title_downloading,getChildrenCount(groupPosition)));
                break;
            }
        case 1:
            if (!isDownloadedEmpty()) {
                holder.tvTitle.setText(mContext.getString(R.string.download_group_title_downloaded,getChildrenCount(groupPosition)));
            }
            break;
        default:
            break;
        }

        // The switch icon follows the expansion state passed in by the list.
        holder.ivSwitch
                .setImageResource(isExpanded ? R.drawable.kb_iv_group_switch_open : R.drawable.kb_iv_group_switch_close);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.kb_file_download_elist_child_item, null);
            holder.ivFileIcon = (ImageView) UiUtil.getView(convertView, R.id.iv_icon);
            holder.tvFileName = (TextView) UiUtil.getView(convertView, R.id.tv_file_name);
            holder.tvFileInfo = (TextView) UiUtil.getView(convertView, R.id.tv_file_info);
            holder.tvFileSize = (TextView) UiUtil.getView(convertView, R.id.tv_file_size);
            holder.tvLocation = (TextView) UiUtil.getView(convertView, R.id.tv_file_local_path);

            holder.pbProgress = (ProgressBar) UiUtil.getView(convertView, R.id.pb_download_progress);
            holder.rlContainer = (RelativeLayout) UiUtil.getView(convertView, R.id.rl_container);
            holder.ivFileOperation = (ImageView) UiUtil.getView(convertView, R.id.iv_file_option);
            holder.cbFileSelect = (CheckBox) UiUtil.getView(convertView, R.id.cb_file_select);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Uses the same fall-through mapping as getChildrenCount. bindEditModeView runs after the
        // data binding, so its visibility changes override those made by the bind methods.
        switch (groupPosition) {
        case 0: {
            if (!isDownloadingEmpty()) {
                bindDownloadingView(childPosition, holder, getItem(groupPosition, childPosition));
                bindEditModeView(inEditMode(), holder, isChildSelected(groupPosition, childPosition));
                break;
            }
        }
        case 1:
            if (!isDownloadedEmpty()) {
                bindDownloadedView(holder, getItem(groupPosition, childPosition));
                bindEditModeView(inEditMode(), holder, isChildSelected(groupPosition, childPosition));
            }
            break;
        default:
            break;
        }

        return convertView;
    }

    /**
     * A null model leaves the recycled row showing whatever it last held.
     */
    private void bindDownloadingView(int pos, ChildViewHolder pHolder, DownloadTaskModel pModel) {
        if (pModel != null) {
            pHolder.rlContainer.setVisibility(View.VISIBLE);
            pHolder.ivFileOperation.setVisibility(View.VISIBLE);
            pHolder.tvLocation.setVisibility(View.GONE);
            pHolder.tvFileName.setText(pModel.mFileModel.fileName);
            // Each handled status sets the progress bar, size visibility, info text and color, and
            // the action icon. Any other status value leaves those views as a previous binding of
            // the recycled row left them.
            switch (pModel.mStatus) {
            case 0:
                pHolder.pbProgress.setVisibility(View.VISIBLE);
                pHolder.tvFileSize.setVisibility(View.INVISIBLE);
                pHolder.setProgress(pModel);
                pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
                // isBlocking picks between the start icon and the pause icon, each with its own
                // fixed info text.
                if (!pModel.isBlocking) {
                    pHolder.tvFileInfo.setText("等待开始");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_pause);
                } else {
                    pHolder.tvFileInfo.setText("已暂停");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_start);
                }
                break;
            case 3:
                pHolder.pbProgress.setVisibility(View.VISIBLE);
                pHolder.setProgress(pModel);
                pHolder.tvFileSize.setVisibility(View.VISIBLE);
                // Only status 3 shows the size line and replaces the info text with the speed.
                pHolder.setFileSize(pModel);
                pHolder.setDlSpeed(pModel);
                pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
                pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_pause);
                break;
            case 4:
                pHolder.pbProgress.setVisibility(View.VISIBLE);
                pHolder.setProgress(pModel);
                pHolder.tvFileSize.setVisibility(View.INVISIBLE);
                // The size text is computed, but the view stays invisible for status 4.
                pHolder.setFileSize(pModel);
                pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
                if (!pModel.isBlocking) {
                    pHolder.tvFileInfo.setText("等待开始");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_pause);
                } else {
                    pHolder.tvFileInfo.setText("已暂停");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_start);
                }
                break;
            case 7:
                pHolder.pbProgress.setVisibility(View.VISIBLE);
                pHolder.setProgress(pModel);
                pHolder.tvFileSize.setVisibility(View.INVISIBLE);
                // Status 7 colors the info text red and shows the retry icon.
                pHolder.tvFileInfo.setTextColor(Color.RED);
                pHolder.tvFileInfo.setText("网络错误, 传输失败");
                pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_retry);
                break;
            default:
                break;
            }
            // The tag is the position within the downloading list, not the task id, so listeners
            // must resolve it against the current list.
            pHolder.ivFileOperation.setTag(pos);
            pHolder.ivFileOperation.setOnClickListener(mOnClickListener);

            FileListImageLoader.setFileImage(mAppContext, pModel.mFileModel, pHolder.ivFileIcon);
        }
    }

    /**
     * Visibility is reset unconditionally because a recycled row may have been bound as a
     * downloading row before.
     */
    private void bindDownloadedView(ChildViewHolder pHolder, DownloadTaskModel pModel) {
        pHolder.pbProgress.setVisibility(View.GONE);
        pHolder.rlContainer.setVisibility(View.GONE);
        pHolder.ivFileOperation.setVisibility(View.GONE);
        pHolder.tvLocation.setVisibility(View.VISIBLE);
        pHolder.tvFileSize.setVisibility(View.VISIBLE);
        pHolder.tvFileInfo.setVisibility(View.VISIBLE);

        if (pModel != null) {
            pHolder.tvFileName.setText(pModel.mFileModel.fileName);
            pHolder.tvFileSize.setText(CommonUtil.parseFileSizeWithDecimal(pModel.mFileModel.fileLength));
            // The stored modification time is multiplied by 1000 in long arithmetic before
            // formatting; for example 1,500,000,000 becomes 1,500,000,000,000.
            pHolder.tvFileInfo.setText(CommonUtil.formatDate(pModel.mLocalModifiedTime * 1000L, "yyyy-MM-dd HH:mm:ss"));
            pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
            // Shows the local path, which is visible only on downloaded rows.
            pHolder.tvLocation.setText(pModel.mLocalPath.getPath());

            FileListImageLoader.setFileImage(mAppContext, pModel.mFileModel, pHolder.ivFileIcon);
        }
    }

    /**
     * Outside edit mode only the checkbox is hidden, and the other views keep the visibility the
     * bind method gave them; inside edit mode the action icon is replaced by the checkbox.
     */
    private void bindEditModeView(boolean pInEditMode, ChildViewHolder pHolder, boolean bSelected) {
        pHolder.cbFileSelect.setVisibility(pInEditMode ? View.VISIBLE : View.GONE);
        if (pInEditMode) {
            pHolder.rlContainer.setVisibility(View.VISIBLE);
            pHolder.ivFileOperation.setVisibility(View.GONE);
            pHolder.cbFileSelect.setChecked(bSelected);
        }
    }
    private void setEditMode(boolean pIsIn) {
        mInEditMode = pIsIn;
    }
    /**
     * Entering edit mode keeps any existing selection; only finishEditMode clears it.
     */
    public void startEditMode() {
        setEditMode(true);
    }
    public void finishEditMode() {
        // Both sets are emptied before the flag drops, so a later edit session starts with nothing
        // checked.
        mSelectedDownloadingTaskId.clear();
        mSelectedDownloadedTaskId.clear();
        setEditMode(false);
    }
    public boolean inEditMode() {
        return mInEditMode;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Requires a position that maps to an existing item: getItem returns null otherwise, and
     * reading mTaskId would throw.
     */
    public void changeSelectedStatus(int pGroupPos, int pChildPos) {
        Set<Integer> set = getSetInPlace(pGroupPos);
        DownloadTaskModel model = getItem(pGroupPos, pChildPos);
        int taskId = model.mTaskId;
        if (set.contains(taskId)) {
            set.remove(taskId);
        } else {
            set.add(taskId);
        }
    }

    /**
     * The id is written to both group sets, each resolved through getSetInPlace, whichever group
     * actually holds the task. A write aimed at an empty group lands in a throwaway set and is
     * lost.
     */
    public void changedTaskSelectenStatus(DownloadTaskModel task, boolean val) {
        Set<Integer> set = getSetInPlace(0);
        int taskId = task.mTaskId;
        if (!val) {
            set.remove(taskId);
        } else {
            set.add(taskId);
        }
        set = getSetInPlace(1);
        taskId = task.mTaskId;
        if (!val) {
            set.remove(taskId);
        } else {
            set.add(taskId);
        }
    }

    public void selectAll(int pGroupPos) {
        Set<Integer> set = getSetInPlace(pGroupPos);
        set.clear();
        // The bound is re-read on each pass, and for the downloaded group each item is rebuilt
        // from the cursor; the set holds exactly the ids currently shown in that group.
        for (int i = 0; i != getChildrenCount(pGroupPos); i++) {
            DownloadTaskModel model = getItem(pGroupPos, i);
            set.add(model.mTaskId);
        }
    }
    public void unselectAll(int pGroupPos) {
        Set<Integer> set = getSetInPlace(pGroupPos);
        set.clear();
    }
    /**
     * Walks the group in display order, so the result keeps list order rather than set order.
     */
    public List<DownloadTaskModel> getSelectedTasksInList(int pGroupPos) {
        List<DownloadTaskModel> list = new LinkedList<DownloadTaskModel>();
        Set<Integer> set = getSetInPlace(pGroupPos);
        for (int i = 0; i != getChildrenCount(pGroupPos); i++) {
            DownloadTaskModel model = getItem(pGroupPos, i);
            if (set.contains(model.mTaskId)) {
                list.add(model);
            }
        }
        return list;
    }
    /**
     * Uses the same fall-through mapping as the views. For a position with no group it returns a
     * new empty set, so reads find nothing and writes are discarded.
     */
    private Set<Integer> getSetInPlace(int pGroupPos) {
        Set<Integer> set;
        switch (pGroupPos) {
        case 0:
            if (!isDownloadingEmpty()) {
                set = mSelectedDownloadingTaskId;
                break;
            }
        case 1:
            if (!isDownloadedEmpty()) {
                set = mSelectedDownloadedTaskId;
                break;
            }
        default:
            set = new HashSet<Integer>();
            break;
        }
        return set;
    }
    public boolean isChildSelected(int pGroupPos, int pChildPos) {
        DownloadTaskModel model = getItem(pGroupPos, pChildPos);
        // A position with no item reports not selected instead of throwing.
        return model != null ? getSetInPlace(pGroupPos).contains(model.mTaskId) : false;
    }

    public DownloadTaskModel getItem(int groupPosition, int childPosition) {
        return (DownloadTaskModel) getChild(groupPosition, childPosition);
    }

    public int getSelectedCnts() {
        // Sum of both set sizes; an id present in both sets is counted twice.
        return mSelectedDownloadingTaskId.size() + mSelectedDownloadedTaskId.size();
    }
    private final class GroupViewHolder {
        public TextView tvTitle;
        public ImageView ivSwitch;
    }

    private final class ChildViewHolder {
        public RelativeLayout rlContainer;
        public ImageView ivFileIcon;
        public TextView tvFileName;
        public TextView tvFileInfo;
        public TextView tvFileSize;
        public TextView tvLocation;
        public ProgressBar pbProgress;
        public ImageView ivFileOperation;
        public CheckBox cbFileSelect;

        public void setProgress(DownloadTaskModel pModel) {
            // Zero or negative progress clamps to 0. Otherwise the fraction is scaled by 100 and
            // truncated; for example 0.375 gives 37.
            if (pModel.mProgress <= 0.0) {
                pbProgress.setProgress(0);
            } else {
                pbProgress.setProgress((int)(pModel.mProgress * 100.0));
            }
        }
        public void setFileSize(DownloadTaskModel pModel) {
            // The downloaded amount is the progress fraction times the file length, truncated to
            // int; for example 0.5 of 2000 bytes gives 1000, shown as that size over the full
            // size.
            tvFileSize.setText(CommonUtil.parseFileSizeWithDecimal((int) (pModel.mProgress * pModel.mFileModel.fileLength))
                    + " / " + CommonUtil.parseFileSizeWithDecimal(pModel.mFileModel.fileLength));
        }
        public void setDlSpeed(DownloadTaskModel pModel) {
            // Resets the info color as well, because a recycled row may still carry the red error
            // color from status 7.
            tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
            tvFileInfo.setText(CommonUtil.parseFileSizeWithDecimal(pModel.mSpeed) + "/s");
        }
    }

}
