/*
 * Full-screen image pager that shows one picture set chosen by PictureSource: a folder listing or
 * favorites queried from the content provider, one album, or the moment-based photo stream held by
 * MomentPhotoDataSource. It offers share, save, open, delete, add-to-album and print actions on
 * the current page. onCreate reads the launch extras and posts HANDLER_REFRESH, so MyHandler
 * either runs LoadImageListTask for cursor sources or just redraws the stream; MyPagerAdapter
 * turns each position into an ImageInfo and Picasso draws it. mPosition, kept current by the page
 * listener, is the index every action reads. Server results return through MyNornevikListener,
 * DownloadListener and Otto subscriptions, and delayed handler messages hide the title and menu 5
 * seconds after showMenu.
 */
package com.nornevik.wp.activity;

import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.event.FileRefreshEvent;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTask;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTasklistener;
import com.nornevik.android.library.legacy.entity.SharedOutsideLink;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.event.DeleteMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetMomentPhotosEvent;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.print.controller.PrintPictureController;
import com.nornevik.android.library.print.event.PrintPictureDataChangeEvent;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource;
import com.nornevik.wp.activity.fragment.AlbumsGrid;
import com.nornevik.wp.activity.fragment.PictureStreamFragment;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.DownloadProgressDialog;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.file.FileDownloadAlert;
import com.nornevik.wp.file.FileOpener;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;
import com.nornevik.wp.imagepreview.ImageInfo;
import com.nornevik.wp.print.PrintListActivity;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.util.OpenFileUtil;
import com.nornevik.wp.view.DepthPageTransformer;
import com.nornevik.wp.view.KbViewPager;
import com.nornevik.wp.view.dialog.DialogId;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.ImageCacheUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Results of the dialogs this screen opens (download progress, confirm, add to album, rename,
 * share) and OpenFileUtil's copy request come back through the implemented callback interfaces.
 */
public class ImagePreview extends ActivityFragmentLoginBase implements
		View.OnClickListener, DownloadProgressDialog.Callback,
		ConfirmDialog.Callback, AddtoAlbumDialogFragment.Callback,
		RenameDialogFragment.Callback, ShareDialogFragment.Callback,
		OpenFileUtil.Callback

