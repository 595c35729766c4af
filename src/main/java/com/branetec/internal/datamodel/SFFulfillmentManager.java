package com.branetec.internal.datamodel;

import android.content.Context;
import android.location.Location;

import com.branetec.android.generated.bean.MrchQuantity;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderStores;
import com.branetec.internal.api.SFPickupLocationByMrchIdResource;
import com.branetec.internal.api.SFPickupLocationResource;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFRetailStoreInfoAvailableEvent;
import com.branetec.internal.service.SFAsyncCall;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;

import java.util.List;

/**
 * Starts store lookups on the network task queue. Each one reports back through an
 * SFRetailStoreInfoAvailableEvent that carries the returned call and its result.
 */
public class SFFulfillmentManager {

    /**
     * Asynchronously gets retail store info
     * <p>
     * Callback: SFRetailStoreInfoAvailableEvent
     * 
     * @see SFRetailStoreInfoAvailableEvent
     * 
     * @param session
     *            The checkout session under which this task should be
     *            scheduled.
     * @param order
     *            The publisher order.
     * @param loc
     *            The location whose visicinity to look for.
     * @return An optional SFAsyncCall state variable, which you can use to
     *         check status of the task.
     */
    public static SFAsyncCall asyncGetStores(final SFCSession session, final PublisherOrder order,
            final Location loc) {
        // The result starts as IN_PROGRESS and is changed only on the task thread.
        final RetailStoreResult result = new RetailStoreResult(SFAsyncResult.Status.IN_PROGRESS);
        final SFAsyncCall call = new SFAsyncCall(session, RetailStoreResult.class);

        SFTaskService.enqueueTask(session.getContext(), new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) {
                result.setRetailStores(SFPickupLocationResource.get(session, order, loc));
                // SUCCESS is set whatever the resource returned, even a null store list. Listeners
                // have to check getRetailStores for null themselves.
                result.setStatus(SFAsyncResult.Status.SUCCESS);
                // The event carries the same call object returned below, which lets listeners
                // match it to their request.
                SFEventManager.publish(c, new SFRetailStoreInfoAvailableEvent(call, result));
            }
        }, SFTaskService.Type.NETWORK);

        return call;
    }

    /**
     * Asynchronously gets retail store info for address
     * <p>
     * Callback: SFRetailStoreInfoAvailableEvent
     * 
     * @see SFRetailStoreInfoAvailableEvent
     * 
     * @param session
     *            The checkout session under which this task should be
     *            scheduled.
     * @param order
     *            The publisher order.
     * @param addr
     *            The address to look around.
     * @return An optional SFAsyncCall state variable, which you can use to
     *         check status of the task.
     */
    public static SFAsyncCall asyncGetStores(final SFCSession session, final PublisherOrder order, final String addr) {
        final RetailStoreResult result = new RetailStoreResult(SFAsyncResult.Status.IN_PROGRESS);
        final SFAsyncCall call = new SFAsyncCall(session, RetailStoreResult.class);

        SFTaskService.enqueueTask(session.getContext(), new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) {
                result.setRetailStores(SFPickupLocationResource.get(session, order, addr));
                result.setStatus(SFAsyncResult.Status.SUCCESS);
                SFEventManager.publish(c, new SFRetailStoreInfoAvailableEvent(call, result));
            }
        }, SFTaskService.Type.NETWORK);

        return call;
    }

    /**
     * Asynchronously gets retail store info for address by MrchId
     * <p>
     * Callback: SFRetailStoreInfoAvailableEvent
     *
     * @see SFRetailStoreInfoAvailableEvent
     *
     * @param session
     *            The checkout session under which this task should be
     *            scheduled.
     * @param addr
     *            The address to look around.
     * @param loc
     *            The location to look around.
     * @param mrchQtyList
     *            List of merchQuantity bean
     * @param orderImageSize
     *            size of the image
     * @param numStores
     *            number of stores
     *
     * @return An optional SFAsyncCall state variable, which you can use to
     *         check status of the task.
     */
    public static SFAsyncCall asyncGetStoresByMrchIds(final SFCSession session, final String addr, final Location loc,
                                                      final List<MrchQuantity> mrchQtyList, final Long orderImageSize, final Integer numStores) {
        final RetailStoreResult result = new RetailStoreResult(SFAsyncResult.Status.IN_PROGRESS);
        final SFAsyncCall call = new SFAsyncCall(session, RetailStoreResult.class);

        SFTaskService.enqueueTask(session.getContext(), new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) {
                // A put request, unlike the get calls in the other overloads. Both the address and
                // the location are passed as they are, and the merchant quantities, image size and
                // store count are forwarded without checks.
                result.setRetailStores(SFPickupLocationByMrchIdResource.put(session, addr, loc, mrchQtyList, orderImageSize, numStores));
                result.setStatus(SFAsyncResult.Status.SUCCESS);
                SFEventManager.publish(c, new SFRetailStoreInfoAvailableEvent(call, result));
            }
        }, SFTaskService.Type.NETWORK);

        return call;
    }

    /**
     * A class representing an asynchronous task for order fulfillment via a
     * retail store.
     * <p>
     * Callback interface: SFRetailStoreInfoAvailableEvent
     */
    public static class RetailStoreResult extends SFAsyncResult {

        // The retail stores attached to this result
        private PublisherOrderStores m_orderStores;

        /**
         * The constructor and setter are private, so only this manager can create or fill a
         * result. Callers can only read it.
         */
        private RetailStoreResult(Status status) {
            super.setStatus(status);
        }

        public PublisherOrderStores getRetailStores() {
            return m_orderStores;
        }

        /**
         * Returns this, so calls can be chained.
         */
        private RetailStoreResult setRetailStores(PublisherOrderStores orderStore) {
            m_orderStores = orderStore;
            return this;
        }
    }
}
