/*
 * Drives MainActivity, the home screen, under a locally signed-in user. The first test checks the
 * sliding menu and the files list fragments and how the menu and back keys toggle the menu. The
 * others check that the print-and-share guide's OK result shows the pictures fragment, that the
 * home screen binds the app service again after a sign-out unbound it, and that an upload finished
 * while the screen was paused leaves the task map when the screen resumes.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.activity.fragment.NornevikSlidingMenuFragement;
import com.nornevik.wp.file.FileListFragment;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.service.NornevikBindService;
import com.nornevik.wp.service.NornevikService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The home screen: sliding menu plus the files list; menu key opens the menu, back closes it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Before
    public void loggedIn() throws Exception {
        // Runs before the application is created, the same order as in the other activity tests.
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        SignedIn.locally();
    }

    @Test
    public void shellWithFilesAndMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(), MainActivity.TAB_FILE_MAIN, 0))
                .setup().get();
        // Fragment transactions are posted to the main looper, so it is idled before the fragments
        // are looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("slidingmenu") instanceof NornevikSlidingMenuFragement);
        assertTrue(fm.findFragmentByTag(NornevikSlidingMenuFragement.SLIDING_MENU_ITEM_KANBOXLIST) instanceof FileListFragment);

        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());
    }

    /** The home screen starts the print-and-share guide; its "try now" shows the photo stream. */
    @Test
    public void printAndShareGuideTryNowShowsThePhotoStream() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(), MainActivity.TAB_FILE_MAIN, 0))
                .setup().get();
        // The home screen opens the guide for a result as part of setup.
        Intent guide = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PrintAndShareGuide.class.getName(), guide.getComponent().getClassName());
        // The guide intent itself is handed back as the result data, together with RESULT_OK.
        shadowOf(main).receiveResult(guide, Activity.RESULT_OK, guide);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(NornevikSlidingMenuFragement.SLIDING_MENU_ITEM_PICTUREMAIN).isVisible());
    }

    /** A sign-out unbinds the app service (uploads and backup need it); the signed-in home binds it again. */
    @Test
    public void homeBindsTheAppServiceASignOutUnbound() {
        Application app = RuntimeEnvironment.getApplication();
        NornevikService service = Robolectric.buildService(NornevikService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NornevikService.class), service.onBind(new Intent()));
        // The unbind first puts the app in the state a sign-out leaves behind.
        NornevikBindService.getInstance().unBindService();

        Robolectric.buildActivity(MainActivity.class, MainActivity.newInstanceWithTab(app, MainActivity.TAB_FILE_MAIN, 0)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that the home screen's bind reached this very service instance.
        assertSame(service, NornevikServiceManager.getInstance().getNornevikService());
        // The unbind again keeps the binding from leaking into later tests.
        NornevikBindService.getInstance().unBindService();
    }

    /** An upload that finished while another screen was on top is no longer shown as uploading when the home screen resumes. */
    @Test
    public void uploadFinishedMeanwhileLeavesTheTaskMapOnResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NornevikContent.Task task = new NornevikContent.Task();
        task.taskType = NornevikContent.Task.TYPE_UPLOAD;
        task.state = NornevikContent.Task.STATE_WAIT;
        task.fileName = "report.txt";
        task.serverPath = "/report.txt";
        Uri row = app.getContentResolver().insert(NornevikContent.Task.CONTENT_URI, task.toContentValues());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(app, MainActivity.TAB_FILE_MAIN, 0)).setup();
        // The task map fills off the main thread, so the loop polls for up to 100 × 20 ms, that is
        // 2 s.
        for (int i = 0; i < 100 && !home.get().getTaskMap().containsKey("/report.txt"); i++) {
            Thread.sleep(20);
        }
        assertTrue(home.get().getTaskMap().containsKey("/report.txt"));

        // Pausing first means the state change below happens while another screen would be on top.
        home.pause();
        ContentValues done = new ContentValues();
        // "tstate" is the task-state column, and the update marks the upload as finished.
        done.put("tstate", NornevikContent.Task.STATE_FINISH);
        app.getContentResolver().update(row, done, null, null);
        home.resume();
        // The same 2 s poll, this time waiting for the entry to go.
        for (int i = 0; i < 100 && home.get().getTaskMap().containsKey("/report.txt"); i++) {
            Thread.sleep(20);
        }
        assertFalse(home.get().getTaskMap().containsKey("/report.txt"));
    }
}
