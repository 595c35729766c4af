/*
 * Drives the Welcome screen and its follow-up screens against a stub account server. The tests
 * cover the intro pager and the login panel, the intro picture, e-mail registration with a taken
 * and then a new address, phone registration with the SMS code the server prints to stdout, and
 * sign-up through the web page's JavaScript bridge. Each registration path must end by starting
 * AutoUploadSetting, and several tests then tear the screens down and check that the user is still
 * signed in. The controllers are paused or destroyed at the end of a test so that late server
 * answers don't reach a screen that is gone.
 */
package com.nornevik.wp.activity.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.AutoUploadSetting;
import com.nornevik.wp.activity.PhoneRegisterCheck;
import com.nornevik.wp.activity.RegisterWebAcitivty;
import com.nornevik.wp.activity.SignedIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen starts on the intro and opens its login panel; its register panel registers by e-mail, its Sign up page by token. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WelcomeTest {
    /**
     * Reassigned before each test, so every test talks to a fresh server from
     * appWithServerForClass.
     */
    private static NornevikServer sServer;

    @Before
    public void startApp() throws Exception {
        sServer = SignedIn.appWithServerForClass();
    }

    @Test
    public void introThenLoginPanel() {
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        Welcome welcome = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The intro pager holds five pages, and the home page is shown while the login panel stays
        // hidden.
        assertEquals(5, ((ViewPager) welcome.findViewById(R.id.vPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_home_page).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_login).getVisibility());

        welcome.findViewById(R.id.welcome_btn_login).performClick();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_login).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_register).getVisibility());
        controller.pause(); // no longer listening to the controller's sign-in and register answers
    }

    /** The intro's first page shows its picture, decoded from the app's resources. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void introShowsItsPicture() {
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) controller.get().findViewById(R.id.kb_welcome_image_1)).getDrawable());
        controller.pause();
    }

    /** The register panel (page 2): a kept e-mail is "already registered", a new one registers and signs in. */
    @Test
    public void registerPanelByEmail() throws Exception {
        // The address is added to the server first, so the first attempt must be refused as
        // already registered.
        sServer.addUser("demo@example.com", "demo1234");
        // The "page" extra opens the screen straight on the register panel.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), Welcome.class).putExtra("page", Welcome.PAGE_REGISTER);
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class, page).setup();
        Welcome welcome = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The register_mail button switches the panel to the e-mail form.
        welcome.findViewById(R.id.register_mail).performClick();
        ((EditText) welcome.findViewById(R.id.register_email_mail)).setText("demo@example.com");
        ((EditText) welcome.findViewById(R.id.register_email_pwd)).setText("secret12");
        welcome.findViewById(R.id.register_email_reg).performClick();
        // Polls up to 10 s for any toast, idling the main looper so the background answer can post
        // one.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(welcome.getString(R.string.reg_err_user_exists_email), ShadowToast.getTextOfLatestToast());

        ((EditText) welcome.findViewById(R.id.register_email_mail)).setText("new@example.com");
        welcome.findViewById(R.id.register_email_reg).performClick();
        Intent next = SignedIn.nextStarted(welcome, 500);
        controller.pause();
        assertEquals(AutoUploadSetting.class.getName(), next.getComponent().getClassName());
    }

    /** A new e-mail registration signs in, and the user stays signed in once the welcome screen closes. */
    @Test
    public void registeredByEmailStaysSignedInAfterTheScreenCloses() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), Welcome.class).putExtra("page", Welcome.PAGE_REGISTER);
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class, page).setup();
        Welcome welcome = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.register_mail).performClick();
        ((EditText) welcome.findViewById(R.id.register_email_mail)).setText("kept@example.com");
        ((EditText) welcome.findViewById(R.id.register_email_pwd)).setText("secret12");
        welcome.findViewById(R.id.register_email_reg).performClick();
        assertEquals(AutoUploadSetting.class.getName(), SignedIn.nextStarted(welcome, 500).getComponent().getClassName());
        // The screen is fully destroyed before the check, so the sign-in must have been stored,
        // not only held by the screen.
        controller.pause().stop().destroy();
        assertTrue(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin());
    }

    /** By phone: the server prints the SMS code it made, and the code typed on the check screen registers. */
    @Test
    public void registerPanelByPhoneWithThePrintedCode() throws Exception {
        // The server prints the SMS code to stdout, so stdout is captured while the request runs.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each print show up in "printed" straight away for the polling loop.
        System.setOut(new PrintStream(printed, true));
        ActivityController<Welcome> welcome;
        try {
            Intent page = new Intent(RuntimeEnvironment.getApplication(), Welcome.class).putExtra("page", Welcome.PAGE_REGISTER);
            welcome = Robolectric.buildActivity(Welcome.class, page).setup();
            Welcome panel = welcome.get();
            ((EditText) panel.findViewById(R.id.reg_mail)).setText("13800138000");
            ((EditText) panel.findViewById(R.id.reg_pwd)).setText("secret12");
            panel.findViewById(R.id.btn_reg).performClick();
            for (int i = 0; i < 500 && !printed.toString().contains("SMS code for 13800138000: "); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Restored in finally so a failure cannot leave stdout captured for later tests.
            System.setOut(out);
        }
        String text = printed.toString();
        // The marker "SMS code for 13800138000: " is 26 characters long, so the code starts just
        // after it, and the next 6 characters are taken as the code.
        String code = text.substring(text.indexOf("SMS code for 13800138000: ") + 26).substring(0, 6);
        // welcome is always set here, because the try block assigns it before anything that can
        // fail.
        Intent check = SignedIn.nextStarted(welcome.get(), 500);
        // The screen is paused because the check screen now sits on top.
        welcome.pause(); // the check screen opens on top
        assertEquals(PhoneRegisterCheck.class.getName(), check.getComponent().getClassName());
        ActivityController<PhoneRegisterCheck> checking = Robolectric.buildActivity(PhoneRegisterCheck.class, check).setup();
        PhoneRegisterCheck screen = checking.get();
        ((EditText) screen.findViewById(R.id.sms_check_code)).setText(code);
        screen.findViewById(R.id.sms_check_btn_reg).performClick();
        Intent next = SignedIn.nextStarted(screen, 500);
        checking.pause();
        assertEquals(AutoUploadSetting.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Sign up (the outside page): the page's script hands the new account's tokens to the screen's
     * loginByToken off the main thread; the user is signed in and stays so once both screens close.
     */
    @Test
    public void signUpPageSignsInByToken() throws Exception {
        sServer.addUser("web@example.com", "web12345");
        // Tokens for an account that already exists are fetched straight from the server, standing
        // in for what the sign-up page would hold.
        HttpURLConnection post = (HttpURLConnection) new URL(sServer.baseUrl() + "/oauth2/token").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("username=web@example.com&password=web12345".getBytes(StandardCharsets.UTF_8));
        JsonObject tokens = JsonParser.parseReader(new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
        // The Sign up button starts the screen that hosts the web page.
        welcome.get().findViewById(R.id.welcome_btn_reg).performClick();
        Intent started = shadowOf(welcome.get()).getNextStartedActivity();
        // Welcome is paused and stopped, because the register screen now covers it.
        welcome.pause().stop();
        ActivityController<RegisterWebAcitivty> register = Robolectric.buildActivity(RegisterWebAcitivty.class, started).setup();
        // The bridge object is looked up under the name the page's script uses to reach it.
        RegisterWebAcitivty.JavaScriptInterface page = (RegisterWebAcitivty.JavaScriptInterface)
                shadowOf((WebView) register.get().findViewById(R.id.web)).getJavascriptInterface("JavaScriptInterface");
        // The call runs on its own thread, as a page script does, and is joined before the
        // asserts.
        Thread script = new Thread(() -> page.loginByToken("web@example.com", tokens.get("access_token").getAsString(),
                tokens.get("refresh_token").getAsString()));
        script.start();
        script.join();
        Intent next = SignedIn.nextStarted(register.get(), 500);
        assertEquals(AutoUploadSetting.class.getName(), next.getComponent().getClassName());
        // Both screens must finish, so the user is not sent back to the welcome screen.
        assertTrue(register.get().isFinishing() && welcome.get().isFinishing());
        register.pause().stop().destroy();
        welcome.destroy();
        assertTrue(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin());
    }
}
