/*
 * Sends analytics to the Mixpanel Android library by wrapping each library call in a task queued
 * on SFTaskService with the NETWORK type. The constructor queues initialization, which creates the
 * MixpanelAPI instance. Every later task reads that shared static field, so it relies on the
 * initialization task having run before it. The context and the API are static and shared by all
 * instances, and close clears both.
 */
package com.branetec.internal.reporting;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class abstracting the mixPanel API, so that client applications can plug in a different 
 * Analytics library if needed.
 */
class SFMixPanel implements SFIAnalytics {
    
    /**
     * Static, so a second SFMixPanel replaces the context that every instance passes to later
     * enqueues.
     */
    private static Context applicationContext = null;
    /**
     * Null until the initialization task has run, and again after close.
     */
    private static MixpanelAPI mixpanelApi = null;
    
    private static final SimpleDateFormat dateFromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SFLogger sLogger = SFLogger.getInstance(SFMixPanel.class.getName());
    
    private String analyticsName = "MixPanel";
    private static final String SDK_VERSION = "3.3.2";
    
    /*
     * The analytics project tokens.
     */
    private String KEY = "YOUR_MIXPANEL_TOKEN";
    private String TESTAPP_KEY = "YOUR_TESTAPP_MIXPANEL_TOKEN";
    
    /**
     * The context is stored before initialize, which checks it for null.
     */
    public SFMixPanel(Context context, String mixPanelAppName) {
        applicationContext = context;
        initialize(mixPanelAppName);
    }
    
    @Override
    public String getAnalyticsNameVersion() {
        return analyticsName + "_" + SDK_VERSION;
    }

    /**
     * A null context only logs at debug level and queues nothing, leaving mixpanelApi null for
     * every later task.
     */
    private void initialize(final String appName) { 
        if (applicationContext == null) {
            sLogger.debug("Error, context is null");
        } else {
            // Dates are formatted in the Pacific time zone.
            dateFromat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            // The key is chosen when the task runs, from the appName captured at construction.
            SFITask initializationTask = new SFITask() {
                
                @Override
                public void runTask(Context context, SFDatabase db) throws Throwable {
                    String analyticsKey = KEY;
                    // Test apps send their events to a separate project.
                    if (appName.equals("TestApp")) {
                        analyticsKey = TESTAPP_KEY ;
                    }
                    mixpanelApi = MixpanelAPI.getInstance(applicationContext, analyticsKey);
                }
            };
            SFTaskService.enqueueTask(applicationContext, initializationTask, SFTaskService.Type.NETWORK);
        }
    }
    
    /**
     * mixpanelApi is read when the task runs, not when it is queued.
     */
    public void flush() {
        SFITask flushTask = new SFITask() {
            @Override
            public void runTask(Context context, SFDatabase db) throws Throwable {
                mixpanelApi.flush();
            }
        };
        SFTaskService.enqueueTask(applicationContext, flushTask, SFTaskService.Type.NETWORK);
    }
    
    /**
     * Two tasks are queued per event, the track and then a flush, so each reported event is
     * followed by a flush request.
     */
    public void reportEvent(final String event, final JSONObject args) {
        SFITask reportEventTask = new SFITask() {
            @Override
            public void runTask(Context context, SFDatabase db) throws Throwable {
                mixpanelApi.track(event, args);
            }
        };
        SFTaskService.enqueueTask(applicationContext, reportEventTask, SFTaskService.Type.NETWORK);
        flush();
    }

    /**
     * Clears the shared static fields for every instance; a task that runs after this reads a null
     * mixpanelApi.
     */
    public void close()  {
        mixpanelApi = null;
        applicationContext = null;
    }

    /**
     * Typically given the object from SFAnalyticsFactory.getSuperProperties; registration happens
     * only when the queued task runs.
     */
    public void registerSuperProperties(final JSONObject superProperties) {
        SFITask registerSuperProps = new SFITask() {
            @Override
            public void runTask(Context context, SFDatabase db) throws Throwable {
                mixpanelApi.registerSuperProperties(superProperties);
            }
        };
        SFTaskService.enqueueTask(applicationContext, registerSuperProps, SFTaskService.Type.NETWORK);
    }
    
