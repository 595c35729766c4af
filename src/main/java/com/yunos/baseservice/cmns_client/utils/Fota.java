/*
 * Collects device build identifiers into static constants when the class is first loaded, and
 * copies them under six fixed keys into a new JSON object on each getFotaParam call. The model,
 * display string and release come straight from Build. The baseband comes from a system property
 * read through SystemTools.getSystemProperty. The phone type is assembled by getPhoneType, and the
 * kernel release is parsed out of /proc/version by getFormattedKernelVersion. Because the values
 * are computed only once, changes to the device properties after class initialisation do not show
 * up in the returned JSON.
 */
package com.yunos.baseservice.cmns_client.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Fota {
    public static final boolean DEBUG = true;
    private static final String PARAM_PRODUCTTYPE = "productType";
    private static final String PARAM_PHONETYPE = "phoneType";
    private static final String PARAM_BASETYPE = "baseType";
    private static final String PARAM_BSPTYPE = "bspType";
    private static final String PARAM_KERNELTYPE = "kernelType";
    private static final String PARAM_FIRMWAREVERSION = "firmwareVersion";

    /**
     * The UPDATE_ constants are initialised in declaration order during class initialisation, so
     * the two helper methods run exactly once, before any caller can reach getFotaParam.
     */
    public static final String UPDATE_PRODUCTTYPE = android.os.Build.MODEL;
    public static final String UPDATE_PHONETYPE = getPhoneType();
    public static final String UPDATE_BASETYPE = SystemTools.getSystemProperty("gsm.version.baseband", "");
    public static final String UPDATE_BSPTYPE = android.os.Build.DISPLAY;
    public static final String UPDATE_KERNELTYPE = getFormattedKernelVersion();
    public static final String UPDATE_FIRMWAREVERSION = android.os.Build.VERSION.RELEASE;

    /**
     * Builds the type from the model, then adds the SDK level, a release suffix and the board. For
     * example, MODEL "X1", SDK "10" and RELEASE "2.3.7-abc" give "X110abc".
     */
    private static final String getPhoneType() {
        String type = android.os.Build.MODEL;
        // VERSION.SDK is the API level as a string. It is appended at level 10 (GINGERBREAD_MR1)
        // or higher, except for the two model names excluded here.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD_MR1
                && !android.os.Build.MODEL.equals("W800") && !android.os.Build.MODEL.equals("W806")) {
            type += android.os.Build.VERSION.SDK;
        }
        // Only the second dash-separated field is appended, so "4.0.4-xyz-1" adds "xyz". A release
        // with no dash adds nothing.
        String[] strTemps = android.os.Build.VERSION.RELEASE.split("-");
        if (strTemps != null && strTemps.length > 1) {
            type += strTemps[1];
        }
        if (!android.os.Build.BOARD.equals("unknown") && (android.os.Build.MODEL.equals("W806") || android.os.Build.MODEL.equals("K-Touch W680"))) {
            // Adding a char to a String concatenates, so this appends "-" followed by the board
            // name. It is done only for the two listed models and only when the board is not
            // "unknown".
            type += '-' + android.os.Build.BOARD;
        }
        return type;
    }

    /**
     * Returns the kernel release from /proc/version, cut before its last '-'.
     *
     * @return The kernel version, or "Unavailable".
     */
    private static final String getFormattedKernelVersion() {
        // Stays "Unavailable" if the file cannot be read, the line does not match, or any step
        // throws.
        String ret = "Unavailable";
        try {
            String procVersionStr;

            // Only the first line is read. The finally block closes the reader even when readLine
            // throws.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            // Expects a line of the form "Linux version <release> (<user@host>) (<compiler>)
            // #<build> [PREEMPT] <date>". Only group 1, the release, is used below.
            final String PROC_VERSION_REGEX =
                    "\\w+\\s+" + /*
								 * ignore: Linux
								 */
                            "\\w+\\s+" + /*
								 * ignore: version
								 */
                            "([^\\s]+)\\s+" + /*
								 * group 1: 2.6.22-omap1
								 */
                            "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" +/*
								 * group 2: (xxxxxx@xxxxx.constant)
								 */
                            "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /*
										 * ignore: (gcc...)
										 */
                            "([^\\s]+)\\s+" + /*
								 * group 3: #26
								 */
                            "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                            "(.+)"; /* group 4: date */

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            if (!m.matches()) {
                ret = "Unavailable";
            } else if (m.groupCount() < 4) {
                ret = "Unavailable";
            } else {
                // Cuts at the last dash, so "2.6.22-omap1" becomes "2.6.22" and
                // "3.4.0-g1a2b-dirty" becomes "3.4.0-g1a2b". With no dash (-1) or a leading dash
                // (0), the whole release is kept.
                int lastIndex = m.group(1).lastIndexOf("-");
                if (lastIndex <= 0) lastIndex = m.group(1).length();
                ret = m.group(1).substring(0, lastIndex);
            }
        } catch (Exception e) {
            // ignore any exception
            if(DEBUG) {
                // A null first line makes p.matcher throw, and that also lands here, leaving the
                // default.
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns a fresh object on every call. If a put throws, the object is still returned, holding
     * only the keys added before the failure.
     */
    public static JSONObject getFotaParam() {
        JSONObject fotaObj = new JSONObject();
        try {
            fotaObj.put(PARAM_PRODUCTTYPE, UPDATE_PRODUCTTYPE);
            fotaObj.put(PARAM_PHONETYPE, UPDATE_PHONETYPE);
            fotaObj.put(PARAM_BASETYPE, UPDATE_BASETYPE);
            fotaObj.put(PARAM_BSPTYPE, UPDATE_BSPTYPE);
            fotaObj.put(PARAM_KERNELTYPE, UPDATE_KERNELTYPE);
            fotaObj.put(PARAM_FIRMWAREVERSION, UPDATE_FIRMWAREVERSION);
        } catch (JSONException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return fotaObj;
    }
}
