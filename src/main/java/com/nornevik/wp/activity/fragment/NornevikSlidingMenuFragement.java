/*
 * Drives the app's sliding side menu: it inflates the menu layout, routes every row and button to
 * one click handler, and tracks which of four content screens (indices 0 to 3) is selected so it
 * can highlight that row and ask MainActivity to swap the main content. The selected index is
 * saved in the instance state and restored on recreation; otherwise the jump index set beforehand
 * picks the first screen. While resumed it listens on the event bus for banner and download-count
 * events, and a broadcast receiver, alive from onCreate to onDestroy, refreshes the favourites and
 * message badges or, when the fragment is not resumed, marks them for onResume. Transfer counts
 * come from a loader callback that counts tasks off the main thread and then updates the download
 * badge or the transport tab.
 */
package com.nornevik.wp.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.banner.event.GotBannerEvent;
import com.nornevik.android.library.banner.model.BannerImageModel;
import com.nornevik.android.library.banner.model.BannerModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.event.DownloadRefreshEvent;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.CaptureActivity;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.UserInfoDetail;
import com.nornevik.wp.activity.preference.SettingPreference;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.file.FileListFragment;
import com.nornevik.wp.message.MessageListActivity;
import com.nornevik.wp.promotion.AdvertiseActivity;
import com.nornevik.wp.transport.TransportListController;
import com.nornevik.wp.transport.TransportListFragment;
import com.nornevik.wp.util.Common;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

/**
 * Acts as its own click listener, so every menu row and button set up in initView ends up in
 * onClick.
 */
public class NornevikSlidingMenuFragement extends FragmentBase implements View.OnClickListener {

    private static String TAG = "NornevikMenuFragement";

    /**
     * Fragment-manager tags under which switchFragment registers each content screen; onClick
     * looks them up to reuse an existing instance. The transport list at index 2 is stored under
     * the favorites tag.
     */
    public static final String SLIDING_MENU_ITEM_PICTUREMAIN = "picturemain";

    public static final String SLIDING_MENU_ITEM_CALLRECORD = "kanboxcallrecords";

    public static final String SLIDING_MENU_ITEM_KANBOXLIST = "kanboxlist";

    public static final String SLIDING_MENU_ITEM_FAVORITES = "favoritesmain";

    public static final String SLIDING_MENU_ITEM_CONTACTS = "contactsmain";

    public static final String SLIDING_MENU_ITEM_SMS_LIST = "kanboxsmslist";




    private LinearLayout mBtnScanning;

    private LinearLayout mBtnSetting;

    private RelativeLayout mBtnMessage;

    private RelativeLayout mLinUserInfo;

    private RelativeLayout mLinNornevikList;

    private RelativeLayout mLinNornevikAlbum;

    private RelativeLayout mLinNornevikTransport;

    private RelativeLayout mLinNornevikContact;

    private ImageView mIvRedIcon;

    private ImageView mIvBanner;

    /**
     * Selected content screen: 0 file list, 1 pictures, 2 transport, 3 contacts, matching the
     * mapping in switchFragment and changItemBg.
     */
    private int mSelectedIndex = 0;

    private FavoritesChangeReceiver mFavoritesChangeReceiver;

    /**
     * Pending-refresh flags: set on create and by broadcasts that arrive while not resumed,
     * consumed once in onResume and cleared in onPause.
     */
    private boolean favoritesChange;
    private boolean refreshMessage;

    /**
     * Set once a banner image load has started, so later resumes stop requesting banners.
     */
    private boolean isBannerLoaded = false;

    /**
     * Broadcast action that makes the receiver refresh the message dot.
     */
    public static final String ACTION_BROADCAST_REFRESHPOINT = "com.nornevik.broadcast.refreshpoint";

    private static final String INDEX_STRING = "index";

    /**
     * Screen to open on first creation when there is no saved state; the default 0 opens the file
     * list. It only matters if set before onActivityCreated.
     */
    int jumpIndex;

    /**
     * Loader ids; both share one CursorLoader subclass, and only the transport id also counts the
     * uploading tasks.
     */
    private static final int ID_LOAD_TRANSPORT_ING_CNT = 0x1;

    private static final int ID_LOAD_INIT_DLING_CNT = 0x2;

