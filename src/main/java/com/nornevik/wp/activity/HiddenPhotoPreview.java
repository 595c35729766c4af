/*
 * Shows the user's hidden photos one at a time in a swipeable pager and lets the user unhide,
 * delete, save, share or open each photo, or add it to an album. Photo rows come from the shared
 * HiddenPhotoDataSource singleton. MyPagerAdapter turns a row into an ImageInfo each time one is
 * needed and loads its picture through Picasso, and mPosition holds the index that most actions
 * read. Requests go to TimelineController or NornevikController. Their results come back as Otto
 * events, subscribed only between onResume and onPause, or through MyNornevikListener, and both
 * paths then update the data source, the pager and the title bar. Bar show and hide, the first
 * jump to the start photo and link-share replies are queued as MyHandler messages on the main
 * thread.
 */
package com.nornevik.wp.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.event.FileRefreshEvent;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTask;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTasklistener;
import com.nornevik.android.library.legacy.entity.SharedOutsideLink;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.event.DeleteMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetHiddenPhotoEvent;
import com.nornevik.android.library.legacy.event.SetPhotoHiddenEvent;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.HiddenPhotoDataSource;
import com.nornevik.wp.activity.fragment.AlbumsGrid;
import com.nornevik.wp.activity.fragment.PictureStreamFragment;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.DownloadProgressDialog;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.util.OpenFileUtil;
import com.nornevik.wp.view.DepthPageTransformer;
import com.nornevik.wp.view.KbViewPager;
import com.nornevik.wp.view.dialog.DialogId;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements the callback interfaces of the dialogs it opens and of OpenFileUtil, so their results
 * arrive in the methods below.
 */
