// Stand-in part of the modified Volley (see Request in this package): a delivery that runs the
// request's database/filesystem hooks on the dispatcher thread, then hands on to Volley's own
// ExecutorDelivery, which delivers on the main thread.
package com.android.volley.ext;

import android.os.Handler;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class AccessDelivery extends ExecutorDelivery {

    public AccessDelivery(Handler handler) {
        super(handler);
    }

    @Override
    public void postResponse(com.android.volley.Request<?> request, Response<?> response, Runnable runnable) {
        if (request instanceof Request && response.isSuccess()) {
            try {
                ((Request<?>) request).runAccessHooks(response);
            } catch (RuntimeException e) {
                postError(request, new VolleyError(e));
                return;
            }
        }
        super.postResponse(request, response, runnable);
    }
}
