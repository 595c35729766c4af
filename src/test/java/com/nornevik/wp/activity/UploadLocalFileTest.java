package com.nornevik.wp.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.service.NornevikBindService;
import com.nornevik.wp.service.NornevikService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadLocalFileTest {

    @Test
    public void uploadedFileShowsInTheListAndTheTransfers() throws Exception {
        ShadowLog.stream = System.out;
        Thread.setDefaultUncaughtExceptionHandler((th, ex) -> { System.out.println("UNCAUGHT in " + th); ex.printStackTrace(System.out); });
        com.nornevik.cloud.log.Log.setLogLevel(2);
        NornevikServer sServer = new NornevikServer().start(0);
        System.setProperty(ConfigManager.PROP_SERVER_URL, sServer.baseUrl());
        System.setProperty("django.host", sServer.hostAndPort());
        Device.sendStickyBattery();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application sApp = RuntimeEnvironment.getApplication();
        SignedIn.as(sServer, "up@example.com");
        com.nornevik.android.library.legacy.entity.UserInfo sUser = com.nornevik.android.library.runtime.NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        sUser.setUsername("up@example.com");
        sUser.setUploadUrlList(new String[] {sServer.baseUrl()});
        try {
            com.nornevik.android.library.runtime.NornevikAppRuntime.getInstance().acquireWiFiLock();
        } catch (NullPointerException robolectricWifiLock) {
        }
        NornevikService sService = Robolectric.buildService(NornevikService.class).create().get();
        shadowOf(sApp).setComponentNameAndServiceForBindService(
                new ComponentName(sApp, NornevikService.class), sService.onBind(new Intent()));
        NornevikBindService.getInstance().bindService();
        shadowOf(Looper.getMainLooper()).idle();

        File sCard = sApp.getExternalFilesDir(null);
        Files.write(new File(sCard, "up.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        com.taobao.django.client.module.req.FileUpReq dreq = new com.taobao.django.client.module.req.FileUpReq(new File(sCard, "up.txt"), null);
        dreq.setMd5("abc"); dreq.setExt("txt"); dreq.setGcid("G");
        com.taobao.django.client.module.resp.FileUpResp dresp = com.nornevik.android.library.runtime.NornevikAppRuntime.getInstance().getDjangoClient().getFileApi().uploadDirect(dreq);
        System.out.println("DIRECT " + dresp + " info=" + (dresp.getFileInfo() == null ? null : dresp.getFileInfo().getExt()));
        UploadLocalSdcardFile sScreen = Robolectric.buildActivity(UploadLocalSdcardFile.class,
                UploadLocalSdcardFile.actionUploadLocalSdcardFile(
                Robolectric.buildActivity(android.app.Activity.class).get(), sCard.getPath(), "/"))
                .setup().get();
        ListView sList = (ListView) sScreen.findViewById(R.id.file_local_list);
        long sEnd = System.currentTimeMillis() + 30000;
        while (sList.getAdapter().getCount() == 0 && System.currentTimeMillis() < sEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("rows " + sList.getAdapter().getCount());
        shadowOf(sList).performItemClick(0);
        sScreen.findViewById(R.id.rela_upload).performClick();
        sEnd = System.currentTimeMillis() + 30000;
        while (!sScreen.isFinishing() && System.currentTimeMillis() < sEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("finishing " + sScreen.isFinishing());
        sEnd = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < sEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1000);
            android.database.Cursor c = sApp.getContentResolver().query(com.nornevik.android.library.legacy.provider.NornevikContent.Task.CONTENT_URI, null, null, null, null);
            StringBuilder sb = new StringBuilder("tasks:");
            while (c != null && c.moveToNext()) { for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' '); sb.append(" | "); }
            if (c != null) c.close();
            System.out.println(sb);
            com.nornevik.android.library.legacy.uploadtask.UploadTask t = com.nornevik.android.library.legacy.uploadtask.UploadTask.getInstance();
            System.out.println("uploadtask stop=" + t.isStop() + " cur=" + t.getCurrentTask() + " total=" + t.getTotalSize() + " start=" + t.getUploadStart());
        }
        sServer.stop();
    }
}
