/*
 * Feeds an Android expandable list with up to two groups: file uploads still in progress, taken
 * from a task list, and finished uploads, read row by row from a database cursor. The group and
 * child positions are resolved by switch statements that fall through, so when nothing is
 * uploading, position 0 maps to the finished group. Row views are built through holder objects and
 * filled by separate bind steps for each group, with an edit-mode step applied last. Selection is
 * kept as sets of target paths per group rather than positions, so it survives list refreshes.
 * Clicks on a row's operation icon are passed to an OnMoreItemClickListener.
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

public class UploadListExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the application context, not the caller's, so the adapter does not keep an activity
     * alive; it is used for strings, colours and resources.
     */
    private Context mContext;
    private Context mAppContext;

    private LayoutInflater mInflater;

    private OnMoreItemClickListener mOnMoreItemClickListener;
    private List<DownloadTaskModel> mUploadingTasks;
    private Cursor mUploadRecordCursor;

    private View.OnClickListener mOnClickListener;

    private Set<String> mSelectedUploadingPath;
    private Set<String> mSelectedUploadedPath;
    private boolean mInEditMode;

    public UploadListExpandableAdapter(Context context) {
        mContext = context.getApplicationContext();
        mAppContext = mContext.getApplicationContext();
        // The inflater is built from the caller's context, so layouts are inflated with that
        // context's theme.
        mInflater = LayoutInflater.from(context);

        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the child position set in bindUploadingView; only uploading rows get
                // this listener, so the position always refers to the uploading group.
                if (mOnMoreItemClickListener != null) {
                    mOnMoreItemClickListener.onMoreItemClick(v, (Integer)v.getTag());
                }
            }
        };

        mSelectedUploadingPath = new HashSet<String>();
        mSelectedUploadedPath = new HashSet<String>();
    }

    /**
     * Also turns edit mode off; the selection sets are left as they are.
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener listener){
        mOnMoreItemClickListener = listener;
        mInEditMode = false;
    }

    /**
     * In edit mode the uploading selection is pruned to match the new list; pass pNeedRefresh as
     * false to batch several updates before one redraw.
     */
    public void setUploadingTasks(List<DownloadTaskModel> pUploadTasks, boolean pNeedRefresh) {
        mUploadingTasks = pUploadTasks;

        if (inEditMode()) {
            changeSelectedSet();
        }

        if (pNeedRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list each call, in task order, and an empty list when no tasks are set.
     */
    public List<FileModel> getOngoingFileModels() {
        List<FileModel> files = new LinkedList<FileModel>();
        if (mUploadingTasks != null) {
            for (DownloadTaskModel model : mUploadingTasks) {
                files.add(model.mFileModel);
            }
        }
        return files;
    }

    /**
     * Only the uploading selection is pruned here. For example, if paths a and b are selected and
     * the new list holds only b and c, the selection becomes just b. A null task list clears every
     * uploading selection.
     */
    private void changeSelectedSet() {
        List<DownloadTaskModel> tmpList = mUploadingTasks;
        if (tmpList == null) {
            tmpList = new LinkedList<DownloadTaskModel>();
        }

        // drop selected paths that are no longer uploading
        Set<String> currentUploadingPaths = new HashSet<String>();
        for (DownloadTaskModel model : tmpList) {
            currentUploadingPaths.add(model.getTargetFullPath());
        }

        Iterator<String> iterator = mSelectedUploadingPath.iterator();
        while (iterator.hasNext()) {
            String path =  iterator.next();
            if (!currentUploadingPaths.contains(path)) {
                iterator.remove();
            }
        }
        currentUploadingPaths.clear();
    }

    /**
     * Passing the cursor already held does nothing, so it is neither closed nor redrawn. Otherwise
     * the old cursor is closed after the field points at the new one; null is accepted and makes
     * the finished group empty.
     */
    public void changeRecordCursor(Cursor cursor, boolean pNeedRefresh) {
        if (mUploadRecordCursor != cursor) {
            if (mUploadRecordCursor != null) {
                Cursor tmpCursor = mUploadRecordCursor;
                mUploadRecordCursor = cursor;
                tmpCursor.close();
            } else {
                mUploadRecordCursor = cursor;
            }

            if (pNeedRefresh) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null list and an empty list both count as zero uploading tasks.
     */
    public int getUploadingCount() {
        if (mUploadingTasks == null || mUploadingTasks.isEmpty()) {
            return 0;
        }else {
            return mUploadingTasks.size();
        }
    }

    public boolean isUploadingEmpty() {
        return getUploadingCount() == 0 ? true : false;
    }

    public int getUploadedCount() {
        return mUploadRecordCursor == null ? 0 : mUploadRecordCursor.getCount();
    }

    public boolean isUploadedEmpty() {
        return getUploadedCount() == 0 ? true: false;
    }

    @Override
    public int getGroupCount() {
        int count = 0;
        if (!isUploadingEmpty()) {
            count++;
        }
        if (!isUploadedEmpty()) {
            count++;
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count;
        // group 0 falls through to the uploaded records when nothing is uploading
        switch (groupPosition) {
            case 0:
                if (!isUploadingEmpty()) {
                    count = getUploadingCount();
                    break;
                }
            case 1:
                if (!isUploadedEmpty()) {
                    count = getUploadedCount();
                    break;
                }
            default:
                count = 0;
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object group;
        switch (groupPosition) {
            case 0:
                if (!isUploadingEmpty()) {
                    group = mUploadingTasks;
                    break;
                }
            case 1:
                if (!isUploadedEmpty()) {
                    group = mUploadRecordCursor;
                    break;
                }
            default:
                group = null;
                break;
        }
        return group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child;
        switch (groupPosition) {
            case 0:
                if (!isUploadingEmpty() && childPosition < getUploadingCount()) {
                    child = mUploadingTasks.get(childPosition);
                    break;
                }
            case 1:
                if (!isUploadedEmpty() && childPosition < getUploadedCount()) {
                    // This moves the shared cursor, so each call changes its position; a new model
                    // is built from that row every time.
                    mUploadRecordCursor.moveToPosition(childPosition);
                    child = DownloadTaskModel.createModelFromCursor(mUploadRecordCursor);
                    break;
                }
            default:
                child = null;
                break;
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // The holder is stored in the view's tag so recycled views skip the lookups.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.kb_file_upload_elist_group_item, null);
            holder.tvTitle = (TextView) UiUtil.getView(convertView, R.id.kb_tv_group_title);
            holder.ivSwitch = (ImageView) UiUtil.getView(convertView, R.id.kb_iv_group_switch);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // When nothing is uploading, case 0 falls into case 1, so the first header shows the
        // finished title. Each title is a format string filled with that group's child count.
        switch (groupPosition) {
            case 0:
                if (!isUploadingEmpty()) {
                    holder.tvTitle.setText(mContext.getString(R.string.upload_group_title_uploading,
                            getChildrenCount(groupPosition)));
                    break;
                }
            case 1:
                if (!isUploadedEmpty()) {
                    holder.tvTitle.setText(mContext.getString(R.string.upload_group_title_uploaded,
                            getChildrenCount(groupPosition)));
                }
                break;
            default:
                break;
        }
        // The arrow icon follows the expanded state on every bind, because recycled headers keep
        // the previous icon.
        holder.ivSwitch
                .setImageResource(isExpanded ? R.drawable.kb_iv_group_switch_open
                        : R.drawable.kb_iv_group_switch_close);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.kb_file_upload_elist_child_item, null);
            holder.ivFileIcon = (ImageView) UiUtil.getView(convertView, R.id.iv_icon);
            holder.tvFileName = (TextView) UiUtil.getView(convertView, R.id.tv_file_name);
            holder.tvFileInfo = (TextView) UiUtil.getView(convertView, R.id.tv_file_info);
            holder.tvFileSize = (TextView) UiUtil.getView(convertView, R.id.tv_file_size);
            holder.tvLocation = (TextView) UiUtil.getView(convertView, R.id.tv_file_local_path);
            holder.pbProgress = (ProgressBar) UiUtil.getView(convertView, R.id.pb_upload_progress);

            holder.rlContainer = (RelativeLayout) UiUtil.getView(convertView, R.id.rl_container);
            holder.ivFileOperation = (ImageView) UiUtil.getView(convertView, R.id.iv_file_option);
            holder.cbFileSelect = (CheckBox) UiUtil.getView(convertView,
                    R.id.cb_file_select);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Edit-mode binding runs after the row binding on purpose, because it overrides the
        // operation icon and container visibility that the row binding set.
        switch (groupPosition) {
            case 0:
                if (!isUploadingEmpty() ) {
                    bindUploadingView(childPosition, holder, getItem(groupPosition, childPosition));
                    bindEditModeView(inEditMode(), holder, isChildSelected(groupPosition, childPosition));
                    break;
                }
            case 1:
                if (!isUploadedEmpty()) {
                    bindUploadedView(holder, getItem(groupPosition, childPosition));
                    bindEditModeView(inEditMode(), holder, isChildSelected(groupPosition, childPosition));
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * A null model leaves the recycled view as it was bound before. Each branch sets the progress
     * bar, size and info text for one status value. A status outside 0, 3, 4 and 7 sets only the
     * name, tag, listener and icon.
     */
    private void bindUploadingView(int pos, ChildViewHolder pHolder, DownloadTaskModel pModel) {
        if (pModel != null) {
            pHolder.rlContainer.setVisibility(View.VISIBLE);
            pHolder.ivFileOperation.setVisibility(View.VISIBLE);
            pHolder.tvLocation.setVisibility(View.GONE);
            pHolder.tvFileName.setText(pModel.mFileModel.fileName);
            switch (pModel.mStatus) {
            case 0:
                pHolder.pbProgress.setVisibility(View.VISIBLE);
                pHolder.tvFileSize.setVisibility(View.INVISIBLE);
                pHolder.setProgress(pModel);
                // In this status the size text is hidden, and the info text and operation icon
                // depend on whether the task is blocked.
                pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
                if (pModel.isBlocking) {
                    pHolder.tvFileInfo.setText("已暂停");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_start);
                } else {
                    pHolder.tvFileInfo.setText("等待开始");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_pause);
                }
                break;
            case 3:
                pHolder.pbProgress.setVisibility(View.VISIBLE);
                // This is the only branch that shows the size and writes the speed into the info
                // line.
                pHolder.setProgress(pModel);

                pHolder.tvFileSize.setVisibility(View.VISIBLE);
                pHolder.setFileSize(pModel);
                pHolder.setDlSpeed(pModel);
                pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));

                pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_pause);
                break;
            case 4:
                pHolder.pbProgress.setVisibility(View.VISIBLE);
                pHolder.setProgress(pModel);
                pHolder.tvFileSize.setVisibility(View.INVISIBLE);
                // The size text is filled in but kept invisible here.
                pHolder.setFileSize(pModel);
                pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));

                if (pModel.isBlocking) {
                    pHolder.tvFileInfo.setText("已暂停");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_start);
                } else {
                    pHolder.tvFileInfo.setText("等待开始");
                    pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_pause);
                }

                break;
            case 7:
                pHolder.pbProgress.setVisibility(View.VISIBLE);;
                pHolder.setProgress(pModel);
                pHolder.tvFileSize.setVisibility(View.INVISIBLE);
                // Red text marks the failed row; the other branches reset the colour because rows
                // are recycled.
                pHolder.tvFileInfo.setTextColor(Color.RED);
                pHolder.tvFileInfo.setText("网络错误, 传输失败");
                pHolder.ivFileOperation.setImageResource(R.drawable.kb_ib_file_switch_btn_retry);
                break;
            default:
                break;
            }
            // The position goes into the tag so the shared click listener can report which row was
            // clicked without a listener per row.
            pHolder.ivFileOperation.setTag(pos);
            pHolder.ivFileOperation.setOnClickListener(mOnClickListener);
            FileListImageLoader.setFileImage(mAppContext, pModel.mFileModel, pHolder.ivFileIcon);
        }
    }

    /**
     * Visibility is set before the null check, so even a row with no model is switched to the
     * finished layout, with no progress bar or operation icon.
     */
    private void bindUploadedView(ChildViewHolder pHolder, DownloadTaskModel pModel) {
        pHolder.pbProgress.setVisibility(View.GONE);
        pHolder.rlContainer.setVisibility(View.GONE);
        pHolder.ivFileOperation.setVisibility(View.GONE);
        pHolder.tvLocation.setVisibility(View.VISIBLE);
        pHolder.tvFileSize.setVisibility(View.VISIBLE);
        pHolder.tvFileInfo.setVisibility(View.VISIBLE);
        if (pModel != null) {
            pHolder.tvFileName.setText(pModel.mFileModel.fileName);
            pHolder.tvFileSize.setText(CommonUtil.parseFileSizeWithDecimal(pModel.mFileModel.fileLength));
            // The stored time is in seconds and is scaled to milliseconds; for example,
            // 1,700,000,000 becomes 1,700,000,000,000 ms before formatting.
            pHolder.tvFileInfo.setText(CommonUtil.formatDate(pModel.mLocalModifiedTime * 1000L,
                    "yyyy-MM-dd HH:mm:ss"));
            pHolder.tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
            pHolder.tvLocation.setText(pModel.mLocalPath.getPath());
            FileListImageLoader.setFileImage(mAppContext, pModel.mFileModel, pHolder.ivFileIcon);
        }
    }

    /**
     * Outside edit mode only the checkbox is hidden. The operation icon's visibility is left to
     * the row binding that ran just before.
     */
    private void bindEditModeView(boolean pInEditMode, ChildViewHolder pHolder, boolean bSelected) {
        // 如果pInEditMode为false, 表示没有编辑, 否则表示处于编辑状态
        pHolder.cbFileSelect.setVisibility(pInEditMode ? View.VISIBLE : View.GONE);
        if (pInEditMode) {
            // 保持rlContainer显示
            pHolder.rlContainer.setVisibility(View.VISIBLE);
            pHolder.ivFileOperation.setVisibility(View.GONE);
            pHolder.cbFileSelect.setChecked(bSelected);
        }
    }

    /**
     * Changing the mode does not redraw the list by itself; callers must notify the adapter for
     * the checkboxes to appear or vanish.
     */
    private void setEditMode(boolean pIsIn) {
        mInEditMode = pIsIn;
    }

    public void startEditMode() {
        setEditMode(true);
    }

    /**
     * Both selection sets are cleared on exit, so a later edit session starts with nothing
     * selected.
     */
    public void finishEditMode() {
        mSelectedUploadingPath.clear();
        mSelectedUploadedPath.clear();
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
     * Toggles the child's target path in its group's set. The positions must name an existing
     * child, because the model is used without a null check. In a group position with no backing
     * data, the toggle lands in a throwaway set and is lost.
     */
    public void changeSelectedStatus(int pGroupPos, int pChildPos) {
        Set<String> set = getSetInPlace(pGroupPos);
        DownloadTaskModel model = getItem(pGroupPos, pChildPos);

        String path = model.getTargetFullPath();
        if (set.contains(path)) {
            set.remove(path);
        } else {
            set.add(path);
        }
    }

    /**
     * The set is rebuilt from the current children. For example, with three uploading tasks it
     * ends up holding their three paths, and tasks with the same path collapse into one entry. For
     * the finished group, every item moves the cursor.
     */
    public void selectAll(int pGroupPos) {
        Set<String> set = getSetInPlace(pGroupPos);

        // 清空后再插入
        set.clear();
        for (int i = 0; i != getChildrenCount(pGroupPos); ++i) {
            DownloadTaskModel model = getItem(pGroupPos, i);
            set.add(model.getTargetFullPath());
        }
    }

    public void unselectAll(int pGroupPos) {
        Set<String> set = getSetInPlace(pGroupPos);
        set.clear();
    }

    /**
     * Walks the children in display order and keeps those whose path is selected, so the result
     * follows list order, not selection order.
     */
    public List<DownloadTaskModel> getSelectedTasksInList(int pGroupPos) {
        List<DownloadTaskModel> list = new LinkedList<DownloadTaskModel>();
        Set<String> set = getSetInPlace(pGroupPos);
        for (int i = 0; i != getChildrenCount(pGroupPos); ++i) {
            DownloadTaskModel model = getItem(pGroupPos, i);

            if (set.contains(model.getTargetFullPath())) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Uses the same fall-through as the group lookups, so position 0 gives the finished set when
     * nothing is uploading. A position with no data gets a fresh empty set that nothing else
     * holds.
     */
    private Set<String> getSetInPlace(int pGroupPos) {
        Set<String> set;
        switch (pGroupPos) {
            case 0:
                if (!isUploadingEmpty()) {
                    set = mSelectedUploadingPath;
                    break;
                }

            case 1:
                if (!isUploadedEmpty()) {
                    set = mSelectedUploadedPath;
                    break;
                }
            default:
                set = new HashSet<String>();
                break;
        }
        return set;
    }

    /**
     * Returns false for a position that has no child.
     */
    public boolean isChildSelected(int pGroupPos, int pChildPos) {
        DownloadTaskModel model = getItem(pGroupPos, pChildPos);
        if (model != null) {
            return getSetInPlace(pGroupPos).contains(model.getTargetFullPath());
        }
        return false;
    }

    /**
     * Every child in either group is built as a DownloadTaskModel, so this cast holds for any
     * non-null child.
     */
    public DownloadTaskModel getItem(int groupPosition, int childPosition) {
        return (DownloadTaskModel) getChild(groupPosition, childPosition);
    }

    /**
     * Adds both sets together, so a path selected in both groups counts twice.
     */
    public int getSelectedCnts() {
        return mSelectedUploadingPath.size() + mSelectedUploadedPath.size();
    }

    private final class GroupViewHolder {
        public TextView tvTitle;
        public ImageView ivSwitch;
    }

    private final class ChildViewHolder {
        public TextView tvFileName;
        public TextView tvFileInfo;
        public TextView tvFileSize;
        public TextView tvLocation;
        public ImageView ivFileIcon;

        public ProgressBar pbProgress;

        public RelativeLayout rlContainer;
        public ImageView ivFileOperation;
        public CheckBox cbFileSelect;

        /**
         * Progress is a fraction scaled to the bar: 0.375 becomes 37 after the cast cuts off the
         * rest. Zero or negative values show as 0.
         */
        public void setProgress(DownloadTaskModel pModel) {
            if (pModel.mProgress <= 0) {
                pbProgress.setProgress(0);
            } else {
                pbProgress.setProgress((int)(pModel.mProgress * 100));
            }
        }

        /**
         * The sent amount is derived from the fraction: 0.5 of a 2048-byte file gives 1024, and
         * that is shown with the full size after a slash.
         */
        public void setFileSize(DownloadTaskModel pModel) {
            tvFileSize.setText(
                    CommonUtil.parseFileSizeWithDecimal((int)(pModel.mProgress * pModel.mFileModel.fileLength)) + " / "
                            + CommonUtil.parseFileSizeWithDecimal(pModel.mFileModel.fileLength));
        }

        /**
         * Writes the speed into the info line, not the size line, followed by a per-second suffix.
         */
        public void setDlSpeed(DownloadTaskModel pModel) {
            tvFileInfo.setTextColor(mContext.getResources().getColor(R.color.kb_color_listitem_text_summary));
            tvFileInfo.setText(CommonUtil.parseFileSizeWithDecimal(pModel.mSpeed) + "/s");
        }
    }
}
