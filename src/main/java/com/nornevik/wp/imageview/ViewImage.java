/*
 * Full-screen activity that shows the image files from a list passed in the intent, one at a time
 * through a ViewSwitcher, and fetches the images it does not yet have. loadData keeps only the
 * image files, puts them in the adapter and takes the start index from the "nid" extra. showImage
 * decodes the current entry's local file, scaled to the screen, or calls downImage when it cannot.
 * LoadImgeTask works through downIdList on a background thread, using a full-size local copy when
 * one is present or else fetching a thumbnail, and asks for a redraw when the entry it finished is
 * the one on screen. Taps and the menu key toggle a share and download menu that hides itself
 * after three seconds.
 */
package com.nornevik.wp.imageview;

import android.text.TextUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.entity.ImageBrowerInfo;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.legacy.util.FileType;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.BaseActivity;
import com.nornevik.wp.activity.controller.DownloadController;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.share.WeiboShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 图片预览
 */

public class ViewImage extends BaseActivity implements View.OnClickListener, MovePic, ImageViewClickListener {
    /**
     * Queue of node IDs still to fetch, head first; both the UI thread and LoadImgeTask use it,
     * and each change is made while synchronized on the list.
     */
    private ArrayList<String> downIdList = new ArrayList<String>();
    private LoadImgeTask mLoadImgeTask;
    private ProgressBar progressLoad;
    private TextView textUnLoaded;
    // 管理视图切换机
    private ViewSwitcher mviewSwitcher;
    private ImageViewTouchBase mImage;
    private ImageBrowerAdapter adapter;
    private Bundle bundle;
    // 当前显示的图片位置
    private int mcurr = 0;
    private int mWidth;
    private int mHeight;
    /**
     * Starts as the root directory; onCreate appends the user's directory, and both full-size
     * copies and thumbnails are looked up beneath it.
     */
    private String localPath = Const.PATH_DIR_ROOT;
    /**
     * A name prefix rather than a directory: thumbnail files end up as .thumbnail/KT2 followed by
     * the gcid and ".jpg".
     */
    private String thumbnailPath;
    private UserInfo userInfo;
    private DownloadController mDownloadController;

    private View layout_menu;
    private View layout_share;
    private View layout_download;
    private Animation mMenuOutAnimation;
    private Animation mMenuInAnimation;

