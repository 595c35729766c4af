package com.nornevik.android.library.legacy.sharepreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login token is kept in the preferences store and read back on load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NorneVikApp.class)
public class UserInfoPreferenceTest {

    @Test
    public void tokenSurvivesSaveAndLoad() {
        UserInfoPreference pref = NornevikConfiguration.getInstance(RuntimeEnvironment.getApplication())
                .getUserInfoPreference();
        HawanaReturnedTokenInfo token = pref.getHawanaReturnedTokenInfo();
        token.setAccess_token("AT1");
        token.setRefresh_token("RT1");
        token.setMember_id(42);
        token.setExpire_in(3600);
        pref.save();

        token.refresh();
        assertNull(token.getAccess_token());
        pref.load();
        assertEquals("AT1", pref.getHawanaReturnedTokenInfo().getAccess_token());
        assertEquals("RT1", pref.getHawanaReturnedTokenInfo().getRefresh_token());
        assertEquals(42, pref.getHawanaReturnedTokenInfo().getMember_id());
        assertEquals(3600, pref.getHawanaReturnedTokenInfo().getExpire_in());
    }
}
