/*
 * Static helpers for an Android client, grouped by concern. Device and network queries go through
 * system services or the NornevikAppRuntime and NorneVikApp singletons, so those must be set up
 * before such calls. Content identifiers come from sampling or block-hashing file bytes; every
 * hash path runs through encryption and byteArrayToHexString, and hexStringToByteArray turns
 * per-chunk hex back into raw bytes for getFileMCID. File helpers copy or move without overwriting
 * by appending "(n)" to colliding names. Bitmap helpers pick sample sizes from a bounds-only
 * decode before decoding pixels. autoLogin refreshes the stored token, posts statistics, and
 * broadcasts logout or forced-upgrade intents defined here.
 */
package com.nornevik.android.library.legacy.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.entity.hawana.RefreshTokenToHawanaInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.tbs.TbsCustomEvent;
import com.nornevik.statistics.lib.Statistics;
import org.apache.http.util.TextUtils;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static and the class keeps no mutable state, so helpers can be called from any
 * thread; the shared values are the constants below.
 */
public class Common {

    /**
     * Algorithm names passed to encryption: MD2 is handled by the MD2 class, and any other name
     * goes to MessageDigest.getInstance.
     */
    public final static String ENCRYPTION_MD2 = "MD2";
    public final static String ENCRYPTION_MD5 = "MD5";
    public final static String ENCRYPTION_SHA1 = "SHA-1";

    /**
     * autoLogin sends this action when a token refresh or the stored login result maps to a forced
     * logout.
     */
    public static final String ACTION_BROADCAST_LOGOUT = "com.nornevik.broadcast.logout";
    public static final String ACTION_BROADCAST_LOGOUT_NOTIFICATION = "com.nornevik.broadcast.logout.notification";
    /**
     * autoLogin sends this action when the stored UserInfo reports upgrade type 2; it then returns
     * false.
     */
    public static final String ACTION_BROADCAST_UPGRADE_OBLIGED = "com.nornevik.broadcast.upgradeobliged";

    /**
     * Inputs at least this long are not hashed whole; getFileCID, getSteamCID and getByteArrayCID
     * instead hash three CID_SAMPLE_UNITSIZE slices, taken from the start, from one third in, and
     * from the last bytes.
     */
    private final static int CID_SAMPLE_SIZE = 76800;// 3 * 25 * 1024 = 75k  

    private final static int CID_SAMPLE_UNITSIZE = 25600; // 25 * 1024 = 25K

    private final static String TAG = "Common";


