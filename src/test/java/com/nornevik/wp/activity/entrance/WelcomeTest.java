package com.nornevik.wp.activity.entrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The welcome screen starts on the intro and opens its login panel. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WelcomeTest {

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void introThenLoginPanel() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((ViewPager) welcome.findViewById(R.id.vPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_home_page).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_login).getVisibility());

        welcome.findViewById(R.id.welcome_btn_login).performClick();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_login).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_register).getVisibility());
    }
}
