/*
 * Shows a full-screen, swipeable pager of the image files in one folder, with auto-hiding title
 * and menu bars and actions to share, save, delete or open the current image in another app.
 * Images come from a database cursor loaded by a loader and handed to the pager adapter. Save and
 * open-with first run a background loader that looks up a finished download record, then post a
 * message so the real work runs on the main thread. Delete and share start requests whose results
 * come back as event-bus events. Those events then refresh the list or finish the share.
 */
package com.nornevik.wp.preview.image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.event.FileDeletedEvent;
import com.nornevik.android.library.file.event.FileLinkGotEvent;
import com.nornevik.android.library.file.event.FileListGotEvent;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.ShareUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SharedFileOrDir;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.file.FileDownloadAlert;
import com.nornevik.wp.file.FileOpener;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.util.OpenFileUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.ImageCacheUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * setParams must be called before the view is created, because setBottom and the first image load
 * read the source, path and sort fields it sets.
 */
public class ImageBrowseFragment extends FragmentBase {
    /**
     * Loader IDs 1 to 3 are also reused as Message.what values for the save and open steps, so the
     * handler IDs 10 to 12 must stay different from them.
     */
    private static final int LOADER_ID_SAVEAS = 2;
    private static final int LOADER_ID_OPENWITHAPP = 3;
    private static final int HANDLER_ID_TB_HIDE = 10;
    private static final int HANDLER_ID_NO_IMAGE = 11;
    private static final int HANDLER_ID_SHOW_PAGER = 12;

    /**
     * Lower-case extensions passed to the database query, so only these file types appear in the
     * pager.
     */
    private static final String[] IMAGE_TYPES = new String[] {".bmp", ".gif", ".jpeg", ".jpg", ".png", ".tif", ".tiff"};
    /**
     * Milliseconds the bars stay up after the screen first opens: 5 * 1000 = 5000 ms.
     */
    private static final long SHOW_DELAY = 5 * 1000;
    private static final int LOADER_ID_IMAGE = 1;

    private static final String DIALOG_ACTION_DELPHOTOSTREAME = "dialog_delphotostreame";
    private View mLayoutMenu;
    private View mLayoutTitle;
    private TextView mTvTitle;
    private TextView mTvPostion;
    private TextView mTvCnt;
    private Animation mMenuInAnimation;
    private Animation mMenuOutAnimation;
    private Animation mTitleInAnimation;
    private Animation mTitleOutAnimation;

    private ViewPager mViewPager;
    private LoaderManager mLoaderManager;
    private ImageFileLoaderCallback mLoaderCallback;
    private ImageBrowseAdapter mAdapter;
    /**
     * Pager index of the image now shown; the menu actions read the current file through it, and
     * after a reload it is the fallback when the selected id is gone.
     */
    private int mCurrentPos;
    private ImageBrowseActivity.Src mSrc = ImageBrowseActivity.Src.FILE;

    private String mPath;
    private String mSortColumnName;

    private boolean mIsAsc;
    /**
     * Database _id of the image to show; it starts as the clicked item and is updated on each page
     * change, so a reloaded cursor can return to the same image.
     */
    private int mSelectedId;
    /**
     * Written on the loader's background thread and read later on the main thread; null means no
     * finished download was found. It is reset after use, so the next tap looks again.
     */
    private DownloadTaskModel mTaskModel;
    /**
     * Runs on the thread that creates the fragment, so every message below is handled on the main
     * thread.
     */
    private Handler mHandler = new SimpleHandler();

    public void setParams(String pPath, String pSortColumnName, boolean pIsAsc, int pClickedId, ImageBrowseActivity.Src pSrc) {
        mPath = pPath;
        mSortColumnName = pSortColumnName;
        mIsAsc = pIsAsc;
        mSelectedId = pClickedId;
        mSrc = pSrc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes, but onCreateView
        // still runs again, rebuilding the views and restarting the image loader.
        setRetainInstance(true);
    }

