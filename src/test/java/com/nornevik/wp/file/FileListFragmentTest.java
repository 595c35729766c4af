package com.nornevik.wp.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The files tab shows the folder the server lists, folders first, and opens a folder on tap. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalJsonServer.start();
    }

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsServerListingAndEntersFolder() throws Exception {
        // Names are Base64 ("a.txt", "docs"); slots: name, type, -, -, gcid, size, mtime, share, host, -, django id.
        LocalJsonServer.REPLIES.put("/handset1", "{\"ERRNO\":0,\"DATA\":{\"acInfo\":{\"total\":\"100\",\"used\":\"5\"},"
                + "\"modiTime\":\"77\",\"fList\":[[\"YS50eHQ=\",\"0\",\"\",\"\",\"g1\",\"5\",\"1000\",\"\",\"\",\"\",\"d1\"],"
                + "[\"ZG9jcw==\",\"1\",\"\",\"\",\"\",\"0\",\"0\",\"\",\"\",\"\",\"\"]]}}");
        SherlockFragmentActivity sHost = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        final FileListFragment sFragment = new FileListFragment();
        sHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sFragment).commit();
        sHost.getSupportFragmentManager().executePendingTransactions();
        final ListView sList = (ListView) sFragment.getView().findViewById(R.id.lv_kanboxlist);
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sList.getAdapter().getCount() == 2;
            }
        });
        sList.measure(0, 0);
        sList.layout(0, 0, 480, 800);
        assertEquals("docs", name(sList, 0));
        assertEquals("a.txt", name(sList, 1));

        sList.performItemClick(sList.getAdapter().getView(0, null, sList), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/docs", sFragment.getCurrentPath());
        assertTrue(sFragment.onBackPressed());
        assertEquals(FileListFragment.ROOT_PATH, sFragment.getCurrentPath());
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_file_name)).getText().toString();
    }
}
