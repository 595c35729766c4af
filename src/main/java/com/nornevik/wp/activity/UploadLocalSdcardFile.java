/*
 * Lets the user browse folders under an SD card path, tick files, and hand the ticked paths to an
 * UploadController for a given server directory. onCreate reads the two intent extras, wires the
 * list and a media-mount receiver, and calls updateUI. updateUI starts a LoadListTask that lists
 * mCurrentDir off the UI thread and passes the sorted FileInfo list to FileListAdapter. Tapping a
 * folder descends, while back or home climbs until mCurrentDir equals the SD card root.
 * computeScrollPosition keeps a stack of path/position pairs so that returning to a parent
 * restores its scroll. Selection lives in the adapter as a path set plus a select-all flag, and
 * the upload callback reads it and returns the count as the activity result.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.controller.UploadController;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.FileSortHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.view.menu.MenuPopupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own listener for list taps, view clicks, confirm dialogs and popup menu
 * picks; the nested adapter, task and callback classes are inner classes that read and change the
 * fields below directly.
 */
public class UploadLocalSdcardFile extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener, ConfirmDialog.Callback, View.OnClickListener,
        MenuPopupHelper.CallBack {
    private static final String TAG = UploadLocalSdcardFile.class.getSimpleName();
    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState; they
     * only need to match between those two methods.
     */
    private static final String BUNDLE_LIST_STATE = "com.nornevik.wp.activity.UploadLocalFile.listState";
    private static final String LISTVIEW_POSITION = "com.nornevik.wp.activity.UploadLocalFile.listpostion";
    private static final String CURRENT_PATH = "com.nornevik.wp.activity.UploadLocalFile.currentpath";
    private static final String UPLOAD_SELECTION_PATH = "com.nornevik.wp.activity.UploadLocalFile.uploaddir";
    /**
     * Result extra set by setResult, holding getSelectedCount at the moment the upload finishes.
     */
    public static final String RESULT_SELECTED_FILE_COUNT = "file_count";

    /**
     * Directory being listed; starts at mSdcardPath, moves down on folder taps and up on
     * back/home, and is saved across recreation.
     */
    private String mCurrentDir;
    /**
     * Path passed to the previous computeScrollPosition call; null until the first load, so the
     * first listing always scrolls to position 0.
     */
    private String mPreviousPath;
    /**
     * Server directory for uploads; onCreate overwrites this default with the servicepath extra,
     * and a saved bundle may overwrite it again.
     */
    private String mUploadPath = Const.ROOT_DIR;
    /**
     * Root of browsing from the sdcardpath extra; the exact string comparison with mCurrentDir
     * decides whether back/home leaves the activity or goes up one folder.
     */
    private String mSdcardPath;

    private TextView mTvUnTitle;
    private TextView mTvTitle;
    private ListView mListView;
    private ProgressBar mProgressContainer;
    private View mEmpty_view;
    private ImageView mEmpty_icon;
    private TextView mEmpty_hint;
    private boolean mListShown;
    private RelativeLayout mRelativeLayout;

    private FileListAdapter mAdapter;
    /**
     * ListView state from onPause or the saved bundle; the next successful load applies it once
     * and clears it, and otherwise scrolls to the computed position.
     */
    private Parcelable mSavedListState;
    private LoadListTask mLoadListTask;
    /**
     * Set when onStop cancels a running load, so onStart knows to start it again.
     */
    private boolean mLoadCancelled;
    private UploadControllerCallback mUploadControllerCallback;
    private UploadController mUploadController;
    /**
     * Stack of (ancestor path, first visible position), from outermost to innermost, built while
     * descending and popped while climbing.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();

    /**
     * Backing list handed to the adapter's constructor; changeListInfo refills it in place, so the
     * adapter, getSelectedCount and getSelectedFileInfo all see the same entries.
     */
    private ArrayList<FileInfo> mList = new ArrayList<FileInfo>();
    private FileSortHelper mSort;

    /**
     * Builds the launch intent carrying the two extras that onCreate reads; both must be set,
     * since onCreate builds a File from the upload path.
     */
    public static Intent actionUploadLocalSdcardFile(Activity context,String sdcardPath,String uploadPath){
        Intent mIntent = new Intent(context,UploadLocalSdcardFile.class);
        mIntent.putExtra("sdcardpath",sdcardPath);
        mIntent.putExtra("servicepath",uploadPath);
        return mIntent;

    }
    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_uploadlocalotherfile);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_upload_custom_actionbar_edit);
        // Media broadcasts carry a file: data URI, so the filter needs that data scheme to match;
        // the receiver is unregistered in onDestroy.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentfilter.addDataScheme("file");
        registerReceiver(mReceiver, intentfilter);

        mSdcardPath = getIntent().getStringExtra("sdcardpath");
        // new File(mUploadPath) on the next line throws NullPointerException if the servicepath
        // extra is absent.
        mUploadPath = getIntent().getStringExtra("servicepath");
        String uploadpath = getResources().getString(R.string.kb_upload_route,
                new File(mUploadPath).getPath());
        UiUtilities.setText(this, R.id.tv_upload_title, uploadpath);

        mUploadControllerCallback = new UploadControllerCallback();
        mSort = new FileSortHelper();
        // The comparator from this helper sorts every loaded listing in
        // LoadListTask.doInBackground.
        mSort.setSortMethog(AndroidUtils.SortMethod.name);

        mRelativeLayout = (RelativeLayout)UiUtilities.getView(this, R.id.rela_upload);
        mRelativeLayout.setOnClickListener(this);
        mTvTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_selectedcount);
        mTvUnTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_unselected);
        mTvTitle.setText(getString(R.string.kb_selection_default_file));
        mTvTitle.setOnClickListener(this);
        mListView = (ListView) UiUtilities.getView(this, R.id.file_local_list);
        mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);
        mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
        mEmpty_icon = (ImageView) UiUtilities.getView(this, R.id.empty_icon);
        UiUtilities.setVisibilitySafe(this, R.id.empty_tips, View.VISIBLE);
        mEmpty_hint = (TextView) UiUtilities.getView(this, R.id.empty_tips);

        // The adapter shares mList with the activity instead of copying it.
        mAdapter = new FileListAdapter(this,R.layout.kb_uploadlocalotherfile_item,mList);
        mListView.setEmptyView(mEmpty_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Default start folder; a restored bundle applied next may replace it before updateUI
        // starts the first load.
        mCurrentDir = mSdcardPath;
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);

        }
        updateUI();
    }


    /**
     * Does nothing with an empty selection. The controller gets mUploadControllerCallback, whose
     * onUploadControllerLoadData supplies the paths and whose onUploadControllerDone dismisses the
     * progress dialog shown here.
     */
    private void addUpload(){
        if(mAdapter.getSelectedCount() > 0){
            showProgressDialog(R.string.progress_upload_prepare);
            mUploadController = new UploadController(mUploadControllerCallback);
            mUploadController.loadData();
        }
    }

    @Override
    public void onConfirmDialogOk(String action) {

    }

    @Override
    public void onConfirmDialogCancel(String action) {

    }

    /**
     * Cancelling the progress dialog cancels the running controller and drops it, so the next
     * upload tap builds a new one.
     */
    @Override
    public void onProgressDialogCancel() {
        super.onProgressDialogCancel();
        if(mUploadController != null){
            mUploadController.cancel();
            mUploadController = null;
        }

    }
    /**
     * Shows the select-all / unselect-all popup under the title; picks arrive in
     * onMenuItemSelected because this activity is the helper's callback.
     */
    private void showSelectedOptionPopupMenu(View anchorView){

        MenuBuilder sMenu = getMenu(R.menu.kanboxlist_menu_selected_file);
        MenuPopupHelper sNewHelper  = new MenuPopupHelper(this, sMenu, anchorView);
        sNewHelper.setCallBack(this);
        sNewHelper.show();
    }
    /**
     * Inflates into a standalone MenuBuilder so the popup can use a menu resource without touching
     * the action bar's options menu.
     */
    private MenuBuilder getMenu(int menuId){
        MenuBuilder sMenu = new MenuBuilder(this);
        this.getSherlock().getMenuInflater().inflate(menuId, sMenu);
        return sMenu;
    }
    @Override
    public void onClick(View v) {
       // The count title opens the selection menu; the upload bar starts the upload.
       switch (v.getId()){
           case R.id.tv_title_selectedcount:
               showSelectedOptionPopupMenu(v);
               break;
           case R.id.rela_upload:
               addUpload();
               break;
       }
    }

    /**
     * A file row toggles its check in place, with no reload. A folder row appends its name to
     * mCurrentDir, clears the selection and the shared icon cache, and reloads. Selection is
     * therefore never carried across folders.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo sFileInfo = mAdapter.getItem(position);
        if (sFileInfo != null) {
            if (sFileInfo.IsDir == false) {
                mAdapter.addSelectionItem(position,view);
            }else if(sFileInfo.IsDir){
                mCurrentDir = getAbsoluteName(mCurrentDir,sFileInfo.fileName);
                mAdapter.clearSelection();
                FileIconHelper.getInstance().clear();
                updateUI();
            }
        }
    }
    /**
     * At Const.ROOT_DIR the name is appended directly, elsewhere a separator is inserted; e.g.
     * "/mnt/sdcard" and "DCIM" give "/mnt/sdcard/DCIM".
     */
    private String getAbsoluteName(String path,String name){
        return (path.equals(Const.ROOT_DIR)) ? path + name : path + java.io.File.separator + name;
    }

    /**
     * With nothing selected, the upload label gets the normal colour and the placeholder title
     * shows. Otherwise the label turns white and the count title shows, e.g. 3 gives the
     * kb_selection_file text formatted with 3.
     */
    private void updateSelectionModeView() {
        int sSelectionCount = mAdapter.getSelectedCount();
        if(sSelectionCount == 0){
            TextView mUpload = (TextView)UiUtilities.getView(this, R.id.tv_upload);
            mUpload.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
            mTvUnTitle.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);
            mTvUnTitle.setText(R.string.kb_selection_default_file);


        }else{
            mTvUnTitle.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);
            TextView mUpload = (TextView)UiUtilities.getView(this, R.id.tv_upload);
            mUpload.setTextColor(getResources().getColor(R.color.white));
            mTvTitle.setText(String.format(getString(R.string.kb_selection_file), sSelectionCount));
        }
    }

    /**
     * Keeps selection as a set of file paths whose meaning depends on mSelectionAll: while false
     * it lists checked paths, while true it lists paths excluded from "all files".
     */
    class FileListAdapter extends ArrayAdapter<FileInfo> {
        private static final String STATE_CHECKED_ITEMS = "com.nornevik.wp.activity.FileListAdapter.checkedItems";
        private static final String STATE_SELECTION_ALL = "com.nornevik.wp.activity.FileListAdapter.selectionall";

        private final HashSet<String> mSelectionItems = new HashSet<String>();
        private boolean mSelectionAll = false;
        private final LayoutInflater mFactory;

        /**
         * Number of rows copied in the last changeListInfo; getSelectedCount loops over exactly
         * this many entries of mList.
         */
        private int mItemCount;
        private Context mContext;
        private FileIconHelper mFileIconHelper;

        public FileListAdapter(Context context, int resource, List<FileInfo> object) {
            super(context,resource,object);
            mFactory = LayoutInflater.from(context);
            mFileIconHelper = FileIconHelper.getInstance();
            mContext = context;
        }

        /**
         * Copies rather than keeps the task's list. Selection is not reset here; callers clear it
         * before changing folder.
         */
        public void changeListInfo(ArrayList<FileInfo> list){
            mList.clear();
            mList.addAll(list);
            mItemCount = mList.size();
            updateSelectionModeView();
            notifyDataSetChanged();
        }
        /**
         * Only the path set and the flag are saved; the rows themselves are reloaded from disk by
         * LoadListTask.
         */
        public void onSaveInstanceState(Bundle outState){
            outState.putStringArray(STATE_CHECKED_ITEMS, getSelectedSet().toArray( new String[0]));
            outState.putBoolean(STATE_SELECTION_ALL, mSelectionAll);
        }
        /**
         * Expects the keys written by onSaveInstanceState: without STATE_CHECKED_ITEMS,
         * getStringArray returns null and the loop throws NullPointerException.
         */
        public void loadState(Bundle savedInstanceState){
            Set<String> checkedset = getSelectedSet();
            checkedset.clear();
            for (String checkedItem : savedInstanceState.getStringArray(STATE_CHECKED_ITEMS)) {
                checkedset.add(checkedItem);
            }
            mSelectionAll = savedInstanceState.getBoolean(STATE_SELECTION_ALL);
            notifyDataSetChanged();
        }
        private Set<String> getSelectedSet() {
            return mSelectionItems;
        }

        /**
         * In select-all mode this builds a new set of file (non-folder) paths from mList minus the
         * excluded ones. For rows A, B (folder) and C with C excluded, the result is {A}.
         * Otherwise it returns the adapter's own live set, not a copy.
         */
        public Set<String> getSelectedFileInfo(){
            HashSet<String> sItems;
            if(mSelectionAll){
                sItems = new HashSet<String>();
                if(mList != null && mList.size() > 0){
                    int sCount = mList.size();
                    for(int i = 0; i < sCount; i++){
                        FileInfo sFileInfo = mList.get(i);
                        if(sFileInfo != null && !sFileInfo.IsDir && !mSelectionItems.contains(sFileInfo.filePath)){
                            sItems.add(sFileInfo.filePath);
                        }
                    }
                }
            }else{
                sItems = mSelectionItems;
            }
            return sItems;
        }
        /**
         * Clearing the set first means select-all starts with no exclusions.
         */
        public void setSelectedAll() {
            mSelectionItems.clear();
            mSelectionAll = true;
            notifyDataSetChanged();
        }
        public void clearSelection() {
            mSelectionItems.clear();
            mSelectionAll = false;
            notifyDataSetChanged();
        }

        /**
         * Toggles the path in the set and sets the row's checkbox directly from the holder,
         * without a rebind. In select-all mode, adding a path means excluding it, so the box is
         * unchecked. Outside that mode, adding checks it.
         */
        public void addSelectionItem(int pos,View itemView){
            if (itemView != null && itemView.getTag() != null) {
                ViewHolder sViewHolder = (ViewHolder) itemView.getTag();
                FileInfo sFileInfo = getItem(pos);
                if (sFileInfo != null) {
                    if (mSelectionItems.contains(sFileInfo.filePath)) {
                        mSelectionItems.remove(sFileInfo.filePath);
                        sViewHolder.cb_file_select.setChecked((mSelectionAll == true) ? true : false);
                    } else {
                        mSelectionItems.add(sFileInfo.filePath);
                        sViewHolder.cb_file_select.setChecked((mSelectionAll == true) ? false : true);
                    }
                    updateSelectionModeView();
                }
            }
        }

        /**
         * The argument is a file path. In select-all mode a path is checked when it is absent from
         * the set; otherwise when it is present.
         */
        private boolean checkSelection(String pos) {
            boolean selected = false;
            if (mSelectionAll) {
                selected = !mSelectionItems.contains(pos);
            } else {
                selected = mSelectionItems.contains(pos);
            }
            return selected;
        }

        /**
         * In select-all mode: rows minus exclusions minus folders, e.g. 10 rows, 3 folders and 2
         * excluded files give 10 - 2 - 3 = 5. This holds because only file rows are ever added to
         * the set, since onItemClick toggles only files. Otherwise it is the set size.
         */
        public int getSelectedCount(){
            int count;
            if (mSelectionAll) {
                count = mItemCount - mSelectionItems.size();
                for(int i = 0; i<mItemCount; i++)
                {
                    FileInfo sFileInfo = mList.get(i);
                    if(sFileInfo.IsDir){
                        count--;
                    }
                }
            } else {
                count = mSelectionItems.size();
            }
            return count;
        }

        /**
         * Recycled rows reuse the ViewHolder stored as the view tag. Folders show their child
         * count in the name, e.g. "DCIM(12)", and hide the checkbox. Files show size, check state
         * and an icon from FileIconHelper.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mFactory.inflate(R.layout.kb_uploadlocalotherfile_item,parent, false);
                holder = new ViewHolder();
                holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
                holder.modified_time = (TextView) convertView.findViewById(R.id.modified_time);
                holder.file_count = (TextView) convertView.findViewById(R.id.file_count);
                holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
                holder.cb_file_select = (CheckBox) convertView.findViewById(R.id.cb_file_select);
                holder.file_image = (ImageView) convertView.findViewById(R.id.file_image);
                holder.file_image_frame = (ImageView) convertView.findViewById(R.id.file_image_frame);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FileInfo info = getItem(position);

            if (info != null) {

                holder.file_name.setText(info.IsDir ? info.fileName+"("+info.count+")": info.fileName);
                holder.modified_time.setText(AndroidUtils.formatDateString(mContext, info.modifiedDate));
                holder.file_size.setText(info.IsDir ? "" : AndroidUtils.convertStorage(info.fileSize));
                UiUtilities.setVisibilitySafe(holder.cb_file_select,info.IsDir ? View.GONE : View.VISIBLE);
                holder.cb_file_select.setChecked(checkSelection(info.filePath));
                if (info.IsDir) {
                    holder.file_image.setImageResource(R.drawable.kb_ic_folder);
                    holder.file_image_frame.setVisibility(View.GONE);
                } else {
                    mFileIconHelper.setIcon(info, holder.file_image, holder.file_image_frame);
                }

            }

            return convertView;
        }
    }
    /**
     * Snapshot of one directory entry's metadata taken on the loading thread; count is the number
     * of visible children for folders.
     */
    static class FileInfo extends LoadIconFileInfo {
        public int count;
        public boolean canRead;
        public boolean canWrite;
        public boolean isHidden;

        /**
         * Returns null for a folder whose listFiles() is null, e.g. one that cannot be read, and
         * the loader skips such entries. The folder count skips hidden children and those
         * isNormalFile rejects. Files get their length instead.
         */
        public static FileInfo GetFileInfo(File f) {
            FileInfo lFileInfo = new FileInfo();
            String filePath = f.getPath();
            File lFile = new File(filePath);
            lFileInfo.canRead = lFile.canRead();
            lFileInfo.canWrite = lFile.canWrite();
            lFileInfo.isHidden = lFile.isHidden();

            lFileInfo.fileName = f.getName();
            lFileInfo.modifiedDate = lFile.lastModified();

            lFileInfo.IsDir = lFile.isDirectory();
            lFileInfo.filePath = filePath;
            if (lFileInfo.IsDir) {
                int lCount = 0;
                File[] files = lFile.listFiles();
                if (files == null) {
                    lFileInfo = null;
                } else {
                    for (File child : files) {
                        if (child.isHidden()) {
                            continue;
                        }

                        String absolutePath = child.getAbsolutePath();
                        if (!AndroidUtils.isNormalFile(absolutePath)) {
                            continue;
                        }
                        lCount++;
                    }
                    lFileInfo.count = lCount;
                }
            } else {
                lFileInfo.fileSize = lFile.length();
            }
            return lFileInfo;
        }
    }
    /**
     * Held as each row's tag so addSelectionItem can flip a checkbox without redrawing the list.
     */
    public class ViewHolder {
        TextView file_name;
        TextView modified_time;
        TextView file_size;
        TextView file_count;
        CheckBox cb_file_select;
        ImageView file_image;
        ImageView file_image_frame;
    }
    /**
     * Lists one directory, given as the single parameter, off the UI thread and applies the result
     * on the UI thread.
     */
    class LoadListTask extends AsyncTask<String, Void, Boolean>{
        ArrayList<FileInfo> sLoadList = new ArrayList<FileInfo>();
        int sListviewPostion;
        boolean sCancel;
        @Override
        protected Boolean doInBackground(String... params) {
            // A false result leaves the current list untouched, because onPostExecute applies only
            // true results; a missing or non-folder path ends up here too.
            if (params == null || params.length < 1) {
                return false;
            }
            sLoadList.clear();
            String sPath = params[0];
            sCancel = false;
            File lFile = new File(sPath);
            if (!lFile.exists() || !lFile.isDirectory()) {
                return false;
            }
            // Runs on the background thread and updates the scroll stack before the listing is
            // read.
            sListviewPostion = computeScrollPosition(sPath);
            File[] lListFiles = lFile.listFiles();
            // An unlistable folder still counts as success, with an empty list, so the empty view
            // appears instead of the old rows.
            if (lListFiles == null) {
                return true;
            }
            for (File child : lListFiles) {
                String absolutePath = child.getAbsolutePath();
                if (!AndroidUtils.isNormalFile(absolutePath)) {
                    continue;
                }
                if(!AndroidUtils.shouldShowFile(absolutePath)){
                    continue;
                }
                FileInfo lFileInfo = FileInfo.GetFileInfo(child);
                if (lFileInfo != null) {
                    sLoadList.add(lFileInfo);
                }
            }
            // Sorting here keeps the comparator work off the UI thread.
            Collections.sort(sLoadList, mSort.getComparator());
            return true;

        }
        /**
         * Clearing mLoadListTask, when it still refers to this task, marks that no load is
         * running. sCancel stops a late result from being applied.
         */
        @Override
        protected void onCancelled() {
            sCancel = true;
            if (mLoadListTask == this) mLoadListTask = null;
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before applying the result so a later onStop finds no running load.
            mLoadListTask = null;
            if (!sCancel && result) {
                mAdapter.changeListInfo(sLoadList);
                if (checkResumed()) {
                    setListShown(true);
                } else {
                    setListShown(true);
                }
                Log.info(TAG, "sListViewPos=" + sListviewPostion);
                // A saved ListView state wins over the computed position. The setSelection is
                // posted so it runs after the ListView has taken the new data.
                if (mSavedListState == null) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(sListviewPostion);
                        }
                    });
                } else {
                    mListView.onRestoreInstanceState(mSavedListState);
                    mSavedListState = null;
                }
            }
        }
    }

    /**
     * Parcelable so the whole scroll stack can go into the instance-state bundle with
     * putParcelableArrayList.
     */
    static class PathScrollPositionItem implements Parcelable {

        String path;
        int pos;

        PathScrollPositionItem(String itemPath, int itemPos) {
            path = itemPath;
            pos = itemPos;
        }

        private PathScrollPositionItem(Parcel in) {
            path = in.readString();
            pos = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeInt(pos);
        }

        /**
         * createFromParcel reads path then pos, the same order writeToParcel writes them.
         */
        public static final Parcelable.Creator<PathScrollPositionItem> CREATOR = new Parcelable.Creator<PathScrollPositionItem>() {
            public PathScrollPositionItem createFromParcel(Parcel in) {
                return new PathScrollPositionItem(in);
            }

            public PathScrollPositionItem[] newArray(int size) {
                return new PathScrollPositionItem[size];
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Captured here so onSaveInstanceState can store it and the next completed load, such as
        // the one onStart restarts, can restore the scroll.
        mSavedListState = mListView.onSaveInstanceState();

    }

    /**
     * Called directly from onCreate before the first load, and Android also calls it after onStart
     * when a bundle exists. Each step only overwrites fields from the bundle, so running it twice
     * gives the same state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(LISTVIEW_POSITION)) {
            mScrollPositionList = savedInstanceState.getParcelableArrayList(LISTVIEW_POSITION);
        }
        if(savedInstanceState.containsKey(CURRENT_PATH)){
            mCurrentDir = savedInstanceState.getString(CURRENT_PATH);
        }
        if(savedInstanceState.containsKey(UPLOAD_SELECTION_PATH)){
            mUploadPath = savedInstanceState.getString(UPLOAD_SELECTION_PATH);
        }
        if (mAdapter != null) {
            mAdapter.loadState(savedInstanceState);
        }
        if (savedInstanceState.containsKey(BUNDLE_LIST_STATE)) {
            mSavedListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stack is stored only when non-empty; on restore the key is then absent and the empty
        // initial list is kept.
        if (mScrollPositionList.size() > 0) {
            outState.putParcelableArrayList(LISTVIEW_POSITION, mScrollPositionList);
        }
        outState.putString(CURRENT_PATH, mCurrentDir);
        outState.putString(UPLOAD_SELECTION_PATH, mUploadPath);
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        }
        if (mSavedListState != null) {
            outState.putParcelable(BUNDLE_LIST_STATE, mSavedListState);
        }
    }

    /**
     * Home closes the activity through the base class only at the SD card root. Deeper down it
     * moves to the parent folder, clears selection and icon cache, reloads, and returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean sQuit = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mSdcardPath.equals(mCurrentDir)) {
                    sQuit = super.onOptionsItemSelected(item);
                } else {
                    FileIconHelper.getInstance().clear();
                    // Moves one level up; since back/home stop at mSdcardPath, this parent is
                    // never above the root as long as browsing started there.
                    mCurrentDir = new File(mCurrentDir).getParent();
                    if(mAdapter != null){
                        mAdapter.clearSelection();;
                    }
                    onRefreshFileList();
                }
                break;
            default:
                sQuit = super.onOptionsItemSelected(item);
                break;
        }
        return sQuit;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean sQuit = false;
        // Below the SD card root, the back key moves to the parent directory, and false is
        // returned.
        if (keyCode != KeyEvent.KEYCODE_BACK || mSdcardPath.equals(mCurrentDir)) {
            sQuit = super.onKeyDown(keyCode, event);
        } else {
            // Same upward step as the home button: clear the icon cache and selection, then reload
            // the parent.
            FileIconHelper.getInstance().clear();
            mCurrentDir = new File(mCurrentDir).getParent();
            if(mAdapter != null){
                mAdapter.clearSelection();
            }

            onRefreshFileList();
        }
        return sQuit;
    }
    @Override
    protected void onStop() {
        // A load cut off here is flagged so onStart runs updateUI again; otherwise the list would
        // stay behind the spinner.
        super.onStop();
        if (mLoadListTask != null) {
            AndroidUtils.cancelTaskInterrupt(mLoadListTask);
            mLoadCancelled = true;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (mLoadCancelled) {
            mLoadCancelled = false;
            updateUI();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    /**
     * On mount or unmount, updateUI rechecks SD card state and either reloads or shows the
     * unavailable icon.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.info(TAG, "received broadcast:" + intent.toString());
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        updateUI();
                    }
                    });
            }
        }

    };
    /**
     * A running load is cancelled first, so only the latest directory's result is applied.
     */
    protected void onRefreshFileList(){
        if(mLoadListTask != null){
            AndroidUtils.cancelTaskInterrupt(mLoadListTask);
        }
        // The spinner replaces the list until onPostExecute calls setListShown(true); a cancelled
        // or failed load leaves it showing.
        mEmpty_view.setVisibility(View.GONE);
        setListShown(false);
        mLoadListTask = new LoadListTask();
        AndroidUtils.executeAsyncTask(mLoadListTask,mCurrentDir,null);
    }
    /**
     * With the card ready, the empty hint is set to the empty-folder text and a reload starts.
     * Without it, list and spinner are hidden and the empty icon shows the unavailable image.
     */
    protected void updateUI() {
        boolean sdCardReady = AndroidUtils.isSDCardReady();
        mListView.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
        if (sdCardReady) {
            mEmpty_hint.setText(R.string.kb_local_folder_empty);
            onRefreshFileList();
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mEmpty_icon.setImageResource(R.drawable.kb_ic_sd_not_available);
        }
    }
    /**
     * Shows either the spinner or the list, never both.
     */
    private void setListShown(boolean shown) {

        if (mProgressContainer == null) {
            throw new IllegalStateException(
                    "Can't be used with a custom content view");
        }
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mProgressContainer.setIndeterminate(true);
            mListView.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the row to scroll to for path. If path starts with the previous path (descending or
     * reloading), the previous folder's first visible row is pushed. If the previous folder is
     * already on top, its position is updated and returned. Otherwise the leading stack entries
     * that prefix path are counted, the last one's position is returned, and it is popped with
     * everything above it. Prefix tests are on plain strings.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if (mPreviousPath != null) {
            if (path.startsWith(mPreviousPath)) {
                // forward
                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                if (mScrollPositionList.size() == 0 || !mPreviousPath
                        .equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition));
                    Log.info(TAG, "computeScrollPosition: add item: " + mPreviousPath + " " + firstVisiblePosition + " stack count:"
                            + mScrollPositionList.size());
                } else {
                    pos = firstVisiblePosition;
                    mScrollPositionList.get(mScrollPositionList.size() - 1).pos = pos;
                    Log.info(TAG, "computeScrollPosition: update item: " + mPreviousPath + " " + pos + " stack count:"
                            + mScrollPositionList.size());
                }
            } else {
                // Trace: the stack is [(/sd,5), (/sd/A,2)] and path /sd/A. Both entries prefix it,
                // so i = 2, pos = 2, and only index 1 is removed, leaving [(/sd,5)]. Going on to
                // /sd gives i = 1, pos = 5 and an empty stack.
                int i = 0;
                while (i < mScrollPositionList.size() && path.startsWith(mScrollPositionList.get(i).path)) {
                    i++;
                }
                if (i > 0) {
                    pos = mScrollPositionList.get(i - 1).pos;
                }
                for (int j = (mScrollPositionList.size() - 1); j >= (i - 1) && j >= 0; j--) {
                    mScrollPositionList.remove(j);
                }
            }
        }
        Log.info(TAG, "computeScrollPosition: result pos: " + path + " " + pos + " stack count:" + mScrollPositionList.size());
        mPreviousPath = path;
        return pos;
    }
    /**
     * Reports the selected count back to the launching screen and closes; it uses the launch
     * intent as the result intent.
     */
    private void setResult(){
        Intent sIntent = getIntent();
        sIntent.putExtra(RESULT_SELECTED_FILE_COUNT,mAdapter.getSelectedCount());
        setResult(RESULT_OK,sIntent);
        finish(false);

    }
    /**
     * Handles the selection popup: select-all flips the adapter into exclusion mode, unselect-all
     * clears it. The title is refreshed in both cases, and the method always returns false.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean sQuit = false;
        switch (item.getItemId()) {
            case R.id.menu_kanboxlist_select_all:
                if (mAdapter != null) {
                    mAdapter.setSelectedAll();
                    updateSelectionModeView();
                }
                break;
            case R.id.menu_kanboxlist_unselect_all:
                if (mAdapter != null) {
                    mAdapter.clearSelection();
                    updateSelectionModeView();
                }
                break;
        }
        return sQuit;
    }
    class UploadControllerCallback implements UploadController.UploadCallback {

        @Override
        public UploadController.UploadInfo onUploadControllerLoadData() {
            UploadController.UploadInfo sUploadInfo = new UploadController.UploadInfo();

            // Converts the selected paths to an array for the controller. In select-all mode this
            // is the freshly computed file list, otherwise the adapter's live set.
            Set<String> sInfo = mAdapter.getSelectedFileInfo();
            if(sInfo != null){
                sUploadInfo.mUploadFilePath = sInfo.toArray(new String[0]);
            }
            sUploadInfo.mServerPath = mUploadPath;
            sUploadInfo.mSource = 5;

            return sUploadInfo;
        }

        @Override
        public void onUploadControllerEndLoadData(
                UploadController.UploadResultInfo result) {

        }

        @Override
        public void onUploadControllerDone(UploadController.UploadResultInfo result) {
            dismissProgressDialog();
            mUploadController = null;
            Set<String> sInfo = mAdapter.getSelectedFileInfo();
            if(sInfo != null){
                int size = sInfo.size();
                for(String path:sInfo){
                    File mFile = new File(path);
                    if (size == 1){
                        if(mFile.exists() && mFile.length() == 0){
                            showToast(R.string.kb_unupload_0byte_file_tips);
                        }else{
                            setResult();
                        }
                        break;
                    }
                    setResult();
                    if(mFile.exists() && mFile.length() == 0){
                        showToast(R.string.kb_unupload_0byte_file_tips);
                        break;
                    }
                }
            }
        }
    }
}
