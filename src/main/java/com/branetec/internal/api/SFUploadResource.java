/*
 * Uploads an image to one surface of a project and parses the server's UserPhotoImage reply. Both
 * upload overloads first run this class's own checkNetworkAvailabilityOrThrow, which demands the
 * preferred upload network, and then delegate to _upload. _upload builds the target path and
 * chooses the transfer by image type. Local images go as a multipart upload, and remote images are
 * posted as a JSON body holding their URL. Album and unknown types are rejected with
 * SFSDKRuntimeException.
 */
package com.branetec.internal.api;

import android.content.Context;

import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.UserPhotoImage;
import com.branetec.android.util.JSONUtils;
import com.branetec.checkout.SFImage;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.event.SFProgressManager;
import com.branetec.internal.exception.SFNetworkUnavailableException;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.exception.SFServerMismatchedTypeException;
import com.branetec.internal.network.SFNetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SFUploadResource extends SFAResource {

	private static final String URI = "/project";
	
	/**
	 * This overload fills the guid and selector path segments with Guid.ME and Selector.SELF.
	 */
	public static UserPhotoImage upload(SFCSession session, long projectId, SFImage image,
			SFProgressManager.SFUploadImageState uploadState) {
	    checkNetworkAvailabilityOrThrow(session.getContext());
		return _upload(session, Guid.ME, Selector.SELF, projectId, image, uploadState);
	}

	public static UserPhotoImage upload(SFCSession session, Guid guid, Selector selector,
			long projectId, SFImage image, SFProgressManager.SFUploadImageState uploadState) {
	    checkNetworkAvailabilityOrThrow(session.getContext());
		return _upload(session, guid, selector, projectId, image, uploadState);
	}
	
	private static UserPhotoImage _upload(SFCSession session, Guid guid, Selector selector,
			long projectId, SFImage image, SFProgressManager.SFUploadImageState uploadState) {
		
		String target;
	    // For project 7, surface category c and surface 2 the path becomes
	    // /project/<guid>/<selector>/7/surfaceCategory/c/surface/2/userPhotoImage/1, with guid and
	    // selector rendered by their toString.
	    target = URI + "/" + guid + "/" + selector + "/" + projectId;
		// Only the surface category passes through safeUrl; the other segments are inserted
		// exactly as they are.
		target += "/surfaceCategory/" + safeUrl(image.getSurfaceCategory());
		target += "/surface/" + image.getSurfaceNumber();
		target += "/userPhotoImage/1"; // TODO parameterize source page index or rename userPhotoImage;
		UserPhotoImage userPhotoImage;
		if ( image.getImageType() == SFConstants.SFImageType.LOCAL ){
			userPhotoImage = asUserPhotoImage(SFNetworkUtils.doMultipartUpload(session, target, image.getImageUri(), uploadState));
		} else 
		if ( image.getImageType() == SFConstants.SFImageType.BRANETEC_ALBUM ){
			// Album images are refused before any request is sent, although the network check has
			// already run.
			throw new SFSDKRuntimeException("I cannot upload a branetec image");
		} else 
		if ( image.getImageType() == SFConstants.SFImageType.REMOTE ){
			JSONObject postJSON = makeRemoteImageJSON(image);
			userPhotoImage = asUserPhotoImage(SFNetworkUtils.postRemoteImageAsJSON(session, target, postJSON));
		} else {
			throw new SFSDKRuntimeException("upload ImageType " + image.getImageType() + " is not supported");
		}
		
		return userPhotoImage;
	}

	private final static UserPhotoImage asUserPhotoImage(JSONObject from) {
		try {
			OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
			UserPhotoImage ret = os.getUserPhotoImage();
			if ( null == ret ){
				// The fallback cast assumes the first list entry is a UserPhotoImage.
				ret = (UserPhotoImage)os.getEntryList().get(0);
			}
			return ret;
		} catch(JSONException jse) {
			throw new SFServerMismatchedTypeException(PublisherOrder.class.getName(), from, jse );
		}
	}
	
	private final static JSONObject makeRemoteImageJSON(SFImage image){
		try {
			JSONObject ret = new JSONObject();
			// The string form of the image URI becomes the externalUrl field of the post body.
			JSONUtils.putString(ret, "externalUrl", image.getImageUri().toString());
			return ret;
		} catch(JSONException jse) {
			throw new SFSDKRuntimeException(SFUploadResource.class.getName() + "Failed to make remote image JSON", jse);
		}
	}

	// uploads require the preferred upload network rather than any connection
	protected static void checkNetworkAvailabilityOrThrow(Context ctx) {
		// Static methods hide rather than override. Calls from upload in this class bind to this
		// stricter version, while the other resources keep the SFAResource check.
		boolean isNetworkAvailable = SFNetworkManager.isNetworkAvailableForUpload(ctx);
		if (!isNetworkAvailable) {
			throw new SFNetworkUnavailableException("Preferred Network for upload is not available");
		}
	}
}
