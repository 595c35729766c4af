/*
 * Collects usage statistics from the local statistics log content provider and posts them to the
 * server. reportStatistices is the entry point. Most report methods count or sum StatisticesLog
 * rows by a source number and a status number, add the shared common fields to a JSON payload,
 * wrap it under a short action key and send it through reportServer, which tries at most three
 * times. The settings report reads preferences instead of log rows. The network and protocol-error
 * reports gather rows themselves and post them through their own three-try loops. No state is kept
 * between calls; every value is read from the provider and runtime preferences at call time.
 */
package com.nornevik.wp.statistices;

import android.database.Cursor;
import android.os.Build;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.AutoBackupSettingInfo;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so any instance can run reportStatistices. Nothing here removes log
 * rows after they are sent, so two runs read and send the same rows.
 */
public class StatisticesReported {

    /**
     * getName gives the fully qualified class name, package included, as the log tag.
     */
    private final static String TAG = StatisticesReported.class.getName();

    /**
     * 上报统计信息
     */
    public void reportStatistices() {
        // One try block covers every report, so the first exception (a JSONException or a runtime
        // error from a provider query) stops every report after it and is only logged.
        try {
            // Login counts are sent before the network check, so they go out whatever the network
            // state is; the rest run only when getNetWorkState() returns 1.
            reportLogin();
            if (NornevikAppRuntime.getInstance().getNetworkStatus().getNetWorkState() ==
                    1) {
                // Order matters only on failure: a throw in one report skips the ones after it,
                // while a report that finds no rows just sends nothing and lets the next run.
                reportFileUpdate();
                reportUploadSecondkill();
                reportUpload();
                reportDownload();
                reportUploadRate();
                reportDownloadRate();
                reportNetWork();
                reportUIAction();
                reportProtocolError();
                reportNornevikSetting();
            }
        } catch (Exception exp) {
            // Failures end here; the caller gets no signal that some reports were skipped.
            Log.error(TAG, "reportStatistices", exp);
        }
    }

    /**
     * 上报设置信息
     */
    private void reportNornevikSetting() throws JSONException {
        // Starts from the common fields and adds the current auto-backup and user settings; this
        // payload is sent under the key kanboxsetting on every run, with no check for empty data.
        JSONObject sJson = getCommonParame();
        AutoBackupSettingInfo sAutoSetting = NornevikAppRuntime.getInstance().
                getUserInfoPreference().getAutoBackupSettingInfo();
        // Auto-backup flags go out as the strings "1"/"0" and limits via String.valueOf, while
        // pinlock and lanacc below are put as raw booleans and photozip as whatever
        // getImageCompressType returns, so the server sees mixed JSON types.
        sJson.put("network", String.valueOf(sAutoSetting.getNetLimit()));
        sJson.put("open", sAutoSetting.isOpenAutoBackup() ? "1" : "0");
        sJson.put("notify", sAutoSetting.isNotifyBackup() ? "1" : "0");
        sJson.put("battery", String.valueOf(sAutoSetting.getElectricLimit()));
        sJson.put("pinlock", NornevikAppRuntime.getInstance().
                getUserInfoPreference().getUserSettingInfo().isPin_open());
        sJson.put("lanacc", NornevikAppRuntime.getInstance().
                getUserInfoPreference().getUserSettingInfo().isLanDownload());
        sJson.put("photozip", NornevikAppRuntime.getInstance().
                getUserInfoPreference().getUserSettingInfo().getImageCompressType());
        // collect is the row count of the favorites table with a null selection, so it covers all
        // of its rows.
        sJson.put("collect", NornevikContent.count(NorneVikApp.getInstance().getApplicationContext(), NornevikContent.Favorites.CONTENT_URI, null, null));
        sJson.put("listclk", NornevikAppRuntime.getInstance().
                getUserInfoPreference().getUserSettingInfo().isBatchDownload() ? "1" : "0");
        reportServer(getJsonToString("kanboxsetting", sJson));
    }