    /**
     * Resolves via DNS and returns the textual form of the first address; an unresolvable name
     * propagates UnknownHostException.
     */
    public static String getIPByName(String hostName) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(hostName);
        return addr.getHostAddress();
    }

    /**
     * Returns every resolved address as text, in the order InetAddress.getAllByName gives them, so
     * index 0 matches getIPByName.
     */
    public static String[] getAllIPByName(String hostName) throws UnknownHostException {
        InetAddress[] addrs = InetAddress.getAllByName(hostName);
        String[] ips = new String[addrs.length];
        for (int i = 0; i < addrs.length; i++) {
            ips[i] = addrs[i].getHostAddress();
        }
        return ips;
    }

    /**
     * Asking getRunningServices for Integer.MAX_VALUE entries requests the whole list. The match
     * is an exact, case-sensitive comparison with the service's fully qualified class name, and an
     * empty list gives false.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                    isRunning = true;
                    break;
                }
            }
        } else {
            isRunning = false;
        }
        return isRunning;
    }

    /**
     * True only if a process with this app's own pid is listed at IMPORTANCE_FOREGROUND. A missing
     * ActivityManager gives false.
     */
    public static boolean isAppRunningOnForeground(Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.pid == android.os.Process.myPid()) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * Math.random() is below 1, so the result ranges from 0 to maxindex - 1: for maxindex 5, 0.99
     * × 5 = 4.95 truncates to 4. A maxindex of 0 always gives 0.
     */
    public static int getRandomByInt(int maxindex) {
        return (int) (Math.random() * maxindex);
    }

    /**
     * Builds numlen random decimal digits, one per iteration, and leading zeros are kept ("007" is
     * possible). Zero or a negative length gives "".
     */
    public static String getRandomByString(int numlen) {
        String str = "";
        for (int i = 0; i < numlen; i++) {
            str = str + (int) (Math.random() * 10);
        }
        return str;
    }

    /**
     * Applies MD5 three times in a chain: MD5(channelNo + imei), then MD5 of that digest, then MD5
     * again, and returns 32 lowercase hex chars. Each digest() call resets the MessageDigest, so
     * each update starts a fresh hash. Bytes use the platform default charset, and a null argument
     * is concatenated as the text "null".
     */
    public static String getCheckCode(String imei, String channelNo) throws NoSuchAlgorithmException {
        byte[] buffer = (channelNo + imei).getBytes();
        MessageDigest digest = MessageDigest.getInstance(ENCRYPTION_MD5);
        digest.update(buffer);
        byte[] messageDigest = digest.digest();
        digest.update(messageDigest);
        buffer = digest.digest();
        digest.update(buffer);
        String checkCode = byteArrayToHexString(digest.digest());
        return checkCode;
    }

    /**
     * Fallback chain: device id from the runtime configuration, then the Wi-Fi MAC address, then
     * the hardware version. A step is replaced only when its value is null or trims to exactly one
     * character. The last fallback is returned unchecked, so the result can still be null.
     */
    public static String getIMEI() {
        String simei = NornevikAppRuntime.getInstance().getConfiguration().getDeviceInfo().getDeviceId();
        if (simei == null || simei.trim().length() == 1) {
            simei = getLocalMacAddress(NorneVikApp.getInstance().getApplicationContext());
        }

        if (simei == null || simei.trim().length() == 1) {
            simei = NornevikAppRuntime.getInstance().getConfiguration().getDeviceInfo().getHardwareVersion();
        }
        return simei;
    }

    /**
     * The context argument is ignored; the result is identical to getIMEI().
     */
    public static String getIMEI(Context ctx) {
        return getIMEI();
    }

    /**
     * flag is passed through to getPackageInfo. Only NameNotFoundException is caught, logged and
     * turned into false; any other failure propagates.
     */
    public static boolean isPackageExists(Context ctx, String packageName, int flag) {
        boolean bret = true;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            packageManager.getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            // 抛出找不到的异常，说明该程序已经被卸载
            bret = false;
            Log.error(TAG, "isPackageExists", e);
        }
        return bret;
    }

    /**
     * Reads the runtime's cached network status rather than querying ConnectivityManager, unlike
     * getActiveNetworkType and isWifiActive below.
     */
    public static boolean checkNetWorkState() {
        return NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
    }

    /**
     * The context is unused; it delegates to the no-argument version.
     */
    public static boolean checkNetWorkState(Context ctx) {
        return checkNetWorkState();
    }

    /**
     * The context is unused; the answer comes from the runtime's Wi-Fi flag.
     */
    public static boolean checkNetWorkStateByWifi(Context context) {
        return checkNetWorkStateByWifi();
    }

    public static boolean checkNetWorkStateByWifi() {
        return NornevikAppRuntime.getInstance().getNetworkStatus().isWiFiConnected();
    }

    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only (a different state string) counts
     * as unavailable.
     */
    public static boolean isSDCardAvailable() {
        boolean bAvailable = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            bAvailable = true;
        }
        return bAvailable;
    }

    /**
     * Bytes free = available blocks × block size, multiplied as longs so large cards do not
     * overflow int: 1,000,000 blocks × 4096 gives 4,096,000,000. The runtime is asked twice, once
     * per value.
     */
    public static long getSDCardAvailableSpace() {
        long blocSize = NornevikAppRuntime.getInstance().getFileSystemInfoBySdcard().getBlockSize();
        long availaBlock = NornevikAppRuntime.getInstance().getFileSystemInfoBySdcard().getAvailableBlocks();
        return availaBlock * blocSize;
    }

    /**
     * Same computation as getSDCardAvailableSpace but with the total block count, so it gives the
     * capacity rather than the free space.
     */
    public static long getSDCardTotalSpace() {
        long blocSize = NornevikAppRuntime.getInstance().getFileSystemInfoBySdcard().getBlockSize();
        long totalBlocks = NornevikAppRuntime.getInstance().getFileSystemInfoBySdcard().getBlockCount();
        return totalBlocks * blocSize;
    }

    /**
     * Internal-storage counterpart of getSDCardAvailableSpace, using the runtime's ROM file-system
     * info.
     */
    public static long getRomAvailableSpace() {
        long blocSize = NornevikAppRuntime.getInstance().getFileSystemInfoByRom().getBlockSize();
        long availaBlock = NornevikAppRuntime.getInstance().getFileSystemInfoByRom().getAvailableBlocks();
        return availaBlock * blocSize;
    }

    /**
     * Internal-storage capacity: total blocks × block size, computed in long.
     */
    public static long getRomTotalSpace() {
        long blocSize = NornevikAppRuntime.getInstance().getFileSystemInfoByRom().getBlockSize();
        long totalBlocks = NornevikAppRuntime.getInstance().getFileSystemInfoByRom().getBlockCount();
        return totalBlocks * blocSize;
    }

    //只判断非法字符和长度不判断windows和linux保留字
    public static boolean isValidFileName(String fileName) {
        boolean ret = false;
        // Null or names over 200 characters fail. Otherwise the whole name must avoid CR, tab,
        // backslash, slash, colon, asterisk, question mark, double quote, <, > and |. The *
        // quantifier lets the empty string pass, so "" returns true.
        if(fileName!=null && fileName.length()<=200){
            ret = fileName.matches("^[^\\r\\t\\\\/:\\*\\?\\\"<>\\|]*$");
        }
        return ret;
    }

    //暂时只判断windows 与 linux保留文件名;云盘不判断后缀名
    public static boolean isSpecialFolderName(String folderName){
        boolean ret = false;
        // A null name is reported as special, so callers treat it as unusable.
        if(folderName == null)
            return true;
        String _folderName = folderName.toLowerCase();
        // Lower-casing first makes the checks case-insensitive ("CON" matches), and switching on
        // length limits each comparison to names that could match. Names with an extension, such
        // as "con.txt" (length 7), fall to default and are not special.
        switch (_folderName.length()) {
            case 6:
                if (_folderName.equals("clock$")){
                    ret = true;
                }
                break;
            case 3:
                if (_folderName.equals("con") ||
                        _folderName.equals("aux") ||
                        _folderName.equals("nul") ||
                        _folderName.equals("prn")){
                    ret = true;
                }
                break;
            case 4:
            {
                // A 4-character name counts when it starts with "com" or "lpt" and its fourth char
                // is any digit: "com1" and "lpt0" are true, "comx" is false.
                boolean isComOrLpt = (_folderName.startsWith("com") ?
                        Character.isDigit(_folderName.charAt(3)) :
                        (_folderName.startsWith("lpt") && Character.isDigit(_folderName.charAt(3))) ? true : false);

                if (isComOrLpt){
                    ret = true;
                }
            }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns -1 when there is no active network and 0 when the type name contains WIFI or NET,
     * case-insensitively (which also covers names like ETHERNET). Otherwise it returns 1 for EDGE,
     * CDMA or GPRS as reported by TelephonyManager, and 2 for any other mobile type.
     */
    public static int getActiveNetworkType(Context ctx) {
        int type = -1;
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null) {
            String netTypeName = netInfo.getTypeName();
            if (netTypeName != null
                    && (netTypeName.toUpperCase().indexOf("WIFI") >= 0 || netTypeName
                    .toUpperCase().indexOf("NET") >= 0)) {
                type = 0;
            } else {
                TelephonyManager telManager = (TelephonyManager) ctx
                        .getSystemService(ctx.TELEPHONY_SERVICE);
                if (telManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE
                        || telManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA
                        || telManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
                    type = 1;
                } else {
                    type = 2;
                }
            }
        }

        return type;
    }

    /**
     * Uses the same name test as getActiveNetworkType's type 0, so any active network whose type
     * name contains WIFI or NET counts as Wi-Fi.
     */
    public static boolean isWifiActive(Context ctx) {
        boolean bRet = false;
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null) {
            String netTypeName = connManager.getActiveNetworkInfo().getTypeName();
            if (netTypeName != null
                    && (netTypeName.toUpperCase().indexOf("WIFI") >= 0 || netTypeName.toUpperCase()
                    .indexOf("NET") >= 0)) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the settings screen to be started from a non-Activity context
     * such as a service or the application.
     */
    public static void openWIFI(Context ctx) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Returns whatever WifiInfo reports; getIMEI uses it as the second fallback and checks it only
     * for null or single-character values.
     */
    public static String getLocalMacAddress(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Passes the app's own package name to ActivityManager.restartPackage. The no-argument
     * overload below instead kills the current process by pid.
     */
    public static void ExitApp(Context ctx) {
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
        mActivityManager.restartPackage(ctx.getPackageName());
    }

    public static void ExitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Resolves the default home-screen activity and launches it as MAIN/LAUNCHER, which brings the
     * launcher to the front over this app without finishing anything.
     */
    public static void HiddenApp(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        ActivityInfo ai = homeInfo.activityInfo;
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
        ctx.startActivity(startIntent);
    }

    /**
     * Returns "" only when the package lookup fails; otherwise it returns versionName as declared,
     * which may itself be null.
     */
    public static String getSoftwareVersionName(Context ctx) {
        String softwareVersionName = "";
        try {
            //根据当前包名获取版本号
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (packageInfo != null) {
                softwareVersionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return softwareVersionName;
    }

    /**
     * Returns 0 when the lookup fails, so 0 cannot be told apart from a real version code of 0.
     */
    public static int getSoftwareVersionCode(Context ctx) {
        int softwareVersionCode = 0;
        try {
            //根据当前包名获取版本号
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (packageInfo != null) {
                softwareVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "getSoftwareVersionCode", e);
        }

        return softwareVersionCode;
    }

    /**
     * Same as the overload above but for any package; a package that is not installed yields 0
     * rather than an exception.
     */
    public static int getSoftwareVersionCode(Context ctx, String packageName) {
        int softwareVersionCode = 0;
        try {
            //根据包名获取版本号
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                softwareVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "getSoftwareVersionCode", e);
        }
        return softwareVersionCode;
    }

    /**
     * 方法描述: 格式化时间
     *
     * @param times  时间
     * @param format 格式
     * @return
     */
    public static String formatDate(long times, String format) {
        // A null pattern raises NullPointerException with its own message, and an invalid pattern
        // makes the SimpleDateFormat constructor throw. Passing a long works because
        // DateFormat.format(Object) accepts a Number as epoch milliseconds.
        if (format == null) {
            throw new NullPointerException("formatType is null!");
        }
        // 定义时间类型
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(times);
    }

    /**
     * 方法描述: 格式化时间
     *
     * @param times  时间
     * @param format 格式
     * @return
     */
    public static String formatDates(long times, String format) {
        if (format == null) {
            throw new NullPointerException("formatType is null!");
        }
        // 定义时间类型
        SimpleDateFormat df = new SimpleDateFormat(format);
        // Checks today before yesterday and only falls back to the pattern otherwise, so a time
        // from today with pattern "yyyy-MM-dd" still yields "今天". Day boundaries follow the
        // device's default time zone through isDiffToday.
        Date curDate = new Date(times);
        if(isDiffToday(curDate, 0)) {
            return "今天";
        } else if(isDiffToday(curDate, 1)) {
            return "昨天";
        } else {
            return df.format(times);
        }
    }

    /**
     * 方法描述: 格式化时间
     *
     * @param times 时间
     * @return 时间字符串
     */
    public static String formatDate(long times) {
        String timeString = "";
        // 取出小时和分钟
        Date curDate = new Date(times);
        // 定义时间类型
        SimpleDateFormat df;
        // Today shows only the clock time, yesterday shows a fixed label, and anything older shows
        // the date. For a millisecond value from two days ago the result is the "yyyy-MM-dd" form.
        if(isDiffToday(curDate, 0)) {
            df = new SimpleDateFormat("HH:mm");
            timeString = df.format(times);
        } else if(isDiffToday(curDate, 1)) {
            timeString = "昨天";
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd");
            timeString = df.format(times);
        }

        return timeString;
    }

    /**
     * Unparseable text returns "" and logs. A date equal to today or yesterday becomes a label,
     * and any other parsed date returns the input unchanged rather than reformatted.
     * DateFormat.parse(String) stops once the date is read, so trailing text after yyyy-MM-dd is
     * tolerated.
     */
    public static String formatStringDate(String str) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date curDate = df.parse(str);
            if(isDiffToday(curDate, 0)) {
                return "今天";
            } else if(isDiffToday(curDate, 1)) {
                return "昨天";
            }
        } catch (ParseException e) {
            Log.error(TAG,"formatTime fail"+e);
            return "";
        }
        return str;
    }

    /**
     * 判断是不是今天或者昨天
     */
    public static boolean isDiffToday(Date date, int diff) {
        // Setting DAY_OF_MONTH to the current day minus diff relies on Calendar's lenient
        // rollover: on the 1st, diff 1 gives day 0, which resolves to the last day of the previous
        // month. Both dates are compared as yyyy-MM-dd strings, so the time of day is ignored.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - diff);
        Date today = c.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(today).equals(format.format(date));
    }

    /***
     * 方法描述: 获取格式化的时间s格式的文件名
     *
     * @param strFormat 时间格式
     * @param ext       扩展名
     * @return 文件名
     */
    public static String getFormatDateFileName(String strFormat, String ext) {
        // The formatted current time is joined directly to ext, so ext must carry its own dot,
        // e.g. ".jpg". A null or invalid pattern throws from SimpleDateFormat.
        long times = System.currentTimeMillis();
        // 定义时间类型
        SimpleDateFormat df = new SimpleDateFormat(strFormat);
        return df.format(times) + ext;
    }

    /**
     * Surrounding whitespace is trimmed before File.getName takes the last path segment, so "
     * /a/b.txt " gives "b.txt". A null path throws.
     */
    public static String getFileName(String path) {
        File tempFile = new File(path.trim());
        return tempFile.getName();
    }

    /**
     * 处理文件名称
     *
     * @param filePath 待处理文件路径
     * @return 文件路径
     * @Title: getFileNameFromPath
     */
    public static String getFileNameFromPath(String filePath) {
        // Null, empty and "/" all map to "/". Otherwise the result is the text after the last
        // slash: "/a/b.txt" gives "b.txt", "b.txt" (no slash) is returned whole, and "/a/" gives
        // "".
        if (filePath == null || filePath.equals("") || filePath.equals("/")) {
            return "/";
        }
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Paths ending in "/" come back unchanged. Otherwise everything from the last slash is cut:
     * "/a/b.txt" gives "/a", and "/b.txt" leaves "", which is replaced by "/". The input must be
     * non-null and contain a '/'.
     */
    public static String getParentPathFromPath(String filePath) {
        String parentPath = filePath;
        if (!parentPath.endsWith("/")) {
            parentPath = parentPath.substring(0, parentPath.lastIndexOf("/"));
            if (parentPath == null || parentPath.equals("")) {
                parentPath = "/";
            }
        }
        return parentPath;
    }

    /**
     * Joins with exactly one slash when remotePath lacks a trailing one: "/docs" or "/docs/" with
     * "a.txt" both give "/docs/a.txt". A null remotePath returns fileName alone; fileName itself
     * is never trimmed.
     */
    public static String getFileFullPath(String remotePath, String fileName) {
        String result = fileName;
        if (remotePath != null) {
            remotePath = remotePath.trim();
            if (remotePath.endsWith("/")) {
                result = remotePath + fileName;
            } else {
                result = remotePath + "/" + fileName;
            }
        }

        return result;
    }

    public static String getBackupFileFullPath(String remotePath, String localPath) {
        String result = "";
        // String.split treats Const.ROOT_DIR as a regular expression, and localPath must split
        // into at least two segments for the indexing below.
        String[] strs = localPath.trim().split(Const.ROOT_DIR);
        int len = strs.length;

        // When the segment before the file name is "sdcard", only the file name is appended to
        // remotePath. Otherwise the immediate parent folder is kept as well, giving remotePath +
        // ROOT_DIR + parent + ROOT_DIR + name.
        if (len > 1 && strs[strs.length - 2].equals("sdcard")) {
            result = remotePath + Const.ROOT_DIR + strs[len - 1];
        } else {
            result = remotePath + Const.ROOT_DIR + strs[len - 2] + Const.ROOT_DIR + strs[len - 1];
        }

        return result;
    }

    /**
     * Returns the extension with its dot, taken from the file name rather than the whole path.
     * "/a/b.tar.gz" gives ".gz", and "/a.d/b" gives "" because the name "b" has no dot even though
     * the path does. The path must be non-null because the File is built before the checks.
     */
    public static String getFileExte(String path) {
        File file = new File(path);
        String fileName = file.getName();
        String fileType = "";
        if (path != null && path.length() > 0 && path.indexOf(".") > -1 && fileName.lastIndexOf(".") > -1) {
            fileType = fileName.substring(fileName.lastIndexOf(".", fileName.length()));
        }

        return fileType;
    }

    /**
     * 获取文件拓展名
     *
     * @param file
     * @return
     */
    public static String getFileExte(File file) {
        String fileName = file.getName();
        String fileType = "";
        if (fileName.lastIndexOf(".") > -1) {
            fileType = fileName.substring(fileName.lastIndexOf(".", fileName.length()));
        }

        return fileType;
    }

    /**
     * Like getFileExte but skips the dot: "b.tar.gz" gives "gz", and a name ending in "." gives
     * "".
     */
    public static String getFileExteNodot(String path) {
        File file = new File(path);
        String fileName = file.getName();
        String fileType = "";
        if (path != null && path.length() > 0 && path.indexOf(".") > -1 && fileName.lastIndexOf(".") > -1) {
            fileType = fileName.substring(fileName.lastIndexOf(".", fileName.length()) + 1);
        }

        return fileType;
    }

    /**
     * Each step shifts right by 10 bits (integer division by 1024) and stays in a unit while the
     * value is under 2 << 10 = 2048, so results are truncated whole numbers. 1500 gives "1500B",
     * 3000 gives "2K", and 5,000,000 becomes 4882 K and then "4M". Sizes of 2048 T or more fall
     * through every branch and return "".
     */
    public static String parseFileSize(long size) {
        String strRet = "";
        long lTmp = 0;
        if (size < 2 << 10) {
            // < 2K
            strRet = String.valueOf(size) + "B";
        } else if ((lTmp = size >> 10) < 2 << 10) {
            // < 2M
            strRet = String.valueOf(lTmp) + "K";
        } else if ((lTmp = lTmp >> 10) < 2 << 10) {
            // < 2G
            strRet = String.valueOf(lTmp) + "M";
        } else if ((lTmp = lTmp >> 10) < 2 << 10) {
            // < 2T
            strRet = String.valueOf(lTmp) + "G";
        } else if ((lTmp = lTmp >> 10) < 2 << 10) {
            strRet = String.valueOf(lTmp) + "T";
        }

        return strRet;
    }

    /**
     * Switches unit at 1024. M, G and T add two truncated decimals from the remainder in the next
     * smaller unit. For 1,572,864 bytes: 1536 K gives 1 M, remainder 512, and 512 × 100 / 1024 =
     * 50, so "1.50M". The (Long) cast boxes the value for %02d, and sizes of 1024 T or more return
     * "".
     */
    public static String parseFileSizeWithDecimal(long size) {
        String strRet = "";
        long lTmp = 0;
        long dTmp = 0;
        if (size < 1024) {
            // < 1K
            strRet = String.valueOf(size) + "B";
        } else if ((lTmp = size / 1024) < 1024) {
            // < 1024K
            strRet = String.valueOf(lTmp) + "K";
        } else if ((lTmp = lTmp / 1024) < 1024) {
            // < 1024M
            dTmp = (size / 1024) % 1024;
            strRet = String.valueOf(lTmp) + "." + String.format("%02d", (Long) (dTmp * 100 / 1024)) + "M";
        } else if ((lTmp = lTmp / 1024) < 1024) {
            // < 1024G
            dTmp = (size / 1024 / 1024) % 1024;
            strRet = String.valueOf(lTmp) + "." + String.format("%02d", (Long) (dTmp * 100 / 1024)) + "G";
        } else if ((lTmp = lTmp / 1024) < 1024) {
            // < 1024T
            dTmp = (size / 1024 / 1024 / 1024) % 1024;
            strRet = String.valueOf(lTmp) + "." + String.format("%02d", (Long) (dTmp * 100 / 1024)) + "T";
        }

        return strRet;
    }

    /**
     * The K step divides as integers before storing into a float, so 1536 bytes gives 1.0 and
     * prints "1.0K". Larger units divide in float and print two decimals with String.format's
     * default locale, e.g. 1,572,864 gives "1.50M". There is no upper bound; anything past G is
     * expressed in T.
     */
    public static String parseFileSize2(long size) {
        String strRet = "";
        if (size < 1024) {
            strRet = size + "B";
        } else {
            float temp = size / 1024;
            if (temp < 1024) {
                strRet = temp + "K";
            } else {
                temp = size / (1024f * 1024);
                if (temp < 1024) {
                    strRet = String.format("%.2f", temp) + "M";
                } else {
                    temp = size / (1024f * 1024 * 1024);
                    if (temp < 1024) {
                        strRet = String.format("%.2f", temp) + "G";
                    } else {
                        temp = size / (1024f * 1024 * 1024 * 1024);
                        strRet = String.format("%.2f", temp) + "T";
                    }
                }
            }
        }
        return strRet;
    }

    /**
     * Same decimal scheme as parseFileSizeWithDecimal, but a value stays in its unit up to 2047.
     * So 1,572,864 bytes reads "1536K" here instead of "1.50M", and 3,145,728 becomes 3 M with
     * remainder 0, giving "3.00M". Sizes of 2048 T or more return "".
     */
    public static String parseFileSizeWithDecimal2(long size) {
        String strRet = "";
        long lTmp = 0;
        long dTmp = 0;
        if (size < 2 << 10) {
            // < 2K
            strRet = String.valueOf(size) + "B";
        } else if ((lTmp = size / 1024) < 2 << 10) {
            // < 2M
            strRet = String.valueOf(lTmp) + "K";
        } else if ((lTmp = lTmp / 1024) < 2 << 10) {
            // < 2048M
            dTmp = (size / 1024) % 1024;
            strRet = String.valueOf(lTmp) + "." + String.format("%02d", (Long) (dTmp * 100 / 1024)) + "M";
        } else if ((lTmp = lTmp / 1024) < 2 << 10) {
            // < 2048G
            dTmp = (size / 1024 / 1024) % 1024;
            strRet = String.valueOf(lTmp) + "." + String.format("%02d", (Long) (dTmp * 100 / 1024)) + "G";
        } else if ((lTmp = lTmp / 1024) < 2 << 10) {
            // < 2048T
            dTmp = (size / 1024 / 1024 / 1024) % 1024;
            strRet = String.valueOf(lTmp) + "." + String.format("%02d", (Long) (dTmp * 100 / 1024)) + "T";
        }

        return strRet;
    }

    /**
     * Zero gives "0M". Below one GiB the result is whole MiB, truncated, with 512 shown as 500 and
     * anything under 1 MiB shown as "0M". From one GiB up it gives whole GiB plus one digit
     * counting the remainder in 100-MiB steps: 1,610,612,736 bytes leaves 536,870,912, which
     * divided by 104,857,600 is 5, so "1.5G". A zero digit drops the decimal point.
     */
    public static String formatRewardSize(long size) {
        String strRet = "";
        if (size == 0) {
            strRet = "0M";
        } else {
            long lTmp = size / (1024 * 1024);
            if (lTmp < 1024) {
                if (lTmp == 512) {
                    lTmp = 500;
                }
                strRet = lTmp + "M";
            } else {
                int dTmp = (int) ((size % (1024 * 1024 * 1024)) / (100 * 1024 * 1024));
                if(dTmp==0){
                    strRet = size / (1024 * 1024 * 1024) + "G";
                } else {
                    strRet = size / (1024 * 1024 * 1024) + "." + dTmp + "G";
                }
            }
        }
        return strRet;
    }

    /**
     * MD2 is computed through the MD2 class's engine methods, and every other name goes to
     * MessageDigest. An unknown algorithm or any other exception is logged and yields "", never
     * null. Output is lowercase hex: 32 chars for MD5, 40 for SHA-1.
     */
    public static String encryption(String mod, byte[] buffer) {
        String rets = "";
        try {
            if (ENCRYPTION_MD2.equals(mod)) {
                MD2 sMD2 = new MD2();
                sMD2.engineUpdate(buffer, 0, buffer.length);
                rets = byteArrayToHexString(sMD2.engineDigest());
            } else {
                MessageDigest digest = MessageDigest.getInstance(mod);
                digest.update(buffer);
                byte[] messageDigest = digest.digest();/** Digest computation */
                rets = byteArrayToHexString(messageDigest);
            }
        } catch (Exception ex) {
            Log.error(TAG, "encryption", ex);
        }
        return rets;
    }

    /**
     * Masking with 0xFF turns a signed byte into 0..255, so -1 prints "ff" rather than a
     * sign-extended int. Single-digit values get a leading zero, so 10 prints "0a" and every byte
     * gives exactly two lowercase chars.
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            String hexString = Integer.toHexString(0xFF & byteArray[i]);
            if (hexString.length() == 1)
                result.append("0");
            result.append(hexString);
        }
        return result.toString();
    }

    /**
     * Reverses byteArrayToHexString: two hex chars per byte, case-insensitive, so "0aFF" gives
     * {0x0a, (byte) 0xff}. length / 2 rounds down, so an odd trailing char is ignored. getFileMCID
     * relies on it to turn a 40-char SHA-1 hex string back into 20 bytes.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    static public String getFileCID(String path) {

        // Files shorter than CID_SAMPLE_SIZE are read whole, one byte at a time. Larger files
        // contribute three 25600-byte samples to one 76800-byte buffer, which is SHA-1 hashed. Any
        // exception, such as a missing file, is logged and returns null.
        File file = new File(path);
        long file_len = file.length();
        long data_len = CID_SAMPLE_SIZE;
        byte[] buffer;

        try {
            FileInputStream fin = new FileInputStream(file);
            if (data_len > file_len) {
                buffer = new byte[(int) file_len];
                int ch, index = 0;
                while ((ch = fin.read()) != -1) {
                    buffer[index++] = (byte) ch;
                }
            } else {
                buffer = new byte[CID_SAMPLE_SIZE];
                int end = CID_SAMPLE_UNITSIZE;
                for (int index = 0; index < end; index++) {
                    buffer[index] = (byte) fin.read();
                }
                // The skip amounts are relative to the current position. After the first 25600
                // bytes, skipping file_len/3 - 25600 lands at offset file_len/3. After the second
                // sample, skipping (file_len - file_len/3) - 51200 lands at file_len - 25600, so
                // the third sample is the file's last 25600 bytes. For 300,000 bytes the samples
                // start at 0, 100,000 and 274,400; for exactly 76,800 bytes both skips are 0 and
                // the whole file is hashed.
                fin.skip((file_len / 3) - end);

                int temp = end + CID_SAMPLE_UNITSIZE;
                for (int index = end; index < temp; index++) {
                    buffer[index] = (byte) fin.read();
                }
                end = temp;
                fin.skip((file_len - (file_len / 3)) - end);

                temp = end + CID_SAMPLE_UNITSIZE;
                for (int index = end; index < temp; index++) {
                    buffer[index] = (byte) fin.read();
                }
            }
            fin.close();

            return encryption(ENCRYPTION_SHA1, buffer);
        } catch (Exception e) {
            Log.error(TAG, "getFileCID", e);
            return null;
        }
    }

    /**
     * Cuts the file into 4 MiB (4,194,304-byte) chunks and hashes each with getFile4MCID. A
     * single-chunk file returns that chunk's hash as is. With several chunks, the 20-byte SHA-1
     * values are concatenated in order and SHA-1 hashed again. A 10 MiB file gives two full chunks
     * plus one 2 MiB chunk, hence a 60-byte buffer. An empty file has zero chunks and returns "".
     */
    static public String getFileMCID(File file) {
        final int KB = 1024;
        final int CHUNK_SIZE = 4096 * KB;
        long fileSize = file.length();
        int chunkCount = (int) (fileSize / CHUNK_SIZE) + (fileSize % CHUNK_SIZE > 0 ? 1 : 0);
        byte[] gcidByteArray = new byte[chunkCount * 20];

        long startPos = 0;
        long endPos = 0;
        int chunkSize = 0;
        long remain = 0;
        String chunkCid = "";
        for (int i = 0; i < chunkCount; i++) {
            remain = fileSize - startPos;
            chunkSize = (int) (remain > CHUNK_SIZE ? CHUNK_SIZE : remain);
            endPos = startPos + chunkSize;
            chunkCid = getFile4MCID(file, startPos, endPos);
            startPos = endPos;
            if (chunkCount > 1) {
                System.arraycopy(hexStringToByteArray(chunkCid), 0, gcidByteArray, i * 20, 20);
            }
        }

        if (chunkCount > 1) {
            chunkCid = encryption(ENCRYPTION_SHA1, gcidByteArray);
        }
        return chunkCid;
    }

    /**
     * Hashes bytes [start, end) in 4096-byte blocks: each block's 16-byte MD5 goes into buffer in
     * order, and the SHA-1 of buffer is returned as hex. remainBlockSize is the short tail block's
     * length, or 0 when the range divides evenly.
     */
    static public String getFile4MCID(File file, long start, long end) {
        long remain = end - start;
        int remainBlockSize = 0;
        // A range of exactly 4096 bytes is one block, but 4096 % 4096 is 0 and the loop below runs
        // only for two or more blocks. Without this case nothing would be hashed; with it the
        // single block is read by the tail step into buffer[0..16).
        if (remain == 4096) {
            remainBlockSize = 4096;
        } else {
            remainBlockSize = (int) (remain % 4096);
        }

        int blockCount = (int) ((remain / 4096) + (remain % 4096 > 0 ? 1 : 0));
        byte[] buffer = new byte[blockCount * 16];
        byte[] block = null;
        if (file.length() > 4096) {
            block = new byte[4096];
        } else {
            block = new byte[(int) file.length()];
        }

        // remainLen marks where the tail block's MD5 goes. For 2,097,252 bytes there are 513
        // blocks: 512 full blocks fill offsets 0..8191, and the 100-byte tail is written at 8192.
        int remainLen = buffer.length;

        if(remainBlockSize>0 && blockCount >0){
            remainLen -=   16;
        }

        try {
            FileInputStream fin = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance(ENCRYPTION_MD5);
            byte[] messageDigest;
            int len, pos = 0;
            fin.skip(start);
            // blockCount is never decremented here; the loop ends when pos reaches remainLen or
            // the stream ends. Each digest() resets the MessageDigest, so every block gets an
            // independent MD5 rather than a running hash.
            while (blockCount > 1) {
                len = fin.read(block);
                if (len == -1) {
                    break;
                }
                digest.update(block);
                messageDigest = digest.digest();
                System.arraycopy(messageDigest, 0, buffer, pos, 16);
                pos += 16;
                if (pos >= remainLen) {
                    break;
                }
            }
            if (remainBlockSize != 0 && blockCount > 0) {
                block = new byte[remainBlockSize];
                fin.read(block);
                digest.update(block);
                messageDigest = digest.digest();
                System.arraycopy(messageDigest, 0, buffer, remainLen, 16);
            }
            fin.close();
            return encryption(ENCRYPTION_SHA1, buffer);
        } catch (Exception e) {
            Log.error(TAG, "getFile4MCID", e);
            return null;
        }
    }

    /**
     * Sizes the buffer from available() and reads it in one call, so the file is held fully in
     * memory. The Throwable branch catches errors such as OutOfMemoryError for large files, runs a
     * GC and returns null; other failures also return null.
     */
    static public String getFileMD5(File file) {
        try {
            FileInputStream fin = new FileInputStream(file);
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            fin.close();
            return encryption(ENCRYPTION_MD5, buffer);
        } catch (Exception e) {
            Log.error(TAG, "getFile4MCID", e);
            return null;
        } catch (Throwable e) {
            Log.error(TAG, "getFile4MCID", e);
            System.gc();
            return null;
        }
    }

    /**
     * Same three-sample scheme as getFileCID, but on a caller-supplied stream starting pos bytes
     * in, with file_len as the length of the region. So the same bytes yield the same CID. The
     * stream is not closed here; the caller keeps ownership, and its position is left after the
     * last byte read.
     */
    static public String getSteamCID(FileInputStream fin, long pos, int file_len) {
        try {
            long data_len = CID_SAMPLE_SIZE;
            byte[] buffer;
            fin.skip(pos);

            if (data_len > file_len) {
                buffer = new byte[file_len];

                for (int index = 0; index < file_len; index++) {
                    buffer[index] = (byte) fin.read();
                }
            } else {
                buffer = new byte[CID_SAMPLE_SIZE];
                int end = 0;
                for (int i = 0; i < 3; i++) {
                    // Skip amounts match getFileCID: the second sample starts file_len/3 into the
                    // region and the third covers its last 25600 bytes.
                    if (i == 1) {
                        fin.skip((file_len / 3) - end);
                    } else if (i == 2) {
                        fin.skip((file_len - (file_len / 3)) - end);
                    }

                    end += CID_SAMPLE_UNITSIZE;
                    for (int index = end - CID_SAMPLE_UNITSIZE; index < end; index++) {
                        buffer[index] = (byte) fin.read();
                    }
                }
            }
            return encryption(ENCRYPTION_SHA1, buffer);
        } catch (Exception e) {
            Log.error(TAG, "getSteamCID", e);
            return null;
        }
    }

    /**
     * Arrays shorter than CID_SAMPLE_SIZE are hashed whole. Longer ones copy slices at 0,
     * data_len/3 and data_len - 25600, the same offsets getFileCID reads from a file, so a file
     * and its bytes in memory give the same CID.
     */
    static public String getByteArrayCID(byte[] data) {
        byte[] buffer;
        int buffer_len = CID_SAMPLE_SIZE;
        int data_len = data.length;
        try {
            if (buffer_len > data_len) {
                return encryption(ENCRYPTION_SHA1, data);
            } else {
                buffer = new byte[CID_SAMPLE_SIZE];
                int from = 0;
                int start = 0;
                for (int i = 0; i < 3; i++) {
                    switch (i) {
                        case 0:
                            from = 0;
                            break;
                        case 1:
                            from = data_len / 3;
                            break;
                        case 2:
                            from = data_len - CID_SAMPLE_UNITSIZE;
                            break;
                    }
                    System.arraycopy(data, from, buffer, start, CID_SAMPLE_UNITSIZE);
                    start += CID_SAMPLE_UNITSIZE;
                }
            }
            return encryption(ENCRYPTION_SHA1, buffer);
        } catch (Exception e) {
            Log.error(TAG, "getByteArrayCID", e);
            return null;
        }
    }

    /**
     * MD5 hex of the current time in milliseconds followed by the length in decimal, so the result
     * changes from one millisecond to the next even for the same length.
     */
    static public String getAid(long fileLength) {
        String newTime = String.valueOf(System.currentTimeMillis()) + String.valueOf(fileLength);
        return encryption(ENCRYPTION_MD5, newTime.getBytes());
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^([A-Za-z0-9_\\-\\.])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$";
        return strEmail.matches(strPattern);
    }

    /***
     * 方法描述:获取邮件后缀所对应的注册内容
     *
     * @param mEmailSuffix 邮件后缀名称
     * @param str          需要进行拼装的邮件用户名
     * @return 拼装好的集合
     */
    public static String[] getRegisterEmailSuffix(String[] mEmailSuffix, String str) {
        int len = mEmailSuffix.length;
        String[] temp = new String[len];
        for (int i = 0; i < len; i++) {
            temp[i] = str + "@" + mEmailSuffix[i];
        }
        return temp;
    }

    /**
     * 方法描述:获取登陆邮箱联想的集合,拼接两部分,1:用户曾经登陆过的邮箱,2:根据注册邮箱后缀组装的邮箱
     *
     * @param mEmailSuffix   邮箱后缀名称
     * @param map            用户曾经登陆过的邮箱集合
     * @param currentEmails  当前输入框的邮箱对象
     * @return 拼装好的集合
     */
    public static String[] getLoginAssociate(String[] mEmailSuffix, Map<String, String> map, String currentEmails) {
        //后缀数组的长度
        int len = mEmailSuffix.length;
        //先组装set的元素
        Set<String> setKey = map.keySet();
        // Map values (not keys) come first, in the map's iteration order, followed by one
        // generated address per suffix. The result length is map.size() plus the suffix count.
        // Each loop pass rebuilds the full suffix array and keeps only entry j, so the output
        // matches appending that array once.
        Iterator<String> itor = setKey.iterator();
        List<String> list = new ArrayList<String>();
        while (itor.hasNext()) {
            String key = itor.next();
            list.add(map.get(key));
        }
        for (int j = 0; j < len; j++) {
            list.add(Common.getRegisterEmailSuffix(mEmailSuffix, currentEmails)[j]);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Check whether a string is representation of int.
     */
    public static boolean isNumber(String str) {
        // Accepts only ASCII '0'..'9'. Null gives false, "" gives true, and "-1" or "1.5" give
        // false. Length is not limited, so a 30-digit string passes even though it exceeds int
        // range.
        boolean retValue = false;
        if (str != null) {
            int len = str.length();

            for (int i = 0; i < len; i++) {
                int ch = str.charAt(i);

                if (ch < '0' || ch > '9') {
                    return retValue;
                }
            }
            retValue = true;
        }
        return retValue;
    }

    /**
     * Reads a file from the app's private files directory. A missing file returns null, while an
     * I/O failure is logged and returns "". openFileInput rejects names containing a path
     * separator, so str must be a bare file name. Characters are decoded with the default charset
     * one at a time.
     */
    public static String readFile(Context context, String str) {
        String ret = "";
        try {
            File file = new File(context.getFilesDir(), str);
            if (file.exists()) {
                System.gc();
                FileInputStream fis = context.openFileInput(str);
                InputStreamReader reader = new InputStreamReader(fis);
                StringBuffer sb = new StringBuffer();
                int ch;
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                fis.close();
                System.gc();

                ret = sb.toString();
                System.gc();
            } else {
                ret = null;
            }
        } catch (FileNotFoundException e) {
            Log.error(TAG, "readFile", e);
        } catch (IOException e) {
            Log.error(TAG, "readFile", e);
        }
        return ret;
    }

    public static void writeFile(Context context, String str, String message) {
        try {
            // MODE_PRIVATE replaces any existing content. Failures are logged, never thrown, so
            // callers cannot tell whether the write succeeded.
            FileOutputStream fos = context.openFileOutput(str, Context.MODE_PRIVATE);
            int nLen = message.length();
            // The size threshold counts characters, not encoded bytes. Under 102,400 chars the
            // text is written at once. Longer text is written in 30,720-char substrings, each
            // encoded separately: 200,000 chars take six full pieces plus a 15,680-char remainder,
            // seven writes in all.
            if (nLen < 100 * 1024) {
                fos.write(message.getBytes());
            } else {
                final int BLOCK_SIZE = 30 * 1024;
                int nIndex = 0;
                int nSize = BLOCK_SIZE;
                while (nIndex < nLen) {
                    if (nLen > nIndex + BLOCK_SIZE) {
                        nSize = BLOCK_SIZE;
                    } else {
                        nSize = nLen - nIndex;
                    }
                    fos.write(message.substring(nIndex, nIndex + nSize).getBytes());
                    nIndex += nSize;
                    System.gc();
                }
            }
            fos.flush();
            fos.close();
            System.gc();
        } catch (FileNotFoundException e) {
            Log.error(TAG, "writeFile", e);
        } catch (IOException e) {
            Log.error(TAG, "writeFile", e);
        }
    }

    /**
     * Byte-array counterpart of the String writer: arrays under 102,400 bytes are written at once,
     * larger ones in 30,720-byte slices via the offset/length write, and the file is replaced each
     * time.
     */
    public static void writeFile(Context context, String str, byte[] message) {
        try {
            FileOutputStream fos = context.openFileOutput(str, Context.MODE_PRIVATE);
            int nLen = message.length;
            if (nLen < 100 * 1024) {
                fos.write(message);
            } else {
                final int BLOCK_SIZE = 30 * 1024;
                int nIndex = 0;
                int nSize = BLOCK_SIZE;
                while (nIndex < nLen) {
                    if (nLen > nIndex + BLOCK_SIZE) {
                        nSize = BLOCK_SIZE;
                    } else {
                        nSize = nLen - nIndex;
                    }
                    fos.write(message, nIndex, nSize);
                    nIndex += nSize;
                    System.gc();
                }
            }
            fos.flush();
            fos.close();
            System.gc();
        } catch (FileNotFoundException e) {
            Log.error(TAG, "writeFile", e);
        } catch (IOException e) {
            Log.error(TAG, "writeFile", e);
        }
    }

    /**
     * True only when the directory did not exist and mkdirs created it, so an already existing
     * directory returns false.
     */
    public static boolean makeDir(String folderPath) {
        boolean bFlag = false;
        File path = new File(folderPath);
        if (!path.exists()) {
            bFlag = path.mkdirs();
        }
        return bFlag;
    }

    /**
     * Collects raw bytes up to '\n' or end of stream and decodes them as UTF-8 afterwards, so
     * multi-byte characters are not split. The newline is consumed but not included, and a '\r'
     * before it stays: "ab\r\n" gives "ab\r". Both an empty line and end of stream return null.
     */
    public static String readUTFLine(FileInputStream fis) throws Exception {
        String line = null;
        int ch;
        int len = 0;
        byte[] buffer = new byte[255];
        while ((ch = fis.read()) != -1 && ch != '\n') {
            // Doubling when only one free slot remains keeps room for the '\n' stored at
            // buffer[len] after the loop, so that write never goes past the array.
            if (len >= buffer.length - 1) {
                buffer = Arrays.copyOf(buffer, buffer.length * 2);
            }
            buffer[len] = (byte) ch;
            len++;
        }
        if (len > 0) {
            buffer[len] = '\n';
            line = new String(buffer, 0, len, "UTF-8");
        }
        return line;
    }

    /**
     * Returns the system's currently available memory in bytes (MemoryInfo.availMem), not the
     * device total.
     */
    public static long getRAMStorage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public static String getSimCardNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the SIM serial through TelephonyManager, which requires the phone-state
        // permission; the value may be null.
        return telephonyManager.getSimSerialNumber();
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Longer values keep only their last 11 characters, so a 14-character number loses its
        // first 3. Null or shorter values come back unchanged.
        String sPhoneNumber = telephonyManager.getLine1Number();
        // 如果得到的手机号码位数>11,则只取后11位
        if (sPhoneNumber != null && sPhoneNumber.length() > 11) {
            sPhoneNumber = sPhoneNumber.substring(sPhoneNumber.length() - 11);
        }
        return sPhoneNumber;
    }

    public static boolean isPhoneNumber(String number) {
        boolean bRet = false;
        if (number != null && number.length() >= 11) {
            // Applied only to values of at least 11 chars, and the pattern then requires exactly
            // 11 digits in total. It accepts 13 plus any digit; 15 plus any digit except 4; 18
            // plus 0, 2, 3 or 5-9; then eight more digits.
            bRet = number.matches("^(13[0-9]|15[0-35-9]|18[0|2|3|5-9])\\d{8}$");
        }
        return bRet;
    }

    // 格式化电话号码
    public static String formatPhone(String phoneNum) {
        // Null or empty gives null. Hyphens and spaces are stripped before the length check, so
        // "138-1234 5678" counts as 11 digits. Fewer than 11 chars gives null, and more keeps the
        // last 11.
        if (phoneNum == null || phoneNum.length() == 0) {
            return null;
        }
        phoneNum = phoneNum.replace("-", "").replace(" ", "");
        int nLen = phoneNum.length();
        if (nLen < 11) {
            return null;
        } else if (nLen > 11) {
            phoneNum = phoneNum.substring(nLen - 11);
        }
        return phoneNum;
    }

    // 初级判断电话号码是否正确
    public static boolean isFitPhoneNumber(String number) {
        boolean bRet = false;
        // A looser check than isPhoneNumber: any value of at least 10 chars whose first two chars
        // are 13, 15 or 18 passes, and the remaining characters are never examined.
        if (number != null && number.length() >= 10) {
            String sPrefix = number.substring(0, 2);
            bRet = sPrefix.matches("^(13|15|18)([0-9]*$)");
        }

        return bRet;
    }

    /**
     * 方法描述: 加密操作
     *
     * @param key     加密密钥
     * @param srcText 原值
     * @return
     * @throws Exception
     */
    static public String encryptionAES(String key, String srcText) throws Exception {
        // The UTF-8 bytes are zero-padded to a multiple of 16: 20 bytes become a 32-byte buffer.
        // Already aligned input is used as is.
        byte[] stringByteArray = srcText.getBytes("UTF-8");
        int nModValue = stringByteArray.length % 16;
        byte[] buffer = stringByteArray;
        if (nModValue != 0) {
            buffer = new byte[stringByteArray.length + 16 - nModValue];
            System.arraycopy(stringByteArray, 0, buffer, 0, stringByteArray.length);
        }

        System.gc();
        // Uses the provider's default transformation for "AES". key.getBytes() must produce 16, 24
        // or 32 bytes, or init throws and the exception propagates to the caller.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        byte[] encrypted = cipher.doFinal(buffer);
        String sRet = Common.byteArrayToHexString(encrypted);
        // Ciphertext is never shorter than its input, and the hex is cut to twice the padded
        // length. So the result always has 2 × buffer.length chars: 20 input bytes give 64, and
        // any extra padding block appended by the cipher is dropped.
        if (sRet.length() > buffer.length * 2) {
            sRet = sRet.substring(0, buffer.length * 2);
        }

        return sRet;
    }

    public static boolean isChineseLetter(char c) {
        // Checks only three BMP ideograph blocks: CJK Unified, CJK Compatibility and Extension A.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
            return true;
        }
        return false;
    }

    public static boolean isChineseName(String strName) {
        boolean ret = true;
        // Character.isLetter already accepts CJK ideographs, so in effect every char must be a
        // letter of any script: "Anna" and a Chinese name pass, while digits, spaces and
        // punctuation fail. An empty string returns true, and null throws.
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (!isChineseLetter(c) && !Character.isLetter(c)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * A plain file is handed to moveFile. For a directory, destDirPath/name is created if missing,
     * then each child file is renamed into it and each subdirectory is handled recursively. The
     * source directories remain in place afterwards, emptied of moved files.
     */
    public static void moveDirectory(String srcFilePath, String destDirPath) {
        File srcFile = new File(srcFilePath);
        if (srcFile.exists()) {
            if (!srcFile.isDirectory()) {
                moveFile(srcFilePath, destDirPath);
            } else {
                int i = 1;
                File destDir = new File(destDirPath, srcFile.getName());
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                File[] children = srcFile.listFiles();
                for (i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        moveDirectory(children[i].getPath(), destDir.getPath());
                    } else {
                        moveFile(children[i].getPath(), destDir.getPath());
                    }
                }
            }
        }
    }

    /**
     * Creates the destination directory if needed and renames the source into it, never replacing
     * an existing entry. A nonexistent source does nothing.
     */
    public static void moveFile(String srcFilePath, String destDirPath) {
        File srcFile = new File(srcFilePath);
        if (srcFile.exists()) {
            File destDir = new File(destDirPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            int i = 1;
            File destFile = new File(destDirPath, srcFile.getName());
            if (destFile.exists()) {
                String path;
                if (srcFile.isDirectory()) {
                    // Suffixes build on the previous candidate: "x" becomes "x(1)", then
                    // "x(1)(2)". The chosen directory is created before renameTo.
                    while (destFile.exists()) {
                        destFile = new File(destFile.getPath() + "(" + i + ")");
                        i++;
                    }
                    destFile.mkdirs();
                } else {
                    path = null;
                    // The "(n)" goes before the last dot of the candidate path: "a.txt" becomes
                    // "a(1).txt", and if that is also taken, "a(1)(2).txt". Paths without a dot
                    // get the suffix at the end.
                    while (destFile.exists()) {
                        path = destFile.getPath();
                        int fileExtPos = path.lastIndexOf(".");
                        if (fileExtPos == -1) {
                            path = path + "(" + i + ")";
                        } else {
                            path = path.substring(0, fileExtPos) + "(" + i + ")" + path.substring(fileExtPos);
                        }
                        destFile = new File(path);
                        i++;
                    }
                }
            }
            srcFile.renameTo(destFile);
        }
    }

    /**
     * Copies only when the source exists, then asks the media scanner to index destFilePath
     * through scanFileAsync. Errors are logged.
     */
    public static void copyFile(String srcFilePath, String destFilePath) {
        try {
            File srcFile = new File(srcFilePath);
            if (srcFile.exists()) {
                File destFile = new File(destFilePath);
                copyFile(srcFile, destFile);
                scanFileAsync(NorneVikApp.getInstance().getApplicationContext(), destFilePath);
            }
        } catch (Exception e) {
            Log.error(TAG, "copyFile", e);
        }
    }

    public static void copyFile(File srcFile, File destFile) {
        try {
            int i = 1;
            // Never overwrites: picks a free name with the same "(n)"-before-extension rule as
            // moveFile, so repeated copies of "a.jpg" produce "a(1).jpg", then "a(1)(2).jpg".
            while (destFile.exists()) {
                String path = destFile.getPath();
                int fileExtPos = path.lastIndexOf(".");
                if (fileExtPos == -1) {
                    path = path + "(" + i + ")";
                } else {
                    path = path.substring(0, fileExtPos) + "(" + i + ")" + path.substring(fileExtPos);
                }
                destFile = new File(path);
                i++;
            }

            if (srcFile.exists()) {
                InputStream is;
                OutputStream os;
                is = new FileInputStream(srcFile);
                os = new FileOutputStream(destFile.getPath());

                // Streams the copy through a 10 KiB buffer, so memory use does not grow with file
                // size, and writes only the bytes each read returned.
                byte[] buffer = new byte[1024 * 10];
                int byteRead;
                while ((byteRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, byteRead);
                }
                is.close();
                os.close();
            }
        } catch (Exception e) {
            Log.error(TAG, "copyFile", e);
        }
    }

    /**
     * Wraps the File overload and logs anything it throws.
     */
    public static void copyDirectory(String srcDirPath, String destDirPath) {
        try {
            File srcDir = new File(srcDirPath);
            File destDir = new File(destDirPath);
            copyDirectory(srcDir, destDir);
        } catch (Exception e) {
            Log.error(TAG, "copyDirectory", e);
        }
    }

    public static void copyDirectory(File srcDir, File destDir) {
        if (srcDir.exists()) {
            int i = 1;
            // An existing destination is not merged into. A fresh sibling named destDir(1), then
            // destDir(1)(2), and so on is created instead, and all children go there. An empty
            // source directory still yields an empty destination.
            if (!destDir.exists()) {
                destDir.mkdirs();
            } else {
                while (destDir.exists()) {
                    destDir = new File(destDir.getPath() + "(" + i + ")");
                    i++;
                }
                destDir.mkdirs();
            }
            File[] children = srcDir.listFiles();
            for (i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    copyDirectory(children[i], new File(destDir, children[i].getName()));
                } else {
                    copyFile(children[i], new File(destDir, children[i].getName()));
                }
            }
        }
    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete. A plain file has no
     * listing and is simply deleted, and a missing path returns at once.
     */
    public static void deleteDirectory(File file) {
        if (!file.exists()) {
            return;
        }
        File[] fileArray = file.listFiles();
        if (fileArray != null && fileArray.length > 0) {
            for (File subFile : fileArray) {
                if (subFile.isDirectory()) {
                    deleteDirectory(subFile);
                } else {
                    subFile.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Delegates to the application singleton, which must already exist.
     */
    public static String getChannelNoNornevik() {
        return NorneVikApp.getInstance().getNornevikChannelNo();
    }

    public static String getChannelNoAli() {
        return NorneVikApp.getInstance().getAlibabaChannelNo();
    }

    /**
     * Recursively adds up file lengths below the directory; subdirectory entries contribute only
     * their contents. A missing path or a non-directory gives 0.
     */
    public static long sizeOfDirectory(File directory) {
        if (!directory.exists() || !directory.isDirectory()) {
            return 0;
        }

        long size = 0;
        File[] files = directory.listFiles();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (file.isDirectory()) {
                size += sizeOfDirectory(file);
            } else {
                size += file.length();
            }
        }

        return size;
    }

    /**
     * Array合并
     *
     * @param strs1
     * @param strs2
     */
    public static String[] concatStringArray(String[] strs1, String[] strs2) {
        // Both null gives null, and if only one is null the other array itself is returned, not a
        // copy. Two empty arrays also give null. Otherwise a new array holds strs1's elements
        // followed by strs2's.
        if (strs1 == null) {
            if (strs2 == null) {
                return null;
            } else {
                return strs2;
            }
        } else {
            if (strs2 == null) {
                return strs1;
            } else {
                int count = strs1.length + strs2.length;
                if (count == 0) {
                    return null;
                } else {
                    String[] strs = new String[count];
                    int index = 0;
                    for (String str : strs1) {
                        strs[index++] = str;
                    }
                    for (String str : strs2) {
                        strs[index++] = str;
                    }
                    return strs;
                }
            }
        }
    }

    /**
     * Unlike copyFile, this overwrites f2. The finally block closes both streams and ignores close
     * errors, and copy failures are only logged.
     */
    public static void copy(File f1, File f2) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(f1);
            os = new FileOutputStream(f2);
            byte[] buffer = new byte[1024 * 10];
            int byteRead;
            while ((byteRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteRead);
            }
            Log.info(TAG, "copy f1=" + f1.getPath() + " f2=" + f2.getPath());
            os.flush();
        } catch (Exception e) {
            Log.error(TAG, "copy", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String[] formatList(ArrayList<String> data) {
        String[] str = null;
        // Null or empty lists give null rather than an empty array; otherwise elements keep list
        // order.
        if (data == null || data.size() == 0) {
            return str;
        }
        str = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            str[i] = data.get(i);
        }
        return str;
    }

    public static String getLocalIpAddress() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.error(TAG, "getLocalIpAddress", ex);
        }
        return "127.0.0.1";
    }

    //------------------------------------------------------------图片处理-----------------------------------//
    public static Bitmap compressImage(String imagePath, float imageHeight, boolean square) {
        if (imagePath == null) {
            return null;
        }

        File imageFile = new File(imagePath);
        // Null paths, missing files and files over 10 MiB (10,485,760 bytes) return null before
        // any decoding.
        if (!imageFile.exists() || imageFile.length() > 10 * 1024 * 1024) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outHeight without allocating pixels, so the sample size can
        // be chosen before the real decode.
        BitmapFactory.decodeFile(imagePath, options);

        options.inJustDecodeBounds = false;
        int zoomScale = 1;
        int REQUIRED_ZOOM_SCALE = (int) (options.outHeight / imageHeight);
        // The do-while doubles at least once, so inSampleSize is never below 2. For outHeight 3000
        // and imageHeight 400 the target ratio is 7, and the loop goes 2, 4, 8, stopping at 8, so
        // the image decodes about 375 pixels tall.
        do {
            zoomScale *= 2;
        } while (zoomScale < REQUIRED_ZOOM_SCALE);
        options.inSampleSize = zoomScale;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }

        if (square) {
            int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
            // Crops a centred square whose side is the shorter dimension: a 400×300 bitmap gives a
            // 300×300 square starting at x = 50.
            if (bitmapWidth > bitmapHeight) {
                bitmap = Bitmap.createBitmap(bitmap, (bitmapWidth - bitmapHeight) / 2, 0, bitmapHeight, bitmapHeight);
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, bitmapWidth);
            }
        }

        return bitmap;
    }

    public static String getBitmapRatio(String path) {
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the image header. Output is "width ｘ height" with a full-width ｘ; if the file
        // cannot be decoded, the platform reports -1 for both sides.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        return options.outWidth + " ｘ " + options.outHeight;
    }

    public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth,
                                   int targetHeight, boolean scaleUp) {
        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;

        Bitmap b2;
        // When scaling up is not allowed and the source is smaller than the target on either axis,
        // the source is drawn unscaled and centred on a new ARGB_8888 target-size bitmap. Areas it
        // does not cover stay transparent.
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            b2 = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(
                    deltaXHalf,
                    deltaYHalf,
                    Math.min(targetWidth, source.getWidth()) + deltaXHalf,
                    Math.min(targetHeight, source.getHeight()) + deltaYHalf);
            int dstX = (targetWidth - src.width()) / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(
                    dstX,
                    dstY,
                    targetWidth - dstX,
                    targetHeight - dstY);
            c.drawBitmap(source, src, dst, null);
        } else {
            float bitmapWidthF = source.getWidth();
            float bitmapHeightF = source.getHeight();

            float bitmapAspect = bitmapWidthF / bitmapHeightF;
            float viewAspect = (float) targetWidth / targetHeight;

            // Otherwise the scale fills the target and crops the excess. A wider-than-target
            // aspect matches heights, anything else matches widths. Scale factors from 0.9 to 1.0
            // are skipped and the source is used unscaled. The caller's Matrix is modified by
            // setScale.
            if (bitmapAspect > viewAspect) {
                float scale = (float) targetHeight / bitmapHeightF;
                if (scale < .9F || scale > 1F) {
                    scaler.setScale(scale, scale);
                } else {
                    scaler = null;
                }
            } else {
                float scale = (float) targetWidth / bitmapWidthF;
                if (scale < .9F || scale > 1F) {
                    scaler.setScale(scale, scale);
                } else {
                    scaler = null;
                }
            }

            Bitmap b1;
            if (scaler != null) {
                // this is used for minithumb and crop, so we want to filter here.
                b1 = Bitmap.createBitmap(source, 0, 0,
                        source.getWidth(), source.getHeight(), scaler, true);
            } else {
                b1 = source;
            }

            // Centre-crops the scaled bitmap. Source 800×600 into 200×200: scale 200/600 gives
            // about 267×200, dx1 is 67, and the crop starts at x 33.
            int dx1 = Math.max(0, b1.getWidth() - targetWidth);
            int dy1 = Math.max(0, b1.getHeight() - targetHeight);

            b2 = Bitmap.createBitmap(
                    b1,
                    dx1 / 2,
                    dy1 / 2,
                    targetWidth,
                    targetHeight);

            // Only the intermediate scaled copy is recycled; the source stays owned by the caller.
            if (b1 != source) {
                b1.recycle();
            }
        }

        return b2;
    }

    public static Bitmap extractMiniThumb(Bitmap source, int width, int height) {
        // Recycles the source by default, so callers must not use it afterwards.
        return extractMiniThumb(source, width, height, true);
    }

    /**
     * Calls transform with scaleUp false, so a source smaller than the target is centred on a
     * canvas rather than enlarged. The source is recycled only when recycle is set and a different
     * bitmap was returned. A null source gives null.
     */
    public static Bitmap extractMiniThumb(Bitmap source, int width, int height, boolean recycle) {
        Bitmap miniThumbnail = null;
        if (source == null) {
            miniThumbnail = null;
        } else {
            float scale;
            if (source.getWidth() < source.getHeight()) {
                scale = width / (float) source.getWidth();
            } else {
                scale = height / (float) source.getHeight();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            miniThumbnail = transform(matrix, source, width, height, false);
            if (recycle && miniThumbnail != source) {
                source.recycle();
            }
        }
        return miniThumbnail;
    }

    //-------------------------------------------------------------------------//
    public static void scanMediaFile(Context ctx, String filePath) {
        // Builds the file URI by plain string concatenation, so the path's characters are not
        // encoded, unlike scanFileAsync's Uri.fromFile.
        Uri mediaFileUri = Uri.parse("file://" + filePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaFileUri);
        ctx.sendBroadcast(intent);
    }


    public static boolean getAccessTokenAllow() {
        UserInfoPreference sUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        long sAccessTokenTime = sUserInfoPre.getHawanaReturnedTokenInfo().getExpire_in();
        long sLastGetAccessToken = sUserInfoPre.getHawanaReturnedTokenInfo().getLast_get_access_token_time();

        // expire_in is treated as seconds and the stored fetch time as epoch milliseconds. With
        // expire_in 3600 and a fetch 10 minutes ago, 600,000 < 3,600,000 gives true. A stored time
        // of 0 makes the elapsed time huge, so the result is normally false.
        if (System.currentTimeMillis() - sLastGetAccessToken < 1000 * sAccessTokenTime) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean refreshTokenAllow() {
        UserInfoPreference sUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        long sRefreshTokenTime = sUserInfoPre.getHawanaReturnedTokenInfo().getRe_expire_in();
        long sLastGetAccessToken = sUserInfoPre.getHawanaReturnedTokenInfo().getLast_get_access_token_time();

        // Uses the refresh lifetime re_expire_in in seconds. Unlike getAccessTokenAllow, a fetch
        // time of 0 (never fetched) counts as allowed.
        if (sLastGetAccessToken == 0 || System.currentTimeMillis() - sLastGetAccessToken < 1000 * sRefreshTokenTime) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean autoLogin() {
        // Runs the full login, including the forced-logout and upgrade checks.
        return autoLogin(true);
    }

    /**
     * Returns false when the user is not logged in, when the refresh result carries one of the
     * logout error numbers, or when the upgrade check fires. A null refresh result, any other
     * error number, or a caught exception still returns true unless the upgrade check fires. The
     * call blocks its thread on both network requests and may sleep 500 ms.
     */
    public static boolean autoLogin(boolean checkUpgrade) {
        boolean bResult = true;
        UserInfoPreference sUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();

        if (!sUserInfoPre.getUserInfo().isLogin()) {
            bResult = false;
        } else {
            HawanaReturnedTokenInfo sResultToken = null;
            try {
                // Locking on the shared preference object makes concurrent callers refresh, save
                // and log in one at a time.
                synchronized (sUserInfoPre) {
                    HawanaReturnedTokenInfo sRToken = sUserInfoPre.getHawanaReturnedTokenInfo();
                    RefreshTokenToHawanaInfo sRequestToken = new RefreshTokenToHawanaInfo(sRToken.getRefresh_token());
                    sResultToken = NornevikClientHttpApi.getInstance().refreshTokenToHavana(sRequestToken);
                    // On success, statistics are posted before anything else. The preferences are
                    // saved both before and after loginByToken, and the uid/sid pair goes to
                    // TimelineController only when both are non-empty.
                    if (sResultToken != null && sResultToken.getErrno() == 0) {
                        TBS.Ext.commitEvent("havanarefreshtokensuccess", TbsCustomEvent.newProperties());
                        Statistics.getInstance().setEvent("havanarefreshtokensuccess");
                        Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                        Statistics.getInstance().asyncPostTrackData();

                        Log.info("Common", "sResultToken" + sResultToken.toString());
                        sUserInfoPre.save();
                        NornevikContent.StatisticesLog.insertLogin(1);
                        UserInfo userInfo = NornevikClientHttpApi.getInstance().loginByToken(sResultToken.getAccess_token(), Common.getSoftwareVersionName(NorneVikApp.getInstance().getApplicationContext()));
                        if (userInfo.getErrno() == 0 && userInfo.getOptCode() == 0) {
                            sUserInfoPre.save();
                            String uid = sUserInfoPre.getUserInfo().getUid();
                            String sid = sUserInfoPre.getUserInfo().getSid();
                            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sid)) {
                                TimelineController.getInstance(NorneVikApp.getInstance().getApplicationContext()).setUidAndSid(uid, sid);
                            }
                        }
                    } else if (sResultToken != null && (sResultToken.getErrno() == 40008 ||
                            sResultToken.getErrno() == 40011 ||
                            sResultToken.getErrno() == 40012 ||
                            sResultToken.getErrno() == 60000)) {

                        Properties properties;
                        properties = TbsCustomEvent.newProperties();
                        // Each listed error number sets its own "action" value and statistics
                        // property. The default branch cannot be reached because the enclosing
                        // condition already limits the values.
                        switch (sResultToken.getErrno()) {
                            case 40008:
                                properties.put("action", 2);
                                Statistics.getInstance().setEvent("havanaloginerror");
                                Statistics.getInstance().setProperties("P0", "V2047");
                                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                                Statistics.getInstance().asyncPostTrackData();
                                break;
                            case 40011:
                                properties.put("action", 1);
                                Statistics.getInstance().setEvent("havanaloginerror");
                                Statistics.getInstance().setProperties("P0", "V2046");
                                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                                Statistics.getInstance().asyncPostTrackData();
                                break;
                            case 40012:
                                properties.put("action", 4);
                                Statistics.getInstance().setEvent("havanaloginerror");
                                Statistics.getInstance().setProperties("P0", "V2049");
                                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                                Statistics.getInstance().asyncPostTrackData();
                                break;
                            case 60000:
                                properties.put("action", 3);
                                Statistics.getInstance().setEvent("havanaloginerror");
                                Statistics.getInstance().setProperties("P0", "V2048");
                                Statistics.getInstance().setHappened_at(System.currentTimeMillis());
                                Statistics.getInstance().asyncPostTrackData();
                                break;
                            default:
                                break;
                        }

                        TBS.Ext.commitEvent("havanarefreshtokenfailure", properties);
                        // Broadcasts logout and sleeps 500 ms while still holding the preference
                        // lock, then returns false without reaching the upgrade check below.
                        NorneVikApp.getInstance().getApplicationContext().sendBroadcast(new Intent(ACTION_BROADCAST_LOGOUT));
                        try {
                            java.lang.Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        return false;
                    }
                }
            } catch (Exception e) {
                // Timeouts are recognised only by "timed out" in the exception message and logged
                // as login status 4; every other exception is logged as 3. Execution then
                // continues to the upgrade check.
                if (e.getMessage() != null && e.getMessage().contains("timed out")) { // 网络超时
                    NornevikContent.StatisticesLog.insertLogin(4);
                } else {
                    NornevikContent.StatisticesLog.insertLogin(3);
                }
                Log.error(TAG, "autoLogin", e);
            }

            if (checkUpgrade) {
                // Reads the error number kept in the stored UserInfo, not the refresh result, so
                // it reflects whatever login result was last saved there. A listed value triggers
                // logout, a 500 ms pause and false. Failing that, upgrade type 2 broadcasts the
                // forced-upgrade action and returns false.
                if (sUserInfoPre.getUserInfo().getErrno() == 10211 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10212 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10213 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10203 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10202 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10205 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10204 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10221 ||
                        sUserInfoPre.getUserInfo().getErrno() == 10231) {
                    Log.info(TAG, "ACTION_BROADCAST_LOGOUT sUserInfoPre.getUserInfo().getErrno()=" + sUserInfoPre.getUserInfo().getErrno());
                    NorneVikApp.getInstance().getApplicationContext().sendBroadcast(new Intent(ACTION_BROADCAST_LOGOUT));
                    try {
                        java.lang.Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    bResult = false;
                } else if (sUserInfoPre.getUserInfo().getUpgradeType() == 2) {
                    NorneVikApp.getInstance().getApplicationContext().sendBroadcast(new Intent(ACTION_BROADCAST_UPGRADE_OBLIGED));
                    bResult = false;
                }
            }
        }
        return bResult;
    }

    public static String computeFingerprint(final String value) {
        String sValue = value;
        // Null or empty input is returned unchanged. Otherwise the result is the Base64 (NO_WRAP)
        // text of the value's 16-byte MD5. If MD5 is unavailable, the raw bytes are encoded
        // instead, so the output then grows with the input.
        if (sValue != null && sValue.length() >= 1) {
            byte[] b;
            try {
                b = Base64.encode(calculateMD5(sValue.getBytes()), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                b = Base64.encode(sValue.getBytes(), Base64.NO_WRAP);
            }
            sValue = new String(b);
        }
        return sValue;
    }

    /**
     * Returns the raw 16-byte MD5 of value; unlike encryption it does not hex-encode.
     */
    public static byte[] calculateMD5(byte[] value) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(value);
        return digest.digest();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel: at
        // density 1.5, 10.3 dp is 15.45, which becomes 15.95 and then 15.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dipTopx(Context context, int value) {
        boolean isPort = true;
        // The cast requires an Activity context. Scale is the screen width divided by 320 in
        // portrait or 480 in landscape, so on a 720-pixel-wide portrait screen 100 becomes 225.
        Configuration sConfiguration = ((Activity) context).getResources().getConfiguration();
        if (sConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPort = false;
        }
        float scale = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / (isPort? 320f : 480f);
        return (int) (value * scale + 0.5f);
    }

    public static int dipTopx_H(Context context, int value) {
        // Scales by screen height / 480 regardless of orientation; the context must be an
        // Activity.
        float scale = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getHeight() / 480f;
        return (int) (value * scale + 0.5f);
    }

    public static int dipTopx_W(Context context, int value) {
        // Scales by screen width / 320 regardless of orientation; the context must be an Activity.
        float scale = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth() / 320f;
        return (int) (value * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 45 px at density 3.0 gives 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void transImage(String fromFile, String toFile, int width, int height,
                                  int quality, boolean transSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(fromFile, options);// 此时返回的bitmap为null
            int bitmapWidth = options.outWidth;
            int bitmapHeigth = options.outHeight;
            float scaleWidth = ((float) bitmapWidth) / width;
            float scaleHeight = ((float) bitmapHeigth) / height;

            options.inJustDecodeBounds = false;
            // The sample size is the truncated mean of the two shrink ratios. 4000×3000 into
            // 800×600 gives (5 + 5) / 2 = 5, which the decoder may round down to a power of two. A
            // ratio below 1 truncates to 0, which the decoder treats as 1.
            options.inSampleSize = (int) ((scaleWidth + scaleHeight) / 2);

            FileInputStream mInputStream = new FileInputStream(fromFile);
            Bitmap resizeBitmap = null;
            // With transSize false the decode ignores options and loads the image at full size.
            // The result is re-encoded as JPEG at the given quality either way.
            if (transSize) {
                resizeBitmap = BitmapFactory.decodeStream(mInputStream, null, options);
            } else {
                resizeBitmap = BitmapFactory.decodeStream(mInputStream);
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
            File myCaptureFile = new File(toFile);
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            if (resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                out.flush();
                out.close();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!resizeBitmap.isRecycled()) {
                resizeBitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            Log.error(TAG, "transImage", e);
        } catch (IOException e) {
            Log.error(TAG, "transImage", e);
        }
    }

    public static Bitmap decodeResources(Resources resources, int resourceID, int width) {
        Bitmap bitmap = null;
        InputStream sIns= null;
        try
        {
            sIns = resources.openRawResource(resourceID);
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(sIns, null, o);
            // The second stream is the one decoded, and the finally block closes whichever stream
            // is open last.
            sIns.close(); // the bounds pass used up the stream: decode from a fresh one
            sIns = resources.openRawResource(resourceID);

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = width;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves while both halved sides would stay at least width, so the decoded image's
            // shorter side stays at or above width. For 1000×800 and width 200: 500×400 gives
            // scale 2, 250×200 gives scale 4, and 125 stops the loop, so the decode is 250×200.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(sIns, null, o2);
        }
        catch(Exception e) {
            Log.error(TAG, "Exception", e);
        }
        catch(Throwable e) {
            Log.error(TAG, "Throwable", e);
        }
        finally {
            if (sIns != null) {
                try {
                    sIns.close();
                } catch (Exception err2) {
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String path, int width) {
        Bitmap bitmap = null;
        try {
            // decode image size
            File sFile = new File(path);
            // A missing file returns null before decoding. The file is then read twice, once for
            // bounds and once for pixels, with the same power-of-two rule as decodeResources.
            if (sFile != null && !sFile.exists()) {
                return null;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(sFile), null, o);

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = width;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(sFile), null, o2);
        } catch (Exception e) {
            Log.error(TAG, "Exception", e);
        } catch (Throwable e) {
            Log.error(TAG, "Throwable", e);
        }
        return bitmap;
    }

    public static Bitmap loadThumbnail(File pFile) {
        Bitmap thumbnail = null;
        File sFile = pFile;
        if (sFile != null && sFile.exists()) {
            try {
                // decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new FileInputStream(sFile), null, o);

                // Find the correct scale value. It should be the power of 2.
                final int REQUIRED_SIZE = NorneVikApp.getInstance().getScreentWidth() / 2;
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                while (true) {
                    if (width_tmp / 2 < REQUIRED_SIZE
                            || height_tmp / 2 < REQUIRED_SIZE) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                // decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                thumbnail = BitmapFactory.decodeStream(new FileInputStream(sFile), null, o2);
            } catch (Exception e) {
                Log.error(TAG, "loadThumbnail", e);
            } catch (Throwable e) {
                Log.error(TAG, "Throwable", e);
            }
        }

        return thumbnail;
    }

    public static String getThumbnailLocalPath(String gcid, int sizeType) {
        String localCacheDir = NornevikAppRuntime.getInstance().localCacheDir;
        // Layout is cache dir / user dir / .thumbnail / gcid / sizeType.jpg, so each size type of
        // one item has its own file, e.g. ".../.thumbnail/<gcid>/9.jpg".
        String path = localCacheDir + "/" +
                NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir() +
                "/.thumbnail/" +
                gcid + "/" + sizeType + ".jpg";
        return path;
    }

    public static boolean fileIsDownloaded(String filePath, long fileSize) {
        File sFile = new File(filePath);
        // A file counts as downloaded only if it exists and its length equals fileSize exactly, so
        // a partial or oversized file returns false.
        return sFile != null && sFile.exists() && sFile.length() == fileSize;
    }

    public static String getDjangoStandardizedThumbnailType(int type) {
        String sType = "160x160xz";
        // Unknown codes fall back to the same value as code 8, and codes 3 and 11 map to the same
        // string.
        switch (type) {
            case 8:
                sType = "160x160xz";
                break;
            case 9:
                sType = "270x270";
                break;
            case 10:
                sType = "540x540";
                break;
            case 3:
                sType = "1200x1200";
                break;
            case 11:
                sType = "1200x1200";
                break;
            default:
                break;
        }
        return sType;
    }

    public static String getThumbnailType(int type) {
        String sType = "128x128";
        // Unlike getDjangoStandardizedThumbnailType, there is no case for 11 here, so code 11
        // falls back to the default "128x128".
        switch (type) {
            case 8:
                sType = "128x128";
                break;
            case 9:
                sType = "256x256";
                break;
            case 10:
                sType = "512x512";
                break;
            case 3:
                sType = "1280x960";
                break;
            default:
                break;
        }
        return sType;
    }

    public static void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Uri.fromFile encodes the path (except '/'), so names with spaces or '#' still form a
        // valid file URI.
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

}
