/*
 * Builds and drives the app's settings screen: it loads the preference rows from XML, wires each
 * row to the click and change handlers, and fills row summaries from stored user data. It also
 * fills summaries from network results that arrive later. Account info and the bound-TV list are
 * requested from NornevikController, and their callbacks post to PrefHandler, which rewrites the
 * summaries on the thread that created the handler. Cache size is computed in an AsyncTask, and
 * the hidden-photo count and version line are refreshed through Otto events, which arrive only
 * between onResume and onPause. Logout and cache clearing go through confirmation dialogs whose
 * button clicks are matched by dialog identity.
 */
package com.nornevik.wp.activity.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.bison.controller.BisonController;
import com.nornevik.android.library.bison.event.BisonUpgradeEvent;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserSettingInfo;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.event.GetHiddenPhotoEvent;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.BisonVersionPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.AboutShareAlbumToTVActivity;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.BindedTVActivity;
import com.nornevik.wp.activity.HiddenPhotoActivity;
import com.nornevik.wp.activity.LockScreenActivity;
import com.nornevik.wp.activity.controller.NornevikUpgradeController;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.listener.LogoutListener;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.util.ClearCacheUtil;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.KbCheckBoxPreference;
import com.nornevik.wp.view.KbSwitchPreference;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;
import com.squareup.otto.Subscribe;

/**
 * 系统设置
 */
public class SettingPreference extends PreferenceBase implements DialogInterface.OnClickListener,View.OnClickListener{
    /* ---------------------------------------------------------- *
     * 常量
     * ---------------------------------------------------------- */
    private static final int DIALOG_LOGOUT_WARN = 1;    //dialog退出
    private static final int DIALOG_CLEAR_LOCAL_DATA = 2;//dialog 清除缓存
    /**
     * Shown only when the current-version row is clicked while BisonVersionPreference reports a
     * pending update; the upgrade controller builds the dialog itself.
     */
    private static final int DIALOG_UPDATE_VERSION = 3;
    /* ---------------------------------------------------------- *
     * view成员
     * ---------------------------------------------------------- */
    private KbCheckBoxPreference mFavorPasswordProtectsPref;//密码保护checkbox
    private KbSwitchPreference mAutouploadPref;//自动上传
    private KbSwitchPreference mCloseServicePref;
    /* ---------------------------------------------------------- *
     * Kanbox成员
     * ---------------------------------------------------------- */
    private PrefListener mListener;
    /**
     * Created in onCreate on the UI thread, so its messages run on that thread's looper;
     * controller callbacks go through it to update preference summaries.
     */
    private PrefHandler mHandler;
    /**
     * Created lazily by whichever runs first, the background size task or clearCache, and then
     * shared by both.
     */
    private ClearCacheUtil mClearCacheUtil;
    /**
     * Kept so onClick can tell which confirmation dialog a button press came from by comparing
     * references.
     */
    private Dialog dialogLogout;
    private Dialog dialogClearLocalData;
    private Dialog dialogClickFileOperate;
    /**
     * Stays null until the first successful device-list callback; setBindTV and actionBindedTV
     * treat null the same as an empty list.
     */
    private Devc mDevc;//绑定的tv;
    private UserSettingInfo mUserSettingInfo;//用户设置
    private AccountInfoNornevikListener mAccountInfoNornevikListener;
    private String strRenAccount;
    private String strSinaAccount;
    private String strQQAccount;
    /* ---------------------------------------------------------- *
     * 构造，初始化方法
     * ---------------------------------------------------------- */
    public SettingPreference() {
    }

    /**
     * Starts this settings screen from the given context without adding any extras.
     */
    public static void actionSettingPreference(Context context){
        Intent sIntent = new Intent(context, SettingPreference.class);
        context.startActivity(sIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getListView().setBackgroundResource(R.drawable.kb_bg_preference);

        mListener = new PrefListener();
        mHandler = new PrefHandler();
        // Both listeners added here are removed in onDestroy, so they only receive callbacks while
        // this activity exists.
        NornevikController.getInstance().addListener(mListener);
        
        mAccountInfoNornevikListener = new AccountInfoNornevikListener();
        // Read once at creation; onResume reads the pin state again from mUserInfoPref instead of
        // using this copy.
        mUserSettingInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo();
        NornevikController.getInstance().addListener(mAccountInfoNornevikListener);
        
        ActionBar mActionBar = getSupportActionBar(); 
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);//不显示title，显示左上软件头像和自定义view
        mActionBar.setDisplayHomeAsUpEnabled(true);
        View view = LayoutInflater.from(this).inflate(R.layout.kb_setting_actionbar, null);

        UiUtilities.setText(view, R.id.tv_title, view.getResources().getString(R.string.tab_setting));
        mActionBar.setCustomView(view);
    }
    