    /**
     * Order matters here: the views and the pager adapter must exist before loadData, because the
     * loader callback writes into the adapter and pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kb_image_browse_fragment, container, false);
        initViews(root);
        setAnimation();
        loadData();
        showFirstly();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Events are received only between onResume and onPause; delete, list or link results that
     * arrive while paused are not handled here.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * The loaders belong to the activity's LoaderManager, so each of the three IDs is destroyed
     * here, and the adapter's cursor is detached before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        OpenFileUtil.getInstance().onDestory();
        mLoaderManager.destroyLoader(LOADER_ID_IMAGE);
        mLoaderManager.destroyLoader(LOADER_ID_OPENWITHAPP);
        mLoaderManager.destroyLoader(LOADER_ID_SAVEAS);
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * restartLoader, not initLoader, so every new view gets a fresh query and no cached result
     * from an earlier load is reused.
     */
    private void loadData() {
        mLoaderManager = getActivity().getSupportLoaderManager();
        mLoaderCallback = new ImageFileLoaderCallback();
        mLoaderManager.restartLoader(LOADER_ID_IMAGE, null, mLoaderCallback);
    }

    private void initViews(View pRoot) {
        mLayoutMenu = UiUtil.getView(pRoot, R.id.image_brower_menu);
        mLayoutTitle = UiUtil.getView(pRoot, R.id.kb_preview_title);
        mTvTitle = (TextView)UiUtil.getView(pRoot, R.id.tv_title);
        mTvPostion = (TextView)UiUtil.getView(pRoot, R.id.tv_position);
        mTvCnt = (TextView)UiUtil.getView(pRoot, R.id.tv_count);

        UiUtil.getView(pRoot, R.id.kb_up).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_share).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_save).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_add_album).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_delete).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_openbylocalapp).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_hidden).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_more).setOnClickListener(mBtnClickListener);

        mViewPager = (ViewPager)UiUtil.getView(pRoot, R.id.pager);
        mViewPager.setVisibility(View.GONE);
        mAdapter = new ImageBrowseAdapter(getActivity().getApplicationContext(), mPagerTapListener);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mChangeListener);
        mViewPager.setPageTransformer(true, new ImageBrowseTransformer());
        float density = getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels, rounding to nearest; at density 2.0 this is (int)(80 + 0.5) =
        // 80 px between pages.
        int pagerMarginPixels = (int) (40 * density + 0.5f);
        mViewPager.setPageMargin(pagerMarginPixels);
        mViewPager.setPageMarginDrawable(new ColorDrawable(0x2D2D2D));
        // Reads mSrc, so setParams must already have run.
        setBottom(pRoot);
    }

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.kb_up:
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_image_share:
                    showShareDialog();
                    break;
                case R.id.tv_image_save:
                    // The loader's background step only fetches the download record; the save
                    // itself runs once onLoadFinished posts the same ID to the handler.
                    mLoaderManager.restartLoader(LOADER_ID_SAVEAS, null, mLoaderCallback);
                    break;
                case R.id.tv_image_delete:
                    showDeleteDialog();
                    break;
                case R.id.tv_image_openbylocalapp:
                    mLoaderManager.restartLoader(LOADER_ID_OPENWITHAPP, null, mLoaderCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows both bars and queues the auto-hide; a tap on the image removes this queued message.
     */
    private void showFirstly() {
        showTopAndBottom(true);
        mHandler.sendEmptyMessageDelayed(HANDLER_ID_TB_HIDE, SHOW_DELAY);
    }

    /**
     * If the selected id is no longer in the cursor, for example after it was deleted, a nearby
     * position is used instead.
     */
    private void jumpToSelectedImage() {
        int pos = mAdapter.findItemPosition(mSelectedId);
        if (pos < 0) {
            pos = getNewPosition();
        }
        // setCurrentItem does not call onPageSelected when the pager is already on that item. That
        // is the case for position 0 on a new pager and for an unchanged position, so the listener
        // is called directly to keep the title, counter and selection up to date.
        mViewPager.setCurrentItem(pos);
        if (pos == 0 || mCurrentPos == pos) {
            mChangeListener.onPageSelected(pos);
        }
    }

    /**
     * Keeps the same index unless it now falls past the end. With 5 items left and mCurrentPos 5,
     * this gives 4; with mCurrentPos 2, it gives 2.
     */
    private int getNewPosition() {
        return mAdapter.getCount() == mCurrentPos ? mCurrentPos - 1 : mCurrentPos;
    }

    /**
     * Hiding only starts the out animations; the listeners set up in setAnimation switch the views
     * to GONE when those animations end.
     */
    private void showTopAndBottom(boolean pShow) {
        if(pShow) {
            mLayoutMenu.setVisibility(View.VISIBLE);
            mLayoutMenu.startAnimation(mMenuInAnimation);
            mLayoutTitle.setVisibility(View.VISIBLE);
            mLayoutTitle.startAnimation(mTitleInAnimation);
        } else {
            mLayoutMenu.startAnimation(mMenuOutAnimation);
            mLayoutTitle.startAnimation(mTitleOutAnimation);
        }
    }

    private void refreshTop(String title, int pos, int cnt) {
        mTvTitle.setText(title);
        mTvPostion.setText(String.valueOf(pos));
        mTvCnt.setText(" / " + String.valueOf(cnt));
    }

    /**
     * FILE sources hide the album, hide and more actions; PHOTO_STREAM sources hide open-with,
     * delete and save. Any other source keeps every action.
     */
    private void setBottom(View pRoot) {
        switch (mSrc) {
            case FILE:
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_more, View.GONE);
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_hidden, View.GONE);
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_add_album, View.GONE);
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_more, View.GONE);
                break;
            case PHOTO_STREAM:
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_openbylocalapp, View.GONE);
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_delete, View.GONE);
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_save, View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Message codes: the save and open loader IDs run those actions, NO_IMAGE closes the screen,
     * SHOW_PAGER reveals the pager, and anything else, including HANDLER_ID_TB_HIDE, hides the
     * bars.
     */
    public class SimpleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADER_ID_OPENWITHAPP:
                    openImageByOtherApp();
                    break;
                case LOADER_ID_SAVEAS:
                    saveAs();
                    break;
                case HANDLER_ID_NO_IMAGE:
                    getActivity().finish();
                    break;
                case HANDLER_ID_SHOW_PAGER:
                    mViewPager.setVisibility(View.VISIBLE);
                    break;
                // HANDLER_ID_TB_HIDE has no case of its own and reaches this branch.
                default:
                    showTopAndBottom(false);
                    break;
            }
        }
    }

    /**
     * Both out animations get end listeners that set their layout to GONE. onViewTap depends on
     * this, since it treats GONE as meaning hidden.
     */
    private void setAnimation() {
        mMenuInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_menu_in);
        mMenuOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_menu_out);
        mTitleInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_title_in);
        mTitleOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_title_out);
        mMenuOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mLayoutMenu != null) {
                    mLayoutMenu.setVisibility(View.GONE);
                }
            }
        });

        mTitleOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mLayoutTitle != null) {
                    mLayoutTitle.setVisibility(View.GONE);
                }
            }
        });
    }
    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        // The position is 0-based but shown 1-based: position 0 of 5 shows "1" and " / 5".
        @Override
        public void onPageSelected(int position) {
            if (mAdapter != null) {
                FileModel model = mAdapter.getFileItem(position);
                refreshTop(String.valueOf(model.fileName), position + 1, mAdapter.getCount());
                mSelectedId = model._id;
                mCurrentPos = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Toggles the bars from the menu's visibility. Because the bars only become GONE once the out
     * animation ends, a tap during that animation starts the hide again. The pending auto-hide is
     * then dropped, so after a tap the bars change only on the next tap.
     */
    private PhotoViewAttacher.OnViewTapListener mPagerTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            showTopAndBottom(mLayoutMenu.getVisibility() == View.GONE);
            mHandler.removeMessages(HANDLER_ID_TB_HIDE);
        }
    };

    /**
     * On success the folder list is requested again. That reply comes back as FileListGotEvent,
     * which reloads the image cursor.
     */
    @Subscribe public void onFileDelFinish(FileDeletedEvent pEvent){
        dismissProgressDialog();
        if (pEvent.success) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_delete_file_ok);
            FileModel.asyncGetFileList(mPath,0,0);
        } else {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_delete_file_fail);
        }
    }

    /**
     * The cursor is reloaded from the database even when the list request failed, so the pager
     * matches whatever is stored now. If it is empty the screen closes.
     */
    @Subscribe
    public void onFileListLoadFinish(FileListGotEvent pEvent) {
        if (!pEvent.success) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_file_list_error_others);
        }
        mLoaderManager.restartLoader(LOADER_ID_IMAGE, null, mLoaderCallback);
    }

    /**
     * The link and status go to dealWithShareLink, which uses mLinkAction, set when the share
     * target was chosen.
     */
    @Subscribe
    public void onShareLinkGot(FileLinkGotEvent pEvent) {
        dismissProgressDialog();
        if (pEvent.success) {
            dealWithShareLink(pEvent.link, pEvent.status);
        } else {
            showToast(R.string.message_get_link_fail);
        }
    }

    /**
     * Only FILE sources get a confirmation dialog; any other source does nothing here.
     */
    private void showDeleteDialog() {
        switch (mSrc) {
            case FILE:
                ConfirmDialog.newInstanceByConfirmWithCallback(R.string.message_delete_file, R.string.title_nornevik_prompt, R.string.btn_ok, R.string.btn_cancel, DIALOG_ACTION_DELPHOTOSTREAME, new DeleteDialogCallback())
                        .show(getFragmentManager(), DIALOG_ACTION_DELPHOTOSTREAME);
                break;
        }
    }

    /**
     * Deletes the current image only for the delete action string; cancel does nothing.
     */
    public class DeleteDialogCallback implements ConfirmDialog.Callback {
        @Override
        public void onConfirmDialogOk(String action) {
            switch (action) {
                case DIALOG_ACTION_DELPHOTOSTREAME:
                    deleteImage();
                    break;
            }
        }

        @Override
        public void onConfirmDialogCancel(String action) {
        }
    }

    /**
     * Opens the local copy when the download record's target file exists with the expected length.
     * Otherwise, after any needed alert, it shows a progress dialog and queues a download of the
     * current file.
     */
    private void openImageByOtherApp() {
        if (mTaskModel != null && CommonUtil.isFileDownloaded(mTaskModel.getTargetFullPath(), mTaskModel.mFileModel.fileLength)) {
            FileOpener.openFile(mTaskModel.getTargetFullPath());
            mTaskModel = null;
        } else {
            FileDownloadAlert.showAlertIfNecessary(getFragmentManager(), new FileDownloadAlert.Actions() {
                @Override
                public void action() {
                    FileModel model = mAdapter.getFileItem(mCurrentPos);
                    FileDownloadProgressDialog.showDialog(getFragmentManager(), model, true);
                    DownloadManager.getInstance().addDownloadTask(model, 10);
                }
            });
        }
    }

    /**
     * Works like openImageByOtherApp, but a finished download only shows a toast, and a missing
     * one is queued with a "added to list" toast and no progress dialog.
     */
    private void saveAs() {
        if (mTaskModel != null && CommonUtil.isFileDownloaded(mTaskModel.getTargetFullPath(), mTaskModel.mFileModel.fileLength)) {
            showToast(R.string.download_all_completed_hint);
            mTaskModel = null;
        } else {
            FileDownloadAlert.showAlertIfNecessary(getFragmentManager(), new FileDownloadAlert.Actions() {
                @Override
                public void action() {
                    showToast(R.string.download_single_to_list);
                    DownloadManager.getInstance().addDownloadTask(mAdapter.getFileItem(mCurrentPos));
                }
            });
        }
    }
    /**
     * The current pager position is passed as the selected file index.
     */
    private void showShareDialog() {
        ShareDialogFragment.newInstance(getString(R.string.operation_photoshare), "share", mCurrentPos, "image", new ShareFileCallback())
                .show(getFragmentManager(), "shareDialog");
    }

    /**
     * These fields carry the chosen share target and the link action from the dialog callback to
     * onShareLinkGot, which arrives later by event.
     */
    private ResolveInfo mResolveInfo;
    private String mLinkAction;
    private ImageView mShareTarget;
    /**
     * Copy-link and other targets both fetch a share link first; only email skips the fetch and
     * opens the email share screen straight away.
     */
    private class ShareFileCallback implements ShareDialogFragment.Callback {
        @Override
        public void onShareDialogClick(DialogInterface dialog, int which, int selectedFileIndex, List<ResolveInfo> afterFilter, boolean isShareLink) {
            // Saved before the type check because sendShareLink later needs the chosen
            // ResolveInfo. Entries that are not MyResolveInfo are treated as other apps.
            mResolveInfo = afterFilter.get(which);
            if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
                ShareDialogFragment.MyResolveInfo info1 = (ShareDialogFragment.MyResolveInfo) mResolveInfo;
                if (TextUtils.equals(info1.getTitle(), getString(R.string.operation_copy_link))) {
                    mLinkAction = "link";
                    shareLink();
                } else if (TextUtils.equals(info1.getTitle(), getString(R.string.operation_emailshare))) {
                    showShareActivity();
                } else {
                    mLinkAction = "otherlink";
                    shareLink();
                }
            } else {
                mLinkAction = "otherlink";
                shareLink();
            }
        }

        @Override
        public void onShareDialogCancel(DialogInterface dialog) {
        }
    }

    private void showShareActivity() {
        FileModel model = mAdapter.getFileItem(mCurrentPos);
        SharedFileOrDir.actionShareThroughEmail(getActivity(), model.fileName, model.gcid, model.fileLength, model.getHostId(), model.djangoid);
    }

    /**
     * The link request is asynchronous; its result comes back in onShareLinkGot, which also
     * dismisses this progress dialog.
     */
    private void shareLink() {
        showProgressDialog();
        FileModel model = mAdapter.getFileItem(mCurrentPos);
        model.getShareLink();
    }

    /**
     * A null link or status does nothing, and so does any status other than "1", "2" or "3".
     */
    private void dealWithShareLink(String pLink, String pStatus) {
        if (pStatus != null && pLink != null) {
            switch (pStatus) {
                case "1": {
                    String title = getString(R.string.title_nornevik_prompt);
                    String message;
                    if (ShareUtil.canSendEmail(getActivity())) {
                        message = getString(R.string.sharelink_prompt_status_verify);
                    } else {
                        // When no email app is available, the markup is stripped to plain text
                        // before it is shown in the alert.
                        message = Html.fromHtml(getString(R.string.sharelink_prompt_status_verify)).toString();
                    }
                    ConfirmDialog.newInstanceByAlert(message, title, R.string.btn_know).show(getFragmentManager(), null);
                }
                break;

                // Only this status uses the link: it is copied to the clipboard for "link", or
                // sent to the saved ResolveInfo for "otherlink".
                case "2":
                    if ("link".equals(mLinkAction)) {
                        ShareUtil.copyShareLink(getActivity(), pLink, R.string.message_link_copy);
                    } else if ("otherlink".equals(mLinkAction)) {
                        sendShareLink(pLink, mResolveInfo);
                    }
                    break;
                case "3":
                    ConfirmDialog.newInstanceByAlert(R.string.sharelink_prompt_status_enable, R.string.title_nornevik_prompt, R.string.btn_know).show(getFragmentManager(), null);
                    break;
            }
        }
    }

    /**
     * Shares the image from the cache file path together with the link; an empty path means
     * nothing is shared.
     */
    private void sendShareLink(final String shareUrl, final ResolveInfo resolveInfo) {
        FileModel model = mAdapter.getFileItem(mCurrentPos);
        Context appContext = getActivity().getApplicationContext();
        String path = ImageCacheUtil.getInstance().getOriginalCacheFilePath(appContext, 8, model.gcid, model.djangoid);
        if (!TextUtils.isEmpty(path)) {
            File imgFile = new File(path);
            if (!imgFile.exists()) {
                // load the original image into the cache first, then share it
                showProgressDialog();
                // The ImageView only gives Picasso a target so the original is fetched into the
                // cache before sharing from path; Picasso holds it weakly, so the field keeps it
                // until the fetch ends.
                mShareTarget = new ImageView(appContext);
                Picasso.with(appContext).load(8, model.gcid, model.djangoid).into(mShareTarget, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mShareTarget = null;
                        dismissProgressDialog();
                        PlatformShare.getInstance().sendShareLink(getActivity(), resolveInfo, path, shareUrl, 2);
                    }

                    @Override
                    public void onError() {
                        mShareTarget = null;
                        dismissProgressDialog();
                    }
                });
            } else {
                // The original is already in the cache, so it is shared at once with no progress
                // dialog.
                PlatformShare.getInstance().sendShareLink(getActivity(), resolveInfo, path, shareUrl, 2);
            }
        }
    }

    /**
     * One callback serves all three loader IDs. The image loader returns the image cursor; the
     * save and open loaders only fill mTaskModel and return null.
     */
    private class ImageFileLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader;
            switch (id) {
                case LOADER_ID_OPENWITHAPP:
                case LOADER_ID_SAVEAS:
                    // loadInBackground runs off the main thread, so mTaskModel is set there. It is
                    // read only after onLoadFinished has posted to the handler.
                    cursorLoader = new CursorLoader(getActivity()) {
                        @Override
                        public Cursor loadInBackground() {
                            FileModel model = mAdapter.getFileItem(mCurrentPos);
                            mTaskModel = DownloadTaskModel.getCompletedRecord(model.getFileId(), model.filePath, model.fileName);
                            return null;
                        }
                    };
                    break;
                // Any ID other than the save and open ones builds the image cursor query.
                case LOADER_ID_IMAGE:
                default:
                    cursorLoader = new CursorLoader(getActivity()) {
                        @Override
                        public Cursor loadInBackground() {
                            return FileModel.createImageCursorFromDB(mPath, mSortColumnName, mIsAsc, IMAGE_TYPES);
                        }
                    };
                    break;
            }
            return cursorLoader;
        }

        /**
         * Save and open are posted to the handler instead of being run here, so their dialogs and
         * downloads start on a later main-thread pass, outside the loader callback.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_ID_OPENWITHAPP:
                    mHandler.sendEmptyMessage(LOADER_ID_OPENWITHAPP);
                    break;
                case LOADER_ID_SAVEAS:
                    mHandler.sendEmptyMessage(LOADER_ID_SAVEAS);
                    break;
                case LOADER_ID_IMAGE:
                default:
                    // An empty result, for example after the last image is deleted, closes the
                    // activity through HANDLER_ID_NO_IMAGE.
                    mAdapter.changeCursor(data);
                    if (mAdapter.getCount() == 0) {
                        mHandler.sendEmptyMessage(HANDLER_ID_NO_IMAGE);
                    } else {
                        jumpToSelectedImage();
                        // The pager, hidden in initViews, is shown 80 ms after the jump. This lets
                        // the pager settle on the chosen page before it becomes visible.
                        mHandler.sendEmptyMessageDelayed(HANDLER_ID_SHOW_PAGER, 80);
                    }
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * The progress dialog stays up until FileDeletedEvent arrives and onFileDelFinish dismisses
     * it.
     */
    private void deleteImage() {
        showProgressDialog(R.string.message_progress_all_operate);
        FileModel model = mAdapter.getFileItem(mCurrentPos);
        model.delete();
    }
}
