/*
 * Fetches and replaces an order's payment details at /payment/{orderOid}, turning each JSON reply
 * directly into a PaymentType after a connectivity check.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.PaymentType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFPaymentResource extends SFAResource {
  
  private static final String URI = "/payment";

  public static PaymentType get(SFCSession sess, String orderOid) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    JSONObject jo = SFNetworkUtils.getResourceAsJSON(sess, URI + "/" + orderOid);
    return asPaymentType(jo);
  }
  
  public static PaymentType put(SFCSession sess, PaymentType ato, String orderOid) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    JSONObject jo = SFNetworkUtils.putResourceAsJSON(sess, URI +
        "/" + orderOid, asJSON(ato));
    return asPaymentType(jo);
  }

  /**
   * Parses the whole response as a PaymentType with no envelope lookup; it is package-private, so
   * other resources can reuse it. Parse failures are labelled with this resource's class name.
   */
  static final PaymentType asPaymentType(JSONObject from) {
    try {
      return PaymentType.newFromJSON(from);
    } catch (JSONException jse) {
      throw new SFServerMismatchedTypeException(SFPaymentResource.class.getName(), from, jse);
    }
  }
}
