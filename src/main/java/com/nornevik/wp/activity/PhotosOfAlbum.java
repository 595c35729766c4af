/*
 * Shows one album as a photo grid, with the album's pending upload tasks placed ahead of its
 * stored photos, and runs the album's actions: add, delete, rename, link and TV sharing, bulk
 * download and printing. Background AsyncTasks read the content provider and pass cursors to the
 * grid adapter on the main thread. Server requests go through the controller singleton, and their
 * results come back through GetPhotosCallBack, which usually starts another bindData or
 * GetAlbumsTask. Upload events arrive through UploadTaskCallback, which writes the shared
 * mUploadProgress and reaches the main thread through mHandler. Selection lives in idCach, keyed
 * by position in the merged cursor, and is mirrored by an action mode.
 */
package com.nornevik.wp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.legacy.uploadtask.UploadTasklistener;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.print.event.PrintPictureDataChangeEvent;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.cloud.log.Log;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.AlbumsGrid;
import com.nornevik.wp.activity.fragment.PictureStreamFragment;
import com.nornevik.wp.activity.fragment.dialog.NornevikCustomListDialog;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.file.FileDownloadAlert;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.photocover.FadingActionBarHelper;
import com.nornevik.wp.print.PrintListActivity;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.transport.TransportToast;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.KbGridView;
import com.nornevik.wp.view.dialog.DialogId;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;
import com.nornevik.wp.view.menu.MenuPopupHelper;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersGridView;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersSimpleArrayAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own listener for views, grid items and dialog buttons. onClick(View)
 * therefore dispatches on view id, and onClick(DialogInterface, int) dispatches on which dialog
 * field the dialog matches. Each clickable view or dialog button handled here must be wired with
 * this activity as its listener.
 */
