/*
 * Runs the picture screen, which switches between a photo-stream child fragment and an album-grid
 * child fragment and offers an action-mode edit state for multi-selecting photos to share, add to
 * albums, print, download or delete. User actions and selection changes arrive through the
 * implemented callback interfaces. Network work goes to the controller, and results return through
 * PictureStreamListener (added in onResume, removed in onPause), the event bus, or the thumbnail
 * download listener. State passes between a request and its later result through fields such as
 * mTempMomentIdFor…, mSharePhotoList, shareType and the mAlbum… values. MyHandler applies
 * page-state refreshes, progress visibility, the tab indicator, album notices and share follow-ups
 * as queued messages.
 */
package com.nornevik.wp.activity.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.event.FileRefreshEvent;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadthumbnail.DownloadThumbnailMultithreading;
import com.nornevik.android.library.legacy.downloadthumbnail.ThumbnailDownloadListener;
import com.nornevik.android.library.legacy.entity.albums.CoverInfo;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.event.DeleteMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetMomentListEvent;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent.AlbumsPic;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.print.controller.PrintPictureController;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.cloud.log.Log;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.BaseHandler;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ImagePreview;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.PictureStreamGuide;
import com.nornevik.wp.activity.ShareTemplateActivity;
import com.nornevik.wp.activity.SharedFileOrDir;
import com.nornevik.wp.activity.UploadLocalAlbumToAlbum;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource;
import com.nornevik.wp.activity.adapter.StickyGridAdapter;
import com.nornevik.wp.activity.adapter.StickyGridAdapter.PictureStreamInfo;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment.AlbumInfo;
import com.nornevik.wp.activity.fragment.dialog.EditTextDialog;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ShareTemplateDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.file.FileDownloadAlert;
import com.nornevik.wp.print.PrintListActivity;
import com.nornevik.wp.print.BranetecWorker;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.transport.TransportToast;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.view.dialog.DialogId;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * picture main page, include picture stream and albums
 */
