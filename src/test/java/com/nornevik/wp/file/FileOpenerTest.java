package com.nornevik.wp.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.nornevik.wp.host.Device;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A downloaded file opens in a viewer chosen by the file's type; a partial one does not open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileOpenerTest {

    private Application mApp;

    @Before
    public void startApp() throws Exception {
        // Runs before the application is first fetched, which under lazy loading is the point
        // where the application object gets created.
        Device.sendStickyBattery();
        mApp = RuntimeEnvironment.getApplication();
        // A PDF viewer is installed on the device.
        ComponentName sViewer = new ComponentName("org.example.pdf", "org.example.pdf.View");
        // The activity alone is not enough: the filter below is what makes a VIEW intent for
        // application/pdf match it.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(sViewer);
        IntentFilter sFilter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity carry the default category, so a filter without
        // it would never match.
        sFilter.addCategory(Intent.CATEGORY_DEFAULT);
        sFilter.addDataType("application/pdf");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(sViewer, sFilter);
    }

    /**
     * Only the length matters here; the content is all zero bytes, e.g. size 4 gives a four-byte
     * file.
     */
    private File write(String name, int size) throws Exception {
        File sFile = new File(mApp.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(sFile);
        out.write(new byte[size]);
        out.close();
        return sFile;
    }

    @Test
    public void downloadedFileOpensWithViewIntentOfItsType() throws Exception {
        File sPdf = write("report.pdf", 10);
        // The expected size equals the 10 bytes just written, so this is the case of a finished
        // download.
        FileOpener.openFile(sPdf.getPath(), 10);
        Intent sStarted = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sStarted.getAction());
        assertEquals("application/pdf", sStarted.getType());
        assertTrue(sStarted.getData().getPath().endsWith("report.pdf"));
    }

    @Test
    public void fileOfWrongSizeIsNotOpened() throws Exception {
        File sPart = write("part.pdf", 4);
        // Only 4 of the expected 10 bytes are present, so no activity may be started and the
        // shadow queue stays empty.
        FileOpener.openFile(sPart.getPath(), 10);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