public class HiddenPhotoPreview extends ActivityFragmentLoginBase implements View.OnClickListener,
        DownloadProgressDialog.Callback, ConfirmDialog.Callback, AddtoAlbumDialogFragment.Callback,
        RenameDialogFragment.Callback, ShareDialogFragment.Callback, OpenFileUtil.Callback{
    /**
     * Opens the preview on the photo at hiddenPhotoPos in the data source; the value travels as
     * the "position" extra that onCreate reads. NEW_TASK lets a non-activity context start the
     * screen, and CLEAR_TOP removes any activities stacked above an existing instance.
     */
    public static void actionHiddenPhotoPreview(Context context, int hiddenPhotoPos) {
        Bundle args = new Bundle();
        args.putInt("position", hiddenPhotoPos);
        Intent intent = new Intent(context, HiddenPhotoPreview.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Holds one photo's fields for display, saving and sharing; the public constructor fixes type
     * at 3.
     */
    public static class ImageInfo extends LoadIconFileInfo implements Parcelable {
        public enum PhotoProperty {
            PHOTO_ID,
            FULLPATH,
            GCID,
            DJANGO_ID,
            EXIF,
            FILE_SIZE,
            TIME,
            ASPECTRATIO,
        };

        /**
         * Node id, filled only when read back from a Parcel in the code shown.
         */
        public String nodeId;
        public String photoId;
        public boolean favorite;

        public ImageInfo() {
            super();
            type = 3;
        }

        /**
         * Builds an ImageInfo from one data-source row, reading each column at the ordinal of the
         * HiddenPhoto enum. The path column holds Base64 text and is decoded into the server path.
         * Only a date ParseException is caught: it leaves modifiedDate unset and keeps the fields
         * already filled. A malformed number string makes new Long or Integer.valueOf throw to the
         * caller.
         */
        public static ImageInfo converToImageInfoByNewDataSource(Object[] photo) {
            ImageInfo imageInfo = new ImageInfo();
            try {
                imageInfo.photoId = (String) photo[HiddenPhotoDataSource.HiddenPhoto.PHOTO_ID.ordinal()];
                imageInfo.filePath = new String(Base64.decode((String) photo[HiddenPhotoDataSource.HiddenPhoto.FULL_PATH.ordinal()]));
                imageInfo.gcid = (String) photo[HiddenPhotoDataSource.HiddenPhoto.GCID.ordinal()];
                imageInfo.djangoId = (String) photo[HiddenPhotoDataSource.HiddenPhoto.DJANGO_ID.ordinal()];
                imageInfo.fileSize = new Long((String) photo[HiddenPhotoDataSource.HiddenPhoto.FILE_SIZE.ordinal()]);
                imageInfo.isExifType = Integer.valueOf((String) photo[HiddenPhotoDataSource.HiddenPhoto.EXIF_TYPE.ordinal()]);
                // dbId is parsed from the same photo id column, so dbId and photoId hold the same
                // number, one as a long and one as text; loadIcon in the adapter is keyed by this
                // value.
                imageInfo.dbId = new Long((String) photo[HiddenPhotoDataSource.HiddenPhoto.PHOTO_ID.ordinal()]);
                // The format is built with the default locale and parses in the device's default
                // time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse((String) photo[HiddenPhotoDataSource.HiddenPhoto.CREATE_TIME.ordinal()]);
                // Stores seconds, not milliseconds: 1,500,000,000,123 ms becomes 1,500,000,000.
                // refreshTitle multiplies by 1000 again, so the sub-second part is lost.
                imageInfo.modifiedDate = date.getTime() / 1000;
            }catch (ParseException e){
            }
            return imageInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the private Parcel constructor field for field; a
            // new field has to be written and read at the same place in both.
            dest.writeString(fileName);
            dest.writeLong(fileSize);
            dest.writeString(filePath);
            dest.writeLong(dbId);
            dest.writeLong(modifiedDate);
            dest.writeString(gcid);
            dest.writeString(djangoId);
            dest.writeInt(type);
            dest.writeString(nodeId);
            dest.writeInt(hostId);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<ImageInfo> CREATOR
                = new Parcelable.Creator<ImageInfo>() {
            public ImageInfo createFromParcel(Parcel in) {
                return new ImageInfo(in);
            }

            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };

        /**
         * Reads the values back in exactly the order writeToParcel wrote them.
         */
        private ImageInfo(Parcel in) {
            super();
            fileName = in.readString();
            fileSize = in.readLong();
            filePath = in.readString();
            dbId = in.readLong();
            modifiedDate = in.readLong();
            gcid = in.readString();
            djangoId = in.readString();
            type = in.readInt();
            nodeId = in.readString();
            hostId = in.readInt();
        }
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    private static final String DIALOG_ACTION_DELPHOTO = "dialog_delphoto";
    /**
     * Tag sent with each share-link request and compared in getSharedOutsideLinkCallBack.
     */
    private static final String NORNEVIK_FLAG = "nornevik_flag";
    /**
     * Bundle key under which mPosition survives recreation; written in onSaveInstanceState and
     * read in onCreate.
     */
    private static final String KEY_CURRENT_POSITION = "curr_position";
    private static final String TAG = ImagePreview.class.getSimpleName();
    ResolveInfo resolveInfo;
    private ActionMode mActionMode;
    /**
     * Last state set by setViewPageShown, so repeated calls with the same value do not touch the
     * progress bar.
     */
    private boolean mListShown;
    private Animation mMenuInAnimation;
    private Animation mMenuOutAnimation;

    private MyHandler mHandler;
    private View abs__up;

    private TextView tv_count;
    private MyPagerAdapter mViewPageAdapter;
    private KbViewPager mViewPage;
    /**
     * Index of the photo on screen. onPageSelected updates it, and delAlbumPhotoCallBack steps it
     * back after a removal. Deletes, saves and album adds act on the photo at this index.
     */
    private int mPosition;
    /**
     * Destination folder set by saveAs and read later by copyFile and downloadEnded. A second
     * saveAs before the first copy runs changes where the first file is written.
     */
    private String mCurrentDir;
    private View layoutMenu;
    private View layoutTitle;
    private ImageView mBtnAddtoAlbum;
    private ImageView mBtnRevokeHidden;
    private ImageView mBtnShare;
    private View popContentView;
    private TextView mTvOpenByLocalApp;
    private Animation mTitleInAnimation;
    private Animation mTitleOutAnimation;
    /**
     * Album name and photo count kept until an add-to-album callback builds its toast; both
     * callbacks clear them afterwards.
     */
    private String mAlbumName;
    private int mAlbumCount;
    private TextView tv_title;
    private ProgressBar mProgressContainer;
    private TextView tv_empty;
    /**
     * Recreated on each showPopMenu. The bar fade-out listeners check it so the bars stay visible
     * while the popup is open.
     */
    private PopupWindow mSelectPop;
    private DownloadListener mDownloadListener;
    private long mAlbumsId;
    /**
     * True between onStop and onStart; dispatchTouchEvent drops every touch while it is set.
     */
    private boolean mPaused = false;
    /**
     * Share action ("link" or "otherlink") kept while the link request runs, because the reply
     * does not return it.
     */
    private String mShareLinkAction;
    private MyNornevikListener mMyNornevikListener = new MyNornevikListener();
    private ImageInfo shareFile;

    private HiddenPhotoDataSource mDataSource;
    private TextView tv_position;
    /**
     * Start index from the intent; HANDLER_REFRESH moves the pager here after the adapter is
     * notified.
     */
    private int mHiddenPhotoPos = -1;

    /**
     * True while an album lookup started by bindAlbumsData is pending; getAlbumListCallBack opens
     * dialogs only while it is set.
     */
    private boolean isGetAlbumsCallBack = false;
    /**
     * Filled in place by BindDataTask and handed to the add-to-album dialog; element 0 is always
     * the synthetic "new album" entry.
     */
    private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> mAlbums = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();
    private UserInfoPreference mUserInfoPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries its own title bar (layoutTitle), so the action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.kb_layout_hiddenphotopreview);
        mHandler = new MyHandler();
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();

        Bundle args = getIntent().getExtras();
        mHiddenPhotoPos = args.getInt("position");

        mDataSource = HiddenPhotoDataSource.getInstance();

        // actionHiddenPhotoPreview never puts "albumsId", so when the screen is started through it
        // mAlbumsId stays 0; this value is later passed to delAlbumPhoto.
        if (args.containsKey("albumsId")) {
            mAlbumsId = args.getLong("albumsId");
        }

        // initView must run first because it finds mViewPage and the bars; setAnimation must run
        // before showMenu queues messages that start the animations.
        initView();
        setAnimation();

        mViewPageAdapter = new MyPagerAdapter();
        mViewPage.setAdapter(mViewPageAdapter);
        mViewPage.setOnPageChangeListener(mPageChangeListener);
        mViewPage.setPageTransformer(true, new DepthPageTransformer());
        final float density = getResources().getDisplayMetrics().density;
        // Converts a 40dp page gap to pixels with rounding: at density 2.0, 40 * 2.0 + 0.5 = 80.5,
        // which truncates to 80 px.
        int w = (int) (40 * density + 0.5f);
        mViewPage.setPageMargin(w);
        mViewPage.setPageMarginDrawable(new ColorDrawable(0x2D2D2D));

        if (savedInstanceState != null) {
            // Restores the index saved in onSaveInstanceState, so showMenu below describes the
            // photo shown before recreation.
            mPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
        }

        // Posted instead of run directly, so the notify and the jump to mHiddenPhotoPos happen
        // after onCreate returns.
        mHandler.sendEmptyMessage(MyHandler.HANDLER_REFRESH);
        // If the data source has no photo at mPosition, showMenu hides both bars and finishes, so
        // an empty source closes the screen at once.
        showMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so controller callbacks, download events
        // and Otto events reach this screen only while it is in the foreground.
        NornevikController.getInstance().addListener(mMyNornevikListener);
        // A new listener is made on each resume; onPause removes the same instance, because it
        // runs before the next onResume replaces the field.
        mDownloadListener = new DownloadListener();
        SingleDownloadTask.getInstance().addListener(mDownloadListener);
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any download OpenFileUtil started for this screen, so a save or open does not
        // finish while the screen is not in front.
        OpenFileUtil.getInstance().cancelDownload(true, true);
        NornevikController.getInstance().removeListener(mMyNornevikListener);
        SingleDownloadTask.getInstance().removeListener(mDownloadListener);
        EventBus.getInstance().unregister(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the base class stores the full bundle.
        outState.putInt(KEY_CURRENT_POSITION, mPosition);
        super.onSaveInstanceState(outState);
    }


    /**
     * Finds the views and routes each button to onClick(View); the popup content is inflated once
     * at the end of the method.
     */
    private void initView() {
        mViewPage = (KbViewPager) UiUtilities.getView(this, R.id.pager);
        mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);
        tv_title = (TextView) UiUtilities.getView(this, R.id.tv_title);
        tv_count = (TextView) UiUtilities.getView(this, R.id.tv_count);
        tv_position = (TextView) UiUtilities.getView(this, R.id.tv_position);
        tv_empty = (TextView) UiUtilities.getView(this, R.id.tv_empty);
        abs__up = UiUtilities.getView(this, R.id.kb_up);
        abs__up.setOnClickListener(this);

        layoutMenu = UiUtilities.getView(this, R.id.image_brower_menu);
        layoutTitle = UiUtilities.getView(this, R.id.kb_preview_title);

        mBtnShare = (ImageView) UiUtilities.getView(this, R.id.tv_image_share);
        mBtnShare.setOnClickListener(this);
        UiUtilities.getView(this, R.id.tv_image_save).setOnClickListener(this);
        mBtnAddtoAlbum = (ImageView) UiUtilities.getView(this, R.id.tv_image_add_album);
        mBtnAddtoAlbum.setOnClickListener(this);
        if (mAlbumsId != 0) {
        }
        // Revoke hidden
        mBtnRevokeHidden = (ImageView)UiUtilities.getView(this, R.id.tv_image_revoke_hidden);
        mBtnRevokeHidden.setOnClickListener(this);

        UiUtilities.getView(this, R.id.tv_image_more).setOnClickListener(this);
        // Inflated a single time here; each showPopMenu wraps this same view in a new PopupWindow.
        popContentView = getSelectView();
    }

    /**
     * Loads the bar in and out animations. The out listeners set GONE only at the end of the fade
     * and only while the "more" popup is closed, because the popup is drawn just above the menu
     * bar.
     */
    private void setAnimation() {
        mMenuInAnimation = AnimationUtils.loadAnimation(HiddenPhotoPreview.this, R.anim.kb_preview_pic_menu_in);
        mMenuOutAnimation = AnimationUtils.loadAnimation(HiddenPhotoPreview.this, R.anim.kb_preview_pic_menu_out);

        mTitleInAnimation = AnimationUtils.loadAnimation(HiddenPhotoPreview.this, R.anim.kb_preview_pic_title_in);
        mTitleOutAnimation = AnimationUtils.loadAnimation(HiddenPhotoPreview.this, R.anim.kb_preview_pic_title_out);

        mMenuOutAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (layoutMenu != null
                                && (mSelectPop == null || !mSelectPop.isShowing())) {
                            layoutMenu.setVisibility(View.GONE);
                        }
                    }
                });
        mTitleOutAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (layoutTitle != null
                                && (mSelectPop == null || !mSelectPop.isShowing())) {
                            layoutTitle.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        mPaused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set in onStop, not onPause, so touches are still accepted while the screen is only
        // partly covered.
        mPaused = true;
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter makes the pager call destroyItem for each page, which empties the
        // items and loadIcon maps before the activity is torn down.
        mViewPage.setAdapter(null);
        // Lets OpenFileUtil release what it holds for this screen.
        OpenFileUtil.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the bars the same way as the first display: it hides them
        // if they are shown, otherwise shows them with the auto-hide timer.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // One handler for all buttons; the popup's open item dismisses the popup before it acts.
        switch (v.getId()) {
            case R.id.kb_up:
                this.finish();
                break;
            case R.id.tv_image_share:
                showShareDialog(mPosition);
                break;
            case R.id.tv_image_add_album:
                bindAlbumsData();
                break;
            case R.id.tv_image_save:
                saveAs(mPosition);
                break;
            case R.id.tv_image_delete:
                menuDeleteOpt();
                break;
            case R.id.tv_image_openbylocalapp:
                openImageByOtherApp();
                break;
            case R.id.tv_image_more:
                showPopMenu(v);
                break;
            case R.id.tv_imagepreview_popmenu_openbylocalapp:
                mSelectPop.dismiss();
                openImageByOtherApp();
                break;
            case R.id.tv_image_revoke_hidden:
                setPhotoHidden();
                break;
        }
    }

    /**
     * Revokes the hidden state of the current photo.
     */
    private void setPhotoHidden(){
        // Requires a photo at mPosition whose photoId is numeric text. The id is wrapped in a
        // one-element array and sent with argument 1; onSetPhotoHidden removes the photo from the
        // pager on success.
        ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
        long photoId = Long.valueOf(info.photoId);
        long[] photoIds = new long[1];
        photoIds[0] = photoId;
        TimelineController.getInstance(getApplicationContext()).setPhotoHidden(1, photoIds);
    }

    @Subscribe
    public void onGetHiddenPhotoPage(GetHiddenPhotoEvent event) {
        // On error code 0 the new page is appended to the shared data source, and
        // notifyDataSetChanged rebuilds every page so the pager count grows.
        if( event.getErrorCode() == 0){
            Object[] hiddenPhoto = (Object[]) event.getPhotoList();
            mDataSource.addHiddenPhotos(hiddenPhoto);
            mViewPageAdapter.notifyDataSetChanged();
        }else {
            showToast(R.string.message_operate_fail);
        }
    }

    @Subscribe
    public void onDeleteMomentPhotos(DeleteMomentPhotosEvent event) {
        // A delete counts only when the error code is 0 and isSuccess is true; every other outcome
        // shows the failure toast.
        if (event.getErrorCode() == 0) {
            if (event.isSuccess()) {
                // Removing at mPosition shifts later photos down, so the same index now shows the
                // next one. With 5 photos and index 2 removed, index 2 holds what was index 3.
                mDataSource.removePhoto(mPosition);
                mViewPageAdapter.notifyDataSetChanged();
                if (mDataSource.getCount() == 0) {
                    finish();
                } else {
                    ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
                    refreshTitle(info);
                    refreshMenu(info);
                    showToast(R.string.message_operate_ok);
                    if (mDataSource.getCount() == 0) {
                        finish();
                    }
                }
            } else {
                showToast(R.string.message_operate_fail);
            }
        } else {
            showToast(R.string.message_operate_fail);
        }
    }


    @Subscribe
    public void onSetPhotoHidden(SetPhotoHiddenEvent event){
        // Same success rule and removal as onDeleteMomentPhotos. The photo now at mPosition is
        // checked for null before the title is refreshed, and the broadcast asks the moment list
        // to reload now that the photo is no longer hidden.
        if (event.getErrorCode() == 0) {
            if(event.isSuccess()){
                mDataSource.removePhoto(mPosition);
                mViewPageAdapter.notifyDataSetChanged();
                if(mDataSource.getCount() == 0 ){
                    finish();
                }else {
                    ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
                    if(info != null){
                        refreshTitle(info);
                        refreshMenu(info);
                        showToast(R.string.kb_imagepreview_recover_hidden);
                        sendBroadcast(new Intent(PictureStreamFragment.ACTION_REFRESH_MOMENT_LIST));
                    }
                }
            }else {
                showToast(R.string.message_operate_fail);
            }
        }else {
            showToast(R.string.message_operate_fail);
        }
    }
    @Override
    public void onClick(DialogInterface dialog, int dialogId, int which) {
        // The base class handles the click first. The id array is built before the switch for
        // every dialog, so a photo must exist at mPosition even for dialogs this method ignores.
        super.onClick(dialog, dialogId, which);
        ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
        ArrayList<String> photoIdList = new ArrayList<String>();
        photoIdList.add(info.photoId);
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        long photoId = Long.valueOf(info.photoId);
        long[] photoIds = new long[1];
        photoIds[0] = photoId;
        switch (dialogId) {
            // delete photo dialog
            case DialogId.DIALOG_DELETE_PICTRUE_STREAM:
                // Only the positive button of the delete dialog sends the request;
                // onDeleteMomentPhotos handles the result.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    TimelineController.getInstance(getApplicationContext()).deleteMomentPhotos(photoIds);
                }
            default:
                break;
        }
    }

    /**
     * Locks screen rotation while the share dialog is open; onShareDialogClick and
     * onShareDialogCancel unlock it. The index goes into the dialog and comes back in
     * onShareDialogClick.
     */
    private void showShareDialog(int selectedFileIndex) {

        UiUtilities.setEnabledScreenRotation(false, HiddenPhotoPreview.this);
        if (isImageLoaded()) {
            ShareDialogFragment fragment = ShareDialogFragment.newInstance(getString(R.string.operation_photoshare), "share", selectedFileIndex, "image");
            fragment.show(getSupportFragmentManager(), "shareDialog");
        }
    }
    /**
     * Builds a download task for the photo at selectedFileIndex. The destination is the external
     * storage root joined with the save-as folder name, plus the parent folder of the photo's
     * server path as returned by Common.getParentPathFromPath. The finished file is copied there
     * by copyFile or by DownloadListener.downloadEnded, both of which read mCurrentDir.
     */
    private void saveAs(int selectedFileIndex) {
        ImageInfo imageInfo = mViewPageAdapter.getImageItem(selectedFileIndex);
        NornevikDownload.DownloadTaskInfo taskInfo = new NornevikDownload.DownloadTaskInfo();
        taskInfo.fileName = imageInfo.fileName;
        taskInfo.filePath = Common.getParentPathFromPath(imageInfo.filePath);
        taskInfo.gcid = imageInfo.gcid;
        taskInfo.serverPath = imageInfo.filePath;
        taskInfo.fileLength = imageInfo.fileSize;
        taskInfo.hostId = imageInfo.hostId;
        taskInfo.djangoId = imageInfo.djangoId;
        mCurrentDir = Environment.getExternalStorageDirectory()
                .toString();
        mCurrentDir = com.nornevik.wp.util.Common.getFileFullPath(mCurrentDir, getString(R.string.kb_saveas_dir));
        mCurrentDir += taskInfo.filePath;
        // Registers this activity as OpenFileUtil's callback before the save starts, so copyFile
        // can be called back here.
        OpenFileUtil.getInstance().setDownloadParameter(this);
        OpenFileUtil.getInstance().saveAs(taskInfo, true, mCurrentDir);
    }

    @Override
    public void onShareDialogClick(DialogInterface dialog, int which, int selectedFileIndex, List<ResolveInfo> afterFilter, boolean isShareLink) {
        UiUtilities.setEnabledScreenRotation(true, HiddenPhotoPreview.this);
        ImageInfo imageInfo = mViewPageAdapter.getImageItem(selectedFileIndex);
        if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
            if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))) {
                shareFile = imageInfo;
                getSharelink("link", imageInfo);
            } else if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_emailshare))) {
                shareFile = imageInfo;
                shareFile(shareFile, DialogId.DIALOG_EMAILSHARED);
            } else {
                shareFile = imageInfo;
                resolveInfo = afterFilter.get(which);
                getSharelink("otherlink", imageInfo);
            }
        } else {
            shareFile = imageInfo;
            resolveInfo = afterFilter.get(which);
            getSharelink("otherlink", imageInfo);
        }
    }
    /**
     * Opens SharedFileOrDir with the photo's path, gcid, size, host and django id; a null photo
     * does nothing.
     */
    private void shareFile(ImageInfo shareFile, int dialogId) {
        if (shareFile != null) {
            SharedFileOrDir.actionSharedFileOrDir(this, dialogId, shareFile.filePath, shareFile.gcid, shareFile.fileSize, shareFile.hostId, shareFile.djangoId);
        }
    }

    /**
     * The controller gets NORNEVIK_FLAG, so only replies carrying that flag are handled by
     * getSharedOutsideLinkCallBack. The action is kept in a field because the reply does not carry
     * it back.
     */
    private void getSharelink(String action, ImageInfo selectedFile) {
        if (selectedFile != null) {
            shareFile = selectedFile;
            mShareLinkAction = action;
            // The progress dialog stays up until getSharedOutsideLinkCallBack dismisses it at
            // progress 100 or on an error.
            showProgressDialog();
            String gcid = shareFile.gcid;
            String filePath = shareFile.filePath;
            int fileHostId =  shareFile.hostId;
            long fileSize = shareFile.fileSize;
            long updateTime = shareFile.modifiedDate;
            NornevikController.getInstance().getSharedOutsideLink(gcid,
                    filePath, fileHostId, fileSize, updateTime, NORNEVIK_FLAG);
        }
    }

    /**
     * Starts the album lookup. BindDataTask(true) reads the cached albums. If only the synthetic
     * "new album" entry is there, it asks the server for the list, and getAlbumListCallBack then
     * runs BindDataTask(false) to show a dialog. Otherwise the add-to-album dialog opens at once.
     */
    private void bindAlbumsData() {
        showProgressDialog(R.string.msg_get_albums);
        // The button is made unclickable for 500 ms so a quick second tap does not start a second
        // lookup.
        if (mBtnAddtoAlbum.isClickable()) {
            mBtnAddtoAlbum.setClickable(false);
            isGetAlbumsCallBack = true;
            BindDataTask bindDataTask = new BindDataTask(true);
            bindDataTask.execute();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mHandler was created on the main thread, so this runnable already runs there
                    // and runOnUiThread runs its body at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnAddtoAlbum.setClickable(true);
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Asks for a new album name; onRenameDialogClick creates the album and adds the current photo
     * to it.
     */
    private void showRenameDialog() {
        RenameDialogFragment fragment = RenameDialogFragment.newInstance(
                getResources().getString(R.string.new_album_title), null, "TVId:134232", "", false, null);
        fragment.show(getSupportFragmentManager(), "renameDialog");
    }

    private void showAddToAlbumDialog() {
        AddtoAlbumDialogFragment fragment = AddtoAlbumDialogFragment.newInstance("addAlnum");
        fragment.setAlbums(mAlbums);
        fragment.show(getSupportFragmentManager(), "addToAlbumDialog");
    }

    /**
     * Turns the album cursor into dialog entries and closes the cursor on every non-null path. A
     * null cursor returns null, and BindDataTask then does nothing.
     */
    private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> converCursorToList(Cursor cursor) {
        if (null == cursor)
            return null;
        ArrayList<AddtoAlbumDialogFragment.AlbumInfo> albums = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();
        // Element 0 is a synthetic "new album" entry, so a list of size 1 means no real albums
        // were found; BindDataTask relies on this.
        AddtoAlbumDialogFragment.AlbumInfo albumInfo = new AddtoAlbumDialogFragment.AlbumInfo();
        Context context = HiddenPhotoPreview.this;
        if (context == null) {
            cursor.close();
            return null;
        }
        albumInfo.albumsName = HiddenPhotoPreview.this.getResources().getString(R.string.title_new_album);
        albums.add(albumInfo);

        if (cursor.moveToFirst()) {
            do {
                // Each row is restored into an AlbumsPic and converted into one dialog entry, in
                // cursor order.
                NornevikContent.AlbumsPic pic = new NornevikContent.AlbumsPic().restore(cursor);
                AddtoAlbumDialogFragment.AlbumInfo info = AddtoAlbumDialogFragment.AlbumInfo.getAlbumInfo(pic);
                albums.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return albums;
    }

    @Override
    public void onAddToAlbumDialogClick(DialogInterface dialog, int which, long albumId, String albumName, int picsCount) {
        // The album name is kept for the success toast in addAlbumPhotoCallBack.
        mAlbumName = albumName;
        addAlbumPhoto(albumId);
    }

    /**
     * Sends the current photo's server path as a one-item list to the chosen album; mAlbumCount
     * becomes 1 for the toast.
     */
    private void addAlbumPhoto(long albumId) {
        ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
        String filePath = info.filePath;
        ArrayList<String> photoPathList = new ArrayList<String>();
        photoPathList.add(filePath);
        mAlbumCount = photoPathList.size();
        NornevikController.getInstance().addAlbumPhoto(mUserInfoPref.getUserInfo().getUid(), mUserInfoPref.getUserInfo().getSid(), albumId, photoPathList);
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }


    private void menuDeleteOpt() {
        // Shows the delete confirmation only when the current page has a drawn image. The choice
        // returns through onClick(dialog, dialogId, which) with this dialog id.
        if (isImageLoaded()) {
            ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
            if (info != null) {
                showDeleteDialog(DialogId.DIALOG_DELETE_PICTRUE_STREAM, null);
            }
        }
    }

    /**
     * The args parameter is not read; the dialog is created from the id and shown under the tag
     * "dialog".
     */
    public void showDeleteDialog(int dialogId, Bundle args) {
        NornevikDialogFragment newFragment = NornevikDialogFragment.newInstance(dialogId, "delete");
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Switches the progress bar's visibility: GONE when shown is true, VISIBLE when it is false.
     * It throws if the layout has no progress bar.
     */
    private void setViewPageShown(boolean shown) {
        if (mProgressContainer == null) {
            throw new IllegalStateException(
                    "Can't be used with a custom content view");
        }
        if (mListShown != shown) {
            mListShown = shown;
            if (shown) {
                mProgressContainer.setVisibility(View.GONE);
            } else {
                mProgressContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshTitle(ImageInfo imageInfo) {
        // The title prefix depends on isExifType, 0 for the upload wording and any other value for
        // the photo wording. modifiedDate is in seconds, so it is multiplied by 1000 before
        // formatting.
        if( imageInfo.isExifType == 0){
            UiUtilities.setText(tv_title, getString(R.string.image_preview_title_upload) + Common.formatDate(imageInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
        }else {
            UiUtilities.setText(tv_title, getString(R.string.image_preview_title_photo) + Common.formatDate(imageInfo.modifiedDate * 1000, "yyyy-MM-dd HH:mm:ss"));
        }

        // The position and count are two separate views. At index 0 of 12 photos, tv_position
        // reads "1/" and tv_count reads "12".
        UiUtilities.setText(tv_count, mDataSource.getCount() + "");
        UiUtilities.setText(tv_position, mPosition + 1 + "/");
    }

    private void refreshMenu(ImageInfo info) {
    }

    /**
     * An image counts as loaded only when the current page is in the adapter's items map and its
     * PhotoView has a drawable. Share, delete and open do nothing until then.
     */
    private boolean isImageLoaded() {
        boolean value = false;
        View view = mViewPageAdapter.getCurrentView(mPosition);
        if (view != null) {
            PhotoView photoView = (PhotoView) UiUtilities.getView(view, R.id.iv_image);
            if (photoView != null && photoView.getDrawable() != null) {
                value = true;
            }
        }
        return value;
    }

    private void showMenu() {
        // With no photo at mPosition it hides both bars and closes the screen. Otherwise it
        // toggles the bars: visible bars fade out, hidden bars are refreshed for the current photo
        // and shown.
        if (mViewPageAdapter == null) {
        } else if (mViewPageAdapter.getImageItem(mPosition) == null) {
            layoutMenu.setVisibility(View.GONE);
            layoutTitle.setVisibility(View.GONE);
            finish();
        } else {
            if (mViewPageAdapter.getCount() == 0) {
            } else {
                // Pending show and dismiss messages are cleared first, so an earlier timer cannot
                // hide bars that were just shown.
                mHandler.removeMessages(MyHandler.HANDLER_START_DISMISS);
                mHandler.removeMessages(MyHandler.HANDLER_SHOW_MENU);
                if (layoutMenu.getVisibility() == View.VISIBLE) {
                    mHandler.sendEmptyMessage(MyHandler.HANDLER_START_DISMISS);
                } else {
                    refreshMenu(mViewPageAdapter.getImageItem(mPosition));
                    refreshTitle(mViewPageAdapter
                            .getImageItem(mPosition));
                    mHandler.sendEmptyMessage(MyHandler.HANDLER_SHOW_MENU);
                    // Bars shown this way hide by themselves after 3000 ms unless another toggle
                    // clears the message.
                    mHandler.sendEmptyMessageDelayed(
                            MyHandler.HANDLER_START_DISMISS, 3000);
                }
            }
        }
    }

    /**
     * show menu no dismiss.
     */
    private void showStayMenu() {
        // Same toggle as showMenu but with no auto-hide timer, and it never finishes the screen;
        // page taps use it.
        if (mViewPageAdapter == null) {
        } else if (mViewPageAdapter.getImageItem(mPosition) == null) {
        } else {
            mHandler.removeMessages(MyHandler.HANDLER_START_DISMISS);
            mHandler.removeMessages(MyHandler.HANDLER_SHOW_MENU);
            if (layoutMenu.getVisibility() == View.VISIBLE) {
                mHandler.sendEmptyMessage(MyHandler.HANDLER_START_DISMISS);
            } else {
                refreshMenu(mViewPageAdapter.getImageItem(mPosition));
                refreshTitle(mViewPageAdapter
                        .getImageItem(mPosition));
                mHandler.sendEmptyMessage(MyHandler.HANDLER_SHOW_MENU);
            }
        }
    }

    KbViewPager.OnPageChangeListener mPageChangeListener = new KbViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // If the new page already holds a drawable, its spinner and error text are hidden,
            // because the Picasso callback may have run for a view that is no longer shown.
            View view = mViewPageAdapter.getCurrentView(position);
            ImageInfo imageInfo = mViewPageAdapter.getImageItem(
                    position);
            if (view != null) {
                PhotoView preImageView = (PhotoView) UiUtilities.getView(view,
                        R.id.iv_image);
                Drawable drawable = preImageView.getDrawable();
                if (drawable != null) {
                    UiUtilities.setVisibilitySafe(view, R.id.pb_view_loading, View.GONE);
                    UiUtilities.setVisibilitySafe(view, R.id.tv_network_error, View.GONE);
                }
            }
            // mPosition is updated even when imageInfo is null; the title and menu are refreshed
            // only when a photo exists.
            mPosition = position;
            if (imageInfo != null) {
                refreshTitle(imageInfo);
                refreshMenu(imageInfo);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumes every touch while the screen is stopped so nothing reaches the pager or
        // buttons.
        if (mPaused) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inner handler
     */
    class MyHandler extends Handler {
        /**
         * Message ids for this handler; they only need to differ from one another. The send
         * helpers below post the login, register and storage ids.
         */
        public static final int HANDLER_START_DISMISS = 1;
        public static final int HANDLER_REFRESH = 3;
        public static final int HANDLER_SHOW_MENU = 2;
        public static final int HANDLER_FILE_LINKSHARE = 11;
        public static final int HANDLER_AUTO_LOGIN = 5;
        public static final int HANDLER_RE_LOGIN = 6;
        public static final int HANDLER_RE_REGISTER = 7;
        public static final int HANDLER_SERVER_NO_MORE_SPACE = 8;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_START_DISMISS:
                    // Only starts the fade-out; the listeners from setAnimation set GONE when the
                    // fade ends.
                    layoutMenu.startAnimation(mMenuOutAnimation);
                    layoutTitle.startAnimation(mTitleOutAnimation);
                    break;
                case HANDLER_SHOW_MENU:
                    // Sets VISIBLE before the fade-in so the animation has a visible view to play
                    // on.
                    layoutMenu.setVisibility(View.VISIBLE);
                    layoutMenu.startAnimation(mMenuInAnimation);
                    layoutTitle.setVisibility(View.VISIBLE);
                    layoutTitle.startAnimation(mTitleInAnimation);
                    break;
                case HANDLER_REFRESH:
                    // Rebuilds every page and then jumps to the start index, also after
                    // delAlbumPhotoCallBack, which clears any pending copy of this message first.
                    mViewPageAdapter.notifyDataSetChanged();
                    mViewPage.setCurrentItem(mHiddenPhotoPos);
                    break;
                case HANDLER_FILE_LINKSHARE:
                    fileLinkShare(msg);
                    break;
                default:
                    break;
            }
        }

        /**
         * Acts on the link status the server returned. "1" shows the verify prompt, "2" copies or
         * sends the link according to the stored action, "3" shows the enable prompt, and anything
         * else, null included, shows the failure toast.
         */
        void fileLinkShare(Message msg) {
            String action = msg.getData().getString("action");
            String shareUrl = msg.getData().getString("shareUrl");
            String shareStatus = msg.getData().getString("shareStatus");
            if (null != shareStatus && shareStatus.equals("1")) {
                String title = HiddenPhotoPreview.this
                        .getString(R.string.title_nornevik_prompt);
                String message;
                // When canSendEmail is false, the same prompt is passed through Html.fromHtml and
                // toString, which strips its markup.
                if (com.nornevik.wp.util.Common.canSendEmail(HiddenPhotoPreview.this)) {
                    message = HiddenPhotoPreview.this
                            .getString(R.string.sharelink_prompt_status_verify);
                } else {
                    message = Html
                            .fromHtml(
                                    HiddenPhotoPreview.this
                                            .getString(R.string.sharelink_prompt_status_verify))
                            .toString();
                }
                ConfirmDialog.newInstanceByAlert(
                        message,
                        title, R.string.btn_know).show(
                        getSupportFragmentManager(), null);
            } else if (null != shareStatus && shareStatus.equals("2")) {
                if ("link".equals(action)) {
                    copyShareLink(shareUrl);
                } else if ("otherlink".equals(action)) {
                    sendshareLink(shareUrl);
                }
            } else if (null != shareStatus && shareStatus.equals("3")) {
                ConfirmDialog.newInstanceByAlert(R.string.sharelink_prompt_status_enable, R.string.title_nornevik_prompt, R.string.btn_know).show(getSupportFragmentManager(), null);
            } else {
                showToast(R.string.message_get_link_fail);
            }
        }
        /**
         * Packs the reply into the message bundle. Any unhandled earlier link message is dropped
         * first, so only the latest reply is acted on.
         */
        public void sendFileLinkShare(String shareUrl, String shareKey,
                                      String shareStatus, String action) {
            removeMessages(HANDLER_FILE_LINKSHARE);
            Message msg = obtainMessage(HANDLER_FILE_LINKSHARE);
            msg.getData().putString("action", action);
            msg.getData().putString("shareUrl", shareUrl);
            msg.getData().putString("shareKey", shareKey);
            msg.getData().putString("shareStatus", shareStatus);
            sendMessage(msg);
        }

        /**
         * As with the other senders below, removeMessages first keeps at most one pending message
         * of each kind.
         */
        public void sendAutoLogin() {
            removeMessages(HANDLER_AUTO_LOGIN);
            Message msg = obtainMessage(HANDLER_AUTO_LOGIN);
            sendMessage(msg);
        }

        public void sendReLogin() {
            removeMessages(HANDLER_RE_LOGIN);
            Message msg = obtainMessage(HANDLER_RE_LOGIN);
            sendMessage(msg);
        }

        public void sendActionRegister() {
            removeMessages(HANDLER_RE_REGISTER);
            Message msg = obtainMessage(HANDLER_RE_REGISTER);
            sendMessage(msg);
        }
        public void sendServerNoMoreSpace() {
            removeMessages(HANDLER_SERVER_NO_MORE_SPACE);
            Message msg = obtainMessage(HANDLER_SERVER_NO_MORE_SPACE);
            sendMessage(msg);
        }

    }

    /* Download dialog call back start */
    @Override
    public void onDownlaodDialogCancel() {
        // Cancelling the download dialog stops the transfer started by saveAs.
        OpenFileUtil.getInstance().cancelDownload(false, true);
    }

    /* Download dialog call back end */

    /* Confirm dialog call back start */
    @Override
    public void onConfirmDialogOk(String action) {
        // The action must be non-null and a photo must exist at mPosition. Only
        // DIALOG_ACTION_DELPHOTO does anything: it removes the photo from album mAlbumsId, and
        // delAlbumPhotoCallBack handles the result.
        ImageInfo info = null;
        info = mViewPageAdapter.getImageItem(mPosition);
        if (action == null) {
            return;
        }
        if (info == null) {
            return;
        }
        ArrayList<String> photoIdList = new ArrayList<String>();
        photoIdList.add(info.photoId);
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        if (action.equals(DIALOG_ACTION_DELPHOTO)) {
            showProgressDialog(R.string.message_progress_all_operate);
            NornevikController.getInstance().delAlbumPhoto(userInfo.getUid(),
                    userInfo.getSid(),
                    mAlbumsId, photoIdList, mMyNornevikListener);
        }
    }

    @Override
    public void onConfirmDialogCancel(String action) { }

    @Override
    public void onRenameDialogClick(DialogInterface dialog, int which,
                                    String content) {
        // Only the positive button creates the album; the typed text becomes both the album name
        // and the toast name.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mAlbumName = content;
            addAlbumAndAddPhoto(content);
        }
    }

    /**
     * Creates an album named content and adds the current photo by its id; mAlbumCount becomes 1
     * for the toast in addAlbumAndAddPhotoCallBack.
     */
    private void addAlbumAndAddPhoto(String content) {
        ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
        String photoId = info.photoId;
        ArrayList<String> photoPathList = new ArrayList<String>();
        photoPathList.add(photoId);
        mAlbumCount = photoPathList.size();
        NornevikController.getInstance().addAlbumAndAddPhoto(mUserInfoPref.getUserInfo().getUid(), mUserInfoPref.getUserInfo().getSid(), content, photoPathList);
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }
    /* Confirm dialog call back end */

    @Override
    public void onShareDialogCancel(DialogInterface dialog) {
        // Unlocks rotation, matching the lock set in showShareDialog.
        UiUtilities.setEnabledScreenRotation(true, HiddenPhotoPreview.this);
    }
    @Override
    public void copyFile(NornevikDownload.DownloadTaskInfo task) {
        if (com.nornevik.wp.util.Common.isSDCardAvailable()) {
            String localStorePath = Const.PATH_DIR_ROOT + "/"
                    + NornevikAppRuntime.getInstance()
                    .getUserInfoPreference().getUserInfo().getUserDir();
            // The source is the user's local store joined with the server path. For a server path
            // of /a/b.jpg it is PATH_DIR_ROOT, "/", the user folder, then /a/b.jpg.
            String srcFilePath = localStorePath + task.serverPath;
            com.nornevik.wp.util.Common.makeDir(mCurrentDir);
            String destFilePath = com.nornevik.wp.util.Common.getFileFullPath(mCurrentDir, task.fileName);
            com.nornevik.wp.util.Common.copyFile(srcFilePath, destFilePath);
            int messageId = R.string.progress_download_ok;
            showToast(messageId);
            // The event tells file lists that listen on the bus to refresh after the copy.
            EventBus.getInstance().post(new FileRefreshEvent());
        }
    }

    private void copyShareLink(String shareUrl) {
        // Picks the clipboard class by API level: the android.content one from Honeycomb on, the
        // older android.text one before it. A null URL does nothing.
        if (shareUrl != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(shareUrl);
            } else {
                android.text.ClipboardManager cmanager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmanager.setText(shareUrl);
            }
            showToast(R.string.message_link_copy);
        }
    }
    private void sendshareLink(String shareUrl) {
        // Shares through the ResolveInfo kept by onShareDialogClick, with the photo's cached icon
        // path as the preview. If no icon path is found, nothing is sent.
        ImageInfo imageInfo = mViewPageAdapter.getImageItem(mPosition);
        String path = com.nornevik.wp.util.Common.getFileIconUri(imageInfo.filePath, imageInfo.gcid, 3);
        if (!TextUtils.isEmpty(path)) {
            PlatformShare.getInstance().sendShareLink(this, resolveInfo, path, shareUrl, 2);
        }
    }

    private void openImageByOtherApp() {
        if (isImageLoaded()) {

            ImageInfo imageInfo = mViewPageAdapter.getImageItem(mPosition);

            String path = com.nornevik.wp.util.Common.getFileIconUri(imageInfo.filePath, imageInfo.gcid, 3);
            Intent thumbIntent = new Intent(Intent.ACTION_VIEW);
            thumbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File tempFile = new File(path);
            thumbIntent.setDataAndType(Uri.fromFile(tempFile), "image/*");
            startActivity(thumbIntent);
        }
    }

    // Shows the "more" popup menu above the bottom menu bar
    private void showPopMenu(View mparent) {
        // The popup width comes from the menu text, and the outside touch and focus settings let a
        // tap outside close it.
        mSelectPop = new PopupWindow(popContentView,
                getUserinfoPopWidth(popContentView),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectPop.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.kb_bg_imageview_menu));
        mSelectPop.setOutsideTouchable(true);
        mSelectPop.setFocusable(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int[] location = new int[2];
        layoutMenu.getLocationOnScreen(location);
        int dpHeight = 97;
        int height = com.nornevik.wp.util.Common.dip2px(this, dpHeight);
        // Right-aligns the popup and lifts it 97dp above the top of the menu bar. On a 1080 px
        // wide screen with a 400 px popup, x is 680; at density 2, y is the bar's top minus 194
        // px.
        mSelectPop.showAtLocation(layoutMenu, Gravity.NO_GRAVITY,
                dm.widthPixels
                        - getUserinfoPopWidth(popContentView),
                location[1] - height);
    }

    /**
     * Estimates the width as text size times (characters + 4). A 36 px font and a 6-character
     * label give 36 * 10 = 360 px.
     */
    private int getUserinfoPopWidth(View parent) {
        TextView tv = (TextView) UiUtilities.getView(parent, R.id.tv_imagepreview_popmenu_openbylocalapp);
        int tvlength = tv.length();
        int userinfopopWidth = (int) (tv.getTextSize() * (tvlength + 4));
        return userinfopopWidth;
    }

    /* init select pop menu items
     */
    private View getSelectView() {
        // Inflated without a parent because a PopupWindow hosts it; the item's clicks go to
        // onClick(View).
        View v = LayoutInflater.from(this).inflate(R.layout.kb_imagepreview_menu_pop,
                null);
        mTvOpenByLocalApp = ((TextView) UiUtilities.getView(v,
                R.id.tv_imagepreview_popmenu_openbylocalapp));
        mTvOpenByLocalApp.setOnClickListener(this);
        return v;
    }

    /**
     * Pager adapter over the shared data source. Pages are built and dropped as the pager needs
     * them, and two maps index the live pages.
     */
    class MyPagerAdapter extends PagerAdapter {

        /**
         * items maps a position to its live page and loadIcon maps a dbId to the same page;
         * instantiateItem and destroyItem keep both maps in step.
         */
        private HashMap<Integer, View> items = new HashMap<Integer, View>();
        private HashMap<Long, View> loadIcon = new HashMap<Long, View>();
        private boolean dataChanged = false;
        private LayoutInflater mLayoutInflater;

        public MyPagerAdapter() {
            mLayoutInflater = LayoutInflater.from(HiddenPhotoPreview.this);
        }


        /**
         * The flag is true only during super.notifyDataSetChanged, when the pager asks
         * getItemPosition about each page. Answering POSITION_NONE then makes every page rebuild,
         * so removed photos leave no stale views; at other times pages stay in place.
         */
        @Override
        public void notifyDataSetChanged() {
            dataChanged = true;
            super.notifyDataSetChanged();
            dataChanged = false;
        }

        @Override
        public int getItemPosition(Object object) {
            if (dataChanged == false)
                return POSITION_UNCHANGED;
            else
                return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The count is read live from the data source, so additions and removals show after
            // notifyDataSetChanged.
            return mDataSource.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns null for a position that has no live page, for example one scrolled far off
         * screen.
         */
        public View getCurrentView(int position) {
            return items.get(position);
        }

        public View getViewByDBId(long dbId) {
            return loadIcon.get(dbId);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (object == null) {
                return;
            }
            View view = (View) object;
            if (view == null) {
                return;
            }

            // The photo is looked up again by position, so after a removal the dbId key dropped
            // here may belong to the photo now at that index.
            ImageInfo item = getImageItem(position);
            ((KbViewPager) container).removeView(view);
            PhotoView v = (PhotoView)view.getTag();

            items.remove(Integer.valueOf(position));
            if (item != null) {
                loadIcon.remove(Long.valueOf(item.dbId));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            // A position with no photo returns a null page and adds nothing to the container.
            ImageInfo item = getImageItem(position);
            if (item != null) {
                view = mLayoutInflater.inflate(
                        R.layout.kb_imagepreview_item, null);
                PhotoView ivImage = (PhotoView) UiUtilities.getView(view, R.id.iv_image);
                // The tag holds the PhotoView so FileIconLoadFinish can reach it without a second
                // lookup.
                view.setTag(ivImage);
                ivImage.setFocusableInTouchMode(true);
                // A tap on the image toggles the bars without the auto-hide timer.
                ivImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    @Override
                    public void onViewTap(View tappedView, float x,
                                          float y) {
                        showStayMenu();
                    }
                });
                // Both maps are filled before the load starts, so the page can be found as soon as
                // the callback runs.
                items.put(position, view);
                loadIcon.put(item.dbId, view);

                // The image is loaded by gcid and djangoId; FileIconLoadFinish updates the loading
                // and error views when the load completes or fails.
                Picasso.with(HiddenPhotoPreview.this.getApplicationContext()).load(9, item.gcid, item.djangoId)
                        .into(ivImage, new FileIconLoadFinish(view));
                ((KbViewPager) container).addView(view);
            }
            return view;
        }

        /**
         * Returns the image info at the given position, or null if there is none.
         * Requests a hidden photo page when the data source is empty.
         *
         * @param position
         * @return
         */
        public ImageInfo getImageItem(int position) {
            // The photo at position is rebuilt from the data source on every call, so a change
            // made to the returned ImageInfo is not kept. A position at or past the count, such as
            // 5 with 5 photos, returns null instead of throwing.
            ImageInfo item = null;
            if (position >= getCount()) {
                return item;
            } else if (getCount() == 0) {
                TimelineController.getInstance(HiddenPhotoPreview.this).getHiddenPhotoPage(0, 500, 2);
                return item;
            }
            item = ImageInfo.converToImageInfoByNewDataSource(mDataSource.getPhoto(position));
            return item;
        }
    }

    /**
     * Picasso callback for one page: it hides the spinner when the load ends and shows an error
     * text when it fails.
     */
    class FileIconLoadFinish implements com.squareup.picasso.Callback {
        View mView;

        public FileIconLoadFinish(View view) {
            mView = view;
        }

        @Override
        public void onSuccess() {
            if (mView != null) {
                PhotoView sImageView = (PhotoView) mView.getTag();
                Log.info(TAG, "onIconLoadFinish sView=");
                if( sImageView != null) {
                    Log.info(TAG, "onIconLoadFinish sImageView=");
                    // Clears any rotation the PhotoView still holds once the new image is in
                    // place.
                    sImageView.setPhotoViewRotation(0);
                }
                UiUtilities.setVisibilitySafe(mView, R.id.pb_view_loading, View.GONE);
                UiUtilities.setVisibilitySafe(mView, R.id.tv_network_error, View.GONE);

                // Menu item mTvOpenByLocalApp click enabled
                if( mTvOpenByLocalApp != null)
                    mTvOpenByLocalApp.setEnabled(true);
            }
        }

        @Override
        public void onError() {
            if (mView != null) {
                UiUtilities.setVisibilitySafe(mView, R.id.pb_view_loading, View.GONE);
                UiUtilities.setVisibilitySafe(mView, R.id.tv_network_error, View.VISIBLE);
                // The error text is chosen in order: SD card not ready, then no network, then a
                // general download failure.
                if( !AndroidUtils.isSDCardReady())
                    UiUtilities.setText(mView, R.id.tv_network_error, getResources().getString(R.string.kb_enable_sd_card));
                else if (!com.nornevik.wp.util.Common.checkNetWorkState())
                    UiUtilities.setText(mView, R.id.tv_network_error, getResources().getString(R.string.imgbrower_network_error));
                else
                    UiUtilities.setText(mView, R.id.tv_network_error,  getResources().getString(R.string.imgbrower_download_error));
            }
        }
    }

    /* Nornevik Listener start */
    class MyNornevikListener extends NornevikListener {
        /**
         * A null result with non-zero progress counts as success and refreshes the album grid. The
         * toast fills mAlbumCount into the success format string and appends the album name in
         * quotes. On failure the grid still refreshes and the pending name and count are cleared.
         */
        @Override
        public void addAlbumAndAddPhotoCallBack(MessagingException result,
                                                int progress, long alubmId) {
            if (result == null) {
                if (progress != 0) {
                    sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
                    if (null != mAlbumName) {
                        showToast(String.format(
                                HiddenPhotoPreview.this.getResources().getString(
                                        R.string.message_add_picture_success), mAlbumCount)
                                + "\"" + mAlbumName + "\"");
                        mAlbumName = null;
                        mAlbumCount = 0;
                    }
                }
            } else {
                showToast(R.string.message_add_picture_fail);
                sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
                mAlbumName = null;
                mAlbumCount = 0;
            }
        }

        /**
         * Removal from album mAlbumsId. At progress 100 it steps mPosition back one, 3 becomes 2
         * while 0 stays 0, and rebuilds the pager. An error is reported only when its progress is
         * 0.
         */
        @Override
        public void delAlbumPhotoCallBack(MessagingException result,
                                          int progress) {
            if (result == null) {
                if (progress == 100) {
                    dismissProgressDialog();
                    mPosition = mPosition > 0 ? mPosition - 1 : mPosition ;
                    sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
                        // Drops any pending refresh so only one rebuild runs.
                        mHandler.removeMessages(MyHandler.HANDLER_REFRESH);
                        mHandler.sendEmptyMessage(MyHandler.HANDLER_REFRESH);

                }
            } else if (progress == 0) {

                dismissProgressDialog();
                showToast(R.string.message_operate_fail);
            }
        }

        @Override
        public void getSharedOutsideLinkCallBack(MessagingException result,
                                                 int progress, SharedOutsideLink sharedLink, String otherFlag) {
            // Replies tagged for other requesters are ignored. Progress 0 only marks the start;
            // the work happens at 100.
            if (otherFlag.equals(NORNEVIK_FLAG)) {
                if (result == null) {
                    if (progress == 0) {
                    } else if ((progress == 100)) {
                        dismissProgressDialog();
                        // Errno 0 hands the link to MyHandler. Any other errno goes to
                        // procErrorCode first, and the generic toast shows only when it is not
                        // handled.
                        if (sharedLink != null
                                && sharedLink.getErrno() == 0) {
                            String shareUrl = sharedLink.mSharedUrl;
                            String key = sharedLink.mSharedKey;
                            String shareStatus = sharedLink.mSharedStatus;
                            String action = mShareLinkAction;
                            mHandler.sendFileLinkShare(shareUrl, key,
                                    shareStatus, action);
                        } else if (sharedLink == null
                                || !procErrorCode(sharedLink.getErrno(),
                                sharedLink.mErrorMsg)) {
                            showToast(R.string.message_get_link_fail);
                        }
                    }
                } else {
                    dismissProgressDialog();
                    boolean handle = procError(result);
                    if (!handle) {
                        showToast(R.string.message_get_link_fail);
                    }
                }
            }
        }

        /**
         * Returns true when it showed something itself. A state error passes its state number to
         * procErrorCode, a network error shows the network toast, and every other type is left to
         * the caller.
         */
        private boolean procError(MessagingException result) {
            int state = result.getExceptionType();
            boolean handle = false;
            switch (state) {
                case MessagingException.STATE_ERROR: {
                    handle = procErrorCode(result.getStateNo(), null);
                    break;
                }
                case MessagingException.NETERROR: {
                    showToast(R.string.net_error);
                    handle = true;
                    break;
                }
                default: {
                    handle = false;
                    break;
                }
            }

            return handle;
        }

        /**
         * Maps server error numbers to a toast, a dialog or a handler message and returns true for
         * each number listed. Any other number returns false so the caller shows its own failure
         * message.
         */
        private boolean procErrorCode(int errorCode, String msg) {
            boolean handle = true;
            switch (errorCode) {
                case 10203:
                case 10204: {
                    // re-register
                    mHandler.sendActionRegister();
                    break;
                }
                case 10301: {
                    mHandler.sendAutoLogin();
                    break;
                }
                case 10302:
                case 10303:
                case 10304: {
                    mHandler.sendReLogin();
                    break;
                }
                case 10711: {
                    showToast(R.string.message_selected_over_bound);
                    break;
                }
                case 10714:
                    showToast(R.string.error_src_dest_parent);
                    break;
                case 10715:
                    showToast(R.string.error_src_dest_same);
                    break;
                case 10717:
                    showToast(R.string.error_src_sest_same_parent);
                    break;
                case 10725: {
                    showToast(R.string.message_keep_name_error);
                    break;
                }
                case 10727: {
                    showToast(R.string.message_make_dir_empty);
                    break;
                }
                case 10729: {
                    showToast(R.string.message_invalid_file_name);
                    break;
                }
                case 10730:
                    showToast(R.string.message_error_exist_same_dir_name);
                    break;
                case 10731:
                    showToast(R.string.message_error_exist_same_file_name);
                    break;
                case 10801:
                    mHandler.sendServerNoMoreSpace();
                    break;
                case 14501:
                    showToast(R.string.message_move_share_dir_err);
                    break;
                case 589824: {
                    // For this code the server's own text is shown in an alert with the standard
                    // prompt title.
                    String message = msg;
                    // show alert dialog with server's dialog error message
                    ConfirmDialog.newInstanceByAlert(
                            message,
                            getString(R.string.title_nornevik_prompt), R.string.btn_know)
                            .show(getSupportFragmentManager(), null);
                    break;
                }
                default:
                    handle = false;
                    break;

            }
            return handle;
        }

        @Override
        public void addAlbumPhotoCallBack(MessagingException result,
                                          int progress) {
            // Same rules as addAlbumAndAddPhotoCallBack, except that on failure the album grid is
            // not refreshed.
            if (result == null) {
                if (progress != 0) {
                    sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
                    if (null != mAlbumName) {
                        showToast(String.format(
                                HiddenPhotoPreview.this.getResources().getString(
                                        R.string.message_add_picture_success), mAlbumCount)
                                + "\"" + mAlbumName + "\"");
                        mAlbumName = null;
                        mAlbumCount = 0;
                    }
                }
            } else {
                showToast(R.string.message_add_picture_fail);
                mAlbumName = null;
                mAlbumCount = 0;
            }
        }
        @Override
        public void getAlbumListCallBack(MessagingException result,
                                         int progress, boolean cache, boolean sync) {
            // The base class sees the callback first. On success at 100, a cached result with a
            // lookup still pending runs BindDataTask(false), which reads the albums again and
            // opens a dialog; the pending flag is cleared either way.
            super.getAlbumListCallBack(result, progress, cache, sync);
            if (result == null) {
                if (progress == 100) {
                    if (cache && isGetAlbumsCallBack) {
                        BindDataTask bindDataTask = new BindDataTask(false);
                        bindDataTask.execute();
                        isGetAlbumsCallBack = false;
                    }
                    isGetAlbumsCallBack = false;
                }
            } else {
                // On failure the pending state is checked on the UI thread, and the new-album
                // dialog opens so the user can still make an album.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isGetAlbumsCallBack) {
                            dismissProgressDialog();
                            showRenameDialog();
                        }
                        isGetAlbumsCallBack = false;
                    }

                });
            }
        }

    }

    /* Nornevik Listener end */
    class BindDataTask extends AsyncTask<Boolean, String, ArrayList<AddtoAlbumDialogFragment.AlbumInfo>> {
        /**
         * True for the first pass started by bindAlbumsData, which may fetch from the server;
         * false for the pass after that fetch, which always opens a dialog.
         */
        private boolean download;

        public BindDataTask(boolean download) {
            super();
            this.download = download;
        }

        @Override
        protected ArrayList<AddtoAlbumDialogFragment.AlbumInfo> doInBackground(Boolean... params) {
            // The album table is read in doInBackground, off the main thread.
            Cursor cursor = NornevikContent.AlbumsPic.loadAlbums();

            return converCursorToList(cursor);
        }

        @Override
        protected void onPostExecute(ArrayList<AddtoAlbumDialogFragment.AlbumInfo> result) {
            // A null list, from a null cursor, leaves mAlbums and the progress dialog unchanged.
            // Otherwise mAlbums is replaced in place, so a dialog already holding that list sees
            // the new data.
            if (result != null) {
                mAlbums.clear();
                mAlbums.addAll(result);
                if (download) {
                    // A size of 1 means only the synthetic "new album" entry. On the first pass
                    // this asks the server for the album list; on the second pass it opens the
                    // new-album dialog, because no albums exist.
                    if (result.size() == 1) {
                        UserInfoPreference pref = NornevikAppRuntime.getInstance()
                                .getUserInfoPreference();
                        NornevikController.getInstance().getAlbumList(
                                pref.getUserInfo().getUid(),
                                pref.getUserInfo().getSid());
                    } else {
                        dismissProgressDialog();
                        showAddToAlbumDialog();
                        isGetAlbumsCallBack = false;
                    }
                } else {
                    isGetAlbumsCallBack = false;
                    dismissProgressDialog();
                    if (result.size() == 1) {
                        showRenameDialog();
                    } else {
                        showAddToAlbumDialog();
                    }
                }
            }
        }
    }

    /**
     * Only downloadEnded does work; the other callbacks are empty.
     */
    class DownloadListener implements SingleDownloadTasklistener {
        @Override
        public void startConnecting(NornevikDownload.DownloadTaskInfo task) {
        }

        @Override
        public void downloadStarted(NornevikDownload.DownloadTaskInfo task) {
        }

        @Override
        public void downloadProgress(NornevikDownload.DownloadTaskInfo task, long completeSize) {
        }

        @Override
        public void downloadEnded(NornevikDownload.DownloadTaskInfo task, DownloadException de) {
            // A finished download with no exception is copied from the local store into
            // mCurrentDir, in the same steps as copyFile; a failed download does nothing here.
            if (de == null) {
                if (com.nornevik.wp.util.Common.isSDCardAvailable()) {
                    String localStorePath = Const.PATH_DIR_ROOT + "/"
                            + NornevikAppRuntime.getInstance()
                            .getUserInfoPreference().getUserInfo().getUserDir();
                    String srcFilePath = localStorePath + task.serverPath;
                    com.nornevik.wp.util.Common.makeDir(mCurrentDir);
                    String destFilePath = com.nornevik.wp.util.Common.getFileFullPath(mCurrentDir, task.fileName);
                    com.nornevik.wp.util.Common.copyFile(srcFilePath, destFilePath);
                    int messageId = R.string.progress_download_ok;
                    showToast(messageId);
                    EventBus.getInstance().post(new FileRefreshEvent());
                }
            }
        }

    }
}