    private LoadFavoritesCount mLoadFavoritesCount;

    private TextView mTvDownloadCnt;

    private TextView mTvUploadCnt;

    private LoaderManager mLoaderManager;

    private SlidingMenuLoaderCallback mLoaderCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesChange = true;
        refreshMessage = true;
        mFavoritesChangeReceiver = new FavoritesChangeReceiver();
        IntentFilter sFilter = new IntentFilter();
        sFilter.addAction("com.nornevik.broadcast.favoriteschange");
        sFilter.addAction(ACTION_BROADCAST_REFRESHPOINT);
        getActivity().registerReceiver(mFavoritesChangeReceiver, sFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(INDEX_STRING, mSelectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kb_slidingmenu_fragment, container, false);
    }

    /**
     * Puts the highlight back on the file list row without switching content; changItemBg touches
     * views, so initView must have run.
     */
    public void restoreSlidingMenuState() {
        mSelectedIndex = 0;
        changItemBg();
    }

    public void setJumpIndex(int index) {
        jumpIndex = index;
    }

    public int getJumpIndex() {
        return jumpIndex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initAccount();
        initComponents();
        // On recreation only the saved highlight is restored; switchFragment is not called.
        if (savedInstanceState != null) {
            mSelectedIndex = savedInstanceState.getInt(INDEX_STRING);
            changItemBg();
        } else { // not recreated;
            // With jumpIndex 0, switchFragment(null, 0) meets mSelectedIndex already 0 and passes
            // -1 as the old index. With jumpIndex 2, mSelectedIndex becomes 2 first, so
            // switchFragment(null, 2) again passes -1 and builds a TransportListFragment.
            if (getJumpIndex() == 0) {
                switchFragment(null, 0);
            } else {
                mSelectedIndex = getJumpIndex();
                switchFragment(null, getJumpIndex());
            }
        }
    }

    private void initDlingCount() {
        // restartLoader rather than initLoader, so each onResume re-reads the download count
        // instead of reusing an old result.
        mLoaderManager.restartLoader(ID_LOAD_INIT_DLING_CNT, null, mLoaderCallback);
    }

    private void initComponents() {
        // Must run before onResume, since initDlingCount uses both fields.
        mLoaderManager = getLoaderManager();
        mLoaderCallback = new SlidingMenuLoaderCallback();
    }

    /**
     * Otto subscriber, called only while this fragment is registered, between onResume and
     * onPause. An event without data passes null, which hides the banner.
     */
    @Subscribe
    public void initAd(GotBannerEvent pEvent) {
        BannerModel model = null;
        if (pEvent.mTransportData != null) {
            model = pEvent.mTransportData.getFirstValidBanner();
        }

        setAdContent(model);
    }

    @Subscribe
    public void onDownloadCntChange(DownloadRefreshEvent pEvent) {
        setDownloadCnt(pEvent.size);
    }

    private void setDownloadCnt(int pCnt) {
        setTransportCnt(mTvDownloadCnt, pCnt);
    }

    private void setUploadCnt(int pCnt) {
        setTransportCnt(mTvUploadCnt, pCnt);
    }

    /**
     * Zero or negative hides the badge, 1 to 99 shows the number, and anything larger is capped,
     * e.g. 150 shows "99+".
     */
    private void setTransportCnt(TextView pView, int pCnt) {
        if (pCnt <= 0) {
            pView.setVisibility(View.GONE);
        } else if (99 >= pCnt) {
            pView.setVisibility(View.VISIBLE);
            pView.setText(String.valueOf(pCnt));
        } else {
            pView.setVisibility(View.VISIBLE);
            pView.setText("99+");
        }
    }

