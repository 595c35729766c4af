/*
 * String-keyed bitmap cache contract: store, fetch at requested size, remove, clear.
 */
package com.nornevik.wp.cache;

import android.graphics.Bitmap;

public interface CacheManager {
    Bitmap get(String key, int width, int height);

    void put(String key, Bitmap data);

    void remove(String key);

    void clean();
}
