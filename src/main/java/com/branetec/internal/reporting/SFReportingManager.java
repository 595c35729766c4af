package com.branetec.internal.reporting;

import android.app.Application;

import com.branetec.internal.datamodel.SFCSession;
import com.branetec.util.SFLogger;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.log.AndroidLogDelegate;
import org.acra.sender.HttpSender;

/**
 * SFReportingManager is used to report errors through ACRA.
 */
public class SFReportingManager {
    
    private static final SFLogger sLogger = SFLogger.getInstance(SFReportingManager.class.getName());
    
    /**
     * Internal only
     */
    public enum EnumLoginType {
        EarlyLogin,
        LateLogin,
        ReturningUser,
        EarlyRegistration,
        LateRegistration,
    }
    
    /**
     * Static and not synchronized, so the value is shared across the process and is meant only for
     * reporting.
     */
    private static EnumLoginType m_currentLoginType = EnumLoginType.LateLogin;
    
    /**
     * Set the type of login (for reporting purposes only). LateLogin is the default.
     */
    public static void setCurrentLoginType(EnumLoginType loginType) {
        m_currentLoginType = loginType;
    }
    
    /**
     * Gets the type of login (for reporting purposes only). LateLogin is the default.
     */
    public static EnumLoginType getCurrentLoginType() {
        return m_currentLoginType;
    }
    
    private static boolean s_acraInitialized = false;
    private static boolean s_targetSet = false;

    public SFReportingManager() {
    }

    /**
     * Initialize error reporting.
     */
    public final static void initReporting(Application app) {
        sLogger.debug("Initializng reporting");
        initACRAReporting(app);
    }

    /**
     * Reports an error through ACRA once it has been initialized.
     * 
     * @param session the current session, used for the report target and app key
     * @param throwable the error to report
     */
    public final static void reportError(SFCSession session, Throwable throwable) {
        // The error is always written to the log, even when no session is given or ACRA is not
        // ready.
        sLogger.error("Error occurred", throwable);
        if (session == null) {
            sLogger.error("Session cannot be null to report error.");
            return;
        }
        // Before initReporting succeeds, errors are only logged and never sent.
        if (s_acraInitialized) {
            // The report URL is taken from the first session that reports an error and is kept
            // after that, even if later sessions use a different endpoint.
            if (!s_targetSet) {
                String url = session.getAppCredentials().getEnvEndpoint() + "/services/mobilelog";
                ACRAConfiguration aconfig = ACRA.getConfig();
                aconfig.setFormUri(url);
                sLogger.debug("ACRA report is configured to " + url);
                s_targetSet = true;
            }
            // The appKey custom data is set again on each call, so every report carries the key of
            // its current session.
            ACRA.getErrorReporter().putCustomData("appKey", session.getAppCredentials().getAppKey());
            ACRA.getErrorReporter().handleException(throwable);
        }
    }

    /**
     * Initialize ACRA for error reporting with a default configuration.
     */
    private static void initACRAReporting(Application app) {
        // Calling this more than once does nothing after success. If setting the mode fails, the
        // flag stays false, so a later call will try again.
        if (!s_acraInitialized) {
            ACRA.setLog(new AndroidLogDelegate());
            ACRAConfiguration aconfig = ACRA.getNewDefaultConfig(app);
            ReportField[] reportFields = new ReportField[] { ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION,
                    ReportField.BRAND, ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE,
                    ReportField.CUSTOM_DATA, ReportField.PHONE_MODEL, ReportField.STACK_TRACE,
                    ReportField.LOGCAT };
            aconfig.setFormKey(""); // disable form key
            aconfig.setReportType(HttpSender.Type.JSON);
            aconfig.setCustomReportContent(reportFields);
            // The config is installed before the mode is set, so changing the mode on the same
            // object after this point still applies.
            ACRA.setConfig(aconfig);
            try {
                // SILENT sends reports with no prompt shown to the user.
                aconfig.setMode(ReportingInteractionMode.SILENT);
            } catch (ACRAConfigurationException aca) {
                sLogger.warn("Error setting ACRA reporting mode", aca);
                return;
            }
            // Initialize ACRA; it starts only for an Application annotated with @ReportsCrashes
            ACRA.init(app);
            s_acraInitialized = app.getClass().isAnnotationPresent(org.acra.annotation.ReportsCrashes.class);
        }
    }
}
