/*
 * Shows the user's favorites from the favorites content provider as a list, with a loading state,
 * an empty state, pull-to-refresh, per-item menus, multi-select deletion and link sharing.
 * LoadDataTask queries the provider off the main thread and hands the cursor to the adapter. The
 * content observer, the broadcast receiver and the FavoritesManager listener either set flags that
 * onResume acts on or start that load again. Download state reaches the list through handler
 * messages that call enabledRefreshBut. Sharing runs from the share dialog through getSharelink
 * and the controller callback tagged with FAVORITE_FLAG, then through a handler message that
 * copies or sends the link. Edit mode is an ActionMode whose callback owns the selection menu and
 * title.
 */
package com.nornevik.wp.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.contentobserver.FavoritesObserver;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManagerListener;
import com.nornevik.android.library.legacy.entity.SharedOutsideLink;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ImagePreview;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.MainBaseActivity;
import com.nornevik.wp.activity.SharedFileOrDir;
import com.nornevik.wp.activity.adapter.FavoritesListAdapter;
import com.nornevik.wp.activity.adapter.SelectNornevikFileListAdapter;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.service.NornevikBindService;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.FileType;
import com.nornevik.wp.util.OpenFileUtil;
import com.nornevik.wp.view.NornevikListMenu;
import com.nornevik.wp.view.dialog.DialogId;
import com.nornevik.wp.view.menu.MenuPopupHelper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The fragment is its own listener for key presses, pull-to-refresh, the per-item menu, confirm
 * and share dialogs, list clicks and the action bar, so each of these callbacks below runs on this
 * instance.
 */
