/*
 * Builds the property objects attached to analytics events. Each result carries a "Result" of
 * "success" or "failure" plus the caller's fields, and the failure variants add four error fields
 * through setErrorProps. The registration, login, shipping, billing, password, coupon and start
 * methods return a new object. The order methods write into and return the object the caller
 * passes, which getBaseOrderProperteis can build. A JSONException during filling is logged, and
 * whatever was already put is still returned.
 */
package com.branetec.internal.reporting;

import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.util.SFLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple utility class building JSONObject properties for mixPanel events.
 */
public class SFAnalyticsUtil {
    
    private static final SFLogger sLogger = SFLogger.getInstance(SFAnalyticsUtil.class.getName());
    
    // Common constants
    private static final String FAILURE = "failure";
    private static final String SUCCESS = "success";
    
    /**
     * Key of the amount in getBaseOrderProperteis; it is public, so code outside this class can
     * read that value by the same key.
     */
    public static final String ORDER_AMOUNT = "Amount";
    
    // Format of the order "Time" property
    private static final SimpleDateFormat dateFromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Example: "email" gives {"type":"email","Result":"success"}.
     */
    public static JSONObject getRegistrationSuccessProps(String registrationType) {
        JSONObject props = new JSONObject();
        try {
            props.put("type", registrationType);
            props.put("Result", SUCCESS);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * With a null throwable, setErrorProps logs an exception and the result has type and Result
     * but no error fields.
     */
    public static JSONObject getRegistrationFailedProps(String registrationType,
            Throwable throwable) {
        JSONObject props = new JSONObject();
        try {
            props.put("type", registrationType);
            props.put("Result", FAILURE);
            
            setErrorProps(props, throwable);
            
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    public static JSONObject getLoginSuccessProps(String loginType, String activityCalledFrom) {
        JSONObject props = new JSONObject();
        try {
            props.put("type", loginType);
            props.put("ActivityCalledFrom", activityCalledFrom);
            props.put("Result", SUCCESS);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * Same fields as the login success props, but with "failure" and the error fields from
     * setErrorProps.
     */
    public static JSONObject getLoginFailedProps(String loginType, String activityCalledFrom,
            Throwable throwable) {
        JSONObject props = new JSONObject();
        try {
            props.put("type", loginType);
            props.put("ActivityCalledFrom", activityCalledFrom);
            props.put("Result", FAILURE);
            
            setErrorProps(props, throwable);
            
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * baseProps must not be null: a NullPointerException from put is not a JSONException and
     * escapes. The object is changed in place, so calling the success and failed variants on one
     * object leaves the last Result written.
     */
    public static JSONObject getOrderReviewedSuccessProps(JSONObject baseProps) {
        try {
            baseProps.put("Result", SUCCESS);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return baseProps;
    }
    
    public static JSONObject getOrderReviewedFailedProps(JSONObject baseProps, Throwable throwable) {
        try {
            baseProps.put("Result", FAILURE);
            setErrorProps(baseProps, throwable);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return baseProps;
    }
    
    /**
     * Time is the current moment in the device's default time zone, in 24-hour form to the second.
     */
    public static JSONObject getOrderConfirmationSuccessProps(JSONObject baseProps) {
        try {
            baseProps.put("Time", dateFromat.format(new Date()));
            baseProps.put("Result", SUCCESS);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return baseProps;
    }
    
    /**
     * Time and Result are put before the error fields, so they stay even if setErrorProps records
     * nothing.
     */
    public static JSONObject getOrderConfirmationFailedProps(JSONObject baseProps,
            Throwable throwable) {
        try {
            baseProps.put("Time", dateFromat.format(new Date()));
            baseProps.put("Result", FAILURE);
            setErrorProps(baseProps, throwable);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return baseProps;
    }
    
    public static JSONObject getSavedShippingSuccessProps(String contactType) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", SUCCESS);
            props.put("ContactType", contactType);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    public static JSONObject getSavedShippingFailedProps(String contactType, Throwable throwable) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", FAILURE);
            props.put("ContactType", contactType);
            setErrorProps(props, throwable);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * saveToAccount is stored as a JSON boolean, not as text.
     */
    public static JSONObject getSavedBillingSuccessProps(boolean saveToAccount) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", SUCCESS);
            props.put("SavedToAccount", saveToAccount);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    public static JSONObject getSavedBillingFailedProps(boolean saveToAccount, Throwable throwable) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", FAILURE);
            props.put("SavedToAccount", saveToAccount);
            setErrorProps(props, throwable);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    public static JSONObject getForgotPasswordSuccessProps() {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", SUCCESS);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * Error details come only from setErrorProps; the object otherwise holds just Result.
     */
    public static JSONObject getForgotPasswordFailedProps(Throwable throwable) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", FAILURE);
            setErrorProps(props, throwable);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    public static JSONObject getCouponSuccessProps(String couponCode) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", SUCCESS);
            props.put("Coupon", couponCode);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * The coupon code is kept on failure too, so a rejected code can be matched to its error.
     */
    public static JSONObject getCouponFailedProps(String couponCode, Throwable throwable) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", FAILURE);
            props.put("Coupon", couponCode);
            setErrorProps(props, throwable);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    public static JSONObject getSDKStartSuccessProps() {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", SUCCESS);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * Same shape as the start success props, plus the four error keys.
     */
    public static JSONObject getSDKStartFailedProps(Throwable throwable) {
        JSONObject props = new JSONObject();
        try {
            props.put("Result", FAILURE);
            setErrorProps(props, throwable);
        } catch (JSONException e) {
            sLogger.warn(e.toString(), e);
        }
        return props;
    }
    
    /**
     * Every value is stored as the caller's string, so Amount is text such as "12.99", not a
     * number; the order methods above take this object as baseProps.
     */
    public static JSONObject getBaseOrderProperteis(String amount,
            String quantity,
            String productCategory,
            String productName,
            String sku,
            String coupon) {
        JSONObject eventProperties = new JSONObject();
        
        try {
            eventProperties.put(ORDER_AMOUNT, amount);
            eventProperties.put("Quantity", quantity);
            eventProperties.put("ProductCategory", productCategory);
            eventProperties.put("ProductName", productName);
            eventProperties.put("SKU", sku);
            eventProperties.put("Coupon", coupon);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return eventProperties;
    }
    
    /**
     * Fills four error keys, each defaulting to an empty string. A server REST exception supplies
     * all four from its own getters. Any other throwable gives only Error, which is its message,
     * and ErrorDescription, which is its toString capped at 250 characters; ErrorCode and ErrorId
     * stay empty.
     */
    private static JSONObject setErrorProps(JSONObject baseProps, Throwable throwable) {
        try {
            String errorCode = "";
            String errorMsg = "";
            String errorId = "";
            String errorDesc = "";
            if (throwable instanceof SFServerRestErrorException) {
                SFServerRestErrorException exception = (SFServerRestErrorException) throwable;
                errorCode = exception.getErrorCode();
                errorMsg = exception.getError();
                errorId = exception.getErrorId();
                errorDesc = exception.getErrorDescription();
            } else {
                errorMsg = throwable.getMessage();
                String msg = throwable.toString();
                
                try {
                    // Example: a 300-character toString keeps its first 250 characters, while a
                    // 240-character one is kept whole.
                    errorDesc = msg.trim().length() > 250 ? msg.substring(0, 250) : msg;
                } catch (Exception e) {
                    sLogger.warn(e.toString(), e);
                }
            }
            
            // The inner catch keeps a JSON failure here from reaching the outer handler. The outer
            // handler catches any other Exception, including the NullPointerException from a null
            // throwable, so no Exception leaves this method.
            try {
                baseProps.put("ErrorCode", errorCode);
                baseProps.put("Error", errorMsg);
                baseProps.put("ErrorId", errorId);
                baseProps.put("ErrorDescription", errorDesc);
            } catch (JSONException e) {
                sLogger.warn(e.toString(), e);
            }
        } catch (Exception e1) {
            sLogger.warn(e1.toString(), e1);
        }
        // This is the same object passed in; the callers above ignore the return value and rely on
        // the change in place.
        return baseProps;
    }
}
