/*
 * Shows the signed-in user's account screen: name, VIP growth countdown, storage use, picture
 * totals, a medal grid and photo-print coupon info. onCreate fills the views from the cached
 * mUserInfo and registers a controller listener. onResume asks the controller for fresh user info,
 * and a successful callback goes through MyHandler to refreshView. The sign-out button opens a
 * confirm dialog whose OK button logs out through the service and then returns to the welcome
 * screen. Coupon text is refreshed on resume and on bus events received between onResume and
 * onPause.
 */
package com.nornevik.wp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.legacy.util.NornevikEntry;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.listener.LogoutListener;
import com.nornevik.wp.print.BranetecCouponUpdateEvent;
import com.nornevik.wp.print.BranetecWorker;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.KbGridView;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;
import com.branetec.ui.SFAccountPromotionActivity;
import com.branetec.ui.SFOrderHistoryActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class UserInfoDetail extends ActivityFragmentLoginBase implements DialogInterface.OnClickListener, View.OnClickListener {
    private static final KbLog.LogId sLogId = KbLog.getKbLogId("UserInfoDetail");
    private static final String TAG = "UserInfoDetail";

    private UserInfo mUserInfo;

    private KbGridView mMedalList;
    private MedalListAdapter medalListAdapter;

    /**
     * Medal kinds stored as entry keys in MedalListAdapter; getView switches on them to decide how
     * each icon's state is set.
     */
    private static final int MEDAL_VIP = 0;
    private static final int MEDAL_YEAR = 1;
    private static final int MEDAL_FOUND = 2;
    private static final int MEDAL_SPACE = 3;
    private static final int MEDAL_FILE = 4;

    /**
     * Registered with the controller in onCreate and removed in onDestroy, so the two calls must
     * stay paired.
     */
    private KanobxListenerImpl mKanobxListenerImpl;
    /**
     * Built in onCreate, so it binds to the main thread's looper and refreshView runs on the UI
     * thread whichever thread delivers the controller callback.
     */
    private MyHandler mHandler;

    /**
     * Id passed to showDialog; the built dialog is kept in dialogLogout so
     * onClick(DialogInterface, int) can tell that it was this dialog that fired.
     */
    private static final int DIALOG_LOGOUT_WARN = 1;
    private Dialog dialogLogout;

    private ActionBar mActionBar;

    // print picture
    private LinearLayout mLlPrintPictureCoupons;
    private TextView mTvPrintPictureOrder;
    private TextView mTvPrintPictureCouponsMsg;

    /**
     * CLEAR_TOP brings an existing instance of this screen to the front and finishes the
     * activities above it instead of stacking a second copy.
     */
    public static Intent actionUserInfoDetail(Context ctx) {
        Intent sIntent = new Intent(ctx, UserInfoDetail.class);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return sIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_userinfo_detail);
        initActionBar();

        mHandler = new MyHandler();
        mKanobxListenerImpl = new KanobxListenerImpl();

        // Read once here; every later update, including refreshView, reads this same reference.
        mUserInfo = mUserInfoPre.getUserInfo();
        // Registered before onResume sends its getUserInfo request, so the first callback has a
        // listener to reach.
        NornevikController.getInstance().addListener(mKanobxListenerImpl);

        initView();

        // Sets show_slide_red_icon to false and commits it, so the flag stays false once this
        // screen has opened.
        NornevikConfiguration kc = NornevikConfiguration.getInstance(this);
        kc.saveBooleanKey("show_slide_red_icon", false);
        kc.commit();

        // print Picture
        BranetecWorker.getInstance();
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    /**
     * Replaces the action bar content with a custom view holding a title and a sign-out button;
     * that button's clicks go to onClick(View).
     */
    public void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        View view = LayoutInflater.from(this).inflate(
                R.layout.kb_custom_actionbar_userinfo, null);

        UiUtilities.setText(view, R.id.tv_title,
                view.getResources().getString(R.string.tab_userinfo_actionbar));
        RelativeLayout signOutBtn = (RelativeLayout) UiUtilities.getView(view,
                R.id.iv_menu_sign_out);
        signOutBtn.setOnClickListener(this);
        mActionBar.setCustomView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Phone number is preferred as the lookup key; when it is null or empty the username is
        // used instead.
        String name = mUserInfo.getphone();
        if (TextUtils.isEmpty(name)) {
            name = mUserInfo.getUsername();
        }
        NornevikController.getInstance().getUserInfo(name);

        // Paired with the unregister in onPause, so coupon events reach this screen only while it
        // is resumed.
        EventBus.getInstance().register(this);

        // print picture
        BranetecWorker.getInstance().onResume();
        // Reads the worker's current coupon fields right away, covering any change made while the
        // screen was paused.
        updateCouponTip();
    }

    @Override
    protected void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NornevikController.getInstance().removeListener(mKanobxListenerImpl);
    }

    private void initView() {
        // init medal view
        mMedalList = (KbGridView) UiUtilities.getView(this, R.id.gv_medal_list);
        mMedalList.setHasScrollBar(false);

        // The adapter constructor calls mMedalList.setColumnWidth, so mMedalList must be assigned
        // before this line.
        medalListAdapter = new MedalListAdapter(this);
        mMedalList.setAdapter(medalListAdapter);

        initAccount();
        initVip();
        long usedSpace = mUserInfoPre.getUserspaceInfo().getUsed();
        long totalSpace = mUserInfoPre.getUserspaceInfo().getTotal();
        TextView usedSpaceTV = (TextView) UiUtilities.getView(this, R.id.tv_space_used);
        TextView remainingSpaceTv = (TextView) UiUtilities.getView(this, R.id.tv_space_remaining);
        TextView totalSpaceTV = (TextView) UiUtilities.getView(this, R.id.tv_space_all);
        ProgressBar progressBar = (ProgressBar) UiUtilities.getView(this, R.id.space_level);
        usedSpaceTV.setText(getString(R.string.userinfo_space_used) + AndroidUtils.convertStorageToGB(usedSpace));
        // Remaining space is total minus used, with no clamping.
        remainingSpaceTv.setText(getString(R.string.userinfo_space_remaining) + AndroidUtils.convertStorageToGB(totalSpace - usedSpace));
        totalSpaceTV.setText(getString(R.string.userinfo_space_all) + AndroidUtils.convertStorageToGB(totalSpace));
        // Percent used, truncated: 3 GB used of 10 GB gives 0.3 * 100 = 30. With total 0 the
        // division gives NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE), and ProgressBar
        // clamps it to its range.
        progressBar.setProgress((int)(((double)usedSpace / (double)totalSpace) * 100));
        Long picCount = mUserInfo.getPicCount();
        Long picSpace = mUserInfo.getPicSpace();
        TextView pcitureText = (TextView) UiUtilities.getView(this, R.id.iv_pciture_text);
        pcitureText.setText(getString(R.string.userinfo_pic_detail1) + picCount + getString(R.string.userinfo_pic_detail2) + AndroidUtils.convertStorageToGB(picSpace));

        // init print
        initPrintInfoViews();
    }

    /**
     * Runs only at creation; refreshView does not call it again.
     */
    private void initVip() {
        setGrothShow((mUserInfo.mIsVip || mUserInfo.mGroth > 0));
        if(mUserInfo.mIsVip || mUserInfo.mGroth > 0) {
            int vipLevel = Common.getVipLevel();
            int listLength = Const.VIP_LEVEL_GROTH.length;
            // The index vipLevel is read only when it is nonzero and inside VIP_LEVEL_GROTH, so
            // level 0 and levels past the table leave the countdown text unset.
            if (vipLevel != 0  && vipLevel <= (listLength - 1)) {
                // Days until the next level: (threshold for vipLevel minus current growth) divided
                // by daily growth, using 10 when daily growth is 0. Example: threshold 1800,
                // growth 1200, daily growth 20 gives 600 / 20 = 30 days toward VIP(vipLevel + 1).
                // Integer division drops any remainder.
                int sLevelDate = (Const.VIP_LEVEL_GROTH[vipLevel] - mUserInfo.mGroth) / ((mUserInfo.mDaygrow == 0) ? 10 : mUserInfo.mDaygrow);
                if (sLevelDate < 0) {
                    sLevelDate = 0;
                }
                UiUtilities.setText(this, R.id.account_vip_text, getString(R.string.userinfo_account_vip_text1) + String.valueOf(sLevelDate) + getString(R.string.userinfo_account_vip_text2) + "VIP" + String.valueOf(vipLevel + 1));
            }
            // Only VIP users get the level icon; users with growth who are not VIP keep the
            // layout's default background.
            if(mUserInfo.mIsVip) {
                Drawable iconVipLevel = Common.getVipLevelIcon(this);
                ImageView iv = (ImageView) findViewById(R.id.account_vip);
                iv.setBackgroundDrawable(iconVipLevel);
            }

        }

    }

    /**
     * Hides the countdown text for levels past the last defined growth threshold, the same case in
     * which initVip skips setting it.
     */
    private void setGrothShow(boolean show){
        if(show) {
            UiUtilities.setVisibilitySafe(this, R.id.vip_news, View.VISIBLE);
            UiUtilities.setVisibilitySafe(this, R.id.gv_medal_list, View.VISIBLE);
            int vipLevel = Common.getVipLevel();
            int currDefineLevel = Const.VIP_LEVEL_GROTH.length;
            if (vipLevel>(currDefineLevel-1)) {
                UiUtilities.setVisibilitySafe(this, R.id.account_vip_text, View.GONE);
            }
        }
        else {
            UiUtilities.setVisibilitySafe(this, R.id.vip_news, View.GONE);
            UiUtilities.setVisibilitySafe(this, R.id.gv_medal_list, View.GONE);
        }
    }

    /**
     * Updates only the account name, the picture text and the medal grid; storage and VIP views
     * keep their values from initView.
     */
    private void refreshView(){
        initAccount();
        Long picCount = mUserInfo.getPicCount();
        Long picSpace = mUserInfo.getPicSpace();
        TextView pcitureText = (TextView) UiUtilities.getView(this, R.id.iv_pciture_text);
        pcitureText.setText(getString(R.string.userinfo_pic_detail1) + picCount + getString(R.string.userinfo_pic_detail2) + AndroidUtils.convertStorageToGB(picSpace));
        // The adapter's entry list is fixed in its constructor, so this only re-runs getView,
        // which rereads the current mUserInfo flags for the existing entries.
        medalListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initAccount() {
        String strAccount = Common.getAccountName();
        TextView tvAccount = (TextView) UiUtilities.getView(this, R.id.account);
        tvAccount.setText(strAccount);
        // The account view is enabled only for VIP users.
        if (mUserInfo.mIsVip) {
            tvAccount.setEnabled(true);
        }
        else {
            tvAccount.setEnabled(false);
        }
    }

    /**
     * Handles the sign-out button from the action bar and the two print-picture views registered
     * in initPrintInfoViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_menu_sign_out:
            showDialog(DIALOG_LOGOUT_WARN);
            break;

        // print picture
        case R.id.ll_print_picture_coupons:
            Intent intent1 = new Intent();
            intent1.setClass(this, SFAccountPromotionActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            break;
        case R.id.tv_print_picture_order_history:
            Intent intent2 = new Intent();
            intent2.setClass(this, SFOrderHistoryActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            break;
        default:
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // With managed dialogs the Activity calls this only the first time an id is shown and
        // reuses that dialog afterwards; both buttons send clicks to this activity.
        switch (id) {
        case DIALOG_LOGOUT_WARN:
            dialogLogout = new NornevikAlertDialogBuilder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.setting_message_logout_warn)
                    .setPositiveButton(R.string.btn_ok, this)
                    .setNegativeButton(R.string.btn_cancel, this).create();
            return dialogLogout;

        }

        return null;
    }

    /**
     * Passed to the service's logout: shows a progress dialog while logout runs, then hides it and
     * leaves the screen through finishLogout.
     */
    class NornevikLogoutListener extends LogoutListener {
        @Override
        public void logoutStart() {
            showProgressDialog(R.string.progressdialog_exit);
        }

        @Override
        public void logoutDone() {
            dismissProgressDialog();
            finishLogout();
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == dialogLogout) {
            // Only the OK button acts; Cancel just closes the dialog. The "E18" statistics event
            // is stamped with the current time and posted asynchronously before logout starts.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Statistics.getInstance().setEvent("E18");
                Statistics.getInstance()
                        .setHappened_at(System.currentTimeMillis());
                Statistics.getInstance().asyncPostTrackData();

                // When no service is available, nothing beyond the statistics event happens.
                if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                    ((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).logout(new NornevikLogoutListener());
                }
            }
        }
    }

    private void finishLogout() {
        // Opens the welcome screen with argument 1, finishes activities through ActivityMonitor,
        // then shows the logout toast through the app handler.
        Welcome.actionWelcome(this, 1);
        ActivityMonitor.getInstance().finishActivity();
        Nornevik.getInstance().getNornevikHandler()
                .sendToastMsg(R.string.logout_ok);
    }

    /**
     * Each entry pairs a medal kind (key) with a drawable id (value); which entries exist depends
     * on the mUserInfo flags at construction time.
     */
    class MedalListAdapter extends BaseAdapter {
        Context context;
        ArrayList<NornevikEntry<Integer, Integer>> lists;

        public MedalListAdapter(Context context) {
            this.context = context;
            lists = new ArrayList<NornevikEntry<Integer, Integer>>();
            addItems(lists);
            // Column width is taken from the VIP medal drawable's intrinsic width, so every cell
            // is sized to that icon.
            mMedalList.setColumnWidth(getResources()
                    .getDrawable(R.drawable.kb_ic_medal_vip)
                    .getIntrinsicWidth());
        }

        /**
         * Adds entries in a fixed order: VIP, year, found, space, file. A medal whose condition is
         * false is left out entirely rather than shown disabled.
         */
        private void addItems(ArrayList<NornevikEntry<Integer, Integer>> list) {
            if (mUserInfo.mIsVip) {
                list.add(new NornevikEntry<Integer, Integer>(MEDAL_VIP,
                        R.drawable.kb_ic_medal_vip));
            }

            if (mUserInfo.mMedal_Year) {
                list.add(new NornevikEntry<Integer, Integer>(MEDAL_YEAR,
                        R.drawable.kb_ic_medal_annual_fee_normal));
            }

            // The found medal is listed when it is earned or when mbOpenFound is set;
            // refreshFoundMedal later tells these cases apart.
            if (mUserInfo.mMedal_Found || mUserInfo.mbOpenFound) {
                list.add(new NornevikEntry<Integer, Integer>(MEDAL_FOUND,
                        R.drawable.kb_ic_medal_older_user_normal));
            }

            if (mUserInfo.mMedal_SapceType != 0) {
                list.add(new NornevikEntry<Integer, Integer>(MEDAL_SPACE,
                        R.drawable.kb_ic_medal_space_disable));
            }

            if (mUserInfo.mMedal_File) {
                list.add(new NornevikEntry<Integer, Integer>(MEDAL_FILE,
                        R.drawable.kb_ic_medal_file_protector));
            }
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public NornevikEntry<Integer, Integer> getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView sImageView;
            // A recycled view is reused as an ImageView, so each cell must be a plain ImageView
            // like the one built here.
            if (convertView == null) {
                AbsListView.LayoutParams sLayoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sImageView = new ImageView(context);
                sImageView.setLayoutParams(sLayoutParams);
                sImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                sImageView = (ImageView) convertView;
            }

            NornevikEntry<Integer, Integer> entry = getItem(position);
            // The stored drawable is set first; for MEDAL_SPACE, setSpaceMedalIcon then replaces
            // it with the size-specific icon.
            sImageView.setImageResource(entry.getValue());
            switch (entry.getKey()) {
            case MEDAL_VIP:
                sImageView.setEnabled(mUserInfo.mIsVip);
                break;
            case MEDAL_YEAR:
                sImageView.setEnabled(mUserInfo.mMedal_Year);
                break;
            case MEDAL_FOUND:
                refreshFoundMedal(sImageView);
                break;
            case MEDAL_SPACE:
                setSpaceMedalIcon(sImageView);
                break;
            case MEDAL_FILE:
                sImageView.setEnabled(mUserInfo.mMedal_File);
                break;
            default:
                break;
            }
            return sImageView;
        }

        /**
         * Earned shows the icon enabled, open but not earned shows it disabled, and neither hides
         * the cell.
         */
        private void refreshFoundMedal(ImageView ivFoundMedal){
            if(mUserInfo.mMedal_Found){
                ivFoundMedal.setEnabled(true);
            }
            else if(mUserInfo.mbOpenFound){
                ivFoundMedal.setEnabled(false);
            }
            else{
                ivFoundMedal.setVisibility(View.GONE);
            }
        }

        private void setSpaceMedalIcon(ImageView ivSpavceMedal) {
            int drawResId = 0;
            // Maps space types 50, 100, 200 and 500 to their icons; any other value, including
            // ones added later, falls back to the disabled icon.
            switch (mUserInfo.mMedal_SapceType) {
            case 50:
                drawResId = R.drawable.kb_ic_medal_space50;
                break;
            case 100:
                drawResId = R.drawable.kb_ic_medal_space100;
                break;
            case 200:
                drawResId = R.drawable.kb_ic_medal_space200;
                break;
            case 500:
                drawResId = R.drawable.kb_ic_medal_space500;
                break;
            default:
                drawResId = R.drawable.kb_ic_medal_space_disable;
                break;
            }
            ivSpavceMedal.setImageResource(drawResId);
        }
    }

    class KanobxListenerImpl extends NornevikListener {
        @Override
        public void getUserInfoCallBack(MessagingException result, int progress) {
            // Acts only on full success (no exception and progress 100); partial progress and
            // errors leave the screen as it is.
            if(result == null && progress == 100) {
                mHandler.sendEmptyMessage(MyHandler.MSG_REFRESH_VIEW);
            }
        }
    }

    class MyHandler extends Handler {
        public static final int MSG_REFRESH_VIEW = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_VIEW:
                refreshView();
                break;
            default:
                break;
            }
        }
    }

    // print picture
    private void initPrintInfoViews(){
        mLlPrintPictureCoupons = (LinearLayout) findViewById(R.id.ll_print_picture_coupons);
        mTvPrintPictureCouponsMsg = (TextView) findViewById(R.id.tv_print_picture_coupons_msg);
        mTvPrintPictureOrder = (TextView) findViewById(R.id.tv_print_picture_order_history);

        // The coupon message stays hidden until updateCouponTip builds non-empty content.
        mTvPrintPictureCouponsMsg.setVisibility(View.GONE);

        mLlPrintPictureCoupons.setOnClickListener(this);
        mTvPrintPictureOrder.setOnClickListener(this);

    }

    // print picture
    @Subscribe
    public void onUpdateBranetecCoupon(BranetecCouponUpdateEvent event) {
        // Runs the same update as onResume whenever the worker posts a coupon change on the bus.
        this.updateCouponTip();
    }

    private void updateCouponTip() {
        int total = BranetecWorker.getInstance().mCouponRemainTotal;
        String content = new String();
        // With no session the content stays empty and the message view is left as it was. With a
        // session, a positive total shows the total, the recent remaining count and the recent
        // date; otherwise the second message shows the total, e.g. 0.
        if (BranetecWorker.getInstance().mSession != null) {
            if (total > 0) {
                content = getString(R.string.print_picture_user_info_coupons_msg,
                        total, BranetecWorker.getInstance().mCouponRemainRecent,
                        BranetecWorker.getInstance().mCouponDateRecent);
            } else {
                content = getString(R.string.print_picture_user_info_coupons_msg2, total);
            }
        }

        // This method only ever makes the message visible; nothing here hides it again when the
        // content is empty.
        if (content.equals("") == false) {
            mTvPrintPictureCouponsMsg.setVisibility(View.VISIBLE);
            mTvPrintPictureCouponsMsg.setText(content);
        }
    }

}
