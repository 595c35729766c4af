/*
 * Shows the user's photo timeline as a three-column grid with sticky moment headers, plus an
 * auto-backup status header and a print-queue button. Moment lists and per-moment photos arrive as
 * event-bus events after requests to the timeline controller; they go into the shared
 * MomentPhotoDataSource, and grid refreshes are merged into one by posting delayed messages to the
 * handler. Clicks, header menu and checkbox actions, context menus and edit-mode restores are
 * passed to a Callbacks receiver: the target fragment if one was set, otherwise the host activity.
 * Setup order matters: onCreate registers the receiver and upload listener, onActivityCreated
 * builds the views and then the adapter, and onResume subscribes to the bus and fetches or
 * refreshes.
 */
package com.nornevik.wp.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.event.GetMomentListEvent;
import com.nornevik.android.library.legacy.event.GetMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetVenueInfoEvent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManagerListener;
import com.nornevik.android.library.print.event.PrintPictureDataChangeEvent;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.wp.BaseHandler;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.AutoUploadActivity;
import com.nornevik.wp.activity.AutoUploadSetting;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.PhotosOfAlbum;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource;
import com.nornevik.wp.activity.adapter.StickyGridAdapter;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.print.PrintListActivity;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.view.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import com.nornevik.wp.view.menu.MenuPopupHelper;
import com.squareup.otto.Subscribe;

import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersGridView;

public class PictureStreamFragment extends FragmentBase implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener, View.OnClickListener, MenuPopupHelper.CallBack {

    
    public static final boolean DEBUG = false;
    public static final String TAG = "PictureStreamFragment";
    /**
     * A broadcast with this action does not fetch anything by itself; the receiver below only
     * marks the moment list stale, and the next onResume performs the fetch.
     */
    public static String ACTION_REFRESH_MOMENT_LIST = "action_refresh_moment_list";
    

    /**
     * The stored key is this prefix followed by the current user's uid, so each account keeps its
     * own "tips dismissed" flag.
     */
    private static final String FIRST_SHOW = "first_show";
    /**
     * Registered in onCreate and unregistered in onDestroy. Because it only sets
     * mNeedUpdateMomentList, a broadcast received while the fragment is paused is acted on at the
     * next onResume.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_REFRESH_MOMENT_LIST)) {
                mNeedUpdateMomentList = true;
            }
        }
    };
    
    /**show popupmenu for poi/date*/
    private long mMomentIdForPopupMenu;
    
    /**
     * Built lazily by initPopupWindow. It is set back to null when a touch or the Back key
     * dismisses it, so null means there is no window.
     */
    private PopupWindow mPopupWindow;
    private RelativeLayout mLinTips;
    private RelativeLayout mLinTipsTransparent;
    private ImageView mBtnClose;
    /**
     * Two fifths of the screen width, computed in initData; for example, 1080 pixels wide gives
     * 432.
     */
    private int mPopupWindowWidth;
    private PopListAdapter mPopListAdapter;

    //share ablum name
    private String mAlbumName;
    /**
     * mAlbumId, mAlbumPicCount, albumIsShare and albumShareKey are stored by showPicCheck so that
     * the toast's button can later open the same album.
     */
    private long mAlbumId;
    private int mAlbumPicCount;
    private int albumIsShare;
    private String albumShareKey;

    /**
     * Set by the grid's header-status listener. While true, setHeaderVisibility hides the
     * transparent header whatever visibility is requested.
     */
    private boolean mForceHideHeader = false;
    /**
     * True while the grid is in any non-idle scroll state. Photo arrivals check it so the grid is
     * not refreshed in the middle of a scroll.
     */
    private boolean mIsGradViewScroll = false;
    /**
     * Marks that photos arrived during a scroll, so the change to idle schedules one deferred
     * adapter refresh.
     */
    private boolean mPhotoDataChanged = false;
    
    /**
     * Created in onCreate and bound to the host activity. Upload-status updates and delayed grid
     * refreshes are posted here.
     */
    private MyHandler mHandler;

    private StickyGridAdapter mAdapter;
    private LinearLayout mHeaderTips;
    
    private RelativeLayout mPrintButton;
    private TextView mPrintCount;

    private SharedPreferences mSharedPre;
    private SharedPreferences.Editor mEditor;
    private UserInfoPreference mUserInfoPref;

    /**
     * Returns null until initView has taken the attacher from the host activity.
     */
    public PullToRefreshAttacher getPullToRefresh() {
        return mPullToRefreshAttacher;
    }

    /**
     * Shared with the host activity; initView registers the grid with it, and onGetMomentList ends
     * its refresh spinner.
     */
    private PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Implemented by the target fragment or the host activity, whichever getCallback picks; it
     * receives user actions and load milestones from this grid.
     */
    public interface Callbacks {

        public void setAdapter(StickyGridAdapter adapter);

        public void onItemClicked(int position, View view);

        public void onItemSelected(int viewId);

        public void ScreenRotate();

        public void onHeaderCheckBoxClick();

        public void onGetMomentList(GetMomentListEvent event);

        public void onGetFirstMomentPhotos();

        public void onMomentMenuItemSelected(MenuItem item, long momentId);
        
        public void mediaScanningEnd();
    }

