/*
 * Shows one remote folder of the user's cloud file space as a list backed by a local
 * content-provider table, and drives the file actions from it: opening, previewing, favoriting,
 * sharing, renaming, moving, copying, deleting, making folders and starting uploads. Navigation
 * goes through bindData, which updates currServerPath and runs BindDataTask to query the cached
 * rows for that folder and, when asked and online, has NornevikController fetch the folder from
 * the server. Controller answers arrive in NornevikListListener and become messages on
 * NornevikListHandler, whose refresh messages call bindData again to re-read the cache. Listeners
 * are attached and detached in matching lifecycle pairs (onCreate/onDestroy, onStart/onStop,
 * onResume/onPause), and edit mode is an action mode whose selection lives in the adapter.
 */
package com.nornevik.wp.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.NetworkStatus;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManagerListener;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTask;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTasklistener;
import com.nornevik.android.library.legacy.downloadthumbnail.DownloadThumbnailMultithreading;
import com.nornevik.android.library.legacy.downloadthumbnail.ThumbnailDownloadListener;
import com.nornevik.android.library.legacy.entity.SharedOutsideLink;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.entity.VideoOnlineResultInfo;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.legacy.uploadtask.UploadTasklistener;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;
import com.nornevik.wp.activity.DocPreview;
import com.nornevik.wp.activity.ImagePreview;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.MoreActionGuide;
import com.nornevik.wp.activity.SearchFileList;
import com.nornevik.wp.activity.SelectNornevikDir;
import com.nornevik.wp.activity.SharedFileOrDir;
import com.nornevik.wp.activity.SidebarGuide;
import com.nornevik.wp.activity.UploadLocalAlbum;
import com.nornevik.wp.activity.UploadLocalFile;
import com.nornevik.wp.activity.UploadLocalSdcardFile;
import com.nornevik.wp.activity.UploadSdcardFile;
import com.nornevik.wp.activity.VideoIsTransCoding;
import com.nornevik.wp.activity.VideoPlayer;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.activity.adapter.NornevikListAdapter;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.EditTextDialog;
import com.nornevik.wp.activity.fragment.dialog.NornevikListContextMenuDialog;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.UploadDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.localfile.FileCategoryHelper;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.DialogUtil;
import com.nornevik.wp.util.FileType;
import com.nornevik.wp.util.OpenFileUtil;
import com.nornevik.wp.util.SpConfig;
import com.nornevik.wp.view.NornevikListMenu;
import com.nornevik.wp.view.dialog.DialogId;
import com.nornevik.wp.view.menu.MenuPopupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The fragment implements every dialog, menu, pull-to-refresh, key and thumbnail callback itself,
 * so the dialogs it opens report back to this one instance, found by this reference or by the
 * fragment's tag.
 */
