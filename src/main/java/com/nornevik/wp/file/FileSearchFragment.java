/*
 * Searches one server folder's files for a typed key and lists the results, giving each result
 * actions to rename, delete, show details, and open or download it. A search reads the key from
 * the action bar field, requests a page of 500 results through FileModel, and receives them as a
 * FileSearchGotEvent; mSearchType decides whether that page replaces the list or is appended to
 * it. The fragment is subscribed to the event bus only between onResume and onPause, and rename
 * and delete results also arrive as events there. Clicking a file restarts a loader that looks up
 * a completed download record in the background. The handler then either opens the file or starts
 * a download. Clicked and acted-on models are shared between these steps through fields.
 */
package com.nornevik.wp.file;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.android.library.file.controller.FileSyncStatus;
import com.nornevik.android.library.file.event.FileDeletedEvent;
import com.nornevik.android.library.file.event.FileRenamedEvent;
import com.nornevik.android.library.file.event.FileSearchGotEvent;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;
import com.nornevik.wp.view.NornevikListMenu;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;
import com.squareup.otto.Subscribe;

import java.util.Map;

/**
 * Must be created through newInstance with a bundle from newBundle, because initParams reads the
 * path argument unconditionally.
 */
public class FileSearchFragment extends FragmentBase {

    /**
     * Request kinds: TYPE_NEW makes the next result page replace the adapter list, and TYPE_MORE
     * appends it.
     */
    private static final int TYPE_NEW = 1;
    private static final int TYPE_MORE = 2;
    /**
     * Page size and offset step: the first search asks for results 0 to 499, and each load-more
     * asks for the next 500 from offset 500, 1000 and so on.
     */
    private static final int PAGE_LIST_COUNT = 500;
    private static final String KEY_PATH = "path";

    private View mEmptyView;
    private ListView mListView;
    private ActionBar mBar;
    private EditText mEtSearch;
    private ImageView ivEmptyView;

    private ProgressBar mProgressBar;

    /**
     * Offset of the first requested result; a new search resets it to 0 and each load-more adds
     * PAGE_LIST_COUNT.
     */
    private int mStartNum;
    private String mServPath;
    /**
     * Holds the kind of the latest request only, so every result event is read with whatever type
     * was set last.
     */
    private int mSearchType;
    /**
     * Last key searched; load-more and the refresh after a delete or rename reuse it instead of
     * rereading the text field.
     */
    private String mSearchKey;

    private LoaderManager mLoaderManager;
    private FileLoaderCallback mLoaderCallback;

    /**
     * Set on the main thread by clickOnFile, then read by the loader's background thread and by
     * the handler.
     */
    private FileModel mClickedFileModel;

    /**
     * Written on the loader's background thread; it stays null when no completed download record
     * matches the clicked file.
     */
    private DownloadTaskModel mClickedTaskModel;

    private Handler mHandler;

    private NornevikListMenu mNornevikListMenu;

    private FileSearchListAdapter mAdapter;

    /**
     * Controller-owned map keyed by path; entries are removed after a successful delete or rename.
     */
    private Map<String, FileSyncStatus> mSyncStatus;

    /**
     * Model built for the pending rename or delete, with filePath holding the parent folder; the
     * completion handlers use it to clear the sync entry.
     */
    private FileModel mActionModel;

    /**
     * Loader id for the download-record lookup, plus the two handler message codes chosen in
     * onLoadFinished.
     */
    private static final int ID_LOAD_DOWNLOAD_STATE = 11;
    private static final int ID_HANDLE_OPEN_FILE = 111;
    private static final int ID_HANDLE_DOWNLOAD = 112;

    public static FileSearchFragment newInstance(Bundle args) {
        FileSearchFragment fragment = new FileSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle newBundle(String servPath) {
        Bundle args = new Bundle();
        args.putString(KEY_PATH, servPath);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the handler and fetches the sync map once per fragment instance, before any view
        // or loader exists.
        initData();
    }

    @Override
    public void onDestroy() {
        // Drops the download-record loader so no lookup result is delivered after the fragment is
        // gone.
        mLoaderManager.destroyLoader(ID_LOAD_DOWNLOAD_STATE);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are handled only while resumed, since onPause unregisters this subscriber.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kb_file_filesearch_fragment, container, false);

        // initParams needs the arguments set by newInstance, and initLoader must run before any
        // list click uses mLoaderManager.
        initParams();
        initLoader();
        initViews(view);
        return view;
    }

