// Stand-in part of the modified Volley (see Request in this package): builds the request queue
// like Volley.newRequestQueue, but with AccessDelivery so the request hooks run.
package com.android.volley.ext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()), 4, new AccessDelivery(new Handler(Looper.getMainLooper())));
        queue.start();
        return queue;
    }
}
