/*
 * Checks CustomArrayAdapter.suggest on a list that mixes a saved address with bare domains
 * starting with "@".
 */
package com.nornevik.wp.activity.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Account suggestions: mail domains complete the typed name, saved accounts match their start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomArrayAdapterTest {

    @Test
    public void suggestions() {
        CustomArrayAdapter<String> adapter = new CustomArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[] { "bob@saved.org", "@example.com", "@mail.net" });
        // "bob" has no "@", so each domain is appended to it, and the saved address matches by its
        // start; results keep the list's order.
        assertEquals(Arrays.asList("bob@saved.org", "bob@example.com", "bob@mail.net"), adapter.suggest("bob"));
        // Once part of a domain is typed, only the domains starting with it remain.
        assertEquals(Arrays.asList("bob@example.com"), adapter.suggest("bob@ex"));
        // A lone "@" gives no suggestions.
        assertEquals(Arrays.asList(), adapter.suggest("@"));
    }
}
