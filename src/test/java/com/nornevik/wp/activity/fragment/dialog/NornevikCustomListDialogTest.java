/*
 * One Robolectric test shows the list dialog with two share choices on a fragment activity,
 * recreates the activity as a rotation does, and checks that the restored dialog, found by the
 * same tag, still lists both choices.
 */
package com.nornevik.wp.activity.fragment.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The album's share choices stay on screen when the device is turned. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NornevikCustomListDialogTest {

    @Test
    public void shareChoicesSurviveRecreation() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        // The controller is kept so the activity can be recreated after the dialog shows.
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class).setup();
        NornevikCustomListDialog.newInstance("Share", new ArrayList<String>(Arrays.asList("Copy link", "Cancel")))
                .show(turned.get().getSupportFragmentManager(), "outsideshare");
        // The pending show must run before recreation, or there would be no fragment to restore.
        turned.get().getSupportFragmentManager().executePendingTransactions();
        turned.recreate();
        DialogFragment again = (DialogFragment) turned.get().getSupportFragmentManager().findFragmentByTag("outsideshare");
        // The restored dialog's list must hold both choices, so the list is kept across
        // recreation.
        assertEquals(2, ((ListView) again.getDialog().findViewById(R.id.listview)).getAdapter().getCount());
    }
}
