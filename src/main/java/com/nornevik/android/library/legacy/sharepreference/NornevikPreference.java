/*
 * Keeps app-wide settings from the "kanboxsystem" preferences file in memory. load() fills the
 * fields from the file and save() writes all of them back with one commit, so the plain setters
 * change only the field until save() runs. Email addresses are stored under the numbered keys
 * "u1", "u2" and so on, and login users under "login1", "login2" and so on as "uid,name" strings.
 * Reading stops at the first missing number, so the numbering must have no gaps. It also counts
 * the app uid's network bytes by adding the growth of the TrafficStats counters to a running total
 * and a per-month sum.
 */
package com.nornevik.android.library.legacy.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NornevikPreference extends AbstractSharePreference {
	private static NornevikPreference mInstance = null;
	public static final String KEY_SYSTEM_PRE = "kanboxsystem";
	private Context mcontext;
	private SharedPreferences msettings;
	private SharedPreferences.Editor meditor;

	private boolean mUpgradeInfo;
	private boolean mIsAddedShortCut;
	private boolean firstShowGuide = true;
	private long mTraffic_total;
	private long mTraffic_month;
	private long mstart;
	private boolean mStatisticsInstalled = false;
	private int mNornevikBackup = 1;
	private long lastNotifyCation = 0;

	private long lastAlarmTime = 0;
	private ArrayList<String> mEmailAddres = new ArrayList<String>();
	private HashMap<String, String> mLoginUser = new HashMap<String, String>();

	private static final String KEY_PHOTO_TIMELINE_LAST_TIME = "timeline_lastTime";

	private boolean hasaAccountSystem;

	/**
	 * The context passed on the first call is the one kept; contexts passed later are ignored.
	 */
	public static NornevikPreference getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NornevikPreference(context);
		}
		return mInstance;
	}

	private NornevikPreference(Context context) {
		mcontext = context;
		msettings = mcontext.getSharedPreferences(KEY_SYSTEM_PRE,
				Context.MODE_PRIVATE);
		meditor = msettings.edit();
		load();
	}

	public void load() {
		int svirsionCode = Common.getSoftwareVersionCode(NorneVikApp
				.getInstance().getApplicationContext());
		// True only when the stored code equals the current version code; the default of -1 keeps
		// it false until save() has stored a code while the flag was set.
		mUpgradeInfo = loadIntKey("showUpgradeInfo", -1) == svirsionCode;
		mIsAddedShortCut = loadBooleanKey("isAddedShortCut", false);
		firstShowGuide = loadBooleanKey("firstShowGuide", true);
		mStatisticsInstalled = loadBooleanKey("statisticsInstalled", false);
		mNornevikBackup = loadIntKey("mNornevikBackup", 1);
		lastNotifyCation = loadLongKey("lastNotifyCation", 0);
		lastAlarmTime = loadLongKey("lastAlarmTime", 0);
		hasaAccountSystem = loadBooleanKey("hasAccountSystem", false);
		loadEmailAddressList();
		loadLoginUserList();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			int month = loadIntKey("current_month", -1);
			Date date = new Date(System.currentTimeMillis());
			int thisMonth = date.getMonth();
			// The month sum is read only when the stored month index (0 to 11, from Date.getMonth)
			// matches the current one; otherwise the field keeps its value, which is 0 when this
			// runs from the constructor.
			if (thisMonth == month) {
				mTraffic_month = loadLongKey("traffic_month", 0);
			}
			mstart = loadLongKey("traffic_start", 0);
			// A zero baseline means none was stored, so the current counters become the baseline.
			if (mstart == 0) {
				setTrafficStart();
			}
			mTraffic_total = loadLongKey("traffic_total", 0);

		}

	}

	public void save() {
		if (mUpgradeInfo) {
			saveIntKey("showUpgradeInfo", Common
					.getSoftwareVersionCode(NorneVikApp.getInstance()
							.getApplicationContext()));
		}

		saveBooleanKey("firstShowGuide", firstShowGuide);
		saveBooleanKey("statisticsInstalled", mStatisticsInstalled);
		saveBooleanKey("isAddedShortCut", mIsAddedShortCut);
		saveIntKey("mNornevikBackup", mNornevikBackup);
		saveLongKey("lastNotifyCation", lastNotifyCation);
		saveLongKey("lastAlarmTime", lastAlarmTime);
		saveBooleanKey("hasAccountSystem", hasaAccountSystem);
		saveLongKey("traffic_total", mTraffic_total);
		saveLongKey("traffic_month", mTraffic_month);
		saveLongKey("traffic_start", mstart);
		// Records the month of this save, which load() compares against to decide whether
		// traffic_month still applies.
		saveIntKey("current_month", new Date(System.currentTimeMillis()).getMonth());
		saveEmailAddress();
		saveLoginUser();
		commit();
	}

	private void loadLoginUserList() {
		int i = 1;
		String key = null;
		while ((key = loadStringKey("login" + i, null)) != null) {
			// An entry is used only if it splits into exactly two parts, so "42,user1" maps 42 to
			// user1 while a name that holds a comma is skipped; the index still advances past
			// skipped entries.
			String tempName[] = key.split(",");
			if (tempName != null && tempName.length == 2) {
				mLoginUser.put(tempName[0], tempName[1]);
			}
			i++;
		}
	}

	private void saveLoginUser() {
		int i = 1;
		Set<String> sSet = mLoginUser.keySet();
		// Key numbers follow the HashMap's iteration order, so a user's number can differ from one
		// save to the next.
		for (String userid : sSet) {
			String key = userid + "," + mLoginUser.get(userid);
			saveStringKey("login" + i, key);
			i++;
		}
	}

	private void loadEmailAddressList() {
		int i = 1;
		String key = null;
		while ((key = loadStringKey("u" + i, null)) != null) {
			mEmailAddres.add(key);
			i++;
		}
	}

	public void addLoginUser(String uid, String loginName) {
		// The first login name stored for a uid is kept; the map reaches the file only on the next
		// save().
		if (!mLoginUser.containsKey(uid))
			mLoginUser.put(uid, loginName);
	}

	public String getLoginUser(String userId) {
		return mLoginUser.containsKey(userId) ? mLoginUser.get(userId)
				: null;
	}

	private void saveEmailAddress() {
		int i = 0;
		int length = mEmailAddres.size();
		while (i < length) {
			// keys start at "u1", as read back by loadEmailAddressList
			saveStringKey("u" + (i + 1), mEmailAddres.get(i));
			i++;
		}
	}

	/**
	 * Returns the live map, so changes made through it are written by the next save().
	 */
	public Map<String, String> getLoginUserHashMap() {
		return mLoginUser;
	}

	public ArrayList<String> getEmailAddressList() {
		return mEmailAddres;
	}

	public void addEmailAddress(String addres) {
		if (!mEmailAddres.contains(addres)) {
			mEmailAddres.add(addres);
			// A new address triggers a full save() of every field, not only the list.
			save();
		}
	}

	public boolean containsEmailAddress(String addres) {
		return mEmailAddres.contains(addres);
	}

	/**
	 * Searches the stored keys rather than the list. Later addresses are moved down one key so
	 * that no gap is left for loadEmailAddressList.
	 */
	public void removeEmailAddress(String addres) {
		int i = 1;
		boolean flag = false;
		String value;
		while ((value = loadStringKey("u" + i, null)) != null) {
			if (addres.equals(value)) {
				flag = true;
				break;
			}
			i++;
		}
		if (flag) {
			// For u1=a, u2=b, u3=c and addres b, the search stops at i=2; the shift writes c into
			// u2, then u3 is removed, leaving u1=a, u2=c.
			String next;
			while ((next = loadStringKey("u" + (i + 1), null)) != null) {
				saveStringKey("u" + i, next);
				i++;
			}
			removeKey("u" + i);
			commit();
			// The in-memory list changes only when the address was found among the stored keys.
			if (mEmailAddres.contains(addres)) {
				mEmailAddres.remove(addres);
			}
		}
	}

	public boolean IsAddedShortCut() {
		return mIsAddedShortCut;
	}

	public void setIsAddedShortCut(boolean value) {
		mIsAddedShortCut = value;
	}

	public void setTrafficTotal(long value) {
		mTraffic_total = value;
	}

	public long getTrafficTotal() {
		return mTraffic_total;
	}

	public void setTrafficMonth(long value) {
		mTraffic_month = value;
	}

	public long getTrafficMonth() {
		return mTraffic_month;
	}

	public void setFirstShowGuide(boolean value) {
		firstShowGuide = value;
	}

	public boolean getFirstShowGuide() {
		return firstShowGuide;
	}

	public void setStatisticsInstalled(boolean value) {
		mStatisticsInstalled = value;
	}

	public boolean getStatisticsInstalled() {
		return mStatisticsInstalled;
	}

	public void setTrafficStart() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
			long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
			mstart = rxBytes + txBytes;
		}
	}

	/**
	 * Adds the byte growth since the baseline to both sums and moves the baseline to the current
	 * counters. With mstart at 1000, 1500 bytes received and 700 sent, num is 1200, so a total of
	 * 5000 becomes 6200, a month sum of 300 becomes 1500, and the new baseline is 2200. On older
	 * SDK levels it returns {0, 0} and changes nothing.
	 */
	public long[] refreshTrafficInfo() {
		long receiver, send, num;
		long[] result = new long[2];
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			result[0] = mTraffic_total;
			result[1] = mTraffic_month;
			receiver = TrafficStats.getUidRxBytes(android.os.Process.myUid());
			send = TrafficStats.getUidTxBytes(android.os.Process.myUid());
			num = (receiver + send) - mstart;
			result[0] += num;
			result[1] += num;
			mstart = receiver + send;
			mTraffic_total = result[0];
			mTraffic_month = result[1];
		}
		return result;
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

	public void setNornevikBackup(int mNornevikBackup) {
		this.mNornevikBackup = mNornevikBackup;
	}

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

	@Override
	public boolean commit() {
		return meditor.commit();
	}
}
