/*
 * Round-trips a Contact through its JSON form. A phone labelled from mimetype 2 and a web page
 * with a free-text label are added, and the third element of toJson()'s array is serialised.
 * ContactPareser then reads that text with a Jackson parser into an empty Contact.
 */
package com.nornevik.android.library.legacy.parsers.contact;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonFactory;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.Phone;
import com.nornevik.android.library.legacy.entity.contact.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A contact sent to the server in its JSON form is read back the same by the parser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactPareserTest {

    @Test
    public void phonesAndWebPagesRoundTrip() throws Exception {
        Contact sent = new Contact();
        Phone phone = new Phone("13800000000");
        phone.setPropertyLabel(phone.getLabelByMimetType(2));
        sent.addPhone(phone);
        WebPage page = new WebPage("http://example.org/li");
        page.setPropertyLabel("my blog");
        sent.addWebPage(page);
        // Index 2 of the array is the only element the parser is given; the other elements are not
        // read back here.
        String fields = sent.toJson().getJSONObject(2).toString();

        Contact got = new ContactPareser(new Contact())
                .parse(new JsonFactory().createParser(fields));
        // Label, mimetype and value each survive; the label made for mimetype 2 equals
        // Phone.MOBILE.
        assertEquals(Phone.MOBILE, got.getPhones().get(0).getPropertyLabel());
        assertEquals(2, got.getPhones().get(0).getmimetType());
        assertEquals("13800000000", got.getPhones().get(0).getPropertyValueAsString());
        assertEquals("my blog", got.getWebPages().get(0).getPropertyLabel());
        // Only a label was set on the page, and it comes back with mimetype 0.
        assertEquals(0, got.getWebPages().get(0).getmimetType());
        assertEquals("http://example.org/li", got.getWebPages().get(0).getPropertyValueAsString());
    }
}
