/*
 * Static helpers for the SDK's display and setup work: they look up localized merchandise text,
 * format money, convert between the SDK's "UK" country code and the ISO "GB" code, pull a readable
 * message out of an exception chain and set global state for the environment. Text lookup goes
 * from getMrchDescFromResources to getResourceByName, which finds a plurals id by reflection and
 * returns -1 when none exists. The country helpers come in pairs that turn "UK" into "GB" and
 * back. IS_PRODUCTION and IS_SANDBOX stay false until setIsProduction runs.
 */
package com.branetec.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.branetec.R;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.receiver.SFAlarmReceiver;
import com.branetec.internal.reporting.SFReportingManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Utility class.  
 */
public class BranetecUtils {

    private static final SFLogger sLogger = SFLogger.getInstance( BranetecUtils.class.getName() );
    
    public static boolean isEmpty(String str) {
    	return str == null || str.trim().equals("");
    }
    
    public static void verifyNotNull(String name, Object obj) {
    	if (obj == null) {
    		throw new IllegalArgumentException(name + " cannot be null");
    	}
    }
    
    /**
     * Picks the text in three steps: a plurals resource named after the merchandise id, for
     * example "sf_mrch_desc_42" for merchId 42, then the plural form chosen by quantity, and
     * serverDescription whenever the resource is missing, blank or fails to resolve.
     */
    public static String getMrchDescFromResources(Context context, int quantity, long merchId, String serverDescription) {
        int resourceId = -1;
        String localizedMrchDesc = null;
        String quantityResName = "sf_mrch_desc_" + merchId;
        
        final Class<R.plurals> pluralsClass = R.plurals.class;
        // -1 is the "no such resource" value from getResourceByName, and it drives the fallback
        // below.
        resourceId = getResourceByName(pluralsClass, quantityResName);
        sLogger.debug("The value of resource id using relfection for " + quantityResName + " is " + resourceId);
        
        // If we are unable to get the mrchdesc string, fallback to the server description string
        if(resourceId == -1) {
            sLogger.debug("unable to find the mrchdec string from SDK Resources file. So, showing descrition from server");
            localizedMrchDesc = serverDescription;
        } else
        {
            try {
                // Get the localized description
                localizedMrchDesc = context.getResources().getQuantityString(resourceId, quantity);
                if(isEmpty(localizedMrchDesc)) {
                    localizedMrchDesc = serverDescription;
                }
                else {
                    sLogger.debug("The value of localized description is " + localizedMrchDesc);
                }
            }
            catch(Resources.NotFoundException e) {
                sLogger.warn("No mrch description was not specified for resource " + quantityResName, e);                
                localizedMrchDesc = serverDescription;
            }
        }
        return localizedMrchDesc;
    }
    
    /*
     * This method is used to dynamically get the resource from application context. It helps to get the 
     * resource id using name and type of the resource.
     */
    private static int getResourceByName(final Class<?> RClass, final String name) {

        // Stays -1 when RClass is null, when the field is absent or when reading it fails, because
        // every exception is caught and only logged.
        int resourceId = -1;
        Field field = null;

        try {
            if (RClass != null) {
                /*
                 * Get the resource class
                 */
                field = RClass.getField(name);
                if (field != null) {
                    /*
                     * Get the identifier
                     */
                    resourceId = field.getInt(null);
                }
            }
        } catch (Exception e) {
            sLogger.warn("GET_RESOURCE_BY_NAME: " + e.toString());
        }
        return resourceId;
    }
    
    /**
     * Returns an amount with at most two decimals, rounded half up, for example 1.125 becomes
     * 1.13. The minimum decimals drop below 2 only for currencies that use fewer, such as a
     * currency with 0 default digits, which prints 5 as "5".
     */
    public static String formatCurrency(double currencyAmount, Locale locale) {

        // Currency.getInstance rejects a country code that is not ISO 3166, so "UK" has to become
        // "GB" before the lookup.
        if (locale.getCountry().equals("UK")) {
            locale = new Locale(locale.getLanguage(), "GB");
        }
        
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        Currency currency = Currency.getInstance(locale);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits() < 2 ? currency.getDefaultFractionDigits() : 2);
        format.setMaximumFractionDigits(2);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // BigDecimal keeps the double's exact binary value, so rounding works on that value and
        // not on its decimal text.
        String price = format.format(new BigDecimal(currencyAmount));

