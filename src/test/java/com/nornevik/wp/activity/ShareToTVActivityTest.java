/*
 * Checks that actionShareToTV, called from a host activity, opens ShareToTVActivity for a result
 * with the request code AddNewTVActivity.ACTION_SHARE_TO_TV.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.wp.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/** The album screen opens the TV picker for its result, the TV the album is then shared to. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareToTVActivityTest {

    @Test
    public void albumScreenAsksTheTvPickerForItsResult() throws Exception {
        Device.sendStickyBattery();
        // A plain SherlockFragmentActivity stands as the album screen, which is the only type of
        // host the call needs.
        SherlockFragmentActivity album = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        ShareToTVActivity.actionShareToTV(album, "7", "0", "");
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(ShareToTVActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The host later matches the returned TV by this request code.
        assertEquals(AddNewTVActivity.ACTION_SHARE_TO_TV, pick.requestCode);
    }
}
