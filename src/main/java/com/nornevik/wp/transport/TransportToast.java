/*
 * Shows toasts reporting how many files were queued for download. Both methods ignore a null
 * context or a count of zero or less, so callers can pass a raw count.
 */
package com.nornevik.wp.transport;

import android.content.Context;
import android.widget.Toast;

import com.nornevik.wp.R;

/** Short notices that files were put on the transfer list. */
public class TransportToast {

    /** Tells that count files were added to the download list. */
    public static void showNormalDownloadToast(Context context, int count) {
        if (context == null || count <= 0) {
            return;
        }
        Toast.makeText(context, context.getString(R.string.transport_toast_download_added, count),
                Toast.LENGTH_SHORT).show();
    }

    /** Same notice, pointing to the transfer list where the downloads can be followed. */
    public static void showDownloadToast(Context context, int count) {
        if (context == null || count <= 0) {
            return;
        }
        // Appends the see-list hint after a space and uses the long duration instead of the short
        // one.
        Toast.makeText(context, context.getString(R.string.transport_toast_download_added, count)
                + " " + context.getString(R.string.transport_toast_see_list), Toast.LENGTH_LONG).show();
    }
}
