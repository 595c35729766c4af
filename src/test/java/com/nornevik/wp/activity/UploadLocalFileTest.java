package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.file.FileListFragment;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.service.NornevikBindService;
import com.nornevik.wp.service.NornevikService;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** Upload a local file from the SD card browser: the server gets it, the files list and the upload list show it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadLocalFileTest {

    @Test
    public void uploadedFileShowsInTheFilesListAndTheUploadList() throws Exception {
        NornevikServer sServer = new NornevikServer().start(0);
        System.setProperty(ConfigManager.PROP_SERVER_URL, sServer.baseUrl());
        System.setProperty("django.host", sServer.hostAndPort());
        Device.sendStickyBattery();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application sApp = RuntimeEnvironment.getApplication();
        SignedIn.as(sServer, "up@example.com");
        // the app's own login reply carries the upload host the uploader needs
        NornevikClientHttpApi.getInstance().login("up@example.com", String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("secret12".getBytes(StandardCharsets.UTF_8)))), "1.0");
        try {
            // Robolectric's WifiLock has no binder, so its toString (logged on the first acquire)
            // throws; taking the lock here first keeps the upload thread off that line.
            NornevikAppRuntime.getInstance().acquireWiFiLock();
        } catch (NullPointerException robolectricWifiLock) {
            // held by now
        }
        NornevikService sService = Robolectric.buildService(NornevikService.class).create().get();
        shadowOf(sApp).setComponentNameAndServiceForBindService(
                new ComponentName(sApp, NornevikService.class), sService.onBind(new Intent()));
        NornevikBindService.getInstance().bindService();
        shadowOf(Looper.getMainLooper()).idle();

        SherlockFragmentActivity sHost = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        File sCard = sApp.getExternalFilesDir(null);
        Files.write(new File(sCard, "up.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        final UploadLocalSdcardFile sBrowser = Robolectric.buildActivity(UploadLocalSdcardFile.class,
                UploadLocalSdcardFile.actionUploadLocalSdcardFile(sHost, sCard.getPath(), "/")).setup().get();
        final ListView sLocal = (ListView) sBrowser.findViewById(R.id.file_local_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sLocal.getAdapter().getCount() == 1;
            }
        });
        sLocal.performItemClick(sLocal.getAdapter().getView(0, null, sLocal), 0, 0);
        sBrowser.findViewById(R.id.rela_upload).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sBrowser.isFinishing();
            }
        });
        assertEquals(1, shadowOf(sBrowser).getResultIntent().getIntExtra(UploadLocalSdcardFile.RESULT_SELECTED_FILE_COUNT, 0));

        final FileListFragment sFiles = new FileListFragment();
        sHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sFiles).commit();
        sHost.getSupportFragmentManager().executePendingTransactions();
        final ListView sCloud = (ListView) sFiles.getView().findViewById(R.id.lv_kanboxlist);
        final long[] sNextRefresh = {0};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (shows(sCloud, R.id.tv_file_name, "up.txt")) {
                    return true;
                }
                if (System.currentTimeMillis() > sNextRefresh[0]) {
                    sNextRefresh[0] = System.currentTimeMillis() + 1000;
                    sFiles.refresh();
                }
                return false;
            }
        });

        sFiles.onOptionsItemSelected(new ActionMenuItem(sHost, 0, R.id.menu_kanboxlist_uploadtask, 0, 0, ""));
        Intent sNext = shadowOf(sHost).getNextStartedActivity();
        assertEquals(UploadTask.class.getName(), sNext.getComponent().getClassName());
        UploadTask sTransfers = Robolectric.buildActivity(UploadTask.class, sNext).setup().get();
        final ListView sUploads = (ListView) sTransfers.findViewById(R.id.uploadtask_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(sUploads, R.id.file_name, "up.txt");
            }
        });
        NornevikBindService.getInstance().unBindService();
        sServer.stop();
    }

    private static boolean shows(ListView list, int nameId, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View sName = list.getAdapter().getView(i, null, list).findViewById(nameId);
            if (sName instanceof TextView && name.equals(((TextView) sName).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done holds; generous, as four test JVMs may share the CPU. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long sEnd = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < sEnd);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
