package com.branetec.internal.api;

import android.location.Location;

import com.branetec.android.generated.bean.BaseAddress;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderStores;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.exception.SFServerMismatchedTypeException;
import com.branetec.util.SFLogger;
import com.branetec.util.BranetecUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches pickup stores for an order by free-text address, structured address or coordinates; all
 * three build a query string appended to URI/did/sel/orderId.
 */
public class SFPickupLocationResource extends SFAResource {
  private static final SFLogger sLogger =
      SFLogger.getInstance(SFPickupLocationResource.class.getName());
  private static final String PARAM_ADDRESS = "address";
  private static final String URI = "/pickupLocation";
  private static final String PARAM_NUMBER_OF_STORES = "numberOfStores";
  private static final String COORINDATE = "latlng";
  /**
   * Default of 10 stores, matching the "Default is 10" noted in the docs below; only the no-Guid
   * overloads apply it.
   */
  private static final Long DEFAULT_NUM_STORE = Long.valueOf(10);

  public static PublisherOrderStores get(SFCSession sess, PublisherOrder pid, String addr) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _get(sess, Guid.ME, Selector.SELF, pid, addr, DEFAULT_NUM_STORE);
  }

  /**
   * The overloads taking a Guid skip the network availability check, and a null numberOfStores
   * omits that parameter.
   */
  public static PublisherOrderStores get(SFCSession sess, Guid did, Selector sel,
                                         PublisherOrder pid, String addr, Long numberOfStores) {
    return _get(sess, did, sel, pid, addr, numberOfStores);
  }

  /**
   * Provide a {@link BaseAddress} to search stores
   * 
   * @param sess the SFC session
   * @param pid the order
   * @param address contains address information for search
   * @return list of publish order stores
   */
  public static PublisherOrderStores get(SFCSession sess, PublisherOrder pid, BaseAddress address) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _get(sess, Guid.ME, Selector.SELF, pid, address, DEFAULT_NUM_STORE);
  }

  /**
   * Provide a {@link BaseAddress} to search stores
   * 
   * @param sess the SFC session
   * @param pid the order
   * @param address contains address information for search
   * @param numberOfStores number of stores to return. Default is 10
   * @return list of publish order stores
   */
  public static PublisherOrderStores get(SFCSession sess, Guid did, Selector sel, PublisherOrder pid, BaseAddress address,
      Long numberOfStores) {
    return _get(sess, did, sel, pid, address, numberOfStores);
  }

  /**
   * Provide location coordinate to search stores
   * 
   * @param sess the SFC session
   * @param pid the order
   * @param location coordinates to search around
   * @return list of publish order stores
   */
  public static PublisherOrderStores get(SFCSession sess, PublisherOrder pid, Location location) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _get(sess, Guid.ME, Selector.SELF, pid, DEFAULT_NUM_STORE, location);
  }

  /**
   * Provide location coordinate to search stores
   * 
   * @param sess the SFC session
   * @param pid the order
   * @param numberOfStores number of stores to return. Default is 10
   * @param location coordinates to search around
   * @return list of publish order stores
   */
  public static PublisherOrderStores get(SFCSession sess, Guid did, Selector sel, PublisherOrder pid, Long numberOfStores, Location location) {
    return _get(sess, did, sel, pid, numberOfStores, location);
  }

  private static PublisherOrderStores _get(SFCSession sess, Guid did, Selector sel,
                                   PublisherOrder pid, String addr, Long numberOfStores) {
    sLogger.debug("Search stores with keywords '" + addr + "'");
    // encode already prefixes "address=", so with addr "a b" the query starts "address=a+b"; it
    // must not be prefixed again.
    String encodeKeywordParams = encode(addr);
    sLogger.debug("Encoded keyword params= '" + encodeKeywordParams + "'");
    if (numberOfStores != null) {
      encodeKeywordParams = encodeKeywordParams + "&" + PARAM_NUMBER_OF_STORES + "=" + numberOfStores;
    }

    JSONObject jo =
        SFNetworkUtils.getResourceAsJSON(sess, URI + "/" + did + "/" + sel + "/" + pid.getOrderId() + "?" + encodeKeywordParams);
    return asPublisherOrderStores(jo);
  }

  private static PublisherOrderStores _get(SFCSession sess, Guid did, Selector sel,
                        PublisherOrder pid, BaseAddress addr, Long numberOfStores) {

    String params = makeAddressParam(addr);

    if (numberOfStores != null) {
      params = params + "&" + PARAM_NUMBER_OF_STORES + "=" + numberOfStores;
    }

    JSONObject jo =
            SFNetworkUtils.getResourceAsJSON(sess, URI + "/" + did + "/" + sel + "/" + pid.getOrderId() + "?" + params);
    return asPublisherOrderStores(jo);
  }

  private static PublisherOrderStores _get(SFCSession sess, Guid did, Selector sel,
                                   PublisherOrder pid, Long numberOfStores, Location location) {

    String params = encodeCoordinates(location);

    if (numberOfStores != null) {
      params = params + "&" + PARAM_NUMBER_OF_STORES + "=" + numberOfStores;
    }

    JSONObject jo =
            SFNetworkUtils.getResourceAsJSON(sess, URI + "/" + did + "/" + sel + "/" + pid.getOrderId() + "?" + params);
    return asPublisherOrderStores(jo);
  }

  /**
   * Prefers the retailStore field and falls back to the first entry; an empty entry list throws
   * IndexOutOfBoundsException.
   */
  static PublisherOrderStores asPublisherOrderStores(JSONObject from) {
    try {
      OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
      PublisherOrderStores pos = os.getRetailStore();
      if (pos == null) {
        pos = (PublisherOrderStores) os.getEntryList().get(0);
      }
      return pos;
    } catch (JSONException jse) {
      throw new SFServerMismatchedTypeException(SFPickupLocationResource.class.getName(), from,
          jse);
    }
  }

  /**
   * City and province are required; street lines, postal code and country are optional.
   */
  static String makeAddressParam(BaseAddress address) {
    String params;
    if (address == null) {
      throw new SFSDKRuntimeException("Error getting pick location - address cannot be null");
    }
    if (BranetecUtils.isEmpty(address.getCity())) {
      throw new SFSDKRuntimeException("Error getting pick location - city cannot be empty");
    }
    if (BranetecUtils.isEmpty(address.getProvince())) {
      throw new SFSDKRuntimeException("Error getting pick location - province cannot be empty");
    }
    // saddr starts empty and every value is appended by addEncoded.
    StringBuilder saddr = new StringBuilder();
    if (!BranetecUtils.isEmpty(address.getStreet1())) {
      addEncoded(saddr, address.getStreet1());
    }
    if (!BranetecUtils.isEmpty(address.getStreet2())) {
      addEncoded(saddr, address.getStreet2());
    }
    if (!BranetecUtils.isEmpty(address.getStreet3())) {
      addEncoded(saddr, address.getStreet3());
    }
    addEncoded(saddr, address.getCity());
    addEncoded(saddr, address.getProvince());
    if (!BranetecUtils.isEmpty(address.getPostalCode())) {
      addEncoded(saddr, address.getPostalCode());
    }
    if (!BranetecUtils.isEmpty(address.getCountry())) {
      addEncoded(saddr, address.getCountry());
    }
    params = PARAM_ADDRESS + "=" + saddr;
    return params;
  }

  /**
   * Appends the encoded field to saddr, after a "+" (an encoded space) unless saddr is empty.
   */
  static void addEncoded(StringBuilder saddr, String field) {
    saddr.append(saddr.length() == 0 ? "" : "+");
    saddr.append(encode(field).substring(PARAM_ADDRESS.length() + 1));
  }

  static String encodeCoordinates(Location location) {
    if (location == null) {
      throw new SFSDKRuntimeException("Error getting pick location - location cannot be empty");
    }

    // Coordinates are not URL-encoded; the default double formatting gives values like
    // "latlng=37.5,-122.1".
    return COORINDATE + "=" + location.getLatitude() + "," + location.getLongitude();
  }

  /**
   * Returns "address=" plus the UTF-8 form encoding, so spaces become "+"; the
   * UnsupportedEncodingException branch is required by the signature even though UTF-8 is always
   * supported.
   */
  static String encode(String multipleWords) {
    String encoded;
    try {
      encoded = PARAM_ADDRESS + "=" + URLEncoder.encode(multipleWords, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new SFSDKRuntimeException("Request param encoding error", e);
    }
    return encoded;
  }
}
