/*
 * Shows the signed-in user's photo stream as a grid with sticky date headers. Rows come from the
 * local content provider on a background task, and further pages come from the network through a
 * shared controller. LoadGridTask reads the cursor and builds header runs from its "displaytime"
 * column. onPostExecute hands both to PictureStreamAdapter and may start a network page request,
 * whose result arrives in PictureStreamListener and usually ends in another database reload.
 * MyHandler makes every view change on the main thread: grid or empty hint, the pull-to-refresh
 * end, and the auto-upload status header driven by MyAutoUploadManagerListener events. The mReadDb
 * and mRefresh flags, set by broadcasts and callbacks, decide whether the next onResume reloads
 * and whether that reload also asks the network.
 */
package com.nornevik.wp.activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.AutoBackupSettingInfo;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManagerListener;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.BaseHandler;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.AutoUploadActivity;
import com.nornevik.wp.activity.AutoUploadSetting;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.PhotosOfAlbum;
import com.nornevik.wp.activity.adapter.PictureStreamAdapter;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.statistices.NornevikUIAction;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.view.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersGridView;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersSimpleAdapterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment itself is the grid's item-click, context-menu and scroll listener and the click
 * listener for the tip views, so initView registers `this` for each.
 */
public class PictureFragment extends FragmentBase implements
        AdapterView.OnItemClickListener, View.OnCreateContextMenuListener,
        AbsListView.OnScrollListener, View.OnClickListener {
    private MyHandler mHandler;
    private final static String TAG = "PictureFragment";
    private PictureStreamListener mPictureStreamListener;
    private MyAutoUploadManagerListener mListener;
    /**
     * When true, the next onResume reloads from the database. loadGridTask clears it as soon as a
     * task starts, and the refresh broadcasts set it again.
     */
    private boolean mReadDb = true;
    private GridView mGridView;
    /**
     * Time of the last successful network refresh; it is kept across recreation through the saved
     * state.
     */
    private long mRefreshTime;
    private static final String KEY_REFRESH_TIME = "key_refresh_time";
    private static final String TOTAL_COUNT = "total_count";
    private static final String LAST_TIME = "last_time";
    private static final String FIRST_SHOW = "first_show";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * INVALID_POSITION means no item is checked; onSaveInstanceState only stores the position when
     * it differs from that.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * First visible grid position; each finished load scrolls back to it so a reload does not jump
     * the grid.
     */
    private int mCurrentPosition;
    private static final String KEY_GRID_POSITION = "key_grid_position";
    private static final String KEY_LIST_POSITION = "key_list_position";
    /**
     * Set when the adapter restores a selection after recreation. The next finished load passes
     * selectedFile to the callback's ScreenRotate and clears the flag.
     */
    private boolean isEditMode;
    private HashMap<Long, PictureStreamAdapter.FileInfo> selectedFile;
    private static final String KEY_SELECTED_ITEMS = "selecteditems";
    private static final String KEY_REFRESH_NETWORK = "key_refresh_network";
    private View mHeader;

    private View mProgress;

    /**
     * Row count of the last loaded cursor. While it is 0, a load first shows the progress state,
     * and network progress values other than 0 and 100 are not forwarded.
     */
    private int mDbCount;

    /**
     * Last load result, kept so initView can rebind it to a newly created view.
     */
    private TaskInfo mTaskInfo;
    /**
     * Non-null only while a load is running. Requests made during that time are dropped, not
     * queued, and onPostExecute resets it to null.
     */
    private LoadGridTask mLoadGridTask;
    private PictureStreamAdapter mGridAdapter;

    /**
     * Album fields stored by showPicCheck and read when the user taps the confirmation toast.
     */
    private int mAlbumPicCount;
    private String mAlbumName;
    private String albumShareKey;
    private int albumIsShare;
    private long mAlbumId;

    /**
     * Total picture count reported by the server. Scrolling to the end asks for another page only
     * while the adapter holds fewer rows than this.
     */
    private long mTotalCount;

    /**
     * Server-provided marker passed with every page request and replaced by the value in each
     * completed header or initial response.
     */
    private long mLastTime;
    /**
     * Index of the next page to request, recomputed after each database load from the row count.
     */
    private int mPage = 0; // 默认页数为第0页

    /**
     * Grid position that initView scrolls to when it builds the view.
     */
    private int mFirstVisible;
    private SharedPreferences mSharedPre;
    private SharedPreferences.Editor mEditor;
    private SuperCardToast superCardToast;
    private ImageView mBtnClose;
    private RelativeLayout mLinTips;
    private RelativeLayout mLinTipsTransparent;
    private View mTransparentHeader;
    private PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Marks a page request started by reaching the bottom of the grid, so the completion callback
     * appends instead of doing a full refresh.
     */
    private boolean isPullFooterRefresh;
    /**
     * Marks a page request started by the pull-to-refresh gesture, so the completion callback ends
     * the refresh indicator.
     */
    private boolean isPullHeaderRefresh;
    private TextView mTvAutoUploadState;

    /**
     * Whether the next resume-triggered reload also requests the network; every page callback sets
     * it to false.
     */
    private boolean mRefresh = true;
    private LinearLayout mHeaderTips;
    /**
     * Pending auto-upload count, exposed through getUnUploadedPic and updated by refreshStatus.
     */
    private int unUploadedPic;
    /**
     * Set in onPause when the grid is scrolled to the top, so onResume can put it back at position
     * 0.
     */
    private boolean mTop = false;
    private UserInfoPreference mUserInfoPref;

    public static String ACTION_REFRESH_STREAM = "action_refresh_stream";
    public static String ACTION_REFRESH_STREAM_FROM_KANBOXLIST = "action_refresh_stream_from_kanboxlist";
    public static String ACTION_REFRESH_STREAM_FROM_KANBOXLIST_UPLOAD = "action_refresh_stream_from_kanboxlist_upload";

    /**
     * Handles the three refresh actions registered in onCreate. ACTION_REFRESH_STREAM reloads now
     * without the network and leaves mReadDb true, so the next resume reloads again, also without
     * the network. The list action only reloads now. The upload action does nothing now but makes
     * the next resume reload and also request the network.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_REFRESH_STREAM)) {
                updateUI(false);
                mRefresh = false;
                // Must follow updateUI, because loadGridTask clears mReadDb when it starts the
                // task.
                mReadDb = true;
            } else if (action.equals(ACTION_REFRESH_STREAM_FROM_KANBOXLIST)) {
            	 updateUI(false);
            }else if (action.equals(ACTION_REFRESH_STREAM_FROM_KANBOXLIST_UPLOAD)) {
           	 mRefresh = true;
           	 mReadDb = true;
           }
        }
    };

    /**
     * If a target fragment is given, it receives the Callbacks calls; otherwise the hosting
     * activity does.
     */
    public static PictureFragment newInstance(Fragment callback) {
        PictureFragment sFragment = new PictureFragment();
        if (callback != null) {
            sFragment.setTargetFragment(callback, 0);
        }
        return sFragment;
    }

    /**
     * The cast throws ClassCastException if the chosen fragment or activity does not implement
     * Callbacks.
     */
    private Callbacks getCallback() {
        Fragment targetFragment = getTargetFragment();
        return (targetFragment != null) ? (Callbacks) targetFragment
                : (Callbacks) getActivity();
    }

    public PullToRefreshAttacher getPullToRefresh() {
        return mPullToRefreshAttacher;
    }

    /**
     * Host contract: the fragment reports clicks, selection, load results, scan events and its
     * adapter through these methods instead of acting on them itself.
     */
    public interface Callbacks {
        public void ScreenRotate(HashMap<Long, PictureStreamAdapter.FileInfo> selectedFile);

        public void getPhotoStreamPageCallBack(MessagingException result,
                int progress, PhotoStream photo);

        public void showPictrureStream();

        public void mediaScanningEnd();

        public void onItemClicked(int position, View v);

        public void onItemSelected(int id);

        public void setAdapter(PictureStreamAdapter mAdapter);

		public void showDbCallBack(int dbCount);
    }
    
    /**
     * Registers the controller listener, the auto-upload listener and the broadcast receiver
     * before any view exists; onDestroy removes all three. It also builds the adapter once, so it
     * survives view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Network state is read only here; later loads and scroll paging use this snapshot.
        mIsConnection = Common.checkNetWorkState();
        mHandler = new MyHandler(getActivity());
        mSharedPre = getActivity().getSharedPreferences("nornevik_share",
                Context.MODE_PRIVATE);
        mEditor = mSharedPre.edit();
        mPictureStreamListener = new PictureStreamListener();
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        NornevikController.getInstance().addListener(mPictureStreamListener);

        mListener = new MyAutoUploadManagerListener();
        AutoUploadManager.getInstance().addListener(mListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_STREAM);
        intentFilter.addAction(ACTION_REFRESH_STREAM_FROM_KANBOXLIST);
        intentFilter.addAction(ACTION_REFRESH_STREAM_FROM_KANBOXLIST_UPLOAD);
        getActivity().registerReceiver(mReceiver, intentFilter);
        // Both values are read per user, so mUserInfoPref must already be set above for the uid
        // suffix to apply.
        mLastTime = getLastTimeSharedPref(LAST_TIME);
        mTotalCount = getTotalCountSharedPref(TOTAL_COUNT);
        int width = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        // Cell width is the display width divided by 3 in portrait or by 4 otherwise. For example,
        // a 1080 px portrait display gives 360 px cells.
        mGridAdapter = new PictureStreamAdapter(getActivity()
                .getApplicationContext(), width,
                R.layout.kb_picture_stream_grid_header,
                R.layout.kb_picture_stream_grid_item,
                (mIsPortrait ? width / 3 : width / 4));
        mGridAdapter.setActivity(getActivity());
    }

    /**
     * Clears the icon cache and queues a status-header refresh. It then reloads only when a
     * broadcast or the first start asked for it; otherwise it just redraws the existing cursor.
     */
    @Override
    public void onResume() {
        super.onResume();
        FileIconHelper.getInstance().clear();
        mHandler.refreshBackupStatus();
        if (mReadDb) {
            updateUI(mRefresh);
        } else {
            if (mGridAdapter != null)
                mGridAdapter.notifyDataSetChanged();
        }
        // The scroll is posted through the handler so it runs after messages already queued, such
        // as the status refresh, rather than during resume.
        if(mTop){
        	mTop = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	mGridView.setSelection(0);
                        }
                    });
				}
			});
        }
    }

    public void refreshView() {
        mHandler.refreshBackupStatus();
    }

    /**
     * Removes the listeners before saving and releasing, so no late callback touches the grid
     * after the adapter loses its cursor.
     */
    @Override
    public void onDestroy() {
        if (mListener != null) {
            AutoUploadManager.getInstance().removeListener(mListener);
        }
        NornevikController.getInstance().removeListener(mPictureStreamListener);
        // Persists the server marker and total per user, so onCreate can resume paging from them
        // next time.
        saveLastTimeSharedPref(LAST_TIME, mLastTime);
        saveTotalCountSharedPref(TOTAL_COUNT, mTotalCount);
        getActivity().unregisterReceiver(mReceiver);
        if (mGridAdapter != null) {
            mGridAdapter.changeCursor(null);
        }
        // Stops an in-flight load so its onPostExecute does not run against a destroyed fragment.
        if (mLoadGridTask != null)
            AndroidUtils.cancelTaskInterrupt(mLoadGridTask);
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	// Relies on initView having set mGridView; onResume uses the flag to scroll back to the
    	// top.
    	if(mGridView.getFirstVisiblePosition() == 0){
    		mTop = true;
    	}
    	super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Assumes the host is a Sherlock activity with a split action bar.
        getSherlockActivity()
                .getSupportActionBar()
                .setSplitBackgroundDrawable(
                        getResources().getDrawable(R.drawable.kb_bg_mainmenu));
        View sView = inflater
                .inflate(R.layout.fragment_item_grid, container, false);
        return sView;
    }

    /**
     * Holds a cursor and its header runs together, so the adapter always gets headers computed
     * from the same rows.
     */
    class TaskInfo {
        Cursor mCursor;
        ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData> mHeaderList;
    }

    /**
     * initView needs getView(), so it runs here, after onCreateView has returned the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        if (savedInstanceState != null) {
            onReStoreInstanceState(savedInstanceState);
            // Restores the grid position from saved state after initView has built the view.
            mFirstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reloads the photo stream from the database.
     * 
     * @param isLoadPictureStreamList
     *            also request the photo stream from the network afterwards
     */
    private void updateUI(boolean isLoadPictureStreamList) {
        loadGridTask(isLoadPictureStreamList);
    }

    /**
     * Starts a database load unless one is already running. The flag decides whether onPostExecute
     * also requests a network page.
     */
    public void loadGridTask(boolean isLoadPictureStreamList) {
        if (mLoadGridTask == null) {
            mLoadGridTask = new LoadGridTask(isLoadPictureStreamList);
            mReadDb = false;
            // The two null parameters are not read by doInBackground.
            AndroidUtils.executeAsyncTask(mLoadGridTask, new String[] { null,
                    null });
        }
    }

    /**
     * Reads the photo stream cursor and its header runs off the main thread; onPostExecute binds
     * them and decides on network paging.
     */
    class LoadGridTask extends AsyncTask<String, Void, TaskInfo> {
        long startTime;
        long endTime;
        boolean sCancel;
        private boolean isLoadPictureStreamList;

        public LoadGridTask(boolean isLoadPictureStreamList) {
            this.isLoadPictureStreamList = isLoadPictureStreamList;
        }

        @Override
        protected TaskInfo doInBackground(String... params) {
            // Runs on the worker thread, so the grid is hidden and the spinner shown through the
            // handler rather than by touching views here.
            if (mDbCount == 0){
                mHandler.sendShowGridView(false);
            }
            sCancel = false;
            TaskInfo sInfo = new TaskInfo();
            // The cursor may be null, in which case the header list stays null as well.
            sInfo.mCursor = NornevikContent.AlbumsPic.loadPhotoStream();
            if (sInfo.mCursor != null) {
                sInfo.mHeaderList = generateHeaderList(sInfo.mCursor);
            }
            return sInfo;
        }

        @Override
        protected void onCancelled() {
            sCancel = true;
            super.onCancelled();
        }

        /**
         * Runs on the main thread. It clears mLoadGridTask first so requests made from the
         * callbacks below can start a new task.
         */
        @Override
        protected void onPostExecute(TaskInfo taskInfo) {
            mLoadGridTask = null;
            mTaskInfo = taskInfo;
            int sCount = 0;
            if (taskInfo != null) {
                if (taskInfo.mCursor != null) {
                    sCount = taskInfo.mCursor.getCount();
                    mDbCount = sCount;
                }
            }
            // A first visible position of 0 leaves the stored position unchanged, so a position
            // restored from saved state is not lost before the grid fills.
            int sCurGridViewPosition = mGridView.getFirstVisiblePosition();
            if (sCurGridViewPosition > 0
                    && sCurGridViewPosition != mCurrentPosition) {
                mCurrentPosition = sCurGridViewPosition;
            }
            if (isEditMode) {
                getCallback().ScreenRotate(selectedFile);
                isEditMode = false;
            }
            // Headers go in before the cursor so the adapter's first redraw already has the runs
            // for the new rows.
            mGridAdapter.setHeaderData(taskInfo.mHeaderList);
            mGridAdapter.changeCursor(taskInfo.mCursor);
            // With network loading, the grid is shown only if rows exist. With no rows and no
            // network, the failure view appears. The page request is made in every case and itself
            // checks the connection.
            if (isLoadPictureStreamList) {
                if (sCount > 0) {
                    mHandler.sendShowGridView(true);
					getCallback().showDbCallBack(sCount);
                } else if (!mIsConnection) {
                    mHandler.sendLoadNetworkFailure();
                }
                loadNetworkPhotoStreamPageList(mLastTime, mPage);
            } else {
            	 mHandler.sendShowGridView(true);
            	 getCallback().showDbCallBack(sCount);
            }
            // Page index is the row count divided by 500 rounded up. For example, 1000 rows gives
            // 2, 1001 gives 3 and 0 gives 0.
            mPage = (sCount / 500) + (sCount % 500 == 0 ? 0 : 1);
            if (mGridView != null)
                mGridView.setSelection(mCurrentPosition);
        }
    }

    @Override
    public void onDetach() {
        FileIconHelper.getInstance().clear();
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> gridView, View view, int position,
            long id) {
        getCallback().onItemClicked(position, view);
    }

    /**
     * Restores position, refresh time and any edit-mode selection. Called from onActivityCreated
     * only when a saved state exists.
     */
    private void onReStoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(KEY_GRID_POSITION);
            mRefreshTime = savedInstanceState.getLong(KEY_REFRESH_TIME);
            if (mGridAdapter != null) {
                isEditMode = mGridAdapter.onRestoreInstanceState(savedInstanceState);
                // Unchecked cast of the map stored under KEY_SELECTED_ITEMS; the map is passed to
                // ScreenRotate on the next finished load.
                HashMap<Long, PictureStreamAdapter.FileInfo> tempCheckMap = (HashMap<Long, PictureStreamAdapter.FileInfo>) savedInstanceState.getSerializable(KEY_SELECTED_ITEMS);
                selectedFile = tempCheckMap;

            }
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }
    }

    /**
     * Reads the first visible position from mGridView, so this must not run before initView has
     * set it. It then stores the adapter's own state and selection map.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
        mCurrentPosition = mGridView.getFirstVisiblePosition();
        outState.putInt(KEY_GRID_POSITION, mCurrentPosition);
        outState.putLong(KEY_REFRESH_TIME, mRefreshTime);
        if (mGridAdapter != null) {
            mGridAdapter.onSaveInstanceState(outState);
            outState.putSerializable(KEY_SELECTED_ITEMS,
                    mGridAdapter.getSelectionMap());
        }
    }
    
    // 显示图片是否添加成功
    public void showPicCheck(String sName, long sId, int sCount, int sIsShare, String sShareKey) {
        mAlbumName = sName;
        mAlbumId = sId;
        mAlbumPicCount = sCount;
        albumIsShare = sIsShare;
        albumShareKey = sShareKey;
        String sMsg = getResources().getString(
                R.string.message_add_picture_success_tips)
                + " \u2014 " + sName;
        showSuperCardToast(sMsg);
    }

    /**
     * A button toast shown for 3500 ms. Tapping it dismisses the toast, records UI action 1090 and
     * opens the album from the fields saved by showPicCheck.
     */
    private void showSuperCardToast(String msg) {
        superCardToast = new SuperCardToast(getActivity(),
                SuperToast.Type.BUTTON);
        superCardToast.setOnClickWrapper(new com.github.johnpersano.supertoasts.util.OnClickWrapper("superCardToast",
                new SuperToast.OnClickListener() {
            @Override
            public void onClick(View v, android.os.Parcelable token) {
                superCardToast.dismiss();
                NornevikUIAction.insertUIaction(1090);
                PhotosOfAlbum.actionPhotosOfAlbum(getActivity(), mAlbumName,
                        mAlbumId, mAlbumPicCount, albumIsShare, albumShareKey, "0", "", false);
            }
        }));
        superCardToast.setDuration(3500);
        superCardToast.setText(msg);
        superCardToast.show();
    }

    public View getTransparentHeader() {
        return mTransparentHeader;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the status header, finds the views and wires the grid. Every step after the header
     * lookup runs only when the layout contains R.id.header, so mGridView is only set in that
     * case.
     */
    private void initView() {
        mHeader = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_list_heard_status, null);
        mTvAutoUploadState = (TextView) mHeader.findViewById(R.id.header_text);
        mHeaderTips = (LinearLayout) UiUtilities.getView(getView(),
                R.id.header);
        if (mHeaderTips != null) {
            mLinTips = (RelativeLayout) UiUtilities.getView(getView(),
                    R.id.tips);
            mLinTipsTransparent = (RelativeLayout) UiUtilities.getView(
                    getView(), R.id.tips_transparent);
            mBtnClose = (ImageView) UiUtilities.getView(getView(),
                    R.id.btn_close);
            mBtnClose.setOnClickListener(this);
            mLinTips.setOnClickListener(this);
            mProgress = UiUtilities.getView(getView(), R.id.rl_progress);
            mTransparentHeader = UiUtilities.getView(getView(),
                    R.id.btn_pic_header);
            // Acts only when the grid is at the top and no toast is visible. It opens the backup
            // screen if auto backup is on, otherwise the auto-upload settings.
            mTransparentHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mHeader) {
                        int position = mGridView.getFirstVisiblePosition();
                        if (position == 0
                                && ((null == superCardToast)
                                        || (superCardToast.getView() == null) || !superCardToast
                                        .isShowing())) {
                            NornevikUIAction.insertUIaction(1082);
                            if (AutoUploadUtil.getInstance().isOpenAutoBackup()) {
                                startActivity(AutoUploadActivity
                                        .actionAutoBackup(getActivity(), 2));
                            } else {
                                AutoUploadSetting
                                        .actionAutoUploadSetting(getActivity(), "pics");
                            }
                        }
                    }
                }
            });
            mGridView = null;
            mGridView = (GridView) UiUtilities.getView(getView(),
                    R.id.asset_grid);
            // A colour drawable with value 0 makes the press selector invisible.
            mGridView.setSelector(new ColorDrawable(0));
            ((StickyGridHeadersGridView) mGridView).setStickyHeaderIsTranscluent(true);
            mGridView.setOnItemClickListener(this);
            if (mPullToRefreshAttacher == null) {
                // Casts the host to MainActivity, so this fragment requires that host for
                // pull-to-refresh.
                mPullToRefreshAttacher = ((MainActivity) getActivity())
                        .getPullToRefresh();
            }
            mPullToRefreshAttacher.addRefreshableView(mGridView,
                    new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
                        @Override
                        public void onRefreshStarted(View view) {
                            // Requests page 0 with the stored marker; the flag routes the
                            // completion to the header branch of the page callback.
                            isPullHeaderRefresh = true;
                            loadNetworkPhotoStreamPageList(mLastTime, 0);
                        }
                    });
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // The column count matches the cell width given to the adapter in onCreate: 3 in
            // portrait, 4 otherwise.
            mGridView.setNumColumns(mIsPortrait ? 3 : 4);
            mGridView.setColumnWidth(mIsPortrait ? width / 3 : width / 4);
            if (mGridAdapter != null) {
                // The callback receives the adapter before the grid does, so the host can use it
                // for selection work.
                getCallback().setAdapter(mGridAdapter);
                mGridView.setAdapter(mGridAdapter);
            }
            mGridView.setOnCreateContextMenuListener(this);
            mGridView.setOnScrollListener(this);
            mGridView.setSelection(mFirstVisible);
            // Rebinds the previous load result when the view is recreated. An empty cursor is
            // closed instead of bound.
            if (mTaskInfo != null) {
                if (mTaskInfo.mCursor != null) {
                    if(mTaskInfo.mCursor.getCount()>0){
                        mGridAdapter.setHeaderData(mTaskInfo.mHeaderList);
                        mGridAdapter.changeCursor(mTaskInfo.mCursor);
                    }else{
                        mTaskInfo.mCursor.close();
                    }
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        getCallback().onItemSelected(v.getId());
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Only applies on API 11 and above; on older versions the choice mode is left unchanged.
     */
    @TargetApi(11)
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        if (Build.VERSION.SDK_INT >= 11) {
            mGridView
                    .setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                            : ListView.CHOICE_MODE_NONE);
        }
    }

    /**
     * For INVALID_POSITION, unchecks the previously activated item; otherwise checks the new one.
     * The field is then updated either way.
     */
    @SuppressLint("NewApi")
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {

            mGridView.setItemChecked(mActivatedPosition, false);
        } else {
            mGridView.setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    /**
     * When scrolling stops with the last item visible and the adapter holds fewer rows than the
     * server total, requests the next page. For example, with 500 rows and a total of 730, page 1
     * is requested.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (mGridAdapter.getCount() < mTotalCount) {
                        isPullFooterRefresh = true;
                        if (mIsConnection) {
                            // Offline, a toast is shown but the load call is still made; that call
                            // then only ends the pull-to-refresh indicator.
                            mProgress.setVisibility(View.VISIBLE);
                        } else {
                            showToast(R.string.load_pics_error);
                        }
                        loadNetworkPhotoStreamPageList(mLastTime, mPage);
                    }
                }
                break;
        }
    }
    

    /**
     * Sends the page request through the shared controller with the current user's uid and sid.
     * The result arrives in PictureStreamListener.getPhotoStreamPageCallBack.
     */
    private void loadNetworkPhotoStreamPageList(long lastTime, int page) {
        if (mIsConnection) {
            UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance()
                    .getUserInfoPreference();
            UserInfo userInfo = sUserInfoPref.getUserInfo();
            NornevikController.getInstance().getPhotoStreamPage(userInfo.getUid(),
                    userInfo.getSid(), lastTime, page);
        } else {
            // Offline, no request is sent, so the refresh indicator has to be ended here.
            mPullToRefreshAttacher.setRefreshComplete();
        }
    }

    /**
     * Every view change requested from background tasks and listeners passes through this handler
     * so it runs on the main thread.
     */
    class MyHandler extends BaseHandler {
        public static final int HANDLE_REFRESH_UPLOAD_COUNT = 1;
        public static final int HANDLER_APPEND_LIST = 5;
        public static final int HANDLER_APPEND_HEADER_LIST = 7;
        public static final int HANDLER_FOOTER_VIEW_DISMISS = 8;
        public static final int HANDLER_REFRESHCOMPLETE = 9;
		public static final int HANDLER_APPEND_FOOTER_PICTURESTREAM = 11;
		public static final int HANDLER_SHOW_GIRD_VIEW = 12;
		public static final int HANDLER_LOADNETWORKFAILURE = 13;

        private static final int MSG_DATACHANGE = 10;

        public MyHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void cancelProgressDialog(int dialogAction) {
        }

        /**
         * Dispatches on the message codes below. A code with no case, such as
         * HANDLER_APPEND_HEADER_LIST, falls through without effect.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_REFRESH_UPLOAD_COUNT:
                    refreshStatus();
                    break;
                case HANDLER_FOOTER_VIEW_DISMISS:
                    mProgress.setVisibility(View.GONE);
                    break;
                case HANDLER_REFRESHCOMPLETE:
                    mPullToRefreshAttacher.setRefreshComplete();
                    // arg1 is 1 only for a successful refresh, which also stamps the refresh time.
                    if (msg.arg1 == 1) {
                        mRefreshTime = System.currentTimeMillis();
                    }
                    break;
                case HANDLER_APPEND_FOOTER_PICTURESTREAM:
                    mProgress.setVisibility(View.GONE);
                    updateUI(false);
                    break;
                case MSG_DATACHANGE:
                    updateUI(false);
                    break;
                case HANDLER_SHOW_GIRD_VIEW:
                	 UiUtilities.setVisibilitySafe(getView(), R.id.empty_hint, View.GONE);
                     // arg1 is 1 to show the header and grid and hide the spinner.
                     // sendShowGridView(false) sends 2, which hides the header and shows the
                     // spinner.
                     if (msg.arg1 == 1) {
                        UiUtilities.setVisibilitySafe(mHeaderTips, View.VISIBLE);
                        UiUtilities.setVisibilitySafe(getView(),R.id.kb_progress, View.GONE);
                        UiUtilities.setVisibilitySafe(mTransparentHeader, View.VISIBLE);
                        if (getSharedPref(FIRST_SHOW)) {
                            mLinTipsTransparent.setVisibility(View.GONE);
                            mLinTips.setVisibility(View.GONE);
                        } else {
                            mLinTipsTransparent.setVisibility(View.GONE);
                            mLinTips.setVisibility(View.GONE);
                        }
                    } else {
                        UiUtilities.setVisibilitySafe(mHeaderTips, View.GONE);
                        UiUtilities.setVisibilitySafe(mTransparentHeader, View.GONE);
                        UiUtilities.setVisibilitySafe(getView(), R.id.kb_progress, View.VISIBLE);
                    }
                    break;
                case HANDLER_LOADNETWORKFAILURE:
                	 UiUtilities.setVisibilitySafe(mHeaderTips, View.GONE);
                	 UiUtilities.setVisibilitySafe(mTransparentHeader, View.GONE);
                	 UiUtilities.setVisibilitySafe(getView(), R.id.empty_hint, View.VISIBLE);
                	 UiUtilities.setVisibilitySafe(getView(), R.id.kb_progress, View.GONE);
                    break;
            }
        }

        /**
         * Removes any pending visibility message first, so only the most recent show or hide
         * request takes effect.
         */
        public void sendShowGridView(boolean show) {
			removeMessages(HANDLER_SHOW_GIRD_VIEW);
			Message msg = obtainMessage(HANDLER_SHOW_GIRD_VIEW);
            msg.arg1 = show ? 1 : 2;
            sendMessage(msg);
		}
        
        public void sendLoadNetworkFailure() {
			removeMessages(HANDLER_LOADNETWORKFAILURE);
			Message msg = obtainMessage(HANDLER_LOADNETWORKFAILURE);
            sendMessage(msg);
		}

        /**
         * Pending completions are replaced, so the last reported outcome decides whether the
         * refresh time is stamped.
         */
        public void sendRefreshComplete(boolean success) {
            removeMessages(HANDLER_REFRESHCOMPLETE);
            Message msg = obtainMessage(HANDLER_REFRESHCOMPLETE);
            msg.arg1 = success ? 1 : 0;
            sendMessage(msg);
        }

        /**
         * Coalesces repeated append requests into a single pending reload.
         */
        public void appendFooterPictureStream() {
            removeMessages(HANDLER_APPEND_FOOTER_PICTURESTREAM);
            sendEmptyMessage(HANDLER_APPEND_FOOTER_PICTURESTREAM);
        }

        public void appendHeaderPictureStream(PictureStreamAdapter.FileInfo info) {
            Message msg = obtainMessage(HANDLER_APPEND_HEADER_LIST);
            msg.obj = info;
            sendMessage(msg);
        }

        public void sendDataChange() {
            removeMessages(MSG_DATACHANGE);
            sendEmptyMessage(MSG_DATACHANGE);
        }

        /**
         * Does not remove earlier messages, so each call queues its own status refresh.
         */
        public void refreshBackupStatus() {
            sendEmptyMessage(HANDLE_REFRESH_UPLOAD_COUNT);
        }

        /**
         * Rebuilds the status header from the status number and the uploaded and pending counts.
         * With auto backup off, the header offers to turn it on. Status 2 shows progress, status 1
         * shows scanning, and statuses 3, 4 and 5 remove the header when nothing is pending or
         * explain why nothing is uploading.
         */
        private void refreshStatus() {
            int sType = AutoUploadManager.getInstance().getAutoUploadStatus();
            int uploaded = AutoUploadEntity.getInstance()
                    .getTatolUploadNumber();
            int unUploaded = AutoUploadEntity.getInstance().getUnUploadNumber();
            // The pending count is stored only while auto backup is on, so it keeps its last value
            // once backup is turned off.
            if (AutoUploadUtil.getInstance().isOpenAutoBackup()) {
                unUploadedPic = unUploaded;
            }
            int count = unUploaded + uploaded;
            if (!AutoUploadUtil.getInstance().isOpenAutoBackup()) {
                // 关闭自动备份
                ((StickyGridHeadersGridView) mGridView).addHeaderView(mHeader);
                mTransparentHeader.setVisibility(View.VISIBLE);
                // The text and icon are set only while the fragment is attached; the header
                // visibility above changes regardless.
                if (isAdded()) {
                    mTvAutoUploadState.setText(R.string.kb_autoupload_state_open);
                    mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp
                            .getInstance().getBaseContext().getResources()
                            .getDrawable(R.drawable.kb_ico_auto_upload), null,
                            null, null);
                }
            } else {
                // The uploading string is filled with the uploaded count and the total. For
                // example, 3 uploaded and 7 pending format as 3 of 10.
                if (sType == 2) {
                    ((StickyGridHeadersGridView) mGridView)
                            .addHeaderView(mHeader);
                    mTransparentHeader.setVisibility(View.VISIBLE);
                    String format = NorneVikApp
                            .getInstance()
                            .getBaseContext()
                            .getResources()
                            .getString(R.string.kb_autoupload_state_uploading);
                    if (isAdded()) {
                        mTvAutoUploadState.setText(String.format(format,
                                uploaded, count));
                        mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp
                                .getInstance().getBaseContext().getResources()
                                .getDrawable(R.drawable.kb_ico_auto_upload),
                                null, null, null);
                    }
                } else if (sType == 1) {
                    ((StickyGridHeadersGridView) mGridView)
                            .addHeaderView(mHeader);
                    mTransparentHeader.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        // During status 1, the stored pending count is set to 10000 instead of the
                        // counter's value.
                        unUploadedPic = 10000;
                        mTvAutoUploadState
                                .setText(R.string.kb_autoupload_state_scanning);
                        mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp
                                .getInstance().getBaseContext().getResources()
                                .getDrawable(R.drawable.kb_ico_auto_upload),
                                null, null, null);
                    }

                } else if ((sType == 4)
                        || (sType == 5)
                        || (sType == 3)) {
                    // With no pending files in status 3, 4 or 5, the header is removed and the
                    // transparent overlay hidden.
                    if (unUploaded == 0) {
                        ((StickyGridHeadersGridView) mGridView)
                                .removeHeaderView(mHeader);
                        mTransparentHeader.setVisibility(View.GONE);
                    } else {
                        ((StickyGridHeadersGridView) mGridView)
                                .addHeaderView(mHeader);
                        mTransparentHeader.setVisibility(View.VISIBLE);
                        if (sType == 3) {
                            if (isAdded()) {
                                mTvAutoUploadState
                                        .setText(R.string.autobackup_status_space_full);
                                mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp
                                        .getInstance().getBaseContext()
                                        .getResources()
                                        .getDrawable(
                                                R.drawable.kb_ico_auto_upload),
                                        null, null, null);
                            }

                        } else {
                        	if (isAdded()) {
								// The battery check comes first. The prefix is then chosen by the
								// network check and the net limit value 0 or 1, and the
								// cannot-upload suffix is appended.
								if (!AutoBackupUtil.getInstance().electricIsEnough()) {
									String format = null;
									if (!AutoBackupUtil
											.getInstance().netIsEnough()) {
										if (NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 0) {
											format = getString(R.string.autobackup_state_no_wifi_and_barrey_no_3g);
										} else if (NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 1) {
											format = getString(R.string.autobackup_state_no_wifi_and_barrey);
										}
									
									} else {
										format = getString(R.string.autobackup_state_no_barrey);
									}
									String sTempStr = getString(R.string.autobackup_state_cannot_upload);
									// The colour span covers only the appended suffix. For
									// example, a 12-character prefix and a 6-character suffix give
									// a span from 12 to 18.
									Spannable span = new SpannableString(format
											+ sTempStr);
									ForegroundColorSpan fcs = new ForegroundColorSpan(
											getResources().getColor(
													R.color.kb_dialog_content));
									span.setSpan(fcs, format.length(),
											(format + sTempStr).length(),
											Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									mTvAutoUploadState.setText(span);
									mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp
											.getInstance().getBaseContext()
											.getResources()
											.getDrawable(
													R.drawable.kb_ico_auto_upload),
											null, null, null);
								} else if (!AutoBackupUtil
										.getInstance().netIsEnough()) {
									String format = null;
									if (NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 0) {
										format = getString(R.string.autobackup_state_no_wifi);
									} else if (NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 1) {
										format = getString(R.string.autobackup_state_no_wifi_3g);
									}

								
									String sTempStr = getString(R.string.autobackup_state_cannot_upload);
									Spannable span = new SpannableString(format
											+ sTempStr);
									ForegroundColorSpan fcs = new ForegroundColorSpan(
											getResources().getColor(
													R.color.kb_color_del_pics_alert));
									span.setSpan(fcs, format.length(),
											(format + sTempStr).length(),
											Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									mTvAutoUploadState.setText(span);
									mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp
											.getInstance().getBaseContext()
											.getResources()
											.getDrawable(
													R.drawable.kb_ico_auto_upload),
											null, null, null);
								} else {
									// With battery and network both sufficient, the prompt string
									// is filled with the pending count.
									String sTempStr = getString(R.string.autobackup_state_prompt_first);
									String format = String.format(sTempStr,
											unUploaded);
									mTvAutoUploadState.setText(format);
									mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp
											.getInstance().getBaseContext()
											.getResources()
											.getDrawable(
													R.drawable.kb_ico_auto_upload),
											null, null, null);
								}
							}
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns auto-upload events into status-header refreshes, and inserts finished uploads of type
     * 1 into the photo stream table.
     */
    class MyAutoUploadManagerListener implements AutoUploadManagerListener {
        private long lastRefreshTime;

        /**
         * The start and the end of scanning both notify the callback through mediaScanningEnd and
         * queue a status refresh.
         */
        @Override
        public void mediaScanningStart() {
            getCallback().mediaScanningEnd();
            mHandler.refreshBackupStatus();
        }

        @Override
        public void mediaScanningEnd(AutoUploadEntity task) {
            getCallback().mediaScanningEnd();
            mHandler.refreshBackupStatus();
        }

        @Override
        public void autoUploadTaskStarted(AutoUploadEntity task) {
            mHandler.refreshBackupStatus();
        }

        @Override
        public void autoUploadStarted(AutoUploadEntity task) {
            mHandler.refreshBackupStatus();
            // Starts the throttle window used by autoUploadProgress.
            lastRefreshTime = System.currentTimeMillis();
        }

        @Override
        public void autoUploadProgress(AutoUploadEntity task) {
            // Limits header refreshes to one per 500 ms of progress events. For example, after a
            // start at 0 ms, events at 200 ms and 600 ms refresh only at 600 ms.
            if (System.currentTimeMillis() - lastRefreshTime > 500) {
                mHandler.refreshBackupStatus();
                lastRefreshTime = System.currentTimeMillis();
            }
        }

        /**
         * Only a successful upload with mime type 1 adds a row. The path joins the backup
         * directory with the file name, and the display time is today's date as yyyy-MM-dd. A
         * reload is then queued through the handler.
         */
        @Override
        public void autoUploadEnd(AutoUploadEntity task) {
            if (task.getMimiType() == 1) {
                if (task.getUploadException() == null) {
                    ArrayList<ContentProviderOperation> sopt = new ArrayList<ContentProviderOperation>();
                    NornevikContent.AlbumsPic sDbAlbumsPic = new NornevikContent.AlbumsPic();
                    sDbAlbumsPic.gcid = task.getGcid();
                    sDbAlbumsPic.lastTime = System.currentTimeMillis();
                    sDbAlbumsPic.path = com.nornevik.wp.util.Common
                            .getFileFullPath(AutoBackupSettingInfo
                                    .getInstances().getAutoUploadDir(), task
                                    .getFileName());
                    sDbAlbumsPic.picSize = task.getFileSize();
                    String sDisplayTime = com.nornevik.android.library.legacy.util.Common
                            .formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
                    sDbAlbumsPic.displayTime = sDisplayTime;
                    sopt.add(ContentProviderOperation
                            .newInsert(
                                    NornevikContent.AlbumsPic.CONTENT_URI)
                            .withValues(
                                    sDbAlbumsPic
                                            .toContentValuesByPhotoStream())
                            .build());
                    // Runs the insert on the calling thread. commit logs and swallows failures, so
                    // the data-change message is sent either way.
                    commit(sopt);
                    mHandler.sendDataChange();
                }
            }
        }

        @Override
        public void aotuUploadTaskDone(AutoUploadEntity task) {
            mHandler.refreshBackupStatus();
        }
    }

    /**
     * Receives controller results for deleting and paging the photo stream. mLoadStreamNumber
     * counts page requests that reported progress 0.
     */
    class PictureStreamListener extends NornevikListener {
    	private int mLoadStreamNumber = 0; 

        /**
         * On success with non-zero progress, tells the album grid to refresh, shows a toast and
         * reloads. Success with progress 0 does nothing.
         */
        @Override
        public void delPhotoStreamCallBack(MessagingException result,
                int progress) {
            super.delPhotoStreamCallBack(result, progress);
            if (result == null) {
                if (progress != 0) {
                    getActivity().sendBroadcast(
                            new Intent(AlbumsGrid.ACTION_REFRESH));
                    showToast(R.string.message_delete_picture_success);
                    updateUI(false);
                }
            } else {
                showToast(R.string.message_delete_picture_fail);
            }
        }

        /**
         * Progress 0 counts a started request, 100 means the page is done, and other values are
         * forwarded only when the database already has rows. Errors show the failure view, forward
         * the error, show the grid and end the refresh unsuccessfully.
         */
        @Override
        public void getPhotoStreamPageCallBack(MessagingException result,
                int progress, PhotoStream photo) {
        	mRefresh = false;
            if (result == null) {
            	if(progress == 0){
            		mLoadStreamNumber ++;
            	}else if (progress == 100) {
                    // A bottom-of-grid load updates the total and reloads through the handler. If
                    // no page came back, it only hides the footer spinner.
                    if (isPullFooterRefresh) {
                        isPullFooterRefresh = false;
                        if (photo != null) {
                            mTotalCount = photo.getPicCount();
                            mHandler.appendFooterPictureStream();
                        } else {
                            mHandler.sendEmptyMessage(MyHandler.HANDLER_FOOTER_VIEW_DISMISS);
                        }
                    } else if (isPullHeaderRefresh) {
                        isPullHeaderRefresh = false;
                        if (photo != null) {
                            mTotalCount = photo.getPicCount();
                            mLastTime = photo.getLastTime();
                        }
                        updateUI(false);
                        mHandler.sendRefreshComplete(true);
                    } else {
                        mHandler.sendShowGridView(true);
                        getCallback().getPhotoStreamPageCallBack(result,
                                progress, photo);
                        mRefreshTime = System.currentTimeMillis();
                        if (photo != null) {
                            mTotalCount = photo.getPicCount();
                            mLastTime = photo.getLastTime();
                        }
                        // An initial load that reports a total of 0 triggers one more network
                        // attempt. For example, the first request counts 1, so updateUI(true) runs
                        // once; the second request counts 2, so the next empty result only reloads
                        // the database.
                        if (mTotalCount == 0 && mLoadStreamNumber < 2) {
                        	updateUI(true);
                        } else {
                        	updateUI(false);
                        }

                    }
                } else {
                	if (mDbCount > 0)
                		getCallback()
                            .getPhotoStreamPageCallBack(result, progress, photo);
                }
            } else {
            	 mHandler.sendLoadNetworkFailure();
            	 getCallback().getPhotoStreamPageCallBack(result, progress, photo);
                 mHandler.sendShowGridView(true);
                 mHandler.sendRefreshComplete(false);
            }
        }

    }

    /**
     * Read by the host to show the pending auto-upload count.
     */
    public int getUnUploadedPic() {
        return unUploadedPic;
    }

    // 读写偏好设置
    private void saveSharedPref(String key, boolean value) {
    	 String uid = "";
         if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
              uid = mUserInfoPref.getUserInfo().getUid();
         }
        mEditor.putBoolean(key + uid, value);
        mEditor.commit();
    }

    private void saveLastTimeSharedPref(String key, long value) {
    	 String uid = "";
         if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
              uid = mUserInfoPref.getUserInfo().getUid();
         }
        mEditor.putLong(key + uid, value);
        mEditor.commit();
    }

    private long getLastTimeSharedPref(String key) {
    	 String uid = "";
         if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
              uid = mUserInfoPref.getUserInfo().getUid();
         }
        return mSharedPre.getLong(key + uid, 0);
    }

    /**
     * Defaults to true, so a user with no stored value counts as a first showing.
     */
    private boolean getSharedPref(String key) {
    	 String uid = "";
         if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
              uid = mUserInfoPref.getUserInfo().getUid();
         }
        return mSharedPre.getBoolean(key + uid, true);
    }

    private void saveTotalCountSharedPref(String key, long value) {
    	 String uid = "";
         if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
              uid = mUserInfoPref.getUserInfo().getUid();
         }
        mEditor.putLong(key + uid, value);
        mEditor.commit();
    }

    private long getTotalCountSharedPref(String key) {
    	String uid = "";
        if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
             uid = mUserInfoPref.getUserInfo().getUid();
        }
       return mSharedPre.getLong(key + uid, 0);
    }

    /**
     * The tip body and its close button behave the same: while no toast is showing, both tip views
     * are hidden and the first-show flag is stored as false for this user.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips:
                if (superCardToast == null || !superCardToast.isShowing()) {
                    mLinTips.setVisibility(View.GONE);
                    mLinTipsTransparent.setVisibility(View.GONE);
                    saveSharedPref(FIRST_SHOW, false);
                }
                break;
            case R.id.btn_close:
                if (superCardToast == null || !superCardToast.isShowing()) {
                    mLinTips.setVisibility(View.GONE);
                    mLinTipsTransparent.setVisibility(View.GONE);
                    saveSharedPref(FIRST_SHOW, false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Walks the cursor once and creates one header at the first row of each new displaytime value,
     * counting every row that shares it. For example, dates A, A, B give A starting at 0 with 2
     * rows and B starting at 2 with 1 row. Rows of one date must be adjacent, since each header
     * stands for a contiguous run from its first row. An empty cursor gives an empty list.
     */
    protected ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData> generateHeaderList(Cursor cursor) {
        Map<String, StickyGridHeadersSimpleAdapterWrapper.HeaderData> mapping = new HashMap<String, StickyGridHeadersSimpleAdapterWrapper.HeaderData>();
        ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData> headers = new ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData>();
        int sColumnsIndex = cursor.getColumnIndex("displaytime");
        if (cursor.moveToFirst()) {
            int sCounter = 0;
            do {
                String headerId = cursor.getString(sColumnsIndex);
                StickyGridHeadersSimpleAdapterWrapper.HeaderData headerData = mapping.get(headerId);
                if (headerData == null) {
                    headerData = new StickyGridHeadersSimpleAdapterWrapper.HeaderData(sCounter);
                    headers.add(headerData);
                }
                // Update the data once we know its starting position
                headerData.incrementCount();
                mapping.put(headerId, headerData);
                sCounter++;
            } while (cursor.moveToNext());
        }
        mapping.clear();
        return headers;
    }

    /**
     * Applies the batch to the app's provider authority. The list is cleared only on success; any
     * exception is logged and not rethrown.
     */
    private void commit(ArrayList<ContentProviderOperation> ops) {
        try {
            NorneVikApp
                    .getInstance()
                    .getApplicationContext()
                    .getContentResolver()
                    .applyBatch(
                            "com.nornevik.wp.provider",
                            ops);
            ops.clear();
        } catch (Exception e) {
            Log.error(TAG, "commitExistUnUpload", e);
        }
    }
}