public class NornevikList extends FragmentBase implements
		NornevikListMenu.OnContextMenuClickListener,
		PullToRefreshAttacher.OnRefreshListener, MainActivity.IKeyPressListener, RenameDialogFragment.Callback,
		ConfirmDialog.Callback, MenuPopupHelper.CallBack, View.OnCreateContextMenuListener,
		NornevikListMenu.OnDismissListener, EditTextDialog.CallBack, UploadDialogFragment.Callback,
		ShareDialogFragment.Callback, NornevikListContextMenuDialog.CallBack,
		MainActivity.OnActionBarChange, AdapterView.OnItemClickListener, ThumbnailDownloadListener {
	private static final String TAG = "NornevikList";

	/**
	 * Fingerprint of the root path; BindDataTask matches rows by the fingerprint of their parent
	 * path, so top-level entries carry this value as fpid.
	 */
	public static final String                    DIR_ROOT_NID                      = Common.computeFingerprint(Const.ROOT_DIR);
	/**
	 * Receiving this broadcast only marks the list for reload: mReceiver sets mActionRefresh, and
	 * the next onResume rebinds.
	 */
	public static String                                  ACTION_REFRESH                    = "action_kanboxlist_refresh";
	/**
	 * Registered in onCreate together with ACTION_REFRESH; the upload listener sends
	 * FavoritesMain's constant of this name when a tracked upload ends.
	 */
	public static String                                  AUTOUPLOAD_ACTION_REFRESH         = "autoupload_action_refresh";

	
	/**
	 * Bundle keys shared by onSaveInstanceState and onReStoreInstanceState; each value must be
	 * written and read under the same key.
	 */
	private static final String                           SAVE_KEY_EDITMODE                 = "editmode";
	private static final String                           SAVE_KEY_CURRENTFOLDER            = "currentFolder";
	private static final String                           SAVE_KEY_CURRENTPOSTION           = "listselectedpos";
	private static final String                           SAVE_KEY_LISTVIEW_STATE           = "listviewState";
	private static final String                           SAVE_KEY_UPLOADMEDIA_PATH         = "uploadmediapath";
	private static final String                           SAVE_KEY_SHAREFILE                = "sharefile";

	/**
	 * Action tags handed to dialogs and compared when they call back, so one callback method can
	 * tell which dialog answered.
	 */
	private static final String						DIALOG_ACTION_MAKEDIR = "dialog_makedir";
	private static final String						DIALOG_ACTION_FILELINKSHARE_PROTOCAL = "dialog_linkshare_protocal";
	private static final String						DIALOG_ACTION_DOWNLOAD_DEFAULT_OPERATE = "dialog_default_operate";

	/**
	 * Request codes for the upload pickers; onActivityResult shows the upload toast for each of
	 * them when a picker returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_UPLOAD_PHOTO = 4;
	private static final int REQUEST_CODE_UPLOAD_VIDEO = 5;
	private static final int REQUEST_CODE_UPLOAD_MUSIC = 6;
	private static final int REQUEST_CODE_UPLOAD_DOC = 7;
	private static final int REQUEST_CODE_UPLOAD_APK = 8;
	private static final int REQUEST_CODE_UPLOAD_SDCARD = 9;

	/**
	 * Tag sent with every link request from this screen; getSharedOutsideLinkCallBack drops
	 * answers that carry another flag.
	 */
	private static final String                     NORNEVIK_FLAG = "nornevik_flag";

	/**
	 * Request codes for the folder picker and the search screen; for move and copy,
	 * onActivityResult reads the chosen folder from the "path" extra.
	 */
	public static final int ACTIVITY_SELECTDIR_MOVE = 1;
	public static final int ACTIVITY_SELECTDIR_COPY = 2;
	public static final int ACTIVITY_SEARCH = 3;
	public static final int ACTIVITY_SELECTDIR_SAVE = 4;

	/**
	 * Server path of the folder on screen; starts at the root, is replaced by bindData while
	 * navigating, and by the make-dir handler when it enters a new folder.
	 */
	private String  currServerPath                  = Const.ROOT_DIR;

	/**
	 * File last tapped in onItemClick; the video, document and large-document handlers read it
	 * later, once the async answer arrives.
	 */
	private NornevikListAdapter.FileInfo sFileInfo = null;

	/**
	 * Scroll target for the next bind; null means the list goes to the top unless a saved ListView
	 * state exists.
	 */
	private PathScrollPositionItem mListSelectedPos;

	private ActionBar                               mActionBar;
	private ListView                                mListView;
	private ProgressBar                             mProgressContainer;
	/** sherlock-actionbar-pullTorefresh **/
	private com.nornevik.wp.view.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;
	private UserInfoPreference                      mUserInfoPref;
	/**浮动菜单**/
	private NornevikListMenu                          mNornevikListMenu;
	private ActionMode                              mActionMode;
	/**
	 * Callback of the current or last action mode; refreshMenu lives on it, so edit-mode menu
	 * updates must come after updateSelectionModeView has created it.
	 */
	private EditModeCallBack                        mEditModeCallBack;
	private NornevikListListener                      mNornevikListListener;
	/**
	 * Created in onCreate on the main thread, so messages posted from listener callbacks run their
	 * list and dialog work there.
	 */
	private NornevikListHandler                       mHandler;
	private DownloadListener						mDownloadListener;
	private FavoritesListener                       mFavoritesListener;
	private FavoritesDbObserver                     mFavoritesDbObserver;
	private UploadFileListener                      mUploadFileListener;
	private NornevikListAdapter                       mListAdapter;
	private MainActivity                            mMainActivity;
	private NornevikListAdapter.FileInfo              mParentFileInfo;
	/**排序字段**/
	private String                                   mSortColumnName                        = "fname";
	/**排序方式**/
	private boolean                                  mSortIsAsc                             = true;
	/**
	 * Per-column toggles flipped by each sort-menu tap to choose the direction (see
	 * onSortMenudialogCallBack).
	 */
	private boolean                                  mDefaultSortName                       = true;
	private boolean                                  mDefaultSortSize                       = false;
	private boolean                                  mDefaultSortTime                       = false;
	/**编辑模式**/
	private boolean                                  mIsEditMode                            = false;
	/**
	 * True until a server load of the file list succeeds; onResume uses it to decide whether
	 * bindData also asks the server.
	 */
	private boolean                                  mNeedLoadNetworkList                   = true;
	/**空视图**/
	private View                                     mEmpty_view;
	private SuperCardToast 							superCardToast;
	/**
	 * Set when the context menu's save action starts a download; DownloadListener copies the
	 * finished file into PHOTO_PATH and clears it.
	 */
	private boolean 									isSave;
	
	/**
	 * Sets up the support action bar with up arrow, logo icon and this tab's title; it reads
	 * mMainActivity, so it works only after onCreate has set it.
	 */
	public void initActionBar() {
		mActionBar = mMainActivity.getSupportActionBar();
		mActionBar.setDisplayOptions(10);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setIcon(R.drawable.kb_actionbar_mykb_logo);
		mActionBar.setTitle(getActivity().getResources().getString(R.string.tab_kanboxlist));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast holds only while MainActivity hosts this fragment; many methods call into the
		// activity directly.
		mMainActivity = (MainActivity) getActivity();
		mHandler = new NornevikListHandler();
		// The adapter reports taps on a row's operation icon through ListAdapterCallBack.
		mListAdapter = new NornevikListAdapter(getActivity(),new ListAdapterCallBack());
		mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		// Per-user local mirror root, PATH_DIR_ROOT + "/" + userDir; batchDownloadFile appends a
		// file's server path to it to test for a finished download.
		localStorePath = Const.PATH_DIR_ROOT + "/" + mUserInfoPref.getUserInfo().getUserDir();
		// Observer callbacks are delivered through mMainHandler.
		mFavoritesDbObserver = new FavoritesDbObserver(mMainHandler);
		mUploadFileListener = new UploadFileListener();
		mDownloadListener = new DownloadListener();
		mNornevikListListener = new NornevikListListener();
		mFavoritesListener = new FavoritesListener();
		
		// The receiver lives until onDestroy, so broadcasts that arrive while the fragment is
		// stopped still mark a refresh for the next onResume.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH);
		intentFilter.addAction(AUTOUPLOAD_ACTION_REFRESH);
		getActivity().registerReceiver(mReceiver, intentFilter);
		setHasOptionsMenu(true);
		mListAdapter.notifyDataSetInvalidated();
		// Both listeners added here are removed in onDestroy.
		FavoritesManager.getInstance().addListener(mFavoritesListener);
		DownloadThumbnailMultithreading.getInstance().addListener(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the main hint dialog once per installed version: it compares the current versionName
	 * with the value stored under "version" and, when they differ, shows the dialog and stores the
	 * new value, so a second call for the same version does nothing. Confirming the dialog goes on
	 * to sidebarGuide.
	 */
	private void showHintDialog() {
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			final String version = info.versionName;

			final String versionName = SpConfig.getString("version");
			if (!version.equals(versionName)) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_main_hint, null);
				final Dialog dialog = DialogUtil.openMainHintDialog(getActivity(), view, null, null);
				dialog.findViewById(R.id.dialog_button_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						sidebarGuide();
					}
				});
				dialog.show();
				// Stored when the dialog is shown rather than on confirm, so closing it another
				// way still counts as seen.
				SpConfig.saveString("version", version);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.kanboxlist, container, false);
	}

	boolean isFirstRun;
	/**
	 * Opens SidebarGuide only while the "isFirstRun" flag in the "guide" preferences is still
	 * true; the flag is written false before the activity starts. The field keeps the value read,
	 * and onPause checks it.
	 */
	public void sidebarGuide() {
		SharedPreferences sharedPreferences = NorneVikApp.getInstance().getSharedPreferences("guide", Context.MODE_PRIVATE);
		isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器 
		if (isFirstRun) 
		{ 
			// commit writes synchronously, so the flag is stored before the guide starts.
			editor.putBoolean("isFirstRun", false); editor.commit();
			Intent intent = new Intent();
			intent.setClass(getActivity(), SidebarGuide.class);
			startActivity(intent);
		}	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The download listener is attached from onStart to onStop.
		SingleDownloadTask.getInstance().addListener(mDownloadListener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		SingleDownloadTask.getInstance().removeListener(mDownloadListener);
		// Stopping cancels an unfinished cache query and a running favorites batch; the task field
		// is nulled so the next bind starts fresh.
		AndroidUtils.cancelTaskInterrupt(mBindDataTask);
		if(favoriteFilesTask!=null){
			AndroidUtils.cancelTaskInterrupt(favoriteFilesTask);
		}
		mBindDataTask = null;
		// Marks that changes may have been missed while stopped; FavoritesDbObserver sets the same
		// flag when it cannot rebind.
		mRefresh = true;
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before state is restored and before updateSelectionModeView, since
		// both touch the list view and adapter.
		initView();
		onReStoreInstanceState(savedInstanceState);
		// The action mode is not part of the saved state; it is recreated from the restored
		// edit-mode flag.
		if(mIsEditMode){
			updateSelectionModeView();
		}
		/**注册收藏变化监听器**/
		getNornevikAppContext().getContentResolver().registerContentObserver(NornevikContent.Favorites.CONTENT_URI, true,mFavoritesDbObserver);

		// A folder set through setFavoriteFilePath before the view existed is opened here once and
		// then cleared.
		if(mFavoriteFilePath!=null){
			String mFavoriteFilePath = getFavoriteFilePath();
			bindData4JumpDir(false, mFavoriteFilePath);
			setFavoriteFilePath(null);
		}
	}
/**
 * Pending folder to jump to once the activity is created; consumed and reset in onActivityCreated.
 */
private String mFavoriteFilePath;
public String getFavoriteFilePath() {
	return mFavoriteFilePath;
}
public void setFavoriteFilePath(String mFavoriteFilePath) {
	this.mFavoriteFilePath = mFavoriteFilePath;
}

	/**
	 * Called from outside when this tab is shown again; does nothing until BindDataTask has
	 * finished once, then re-reads the cached rows without a server load.
	 */
	public void refreshList(){
		if(mSwitchTabRefresh){
			bindData(false, true);
		}
	}
	
	
	/**
	 * Base time for the elapsed-time debug logs in bindData, setListShown and BindDataTask.
	 */
	private long msd = 0l;
		@Override
	public void onResume() {
		super.onResume();
		// Controller and upload listeners are attached from onResume to onPause.
		NornevikController.getInstance().addListener(mNornevikListListener);
		UploadTask.getInstance().addListener(mUploadFileListener);
		
		if(((NorneVikApp)getActivity().getApplication()).mNeedRefreshFielList){
			bindData(true, true);
			((NorneVikApp)getActivity().getApplication()).mNeedRefreshFielList = false;
			Log.info("mNeedRefreshFielList = false");
		} else {
			if(mActionRefresh || mNeedLoadNetworkList){
				bindData(mNeedLoadNetworkList, true);
			}else{
				setCurrentFolder(currServerPath);
			}
		}
		
		if (mListAdapter.getCount() == 0 && !mActionRefresh && !mNeedLoadNetworkList) {
			mEmpty_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True while a bind or server load is in progress; FavoritesDbObserver postpones its rebind
	 * while it is set.
	 */
	private boolean mLoading = true;
	
	/**刷新标志，如果OnResume的时候已经mActionRefresh刷新，则不用重新刷新**/
	private boolean mActionRefresh;
	/**绑定数据选项卡切换时候刷新标志**/
	private boolean mSwitchTabRefresh = false;
	/**
	 * Set when a change may have been missed (after onStop, or when the observer fired while
	 * busy); bindData clears it.
	 */
	private boolean mRefresh;
	@Override
	public void onPause() {
		if(!isFirstRun){
			OpenFileUtil.getInstance().cancelDownload(true, true);
			NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
			NornevikController.getInstance().removeListener(mNornevikListListener);
			UploadTask.getInstance().removeListener(mUploadFileListener);
			if (mListView != null) {
				// Saved so BindDataTask can restore the exact list state after resuming.
				mSavedListState = mListView.onSaveInstanceState();
			}
			mListSelectedPos = getListSelectedPosition(currServerPath);
		}
		isFirstRun = false;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		OpenFileUtil.getInstance().onDestory();
	}

	@Override
	public void onDestroy() {
		// Releases what onCreate and onActivityCreated attached: the adapter's cursor and
		// favorites map, the receiver, the favorites observer and the manager listeners.
		mListAdapter.changeCursor(null);
		if (mFavoritesMap != null) {
			mFavoritesMap.clear();
			mFavoritesMap = null;
		}
		DownloadThumbnailMultithreading.getInstance().removeListener(this);
		mListAdapter.setFavoritesMap(null);
		getActivity().unregisterReceiver(mReceiver);
		getNornevikAppContext().getContentResolver().unregisterContentObserver(mFavoritesDbObserver);
		FavoritesManager.getInstance().removeListener(mFavoritesListener);
		super.onDestroy();
	}

	private Parcelable                              mSavedListState;

	/**
	 * A null bundle means a fresh start and the defaults stay. Optional values are read only when
	 * their key is present, matching onSaveInstanceState, which writes them only when non-null.
	 */
	private void onReStoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currServerPath = savedInstanceState.getString(SAVE_KEY_CURRENTFOLDER);
			mIsEditMode = savedInstanceState.getBoolean(SAVE_KEY_EDITMODE);
			if(savedInstanceState.containsKey(SAVE_KEY_CURRENTPOSTION)){
				mListSelectedPos = savedInstanceState.getParcelable(SAVE_KEY_CURRENTPOSTION);
			}
			if (savedInstanceState.containsKey(SAVE_KEY_LISTVIEW_STATE)) {
				mSavedListState = savedInstanceState.getParcelable(SAVE_KEY_LISTVIEW_STATE);
			}
			if (savedInstanceState.containsKey(SAVE_KEY_UPLOADMEDIA_PATH)) {
				uploadNewMediaPath = savedInstanceState.getString(SAVE_KEY_UPLOADMEDIA_PATH);
			}
			if(savedInstanceState.containsKey(SAVE_KEY_SHAREFILE)){
				shareFile = savedInstanceState.getParcelable(SAVE_KEY_SHAREFILE);
			}
			// The adapter restores its own selection state from the same bundle.
			if(mListAdapter!=null){
				mListAdapter.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVE_KEY_EDITMODE, mIsEditMode);
		outState.putString(SAVE_KEY_CURRENTFOLDER, currServerPath);
		if(mListView!=null){
			outState.putParcelable(SAVE_KEY_CURRENTPOSTION,getListSelectedPosition(currServerPath));
		}
		if (mSavedListState != null) {
			outState.putParcelable(SAVE_KEY_LISTVIEW_STATE, mSavedListState);
		}
		if (uploadNewMediaPath != null) {
			outState.putString(SAVE_KEY_UPLOADMEDIA_PATH, uploadNewMediaPath);
		}
		if (shareFile != null) {
			outState.putParcelable(SAVE_KEY_SHAREFILE, shareFile);
		}
		if (mListAdapter != null) {
			mListAdapter.onSaveInstanceState(outState);
		}
	}

	/**
	 * Binds the views of the inflated layout, prepares the empty-state icon and text, and connects
	 * the list to the adapter, its click listeners and the activity's pull-to-refresh attacher.
	 * Must run after onCreateView has inflated the layout.
	 */
	private void initView() {
		mProgressContainer = (ProgressBar) UiUtilities.getView(getView(), R.id.kb_progress);
		mEmpty_view = (View) UiUtilities.getView(getView(), R.id.empty_view);
		
		UiUtilities.setVisibilitySafe(getView(), R.id.empty_tips, View.VISIBLE);
		TextView empty_hint = (TextView) UiUtilities.getView(getView(), R.id.empty_tips);
		empty_hint.setText(getResources().getString(R.string.kb_kanboxlist_file_empty_tips));
		ImageView empty_ico = (ImageView) UiUtilities.getView(getView(), R.id.empty_icon);
		// The empty-folder icon is decoded at half the screen width and cached under a fixed key;
		// if decoding returns null, the whole bitmap cache is cleared and decoding is tried once
		// more, and if that also fails the icon is left unset.
		Bitmap sImgWelcome1 = LruBitmapCache.getInstance().get("kb_ic_folder_empty_icon", 0, 0);
		if (sImgWelcome1 == null) {
			sImgWelcome1 = Common.decodeResources(getResources(), R.drawable.kb_ic_folder_empty_icon, Nornevik.getInstance().getScreentWidth() / 2);
			if (sImgWelcome1 == null) {
				LruBitmapCache.getInstance().clean();
				sImgWelcome1 = Common.decodeResources(getResources(), R.drawable.kb_ic_folder_empty_icon, Nornevik.getInstance().getScreentWidth() / 2);
			}
		}
		if (sImgWelcome1 != null) {
			LruBitmapCache.getInstance().put("kb_ic_folder_empty_icon", sImgWelcome1);
			empty_ico.setImageBitmap(sImgWelcome1);
		}

		mListView = (ListView) UiUtilities.getView(getView(), R.id.lv_kanboxlist);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		// A long press reaches onCreateContextMenu, which turns it into edit mode instead of a
		// context menu.
		mListView.setOnCreateContextMenuListener(this);
		mListView.setAdapter(mListAdapter);
		// The attacher belongs to MainActivity; this list registers as one refreshable view and
		// receives onRefreshStarted.
		mPullToRefreshAttacher = mMainActivity.getPullToRefresh();
		mPullToRefreshAttacher.addRefreshableView(mListView, this);
	}

	/**
	 * Set by a folder tap or back key so BindDataTask keeps the scroll target chosen by bindData;
	 * the task clears it instead of capturing the current scroll.
	 */
	private boolean mCheckBack = false;

	/**
	 * OpenFileUtil needs the hosting activity as download context before openFile; then an
	 * analytics event is posted.
	 */
	private void openFile(NornevikListAdapter.FileInfo fileInfo) {
		OpenFileUtil.getInstance().setDownloadParameter((ActivityFragmentLoginBase) getActivity());
		OpenFileUtil.getInstance().openFile(fileInfo.conversionsToTaskInfo());
		
		// Each analytics event is built the same way: set an event code, stamp the time, then post
		// asynchronously.
		Statistics.getInstance().setEvent("E6");
		Statistics.getInstance().setHappened_at(System.currentTimeMillis());
		Statistics.getInstance().asyncPostTrackData();
	}

	/**
	 * Drops the queued server load and cancels the cache query before leaving for ImagePreview,
	 * passing the parent node, the file path and the current sort settings.
	 */
	private void previewImage(NornevikListAdapter.FileInfo fileInfo) {
		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
		AndroidUtils.cancelTaskInterrupt(mBindDataTask);
		ImagePreview.actionImagePreview(getNornevikAppContext() , fileInfo.parentNodeId,fileInfo.filePath, mSortColumnName, mSortIsAsc , ImagePreview.PictureSource.NornevikList);
	}

	/**
	 * Requests currServerPath from the controller with the parent's modified date, or 0 while
	 * mParentFileInfo is null; the answer arrives in loadFileListCallback.
	 */
	private void loadNetworkList() {
		long parentModifiedDate = mParentFileInfo == null ? 0 : mParentFileInfo.modifiedDate;
		NornevikController.getInstance().loadFileList(currServerPath, 0, parentModifiedDate);
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return onOptionsItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_kanboxlist_upload: {
			showUploadDialog();
			break;
		}

		case R.id.menu_kanboxlist_edit: {
			Statistics.getInstance().setEvent("E13");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			// Edit mode starts only when there is at least one row to select.
			if(mListAdapter.getCount()>0){
				updateSelectionModeView();
			}
			break;
		}

		case R.id.menu_kanboxlist_new_folder: {
			Statistics.getInstance().setEvent("E11");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			showMakeDirDialog();
			break;
		}

		case R.id.menu_kanboxlist_search: {
			Statistics.getInstance().setEvent("E21");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			startSearch();
			break;
		}

		case R.id.menu_kanboxlist_sort: {
			showSortDialog();
			break;
		}

		case R.id.menu_kanboxlist_uploadtask: {
			Statistics.getInstance().setEvent("E10");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			com.nornevik.wp.activity.UploadTask.actionUploadTask(getActivity());
			break;
		}

		// Select all and unselect all repaint the rows, refresh the action-mode title, and
		// re-check which batch actions are enabled.
		case R.id.menu_kanboxlist_select_all: {
			if(mListAdapter.getCount()>0){
				mListAdapter.selectAll();
				mListAdapter.notifyDataSetChanged();
				updateSelectionModeView();
				// true makes refreshMenu judge favoriting by the first row of the list.
				mEditModeCallBack.refreshMenu(true);
			}
			break;
		}

		case R.id.menu_kanboxlist_unselect_all: {
			if(mListAdapter.getCount()>0){
				mListAdapter.clearSelect();
				mListAdapter.notifyDataSetChanged();
				updateSelectionModeView();
				mEditModeCallBack.refreshMenu(true);
			}
			break;
		}

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onContextMenuItemClick(MenuItem menuItem, View anchor) {
		int position = (Integer) anchor.getTag();
		mSelectedFileIndex = position;
		NornevikListAdapter.FileInfo selectedFile = mListAdapter.getFileItem(position);
		onContextItemSelected(selectedFile, menuItem.getItemId());
	}

	private void startSearch() {
		if (mMainActivity != null) {
			// The search screen starts from the current folder; its result comes back under
			// ACTIVITY_SEARCH.
			Intent sIntent = SearchFileList.actionSearchFile(mMainActivity, currServerPath);
			startActivityForResult(sIntent, ACTIVITY_SEARCH);
		}
	}

	/**
	 * Used when batch download is on: a favorite whose local copy at localStorePath + filePath has
	 * the expected size opens directly, a favorite not yet downloaded only shows a toast, and any
	 * other file is added to favorites.
	 */
	private void batchDownloadFile(NornevikListAdapter.FileInfo fileInfo) {
		if (fileInfo != null) {
			if (fileInfo.favorite) {
				if (Common.fileIsDownloaded(localStorePath + fileInfo.filePath, fileInfo.fileSize)) {
					openFile(fileInfo);
				} else {
					showToast(R.string.kb_favorite_success);
				}
			} else {
				// Tells the favorites screen to reload before the change is made.
				getActivity().sendBroadcast(new Intent(FavoritesMain.ACTION_REFRESH));
				favoriteFile(fileInfo);
			}
		}
	}

	/**
	 * True when stored favorites plus the current selection stay within 1000; e.g. 995 stored with
	 * 5 selected passes, with 6 selected fails.
	 */
	private boolean checkFavoritesCount() {
		return NornevikContent.Favorites.getFavoritesCount() + mListAdapter.getSelectedCount() <= 1000;
	}

	/**
	 * Folders cannot be favorites: a folder gets a toast and false.
	 */
	private boolean checkDir(NornevikListAdapter.FileInfo fileInfo) {
		boolean ok = true;
		if (fileInfo.IsDir) {
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_nonsupport_favorite);
			ok = false;
		}
		return ok;
	}

	/**
	 * Builds one favorites record per selected file and inserts them with one call in the
	 * background; the first folder in the selection aborts the whole batch with -1 before anything
	 * is inserted.
	 */
	class FavoriteFilesTask extends AsyncTask<Integer, Void, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			showProgressDialog(R.string.message_progress_favorite_files);
			ArrayList<NornevikListAdapter.FileInfo> selectedFiles = mListAdapter.getSelectedFiles();
			ArrayList<NornevikContent.Favorites> sfavorites = new ArrayList<>();
			for (NornevikListAdapter.FileInfo fileInfo : selectedFiles) {
				if(!checkDir(fileInfo)){
					return -1;
				}
				NornevikContent.Favorites sfavorite = new NornevikContent.Favorites();
				sfavorite.gcid = fileInfo.gcid;
				sfavorite.fileName = fileInfo.fileName;
				// Favorites store the parent folder path, derived from the file's full server
				// path.
				String scurrServerName = Common.getParentPathFromPath(fileInfo.filePath);
				sfavorite.parentPath = scurrServerName;
				sfavorite.hostId = fileInfo.hostId;
				sfavorite.nodeId = fileInfo.nodeId;
				sfavorite.dateTime = fileInfo.modifiedDate;
				sfavorite.fileSize = fileInfo.fileSize;
				sfavorite.status = 2;
				sfavorite.djangoid= fileInfo.djangoId;
				sfavorites.add(sfavorite);
			}
			FavoritesManager.getInstance().insertFavoritesFile(sfavorites);
			
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			// Only a completed batch rebinds; sendRefreshList(false) also closes edit mode.
			if(result != -1){
				mHandler.sendRefreshList(false);
			}
			super.onPostExecute(result);
		}
		
		
	}
	@SuppressLint("ValidFragment")
	private FavoriteFilesTask favoriteFilesTask;
	/**
	 * Toggles favorite state for one file; rows with a fileType other than 0 are ignored. Removal
	 * deletes by node id; adding first checks the limit through FavoritesManager and shows an
	 * alert when it is reached. Each successful change rebinds from the cache so the star state
	 * updates.
	 */
	private void favoriteFile(NornevikListAdapter.FileInfo fileInfo) {
		if (fileInfo != null) {
			if (fileInfo.favorite && fileInfo.fileType == 0) {
				FavoritesManager.getInstance().deleteFavoritesFile(fileInfo.nodeId);
				bindData(false, false);
			} else if(fileInfo.fileType == 0){
				String scurrServerName = Common.getParentPathFromPath(fileInfo.filePath);
				if(FavoritesManager.getInstance().checkFavoritesCount()){
					Statistics.getInstance().setEvent("E4");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
					boolean added = FavoritesManager.getInstance().insertFavoritesFile(fileInfo.djangoId,fileInfo.gcid, fileInfo.fileName,
							scurrServerName, fileInfo.modifiedDate, fileInfo.fileSize,
							fileInfo.nodeId, fileInfo.hostId);
					if (added) {
						// The toast's button jumps to the favorites tab; the count is 1 for a
						// single file.
						showFavoriteToast(getActivity().getResources().getString(R.string.kb_favorite_tips, 1));
						bindData(false, false);
					} else {
						showToast(R.string.kb_favorite_failure);
					}
				} else {
					ConfirmDialog.newInstanceByAlert(R.string.kb_favorite_maxcount_hint).show(getFragmentManager(), "favoriteshint");
				}
			}
		}
	}

	/**
	 * Opens the share screen for a file or folder; dialogId selects the kind of share it shows.
	 */
	private void shareFile(NornevikListAdapter.FileInfo shareFile,int dialogId) {
		if (shareFile != null) {
			SharedFileOrDir.actionSharedFileOrDir(getActivity(), dialogId, shareFile.filePath, shareFile.gcid, shareFile.fileSize, shareFile.hostId,shareFile.djangoId);
		}
	}

	/**
	 * Requests a public link for info. While the user's mLinked flag is set, the terms dialog
	 * comes first; agreeing clears and saves the flag in onConfirmDialogOk, which calls this
	 * method again, and that second call sends the request tagged with NORNEVIK_FLAG.
	 */
	private void fileLinkShare(NornevikListAdapter.FileInfo info) {
		shareFile = info;
		if (mUserInfoPref.getUserInfo().mLinked) {
			ConfirmDialog.newInstanceByConfirm(R.string.sharelink_prompt_protocal, R.string.sharelink_dialog_title, R.string.btn_agree,
					R.string.btn_unagree, DIALOG_ACTION_FILELINKSHARE_PROTOCAL, this).show(getFragmentManager(), "fileLinkShare");
		} else {
			showProgressDialog();
			String gcid = shareFile.gcid;
			String filePath = shareFile.filePath;
			int fileHostId = shareFile.hostId;
			long fileSize = shareFile.fileSize;
			long updateTime = shareFile.modifiedDate;
			NornevikController.getInstance().getSharedOutsideLink(gcid, filePath, fileHostId, fileSize, updateTime, NORNEVIK_FLAG);
		}
	}

	/**
	 * Switches between the indeterminate spinner and the list; shown=false hides the list. Throws
	 * when initView has not found the progress view.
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
			mProgressContainer.setIndeterminate(true);
			mListView.setVisibility(View.GONE);
		}
		Log.debug(TAG, "===setListShown====" + (System.currentTimeMillis() - msd) + "=======");
	}
	
	

	
	/**
	 * Entry points for other screens: back=true goes up one folder, back=false opens path.
	 */
	public void bindData4Main(boolean back,String path ){
		bindData(back, path);
	}
	
	public void bindData4JumpDir(boolean back,String path ){
		bindData(back, path);
	}

	/**
	 * Clears any pending scroll target; the back branch below computes a new one.
	 */
	private void bindData(boolean back, String path) {
		mListSelectedPos = null;
		bindData(back, path, true);
	}

	private boolean mIsMakeDir = false;
	private int mCurrListCount = 0;

	/**
	 * Moves currServerPath and decides whether the server is asked. Going back strips the last
	 * segment: "/a/b" becomes "/a", and "/a", whose only separator is at index 0, becomes
	 * ROOT_DIR. Going back reads only the cache unless a folder was just created, while opening a
	 * path also loads from the server.
	 */
	private void bindData(boolean back, String path, boolean animation) {
		if (back) {
			int pos = currServerPath.lastIndexOf(File.separator);
			if (pos == 0) {
				currServerPath = Const.ROOT_DIR;
			} else {
				currServerPath = currServerPath.substring(0, pos);
			}
			// Going back restores the position computeScrollPosition kept for the parent.
			mListSelectedPos = computeScrollPosition(currServerPath);
			animation = true;
		} else {
			// Called with the old path before it is replaced, so the stack records where the user
			// was; the returned item is not needed going forward.
			computeScrollPosition(currServerPath);
			currServerPath = path;
			mListSelectedPos = null;
		}
		boolean loadFileList = back ? false : true;
		// After makeDir the handler moves into the new folder, so the next back step fetches the
		// parent from the server again; the flag is used once.
		if (!loadFileList && mIsMakeDir)
			loadFileList = true;
		mIsMakeDir = false;
		bindData(loadFileList, animation);
	}

	private BindDataTask mBindDataTask;

	/**
	 * Restarts loading for currServerPath: it marks in-flight server answers as stale, drops
	 * queued file-list commands, cancels the previous query task, ends the pull-to-refresh
	 * indicator and any popup, hides the empty view, and starts a new BindDataTask.
	 */
	public void bindData(boolean isLoadFileList, boolean animation) {
		setCurrentFolder(currServerPath);
		// loadFileListCallback ignores results until the next progress-0 callback clears this, so
		// answers for a folder left behind do not rebind the list.
		mNornevikListListener.cancelLoadFileList = true;
		mRefresh = false;
		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
		AndroidUtils.cancelTaskInterrupt(mBindDataTask);
		completeRefreshList();
		// The view may be asked for before initView has run, e.g. from refreshList, so it is
		// looked up here as well.
		if(mEmpty_view==null){
			mEmpty_view = (View) UiUtilities.getView(getView(), R.id.empty_view);
		}
		mEmpty_view.setVisibility(View.GONE);
		mCurrListCount = 0;
		mLoading = true;
		dismissPopupMenu();
		Log.debug(TAG, "===bindData====" + (System.currentTimeMillis() - msd) + "=======");
		mBindDataTask = new BindDataTask(isLoadFileList);
		AndroidUtils.executeAsyncTask(mBindDataTask, new String[] { null, null });
	}

	/**
	 * Favorites by node id, rebuilt on each bind and handed to the adapter to mark starred rows.
	 */
	private HashMap<String, Integer> mFavoritesMap;

	/**
	 * Runs inside BindDataTask's background step: reuses one map, clears it, fills it from the
	 * favorites table newest first, closes the cursor and hands the map to the adapter. Nothing
	 * happens when the activity is gone.
	 */
	private void initFavoritesHash() {
		FragmentActivity sActivity = getActivity();
		if (sActivity != null) {
			ContentResolver sContentResolver = sActivity.getContentResolver();
			Cursor sCursor = sContentResolver.query(NornevikContent.Favorites.CONTENT_URI, NornevikContent.Favorites.CONTENT_PROJECTION, null, null, "_id desc");
			if (mFavoritesMap == null) {
				mFavoritesMap = new HashMap<>();
			}
			mFavoritesMap.clear();
			if (sCursor != null) {
				if (sCursor.moveToFirst()) {
					do {
						String sNodeId = sCursor.getString(7);
						mFavoritesMap.put(sNodeId, sCursor.getInt(6));
					} while (sCursor.moveToNext());
				}
				sCursor.close();
				mListAdapter.setFavoritesMap(mFavoritesMap);
			}
		}
	}

	/**
	 * Posted to mHandler so the attacher is updated on that handler's thread whichever thread
	 * calls this.
	 */
	private void completeRefreshList() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshAttacher.setRefreshComplete();
			}
		});
	}

	/**
	 * Reads the cached rows of currServerPath in the background; on the main thread it swaps the
	 * cursor into the adapter, chooses between list, spinner and empty view, optionally starts the
	 * server load, and restores the scroll.
	 */
	class BindDataTask extends AsyncTask<String, String, Cursor> {
		private boolean	needLoadNetworkList	= false;

		public BindDataTask(boolean isLoadFileList){
			this.needLoadNetworkList	= isLoadFileList;
		}
		@Override
		protected Cursor doInBackground(String... params) {
			Log.debug(TAG, "====doInBackground===" + (System.currentTimeMillis() - msd) + "=======");
			// Rows are matched by the fingerprint of their parent path, the same function that
			// gives DIR_ROOT_NID.
			String sSelection = "fpid = ?";
			String[] sSelectionArgs = new String[] { Common.computeFingerprint(currServerPath) };
			// 先安文件夹排序
			String sOrderBy = "ftype desc, " + mSortColumnName + " COLLATE LOCALIZED " + (mSortIsAsc ? " asc" : " desc");

			// Folders come first through ftype desc, then the chosen column with the localized
			// collation; e.g. fsize descending gives "ftype desc, fsize COLLATE LOCALIZED  desc".
			Cursor sCursor = Nornevik.getInstance().getApplicationContext().getContentResolver()
					.query(NornevikContent.File.CONTENT_URI, NornevikContent.File.CONTENT_PROJECTION, sSelection, sSelectionArgs, sOrderBy);
			// The favorites map is rebuilt with each query so stars match the rows about to be
			// shown.
			initFavoritesHash();
			return sCursor;
		}		

		@Override
		protected void onPostExecute(Cursor result) {
			
			// A finished bind enables refreshList and consumes a pending broadcast refresh.
			mSwitchTabRefresh = true;
			mActionRefresh = false;
			if (result != null) {
				boolean bShowEmptyView = false;
				// After a back step or folder tap the target chosen by bindData is kept (a stored
				// one for back, none for a new folder); otherwise the current scroll is captured
				// so a plain refresh does not jump.
				if(mCheckBack){
					mCheckBack = false;
				}else{
					mListSelectedPos = getListSelectedPosition(currServerPath);
				}
				if (isInSelectionMode()) {
					updateSelectionModeView();
				}
				mCurrListCount = result.getCount();

				mListAdapter.changeCursor(result);
				// With zero rows the empty view is planned, unless a server load starts below.
				if (mCurrListCount == 0) {
					//如果为空需要显示空白频道
					result.close();
					bShowEmptyView = true;
				}
				// Online, a server load hides the empty view and keeps the spinner only when
				// nothing is cached; offline, the cached list is shown, the refresh indicator ends
				// and a network error toast is sent.
				if(needLoadNetworkList){
					if(mIsConnection){
						bShowEmptyView = false;
						setListShown(mCurrListCount!=0);
						loadNetworkList();
					}else{
						setListShown(true);
						mPullToRefreshAttacher.setRefreshComplete();
						mHandler.sendEmptyMessage(NornevikListHandler.HANDLER_REQUEST_NETWORK_ERROR);
					}
				}else{
					setListShown(true);
				}
				// A saved ListView state from onPause or the bundle wins and is used once;
				// otherwise the scroll target is applied after layout through post, or the list
				// goes to the top.
				if(mSavedListState == null && mCurrListCount!=0){
					mListView.post(new Runnable() {
						@Override
						public void run() {
							if(mListSelectedPos!=null){
							mListView.setSelectionFromTop(mListSelectedPos.pos, mListSelectedPos.top);
							}else{
								mListView.setSelection(0);
							}
						}
					});
				}else if(mSavedListState!=null){
					mListView.onRestoreInstanceState(mSavedListState);
					mSavedListState = null;
				}
				// mLoading is cleared here only when the empty view is shown; otherwise
				// loadFileListCallback clears it after a server answer.
				mLoading = bShowEmptyView ? false : true;
				mEmpty_view.setVisibility(bShowEmptyView ? View.VISIBLE : View.GONE);
			}
		}
	}

	public String getCurrentFolder() {
		return currServerPath;
	}

	/**
	 * Updates the activity's title view: the tab title without back icon at the root, otherwise
	 * the last path segment with the back icon, e.g. "/a/b" shows "b". Nothing changes while the
	 * fragment is not resumed.
	 */
	private void setCurrentFolder(String folderName) {
		String currFolderName = "";
		if (folderName.equals(Const.ROOT_DIR))
			currFolderName = getStringRecource(R.string.folder_root);
		else
			currFolderName = folderName;
		if (currFolderName.equals(getStringRecource(R.string.folder_root))) {
			if (mMainActivity != null) {
				TextView actionbarTitle = mMainActivity.getActionbarTextView();
				if(isResumed()){
					mMainActivity.showActionbarLeftIco(false);
					actionbarTitle.setVisibility(View.VISIBLE);
					actionbarTitle.setText(getActivity().getResources().getString(R.string.tab_kanboxlist));
				}
			}
		} else {
			if (mMainActivity != null) {
				TextView actionbarTitle = mMainActivity.getActionbarTextView();
				if(isResumed()){
					mMainActivity.showActionbarLeftIco(true);
					actionbarTitle.setVisibility(View.VISIBLE);
					actionbarTitle.setText(currFolderName.substring(currFolderName.lastIndexOf(File.separator) + 1, currFolderName.length()));
				}
			}
		}

	}

	
	/**
	 * The live action mode decides whether edit mode is on screen; mIsEditMode keeps the wanted
	 * state across recreation.
	 */
	public boolean isInSelectionMode() {
		return mActionMode != null;
	}

	/** 编辑模式 **/
	private void updateSelectionModeView() {
		// The first call starts edit mode: check boxes on in the adapter, a new EditModeCallBack
		// and a new action mode. Later calls only invalidate the mode so its title count is
		// redrawn.
		if (isInSelectionMode()) {
			mActionMode.invalidate();
		} else {
			mIsEditMode  = true;
			mListAdapter.setEditMode(true);
			mEditModeCallBack = new EditModeCallBack();
			getSherlockActivity().startActionMode(mEditModeCallBack);
			mMainActivity.setActionMode(mActionMode);
		}
	}

	/** 取消编辑模式,同时清除选择 **/
	private void onDeselectAll() {
		// Leaves edit mode and clears the selection; when onDestroyActionMode calls this again,
		// mActionMode is already null, so the chain stops there.
		mIsEditMode = false;
		mListAdapter.clearSelect();
		mListAdapter.setEditMode(false);
		if (isInSelectionMode()) {
			finishSelectionMode();
		}
	}

	private void finishSelectionMode() {
		if (isInSelectionMode()) {
			// Marked as closed by the user so onDestroyActionMode also clears the selection.
			mEditModeCallBack.mClosedByUser = true;
			mActionMode.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!currServerPath.equals(Const.ROOT_DIR)) {
				if (mMainActivity != null) {
					mMainActivity.showActionbarLeftIco(true);
				}
				bindData(true, null);
				// Set after bindData returns; the task's onPostExecute runs later on the main
				// thread, so it still sees the flag.
				mCheckBack = true;
				return true;
			}
			if (mMainActivity != null) {
				mMainActivity.showActionbarLeftIco(false);
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startSearch();
		}
		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int dialogId, int which) {
		switch (dialogId) {
		case DialogId.DIALOG_DELETE:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				delete(mListAdapter.getSelectedItems());
			}
			break;
		case DialogId.DIALOG_DOC_LARGE_CANNOT_PREVIEW:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mMainActivity.setNodeId(sFileInfo.nodeId);
				openFile(sFileInfo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the three-argument progress event and the end event act, and only for favorites whose
	 * parent folder is on screen: progress repaints the rows, the end clears progress and rebinds
	 * from the cache.
	 */
	class FavoritesListener implements FavoritesManagerListener{
		@Override
		public void startCheckFavoritesFileVersion() {
		}

		@Override
		public void endCheckFavoritesFileVersion() {
		}

		@Override
		public void downloadTaskStarted() {
		}

		@Override
		public void downloadStarted(NornevikContent.Favorites task, long totalSize) {
		}

		@Override
		public void downloadProgress(NornevikContent.Favorites task, long progress) {
		}
		@Override
		public void downloadProgress(NornevikContent.Favorites task, long progress, int progressTask) {
			if(currServerPath.equals(task.parentPath)){
				mListAdapter.refreshProgress(task, progress,progressTask);
				mHandler.sendDataChange();
			}
		}
		@Override
		public void downloadEnded(NornevikContent.Favorites task, DownloadException result) {
			if(currServerPath.equals(task.parentPath)){
				mListAdapter.refreshProgress(null, 0l,0);
				mHandler.sendRefreshList(false,false);
			}
		}
		@Override
		public void downloadTaskDone() {
		}
	}

	/**
	 * Rebinds from the cache when the favorites table changes, if the list is idle, resumed and
	 * has rows; otherwise it only sets mRefresh.
	 */
	class FavoritesDbObserver extends ContentObserver {
		public FavoritesDbObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (!mLoading && isResumed() && mListAdapter.getCount() > 0) {
				bindData(false, false);
			} else {
				mRefresh = true;
			}
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ACTION_REFRESH changes state here.
			if (action.equals(ACTION_REFRESH)) {
				mActionRefresh = true;
			}
		}
	};

	/**
	 * Replaced in onCreate by the per-user folder.
	 */
	private String localStorePath  = Const.PATH_DIR_ROOT;
	/**
	 * Two cases on download end: a save-as started from the context menu copies the file into
	 * PHOTO_PATH, and a successful download whose filePath equals the folder on screen rebinds the
	 * list from the cache.
	 */
	class DownloadListener implements SingleDownloadTasklistener{

		@Override
		public void startConnecting(NornevikDownload.DownloadTaskInfo task) {
		}

		@Override
		public void downloadStarted(NornevikDownload.DownloadTaskInfo task) {
		}

		@Override
		public void downloadProgress(NornevikDownload.DownloadTaskInfo task, long size) {
		}

		@Override
		public void downloadEnded(NornevikDownload.DownloadTaskInfo task, DownloadException result) {
			if(isSave){
				if(result==null){
					// Copies from the user's local store (PATH_DIR_ROOT/userDir + filePath, then
					// the file name) to the same relative place under PHOTO_PATH, making the
					// folders first.
					String sFilePath = Const.PATH_DIR_ROOT + "/" + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
					Common.makeDir(PHOTO_PATH +task.filePath);
					String sOldPath = Common.getFileFullPath(sFilePath +task.filePath, task.fileName);
					String sNewPath = Common.getFileFullPath(PHOTO_PATH +task.filePath, task.fileName);
					Common.copyFile(sOldPath, sNewPath);
					showToast(R.string.progress_download_ok);
				}
				// Cleared even when the download failed, so the next download is not copied.
				isSave = false;
			}
			if(currServerPath.equals(task.filePath)){
				if(result==null){
					mHandler.sendRefreshList(false,false);
				}
			}
		}
	}
	
	/**
	 * Mirrors upload progress into MainActivity's shared mUploadProgress and repaints this list
	 * only for tasks in the activity's task map whose parent folder is on screen. Repaints use
	 * sendDataChange, which folds bursts of progress events into one notify.
	 */
	class UploadFileListener implements UploadTasklistener {

		@Override
		public void startConnecting(NornevikContent.Task task, int totalTask, int progressTask) {
			if(mMainActivity!=null){
				mMainActivity.mUploadProgress.setTask(task);
				mMainActivity.mUploadProgress.setTotalTask(totalTask);
				mMainActivity.mUploadProgress.setProgressTask(progressTask);
				mMainActivity.mUploadProgress.setStatus(1);
				String key = task.serverPath;
				if (mMainActivity.getTaskMap().containsKey(key)) {
					mMainActivity.refreshProgress();
					if (currServerPath.equals(com.nornevik.android.library.legacy.util.Common.getParentPathFromPath(task.serverPath))) {
						mHandler.sendDataChange();
					}
				}
			}
		}

		@Override
		public void uploadStarted(NornevikContent.Task task, int totalTask, int progressTask, long totalSize) {
			if(mMainActivity!=null){
				mMainActivity.mUploadProgress.setTask(task);
				mMainActivity.mUploadProgress.setTotalTask(totalTask);
				mMainActivity.mUploadProgress.setProgressTask(progressTask);
				mMainActivity.mUploadProgress.setTotalSize(totalSize);
				mMainActivity.mUploadProgress.setProgress(0);
				mMainActivity.mUploadProgress.setStatus(3);
				String key = task.serverPath;
				if (mMainActivity.getTaskMap().containsKey(key)) {
					if (currServerPath.equals(com.nornevik.android.library.legacy.util.Common.getParentPathFromPath(task.serverPath))) {
						mHandler.sendDataChange();
					}
				}
			}
		}

		@Override
		public void uploadProgress(NornevikContent.Task task, int totalTask, int progressTask, long size) {
			if(mMainActivity!=null){
				mMainActivity.mUploadProgress.setTask(task);
				mMainActivity.mUploadProgress.setTotalTask(totalTask);
				mMainActivity.mUploadProgress.setProgressTask(progressTask);
				mMainActivity.mUploadProgress.setProgress(size);
				String key = task.serverPath;
				if (mMainActivity.getTaskMap().containsKey(key) && currServerPath.equals(com.nornevik.android.library.legacy.util.Common.getParentPathFromPath(task.serverPath))) {
					mHandler.sendDataChange();
				}
			}
		}

		@Override
		public void uploadEnded(NornevikContent.Task task, int totalTask, int progressTask) {
		}

		@Override
		public void uploadCommit(NornevikContent.Task task, int totalTask, int progressTask) {
			
		}
		
		@Override
		public void endConnecting(NornevikContent.Task task, int totalTask, int progressTask, UploadException result) {
			if(mMainActivity!=null){
				mMainActivity.mUploadProgress.setTask(task);
				mMainActivity.mUploadProgress.setTotalTask(totalTask);
				mMainActivity.mUploadProgress.setProgressTask(progressTask);
				mMainActivity.mUploadProgress.setStatus(2);
				if (task != null) {
					String key = task.serverPath;
					if (mMainActivity.getTaskMap().containsKey(key)) {
						// A tracked task that ended tells other screens to refresh and leaves the
						// task map; if its folder is on screen, it is rebound with a server load
						// while edit mode stays open.
						getActivity().sendBroadcast(new Intent(FavoritesMain.AUTOUPLOAD_ACTION_REFRESH));
						mMainActivity.getTaskMap().remove(key);
					}
					if (currServerPath.equals(com.nornevik.android.library.legacy.util.Common.getParentPathFromPath(task.serverPath))) {
						mHandler.sendRefreshList(true,false);
					}
				}
			}
		}

		@Override
		public void uploadTaskDone(int totalTask, int progressTask, boolean success) {
			// Called after the whole upload batch: clears the activity's current task and every
			// tracked entry.
			mMainActivity.mUploadProgress.setTask(null);
			mMainActivity.getTaskMap().clear();
		}

		@Override
		public void refreshUI() {
			// Rebinds from the cache and closes edit mode.
			mHandler.sendRefreshList(false);
		}
	}

	/**
	 * Receives the results of controller requests. Operation callbacks share one pattern: progress
	 * 0 means started and a later progress without error means success; an error goes through
	 * procError, and a generic failure toast appears only when procError did not handle it.
	 */
	class NornevikListListener extends NornevikListener {
		/**
		 * Stale-answer flag for file-list loads; bindData sets it and the progress-0 callback of
		 * the next load clears it.
		 */
		protected boolean	cancelLoadFileList;

		@Override
		public void createShareGroupCallback(MessagingException result, int progress) {
			// A share group created at 100% rebinds from the cache and closes edit mode.
			if(result == null && progress == 100){
				mHandler.sendRefreshList(false);
			}
			
			super.createShareGroupCallback(result, progress);
		}

		long debugTimeLoadFileList;
		@Override
		public void loadFileListCallback(MessagingException result, UserSpaceInfo userSpaceInfo, int progress) {
			if (result == null) {
				if (progress == 0) {
					debugTimeLoadFileList = System.currentTimeMillis();
					cancelLoadFileList = false;
				} else if (!cancelLoadFileList) {
					Log.info("statistic_time","load file list spend time = "+(System.currentTimeMillis() - debugTimeLoadFileList));
					mNeedLoadNetworkList = false;
					mLoading = false;
					dismissProgressDialog();
					completeRefreshList();
					mHandler.sendRefreshList(false, mCurrListCount == 0);
				}
			} else if (!cancelLoadFileList) {
				mLoading = false;
				dismissProgressDialog();
				completeRefreshList();
				mHandler.sendEmptyMessage(NornevikListHandler.HANDLER_DIR_IS_NULL);
				procError(result);
			}
		}

		@Override
		public void deleteFileCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress == 100) {
					dismissProgressDialog();
					showToast(R.string.message_delete_file_ok);
					// Cached rows, album entries and favorites of the deleted items are removed
					// before the rebind so they do not come back from the cache.
					deleteLocalData(mListAdapter.getSelectedItems());
					NorneVikApp.getInstance().sendBroadcast(new Intent(PictureStreamFragment.ACTION_REFRESH_MOMENT_LIST));
					mHandler.sendRefreshList(false);
				}
			} else {
				dismissProgressDialog();
				// A failed operation clears the selection through the handler.
				mHandler.clearSelectedItem();
				if (!procError(result)) {
					showToast(R.string.message_delete_file_fail);
				}
			}
		}

		@Override
		public void moveFileCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress != 0) {
					dismissProgressDialog();
					showToast(R.string.message_move_file_ok);
					// Favorites of the moved items are removed before the list is reloaded from
					// the server.
					deleteFavouriteFiles(mListAdapter.getSelectedItems());
					mHandler.sendRefreshList(true);
				}
			} else {
				dismissProgressDialog();
				mHandler.clearSelectedItem();
				if (!procError(result)) {
					showToast(R.string.message_move_file_fail);
				} else {
					// Even when procError handled the error, the list is re-read from the cache
					// and edit mode closes.
					mHandler.sendRefreshList(false);
				}
			}
		}

		@Override
		public void copyFileCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress != 0) {
					dismissProgressDialog();
					showToast(R.string.message_copy_file_ok);
					mHandler.sendRefreshList(true);
				}
			} else {
				dismissProgressDialog();
				mHandler.clearSelectedItem();
				if (!procError(result)) {
					showToast(R.string.message_copy_file_fail);
				} else {
					mHandler.sendRefreshList(false);
				}
			}
		}

		@Override
		public void renameFileCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress != 0) {
					dismissProgressDialog();
					showToast(R.string.message_rename_file_ok);
					// Favorites of the renamed item are removed before the server reload.
					deleteFavouriteFiles(mListAdapter.getSelectedItems());
					mHandler.sendRefreshList(true);
				}
			} else {
				dismissProgressDialog();
				mHandler.clearSelectedItem();
				if (!procError(result)) {
					showToast(R.string.message_rename_file_fail);
				}
			}
		}

		@Override
		public void makeDirCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress != 0) {
					dismissProgressDialog();
					showToast(R.string.message_make_dir_ok);
					// The handler enters the new folder; mIsMakeDir makes the next back step
					// reload the parent from the server.
					mHandler.sendRefreshListForMakeDir();
					mIsMakeDir = true;
				}
			} else {
				dismissProgressDialog();
				if (!procError(result)) {
					showToast(R.string.message_make_dir_fail);
				}
			}
		}

		/**
		 * Only answers to link requests made with NORNEVIK_FLAG are handled. Requests from other
		 * screens share the same listener type.
		 */
		@Override
		public void getSharedOutsideLinkCallBack(MessagingException result, int progress, SharedOutsideLink sharedLink, String flag) {
			if (flag.equals(NORNEVIK_FLAG)) {
				if (result == null) {
					if (progress != 0) {
						if (progress == 100) {
							// A link is usable only with errno 0; it goes to the handler with the
							// action chosen in getSharelink ("link" or "otherlink"). Any other
							// errno goes through procErrorCode, with a generic toast when the code
							// is not listed or sharedLink is null.
							if(sharedLink!=null && sharedLink.getErrno()==0){
								String shareUrl = sharedLink.mSharedUrl;
								String shareKey = sharedLink.mSharedKey;
								String shareStatus = sharedLink.mSharedStatus;
								String action = mShareLinkAction;
								mHandler.sendFileLinkShare(shareUrl, shareKey, shareStatus, action);
							}else{
								dismissProgressDialog();
								if(sharedLink == null || !procErrorCode(sharedLink.getErrno(),sharedLink.mErrorMsg)){
									showToast(R.string.message_get_link_fail);
								}
							}
						}
					}
				} else {
					dismissProgressDialog();
					if (!procError(result)) {
						showToast(R.string.message_get_link_fail);
					}
				}
			}
		}

		@Override
		public void cancelSharedOutsideLinkCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress == 100) {
					dismissProgressDialog();
					showToast(R.string.message_link_closed_ok);
				}
			} else {
				dismissProgressDialog();
				if (!procError(result)) {
					showToast(R.string.message_link_closed_fail);
				}
			}
		}

		
		@Override
		public void getVideoPreviewURlCallback(MessagingException result,
				int progress, VideoOnlineResultInfo videoOnlineResultInfo) {
			if(result==null){
				if(progress == 100){
					// Only an errNo of 0 starts playback; any error result is shown as the video
					// still being transcoded.
					if(videoOnlineResultInfo.getErrNo() == 0){
						String[] url = videoOnlineResultInfo.getPreVideoUrl();
						Message msg = mHandler.obtainMessage(NornevikListHandler.MSG_START_PREVIDEO_PLAY);
						msg.getData().putStringArray("VideoUrl", url);
						mHandler.sendMessage(msg);
					}
				}
			}else{
				Message msg = mHandler.obtainMessage(NornevikListHandler.MSG_VIDEO_IS_TRANSCODING);
				mHandler.sendMessage(msg);
			}
			Log.debug("NornevikList ItemClick", "VideoClick finish time" + System.currentTimeMillis());
		}
		
		@Override
		public void getDocPreviewUrlCallback(MessagingException result,
				int progress, String docUrl) {
			if(result==null){
				if(progress == 100){
					// The URL travels in the message bundle under "DocUrl"; any error result ends
					// in MSG_DOC_PREVIEW_FAIL.
					if(docUrl!=null){
						Message msg = mHandler.obtainMessage(NornevikListHandler.MSG_START_DOC_PREVIEW);
						msg.getData().putString("DocUrl", docUrl);
						mHandler.sendMessage(msg);
					}
				}
			}else{
				Message msg = mHandler.obtainMessage(NornevikListHandler.MSG_DOC_PREVIEW_FAIL);
				mHandler.sendMessage(msg);
			}
			Log.debug("NornevikList ItemClick", "DocClick finish time" + System.currentTimeMillis());
		}
		

		/**
		 * Returns true when the user was already told: state errors are mapped by procErrorCode,
		 * network errors show a toast, and other types return false.
		 */
		private boolean procError(MessagingException result) {
			boolean handled = false;
			int exceptionType = result.getExceptionType();
			switch (exceptionType) {
			case MessagingException.STATE_ERROR:
				handled = procErrorCode(result.getStateNo(),null);
				break;
			case MessagingException.NETERROR:
				handled = true;
				showToast(R.string.net_error);
				break;
			}
			return handled;
		}

		/**
		 * Maps server error numbers to an action and returns false only for numbers not listed.
		 * 10203 and 10204 send the register message, 10301 auto-login, 10302 to 10304 re-login,
		 * 10801 the no-space dialog; the rest show a fixed toast, and 589824 shows errorMsg from
		 * the server in an alert.
		 */
		private boolean procErrorCode(int errorNo,String errorMsg) {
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
			case 10711:
				showToast(R.string.message_selected_over_bound);
				break;
			case 10801:
				mHandler.sendServerNoMoreSpace();
				break;
			case 10725:
				showToast(R.string.message_keep_name_error);
				break;
			case 10727:
				showToast(R.string.message_make_dir_empty);
				break;
			case 10729:
				showToast(R.string.message_invalid_file_name);
				break;
			case 10717:
				showToast(R.string.error_src_sest_same_parent);
				break;
			case 10714:
				showToast(R.string.error_src_dest_parent);
				break;
			case 10715:
				showToast(R.string.error_src_dest_same);
				break;
			case 14501:
				showToast(R.string.message_move_share_dir_err);
				break;
			case 10730:
				showToast(R.string.message_error_exist_same_dir_name);
				break;
			case 10731:
				showToast(R.string.message_error_exist_same_file_name);
				break;
			case 589824:
				ConfirmDialog.newInstanceByAlert(errorMsg, getString(R.string.title_nornevik_prompt), R.string.btn_know).show(getFragmentManager(), null);
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}


	}

	/**
	 * Saved and restored with the instance state.
	 */
	private String                                  uploadNewMediaPath       = null;
	private void showUploadDialog() {
		// The dialog finds this fragment by tag and calls uploadDialogClick with the chosen
		// category.
		UploadDialogFragment sFragment = UploadDialogFragment.newInstance(getTag());
		sFragment.show(getSherlockActivity().getSupportFragmentManager(), "addToAlbumDialog");
	}

	/**
	 * Popup of actions for the selection, anchored on the title count view in edit mode.
	 */
	private void showSelectedOptionPopupMenu(View anchorView) {
		MenuPopupHelper sNewHelper = new MenuPopupHelper(getActivity(), getMenu(R.menu.kanboxlist_menu_selected_file), anchorView);
		sNewHelper.setCallBack(this);
		sNewHelper.show();

	}

	private void showSortDialog() {
		// The dialog gets the current toggles and the last shown flags, and answers through
		// onSortMenudialogCallBack.
		NornevikListContextMenuDialog.newInstance(getActivity().getResources().getString(R.string.kb_sort_operation_title), this, true, mDefaultSortName, mDefaultSortSize, mDefaultSortTime,mShowSortName, mShowSortSize, mShowSortTime).show(getFragmentManager(), getTag());
	}

	@Override
	public void onRenameDialogClick(DialogInterface dialog, int which, String content) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (mListAdapter.getSelectedItems().size() > 0) {
				long dbId = mListAdapter.getSelectedItems().get(0);
				rename(dbId, content);
			}
		}
	}
	
	@Override
	public void onConfirmDialogOk(String action) {
		if (action != null && action.equals(DIALOG_ACTION_FILELINKSHARE_PROTOCAL)) {
			mUserInfoPref.getUserInfo().mLinked = false;
			mUserInfoPref.save();
			fileLinkShare(shareFile);
		}
	}
	
	@Override
	public void onEditTextDialogCallBack(DialogInterface dialog, int which, String content, String action) {
		if(action!=null && action.equals(DIALOG_ACTION_MAKEDIR) && which == DialogInterface.BUTTON_POSITIVE){
			if(content!=null&&content.trim().length()>0&&!"".equals(content.trim())){
				String sPoint = content.substring(content.length()-1, content.length());
				if(".".endsWith(sPoint)){
					showToast(R.string.kb_dir_invalid_named);
					return;
				}
			}
			makeDir(content);
		}
	}
	
	/**
	 * Inflates a menu resource into a detached MenuBuilder for popups outside the action bar.
	 */
	private MenuBuilder getMenu(int menuId) {
		MenuBuilder sMenu = new MenuBuilder(getActivity());
		getSherlockActivity().getSupportMenuInflater().inflate(menuId, sMenu);
		return sMenu;
	}

	private void showShareDialog(NornevikListAdapter.FileInfo fileInfo, int selectedFileIndex) {
		// The row index lets onShareDialogClick look the file up again after the dialog closes.
		ShareDialogFragment sFragment = ShareDialogFragment.newInstance(getActivity().getResources().getString(R.string.operation_share_file, fileInfo.fileName), getTag(), selectedFileIndex, FileType.getFileType(fileInfo.fileName));
		sFragment.show(getSherlockActivity().getSupportFragmentManager(), "shareDialog");
	}

	/**
	 * Records the rename event before the dialog opens; the answer arrives in onRenameDialogClick.
	 */
	private void showRenameDialog(String fileName, boolean isDir) {
		Statistics.getInstance().setEvent("E8");
		Statistics.getInstance().setHappened_at(System.currentTimeMillis());
		Statistics.getInstance().asyncPostTrackData();
		RenameDialogFragment sFragment = RenameDialogFragment.newInstance(getResources().getString(R.string.rename_message), null, null,fileName, isDir, getTag());
		sFragment.show(getSherlockActivity().getSupportFragmentManager(), "renameDialog");
	}

	private void showMakeDirDialog() {
		String title = getString(R.string.makedir);
		String message = getString(R.string.dirname);
		final EditTextDialog sDialog = EditTextDialog.newInstance(title, message, DIALOG_ACTION_MAKEDIR, this);
		sDialog.show(getFragmentManager(), getTag());
	}

	/**
	 * Stores the new order and rebinds from the cache without closing edit mode.
	 */
	private void sort(String sortColumn, boolean asc) {
		mSortColumnName = sortColumn;
		mSortIsAsc = asc;
		mHandler.sendRefreshList(false,true);
	}

	private String     mNewDirName;

	/**
	 * Rejects a name that matches an existing row ignoring case, e.g. "Photos" when "photos"
	 * exists, with a toast naming the existing entry; otherwise drops queued file-list loads and
	 * asks the server to create currServerPath/folderName. The name stays in mNewDirName for the
	 * handler that enters the new folder.
	 */
	private void makeDir(String folderName) {
		mNewDirName = folderName;
		showProgressDialog(R.string.message_progress_makedir);
		String lowerCasePath = folderName.toLowerCase();
		for (NornevikListAdapter.FileInfo finfo : mListAdapter.getAllItems()) {
			if (finfo.fileName.toLowerCase().equals(lowerCasePath)) {
				dismissProgressDialog();
				showToast(String.format(getStringRecource(R.string.makedir_exists),finfo.fileName));
				return;
			}
		}

		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
		NornevikController.getInstance().makeDirFile(Common.getFileFullPath(currServerPath, folderName));
	}

	private String     fullPath;

	/**
	 * Loads the row by database id to build its old full path and passes its file type; the answer
	 * arrives in renameFileCallBack.
	 */
	private void rename(long dbId, String newName) {
		showProgressDialog(R.string.message_progress_rename);
		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
		NornevikContent.File sFile = NornevikContent.File.loadFile(getNornevikAppContext(), dbId);
		if(sFile!=null){
			fullPath = Common.getFileFullPath(sFile.filePath, sFile.fileName);
			NornevikController.getInstance().renameFile(fullPath, newName, sFile.fileType);
		}
	}

	/**
	 * Sends the adapter's current selection and the folder picked in onActivityResult to the
	 * controller; the answer arrives in copyFileCallBack.
	 */
	private void copy(ArrayList<Long> fileInfos, String destPath) {
		ArrayList<Long> selectedItems = mListAdapter.getSelectedItems();
		showProgressDialog(R.string.message_progress_copy);
		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
		NornevikController.getInstance().copyFile(selectedItems, destPath);
	}

	/**
	 * Same flow as copy; the answer arrives in moveFileCallBack.
	 */
	private void move(ArrayList<Long> fileInfos, String destPath) {
		ArrayList<Long> selectedItems = mListAdapter.getSelectedItems();
		showProgressDialog(R.string.message_progress_move);
		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
		NornevikController.getInstance().moveFile(selectedItems, destPath);
	}

	/**
	 * Deletes the adapter's current selection on the server; deleteFileCallBack then clears the
	 * local caches.
	 */
	private void delete(ArrayList<Long> dbIds) {
		showProgressDialog(R.string.message_progress_delete);
		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOADFILELIST);
		NornevikController.getInstance().deleteFile(mListAdapter.getSelectedItems());
	}

	/**
	 * Removes deleted items from the local caches in one batch. For a folder (fileType 1), every
	 * row whose path is the folder path or lies under it is removed too, so "/a" also clears
	 * "/a/b" but not "/ab".
	 */
	private void deleteLocalData(ArrayList<Long> dbIds) {
		ArrayList<NornevikContent.File> files = NornevikContent.File.loadFiles(getNornevikAppContext(), dbIds);
		ArrayList<ContentProviderOperation> ops =  new ArrayList<>();
		for (NornevikContent.File info : files) {
			// The row itself is removed by node id.
			ops.add(ContentProviderOperation.newDelete(NornevikContent.File.CONTENT_URI).withSelection("fnid = ?", new String[] { info.nodeID }).build());
			String fullPath = Common.getFileFullPath(info.filePath, info.fileName);
			if (info.fileType == 1) {
				ops.add(ContentProviderOperation.newDelete(NornevikContent.File.CONTENT_URI).withSelection("fpath = ? OR fpath LIKE ?", new String[] { fullPath, fullPath + "/%" }).build());
			}
			
			// Album picture entries stored under the same full path are removed too.
			String sWhere = "path=? and pictype=3";
			String[] sArgs = new String[] { fullPath };
			ops.add(ContentProviderOperation.newDelete(NornevikContent.AlbumsPic.CONTENT_URI).withSelection(sWhere, sArgs).build());
			deleteFavouriteFile(info);
		}
		// All deletions go to the provider as one batch; an exception is only logged.
		try {
			getNornevikAppContext().getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ops.clear();
	}

	/**
	 * Loads the rows by id and removes the favorites of each one.
	 */
	private void deleteFavouriteFiles(ArrayList<Long> dbIds) {
		ArrayList<NornevikContent.File> files = NornevikContent.File.loadFiles(getNornevikAppContext(), dbIds);
		for (NornevikContent.File fInfo : files) {
			deleteFavouriteFile(fInfo);	
		}
	}

	/**
	 * Rows with fileType 0 are removed from favorites by node id; any other row is treated as a
	 * folder and the favorites under its full path are removed.
	 */
	private void deleteFavouriteFile(NornevikContent.File fInfo) {
		if(fInfo!=null){
			getActivity().sendBroadcast(new Intent(FavoritesMain.ACTION_REFRESH));
			if(fInfo.fileType == 0){
				FavoritesManager.getInstance().deleteFavoritesFile(fInfo.nodeID);
			}else{
				String fullPath = Common.getFileFullPath(fInfo.filePath, fInfo.fileName);
				FavoritesManager.getInstance().deleteFavoritesDir(fullPath);
			}
		}
	}

	@Override
	public void onConfirmDialogCancel(String action) {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing.
		if (resultCode == Activity.RESULT_OK) {
			// Upload pickers report how many files were queued in "file_count" (0 if absent); the
			// toast shows that count with a shortcut to the upload task screen.
			switch (requestCode) {
				case ACTIVITY_SELECTDIR_MOVE: {
					String movePath = data.getStringExtra("path");
					move(mListAdapter.getSelectedItems(), movePath);
					break;
				}
				case ACTIVITY_SELECTDIR_COPY: {
					String copyPath = data.getStringExtra("path");
					copy(mListAdapter.getSelectedItems(), copyPath);
					break;
				}
				case ACTIVITY_SEARCH: {
					onResultForSearch(data);
					break;
				}
				case REQUEST_CODE_UPLOAD_PHOTO: {
					int photo_count = data.getIntExtra("file_count", 0);
					showSuperCardToast(getActivity().getResources().getString(R.string.kb_upload_tips, photo_count));
					break;
				}
				
				case REQUEST_CODE_UPLOAD_VIDEO:
				case REQUEST_CODE_UPLOAD_MUSIC:
				case REQUEST_CODE_UPLOAD_DOC:
				case REQUEST_CODE_UPLOAD_APK: {
					int file_count = data.getIntExtra("file_count", 0);
					showSuperCardToast(getActivity().getResources().getString(R.string.kb_upload_tips, file_count));
					break;
				}
				case REQUEST_CODE_UPLOAD_SDCARD:{
					int sd_count = data.getIntExtra("file_count", 0);
					showSuperCardToast(getActivity().getResources().getString(R.string.kb_upload_tips, sd_count));
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Card toast whose button dismisses it and opens the upload task list; it stays 3500 ms.
	 */
	private void showSuperCardToast(String msg) {
		superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
		superCardToast.setOnClickWrapper(new OnClickWrapper("upload", new SuperToast.OnClickListener() {
			@Override
			public void onClick(View view, Parcelable token) {
				superCardToast.dismiss();
				com.nornevik.wp.activity.UploadTask.actionUploadTask(getActivity());
			}
		}));
		superCardToast.setDuration(3500);
		superCardToast.setText(msg);
		superCardToast.show();
	}

	private SuperCardToast  mFavoriteToast;
	/**
	 * At most one favorite toast is visible: a showing one is dismissed immediately before the new
	 * one appears; its button jumps to the favorites tab.
	 */
	private void showFavoriteToast(String msg) {
		if(mFavoriteToast!=null && mFavoriteToast.getView() != null && mFavoriteToast.isShowing()){
			mFavoriteToast.dismissImmediately();
		}
		mFavoriteToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
		mFavoriteToast.setOnClickWrapper(new OnClickWrapper("favorite", new SuperToast.OnClickListener() {
			@Override
			public void onClick(View view, Parcelable token) {
				mFavoriteToast.dismissImmediately();
				mMainActivity.fromNornevikListJumpToFavorites();
			}
		}));
		mFavoriteToast.setDuration(3500);
		mFavoriteToast.setText(msg);
		mFavoriteToast.show();
	}
	
	
	private void onResultForSearch(Intent result) {
		boolean refresh = result.getBooleanExtra("refresh", false);
		// The search screen asks for a refresh through its "refresh" extra; the server load runs
		// only when connected.
		if (refresh && mIsConnection) {
			loadNetworkList();
		}
	}

	/**
	 * File targeted by the current share or link flow; saved with the instance state so the terms
	 * dialog can resume it.
	 */
	private NornevikListAdapter.FileInfo shareFile;
	/**
	 * Handles a tap on a row's operation icon: builds the folder or file menu, turns the favourite
	 * entry into "cancel favourite" for starred files, tags the icon with the row position and
	 * shows the popup. The icon stays highlighted until onNornevikListMenuDismiss resets it.
	 */
	class ListAdapterCallBack implements NornevikListAdapter.CallBack{

		@Override
		public void onViewClick(View v, int position) {
			NornevikListAdapter.FileInfo sFileInfo = mListAdapter.getFileItem(position);
			if(sFileInfo!=null){
				int menuRes = sFileInfo.fileType == 1 ? R.menu.kanboxlist_context_menu_folder : R.menu.kanboxlist_context_menu_file;
				v.setTag(position);
				Menu sMenu = getMenuItems(menuRes);
				if (sFileInfo.favorite) {
					MenuItem sMenuItem = sMenu.findItem(R.id.contextmenu_kanboxlist_favourite);
					sMenuItem.setIcon(R.drawable.kb_ic_unfavourite);
					sMenuItem.setTitle(R.string.operation_cancel_favourite);
				}
				((ImageView) v).setImageResource(R.drawable.kb_ic_operation_selected);
				showPopupMenu(v, sMenu);
			}
		}
	}
	private String mShareLinkAction;

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		sFileInfo = mListAdapter.getFileItem(position);
		if (sFileInfo != null) {
			// 集合编辑模式
			if (mIsEditMode) {
				mListAdapter.onItemClickInEditMode(v, position);
				mEditModeCallBack.refreshMenu(false);
				updateSelectionModeView();
				moreActionGuide();

				Statistics.getInstance().setEvent("E2");
				Statistics.getInstance().setHappened_at(System.currentTimeMillis());
				Statistics.getInstance().asyncPostTrackData();
			} else {

				// The icon helper is cleared before any navigation or open.
				FileIconHelper.getInstance().clear();

				if (sFileInfo.fileType == 2012) {
					// 如果是回退按钮
					bindData(true, null);
				} else if (sFileInfo.fileType == 1) {
					mCheckBack = true;
					bindData(false, sFileInfo.filePath);

					Statistics.getInstance().setEvent("E9");
					Statistics.getInstance().setProperties("P0", "V10");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
				} else {

					Statistics.getInstance().setEvent("E2");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();

					// A file still listed in the activity's upload task map is opened from its
					// local copy at PATH_DIR_ROOT/userDir/filePath.
					if (mMainActivity.getTaskMap().containsKey(sFileInfo.filePath)) {
						OpenFileUtil.getInstance().setDownloadParameter((ActivityFragmentLoginBase) getActivity());
						String path = Const.PATH_DIR_ROOT + File.separator + mUserInfoPref.getUserInfo().getUserDir() + File.separator + sFileInfo.filePath;
						OpenFileUtil.getInstance().openFileImmediate(path);
						return;
					}

					if (FileType.getFileType(sFileInfo.fileName).equals("image")) {
						previewImage(sFileInfo);
					} else if (FileType.isSupportedVideo(sFileInfo.fileName)) {
						// A video plays from a local copy when one exists; otherwise, if online, a
						// preview URL is requested by djangoId, or by gcid with name, size and
						// date when djangoId is empty. The answer comes through
						// getVideoPreviewURlCallback.
						if (OpenFileUtil.getInstance().fileIsExist(sFileInfo.filePath)) { 
							String path = Const.PATH_DIR_ROOT + File.separator + mUserInfoPref.getUserInfo().getUserDir() + File.separator + sFileInfo.filePath;
							OpenFileUtil.getInstance().setDownloadParameter((ActivityFragmentLoginBase) getActivity());
							OpenFileUtil.getInstance().openFileImmediate(path);
						} else {

							if (!NetworkStatus.getInstance(getActivity()).isConnected()) {
								showToast(R.string.kb_cannot_action_net_out);
								return ;
							}
							
							Log.debug(TAG + " ItemClick", "VideoClick start time" + System.currentTimeMillis());
							showProgressDialog();
							String fileId;
							android.util.Log.w("video djangoid", sFileInfo.djangoId);
							if(!TextUtils.isEmpty(sFileInfo.djangoId)){
								fileId = sFileInfo.djangoId;
								NornevikController.getInstance().getVideoPreviewUrl(fileId,false);
							}else{
								fileId = sFileInfo.gcid;
								NornevikController.getInstance().getVideoPreviewUrlByGcid(fileId,sFileInfo.fileName, sFileInfo.fileSize, sFileInfo.modifiedDate);
							}
						}
					} else {
						// A result of 1 requests an online preview URL, any other positive result
						// shows the large-document dialog, and 0 or less falls through to
						// downloading.
						int docSupportResult = FileType.isSupportedDoc(sFileInfo.fileName, sFileInfo.fileSize);
						if (docSupportResult > 0) {
							if (OpenFileUtil.getInstance().fileIsExist(sFileInfo.filePath)) {
								String path = Const.PATH_DIR_ROOT + File.separator + mUserInfoPref.getUserInfo().getUserDir() + File.separator + sFileInfo.filePath;
								OpenFileUtil.getInstance().setDownloadParameter((ActivityFragmentLoginBase) getActivity());
								// The local copy is used only if it opens; otherwise the online
								// path below runs.
								if (OpenFileUtil.getInstance().openFileImmediate(path)) {
									return;
								}
							}
							if (!NetworkStatus.getInstance(getActivity()).isConnected()) {
									showToast(R.string.kb_cannot_action_net_out);
									return ;
							}else{
								Log.debug(TAG + " ItemClick", "DocClick start time" + System.currentTimeMillis());
								if(docSupportResult == 1){
									showProgressDialog(R.string.progressdialog_loading);
									String fileId;
									if(!TextUtils.isEmpty(sFileInfo.djangoId)){
										fileId = sFileInfo.djangoId;
										NornevikController.getInstance().getDocPreviewUrl(fileId,sFileInfo.fileName);
									}else{
										fileId = sFileInfo.gcid;
										NornevikController.getInstance().getDocPreviewUrlByGcid(fileId,sFileInfo.fileName, sFileInfo.fileSize, sFileInfo.modifiedDate);
									}
								}else{
									showDialog(DialogId.DIALOG_DOC_LARGE_CANNOT_PREVIEW, null);
								}
							}
						} else {
							// Other files follow the user setting: with batch download on they go
							// through favorites, otherwise OpenFileUtil downloads and opens them.
							boolean isBatchDownload = mUserInfoPref.getUserSettingInfo().isBatchDownload();
							if (isBatchDownload) {
								batchDownloadFile(sFileInfo);
							} else {
								mMainActivity.setNodeId(sFileInfo.nodeId);
								openFile(sFileInfo);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The dialog answers through onContextMenuDialogCallBack with an action name.
	 */
	private void showContextMenuDialog(String fileName, boolean isDir) {
		NornevikListContextMenuDialog.newInstance(fileName, isDir, this).show(getFragmentManager(), getTag());
	}

	/**
	 * Action-mode callback for edit mode: inflates the batch menu, installs the custom title
	 * showing the selection count, disables pull-to-refresh while active, and on close enables it
	 * again and clears the selection.
	 */
	class EditModeCallBack implements ActionMode.Callback {
		TextView                                    mTvSelectCount;
		TextView                                    mTvUnSelectCount;
		Button                                      btnSelectAll;
		/**是否是自动关闭,如果是给客户点击的给Title 恢复默认值**/
		boolean                                     mClosedByUser = true;
		/**
		 * Handles taps on the title count, which opens the selection popup.
		 */
		private OptionsClickListener clickListener;
		MenuItem menu_favorite;
		MenuItem menu_delete;
		MenuItem menu_move;
		MenuItem menu_copy;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// An unfinished pull-to-refresh is ended and pulling is disabled while edit mode is
			// open.
			if (mListView != null) {
				mPullToRefreshAttacher.setRefreshComplete();
				mPullToRefreshAttacher.setEnabled(false);
			}
			
			new MenuInflater(getActivity()).inflate(R.menu.kanboxlist_menu_edit, menu);
			menu_favorite = menu.findItem(R.id.menu_kanboxlist_favorite);
			menu_delete = menu.findItem(R.id.menu_kanboxlist_delete);
			menu_move = menu.findItem(R.id.menu_kanboxlist_move);
			menu_copy = menu.findItem(R.id.menu_kanboxlist_copy);
			refreshMenu(false);
			mode.setCustomView(getActionBarCustomView());
			// Stored before returning, so isInSelectionMode reports true from here on.
			mActionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			refreshTitle();
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_kanboxlist_favorite: {
				// Favorites the whole selection in FavoriteFilesTask after the limit check; the
				// toast counts the selection and is shown before the task finishes.
				if(checkFavoritesCount()){
					if(mListAdapter!=null&&mListAdapter.getSelectedCount()>0){
						getActivity().sendBroadcast(new Intent(FavoritesMain.ACTION_REFRESH));
						favoriteFilesTask = new FavoriteFilesTask();
						AndroidUtils.executeAsyncTask(favoriteFilesTask, new Integer[]{null,null});
						showFavoriteToast(getActivity().getResources().getString(R.string.kb_favorite_tips, mListAdapter.getSelectedCount()));
					}
				}else{
					showToast(R.string.kb_favorite_maxcount_hint);
				}
				break;
			}
			case R.id.menu_kanboxlist_delete: {
				deleteFile();
				break;
			}
			case R.id.menu_kanboxlist_move: {
				Statistics.getInstance().setEvent("E15");
				Statistics.getInstance().setHappened_at(System.currentTimeMillis());
				Statistics.getInstance().asyncPostTrackData();
				move(mListAdapter.getSelectedItems());
				break;
			}
			case R.id.menu_kanboxlist_copy: {
				Statistics.getInstance().setEvent("E14");
				Statistics.getInstance().setHappened_at(System.currentTimeMillis());
				Statistics.getInstance().asyncPostTrackData();
				copy();
				break;
			}

			}
			return true;
		}

		/**
		 * Enables batch actions only while something is selected. Favorite is disabled when the
		 * first relevant item is a folder: the first row of the list when isAllSellect is true,
		 * otherwise the first entry of getSelectedFiles.
		 */
		private void refreshMenu(boolean isAllSellect) {
			if (mListAdapter.getSelectedCount() > 0) {
				if(isAllSellect){
					if(mListAdapter.getFileItem(0).IsDir){
						menu_favorite.setEnabled(false);
					}else{
						menu_favorite.setEnabled(true);
					}
				}else{
					ArrayList<NornevikListAdapter.FileInfo> fileList = mListAdapter.getSelectedFiles();
					if(fileList.size()>0&&fileList.get(0).IsDir){
						menu_favorite.setEnabled(false);
					}else{
						menu_favorite.setEnabled(true);
					}
				}
				menu_delete.setEnabled(true);
				menu_move.setEnabled(true);
				menu_copy.setEnabled(true);
			} else {
				menu_favorite.setEnabled(false);
				menu_delete.setEnabled(false);
				menu_move.setEnabled(false);
				menu_copy.setEnabled(false);
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			
			mPullToRefreshAttacher.setEnabled(true);
			mMainActivity.setActionMode(mActionMode);
			if (mClosedByUser) {
				onDeselectAll();
			}
		}

		/**
		 * Shows either the default title or the formatted count, e.g. 3 selected fills
		 * title_selectedcount with 3; does nothing before the custom view exists.
		 */
		private void refreshTitle() {
			if(mTvSelectCount!=null){
				if (mListAdapter.getSelectedCount() == 0) {
					mTvSelectCount.setVisibility(View.GONE);
					mTvUnSelectCount.setVisibility(View.VISIBLE);
					String sTitleFormat = getStringRecource(R.string.title_selected_default_title);
					mTvUnSelectCount.setText(String.format(sTitleFormat));
				} else {
					mTvSelectCount.setVisibility(View.VISIBLE);
					mTvUnSelectCount.setVisibility(View.GONE);
					String sTitleFormat = getStringRecource(R.string.title_selectedcount);
					mTvSelectCount.setText(String.format(sTitleFormat, mListAdapter.getSelectedCount()));
				}
			}
		}

		/**
		 * Builds the custom title view; tapping the count opens the popup of actions for the
		 * selection.
		 */
		private View getActionBarCustomView() {
			RelativeLayout sRelativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.kb_kanboxlist_custom_actionbar_edit, null);
			clickListener = new OptionsClickListener();
			mTvSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_selectedcount);
			mTvUnSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_unselected);
			mTvSelectCount.setOnClickListener(clickListener);
			refreshTitle();
			return sRelativeLayout;
		}

		class OptionsClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				
				case R.id.tv_title_selectedcount:{
					showSelectedOptionPopupMenu(v);
					break;
				}
				
				default:
					break;
				}
				
			}

		}

		/**
		 * Opens the folder picker for a copy; the choice returns to onActivityResult under
		 * ACTIVITY_SELECTDIR_COPY.
		 */
		private void copy() {
			if (mListAdapter.getSelectedCount() > 0) {
				startActivityForResult(SelectNornevikDir.actionSelectUpDir(getActivity(), null, Const.ROOT_DIR, NornevikList.ACTIVITY_SELECTDIR_MOVE), NornevikList.ACTIVITY_SELECTDIR_COPY);
			}
		}

		/**
		 * Passes the selected ids to the folder picker; the choice returns under
		 * ACTIVITY_SELECTDIR_MOVE.
		 */
		private void move(ArrayList<Long> fileInfos) {
			if (mListAdapter.getSelectedCount() > 0) {
				startActivityForResult(SelectNornevikDir.actionSelectUpDir(getActivity(), fileInfos, Const.ROOT_DIR, NornevikList.ACTIVITY_SELECTDIR_COPY), NornevikList.ACTIVITY_SELECTDIR_MOVE);
			}
		}

	}

	/**
	 * Row position of the last opened operation menu; set in onContextMenuItemClick.
	 */
	private int mSelectedFileIndex;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(mListAdapter.getCount()>0){
			updateSelectionModeView();
			mEditModeCallBack.refreshMenu(false);
		}
	}

	/**
	 * Shows MoreActionGuide once, only on configurations that allow fewer than four action
	 * buttons, passing the action bar height in the intent.
	 */
	public void moreActionGuide() {
		int actionBarHeight = mMainActivity.getSupportActionBar().getHeight();
		if (getResources().getInteger(R.integer.abs__max_action_buttons) < 4) {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
			boolean isFirstRun = sharedPreferences.getBoolean("moreActionGuide", true);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (isFirstRun) {
				editor.putBoolean("moreActionGuide", false);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(getActivity(), MoreActionGuide.class);
				intent.putExtra("actionBarHeight", actionBarHeight);
				startActivity(intent);
			}
		}
	}

	private Menu getMenuItems(int menuId) {
		MenuBuilder sMenu = new MenuBuilder(getActivity());
		getSherlockActivity().getSupportMenuInflater().inflate(menuId, sMenu);
		return sMenu;
	}

	/**
	 * Only one popup exists at a time: the previous one is dismissed before a new one is shown.
	 */
	private void showPopupMenu(View anchor, Menu menu) {
		dismissPopupMenu();
		mNornevikListMenu = new NornevikListMenu(getSherlockActivity(), 1);
		mNornevikListMenu.setMenuItems(menu);
		mNornevikListMenu.setOnMenuItemClickListener(this);
		mNornevikListMenu.setOnDismissListener(this);
		mNornevikListMenu.show(anchor);
	}

	private void dismissPopupMenu() {
		if (mNornevikListMenu != null) {
			mNornevikListMenu.dismiss();
		}
	}

	/**
	 * First narrows the adapter selection to this one row, so actions that later read the
	 * selection (delete, rename, move, copy) target it. Returns false for any other menu id.
	 */
	private boolean onContextItemSelected(NornevikListAdapter.FileInfo selectedFile, int menuId) {
		boolean handled = true;
		if (selectedFile != null) {
			mListAdapter.clearSelect();
			mListAdapter.addSelectItem(selectedFile.dbId);
			
			switch (menuId) {
			case R.id.contextmenu_kanboxlist_favourite:
				getActivity().sendBroadcast(new Intent(FavoritesMain.ACTION_REFRESH));
				favoriteFile(selectedFile);
				break;
			
			case R.id.contextmenu_kanboxlist_rename:
				showRenameDialog(selectedFile.fileName, selectedFile.IsDir);
				break;
			
			case R.id.contextmenu_kanboxlist_delete:
				deleteFile();
				break;
			
			case R.id.contextmenu_kanboxlist_foldershare:
				shareFile = selectedFile;
				shareFile(shareFile, DialogId.DIALOG_FOLDERSHARED);
				break;
			
			case R.id.contextmenu_kanboxlist_share:
				showShareDialog(selectedFile, mSelectedFileIndex);
					Statistics.getInstance().setEvent("E3");
					Statistics.getInstance().setHappened_at(System.currentTimeMillis());
					Statistics.getInstance().asyncPostTrackData();
				break;
			case R.id.contextmenu_kanboxlist_save: {
				// Save-as download; DownloadListener finishes it by copying into PHOTO_PATH.
				isSave = true;
				downloadFile(selectedFile);
				break;
			}
			case R.id.contextmenu_kanboxlist_more:
				Statistics.getInstance().setEvent("E25");
				Statistics.getInstance().setHappened_at(System.currentTimeMillis());
				Statistics.getInstance().asyncPostTrackData();	
				showContextMenuDialog(selectedFile.fileName, selectedFile.IsDir);
				break;
			default:
				handled = false;
				break;
			}
		}

		return handled;
	}

	@Override
	public void onNornevikListMenuDismiss(View anchor) {
		( (ImageView) anchor ).setImageResource(R.drawable.kb_ic_operation);
	}

	/**
	 * The event is recorded even with nothing selected; the confirm dialog appears only with a
	 * selection and answers in onClick with DIALOG_DELETE.
	 */
	private void deleteFile() {
		Statistics.getInstance().setEvent("E7");
		Statistics.getInstance().setHappened_at(System.currentTimeMillis());
		Statistics.getInstance().asyncPostTrackData();
		if(mListAdapter!=null&&mListAdapter.getSelectedCount()>0){
			showDialog(DialogId.DIALOG_DELETE, null);
		}
	}

	/**
	 * Main-thread handler for work coming from listeners and tasks. Each send method first removes
	 * pending messages of its own kind, so a burst of requests collapses into one.
	 */
	class NornevikListHandler extends Handler {
		public static final int HANDLER_DIR_IS_NULL = 2;
		public static final int HANDLER_AUTO_LOGIN = 3;
		public static final int HANDLER_RE_LOGIN = 4;
		public static final int HANDLER_RE_REGISTER = 5;
		public static final int HANDLER_SERVER_NO_MORE_SPACE = 6;
		public static final int HANDLER_REFRESH_LIST = 8;
		public static final int HANDLER_REFRESH_LIST_FOR_MAKEDIR = 9;
		public static final int HANDLER_CLEAR_SELECTED_ITEM = 10;
		public static final int HANDLER_FILE_LINKSHARE = 11;
		private static final int MSG_DATACHANGE = 12;
		public static final int HANDLER_REQUEST_NETWORK_ERROR = 13;
		public static final int MSG_START_PREVIDEO_PLAY = 14;
		public static final int MSG_VIDEO_IS_TRANSCODING = 15;
		public static final int MSG_START_DOC_PREVIEW = 16;
		public static final int MSG_DOC_PREVIEW_FAIL= 17;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DIR_IS_NULL:
				// Shown only when nothing is cached for the folder.
				if(mCurrListCount == 0){
					setListShown(true);
					mEmpty_view.setVisibility(View.VISIBLE);
				}
				break;
			case HANDLER_AUTO_LOGIN:
				Common.autoLogin();
				break;
			case HANDLER_RE_LOGIN:
				showToast(R.string.session_invalid);
				Welcome.actionWelcome(getActivity(), 1);
				getActivity().finish();
				((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).logout(true, false);
				break;
			case HANDLER_RE_REGISTER:
				showToast(R.string.user_not_exists);
				((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).logout(false, false);
				Welcome.actionWelcome(getActivity(), 2);
				getActivity().finish();
				break;
			case HANDLER_SERVER_NO_MORE_SPACE:
				showDialog(DialogId.DIALOG_SERVER_NO_MORE_SPACE, null);
				break;
			// Bundle flags: "update" chooses a server load, "finishMode" closes edit mode before
			// the rebind.
			case HANDLER_REFRESH_LIST:
				boolean finishMode = msg.getData().getBoolean("finishMode");
				if (finishMode)
					finishSelectionMode();
				bindData(msg.getData().getBoolean("update"), msg.getData().getBoolean("animation"));
				break;
			case HANDLER_REFRESH_LIST_FOR_MAKEDIR:
				// Enters the new folder by appending its name to the current path and reads its
				// cached rows without a server load.
				currServerPath = Common.getFileFullPath(currServerPath, mNewDirName);
				bindData(false, false);
				break;
			case HANDLER_CLEAR_SELECTED_ITEM:
				clearSelectFile();
				break;
			case HANDLER_FILE_LINKSHARE:
				fileLinkShare(msg);
				break;
			case MSG_DATACHANGE:
				if(mListAdapter!=null){
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_REQUEST_NETWORK_ERROR:
				showToast(R.string.load_pics_error);
				break;
			// sFileInfo is the file tapped before the request, read now that the answer has
			// arrived.
			case MSG_START_PREVIDEO_PLAY:
				dismissProgressDialog();
				String[] url = msg.getData().getStringArray("VideoUrl");
				VideoPlayer.actionVideoPlayer(getActivity(), sFileInfo, url);
				break;
			case MSG_VIDEO_IS_TRANSCODING:
				dismissProgressDialog();
				VideoIsTransCoding.actionVideoIsTransCoding(getNornevikAppContext(), sFileInfo);
				break;
			case MSG_START_DOC_PREVIEW:
				dismissProgressDialog();
				String docUrl = msg.getData().getString("DocUrl");
				DocPreview.actionDocPreview(getNornevikAppContext(), sFileInfo, docUrl);
				break;
			case MSG_DOC_PREVIEW_FAIL:
				dismissProgressDialog();
				showToast(getString(R.string.message_get_doc_fail));
				break;
			}
		}

		public void sendDataChange(){
			removeMessages(MSG_DATACHANGE);
			sendEmptyMessage(MSG_DATACHANGE);
		}
		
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

		/**
		 * The one-argument form animates and also closes edit mode.
		 */
		public void sendRefreshList(boolean update) {
			sendRefreshList(update, true, true);
		}

		/**
		 * The two-argument form keeps edit mode open.
		 */
		public void sendRefreshList(boolean update, boolean animation) {
			sendRefreshList(update, animation, false);
		}

		private void sendRefreshList(boolean update, boolean animation, boolean finishSelectionMode) {
			removeMessages(HANDLER_REFRESH_LIST);
			Message msg = obtainMessage(HANDLER_REFRESH_LIST);
			msg.getData().putBoolean("update", update);
			msg.getData().putBoolean("animation", animation);
			msg.getData().putBoolean("finishMode", finishSelectionMode);
			sendMessage(msg);
		}

		public void sendRefreshListForMakeDir() {
			removeMessages(HANDLER_REFRESH_LIST_FOR_MAKEDIR);
			sendEmptyMessage(HANDLER_REFRESH_LIST_FOR_MAKEDIR);
		}

		public void sendFileLinkShare(String shareUrl, String shareKey, String shareStatus, String action) {
			removeMessages(HANDLER_FILE_LINKSHARE);
			Message sMessage = obtainMessage(HANDLER_FILE_LINKSHARE);
			sMessage.getData().putString("action", action);
			sMessage.getData().putString("shareUrl", shareUrl);
			sMessage.getData().putString("shareKey", shareKey);
			sMessage.getData().putString("shareStatus", shareStatus);
			sendMessage(sMessage);
		}

		public void clearSelectedItem() {
			removeMessages(HANDLER_CLEAR_SELECTED_ITEM);
			sendEmptyMessage(HANDLER_CLEAR_SELECTED_ITEM);
		}

		void clearSelectFile() {
			mListAdapter.clearSelect();
			if (isInSelectionMode()) {
				mActionMode.invalidate();
				mListAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Acts on the link status string from the server: "1" shows the verification prompt, "2"
		 * copies or sends the link by action, "3" shows the enable prompt, and null or anything
		 * else a failure toast.
		 */
		void fileLinkShare(Message msg) {
			String action = msg.getData().getString("action");
			String shareUrl = msg.getData().getString("shareUrl");
			String shareStatus = msg.getData().getString("shareStatus");
			if (shareStatus != null && shareStatus.equals("1")) {
				
				String title = getString(R.string.title_nornevik_prompt);
				String message;
				// When canSendEmail is false, the prompt's HTML is flattened to plain text with
				// Html.fromHtml.
				if(Common.canSendEmail(getActivity())){
					message = getString(R.string.sharelink_prompt_status_verify);
				}else{
					message =Html.fromHtml(getString(R.string.sharelink_prompt_status_verify)).toString();
				}
				ConfirmDialog.newInstanceByAlert(message, title, R.string.btn_know).show(getFragmentManager(), null);
			} else if (shareStatus != null && shareStatus.equals("2")) {
				if ("link".equals(action)) {
					copyShareLink(shareUrl);
				} else if ("otherlink".equals(action)) {
					sendshareLink(shareUrl);

				}
			} else if (shareStatus != null && shareStatus.equals("3")) {
				ConfirmDialog.newInstanceByAlert(R.string.sharelink_prompt_status_enable, R.string.title_nornevik_prompt, R.string.btn_know).show(getFragmentManager(), null);
			} else {
				showToast(R.string.message_get_link_fail);
			}

		}
	}

	@Override
	public void uploadDialogClick(DialogInterface dialog, UploadDialogFragment.UploadItemInfo uploadItemInfo) {
		
		Statistics.getInstance().setEvent("E10");
		Statistics.getInstance().setHappened_at(System.currentTimeMillis());
		Statistics.getInstance().asyncPostTrackData();	
		
		((NorneVikApp)getActivity().getApplication()).mNeedRefreshFielList = true;
		((NorneVikApp)getActivity().getApplication()).mNeedRefreshPhotoList = true;
		
		Log.info("mNeedRefreshFielList = true");
		if (uploadItemInfo.mType == UploadDialogFragment.UploadCategory.Photo) {
			startActivityForResult(UploadLocalAlbum.actionUploadLocalAlbum(getActivity(), currServerPath), REQUEST_CODE_UPLOAD_PHOTO);
		} else if (uploadItemInfo.mType == UploadDialogFragment.UploadCategory.Video) {
			Intent intent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Video, currServerPath);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_VIDEO);
		} else if (uploadItemInfo.mType == UploadDialogFragment.UploadCategory.Music) {
			Intent intent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Music, currServerPath);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_MUSIC);
		} else if (uploadItemInfo.mType == UploadDialogFragment.UploadCategory.Document) {
			Intent intent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Doc, currServerPath);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_DOC);
		} else if (uploadItemInfo.mType == UploadDialogFragment.UploadCategory.Apk) {
			Intent intent = UploadLocalFile.actionUploadLocalFile(getActivity(), FileCategoryHelper.FileCategory.Apk, currServerPath);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_APK);
		} else if (uploadItemInfo.mType == UploadDialogFragment.UploadCategory.SdCard) {
			
			initSdcards();
			
			int len = mSdcardList.size();
			if (len == 0) {
				showToast(this.getString(R.string.sdcard_err_exists));
				return;
			}else if (len == 1) {
				startActivityForResult(UploadLocalSdcardFile.actionUploadLocalSdcardFile(getActivity(), mSdcardList.get(0), currServerPath), REQUEST_CODE_UPLOAD_SDCARD);
			} else {
				startActivityForResult(UploadSdcardFile.actionUploadSdcardFile(getActivity(), currServerPath, mSdcardList), REQUEST_CODE_UPLOAD_SDCARD);
			}
		} 
	}

	private ArrayList<String> mSdcardList;
	/**初始化SDCARD**/
	private void initSdcards(){
		// Collects up to three volume paths that contain "/mnt" or "/storage" but not "usbdisk" or
		// "udisk", and only while primary external storage is mounted; e.g.
		// ["/storage/emulated/0", "/storage/usbdisk"] yields one entry.
		mSdcardList = new ArrayList<>();
		String[] states = AndroidUtils.getVolumePaths(NorneVikApp.getInstance().getApplicationContext());
		if (states != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			for (int i = 0, len = states.length; i < len; i++) {
				switch (i) {
				case 0:
					if(states[0].contains("/mnt") || states[0].contains("/storage")){
						if(states[0].contains("usbdisk") || states[0].contains("udisk")){
						}else{
						mSdcardList.add(states[0]);
						}
					}
					break;
					
				case 1:
					if(states[1].contains("/mnt") || states[1].contains("/storage")){
						if(states[1].contains("usbdisk") || states[1].contains("udisk")){
						}else{
						mSdcardList.add(states[1]);
						}
					}
					break;
					
				case 2:
					if(states[2].contains("/mnt") || states[2].contains("/storage")){
						if(states[2].contains("usbdisk") || states[2].contains("udisk")){

						}else{
						mSdcardList.add(states[2]);
						}
					}
					break;

				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void onRefreshStarted(View view) {
		if(mIsConnection){
			loadNetworkList();
		}else{
			mPullToRefreshAttacher.setRefreshComplete();
		}
	}

	String	         mShareUrl;
	@Override
	public void onShareDialogClick(DialogInterface dialog, int which, int selectedFileIndex, List<ResolveInfo> afterFilter, boolean isShareLink) {
		NornevikListAdapter.FileInfo fileInfo = mListAdapter.getFileItem(selectedFileIndex);
		if ((afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo)) {
			if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))) {
				shareFile = fileInfo;
				getSharelink("link", fileInfo);
			} else if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_emailshare))) {
				shareFile = fileInfo;
				shareFile(shareFile, DialogId.DIALOG_EMAILSHARED);
			} else {
				shareFileInfo = fileInfo;
				shareFile = fileInfo;
				resolveInfo = afterFilter.get(which);
				getSharelink("otherlink", fileInfo);
			}
		} else {
			shareFileInfo = fileInfo;
			shareFile = fileInfo;
			resolveInfo = afterFilter.get(which);
			getSharelink("otherlink", fileInfo);
		}
	}

	@Override
	public void onContextMenuDialogCallBack(String action) {
		if(action.equals("delete")){
			deleteFile();
		}else if(action.equals("copy")){
			if (mListAdapter.getSelectedCount() > 0) {
				startActivityForResult(SelectNornevikDir.actionSelectUpDir(getActivity(), null, Const.ROOT_DIR, NornevikList.ACTIVITY_SELECTDIR_MOVE), NornevikList.ACTIVITY_SELECTDIR_COPY);
			}
			Statistics.getInstance().setEvent("E14");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
		}else if(action.equals("move")){
			if (mListAdapter.getSelectedCount() > 0) {
				startActivityForResult(SelectNornevikDir.actionSelectUpDir(getActivity(), mListAdapter.getSelectedItems(), Const.ROOT_DIR, NornevikList.ACTIVITY_SELECTDIR_COPY), NornevikList.ACTIVITY_SELECTDIR_MOVE);
			}
			Statistics.getInstance().setEvent("E15");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
		}else if(action.equals("rename")){
			NornevikListAdapter.FileInfo mFileInfo = mListAdapter.getFileItem(mSelectedFileIndex);
			showRenameDialog(mFileInfo.fileName, mFileInfo.IsDir);
		}
	}
	
	/**
	 * Save-as folder on the SD card, built once at class load from the application's string
	 * resource.
	 */
	public static final String PHOTO_PATH = Common.getFileFullPath(Const.SDCARD, NorneVikApp.getInstance().getApplicationContext().getResources().getString(R.string.kb_saveas_dir));

	private void downloadFile(NornevikListAdapter.FileInfo mFileInfo){
		// OpenFileUtil gets the hosting activity before saving into PHOTO_PATH.
		OpenFileUtil.getInstance().setDownloadParameter((ActivityFragmentLoginBase) getActivity());
		OpenFileUtil.getInstance().saveAs(mFileInfo.conversionsToTaskInfo(), true, PHOTO_PATH);
	}

	@Override
	public void onSortMenudialogCallBack(String action, boolean showSortName, boolean showSortSize, boolean showSortTime) {
		mShowSortName = showSortName;
		mShowSortSize = showSortSize;
		mShowSortTime = showSortTime;
		
		if (action.equals("sortname")) {
			if (mDefaultSortName) {
				mDefaultSortName = false;
				sort("fname", true);
			} else {
				mDefaultSortName = true;
				sort("fname", false);
			}
		} else if (action.equals("sortsize")) {
			if (mDefaultSortSize) {
				mDefaultSortSize = false;
				sort("fsize", false);
			} else {
				mDefaultSortSize = true;
				sort("fsize", true);
			}
		} else if (action.equals("sorttime")) {
			if (mDefaultSortTime) {
				mDefaultSortTime = false;
				sort("fdate", false);
			} else {
				mDefaultSortTime = true;
				sort("fdate", true);
			}
		}
	}

	private boolean					mShowSortName;
	private boolean					mShowSortSize;
	private boolean					mShowSortTime;
	
	/**
	 * Remembers the target file and action, shows progress, and requests the link tagged with
	 * NORNEVIK_FLAG; the answer reaches the handler's fileLinkShare.
	 */
	private void getSharelink(String action,NornevikListAdapter.FileInfo selectedFile) {
		shareFile = selectedFile;
		mShareLinkAction = action;
		showProgressDialog();
		String gcid = shareFile.gcid;
		String filePath = shareFile.filePath;
		int fileHostId = shareFile.hostId;
		long fileSize = shareFile.fileSize;
		long updateTime = shareFile.modifiedDate;
		NornevikController.getInstance().getSharedOutsideLink(gcid, filePath, fileHostId, fileSize, updateTime, NORNEVIK_FLAG);
	}
	
	@SuppressWarnings("deprecation")
	private void copyShareLink(String shareUrl) {
		dismissProgressDialog();
		if (shareUrl != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){  
                ClipboardManager sClipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                sClipboardManager.setText(shareUrl);
            } else {  
            	android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
            	sClipboardManager.setText(shareUrl);
            }  
			showToast(R.string.message_link_copy);
		}

	}

	
	ResolveInfo resolveInfo;
	/**
	 * Thumbnail download key, gcid followed by type; e.g. gcid "ab" with type 3 gives "ab3", which
	 * DownloadThmbnail compares against.
	 */
	private String	getImageCacheKey(String gcid, int type) {
		return gcid + type;
	}
	/**
	 * Images are shared with their type-3 thumbnail: if its file is missing the download is queued
	 * and sharing continues in DownloadThmbnail, otherwise it is shared now. Other files are
	 * shared as a text description with the link.
	 */
	private void sendshareLink(String shareUrl) {
		mShareUrl = shareUrl;
		if ("image".equals(FileType.getFileType(shareFileInfo.fileName))) {
			String path = Common.getFileIconUri(shareFileInfo.filePath, shareFileInfo.gcid, 3);
			if (!new File(path).exists()) {
				DownloadThumbnailMultithreading.getInstance().addDownloadThumbnailTask(shareFileInfo.gcid, 3, getImageCacheKey(shareFileInfo.gcid, 3), shareFileInfo.hostId, shareFileInfo.filePath, shareFileInfo.djangoId);
			} else {
				dismissProgressDialog();
				if (!TextUtils.isEmpty(path)) {
					String shareDescription = String.format(getString(R.string.share_msg_image_description), 1,shareUrl);
					PlatformShare.getInstance().sendShareLink(getActivity(), resolveInfo, path, mShareUrl, shareDescription);
				}
			}
		} else {
			dismissProgressDialog();
			String shareDescription = String.format(getString(R.string.share_msg_file_description), shareFileInfo.fileName, shareUrl);
			PlatformShare.getInstance().sendFileShareLink(getActivity(), resolveInfo, mShareUrl, shareDescription);
		}
	}
	
	private  NornevikListAdapter.FileInfo shareFileInfo;
	
	@Override
	public void DownloadThmbnail(boolean success, String key) {
		if(key!=null && shareFileInfo!=null && key.equals(this.getImageCacheKey(shareFileInfo.gcid, 3))){
			dismissProgressDialog();
			if (success) {
				final String path = Common.getFileIconUri(shareFileInfo.filePath, shareFileInfo.gcid, 3);
				if (new File(path).exists()) {
					mHandler.post( new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(path)) {
								String shareDescription = String.format(getActivity().getString(R.string.share_msg_image_description), 1,mShareUrl);
								PlatformShare.getInstance().sendShareLink(getActivity(), resolveInfo, path, mShareUrl, shareDescription);
							}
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

	@Override
	public void onShareDialogCancel(DialogInterface dialog) {
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
	}

	@Override
	public View getActionBarView() {
		return null;
	}

	@Override
	public String getActionBarTitle() {
		return NorneVikApp.getInstance().getResources().getString(R.string.tab_kanboxlist);
	}

	/** listview的item封装 **/
	static class PathScrollPositionItem implements Parcelable {
		/**
		 * Folder path with its first visible row (pos) and that row's top offset in pixels (top);
		 * parcelable so it can be stored in the saved-state bundle.
		 */
		String	path;
		int		pos;
		int		top;

		PathScrollPositionItem(String _path, int _pos, int _top) {
			this.path = _path;
			this.pos = _pos;
			this.top = _top;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Reads the fields in the order writeToParcel writes them: path, pos, top.
		 */
		private PathScrollPositionItem(Parcel in) {
			path = in.readString();
			pos = in.readInt();
			top = in.readInt();
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeInt(pos);
			dest.writeInt(top);
		}

		public static final Parcelable.Creator<PathScrollPositionItem>	CREATOR	= new Parcelable.Creator<PathScrollPositionItem>() {
																				public PathScrollPositionItem createFromParcel(Parcel in) {
																					return new PathScrollPositionItem(in);
																				}

																				public PathScrollPositionItem[] newArray(int size) {
																					return new PathScrollPositionItem[size];
																				}
																			};
	}

	/**
	 * Stack of scroll positions, outermost folder first, kept by computeScrollPosition.
	 */
	private ArrayList<PathScrollPositionItem>	mScrollPositionList	= new ArrayList<PathScrollPositionItem>();
	/**
	 * Path of the last computeScrollPosition call; compared against the next call's path.
	 */
	private String								mPreviousPath			= Const.ROOT_DIR;

	/**
	 * Tracks scroll positions along the folder path. When path lies under mPreviousPath, the
	 * current scroll is pushed, or for the same path swapped into the top entry, whose old value
	 * is returned. Otherwise entries are popped: with mPreviousPath "/x", stack ["/a", "/a/b",
	 * "/a/b/c"] and path "/a/b", the walk stops at index 2, returns the "/a/b" entry and removes
	 * indexes 2 and 1, leaving ["/a"].
	 */
	private PathScrollPositionItem computeScrollPosition(String path) {
		PathScrollPositionItem nextPathItem = null;
		if (mPreviousPath != null) {
			if (path.startsWith(mPreviousPath)) {
				PathScrollPositionItem topListItem = getListSelectedPosition(mPreviousPath);
				// An empty stack takes the current position under the previous path.
				if (mScrollPositionList.size() == 0) {
					mScrollPositionList.add(topListItem);
					Log.info(TAG, "computeScrollPosition: add item: " + mPreviousPath + " " + topListItem + " stack count:" + mScrollPositionList.size());

				} else if (!mPreviousPath.equals(path)) {
					topListItem.path = path;
					mScrollPositionList.add(topListItem);
				} else {
					PathScrollPositionItem lastListItem = mScrollPositionList.get(mScrollPositionList.size() - 1);
					if (mPreviousPath.equals(lastListItem.path)) {
						nextPathItem = new PathScrollPositionItem(lastListItem.path, lastListItem.pos, lastListItem.top);
						lastListItem.pos = topListItem.pos;
						lastListItem.top = topListItem.top;
					}
				}
			} else {
				int nextIndex = 0;
				// Counts leading entries whose path is a prefix of the target path.
				while (nextIndex < mScrollPositionList.size()) {
					PathScrollPositionItem currListItem = mScrollPositionList.get(nextIndex);
					if (path.startsWith(currListItem.path)) {
						nextIndex++;
						continue;
					}
					break;
				}

				if (nextIndex > 0)
					nextPathItem = mScrollPositionList.get(nextIndex - 1);

				// Removes from the end down to nextIndex - 1; j >= 0 covers nextIndex 0, where
				// every entry goes.
				for (int j = mScrollPositionList.size() - 1; j >= nextIndex - 1; j--) {
					if (j >= 0) {
						mScrollPositionList.remove(j);
					}
				}
			}
		}
		mPreviousPath = path;
		return nextPathItem;
	}

	/**
	 * Captures the first visible row and the pixel top of its view, e.g. pos 12 and top -30 when
	 * row 12 is partly scrolled off; setSelectionFromTop(12, -30) restores it. Without a list view
	 * or child view both values stay 0.
	 */
	private PathScrollPositionItem getListSelectedPosition(String path) {
		int pos = 0, top = 0;
		PathScrollPositionItem item;
		if(mListView!=null){
			pos = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			if (v == null){
				top = 0;
			}else{
				top = v.getTop();
			}
		}
		item = new PathScrollPositionItem(path, pos, top);
		return item;
	}
	
}
