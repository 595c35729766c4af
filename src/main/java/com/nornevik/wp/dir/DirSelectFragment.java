/*
 * Lets the user browse a remote directory tree and pick a destination folder, handing the chosen
 * path to an OnFinishForReslutListener. onCreateView builds the list and a custom action bar, then
 * loadDir reads the current directory from the local database through the activity's
 * LoaderManager. A directory whose shared sync status is not yet synced also gets a network fetch
 * through FileController once the local rows are shown. While the fragment is resumed, the
 * GotFileListEvent delivered on the bus triggers a second database read, which can mark the path
 * synced. Navigation goes through cd, which keeps a stack of scroll positions so that returning up
 * a level restores where the user was. setData must be called before the view is created, because
 * the action bar label, the confirm state and every query read its values.
 */
package com.nornevik.wp.dir;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.controller.file.FileController;
import com.nornevik.android.library.controller.file.FileSyncStatus;
import com.nornevik.android.library.controller.file.event.GotFileListEvent;
import com.nornevik.android.library.controller.file.event.MadeDirEvent;
import com.nornevik.android.library.model.file.FileModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.EditTextDialog;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Map;
import java.util.Stack;

public class DirSelectFragment extends FragmentBase implements AdapterView.OnItemClickListener {
    /**
     * Loader ids. ID_LOAD_DIR is the first database read of a directory and may be followed by a
     * network fetch. ID_LOAD_DIR_AFTERNETWORK rereads the database after the network list event,
     * and only that path shows the empty state or marks the directory synced.
     */
    private static final int               ID_LOAD_DIR                 = 11;
    private static final int               ID_LOAD_DIR_AFTERNETWORK    = 12;
    /**
     * Arguments to showComponent choosing whether the list or the progress bar is visible.
     * CONTENT_EMPTYVIEW hides both.
     */
    private static final int               CONTENT_LISTVIEW            = 0;
    private static final int               CONTENT_PROGRESSBAR         = 1;
    private static final int               CONTENT_EMPTYVIEW           = 2;
    /**
     * Results of cd, also kept in mCDDirect. With them populateContent knows whether to restore a
     * saved scroll position (CD_UP), jump to the top (CD_DOWN) or leave the list alone (CD_NONE).
     */
    private static final int               CD_UP                       = 0;
    private static final int               CD_DOWN                     = 1;
    private static final int               CD_UP_AT_ROOT               = 2;
    private static final int               CD_NONE                     = -1;

    
    private DirSelectionAdapter            mListAdapter;
    ListView                               mListView;
    ProgressBar                            mProgressBar;
    View mMenuConfirm;
    TextView mMenuConfirmText;
    View mMenuMkDir;
    TextView mTitle;
    
    private Context                        mContext;
    private Context                        mAppContext;
    private Handler                        mHandler;
    private LoadDbCallback                 mLoadDbCallback;
    /**
     * Map obtained from FileController and keyed by directory path. loadDir adds a fresh entry for
     * an unseen path, and the entry's isSynced flag decides whether a network fetch is made.
     */
    private Map<String, FileSyncStatus>    mSyncStatus;
    private LoaderManager                  mLoaderManager;
    private boolean                        mTriggerLoadNetwork         = false;
    /**
     * Starts at the separator, which setTitle treats as the root and shows a fixed prompt for.
     */
    private File                           mCurPath                    = new File(File.separator);
    
    /**
     * Set by loadFileListFromDBAndNetwork and consumed once in onLoadFinished for ID_LOAD_DIR, so
     * the network request starts only after the local rows are shown.
     */
    private boolean                        mNeedLoadFileListFromNetwoekAfterLoadFromDB = false;
    
    /**
     * One entry is pushed per descent into a subdirectory and popped on the next move up, so the
     * stack depth follows the nesting depth.
     */
    private Stack<ItemScrollPosition>      mSavedScrollPositionState   = new Stack<ItemScrollPosition>();
    private int                            mClickedListPosition;
    /**
     * Direction of the last cd; populateContent resets it to CD_NONE after applying it.
     */
    private int                            mCDDirect;
    
    private int mType;//1: move, 2: copy
    private String mSelectedPath;
    private String[] mSelectedNames;
    private OnFinishForReslutListener mFinishForReslutListener;

