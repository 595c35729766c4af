package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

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

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A VIP order is signed by the server and handed to Alipay, and the purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderSureDetailTest {
    private NornevikServer mServer;

    @Before
    public void loggedIn() throws Exception {
        mServer = new NornevikServer().start(0);
        mServer.addUser("vip@example.com", "secret12");
        System.setProperty(ConfigManager.PROP_SERVER_URL, mServer.baseUrl());
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        final BlockingQueue<Integer> done = new ArrayBlockingQueue<Integer>(2);
        NornevikController.getInstance().addListener(new NornevikListener() {
            @Override
            public void loginToGetTokenCallback(MessagingException result, int progress) {
                if (progress == 100) {
                    NornevikController.getInstance().loginByToken("vip@example.com", NornevikAppRuntime
                            .getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token());
                }
            }

            @Override
            public void loginByTokenCallback(MessagingException result, int progress) {
                if (result != null || progress == 100) {
                    done.add(progress);
                }
            }
        });
        NornevikController.getInstance().loginToGetToken("vip@example.com", "secret12", null, null);
        assertEquals(Integer.valueOf(100), done.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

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
        OrderSureDetail.actionOrderSureDetail(RuntimeEnvironment.getApplication(), "VIP", "1", "1", 1,
                0, 10, "", 0);
        OrderSureDetail order = Robolectric.buildActivity(OrderSureDetail.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        order.findViewById(R.id.btn_sure_order).performClick();
        waitFor(0);
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertNotNull(payDialog.findViewById(R.id.tv_order_number));
        payDialog.findViewById(R.id.button1).performClick();
        waitFor(1);
        assertEquals(order.getString(R.string.order_pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
    }
}
