/*
 * Robolectric test of a VIP purchase against a local server. It starts the product screen through
 * its static action, waits for the package list, and buys the first item. It then builds the order
 * confirmation screen that the buy starts. Confirming must bring up a dialog with an order number,
 * and pressing that dialog's button1 must end in the pay-failed toast while the order screen stays
 * open. waitFor polls the main looper for each of these two stages.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One month chosen on VipProductSelect: the VIP order is signed by the server and handed to Alipay, and the purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderSureDetailTest {
    private NornevikServer mServer;

    @Before
    public void loggedIn() throws Exception {
        mServer = SignedIn.appWithServer();
        SignedIn.as(mServer, "vip@example.com");
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    /**
     * what == 0 waits for a dialog containing tv_order_number, and any other value waits for any
     * toast; after 500 rounds of 20 ms it returns without failing, leaving the assertions that
     * follow to report it.
     */
    private static void waitFor(int what) throws Exception {
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (what == 0 ? d != null && d.findViewById(R.id.tv_order_number) != null
                    : ShadowToast.getLatestToast() != null) {
                return;
            }
        }
    }

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        VipProductSelect.actionVipProductSelect(RuntimeEnvironment.getApplication());
        // actionVipProductSelect starts from the Application, so the intent is read from the
        // Application's shadow and then built into a real activity.
        VipProductSelect select = Robolectric.buildActivity(VipProductSelect.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView products = (ListView) select.findViewById(R.id.lv_vippackage);
        for (int i = 0; i < 500 && products.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Selects position 0 without passing a row view.
        products.performItemClick(null, 0, 0); // one month of "VIP"
        select.findViewById(R.id.btn_buy).performClick();
        // Waits up to 500 rounds of 20 ms for the intent the buy button starts.
        Intent sure = SignedIn.nextStarted(select, 500);
        OrderSureDetail order = Robolectric.buildActivity(OrderSureDetail.class, sure).setup().get();
        order.findViewById(R.id.btn_sure_order).performClick();
        waitFor(0);
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertNotNull(payDialog.findViewById(R.id.tv_order_number));
        payDialog.findViewById(R.id.button1).performClick();
        waitFor(1);
        // Compared with the resource string, so the check follows whatever locale the app
        // resolves.
        assertEquals(order.getString(R.string.order_pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
    }
}
