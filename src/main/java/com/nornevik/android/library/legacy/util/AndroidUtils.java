/*
 * Collects independent static helpers: AsyncTask start and cancel, external-storage checks and
 * volume paths, byte counts and dates as text, and splitting file names and paths. None of them
 * keep state, so they can be called in any order and from any screen.
 */
package com.nornevik.android.library.legacy.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Helpers the screens share: async task start/stop, storage checks and sizes, date text and file
 * name parts.
 */
public class AndroidUtils {

    /** Orders of the file lists. */
    public enum SortMethod {
        name, size, date, type
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task, boolean mayInterruptIfRunning) {
        // A FINISHED task is left alone; a pending or running one is cancelled, and with
        // mayInterruptIfRunning true its worker thread is also interrupted.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    public static void cancelTaskInterrupt(AsyncTask<?, ?, ?> task) {
        cancelTask(task, true);
    }

    /** Runs the task on the shared pool, so tasks of several screens run side by side. */
    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        // An AsyncTask runs only once; executing the same task again makes AsyncTask throw
        // IllegalStateException.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static boolean isSDCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Joins two path parts with exactly one '/' between them. */
    public static String makePath(String path1, String path2) {
        // Only one separator at each end is looked at: "a/" + "/b" and "a" + "b" both give "a/b",
        // but "a//" + "b" gives "a//b". Null parts throw.
        if (path1.endsWith(File.separator)) {
            return path2.startsWith(File.separator) ? path1 + path2.substring(1) : path1 + path2;
        }
        return path2.startsWith(File.separator) ? path1 + path2 : path1 + File.separator + path2;
    }

    /** A byte count as text in the largest unit that keeps it at 1 or more, e.g. "1.5 MB". */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        // Units are powers of 1024. E.g. 1 572 864 bytes gives "1.5 MB", and 157 286 400 gives
        // "150 MB" with no decimal because the value exceeds 100; GB always keeps one decimal.
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        }
        // Below 1024 bytes, negatives included, the raw count is printed. The format uses the
        // default locale, so the decimals above may use a comma.
        return String.format("%d B", size);
    }

    /** A byte count as gigabytes, e.g. "2.50G". */
    public static String convertStorageToGB(long size) {
        // E.g. 2 684 354 560 bytes gives "2.50G"; there is no switch to smaller units.
        return String.format("%.2fG", (double) size / (1024L * 1024 * 1024));
    }

    /** Date and time in the user's formats. */
    public static String formatDateString(Context context, long time) {
        Date date = new Date(time);
        // The date and time formats follow the device settings, joined with one space.
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /** The extension after the last dot, or "". */
    public static String getExtFromFilename(String filename) {
        // Only the last dot counts: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and a name
        // ending in a dot gives "".
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1);
        }
        return "";
    }

    /** The name without its extension. */
    public static String getNameFromFilename(String filename) {
        // E.g. "a.tar.gz" gives "a.tar", and ".nomedia" gives an empty name.
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return filename;
    }

    /** The last part of a path. */
    public static String getNameFromFilepath(String filepath) {
        // A path ending in the separator gives "".
        int pos = filepath.lastIndexOf(File.separatorChar);
        if (pos != -1) {
            return filepath.substring(pos + 1);
        }
        return filepath;
    }

    /** Mount paths of the storage volumes, the primary one first; null when none can be read. */
    public static String[] getVolumePaths(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        try {
            // From Android 11 the public StorageVolume API is used, and a volume with no reachable
            // directory leaves a null entry. Older versions call a getVolumePaths method looked up
            // by reflection; any failure there, including its absence, returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                List<StorageVolume> volumes = sm.getStorageVolumes();
                String[] paths = new String[volumes.size()];
                for (int i = 0; i < paths.length; i++) {
                    File dir = volumes.get(i).getDirectory();
                    paths[i] = dir == null ? null : dir.getPath();
                }
                return paths;
            }
            return (String[]) StorageManager.class.getMethod("getVolumePaths").invoke(sm);
        } catch (Exception e) {
            return null;
        }
    }

    /** False for hidden files (a name starting with '.'), which the local lists leave out. */
    public static boolean isNormalFile(String fullName) {
        // Only the last name part is checked, so a file inside a hidden folder, e.g.
        // "/x/.cache/a.jpg", still counts as normal.
        return !new File(fullName).getName().startsWith(".");
    }

    /** Whether the local file browser lists the file: it must exist and be readable. */
    public static boolean shouldShowFile(String path) {
        File file = new File(path);
        // File.isHidden also rejects names starting with a dot, so files isNormalFile would refuse
        // are refused here too.
        return file.exists() && file.canRead() && !file.isHidden();
    }

    public static long[] toPrimitiveLongArray(Collection<Long> collection) {
        // The size is read before iterating, so the collection must not change meanwhile. A null
        // element throws NullPointerException when it is unboxed.
        long[] result = new long[collection.size()];
        int i = 0;
        for (Long l : collection) {
            result[i++] = l;
        }
        return result;
    }
}