    /**
     * 上报登录信息
     */
    private void reportLogin() throws JSONException {
        // Source 1 rows are counted for statuses 1 to 7, each with its own count query.
        int source = 1;
        int start = getSourceByStatusCount(source, 1);
        int success = this.getSourceByStatusCount(source, 2);
        int networkerror = this.getSourceByStatusCount(source, 3);
        int networkTimeout = this.getSourceByStatusCount(source, 4);
        int r1 = this.getSourceByStatusCount(source, 5);
        int r2 = this.getSourceByStatusCount(source, 6);
        int r1r2 = this.getSourceByStatusCount(source, 7);
        // Nothing is sent when every count is zero; for example, with no source 1 rows the LG
        // report is skipped.
        if (start > 0
                || success > 0
                || networkerror > 0
                || networkTimeout > 0
                || r1 > 0
                || r2 > 0
                || r1r2 > 0) {
            JSONObject sJson = getCommonParame();
            // Counts go out as strings; the keys map st to status 1, suc to 2, netEr to 3, tout to
            // 4, r1 to 5, r2 to 6 and r1r2 to 7.
            sJson.put("st", String.valueOf(start));
            sJson.put("r1", String.valueOf(r1));
            sJson.put("r2", String.valueOf(r2));
            sJson.put("r1r2", String.valueOf(r1r2));
            sJson.put("suc", String.valueOf(success));
            sJson.put("netEr", String.valueOf(networkerror));
            sJson.put("tout", String.valueOf(networkTimeout));
            // Sent as {"LG":{common fields, st, r1, ...}}. The result of reportServer is ignored,
            // so a report that fails three times is dropped for this run.
            reportServer(getJsonToString("LG", sJson));
        }
    }

    /**
     * 上报增量更新信息
     */
    private void reportFileUpdate() throws JSONException {
        // Same status 1 to 4 counts as the login report, for source 2, plus a sum over the
        // filesize column.
        int source = 2;
        int start = this.getSourceByStatusCount(source, 1);
        int success = this.getSourceByStatusCount(source, 2);
        int networkerror = this.getSourceByStatusCount(source, 3);
        int networkTimeout = this.getSourceByStatusCount(source, 4);
        // Sum of filesize over source 2 rows with status 2, the same rows counted as suc, sent
        // under the key time and read as an int by getsum.
        int timeCount = this.getsum("filesize", source, 2);
        if (start > 0
                || success > 0
                || networkerror > 0
                || networkTimeout > 0
                || timeCount > 0) {
            JSONObject sJson = getCommonParame();
            // The status 1 count goes out here as cnt, not st as in the login report.
            sJson.put("cnt", String.valueOf(start));
            sJson.put("time", String.valueOf(timeCount));
            sJson.put("suc", String.valueOf(success));
            sJson.put("netEr", String.valueOf(networkerror));
            sJson.put("tout", String.valueOf(networkTimeout));
            reportServer(getJsonToString("UDT", sJson));
        }
    }

    /**
     * 上报秒传统计信息
     */
    private void reportUploadSecondkill() throws JSONException {
        // Source 3 uses only the four basic status counts and is sent under SEC.
        int source = 3;
        int start = this.getSourceByStatusCount(source, 1);
        int success = this.getSourceByStatusCount(source, 2);
        int networkerror = this.getSourceByStatusCount(source, 3);
        int networkTimeout = this.getSourceByStatusCount(source, 4);
        if (start > 0 || success > 0 || networkerror > 0 || networkTimeout > 0) {
            JSONObject sJson = getCommonParame();
            sJson.put("cnt", String.valueOf(start));
            sJson.put("suc", String.valueOf(success));
            sJson.put("netEr", String.valueOf(networkerror));
            sJson.put("tout", String.valueOf(networkTimeout));
            reportServer(getJsonToString("SEC", sJson));
        }
    }

