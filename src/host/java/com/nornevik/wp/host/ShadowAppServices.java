/*
 * Replaces Robolectric's Instrumentation shadow so that an intent naming one of the app's own
 * services runs that service instead of only being recorded. start, bind and unbind record what
 * they need at once and post the lifecycle work to the main looper, so none of it runs until the
 * looper is idled. A component's ServiceController is created lazily and kept with a per-intent
 * cache of its binders. Connections map to their component, and a set records components that were
 * ever started. An unbind posts a check that calls onUnbind for each cached intent and then
 * destroys the service, but only when it has no connection left and was never started.
 */
package com.nornevik.wp.host;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Android's part in the app's own services (the manifest's services of its package), which
 * Robolectric only records: each is created once, on the main thread; startService gives it
 * onStartCommand, bindService its onBind binder (once per intent) for the caller's
 * ServiceConnection; when its last connection goes and it was never started, it is destroyed
 * (stopService stays Robolectric's record). Other services are left to Robolectric. Start
 * registers it.
 */
@Implements(Instrumentation.class)
public class ShadowAppServices extends ShadowInstrumentation {

    private final Map<ComponentName, ServiceController<Service>> mServices = new HashMap<>();
    /**
     * Keyed by Intent.FilterComparison, so intents equal in action, data, type, component and
     * categories share one binder and one onBind call; extras are ignored.
     */
    private final Map<ComponentName, Map<Intent.FilterComparison, IBinder>> mBinders = new HashMap<>();
    /**
     * Accessed under its own lock: bind and unbind write it on the caller's thread, while posted
     * work reads it on the main thread.
     */
    private final Map<ServiceConnection, ComponentName> mConnections = new HashMap<>();
    /**
     * Set on a service's first start and never removed in this class, so destroyIfUnused always
     * leaves a started service alone.
     */
    private final Map<ComponentName, Boolean> mStarted = new HashMap<>();
    /**
     * Shared by all own services and raised on the main thread by each start, so start ids run 1,
     * 2, 3 and so on across services.
     */
    private int mStartId;

    @Override
    protected ComponentName startService(Intent intent) {
        // A service of another package, or an intent that resolves to none, goes to Robolectric's
        // recording.
        ComponentName name = own(intent);
        if (name == null) {
            return super.startService(intent);
        }
        // On the main thread the service is created if needed and gets onStartCommand with flags 0
        // and the next start id, after this call has already returned the component.
        post(() -> {
            mStarted.put(name, true);
            service(name).withIntent(intent).startCommand(0, ++mStartId);
        });
        return name;
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // bind returns false only for an intent that is not for an own service, and only then does
        // Robolectric handle it.
        return bind(intent, connection) || super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return bind(intent, connection) || super.bindService(intent, flags, executor, connection);
    }

    @Override
    protected void unbindService(ServiceConnection connection) {
        ComponentName name;
        synchronized (mConnections) {
            // A connection never bound here, or already unbound, finds no name and goes to
            // Robolectric.
            name = mConnections.remove(connection);
        }
        if (name == null) {
            super.unbindService(connection);
        } else {
            post(() -> destroyIfUnused(name));
        }
    }

    private boolean bind(Intent intent, ServiceConnection connection) {
        ComponentName name = own(intent);
        if (name == null) {
            return false;
        }
        synchronized (mConnections) {
            // Recorded before posting, so an unbind that comes before the posted work runs removes
            // the entry and the check below skips the callback.
            mConnections.put(connection, name);
        }
        post(() -> {
            synchronized (mConnections) {
                if (!mConnections.containsKey(connection)) {
                    return;
                }
            }
            // Creates the service here if no start or bind has done so yet.
            Service service = service(name).get();
            // The first equal intent calls onBind, and later ones reuse the binder even through a
            // new connection. A null binder is not kept, so the next equal bind calls onBind
            // again, and the connection gets no callback.
            IBinder binder = mBinders.get(name).computeIfAbsent(new Intent.FilterComparison(intent), k -> service.onBind(intent));
            if (binder != null) {
                connection.onServiceConnected(name, binder);
            }
        });
        return true;
    }

    private void destroyIfUnused(ComponentName name) {
        synchronized (mConnections) {
            // Nothing happens if the service was ever started, still has a connection, or is
            // already gone.
            if (mStarted.containsKey(name) || mConnections.containsValue(name) || !mServices.containsKey(name)) {
                return;
            }
        }
        // onUnbind receives each distinct intent that was bound, then the service is destroyed and
        // dropped, so the next bind creates a new instance.
        for (Intent.FilterComparison bound : mBinders.remove(name).keySet()) {
            mServices.get(name).get().onUnbind(bound.getIntent());
        }
        mServices.remove(name).destroy();
    }

    /** The created service, created now if it is not yet. */
    private ServiceController<Service> service(ComponentName name) {
        ServiceController<Service> controller = mServices.get(name);
        if (controller == null) {
            // Instantiated by class name, with an intent naming the component as the controller's
            // intent.
            controller = ServiceController.of((Service) Shadow.newInstanceOf(name.getClassName()), new Intent().setComponent(name));
            mServices.put(name, controller);
            // The binder cache is created together with the controller and removed together with
            // it in destroyIfUnused.
            mBinders.put(name, new HashMap<>());
            controller.create();
        }
        return controller;
    }

    /** The component of the app's own service the intent names, or null. */
    private static ComponentName own(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        // Resolved through the package manager; only a service in the application's own package
        // counts, so an explicit intent for another app's service gives null.
        return info == null || !pkg.equals(info.serviceInfo.packageName) ? null
                : new ComponentName(pkg, info.serviceInfo.name);
    }

    private static void post(Runnable r) {
        // Always posted, even from the main thread, so the work runs at the next idle of the
        // looper, never inside the caller's call.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
