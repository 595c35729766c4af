/*
 * Fills an existing Contact from a JSON object whose field values are Base64 text. parseInner
 * walks the object's fields and routes each recognised key to a helper. Each helper decodes the
 * value, parses it with org.json (nickname is used as plain text), and sets or adds the matching
 * entity on the contact. List fields come as arrays of [label, value] pairs or [label, [parts]]
 * pairs, where each part's position picks the property it fills. The contact passed to the
 * constructor is the one filled and returned.
 */
package com.nornevik.android.library.legacy.parsers.contact;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.contact.Address;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.Email;
import com.nornevik.android.library.legacy.entity.contact.Event;
import com.nornevik.android.library.legacy.entity.contact.IM;
import com.nornevik.android.library.legacy.entity.contact.Name;
import com.nornevik.android.library.legacy.entity.contact.Note;
import com.nornevik.android.library.legacy.entity.contact.Organization;
import com.nornevik.android.library.legacy.entity.contact.Phone;
import com.nornevik.android.library.legacy.entity.contact.Photo;
import com.nornevik.android.library.legacy.entity.contact.Property;
import com.nornevik.android.library.legacy.entity.contact.SipAddress;
import com.nornevik.android.library.legacy.entity.contact.WebPage;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.cloud.log.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPareser extends AbstractParser<Contact> {
    /**
     * Target of every helper; parseInner returns this same instance rather than building a new
     * one.
     */
    private Contact mContact;
    JsonFactory mJsonFactory;

    public ContactPareser(Contact contact) {
        mContact = contact;
        mJsonFactory = new JsonFactory();
    }

    @Override
    protected Contact parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException, JSONException {

        parser.getTextLength();
        // every field value is a Base64-encoded JSON payload
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getText();

            if (key == "email") {
                parser.nextToken();
                parserEmail(parser.getText(), mContact);
            } else if (key == "event") {
                parser.nextToken();
                parserEvent(parser.getText(), mContact);
            } else if (key == "im") {
                parser.nextToken();
                parserIm(parser.getText(), mContact);
            } else if (key == "name") {
                parser.nextToken();
                parserName(parser.getText(), mContact);
            } else if (key == "nickname") {
                parser.nextToken();
                parserNickName(parser.getText(), mContact);
            } else if (key == "note") {
                parser.nextToken();
                parserNote(parser.getText(), mContact);
            } else if (key == "organization") {
                parser.nextToken();
                parserOrganization(parser.getText(), mContact);
            } else if (key == "phone") {
                parser.nextToken();
                parserPhone(parser.getText(), mContact);
            } else if (key == "postaladdress") {
                parser.nextToken();
                parserPostAlAddress(parser.getText(), mContact);
            } else if (key == "ringtone") {
                parser.nextToken();
                parserRingTone(parser.getText(), mContact);
            } else if (key == "sip_address") {
                parser.nextToken();
                parserSipAddress(parser.getText(), mContact);
            } else if (key == "website") {
                parser.nextToken();
                parserWebSite(parser.getText(), mContact);
            }


        }
        // toJson may throw JSONException, which this method declares instead of catching.
        Log.debug("ContactPareser", mContact.toJson().toString());
        return mContact;
    }

    private void parserEmail(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray jsonElement = jsonArray.getJSONArray(i);
            if (jsonElement.length() > 0) {
                Email email = new Email();
                email.setPropertyLabel(jsonElement.getString(0));
                email.setPropertyValue(jsonElement.getString(1));
                contact.addEmail(email);
            }
        }

    }


    private void parserEvent(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        // Same [label, value] layout as email, one Event per non-empty pair.
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray jsonElement = jsonArray.getJSONArray(i);
            if (jsonElement.length() > 0) {

                Event event = new Event();
                event.setPropertyLabel(jsonElement.getString(0));
                event.setPropertyValue(jsonElement.getString(1));
                contact.addEvent(event);

            }
        }
    }


    private void parserIm(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray jsonElement = jsonArray.getJSONArray(i);
            if (jsonElement.length() > 0) {
                // Element 0 of each entry is not read; element 1 holds the [label, value] pairs,
                // so [x, [["work","id1"]]] yields one IM labelled work.
                JSONArray jsonElement1 = jsonElement.getJSONArray(1);
                for (int i2 = 0; i2 < jsonElement1.length(); i2++) {
                    JSONArray jsonElement2 = jsonElement1.getJSONArray(i2);
                    if (jsonElement2.length() > 0) {
                        IM im = new IM();
                        im.setPropertyLabel(jsonElement2.getString(0));
                        im.setPropertyValue(jsonElement2.getString(1));
                        contact.addIm(im);
                    }
                }
            }
        }
    }

    private void parserPhone(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        // Same [label, value] layout as email, one Phone per non-empty pair.
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray jsonElement = jsonArray.getJSONArray(i);
            if (jsonElement.length() > 0) {
                Phone phone = new Phone();
                phone.setPropertyLabel(jsonElement.getString(0));
                phone.setPropertyValue(jsonElement.getString(1));
                contact.addPhone(phone);
            }
        }
    }

    private void parserName(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        // i advances together with j, so position alone chooses the name part.
        // ["Dr","Smith","","Jan"] sets prefix Dr, last name Smith, an empty middle name and first
        // name Jan. Elements past index 7 are ignored.
        int i = 0;
        Name name = new Name();
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int j = 0; j < jsonArray.length(); j++) {
            String strValue = jsonArray.getString(j);
            switch (i++) {
                case 0:
                    name.setPrefix(new Property(strValue));
                    break;
                case 1:
                    name.setLastName(new Property(strValue));
                    break;
                case 2:
                    name.setMiddleName(new Property(strValue));
                    break;
                case 3:
                    name.setFirstName(new Property(strValue));
                    break;
                case 4:
                    name.setSuffix(new Property(strValue));
                    break;
                case 5:
                    name.setPhoneticLastName(new Property(strValue));
                    break;
                case 6:
                    name.setPhoneticMiddleName(new Property(strValue));
                    break;
                case 7:
                    name.setPhoneticFirstName(new Property(strValue));
                    break;
            }
        }
        // Called even for an empty array, which sets a Name whose parts are all unset.
        contact.setName(name);
    }

    private void parserNickName(String encodedValue, Contact contact) throws JsonParseException, IOException {
        // The decoded text is stored as it is, with no JSON parsing.
        String nickName = new String(Base64.decode(encodedValue, Base64.DEFAULT));
        contact.setNickName(nickName);
    }

    private void parserPhoto(String base64Value, Contact contact) throws JsonParseException, IOException {
        // Null or empty input leaves the contact's photo as it was.
        if (null != base64Value && base64Value.length() > 0) {
            String imgValue = new String(Base64.decode(base64Value, Base64.DEFAULT));
            Photo photo = new Photo();
            // The image bytes come from re-encoding the decoded String with the platform default
            // charset.
            photo.setImage(imgValue.getBytes());
            contact.setPhoto(photo);
        }
    }

    private void parserRingTone(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        JSONObject jsonObject = new JSONObject(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        // Only the android entry of the decoded object is kept; getString throws JSONException
        // when it is absent.
        contact.setRingTone(jsonObject.getString("android"));
    }


    private void parserWebSite(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        // Same [label, value] layout as email, one WebPage per non-empty pair.
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray jsonElement = jsonArray.getJSONArray(i);
            if (jsonElement.length() > 0) {
                WebPage webPage = new WebPage();
                webPage.setPropertyLabel(jsonElement.getString(0));
                webPage.setPropertyValue(jsonElement.getString(1));
                contact.addWebPage(webPage);
            }
        }
    }


    private void parserSipAddress(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            // The decoded array holds plain strings, each becoming one SipAddress.
            SipAddress sipAddress = new SipAddress(jsonArray.getString(i));
            contact.addSipAddress(sipAddress);
        }
    }


    private void parserNote(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        // Each string in the decoded array becomes its own Note without a label.
        for (int i = 0; i < jsonArray.length(); i++) {
            Note note = new Note();
            note.setPropertyValue(jsonArray.getString(i));
            contact.addNote(note);
        }
    }

    private void parserOrganization(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray jsonElement = jsonArray.getJSONArray(i);
            if (jsonElement.length() > 0) {
                Organization organization = new Organization();
                organization.setPropertyLabel(jsonElement.getString(0));

                // The parts list runs company, department, position. ["work", ["Co","Sales"]] sets
                // company Co and department Sales and leaves position unset. Parts past the third
                // are ignored.
                JSONArray jsonElement1 = jsonElement.getJSONArray(1);

                int indexCount = 0;
                for (int j = 0; j < jsonElement1.length(); j++) {
                    switch (indexCount++) {
                        case 0:
                            organization.setCompany(new Property(jsonElement1.getString(j)));
                            break;
                        case 1:
                            organization.setDepartment(new Property(jsonElement1.getString(j)));
                            break;
                        case 2:
                            organization.setPosition(new Property(jsonElement1.getString(j)));
                            break;
                    }
                }
                // Added once per non-empty entry, even when its parts list is empty.
                contact.addOrganization(organization);
            }
        }
    }

    private void parserPostAlAddress(String encodedValue, Contact contact) throws JsonParseException, IOException, JSONException {
        JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedValue, Base64.DEFAULT)));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray jsonElement = jsonArray.getJSONArray(i);
            // Reset for every entry, so each address matches its parts from street again.
            int indexCount = 0;
            if (jsonElement.length() > 0) {
                Address address = new Address();
                address.setPropertyLabel(jsonElement.getString(0));
                // Parts run street, post office address, neighborhood, city, state, postal code,
                // country. A list of four strings fills street through city, and anything past the
                // seventh is ignored.
                JSONArray jsonElement1 = jsonElement.getJSONArray(1);

                for (int j = 0; j < jsonElement1.length(); j++) {

                    switch (indexCount++) {
                        case 0:
                            address.setStreet(new Property(jsonElement1.getString(j)));
                            break;
                        case 1:
                            address.setPostOfficeAddress(new Property(jsonElement1.getString(j)));
                            break;
                        case 2:
                            address.setNeighborhood(new Property(jsonElement1.getString(j)));
                            break;
                        case 3:
                            address.setCity(new Property(jsonElement1.getString(j)));
                            break;
                        case 4:
                            address.setState(new Property(jsonElement1.getString(j)));
                            break;
                        case 5:
                            address.setPostalCode(new Property(jsonElement1.getString(j)));
                            break;
                        case 6:
                            address.setCountry(new Property(jsonElement1.getString(j)));
                            break;
                    }
                }
                // Each non-empty entry adds its own Address, so the contact keeps one per label
                // pair.
                contact.addAddress(address);
            }
        }
    }


}
