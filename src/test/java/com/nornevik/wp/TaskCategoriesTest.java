/*
 * Checks that TaskCategories receives files shared from other apps. The first test asks the
 * package manager which activities resolve single and multiple send intents, and expects
 * TaskCategories among them for an image type and a PDF type. The second test builds the screen
 * with one shared content URI and expects its tab host on the tab at index 1, the second tab.
 */
package com.nornevik.wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.nornevik.wp.host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Files shared from other apps, one or several, are offered to the transfer screen for upload. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TaskCategoriesTest {

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
    }

    @Test
    public void sharedFilesAreReceivedByTaskCategories() {
        assertTrue(receivers(new Intent(Intent.ACTION_SEND).setType("image/jpeg")).contains(TaskCategories.class.getName()));
        assertTrue(receivers(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")).contains(TaskCategories.class.getName()));
    }

    @Test
    public void fileSharedFromTheMediaFilesTableOpensTheUploadTab() {
        Intent sShare = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/5"));
        // setup runs create, start and resume in turn, so the tab read below is the one the screen
        // settles on after handling the intent.
        TaskCategories sTasks = Robolectric.buildActivity(TaskCategories.class, sShare).setup().get();
        // Index 1 is the second tab; getCurrentTab counts from 0.
        assertEquals(1, sTasks.getTabHost().getCurrentTab());
    }

    private static List<String> receivers(Intent intent) {
        List<String> sNames = new ArrayList<String>();
        // Passes flags 0 and collects the class name of every matching activity. A match from any
        // package would appear in the list, and contains checks only for the name.
        for (ResolveInfo sInfo : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            sNames.add(sInfo.activityInfo.name);
        }
        return sNames;
    }
}
