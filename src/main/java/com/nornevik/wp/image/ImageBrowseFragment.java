/*
 * Shows a swipeable full-screen gallery of the images under one path, with a title bar and a
 * bottom menu that slide in and out. setParams must run before the view is created: onCreateView
 * then binds views, loads animations, starts a cursor loader that queries images under mPath with
 * the given sort, and shows the bars for seven seconds. When the cursor arrives, the pager jumps
 * to the page whose id is in mSelectedId, and each page selection rewrites the title and position
 * text and stores the new id there, so a reload seeks the last viewed id. Deleting goes through a
 * confirm dialog and FileController; bus events received while resumed refresh the file list and
 * restart the loader.
 */
package com.nornevik.wp.image;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.nornevik.android.library.controller.file.FileController;
import com.nornevik.android.library.controller.file.event.DeledFileEvent;
import com.nornevik.android.library.controller.file.event.GotFileListEvent;
import com.nornevik.android.library.model.file.FileModel;
import com.nornevik.android.library.model.file.FilePrestModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.util.OpenFileUtil;
import com.squareup.otto.Subscribe;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowseFragment extends FragmentBase {

    /**
     * Extensions passed to the image query in FileModel, which applies the filter.
     */
    private static final String[] IMAGE_TYPES = {".bmp", ".gif", ".jpeg", ".jpg", ".png", ".tif", ".tiff"};
    /**
     * The same id is used by restartLoader and destroyLoader, so each restart replaces the
     * previous query instead of adding a second loader.
     */
    private static final int LOADER_ID_IMAGE = 1;

    /**
     * Removed on tap so that a manual toggle is not undone by the pending timer.
     */
    private static final int HANDLER_ID_TB_HIDE = 1;

    /**
     * Milliseconds the bars stay up after the view is created, here seven seconds.
     */
    private static final long SHOW_DELAY = 7000;

    /**
     * Constant true, so setBottom always hides the hidden and favourite buttons whatever the
     * source.
     */
    private static final boolean HIDE_FAVOUR = true;


    /**
     * Used both as the dialog's fragment tag and as the action string that DeleteDialogCallback
     * matches before deleting.
     */
    private static final String DIALOG_ACTION_DELPHOTOSTREAME = "dialog_delphotostreame";

    private String mPath;
    private String mSortColumnName;
    private boolean mIsAsc;
    /**
     * Starts as the clicked image's id, then is overwritten on every page selection.
     */
    private int mSelectedId;
    private ImageBrowseActivity.Src mSrc;

    private View mLayoutMenu;
    private View mLayoutTitle;
    private ImageBrowseAdapter mAdapter;
    private ViewPager mViewPager;

    private Animation mMenuInAnimation;
    private Animation mMenuOutAnimation;
    private Animation mTitleInAnimation;
    private Animation mTitleOutAnimation;
    private TextView mTvTitle;
    private TextView mTvPostion;
    private TextView mTvCnt;
    private LoaderManager mLoaderManager;


    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    // Runs on the loader's background thread and reads mPath, mSortColumnName and
                    // mIsAsc at load time, so a restart picks up their current values.
                    return FileModel.createImageCursorFromDB(
                            getActivity(), mPath, mSortColumnName, mIsAsc, IMAGE_TYPES);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            loader.getId();
            mAdapter.changeCursor(data);
            // With no rows there is nothing to jump to, so the top bar is refreshed through the
            // listener for position 0 instead.
            if (mAdapter.getCount() == 0) {
                mChangeListener.onPageSelected(0);
            } else {
                jumpToSelectedImage();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Guards against a call before initViews has created the adapter.
            if (mAdapter != null) {
                FileModel model = mAdapter.getFileItem(position);
                // Position is zero-based while the bar counts from one: the third of 10 images
                // shows "3" and " / 10".
                refreshTop(String.valueOf(model.fileName), position + 1, mAdapter.getCount());
                // Stored so that the next cursor load returns to this image.
                mSelectedId = model._id;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private PhotoViewAttacher.OnViewTapListener mPagerTapListener = new PhotoViewAttacher.OnViewTapListener() {

        @Override
        public void onViewTap(View view, float x, float y) {
            // Toggles on the menu's visibility; GONE is only set when the out-animation ends, so a
            // tap during that animation still counts as shown and hides again.
            showTopAndBottom(mLayoutMenu.getVisibility() == View.GONE);
            mHandler.removeMessages(HANDLER_ID_TB_HIDE);
        }
    };

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.kb_up:
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_image_save:
                    saveAs();
                    break;
                case R.id.tv_image_delete:
                    showDeleteDialog();
                    break;
                case R.id.tv_image_openbylocalapp:
                    openImageByOtherApp();
                    break;

                default:
                    break;
            }
        }
    };

    private void openImageByOtherApp() {
    }


    /**
     * Every message hides the bars whatever its code; showFirstly is the only sender. The
     * no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int id = msg.what;
            showTopAndBottom(false);
        }
    };

    /**
     * Builds a download task from the image on the current pager page: filePath gets the parent
     * directory, serverPath the full path, and the local target is LOCAL_DATA_PATH followed by the
     * file's full path. Returns early when nothing is loaded.
     */
    private void saveAs() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        final FileModel model = mAdapter.getFileItem(mViewPager.getCurrentItem());
        NornevikDownload.DownloadTaskInfo mTaskInfo = new NornevikDownload.DownloadTaskInfo();
        mTaskInfo.fileName = model.fileName;
        mTaskInfo.filePath = CommonUtil.getParentPathFromPath(model.filePath);
        mTaskInfo.gcid = model.gcid;
        mTaskInfo.serverPath = model.filePath;
        mTaskInfo.fileLength = model.fileLength;
        mTaskInfo.hostId = 0;
        mTaskInfo.djangoId = model.djangoid;
        String saveAsPath = FilePrestModel.LOCAL_DATA_PATH + CommonUtil.getFileFullPath(model.filePath, model.fileName);

        // OpenFileUtil is a shared singleton, so any callback left by an earlier caller is cleared
        // before this save starts.
        OpenFileUtil.getInstance().setDownloadCallback(null);
        OpenFileUtil.getInstance().saveAs(mTaskInfo, true, saveAsPath);
    }

    /**
     * Must be called before onCreateView: setBottom switches on mSrc, and a null enum in a switch
     * throws NullPointerException; the loader also reads the path and sort fields.
     */
    public void setParams(String pPath, String pSortColumnName, boolean pIsAsc, int pClickedId, ImageBrowseActivity.Src pSrc) {
        this.mPath = pPath;
        this.mSortColumnName = pSortColumnName;
        this.mIsAsc = pIsAsc;
        this.mSelectedId = pClickedId;
        this.mSrc = pSrc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kb_image_browse_fragment, container, false);
        // Views and the adapter must exist before the loader starts, because its callback writes
        // into mAdapter and the text views; animations must be loaded before showFirstly starts
        // them.
        initViews(root);
        setAnimation();
        loadData();
        showFirstly();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause; a delete finishing while paused
        // is not seen here.
        NornevikAppRuntime.getInstance().getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NornevikAppRuntime.getInstance().getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenFileUtil.getInstance().onDestory();
        // The loader belongs to the activity's LoaderManager, so it would outlive this fragment
        // unless destroyed here.
        mLoaderManager.destroyLoader(LOADER_ID_IMAGE);
    }

    private void loadData() {
        mLoaderManager = getActivity().getSupportLoaderManager();
        // restartLoader drops any existing loader with this id and runs a fresh query, unlike
        // initLoader, which would reuse an old cursor.
        mLoaderManager.restartLoader(LOADER_ID_IMAGE, null, mLoaderCallback);
    }

    private void initViews(View pRoot) {
        mLayoutMenu = UiUtil.getView(pRoot, R.id.image_brower_menu);
        mLayoutTitle = UiUtil.getView(pRoot, R.id.kb_preview_title);
        mTvTitle = (TextView) UiUtil.getView(pRoot, R.id.tv_title);
        mTvPostion = (TextView) UiUtil.getView(pRoot, R.id.tv_position);
        mTvCnt = (TextView) UiUtil.getView(pRoot, R.id.tv_count);

        UiUtil.getView(pRoot, R.id.kb_up).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_share).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_save).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_add_album).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_delete).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_openbylocalapp).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_hidden).setOnClickListener(mBtnClickListener);
        UiUtil.getView(pRoot, R.id.tv_image_more).setOnClickListener(mBtnClickListener);

        mViewPager = (ViewPager) UiUtil.getView(pRoot, R.id.pager);
        mAdapter = new ImageBrowseAdapter(getActivity().getApplicationContext(), mPagerTapListener);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mChangeListener);
        mViewPager.setPageTransformer(true, new ImageBrowseTransformer());

        final float density = getResources().getDisplayMetrics().density;
        // 40dp rounded to pixels: at density 2.0, 40 × 2.0 + 0.5 = 80.5, truncated to 80.
        int pagerMarginPixels = (int) (40.0f * density + 0.5f);    // 页面间隔
        mViewPager.setPageMargin(pagerMarginPixels);
        mViewPager.setPageMarginDrawable(new ColorDrawable(0x2D2D2D));
        // Depends on mSrc having been set through setParams.
        setBottom(pRoot);
    }

    private void showFirstly() {
        showTopAndBottom(true);
        // Schedules the automatic hide; a tap before it fires cancels it.
        mHandler.sendEmptyMessageDelayed(HANDLER_ID_TB_HIDE, SHOW_DELAY);
    }

    /**
     * 跳转被点击的那张图
     */
    private void jumpToSelectedImage() {
        // Asks the adapter for the pager position of the remembered file id.
        int pos = mAdapter.getItemPosition(mSelectedId);
        // setCurrentItem fires onPageSelected only when the page changes, so an unchanged page,
        // as 0 on the first load, is filled in by calling the listener directly.
        boolean samePage = mViewPager.getCurrentItem() == pos;
        mViewPager.setCurrentItem(pos);
        if (samePage) {
            mChangeListener.onPageSelected(pos);
        }
    }

    /**
     * Showing sets VISIBLE first so the in-animation is seen; hiding leaves the views visible and
     * lets the out-animation listeners set GONE when they end.
     */
    private void showTopAndBottom(boolean pShow) {
        if (pShow) {
            mLayoutMenu.setVisibility(View.VISIBLE);
            mLayoutMenu.startAnimation(mMenuInAnimation);
            mLayoutTitle.setVisibility(View.VISIBLE);
            mLayoutTitle.startAnimation(mTitleInAnimation);
        } else {
            mLayoutMenu.startAnimation(mMenuOutAnimation);
            mLayoutTitle.startAnimation(mTitleOutAnimation);
        }
    }

    /**
     * 刷新顶部
     */
    private void refreshTop(String title, int pos, int cnt) {
        mTvTitle.setText(title);
        mTvPostion.setText(String.valueOf(pos));
        // Prefixed with " / " so the position and count views read together as "3 / 10".
        mTvCnt.setText(" / " + String.valueOf(cnt));
    }

    private void setBottom(View pRoot) {
        // FILE hides album, more and hidden buttons; PHOTO_STREAM hides open, delete and save
        // instead.
        switch (mSrc) {
            case FILE:
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_more, View.GONE);
                if (HIDE_FAVOUR) {
                    UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_hidden, View.GONE);
                }
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_add_album, View.GONE);

                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_more, View.GONE);
                break;

            case PHOTO_STREAM:
                // 照片流不需要的
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_openbylocalapp, View.GONE);
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_delete, View.GONE);
                UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_save, View.GONE);
                break;
        }
        // Applied after the switch, so the favourite button is hidden for both sources.
        if (HIDE_FAVOUR) {
            hiddenFavour(pRoot);
        }

    }

    private void hiddenFavour(View pRoot) {
        UiUtil.setVisibilitySafe(pRoot, R.id.tv_image_favorites, View.GONE);

    }

    private void setAnimation() {
        mMenuInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_menu_in);
        mMenuOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_menu_out);
        mTitleInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_title_in);
        mTitleOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_title_out);

        // Hiding to GONE waits until the slide-out finishes, otherwise the view would vanish
        // before the animation plays.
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

    /**
     * Ends the progress dialog opened in deleteImage; on success it asks for a fresh file list for
     * mPath, whose GotFileListEvent then reloads the pager.
     */
    @Subscribe
    public void onFileDelFinish(DeledFileEvent pEvent) {
        dismissProgressDialog();

        if (pEvent.success) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_delete_file_ok);
            FileController.getInstance().asyncGetFileList(mPath, 0, 0L);

        } else {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_delete_file_fail);
        }

    }

    @Subscribe
    public void onFileListLoadFinish(GotFileListEvent pEvent) {
        // The loader restarts even when the list request failed, so the pager still re-reads what
        // the local database holds.
        if (!pEvent.success) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_file_list_error_others);
        }
        mLoaderManager.restartLoader(LOADER_ID_IMAGE, null, mLoaderCallback);
    }


    /**
     * Only the delete action triggers work; cancel and unknown actions do nothing.
     */
    public class DeleteDialogCallback implements ConfirmDialog.Callback {

        @Override
        public void onConfirmDialogOk(String action) {
            switch (action) {
                case DIALOG_ACTION_DELPHOTOSTREAME:
                    deleteImage();
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onConfirmDialogCancel(String action) {
        }

    }

    private void showDeleteDialog() {
        // Only the FILE source shows a confirmation; for PHOTO_STREAM the delete button is already
        // hidden by setBottom.
        switch (mSrc) {
            case FILE:
                ConfirmDialog.newInstanceByConfirmWithCallback(
                        R.string.message_delete_file,
                        R.string.title_nornevik_prompt,
                        R.string.btn_ok,
                        R.string.btn_cancel,
                        DIALOG_ACTION_DELPHOTOSTREAME,
                        new DeleteDialogCallback()).show(
                        getFragmentManager(), DIALOG_ACTION_DELPHOTOSTREAME);

                break;

            case PHOTO_STREAM:

                break;
        }
    }

    /**
     * The progress dialog stays up until onFileDelFinish receives the result on the bus. The file
     * is taken from the adapter's current item rather than the pager index.
     */
    private void deleteImage() {
        showProgressDialog(R.string.message_progress_all_operate);
        FileController.getInstance().deleteFiles(mAdapter.getCurrentFileItem());

    }

}