    /**
     * Shows the first valid banner, sizes it to the image's aspect ratio and makes it open the
     * advert on click; null hides it.
     */
    private void setAdContent(Object pObj) {
        if (pObj != null) {
            mIvBanner.setVisibility(View.VISIBLE);

            final BannerModel model = (BannerModel) pObj;
            BannerImageModel image = model.getFitImage();

            if (image != null) {
                // imgSize holds width then height. For a 720x200 image in a 360-pixel-wide view
                // the height is 200 * 360 / 720 = 100; multiplying before dividing keeps the
                // integer result exact where possible.
                int[] imgSize = image.getImageWitdthPx();
                if (imgSize != null) {
                    int width = mIvBanner.getWidth();
                    int height = imgSize[1] * width / imgSize[0];
                    ViewGroup.LayoutParams layoutParams = mIvBanner.getLayoutParams();
                    layoutParams.height  = height;

                    mIvBanner.setLayoutParams(layoutParams);
                }

                // Picasso loads asynchronously with the application context, so the request is not
                // tied to the activity.
                Picasso.with(NorneVikApp.getInstance().getApplicationContext()).load(image.url)
                        .into(mIvBanner);

                // Set only when an image exists; without one the banner is requested again on the
                // next resume.
                isBannerLoaded = true;
            } else {
                mIvBanner.setBackgroundColor(0xf0);
            }

            // Expiry is checked at click time, not when the banner is shown, by comparing stopAt
            // with the current time in milliseconds.
            mIvBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() > model.stopAt) { // invalid;
                        showToast(R.string.kb_advertise_invalid);
                        return;
                    }

                    AdvertiseActivity.enterFromBanner(getActivity(), model);
                }
            });

        } else { // No banner data;
            // INVISIBLE rather than GONE keeps the banner's space in the layout.
            mIvBanner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (favoritesChange) {
            favoritesChange = false;
            refreshFavoritesCount();
        }
        if (refreshMessage) {
            refreshMessage = false;
            refreshMessageCount();
        }
        EventBus.getInstance().register(this);
        showOrHideRedIcon();
        ((MainActivity) getActivity()).refreshMsgPoint();

        // Requests banner data on each resume until an image load has started.
        if (!isBannerLoaded) {
            BannerModel.getBanner();
        }

        // Reloads the download badge every resume, since downloads may change while the menu is
        // hidden.
        initDlingCount();
    }

    private void showOrHideRedIcon() {
        // A missing preference counts as true, so the red icon shows until the key is stored as
        // false.
        boolean isShow = NornevikConfiguration.getInstance(getActivity()).loadBooleanKey(
                "show_slide_red_icon", true);
        if (isShow) {
            mIvRedIcon.setVisibility(View.VISIBLE);
        } else {
            mIvRedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        favoritesChange = false;
        refreshMessage = false;
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the loaders are destroyed too so no callback
        // outlives the fragment.
        getActivity().unregisterReceiver(mFavoritesChangeReceiver);

        mLoaderManager.destroyLoader(ID_LOAD_TRANSPORT_ING_CNT);
        mLoaderManager.destroyLoader(ID_LOAD_INIT_DLING_CNT);
    }

    /**
     * Needs getView to be non-null, which holds from onActivityCreated on since onCreateView
     * returned the layout. The banner is looked up through UiUtil, the other views through
     * UiUtilities.
     */
    private void initView() {
        mBtnMessage = (RelativeLayout) UiUtilities.getView(getView(), R.id.btn_message);
        mBtnSetting = (LinearLayout) UiUtilities.getView(getView(), R.id.btn_setting);
        mBtnScanning = (LinearLayout) UiUtilities.getView(getView(), R.id.btn_scanning);
        mLinUserInfo = (RelativeLayout) UiUtilities.getView(getView(), R.id.lin_user_info);
        mLinNornevikList = (RelativeLayout) UiUtilities.getView(getView(), R.id.lin_kanboxlist);
        mLinNornevikAlbum = (RelativeLayout) UiUtilities.getView(getView(), R.id.lin_kanboxalbum);
        mLinNornevikTransport = (RelativeLayout) UiUtilities.getView(getView(),
                R.id.lin_kanboxtransport);
        mLinNornevikContact = (RelativeLayout) UiUtilities.getView(getView(), R.id.lin_kanboxcontact);
        mIvBanner = (ImageView) UiUtil.getView(getView(), R.id.kb_iv_banner_ads);

        mBtnMessage.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnScanning.setOnClickListener(this);
        mLinUserInfo.setOnClickListener(this);
        mLinNornevikList.setOnClickListener(this);
        mLinNornevikAlbum.setOnClickListener(this);
        mLinNornevikTransport.setOnClickListener(this);
        mLinNornevikContact.setOnClickListener(this);
        mIvRedIcon = (ImageView) UiUtilities.getView(getView(), R.id.iv_red_icon);

        mTvDownloadCnt = (TextView) UiUtilities.getView(getView(), R.id.tv_download_count);
        mTvUploadCnt = (TextView) UiUtilities.getView(getView(), R.id.tv_upload_count);
    }

    private void initAccount() {
        // The VIP icon is shown only when the stored user info has mIsVip set; otherwise it is
        // removed from the layout.
        UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        String strAccount = Common.getAccountName();
        Drawable iconVipLevel = Common.getVipLevelIcon(getActivity());
        TextView tvAccount = (TextView) UiUtilities.getView(getView(), R.id.user_name);
        tvAccount.setText(strAccount);

        ImageView vipIV = (ImageView) UiUtilities.getView(getView(), R.id.vip);
        if(sUserInfo.mIsVip) {
            vipIV.setVisibility(View.VISIBLE);
            vipIV.setImageDrawable(iconVipLevel);
        }
        else {
            vipIV.setVisibility(View.GONE);
        }

    }

    private void refreshFavoritesCount() {
        // Starts a new count task only when none is running, so a burst of change broadcasts
        // collapses into one query.
        if (mLoadFavoritesCount == null || mLoadFavoritesCount.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadFavoritesCount = new LoadFavoritesCount();
            AndroidUtils.executeAsyncTask(mLoadFavoritesCount, new String[] { null, null });
        }
    }

    /**
     * Reads two counters from the private "message" preferences, with missing keys as 0, and shows
     * the dot if either is nonzero.
     */
    private void refreshMessageCount() {
        SharedPreferences sharedPreferences = NorneVikApp
                .getInstance()
                .getSharedPreferences(
                        "message",
                        Context.MODE_PRIVATE);
        int cmnsReceiverCount = sharedPreferences.getInt("cmnsReceiverCount", 0);
        int messageCount = sharedPreferences.getInt("messageCount", 0);
        // The view may be absent, in which case only MainActivity's own message point is
        // refreshed.
        if (getView() != null) {
            View messagebox = UiUtilities.getView(getView(), R.id.slidingmenu_msg_point);
            if (cmnsReceiverCount == 0 && messageCount == 0) {
                messagebox.setVisibility(View.GONE);
            } else {
                messagebox.setVisibility(View.VISIBLE);
            }
        }
        ((MainActivity) getActivity()).refreshMsgPoint();
    }

    public void switchFragment(Fragment fragment, int selectedIndex) {

        // Does nothing unless attached to a MainActivity, which owns the content area.
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            return;
        }
        MainActivity fca = (MainActivity) getActivity();
        String tag = "";
        int sOldSelectedIndex;

        // The old index is -1 when the same screen is chosen again. Going from 1 to 3 passes 1;
        // choosing 3 again passes -1.
        sOldSelectedIndex = selectedIndex == mSelectedIndex ? -1 : mSelectedIndex;
        mSelectedIndex = selectedIndex;

        boolean sIsAttach = false;
        // No existing instance: build a new one with its tag. Otherwise the found instance is
        // reattached under its own tag and sIsAttach is true.
        if (fragment == null) {
            if (mSelectedIndex == 0) {
                fragment = new FileListFragment();
                tag = SLIDING_MENU_ITEM_KANBOXLIST;
            } else if (mSelectedIndex == 1) {
                fragment = new NewPictureMain();
                tag = SLIDING_MENU_ITEM_PICTUREMAIN;
            } else if (mSelectedIndex == 2) {
                fragment = new TransportListFragment();
                tag = SLIDING_MENU_ITEM_FAVORITES;
            } else if (mSelectedIndex == 3) {
                fragment = new NornevikContactsFragment();
                tag = SLIDING_MENU_ITEM_CONTACTS;
            }
            // The fragment becomes its own target with the index as request code, so it can read
            // its menu index via getTargetRequestCode.
            fragment.setTargetFragment(fragment, mSelectedIndex);
        } else {
            sIsAttach = true;
            tag = fragment.getTag();
        }

        // The highlight is updated before MainActivity swaps the content.
        changItemBg();
        fca.switchContent(fragment, tag, sIsAttach, sOldSelectedIndex);
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();

        int sNewSelectedIndex = -1;
        Fragment newContent = null;
        switch (v.getId()) {
            case R.id.lin_user_info:
                startActivity(UserInfoDetail.actionUserInfoDetail(getActivity()));
                // Each tracked click sets event, property and time, then posts; this order is kept
                // in every branch so one record goes out per click.
                Statistics.getInstance().setEvent("E1");
                Statistics.getInstance().setProperties("P0", "V0");
                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                Statistics.getInstance().asyncPostTrackData();
                break;
            case R.id.lin_kanboxlist:
                // Tapping the file list while it is already shown toggles the menu; the other
                // content rows ignore a repeat tap.
                if (mSelectedIndex == 0) {
                    ((MainActivity) getActivity()).getSlidingMenu().toggle();
                    break;
                }
                sNewSelectedIndex = 0;
                newContent = fragmentManager
                        .findFragmentByTag(SLIDING_MENU_ITEM_KANBOXLIST);
                switchFragment(newContent, sNewSelectedIndex);
                Statistics.getInstance().setEvent("E1");
                Statistics.getInstance().setProperties("P0", "V1");
                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                Statistics.getInstance().asyncPostTrackData();
                break;

            case R.id.lin_kanboxalbum:
                if (mSelectedIndex != 1) {
                    sNewSelectedIndex = 1;
                    newContent = (NewPictureMain) fragmentManager
                            .findFragmentByTag(SLIDING_MENU_ITEM_PICTUREMAIN);
                    switchFragment(newContent, sNewSelectedIndex);
                    Statistics.getInstance().setEvent("E1");
                    Statistics.getInstance().setProperties("P0", "V2");
                    Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                    Statistics.getInstance().asyncPostTrackData();
                }
                break;
            case R.id.lin_kanboxtransport:
                if (mSelectedIndex != 2) {
                    // The transport loader picks the list's starting tab; its result arrives later
                    // in onLoadFinished, asynchronously to the switch below.
                    mLoaderManager.restartLoader(ID_LOAD_TRANSPORT_ING_CNT, null, mLoaderCallback);
                    sNewSelectedIndex = 2;

                    newContent = fragmentManager
                            .findFragmentByTag(SLIDING_MENU_ITEM_FAVORITES);
                    switchFragment(newContent, sNewSelectedIndex);
                    Statistics.getInstance().setEvent("E1");
                    Statistics.getInstance().setProperties("P0", "V3");
                    Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                    Statistics.getInstance().asyncPostTrackData();
                }
                break;
            case R.id.lin_kanboxcontact:
                if (mSelectedIndex != 3) {
                    sNewSelectedIndex = 3;
                    newContent = (NornevikContactsFragment) fragmentManager
                            .findFragmentByTag(SLIDING_MENU_ITEM_CONTACTS);
                    switchFragment(newContent, sNewSelectedIndex);
                    Statistics.getInstance().setEvent("E1");
                    Statistics.getInstance().setProperties("P0", "V4");
                    Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                    Statistics.getInstance().asyncPostTrackData();
                }
                break;
            case R.id.btn_scanning:
                // enter scanning activity
                CaptureActivity.actionCaptureActivity(getActivity());
                break;
            case R.id.btn_message:
                startActivity(MessageListActivity.actionNotification(getActivity()));
                Statistics.getInstance().setEvent("E1");
                Statistics.getInstance().setProperties("P0", "V5");
                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                Statistics.getInstance().asyncPostTrackData();
                break;
            case R.id.btn_setting:
                SettingPreference.actionSettingPreference(getActivity());
                Statistics.getInstance().setEvent("E1");
                Statistics.getInstance().setProperties("P0", "V6");
                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                Statistics.getInstance().asyncPostTrackData();
                break;
            default:
                break;
        }

    }

    /**
     * Exactly one content row gets the active background and the other three the selector; an
     * index outside 0 to 3 leaves all backgrounds as they were.
     */
    private void changItemBg() {
        switch (mSelectedIndex) {
            case 0:
                mLinNornevikList.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_active);
                mLinNornevikAlbum.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikTransport.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikContact.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                break;
            case 1:
                mLinNornevikList.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikAlbum.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_active);
                mLinNornevikTransport.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikContact.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                break;
            case 2:
                mLinNornevikList.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikAlbum.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikTransport.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_active);
                mLinNornevikContact.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                break;
            case 3:
                mLinNornevikList.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikAlbum.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikTransport.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_selector);
                mLinNornevikContact.setBackgroundResource(R.drawable.kb_slidingmenu_item_bg_active);
                break;
            default:
                break;
        }
    }

    /**
     * Loads return no cursor: counts are kept in this callback's fields and read back in
     * onLoadFinished, so both loaders share them.
     */
    public class SlidingMenuLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        private int mDownloadingCnt;

        private int mUploadingCnt;

        private DownloadManager mDlMangInstance;

        public SlidingMenuLoaderCallback() {
            mDlMangInstance = DownloadManager.getInstance();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;

            switch (id) {
                case ID_LOAD_TRANSPORT_ING_CNT:
                case ID_LOAD_INIT_DLING_CNT:
                    // 临时加载器，只把计数放入相应变量，结果在 onLoadFinished 中使用.
                    loader = new CursorLoader(getActivity()) {

                        @Override
                        public Cursor loadInBackground() {
                            // The loader's own id tells which counts to collect, since one
                            // subclass serves both ids.
                            int id = getId();
                            Cursor cursor = null;
                            if (id == ID_LOAD_TRANSPORT_ING_CNT) {
                                // Counts the task rows matching the type and state arguments into
                                // mUploadingCnt; the cursor is used only for its count and closed
                                // at once.
                                cursor = getActivity().getContentResolver().query(
                                        NornevikContent.Task.CONTENT_URI,
                                        NornevikContent.Task.CONTENT_PROJECTION,
                                        "ttype = ? AND tstate != ?",
                                        new String[] { String.valueOf(1),
                                                String.valueOf(5) },
                                        "tstate asc");
                                mUploadingCnt = cursor.getCount();
                                cursor.close();
                            }

                            // Both ids refresh the download count from the download manager's task
                            // list.
                            mDownloadingCnt = mDlMangInstance.getDownlaodTasks().size();
                            return null;
                        }
                    };
                    break;

                default:
                    break;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The transport list opens on tab 1 only when nothing is downloading but something is
            // uploading: 0 downloads and 3 uploads give tab 1, 2 and 3 give tab 0, and 0 and 0
            // give tab 0.
            switch (loader.getId()) {
                case ID_LOAD_TRANSPORT_ING_CNT:
                    if (mDownloadingCnt == 0 && mUploadingCnt != 0) {
                        TransportListController.getInstance().setTabIndex(1);
                    } else {
                        TransportListController.getInstance().setTabIndex(0);
                    }
                    break;
                case ID_LOAD_INIT_DLING_CNT:
                    // Shows the freshly counted downloads on the menu badge.
                    setDownloadCnt(mDownloadingCnt);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // nothing
        }

    }

    /**
     * Counts favourites rows whose status is below 4 on a background thread; the two null
     * parameters are not read.
     */
    class LoadFavoritesCount extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int count = 0;
            String selection = "status < ? ";
            String[] selectionArgs = new String[] { "4" };
            Cursor sCursor = NornevikSlidingMenuFragement.this.getActivity().getContentResolver()
                    .query(NornevikContent.Favorites.CONTENT_URI, null, selection, selectionArgs, null);
            // Any exception while counting is swallowed and the count stays 0; the finally block
            // closes the cursor in every case.
            try {
                count = sCursor.getCount();
            } catch (Exception e) {

            } finally {
                if (sCursor != null)
                    sCursor.close();
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    /**
     * Each action is handled now if the fragment is resumed, otherwise its flag is set so onResume
     * handles it once.
     */
    class FavoritesChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nornevik.broadcast.favoriteschange")) {
                if (NornevikSlidingMenuFragement.this.isResumed()) {
                    refreshFavoritesCount();
                } else {
                    favoritesChange = true;
                }
            }
            // A separate check, not else-if, so each action is tested on its own.
            if (intent.getAction().equals(ACTION_BROADCAST_REFRESHPOINT)) {
                if (NornevikSlidingMenuFragement.this.isResumed()) {
                    refreshMessageCount();
                } else {
                    refreshMessage = true;
                }
            }
        }

    }

}
