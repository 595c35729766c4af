/*
 * Runs submitted work on background threads owned by an Android service. enqueueTask starts the
 * service once, guarded by a static flag, and then puts the task on one of three static blocking
 * queues. Because the queues are static, tasks enqueued before the service instance exists simply
 * wait until onCreate starts the runners. Network and transient tasks each have a single runner,
 * so they run one at a time in queue order, while up to three image uploads run at once. All
 * runners share one database, which the first runner opens and which is closed only after every
 * runner has ended.
 */
package com.branetec.internal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.error.SFExceptionManager;
import com.branetec.util.SFLogger;
import com.branetec.util.BranetecUtils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Background service that runs queued tasks. Clients do not start or stop
 * the service themselves; they create an SFITask and call the static method
 * enqueueTask(). This ensures that the service is started, and the task is
 * then executed on a background thread of the queue for its Type.
 */
public class SFTaskService extends Service {

    /**
     * Selects the queue that enqueueTask puts a task on.
     */
    public enum Type {
        TRANSIENT, NETWORK, IMAGE_UPLOAD
    }

    /**
     * Number of runner threads that take from the single upload queue.
     */
    private final int UPLOAD_POOL_SIZE = 3;

    private static final SFLogger sLogger = SFLogger.getInstance(SFTaskService.class.getName());
    private final Thread m_networkRunner;
    private final Thread m_transientRunner;
    private final Thread[] m_uploadPool;
    /**
     * Each runner blocks in take() on its queue. The queues are unbounded, so put() in enqueueTask
     * does not wait for space.
     */
    private static final LinkedBlockingQueue<SFITask> s_networkQueue = new LinkedBlockingQueue<SFITask>();
    private static final LinkedBlockingQueue<SFITask> s_transientQueue = new LinkedBlockingQueue<SFITask>();
    private static final LinkedBlockingQueue<SFITask> s_uploadQueue = new LinkedBlockingQueue<SFITask>();

    // This is used to determine if the service should be started.
    private static boolean s_started = false;

    // Count of running tasks.
    private static int s_runningCount = 0;

    /**
     * Shared by all runner threads. It is opened in ensureDBInitialized and closed by the joiner
     * thread started in onDestroy.
     */
    private SFDatabase m_db;

