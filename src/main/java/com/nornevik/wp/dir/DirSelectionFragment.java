/*
 * Lets the user walk a folder tree and pick the folder to move or copy items into, then hands the
 * chosen path to a listener. Navigation through cd() changes mCurPath and calls loadDir(), which
 * reads folders from the local database through a loader and, when the shared sync map says the
 * folder is not synced, also starts a network fetch. That fetch ends in a FileListGotEvent on the
 * event bus, which reloads the database under a second loader id whose result marks the folder
 * synced. setData() must run before the view is created, because the confirm label and the
 * database query read what it stores.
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
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.android.library.file.controller.FileSyncStatus;
import com.nornevik.android.library.file.event.DirMadeEvent;
import com.nornevik.android.library.file.event.FileListGotEvent;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.EditTextDialog;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Map;
import java.util.Stack;

/**
 * One instance handles a single selection; the back-stack of scroll positions and the current path
 * live only as long as the fragment.
 */
public class DirSelectionFragment extends FragmentBase implements AdapterView.OnItemClickListener {

    /**
     * Arguments for showComponent(); CONTENT_LISTVIEW is also passed to setSelection() as row 0.
     */
    private static final int CONTENT_LISTVIEW = 0;
    private static final int CONTENT_PROGRESSBAR = 1;
    private static final int CONTENT_EMPTYVIEW = 2;
    /**
     * Direction of the last cd(); CD_UP_AT_ROOT means ".." was asked at the root and nothing
     * changed.
     */
    private static final int CD_UP = 0;
    private static final int CD_DOWN = 1;
    private static final int CD_UP_AT_ROOT = 2;
    private static final int CD_NONE = -1;
    /**
     * Both ids run the same query; the id only decides what onLoadFinished does next: ID_LOAD_DIR
     * may chain a network fetch, ID_LOAD_DIR_AFTERNETWORK may mark the folder synced.
     */
    private static final int ID_LOAD_DIR = 11;
    private static final int ID_LOAD_DIR_AFTERNETWORK = 12;
    private LoadDbCallback mLoadDbCallback;
    private LoaderManager mLoaderManager;
    /**
     * True from the start of a network fetch until its FileListGotEvent arrives, so onResume knows
     * a reply may have been missed while unregistered.
     */
    private boolean mTriggerLoadNetwork = false;
    private Context mContext;
    private Context mAppContext;
    /**
     * Keyed by mCurPath.getPath(); loadDir() adds an entry the first time a path is visited.
     */
    private Map<String, FileSyncStatus> mSyncStatus;
    /**
     * Starts at the root; setTitle() and setButtonStatus() compare against this path string.
     */
    private File mCurPath = new File(File.separator);
    private Handler mHandler;
    private ListView mListView;
    private View mProgressView;
    private DirSelectionAdapter mListAdapter;
    private OnFinishForReslutListener mFinishForReslutListener;
    /**
     * Set just before a database load whose result should trigger a network fetch, and cleared by
     * the ID_LOAD_DIR branch once that fetch starts.
     */
    private boolean mNeedLoadFileListFromNetwoekAfterLoadFromDB = false;
    private View mMenuConfirm;
    private TextView mTitle;
    private View mMenuMkDir;
    private TextView mMenuConfirmText;
    /**
     * 1 labels the confirm button for move, 2 for copy; any other value leaves the layout's own
     * text.
     */
    private int mType;
    /**
     * When the current folder equals this path the confirm button is disabled, so items cannot be
     * sent to where they already are.
     */
    private String mSelectedPath;
    private String[] mSelectedNames;
    /**
     * One entry is pushed per level descended and popped when going back up, so the stack depth
     * follows the path depth from where browsing began.
     */
    private Stack<ItemScrollPosition> mSavedScrollPositionState = new Stack<ItemScrollPosition>();
    private int mClickedListPosition;
    /**
     * Direction of the last cd() still waiting for its list to arrive; populateContent() reads it
     * and resets it to CD_NONE.
     */
    private int mCDDirect;

