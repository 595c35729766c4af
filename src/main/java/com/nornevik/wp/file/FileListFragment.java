/*
 * Each folder is read from the local file table through a CursorLoader. loadDir checks the
 * per-path FileSyncStatus map to decide whether a server fetch follows, and the fetch's
 * FileListGotEvent triggers a second read that marks the folder synced. File actions open a
 * progress dialog and call FileModel or the controllers, and the matching @Subscribe handler
 * closes it, shows a toast and refreshes. Opening a non-picture file first looks up a completed
 * download on a loader thread; ClickHandler then opens the local copy, asks for a server preview
 * or starts a download.
 */
package com.nornevik.wp.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.android.library.file.controller.FileSyncStatus;
import com.nornevik.android.library.file.event.DirMadeEvent;
import com.nornevik.android.library.file.event.FileDeletedEvent;
import com.nornevik.android.library.file.event.FileLinkGotEvent;
import com.nornevik.android.library.file.event.FileListGotEvent;
import com.nornevik.android.library.file.event.FileMovedCopiedEvent;
import com.nornevik.android.library.file.event.FileRenamedEvent;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.VideoOnlineResultInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.message.event.DealedWithMessageEvent;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.transfer.download.event.DownloadStateChangeEvent;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.FileType;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.SharedFileOrDir;
import com.nornevik.wp.activity.UploadLocalAlbum;
import com.nornevik.wp.activity.UploadLocalFile;
import com.nornevik.wp.activity.UploadLocalSdcardFile;
import com.nornevik.wp.activity.UploadSdcardFile;
import com.nornevik.wp.activity.UploadTask;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.EditTextDialog;
import com.nornevik.wp.activity.fragment.dialog.FileLinkShareDialog;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.UploadDialogFragment;
import com.nornevik.wp.dir.DirSelectionActivity;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;
import com.nornevik.wp.file.dialog.FileMoreAndSortDialog;
import com.nornevik.wp.localfile.FileCategoryHelper;
import com.nornevik.wp.preview.doc.DocPreviewActivity;
import com.nornevik.wp.preview.image.ImageBrowseActivity;
import com.nornevik.wp.preview.video.VideoPreviewActivity;
import com.nornevik.wp.transport.TransportToast;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.NornevikListMenu;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;

/**
 * The cloud file browser (files tab of the main screen and FileListActivity). It lists one server
 * folder from the local file table, syncs it from the server when needed, and offers: open a
 * folder or file (pictures open in the image browser, videos and documents in the app's previews
 * from the server's answer, other files download then open), new folder, upload,
 * search, sort, share link, rename, delete, move/copy (through DirSelectionActivity) and a
 * multi-select edit mode.
 */
