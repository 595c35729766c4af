/*
 * Lazily builds one process-wide analytics backend and supplies the properties attached to every
 * event. The two-argument getAnalyticsInstance must be called first: it stores the application
 * context and app name and creates the MixPanel backend. After that, the no-argument getter
 * returns that shared object, and getSuperProperties returns filled data instead of an empty
 * object.
 */
package com.branetec.internal.reporting;

import android.content.Context;

import com.branetec.R;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.util.BranetecUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a singleton reference to an analytics framework implementation.
 */
public class SFAnalyticsFactory {
    private static SFIAnalytics analyticsInstance = null;
    private static Context applicationContext = null;
    
    private static String appName = null;
    
    private static final String MIX_PANEL = "MixPanel";
    
    /**
     * Returns null until the two-argument overload has created the instance.
     */
    public static SFIAnalytics getAnalyticsInstance() {
        return analyticsInstance;
    }
    
    private SFAnalyticsFactory() {
        //Private to make this class non-instantiable
    }
    
    public static SFIAnalytics getAnalyticsInstance(Context context, String analyticsInstanceName) {
        // Only the first successful call builds the backend; later calls ignore both arguments,
        // even a different name.
        if (analyticsInstance == null) {
            applicationContext = context.getApplicationContext();
            // ApplicationInfo.name comes from the manifest's application name attribute and is
            // null when that attribute is absent.
            appName = applicationContext.getApplicationInfo().name;
            String mixPanelAppName =
                    applicationContext.getResources().getString(R.string.sf_mixpanel_app_name);
            
            String analyticsName = analyticsInstanceName;
            // Matching ignores case, so "mixpanel" also selects MixPanel; a null name throws a
            // NullPointerException here.
            if (analyticsName.equalsIgnoreCase(MIX_PANEL)) {
                analyticsInstance = new SFMixPanel(applicationContext, mixPanelAppName);
            } else {
                // Nothing is stored on this path, so a later call with a supported name can still
                // succeed.
                throw new IllegalArgumentException(analyticsInstanceName
                        + " not supported by the SDK. Cannot not create the requested analytics instance.");
            }
        }
        return analyticsInstance;
    }
    
    /*
     * Captures common properties during an application session. MixPanel will automatically add these to all 
     * the events. 
     */
    public static JSONObject getSuperProperties(SFCSession sfSession) {
        // Before initialization this returns an empty object, so callers can register it without a
        // null check.
        if (analyticsInstance == null) {
            return new JSONObject();
        }
        
        String countyCode = sfSession.getAppCredentials().getLocale().getCountry();
        String branetecCountry = BranetecUtils.mapToBranetecCountry(countyCode);
        // For example, a mapped country "US" gives "branetecUS", which is sent below as
        // "snapfishus".
        String cobrand = "branetec"+branetecCountry;
        // Cobrand and website differ only in the underscore, and both are lowercased below.
        String website = "branetec_"+branetecCountry;
        
        JSONObject commonEventProps = new JSONObject();
        
        try {
            commonEventProps.put("Cobrand", cobrand.toLowerCase());
            commonEventProps.put("Website", website.toLowerCase());
            commonEventProps.put("Platform", "Android");
            // A null appName is sent as an empty string.
            commonEventProps.put("AppName", appName == null ? "" : appName);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commonEventProps;
    }
}