public class NewPictureMain extends FragmentBase implements View.OnClickListener,
		PictureStreamFragment.Callbacks, RenameDialogFragment.Callback,
		AddtoAlbumDialogFragment.Callback, MainActivity.OnActionBarChange,
		MainActivity.IKeyPressListener, ShareDialogFragment.Callback,
		ShareTemplateDialogFragment.Callback, EditTextDialog.CallBack,
		ThumbnailDownloadListener, MainActivity.SlidingMenuStateCallback {

	private static final boolean DEBUG = false;

	private static final String TAG = "PictureMain";
	/**
	 * Pane tags for transToView, compared case-insensitively; they differ from the
	 * child-fragment-manager tags "pictureFragment" and "mAlbumsFragment" used in initView.
	 */
	private static final String PictureFragment_TAG = "PictureFragment";
	private static final String AlbumGrid_TAG = "AlbumGrid";
	/**
	 * Bundle key under which the active tab id survives recreation; onViewCreated restores it
	 * before initView picks the first pane.
	 */
	private static final String STATE_ACTIVATED_TAB_ID = "activated_tab_id";
	/**
	 * Values kept in mActivatedTabId; initView treats any non-null id other than "0" as the album
	 * tab.
	 */
	private static final String TAB_PIC_STREAM_ID = "0";
	private static final String TAB_ALBUM_ID = "1";
	/**
	 * Action string handed to EditTextDialog so onEditTextDialogCallBack can tell its own dialog's
	 * result from others.
	 */
	private static final String DIALOG_ACTION_PHOTO_TO_ALBUM = "dialog_photo_to_album";

	/**
	 * Request code of the share guide; onActivityResult starts the print guide only for this code
	 * with RESULT_OK.
	 */
	private static final int REQUEST_CODE_GUIDE = 1001;
	/**
	 * Set in onPause so the next onResume refreshes the page state exactly once.
	 */
	private boolean mComeBack = false;

	private MomentPhotoDataSource mDataSource;

	private View mTabHost; // top bar
	private ImageView mBtnEdit, mBtnCreateNewAlbum;
	private View mHasTab, mNoTab;
	private AlbumsGrid mAlbumsFragment;
	private Button picBtn, albumBtn;
	private ImageView mIvCurrTabSign;

	private View mFlPics; // picture fragment layout
	private View mFlAlbs; // album fragment layout
	private View mFlAll;
	private View mProgressView;
	private ImageView mReadyImage;
	// auto_upload_setting view
	private LinearLayout mLinearAutoUploadSetting, mLinearEmptyAlbum,
			mLinearPictureReadying;
	private Button mBtnCamera, mBtnAutouploadSetting;
	private ImageView mImage;
	/**
	 * True only until the first onResume shows the progress view; refreshLoadUI hides it again
	 * through MyHandler.showProgress(false).
	 */
	private boolean isProgress = true;
	private UserInfoPreference mUserInfoPref;
	private PictureStreamFragment pictureFragment;
	/**
	 * Null until restored or set by transToView, then "0" or "1"; onRenameDialogClick and
	 * addAlbumAndAddPhotoCallBack call equalsIgnoreCase on it directly.
	 */
	private String mActivatedTabId;
	private EditModeCallBack mEditModeCallBack;
	private StickyGridAdapter mAdapter;
	/**
	 * Non-null exactly while the edit action mode is active: assigned in onCreateActionMode and
	 * cleared in onDestroyActionMode, which is what isInSelectionMode tests.
	 */
	private ActionMode mActionMode;
	/**
	 * Found inside the action mode's menu view, so this and mBtnSharePhoto stay null until the
	 * first edit mode is created; refreshButton dereferences both.
	 */
	private ImageView mBtnAddToAlbum;

	private ImageView mBtnSharePhoto;

	private MyHandler mHandler;
	private PictureStreamListener mPictureStreamListener;

	/**
	 * A negative value makes add-to-album work on the adapter's selection; any other value is
	 * passed as a moment id whose photos are used. The action-bar buttons set -1 and the moment
	 * context menu sets the moment id.
	 */
	private long mTempMomentIdForAddPhotoToAlbum;
	/**
	 * Same convention for sharing, except that sharePhotosLink sends nothing when the value is
	 * exactly 0 (the field default) and shows the failure toast instead.
	 */
	private long mTempMomentIdForSharePhoto;

	/**
	 * At most one favorite toast is kept; showFavoriteToast dismisses a still-showing one before
	 * building the next.
	 */
	private SuperCardToast mFavoriteToast;
	/**
	 * mAlbumCount, mAlbumName and mAlbumId describe a pending album notice; HANDLE_ADD_ALBUM shows
	 * it only when mAlbumId is non-zero and then resets all three.
	 */
	private int mAlbumCount;
	private String mAlbumName;
	private long mAlbumId;

	/**
	 * Forwarded with the album notice to showPicCheck and reset to 0 and null after each notice.
	 */
	private int albumIsShare;
	private String albumShareKey;

	/**
	 * Name typed when creating an album from the album tab; addAlbumAndAddPhotoCallBack passes it
	 * to the upload screen once the album exists.
	 */
	private String localUploadAlbumName;
	/**
	 * True while bindAlbumsData waits for albums; getAlbumListCallBack only reloads or falls back
	 * to the rename dialog while it is set, and every finishing path clears it.
	 */
	private boolean isGetAlbumsCallBack = false;

	/**
	 * Share kinds stored in shareType: HANDLER_SHOW_DIALOG acts on COPY_SHARE and EMAIL_SHARE,
	 * while ELSE_SHARE takes the thumbnail-download path instead of a link request.
	 */
	private static final int EMAIL_SHARE = 1;
	private static final int ELSE_SHARE = 2;
	private static final int COPY_SHARE = 0;
	/**
	 * Target app chosen in the share dialog, kept until a thumbnail download finishes in
	 * DownloadThmbnail.
	 */
	ResolveInfo resolveInfo;

	/**
	 * Set by the template dialog so sharePhotosLink sends mShareTemplateId and sharePhotosCallBack
	 * opens the template screen; cleared when that callback arrives.
	 */
	private boolean mIshareTemplate = false;
	private int mShareTemplateId;
	/**
	 * Set when the favorite toast's button is tapped; if still true when
	 * addAlbumAndAddPhotoCallBack succeeds on the stream tab, the new album is shared. The
	 * edit-text dialog result and a cancelled rename dialog clear it.
	 */
	private boolean isShareAlbum = false;
	/**
	 * Non-null while a print save runs, which blocks a second one; onDestroy cancels it.
	 */
	private SavePrintPhotosTask mSavePrintPhotosTask;
	/**
	 * Lets onGetFirstMomentPhotos try the multi-select guide only once per fragment instance.
	 */
	private boolean mShowMultiSelectGuide = true;

	/**
	 * Filled by BindDataTask: element 0 is always the "new album" placeholder, then one entry per
	 * local album, so a size of 1 means no albums exist yet.
	 */
	private ArrayList<AlbumInfo> mAlbums = new ArrayList<AlbumInfo>();
	/**
	 * Result of the last successful photo share; sharePhotosCallBack clears it before storing a
	 * new one, and the copy, email and create-album paths read its key, cover and album id.
	 */
	SharePhotosList mSharePhotoList;
	/**
	 * Set when an email share is dispatched; the next onResume then shows the create-album toast
	 * once.
	 */
	private boolean isShowToast = false;
	/**
	 * Lets onHeaderCheckBoxClick show the share guide at most once per instance.
	 */
	private boolean mIsShowShareAndPrintGuide = true;
	/**
	 * Until true, refreshLoadUI shows the content panes regardless of photo count; a successful
	 * moment list or changedMainActivityTab sets it.
	 */
	private boolean mIsNetworkLoadDone = false; // 网络是否已经返回

	/**
	 * Message codes handled by MyHandler.handleMessage.
	 */
	private static final int HANDLER_PROGRESS = 13;
	private static final int HANDLE_TAB_CHANGE = 5;
	private static final int HANDLE_ADD_ALBUM = 9;
	private static final int HANDLE_SHOW_STATE = 1;
	private static final int HANDLER_SHOW_DIALOG = 15;

	/**
	 * showMultiSelectGuide and showShareAndPrintGuide read this and mIsSlidingMenuOpen before
	 * launching a guide screen.
	 */
	private boolean mIsPaused; // 当前activity是否onPause了
	private boolean mIsSlidingMenuOpen; // 侧边栏是否被打开了

	/**
	 * Inflates the custom action bar with the tab buttons, edit button and create-album button,
	 * all routed to onClick. It is called lazily from onResume or getActionBarView, whichever runs
	 * first, and guarded by the mTabHost null check. Both toolbar groups start visible until
	 * refreshLoadUI picks one.
	 */
	private void initActionBar() {
		mTabHost =
				LayoutInflater.from(NorneVikApp.getInstance()).inflate(
						R.layout.kb_album_acionbar, null);
		mBtnEdit = (ImageView) UiUtilities.getView(mTabHost, R.id.btn_edit);
		mBtnCreateNewAlbum =
				(ImageView) UiUtilities.getView(mTabHost,
						R.id.btn_create_new_album);
		mBtnCreateNewAlbum.setOnClickListener(this);
		mBtnEdit.setOnClickListener(this);
		picBtn = (Button) UiUtilities.getView(mTabHost, R.id.btn_pic);
		albumBtn = (Button) UiUtilities.getView(mTabHost, R.id.btn_album);
		picBtn.setOnClickListener(this);
		albumBtn.setOnClickListener(this);
		mTabHost.setVisibility(View.VISIBLE);
		mIvCurrTabSign =
				(ImageView) UiUtilities.getView(mTabHost, R.id.iv_tab_selectsign);
		mHasTab = UiUtilities.getView(mTabHost, R.id.rl_toolbars);
		mNoTab = UiUtilities.getView(mTabHost, R.id.ll_toolbar);
		mHasTab.setVisibility(View.VISIBLE);
		mNoTab.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates the handler and controller listener once per instance, before onResume registers the
	 * listener. The thumbnail listener is added here and removed in onDestroy, so it spans the
	 * whole lifetime rather than just the resumed period. The print controller and worker
	 * singletons are obtained without keeping the references.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfoPref =
				NornevikAppRuntime.getInstance().getUserInfoPreference();
		mHandler = new MyHandler(getActivity());
		mPictureStreamListener = new PictureStreamListener();
		mDataSource = MomentPhotoDataSource.getInstance();
		PrintPictureController.getInstance();

		DownloadThumbnailMultithreading.getInstance().addListener(this);
		BranetecWorker.getInstance();
	}

	/**
	 * The host must be a MainActivity, because of the cast; it then reports sliding-menu changes
	 * to the onSlidingMenu… methods.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		activity.setSlidingMenuStateCallback(this);
	}

	/**
	 * Saves the tab id, which may be null if transToView never ran; restore then reads null back
	 * and initView falls back to the stream.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_ACTIVATED_TAB_ID, mActivatedTabId);
	}

	/**
	 * Called from onViewCreated before initView so a restored tab decides which pane is shown
	 * first.
	 */
	private void onReStoreInstanceState(Bundle savedInstanceState) {
		if (null == savedInstanceState) {
			return;
		}
		if (savedInstanceState.containsKey(STATE_ACTIVATED_TAB_ID)) {
			mActivatedTabId =
					savedInstanceState.getString(STATE_ACTIVATED_TAB_ID);
		}

	}

	/**
	 * Registers the bus, makes sure the action bar exists, adds the controller listener, and
	 * refreshes page state when returning from a pause. mProgressView is already set here because
	 * initView runs in onViewCreated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mIsPaused = false;
		EventBus.getInstance().register(this);
		if (mTabHost == null) {
			initActionBar();
		}

		NornevikController.getInstance().addListener(mPictureStreamListener);
		if (mComeBack) {
			mComeBack = false;
			refreshViewState();
		}

		if (isProgress) {
			mProgressView.setVisibility(View.VISIBLE);
			isProgress = false;
		}

		// Shows the create-album toast after returning from the email share screen started in the
		// HANDLER_SHOW_DIALOG path.
		if (isShowToast) {
			showFavoriteToast(getString(R.string.shared_photos_create_album));
			isShowToast = false;
		}
	}

	/**
	 * Unregisters the bus and the controller listener, so delete, share and album results that
	 * arrive while paused are not handled here; mComeBack makes the next onResume refresh.
	 */
	@Override
	public void onPause() {
		mIsPaused = true;
		EventBus.getInstance().unregister(this);
		mComeBack = true;

		NornevikController.getInstance().removeListener(mPictureStreamListener);
		super.onPause();
	}

	/**
	 * Ending the action mode here clears the selection through onDestroyActionMode and hides
	 * mFlAll; the next refreshLoadUI decides its visibility again.
	 */
	@Override
	public void onStop() {
		if (null != mActionMode) {
			mActionMode.finish();
			UiUtilities.setVisibilitySafe(mFlAll, View.GONE);
		}
		super.onStop();
	}

	/**
	 * cancel(true) may interrupt the print save, and a cancelled AsyncTask skips onPostExecute, so
	 * the print list screen is not opened.
	 */
	@Override
	public void onDestroy() {
		DownloadThumbnailMultithreading.getInstance().removeListener(this);
		if (mSavePrintPhotosTask != null) {
			mSavePrintPhotosTask.cancel(true);
			mSavePrintPhotosTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Only inflates the layout; view lookups and child fragments are handled in initView, called
	 * from onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.kanboxalbum, container, false);
	}

	/**
	 * Builds the page: it loads two placeholder images, looks up the state panels, picks the first
	 * pane, then attaches the child fragments. Some views are looked up through the activity and
	 * some through this fragment's view.
	 */
	private void initView() {
		final int width = Nornevik.getInstance().getScreentWidth();
		mReadyImage =
				(ImageView) UiUtilities.getView(getView(),
						R.id.iv_reading_img);
		// Cached under a fixed key; if decoding at half screen width (e.g. 360 px for a 720 px
		// screen) fails, the whole bitmap cache is cleared and decoding is tried once more. If it
		// still fails, the image is left unset.
		Bitmap sReadyImg =
				LruBitmapCache.getInstance().get("readyimage", 0, 0);
		if (null == sReadyImg) {
			sReadyImg =
					Common.decodeResources(getResources(),
							R.drawable.kb_picture_readying_img, width / 2);
			if (null == sReadyImg) {
				LruBitmapCache.getInstance().clean();
				sReadyImg =
						Common.decodeResources(getResources(),
								R.drawable.kb_picture_readying_img, width / 2);
			}
		}

		if (sReadyImg != null) {
			LruBitmapCache.getInstance().put("readyimage", sReadyImg);
			mReadyImage.setImageBitmap(sReadyImg);
		}

		mProgressView = UiUtil.getView(getView(), R.id.customProgressBar);
		mLinearAutoUploadSetting =
				(LinearLayout) UiUtilities.getView(getActivity(),
						R.id.auto_upload_setting);
		mLinearEmptyAlbum =
				(LinearLayout) UiUtilities.getView(getActivity(),
						R.id.lin_empty_album);
		mLinearPictureReadying =
				(LinearLayout) UiUtilities.getView(getActivity(),
						R.id.lin_picture_readying);
		mBtnCamera =
				(Button) UiUtilities.getView(getActivity(),
						R.id.btn_camare);
		mBtnAutouploadSetting =
				(Button) UiUtilities
						.getView(getActivity(), R.id.btn_complement);
		mBtnAutouploadSetting =
				(Button) UiUtilities.getView(getView(),
						R.id.btn_complement);
		mBtnCamera.setOnClickListener(this);
		mBtnAutouploadSetting.setOnClickListener(this);
		mImage =
				(ImageView) UiUtilities.getView(getView(),
						R.id.iv_autoupload_image);

		// The width is the full screen, and the height is width minus two 18 dp margins plus 11
		// dp; on a 720 px screen where dip2px gives 36 and 22, that is 720 − 72 + 22 = 670 px.
		final RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(width, width
						- Common.dip2px(getActivity(), 18) * 2
						+ Common.dip2px(getActivity(), 11));
		mImage.setLayoutParams(params);
		mImage.setPadding(Common.dip2px(getActivity(), 18), Common.dip2px(
				getActivity(), 11), Common.dip2px(getActivity(), 18), 0);
		Bitmap sImg =
				LruBitmapCache.getInstance().get("autouploadsetting", 0, 0);
		if (null == sImg) {
			sImg =
					Common.decodeResources(getResources(),
							R.drawable.kb_autoupload_setting_img, width / 2);
			if (null == sImg) {
				LruBitmapCache.getInstance().clean();
				sImg =
						Common.decodeResources(getResources(),
								R.drawable.kb_autoupload_setting_img, width / 2);
			}
		}

		if (sImg != null) {
			LruBitmapCache.getInstance().put("autouploadsetting", sImg);
			mImage.setImageBitmap(sImg);
		}

		mFlPics =
				UiUtilities.getView(getActivity(), R.id.fl_pics);
		mFlAlbs =
				UiUtilities.getView(getActivity(), R.id.fl_albs);
		mFlAll =
				UiUtilities.getView(getActivity(), R.id.fl_all);
		mFlAll.setVisibility(View.GONE);

		// A restored "0" or no saved id shows the stream; any other id shows the albums.
		// pictureFragment may still be null at this point, in which case transToView skips its
		// refreshView.
		if (mActivatedTabId != null) {
			if (mActivatedTabId.equalsIgnoreCase(TAB_PIC_STREAM_ID)) {
				transToView(PictureFragment_TAG);
			} else {
				transToView(AlbumGrid_TAG);
			}
		} else {
			transToView(PictureFragment_TAG);
		}
		// Child fragments are looked up by tag so a recreated view reuses them. Detach followed by
		// attach makes an existing fragment rebuild its view inside the new layout, and new ones
		// are added otherwise.
		FragmentManager fm = getChildFragmentManager();
		pictureFragment =
				(PictureStreamFragment) fm
						.findFragmentByTag("pictureFragment");
		mAlbumsFragment =
				(AlbumsGrid) fm.findFragmentByTag("mAlbumsFragment");
		FragmentTransaction ft = fm.beginTransaction();

		if (pictureFragment == null) {
			pictureFragment = PictureStreamFragment.newInstance(this);
			ft.add(R.id.fl_pics, pictureFragment, "pictureFragment");
		} else {
			ft.detach(pictureFragment);
			ft.attach(pictureFragment);
		}

		if (mAlbumsFragment == null) {
			mAlbumsFragment = new AlbumsGrid();
			ft.add(R.id.fl_albs, mAlbumsFragment, "mAlbumsFragment");
		} else {
			ft.detach(mAlbumsFragment);
			ft.attach(mAlbumsFragment);
		}

		// commit is asynchronous, so the child fragments get their views after this method
		// returns.
		ft.commit();
	}

	/**
	 * Switches the visible pane, records the tab id, posts a statistics event and restyles the tab
	 * buttons. A tag other than the two known ones changes no pane and only reapplies the buttons
	 * for the current id.
	 */
	private void transToView(final String tag) {
		if (tag.equalsIgnoreCase(PictureFragment_TAG)) {
			mActivatedTabId = TAB_PIC_STREAM_ID;
			mFlPics.setVisibility(View.VISIBLE);
			mFlAlbs.setVisibility(View.GONE);
			if (pictureFragment != null) {
				pictureFragment.refreshView();
			}
			Statistics.getInstance().setEvent("E26");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
		}

		if (tag.equalsIgnoreCase(AlbumGrid_TAG)) {
			mActivatedTabId = TAB_ALBUM_ID;
			mFlPics.setVisibility(View.GONE);
			mFlAlbs.setVisibility(View.VISIBLE);
			Statistics.getInstance().setEvent("E27");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
		}

		// The tab buttons may not exist yet, because the action bar is inflated lazily, hence the
		// null checks and setVisibilitySafe.
		if (mActivatedTabId.equalsIgnoreCase(TAB_PIC_STREAM_ID)) {
			if (picBtn != null && albumBtn != null) {
				refreshPictureTabButton(picBtn, albumBtn);
			}
			UiUtilities.setVisibilitySafe(mBtnEdit, View.VISIBLE);
			UiUtilities.setVisibilitySafe(mBtnCreateNewAlbum,
					View.INVISIBLE);
		} else {
			if (picBtn != null && albumBtn != null) {
				refreshAlbumTabButton(picBtn, albumBtn);
			}
			UiUtilities.setVisibilitySafe(mBtnEdit, View.INVISIBLE);
			UiUtilities.setVisibilitySafe(mBtnCreateNewAlbum,
					View.VISIBLE);
			if (mAlbumsFragment != null) {
				// Calls the album fragment's onResume directly so its content is refreshed each
				// time the album tab is shown.
				mAlbumsFragment.onResume();
			}
		}

	}

	/**
	 * Only stores the id; it has no visible effect until initView or transToView reads it.
	 */
	public void setActivatedTabId(String activatedTabId) {
		mActivatedTabId = activatedTabId;
	}

	/**
	 * Horizontal translation from x1 to x2 over 300 ms; setFillAfter keeps the indicator at x2
	 * after the animation ends.
	 */
	private Animation getAnimation(int x1, int x2) {
		Animation animation = new TranslateAnimation(x1, x2, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * Slides the indicator from the 74 dp offset back to 0 and highlights the stream button;
	 * refreshAlbumTabButton does the reverse move.
	 */
	private void refreshPictureTabButton(final Button pic, final Button album) {
		mIvCurrTabSign.startAnimation(getAnimation(
				Common.dip2px(getActivity(), 74), 0));
		pic.setTextColor(getResources().getColor(
				R.color.kb_color_pic_pressed));
		album.setTextColor(getResources().getColor(
				R.color.kb_color_pic_normal));
	}

	private void refreshAlbumTabButton(final Button pic, final Button album) {
		mIvCurrTabSign.startAnimation(getAnimation(0,
				Common.dip2px(getActivity(), 74)));
		album.setTextColor(getResources().getColor(
				R.color.kb_color_pic_pressed));
		pic.setTextColor(getResources().getColor(
				R.color.kb_color_pic_normal));
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Restore comes before initView because initView reads mActivatedTabId to choose the pane.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (null != savedInstanceState) {
			onReStoreInstanceState(savedInstanceState);
		}
		initView();
	}

	public boolean isInSelectionMode() {
		return mActionMode != null;
	}

	/**
	 * If a mode is active, invalidate re-runs onPrepareActionMode. Otherwise startActionMode calls
	 * onCreateActionMode before returning, which sets mActionMode for MainActivity and creates the
	 * buttons refreshButton needs. When no mode is active, a call from ScreenRotate or
	 * onItemSelected also starts one.
	 */
	private void updateSelectionModeView() {
		if (isInSelectionMode()) {
			mActionMode.invalidate();
		} else {
			mEditModeCallBack = new EditModeCallBack();
			long startTime = System.currentTimeMillis();
			getSherlockActivity().startActionMode(mEditModeCallBack);
			long endTime = System.currentTimeMillis();
			Log.debug(TAG, "EditModeTime = " + (endTime - startTime));
			((MainActivity) getActivity()).setPictureMainMode(mActionMode);
		}

		refreshButton();
	}

	/**
	 * Shows progress, then loads local albums with BindDataTask(true), which either opens the
	 * add-to-album dialog or asks the server first. For selection-based adds, the button's
	 * clickable flag serves as a 500 ms debounce: a tap while it is disabled returns after the
	 * progress dialog is shown, and a delayed runnable re-enables it on the UI thread.
	 */
	private void bindAlbumsData() {
		showProgressDialog(R.string.msg_get_albums);
		if (null != mBtnAddToAlbum && mBtnAddToAlbum.getVisibility() == View.VISIBLE
				&& mTempMomentIdForAddPhotoToAlbum < 0) {
			if (!mBtnAddToAlbum.isClickable()) {
				return;
			} else {
				mBtnAddToAlbum.setClickable(false);
			}
		}

		// Set before the task starts so a getAlbumListCallBack triggered by it is recognised.
		isGetAlbumsCallBack = true;
		BindDataTask bindDataTask = new BindDataTask(true);
		bindDataTask.execute();
		if (null != mBtnAddToAlbum && mBtnAddToAlbum.getVisibility() == View.VISIBLE
				&& mTempMomentIdForAddPhotoToAlbum < 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBtnAddToAlbum.setClickable(true);
						}
					});
				}
			}, 500);
		}

	}

	/**
	 * Same 500 ms clickable debounce as bindAlbumsData, applied to the share button, around the
	 * link request in sharePhotosLink.
	 */
	private void sharePicture() {
		showProgressDialog(0);
		if (null != mBtnSharePhoto && mTempMomentIdForSharePhoto < 0) {
			if (!mBtnSharePhoto.isClickable()) {
				return;
			} else {
				mBtnSharePhoto.setClickable(false);
			}
		}
		sharePhotosLink();
		if (null != mBtnSharePhoto && mTempMomentIdForSharePhoto < 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Posted via the handler, then hopped to the UI thread. getActivity() is null
					// if the fragment detaches within the 500 ms, and the re-enable is then skipped.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBtnSharePhoto.setClickable(true);
						}
					});
				}
			}, 500);
		}

	}

	/**
	 * Builds the photo id list for a share-link request. A positive moment id reads that moment's
	 * rows, a negative one uses the adapter's selected keys, and 0 uses neither. A non-empty list
	 * is sent, with mShareTemplateId when a template was chosen; the answer arrives in
	 * sharePhotosCallBack.
	 */
	private void sharePhotosLink() {
		ArrayList<String> photoIdList = null;
		if (mTempMomentIdForSharePhoto > 0) {
			ArrayList<Object> photoList =
					mDataSource.getMomentPhotoList(mTempMomentIdForSharePhoto);
			if (null != photoList && photoList.size() > 0) {
				photoIdList = new ArrayList<String>();
				for (int i = 0; i < photoList.size(); i++) {
					Object[] photo = (Object[]) photoList.get(i);
					// Each moment row is an Object[] indexed by PhotoProperty ordinals; the photo
					// id is turned into a String for the request.
					photoIdList.add(String.valueOf(photo[MomentPhotoDataSource.PhotoProperty.PHOTO_ID.ordinal()]));
				}
			} else
				showToast(R.string.share_photo_to_tv_fail);
		} else if (mTempMomentIdForSharePhoto < 0) {
			photoIdList =
					CommonUtil.transLongHashSetToArrayList(mAdapter
							.getSelectionItems().keySet());
		}
		if (null != photoIdList && photoIdList.size() > 0) {
			if (mIshareTemplate) {
				NornevikController.getInstance().sharePhotos(
						mUserInfoPref.getUserInfo().getUid(),
						mUserInfoPref.getUserInfo().getSid(), photoIdList,
						mShareTemplateId);
			} else {
				NornevikController.getInstance().sharePhotos(
						mUserInfoPref.getUserInfo().getUid(),
						mUserInfoPref.getUserInfo().getSid(), photoIdList);
			}
		} else {
			showToast(R.string.share_photo_to_tv_fail);
		}

	}

	/**
	 * Returns false so MainActivity does not treat any key as consumed by this fragment.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Dispatches every click registered with this fragment: tab buttons, edit, create album,
	 * auto-backup prompt, camera, and the two action-mode buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pic:
			transToView(PictureFragment_TAG);
			break;
		case R.id.btn_album:
			transToView(AlbumGrid_TAG);
			break;
		case R.id.btn_edit:
			// The album tab button is disabled while edit mode starts, so a tab switch cannot run
			// in the middle of it; the elapsed time is logged.
			albumBtn.setClickable(false);
			long startTime = System.currentTimeMillis();
			updateSelectionModeView();
			long endTime = System.currentTimeMillis();
			Log.debug(TAG, "clickTime= " + (endTime - startTime));
			albumBtn.setClickable(true);
			break;
		case R.id.btn_create_new_album:
			showRenameDialog();
			break;
		// Turns auto backup on and then refreshes, so refreshLoadUI leaves the auto-upload prompt
		// branch.
		case R.id.btn_complement:
			AutoUploadUtil.openAutoBackup(false);
			refreshViewState();
			break;
		case R.id.btn_share_picture:
			// -1 marks a selection share. One selected photo opens the app-choice dialog, more
			// than one opens the template dialog, and none does nothing.
			mTempMomentIdForSharePhoto = -1;
			if (mAdapter.getSelectedCount() == 1) {
				showShareDialog();
			} else if (mAdapter.getSelectedCount() > 1) {
				ShareTemplateDialog();
			}
			break;
		case R.id.btn_add_to_album:
			// -1 marks a selection add; the album lookup starts only when something is selected.
			mTempMomentIdForAddPhotoToAlbum = -1;
			if (mAdapter.getSelectedCount() > 0) {
				Statistics.getInstance().setEvent("E29");
				Statistics.getInstance().setHappened_at(System.currentTimeMillis());
				Statistics.getInstance().asyncPostTrackData();
				bindAlbumsData();
			}
			break;
		case R.id.btn_camare:
			takePhoto();
			break;

		default:
			break;
		}

	}

	public void showShareDialog() {

		ShareDialogFragment sFragment =
				ShareDialogFragment.newInstance(getActivity().getResources()
						.getString(R.string.operation_photoshare), getTag(), 0, "image");
		sFragment.show(getSherlockActivity().getSupportFragmentManager(), "shareDialog");
	}

	public void ShareTemplateDialog() {
		ShareTemplateDialogFragment sFragment =
				ShareTemplateDialogFragment.newInstance(getTag());
		sFragment.show(getSherlockActivity().getSupportFragmentManager(),
				"shareTemplateDialog");
	}

	/**
	 * Entries of type MyResolveInfo are matched by title against the localized copy-link and email
	 * strings; those two first request a share link through sharePicture and finish in
	 * HANDLER_SHOW_DIALOG. Every other entry stores the chosen app and starts thumbnail downloads;
	 * DownloadThmbnail then shares the picture file itself.
	 */
	@Override
	public void onShareDialogClick(DialogInterface dialog, int which,
			int selectedFileIndex, List<ResolveInfo> afterFilter,
			boolean isShareLink) {
		if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
			if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which))
					.getTitle().equals(getString(R.string.operation_copy_link))) {
				shareType = COPY_SHARE;
				sharePicture();
			} else if (((ShareDialogFragment.MyResolveInfo) afterFilter
					.get(which)).getTitle().equals(
					getString(R.string.operation_emailshare))) {
				shareType = EMAIL_SHARE;
				isShowToast = false;
				sharePicture();
			} else {
				shareType = ELSE_SHARE;
				resolveInfo = afterFilter.get(which);
				isShowToast = false;
				sendshareLink();
			}

		} else {
			shareType = ELSE_SHARE;
			resolveInfo = afterFilter.get(which);
			isShowToast = false;
			sendshareLink();
		}

	}

	/**
	 * The template flag and id must be set before sharePicture, because sharePhotosLink reads them
	 * to choose the request.
	 */
	@Override
	public void ShareTemplateDialogClick(DialogInterface dialog,
			int shareTemplateId) {
		mIshareTemplate = true;
		mShareTemplateId = shareTemplateId;
		sharePicture();
	}

	/**
	 * Collects what the email share screen needs: the cover file's ids and path, the login name up
	 * to '@' (e.g. "name@host" gives "name"), and the URL built from the share key. It also counts
	 * the selection or the moment's photos. Nothing happens for a null cover, and mSharePhotoList
	 * must be non-null; the handler checks this before calling.
	 */
	private void shareFile(CoverInfo coverInfo, final int dialogId) {
		if (coverInfo != null) {
			final String gcid = coverInfo.getGcid();
			final int fileHostId = coverInfo.getHostid();
			final String filePath = coverInfo.getPath();
			String loginName = mUserInfoPref.getUserInfo().getloginName();
			String myEmail;
			if (loginName.contains("@")) {
				myEmail = loginName.substring(0, loginName.indexOf('@'));
			} else {
				myEmail = loginName;
			}
			String shareUrl =
					com.nornevik.wp.util.Common.makeUrlByShareKey(mSharePhotoList.getShareKey());
			// This local shareType shadows the field and is passed as 0, together with platform id
			// 1 and the album name "not_album".
			int shareType = 0;
			int shareCount = 0;
			if (mTempMomentIdForSharePhoto < 0) {
				shareCount = mAdapter.getSelectedCount();
			} else {
				ArrayList<Object> photoList =
						mDataSource
								.getMomentPhotoList(mTempMomentIdForSharePhoto);
				if (null != photoList) {
					shareCount = photoList.size();
				}
			}
			String albumName = "not_album";

			int platformId = 1;

			SharedFileOrDir.actionSharedFileOrDir(platformId, getActivity(), dialogId, gcid,
					fileHostId, filePath, myEmail, shareUrl, shareType, shareCount,
					albumName);
		}
	}

	/**
	 * Shows a 5-second card toast whose button opens the create-album dialog and marks
	 * isShareAlbum, so the shared photos can become a named album. Any toast still showing is
	 * dismissed first.
	 */
	private void showFavoriteToast(String msg) {
		if (null != mFavoriteToast && mFavoriteToast.getView() != null
				&& mFavoriteToast.isShowing()) {
			mFavoriteToast.dismissImmediately();
		}
		mFavoriteToast =
				new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
		mFavoriteToast.setOnClickWrapper(new com.github.johnpersano.supertoasts.util.OnClickWrapper("mFavoriteToast",
                new SuperToast.OnClickListener() {

			@Override
			public void onClick(View v, android.os.Parcelable token) {
				mFavoriteToast.dismissImmediately();

				createSetPhotoToAlbumDialog();
				isShareAlbum = true;

			}
		}));
		mFavoriteToast.setDuration(5 * 1000);
		mFavoriteToast
				.setText(msg);
		mFavoriteToast.setButtonText(getString(R.string.create_album));
		mFavoriteToast.setTextSize(14);
		mFavoriteToast.setButtonTextSize(14);
		mFavoriteToast.show();
	}

	/**
	 * The album id from the last share result is used as the dialog's fragment tag;
	 * setPhotoToAlbum reads the same id again when the name comes back.
	 */
	public void createSetPhotoToAlbumDialog() {
		String title = getString(R.string.create_new_album);
		String message = getString(R.string.new_album_hint);
		EditTextDialog
				.newInstance(title, message, DIALOG_ACTION_PHOTO_TO_ALBUM, this)
				.show(getFragmentManager(), mSharePhotoList.getAlbumId());
	}

	/**
	 * Reacts only to its own action and clears isShareAlbum for either button. On the positive
	 * button, a blank name or one whose last character is '.' is refused with a toast; "trip." is
	 * rejected, while "trip. " passes because the check looks at the untrimmed last character.
	 */
	@Override
	public void onEditTextDialogCallBack(DialogInterface dialog, int which,
			String content, String action) {
		if (action != null && action.equals(DIALOG_ACTION_PHOTO_TO_ALBUM)) {
			isShareAlbum = false;
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (content == null || content.trim().length() == 0
						|| "".equals(content.trim())) {
					showToast(R.string.message_make_dir_empty);
					return;
				} else {

					if (!(content == null || content.trim().length() <= 0 || "".equals(content.trim()))) {
						String sPoint = content.substring((content.length() - 1), content.length());
						if (".".endsWith(sPoint)) {
							showToast(R.string.kb_dir_invalid_named);
							return;
						}
					}
					setPhotoToAlbum(content);
				}

			}
		}
	}

	/**
	 * Turns the photos of the last share result into an album with the given name;
	 * setPhotosToAlbumCallBack reports the outcome.
	 */
	private void setPhotoToAlbum(final String albumName) {
		NornevikController.getInstance().setPhotosToAlbum(
				mUserInfoPref.getUserInfo().getUid(),
				mUserInfoPref.getUserInfo().getSid(),
				mSharePhotoList.getAlbumId(), albumName);
	}

	/**
	 * The base class handles the dialog first; only a confirmed delete-picture dialog starts the
	 * deletion.
	 */
	@Override
	public void onClick(DialogInterface dialog, int dialogId, int which) {
		super.onClick(dialog, dialogId, which);
		switch (dialogId) {
		case DialogId.DIALOG_DELETE_PICTRUE_STREAM:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				deletePicture();

			}
			break;

		default:
			break;
		}

	}

	/**
	 * A selection reported by the stream fragment starts edit mode, or refreshes it if already
	 * active.
	 */
	@Override
	public void onItemSelected(int position) {
		updateSelectionModeView();
	}

	/**
	 * The flag is read with a default of false, so the guide appears only after something has
	 * stored true under that key. The flag is cleared before the guide screen starts, so it shows
	 * at most once per stored true.
	 */
	public void showMultiSelectGuide() {
		if (mIsPaused || mIsSlidingMenuOpen) {
			// 当前activity已经被pause,或者侧边栏是在开启的状态,则直接表示引导已经看过了
			NornevikConfiguration kc =
					NornevikConfiguration.getInstance(getActivity());
			boolean isShow =
					kc.loadBooleanKey("multi_select_guide", false);
			if (isShow) {
				kc.saveBooleanKey("multi_select_guide",
						false);
				kc.commit();
			}
			return;
		}

		NornevikConfiguration kc =
				NornevikConfiguration.getInstance(getActivity());
		boolean isShow =
				kc.loadBooleanKey("multi_select_guide", false);
		if (isShow) {
			int actionBarHeight =
					((MainActivity) getActivity()).getSupportActionBar()
							.getHeight();
			kc.saveBooleanKey("multi_select_guide",
					false);
			kc.commit();
			Intent intent = new Intent();
			intent.setClass(getActivity(), PictureStreamGuide.class);
			intent.putExtra("actionBarHeight", actionBarHeight);
			intent.putExtra("guide_tips",
					getString(R.string.guide_multi_select_tips));
			intent.putExtra("right_offset", 10);
			startActivity(intent);
		}
	}

	/**
	 * Reads the flag with a default of true, so the guide shows the first time and the flag is
	 * then stored false. It is started for a result so onActivityResult can chain the print guide.
	 * The sliding_menu_open extra is always false here because an open menu returned earlier.
	 */
	public void showShareAndPrintGuide() {
		if (mIsPaused || mIsSlidingMenuOpen) {
			return;
		}

		final NornevikConfiguration kc =
				NornevikConfiguration.getInstance(getActivity());
		boolean isShow =
				kc.loadBooleanKey("share_print_guide",
						true);

		final int actionBarHeight =
				((MainActivity) getActivity()).getSupportActionBar().getHeight();
		if (isShow) {
			kc.saveBooleanKey("share_print_guide",
					false);
			kc.commit();
			Intent intent = new Intent();
			intent.setClass(getActivity(), PictureStreamGuide.class);
			intent.putExtra("actionBarHeight", actionBarHeight);
			intent.putExtra("guide_tips", getString(R.string.guide_share_tips));
			intent.putExtra("right_offset", 100);
			intent.putExtra("sliding_menu_open", mIsSlidingMenuOpen);
			startActivityForResult(intent, REQUEST_CODE_GUIDE);
		}
	}

	/**
	 * On an OK return from the share guide, launches the print guide with the same action-bar
	 * height and a right offset of 10 instead of 100.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_GUIDE && resultCode == Activity.RESULT_OK) {
			int actionBarHeight =
					((MainActivity) getActivity()).getSupportActionBar().getHeight();
			Intent intent = new Intent();
			intent.setClass(getActivity(), PictureStreamGuide.class);
			intent.putExtra("actionBarHeight", actionBarHeight);
			intent.putExtra("guide_tips", getString(R.string.guide_print_tips));
			intent.putExtra("right_offset", 10);
			startActivity(intent);
		}
	}

	/**
	 * In edit mode a tap adds the position to the selection, refreshes the title, menu items and
	 * buttons, and may show the share guide, which has its own once-only flag. Outside edit mode
	 * it opens the preview at that position when the adapter has an item there.
	 */
	@Override
	public void onItemClicked(int position, View itemView) {

		boolean isEditMode = mAdapter.isEditMode();
		if (isEditMode) {
			Statistics.getInstance().setEvent("E28");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			mAdapter.addSelectionItem(position);
			mEditModeCallBack.refreshTitle();
			mEditModeCallBack.refreshMenuItem();
			refreshButton();
			showShareAndPrintGuide();
		} else {

			Statistics.getInstance().setEvent("E37");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			PictureStreamInfo item =
					mAdapter.getItem(position);
			if (null != item) {
				ImagePreview.actionImagePreviewByPhotoStream(getActivity(), position);
			}
		}
	}

	/**
	 * Hands the current mAlbums list, placeholder first, to the dialog; the choice returns through
	 * onAddToAlbumDialogClick.
	 */
	private void showAddToAlbumDialog() {
		AddtoAlbumDialogFragment sFragment =
				AddtoAlbumDialogFragment.newInstance(getTag());
		sFragment.setAlbums(mAlbums);
		sFragment.show(getSherlockActivity().getSupportFragmentManager(),
				"addToAlbumDialog");
	}

	/**
	 * Runs on BindDataTask's background thread. A null cursor gives null, and a detached fragment
	 * closes the cursor and gives null. Otherwise it gives the placeholder entry followed by one
	 * entry per row, and it closes the cursor on every path where one was passed in.
	 */
	private ArrayList<AlbumInfo> converCursorToList(Cursor cursor) {
		if (null == cursor) {
			return null;
		}
		ArrayList<AlbumInfo> slist = new ArrayList<AlbumInfo>();
		AlbumInfo albumInfo = new AlbumInfo();
		if (null == getActivity()) {
			cursor.close();
			return null;
		}

		albumInfo.albumsName =
				getActivity().getResources().getString(
						R.string.title_new_album);
		slist.add(albumInfo);
		if (cursor.moveToFirst()) {
			do {
				AlbumsPic album = new AlbumsPic().restore(cursor);
				AlbumInfo info = AlbumInfo.getAlbumInfo(album);
				slist.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return slist;
	}

	/**
	 * Opens the new-album name dialog; onRenameDialogClick decides what the name is used for based
	 * on the active tab.
	 */
	private void showRenameDialog() {

		RenameDialogFragment sFragment =
				RenameDialogFragment.newInstance(getResources().getString(
						R.string.new_album_title), getResources().getString(
						R.string.new_album_hint), null, "", false, getTag());
		sFragment.show(getActivity().getSupportFragmentManager(), "renameDialog");
	}

	/**
	 * The confirmation comes back through onClick(DialogInterface, int, int) with the given dialog
	 * id.
	 */
	public void showDeleteDialog(int dialogId, Bundle args) {
		NornevikDialogFragment newFragment =
				NornevikDialogFragment.newInstance(dialogId, getTag());
		newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
	}

	/**
	 * Stores name, id and count for the notice HANDLE_ADD_ALBUM shows after addAlbumPhotoCallBack
	 * succeeds.
	 */
	@Override
	public void onAddToAlbumDialogClick(DialogInterface dialog, int which,
			long albumId, String albumName, int picsCount) {
		mAlbumName = albumName;
		mAlbumId = albumId;
		mAlbumCount = picsCount;
		addAlbumPhoto(albumId);
	}

	/**
	 * Sends the add request and ends edit mode without waiting for the result. The id list must be
	 * built before finish, because onDestroyActionMode clears the selection.
	 */
	private void addAlbumPhoto(long albumId, ArrayList<String> photoIdList) {
		NornevikController.getInstance().addAlbumPhoto(
				mUserInfoPref.getUserInfo().getUid(),
				mUserInfoPref.getUserInfo().getSid(), albumId, photoIdList);
		if (mActionMode != null) {
			mActionMode.finish();
		}

	}

	/**
	 * Chooses the selection when the temp id is negative; otherwise it uses the photos of that
	 * moment id and only toasts when the moment has none.
	 */
	private void addAlbumPhoto(long albumId) {
		ArrayList<String> photoIdList = null;
		if (mTempMomentIdForAddPhotoToAlbum < 0) {
			photoIdList =
					CommonUtil.transLongHashSetToArrayList(mAdapter
							.getSelectionItems().keySet());
			addAlbumPhoto(albumId, photoIdList);
		} else {
			ArrayList<Object> photoList =
					mDataSource
							.getMomentPhotoList(mTempMomentIdForAddPhotoToAlbum);
			if (null != photoList && photoList.size() > 0) {
				photoIdList = new ArrayList<String>();
				for (int i = 0; i < photoList.size(); i++) {
					Object[] photo = (Object[]) photoList.get(i);
					photoIdList.add(String.valueOf(photo[MomentPhotoDataSource.PhotoProperty.PHOTO_ID.ordinal()]));
				}
				addAlbumPhoto(albumId, photoIdList);
			} else {
				showToast("add moment photos to album error, there is no photo !!!");
			}
		}

	}

	/**
	 * Sends the selected ids as primitive longs and keeps edit mode open: onDeleteMomentPhotos
	 * reads the same selection to update the cache before finishing the mode.
	 */
	private void deletePicture() {
		showProgressDialog(R.string.message_progress_delete_picture_stream);
		TimelineController.getInstance(getActivity().getApplicationContext())
				.deleteMomentPhotos(
						CommonUtil.LongObjToPrimitives(mAdapter
								.getSelectionItems().keySet().toArray()));
	}

	/**
	 * The selection is captured in a final list because the action mode, and with it the
	 * selection, ends right away. The download alert may run the action later, and the captured
	 * list is what gets queued.
	 */
	private void downloadPics() {
		final List<FileModel> selectedItems =
				mAdapter.getSelectedItemsInFileModelList();
		if (null != selectedItems && selectedItems.size() > 0) {
			// 必要时先弹出下载提示
			FileDownloadAlert.showAlertIfNecessary(getFragmentManager(),
					new FileDownloadAlert.Actions() {
						@Override
						public void action() {
							TransportToast.showDownloadToast(getActivity(),
									selectedItems.size());
							DownloadManager.getInstance().addDownloadTask(selectedItems,
									"");
						}
					});
		} else {
			showToast(R.string.no_download_selected);
		}
		if (mActionMode != null) {
			mActionMode.finish();
		}

	}

	/**
	 * On the stream tab, a confirmed name creates an album filled with the selected or moment
	 * photos, and cancel clears isShareAlbum. On the album tab, it creates an empty album and
	 * remembers the name so the callback can open the upload screen.
	 */
	@Override
	public void onRenameDialogClick(DialogInterface dialog, int which,
			String content) {
		if (mActivatedTabId.equalsIgnoreCase(TAB_PIC_STREAM_ID)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mAlbumName = content;
				addAlbumAndAddPhoto(content);
			} else {
				isShareAlbum = false;
			}
		} else {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				localUploadAlbumName = content;
				showProgressDialog(R.string.progress_bar_global_hint);
				NornevikController.getInstance().addAlbumAndAddPhoto(
						mUserInfoPref.getUserInfo().getUid(),
						mUserInfoPref.getUserInfo().getSid(), content,
						new ArrayList<String>());
			}
		}

	}

	/**
	 * Resolves the photo ids like addAlbumPhoto, zeroes mAlbumCount for the later notice, and
	 * sends one create-and-fill request. Edit mode ends only when a request was actually sent;
	 * otherwise a toast reports the empty list.
	 */
	private void addAlbumAndAddPhoto(String content) {
		Statistics.getInstance().setEvent("E12");
		Statistics.getInstance().setHappened_at(System.currentTimeMillis());
		Statistics.getInstance().asyncPostTrackData();
		ArrayList<String> photoIdList = null;
		if (mTempMomentIdForAddPhotoToAlbum < 0) {
			photoIdList =
					CommonUtil.transLongHashSetToArrayList(mAdapter
							.getSelectionItems().keySet());
		} else {
			ArrayList<Object> photoList =
					mDataSource
							.getMomentPhotoList(mTempMomentIdForAddPhotoToAlbum);
			if (null != photoList && photoList.size() > 0) {
				photoIdList = new ArrayList<String>();
				for (int i = 0; i < photoList.size(); i++) {
					Object[] photo = (Object[]) photoList.get(i);
					photoIdList
							.add(String.valueOf(photo[MomentPhotoDataSource.PhotoProperty.PHOTO_ID.ordinal()]));
				}
			} else {
				showToast("add moment photos to album (new create album) error, there is no photo !!!");
			}
		}
		if (null != photoIdList && photoIdList.size() > 0) {
			mAlbumCount = 0;
			NornevikController.getInstance().addAlbumAndAddPhoto(
					mUserInfoPref.getUserInfo().getUid(),
					mUserInfoPref.getUserInfo().getSid(), content, photoIdList);
			if (mActionMode != null) {
				mActionMode.finish();
			}
		} else
			showToast("add moment photos to album (new create album) error, there is no photo !!!!!!!!!");
	}

	/**
	 * Needs an available SD card reporting at least 1024·1024·4 = 4194304 of free space; otherwise
	 * it shows a toast or dialog 10009. It launches the first activity that handles
	 * ACTION_IMAGE_CAPTURE by class name with ACTION_VIEW, so no photo result comes back. Any
	 * exception is only logged.
	 */
	private void takePhoto() {

		if (!Common.isSDCardAvailable()) { //手机卡不存在
			this.showToast(R.string.sdcard_err);
		} else if (Common.getSDCardAvailableSpace() < 1024 * 1024 * 4) { //手机卡空间不足
			this.showDialog(10009, null);
		} else { // 可以拍照
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				List<ResolveInfo> list =
						getActivity().getPackageManager().queryIntentActivities(intent, 0);
				if (list.size() > 0) {
					ResolveInfo sinfo = list.get(0);
					Intent openCamare =
							new Intent(Intent.ACTION_VIEW);
					openCamare.setClassName(sinfo.activityInfo.packageName, sinfo.activityInfo.name);
					this.startActivity(openCamare);

				} else {
					showToast(R.string.kb_open_camare_eer);
				}

			} catch (Exception e) {
				Log.error(TAG, "open camare", e);
			}
		}
	}

	/**
	 * From Honeycomb (API 11) the content ClipboardManager is used, and before that the text one;
	 * both take the URL through setText. Afterwards edit mode ends and the create-album and copied
	 * toasts appear. A null URL does nothing.
	 */
	private void copyShareLink(String shareUrl) {
		if (null != shareUrl) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager sClipboardManager =
						(ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			} else {
				android.text.ClipboardManager sClipboardManager =
						(android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			}
			if (mActionMode != null) {
				mActionMode.finish();
			}
			showFavoriteToast(getString(R.string.shared_photos_create_album));
			showToast(R.string.share_link_copy);
		}

	}

	private void sendshareLinks(String shareUrl) {
		ArrayList<String> photoPathList = new ArrayList<String>();
		for (PictureStreamInfo info : mAdapter.getSelectionItems().values()) {
			photoPathList.add(info.filePath);
		}
		// Sends the share-link message to the app stored in resolveInfo, with a fixed type of 2.
		PlatformShare.getInstance().sendFileShareLink(getActivity(),
				resolveInfo, shareUrl, 2);
	}

	/**
	 * Queues a type-3 thumbnail download for each selected photo, or each photo of the moment.
	 * ShareFileInfo is overwritten on every pass, so it ends as the last photo, and only that
	 * photo's completed download triggers the share in DownloadThmbnail. With photos A then B,
	 * only B's key matches.
	 */
	private void sendshareLink() {
		showProgressDialog(R.string.progress_bar_global_hint);
		if (mTempMomentIdForSharePhoto < 0) {
			for (PictureStreamInfo info : mAdapter.getSelectionItems().values()) {
				ShareFileInfo = info;
				String iconloaderkey =
						getImageCacheKey(info.gcid, 3);
				DownloadThumbnailMultithreading.getInstance().addDownloadThumbnailTask(
						info.gcid, 3, iconloaderkey,
						info.hostId, info.filePath, info.djangoId);
			}
		} else {
			ArrayList<Object> photoList =
					mDataSource
							.getMomentPhotoList(mTempMomentIdForSharePhoto);
			for (Object photo : photoList) {
				ShareFileInfo =
						PictureStreamInfo.conversionsToPictureStreamInfo(photo);
				if (ShareFileInfo != null) {
					String iconloaderkey =
							getImageCacheKey(ShareFileInfo.gcid,
									3);
					DownloadThumbnailMultithreading.getInstance().addDownloadThumbnailTask(
							ShareFileInfo.gcid, 3,
							iconloaderkey, ShareFileInfo.hostId,
							ShareFileInfo.filePath, ShareFileInfo.djangoId);
				}
			}
		}
	}

	/**
	 * Concatenates id and type, e.g. "abc" with type 3 gives "abc3"; DownloadThmbnail compares
	 * against the same form.
	 */
	private String getImageCacheKey(final String gcid, final int type) {
		return gcid + type;
	}

	/**
	 * Only a result with error code 0 marks the network load as done; the page redraws at the next
	 * refreshViewState.
	 */
	@Override
	public void onGetMomentList(GetMomentListEvent event) {
		if (event.getErrorCode() == 0) {
			mIsNetworkLoadDone = true;
		}
	}

	/**
	 * Refreshes the page and tries the multi-select guide only for the first batch this instance
	 * sees.
	 */
	@Override
	public void onGetFirstMomentPhotos() {
		refreshViewState();
		MainActivity activity = (MainActivity) getActivity();
		if (mShowMultiSelectGuide) {
			showMultiSelectGuide();
			mShowMultiSelectGuide = false;
		}
	}

	/**
	 * Delivered by the event bus only between onResume and onPause. The cache is updated with the
	 * still-selected ids before finish clears the selection. FileRefreshEvent then lets other
	 * subscribers reload.
	 */
	@Subscribe
	public void onDeleteMomentPhotos(DeleteMomentPhotosEvent event) {
		if (event.isSuccess()) {
			Set<Long> selectedItems = mAdapter.getSelectionItems().keySet();
			mDataSource.updateCachedDataSource(selectedItems);
			mAdapter.notifyDataSetChanged();
			if (mActionMode != null) {
				mActionMode.finish();
			}
			refreshViewState();
			dismissProgressDialog();
			showToast(R.string.message_delete_picture_success);
			EventBus.getInstance().post(new FileRefreshEvent());
		} else {
			dismissProgressDialog();
			showToast(R.string.message_delete_picture_fail);
		}
	}

	/**
	 * Enables the add and share buttons by id and swaps their icons according to whether anything
	 * is selected. Both buttons must already exist, which is true once an action mode has been
	 * created.
	 */
	private void refreshButton() {
		final boolean enableBtn = mAdapter.getSelectedCount() > 0;
		UiUtilities.setEnable(getActivity(), R.id.btn_add_to_album, enableBtn);
		UiUtilities.setEnable(getActivity(), R.id.btn_share_picture, enableBtn);
		if (enableBtn) {
			mBtnAddToAlbum.setImageResource(R.drawable.kb_bg_btn_add);
			mBtnSharePhoto.setImageResource(R.drawable.kb_ic_share_imageview);
		} else {
			mBtnAddToAlbum.setImageResource(R.drawable.kb_bg_btn_add_enable);
			mBtnSharePhoto.setImageResource(R.drawable.kb_ic_share_imageview_enable);
		}
	}

	/**
	 * Receives controller results while registered (onResume to onPause) and turns them into
	 * toasts, broadcasts, new requests or handler messages.
	 */
	class PictureStreamListener extends NornevikListener {
		/**
		 * A null result with progress 0 does nothing; a non-zero progress toasts success and
		 * broadcasts ACTION_REFRESH so the album grid reloads.
		 */
		@Override
		public void setPhotosToAlbumCallBack(MessagingException result, int progress) {
			super.setPhotosToAlbumCallBack(result, progress);
			if (null == result) {
				if (progress != 0) {
					showToast(getString(R.string.photos_to_album_success));
					getActivity().sendBroadcast(
							new Intent(AlbumsGrid.ACTION_REFRESH));
				}
			} else {
				showToast(getString(R.string.photos_to_album_fail));
			}
		}

		/**
		 * Posts HANDLE_ADD_ALBUM after a finished share as well as after a failure, so a pending
		 * album notice is shown either way.
		 */
		@Override
		public void shareAlbumCallBack(MessagingException result, int progress, SharePhotosList sharePhoto) {
			super.shareAlbumCallBack(result, progress, sharePhoto);
			if (null == result) {
				if (progress != 0) {
					mHandler.sendEmptyMessage(HANDLE_ADD_ALBUM);
					showToast(R.string.share_album_success);
				}
			} else {
				mHandler.sendEmptyMessage(HANDLE_ADD_ALBUM);
				showToast(R.string.share_album_fail);
			}
		}

		/**
		 * Only progress 100 without error stores the share result. With a template chosen it opens
		 * the template screen with the link, selection size and cover. Otherwise it queues
		 * HANDLER_SHOW_DIALOG, which copies or emails the link according to shareType. An error
		 * clears the template flag.
		 */
		@Override
		public void sharePhotosCallBack(MessagingException result,
				int progress, SharePhotosList sharePhoto) {
			dismissProgressDialog();
			mSharePhotoList = null;
			if (null == result) {
				if (progress == 100) {
					mSharePhotoList = sharePhoto;
					if (mIshareTemplate) {
						mIshareTemplate = false;
						ShareTemplateActivity
								.actionShareTemplate(
										getActivity(),
										com.nornevik.wp.util.Common.makeUrlByShareKey(mSharePhotoList
												.getShareKey()),
										mAdapter.getSelectionItems().size(),
										mSharePhotoList.getCoverInfo());
					} else {
						mHandler.showSureDialog(sharePhoto.getForbiddenType());
					}
				}
			} else {
				mIshareTemplate = false;
				showToast(getString(R.string.get_share_photos_fail));
			}
		}

		/**
		 * This is reached after BindDataTask(true) finds no local album and asks the server. When
		 * the finished list is marked as updated and the task is still waiting, the local albums
		 * are read again with download=false. On error, the UI thread falls back to the new-album
		 * dialog if the wait was still pending.
		 */
		@Override
		public void getAlbumListCallBack(MessagingException result,
				int progress, boolean update, boolean notice) {
			super.getAlbumListCallBack(result, progress, update, notice);
			if (result == null) {
				if (progress == 100) {
					if (update && isGetAlbumsCallBack) {
						BindDataTask bindDataTask =
								new BindDataTask(false);
						bindDataTask.execute();
						isGetAlbumsCallBack = false;
					}
					isGetAlbumsCallBack = false;
				}
			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isGetAlbumsCallBack) {
							dismissProgressDialog();
							showRenameDialog();
						}
						isGetAlbumsCallBack = false;
					}
				});
			}
		}

		/**
		 * Branches on the tab active when the result arrives. On the stream tab it records the
		 * album id, refreshes the album grid, then either shares the album or posts the album
		 * notice. On the album tab it opens the upload screen for the new album. Failures reset
		 * mAlbumId and isShareAlbum, and exception type 11703 gets its own message.
		 */
		@Override
		public void addAlbumAndAddPhotoCallBack(MessagingException result,
				int progress, long albumId) {
			if (result == null) {
				if (progress != 0) {
					if (mActivatedTabId.equalsIgnoreCase(TAB_PIC_STREAM_ID)) {
						mAlbumId = albumId;
						getActivity().sendBroadcast(
								new Intent(AlbumsGrid.ACTION_REFRESH));
						if (isShareAlbum) {
							isShareAlbum = false;
							NornevikController.getInstance().shareAlbum(
									mUserInfoPref.getUserInfo().getUid(),
									mUserInfoPref.getUserInfo().getSid(), mAlbumId);
						} else {
							albumIsShare = 0;
							albumShareKey = null;
							mHandler.sendEmptyMessage(HANDLE_ADD_ALBUM);
						}
					} else {
						dismissProgressDialog();
						Intent mIntent =
								UploadLocalAlbumToAlbum.actionUploadLocalAlbumToAlbum(getActivity(), albumId,
										localUploadAlbumName, true);
						startActivity(mIntent);
					}

				}
			} else {
				if (mActivatedTabId.equalsIgnoreCase(TAB_PIC_STREAM_ID)) {
					if (result.getExceptionType() == 11703) {
						showToast(getString(R.string.kb_this_album_is_exist));
					} else {
						showToast(R.string.message_add_picture_fail);
					}
					getActivity().sendBroadcast(
							new Intent(AlbumsGrid.ACTION_REFRESH));
					mAlbumId = 0;
					isShareAlbum = false;
				} else {
					dismissProgressDialog();
					showToast(R.string.message_operate_fail);
				}
			}
		}

		/**
		 * Success refreshes the album grid and posts the notice with the values stored in
		 * onAddToAlbumDialogClick. Failure zeroes mAlbumId so a later HANDLE_ADD_ALBUM shows
		 * nothing.
		 */
		@Override
		public void addAlbumPhotoCallBack(MessagingException result,
				int progress) {
			if (result == null) {
				if (progress != 0) {
					getActivity().sendBroadcast(
							new Intent(AlbumsGrid.ACTION_REFRESH));
					mHandler.sendEmptyMessage(HANDLE_ADD_ALBUM);
				}
			} else {
				showToast(R.string.message_add_picture_fail);
				mAlbumId = 0;
			}
		}

	}

	/**
	 * Callback for the edit action mode; it owns the title view and the delete and print menu
	 * items, and it clears the selection when the mode ends.
	 */
	class EditModeCallBack implements ActionMode.Callback {
		Button btnSelectAll;
		TextView mTvSelectCount;
		MenuItem mMIDelete;
		MenuItem mMIPrint;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// The print button is hidden while editing and restored in onDestroyActionMode.
			pictureFragment.showPrintPictureBtn(false);
			mode.getMenuInflater()
					.inflate(R.menu.picturegrid_menu_edit, menu);
			// The add and share buttons live in this menu item's action view, so they are found
			// again each time a mode is created.
			View view =
					menu.findItem(R.id.menu_picture_edit).getActionView();
			mBtnAddToAlbum =
					(ImageView) UiUtilities.getView(view,
							R.id.btn_add_to_album);
			mBtnSharePhoto =
					(ImageView) UiUtilities.getView(view,
							R.id.btn_share_picture);
			mMIDelete = menu.findItem(R.id.menu_delete_photo);
			mMIPrint = menu.findItem(R.id.menu_print_pictures);
			refreshMenuItem();
			mBtnAddToAlbum.setOnClickListener(NewPictureMain.this);
			mBtnSharePhoto.setOnClickListener(NewPictureMain.this);
			mode.setCustomView(getActionBarCustomView());
			// Assigned while startActionMode is still running, so updateSelectionModeView can pass
			// it on immediately afterwards.
			mActionMode = mode;
			return true;
		}

		/**
		 * Turns adapter edit mode on first, so the check that follows finds it on and
		 * pull-to-refresh ends up disabled while editing.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mAdapter.setEditMode(true);
			if (pictureFragment != null) {
				if (mAdapter.isEditMode()) {
					pictureFragment.getPullToRefresh().setEnabled(false);
				} else {
					pictureFragment.getPullToRefresh().setEnabled(true);
				}

			}
			return true;
		}

		/**
		 * Print saves the selection in the background and then opens the print list, with only one
		 * task at a time. Download starts at once. Delete asks for confirmation only when
		 * something is selected. Every item is reported as handled.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_print_pictures:
				if (mSavePrintPhotosTask == null) {
					// 如果没有线程正在执行，则生成一个线程
					showProgressDialog(R.string.progress_bar_global_hint);
					mSavePrintPhotosTask = new SavePrintPhotosTask();
					mSavePrintPhotosTask.execute();
				}
				break;
			case R.id.menu_download_pictures:
				downloadPics();
				break;
			case R.id.menu_delete_photo:
				if (null != mAdapter && mAdapter.getSelectedCount() > 0) {
					showDeleteDialog(DialogId.DIALOG_DELETE_PICTRUE_STREAM, null);
				}
				break;
			}
			return true;
		}

		/**
		 * Restores the print button, clears the selection and edit mode, and nulls mActionMode
		 * before telling MainActivity. Callers that need the selection must read it before finish
		 * triggers this.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			final Animation sAnimation_in =
					AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in);
			sAnimation_in.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			pictureFragment.showPrintPictureBtn(true);
			mAdapter.clear();
			mAdapter.setEditMode(false);
			mActionMode = null;
			if (pictureFragment != null) {
				if (mAdapter.isEditMode()) {
					pictureFragment.getPullToRefresh().setEnabled(false);
				} else {
					pictureFragment.getPullToRefresh().setEnabled(true);
				}
			}
			((MainActivity) getActivity()).setPictureMainMode(mActionMode);

		}

		/**
		 * Shows the default title when nothing is selected; otherwise it fills the format string
		 * with the count, e.g. String.format(sTitleFormat, 3). It does nothing before the custom
		 * title view exists.
		 */
		private void refreshTitle() {
			if (mTvSelectCount != null) {

				String sTitleFormat =
						getStringRecource(R.string.title_selectedcount_pics);
				int count = mAdapter.getSelectedCount();
				Log.debug(TAG, "count == " + count);
				if (count == 0) {
					mTvSelectCount.setText(getStringRecource(R.string.title_select_default_count));
				} else {
					mTvSelectCount.setText(String.format(sTitleFormat, count));
				}
			}
		}

		/**
		 * Delete and print are enabled only while at least one photo is selected; download is not
		 * changed here and downloadPics handles an empty selection itself.
		 */
		private void refreshMenuItem() {
			final boolean hasSelection = mAdapter.getSelectedCount() > 0;
			mMIDelete.setEnabled(hasSelection);
			mMIPrint.setEnabled(hasSelection);
		}

		/**
		 * Inflates a fresh title view for each mode, hides the select-all button and sets the
		 * initial count text.
		 */
		private View getActionBarCustomView() {
			final RelativeLayout sRelativeLayout =
					(RelativeLayout) LayoutInflater.from(getActivity())
							.inflate(R.layout.kb_custom_actionbar_edit, null);
			mTvSelectCount =
					(TextView) UiUtilities.getView(sRelativeLayout,
							R.id.tv_title_selectedcount);
			btnSelectAll =
					(Button) UiUtilities.getView(sRelativeLayout,
							R.id.btn_menu_selectAll);
			UiUtilities.setVisibilitySafe(btnSelectAll, View.GONE);
			refreshTitle();
			return sRelativeLayout;
		}

	}

	/**
	 * The stream fragment hands over its adapter here; the selection, share, add, delete and print
	 * paths all dereference mAdapter.
	 */
	@Override
	public void setAdapter(StickyGridAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Does anything only once an edit callback exists, and shows the share guide at most once per
	 * instance.
	 */
	@Override
	public void onHeaderCheckBoxClick() {
		if (mEditModeCallBack != null) {
			refreshButton();
			mEditModeCallBack.refreshTitle();
			mEditModeCallBack.refreshMenuItem();
			if (mIsShowShareAndPrintGuide) {
				showShareAndPrintGuide();
				mIsShowShareAndPrintGuide = false;
			}
		}
	}

	public Button getAlbumBtn() {
		return albumBtn;
	}

	/**
	 * Reads local albums on a background thread and applies them on the main thread. download=true
	 * is the first attempt, which may ask the server when there are no albums. download=false
	 * follows the server answer and always ends in a dialog.
	 */
	class BindDataTask extends
			AsyncTask<Boolean, String, ArrayList<AlbumInfo>> {
		private boolean download;

		public BindDataTask(boolean download) {
			this.download = download;
		}

		@Override
		protected ArrayList<AlbumInfo> doInBackground(Boolean... params) {
			Cursor sCursor = AlbumsPic.loadAlbums();
			return converCursorToList(sCursor);
		}

		/**
		 * A null result, from a null cursor or a detached fragment, leaves the progress dialog and
		 * isGetAlbumsCallBack as they were.
		 */
		@Override
		protected void onPostExecute(ArrayList<AlbumInfo> result) {

			if (result != null) {
				mAlbums.clear();
				mAlbums.addAll(result);
				if (download) {
					// Size 1 means only the placeholder, so no albums exist locally yet.
					if (result.size() == 1) {
						UserInfoPreference sUserInfoPref =
								NornevikAppRuntime.getInstance().getUserInfoPreference();
						NornevikController.getInstance().getAlbumList(
								sUserInfoPref.getUserInfo().getUid(),
								sUserInfoPref.getUserInfo().getSid());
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

	// 刷新album和picture
	public void changedMainActivityTab() {
		// Forces the network-done state so refreshLoadUI chooses among the data-based states
		// instead of the waiting one.
		mIsNetworkLoadDone = true;
		refreshViewState();
	}

	/**
	 * Removing before sending collapses a burst of refresh requests into one pending
	 * HANDLE_SHOW_STATE message.
	 */
	private void refreshViewState() {
		// 通过Handler消息刷新页面状态
		mHandler.removeMessages(HANDLE_SHOW_STATE);
		mHandler.sendEmptyMessage(HANDLE_SHOW_STATE);
	}

	/**
	 * MainActivity may ask for the bar before onResume, hence the same lazy creation used there.
	 */
	@Override
	public View getActionBarView() {
		if (mTabHost == null) {
			initActionBar();
		}
		return mTabHost;
	}

	@Override
	public String getActionBarTitle() {
		return null;
	}

	/**
	 * The photo whose thumbnail completion triggers a picture share; sendshareLink sets it.
	 */
	private PictureStreamInfo ShareFileInfo;

	/**
	 * Ignores keys other than ShareFileInfo's type-3 key. When the download succeeded and the file
	 * exists, the share to the stored app is posted through the handler; a missing file or a
	 * failed download gives the failure toast.
	 */
	@Override
	public void DownloadThmbnail(boolean success, String key) {
		if (null == key || null == ShareFileInfo) {
			return;
		}
		if (key.equals(getImageCacheKey(ShareFileInfo.gcid, 3))) {
			dismissProgressDialog();
			if (success) {
				final String path =
						com.nornevik.wp.util.Common.getFileIconUri(ShareFileInfo.filePath, ShareFileInfo.gcid, 3);
				File file = new File(path);
				if (file.exists()) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							PlatformShare.getInstance().sendShareLinkOnePicture(getActivity(), resolveInfo, path);
						}
					});

				} else {
					showToast(getString(R.string.share_photo_fail));
				}
			} else {
				showToast(getString(R.string.share_photo_fail));
			}
		}
	}

	/**
	 * For a moment share, one photo opens the app-choice dialog and several request a link
	 * directly, using whatever shareType is currently set. An empty or null list does nothing. For
	 * an add, the moment id is stored and the album lookup starts.
	 */
	@Override
	public void onMomentMenuItemSelected(MenuItem item, long momentId) {
		if (null != item) {
			switch (item.getItemId()) {
			case R.id.context_share_link:
				mTempMomentIdForSharePhoto = momentId;
				ArrayList<Object> photoList =
						mDataSource
								.getMomentPhotoList(mTempMomentIdForSharePhoto);
				if (null != photoList) {
					if (photoList.size() == 1) {
						showShareDialog();
					} else if (photoList.size() > 1) {
						sharePicture();// Share photos Link
					}
				}
				break;

			case R.id.context_add_photo:
				mTempMomentIdForAddPhotoToAlbum = momentId;
				bindAlbumsData();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Puts the share target back on the selection so a later share does not reuse the moment id.
	 */
	@Override
	public void onShareDialogCancel(DialogInterface dialog) {
		mTempMomentIdForSharePhoto = -1;
	}

	class SavePrintPhotosTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on a background thread and reads the adapter's selection there. It builds one
		 * parent model whose children are the converted photos and saves it with add(), and it
		 * does nothing when nothing is selected.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (null != mAdapter && mAdapter.getSelectedCount() > 0) {
				PrintPictureModel toAdd = new PrintPictureModel();
				PrintPictureModel model;
				for (PictureStreamInfo pictureStreamInfo : mAdapter.getSelectionItems()
						.values()) {
					model = convertToPictureMode(pictureStreamInfo);
					toAdd.children.add(model);
				}
				toAdd.add();
			}
			return null;
		}

		/**
		 * Ends edit mode after the background read, so the selection is cleared only once it has
		 * been copied. Clearing the field allows the next print save before the print list opens.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			dismissProgressDialog();
			if (null != mActionMode) {
				mActionMode.finish();
			}

			showToast(R.string.print_picture_add_to_list_toast_msg);
			mSavePrintPhotosTask = null;
			Intent i =
					new Intent(getActivity(), PrintListActivity.class);
			startActivity(i);
		}

		/**
		 * Copies id, size, name, path, gcid and time into a new print model; a null info gives
		 * null.
		 */
		private PrintPictureModel convertToPictureMode(PictureStreamInfo info) {
			if (null == info) {
				return null;
			}

			PrintPictureModel model = new PrintPictureModel();
			model.djangoid = info.djangoId;
			model.fileLength = info.fileSize;
			model.fileName = info.fileName;
			model.filePath = info.filePath;
			model.gcid = info.gcid;
			model.lastModifyDate = info.time;
			return model;
		}

	}

	/**
	 * Re-applies edit mode after a screen rotation: an active mode is invalidated, and otherwise a
	 * new one is started.
	 */
	@Override
	public void ScreenRotate() {
		updateSelectionModeView();

	}

	/**
	 * Refreshes the page state once media scanning has finished.
	 */
	@Override
	public void mediaScanningEnd() {
		refreshViewState();
	}

	/**
	 * Defaults to 0, which equals COPY_SHARE. Shares that skip the app-choice dialog, such as a
	 * multi-photo moment share, keep whatever value was set last.
	 */
	private int shareType;

	/**
	 * Opening and scrolling the menu both count as open; only onSlidingMenuClosed clears the flag.
	 */
	@Override
	public void onSlidingMenuOpened() {
		mIsSlidingMenuOpen = true;
	}

	@Override
	public void onSlidingMenuScroll() {
		mIsSlidingMenuOpen = true;
	}

	@Override
	public void onSlidingMenuClosed() {
		mIsSlidingMenuOpen = false;
	}

	/**
	 * Runs on the thread of its Looper and serialises the page's UI updates as the message codes
	 * above.
	 */
	class MyHandler extends BaseHandler {
		public MyHandler(Activity activity) {
			super(activity);
		}

		/**
		 * The base class handles the message first.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// msg.obj carries the Boolean passed to showProgress.
				case HANDLER_PROGRESS:
					if (mProgressView != null) {
						boolean show = (Boolean) msg.obj;
						mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
					break;
				case HANDLE_SHOW_STATE:
					refreshLoadUI();
					break;
				// On the album tab this starts a zero-length move from 74 dp to 74 dp, which with
				// fillAfter holds the indicator at the album position after a refresh.
				case HANDLE_TAB_CHANGE:
					if (mActivatedTabId != null && mActivatedTabId.equalsIgnoreCase(TAB_ALBUM_ID)) {
						mIvCurrTabSign.startAnimation(getAnimation(
								Common.dip2px(NewPictureMain.this.getActivity(), 74), Common.dip2px(
								NewPictureMain.this.getActivity(), 74)));
					}
					break;
				// Shows one post-add notice in the stream fragment and resets the pending values,
				// so a repeated message without a new album shows nothing.
				case HANDLE_ADD_ALBUM:
					if (0 != mAlbumId) {
						pictureFragment.showPicCheck(mAlbumName, mAlbumId,
								mAlbumCount, albumIsShare, albumShareKey);
						mAlbumName = null;
						mAlbumCount = 0;
						mAlbumId = 0;
						albumIsShare = 0;
						albumShareKey = null;
					}
					break;
				// Only copy and email shares act here; other shares went through the thumbnail
				// path. Both need a share key from the last sharePhotosCallBack.
				case HANDLER_SHOW_DIALOG:
					if (shareType == COPY_SHARE) {
						if (null != mSharePhotoList && null != mSharePhotoList.getShareKey()) {
							copyShareLink(com.nornevik.wp.util.Common.makeUrlByShareKey(mSharePhotoList.getShareKey()));
						}
					} else if (shareType == EMAIL_SHARE) {
						if (null != mSharePhotoList && null != mSharePhotoList.getShareKey()) {
							isShowToast = true;
							shareFile(mSharePhotoList.getCoverInfo(), DialogId.DIALOG_EMAILSHARED);
						}
					}
					break;
				default:
					break;
			}
		}

		/**
		 * Drops any queued request so only the latest share follow-up runs.
		 */
		public void showSureDialog(int type) {
			removeMessages(HANDLER_SHOW_DIALOG);
			Message sMessage = obtainMessage(HANDLER_SHOW_DIALOG);
			sMessage.getData().putInt("type", type);
			sendMessage(sMessage);
		}

		/**
		 * Keeps only the latest show or hide request; the flag travels as msg.obj.
		 */
		public void showProgress(boolean show) {
			removeMessages(HANDLER_PROGRESS);
			Message sMessage = obtainMessage(HANDLER_PROGRESS, show);
			sendMessage(sMessage);
		}

		/**
		 * Hides progress and stops if the fragment is not resumed, since onResume will refresh
		 * again. It also needs the activity and its action bar. It then shows one of four states:
		 * content while no network answer has arrived or photos exist; an empty-album panel
		 * without tabs when auto backup is on with nothing pending; content plus a stream refresh
		 * when uploads are pending; and the auto-upload prompt without tabs when auto backup is
		 * off.
		 */
		private void refreshLoadUI() {
			showProgress(false);
			if (!NewPictureMain.this.isResumed()) {
				return;
			}
			mHandler.sendEmptyMessage(HANDLE_TAB_CHANGE);
			MainActivity sMain = (MainActivity) NewPictureMain.this.getActivity();
			if (sMain == null) {
				return;
			}
			ActionBar sActionBar = sMain.getSupportActionBar();
			if (sActionBar == null) {
				return;
			}
			if (!mIsNetworkLoadDone) { // 网络还没有收到回应
				UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
				UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.GONE);
				UiUtilities.setVisibilitySafe(mLinearEmptyAlbum, View.GONE);
				UiUtilities.setVisibilitySafe(mHasTab, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mNoTab, View.GONE);
				UiUtilities.setVisibilitySafe(mFlAll, View.VISIBLE);
			} else if (mDataSource != null && mDataSource.getTotalPhotoCount() > 0) {
				UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
				UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.GONE);
				UiUtilities.setVisibilitySafe(mLinearEmptyAlbum, View.GONE);
				UiUtilities.setVisibilitySafe(mHasTab, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mNoTab, View.GONE);
				UiUtilities.setVisibilitySafe(mFlAll, View.VISIBLE);
			} else if (mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup()) {
				int unUploaded = AutoUploadEntity.getInstance().getUnUploadNumber();
				if (unUploaded == 0) {
					// 一张图片没有这时候也会走这里
					UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
					UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting,
							View.GONE);
					UiUtilities.setVisibilitySafe(mLinearEmptyAlbum, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mHasTab, View.GONE);
					UiUtilities.setVisibilitySafe(mNoTab, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mFlAll, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
					UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting,
							View.GONE);
					UiUtilities.setVisibilitySafe(mLinearEmptyAlbum, View.GONE);
					UiUtilities.setVisibilitySafe(mHasTab, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mNoTab, View.GONE);
					UiUtilities.setVisibilitySafe(mFlAll, View.VISIBLE);
					if (pictureFragment != null) {
						pictureFragment.refreshView();
					}
				}
			} else {
				UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
				UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting,
						View.VISIBLE);
				UiUtilities.setVisibilitySafe(mLinearEmptyAlbum, View.GONE);
				UiUtilities.setVisibilitySafe(mHasTab, View.GONE);
				UiUtilities.setVisibilitySafe(mNoTab, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mFlAll, View.GONE);
			}
		}

		@Override
		public void cancelProgressDialog(int dialogAction) {
		}

	}

}
