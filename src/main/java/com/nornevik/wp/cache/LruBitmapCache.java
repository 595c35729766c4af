/*
 * Keeps one lazily created instance whose size is counted in kilobytes. sizeOf reports each
 * bitmap's byte count in KB, so LruCache drops the least recently used entries once the total
 * passes the limit. get(key, width, height) screens out recycled or too-small bitmaps.
 */
package com.nornevik.wp.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps (icons, placeholders, thumbnails), keyed by name
 * and bounded to an eighth of the heap.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    private static LruBitmapCache sInstance;

    public static synchronized LruBitmapCache getInstance() {
        if (sInstance == null) {
            int sMaxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // E.g. a 64 MB heap is 65536 KB, which gives an 8192 KB limit; the floor keeps the
            // limit at least 1024 KB.
            sInstance = new LruBitmapCache(Math.max(sMaxKb / 8, 1024));
        }
        return sInstance;
    }

    private LruBitmapCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Uses the same unit as the limit, and at least 1 so that even a tiny bitmap takes room; a
        // 100x100 ARGB_8888 bitmap is 40000 bytes, counted as 39.
        return Math.max(1, value.getByteCount() / 1024);
    }

    /**
     * Returns the cached bitmap, or null when there is none, it was recycled, or it is smaller
     * than the wanted width/height (0 means any size).
     */
    public Bitmap get(String key, int width, int height) {
        if (key == null) {
            return null;
        }
        Bitmap sBitmap = get(key);
        if (sBitmap == null || sBitmap.isRecycled()) {
            return null;
        }
        if ((width > 0 && sBitmap.getWidth() < width) || (height > 0 && sBitmap.getHeight() < height)) {
            return null;
        }
        return sBitmap;
    }

    /** Drops every entry, to free memory before a retried decode. */
    public void clean() {
        evictAll();
    }
}