    /**
     * This and the other report methods below only attach a fixed event name and go through
     * reportEvent, including its flush.
     */
    @Override
    public void reportRegisterEvent(JSONObject properties) {
        reportEvent("RegisterBranetec", properties);
    }

    @Override
    public void reportLoginEvent(JSONObject properties) {
        reportEvent("BranetecLogin", properties);
    }

    @Override
    public void reportOrderReviewedEvent(JSONObject jsonObject) {
        reportEvent("OrderReviewed", jsonObject);
    }

    /**
     * Unlike reportEvent, this queues no flush. The task binds the people profile to the current
     * distinct id, records the charge and raises two counters: an amount of 25.0 adds 25.0 to
     * "Dollars Spent" and 1.0 to "Number of Order".
     */
    @Override
    public void trackRevenue(final double amount, final JSONObject args) {
        SFITask trackRevenueTask = new SFITask() {
            @Override
            public void runTask(Context context, SFDatabase db) throws Throwable {
                mixpanelApi.getPeople().identify(mixpanelApi.getDistinctId());
                mixpanelApi.getPeople().trackCharge(amount, args);
                mixpanelApi.getPeople().increment("Dollars Spent", amount);
                mixpanelApi.getPeople().increment("Number of Order", 1.0);
            }
        };
        SFTaskService.enqueueTask(applicationContext, trackRevenueTask, SFTaskService.Type.NETWORK);
    }

    /**
     * A JSONException skips reportEvent, so no event is queued.
     */
    @Override
    public void reportDeliveryOptionSelectedEvent(String deliveryOption) {
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("DeliveryOption", deliveryOption);
            reportEvent("DeliveryOptionSelected", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportOrderConfirmationEvent(JSONObject properties) {
        reportEvent("OrderConfirmation", properties);
    }

    @Override
    public void reportSavedShippingInfoEvent(JSONObject properties) {
        reportEvent("SavedShippingInfo", properties);
    }
    
    @Override
    public void reportSavedBillingInfoEvent(JSONObject properties) {
        reportEvent("SavedBillingInfo", properties);
    }
    
    @Override
    public void reportForgotPasswordEvent(JSONObject properties) {
        reportEvent("ForgotPassword", properties);
    }

    @Override
    public void reportCouponEvent(JSONObject properties) {
        reportEvent("Coupon", properties);
    }
    
    @Override
    public void reportApplicationLaunchedEvent(JSONObject props) {
        reportEvent("SDKStart", props);
    }
    
    /**
     * One queued task switches the distinct id to the given user id and then sets five profile
     * fields in a single call.
     */
    @Override
    public void setUserIdentity(final String branetecUserId, final String email, final String firstName, final String lastName,
            final String phoneNumber) {
        SFITask setUserIdentity = new SFITask() {
            @Override
            public void runTask(Context context, SFDatabase db) throws Throwable {
                // identify must run first so the people profile below uses the Branetec user id as
                // its distinct id.
                mixpanelApi.identify(branetecUserId);
                mixpanelApi.getPeople().identify(mixpanelApi.getDistinctId());
                // A JSONException from any put ends the task before set, so no profile fields are
                // stored.
                JSONObject userUniqueProperties = new JSONObject();
                userUniqueProperties.put("Branetec ID", branetecUserId);
                userUniqueProperties.put("email", email);
                userUniqueProperties.put("first_name", firstName);
                userUniqueProperties.put("last_name", lastName);
                userUniqueProperties.put("phoneNumber", phoneNumber);
                mixpanelApi.getPeople().set(userUniqueProperties);
            }
        };
        SFTaskService.enqueueTask(applicationContext, setUserIdentity, SFTaskService.Type.NETWORK);
    }
}
