/*
 * Keeps the local SQLite table of project images and drives their upload to the server. Images are
 * written as SAVED_LOCALLY, and maybeAsyncUploadImage claims one image in an in-memory set before
 * queueing a background task. That task checks that the order still allows uploading, sends the
 * file through SFUploadResource and then records UPLOADED or UPLOAD_FAILED. It records these in
 * one transaction together with the matching SFProjectManager update. Methods ending in
 * "Exclusive" expect the caller to own the transaction; the others open their own.
 */
package com.branetec.internal.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.branetec.android.generated.bean.UserPhotoImage;
import com.branetec.checkout.SFImage;
import com.branetec.internal.api.SFNetworkUtils;
import com.branetec.internal.api.SFUploadResource;
import com.branetec.internal.core.SFConstants.SFImageType;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFInternalImage.Status;
import com.branetec.internal.datamodel.SFOrder.OrderStatus;
import com.branetec.internal.event.SFProgressManager;
import com.branetec.internal.event.SFProgressManager.SFUploadImageState;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SFImageManager {
	private final static SFLogger sLogger = SFLogger.getInstance(SFImageManager.class.getName());

	public static final String TABLE_IMAGE = "image";

	public static final String LAYOUTID = "layoutId";
	public static final String TN = "tn";

	static final String PROJECT_ROW_ID = "project_row_id";
	static final String IMAGE_URL = "image_url";
	static final String IMAGE_TYPE = "image_type";
	static final String SURFACE_CATEGORY = "surface_category";
	static final String SURFACE_NUMBER = "surface_number";
	static final String STATUS = "status";

	/*
	 * Image should uniquely identify by project_row_id, surface_category and
	 * surface_number. We want to overwrite existing rows if they occur
	 */
	private static String CREATE_TABLE_IMAGE = "create table IF NOT EXISTS " + TABLE_IMAGE + "("
			+ PROJECT_ROW_ID + " integer not null references " + "project"
			+ "(ROWID) on delete cascade,"
			+ IMAGE_URL + " text not null,"
			+ IMAGE_TYPE + " text not null,"
			+ SURFACE_CATEGORY + " text not null,"
			+ SURFACE_NUMBER + " text not null,"
			+ STATUS + " text not null, "
			+ " UNIQUE (" + PROJECT_ROW_ID + ", "
			+ SURFACE_CATEGORY + "," + SURFACE_NUMBER + ") ON CONFLICT REPLACE"
			+ ")";

	/**
	 * The "Exclusive" suffix means the caller owns the transaction. Returns the new row id, or 0
	 * when nothing is written because BRANETEC_ALBUM images are skipped.
	 */
	static final long persistImageFromExclusive(SQLiteDatabase db, long projectRowId,
			SFImage image) {

		// Album images are not stored, so the caller gets 0 rather than a row id;
		// insertWithOnConflict can also return -1 when the insert fails.
		if (image.getImageType().equals(SFImageType.BRANETEC_ALBUM)) {
			sLogger.debug("Skipping branetec image: ablumId=" + image.getAlbumID() + "; pictureId=" +
					image.getPictureId());
			return 0;
		}
		else {
			final ContentValues cv = new ContentValues();
			cv.put(PROJECT_ROW_ID, projectRowId);
			cv.put(IMAGE_URL, image.getImageUri().toString());
			cv.put(IMAGE_TYPE, image.getImageType().name());
			cv.put(SURFACE_CATEGORY, image.getSurfaceCategory());
			cv.put(SURFACE_NUMBER, image.getSurfaceNumber());
			// Every stored image starts as SAVED_LOCALLY and moves to UPLOADED or UPLOAD_FAILED
			// only through updateStatusExclusive.
			cv.put(STATUS, Status.SAVED_LOCALLY.toString());

			sLogger.debug("Added image to DB: type=" + image.getImageType().name() + "," +
					image.getImageUri());
			return db.insertWithOnConflict(TABLE_IMAGE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public static void runV1Schema(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_IMAGE);
	}

	/**
	 * Both columns are nullable, so rows written under the first schema stay valid after the
	 * ALTER; none of the queries below select them.
	 */
	public static void runV2Schema(SQLiteDatabase db) {

		sLogger.debug("Adding new Columns of version2");
		db.execSQL(ADD_LAYOUTID_COlUMN);
		db.execSQL(ADD_TN_COlUMN);

	}

	private static final String ADD_LAYOUTID_COlUMN = "ALTER TABLE " + TABLE_IMAGE + " ADD COLUMN " + LAYOUTID + " TEXT NULL";
	private static final String ADD_TN_COlUMN = "ALTER TABLE " + TABLE_IMAGE + " ADD COLUMN " + TN + " TEXT NULL";

	/**
	 * Returns true only when a new upload task was queued; false means another upload of this oid
	 * is running, or the size lookup failed and the in-progress mark was released.
	 */
	static final boolean maybeAsyncUploadImage(final SFCSession session,
			final SQLiteDatabase db, final SFProject project, final SFInternalImage image) {
		if (true == setUploadInProgress(image.getOid())) {
			final Context ctx = session.getContext();
			long size = -1;
			// On a thrown size error, the catch marks the image and project failed and returns
			// false. The finally still runs with size at -1, clears the in-progress mark and
			// returns false. A successful lookup skips both.
			try {
				size = getImageSize(ctx, image);
			}
			catch (Throwable t) {
				sLogger.error("Unable to get image size, failing order", t);
				markPermanentFailure(session, db, project, image, t);
				return false;
			}
			finally {
				if (size == -1) {
					removeUploadInProgress(image.getOid());
					return false;
				}
			}

			// The measured size sets up the progress monitor before queueing, so the task can
			// report against it.
			final SFUploadImageState progress = SFProgressManager.addNewMonitoredImage(ctx, size);

			sLogger.debug("Queue " + image.getImageUri() + " for upload." + "+size:" + size);
			// The task gets its database from the task service rather than the db passed in here;
			// the in-progress mark stays set until uploadOneImage finishes.
			SFTaskService.enqueueTask(ctx, new SFITask() {
				@Override
				public void runTask(Context ctx, SFDatabase db) {
					uploadOneImage(session, db.getDatabase(), project, image, progress);
				}
			}, SFTaskService.Type.IMAGE_UPLOAD);

			return true;
		}

		sLogger.debug(image.getImageUri() + " already in progress, skip");

		return false;
	}

	/**
	 * Remote images are not measured; this fixed value is what the progress monitor receives for
	 * them.
	 */
	private final static long REMOTE_IMAGE_DUMMY_SIZE = 1000;

	/**
	 * The type comes from the URI, not the stored image_type column. An album URI throws, which
	 * maybeAsyncUploadImage turns into a permanent failure.
	 */
	private static final long getImageSize(Context ctx, SFInternalImage image) throws IOException {
		final SFImageType imageType = SFImage.typeFromUri(image.getImageUri());
		switch (imageType) {
		case LOCAL:
			return SFNetworkUtils.getSize(ctx, image.getImageUri());
		case REMOTE:
			return REMOTE_IMAGE_DUMMY_SIZE;
		case BRANETEC_ALBUM:
			throw new IllegalArgumentException("Branetec image already uploaded");
		default:
			throw new IllegalArgumentException(" Unrecognized imageType " + imageType);
		}
	}

	/**
	 * Image oids with an upload queued or running, shared by every caller and locked on the set
	 * itself; it lives only in memory, so it starts empty after a restart.
	 */
	private final static Set<Long> s_inprogress = new HashSet<Long>();

	private final static boolean setUploadInProgress(long oid) {
		synchronized (s_inprogress) {
			if (s_inprogress.contains(oid)) {
				return false;
			}

			s_inprogress.add(oid);
			return true;
		}
	}

	private final static void removeUploadInProgress(long oid) {
		synchronized (s_inprogress) {
			s_inprogress.remove(oid);
		}
	}

	/**
	 * Runs on the task service thread. The finally always clears the in-progress mark, so the
	 * image can be queued again after a retry, an abort or a failure.
	 */
	private final static void uploadOneImage(SFCSession session, SQLiteDatabase db,
			SFProject project, SFInternalImage image,
			SFUploadImageState progressState) {

		final SFImage target = asImage(image);

		sLogger.debug(" - image URL: " + target.getImageUri());
		sLogger.debug(" - image Type is : " + target.getImageType());
		if (project.getProjectId() == null) {
			throw new IllegalStateException("Unexpected: null project");
		}
		final Context ctx = session.getContext();
		SFProgressManager.beginUpload(ctx, progressState);
		try {
			// An order that left PROCESSING or UPLOADED aborts the upload without touching the
			// image status.
			if (shouldContinue(ctx, db, project)) {
				UserPhotoImage myimage = SFUploadResource.upload(session,
						project.getProjectId().longValue(), target, progressState);
				// A null result from the upload leaves both the row status and the progress state
				// as they were.
				if (myimage != null) {
					sLogger.debug(" - upload image: " + myimage.toString());
					SFProgressManager.markSuccess(ctx, progressState);
					onAfterImageUploaded(session, db, project, image);
				}
			}
			else {
				sLogger.debug("Aborting image upload " + image.getImageUri());
				SFProgressManager.markAborted(ctx, progressState);
			}
		}
		catch (Throwable t) {
			// Recoverable network errors only mark the progress for retry; the row stays
			// SAVED_LOCALLY so a later call can queue it again.
			if (SFNetworkUtils.isRecoverableNetworkException(t)) {
				sLogger.warn("(Will retry) upload " + target, t);
				SFProgressManager.markRetry(ctx, progressState);
				return;
			}

			sLogger.warn("Unable to upload " + target, t);
			markPermanentFailureImageNotUpload(session, db, project, image, t);
			SFProgressManager.markFailed(ctx, progressState);
		}
		finally {
			removeUploadInProgress(image.getOid());
		}
	}

	private final static void markPermanentFailure(SFCSession session, SQLiteDatabase db,
			SFProject project, SFInternalImage image, Throwable t) {
		// Image status and project failure commit together or not at all.
		db.beginTransaction();
		try {
			updateStatusExclusive(db, image, Status.UPLOAD_FAILED);
			SFProjectManager.markPermanentFailureExclusive(session, db, project, t);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	private final static void markPermanentFailureImageNotUpload(SFCSession session,
			SQLiteDatabase db, SFProject project, SFInternalImage image, Throwable t) {
		// Same as markPermanentFailure but reports through the project manager's
		// image-not-uploaded path, used when the upload itself threw.
		db.beginTransaction();
		try {
			updateStatusExclusive(db, image, Status.UPLOAD_FAILED);
			SFProjectManager.markPermanentFailureExclusiveImageNotUpload(session, db, project, t);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	private final static void onAfterImageUploaded(SFCSession session, SQLiteDatabase db,
			SFProject project, SFInternalImage image) {
		db.beginTransaction();
		try {
			sLogger.debug("completed uploading: " + image.getImageUri());
			updateStatusExclusive(db, image, Status.UPLOADED);
			SFProjectManager.onAfterImageUploadedExclusive(session, db, project);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * Rebuilds a public SFImage from the stored URI and surface; the int surface number is boxed
	 * to Long for the setter.
	 */
	private final static SFImage asImage(SFInternalImage internalImage) {
		SFImage image = new SFImage(internalImage.getImageUri(), null);
		image.setSurfaceCategory(internalImage.getSurfaceCategory());
		image.setSurfaceNumber(Long.valueOf(internalImage.getSurfaceNumber()));
		return image;
	}

	/**
	 * Counts every row not UPLOADED, so failed and locally saved images both make this false; a
	 * project with no images gives true.
	 */
	public static boolean xareAllImagesUploaded(SQLiteDatabase db, long projectRowID) {
		final List<SFInternalImage> images = findAllByNotStatus(db, projectRowID,
				SFInternalImage.Status.UPLOADED);

		return (images.size() == 0);
	}

	private static final String BY_PROJECT_ROW_ID =
			PROJECT_ROW_ID + "=? ";

	/**
	 * Returns an empty list, never null, when nothing matches; the cursor is closed even if a row
	 * fails to parse.
	 */
	public final static List<SFInternalImage> findAllByStatus(SQLiteDatabase db,
			long projectRowId, SFInternalImage.Status status) {
		Cursor c = null;
		List<SFInternalImage> ret = new ArrayList<SFInternalImage>();
		try {
			c = db.rawQuery(SELECT_BY_STATUS_OID, new String[] {
					String.valueOf(projectRowId), status.toString()
			});
			if (c.moveToFirst()) {
				do {
					ret.add(newFromCursor(c));
				} while (c.moveToNext());
			}

			return ret;
		}
		finally {
			SFDatabase.closeCursor(c);
		}
	}

	/**
	 * With UPLOADED as the status, this returns both SAVED_LOCALLY and UPLOAD_FAILED rows.
	 */
	public final static List<SFInternalImage> findAllByNotStatus(SQLiteDatabase db,
			long projectRowId, SFInternalImage.Status status) {
		Cursor c = null;
		List<SFInternalImage> ret = new ArrayList<SFInternalImage>();
		try {
			c = db.rawQuery(SELECT_BY_NOTSTATUS_OID, new String[] {
					String.valueOf(projectRowId), status.toString()
			});
			if (c.moveToFirst()) {
				do {
					ret.add(newFromCursor(c));
				} while (c.moveToNext());
			}

			return ret;
		}
		finally {
			SFDatabase.closeCursor(c);
		}
	}

	public final static List<SFInternalImage>
			findAllByProjectRowId(SQLiteDatabase db, long projectRowId) {
		Cursor c = null;
		List<SFInternalImage> ret = new ArrayList<SFInternalImage>();
		try {
			c = db.rawQuery(SELECT_BY_PROJECT_ROW_ID,
					new String[] {
							String.valueOf(projectRowId)
					});
			if (c.moveToFirst()) {
				do {
					ret.add(newFromCursor(c));
				} while (c.moveToNext());
			}

			return ret;
		}
		finally {
			SFDatabase.closeCursor(c);
		}
	}

	/**
	 * Matches on ROWID, so an image whose row was replaced by a later insert updates nothing.
	 */
	private static void updateStatusExclusive(SQLiteDatabase db,
			SFInternalImage img, Status status) {
		final ContentValues cv = new ContentValues();
		cv.put(STATUS, status.toString());
		db.update(TABLE_IMAGE, cv, BY_ROW_ID, new String[] {
				String.valueOf(img.getOid())
		});
	}

	static final void updateStatus(SQLiteDatabase db, SFInternalImage img, Status status) {
		db.beginTransaction();
		try {
			updateStatusExclusive(db, img, status);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the number of rows deleted; 0 when the project has no images.
	 */
	public static int deleteByProjectRowIdFromExclusive(SQLiteDatabase db, long projectRowId) {
		return db.delete(TABLE_IMAGE, BY_PROJECT_ROW_ID, new String[] {
				String.valueOf(projectRowId)
		});
	}

	/**
	 * Expects the columns listed in SELECT_FIELDS. surface_number is stored as text and read with
	 * getInt, and an unknown status string makes Status.valueOf throw IllegalArgumentException.
	 */
	private final static SFInternalImage newFromCursor(Cursor c) {
		final long oid = c.getLong(c.getColumnIndex("rowid"));
		final long projectRowId = c.getLong(c.getColumnIndex(PROJECT_ROW_ID));
		final String imageUrl = c.getString(c.getColumnIndex(IMAGE_URL));
		final String category = c.getString(c.getColumnIndex(SURFACE_CATEGORY));
		final int snum = c.getInt(c.getColumnIndex(SURFACE_NUMBER));
		final SFInternalImage.Status status =
				SFInternalImage.Status.valueOf(c.getString(c.getColumnIndex(STATUS)));

		final SFInternalImage image = new SFInternalImage(oid, projectRowId,
				Uri.parse(imageUrl), category, snum, status);

		return image;
	}

	private static final String BY_STATUS_OID = PROJECT_ROW_ID + "=? and " + STATUS + "=?";
	private static final String BY_NOTSTATUS_OID = PROJECT_ROW_ID + "=? and " + STATUS + "!=?";
	private static final String BY_ROW_ID = "ROWID=?";

	/**
	 * image_type is selected but newFromCursor does not read it.
	 */
	private static final String SELECT_FIELDS = "select ROWID, " +
			PROJECT_ROW_ID + "," +
			IMAGE_URL + "," +
			IMAGE_TYPE + ", " +
			SURFACE_CATEGORY + "," +
			SURFACE_NUMBER + "," +
			STATUS;

	private static final String SELECT_BY_STATUS_OID = SELECT_FIELDS +
			" from " + TABLE_IMAGE +
			" where " + BY_STATUS_OID;

	private static final String SELECT_BY_NOTSTATUS_OID = SELECT_FIELDS +
			" from " + TABLE_IMAGE +
			" where " + BY_NOTSTATUS_OID;

	private static final String SELECT_BY_PROJECT_ROW_ID = SELECT_FIELDS +
			" from " + TABLE_IMAGE +
			" where " + BY_PROJECT_ROW_ID;

	/**
	 * findByRowId must return an order here; its status decides whether uploads of this project go
	 * on.
	 */
	private final static boolean shouldContinue(Context ctx, SQLiteDatabase db,
			SFProject project) {

		final SFOrder order = SFOrderManager.findByRowId(db, project.getOrderRowId());
		if (OrderStatus.PROCESSING != order.getStatus() &&
				OrderStatus.UPLOADED != order.getStatus()) {
			sLogger.debug("Order " + order.getOrderId() + " no longer valid (" +
					order.getStatus() + ")");
			return false;
		}
		return true;
	}
}
