/*
 * Robolectric tests of the name dialogs shown on a bare fragment activity. A shared helper shows a
 * dialog fragment, types a name into its input field and presses the positive button, and the
 * callbacks write what they receive into a small array that the assertions then read. One test
 * also recreates the activity to check that the new-folder dialog comes back with its title.
 */
package com.nornevik.wp.activity.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The name dialogs hand the typed name to their callback, and rename refuses bad names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NameDialogsTest {

    /**
     * The activity that hosts the dialogs; a new one is built before each test.
     */
    private FragmentActivity host;
    /**
     * Filled by the callbacks: slot 0 takes the pressed button, slot 1 the name and slot 2 the
     * action. JUnit makes a new test instance for each test, so every test starts with all three
     * slots null.
     */
    private final String[] got = new String[3];

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Shows the fragment, types the name and presses the positive button, then returns the dialog.
     */
    private Dialog show(DialogFragment fragment, String name) {
        fragment.show(host.getSupportFragmentManager(), "dialog");
        // Without running the pending transaction, the fragment has no dialog yet and getDialog
        // would return null.
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();
        // The two dialog classes use different ids for their input field, so the id is chosen by
        // the fragment's type.
        EditText input = (EditText) dialog.findViewById(
                fragment instanceof EditTextDialog ? R.id.et_content : R.id.et_dialog_fileOperation_input);
        input.setText(name);
        dialog.findViewById(R.id.button1).performClick();
        return dialog;
    }

    @Test
    public void newFolderNameReachesTheCallbackTrimmed() {
        // The typed name has spaces around it, and the callback must get it without them.
        show(EditTextDialog.newInstance("New folder", "Folder name", "mkdir", null,
                new EditTextDialog.CallBack() {
                    @Override
                    public void onEditTextDialogCallBack(DialogInterface d, int which, String data, String action) {
                        // The button code is stored as text so that it fits the shared string
                        // array.
                        got[0] = String.valueOf(which);
                        got[1] = data;
                        got[2] = action;
                    }
                }), "  Holiday 2026 ");
        assertEquals(String.valueOf(DialogInterface.BUTTON_POSITIVE), got[0]);
        assertEquals("Holiday 2026", got[1]);
        assertEquals("mkdir", got[2]);
    }

    /** Turned with the device, the new-folder dialog keeps its title. */
    @Test
    public void newFolderDialogKeepsItsTitleWhenRecreated() {
        // A separate activity whose controller can recreate it, as a screen rotation does.
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class).setup();
        EditTextDialog.newInstance("New folder", "Folder name", "mkdir", null)
                .show(turned.get().getSupportFragmentManager(), "dialog");
        turned.get().getSupportFragmentManager().executePendingTransactions();
        // Recreating destroys the activity and builds a new one, whose fragment manager restores
        // the dialog under the same tag.
        turned.recreate();
        DialogFragment again = (DialogFragment) turned.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("New folder", ((TextView) again.getDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    /**
     * Every call builds a new rename dialog for the same current name, and its callback writes
     * only slot 1.
     */
    private RenameDialogFragment rename() {
        return RenameDialogFragment.newInstance("Rename", null, null, "report.txt", false, null,
                new RenameDialogFragment.Callback() {
                    @Override
                    public void onRenameDialogClick(DialogInterface d, int which, String newName) {
                        got[1] = newName;
                    }
                });
    }

    @Test
    public void renameRefusesADotEndingOrUnchangedName() {
        // A name ending in a dot must not reach the callback, so slot 1 stays null.
        show(rename(), "summary.");
        assertNull(got[1]);
        // Slot 1 is still null only if neither of the first two dialogs called back, so a null
        // here also covers the first refusal.
        show(rename(), "report.txt");
        assertNull(got[1]);
        // A changed name without a trailing dot is the only one of the three that reaches the
        // callback.
        show(rename(), "summary.txt");
        assertEquals("summary.txt", got[1]);
    }
}
