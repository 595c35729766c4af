/*
 * Shows a file's online preview in a WebView, with an action bar holding a title, a download
 * button and a "more" popup menu. onCreateView reads the arguments, builds the views (which starts
 * the page load), then starts a background load that puts the FileModel into mModel and shows its
 * name as the title. The download button and the popup's other-app item each restart a loader that
 * fetches a download record into mTaskModel. When that finishes, the loader id is posted to
 * SimpleHandler, which either downloads the file or opens it. Loaders return no cursor; results
 * pass through the shared fields mModel and mTaskModel.
 */
package com.nornevik.wp.preview.doc;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.file.FileDownloadAlert;
import com.nornevik.wp.file.FileOpener;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;
import com.nornevik.wp.transport.TransportToast;
import com.nornevik.wp.view.menu.MenuPopupHelper;
import com.nornevik.wp.web.WebSettingsManager;

public class DocPreviewFragment extends FragmentBase {

    private ImageView mBtnDownload;
    private ImageView mBtnMore;
    private TextView mTitleTextView;
    private WebView mWebView;

    private FileModelLoaderCallback modelLoaderCallback;
    private LoaderManager mLoaderManager;
    /**
     * These ids serve both as loader ids and as Handler message codes: onLoadFinished posts the
     * download loader's id unchanged, and SimpleHandler switches on it.
     */
    private static final int ID_LOAD_MODEL = 1;
    private static final int ID_DOWNLOAD_NORMAL = 2;
    private static final int ID_DOWNLOAD_INTERRUPT = 3;

    private Handler mHandler;
    public static final String KEY_DB_ID = "db_id";
    public static final String KEY_PREVIEW_URL = "preview_url";
    public static final String KEY_UA_RESET = "ua_reset";

