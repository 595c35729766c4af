/*
 * Lets the user browse the server folder tree that is cached in the local content provider, and
 * either pick a destination folder for copy, move, auto-upload or upload, or, in favorites mode,
 * pick files to add as favorites. onCreate reads the "type", "path" and "dbIds" extras, and each
 * navigation goes through bindData(back, path). That method updates currServerPath and the title,
 * then starts a BindDataTask that queries the cached children of the folder. When online, it also
 * asks NornevikController for a fresh listing, whose callbacks reach NornevikListListener and are
 * posted to NornevikListHandler to rebind the list. In move mode, a loadFile task checks each
 * folder visited as a target and stores the outcome in mErrorCode. The confirm area reads
 * mErrorCode before returning the path under RESULT_PATH.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.BaseHandler;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.SelectNornevikFileListAdapter;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.activity.fragment.dialog.EditTextDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.dialog.DialogId;

import java.io.File;
import java.util.ArrayList;

/**
 * The "type" extra selects the behaviour in most methods, and it is read again from getIntent()
 * each time rather than cached; when the extra is absent, -1 falls into the default branches.
 */
@Deprecated
public class SelectNornevikDir extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener,
        View.OnClickListener, EditTextDialog.CallBack {

    private static final String TAG = "SelectNornevikDir";

    /**
     * Extra key of the result intent: it holds the chosen folder path as a String in folder modes,
     * and an ArrayList of FileInfo in favorites mode.
     */
    public static final String RESULT_PATH = "path";

    /**
     * Values of the "type" extra: TYPE_FAVORITES turns the screen into a file picker, and every
     * other value makes it a folder picker.
     */
    public static final int TYPE_KANBOXLIST_COPY = 1;
    public static final int TYPE_KANBOXLIST_MOVE = 2;
    public static final int TYPE_SETTING_AUTOUPLOAD = 3;
    public static final int TYPE_AUTOUPLOAD_DIALOG = 4;
    public static final int TYPE_UPLOADDIR = 5;
    public static final int TYPE_FAVORITES = 6;

    /**
     * Fingerprint of the root path, made by the same function that BindDataTask uses to fill the
     * fpid parent key of its query.
     */
    public static final String DIR_ROOT_NID = Common.computeFingerprint(Const.ROOT_DIR);

    /**
     * Bundle keys for the current folder and the list scroll state, written in onSaveInstanceState
     * and read in onReStoreInstanceState.
     */
    private static final String SAVE_KEY_CURRENTFOLDER = "currentFolder";
    private static final String SAVE_KEY_LISTVIEW_STATE = "listviewState";

    /**
     * Label of the confirm area; in move mode loadFile dims its colour while the current folder is
     * an invalid target.
     */
    private TextView mTvToHere;

    private SelectAllTask mSelectAllTask;
    private BindDataTask mBindDataTask;

    /**
     * Local database ids of the files being moved or copied, taken from the "dbIds" extra;
     * loadFile loads these rows to check the move target.
     */
    private ArrayList<Long> mDbIds;

    private ListView mListView;
    private SelectNornevikFileListAdapter mListAdapter;
    private ProgressBar mProgressContainer;
    private NornevikListListener mNornevikListListener;

    /**
     * Current folder: it starts at root, is replaced by the intent path only when that folder
     * exists locally, and is replaced again by saved state.
     */
    private String currServerPath = Const.ROOT_DIR;
    /**
     * Name passed to makeDir, kept so that makeDirCallBack can open the new folder under
     * currServerPath.
     */
    private String dirName;// for make dir.
    /**
     * Scroll state captured in onPause or restored from the bundle; BindDataTask applies it once
     * to the next list and then clears it.
     */
    private Parcelable mSavedListState;
    private NornevikListHandler mHandler;
    /**
     * Result of the latest loadFile check; 10714 and 10715 block the confirm action. Only move
     * mode sets it, so in other modes it stays 0.
     */
    private int mErrorCode;
    /**
     * Secondary sort column after "ftype desc" in BindDataTask; mSortIsAsc picks its direction.
     */
    private String mSortColumnName = "fname";

    /**
     * Row of the current folder, loaded by getParentNode; its modifiedDate is sent with
     * loadFileList, and 0 is sent when the row is missing.
     */
    private SelectNornevikFileListAdapter.FileInfo mParentFileInfo;

    /**
     * Reset to false at the start of every BindDataTask background run; onPostExecute applies its
     * cursor only while the flag is false.
     */
    private boolean mCancelbindData;

    private boolean mSortIsAsc = true;

    /**
     * Builds the launch intent with the three extras that onCreate reads; fileInfos carries
     * database ids, not file objects.
     */
    public static Intent actionSelectUpDir(Context context, ArrayList<Long> fileInfos, String serverPath,
            int type) {
        Intent sIntent = new Intent(context, SelectNornevikDir.class);
        sIntent.putExtra("type", type);
        sIntent.putExtra("path", serverPath);
        sIntent.putExtra("dbIds", fileInfos);
        return sIntent;
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    /**
     * Order matters: the adapter must exist before initView attaches it and before refreshTitle
     * and refreshSelectButton read its selection. The listener is registered before the first
     * bind, which can start a server listing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_selectdir);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_selectdir);
        mHandler = new NornevikListHandler(this);
        mListAdapter = new SelectNornevikFileListAdapter(this, null,
                getIntent().getIntExtra("type", -1));
        mNornevikListListener = new NornevikListListener();
        NornevikController.getInstance().addListener(mNornevikListListener);
        initView();
        refreshTitle();
        refreshButton();
        refreshSelectButton();
        // Upload mode overrides the generic auto-upload label that initView set for this type.
        if (getIntent().getIntExtra("type", -1) == TYPE_UPLOADDIR) {
            UiUtilities.setText(this, R.id.tv_to_here,
                    getResources().getString(R.string.kb_view_but_upload));
        }
        String path = getIntent().getStringExtra("path");
        mDbIds = (ArrayList<Long>) getIntent().getSerializableExtra("dbIds");
        // A requested path such as "/a/b" is used only if a cached row has the fingerprint of
        // "/a/b"; otherwise browsing starts at root.
        if (NornevikContent.File.fileExist(this, Common.computeFingerprint(path)))
            currServerPath = path;

        // Runs after the intent path, so a folder saved across recreation wins over the requested
        // one.
        onReStoreInstanceState(savedInstanceState);
        // A forward bind (back is false), so the folder is both read from the cache and refreshed
        // from the server.
        bindData(false, currServerPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured here so that returning to the activity, or recreating it, restores the scroll
        // position.
        mSavedListState = mListView.onSaveInstanceState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and both tasks are cancelled so that no callback or
        // onPostExecute runs against the destroyed activity's views.
        NornevikController.getInstance().removeListener(mNornevikListListener);
        AndroidUtils.cancelTaskInterrupt(mSelectAllTask);
        AndroidUtils.cancelTaskInterrupt(mBindDataTask);
        mBindDataTask = null;
    }

    /**
     * Only when recreating: it restores the folder, the scroll state and the adapter's own saved
     * selection.
     */
    private void onReStoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currServerPath = savedInstanceState.getString(SAVE_KEY_CURRENTFOLDER);
            mSavedListState = savedInstanceState.getParcelable(SAVE_KEY_LISTVIEW_STATE);
            mListAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter saves its state before super, into the same bundle that
        // onReStoreInstanceState reads back.
        outState.putString(SAVE_KEY_CURRENTFOLDER, currServerPath);
        outState.putParcelable(SAVE_KEY_LISTVIEW_STATE, mSavedListState);
        mListAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hooks the list, its empty view (with the icon hidden), the progress view and the buttons.
     * Favorites mode hides make-dir; every other mode hides select-all.
     */
    private void initView() {
        mListView = UiUtilities.getView(this, R.id.lv_kanboxlist);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mListAdapter);
        View emptyView = UiUtilities.getView(this, R.id.empty_view);
        UiUtilities.setVisibilitySafe(emptyView, R.id.empty_icon, View.GONE);
        mListView.setEmptyView(emptyView);
        mProgressContainer = UiUtilities.getView(this, R.id.kb_progress);
        mTvToHere = UiUtilities.getView(this, R.id.tv_to_here);

        UiUtilities.getView(this, R.id.rela_to_here).setOnClickListener(this);
        UiUtilities.getView(this, R.id.btn_makedir).setOnClickListener(this);
        UiUtilities.getView(this, R.id.btn_selectall).setOnClickListener(this);
        if (getIntent().getIntExtra("type", -1) == TYPE_KANBOXLIST_COPY) {
            UiUtilities.setText(this, R.id.tv_to_here,
                    getString(R.string.kb_select_dir_for_copy_to_here));
        } else if (getIntent().getIntExtra("type", -1) == TYPE_KANBOXLIST_MOVE) {
            UiUtilities.setText(this, R.id.tv_to_here,
                    getString(R.string.kb_select_dir_for_move_to_here));
        } else {
            UiUtilities.setText(this, R.id.tv_to_here,
                    getString(R.string.kb_select_dir_for_auto_upload_to_here));
        }
        if (getIntent().getIntExtra("type", -1) == TYPE_FAVORITES) {
            UiUtilities.setVisibilitySafe(this, R.id.btn_makedir, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(this, R.id.btn_selectall, View.GONE);
        }
    }

    private void refreshButton() {
        int type = getIntent().getIntExtra("type", -1);
        @SuppressWarnings("unused")
        String title;
        switch (type) {
            case TYPE_AUTOUPLOAD_DIALOG:
                title = getString(R.string.btn_ok);
                break;
            case TYPE_KANBOXLIST_COPY:
                title = getString(R.string.btn_paste);
                break;
            case TYPE_KANBOXLIST_MOVE:
                title = getString(R.string.btn_paste);
                break;
            case TYPE_SETTING_AUTOUPLOAD:
                title = getString(R.string.btn_ok);
                break;
            case TYPE_UPLOADDIR:
                title = getString(R.string.kb_view_but_upload);
                break;
            case TYPE_FAVORITES:
                title = getString(R.string.operation_favourite);
                break;
            default:
                title = getString(R.string.btn_ok);
                break;
        }
    }

    /**
     * A null item is ignored. In folder modes the query returns only folders, so besides the
     * parent entry only fileType 1 rows are expected here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SelectNornevikFileListAdapter.FileInfo sFileInfo = mListAdapter.getFileItem(position);
        if (sFileInfo != null) {
            if (getIntent().getIntExtra("type", -1) == TYPE_FAVORITES) {
                onItemClickInFavoriteType(sFileInfo, adapterView, view, position, id);
            } else {
                // 2012: parent entry, 1: folder
                if (sFileInfo.fileType == 2012) {
                    bindData(true, null);
                } else if (sFileInfo.fileType == 1) {
                    bindData(false, sFileInfo.filePath);
                }
            }
        }
    }

    /**
     * Parent and folder rows navigate as in folder modes. A file toggles its selection only if it
     * is not already a favorite; clicks on existing favorites do nothing. The button label and the
     * count in the title are then refreshed.
     */
    private void onItemClickInFavoriteType(SelectNornevikFileListAdapter.FileInfo fileInfo, AdapterView<?> adapterView,
            View view, int position, long id) {
        if (fileInfo.fileType == 2012) {
            bindData(true, null);
        } else if (fileInfo.fileType == 1) {
            bindData(false, fileInfo.filePath);
        } else if (!fileInfo.favorite) {
            mListAdapter.onItemClickInEditMode(view, position);
            refreshSelectButton();
            refreshTitle();
        }
    }

    /**
     * Any menu item, the home-up arrow included, moves up one level while below root; only at root
     * is the default handling used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!currServerPath.equals(Const.ROOT_DIR)) {
            bindData(true, null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first climbs folders and leaves the screen only at root.
        if (keyCode == KeyEvent.KEYCODE_BACK && !currServerPath.equals(Const.ROOT_DIR)) {
            bindData(true, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_makedir:
                showMakeDirDialog();
                break;
            case R.id.btn_selectall:
                onSelectAllBtnClick();
                break;
            case R.id.rela_to_here:
                if (getIntent().getIntExtra("type", -1) == TYPE_UPLOADDIR) {
                    // Upload mode does not return a result: it adds the current path to the
                    // caller's extras and starts the upload directly.
                    Bundle bundle = (getIntent() == null) ? null : getIntent().getExtras();
                    bundle.putString("path", currServerPath);
                    UploadTask.actionUploadTaskBySelectedDir(this, bundle);
                } else if (mErrorCode == 10714
                        || mErrorCode == 10715) {
                    showToast(R.string.kb_select_dir_for_upload_err_message);
                } else {
                    setResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog shown here is dismissed in SelectAllTask.onPostExecute; any select-all
     * task still running is cancelled first.
     */
    private void onSelectAllBtnClick() {
        showProgressDialog(R.string.message_progress_operate);
        AndroidUtils.cancelTaskInterrupt(mSelectAllTask);
        mSelectAllTask = new SelectAllTask();
        mSelectAllTask.execute();
    }

    /**
     * Only in favorites mode, the label flips to "unselect all" while every row is selected.
     */
    private void refreshSelectButton() {
        if (getIntent().getIntExtra("type", -1) == TYPE_FAVORITES) {
            Button btnSelectAll = UiUtilities.getView(this, R.id.btn_selectall);
            if (btnSelectAll != null) {
                if (mListAdapter.isSelectAll()) {
                    btnSelectAll.setText(R.string.btn_unselect_all);
                } else {
                    btnSelectAll.setText(R.string.btn_select_all);
                }
            }
        }
    }

    /**
     * Favorites mode only: with no selection it shows the plain title; with, say, 3 files
     * selected, kb_selection_file is formatted with 3.
     */
    private void refreshTitle() {
        if (getIntent().getIntExtra("type", -1) == TYPE_FAVORITES) {
            String title;
            int selectedCount = mListAdapter.getSelectedCount();
            if (selectedCount == 0) {
                title = getString(R.string.title_selectfavorites);
            } else {
                String strFormat = getString(R.string.kb_selection_file);
                title = String.format(strFormat, mListAdapter.getSelectedCount());
            }
            UiUtilities.setText(this, R.id.tv_title, title);
        }
    }

    /**
     * The entered name comes back through onEditTextDialogCallBack.
     */
    private void showMakeDirDialog() {
        String title = getString(R.string.makedir);
        String message = getString(R.string.dirname);
        EditTextDialog.newInstance(title, message, null, null).show(getSupportFragmentManager(),
                null);
    }

    /**
     * This no-argument overload is private; it shares its name with Activity.setResult(int,
     * Intent), which it calls. In folder modes it returns currServerPath on the original intent,
     * so the caller also gets its own extras back.
     */
    private void setResult() {
        if (getIntent().getIntExtra("type", -1) == TYPE_FAVORITES) {
            onResultForFavorites();
        } else {
            if (checkDir()) {
                Intent sIntent = getIntent();
                sIntent.putExtra(RESULT_PATH, currServerPath);
                setResult(RESULT_OK, sIntent);
                finish();
            }
        }
    }

    /**
     * Selected FileInfo items go back under RESULT_PATH; if the favorites limit would be exceeded,
     * a hint toast is shown and the activity stays open.
     */
    private void onResultForFavorites() {
        if (checkFavoritesCount()) {
            ArrayList<SelectNornevikFileListAdapter.FileInfo> sInfo = mListAdapter.getSelectedItems();
            Intent sIntent = getIntent();
            sIntent.putExtra(RESULT_PATH, sInfo);
            setResult(RESULT_OK, sIntent);
            finish();
        } else {
            showToast(R.string.kb_favorite_maxcount_hint);
        }
    }

    /**
     * Existing favorites plus the current selection may total at most 1000: 995 + 5 passes, 995 +
     * 6 fails.
     */
    private boolean checkFavoritesCount() {
        return NornevikContent.Favorites.getFavoritesCount() + mListAdapter.getSelectedCount() <= 1000;
    }

    /**
     * Both auto-upload modes refuse root as a target and show a warning through the application
     * handler; every other mode accepts any folder.
     */
    private boolean checkDir() {
        int type = getIntent().getIntExtra("type", -1);
        if ((type == TYPE_AUTOUPLOAD_DIALOG || type == TYPE_SETTING_AUTOUPLOAD)
                && currServerPath.equals(Const.ROOT_DIR)) {
            Nornevik.getInstance().getNornevikHandler()
                    .sendToastMsg(R.string.warn_autoupload_selectdir);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Going back drops the last path segment: "/a/b" becomes "/a", and "/a" (separator at index 0)
     * becomes root; serverPath is ignored then. Going forward sets serverPath directly. Only
     * forward navigation (bindData(!back)) also refreshes from the server.
     */
    private void bindData(boolean back, String serverPath) {
        if (back) {
            int pos = currServerPath.lastIndexOf(File.separator);
            if (pos == 0) {
                currServerPath = Const.ROOT_DIR;
            } else {
                currServerPath = currServerPath.substring(0, pos);
            }
        } else {
            currServerPath = serverPath;
        }

        setCurrentFolder(currServerPath);
        bindData(!back);

        // When moving, check whether the current folder is a valid target
        if (getIntent().getIntExtra("type", -1) == TYPE_KANBOXLIST_MOVE) {
            // Runs on every navigation in move mode; the two null parameters are not read by
            // doInBackground.
            loadFile loadFile = new loadFile();
            AndroidUtils.executeAsyncTask(loadFile, new String[] {
                    null, null
            });
        }
    }

    /**
     * Cancelling the previous task means that, by AsyncTask rules, its onPostExecute is skipped,
     * so only the latest query reaches the adapter.
     */
    public void bindData(boolean isLoadFileList) {
        setListShown(false);
        if (mBindDataTask != null) {
            mBindDataTask.cancel(true);
        }
        mBindDataTask = new BindDataTask(isLoadFileList);
        mBindDataTask.execute();
    }

    /**
     * Shows either the progress view or the list, never both; the progress view must exist in the
     * layout or this throws.
     */
    private void setListShown(boolean shown) {
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the current folder's cached row in mParentFileInfo for loadFileList; the method
     * itself returns null, and that null is what onPostExecute passes to addParent.
     */
    private SelectNornevikFileListAdapter.FileInfo getParentNode() {
        NornevikContent.File sFile = NornevikContent.File.loadFile(this,
                Common.computeFingerprint(currServerPath));
        mParentFileInfo = SelectNornevikFileListAdapter.FileInfo.conversionsToFileInfo(sFile);
        return null;
    }

    /**
     * Requests the current folder's listing from offset 0, sending the cached modifiedDate (0 when
     * unknown); the result arrives in loadFileListCallback. showProgress is not read.
     */
    public void loadFileList(boolean showProgress) {
        long modifiedDate = mParentFileInfo == null ? 0 : mParentFileInfo.modifiedDate;
        NornevikController.getInstance().loadFileList(currServerPath, 0, modifiedDate);
    }

    /**
     * Goes through mHandler, which onCreate created, so the view change is queued on that handler
     * instead of running inside the calling callback.
     */
    private void completeRefreshList() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setListShown(true);
            }
        });
    }

    private void setCurrentFolder(String folderName) {

        if (getIntent().getIntExtra("type", -1) == TYPE_FAVORITES) {
            if (folderName.equals(Const.ROOT_DIR)) {
                getString(R.string.folder_root);
            } else {
                String.format(getResources().getString(R.string.kb_favorite_route), folderName);
            }
        } else {
            // Folder modes: root gets a fixed title that depends on the mode.
            if (folderName.equals(Const.ROOT_DIR)) {
                if (getIntent().getIntExtra("type", -1) == TYPE_UPLOADDIR) {
                    UiUtilities.setText(this, R.id.tv_title,
                            getString(R.string.select_upload_path_title));
                } else {
                    UiUtilities.setText(this, R.id.tv_title,
                            getString(R.string.kb_select_dir_for_new_location));
                }

            } else {
                // For "/docs/photos" the title is whatever follows the last separator in the
                // formatted route, which is "photos" when the format ends with the path.
                String currFolderName = String.format(getResources().getString(R.string.kb_favorite_route),
                        folderName);
                UiUtilities
                        .setText(
                                this,
                                R.id.tv_title,
                                currFolderName.substring(
                                        currFolderName.lastIndexOf(File.separator) + 1,
                                        currFolderName.length()));
            }
        }
    }

    /**
     * The duplicate check is case-insensitive against the rows already loaded: typing "Photos"
     * beside an existing "photos" shows a toast and dismisses the dialog. In folder modes those
     * rows are folders only. Pending make-dir and rename commands are removed before the new
     * request, and completion arrives in makeDirCallBack.
     */
    private void makeDir(String folderName) {
        mHandler.sendShowProgressDialog(R.string.message_progress_makedir,
                NornevikListHandler.PROGRESS_RENAME);

        String lowerCasePath = folderName.toLowerCase();

        for (SelectNornevikFileListAdapter.FileInfo finfo : mListAdapter.getAllItems()) {
            if (finfo.fileName.toLowerCase().equals(lowerCasePath)) {
                mHandler.sendDismissProgressDialog();
                showToast(getString(R.string.makedir_exists, finfo.fileName));
                return;
            }
        }

        dirName = folderName;
        NornevikController.getInstance().removeCommand(NornevikListHandler.PROGRESS_RENAME);
        NornevikController.getInstance().removeCommand(NornevikListHandler.PROGRESS_MAKE_DIR);
        NornevikController.getInstance().makeDirFile(
                Common.getFileFullPath(currServerPath, folderName));
    }

    @Override
    public void onEditTextDialogCallBack(DialogInterface dialog, int which, String content,
            String action) {

        // Only the positive button creates the folder; the text is used exactly as entered.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            makeDir(content);
        }

    }

    /**
     * Returns -1 for no files or any exception, 10714 when the first file already sits in the
     * target, 10715 when the target is a moved folder or lies inside one, and 0 otherwise.
     * Example: moving "/a/x" to "/a" gives 10714, and moving it to "/a/x/y" gives 10715.
     */
    private int prepareMoveFiles(ArrayList<NornevikContent.File> fileInfos, String serverPath) {
        try {
            if (fileInfos == null || fileInfos.size() == 0) {
                return -1;
            }
            // 判断是否移动至同级目录
            NornevikContent.File sFile = fileInfos.get(0);
            if (sFile.filePath.equals(serverPath)) {
                return 10714;
            }

            int size = fileInfos.size();
            for (int i = 0; i < size; i++) {
                String filepPath = Common.getFileFullPath(fileInfos.get(i).filePath,
                        fileInfos.get(i).fileName);

                // Returns 10715 when the target is a selected folder itself or lies inside one.
                // The prefix test includes the separator, so a target "/ab" does not match a source "/a".
                if (serverPath.equals(filepPath) || serverPath.startsWith(filepPath + File.separator)) {
                    return 10715;
                }
            }

            return 0;
        } catch (Exception e) {
            Log.error(TAG, "prepareMoveFiles", e);
            return -1;
        }
    }

    /**
     * Loads the rows being moved off the main thread, then records the result and dims the confirm
     * label for 10714 and 10715. Any other result, -1 included, leaves it white and does not block
     * the confirm action.
     */
    class loadFile extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            ArrayList<NornevikContent.File> fileInfos = NornevikContent.File.loadFiles(Nornevik
                    .getInstance().getApplicationContext(), mDbIds);
            int errNo = prepareMoveFiles(fileInfos, currServerPath);
            return errNo;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mErrorCode = result;
            switch (result) {
                case 10714:
                    mTvToHere.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
                    break;
                case 10715:
                    mTvToHere.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
                    break;
                default:
                    mTvToHere.setTextColor(getResources().getColor(R.color.white));
                    break;
            }

        }
    }

    /**
     * Receives controller callbacks for listings and folder creation; the list callbacks are
     * ignored while cancelLoadFileList is set, and a progress-0 call clears it.
     */
    class NornevikListListener extends NornevikListener {

        protected boolean cancelLoadFileList;

        /**
         * A progress of 0 marks the start of a listing. A later success dismisses the dialog and
         * shows the list, and if the server returned at least one entry it rebinds with false.
         * That rebind reads only the cache, so it does not trigger another server request.
         */
        @Override
        public void loadFileListCallback(MessagingException result, UserSpaceInfo userSpaceInfo,
                int progress) {
            if (result == null) {
                if (progress == 0) {
                    cancelLoadFileList = false;
                } else if (!cancelLoadFileList) {
                    mHandler.sendDismissProgressDialog();
                    completeRefreshList();
                    if (userSpaceInfo != null && userSpaceInfo.getFileInfo() != null
                            && userSpaceInfo.getFileInfo().size() > 0) {
                        mHandler.sendRefreshList(false);
                    }
                }
            } else {
                if (!cancelLoadFileList) {
                    mHandler.sendDismissProgressDialog();
                    completeRefreshList();
                    // Only exception type 9 has its state number sent through the error-code
                    // table; other failures just end the loading state.
                    if (result.getExceptionType() == 9) {
                        int errNo = result.getStateNo();
                        procErrorCode(errNo);
                    }
                }

            }

        }

        /**
         * A non-zero progress on success opens the new folder, through the handler, as a forward
         * navigation. On failure, codes that procError cannot place fall back to a generic failure
         * toast.
         */
        @Override
        public void makeDirCallBack(MessagingException result, int progress) {
            if (result == null) {
                if (progress != 0) {
                    mHandler.sendDismissProgressDialog();
                    showToast(R.string.message_make_dir_ok);
                    mHandler.changeServerPath(Common.getFileFullPath(currServerPath, dirName));
                }
            } else {
                mHandler.sendDismissProgressDialog();
                if (!procError(result)) {
                    showToast(R.string.message_make_dir_fail);
                }
            }

        }

        /**
         * Returns true when a specific message or action was shown: network errors always, state
         * errors when procErrorCode knows the number, anything else never.
         */
        private boolean procError(MessagingException result) {
            int exceptionType = result.getExceptionType();
            boolean handled = false;
            switch (exceptionType) {
                case MessagingException.NETERROR:
                    showToast(R.string.net_error);
                    handled = true;
                    break;
                case MessagingException.STATE_ERROR:
                    handled = procErrorCode(result.getStateNo());
                    break;
                default:

                    break;
            }
            return handled;
        }

        /**
         * Maps server state numbers to re-register, auto-login, re-login, no-space dialog or
         * specific toasts. Unknown numbers return false so callers can show their own message. The
         * 10714 and 10715 entries here come from the server, although prepareMoveFiles returns the
         * same numbers locally.
         */
        private boolean procErrorCode(int errorNo) {
            boolean handled = true;
            switch (errorNo) {
                case 10203:
                case 10204:
                    mHandler.sendActionRegister();
                    break;

                case 10301:
                    mHandler.sendAutoLogin();
                    break;
                case 10302:
                case 10303:
                case 10304:
                    mHandler.sendReLogin();
                    break;
                case 10801:
                    mHandler.sendServerNoMoreSpace();
                    break;
                case 10725:
                    showToast(R.string.message_keep_name_error);
                    break;
                case 10711:
                    showToast(R.string.message_selected_over_bound);
                    break;
                case 10727:
                    showToast(R.string.message_make_dir_empty);
                    break;
                case 10731:
                    showToast(R.string.message_error_exist_same_file_name);
                    break;
                case 10730:
                    showToast(R.string.message_error_exist_same_dir_name);
                    break;
                // 移动
                case 10714:
                    showToast(R.string.error_src_dest_parent);
                    break;
                case 10717:
                    showToast(R.string.error_src_sest_same_parent);
                    break;
                case 10715:
                    showToast(R.string.error_src_dest_same);
                    break;
                case 10729:
                    showToast(R.string.message_invalid_file_name);
                    break;
                case 14501:
                    showToast(R.string.message_move_share_dir_err);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

    }

    /**
     * Each send method removes any pending message with the same what before queueing one, so a
     * burst of identical requests is handled once. The PROGRESS values identify progress-dialog
     * actions and controller commands.
     */
    class NornevikListHandler extends BaseHandler {
        public static final int PROGRESS_MAKE_DIR = 10001;
        public static final int PROGRESS_RENAME = 10002;

        public static final int PROGRESS_FILE_OPERATION = 10003;
        public static final int PROGRESS_GET_SHARE_IMAGE = 10004;
        public static final int PROGRESS_GET_FILE_LIST = 10005;
        public static final int PROGRESS_SHAREDFOLDER = 10006;

        public static final int HANDLER_AUTO_LOGIN = 3;
        public static final int HANDLER_RE_LOGIN = 4;
        public static final int HANDLER_RE_REGISTER = 5;
        public static final int HANDLER_SERVER_NO_MORE_SPACE = 6;
        public static final int HANDLER_REFRESH_LIST = 8;
        public static final int HANDLER_CHANGE_SERVERPATH = 9;

        public NornevikListHandler(Activity activity) {
            super(activity);
        }

        /**
         * Runs the base handling first. A refresh message rebinds with its "update" flag; a
         * change-path message navigates forward into the given folder.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_AUTO_LOGIN:
                    Common.autoLogin();
                    break;
                case HANDLER_RE_LOGIN:
                    SelectNornevikDir.this.showToast(R.string.session_invalid);
                    ((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).logout(
                            true, false);
                    break;
                // The user no longer exists: log out, open the welcome screen with argument 2 and
                // close this screen.
                case HANDLER_RE_REGISTER:
                    SelectNornevikDir.this.showToast(R.string.user_not_exists);
                    ((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).logout(
                            false, false);
                    Welcome.actionWelcome(SelectNornevikDir.this, 2);
                    SelectNornevikDir.this.finish(false);
                    break;
                case HANDLER_SERVER_NO_MORE_SPACE:

                    SelectNornevikDir.this.createDialog(DialogId.DIALOG_SERVER_NO_MORE_SPACE);
                    break;
                case HANDLER_REFRESH_LIST:
                    boolean update = msg.getData().getBoolean("update");

                    bindData(update);
                    break;
                case HANDLER_CHANGE_SERVERPATH:// for make dir.
                    String serverPath = msg.getData().getString("path");
                    bindData(false, serverPath);
                    break;
                default:
                    break;
            }
        }

        /**
         * Cancelling a progress dialog triggers no action here.
         */
        @Override
        public void cancelProgressDialog(int dialogAction) {
        }

        public void sendAutoLogin() {
            this.removeMessages(HANDLER_AUTO_LOGIN);
            Message msg = this.obtainMessage(HANDLER_AUTO_LOGIN);
            this.sendMessage(msg);
        }

        public void sendReLogin() {
            this.removeMessages(HANDLER_RE_LOGIN);
            Message msg = this.obtainMessage(HANDLER_RE_LOGIN);
            this.sendMessage(msg);
        }

        public void sendActionRegister() {
            this.removeMessages(HANDLER_RE_REGISTER);
            Message msg = this.obtainMessage(HANDLER_RE_REGISTER);
            this.sendMessage(msg);
        }

        public void sendServerNoMoreSpace() {
            this.removeMessages(HANDLER_SERVER_NO_MORE_SPACE);
            Message msg = this.obtainMessage(HANDLER_SERVER_NO_MORE_SPACE);
            this.sendMessage(msg);
        }

        public void sendRefreshList(boolean update) {
            this.removeMessages(HANDLER_REFRESH_LIST);
            Message msg = this.obtainMessage(HANDLER_REFRESH_LIST);
            msg.getData().putBoolean("update", update);
            this.sendMessage(msg);
        }

        public void changeServerPath(String serverPath) {
            this.removeMessages(HANDLER_CHANGE_SERVERPATH);
            Message msg = this.obtainMessage(HANDLER_CHANGE_SERVERPATH);
            msg.getData().putString("path", serverPath);
            this.sendMessage(msg);
        }
    }

    /**
     * Queries the cached children of currServerPath by parent fingerprint. Folder modes add "ftype
     * = 1", so only folders appear, while favorites mode lists every child. Rows are ordered by
     * ftype descending, then by mSortColumnName with localized collation.
     */
    class BindDataTask extends AsyncTask<String, String, Cursor> {

        private boolean isLoadFileList;

        public BindDataTask(boolean isLoadFileList) {
            super();
            this.isLoadFileList = isLoadFileList;
        }

        @Override
        protected Cursor doInBackground(String... params) {
            mCancelbindData = false;
            String selection;
            String[] selectionArgs;
            int type = getIntent().getIntExtra("type", -1);
            switch (type) {
                case TYPE_FAVORITES:
                    selection = "fpid = ?";
                    selectionArgs = new String[] {
                            Common.computeFingerprint(currServerPath)
                    };
                    break;
                default:
                    selection = "fpid = ? and ftype = ?";
                    selectionArgs = new String[] {
                            Common.computeFingerprint(currServerPath),
                            String.valueOf(1)
                    };
                    break;
            }
            String sortOrder = "ftype desc, " + mSortColumnName
                    + " COLLATE LOCALIZED " + (mSortIsAsc ? " asc" : " desc");

            Cursor cursor = getContentResolver().query(NornevikContent.File.CONTENT_URI,
                    NornevikContent.File.CONTENT_PROJECTION, selection, selectionArgs, sortOrder);
            return cursor;
        }

        /**
         * Selection is cleared on every bind, so favorites picked in one folder do not carry into
         * another. When a server refresh starts, the cached rows are shown at once if there are
         * any; otherwise the progress view stays until loadFileListCallback arrives.
         */
        @Override
        protected void onPostExecute(Cursor result) {
            if (!mCancelbindData) {
                mListAdapter.clearSelect();
                refreshSelectButton();
                refreshTitle();
                mListAdapter.addParent(getParentNode());
                mListAdapter.changeCursor(result);
                if (mSavedListState != null) {
                    mListView.onRestoreInstanceState(mSavedListState);
                }
                mSavedListState = null;
                if (isLoadFileList && getNetworkConnection()) {
                    loadFileList(false);
                    if (result != null && result.getCount() > 0) {
                        setListShown(true);
                    }
                } else {
                    completeRefreshList();
                }
            }
        }
    }

    /**
     * Toggles between select-all and clear-all in the background and returns whether the list had
     * any rows; onPostExecute dismisses the dialog, redraws the list only when something changed,
     * and always refreshes the button and the title.
     */
    class SelectAllTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean changed;
            if (mListAdapter.getCount() > 0) {
                if (mListAdapter.isSelectAll()) {
                    mListAdapter.clearSelect();
                } else {
                    mListAdapter.selectAll();
                }
                changed = true;
            } else {
                changed = false;
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressDialog();
            if (result) {
                mListAdapter.notifyDataSetChanged();
            }
            refreshSelectButton();
            refreshTitle();
        }
    }

}
