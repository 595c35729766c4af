/*
 * Stores order projects in the SQLite project table and moves their status forward as image
 * uploads finish or fail. Projects are inserted as SAVED_REMOTELY. After each image upload,
 * onAfterImageUploadedExclusive counts the project's failed and unfinished rows in the image
 * table. It then either marks the project failed or moves it to UPLOADED_IMAGES_SUCCESSFULLY, and
 * passes the order row id on to SFOrderManager. Methods named Exclusive expect the caller to
 * already hold a transaction on the database; markPermanentFailure opens its own. Rows read back
 * are rebuilt by newFromCursor, which depends on the column order in SELECT_FIELDS.
 */
package com.branetec.internal.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.util.SFLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFProjectManager {

    private static final SFLogger sLogger = SFLogger.getInstance(SFProjectManager.class.getName());

    /**
     * Table which stores projects that contain JSON project and Image sub table
     *
     */
    public static final String TABLE_PROJECT = "project";
    /**
     * Column to define/create the project table
     */
    public static final String PROJECT_ID = "project_id",
                        PROJECT_JSON = "project_json",
                        QUANTITY = "quantity",
                        STATUS = "status",
                        ORDER_ROW_ID = "order_row_id";

    /**
     * For version 2, available column(s)
     */
    public static final String PRODUCT_IMAGE_URI= "product_image_uri";


    /**
     * Create the _projects table
     */
    private static final String CREATE_TABLE_PROJECT = "create table IF NOT EXISTS " + TABLE_PROJECT + " ("
                                                + PROJECT_ID +" integer unique not null,"
                                                + PROJECT_JSON + " text not null,"
                                                + QUANTITY + " integer not null,"
                                                + STATUS + " text not null, "
                                                + ORDER_ROW_ID + " integer not null references sforder(rowid) on delete cascade"
                                                + ")";
    //Alter Table Queries - Version-2 Migration
    private static final String ADD_PRODUCT_IMAGE_URI_COlUMN = "ALTER TABLE "+TABLE_PROJECT+" ADD COLUMN "
                + PRODUCT_IMAGE_URI + " TEXT NULL";

    /**
     * This column order fixes the cursor indices that newFromCursor uses: 0 rowid, 1 project id, 2
     * JSON, 3 quantity, 4 status, 5 order row id. The version 2 image URI column is not selected.
     */
    private static final String SELECT_FIELDS = "select ROWID, "
                                        + PROJECT_ID +", "
                                        + PROJECT_JSON +", "
                                        + QUANTITY +", "
                                        + STATUS + ", "
                                        + ORDER_ROW_ID + " ";

    private static final String BY_ROWID = "ROWID=?";
    private static final String BY_ORDER_ROW_ID = ORDER_ROW_ID + "=?";
    private static final String SELECT_BY_ORDER_ROW_ID = SELECT_FIELDS + " from " + TABLE_PROJECT + " where " + BY_ORDER_ROW_ID;

    /**
     * Matches a project only while it still has the expected status, which lets
     * updateStatusByProjectRowIdAndStatus work as a compare-and-set.
     */
    private static final String BY_ROWID_AND_STATUS = BY_ROWID + " and " + STATUS + "=?";

    private static final String BY_STATUS_OID = BY_ORDER_ROW_ID + " and " + STATUS + "=?";
    private static final String SELECT_BY_STATUS = SELECT_FIELDS + " from " + TABLE_PROJECT + " where " + BY_STATUS_OID;

    /**
     * Applied to the image table: matches a project's images whose status is anything other than
     * UPLOADED, which includes failed images.
     */
    private static final String BY_UNFINISHED_IMAGES = "project_row_id=? and status!='" + SFInternalImage.Status.UPLOADED.toString() + "'";
    /**
     * Matches only a project's images marked UPLOAD_FAILED.
     */
    private static final String BY_UPLOAD_FAILED = "project_row_id=? and status=='" + SFInternalImage.Status.UPLOAD_FAILED.toString() + "'";

    public static void runV1Schema(SQLiteDatabase db){
        sLogger.debug("Create Project DB schema");

        // IF NOT EXISTS lets this run against a database that already has the table.
        db.execSQL(CREATE_TABLE_PROJECT);

    }
    // Run version - 2 changes
    public static void runV2Schema(SQLiteDatabase db){
        // add changes for version - 2
        sLogger.debug("Adding new Columns of version2");
         // ALTER TABLE ADD COLUMN fails if the column already exists, so this must run only once
         // per database, when it moves from version 1 to 2.
         db.execSQL(ADD_PRODUCT_IMAGE_URI_COlUMN);
    }

    /**
     * Returns the order's projects that have the given status, matched on the enum name, or an
     * empty list. A row with bad JSON or an unknown status makes newFromCursor throw, and the
     * finally block still closes the cursor.
     */
    public static List<SFProject> findAllByStatus(SQLiteDatabase db, long orderRowId, SFProject.ProjectStatus status) {
        Cursor c = null;
        List<SFProject> ret = new ArrayList<SFProject>();
        try {
            c = db.rawQuery(SELECT_BY_STATUS, new String[]{String.valueOf(orderRowId), status.toString()});
            if (c.moveToFirst()){
                do {
                    ret.add(SFProjectManager.newFromCursor(c));
                } while (c.moveToNext());
            }

        } finally {
            SFDatabase.closeCursor(c);
        }
        return ret;
    }

    /**
     * Same as findAllByStatus, without the status filter.
     */
    public static List<SFProject> findAllByOrderRowID(SQLiteDatabase db, long rowId) {
        Cursor c = null;
        List<SFProject> ret = new ArrayList<SFProject>();
        try {
            c = db.rawQuery(SELECT_BY_ORDER_ROW_ID, new String[]{String.valueOf(rowId)});
            if (c.moveToFirst()){
                do {
                    ret.add(SFProjectManager.newFromCursor(c));
                } while (c.moveToNext());
            }

        } finally {
            SFDatabase.closeCursor(c);
        }
        return ret;
    }

    /**
     * Sets newStatus only on a row that still has currentStatus and returns the number of rows
     * changed: 1 if the switch happened, 0 if some other status was stored. The in-memory project
     * is left unchanged.
     */
    static int updateStatusByProjectRowIdAndStatus(SQLiteDatabase db, SFProject project,
            SFProject.ProjectStatus currentStatus, SFProject.ProjectStatus newStatus) {
        int ret = -1;
        ContentValues cv = new ContentValues();
        cv.put(STATUS, newStatus.toString());
        ret = db.update(TABLE_PROJECT, cv, BY_ROWID_AND_STATUS,
                new String[]{String.valueOf(project.getRowId()), currentStatus.toString()});

        return ret;
    }

    /**
     * Writes the status unconditionally and, when setProjectId is true, also the project's server
     * id. It then sets the same status on the object passed in and returns that object.
     */
    private static SFProject updateStatus(SQLiteDatabase db, SFProject project,
            SFProject.ProjectStatus newStatus, boolean setProjectId) {

        ContentValues cv = new ContentValues();
        cv.put(STATUS, newStatus.toString());

        if( setProjectId ) {
            cv.put(PROJECT_ID, project.getProjectId());
        }

        db.update(TABLE_PROJECT, cv, BY_ROWID, new String[]{String.valueOf(project.getRowId())});
        SFProject result = project.setStatus(newStatus);
        
        return result;
    }

    /**
     * save standard project to cproject table
     * @param db transactional db
     * @param orderRowId SFOrder RowId
     * @param project standard project
     * @return rowid of the newly created cproject
     */
    static final long persistProjectFromExclusive(SQLiteDatabase db, long orderRowId, GenericProjectDetail project) {
        ContentValues cv = new ContentValues();
        cv.put(ORDER_ROW_ID, orderRowId);
        try {
            cv.put(ORDER_ROW_ID, orderRowId);
            cv.put(PROJECT_ID, project.getProjectId());
            cv.put(PROJECT_JSON, project.toJSON().toString());
            cv.put(QUANTITY, project.getQuantity());
            cv.put(STATUS, SFProject.ProjectStatus.SAVED_REMOTELY.toString());
        } catch (JSONException ex) {
            // A JSON failure from toJSON is wrapped in SFSDKRuntimeException before the insert
            // runs, so no row is written.
            throw new SFSDKRuntimeException("Unexpected project JSON issue", ex);
        }

        // project_id is unique, so inserting an id that is already stored removes the old row and
        // inserts a new one with a new row id. SQLiteDatabase returns -1 if the insert fails.
        final long rowid = db.insertWithOnConflict(TABLE_PROJECT, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        return rowid;
    }

    /**
     * Marks the project as failed if any of its images failed to upload; otherwise, once
     * no image is left to upload, marks the project as uploaded and notifies the order.
     * @param session is the SFC session which the image belongs to, must not equals to null
     * @param dba is a transactional and exclusive ready database
     * @param project is the expect-to-be project that was just uploaded with an image
     */
    static final void onAfterImageUploadedExclusive(SFCSession session, SQLiteDatabase dba, SFProject project) {
        // Failed images also match the unfinished filter, so checking for them first is what sends
        // a project with any failure down the failure path instead of leaving it waiting.
        if( getFailedImageCount(dba, project) != 0 ) {
            markPermanentFailureExclusive(session, dba, project,
                    new IllegalStateException("Project " + project.getRowId() + " has image failed to upload, mark failure"));
        } else {
            // Example: a project with three images, two UPLOADED and one still pending, counts 1
            // and keeps waiting; once the third is UPLOADED, the count is 0.
            long unfinishedCount = SFDatabase.queryNumEntries(dba, "image", BY_UNFINISHED_IMAGES,
                    new String[]{String.valueOf(project.getRowId())});

            sLogger.debug(unfinishedCount + " incomplete images in " + project.getProjectId());
            if (unfinishedCount == 0) {
                sLogger.debug("All images in project rowId "
                        + project.getProjectId() + " uploaded.");
                // Only the call that actually moves the row out of SAVED_REMOTELY gets 1 back, so
                // the order is told once even when several uploads for the same project reach this
                // point.
                if (updateStatusByProjectRowIdAndStatus(dba, project,
                        SFProject.ProjectStatus.SAVED_REMOTELY,
                        SFProject.ProjectStatus.UPLOADED_IMAGES_SUCCESSFULLY) == 1) {
                    SFOrderManager.onAfterProjectImagesUploadedExclusive(
                                session, dba, project.getOrderRowId());
                }
            } else {
                sLogger.debug("Still have images to upload in project: " + project.getProjectId());
            }
        }
    }

    /**
     * @param dba db which is already lock
     * @param project project that might contains failed images
     * @return total failed images in project
     */
    static final long getFailedImageCount(SQLiteDatabase dba, SFProject project)
    {
        // Counts rows in the image table for this project's row id whose status is UPLOAD_FAILED.
        long failedCount = SFDatabase.queryNumEntries(dba, "image", BY_UPLOAD_FAILED,
                new String[]{String.valueOf(project.getRowId())});
            sLogger.debug("Querying failed images in project " + project.getProjectId() + " and found " + failedCount);

        return failedCount;
    }

    /**
     * update  the status and notify orders to mark upload failure status
     * '''Exclusive'''
     */
    static final void markPermanentFailureExclusive(SFCSession sfcsession, SQLiteDatabase dba, SFProject project, Throwable th){
        // Marks the project failed first, then passes the error and the order row id to
        // SFOrderManager; both writes share the caller's transaction.
        updateStatus(dba, project, SFProject.ProjectStatus.UPLOADING_IMAGES_FAILED, false);
        SFOrderManager.markPermanentFailureExclusive(sfcsession, dba, project.getOrderRowId(), th);
    }

    /**
     * update  the status and notify orders to mark upload failure status
     * '''Exclusive'''
     */
    static final void markPermanentFailureExclusiveImageNotUpload(SFCSession sfcsession, SQLiteDatabase dba, SFProject project, Throwable th){
        // Same as markPermanentFailureExclusive, but reports to SFOrderManager through its
        // ImageNotUpload variant.
        updateStatus(dba, project, SFProject.ProjectStatus.UPLOADING_IMAGES_FAILED, false);
        SFOrderManager.markPermanentFailureExclusiveImageNotUpload(sfcsession, dba, project.getOrderRowId(), th);
    }


    /**
     * update  the status and notify orders to mark upload failure status
     * '''Non Exclusive'''
     */
    static final void markPermanentFailure(SFCSession sfcsession, SQLiteDatabase dba, SFProject project, Throwable th){
        // Wraps the exclusive variant in its own transaction. If that variant throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back both writes.
        dba.beginTransaction();
        try{
            markPermanentFailureExclusive(sfcsession, dba,project, th);
            dba.setTransactionSuccessful();
        } finally {
            dba.endTransaction();
        }
    }


    private static SFProject newFromCursor(Cursor cursor){
        long oid = cursor.getLong(0);
        // getNullableLong keeps a NULL project id as null rather than 0.
        Long projectId = SFDatabase.getNullableLong(cursor, 1);
        String projectJson = cursor.getString(2);
        int quantity = cursor.getInt(3);
        // valueOf throws IllegalArgumentException when the stored status matches no enum constant.
        SFProject.ProjectStatus status = SFProject.ProjectStatus.valueOf(cursor.getString(4));
        long order_rowId = cursor.getLong(5);

        SFProject result;
        try{
            result = new SFProject(oid, GenericProjectDetail.newFromJSON(new JSONObject(projectJson)), quantity, status);
            result.setProjectId(projectId);
            result.setOrderRowId(order_rowId);

        } catch (JSONException jse) {
            // Bad stored JSON surfaces as an unchecked exception, which the finder methods do not
            // catch.
            throw new RuntimeException(jse);
        }
        return result;
    }

    /**
     * Update project column with ProjectID from Response Order Line Item for order Row
     * @param db transactional db
     * @param orderRowId SFOrder RowId
     * @param order order whose first line item holds the project id
     * @return number of updated rows
     */
    public static int updateProjectIdByOrderRowIdFromExclusive(SQLiteDatabase db, long orderRowId,
            PublisherOrder order) {
        int ret = -1;
        ContentValues cv = new ContentValues();
        // Takes the project id from the first line item only; an order with no line items makes
        // get(0) throw before any update runs.
        cv.put(PROJECT_ID, order.getLineItemsList().get(0).getProjectId());
        // Every project row of the order gets that id; the return value is the number of rows
        // changed.
        ret = db.update(TABLE_PROJECT, cv, BY_ORDER_ROW_ID,
                new String[]{String.valueOf(orderRowId)});
        return ret;
    }

    public static final int deleteProjectsByOrderRowIdFromExclusive(SQLiteDatabase db, long orderRowId) {

        int count = 0;
        List<SFProject> projectList;

        sLogger.debug("Looking for projects within order rowId " + orderRowId + " for clean up");
        projectList = findAllByOrderRowID(db, orderRowId);
        sLogger.debug("Found " + projectList.size() + " projects.");
        for (SFProject proj : projectList) {
            // count adds up project rows removed; image deletions are not included.
            count += deleteProjectFromExclusive(db, proj.getRowId());
            sLogger.debug("Deleted project with rowId=" + proj.getRowId());
        }
        sLogger.debug("Cleaned up " + count + " projects in order rowId, " + orderRowId);

        return count;
    }

    private static final int deleteProjectFromExclusive(SQLiteDatabase db, long rowId) {
        int count;

        // Images are deleted before their project row, and their count is only logged.
        count = SFImageManager.deleteByProjectRowIdFromExclusive(db, rowId);
        sLogger.debug("Deleted " + count + " images in project with rowId=" + rowId);

        // Returns 1 if the project row existed, otherwise 0.
        return db.delete(TABLE_PROJECT, BY_ROWID, new String[]{String.valueOf(rowId)});
    }
}
