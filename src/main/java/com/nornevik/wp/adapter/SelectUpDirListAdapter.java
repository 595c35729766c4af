/*
 * Backs a list for picking a destination folder, holding FileInfo rows that get formatted size and
 * date strings as they are added. Bulk loads format and sort a fresh list on the calling thread,
 * then swap it in through a Handler post. Rows of file type 1 are directories and are the only
 * enabled rows. A directory flagged as back is drawn as a return-to-parent row instead of a named
 * folder, and other files get an icon that FileType picks from the file name.
 */
package com.nornevik.wp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.SortByFileInfo;
import com.nornevik.wp.R;
import com.nornevik.wp.util.FileType;

import java.util.ArrayList;
import java.util.Collections;

public class SelectUpDirListAdapter extends BaseAdapter {
    private ArrayList<FileInfo> mList;
    private LayoutInflater factory;
    private Context mContext;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * adapter; every deferred update below runs there.
     */
    private Handler mHandler = new Handler();

    public SelectUpDirListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        factory = LayoutInflater.from(mContext);
    }

    /**
     * Returns the live list, not a copy, so edits through it change the adapter's contents
     * directly; after addAllItems swaps lists, a reference taken earlier no longer reaches the
     * shown list.
     */
    public ArrayList<FileInfo> getAllItem() {
        return mList;
    }

    /**
     * Sorts the current list in place and refreshes immediately, unlike the bulk loaders, which
     * post their work.
     */
    public void sort(boolean sortIsAsc, String sortColumnName) {
        sort(sortIsAsc, sortColumnName, mList);
        notifyDataSetChanged();
    }

    private void sort(boolean sortIsAsc, String sortColumnName,
            ArrayList<FileInfo> fileList) {
        SortByFileInfo sSoft = new SortByFileInfo();
        sSoft.setAsc(sortIsAsc, sortColumnName);
        Collections.sort(fileList, sSoft);
    }

    /**
     * Defers the refresh through mHandler so it can be requested from another thread; the views
     * update once the posted runnable runs.
     */
    public void dataChanged() {
        mHandler.post(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces mList with a new list but does not call notifyDataSetChanged, so a view keeps its
     * old rows until a later refresh; an already empty list is left untouched.
     */
    public void clear() {
        if (mList.size() > 0) {
            mList.clear();
            mList = null;
            mList = new ArrayList<FileInfo>();
        }
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Helper for the bulk loaders that treats getLastModifyDate as seconds, e.g. 1500 becomes
     * 1500000 ms before formatting; null entries are skipped silently and no refresh is sent.
     */
    private void add(FileInfo item, ArrayList<FileInfo> list) {
        if (item != null) {
            item.setFormatFileSize(Common.parseFileSizeWithDecimal(item.getFileLength()));
            item.setFormatDate(Common.formatDate(item.getLastModifyDate() * 1000L,
                    "yyyy-MM-dd HH:mm:ss"));
            list.add(item);
        }
    }

    /**
     * Same formatting as add, but it appends straight to mList and refreshes at once, so the item
     * lands at the end regardless of any earlier sort.
     */
    public void addItem(FileInfo item) {
        if (item != null) {
            item.setFormatFileSize(Common.parseFileSizeWithDecimal(item.getFileLength()));
            item.setFormatDate(Common.formatDate(item.getLastModifyDate() * 1000L,
                    "yyyy-MM-dd HH:mm:ss"));
            mList.add(item);
            notifyDataSetChanged();
        }
    }

    public void addItem(ArrayList<FileInfo> infos) {
        // The items are copied first, so later changes to the caller's list do not affect what the
        // posted runnable appends.
        final ArrayList<FileInfo> sList = new ArrayList<FileInfo>();
        for (int i = 0; i < infos.size(); i++) {
            sList.add(infos.get(i));
        }
        // Appending happens inside the post, so the rows appear only after the handler's thread
        // runs it; the items are not sorted, and add drops null entries.
        mHandler.post(new Runnable() {
            public void run() {
                for (int i = 0; i < sList.size(); i++) {
                    add(sList.get(i), mList);
                }
                sList.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void addAllItems(ArrayList<FileInfo> infos, boolean sortIsAsc,
            String sortColumnName) {
        // Formatting and sorting fill a separate list here, and only the swap below is posted, so
        // the adapter never shows a half-built list.
        final ArrayList<FileInfo> sFileInfo = new ArrayList<FileInfo>();
        for (int i = 0; i < infos.size(); i++) {
            add(infos.get(i), sFileInfo);
        }
        sort(sortIsAsc, sortColumnName, sFileInfo);
        mHandler.post(new Runnable() {
            public void run() {
                // The old list is cleared before it is dropped, so a reference obtained earlier
                // from getAllItem ends up empty rather than holding stale rows.
                mList.clear();
                mList = null;
                mList = sFileInfo;
                notifyDataSetChanged();
            }

        });
    }

    public void delItem(FileInfo item) {
        if (item != null) {
            // ArrayList.remove drops only the first entry equal to item; a refresh is sent even if
            // nothing matched.
            mList.remove(item);
            notifyDataSetChanged();
        }
    }

    public FileInfo getItem(int position) {
        // Out-of-range positions, negatives included, yield null instead of throwing.
        return (position < getCount() && position >= 0) ? mList.get(position)
                : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false makes the ListView consult isEnabled per row, which is how non-directory
     * rows become unselectable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    // only directories (file type 1) can be selected
    public boolean isEnabled(int position) {
        // A null item, which getItem returns for an out-of-range position, is reported as enabled.
        FileInfo item = getItem(position);
        return item == null || item.getFileType() == 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder sViewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = factory.inflate(R.layout.select_up_dir_list_item,
                    null);

            sViewHolder = new ViewHolder();

            sViewHolder.dir_layout = (LinearLayout) convertView
                    .findViewById(R.id.select_up_dir_layout);

            sViewHolder.file_type_icon = (ImageView) convertView
                    .findViewById(R.id.select_up_dir_icon);

            sViewHolder.dir_name = (TextView) convertView
                    .findViewById(R.id.select_up_dir_name);

            sViewHolder.ret_parent_folder = (TextView) convertView
                    .findViewById(R.id.select_up_dir_ret_parent);

            convertView.setTag(sViewHolder);
        } else {
            sViewHolder = (ViewHolder) convertView.getTag();
        }
        FileInfo item = getItem(position);
        if (item != null) {
            // Every branch sets the visibility of both the name layout and the parent label,
            // because a recycled view may still carry the other row kind's state.
            if (item.getFileType() == 1) {
                if (item.getIsBack()) {
                    sViewHolder.file_type_icon
                            .setImageResource(R.drawable.folder_back);
                } else {
                    sViewHolder.file_type_icon.setImageResource(R.drawable.folder);
                }
                sViewHolder.dir_name.setText(item.getFileName());
                if (item.getIsBack()) {
                    // A back entry shows only the return-to-parent label; its icon and name are
                    // still written, but into the hidden layout.
                    sViewHolder.dir_layout.setVisibility(View.GONE);
                    sViewHolder.ret_parent_folder.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(0);
                } else {
                    sViewHolder.ret_parent_folder.setVisibility(View.GONE);
                    sViewHolder.dir_layout.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(0);
                }
            } else {
                sViewHolder.ret_parent_folder.setVisibility(View.GONE);
                sViewHolder.dir_layout.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(0);
                // Non-directories land here, and their icon comes from the type FileType derives
                // from the file name.
                String fileType = FileType.getFileType(item.getFileName());
                sViewHolder.file_type_icon.setImageResource(FileType.getIconFromFileType(fileType));
                sViewHolder.dir_name.setText(item.getFileName());
            }
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout dir_layout;
        ImageView file_type_icon;
        TextView dir_name;
        TextView ret_parent_folder;
    }
}