public class FavoritesMain extends FragmentBase implements MainActivity.IKeyPressListener, PullToRefreshAttacher.OnRefreshListener,
		NornevikListMenu.OnContextMenuClickListener, NornevikListMenu.OnDismissListener, ConfirmDialog.Callback, MenuPopupHelper.CallBack,
		ShareDialogFragment.Callback, AdapterView.OnItemClickListener, MainActivity.OnActionBarChange, MenuItem.OnMenuItemClickListener,
		View.OnClickListener {

	private FavoritesListAdapter mListAdapter;
	private ListView mFavoritesList;
	/**
	 * Registered with FavoritesManager in onCreate and removed in onDestroy, so download events
	 * reach this fragment for its whole lifetime, not only while it is visible.
	 */
	private FavoritesListener mFavoritesListener;

	private static final String TAG = "FavoritesMain";
	/**
	 * Only this request code is acted on in onActivityResult; results for any other code are
	 * ignored.
	 */
	private static final int REQUESTCODE_SELECT_FAVORITE_FILE = 1;
	/**
	 * Action passed to the link-share protocol ConfirmDialog and matched in onConfirmDialogOk to
	 * carry on with the share once the user agrees.
	 */
	private static final String DIALOG_ACTION_FILELINKSHARE_PROTOCAL = "dialog_linkshare_protocal";

	/**
	 * Action of the refresh tip dialog; pressing OK in that dialog starts a manual favorites
	 * download.
	 */
	private static final String DIALOG_ACTION_REFRESHFAVORITE = "dialog_refreshfavorite";

	private LoadsubTitleFavoritesCount mLoadsubTitleFavoritesCount;
	/**
	 * Tag sent with every getSharedOutsideLink request from this fragment; the callback in
	 * onCreateView ignores results that carry any other flag.
	 */
	private static final String FAVORITE_FLAG = "favorite_flag";
	/**
	 * True while FavoritesManager reports a check or download in progress; enabledRefreshBut
	 * pushes it into the adapter.
	 */
	private boolean mDowloadFavorites;
	private LoadDataTask mLoadDataTask;
	private TextView mActionbarTitle;
	private TextView mActionbarSubTitle;

	/**
	 * Starts true so the first onResume loads the list; LoadDataTask clears it after a non-null
	 * cursor arrives.
	 */
	private boolean mIsLoadList = true;
	private FavoritesListAdapter.FavoritesInfo sFavoriteInfo;
	/**
	 * Sort column and direction handed to the image preview; nothing in this class reassigns them.
	 */
	private String mSortColumnName = "_id";
	private boolean mSortIsAsc = true;

	private View mActionbarView;

	/**
	 * Shared attacher owned by MainActivity and fetched in onActivityCreated; this fragment only
	 * registers its list with it and toggles it.
	 */
	private com.nornevik.wp.view.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Message codes handled in handleMessage; the matching send methods remove any pending copy
	 * first, so bursts collapse into one message.
	 */
	private static final int HANDLER_ENABLED_REFRESH = 20001;
	private static final int HANDLER_MANUAL_REFRESH = 20002;
	/**
	 * Set when the refresh icon starts a download, so startCheckFavoritesFileVersion also shows
	 * the pull-to-refresh spinner; endCheckFavoritesFileVersion clears it.
	 */
	private boolean isMannulRefresh;
	/**
	 * Broadcast actions listened for by mReceiver; the receiver only sets a flag, and the work
	 * happens at the next onResume.
	 */
	public static String ACTION_REFRESH = "action_refresh";
	public static String AUTOUPLOAD_ACTION_REFRESH = "autoupload_action_refresh";
	private MainActivity mMainActivity;
	private boolean mActionRefresh;
	private boolean mAutoUploadRefresh;
	private FavoritesDbObserver mFavoritesDbObserver;
	/**
	 * Set by the content observer when the database changes while the fragment is not resumed;
	 * onResume consumes it by recounting and reloading.
	 */
	private boolean favoritesChange;
	private FavoriteNornevikListener mFavoriteskanboxListener;
	private ProgressBar mProgressContainer;
	private View mEmpty_view;
	/**
	 * Tracks whether the list or the progress bar is currently visible, so setListShown can skip
	 * calls that would change nothing.
	 */
	private boolean mListShown;
	/**
	 * ListView scroll state captured in onPause or restored from the saved bundle; applied once
	 * after the next completed load and then cleared.
	 */
	private Parcelable mSavedListState;
	/** 选中的文件索引 */
	private int mSelectedFileIndex;
	/**
	 * Public code for the link-share message built by sendFileLinkShare and handled in
	 * handleMessage.
	 */
	public static final int HANDLER_FILE_LINKSHARE = 10086;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared with equals on the action string itself, so the receiver
			// relies on each delivered intent carrying an action.
			final String action = intent.getAction();
			if (action.equals(ACTION_REFRESH)) {
				mActionRefresh = true;
			} else if (action.equals(AUTOUPLOAD_ACTION_REFRESH)) {
				mAutoUploadRefresh = true;
			}
		}
	};

	/**
	 * True while a LoadDataTask is in flight; progress and download callbacks then update adapter
	 * data without redrawing, and the load's onPostExecute redraws once after clearing it.
	 */
	private boolean mLoading = true;
	/**
	 * mAnimationStart records whether the current load hid the list behind the progress bar;
	 * mAnimationEnd is passed to setListShown when the load finishes.
	 */
	private boolean mAnimationStart = true;
	private boolean mAnimationEnd = true;
	static final String SAVE_KEY_FAVORITE_EDITMODE = "favoriteeditmode";
	private static final String SAVE_KEY_FAVORITE_LISTVIEW_STATE = "favoritelistviewState";
	/**
	 * Cleared while a favorites download task is running; onRefreshStarted then stops the spinner
	 * at once instead of starting another download.
	 */
	private boolean needRefresh = true;
	/**
	 * Saved in onSaveInstanceState; when restored as true, onActivityCreated re-enters the edit
	 * ActionMode.
	 */
	private boolean mIsEditMode = false;
	private ImageView mmEdit;
	private ImageView mmRefresh;
	/**
	 * Non-null only between onCreateActionMode and onDestroyActionMode of the edit callback;
	 * isInSelectionMode is based on it.
	 */
	private ActionMode mActionMode;
	private FavoriteEditModeCallBack mFavoriteEditModeCallBack;
	private ListAdapterCallBack mListAdapterCallBack;
	/**
	 * shareFile is the item whose outside link is being requested; shareFileInfo is the item the
	 * share dialog was opened for, read by sendshareLink to choose image or file sharing.
	 */
	private FavoritesListAdapter.FavoritesInfo shareFile;
	private FavoritesListAdapter.FavoritesInfo shareFileInfo;
	/**
	 * Either "link" or "otherlink", set by getSharelink and carried with the link result to decide
	 * between copying and sending.
	 */
	private String mShareLinkAction;
	/**
	 * The app picked in the share dialog, used by sendshareLink as the share target.
	 */
	private ResolveInfo resolveInfo;
	private DeleteFavoriteFilesTask mDeleteFavoriteTask;

	/**
	 * Shows or hides the edit and refresh icons together; does nothing until initActionBar has
	 * created them.
	 */
	private void showActionBarMenu(boolean blVisibility) {
		if (blVisibility) {
			if (mmEdit != null && mmRefresh != null) {
				mmEdit.setVisibility(View.VISIBLE);
				mmRefresh.setVisibility(View.VISIBLE);
			}
		} else {
			if (mmEdit != null && mmRefresh != null) {
				mmEdit.setVisibility(View.GONE);
				mmRefresh.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the hosting activity to be MainActivity; any other host throws
		// ClassCastException here.
		this.mMainActivity = (MainActivity) getActivity();

		/**
		 * 开启收藏夹下载
		 */
		if (NornevikServiceManager.getInstance().getNornevikService() != null) {
			NornevikServiceManager.getInstance().getNornevikService().startFavoritesDownload(false);
		}

		mListAdapterCallBack = new ListAdapterCallBack();
		// The adapter is built before the view exists so onActivityCreated can attach it and the
		// saved state can be restored into it.
		mListAdapter = new FavoritesListAdapter(getActivity(), mListAdapterCallBack);
		mFavoritesListener = new FavoritesListener();
		// The observer is given mMainHandler, so its onChange calls are delivered through that
		// handler.
		mFavoritesDbObserver = new FavoritesDbObserver(mMainHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH);
		intentFilter.addAction(AUTOUPLOAD_ACTION_REFRESH);
		// Registered on the activity here and unregistered in onDestroy; the two calls must stay
		// paired.
		getActivity().registerReceiver(mReceiver, intentFilter);

		FavoritesManager.getInstance().addListener(mFavoritesListener);
	}

	/**
	 * Builds the custom action bar view with the application context and no parent; called lazily
	 * by onResume or getActionBarView, whichever comes first.
	 */
	private void initActionBar() {
		mActionbarView = LayoutInflater.from(NorneVikApp.getInstance()).inflate(R.layout.kb_favorites_actionbar, null);
		mActionbarTitle = (TextView) UiUtilities.getView(mActionbarView, R.id.tv_actionbar_title_text);
		mActionbarSubTitle = (TextView) UiUtilities.getView(mActionbarView, R.id.tv_actionbar_subtitle_text);
		mActionbarTitle.setVisibility(View.VISIBLE);
		mmEdit = (ImageView) UiUtilities.getView(mActionbarView, R.id.iv_edit);
		mmEdit.setOnClickListener(this);
		mmRefresh = (ImageView) UiUtilities.getView(mActionbarView, R.id.iv_refresh);
		mmRefresh.setOnClickListener(this);
		mActionbarTitle.setText(NorneVikApp.getInstance().getResources().getString(R.string.tab_favourite));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 声明使用OptionsMenu
		setHasOptionsMenu(true);
		// Created with each view and registered in onStart, removed in onStop, so link results are
		// handled only while the fragment is started.
		this.mFavoriteskanboxListener = new FavoriteNornevikListener() {
			@Override
			public void getSharedOutsideLinkCallBack(MessagingException result, int progress, SharedOutsideLink sharedLink, String flag) {
				super.getSharedOutsideLinkCallBack(result, progress, sharedLink, flag);
				if (flag.equals(FAVORITE_FLAG)) {
					if (result == null) {
						// Only the callback reporting 100 ends the wait; for example progress 40
						// leaves the progress dialog up, and progress 100 dismisses it and checks
						// the errno.
						if (progress != 0 && progress == 100) {
							dismissProgressDialog();
							if (sharedLink != null && sharedLink.getErrno() == 0) {// 获取文件外链成功
								String shareUrl = sharedLink.mSharedUrl;
								String shareKey = sharedLink.mSharedKey;
								String shareStatus = sharedLink.mSharedStatus;
								String action = mShareLinkAction;
								// The link fields are forwarded as a handler message instead of
								// being handled inside this callback; fileLinkShare(Message) reads
								// them back.
								sendFileLinkShare(shareUrl, shareKey, shareStatus, action);
							} else {
								showToast(R.string.message_get_link_fail);
							}
						}
					} else {
						dismissProgressDialog();
						showToast(R.string.message_get_link_fail);
					}
				}
			}
		};
		return inflater.inflate(R.layout.favoritesmain, container, false);
	}

	@Override
	public void onStart() {
		// Listener is added before super.onStart, so it is in place before the base class starts.
		NornevikController.getInstance().addListener(mFavoriteskanboxListener);
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads with the progress bar on the first resume or after an ACTION_REFRESH broadcast;
		// both flags stay set until the load's onPostExecute clears them.
		if (mIsLoadList || mActionRefresh) {
			bindData(true);
		}
		if (mActionbarView == null) {
			initActionBar();
		}

		// mAutoUploadRefresh is cleared only by LoadDataTask.onPostExecute, so the download is
		// started again on each resume until a load completes.
		if (mAutoUploadRefresh) {
			/**
			 * 开启收藏夹下载
			 */
			if (NornevikServiceManager.getInstance().getNornevikService() != null) {
				NornevikServiceManager.getInstance().getNornevikService().startFavoritesDownload(false);
			}
		}
		// Handles a database change that arrived while paused: recount the subtitle and reload
		// without hiding the list.
		if (favoritesChange) {
			favoritesChange = false;
			refreshSubTitleFavoritesCount();
			bindData();
		}

		// The empty state is shown only when the adapter is empty and no load is pending; when
		// bindData(true) ran above, mIsLoadList or mActionRefresh is still set, so the else branch
		// keeps refresh enabled until the load decides.
		if (mListAdapter.getCount() == 0 && !mActionRefresh && !mIsLoadList) {
			showActionBarMenu(false);
			mPullToRefreshAttacher.setEnabled(false);
			mEmpty_view.setVisibility(View.VISIBLE);
		} else {
			showActionBarMenu(true);
			mPullToRefreshAttacher.setEnabled(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Wires the list here because getView is available only after onCreateView has returned.
		mFavoritesList = (ListView) UiUtilities.getView(getView(), R.id.lv_favoritelist);
		mFavoritesList.setDivider(null);
		mFavoritesList.setOnItemClickListener(this);
		mFavoritesList.setAdapter(mListAdapter);
		// A long press calls onCreateContextMenu on this fragment, which enters edit mode instead
		// of adding menu items.
		mFavoritesList.setOnCreateContextMenuListener(this);

		mPullToRefreshAttacher = mMainActivity.getPullToRefresh();
		// Registers this list and this fragment with the shared attacher, so pulling the list
		// calls onRefreshStarted.
		mPullToRefreshAttacher.addRefreshableView(mFavoritesList, this);

		mProgressContainer = (ProgressBar) UiUtilities.getView(getView(), R.id.kb_progress);
		mEmpty_view = UiUtilities.getView(getView(), R.id.empty_view);
		UiUtilities.setVisibilitySafe(getView(), R.id.empty_tips, View.VISIBLE);
		UiUtilities.setVisibilitySafe(getView(), R.id.empty_hint, View.VISIBLE);
		UiUtilities.setVisibilitySafe(getView(), R.id.favorite_empty_icon, View.VISIBLE);
		String tips = getResources().getString(R.string.kb_favors_file_empty);
		Spannable span = new SpannableString(tips);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.kb_color_favorites_empty_tips));
		// Colors the characters from index 2 up to, not including, index 6 of the empty-state tip
		// string.
		span.setSpan(fcs, 2, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView empty_hint = (TextView) UiUtilities.getView(getView(), R.id.empty_hint);
		empty_hint.setText(span);
		ImageView sIvEmpty = (ImageView) UiUtilities.getView(getView(), R.id.favorite_empty_icon);
		sIvEmpty.setImageResource(R.drawable.kb_ic_folder_empty_favorites);

		// The empty-state bitmap is looked up in the shared cache first and decoded from the
		// resource only on a miss; either way it is put back under the same key.
		Bitmap sEmptyView = LruBitmapCache.getInstance().get("kb_favorite_empty", 0, 0);
		if (sEmptyView == null) {
			sEmptyView = Common.decodeResources(getResources(), R.drawable.kb_ic_folder_empty_favorites, 264);
		}

		if (sEmptyView != null) {
			LruBitmapCache.getInstance().put("kb_favorite_empty", sEmptyView);
			sIvEmpty.setImageBitmap(sEmptyView);
		}

		// Manager status 1 or 2 marks a download as already running, so the adapter starts in its
		// downloading state.
		int status = FavoritesManager.getInstance().getDownloadStatus();
		if (status == 1 || status == 2) {
			mDowloadFavorites = true;
		}

		// Restoring before the edit-mode check matters because restoring is what sets mIsEditMode.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}

		// Recreates the edit ActionMode after a configuration change or process restore.
		if (mIsEditMode) {
			updateSelectionModeView();
		}

		// Observes the favorites URI and its descendants; unregistered in onDestroy on the same
		// app context.
		getNornevikAppContext().getContentResolver().registerContentObserver(NornevikContent.Favorites.CONTENT_URI, true, mFavoritesDbObserver);
	}

	/**
	 * Reads back the edit-mode flag, the ListView state if one was saved, and the adapter's own
	 * saved state.
	 */
	private void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mIsEditMode = savedInstanceState.getBoolean(SAVE_KEY_FAVORITE_EDITMODE);
			if (savedInstanceState.containsKey(SAVE_KEY_FAVORITE_LISTVIEW_STATE)) {
				mSavedListState = savedInstanceState.getParcelable(SAVE_KEY_FAVORITE_LISTVIEW_STATE);
			}
			if (mListAdapter != null) {
				mListAdapter.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// 保存mEditMode
		outState.putBoolean(SAVE_KEY_FAVORITE_EDITMODE, mIsEditMode);
		if (mSavedListState != null) {
			outState.putParcelable(SAVE_KEY_FAVORITE_LISTVIEW_STATE, mSavedListState);
		}
		if (mListAdapter != null) {
			mListAdapter.onSaveInstanceState(outState);
		}
	}

	/**
	 * Cancels any open-file download and captures the scroll state so the next load can put the
	 * list back where it was.
	 */
	public void onPause() {
		OpenFileUtil.getInstance().cancelDownload(true, true);
		if (mFavoritesList != null) {
			mSavedListState = mFavoritesList.onSaveInstanceState();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		OpenFileUtil.getInstance().onDestory();
	}

	@Override
	public void onDestroy() {
		// Detaches the cursor from the adapter before the listener, observer and receiver are
		// removed.
		mListAdapter.changeCursor(null);
		FavoritesManager.getInstance().removeListener(mFavoritesListener);
		getNornevikAppContext().getContentResolver().unregisterContentObserver(mFavoritesDbObserver);
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Cancels any earlier load so only the newest cursor reaches the adapter. For example
	 * bindData(true) shows the progress bar and hides the list, while bindData(false) keeps the
	 * current rows on screen and sets mAnimationEnd to false.
	 */
	private void bindData(boolean mStart) {
		AndroidUtils.cancelTaskInterrupt(mLoadDataTask);
		mLoadDataTask = null;
		mAnimationStart = mStart;
		// The empty view is hidden during loading; LoadDataTask.onPostExecute decides whether to
		// show it again.
		mEmpty_view.setVisibility(View.GONE);
		if (mAnimationStart) {
			mAnimationEnd = true;
			setListShown(false, mAnimationStart);
		} else {
			mAnimationEnd = false;
		}
		mLoading = true;
		mLoadDataTask = new LoadDataTask();
		AndroidUtils.executeAsyncTask(mLoadDataTask, new String[] { null, null });
	}

	private void bindData() {
		bindData(false);
	}

	/**
	 * Throws before onActivityCreated has found the progress bar; a call that asks for the state
	 * already shown returns without touching either view.
	 */
	private void setListShown(boolean show, boolean animate) {
		if (mProgressContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		if (mListShown == show) {
			return;
		}
		mListShown = show;
		if (show) {
			mProgressContainer.setVisibility(View.GONE);
			mFavoritesList.setVisibility(View.VISIBLE);
		} else {
			mProgressContainer.setVisibility(View.VISIBLE);
			mProgressContainer.setIndeterminate(true);
			mFavoritesList.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the link listener and cancels the load and delete tasks, so their results are not
	 * applied after the fragment stops.
	 */
	public void onStop() {
		super.onStop();
		NornevikController.getInstance().removeListener(mFavoriteskanboxListener);
		AndroidUtils.cancelTaskInterrupt(mLoadDataTask);
		mLoadDataTask = null;
		if (mDeleteFavoriteTask != null) {
			AndroidUtils.cancelTaskInterrupt(mDeleteFavoriteTask);
			mDeleteFavoriteTask = null;
		}
	}

	/**
	 * 网络状态发生变化时回调函数
	 * 
	 * @param connectionState
	 *            网络连接状态
	 */
	@Override
	public void connectionStateChanged(int connectionState) {
		// A network change only schedules a refresh-state update; the work runs later in
		// handleMessage.
		super.connectionStateChanged(connectionState);
		sendEnabledRefreshBut();

	}

	/**
	 * Pushes the download flag into the adapter only when it has rows, and redraws only when no
	 * load is running; with an empty adapter, the flag reaches it when LoadDataTask.onPostExecute
	 * calls this again.
	 */
	private void enabledRefreshBut() {
		if (mListAdapter != null && mListAdapter.getCount() > 0) {
			mListAdapter.setFavoritesDownloads(mDowloadFavorites);
			if (!mLoading) {
				mListAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Always returns false, leaving every key to the activity's own handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (mIsEditMode) {
			mListAdapter.onItemClickInEditMode(v, position);
			mFavoriteEditModeCallBack.refreshMenu();
			updateSelectionModeView();
		} else {
			// 设置日志事件序号
			Statistics.getInstance().setEvent("E2");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			sFavoriteInfo = mListAdapter.getFavoriteItem(position);
			if (sFavoriteInfo.status == 5) {
				if (FileType.getFileType(sFavoriteInfo.fileName).equals("image")) {
					previewImage(sFavoriteInfo);
				} else {
					mMainActivity.setNodeId(sFavoriteInfo.nodeId);
					OpenFileUtil.getInstance().setDownloadParameter((MainBaseActivity) getActivity());
					UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
					// For example a root of R, user dir U and file path a/b.txt gives R/U/a/b.txt.
					final String filePath = Const.PATH_DIR_ROOT + "/" + sUserInfo.getUserDir() + "/" + sFavoriteInfo.filePath;
					OpenFileUtil.getInstance().openFileImmediate(filePath);
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (mListAdapter.getCount() > 0) {
			updateSelectionModeView();
			mFavoriteEditModeCallBack.refreshMenu();
		}
	}

	/**
	 * 长按点击菜单事件
	 * 
	 * @param menuItem
	 *            菜单项
	 * @param anchor
	 *            菜单锚点视图，tag为列表位置
	 */
	@Override
	public void onContextMenuItemClick(MenuItem menuItem, View anchor) {
		// The position comes from the tag set on the anchor in ListAdapterCallBack.onViewClick.
		int position = (Integer) anchor.getTag();
		mSelectedFileIndex = position;
		FavoritesListAdapter.FavoritesInfo sFavoritesInfo = mListAdapter.getFavoriteItem(position);
		switch (menuItem.getItemId()) {
		case R.id.contextmenu_favoritelist_cancel:
			// Removes the single favorite through the manager, tells NornevikList to refresh, then
			// reloads this list behind the progress bar.
			FavoritesManager.getInstance().deleteFavoritesFile(sFavoritesInfo.nodeId);
			getActivity().sendBroadcast(new Intent(NornevikList.ACTION_REFRESH));
			bindData(true);
			break;
		case R.id.contextmenu_favoritelist_jump_dir:
			jumpToNornevikList(sFavoritesInfo);
			break;
		case R.id.contextmenu_favoritelist_share:
			showShareDialog(sFavoritesInfo, mSelectedFileIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the image preview at this item, in the order given by the sort fields, marked as
	 * coming from favorites.
	 */
	private void previewImage(FavoritesListAdapter.FavoritesInfo fileInfo) {
		ImagePreview.actionImagePreview(getNornevikAppContext(), fileInfo.nodeId, fileInfo.filePath, mSortColumnName, mSortIsAsc,
				ImagePreview.PictureSource.FavoriteMain);
	}

	/**
	 * Puts back the normal operation icon that onViewClick swapped for the selected one.
	 */
	@Override
	public void onNornevikListMenuDismiss(View anchor) {
		// onDimissed之后再改变图像

		((ImageView) anchor).setImageResource(R.drawable.kb_ic_operation);
	}

	/**
	 * 处理选择收藏文件的返回结果，将选中的文件加入收藏夹。
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            回传的数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-cancelled result is acted on; for the select-file request the selected entries
		// under "path" are inserted through the bound service.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case REQUESTCODE_SELECT_FAVORITE_FILE:
				ArrayList<SelectNornevikFileListAdapter.FileInfo> selectedFiles = data.getParcelableArrayListExtra("path");
				NornevikBindService.getInstance().getNornevikService().insertFavorites(selectedFiles);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示分享对话框
	 * 
	 * @param favoritesInfo
	 * @param selectedFileIndex
	 */
	private void showShareDialog(final FavoritesListAdapter.FavoritesInfo favoritesInfo, int selectedFileIndex) {
		// Kept in shareFileInfo because sendshareLink reads it later, after the link result comes
		// back.
		this.shareFileInfo = favoritesInfo;
		// The selected index is returned through onShareDialogClick, which looks the item up again
		// by that position.
		final ShareDialogFragment sFragment = ShareDialogFragment.newInstance(getActivity().getResources().getString(R.string.operation_share_file,
				favoritesInfo.fileName), getTag(), selectedFileIndex, FileType.getFileType(favoritesInfo.fileName));
		sFragment.show(getSherlockActivity().getSupportFragmentManager(), "shareDialog");
	}

	/**
	 * 邮件分享
	 * 
	 * @param shareFile
	 * @param dilogID
	 */
	private void shareFile(final FavoritesListAdapter.FavoritesInfo shareFile, int dilogID) {
		// Email sharing hands path, gcid, size, host and django id to SharedFileOrDir; a null item
		// does nothing.
		if (shareFile != null) {
			SharedFileOrDir.actionSharedFileOrDir(getActivity(), dilogID, shareFile.filePath, shareFile.gcid, shareFile.fileSize, shareFile.hostId,
					shareFile.djangoId);
		}
	}

	private void jumpToNornevikList(final FavoritesListAdapter.FavoritesInfo fileInfo) {
		// Hides the edit and refresh icons before MainActivity switches to the file list at the
		// item's parent folder.
		showActionBarMenu(false);
		mMainActivity.fromFavoritesJumpToNornevikList(fileInfo.parentPath);
	}

	/**
	 * 文件外链分享
	 * 
	 * @param favoritesInfo
	 */
	private void fileLinkShare(final FavoritesListAdapter.FavoritesInfo favoritesInfo) {
		// When the user's mLinked flag is set, the protocol dialog is shown first. On OK,
		// onConfirmDialogOk clears and saves the flag and calls this method again, which then
		// takes the else branch and requests the link.
		this.shareFile = favoritesInfo;
		UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		if (sUserInfo.mLinked) {
			ConfirmDialog sFragment = ConfirmDialog.newInstanceByConfirm(R.string.sharelink_prompt_protocal, R.string.sharelink_dialog_title,
					R.string.btn_agree, R.string.btn_unagree, DIALOG_ACTION_FILELINKSHARE_PROTOCAL, this);
			sFragment.show(getFragmentManager(), "fileLinkShare");
		} else {
			showProgressDialog();
			final String gcid = shareFile.gcid;
			final String filePath = shareFile.filePath;
			final int fileHostId = shareFile.hostId;
			final long fileSize = shareFile.fileSize;
			final long updateTime = shareFile.modifiedDate;
			NornevikController.getInstance().getSharedOutsideLink(gcid, filePath, fileHostId, fileSize, updateTime, FAVORITE_FLAG);
		}
	}

	/**
	 * 触发手动刷新
	 */
	public void sendManualRefresh() {
		// Removing the pending message first means repeated calls show the spinner once.
		mMainHandler.removeMessages(HANDLER_MANUAL_REFRESH);
		mMainHandler.sendEmptyMessage(HANDLER_MANUAL_REFRESH);
	}

	/**
	 * 发送更新刷新状态的消息，Handler中接收，并处理。
	 */
	public void sendEnabledRefreshBut() {
		mMainHandler.removeMessages(HANDLER_ENABLED_REFRESH);
		mMainHandler.sendEmptyMessage(HANDLER_ENABLED_REFRESH);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The base class gets the message first; codes neither it nor this switch knows return
		// false.
		if (super.handleMessage(msg)) {
			return true;
		}
		switch (msg.what) {
		case HANDLER_MANUAL_REFRESH:
			mPullToRefreshAttacher.setRefreshing(true);
			return true;
		case HANDLER_ENABLED_REFRESH:
			enabledRefreshBut();
			return true;
		case HANDLER_FILE_LINKSHARE:// 文件外链分享
			fileLinkShare(msg);
			return true;
		}
		return false;
	}

	/**
	 * 发送文件外链分享的消息，Handler中接收，并处理。
	 */
	public void sendFileLinkShare(String shareUrl, String shareKey, String shareStatus, String action) {
		// Packs the four link fields into the message bundle; a share message still pending is
		// dropped in favour of this one.
		mMainHandler.removeMessages(HANDLER_FILE_LINKSHARE);
		Message sMessage = mMainHandler.obtainMessage(HANDLER_FILE_LINKSHARE);
		sMessage.getData().putString("shareUrl", shareUrl);
		sMessage.getData().putString("shareKey", shareKey);
		sMessage.getData().putString("shareStatus", shareStatus);
		sMessage.getData().putString("action", action);
		mMainHandler.sendMessage(sMessage);
	}

	/**
	 * 文件外链分享
	 * 
	 * @param msg
	 */
	void fileLinkShare(Message msg) {
		// Reads back the fields packed by sendFileLinkShare; a null or unknown status ends in the
		// failure toast.
		String action = msg.getData().getString("action");
		String shareUrl = msg.getData().getString("shareUrl");
		String shareKey = msg.getData().getString("shareKey");
		String shareStatus = msg.getData().getString("shareStatus");

		if (shareStatus != null && shareStatus.equals("1")) {// 文件外链状态为等待验证
			String title = getString(R.string.title_nornevik_prompt);
			String message = "";
			// When the device cannot send email, the prompt's HTML is reduced to plain text
			// through Html.fromHtml before it is shown.
			if (Common.canSendEmail(getActivity())) {
				message = getString(R.string.sharelink_prompt_status_verify);
			} else {
				message = Html.fromHtml(getString(R.string.sharelink_prompt_status_verify)).toString();
			}
			ConfirmDialog sFragment = ConfirmDialog.newInstanceByAlert(message, title, R.string.btn_know);
			sFragment.show(getFragmentManager(), null);
		} else if (shareStatus != null && shareStatus.equals("2")) {// 文件外链状态为验证通过
			// An action other than "link" or "otherlink" does nothing even when the link is valid.
			if ("link".equals(action)) {
				copyShareLink(shareUrl);
			} else if ("otherlink".equals(action)) {
				sendshareLink(shareUrl);
			}

		} else if (shareStatus != null && shareStatus.equals("3")) {// 文件外链状态为不可使用
			ConfirmDialog sFragment = ConfirmDialog.newInstanceByAlert(R.string.sharelink_prompt_status_enable, R.string.title_nornevik_prompt,
					R.string.btn_know);
			sFragment.show(getFragmentManager(), null);
		} else {
			showToast(R.string.message_get_link_fail);
		}
	}

	@Override
	public void onConfirmDialogOk(String action) {
		if (action != null && action.equals(DIALOG_ACTION_FILELINKSHARE_PROTOCAL)) {
			NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().mLinked = false;
			NornevikAppRuntime.getInstance().getUserInfoPreference().save();

			fileLinkShare(shareFile);
		} else if (action != null && action.equals(DIALOG_ACTION_REFRESHFAVORITE)) {
			manualRefreshFavorites();
		}
	}

	@Override
	public void onConfirmDialogCancel(String action) {
		// Stops the refresh spinner for either dialog, so a pull-to-refresh that asked for
		// confirmation does not keep spinning after a cancel.
		mPullToRefreshAttacher.setRefreshComplete();
	}

	private void completeRefreshList() {
		// Runs through mMainHandler and only while resumed with an attacher, so a late
		// end-of-check does not touch a paused fragment's spinner.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isResumed() && mPullToRefreshAttacher != null) {
					mPullToRefreshAttacher.setRefreshComplete();
				}
			}
		});
	}

	/**
	 * 列表中处于编辑状态
	 * 
	 * @return true 编辑 false 非编辑
	 */
	public boolean isInSelectionMode() {
		return mActionMode != null;
	}

	/**
	 * 进入编辑状态，打开右上角菜单
	 */
	private void updateSelectionModeView() {
		// An active mode is only invalidated, which re-runs onPrepareActionMode and its title
		// refresh; otherwise edit mode starts and a new callback is created.
		if (isInSelectionMode()) {
			mActionMode.invalidate();
		} else {
			mIsEditMode = true;
			mListAdapter.setEditMode(true);
			mFavoriteEditModeCallBack = new FavoriteEditModeCallBack();
			getSherlockActivity().startActionMode(mFavoriteEditModeCallBack);
			// 传递ActionMode对象
			mMainActivity.setFavoriteActionMode(mActionMode);
		}
	}

	/**
	 * 取消选中状态并退出编辑模式
	 */
	private void onDeselectAll() {
		// Clears the selection and edit flags in the adapter, then finishes the ActionMode if it
		// is still open.
		mIsEditMode = false;
		mListAdapter.clearSelect();
		/** 设置编辑模式 */
		mListAdapter.setEditMode(false);
		if (isInSelectionMode()) {
			finishSelectionMode();
		}
	}

	/**
	 * 退出编辑状态，关闭右上角菜单
	 */
	private void finishSelectionMode() {
		if (isInSelectionMode()) {
			// Marks the close as user-driven so onDestroyActionMode also clears the selection.
			mFavoriteEditModeCallBack.mClosedByUser = true;
			mActionMode.finish();
		}
	}

	/**
	 * 启动收藏夹刷新下载
	 */
	private void manualRefreshFavorites() {
		// 启动下载
		if (NornevikServiceManager.getInstance().getNornevikService() != null) {
			// Passes true here, while onCreate and onResume pass false.
			NornevikServiceManager.getInstance().getNornevikService().startFavoritesDownload(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The edit icon works only with rows in the list. The refresh icon starts a download at
		// network state 1, asks for confirmation at state 2 or 3, and does nothing for any other
		// state.
		switch (v.getId()) {
		case R.id.iv_edit:
			if (mListAdapter.getCount() > 0) {
				updateSelectionModeView();
			}
			break;
		case R.id.iv_refresh:
			switch (checkNetWorkState()) {
			case 1:
				isMannulRefresh = true;
				manualRefreshFavorites();
				break;
			case 2:
			case 3:
				showTipsDialog();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测网络状态
	 * 
	 * @return 网络状态
	 */
	private int checkNetWorkState() {
		return NornevikAppRuntime.getInstance().getNetworkStatus().getNetWorkState();
	}

	/**
	 * 获取外链
	 */
	private void getSharelink(String action, FavoritesListAdapter.FavoritesInfo favoritesInfo) {
		// Stores the item and action for the callback, shows the progress dialog, and requests the
		// link tagged with FAVORITE_FLAG; the answer arrives in mFavoriteskanboxListener.
		this.shareFile = favoritesInfo;
		mShareLinkAction = action;
		showProgressDialog();
		final String gcid = shareFile.gcid;
		final String filePath = shareFile.filePath;
		final int fileHostId = shareFile.hostId;
		final long fileSize = shareFile.fileSize;
		final long updateTime = shareFile.modifiedDate;

		NornevikController.getInstance().getSharedOutsideLink(gcid, filePath, fileHostId, fileSize, updateTime, FAVORITE_FLAG);
	}

	/**
	 * 复制外链
	 * 
	 * @param shareUrl
	 */
	private void copyShareLink(String shareUrl) {
		// From Honeycomb on the content ClipboardManager is used, and before it the text one; a
		// null URL copies nothing and shows no toast.
		if (shareUrl != null) {
			// 将外链放入剪贴板
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager sClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			} else {
				android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager) getActivity().getSystemService(
						Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			}

			showToast(R.string.message_link_copy);
		}
	}

	private void sendshareLink(String shareUrl) {
		// Images are shared with their icon URI and nothing is sent when that URI is empty; other
		// files are shared with the link and description only.
		if ("image".equals(FileType.getFileType(shareFileInfo.fileName))) {
			String path = Common.getFileIconUri(shareFileInfo.filePath, shareFileInfo.gcid, shareFileInfo.type);
			if (!TextUtils.isEmpty(path)) {
				// The description format gets the number 1 and the link.
				String shareDescription = String.format(getString(R.string.share_msg_image_description), 1, shareUrl);
				PlatformShare.getInstance().sendShareLink(getActivity(), resolveInfo, path, shareUrl, shareDescription);
			}
		} else {
			String shareDescription = String.format(getString(R.string.share_msg_image_description), 1, shareUrl);
			PlatformShare.getInstance().sendFileShareLink(getActivity(), resolveInfo, shareUrl, shareDescription);
		}
	}

	public void onShareDialogClick(DialogInterface dialog, int which, int selectedFileIndex, List<ResolveInfo> afterFilter, boolean isShareLink) {
		// The item is looked up again by position; entries whose title is "copy link" request and
		// copy the link, the email entry goes to email sharing, and any other entry requests the
		// link for the chosen app.
		FavoritesListAdapter.FavoritesInfo favoritesInfo = mListAdapter.getFavoriteItem(selectedFileIndex);
		if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
			if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))) {
				shareFile = favoritesInfo;
				// 获取并复制外链
				getSharelink("link", favoritesInfo);
			} else if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_emailshare))) {
				shareFile = favoritesInfo;
				// 邮件分享。
				shareFile(shareFile, DialogId.DIALOG_EMAILSHARED);
			} else {
				shareFile = favoritesInfo;
				resolveInfo = afterFilter.get(which);
				getSharelink("otherlink", favoritesInfo);
			}
		} else {
			shareFile = favoritesInfo;
			resolveInfo = afterFilter.get(which);
			getSharelink("otherlink", favoritesInfo);
		}
	}

	public void onShareDialogCancel(DialogInterface dialog) {
	}

	/**
	 * Inflates a menu resource into a new MenuBuilder for use outside the action bar.
	 */
	private MenuBuilder getMenu(int resId) {
		MenuBuilder sMenu = new MenuBuilder(getActivity());
		getSherlockActivity().getSupportMenuInflater().inflate(resId, sMenu);
		return sMenu;
	}

	private void showSelectedOptionPopupMenu(View anchorView) {
		// Opens the select-all or unselect-all popup from the selection-count title; the choice
		// comes back to onMenuItemSelected.
		MenuPopupHelper sNewHelper = new MenuPopupHelper(getActivity(), getMenu(R.menu.kanboxlist_menu_selected_file), anchorView);
		sNewHelper.setCallBack(this);
		sNewHelper.show();
	}

	public boolean onMenuItemSelected(MenuItem item) {
		// Both choices change the selection and redraw, then refresh the mode title and the
		// enabled state of the cancel item; an empty list is left as is.
		switch (item.getItemId()) {
		case R.id.menu_kanboxlist_select_all:
			if (mListAdapter.getCount() > 0) {
				mListAdapter.selectAll();
				mListAdapter.notifyDataSetChanged();
				updateSelectionModeView();
				mFavoriteEditModeCallBack.refreshMenu();
			}
			break;
		case R.id.menu_kanboxlist_unselect_all:
			if (mListAdapter.getCount() > 0) {
				mListAdapter.clearSelect();
				mListAdapter.notifyDataSetChanged();
				updateSelectionModeView();
				mFavoriteEditModeCallBack.refreshMenu();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 3G网路下，刷新或下拉刷新，给出提示
	 */
	private void showTipsDialog() {
		// Confirm dialog tagged DIALOG_ACTION_REFRESHFAVORITE; OK starts the download, and Cancel
		// stops the spinner.
		String tips_content = getString(R.string.favorite_3g_dialog_tips_content);
		ConfirmDialog sDialog = ConfirmDialog.newInstanceByConfirm(tips_content, R.string.favorite_3g_dialog_tips_title,
				R.string.favorite_3g_dialog_tips_ok_btn, R.string.favorite_3g_dialog_tips_cancle_btn, DIALOG_ACTION_REFRESHFAVORITE, this);
		sDialog.show(getFragmentManager(), DIALOG_ACTION_REFRESHFAVORITE);
	}

	/**
	 * 刷新列表的子标题
	 */
	private void refreshSubTitleFavoritesCount() {
		// A new count starts only when none is running, so a request made while one runs is
		// dropped rather than queued.
		if (mLoadsubTitleFavoritesCount == null || mLoadsubTitleFavoritesCount.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadsubTitleFavoritesCount = new LoadsubTitleFavoritesCount();
			AndroidUtils.executeAsyncTask(mLoadsubTitleFavoritesCount, new String[] { null, null });
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// While a download task runs, or with no connection, the pull completes at once; otherwise
		// it uses the same network-state switch as the refresh icon.
		if (!needRefresh) {
			mPullToRefreshAttacher.setRefreshComplete();
		} else {
			if (mIsConnection) {
				switch (checkNetWorkState()) {
				case 1:
					manualRefreshFavorites();
					break;
				case 2:
				case 3:
					showTipsDialog();
					break;
				default:
					break;
				}
			} else {
				mPullToRefreshAttacher.setRefreshComplete();
			}
		}
	}

	/**
	 * Counts favorites in the background for the action bar subtitle.
	 */
	class LoadsubTitleFavoritesCount extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int count = 0;
			// Counts only rows whose status is below 4.
			String selection = "status < ? ";
			String[] selectionArgs = { String.valueOf(4) };
			Cursor sCursor = getActivity().getContentResolver().query(NornevikContent.Favorites.CONTENT_URI, null, selection, selectionArgs, null);
			try {
				// A null cursor throws here, and the exception is logged, leaving the count at 0.
				count = sCursor.getCount();
			} catch (Exception e) {
				Log.error(TAG, "LoadFavoritesCount", e);
			} finally {
				if (sCursor != null) {
					sCursor.close();
				}
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mActionbarSubTitle != null) {
				// Caps the shown count, so 1500 rows show as 1000; a count of 0 hides the subtitle
				// instead.
				result = result > 1000 ? 1000 : result;
				if (result == 0) {
					mActionbarSubTitle.setVisibility(View.GONE);
				} else {
					mActionbarSubTitle.setVisibility(View.VISIBLE);
					if (getActivity() != null) {
						mActionbarSubTitle.setText(getActivity().getResources().getString(R.string.tab_sub_favourite_count, result));
					}
				}
			}
		}
	}

	/**
	 * Queries every favorite with the full projection, newest first by _id.
	 */
	class LoadDataTask extends AsyncTask<String, String, Cursor> {

		@Override
		protected Cursor doInBackground(String... params) {
			FragmentActivity sActivity = getActivity();
			// Returns null once the fragment is detached; onPostExecute then only clears the
			// refresh flags.
			if (sActivity == null) {
				return null;
			}
			ContentResolver sContentResolver = sActivity.getContentResolver();
			Cursor cursor = sContentResolver.query(NornevikContent.Favorites.CONTENT_URI, NornevikContent.Favorites.CONTENT_PROJECTION, null, null,
					"_id desc");
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// These flags are cleared even when no cursor came back, so a broadcast refresh is not
			// retried on the next resume.
			mActionRefresh = false;
			mAutoUploadRefresh = false;
			if (result == null) {
				return;
			}
			mIsLoadList = false;

			int count = result.getCount();
			mListAdapter.changeCursor(result);

			boolean mListEmpty;
			if (count > 0) {
				mListEmpty = false;
			} else {
				result.close();
				mListEmpty = true;
			}
			// Invalidates an open edit mode so its title matches the new rows.
			if (isInSelectionMode()) {
				updateSelectionModeView();
			}
			// Shows the list when the load ends; this is the step that reverses the progress bar
			// shown by bindData(true).
			if (checkResumed()) {
				setListShown(true, mAnimationEnd);
			} else {
				setListShown(true, false);
			}
			// The saved scroll position is applied once and then dropped, so later reloads keep
			// the current position.
			if (mSavedListState != null) {
				mFavoritesList.onRestoreInstanceState(mSavedListState);
			}
			mSavedListState = null;
			// Loading is cleared before enabledRefreshBut so the adapter is redrawn with the
			// current download flag.
			mLoading = false;
			enabledRefreshBut();

			mEmpty_view.setVisibility(mListEmpty ? View.VISIBLE : View.GONE);

			// An empty result disables pull-to-refresh and hides the edit and refresh icons.
			if (mListEmpty) {
				mPullToRefreshAttacher.setEnabled(false);
				showActionBarMenu(false);
			} else {
				mPullToRefreshAttacher.setEnabled(true);
				showActionBarMenu(true);
			}
		}
	}

	/**
	 * Receives FavoritesManager events. Start and end of check or download update
	 * mDowloadFavorites and needRefresh and reach the UI through handler messages, while progress
	 * events update the adapter directly.
	 */
	class FavoritesListener implements FavoritesManagerListener {

		public FavoritesListener() {
		}

		public void startCheckFavoritesFileVersion() {
			mDowloadFavorites = true;
			sendEnabledRefreshBut();
			// Only a refresh started from the refresh icon shows the pull-to-refresh spinner when
			// the check begins.
			if (isMannulRefresh) {
				sendManualRefresh();
			}
		}

		public void endCheckFavoritesFileVersion() {
			mDowloadFavorites = false;
			isMannulRefresh = false;
			sendEnabledRefreshBut();
			// Ending a check resets the manual flag and stops any spinner.
			completeRefreshList();
		}

		@Override
		public void downloadTaskStarted() {
			needRefresh = false;
			mDowloadFavorites = true;
			sendEnabledRefreshBut();
		}

		@Override
		public void downloadStarted(NornevikContent.Favorites task, long totalSize) {
			needRefresh = false;
		}

		@Override
		public void downloadProgress(NornevikContent.Favorites task, long progress) {
			needRefresh = false;
		}

		@Override
		public void downloadProgress(NornevikContent.Favorites task, long progress, int precent) {
			needRefresh = false;

			// Progress data goes into the adapter each time, but the list is redrawn only when no
			// load is replacing its cursor.
			mListAdapter.refreshProgress(task, progress, precent);
			if (!mLoading) {
				mListAdapter.refreshDataSetChanged();
			}
		}

		@Override
		public void downloadEnded(NornevikContent.Favorites task, DownloadException result) {
			// Clears the progress held by the adapter once a file's download ends.
			mListAdapter.refreshProgress(null, 0l);
			if (!mLoading) {
				mListAdapter.refreshDataSetChanged();
			}
		}

		@Override
		public void downloadTaskDone() {
			// Lets pull-to-refresh start downloads again after the task is done.
			needRefresh = true;

			mDowloadFavorites = false;
			sendEnabledRefreshBut();
		}
	}

	class FavoritesDbObserver extends FavoritesObserver {

		public FavoritesDbObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Resumed with rows and no load running reloads without the progress bar; resumed but
			// loading or empty only recounts the subtitle; not resumed sets favoritesChange for
			// onResume.
			if (!mLoading && isResumed() && mListAdapter.getCount() > 0) {
				bindData();
			} else if (isResumed()) {
				refreshSubTitleFavoritesCount();
			} else {
				favoritesChange = true;
			}
		}
	}

	class DeleteFavoriteFilesTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Built on the main thread in onPreExecute and read in doInBackground; entries carry only
		 * node ids.
		 */
		private final ArrayList<NornevikContent.Favorites> sfavorites = new ArrayList<NornevikContent.Favorites>();

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown and the selection read on the main thread before
			// deleting.
			showProgressDialog(R.string.message_progress_delete_favorite_files);
			// Nothing is collected when nothing is selected, so no deletion is made.
			if (mListAdapter == null || mListAdapter.getSelectedCount() <= 0) {
				return;
			}
			ArrayList<FavoritesListAdapter.FavoritesInfo> selectedFiles = mListAdapter.getSelectedItems();

			for (FavoritesListAdapter.FavoritesInfo fileInfo : selectedFiles) {
				NornevikContent.Favorites favorite = new NornevikContent.Favorites();
				favorite.nodeId = fileInfo.nodeId;
				sfavorites.add(favorite);
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// An empty selection skips the manager call, but onPostExecute still closes edit mode
			// and reloads.
			if (sfavorites.isEmpty()) {
				return null;
			}
			FavoritesManager.getInstance().deleteFavoritesFile(sfavorites);

			return null;
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			// After deleting, closes edit mode, recounts, reloads and broadcasts the favorites
			// change.
			dismissProgressDialog();
			finishSelectionMode();
			refreshSubTitleFavoritesCount();
			bindData();
			getActivity().sendBroadcast(new Intent("com.nornevik.broadcast.favoriteschange"));
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Edit-mode ActionMode callback that also owns the selection title views and the cancel menu
	 * item.
	 */
	class FavoriteEditModeCallBack implements ActionMode.Callback {

		/**
		 * Starts true; onDestroyActionMode clears the selection only while it is true.
		 */
		boolean mClosedByUser = true;
		private OptionsClickListener clickListener;
		TextView mTvSelectCount;
		TextView mTvUnSelectCount;
		Button btnCancelFavorite;
		MenuItem menu_favorite;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Pull-to-refresh is stopped and disabled while editing, and onDestroyActionMode
			// enables it again.
			if (mFavoritesList != null) {
				mPullToRefreshAttacher.setRefreshComplete();
				mPullToRefreshAttacher.setEnabled(false);
			}
			MenuInflater inflater = new MenuInflater(getActivity());
			inflater.inflate(R.menu.favoritelist_menu_favorite_edit, menu);
			menu_favorite = menu.findItem(R.id.menu_favoritelist_cancel);
			mode.setCustomView(getActionBarCustomView());
			// Storing the mode here is what makes isInSelectionMode true.
			mActionMode = mode;
			refreshMenu();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			refreshTitle();
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.menu_favoritelist_cancel) {
				// 通知KanboxList刷新
				getActivity().sendBroadcast(new Intent(NornevikList.ACTION_REFRESH));

				if (mListAdapter != null && mListAdapter.getSelectedCount() > 0) {
					/**
					 * 执行删除数据库记录的任务
					 */
					mDeleteFavoriteTask = new DeleteFavoriteFilesTask();
					AndroidUtils.executeAsyncTask(mDeleteFavoriteTask, new Integer[] { null, null });
				}
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field first means MainActivity receives null, marking edit mode as
			// ended.
			mActionMode = null;
			mPullToRefreshAttacher.setEnabled(true);
			// 传递ActionMode对象
			mMainActivity.setFavoriteActionMode(mActionMode);
			if (mClosedByUser) {
				onDeselectAll();
			}
		}

		/**
		 * The cancel item is enabled only while at least one row is selected; menu_favorite is set
		 * in onCreateActionMode, before the first call.
		 */
		private void refreshMenu() {
			if (mListAdapter.getSelectedCount() > 0) {
				menu_favorite.setEnabled(true);
			} else {
				menu_favorite.setEnabled(false);
			}
		}

		/**
		 * With no selection the default title is shown; with, for example, 3 selected, the count
		 * format is filled with 3. Nothing happens before getActionBarCustomView has created the
		 * views.
		 */
		private void refreshTitle() {
			if (mTvSelectCount != null) {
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
		 * Builds the mode's custom title; only the selected-count text opens the select popup when
		 * tapped.
		 */
		private View getActionBarCustomView() {
			RelativeLayout sRelativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.kb_kanboxlist_custom_actionbar_edit,
					null);
			clickListener = new OptionsClickListener();
			mTvSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_selectedcount);
			mTvSelectCount.setOnClickListener(clickListener);
			mTvUnSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_unselected);

			refreshTitle();
			return sRelativeLayout;
		}

		class OptionsClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_title_selectedcount:
					showSelectedOptionPopupMenu(v);
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Pass-through listener; onCreateView subclasses it to act on link results tagged for this
	 * fragment.
	 */
	class FavoriteNornevikListener extends NornevikListener {
		@Override
		public void getSharedOutsideLinkCallBack(MessagingException result, int progress, SharedOutsideLink sharedLink, String flag) {
			super.getSharedOutsideLinkCallBack(result, progress, sharedLink, flag);
		}
	}

	class ListAdapterCallBack implements FavoritesListAdapter.CallBack {
		@Override
		public void onViewClick(View v, int position) {
			// Tags the button with the item's position for onContextMenuItemClick, shows the
			// selected icon until the menu is dismissed, and opens the favorites item menu
			// anchored on it.
			FavoritesListAdapter.FavoritesInfo sFavoriteInfo = mListAdapter.getFavoriteItem(position);
			FileType.getFileType(sFavoriteInfo.fileName);
			int menuId = R.menu.favoriteslist_context_menu;
			v.setTag(position);
			((ImageView) v).setImageResource(R.drawable.kb_ic_operation_selected);
			NornevikListMenu sNornevikListMenu = new NornevikListMenu(getSherlockActivity(), 1);
			sNornevikListMenu.setMenuItems(menuId);
			sNornevikListMenu.setOnMenuItemClickListener(FavoritesMain.this);
			sNornevikListMenu.setOnDismissListener(FavoritesMain.this);
			sNornevikListMenu.show(v);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Always returns false, leaving the menu item click to other handlers.
		return false;
	}

	@Override
	public View getActionBarView() {
		// Builds the action bar view on first request, so MainActivity can ask for it before
		// onResume runs.
		if (mActionbarView == null) {
			initActionBar();
		}
		return mActionbarView;
	}

	@Override
	public String getActionBarTitle() {
		return NorneVikApp.getInstance().getResources().getString(R.string.tab_favourite);
	}

	/**
	 * Parcelable holder of a path and list scroll position and top offset.
	 */
	static class PathScrollPositionItem implements Parcelable {
		String path;
		int pos;
		int top;

		PathScrollPositionItem(String path, int pos, int top) {
			this.path = path;
			this.pos = pos;
			this.top = top;
		}

		/**
		 * Reads path, pos and top in the same order writeToParcel writes them; the two must stay
		 * in step.
		 */
		private PathScrollPositionItem(Parcel in) {
			path = in.readString();
			pos = in.readInt();
			top = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeInt(pos);
			dest.writeInt(top);
		}

		public static final Parcelable.Creator<PathScrollPositionItem> CREATOR = new Parcelable.Creator<PathScrollPositionItem>() {
			@Override
			public PathScrollPositionItem createFromParcel(Parcel source) {
				return new PathScrollPositionItem(source);
			}

			@Override
			public PathScrollPositionItem[] newArray(int size) {
				return new PathScrollPositionItem[size];
			}
		};

	}

}
