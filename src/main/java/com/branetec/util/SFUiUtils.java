/*
 * Collects static helpers for the SDK screens: reading and validating form fields, converting
 * sizes, building error dialogs that cannot be cancelled, and relaxing StrictMode. It also owns
 * the private preferences file that records which account is bound to the host. setNornevikBind
 * writes the MD5 account key and the promo types, and getAccountId and getPromoTypes read them
 * back.
 */
package com.branetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.internal.datamodel.SFCSession;

import java.util.HashSet;
import java.util.Set;

/**
 * Small helpers of the SDK screens: form fields, sizes, error dialogs, and the binding of the
 * print account to the host account.
 */
public class SFUiUtils {

    private static final String BIND_PREFS = "sf_nornevik_bind";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_PROMO_TYPES = "promo_types";
    /**
     * isValidPwd counts characters without trimming, so six spaces pass.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /** Top-level domains a sign-in email may end with. */
    public static final String[] TOP_LEVEL_DOMAINS = {
        "com", "net", "org", "edu", "gov", "mil", "int", "info", "biz", "name", "pro", "mobi",
        "asia", "tel", "travel", "aero", "coop", "museum", "jobs", "cat",
        "cn", "hk", "tw", "mo", "jp", "kr", "sg", "us", "uk", "ca", "au", "de", "fr", "it", "es",
        "nl", "ru", "in", "br", "io", "me", "cc", "tv", "co", "example"
    };

    private SFUiUtils() {
    }

    /** The trimmed text of the field; "" for a missing field. */
    public static String getValue(TextView et) {
        if (et == null || et.getText() == null) {
            return "";
        }
        // Trimming makes a field of only spaces count as empty in isEmpty.
        return et.getText().toString().trim();
    }

    public static boolean isEmpty(TextView et) {
        return TextUtils.isEmpty(getValue(et));
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input fails before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPwd(String pwd) {
        return pwd != null && pwd.length() >= MIN_PASSWORD_LENGTH;
    }

    /** Parses a whole number, 0 when the text is not one. */
    public static int stringToInt(String s) {
        try {
            // RuntimeException covers both a null argument and text that is not a number. For
            // example, " 42 " gives 42, while "4.2", "abc" and "3000000000" (beyond int) all give
            // 0. So a real 0 cannot be told apart from a failed parse.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void closeSoftInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is unavailable the call does nothing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dpToPixel(int dp) {
        // Uses the system display density, not an activity's. At density 1.5, 3 dp is 4.5 and
        // rounds to 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pixelToDp(int px) {
        // The inverse of dpToPixel with its own rounding: at density 1.5, 5 px is 3.33 and rounds
        // to 3 dp, so a round trip can drift by one.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** An error dialog with one button; the listener runs when it is pressed. */
    public static Dialog makeErrorDialog(Activity activity, String title, String msg,
            DialogInterface.OnClickListener listener) {
        // It cannot be cancelled, so back does not dismiss it; the single button is the only way
        // out.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.sf_alert_dialog_button_positive, listener).create();
    }

    /**
     * A network error dialog: the positive button lets the user stay and try again, the negative
     * one gives up.
     */
    public static Dialog makeInfoErrorDialog(Activity activity, String title, String msg,
            DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.sf_alert_dialog_button_positive, listener)
                .setNegativeButton(R.string.sf_window_cancel, listener).create();
    }

    /** Lifts the StrictMode policies that SFBaseDelegate installs. */
    public static void hideStrick() {
        // The thread policy is relaxed for the calling thread only, while the VM policy applies to
        // the whole process.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** The MD5 of the print account bound to the host account, "" when none is. */
    public static String getAccountId(Context ctx) {
        return prefs(ctx).getString(KEY_ACCOUNT_ID, "");
    }

    /** The host's promo types granted to the bound account. */
    public static Set<String> getPromoTypes(Context ctx) {
        // Returns a copy, so callers may change it without touching the stored set.
        return new HashSet<String>(prefs(ctx).getStringSet(KEY_PROMO_TYPES, new HashSet<String>()));
    }

    /** Records the bound account (MD5 of its oid) and its promo types. */
    public static void setNornevikBind(Context ctx, String accountMd5, Set<String> promoTypes) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored;
        // null inputs are stored as an empty key or an empty set.
        prefs(ctx).edit().putString(KEY_ACCOUNT_ID, accountMd5 == null ? "" : accountMd5)
                .putStringSet(KEY_PROMO_TYPES, promoTypes == null ? new HashSet<String>() : promoTypes)
                .commit();
    }

    public static boolean isGuestAccount(SFCSession session) {
        // A null session counts as not a guest.
        return session != null && session.isGuest();
    }

    private static SharedPreferences prefs(Context ctx) {
        // Every binding read and write goes through this one private file, so the getters see what
        // setNornevikBind last committed.
        return ctx.getSharedPreferences(BIND_PREFS, Context.MODE_PRIVATE);
    }
}