    /**
     * A non-null callback becomes the target fragment (request code 0) and so receives every
     * Callbacks call. Passing null makes the host activity the receiver.
     */
    public static PictureStreamFragment newInstance(Fragment callback) {
        PictureStreamFragment sFragment = new PictureStreamFragment();
        if (callback != null) {
            sFragment.setTargetFragment(callback, 0);
        }
        return sFragment;
    }

    private Callbacks getCallback() {
        Fragment targetFragment = getTargetFragment();
        // Whichever object is chosen must implement Callbacks, otherwise the cast throws
        // ClassCastException. If there is no target and the fragment is detached, this returns
        // null, which is why callers check for null.
        return targetFragment != null ? (Callbacks) targetFragment : (Callbacks) getActivity();
    }

    private StickyGridHeadersGridView mGrid;
    private View mHeader;
    private TextView mTvAutoUploadState;
    private View mTransparentHeader;
    private View mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared singleton that holds moments, photos and venues. onDestroy clears it, so its
        // contents do not outlive this fragment.
        mDataSource = MomentPhotoDataSource.getInstance();
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mSharedPre = getActivity().getSharedPreferences("nornevik_share", Context.MODE_PRIVATE);
        mEditor = mSharedPre.edit();
        // The handler needs the activity; mHandler must exist before onResume and before the
        // upload listener's first callback, both of which post to it.
        mHandler = new MyHandler(getActivity());
        mListener = new MyAutoUploadManagerListener();
        // Paired with removeListener in onDestroy, so the manager does not keep calling into a
        // destroyed fragment.
        AutoUploadManager.getInstance().addListener(mListener);
        // Forces the first onResume to request the moment list, even if the shared data source
        // still holds data.
        mNeedUpdateMomentList = true;
        mForceUpdateMomentList = false;
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_MOMENT_LIST);
        getActivity().registerReceiver(mReceiver, intentFilter);
        
        // 0 means no first-moment photo request is waiting; loadFirstMomentPhotos replaces it with
        // a real id.
        mFirstMomentId = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kb_scrollbarpanel_grid_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        logD("onActivityCreated ~~~~~~~~~~~~");
        // initView must run first because initData attaches the adapter to mGrid, which initView
        // finds.
        initView();
        initData();

        // The restore runs after initData because onReStoreInstanceState needs mAdapter.
        if (savedInstanceState != null) {
            onReStoreInstanceState(savedInstanceState);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        logD("onResume ~~~~~~~~~~~~");
        mHandler.refreshBackupStatus();
        // Subscribed only between onResume and onPause, so events posted while paused are not
        // delivered. The stale flags and the zero-count check below make up for that by fetching
        // again.
        EventBus.getInstance().register(this);

        // Fetches when forced, when marked stale (after a broadcast or a failed load) or when
        // nothing is loaded. Otherwise it only redraws the existing data after 100 ms.
        if (mForceUpdateMomentList || mNeedUpdateMomentList || mDataSource.getTotalPhotoCount() == 0) {
            mNeedUpdateMomentList = false;
            getMomentList();
        } else {
            // Removing any pending copy first means that several refresh requests close together
            // end in one notifyDataSetChanged.
            mHandler.removeMessages(MyHandler.MSG_REFRESH_STREAM_ADAPTER);
            mHandler.sendEmptyMessageDelayed(MyHandler.MSG_REFRESH_STREAM_ADAPTER, 100);
        }
        
        // The print queue may have changed while another screen was showing, so the button and its
        // count are re-read on every resume.
        updatePrintPictureData();
    }

    @Override
    public void onPause() {
        logD("onPause ~~~~~~~~~~~~");
        // Unregistered before super.onPause so that no bus event reaches the fragment after it
        // stops being visible.
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    private MyAutoUploadManagerListener mListener;
    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate; leaving it registered would keep the receiver
        // tied to a destroyed fragment.
        getActivity().unregisterReceiver(mReceiver);
        if (mListener != null)
            AutoUploadManager.getInstance().removeListener(mListener);
        mDataSource.clear();
        super.onDestroy();
    }

    public void refreshView() {
        mHandler.refreshBackupStatus();
    }

    /**
     * Receives auto-upload progress. Every status change is sent through
     * mHandler.refreshBackupStatus, which rebuilds the header text in refreshStatus.
     */
    class MyAutoUploadManagerListener implements AutoUploadManagerListener {
        /**
         * Time of the last header refresh caused by progress, used to throttle autoUploadProgress.
         */
        private long lastRefreshTime;

        public void mediaScanningStart() {
            if (getCallback() != null) {
                getCallback().mediaScanningEnd();
            }
            mHandler.refreshBackupStatus();
        }

        public void mediaScanningEnd(AutoUploadEntity task) {
            if (getCallback() != null) {
                getCallback().mediaScanningEnd();
            }
            mHandler.refreshBackupStatus();
        }

        @Override
        public void autoUploadTaskStarted(AutoUploadEntity task) {
            logD(" autoUploadTaskStarted  " + Thread.currentThread().getId());
        }

        @Override
        public void autoUploadStarted(AutoUploadEntity task) {
            logD(" autoUploadStarted ");
            mHandler.refreshBackupStatus();
            lastRefreshTime = System.currentTimeMillis();
        }

        @Override
        public void autoUploadProgress(AutoUploadEntity task) {
            // Limits header rebuilds to about two per second. For example, with the last refresh
            // at 700 ms, a progress call at 1000 ms is skipped (300 ms elapsed) and one at 1300 ms
            // refreshes (600 ms elapsed).
            if (System.currentTimeMillis() - lastRefreshTime > 500) {
                mHandler.refreshBackupStatus();
                lastRefreshTime = System.currentTimeMillis();
            }
        }

        @Override
        public void autoUploadEnd(AutoUploadEntity task) {
            logD(" autoUploadEnd @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ");
        }

        @Override
        public void aotuUploadTaskDone(AutoUploadEntity task) {
            logD(" aotuUploadTaskDone ");
            mHandler.refreshBackupStatus();
            // A finished task can change which photos count as backed up, so the grid is redrawn
            // as well, merged into one refresh after 100 ms.
            mHandler.removeMessages(MyHandler.MSG_REFRESH_STREAM_ADAPTER);
            mHandler.sendEmptyMessageDelayed(MyHandler.MSG_REFRESH_STREAM_ADAPTER, 100);
        }
    }

    /**
     * The header is shown only when it is requested and the grid has not forced it hidden; in
     * every other case it is GONE.
     */
    private void setHeaderVisibility(boolean val) {
        if (mForceHideHeader) {
            mTransparentHeader.setVisibility(View.GONE);
        } else {
            if (val) {
                mTransparentHeader.setVisibility(View.VISIBLE);
            } else {
                mTransparentHeader.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        // Inflated with no parent; refreshStatus adds it to or removes it from the grid as a
        // header view, depending on the backup state.
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_heard_status, null);
        mTvAutoUploadState = (TextView) mHeader.findViewById(R.id.header_text);

        // All the remaining setup is inside this check, so the grid, tips, progress view and print
        // button are wired only when the layout contains the header container.
        mHeaderTips = UiUtilities.getView(getView(), R.id.header);
        if (mHeaderTips != null) {
            mLinTips = UiUtilities.getView(getView(), R.id.tips);
            mLinTipsTransparent = UiUtilities.getView(getView(), R.id.tips_transparent);
            mBtnClose = UiUtilities.getView(getView(), R.id.btn_close);
            mBtnClose.setOnClickListener(this);
            mLinTips.setOnClickListener(this);

            mProgress = UiUtilities.getView(getView(), R.id.customProgressBar);

            
            // Looked up through the activity rather than through this fragment's view.
            mGrid = UiUtilities.getView(getActivity(), R.id.gv_picture_stream);
            mGrid.setOnItemClickListener(this);
            mGrid.setOnCreateContextMenuListener(this);
            int width = Nornevik.getInstance().getScreentWidth();
            // Three equal columns. For example, a 1080-pixel screen gives 360-pixel columns, the
            // same cell width initData passes to the adapter.
            mGrid.setNumColumns(3);
            mGrid.setColumnWidth(width / 3);

            mTransparentHeader = UiUtilities.getView(getView(), R.id.btn_pic_header);
            setHeaderVisibility(true);
            mTransparentHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mHeader != null) {
                        // Acts only when the grid is at its first position, so that the header row
                        // is what the user sees.
                        int position = mGrid.getFirstVisiblePosition();
                        if (position == 0) {
                            // Clicks are ignored while the "added to album" toast is on screen, so
                            // they do not open another screen over it.
                            if (superCardToast != null && superCardToast.getView() != null && superCardToast.isShowing()) {
                                return;
                            }                            
                            // With auto-backup on, this opens the backup progress screen (argument
                            // 2). With it off, it opens the backup settings with the "pics"
                            // source.
                            if (AutoUploadUtil.getInstance().isOpenAutoBackup())
                            {
                                startActivity(AutoUploadActivity.actionAutoBackup(getActivity(), 2));
                            }
                            else
                            {
                                AutoUploadSetting.actionAutoUploadSetting(getActivity(), "pics");
                            }
                        }
                    }
                }
            });
            // init pull to refresh
            if (mPullToRefreshAttacher == null) {
                // The host must be MainActivity, otherwise this cast throws; the attacher is
                // created once and reused if the view is rebuilt.
                mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefresh();
            }

            mPullToRefreshAttacher.addRefreshableView(mGrid,
                    new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {

                @Override
                public void onRefreshStarted(View view) {
                    // A pull starts the same fetch as onResume. onGetMomentList calls
                    // setRefreshComplete to stop the spinner when the result arrives.
                    getMomentList();
                }

            });

            mGrid.setOnHeaderStatusChangedListener(new StickyGridHeadersGridView.OnHeaderStatusChangedListener() {

                @Override
                public void onHeaderStatusChange(boolean status) {

                    // When the grid reports the header as hidden, this flag keeps later
                    // setHeaderVisibility(true) calls from showing it again.
                    mForceHideHeader = !status;
                    if (status) {
                        mTransparentHeader.setVisibility(View.VISIBLE);
                    } else {
                        mTransparentHeader.setVisibility(View.GONE);
                    }
                }
            });
            
            mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // When scrolling stops, photos that arrived during the scroll cause one redraw
                    // 600 ms later, replacing any refresh already queued.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        mIsGradViewScroll = false;
                        if (mPhotoDataChanged) {
                            mPhotoDataChanged = false;
                            mHandler.removeMessages(MyHandler.MSG_REFRESH_STREAM_ADAPTER);
                            mHandler.sendEmptyMessageDelayed(MyHandler.MSG_REFRESH_STREAM_ADAPTER, 600);
                        }
                    } else {
                        mIsGradViewScroll = true;
                    }
                    
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    
                }
            });
            
            // Opens the print list. Its visibility and count are managed by updatePrintPictureData
            // and showPrintPictureBtn.
            mPrintButton = (RelativeLayout) getView().findViewById(R.id.rl_print_cotainer);
            mPrintButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PrintListActivity.class);
                    startActivity(i);
                }
            });
            
            mPrintCount = (TextView) getView().findViewById(R.id.tv_print_count);
        }
    }

    private void initData() {
        // Two fifths of the screen width for the moment popup list, matching the width
        // showMorePopupMenu gives its menu.
        mPopupWindowWidth = Nornevik.getInstance().getScreentWidth() * 2 / 5;
        // Cell width is one third of the screen, matching the column width set in initView.
        mAdapter = new StickyGridAdapter(getActivity(), Nornevik.getInstance().getScreentWidth() / 3);
        mAdapter.setStickyGridHeadersGridView(mGrid);
        mAdapter.setHeaderClickCallback(new HeaderClickCallBackListener());
        // The callback receives the adapter before it is attached to the grid, so it can use the
        // same instance for selection and edit mode.
        if (getCallback() != null) {
            getCallback().setAdapter(mAdapter);
        }
        mGrid.setAdapter(mAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        logD("PictureStreamFragment onItemClick position: " + position);
        if (getCallback() != null) {
            getCallback().onItemClicked(position, view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logD("onSaveInstanceState ~~~~~~~~~~~~");
        // The adapter saves its own state, such as edit mode, into the same bundle.
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        }
    }

    private void onReStoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && mAdapter != null) {
            // Returns true when the adapter was in edit mode; the callback is told through
            // ScreenRotate so it can restore its own edit interface.
            boolean isEdit = mAdapter.onRestoreInstanceState(savedInstanceState);
            if (isEdit) {
                if (getCallback() != null) {
                    getCallback().ScreenRotate();
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // The tip itself and its close button both dismiss the first-run tip.
        switch (v.getId()) {
        case R.id.tips:
        case R.id.btn_close:
            // Taps are ignored while the album toast is showing, the same guard as the header
            // click.
            if (superCardToast != null && superCardToast.isShowing()) {
                return;
            }
            mLinTips.setVisibility(View.GONE);
            mLinTipsTransparent.setVisibility(View.GONE);
            // Storing false makes getSharedPref return false from then on, so
            // HANDLER_SHOW_GIRD_VIEW keeps the tips hidden for this user.
            saveSharedPref(FIRST_SHOW, false);
            break;
        }
    }
    
    /**
     * mNeedUpdateMomentList marks the list stale so a later onResume fetches it;
     * mForceUpdateMomentList makes the next onGetMomentList reload even if the moment count is
     * unchanged.
     */
    private boolean mNeedUpdateMomentList;
    private boolean mForceUpdateMomentList;
    /**
     * Id of the first moment whose photos were requested right after a list load, or 0 when none
     * is pending.
     */
    private long mFirstMomentId;

    /**
     * Example: the data source holds 5 moments and the event brings 5 with no update flag and no
     * forced update, so nothing is reloaded and onGetFirstMomentPhotos is not called. If it brings
     * 6, the moments are replaced, the grid redraws and the first moment's photos are requested if
     * they are not cached.
     */
    @Subscribe
    public void onGetMomentList(GetMomentListEvent event) {
        logD("onGetMomentList, has update: " + event.isHasUpdate());
        boolean needCallFirst = false;
        if (event.getErrorCode() == 0) {
            Object[] data = event.getMomentList();
            // Reloads when a reload is forced, when the moment count differs from what is held, or
            // when the event reports an update.
            if (mForceUpdateMomentList || data.length != mDataSource.getMomentListSize() || event.isHasUpdate()) {
                if (mForceUpdateMomentList) {
                    mForceUpdateMomentList = false;
                }
                mDataSource.updateMoments(data);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // An empty result leaves the list marked stale, so the next onResume asks again.
                if (mDataSource.getTotalPhotoCount() == 0) {
                    mNeedUpdateMomentList = true;
                }
                // Requests the first moment's photos when they are not cached; onGetMomentPhotos
                // later matches this id to signal that the first photos are ready.
                mFirstMomentId = loadFirstMomentPhotos();
                // With no moments there is no first-photo request to wait for, so the callback is
                // told at once.
                if (data.length == 0) {
                    needCallFirst = true;
                } else {
                    needCallFirst = false;
                }
            } else if (data.length == 0 && event.isHasUpdate()) {
                mNeedUpdateMomentList = true;
                needCallFirst = true;
            }
        } else {
            // On error the list stays stale and the callback is still told, so whoever waits for
            // the first photos is not left waiting.
            mNeedUpdateMomentList = true;
            showToast(R.string.kb_stream_pic_loading_failure);
            needCallFirst = true;
        }
        // Called after the data source is updated, so the callback sees the new moments.
        // onGetFirstMomentPhotos is sent here only when no first-photo request is pending.
        if (getCallback() != null) {
            getCallback().onGetMomentList(event);
            if (needCallFirst) {
                getCallback().onGetFirstMomentPhotos();
            }
        }
        // Runs on success and on error, so a pull gesture always ends once a list event arrives.
        mPullToRefreshAttacher.setRefreshComplete();
    }
   
    /**
     * Returns the first moment's id only when its photos are not cached and a request was just
     * sent; otherwise it returns 0. A moment with id 0 would therefore look like no pending
     * request.
     */
    private long loadFirstMomentPhotos() {
        long firstId = 0;
        MomentPhotoDataSource.Moment first = mDataSource.getMoment(0);
        if (first != null) {
            if (mDataSource.getMomentPhotoList(first.id) == null) {
                firstId = first.id;
                TimelineController.getInstance(getActivity()).getMomentPhotos(first.id);
            }
        }
        return firstId;
    }

    @Subscribe
    public void onGetMomentPhotos(GetMomentPhotosEvent event) {
        // The match is checked before the error code, so the "first photos ready" signal is sent
        // even if that request failed.
        if (mFirstMomentId == event.getMomentId()) {
            mFirstMomentId = 0;
            if (getCallback() != null) {
                getCallback().onGetFirstMomentPhotos();
            }
        }
        
        // Cleared here and set again below only if these photos arrive during a scroll.
        mPhotoDataChanged = false;
        if (event.getErrorCode() == 0) {
            // When the server reports that the moment list itself is out of date, a forced fetch
            // makes onGetMomentList reload even if the moment count is unchanged.
            if (event.isNeedUpdateMomentList()) {
                logD("!!!!!!!!!!!! need update moment list !!!!!!!!!!!!!!!!!");
                mForceUpdateMomentList = true;
                getMomentList();
            } else {
                // Photos are stored asynchronously and the grid redraws after 1000 ms, which
                // leaves time for the store and merges photo events for several moments into one
                // redraw. During a scroll the redraw is left for the idle handler.
                mDataSource.asyncPutMomentPhotos(event.getMomentId(), event.getPhotoList());
                if (!mIsGradViewScroll) {
                    mHandler.removeMessages(MyHandler.MSG_REFRESH_STREAM_ADAPTER);
                    mHandler.sendEmptyMessageDelayed(MyHandler.MSG_REFRESH_STREAM_ADAPTER, 1000);
                } else {
                    mPhotoDataChanged = true;
                }
                
                logD("onGetMomentPhotos moment id =====" + event.getMomentId() + " | photo count: " + event.getPhotoList().length);
            }
            logD("onGetMomentPhotos");
        }
    }
    
    @Subscribe
    public void onGetVenueInfoById(GetVenueInfoEvent event) {
        if (event.getErrorCode() == 0) {
            mDataSource.putVenue(event.getVenueId(), event.getVenueInfo());
            mHandler.removeMessages(MyHandler.MSG_REFRESH_STREAM_ADAPTER);
            mHandler.sendEmptyMessageDelayed(MyHandler.MSG_REFRESH_STREAM_ADAPTER, 2000);
        }
    }
    
    
    private MomentPhotoDataSource mDataSource;
    
    /**
     * Stores momentId so that onMenuItemSelected, which receives only the menu item, can report
     * which moment the menu belonged to.
     */
    private void showMorePopupMenu(Context context, View anchorView, long momentId, int offset) {
        mMomentIdForPopupMenu = momentId;
        MenuPopupHelper sNewHelper = new MenuPopupHelper(context,
                (MenuBuilder) getMenu(R.menu.picture_stream_menu_operation), anchorView);
        sNewHelper.setCallBack(this);
        sNewHelper.setPopupWindowWith(Nornevik.getInstance().getScreentWidth() * 2 / 5);
        sNewHelper.setOffset(offset);
        sNewHelper.show();
    }
    
    /**
     * Inflates the menu resource into a standalone MenuBuilder that is not linked to the action
     * bar, so MenuPopupHelper can show it anchored to a header.
     */
    private Menu getMenu(int menuRes) {
        MenuBuilder sMenuBuilder = new MenuBuilder(getActivity());
        getSherlockActivity().getSupportMenuInflater().inflate(menuRes, sMenuBuilder);
        return sMenuBuilder;
    }
    
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean handled = false;
        if (item != null) {
            if (getCallback() != null) {
                getCallback().onMomentMenuItemSelected(item, mMomentIdForPopupMenu);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Builds the moment list popup at mPopupWindowWidth and full height, focusable, with its list
     * backed by PopListAdapter over the shared data source.
     */
    private void initPopupWindow() {
        View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.fragment_popupwindow_right, null,
                false);
        ListView listview = (ListView) popupWindow_view.findViewById(R.id.listview);
        mPopListAdapter = new PopListAdapter(getActivity());
        listview.setAdapter(mPopListAdapter);

        // 创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(popupWindow_view, mPopupWindowWidth, ViewGroup.LayoutParams.FILL_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.kb_popwindow_AnimationFade);
        // A background drawable is set because, on older platform versions, a PopupWindow closes
        // on outside touches and Back only when it has one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Any touch on the popup content closes it. Returning false still lets the touch reach the
        // list underneath.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                return false;
            }
        });

        // Back closes the popup and consumes the key only while it is showing; otherwise the key
        // is passed on.
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Toggles the popup: an existing window is dismissed but its reference is kept, and a missing
     * one is only built, not shown.
     */
    private void getPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    /**
     * Reads the width of the default display from the window manager.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Remembers the album so the toast's button can open it, then shows a confirmation with the
     * album name appended.
     */
    public void showPicCheck(String sName, long sId, int sCount, int sIsShare, String sShareKey) {
        mAlbumName = sName;
        mAlbumId = sId;
        mAlbumPicCount = sCount;
        albumIsShare = sIsShare;
        albumShareKey = sShareKey;
        showSuperCardToast(getResources().getString(R.string.message_add_picture_success_tips) + " — " + sName);
    }

    private SuperCardToast superCardToast;

    /**
     * Each call replaces superCardToast with a new button toast lasting 3.5 seconds. Its button
     * dismisses the toast and opens the stored album's photo list.
     */
    private void showSuperCardToast(String msg) {
        superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
        superCardToast.setOnClickWrapper(new com.github.johnpersano.supertoasts.util.OnClickWrapper("superCardToast",
                new SuperToast.OnClickListener() {

            @Override
            public void onClick(View view, android.os.Parcelable token) {
                // handle button click...
                superCardToast.dismiss();
                PhotosOfAlbum.actionPhotosOfAlbum(getActivity(), mAlbumName, mAlbumId, mAlbumPicCount, albumIsShare,
                        albumShareKey, "0", "", false);
            }
        }));
        superCardToast.setDuration(3500);
        superCardToast.setText(msg);
        superCardToast.show();
    }

    /**
     * The key gets the current uid appended, for example "first_show" with uid 123 gives
     * "first_show123". Without user info the bare key is used. commit writes synchronously before
     * returning.
     */
    private void saveSharedPref(String key, boolean value) {
        String uid = "";
        if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
            uid = mUserInfoPref.getUserInfo().getUid();
        }
        mEditor.putBoolean(key + uid, value);
        mEditor.commit();
    }

    /**
     * Defaults to true, so the first-run tips show for each user until they dismiss them.
     */
    private boolean getSharedPref(String key) {
        String uid = "";
        if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
            uid = mUserInfoPref.getUserInfo().getUid();
        }
        return mSharedPre.getBoolean(key + uid, true);
    }

    /**
     * Receives clicks on a grid section header along with the moment it belongs to; a null moment
     * is ignored.
     */
    class HeaderClickCallBackListener implements StickyGridAdapter.HeaderClickCallBack {

        @Override
        public void onHeaderClick(View v, MomentPhotoDataSource.Moment moment, int offset) {
            switch (v.getId()) {
            case R.id.iv_header_menu:
                if (moment != null) {
                    logD("onHeaderClick menu, moment id = " + moment.id + " | " + moment.formatDate);
                    showMorePopupMenu(getActivity(), v, moment.id, offset);
                }
                break;
            case R.id.iv_header_checkbox:
                if (moment != null) {
                    // Adds every photo in the moment to the selection through the adapter, then
                    // lets the callback update its selection interface.
                    mAdapter.addSelectionItem(moment);
                    if (getCallback() != null) {
                        getCallback().onHeaderCheckBoxClick();
                    }
                }
                break;
            }
        }
    }

    /**
     * Posts UI work onto the handler's looper. Most send helpers remove a pending message of the
     * same kind first, so at most one of each is queued.
     */
    class MyHandler extends BaseHandler {
        public static final int HANDLE_REFRESH_UPLOAD_COUNT = 1;
        public static final int HANDLER_APPEND_LIST = 5;
        public static final int HANDLER_APPEND_HEADER_LIST = 7;
        public static final int HANDLER_FOOTER_VIEW_DISMISS = 8;
        public static final int HANDLER_REFRESHCOMPLETE = 9;
        private static final int MSG_DATACHANGE = 10;
        public static final int HANDLER_APPEND_FOOTER_PICTURESTREAM = 11;
        public static final int HANDLER_SHOW_GIRD_VIEW = 12;
        public static final int HANDLER_LOADNETWORKFAILURE = 13;
        public static final int MSG_HEADER_DATACHANGE = 14;
        /**
         * Posted from onResume, upload-task completion, scroll idle, photo arrivals and venue
         * arrivals with different delays; every post first removes the pending one.
         */
        public static final int MSG_REFRESH_STREAM_ADAPTER = 100;
        public static final int MSG_ENABLE_PULL_REFRESH = 101;
        public static final int MSG_REFRESH_POP_LIST = 102;

        public MyHandler(Activity bindActivity) {
            super(bindActivity);
        }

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
                if (msg.arg1 == 1) {
                }
                break;
            case HANDLER_SHOW_GIRD_VIEW:
                UiUtilities.setVisibilitySafe(PictureStreamFragment.this.getView(), R.id.empty_hint, View.GONE);
                // arg1 is 1 to show the grid with its header and tips, and 2 to hide them behind
                // the progress view.
                if (msg.arg1 == 1) {
                    UiUtilities.setVisibilitySafe(mHeaderTips, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(getView(), R.id.kb_progress, View.GONE);
                    setHeaderVisibility(true);
                    // The tips show until the user dismisses them, as recorded by saveSharedPref
                    // in onClick.
                    if (getSharedPref(FIRST_SHOW)) {
                        mLinTipsTransparent.setVisibility(View.VISIBLE);
                        mLinTips.setVisibility(View.VISIBLE);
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
            case MSG_HEADER_DATACHANGE:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_REFRESH_STREAM_ADAPTER:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_REFRESH_POP_LIST:
                if (mPopListAdapter != null && mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopListAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_ENABLE_PULL_REFRESH:
                // The sender must put a Boolean in obj; any other type makes this cast throw.
                boolean enable = (Boolean) msg.obj;
                mPullToRefreshAttacher.setEnabled(enable);
                break;
            default:
                break;
            }
        }

        public void sendHeaderDataChange() {
            removeMessages(MSG_HEADER_DATACHANGE);
            sendEmptyMessage(MSG_HEADER_DATACHANGE);
        }

        public void sendShowGridView(boolean show) {
            removeMessages(HANDLER_SHOW_GIRD_VIEW);
            Message msg = obtainMessage(HANDLER_SHOW_GIRD_VIEW);
            // 1 means show and 2 means hide; the handler treats any value other than 1 as hide.
            msg.arg1 = show ? 1 : 2;
            sendMessage(msg);
        }

        public void sendLoadNetworkFailure() {
            removeMessages(HANDLER_LOADNETWORKFAILURE);
            Message msg = obtainMessage(HANDLER_LOADNETWORKFAILURE);
            sendMessage(msg);
        }

        /**
         * arg1 records success as 1 or 0.
         */
        public void sendRefreshComplete(boolean success) {
            removeMessages(HANDLER_REFRESHCOMPLETE);
            Message msg = obtainMessage(HANDLER_REFRESHCOMPLETE);
            msg.arg1 = success ? 1 : 0;
            sendMessage(msg);
        }

        public void sendDataChange() {
            removeMessages(MSG_DATACHANGE);
            sendEmptyMessage(MSG_DATACHANGE);
        }

        /**
         * Unlike the other helpers this does not remove earlier messages, so several status
         * rebuilds can queue up and each runs refreshStatus.
         */
        public void refreshBackupStatus() {
            sendEmptyMessage(HANDLE_REFRESH_UPLOAD_COUNT);
        }


        @Override
        public void cancelProgressDialog(int dialogAction) {

        }

        /**
         * Picks the backup header text from the upload status and counts. With backup off it shows
         * an enable prompt. Statuses 3, 4 and 5 remove the header when nothing is left to upload,
         * otherwise they explain what is blocking (full storage, battery or network). Status 1
         * shows scanning and status 2 shows upload progress.
         */
        private void refreshStatus() {
            int sType = AutoUploadManager.getInstance().getAutoUploadStatus();
            int uploaded = AutoUploadEntity.getInstance().getTatolUploadNumber();
            int unUploaded = AutoUploadEntity.getInstance().getUnUploadNumber();
            // Total used by the uploading text: for example, 40 uploaded and 10 left gives
            // uploaded 40 and count 50 for the format.
            int count = unUploaded + uploaded;
            if (!AutoUploadUtil.getInstance().isOpenAutoBackup()) {
                mGrid.addHeaderView(mHeader);
                setHeaderVisibility(true);
                // Resource strings need the fragment to be attached, so the text is set only while
                // isAdded; the header row itself is still added.
                if (isAdded()) {
                    mTvAutoUploadState.setText(R.string.kb_autoupload_state_open);
                    mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp.getInstance().getBaseContext().getResources()
                            .getDrawable(R.drawable.kb_ico_auto_upload), null, null, null);
                }
            } else if (sType == 4
                    || (sType == 5 || sType == 3)) {
                // status 3: storage space full
                if (unUploaded == 0) {
                    // With nothing left to upload in these statuses, the header row and its
                    // transparent overlay are both removed.
                    mGrid.removeHeaderView(mHeader);
                    mTransparentHeader.setVisibility(View.GONE);
                } else {
                    mGrid.addHeaderView(mHeader);
                    setHeaderVisibility(true);
                    if (sType == 3) {
                        if (isAdded()) {
                            mTvAutoUploadState.setText(R.string.autobackup_status_space_full);
                            mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp.getInstance()
                                    .getBaseContext().getResources().getDrawable(R.drawable.kb_ico_auto_upload), null, null, null);
                        }
                    } else {
                        if (isAdded()) {
                            // Battery is not sufficient; the message also mentions the network
                            // when that is lacking too, worded by the user's network limit setting
                            // 0 or 1.
                            if (!AutoBackupUtil.getInstance().electricIsEnough()) {
                                String format = null;
                                if (!AutoBackupUtil.getInstance().netIsEnough()) {
                                    //没网，没电（电量没满足）
                                    if (NornevikAppRuntime.getInstance()
                                            .getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 0) {
                                        format = getString(R.string.autobackup_state_no_wifi_and_barrey_no_3g);
                                    } else if (NornevikAppRuntime.getInstance()
                                            .getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 1){
                                        format = getString(R.string.autobackup_state_no_wifi_and_barrey);
                                        }
                                }
                                else {
                                    //有网，没电（电量没满足）
                                format = getString(R.string.autobackup_state_no_barrey);
                                }
                                String sTempStr = getString(R.string.autobackup_state_cannot_upload);
                                // Only the appended "cannot upload" suffix is colored. For
                                // example, a 12-character reason and an 8-character suffix give a
                                // span from 12 to 20.
                                Spannable span = new SpannableString(format + sTempStr);
                                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(
                                            R.color.kb_dialog_content));
                                span.setSpan(fcs, format.length(), (format + sTempStr).length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                mTvAutoUploadState.setText(span);
                                mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp.getInstance()
                                        .getBaseContext().getResources().getDrawable(R.drawable.kb_ico_auto_upload), null, null, null);
                            }
                            else {
                                // Battery is sufficient but the network is not; the reason is
                                // chosen by the same network-limit setting and the suffix is
                                // colored with the alert color.
                                if (!AutoBackupUtil.getInstance().netIsEnough()) {
                                    String format = null;
                                    if (NornevikAppRuntime.getInstance()
                                    .getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 0) {
                                        format = getString(R.string.autobackup_state_no_wifi);
                                    } else if (NornevikAppRuntime.getInstance()
                                    .getUserInfoPreference().getAutoBackupSettingInfo().getNetLimit() == 1){
                                        format = getString(R.string.autobackup_state_no_wifi_3g);
                                    }
                                    String sTempStr = getString(R.string.autobackup_state_cannot_upload);
                                    Spannable span = new SpannableString(format + sTempStr);
                                    ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(
                                            R.color.kb_color_del_pics_alert));
                                    span.setSpan(fcs, format.length(), (format + sTempStr).length(),
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    mTvAutoUploadState.setText(span);
                                    mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp.getInstance()
                                            .getBaseContext().getResources().getDrawable(R.drawable.kb_ico_auto_upload), null, null, null);
                                
                                } else {
                                        // Every condition is met, so the prompt shows the number
                                        // of photos still waiting.
                                        String format = getString(R.string.autobackup_state_prompt_first);
                                        mTvAutoUploadState.setText(String.format(format, unUploaded));
                                        mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp.getInstance()
                                                .getBaseContext().getResources().getDrawable(R.drawable.kb_ico_auto_upload), null, null, null);
                                    }
                                }
                        }
                    }
                }
            } else if (sType == 1) {
                // Status 1 keeps the header visible with the scanning text.
                mGrid.addHeaderView(mHeader);
                setHeaderVisibility(true);
                if (isAdded()) {
                    mTvAutoUploadState.setText(R.string.kb_autoupload_state_scanning);
                    mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp.getInstance().getBaseContext().getResources()
                            .getDrawable(R.drawable.kb_ico_auto_upload), null, null, null);
                }
            } else if (sType == 2) {
                // Status 2 shows progress: the format receives the uploaded count and the total
                // from above.
                String format;
                mGrid.addHeaderView(mHeader);
                setHeaderVisibility(true);
                format = NorneVikApp
                        .getInstance()
                        .getBaseContext()
                        .getResources()
                        .getString(R.string.kb_autoupload_state_uploading);
                if (isAdded()) {
                    mTvAutoUploadState.setText(String.format(format, uploaded, count));
                    mTvAutoUploadState.setCompoundDrawablesWithIntrinsicBounds(NorneVikApp.getInstance()
                            .getBaseContext().getResources().getDrawable(R.drawable.kb_ico_auto_upload), null, null, null);
                }
            }
        }
    }

    /**
     * Lists the moments in the shared data source for the popup window. Out-of-range positions
     * yield null items and a -1 row tag.
     */
    class PopListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PopListAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the data source on every call, so a MSG_REFRESH_POP_LIST redraw picks up
            // moments added since the popup opened.
            return mDataSource.getMomentListSize();
        }

        @Override
        public MomentPhotoDataSource.Moment getItem(int position) {
            return position >= 0 && position < getCount() ? mDataSource.getMoment(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.kb_pop_list_item, parent, false);
            }
            TextView date = (TextView) convertView.findViewById(R.id.tv_date);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);

            MomentPhotoDataSource.Moment itemInfo = getItem(position);
            if (itemInfo != null) {
                date.setText(itemInfo.formatDate);
                if (TextUtils.isEmpty(itemInfo.venueName)) {
                    name.setVisibility(View.GONE);
                } else {
                    name.setVisibility(View.VISIBLE);
                    name.setText(itemInfo.venueName);
                }
                // The tag holds the moment's position in the grid adapter, or -1 for a row with no
                // moment.
                convertView.setTag(itemInfo.positionInAdapter);
            } else {
                convertView.setTag(-1);
            }
            return convertView;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (getCallback() != null) {
            getCallback().onItemSelected(v.getId());
        }
    }

    
    /**
     * Online, this asks the timeline controller for the list, and the result arrives later as a
     * GetMomentListEvent. Offline, it posts a failure message that shows the empty hint and hides
     * the header.
     */
    private void getMomentList() {
        if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
            TimelineController.getInstance(getActivity().getApplicationContext()).getMomentList();
        } else {
            mHandler.sendLoadNetworkFailure();
        }
    }
    
    private void logD(String msg) {
    }

    @Subscribe
    public void onPrintPictureDataChange(PrintPictureDataChangeEvent event) {
        updatePrintPictureData();
    }

    /**
     * Hides the print button when the queue is empty or the grid is in edit mode; otherwise it
     * shows it with the current count.
     */
    private void updatePrintPictureData() {
        long cnt = PrintPictureModel.getCount();

        if (cnt == 0 || (mAdapter != null && mAdapter.isEditMode())) {
            mPrintButton.setVisibility(View.GONE);
            
        } else {
            mPrintButton.setVisibility(View.VISIBLE);
            mPrintCount.setText(String.valueOf(cnt));
        }
    }

    /**
     * show with a non-empty queue makes the button visible, show with an empty queue leaves it as
     * it is, and hide always makes it GONE. The count text is not updated here.
     */
    public void showPrintPictureBtn(boolean show) {
        long cnt = PrintPictureModel.getCount();
        if (show && cnt > 0) {
            mPrintButton.setVisibility(View.VISIBLE);
        } else if (!show) {
            mPrintButton.setVisibility(View.GONE);
        }
    }
}