{

	private static final String TAG = ImagePreview.class.getSimpleName();
	private static final String KEY_CURRENT_POSITION = "curr_position";
	private static final String NORNEVIK_FLAG = "nornevik_flag";
	/**
	 * These action strings travel through ConfirmDialog and return in onConfirmDialogOk, where
	 * each one selects which delete request is sent.
	 */
	private static final String DIALOG_ACTION_DELFILE = "dialog_delfile";
	private static final String DIALOG_ACTION_DELPHOTO = "dialog_delphoto";
	private static final String DIALOG_ACTION_DELPHOTOSTREAME = "dialog_delphotostreame";

	/**
	 * Launches the viewer for a cursor-backed source. pnid is bound into the folder query, and
	 * sortColumnName with sortIsAsc becomes the ORDER BY clause. The source is passed by enum name
	 * and parsed back in onCreate. NEW_TASK lets a non-Activity context start it, and CLEAR_TOP
	 * reuses an instance already on the stack.
	 */
	public static void actionImagePreview(Context context, String pnid,
			String selectedFilePath, String sortColumnName,
			boolean sortIsAsc, PictureSource pictureSource) {
		Bundle sBundle = new Bundle();
		sBundle.putString("pnid", pnid);
		sBundle.putString("selectedFilePath", selectedFilePath);
		sBundle.putString("sortColumnName", sortColumnName);
		sBundle.putBoolean("sortIsAsc", sortIsAsc);
		sBundle.putString("pictureSource", pictureSource.toString());
		Intent sIntent = new Intent(context, ImagePreview.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtras(sBundle);
		context.startActivity(sIntent);
	}

	/**
	 * Album launch: albumsId selects the rows in loadAlbumsPic, and albumName also becomes the
	 * download folder override in downloadPics.
	 */
	public static void actionImagePreviewByAlbums(Context context,
			long albumsId, String selectedFilePath, String albumName) {
		Bundle sBundle = new Bundle();
		sBundle.putString("pictureSource", PictureSource.AlbumPic.toString());
		sBundle.putLong("albumsId", albumsId);
		sBundle.putString("selectedFilePath", selectedFilePath);
		sBundle.putString("albumName", albumName);
		Intent sIntent = new Intent(context, ImagePreview.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtras(sBundle);
		context.startActivity(sIntent);
	}

	/**
	 * Stream launch passes only the pager position, because the pages are read from the
	 * MomentPhotoDataSource singleton, which the caller must already have filled.
	 */
	public static void actionImagePreviewByPhotoStream(Context context,
			int positionInAdapter) {
		Bundle sBundle = new Bundle();
		sBundle.putString("pictureSource", PictureSource.PhotoStream.toString());
		sBundle.putInt("positionInAdapter", positionInAdapter);
		Intent sIntent = new Intent(context, ImagePreview.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtras(sBundle);
		context.startActivity(sIntent);
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.kb_imagepreview);
		mHandler = new MyHandler();
		mLoaderManager = getSupportLoaderManager();
		mLoaderCallback = new ImagePreviewLoaderCallback();
		mUserInfoPref = NornevikAppRuntime.getInstance()
				.getUserInfoPreference();
		Bundle sBundle = getIntent().getExtras();
		// An absent or unknown source string leaves mPictureSource null; initView then hides the
		// same buttons as for a folder list.
		String pictureSource = sBundle.getString("pictureSource");
		if (pictureSource != null) {
			if (PictureSource.AlbumPic.toString().equals(pictureSource)) {
				mPictureSource = PictureSource.AlbumPic;
			} else if (PictureSource.FavoriteMain.toString().equals(
					pictureSource)) {
				mPictureSource = PictureSource.FavoriteMain;
			} else if (PictureSource.PhotoStream.toString().equals(
					pictureSource)) {
				mPictureSource = PictureSource.PhotoStream;
				// The stream uses the caller's position directly, and no cursor is ever loaded for
				// it.
				mPosition = sBundle.getInt("positionInAdapter");
				mDataSource = MomentPhotoDataSource.getInstance();
			} else if (PictureSource.NornevikList.toString().equals(
					pictureSource)) {
				mPictureSource = PictureSource.NornevikList;
			}
		}
		pnid = sBundle.getString("pnid");
		selectedFilePath = sBundle.getString("selectedFilePath");
		sortColumnName = sBundle.getString("sortColumnName");
		sortIsAsc = sBundle.getBoolean("sortIsAsc");
		mAlbumName = sBundle.getString("albumName");
		// mStaticAlbumName keeps the launch album name for download paths, because mAlbumName is
		// overwritten and then cleared by the add-to-album flow.
		if (mAlbumName != null) {
			mStaticAlbumName = new String(mAlbumName);
		} else {
			mStaticAlbumName = "";
		}
		// Without the extra, mAlbumsId stays 0.
		if (sBundle.containsKey("albumsId")) {
			mAlbumsId = sBundle.getLong("albumsId");
		}
		// initView must follow the source parsing above, because it picks the visible buttons from
		// mPictureSource; the animations must exist before any handler message starts them.
		initView();
		setAnimation();

		mViewPageAdapter = new MyPagerAdapter();
		mViewPage.setAdapter(mViewPageAdapter);
		mViewPage.setOnPageChangeListener(mPageChangeListener);
		mViewPage.setPageTransformer(true, new DepthPageTransformer());


		// The 40 dp gap is converted to pixels with rounding; at density 1.5 this gives (int)(60 +
		// 0.5) = 60 px.
		float scale = getResources().getDisplayMetrics().density;
		int pagerMarginPixels = (int) (40 * scale + .5f);
		mViewPage.setPageMargin(pagerMarginPixels);
		mViewPage.setPageMarginDrawable(new ColorDrawable(0x2d2d2d));


		// A restored position replaces the launch position, and LoadImageListTask prefers a
		// non-zero mPosition over searching for selectedFilePath.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
		}
		// Posted only after the adapter is set, because the refresh branch calls mViewPageAdapter
		// directly.
		mHandler.sendEmptyMessage(MyHandler.HANDLER_REFRESH);
		// Cursor sources show the menu from LoadImageListTask.onPostExecute; the stream runs no
		// task, so it shows the menu here.
		if (mPictureSource == PictureSource.PhotoStream) {
			showMenu();
		}
		mPrintButton = (RelativeLayout) findViewById(R.id.rl_print_cotainer);
		mPrintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(ImagePreview.this, PrintListActivity.class);
				startActivity(i);
			}
		});
		mPrintCount = (TextView) findViewById(R.id.tv_print_count);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume and detached in onPause with the same references;
		// a fresh DownloadListener is created each time.
		NornevikController.getInstance().addListener(mMyNornevikListener);
		mDownloadListener = new DownloadListener();
		SingleDownloadTask.getInstance().addListener(mDownloadListener);
		// Otto delivers stream-delete, moment-photo and print-count events only to these two
		// sources, which are the only ones with a print button.
		if (mPictureSource == PictureSource.PhotoStream || mPictureSource == PictureSource.AlbumPic) {
			EventBus.getInstance().register(this);
		}
		// The print list may have changed while this screen was paused, so the count and button
		// are refreshed.
		updatePrintButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		OpenFileUtil.getInstance().cancelDownload(true, true);
		NornevikController.getInstance().removeListener(mMyNornevikListener);
		SingleDownloadTask.getInstance().removeListener(mDownloadListener);
		if (mPictureSource == PictureSource.PhotoStream || mPictureSource == PictureSource.AlbumPic) {
			dismissProgressDialog();
			EventBus.getInstance().unregister(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate when the activity is recreated.
		outState.putInt(KEY_CURRENT_POSITION, mPosition);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		mViewPage = (KbViewPager) UiUtilities.getView(this, R.id.pager);
		mProgressContainer = (ProgressBar) UiUtilities.getView(this,
				R.id.kb_progress);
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
		mBtnFavorites = (ImageView) UiUtilities.getView(this,
				R.id.tv_image_favorites);
		mBtnFavorites.setOnClickListener(this);
		UiUtilities.getView(this, R.id.tv_image_save).setOnClickListener(this);
		mBtnAddtoAlbum = (ImageView) UiUtilities.getView(this,
				R.id.tv_image_add_album);
		mBtnAddtoAlbum.setOnClickListener(this);
		mBtnDelete = (ImageView) UiUtilities.getView(this,
				R.id.tv_image_delete);
		if (mAlbumsId != 0L) {
		}
		mBtnDelete.setOnClickListener(this);
		mBtnOpenByLocalApp = (ImageView) UiUtilities.getView(this,
				R.id.tv_image_openbylocalapp);
		mBtnOpenByLocalApp.setOnClickListener(this);
		mBtnHidden = (ImageView) UiUtilities
				.getView(this, R.id.tv_image_hidden);
		mBtnHidden.setOnClickListener(this);
		UiUtilities.getView(this, R.id.tv_image_more).setOnClickListener(this);
		// Folder and favorites lists drop add-to-album, hide and more. Album and stream pages drop
		// favorites, hide and the direct open button, and reach open and print through the more
		// popup.
		if (mPictureSource == null || mPictureSource == PictureSource.NornevikList
				|| mPictureSource == PictureSource.FavoriteMain) {
			UiUtilities.getView(this, R.id.tv_image_add_album).setVisibility(
					View.GONE);
			UiUtilities.getView(this, R.id.tv_image_more).setVisibility(
					View.GONE);
			UiUtilities.getView(this, R.id.tv_image_hidden).setVisibility(
					View.GONE);
		} else if (mPictureSource == PictureSource.AlbumPic) {
			UiUtilities.getView(this, R.id.tv_image_favorites).setVisibility(
					View.GONE);
			UiUtilities.getView(this, R.id.tv_image_hidden).setVisibility(
					View.GONE);
			UiUtilities.getView(this, R.id.tv_image_more).setVisibility(
					View.VISIBLE);
			UiUtilities.getView(this, R.id.tv_image_openbylocalapp)
					.setVisibility(View.GONE);
		} else if (mPictureSource == PictureSource.PhotoStream) {
			UiUtilities.getView(this, R.id.tv_image_favorites).setVisibility(
					View.GONE);
			UiUtilities.getView(this, R.id.tv_image_hidden).setVisibility(
					View.GONE);
			UiUtilities.getView(this, R.id.tv_image_more).setVisibility(
					View.VISIBLE);
			UiUtilities.getView(this, R.id.tv_image_openbylocalapp)
					.setVisibility(View.GONE);
		}
		// The popup content is inflated once here and reused by every showPopMenu call.
		popContentView = getSelectView();
	}

	private void setAnimation() {
		mPrintBtnAnimationIn = AnimationUtils.
				loadAnimation(this, R.anim.kb_anim_btn_print_in);
		// The print button becomes visible and flagged as showing when the in-animation starts,
		// and the out-animation clears both when it ends; mIsShowingPrintBtn therefore follows the
		// animations.
		mPrintBtnAnimationIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mPrintButton.setVisibility(View.VISIBLE);
				mIsShowingPrintBtn = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mPrintBtnAnimationOut = AnimationUtils.
				loadAnimation(this, R.anim.kb_anim_btn_print_out);
		mPrintBtnAnimationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPrintButton.setVisibility(View.INVISIBLE);
				mIsShowingPrintBtn = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mMenuInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.kb_preview_pic_menu_in);
		mMenuOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.kb_preview_pic_menu_out);
		mTitleInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.kb_preview_pic_title_in);
		mTitleOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.kb_preview_pic_title_out);
		// Hiding waits for the animation to end and is skipped while the popup menu is open, so
		// the bar the popup is positioned against stays on screen.
		mMenuOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				if (layoutMenu != null) {
					if (mSelectPop == null || !mSelectPop.isShowing()) {
						layoutMenu.setVisibility(View.GONE);
					}
				}
			}
		});
		mTitleOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				if (layoutTitle != null) {
					if (mSelectPop == null || !mSelectPop.isShowing()) {
						layoutTitle.setVisibility(View.GONE);
					}
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPaused = false;
		// Reloads a list load that onStop interrupted.
		if (mReloadOnStart) {
			mReloadOnStart = false;
			onLoadImageList();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While mPaused is set, dispatchTouchEvent consumes every touch.
		mPaused = true;
		// An unfinished list load is cancelled and marked to run again on the next onStart.
		if (mLoadImageListTask != null
				&& mLoadImageListTask.getStatus() != AsyncTask.Status.FINISHED) {
			AndroidUtils.cancelTaskInterrupt(mLoadImageListTask);
			mReloadOnStart = true;
		}
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the adapter's cursor and drops its cached page views before
		// the pager is detached.
		mViewPageAdapter.changeCursor(null);
		mViewPage.setAdapter(null);
		if(mSavePrintPhotosTask != null){
			mSavePrintPhotosTask.cancel(true);
			mSavePrintPhotosTask = null;
		}
		OpenFileUtil.getInstance().onDestory();
		// Both loader ids are destroyed so a pending load cannot post ID_SAVE_AS or ID_OPEN_BY to
		// the handler after destruction.
		mLoaderManager.destroyLoader(ID_OPEN_BY);
		mLoaderManager.destroyLoader(ID_SAVE_AS);
		super.onDestroy();
	}

	private void onLoadImageList() {
		// The progress bar shows until onPostExecute calls setViewPageShown(true).
		setViewPageShown(false);
		// A running load is cancelled before a new one starts.
		if (mLoadImageListTask != null) {
			AndroidUtils.cancelTaskInterrupt(mLoadImageListTask);
		}
		mLoadImageListTask = new LoadImageListTask();
		mLoadImageListTask.execute();
	}

	/**
	 * Queries the chosen source on a worker thread, stores the row count in mPreCount and finds
	 * the row whose path equals selectedFilePath; onPostExecute then hands the cursor to the
	 * adapter on the main thread.
	 */
	class LoadImageListTask extends AsyncTask<String, String, Cursor> {

		@Override
		protected Cursor doInBackground(String... params) {
			Cursor sCursor = null;
			Log.timeStats("LoadImageListTask strat");
			ContentResolver sContentResolver = getContentResolver();
			if (mPictureSource != null
					&& mPictureSource == PictureSource.NornevikList) {
				Uri uri = NornevikContent.File.CONTENT_URI;
				String[] projection = NornevikContent.File.CONTENT_PROJECTION;
				// Builds "fpid = ? and (fname like '%.bmp' or ... fname like '%.tiff' )": the loop
				// leaves a trailing "or ", which the substring at the last "or" cuts off before
				// ")" is appended.
				String selection = "fpid = ? and (";
				String[] selectionArgs = { ".bmp", ".gif", ".jpeg", ".jpg",
						".png", ".tif", ".tiff" };
				// This gives, for example, "fname COLLATE LOCALIZED  asc"; the column name comes
				// unchanged from the launch extras.
				String sortOrder = sortColumnName + " COLLATE LOCALIZED "
						+ (sortIsAsc ? " asc" : " desc");
				for (String string : selectionArgs) {
					selection += "fname like '%" + string + "' or ";
				}
				selection = selection.substring(0, selection.lastIndexOf("or"));
				selection += ")";
				sCursor = sContentResolver.query(uri, projection, selection,
						new String[] { String.valueOf(pnid) }, sortOrder);
			} else if (mPictureSource != null
					&& mPictureSource == PictureSource.FavoriteMain) {
				Uri uri = NornevikContent.Favorites.CONTENT_URI;
				String[] projection = NornevikContent.Favorites.CONTENT_PROJECTION;
				// The favorites filter is only the chain of extension matches, with no
				// parent-folder condition and no parentheses.
				String selection = "";
				String[] selectionArgs = { ".bmp", ".gif", ".jpeg", ".jpg",
						".png", ".tif", ".tiff" };
				String sortOrder = sortColumnName + " COLLATE LOCALIZED "
						+ (sortIsAsc ? " asc" : " desc");
				for (String string : selectionArgs) {
					selection += "filename like '%" + string + "' or ";
				}
				selection = selection.substring(0, selection.lastIndexOf("or"));
				sCursor = sContentResolver.query(uri, projection,

				selection, null, sortOrder);
			} else if (mPictureSource != null
					&& mPictureSource == PictureSource.PhotoStream) {
				sCursor = NornevikContent.AlbumsPic.loadPhotoStream();
			} else if (mPictureSource != null
					&& mPictureSource == PictureSource.AlbumPic) {
				sCursor = NornevikContent.AlbumsPic.loadAlbumsPic(mAlbumsId);
			}

			// For the stream no column is looked up, so column 0 is read as the path. Folder and
			// favorites rows keep folder and name in two columns, which are joined below.
			int sColumnIndex = 0;
			int sColumnNameIndex = 0;
			if (mPictureSource == PictureSource.AlbumPic) {
				sColumnIndex = sCursor.getColumnIndex("path");
			} else if (mPictureSource == PictureSource.FavoriteMain) {
				sColumnIndex = sCursor
						.getColumnIndex("ppath");
				sColumnNameIndex = sCursor
						.getColumnIndex("filename");
			} else if (mPictureSource == PictureSource.NornevikList) {
				sColumnIndex = sCursor
						.getColumnIndex("fpath");
				sColumnNameIndex = sCursor
						.getColumnIndex("fname");
			}
			Log.timeStats("LoadImageListTask end");
			Log.timeStats("LoadImageListTask gcid strat");
			// Scans forward until the selected path is found. For example, if it is the fourth row
			// with a path, tempPosition becomes 3. Rows with a null path are skipped without
			// advancing sIndex, and no match leaves 0. The adapter later repositions the cursor
			// itself, so stopping partway is harmless.
			if (sCursor != null) {
				mPreCount = sCursor.getCount();
				int sIndex = 0;
				int tempPosition = 0;
				while (sCursor.moveToNext()) {
					String sPath = null;
					if (mPictureSource == PictureSource.AlbumPic || mPictureSource == PictureSource.PhotoStream) {
						sPath = sCursor.getString(sColumnIndex);
					} else if (mPictureSource == PictureSource.FavoriteMain
							|| mPictureSource == PictureSource.NornevikList) {
						sPath = com.nornevik.wp.util.Common
								.getFileFullPath(sCursor.getString(
										sColumnIndex), sCursor.getString(
										sColumnNameIndex));
					}
					if (sPath == null) {
						continue;
					}
					if (sPath.equals(selectedFilePath)) {
						tempPosition = sIndex;
						break;
					}
					sIndex++;
				}
				// A non-zero mPosition (from saved state or from the step back after a delete)
				// wins; a position of 0 falls back to the search result.
				mSelectedPosition = mPosition != 0 ? mPosition : tempPosition;
			}
			Log.timeStats("LoadImageListTask gcid end");
			return sCursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// With zero rows getImageItem returns null, so the showMenu call below finishes the
			// activity.
			if (mPreCount == 0) {
				UiUtilities.setVisibilitySafe(tv_empty, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mViewPage, View.GONE);
			} else {
				UiUtilities.setVisibilitySafe(tv_empty, View.GONE);
				UiUtilities.setVisibilitySafe(mViewPage, View.VISIBLE);
			}
			setViewPageShown(true);
			// changeCursor closes the previous cursor before taking this one.
			mViewPageAdapter.changeCursor(cursor);
			mViewPageAdapter.notifyDataSetChanged();
			mViewPage.setCurrentItem(mSelectedPosition, false);

			mViewPageAdapter.notifyDataSetChanged();
			showMenu();
		}
	}

	/**
	 * Each constant's name is sent as a string extra and compared in onCreate, so renaming a
	 * constant changes the launch protocol.
	 */
	public enum PictureSource {
		NornevikList, FavoriteMain, PhotoStream, AlbumPic
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean pHandled = true;
		switch (keyCode) {
		// The menu key only opens a hidden overlay; it never closes one.
		case KeyEvent.KEYCODE_MENU:
			if (layoutMenu.getVisibility() != View.VISIBLE) {
				showMenu();
			}
			break;
		default:
			pHandled = super.onKeyUp(keyCode, event);
		}
		return pHandled;
	}

	/**
	 * Save and open do not download directly. Restarting the loader first loads the
	 * completed-download record for mPosition off the main thread, then onLoadFinished posts
	 * ID_SAVE_AS or ID_OPEN_BY, and the handler calls downloadPics(false or true).
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.kb_up) {
			finish();
		} else if (v.getId() == R.id.tv_image_share) {
			showShareDialog(mPosition);
		} else if (v.getId() == R.id.tv_image_add_album) {
			bindAlbumsData();
		} else if (v.getId() == R.id.tv_image_save) {
			mLoaderManager.restartLoader(ID_SAVE_AS, null, mLoaderCallback);
		} else if (v.getId() == R.id.tv_image_delete) {
			menuDeleteOpt();

		} else if (v.getId() == R.id.tv_imagepreview_popmenu_openbylocalapp) {
			mSelectPop.dismiss();
			mLoaderManager.restartLoader(ID_OPEN_BY, null, mLoaderCallback);

		} else if (v.getId() == R.id.tv_image_openbylocalapp) {
			mLoaderManager.restartLoader(ID_OPEN_BY, null, mLoaderCallback);
		} else if (v.getId() == R.id.tv_image_more) {
			showPopMenu(v);
		} else if(v.getId() == R.id.tv_imagepreview_popmenu_print){
			mSelectPop.dismiss();
			// Only one print task runs at a time; its onPostExecute clears the field.
			if(mSavePrintPhotosTask == null) {
				mSavePrintPhotosTask = new SavePrintPhotosTask();
				mSavePrintPhotosTask.execute();
			}
		}
	}

	@Subscribe
	public void onDeleteMomentPhotos(DeleteMomentPhotosEvent event) {
		dismissProgressDialog();
		if (event.getErrorCode() == 0) {
			if (event.isSuccess()) {
				String msg = "";
				ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
				if (info != null) {
					// Long.valueOf throws NumberFormatException if photoId is not numeric.
					long photoId = Long.valueOf(info.photoId);
					mDataSource.updateCachedDataSource(info.momentId, photoId);
					mViewPageAdapter.notifyDataSetChanged();
					info = mViewPageAdapter.getImageItem(mPosition);
					if(info == null) {
						this.finish();
					} else {
						refreshTitle(info);
						msg = getString(R.string.del_moment_photos_success_msg);
						showToast(msg);
					}
				}
			} else {
				showToast(getString(R.string.del_moment_photos_fail_msg));
			}
		} else {
			showToast(getString(R.string.del_moment_photos_fail_msg));
		}
	}

	@Subscribe
	public void onGetMomentPhotos(GetMomentPhotosEvent event) {
		if (event.getErrorCode() == 0) {
			mDataSource.putMomentPhotos(event.getMomentId(), event.getPhotoList());
			mViewPageAdapter.notifyDataSetChanged();
			Log.debug(TAG, "onGetMomentPhotos");
		} else {
			showToast(R.string.load_pics_error);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int dialogId, int which) {
		super.onClick(dialog, dialogId, which);
		ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
		if (info != null) {
			ArrayList<String> slist = new ArrayList<String>();
			slist.add(info.photoId);
			NornevikAppRuntime.getInstance().getUserInfoPreference()
					.getUserInfo();

			long photoId = Long.valueOf(info.photoId);
			long[] photoIds = new long[] {
					photoId
			};
			switch (dialogId) {
				case DialogId.DIALOG_DELETE_PICTRUE_STREAM:
					if (which == DialogInterface.BUTTON_POSITIVE) {
						showProgressDialog(R.string.message_progress_all_operate);
						TimelineController.getInstance(getApplicationContext()).deleteMomentPhotos(photoIds);
					}
					break;
			}
		}
	}

	private void showShareDialog(int selectedFileIndex) {
		// Rotation stays locked while the share dialog is open, and onShareDialogClick or
		// onShareDialogCancel unlocks it.
		UiUtilities.setEnabledScreenRotation(false, this);
		if (isImageLoaded()) {
			ShareDialogFragment sFragment = ShareDialogFragment.newInstance(
					getString(R.string.operation_photoshare), "share",
					selectedFileIndex, "image");
			sFragment.show(getSupportFragmentManager(), "shareDialog");
		}
	}

	/**
	 * The target folder is the external storage root joined with the save-as folder name, with the
	 * value from getParentPathFromPath appended. It is kept in mCurrentDir because
	 * DownloadListener.downloadEnded and copyFile copy into it later.
	 */
	private void saveAs(int selectedFileIndex) {
		ImageInfo imageInfo = mViewPageAdapter.getImageItem(selectedFileIndex);
		if (imageInfo != null) {
			NornevikDownload.DownloadTaskInfo mTaskInfo = new NornevikDownload.DownloadTaskInfo();
			mTaskInfo.fileName = imageInfo.name;
			mTaskInfo.filePath = Common.getParentPathFromPath(imageInfo.path);
			mTaskInfo.gcid = imageInfo.gcid;
			mTaskInfo.serverPath = imageInfo.path;
			mTaskInfo.fileLength = imageInfo.size;
			mTaskInfo.hostId = imageInfo.hostId;
			mTaskInfo.djangoId = imageInfo.djangoId;
			mCurrentDir = Environment.getExternalStorageDirectory().toString();
			mCurrentDir = com.nornevik.wp.util.Common.getFileFullPath(
					mCurrentDir, getString(R.string.kb_saveas_dir));
			mCurrentDir += mTaskInfo.filePath;
			OpenFileUtil.getInstance().clearDownloadParameter();
			OpenFileUtil.getInstance().saveAs(mTaskInfo, true, mCurrentDir);
		}
	}

	private void downloadPics(final boolean pNeedOpen) {
		// Relies on the loader having stored the record for mPosition in mRecords first. If that
		// record's file exists at its expected length, nothing is downloaded; otherwise the file
		// is queued with DownloadManager.
		ImageInfo imageInfo = mViewPageAdapter.getImageItem(mPosition);
		if (imageInfo != null) {
			DownloadTaskModel taskModel = mRecords.get(mPosition, null);
			final FileModel model = imageInfo.convertToFileModel();
			if (taskModel != null && CommonUtil.isFileDownloaded(taskModel.getTargetFullPath(), taskModel.mFileModel.fileLength)) {
				//下载过了就直接查看..
				if (pNeedOpen) {
					FileOpener.openFile(taskModel.getTargetFullPath());
				} else {
					showToast(R.string.download_all_completed_hint);
				}
			} else {
				String overridePath = "";
				// Album pages download into a folder named after the album from the launch extras;
				// other sources pass an empty override.
				switch (mPictureSource) {
				case AlbumPic:
					overridePath = mStaticAlbumName;
				}
				final String localPath = overridePath;
				final List<FileModel> tmpList = new LinkedList<FileModel>();
				tmpList.add(model);
				// Queuing happens inside the Actions callback given to
				// FileDownloadAlert.showAlertIfNecessary. The open path also shows a progress
				// dialog bound to the model.
				FileDownloadAlert.showAlertIfNecessary(getSupportFragmentManager(), new FileDownloadAlert.Actions() {

					@Override
					public void action() {
						if (pNeedOpen) {
							FileDownloadProgressDialog.showDialog(getSupportFragmentManager(), model, true);
							DownloadManager.getInstance().
									addDownloadTask(tmpList, 10, localPath);
						} else {
							showToast(R.string.download_single_to_list);
							DownloadManager.getInstance().addDownloadTask(tmpList, localPath);
						}
					}
				});
			}
		}
	}

	@Override
	public void onShareDialogClick(DialogInterface dialog, int which,
			int selectedFileIndex, List<ResolveInfo> afterFilter,
			boolean isShareLink) {
		UiUtilities.setEnabledScreenRotation(true, this);
		ImageInfo imageInfo = mViewPageAdapter.getImageItem(selectedFileIndex);
		if (imageInfo != null) {
			if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
				if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which))
						.getTitle().equals(
								getString(R.string.operation_copy_link))) {
					shareFile = imageInfo;
					getSharelink("link", imageInfo);
				} else if (((ShareDialogFragment.MyResolveInfo) afterFilter
						.get(which)).getTitle().equals(
						getString(R.string.operation_emailshare))) {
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
	}

	private void shareFile(ImageInfo shareFile, int dialogId) {
		if (shareFile != null) {
			SharedFileOrDir.actionSharedFileOrDir(this, dialogId,
					shareFile.path, shareFile.gcid, shareFile.size,
					shareFile.hostId, shareFile.djangoId);
		}
	}

	/**
	 * mShareLinkAction is read back in getSharedOutsideLinkCallBack to decide between copying and
	 * sending, so a second request before the reply replaces the first one's action.
	 */
	private void getSharelink(String action, ImageInfo selectedFile) {
		if (selectedFile != null) {
			this.shareFile = selectedFile;
			mShareLinkAction = action;
			showProgressDialog();
			String gcid = shareFile.gcid;
			String filePath = shareFile.path;
			int fileHostId = shareFile.hostId;
			long fileSize = shareFile.size;
			long updateTime = shareFile.modifyTime;
			// The NORNEVIK_FLAG tag is echoed in the callback and checked there.
			NornevikController.getInstance().getSharedOutsideLink(gcid, filePath,
					fileHostId, fileSize, updateTime, NORNEVIK_FLAG);
		}
	}

	private Animation mPrintBtnAnimationIn,mPrintBtnAnimationOut;
	private Animation mMenuInAnimation, mMenuOutAnimation, mTitleInAnimation,
			mTitleOutAnimation;
	private KbViewPager mViewPage;
	private MyPagerAdapter mViewPageAdapter;
	private ImageView mBtnShare, mBtnFavorites, mBtnAddtoAlbum, mBtnHidden,
			mBtnDelete;
	private ImageView mBtnOpenByLocalApp;
	private ProgressBar mProgressContainer;
	private TextView tv_title;
	private TextView tv_count;
	private TextView tv_position;
	private TextView tv_empty;
	private ActionMode mActionMode;
	private View abs__up;
	private View layoutMenu;
	private View layoutTitle;
	private LoaderManager mLoaderManager;
	private ImagePreviewLoaderCallback mLoaderCallback;
	private UserInfoPreference mUserInfoPref;
	private PictureSource mPictureSource;
	private MomentPhotoDataSource mDataSource;
	/**
	 * Page to open after a cursor load, either the restored position or the index of
	 * selectedFilePath.
	 */
	private int mSelectedPosition;
	/**
	 * Index of the page on screen; every action, delete and title reads it.
	 */
	private int mPosition;
	/**
	 * False while the print list is empty; the handler then skips the print button animations.
	 */
	private boolean mNeedShowPrintBtn = true;
	private RelativeLayout mPrintButton;
	private TextView mPrintCount;
	/**
	 * Tracks whether the print button is on screen, set by the in and out animation listeners and
	 * by the count updates.
	 */
	private boolean mIsShowingPrintBtn = true;
	private MyHandler mHandler;
	private boolean mPaused = false;
	private boolean mReloadOnStart = false;
	private String sortColumnName;
	private boolean sortIsAsc;
	private String pnid;
	private String selectedFilePath;
	private long mAlbumsId;
	/**
	 * Row count of the last loaded cursor. It is the page count and title total for every source
	 * except the stream.
	 */
	private int mPreCount;
	/**
	 * Last value given to setViewPageShown, so repeating a value does nothing.
	 */
	private boolean mListShown;
	private LoadImageListTask mLoadImageListTask;
	private String mAlbumName;
	private String mStaticAlbumName;
	private MyNornevikListener mMyNornevikListener = new MyNornevikListener();
	private DownloadListener mDownloadListener;
	private TextView mTvOpenByLocalApp;
	private String mShareLinkAction;
	private boolean mOnPagerScoll = false;
	/**
	 * Completed-download records keyed by pager position, filled by the loader and read by
	 * downloadPics.
	 */
	private SparseArray<DownloadTaskModel> mRecords = new SparseArray<DownloadTaskModel>();
	private SavePrintPhotosTask mSavePrintPhotosTask;
	/**
	 * True while the add-to-album flow waits for albums; getAlbumListCallBack acts only while it
	 * is set.
	 */
	private boolean isGetAlbumsCallBack = false;
	private int mAlbumCount;
	private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> mAlbums = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();

	KbViewPager.OnPageChangeListener mPageChangeListener = new KbViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// state 1: the user is dragging the pager
			if (state == 1) {
				mOnPagerScoll = true;
			} else {
				mOnPagerScoll = false;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A page the pager kept alive may already hold its picture, so its spinner and error
			// text are hidden when it becomes current.
			View sView = mViewPageAdapter.getCurrentView(position);
			ImageInfo sImageInfo = mViewPageAdapter.getImageItem(position);
			if (sView != null) {
				PhotoView preImageView = (PhotoView) UiUtilities.getView(sView,
						R.id.iv_image);
				Drawable sDrawable = preImageView.getDrawable();
				if (sDrawable != null) {
					UiUtilities.setVisibilitySafe(sView, R.id.pb_view_loading,
							View.GONE);
					UiUtilities.setVisibilitySafe(sView, R.id.tv_network_error,
							View.GONE);
				}
			}
			mPosition = position;
			if (sImageInfo != null) {
				refreshTitle(sImageInfo);
			}
		}
	};

	@Override
	public void onConfirmDialogOk(String action) {
		ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
		if (info != null && action != null) {
			ArrayList<String> slist = new ArrayList<String>();
			slist.add(info.photoId);
			UserInfo sUserInfo = NornevikAppRuntime.getInstance()
					.getUserInfoPreference().getUserInfo();
			if (action.equals(DIALOG_ACTION_DELPHOTO)) {
				showProgressDialog(R.string.message_progress_all_operate);
				NornevikController.getInstance()
						.delAlbumPhoto(sUserInfo.getUid(),
								sUserInfo.getSid(), mAlbumsId, slist,
								mMyNornevikListener);
			} else if (action.equals(DIALOG_ACTION_DELPHOTOSTREAME)) {
				showProgressDialog(R.string.message_progress_all_operate);
				NornevikController.getInstance()
						.delPhotoStream(sUserInfo.getUid(),
								sUserInfo.getSid(), slist, mMyNornevikListener);
			} else if (action.equals(DIALOG_ACTION_DELFILE)) {
				showProgressDialog(R.string.message_progress_all_operate);
				ArrayList<NornevikContent.File> sdbId = new ArrayList<NornevikContent.File>();
				NornevikContent.File sFile = new NornevikContent.File();
				sFile.fileType = info.dirType;
				sFile.fileName = info.name;
				// The parent path is the full path with the name removed; "/a/b/c.jpg" with name
				// "c.jpg" becomes "/a/b/". replace removes every occurrence of the name.
				sFile.filePath = info.path.replace(info.name, "");
				sdbId.add(sFile);
				NornevikController.getInstance().deleteFiles(sdbId);
			}
		}
	}

	@Override
	public void onConfirmDialogCancel(String action) {

	}

	/**
	 * Runs UI work on the main thread. Its what codes share one space with ID_SAVE_AS (110) and
	 * ID_OPEN_BY (111), so any new code must avoid those values.
	 */
	class MyHandler extends Handler {
		public final static int HANDLER_START_DISMISS = 1;
		public final static int HANDLER_SHOW_MENU = 2;
		public final static int HANDLER_REFRESH = 3;
		public final static int HANDLER_MUST_REFRESH = 4;
		public final static int HANDLER_AUTO_LOGIN = 5;
		public final static int HANDLER_RE_LOGIN = 6;
		public final static int HANDLER_RE_REGISTER = 7;
		public final static int HANDLER_SERVER_NO_MORE_SPACE = 8;
		public final static int HANDLER_FILE_LINKSHARE = 11;
		public final static int HANDLER_PRINT_BTN_OUT = 12;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_START_DISMISS:
				// The print button only animates out when the list is non-empty and the source
				// shows a print button.
				if (mNeedShowPrintBtn && (mPictureSource == PictureSource.PhotoStream
						|| mPictureSource == PictureSource.AlbumPic)) {
					mPrintButton.startAnimation(mPrintBtnAnimationOut);
				}
				layoutMenu.startAnimation(mMenuOutAnimation);
				layoutTitle.startAnimation(mTitleOutAnimation);
				break;
			case HANDLER_SHOW_MENU:
				if (mNeedShowPrintBtn && (mPictureSource == PictureSource.PhotoStream
						|| mPictureSource == PictureSource.AlbumPic)) {
					mPrintButton.setVisibility(View.VISIBLE);
					mPrintButton.startAnimation(mPrintBtnAnimationIn);
				}
				// Views are made visible before the in-animations start, because the out-animation
				// listeners set them to GONE.
				layoutMenu.setVisibility(View.VISIBLE);
				layoutMenu.startAnimation(mMenuInAnimation);
				layoutTitle.setVisibility(View.VISIBLE);
				layoutTitle.startAnimation(mTitleInAnimation);
				break;
			case HANDLER_REFRESH:
				// The stream has no cursor to reload, so it only rebuilds pages and returns to
				// mPosition.
				if (mPictureSource == PictureSource.PhotoStream) {
					mViewPageAdapter.notifyDataSetChanged();
					mViewPage.setCurrentItem(mPosition);
				} else {
					onLoadImageList();
				}
				break;
			// Same steps as LoadImageListTask.onPostExecute, with the cursor carried in msg.obj.
			case HANDLER_MUST_REFRESH:
				if (mPreCount == 0) {
					UiUtilities.setVisibilitySafe(tv_empty, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mViewPage, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(tv_empty, View.GONE);
					UiUtilities.setVisibilitySafe(mViewPage, View.VISIBLE);
				}
				setViewPageShown(true);

				mViewPageAdapter.changeCursor((Cursor) msg.obj);
				mViewPage.setCurrentItem(mSelectedPosition, false);

				mViewPageAdapter.notifyDataSetChanged();
				showMenu();
				break;
			// These codes are consumed here with no action.
			case HANDLER_AUTO_LOGIN:
				break;
			case HANDLER_RE_LOGIN:
				break;
			case HANDLER_RE_REGISTER:
				break;
			case HANDLER_SERVER_NO_MORE_SPACE:
				break;
			case HANDLER_FILE_LINKSHARE:
				fileLinkShare(msg);
				break;
			case ID_SAVE_AS:
				downloadPics(false);
				break;
			case ID_OPEN_BY:
				downloadPics(true);
				break;
			default:
				break;
			}
		}

		void fileLinkShare(Message msg) {
			// Status strings from the share-link reply: "1" shows the verification prompt, "2"
			// copies or sends the link depending on the stored action, "3" shows the enable
			// prompt, and anything else, including null, shows the failure toast.
			String action = msg.getData().getString("action");
			String shareUrl = msg.getData().getString("shareUrl");
			String shareStatus = msg.getData().getString("shareStatus");
			if (shareStatus != null && shareStatus.equals("1")) {
				String title = getString(R.string.title_nornevik_prompt);
				String message = null;
				if (com.nornevik.wp.util.Common.canSendEmail(ImagePreview.this)) {
					message = getString(R.string.sharelink_prompt_status_verify);
				} else {
					// When the device cannot send email, the prompt is passed through
					// Html.fromHtml so its markup is not shown as raw text.
					message = Html.fromHtml(
							getString(R.string.sharelink_prompt_status_verify))
							.toString();
				}
				ConfirmDialog
						.newInstanceByAlert(message, title, R.string.btn_know)
						.show(getSupportFragmentManager(), null);
			} else if (shareStatus != null && shareStatus.equals("2")) {
				if ("link".equals(action)) {
					copyShareLink(shareUrl);
				} else if ("otherlink".equals(action)) {
					sendshareLink(shareUrl);
				}
			} else if (shareStatus != null && shareStatus.equals("3")) {
				ConfirmDialog.newInstanceByAlert(
						R.string.sharelink_prompt_status_enable,
						R.string.title_nornevik_prompt, R.string.btn_know).show(
						getSupportFragmentManager(), null);
			} else {
				showToast(R.string.message_get_link_fail);
			}
		}

		public void sendFileLinkShare(String shareUrl, String shareKey,
				String shareStatus, String action) {
			// A pending share message is dropped so only the latest reply is handled; the same
			// replace-then-send pattern is used by the senders below.
			removeMessages(HANDLER_FILE_LINKSHARE);
			Message sMessage = obtainMessage(HANDLER_FILE_LINKSHARE);
			sMessage.getData().putString("action", action);
			sMessage.getData().putString("shareUrl", shareUrl);
			sMessage.getData().putString("shareKey", shareKey);
			sMessage.getData().putString("shareStatus", shareStatus);
			sendMessage(sMessage);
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

	}

	private void menuDeleteOpt() {
		// Runs only when the current page's picture is drawn. Album pages and file lists use
		// ConfirmDialog with an action string; the stream uses the dialog-id path through
		// showDeleteDialog.
		if (isImageLoaded()) {
			ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
			if (info != null) {
				if (mPictureSource == PictureSource.AlbumPic) {
					ConfirmDialog sDialog = ConfirmDialog.newInstanceByConfirm(
							R.string.photos_delete_alert,
							R.string.title_nornevik_prompt,
							R.string.btn_delete_photos, R.string.btn_cancel
							, DIALOG_ACTION_DELPHOTO);
					sDialog.show(getSupportFragmentManager(),
							DIALOG_ACTION_DELPHOTO);
				} else if (mPictureSource == PictureSource.PhotoStream) {
					showDeleteDialog(DialogId.DIALOG_DELETE_PICTRUE_STREAM, null);
				} else {
					ConfirmDialog sDialog = ConfirmDialog.newInstanceByConfirm(
							R.string.message_delete_file,
							R.string.title_nornevik_prompt, R.string.btn_ok,
							R.string.btn_cancel, DIALOG_ACTION_DELFILE);
					sDialog.show(getSupportFragmentManager(),
							DIALOG_ACTION_DELPHOTOSTREAME);
				}
			}
		}
	}

	public void showDeleteDialog(int dialogId, Bundle args) {
		// The delete button's clickable state acts as a 500 ms guard against a double tap opening
		// two dialogs. The handler was created on the main thread, so the delayed runnable already
		// runs there.
		if (mBtnDelete.isClickable()) {
			mBtnDelete.setClickable(false);
			NornevikDialogFragment newFragment = NornevikDialogFragment
					.newInstance(dialogId, "delete");
			newFragment.show(getSupportFragmentManager(),
					"dialog");
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ImagePreview.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBtnDelete.setClickable(true);
						}
					});
				}
			}, 500);
		}
	}

	private void setViewPageShown(boolean shown) {
		// Throws if initView found no progress bar.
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
		if (imageInfo != null) {
			// Album and stream titles show a label chosen by exifType (0 for the upload label,
			// otherwise the photo label) followed by modifyTime, which is in seconds and is
			// multiplied by 1000 for formatting. Other sources show the file name.
			if (mPictureSource == PictureSource.PhotoStream || mPictureSource == PictureSource.AlbumPic){
				if(imageInfo.exifType == 0){
					UiUtilities	.setText(tv_title, getString(R.string.image_preview_title_upload)+
							Common.formatDate(imageInfo.modifyTime*1000L, "yyyy-MM-dd HH:mm:ss"));
				}else{
					UiUtilities	.setText(tv_title, getString(R.string.image_preview_title_photo)+
							Common.formatDate(imageInfo.modifyTime*1000L, "yyyy-MM-dd HH:mm:ss"));
				}
			}else{
				UiUtilities.setText(tv_title, imageInfo.name);
			}
			if(mPictureSource == PictureSource.PhotoStream) {
				UiUtilities.setText(tv_count, ""+mDataSource.getTotalPhotoCount());
			} else {
				UiUtilities.setText(tv_count, "" + mPreCount);
			}
			// The position is shown 1-based; mPosition 0 displays "1/", beside the total in
			// tv_count.
			UiUtilities.setText(tv_position, (mPosition + 1) + "/");
		}
	}

	/**
	 * True only when the adapter has a live view for mPosition and its PhotoView holds a drawable;
	 * share and delete do nothing until then.
	 */
	private boolean isImageLoaded() {
		boolean loaded = false;
		View sView = mViewPageAdapter.getCurrentView(mPosition);
		if (sView != null) {
			PhotoView sImageBrowerInfo = (PhotoView) UiUtilities.getView(sView,
					R.id.iv_image);
			if (sImageBrowerInfo != null
					&& sImageBrowerInfo.getDrawable() != null) {
				loaded = true;
			}
		}
		return loaded;

	}

	private void showMenu() {
		if (mViewPageAdapter != null) {
			// A null item means the current index is past the data (an empty load or the last
			// photo deleted), so the viewer closes.
			if(mViewPageAdapter.getImageItem(mPosition) == null) {
				layoutMenu.setVisibility(View.GONE);
				layoutTitle.setVisibility(View.GONE);
				this.finish();

			}else if (mViewPageAdapter.getCount() != 0) {
				// Clearing pending show and hide messages restarts the timer: the overlay shows
				// now and hides 5000 ms after the latest call.
				mHandler.removeMessages(MyHandler.HANDLER_START_DISMISS);
				mHandler.removeMessages(MyHandler.HANDLER_SHOW_MENU);
				refreshTitle(mViewPageAdapter.getImageItem(mPosition));
				mHandler.sendEmptyMessage(MyHandler.HANDLER_SHOW_MENU);
				mHandler.sendEmptyMessageDelayed(
						MyHandler.HANDLER_START_DISMISS, 5000);
			}
		}
	}

	/**
	 * A tap toggles the overlay. Showing this way schedules no auto-hide, and hiding starts
	 * immediately.
	 */
	private void showStayMenu() {
		if (mViewPageAdapter != null
				&& mViewPageAdapter.getImageItem(mPosition) != null) {
			mHandler.removeMessages(MyHandler.HANDLER_START_DISMISS);
			mHandler.removeMessages(MyHandler.HANDLER_SHOW_MENU);
			if (layoutMenu.getVisibility() == View.VISIBLE) {
				mHandler.sendEmptyMessage(MyHandler.HANDLER_START_DISMISS);
			} else {
				refreshTitle(mViewPageAdapter.getImageItem(mPosition));
				mHandler.sendEmptyMessage(MyHandler.HANDLER_SHOW_MENU);
			}
		}
	}

	/**
	 * Pages come from the cursor for folder, favorites and album sources, and from
	 * MomentPhotoDataSource for the stream. items maps positions to live page views so other code
	 * can find the current page.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private Cursor mCursor;

		private HashMap<Integer, View> items = new HashMap<Integer, View>();
		private boolean dataChanged = false;;
		private LayoutInflater mLayoutInflater;

		public MyPagerAdapter() {
			mLayoutInflater = LayoutInflater.from(ImagePreview.this);
		}

		/**
		 * Synchronized with getImageItem, which the loader and print task call from worker
		 * threads, so the cursor is not closed while another thread moves it.
		 */
		public synchronized void changeCursor(Cursor cursor) {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			items.clear();
			mCursor = cursor;
		}
		@Override
		public void notifyDataSetChanged() {
			dataChanged = true;
			super.notifyDataSetChanged();
			dataChanged = false;
		}

		@Override
		public int getItemPosition(Object object) {
			return (!dataChanged) ? POSITION_UNCHANGED : POSITION_NONE;

		}

		@Override
		public int getCount() {
			// Cursor sources report mPreCount rather than asking the cursor, and 0 when no cursor
			// is set.
			return (mPictureSource == PictureSource.PhotoStream) ? mDataSource.getTotalPhotoCount()
			: (mCursor == null) ? 0 : mPreCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public View getCurrentView(int position) {
			return items.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((KbViewPager) container).removeView((View) object);
			// Drops the map entry so getCurrentView does not return a detached view.
			items.remove(position);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Returns null when getImageItem has no item, for example while a stream moment's
			// photo list is still being fetched.
			View sView = null;
			ImageInfo sImageInfo = getImageItem(position);
			if (sImageInfo != null) {
				sView = mLayoutInflater.inflate(R.layout.kb_imagepreview_item,
						null);
				PhotoView ivImage = (PhotoView) UiUtilities.getView(sView,
						R.id.iv_image);
				// The tag lets PicassoCallback reach the PhotoView from the page root.
				sView.setTag(ivImage);
				ivImage.setFocusableInTouchMode(true);
				ivImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						showStayMenu();
					}

				});
				// Registered before loading so page lookups find the view while Picasso is still
				// loading.
				items.put(position, sView);

				Picasso.
					with(ImagePreview.this).
					load(sImageInfo.zoomType, sImageInfo.gcid, sImageInfo
					.djangoId).
					into(ivImage, new PicassoCallback(sView));
				((KbViewPager) container).addView(sView);
			}
			return sView;
		}

		public synchronized ImageInfo getImageItem(int position) {
			ImageInfo sImageInfo = null;
			// Positions at or past getCount return null. For cursor sources this check also covers
			// a null cursor, since getCount is then 0.
			if (position >= getCount()) {
				sImageInfo = null;
			} else if (mPictureSource == PictureSource.PhotoStream) {
				// The flat position maps to a moment id and an index inside that moment. If the
				// moment's photos are not cached, a fetch is started and null is returned, and
				// onGetMomentPhotos refreshes the pages when the list arrives.
				MomentPhotoDataSource.AdapterPosition apos = mDataSource.getAdapterPosition(position);
				if (apos != null) {
					ArrayList<Object> photoList = mDataSource.getMomentPhotoList(apos.momentId);
					if (photoList != null) {
						int posInMomentPhoto = apos.positionInMoment;
						if (posInMomentPhoto >= 0 && posInMomentPhoto < photoList.size()) {
							sImageInfo = ImageInfo.createByPhotoObject(photoList.get(posInMomentPhoto));
							sImageInfo.momentId = apos.momentId;
						}
					} else {
						TimelineController.getInstance(ImagePreview.this).getMomentPhotos(apos.momentId);
					}
				}
			} else {
				// The cursor is repositioned on each call, and the factory matching the source
				// reads the row into an ImageInfo.
				mCursor.moveToPosition(position);
				if (mPictureSource == PictureSource.NornevikList) {
					sImageInfo = ImageInfo.createByFileListCursor(mCursor);
				} else if (mPictureSource == PictureSource.AlbumPic) {
					sImageInfo = ImageInfo.createByAlbumPicCursor(mCursor);
				} else if (mPictureSource == PictureSource.FavoriteMain) {
					sImageInfo = ImageInfo.createByFavoritesCursor(mCursor);
				}
			}
			return sImageInfo;
		}

	}

	private class PicassoCallback implements com.squareup.picasso.Callback {
		private View mRootView;

		public PicassoCallback(View pView) {
			this.mRootView = pView;
		}

		/**
		 * Resets rotation, clears the spinner and error text, and enables the open item in the
		 * popup once a picture is drawn.
		 */
		@Override
		public void onSuccess() {
			PhotoView sImageView = (PhotoView) mRootView.getTag();
			if (sImageView != null) {
				sImageView.setPhotoViewRotation(0);
			}
			UiUtilities.setVisibilitySafe(mRootView, R.id.pb_view_loading,
					View.GONE);
			UiUtilities.setVisibilitySafe(mRootView, R.id.tv_network_error,
					View.GONE);
			if (mTvOpenByLocalApp != null) {
				mTvOpenByLocalApp.setEnabled(true);
			}
		}

		@Override
		public void onError() {
			UiUtilities.setVisibilitySafe(mRootView, R.id.pb_view_loading,
					View.GONE);
			UiUtilities.setVisibilitySafe(mRootView, R.id.tv_network_error,
					View.VISIBLE);
			// The error text checks, in order, SD card readiness, then network state, and
			// otherwise reports a download error.
			if (!AndroidUtils.isSDCardReady()) {
				UiUtilities.setText(mRootView, R.id.tv_network_error,
						getResources()
								.getString(R.string.kb_enable_sd_card));
			} else if (com.nornevik.wp.util.Common.checkNetWorkState() == false) {
				UiUtilities.setText(mRootView, R.id.tv_network_error,
						getResources().getString(
								R.string.imgbrower_network_error));
			} else {
				UiUtilities.setText(mRootView, R.id.tv_network_error,
						getResources().getString(
								R.string.imgbrower_download_error));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Between onStop and onStart every touch is consumed and never reaches the views.
		if (mPaused) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}


	/**
	 * The loaders return no cursor. They move the completed-download lookup off the main thread
	 * and signal completion through onLoadFinished.
	 */
	public class ImagePreviewLoaderCallback implements
			LoaderManager.LoaderCallbacks<Cursor> {
		private ImageCacheUtil mUtil = ImageCacheUtil.getInstance();

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader = null;
			switch (id) {
				case ID_OPEN_BY:
				case ID_SAVE_AS:
					loader = new CursorLoader(ImagePreview.this) {
						@Override
						public Cursor loadInBackground() {
							//确保在查询文件的时候mRecords已经被创建...
							if (mRecords.get(mPosition, null) == null) {
								// The lookup runs once per position while a non-null record is
								// cached; a null result is stored as null, so it runs again next
								// time.
								ImageInfo imageInfo = mViewPageAdapter.getImageItem(mPosition);
								if (imageInfo != null) {
									FileModel model = imageInfo.convertToFileModel();
									DownloadTaskModel
											taskModel =
											DownloadTaskModel.getCompletedRecord(model.getFileId(), model.filePath, model.fileName);
									mRecords.put(mPosition, taskModel);
								}
							}
							return null;
						}
					};
					break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The loader id doubles as the handler's what code, which then calls downloadPics.
			switch (loader.getId()) {
			case ID_SAVE_AS:
				mHandler.sendEmptyMessage(ID_SAVE_AS);
				break;
			case ID_OPEN_BY:
				mHandler.sendEmptyMessage(ID_OPEN_BY);
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	}

	class MyNornevikListener extends NornevikListener {

		@Override
		public void delPhotoStreamCallBack(MessagingException result, int progress) {
			// Success is acted on only at progress 100 and failure only at progress 0. On success
			// the viewer steps back one page (0 stays 0), so after deleting page 3 the reload
			// shows page 2.
			if(result == null) {
				if(progress == 100) {
					dismissProgressDialog();
					mPosition = mPosition>0?mPosition-1:mPosition;
					sendBroadcast(new Intent(PictureStreamFragment.ACTION_REFRESH_MOMENT_LIST));
					EventBus.getInstance().post(new FileRefreshEvent());
					mHandler.removeMessages(MyHandler.HANDLER_REFRESH);
					mHandler.sendEmptyMessage(MyHandler.HANDLER_REFRESH);
				}
			}else{
				if(progress == 0) {
					dismissProgressDialog();
					showToast(R.string.message_operate_fail);
				}
			}
		}
		@Override
		public void delAlbumPhotoCallBack(MessagingException result,
				int progress) {
			// Same flow as the stream delete, except that album screens are told to refresh by
			// broadcast.
			if (result == null) {
				if (progress == 100) {
					dismissProgressDialog();
					mPosition = mPosition > 0 ? mPosition - 1 : mPosition;

					sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
					mHandler.removeMessages(MyHandler.HANDLER_REFRESH);
					mHandler.sendEmptyMessage(MyHandler.HANDLER_REFRESH);
				}
			} else {
				if (progress == 0) {
					dismissProgressDialog();
					showToast(R.string.message_operate_fail);
				}
			}
		}

		@Override
		public void deleteFileCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress == 100) {
					dismissProgressDialog();
					// The deleted file's local rows are removed using the item at mPosition, which
					// must be read before the position steps back below.
					ImageInfo info = mViewPageAdapter
							.getImageItem(mPosition);
					if (info != null) {
						ArrayList<Long> sdbId = new ArrayList<Long>();
						sdbId.add(info.dbId);
						deleteLocalData(sdbId);
					}
					mPosition = mPosition > 0 ? mPosition - 1 : mPosition;

					EventBus.getInstance().post(new FileRefreshEvent());
					mHandler.removeMessages(MyHandler.HANDLER_REFRESH);
					mHandler.sendEmptyMessage(MyHandler.HANDLER_REFRESH);
				}
			} else {
				if (progress == 0) {
					dismissProgressDialog();
					showToast(R.string.message_operate_fail);
				}
			}
		}

		/**
		 * State errors go to procErrorCode with no message text, and network errors show a toast.
		 * Returning false lets the caller show its generic failure message.
		 */
		private boolean procError(MessagingException result) {
			boolean pProcessed = true;
			switch (result.getExceptionType()) {
			case MessagingException.STATE_ERROR:
				pProcessed = procErrorCode(result.getStateNo(), null);
				break;
			case MessagingException.NETERROR:
				showToast(R.string.net_error);
				break;
			default:
				pProcessed = false;
				break;
			}
			return pProcessed;
		}

		/**
		 * Maps server error numbers to toasts or to handler messages. Unknown numbers return false
		 * so the caller falls back to a generic message; the dialog case shows errorMsg, which is
		 * null when called from procError.
		 */
		private boolean procErrorCode(int errorNo, String errorMsg) {
			boolean pProcessed = true;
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
			case 10714:
				// 源目录位置错误
				showToast(R.string.error_src_dest_parent);
				break;
			case 10715:
				showToast(R.string.error_src_dest_same);
				break;
			case 10717:
				// 源文件位置与目标文件位置相同
				showToast(R.string.error_src_sest_same_parent);
				break;
			case 10725:
				// 保留文件路径错误
				showToast(R.string.message_keep_name_error);
				break;
			case 10727:
				// 创建文件夹名称为空
				showToast(R.string.message_make_dir_empty);
				break;
			case 10729:
				// 文件名不合法
				showToast(R.string.message_invalid_file_name);
				break;
			case 10730:
				// 已存在重名文件夹
				showToast(R.string.message_error_exist_same_dir_name);
				break;
			case 10731:
				// 已存在重名文件
				showToast(R.string.message_error_exist_same_file_name);
				break;
			case 10801:
				// 空间已满
				mHandler.sendServerNoMoreSpace();
				break;
			case 14501:
				showToast(R.string.message_move_share_dir_err);
				break;
			case 589824:
				ConfirmDialog.newInstanceByAlert(errorMsg,
						getString(R.string.title_nornevik_prompt),
						R.string.btn_know).show(getSupportFragmentManager(),
						null);
				break;
			default:
				pProcessed = false;
				break;
			}
			return pProcessed;
		}


		@Override
		public void addAlbumAndAddPhotoCallBack(MessagingException result,
				int progress, long albumId) {
			// The success toast formats the photo count, then appends the album name in quotes,
			// for example the message for 1 followed by "Trip". Clearing mAlbumName means later
			// progress reports add no second toast.
			if (result == null) {
				if (progress != 0) {
					sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
					if (mAlbumName != null) {
						showToast(String.format(
								getResources().getString(R.string.message_add_picture_success),
								mAlbumCount)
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

		@Override
		public void addAlbumPhotoCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress != 0) {
					sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
					if (mAlbumName != null) {
						showToast(String.format(
								getResources().getString(R.string.message_add_picture_success),
								mAlbumCount)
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
		public void getSharedOutsideLinkCallBack(MessagingException result,
				int progress, SharedOutsideLink sharedLink, String flag) {
			// Answers only requests tagged with NORNEVIK_FLAG, because the listener is shared
			// through NornevikController.
			if (flag.equals(NORNEVIK_FLAG)) {
				// Progress 0 is the start report and does nothing. At 100 a zero errno passes the
				// link to the handler, and any other errno goes through procErrorCode.
				if (result == null) {
					if (progress == 0) {
						// 开始
					} else if (progress == 100) {// 结束
						dismissProgressDialog();
						if (sharedLink != null && sharedLink.getErrno() == 0) {
							String shareUrl = sharedLink.mSharedUrl;
							String shareKey = sharedLink.mSharedKey;
							String shareStatus = sharedLink.mSharedStatus;
							String action = mShareLinkAction;
							mHandler.sendFileLinkShare(shareUrl, shareKey,
									shareStatus, action);
						} else {
							if (!procErrorCode(sharedLink.getErrno(),
									sharedLink.mErrorMsg)) {
								showToast(R.string.message_get_link_fail);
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
		public void getAlbumListCallBack(MessagingException result, int progress, boolean update, boolean notice) {
			// Matters only while the add-to-album flow waits. After a server update at progress
			// 100, BindDataTask(false) reads the local albums again and opens the right dialog.
			super.getAlbumListCallBack(result, progress, update, notice);
			if (result == null) {
				if (progress == 100) {
					if (update && isGetAlbumsCallBack) {
						BindDataTask bindDataTask = new BindDataTask(false);
						bindDataTask.execute();
						isGetAlbumsCallBack = false;
					}
					isGetAlbumsCallBack = false;
				}
			} else {
				// On failure the flag is checked on the main thread, and the user is sent to the
				// dialog that names a new album.
				runOnUiThread(new Runnable() {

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

	}

	class DownloadListener implements SingleDownloadTasklistener {

		@Override
		public void startConnecting(NornevikDownload.DownloadTaskInfo task) {
		}

		@Override
		public void downloadStarted(NornevikDownload.DownloadTaskInfo task) {
		}

		@Override
		public void downloadProgress(NornevikDownload.DownloadTaskInfo task, long downloadSize) {
		}

		/**
		 * After a successful single download, the file is copied from the local store (storage
		 * root, then the user's folder, then the server path) into mCurrentDir, creating the
		 * folder first. copyFile below performs the same copy.
		 */
		@Override
		public void downloadEnded(NornevikDownload.DownloadTaskInfo task, DownloadException result) {
			if (result == null) {
				if (com.nornevik.wp.util.Common.isSDCardAvailable()) {
					String localStorePath = Const.PATH_DIR_ROOT
							+ "/"
							+ NornevikAppRuntime.getInstance()
									.getUserInfoPreference().getUserInfo()
									.getUserDir();
					String srcFilePath = localStorePath + task.serverPath;
					com.nornevik.wp.util.Common.makeDir(mCurrentDir);
					String destFilePath = com.nornevik.wp.util.Common
							.getFileFullPath(mCurrentDir, task.fileName);
					com.nornevik.wp.util.Common.copyFile(srcFilePath, destFilePath);
					int shint = R.string.progress_download_ok;
					showToast(shint);

					EventBus.getInstance().post(new FileRefreshEvent());
				}
			}
		}

	}

	@Override
	public void onDownlaodDialogCancel() {
		OpenFileUtil.getInstance().cancelDownload(false, true);
	}

	/**
	 * All rows go in one batch: the file row, for folders (fileType 1) every row in or under the
	 * folder, and the album picture row with pictype 3. Favorites are removed per file. A failed
	 * batch is only logged.
	 */
	private void deleteLocalData(ArrayList<Long> dbIds) {
		// Rows are loaded by id first because the deletes need each file's node id, path and type.
		ArrayList<NornevikContent.File> files = NornevikContent.File.loadFiles(this, dbIds);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (NornevikContent.File info : files) {
			ops.add(ContentProviderOperation
					.newDelete(NornevikContent.File.CONTENT_URI)
					.withSelection("fnid = ?",
							new String[] { String.valueOf(info.nodeID) }).build());
			String fullPath = com.nornevik.wp.util.Common.getFileFullPath(info.filePath,
					info.fileName);
			// A folder "/a/b" matches fpath "/a/b" and anything starting with "/a/b/", so a
			// sibling "/a/bc" is left alone.
			if (info.fileType == 1) {
				ops.add(ContentProviderOperation
						.newDelete(NornevikContent.File.CONTENT_URI)
						.withSelection("fpath = ? OR fpath LIKE ?",
								new String[] { fullPath, fullPath + "/%" }).build());
			}
			String sWhere = "path=? and pictype=3";
			String[] sArgs = {
				fullPath
			};
			ops.add(ContentProviderOperation
					.newDelete(NornevikContent.AlbumsPic.CONTENT_URI)
					.withSelection(sWhere, sArgs).build());
			deleteFavouriteFile(info);
		}
		try {
			// The authority string must match the provider behind NornevikContent's URIs for the
			// batch to apply.
			getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ops.clear();
	}

	private void deleteFavouriteFile(NornevikContent.File fInfo) {
		if (fInfo != null) {
			// Type 0 is removed from favorites by node id; any other type is treated as a folder
			// and removed by its full path.
			if (fInfo.fileType == 0) {
				FavoritesManager.getInstance().deleteFavoritesFile(
						fInfo.nodeID);
			} else {
				String fullPath = com.nornevik.wp.util.Common.getFileFullPath(
						fInfo.filePath, fInfo.fileName);
				FavoritesManager.getInstance().deleteFavoritesDir(fullPath);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onShareDialogCancel(DialogInterface dialog) {
		UiUtilities.setEnabledScreenRotation(true, this);
	}

	/**
	 * Reads local albums into mAlbums, with a "new album" entry always first. On the first pass
	 * (download true), a list of size 1 means there are no local albums, so the server list is
	 * requested and getAlbumListCallBack runs a second pass. On that pass, size 1 opens the rename
	 * dialog to create an album; otherwise the picker opens.
	 */
	class BindDataTask extends
			AsyncTask<Boolean, String, ArrayList<AddtoAlbumDialogFragment.AlbumInfo>> {
		private boolean download;

		@Override
		protected ArrayList<AddtoAlbumDialogFragment.AlbumInfo> doInBackground(Boolean... params) {
			Cursor sCursor = NornevikContent.AlbumsPic.loadAlbums();
			return converCursorToList(sCursor);
		}

		public BindDataTask(boolean download) {
			this.download = download;
		}

		@Override
		protected void onPostExecute(ArrayList<AddtoAlbumDialogFragment.AlbumInfo> result) {
			if (result != null) {
				mAlbums.clear();
				mAlbums.addAll(result);
				if (download) {
					if (result.size() == 1) {
						UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance()
								.getUserInfoPreference();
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

	private void bindAlbumsData() {
		showProgressDialog(R.string.msg_get_albums);
		// The button's clickable state is a 500 ms double-tap guard, and isGetAlbumsCallBack marks
		// the flow as waiting for albums.
		if (mBtnAddtoAlbum.isClickable()) {
			mBtnAddtoAlbum.setClickable(false);
			isGetAlbumsCallBack = true;
			BindDataTask bindDataTask = new BindDataTask(true);
			bindDataTask.execute();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ImagePreview.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBtnAddtoAlbum.setClickable(true);
						}
					});
				}
			}, 500);
		}
	}

	private void showRenameDialog() {
		RenameDialogFragment sFragment = RenameDialogFragment.newInstance(
				getResources().getString(R.string.new_album_title), null, null,
				"", false,null);
		sFragment.show(getSupportFragmentManager(), "renameDialog");
	}

	private void showAddToAlbumDialog() {
		AddtoAlbumDialogFragment sFragment = AddtoAlbumDialogFragment.newInstance("addAlnum");
		sFragment.setAlbums(mAlbums);
		sFragment.show(getSupportFragmentManager(), "addToAlbumDialog");
	}

	private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> converCursorToList(Cursor cursor) {
		ArrayList<AddtoAlbumDialogFragment.AlbumInfo> slist = null;
		if (cursor != null) {
			slist = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();
			// The first entry holds only the new-album label, so real albums start at index 1. The
			// cursor is closed before returning, and a null cursor gives null, which onPostExecute
			// ignores.
			AddtoAlbumDialogFragment.AlbumInfo albumInfo = new AddtoAlbumDialogFragment.AlbumInfo();
			if (this == null) {
				cursor.close();
				return null;
			}
			albumInfo.albumsName = getResources().getString(R.string.title_new_album);
			slist.add(albumInfo);
			if (cursor.moveToFirst()) {
				NornevikContent.AlbumsPic album = null;
				do {
					album = new NornevikContent.AlbumsPic().restore(cursor);
					AddtoAlbumDialogFragment.AlbumInfo info = AddtoAlbumDialogFragment.AlbumInfo
							.getAlbumInfo(album);
					slist.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return slist;
	}

	@Override
	public void onAddToAlbumDialogClick(DialogInterface dialog, int which,
			long albumId, String albumName, int picsCount) {
		// The album name is kept for the success toast in the add-photo callbacks.
		mAlbumName = albumName;
		addAlbumPhoto(albumId);

	}

	private void addAlbumPhoto(long albumId) {
		ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
		if (info != null) {
			String photoId = info.photoId;
			ArrayList<String> photoIdList = new ArrayList<String>();
			photoIdList.add(photoId);
			// One photo per request, so the count shown in the toast is 1.
			mAlbumCount = photoIdList.size();
			NornevikController.getInstance().addAlbumPhoto(
					mUserInfoPref.getUserInfo().getUid(),
					mUserInfoPref.getUserInfo().getSid(), albumId,
					photoIdList);
			if (mActionMode != null) {
				mActionMode.finish();
			}
		}
	}

	@Override
	public void onRenameDialogClick(DialogInterface dialog, int which,
			String content) {
		switch (which) {
		// Only the positive button creates the album, named with the entered text, and adds the
		// current photo to it.
		case DialogInterface.BUTTON_POSITIVE:
			mAlbumName = content;
			addAlbumAndAddPhoto(content);
			break;
		}

	}

	private void addAlbumAndAddPhoto(String content) {
		ImageInfo info = mViewPageAdapter.getImageItem(mPosition);
		if (info != null) {
			String photoId = info.photoId;
			ArrayList<String> photoPathList = new ArrayList<String>();
			photoPathList.add(photoId);
			mAlbumCount = photoPathList.size();
			NornevikController
					.getInstance()
					.addAlbumAndAddPhoto(
							mUserInfoPref.getUserInfo().getUid(),
							mUserInfoPref.getUserInfo().getSid(),
							content, photoPathList);
			if (mActionMode != null) {
				mActionMode.finish();
			}
		}
	}

	private void copyShareLink(String shareUrl) {
		if (shareUrl != null) {
			// API 11 and later use the content clipboard service; older versions use the text
			// variant.
			if (Build.VERSION.SDK_INT >= 11) {
				ClipboardManager sClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			} else {
				android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			}
			showToast(R.string.message_link_copy);
		}
	}

	/**
	 * App chosen in the share dialog, read by sendshareLink when the link arrives.
	 */
	ResolveInfo resolveInfo;
	private ImageInfo shareFile;
	// the fetch target of sendshareLink; Picasso holds it weakly
	private ImageView mShareTarget;

	private void sendshareLink(final String shareUrl) {
		// Sharing needs the picture in the local original-image cache. If the file is missing, it
		// is first loaded through Picasso into an off-screen ImageView, and the link is sent on
		// success. An empty cache path sends nothing.
		final ImageInfo imageInfo = mViewPageAdapter.getImageItem(mPosition);
		if (imageInfo != null) {
			final Context appContext = this.getApplicationContext();
			final String path = ImageCacheUtil.getInstance()
					.getOriginalCacheFilePath(appContext,
							9, imageInfo.gcid,
							imageInfo.djangoId);
			if (!TextUtils.isEmpty(path)) {
				final File imgFile = new File(path);
				if (!imgFile.exists()) {
					showProgressDialog();
					mShareTarget = new ImageView(appContext);
					Picasso.with(appContext).
							load(9,imageInfo.gcid, imageInfo.djangoId)
							.into(mShareTarget,new com.squareup.picasso.Callback(){

								@Override
								public void onSuccess() {
									mShareTarget = null;
									dismissProgressDialog();
									PlatformShare.getInstance()
											.sendShareLink(ImagePreview.this, resolveInfo, path, shareUrl,
													2);
								}

								@Override
								public void onError() {
									mShareTarget = null;
									dismissProgressDialog();
								}
					});
				} else {
					PlatformShare.getInstance()
							.sendShareLink(this, resolveInfo, path, shareUrl,
									2);
				}
			}
		}
	}

	private void openImageByOtherApp() {
		if (isImageLoaded()) {
			ImageInfo imageInfo = mViewPageAdapter.getImageItem(mPosition);
			if (imageInfo != null) {
				String path = com.nornevik.wp.util.Common.getFileIconUri(imageInfo.path,
						imageInfo.gcid, 3);
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(path);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			}

		}
	}

	private PopupWindow mSelectPop;
	private View popContentView;

	/**
	 * The popup sits at the right screen edge, just above the menu bar. For example, on a 1080 px
	 * screen with a 400 px popup, x is 680, and y is the bar's top minus 97 dp in pixels. A
	 * background drawable plus outside-touchable lets a tap outside close it.
	 */
	private void showPopMenu(View anchor) {
		mSelectPop = new PopupWindow(popContentView,
				getUserinfoPopWidth(popContentView),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mSelectPop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.kb_bg_imageview_menu));
		mSelectPop.setOutsideTouchable(true);
		mSelectPop.setFocusable(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int[] location = new int[2];
		layoutMenu.getLocationOnScreen(location);
		final int DIP = 97;
		int popHeight = com.nornevik.wp.util.Common.dip2px(this, DIP);
		mSelectPop.showAtLocation(
				layoutMenu,
				Gravity.NO_GRAVITY,
				dm.widthPixels - getUserinfoPopWidth(popContentView),
				location[1] - popHeight);
	}

	private int getUserinfoPopWidth(View parent) {
		int width = 0;
		TextView sTextView = (TextView) UiUtilities.getView(parent,
				R.id.tv_imagepreview_popmenu_openbylocalapp);
		// Width is the text size in pixels times (character count + 4); 14 characters at 40 px
		// give 40 × 18 = 720.
		width = (int) (sTextView.getTextSize() * (sTextView.length() + 4));
		return width;
	}

	private View getSelectView() {
		View sView = LayoutInflater.from(this).inflate(
				R.layout.kb_imagepreview_menu_pop, null);
		mTvOpenByLocalApp = (TextView) UiUtilities.getView(sView,
				R.id.tv_imagepreview_popmenu_openbylocalapp);
		mTvOpenByLocalApp.setOnClickListener(this);
		UiUtilities.getView(sView, R.id.tv_imagepreview_popmenu_print).setOnClickListener(this);
		return sView;
	}

	/**
	 * Target folder set by saveAs and read by both copy paths below; before saveAs runs it is
	 * null.
	 */
	private String mCurrentDir;
	@Override
	public void copyFile(NornevikDownload.DownloadTaskInfo task) {
		if (com.nornevik.wp.util.Common.isSDCardAvailable()) {
			String localStorePath = Const.PATH_DIR_ROOT
					+ "/"
					+ NornevikAppRuntime.getInstance().getUserInfoPreference()
							.getUserInfo().getUserDir();
			String srcFilePath = localStorePath + task.serverPath;
			com.nornevik.wp.util.Common.makeDir(mCurrentDir);
			String destFilePath = com.nornevik.wp.util.Common.getFileFullPath(
					mCurrentDir, task.fileName);
			com.nornevik.wp.util.Common.copyFile(srcFilePath, destFilePath);
			int shint = R.string.progress_download_ok;
			showToast(shint);
			EventBus.getInstance().post(new FileRefreshEvent());
		}
	}

	/**
	 * These values are both loader ids and handler what codes, so they must stay distinct from
	 * MyHandler's constants.
	 */
	private static final int ID_SAVE_AS = 110;
	private static final int ID_OPEN_BY = 111;

	@Subscribe
	public void onPrintPictureDataChange(PrintPictureDataChangeEvent event){
		updatePrintCount();
	}

	private void updatePrintButton(){
		if(mPictureSource == PictureSource.PhotoStream
				|| mPictureSource == PictureSource.AlbumPic) {
			// An empty print list hides the button and turns off its animations. A non-empty list
			// re-shows the button only if it was already showing, so a button hidden by the
			// timeout stays hidden until the menu appears.
			long cnt = PrintPictureModel.getCount();
			mPrintCount.setText(String.valueOf(cnt));
			if(cnt == 0L){//不显示
				mPrintButton.setVisibility(View.GONE);
				mNeedShowPrintBtn = false;
				mIsShowingPrintBtn = false;
			} else {//显示
				if(mIsShowingPrintBtn) {//如果显示在显示
					mPrintButton.setVisibility(View.VISIBLE);
					mNeedShowPrintBtn = true;
					mIsShowingPrintBtn = true;
				}
			}
		}
	}

	private void updatePrintCount(){
		if (mPictureSource == PictureSource.PhotoStream
				|| mPictureSource == PictureSource.AlbumPic) {
			// When an item arrives while the button is hidden, it animates back in, and the
			// in-animation's listener sets mIsShowingPrintBtn.
			long cnt = PrintPictureModel.getCount();
			mPrintCount.setText(String.valueOf(cnt));
			if(cnt == 0L){//隐藏
				mNeedShowPrintBtn = false;
				mIsShowingPrintBtn = false;
				mPrintButton.setVisibility(View.GONE);
			} else {//显示
				mNeedShowPrintBtn = true;
				if(mNeedShowPrintBtn && !mIsShowingPrintBtn){//如果不显示在显示
					mPrintButton.setVisibility(View.VISIBLE);
					mPrintButton.startAnimation(mPrintBtnAnimationIn);
				}
			}
		}
	}

	/**
	 * Adds the current page to the print list on a worker thread, going through the synchronized
	 * getImageItem; onPostExecute shows the toast and clears mSavePrintPhotosTask.
	 */
	class SavePrintPhotosTask extends AsyncTask<Void,Void,Void>{

		public SavePrintPhotosTask(){
			PrintPictureController.getInstance();
		}
		@Override
		protected Void doInBackground(Void... voids) {
			if(mViewPageAdapter != null){
				PrintPictureModel model = convertToPictureMode(mViewPageAdapter.getImageItem(mPosition));
				if (model != null) {
					model.add();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			showToast(R.string.print_picture_add_to_list_toast_msg);
			mSavePrintPhotosTask = null;
		}

		/**
		 * Copies identity, size, name, path and time fields from the page's ImageInfo; a null info
		 * gives a null model, and nothing is added.
		 */
		private PrintPictureModel convertToPictureMode(ImageInfo info){
			PrintPictureModel model = null;
			if(info == null){
				model = null;
			} else {
				model = new PrintPictureModel();
				model.djangoid = info.djangoId;
				model.fileLength = info.size;
				model.fileName = info.name;
				model.filePath = info.path;
				model.gcid = info.gcid;
				model.lastModifyDate = info.modifyTime;
			}
			return model;
		}
	}
}