    /**
     * 上报上传统计信息
     */
    private void reportUpload() throws JSONException {
        // Source 7: statuses 1 to 4 give row counts, while statuses 5 to 8 give filesize sums, not
        // counts.
        int source = 7;
        int start = this.getSourceByStatusCount(source, 1);
        int success = this.getSourceByStatusCount(source, 2);
        int networkerror = this.getSourceByStatusCount(source, 3);
        int networkTimeout = this.getSourceByStatusCount(source, 4);
        int actionAuto = this.getsum("filesize", source, 8);
        int actionBackUp = this.getsum("filesize", source, 6);
        int actionNormal = this.getsum("filesize", source, 5);
        int actionOpenwith = this.getsum("filesize", source, 7);
        if (start > 0
                || success > 0
                || networkerror > 0
                || networkTimeout > 0
                || actionAuto > 0
                || actionBackUp > 0
                || actionNormal > 0
                || actionOpenwith > 0) {
            JSONObject sJson = getCommonParame();
            sJson.put("st", String.valueOf(start));
            sJson.put("suc", String.valueOf(success));
            sJson.put("netEr", String.valueOf(networkerror));
            sJson.put("tout", String.valueOf(networkTimeout));
            // s1 is status 5, s2 status 6, s3 status 7 and s4 status 8; the variables are declared
            // in another order, so check the status number when changing one. For example, a
            // status 6 row with filesize 2048 adds 2048 to s2.
            sJson.put("s1", String.valueOf(actionNormal));
            sJson.put("s2", String.valueOf(actionBackUp));
            sJson.put("s3", String.valueOf(actionOpenwith));
            sJson.put("s4", String.valueOf(actionAuto));
            reportServer(getJsonToString("UPL", sJson));
        }
    }

    /**
     * 上报下载统计信息
     */
    private void reportDownload() throws JSONException {

        // Source 8, with the same four counts as the upload report and no size sums.
        int source = 8;
        int start = this.getSourceByStatusCount(source, 1);
        int success = this.getSourceByStatusCount(source, 2);
        int networkerror = this.getSourceByStatusCount(source, 3);
        int networkTimeout = this.getSourceByStatusCount(source, 4);
        if (start > 0
                || success > 0
                || networkerror > 0
                || networkTimeout > 0) {
            JSONObject sJson = getCommonParame();
            sJson.put("st", String.valueOf(start));
            sJson.put("suc", String.valueOf(success));
            sJson.put("netEr", String.valueOf(networkerror));
            sJson.put("tout", String.valueOf(networkTimeout));

            reportServer(getJsonToString("DL", sJson));
        }

    }

    /**
     * 上报上传速度协议统计
     */
    private void reportUploadRate() throws JSONException {

        // Source 9 rows are counted per status 1 to 6, and status n is sent under key ln.
        int source = 9;
        int l1 = this.getSourceByStatusCount(source, 1);
        int l2 = this.getSourceByStatusCount(source, 2);
        int l3 = this.getSourceByStatusCount(source, 3);
        int l4 = this.getSourceByStatusCount(source, 4);
        int l5 = this.getSourceByStatusCount(source, 5);
        int l6 = this.getSourceByStatusCount(source, 6);
        // Skipped when all six counts are zero.
        if (l1 > 0
                || l2 > 0
                || l3 > 0
                || l4 > 0
                || l5 > 0
                || l6 > 0) {
            JSONObject sJson = getCommonParame();
            sJson.put("l1", String.valueOf(l1));
            sJson.put("l2", String.valueOf(l2));
            sJson.put("l3", String.valueOf(l3));
            sJson.put("l4", String.valueOf(l4));
            sJson.put("l5", String.valueOf(l5));
            sJson.put("l6", String.valueOf(l6));
            reportServer(getJsonToString("UPS", sJson));

        }

    }

    /**
     * 上报下载速度协议统计
     */
    private void reportDownloadRate() throws JSONException {

        // Same as reportUploadRate, but for source 10 and the action key DLS.
        int source = 10;
        int l1 = this.getSourceByStatusCount(source, 1);
        int l2 = this.getSourceByStatusCount(source, 2);
        int l3 = this.getSourceByStatusCount(source, 3);
        int l4 = this.getSourceByStatusCount(source, 4);
        int l5 = this.getSourceByStatusCount(source, 5);
        int l6 = this.getSourceByStatusCount(source, 6);
        if (l1 > 0
                || l2 > 0
                || l3 > 0
                || l4 > 0
                || l5 > 0
                || l6 > 0) {
            JSONObject sJson = getCommonParame();
            sJson.put("l1", String.valueOf(l1));
            sJson.put("l2", String.valueOf(l2));
            sJson.put("l3", String.valueOf(l3));
            sJson.put("l4", String.valueOf(l4));
            sJson.put("l5", String.valueOf(l5));
            sJson.put("l6", String.valueOf(l6));
            reportServer(getJsonToString("DLS", sJson));

        }

    }

