/*
 * Fetches a friend list as an OpenSocialResponseType, taking the root of the path from a
 * PersonSource constant.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.ContactType;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFPersonResource extends SFAResource {

  /**
   * encapsulate the difference between contacts that come from SF and contacts that come from FB
   */
  public enum PersonSource {
    /**
     * Each constant holds the root path that toString returns, and get puts that root at the front
     * of the request path.
     */
    BRANETEC("/people"), BRANETEC_DELETE("/people/@me/@friends/<id>"), BRANETEC_ADD("/people/@me/@friends"), FACEBOOK("/me/friends");

    private final String source;

    private PersonSource(String source) {
      this.source = source;
    }

    public String toString() {
      return source;
    }
  };

  public static OpenSocialResponseType get(SFCSession sess, PersonSource person) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    // The path is the source root followed by /{Guid.ME}/{Selector.FRIENDS}, so for BRANETEC it
    // begins with /people.
    JSONObject jo = SFNetworkUtils.getResourceAsJSON(sess, person.toString() + "/" + Guid.ME + "/" + Selector.FRIENDS);
    try {
      OpenSocialResponseType contactList = null;
      // A null response yields null rather than an exception, so callers must check for it.
      if (jo != null) {
        contactList = OpenSocialResponseType.newFromJSON(jo);
      }
      return contactList;
    } catch (JSONException jse) {
      // The mismatch is reported against ContactType, although the parsed type is the envelope.
      throw new SFServerMismatchedTypeException(ContactType.class.getName(), jo, jse);
    }
  }

}
