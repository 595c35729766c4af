/*
 * Parses a device list response into a Devc that holds ERRNO and a list of Devc entries, one per
 * device. Unlike the object-shaped DATA in the sibling parsers, DATA here is an array of device
 * arrays. Each device array is read by position: user id, Base64 note, serial, then an array of
 * album pairs that become DevcAlbum objects. Three nested loops handle the nesting, each ending on
 * its own closing bracket.
 */
package com.nornevik.android.library.legacy.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.entity.albums.DevcAlbum;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class DevcParser extends AbstractParser<Devc> {

    @Override
    protected Devc parseInner(JsonParser jp) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
        Devc devc = new Devc();
        String name;

        // Consumes the root's opening token so the loop starts at the first field name.
        jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            name = jp.getCurrentName();
            if (name == null) {
                break;
            }
            jp.nextToken();
            if (name.equals("ERRNO")) {
                devc.setErrno(Integer.parseInt(jp.getText()));

            } else if (name.equals("DATA")) {
                int flag;
                ArrayList<Devc> devcList = new ArrayList<Devc>();
                // The current token is DATA's opening bracket. Each pass starts on one device's
                // opening bracket, and DATA's closing bracket ends the list.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    flag = 0;
                    Devc tempDevc = new Devc();
                    // each device is a positional array of fields
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        // flag resets for every device, so position 0 of each device array is
                        // always read as its user id.
                        switch (flag++) {
                            case 0:
                                tempDevc.setUserid(jp.getText());
                                break;
                            case 1:
                                tempDevc.setTv_note(new String(Base64.decode(jp.getText(), Base64.DEFAULT)));
                                break;
                            case 2:
                                tempDevc.setDevc_serial(jp.getText());
                                break;
                            // Slot 3 is an array of [albumid, Base64 name] pairs, so [["a1", ...],
                            // ["a2", ...]] gives two DevcAlbum objects. The loop ends on this
                            // slot's closing bracket so the device loop resumes at the right
                            // token.
                            case 3: {
                                int devcFlag;
                                ArrayList<DevcAlbum> devcAlbumList = new ArrayList<DevcAlbum>();
                                while (jp.nextToken() != JsonToken.END_ARRAY) {
                                    devcFlag = 0;
                                    DevcAlbum devcAlbum = new DevcAlbum();
                                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                                        // Only the first two values of a pair are read; any
                                        // further values are passed over.
                                        switch (devcFlag++) {
                                            case 0:
                                                devcAlbum.setAlbumid(jp.getText());
                                                break;
                                            case 1:
                                                devcAlbum.setName(new String(Base64.decode(jp.getText(), Base64.DEFAULT)));
                                                break;
                                        }
                                    }
                                    devcAlbumList.add(devcAlbum);
                                }
                                tempDevc.setAlbumList(devcAlbumList);
                                break;
                            }
                        }
                    }
                    devcList.add(tempDevc);
                }
                devc.setDevcList(devcList);
            }
        }
        return devc;
    }

}
