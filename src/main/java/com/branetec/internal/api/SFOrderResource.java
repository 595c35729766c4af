/*
 * Talks to the server's order endpoints. Get, post, put and delete requests are built on paths of
 * the form /order/{pid}/{sel}[/{orderOid}] and sent through SFNetworkUtils, and each JSON reply is
 * turned into a PublisherOrder by asPublisherOrder. Overloads without a pid or selector use
 * Guid.ME and Selector.SELF. Every public method checks connectivity before the request is sent,
 * either itself or inside _get, so a missing network fails before any call goes out. orderHistory
 * stands apart: it hits the history path and hands back the raw JSON.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;
import com.branetec.util.SFLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFOrderResource extends SFAResource{
  private static final SFLogger sLogger = SFLogger.getInstance(SFOrderResource.class.getName());
  private static final String URI = "/order";
  private static final String URI_HIST = "/orderHist";
  private static final String URI_HIST_START_DATE = "/startDate";
  private static final String URI_HIST_END_DATE = "/endDate";

  public static PublisherOrder get(SFCSession sess, String orderOid) {
    return _get(sess, Guid.ME, Selector.SELF, orderOid, false);
  }

  public static PublisherOrder get(SFCSession sess, Guid pid,
      Selector sel, String orderOid) {
    return _get(sess, pid, sel, orderOid, false);
  }

  /**
   * With tryForceWiFi true, _get requires Wi-Fi rather than any network.
   */
  public static PublisherOrder get(SFCSession sess, String orderOid, boolean tryForceWiFi) {
    return _get(sess, Guid.ME, Selector.SELF, orderOid, tryForceWiFi);
  }

  /**
   * The connectivity check sits here rather than in the get overloads, so all three share it.
   */
  private static PublisherOrder _get(SFCSession sess, Guid pid,
      Selector sel, String orderOid, boolean tryForceWiFi) {

    // fail early when the required connectivity is not available
    if (tryForceWiFi) {
      checkWifiAvailabilityOrThrow(sess.getContext());
    } else {
      checkNetworkAvailabilityOrThrow(sess.getContext());
    }
    // pid and sel contribute their toString forms, so an orderOid of 42 ends the path with /42.
    JSONObject jo =
        SFNetworkUtils.getResourceAsJSON(sess, URI + "/" + pid + "/" + sel + "/" + orderOid);
    return asPublisherOrder(jo);
  }

  public static PublisherOrder post(SFCSession sess, PublisherOrder order) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _post(sess, Guid.ME, Selector.SELF, order);
  }

  public static PublisherOrder post(SFCSession sess, Guid pid,
      Selector sel, PublisherOrder order) {

    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _post(sess, pid, sel, order);
  }

  /**
   * No connectivity check here, because both post overloads run it first; the order goes in the
   * body, so the path has no order id.
   */
  private static PublisherOrder _post(SFCSession sess, Guid pid,
      Selector sel, PublisherOrder order) {
    JSONObject jo =
        SFNetworkUtils.postResourceAsJSON(sess, URI + "/" + pid + "/" + sel, asJSON(order));
    return asPublisherOrder(jo);
  }

  public static PublisherOrder put(SFCSession sess, PublisherOrder order, String orderOid) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _put(sess, Guid.ME, Selector.SELF, order, orderOid);
  }

  public static PublisherOrder put(SFCSession sess, JSONObject orderJo) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _put(sess, Guid.ME, Selector.SELF, orderJo);
  }
  
  public static PublisherOrder put(SFCSession sess, Guid pid,
      Selector sel, PublisherOrder order, String orderOid) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _put(sess, pid, sel, order, orderOid);
  }

  private static PublisherOrder _put(SFCSession sess, Guid pid,
      Selector sel, PublisherOrder order, String orderOid) {
    JSONObject jo =
        SFNetworkUtils.putResourceAsJSON(sess, URI + "/" + pid + "/" + sel + "/" + orderOid,
            asJSON(order));
    return asPublisherOrder(jo);
  }

  // Takes the order id from the "orderId" field of the raw order JSON
  private static PublisherOrder _put(SFCSession sess, Guid pid, Selector sel, JSONObject orderJo) {
    String orderOid = orderJo.optString("orderId");
    // The caller's JSON is sent as the body unchanged, not rebuilt from a bean.
    JSONObject jo =
        SFNetworkUtils.putResourceAsJSON(sess, URI + "/" + pid + "/" + sel + "/" + orderOid,
            orderJo);
    return asPublisherOrder(jo);
  }

  public static void delete(SFCSession sess, PublisherOrder order) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    _delete(sess, Guid.ME, Selector.SELF, order);
  }

  public static void delete(SFCSession sess, Guid pid,
      Selector sel, PublisherOrder order) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    _delete(sess, pid, sel, order);
  }

  private static void _delete(SFCSession sess, Guid pid,
      Selector sel, PublisherOrder order) {
    // The id comes from the order bean, and the response body is ignored.
    SFNetworkUtils.deleteResourceAsJSON(sess, URI + "/" + pid + "/" + sel + "/"
        + order.getOrderId());
  }

  /**
   * Prefers the envelope's order field and falls back to the first entry, cast to PublisherOrder;
   * a JSONException becomes SFServerMismatchedTypeException carrying the offending JSON.
   */
  static final private PublisherOrder asPublisherOrder(JSONObject from) {
    try {
      OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
      PublisherOrder ret = os.getOrder();
      if (ret == null) {
        ret = (PublisherOrder) os.getEntryList().get(0);
      }

      // copy the entry's "signature" into the first payment info's card holder name
      if (from != null && from.toString().contains("entry")) {
        // The text search is only a hint. optJSONObject returns null unless a top-level "entry"
        // key holds an object, so an array entry copies nothing. For example,
        // {"entry":{"signature":"S"}} sets the first payment info's card holder name to "S".
        JSONObject entryJo = from.optJSONObject("entry");
        if (entryJo != null && entryJo.toString().contains("signature")) {
          String signature = entryJo.optString("signature");
          List<PublisherOrderPaymentInfo> paymentInfos = ret.getPaymentInfoList();
          // An order with no payment info leaves the signature unused.
          if (paymentInfos != null && !paymentInfos.isEmpty()) {
            paymentInfos.get(0).setCardHolderName(signature);
          }
        }
      }

      return ret;
    } catch (JSONException jse) {
      throw new SFServerMismatchedTypeException(PublisherOrder.class.getName(), from, jse);
    }
  }

  /**
   * Both dates are inserted as given, with no encoding, giving
   * /orderHist/startDate/{start}/endDate/{end}, and the reply is not parsed into a bean.
   */
  public static JSONObject orderHistory(SFCSession sess, String startDateString, String endDateString) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    JSONObject jo =
        SFNetworkUtils.getResourceAsJSON(sess,
            URI_HIST + URI_HIST_START_DATE + "/" + startDateString + URI_HIST_END_DATE + "/" + endDateString);
    return jo;
  }
}