    public DirSelectFragment() {
    }
    
    /**
     * Call before the view is created. initActionBarView reads mType for the confirm label and
     * mSelectedPath for the confirm button state, and mSelectedNames is passed to every database
     * query.
     */
    public void setData(int pType,String pSelectedPath,String [] pSelectedNames){
        mType = pType;
        mSelectedPath = pSelectedPath;
        mSelectedNames = pSelectedNames;
    }
    
    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mContext = getActivity();
        mAppContext = getActivity().getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
        super.onCreateView(pInflater, pContainer, pSavedInstanceState);
        // The main content and a custom action bar view are inflated separately; initActionBarView
        // installs the latter in the activity's action bar.
        View viewMain = pInflater.inflate(R.layout.kb_file_filelist_move_fragment, pContainer, false);
        View viewMenu = pInflater.inflate(R.layout.kb_layout_dir_actionbar_dirselection, pContainer, false);
        
        // Order matters here. The adapter must exist before initView attaches it, and the loader
        // manager and callback must exist before initData starts the first load.
        initAdapter();
        initLoader();
        initView(viewMain);
        initActionBarView(viewMenu);
        initData();

        return viewMain;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // The bus is registered only while resumed, so GotFileListEvent and MadeDirEvent posted
        // while paused are not delivered to this fragment.
        NornevikAppRuntime.getInstance().getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NornevikAppRuntime.getInstance().getBus().unregister(this);
    }
    
    private void initAdapter() {
        mListAdapter = new DirSelectionAdapter(mContext,mAppContext);
    }
    
    private void initLoader() {
        mLoaderManager = getActivity().getSupportLoaderManager();
        mLoadDbCallback = new LoadDbCallback();
    }

    private void initData() {
        mSyncStatus = FileController.getInstance().getSyncStatus();
        loadDir();
    }
    
    private void initView(View viewMain){
        mListView = (ListView) UiUtil.getView(viewMain, R.id.lv_dirlist);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mListAdapter);
        mProgressBar = (ProgressBar) UiUtil.getView(viewMain, R.id.progressBar);
    }
    
    private void initActionBarView(View viewMenu){
        ((SherlockFragmentActivity)getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
                ActionBar.DISPLAY_SHOW_CUSTOM);
        ((SherlockFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SherlockFragmentActivity)getActivity()).getSupportActionBar().setCustomView(viewMenu);
        
        mMenuConfirm = UiUtil.getView(viewMenu, R.id.rela_to_here);
        mMenuConfirm.setOnClickListener(mBtnClickListener);
        mMenuMkDir = UiUtil.getView(viewMenu, R.id.btn_makedir);
        mMenuMkDir.setOnClickListener(mBtnClickListener);
        mTitle = (TextView) UiUtil.getView(viewMenu, R.id.tv_title);
        mMenuConfirmText = (TextView) UiUtil.getView(viewMenu, R.id.tv_to_here);
        
        setMenuConfirmText();
        setTitle();
        setButtonStatus();
    }
    
    public void setOnFinishForResultListener(OnFinishForReslutListener pListener){
        mFinishForReslutListener = pListener;
    }
    
    private void setMenuConfirmText(){
        switch(mType){
        // Types 1 and 2 pick the label; any other value leaves the layout's default text.
        case 1:
            mMenuConfirmText.setText(R.string.kb_select_dir_for_move_to_here);
            break;
        case 2:
            mMenuConfirmText.setText(R.string.kb_select_dir_for_copy_to_here);
            break;
        }
    }
    
    private void setTitle(){
        // At the root a fixed prompt is shown; otherwise the title is the text after the last
        // separator. For example "/docs" gives lastIndexOf 0, start max(1,0)=1, title "docs".
        if(TextUtils.equals(mCurPath.getPath(), File.separator)){
            mTitle.setText(R.string.kb_select_dir_for_new_location);            
        }else{
            String curPath = mCurPath.getPath();
            int start = Math.max(1, curPath.lastIndexOf(File.separator));
            mTitle.setText(curPath.substring(start));           
        }
    }
    
    private void setButtonStatus(){
        // When the current directory equals mSelectedPath, the confirm button is made unclickable
        // and its label is greyed.
        boolean toHere = TextUtils.equals(mCurPath.getPath(), mSelectedPath);
        mMenuConfirm.setClickable(!toHere);
        if(!toHere){
            mMenuConfirmText.setTextColor(getResources().getColor(R.color.white));
        }else{
            mMenuConfirmText.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
        }
    }
    
    private void showComponent(final int pWhichComponent){
        switch(pWhichComponent){
        case CONTENT_LISTVIEW:
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            break;
        case CONTENT_PROGRESSBAR:
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            break;
        case CONTENT_EMPTYVIEW:
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            break;
        }
    }
    
    private void loadDir() {
        // Each newly visited path gets a fresh FileSyncStatus, and an unsynced entry leads to the
        // database load followed by a network fetch.
        if (!mSyncStatus.containsKey(mCurPath.getPath())) {
            mSyncStatus.put(mCurPath.getPath(), new FileSyncStatus());
        }

        if (mSyncStatus.get(mCurPath.getPath()).isSynced) {
            loadFileListFromDB();
        } else {
            loadFileListFromDBAndNetwork();
        }
    }

    private void forceSyncDir() {
        loadFileListFromDBAndNetwork();
    }

    private void loadFileListFromDB() {
        // restartLoader replaces any load already running for this id, so only the newest
        // request's cursor is delivered to onLoadFinished.
        mLoaderManager.restartLoader(ID_LOAD_DIR, null, mLoadDbCallback);
    }

    private void loadFileListFromDBAfterNetwork() {
        mLoaderManager.restartLoader(ID_LOAD_DIR_AFTERNETWORK, null, mLoadDbCallback);
    }
    
    private void loadFileListFromDBAndNetwork() {
        // The flag is set before the restart so that onLoadFinished for ID_LOAD_DIR sees it and
        // chains the network fetch.
        mNeedLoadFileListFromNetwoekAfterLoadFromDB = true;
        mLoaderManager.restartLoader(ID_LOAD_DIR, null, mLoadDbCallback);
    }

    private void loadFileListFromNetwork(boolean pIsProgress){
            // The progress bar appears only when asked for. onLoadFinished asks for it only when
            // the local cursor was empty, so cached rows stay visible during the fetch.
            if(pIsProgress){
                showComponent(CONTENT_PROGRESSBAR);
            }
            // onFileListLoadFinish reacts to the GotFileListEvent by rereading the database with
            // ID_LOAD_DIR_AFTERNETWORK.
            FileController.getInstance().asyncGetFileList(mCurPath.getPath(), 0, 0);
    }

    private void populateContent(final Cursor cursor) {
        // A null or empty cursor returns before the adapter or mCDDirect is touched. The previous
        // rows stay in the adapter, and the pending scroll direction is kept for the next
        // non-empty load.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        mListAdapter.changeCursor(cursor);
        
        // Going up restores the row and pixel offset saved when that level was entered; going down
        // starts at the top.
        if (mCDDirect == CD_UP) {
            setListViewSavedScrollPosition(mListView, restoreItemScrollPosition());
        } else if (mCDDirect == CD_DOWN) {
            setListViewSavedScrollPosition(mListView, null);
        }
        mCDDirect = CD_NONE;
    }

    /**
     * 
     * @param name sub dir name, or ".." for the parent dir
     * @return 0: to parrent dir. 1: to sub dir. 2: already at root dir.
     */
    private int cd(String name) {
        int direct = CD_NONE;
        // A zero-distance smooth scroll stops any fling in progress before the list content is
        // replaced.
        mListView.smoothScrollBy(0, 0);

        if (name.equals("..")) {
            // ".." at Const.ROOT_DIR leaves mCurPath unchanged, starts no load and returns
            // CD_UP_AT_ROOT, which onBackPressed turns into false.
            if (mCurPath.getPath().equals(Const.ROOT_DIR)) {
                return CD_UP_AT_ROOT;
            }
            mCurPath = mCurPath.getParentFile();
            direct = CD_UP;
        } else {
            mCurPath = new File(mCurPath, name);
            direct = CD_DOWN;
        }

        // mCDDirect is set after loadDir. This works because the loader delivers its cursor
        // asynchronously on the main thread, after cd has returned.
        loadDir();
        mCDDirect = direct;
        return direct;
    }

    private void saveItemScrollPosition(int pPosition, View pItem) {
        // Saves the clicked row's index and its view's top offset in pixels. For example, row 7
        // with a top of -20 is later restored by setSelectionFromTop(7, -20).
        mSavedScrollPositionState.push(new ItemScrollPosition(pPosition, pItem.getTop()));
    }

    private ItemScrollPosition restoreItemScrollPosition() {
        // An empty stack yields null, which setListViewSavedScrollPosition treats as a jump to the
        // top.
        if (!mSavedScrollPositionState.empty()) {
            return mSavedScrollPositionState.pop();
        }
        return null;
    }

    private void setListViewSavedScrollPosition(final ListView pList, final ItemScrollPosition pSavedPosition) {
        if (pList != null) {
            if (pSavedPosition != null) {
                pList.setSelectionFromTop(pSavedPosition.position, pSavedPosition.top);
            } else {
                pList.setSelection(0);
            }
        }
    }
    
    @Override
    public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {
        // The clicked row's fileName is passed to cd as a subdirectory name.
        com.nornevik.android.library.file.model.FileModel fileItem = mListAdapter.getFileItem(pPosition);
        cd(fileItem.fileName);
        // The scroll position is pushed after cd and only for descents, pairing with the pop made
        // when the user next goes up.
        if (mCDDirect == CD_DOWN) {
            saveItemScrollPosition(pPosition, pView);
        }
    }

    /**
     * Returns true when it moved up a level, and false at the root, where nothing changes.
     */
    public boolean onBackPressed() {
        int cd = cd("..");
        return cd != CD_UP_AT_ROOT;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled  = true;
        switch(item.getItemId()){
        case android.R.id.home:
            // The home arrow behaves like back, and its at-root result is discarded.
            onBackPressed();
            break;
        default:
            handled  = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
    
    @Subscribe
    public void onFileListLoadFinish(GotFileListEvent pEvent) {
        // A failure shows a toast; a success replaces this path's status entry with a new
        // FileSyncStatus.
        if (pEvent.success == false) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_file_list_error_others);
        } else {
            mSyncStatus.put(mCurPath.getPath(), new FileSyncStatus());
        }

        // The after-network database read runs in both cases, so the list shows whatever the
        // database now holds for mCurPath.
        loadFileListFromDBAfterNetwork();
    }
    
    @Subscribe
    public void onDirMadeFinish(MadeDirEvent pEvent){
        if (pEvent.success == true) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_make_dir_ok);
            // After a successful mkdir the current directory's list is fetched again, and the
            // resulting GotFileListEvent leads onFileListLoadFinish to reread the database.
            FileController.getInstance().asyncGetFileList(mCurPath.getPath(), 0, 0);//重新获取文件列表
        }else{
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_make_dir_fail);
        }
    }
    
    private View.OnClickListener mBtnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View pView) {
            int id = pView.getId();
            switch(id){
            case R.id.rela_to_here:
                confirm();
                break;
            case R.id.btn_makedir:
                showMkDirDialog();
                break;
            }
        }
    };
    
    /**
     * Row index and the row view's top offset, passed to setSelectionFromTop when going back up.
     */
    private class ItemScrollPosition {
        public int position;
        public int top;

        ItemScrollPosition(int pos, int top) {
            this.position = pos;
            this.top = top;
        }
    }

    /**
     * Both ids build the same database query; they differ only in what onLoadFinished does with
     * the cursor.
     */
    private class LoadDbCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(final int pId, final Bundle pArgs) {
            Loader<Cursor> ret = null;
            switch (pId) {
            case ID_LOAD_DIR:
            case ID_LOAD_DIR_AFTERNETWORK:
                ret = new CursorLoader(mContext) {
                    @Override
                    public Cursor loadInBackground() {
                        // mCurPath and mSelectedNames are read on the loader's background thread
                        // when the load runs, not when restartLoader was called.
                        return FileModel.createCursorFromDB(mContext, mCurPath.getPath(), 1, "file_name", true, mSelectedNames);
                    }
                };
                break;
            default:
                break;
            }
            return ret;
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> pLoader, final Cursor pData) {
            switch (pLoader.getId()) {
            case ID_LOAD_DIR:           
                // First pass: the list is shown even if empty, and the title and confirm state are
                // refreshed for the new mCurPath.
                if(pData != null) populateContent(pData);
                setTitle();
                setButtonStatus();
                showComponent(CONTENT_LISTVIEW);
                
                if(mNeedLoadFileListFromNetwoekAfterLoadFromDB){
                    // The progress bar is requested only when the local read found no rows.
                    boolean isProgressBar = true;//进度条显示(若本地无数据，即需要显示进度条)
                    if(pData != null && pData.getCount() !=0 ) isProgressBar = false;
                    loadFileListFromNetwork(isProgressBar);
                    
                    // Clearing the flag means later deliveries for ID_LOAD_DIR start no further
                    // fetch until loadFileListFromDBAndNetwork sets it again.
                    mNeedLoadFileListFromNetwoekAfterLoadFromDB = false;
                }
                break;
            case ID_LOAD_DIR_AFTERNETWORK:
                if(pData != null) populateContent(pData);
                setTitle();
                setButtonStatus();
                
                // Second pass: no rows shows the empty state, which hides both the list and the
                // progress bar.
                if(pData == null || pData.getCount() == 0){
                    showComponent(CONTENT_EMPTYVIEW);
                }else{
                    showComponent(CONTENT_LISTVIEW);
                }
                
                // Only a non-empty result marks the directory synced, so a directory that reads as
                // empty goes through the network fetch again each time it is entered.
                if((pData != null && pData.getCount() != 0)){
                    mSyncStatus.get(mCurPath.getPath()).isSynced = true;
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> pLoader) {
        }
    }
    
    private void confirm(){
        // Hands back the current directory path. setOnFinishForResultListener must have been
        // called before the confirm button is tapped.
        mFinishForReslutListener.onFinishForResult(mCurPath.getPath());
    }
    
    private void showMkDirDialog() {
        // Records a statistics event before the dialog is shown.
        doStatistics("E11");
        EditTextDialog.newInstance(
                getString(R.string.makedir),
                getString(R.string.dirname), null, null,
                new MkdirEditCallback()
                ).show(getActivity().getSupportFragmentManager(), "");
    }
    
    private class MkdirEditCallback implements EditTextDialog.CallBack{

        @Override
        public void onEditTextDialogCallBack(DialogInterface dialog, int which, String editText,
                String pUserParam) {
            // Only the positive button with non-empty text goes further, and the name is trimmed
            // before the checks below.
            if (which == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(editText)) {
                String dirName = editText.trim();
                // Names ending in "." are rejected with a toast and no directory is made.
                if(dirName.endsWith(".")){
                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.kb_dir_invalid_named);
                    return;
                }
                // Duplicates are checked only against the directory names the adapter currently
                // holds, with an exact, case-sensitive comparison.
                for (String name : mListAdapter.getAllDirNames()) {
                    if (TextUtils.equals(name, dirName)) {
                        Nornevik.getInstance().getNornevikHandler().sendToastMsg(String.format(getString(R.string.makedir_exists), dirName));
                        return;
                    }
                }
                
                mkDir(dirName);
            }
        }
    }
    
    private void mkDir(String pDirName) {
        // CommonUtil joins the current path and the new name. The outcome arrives as a
        // MadeDirEvent handled by onDirMadeFinish while the fragment is resumed.
        String dirFullName = CommonUtil.getFileFullPath(mCurPath.getPath(), pDirName);
        FileController.getInstance().makeDir(dirFullName);
    }

    
    /**
     * Sets the event tag and the current time on the shared Statistics instance, then posts the
     * tracking data asynchronously.
     */
    private void doStatistics(final String pTag) { 
        Statistics.getInstance().setEvent(pTag);
        Statistics.getInstance().setHappened_at(System.currentTimeMillis());
        Statistics.getInstance().asyncPostTrackData();
    }
    
    /**
     * Receives the chosen directory path from confirm.
     */
    public interface OnFinishForReslutListener{
        public void onFinishForResult(String pPath);
    }
}
