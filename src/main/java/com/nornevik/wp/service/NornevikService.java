/*
 * Runs the app's background work inside the service: most public operations wrap their work in a
 * Runnable handed to executeTask, while NornevikAlarm schedules a repeating alarm whose intent,
 * tagged with EXTRA_KEY_NORNEVIK, comes back through onStartCommand. Clients reach the service
 * in-process through LocalBinder. onBind registers it on the EventBus so a LogoutEvent triggers
 * logout, and onUnbind unregisters it, cancels the alarm and stops the service. startupTask,
 * called once binding completes, starts push, the auto backup notice, the alarm and a file scan
 * for a logged-in user. Every logout entry point funnels into one private method whose flags
 * choose between a full sign-out and an upgrade that keeps the session.
 */
package com.nornevik.wp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.account.LogoutEvent;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.contentobserver.FavoritesObserver;
import com.nornevik.android.library.legacy.contentobserver.MediaObserver;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.legacy.pushmessage.PushMessage;
import com.nornevik.android.library.legacy.sharepreference.BisonVersionPreference;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.service.ApushService;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.LockScreen;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.adapter.SelectNornevikFileListAdapter;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.listener.LogoutListener;
import com.nornevik.wp.notification.NornevikNotificationManager;
import com.nornevik.wp.print.BranetecWorker;
import com.nornevik.wp.upload.contact.ContactSync;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.util.BackgroundNotificationAlarm;
import com.nornevik.wp.util.ExitAppUtil;
import com.nornevik.wp.util.RecommandInfoManager;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * App后台service，通过executeTask在后台处理各种事务
 */

public class NornevikService extends com.nornevik.android.library.legacy.service.NornevikService {

  private static final String TAG = "NornevikService";

  /**
   * Returned from every onBind; NornevikBindService recognises it by type to get this instance.
   */
  private final IBinder mBinder = new LocalBinder();

  /**
   * One alarm helper per service instance; its last-run timestamps live only in memory, so a fresh
   * instance starts them at zero and runs every timed task on the first alarm.
   */
  private final NornevikAlarm mNornevikAlarm = new NornevikAlarm();

  /**
   * Value under EXTRA_KEY_NORNEVIK that marks an intent as the repeating alarm; onStartCommand
   * ignores any other value, including the -1 default returned when the extra cannot be read as an
   * int.
   */
  private static final int EXTRA_VALUE_ALARM = 1001;
  private static final String EXTRA_KEY_NORNEVIK = "extra_nornevik";

  @Override
  public void onCreate() {
    super.onCreate();
    Log.info(TAG, "NornevikService");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.info(TAG, "onStartCommand");

    // A null intent skips the alarm dispatch and goes straight to the superclass; only intents
    // carrying EXTRA_KEY_NORNEVIK reach the switch.
    if (intent == null) {
    } else if (intent.hasExtra(EXTRA_KEY_NORNEVIK)) {
      int saction = intent.getIntExtra(EXTRA_KEY_NORNEVIK, -1);
      switch (saction) {
        case EXTRA_VALUE_ALARM:
          mNornevikAlarm.startCommand();
          break;
        default:
          break;
      }
    }
    // The return value, which sets the system's restart behaviour, is left to the base service.
    return super.onStartCommand(intent, flags, startId);
  }

  public void checkRecommandInfo() {
    executeTask(new Runnable() {

      @Override
      public void run() {
        RecommandInfoManager.getInstance().checkRecommandInfo();
      }
    });
  }

  /**
   * Does nothing unless the stored user is logged in. Push starts first, then an auto backup
   * notice if the user enabled it, then the repeating alarm, which also registers the media and
   * favorites observers; the background notification alarm is cancelled and a file scan starts.
   */
  public void startupTask() {
    if (NornevikAppRuntime.getInstance().getUserInfoPreference()
        .getUserInfo().isLogin()) {
      ApushService.startApushService(getApplicationContext());
      if (AutoBackupUtil.getInstance().isOpenAutoBackup()) {
        AutoUploadUtil.notifyAutoBackup();
      }
      mNornevikAlarm.setAlarm();
      BackgroundNotificationAlarm.cancelAlarm(
          NorneVikApp.getInstance().getBaseContext());
      startScanFile();
    }
  }

