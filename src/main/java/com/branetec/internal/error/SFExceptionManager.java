/*
 * Turns throwables into the checkout layer's error codes and exceptions, and reports throwables as
 * broadcast events. A caller that holds any throwable can hand it to asSFException to get a single
 * exception type carrying a code from the error-code enum.
 */
package com.branetec.internal.error;

import android.content.Context;

import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFAppTemperarilySuspendedException;
import com.branetec.internal.exception.SFNetworkUnavailableException;
import com.branetec.internal.exception.SFServerErrorResponseException;
import com.branetec.internal.exception.SFServerInvalidResponseException;
import com.branetec.internal.exception.SFServerMismatchedTypeException;
import com.branetec.internal.exception.SFServerNetworkException;
import com.branetec.internal.exception.SFServerOAuthException;
import com.branetec.internal.exception.SFServerRedirectResponseException;
import com.branetec.util.SFLogger;

import java.net.ConnectException;

public class SFExceptionManager {
    private static final SFLogger sLogger = SFLogger.getInstance(SFExceptionManager.class.getName());

    /**
     * Logs the throwable with the current thread's name, then publishes it as a throwable event
     * through the local broadcast path.
     */
    public static void notifyException(Context c, Throwable throwable) {
        sLogger.error("In " + Thread.currentThread(), throwable);
        SFEventManager.publish(c, SFThrowableEvent.makeAndLog(throwable));
    }

    /**
     * Checks run in order and the first match wins. For example, a ConnectException maps to
     * NETWORK_UNAVAILABLE, and a null or unknown throwable falls through to INTERNAL_ERROR.
     */
    public static final SFErrorCodes asErrorCode(Throwable th) {
        SFErrorCodes ec = null;
        if (th instanceof SFNetworkUnavailableException || th instanceof ConnectException || th instanceof SFServerRedirectResponseException) {
            ec = SFErrorCodes.NETWORK_UNAVAILABLE;
        } else if (th instanceof SFServerNetworkException) {
            ec = SFErrorCodes.SERVER_NETWORK_ERROR;
        } else if (th instanceof SFException) {
            SFException ex = (SFException) th;
            // Keeps the code the exception already carries by looking it up in the error-code
            // enum, instead of mapping by type.
            ec = SFErrorCodes.findByErrorCode(ex.getErrorCode());
        } else if (th instanceof SFAppTemperarilySuspendedException) {
            ec = SFErrorCodes.APP_TEMPORARILY_SUSPENDED;
        } else if (th instanceof SFServerOAuthException) {
            ec = SFErrorCodes.OAUTH_FAILURE;
        } else if (th instanceof SFServerErrorResponseException || th instanceof SFServerInvalidResponseException || th instanceof SFServerMismatchedTypeException) {
            ec = SFErrorCodes.INTERNAL_ERROR;
        } else {
            ec = SFErrorCodes.INTERNAL_ERROR;
        }
        return ec;
    }

    /**
     * An SFException is returned as is and the message argument is dropped. Any other throwable is
     * wrapped with its mapped code, the code's message joined to the argument by " - ", and the
     * original as cause.
     */
    public static final SFException asSFException(Throwable th, String message) {
        SFException e = null;
        if (th instanceof SFException) {
            e = (SFException)th;
        } else {
            final SFErrorCodes ec = asErrorCode(th);
            e = new SFException(ec.getErrorCode(), ec.getMessage() + " - " + message, th);
        }
        return e;
    }
}
