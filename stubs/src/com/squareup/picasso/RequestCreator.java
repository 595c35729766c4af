/*
 * Stand-in for the app's modified Picasso (see Picasso.java here): one image request, with the
 * options the app uses (placeholder, resize, centerCrop) and its targets (into a view, get).
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestCreator {

    /** Where the encoded image bytes come from. */
    interface Source {
        byte[] read() throws IOException;
    }

    private final Picasso picasso;
    private final String key;
    private final Source source;
    private final int resourceId;
    private int placeholderResId;
    private int targetWidth;
    private int targetHeight;
    private boolean centerCrop;

    RequestCreator(Picasso picasso, String key, Source source) {
        this.picasso = picasso;
        this.key = key;
        this.source = source;
        this.resourceId = 0;
    }

    RequestCreator(Picasso picasso, int resourceId) {
        this.picasso = picasso;
        this.key = null;
        this.source = null;
        this.resourceId = resourceId;
    }

    public RequestCreator placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator resize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return this;
    }

    /**
     * Without resize this flag is silently ignored here, because transform returns the bitmap
     * unscaled. Picasso throws IllegalStateException for centerCrop without resize.
     */
    public RequestCreator centerCrop() {
        this.centerCrop = true;
        return this;
    }

    /** Loads the image on the calling thread (never the main one); null when it cannot be decoded. */
    public Bitmap get() throws IOException {
        if (resourceId != 0) {
            return transform(BitmapFactory.decodeResource(picasso.context.getResources(), resourceId));
        }
        if (source == null) {
            return null;
        }
        byte[] bytes = source.read();
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetWidth > 0 && targetHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return transform(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
    }

    public void into(ImageView target) {
        into(target, null);
    }

    /**
     * Nothing here checks for the main thread, unlike Picasso, and the image is set without
     * Picasso's default fade-in.
     */
    public void into(final ImageView target, final Callback callback) {
        synchronized (picasso.targets) {
            picasso.targets.put(target, this);
        }
        // A resource request skips the placeholder, resize and centerCrop and is set straight from
        // the resource. Picasso decodes resources through its usual pipeline, with the same
        // transformations as other images.
        if (resourceId != 0) {
            picasso.cancelRequest(target);
            target.setImageResource(resourceId);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        final String cacheKey = key + "/" + targetWidth + "x" + targetHeight + (centerCrop ? "c" : "");
        Bitmap cached = key != null ? picasso.memoryCache.get(cacheKey) : null;
        if (cached != null) {
            picasso.cancelRequest(target);
            target.setImageBitmap(cached);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        // A request with no path still runs here and ends in onError. Picasso, for a request with
        // no image, only shows the placeholder and calls neither callback.
        picasso.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = get();
                } catch (IOException | RuntimeException e) {
                    android.util.Log.w("Picasso", "cannot load " + key, e);
                }
                final Bitmap bitmap = loaded;
                if (bitmap != null) {
                    picasso.memoryCache.put(cacheKey, bitmap);
                }
                picasso.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (picasso.targets) {
                            if (picasso.targets.get(target) != RequestCreator.this) {
                                return; // cancelled, or the view was reused for another image
                            }
                            picasso.targets.remove(target);
                        }
                        if (bitmap != null) {
                            target.setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            if (bitmap != null) {
                                callback.onSuccess();
                            } else {
                                callback.onError();
                            }
                        }
                    }
                });
            }
        });
    }

    private Bitmap transform(Bitmap bitmap) {
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        if (!centerCrop) {
            return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        float scale = Math.max(targetWidth / (float) bitmap.getWidth(), targetHeight / (float) bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(targetWidth / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(targetHeight / scale));
        Matrix matrix = new Matrix();
        matrix.setScale(targetWidth / (float) cropWidth, targetHeight / (float) cropHeight);
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight, matrix, true);
    }

    static Source fileSource(final File file) {
        return new Source() {
            @Override
            public byte[] read() throws IOException {
                return readAll(new FileInputStream(file));
            }
        };
    }

    static Source urlSource(final String url) {
        return new Source() {
            @Override
            public byte[] read() throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    return readAll(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            }
        };
    }

    static Source djangoSource(final Context context, final int zoomType, final String gcid, final String djangoId) {
        return new Source() {
            @Override
            public byte[] read() throws IOException {
                File file = ImageCacheUtil.getInstance().fetch(context, zoomType, gcid, djangoId);
                return file != null ? readAll(new FileInputStream(file)) : null;
            }
        };
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
