/*
 * Static helpers that read device and network state from Android system services and return plain
 * strings or JSON. Most methods take a Context and look up the service they need on every call.
 * None of them keep state of their own; getOpenUdid only reads the cached
 * LoginStatus.deviceOpenUdid. Location data combines cell-tower fields from TelephonyManager with
 * Wi-Fi connection and scan data from WifiManager. Certificate text flows through getFingerPrint,
 * which parses it, then getThumbPrint, which hashes the DER encoding with SHA-1, then hexify and
 * addSeparatorByNum. getFotaParam delegates to Fota, and Fota in turn reads the baseband through
 * getSystemProperty.
 */
package com.yunos.baseservice.cmns_client.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.yunos.baseservice.cmns_client.client.LoginStatus;
import com.yunos.baseservice.cmns_client.openudid.OpenUDID_manager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemTools {

    /**
     * Returns JSON containing "cdma" (0 or 1), "mnc" and "bts". When networking equals
     * NetworkType.WIFI it also includes neighbour cells (on GSM only) and Wi-Fi data. Phone types
     * other than GSM and CDMA get no cell keys, because the switch has no default. A JSONException
     * makes the method return null, so callers must check for it.
     */
    public static JSONObject getLocation(Context context, String networking) {
        Log.d("cmns_client", "getCellLocation " + networking);
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService("phone");
        String mnc = getNetworkOperator(context);
        int phoneType = telephonyManager.getPhoneType();
        JSONObject location = new JSONObject();
        try {
            switch (phoneType) {
                case TelephonyManager.PHONE_TYPE_GSM: // GSM

                    location.put("cdma", 0);
                    // "mnc" holds the whole getNetworkOperator result, or the fixed "46000" when
                    // that result is null or empty.
                    if (mnc != null && !mnc.equals(""))
                        location.put("mnc", mnc);
                    else
                        location.put("mnc", "46000");
                    JSONObject bts = new JSONObject();
                    GsmCellLocation gsmLocation = (GsmCellLocation) telephonyManager
                            .getCellLocation();
                    bts.put("cid", gsmLocation.getCid());
                    bts.put("lac", gsmLocation.getLac());
                    location.put("bts", bts);

                    // The neighbouring-cell list is gathered only when the caller reports a Wi-Fi
                    // connection.
                    if (NetworkType.WIFI.equals(networking)) {
                        JSONArray nearBts = new JSONArray();

                        List<NeighboringCellInfo> neigCells = telephonyManager
                                .getNeighboringCellInfo();
                        DebugLog("get " + neigCells.size() + " cells");
                        for (NeighboringCellInfo cellInfo : neigCells) {
                            JSONObject neigCell = new JSONObject();
                            neigCell.put("cid", cellInfo.getCid());
                            neigCell.put("lac", cellInfo.getLac());
                            neigCell.put("rssi", cellInfo.getRssi());
                            nearBts.put(neigCell);
                        }
                        location.put("nearbts", nearBts);
                    }
                    break;

                case TelephonyManager.PHONE_TYPE_CDMA:
                    location.put("cdma", 1);
                    JSONObject cbts = new JSONObject();
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) telephonyManager
                            .getCellLocation();
                    cbts.put("cid", cdmaLocation.getBaseStationId());
                    cbts.put("nid", cdmaLocation.getNetworkId());
                    cbts.put("sid", cdmaLocation.getSystemId());
                    location.put("bts", cbts);

                    if (mnc != null && !mnc.equals(""))
                        location.put("mnc", mnc);
                    else
                        location.put("mnc", "46000");

                    break;
            }

            // This block runs whatever the phone type, so Wi-Fi data is added even when no cell
            // keys were written.
            if (NetworkType.WIFI.equals(networking)) {
                WifiManager wifiMgr = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = (wifiMgr == null) ? null : wifiMgr
                        .getConnectionInfo();
                if (info != null) {
                    JSONObject mmac = new JSONObject();
                    JSONArray macs = new JSONArray();
                    String macAddress = info.getMacAddress();
                    // "smac" holds this device's own Wi-Fi MAC, while "mmac" describes the
                    // connected access point, with its SSID unquoted.
                    location.put("smac", macAddress);// smartMac
                    mmac.put("bssid", info.getBSSID());
                    mmac.put("ssid", removeDoubleQuotes(info.getSSID()));
                    location.put("mmac", mmac);

                    List<ScanResult> ls = wifiMgr.getScanResults();
                    DebugLog("get " + ls.size() + " wifi scan results ");
                    // At most the first 10 scan results are kept, in the order WifiManager returns
                    // them. Their SSIDs are stored as given.
                    for (int i = 0; i < ls.size() && i < 10; i++) {
                        JSONObject wifiAP = new JSONObject();
                        wifiAP.put("bssid", ls.get(i).BSSID);
                        wifiAP.put("ssid", ls.get(i).SSID);
                        macs.put(wifiAP);
                    }
                    location.put("macs", macs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any partially built object is discarded, so the result is either complete up to the
            // point of failure or null.
            location = null;
        }
        return location;
    }

    /**
     * Method that removes the extra quotes around an SSID string, if present.
     * For example, ssid if it is already quoted.
     *
     * @param string an SSID string.
     * @return an SSID string without extra quotes.
     */
    public static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        // Requires at least two characters, so a lone quote is returned unchanged. Only one outer
        // pair is removed: "\"home\"" becomes "home".
        if ((length > 1) && (string.charAt(0) == '"')
                && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkOperator();
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wifiMgr == null) ? null : wifiMgr
                .getConnectionInfo();
        return (info != null) ? info.getMacAddress() : null;
    }

    public static String getWifiBSSID(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wifiMgr == null) ? null : wifiMgr
                .getConnectionInfo();
        return (info != null) ? info.getBSSID() : null;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectManager == null ? null : connectManager
                .getActiveNetworkInfo();
    }

    /**
     * is network available.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static String getUrl(String url) {
        String realUrl = url;
        if (!realUrl.startsWith("http://") && !realUrl.startsWith("https://")) {
            realUrl = "file://" + url;
        }
        return realUrl;
    }

    /**
     * Writes two lowercase hex digits per byte. Masking with 0xff maps negative bytes into 0..255,
     * and values below 0x10 get a leading zero, so {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String asHex(byte buf[]) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;
        for (i = 0; i < buf.length; i++) {
            if (((int) buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
        }

        return strbuf.toString();
    }

    public static String getCloudUUID() {
        // Returns the text "false" when the property is absent or cannot be read.
        return getSystemProperty("ro.aliyun.clouduuid", "false");
    }

    /**
     * Returns an empty string when the device ID is null, when it equals "undefined", or when the
     * lookup throws. Otherwise the device ID itself is returned.
     */
    public static String getImei(Context mContext) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (imei == null) {
                DebugLog("get imei is " + imei);
                imei = "";
            } else if ("undefined".equals(imei)) {
                DebugLog("get imei is " + imei);
                imei = "";
            } else {
                imei = telephonyManager.getDeviceId();

            }
            return imei;
        } catch (Exception e) {
            Log.e(LoginStatus.TAG, "getImei error :", e);
            return "";
        }
    }

    @SuppressLint("NewApi")
    public static void startPushAlarm(Context mContext, int sec) {
        // The same action, request code 0 and FLAG_CANCEL_CURRENT are used by cancelPushAlarm, so
        // both methods address the same pending broadcast.
        Intent intent = new Intent("com.yunos.baseservice.android.pushAlarm");
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // Clears any alarm scheduled earlier before setting the new one, so at most one alarm
        // exists at a time.
        am.cancel(sender);

        // From KitKat onward, a single exact alarm fires sec seconds from now, and it must be
        // rescheduled to repeat. Earlier versions get a repeating alarm that fires immediately and
        // then every sec seconds. sec * 1000 is int arithmetic, so values above 2147483 overflow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
       sec * 1000, sender);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    sec * 1000, sender);
        }
        SystemTools.DebugLog("Alarm is started, keepalive is " + sec);
    }

    public static void cancelPushAlarm(Context mContext) {
        Intent intent = new Intent("com.yunos.baseservice.android.pushAlarm");
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // This matches the alarm set by startPushAlarm because the PendingIntent is built the same
        // way.
        am.cancel(sender);
        SystemTools.DebugLog("Alarm is cancled");
    }

    /**
     * to check if push is allowed.
     *
     * @param mContext
     * @return the "sys.push.switch" setting, 1 if it is not set
     */
    public static int isPushAllowed(Context mContext) {
        return android.provider.Settings.System.getInt(mContext.getContentResolver(),
                "sys.push.switch", 1);
    }

    public static String getFotaParam() {
        return Fota.getFotaParam().toString();
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String, String) through reflection, passing
     * a null receiver because the method is static. Any failure, such as the class or method being
     * missing, returns defValue.
     */
    public static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> cProp = Class.forName("android.os.SystemProperties");
            Method mGet = cProp.getMethod("get", String.class, String.class);
            value = (String) mGet.invoke(null, key, defValue);
        } catch (Exception e) {
            value = defValue;
        }
        return value;
    }

    /**
     * Fallback returned by getOpenUdid when OpenUDID_manager is still not initialised after
     * syncing.
     */
    private static final String UN_ID = "";

    /**
     * When LoginStatus.deviceOpenUdid is set, that value is returned as it is. Otherwise the
     * method syncs OpenUDID_manager, finds this process's name by matching its pid, and then
     * upper-cases Authcode.MD52 of the OpenUDID followed by that name. Different processes of one
     * app therefore get different IDs. The computed value is not stored back into LoginStatus.
     */
    public static String getOpenUdid(Context context) {
        String result;
        if (LoginStatus.deviceOpenUdid == null) {
            result = UN_ID;
            // 初始化OpenUDID_manager
            OpenUDID_manager.sync(context);
            int pid = android.os.Process.myPid();
            String pName = "";
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                // If no running process matches the pid, pName stays empty and only the OpenUDID
                // is hashed.
                if (appProcess.pid == pid) {
                    pName = appProcess.processName;
                    break;
                }
            }
            Log.d(LoginStatus.TAG, "in udid cur process is " + pName);
            if (OpenUDID_manager.isInitialized()) {
                result = Authcode.MD52(OpenUDID_manager.getOpenUDID() + pName).toUpperCase();
            }
        } else {
            result = LoginStatus.deviceOpenUdid;
        }
        return result;
    }

    /**
     * Parses certInfo, converted to bytes with the platform charset, as an X.509 certificate. Any
     * failure returns an empty string. On success, a 20-byte SHA-1 digest gives 40 uppercase hex
     * digits joined by 19 underscores, such as "AB_CD_…", 59 characters in all.
     */
    public static String getFingerPrint(String certInfo) {
        String thumbPrint = "";
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certInfo.getBytes()));
            thumbPrint = getThumbPrint(cert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbPrint;
    }

    /**
     * 得到签名证书中的packageName
     */
    public static String getPackageName(String certInfo) {
        try {
            String packageName = "";
            Log.d(LoginStatus.TAG, "begin to getPN");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certInfo.getBytes()));
            String subjectName = cert.getSubjectX500Principal().toString();
            // Takes the first "CN=" value in the subject string, up to the next comma, so
            // "CN=com.example.app, O=Org" yields "com.example.app". Without a CN the result is
            // empty.
            Pattern pattern = Pattern.compile("CN=([^,]*)");
            Matcher matcher = pattern.matcher(subjectName);
            if (matcher.find()) {
                if (matcher.groupCount() > 0) {
                    packageName = matcher.group(1);
                }
            }
            return packageName;
        } catch (Exception e) {
            // Any parse or lookup failure is logged and the method returns an empty string.
            Log.d(LoginStatus.TAG, e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes uppercase hex, high nibble first, so 0xA7 becomes "A7". The byte is promoted to int,
     * and masking with 0xf0 before the shift keeps the index within 0..15 even for negative bytes.
     */
    private static String hexify(byte[] bytes) {

        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        StringBuffer buf = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            buf.append(hexDigits[bytes[i] & 0x0f]);
        }

        return buf.toString();
    }

    private static String getThumbPrint(X509Certificate cert)
            throws NoSuchAlgorithmException, CertificateEncodingException {
        // The hash covers the certificate's full DER encoding, not the text that was passed in.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] der = cert.getEncoded();
        md.update(der);
        byte[] digest = md.digest();
        return addSeparatorByNum(hexify(digest), "_", 2);
    }

    /**
     * 为了插入指定的分隔字符
     *
     * @param message   原消息
     * @param separator 需要插入的分隔字符
     * @param number    多少个字符后插入分隔字符
     */
    private static String addSeparatorByNum(String message, String separator,
                                            int number) {
        StringBuffer sb = new StringBuffer();
        int len = message.length();
        for (int i = 0; i < len; i++) {
            sb.append(message.charAt(i));
            // Inserts the separator after every number-th character except the last one, so
            // "ABCDEF" with "_" and 2 gives "AB_CD_EF". A number of 0 makes the modulo throw
            // ArithmeticException.
            if (((i + 1) % number) == 0 && (i != len - 1))
                sb.append(separator);
        }
        return sb.toString();
    }


    public static void userDebugLog(String logInfo) {
        Log.d(LoginStatus.TAG, logInfo);
    }

    public static void DebugLog(String logInfo) {
        // Writes at debug level under the shared LoginStatus tag. Unlike userDebugLog, it prefixes
        // each message with "[DebugLog]".
        Log.d(LoginStatus.TAG, "[DebugLog]" + logInfo);
    }
}