    private int mDbId;
    private String mPreviewUrl;
    private boolean mNeedResetUa;
    private FileModel mModel;
    private DownloadTaskModel mTaskModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Depends on initLoader having run in onCreateView, since that is where mLoaderManager is
        // assigned.
        mLoaderManager.destroyLoader(ID_LOAD_MODEL);
        mLoaderManager.destroyLoader(ID_DOWNLOAD_INTERRUPT);
        mLoaderManager.destroyLoader(ID_DOWNLOAD_NORMAL);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kb_preview_docpreview_fragment, container, false);
        // Order matters: initViews reads mPreviewUrl and mNeedResetUa set by initParams, and the
        // model load is started last so mTitleTextView exists when setViewContent runs.
        initParams();
        initViews(root);
        initLoader();
        return root;
    }

    private void initParams() {
        Bundle bundle = getArguments();
        mDbId = bundle.getInt(KEY_DB_ID);
        mPreviewUrl = bundle.getString(KEY_PREVIEW_URL);
        mNeedResetUa = bundle.getBoolean(KEY_UA_RESET);
    }

    private void initLoader() {
        mLoaderManager = getLoaderManager();
        modelLoaderCallback = new FileModelLoaderCallback();
        mHandler = new SimpleHandler();
        // restartLoader discards any earlier loader with this id, so the model is read again each
        // time the view is created rather than reusing an old result.
        mLoaderManager.restartLoader(ID_LOAD_MODEL, null, modelLoaderCallback);
    }

    private void initViews(View root) {
        ActionBar mActionBar = getSherlockActivity().getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setCustomView(R.layout.kb_preview_docpreview_actionbar);
        mTitleTextView = (TextView) UiUtil.getView(mActionBar.getCustomView(), R.id.tv_online_preview_actionbar_title_text);
        mBtnDownload = (ImageView) UiUtil.getView(mActionBar.getCustomView(), R.id.iv_online_preview_actionbar_download);
        mBtnDownload.setOnClickListener(mClickListener);
        mBtnMore = (ImageView) UiUtil.getView(mActionBar.getCustomView(), R.id.iv_online_preview_actionbar_more);
        mBtnMore.setOnClickListener(mClickListener);

        mWebView = (WebView) UiUtil.getView(root, R.id.webview_doc_preview);
        // Loading the URL here and returning true keeps every followed link inside this WebView
        // instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setSupportZoom(true);
        mSettings.setBuiltInZoomControls(true);
        mSettings.setUseWideViewPort(true);

        // True only when the activity was entered through enterPdfPreview.
        if (mNeedResetUa) {
            WebSettingsManager.resetToWebUa(getNornevikAppContext(), mSettings);
        }
        mWebView.loadUrl(mPreviewUrl);
    }

    /**
     * Runs on the UI thread once the model load finishes; mModel.fileName was filled in by the
     * background load.
     */
    private void setViewContent() {
        mTitleTextView.setText(mModel.fileName);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_online_preview_actionbar_download:
                    if (mModel != null) {
                        // Repeated taps restart the same loader, dropping a lookup still in flight
                        // so that only the newest one posts a download message.
                        mLoaderManager.restartLoader(ID_DOWNLOAD_NORMAL, null, modelLoaderCallback);
                    }
                    break;
                case R.id.iv_online_preview_actionbar_more:
                    showPopupMenu(v);
                    break;
                default:
                    break;
            }
        }
    };

    private void showPopupMenu(View anchor) {
        // The menu is rebuilt from its XML resource on every tap and anchored to the tapped
        // button.
        MenuBuilder sMenu = new MenuBuilder(getActivity());
        getSherlockActivity().getSupportMenuInflater().inflate(R.menu.kb_preview_docpreview_menu, sMenu);
        MenuPopupHelper sNewHelper = new MenuPopupHelper(getActivity(), sMenu, anchor);
        sNewHelper.setCallBack(mMenuCallback);
        sNewHelper.show();
    }

    private MenuPopupHelper.CallBack mMenuCallback = new MenuPopupHelper.CallBack() {
        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_docpreview_display_otherapp:
                    if (mModel != null) {
                        mLoaderManager.restartLoader(ID_DOWNLOAD_INTERRUPT, null, modelLoaderCallback);
                    }
                    break;
                default:
                    break;
            }
            // Returns true for every item, marking the selection as handled even for ids it
            // ignores.
            return true;
        }
    };

    private class FileModelLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Unknown ids fall through and return a null loader.
            CursorLoader mLoader = null;
            switch (id) {
                case ID_LOAD_MODEL:
                    mLoader = new CursorLoader(getActivity()) {
                        @Override
                        public Cursor loadInBackground() {
                            mModel = FileModel.getModel(mDbId);
                            // Returns no cursor; the result is delivered through mModel, so
                            // onLoadFinished ignores its data argument.
                            return null;
                        }
                    };
                    break;
                case ID_DOWNLOAD_INTERRUPT:
                case ID_DOWNLOAD_NORMAL:
                    mLoader = new CursorLoader(getActivity()) {
                        @Override
                        public Cursor loadInBackground() {
                            // This needs mModel from ID_LOAD_MODEL; download requests are ignored
                            // until that load has set mModel.
                            mTaskModel = DownloadTaskModel.getCompletedRecord(mModel.getFileId(), mModel.filePath, mModel.fileName);
                            return null;
                        }
                    };
                    break;
                default:
                    break;
            }
            return mLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The loader id picks the follow-up: the model load updates the title, and each
            // download id is forwarded to mHandler, whose Handler was created on the UI thread in
            // initLoader, so the action runs there.
            switch (loader.getId()) {
                case ID_LOAD_MODEL:
                    setViewContent();
                    break;
                case ID_DOWNLOAD_NORMAL:
                    mHandler.sendEmptyMessage(ID_DOWNLOAD_NORMAL);
                    break;
                case ID_DOWNLOAD_INTERRUPT:
                    mHandler.sendEmptyMessage(ID_DOWNLOAD_INTERRUPT);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Maps the message code to an action; codes other than the two download ids are ignored.
     */
    public class SimpleHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ID_DOWNLOAD_NORMAL:
                    downloadFile();
                    break;
                case ID_DOWNLOAD_INTERRUPT:
                    displayOtherApp();
                    break;
                default:
                    break;
            }
        }
    }

    private void downloadFile() {
        // A non-null record from the lookup counts as an already finished download, so only a hint
        // is shown. Otherwise FileDownloadAlert decides whether to prompt, and its action shows a
        // toast and queues a normal download of mModel.
        if (mTaskModel != null) {// 下载完成
            showToast(R.string.download_all_completed_hint);
        } else {
            FileDownloadAlert.showAlertIfNecessary(getFragmentManager(), new FileDownloadAlert.Actions() {
                @Override
                public void action() {
                    TransportToast.showNormalDownloadToast(getSherlockActivity(), 1);
                    //add normal download task
                    DownloadManager.getInstance().addDownloadTask(mModel);
                }
            });
        }
    }

    private void displayOtherApp() {
        // With a finished record the local file at its target path is opened directly. Otherwise,
        // once FileDownloadAlert runs its action, a progress dialog is shown for mModel and a
        // download is queued with the extra argument 10.
        if (mTaskModel != null) {// 下载完成
            FileOpener.openFile(mTaskModel.getTargetFullPath());
        } else {// 下载
           FileDownloadAlert.showAlertIfNecessary(getFragmentManager(), new FileDownloadAlert.Actions() {

                @Override
                public void action() {
                    //start dialog to interrupt download
                    FileDownloadProgressDialog.showDialog(getFragmentManager(),mModel, true);
                    //add interrupt download task
                    DownloadManager.getInstance().addDownloadTask(mModel, 10);
                }
            });
        }
    }
}
