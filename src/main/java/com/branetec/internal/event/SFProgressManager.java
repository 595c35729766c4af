/*
 * Tracks a batch of image uploads and turns their states into upload notifications and events.
 * Callers get a handle from addNewMonitoredImage, then report each image through beginUpload and
 * the mark methods, and every call recounts the shared static set under its lock. While any image
 * is still INIT or STARTED, a progress message is posted. Once every image is in a finished state,
 * the set is cleared and one completion summary is posted. At completion, a pending order flagged
 * in shared preferences is handed to a queued task that processes it as a success or a failure
 * depending on the batch result.
 */
package com.branetec.internal.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFNotificationManager;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SFProgressManager
{
    /* logging */
    private static final SFLogger sLogger = SFLogger.getInstance(SFProgressManager.class.getName());

    /* The set of images we are monitoring */
    private static final Set<SFUploadImageState> s_monitoredImages = new HashSet<SFUploadImageState>();

    /* True while a pending order confirmation task is queued and has not yet finished */
    private static final AtomicBoolean s_confirmQueued = new AtomicBoolean(false);

    /**
     * State of a monitored image
     */
    private enum State
    {
        /**
         * INIT and STARTED are the only states updateNotification treats as unfinished; RETRY,
         * FAILED, SUCCESS and ABORTED all count toward the finished total.
         */
        INIT, STARTED, RETRY, FAILED, SUCCESS, ABORTED
    }

    /** Logger for this class */
    private static final SFLogger s_logger = SFLogger.getInstance(SFProgressManager.class.getName());

    /**
     * Artifact representative of the state of an image we are monitoring.
     */
    public static final class SFUploadImageState
    {
        private final long m_totalSize;
        /**
         * Written by updateCompleted without taking the set lock; the counting in
         * updateNotification reads only m_state.
         */
        private long m_completedSize;
        /**
         * Changed only by markState, under the s_monitoredImages lock, and read under that same
         * lock by updateNotification.
         */
        private State m_state;

        /**
         * Private, so instances come only from addNewMonitoredImage, which registers each one in
         * the monitored set.
         */
        private SFUploadImageState(long totalSize)
        {
            m_totalSize = totalSize;
            m_completedSize = 0;
            m_state = State.INIT;
        }

        /**
         * Both setters return this so calls can be chained; they are private, so outside code
         * changes an image's state only through the static mark methods.
         */
        private SFUploadImageState setState(State s)
        {
            m_state = s;
            return this;
        }

        private SFUploadImageState setCompleted(long c)
        {
            m_completedSize = c;
            return this;
        }

        private State getState()
        {
            return m_state;
        }

        public long getTotalSize()
        {
            return m_totalSize;
        }
    }

    /**
     * Tracks a new image whose progress we want to monitor.
     * 
     * @param size the total size of the image
     */
    public static final SFUploadImageState addNewMonitoredImage(Context ctx, long size)
    {
        // SFUploadImageState defines no equals or hashCode, so each handle is a distinct set entry
        // even when two images have the same size.
        SFUploadImageState nis = new SFUploadImageState(size);

        synchronized (s_monitoredImages)
        {
            s_monitoredImages.add(nis);

            s_logger.debug("Tracking new Image (" + size + ") " + nis + " in-flight: " + s_monitoredImages.size());

            // Called while this thread still holds the lock, which Java monitors allow because
            // they are reentrant. A new image is INIT, so this always posts a progress message;
            // for example, the first image of a batch gives nfinished 0 and total 1.
            updateNotification(ctx);

            return nis;
        }
    }

    /**
     * STARTED is still counted as unfinished, so this keeps the notification in its progress form.
     */
    public static final void beginUpload(Context ctx, SFUploadImageState s)
    {
        markState(ctx, s, State.STARTED);
    }

    public static final void markSuccess(Context ctx, SFUploadImageState s)
    {
        markState(ctx, s, State.SUCCESS);
    }

    public static final void markFailed(Context ctx, SFUploadImageState s)
    {
        markState(ctx, s, State.FAILED);
    }

    public static final void markRetry(Context ctx, SFUploadImageState s)
    {
        markState(ctx, s, State.RETRY);
    }

    public static final void markAborted(Context ctx, SFUploadImageState s)
    {
        markState(ctx, s, State.ABORTED);
    }

    /**
     * The state is written and counted under the set lock, so two images finishing at once end
     * the batch once, and no later count finds the set already cleared.
     */
    private static final void markState(Context ctx, SFUploadImageState s, State state)
    {
        s_logger.debug("mark-state: " + state);

        synchronized (s_monitoredImages)
        {
            s.setState(state);

            updateNotification(ctx);
        }
    }

    /**
     * Refreshes the notification after storing the byte count; the numbers it reports depend only
     * on image states, and an image whose batch was already cleared meets an empty set and posts
     * nothing.
     */
    public static final void updateCompleted(Context ctx, SFUploadImageState st, long completed)
    {
        st.setCompleted(completed);

        updateNotification(ctx);
    }

    /**
     * Determines if the notification manager needs to be refreshed with progress information.
     */
    private static final void updateNotification(Context ctx)
    {
        /*
         * Iterate through the buckets to determine progress.
         */
        int success = 0;
        int retry = 0;
        int failed = 0;
        int aborted = 0;

        int bucketSize;
        int nfinished;

        // The counts are copied into locals so the branch below can run after this block.
        // markState and addNewMonitoredImage call in with the lock already held, so on those paths
        // the notifications still go out under it.
        synchronized (s_monitoredImages)
        {
            bucketSize = s_monitoredImages.size();

            for (SFUploadImageState is : s_monitoredImages)
            {
                // INIT and STARTED match no case and stay uncounted, which is what keeps nfinished
                // below bucketSize while work remains.
                switch (is.getState())
                {
                    case RETRY:
                    {
                        retry++;
                    }
                        break;
                    case FAILED:
                    {
                        failed++;
                    }
                        break;
                    case SUCCESS:
                    {
                        success++;
                    }
                        break;
                    case ABORTED:
                    {
                        aborted++;
                    }
                        break;
                }
            }

            // Retried images count as finished; for example, 3 images with 1 SUCCESS, 1 RETRY and
            // 1 STARTED give nfinished 2 of 3, so the batch is still in progress.
            nfinished = success + retry + failed + aborted;

            s_logger.debug("nfinished=" + nfinished + ", bucketsize=" + bucketSize);

            /* If all buckets are finished, clear our monitored state */
            if (nfinished >= bucketSize)
                s_monitoredImages.clear();
        }

        // An empty set, either before any image is added or after a finished batch was cleared,
        // posts nothing.
        if (bucketSize == 0)
        {
            return;
        }
        else if (nfinished >= bucketSize)
        {
            // For example, 2 SUCCESS and 1 FAILED give nfinished 3 of 3, so the set was cleared
            // above and one summary is posted with total 3.
            notifyComplete(ctx, bucketSize, success, retry, failed, aborted);
        }
        else
        {
            notifyProgress(ctx, nfinished, bucketSize);
        }
    }

    private static final void notifyProgress(Context ctx, int nfinished, int total)
    {
        // The text numbers nfinished + 1, while the notification and event receive the raw counts;
        // for example, 1 of 3 finished reads as 2 of 3 in the message but passes 1 and 3.
        String msg = String.format(ctx.getString(R.string.sf_notification_upload_progress), nfinished + 1, total);
        SFNotificationManager.notifyUploadProgress(ctx, msg, nfinished, total);

        SFEventManager.publish(ctx, new SFUploadProgressEvent(msg, nfinished, total));
    }

    private static final void notifyComplete(Context ctx, int total, int succeeded, int retried, int failed, int aborted)
    {
        StringBuilder sb = new StringBuilder();

        // Only a batch where every image succeeded takes this branch; a single retry, failure or
        // abort sends it to the summary below and routes any pending order to the failure
        // processing.
        if (retried == 0 && failed == 0 && aborted == 0)
        {
            if (succeeded == 1)
                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_success_singular), succeeded));
            else
                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_success_plural), succeeded));

            String msg = sb.toString();

            sLogger.debug("notifyComplete msg:" + msg);
            
            SFNotificationManager.notifyUploadMessage(ctx, msg);

            SFEventManager.publish(ctx, new SFUploadCompleteEvent(msg, succeeded, total, failed, retried, aborted));
            // This store holds a pending order confirmation waiting for the upload batch to end.
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("order_confrim_done",
                    Context.MODE_PRIVATE);
            if(sharedPreferences != null)
            {
                // The pending order is stored as a flag, a partner id and the order's JSON text,
                // and only the flag decides whether a task is queued.
                final boolean IS_FINISH = sharedPreferences.getBoolean("order_confrim_finish", false);
                final String partnerId = sharedPreferences.getString("order_partner_id", "Branetec");
                final String order = sharedPreferences.getString("order_publish", "");
                // compareAndSet lets only one confirmation task be queued at a time; a completion
                // that arrives while one is pending skips queuing, and the task clears the flag in
                // its finally block.
                if (IS_FINISH && s_confirmQueued.compareAndSet(false, true))
                {
                    SFTaskService.enqueueTask(ctx, new SFITask() {

                        @Override
                        public void runTask(Context ctx, SFDatabase cdb) throws Throwable
                        {
                            try
                            {
                                // The store is reset only after processing returns normally; if
                                // parsing throws JSONException, the flag stays true and the next
                                // completed batch queues the same order again.
                                JSONObject orderJo = new JSONObject(order);
                                PublisherOrder publisherOrder = PublisherOrder.newFromJSON(orderJo);
                                SFOrderManager.processPendingUnconfirmedOrdersSuccess(ctx, cdb,
                                        publisherOrder, partnerId);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("order_confrim_finish", false);
                                editor.putString("order_partner_id", "Branetec");
                                editor.putString("order_publish", "");
                                editor.commit();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            finally
                            {
                                // Runs on every exit, including a Throwable thrown by the order
                                // processing, so a later batch can queue a new task.
                                s_confirmQueued.set(false);
                            }

                        }
                    } , SFTaskService.Type.NETWORK);
                }
            }
        }
        else
        {
            // The summary starts with the total, then lists only the non-zero counts joined by
            // commas; for example, total 4 with 2 succeeded, 1 failed and 1 retried gives the
            // total phrase, a space, then the ok, permanent and retries phrases in that order.
            if (total == 1)
                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_failed_total_singular), total));
            else
                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_failed_total_plural), total));

            sb.append(" ");

            boolean delimNeeded = false;

            if (succeeded > 0)
            {
                delimNeeded = true;

                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_failed_ok), succeeded));
            }

            if (failed > 0)
            {
                if (delimNeeded)
                    sb.append(", ");
                
                delimNeeded = true;
                
                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_failed_permanent), failed));
            }

            if (retried > 0)
            {
                if (delimNeeded)
                    sb.append(", ");

                delimNeeded = true;
                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_failed_retries), retried));
            }

            if (aborted > 0)
            {
                if (delimNeeded)
                    sb.append(", ");

                // Aborted is appended last, so no later part needs delimNeeded to be set here.
                sb.append(String.format(ctx.getString(R.string.sf_notification_upload_aborted), aborted));
            }

            String msg = sb.toString();


            sLogger.debug("notifyComplete msg:" + msg);
            
            SFNotificationManager.notifyUploadMessage(ctx, msg);

            SFEventManager.publish(ctx, new SFUploadCompleteEvent(msg, succeeded, total, failed, retried, aborted));
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("order_confrim_done",
                    Context.MODE_PRIVATE);
            if(sharedPreferences != null)
            {
                final boolean IS_FINISH = sharedPreferences.getBoolean("order_confrim_finish", false);
                final String partnerId = sharedPreferences.getString("order_partner_id", "Branetec");
                final String order = sharedPreferences.getString("order_publish", "");
                // Same guard as in the success branch, but the queued task calls
                // processPendingUnconfirmedOrdersFail; it likewise resets the store only when
                // processing returns normally.
                if (IS_FINISH && s_confirmQueued.compareAndSet(false, true))
                {
                    SFTaskService.enqueueTask(ctx, new SFITask() {

                        @Override
                        public void runTask(Context ctx, SFDatabase cdb) throws Throwable
                        {
                            try
                            {
                                JSONObject orderJo = new JSONObject(order);
                                PublisherOrder publisherOrder = PublisherOrder.newFromJSON(orderJo);
                                SFOrderManager.processPendingUnconfirmedOrdersFail(ctx, cdb,
                                        publisherOrder, partnerId);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("order_confrim_finish", false);
                                editor.putString("order_partner_id", "Branetec");
                                editor.putString("order_publish", "");
                                editor.commit();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            finally
                            {
                                s_confirmQueued.set(false);
                            }
                        }
                    } , SFTaskService.Type.NETWORK);
                }
            }

        }
    }
}
