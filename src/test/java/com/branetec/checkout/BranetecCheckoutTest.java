/*
 * Robolectric tests drive the checkout library's screens, dialogs and asynchronous calls against a
 * local PrintServer that is built new and started for every test, with an SFTaskService created
 * beside it. Most tests first open a guest session through asyncInitSession. Asynchronous steps
 * follow one pattern: subscribe with listen before the call that publishes an event, then poll
 * with await, which idles the main looper between short sleeps. Screen tests build activities
 * through ActivityController, often recreate them to check that dialog fragments come back by tag
 * with their state, and count bare TextView windows to check that overlays are added and removed
 * in step. A few tests read values the screens don't expose, from redirected console output or
 * through reflection.
 */
package com.branetec.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.PopupWindow;
import com.branetec.internal.event.SFForgotPasswordEvent;
import com.branetec.internal.event.SFRemoteContactsEvent;
import com.branetec.internal.event.SFResetPasswordEvent;
import com.branetec.ui.SFForgotPasswordActivity;
import com.branetec.ui.SFNewPasswordActivity;
import com.branetec.ui.SFAccountPromotionActivity;
import com.branetec.ui.SFContactsListActivity;
import com.branetec.ui.SFOrderReviewActivity;
import com.branetec.view.SFAddressViewHelper;
import com.branetec.view.SFCouponCodeDialog;
import com.branetec.view.SFPaymentInfoDisplayHelper;
import com.branetec.view.SFSelectContactSourceDialog;
import com.branetec.ui.SFRegisterActivity;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.event.SFAccountBindEvent;
import com.branetec.ui.SFLoginActivity;
import com.branetec.util.SFUserUtil;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.internal.api.SFNetworkUtils;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.datamodel.SFAppMrchManager;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.event.SFPlaceOrderCompleteEvent;
import com.branetec.products.BranetecProductFactory;
import com.branetec.products.SFIPrintBuilder;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.ui.SFOrderConfirmActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.io.FileOutputStream;
import java.util.List;
import android.widget.ListView;

