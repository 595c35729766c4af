/*
 * Creates, reads, updates and deletes projects on paths of the form
 * /project/{did}/{sel}[/{projectId}] through SFNetworkUtils. Each operation has a short overload
 * that fills in Guid.ME and Selector.SELF and a full one that takes them explicitly. Both check
 * connectivity and then call the matching underscore helper, which builds the path and sends the
 * request. Replies are unwrapped into GenericProjectDetail by asGenericProjectDetail, while delete
 * returns nothing.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFProjectResource extends SFAResource {
  private static final String URI = "/project";

  public static GenericProjectDetail get(SFCSession sess, String projectId) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _get(sess, Guid.ME, Selector.SELF, projectId);
  }

  /**
   * The guid and sel arguments are passed on; the request goes to the given guid and
   * selector.
   */
  public static GenericProjectDetail get(SFCSession sess, Guid guid, Selector sel,
      String projectId) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _get(sess, guid, sel, projectId);
  }

  /**
   * This method is public but does no connectivity check; the get overloads run that check before
   * calling it. A projectId of p1, for example, ends the path with /p1, with no query part.
   */
  public static GenericProjectDetail _get(SFCSession sess, Guid did, Selector sel,
      String projectId) {
    JSONObject jo =
        SFNetworkUtils.getResourceAsJSON(sess, URI + "/" + did + "/" + sel + "/" + projectId);
    return asGenericProjectDetail(jo);
  }

  public static GenericProjectDetail post(SFCSession sess, GenericProjectDetail project) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _post(sess, Guid.ME, Selector.SELF, project);
  }

  /**
   * Like get, this overload posts under the did and sel that are passed.
   */
  public static GenericProjectDetail post(SFCSession sess, Guid did, Selector sel,
      GenericProjectDetail project) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _post(sess, did, sel, project);
  }

  private static GenericProjectDetail _post(SFCSession sess, Guid did, Selector sel,
      GenericProjectDetail project) {
    // The project bean is serialised by asJSON as the body, and the project parsed from the
    // response is returned, not the argument.
    JSONObject jo =
        SFNetworkUtils.postResourceAsJSON(sess, URI + "/" + did + "/" + sel, asJSON(project));
    return asGenericProjectDetail(jo);
  }

  public static GenericProjectDetail put(SFCSession sess, GenericProjectDetail project,
      String projectId) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _put(sess, Guid.ME, Selector.SELF, project, projectId);
  }

  /**
   * did and sel are used here, just as in the other explicit overloads of this class.
   */
  public static GenericProjectDetail put(SFCSession sess, Guid did, Selector sel,
      GenericProjectDetail project,
      String projectId) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    return _put(sess, did, sel, project, projectId);
  }

  private static GenericProjectDetail _put(SFCSession sess, Guid did, Selector sel,
      GenericProjectDetail project,
      String projectId) {
    // The id in the path comes from projectId, not from the bean, so the two can differ.
    JSONObject jo =
        SFNetworkUtils.putResourceAsJSON(sess, URI + "/" + did + "/" + sel + "/" + projectId,
            asJSON(project));
    return asGenericProjectDetail(jo);
  }

  public static void delete(SFCSession sess, GenericProjectDetail project) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    _delete(sess, Guid.ME, Selector.SELF, project);
  }

  public static void delete(SFCSession sess, Guid did, Selector sel,
      GenericProjectDetail project) {
    checkNetworkAvailabilityOrThrow(sess.getContext());
    _delete(sess, did, sel, project);
  }

  private static void _delete(SFCSession sess, Guid did, Selector sel,
                              GenericProjectDetail project) {
    // Delete takes the id from the bean's getProjectId instead, and it ignores the response.
    SFNetworkUtils.deleteResourceAsJSON(sess, URI + "/" + did + "/" + sel + "/" +
        project.getProjectId());
  }

  /**
   * Prefers the envelope's project field and falls back to the first entry, cast to
   * GenericProjectDetail; a JSONException becomes SFServerMismatchedTypeException naming that
   * type.
   */
  static final private GenericProjectDetail asGenericProjectDetail(JSONObject from) {
    try {
      OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
      GenericProjectDetail ret = os.getProject();
      if (ret == null) {
        ret = (GenericProjectDetail) os.getEntryList().get(0);
      }
      return ret;
    } catch (JSONException jse) {
      throw new SFServerMismatchedTypeException(GenericProjectDetail.class.getName(), from, jse);
    }
  }
}