        return price;
    }
    
    /**
     * Turns a null locale into an IllegalArgumentException and replaces any "UK" country locale
     * with Locale.UK (en_GB), dropping its language.
     */
    public static Locale saneLocale(Locale locale) {
        if (locale == null) {
            throw new IllegalArgumentException("Invalid locale: " + locale);
        }
        
        if ("UK".equals(locale.getCountry())) {
            return Locale.UK;
        }
        
        return locale;
    }
    
    
    /**
     * Only a locale equal to Locale.UK maps to "UK". Another GB locale, such as cy_GB, returns
     * "GB" unchanged.
     */
    public static String mapToBranetecCountryCode(Locale locale) {
        if (Locale.UK.equals(locale)) {
            return "UK";
        }
        
        return locale.getCountry();
    }
    
    /**
     * Prefers the server's error text from the first SFServerRestErrorException in the cause
     * chain. Otherwise it falls back to the top throwable's own message.
     */
    public static final String makeFriendlyErrorMessage(Throwable th) {
        SFServerRestErrorException rerr = findServerRestExceptionCause(th);
        return (rerr == null ? th.getMessage() : rerr.getError());  
    }
    
    private static SFServerRestErrorException findServerRestExceptionCause(Throwable th) {
        if (th instanceof SFServerRestErrorException) {
            return (SFServerRestErrorException)th;
        }
        // Walks down getCause links and stops at the end of the chain or at a throwable that names
        // itself as its cause.
        while (true) {
            Throwable cause = th.getCause();
            if (cause instanceof SFServerRestErrorException) {
                return (SFServerRestErrorException)cause;
              
            }
            if (cause == null || cause == th) {
                return null;
            } 
            th = cause;
        }
    }
    
    /**
     * Each element is followed by a comma, including the last: {"a","b"} gives "a,b,", and a null
     * element appears as "null,". A null or empty array gives "".
     */
    public static String arrayToString(Object[] sa) {
        if (sa == null || sa.length == 0) 
            return "";
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sa.length; i++) {
            sb.append(sa[i] + ",");
        }
        
        return sb.toString();
    }
    
    public static boolean IS_PRODUCTION;
    public static boolean IS_SANDBOX;
    /**
     * Sets up reporting and then schedules the alarm. The static lock keeps concurrent calls from
     * running these steps at the same time.
     */
    public static final synchronized void init(Application app) {
        
        SFReportingManager.initReporting(app);
        
        SFAlarmReceiver.setAlarm(app.getApplicationContext());
        
    }
    
    /**
     * Updates both the JVM default locale and the given Resources. The Branetec "UK" code is
     * mapped to GB as in formatCurrency.
     */
    public static void changeLocale(Locale locale, Resources res) {
        sLogger.debug("Changing locale " + locale);
        if (locale.getCountry().equals("UK")) {
            locale = new Locale(locale.getLanguage(), "GB");
        }
        
	  // change locale settings in the app.
	  DisplayMetrics dm = res.getDisplayMetrics();
	  Configuration conf = new Configuration();
	  conf.locale = locale;
      // Changes the default locale for the whole process, not just for res.
      Locale.setDefault(locale);
	  res.updateConfiguration(conf, dm);
    }
    
    public static String getBranetecCountryCode(Locale locale) {
        return locale.getCountry();
    }
    
    /**
     * "UK" always gives Locale.UK, whatever curLocale's language is. Any other code keeps the
     * current language, so fr plus "CA" gives fr_CA.
     */
    public static Locale getLocaleForBranetecCountryCode(Locale curLocale, String sfCountry) {
        if (sfCountry.equals("UK")) {
            return Locale.UK;
        } 
        
        return new Locale(curLocale.getLanguage(), sfCountry);
    }
    
    /**
     * Inverse of mapBranetecCountry. Values other than "GB" and "UK", including null, pass through
     * unchanged in both.
     */
    public static String mapToBranetecCountry(String targetCountry) {
        if ("GB".equals(targetCountry)) {
            return "UK";
        }
        
        return targetCountry;
    }
    
    public static String mapBranetecCountry(String sfcountry) {
        if ("UK".equals(sfcountry)) {
            return "GB";
        }
        
        return sfcountry; 
    }
    
    /**
     * IS_PRODUCTION is true whenever the endpoint lacks the QA host fragment. IS_SANDBOX is true
     * only for one exact endpoint string, so both can be false.
     */
    public static void setIsProduction(String apiEndPoint) {
        IS_PRODUCTION = (-1 == apiEndPoint.indexOf(".qa.vendor.example"));
        IS_SANDBOX = "https://openapi.int1.qa.vendor.example".equals(apiEndPoint);
    }
    
    /**
     * Any endpoint containing "qa" selects the debug promotion base URL. The app key is then
     * appended after "/key/".
     */
    public static String getTslsPromotURL(Context context, SFCSession session) {
        
        String url;
        if(session.getApiEndpoint().contains("qa")){
            url = context.getResources().getString(R.string.sf_promotion_url_debug);
        } else{
            url = context.getResources().getString(
                    R.string.sf_promotion_url_product);
        }
        
        String finalUrl = url + "/key/"+ session.getAppCredentials().getAppKey();
        sLogger.debug("promo URL: "+ finalUrl);
        return finalUrl;
    }
    
}
