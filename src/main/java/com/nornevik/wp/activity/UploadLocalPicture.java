/*
 * Shows a grid of the device's images whose bucket display name equals the "WhereClause" extra,
 * lets the user pick some of them, and hands their paths to an UploadController for upload to a
 * server folder or, when a non-zero album id is passed, to an album. Images come from the
 * MediaStore through LoadGridTask into PhotoGridCursorAdapter. The adapter owns the selection
 * state, which drives the title, the upload button colour and the result count. Pressing the
 * upload area builds the controller, whose callback pulls the selected paths back from the
 * adapter. When the upload completes, the activity returns RESULT_OK and finishes. Media mount and
 * unmount broadcasts re-run the SD card check and reload the grid.
 */
package com.nornevik.wp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.controller.UploadController;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileCategoryHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.view.menu.MenuPopupHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UploadLocalPicture extends ActivityFragmentLoginBase
        implements AdapterView.OnItemClickListener, ConfirmDialog.Callback,
        MenuPopupHelper.CallBack, View.OnClickListener {

    private static final String TAG = UploadLocalPicture.class.getSimpleName();

    /**
     * Bundle key for the grid's scroll state, saved alongside the adapter's own selection keys.
     */
    private static final String BUNDLE_LIST_STATE = "com.nornevik.wp.activity.UploadLocalphoto.gridState";

    /**
     * Column counts for portrait and landscape; the screen width is split evenly among them to
     * give square cells.
     */
    private static final int NUM_COLUMN_PORT = 3;
    private static final int NUM_COLUMN_LAND = 4;

    private FileCategoryHelper mFileCagetoryHelper;

    private ActionMode mSelectionMode;

    private GridView mGridView;

    private PhotoGridCursorAdapter mPhotoGridCursorAdapter;

    private TextView mTvUpload;

    /**
     * Used as the single selection argument for BUCKET_DISPLAY_NAME, so it holds a bucket name
     * rather than an SQL clause.
     */
    private String mWhereClause;

    private boolean mGridShown;
    /**
     * Non-null while a load is pending; onRefreshFileList starts a new load only when this is
     * null, and onPostExecute and onStop reset it.
     */
    private LoadGridTask mLoadGridTask;

    /**
     * Grid scroll state captured in onPause or restored from the bundle, applied once after the
     * next load finishes and then cleared.
     */
    private Parcelable mSavedGridState;

    private UploadSelectedModeCallback mSelectionModeCallback;

    /**
     * onCreate always replaces this default with the CURRENT_FOLDER extra, so callers must supply
     * that extra: onCreate builds a File from it, which fails on null.
     */
    private String mUploadPath = Const.ROOT_DIR;

    /**
     * Set only while an upload is being prepared; a cancelled progress dialog uses it to stop the
     * upload.
     */
    private UploadController mUploadController;
    private UploadControllerCallback mUploadControllerCallback;

    public static final String CURRENT_FOLDER = "current_folder";
    public static final String RESULT_SELECTED_FILE_COUNT = "file_count";

    private String mUserDir;

    private RelativeLayout mRelativeLayout;
    private TextView mTvTitle;
    private TextView mTvUnTitle;

    private View mEmpty_view;
    private TextView mEmpty_hint;
    private ImageView mEmpty_icon;

    private ProgressBar mProgressContainer;

    private AndroidUtils.SortMethod mSortMethod = AndroidUtils.SortMethod.date;

    /**
     * Builds the intent for a plain folder upload; no album extras are added, so albumId reads as
     * 0 and every album branch is skipped.
     */
    public static Intent actionUploadLocalPicture(Context context, String WhereClause,
            String currentFolder) {
        Intent sIntent = new Intent(context, UploadLocalPicture.class);
        sIntent.putExtra("WhereClause", WhereClause);
        sIntent.putExtra(UploadLocalPicture.CURRENT_FOLDER,
                currentFolder);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return sIntent;
    }

    /**
     * Builds the intent for an album upload; a non-zero albumId is what switches the screen's
     * texts, title and completion path into album mode.
     */
    public static Intent actionUploadLocalPicture(Context context, String WhereClause,
            String currentFolder, long albumId, String albumName, boolean isUploadToAlbum) {
        Intent sIntent = new Intent(context, UploadLocalPicture.class);
        sIntent.putExtra("WhereClause", WhereClause);
        sIntent.putExtra(UploadLocalPicture.CURRENT_FOLDER,
                currentFolder);
        sIntent.putExtra("albumId", albumId);
        sIntent.putExtra("albumName", albumName);
        sIntent.putExtra("isUploadToAlbum", isUploadToAlbum);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return sIntent;
    }

    private long albumId;
    private String albumName;
    private boolean isUploadToAlbum;

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    // ///////////////////////Sd 卡插入事件监听-------开始//////////////////////
    // ///////////////////////Sd 卡插入事件监听-------开始//////////////////////

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Reacts only to the two media actions registered in onCreate; any other action is logged
        // and ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.info(TAG, "received broadcast:" + intent.toString());
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        }
    };

    // ///////////////////////Sd 卡插入事件监听--------结束//////////////////////
    // ///////////////////////Sd 卡插入事件监听--------结束//////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: mGridItemWidth must be computed before the adapter is constructed,
        // because the adapter's constructor copies it into its layout params, and the adapter must
        // exist before saved state is restored into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_uploadlocalphoto);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_upload_custom_actionbar_edit);

        // The "file" data scheme is needed because media mount broadcasts carry a file URI;
        // without it the filter would not match them. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);

        mUploadControllerCallback = new UploadControllerCallback();

        mUserDir = mUserInfoPre.getUserInfo().getUserDir();
        // Passed unchanged to LoadGridTask as the bucket name to match.
        mWhereClause = getIntent().getStringExtra("WhereClause");

        mUploadPath = getIntent().getStringExtra(UploadLocalPicture.CURRENT_FOLDER);

        // 0 is both the default and the "not an album" marker tested throughout the class.
        albumId = getIntent().getLongExtra("albumId", 0);
        albumName = getIntent().getStringExtra("albumName");
        isUploadToAlbum = getIntent().getBooleanExtra("isUploadToAlbum", false);

        if (albumId != 0) {
            UiUtilities.setText(this, R.id.tv_upload, getString(R.string.btn_add_photos));
        } else {
            UiUtilities.setText(this, R.id.tv_upload, getString(R.string.tab_upload));
        }

        mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
        mEmpty_icon = (ImageView) UiUtilities.getView(this, R.id.empty_icon);
        mEmpty_hint = (TextView) UiUtilities.getView(this, R.id.empty_tips);
        mEmpty_hint.setVisibility(View.VISIBLE);
        String uploadpath = getResources().getString(R.string.kb_upload_route,
                new File(mUploadPath).getPath());
        if (albumId != 0) {
            uploadpath = getString(R.string.kb_photo_to_add_album, albumName);
            UiUtilities.setText(this, R.id.tv_upload_title, uploadpath);
        } else {
            UiUtilities.setText(this, R.id.tv_upload_title, uploadpath);
        }
        mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);

        mRelativeLayout = (RelativeLayout) UiUtilities.getView(this, R.id.rela_upload);
        mRelativeLayout.setOnClickListener(this);

        mTvTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_selectedcount);
        mTvUnTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_unselected);

        if (albumId != 0) {
            mTvTitle.setText(getString(R.string.kb_choose_photo_to_upload_album));
        } else {
            mTvTitle.setText(getString(R.string.kb_selection_default_image));
        }
        mTvTitle.setOnClickListener(this);

        mFileCagetoryHelper = new FileCategoryHelper(this);
        mGridView = (GridView) UiUtilities.getView(this, R.id.photo_local_grid);
        mGridView.setEmptyView(mEmpty_view);
        mGridView.setOnItemClickListener(this);

        boolean isPort = getScreenOrientation();
        int width = getWindowManager().getDefaultDisplay().getWidth();

        // Integer division gives the cell side, e.g. a 720 px wide portrait screen gives 720 / 3 =
        // 240 px cells, and a 1280 px landscape screen gives 1280 / 4 = 320 px.
        mGridItemWidth = isPort ? width / NUM_COLUMN_PORT : width / NUM_COLUMN_LAND;

        mGridView.setNumColumns(isPort ? NUM_COLUMN_PORT : NUM_COLUMN_LAND);
        mGridView.setColumnWidth(mGridItemWidth);

        // Starts without a cursor; LoadGridTask supplies one through changeCursor once the query
        // returns.
        mPhotoGridCursorAdapter = new PhotoGridCursorAdapter(this, null);
        mGridView.setAdapter(mPhotoGridCursorAdapter);

        // Restores the selection before the first load so that bindView draws restored checks;
        // loadState clears the set first, so a later framework call to onRestoreInstanceState does
        // no harm.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        myHandler = new MyHandler();
        // Triggers the first image load, or shows the SD card unavailable icon instead.
        updateUI();
    }

    /**
     * If set, onResume redraws the grid cells without requerying.
     */
    private boolean needRefresh = false;
    /**
     * Set by onStop when a load was cancelled, so that onResume starts it again.
     */
    private boolean mReloadGrid = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            mPhotoGridCursorAdapter.notifyDataSetChanged();
        }
        if (mReloadGrid) {
            mReloadGrid = false;
            updateUI();
        }

    }

    /**
     * Hides the empty view and shows the spinner, then queries in the background; a call made
     * while a load is pending does nothing.
     */
    protected void onRefreshFileList() {
        if (mLoadGridTask == null) {
            mEmpty_view.setVisibility(View.GONE);
            setGridShown(false, true);
            mLoadGridTask = new LoadGridTask();
            mLoadGridTask.execute(mWhereClause);
        }

    }

    /**
     * Reuses the current task unless it is running; AsyncTask allows one execute per instance, so
     * a finished task must be replaced before it is run again.
     */
    private void onRefreshPhotoGrid() {
        if (mLoadGridTask == null)
            mLoadGridTask = new LoadGridTask();
        if (mLoadGridTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadGridTask.execute(mWhereClause);
        }
    }

    /**
     * Checks the SD card on every call; when it is missing, the grid is hidden and no query is
     * made, leaving the empty view to show the unavailable icon.
     */
    private void updateUI() {
        boolean sdCardready = AndroidUtils.isSDCardReady();
        mGridView.setVisibility(sdCardready ? View.VISIBLE : View.GONE);

        if (sdCardready) {
            mEmpty_hint.setText(getResources().getString(R.string.kb_kanboxlist_file_empty_tips));
            onRefreshFileList();

        } else {
            mProgressContainer.setVisibility(View.GONE);
            mEmpty_icon.setImageResource(R.drawable.kb_ic_sd_not_available);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Save the current scroll position so that we can restore it later
        mSavedGridState = mGridView.onSaveInstanceState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A load still in flight is cancelled when the activity stops and started again on the
        // next resume.
        if (mLoadGridTask != null) {
            AndroidUtils.cancelTaskInterrupt(mLoadGridTask);
            mLoadGridTask = null;
            mReloadGrid = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the current cursor and resets mItemCount to 0; the selection
        // is cleared first so updateSelectionModeView shows the zero state.
        if (mPhotoGridCursorAdapter != null) {
            mPhotoGridCursorAdapter.clearSelection();
            mPhotoGridCursorAdapter.changeCursor(null);
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Cross-fades between the indeterminate spinner and the grid; with animate false any running
     * animation is cleared and the visibility switches at once.
     */
    private void setGridShown(boolean shown, boolean animate) {
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
                mGridView.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mGridView.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
                mGridView.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mGridView.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mProgressContainer.setIndeterminate(true);
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the select-all / unselect-all menu anchored to the tapped title; the choice comes back
     * through onMenuItemSelected.
     */
    private void showSelectedOptionPopupMenu(View anchorView) {
        MenuPopupHelper sNewHelper = new MenuPopupHelper(this,
                getMenu(R.menu.kanboxlist_menu_selected_file), anchorView);
        sNewHelper.setCallBack(this);
        sNewHelper.show();

    }

    /**
     * Inflates the menu resource into a standalone MenuBuilder so it can feed a popup rather than
     * the action bar.
     */
    private MenuBuilder getMenu(int menuId) {
        MenuBuilder sMenu = new MenuBuilder(this);
        getSherlock().getMenuInflater().inflate(menuId, sMenu);
        return sMenu;
    }

    @Override
    public void onClick(View v) {
        // The title opens the selection menu, and the upload area starts the upload; other ids are
        // ignored.
        switch (v.getId()) {

            case R.id.tv_title_selectedcount:
                showSelectedOptionPopupMenu(v);
                break;
            case R.id.rela_upload:
                addUpload();
                break;
        }
    }

    /**
     * Does nothing when no image is selected.
     */
    protected void addUpload() {
        if (mPhotoGridCursorAdapter.getSelectedCount() > 0) {
            showProgressDialog(R.string.progress_upload_prepare);
            // Runs on its own thread while the controller load below starts at once without
            // waiting for it; any failure is only logged.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance()
                            .getUserInfoPreference();
                    try {
                        boolean gotPhotoInfo = NornevikClientHttpApi.getInstance()
                                .getPhotoInfo(sUserInfoPref.getUserInfo().getUid(),
                                        sUserInfoPref.getUserInfo().getSid(), true);
                        if (gotPhotoInfo) {
                            NornevikClientHttpApi.getInstance().setPhotoPath(
                                    sUserInfoPref.getUserInfo().getUid(),
                                    sUserInfoPref.getUserInfo().getSid(),
                                    sUserInfoPref.getAutoBackupSettingInfo().getAutoUploadDir());
                        }
                    } catch (Exception e) {
                        Log.error(TAG, "load photoInfo error" + e.toString());
                    }
                }
            }).start();

            // A new controller is created for each upload and asks the callback for paths; the
            // button stays disabled until the activity finishes or saved state is restored with a
            // selection.
            mUploadController = new UploadController(mUploadControllerCallback);
            UiUtilities.setEnable(this, R.id.but_upload, false);
            mUploadController.loadData();
        }
    }

    /**
     * Returns the incoming intent unchanged; the album branch reports no file count.
     */
    private void setForResultUploadToAlbum() {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish(false);
    }

    /**
     * Returns the incoming intent with the number of selected images under
     * RESULT_SELECTED_FILE_COUNT.
     */
    private void setResult() {
        Intent intent = getIntent();
        intent.putExtra(RESULT_SELECTED_FILE_COUNT, mPhotoGridCursorAdapter.getSelectedCount());
        setResult(RESULT_OK, intent);
        finish(false);
    }

    /**
     * Saves the selection through the adapter plus the last grid state captured in onPause, which
     * may be null if none was captured.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPhotoGridCursorAdapter.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_LIST_STATE, mSavedGridState);
    }

    /**
     * Reads back both parts written by onSaveInstanceState; the bundle must come from there, since
     * loadState expects the checked-items array to be present.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mPhotoGridCursorAdapter.loadState(savedInstanceState);
        mSavedGridState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
    }

    /**
     * Tapping a cell toggles its selection; the clicked view is passed so its checkbox can be
     * updated without a rebind.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        mPhotoGridCursorAdapter.addSelectionItem(position, v);
    }

    static class FileInfo extends LoadIconFileInfo {

    }

    /**
     * Stored as each cell's tag by newView so bindView and addSelectionItem reach the image and
     * checkbox without searching the view tree.
     */
    public class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    /**
     * Row count of the current cursor, set in changeCursor; select-all mode derives its selected
     * count from it.
     */
    private int mItemCount;

    /**
     * Square cell side in pixels, computed in onCreate from the screen width and column count.
     */
    private int mGridItemWidth;

    /**
     * Binds MediaStore image rows to square grid cells and keeps the selection as a set of row ids
     * plus a select-all flag. When the flag is false the set lists selected ids; when it is true
     * the set lists excluded ids. Every query of the selection goes through that rule.
     */
    class PhotoGridCursorAdapter extends CursorAdapter {

        private static final String STATE_SELECTION_ALL = "selectionall";

        private static final String STATE_CHECKED_ITEMS = "checkedItems";

        private static final int IMAGE_PADDING_DIP = 2;

        private Context mContext;

        /**
         * Cache of parsed rows keyed by grid position; changeCursor empties it because positions
         * refer to the previous cursor.
         */
        private
        // photo cache first lv1
        HashMap<Integer, FileInfo> mFileNameList = new HashMap<Integer, FileInfo>();

        /**
         * Row ids (MediaStore _ID), not positions, so the selection survives a requery that
         * reorders rows.
         */
        private HashSet<Long> mSelectionItems = new HashSet<Long>();

        /**
         * When true, mSelectionItems holds exceptions instead of choices.
         */
        private boolean mSelectionAll = false;

        private LayoutInflater mFactory;
        private RelativeLayout.LayoutParams frameParams;
        private RelativeLayout.LayoutParams photoParams;
        private AbsListView.LayoutParams contentParams;

        /**
         * Reads mGridItemWidth at construction, so the outer class must set it first.
         */
        public PhotoGridCursorAdapter(Context context, Cursor c) {
            // Passes autoRequery false, so the adapter does not requery on its own; new data
            // arrives only through changeCursor.
            super(context, c, false);
            mFactory = LayoutInflater.from(context);
            mContext = context;

            // The photo is given the full cell width, so the image fills its square cell.
            int imgIconWidth = mGridItemWidth;
            frameParams = new RelativeLayout.LayoutParams(mGridItemWidth, mGridItemWidth);
            frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            photoParams = new RelativeLayout.LayoutParams(imgIconWidth, imgIconWidth);
            photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentParams = new AbsListView.LayoutParams(mGridItemWidth, mGridItemWidth);
        }

        /**
         * Stores the id set as a long array and the select-all flag under keys local to this
         * adapter.
         */
        public void onSaveInstanceState(Bundle outState) {
            outState.putLongArray(STATE_CHECKED_ITEMS,
                    AndroidUtils.toPrimitiveLongArray(getSelectedSet()));
            outState.putBoolean(STATE_SELECTION_ALL, mSelectionAll);
        }

        /**
         * Replaces the current selection with the saved one and redraws; the bundle must contain
         * STATE_CHECKED_ITEMS, or the loop has nothing to iterate.
         */
        public void loadState(Bundle savedInstanceState) {
            Set<Long> checkedset = getSelectedSet();
            checkedset.clear();
            for (long l : savedInstanceState.getLongArray(STATE_CHECKED_ITEMS)) {
                checkedset.add(l);
            }
            mSelectionAll = savedInstanceState.getBoolean(STATE_SELECTION_ALL);

            // 恢复选中状态时重新启用上传按钮
            if (getSelectedCount() > 0) {
                UiUtilities.setEnable(UploadLocalPicture.this, R.id.but_upload, true);
            }
            notifyDataSetChanged();
        }

        private Set<Long> getSelectedSet() {
            return mSelectionItems;
        }

        /**
         * Entering select-all empties the set because it now lists exclusions; e.g. with 10 rows
         * the count becomes 10 - 0 = 10.
         */
        public void setSelectedAll() {
            final Set<Long> set = mSelectionItems;
            set.clear();
            mSelectionAll = true;
            updateSelectionModeView();
            notifyDataSetChanged();
        }

        /**
         * Returns to explicit-selection mode with nothing chosen, so the count becomes 0.
         */
        public void clearSelection() {
            mSelectionItems.clear();
            mSelectionAll = false;
            updateSelectionModeView();
            notifyDataSetChanged();
        }

        /**
         * Toggles the row's id in the set and sets the checkbox directly, without a full rebind.
         * Because the set's meaning flips in select-all mode, removing an id there checks the box
         * and adding one unchecks it. Clicks on views without a holder tag, or on rows that cannot
         * be read, are ignored.
         */
        public void addSelectionItem(int pos, View itemView) {
            if (itemView == null || itemView.getTag() == null)
                return;
            final ViewHolder vh = (ViewHolder) itemView.getTag();
            FileInfo sFileInfo = getFileItem(pos);
            if (sFileInfo == null)
                return;
            if (mSelectionItems.contains(sFileInfo.dbId)) {
                mSelectionItems.remove(sFileInfo.dbId);
                vh.checkBox.setChecked(mSelectionAll ? true : false);

            } else {
                mSelectionItems.add(sFileInfo.dbId);
                vh.checkBox.setChecked(mSelectionAll ? false : true);
            }

            updateSelectionModeView();
        }

        /**
         * Takes a row id; in select-all mode an id is selected when it is absent from the set.
         */
        private boolean checkSelection(long pos) {
            return mSelectionAll ? !mSelectionItems.contains(pos) : mSelectionItems.contains(pos);
        }

        /**
         * E.g. 10 rows, select all, then tap 2 cells: 10 - 2 = 8; without select-all the count is
         * just the set size.
         */
        public int getSelectedCount() {
            return mSelectionAll ? mItemCount - mSelectionItems.size() : mSelectionItems.size();
        }

        /**
         * Each new cell gets the square layout params built in the constructor and its ViewHolder
         * as the tag.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final View view = mFactory.inflate(R.layout.kb_uploadlocalphoto_item, parent, false);

            final ViewHolder vh = new ViewHolder();
            vh.imageView = (ImageView) view.findViewById(R.id.photo_image);
            vh.checkBox = (CheckBox) view.findViewById(R.id.photo_cb_select);

            vh.imageView.setLayoutParams(photoParams);
            view.setLayoutParams(contentParams);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            FileInfo info = getFileInfo(cursor);
            if (info == null)
                return;

            // Both branches set the box explicitly because cells are recycled and would otherwise
            // keep the previous row's state.
            boolean isCheck = checkSelection(info.dbId);
            if (isCheck) {
                vh.checkBox.setChecked(true);
            } else {
                vh.checkBox.setChecked(false);
            }

            // Loads the file from disk at 200x200, centre-cropped, with a placeholder shown until
            // it is ready.
            Picasso.with(getApplicationContext()).load(new File(info.filePath)).resize(200, 200)
                    .centerCrop().placeholder(R.drawable.album_image).into(vh.imageView);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // photo cache first lv1
            mFileNameList.clear();
            // The count is updated before updateSelectionModeView so the select-all count uses the
            // new total; null gives 0.
            mItemCount = cursor == null ? 0 : cursor.getCount();
            updateSelectionModeView();
            // The support CursorAdapter closes the old cursor here.
            super.changeCursor(cursor);
        }

        /**
         * Returns the cached row for a position, or reads and caches it. getItem moves the shared
         * cursor to that position, so callers iterating the cursor stay on the same row. It
         * returns null for an empty or missing cursor.
         */
        public FileInfo getFileItem(int pos) {
            FileInfo fileInfo = null;
            final Integer Position = pos;
            if (mFileNameList.containsKey(Position)) {
                fileInfo = mFileNameList.get(Position);
            } else {
                Cursor cursor = (Cursor) getItem(pos);
                if (cursor == null || cursor.getCount() == 0)
                    return null;
                fileInfo = getFileInfo(cursor);
                if (fileInfo == null)
                    return null;
                mFileNameList.put(Position, fileInfo);
            }
            return fileInfo;
        }

        /**
         * Reads the current cursor row by column index, following the projection order in
         * LoadGridTask: 0 is the _ID and 1 is the file path.
         */
        public FileInfo getFileInfo(Cursor cursor) {
            final FileInfo fileInfo = new FileInfo();

            fileInfo.dbId = cursor.getLong(0);
            fileInfo.filePath = cursor.getString(1);
            fileInfo.fileName = AndroidUtils.getNameFromFilepath(fileInfo.filePath);
            fileInfo.fileSize = cursor.getLong(2);
            fileInfo.modifiedDate = cursor.getLong(3);

            return fileInfo;
        }

        /**
         * Walks every cursor row in order and keeps those that checkSelection would report as
         * selected, so the result follows grid order and only contains rows still present in the
         * current cursor.
         */
        public ArrayList<FileInfo> getSelectedFileInfo() {
            ArrayList<FileInfo> sInfo = new ArrayList<FileInfo>();
            if (mSelectionAll) {
                Cursor sCursor = getCursor();
                if (sCursor != null && sCursor.moveToFirst()) {
                    do {
                        Integer Position = sCursor.getPosition();
                        long dbId = mCursor.getLong(0);
                        if (!mSelectionItems.contains(dbId)) {
                            // getFileItem repositions the cursor to this same row, so moveToNext
                            // continues correctly.
                            FileInfo sFileInfo = getFileItem(Position);
                            if (sFileInfo != null)
                                sInfo.add(sFileInfo);
                        }
                    } while (sCursor.moveToNext());
                }
            } else {
                // Outside select-all mode every cursor row is walked and each selected id is
                // resolved through getFileItem, so ids restored from the bundle are included.
                Cursor sCursor = getCursor();
                if (sCursor != null && sCursor.moveToFirst()) {
                    do {
                        Integer Position = sCursor.getPosition();
                        long dbId = sCursor.getLong(0);
                        if (mSelectionItems.contains(dbId)) {
                            FileInfo sFileInfo = getFileItem(Position);
                            if (sFileInfo != null)
                                sInfo.add(sFileInfo);
                        }
                    } while (sCursor.moveToNext());
                }
            }

            return sInfo;
        }
    }

    /**
     * Shows the unselected hint and a muted upload label when nothing is selected; otherwise shows
     * the count in the title, using album wording when albumId is non-zero.
     */
    private void updateSelectionModeView() {
        final int selectcount = mPhotoGridCursorAdapter.getSelectedCount();
        if (selectcount == 0) {
            ((TextView) UiUtilities.getView(this, R.id.tv_upload)).setTextColor(getResources()
                    .getColor(R.color.kb_color_pic_normal));

            mTvUnTitle.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);

            if (albumId != 0) {
                mTvUnTitle.setText(getString(R.string.kb_choose_photo_to_upload_album));
            } else {
                mTvUnTitle.setText(R.string.kb_selection_default_image);
            }
        } else {
            ((TextView) UiUtilities.getView(this, R.id.tv_upload)).setTextColor(getResources()
                    .getColor(R.color.white));

            mTvUnTitle.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);

            if (albumId != 0) {
                mTvTitle.setText(String.format(getString(R.string.kb_upload_to_album_count),
                        selectcount));
            } else {
                mTvTitle.setText(String.format(getString(R.string.kb_selection_image), selectcount));
            }
        }
    }

    private void finishSelectionMode() {
        if (isInSelectionMode())
            mSelectionMode.finish();
    }

    /**
     * mSelectionMode is non-null only between onCreateActionMode and onDestroyActionMode.
     */
    private boolean isInSelectionMode() {
        return mSelectionMode != null;
    }

    /**
     * Queries external image storage off the main thread for the _ID, path, display name and
     * modified date of images in the given bucket, newest DATE_TAKEN first.
     */
    class LoadGridTask extends AsyncTask<String, Void, Cursor> {

        /**
         * Set by onCancelled so that a result arriving after cancellation is discarded instead of
         * bound.
         */
        boolean sCancel;

        @Override
        protected Cursor doInBackground(String... params) {
            sCancel = false;
            // The bucket name is bound as a selection argument rather than concatenated into the
            // clause.
            String whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.DATE_MODIFIED
                    }, whereClause, new String[] {
                            String.valueOf(params[0])
                    },
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            return cursor;

        }

        @Override
        protected void onCancelled() {
            sCancel = true;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // Cleared first so a later refresh can start a new task.
            mLoadGridTask = null;
            // A discarded result is closed here because no adapter will take ownership of it.
            if (sCancel) {
                if (result != null)
                    result.close();
                return;
            }
            // The adapter now owns the cursor and closes it on the next changeCursor.
            mPhotoGridCursorAdapter.changeCursor(result);

            // Animates the reveal only when the activity is resumed.
            if (checkResumed()) {
                setGridShown(true, true);
            } else {
                setGridShown(true, false);
            }
            // Restores the scroll position once, then clears it so later reloads start from the
            // top.
            if (mSavedGridState != null)
                mGridView.onRestoreInstanceState(mSavedGridState);
            mSavedGridState = null;
        }

    }

    /**
     * Also ends the action mode, whose destroy callback would otherwise clear again.
     */
    private void onDeselectAll() {
        mPhotoGridCursorAdapter.clearSelection();
        if (isInSelectionMode())
            finishSelectionMode();
    }

    class UploadSelectedModeCallback implements ActionMode.Callback {

        /**
         * When true, destroying the action mode also clears the selection.
         */
        boolean mClosedByUser = true;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mSelectionMode = mode;

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            return true;
        }

        /**
         * Clears the reference first so isInSelectionMode is false before onDeselectAll runs,
         * which stops it from finishing the mode a second time.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mSelectionMode = null;
            if (mClosedByUser) {
                onDeselectAll();
            }
        }

        /**
         * Shows the current selected count as the action mode title.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int count = mPhotoGridCursorAdapter.getSelectedCount();
            mSelectionMode.setTitle(String.format(getString(R.string.kb_selection_file), count));
            return true;
        }

    }

    /**
     * Links UploadController to this screen: it supplies the selected paths and target, and
     * handles completion.
     */
    class UploadControllerCallback implements UploadController.UploadCallback {

        @Override
        public UploadController.UploadInfo onUploadControllerLoadData() {
            UploadController.UploadInfo sUploadInfo = new UploadController.UploadInfo();
            // Collected at the moment the controller asks, so it reflects the selection when
            // upload starts.
            ArrayList<FileInfo> sInfo = mPhotoGridCursorAdapter.getSelectedFileInfo();
            if (sInfo != null) {
                int scount = sInfo.size();
                String[] sPath = new String[scount];
                for (int i = 0; i < scount; i++) {
                    sPath[i] = sInfo.get(i).filePath;

                }
                sUploadInfo.mUploadFilePath = sPath;
                sUploadInfo.mAlbumId = albumId;
            }

            // The server folder is always set, even in album mode.
            sUploadInfo.mServerPath = mUploadPath;
            return sUploadInfo;
        }

        @Override
        public void onUploadControllerEndLoadData(UploadController.UploadResultInfo result) {

        }

        @Override
        public void onUploadControllerDone(UploadController.UploadResultInfo result) {
            // In album mode, opens the album's photo list, reports how many images were added, and
            // returns without a count; the count is read again from the adapter.
            if (albumId != 0) {
                PhotosOfAlbum.actionPhotosOfAlbum(UploadLocalPicture.this, albumName, albumId, 0,
                        "0", "", false);
                showToast(String.format(
                        getResources().getString(
                                R.string.message_add_picture_inalbum_success), mPhotoGridCursorAdapter.getSelectedFileInfo().size()));
                setForResultUploadToAlbum();
            } else {
                // In folder mode, the dialog is dismissed, the selection mode is ended and the
                // count is returned before the controller reference is dropped.
                dismissProgressDialog();
                finishSelectionMode();
                setResult();
                mUploadController = null;
            }
        }

    }

    /**
     * Cancelling the progress dialog stops a pending upload; the reference is dropped so a new
     * press of the upload area builds a fresh controller.
     */
    @Override
    public void onProgressDialogCancel() {
        super.onProgressDialogCancel();
        if (mUploadController != null) {
            mUploadController.cancel();
            mUploadController = null;
            finishSelectionMode();
        }
    }

    @Override
    public void onConfirmDialogOk(String action) {
    }

    @Override
    public void onConfirmDialogCancel(String action) {
    }

    /**
     * Handles the popup from showSelectedOptionPopupMenu; select all switches to exclusion mode,
     * and unselect all empties the selection.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_kanboxlist_select_all:
                if (mPhotoGridCursorAdapter != null) {
                    mPhotoGridCursorAdapter.setSelectedAll();
                    updateSelectionModeView();
                }
                break;

            case R.id.menu_kanboxlist_unselect_all:
                if (mPhotoGridCursorAdapter != null) {
                    mPhotoGridCursorAdapter.clearSelection();
                    updateSelectionModeView();
                }
                break;
        }
        // Always reports the item as not handled, whichever id was chosen.
        return false;
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

        }

    }

    MyHandler myHandler;
}
