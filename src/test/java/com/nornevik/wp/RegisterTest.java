/*
 * Checks e-mail registration end to end against a NornevikServer that SignedIn.appWithServer
 * starts and points the app at. The test fills in the form, taps register, and confirms the dialog
 * that follows. It then waits for the next started activity, which must be Backup, and checks that
 * the stored user is logged in under the new address. After each test the server is stopped and
 * its URL property cleared.
 */
package com.nornevik.wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.backup.Backup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Registering by e-mail creates the account on the server and logs in with it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterTest {
    private NornevikServer mServer;

    @Before
    public void startApp() throws Exception {
        mServer = SignedIn.appWithServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Cleared so that later tests do not reach the stopped server.
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.reg_mail)).setText("new@example.com");
        ((EditText) register.findViewById(R.id.reg_pwd)).setText("secret12");
        // The click alone does not move on: the dialog it shows must be confirmed with its
        // positive button before the next screen is awaited.
        register.findViewById(R.id.btn_reg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the started activity instead of reading it at once, because registering and
        // logging in go through the server.
        Intent next = SignedIn.nextStarted(register, 500);
        assertEquals(Backup.class.getName(), next.getComponent().getClassName());
        assertTrue(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin());
        // The stored login name must be the address just registered, not one left from an earlier
        // sign-in.
        assertEquals("new@example.com", NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getloginName());
    }
}
