/*
 * loadIcon builds a FileId and answers from the shared memory cache when it can. Otherwise it
 * records the view in mPending and queues work on one background thread. That work either decodes
 * a local source or hands the gcid to the thumbnail downloader, whose completion arrives in
 * DownloadThmbnail and is decoded there. Results return to the main thread through deliver, which
 * applies them only if the view's pending entry is still the same FileId, so cancelled or reused
 * views are not overwritten. pause stops new work being queued, and resume queues every pending
 * entry again.
 */
package com.nornevik.wp.localfile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nornevik.android.library.legacy.downloadthumbnail.DownloadThumbnailMultithreading;
import com.nornevik.android.library.legacy.downloadthumbnail.ThumbnailDownloadListener;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.cache.LruBitmapCache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads file thumbnails into image views off the main thread: from the memory cache, from a
 * thumbnail already downloaded for the file's gcid, from the local file itself (pictures, videos,
 * apk icons), or else asks the thumbnail downloader for it and finishes when that reports back.
 */
public class FileIconLoader implements ThumbnailDownloadListener {

    /**
     * Called on the main thread when a view's pending load has ended, with the FileId it was
     * loaded for.
     */
    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view, FileId fileId);

        void onIconLoadFailure(ImageView view, FileId fileId);
    }

    /**
     * Describes one load request. deliver compares FileIds by identity, so each loadIcon call is a
     * separate request even for the same file.
     */
    public static class FileId {
        public final String mPath;
        public final long mId;
        public final int mType;
        public final String mGcid;
        public final FileCategoryHelper.FileCategory mCategory;
        public final int mHostId;
        public final String mDjangoId;

        public FileId(String path, long id, int type, String gcid,
                FileCategoryHelper.FileCategory category, int hostId, String djangoId) {
            mPath = path;
            mId = id;
            mType = type;
            mGcid = gcid;
            mCategory = category;
            mHostId = hostId;
            mDjangoId = djangoId;
        }

        /** Thumbnail size type: the file-source type where the server knows it, else the list size (8). */
        int sizeType() {
            return (mType == 3 || mType == 9 || mType == 10 || mType == 11) ? mType : 8;
        }

        String key() {
            // The key for both the cache and the downloader: the gcid followed by the size type.
            // For example, gcid "ab12" with type 2 gives "ab128"; a null gcid gives "null8".
            return mGcid + sizeType();
        }
    }

    /**
     * The smallest edge, in pixels, that decodeFile keeps when it downsamples.
     */
    private static final int ICON_SIZE = 160;

    private final Context mContext;
    private final IconLoadFinishListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each view to the request it currently waits for. A newer loadIcon on the same view
     * replaces the entry, and this is how stale results get dropped. The map is concurrent because
     * the downloader callback and resume walk it as well as the main thread.
     */
    private final Map<ImageView, FileId> mPending = new ConcurrentHashMap<ImageView, FileId>();
    /**
     * A single worker thread, so decodes run one after another in the order they were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Checked only when a load is requested; work already queued still runs while paused.
     */
    private volatile boolean mPaused;

    public FileIconLoader(Context context, IconLoadFinishListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Returns true when the icon was set at once from the memory cache; otherwise the load goes on
     * in the background and the listener hears how it ended.
     */
    public boolean loadIcon(ImageView view, String path, long id, int type, String gcid,
            FileCategoryHelper.FileCategory category, int hostId, String djangoId) {
        FileId sFileId = new FileId(path, id, type, gcid, category, hostId, djangoId);
        // A cache hit finishes synchronously: the view gets the bitmap, no new pending entry is
        // recorded and the listener is not called.
        Bitmap sBitmap = LruBitmapCache.getInstance().get(sFileId.key(), 0, 0);
        if (sBitmap != null) {
            view.setImageBitmap(sBitmap);
            return true;
        }
        // Recorded even while paused, so that resume can start the load later.
        mPending.put(view, sFileId);
        if (!mPaused) {
            request(view, sFileId);
        }
        return false;
    }

    private void request(final ImageView view, final FileId fileId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap sBitmap = decode(fileId);
                if (sBitmap != null) {
                    deliver(view, fileId, sBitmap);
                } else if (fileId.mGcid != null && !fileId.mGcid.equals(fileId.mPath)) {
                    DownloadThumbnailMultithreading.getInstance().addDownloadThumbnailTask(fileId.mGcid,
                            fileId.sizeType(), fileId.key(), fileId.mHostId, fileId.mPath, fileId.mDjangoId);
                } else {
                    deliver(view, fileId, null);
                }
            }
        });
    }

    private Bitmap decode(FileId fileId) {
        Bitmap sBitmap = null;
        try {
            // The downloaded thumbnail for the gcid and size type is tried first, then the local
            // file by category. Other categories have no local icon.
            if (fileId.mGcid != null && !fileId.mGcid.equals(fileId.mPath)) {
                String sThumb = Common.getThumbnailLocalPath(fileId.mGcid, fileId.sizeType());
                if (new File(sThumb).exists()) {
                    sBitmap = decodeFile(sThumb);
                }
            }
            if (sBitmap == null && fileId.mPath != null && new File(fileId.mPath).exists()) {
                switch (fileId.mCategory) {
                case Picture:
                    sBitmap = decodeFile(fileId.mPath);
                    break;
                case Video:
                    // MICRO_KIND asks the platform for its smallest video thumbnail size.
                    sBitmap = ThumbnailUtils.createVideoThumbnail(fileId.mPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                    break;
                case Apk:
                    sBitmap = apkIcon(fileId.mPath);
                    break;
                default:
                    break;
                }
            }
        } catch (RuntimeException e) {
            sBitmap = null;
        }
        if (sBitmap != null) {
            // Cached under the same key loadIcon looks up, so the next request for this file is
            // answered synchronously.
            LruBitmapCache.getInstance().put(fileId.key(), sBitmap);
        }
        return sBitmap;
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options sOptions = new BitmapFactory.Options();
        sOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, sOptions);
        int sSample = 1;
        // Picks the largest power-of-two sample that keeps both sides at least ICON_SIZE. For
        // example, with a 1300x900 image: halves 650x450 pass, quarters 325x225 pass, eighths
        // 162x112 fail. So the image is decoded at 1/4.
        while (sOptions.outWidth / (sSample * 2) >= ICON_SIZE && sOptions.outHeight / (sSample * 2) >= ICON_SIZE) {
            sSample *= 2;
        }
        sOptions.inJustDecodeBounds = false;
        sOptions.inSampleSize = sSample;
        return BitmapFactory.decodeFile(path, sOptions);
    }

    private Bitmap apkIcon(String path) {
        PackageManager sPm = mContext.getPackageManager();
        PackageInfo sInfo = sPm.getPackageArchiveInfo(path, 0);
        if (sInfo == null || sInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo sApp = sInfo.applicationInfo;
        // Pointing both source dirs at the archive lets loadIcon read the icon from the apk file,
        // which is not installed.
        sApp.sourceDir = path;
        sApp.publicSourceDir = path;
        Drawable sIcon = sApp.loadIcon(sPm);
        if (sIcon instanceof BitmapDrawable) {
            return ((BitmapDrawable) sIcon).getBitmap();
        }
        if (sIcon == null || sIcon.getIntrinsicWidth() <= 0 || sIcon.getIntrinsicHeight() <= 0) {
            return null;
        }
        // A drawable that is not a bitmap is drawn onto a new ARGB bitmap at its intrinsic size.
        Bitmap sBitmap = Bitmap.createBitmap(sIcon.getIntrinsicWidth(), sIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        sIcon.setBounds(0, 0, sBitmap.getWidth(), sBitmap.getHeight());
        sIcon.draw(new Canvas(sBitmap));
        return sBitmap;
    }

    /** Sets the bitmap (or reports the failure) on the main thread if the view still waits for this file. */
    private void deliver(final ImageView view, final FileId fileId, final Bitmap bitmap) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Identity check: only the exact FileId still pending for this view may change it.
                // A cancel, a clear or a newer loadIcon on the view makes this result be dropped.
                if (mPending.get(view) != fileId) {
                    return;
                }
                mPending.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    mListener.onIconLoadFinished(view, fileId);
                } else {
                    mListener.onIconLoadFailure(view, fileId);
                }
            }
        });
    }

    /** Called by the thumbnail downloader when the thumbnail stored under the key has finished. */
    @Override
    public void DownloadThmbnail(final boolean success, final String iconloaderkey) {
        // Finishes every pending view that waits on this key, since several views can share one.
        // On success, decode runs again on the worker thread and now finds the downloaded
        // thumbnail file.
        for (final Map.Entry<ImageView, FileId> sEntry : mPending.entrySet()) {
            final FileId sFileId = sEntry.getValue();
            if (!sFileId.key().equals(iconloaderkey)) {
                continue;
            }
            if (!success) {
                deliver(sEntry.getKey(), sFileId, null);
            } else {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        deliver(sEntry.getKey(), sFileId, decode(sFileId));
                    }
                });
            }
        }
    }

    public void cancelRequest(ImageView view) {
        mPending.remove(view);
    }

    public void clear() {
        mPending.clear();
    }

    public void pause() {
        mPaused = true;
    }

    /** Starts again every load that waited while paused. */
    public void resume() {
        mPaused = false;
        // Entries queued before the pause are queued again. After the first result removes the
        // entry, deliver drops the repeat.
        for (Map.Entry<ImageView, FileId> sEntry : mPending.entrySet()) {
            request(sEntry.getKey(), sEntry.getValue());
        }
    }
}