    /**
     * 上报网络接口
     */
    private void reportNetWork() {
        // Reads every source 4 row in ascending stime order and splits the rows by status into
        // four lists that go out in one call.
        String sNetworkSelection = "source=?";
        String[] sNetworkSelectionArgs = new String[]{String.valueOf(4)};
        Cursor sNetworkCursor = NorneVikApp.getInstance().getApplicationContext().getContentResolver().
                query(NornevikContent.StatisticesLog.CONTENT_URI,
                        NornevikContent.StatisticesLog.CONTENT_PROJECTION, sNetworkSelection, sNetworkSelectionArgs,
                        "stime");
        // A null cursor means no request is made.
        if (sNetworkCursor != null) {
            ArrayList<NornevikContent.StatisticesLog> sList3g = new ArrayList<NornevikContent.StatisticesLog>();
            ArrayList<NornevikContent.StatisticesLog> sList2g = new ArrayList<NornevikContent.StatisticesLog>();
            ArrayList<NornevikContent.StatisticesLog> sListwifi = new ArrayList<NornevikContent.StatisticesLog>();
            ArrayList<NornevikContent.StatisticesLog> sListbattery = new ArrayList<NornevikContent.StatisticesLog>();
            NornevikContent.StatisticesLog sStatisticesLog = null;
            // Status 1 goes to the list named 3g, 2 to 2g, 4 to wifi and 5 to battery; status 3 or
            // any other value is read but kept in no list.
            while (sNetworkCursor.moveToNext()) {
                sStatisticesLog = NornevikContent.getContent(sNetworkCursor, NornevikContent.StatisticesLog.class);
                // Rows that getContent cannot convert are skipped.
                if (sStatisticesLog != null) {
                    switch (sStatisticesLog.mStatus) {
                        case 1:
                            sList3g.add(sStatisticesLog);
                            break;
                        case 2:
                            sList2g.add(sStatisticesLog);
                            break;
                        case 4:
                            sListwifi.add(sStatisticesLog);
                            break;
                        case 5:
                            sListbattery.add(sStatisticesLog);
                            break;
                    }
                }
            }
            // Closed before the network call, so the cursor is not held open during the retries.
            sNetworkCursor.close();
            // sStatisticesLog holds the last converted row, so the call is made only when the
            // final row converted. With zero rows it stays null and nothing is sent. A non-null
            // value does not mean any list has entries: if every row has status 3, the lists are
            // sent empty.
            if (sStatisticesLog != null) {
                UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
                int sflag = 0;
                boolean success = false;
                // Up to three attempts: sflag goes 1, 2, 3, and the loop stops once
                // statisticsNetwork returns true or sflag reaches 3. An exception counts as a
                // failed attempt.
                do {
                    sflag++;
                    try {
                        // Lists are passed in the order 2g, 3g, wifi, battery, which differs from
                        // their status order.
                        success = NornevikClientHttpApi.getInstance().statisticsNetwork(sUserInfo.getUid(), sList2g, sList3g, sListwifi, sListbattery);
                    } catch (Exception e) {
                        Log.error(TAG, "sNetworkCursor", e);
                    }
                } while (sflag < 3 && !success);
            }
        }
    }