    @Override
    protected void createPreference() {
        // Rows must be inflated from XML before any findPreference call below, or those lookups
        // return null and the listener calls fail.
        addPreferencesFromResource(R.xml.kb_pref_setting);
        
        /* User */
        findPreference(getString(R.string.key_pref_userinfo_username));
        // Clicks on each of these rows go to onPreferenceClick, which tells them apart by their
        // key string; the username and feedback rows are only looked up and get no listener.
        findPreference(getString(R.string.key_pref_userinfo_hiddenphoto)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_pref_userinfo_logout)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_pref_userinfo_bindtv)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_pref_userinfo_clearcache)).setOnPreferenceClickListener(this);
        /* App */
        findPreference(getString(R.string.key_pref_about_current_version)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_pref_about_send_feedback));
        //论坛
        findPreference(getString(R.string.key_pref_about_bbs)).setOnPreferenceClickListener(this);
        
        /* 安全 */
        mFavorPasswordProtectsPref = (KbCheckBoxPreference) findPreference(getString(R.string.key_pref_favor_password_protect));
        mFavorPasswordProtectsPref.setOnPreferenceClickListener(this);
        // The checkbox gets both listeners: the click launches the lock-screen setup or cancel
        // screen, and the change keeps the box's state in line with the new value.
        mFavorPasswordProtectsPref.setOnPreferenceChangeListener(this);
        
        /* Auto */
        mAutouploadPref = (KbSwitchPreference) findPreference(getString(R.string.key_pref_autoupload));
        // Tapping the switch row itself opens the auto-upload settings screen through this intent,
        // while toggling fires onPreferenceChange.
        mAutouploadPref.setIntent(AutouploadPreference.actionAutouploadPreference(this));
        mAutouploadPref.setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.key_pref_autoupload)).setSummary(getString(R.string.setting_autoupload_summary));
        
        // Shows the cached account name at once; getAccountInfo then asks for fresh data, and
        // accountInfoCallback redraws this summary when progress reaches 100.
        setAccountInfo();//nicknames
        getAccountInfo();//accInfo
        // Result arrives in getDevcListCallBack, which stores mDevc and schedules setBindTV; the
        // setBindTV call below shows the guide text until then.
        getDevcList();
        // Size is computed off the UI thread, and the summary is set in onPostExecute.
        computerCacheSize();//空间
        setCurrentVersionInfo();
        BisonController.getInstance().getBisonVeisionUpgrade();// the check's result refreshes the version line
        setBindTV();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both switches from stored settings on every resume, so changes made on the
        // auto-upload or lock-screen screens show up when the user returns.
        boolean isOpenAutoUpload = mUserInfoPref.getAutoBackupSettingInfo().isOpenAutoBackup();
        mAutouploadPref.setChecked(isOpenAutoUpload);
        mFavorPasswordProtectsPref.setChecked(mUserInfoPref.getUserSettingInfo().isPin_open());
        // Registered only while resumed, so the @Subscribe methods below get no events while the
        // screen is paused.
        EventBus.getInstance().register(this);
    }
    
    @Subscribe
    public void onGetHiddenPhotoPage(GetHiddenPhotoEvent event){
         // Only a zero error code updates the hidden-photo summary; any other code leaves the
         // previous summary unchanged.
         if(event.getErrorCode()==0){
             int mTotalCount = event.getTotalCount();
             findPreference(getString(R.string.key_pref_userinfo_hiddenphoto)).setSummary(getString(R.string.kb_setting_hidden_photo_count, mTotalCount));
         }
    }
    
    @Subscribe
    public void onBisonUpgrade(BisonUpgradeEvent event){
        // Rebuilds the version summary from BisonVersionPreference after an upgrade check,
        // switching between the normal and update-available wording.
        setCurrentVersionInfo();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; leaving this out would keep the paused
        // activity subscribed on the shared bus.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Change listeners are set here only on the auto-upload switch and the password checkbox,
        // both boolean rows, so this cast holds for them.
        boolean check = (Boolean) newValue;
        if(key.equals(getString(R.string.key_pref_autoupload))){
            boolean isCheck = (Boolean) newValue;
            refreshActionBarCheckbox(isCheck);
        }else if(key.equals(getString(R.string.key_pref_favor_password_protect))){
            openLock(check);
        }
        // The base class result decides whether Android stores the new value.
        return super.onPreferenceChange(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if(key.equals(getString(R.string.key_pref_userinfo_clearcache))){
            showDialog(DIALOG_CLEAR_LOCAL_DATA);
        }else if(key.equals(getString(R.string.key_pref_userinfo_hiddenphoto))){
            HiddenPhotoActivity.actionHiddenPhoto(this);
        }else if(key.equals(getString(R.string.key_pref_userinfo_logout))){
            showDialog(DIALOG_LOGOUT_WARN);
        }else if(key.equals(getString(R.string.key_pref_userinfo_bindtv))){
            actionBindedTV();
        }else if(key.equals(getString(R.string.key_pref_favor_password_protect))){
            // Records a statistics event with the current time and sends it asynchronously, before
            // the lock-screen screen is opened.
            Statistics.getInstance().setEvent("E23");
            Statistics.getInstance().setHappened_at(System.currentTimeMillis());
            Statistics.getInstance().asyncPostTrackData();
            // 已开启则取消锁屏，否则设置锁屏
            if(mFavorPasswordProtectsPref.isChecked()){
                LockScreenActivity.actionCancelLockScreen(this);
            }else{
                LockScreenActivity.actionConfigLockScreen(this);
            }
        }else if(key.equals(getString(R.string.key_pref_about_bbs))){
            enterBBS();
        }else if(key.equals(getString(R.string.key_pref_about_current_version))
                && BisonVersionPreference.getInstance().isNeedUpdate()){
            showDialog(DIALOG_UPDATE_VERSION);
        }
        return super.onPreferenceClick(preference);
    }
    
    /* ---------------------------------------------------------- *
     * 内部类
     * ---------------------------------------------------------- */
    class PrefListener extends NornevikListener{
        @Override//发送给浏览器
        public void authCodeCallback(MessagingException result, String authCode, int progress) {
            super.authCodeCallback(result, authCode, progress);
            // Empty or null codes are dropped, so a message is only queued for a non-empty code.
            if(authCode != null && authCode.length() > 0){
                mHandler.actionBBS(authCode);
            }
        }
    }
    
    class PrefHandler extends Handler
    {
        /**
         * Message ids for the four summary or action updates; each refresh method removes pending
         * messages of its id first, so repeated requests leave only one in the queue.
         */
        private static final int HANDLER_GET_ACCOUNT_INFO = 1;
        private static final int HANDLER_CLEAR_CACHE = 2;
        private static final int HANDLER_GET_AUTH_CODE=3;
        private static final int HANDLER_GET_DEVC_LIST=4;

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_CLEAR_CACHE:
                    // Runs after a cache clear finishes and shows zero directly instead of
                    // measuring the cache again.
                    setCacheSize(0);
                    break;
                case HANDLER_GET_ACCOUNT_INFO:
                    setAccountInfo();
                    break;
                case HANDLER_GET_AUTH_CODE:
                    actionBBS(msg);
                    break;
                case HANDLER_GET_DEVC_LIST:
                    setBindTV();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
        public void refreshBindTV(){
            // Dropping any queued refresh before sending means a burst of device-list callbacks
            // redraws the summary once.
            removeMessages(HANDLER_GET_DEVC_LIST);
            sendEmptyMessage(HANDLER_GET_DEVC_LIST);
        }
        
        public void refreshAccountInfo()
        {
            removeMessages(HANDLER_GET_ACCOUNT_INFO);
            sendEmptyMessage(HANDLER_GET_ACCOUNT_INFO);
        }
        
        public void refreshCacheSize(){
            removeMessages(HANDLER_CLEAR_CACHE);
            sendEmptyMessage(HANDLER_CLEAR_CACHE);
        }
        
        public void actionBBS(String authCode){
            removeMessages(HANDLER_GET_AUTH_CODE);
            Message sMessage = obtainMessage(HANDLER_GET_AUTH_CODE);
            // The code travels in the message's data bundle under the key "code", and
            // actionBBS(Message) reads it back under that same key.
            sMessage.getData().putString("code", authCode);
            sendMessage(sMessage);
        }
        
        void actionBBS(Message msg){
            String code = msg.getData().getString("code");
            String url;
            // Without a code a fixed feedback page opens; with one, the login link is built by
            // filling the format's placeholders in order with uid, session id, code and login
            // name.
            if(code == null){
                url="http://update.feedback.example/app-android/feedbacks/new";
            }else{
                String uid = mUserInfoPref.getUserInfo().getUid();
                String sid = mUserInfoPref.getUserInfo().getSid();
                String loginName = mUserInfoPref.getUserInfo().getloginName();
                url = String.format(
                        "https://www.cloudapp.example/loginbyclient.php?uid=%s&sessionid=%s&rid=%s&email=%s&jump=bbs_android"
                        , uid,sid,code,loginName);
            }
            // Opens the built address with this activity as the context.
            Common.openUrl(SettingPreference.this, url);
        }
    }
    
    class ComputerCacheTask extends AsyncTask<Void, Void, Long>
    {

        @Override
        protected Long doInBackground(Void... params)
        {
            // Runs on the background thread; the listener created here is the one whose callbacks
            // later drive the progress dialog and summary when clearCache uses the same instance.
            if (mClearCacheUtil == null)
            {
                mClearCacheUtil = new ClearCacheUtil(new KbClearCacheListener());
            }
            long mLocalDataCacheSize = mClearCacheUtil.computerLocalDataCacheSize();
            long mThumbnailCacheSize = mClearCacheUtil.computerThumbnailCacheSize();
            // Total is the sum of both caches, for example 3000 and 2000 give 5000, which
            // onPostExecute passes to setCacheSize.
            return Long.valueOf(mLocalDataCacheSize + mThumbnailCacheSize);
        }

        @Override
        protected void onPostExecute(Long result)
        {
            // Runs on the UI thread, so setting the preference summary is allowed here.
            setCacheSize(result);
            super.onPostExecute(result);
        }
    }
    
    class KbClearCacheListener implements ClearCacheUtil.ClearCackeListener
    {

        @Override
        public void clearCacheStart()
        {
            // Opens a progress dialog while clearing runs; clearCacheEnd closes it.
            showProgressDialog(R.string.progressdialog_clear_sdcard);
        }

        @Override
        public void clearCacheEnd()
        {
            dismissProgressDialog();
            // Goes through the handler, which sets the summary to zero.
            mHandler.refreshCacheSize();
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.setting_clear_local_data_ok);
        }
    }
    


    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_LOGOUT_WARN:
                dialog = new NornevikAlertDialogBuilder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.setting_message_logout_warn)
                        .setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, this)
                        .create();
                // Activity-managed dialogs are built once per id and reused by showDialog, so this
                // reference stays the one later passed to onClick.
                dialogLogout = dialog;
                break;
            case DIALOG_CLEAR_LOCAL_DATA:
                dialog = new NornevikAlertDialogBuilder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.setting_claer_local_data_msg)
                        .setPositiveButton(R.string.btn_ok, this)
                        .setNegativeButton(R.string.btn_cancel, this)
                        .create();
                dialogClearLocalData = dialog;
                break;
            case DIALOG_UPDATE_VERSION:
                // Not stored in a field, so presses on this dialog match neither branch in
                // onClick.
                dialog = NornevikUpgradeController.getInstance(this).onCreateDialog(NornevikUpgradeController.DIALOG_HAVE_NEW_VERSION);
                break;
            default:
                break;
        }
        return dialog;
    }
   
    private void setBindTV(){
    	String bindTVSumamry;
    	// A null or empty device list shows the guide text, and actionBindedTV makes the same
    	// check to choose the about-sharing screen.
    	if(mDevc == null || mDevc.getDevcList().size() == 0){
    		bindTVSumamry = getString(R.string.setting_binded_tv_summary_guide);
    	}else{
    		// The count is put in front of the string resource, for example two devices give "2"
    		// followed by that text.
    		bindTVSumamry = mDevc.getDevcList().size() + getString(R.string.kb_setting_unbinded_tv_summary);
    	}
    	findPreference(getString(R.string.key_pref_userinfo_bindtv)).setSummary(bindTVSumamry);
    }

    private void refreshActionBarCheckbox(boolean logicalCheck)
    {
        // Turning the switch on opens auto backup with false as its argument, and turning it off
        // closes it, so the stored setting follows the switch.
        if (logicalCheck){
           AutoUploadUtil.openAutoBackup(false);
        }else{
            AutoUploadUtil.closeAutoBackup();
        }
    }
    private void computerCacheSize(){
        // A new task is needed for each run, since an AsyncTask can execute only once.
        ComputerCacheTask mComputerCacheTask = new ComputerCacheTask();
        mComputerCacheTask.execute();
    }
    /* ---------------------------------------------------------- *
     * 点击事件
     * ---------------------------------------------------------- */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        removeAllDialog();
        // Both confirmation dialogs share this listener, so the dialog reference decides which
        // action a positive press triggers; a negative press does nothing more.
        if (dialog == dialogLogout)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            { // Logout
                Statistics.getInstance().setEvent("E18");
                Statistics
                        .getInstance()
                        .setHappened_at(
                                System.currentTimeMillis());
                Statistics.getInstance().asyncPostTrackData();
                NornevikService mNornevikService = (NornevikService) NornevikServiceManager.getInstance()
                        .getNornevikService();
                // If no service instance is available, logout does not start and no progress
                // dialog appears.
                if (mNornevikService != null)
                {
                    mNornevikService.logout(new NornevikLogoutListener());
                }
            }
        }
        else if (dialog == dialogClearLocalData)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                Statistics.getInstance().setEvent("E20");
                Statistics
                        .getInstance()
                        .setHappened_at(
                                System.currentTimeMillis());
                Statistics.getInstance().asyncPostTrackData();
                // Logs the statistics event first, then starts clearing; progress and the summary
                // update come from KbClearCacheListener.
                clearCache();
            }
        }
    }
    
   
    @Override
    public void onCancel(DialogInterface dialog)
    {
        removeAllDialog();
    }
    private void removeAllDialog()
    {
    }
    /**
     * Shows a progress dialog while logout runs and leaves the screen once it ends.
     */
    class NornevikLogoutListener extends LogoutListener
    {

        @Override
        public void logoutStart()
        {
            showProgressDialog(R.string.progressdialog_exit);
        }

        @Override
        public void logoutDone()
        {
            // Opens the welcome screen with 1, has ActivityMonitor finish activities, and then
            // posts a logout toast.
            finishLogout();
        }
    }
    /* ---------------------------------------------------------- *
     * 重写方法
     * ---------------------------------------------------------- */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes both listeners added in onCreate, so controller callbacks no longer reach this
        // destroyed activity or its handler.
        NornevikController.getInstance().removeListener(mListener);
        NornevikController.getInstance().removeListener(mAccountInfoNornevikListener);
    }
    @Override
    public void onClick(View v)
    {
    }

    private void setAccountInfo()
    {
        String accountName = Common.getAccountName();
        int emailStatus = mUserInfoPref.getUserInfo().getEmailStatus();
        int phoneStatus = mUserInfoPref.getUserInfo().getphoneStatus();
        // Bitwise OR of the two statuses must equal exactly 1: email 1 and phone 0 give 1, so
        // active; both 0 give 0, so inactive; email 2 and phone 0 give 2, which also counts as
        // inactive.
        boolean isAccActive =  (emailStatus|phoneStatus) == 1 ?true:false;
        if(!isAccActive){
            // Inactive accounts get the not-active text added after the name in the summary.
            accountName += getString(R.string.setting_not_active);
        }
        findPreference(getString(R.string.key_pref_userinfo_username)).setSummary(accountName);
    }


    private void getDevcList()
    {
        String uid = mUserInfoPref.getUserInfo().getUid();
        String sid = mUserInfoPref.getUserInfo().getSid();
        NornevikController.getInstance().getDevcList(uid, sid);
    
    }
    class AccountInfoNornevikListener extends NornevikListener
    {
        @Override
        public void accountInfoCallback(MessagingException result, int progress)
        {
            super.accountInfoCallback(result, progress);
            // Only the final progress value of 100 triggers a redraw; earlier progress reports are
            // ignored.
            if (progress == 100)
            {
                mHandler.refreshAccountInfo();
            }
        }
        
        @Override
        public void getDevcListCallBack(MessagingException result, int progress ,
                Devc devc) {
            if(result == null)
            {
                // A zero progress with no error leaves mDevc and the summary unchanged; any other
                // progress stores the list and schedules the redraw.
                if(progress!=0)
                {
                    dismissProgressDialog();
                    // Stored before the handler refresh so setBindTV reads the new list when the
                    // message runs.
                    mDevc = devc;
                    mHandler.refreshBindTV();
                }
            }
            else
            {
                dismissProgressDialog();
                // On error mDevc keeps its earlier value, and the user gets a failure toast.
                showToast(R.string.get_devc_list_fail);
            }
        }
    }
    private void setCurrentVersionInfo(){//updateinfo
        String versionName = Common.getSoftwareVersionName(this);
        // Both templates receive the same version name; only the wording differs depending on
        // whether an update is pending.
        if(BisonVersionPreference.getInstance().isNeedUpdate()){
            versionName = String.format(this.getString(R.string.about_current_version_update),versionName);
        }else{
            versionName = String.format(this.getString(R.string.about_current_version),versionName);
        }
        findPreference(getString(R.string.key_pref_about_current_version)).setSummary(versionName);
    }
    private void actionBindedTV() {
        // With no bound devices the user is sent to the guide about sharing albums to a TV;
        // otherwise the current device list goes to the bound-TV screen.
        if(mDevc == null || mDevc.getDevcList().size() == 0){
            AboutShareAlbumToTVActivity.actionAboutShareAlbumToTV(this);
        }else{
            BindedTVActivity.actionBindedTV(this,mDevc);
        }
    }
    private void setCacheSize(long flush){
        // Byte count is turned into display text by AndroidUtils.convertStorage and placed into
        // the cache summary template.
        String cacheSizeSummary = AndroidUtils.convertStorage(flush);
        findPreference(getString(R.string.key_pref_userinfo_clearcache)).setSummary(getString(R.string.setting_cache_summary, cacheSizeSummary));
    }
    private void finishLogout()
    {
        Welcome.actionWelcome(this, 1);
        // Called after starting the welcome screen, so closing activities does not leave the app
        // with no screen open.
        ActivityMonitor.getInstance().finishActivity(); 

        Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.logout_ok);
    }
    private void clearCache(){
        // Same lazy creation as in ComputerCacheTask, so whichever runs first creates the one
        // shared instance.
        if (mClearCacheUtil == null)
        {
            mClearCacheUtil = new ClearCacheUtil(new KbClearCacheListener());
        }
        mClearCacheUtil.clearLocalCache();
    }
    private void getAccountInfo(){
        String uid = mUserInfoPref.getUserInfo().getUid();
        String sid = mUserInfoPref.getUserInfo().getSid();
        NornevikController.getInstance().getAccountInfo(uid, sid);
    }
    
    private void enterBBS()
    {
        // Opens the configured feedback address only when the network check passes.
        if(Common.checkNetWorkStateWithToast(this)){
            Common.openUrl(this, ConfigManager.API.BISON_FEEDBACKS.getURL());
        }
    }
    
    private void openLock(boolean logicalCheck){
        KbCheckBoxPreference checkPreference =  (KbCheckBoxPreference) findPreference(this.getString(R.string.key_pref_favor_password_protect));
        // Sets the checkbox to the value being applied, keeping its display in step with the
        // change.
        checkPreference.setChecked(logicalCheck);
    }
}