public class PhotosOfAlbum extends ActivityFragmentLoginBase implements View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener,
		ShareDialogFragment.Callback, NornevikCustomListDialog.Callback,
        MenuPopupHelper.CallBack {

	private static final String TAG = PhotosOfAlbum.class.getSimpleName();

	/**
	 * Public message code that the handler treats as a request to redraw the title as the name
	 * alone, or as name(count) when the count is nonzero; for example, 12 photos in "Trip" show
	 * "Trip(12)".
	 */
	public static final int ACTION_TITLE = 10001;

    /**
     * Private handler codes. Each sender first removes pending copies of its code, so a burst of
     * upload events collapses into at most one queued message per code.
     */
    private static final int MSG_DATACHANGE = 20001;
	private static final int MSG_UPDATEUI = 20002;
	private static final int MSG_LOADDTA = 20003;

	/**
	 * Bundle keys written by onSaveInstanceState and read by onRestoreInstanceState; both sides
	 * must use these same constants.
	 */
	private static final String KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION";
	private static final String KEY_ID_CACH = "KEY_ID_CACH";
	private static final String KEY_IS_EDIT = "KEY_IS_EDIT";
	private static final String KEY_ALBUM_NAME = "KEY_ALBUM_NAME";
	private static final String KEY_DIALOG_FILES = "KEY_DIALOG_FILES";
	private static final String KEY_DIALOG_GRID_POSITION = "KEY_DIALOG_GRID_POSITION";
	private static final String KEY_ALL_SELECT_FILE_MAP = "KEY_ALL_SELECT_FILE_MAP";

	/**
	 * Operation codes for taskOperate and taskAllOngoingOperate: TYPE_PAUSE pauses, TYPE_CANCEL
	 * removes and TYPE_ONGOING resumes the matching upload tasks.
	 */
	private static final int TYPE_ONGOING = 3;

	private static final int TYPE_CANCEL = 2;
	private static final int TYPE_PAUSE = 1;

	/**
	 * Values of UploadProgress.status. UploadTaskCallback and resumeUploadProgress set them, and
	 * updateProgress reads them to choose how the current task's cell is drawn.
	 */
	private static final int STATUS_READYUPLOAD = 1;
	private static final int STATUS_ENDUPLOAD = 2;
	private static final int STATUS_UPLOADING = 3;

	/**
	 * shareTpye receives these same numbers as literals: 0 for copying the link, 1 for mail and 2
	 * for any other target.
	 */
	private static final int COPY_SHARE = 0;
	private static final int EMAIL_SHARE = 1;
	private static final int ELSE_SHARE = 2;

    /**
     * Menu item ids, added in this order by onCreateOptionsMenu. onPrepareOptionsMenu looks items
     * up with Menu.getItem, which takes a position, so each id must equal its position and any new
     * item must keep that order.
     */
    private static final int PHOTOS_OF_ALBUM_MENU_ADD_PHOTOS = 0;
    private static final int PHOTOS_OF_ALBUM_MENU_OUTLINK_SHARE = 1;
    private static final int PHOTOS_OF_ALBUM_MENU_EDIT = 2;
    private static final int PHOTOS_OF_ALBUM_MENU_DOWNLOAD_ALL = 3;
    private static final int PHOTOS_OF_ALBUM_MENU_TV_SHARE = 4;
	private static final int PHOTOS_OF_ALBUM_MENU_TV_UNSHARE = 5;
	private static final int PHOTOS_OF_ALBUM_MENU_PRINT = 6;
	private static final int PHOTOS_OF_ALBUM_MENU_DELETE = 7;
	private static final int PHOTOS_OF_ALBUM_MENU_OUTLINK_UNSHARE = 8;
	private static final int PHOTOS_OF_ALBUM_MENU_RENAME = 9;

	private ImageView mAddPhotos;
	private ImageView mSelectPhotos;
	private ImageView mSharePhotos;
	private TextView mTitle;
	private KbGridView mGridView;

    /**
     * 视图公共部分
     */
	private LayoutInflater mLayoutInflater;
	private PhotosOfAlbumsAdapter mPhotoOfAlbumGridCursorAdapter;
	private TextView mEmpty_hint;
	private ImageView mEmpty_icon;
	private ImageView mEmpty_left;
	private ImageView mEmpty_right;
	private View mEmpty_view;
	private View mProgressView;
	/**
	 * Currently selected cells, keyed by their position in the merged cursor. It is null until
	 * edit mode first starts and is cleared when edit mode ends.
	 */
	private HashMap<Integer, PhotoInfo> idCach;
	/**
	 * Every row of the last loaded merged cursor, keyed by position. converCursorToAllFileMap
	 * rebuilds it in the background, and select-all copies it into idCach.
	 */
	private HashMap<Integer, PhotoInfo> allSelectFileMap;
	/**
	 * True when the last MergeCursor found pending upload tasks for this album; refreshHeadView
	 * then keeps the header visible even when the album is empty.
	 */
	private boolean isUplaodTask;
	private LoadGridPhotosTask mLoadGridTask;
	private GetPhotosCallBack getPhotosCallBack;
	/**
	 * First visible position of the add-photos grid. It survives recreation and is applied once by
	 * GetPhotosTask, which then resets it to 0.
	 */
	private int mDialogGridPosition;
	private View mbind_tv_guide;
    private View mVDel;
	/**
	 * Nonzero forbidden type from the last share response. createForbiddenSharePhotosAlbum shows
	 * message 1 when it equals 1 and message 2 otherwise.
	 */
	private int forbiddenType;
	private int mCachCount = -1;

    /**
     * 上传部分
     */
	ArrayList<NornevikContent.Task> taskList = new ArrayList<NornevikContent.Task>();
	/**
	 * Ids shared by showDialog, onCreateDialog and removeDialog for the managed dialogs.
	 */
	private static final int DIALOG_RENAME_ALBUM = 1;
	private static final int DIALOG_DELETE_ALBUM = 2;
	private static final int DIALOG_DELETE_PHOTOS = 3;
	private static final int DIALOG_ADD_PHOTOS = 4;
	private static final int DIALOG_CANCLE_SHARE_ALBUM = 5;
	private static final int DIALOG_FORBIDDEN_SHARE_ALBUM = 6;

	private TextView photoTitle;
	private View mBtnAdd;
	private TextView mTvAdd;
	private View sView;
	private View mBack;
	private ProgressBar mAddProgressBar;
	/**
	 * Starts true so the first onResume loads behind the spinner. getPhotoListCallBack sets it
	 * false, and an ACTION_REFRESH broadcast sets it true again.
	 */
	private boolean refresh = true;
	private EditText mNewName;
	private String tempName;

	private SharedPreferences preferences;
	/**
	 * Timestamp passed to getPhotoList. onCreate reads it from preferences under the album id,
	 * each bindView overwrites it with the bound item's modifiedDate, and onStop writes it back.
	 */
	private long lastTime;

	private UserInfoPreference sUserInfoPref;
	private String albumName;
	private long albumId;
	private int mCurrentPosition;
	private int albumCount;

    /**
     * 同步部分
     */
	private UploadTaskCallback mUploadTaskCallback;
    private GridView mPhotoGridView;

	/**
	 * Posts MSG_UPDATEUI, which only calls notifyDataSetChanged. Upload callbacks can call it from
	 * any thread because the message runs on the handler's thread.
	 */
	public void sendUpdateUI() {
		mHandler.removeMessages(MSG_UPDATEUI);
		mHandler.sendEmptyMessage(MSG_UPDATEUI);
	}

	/**
	 * Posts MSG_DATACHANGE, which runs bindData(false): the local merged cursor is read again
	 * without a server fetch or spinner.
	 */
	public void sendDataChange() {
		mHandler.removeMessages(MSG_DATACHANGE);
		mHandler.sendEmptyMessage(MSG_DATACHANGE);
	}

	/**
	 * Posts MSG_LOADDTA, the full reload used when an upload batch ends. It notifies other
	 * screens, reloads with a server fetch and then refreshes the album metadata.
	 */
	public void sendLoadData() {
		mHandler.removeMessages(MSG_LOADDTA);
		mHandler.sendEmptyMessage(MSG_LOADDTA);
	}

	/**
	 * Built with the default constructor while the activity is created on the main thread, so it
	 * binds to the main looper and every case below runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == ACTION_TITLE){
				UiUtilities.setText(mTitle, albumCount==0? albumName: albumName + "("+ albumCount +")");
			}
			
			switch (msg.what) {
			case ACTION_TITLE:
				UiUtilities.setText(mTitle, albumCount==0? albumName: albumName + "("+ albumCount +")");
				break;
			case MSG_DATACHANGE:
				bindData(false);
				break;
			case MSG_UPDATEUI:
				if (mPhotoOfAlbumGridCursorAdapter != null) {
					mPhotoOfAlbumGridCursorAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_LOADDTA:
				sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
				bindData(true);
				getAlbumsData(true);
				break;
			}
		}
	};
	/**
	 * Set by getAlbumsData and consumed by getAlbumListCallBack. Only album-list requests issued
	 * from this screen lead to the follow-up GetAlbumsTask(false).
	 */
	private boolean isGetAlbumsCallBack = false;

	/**
	 * Entry point for an album that is not shared by link; it forwards isShare 0 and a null share
	 * key.
	 */
	public static void actionPhotosOfAlbum(final Context context, String albumName, long albumId, int albumCount, String userid, String tvNote, boolean isBindTvQuide) {
		actionPhotosOfAlbum(context, albumName, albumId, albumCount, 0, null, userid, tvNote, isBindTvQuide);
	}

	/**
	 * Packs the album metadata into extras that onCreate reads back under the same keys.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen, and
	 * FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing instance.
	 */
	public static void actionPhotosOfAlbum(final Context context, String albumName, long albumId, int albumCount, int isShare,
			String shareKey, String userid, String tvNote, boolean isBindTvQuide) {
		Intent intent = new Intent(context, PhotosOfAlbum.class);
		intent.putExtra("albumName", albumName);
		intent.putExtra("albumId", albumId);
		intent.putExtra("albumCount", albumCount);
		intent.putExtra("albumIsShare", isShare);
		intent.putExtra("albumShareKey", shareKey);
		intent.putExtra("userid", userid);
		intent.putExtra("tvNote", tvNote);
		intent.putExtra("isBindTvQuide", isBindTvQuide);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// Actionbar
	private FadingActionBarHelper helper;
	private boolean isShowProgressDialog = false;
	private boolean isShareBtnUnEnable = false;

    private boolean isBindTvQuide = false;

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    /**
     * Builds the fading-header layout, overlays the print button, reads the album extras, prepares
     * the empty-state views and the grid, and registers the refresh receiver and the upload
     * listener. Loading the data waits for onResume.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display width sizes the fading header here and, further down, the grid columns.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		helper = new FadingActionBarHelper().actionBarBackground(R.drawable.kb_bg_actionbar).width(width)
				.headerLayout(R.layout.header).contentLayout(R.layout.kb_photos_of_album);
		View root = helper.createView(this);
		setContentView(root);

        // The print-button layout is added over the root only when the root is a ViewGroup.
        // mPrintButton is used right afterwards, so the helper's root must be one.
        if(root instanceof ViewGroup){
            ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.kb_btn_print, null);
            mPrintButton = (RelativeLayout) v.findViewById(R.id.rl_print_cotainer);
            mPrintCount = (TextView) v.findViewById(R.id.tv_print_count);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) root).addView(v, lp);
        }

        // Opens the print list with whatever is already queued for printing.
        mPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PhotosOfAlbum.this, PrintListActivity.class);
                startActivity(i);
            }
        });

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Intent it = getIntent();
		albumName = it.getStringExtra("albumName");
		// Missing extras default to -1 for the id and the count; the check further down treats -1
		// as invalid.
		albumId = it.getLongExtra("albumId", -1);
		albumCount = it.getIntExtra("albumCount", -1);
		albumIsShare = it.getIntExtra("albumIsShare", 0);
		userid = it.getStringExtra("userid");
		// The last sync time is stored per album, under the album id converted to a string.
		lastTime = preferences.getLong(String.valueOf(albumId), 0);
		albumShareKey = it.getStringExtra("albumShareKey");
		tvNote = it.getStringExtra("tvNote");
        isBindTvQuide = it.getBooleanExtra("isBindTvQuide", false);

		allSelectFileMap = new HashMap<Integer, PhotoInfo>();

		// albumIsShare 0 hides the link-share banner; any other value shows it.
		if(albumIsShare == 0){ //未分享
			UiUtilities.setVisibilitySafe(this, R.id.kb_photo_album_outside_share_ll, View.GONE);
		}else{ //已分享
			UiUtilities.setVisibilitySafe(this, R.id.kb_photo_album_outside_share_ll, View.VISIBLE);
		}
		// userid "0" hides the TV-share banner. Any other value shows it, with tvNote inserted
		// into the text.
		if("0".equals(userid)){ //未发到电视
			UiUtilities.setVisibilitySafe(this, R.id.kb_photo_album_tv_share_ll, View.GONE);
		}
		else{ //已发到电视
			UiUtilities.setVisibilitySafe(this, R.id.kb_photo_album_tv_share_ll, View.VISIBLE);
			UiUtilities.setText(this, R.id.kb_photo_album_tv_share_tv, this.getString(R.string.photo_album_tv_share, tvNote));
		}
		UiUtilities.getView(this, R.id.kb_photo_album_tv_share_ll).setOnClickListener(this);
		UiUtilities.getView(this, R.id.kb_photo_album_outside_share_ll).setOnClickListener(this);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.kb_photos_of_album_title);

        mFileIconHelper = FileIconHelper.getInstance();
        photoCover = (ImageView) UiUtilities.getView(this, R.id.kb_photo_album_cover);
        // The default cover comes from the shared LRU cache. On a miss it is decoded at half the
        // screen width; if decoding returns null, the cache is cleared to free memory and the
        // decode is tried once more before the result is cached.
        Bitmap albumGridDefaultImage = LruBitmapCache.getInstance().get("albumGridDefaultImage", 0, 0);
        if(albumGridDefaultImage == null){
            albumGridDefaultImage = Common.decodeResources(getResources(),
                    R.drawable.kb_album_grid_image,
                    Nornevik.getInstance().getScreentWidth()/2);
            if(albumGridDefaultImage == null){
                LruBitmapCache.getInstance().clean();

                albumGridDefaultImage = Common.decodeResources(getResources(),
                        R.drawable.kb_album_grid_image,
                        Nornevik.getInstance().getScreentWidth()/2);
            }
        }
        if (albumGridDefaultImage != null) {
            LruBitmapCache.getInstance().put("albumGridDefaultImage", albumGridDefaultImage);
            photoCover.setImageBitmap(albumGridDefaultImage);
        }

		// The adapter's bindView reads albumsMap, so the map must exist before the grid binds.
		if (albumsMap == null) {
			albumsMap = new HashMap<Integer, PhotoInfo>();
		}
        // Other screens broadcast ACTION_REFRESH to mark this screen stale. The receiver is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AlbumsGrid.ACTION_REFRESH);
        registerReceiver(mReceiver, intentFilter);
		// Without a name, an id or a count there is nothing to show, so the screen is finished.
		if (albumName == null || albumId == -1 || albumCount == -1) {
			finish(false);
		}

		mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
		mEmpty_icon = (ImageView) UiUtilities.getView(this, R.id.empty_icon);
		// The empty-album icon follows the same cache pattern as the cover: decode at 208 dp,
		// retry once after clearing the cache, then cache and show it.
		Bitmap sImg = LruBitmapCache.getInstance().get("nullimage", 0, 0);
		if (sImg == null) {
			sImg = com.nornevik.android.library.legacy.util.Common.decodeResources(getResources(), R.drawable.kb_ic_no_album,
					com.nornevik.android.library.legacy.util.Common.dip2px(PhotosOfAlbum.this, 208));

			if (sImg == null) {
				LruBitmapCache.getInstance().clean();
				sImg = com.nornevik.android.library.legacy.util.Common.decodeResources(getResources(), R.drawable.kb_ic_no_album,
						com.nornevik.android.library.legacy.util.Common.dip2px(PhotosOfAlbum.this, 208));
			}
		}
		if (sImg != null) {
			LruBitmapCache.getInstance().put("nullimage", sImg);
			mEmpty_icon.setImageBitmap(sImg);
		}
		mEmpty_hint = (TextView) UiUtilities.getView(this, R.id.empty_hint_empty);
		mEmpty_left = (ImageView) UiUtilities.getView(mEmpty_view, R.id.iv_align_parent_right_arrow);
		mEmpty_left.setVisibility(View.GONE);
		mEmpty_right = (ImageView) UiUtilities.getView(mEmpty_view, R.id.iv_right_arrow);
		mEmpty_right.setVisibility(View.GONE);
        mVDel = UiUtilities.getView(this, R.id.rl_delete);
        mVDel.setVisibility(View.GONE);
		mEmpty_icon.setVisibility(View.GONE);
		mEmpty_view.setVisibility(View.VISIBLE);
		mEmpty_hint.setGravity(Gravity.CENTER_HORIZONTAL);
		// The hint is styled in two parts. Characters 0 to 8 get 16 dp text in the first color,
		// and the rest get 14 dp in the second color. The string resource must be at least eight
		// characters long, or setSpan throws.
		String noPhotos = getResources().getString(R.string.no_photos_alert);
		Spannable span = new SpannableString(noPhotos);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
		span.setSpan(ass, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.kb_color_waitingfor_albums));
		span.setSpan(fcs, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(14, true);
		span.setSpan(ass2, 8, noPhotos.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(R.color.kb_color_waitingfor_albums_2line));
		span.setSpan(fcs2, 8, noPhotos.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mEmpty_hint.setText(span);

		mLayoutInflater = LayoutInflater.from(this);
		sUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		mTitle = (TextView) UiUtilities.getView(this, R.id.tv_photos_title);
		mSelectPhotos = (ImageView) UiUtilities.getView(this, R.id.btn_photos_select);
		mAddPhotos = (ImageView) UiUtilities.getView(this, R.id.btn_add_photos);
		mSharePhotos = (ImageView) UiUtilities.getView(this, R.id.btn_share_photos_album);
		// Long clicks on the add and select buttons show hint toasts from onLongClick; the share
		// button has no long-click hint.
		mSharePhotos.setLongClickable(false);
		mAddPhotos.setOnLongClickListener(this);
		mSelectPhotos.setOnLongClickListener(this);

		// The first title is drawn through the handler, using the same format as later updates.
		mHandler.sendEmptyMessage(ACTION_TITLE);
		mSharePhotos.setOnClickListener(this);
		mSelectPhotos.setOnClickListener(this);
		mAddPhotos.setOnClickListener(this);
		// 布局设置
		mGridView = (KbGridView) UiUtilities.getView(this, android.R.id.custom);
		// A transparent selector hides the default highlight on pressed cells.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setEmptyView(mEmpty_view);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
        mGridView.setHasScrollBar(false);
        // Three columns when getScreenOrientation() returns true and four otherwise, each an equal
        // share of the display width. For example, a 1080 px display gives 360 px or 270 px
        // columns.
        mGridView.setNumColumns(getScreenOrientation() ? 3 : 4);
        mGridView.setColumnWidth(getScreenOrientation() ? (width/3) : (width/4));

        mPhotoOfAlbumGridCursorAdapter = new PhotosOfAlbumsAdapter(this);
        mGridView.setAdapter(mPhotoOfAlbumGridCursorAdapter);

		// A single callback instance is kept so that onResume and onPause add and remove the same
		// listener object.
		if (getPhotosCallBack == null) {
			getPhotosCallBack = new GetPhotosCallBack();
		}
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
        // The spinner shown by setGridShown(false) while loading; isLoading also checks whether it
        // is visible.
        mProgressView = UiUtil.getView(this, R.id.customProgressBar);
		mbind_tv_guide = UiUtilities.getView(this, R.id.bind_tv_new_album);
		UiUtilities.getView(this, R.id.bind_tv_new_album_ll).setOnClickListener(this);
		// 首次进入绑定设备提醒
		if (isBindTvQuide) {
			// The TV-binding guide shows only when the caller asks for it. Any options-menu action
			// or a tap on the banner hides it again.
			mbind_tv_guide.setVisibility(View.VISIBLE);
			UiUtilities.setText(this, R.id.bind_tv_new_album_text, getString(R.string.bind_tv_new_album_text_desc, tvNote));
		}

        // Registered with the upload singleton for the whole life of the activity and removed in
        // onDestroy.
        mUploadTaskCallback = new UploadTaskCallback();
		UploadTask.getInstance().addListener(mUploadTaskCallback);
	}

	/**
	 * Marks the request as coming from this screen, then reads the albums from the local store.
	 * With download true the task then asks the server for the album list; that callback ends in a
	 * GetAlbumsTask(false), which applies this album's row.
	 */
	private void getAlbumsData(boolean download) {
		isGetAlbumsCallBack = true;
		GetAlbumsTask getAlbumsTask = new GetAlbumsTask(download);
		getAlbumsTask.execute();
	}

	/**
	 * Turns every row of an album cursor into an AlbumInfo and closes the cursor. A null cursor
	 * gives null, and an empty cursor gives an empty list.
	 */
	private ArrayList<AlbumInfo> converCursorToList(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ArrayList<AlbumInfo> slist = new ArrayList<AlbumInfo>();
		if (PhotosOfAlbum.this == null) {
			cursor.close();
			return null;
		}
		if (cursor.moveToFirst()) {
			do {
				NornevikContent.AlbumsPic album = new NornevikContent.AlbumsPic().restore(cursor);
				AlbumInfo info = AlbumInfo.getAlbumInfo(album);
				slist.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return slist;
	}

	/**
	 * Share state taken from the extras and refreshed by GetAlbumsTask(false) and the share
	 * callbacks. Throughout the view code, userid "0" means no TV share and albumIsShare 0 means
	 * no link share.
	 */
	private int albumIsShare;
	private String albumShareKey;
	private String tvNote;
	private String userid;

	/**
	 * Adds every action. The ids double as positions, which onPrepareOptionsMenu relies on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, PHOTOS_OF_ALBUM_MENU_ADD_PHOTOS, 0, getString(R.string.photo_album_menu_add_photo))
                .setIcon(R.drawable.kb_menu_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, PHOTOS_OF_ALBUM_MENU_OUTLINK_SHARE, 1, getString(R.string.photo_album_by_outside_share))
				.setIcon(R.drawable.kb_ic_share_imageview).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, PHOTOS_OF_ALBUM_MENU_EDIT, 2, getString(R.string.photo_album_menu_edit))
                .setIcon(R.drawable.kb_kanboxlist_actionbar_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, PHOTOS_OF_ALBUM_MENU_DOWNLOAD_ALL, 3, getString(R.string.download_album)).setIcon(R.drawable.kb_ic_download)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(0, PHOTOS_OF_ALBUM_MENU_TV_SHARE, 4, getString(R.string.share_to_tv))
                .setIcon(R.drawable.kb_share_albums_to_tv_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, PHOTOS_OF_ALBUM_MENU_TV_UNSHARE, 5, getString(R.string.remove_album_share_tv))
                .setIcon(R.drawable.kb_ic_clear_text_normal).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, PHOTOS_OF_ALBUM_MENU_PRINT, 6, getString(R.string.photo_album_menu_print_album))
                .setIcon(R.drawable.kb_ic_rename_normal).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, PHOTOS_OF_ALBUM_MENU_DELETE, 7, getString(R.string.photo_album_menu_delete_album))
				.setIcon(R.drawable.kb_ic_actionbar_delete_normal).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, PHOTOS_OF_ALBUM_MENU_OUTLINK_UNSHARE, 8, getString(R.string.tab_cancel_share_photos_album))
				.setIcon(R.drawable.kb_ic_messagelist_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, PHOTOS_OF_ALBUM_MENU_RENAME, 9, getString(R.string.operation_rename))
                .setIcon(R.drawable.kb_ic_rename_normal).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	/**
	 * Runs again after refreshHeadView calls invalidateOptionsMenu. Without a TV share, the TV
	 * item reads share-to-TV and the remove item is hidden; with one, the item reads
	 * share-to-another-TV and remove is shown. The link-unshare item shows only while albumIsShare
	 * is nonzero.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if ("0".equals(userid)) {
			menu.getItem(PHOTOS_OF_ALBUM_MENU_TV_SHARE).setTitle(R.string.share_to_tv);
			menu.getItem(PHOTOS_OF_ALBUM_MENU_TV_UNSHARE).setVisible(false);
		}else{
            menu.getItem(PHOTOS_OF_ALBUM_MENU_TV_SHARE).setTitle(R.string.share_to_else_tv);
            menu.getItem(PHOTOS_OF_ALBUM_MENU_TV_UNSHARE).setVisible(true);
		}

		if (albumIsShare != 0) {
			menu.getItem(PHOTOS_OF_ALBUM_MENU_OUTLINK_UNSHARE).setVisible(true);
		} else {
			menu.getItem(PHOTOS_OF_ALBUM_MENU_OUTLINK_UNSHARE).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Restores a fully opaque action bar before leaving, so the faded alpha does not carry
		// over to the next screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			helper.initActionBar(this, 255, true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		// Any menu action dismisses the TV guide banner.
		mbind_tv_guide.setVisibility(View.GONE);
		switch (item.getItemId()) {
		case PHOTOS_OF_ALBUM_MENU_ADD_PHOTOS:
            // Opens the local picker aimed at this album, by id and name.
            Intent intent = UploadLocalAlbumToAlbum.actionUploadLocalAlbumToAlbum(this, albumId, albumName, false);
            startActivity(intent);
            break;
        case PHOTOS_OF_ALBUM_MENU_OUTLINK_SHARE:
            // Link sharing and edit mode need albumCount above zero; otherwise only a no-photos
            // toast is shown.
            if (albumCount > 0) {
                showSharePhotosAlbumDialog();
            } else {
                showToast(R.string.toast_no_photos_alert);
            }
            break;
        case PHOTOS_OF_ALBUM_MENU_EDIT:
            if (albumCount == 0) {
                showToast(R.string.toast_no_photos_alert);
            } else {
                setEdit(true);
            }
            break;
        case PHOTOS_OF_ALBUM_MENU_DOWNLOAD_ALL:
            // Download-all builds a FileModel for every row of the current cursor. It refuses
            // while loading or uploading (see isLoading) and refuses an empty list.
            final List<FileModel> list = mPhotoOfAlbumGridCursorAdapter.getAllItemsInFileModelList();
            if (isLoading()) {
                showToast(R.string.download_when_images_loading);
            } else if ((list == null || list.isEmpty())) {
                showToast(R.string.no_download_images);
            } else {
                downloadPics(list);
            }
            break;
        case PHOTOS_OF_ALBUM_MENU_TV_SHARE:
            actionShareToTV();
            break;
        case PHOTOS_OF_ALBUM_MENU_TV_UNSHARE:
            removeAlbumShare();
            break;
        case PHOTOS_OF_ALBUM_MENU_PRINT:
            // Printing is blocked while an upload runs. A non-null mPrintAllPhotosTask means a
            // print-all run is still pending, so a second tap starts nothing.
            if (mIsUploading) {
                showToast(R.string.print_album_photo_uploading_toast_msg);
                break;
            }
            if (albumCount > 0) {
                if (mPrintAllPhotosTask == null) {
                    mPrintAllPhotosTask = new SavePrintPhotosTask(true);
                    showProgressDialog();
                    mPrintAllPhotosTask.execute();
                }
            } else {
                showToast(R.string.toast_no_photos_alert);
            }
            break;
        case PHOTOS_OF_ALBUM_MENU_DELETE:
            showDialog(DIALOG_DELETE_ALBUM);
            break;
        case PHOTOS_OF_ALBUM_MENU_OUTLINK_UNSHARE:
            showDialog(DIALOG_CANCLE_SHARE_ALBUM);
            break;
        case PHOTOS_OF_ALBUM_MENU_RENAME:
            showDialog(DIALOG_RENAME_ALBUM);
            break;
        // Up navigation resets the action-bar alpha in the same way as the back key.
        case android.R.id.home:
            helper.initActionBar(this, 255, true);
            value = super.onOptionsItemSelected(item);
            break;
        default:
            value = super.onOptionsItemSelected(item);
            break;
		}
		return value;
	}

    /**
     * Non-null while a print task is pending. Print-all clears its own field in onPostExecute, and
     * onDestroy cancels both tasks.
     */
    private SavePrintPhotosTask mPrintAllPhotosTask;

    private SavePrintPhotosTask mPrintSelectedPhotosTask;

	/**
	 * Overflow popup opened by the select button. Every handler for its items dismisses it first.
	 */
	private PopupWindow mSelectPop;

	private int shareTpye;

	ResolveInfo resolveInfo;

	private boolean isCopyShareLink = false;

	/**
	 * Target index, file index and filtered target list from the share dialog. They are held until
	 * shareAlbumCallBack confirms the link exists and passes them to onPrepareLinkFinished.
	 */
	private int mDialogWhich;

	private int mDialogSelectedFileIndex;

	private List<ResolveInfo> mDialogAfterFilter;

    /**
     * True from uploadStarted until uploadTaskDone. It blocks printing and makes isLoading true.
     */
    private boolean mIsUploading = false;

    private PhotosSelectCallBack mPhotosSelectCallBack;

    /**
     * Snapshot of the current upload, written by UploadTaskCallback and resumeUploadProgress and
     * read during bindView. Its task field decides which cell gets live progress.
     */
    private UploadProgress mUploadProgress = new UploadProgress();

	/**
	 * Saves the scroll positions, the edit flag, the name and both selection maps.
	 * KEY_DIALOG_FILES is written as null when there is no selection, so a restore never applies a
	 * stale add-photos selection.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoGridView != null)
			mDialogGridPosition = mPhotoGridView.getFirstVisiblePosition();
		outState.putInt(KEY_CURRENT_POSITION, mCurrentPosition);
		outState.putInt(KEY_DIALOG_GRID_POSITION, mDialogGridPosition);
		outState.putBoolean(KEY_IS_EDIT, mPhotoOfAlbumGridCursorAdapter.isEdit);
		outState.putString(KEY_ALBUM_NAME, albumName);
		// The selection maps are stored only when non-empty; otherwise onRestoreInstanceState
		// reads null for them.
		if (idCach != null && idCach.size() > 0) {
			outState.putSerializable(KEY_ID_CACH, idCach);
		}
		if (allSelectFileMap != null && allSelectFileMap.size() > 0) {
			outState.putSerializable(KEY_ALL_SELECT_FILE_MAP, allSelectFileMap);
		}
		if (mGridAdapter != null && mGridAdapter.getSelectionMap().size() > 0) {
			outState.putSerializable(KEY_DIALOG_FILES, mGridAdapter.getSelectionMap());
		} else {
			outState.putSerializable(KEY_DIALOG_FILES, null);
		}
	}

	/**
	 * Restores what onSaveInstanceState wrote. The add-photos selection goes into mSelectionMap
	 * for the next GetPhotosTask to apply, and edit mode is re-entered only if it was on.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
			mDialogGridPosition = savedInstanceState.getInt(KEY_DIALOG_GRID_POSITION);
			idCach = (HashMap<Integer, PhotoInfo>) savedInstanceState.getSerializable(KEY_ID_CACH);
			allSelectFileMap = (HashMap<Integer, PhotoInfo>) savedInstanceState.getSerializable(KEY_ALL_SELECT_FILE_MAP);
			mSelectionMap = (HashMap<Long, StickyGridHeadersSimpleArrayAdapter.FileInfo>) savedInstanceState.getSerializable(KEY_DIALOG_FILES);
			if (savedInstanceState.getBoolean(KEY_IS_EDIT)) {
				setEdit(savedInstanceState.getBoolean(KEY_IS_EDIT));
			}
			albumName = savedInstanceState.getString(KEY_ALBUM_NAME);
		}
	}

    /**
     * Leaves edit mode and closes the action mode. finishSelectionMode marks the close as not
     * user-driven, so onDestroyActionMode does not call back into this method.
     */
    private void onDeselectAll() {
        setEdit(false);
        if (isInSelectionMode()) {
            finishSelectionMode();
        }
    }

    /**
     * mClosedByUser must be cleared before finish(), because onDestroyActionMode checks it when
     * the mode ends and would otherwise call onDeselectAll again.
     */
    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            mPhotosSelectCallBack.mClosedByUser = false;
            mSelectionMode.finish();
        }
    }

    private boolean isInSelectionMode() {
        return mSelectionMode != null;
	}

	/**
	 * With downloadGroupList true, shows the spinner, hides the empty-state art, cancels any
	 * running load and asks the server after the local read. With false, it only reads the local
	 * merged cursor again and the grid stays visible. A new LoadGridPhotosTask is started in both
	 * cases.
	 */
	private void bindData(boolean downloadGroupList) {
		if (downloadGroupList) {
			setGridShown(false);
			mEmpty_hint.setVisibility(View.GONE);
			mEmpty_icon.setVisibility(View.GONE);
			mEmpty_right.setVisibility(View.GONE);

			AndroidUtils.cancelTask(mLoadGridTask, true);
		}
		mLoadGridTask = new LoadGridPhotosTask();
		AndroidUtils.executeAsyncTask(mLoadGridTask, downloadGroupList);
	}

	/**
	 * Asks the controller for this album's photos newer than lastTime; the answer arrives in
	 * getPhotoListCallBack.
	 */
	private void getPhotosOfAlbum() {
		NornevikController.getInstance().getPhotoList(sUserInfoPref.getUserInfo().getUid(),
				sUserInfoPref.getUserInfo().getSid(), albumId, lastTime);
	}

	/**
	 * The controller listener is added before any request is made, so results from bindData and
	 * getAlbumsData are received. EventBus registration pairs with the unregister in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        // Seeds mUploadProgress from the upload singleton, so cells show the current task's state
        // before the next upload callback arrives.
        resumeUploadProgress();
		NornevikController.getInstance().addListener(getPhotosCallBack);
		// refresh is true on the first resume or after an ACTION_REFRESH broadcast; only then does
		// a full reload with a server fetch start. The setGridShown(true) below is overridden by
		// bindData(true), which hides the grid again behind the spinner.
		if (refresh) {
			setGridShown(true);
			mEmpty_hint.setVisibility(View.GONE);
			mEmpty_icon.setVisibility(View.GONE);
			mEmpty_right.setVisibility(View.GONE);
			bindData(refresh);
		}

		getAlbumsData(true);
		// An empty album that is already shared to a TV shows the TV-share flag in the empty area.
		if (albumCount == 0) { // 专辑为空要显示已分配到电视
			if (!"0".equals(userid)) {
				UiUtilities.setVisibilitySafe(this, R.id.photos_of_album_empty_share_flag, View.VISIBLE);
				UiUtilities.setText(this, R.id.photos_of_album_empty_share_text, this.getString(R.string.photo_album_tv_share, tvNote));
			} else {
				UiUtilities.setVisibilitySafe(this, R.id.photos_of_album_empty_share_flag, View.GONE);
			}
        } else {
			UiUtilities.setVisibilitySafe(this, R.id.photos_of_album_empty_share_flag, View.GONE);
		}
        EventBus.getInstance().register(this);
        updatePrintPictureData();
    }

	/**
	 * Shows the cover header when the album has photos or pending uploads, restoring the bar alpha
	 * saved in onPause. Otherwise it hides the header, moves the empty view below a 48 dp bar and
	 * makes the bar opaque. It then refreshes the TV flag, the menu and the link banner from the
	 * current state.
	 */
	private void refreshHeadView(boolean isVisible) {
		if (isVisible || isUplaodTask) {
			UiUtilities.setVisibilitySafe(this, R.id.kb_fab__header_container, View.VISIBLE);
			UiUtilities.setVisibilitySafe(this, R.id.kb_fab__content_top_margin, View.VISIBLE);
			helper.initActionBar(this, newAlpha, !isVisible);
		} else {
			UiUtilities.setVisibilitySafe(this, R.id.kb_fab__header_container, View.GONE);
			UiUtilities.setVisibilitySafe(this, R.id.kb_fab__content_top_margin, View.GONE);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.topMargin =  com.nornevik.android.library.legacy.util.Common.dip2px(PhotosOfAlbum.this, 48);

			mEmpty_view.setLayoutParams(params);

			helper.initActionBar(this, 255, !isVisible);
		}

		if (albumCount == 0 && !"0".equals(userid) && !isUplaodTask) {
			UiUtilities.setVisibilitySafe(this, R.id.photos_of_album_empty_share_flag, View.VISIBLE);
			UiUtilities.setText(this, R.id.photos_of_album_empty_share_text, this.getString(R.string.photo_album_tv_share, tvNote));
		} else {
			UiUtilities.setVisibilitySafe(this, R.id.photos_of_album_empty_share_flag, View.GONE);
		}
		invalidateOptionsMenu();

		refreshOutLinkShareView(albumIsShare == 0 ? false : true);
	}

	private int newAlpha;

	/**
	 * Stops controller callbacks and EventBus events while the screen is hidden, and saves the
	 * header's current alpha for refreshHeadView.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		NornevikController.getInstance().removeListener(getPhotosCallBack);
		newAlpha = helper.getNewAlpha();

		// Drawables loaded from one resource share their state, so resetting the alpha here undoes
		// the fade on the shared action-bar background.
		Drawable mdDrawable = getResources().getDrawable(R.drawable.kb_bg_actionbar);

		mdDrawable.setAlpha(255);

		EventBus.getInstance().unregister(this);
	}

	/**
	 * Stops a running grid load and saves lastTime under the album id, so the next visit asks only
	 * for newer photos.
	 */
	@Override
	protected void onStop() {
		if (mLoadGridTask != null) {
			AndroidUtils.cancelTaskInterrupt(mLoadGridTask);
		}
		preferences.edit().putLong(String.valueOf(albumId), lastTime).commit();
		super.onStop();
	}

	/**
	 * Switches between the grid and the spinner; each is shown only while the other is hidden.
	 */
	private void setGridShown(boolean show) {
		if (show) {
            UiUtilities.setVisibilitySafe(mGridView, View.VISIBLE);
            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }
		} else {
            UiUtilities.setVisibilitySafe(mGridView, View.GONE);
            if (mProgressView != null) {
                mProgressView.setVisibility(View.VISIBLE);
            }
		}
	}

	/**
	 * Same switch for the add-photos dialog. The progress bar is looked up inside sView when it is
	 * first shown, so showing it depends on initAddPhotos having run.
	 */
	private void setAddGridShown(boolean show) {
		if (show) {
            UiUtilities.setVisibilitySafe(mPhotoGridView, View.VISIBLE);
			if (mAddProgressBar != null) {
				mAddProgressBar.setVisibility(View.GONE);
			}
		} else {
            UiUtilities.setVisibilitySafe(mPhotoGridView, View.GONE);
			if (sView != null) {
				mAddProgressBar = (ProgressBar) sView.findViewById(R.id.kb_progress);
				mAddProgressBar.setVisibility(View.VISIBLE);
				mAddProgressBar.setIndeterminate(true);
			}
		}
	}

	// 创建添加图片弹出的视图
	private void initAddPhotos() {
		// Builds a new add-photos view on each call. The add button starts disabled and grey until
		// something is selected. mPictures is emptied here and later filled by GetPhotosTask.
		sView = mLayoutInflater.inflate(R.layout.kb_add_photos_view, null);

		photoTitle = (TextView) UiUtilities.getView(sView, R.id.photoTitle);
		photoTitle.setText(R.string.add_photos_to_album);

		mBtnAdd = UiUtilities.getView(sView, R.id.photoAdd);
		mBtnAdd.setOnClickListener(this);
		mBtnAdd.setClickable(false);
		mTvAdd = (TextView) UiUtilities.getView(sView, R.id.tv_add_pics);
		mTvAdd.setTextColor(getResources().getColor(R.color.gray));
		mBack = UiUtilities.getView(sView, R.id.lin_back);
		mBack.setOnClickListener(this);
		mPhotoGridView = (StickyGridHeadersGridView) sView.findViewById(R.id.add_photos_grid);
		mPhotoGridView.setSelector(new ColorDrawable(0));
		((StickyGridHeadersGridView) mPhotoGridView).setStickyHeaderIsTranscluent(true);
		// Toggles the tapped picture, then updates the title and the add button. For example,
		// three selected gives the title followed by (3) and a white, clickable button; zero
		// selected gives the bare title and a grey, unclickable one.
		mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

				mGridAdapter.addSelectionItem(position, view);
				String sTitle = getResources().getString(R.string.add_photos_to_album);
				photoTitle.setText(mGridAdapter.getSelectedCount() == 0 ? sTitle : sTitle + "(" + mGridAdapter.getSelectedCount()
						+ ")");

				if (mGridAdapter.getSelectedCount() > 0) {
					mBtnAdd.setClickable(true);
					mTvAdd.setTextColor(getResources().getColor(R.color.white));
				} else {
					mBtnAdd.setClickable(false);
					mTvAdd.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		});

		mPhotoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		if (mPictures == null) {
			mPictures = new ArrayList<StickyGridHeadersSimpleArrayAdapter.FileInfo>();
		}

		// The grid width is 95% of the display minus dipTopx(this, 16). With a 1080 px display and
		// 48 px returned for the margin, that is 1026 - 48 = 978, giving 326 px columns at three
		// columns or 244 px at four.
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95)
				- com.nornevik.android.library.legacy.util.Common.dipTopx(this, 16);
		mGridAdapter = new StickyGridHeadersSimpleArrayAdapter(getApplicationContext(), mPictures, width,
				R.layout.kb_picture_stream_grid_header, R.layout.kb_picture_stream_grid_item, getScreenOrientation() ? (width / 3)
						: (width / 4));
		mGridAdapter.setActivity(this);

		mPhotoGridView.setNumColumns(getScreenOrientation() ? 3 : 4);
        mPhotoGridView.setColumnWidth(getScreenOrientation() ? (width/3) : (width/4));
		mPhotoGridView.setAdapter(mGridAdapter);

		mPictures.clear();
	}

	/**
	 * Appends one FileInfo per photo-stream row to mPictures, each marked type 3, then closes the
	 * cursor. A null cursor adds nothing.
	 */
	@SuppressLint("ParserError")
	private void initPictures(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			do {
				StickyGridHeadersSimpleArrayAdapter.FileInfo fileInfo = new StickyGridHeadersSimpleArrayAdapter.FileInfo();
				NornevikContent.AlbumsPic pic = new NornevikContent.AlbumsPic().restore(cursor);
				fileInfo.gcid = pic.gcid;
				fileInfo.dbId = pic.mId;
				fileInfo.displayTime = pic.displayTime;
				fileInfo.filePath = pic.path;
				fileInfo.fileSize = pic.picSize;
				fileInfo.fileName = pic.albumsName;
				fileInfo.hostId = pic.hostId;
				fileInfo.type = 3;
				mPictures.add(fileInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	private StickyGridHeadersSimpleArrayAdapter mGridAdapter;
	private ArrayList<StickyGridHeadersSimpleArrayAdapter.FileInfo> mPictures;

	/**
	 * Handles clicks from the header banners, the action-bar buttons, the overflow popup, the
	 * add-photos dialog and the action-mode title, all by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			// Back inside the add dialog only closes the dialog.
			if (dialogAddPhotos.isShowing())
				dialogAddPhotos.dismiss();
			break;
		// Each banner tap opens a two-item list. onCustomListDialogClick tells the two lists apart
		// by their title.
		case R.id.kb_photo_album_outside_share_ll: {
			ArrayList<String> outsideShareList = new ArrayList<String>();
			outsideShareList.add(getString(R.string.photo_album_copy_share_outlink));
			outsideShareList.add(getString(R.string.btn_cancel_share_photos_album));
			NornevikCustomListDialog outsideDialog = NornevikCustomListDialog.newInstance(getString(R.string.photo_album_outside_share), outsideShareList);
			outsideDialog.show(getSupportFragmentManager(), "outsideshare");
			break;
		}
		case R.id.kb_photo_album_tv_share_ll: {
			ArrayList<String> tvShareList = new ArrayList<String>();
			tvShareList.add(getString(R.string.share_to_else_tv));
			tvShareList.add(getString(R.string.btn_cancel_share_photos_album));
			NornevikCustomListDialog tvDialog = NornevikCustomListDialog.newInstance(getString(R.string.photo_album_tv_share, tvNote),
					tvShareList);
			tvDialog.show(getSupportFragmentManager(), "tvshare");
			break;
		}
		// The dialog is closed before the selection is checked. An empty selection only shows a
		// toast; otherwise the selected paths go to the controller, and addAlbumPhotoCallBack
		// reloads the grid.
		case R.id.photoAdd:
			if (dialogAddPhotos.isShowing())
				dialogAddPhotos.dismiss();
			ArrayList<String> paths = mGridAdapter.getSelectedFiles();
			if (paths.size() == 0) {
				showToast(R.string.msg_select_photos);
				return;
			}
			NornevikController.getInstance().addAlbumPhoto(sUserInfoPref.getUserInfo().getUid(),
					sUserInfoPref.getUserInfo().getSid(), albumId, paths);
			break;
		// Tapping the action-mode title opens the popup with the select-all and unselect-all
		// choices.
		case R.id.tv_title_selectedcount:
            showSelectedOptionPopupMenu(v);
			break;
		case R.id.btn_del_photos:
            showDialog(DIALOG_DELETE_PHOTOS);
			break;
		// Overflow-popup items follow; each one dismisses the popup first.
		case R.id.tv_select_photos:
			if (mSelectPop != null && mSelectPop.isShowing()) {
				mSelectPop.dismiss();
			}
            if (albumCount == 0) {
                showToast(R.string.toast_no_photos_alert);
            } else {
                setEdit(true);
            }
			break;
		case R.id.tv_rename_photos:
			if (mSelectPop != null && mSelectPop.isShowing()) {
				mSelectPop.dismiss();
			}
            showDialog(DIALOG_RENAME_ALBUM);
			break;
		case R.id.tv_delete_photos:
			if (mSelectPop != null && mSelectPop.isShowing()) {
				mSelectPop.dismiss();
			}
			showDialog(DIALOG_DELETE_ALBUM);
			break;
		case R.id.tv_cancel_share_photos_album:
			if (mSelectPop != null && mSelectPop.isShowing()) {
				mSelectPop.dismiss();
			}
			showDialog(DIALOG_CANCLE_SHARE_ALBUM);
			break;
		case R.id.share_to_tv:
			if (mSelectPop != null && mSelectPop.isShowing()) {
				mSelectPop.dismiss();
			}
            actionShareToTV();
			break;
		case R.id.remove_album_share:
			if (mSelectPop != null && mSelectPop.isShowing()) {
				mSelectPop.dismiss();
			}
			removeAlbumShare();
			break;
		case R.id.bind_tv_new_album_ll:
			mbind_tv_guide.setVisibility(View.GONE);
			break;
		case R.id.btn_share_photos_album:
			requestSharePhotosAlbum();
			break;
		case R.id.btn_photos_select:
            showSelectPop(v);
			break;
		// Old dialogs are removed first so that onCreateDialog builds a new one. initAddPhotos
		// must run before showDialog, so createAddPhotosDialog finds sView set and does not start
		// a second load. The spinner then shows while GetPhotosTask reads the photo stream.
		case R.id.btn_add_photos:
                    // 自定义的Dialog
                    removeAllDialog();
                    initAddPhotos();
                    showDialog(DIALOG_ADD_PHOTOS);
                    setAddGridShown(false);
                    GetPhotosTask getPhotosTask = new GetPhotosTask();
                    AndroidUtils.executeAsyncTask(getPhotosTask, true);
                    break;
		}
	}

    /**
     * Shows the selection popup anchored to the title; the chosen item comes back through
     * onMenuItemSelected.
     */
    private void showSelectedOptionPopupMenu(View anchorView) {
        MenuPopupHelper sNewHelper = new MenuPopupHelper(this, getMenu(R.menu.kanboxlist_menu_selected_file), anchorView);
        sNewHelper.setCallBack(this);
        sNewHelper.show();
    }

    /**
     * Inflates a menu resource into a detached MenuBuilder for the popup helper.
     */
    private MenuBuilder getMenu(int menuId) {
        MenuBuilder sMenu = new MenuBuilder(this);
        getSherlock().getMenuInflater().inflate(menuId, sMenu);
        return sMenu;
    }

    /**
     * Reached only from the action-mode title, so mPhotosSelectCallBack is set. Select-all copies
     * every row from allSelectFileMap into idCach, shows the count and enables the edit group.
     * Unselect-all empties idCach and disables the group. Both redraw the grid and return false.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_kanboxlist_select_all:
                // 勾选所有的item
                idCach.clear();
                idCach.putAll(allSelectFileMap);
                mPhotoOfAlbumGridCursorAdapter.notifyDataSetChanged();
                mPhotosSelectCallBack.mTvSelectCount.setVisibility(View.VISIBLE);
                mPhotosSelectCallBack.mTvUnSelectCount.setVisibility(View.GONE);
                String sTitleFormat = getResources().getString(R.string.title_album_selected_photos);
                mPhotosSelectCallBack.mTvSelectCount.setText(String.format(sTitleFormat, idCach.size()));
                mPhotosSelectCallBack.refreshMenu(idCach.entrySet().isEmpty() ? false : true);
                break;
            case R.id.menu_kanboxlist_unselect_all:
                // 取消勾选所有item
                if(idCach != null){
                    idCach.clear();
                    mPhotosSelectCallBack.mTvSelectCount.setVisibility(View.GONE);
                    mPhotosSelectCallBack.mTvUnSelectCount.setVisibility(View.VISIBLE);
                    mPhotosSelectCallBack.refreshMenu(false);
                }
                mPhotoOfAlbumGridCursorAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

	/**
	 * Shows progress and fetches the device list; getDevcListCallBack then chooses between the
	 * add-TV screen and the share-to-TV screen.
	 */
	private void actionShareToTV() {
		showProgressDialog();
		NornevikController.getInstance().getDevcList(mUserInfoPre.getUserInfo().getUid(), mUserInfoPre.getUserInfo().getSid());
	}

	/**
	 * Removes the TV share. removeAlbumCallBack then sets userid to "0" and hides the banner.
	 */
	private void removeAlbumShare() {
		this.showProgressDialog();
		NornevikController.getInstance().removeAlbum(sUserInfoPref.getUserInfo().getUid(),
				sUserInfoPref.getUserInfo().getSid(), albumId);
	}

	/**
	 * Estimates the popup width from the delete item's text as text size times (characters + 4).
	 * For example, 40 px text with 6 characters gives 400 px.
	 */
	private int getUserinfoPopWidth(View parent) {
		TextView sTextView = (TextView) UiUtilities.getView(parent, R.id.tv_delete_photos);
		int width = (int) (sTextView.getTextSize() * (sTextView.length() + 4));
		return width;
	}

	/**
	 * Places the popup against the right screen edge, just below the status bar and the action
	 * bar. x is the screen width minus the popup width, and y is the action-bar height plus the
	 * top of the visible frame.
	 */
	private void showSelectPop(View anchor) {
		View contentView = getSelectView();
		mSelectPop = new PopupWindow(contentView, getUserinfoPopWidth(contentView), ViewGroup.LayoutParams.WRAP_CONTENT);
		mSelectPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.kb_upload_top_title_bg));
		mSelectPop.setOutsideTouchable(true);
		mSelectPop.setFocusable(true);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int y = getSupportActionBar().getHeight() + statusBarHeight;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mSelectPop.showAtLocation(anchor, Gravity.NO_GRAVITY, dm.widthPixels - getUserinfoPopWidth(contentView), y);
	}

	/**
	 * Inflates the popup and wires its items. Remove-TV-share appears only when there is a TV
	 * share, and cancel-link-share only while albumIsShare is nonzero.
	 */
	private View getSelectView() {
		View sView = mLayoutInflater.inflate(R.layout.kb_photo_select_pop, null);
		UiUtilities.getView(sView, R.id.tv_select_photos).setOnClickListener(this);
		UiUtilities.getView(sView, R.id.tv_rename_photos).setOnClickListener(this);
		UiUtilities.getView(sView, R.id.tv_delete_photos).setOnClickListener(this);
		UiUtilities.getView(sView, R.id.share_to_tv).setOnClickListener(this);
		UiUtilities.getView(sView, R.id.share_to_tv).setVisibility(View.VISIBLE);
		if (!"0".equals(userid)) {
			UiUtilities.setText(sView, R.id.share_to_tv, this.getString(R.string.share_to_else_tv));
			UiUtilities.getView(sView, R.id.remove_album_share).setVisibility(View.VISIBLE);
			UiUtilities.getView(sView, R.id.remove_album_share).setOnClickListener(this);
		} else {
			UiUtilities.getView(sView, R.id.remove_album_share).setVisibility(View.GONE);
		}
		if (albumIsShare != 0) {
			UiUtilities.getView(sView, R.id.tv_cancel_share_photos_album).setVisibility(View.VISIBLE);
			UiUtilities.getView(sView, R.id.tv_cancel_share_photos_album).setOnClickListener(this);
		}
		return sView;
	}

    /**
     * Entering edit mode sets the adapter flag, starts or refreshes the action mode and makes sure
     * idCach exists. Leaving edit mode clears the selection. The grid is redrawn in both cases so
     * the checkboxes appear or disappear.
     */
    private void setEdit(boolean isEdit) {
        if (isEdit) {
            mPhotoOfAlbumGridCursorAdapter.setEdit(true);
            if (isInSelectionMode()) {
                mSelectionMode.invalidate();
            } else {
                mPhotosSelectCallBack = new PhotosSelectCallBack();
                startActionMode(mPhotosSelectCallBack);
            }
            if (idCach == null) {
                idCach = new HashMap<Integer, PhotoInfo>();
            }
        } else {
            mPhotoOfAlbumGridCursorAdapter.setEdit(false);
            if (idCach != null) {
                idCach.clear();
            }
        }
        mPhotoOfAlbumGridCursorAdapter.notifyDataSetChanged();
    }

	/**
	 * Add-photos selection restored from saved state; it is held until GetPhotosTask applies it
	 * once.
	 */
	private HashMap<Long, StickyGridHeadersSimpleArrayAdapter.FileInfo> mSelectionMap;
	/**
	 * Only taps on the main grid are handled. In edit mode a tap logs a statistics event and
	 * toggles selection. Otherwise, a row with a tstate column is an upload task and a row without
	 * one is a stored photo, which opens in the preview.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if (adapter.equals(mGridView)) {
            if (mPhotoOfAlbumGridCursorAdapter.isEdit()) {
				Statistics.getInstance().setEvent("E37");
				Statistics.getInstance().setHappened_at(System.currentTimeMillis());
				Statistics.getInstance().asyncPostTrackData();
				gridSelected(position, view);
			} else {
				Cursor cursor = (Cursor) mPhotoOfAlbumGridCursorAdapter.getItem(position);
				if (cursor.getColumnIndex("tstate") != -1) {
					UploadTaskInfo mTaskInfo = mPhotoOfAlbumGridCursorAdapter.getUploadTaskInfoItem(position);
					// For task status 2 or 3, and only when the network check passes, all of this
					// album's tasks with tstate 1 to 3 are resumed and the grid is read again.
					// Other statuses do nothing.
					if ((mTaskInfo.mstatus > 1 && mTaskInfo.mstatus < 4)&&Common.checkNetWorkStateWithToast(PhotosOfAlbum.this)) {
						new BatchOperateOngoingTask().execute(PhotosOfAlbum.TYPE_ONGOING);
                        sendDataChange();
					}
				} else {
					NornevikContent.AlbumsPic pic = new NornevikContent.AlbumsPic().restore(cursor);
					if(pic != null){
						PhotoInfo info = PhotoInfo.getPhotoInfo(pic);
						ImagePreview.actionImagePreviewByAlbums(PhotosOfAlbum.this, albumId, info.filePath, albumName);
					}
				}
			}

		}
	}

	/**
	 * Loads this album's upload tasks with ttype 1 and tstate from 1 to 3, oldest first, and asks
	 * the service to pause, remove or resume them according to type. Nothing happens when the
	 * service manager returns no service. BatchOperateOngoingTask runs it on a worker thread.
	 */
	private void taskAllOngoingOperate(int type) {
		ArrayList<NornevikContent.Task> list;
		Cursor sUplaodTask = getContentResolver().query(NornevikContent.Task.CONTENT_URI, NornevikContent.Task.CONTENT_PROJECTION,
				"ttype = ? AND tstate < ? AND tstate > ? AND album_id = ? ",
                new String[] { String.valueOf(1), String.valueOf(4), String.valueOf(0),
                        String.valueOf(albumId) }, "create_time asc");
		list = CursorToTaskList(sUplaodTask);
		switch (type) {
		case PhotosOfAlbum.TYPE_PAUSE:
			if (NornevikServiceManager.getInstance().getNornevikService() != null)
				NornevikServiceManager.getInstance().getNornevikService().pauseUploadTask(list);
			break;
		case PhotosOfAlbum.TYPE_CANCEL:
			if (NornevikServiceManager.getInstance().getNornevikService() != null)
				NornevikServiceManager.getInstance().getNornevikService().removeUploadTask(list);
			break;
		case PhotosOfAlbum.TYPE_ONGOING:
			if (NornevikServiceManager.getInstance().getNornevikService() != null)
				NornevikServiceManager.getInstance().getNornevikService().resumeUploadTask(list);
			break;
		}
	}

	/**
	 * Toggles the tapped cell. If idCach holds the position, it is removed and unchecked;
	 * otherwise the PhotoInfo that bindView stored as the checkbox tag is added. The method then
	 * makes sure the action mode exists and enables the edit actions only when something is
	 * selected.
	 */
	private void gridSelected(int position, View view) {
		if (idCach != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (idCach.containsKey(position)) {
				idCach.remove(position);
				holder.select.setChecked(false);
			} else {
				PhotoInfo info = (PhotoInfo) holder.select.getTag();
				idCach.put(position, info);
				holder.select.setChecked(true);
			}
		}
		if (isInSelectionMode()) {
			mSelectionMode.invalidate();
		} else {
			mPhotosSelectCallBack = new PhotosSelectCallBack();
			startActionMode(mPhotosSelectCallBack);
		}
		mPhotosSelectCallBack.refreshMenu(idCach.entrySet().isEmpty() ? false : true);
	}

	// 创建多种类型的对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed-dialog factory. Each builder also stores its dialog in a field, which
		// onClick(DialogInterface, int) compares against to know which dialog was answered.
		// Unknown ids give null.
		Dialog dialog;
		switch (id) {
		case DIALOG_RENAME_ALBUM:
			dialog = createRenameAlbumDialog();
			break;
		case DIALOG_DELETE_ALBUM:
			dialog = createDeleteAlbumDialog();
			break;
		case DIALOG_DELETE_PHOTOS:
			dialog = createDeletePhotosDialog();
			break;
		case DIALOG_ADD_PHOTOS:
			dialog = createAddPhotosDialog();
			break;
		case DIALOG_CANCLE_SHARE_ALBUM:
			dialog = createCancelSharePhotosAlbum();
			break;
		case DIALOG_FORBIDDEN_SHARE_ALBUM:
			dialog = createForbiddenSharePhotosAlbum();
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private Dialog dialogDeleteAlbum;

	/**
	 * Delete-album confirmation; its positive button leads to delAlbum in onClick.
	 */
	private Dialog createDeleteAlbumDialog() {

		dialogDeleteAlbum = new NornevikAlertDialogBuilder(this).setTitle(R.string.tab_delete_photos).setMessage(R.string.album_delete_alert).setNegativeButton(R.string.btn_cancel, this)
				.setPositiveButton(R.string.task_delete, this).create();
		return dialogDeleteAlbum;
	}
    private Dialog dialogDeletePhotos;

    /**
     * Delete-photos confirmation. Characters from index 16 to the end of the message are
     * recolored, so the string must have at least 16 characters.
     */
    private Dialog createDeletePhotosDialog() {
        String msg = getResources().getString(R.string.photos_delete_alert);
        Spannable span = new SpannableString(msg);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(
                R.color.kb_color_del_pics_alert));
        span.setSpan(fcs, 16, msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        dialogDeletePhotos = new NornevikAlertDialogBuilder(this).setTitle(R.string.delete_photos).setMessageSpan(span)
                .setNegativeButton(R.string.btn_cancel, this)
                .setPositiveButton(R.string.btn_delete_photos, this).create();
        return dialogDeletePhotos;
    }

	private Dialog dialogRenameAlbum;

	/**
	 * Rename dialog, prefilled with the current name. The cursor goes to the end of the name, or
	 * to the trimmed length when that is shorter; for example, "Trip " puts it at 4. The keyboard
	 * is forced visible.
	 */
	private Dialog createRenameAlbumDialog() {
		View sView = LayoutInflater.from(this).inflate(R.layout.kb_rename_album_cotent, null);
		mNewName = (EditText) UiUtilities.getView(sView, R.id.et_newname_content);
		mNewName.setText(albumName);
		if (albumName.length() <= mNewName.getText().toString().trim().length()) {
			mNewName.setSelection(albumName.length());
		} else {
			mNewName.setSelection(mNewName.getText().toString().trim().length());
		}
		dialogRenameAlbum = new NornevikAlertDialogBuilder(this).setTitle(R.string.tab_rename_photos).setView(sView)
				.setNegativeButton(R.string.btn_cancel, this).setPositiveButton(R.string.btn_ok, this).create();
		requestInputMethod(dialogRenameAlbum);
		return dialogRenameAlbum;
	}

	/**
	 * Asks for the soft keyboard to be always visible and resizes the window around it.
	 */
	private void requestInputMethod(Dialog dialog) {
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	// Add photos to album
	private Dialog createAddPhotosDialog() {
		// 设置窗口大小
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// If the dialog is rebuilt without going through the add button, for example after
		// recreation, sView is null, so the view is built and loaded here.
		if (sView == null) {
			initAddPhotos();
			setAddGridShown(false);
			new GetPhotosTask().execute(true);
		}
		dialogAddPhotos = new NornevikAlertDialogBuilder(this).setView(sView).setAttributes(d).create();
		return dialogAddPhotos;
	}

	private Dialog dialogCancelSharePhotosAlbum;

	/**
	 * The title formats the album name into the string resource. The positive button leads to
	 * cancleAlbumShareAlbum with albumShareKey.
	 */
	private Dialog createCancelSharePhotosAlbum() {
		String msg = getResources().getString(R.string.cancle_share_photos_album__alert);
		String sTitle = getResources().getString(R.string.cancel_share_photos_album);
		dialogCancelSharePhotosAlbum = new NornevikAlertDialogBuilder(this).setTitle(String.format(sTitle, albumName)).setMessageSpan(msg)
				.setNegativeButton(R.string.btn_cancel, this).setPositiveButton(R.string.btn_cancel_share_photos_album, this)
				.create();
		return dialogCancelSharePhotosAlbum;
	}

	private Dialog dialogForbiddenSharePhotosAlbum;

	/**
	 * The message depends on forbiddenType from the last share response: 1 gives the first alert
	 * and any other value gives the second. The dialog has only a positive button.
	 */
	private Dialog createForbiddenSharePhotosAlbum() {
		String msg;
		if (1 == forbiddenType) {
			msg = getResources().getString(R.string.forbidden_share_photos_album__alert_1);

		} else
			msg = getResources().getString(R.string.forbidden_share_photos_album__alert_2);
		dialogForbiddenSharePhotosAlbum = new NornevikAlertDialogBuilder(this).setTitle(R.string.forbidden_share_photos_album)
				.setMessageSpan(msg).setPositiveButton(R.string.kb_select_dir_for_auto_upload_to_here, this).create();
		return dialogForbiddenSharePhotosAlbum;
	}

	/**
	 * Starts a link-share request. The key listener lets back dismiss the progress dialog while
	 * waiting. The result arrives in shareAlbumCallBack, which either copies the link or continues
	 * with the stored share-dialog choice.
	 */
	private void requestSharePhotosAlbum() {
		showProgressDialog();
		isShowProgressDialog = true;
		setmOnKeyListener(new DialogOnKeyListener());
		NornevikController.getInstance().shareAlbum(sUserInfoPref.getUserInfo().getUid(), sUserInfoPref.getUserInfo().getSid(),
				albumId);
	}

	/**
	 * Share chooser; the user's choice comes back through onShareDialogClick.
	 */
	private void showSharePhotosAlbumDialog() {
		ShareDialogFragment sFragment = ShareDialogFragment.newInstance(getString(R.string.operation_share_album), getResources()
				.getString(R.string.operation_copy_link), "share", 0);
		sFragment.show(getSupportFragmentManager(), "shareDialog");
	}

	/**
	 * Controller listener. UI work is posted with runOnUiThread so it runs on the main thread
	 * whatever thread the controller calls from. A progress of 100 marks completion, and a
	 * non-null result marks failure.
	 */
	class GetPhotosCallBack extends NornevikListener {
		/**
		 * A finished download reads the local cursor again without another fetch. A failure shows
		 * the grid and an error toast. In every case refresh becomes false, so the next onResume
		 * does not reload.
		 */
		public void getPhotoListCallBack(final com.nornevik.android.library.legacy.exception.MessagingException result,
				final int progress, final boolean update) {
			super.getPhotoListCallBack(result, progress, update);
			if (result == null) {
				if (progress == 100) {
					runOnUiThread(new Runnable() {
						public void run() {
							bindData(false);
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						setGridShown(true);
						showToast(R.string.load_pics_error);
					}
				});
			}
			refresh = false;
		};

        /**
         * Chooses the TV screen. No devices, or a single device whose userid matches this album's,
         * opens the add-TV screen; otherwise the share-to-TV picker opens. A progress of 0 is
         * ignored.
         */
        @Override
		public void getDevcListCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress,
				final Devc devc) {
			if (result == null) {
				if (progress != 0) {
					final Devc mDevc = devc;
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
							if (mDevc.getDevcList().size() == 0) {
								AddNewTVActivity.actionAddNewTV(PhotosOfAlbum.this, String.valueOf(albumId), userid, true);
							} else {
								if (mDevc.getDevcList().size() == 1 && userid.equals(mDevc.getDevcList().get(0).getUserid())) {
									AddNewTVActivity.actionAddNewTV(PhotosOfAlbum.this, String.valueOf(albumId), userid, true);
								} else {
									ShareToTVActivity.actionShareToTV(PhotosOfAlbum.this, String.valueOf(albumId), userid, tvNote);
								}
							}
						}
					});

				}
			} else {
				dismissProgressDialog();
				showToast(R.string.get_devc_list_fail);
			}
		}

		/**
		 * On success with update true, a pending request from this screen is answered by
		 * GetAlbumsTask(false), which reads the fresh local album row. Success without update only
		 * clears the flag. On failure the same task still runs from local data, followed by an
		 * error toast.
		 */
		public void getAlbumListCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress,
				final boolean update, boolean notice) {
			super.getAlbumListCallBack(result, progress, update, notice);
			if (result == null) {
				if (progress == 100) {
					if (update) {

						if (isGetAlbumsCallBack) {
							isGetAlbumsCallBack = false;
							GetAlbumsTask getAlbumsTask = new GetAlbumsTask(false);
							getAlbumsTask.execute();
						}
					}

					isGetAlbumsCallBack = false;
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						if (isGetAlbumsCallBack) {
							GetAlbumsTask getAlbumsTask = new GetAlbumsTask(false);
							getAlbumsTask.execute();
						}
						showToast(R.string.load_pics_error);
						isGetAlbumsCallBack = false;
					}
				});
			}
		}

		/**
		 * After photos are deleted: leave edit mode, notify other screens, reload with a server
		 * fetch and refresh the album metadata.
		 */
		@Override
		public void delAlbumPhotoCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress) {
			super.delAlbumPhotoCallBack(result, progress);
			if (result == null) {
				if (progress == 100) {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
							onDeselectAll();
							sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
							bindData(true);
							getAlbumsData(true);
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						showToast(R.string.message_operate_fail);
					}
				});
			}
		}

		/**
		 * On success, tempName becomes albumName and the title is redrawn as name or name(count).
		 * ACTION_READDB tells the album list to read its data again.
		 */
		@Override
		public void reNameAlbumCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress) {
			super.reNameAlbumCallBack(result, progress);
			if (result == null) {
				if (progress == 100) {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
							showToast(R.string.rename_album_success);
							sendBroadcast(new Intent(AlbumsGrid.ACTION_READDB));
							albumName = tempName;
							UiUtilities.setText(mTitle, albumCount==0? albumName: albumName + "("+ albumCount +")");
							tempName = null;
						}
					});
				}
			} else {
				dismissProgressDialog();
				showToast(R.string.rename_album_fail);
			}
		};

		/**
		 * Once the album is deleted, the screen finishes and all of this album's unfinished
		 * uploads are cancelled in the background.
		 */
		@Override
		public void delAlbumCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress) {
			super.delAlbumCallBack(result, progress);
			if (result == null) {
				if (progress == 100) {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
							showToast(R.string.del_album_success);
							sendBroadcast(new Intent(AlbumsGrid.ACTION_READDB));
							finish();
							new BatchOperateTask().execute(PhotosOfAlbum.TYPE_CANCEL);
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						showToast(R.string.message_operate_fail);
					}
				});
			}
		};

		/**
		 * Once the TV share is removed, the banner is hidden, userid is set to "0" so menus and
		 * views treat the album as not shared to a TV, and the empty-area flag is hidden.
		 */
		@Override
		public void removeAlbumCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress) {
			super.removeAlbumCallBack(result, progress);
			if (result == null) {
				if (progress == 100) {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
							refreshTVShareView(false);
							showToast(R.string.message_operate_ok);
							userid = "0";
							sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
							UiUtilities.setVisibilitySafe(PhotosOfAlbum.this, R.id.photos_of_album_empty_share_flag, View.GONE);
						}

					});
				}
			} else {
				dismissProgressDialog();
				showToast(R.string.message_operate_fail);
			}
		}

		/**
		 * forbiddenType 0 means the link exists. The share state, the key and the banner are
		 * updated, then the stored request runs: either copy the URL, when the banner asked for
		 * it, or finish the share-dialog choice. Any other forbiddenType opens the forbidden
		 * dialog.
		 */
		@Override
		public void shareAlbumCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress,
				final SharePhotosList sharePhoto) {
			super.shareAlbumCallBack(result, progress, sharePhoto);
			if (result == null) {
				if (100 == progress) {
					if (0 == sharePhoto.getForbiddenType()) {
						runOnUiThread(new Runnable() {
							public void run() {
								albumIsShare = 1;
                                albumShareKey = sharePhoto.getShareKey();
								dismissProgressDialog();
								refreshOutLinkShareView(true);
								setmOnKeyListener(null);
								sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
								if (isCopyShareLink) {
									shareTpye = 0;
                                    if(albumShareKey != null){
									copyShareLink(getShareUrl(albumShareKey));}
									isCopyShareLink = false;
								} else {
									onPrepareLinkFinished(mDialogWhich, mDialogSelectedFileIndex, mDialogAfterFilter);
								}
							}
						});
					} else {
                        forbiddenType = sharePhoto.getForbiddenType();
						runOnUiThread(new Runnable() {
							public void run() {
								dismissProgressDialog();
								showDialog(DIALOG_FORBIDDEN_SHARE_ALBUM);
							}
						});
					}
				}

			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						showToast(R.string.message_operate_fail);

					}
				});
			}
		};

		/**
		 * Once link sharing is cancelled, albumIsShare 0 and a null key hide the banner and the
		 * unshare menu item.
		 */
		public void cancleAlbumShareCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress) {
			super.cancleAlbumShareCallBack(result, progress);
			if (result == null) {
				if (100 == progress) {
					runOnUiThread(new Runnable() {
						public void run() {
							albumIsShare = 0;
                            albumShareKey = null;
							dismissProgressDialog();
							sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
							showToast(R.string.cancel_share_photos_album_alert);
							refreshOutLinkShareView(false);
						}
					});

				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						showToast(R.string.message_operate_fail);
					}
				});
			}
		}

		/**
		 * After photos are added, an album that was empty also needs a server album refresh, while
		 * a non-empty one needs only a local one. The grid reloads, and the toast reads
		 * getSelectedCount before clearSelection empties the selection.
		 */
		@Override
		public void addAlbumPhotoCallBack(com.nornevik.android.library.legacy.exception.MessagingException result, int progress) {
			super.addAlbumPhotoCallBack(result, progress);
			if (result == null) {
				if (progress == 100) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (albumCount == 0) {
								getAlbumsData(true);
							} else {
								getAlbumsData(false);
							}
							bindData(true);
							sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
							if (mGridAdapter != null && mGridAdapter.getSelectionMap() != null) {
								showToast(String.format(getResources().getString(R.string.message_add_picture_inalbum_success),
										mGridAdapter.getSelectedCount()));
								mGridAdapter.clearSelection();
							}
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						setGridShown(true);
						showToast(R.string.message_operate_fail);
					}
				});
			}
		}
	};
	/**
	 * Shows a hint toast at the top right, 35 dp from the edge and just below the action bar, for
	 * the two header buttons. The long click is always consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photos_select:
			Toast moreToast = Toast.makeText(this, getResources().getString(R.string.menu_more), Toast.LENGTH_SHORT);
			int y1 = getSupportActionBar().getHeight();
			moreToast.setGravity(Gravity.TOP | Gravity.RIGHT, com.nornevik.android.library.legacy.util.Common.dip2px(
					PhotosOfAlbum.this, 35), y1);
			moreToast.show();
			break;
		case R.id.btn_add_photos:
			Toast addToast = Toast.makeText(this, getResources().getString(R.string.tab_select_photos), Toast.LENGTH_SHORT);
			int addy1 = getSupportActionBar().getHeight();
			addToast.setGravity(Gravity.TOP | Gravity.RIGHT, com.nornevik.android.library.legacy.util.Common.dip2px(this, 35), addy1);
			addToast.show();
			break;
		}
		return true;
	}

	/**
	 * While the share progress dialog is up, back dismisses it and detaches this listener.
	 * Returning false lets normal key handling continue.
	 */
	class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (isShowProgressDialog) {
					dismissProgressDialog();
					setmOnKeyListener(null);
				}
			}
			return false;
		}

	}

	/**
	 * A long press outside edit mode enters it and selects the pressed cell. Inside edit mode it
	 * is consumed and does nothing.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		if (!mPhotoOfAlbumGridCursorAdapter.isEdit) {
			setEdit(true);
			gridSelected(position, view);
		}
		return true;
	}

	@Override
	public void onShareDialogCancel(DialogInterface dialog) {

	}

	/**
	 * Stores the choice, then makes sure a share link exists; shareAlbumCallBack continues with
	 * onPrepareLinkFinished.
	 */
	@Override
	public void onShareDialogClick(DialogInterface dialog, int which, int selectedFileIndex, List<ResolveInfo> afterFilter,
			boolean isShareLink) {
		mDialogWhich = which;
		mDialogSelectedFileIndex = selectedFileIndex;
		mDialogAfterFilter = afterFilter;
		requestSharePhotosAlbum();
	}

    /**
     * Reads the row at selectedFileIndex to build a PhotoInfo, then acts on the chosen target. The
     * copy-link item copies the URL, the mail item opens the mail share for that photo, and any
     * other target, custom or from the system, receives the URL. Titles are compared with the
     * current string resources.
     */
    private void onPrepareLinkFinished(int which, int selectedFileIndex, List<ResolveInfo> afterFilter) {
		PhotoInfo photoInfo;
		Cursor cursor = (Cursor) mPhotoOfAlbumGridCursorAdapter.getItem(selectedFileIndex);
		NornevikContent.AlbumsPic pic = new NornevikContent.AlbumsPic().restore(cursor);
		if (pic != null) {
			photoInfo = PhotoInfo.getPhotoInfo(pic);
			if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
				// 复制链接
				if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))) {
					shareTpye = 0;
                    if(albumShareKey != null){
					copyShareLink(getShareUrl(albumShareKey));}
				}
				// emailshare
				else if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle()
						.equals(getString(R.string.operation_emailshare))) {
					shareTpye = 1;
					sharePhotosAlbumByEmial(photoInfo);
				} else {
					// 系统的Else
					shareTpye = 2;
					resolveInfo = afterFilter.get(which);
                    if(albumShareKey != null){
					sendshareLink(getShareUrl(albumShareKey));}
				}
			} else {
				shareTpye = 2;
				resolveInfo = afterFilter.get(which);
                if(albumShareKey != null){
				sendshareLink(getShareUrl(albumShareKey));}

			}
		}

	}

	/**
	 * API 11 and later use android.content.ClipboardManager, and older levels use the android.text
	 * one; both take the URL as plain text. A null URL does nothing.
	 */
	private void copyShareLink(String shareUrl) {
        if (shareUrl != null) {
			int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion >= 11) {
				ClipboardManager sClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			} else {
				android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(shareUrl);
			}
			showToast(R.string.share_link_copy);
		}
	}

	/**
	 * Builds the public URL from the share key with Common.makeUrlByShareKey.
	 */
	private String getShareUrl(String albumShareKey) {
		return Common.makeUrlByShareKey(albumShareKey);
	}

	/**
	 * Sends the URL through the target that onPrepareLinkFinished stored in resolveInfo.
	 */
	private void sendshareLink(String shareUrl) {
		PlatformShare.getInstance().sendFileShareLink(this, resolveInfo, shareUrl, 2);
	}

	/**
	 * The sender name is the login name up to its first '@', or the whole login name when it has
	 * none.
	 */
	private void sharePhotosAlbumByEmial(PhotoInfo photoInfo) {
		String loginName = sUserInfoPref.getUserInfo().getloginName();
		String myEmail;
		if (loginName.contains("@")) {
			myEmail = loginName.substring(0, loginName.indexOf('@'));
		} else {
			myEmail = loginName;
		}
		SharedFileOrDir.actionSharedFileOrDir(2, this, DialogId.DIALOG_EMAILSHARED, photoInfo.gcid, photoInfo.hostId,
				photoInfo.filePath, myEmail, getShareUrl(albumShareKey), 1, 0, albumName);
	}

	private FileIconHelper mFileIconHelper ;

    /**
     * Shows the download alert when needed, and on confirmation queues the items under the album
     * name. A null or empty list only shows a toast. The action mode is finished in every case.
     */
    private void downloadPics(final List<FileModel> selectedItems) {
        if (selectedItems!=null && selectedItems.size()>0) {
            FileDownloadAlert.showAlertIfNecessary(getSupportFragmentManager(), new FileDownloadAlert.Actions() {
                @Override
                public void action() {
                    TransportToast.showNormalDownloadToast(PhotosOfAlbum.this,selectedItems.size());
                    if (selectedItems!=null && albumName!=null) {
                        DownloadManager.getInstance().addDownloadTask(selectedItems,albumName);
                    }
                }
            });
        } else {
            showToast(R.string.no_download_selected);
        }

        finishActionMode();
    }

    /**
     * Returns whether an action mode was open and has now been finished.
     */
    public boolean finishActionMode() {
        boolean finish = false;
        if (mSelectionMode != null) {
            mSelectionMode.finish();
            finish = true;
        }
        return finish;
    }

	private ImageView photoCover;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs taskOperate with the given type on a worker thread, then dismisses the progress dialog.
	 * It is used to pause uploads when selection starts, resume them when it ends and cancel them
	 * after the album is deleted.
	 */
	class BatchOperateTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
            PhotosOfAlbum.this.showProgressDialog(R.string.message_progress_all_operate);
			taskOperate(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            PhotosOfAlbum.this.dismissProgressDialog();
			super.onPostExecute(result);
		}
	}
    
    // 批量操作所有进行中
    class BatchOperateOngoingTask extends AsyncTask<Integer, Void, Void> {
        
        /**
         * Same pattern for taskAllOngoingOperate; it runs when a tap on a task cell with status 2
         * or 3 resumes the album's tasks.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            PhotosOfAlbum.this.showProgressDialog(R.string.message_progress_all_operate);
            taskAllOngoingOperate(params[0]);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            PhotosOfAlbum.this.dismissProgressDialog();
            super.onPostExecute(result);
        }
    }
	// 批量取消操作
	class BatchCancleTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Removes the tasks collected in taskList, then, on the main thread, leaves edit mode and
		 * reads the grid again.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			PhotosOfAlbum.this.showProgressDialog();
			if (NornevikServiceManager.getInstance().getNornevikService() != null) {
				NornevikServiceManager.getInstance().getNornevikService().removeUploadTask(taskList);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			PhotosOfAlbum.this.dismissProgressDialog();
			onDeselectAll();
			bindData(false);
			super.onPostExecute(result);
		}
	}
	/**
	 * Discards the cached managed dialogs so the next showDialog rebuilds them with current data,
	 * such as the current name in the rename dialog.
	 */
	private void removeAllDialog() {
		removeDialog(PhotosOfAlbum.DIALOG_RENAME_ALBUM);
		removeDialog(PhotosOfAlbum.DIALOG_DELETE_ALBUM);
		removeDialog(PhotosOfAlbum.DIALOG_DELETE_PHOTOS);
		removeDialog(PhotosOfAlbum.DIALOG_ADD_PHOTOS);
		removeDialog(PhotosOfAlbum.DIALOG_CANCLE_SHARE_ALBUM);
	}

	/** 已传部分 */
	static class PhotoInfo extends LoadIconFileInfo implements Serializable {

		/**
		 * PhotoInfo is Serializable so that idCach and allSelectFileMap can go into the
		 * saved-state Bundle. photoId is the server photo id that the delete flow sends to
		 * delAlbumPhoto.
		 */
		private String photoId;

		/**
		 * Stored photos get type 9; the delete dialog sends photoId for type 9 entries.
		 */
		public static PhotoInfo getPhotoInfo(NornevikContent.AlbumsPic pic) {
			PhotoInfo info = new PhotoInfo();
			info.dbId = pic.mId;
			info.filePath = pic.path;
			info.gcid = pic.gcid;
			info.modifiedDate = pic.lastTime;
			info.hostId = pic.hostId;
			info.type = 9;
			info.djangoId = pic.djangoId;
			info.photoId = pic.photoId;
			info.fileSize = pic.picSize;
			return info;
		}

		/**
		 * Upload tasks get type 0 and their full local path. The delete dialog treats any type
		 * other than 9 as a pending upload and cancels it by dbId.
		 */
		public static PhotoInfo getPhotoInfo(NornevikContent.Task pic) {
			PhotoInfo info = new PhotoInfo();
			info.dbId = pic.mId;
			info.filePath = com.nornevik.android.library.legacy.util.Common.getFileFullPath(pic.filePath, pic.fileName);
			info.gcid = pic.gcid;
			info.modifiedDate = pic.lastModifyDate;
			info.hostId = pic.hostId;
			info.type = 0;
			info.djangoId = pic.mFileId;
			info.photoId = pic.mPhotoId;
			info.fileSize = pic.fileLength;
			return info;
		}

	}

	/**
	 * Album summary built from an album row, with type 11. GetAlbumsTask reads its share, TV and
	 * count fields, and FileIconHelper draws the cover from it.
	 */
	static class AlbumInfo extends LoadIconFileInfo {
		public long albumsId;
		public String albumsName;
		public int albumsPicCount;
		public int albumsIsShare;
		public String shareKey;
		public String tv_note;
		public String userid;

		public static AlbumInfo getAlbumInfo(NornevikContent.AlbumsPic pic) {
			AlbumInfo info = new AlbumInfo();
			info.dbId = pic.mId;
			info.filePath = pic.path;
			info.albumsId = pic.albumsId;
			info.albumsName = pic.albumsName;
			info.albumsPicCount = pic.albumsPicCount;
			info.modifiedDate = pic.lastTime;
			info.type = 11;
			info.gcid = pic.gcid;
			info.djangoId = pic.djangoId;
			info.fileSize = pic.picSize;
			info.fileName = pic.albumsName;
			info.hostId = pic.hostId;
			info.albumsIsShare = pic.isShare;
			info.shareKey = pic.shareKey;
			info.userid = pic.userid;
			info.tv_note = pic.tv_note;
			return info;
		}
	}

	/**
	 * Per-cell upload data cached by the adapter. taskId is compared with mUploadProgress.task,
	 * and mstatus drives the overlay text.
	 */
	static class UploadTaskInfo extends LoadIconFileInfo {

		long taskId; // 用于更新进度
		int mstatus;
	}

	/**
	 * Cell views cached by newView in each item view's tag.
	 */
	class ViewHolder {
		ImageView mImage;
		CheckBox select;
		View sImage_progress;
		View supload_progress;
		TextView sprogress_status;
	}

	// Select Phtoto
	class PhotosSelectCallBack implements ActionMode.Callback {
		/**
		 * Callback for the edit action mode. The two title views show either the count or the
		 * nothing-selected text, and mMenu keeps the mode's menu for refreshMenu.
		 */
		private Menu mMenu;
		private TextView mTvSelectCount;
		private TextView mTvUnSelectCount;
		/**
		 * True unless the code itself ends the mode through finishSelectionMode; only a close by
		 * the user triggers onDeselectAll.
		 */
		boolean mClosedByUser = true;

		/**
		 * Starting selection pauses this album's unfinished uploads and hides the print button.
		 * The custom view is created before refreshTitle runs, so the title views exist when it
		 * needs them.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            new BatchOperateTask().execute(PhotosOfAlbum.TYPE_PAUSE);
            PhotosOfAlbum.this.showPrintButton(false);
			mode.getMenuInflater().inflate(R.menu.photos_of_albums_menu, menu);
			mode.setCustomView(getCustomModeView());
			mSelectionMode = mode;
			mMenu = menu;
			refreshTitle();
			return true;
		}

		/**
		 * A null idCach shows the default text with actions disabled. An empty map shows the
		 * unselected text, also with actions disabled. Otherwise the count, for example 3
		 * formatted into the title string, is shown with actions enabled.
		 */
		private void refreshTitle() {
			if (mTvSelectCount != null) {
				String sTitleFormat = getResources().getString(R.string.title_album_selected_photos);
                if (idCach == null) {
                    mTvSelectCount.setText(getResources().getString(R.string.title_select_default_count));
                    refreshMenu(false);
                } else if (idCach.size() == 0) {
                    mTvSelectCount.setVisibility(View.GONE);
                    mTvUnSelectCount.setVisibility(View.VISIBLE);
                    refreshMenu(false);
                } else {
                    mTvSelectCount.setVisibility(View.VISIBLE);
                    mTvUnSelectCount.setVisibility(View.GONE);
                    mTvSelectCount.setText(String.format(sTitleFormat, idCach.size()));
                    refreshMenu(true);
                }
			}
		}

		/**
		 * Enables or disables the whole edit group of actions at once.
		 */
		public void refreshMenu(boolean pEnable) {
			mMenu.setGroupEnabled(R.id.album_group_menu_edit, pEnable);
		}

		/**
		 * Inflates the custom title. The selected-count view is clickable and opens the select-all
		 * popup through onClick.
		 */
		private View getCustomModeView() {
			RelativeLayout sRelativeLayout = (RelativeLayout) LayoutInflater.from(PhotosOfAlbum.this).inflate(
					R.layout.kb_upload_custom_actionbar_edit, null);
			mTvSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_selectedcount);
            mTvSelectCount.setOnClickListener(PhotosOfAlbum.this);
            mTvUnSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_unselected);
            mTvUnSelectCount.setText(PhotosOfAlbum.this.getString(R.string.title_select_default_count));
			UiUtilities.getView(sRelativeLayout, R.id.rela_upload).setVisibility(View.GONE);
			return sRelativeLayout;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			refreshTitle();
			return true;
		}

		/**
		 * Download and delete act on idCach; print starts a SavePrintPhotosTask limited to the
		 * selected positions.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_photosofalbums_download:
				downloadPics(mPhotoOfAlbumGridCursorAdapter.getSelectedItemsInFileModelList());
				break;
            case R.id.menu_photosofalbums_print:
                mPrintSelectedPhotosTask = new SavePrintPhotosTask(false);
                mPrintSelectedPhotosTask.execute();
                break;
			case R.id.menu_photosofalbums_del:
                showDialog(DIALOG_DELETE_PHOTOS);
				break;
			}
			return true;
		}

		/**
		 * Ending selection resumes the album's uploads, shows the print button if the print queue
		 * is not empty and clears mSelectionMode. A close by the user also clears the edit state.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
            new BatchOperateTask().execute(PhotosOfAlbum.TYPE_ONGOING);
            PhotosOfAlbum.this.showPrintButton(true);
            mSelectionMode = null;
            if (mClosedByUser) {
                onDeselectAll();
            }
		}

	}

	// 绘制网格
	class PhotosOfAlbumsAdapter extends CursorAdapter {
		/**
		 * Adapter over the merged cursor. Rows from the task cursor have a tstate column and rows
		 * from the photo cursor do not, and every method here uses that to tell them apart.
		 */
		private LayoutInflater mLayoutInflater;
		private FileIconHelper mFileIconHelper;
		private boolean isEdit;
		/**
		 * Starts with no cursor and no auto-requery; LoadGridPhotosTask supplies cursors through
		 * changeCursor.
		 */
		public PhotosOfAlbumsAdapter(Context context) {
			super(context, null, false);
			mLayoutInflater = LayoutInflater.from(context);
			mFileIconHelper = FileIconHelper.getInstance();
			mContext = context;
			isEdit = false;
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
		}

        /**
         * Per-position cache of task data. Positions are valid for only one cursor, so
         * changeCursor clears the cache before the swap.
         */
        private HashMap<Integer, UploadTaskInfo> mUploadTaskInfoList = new HashMap<Integer, UploadTaskInfo>();
        @Override
        public void changeCursor(Cursor cursor) {
            mUploadTaskInfoList.clear();
            super.changeCursor(cursor);
        }

		/**
		 * Makes each cell a square one column wide, a third or a quarter of the display width, and
		 * stores a ViewHolder as its tag.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = mLayoutInflater.inflate(R.layout.kb_photos_of_album_grid_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.mImage = (ImageView) UiUtilities.getView(convertView, R.id.photo_of_album_image);
			holder.select = (CheckBox) UiUtilities.getView(convertView, R.id.photo_of_album_select);
			holder.sImage_progress = UiUtilities.getView(convertView, R.id.image_progress);
			holder.supload_progress = UiUtilities.getView(convertView, R.id.upload_progress);
			holder.sprogress_status = (TextView) UiUtilities.getView(convertView, R.id.progress_status);

			int width = getWindowManager().getDefaultDisplay().getWidth();
			convertView.setLayoutParams(new AbsListView.LayoutParams(getScreenOrientation() ? width / 3 : width / 4, getScreenOrientation() ? width / 3
					: width / 4));
			convertView.setTag(holder);
			return convertView;
		}

		/**
		 * Builds a PhotoInfo from albumsMap or from the row and stores it on the checkbox for
		 * gridSelected. In edit mode it syncs the checkbox with idCach, then draws either an
		 * upload cell with progress or a plain photo. If the row cannot be restored, the view is
		 * left as it was.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
            if(holder != null) {
                PhotoInfo info;
                if (albumsMap.containsKey(cursor.getPosition())) {
                    info = albumsMap.get(cursor.getPosition());
                } else {
                    if (cursor.getColumnIndex("tstate") != -1) {
                        NornevikContent.Task task = new NornevikContent.Task().restore(cursor);
                        if (task == null) {
                            return;
                        }
                        info = PhotoInfo.getPhotoInfo(task);
                    } else {
                        NornevikContent.AlbumsPic pic = new NornevikContent.AlbumsPic().restore(cursor);
                        if (pic == null) {
                            return;
                        }
                        info = PhotoInfo.getPhotoInfo(pic);
                    }
                }
                // Saved so that a reload can scroll back with setSelection in LoadGridPhotosTask.
                if(mGridView != null) mCurrentPosition = mGridView.getFirstVisiblePosition();
                lastTime = info.modifiedDate;
                holder.select.setTag(info);
                if (isEdit) {
                    holder.select.setVisibility(View.VISIBLE);
                    if (idCach != null) {
                        if (idCach.containsKey(cursor.getPosition())) {
                            holder.select.setChecked(true);
                        } else {
                            holder.select.setChecked(false);
                        }
                    }
                } else {
                    holder.select.setVisibility(View.GONE);
                }

                // A task row gets a thumbnail only when its task data could be built. A photo row
                // hides the progress overlay that a recycled task cell may still show.
                if (cursor.getColumnIndex("tstate") != -1) {
                    //当上传任务进行中，查询任务放入哈希中
                    final int spos = cursor.getPosition();
                    UploadTaskInfo sTaskInfo = getUploadTaskInfoItem(spos);
                    if (sTaskInfo != null) {
                        updateProgress(holder, sTaskInfo, mUploadProgress);
                        Picasso.with(getApplicationContext()).load(9, sTaskInfo.gcid, sTaskInfo.djangoId).placeholder(R.drawable.album_image).into(holder.mImage);
                    }
                } else {
                    Picasso.with(getApplicationContext()).load(9, info.gcid, info.djangoId).placeholder(R.drawable.album_image).into(holder.mImage);
                    UiUtilities.setVisibilitySafe(holder.sImage_progress, View.GONE);
                }
            }

		}


        /**
         * Same lookup as in bindView but without its side effects; returns null when the row
         * cannot be restored.
         */
        public PhotoInfo getPhotoInfoItem(Cursor cursor){
            PhotoInfo info = null;
            if (albumsMap.containsKey(cursor.getPosition())) {
                info = albumsMap.get(cursor.getPosition());
            } else {
                if (cursor.getColumnIndex("tstate") != -1) {
                    NornevikContent.Task task = new NornevikContent.Task().restore(cursor);
                    if (task != null) {
                        info = PhotoInfo.getPhotoInfo(task);
                    }
                } else {
                    NornevikContent.AlbumsPic pic = new NornevikContent.AlbumsPic().restore(cursor);
                    if (pic != null) {
                        info = PhotoInfo.getPhotoInfo(pic);
                    }
                }
            }
            return info;
        }

        /**
         * Overlay rules. Status 5 hides the overlay. The task currently uploading shows a bar for
         * the remaining share, or a full overlay with prepare or end text. Every other task shows
         * a full overlay with text chosen by mstatus.
         */
        private void updateProgress(ViewHolder sholder,
				UploadTaskInfo sTaskInfo, UploadProgress uploadProgress) {
			UiUtilities.setVisibilitySafe(sholder.sImage_progress, View.VISIBLE);
            if (sTaskInfo.mstatus == 5) {
                UiUtilities.setVisibilitySafe(sholder.sImage_progress, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(sholder.supload_progress, View.VISIBLE);
                if (uploadProgress != null && uploadProgress.task != null && sTaskInfo.taskId == uploadProgress.task.mId) {
                    long progress = uploadProgress.progress;
                    long totalSize = uploadProgress.totalSize;
                    int status = uploadProgress.status;
                    if (status == STATUS_UPLOADING) {
                        int width = getWindowManager().getDefaultDisplay().getWidth();
                        // Computed in long arithmetic, then as a float. totalSize 1000 and
                        // progress 250 give 750 * 100 / 1000 = 75, then 0.75; on a 1080 px display
                        // the bar is 0.75 * 360 = 270 px tall. A zero totalSize gives 0 and no
                        // bar.
                        float present = (totalSize == 0 ? 0 : (totalSize - progress) * 100 / totalSize / 100f);
                        int mHeight = (int) (present * width / 3);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeight);
                        sholder.supload_progress.setLayoutParams(params);
                        UiUtilities.setVisibilitySafe(sholder.sprogress_status, View.GONE);
                        UiUtilities.setVisibilitySafe(sholder.supload_progress, View.VISIBLE);
                    } else {
                        switch (status) {
                            case STATUS_READYUPLOAD:
                                UiUtilities.setVisibilitySafe(sholder.sprogress_status, View.VISIBLE);
                                UiUtilities.setVisibilitySafe(sholder.supload_progress, View.VISIBLE);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                sholder.supload_progress.setLayoutParams(params);
                                sholder.sprogress_status.setText(R.string.progress_upload_prepare);
                                break;
                            case STATUS_ENDUPLOAD:
                                UiUtilities.setVisibilitySafe(sholder.sprogress_status, View.VISIBLE);
                                UiUtilities.setVisibilitySafe(sholder.supload_progress, View.GONE);
                                sholder.sprogress_status.setText(R.string.progress_upload_end);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    UiUtilities.setVisibilitySafe(sholder.sprogress_status, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(sholder.supload_progress, View.VISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    sholder.supload_progress.setLayoutParams(params);
                    // mstatus 1 clears the text, 2 and 4 show retry, and 3 shows paused. Other
                    // values leave the text unchanged.
                    switch (sTaskInfo.mstatus) {
                        case 1:
                            sholder.sprogress_status.setText("");
                            break;
                        case 2:
                            sholder.sprogress_status.setText(R.string.progress_fail_to_retry);
                            break;
                        case 3:
                            sholder.sprogress_status.setText(R.string.task_pause);
                            break;
                        case 4:
                            sholder.sprogress_status.setText(R.string.progress_fail_to_retry);
                            break;
                        default:
                            break;
                    }

                }
            }

        }

		/**
		 * Returns the cached data for the position, or builds it from the row at that position
		 * with getContent and caches it. The name prefers a non-empty displayName. Returns null
		 * for an empty cursor or when getContent gives null.
		 */
		UploadTaskInfo getUploadTaskInfoItem(int pos) {
			Integer position = Integer.valueOf(pos);
            UploadTaskInfo msg = null;
			if (mUploadTaskInfoList.containsKey(position)) {
				msg = mUploadTaskInfoList.get(position);
			}
			else
			{
				Cursor cursor = (Cursor) this.getItem(pos);
				if (cursor != null
						&& cursor.getCount() != 0) {
					NornevikContent.Task kbTask = NornevikContent.getContent(cursor,
							NornevikContent.Task.class);
					if (kbTask != null) {
						msg = new UploadTaskInfo();
						msg.taskId = kbTask.mId;
						msg.modifiedDate = kbTask.dateTime;
						msg.mstatus = kbTask.state;
						msg.fileSize = kbTask.fileLength;
						msg.filePath = com.nornevik.android.library.legacy.util.Common.getFileFullPath(kbTask.filePath,
								kbTask.fileName);
						
						
						if (kbTask.displayName != null
								&& kbTask.displayName.length() > 0)
							msg.fileName = kbTask.displayName;
						else
							msg.fileName = kbTask.fileName;
						
						
						mUploadTaskInfoList.put(position, msg);
					}
				}
			}
			return msg;
		}

        /**
         * Array of FileModels for the selection, or null when nothing is selected.
         */
        public FileModel[] getSelectedItemsInFileModelArray(){
            FileModel[] models = null;
            if (idCach != null && !idCach.isEmpty()) {
                models = new FileModel[idCach.size()];
                int index = 0;
                for (PhotoInfo info : idCach.values()) {
                    models[index++] = info.convertToFileModel();
                }
            }
            return models;
        }

        /**
         * List form used by the action-mode download. It is null when nothing is selected, which
         * downloadPics turns into a toast.
         */
        public List<FileModel> getSelectedItemsInFileModelList(){
            List<FileModel> list = null;
            if (idCach != null && !idCach.isEmpty()) {
                list = new LinkedList<FileModel>();
                for (PhotoInfo info : idCach.values()) {
                    list.add(info.convertToFileModel());
                }
            }
            return list;
        }

        /**
         * Walks the adapter's cursor from its first row and converts each row, which moves the
         * cursor's position. A missing or empty cursor gives an empty list.
         */
        public List<FileModel> getAllItemsInFileModelList(){
            List<FileModel> list = new LinkedList<FileModel>();
            Cursor cursor = this.getCursor();
            if(cursor != null && cursor.moveToFirst()){
                do{
                    list.add(getPhotoInfoItem(cursor).convertToFileModel());
                }while(cursor.moveToNext());
            }
            return list;
        }
	}

    /**
     * Collects print items on a worker thread and queues them, then opens the print list on the
     * main thread.
     */
    class SavePrintPhotosTask extends AsyncTask<Void, Void, Void>{
        private boolean mPrintAll;

        public SavePrintPhotosTask(boolean pPrintAll){
            this.mPrintAll = pPrintAll;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // With mPrintAll every row is added; otherwise only rows whose position is a key of
            // idCach. model.add() is called only when the grid has rows.
            int count = mPhotoOfAlbumGridCursorAdapter.getCount();
            if(count > 0){
                PrintPictureModel model = new PrintPictureModel();
                for(int i = 0; i < count; i++){
                    Cursor cursor = (Cursor) mPhotoOfAlbumGridCursorAdapter.getItem(i);
                    if(mPrintAll || idCach.containsKey(i)){ //全部打印 或 被选中打印
                        model.children.add(convertToPictureMode(cursor));
                    }
                }

                model.add();
            }

            return null;
        }

        /**
         * Clearing mPrintAllPhotosTask lets the menu start another print-all run.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            showToast(R.string.print_picture_add_to_list_toast_msg);
            finishActionMode();
            if(mPrintAll){
                mPrintAllPhotosTask = null;
            }
            Intent i = new Intent(PhotosOfAlbum.this, PrintListActivity.class);
            startActivity(i);
        }

        /**
         * Reads the fields by column name with getColumnIndexOrThrow, which throws if the row's
         * cursor lacks any of them. A null cursor gives null.
         */
        private PrintPictureModel convertToPictureMode(Cursor cursor){
            if (cursor == null) {
                return null;
            }
            PrintPictureModel model = new PrintPictureModel();
            model.djangoid = cursor.getString(cursor.getColumnIndexOrThrow("djangoId"));
            model.fileLength = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
            model.filePath = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            model.gcid = cursor.getString(cursor.getColumnIndexOrThrow("gcid"));
            model.lastModifyDate = cursor.getLong(cursor.getColumnIndexOrThrow("lasttime"));
            return model;
        }
    }

	/**
	 * Loads the merged cursor and the full selection map off the main thread, then swaps the
	 * cursor in and updates the empty-state views, the share button and the title.
	 */
	class LoadGridPhotosTask extends AsyncTask<Object, Void, Cursor> {
		private boolean getphotosofalbum;

		@Override
		protected Cursor doInBackground(Object... params) {
			// The parameter is the downloadGroupList flag from bindData; true means a server fetch
			// follows this load.
			getphotosofalbum = (Boolean) params[0];
			if (albumsMap != null) {
				albumsMap.clear();
			}
			Cursor cursor = MergeCursor();
			converCursorToAllFileMap(cursor);
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// An empty result with a server fetch pending keeps the spinner rather than showing
			// the empty state. In both empty cases the share button is disabled, and
			// isShareBtnUnEnable records that it must be enabled again later.
			if (result.getCount() == 0) {
				if (getphotosofalbum) {
					setGridShown(false);
					mEmpty_hint.setVisibility(View.GONE);
					mEmpty_icon.setVisibility(View.GONE);
					mEmpty_right.setVisibility(View.GONE);
				} else {
					setGridShown(true);
					mEmpty_hint.setVisibility(View.VISIBLE);
					mEmpty_icon.setVisibility(View.VISIBLE);
					mEmpty_right.setVisibility(View.VISIBLE);

				}
				mSharePhotos.setImageResource(R.drawable.kb_ic_share_imageview_enable);
				mSharePhotos.setClickable(false);
				isShareBtnUnEnable = true;
			} else {
				setGridShown(true);
				if (mCurrentPosition != 0) {
					mGridView.setSelection(mCurrentPosition);
					mCurrentPosition = 0;
				}
				if (isShareBtnUnEnable) {
					mSharePhotos.setImageResource(R.drawable.kb_ic_share_imageview);
					mSharePhotos.setClickable(true);
				}
				mEmpty_hint.setVisibility(View.GONE);
				mEmpty_icon.setVisibility(View.GONE);
				mEmpty_right.setVisibility(View.GONE);
			}
			// changeCursor also closes the previous cursor and, through the override, clears the
			// adapter's task cache.
			mPhotoOfAlbumGridCursorAdapter.changeCursor(result);

			// A local-only load takes the merged count, upload rows included, as albumCount for
			// the title. For example, 10 photos and 2 pending uploads show name(12).
			if (getphotosofalbum) {
				getPhotosOfAlbum();
			} else {
				albumCount = result.getCount();
				UiUtilities.setText(mTitle, albumCount==0? albumName: albumName + "("+ albumCount +")");
			}
		}
	}

	/**
	 * Reads all albums locally. With download true it then asks the server for the list; otherwise
	 * it applies this album's row to the share state, the TV state, the header and the cover.
	 */
	class GetAlbumsTask extends AsyncTask<Boolean, String, ArrayList<AlbumInfo>> {

		private boolean download;

		public GetAlbumsTask(boolean download) {
			this.download = download;
		}

		@Override
		protected ArrayList<AlbumInfo> doInBackground(Boolean... params) {
			Cursor sCursor = NornevikContent.AlbumsPic.loadAlbums();
			return converCursorToList(sCursor);
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumInfo> result) {
			if (result != null) {
				if (download) {
					final UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
					NornevikController.getInstance().getAlbumList(sUserInfoPref.getUserInfo().getUid(),
							sUserInfoPref.getUserInfo().getSid());

				} else {
					isGetAlbumsCallBack = false;

					for (int i = 0; i < result.size(); i++) {
						if (albumId == result.get(i).albumsId) {
							int albumPhotoCount = result.get(i).albumsPicCount;
							tvNote = result.get(i).tv_note;
							userid = result.get(i).userid;

							albumIsShare = result.get(i).albumsIsShare;
							albumShareKey = result.get(i).shareKey;
							// Empty album: the header is hidden and the empty-album image is used
							// as the cover, decoded at half the screen width with one retry after
							// clearing the cache. Otherwise the header is shown and the cover is
							// drawn from the album data.
							if (albumPhotoCount == 0) {
								refreshHeadView(false);
								Bitmap albumGridEmptyImage = LruBitmapCache.getInstance().get("albumGridEmptyImage", 0, 0);
								if (albumGridEmptyImage == null) {
									albumGridEmptyImage = Common.decodeResources(getResources(), R.drawable.kb_album_grid_item_empty,
											Nornevik.getInstance().getScreentWidth()/2);
									if (albumGridEmptyImage == null) {
										LruBitmapCache.getInstance().clean();

										albumGridEmptyImage = Common.decodeResources(getResources(), R.drawable.kb_album_grid_item_empty,
												Nornevik.getInstance().getScreentWidth()/2);
									}
								}
								if (albumGridEmptyImage != null) {
									LruBitmapCache.getInstance().put("albumGridEmptyImage", albumGridEmptyImage);
									photoCover.setImageBitmap(albumGridEmptyImage);
								}
							} else {
								refreshHeadView(true);
                                mFileIconHelper.setIcon(result.get(i), photoCover, null);
							}
							refreshTVShareView(!("0".equals(userid)));
						}
					}
				}

			}
		}

	}

	/**
	 * Loads the photo stream for the add dialog and fills mPictures, then shows the grid in edit
	 * mode. It applies any restored selection once and restores the saved scroll position once.
	 */
	class GetPhotosTask extends AsyncTask<Boolean, String, Cursor> {

		@Override
		protected Cursor doInBackground(Boolean... params) {
			return NornevikContent.AlbumsPic.loadPhotoStream();
		}

		@Override
		protected void onPostExecute(Cursor result) {
			initPictures(result);
			setAddGridShown(true);
			mGridAdapter.setEditMode(true);
			if (mSelectionMap != null) {
				mGridAdapter.setSelectionMap(mSelectionMap);
				String sTitle = getResources().getString(R.string.add_photos_to_album);
				photoTitle.setText(mGridAdapter.getSelectedCount() == 0 ? sTitle : sTitle + "(" + mGridAdapter.getSelectedCount() + ")");
				mSelectionMap = null;
			}
			mGridAdapter.notifyDataSetChanged();
			if (mDialogGridPosition != 0) {
				mPhotoGridView.setSelection(mDialogGridPosition);
				mDialogGridPosition = 0;
			}
		}
	}

	/**
	 * Shared snapshot of the current upload. Upload callbacks write its fields, and cell binding
	 * reads them.
	 */
	class UploadProgress {
		NornevikContent.Task task;
		long progress;
		long totalSize;
		int totalTask;
		int progressTask;
		int status;
	}

    /**
     * Upload listener. Each event for this album updates mUploadProgress and posts a handler
     * message, so cells are redrawn on the main thread.
     */
    class UploadTaskCallback implements UploadTasklistener {

        private long lastRefreshTime;

        /**
         * The preparing state only needs a redraw, not a new cursor.
         */
        @Override
        public void startConnecting(NornevikContent.Task task, int totalTask,
                                    int progressTask) {
            if (task.mAlbumId == albumId) {
                mUploadProgress.task = task;
                mUploadProgress.totalTask = totalTask;
                mUploadProgress.progressTask = progressTask;
                mUploadProgress.status = STATUS_READYUPLOAD;
                sendUpdateUI();
            }
        }

        /**
         * mIsUploading is set outside the album check, so an upload in any album blocks printing
         * on this screen.
         */
        @Override
        public void uploadStarted(NornevikContent.Task task, int totalTask,
                                  int progressTask, long totalSize) {
            if (task.mAlbumId == albumId) {
                lastRefreshTime = System.currentTimeMillis();
                mUploadProgress.task = task;
                mUploadProgress.totalTask = totalTask;
                mUploadProgress.progressTask = progressTask;
                mUploadProgress.totalSize = totalSize;
                mUploadProgress.progress = 0;
                mUploadProgress.status = STATUS_UPLOADING;
                sendDataChange();
            }
            mIsUploading = true;
        }

        @Override
        public void uploadProgress(NornevikContent.Task task, int totalTask,
                                   int progressTask, long size) {

            // Throttled: events within 500 ms of the last refresh are dropped. For example, after
            // a refresh at 1000 ms, an event at 1300 ms is skipped and one at 1600 ms is shown. A
            // zero totalSize is replaced by the task's file length once bytes arrive.
            long currTime = System.currentTimeMillis();
            if (currTime - lastRefreshTime > 500) {
                if (task.mAlbumId == albumId) {
                    lastRefreshTime = currTime;

                    mUploadProgress.task = task;
                    mUploadProgress.totalTask = totalTask;
                    mUploadProgress.progressTask = progressTask;
                    mUploadProgress.progress = size;
                    mUploadProgress.status = STATUS_UPLOADING;
                    if (mUploadProgress.totalSize == 0 && size != 0) {
                        mUploadProgress.totalSize = task.fileLength;
                    }
                    sendDataChange();
                }
            }

        }

        @Override
        public void uploadEnded(NornevikContent.Task task, int totalTask,
                                int progressTask) {
        }

        @Override
        public void uploadCommit(NornevikContent.Task task, int totalTask,
                                 int progressTask) {
        }

        /**
         * On success, the finished task is recorded as an album-picture row, with lastTime in
         * seconds, so it appears as a stored photo. In both cases the grid is read again and the
         * picture stream is told to refresh.
         */
        @Override
        public void endConnecting(final NornevikContent.Task task, int totalTask,
                                  int progressTask, UploadException result) {
            if (task != null && task.mAlbumId == albumId) {
                mUploadProgress.task = task;
                mUploadProgress.totalTask = totalTask;
                mUploadProgress.progressTask = progressTask;
                mUploadProgress.status = STATUS_ENDUPLOAD;
                Log.info(TAG, "EndContent TAsk,state" + task.state);
                if (result == null) {
                    final ArrayList<ContentProviderOperation> sopt = new ArrayList<ContentProviderOperation>();
                    NornevikContent.AlbumsPic sDbAlbumsPic = new NornevikContent.AlbumsPic();
                    sDbAlbumsPic.albumsId = task.mAlbumId;
                    sDbAlbumsPic.gcid = task.gcid;
                    sDbAlbumsPic.hostId = task.hostId;
                    sDbAlbumsPic.lastTime = System.currentTimeMillis() / 1000;
                    sDbAlbumsPic.path = com.nornevik.android.library.legacy.util.Common.getFileFullPath(task.filePath, task.fileName);
                    sDbAlbumsPic.picSize = task.fileLength;
                    sDbAlbumsPic.isExifType = 9;
                    sDbAlbumsPic.djangoId = task.mFileId;
                    sDbAlbumsPic.photoId = task.mPhotoId;
                    sopt.add(ContentProviderOperation.newInsert(NornevikContent.AlbumsPic.CONTENT_URI)
                            .withValues(sDbAlbumsPic.toContentValuesByAlbumsPic()).build());
                    commit(sopt);
                }
                sendDataChange();
                sendBroadcast(new Intent(PictureStreamFragment.ACTION_REFRESH_MOMENT_LIST));
            }

        }

        /**
         * When the batch that included this album ends, the task is cleared and a full reload
         * starts through sendLoadData.
         */
        @Override
        public void uploadTaskDone(int totalTask,
                                   int progressTask, boolean success) {
            if (mUploadProgress != null && mUploadProgress.task != null && mUploadProgress.task.mAlbumId == albumId) {
                mUploadProgress.task = null;
                sendLoadData();
            }
            mIsUploading = false;
        }

        @Override
        public void refreshUI() {
            sendUpdateUI();
        }

    }

	/**
	 * Applies the batch on the provider authority through the application context. ops is cleared
	 * only on success, and any exception is logged.
	 */
	private void commit(ArrayList<ContentProviderOperation> ops) {
		try {
			NorneVikApp.getInstance().getApplicationContext().getContentResolver()
					.applyBatch("com.nornevik.wp.provider", ops);
			ops.clear();
		} catch (Exception e) {
			Log.error(TAG, "commitExistUnUpload", e);
		}
	}

    /**
     * Copies the current task, its progress and its counts from the upload singleton. Upload state
     * 1 maps to ready, 4 to ended and anything else to uploading. Nothing changes when no task is
     * running.
     */
    private void resumeUploadProgress() {
        NornevikContent.Task task = UploadTask.getInstance().getCurrentTask();
        if (task != null) {
            mUploadProgress.task = task;
            mUploadProgress.progress = UploadTask
                    .getInstance().getProgress();
            mUploadProgress.progressTask = UploadTask
                    .getInstance().getProgressTask();
            mUploadProgress.totalSize = mUploadProgress.task.fileLength;
            mUploadProgress.totalTask = UploadTask.getInstance()
                    .getTotalSize();

            int status = UploadTask.getInstance().getUploadStart();
            if (status == 1) {
                mUploadProgress.status = STATUS_READYUPLOAD;
            } else if (status == 4) {
                mUploadProgress.status = STATUS_ENDUPLOAD;
            } else {
                mUploadProgress.status = STATUS_UPLOADING;
            }

        }
    }

	/**
	 * Like taskAllOngoingOperate, but over every task of this album with ttype 1 whose tstate is
	 * not 5.
	 */
	private void taskOperate(int type) {
		ArrayList<NornevikContent.Task> list;
		Cursor sUplaodTask = getContentResolver().query(NornevikContent.Task.CONTENT_URI, NornevikContent.Task.CONTENT_PROJECTION,
                "ttype = ? AND tstate != ? AND album_id = ? ",
                new String[] { String.valueOf(1), String.valueOf(5), String.valueOf(albumId) },
                "create_time asc");
		list = CursorToTaskList(sUplaodTask);
		switch (type) {
		case PhotosOfAlbum.TYPE_PAUSE:
			if (NornevikServiceManager.getInstance().getNornevikService() != null)
				NornevikServiceManager.getInstance().getNornevikService().pauseUploadTask(list);
			break;
		case PhotosOfAlbum.TYPE_CANCEL:
			if (NornevikServiceManager.getInstance().getNornevikService() != null)
				NornevikServiceManager.getInstance().getNornevikService().removeUploadTask(list);
			break;
		case PhotosOfAlbum.TYPE_ONGOING:
			if (NornevikServiceManager.getInstance().getNornevikService() != null)
				NornevikServiceManager.getInstance().getNornevikService().resumeUploadTask(list);
			break;
		}
	}

	/**
	 * Restores each row as a task and closes the cursor; a null cursor gives null.
	 */
	private ArrayList<NornevikContent.Task> CursorToTaskList(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ArrayList<NornevikContent.Task> slist = new ArrayList<NornevikContent.Task>();
		if (cursor.moveToFirst()) {
			do {
				NornevikContent.Task task = new NornevikContent.Task().restore(cursor);
				slist.add(task);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return slist;
	}

	/**
	 * Position-keyed PhotoInfo entries that bindView and getPhotoInfoItem check first. It is
	 * cleared before each load and released in onDestroy.
	 */
	private HashMap<Integer, PhotoInfo> albumsMap;

	/**
	 * Upload tasks come first and stored pictures follow, so task rows occupy positions 0 to n-1.
	 * For example, 2 tasks and 10 pictures give a 12-row cursor with the pictures at 2 to 11. With
	 * no tasks the second slot stays null, which MergeCursor skips.
	 */
	private Cursor MergeCursor() {
		Cursor sAlbumTask = NornevikContent.AlbumsPic.loadAlbumsPic(albumId);
		Cursor sUplaodTask = getContentResolver().query(NornevikContent.Task.CONTENT_URI, NornevikContent.Task.CONTENT_PROJECTION,
                "ttype = ? AND tstate != ? AND album_id = ? ",
                new String[] { String.valueOf(1), String.valueOf(5), String.valueOf(albumId) },
                "create_time asc");
		Cursor[] sCursor = new Cursor[2];
		if (sUplaodTask != null && sUplaodTask.getCount() > 0) {
			sCursor[0] = sUplaodTask;
			sCursor[1] = sAlbumTask;
			isUplaodTask = true;
		} else {
			sCursor[0] = sAlbumTask;
			isUplaodTask = false;
		}
		return new MergeCursor(sCursor);
	}

	/**
	 * Rebuilds allSelectFileMap with one PhotoInfo per merged row, keyed by position, for
	 * select-all to use. It does nothing when the cursor or the map is null.
	 */
	private void converCursorToAllFileMap(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		if (allSelectFileMap == null) {
            return;
		}
		allSelectFileMap.clear();
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getColumnIndex("tstate") != -1) {
					NornevikContent.Task task = new NornevikContent.Task().restore(cursor);
					PhotoInfo photoInfo = PhotoInfo.getPhotoInfo(task);
					allSelectFileMap.put(cursor.getPosition(), photoInfo);
				} else {
					NornevikContent.AlbumsPic pic = new NornevikContent.AlbumsPic().restore(cursor);
					PhotoInfo photoInfo = PhotoInfo.getPhotoInfo(pic);
					allSelectFileMap.put(cursor.getPosition(), photoInfo);

				}
			} while (cursor.moveToNext());
		}

	}

	/**
	 * Handles the buttons of every managed dialog. removeAllDialog runs first so each dialog is
	 * rebuilt next time. The dialog is then matched against the fields set in onCreateDialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		removeAllDialog();
		if (dialog == dialogRenameAlbum) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The input is trimmed. An empty name shows a toast, the same name ignoring case
				// does nothing, and anything else is checked against the existing names by
				// BindDataTask before the rename.
				String albumName = mNewName.getText().toString().trim();
				String currentName = this.albumName;
				tempName = albumName;
				if (!"".equalsIgnoreCase(albumName)) {
					if (currentName.equalsIgnoreCase(albumName)) {
                        tempName = null;
					} else {
						showProgressDialog();
						BindDataTask task = new BindDataTask();
						AndroidUtils.executeAsyncTask(task, true);
					}
				} else {
					showToast(R.string.rename_album_alert);
				}
			}
		} else if (dialog == dialogDeleteAlbum) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				showProgressDialog();
				NornevikController.getInstance().delAlbum(sUserInfoPref.getUserInfo().getUid(),
						sUserInfoPref.getUserInfo().getSid(), albumId);
			}
		} else if (dialog == dialogDeletePhotos) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
                if (idCach == null) {
					return;
                }
				// Selected stored photos (type 9) are deleted on the server by photoId. Other
				// entries are looked up as tasks by dbId and queued in taskList for cancellation.
				// BatchCancleTask always runs; delAlbumPhoto runs only when photo ids were
				// collected.
				ArrayList<String> paths = new ArrayList<String>();
                Set<Map.Entry<Integer, PhotoInfo>> set = idCach.entrySet();
                for (Map.Entry<Integer, PhotoInfo> entry : set) {
                    PhotoInfo info = entry.getValue();
                    if (info.type == 9) {
                        paths.add(info.photoId);
                    } else {
                        // 删除待上传
                        NornevikContent.Task task = NornevikContent.Task.restoreTaskWithId(NorneVikApp.getInstance().getApplicationContext(),
                                info.dbId);
                        taskList.add(task);
                    }
                }
                if (paths.size() == 0 && taskList.size() == 0) {
                    showToast(R.string.msg_select_photos);
                    return;
                }
				if(paths.size() == 0 && taskList.size() != 0){
					new BatchCancleTask().execute();
					return;
				} else {
                    new BatchCancleTask().execute();
                    NornevikController.getInstance().delAlbumPhoto(sUserInfoPref.getUserInfo().getUid(),
                            sUserInfoPref.getUserInfo().getSid(), albumId, paths);
                }
			}
		} else if (dialog == dialogCancelSharePhotosAlbum) {
			// A confirmed link unshare logs a statistics event and cancels by albumShareKey;
			// cancleAlbumShareCallBack then updates the view.
			if (DialogInterface.BUTTON_POSITIVE == which) {
				showProgressDialog();
				Statistics.getInstance().setEvent("E35");
				Statistics.getInstance().setHappened_at(System.currentTimeMillis());
				Statistics.getInstance().asyncPostTrackData();
				NornevikController.getInstance().cancleAlbumShareAlbum(sUserInfoPref.getUserInfo().getUid(),
						sUserInfoPref.getUserInfo().getSid(), albumShareKey);
			}
		}
	}

	/**
	 * Rejects a new name that matches any existing album ignoring case and otherwise asks the
	 * controller to rename. A null or empty album list goes straight to the rename.
	 */
	class BindDataTask extends AsyncTask<Boolean, String, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Boolean... params) {
			Cursor sCursor = NornevikContent.AlbumsPic.loadAlbums();
			return initAlbums(sCursor);
		}

		@Override
		protected void onPostExecute(final ArrayList<String> result) {
			if (result != null && result.size() > 0) {
				for (String albumName : result) {
					if (albumName.equalsIgnoreCase(tempName)) {
						PhotosOfAlbum.this.dismissProgressDialog();
						showToast(String.format(getResources().getString(R.string.rename_exists), tempName));
						return;

					}
				}
				NornevikController.getInstance().reNameAlbum(sUserInfoPref.getUserInfo().getUid(),
						sUserInfoPref.getUserInfo().getSid(), albumId, tempName);

			} else {
				NornevikController.getInstance().reNameAlbum(sUserInfoPref.getUserInfo().getUid(),
						sUserInfoPref.getUserInfo().getSid(), albumId, tempName);
			}
		}
	}

	/**
	 * Collects the album name from every row and closes the cursor; a null cursor gives null.
	 */
	private ArrayList<String> initAlbums(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ArrayList<String> sList = new ArrayList<String>();

		if (cursor.moveToFirst()) {
			do {
				NornevikContent.AlbumsPic album = new NornevikContent.AlbumsPic().restore(cursor);
				sList.add(album.albumsName);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return sList;

	}

	private Dialog dialogAddPhotos;

	private  ActionMode mSelectionMode;

    /**
     * Releases the upload listener and the receiver registered in onCreate, drops albumsMap,
     * resets the shared action-bar background to opaque and cancels any pending print tasks.
     */
    @SuppressLint("ParserError")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UploadTask.getInstance().removeListener(mUploadTaskCallback);
		unregisterReceiver(mReceiver);
        if (albumsMap != null) {
            albumsMap.clear();
            albumsMap = null;
        }
        Drawable mdDrawable = getResources().getDrawable(R.drawable.kb_bg_actionbar);
        mdDrawable.setAlpha(255);
        getSupportActionBar().setBackgroundDrawable(mdDrawable);
        if (mPrintAllPhotosTask != null) {
            mPrintAllPhotosTask.cancel(true);
            mPrintAllPhotosTask = null;
        }
        if (mPrintSelectedPhotosTask != null) {
            mPrintSelectedPhotosTask.cancel(true);
            mPrintSelectedPhotosTask = null;
        }
	}
	
    /**
     * ACTION_REFRESH only marks the screen stale; the reload happens at the next onResume.
     * sendLoadData sends this action too, so the screen marks itself as well.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AlbumsGrid.ACTION_REFRESH)) {
                refresh = true;
            }
        }
    };

	/**
	 * which is the item index, and title tells which banner list was shown. Item 0 shares to a TV
	 * or copies the link; item 1 removes the TV share or asks to cancel the link share.
	 */
	@Override
	public void onCustomListDialogClick(DialogInterface dialog, int which, String title) {
		switch (which) {
		case 0:		//分享到电视/拷贝链接
			if (getString(R.string.photo_album_tv_share, tvNote).equals(title)) {
				actionShareToTV();
            } else if (getString(R.string.photo_album_outside_share).equals(title)) {
				isCopyShareLink = true;
				requestSharePhotosAlbum();
			}
            break;
		case 1:		//取消分享到其他电视/取消外链分享
			if (getString(R.string.photo_album_tv_share, tvNote).equals(title)) {
				removeAlbumShare();
			} else if (getString(R.string.photo_album_outside_share).equals(title)) {
				showDialog(DIALOG_CANCLE_SHARE_ALBUM);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCustomListDialogCancel(DialogInterface dialog) {
		
	}
	
	/**
	 * Shows or hides the link-share banner.
	 */
	private void refreshOutLinkShareView(boolean isOutLinkShareVisible) {
		if (isOutLinkShareVisible) {
			UiUtilities.setVisibilitySafe(PhotosOfAlbum.this, R.id.kb_photo_album_outside_share_ll, View.VISIBLE);
		} else {
			UiUtilities.setVisibilitySafe(PhotosOfAlbum.this, R.id.kb_photo_album_outside_share_ll, View.GONE);
		}
	}
	/**
	 * Shows the TV-share banner with the current tvNote, or hides it.
	 */
	private void refreshTVShareView(boolean isTVShareVisible) {
		if (isTVShareVisible) {
			UiUtilities.setVisibilitySafe(PhotosOfAlbum.this, R.id.kb_photo_album_tv_share_ll, View.VISIBLE);
			UiUtilities.setText(this, R.id.kb_photo_album_tv_share_tv, getString(R.string.photo_album_tv_share, tvNote));
		} else {
			UiUtilities.setVisibilitySafe(PhotosOfAlbum.this, R.id.kb_photo_album_tv_share_ll, View.GONE);
		}
	}
    /**
     * Otto subscriber, active between the register in onResume and the unregister in onPause. It
     * refreshes the print badge whenever the queued print data changes.
     */
    @Subscribe
    public void onPrintPictureDataChange(PrintPictureDataChangeEvent event){
        updatePrintPictureData();
    }

    /**
     * 更新打印数据提示
     */
    private void updatePrintPictureData(){
        // Shows the button with the queued count when the count is nonzero and the add-photos grid
        // is not in edit mode; otherwise hides it.
        long cnt = PrintPictureModel.getCount();
        if(cnt != 0 && (mGridAdapter == null || !mGridAdapter.isEditMode())){
            mPrintButton.setVisibility(View.VISIBLE);
            mPrintCount.setText(String.valueOf(cnt));
        }else{
            mPrintButton.setVisibility(View.GONE);
        }
    }

    /**
     * show false always hides the button. show true reveals it only when the print queue is not
     * empty and otherwise leaves it as it is.
     */
    private void showPrintButton(boolean show) {
        long cnt = PrintPictureModel.getCount();
        if(show && cnt > 0){
            mPrintButton.setVisibility(View.VISIBLE);
        }else if(!show){
            mPrintButton.setVisibility(View.GONE);
        }
    }

    private RelativeLayout mPrintButton;
    private TextView mPrintCount;
   
    /**
     * True while the grid spinner or the add-dialog progress bar is visible, or while an upload
     * runs; download-all waits until all three are false.
     */
    private boolean isLoading(){
        return (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE)
                || (mAddProgressBar != null && mAddProgressBar.getVisibility() == View.VISIBLE)
                || mIsUploading;
    }

}