    /**
     * 上报交互东西
     */
    private void reportUIAction() throws JSONException {
        // Source 6 rows hold UI event codes in the status column. Each key below is the count for
        // one code, which means one count query per key, 83 in all.
        int source = 6;
        // Unlike the other count reports, this one is sent even when every count is zero.
        JSONObject sJson = getCommonParame();
        sJson.put("autotitle", String.valueOf(this.getSourceByStatusCount(source, 1001)));
        sJson.put("contactbackup", String.valueOf(this.getSourceByStatusCount(source, 1002)));
        sJson.put("contactrestore", String.valueOf(this.getSourceByStatusCount(source, 1003)));
        sJson.put("autobut", String.valueOf(this.getSourceByStatusCount(source, 1004)));
        sJson.put("kanlist", String.valueOf(this.getSourceByStatusCount(source, 1005)));
        sJson.put("dirclk", String.valueOf(this.getSourceByStatusCount(source, 1006)));
        sJson.put("diroperate", String.valueOf(this.getSourceByStatusCount(source, 1007)));
        sJson.put("dirshare", String.valueOf(this.getSourceByStatusCount(source, 1008)));
        sJson.put("dirrename", String.valueOf(this.getSourceByStatusCount(source, 1009)));
        // Codes 1010, 1016, 1019 and 1024 are never queried; the list steps over them.
        sJson.put("fileclk", String.valueOf(this.getSourceByStatusCount(source, 1011)));
        sJson.put("fileoperate", String.valueOf(this.getSourceByStatusCount(source, 1012)));
        sJson.put("fileemailshare", String.valueOf(this.getSourceByStatusCount(source, 1013)));
        sJson.put("filecollect", String.valueOf(this.getSourceByStatusCount(source, 1014)));
        sJson.put("filerename", String.valueOf(this.getSourceByStatusCount(source, 1015)));
        sJson.put("imgclk", String.valueOf(this.getSourceByStatusCount(source, 1017)));
        sJson.put("imgoperate", String.valueOf(this.getSourceByStatusCount(source, 1018)));
        sJson.put("imgshareweibo", String.valueOf(this.getSourceByStatusCount(source, 1020)));
        sJson.put("imgsharemail", String.valueOf(this.getSourceByStatusCount(source, 1021)));
        sJson.put("imgcollect", String.valueOf(this.getSourceByStatusCount(source, 1022)));
        sJson.put("imgrename", String.valueOf(this.getSourceByStatusCount(source, 1023)));
        sJson.put("collectcancel", String.valueOf(this.getSourceByStatusCount(source, 1025)));
        sJson.put("createphotot", String.valueOf(this.getSourceByStatusCount(source, 1026)));
        sJson.put("createvideo", String.valueOf(this.getSourceByStatusCount(source, 1027)));
        sJson.put("createcreatefolder", String.valueOf(this.getSourceByStatusCount(source,
                1028)));
        sJson.put("sortname", String.valueOf(this.getSourceByStatusCount(source, 1029)));
        sJson.put("sortsize", String.valueOf(this.getSourceByStatusCount(source, 1030)));
        sJson.put("sortmodify", String.valueOf(this.getSourceByStatusCount(source, 1031)));
        sJson.put("splitbarsearch", String.valueOf(this.getSourceByStatusCount(source, 1032)));
        sJson.put("splitbaredit", String.valueOf(this.getSourceByStatusCount(source, 1033)));
        sJson.put("splitbarcopy", String.valueOf(this.getSourceByStatusCount(source, 1034)));
        sJson.put("splitbarmove", String.valueOf(this.getSourceByStatusCount(source, 1035)));
        sJson.put("splitbardelete", String.valueOf(this.getSourceByStatusCount(source, 1036)));
        sJson.put("uplimg", String.valueOf(this.getSourceByStatusCount(source, 1037)));
        sJson.put("uplvideo", String.valueOf(this.getSourceByStatusCount(source, 1038)));
        sJson.put("uplaudio", String.valueOf(this.getSourceByStatusCount(source, 1039)));
        sJson.put("upldoc", String.valueOf(this.getSourceByStatusCount(source, 1040)));
        sJson.put("uplapk", String.valueOf(this.getSourceByStatusCount(source, 1041)));
        sJson.put("uplother", String.valueOf(this.getSourceByStatusCount(source, 1042)));
        sJson.put("upltask", String.valueOf(this.getSourceByStatusCount(source, 1043)));
        sJson.put("collect", String.valueOf(this.getSourceByStatusCount(source, 1044)));
        sJson.put("updateall", String.valueOf(this.getSourceByStatusCount(source, 1045)));
        sJson.put("setting", String.valueOf(this.getSourceByStatusCount(source, 1046)));
        sJson.put("setuserinfo", String.valueOf(this.getSourceByStatusCount(source, 1047)));
        sJson.put("setautoupload", String.valueOf(this.getSourceByStatusCount(source, 1048)));
        sJson.put("setfavorite", String.valueOf(this.getSourceByStatusCount(source, 1049)));
        sJson.put("setaddspace", String.valueOf(this.getSourceByStatusCount(source, 1050)));
        sJson.put("setabout", String.valueOf(this.getSourceByStatusCount(source, 1051)));
        sJson.put("msgbox", String.valueOf(this.getSourceByStatusCount(source, 1052)));
        sJson.put("msgopen", String.valueOf(this.getSourceByStatusCount(source, 1053)));
        sJson.put("msgdel", String.valueOf(this.getSourceByStatusCount(source, 1054)));
        sJson.put("account", String.valueOf(this.getSourceByStatusCount(source, 1055)));
        sJson.put("logout", String.valueOf(this.getSourceByStatusCount(source, 1056)));

        sJson.put("upload", String.valueOf(this.getSourceByStatusCount(source, 1057)));
        sJson.put("uplimg_but", String.valueOf(this.getSourceByStatusCount(source, 1058)));
        sJson.put("uplvideo_but", String.valueOf(this.getSourceByStatusCount(source, 1059)));
        sJson.put("uplaudio_but", String.valueOf(this.getSourceByStatusCount(source, 1060)));
        sJson.put("upldoc_but", String.valueOf(this.getSourceByStatusCount(source, 1061)));
        sJson.put("uplapk_but", String.valueOf(this.getSourceByStatusCount(source, 1062)));
        sJson.put("uplother_but", String.valueOf(this.getSourceByStatusCount(source, 1063)));

        sJson.put("list_favorites_add", String.valueOf(this.getSourceByStatusCount(source, 1064)));
        sJson.put("favorites_add", String.valueOf(this.getSourceByStatusCount(source, 1065)));
        sJson.put("favorites_add_but", String.valueOf(this.getSourceByStatusCount(source, 1066)));
        sJson.put("favorites_add_but_count", String.valueOf(this.getSourceByStatusCount(source, 1067)));
        sJson.put("list_long_dir", String.valueOf(this.getSourceByStatusCount(source, 1068)));
        // Keys do not follow code order: list_long_other reads 1070 and list_long_pic reads 1069,
        // and the vip keys take 1071 to 1076 out of order.
        sJson.put("list_long_other", String.valueOf(this.getSourceByStatusCount(source, 1070)));
        sJson.put("list_long_pic", String.valueOf(this.getSourceByStatusCount(source, 1069)));
        sJson.put("vip_but_buy", String.valueOf(this.getSourceByStatusCount(source, 1074)));
        sJson.put("vip_but_pay", String.valueOf(this.getSourceByStatusCount(source, 1075)));
        sJson.put("vip_but_prerogative", String.valueOf(this.getSourceByStatusCount(source, 1072)));
        sJson.put("vip_but_product", String.valueOf(this.getSourceByStatusCount(source, 1073)));
        sJson.put("vip_userinfo", String.valueOf(this.getSourceByStatusCount(source, 1071)));
        sJson.put("vip_but_buy_error", String.valueOf(this.getSourceByStatusCount(source, 1076)));

        // Codes 1077 to 1080 are not queried; this group covers 1081 to 1091.
        sJson.put("autoupload_setting_but_autoupload", String.valueOf(this.getSourceByStatusCount(source, 1081)));
        sJson.put("photo_stream_but_autoupload", String.valueOf(this.getSourceByStatusCount(source, 1082)));
        sJson.put("photo_stream_but_pic_tab", String.valueOf(this.getSourceByStatusCount(source, 1083)));
        sJson.put("photo_stream_but_album_tab", String.valueOf(this.getSourceByStatusCount(source, 1084)));
        sJson.put("photo_stream_gridview_clk_pic", String.valueOf(this.getSourceByStatusCount(source, 1085)));
        sJson.put("photo_stream_but_create_new_album", String.valueOf(this.getSourceByStatusCount(source, 1086)));
        sJson.put("photo_stream_but_add_pic_to_album", String.valueOf(this.getSourceByStatusCount(source, 1087)));
        sJson.put("photo_stream_but_del_pic", String.valueOf(this.getSourceByStatusCount(source, 1088)));
        sJson.put("photo_stream_but_del_album", String.valueOf(this.getSourceByStatusCount(source, 1089)));
        sJson.put("photo_stream_gridview_clk_album", String.valueOf(this.getSourceByStatusCount(source, 1090)));
        sJson.put("photo_stream_but_rename_album", String.valueOf(this.getSourceByStatusCount(source, 1091)));
        // All counts go under CLK in a single request.
        reportServer(getJsonToString("CLK", sJson));
    }