    /**
     * Call before the fragment's view is created: onCreateView reads mType for the button label,
     * and the loader excludes pNames from the listing.
     */
    public void setData(int type, String pDestDir, String[] pNames) {
        this.mType = type;
        this.mSelectedPath = pDestDir;
        this.mSelectedNames = pNames;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mAppContext = getActivity().getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.kb_file_filelist_move_fragment, container, false);
        View abParentView = inflater.inflate(R.layout.kb_layout_dir_actionbar_dirselection, container, false);
        // The adapter must exist before initView() attaches it, and the loader manager before
        // initData() starts loading; the action bar views are set up before loading because
        // onLoadFinished updates the title and confirm button.
        initAdapter();
        initLoader();
        initView(root);
        initActionBarView(abParentView);
        initData();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while the fragment is resumed. A list fetch still pending at
        // pause may have ended unheard, so it is made again here.
        EventBus.getInstance().register(this);
        if (mTriggerLoadNetwork) {
            loadFileListFromNetwork(false);
        }
    }

    @Override
    public void onPause() {
        // Events sent while paused are not delivered here; mTriggerLoadNetwork stays set so
        // onResume repeats the fetch.
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The loaders belong to the activity's LoaderManager, which outlives this fragment, so
        // they are destroyed here to stop callbacks into a dead fragment.
        mLoaderManager.destroyLoader(ID_LOAD_DIR);
        mLoaderManager.destroyLoader(ID_LOAD_DIR_AFTERNETWORK);
        super.onDestroy();
    }

    private void initAdapter() {
        mListAdapter = new DirSelectionAdapter(mContext, mAppContext);
    }

    private void initLoader() {
        mLoaderManager = getActivity().getSupportLoaderManager();
        mLoadDbCallback = new LoadDbCallback();
    }

    private void initData() {
        // Sync flags are read and written on the map returned here, not on a local copy made by
        // this fragment.
        mSyncStatus = FileController.getInstance().getSyncStatus();
        loadDir();
    }

    private void initView(View parent) {
        mListView = (ListView) UiUtil.getView(parent, R.id.lv_dirlist);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mListAdapter);
        mProgressView = UiUtil.getView(parent, R.id.customProgressBar);
    }
    private void initActionBarView(View parent) {
        ((SherlockFragmentActivity) getActivity()).
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(parent);

        final View menuConfirm = UiUtil.getView(parent, R.id.rela_to_here);
        mMenuConfirm = menuConfirm;
        mMenuConfirm.setOnClickListener(mBtnClickListener);
        final View menuMkDir = UiUtil.getView(parent, R.id.btn_makedir);
        mMenuMkDir = menuMkDir;
        mMenuMkDir.setOnClickListener(mBtnClickListener);
        mTitle = (TextView) UiUtil.getView(parent, R.id.tv_title);
        mMenuConfirmText = (TextView) UiUtil.getView(parent, R.id.tv_to_here);
        setMenuConfirmText();
        setTitle();
        setButtonStatus();
    }

    public void setOnFinishForResultListener(OnFinishForReslutListener l) {
        mFinishForReslutListener = l;
    }

    private void setMenuConfirmText() {
        switch (mType) {
            case 1:
                mMenuConfirmText.setText(R.string.kb_select_dir_for_move_to_here);
                break;
            case 2:
                mMenuConfirmText.setText(R.string.kb_select_dir_for_copy_to_here);
                break;

        }
    }

    /**
     * Example: "/docs" has its last separator at index 0, Math.max lifts it to 1, and the title
     * shows "docs".
     */
    private void setTitle() {
        if (TextUtils.equals(mCurPath.getPath(), File.separator)) {
            mTitle.setText(R.string.kb_select_dir_for_new_location);
        } else {
            final String curPath = mCurPath.getPath();
            mTitle.setText(curPath.substring(Math.max(1, curPath.lastIndexOf(File.separator))));
        }
    }

    /**
     * Example: moving items out of "/docs", the button goes grey and unclickable while "/docs" is
     * shown and is enabled in any other folder.
     */
    private void setButtonStatus() {
        boolean enable = !TextUtils.equals(mCurPath.getPath(), mSelectedPath);
        mMenuConfirm.setClickable(enable);
        mMenuConfirmText.setTextColor(enable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.kb_color_pic_normal));
    }


    private void showComponent(int component) {
        switch (component) {
            case CONTENT_LISTVIEW:
                mListView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                break;
            case CONTENT_PROGRESSBAR:
                mListView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                break;
            // Hides both the list and the progress bar.
            case CONTENT_EMPTYVIEW:
                mListView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A synced folder is shown from the database alone; otherwise the database result is shown
     * first and a network fetch follows it.
     */
    private void loadDir() {
        if (!mSyncStatus.containsKey(mCurPath.getPath())) {
            mSyncStatus.put(mCurPath.getPath(), new FileSyncStatus());
        }
        if (mSyncStatus.get(mCurPath.getPath()).isSynced) {
            loadFileListFromDB();
        } else {
            loadFileListFromDBAndNetwork();
        }
    }

    /**
     * Ignores the sync flag so a folder just created on the server is fetched and listed.
     */
    private void forceSyncDir() {
        loadFileListFromDBAndNetwork();
    }

    private void loadFileListFromDB() {
        mLoaderManager.restartLoader(ID_LOAD_DIR, null, mLoadDbCallback);
    }

    private void loadFileListFromDBAfterNetwork() {
        mLoaderManager.restartLoader(ID_LOAD_DIR_AFTERNETWORK, null, mLoadDbCallback);
    }

    private void loadFileListFromDBAndNetwork() {
        // Set before restartLoader so the ID_LOAD_DIR result sees it and starts the fetch.
        mNeedLoadFileListFromNetwoekAfterLoadFromDB = true;
        mLoaderManager.restartLoader(ID_LOAD_DIR, null, mLoadDbCallback);
    }

    /**
     * The reply arrives later as a FileListGotEvent handled by onFileListLoadFinish().
     */
    private void loadFileListFromNetwork(boolean needShowProgress) {
        if (needShowProgress) {
            showComponent(CONTENT_PROGRESSBAR);
        }
        mTriggerLoadNetwork = true;
        FileModel.asyncGetFileList(mCurPath.getPath(), 0, 0);
    }

    /**
     * One callback serves both loader ids; restartLoader discards any earlier load under the same
     * id, so only the latest request for each id reaches onLoadFinished.
     */
    private class LoadDbCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            CursorLoader cursorLoader = null;
            switch (i) {
                case ID_LOAD_DIR:
                case ID_LOAD_DIR_AFTERNETWORK:
                    // Folders of the current directory, sorted by name, without the selected items
                    cursorLoader = new CursorLoader(mContext) {
                        @Override
                        public Cursor loadInBackground() {
                            // Runs off the main thread and reads mCurPath when the load actually
                            // runs, so it always lists the folder current at that moment.
                            return FileModel.createCursorFromDB(mCurPath.getPath(), 1, "file_name", true, mSelectedNames);
                        }
                    };
                    break;
            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            switch (cursorLoader.getId()) {
                case ID_LOAD_DIR:
                    if (cursor != null) {
                        populateContent(cursor);
                    }
                    setTitle();
                    setButtonStatus();
                    showComponent(CONTENT_LISTVIEW);
                    if (mNeedLoadFileListFromNetwoekAfterLoadFromDB) {
                        // The list is shown first, and the progress bar replaces it only when the
                        // database had no rows, so a cached listing stays visible while it is
                        // refreshed.
                        loadFileListFromNetwork(cursor == null || cursor.getCount() == 0);
                        mNeedLoadFileListFromNetwoekAfterLoadFromDB = false;
                    }
                    break;
                case ID_LOAD_DIR_AFTERNETWORK:
                    if (cursor != null) {
                        populateContent(cursor);
                    }
                    setTitle();
                    setButtonStatus();
                    showComponent(CONTENT_LISTVIEW);
                    // An empty result never marks the folder synced, so a folder with no
                    // subfolders is fetched from the network on every visit.
                    if (cursor != null && cursor.getCount() != 0) {
                        mSyncStatus.get(mCurPath.getPath()).isSynced = true;
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    }

    private void populateContent(Cursor c) {
        // An empty cursor is shown too, so a folder without subfolders lists none of its parent's.
        mListAdapter.changeCursor(c);
        if (c != null && c.getCount() != 0) {
            // An empty or null cursor leaves mCDDirect in place. The scroll restore then waits for
            // a later non-empty result, such as the reload after the network fetch.
            // Going up pops the position saved when this folder was entered, so the list returns
            // to the row the user tapped. Going down starts the child folder at the top.
            if (mCDDirect == CD_UP) {
                setListViewSavedScrollPosition(mListView, restoreItemScrollPosition());
            } else if (mCDDirect == CD_DOWN) {
                setListViewSavedScrollPosition(mListView, null);
            }
            mCDDirect = CD_NONE;
        }
    }

    /**
     * smoothScrollBy(0, 0) halts a running fling so it does not carry over into the next folder's
     * list.
     */
    private int cd(String dir) {
        int cdDirect = CD_NONE;
        mListView.smoothScrollBy(0, 0);
        if (dir.equals("..")) {
            // At the root nothing is changed or loaded, and the caller gets CD_UP_AT_ROOT.
            if (mCurPath.getPath().equals(Const.ROOT_DIR)) {
                return CD_UP_AT_ROOT;
            }
            mCurPath = mCurPath.getParentFile();
            cdDirect = CD_UP;
        } else {
            mCurPath = new File(mCurPath, dir);
            cdDirect = CD_DOWN;
        }
        loadDir();
        // Assigned after the load is started; populateContent() reads it when the cursor arrives.
        mCDDirect = cdDirect;
        return cdDirect;
    }

    /**
     * Stores the tapped row index and its pixel offset from the list top, so the row reappears at
     * the same height when the user comes back.
     */
    private void saveItemScrollPosition(int position, View view) {
        mSavedScrollPositionState.push(new ItemScrollPosition(position, view.getTop()));
    }

    private ItemScrollPosition restoreItemScrollPosition() {
        // An empty stack gives null, which makes setListViewSavedScrollPosition() jump to the
        // first row.
        return (!mSavedScrollPositionState.empty() ? mSavedScrollPositionState.pop() : null);
    }

    private void setListViewSavedScrollPosition(ListView listView, ItemScrollPosition itemScrollPosition) {
        if (listView != null) {
            if (itemScrollPosition != null) {
                listView.setSelectionFromTop(itemScrollPosition.position, itemScrollPosition.top);
            } else {
                listView.setSelection(CONTENT_LISTVIEW);
            }
        }
    }

    private class ItemScrollPosition {
        public int position;
        public int top;

        ItemScrollPosition(int position, int top) {
            this.position = position;
            this.top = top;
        }
    }

    /**
     * The scroll position is saved only after a successful move down, so each pushed entry matches
     * exactly one later pop on the way up.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        FileModel fileModel = mListAdapter.getFileItem(i);
        cd(fileModel.fileName);
        if (mCDDirect == CD_DOWN) {
            saveItemScrollPosition(i, view);
        }
    }

    /**
     * Returns false only at the root, telling the caller to let the activity handle back;
     * otherwise the fragment went up one level and consumes it.
     */
    public boolean onBackPressed() {
        return cd("..") != CD_UP_AT_ROOT;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // At the root the up button closes the activity instead of navigating.
                if (!onBackPressed()) {
                    getActivity().finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Subscribe
    public void onFileListLoadFinish(FileListGotEvent pEvent) {
        // Cleared on failure too, so onResume does not repeat a fetch that already failed.
        mTriggerLoadNetwork = false;
        if (!pEvent.success) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_file_list_error_others);
            return;
        }
        // Reloading under the after-network id lets the fresh rows mark the folder synced.
        loadFileListFromDBAfterNetwork();
    }

    @Subscribe
    public void onDirMadeFinish(DirMadeEvent pEvent) {
        if (pEvent.success) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_make_dir_ok);
            // A full reload brings the new folder into the list; the duplicate-name check in
            // MkdirEditCallback relies on that list.
            forceSyncDir();
        } else {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_make_dir_fail);
        }
    }

    private void showMkDirDialog() {
        doStatistics("E11");
        EditTextDialog.newInstance(getString(R.string.makedir), getString(R.string.dirname), null, null, new MkdirEditCallback()).show(getActivity().getSupportFragmentManager(), "");
    }

    private void mkDir(String dirName) {
        // The request is asynchronous; its outcome comes back as a DirMadeEvent to
        // onDirMadeFinish().
        FileModel.makeDir(CommonUtil.getFileFullPath(mCurPath.getPath(),dirName));
    }

    private void confirm() {
        // setOnFinishForResultListener() must have been called before the confirm button can be
        // tapped.
        mFinishForReslutListener.onFinishForResult(mCurPath.getPath());
    }

    /**
     * On the positive button, a non-empty name is trimmed, refused if it ends with ".", and
     * refused if it exactly matches a folder in the current list; only then is the folder created.
     */
    private class MkdirEditCallback implements EditTextDialog.CallBack {
        @Override
        public void onEditTextDialogCallBack(DialogInterface dialog, int which, String message, String tag) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (!TextUtils.isEmpty(message)) {
                        message = message.trim();
                        if (!message.endsWith(".")) {
                            for (final String dirName : mListAdapter.getAllDirNames()) {
                                if (TextUtils.equals(dirName, message)) {
                                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(String.format(getString(R.string.makedir_exists), message));
                                    return;
                                }
                            }
                            mkDir(message);
                        } else {
                            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.kb_dir_invalid_named);
                        }
                    }
                    break;
            }
        }
    }

    public interface OnFinishForReslutListener {
        void onFinishForResult(String selectedPath);
    }

    /**
     * Shared by the confirm and make-folder views in the custom action bar, told apart by view id.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            switch (view.getId()) {
                case R.id.rela_to_here:
                    confirm();
                    break;
                case R.id.btn_makedir:
                    showMkDirDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the tag with the current time and posts it in the background; the make-folder dialog
     * calls it each time it opens.
     */
    private void doStatistics(String tag) {
        Statistics.getInstance().setEvent(tag);
        Statistics.getInstance().setHappened_at(System.currentTimeMillis());
        Statistics.getInstance().asyncPostTrackData();
    }
}
