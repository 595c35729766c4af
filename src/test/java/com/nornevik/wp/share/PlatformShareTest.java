/*
 * Sends a share link twice through the share helper to a hand-built mail app entry and reads the
 * intent started each time. With the file-share type constant, the text only has to contain the
 * link. With caller text, the extra must equal that text exactly.
 */
package com.nornevik.wp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A share link goes to the chosen app as text: the platform's wording, or the caller's own. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlatformShareTest {

    private Activity mActivity;
    /**
     * Resolve info shaped as a chooser would return it, with only package and activity names
     * filled in; the sent intent's component is checked against them.
     */
    private ResolveInfo mMailApp;

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        // A plain activity acts as the caller, so the intent it starts can be read from its
        // shadow.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mMailApp = new ResolveInfo();
        mMailApp.activityInfo = new ActivityInfo();
        mMailApp.activityInfo.applicationInfo = new ApplicationInfo();
        mMailApp.activityInfo.applicationInfo.packageName = "org.example.mail";
        mMailApp.activityInfo.packageName = "org.example.mail";
        mMailApp.activityInfo.name = "org.example.mail.Compose";
    }

    @Test
    public void linkIsSentAsTextWithPlatformOrCallerWording() {
        PlatformShare.getInstance().sendFileShareLink(mActivity, mMailApp, "http://s/l1", PlatformShare.TYPE_FILE_SHARE);
        Intent sSent = shadowOf(mActivity).getNextStartedActivity();
        // The link is sent as plain text with ACTION_SEND, addressed to the chosen activity.
        assertEquals(Intent.ACTION_SEND, sSent.getAction());
        assertEquals("org.example.mail.Compose", sSent.getComponent().getClassName());
        assertEquals("text/plain", sSent.getType());
        // The check uses contains rather than equals, since the platform wording around the link
        // is not fixed by this test.
        assertTrue(sSent.getStringExtra(Intent.EXTRA_TEXT).contains("http://s/l1"));

        // A last argument that is not the type constant becomes the whole text.
        PlatformShare.getInstance().sendFileShareLink(mActivity, mMailApp, "http://s/l2", "report.pdf: http://s/l2");
        // getNextStartedActivity consumes each intent it returns, so this one is the second share,
        // not the first.
        sSent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("report.pdf: http://s/l2", sSent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
