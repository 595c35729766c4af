/*
 * Opens the picture viewer the way the favorites screen does and checks where it lands. Two
 * downloaded favorites are stored under "/Photos", and actionImagePreview is asked to open the
 * second one. The test builds the viewer from the intent that the call started, waits until the
 * viewer fills its counter or finishes, and then checks the title and the "position/count" text.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.TextView;

import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The picture viewer opened on a list of pictures. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImagePreviewTest {

    @Test
    public void favoritePictureOpensAtItsPage() throws Exception {
        // Device.sendStickyBattery() runs before the application is created.
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        // A signed-in user is stored locally before any screen opens.
        SignedIn.locally().save();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            ContentValues row = new ContentValues();
            row.put(NornevikContent.Favorites.PARENTPATH, "/Photos");
            row.put(NornevikContent.Favorites.FILENAME, name);
            // STATE_FINISH marks each favorite as already downloaded.
            row.put(NornevikContent.Favorites.STATUS, NornevikContent.Favorites.STATE_FINISH);
            row.put(NornevikContent.Favorites.GCID, "g-" + name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(NornevikContent.Favorites.CONTENT_URI, row);
        }

        // As FavoritesMain opens a downloaded favorite picture
        ImagePreview.actionImagePreview(RuntimeEnvironment.getApplication(), null, "/Photos/b.jpg", "_id", true,
                ImagePreview.PictureSource.FavoriteMain);
        // actionImagePreview only starts the activity, so the test takes that started intent and
        // builds the viewer from it.
        ImagePreview viewer = Robolectric.buildActivity(ImagePreview.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView count = (TextView) viewer.findViewById(R.id.tv_count);
        // The counter is filled after the load completes, so this idles until it has text or the
        // viewer gives up and finishes.
        LocalJsonServer.idleUntil(() -> count.getText().length() > 0 || viewer.isFinishing());
        assertFalse(viewer.isFinishing());
        assertEquals("b.jpg", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        // b.jpg is the second of the two favorites, so the position and counter texts joined
        // together read "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_position)).getText() + "" + count.getText());
    }
}
