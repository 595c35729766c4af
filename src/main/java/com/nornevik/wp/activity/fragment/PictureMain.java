/*
 * Hosts the photo area as two switchable panes, a photo stream and an album grid, and decides from
 * load state whether to show the stream or a readying, empty-album or auto-backup-setup panel.
 * Controller and thumbnail callbacks update shared fields such as the photo count, the pending
 * album and the share result. They then post messages to MyHandler, which does the visible work:
 * refreshLoadUi for panel state, plus album confirmation, share dialogs and hiding the spinner.
 * Tapping edit starts an action mode in which selected stream items can be added to an album,
 * shared or deleted. Each of those sends a controller request whose outcome returns through
 * PictureStreamListener, which is registered only between onResume and onPause.
 */
package com.nornevik.wp.activity.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadthumbnail.DownloadThumbnailMultithreading;
import com.nornevik.android.library.legacy.downloadthumbnail.ThumbnailDownloadListener;
import com.nornevik.android.library.legacy.entity.albums.CoverInfo;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.BaseHandler;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.AddAlbumGuide;
import com.nornevik.wp.activity.ImagePreview;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.PhotoStreamGuide;
import com.nornevik.wp.activity.SharedFileOrDir;
import com.nornevik.wp.activity.adapter.PictureStreamAdapter;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.EditTextDialog;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.statistices.NornevikUIAction;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.view.dialog.DialogId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册主
 */
