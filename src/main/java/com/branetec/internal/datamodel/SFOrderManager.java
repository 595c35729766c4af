/*
 * Keeps a local SQLite record of each order in the sforder table and moves it through its
 * lifecycle with tasks queued on SFTaskService. An order is created on the server, saved as
 * SAVED_REMOTELY, set to PROCESSING when placed, moved to UPLOADED once all project images are
 * uploaded, then confirmed or voided by a PUT, after which its remote state is polled while it is
 * non-final. Task threads share three static structures: an LRU map of async calls to results, a
 * set of row ids with a pending confirm, and a map of PublisherOrder objects for analytics.
 */
package com.branetec.internal.datamodel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.branetec.R;
import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.PublisherOrderLineItem;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.checkout.SFImage;
import com.branetec.internal.api.SFNetworkUtils;
import com.branetec.internal.api.SFOrderResource;
import com.branetec.internal.api.SFProjectResource;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.event.SFAllImagesProcessedTestEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFOrderConfirmedEvent;
import com.branetec.internal.event.SFOrderHistoryEvent;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.event.SFPlaceOrderCompleteEvent;
import com.branetec.internal.event.SFProductImageAvailableEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.reporting.SFAnalyticsFactory;
import com.branetec.internal.reporting.SFAnalyticsUtil;
import com.branetec.internal.reporting.SFReportingManager;
import com.branetec.internal.service.SFAsyncCall;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.util.SFImageUtils;
import com.branetec.util.SFLineItemHelper;
import com.branetec.util.SFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <code>SFOrderManager</code> manages the persistence and retrieval of {@link SFOrder} object.
 * 
 */
public class SFOrderManager {
    
    private static final SFLogger sLogger = SFLogger.getInstance(SFOrderManager.class.getName());   

    /**
     * Capacity of the async-result cache. Once a sixth call is registered, the least recently used
     * entry is evicted and getAsyncSaveOrderResult returns null for that call, so a caller must
     * read its result before five newer saves start.
     */
    private static final int ORDER_MAP_SIZE = 5;
    
    /**
     * Maps each SFAsyncCall returned by asyncUpdateOrder or asyncCreateProjectAndOrder to the
     * SaveOrderResult its task mutates in place. A poller sees IN_PROGRESS, then SUCCESS with the
     * order or FAILURE with the error. Entries are added while holding the map's own monitor.
     */
    private static final LruCache<SFAsyncCall, SaveOrderResult> s_savedOrderMap = new LruCache<SFAsyncCall, SaveOrderResult>(ORDER_MAP_SIZE);
    /**
     * Row ids of orders whose confirm task has been queued and not yet finished.
     * setConfirmInProgress adds an id under this set's lock, and each confirm method removes it in
     * its finally block, so repeated sweeps cannot queue a second confirm for a row while one is
     * pending.
     */
    private static final Set<Long> s_inprogress = new HashSet<Long>();
    
    /**
     * These table and column names are shared by the WHERE and SELECT fragments at the end of the
     * class and by the ContentValues writes. Reads go by column position in SELECT_FIELDS, not by
     * these names. No method here reads or writes LOCALE; only the v2 migration creates it, with a
     * default.
     */
    public static final String TABLE_ORDER = "sforder";
    public static final String ORDER_ID = "order_id";
    public static final String CREATE_DATE = "create_date";
    public static final String STATUS = "status";
    public static final String ORDER_ACCOUNT_OID = "order_account_oid";
    public static final String SESSION_ID = "session_id";
    public static final String ORDER_STATE = "order_state";
    public static final String LOCALE = "locale";
    
    /**
     * Age after which non-PROCESSING orders are deleted: 30*24*60*60*1000 = 2,592,000,000 ms. The
     * leading 30L makes the product a long; in int arithmetic it would pass 2,147,483,647 and
     * wrap.
     */
    public static final long DB_CLEANUP_INTERVAL = 30L*24*60*60*1000; // 30 days
    
    /**
     * sessionId_default is a non existing column in session table, it is used as a 
     * default value for the ones in previous versions.
     * In this way, the order will be failed later when the application is running.
     */
    public static final String SESSIONID_DEFAULT="sessionId_default";
    
    /**
     * Runs in one transaction. It saves the new session, points the order row at the new session
     * id and at the server order id from order, then lets SFProjectManager update the project ids
     * for that row. If any step throws, endTransaction runs without setTransactionSuccessful and
     * all three writes roll back together.
     */
    static final void updateOrderAfterTransfer(SQLiteDatabase db,
            SFCSession newSession, SFCSession oldSession, long rowId,
            PublisherOrder order) {
        db.beginTransaction();
        try {
            SFISessionManager.persistSessionFromExclusive(db, newSession);
            sLogger.debug("updating order rowid=" + rowId + " after acct transfer");
            updateOrderIdAndSessionIdByRowIdFromExclusive(db, rowId, newSession.getId(), order.getOrderId());
            SFProjectManager.updateProjectIdByOrderRowIdFromExclusive(db, rowId, order);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Returns the number of rows changed. This is at most 1 because ROWID is unique, and 0 means
     * no row has origRowId. updateOrderAfterTransfer calls it inside its transaction.
     */
    static final int updateOrderIdAndSessionIdByRowIdFromExclusive(SQLiteDatabase db, long origRowId,
            String sessId, String orderId) {
        ContentValues cv = new ContentValues();
        cv.put(ORDER_ID, orderId);
        cv.put(SESSION_ID, sessId);
        return db.update(TABLE_ORDER, cv, BY_ROWID, new String[] {String.valueOf(origRowId)} );
    }
    
    /**
     * Opens its own SFDatabase, closes it in finally, and answers whether at least one row is in
     * PROCESSING. findAllByStatus returns an empty list rather than null when nothing matches, so
     * an empty table gives false.
     */
    public static final boolean hasPendingOrder(SFCSession session) {
        SFDatabase cdb = null;
        try {
            cdb = SFDatabase.open(session.getContext());
            List<SFOrder> orders = findAllByStatus(cdb.getDatabase(), SFOrder.OrderStatus.PROCESSING);
            if(orders == null)
              return false;
            if(orders.size() == 0)
              return false;
        } finally {
            SFDatabase.closeDB(cdb);
        }
        return true;
    }
    
    /**
     * Returns at once. The NETWORK task first sets the row to PROCESSING, also storing the account
     * order id when it is non-empty. It then runs only the upload pass, over all PROCESSING orders
     * rather than just this one. Confirmation is queued later by
     * onAfterProjectImagesUploadedExclusive or by the UPLOADED sweeps.
     */
    public static void asyncPlaceOrder(final Context ctx, PublisherOrder order, String partnerId) {
        SFTaskService.enqueueTask(ctx, new SFITask() {

            @Override
            public void runTask(Context ctx, SFDatabase cdb) {
                
                /**
                 * 1. mark the order is placed
                 */
                updateStatusByOrderId(cdb.getDatabase(),order.getOrderId(), SFOrder.OrderStatus.PROCESSING, order.getAccountOrderId());
                
                /**
                 * 2.process the pending projects and images
                 */
                processPendingOrders(ctx, cdb,order,partnerId);
            }
            
        }, SFTaskService.Type.NETWORK);
    }



    /**
     * Runs the same two steps as asyncPlaceOrder. The status update uses the three-argument
     * overload, so order_account_oid keeps whatever value the row already holds.
     */
    public static void asyncRetryPlaceOrder(final Context ctx, PublisherOrder order, final long projectId, String partnerId) {
	
	SFTaskService.enqueueTask(ctx, new SFITask() {
	
	    @Override
	    public void runTask(Context ctx, SFDatabase cdb) {
	
	        /**
	         * 1. mark the order is placed
	         */
	        updateStatusByOrderId(cdb.getDatabase(),order.getOrderId(), SFOrder.OrderStatus.PROCESSING);
	
	        /**
	         * 2.process the pending projects and images
	         */
	        processPendingOrders(ctx, cdb,order,partnerId);
	    }
	    
	}, SFTaskService.Type.NETWORK);
    }


    
    /**
     * Queues the full three-pass sweep over every stored order. Each pass works under the session
     * each order was saved with.
     */
    public static void asyncProcessPendingOrders(final Context ctx) {
        SFTaskService.enqueueTask(ctx, new SFITask() {

            @Override
            public void runTask(Context ctx, SFDatabase cdb) {
                processPendingOrders(ctx, cdb);
            }
            
        }, SFTaskService.Type.NETWORK);
    }
    
    /**
     * Returns null when no row has that rowid. The cursor is closed in finally even if
     * newFromCursor throws, for example when the stored status text is not an OrderStatus name and
     * valueOf raises IllegalArgumentException.
     */
    public static final SFOrder findByRowId(SQLiteDatabase db, long rowid) {
        Cursor c = null;
        try {
            c = db.rawQuery(SELECT_BY_ROWID, new String[] {String.valueOf(rowid)});
            if(!c.moveToFirst())
                return null;
            else
                return newFromCursor(c);
        } finally {
            SFDatabase.closeCursor(c);
        }
    }
    
    /**
     * Always returns a list, which is empty when no row matches. The status is compared by its
     * enum name, so PROCESSING matches the text 'PROCESSING' that updateStatusByOrderId writes.
     */
    public static List<SFOrder> findAllByStatus(SQLiteDatabase db, SFOrder.OrderStatus status) {
        Cursor c = null;
        List<SFOrder> ret = new ArrayList<SFOrder>();
        try {
            c = db.rawQuery(SELECT_BY_STATUS, new String[] {status.toString()});
            if(c.moveToFirst()) {
                do {
                	SFOrder order = newFromCursor(c);
                	ret.add(order);
                } while (c.moveToNext());
            }
        } finally {
            SFDatabase.closeCursor(c);
        }
        return ret;
    }
    
    /**
     * Holds the last PublisherOrder passed to asyncUpdateOrder for each order id.
     * getBaseOrderConfirmReportProps reads it for the amount, quantity and coupon sent to
     * analytics. No method here removes entries.
     */
    private static Map<String, PublisherOrder> PUBLISHER_ORDER = new HashMap<String, PublisherOrder>();
    /**
     * Registers an IN_PROGRESS result under the new call before queueing the task, so
     * getAsyncSaveOrderResult finds it immediately, and returns the call. The task PUTs the order
     * to the server. On success it stores the returned order, sets SUCCESS and publishes
     * SFOrderSavedEvent. On failure it records FAILURE with the error and publishes nothing.
     */
    public static final SFAsyncCall asyncUpdateOrder(final SFCSession session, final PublisherOrder order) {
        final SaveOrderResult result = new SaveOrderResult(SFAsyncResult.Status.IN_PROGRESS);
        final SFAsyncCall call = new SFAsyncCall(session, SaveOrderResult.class);
        addToAsyncOrderCallMap(call, result);
        
        PUBLISHER_ORDER.put(order.getOrderId(), order);
        SFTaskService.enqueueTask(session.getContext(), new SFITask() {

            @Override
            public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                try {
                    PublisherOrder newOrder = SFOrderResource.put(session, order, order.getOrderId());
                    result.setOrder(newOrder);
                    result.setStatus(SFAsyncResult.Status.SUCCESS);
                    SFEventManager.publish(ctx, new SFOrderSavedEvent(call, result));
                } catch(Throwable t) {
                    result.setStatus(SFAsyncResult.Status.FAILURE);
                    result.setError(t);
                    // Rethrown after recording so SFTaskService still sees the failure; the result
                    // object already carries the error for pollers.
                    throw t;
                }
            }
            
        }, SFTaskService.Type.NETWORK);
        return call;    
    }
    
    /**
     * order_id is UNIQUE in the v1 table, so at most one row matches. String.valueOf turns a null
     * orderId into the text "null", which is then bound as the parameter.
     */
    public static final SFOrder findByOrderId(SQLiteDatabase db, String orderId) {
        Cursor c = null;
        try {
            c = db.rawQuery(SELECT_BY_ORDERID, new String[] {String.valueOf(orderId)});
            if(!c.moveToFirst())
                return null;
            else
                return newFromCursor(c);
        } finally {
            SFDatabase.closeCursor(c);
        }
    }
    /**
     * Uses the same call/result protocol as asyncUpdateOrder. Here the task creates the projects
     * and the order on the server and stores them locally through createOrderAndProject. The
     * result holds the server's reply to the order POST.
     */
    public static SFAsyncCall asyncCreateProjectAndOrder(final SFCSession session, final List<SFGenericProjectDetailWithImages> projects, final PublisherOrderAddress publisherOrderAddress) {
    	final SaveOrderResult result = new SaveOrderResult(SFAsyncResult.Status.IN_PROGRESS);
        final SFAsyncCall call = new SFAsyncCall(session, SaveOrderResult.class);
        addToAsyncOrderCallMap(call, result);
        
        SFTaskService.enqueueTask(session.getContext(), new SFITask() {

            @Override
            public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                try {
                    PublisherOrder newOrder = createOrderAndProject(session, cdb, projects, publisherOrderAddress);
                    result.setOrder(newOrder);
                    result.setStatus(SFAsyncResult.Status.SUCCESS);
                    SFEventManager.publish(ctx, new SFOrderSavedEvent(call, result));
                } catch(Throwable t) {
                    result.setStatus(SFAsyncResult.Status.FAILURE);
                    result.setError(t);
                    throw t;
                }
            }
            
        }, SFTaskService.Type.NETWORK);
        return call;        
    }
    