public class FileListFragment extends FragmentBase implements FileMoreAndSortDialog.CallBack,
        UploadDialogFragment.Callback, MainActivity.IKeyPressListener {

    /**
     * Key of the folder path in both the fragment arguments and the saved state.
     */
    public static final String KEY_PATH = "path";
    public static final String ROOT_PATH = "/";

    /**
     * ID_LOAD_DIR reads the folder and may start a server fetch; ID_LOAD_DIR_AFTER_NETWORK rereads
     * it once the fetch has answered; ID_LOAD_DOWNLOAD_STATE only looks up the clicked file's
     * completed download.
     */
    private static final int ID_LOAD_DIR = 0;
    private static final int ID_LOAD_DIR_AFTER_NETWORK = 1;
    private static final int ID_LOAD_DOWNLOAD_STATE = 2;
    /**
     * Codes for ClickHandler, which runs every step that opens a screen or a dialog after a file
     * was clicked.
     */
    private static final int MSG_OPEN_FILE = 111;
    private static final int MSG_DOWNLOAD = 112;
    private static final int MSG_START_PREVIDEO_PLAY = 113;
    private static final int MSG_VIDEO_IS_TRANSCODING = 114;
    private static final int MSG_START_DOC_PREVIEW = 115;
    private static final int MSG_DOC_PREVIEW_FAIL = 116;
    /**
     * onActivityResult expects the move and copy picks of DirSelectionActivity and the upload
     * screens' results under these codes.
     */
    private static final int REQUEST_MOVE = 1;
    private static final int REQUEST_COPY = 2;
    private static final int REQUEST_UPLOAD = 3;

    /**
     * Server path of the folder shown; "/" is the root, the only folder where back is left to the
     * host.
     */
    private String mCurrentPath = ROOT_PATH;
    /**
     * Sort column and direction, read by the loader each time it loads; only the path is kept in
     * the saved state, so a recreated fragment sorts by name again.
     */
    private String mOrderColumn = FileModel.COL_FILE_NAME;
    private boolean mOrderAsc = true;

    private ListView mListView;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private FileListAdapter mAdapter;
    private LoaderManager mLoaderManager;
    private final DirLoaderCallback mLoaderCallback = new DirLoaderCallback();
    /**
     * Shared map from FileController, keyed by folder path; clearing it or removing an entry makes
     * loadDir create a fresh status for those folders.
     */
    private Map<String, FileSyncStatus> mSyncStatus;
    /**
     * Set before ID_LOAD_DIR restarts and consumed once in onLoadFinished, so each request causes
     * at most one server fetch.
     */
    private boolean mNeedNetworkAfterDb;

    /** The file a menu, dialog or pending result acts on. */
    private FileModel mActionModel;
    /**
     * The file being opened; the loader, ClickHandler and the preview answers all read it.
     */
    private FileModel mClickedModel;
    /**
     * Written on the loader's background thread, then read in onLoadFinished and ClickHandler;
     * null when the file has no completed download.
     */
    private DownloadTaskModel mClickedTask;
    private ActionMode mActionMode;
    private NornevikListMenu mListMenu;
    /**
     * Created with the fragment on the main thread, so its messages run there.
     */
    private final Handler mHandler = new ClickHandler();

    public static FileListFragment newInstance(String path) {
        FileListFragment sFragment = new FileListFragment();
        Bundle sArgs = new Bundle();
        sArgs.putString(KEY_PATH, path);
        sFragment.setArguments(sArgs);
        return sFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so the folder the user had walked into survives a
        // recreation.
        if (savedInstanceState != null) {
            mCurrentPath = savedInstanceState.getString(KEY_PATH, ROOT_PATH);
        } else if (getArguments() != null) {
            mCurrentPath = getArguments().getString(KEY_PATH, ROOT_PATH);
        }
        mSyncStatus = FileController.getInstance().getSyncStatus();
        // Registered from onCreate to onDestroy, not only while resumed, so an ended upload queue
        // is noticed while another screen is on top.
        IntentFilter sUploadsEnded = new IntentFilter(com.nornevik.android.library.legacy.uploadtask.UploadTask.ACTION_BROADCAST_UNUPLOADTASK);
        sUploadsEnded.addAction(com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager.ACTION_BROADCAST_UNAUTOUPLOADTASK);
        getActivity().registerReceiver(mUploadsEndedReceiver, sUploadsEnded);
        EventBus.getInstance().register(mSharedFolderAccepted);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mUploadsEndedReceiver);
        EventBus.getInstance().unregister(mSharedFolderAccepted);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, mCurrentPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sRoot = inflater.inflate(R.layout.kanboxlist, container, false);
        mLoaderManager = getLoaderManager();
        mEmptyView = UiUtil.getView(sRoot, R.id.empty_view);
        mProgressBar = (ProgressBar) UiUtil.getView(sRoot, R.id.kb_progress);
        mProgressBar.setVisibility(View.GONE);
        ((ImageView) UiUtil.getView(sRoot, R.id.empty_icon)).setImageResource(R.drawable.kb_ic_folder_empty_icon);
        ((TextView) UiUtil.getView(sRoot, R.id.empty_tips)).setText(R.string.kb_kanboxlist_file_empty_tips);

        mAdapter = new FileListAdapter(getActivity(), getActivity().getApplicationContext());
        mAdapter.setOnMoreItemClickListener(mMoreItemClickListener);
        mListView = (ListView) UiUtil.getView(sRoot, R.id.lv_kanboxlist);
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        return sRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The @Subscribe handlers of this fragment receive events only between onResume and
        // onPause.
        EventBus.getInstance().register(this);
        NornevikController.getInstance().addListener(mPreviewListener);
        // Every resume rereads the database; a server fetch follows only when the sync status asks
        // for one.
        loadDir();
        showFolderOnBar();
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        NornevikController.getInstance().removeListener(mPreviewListener);
        super.onPause();
    }

    /**
     * The upload queue (or the photo backup's) has ended: the folder is fetched again, so that what was uploaded shows;
     * while the list is not showing, the folders are fetched again when next shown.
     */
    private final BroadcastReceiver mUploadsEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed()) {
                refresh();
            } else {
                mSyncStatus.clear();
            }
        }
    };

    /** A shared folder accepted in the message box joins the user's folders: they are fetched again when next shown. */
    private final Object mSharedFolderAccepted = new Object() {
        @Subscribe
        public void onMsgDealed(DealedWithMessageEvent pEvent) {
            if (pEvent.success && pEvent.mType == 1) {
                mSyncStatus.clear();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The adapter lets go of its cursor before the list view is destroyed.
        mAdapter.swapCursor(null);
        super.onDestroyView();
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    /** Shows the folder from the database, and syncs it from the server first time it is seen. */
    public void loadDir() {
        // The first visit of a path creates its status, and that status then decides whether to
        // fetch.
        if (!mSyncStatus.containsKey(mCurrentPath)) {
            mSyncStatus.put(mCurrentPath, new FileSyncStatus());
        }
        mNeedNetworkAfterDb = FileSyncStatus.neededLoadNetwork(mSyncStatus.get(mCurrentPath));
        // restartLoader rather than initLoader, so a new loader is built and onCreateLoader
        // captures the current path and order.
        mLoaderManager.restartLoader(ID_LOAD_DIR, null, mLoaderCallback);
    }

    /** Fetches the folder from the server again, then reloads it from the database. */
    public void refresh() {
        // Forces the fetch after the database read, whatever the sync status says.
        mNeedNetworkAfterDb = true;
        mLoaderManager.restartLoader(ID_LOAD_DIR, null, mLoaderCallback);
    }

    public void enterDir(String path) {
        // Edit mode ends first, so a selection from the old folder cannot be applied in the new
        // one.
        finishActionMode();
        // An empty or null path means the root.
        mCurrentPath = TextUtils.isEmpty(path) ? ROOT_PATH : path;
        loadDir();
        showFolderOnBar();
    }

    /** In the main screen a sub-folder shows its name and the bar's back arrow; the root shows the tab name. */
    private void showFolderOnBar() {
        // Applied only when the host is MainActivity and the fragment is resumed; other hosts keep
        // their bar as it is.
        if (getActivity() instanceof MainActivity && isResumed()) {
            boolean sRoot = ROOT_PATH.equals(mCurrentPath);
            ((MainActivity) getActivity()).showActionbarLeftIco(!sRoot);
            ((MainActivity) getActivity()).getActionbarTextView().setText(sRoot ? getString(R.string.tab_kanboxlist)
                    : mCurrentPath.substring(mCurrentPath.lastIndexOf('/') + 1));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; any other key goes on to the host.
        return keyCode == KeyEvent.KEYCODE_BACK && onBackPressed();
    }

    /** Goes one folder up; false when already at the root (the host then handles back). */
    public boolean onBackPressed() {
        // Back first leaves edit mode, then climbs one folder, and only at the root lets the host
        // act.
        if (mActionMode != null) {
            finishActionMode();
            return true;
        }
        if (ROOT_PATH.equals(mCurrentPath)) {
            return false;
        }
        enterDir(CommonUtil.getParentPathFromPath(mCurrentPath));
        return true;
    }

    public void startSearch() {
        FileSearchActivity.enterFileSearch(getActivity(), mCurrentPath);
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap toggles the row's selection instead of opening it.
            if (mAdapter.isInEditMode()) {
                mAdapter.changeSelectedStatus(view, position);
                refreshActionMode();
                FileMoreActionGuideActivity.showGuideAtFirstRun(getSherlockActivity());
                return;
            }
            FileModel sModel = mAdapter.getFileItem(position);
            if (sModel.isDir()) {
                // A folder's full path is built from its parent path and its own name.
                enterDir(CommonUtil.getFileFullPath(sModel.filePath, sModel.fileName));
            } else if (FileCategoryHelper.getCategoryFromPath(sModel.fileName) == FileCategoryHelper.FileCategory.Picture) {
                // The browser gets the folder, the sort order and the row id, so it can page
                // through the same pictures in the list's order.
                ImageBrowseActivity.browseImage(getActivity(), mCurrentPath, mOrderColumn, mOrderAsc, sModel._id);
            } else {
                // Any other file waits for a background lookup of a completed download; the answer
                // goes through onLoadFinished to ClickHandler.
                mClickedModel = sModel;
                mLoaderManager.restartLoader(ID_LOAD_DOWNLOAD_STATE, null, mLoaderCallback);
            }
        }
    };

    private final AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press starts edit mode if needed and then selects or unselects the pressed
            // row.
            if (mActionMode == null) {
                startActionMode();
            }
            mAdapter.changeSelectedStatus(view, position);
            refreshActionMode();
            return true;
        }
    };

    private final FileListAdapter.OnMoreItemClickListener mMoreItemClickListener = new FileListAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreItemClick(View pView, int pos) {
            // Stored before the menu shows, since its items, the more dialog and a later move or
            // copy result all act on this row.
            mActionModel = mAdapter.getFileItem(pos);
            // Only one row menu is open at a time.
            if (mListMenu != null) {
                mListMenu.dismiss();
            }
            mListMenu = new NornevikListMenu(getSherlockActivity(), NornevikListMenu.TYPE_SHOW_ICON);
            mListMenu.setMenuItems(mActionModel.isDir() ? R.menu.kanboxlist_context_menu_folder
                    : R.menu.kanboxlist_context_menu_file);
            mListMenu.setOnMenuItemClickListener(mContextMenuListener);
            mListMenu.show(pView);
        }
    };

    private final NornevikListMenu.OnContextMenuClickListener mContextMenuListener = new NornevikListMenu.OnContextMenuClickListener() {
        @Override
        public void onContextMenuItemClick(MenuItem menuItem, View anchorView) {
            switch (menuItem.getItemId()) {
            case R.id.contextmenu_kanboxlist_foldershare:
                SharedFileOrDir.actionShareFolder(getActivity(), mActionModel.getFullPath(), mActionModel.gcid,
                        mActionModel.fileLength, mActionModel.getHostId(), mActionModel.djangoid);
                break;
            case R.id.contextmenu_kanboxlist_share:
                // onFileLinkGot closes this progress dialog.
                showProgressDialog();
                mActionModel.getShareLink();
                break;
            case R.id.contextmenu_kanboxlist_save:
                download(mActionModel);
                break;
            case R.id.contextmenu_kanboxlist_favourite:
                favorite(mActionModel);
                break;
            case R.id.contextmenu_kanboxlist_rename:
                onContextMenuDialogCallBack(FileMoreAndSortDialog.RENAME);
                break;
            case R.id.contextmenu_kanboxlist_delete:
                onContextMenuDialogCallBack(FileMoreAndSortDialog.DELETE);
                break;
            case R.id.contextmenu_kanboxlist_more:
                FileMoreAndSortDialog.newInstance(mActionModel.fileName, mActionModel.isDir(),
                        FileListFragment.this, FileListFragment.this).show(getFragmentManager(), "more");
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onContextMenuDialogCallBack(String funcString) {
        // Copied to a final local so the rename and delete dialogs keep acting on this row even if
        // another row's menu changes mActionModel meanwhile.
        final FileModel sModel = mActionModel;
        if (sModel == null) {
            return;
        }
        if (FileMoreAndSortDialog.RENAME.equals(funcString)) {
            RenameDialogFragment.newInstance(getString(R.string.rename_message), null, null, sModel.fileName,
                    sModel.isDir(), "renameDialog", new RenameDialogFragment.Callback() {
                        @Override
                        public void onRenameDialogClick(DialogInterface dialog, int which, String newName) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                rename(sModel, newName);
                            }
                        }
                    }).show(getFragmentManager(), "renameDialog");
        } else if (FileMoreAndSortDialog.DELETE.equals(funcString)) {
            ConfirmDialog.newInstanceByConfirmWithCallback(R.string.message_delete_file, R.string.delete_file_title,
                    R.string.btn_delete, R.string.btn_cancel, "", new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirmDialogOk(String action) {
                            // onFileDeleted closes the dialog and refreshes on success.
                            showProgressDialog(R.string.message_progress_delete);
                            sModel.delete();
                        }

                        @Override
                        public void onConfirmDialogCancel(String action) {
                        }
                    }).show(getFragmentManager(), "delete");
        } else if (FileMoreAndSortDialog.MOVE.equals(funcString)) {
            // The picked folder comes back through onActivityResult, which uses mActionModel when
            // edit mode is not active.
            DirSelectionActivity.chooseMoveTo(getActivity(), this, mCurrentPath, sModel.fileName);
        } else if (FileMoreAndSortDialog.COPY.equals(funcString)) {
            DirSelectionActivity.chooseCopyTo(getActivity(), this, mCurrentPath, sModel.fileName);
        }
    }

    @Override
    public void onSortMenudialogCallBack(String updateparams, boolean sortName, boolean sortSize, boolean sortTime) {
        // Choosing the column already in use flips the direction.
        String sColumn = sortSize ? FileModel.COL_FILE_LENGTH
                : sortTime ? FileModel.COL_LAST_MODIFY_DATE : FileModel.COL_FILE_NAME;
        // E.g. sorted by name ascending, picking size gives size ascending, and picking size again
        // gives size descending; size wins over time when both flags are set, and neither gives
        // name.
        mOrderAsc = sColumn.equals(mOrderColumn) ? !mOrderAsc : true;
        mOrderColumn = sColumn;
        // Rereads the database only; no fetch happens unless one is still pending.
        mLoaderManager.restartLoader(ID_LOAD_DIR, null, mLoaderCallback);
    }

    private void rename(FileModel pModel, String newName) {
        // The name is checked after trimming, and an empty name counts as invalid here.
        if (TextUtils.isEmpty(newName) || !CommonUtil.isValidFileName(newName.trim())) {
            showToast(R.string.kb_dir_invalid_named);
            return;
        }
        // Compared untrimmed; giving the current name again is reported as an existing name.
        if (TextUtils.equals(newName, pModel.fileName)) {
            showToast(String.format(getString(R.string.rename_exists), newName));
            return;
        }
        showProgressDialog(R.string.message_progress_rename);
        // A copy of the row's model is renamed with the trimmed name; the result arrives as
        // FileRenamedEvent.
        new FileModel(pModel).rename(newName.trim());
    }

    private void showMakeDirDialog() {
        EditTextDialog.newInstance(getString(R.string.makedir), getString(R.string.dirname), null, null,
                new EditTextDialog.CallBack() {
                    @Override
                    public void onEditTextDialogCallBack(DialogInterface dialog, int which, String data, String action) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            makeDir(data);
                        }
                    }
                }).show(getFragmentManager(), "mkdir");
    }

    /** Creates the folder under the current one, unless the name is empty, invalid or taken. */
    public void makeDir(String name) {
        // Blank names, including names of only spaces, get the empty message rather than the
        // invalid one.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            showToast(R.string.message_make_dir_empty);
            return;
        }
        name = name.trim();
        // A trailing dot is refused even when isValidFileName accepts the name.
        if (!CommonUtil.isValidFileName(name) || name.endsWith(".")) {
            showToast(R.string.kb_dir_invalid_named);
            return;
        }
        // Duplicates are checked only against the folder names the adapter holds now.
        if (mAdapter.getAllDirNames().contains(name)) {
            showToast(String.format(getString(R.string.makedir_exists), name));
            return;
        }
        showProgressDialog(R.string.message_progress_makedir);
        // The result arrives as DirMadeEvent, which closes the dialog and refreshes.
        FileModel.makeDir(CommonUtil.getFileFullPath(mCurrentPath, name));
    }

    private void download(FileModel... models) {
        // With nothing to download there is no task and no toast.
        if (models == null || models.length == 0) {
            return;
        }
        DownloadManager.getInstance().addDownloadTask(models);
        TransportToast.showNormalDownloadToast(getActivity(), models.length);
    }

    /** Favorite downloads the files not yet downloaded: one whose completed download is still on the phone is skipped. */
    private void favorite(FileModel... models) {
        ArrayList<FileModel> sNew = new ArrayList<FileModel>();
        // A null array skips the loop, and the empty array that results makes download return at
        // once.
        for (int i = 0; models != null && i < models.length; i++) {
            DownloadTaskModel sDone = DownloadTaskModel.getCompletedRecord(models[i].getFileId(), models[i].filePath, models[i].fileName);
            // A file is skipped only when it has a completed record and isFileDownloaded accepts
            // that record's target path with the model's length.
            if (sDone == null || !CommonUtil.isFileDownloaded(sDone.getTargetFullPath(), models[i].fileLength)) {
                sNew.add(models[i]);
            }
        }
        download(sNew.toArray(new FileModel[sNew.size()]));
    }

    @Override
    public void uploadDialogClick(DialogInterface dialog, UploadDialogFragment.UploadItemInfo uploadItemInfo) {
        Intent sIntent;
        switch (uploadItemInfo.mType) {
        case Photo:
            sIntent = UploadLocalAlbum.actionUploadLocalAlbum(getActivity(), mCurrentPath);
            break;
        case Video:
            sIntent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Video, mCurrentPath);
            break;
        case Music:
            sIntent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Music, mCurrentPath);
            break;
        case Apk:
            sIntent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Apk, mCurrentPath);
            break;
        case SdCard:
            // No card ends with a toast; one card goes straight to its browser, several open a chooser.
            ArrayList<String> sCards = Common.getStorage(getActivity());
            if (sCards.isEmpty()) {
                showToast(R.string.sdcard_err_exists);
                return;
            }
            sIntent = sCards.size() == 1 ? UploadLocalSdcardFile.actionUploadLocalSdcardFile(getActivity(), sCards.get(0), mCurrentPath)
                    : UploadSdcardFile.actionUploadSdcardFile(getActivity(), mCurrentPath, sCards);
            break;
        default:
            // Any other upload type opens the document picker.
            sIntent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Doc, mCurrentPath);
            break;
        }
        // Every choice is started for a result, which onActivityResult turns into a toast with the
        // chosen count.
        startActivityForResult(sIntent, REQUEST_UPLOAD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
        case REQUEST_MOVE:
        case REQUEST_COPY:
            String sTarget = data.getStringExtra(DirSelectionActivity.RESULT_PATH);
            // In edit mode the adapter's selection is moved or copied; otherwise it is the single
            // row from the menu.
            FileModel sModel = mActionMode != null ? mAdapter.getSelectedItems() : mActionModel;
            if (sTarget == null || sModel == null) {
                return;
            }
            // The selection is read before this, because ending the action mode makes the adapter
            // leave edit mode.
            finishActionMode();
            showProgressDialog(requestCode == REQUEST_MOVE ? R.string.message_progress_move : R.string.message_progress_copy);
            if (requestCode == REQUEST_MOVE) {
                sModel.moveTo(sTarget);
            } else {
                sModel.copyTo(sTarget);
            }
            break;
        case REQUEST_UPLOAD:
            // Count of files picked in the upload screen; 0 when the extra is missing.
            showToast(getString(R.string.kb_upload_tips, data.getIntExtra(UploadLocalFile.RESULT_SELECTED_FILE_COUNT, 0)));
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kb_file_filelist_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_kanboxlist_upload:
            UploadDialogFragment sUpload = UploadDialogFragment.newInstance(null);
            sUpload.setCallback(this);
            sUpload.show(getFragmentManager(), "upload");
            return true;
        case R.id.menu_kanboxlist_new_folder:
            showMakeDirDialog();
            return true;
        case R.id.menu_kanboxlist_search:
            startSearch();
            return true;
        case R.id.menu_kanboxlist_sort:
            // The dialog gets the current direction for each of the three options, and which
            // column is active.
            FileMoreAndSortDialog.newInstance(getString(R.string.kb_sort_operation_title), this, true,
                    mOrderAsc, mOrderAsc, mOrderAsc, FileModel.COL_FILE_NAME.equals(mOrderColumn),
                    FileModel.COL_FILE_LENGTH.equals(mOrderColumn), FileModel.COL_LAST_MODIFY_DATE.equals(mOrderColumn),
                    this).show(getFragmentManager(), "sort");
            return true;
        case R.id.menu_kanboxlist_edit:
            // Edit mode needs at least one row.
            if (mAdapter.getCount() > 0) {
                startActionMode();
            }
            return true;
        case R.id.menu_kanboxlist_uploadtask:
            UploadTask.actionUploadTask(getActivity());
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void startActionMode() {
        // The adapter enters edit mode before the action mode is built, and the redraw then shows
        // the rows in that mode.
        mAdapter.startActionMode();
        mActionMode = getSherlockActivity().startActionMode(new EditModeCallback());
        mAdapter.notifyDataSetChanged();
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private void refreshActionMode() {
        if (mActionMode != null) {
            // The title shows the selected count, and invalidate reruns onPrepareActionMode so the
            // items follow it.
            mActionMode.setTitle(getString(R.string.title_selectedcount, mAdapter.getSelectedCnts()));
            mActionMode.invalidate();
        }
    }

    private class EditModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.kanboxlist_menu_edit, menu);
            mode.setTitle(getString(R.string.title_selectedcount, 0));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // With nothing selected every action is disabled.
            boolean sAny = mAdapter.getSelectedCnts() > 0;
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(sAny);
            }
            menu.findItem(R.id.menu_kanboxlist_favorite).setVisible(!mAdapter.hasDirSelected()); // as a folder's row menu
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final FileModel sSelected = mAdapter.getSelectedItems();
            // With no selection the click is swallowed.
            if (sSelected == null) {
                return true;
            }
            switch (item.getItemId()) {
            case R.id.menu_kanboxlist_favorite:
                // Only the selected files that are not downloaded yet are passed, and edit mode
                // ends right away.
                favorite(mAdapter.getSelectedUndownloadedItemsInArray());
                finishActionMode();
                return true;
            case R.id.menu_kanboxlist_delete:
                ConfirmDialog.newInstanceByConfirmWithCallback(R.string.message_delete_file, R.string.delete_file_title,
                        R.string.btn_delete, R.string.btn_cancel, "", new ConfirmDialog.Callback() {
                            @Override
                            public void onConfirmDialogOk(String action) {
                                // Edit mode ends only on confirm, so a cancelled delete keeps the
                                // selection.
                                finishActionMode();
                                showProgressDialog(R.string.message_progress_delete);
                                sSelected.delete();
                            }

                            @Override
                            public void onConfirmDialogCancel(String action) {
                            }
                        }).show(getFragmentManager(), "delete");
                return true;
            case R.id.menu_kanboxlist_move:
                // Edit mode stays on until the pick returns, so onActivityResult still finds the
                // selection.
                DirSelectionActivity.chooseMoveTo(getActivity(), FileListFragment.this, mCurrentPath, mAdapter.getSelectedDirNames());
                return true;
            case R.id.menu_kanboxlist_copy:
                DirSelectionActivity.chooseCopyTo(getActivity(), FileListFragment.this, mCurrentPath, mAdapter.getSelectedDirNames());
                return true;
            default:
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, and clears mActionMode so back handling and results see
            // edit mode as off.
            mAdapter.exitActionMode();
            mActionMode = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onFileListGot(FileListGotEvent pEvent) {
        // The fetch spinner is hidden whether or not the fetch succeeded.
        mProgressBar.setVisibility(View.GONE);
        if (!pEvent.success) {
            showToast(R.string.get_file_list_error_others);
            return;
        }
        // A failed fetch leaves the status unmarked; on success the database is reread under the
        // id that marks the folder synced.
        mLoaderManager.restartLoader(ID_LOAD_DIR_AFTER_NETWORK, null, mLoaderCallback);
    }

    /** A download started, moved on or ended: the rows read its progress from the DownloadManager again, or the file's size and date once it is done. */
    @Subscribe
    public void onDownloadStateChange(DownloadStateChangeEvent pEvent) {
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDirMade(DirMadeEvent pEvent) {
        // Each result closes the progress dialog its request opened, and on success fetches the
        // folder again.
        dismissProgressDialog();
        showToast(pEvent.success ? R.string.message_make_dir_ok : R.string.message_make_dir_fail);
        if (pEvent.success) {
            refresh();
        }
    }

    @Subscribe
    public void onFileDeleted(FileDeletedEvent pEvent) {
        dismissProgressDialog();
        showToast(pEvent.success ? R.string.message_delete_file_ok : R.string.message_delete_file_fail);
        if (pEvent.success) {
            refresh();
        }
    }

    @Subscribe
    public void onFileRenamed(FileRenamedEvent pEvent) {
        dismissProgressDialog();
        showToast(pEvent.success ? R.string.message_rename_file_ok : R.string.message_rename_file_fail);
        if (pEvent.success) {
            refresh();
        }
    }

    @Subscribe
    public void onFileMovedCopied(FileMovedCopiedEvent pEvent) {
        dismissProgressDialog();
        boolean sMove = pEvent.type == 1;
        if (pEvent.success) {
            showToast(sMove ? R.string.message_move_file_ok : R.string.message_copy_file_ok);
            // The target folder has changed too, so it is fetched again when next shown.
            mSyncStatus.remove(pEvent.targetPath);
            refresh();
        } else {
            showToast(sMove ? R.string.message_move_file_fail : R.string.message_copy_file_fail);
        }
    }

    @Subscribe
    public void onFileLinkGot(FileLinkGotEvent pEvent) {
        dismissProgressDialog();
        // A success without a link is treated as a failure.
        if (pEvent.success && pEvent.link != null) {
            FileLinkShareDialog.newInstance(pEvent.link, pEvent.key, this).show(getFragmentManager(), "link");
        } else {
            showToast(R.string.message_get_link_fail);
        }
    }

    private class DirLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Path and clicked file are captured now, so a background load uses the values from
            // when it started even if the user moves on.
            final String sPath = mCurrentPath;
            final FileModel sClicked = mClickedModel;
            return new CursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    // One loader class serves all three ids; the download lookup returns no cursor
                    // and only sets mClickedTask.
                    if (getId() == ID_LOAD_DOWNLOAD_STATE) {
                        mClickedTask = DownloadTaskModel.getCompletedRecord(sClicked.getFileId(),
                                sClicked.filePath, sClicked.fileName);
                        return null;
                    }
                    // The order fields are read at load time, on the background thread.
                    return FileModel.createCursorFromDB(sPath, FileModel.ALL, mOrderColumn, mOrderAsc);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            switch (loader.getId()) {
            case ID_LOAD_DIR:
                mAdapter.swapCursor(cursor);
                // The flag is cleared first so this read causes only one fetch; the spinner shows
                // only when no cached rows are on screen.
                if (mNeedNetworkAfterDb) {
                    mNeedNetworkAfterDb = false;
                    if (cursor == null || cursor.getCount() == 0) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    // The answer arrives as FileListGotEvent.
                    FileModel.asyncGetFileList(mCurrentPath, 0, 0);
                }
                break;
            case ID_LOAD_DIR_AFTER_NETWORK:
                mAdapter.swapCursor(cursor);
                FileSyncStatus sStatus = mSyncStatus.get(mCurrentPath);
                if (sStatus != null) {
                    // Only a read that follows a successful fetch marks the folder synced.
                    sStatus.isSynced = true;
                    sStatus.isOverrideSyncFromserver = false;
                }
                break;
            case ID_LOAD_DOWNLOAD_STATE:
                // Dialogs may not be shown from inside onLoadFinished, so the step is posted.
                boolean sLocal = mClickedTask != null && CommonUtil.isFileDownloaded(
                        mClickedTask.getTargetFullPath(), mClickedTask.mFileModel.fileLength);
                // MSG_OPEN_FILE when a completed record exists and isFileDownloaded accepts its
                // path and the file's length; otherwise MSG_DOWNLOAD.
                mHandler.sendEmptyMessage(sLocal ? MSG_OPEN_FILE : MSG_DOWNLOAD);
                break;
            default:
                break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The download lookup never gave the adapter a cursor, so resetting it leaves the list
            // alone.
            if (loader.getId() != ID_LOAD_DOWNLOAD_STATE) {
                mAdapter.swapCursor(null);
            }
        }
    }

    private class ClickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A message may arrive after the fragment was detached; it is then dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
            case MSG_OPEN_FILE:
                // The lookup loader is destroyed so its finished result is not delivered to
                // onLoadFinished a second time.
                mLoaderManager.destroyLoader(ID_LOAD_DOWNLOAD_STATE);
                FileOpener.openFile(mClickedTask.getTargetFullPath());
                break;
            case MSG_DOWNLOAD:
                mLoaderManager.destroyLoader(ID_LOAD_DOWNLOAD_STATE);
                // Videos and documents the server can show are previewed from it instead of downloaded.
                if (FileType.isSupportedVideo(mClickedModel.fileName) || isPdf(mClickedModel)
                        || FileType.isSupportedDoc(mClickedModel.fileName, mClickedModel.fileLength) == FileType.SUPPORT_RIGHT) {
                    // Previewable files never take the download path; the server's answer comes
                    // back through mPreviewListener.
                    askPreview(mClickedModel);
                    break;
                }
                FileDownloadAlert.showAlertIfNecessary(getFragmentManager(), new FileDownloadAlert.Actions() {
                    @Override
                    public void action() {
                        FileDownloadProgressDialog.showDialog(getFragmentManager(), mClickedModel, true);
                        DownloadManager.getInstance().addDownloadTask(mClickedModel, 10);
                    }
                });
                break;
            case MSG_START_PREVIDEO_PLAY:
                dismissProgressDialog();
                // msg.obj holds the URLs taken from getPreVideoUrl.
                VideoPreviewActivity.enterVideoPreview(getActivity(), mClickedModel, (String[]) msg.obj);
                break;
            case MSG_VIDEO_IS_TRANSCODING:
                dismissProgressDialog();
                VideoPreviewActivity.enterVideoIsTransCoding(getActivity(), mClickedModel);
                break;
            case MSG_START_DOC_PREVIEW:
                dismissProgressDialog();
                // PDFs and other documents open in different preview screens with the same URL.
                if (isPdf(mClickedModel)) {
                    DocPreviewActivity.enterPdfPreview(getActivity(), mClickedModel, (String) msg.obj);
                } else {
                    DocPreviewActivity.enterDocPreview(getActivity(), mClickedModel, (String) msg.obj);
                }
                break;
            case MSG_DOC_PREVIEW_FAIL:
                dismissProgressDialog();
                showToast(R.string.message_get_doc_fail);
                break;
            default:
                break;
            }
        }
    }

    private static boolean isPdf(FileModel pModel) {
        return FileType.isSupportedPdf(pModel.fileName, pModel.fileLength) == FileType.SUPPORT_RIGHT;
    }

    /** Asks the server for the preview URL (by django id, else by gcid); the answer comes to mPreviewListener. */
    private void askPreview(FileModel pModel) {
        // The progress dialog stays up until a final answer or an error reaches ClickHandler.
        showProgressDialog(R.string.progressdialog_loading);
        NornevikController sController = NornevikController.getInstance();
        boolean sVideo = FileType.isSupportedVideo(pModel.fileName);
        if (!TextUtils.isEmpty(pModel.djangoid)) {
            if (sVideo) {
                sController.getVideoPreviewUrl(pModel.djangoid, false);
            } else {
                sController.getDocPreviewUrl(pModel.djangoid, pModel.fileName);
            }
        } else if (sVideo) {
            sController.getVideoPreviewUrlByGcid(pModel.gcid, pModel.fileName, pModel.fileLength, pModel.lastModifyDate);
        } else {
            sController.getDocPreviewUrlByGcid(pModel.gcid, pModel.fileName, pModel.fileLength, pModel.lastModifyDate);
        }
    }

    /** The controller answers on its own thread, so the preview is opened through the handler. */
    private final NornevikListener mPreviewListener = new NornevikListener() {
        @Override
        public void getVideoPreviewURlCallback(MessagingException result, int progress, VideoOnlineResultInfo info) {
            // Any error from the video request opens the transcoding screen.
            if (result != null) {
                mHandler.sendEmptyMessage(MSG_VIDEO_IS_TRANSCODING);
            } else if (progress == 100 && info.getErrNo() == 0) {
                mHandler.obtainMessage(MSG_START_PREVIDEO_PLAY, info.getPreVideoUrl()).sendToTarget();
            }
        }

        @Override
        public void getDocPreviewUrlCallback(MessagingException result, int progress, String url) {
            // An error closes the dialog and shows a failure toast.
            if (result != null) {
                mHandler.sendEmptyMessage(MSG_DOC_PREVIEW_FAIL);
            } else if (progress == 100 && url != null) {
                mHandler.obtainMessage(MSG_START_DOC_PREVIEW, url).sendToTarget();
            }
        }
    };
}