    /**
     * Threads are only created here. They start in onCreate, after BranetecUtils has been
     * initialized.
     */
    public SFTaskService() {
        sLogger.debug("CTaskService() is called");

        m_networkRunner = new Thread(new CTaskRunner(s_networkQueue));
        m_transientRunner = new Thread(new CTaskRunner(s_transientQueue));
        m_uploadPool = new Thread[UPLOAD_POOL_SIZE];
        for (int i = 0; i < UPLOAD_POOL_SIZE; i++) {
            m_uploadPool[i] = new Thread(new CTaskRunner(s_uploadQueue));
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        // Make sure BranetecUtils is initialized with the application.
        BranetecUtils.init(this.getApplication());

        sLogger.debug("CTaskService.onCreate() is called");
        sLogger.debug("s_uploadQueue has " + s_uploadQueue.size());
        // Each runner first calls ensureDBInitialized and then starts taking tasks.
        m_networkRunner.start();
        m_transientRunner.start();
        for (int i = 0; i < UPLOAD_POOL_SIZE; i++) {
            m_uploadPool[i].start();
        }
        sLogger.debug("CTaskService started");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
     @Override
     public int onStartCommand(Intent intent, int flag, int startId) {
         sLogger.debug("onStartCommand: intent=" + intent + "; flag=" + flag + "; startId=" + startId);
         // START_STICKY asks the system to recreate the service if it kills it, in which case the
         // intent may be null.
         return START_STICKY;
     }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
     public void onDestroy() {
         sLogger.debug("CTaskService.onDestroy() is called");
         // The interrupt makes a runner blocked in take() throw InterruptedException and return. A
         // runner in the middle of a task continues unless that task reacts to the interrupt.
         m_networkRunner.interrupt();
         m_transientRunner.interrupt();
         for (int i = 0; i < UPLOAD_POOL_SIZE; i++) {
             m_uploadPool[i].interrupt();
         }
         // A runner may still be inside a task that uses the database, so the database is closed
         // on a thread of its own once every runner has ended, not here on the main thread.
         new Thread(new Runnable() {
             @Override
             public void run() {
                 try {
                     m_networkRunner.join();
                     m_transientRunner.join();
                     for (int i = 0; i < UPLOAD_POOL_SIZE; i++) {
                         m_uploadPool[i].join();
                     }
                 } catch (InterruptedException ie) {
                     // If the joiner thread is itself interrupted, it returns without calling
                     // closeDB.
                     return;
                 }
                 SFDatabase.closeDB(m_db);
             }
         }).start();
         // Clearing the flag makes the next enqueueTask call startService again.
         setStarted(false);
     }
    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients use the static enqueueTask instead.
        return null;
    }

    /**
     * Synchronized on the service instance, so runners starting at the same moment open the
     * database only once. Later calls see a non-null m_db and return.
     */
    private synchronized void ensureDBInitialized() {
        if (m_db == null) {
            m_db = SFDatabase.open(this);
        }
    }

    /**
     * The service start is requested before the put, and the task waits in the queue until a
     * runner exists. A null type makes the enum switch throw NullPointerException, and the default
     * branch is not reached by the current constants.
     */
    public static void enqueueTask(Context context, SFITask task, Type type) {
        ensureServiceStarted(context);
        try {
            switch (type) {
            case TRANSIENT:
                s_transientQueue.put(task);
                break;
            case NETWORK:
                s_networkQueue.put(task);
                break;
            case IMAGE_UPLOAD:
                s_uploadQueue.put(task);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        } catch (InterruptedException ie) {
            sLogger.error("Couldn't enqueue", ie);
        }
    }

    /**
     * Static synchronization stops two callers from both calling startService. The flag is set
     * right after the request, before onCreate has run. Using the application context keeps the
     * Intent from referring to the caller's component.
     */
    private static synchronized void ensureServiceStarted(Context context) {
        if (!isStarted()) {
            context = context.getApplicationContext();
            Intent intent = new Intent(context, SFTaskService.class);
            context.startService(intent);
            setStarted(true);
        }
    }

    private static synchronized void setStarted(boolean started) {
        sLogger.debug("Setting CTaskService started " + started);
        s_started = started;
    }

    private static synchronized boolean isStarted() {
        return s_started;
    }

    /**
     * This is the only public view of the counter that the runners update around each task.
     */
    public static synchronized int getRunningTaskCount() {
        return s_runningCount;
    }

    private static synchronized void incrementRunningTaskCount() {
        s_runningCount++;
    }

    private static synchronized void decrementRunningTaskCount() {
        s_runningCount--;
    }

    /**
     * An inner class rather than a static one, so it can use the service as the Context and read
     * its shared m_db.
     */
    private final class CTaskRunner implements Runnable {

        private LinkedBlockingQueue<SFITask> m_taskQueue;

        public CTaskRunner(LinkedBlockingQueue<SFITask> taskQueue) {
            m_taskQueue = taskQueue;
        }

        @Override
        public void run() {
            ensureDBInitialized();
            while (true) {
                try {
                    // Get the next task from the queue
                    SFITask task = null;
                    try {
                        // Blocks until a task is available, or throws InterruptedException when
                        // onDestroy interrupts the thread.
                        task = m_taskQueue.take();
                        incrementRunningTaskCount();
                        // Any Throwable from the task, including an Error, is caught below, logged
                        // and reported, and the loop goes on to the next task.
                        task.runTask(SFTaskService.this, m_db);
                    } catch (InterruptedException ie) {
                        sLogger.debug("Exiting thread: " + Thread.currentThread());
                        return;
                    } catch (Throwable t) {
                        sLogger.error("error occurred when running task " + task.getClass(), t);
                        SFExceptionManager.notifyException(SFTaskService.this, t);
                    }
                } finally {
                    // Runs on every pass, including the pass that returns after an interrupt.
                    decrementRunningTaskCount();
                }
            }
        }
    }
}