    /**
     * Inserts under the map's monitor. LruCache.put evicts the least recently used entry when the
     * cache already holds ORDER_MAP_SIZE entries.
     */
    private static void addToAsyncOrderCallMap(final SFAsyncCall call,
            final SaveOrderResult result) {
        synchronized(s_savedOrderMap) {
            s_savedOrderMap.put(call, result);
        }
    }
    
    /**
     * Queues a TRANSIENT task that loads the image at uri, resizes and crops it to targetW by
     * targetH, and publishes SFProductImageAvailableEvent. The event is published even when the
     * bitmap is null, which happens when fetchResizeCropImage caught an IOException.
     */
    public static final void asyncGetProductImage(Context ctx, final Uri uri, final int targetW, final int targetH) {
        SFTaskService.enqueueTask(ctx, new SFITask() {

            @Override
            public void runTask(Context ctx, SFDatabase cdb) throws Exception {
                Bitmap b = fetchResizeCropImage(ctx, uri, targetW, targetH);
                SFEventManager.publish(ctx, new SFProductImageAvailableEvent(b));
            }
        }, SFTaskService.Type.TRANSIENT);
    }
    /**
     * Status-only form. It passes a null store, so order_account_oid is not touched.
     */
    static final int updateStatusByOrderId(SQLiteDatabase db, String orderId, SFOrder.OrderStatus status) {
    	return updateStatusByOrderId(db,orderId,status, null);
    }
    /**
     * Updates the row with this order id (at most one, since order_id is UNIQUE) and returns the
     * count, which is 0 when the id is unknown. store is written to order_account_oid only when it
     * is non-empty, so null or "" keeps the stored value.
     */
    static final int updateStatusByOrderId(SQLiteDatabase db, String orderId, SFOrder.OrderStatus status, String store) {
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status.toString());
        if(!TextUtils.isEmpty(store)){            
        	cv.put(ORDER_ACCOUNT_OID, store);
        }
        return db.update(TABLE_ORDER, cv, BY_ORDERID, new String[] {String.valueOf(orderId)});
    }
    
    /**
     * Writes only order_state and leaves the local status column as it is. The method is
     * synchronized on the class, so remote-status writes through it are serialized.
     */
    private static synchronized int updateRemoteStatusByRowId(SQLiteDatabase db, long rowId, SFOrder.RemoteOrderStatus status) {
        sLogger.debug("Marked order rowid=" + rowId + " remoteStatus=" + status.toString());
        ContentValues cv = new ContentValues();
        cv.put(ORDER_STATE, status.toString());
        return db.update(TABLE_ORDER, cv, BY_ROWID, new String[] {String.valueOf(rowId)});
    }
    
    /**
     * Delegates with a null orderId, so only status changes, plus order_state when remoteStatus is
     * non-null. Example: updateStatusByRowId(db, 7, FAILED, null) sets status='FAILED' on row 7
     * and nothing else.
     */
    private static final int updateStatusByRowId(SQLiteDatabase db, long rowid, SFOrder.OrderStatus status, SFOrder.RemoteOrderStatus remoteStatus) {
    	return updateStatusByRowId(db, rowid, status, remoteStatus, null);
    }
    /**
     * Delegates with a null orderId. Unlike updateStatusByRowId, the target always writes
     * order_account_oid, so a null accountOid stores NULL there.
     */
    private static final int updateStatusByRowId2(SQLiteDatabase db, long rowid, SFOrder.OrderStatus status, SFOrder.RemoteOrderStatus remoteStatus, String accountOid) {
    	return updateStatusByRowId2(db, rowid, status, remoteStatus, accountOid, null);
    }
    /**
     * Builds one UPDATE by ROWID from the non-null arguments. status is always written, order_id
     * only when orderId is non-null, and order_state only when remoteStatus is non-null. Returns
     * the number of rows changed, 0 or 1.
     */
    private static final int updateStatusByRowId(SQLiteDatabase db, long rowid, SFOrder.OrderStatus status, SFOrder.RemoteOrderStatus remoteStatus, String orderId) {
        sLogger.debug("order rowid=" + rowid + " marked " + status);
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status.toString());
        if(orderId!=null){
        	cv.put(ORDER_ID, orderId);
        }
        if (remoteStatus != null) {
            sLogger.debug("order rowId=" + rowid + " also marked remoteStatus " + remoteStatus);
            cv.put(ORDER_STATE, remoteStatus.toString());
        }
        return db.update(TABLE_ORDER, cv, BY_ROWID, new String[] {String.valueOf(rowid)});
    }
    private static final int updateStatusByRowId2(SQLiteDatabase db, long rowid, SFOrder.OrderStatus status, SFOrder.RemoteOrderStatus remoteStatus, String accountOid, String orderId) {
        sLogger.debug("order rowid=" + rowid + " marked " + status);
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status.toString());
        if(orderId!=null){
        	cv.put(ORDER_ID, orderId);
        }
        if (remoteStatus != null) {
            sLogger.debug("order rowId=" + rowid + " also marked remoteStatus " + remoteStatus);
            cv.put(ORDER_STATE, remoteStatus.toString());
        }
        // Written unconditionally, so passing the order's current account oid keeps it and passing
        // null clears it.
        cv.put(ORDER_ACCOUNT_OID, accountOid);
        return db.update(TABLE_ORDER, cv, BY_ROWID, new String[] {String.valueOf(rowid)});
    }
    
    /**
     * Compare-and-set on the status column. The WHERE clause also requires the current status, so
     * the update happens only if the row is still curStatus. Example: row 12 in PROCESSING moved
     * to UPLOADED returns 1. If another task already set it FAILED, the call returns 0 and the row
     * is unchanged.
     */
    static final int updateStatusByRowIdAndStatus(SQLiteDatabase db, long rowid, SFOrder.OrderStatus curStatus, SFOrder.OrderStatus newStatus) {
        sLogger.debug("updating order rowid=" + rowid + " status from " + curStatus + " to " + newStatus);
        ContentValues cv = new ContentValues();
        cv.put(STATUS, newStatus.toString());
        return db.update(TABLE_ORDER, cv, BY_ROWID_AND_STATUS, new String[] {String.valueOf(rowid), curStatus.toString()});
    }    
  
    /**
     * Wraps the exclusive step in its own transaction, so the count, the conditional status change
     * and the reload happen as one unit.
     */
    private static final void onAfterProjectImagesUploaded(SFCSession session, SQLiteDatabase db, SFOrder order) {
        db.beginTransaction();
        try {
            onAfterProjectImagesUploadedExclusive(session, db, order.getRowId());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * The status change goes through updateStatusByRowIdAndStatus. When several callers reach zero
     * unfinished projects for the same order, only the one whose update returns 1 queues the
     * confirm and publishes the test event; the others get 0 and do nothing. The confirm runs
     * later in its own NETWORK task.
     */
    static final void onAfterProjectImagesUploadedExclusive(SFCSession session, SQLiteDatabase db, long orderRowId) {
        /**
         * no unfinished projects, if status is still PROCESSING, mark 
         * it UPLOADED so that the order can be confirmed at background when it is on network 
         */
        long unfinishedCount = SFDatabase.queryNumEntries(
              db, "project", 
              BY_UNFINISHED_PROJECT,
              new String[] { String.valueOf(orderRowId) });
        sLogger.debug(unfinishedCount + " incomplete projects in " + orderRowId);
        if(unfinishedCount == 0) {
            sLogger.debug("All projects in order complete for order rowId: " + orderRowId);
            int updatedCount = updateStatusByRowIdAndStatus(db, orderRowId, SFOrder.OrderStatus.PROCESSING, SFOrder.OrderStatus.UPLOADED);
            // Example: with 3 projects all UPLOADED_IMAGES_SUCCESSFULLY, unfinishedCount is 0, the
            // row moves from PROCESSING to UPLOADED and updatedCount is 1. If the row was already
            // UPLOADED or FAILED, updatedCount is 0 and no confirm is queued.
            if(updatedCount == 1) {
                // notify that it can be possibly confirmed now
                SFOrder corder = findByRowId(db, orderRowId);
                maybeAsyncConfirmOrder(session, corder);
                SFEventManager.publish(session.getContext(), new SFAllImagesProcessedTestEvent(corder));
            }
        } else {
            sLogger.debug("Still have incomplete projects: " + orderRowId);
        }
    }

    /**
     * Runs the failure handling inside one transaction. The FAILED write commits only if building
     * the notification and reporting do not throw.
     */
    private static final void markPermanentFailure(SFCSession session, SQLiteDatabase db, SFOrder order, Throwable th) {
        db.beginTransaction();
        try {
            markPermanentFailureExclusive(session, db, order.getRowId(), th);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Reloads the row by id before marking it FAILED and notifying, so the failure path works from
     * the stored state.
     */
    static final void markPermanentFailureExclusive(SFCSession session, SQLiteDatabase db, long orderRowId, Throwable th) {
        SFOrder corder = findByRowId(db, orderRowId);
        updateStatusAndNotifyOrderFailed(session, db, corder, th);
    }
    
    //If this is an image uploading use case  , should change order status to UPLOADED, not FAILED    
    static final void markPermanentFailureExclusiveImageNotUpload(SFCSession session, SQLiteDatabase db, long orderRowId, Throwable th) {
        // Reloads the row by id and hands it to the handler that sets UPLOADED instead of FAILED
        // and sends no order-failed notification.
        SFOrder corder = findByRowId(db, orderRowId);
        updateStatusAndNotifyOrderFailedForImageNotUpload(session, db, corder, th);
    }

    /**
     * Read-only snapshot of an order used for notifications. Only makeOrderNotificationInfo builds
     * it, because the constructor is private. The reference number is the order's account order
     * oid, and the description comes from the order's first project.
     */
    public static class SFOrderNotificationInfo {
        private long m_orderRowId;
        private String m_referenceNum;
        private String m_desc;
        private SFOrder.OrderStatus m_orderStatus;
        private SFOrder.RemoteOrderStatus m_remoteStatus;

        private SFOrderNotificationInfo(long orderRowId, String referenceNum,
                String desc, SFOrder.OrderStatus status, SFOrder.RemoteOrderStatus remoteStatus) {
            m_orderRowId = orderRowId;
            m_referenceNum = referenceNum;
            m_desc = desc;
            m_orderStatus = status;
            m_remoteStatus = remoteStatus;
        }

        public long getOrderRowId() {
            return m_orderRowId;
        }

        public String getDescription() {
            return m_desc;
        }

        public String getOrderReferenceNum() {
            return m_referenceNum;
        }
        
        public SFOrder.RemoteOrderStatus getRemoteStatus() {
            return m_remoteStatus;
        }
        
        public SFOrder.OrderStatus getOrderStatus() {
            return m_orderStatus;
        }
    }
    
    /**
     * Result of an async save. The constructor and setOrder are private, so only this class
     * creates results and fills in the order. The status moves from IN_PROGRESS to SUCCESS or
     * FAILURE on the task thread while callers read it through getAsyncSaveOrderResult.
     */
    public static class SaveOrderResult extends SFAsyncResult {
        private PublisherOrder m_order;
        private SaveOrderResult(SFAsyncResult.Status status) {
            super.setStatus(status);
        }
        
        public PublisherOrder getOrder() {
            return m_order;
        }
        
        private SaveOrderResult setOrder(PublisherOrder order) {
            m_order = order;
            return this;
        }
    }
    
    /**
     * The order of the passes matters. The upload pass can move orders from PROCESSING to
     * UPLOADED, and the unconfirmed pass then queues them for confirmation in the same sweep. The
     * status poll runs last, over orders whose remote state is still non-final.
     */
    private static final void processPendingOrders(Context ctx, SFDatabase cdb) { 
        
        processPendingUploadOrders(ctx, cdb);
        
        processPendingUnconfirmedOrders(ctx, cdb);
        
        processPendingOrderStatusUpdate(ctx, cdb);
    }

    /**
     * Runs only the upload pass, over all PROCESSING orders. The confirm step is reached through
     * onAfterProjectImagesUploadedExclusive or the processPendingUnconfirmedOrders variants.
     */
    private static final void processPendingOrders(Context ctx,SFDatabase cdb, PublisherOrder publisherOrder, String partnerId){
        
    	processPendingUploadOrders(ctx, cdb);        
        
    }

    /**
     * Returns the number of PROCESSING orders whose uploads were processed without throwing.
     * Orders with the default session id are failed and skipped; the others are processed under
     * the session they were saved with. Any Throwable from one order, including one from its
     * status update, sends that order down the failure path.
     */
    static final int processPendingUploadOrders(Context ctx, SFDatabase cdb) {
        sLogger.debug("Looking for orders with pending uploads");
        
        SQLiteDatabase db = cdb.getDatabase();
        List<SFOrder> corders = findAllByStatus(db, SFOrder.OrderStatus.PROCESSING);
        
        sLogger.debug("Found " + corders.size() + " orders in " + SFOrder.OrderStatus.PROCESSING);
        int processed_count = 0;
        mainLoop: for(SFOrder corder : corders) {
            sLogger.debug("Processing order " + corder);
            if(!validateSessionOrFailOrder(ctx,db,corder))
              continue mainLoop;

            // Each order is processed under the session id stored on its own row.
            SFCSession session = SFISessionManager.openSessionForBackgroundProcess(ctx,db,corder.getSessionId());
            try {
                processPendingUploadOrder(session, db, corder);
                processed_count++;
                // Runs after processPendingUploadOrder returns, even when image uploads were only
                // queued asynchronously. The order moves to UPLOADED only if it is still
                // PROCESSING, so an order failed meanwhile stays FAILED.
                updateStatusByRowIdAndStatus(db, corder.getRowId(), SFOrder.OrderStatus.PROCESSING, SFOrder.OrderStatus.UPLOADED);
            } catch(Throwable th) {
            	// Runs the full failure path: FAILED status, notification, event, analytics and
            	// error report. If that path throws, for example because the order has no
            	// projects, the exception leaves this method and the remaining orders are not
            	// processed in this call.
            	updateStatusAndNotifyOrderFailed(session, db, corder, th);
            }        
        }
        return processed_count;
    }
    
    /**
     * Queues a plain confirm for every UPLOADED order: a PUT that carries only the order id and
     * CONFIRMED. maybeAsyncConfirmOrder skips rows already in s_inprogress.
     */
    public static void processPendingUnconfirmedOrders(Context ctx, SFDatabase cdb) {
        sLogger.debug("Looking for unconfirmed orders");
        
        SQLiteDatabase db = cdb.getDatabase();
        List<SFOrder> orders = findAllByStatus(db, SFOrder.OrderStatus.UPLOADED);
        
        for(SFOrder order : orders) {
            // Process the order with the session it was saved under
            if(!validateSessionOrFailOrder(ctx,cdb.getDatabase(),order))
              continue;
            SFCSession session = SFISessionManager.openSessionForBackgroundProcess(ctx,cdb.getDatabase(),order.getSessionId());
            maybeAsyncConfirmOrder(session, order);
        }
    }
    /**
     * Each UPLOADED row is confirmed with the given publisherOrder and partnerId, and the same
     * publisherOrder is handed to every row found. confirmOrder uses them only after checking that
     * every image of that row is UPLOADED.
     */
    public static void processPendingUnconfirmedOrders(Context ctx, SFDatabase cdb, PublisherOrder publisherOrder, String partnerId) {
        sLogger.debug("Looking for unconfirmed orders");
        
        SQLiteDatabase db = cdb.getDatabase();

        List<SFOrder> orders = findAllByStatus(db, SFOrder.OrderStatus.UPLOADED);

        for(SFOrder order : orders) {
            // Process the order with the session it was saved under
            if(!validateSessionOrFailOrder(ctx,cdb.getDatabase(),order))
              continue;
            SFCSession session = SFISessionManager.openSessionForBackgroundProcess(ctx,cdb.getDatabase(),order.getSessionId());
            maybeAsyncConfirmOrder(session, order, publisherOrder, partnerId);
        }
    }

    /**
     * Gives every UPLOADED row a confirmOrderSuccess task. That task PUTs publisherOrder as
     * CONFIRMED without checking image status.
     */
    public static void processPendingUnconfirmedOrdersSuccess(Context ctx, SFDatabase cdb, PublisherOrder publisherOrder, String partnerId) {
	sLogger.debug("Looking for unconfirmed orders");
	
	SQLiteDatabase db = cdb.getDatabase();
	
	List<SFOrder> orders = findAllByStatus(db, SFOrder.OrderStatus.UPLOADED);
	for(SFOrder order : orders) {
	    // Process the order with the session it was saved under
	    if(!validateSessionOrFailOrder(ctx,cdb.getDatabase(),order))
		continue;
	    SFCSession session = SFISessionManager.openSessionForBackgroundProcess(ctx,cdb.getDatabase(),order.getSessionId());
	    maybeAsyncConfirmOrderSuccess(session, order, publisherOrder, partnerId);
	}
    }
    
    /**
     * Voids or fails orders through confirmOrderFail, with the fallback below for an order that is
     * already FAILED.
     */
    public static void processPendingUnconfirmedOrdersFail(Context ctx, SFDatabase cdb, PublisherOrder publisherOrder, String partnerId) {
	sLogger.debug("Looking for unconfirmed orders");
	
	SQLiteDatabase db = cdb.getDatabase();
	
	// Falls back to the current order when none are UPLOADED and it is FAILED, so it can still be voided.
	List<SFOrder> orders = findAllByStatus(db, SFOrder.OrderStatus.UPLOADED);
	if(orders == null || orders.isEmpty()){
	    orders = new ArrayList<SFOrder>();
	    // Example: with no UPLOADED rows and the row for publisherOrder's id in FAILED, the list
	    // holds that one row. If that row is PROCESSING or absent, the list stays empty and
	    // nothing is queued.
	    SFOrder failed = findByOrderId(db, publisherOrder.getOrderId());
	    if(failed != null && failed.getStatus() == SFOrder.OrderStatus.FAILED)
		orders.add(failed);
	}
	for(SFOrder order : orders) {
	    // Process the order with the session it was saved under
	    if(!validateSessionOrFailOrder(ctx,cdb.getDatabase(),order))
		continue;
	    SFCSession session = SFISessionManager.openSessionForBackgroundProcess(ctx,cdb.getDatabase(),order.getSessionId());
	    maybeAsyncConfirmOrderFail(session, order, publisherOrder, partnerId);
	}
    }
    
    /**
     * Polls the server for every order whose stored remote state is PROCESSING, PRINTED or
     * UNKNOWN. When the server's status differs, it writes the new order_state, reloads the row
     * and sends a status-changed notification. One try covers the whole loop, so the first
     * exception ends the pass for the remaining orders and is logged at debug level.
     */
    static final void processPendingOrderStatusUpdate(Context ctx, SFDatabase cdb) {
        sLogger.debug("Looking for NON-FINAL status orders.");
        
        SQLiteDatabase db = cdb.getDatabase();
        List<SFOrder> orders = findAllNonFinalStatusOrder(db);
        sLogger.debug("Found " + orders.size() + " NON-FINAL status orders.");
        
        try {
	        for(SFOrder corder : orders) {
	            sLogger.debug("Query server status for order: " + corder);
	            SFCSession session = SFISessionManager.openSessionForBackgroundProcess(ctx, cdb.getDatabase(), corder.getSessionId());
	            SFOrder.RemoteOrderStatus curRemoteStatus = corder.getRemoteStatus();
	            PublisherOrder order = SFOrderResource.get(session, corder.getOrderId(), true);
	            // The server status text must equal a RemoteOrderStatus name exactly. Otherwise
	            // valueOf throws IllegalArgumentException, which the catch below handles.
	            SFOrder.RemoteOrderStatus newStatus = SFOrder.RemoteOrderStatus.valueOf(order.getStatus());
	            if(newStatus != curRemoteStatus) {
	                sLogger.debug("Order " + corder.getRowId() + " remote status changed from '" + curRemoteStatus 
	                        + "' to '" + newStatus);
	                updateRemoteStatusByRowId(db, corder.getRowId(), newStatus);
	                
	                // Reloaded so the notification carries the order_state just written instead of
	                // the older snapshot.
	                corder = findByRowId(db, corder.getRowId());
	                SFNotificationManager.notifyOrderStatusChanged(ctx, makeOrderNotificationInfo(session, db, corder));
	            }
	        }
        } catch (Exception e) {
        	sLogger.debug("Error occurred while updating post-confirmed order status.", e);
        }
    }
    
    /**
     * Returns rows whose order_state is one of the three non-final values. A NULL order_state
     * never matches the IN list, so rows without a remote state are not polled.
     */
    private static List<SFOrder> findAllNonFinalStatusOrder(SQLiteDatabase db) {
        Cursor c = null;
        List<SFOrder> ret = new ArrayList<SFOrder>();
        try {
            c = db.rawQuery(SELECT_COMMITTED_NON_FINAL_STATUS_ORDER, new String[0]);
            if(c.moveToFirst()) {
                do {
                	SFOrder order = newFromCursor(c);
                	ret.add(order);
                } while (c.moveToNext());
            }
        } finally {
            SFDatabase.closeCursor(c);
        }
        return ret;        
    }
    
    /**
     * Network work comes first. Each project is POSTed, then one BROWSING order is POSTed with a
     * line item per returned project, payment type ALP, shipping option UFC, and the address when
     * one is given. After that, a single local transaction stores the session, the order row as
     * SAVED_REMOTELY, and each project with its images. Any exception in the local writes rolls
     * all of them back.
     */
    private static final PublisherOrder createOrderAndProject(SFCSession session, SFDatabase cdb, List<SFGenericProjectDetailWithImages> projects,PublisherOrderAddress publisherOrderAddress) {
        sLogger.debug("Creating project and order");
        
        List<GenericProjectDetail> remoteProjects = new ArrayList<GenericProjectDetail>();
        // for each project, call API project first
        for(SFGenericProjectDetailWithImages pdi : projects) {
            remoteProjects.add(SFProjectResource.post(session, pdi.getGenericProjectDetail()));
        }
        
        PublisherOrder order = new PublisherOrder();
        order.setStatus(SFOrder.RemoteOrderStatus.BROWSING.toString());
        
        for(GenericProjectDetail pd : remoteProjects) {
            PublisherOrderLineItem oli = new PublisherOrderLineItem();
            oli.setProjectId(pd.getProjectId());
            oli.setQuantity(pd.getQuantity());
            order.addLineItems(oli);
        }
        
        /*Payment*/
        PublisherOrderPaymentInfo paymentInfo = new PublisherOrderPaymentInfo();
        paymentInfo.setPaymentType(SFConstants.SFBillingOption.ALP.toString());
        
        List<PublisherOrderPaymentInfo> paymentInfos = new ArrayList<PublisherOrderPaymentInfo>();
        paymentInfos.add(paymentInfo);
        
        order.setPaymentInfoList(paymentInfos);

        /*Shipping*/
        order.setShippingOption(SFConstants.SFShippingOption.UFC.toString());
        if(publisherOrderAddress!=null){
            order.setShippingAddress(publisherOrderAddress);
        }
        order = SFOrderResource.post(session, order);
        
        sLogger.debug("Newly created browsing order=" + order.getOrderId());
        
        SQLiteDatabase db = cdb.getDatabase();
        db.beginTransaction();
        try {
            SFDBSession dbsession = SFISessionManager.persistSessionFromExclusive(db, session);
            long orderRowid = persistOrderFromExclusive(session.getContext(),
                db, dbsession.getSessionId(),order);
            int idx = 0;
            for(SFGenericProjectDetailWithImages pdi : projects) {
                // Pairs the i-th input project with the i-th server reply. Both lists were built
                // by iterating projects in the same order, so idx matches them one to one.
                GenericProjectDetail remote = remoteProjects.get(idx++);
                long projectRowid = SFProjectManager.persistProjectFromExclusive(db, orderRowid, remote);
                for(SFImage im : pdi.getImages()) {
                    SFImageManager.persistImageFromExclusive(db, projectRowid, im);
                }
            }
            db.setTransactionSuccessful();
            // Returning inside try still runs finally. Because setTransactionSuccessful was
            // already called, endTransaction commits.
            return order;
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * The cutoff is now minus olderThan, compared against create_date in milliseconds. Example:
     * now 1,000,000,000,000 and olderThan 2,592,000,000 give a cutoff of 997,408,000,000. Rows
     * created before that and not in PROCESSING are returned; a PROCESSING row is kept however old
     * it is.
     */
    static final List<SFOrder> findAllNonPendingAgedOrders(Context ctx, SQLiteDatabase db, long olderThan) {
        Cursor c = null;
        List<SFOrder> ret = new ArrayList<SFOrder>();
        try {
            c = db.rawQuery(SELECT_AGED_ORDER, new String[] {String.valueOf((System.currentTimeMillis() - olderThan))});
            if(c.moveToFirst()) {
                do {
                    ret.add(newFromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            SFDatabase.closeCursor(c);
        }
        return ret;
    }
    
    /**
     * Queues the DB_CLEANUP_INTERVAL cleanup as a TRANSIENT task.
     */
    public static final void asyncCleanDBOrders(Context ctx) {
        SFTaskService.enqueueTask(ctx, new SFITask() {

            @Override
            public void runTask(Context ctx, SFDatabase cdb) {
                cleanDBOrders(ctx, cdb, DB_CLEANUP_INTERVAL);
            }
            
        }, SFTaskService.Type.TRANSIENT);        
    }
    
    /**
     * Each order is deleted in its own transaction. A failure rolls back only that order's project
     * and order deletes, earlier deletes stay committed, and the exception then leaves the loop.
     * Returns the total number of order rows deleted. The log text's 720 hours matches
     * DB_CLEANUP_INTERVAL only.
     */
    static final int cleanDBOrders(Context ctx, SFDatabase cdb, long olderThan) {
        sLogger.debug("Looking for orders that are NOT in " + SFOrder.OrderStatus.PROCESSING 
                + " state and create_date is older than 720 hours");
        
        int count = 0;
        SQLiteDatabase db = cdb.getDatabase();
        List<SFOrder> orders = findAllNonPendingAgedOrders(ctx, db, olderThan);
        sLogger.debug("Found " + orders.size() + " aged orders.");
        
        for(SFOrder order : orders) {
            db.beginTransaction();
            try {
                count += deleteOrderFromExclusive(db, order.getRowId());
                sLogger.debug("Deleted order with rowId=" + order.getRowId());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        sLogger.debug("Cleaned up " + count + " orders in DB.");
        return count;
    }
    
    /**
     * Deletes the order's projects before the order row, within the caller's transaction. Returns
     * the number of order rows removed, 0 or 1.
     */
    private static final int deleteOrderFromExclusive(SQLiteDatabase db, long orderRowId) {
        SFProjectManager.deleteProjectsByOrderRowIdFromExclusive(db, orderRowId);
        return db.delete(TABLE_ORDER, BY_ROWID, new String[] {String.valueOf(orderRowId)});
    }
    
    /**
     * Inserts the order with the current time as create_date, local status SAVED_REMOTELY, and
     * order_state taken from the server's status. With CONFLICT_REPLACE, saving the same server
     * order id again deletes the old row and inserts a new one with a new ROWID. Returns that
     * ROWID, or -1 if the insert fails.
     */
    private static final long persistOrderFromExclusive(Context ctx, SQLiteDatabase db, String sessionId, PublisherOrder order) {
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(SESSION_ID, sessionId);
        cv.put(CREATE_DATE, now);
        cv.put(ORDER_ID, order.getOrderId());
        cv.put(STATUS, SFOrder.OrderStatus.SAVED_REMOTELY.toString());
        cv.put(ORDER_ACCOUNT_OID, order.getAccountOrderId());
        cv.put(ORDER_STATE, order.getStatus());
        return db.insertWithOnConflict(TABLE_ORDER, null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    /**
     * Test-and-set on s_inprogress. A NETWORK confirm task is queued, and true returned, only when
     * the row id was not already present. The id stays until confirmOrder's finally removes it, so
     * a second call before then returns false without queueing. The task works on the corder
     * passed in, not a reload.
     */
    private static final boolean maybeAsyncConfirmOrder(final SFCSession session, 
      final SFOrder corder) {
        boolean queued;
        if(!setConfirmInProgress(corder.getRowId())) {
            sLogger.debug(corder.getOrderId() + " already in progress, skip");      
            queued = false;
        } else {
            sLogger.debug("Queue " + corder.getOrderId() + " for order-confirm");        
            SFTaskService.enqueueTask(session.getContext(), new SFITask() {
    
                @Override
                public void runTask(Context ctx, SFDatabase cdb) {  
                    confirmOrder(session, cdb.getDatabase(), corder);
                }
            }, SFTaskService.Type.NETWORK);
            queued = true;
        }
        return queued;
    }

    /**
     * Uses the same guard, but the task runs the image-checking confirmOrder overload with the
     * given publisherOrder and partnerId.
     */
    private static final boolean maybeAsyncConfirmOrder(final SFCSession session,
            final SFOrder corder,final PublisherOrder publisherOrder,final String partnerId) {
        boolean queued;
        if(!setConfirmInProgress(corder.getRowId())) {
            sLogger.debug(corder.getOrderId() + " already in progress, skip");      
            queued = false;
        } else {
            sLogger.debug("Queue " + corder.getOrderId() + " for order-confirm");
            SFTaskService.enqueueTask(session.getContext(), new SFITask() {

                @Override
                public void runTask(Context ctx, SFDatabase cdb) {
                    confirmOrder(session, cdb.getDatabase(), corder, publisherOrder, partnerId);
                }
            }, SFTaskService.Type.NETWORK);
            queued = true;
        }
        return queued;
    }
    
    /**
     * Uses the same guard. The task runs confirmOrderSuccess, which receives the SFDatabase so it
     * can rerun the status poll with it.
     */
    private static final boolean maybeAsyncConfirmOrderSuccess(final SFCSession session, 
      final SFOrder corder, final PublisherOrder publisherOrder, final String partnerId) {
        boolean queued;
        if(!setConfirmInProgress(corder.getRowId())) {
            sLogger.debug(corder.getOrderId() + " already in progress, skip");      
            queued = false;
        } else {
            sLogger.debug("Queue " + corder.getOrderId() + " for order-confirm");        
            SFTaskService.enqueueTask(session.getContext(), new SFITask() {
    
                @Override
                public void runTask(Context ctx, SFDatabase cdb) {                    
                    confirmOrderSuccess(session, cdb, corder, publisherOrder, partnerId);
                }
            }, SFTaskService.Type.NETWORK);
            queued = true;
        }
        return queued;
    }
    
    /**
     * Uses the same guard; the task runs confirmOrderFail.
     */
    private static final boolean maybeAsyncConfirmOrderFail(final SFCSession session,
      final SFOrder corder, final PublisherOrder publisherOrder, final String partnerId) {
        boolean queued;
        if(!setConfirmInProgress(corder.getRowId())) {
            sLogger.debug(corder.getOrderId() + " already in progress, skip");      
            queued = false;
        } else {
            sLogger.debug("Queue " + corder.getOrderId() + " for order-confirm");
            SFTaskService.enqueueTask(session.getContext(), new SFITask() {

                @Override
                public void runTask(Context ctx, SFDatabase cdb) {
                    confirmOrderFail(session, cdb.getDatabase(), corder, publisherOrder, partnerId);
                }
            }, SFTaskService.Type.NETWORK);
            queued = true;
        }
        return queued;
    }
    
    /**
     * Builds analytics properties, each defaulting to an empty string. Amount, coupon and the
     * quantity from SFLineItemHelper at index 0 come from the order cached in PUBLISHER_ORDER.
     * Category and name come from the first project's leading Mrch id, and sku repeats the name.
     * An order never passed to asyncUpdateOrder reports an empty amount and quantity.
     */
    private static JSONObject getBaseOrderConfirmReportProps(SFCSession session, SQLiteDatabase db,SFOrder order) {
        String quantity = "";
        String productCategory = "";
        String productName = "";
        String sku = "";
        String amount = "";
        String coupon = "";
        int tmpQty = 0;
        PublisherOrder publisherOrder = PUBLISHER_ORDER.get(order.getOrderId());
        if (publisherOrder != null) {
            tmpQty = SFLineItemHelper.getItemQuantity(publisherOrder,0);
            quantity = String.valueOf(tmpQty);
            amount = String.valueOf(publisherOrder.getTotal());
            coupon = publisherOrder.getCouponCode();
        }
        List<SFProject> projects = SFProjectManager.findAllByOrderRowID(db, order.getRowId());
        String mrchCategory = null;
        String mrchName = null;
        if (projects != null && projects.size() > 0) {
            Long mrchId = projects.get(0).getProjectDetail().getLeadingMrchId();
            mrchCategory = SFAppMrchManager.getMrchCategory(session, mrchId);
            mrchName = SFAppMrchManager.getMrchDesc(session, mrchId, tmpQty);
            productCategory = mrchCategory;
            productName = mrchName;
            sku = mrchName; 
        }
        JSONObject props = SFAnalyticsUtil.getBaseOrderProperteis(
            amount, quantity, productCategory, productName, sku, coupon);
        return props;
    }
        
    /**
     * Sends a minimal PublisherOrder holding only the order id and CONFIRMED; on success the row
     * becomes CONFIRMED. After a recoverable network error the row stays UPLOADED, so a later
     * unconfirmed sweep queues it again. A server error that a fresh GET shows to mean the order
     * is already CONFIRMED counts as success; any other error marks the row FAILED. finally always
     * releases the in-progress mark.
     */
    private static final void confirmOrder(SFCSession session, SQLiteDatabase db, 
      SFOrder corder) {      
          
        try {
            PublisherOrder po = new PublisherOrder();
            po.setStatus("CONFIRMED");
            po.setOrderId(corder.getOrderId());
            SFOrderResource.put(session, po, corder.getOrderId());
            /**
             *  mark the order already confirmed
             */
            updateStatusAndNotifyOrderConfirmed(session, db, corder);
        } catch(Throwable th) {
            if (SFNetworkUtils.isRecoverableNetworkException(th)) {
                sLogger.warn("(Will retry) confirm for " + corder.getOrderId() , th);
            } else {
                if (isReconfirmFailure(session, corder, th)) {
                    updateStatusAndNotifyOrderConfirmed(session, db, corder);
                } else {
                	updateStatusAndNotifyOrderFailed(session, db, corder, th);
                }
            }
        } finally {
            removeConfirmInProgress(corder.getRowId());
        }
    }
    
    /**
     * Collects every image of every project in the order. With no images it only releases the
     * mark, so the row stays UPLOADED. If all images are UPLOADED, it PUTs the full order JSON
     * plus partnerId as CONFIRMED, marks the row confirmed and runs the status poll. Otherwise,
     * for ALP payment, it PUTs the order as VOIDED and marks the row FAILED; other payment types
     * change nothing.
     */
    private static final void confirmOrder(SFCSession session, SQLiteDatabase db, SFOrder corder,PublisherOrder publisherOrder, String partnerId) {      
        
        try {
        	// Reads the first payment info. An empty list makes get(0) throw, and the catch below
        	// handles that like any other error.
        	sLogger.info("paymentType:" + publisherOrder.getPaymentInfoList().get(0).getPaymentType()+ "|partnerId:" + partnerId);
            List<SFInternalImage> images = new ArrayList<SFInternalImage>();
            List<SFProject> projects = SFProjectManager.findAllByOrderRowID(db, corder.getRowId());
            if(projects != null){
                for(SFProject project : projects){
                    List<SFInternalImage> projectImages = SFImageManager.findAllByProjectRowId(db, project.getRowId());
                    if(projectImages != null){
                        images.addAll(projectImages);
                    }
                }
            }

            if(images != null && !images.isEmpty()){
                // The order is confirmed once when every image is uploaded, and voided once otherwise.
                boolean allUploaded = true;
                // Example: images UPLOADED, UPLOADED, SAVED_LOCALLY give allUploaded false, so the
                // void branch runs. The loop does not stop at the first mismatch, but the outcome
                // is the same.
                for(SFInternalImage image:images){
                    if(SFInternalImage.Status.UPLOADED != image.getStatus()){
                        allUploaded = false;
                    }
                }
                {
                    if(allUploaded){
                        publisherOrder.setStatus(SFOrder.RemoteOrderStatus.CONFIRMED.toString());
                        JSONObject orderJo = publisherOrder.toJSON();
                        // partnerId goes into the JSON body only. putOpt adds no key when
                        // partnerId is null.
                        orderJo.putOpt("partnerId", partnerId);
                        PublisherOrder po = SFOrderResource.put(session, orderJo);
			sLogger.info(po.getOrderId() + "|" + po.getStatus() + "|" + po.getShippingOption());
                        if(po!=null){
                            /**
                             *  mark the order already confirmed
                             */
                            updateStatusAndNotifyOrderConfirmed(session, db, corder);                            
                        }    
			// Runs the remote status poll right away, on a newly opened SFDatabase, over all
			// orders whose order_state is PROCESSING, PRINTED or UNKNOWN.
			processPendingOrderStatusUpdate(session.getContext(), SFDatabase.open(session.getContext()));
                    }else{
                        /**
                         * Make order canceled
                         */
                        if(publisherOrder.getPaymentInfoList().get(0).getPaymentType().equals(SFConstants.SFBillingOption.ALP.toString())){
                            publisherOrder.setStatus(SFOrder.RemoteOrderStatus.VOIDED.toString());
                            PublisherOrder po = SFOrderResource.put(session, publisherOrder, corder.getOrderId());
			    sLogger.info(po.getOrderId() + "|" + po.getStatus() + "|" + po.getShippingOption());
                            if(po!=null){
                                // The localized voided message travels as the Throwable's message,
                                // which notifyOrderFailed and the analytics failure properties
                                // receive.
                                updateStatusAndNotifyOrderFailed(session, db, corder, new Throwable(session.getContext().getString(R.string.sf_notification_order_voided)));
                            }
                        }
                    }                   
                } 
            }
        } catch(Throwable th) {
            if (SFNetworkUtils.isRecoverableNetworkException(th)) {
                sLogger.warn("(Will retry) confirm for " + corder.getOrderId() , th);
            } else {
                if (isReconfirmFailure(session, corder, th)) {
                    updateStatusAndNotifyOrderConfirmed(session, db, corder);
                } else {
	            updateStatusAndNotifyOrderFailed(session, db, corder, th);
	        }
            }
        } finally {
            removeConfirmInProgress(corder.getRowId());
        }
    }
    
    /**
     * PUTs publisherOrder as CONFIRMED with partnerId in the JSON, without looking at image
     * status. Success requires the reply to carry status CONFIRMED; the row is then marked
     * confirmed, the poll runs on the same cdb, and SFPlaceOrderCompleteEvent(1) is published. Any
     * other reply marks the row FAILED and VOIDED and publishes code 0. A null context returns at
     * once, and finally still clears the mark.
     */
    private static final void confirmOrderSuccess(SFCSession session, SFDatabase cdb, SFOrder corder,PublisherOrder publisherOrder, String partnerId) {      
	SQLiteDatabase db = cdb.getDatabase();
    	try {
        	Context ctx = session.getContext();
        	if(ctx == null){
        	    return;
        	}
        	
            publisherOrder.setStatus(SFOrder.RemoteOrderStatus.CONFIRMED.toString());
            JSONObject orderJo = publisherOrder.toJSON();
            orderJo.putOpt("partnerId", partnerId);
            PublisherOrder po = SFOrderResource.put(session, orderJo);
            sLogger.info(po.getOrderId() + "|" +po.getStatus() + "|" + po.getShippingOption());
            if(po != null && po.getStatus().equals(SFOrder.RemoteOrderStatus.CONFIRMED.toString())){
        		
                /**
                 *  mark the order already confirmed
                 */
                updateStatusAndNotifyOrderConfirmed(session, db, corder);
		processPendingOrderStatusUpdate(ctx, cdb);
                // 0 means failed ,1 means success
                SFEventManager.publish(session.getContext(), new SFPlaceOrderCompleteEvent(1));
        	}else{
            	
        		// The fixed message string is passed unchanged to the failure notification.
        		updateStatusAndNotifyOrderFailedForAlipay(session, db, corder,"正在处理");
	        	// 0 means failed ,1 means success
	            SFEventManager.publish(session.getContext(), new SFPlaceOrderCompleteEvent(0));
	        }
        } catch (Throwable th) {
            if (SFNetworkUtils.isRecoverableNetworkException(th)) {
                sLogger.warn("(Will retry) confirm for " + corder.getOrderId() , th);
            } else {
                if (isReconfirmFailure(session, corder, th)) {
                    updateStatusAndNotifyOrderConfirmed(session, db, corder);
                } else {
	            updateStatusAndNotifyOrderFailed(session, db, corder, th);
	        }
            }
        } finally {
            removeConfirmInProgress(corder.getRowId());
        }
    }
    
    /**
     * For ALP payment, PUTs the order as VOIDED. A VOIDED reply gives the sf_order_confirm_failure
     * message with code 0; any other reply gives sf_order_confirm_failure06 with code 3. Other
     * payment types leave the server order alone and use sf_order_confirm_failure02 with code 0.
     * In every case the row is marked FAILED with remote state VOIDED, and
     * SFPlaceOrderCompleteEvent carries the code.
     */
    private static final void confirmOrderFail(SFCSession session, SQLiteDatabase db, SFOrder corder,PublisherOrder publisherOrder, String partnerId) {      
	try {
		Context ctx = session.getContext();	
		if(ctx == null){
		    return;
		}
		
    	String msg = ctx.getString(R.string.sf_order_confirm_failure02);
    	// Stays 0 unless the ALP branch gets a reply whose status is not VOIDED, which sets it to
    	// 3.
    	int resultCode = 0;
    	if(publisherOrder.getPaymentInfoList().get(0).getPaymentType().equals(SFConstants.SFBillingOption.ALP.toString())){
    		publisherOrder.setStatus(SFOrder.RemoteOrderStatus.VOIDED.toString());
            PublisherOrder po = SFOrderResource.put(session, publisherOrder, corder.getOrderId());
            sLogger.info(po.getOrderId() + "|" +po.getStatus() + "|" + po.getShippingOption());
            if(po != null && po.getStatus().equals(SFOrder.RemoteOrderStatus.VOIDED.toString())){
    			msg = ctx.getString(R.string.sf_order_confirm_failure);
    			// 0 means failed ,1 means success
    			resultCode = 0;
    		}else{
    			msg = ctx.getString(R.string.sf_order_confirm_failure06);
    			resultCode = 3;
    		}
            
        	updateStatusAndNotifyOrderFailedForAlipay(session, db, corder,msg);
            SFEventManager.publish(ctx, new SFPlaceOrderCompleteEvent(resultCode));
    	}else{
    		updateStatusAndNotifyOrderFailedForAlipay(session, db, corder,msg);
            // 0 means failed ,1 means success
            SFEventManager.publish(ctx, new SFPlaceOrderCompleteEvent(resultCode));
    	}
        } catch (Throwable th) {
            if (SFNetworkUtils.isRecoverableNetworkException(th)) {
                sLogger.warn("(Will retry) confirm for " + corder.getOrderId() , th);
            } else {
                if (isReconfirmFailure(session, corder, th)) {
                    updateStatusAndNotifyOrderConfirmed(session, db, corder);
                } else {
	            updateStatusAndNotifyOrderFailed(session, db, corder, th);
	        }
            }
        } finally {
            removeConfirmInProgress(corder.getRowId());
        }
    }
    
    /**
     * Marks the row FAILED and sends a failure notification built from the corder passed in. It
     * publishes a throwable event only while the order_confrim_finish preference is false, and an
     * absent key counts as false. Analytics runs only when an instance exists, and its exceptions
     * are logged and dropped, while the error report always runs. makeOrderNotificationInfo throws
     * IllegalStateException for an order without projects.
     */
    static void updateStatusAndNotifyOrderFailed(SFCSession session, SQLiteDatabase db, SFOrder corder, Throwable th) {                
    	/**
         * mark it FAILED, so user knows she will need to create a new order
         */
        Context ctx = session.getContext();

        sLogger.warn("Treating as a permanent order confirm failure", th);

        updateStatusByRowId(db, corder.getRowId(), SFOrder.OrderStatus.FAILED, null);
        SFNotificationManager.notifyOrderFailed(ctx, 
          makeOrderNotificationInfo(session, db, corder), th);
        
        // Wraps the cause so the event and the error report carry the order id.
        SFSDKRuntimeException e = 
          new SFSDKRuntimeException("Order " + corder.getOrderId() + " failed.", th);
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("order_confrim_done", Context.MODE_PRIVATE);
        if(sharedPreferences != null){
            boolean IS_FINISH = sharedPreferences.getBoolean("order_confrim_finish", false);
            if(!IS_FINISH){
                SFEventManager.publish(ctx, SFThrowableEvent.makeAndLog(e));
            }
        }
        
        if (SFAnalyticsFactory.getAnalyticsInstance() != null) {
            try {
                JSONObject props = getBaseOrderConfirmReportProps(session, db, corder);
                props = SFAnalyticsUtil.getOrderConfirmationFailedProps(props, th);
                SFAnalyticsFactory.getAnalyticsInstance().reportOrderConfirmationEvent(props);
            } catch (Exception e1) {
                sLogger.warn(e1.toString(), e1);
            }
        }             
        
        SFReportingManager.reportError(session, e);
    }     
    
    /**
     * Reports like updateStatusAndNotifyOrderFailed, but the row goes to UPLOADED and no
     * order-failed notification is sent. A later unconfirmed sweep can therefore still pick the
     * order up.
     */
    static void updateStatusAndNotifyOrderFailedForImageNotUpload(SFCSession session, SQLiteDatabase db, SFOrder corder, Throwable th) {                
        Context ctx = session.getContext();

        sLogger.warn("Treating as a permanent order confirm failure", th);

        //Mark the order UPLOADED instead of FAILED, so order confirmation can be started later.
        updateStatusByRowId(db, corder.getRowId(), SFOrder.OrderStatus.UPLOADED, null);
        SFSDKRuntimeException e = 
          new SFSDKRuntimeException("Order " + corder.getOrderId() + " failed.", th);
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("order_confrim_done", Context.MODE_PRIVATE);
        if(sharedPreferences != null){
            boolean IS_FINISH = sharedPreferences.getBoolean("order_confrim_finish", false);
            if(!IS_FINISH){
                SFEventManager.publish(ctx, SFThrowableEvent.makeAndLog(e));
            }
        }
        
        if (SFAnalyticsFactory.getAnalyticsInstance() != null) {
            try {
                JSONObject props = getBaseOrderConfirmReportProps(session, db, corder);
                props = SFAnalyticsUtil.getOrderConfirmationFailedProps(props, th);
                SFAnalyticsFactory.getAnalyticsInstance().reportOrderConfirmationEvent(props);
            } catch (Exception e1) {
                sLogger.warn(e1.toString(), e1);
            }
        }             
        
        SFReportingManager.reportError(session, e);
    }     
    
    
    
    /**
     * Marks the row FAILED with remote state VOIDED and rewrites order_account_oid with corder's
     * value, which stores NULL when corder has none. It then sends a failure notification carrying
     * msg. It publishes no event and does no reporting; the confirm methods publish
     * SFPlaceOrderCompleteEvent themselves.
     */
    static void updateStatusAndNotifyOrderFailedForAlipay(SFCSession session, SQLiteDatabase db, SFOrder corder, String msg) { 
    	/**
         * mark it FAILED, so user knows she will need to create a new order
         */
        Context ctx = session.getContext();
        updateStatusByRowId2(db, corder.getRowId(), SFOrder.OrderStatus.FAILED,SFOrder.RemoteOrderStatus.VOIDED,corder.getAcccountOrderOid());
        SFNotificationManager.notifyOrderFailedForAlipay(ctx, 
          makeOrderNotificationInfo(session, db, corder),msg);      
    } 

    /**
     * Writes CONFIRMED to both status columns and reloads the row so the notification shows the
     * new values. It then notifies, publishes SFOrderConfirmedEvent, and reports success and
     * revenue to analytics when an instance exists.
     */
    static void updateStatusAndNotifyOrderConfirmed(SFCSession session, SQLiteDatabase db, SFOrder corder) {        
        sLogger.debug("Before update corder content: " + corder.toString());
        /**
         *  mark the order already confirmed
         */
        updateStatusByRowId(db, corder.getRowId(), 
          SFOrder.OrderStatus.CONFIRMED, SFOrder.RemoteOrderStatus.CONFIRMED);
        
        // pick up the updated order and make notification from it
        SFOrder order = findByRowId(db, corder.getRowId());
        sLogger.debug("After update corder content, order " + order.getRowId() + " " + order.toString());
        
        SFNotificationManager.notifyOrderStatusChanged(session.getContext(), 
          makeOrderNotificationInfo(session, db, order));
        
    	SFEventManager.publish(session.getContext(), new SFOrderConfirmedEvent());        
        if (SFAnalyticsFactory.getAnalyticsInstance() != null) {
            try {
                JSONObject props = getBaseOrderConfirmReportProps(session, db, order);
                props = SFAnalyticsUtil.getOrderConfirmationSuccessProps(props);
                SFAnalyticsFactory.getAnalyticsInstance().reportOrderConfirmationEvent(props);
                
                // getString throws JSONException when Amount is absent, and parseDouble throws
                // NumberFormatException on the empty amount used when no PublisherOrder was
                // cached. The catch below logs both, so analytics failures never stop the
                // confirmation.
                String amount = props.getString("Amount");
                if (amount != null) {
                    Double orderAmount = Double.parseDouble(amount);
                    SFAnalyticsFactory.getAnalyticsInstance().trackRevenue(orderAmount, props);
                }
            } catch (Exception e1) {
                sLogger.warn(e1.toString(), e1);
            }
        }     
       
    }     
    
    /**
     * Builds the notification snapshot from the first project only. With a session, the
     * description comes from SFAppMrchManager for the leading Mrch id and quantity. With a null
     * session, as from validateSessionOrFailOrder, or a null result, the project name is used
     * instead. Throws IllegalStateException when the order has no projects.
     */
    private static SFOrderNotificationInfo makeOrderNotificationInfo(
      SFCSession session, SQLiteDatabase db, SFOrder corder) {
        // Assumes that the order is all same kind of products
        List<SFProject> cprojects = SFProjectManager.findAllByOrderRowID(db, corder.getRowId());
        if(cprojects == null || cprojects.size() == 0)
            throw new IllegalStateException("Need to update order status, but no project found for orderRowId " + corder.getRowId());
        GenericProjectDetail pd = cprojects.get(0).getProjectDetail();
        String desc = null;
        if (session != null) {
            desc = SFAppMrchManager.getMrchDescription(session, pd.getLeadingMrchId(), pd.getQuantity());
        }
        sLogger.debug("Make order notification with desc: " + desc);
        if (desc == null) {
            desc = pd.getProjectName();
        }
        // The status fields come from corder as given, so a caller must pass a reloaded row for
        // the notification to show a status it has just written.
        SFOrderNotificationInfo info = new SFOrderNotificationInfo(corder.getRowId(),corder.getAcccountOrderOid(), desc, corder.getStatus(), corder.getRemoteStatus());
        return info;        
    }    
    
    /**
     * Returns true only when the server error matches one of the three patterns and a fresh GET of
     * the order reports CONFIRMED. An exception from that GET is thrown out of the caller's catch
     * block, and the caller's finally still releases the in-progress mark.
     */
    private static boolean isReconfirmFailure(SFCSession session, SFOrder corder, Throwable th) {
        if (th instanceof SFServerRestErrorException) {
            SFServerRestErrorException rError = (SFServerRestErrorException) th;
            /** If we previously received an unknown error during confirmation then we could
             * be getting this exception here indicating the order is already in a confirmed state.
             * If we find this the case (by a fresh get) then we will treat this as if we were able
             * to confirm the order with no error. We try to be very specific in detecting these
             * full state order exceptions from the server to minimize the chance of incorrectly
             * declaring the order confirmed when it is in some other status besides confirmed.
             */
            
            if("order_status_not_valid".equalsIgnoreCase(rError.getError())
                || rError.getErrorDescription().indexOf("SFOptimisticLockingDatabaseException") > 0
                || rError.getErrorDescription().indexOf("is not in a browsing state") > 0                          
                    ){
                sLogger.warn("Getting '" + rError.getError() + ", " + rError.getErrorDescription() + "' for order" + corder.getOrderId() + ". Getting the order to verify its status ...");
                PublisherOrder order = SFOrderResource.get(session, corder.getOrderId());
                // Comparing with the constant first means a null status from the GET gives false
                // rather than a NullPointerException.
                if(SFOrder.RemoteOrderStatus.CONFIRMED.toString().equals(order.getStatus())) {
                    sLogger.debug("The order is already in CONFIRMED state");
                    return true;
                }                    
            }
        }            
        return false;
    }
        
    /**
     * Atomic test-and-add under the set's lock. Example: two sweeps reach row 42. The first call
     * adds it and returns true; the second finds it and returns false until
     * removeConfirmInProgress(42) runs.
     */
    static final boolean setConfirmInProgress(long oid) {
        synchronized(s_inprogress) {           
            boolean added;
            if(s_inprogress.contains(oid)) {
                added = false;
            } else {
                s_inprogress.add(oid);
                added = true;
            }
            return added;
        }
    }
    
    /**
     * Called from each confirm method's finally block, so a later sweep can queue the row again
     * whether the confirm succeeded, failed or hit a network error.
     */
    static final void removeConfirmInProgress(long oid) {
        synchronized(s_inprogress) {
            s_inprogress.remove(oid);
        }
    }
    
    /**
     * A null order id throws IllegalStateException, which the upload pass turns into FAILED.
     * Projects still in SAVED_REMOTELY are processed one by one. When there are none, the order's
     * full project list is checked instead, to decide between moving the order on and failing it.
     */
    private static final void processPendingUploadOrder(SFCSession session, SQLiteDatabase db, SFOrder order) {
        String orderId = order.getOrderId();
        if(orderId == null)
            throw new IllegalStateException("Order doesn't have a branetec order id");
        sLogger.debug("Looking for pending projects within order: " + orderId);

        List<SFProject> projList = SFProjectManager.findAllByStatus(db, order.getRowId(), SFProject.ProjectStatus.SAVED_REMOTELY);
                
        if(projList == null || projList.size() == 0) {
            sLogger.warn("Order found in PROCESSING, but with no projects to be processed. Fixing this order: " + order.getOrderId());            
            fixInProcessingOrder(session, db, order);            
        } else {
            for(SFProject project : projList) {
                processPendingUploadProject(session, db, project);
            }
        }
        
    }
    
    /**
     * With no projects at all, or any project not in UPLOADED_IMAGES_SUCCESSFULLY, the order fails
     * permanently with a message listing the projects. When every project is
     * UPLOADED_IMAGES_SUCCESSFULLY, the after-upload step runs, which can move the order to
     * UPLOADED and queue its confirmation.
     */
    private static final void fixInProcessingOrder(SFCSession session, SQLiteDatabase db, SFOrder corder) {
        List<SFProject> projects = SFProjectManager.findAllByOrderRowID(db, corder.getRowId());
        
        if(projects == null || projects.size() == 0) {
            markPermanentFailure(session, db, corder, new IllegalStateException("Order " + corder.getOrderId() + " has no projects"));
        } else { // check if all project good
            boolean isOrderOk = true;
            
            for(SFProject project : projects) {
                switch(project.getStatus()) {
                case UPLOADED_IMAGES_SUCCESSFULLY:
                    break;
                default:
                    isOrderOk = false;
                    break;
                }
            }
            
            if(isOrderOk) {
                onAfterProjectImagesUploaded(session, db, corder);
            } else {
                markPermanentFailure(session, db, corder, 
                                     new IllegalStateException("Order " + corder.getOrderId() + " has projects: " + projects));
            }
        }
    }
    
    /**
     * The cache key is the MD5 sum of the URI text, so the same URI always maps to the same key.
     * content, file and android.resource URIs are opened through the ContentResolver, and anything
     * else through a java.net.URL connection. SFImageUtils.resizeCrop then produces the w by h
     * bitmap. An IOException is logged and yields null; other exceptions propagate.
     */
    public static final Bitmap fetchResizeCropImage(final Context ctx, final Uri uri, final int w, final int h) { 
        String key = SFImageUtils.generateMD5Sum(uri.toString());
        
        String scheme = uri.getScheme();
        sLogger.debug("Generated key " + key + " for uri " + uri);
        Bitmap ret = null;
        
        try {
            if("content".equals(scheme) || "file".equals(scheme) || "android.resource".equals(scheme)) {
                ret = SFImageUtils.resizeCrop(ctx, 
                        new SFImageUtils.Fetcher() {

                    @Override
                    public InputStream fetchInputStream() throws IOException {
                        ContentResolver cr = ctx.getContentResolver();
                        return cr.openInputStream(uri);
                    }

                    @Override
                    public String getKey() {
                        return key;
                    }}, w, h);
            } else {
                ret = SFImageUtils.resizeCrop(ctx, new SFImageUtils.Fetcher() {

                    @Override
                    public InputStream fetchInputStream() throws IOException {
                        URL url = new URL(uri.toString());
                        return url.openConnection().getInputStream();
                    }

                    @Override
                    public String getKey() {
                        return key;
                    }}, w, h);
            }
        } catch(IOException io) {
            sLogger.warn("error getting source from " + uri, io);
        }
        return ret;
    }

    /**
     * Throws IllegalArgumentException when the call was created for a different result type.
     * Returns null for a call that was never registered or was already evicted from the five-entry
     * cache.
     */
    public static synchronized SaveOrderResult getAsyncSaveOrderResult(SFAsyncCall call) {
        if(!call.isForResult(SaveOrderResult.class)) {
            throw new IllegalArgumentException("Invalid Result type - expecting " + SaveOrderResult.class.getName()
                    + " and got " + call.getResultType() + ".");
        }
        return s_savedOrderMap.get(call);
    }

    /**
     * A null project id throws IllegalStateException. If any of the project's images has failed,
     * the project goes to SFProjectManager's failure handling and SFPlaceOrderCompleteEvent(2) is
     * published. Otherwise each image still SAVED_LOCALLY is queued for upload. When none are
     * left, SFProjectManager's after-upload step runs in its own transaction.
     */
    public static final void processPendingUploadProject(SFCSession session, SQLiteDatabase db, 
      SFProject project) {      
        Long projectId = project.getProjectId();
        if (projectId == null) {
            throw new IllegalStateException("Project doesn't have a project id");
        }
        long count = SFProjectManager.getFailedImageCount(db, project);
        if (count != 0) {            
            SFProjectManager.markPermanentFailureExclusiveImageNotUpload(session, db, project,new IllegalStateException("Project " + project.getRowId() + " has " + count + " failed image, mark failure"));
            SFEventManager.publish(session.getContext(), new SFPlaceOrderCompleteEvent(2));
        } else {
            sLogger.debug("Looking for pending uploads within project: " + projectId);

            List<SFInternalImage> images = SFImageManager.findAllByStatus(db, project.getRowId(), SFInternalImage.Status.SAVED_LOCALLY);
            if(images == null || images.size() == 0) { // No images left to upload in the project
                db.beginTransaction();
                try {
                    SFProjectManager.onAfterImageUploadedExclusive(session, db, project);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                for(SFInternalImage image : images) {
                    SFImageManager.maybeAsyncUploadImage(session, db, project, image);
                }                
            }
        }
    }
    /**
     * Reads by position, so columns must come in SELECT_FIELDS order: ROWID, session_id, order_id,
     * create_date, status, order_account_oid, order_state. status is NOT NULL and must be an
     * OrderStatus name. A NULL order_state becomes a null remote status instead of reaching
     * valueOf.
     */
    private static final SFOrder newFromCursor(Cursor c) {
        long rowId = c.getLong(0); // ROWID
        String sessionId = c.getString(1); // session_id
        String orderId = c.getString(2); // order_id
        long createdDate = c.getLong(3); // create_date
        SFOrder.OrderStatus status = SFOrder.OrderStatus.valueOf(c.getString(4)); // status
        String accountOrderOid = c.getString(5); // order_account_oid
        String rStatus = c.getString(6); // order_state
        SFOrder.RemoteOrderStatus rOrderStatus = null;
        if(rStatus != null) {
            rOrderStatus = SFOrder.RemoteOrderStatus.valueOf(rStatus);
        }
        SFOrder corder = new SFOrder(rowId, sessionId, orderId, createdDate, status, accountOrderOid, rOrderStatus);
        return corder;
    }
    
    /**
     * A row whose session id equals SESSIONID_DEFAULT, the v3 column's declared default, cannot be
     * processed. Such a row is marked FAILED and notified with a null session, so the description
     * falls back to the project name. It is then published as a throwable event, and false tells
     * the caller to skip it.
     */
    private static final boolean validateSessionOrFailOrder(Context ctx,SQLiteDatabase db, SFOrder corder) {
        if(SESSIONID_DEFAULT.equals(corder.getSessionId())){
            updateStatusByRowId(db, corder.getRowId(), SFOrder.OrderStatus.FAILED, null);
            SFSDKRuntimeException e = new SFSDKRuntimeException("Failed to process: Unauthorized order.");
            SFNotificationManager.notifyOrderFailed(ctx, 
              makeOrderNotificationInfo(null, db, corder), e);
            SFEventManager.publish(ctx, SFThrowableEvent.makeAndLog(e));
            return false;
        }
        return true;
    }
    /**
     * WHERE fragments with ? placeholders that callers bind as strings. ROWID is SQLite's implicit
     * row id, since the table declares no primary key of its own.
     */
    private static final String BY_ROWID = "ROWID=?";
    private static final String BY_ROWID_AND_STATUS = "ROWID=? and " + STATUS + "=?";
    private static final String BY_STATUS = STATUS + "=?";
    private static final String BY_ORDERID = ORDER_ID + "=?";
    
    /**
     * newFromCursor depends on this column order, and every SELECT constant below starts with it.
     */
    private static final String SELECT_FIELDS = "select ROWID, " + SESSION_ID + ", " + ORDER_ID + ", " + CREATE_DATE + ", " + STATUS + ", " + ORDER_ACCOUNT_OID+","+ORDER_STATE +" ";
    private static final String SELECT_BY_ROWID = SELECT_FIELDS+" from " + TABLE_ORDER + " where " + BY_ROWID;
    private static final String SELECT_BY_STATUS = SELECT_FIELDS + " from " + TABLE_ORDER + " where " + BY_STATUS;
    private static final String SELECT_BY_ORDERID = SELECT_FIELDS
    	  + " from " + TABLE_ORDER + " where " + BY_ORDERID;
    
    // projects of an order that have not finished uploading their images
    private static final String BY_UNFINISHED_PROJECT = "order_row_id=? and " + STATUS + " != '"
          + SFProject.ProjectStatus.UPLOADED_IMAGES_SUCCESSFULLY.toString() + "'";
    /**
     * The PROCESSING literal is embedded in the SQL and only the cutoff is bound, so PROCESSING
     * orders are never selected for deletion.
     */
    private static final String BY_NOT_STATUS_AND_CREATEDATEOLDER = STATUS + "!='" + SFOrder.OrderStatus.PROCESSING
          + "' and " + CREATE_DATE + "<?";
    private static final String SELECT_AGED_ORDER = SELECT_FIELDS + " from " + TABLE_ORDER + " where "
          + BY_NOT_STATUS_AND_CREATEDATEOLDER;
    /**
     * These are the remote states the poll still treats as changeable. Rows in CONFIRMED, VOIDED
     * or any other state are not polled.
     */
    private static final String SELECT_COMMITTED_NON_FINAL_STATUS_ORDER = SELECT_FIELDS + " from " + TABLE_ORDER
          + " where " + ORDER_STATE + " in ('" + SFOrder.RemoteOrderStatus.PROCESSING + "', '"
          + SFOrder.RemoteOrderStatus.PRINTED + "', '" + SFOrder.RemoteOrderStatus.UNKNOWN + "')";
    
    /**
     * Creates the v1 table. The UNIQUE constraint on order_id is what makes
     * persistOrderFromExclusive's CONFLICT_REPLACE replace an existing row for the same server
     * order.
     */
    private static final String CREATE_TABLE_ORDER = "CREATE TABLE IF NOT EXISTS " + 
          TABLE_ORDER + " ( " + ORDER_ID + " TEXT UNIQUE NOT NULL" + ", " + 
          CREATE_DATE + " INTEGER NOT NULL" + ", " + 
          STATUS + " TEXT NOT NULL" + 
          " )";
    
    private static final String ADD_ORDER_ACCOUNT_OID_COlUMN = "ALTER TABLE "+TABLE_ORDER+" ADD COLUMN "+ORDER_ACCOUNT_OID + " TEXT NULL";
    private static final String ADD_ORDER_STATE_COlUMN = "ALTER TABLE "+TABLE_ORDER+" ADD COLUMN "+ORDER_STATE + " TEXT NULL";
    /**
     * Existing rows receive 'en_US' when the column is added, which satisfies NOT NULL.
     */
    private static final String ADD_LOCALE_COlUMN = "ALTER TABLE "+TABLE_ORDER+" ADD COLUMN "+LOCALE + " TEXT NOT NULL default \'en_US\'";
    private static final String ADD_SESSION_ROW_ID_COLUMN = "ALTER TABLE "+TABLE_ORDER+" ADD COLUMN "+SESSION_ID + " integer not null default " + SESSIONID_DEFAULT + " references session (session_id) on delete cascade";
    
    /**
     * Adds locale, order_account_oid and order_state. SQLite rejects ADD COLUMN for a column that
     * already exists, so this must run once, after runV1Schema.
     */
    public static void runV2Schema(SQLiteDatabase db) {
    	
    	sLogger.debug("Adding new Columns of version2");

        db.execSQL(ADD_LOCALE_COlUMN);
        
        db.execSQL(ADD_ORDER_ACCOUNT_OID_COlUMN);
        
        db.execSQL(ADD_ORDER_STATE_COlUMN);        
    }
    
    /**
     * Creates the v1 table if it is absent. IF NOT EXISTS lets it run again without error.
     */
    public static void runV1Schema(SQLiteDatabase db) {
        sLogger.debug("Create Order DB schema");
        
        db.execSQL(CREATE_TABLE_ORDER);
    }

    /**
     * Adds session_id. Like v2 it must run once, after the earlier versions and before any query
     * selects SELECT_FIELDS, which reads this column.
     */
    public static void runV3Schema(SQLiteDatabase db) {
        sLogger.debug("Running v3 schema");
    	
        db.execSQL(ADD_SESSION_ROW_ID_COLUMN);
    }
     
     /**
      * Queues a NETWORK task that fetches the history for the date strings as given and publishes
      * SFOrderHistoryEvent with the JSON reply. On an exception nothing is published, and the
      * error goes to SFTaskService.
      */
     public static void asyncGetOrderHistory(final SFCSession session, final String startDate, final String endDate) {
         SFTaskService.enqueueTask(session.getContext(), new SFITask() {
             @Override
             public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
                 JSONObject orderHistoryJo = SFOrderResource.orderHistory(session,startDate,endDate);
                 SFEventManager.publish(ctx, new SFOrderHistoryEvent(orderHistoryJo));
             }
         }, SFTaskService.Type.NETWORK);
     }
}
