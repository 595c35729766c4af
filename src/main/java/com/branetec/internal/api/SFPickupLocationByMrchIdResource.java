/*
 * Asks the server for pickup stores that can fill a list of merchandise quantities near an address
 * or a coordinate. put validates its arguments, builds a StoreLocatorByUpcRequest, sends it as a
 * PUT to /pickupLocationByMrchId and passes the reply to
 * SFPickupLocationResource.asPublisherOrderStores, which unwraps it.
 */
package com.branetec.internal.api;

import android.location.Location;

import com.branetec.android.generated.bean.MrchQuantity;
import com.branetec.android.generated.bean.PublisherOrderStores;
import com.branetec.android.generated.bean.StoreLocatorByUpcRequest;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.util.BranetecUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFPickupLocationByMrchIdResource extends SFAResource {
  private static final String URI = "/pickupLocationByMrchId";
  /**
   * The store count used by the five-argument put is 15, unlike the default of 10 in
   * SFPickupLocationResource.
   */
  private static final Integer DEFAULT_NUM_STORE = Integer.valueOf(15);

  public static PublisherOrderStores put(SFCSession sess,
                                         String address,
                                         Location loc,
                                         List<MrchQuantity> mrchQtys,
                                         Long loadImageSize) {
    return put(sess, address, loc, mrchQtys, loadImageSize, DEFAULT_NUM_STORE);
  }

  public static PublisherOrderStores put(SFCSession sess,
                                         String address,
                                         Location loc,
                                         List<MrchQuantity> mrchQtys,
                                         Long loadImageSize,
                                         Integer numberOfStores) {
    // Connectivity is checked before the arguments, so with no network, bad arguments go
    // unreported.
    checkNetworkAvailabilityOrThrow(sess.getContext());
    // Either locator is enough: an address alone, a location alone, or both, in which case both go
    // into the request.
    if (BranetecUtils.isEmpty(address) && loc == null) {
      throw new SFSDKRuntimeException("Address or location coordinates cannot be both empty");
    }
    if (loadImageSize == null) {
      throw new SFSDKRuntimeException("orderImageSize cannot be null");
    }
    // An empty list is refused just as null is, with the same message.
    if ((mrchQtys == null) || mrchQtys.size() == 0) {
      throw new SFSDKRuntimeException("MrchQuantity cannot be null");
    }
    StoreLocatorByUpcRequest req = new StoreLocatorByUpcRequest();
    if (!BranetecUtils.isEmpty(address)) {
      req.setAddress(address);
    }
    if (loc != null) {
      // Coordinates are sent as decimal strings produced by String.valueOf.
      req.setLatitude(String.valueOf(loc.getLatitude()));
      req.setLongitude(String.valueOf(loc.getLongitude()));
    }
    req.setMrchAndQuantityList(mrchQtys).setOrderImagesSize(loadImageSize);
    // numberOfStores is set exactly as given, including a null passed by a direct caller.
    req.setNumberOfStores(numberOfStores);
    try {
      JSONObject js = req.toJSON();
      return SFPickupLocationResource.asPublisherOrderStores(
              SFNetworkUtils.putResourceAsJSON(sess, URI, js));

    } catch (JSONException jse) {
      // A failure to serialise the request is rethrown as an IllegalArgumentException that wraps
      // the JSONException.
      throw new IllegalArgumentException(jse);
    }
  }

}
