/*
 * Stand-in for the app's modified Picasso image loader (a fork of com.squareup.picasso that no
 * registry serves; it adds load(zoomType, gcid, djangoId) and ImageCacheUtil). The served
 * Picasso 2.5.2 cannot take those members (same class name), so this small loader replaces it
 * with the members the app calls: images from files, http(s) URLs, resources and the django
 * image service, decoded off the main thread into an ImageView, with a memory cache.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Picasso {
    private static Picasso singleton;

    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(3);
    final LruCache<String, Bitmap> memoryCache;
    /** The request each view waits for; a newer request or cancelRequest replaces it. */
    final Map<ImageView, RequestCreator> targets = new WeakHashMap<ImageView, RequestCreator>();

    private Picasso(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The memory cache here is one eighth of the heap limit, counted in bitmap bytes, and no
        // disk cache is kept for URLs. Picasso's own default is a memory cache of about 15% of the
        // app's memory plus a disk cache.
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized Picasso with(Context context) {
        if (singleton == null) {
            singleton = new Picasso(context);
        }
        return singleton;
    }

    /** An http(s) URL or a file path; null or empty loads nothing (the placeholder stays). */
    public RequestCreator load(String path) {
        // An empty path is taken like null here, whereas Picasso's load(String) throws
        // IllegalArgumentException for it.
        if (path == null || path.length() == 0) {
            return new RequestCreator(this, null, null);
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return new RequestCreator(this, path, RequestCreator.urlSource(path));
        }
        return load(new File(path.startsWith("file://") ? path.substring(7) : path));
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, file.getAbsolutePath(), RequestCreator.fileSource(file));
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(this, resourceId);
    }

    /** A picture of the user's cloud, by gcid or django id, at the size zoomType (8, 9, 10, 3, 11). */
    public RequestCreator load(int zoomType, String gcid, String djangoId) {
        return new RequestCreator(this, "django:" + zoomType + ":" + gcid + ":" + djangoId,
                RequestCreator.djangoSource(context, zoomType, gcid, djangoId));
    }

    public void cancelRequest(ImageView view) {
        synchronized (targets) {
            targets.remove(view);
        }
    }
}