import com.branetec.auth.SFISession;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.event.SFAccountPromotionEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFGrantPromoEvent;
import com.branetec.internal.event.SFIEvent;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFSessionChangedEvent;
import com.branetec.internal.service.SFTaskService;
import com.branetec.server.PrintServer;
import com.branetec.ui.SFOrderHistoryActivity;
import com.branetec.util.SFEnvKeyInfo;
import com.branetec.util.SFUiUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The print shop's session, promotion and order-history jobs against the print server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BranetecCheckoutTest {

    /**
     * Assigned a new instance in setUp and stopped in tearDown, so each test's addAccount calls go
     * to a server that no earlier test has used.
     */
    private PrintServer mServer;
    private Application mApp;
    /**
     * Kept only so tearDown can destroy the service that setUp created.
     */
    private ServiceController<SFTaskService> mTaskService;

    /**
     * Runs before each test, so every test begins with its own started server and created task
     * service.
     */
    @Before
    public void setUp() throws Exception {
        // Started before the service is built, so the server is already running when
        // openGuestSession sends the session request to its endpoint.
        mServer = new PrintServer(0);
        mServer.start();
        // The Application named in @Config; it serves as the context for event subscription,
        // resources, account ids and saved files throughout the tests.
        mApp = RuntimeEnvironment.getApplication();
        // create() runs only the service's creation step; the service is neither bound nor started
        // with an intent here.
        mTaskService = Robolectric.buildService(SFTaskService.class).create();
    }

    /**
     * Runs after each test, including failed ones, so no server is left running into the next
     * test.
     */
    @After
    public void tearDown() {
        // The service is destroyed first and the server stopped last, the reverse of the order in
        // setUp.
        mTaskService.destroy();
        mServer.stop();
    }

    /** Subscribes before the call whose event may come back at once. */
    private <T extends SFIEvent> AtomicReference<T> listen(Class<T> type) {
        // Holds at most one event; if the type fires twice, the later event replaces the earlier
        // one, so await returns the most recent event delivered since subscription.
        final AtomicReference<T> got = new AtomicReference<T>();
        SFEventManager.subscribe(mApp, type, new SFIEventListener<T>() {
            @Override
            public void onEvent(T e) {
                got.set(e);
            }
        });
        return got;
    }

    /**
     * Polls up to 600 times with a 50 ms sleep each round, about 30 seconds in all, and stops as
     * soon as the listener has stored an event. Idling the main looper each round runs work posted
     * to the main thread, such as event deliveries made through it. If nothing arrives in time,
     * the assertion fails with a message like "no SFGrantPromoEvent". On success the stored event
     * is returned, so callers can chain getters on it.
     */
    private <T extends SFIEvent> T await(Class<T> type, AtomicReference<T> got) throws InterruptedException {
        for (int i = 0; i < 600 && got.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("no " + type.getSimpleName(), got.get());
        return got.get();
    }

    /**
     * Opens a guest session and returns it once the session-changed event arrives; every test that
     * calls the library's session-dependent code starts here.
     */
    private SFCSession openGuestSession() throws Exception {
        // One environment keyed "zh_CN_prd" points at the server's "prd" endpoint. The same key is
        // passed below as the environment to use, so the session request goes to that endpoint.
        Map<String, SFEnvKeyInfo> envs = new HashMap<String, SFEnvKeyInfo>();
        envs.put("zh_CN_prd", new SFEnvKeyInfo(mServer.endpoint("prd"), "key", "secret"));
        // The user data carries only a device id, so the session opened is a guest session, as the
        // first test asserts.
        SFUserData user = new SFUserData();
        user.setDeviceId("device-1");
        // Subscribed before asyncInitSession, because the session event can be published while
        // that call is still running.
        AtomicReference<SFSessionChangedEvent> opened = listen(SFSessionChangedEvent.class);
        BranetecCheckout.asyncInitSession(mApp, envs, "zh_CN_prd", user, "nornevik");
        // A session-changed event carrying a null session fails on the next assertion rather than
        // in a later test step.
        SFISession session = await(SFSessionChangedEvent.class, opened).getSession();
        assertNotNull(session);
        // Cast to SFCSession because the tests call isUser and getAccountOid on it; any other
        // SFISession implementation would throw ClassCastException here.
        return (SFCSession) session;
    }

    /**
     * Grants one coupon code to a guest session and expects the account promotion listing to
     * contain exactly that code with five uses remaining.
     */
    @Test
    public void guestSessionIsGrantedLaunchPromotionAndListsIt() throws Exception {
        SFCSession session = openGuestSession();
        assertTrue(SFUiUtils.isGuestAccount(session));

        AtomicReference<SFGrantPromoEvent> granted = listen(SFGrantPromoEvent.class);
        // The set passed holds a single code, so exactly one promotion is expected in the listing
        // below.
        BranetecCheckout.asyncGrantPromotion(session, new HashSet<String>(Collections.singleton("sdk_launch")));
        // Waiting for the grant event before listing ensures the listing request is sent after the
        // grant has been answered.
        await(SFGrantPromoEvent.class, granted);
        AtomicReference<SFAccountPromotionEvent> listed = listen(SFAccountPromotionEvent.class);
        BranetecCheckout.asyncGetAccountPromotion(session);
        JSONObject promotions = await(SFAccountPromotionEvent.class, listed).getAccountPromotion();

        // The listing is read from entry.accountPromotion; a response without either key fails
        // here with a JSONException instead of an assertion.
        JSONArray list = promotions.getJSONObject("entry").getJSONArray("accountPromotion");
        assertEquals(1, list.length());
        assertEquals("sdk_launch", list.getJSONObject(0).getString("couponCode"));
        assertEquals("5", list.getJSONObject(0).getString("remainingQuantity"));
    }

    /**
     * Signs in through the login screen and checks three results: the host callback receives the
     * account oid, the active session becomes a user session for that oid, and the stored account
     * id is the MD5 sum of the oid.
     */
    @Test
    public void signInOpensTheUserSessionAndBindsItToTheHostAccount() throws Exception {
        openGuestSession();
        // addAccount returns the oid the server assigned, which both the host callback and the
        // session are compared against.
        String oid = mServer.addAccount("ann@example.cn", "secret1", "Ann", "Li");
        final AtomicReference<String> boundOid = new AtomicReference<String>();
        // The callback records the oid it is given and returns 1, the same value the bind event's
        // result code is asserted to equal.
        SFActivityCallbackBridge.getInstance().setCallback(new SFActivityCallbackBridge.SFActivityCallback() {
            @Override
            public int bindUser(String accountOid) {
                boundOid.set(accountOid);
                return 1;
            }
        });

        ActivityController<SFLoginActivity> controller = Robolectric.buildActivity(SFLoginActivity.class).setup();
        // Email and password are filled in before the click, so the login request carries the
        // account just added to the server.
        SFLoginActivity login = controller.get();
        ((EditText) login.findViewById(com.branetec.R.id.sf_et_login_email)).setText("ann@example.cn");
        ((EditText) login.findViewById(com.branetec.R.id.sf_et_login_password)).setText("secret1");
        // Subscribed before the click, because the bind event can be published as a result of it.
        AtomicReference<SFAccountBindEvent> bound = listen(SFAccountBindEvent.class);
        login.findViewById(com.branetec.R.id.sf_btn_login).performClick();
        SFAccountBindEvent bind = await(SFAccountBindEvent.class, bound);

        assertEquals(1, bind.getResultCode());
        assertEquals(oid, boundOid.get());
        // Read from the session manager rather than from an event, so this checks which session is
        // active after sign-in.
        SFCSession session = SFISessionManager.getActiveSession();
        assertTrue(session.isUser());
        assertEquals(oid, session.getAccountOid());
        // SFUiUtils.getAccountId returns the stored id, which is expected to be the MD5 sum of the
        // oid, not the oid itself.
        assertEquals(SFUserUtil.generateMD5sum(oid), SFUiUtils.getAccountId(mApp));
        // Idling first lets the confirmation dialog posted after sign-in be shown; pressing its
        // positive button is what finishes the login screen.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.branetec.R.id.sf_dialog_custom_positive_txt).performClick();
        assertTrue(login.isFinishing());
        // Drives the activity through its remaining lifecycle so it doesn't outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * In order review, a guest opens the menu with the hardware menu key and taps the login row;
     * the login screen is expected as the next started activity.
     */
    @Test
    public void guestOpensTheAccountMenuInOrderReviewAndSignsInFromIt() throws Exception {
        openGuestSession();
        ActivityController<SFOrderReviewActivity> controller = Robolectric.buildActivity(SFOrderReviewActivity.class).setup();
        SFOrderReviewActivity review = controller.get();
        // Idling lets work posted during setup run before the key press, so the menu is handled by
        // a fully set-up screen.
        ShadowLooper.idleMainLooper();
        review.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The popup is taken from the application's shadow, because the menu key shows a
        // PopupWindow rather than a dialog.
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(com.branetec.R.id.sf_ll_window_login).performClick();
        // Only the target class of the next started activity is checked; the login screen itself
        // is not launched.
        assertEquals(SFLoginActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /**
     * A contact-source dialog shown in order review must be restored under its tag after
     * recreation, with its edit row still hidden.
     */
    @Test
    public void contactSourceDialogIsShownAgainAfterRotation() throws Exception {
        openGuestSession();
        ActivityController<SFOrderReviewActivity> controller = Robolectric.buildActivity(SFOrderReviewActivity.class).setup();
        // Built with false and shown under the tag "contacts", which is used below to find the
        // restored fragment.
        new SFSelectContactSourceDialog(false).show(controller.get().getFragmentManager(), "contacts");
        ShadowLooper.idleMainLooper();
        // recreate() destroys the activity and builds a new one from saved state, so the fragment
        // found below belongs to the new activity.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment restored = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("contacts");
        assertTrue(restored.getDialog().isShowing());
        // The restored dialog must still hide the edit row, so the argument given to the
        // constructor has to survive recreation.
        assertEquals(View.GONE, restored.getDialog().findViewById(com.branetec.R.id.sf_rl_select_contact_edit).getVisibility());
        controller.pause().stop().destroy();
    }

    /**
     * A coupon dialog shown with a code and an error key must be restored after recreation with
     * the code still in its entry field.
     */
    @Test
    public void couponDialogIsShownAgainWithItsErrorAfterRotation() throws Exception {
        openGuestSession();
        ActivityController<SFOrderReviewActivity> controller = Robolectric.buildActivity(SFOrderReviewActivity.class).setup();
        // Shown with the code "WRONG1" and the key "invalid_coupon"; only the restored code text
        // is asserted below.
        new SFCouponCodeDialog("WRONG1", "invalid_coupon").show(controller.get().getFragmentManager(), "coupon");
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment restored = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("coupon");
        assertTrue(restored.getDialog().isShowing());
        assertEquals("WRONG1", ((EditText) restored.getDialog().findViewById(com.branetec.R.id.sf_et_coupon_code_enter)).getText().toString());
        controller.pause().stop().destroy();
    }

    /**
     * setShippingOption uppercases the first letter and appends a colon: "standard shipping"
     * becomes "Standard shipping:". A null option falls back to the text of
     * sf_order_shipping_method.
     */
    @Test
    public void shippingOptionIsShownWithItsFirstLetterUppercased() throws Exception {
        openGuestSession();
        // The helper is taken from getInstance with two null arguments; only the application
        // context is needed for this label.
        SFPaymentInfoDisplayHelper helper = SFPaymentInfoDisplayHelper.getInstance(null, mApp, null);
        TextView option = new TextView(mApp);
        helper.setShippingOption(option, "standard shipping", mApp);
        assertEquals("Standard shipping:", option.getText().toString());
        helper.setShippingOption(option, null, mApp);
        assertEquals(mApp.getString(com.branetec.R.string.sf_order_shipping_method), option.getText().toString());
    }

    /**
     * The registration submit button stays disabled for a five-character password and is enabled
     * for an eight-character one, with every other field filled.
     */
    @Test
    public void registerWaitsForAPasswordOfSixCharacters() throws Exception {
        openGuestSession();
        // Email, names and the acceptance toggle are all set first, so the password is the only
        // field that changes between the two assertions.
        SFRegisterActivity form = Robolectric.buildActivity(SFRegisterActivity.class).setup().get();
        ((EditText) form.findViewById(com.branetec.R.id.sf_et_register_email)).setText("ann@example.cn");
        ((EditText) form.findViewById(com.branetec.R.id.sf_et_register_first_name)).setText("Ann");
        ((EditText) form.findViewById(com.branetec.R.id.sf_et_register_last_name)).setText("Li");
        ((ToggleButton) form.findViewById(com.branetec.R.id.sf_tb_register_accept)).setChecked(true);
        EditText password = (EditText) form.findViewById(com.branetec.R.id.sf_et_register_password);
        // "pin45" has five characters, so the button must still be disabled.
        password.setText("pin45");
        assertFalse(form.findViewById(com.branetec.R.id.sf_btn_register_submit).isEnabled());
        // "secret12" has eight characters; the button is enabled as soon as the text changes,
        // without any click.
        password.setText("secret12");
        assertTrue(form.findViewById(com.branetec.R.id.sf_btn_register_submit).isEnabled());
    }

    /**
     * Runs the whole forgotten-password flow: the server prints a temporary password, a wrong one
     * is rejected with the app's error, and the printed one sets the new password.
     */
    @Test
    public void forgottenPasswordIsAnsweredByTheServer() throws Exception {
        openGuestSession();
        mServer.addAccount("ann@example.cn", "secret1", "Ann", "Li");
        SFForgotPasswordActivity forgot = Robolectric.buildActivity(SFForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(com.branetec.R.id.sf_et_forgot_password_email)).setText("ann@example.cn");
        AtomicReference<SFForgotPasswordEvent> answer = listen(SFForgotPasswordEvent.class);
        // System.out is redirected to a buffer, because the server reports the temporary password
        // only by printing it; autoflush makes each print reach the buffer at once.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            forgot.findViewById(com.branetec.R.id.sf_btn_forgot_password_reset).performClick();
            // getResponseCode returns a boolean here, which must be true for the request to count
            // as answered.
            assertTrue(await(SFForgotPasswordEvent.class, answer).getForgotPassword().getResponseCode());
        } finally {
            // Restoring the console in finally keeps the redirect from reaching later tests, even
            // when the wait fails.
            System.setOut(console);
        }
        // Takes the eight characters right after the prefix naming the account; if the prefix was
        // never printed, index 1 is out of range and the test fails here.
        String temp = printed.toString().split("temporary password for ann@example.cn: ")[1].substring(0, 8);

        // a wrong temporary password shows the app's error; the printed one sets the new password
        SFNewPasswordActivity reset = Robolectric.buildActivity(SFNewPasswordActivity.class,
                BranetecCheckout.createNewPwdIntent(mApp, "ann@example.cn")).setup().get();
        ((EditText) reset.findViewById(com.branetec.R.id.sf_et_temp_password)).setText("wrong000");
        ((EditText) reset.findViewById(com.branetec.R.id.sf_et_new_password)).setText("pin45");
        // With the new password "pin45", five characters, the new-password error already shows
        // sf_login_invalid_password before any click, so the check runs as the text changes.
        assertEquals(reset.getString(com.branetec.R.string.sf_login_invalid_password),
                ((TextView) reset.findViewById(com.branetec.R.id.sf_tv_new_password_new_password_error)).getText().toString());
        ((EditText) reset.findViewById(com.branetec.R.id.sf_et_new_password)).setText("newpass12");
        reset.findViewById(com.branetec.R.id.sf_btn_new_password_reset).performClick();
        TextView error = (TextView) reset.findViewById(com.branetec.R.id.sf_tv_new_password_temp_password_error);
        // Same budget as await, 600 rounds of 50 ms, but it waits for the temporary-password error
        // view to become visible instead of waiting for an event.
        for (int i = 0; i < 600 && error.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The visible error must be the app's invalid-credentials text, not a server message.
        assertEquals(reset.getString(com.branetec.R.string.sf_forgot_password_invalid_login_credentials), error.getText().toString());
        ((EditText) reset.findViewById(com.branetec.R.id.sf_et_temp_password)).setText(temp);
        AtomicReference<SFResetPasswordEvent> done = listen(SFResetPasswordEvent.class);
        reset.findViewById(com.branetec.R.id.sf_btn_new_password_reset).performClick();
        // A non-null reset response in the event means the server accepted the captured password.
        assertNotNull(await(SFResetPasswordEvent.class, done).getResetPasswordResponse());
    }

    /**
     * The forgotten-password answer is awaited only after the screen is paused; on resume the
     * progress dialog must be closed.
     */
    @Test
    public void forgottenPasswordAnswerArrivingWhilePausedClosesTheProgress() throws Exception {
        openGuestSession();
        mServer.addAccount("ann@example.cn", "secret1", "Ann", "Li");
        ActivityController<SFForgotPasswordActivity> controller = Robolectric.buildActivity(SFForgotPasswordActivity.class).setup();
        SFForgotPasswordActivity forgot = controller.get();
        ((EditText) forgot.findViewById(com.branetec.R.id.sf_et_forgot_password_email)).setText("ann@example.cn");
        AtomicReference<SFForgotPasswordEvent> answer = listen(SFForgotPasswordEvent.class);
        forgot.findViewById(com.branetec.R.id.sf_btn_forgot_password_reset).performClick();
        // The latest dialog right after the click is the progress dialog shown for the request.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        controller.pause();
        // The event is awaited while the activity is paused, and the looper idles inside await, so
        // the answer is handled while the screen is not resumed.
        await(SFForgotPasswordEvent.class, answer);
        controller.resume();
        // Idling after resume runs anything the screen posts on return, so the dialog must be gone
        // by the next check.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
    }

    /**
     * After one promotion is granted, the promotion screen is opened and paused before its listing
     * is answered; after resuming it must have closed its progress dialog and show one group.
     */
    @Test
    public void promotionsArrivingWhilePausedAreListed() throws Exception {
        SFCSession session = openGuestSession();
        AtomicReference<SFGrantPromoEvent> granted = listen(SFGrantPromoEvent.class);
        BranetecCheckout.asyncGrantPromotion(session, new HashSet<String>(Collections.singleton("sdk_launch")));
        await(SFGrantPromoEvent.class, granted);
        AtomicReference<SFAccountPromotionEvent> answer = listen(SFAccountPromotionEvent.class);
        ActivityController<SFAccountPromotionActivity> controller;
        // The server's monitor is held across setup() and pause(), so setup() starts the listing
        // request and shows its progress while the lock is held.
        synchronized (mServer) { // the server answers once the screen is paused
            controller = Robolectric.buildActivity(SFAccountPromotionActivity.class).setup();
            controller.pause();
        }
        // Read after the lock is released; it is the progress dialog shown during setup().
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(SFAccountPromotionEvent.class, answer);
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        // One group in the expandable list, matching the one code granted above.
        assertEquals(1, ((ExpandableListView) controller.get().findViewById(com.branetec.R.id.sf_elv_ll_account_promotion)).getExpandableListAdapter().getGroupCount());
        controller.pause().stop().destroy();
    }

    /**
     * Publishing a promotion event with a null payload, as a failed request does, must not finish
     * the promotion screen.
     */
    @Test
    public void promotionsThatFailToLoadLeaveTheScreenUp() throws Exception {
        openGuestSession();
        ActivityController<SFAccountPromotionActivity> controller = Robolectric.buildActivity(SFAccountPromotionActivity.class).setup();
        // Published straight to the event manager, so no server request is involved in this case.
        SFEventManager.publish(mApp, new SFAccountPromotionEvent(null)); // what a failed request posts
        ShadowLooper.idleMainLooper();
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Counts bare text windows before and after the back key, expecting exactly one fewer once the
     * promotion screen is left.
     */
    @Test
    public void leavingPromotionsByTheBackKeyRemovesTheOverlay() throws Exception {
        openGuestSession();
        ActivityController<SFAccountPromotionActivity> controller = Robolectric.buildActivity(SFAccountPromotionActivity.class).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        // Counted after setup, so the number already includes the screen's overlay and any other
        // text windows present.
        int overlays = textWindows(windows);
        controller.get().onBackPressed();
        assertEquals(overlays - 1, textWindows(windows));
        controller.pause().stop().destroy();
    }

    /**
     * The promotion screen's overlay must also be removed when the screen is destroyed without
     * going back.
     */
    @Test
    public void promotionsRemoveTheOverlayWhenClosedWithoutLeaving() throws Exception {
        openGuestSession();
        ActivityController<SFAccountPromotionActivity> controller = Robolectric.buildActivity(SFAccountPromotionActivity.class).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        int overlays = textWindows(windows);
        controller.pause().stop().destroy(); // as a rotation or the system ends it
        // One fewer than before, as with the back key, so the overlay is removed on the destroy
        // path as well.
        assertEquals(overlays - 1, textWindows(windows));
    }

    /**
     * A full pause, stop, restart, start and resume cycle must leave the contacts list with the
     * same number of text windows.
     */
    @Test
    public void contactsListAddsItsOverlaysOnceAcrossResumes() throws Exception {
        openGuestSession();
        // The "order" extra holds an empty JSON object, which is enough for the screen to start
        // and fetch contacts.
        Intent intent = new Intent(mApp, SFContactsListActivity.class).putExtra("order", "{}");
        AtomicReference<SFRemoteContactsEvent> fetched = listen(SFRemoteContactsEvent.class);
        ActivityController<SFContactsListActivity> controller = Robolectric.buildActivity(SFContactsListActivity.class, intent).setup();
        // Waiting for the first fetch lets the screen finish the work that setup starts before the
        // overlays are counted.
        await(SFRemoteContactsEvent.class, fetched);
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        int overlays = textWindows(windows);
        // A new listener, because the reference from the first fetch already holds an event and
        // would return at once.
        fetched = listen(SFRemoteContactsEvent.class);
        controller.pause().stop().restart().start().resume();
        // An equal count means resuming doesn't add the overlays a second time.
        assertEquals(overlays, textWindows(windows));
        // each resume fetches the contacts again: the answer comes before the screen closes
        await(SFRemoteContactsEvent.class, fetched);
        controller.pause().stop().destroy();
    }

    /**
     * Destroying the contacts list without leaving by back must remove two text windows.
     */
    @Test
    public void contactsListRemovesItsOverlaysWhenClosedWithoutLeaving() throws Exception {
        openGuestSession();
        Intent intent = new Intent(mApp, SFContactsListActivity.class).putExtra("order", "{}");
        AtomicReference<SFRemoteContactsEvent> fetched = listen(SFRemoteContactsEvent.class);
        ActivityController<SFContactsListActivity> controller = Robolectric.buildActivity(SFContactsListActivity.class, intent).setup();
        await(SFRemoteContactsEvent.class, fetched);
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        int overlays = textWindows(windows);
        controller.pause().stop().destroy(); // as a rotation or the system ends it
        // Two fewer than after setup: the contacts list owns two overlays, where the promotion
        // screen owns one.
        assertEquals(overlays - 2, textWindows(windows));
    }

    /**
     * With only one shipping option on offer, picking a contact with a Chinese address must show
     * the no-shipping-options error and start no save.
     */
    @Test
    public void contactsListSavesNothingForAnAddressNoShippingOptionServes() throws Exception {
        openGuestSession();
        // One shipping option with code "UIN" is passed as a JSON string in a string array under
        // "mrch_ship_options".
        Intent intent = new Intent(mApp, SFContactsListActivity.class).putExtra("order", "{}").putExtra("mrch_ship_options",
                new String[] { "{\"typeName\":\"mrchShippingOption\",\"shippingCode\":\"UIN\",\"description\":\"abroad\"}" });
        AtomicReference<SFRemoteContactsEvent> fetched = listen(SFRemoteContactsEvent.class);
        ActivityController<SFContactsListActivity> controller = Robolectric.buildActivity(SFContactsListActivity.class, intent).setup();
        // The real fetch is awaited first, so the contacts published next replace its result
        // instead of being overwritten by it.
        await(SFRemoteContactsEvent.class, fetched);
        // One Person with a complete address is published as if it came from the server, so the
        // list contents are fixed by the test.
        SFEventManager.publish(mApp, new SFRemoteContactsEvent(OpenSocialResponseType.newFromJSON(new JSONObject("{\"entry\":[{\"typeName\":\"Person\","
                + "\"id\":\"p1\",\"displayName\":\"Ann\",\"address\":{\"street1\":\"1 Main Street\",\"city\":\"Beijing\","
                + "\"province\":\"BJ\",\"postalCode\":\"100000\",\"country\":\"CN\",\"phone\":\"13800000000\"}}]}"))));
        // Idling lets the list be rebuilt from the published event before the click.
        ShadowLooper.idleMainLooper();
        ExpandableListView list = (ExpandableListView) controller.get().findViewById(com.branetec.R.id.contacts_list);
        list.performItemClick(null, 1, 0); // the first contact
        // the error stays the last dialog: no save's progress follows it
        assertEquals(mApp.getString(com.branetec.R.string.sf_error_no_shipping_options),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        controller.pause().stop().destroy();
    }

    /** The windows that are a bare text view, as the screens' overlays are. */
    private static int textWindows(ShadowWindowManagerImpl windows) {
        int count = 0;
        for (View view : windows.getViews()) {
            count += view instanceof TextView ? 1 : 0;
        }
        return count;
    }

    /**
     * Pressing the up button on the login screen finishes it with result code 2111.
     */
    @Test
    public void leavingSignInByTheUpButtonReportsNoSignIn() throws Exception {
        openGuestSession();
        SFLoginActivity login = Robolectric.buildActivity(SFLoginActivity.class).setup().get();
        // A RoboMenuItem with android.R.id.home stands for the action bar's up button.
        login.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(login.isFinishing());
        assertEquals(2111, shadowOf(login).getResultCode());
    }

    /**
     * A resource request that the server answers with an error must give null, not the error body.
     */
    @Test
    public void fetchedResourceThatAnswersAnErrorGivesNoContent() throws Exception {
        SFCSession session = openGuestSession();
        // The path is added to the same "prd" endpoint the session was opened against.
        assertNull(SFNetworkUtils.getResourceAsString(session, new URL(mServer.endpoint("prd") + "/promotionSite-gone")));
    }

    /**
     * A shipping form with only the second street line and a zip counts as filled, yet fails
     * validation and shows the zip error.
     */
    @Test
    public void shippingAddressFormWithoutCityIsCheckedByStreetAndZip() {
        // Inflated with no parent and no activity, and no session is opened, so the helper is
        // checked on its own.
        View form = LayoutInflater.from(mApp).inflate(com.branetec.R.layout.sf_activity_shipping_address, null);
        // Only street2 and the zip "1000" are filled below; city and every other field stay empty.
        SFAddressViewHelper helper = new SFAddressViewHelper(mApp, Locale.getDefault(), (ViewGroup) form);
        ((EditText) form.findViewById(com.branetec.R.id.sf_et_shipping_street2)).setText("1 Main Street");
        ((EditText) form.findViewById(com.branetec.R.id.sf_et_shipping_zip)).setText("1000");
        // isFilled and validate give different answers here: the form counts as filled, yet
        // validate rejects it and shows the zip error.
        assertTrue(helper.isFilled());
        assertFalse(helper.validate());
        assertEquals(View.VISIBLE, form.findViewById(com.branetec.R.id.sf_tv_shipping_zip_error).getVisibility());
    }

    /**
     * An email saved under an account's oid is read back through the account id; an id that was
     * never saved reads back as an empty string.
     */
    @Test
    public void signInEmailIsRememberedForTheBoundAccount() {
        BranetecCheckout.saveToFile(mApp, "4711", "ann@example.cn");
        // Binding stores the MD5 sum of "4711" as the account id, and readFromFile is then given
        // that stored id, not the raw oid.
        SFUiUtils.setNornevikBind(mApp, SFUserUtil.generateMD5sum("4711"), new HashSet<String>());
        assertEquals("ann@example.cn", BranetecCheckout.readFromFile(mApp, SFUiUtils.getAccountId(mApp)));
        assertEquals("", BranetecCheckout.readFromFile(mApp, "unknown"));
    }

    /**
     * A shipping picker and an upgrade dialog shown together in order review must both be restored
     * after recreation, with the picker keeping its one option.
     */
    @Test
    public void shippingPickerAndUpgradeDialogAreShownAgainAfterRotation() throws Exception {
        SFCSession session = openGuestSession();
        ActivityController<SFOrderReviewActivity> controller = Robolectric.buildActivity(SFOrderReviewActivity.class).setup();
        SFOrderReviewActivity review = controller.get();
        // One merchant id, 1000, with a single "standard" option; the picker below is given the
        // same id 1000, so that option is the one listed.
        com.branetec.android.generated.bean.ShippingOptions options = com.branetec.android.generated.bean.ShippingOptions.newFromJSON(new JSONObject(
                "{\"shippingMrchIds\":[{\"mrchId\":1000,\"mrchIdShippingOptions\":[{\"description\":\"standard\",\"shippingCode\":\"UFC\"}]}]}"));
        new com.branetec.view.SFShippingOptionsPickerDialog(review, java.util.Locale.CHINA, options, 1000, null).show(review.getFragmentManager(), "shipping");
        new com.branetec.ui.SFUpgradeAcctDialog(review, session, null, null).show(review.getFragmentManager(), "upgrade");
        // Idling lets both fragment transactions commit before recreation; otherwise nothing would
        // be saved under the tags.
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("shipping");
        // A count of 1 shows the options reached the restored picker, not only that the fragment
        // came back.
        assertEquals(1, ((ListView) picker.getDialog().findViewById(com.branetec.R.id.sf_lv_order_review_shipping_options)).getCount());
        assertTrue(((DialogFragment) controller.get().getFragmentManager().findFragmentByTag("upgrade")).getDialog().isShowing());
        controller.pause().stop().destroy();
    }

    /**
     * The province picker open during recreation is gone afterwards, and the new screen can open
     * it again and set a province from it.
     */
    @Test
    public void provincePickerRecreatedAfterRotationClosesAndTheNewScreenOpensItAgain() throws Exception {
        openGuestSession();
        // The picker's fragment tag is the text of a string resource, read here to look the
        // fragment up.
        ActivityController<com.branetec.ui.SFShippingAddressActivity> controller =
                Robolectric.buildActivity(com.branetec.ui.SFShippingAddressActivity.class).setup();
        String tag = mApp.getString(com.branetec.R.string.sf_order_shipping_address_select_province_txt);
        controller.get().findViewById(com.branetec.R.id.sf_rl_shipping_province_or_city).performClick();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // null after recreation: the picker does not survive the rotation, unlike the dialogs in
        // the tests above.
        assertNull(controller.get().getFragmentManager().findFragmentByTag(tag));
        controller.get().findViewById(com.branetec.R.id.sf_rl_shipping_province_or_city).performClick();
        ShadowLooper.idleMainLooper();
        // Found under the same tag after the second click, so it is the picker opened by the new
        // screen.
        ListView provinces = (ListView) ((DialogFragment) controller.get().getFragmentManager().findFragmentByTag(tag))
                .getDialog().findViewById(com.branetec.R.id.sf_lv_quantity_select);
        provinces.performItemClick(null, 0, 0);
        // Picking the first item must change the province text away from the default text.
        assertFalse(mApp.getString(com.branetec.R.string.sf_defalut_province).equals(((TextView) controller.get()
                .findViewById(com.branetec.R.id.sf_tv_shipping_province_value)).getText().toString()));
        controller.pause().stop().destroy();
    }

    /**
     * The my-account dialog found by its tag after recreation must close when its close button is
     * pressed.
     */
    @Test
    public void myAccountDialogClosesByItsButtonAfterRotation() throws Exception {
        SFCSession session = openGuestSession();
        ActivityController<SFOrderReviewActivity> controller = Robolectric.buildActivity(SFOrderReviewActivity.class).setup();
        // myAccount is called with two null arguments and shows its dialog through the activity's
        // fragment manager.
        com.branetec.util.SFUserPopupWindowUtils.myAccount(null, null, session, controller.get(), controller.get().getFragmentManager());
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The tag is the text of sf_menu_my_account; a missing fragment would fail here with a
        // NullPointerException.
        android.app.Dialog account = ((DialogFragment) controller.get().getFragmentManager()
                .findFragmentByTag(mApp.getString(com.branetec.R.string.sf_menu_my_account))).getDialog();
        account.findViewById(com.branetec.R.id.sf_btn_dialog_my_account_close).performClick();
        assertFalse(account.isShowing());
        controller.pause().stop().destroy();
    }

    /**
     * With the email checkbox ticked, the upgrade dialog's registration request carries the
     * subscription flag "ALL".
     */
    @Test
    public void upgradeDialogSendsTheNewsSubscriptionTicked() throws Exception {
        SFCSession session = openGuestSession();
        ActivityController<SFOrderReviewActivity> controller = Robolectric.buildActivity(SFOrderReviewActivity.class).setup();
        com.branetec.ui.SFUpgradeAcctDialog upgrade = new com.branetec.ui.SFUpgradeAcctDialog(controller.get(), session, null, null);
        upgrade.show(controller.get().getFragmentManager(), "upgrade");
        // Idling lets the dialog be created, so getDialog returns it and the checkbox can be
        // found.
        ShadowLooper.idleMainLooper();
        ((android.widget.CheckBox) upgrade.getDialog().findViewById(com.branetec.R.id.sf_cb_upgrade_accept_email)).setChecked(true);
        // getDeclaredMethod finds only methods declared on the dialog's own class, not inherited
        // ones; setAccessible lets the call below invoke it whatever its access.
        java.lang.reflect.Method request = upgrade.getClass().getDeclaredMethod("getRegistrationInfo");
        request.setAccessible(true);
        // The flag is read from the request built after the box is ticked, so it reflects the
        // checkbox's state at that moment.
        assertEquals("ALL", ((com.branetec.android.generated.bean.RegistrationRestrictedRequest) request.invoke(upgrade)).getSubscriptionFlag());
        controller.pause().stop().destroy();
    }
}
