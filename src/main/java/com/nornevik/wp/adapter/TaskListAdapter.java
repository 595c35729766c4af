/*
 * Shows transfer tasks in a list, tracking them both in insertion order in tasks, used for
 * positions, and by id in mList, used for selection lookups. At most one task shows live progress
 * at a time. setProgressBar records that task's id, text and bar value, and getView draws the bar
 * only for it, while its state is below 3 and wait is false. In multiple-choice mode, rows whose
 * ids are in selectedIds get a check image and a tinted background, and switching back to single
 * mode drops the selection.
 */
package com.nornevik.wp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.provider.NornevikContent.Task;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TaskListAdapter extends BaseAdapter {

    /**
     * Starts in single mode, where no selection marks are drawn.
     */
    private int choiceMode = CHOICE_MODE_SINGLE;
    public static final int CHOICE_MODE_SINGLE = 0;
    public static final int CHOICE_MODE_MULTIPLE = 1;
    
    private Context mContext;
    /**
     * getCount reads this map's size while getItem and getView index tasks, so addItem and clear
     * update both collections together.
     */
    private HashMap<Long, Task> mList;
    private ArrayList<Task> tasks;
    private ArrayList<Long> selectedIds;
    /**
     * Id of the task whose live progress is drawn; only setProgressBar sets it.
     */
    private long currTaskId;
    private String progressText = "";
    private int progressBar = 0;
    /**
     * When true, even the current task is drawn with its static state text instead of the live
     * bar.
     */
    private boolean wait;

    public TaskListAdapter(Context context) {
        mContext = context;
        mList = new HashMap<Long, Task>();
        tasks = new ArrayList<NornevikContent.Task>();
        selectedIds = new ArrayList<Long>();
    }
    
    public ArrayList<Task> getAllItems() {
        return tasks;
    }
    
    /**
     * notifyDataSetChanged only schedules rebinding, so clearing selectedIds after it still shows
     * up in the next draw.
     */
    public void setChoiceMode(int mode) {
        this.choiceMode = mode;
        this.notifyDataSetChanged();
        if (this.choiceMode == CHOICE_MODE_SINGLE) {
            selectedIds.clear();
        }
    }
    
    public int getChoiceMode() {
        return this.choiceMode;
    }
    
    /**
     * Ids with no task in mList are skipped, and the result follows selectedIds order rather than
     * list order.
     */
    public ArrayList<NornevikContent.Task> getSelectedItems() {
        ArrayList<Task> tasks = new ArrayList<Task>();
        for(long id : selectedIds) {
            Task sTask = mList.get(id);
            if(sTask != null) {
                tasks.add(sTask);
            }
        }
        return tasks;
    }
    
    /**
     * Returns the live list; antiSelectedItems replaces it with a new object, so a reference held
     * from here can stop tracking the selection.
     */
    public ArrayList<Long> getSelectedIds() {
        return this.selectedIds;
    }
    
    public int getSelectedCount() {
        return this.selectedIds == null ? 0 : this.selectedIds.size();
    }
    
    public void selectAllItems() {
        this.selectedIds.clear();
        // Ids come from the map's key set, so their order follows HashMap iteration, not on-screen
        // order.
        Set<Long> set = mList.keySet();
        for(long id : set) {
            this.selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    public void antiSelectedItems() {
        // Equal sizes are taken to mean everything is selected, so inverting just clears;
        // otherwise the result is all ids minus the selected ones, e.g. ids {1,2,3} with {2}
        // selected become {1,3}.
        if (mList.size() != this.selectedIds.size()) {
            ArrayList<Long> antiSelectItems = new ArrayList<Long>();
            Set<Long> set = mList.keySet();
            for(long id : set) {
                antiSelectItems.add(id);
            }
            antiSelectItems.removeAll(selectedIds);
            this.selectedIds = antiSelectItems;
        } else {
            this.selectedIds.clear();
        }
        notifyDataSetChanged();
    }
    
    public void clearSelectedItems() {
        if(this.selectedIds.size() > 0) {
            this.selectedIds.clear();
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // The selection is left as is, but getSelectedItems skips ids that are no longer in mList.
        if (mList.size() > 0) {
            mList.clear();
            tasks.clear();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(Task item) {
        if (item != null) {
            mList.put(item.mId, item);
            tasks.add(item);
            notifyDataSetChanged();
        }
    }

    public Task getItem(int position) {
        return (position < getCount() && position >= 0) ? tasks.get(position)
                : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only one task's progress is kept, so a call with a new id moves the live bar off the
     * previous task.
     */
    public void setProgressBar(long taskId, String progressText, int progressBar, boolean wait) {
        this.progressText = progressText;
        this.progressBar = progressBar;
        this.currTaskId = taskId;
        this.wait = wait;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // No holder is cached, so every bind looks up the child views again with findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.task_list_item, null);
        }
        Task item = tasks.get(position);
        ImageView taskTypeIcon = (ImageView) view.findViewById(R.id.task_icon);
        ProgressBar taskProgressBar = (ProgressBar) view
                .findViewById(R.id.task_progress_bar);
        TextView taskTitle = (TextView) view.findViewById(R.id.task_title);
        TextView taskProgressText = (TextView) view
                .findViewById(R.id.task_progress_text);
        final ImageView multiCheckbox = (ImageView) view.findViewById(R.id.iv_task_selected); 
        // The current task, with a state below 3 and wait false, gets the live bar in white text;
        // every other row falls through to its static state text.
        if (item.mId == currTaskId && item.state < 3 && !wait) {
            taskProgressBar.setVisibility(View.VISIBLE);
            taskProgressBar.setProgress(progressBar);
            taskProgressText.setTextColor(Color.WHITE);
            taskProgressText.setText(progressText);
        } else {
            taskProgressBar.setVisibility(View.INVISIBLE);
            taskProgressText.setTextColor(Color.BLACK);
            // States 1 and 2 show waiting and retry labels, and states 3 to 5 show the task's date
            // and formatted size joined by a bar.
            switch (item.state) {
            case 1:
                taskProgressText.setText(R.string.progress_wait);
                break;
            case 2:
                taskProgressText.setText(R.string.progress_retry);
                break;
            case 3:
            case 4:
            case 5:
                String str = Common.formatDate(item.dateTime, "yyyy-MM-dd HH:mm:ss")+" | "+Common.parseFileSizeWithDecimal(item.fileLength);
                taskProgressText.setText(str);
                break;
            }
        }
        // Pause is shown for state 3 and cancel for state 4; all other states use the direction
        // icon, with taskType 0 as download and any other value as upload.
        switch (item.state) {
        case 3:
            taskTypeIcon.setImageResource(R.drawable.icon_pause);
            break;
        case 4:
            taskTypeIcon.setImageResource(R.drawable.icon_cancel);
            break;
        default:
            if(item.taskType == 0) {
                taskTypeIcon.setImageResource(R.drawable.icon_download);
            } else {
                taskTypeIcon.setImageResource(R.drawable.icon_upload);
            }
            break;
        }
        // Falls back to fileName when displayName is null or empty.
        if (item.displayName == null || item.displayName.length() <= 0) {
            taskTitle.setText(item.fileName);
        } else {
            taskTitle.setText(item.displayName);
        }
        if (this.choiceMode == CHOICE_MODE_MULTIPLE) {
            multiCheckbox.setVisibility(View.VISIBLE);
            if(this.selectedIds.contains(item.mId)) {
                multiCheckbox.setImageResource(R.drawable.selected_list);
                // The high byte 0x33 is the alpha, 51 of 255, so the tint is about 20% opaque.
                view.setBackgroundColor(0x3346B0FF);
            } else {
                multiCheckbox.setImageBitmap(null);
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            multiCheckbox.setVisibility(View.GONE);
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }
}