    private void initParams() {
        mServPath = getArguments().getString(KEY_PATH);
    }

    private void initData() {
        mSyncStatus = FileController.getInstance().getSyncStatus();
        mHandler = new SimpleHandler();
    }

    private void initLoader() {
        mLoaderManager = getLoaderManager();
        mLoaderCallback = new FileLoaderCallback();
    }

    private void initViews(View view) {
        mBar = getSherlockActivity().getSupportActionBar();
        // Replaces the action bar content with the search layout; all search widgets are looked up
        // from that custom view rather than from the fragment layout.
        mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        mBar.setCustomView(R.layout.kb_custom_actionbar_search);
        mBar.setDisplayHomeAsUpEnabled(true);

        mEmptyView = UiUtil.getView(view, R.id.empty_view);
        ivEmptyView = (ImageView) UiUtil.getView(view, R.id.empty_icon);
        ivEmptyView.setImageResource(R.drawable.kb_ic_folder_empty_search);
        ivEmptyView.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) UiUtil.getView(view, R.id.kb_progress);
        mProgressBar.setVisibility(View.GONE);

        mAdapter = new FileSearchListAdapter(getActivity(), getActivity().getApplicationContext());
        mAdapter.setOnOperationViewClickListener(mOperClickListener);

        mListView = (ListView) UiUtil.getView(view, R.id.search_file_listview);
        // The list shows mEmptyView by itself whenever the adapter has no items.
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        mEtSearch = (EditText) UiUtil.getView(mBar.getCustomView(), R.id.et_search);
        mEtSearch.setOnFocusChangeListener(mOnFocusChangeListener);
        UiUtil.getView(mBar.getCustomView(), R.id.view_search).setOnClickListener(mOnClickListener);
        UiUtil.getView(mBar.getCustomView(), R.id.iv_search).setOnClickListener(mOnClickListener);
        UiUtil.getView(mBar.getCustomView(), R.id.iv_search_delete).setOnClickListener(mOnClickListener);