    /**
     * 上报协议错误
     */
    private void reportProtocolError() {
        // The selection string appends a group by on fileext, so each cursor row holds one fileext
        // value of source 13 rows and its row count.
        Cursor errorNumberCur = NorneVikApp.getInstance().getApplicationContext().getContentResolver().
                query(NornevikContent.StatisticesLog.CONTENT_URI,
                        new String[]{"fileext", "count(fileext)"}, "source=13 group by fileext", null, null);
        if (errorNumberCur != null) {
            HashMap<String, String> sErrorNumberMap = new HashMap<String, String>();
            while (errorNumberCur.moveToNext()) {
                // Both columns are read as strings, so counts reach the server as text such as
                // "3". Grouping makes the keys distinct, so no put overwrites another.
                sErrorNumberMap.put(errorNumberCur.getString(0), errorNumberCur.getString(1));
            }
            errorNumberCur.close();
            // An empty map means there were no source 13 rows, and no request is made.
            if (sErrorNumberMap.size() > 0) {
                UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
                int sflag = 0;
                boolean success = false;
                do {
                    sflag++;
                    try {
                        // Same three-attempt loop as the network report; exceptions are logged and
                        // count as failures.
                        success = NornevikClientHttpApi.getInstance().statisticsError(sUserInfo.getUid(), sErrorNumberMap);
                    } catch (Exception e) {
                        Log.error(TAG, "statisticsError", e);
                    }
                } while (sflag < 3 && !success);
            }
        }
    }