  /**
   * type is copied into a final local so the anonymous Runnable can capture it; the value reaches
   * ContactSync unchanged.
   */
  public void backupContact(int type) {
    final int sType = type;
    executeTask(new Runnable() {

      @Override
      public void run() {
        ContactSync.getInstance().stateBackup(sType);
      }
    });
  }

  /**
   * Only entries with fileType 0 become favorites and the rest are dropped; each is stored with
   * status 2 and the parent directory of its filePath. A list with no matching entries still calls
   * insertFavoritesFile, with an empty list.
   */
  public void insertFavorites(
      final ArrayList<SelectNornevikFileListAdapter.FileInfo> files) {
    executeTask(new Runnable() {

      @Override
      public void run() {
        ArrayList<NornevikContent.Favorites> sfavorites = new ArrayList<NornevikContent.Favorites>();
        for (SelectNornevikFileListAdapter.FileInfo fileInfo : files) {
          if (fileInfo.fileType == 0) {
            NornevikContent.Favorites favorite = new NornevikContent.Favorites();
            favorite.gcid = fileInfo.gcid;
            favorite.fileName = fileInfo.fileName;
            String parentPath = Common.getParentPathFromPath(fileInfo.filePath);
            favorite.parentPath = parentPath;
            favorite.hostId = fileInfo.hostId;
            favorite.nodeId = fileInfo.nodeId;
            favorite.dateTime = fileInfo.modifiedDate;
            favorite.fileSize = fileInfo.fileSize;
            favorite.status = 2;
            sfavorites.add(favorite);
          }
        }
        FavoritesManager.getInstance().insertFavoritesFile(sfavorites);
      }
    });
  }

  /**
   * A non-static inner class, so getService returns the enclosing service; the binder only works
   * within this process, which is why the bind side checks its type.
   */
  class LocalBinder extends Binder {
    public NornevikService getService() {
      return NornevikService.this;
    }
  }

  @Override
  public void onDestroy() {
    Log.info(TAG, "kanboxservice ondestroy");
    super.onDestroy();
  }

  /**
   * Traced with all flags false: the server logout is sent, preferences are reset, the database
   * and configuration are saved, and downloaded files stay on disk.
   */
  public void logout(LogoutListener listener) {
    logout(listener, false, false, false);
  }

  /**
   * @param action
   *          true表示升级操作,false表示正常登出
   */
  @Deprecated
  public void upgrade(boolean action) {
    // With action true the upgrade path skips the server logout, keeps preferences, database and
    // files, moves contact sync to state 4 and, in the foreground, restarts MainActivity; with
    // false it matches a plain logout with no listener.
    logout(null, false, false, action);
  }

  /**
   * 登出，clearLocalData为true时清除本地用户文件
   */
  public void logout(boolean sessionInvalid, boolean clearLocalData) {
    // Used by onLogoutEvent; sessionInvalid true also skips the server request and sends the user
    // to Welcome.
    logout(null, sessionInvalid, clearLocalData, false);
  }

