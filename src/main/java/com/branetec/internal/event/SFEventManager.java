/*
 * Delivers events to listeners through two paths that share one registry of listener subscriptions
 * keyed by exact event class. publish(Context, event) sends a local broadcast whose action is the
 * event's class name, and a receiver wrapper registered by subscribe passes it on to its listener.
 * publish(event) puts the event on a queue that a single background worker drains, calling every
 * listener registered for that exact class on the worker thread. So a subscribed listener can
 * receive events from both paths, on different threads. Subclasses of a subscribed type are not
 * delivered, because both paths match by exact class.
 */
package com.branetec.internal.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.branetec.util.SFLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Publish-subscribe style event manager.
 * 
 */
public class SFEventManager {
    /**
     * Extra key used both when an event is put into the intent and when it is read back in the
     * receiver; the two must stay equal.
     */
    public static final String SERIALIZABLE = "parcelable";
    private static final SFLogger sLogger = SFLogger.getInstance(SFEventManager.class.getName());
    /**
     * Event class to (listener to receiver wrapper). The wrapper is kept so that resubscribe and
     * unsubscribe can unregister the exact receiver that was registered.
     */
    private static final Map<Class, Map<SFIEventListener, Wrapper>> s_class_listener_map = new HashMap<Class, Map<SFIEventListener, Wrapper>>();
    private static Thread s_engine = null;
    /**
     * Unbounded queue feeding the worker thread, so put does not wait for space.
     */
    private static final LinkedBlockingQueue<SFIEvent> s_events = new LinkedBlockingQueue<SFIEvent>();

    /**
     * Publishes event globally. The event is queued and dispatched on a
     * background worker thread, which is started on first use.
     * 
     * @param event the event
     */
    public static void publish(SFIEvent event) {
        // Checking and starting the worker under the class lock ensures concurrent first publishes
        // start only one thread.
        synchronized (SFEventManager.class) {
            if (s_engine == null) {
                s_engine = new Thread(new Worker());
                s_engine.start();
            }
        }
        try {
            s_events.put(event);
        } catch (InterruptedException ie) {
            sLogger.error(ie.getMessage());
        }
    }

    public static void publish(Context ctx, SFIEvent e) {
        // The intent action is the event's class name, matching the IntentFilter built in
        // subscribe, so only receivers for that exact class get it.
        Intent intent = new Intent(e.getClass().getName());
        intent.putExtra(SERIALIZABLE, e);
        sLogger.debug("Publishing event - Current thread: " + Thread.currentThread() + " , event:" + e.getClass().getName());
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Subscribes the listener to events of the given type sent by
     * publish(Context ctx, SFIEvent e). Replaces an earlier subscription of
     * the same listener.
     */
    public static <T extends SFIEvent> void subscribe(Context ctx, Class<T> ec, SFIEventListener<T> listener) {
        Wrapper<T> w = new Wrapper<T>(listener);
        // A listener already subscribed to this class gets a previous wrapper back, which is
        // unregistered so the listener is not called twice per broadcast.
        Wrapper<T> prevWrapper = addWrapper(ec, listener, w);
        if (prevWrapper != null) {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(prevWrapper);
        }
        LocalBroadcastManager.getInstance(ctx).registerReceiver(w, new IntentFilter(ec.getName()));
    }

    /**
     * Removes a subscription made by subscribe; returns whether one existed.
     */
    public static <T extends SFIEvent> boolean unsubscribe(Context ctx, Class<T> ec, SFIEventListener<T> listener) {
        // Returns false, without touching the broadcast manager, when the listener was never
        // subscribed to this class or was already removed.
        Wrapper<T> w = removeWrapper(ec, listener);
        if (w != null) {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(w);
            return true;
        }
        return false;
    }

    private static final <T extends SFIEvent> Wrapper<T> addWrapper(Class<T> etype, SFIEventListener<T> listener,
            Wrapper<T> outWrapper) {
        synchronized (s_class_listener_map) {
            Map<SFIEventListener, Wrapper> listnerWrapperMap = s_class_listener_map.get(etype);
            if (listnerWrapperMap == null) {
                listnerWrapperMap = new HashMap<SFIEventListener, Wrapper>();
                s_class_listener_map.put(etype, listnerWrapperMap);
            }
            // Map.put returns the wrapper this listener had before, or null on its first
            // subscription.
            return listnerWrapperMap.put(listener, outWrapper);
        }
    }

    @SuppressWarnings("unchecked")
    private static final <T extends SFIEvent> Wrapper<T> removeWrapper(Class<T> etype, SFIEventListener<T> listener) {
        synchronized (s_class_listener_map) {
            Map<SFIEventListener, Wrapper> listnerWrapperMap = s_class_listener_map.get(etype);
            if (listnerWrapperMap != null) {
                return listnerWrapperMap.remove(listener);
            }
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void broadcast(SFIEvent ev) {
        // Listeners are copied out under the registry lock so listener callbacks run without
        // holding it and may subscribe or unsubscribe themselves.
        List<SFIEventListener> listeners = null;
        synchronized (s_class_listener_map) {
            // The stored value is a map of listener to wrapper; its listeners are copied while locked.
            Map<SFIEventListener, Wrapper> listenerWrapperMap = s_class_listener_map.get(ev.getClass());
            if (listenerWrapperMap != null) {
                listeners = new ArrayList<SFIEventListener>(listenerWrapperMap.keySet());
            }
        }
        // Counts the listeners called for this event; the count is only logged.
        int count = 0;
        if (listeners != null) {
            synchronized (listeners) {
                for (final SFIEventListener l : listeners) {
                    l.onEvent(ev);
                    count++;
                }
            }
        }
        sLogger.debug("count:" + count);
    }

    /**
     * Takes events one at a time in publish order and broadcasts each on this thread. Catching
     * Throwable keeps a failing listener from stopping the loop and the events still queued.
     */
    private static final class Worker implements Runnable {
        public void run() {
            while (true) {
                try {
                    broadcast(s_events.take());
                } catch (InterruptedException iex) {
                    sLogger.error("interrupted," + iex.getMessage());
                    s_engine = null;
                } catch (Throwable th) {
                    sLogger.error("Exception during broadcast," + th.getMessage());
                }
            }
        }
    }

    /**
     * Receiver registered with the local broadcast manager for one listener and one event class,
     * which it wraps.
     */
    private static final class Wrapper<T extends SFIEvent> extends BroadcastReceiver {
        private final SFIEventListener<T> m_listener;

        private Wrapper(SFIEventListener<T> l) {
            m_listener = l;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast relies on subscribe having filtered on this event class's name.
            T ev = (T) intent.getSerializableExtra(SERIALIZABLE);
            sLogger.debug("onReceived - Current thread: " + Thread.currentThread() + " , event:" + ev.getClass().getName());
            m_listener.onEvent(ev);
        }
    }
}
