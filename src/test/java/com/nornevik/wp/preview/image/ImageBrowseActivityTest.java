/*
 * Opens the image viewer for a file path, recreates it as a configuration change would, and counts
 * the fragments held in its viewer container afterwards. Exactly one must be found, so recreation
 * must not leave a restored fragment and a newly added one side by side.
 */
package com.nornevik.wp.preview.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The picture viewer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImageBrowseActivityTest {

    @Test
    public void rotatingKeepsOneViewer() throws Exception {
        Device.sendStickyBattery();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class);
        intent.putExtra("path", "/");
        intent.putExtra("src", ImageBrowseActivity.Src.FILE);
        ActivityController<ImageBrowseActivity> controller = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity with its saved state, so any fragment the
        // first instance added is restored by the fragment manager.
        controller.recreate();
        // Idling the main looper runs the fragment transactions posted during recreation before
        // the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int viewers = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // The fragment manager's list can hold null slots, so those are skipped along with
            // fragments in other containers.
            if (fragment != null && fragment.getId() == R.id.fragment_container) {
                viewers++;
            }
        }
        assertEquals(1, viewers);
    }
}
