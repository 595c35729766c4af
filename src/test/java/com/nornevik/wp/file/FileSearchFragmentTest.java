/*
 * Checks that FileSearchFragment shows the server's search results. A canned reply for
 * /handset_search.php is stored in LocalJsonServer.REPLIES. The fragment is then hosted in a plain
 * SherlockFragmentActivity with "/" as its folder. The test types a name into the action bar
 * search field and fires its editor action, as the keyboard's key would. It polls until the
 * adapter holds the single returned row and checks that row's name.
 */
package com.nornevik.wp.file;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Searching by name lists the server's matches with their folders. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileSearchFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; each test stores its replies in REPLIES by request path.
        LocalJsonServer.start();
    }

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void searchListsMatchesFromServer() throws Exception {
        // Search rows: name, type, -, gcid, size, mtime, share, host, Base64 path ("/docs/a.txt"), django id.
        LocalJsonServer.REPLIES.put("/handset_search.php", "{\"ERRNO\":0,\"DATA\":{\"fList\":"
                + "[[\"a.txt\",\"0\",\"\",\"g1\",\"5\",\"1000\",\"\",\"\",\"L2RvY3MvYS50eHQ=\",\"d1\"]]}}");
        SherlockFragmentActivity sHost = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        FileSearchFragment sFragment = FileSearchFragment.newInstance(FileSearchFragment.newBundle("/"));
        sHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sFragment).commit();
        // Runs the pending add now so the fragment's view and its action bar search field exist.
        sHost.getSupportFragmentManager().executePendingTransactions();

        EditText sKey = (EditText) sHost.getSupportActionBar().getCustomView().findViewById(R.id.et_search);
        sKey.setText("a.txt");
        // Masking the field's IME options with IME_MASK_ACTION yields the action id configured for
        // it, so the fragment gets the same id a real keyboard key would send.
        sKey.onEditorAction(sKey.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        final ListView sList = (ListView) sFragment.getView().findViewById(R.id.search_file_listview);
        // The reply is fetched and parsed asynchronously, so the test polls until the adapter
        // reports one item.
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((FileSearchListAdapter) sList.getAdapter()).getItemCount() == 1;
            }
        });
        assertEquals(1, ((FileSearchListAdapter) sList.getAdapter()).getItemCount());
        TextView sName = (TextView) sList.getAdapter().getView(0, null, sList).findViewById(R.id.tv_file_name);
        assertEquals("a.txt", sName.getText().toString());
    }
}
