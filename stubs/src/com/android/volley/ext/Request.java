// Stand-in for the modified Volley the app was built against: its Request had two hooks that run
// on the network thread after parsing and before delivery. Served Volley 1.0.19 lacks them, so this
// subclass adds them; AccessDelivery calls them (see Volley.newRequestQueue in this package).
package com.android.volley.ext;

import com.android.volley.Response;

public abstract class Request<T> extends com.android.volley.Request<T> {

    private boolean mNeedAccessDatabase;
    private boolean mNeedAccessFilesystem;

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public void setNeedAccessDatabase(boolean need) {
        mNeedAccessDatabase = need;
    }

    public void setNeedAccessFilesystem(boolean need) {
        mNeedAccessFilesystem = need;
    }

    /** Runs off the main thread with the parsed response when setNeedAccessDatabase(true). */
    protected abstract void accessDatabase(Response<?> response);

    /** Runs off the main thread with the parsed response when setNeedAccessFilesystem(true). */
    protected abstract void accessFilesystem(Response<?> response);

    /** Called by AccessDelivery on the dispatcher thread; a thrown hook turns into an error. */
    void runAccessHooks(Response<?> response) {
        if (mNeedAccessDatabase) {
            accessDatabase(response);
        }
        if (mNeedAccessFilesystem) {
            accessFilesystem(response);
        }
    }
}
