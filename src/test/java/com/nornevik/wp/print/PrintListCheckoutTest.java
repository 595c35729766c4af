/*
 * Walks one print order from start to finish. Two photos stored for the account on the local test
 * server are put on the print list and checked out. The order is then priced, given a coupon, a
 * shipping option, a new address and cash on delivery, uploaded, and confirmed. Robolectric
 * records started activities instead of launching them, so each screen is built from the intent
 * the previous one started, and results are passed back with receiveResult. Background work is
 * awaited with waitUntil, which also idles the main looper so posted callbacks run. Both servers
 * are started before the test and stopped after it.
 */
package com.nornevik.wp.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branetec.internal.datamodel.SFPreferenceManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.service.SFTaskService;
import com.branetec.server.PrintServer;
import com.branetec.ui.SFDeliverySelectActivity;
import com.branetec.ui.SFOrderConfirmActivity;
import com.branetec.ui.SFOrderHistoryActivity;
import com.branetec.ui.SFOrderReviewActivity;
import com.branetec.ui.SFShippingAddressActivity;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.host.Device;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Two cloud photos on the print list are printed: checkout from the print list (the photos are
 * fetched from the cloud), delivery select, order review priced by the server with the shipping
 * options it lists (one picked), the address form with its province and city pickers, cash on delivery, "Wi-Fi only" holding the upload on mobile data until Wi-Fi, the confirm screen following it, and the order in
 * the order history, against the print server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrintListCheckoutTest {

    /**
     * Local test server that holds the account and its photos; it is started on a free port in
     * setUp.
     */
    private NornevikServer mServer;
    /**
     * Local print server that the print shop screens talk to on a fixed port.
     */
    private PrintServer mPrintServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port. Its URL reaches the app through a system
        // property that is set before the application is created below.
        mServer = new NornevikServer().start(0);
        System.setProperty(ConfigManager.PROP_SERVER_URL, mServer.baseUrl());
        mPrintServer = new PrintServer(18090); // where the app's print environments point
        mPrintServer.start();
        Device.sendStickyBattery();
        mApp = RuntimeEnvironment.getApplication();
        // Creates the print shop's task service so that tasks enqueued with enqueueTask have a
        // service to run them. transientTasksDone and the network hold in the test rely on it.
        Robolectric.buildService(SFTaskService.class).create();
    }

    @After
    public void tearDown() {
        // Stops the servers in reverse start order and clears the property, so the next setUp
        // supplies its own URL.
        mPrintServer.stop();
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    /** Idles the main looper until done, with a deadline generous enough for a loaded machine. */
    private static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // The deadline is four minutes from now. The condition is checked before any idling, so a
        // condition that is already true returns at once.
        long deadline = System.currentTimeMillis() + 240000;
        while (!done.call()) {
            // Once the deadline passes, this fails the test with the description of what was
            // awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            // The short sleep gives background threads time to progress between looper passes.
            Thread.sleep(20);
        }
    }

    private static Intent nextStarted(Activity from) throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private void transientTasksDone() throws InterruptedException {
        // Blocks the test thread until a no-op task placed on the transient queue after the
        // screen's own work has run. await has no timeout, so a stalled queue hangs the test.
        CountDownLatch done = new CountDownLatch(1);
        SFTaskService.enqueueTask(mApp, (ctx, db) -> done.countDown(), SFTaskService.Type.TRANSIENT);
        done.await();
    }

    /** Picks a row of the picker dialog on show (province, city and payment share one layout). */
    private static void pick(int position) {
        // Idles first so the dialog opened by the preceding click has been shown.
        ShadowLooper.idleMainLooper();
        // getLatestDialog returns the most recently shown dialog, so pick must come straight after
        // the click that opened the picker.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(com.branetec.R.id.sf_lv_quantity_select);
        // Clicks the row as a user would, passing its view, position and adapter id to the list's
        // item click listener.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Idles again so effects posted by the selection, such as filling the city list, land
        // before the test reads the form.
        ShadowLooper.idleMainLooper();
    }

    /** Types a coupon code into the review's coupon dialog and applies it. */
    private static void coupon(SFOrderReviewActivity review, String code) {
        // Tapping the coupon row opens a dialog fragment, which is found below by its tag.
        review.findViewById(com.branetec.R.id.sf_rl_order_review_coupon_code).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment can be found only after the looper pass above has committed it.
        android.app.Dialog dialog = ((DialogFragment) review.getFragmentManager().findFragmentByTag("Enter coupon code")).getDialog();
        ((TextView) dialog.findViewById(com.branetec.R.id.sf_et_coupon_code_enter)).setText(code);
        // Apply sends the code off, and the outcome shows later, so callers wait on the screen
        // text rather than checking at once.
        dialog.findViewById(com.branetec.R.id.sf_coupon_btn_apply_coupon).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cloudPhotosOnThePrintListAreOrderedCashOnDeliveryAndListedInOrderHistory() throws Exception {
        // Singleton holding the print shop session; its mSession field is polled below.
        BranetecWorker worker = BranetecWorker.getInstance();
        // Signs in the test account on the local server before photos are stored for it.
        SignedIn.as(mServer, "ann@example.com");
        for (int i = 1; i <= 2; i++) { // rows as the photo stream adds them: cloud paths and ids
            PrintPictureModel picture = new PrintPictureModel();
            picture.fileName = "IMG_" + i + ".jpg";
            picture.filePath = "/Camera/" + picture.fileName;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Heights of 5 and 6 pixels make the two JPEG files differ in content.
            Bitmap.createBitmap(4, 4 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // putFile stores the bytes under the account at the given path and returns the id that
            // is saved on the row as gcid.
            picture.gcid = mServer.putFile("ann@example.com", picture.filePath, jpeg.toByteArray());
            // add saves the row, which puts the photo on the print list that the activity reads.
            picture.add();
        }

        PrintListActivity list = Robolectric.buildActivity(PrintListActivity.class).setup().get();
        // Checkout is clicked only once the list's session exists.
        waitUntil("the print shop session the list starts", () -> worker.mSession != null);
        list.findViewById(R.id.btn_print_list_checkout).performClick();
        Intent delivery = nextStarted(list);
        assertEquals(SFDeliverySelectActivity.class.getName(), delivery.getComponent().getClassName());
        // the pictures fetched for printing are in the cache that Settings sizes and clears
        assertTrue(new com.nornevik.wp.util.ClearCacheUtil(null).computerThumbnailCacheSize() > 0);

        // The listener subscribes before the delivery screen is built, because the order may be
        // saved during setup and a later subscription would miss the event.
        AtomicBoolean saved = new AtomicBoolean();
        SFEventManager.subscribe(mApp, SFOrderSavedEvent.class, (SFOrderSavedEvent e) -> saved.set(true));
        SFDeliverySelectActivity select = Robolectric.buildActivity(SFDeliverySelectActivity.class, delivery).setup().get();
        waitUntil("the saved order", saved::get);
        // Mail delivery is chosen only after the saved event has arrived.
        select.findViewById(com.branetec.R.id.sf_btn_delivery_select_mail).performClick();

        SFOrderReviewActivity review = Robolectric.buildActivity(SFOrderReviewActivity.class, nextStarted(select)).setup().get();
        // two prints at 1 yuan and standard shipping at 10, as the server priced them
        TextView total = (TextView) review.findViewById(com.branetec.R.id.sf_tv_order_review_total_amount_bottom_value);
        assertEquals("\u00a512.00", total.getText().toString());
        // a coupon code that is none of the account's promotions is refused; its launch promotion's code makes the prints free
        coupon(review, "WRONG1");
        String invalid = review.getString(com.branetec.R.string.sf_coupon_code_invalid_err);
        // The poll looks the dialog up again on every pass and matches the refusal text shown in
        // its limit field.
        waitUntil("the code refused", () -> {
            DialogFragment again = (DialogFragment) review.getFragmentManager().findFragmentByTag("Enter coupon code");
            return again != null && again.getDialog() != null && invalid.equals(((TextView) again.getDialog()
                    .findViewById(com.branetec.R.id.sf_tv_coupon_limit_txt)).getText().toString());
        });
        ((DialogFragment) review.getFragmentManager().findFragmentByTag("Enter coupon code")).dismiss();
        coupon(review, "sdk_launch");
        // With the prints free only shipping remains: 12.00 minus the two 1.00 prints leaves
        // 10.00.
        waitUntil("the prints free", () -> "\u00a510.00".equals(total.getText().toString()));
        View shippingOptions = review.findViewById(com.branetec.R.id.sf_rl_order_review_shipping_option);
        // The options row gets a click listener only once the options have arrived, so the test
        // waits for that before clicking.
        waitUntil("the shipping options", shippingOptions::hasOnClickListeners);
        shippingOptions.performClick(); // the picker's row sets the review's option
        ShadowLooper.idleMainLooper();
        ListView optionRows = (ListView) ShadowDialog.getLatestDialog().findViewById(com.branetec.R.id.sf_lv_order_review_shipping_options);
        // Picks row 0, with id 0, of the shipping options picker.
        optionRows.performItemClick(optionRows.getChildAt(0), 0, 0);
        assertEquals("Standard shipping", ((TextView) review.findViewById(com.branetec.R.id.sf_tv_order_review_shipping_option_title)).getText().toString());
        // The intent is captured from the shadow instead of a screen being launched.
        review.startShippingAddressActivity(false, false); // New address, from "Choose contacts"
        Intent address = shadowOf(review).getNextStartedActivity();
        // The form receives both shipping options the server listed, under the mrch_ship_options
        // extra.
        assertEquals(2, address.getStringArrayExtra("mrch_ship_options").length);
        // the address form: the picked province brings its cities; Save waits for every required field
        SFShippingAddressActivity form = Robolectric.buildActivity(SFShippingAddressActivity.class, address).setup().get();
        transientTasksDone(); // the provinces and cities are read there
        form.findViewById(com.branetec.R.id.sf_rl_shipping_province_or_city).performClick();
        // Picks the first province, which fills in its first city.
        pick(0);
        TextView city = (TextView) form.findViewById(com.branetec.R.id.sf_tv_shipping_city_value);
        assertEquals("\u5317\u4eac", city.getText().toString()); // Beijing, its first city
        form.findViewById(com.branetec.R.id.sf_rl_shipping_city).performClick();
        // Picks the first city explicitly as well, as a user completing the form would.
        pick(0);
        ((TextView) form.findViewById(com.branetec.R.id.sf_et_shipping_name)).setText("Ann Lee");
        ((TextView) form.findViewById(com.branetec.R.id.sf_et_shipping_phone)).setText("13800000000");
        ((TextView) form.findViewById(com.branetec.R.id.sf_et_shipping_street)).setText("1 Main Street");
        View save = form.findViewById(com.branetec.R.id.sf_btn_save_shipping_address);
        assertFalse(save.isEnabled()); // no postal code yet
        ((TextView) form.findViewById(com.branetec.R.id.sf_et_shipping_zip)).setText("100000");
        save.performClick();
        // Saving stores the address with the order and finishes the form, so polling isFinishing
        // waits for both.
        waitUntil("the address saved with the order", form::isFinishing);
        // Passes the form's result code and intent back to the review, as onActivityResult would
        // deliver them on a device.
        shadowOf(review).receiveResult(address, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        transientTasksDone(); // where the review looks up whether the city takes cash on delivery
        review.findViewById(com.branetec.R.id.sf_rl_order_review_billing_info_display).performClick();
        pick(1); // cash on delivery, which Beijing takes
        SFPreferenceManager.setUploadNetworkPreference(mApp, SFPreferenceManager.WIFI); // "Wi-Fi only", on mobile data
        Device.network(mApp, "MOBILE");
        ShadowLooper.idleMainLooper(); // the switch's retry runs before the order is placed, as in the walk
        // on a device the confirm screen is up long before the photo is uploaded: the task
        // service holds the placing of the order until it is
        CountDownLatch confirmUp = new CountDownLatch(1);
        // The task's await has no timeout, so the countDown after the confirm screen is built must
        // always be reached, or the queue stays blocked.
        SFTaskService.enqueueTask(mApp, (ctx, db) -> confirmUp.await(), SFTaskService.Type.NETWORK);
        review.onDataUseAlertClose(); // the place-order path's last step, past the data use alert
        // Placing the order starts the confirm screen, which is built here before the held queue
        // is released.
        Intent confirmIntent = nextStarted(review);
        SFOrderConfirmActivity confirm = Robolectric.buildActivity(SFOrderConfirmActivity.class, confirmIntent).setup().get();
        // Releases the network queue, so the held order placement and uploads can go ahead.
        confirmUp.countDown();
        TextView progress = (TextView) confirm.findViewById(com.branetec.R.id.sf_tv_upload_progress);
        // "N will be retried": N is 1 when the first photo's upload thread ends before the second is queued
        String held = confirm.getString(com.branetec.R.string.sf_notification_upload_failed_retries).replace("%d", "");
        waitUntil("the photos held for Wi-Fi", () -> progress.getText().toString().endsWith(held));
        // Switching to Wi-Fi lets the held uploads run, after which the order is confirmed.
        Device.network(mApp, "WIFI");
        String confirmed = confirm.getString(com.branetec.R.string.sf_order_confirm_success);
        waitUntil("the order confirmed", () -> confirmed.equals(progress.getText().toString()));
        confirm.findViewById(com.branetec.R.id.sf_btn_order_confirm_finish).performClick();
        // Passes the confirm screen's result code back to the review, with no result intent.
        shadowOf(review).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), null);
        assertTrue(review.isFinishing()); // the print shop closes once the order is placed

        // A new history screen loads the account's orders.
        SFOrderHistoryActivity history = Robolectric.buildActivity(SFOrderHistoryActivity.class).setup().get();
        ListView orders = (ListView) history.findViewById(com.branetec.R.id.sf_lv_order_history);
        waitUntil("the order history", () -> orders.getAdapter() != null);
        // Only the order placed above is listed.
        assertEquals(1, orders.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) orders.getAdapter().getItem(0);
        // The listed order must be the one the review placed, and its status must be confirmed.
        assertEquals(review.getOrderInstance().getOrderId(), row.get("orderId"));
        assertEquals("CONFIRMED", row.get("orderStatus"));
        // The first payment entry records cash on delivery as COD.
        assertEquals("COD", review.getOrderInstance().getPaymentInfoList().get(0).getPaymentType());
    }
}
