package com.branetec.internal.datamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.internal.api.SFMediaItemResource;
import com.branetec.internal.api.SFNetworkUtils;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFImageUploadedEvent;
import com.branetec.internal.event.SFProgressManager;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SFAssetManager {

	private static final SFLogger sLogger = SFLogger.getInstance(SFAssetManager.class.getName());
	/**
	 * Keys are albumId + "_" + URL-encoded image URI; they guard against the same image being
	 * uploaded twice to the same album at once. Every access is synchronized on this set.
	 */
	private static final Set<String> s_inprogress = new HashSet<String>();

	/**
	 * Returns without doing anything for a null or empty list, and the session is checked only
	 * when there is something to upload. The upload runs later on the task service, so this call
	 * returns before any image is sent.
	 */
	public static final void asyncUploadToAlbum(final SFCSession session, final String albumId,
			final List<Uri> imgUris) throws SFException {
		if (imgUris == null || imgUris.size() == 0)
			return;

		validateSessionOrThrow(session);
		sLogger.debug("Getting a upload job with " + imgUris.size());
		SFTaskService.enqueueTask(session.getContext(), new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				sLogger.debug("Start uploading " + imgUris.size() + ".");
				updateToAlbum(session, albumId, imgUris, cdb);
				// The event is published once per batch after every image has been tried, whether
				// each upload succeeded or not.
				SFEventManager.publish(c, new SFImageUploadedEvent());
			}
		}, SFTaskService.Type.IMAGE_UPLOAD);
	}

	static void updateToAlbum(SFCSession session, String albumId, List<Uri> imgUris, SFDatabase cdb) {
		for (Uri imageUri : imgUris) {
			uploadImage(session, cdb.getDatabase(), albumId, imageUri);
		}
	}

	/**
	 * Returns true only when the upload call was reached and returned, or threw and was logged; a
	 * duplicate key, an unknown size (-1) or a size lookup that throws all give false.
	 */
	private static final boolean uploadImage(SFCSession session, SQLiteDatabase db, String albumId, Uri imageUri) {
		boolean ret = false;

		// The same upload may be scheduled more than once, so make sure this
		// particular image is not being uploaded prior to setting it to
		// uploading.
		if (!setUploadInProgress(albumId, imageUri)) {
			sLogger.debug(imageUri + " already in progress, skip");
			return ret;
		}

		Context ctx = session.getContext();
		long totalSize = -1;
		try {
			long size = -1;
			try {
				size = SFNetworkUtils.getSize(ctx, imageUri);
				// A size of -1 releases the in-progress key added above and returns, so a later
				// attempt for this image and album can run.
				if (size == -1) {
					removeFromInProgress(albumId, imageUri);
					return ret;
				}
			} catch (Throwable t) {
				sLogger.error("Unable to get image size, failing order", t);
				removeFromInProgress(albumId, imageUri);
				return ret;
			}
			totalSize = size;
			sLogger.debug("Upload size: " + totalSize);
			SFProgressManager.SFUploadImageState uploadState = SFProgressManager.addNewMonitoredImage(ctx, totalSize);

			try {
				SFMediaItemResource.upload(session, albumId, imageUri, totalSize, uploadState);
			} catch (Throwable t) {
				sLogger.debug("Error uploading image " + imageUri + " to album " + albumId + " for account "
						+ session.getAccountOid());
			} finally {
				// Releasing the key in finally lets the same image be scheduled again after this
				// attempt, whatever the upload did.
				removeFromInProgress(albumId, imageUri);
			}
			ret = true;
		} catch (Throwable t) {
			// Failures before the size is known are swallowed and give false; once totalSize is
			// set they are rethrown to the task runner.
			if (totalSize != -1) {
				throw t;
			}
		}

		return ret;
	}

	/**
	 * Utility to encapsulate inserting a mapping in the image processing map
	 * only if it doesn't already exist, atomically.
	 * 
	 * @param albumId
	 *            Source album ID.
	 * @param imageUri
	 *            Source image URI.
	 * @return True if this thread is the only thread that has requested the
	 *         key; otherwise false.
	 */
	private static final boolean setUploadInProgress(String albumId, Uri imageUri) {
		boolean ret = false;

		final String key = makeKey(albumId, imageUri);
		synchronized (s_inprogress) {
			if (s_inprogress.contains(key)) {
				sLogger.debug("inprogress map entries: " + s_inprogress);
			} else {
				s_inprogress.add(key);
				ret = true;
				sLogger.debug("inprogress map entries: " + s_inprogress);
			}
		}

		return ret;
	}

	/**
	 * Encoding the URI keeps its own underscores and separators from running into the album ID
	 * inside the key. UTF-8 is always supported, so the catch should not be reached.
	 */
	private static final String makeKey(final String aid, final Uri uiri) {
		try {
			return aid + "_" + URLEncoder.encode(uiri.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SFSDKRuntimeException("Request param encoding error", e);
		}
	}

	/**
	 * Utility to encapsulate removing a key from the image processing map.
	 * 
	 * @param ablumId
	 *            Source album ID.
	 * @param imageUri
	 *            Source image URI.
	 */
	public static final void removeFromInProgress(String ablumId, Uri imageUri) {
		synchronized (s_inprogress) {
			s_inprogress.remove(makeKey(ablumId, imageUri));
			sLogger.debug("inprogress map entries: " + s_inprogress);
		}
	}

	/**
	 * Only sessions whose auth type is PASSWORD pass; guest and client sessions are rejected with
	 * INVALID_SESSION.
	 */
	private static final void validateSessionOrThrow(SFCSession session) throws SFException {
		if (session == null) {
			throw new SFException(SFErrorCodes.INVALID_SESSION.getErrorCode(), "Session cannot be null");
		} else if (!session.isUser()) {
			throw new SFException(SFErrorCodes.INVALID_SESSION.getErrorCode(), "Not a registered user session.");
		}
	}

	// DB Schema
	public static final String TABLE = "user_image";
	static final String IMAGE_URI = "image_uri";
	static final String STATUS = "status";
}
