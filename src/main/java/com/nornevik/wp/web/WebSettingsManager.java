/*
 * Adjusts a WebView's user-agent string. One method appends an app token built from a string
 * resource with the app version, SDK level and device model; the other replaces the whole string
 * with a fixed resource value. Both methods are synchronized on the class.
 */
package com.nornevik.wp.web;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.wp.R;

public class WebSettingsManager {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("WebSettingsManager");
    private static final String USER_AGENT_SEPARATOR = " ";

    /**
     * 附加包含版本号等信息的ua信息
     *
     * @param pContext  ctx
     * @param pSettings setting
     */
    public static synchronized void appendNornevikAndroidUa(Context pContext, WebSettings pSettings) {
        // The token is appended to the current value, so calling this twice adds it twice.
        String newUa = pContext.getString(R.string.activity_share_user_agent,
                CommonUtil.getSoftwareVersionName(pContext), Build.VERSION.SDK_INT, Build.MODEL);
        final String oldUa = pSettings.getUserAgentString();

        pSettings.setUserAgentString(oldUa + USER_AGENT_SEPARATOR + newUa);
    }

    public static synchronized void resetToWebUa(Context pContext, WebSettings pSettings) {
        final String newUa = pContext.getString(R.string.pdf_preview_ua);
        final String oldUa = pSettings.getUserAgentString();
        // Only the old value is logged, just before it is overwritten.
        KbLog.debug(LOG_ID, "old: " + oldUa);

        pSettings.setUserAgentString(newUa);
    }
}