    /**
     * 返回公共参数类型
     */
    private JSONObject getCommonParame() throws JSONException {
        // Common fields for every JSON report: today's date as yyyy-MM-dd from the device clock,
        // the id from Common.getIMEI, device model, channel, app version name, user uid and
        // Android release. getUid is called directly on the user info, so a null user info throws
        // here, and that ends the whole run in reportStatistices.
        UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        JSONObject sJson = new JSONObject();
        sJson.put("dt", Common.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        sJson.put("ID", Common.getIMEI(NorneVikApp.getInstance().getApplicationContext()));
        sJson.put("ptype", Build.MODEL);
        sJson.put("cid", Common.getChannelNoNornevik());
        sJson.put("ver", Common.getSoftwareVersionName(NorneVikApp.getInstance().getApplicationContext()));
        sJson.put("uid", sUserInfo.getUid());
        sJson.put("os", Build.VERSION.RELEASE);
        return sJson;
    }

    /**
     * Wraps a payload under its action key: action UPL with {"st":"2"} becomes the string
     * {"UPL":{"st":"2"}}, which is what reportServer sends.
     */
    private String getJsonToString(String action, JSONObject pJson) throws JSONException {
        JSONObject sJson = new JSONObject();
        sJson.put(action, pJson);
        return sJson.toString();
    }

    /**
     * Counts StatisticesLog rows with the given source and status, both passed as selection
     * arguments. For example, (7, 2) counts rows where source=7 and status=2.
     */
    private int getSourceByStatusCount(int source, int status) {
        String sSelection = "source=? and status=?";
        return NornevikContent.count(NorneVikApp.getInstance().getApplicationContext(), NornevikContent.StatisticesLog.CONTENT_URI, sSelection, new String[]{String.valueOf(source),
                String.valueOf(status)});
    }

    /**
     * Sums one column over rows with the given source and status and returns the sum as an int.
     * The column name is put into the projection as sum(column), so it must be a real column name.
     * Returns 0 when the cursor is null or has no row.
     */
    private int getsum(String columns, int source, int status) {
        int sResult = 0;
        String sSelection = "source=? and status=?";
        Cursor scursor = NorneVikApp.getInstance().getApplicationContext().getContentResolver().query(NornevikContent.StatisticesLog.CONTENT_URI, new String[]{"sum(" + columns + ")"},
                sSelection, new String[]{String.valueOf(source), String.valueOf(status)}, null);
        if (scursor != null) {
            if (scursor.moveToNext()) {
                sResult = scursor.getInt(0);
            }
            scursor.close();
        }
        return sResult;
    }

    /**
     * Posts one report string, trying at most three times: true from statisticsReport stops the
     * loop, while false or an exception retries until three attempts are made. For example, fail,
     * fail, succeed makes three calls and returns true. There is no delay between attempts.
     */
    private boolean reportServer(String pdata) {
        int sflag = 0;
        boolean success = false;
        do {
            sflag++;
            try {
                success = NornevikClientHttpApi.getInstance().statisticsReport(pdata);
            } catch (Exception e) {
                Log.error(TAG, "reportServer", e);
            }
        } while (sflag < 3 && !success);
        return success;
    }
}
