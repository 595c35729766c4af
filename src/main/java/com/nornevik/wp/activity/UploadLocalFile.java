/*
 * Lets the user tick local files of one category (apps, music, documents or video) and upload them
 * to a remote folder. A background task asks the category helper for a cursor, and the inner
 * cursor adapter shows it with checkboxes. Ticks are stored as database ids; in select-all mode
 * the same id set instead holds the unticked rows. Tapping the upload area passes the selected
 * paths and the target folder to an upload controller through the inner callback. When the
 * controller finishes, the activity usually returns the selected count and closes. The list
 * reloads on storage mount or unmount broadcasts and after a stop interrupted a load, and the
 * folder, the ticks and the scroll position are kept through the saved-state bundle.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.nornevik.android.library.legacy.util.AndroidUtils.SortMethod;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.controller.UploadController;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileCategoryHelper;
import com.nornevik.wp.localfile.FileCategoryHelper.FileCategory;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.view.menu.MenuPopupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UploadLocalFile extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener,
        View.OnClickListener, ConfirmDialog.Callback, MenuPopupHelper.CallBack {

    private static final String      TAG                       = UploadLocalFile.class.getSimpleName();

    /**
     * Bundle key for the list view's scroll state, which onPause captures and the load task
     * applies once the next cursor arrives.
     */
    private static final String      BUNDLE_LIST_STATE       = "com.nornevik.wp.activity.UploadLocalFile.listState";

    /**
     * Bundle key for mUploadPath, so the target folder survives activity recreation.
     */
    private static final String      UPLOAD_SELECTION_PATH = "com.nornevik.wp.activity.UploadLocalFile.uploaddir";

    private FileListCursorAdapter    mAdapter;

    private LoadListTask             mLoadListTask;

    private ListView               mListView;

    private boolean               mListShown;

    private ProgressBar          mProgressContainer;

    private Parcelable            mSavedListState;

    private View                   mEmpty_view;

    private TextView              mEmpty_hint;

    private ImageView              mEmpty_icon;

    /**
     * Remote folder that uploads go to; onCreate replaces it with the launching intent's
     * CURRENT_FOLDER extra when that extra is present.
     */
    private String                  mUploadPath               = Const.ROOT_DIR;

    private TextView              mTvTitle;

    private TextView             mTvUnTitle;

    private RelativeLayout       mRelativeLayout;

    private FileCategoryHelper mFileCagetoryHelper;

    private UploadController        mUploadController;

    private UploadControllerCallback mUploadControllerCallback;

    public static final String RESULT_SELECTED_FILE_COUNT = "file_count";

    public static final String EXT_FILTER_KEY = "ext_filter";

    public static final String CURRENT_FOLDER = "current_folder";

    /**
     * Reloads the list whenever storage is mounted or unmounted, so the screen switches between
     * the file list and the storage-missing state.
     */
    private final BroadcastReceiver  mReceiver                 = new BroadcastReceiver() {
                                                                    @Override
                                                                    public void onReceive(Context context, final Intent intent) {
                                                                        String action = intent.getAction();
                                                                        Log.info(TAG, "received broadcast:" + intent.toString());
                                                                        if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                                                                            // updateUI touches views, so it is posted to the UI
                                                                            // thread rather than called directly from the
                                                                            // receiver.
                                                                            UploadLocalFile.this.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    UploadLocalFile.this.updateUI();
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                };

    private SortMethod               mSortMethod               = SortMethod.name;

    /**
     * Category to list; stays Doc when the intent has no filter extra or carries an unrecognised
     * one.
     */
    private FileCategory            mFileCategory             = FileCategory.Doc;

    private boolean                   needRefresh               = false;

    /**
     * Set by onStop when it cancels an unfinished load, and consumed by onResume to start that
     * load again.
     */
    private boolean                   mReloadOnResume           = false;

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    /**
     * Builds the launch intent for this screen; the category goes in as its toString form, and
     * onCreate compares it against each category's toString to turn it back into a category.
     */
    public static Intent actionUploadLocalFile(Activity context, FileCategoryHelper.FileCategory fileCategory, String currentFolder) {
        Intent sIntent = new Intent(context, UploadLocalFile.class);
        // With CLEAR_TOP, if an instance is already in the task, the activities above it are
        // removed instead of another copy being stacked.
        sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra(EXT_FILTER_KEY, fileCategory.toString());
        sIntent.putExtra(CURRENT_FOLDER, currentFolder);
        return sIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_uploadlocalfile);

        getSupportActionBar().setDisplayOptions(
        ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_upload_custom_actionbar_edit);

        // Storage broadcasts carry a file: data URI, so without the "file" scheme the filter would
        // not match them.
        IntentFilter sIntentFilter = new IntentFilter();
        sIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sIntentFilter.addDataScheme("file");
        registerReceiver(mReceiver, sIntentFilter);

        Intent sParamIntent = getIntent();
        // Both extras must be present; if either is missing, the category stays Doc and the folder
        // stays Const.ROOT_DIR.
        if (sParamIntent != null && sParamIntent.hasExtra(EXT_FILTER_KEY)
                && sParamIntent.hasExtra(CURRENT_FOLDER)) {
            String sflag = sParamIntent.getStringExtra(EXT_FILTER_KEY);
            mUploadPath = sParamIntent.getStringExtra(CURRENT_FOLDER);
            if (sflag != null && sflag.equals(FileCategory.Apk.toString())) {
                mFileCategory = FileCategory.Apk;
            } else if (sflag != null && sflag.equals(FileCategory.Music.toString())) {
                mFileCategory = FileCategory.Music;
            } else if (sflag != null && sflag.equals(FileCategory.Doc.toString())) {
                mFileCategory = FileCategory.Doc;
            } else if (sflag != null && sflag.equals(FileCategory.Video.toString())) {
                mFileCategory = FileCategory.Video;
            }
        }

        // Puts the per-category default label into the selected-count title before any cursor is
        // loaded.
        if (mFileCategory == FileCategory.Apk) {
            UiUtilities.setText(
            this, R.id.tv_title_selectedcount, getString(R.string.kb_selection_default_apk));
        } else if (mFileCategory == FileCategory.Doc) {
            UiUtilities.setText(
            this, R.id.tv_title_selectedcount, getString(R.string.kb_selection_default_doc));
        } else if (mFileCategory == FileCategory.Music) {
            UiUtilities.setText(
            this, R.id.tv_title_selectedcount, getString(R.string.kb_selection_default_music));
        } else if (mFileCategory == FileCategory.Video) {
            UiUtilities.setText(
            this, R.id.tv_title_selectedcount, getString(R.string.kb_selection_default_video));
        }

        mUploadControllerCallback = new UploadControllerCallback();

        String sTitle = getResources().getString(
        R.string.kb_upload_route, new File(mUploadPath).getPath());
        UiUtilities.setText(this, R.id.tv_upload_title, sTitle);

        mListView = (ListView) UiUtilities.getView(this, R.id.file_local_list);
        mRelativeLayout = (RelativeLayout) UiUtilities.getView(this, R.id.rela_upload);
        mRelativeLayout.setOnClickListener(this);
        mTvTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_selectedcount);
        mTvUnTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_unselected);
        mTvTitle.setOnClickListener(this);

        mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);

        mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
        UiUtilities.setVisibilitySafe(this, R.id.empty_tips, View.VISIBLE);
        mEmpty_hint = (TextView) UiUtilities.getView(this, R.id.empty_tips);
        mEmpty_icon = (ImageView) UiUtilities.getView(this, R.id.empty_icon);

        // The adapter starts with no cursor; updateUI starts the load that supplies one.
        mAdapter = new FileListCursorAdapter(this, null);
        mFileCagetoryHelper = new FileCategoryHelper(this);
        mListView.setEmptyView(mEmpty_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Restores the folder, the ticks and the scroll state before updateUI, so the first load
        // already uses them.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts a load that onStop cancelled; the flag is cleared first so that only one reload
        // happens.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            updateUI();
        }
        if (needRefresh) {
            needRefresh = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the action bar between two states. With nothing ticked it shows the category's
     * default label and the dimmed upload colour. Otherwise it shows the category's count string
     * and white upload text. getSelectedCount is passed into String.format, so in select-all mode
     * a 20-row list with 3 rows unticked shows 17.
     */
    private void refreshActionBar(boolean isEmpty) {
        if (isEmpty) {
            UiUtilities.setVisibilitySafe(this, R.id.tv_title_selectedcount, View.GONE);
            UiUtilities.setVisibilitySafe(this, R.id.tv_title_unselected, View.VISIBLE);
            ((TextView) UiUtilities.getView(this, R.id.tv_upload)).setTextColor(this
                    .getResources().getColor(R.color.kb_color_pic_normal));
            if (mFileCategory == FileCategory.Apk) {
                UiUtilities.setText(
                this, R.id.tv_title_unselected, getString(R.string.kb_selection_default_apk));
            } else if (mFileCategory == FileCategory.Doc) {
                UiUtilities.setText(
                this, R.id.tv_title_unselected, getString(R.string.kb_selection_default_doc));
            } else if (mFileCategory == FileCategory.Music) {
                UiUtilities.setText(
                this, R.id.tv_title_unselected, getString(R.string.kb_selection_default_music));
            } else if (mFileCategory == FileCategory.Video) {
                UiUtilities.setText(
                this, R.id.tv_title_unselected, getString(R.string.kb_selection_default_video));
            }
        } else {
            UiUtilities.setVisibilitySafe(this, R.id.tv_title_selectedcount, View.VISIBLE);
            UiUtilities.setVisibilitySafe(this, R.id.tv_title_unselected, View.GONE);
            ((TextView) UiUtilities.getView(this, R.id.tv_upload)).setTextColor(this
                    .getResources().getColor(R.color.white));
            if (mFileCategory == FileCategory.Apk) {
                UiUtilities.setText(this, R.id.tv_title_selectedcount,
                String.format(getString(R.string.kb_selection_apk),
                        mAdapter.getSelectedCount()));
            } else if (mFileCategory == FileCategory.Doc) {
                UiUtilities.setText(this, R.id.tv_title_selectedcount,
                String.format(getString(R.string.kb_selection_doc),
                        mAdapter.getSelectedCount()));
            } else if (mFileCategory == FileCategory.Music) {
                UiUtilities.setText(this, R.id.tv_title_selectedcount,
                String.format(getString(R.string.kb_selection_music),
                        mAdapter.getSelectedCount()));
            } else if (mFileCategory == FileCategory.Video) {
                UiUtilities.setText(this, R.id.tv_title_selectedcount,
                String.format(getString(R.string.kb_selection_video),
                        mAdapter.getSelectedCount()));
            }
        }
    }

    /**
     * Does nothing when nothing is ticked. Otherwise it shows a progress dialog and creates a
     * controller around the callback, whose onUploadControllerLoadData supplies the selected paths
     * and the target folder.
     */
    private void addUpload() {
        if (mAdapter.getSelectedCount() > 0) {
            showProgressDialog(R.string.progress_upload_prepare);
            mUploadController = new UploadController(mUploadControllerCallback);
            mUploadController.loadData();
        }
    }

    @Override
    public void onConfirmDialogOk(String action) {
    }

    @Override
    public void onConfirmDialogCancel(final String action) {
    }

    /**
     * Cancelling the progress dialog also cancels the running controller and drops it, so
     * addUpload creates a fresh one next time.
     */
    @Override
    public void onProgressDialogCancel() {
        super.onProgressDialogCancel();
        if (mUploadController != null) {
            mUploadController.cancel();
            mUploadController = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row; the adapter updates that row's checkbox and the action bar
        // itself.
        mAdapter.addSelectionItem(position, view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remember current list state
        mSavedListState = mListView.onSaveInstanceState();
    }

    /**
     * Reads back what onSaveInstanceState wrote: the folder, the adapter's ticked ids and
     * select-all flag, and the list's scroll state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mUploadPath = savedInstanceState.getString(UPLOAD_SELECTION_PATH);
        mAdapter.loadState(savedInstanceState);
        mSavedListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(UPLOAD_SELECTION_PATH, mUploadPath);
        mAdapter.onSaveInstanceState(outState);
        // Stores the state captured in onPause, not the current one, so it matches what the user
        // last saw.
        outState.putParcelable(BUNDLE_LIST_STATE, mSavedListState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only a load that has not yet delivered its cursor is still referenced here, because the
        // task clears mLoadListTask when it completes.
        if (mLoadListTask != null) {
            // A load still running when the screen stops is cancelled and started again on the
            // next resume.
            AndroidUtils.cancelTaskInterrupt(mLoadListTask);
            mLoadListTask = null;
            mReloadOnResume = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.clearSelection();
            // CursorAdapter.changeCursor closes the old cursor, so this releases the query result;
            // it also goes through the override below, which recomputes the item count.
            mAdapter.changeCursor(null);
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Starts a load only when none is running, so repeated mount broadcasts or resumes do not
     * stack several queries. The empty view is hidden and the spinner shown until the task hands
     * over its cursor.
     */
    protected void onRefreshFileList() {
        if (mLoadListTask == null) {
            mEmpty_view.setVisibility(View.GONE);
            setListShown(false);
            mLoadListTask = new LoadListTask();
            mLoadListTask.execute();
        }
    }

    /**
     * Chooses between loading the list and showing the storage-unavailable state. When storage is
     * missing, the list and spinner are hidden and the empty view's text is blanked, leaving only
     * the SD-card icon.
     */
    protected void updateUI() {
        boolean sSdCardReady = AndroidUtils.isSDCardReady();
        mListView.setVisibility(sSdCardReady ? View.VISIBLE : View.GONE);

        if (sSdCardReady) {
            mEmpty_hint.setText(R.string.kb_local_folder_empty);
            onRefreshFileList();
        } else {
            mEmpty_hint.setText("");
            UiUtilities.setVisibilitySafe(this, R.id.empty_hint, View.INVISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mEmpty_icon.setImageResource(R.drawable.kb_ic_sd_not_available);
        }
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * Swaps the spinner and the list: shown=false shows the indeterminate spinner and hides the
     * list, and shown=true does the reverse. The check guards against a layout that lacks the
     * progress bar.
     */
    private void setListShown(boolean shown, boolean animate) {

        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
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
     * Returns RESULT_OK through the launching intent with the number of ticked rows added under
     * RESULT_SELECTED_FILE_COUNT, then finishes.
     */
    private void setResult() {
    	Intent sIntent = getIntent();
        sIntent.putExtra(RESULT_SELECTED_FILE_COUNT, mAdapter.getSelectedCount());
        setResult(Activity.RESULT_OK, sIntent);
        finish(false);
    }

    /**
     * Runs the category query off the UI thread and gives the resulting cursor to the adapter.
     */
    class LoadListTask extends AsyncTask<String, Void, Cursor> {
        /**
         * Set when the task is cancelled, so a cursor that arrives anyway is closed instead of
         * being shown.
         */
        boolean sCancel;

        @Override
        protected Cursor doInBackground(String... params) {
            sCancel = false;
            return mFileCagetoryHelper.query(mFileCategory, mSortMethod);
        }

        @Override
        protected void onCancelled() {
            sCancel = true;
            // The check matters because after onStop a newer task may already be stored in
            // mLoadListTask, and clearing it would allow a second concurrent load.
            if (mLoadListTask == this) {
                mLoadListTask = null;
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (mLoadListTask == this) {
                mLoadListTask = null;
            }
            if (sCancel) {
                if (result != null)
                    result.close();
            } else {
                // Hands the cursor to the adapter, which also clears its position cache and
                // recomputes the item count.
                mAdapter.changeCursor(result);

                if (checkResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }

                // Applies the saved scroll position once and then discards it, so later reloads do
                // not jump back to it.
                if (mSavedListState != null) {
                    mListView.onRestoreInstanceState(mSavedListState);
                }
                mSavedListState = null;
            }
        }
    }

    static class FileInfo extends LoadIconFileInfo {
    }

    /**
     * Cursor adapter that shows one checkable row per file. The ticked state is kept separately
     * from the cursor, by database id, so it survives reloads and rotation.
     */
    class FileListCursorAdapter extends CursorAdapter {

        /**
         * Row count of the current cursor; in select-all mode the selected count is derived from
         * it.
         */
        private int                         mItemCount;

        /**
         * Ids of the rows whose state differs from the default: ticked rows normally, unticked
         * rows when mSelectionAll is true.
         */
        private final HashSet<Long>       mSelectionItems      = new HashSet<Long>();

        /**
         * Cache of FileInfo by list position, cleared whenever the cursor changes, because a
         * position then refers to a different row.
         */
        private HashMap<Integer, FileInfo> mFileNameList        = new HashMap<Integer, FileInfo>();

        private boolean               mSelectionAll      = false;                                                

        private final LayoutInflater        mFactory;

        private Context                     mContext;

        private FileIconHelper              mFileIconHelper;

        private static final String         STATE_SELECTION_ALL = "com.nornevik.wp.activity.FileListCursorAdapter.selectionall";

        private static final String         STATE_CHECKED_ITEMS = "com.nornevik.wp.activity.FileListCursorAdapter.checkedItems";

        /**
         * The false flag turns off automatic requery, so the list only changes when a new cursor
         * is handed to changeCursor.
         */
        public FileListCursorAdapter(Context context, Cursor c) {
            super(context, c, false /* no auto-requery */);
            mFactory = LayoutInflater.from(context);
            mFileIconHelper = FileIconHelper.getInstance();
            mContext = context;
        }

        /**
         * Writes the id set and the select-all flag; the ids mean "unticked" or "ticked" depending
         * on that flag, so both must be saved together.
         */
        public void onSaveInstanceState(Bundle outState) {
            outState.putLongArray(STATE_CHECKED_ITEMS,
            AndroidUtils.toPrimitiveLongArray(getSelectedSet()));
            outState.putBoolean(STATE_SELECTION_ALL, mSelectionAll);
        }

        /**
         * Replaces the current ticks with the saved ones and redraws the rows.
         */
        public void loadState(Bundle savedInstanceState) {
            Set<Long> sCheckedset = getSelectedSet();
            sCheckedset.clear();
            for (long l : savedInstanceState.getLongArray(STATE_CHECKED_ITEMS)) {
                sCheckedset.add(l);
            }
            mSelectionAll = savedInstanceState.getBoolean(STATE_SELECTION_ALL);
            notifyDataSetChanged();
        }

        private Set<Long> getSelectedSet() {
            return mSelectionItems;
        }

        // return FileInfo list of checked item.
        // if selectionall is true, return all content exclude
        // selectionitems list,
        // else return selectionitems content.
        public ArrayList<FileInfo> getSelectedFileInfo() {
            // The list can be shorter than getSelectedCount, because rows whose file no longer
            // exists on disk give no FileInfo and are skipped.
            ArrayList<FileInfo> sInfo = new ArrayList<FileInfo>();

            if (mSelectionAll) {
                Cursor sCursor = getCursor();
                if (sCursor == null) {
                    return sInfo;
                }

                if (sCursor.moveToFirst()) {
                    do {
                        Integer sPosition = sCursor.getPosition();
                        long sDbId = mCursor.getLong(0);
                        if (!mSelectionItems.contains(sDbId)) {
                            FileInfo sFileInfo = getFileItem(sPosition);
                            if (sFileInfo != null) {
                                sInfo.add(sFileInfo);
                            }
                        }
                    } while (sCursor.moveToNext());
                }
            } else {
                // Outside select-all mode every row of the current cursor is walked as well, and
                // only rows whose id is ticked are kept.
                Cursor sCursor = getCursor();
                if (sCursor != null && sCursor.moveToFirst()) {
                    do {
                        if (mSelectionItems.contains(sCursor.getLong(0))) {
                            FileInfo sFileInfo = getFileItem(sCursor.getPosition());
                            if (sFileInfo != null) {
                                sInfo.add(sFileInfo);
                            }
                        }
                    } while (sCursor.moveToNext());
                }
            }
            return sInfo;
        }

        // select all items
        public void setSelectedAll() {
            mSelectionItems.clear();
            mSelectionAll = true;
            notifyDataSetChanged();
        }

        // clear selected items
        public void clearSelection() {
            mSelectionItems.clear();
            mSelectionAll = false;
            notifyDataSetChanged();
        }

        // decide to selection items set,
        // set checked view,or clear checked view
        public void addSelectionItem(int pos, View itemView) {
            if (itemView == null || itemView.getTag() == null)
                return;

            ViewHolder sViewHolder = (ViewHolder) itemView.getTag();
            FileInfo sFileInfo = getFileItem(pos);

            if (sFileInfo != null) {
                if (mSelectionItems.contains(sFileInfo.dbId)) {
                    mSelectionItems.remove(sFileInfo.dbId);
                    sViewHolder.checkBox.setChecked(mSelectionAll);
                } else {
                    mSelectionItems.add(sFileInfo.dbId);
                    sViewHolder.checkBox.setChecked(!mSelectionAll);
                }

                if (getSelectedCount() != 0) {
                    refreshActionBar(false);
                } else {
                    refreshActionBar(true);
                }
            }
        }

        // get whether the pos is checked.
        private boolean checkSelection(long pos) {
            boolean sflag;

            if (mSelectionAll) {
                sflag = !mSelectionItems.contains(pos);
            } else {
                sflag = mSelectionItems.contains(pos);
            }
            return sflag;
        }

        // get checked items count
        public int getSelectedCount() {
            int sflag;
            if (mSelectionAll) {
                sflag = mItemCount - mSelectionItems.size();
            } else {
                sflag = mSelectionItems.size();
            }
            return sflag;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View sView = mFactory.inflate(R.layout.kb_uploadlocalfile_item, parent, false);
            ViewHolder sViewHolder = new ViewHolder();

            sViewHolder.sfile_image = (ImageView) sView.findViewById(R.id.file_image);
            sViewHolder.sfile_image_frame = (ImageView) sView.findViewById(R.id.file_image_frame);
            sViewHolder.checkBox = (CheckBox) sView.findViewById(R.id.cb_file_select);
            sViewHolder.fileName = (TextView) sView.findViewById(R.id.file_name);
            sViewHolder.fileTime = (TextView) sView.findViewById(R.id.modified_time);
            sViewHolder.fileSize = (TextView) sView.findViewById(R.id.file_size);

            sView.setTag(sViewHolder);
            return sView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder sViewHolder = (ViewHolder) view.getTag();
            int spos = cursor.getPosition();
            FileInfo fileInfo = getFileItem(spos);
            if (fileInfo != null) {
                sViewHolder.fileName.setText(fileInfo.fileName);
                sViewHolder.fileSize.setText(AndroidUtils.convertStorage(fileInfo.fileSize));
                sViewHolder.fileTime.setText(AndroidUtils.formatDateString(mContext, fileInfo.modifiedDate));

                if (checkSelection(fileInfo.dbId)) {
                    sViewHolder.checkBox.setChecked(true);
                } else {
                    sViewHolder.checkBox.setChecked(false);
                }

                mFileIconHelper.setIcon(fileInfo, sViewHolder.sfile_image, sViewHolder.sfile_image_frame);
            }
        } // end bindView

        @Override
        public void changeCursor(Cursor cursor) {
            mFileNameList.clear();
            mItemCount = (cursor == null) ? 0 : cursor.getCount();
            if (mAdapter.getSelectedCount() != 0) {
                refreshActionBar(false);
            } else {
                refreshActionBar(true);
            }
            super.changeCursor(cursor);
        }

        /**
         * Returns the cached FileInfo for a position, or builds one from the cursor row. A null
         * result is not cached, so a missing file is checked again on the next call.
         */
        public FileInfo getFileItem(int pos) {
            FileInfo info = null;
            Integer position = Integer.valueOf(pos);

            if (mFileNameList.containsKey(position)) {
                info = mFileNameList.get(position);
            } else {
                // CursorAdapter.getItem moves the adapter's cursor to pos and returns that cursor.
                Cursor cursor = (Cursor) getItem(pos);
                if (cursor == null || cursor.getCount() == 0)
                    return info;

                FileInfo sFileInfo = getFileInfo(cursor);
                if (sFileInfo != null) {
                    mFileNameList.put(position, sFileInfo);
                    info = sFileInfo;
                }
            }
            return info;
        }

        // columns: 0 = id, 1 = file path, 2 = size
        public FileInfo getFileInfo(Cursor cursor) {
            String filePath = cursor.getString(1);
            File lFile = new File(filePath);
            // Rows whose file has been deleted since the media index was built give null, which
            // callers treat as not shown and not uploadable.
            if (!lFile.exists()) {
                return null;
            }

            FileInfo fileInfo = new FileInfo();
            fileInfo.dbId = cursor.getLong(0);
            fileInfo.filePath = filePath;
            fileInfo.fileName = AndroidUtils.getNameFromFilepath(fileInfo.filePath);
            fileInfo.fileSize = cursor.getLong(2);
            // The modified time comes from the file system, not from the cursor.
            fileInfo.modifiedDate = lFile.lastModified();
            return fileInfo;
        }
    }

    // It's used to reduce repeatedly call findViewById(int) during scroll the
    // list view
    public class ViewHolder {
        public ImageView sfile_image;

        public ImageView sfile_image_frame;

        public TextView   fileName;

        public TextView   fileTime;

        public TextView   fileSize;

        public CheckBox   checkBox;
    }

    /**
     * Bridges the upload controller and this activity: it supplies what to upload and handles
     * completion.
     */
    class UploadControllerCallback implements UploadController.UploadCallback {

        @Override
        public UploadController.UploadInfo onUploadControllerLoadData() {
            UploadController.UploadInfo sUploadInfo = new UploadController.UploadInfo();
            ArrayList<FileInfo> sInfo = mAdapter.getSelectedFileInfo();
            String[] sPath;
            if (sInfo != null) {
                int scount = sInfo.size();
                sPath = new String[scount];
                for (int i = 0; i < scount; i++) {
                    sPath[i] = sInfo.get(i).filePath;
                }
                sUploadInfo.mUploadFilePath = sPath;
            }
            sUploadInfo.mServerPath = mUploadPath;
            sUploadInfo.mSource = 5;
            return sUploadInfo;
        }

        @Override
        public void onUploadControllerEndLoadData(UploadController.UploadResultInfo result) {
        }

        @Override
        public void onUploadControllerDone(UploadController.UploadResultInfo result) {
            dismissProgressDialog();
            mUploadController = null;
            int sCount = 0;
            ArrayList<FileInfo> sInfo = mAdapter.getSelectedFileInfo();
            if (sInfo != null) {
                sCount = sInfo.size();
                if (sCount != 1) {
                    setResult();
                    for (int i = 0; i < sCount; i++) {
                        if (sInfo.get(i).fileSize == 0) {
                            showToast(R.string.kb_unupload_0byte_file_tips);
                            return;
                        }
                    } // for
                    return;
                }
                if (sInfo.get(0).fileSize == 0) {
                    showToast(R.string.kb_unupload_0byte_file_tips);
                } else {
                    setResult();
                }
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_kanboxlist_select_all:
                if (mAdapter != null) {
                	mAdapter.setSelectedAll();
                    refreshActionBar(false);
                }
                break;
            case R.id.menu_kanboxlist_unselect_all:
                if (mAdapter != null) {
                	mAdapter.clearSelection();
                    refreshActionBar(true);
                }
                break;
        }
        return false;
    }

    /**
     * Shows the selected-file menu as a popup anchored to the title view, with this activity as
     * its callback.
     */
    private void showSelectedOptionPopupMenu(View anchorView) {
        MenuPopupHelper sNewHelper = new MenuPopupHelper(this,
                getMenu(R.menu.kanboxlist_menu_selected_file), anchorView);
        sNewHelper.setCallBack(this);
        sNewHelper.show();
    }

    /**
     * Inflates the menu resource into a standalone MenuBuilder rather than into the action bar's
     * own menu.
     */
    private MenuBuilder getMenu(int menuId) {
        MenuBuilder sMenu = new MenuBuilder(this);
        getSherlock().getMenuInflater().inflate(menuId, sMenu);
        return sMenu;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_selectedcount:
                showSelectedOptionPopupMenu(v);
                break;
            case R.id.rela_upload:
                addUpload();
                break;
        }
    }
}
