/*
 * Exercises the contact store and the province lookups under Robolectric, passing the application
 * context to every static manager call. Two tests build an SFContact in memory, insert it through
 * SFContactDBManager and read it back. One reads it from the full list and again by the id the
 * list assigns, checking that name, phone and postal code survive the database; the other checks
 * that the address type does. The third test checks the province table in both directions, and
 * that a name absent from it yields null rather than an exception.
 */
package com.branetec.internal.datamodel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branetec.checkout.SFIUserData.EUserDataType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Shipping contacts kept in branetec.db, and the province lookups the address forms use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SFContactDBManagerTest {

    @Test
    public void savedContactIsListedWithItsAddressAndPhone() {
        Application app = RuntimeEnvironment.getApplication();
        // The constructor takes the address fields by position; the postal code passed here is the
        // one getContactInfo returns at the end of the test.
        SFContact contact = new SFContact(EUserDataType.BRANETEC, "src-1", "Li Lei", "1 Nanjing Road",
                "上海", "上海", "200001", SFContact.ContactAddressType.TYPE_HOME);
        contact.setPhone("13800000000");
        contact.setCountry("CN");
        contact.setGuessedPrecision(SFContact.GuessedPrecision.ABSOLUTE);

        SFContactDBManager.insertContact(app, contact);

        // The id used below comes from the stored row, not from the object built above, so that
        // lookup goes through the database.
        List<SFContact> all = SFContactDBManager.getAllCantacts(app);
        assertEquals(1, all.size());
        assertEquals("Li Lei", all.get(0).getName());
        assertEquals("13800000000", all.get(0).getPhone());
        assertEquals("200001", SFContactDBManager.getContactInfo(app, all.get(0).getId()).getPostalCode());
    }

    @Test
    public void savedWorkAddressIsReadBackAsWork() {
        Application app = RuntimeEnvironment.getApplication();
        SFContact contact = new SFContact(EUserDataType.BRANETEC, "src-2", "Han Mei", "2 Renmin Road",
                "北京", "北京", "100000", SFContact.ContactAddressType.TYPE_WORK);
        contact.setPhone("13900000000");
        contact.setGuessedPrecision(SFContact.GuessedPrecision.ABSOLUTE);

        SFContactDBManager.insertContact(app, contact);

        // The list holds only this contact, so index 0 is it; the check shows that TYPE_WORK is
        // not read back as the home type.
        assertEquals(SFContact.ContactAddressType.TYPE_WORK,
                SFContactDBManager.getAllCantacts(app).get(0).getAddressType());
    }

    @Test
    public void provinceCodesMapBothWays() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("BJ", SFResourceManager.getCodeByProvinceName(app, "北京"));
        assertEquals("广东", SFResourceManager.getProvinceNameByCode(app, "GD"));
        assertEquals(null, SFResourceManager.getCodeByProvinceName(app, "Atlantis"));
    }
}