  /**
   * Timeline and Branetec logout run on the caller's thread; everything else is queued through
   * executeTask.
   */
  private void logout(final LogoutListener listener,
      final boolean sessionInvalid, final boolean clearLocalData, boolean action) {

    // These two finish before the task is queued, so their state is cleared even while the queued
    // part is still waiting.
    TimelineController.getInstance(getApplicationContext()).logout();
    BranetecWorker.getInstance().logout();

    // Copies into finals so the Runnable can capture them; mUpgrade and mAction below both end up
    // equal to action.
    final LogoutListener sListener = listener;
    final boolean sSessionInvalid = sessionInvalid;
    final boolean sClearLocalData = clearLocalData;
    final boolean sAction = action;

    Log.info("KanboxServicelogout+++++++++++++++++++++++++++++", "out start");

    executeTask(new Runnable() {
      @Override
      public void run() {
        // Push stops first inside the task, before the listener is told logout has started.
        ApushService.stopApushService(getApplicationContext());
        Log.info("KanboxServicelogout+++++++++++++++++++++++++++++", "start");

        LogoutListener mListener = sListener;
        Context mContext = Nornevik.getInstance().getApplicationContext();
        final boolean mSessionInvalid = sSessionInvalid;
        final boolean mClearLocalData = sClearLocalData;
        final boolean mUpgrade = (sAction) ? true : false;
        final boolean mAction = sAction;
        UserInfoPreference sUserInfoPre = NornevikAppRuntime
            .getInstance().getUserInfoPreference();
        if (mListener != null) {
          mListener.logoutStart();
        }
        /*********** 1.发送退出登录的请求，并停止相关的线程 ***********/

        // 如果是会话失效或者是版本升级，不发送登出请求。
        if (!mSessionInvalid && !mUpgrade) {
          // Read from the "cmns" preferences, falling back to an empty string when no token is
          // stored.
          String deviceToken = NorneVikApp
              .getInstance()
              .getSharedPreferences("cmns", Context.MODE_PRIVATE)
              .getString("deviceToken", "");
          NornevikController
              .getInstance()
              .delDeviceToken(
                  sUserInfoPre.getUserInfo().getUid(),
                  sUserInfoPre.getUserInfo().getSid(),
                  deviceToken,
                  Common.getSoftwareVersionName(NorneVikApp.getInstance()
                      .getApplicationContext()));

          // Both requests read uid and sid here, before step 2 calls logout on the stored user
          // info.
          NornevikController.getInstance().logout(
              sUserInfoPre.getUserInfo().getSid(),
              sUserInfoPre.getUserInfo().getUid());
        }

        // Read before step 2 resets user info, then reused for saveDB and for the local data path
        // in step 5.
        String suserDir = sUserInfoPre.getUserInfo().getUserDir();

        // 默认每次结束正在执行的任务。
        ExitAppUtil.getInstance().stopRunningTask();

        /*********** 2.更新sharepreference中用户信息 ***********/
        if (!mUpgrade) {// 如果是版本升级，不退出登录。
          Log.info("KanboxServicelogout+++++++++++++++++++++++++++++",
              "clear preference");
          // All four preference groups are reset and then written in a single save.
          sUserInfoPre.getUserInfo().logout();
          sUserInfoPre.getUserSettingInfo().logout();
          sUserInfoPre.getAutoBackupSettingInfo().logout();
          sUserInfoPre.getHawanaReturnedTokenInfo().logout();
          sUserInfoPre.save();
          Log.info("KanboxServicelogout+++++++++++++++++++++++++++++",
              "logoutUid = " + sUserInfoPre.getUserInfo().getUid()
                  + "ssi=" + sUserInfoPre.getUserInfo().getSid());

          LockScreen.getInstance().enabledLockScreen(false);

          BisonVersionPreference.getInstance().setNextRecommend(true);
        }
        /************** 3.更新UI **************/
        NornevikBindService.getInstance().unBindService();

        // Runs right after the service is unbound, the reverse of startupTask, which cancels this
        // alarm.
        BackgroundNotificationAlarm.setAlarm(
            4, NorneVikApp
                .getInstance().getBaseContext());

        // An upgrade passes contact sync state 4 instead of tearing it down.
        if (mUpgrade) {
          ContactSync.getInstance().stateBackup(4);
        } else {
          ContactSync.getInstance().onDestory();
        }
        NornevikNotificationManager.getInstance().logout();

        // 升级时不保存数据库
        if (!mUpgrade) {
          // This and the next two non-upgrade blocks save the user's database and configuration,
          // then delete the statistics log rows, so an upgrade leaves all three as they were.
          NornevikProvider.saveDB(Nornevik.getInstance()
              .getApplicationContext(), suserDir);
        }

        // 保存配置
        if (!mUpgrade) {
          NornevikConfiguration.getInstance(
              Nornevik.getInstance().getApplicationContext()).savePref();
        }

        if (!mUpgrade) {// 用于登出后清除原来数据库中的内容
          mContext.getContentResolver().delete(
              NornevikContent.StatisticesLog.CONTENT_URI, null, null);
        }

        /*********** 4.恢复前台和后台 ***********/
        if (!mUpgrade
            && mSessionInvalid
            && Common.isAppRunningOnForeground(Nornevik
                .getInstance().getApplicationContext())) {
          Log.info("KanboxServicelogout+++++++++++++++++++++++++++++",
              "welcome");
          Nornevik.getInstance().getNornevikHandler()
              .sendToastMsg(R.string.session_invalid);
          Welcome.actionWelcome(mContext, 1);
          ActivityMonitor.getInstance().finishActivity();
        }
        // mAction and mUpgrade both copy action, so this branch runs on an upgrade while the app
        // is in the foreground: FristRun is set, open activities finish and MainActivity starts
        // again.
        if (mAction
            && mUpgrade
            && Common.isAppRunningOnForeground(Nornevik
                .getInstance().getApplicationContext())) {
          Nornevik.FristRun = true;
          ActivityMonitor.getInstance().finishActivity();
          MainActivity.actionMainActivity(mContext);
        }
        // Together with the first branch this covers foreground and background alike, so any
        // invalid session outside an upgrade shows the toast, opens Welcome and finishes the
        // tracked activities.
        if (!mUpgrade
            && mSessionInvalid
            && !Common.isAppRunningOnForeground(Nornevik
                .getInstance().getApplicationContext())) {
          Log.info("KanboxServicelogout+++++++++++++++++++++++++++++",
              "welcome");
          Nornevik.getInstance().getNornevikHandler()
              .sendToastMsg(R.string.session_invalid);
          Welcome.actionWelcome(mContext, 1);
          ActivityMonitor.getInstance().finishActivity();
        }

        /*********** 5.清除相关文件 ***********/
        // 取消所有下载
        DownloadManager.getInstance().cancelAll();
        // Downloads are cancelled in every mode, but file cleanup needs a non-upgrade logout and
        // an available SD card. The user directory under PATH_DIR_ROOT, the database tables and
        // the print pictures go only when clearLocalData is set, while the cached user-info file
        // is removed on every such logout.
        if (!mUpgrade && Common.isSDCardAvailable()) {
          if (mClearLocalData) {
            // 清除下载的缓存文件
            String localDataPath = Const.PATH_DIR_ROOT + "/"
                + suserDir;
            Common.deleteDirectory(new File(localDataPath));
            // 清除数据库
            NornevikProvider.clearDBTable(mContext);

            // 清除打印图片
            PrintPictureModel.deleteAllPictures();
          }
          // 删除用户信息缓存
          File file = new File(Const.PATH_FILE_USERINFO);
          if (file.exists()) {
            file.delete();
          }
        }

        // logoutDone is the last step, so a listener hears it only after cleanup has run.
        if (mListener != null) {
          mListener.logoutDone();
        }
      }
    });
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Service#onBind(android.content.Intent)
   */
  @Override
  public IBinder onBind(Intent intent) {
    // Registration happens on each bind and is undone in onUnbind, so the service receives
    // LogoutEvent only while a client is bound.
    EventBus.getInstance().register(this);
    return mBinder;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Service#onUnbind(android.content.Intent)
   */
  @Override
  public boolean onUnbind(Intent intent) {
    EventBus.getInstance().unregister(this);
    mNornevikAlarm.cancelAlarm();
    // Stops the service once its bound client leaves; the alarm's PendingIntent can start it again
    // through onStartCommand.
    stopSelf();
    return super.onUnbind(intent);
  }

  @Subscribe
  public void onLogoutEvent(LogoutEvent event) {
    // The event's two flags map straight onto the two-flag logout, with no listener and no
    // upgrade.
    logout(event.isSessionInvalid, event.needClearLocalData);
  }

  /**
   * Upserts the last play position: it updates by djangoid first and inserts a row, with djangoid
   * added, only when nothing matched. A first play of a gcid updates 0 rows and inserts one; later
   * plays update that row.
   */
  public void saveVideoPlayRecord(final String gcid,
      final String playedtime) {
    executeTask(new Runnable() {
      @Override
      public void run() {
        final String where = "djangoid = ?";
        ContentValues values = new ContentValues();
        values.put("lasttime", playedtime);
        int row = getContentResolver().update(
            NornevikContent.VideoInfo.CONTENT_URI, values, where, new String[] {
              gcid
            });

        // 视频播放数据库中没有数据
        if (row < 1) {
          values.put("djangoid", gcid);
          getContentResolver().insert(NornevikContent.VideoInfo.CONTENT_URI, values);
        }
      }
    });
  }

  /* package */class NornevikAlarm {

    /**
     * Every alarm uses this same intent and request code 0, so setAlarm with FLAG_UPDATE_CURRENT
     * and cancelAlarm address the same PendingIntent.
     */
    Intent getAlarmIntent() {
      Intent intent = new Intent(Nornevik.getInstance()
          .getApplicationContext(), NornevikService.class);
      intent.putExtra(EXTRA_KEY_NORNEVIK, EXTRA_VALUE_ALARM);
      return intent;
    }

    // 12小时
    private static final long AUTOLOGIN_TIME = 12 * 60 * 60 * 1000;

    /**
     * 1 * 30 * 60 * 1000 = 1,800,000 ms. With the alarm firing about hourly, the gap normally
     * exceeds this, so auto upload is checked on nearly every alarm.
     */
    private static final long AUTOUPLOAD_TIME = 1 * 30 * 60 * 1000;
    // 12小时
    private static final long PUSHMESSAGE_TIME = 12 * 60 * 60 * 1000;

    // 上次登录时间,此时间早于起点认为没有登录过
    private long mLastAutoLoginTime = 0;
    // 上次自动上传时间
    private long mLastAutoUploadTime = 0;
    // 上次push message获取时间
    private long mLastPushMessageTime = 0;

    public void setAlarm() {
      // 首次10分钟后触发，之后每小时检测一次。
      if (NornevikAppRuntime.getInstance()
          .getUserInfoPreference().getUserInfo().isLogin()) {
        Context sContext = Nornevik.getInstance()
            .getApplicationContext();
        AlarmManager am = (AlarmManager) sContext.getSystemService(
            Context.ALARM_SERVICE);
        PendingIntent spendingIntent = PendingIntent.getService(sContext,
            0, getAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device for each firing. Calling this again with the same
        // PendingIntent replaces the earlier schedule instead of adding a second alarm.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + 10 * 60 * 1000,
            60 * 60 * 1000, spendingIntent);
        // The observers are registered with the alarm and unregistered in cancelAlarm, so they
        // share its lifetime.
        MediaObserver.register(sContext);
        FavoritesObserver.register(sContext);
      }
    }

    public void cancelAlarm() {
      Context sContext = Nornevik.getInstance()
          .getApplicationContext();
      AlarmManager am = (AlarmManager) sContext.getSystemService(
          Context.ALARM_SERVICE);
      PendingIntent sautouploadRefresh = PendingIntent.getService(
          sContext,
          0, getAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
      am.cancel(sautouploadRefresh);
      MediaObserver.unregister(sContext);
      FavoritesObserver.unRegister(sContext);
      // Zeroing the timestamps makes the next startCommand run auto login and auto upload at once.
      resetParameter();
    }

    private void resetParameter() {
      mLastAutoLoginTime = 0;
      mLastAutoUploadTime = 0;
      mLastPushMessageTime = 0;
    }

    /**
     * Each check needs a strictly larger gap. With exact hourly alarms, login runs at hour 0; at
     * hour 12 the gap equals 43,200,000 ms and is not greater, so the next login runs at hour 13.
     */
    public void startCommand() {
      final long sCurrentTime = System.currentTimeMillis();
      if (sCurrentTime - mLastAutoLoginTime > AUTOLOGIN_TIME) {
        autoLogin();
        // The timestamp advances as soon as the task is queued, so an offline or failed attempt
        // still waits another 12 hours.
        mLastAutoLoginTime = sCurrentTime;
      }

      if (sCurrentTime - mLastAutoUploadTime > AUTOUPLOAD_TIME) {
        autoUpload();
        mLastAutoUploadTime = sCurrentTime;
      }

      if (sCurrentTime - mLastPushMessageTime > PUSHMESSAGE_TIME) {
        mLastPushMessageTime = sCurrentTime;
      }
    }

    private void loadPushMessage() {
      executeTask(new Runnable() {

        @Override
        public void run() {
          if (NornevikAppRuntime.getInstance()
              .getNetworkStatus().isConnected()) {
            PushMessage sPushMessage = new PushMessage();

            sPushMessage.loadMessage();
          }
        }
      });
    }

    /**
     * Runs only when auto backup is on, but startCommand advances its timestamp either way.
     */
    private void autoUpload() {
      if (AutoBackupUtil.getInstance().isOpenAutoBackup()) {
        autoUploadCommand(false);
      }
    }

    /**
     * The whole attempt runs in the queued task and needs network. After a successful login the
     * user info is fetched by phone number, falling back to username when the phone is empty. Any
     * exception from the fetch or the VIP check is logged and swallowed.
     */
    private void autoLogin() {
      executeTask(new Runnable() {

        @Override
        public void run() {
          if (Common.checkNetWorkState()) {
            boolean sflag = Common.autoLogin();
            if (sflag) {
              try {
                String name = NornevikAppRuntime
                    .getInstance().getUserInfoPreference()
                    .getUserInfo().getphone();
                if (TextUtils.isEmpty(name)) {
                  name = NornevikAppRuntime.getInstance()
                      .getUserInfoPreference().getUserInfo()
                      .getUsername();
                }
                // 自动登录成功后，获取一下用户信息。
                NornevikClientHttpApi.getInstance().getUserInfo(
                    name);

                checkVipExpire();

              } catch (Exception e) {
                Log.error(TAG, "autoLogin getUserInfo", e);
              }
            }

          }
        }
      });
    }

    /**
     * Notifies once per threshold: when the days left equal a listed value not already stored in
     * mexprieDayHint, it records that value, shows the notice and saves. For example, 10 days left
     * with hint 15 notifies and sets hint 10; a later check at 10 days finds hint 10 and stays
     * silent; 7 days is not listed and never notifies.
     */
    private void checkVipExpire() {
      UserInfo sUserInfo = NornevikAppRuntime.getInstance()
          .getUserInfoPreference().getUserInfo();
      if (sUserInfo.mIsVip) {
        // VIP到期前需要提醒的剩余天数
        final int vipNotifyTimes[] = {
            30, 20, 15, 10, 5, 4, 3, 2, 1 };
        int expireDay = sUserInfo.getVipExpireDay();
        int expireDayHint = sUserInfo.mexprieDayHint;
        for (int i = 0; i < vipNotifyTimes.length; i++) {
          int sexpireDay = vipNotifyTimes[i];
          if (expireDay == sexpireDay && expireDayHint != sexpireDay) {
            sUserInfo.mexprieDayHint = sexpireDay;
            NornevikNotificationManager.getInstance()
                .notifyVipExpire();
            NornevikAppRuntime.getInstance()
                .getUserInfoPreference().save();
            break;
          }
        }

      }
    }
  }
}