        EditText mEtSearch = (EditText) UiUtil.getView(mBar.getCustomView(), R.id.et_search);
        // Requesting focus fires the focus listener, which brings up the keyboard.
        mEtSearch.requestFocus();
        mEtSearch.setOnEditorActionListener(mOnEditorActionListener);
        mEtSearch.addTextChangedListener(mTextWatcher);
    }

    private void showDetailDialog(FileModel pModel) {
        DetailDialogFragment sDialogFragment = DetailDialogFragment.newInstance(pModel);
        sDialogFragment.show(getFragmentManager(), "detailDialog");
    }

    private void showRenameDialog(FileModel pModel) {
        // The dialog starts with the file's current name, taken from its path.
        RenameDialogFragment.newInstance(
                getResources().getString(R.string.rename_message),
                null,
                null,
                CommonUtil.getFileName(pModel.filePath),
                false,
                "renameDialog",
                new RenameCallback(pModel)).show(getFragmentManager(), "renameDialog");
    }

    private void showDeleteDialog(FileModel pModel) {
        ConfirmDialog.newInstanceByConfirmWithCallback(
                R.string.message_delete_file,
                R.string.delete_file_title,
                R.string.btn_delete,
                R.string.btn_cancel,
                "",
                new DeleteDialogCallback(pModel)
        ).show(getFragmentManager(), "");
    }

    public class RenameCallback implements RenameDialogFragment.Callback {

        private FileModel mModel;

        public RenameCallback(FileModel pModel) {
            mModel = pModel;
        }

        @Override
        public void onRenameDialogClick(DialogInterface dialog, int which, String content) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A blank name is rejected with a toast and no request is sent.
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.message_make_dir_empty);
                    return;
                }
                // Entering the unchanged name only shows the "exists" toast; nothing is renamed.
                if (TextUtils.equals(content, mModel.fileName)) {
                    showToast(String.format(getString(R.string.rename_exists), content));
                } else {
                    showProgressDialog();
                    // Works on a new model so the adapter's item is not changed, sets its path to
                    // the parent folder, and sends the rename; the result comes back as
                    // FileRenamedEvent.
                    mActionModel = new FileModel(mModel);
                    mActionModel.filePath = CommonUtil.getParentPathFromPath(mActionModel.filePath);
                    mActionModel.rename(content);
                }
            }
        }
    }

    public class DeleteDialogCallback implements ConfirmDialog.Callback {

        private FileModel toDelete;

        public DeleteDialogCallback(FileModel fileModel) {
            toDelete = fileModel;
        }

        @Override
        public void onConfirmDialogOk(String action) {
            deleteFile(toDelete);
        }

        @Override
        public void onConfirmDialogCancel(String action) {
        }
    }

    /**
     * Trims the field first, so "  report " searches "report" and an all-space entry becomes empty
     * and only shows the hint toast.
     */
    private void actionSearch() {
        mSearchKey = mEtSearch.getText().toString().trim();
        actionSearch(mSearchKey);
    }

    private void actionSearch(String key) {
        // The key is stored in mSearchKey before this check, so a blank entry still replaces the
        // saved key.
        if (key.length() > 0) {
            mSearchType = TYPE_NEW;
            mStartNum = 0;
            doNetworkSearch();
        } else {
            showToast(R.string.search_key_hint);
        }
    }

    /**
     * No reset here: the key and search path stay as they were, and only the offset moves forward
     * by one page.
     */
    private void actionMore() {
        mSearchType = TYPE_MORE;
        mStartNum += PAGE_LIST_COUNT;
        doNetworkSearch();
    }

    /**
     * Sends the request asynchronously, with the progress dialog up until onFilesSearchDone
     * dismisses it.
     */
    private void doNetworkSearch() {
        hideIme();
        showProgressDialog(R.string.search_progress);
        FileModel.searchNetworkFiles(mServPath, mStartNum, PAGE_LIST_COUNT, mSearchKey);
    }

    private void clickOnFile(FileModel pModel) {
        mClickedFileModel = pModel;
        // restartLoader forces a new lookup on every click, even for the same file, instead of
        // reusing a finished loader's result.
        mLoaderManager.restartLoader(ID_LOAD_DOWNLOAD_STATE, null, mLoaderCallback);
    }

    private void deleteFile(FileModel pModel) {
        showProgressDialog();
        mActionModel = new FileModel(pModel);
        mActionModel._id = -1;
        // Like rename, delete is sent with the parent folder as the path, and the result arrives
        // as FileDeletedEvent.
        mActionModel.filePath = CommonUtil.getParentPathFromPath(mActionModel.filePath);
        mActionModel.delete();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the file count are the load-more row; with 500 files, clicking
            // position 500 fetches the next page.
            if (position >= mAdapter.getItemCount()) {
                actionMore();
            } else {
                clickOnFile((FileModel) mAdapter.getItem(position));
            }
        }
    };

    private void showIme(View view) {
        InputMethodManager sInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        sInputMethodManager.showSoftInput(view, 0);
    }

    private void hideIme() {
        InputMethodManager sInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the focused view's window; with no focused view nothing
        // happens.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            sInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private void hideSearchText() {
        mEtSearch.setVisibility(View.VISIBLE);
        // Clearing the text makes the text watcher hide the delete icon and restore the empty
        // background.
        mEtSearch.setText("");
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            case R.id.et_search:
                if (hasFocus) {
                    showIme(v);
                } else {
                    // Leaving the search field discards whatever was typed.
                    hideSearchText();
                }
                break;
            }
        }

    };

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // view_search is registered too but falls to default, so tapping it does nothing here.
            switch (v.getId()) {
            case R.id.iv_search_delete:
                hideSearchText();
                break;
            case R.id.iv_search:
                actionSearch();
                break;
            default:
                break;
            }
        }
    };

    public TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field gets the plain search background and no delete icon; any text
            // switches to the white background and shows the icon.
            if (s.length() == 0) {
                UiUtil.getView(mBar.getCustomView(), R.id.et_search).setBackgroundResource(R.drawable.kb_bg_search_edittext);
                UiUtil.getView(mBar.getCustomView(), R.id.iv_search_delete).setVisibility(View.GONE);
            } else {
                UiUtil.getView(mBar.getCustomView(), R.id.et_search).setBackgroundResource(R.drawable.kb_bg_white_edittext);
                UiUtil.getView(mBar.getCustomView(), R.id.iv_search_delete).setVisibility(View.VISIBLE);
            }
        }

    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean bretValue = false;

            switch (v.getId()) {
            case R.id.et_search:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    actionSearch();
                }
                // Every editor action on the search field is reported as handled, but only the
                // search action starts a search.
                bretValue = true;
                break;
            }
            return bretValue;
        }
    };

    private FileSearchListAdapter.OnOperationViewClickListener mOperClickListener = new FileSearchListAdapter.OnOperationViewClickListener() {
        public void onOperationViewClick(View v, int position) {
            int menuId = R.menu.searchfile_context_menu;
            // The row position goes in the anchor's tag so the menu click listener can find the
            // item later.
            v.setTag(position);

            ((ImageView) v).setImageResource(R.drawable.kb_ic_operation_selected);

            // Closes any earlier popup so only one menu is open at a time.
            if (null != mNornevikListMenu) {
                mNornevikListMenu.dismiss();
            }
            mNornevikListMenu = new NornevikListMenu(getSherlockActivity(), 1);
            mNornevikListMenu.setMenuItems(menuId);
            mNornevikListMenu.setOnMenuItemClickListener(mContetxtMenuClickLitener);
            mNornevikListMenu.setOnDismissListener(mDismissListener);
            mNornevikListMenu.show(v);
        }
    };

    private NornevikListMenu.OnContextMenuClickListener mContetxtMenuClickLitener = new NornevikListMenu.OnContextMenuClickListener() {

        @Override
        public void onContextMenuItemClick(MenuItem menuItem, View anchor) {
            // Reads the position stored on the anchor in onOperationViewClick; the item is looked
            // up again at click time.
            int position = (Integer) (anchor.getTag());
            FileModel pModel = (FileModel) mAdapter.getItem(position);
            switch (menuItem.getItemId()) {
            case R.id.contextmenu_searchfile_rename:
                showRenameDialog(pModel);
                break;

            case R.id.contextmenu_searchfile_delete:
                showDeleteDialog(pModel);
                break;

            case R.id.contextmenu_searchfile_detail:
                showDetailDialog(pModel);
                break;
            }
        }
    };

    /**
     * Puts back the normal operation icon when the menu closes, undoing the selected icon set when
     * it opened.
     */
    private NornevikListMenu.OnDismissListener mDismissListener = new NornevikListMenu.OnDismissListener() {
        @Override
        public void onNornevikListMenuDismiss(View anchor) {
            ((ImageView) anchor).setImageResource(R.drawable.kb_ic_operation);
        }
    };

    @Subscribe
    public void onFilesSearchDone(FileSearchGotEvent pEvent) {
        // The progress dialog is closed whether or not the search succeeded.
        dismissProgressDialog();
        if (pEvent.success) {
            switch (mSearchType) {
            case TYPE_NEW:
                mAdapter.replaceResultList(pEvent.files);
                break;
            case TYPE_MORE:
                mAdapter.appendResultList(pEvent.files);
                break;
            }
        } else {
            showToast(R.string.message_search_fail);
        }
    }

    @Subscribe
    public void onFileDelFinish(FileDeletedEvent pEvent) {
        dismissProgressDialog();
        if (pEvent.success) {
            showToast(R.string.message_delete_file_ok);
            // After a delete, the search runs again from offset 0 with the saved key, so the list
            // goes back to the first page.
            mSyncStatus.remove(mActionModel.filePath);
            actionSearch(mSearchKey);
        } else {
            showToast(R.string.message_delete_file_fail);
        }
    }

    @Subscribe
    public void onFileRenFinish(FileRenamedEvent pEvent) {
        // Taken before the dialog is dismissed; it holds the parent-folder path that is used as
        // the sync-map key.
        FileModel pModel = mActionModel;
        dismissProgressDialog();
        if (pEvent.success) {
            showToast(R.string.message_rename_file_ok);
            mSyncStatus.remove(pModel.filePath);
            actionSearch(mSearchKey);
        } else {
            showToast(R.string.message_rename_file_fail);
        }
    }

    private class FileLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;
            switch (id) {
            case ID_LOAD_DOWNLOAD_STATE:
                // A CursorLoader subclass used only to run the lookup off the main thread; it
                // returns no cursor and leaves its result in mClickedTaskModel.
                loader = new CursorLoader(getActivity()) {

                    @Override
                    public Cursor loadInBackground() {
                        mClickedTaskModel = DownloadTaskModel.getCompletedRecord(
                                mClickedFileModel.getFileId(),
                                mClickedFileModel.filePath,
                                mClickedFileModel.fileName);
                        return null;
                    }

                };
                break;
            default:
                break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The choice is posted to the handler because committing fragment transactions, such
            // as showing a dialog, directly inside onLoadFinished is not allowed.
            switch (loader.getId()) {
            case ID_LOAD_DOWNLOAD_STATE:
                // 判断文件是否存在
                if ((mClickedTaskModel != null) &&
                        CommonUtil.isFileDownloaded(mClickedTaskModel.getTargetFullPath(), mClickedTaskModel.mFileModel.fileLength)) {
                    // Opens the file only when a completed record exists and its target path
                    // passes the downloaded check against the recorded file length; otherwise it
                    // downloads.
                    mHandler.sendEmptyMessage(ID_HANDLE_OPEN_FILE);
                } else {
                    mHandler.sendEmptyMessage(ID_HANDLE_DOWNLOAD);
                }
                break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    }

    /**
     * Static dialog showing a file's name, size, parent folder and modification time, all taken
     * from a bundle so it can be recreated without the model.
     */
    public static class DetailDialogFragment extends DialogFragment {

        private static final String KEY_NAME = "name";
        private static final String KEY_PATH = "path";
        private static final String KEY_DATE = "date";
        private static final String KEY_LENGTH = "length";

        private Bundle args;

        private String mName;
        private String mPath;
        private long mDate;
        private long mLength;

        public static DetailDialogFragment newInstance(FileModel pModel) {
            DetailDialogFragment sDialog = new DetailDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_NAME, pModel.fileName);
            bundle.putString(KEY_PATH, pModel.filePath);
            bundle.putLong(KEY_DATE, pModel.lastModifyDate);
            bundle.putLong(KEY_LENGTH, pModel.fileLength);
            sDialog.setArguments(bundle);
            return sDialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On first creation it reads the arguments; after recreation it reads the saved state,
            // which onSaveInstanceState fills with the same four keys.
            if (savedInstanceState == null) {
                args = getArguments();
            } else {
                args = savedInstanceState;
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putAll(args);
            super.onSaveInstanceState(outState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mName = args.getString(KEY_NAME);
            mPath = args.getString(KEY_PATH);
            mDate = args.getLong(KEY_DATE);
            mLength = args.getLong(KEY_LENGTH);

            View fileDetailView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_file_detail, null);
            UiUtil.setText(fileDetailView, R.id.file_detail_name, getString(R.string.search_file_detail_name) + mName);
            UiUtil.setText(fileDetailView, R.id.file_detail_size, getString(R.string.search_file_detail_size)
                    + CommonUtil.parseFileSizeWithDecimal(mLength));
            // Shows the parent folder of the stored path, not the full file path.
            UiUtil.setText(fileDetailView, R.id.file_detail_path,
                    getString(R.string.search_file_detail_path) + CommonUtil.getParentPathFromPath(mPath));
            // The stored time is in seconds and is multiplied by 1000 for milliseconds, so 60
            // becomes 60000.
            UiUtil.setText(fileDetailView, R.id.file_detail_modifytime, getString(R.string.search_file_detail_modifytime)
                    + CommonUtil.formatDate(mDate * 1000, "yyyy-MM-dd HH:mm:ss"));

            return new NornevikAlertDialogBuilder(getActivity())
                    .setTitle(R.string.app_name)
                    .setView(fileDetailView)
                    .setPositiveButton(R.string.btn_ok, null)
                    .create();

        }
    }

    /**
     * Created in onCreate, so messages are handled on the main thread, where dialogs and file
     * opening can run.
     */
    public class SimpleHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ID_HANDLE_OPEN_FILE:
                // Relies on mClickedTaskModel, which onLoadFinished has just checked for a
                // completed download.
                FileOpener.openFile(mClickedTaskModel.getTargetFullPath());
                break;
            case ID_HANDLE_DOWNLOAD:
                // The progress dialog and the download task start only from the action callback
                // passed to FileDownloadAlert.
                FileDownloadAlert.showAlertIfNecessary(getFragmentManager(), new FileDownloadAlert.Actions() {
                    @Override
                    public void action() {
                        FileDownloadProgressDialog.showDialog(getFragmentManager(), mClickedFileModel, true);
                        DownloadManager.getInstance().addDownloadTask(mClickedFileModel, 10);
                    }
                });
                break;
            }
        }

    }
}
