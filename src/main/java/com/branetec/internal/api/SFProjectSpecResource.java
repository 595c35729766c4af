/*
 * Reads a project specification by numeric id from /projectSpec/{mid}, after a connectivity check,
 * and unwraps it from the OpenSocial envelope.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

final public class SFProjectSpecResource extends SFAResource {
  private static final String URI = "/projectSpec";

  public static GenericProjectDetailSpec get(SFCSession sess, Long mid) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    // String concatenation turns a null mid into the text "null" in the path.
    JSONObject jo =
        SFNetworkUtils.getResourceAsJSON(sess, URI + "/" + mid);
    return asGenericProjectDetailSpec(jo);
  }

  static final private GenericProjectDetailSpec asGenericProjectDetailSpec(JSONObject from) {
    try {
      OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
      // The projectSpec field is preferred; without it, the first entry is cast to
      // GenericProjectDetailSpec, and parse errors become SFServerMismatchedTypeException naming
      // that type.
      GenericProjectDetailSpec ret = os.getProjectSpec();
      if (ret == null) {
        ret = (GenericProjectDetailSpec) os.getEntryList().get(0);
      }
      return ret;
    } catch (JSONException jse) {
      throw new SFServerMismatchedTypeException(GenericProjectDetailSpec.class.getName(), from,
          jse);
    }
  }
}