    /**
     * Message codes handled by mHandler, which either show the menu or start its slide-out.
     */
    private final static int HANDLER_SHOW_MENU = 0x4;
    private final static int HANDLER_START_DISMISS = 0x2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题，充满全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.viewimage);
        // 获取屏幕的分辨率
        mWidth = getWindowManager().getDefaultDisplay().getWidth();
        mHeight = getWindowManager().getDefaultDisplay().getHeight();
        mMenuInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        mMenuOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        // The menu is hidden only after the slide-out animation ends, so it stays visible while it
        // slides away.
        mMenuOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (layout_menu != null) {
                    layout_menu.setVisibility(View.GONE);
                }
            }
        });
        mviewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
        // The factory makes both child views of the switcher; showImage draws into the hidden one
        // and then switches to it.
        mviewSwitcher.setFactory(new SlideViewFactory(getApplicationContext()));
        mviewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        mviewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        progressLoad = (ProgressBar) findViewById(R.id.image_view_loading);
        textUnLoaded = (TextView) findViewById(R.id.image_network_error);
        layout_menu = findViewById(R.id.image_brower_menu);
        layout_share = findViewById(R.id.layout_image_share);
        layout_download = findViewById(R.id.layout_image_download);
        layout_share.setOnClickListener(this);
        layout_download.setOnClickListener(this);

        adapter = new ImageBrowerAdapter();
        userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        localPath = localPath + "/" + userInfo.getUserDir();
        thumbnailPath = localPath + "/" + ".thumbnail" + "/" + "KT2";
        bundle = getIntent().getExtras();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity also drops any download that was started from the menu.
        cancelDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled; cancleUploadImage also sets the flag that the task
        // loop checks.
        if (mLoadImgeTask != null
                && mLoadImgeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadImgeTask.cancleUploadImage();
            mLoadImgeTask = null;
        }
    }

    // 加载数据，设置adapter
    @SuppressWarnings("unchecked")
    private void loadData() {
        // The "data" extra is required; each entry that FileType classes as "image" becomes one
        // adapter entry, in list order.
        ArrayList<FileInfo> infos = bundle.getParcelableArrayList("data");
        for (FileInfo one : infos) {
            if (FileType.getFileType(one.getFileName()).equals("image")) {
                ImageBrowerInfo info = new ImageBrowerInfo();
                info.setNodeID(one.getNodeID());
                info.setGcid(one.getGcid());
                info.setFileName(one.getFileName());
                info.setFilePath(one.getFilePath());
                info.setHostId(one.getHostId());
                // TextUtils.isDigitsOnly returns true for an empty string, so the length check
                // keeps an empty share ID away from parseInt; any value with a non-digit also
                // becomes 0.
                info.setShareId(TextUtils.isDigitsOnly(one.getShareId()) && one.getShareId().length() > 0 ? Integer.parseInt(one.getShareId()) : 0);
                info.setFileLength(one.getFileLength());
                info.setLastModifyDate(one.getLastModifyDate());
                adapter.refreshItem(info);
            }
        }
        // The queue starts with every image ID in list order, so the task goes on to fetch all of
        // them, not only the one on screen.
        downIdList = adapter.getAllItemIds();
        // If "nid" is missing or is not one of the images, getPosition returns 0 and the first
        // image is shown.
        mcurr = adapter.getPosition(bundle.getString("nid"));
        showImage();
    }

    private void LogStatistices(String path, long startTime) {
    }

    /**
     * Returns the path of a complete full-size local copy, or null. The file counts only if it
     * exists, is not empty and its length equals the entry's recorded file length; a 3000-byte
     * file for an entry of 5000 bytes gives null.
     */
    private String loadOriginalImage(ImageBrowerInfo browerInfo) {
        String localImagePath = localPath + browerInfo.getFullPath();
        File file = new File(localImagePath);
        if (!file.exists() || file.length() == 0) {
            localImagePath = null;
        }
        if (localImagePath != null && file.exists()) {
            if (file.length() != browerInfo.getFileLength()) {
                localImagePath = null;
            }
        }
        return localImagePath;
    }

    /**
     * Decodes in two passes: the first reads only the image size and the second decodes with a
     * sample size taken from the screen ratios. Returns null for a null path, and also when
     * BitmapFactory cannot decode the file.
     */
    private Bitmap transImage(String path) {
        Bitmap bitmap = null;
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        float scaleW = bitmapWidth / (float) mWidth;
        float scaleH = bitmapHeight / (float) mHeight;
        options.inJustDecodeBounds = false;
        // The sample size is the mean of the width and height ratios, truncated: a 2000x1600 image
        // on a 1000x800 screen gives ratios 2 and 2, so every second pixel is kept. An image
        // smaller than the screen gives 0 or 1, which BitmapFactory treats as no subsampling.
        options.inSampleSize = (int) ((scaleW + scaleH) / 2);
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    protected void showImage() {
        Bitmap bitmap = null;
        String localPath = null;
        // With no images there is nothing to show or fetch.
        if (adapter.getCount() == 0) {
            return;
        }
        localPath = adapter.getItem(mcurr).getImagePath();
        // Draws into the switcher's hidden child, so the showNext at the end fades it in.
        mImage = (ImageViewTouchBase) mviewSwitcher.getNextView();
        bitmap = transImage(localPath);
        mImage.setMovePic(this);
        mImage.setViewClickListener(this);
        mImage.setImageBitmapResetBase(bitmap, true);
        // A null bitmap means there is no local file or it could not be decoded. An undecodable
        // file is deleted before fetching again, so neither loadOriginalImage nor the thumbnail
        // existence check reuses it; with no network only the error text is shown.
        if (bitmap == null) {
            if (localPath != null) {
                File file = new File(localPath);
                if (file.exists()) {
                    file.delete();
                }
                if (Common.checkNetWorkState()) {
                    progressLoad.setVisibility(View.VISIBLE);
                    textUnLoaded.setVisibility(View.GONE);
                    downImage();
                } else {
                    textUnLoaded.setVisibility(View.VISIBLE);
                    progressLoad.setVisibility(View.GONE);
                }
            } else {
                // There is no path yet, so the fetch starts without checking the network first.
                progressLoad.setVisibility(View.VISIBLE);
                textUnLoaded.setVisibility(View.GONE);
                downImage();
            }
        } else {
            progressLoad.setVisibility(View.GONE);
            textUnLoaded.setVisibility(View.GONE);
        }
        mviewSwitcher.showNext();
    }

    /**
     * Stops a running task, moves the current ID to the head of the queue and starts a new task,
     * which then works through the rest of the queue. For example, the queue [a, b, c] with b on
     * screen becomes [b, a, c].
     */
    public void downImage() {
        if (mLoadImgeTask != null && mLoadImgeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadImgeTask.cancleUploadImage();
            mLoadImgeTask = null;
        }
        synchronized (downIdList) {
            if (downIdList.contains(adapter.getItem(mcurr).getNodeID())) {
                downIdList.remove(adapter.getItem(mcurr).getNodeID());
            }
            downIdList.add(0, adapter.getItem(mcurr).getNodeID());
        }
        mLoadImgeTask = new LoadImgeTask();
        mLoadImgeTask.execute();
    }

    /**
     * Each round reads the queue head under the lock, finds or fetches a local file, records the
     * result in the adapter and then removes the head. mCancel is checked under the same lock
     * before the read and before the removal, so a task cancelled by downImage returns instead of
     * taking an entry off the reordered queue.
     */
    class LoadImgeTask extends AsyncTask<String, Integer, String> {
        private ImageBrowerInfo info;
        private ImageBrowerInfo mBrowerInfo;
        private boolean mCancel = false;
        private File sDir;
        private File sFile;

        @Override
        protected String doInBackground(String... arg0) {
            // Without external storage nothing is fetched; the storage error message is shown and
            // null is returned.
            if (Common.isSDCardAvailable()) {
                while (downIdList.size() > 0) {
                    synchronized (downIdList) {
                        if (mCancel || downIdList.isEmpty()) {
                            return null;
                        }
                        info = adapter.getItemInfo(downIdList.get(0));
                    }
                    // A matching full-size local copy is used as it is; otherwise the thumbnail
                    // path is used, and that file is downloaded if it does not exist yet.
                    String baseLocalPath = loadOriginalImage(info);
                    if (baseLocalPath == null) {
                        baseLocalPath = thumbnailPath + info.getGcid() + ".jpg";
                        String baseUrl = userInfo.getOneDownLoadUrl(info.getHostId());
                        baseUrl = baseUrl.substring(0, baseUrl.indexOf('/', 7));
                        // Thumbnail request for this entry: type 2, its gcid, its URL-encoded full
                        // path, and the user's ID and session ID.
                        String thumPath = baseUrl
                                + String.format("/thumbnail?kt=kanbox2&type=%s&gcid=", 2)
                                + info.getGcid()
                                + "&path="
                                + URLEncoder.encode(info.getFullPath())
                                + "&userid="
                                + userInfo.getUid()
                                + "&sessionid="
                                + userInfo.getSid();
                        sDir = new File(Common.getParentPathFromPath(baseLocalPath));
                        if (!sDir.exists()) {
                            sDir.mkdirs();
                        }
                        sDir = null;
                        sFile = new File(baseLocalPath);
                        if (!sFile.exists()) {
                            if (mCancel) {
                                return null;
                            }
                            FileOutputStream os = null;
                            try {
                                os = new FileOutputStream(sFile);
                                long sstartTime = System.currentTimeMillis();
                                NornevikClientHttpApi.getInstance().downloadFile(thumPath, null).download(os, 0);
                                LogStatistices(info.getFullPath(), sstartTime);
                            } catch (Exception e) {
                                Log.error("ViewImage", "doInBackground", e);
                                // A failed download deletes the partial file, so the length test
                                // below marks the entry as failed.
                                if (sFile != null && sFile.exists()) {
                                    sFile.delete();
                                }
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {

                                    }
                                }
                            }
                        }
                    } else {
                        sFile = new File(baseLocalPath);
                    }
                    // A non-empty file marks the entry as downloaded (1) with this path, and an
                    // empty or missing one marks it 0. The screen is told only when the entry is
                    // the one at mcurr: no argument asks for a redraw, and an argument asks for
                    // the error text.
                    if (sFile.length() > 0) {
                        adapter.refreshItem(1, baseLocalPath, info);
                        mBrowerInfo = adapter.getItem(mcurr);
                        if (mBrowerInfo != null
                                && mBrowerInfo.getNodeID().equals(info.getNodeID())) {
                            publishProgress();
                        }
                    } else {
                        adapter.refreshItem(0, baseLocalPath, info);
                        mBrowerInfo = adapter.getItem(mcurr);
                        if (mBrowerInfo != null
                                && mBrowerInfo.getNodeID().equals(info.getNodeID())) {
                            publishProgress(0);
                        }
                    }
                    synchronized (downIdList) {
                        if (mCancel) {
                            return null;
                        }
                        if (downIdList != null && downIdList.size() > 0) {
                            downIdList.remove(0);
                        }
                    }
                }
                return "ok";
            } else {
                showToast(R.string.sdcard_err);
            }
            return null;
        }

        /**
         * Sets the flag the loop checks and, while the task runs, also asks AsyncTask to cancel it
         * with interruption.
         */
        public void cancleUploadImage() {
            mCancel = true;
            if (getStatus() == AsyncTask.Status.RUNNING) {
                cancel(true);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread: an argument means the current image failed, and no argument
            // means its file is ready, so showImage redraws it.
            if (values != null && values.length > 0) {
                progressLoad.setVisibility(View.GONE);
                textUnLoaded.setVisibility(View.VISIBLE);
                return;
            }
            showImage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Posts the show message directly, so the menu appears without toggling and without
            // scheduling the auto-hide.
            case R.id.viewswitcher:
                mHandler.sendEmptyMessage(HANDLER_SHOW_MENU);
                break;
            case R.id.layout_image_share:
                // mIsConnection is inherited; with no connection, share and download only show the
                // network error.
                if (mIsConnection) {
                    shareImage();
                } else {
                    showToast(R.string.net_error);
                }
                break;
            case R.id.layout_image_download:
                if (mIsConnection) {
                    downloadImage();
                } else {
                    showToast(R.string.net_error);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void moveNextOrPrevious(int direction) {
        // Wraps at both ends when direction is 1 or -1: with 3 images, next from index 2 gives 0
        // and previous from 0 gives 2.
        mcurr += direction;
        if (mcurr == -1) {
            mcurr = adapter.getCount() - 1;
        } else if (mcurr == adapter.getCount()) {
            mcurr = 0;
        }
        showImage();
    }

    private void shareImage() {
        // Sharing needs the entry to be marked downloaded (isDown not 0); the full-size copy is
        // preferred over the thumbnail path.
        if (adapter.getItem(mcurr).getIsDown() == 0) {
            showToast(R.string.message_share_err);
        } else {
            ImageBrowerInfo sImageBrowerInfo = adapter.getItem(mcurr);
            String path = loadOriginalImage(sImageBrowerInfo);
            if (path == null) {
                path = thumbnailPath + adapter.getItem(mcurr).getGcid()
                        + ".jpg";
            }
            Intent intent = new Intent(this, WeiboShare.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }

    void cancelDownload() {
        if (mDownloadController != null) {
            mDownloadController.cancel();
            mDownloadController.dispose();
        }
    }

    private void downloadImage() {
        if (Common.checkNetWorkState()) {
            ImageBrowerInfo info = adapter.getItem(mcurr);
            // The controller takes a FileInfo, so the original entry is looked up by node ID in
            // the intent list, and any earlier download is cancelled first. The "added" toast
            // shows even when no entry matches.
            ArrayList<FileInfo> infos = bundle.getParcelableArrayList("data");
            for (FileInfo one : infos) {
                if (one.getNodeID().equals(info.getNodeID())) {
                    cancelDownload();
                    mDownloadController = new DownloadController(this);
                    mDownloadController.downloadFile(one, localPath, null, false);
                    break;
                }
            }
            showToast(R.string.message_add_down_list);
        } else {
            showToast(R.string.net_error);
        }
    }

    class SlideViewFactory implements ViewSwitcher.ViewFactory {
        LayoutInflater mInflater;
        Context mContext;

        public SlideViewFactory(Context context) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public View makeView() {
            // Each child fills the switcher; showImage casts the next view to ImageViewTouchBase.
            ImageViewTouchBase image = new ImageViewTouchBase(mContext);
            image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

    }

    @Override
    public void imageViewClick() {
        showMenu();
    }

    /**
     * Toggles the menu. Pending show and hide messages are cleared first, so a hide scheduled by
     * an earlier show cannot cut the new one short; a newly shown menu hides itself after 3000 ms.
     */
    private void showMenu() {
        mHandler.removeMessages(HANDLER_START_DISMISS);
        mHandler.removeMessages(HANDLER_SHOW_MENU);
        if (layout_menu.getVisibility() == View.VISIBLE) {
            mHandler.sendEmptyMessage(HANDLER_START_DISMISS);
        } else {
            mHandler.sendEmptyMessage(HANDLER_SHOW_MENU);
            mHandler.sendEmptyMessageDelayed(HANDLER_START_DISMISS, 3000L);
        }

    }

    /**
     * Created during construction, so its messages are handled on the activity's thread, where the
     * menu views can be changed.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_START_DISMISS:
                    layout_menu.startAnimation(mMenuOutAnimation);
                    break;
                case HANDLER_SHOW_MENU:
                    // Share and download act on the current entry, so both are disabled when there
                    // are no images.
                    if (adapter.getCount() == 0) {
                        layout_share.setEnabled(false);
                        layout_download.setEnabled(false);
                    } else {
                        layout_share.setEnabled(true);
                        layout_download.setEnabled(true);
                    }
                    layout_menu.setVisibility(View.VISIBLE);
                    layout_menu.startAnimation(mMenuInAnimation);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back asks the shared service, when there is one, to start its download task, then
            // leaves back handling to the superclass.
            if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                NornevikServiceManager.getInstance().getNornevikService().startDownloadTask();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only DIALOG_DOWNLOAD_GPRS is built, by the current controller; with no controller, or
        // for any other ID, null is returned.
        switch (id) {
            case DownloadController.DIALOG_DOWNLOAD_GPRS:
                if (mDownloadController != null) {
                    dialog = mDownloadController.onCreateDialog(id);
                }
                break;
        }
        return dialog;
    }

}
