/*
 * Translates between province names and province codes using two lookup maps that are filled from
 * a raw properties resource on the first lookup. Both public lookups go through synchronized
 * getters. These load the resource while the initialized flag is false, so a load that failed is
 * tried again on the next call. Each property key is read as a code and its value as a name, and
 * every pair goes into both maps.
 */
package com.branetec.internal.datamodel;

import android.content.Context;
import android.content.res.Resources;

import com.branetec.R;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.util.SFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SFResourceManager {

    private static final SFLogger sLogger = SFLogger.getInstance(SFResourceManager.class.getName());

    /**
     * Name-to-code direction. If two codes share one name, the pair written last wins, and the
     * order of the property names is not fixed.
     */
    private static Map<String, String> s_provinceNameToCodeMap = new HashMap<String, String>();

    private static Map<String, String> s_provinceCodeToNameMap = new HashMap<String, String>();

    /**
     * Set only after every pair has been copied, so a load that throws leaves it false and the
     * next lookup reads the resource again.
     */
    private static boolean s_initialized = false;

    /**
     * Returns null when the name is not in the resource or when loading failed.
     */
    public static String getCodeByProvinceName(Context ctx, String provinceName) {
        String provinceCode = getProvinceNameToCodeMap(ctx).get(provinceName);
        sLogger.debug("Mapping " + provinceName + " to " + provinceCode);
        return provinceCode;
    }

    public static String getProvinceNameByCode(Context ctx, String provinceCode) {
        String provinceName = getProvinceCodeToNameMap(ctx).get(provinceCode);
        sLogger.debug("Mapping " + provinceCode + " to " + provinceName);
        return provinceName;
    }

    /**
     * Both getters are static synchronized and lock the class, so two threads asking at once
     * cannot both run the load.
     */
    private static synchronized Map<String, String> getProvinceNameToCodeMap(Context ctx) {
        if (!s_initialized) {
            loadProvinceMap(ctx);
        }
        return s_provinceNameToCodeMap;
    }

    private static synchronized Map<String, String> getProvinceCodeToNameMap(Context ctx) {
        if (!s_initialized) {
            loadProvinceMap(ctx);
        }
        return s_provinceCodeToNameMap;
    }

    /**
     * Callers must hold the class lock, which the two synchronized getters provide.
     */
    private static void loadProvinceMap(Context ctx) {

        Resources res = ctx.getResources();
        InputStream rawFile = null;
        try {
            rawFile = res.openRawResource(R.raw.sf_state_code_map);
            Properties map = new Properties();
            map.load(rawFile);
            for (String provCode : map.stringPropertyNames()) {
                String provName = map.getProperty(provCode);
                s_provinceNameToCodeMap.put(provName, provCode);
                s_provinceCodeToNameMap.put(provCode, provName);
            }
            s_initialized = true;
        } catch (IOException ioex) {
            sLogger.error("Error while loading state_code_map. ", ioex);
            SFEventManager.publish(ctx, SFThrowableEvent.makeAndLog(ioex));
        } finally {
            // The stream is closed on every path, and a failure while closing is swallowed so it
            // cannot hide the outcome of the load.
            try { if (rawFile != null) { rawFile.close(); } } catch (Exception ex) { /* Ignore */ }
        }
    }

}