public class PictureMain extends FragmentBase implements View.OnClickListener,
										PictureFragment.Callbacks, 
										RenameDialogFragment.Callback,
										AddtoAlbumDialogFragment.Callback,
										MainActivity.OnActionBarChange,
										MainActivity.IKeyPressListener,
										ShareDialogFragment.Callback,
										EditTextDialog.CallBack,
										ThumbnailDownloadListener {

	private static final String TAG = "PictureMain";

	/** 0:照片  1:相册 */
	private static final String STATE_ACTIVATED_TAB_ID = "activated_tab_id";
	public static final int ACTIVITY_TAKE_PICTURE = 1;
	/**
	 * Action tag given to EditTextDialog and checked again in onEditTextDialogCallBack, so only
	 * the create-album-from-shared-photos dialog reaches setPhotoToAlbum.
	 */
	private static final String DIALOG_ACTION_PHOTO_TO_ALBUM = "dialog_photo_to_album";
	/**
	 * Non-null only while the edit action mode is open: onCreateActionMode assigns it and
	 * onDestroyActionMode clears it, and isInSelectionMode relies on that.
	 */
	private ActionMode mActionMode;

	/**
	 * Internal keys for transToView only; the fragment manager stores the child fragments under
	 * the different tags "pictureFragment" and "mAlbumsFragment".
	 */
	private static final String PictureFragment_TAG = "PictureFragment";
	private static final String AlbumGrid_TAG = "AlbumGrid";
	
	/**
	 * Values stored in shareTpye by onShareDialogClick and read back by HANDLER_SHOW_DIALOG to
	 * finish a single-photo share once its link arrives.
	 */
	private static final int COPY_SHARE=0;
	private static final int EMAIL_SHARE=1;
	private static final int ELSE_SHARE=2;
	
	/**
	 * Custom action bar view built lazily by initActionBar, from either onResume or
	 * getActionBarView, whichever runs first.
	 */
	private View mTabHost;
	private Button picBtn;
	private Button albumBtn;
	private ImageView mBtnEdit;
	/**
	 * "0" means the photo stream is shown and "1" the album grid; it is saved in
	 * onSaveInstanceState and restored before initView picks the pane.
	 */
	private String mActivatedTabId;
	private LinearLayout mLinearPictureReadying;
	private LinearLayout mLinearAutoUploadSetting;
	private LinearLayout mLinearEmptyAlbum;
	private Button mBtnCamare;
	private Button mBtnAutouploadSetting;
	private ProgressBar mProgressPic;
	private ImageView mImage;
	private ImageView mReadyImage;
	/**
	 * Selection handed over by ScreenRotate; while it is non-null, onPrepareActionMode restores
	 * that selection instead of starting a fresh edit mode.
	 */
	private HashMap<Long, PictureStreamAdapter.FileInfo> mSelectedFile;
	/**
	 * 分享所需的信息
	 */
	SharePhotosList mSharePhoto;
	
	private MyHandler mHandler;
	private View mFlPics;
	private View mFlAlbs;
	private View mFlAll;
	private PictureFragment pictureFragment;

	private PictureStreamAdapter mPictureStreamAdapter;
	private EditModeCallBack mEditModeCallBack;
	private View mHasTab;
	private View mNoTab;
	/**
	 * Set in onPause and consumed by the next onResume, so returning to the fragment always
	 * triggers one state refresh.
	 */
	private boolean mComeBack = false;
	private PictureStreamListener mPictureStreamListener;
	private UserInfoPreference mUserInfoPref;
	private String mAlbumName;
	/**
	 * Album waiting for confirmation; 0 means nothing is pending, and HANDLE_ADD_ALBUM resets it
	 * to 0 together with name, count and share fields after use.
	 */
	private long mAlbumId;
	private int mAlbumCount;
	/**
	 * Photos known so far: set from the database count in showDbCallBack, and increased by each
	 * completed network page; refreshLoadUi uses it to choose the stream or an empty panel.
	 */
	private int mCursorCount;
	private int albumIsShare;
	private String albumShareKey;
	private AlbumsGrid mAlbumsFragment;
	private ImageView mBtnDeletePhoto;
	private ImageView mBtnAddtoAlbum;
	/**
	 * Starts true and is cleared on the first onResume, so the indeterminate spinner is forced
	 * visible only once.
	 */
	private boolean isProgress = true;
	private SuperCardToast mFavoriteToast;
	
	/**
	 * True while the add-to-album flow waits on a server album list; getAlbumListCallBack acts on
	 * the result only when it is set.
	 */
	private boolean isGetAlbumsCallBack = false;
	/**
	 * Set by the create-album button of the share toast; addAlbumAndAddPhotoCallBack then shares
	 * the newly made album instead of confirming it directly.
	 */
	private boolean isShareAlbum = false;
	/**
	 * Backing list for the add-to-album dialog; converCursorToList puts a new-album placeholder
	 * first, so a size of 1 means no real albums.
	 */
	private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> mAlbums = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();
	private ImageView mBtnSharePhoto;
	/**
	 * Requests the create-album toast on the next onResume, used after leaving the app to send an
	 * email share.
	 */
	private boolean isShowToast = false;
	private ImageView mIvCurrTabSign;
	/**
	 * False until a network page completes or the local count arrives; while false, refreshLoadUi
	 * shows the stream rather than an empty panel.
	 */
	private boolean mIsNetworkLoadDone = false;
	/**
	 * File whose thumbnail download sendshareLink started; DownloadThmbnail compares incoming keys
	 * against it.
	 */
	private PictureStreamAdapter.FileInfo ShareFileInfo;
	private int shareTpye;
	/**
	 * Target app picked in the share dialog, used as the explicit component by sendshareLinks and
	 * DownloadThmbnail.
	 */
	ResolveInfo resolveInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	/**
	 * Inflates with the application context and wires the edit and tab buttons to onClick. Both
	 * toolbar variants start visible until refreshLoadUi hides one of them.
	 */
	private void initActionBar(){
		mTabHost = LayoutInflater.from(NorneVikApp.getInstance()).inflate(R.layout.kb_album_acionbar , null);
		mBtnEdit =  (ImageView) UiUtilities.getView(mTabHost, R.id.btn_edit);
		mBtnEdit.setOnClickListener(this);

		picBtn = (Button) UiUtilities.getView(mTabHost, R.id.btn_pic);
		albumBtn = (Button) UiUtilities.getView(mTabHost, R.id.btn_album);
		picBtn.setOnClickListener(this);
		albumBtn.setOnClickListener(this);
		mTabHost.setVisibility(View.VISIBLE);
		mIvCurrTabSign = (ImageView) UiUtilities.getView(mTabHost, R.id.iv_tab_selectsign);

		mHasTab = UiUtilities.getView(mTabHost, R.id.rl_toolbars);
		mNoTab = UiUtilities.getView(mTabHost, R.id.ll_toolbar);
		mHasTab.setVisibility(View.VISIBLE);
		mNoTab.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		// Handler is created before any listener can fire, because every callback funnels its UI
		// work through it.
		mHandler = new MyHandler(getActivity());
		mPictureStreamListener = new PictureStreamListener();
		// Thumbnail listener lives for the whole fragment lifetime and is removed in onDestroy,
		// unlike the controller listener which follows resume and pause.
		DownloadThumbnailMultithreading.getInstance().addListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the currently selected tab.
		outState.putString(STATE_ACTIVATED_TAB_ID, mActivatedTabId);
	}

	/**
	 * Runs from onViewCreated before initView, so the saved tab id is in place when initView
	 * chooses which pane to show.
	 */
	private void onReStoreInstanceState(Bundle savedInstanceState) {
		// Re-select the saved tab.
		if (savedInstanceState!=null&&savedInstanceState.containsKey(STATE_ACTIVATED_TAB_ID)) {
			mActivatedTabId = savedInstanceState.getString(STATE_ACTIVATED_TAB_ID);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// getActionBarView may already have built the bar, so it is created here only if still
		// missing.
		if(mTabHost == null){
			initActionBar();
		}
		// Controller callbacks are received only while resumed; results that arrive while paused
		// are not delivered to this fragment.
		NornevikController.getInstance().addListener(mPictureStreamListener);
		if(mComeBack){
			mComeBack=false;
			refreshViewState();
		} 
		// mProgressPic is already bound because initView ran in onViewCreated;
		// HANDLER_PROGRESS_DISSMISS or refreshLoadUi hides it later.
		if(isProgress){
			mProgressPic.setVisibility(View.VISIBLE);
			mProgressPic.setIndeterminate(true);
			isProgress = false;
		}
		// Shows the toast deferred by the multi-photo email share once the user returns from the
		// sharing screen.
		if(isShowToast){
			showFavoriteToast(getString(R.string.shared_photos_create_album));
			isShowToast = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mComeBack=true;
		NornevikController.getInstance().removeListener(mPictureStreamListener);
	}
	@Override
	public void onStop() {
		// Finishing the mode runs onDestroyActionMode, which leaves edit mode and clears the
		// selection before the fragment stops.
		if(mActionMode != null){
			mActionMode.finish();
			UiUtilities.setVisibilitySafe(mFlAll, View.GONE);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DownloadThumbnailMultithreading.getInstance().removeListener(this);
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// If the first inflation throws, the code requests garbage collection and inflates once
		// more; an exception from the retry propagates.
		try {
			view = inflater.inflate(R.layout.kanboxalbum, container, false);
		} catch (Exception e) {
			System.gc();
			view = inflater.inflate(R.layout.kanboxalbum, container, false);
		}

		return view;
	}
	
	
	/**
	 * Shows the guide only on the photo tab with the sliding menu closed, and only on first run.
	 * The flag is committed before the activity starts so the guide appears once; visiable is
	 * forwarded as isUploadSetting.
	 */
	public void photoStreamGuide(Boolean visiable){
		if (mActivatedTabId.equals("0") && !((MainActivity) getActivity()).getSlidingMenu().isMenuShowing()) {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share",getActivity().MODE_PRIVATE);
			int actionBarHeight = ((MainActivity)getActivity()).getSupportActionBar().getHeight();
			boolean isFirstRun = sharedPreferences.getBoolean("photoStreamGuide", true);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (isFirstRun) {
				editor.putBoolean("photoStreamGuide", false);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotoStreamGuide.class);
				intent.putExtra("isUploadSetting", visiable); // 标识显示 显示自动备份设置 还是首次登陆刷新界面显示
				intent.putExtra("actionBarHeight", actionBarHeight);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void initView() {
		// Screen width in pixels; the placeholder images are decoded at half of it.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mReadyImage = (ImageView)UiUtilities.getView(getView(), R.id.iv_reading_img);
		
		// Reuses the cached bitmap. If decoding fails, the whole LRU cache is cleared to free
		// memory and the decode is retried once; only a non-null result is cached and shown.
		Bitmap sReadyImg = LruBitmapCache.getInstance().get("readyimage", 0, 0);
		if(sReadyImg == null){
			sReadyImg = Common.decodeResources(getResources(), R.drawable.kb_picture_readying_img , width/2);
			if(sReadyImg == null){
				LruBitmapCache.getInstance().clean();
				sReadyImg = Common.decodeResources(getResources(), R.drawable.kb_picture_readying_img , width/2);
			}}
		if(sReadyImg != null){
			LruBitmapCache.getInstance().put("readyimage", sReadyImg);
			mReadyImage.setImageBitmap(sReadyImg);
		}
		mProgressPic = (ProgressBar) UiUtilities.getView(getView(), R.id.kb_progress);
		// Some panels are found through the activity and others through this fragment's own view.
		mLinearAutoUploadSetting = (LinearLayout) UiUtilities.getView(getActivity(), R.id.auto_upload_setting);
		mLinearEmptyAlbum = (LinearLayout) UiUtilities.getView(getActivity(), R.id.lin_empty_album);
		mLinearPictureReadying = (LinearLayout) UiUtilities.getView(getActivity(), R.id.lin_picture_readying);
		mBtnCamare =  (Button) UiUtilities.getView(getActivity(), R.id.btn_camare);
		mBtnAutouploadSetting = (Button) UiUtilities.getView(getActivity(), R.id.btn_complement);
		mBtnAutouploadSetting = (Button) UiUtilities.getView(getView(), R.id.btn_complement);
		mBtnCamare.setOnClickListener(this);
		mBtnAutouploadSetting.setOnClickListener(this);

		mImage = (ImageView) UiUtilities.getView(getView(), R.id.iv_autoupload_image);
		// Height is width minus two 18dp margins plus 11dp; on a 720px screen at density 2 that
		// gives 720 - 72 + 22 = 670px, with matching 18dp side and 11dp top padding.
		mImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width - Common.dip2px(getActivity(), 18) * 2 + Common.dip2px(getActivity(), 11)));
		mImage.setPadding(Common.dip2px(getActivity(), 18), Common.dip2px(getActivity(), 11), Common.dip2px(getActivity(), 18), 0);
		Bitmap sImg = LruBitmapCache.getInstance().get("autouploadsetting", 0, 0);
		if(sImg == null){
			sImg = Common.decodeResources(getResources(), R.drawable.kb_autoupload_setting_img , width/2);
			if(sImg == null){
				LruBitmapCache.getInstance().clean();
				sImg = Common.decodeResources(getResources(), R.drawable.kb_autoupload_setting_img , width/2);
			}}
		if(sImg != null){
			LruBitmapCache.getInstance().put("autouploadsetting", sImg);
			mImage.setImageBitmap(sImg);
		}
		mFlPics = UiUtilities.getView(getActivity(), R.id.fl_pics);
		mFlAlbs = UiUtilities.getView(getActivity(), R.id.fl_albs);
		mFlAll = UiUtilities.getView(getActivity(), R.id.fl_all);
		mFlAll.setVisibility(View.GONE);
		// A null tab id or "0" selects the photo stream; any other saved value selects the album
		// grid.
		if(mActivatedTabId!=null){
			if("0".equalsIgnoreCase(mActivatedTabId)){
				transToView(PictureFragment_TAG);
			}
			else{
				transToView(AlbumGrid_TAG);
			}
		}
		else{
			transToView(PictureFragment_TAG);
		}

		// Looks up existing children by tag so a recreated view reuses them. Detaching and
		// reattaching an existing one forces its view to be rebuilt in the new containers.
		FragmentManager fm = getFragmentManager();
		pictureFragment = (PictureFragment) fm.findFragmentByTag("pictureFragment");
		mAlbumsFragment = (AlbumsGrid) fm.findFragmentByTag("mAlbumsFragment");
		FragmentTransaction ft = fm.beginTransaction();
		if(pictureFragment==null){
			pictureFragment = PictureFragment.newInstance(this);
			ft.add(R.id.fl_pics, pictureFragment,"pictureFragment");
		}
		else{
			ft.detach(pictureFragment);
			ft.attach(pictureFragment);
		}
		if(mAlbumsFragment==null){
			mAlbumsFragment = new AlbumsGrid();
			ft.add(R.id.fl_albs, mAlbumsFragment,"mAlbumsFragment");
		}
		else{
			ft.detach(mAlbumsFragment);
			ft.attach(mAlbumsFragment);
		}
		ft.commit();
	}
	/**
	 * Sets the tab id and pane visibility, then updates the tab buttons and refreshes the shown
	 * pane. A tag matching neither constant keeps the previous tab id and only repeats the
	 * refresh.
	 */
	private void transToView(String tag){
		if(tag.equalsIgnoreCase(PictureFragment_TAG)){
			mActivatedTabId="0";
			mFlPics.setVisibility(View.VISIBLE);
			mFlAlbs.setVisibility(View.GONE);
		}
		if(tag.equalsIgnoreCase(AlbumGrid_TAG)){
			mActivatedTabId="1";
			mFlPics.setVisibility(View.GONE);
			mFlAlbs.setVisibility(View.VISIBLE);
		}	
		
		// On the first call from initView the child fragments are not assigned yet, so only
		// visibility and buttons change.
		if(mActivatedTabId.equalsIgnoreCase("0")){
			if(picBtn!=null&&albumBtn!=null){
				refreshPictureTabButton(picBtn, albumBtn);
			}
			if(pictureFragment!=null){
				pictureFragment.refreshView();
			}
			UiUtilities.setVisibilitySafe(mBtnEdit,View.VISIBLE);  
		}
		else{
			if(picBtn!=null&&albumBtn!=null){
				refreshAlbumTabButton(picBtn, albumBtn);
			}
			UiUtilities.setVisibilitySafe(mBtnEdit,View.INVISIBLE);
			// Calls onResume directly so the album grid reloads each time its tab is shown.
			if(mAlbumsFragment != null){
				mAlbumsFragment.onResume();
			}
		}
	}
	
	/**
	 * Horizontal slide lasting 300 ms; fillAfter keeps the view at the end offset once the
	 * animation finishes.
	 */
	private Animation getAnimation(int fromX, int toX){
		Animation animation = new TranslateAnimation( fromX , toX, 0f, 0f);
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}
	private void refreshPictureTabButton( Button pic, Button album ){
		// Slides the tab marker from 74dp back to 0, under the photo button; the album variant
		// runs the reverse.
		mIvCurrTabSign.startAnimation(getAnimation(Common.dip2px(getActivity(), 74), 0));
		pic.setTextColor(getResources().getColor(R.color.kb_color_pic_pressed));
		album.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
	}
	private void refreshAlbumTabButton( Button pic, Button album ){
		mIvCurrTabSign.startAnimation(getAnimation(0, Common.dip2px(getActivity(), 74)));
		album.setTextColor(getResources().getColor(R.color.kb_color_pic_pressed));
		pic.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(savedInstanceState!=null){
			onReStoreInstanceState(savedInstanceState);

		}
		initView();
	}
	public boolean isInSelectionMode() {
		return mActionMode != null;
	}
	/**
	 * 更新selection模式的状态显示
	 */
	private void  updateSelectionModeView(){
		// An open mode is invalidated so onPrepareActionMode runs again; otherwise a new mode is
		// started. The activity then receives mActionMode as assigned in onCreateActionMode.
		if (isInSelectionMode()) {
			mActionMode.invalidate();
		} else {
			mEditModeCallBack = new EditModeCallBack();
			long start = System.currentTimeMillis();
			getSherlockActivity().startActionMode(mEditModeCallBack);
			long end = System.currentTimeMillis();
			Log.debug(TAG, "EditModeTime = "+(end-start));
			((MainActivity)getActivity()).setPictureMainMode(mActionMode);
		}
		// Needs the three toolbar buttons that onCreateActionMode binds.
		refreshButton();
	}

	/**
	 * 绑定相册数据
	 */
	private void bindAlbumsData() {
		// The add button doubles as a 500 ms debounce. BindDataTask(true) loads local albums and
		// asks the server only when none exist.
		showProgressDialog(R.string.msg_get_albums);
		if(mBtnAddtoAlbum.isClickable()){
			mBtnAddtoAlbum.setClickable(false);
			isGetAlbumsCallBack = true;
			BindDataTask bindDataTask = new BindDataTask(true);
			bindDataTask.execute();
			
			// Re-enables the button after 500 ms on the UI thread, skipping this if the fragment
			// is detached by then.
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
							mBtnAddtoAlbum.setClickable(true);
						}
					});
				}
			}, 500);
		}
	}
	
	/**
	 * Requests a share link for the selected paths; the result arrives in sharePhotosCallBack and
	 * continues through HANDLER_SHOW_DIALOG. The button is locked for 500 ms.
	 */
	private void sharePicture(){
		showProgressDialog(0);
		if(mBtnSharePhoto.isClickable()){
			mBtnSharePhoto.setClickable(false);
			ArrayList<String> photoPathList = mPictureStreamAdapter.getSelectedFiles();
			NornevikController.getInstance().sharePhotos(mUserInfoPref.getUserInfo().getUid(),mUserInfoPref.getUserInfo().getSid(),photoPathList); 
			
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
							mBtnSharePhoto.setClickable(true);
						}
					});
				}
			}, 500);
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pic:
			NornevikUIAction.insertUIaction(1083);
			transToView(PictureFragment_TAG);
			break;

		case R.id.btn_album:
			NornevikUIAction.insertUIaction(1084);
			transToView(AlbumGrid_TAG);
			break;

		// The album tab button is disabled while the action mode starts so the tab cannot switch
		// mid-start; the elapsed time is logged.
		case R.id.btn_edit:
			albumBtn.setClickable(false);
			long start = System.currentTimeMillis();
			updateSelectionModeView();
			long end = System.currentTimeMillis();
			Log.debug(TAG,"clickTime= "+(end-start));
			albumBtn.setClickable(true);
			break;
		// After auto-backup is turned on, the state refresh replaces the setup panel.
		case R.id.btn_complement:
			AutoUploadUtil.openAutoBackup(false);
			refreshViewState();
			break;
		case R.id.btn_add_to_album:
			if(mPictureStreamAdapter.getSelectedCount() > 0){
				bindAlbumsData();
			}
			
			break;
		case R.id.btn_share_picture:
			// A single photo opens the share dialog at once, since it can be sent as an image;
			// several photos first request a link, and the dialog follows the callback.
			if(mPictureStreamAdapter.getSelectedCount() == 1 ){
				showShareDialog();
			}else if(mPictureStreamAdapter.getSelectedCount() > 1 ){
				sharePicture();
			}
			break;
		case R.id.btn_delete_picture:
			if(mPictureStreamAdapter.getSelectedCount() > 0){
				NornevikUIAction.insertUIaction(1088);
			}
			// The delete dialog opens whatever the count is; the usage code is recorded only when
			// something is selected.
			showDeleteDialog(DialogId.DIALOG_DELETE_PICTRUE_STREAM, null);
			break;
		case R.id.btn_camare:
			takePhoto();
			break;
		default:
			break;
		}
	}
	/**
	 * 分享弹出框，用于获取分享方式
	 */
	public void showShareDialog() {
		ShareDialogFragment sFragment;
		
		if(mPictureStreamAdapter.getSelectedFiles().size() == 1){
			sFragment = ShareDialogFragment.newInstance(getActivity().getResources().getString(R.string.operation_photoshare), getTag(), 0,"image");
			sFragment.show(getSherlockActivity().getSupportFragmentManager(), "shareDialog");
		}else if(mPictureStreamAdapter.getSelectedFiles().size() > 1){
			sFragment = ShareDialogFragment.newInstance(getActivity().getResources().getString(R.string.operation_share_photos), getActivity().getResources().getString(R.string.operation_copy_link), getTag(), 0);
			sFragment.show(getSherlockActivity().getSupportFragmentManager(), "shareDialog");
		}
		
	}

	/**
	 * 创建并显示新建相册的对话框
	 */
	public void createSetPhotoToAlbumDialog(){
		// mSharePhoto must be set, as it is after a successful share-link request, because its
		// album id is passed to show.
		String title = getString(R.string.create_new_album);
		String message = getString(R.string.new_album_hint);
		EditTextDialog.newInstance(title , message , DIALOG_ACTION_PHOTO_TO_ALBUM , this).show(getFragmentManager(), mSharePhoto.getAlbumId());
	}
	@Override
	public void onShareDialogClick(DialogInterface dialog, int which,
			int selectedFileIndex, List<ResolveInfo> afterFilter, boolean isShareLink) {
		// Single photo: copy-link and email first fetch a link through sharePicture, then
		// HANDLER_SHOW_DIALOG completes them from shareTpye. Any other app gets the image itself
		// through sendshareLink.
		if(mPictureStreamAdapter.getSelectedCount() == 1){
			if(afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo){
				if(((ShareDialogFragment.MyResolveInfo)afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))){
					shareTpye=COPY_SHARE;
					sharePicture();
				}else if(((ShareDialogFragment.MyResolveInfo)afterFilter.get(which)).getTitle().equals(getString(R.string.operation_emailshare))){
					shareTpye=EMAIL_SHARE;
					isShowToast = false;
					sharePicture();
				}
			}else{
				shareTpye=ELSE_SHARE;
				resolveInfo=afterFilter.get(which);
				isShowToast = false;
				sendshareLink();
			}
		}else{
			// Several photos: the link already sits in mSharePhoto from the earlier request, so
			// copying, email and other apps use it directly.
			if(afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo){
				if(((ShareDialogFragment.MyResolveInfo)afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))){
					shareTpye=COPY_SHARE;
					if(mSharePhoto != null && mSharePhoto.getShareKey() != null){
						copyShareLink(com.nornevik.wp.util.Common.makeUrlByShareKey(mSharePhoto.getShareKey()));
					}
				}else if(((ShareDialogFragment.MyResolveInfo)afterFilter.get(which)).getTitle().equals(getString(R.string.operation_emailshare))){
					shareTpye=EMAIL_SHARE;
					// Requests the create-album toast on return, because this share covers several
					// photos.
					isShowToast = true;
					shareFile(mSharePhoto.getCoverInfo(), DialogId.DIALOG_EMAILSHARED);
				}
			}else{
				shareTpye=ELSE_SHARE;
				resolveInfo=afterFilter.get(which);
				if(mSharePhoto != null && mSharePhoto.getShareKey() != null){
					isShowToast = true;
					sendshareLinks(com.nornevik.wp.util.Common.makeUrlByShareKey(mSharePhoto.getShareKey()));
				}
				
			}
		}
		
	}
	@Override
	public void onShareDialogCancel(DialogInterface dialog) {
		
	}
	/**
	 * Opens the shared-file screen for an email share. The login name is cut at '@', so
	 * "user@host" becomes "user". It passes a fixed type of 0, the album name "not_album" and the
	 * selection size; a null cover does nothing.
	 */
	private void shareFile(CoverInfo coverInfo,int dialogId){

		if(coverInfo!=null){
			ArrayList<String> photoPathList = mPictureStreamAdapter.getSelectedFiles();
			String gcid = coverInfo.getGcid();
			int fileHostId = coverInfo.getHostid();
			String filePath = coverInfo.getPath();

			String name = mUserInfoPref.getUserInfo().getloginName();
			String myEmail = null;
			if(name.contains("@")){
				myEmail = name.substring(0, name.indexOf('@'));
			}else{
				myEmail = name;
			}
			String shareUrl = com.nornevik.wp.util.Common.makeUrlByShareKey(mSharePhoto.getShareKey());
			int shareType = 0;
			int shareCount = photoPathList.size();
			String albumName = "not_album";
			SharedFileOrDir.actionSharedFileOrDir(1, getActivity(),
					dialogId, gcid, fileHostId, filePath, myEmail, shareUrl, shareType, shareCount,albumName);
		}
	}
	/**
	 * 分享成功后显示创建相册链接
	 * @param msg---显示文本
	 */
	private void showFavoriteToast(String msg) {
		// Dismisses a toast that is still showing so only one is visible. Its button opens the
		// create-album dialog and sets isShareAlbum.
		if(mFavoriteToast != null && mFavoriteToast.getView() != null && mFavoriteToast.isShowing()){
			mFavoriteToast.dismissImmediately();
		}
		mFavoriteToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
		mFavoriteToast.setOnClickWrapper(new com.github.johnpersano.supertoasts.util.OnClickWrapper("mFavoriteToast",
                new SuperToast.OnClickListener() {
			@Override
			public void onClick(View v, android.os.Parcelable token) {
				mFavoriteToast.dismissImmediately();
				createSetPhotoToAlbumDialog();
				isShareAlbum = true;
		}
		}));
		mFavoriteToast.setDuration(5000);
		mFavoriteToast.setText(msg);
		mFavoriteToast.setButtonText(getString(R.string.create_album));
		mFavoriteToast.setTextSize(14);
		mFavoriteToast.setButtonTextSize(14);
		mFavoriteToast.show();
	}

	@Override
	public void onEditTextDialogCallBack(DialogInterface dialog , int which, String content,String action) {
		// Clears isShareAlbum for either button. This path goes through setPhotosToAlbum, whose
		// callback only shows a toast.
		if(action!=null&&action.equals(DIALOG_ACTION_PHOTO_TO_ALBUM)){
			isShareAlbum = false;
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Blank or whitespace names are rejected; a name whose last character is '.', such
				// as "trip.", is rejected as invalid; any other name creates the album.
				if((content == null || content.trim().length() == 0 || "".equals(content.trim()))){
					showToast(R.string.message_make_dir_empty);
				}else if(content != null && content.trim().length() > 0 && !"".equals(content.trim())
						&& ".".endsWith(content.substring(content.length() - 1, content.length()))){
					showToast(R.string.kb_dir_invalid_named);
				}else{				
					setPhotoToAlbum(content);
				}
			}
		}
	}

	/**
	 * Turns the shared photo set, identified by mSharePhoto's album id, into an album with the
	 * given name.
	 */
	private void setPhotoToAlbum(String albumName) {
		NornevikController.getInstance().setPhotosToAlbum(mUserInfoPref.getUserInfo().getUid(),mUserInfoPref.getUserInfo().getSid(),mSharePhoto.getAlbumId(), albumName);
	}

	@Override
	public void onClick(DialogInterface dialog, int dialogId, int which) {
		super.onClick(dialog, dialogId, which);
		// Only the delete dialog is handled here, and only its positive button deletes.
		switch (dialogId) {
		case DialogId.DIALOG_DELETE_PICTRUE_STREAM:
			if(which == DialogInterface.BUTTON_POSITIVE){
				deletePicture();
			}
			break;

		default:
			break;
		}

	}
	@Override
	public void onItemSelected(int position) {
		// Selecting an item opens edit mode, or refreshes it if already open.
		updateSelectionModeView();
	}

	@Override
	public void onItemClicked(int position , View itemView) {
		// In edit mode a tap toggles the item and refreshes the title, buttons and first-run
		// guide; outside it, the tap opens the preview at that position.
		boolean isEditMode = mPictureStreamAdapter.isEditMode(); 
		if( isEditMode ){
			mPictureStreamAdapter.addSelectionItem( position, itemView ); 
			mEditModeCallBack.refreshTitle();
			refreshButton();
			addAlumGuide();
		}else{
			NornevikUIAction.insertUIaction(1085);
			String path = mPictureStreamAdapter.getItem( position ).filePath;
			ImagePreview.actionImagePreviewByPhotoStream(getActivity(), position);
		}	
	}

	/**
	 * 弹出添加到相册的对话框
	 */
	private void showAddToAlbumDialog() {
		// Shows whatever BindDataTask last placed in mAlbums.
		AddtoAlbumDialogFragment sFragment = AddtoAlbumDialogFragment.newInstance(getTag());
		sFragment.setAlbums(mAlbums);
		sFragment.show(getSherlockActivity().getSupportFragmentManager(), "addToAlbumDialog");
	}

	/**
	 * 数据转换  转化相册集合
	 * @param cursor--游标数据
	 * @return ArrayList<AlbumInfo> 相册名称和数量 文件类的集合
	 */
	private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> converCursorToList(Cursor cursor){
		// Runs on the background thread. A null cursor gives null; a detached fragment closes the
		// cursor and gives null. Otherwise the result is the new-album placeholder followed by one
		// entry per row, and the cursor is closed.
		ArrayList<AddtoAlbumDialogFragment.AlbumInfo> slist;
		if(cursor==null){
			return null;
		}
		else{
			
			slist = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();
			AddtoAlbumDialogFragment.AlbumInfo albumInfo = new AddtoAlbumDialogFragment.AlbumInfo();
			if(getActivity() == null){
				cursor.close();
				return null;
			}
			albumInfo.albumsName=getActivity().getResources().getString(R.string.title_new_album);
			slist.add(albumInfo);	
			if(cursor.moveToFirst()){
				do{
					NornevikContent.AlbumsPic album = new NornevikContent.AlbumsPic().restore(cursor);
					AddtoAlbumDialogFragment.AlbumInfo info = AddtoAlbumDialogFragment.AlbumInfo.getAlbumInfo(album);
					slist.add(info);
				}while(cursor.moveToNext());			
			}
			cursor.close();
			return slist;
		}
	}

	/**
	 * 显示弹窗，用于添加相册名称
	 */
	private void showRenameDialog() {
		// Used when no albums exist; its positive button creates an album through
		// onRenameDialogClick.
		RenameDialogFragment sFragment = RenameDialogFragment.newInstance(getString(R.string.new_album_title), getString(R.string.new_album_hint), null, "", false, getTag());
		sFragment.show(getActivity().getSupportFragmentManager(), "renameDialog");
	}

	/**
	 * 显示删除文件对话框
	 * @param dialogId---对话框id
	 * @param args---文件信息
	 */
	public void showDeleteDialog(int dialogId, Bundle args) {
		// The delete button acts as its own 500 ms debounce against opening the dialog twice.
		if(mBtnDeletePhoto.isClickable()){
			mBtnDeletePhoto.setClickable(false);
			NornevikDialogFragment newFragment = NornevikDialogFragment.newInstance(dialogId,  getTag());
			newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mBtnDeletePhoto.setClickable(true);
						}
					});
				}
			}, 500);
		}
	}

	@Override
	public void onAddToAlbumDialogClick(DialogInterface dialog,
			int which, long albumId, String albumName, int picsCount) {
		// Stores the target album so HANDLE_ADD_ALBUM can report it after addAlbumPhotoCallBack.
		mAlbumName = albumName;
		mAlbumId = albumId;
		mAlbumCount = picsCount;
		addAlbumPhoto(albumId);
	}

	/**
	 * 增加到相册文件
	 * @param albumId---相册id
	 */
	private void addAlbumPhoto(long albumId) {
		
		// The selected paths are read before the action mode finishes, because finishing clears
		// the selection.
		ArrayList<String> photoPathList = mPictureStreamAdapter.getSelectedFiles();
		NornevikController.getInstance().addAlbumPhoto(mUserInfoPref.getUserInfo().getUid(),mUserInfoPref.getUserInfo().getSid(), albumId, photoPathList);
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	/**
	 * 删除照片
	 */
	private void deletePicture(){
		showProgressDialog(R.string.message_progress_delete_picture_stream);
		// The paths are copied into a new list before finishing the mode clears the adapter's
		// selection.
		ArrayList<String> photoPathList = new ArrayList<String>();
		photoPathList.addAll(mPictureStreamAdapter.getSelectedFiles());
		NornevikController.getInstance().delPhotoStream(mUserInfoPref.getUserInfo().getUid(),mUserInfoPref.getUserInfo().getSid(),photoPathList);
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public void onRenameDialogClick(DialogInterface dialog,
			int which, String content) {
		// A positive answer creates the album; any other answer drops a pending
		// share-after-create.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			NornevikUIAction.insertUIaction(1086);
			mAlbumName = content;
			addAlbumAndAddPhoto(content);
		}else{
			isShareAlbum = false;
		}
	}

	/**
	 * 增加相册文件
	 * @param content---相册名称
	 */
	private void addAlbumAndAddPhoto(String content) {
		
		ArrayList<String> photoPathList = mPictureStreamAdapter.getSelectedFiles();
		// The count is reset to 0 because the album is new.
		mAlbumCount = 0;
		NornevikController.getInstance().addAlbumAndAddPhoto(mUserInfoPref.getUserInfo().getUid(),mUserInfoPref.getUserInfo().getSid(),content, photoPathList); 
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Needs a mounted SD card and at least 4194304 bytes (4 MiB) free, otherwise dialog 10009
		// appears. The first app answering IMAGE_CAPTURE is then launched by explicit class with a
		// VIEW intent, with no result expected; failures are only logged.
		if (!Common.isSDCardAvailable()) {
			showToast(R.string.sdcard_err);
		} else {
			long freespace =  Common.getSDCardAvailableSpace(); // sdcard 剩余空间
			if (freespace < 4194304L) {
				showDialog(10009, null);
			} else {
				try {
					Intent in =  new Intent("android.media.action.IMAGE_CAPTURE");
					List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(in, 0);
					if(list.size()>0){
						ResolveInfo sinfo = list.get(0);
						Intent openCamare = new Intent("android.intent.action.VIEW");
						openCamare.setClassName(sinfo.activityInfo.packageName,sinfo.activityInfo.name);
						startActivity(openCamare);
					}
					else{
						showToast(R.string.kb_open_camare_eer);
					}
				} catch (Exception e) {
					Log.error(TAG,"open camare" ,e);
				}
			}
		}
	}
	private void copyShareLink( String shareUrl){
		if(null!=shareUrl){

			// From Honeycomb on, the android.content clipboard is used; older releases use the
			// android.text one. The create-album toast and a short confirmation follow.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {    // 3.0版本以上的复制功能，剪贴板
				android.content.ClipboardManager sClipboardManager =  (android.content.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			} else {													   // 3.0以下版本的复制功能包
				android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			}
			showFavoriteToast(getString(R.string.shared_photos_create_album));
			showToast(R.string.share_link_copy);
		}
	}

	private void sendshareLinks(String shareUrl){
		// Sends the link as text/plain to the chosen app. Subject and body are formatted with the
		// selection size, for example 3, and the link is appended to the body.
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		ComponentName componet = new ComponentName(activityInfo.applicationInfo.packageName,activityInfo.name);
		ArrayList<String> photoPathList = mPictureStreamAdapter.getSelectedFiles();
		Intent intent= new Intent(Intent.ACTION_SEND );
		intent.setType("text/plain");
		intent.setComponent(componet);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_share_subject, photoPathList.size()));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_share_text, photoPathList.size())+shareUrl);
		startActivity(intent);
	}
	private void sendshareLink(){
		// Queues a type-3 thumbnail download for each selected file; ShareFileInfo keeps the last
		// one, which with a single selection is the only one. DownloadThmbnail finishes the share.
		showProgressDialog();
		
		for(PictureStreamAdapter.FileInfo fileInfo :mPictureStreamAdapter.getSelectionMap().values()){
			ShareFileInfo = fileInfo;
			String iconloaderkey = getImageCacheKey(fileInfo.gcid,3);
			DownloadThumbnailMultithreading.getInstance().addDownloadThumbnailTask(fileInfo.gcid,3, iconloaderkey,fileInfo.hostId, fileInfo.filePath, fileInfo.djangoId);
		}
	}
	private String getImageCacheKey(String gcid , int type){
		// The key is the gcid followed by the type, so "ab" with 3 gives "ab3"; DownloadThmbnail
		// must build it the same way to match.
		StringBuilder builder = new StringBuilder();
		builder.append(gcid);
		builder.append(type);
		return builder.toString();
	}
	/**
	 * Action mode callback for photo selection; it owns the custom title view and a hidden
	 * select-all button.
	 */
	class EditModeCallBack implements ActionMode.Callback{
		TextView mTvSelectCount;
		Button btnSelectAll;
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Binds the three toolbar buttons to PictureMain.onClick, installs the custom title
			// and records the mode in mActionMode.
			mode.getMenuInflater().inflate( R.menu.picturegrid_menu_edit, menu );
			View view = menu.findItem(R.id.menu_picture_edit).getActionView();

			mBtnAddtoAlbum =  (ImageView) UiUtilities.getView(view, R.id.btn_add_to_album);
			mBtnDeletePhoto = (ImageView) UiUtilities.getView(view, R.id.btn_delete_picture);
			mBtnSharePhoto =  (ImageView) UiUtilities.getView(view, R.id.btn_share_picture);
			mBtnAddtoAlbum.setOnClickListener(PictureMain.this);
			mBtnDeletePhoto.setOnClickListener(PictureMain.this);
			mBtnSharePhoto.setOnClickListener(PictureMain.this);
			mode.setCustomView(getActionBarCustomView());
			
			mActionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Without a rotation snapshot, edit mode starts fresh; with one, the restored
			// selection is kept. Pull-to-refresh is off while editing.
			if(mSelectedFile==null){
				mPictureStreamAdapter.setEditMode( true );
			}
			else{
				mPictureStreamAdapter.setScreenRotateEditMode(true);
			}

			if(pictureFragment!=null){
				if ( mPictureStreamAdapter.isEditMode() ) {
					pictureFragment.getPullToRefresh().setEnabled(false);
				} else {
					pictureFragment.getPullToRefresh().setEnabled(true);
				}
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Leaving edit mode clears the selection, nulls mActionMode, re-enables
			// pull-to-refresh and passes the null mode to the activity.
			Animation sAnimation_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in );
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
			mPictureStreamAdapter.setEditMode( false );
			mPictureStreamAdapter.clearSelection();
			mActionMode = null;

			if(pictureFragment!=null){
				if ( mPictureStreamAdapter.isEditMode() ) {
					pictureFragment.getPullToRefresh().setEnabled(false);
				} else {
					pictureFragment.getPullToRefresh().setEnabled(true);
				}
			}
			((MainActivity)getActivity()).setPictureMainMode(mActionMode);
		}
		private void refreshTitle() {
			// A count of 0 shows the default title; otherwise the count, for example 3, is
			// formatted into the selected-count string.
			if ( mTvSelectCount != null) {
				String countFormat = getStringRecource(R.string.title_selectedcount_pics);
				int count = mPictureStreamAdapter.getSelectedCount();//事实上是选中的数量
				Log.debug(TAG, "count == "+count);
				if(count==0){
					mTvSelectCount.setText( getStringRecource(R.string.title_select_default_count) );	
				}
				else{
					mTvSelectCount.setText( String.format(countFormat, count) );
				}
			}
		}
		private View getActionBarCustomView() {
			// Builds the title view and fills it at once through refreshTitle.
			RelativeLayout sRelativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.kb_custom_actionbar_edit, null);
			mTvSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_selectedcount);
			btnSelectAll = (Button) UiUtilities.getView(sRelativeLayout , R.id.btn_menu_selectAll );
			UiUtilities.setVisibilitySafe(btnSelectAll, View.GONE);
			refreshTitle();
			return sRelativeLayout;
		}
	}

	/**
	 * Processes the UI work that callbacks post; each constant selects a branch of handleMessage.
	 */
	class MyHandler extends BaseHandler{
		public static final int HANDLE_SHOW_STATE = 0x01;
		public static final int HANDLE_TAB_CHANGE = 0x05;
		public static final int HANDLE_ADD_ALBUM = 0x09;
		public static final int HANDLER_PROGRESS_DISSMISS = 0x0d;
		public static final int HANDLER_SHOW_DIALOG = 0x0f;
		public MyHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HANDLE_SHOW_STATE:
				refreshLoadUi();
				break;
			case HANDLE_TAB_CHANGE:
				if(mActivatedTabId!=null){
					if(mActivatedTabId.equalsIgnoreCase("1")){
						// A 74dp-to-74dp slide with fillAfter keeps the marker under the album
						// button after the state refresh.
						mIvCurrTabSign.startAnimation(getAnimation(Common.dip2px(getActivity(), 74), Common.dip2px(getActivity(), 74)));
					}
				}
				
				break;
			case HANDLE_ADD_ALBUM:
				// With no pending album (id 0) nothing happens; otherwise the fragment shows the
				// confirmation and all five pending fields are reset.
				if(mAlbumId!=0){
					pictureFragment.showPicCheck(mAlbumName , mAlbumId, mAlbumCount,albumIsShare,albumShareKey);
					mAlbumName = null;
					mAlbumCount=0;
					mAlbumId=0;
					albumIsShare = 0;
					albumShareKey = null;
				}
				break;
			case HANDLER_PROGRESS_DISSMISS:
				if(mProgressPic!=null){
					mProgressPic.setVisibility(View.GONE);
				}
				break;
			case HANDLER_SHOW_DIALOG:
				// Single photo: finishes copy or email with the fetched link and ignores the
				// forbidden type. Several photos: type 1 or 2 shows a forbidden alert, and any
				// other value opens the share dialog.
				if(mPictureStreamAdapter.getSelectedCount() == 1){
					if( shareTpye == COPY_SHARE ){
						if(mSharePhoto != null && mSharePhoto.getShareKey() != null){
							copyShareLink(com.nornevik.wp.util.Common.makeUrlByShareKey(mSharePhoto.getShareKey()));
						}
					}else if ( shareTpye == EMAIL_SHARE ){
						if(mSharePhoto != null && mSharePhoto.getShareKey() != null){
							isShowToast = true;
							shareFile(mSharePhoto.getCoverInfo(), DialogId.DIALOG_EMAILSHARED);
						}
					}
				}else{
					int sType = msg.getData().getInt("type");
					if(sType == 1){
						ConfirmDialog.newInstanceByAlert(R.string.sharelink_dialog_forbidden_short,R.string.photos_share_forbidden,R.string.btn_know).show(getActivity().getSupportFragmentManager(), null);
					}
					else if(sType == 2){
						ConfirmDialog.newInstanceByAlert(R.string.sharelink_dialog_forbidden_long,R.string.photos_share_forbidden,R.string.btn_know).show(getActivity().getSupportFragmentManager(), null);
					}
					else{
						showShareDialog();
					}
				}
				break;
			}
		}

		@Override
		public void cancelProgressDialog(int dialogAction) {

		}
		/**
		 * 发送显示分享对话框的消息通知
		 * @param type---分享的禁止类型
		 */
		public void showSureDialog(int type) {
			// Drops an unhandled earlier message, so quick repeated results show a single dialog.
			removeMessages(HANDLER_SHOW_DIALOG);
			Message sMessage = obtainMessage(HANDLER_SHOW_DIALOG);
			sMessage.getData().putInt("type", type);
			sendMessage(sMessage);
		}
		
		/**
		 * 取消进度条
		 */
		public void dismissProgress(){
			// Removes a queued duplicate before posting, so the spinner is hidden once.
			removeMessages(HANDLER_PROGRESS_DISSMISS);
			Message sMessage = obtainMessage(HANDLER_PROGRESS_DISSMISS);
			sendMessage(sMessage);
		}
		/**
		 * 刷新界面数据
		 */
		private void refreshLoadUi(){
			// Panels change only while the fragment is resumed and the activity and its action bar
			// exist; the tab-marker message is queued first.
			if(mProgressPic!=null){
				mProgressPic.setVisibility(View.GONE);
			}
			if(isResumed()){
				mHandler.sendEmptyMessage(MyHandler.HANDLE_TAB_CHANGE);

				MainActivity sMain = (MainActivity) getActivity();
				if(sMain != null){
					ActionBar sActionBar = sMain.getSupportActionBar();
					if(sActionBar != null){
						if((!mUserInfoPref.getUserInfo().albumReadying)){
							// Albums not ready on the account side: the readying panel is shown
							// with the tab-less toolbar.
							UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.VISIBLE);
							UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.GONE);
							UiUtilities.setVisibilitySafe(mLinearEmptyAlbum,View.GONE);
							UiUtilities.setVisibilitySafe(mHasTab, View.GONE);
							UiUtilities.setVisibilitySafe(mNoTab, View.VISIBLE);
							UiUtilities.setVisibilitySafe(mFlAll, View.GONE);
							
						}
						else if(!mIsNetworkLoadDone){
							// The network load is not finished: the stream is shown, even if it is
							// still empty.
							UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
							UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.GONE);
							UiUtilities.setVisibilitySafe(mLinearEmptyAlbum,View.GONE);
							UiUtilities.setVisibilitySafe(mHasTab, View.VISIBLE);
							UiUtilities.setVisibilitySafe(mNoTab, View.GONE);
							UiUtilities.setVisibilitySafe(mFlAll, View.VISIBLE);
							if(mProgressPic != null){
								mProgressPic.setVisibility(View.GONE);
							}
							
							isActivityPhotoSteamGuide();
							
						}
						else if(mCursorCount>0){								
							// Photos are known: the stream with tabs is shown and the first-run
							// guide is checked.
							UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
							UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.GONE);
							UiUtilities.setVisibilitySafe(mLinearEmptyAlbum,View.GONE);
							UiUtilities.setVisibilitySafe(mHasTab, View.VISIBLE);
							UiUtilities.setVisibilitySafe(mNoTab, View.GONE);
							UiUtilities.setVisibilitySafe(mFlAll, View.VISIBLE);
							if(mProgressPic != null){
								mProgressPic.setVisibility(View.GONE);
							}
							isActivityPhotoSteamGuide();
								
						}
						else if(mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup()){
							// Auto-backup is on but no photos are known: 0 pending uploads shows
							// the empty-album panel; otherwise the stream is shown while uploads
							// continue.
							int unUloaded = AutoUploadEntity.getInstance().getUnUploadNumber(); // 没有上传的条数
							if(unUloaded == 0){
								UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
								UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.GONE);
								UiUtilities.setVisibilitySafe(mLinearEmptyAlbum,View.VISIBLE);
								UiUtilities.setVisibilitySafe(mHasTab, View.GONE);
								UiUtilities.setVisibilitySafe(mNoTab, View.VISIBLE);
								UiUtilities.setVisibilitySafe(mFlAll, View.GONE);
							}else{
								UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
								UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.GONE);
								UiUtilities.setVisibilitySafe(mLinearEmptyAlbum,View.GONE);
								UiUtilities.setVisibilitySafe(mHasTab, View.VISIBLE);
								UiUtilities.setVisibilitySafe(mNoTab, View.GONE);
								UiUtilities.setVisibilitySafe(mFlAll, View.VISIBLE);
								if(pictureFragment!=null){
									pictureFragment.refreshView();
								}
								if(mProgressPic != null){
									mProgressPic.setVisibility(View.GONE);
								}
								isActivityPhotoSteamGuide();
							}								
						}									
						else{
							// Nothing is known and auto-backup is off: the auto-backup setup panel
							// is offered.
							UiUtilities.setVisibilitySafe(mLinearPictureReadying, View.GONE);
							UiUtilities.setVisibilitySafe(mLinearAutoUploadSetting, View.VISIBLE);
							UiUtilities.setVisibilitySafe(mLinearEmptyAlbum,View.GONE);
							UiUtilities.setVisibilitySafe(mHasTab, View.GONE);
							UiUtilities.setVisibilitySafe(mNoTab, View.VISIBLE);
							UiUtilities.setVisibilitySafe(mFlAll, View.GONE);
							
						}
					}
				}
			}
		}
	}

	/**
	 * Pager variant of the two panes. Positions 0 and 1 reuse pictureFragment and mAlbumsFragment,
	 * and onPageSelected needs at least two tabs added.
	 */
	public class PicAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
		private final ArrayList<PicTabInfo> mPicTabs = new ArrayList<PicAdapter.PicTabInfo>();
		private final ViewPager mViewPager;

		final class PicTabInfo {
			private final Class<?> cla;
			private final Bundle args;
			private Fragment fragment;
			PicTabInfo ( Class<?> _class , Bundle _bundle ) {
				cla = _class;
				args = _bundle;
			}  
		}

		public PicAdapter(FragmentActivity activity, ViewPager pager) {
			// Uses the child fragment manager and installs itself as both the pager's adapter and
			// its page listener.
			super(getChildFragmentManager());
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void clear(){
			mPicTabs.clear();
			// Also drops the shared fragment references, so getItem builds new ones.
			pictureFragment = null;
			mAlbumsFragment = null;
		}
		public void addPicTab( String id , Class<?> clazz , Bundle args ) {
			PicTabInfo sTagInfo = new PicTabInfo(clazz , args );
			mPicTabs.add( sTagInfo );
			// Notifies the pager so it picks up the new tab count.
			notifyDataSetChanged();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Reads the instances recorded by instantiateItem, then applies the same tab refresh
			// as transToView.
			pictureFragment = (PictureFragment) mPicTabs.get(0).fragment;
			mAlbumsFragment = (AlbumsGrid) mPicTabs.get(1).fragment;
			mActivatedTabId = String.valueOf(position);
			if(mActivatedTabId.equalsIgnoreCase("0")){
				if(picBtn!=null&&albumBtn!=null){
					refreshPictureTabButton(picBtn, albumBtn);
				}
				if(pictureFragment!=null){
					pictureFragment.refreshView();
				}
				UiUtilities.setVisibilitySafe(mBtnEdit,View.VISIBLE);  
			}
			else{
				if(picBtn!=null&&albumBtn!=null){
					refreshAlbumTabButton(picBtn, albumBtn);
				}
				UiUtilities.setVisibilitySafe(mBtnEdit,View.INVISIBLE);  
				if(mAlbumsFragment != null){
					mAlbumsFragment.onResume();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		public void setCurrentPage(int index) {
			mViewPager.setCurrentItem(index, false);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may return an existing fragment instead of calling getItem; recording it
			// keeps the shared fields pointing at the live instance.
			Object sObject = super.instantiateItem(container, position);
			PicTabInfo sTabInfo = mPicTabs.get(position);
			sTabInfo.fragment = (Fragment)sObject;
			return sObject;
		}
		@Override
		public Fragment getItem(int position) {
			// Any position beyond 1 is instantiated from its stored class and arguments.
			PicTabInfo sPicTabInfo = mPicTabs.get(position);
			Fragment sFragment;
			if(position == 0){
				if(pictureFragment == null){
					pictureFragment = PictureFragment.newInstance(PictureMain.this);
				}
				sFragment = pictureFragment;
			}else if(position == 1){
				if(mAlbumsFragment == null){
					mAlbumsFragment = new AlbumsGrid();
				}
				sFragment = mAlbumsFragment;
			}else{
				sFragment = Fragment.instantiate(getActivity(), sPicTabInfo.cla.getName(), sPicTabInfo.args);
			}
			return sFragment;
		}

		@Override
		public int getCount() {
			return mPicTabs.size();
		}

	}
	/**
	 * With download true, an empty local list triggers a server fetch; with false, the chosen
	 * dialog is shown at once.
	 */
	class BindDataTask extends AsyncTask<Boolean, String, ArrayList<AddtoAlbumDialogFragment.AlbumInfo>> {

		private boolean download;
		public BindDataTask(boolean download){
			this.download = download;
		}
		@Override
		protected ArrayList<AddtoAlbumDialogFragment.AlbumInfo> doInBackground(Boolean... params) {
			// The database read and list building run off the UI thread.
			Cursor sCursor = NornevikContent.AlbumsPic.loadAlbums();
			return converCursorToList(sCursor);
		}

		@Override
		protected void onPostExecute(ArrayList<AddtoAlbumDialogFragment.AlbumInfo> result) {	
			// A null result changes nothing. A size of 1 means only the placeholder, so either the
			// server is asked, with getAlbumListCallBack rerunning with false, or the rename
			// dialog opens.
			if(result!=null){
				mAlbums.clear();
				mAlbums.addAll(result);
				if(download){
					if (result.size() == 1) {
						UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
						NornevikController.getInstance().getAlbumList(sUserInfoPref.getUserInfo().getUid(),sUserInfoPref.getUserInfo().getSid());
					}else{
						dismissProgressDialog();
						showAddToAlbumDialog();
						isGetAlbumsCallBack = false;
					}
				}else{
					isGetAlbumsCallBack = false;
					dismissProgressDialog();
					if (result.size() == 1) {
						showRenameDialog();
					}else{
						showAddToAlbumDialog();
					}
				}
			}
		}
	}

	/**
	 * 对应Controller的个项监听器
	 */
	class PictureStreamListener extends NornevikListener{

		@Override
		public void setPhotosToAlbumCallBack(MessagingException result,
				int progress) {
			super.setPhotosToAlbumCallBack(result, progress);
			// A non-zero progress counts as success and shows the success toast.
			if(result == null){
				if(progress != 0){
					showToast(getString(R.string.photos_to_album_success));
				}
			}else {

				showToast(getString(R.string.photos_to_album_fail));
			}
		}
		@Override
		public void shareAlbumCallBack(MessagingException result, int progress ,SharePhotosList sharePhoto) {
			super.shareAlbumCallBack(result, progress,sharePhoto);
			// On success the share key is stored before HANDLE_ADD_ALBUM runs. On failure the
			// album is still confirmed, as unshared.
			if(result == null){
				if(progress!=0){
					albumIsShare = 1;
					albumShareKey = sharePhoto.getShareKey();
					mHandler.sendEmptyMessage(MyHandler.HANDLE_ADD_ALBUM);
					showToast(R.string.share_album_success);
				}
				
			}else {
				albumIsShare = 0;
				albumShareKey = null;
				mHandler.sendEmptyMessage(MyHandler.HANDLE_ADD_ALBUM);
				showToast(R.string.share_album_fail);
			}
		}
		@Override
		public void sharePhotosCallBack(MessagingException result, int progress,SharePhotosList sharePhoto) {
			super.sharePhotosCallBack(result, progress,sharePhoto);
			// mSharePhoto is cleared first so a stale link is never reused. Only progress 100
			// stores the new one and posts the dialog with its forbidden type.
			dismissProgressDialog();
			mSharePhoto = null;
			if(result == null){
				if( progress == 100 ){
					mSharePhoto = sharePhoto;
					mHandler.showSureDialog(sharePhoto.getForbiddenType());
				}
			}
			else {
				showToast(getString(R.string.get_share_photos_fail));	
			}	
		}

		@Override
		public void getAlbumListCallBack(MessagingException result,int progress, boolean update,boolean onlyGetName) {
			super.getAlbumListCallBack(result, progress, update, onlyGetName);
			// Rebinds the dialog only when an updated list arrives while a request is waiting. On
			// error, the UI thread falls back to the rename dialog if the request is still
			// waiting.
			if(result == null){
				if(progress == 100){
					if (update&&isGetAlbumsCallBack) {
						BindDataTask bindDataTask = new BindDataTask(false);
						bindDataTask.execute();
						isGetAlbumsCallBack = false;
					}
					isGetAlbumsCallBack = false;
				}
			}else {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(isGetAlbumsCallBack){
							dismissProgressDialog();
							showRenameDialog();
						}
						isGetAlbumsCallBack = false;
					}
				});
			}
		}

		@Override
		public void addAlbumAndAddPhotoCallBack(MessagingException result ,int progress ,long albumId) {
			// On success the new id is recorded and the album grid is refreshed. It is then either
			// shared, with shareAlbumCallBack confirming later, or confirmed at once; a failure
			// resets all pending state.
			if(result == null){
				if(progress != 0){
					mAlbumId = albumId;
					getActivity().sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
					if(isShareAlbum){
						isShareAlbum = false;
						NornevikController.getInstance().shareAlbum(mUserInfoPref.getUserInfo().getUid(), mUserInfoPref.getUserInfo().getSid(), mAlbumId);
					}else{
						albumIsShare = 0;
						albumShareKey = null;
						mHandler.sendEmptyMessage(MyHandler.HANDLE_ADD_ALBUM);
					}
				}
			}else{
				showToast(R.string.message_add_picture_fail);
				getActivity().sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
				mAlbumName = null;
				mAlbumCount=0;
				mAlbumId=0;
				albumIsShare = 0;
				albumShareKey = null;
				isShareAlbum = false;
			}
		}
		@Override
		public void addAlbumPhotoCallBack(MessagingException result ,int progress) {
			// A non-zero progress refreshes the album grid and confirms the stored target album; a
			// failure clears it.
			if(result == null){
				if(progress != 0){
					getActivity().sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
					mHandler.sendEmptyMessage(MyHandler.HANDLE_ADD_ALBUM);
				}
			}else{
				showToast(R.string.message_add_picture_fail);
				mAlbumName = null;
				mAlbumCount=0;
				mAlbumId=0;
				
			}
		}

		/**
		 * 删除照片流返回的Callback
		 */
		@Override
		public void delPhotoStreamCallBack(MessagingException result,
				int progress) {
			// At 100 the list and favorites screens are told to refresh and the state is rebuilt.
			// On an error with progress 0 only the progress dialog closes.
			if (result == null) {
				if (progress == 100) {
					getActivity().sendBroadcast(new Intent(NornevikList.ACTION_REFRESH));
					getActivity().sendBroadcast(new Intent(FavoritesMain.ACTION_REFRESH));
					dismissProgressDialog();
					refreshViewState();
				}
			}
			else if(result != null){
				if(progress == 0){
					dismissProgressDialog();
				}
			}
		}
	}
	/**
	 * First-run guide for adding albums, shown once and tracked by a commit to the "share"
	 * preferences file.
	 */
	public void addAlumGuide(){   // 相册首次 引导页在照片流有一张图的情况
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share", getActivity().MODE_PRIVATE);  
		int actionBarHeight = ((MainActivity)getActivity()).getSupportActionBar().getHeight();
		boolean isFirstRun = sharedPreferences.getBoolean("addAlbumGuide", true);  
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (isFirstRun) {  
			editor.putBoolean("addAlbumGuide", false);  
			editor.commit();  
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddAlbumGuide.class);
			intent.putExtra("actionBarHeight", actionBarHeight);
			startActivity(intent);		
		}  
	}

	@Override
	public void getPhotoStreamPageCallBack(MessagingException result, int progress, PhotoStream photo) {
		// At 100 the page size is added, so 20 known photos plus a 30-photo page give 50, and
		// loading is marked done. Any other progress marks it not done. Errors only refresh.
		if(result == null){
			if(progress == 100){
				if(photo != null){
					mCursorCount += photo.getPicList().size();
				}
				mIsNetworkLoadDone = true;
				refreshViewState();
			}else{
				mIsNetworkLoadDone = false;
				refreshViewState();
			}
		}else{
			refreshViewState();
		}
	}

	private void isActivityPhotoSteamGuide(){
		// When auto-backup is on with nothing left to upload, the guide opens with false;
		// otherwise it opens with true.
		if(AutoUploadUtil.getInstance().isOpenAutoBackup()&&pictureFragment.getUnUploadedPic()==0){
			photoStreamGuide(false);
		}else{
			photoStreamGuide(true);
		}
	}
	private void refreshButton(){
		// All three toolbar buttons are enabled only with at least one selection, and their icons
		// switch to match.
		boolean enableBtn = mPictureStreamAdapter.getSelectedCount()>0 ? true:false;
		UiUtilities.setEnable(getActivity(), R.id.btn_add_to_album,  enableBtn);
		UiUtilities.setEnable(getActivity(), R.id.btn_delete_picture, enableBtn);
		UiUtilities.setEnable(getActivity(), R.id.btn_share_picture, enableBtn);
		if (enableBtn) {
			mBtnAddtoAlbum.setImageResource(R.drawable.kb_bg_btn_add);// 可用的图标
			mBtnDeletePhoto.setImageResource(R.drawable.kb_bg_btn_del);
			mBtnSharePhoto.setImageResource(R.drawable.kb_ic_share_imageview);
		} else {
			mBtnAddtoAlbum.setImageResource(R.drawable.kb_bg_btn_add_enable); // 不可用的图标
			mBtnDeletePhoto.setImageResource(R.drawable.kb_bg_btn_del_enable);
			mBtnSharePhoto.setImageResource(R.drawable.kb_ic_share_imageview_enable);	
		}
	}

	@Override
	public void showDbCallBack(int count) {
		// Loading counts as done whatever the database count is.
		mCursorCount = count;
		if(count > 0){
			mIsNetworkLoadDone = true;
		}else{
			mIsNetworkLoadDone = true;
		}
		refreshViewState();
	}

	@Override
	public void setAdapter(PictureStreamAdapter adapter) {
		// Adapter supplied by PictureFragment; click, selection and share paths all read it.
		mPictureStreamAdapter = adapter;
	}
	public Button getAlbumBtn(){
		return albumBtn;
	}
	@Override
	public void showPictrureStream() {
	}
	@Override
	public void ScreenRotate(HashMap<Long, PictureStreamAdapter.FileInfo> selectedFile) {
		// Restores the selection after a rotation and reopens edit mode with that selection.
		mSelectedFile = selectedFile;
		mPictureStreamAdapter.setSelectionMap(selectedFile);
		updateSelectionModeView();
	}
	@Override
	public void mediaScanningEnd() {
		refreshViewState();
	}
	
	public void changedMainActivityTab(){
		// Entering the tab marks loading done. With no photos known, the fragment is asked to load
		// its grid.
		mIsNetworkLoadDone = true;
		refreshViewState();
		if(mCursorCount == 0){
			if(pictureFragment != null){
				pictureFragment.loadGridTask(true);
			}
		}
	}
	private void refreshViewState(){
		// Queues a single HANDLE_SHOW_STATE message; the actual panel decision happens in
		// refreshLoadUi.
		mHandler.sendEmptyMessage(MyHandler.HANDLE_SHOW_STATE);
	}

	@Override
	public View getActionBarView() {
		// Builds the bar lazily, like onResume does.
		if(mTabHost == null){
			initActionBar();
		}
		return mTabHost;
	}


	@Override
	public String getActionBarTitle() {
		return null;
	}


	@Override
	public void DownloadThmbnail(boolean success, String key) {
		if(key!=null&&ShareFileInfo!=null){
			if(key.equals(getImageCacheKey(ShareFileInfo.gcid,3))){
				dismissProgressDialog();
				if(success){
					String path = com.nornevik.wp.util.Common.getFileIconUri(ShareFileInfo.filePath, ShareFileInfo.gcid,3);
					File f = new File(path);
					if(f.exists()){
						ActivityInfo activityInfo = resolveInfo.activityInfo;
						ComponentName componet = new ComponentName(activityInfo.applicationInfo.packageName,activityInfo.name);
						Intent intent= new Intent(Intent.ACTION_SEND );
						intent.setComponent(componet);

						File file = new File(path);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivity(intent);
					} else {
						showToast(getString(R.string.share_photo_fail));
					}
				} else {
					showToast(getString(R.string.share_photo_fail));
				}
			}
		}
	}


}
