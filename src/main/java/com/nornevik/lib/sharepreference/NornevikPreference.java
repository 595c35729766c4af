/*
 * Keeps app-wide settings from the private "kanboxsystem" preferences file in memory. The
 * constructor calls load() once, getters and setters only touch the fields, and save() writes them
 * all back and commits. Two lists are stored as numbered keys starting at 1: e-mail addresses as
 * "u1", "u2"…, and user id/login name pairs as "login1", "login2"…, each holding "id,name". Both
 * loaders stop at the first missing number. The class also tracks network traffic for this app's
 * uid by measuring TrafficStats byte counters against a baseline kept in mstart. addEmailAddress
 * and removeEmailAddress write to storage immediately instead of waiting for save().
 */
package com.nornevik.lib.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;

import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.util.Common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NornevikPreference extends AbstractSharePreference {

    public static final String KEY_SYSTEM_PRE = "kanboxsystem";

    private static NornevikPreference mInstance;

    private Context mcontext;
    private SharedPreferences msettings;
    private SharedPreferences.Editor meditor;

    /**
     * Order matters: index i is stored under key "u"+(i+1).
     */
    private ArrayList<String> mEmailAddres;
    /**
     * Maps user id to login name.
     */
    private HashMap<String, String> mLoginUser;

    //设备流量统计信息
    private long mTraffic_total, mTraffic_month, mstart;
    private boolean mIsAddedShortCut;
    private boolean firstShowGuide = true;
    private boolean mUpgradeInfo;
    private boolean mStatisticsInstalled = false;
    //备份设置
    private int mNornevikBackup = 1;

    //检测通知时间
    private long lastNotifyCation = 0;
    //闹钟时间
    private long lastAlarmTime = 0;

    //拍照时间
    private final static String KEY_PHOTO_TIMELINE_LAST_TIME = "timeline_lastTime";

    //判断应用程序启动之前是否已经登陆
    private boolean hasaAccountSystem;

    private NornevikPreference(Context ctx) {
        mEmailAddres = new ArrayList<String>();
        mLoginUser = new HashMap<String, String>();
        mcontext = ctx;
        msettings = mcontext.getSharedPreferences(KEY_SYSTEM_PRE, Context.MODE_PRIVATE);
        meditor = msettings.edit();
        load();
    }

    public static NornevikPreference getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new NornevikPreference(ctx);
        }
        return mInstance;
    }

    /**
     * Overwrites the cached fields from storage. The e-mail list is appended to and not cleared,
     * so each further call adds every stored address again.
     */
    public void load() {
        int svirsionCode = Common.getSoftwareVersionCode(NorneVikApp.getInstance().getApplicationContext());
        int showUpgradeCode = loadIntKey("showUpgradeInfo", -1);
        // Upgrade info counts as shown only for the version that recorded it. A stored 42 with
        // current code 42 gives true; after an update to 43 it reads false again.
        mUpgradeInfo = (showUpgradeCode == svirsionCode);
        mIsAddedShortCut = loadBooleanKey("isAddedShortCut", false);
        firstShowGuide = loadBooleanKey("firstShowGuide", true);
        mStatisticsInstalled = loadBooleanKey("statisticsInstalled", false);
        mNornevikBackup = loadIntKey("mNornevikBackup", 1);
        lastNotifyCation = loadLongKey("lastNotifyCation", 0);
        lastAlarmTime = loadLongKey("lastAlarmTime", 0);
        hasaAccountSystem = loadBooleanKey("hasAccountSystem", false);
        loadEmailAddressList();
        loadLoginUserList();

        // Traffic stats are read only above API 7; on older systems every traffic field stays 0.
        if (Build.VERSION.SDK_INT > 7) {
            int current_month = loadIntKey("current_month", -1);
            Date now = new Date(System.currentTimeMillis());
            // Date.getMonth() gives 0–11. Month traffic is reloaded only when the stored month
            // equals the current one; otherwise it stays 0, so a new month starts from zero.
            int month = now.getMonth();

            if (month == current_month) {
                mTraffic_month = loadLongKey("traffic_month", 0);
            }

            mstart = loadLongKey("traffic_start", 0);
            // A zero baseline means none was recorded, so the current counters become the starting
            // point.
            if (mstart == 0) {
                setTrafficStart();
            }
            mTraffic_total = loadLongKey("traffic_total", 0);
        }
    }

    public void save() {
        // The version code is written only when the flag is set; otherwise the previously stored
        // value is left alone.
        if (mUpgradeInfo)
            saveIntKey("showUpgradeInfo", Common.getSoftwareVersionCode(NorneVikApp.getInstance().getApplicationContext()));
        saveBooleanKey("firstShowGuide", firstShowGuide);
        saveBooleanKey("statisticsInstalled", mStatisticsInstalled);
        saveBooleanKey("isAddedShortCut", mIsAddedShortCut);
        saveIntKey("mNornevikBackup", mNornevikBackup);
        saveLongKey("lastNotifyCation", lastNotifyCation);
        saveLongKey("lastAlarmTime", lastAlarmTime);
        saveBooleanKey("hasAccountSystem", hasaAccountSystem);
        saveEmailAddress();
        saveLoginUser();
        commit();
    }

    private void loadLoginUserList() {
        int i = 1;
        while (true) {
            String loginName = loadStringKey("login" + i, null);
            if (loginName == null)
                return;

            // "123,alice" maps "123" to "alice". A value that does not split into exactly two
            // parts, such as a name containing a comma, is skipped, and the scan continues with
            // the next number.
            String[] tempName = loginName.split(",");
            if (tempName != null && tempName.length == 2) {
                mLoginUser.put(tempName[0], tempName[1]);
            }
            i++;
        }
    }

    private void saveLoginUser() {
        int i = 1;
        // Slot numbers follow HashMap iteration order, so a user can land in a different "login"
        // slot on each save.
        Set<String> sSet = mLoginUser.keySet();
        for (String userid : sSet) {
            saveStringKey("login" + i, userid + "," + mLoginUser.get(userid));
            i++;
        }
    }

    private void loadEmailAddressList() {
        int i = 1;
        while (true) {
            String name = loadStringKey("u" + i, null);
            if (name == null)
                return;
            mEmailAddres.add(name);
            i++;
        }
    }


    /**
     * The first login name stored for a user id is kept, and later calls with the same id change
     * nothing. The change is persisted only by the next save().
     */
    public void addLoginUser(String userId, String loginName) {
        if (!mLoginUser.containsKey(userId)) {
            mLoginUser.put(userId, loginName);
        }
    }

    /**
     * Returns null for unknown ids.
     */
    public String getLoginUser(String userId) {
        if (mLoginUser.containsKey(userId)) {
            return mLoginUser.get(userId);
        }
        return null;
    }

    private void saveEmailAddress() {
        int length = mEmailAddres.size();
        for (int i = 0; i < length; i++) {
            // keys are numbered from 1, as read back by loadEmailAddressList
            saveStringKey("u" + (i + 1), mEmailAddres.get(i));
        }
        // drop stored slots beyond the current count
        int j = length + 1;
        while (loadStringKey("u" + j, null) != null) {
            removeKey("u" + j);
            j++;
        }
    }

    /**
     * Returns the live map (getEmailAddressList likewise returns the live list), so changes made
     * by callers are written by the next save().
     */
    public Map<String, String> getLoginUserHashMap() {
        return mLoginUser;
    }

    public ArrayList<String> getEmailAddressList() {
        return mEmailAddres;
    }

    /**
     * Duplicates are ignored. A new address triggers a full save(), which also commits every other
     * pending field.
     */
    public void addEmailAddress(String addres) {
        if (!mEmailAddres.contains(addres)) {
            mEmailAddres.add(addres);
            save();
        }
    }

    public boolean containsEmailAddress(String addres) {
        return mEmailAddres.contains(addres);
    }

    public void removeEmailAddress(String addres) {
        // Searches the stored slots rather than the in-memory list, so an address that was added
        // but never saved is not removed.
        int i = 1;
        boolean isSaved = false;
        while (true) {
            String name = loadStringKey("u" + i, null);
            if (name == null)
                break;
            if (addres.equals(name)) {
                isSaved = true;
                break;
            }
            i++;
        }
        if (isSaved) {
            // Only that one slot is deleted and committed at once. The remaining slots are
            // renumbered contiguously the next time save() rewrites the list.
            removeKey("u" + i);
            commit();
            if (mEmailAddres.contains(addres)) {
                mEmailAddres.remove(addres);
            }
        }
    }

    public boolean IsAddedShortCut() {
        return mIsAddedShortCut;
    }

    public void setIsAddedShortCut(boolean isAddedShortCut) {
        mIsAddedShortCut = isAddedShortCut;
    }

    public void setTrafficTotal(long trafficTotal) {
        mTraffic_total = trafficTotal;
    }

    public long getTrafficTotal() {
        return mTraffic_total;
    }

    public void setTrafficMonth(long trafficMonth) {
        mTraffic_month = trafficMonth;
    }

    public long getTrafficMonth() {
        return mTraffic_month;
    }

    public void setFirstShowGuide(boolean flag) {
        firstShowGuide = flag;
    }

    public boolean getFirstShowGuide() {
        return firstShowGuide;
    }

    public void setStatisticsInstalled(boolean installed) {
        mStatisticsInstalled = installed;
    }

    public boolean getStatisticsInstalled() {
        return mStatisticsInstalled;
    }

    /**
     * Resets the baseline to the app's current received plus sent bytes, so traffic before this
     * call is not counted by the next refreshTrafficInfo.
     */
    public void setTrafficStart() {
        if (Build.VERSION.SDK_INT > 7) {
            long RxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            long TxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            mstart = RxBytes + TxBytes;
        }
    }

    /**
     * Adds the bytes used since the baseline to both totals and moves the baseline forward. With
     * total 1000, month 300, mstart 5000 and counters now at 5600, pass is 600, so it returns
     * {1600, 900} and mstart becomes 5600. On API 7 and below it returns {0, 0} and changes
     * nothing.
     */
    public long[] refreshTrafficInfo() {
        long[] traffic = new long[2];
        if (Build.VERSION.SDK_INT > 7) {
            traffic[0] = mTraffic_total;
            traffic[1] = mTraffic_month;

            long RxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            long TxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            long end = RxBytes + TxBytes;
            long pass = end - mstart;
            traffic[0] += pass;
            traffic[1] += pass;
            mstart = end;

            mTraffic_total = traffic[0];
            mTraffic_month = traffic[1];
        }
        return traffic;
    }

    public boolean isHasaAccountSystem() {
        return hasaAccountSystem;
    }

    public void setHasaAccountSystem(boolean hasaAccountSystem) {
        this.hasaAccountSystem = hasaAccountSystem;
    }

    public long getLastAlarmTime() {
        return lastAlarmTime;
    }

    public void setLastAlarmTime(long lastAlarmTime) {
        this.lastAlarmTime = lastAlarmTime;
    }

    public long getLastNotifyCation() {
        return lastNotifyCation;
    }

    public void setLastNotifyCation(long lastNotifyCation) {
        this.lastNotifyCation = lastNotifyCation;
    }

    public int getNornevikBackup() {
        return mNornevikBackup;
    }

    public void setNornevikBackup(int nornevikBackup) {
        mNornevikBackup = nornevikBackup;
    }


    /**
     * Marks the upgrade info as shown; the next save() then records the current version code.
     */
    public void setUpgradeInfo() {
        mUpgradeInfo = true;
    }

    public boolean getUpgradeInfo() {
        return mUpgradeInfo;
    }


    @Override
    protected String loadKey(String key) {
        return msettings.getString(key, null);
    }

    @Override
    protected void saveKey(String key, String value) {
        meditor.putString(key, value);
    }

    @Override
    protected void removeKey(String key) {
        meditor.remove(key);
    }

    /**
     * Writes the staged edits synchronously and returns false if the write fails.
     */
    @Override
    public boolean commit() {
        return meditor.commit();
    }
}
