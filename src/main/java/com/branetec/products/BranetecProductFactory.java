package com.branetec.products;

import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.auth.SFISession;
import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFMerchandise;
import com.branetec.internal.datamodel.SFAppMrchManager;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.datamodel.SFProjectSpecManager;
import com.branetec.internal.error.SFExceptionManager;
import com.branetec.products.impl.SFBookBuilder;
import com.branetec.products.impl.SFGenericProjectBuilder;
import com.branetec.products.impl.SFPrintBuilder;
import com.branetec.products.impl.SFSinglePhotoProjectBuilder;

/**
 * Entry point for creating project builders. Each factory method validates the
 * session and the merchandise, loads the specification of the merchandise and
 * returns the matching builder.
 * 
 *
 */
public class BranetecProductFactory {

    /**
     * Creates an SFISinglePhotoProjectBuilder instance for a single photo merchandise.
     * 
     * @param session
     * @param mrch
     * @return An SFISinglePhotoProjectBuilder  instance.
     * @throws  SFException        if the session is invalid, if the merchandise is invalid
     *                             OR if the specification of the merchandise cannot be loaded.
     */
    public static SFISinglePhotoProjectBuilder getSinglePhotoProjectBuilder(SFISession session, SFMerchandise mrch) throws SFException {
        // The session is validated first, so an invalid session fails before the merchandise is
        // checked.
        SFCSession cSession = SFISessionManager.validateSessionFromAppOrThrow(session);
        // Also updates the app description for this merchandise as a side effect, before the spec
        // is loaded.
        validateMerch(cSession, mrch);
        try {
            GenericProjectDetailSpec spec = SFProjectSpecManager.getSpecForMrch(cSession, mrch.getMrchId());
            return new SFSinglePhotoProjectBuilder(cSession.getContext(), mrch, spec);
        } catch (Exception e) {
            // Any failure while loading the spec or building is rewrapped as an SFException with a
            // code mapped from the cause. An SFException raised inside the try is wrapped again as
            // well.
            throw new SFException(SFExceptionManager.asErrorCode(e).getErrorCode(), e.getMessage(), e);
        }
    }

    /**
     * Creates an SFIPrintBuilder instance for a print photo merchandise.
     * 
     * @param session
     * @param mrch
     * @return  An SFIPrintBuilder instance.
     * @throws  SFException         if the session is invalid, if the merchandise is invalid
     *                              OR if the specification of the merchandise cannot be loaded.
     */
    public static SFIPrintBuilder getPrintBuilder(SFISession session, SFMerchandise mrch) throws SFException {
        // Same steps as getSinglePhotoProjectBuilder; only the builder class differs.
        SFCSession cSession = SFISessionManager.validateSessionFromAppOrThrow(session);
        validateMerch(cSession, mrch);
        try {
            GenericProjectDetailSpec spec = SFProjectSpecManager.getSpecForMrch(cSession, mrch.getMrchId());
            return new SFPrintBuilder(cSession.getContext(), mrch, spec);
        } catch (Exception e) {
            throw new SFException(SFExceptionManager.asErrorCode(e).getErrorCode(), e.getMessage(), e);
        }
    }

    /**
     * Creates an SFIBookBuilder instance for a book merchandise.
     * 
     * @param session
     * @param mrch
     * @return  An SFIBookBuilder instance.
     * @throws  SFException         if the session is invalid, if the merchandise is invalid
     *                              OR if the specification of the merchandise cannot be loaded.
     */
    public static SFIBookBuilder getBookBuilder(SFISession session, SFMerchandise mrch) throws SFException {
        // Same steps as the other factories, producing an SFBookBuilder.
        SFCSession cSession = SFISessionManager.validateSessionFromAppOrThrow(session);
        validateMerch(cSession, mrch);
        try {
            GenericProjectDetailSpec spec = SFProjectSpecManager.getSpecForMrch(cSession, mrch.getMrchId());
            return new SFBookBuilder(cSession.getContext(), mrch, spec);
        } catch (Exception e) {
            throw new SFException(SFExceptionManager.asErrorCode(e).getErrorCode(), e.getMessage(), e);
        }
    }

    /**
     * Creates a generic project builder that works with any specification of a merchandise.
     * 
     * @param session       the session of the client.
     * @param mrch          the <code>SFMerchandise</code> to build a project for.
     * @return              an SFIGenericProjectBuilder instance.
     * @throws SFException  if the session is invalid, if the merchandise is invalid
     *                      OR if the specification of the merchandise cannot be loaded.
     */
    public static SFIGenericProjectBuilder getGenericProjectBuilder(SFISession session, SFMerchandise mrch) throws SFException {
        // Accepts any merchandise that passes validateMerch, whatever its specification.
        SFCSession cSession = SFISessionManager.validateSessionFromAppOrThrow(session);
        validateMerch(cSession, mrch);
        try {
            GenericProjectDetailSpec spec = SFProjectSpecManager.getSpecForMrch(cSession, mrch.getMrchId());
            return new SFGenericProjectBuilder(cSession.getContext(), mrch, spec);
        } catch (Exception e) {
            throw new SFException(SFExceptionManager.asErrorCode(e).getErrorCode(), e.getMessage(), e);
        }
    }

    /**
     * Always throws, reporting the builder class and the merchandise.
     */
    private static void throwInvalidBuilderException(Class<?> builderClass, SFMerchandise mrch) throws SFException {
        throw new SFException(SFErrorCodes.INVALID_PROJECT_BUILDER_FOR_MERCHANDISE.getErrorCode(),
                              "Invalid Project Builder " + builderClass.getName()
                                      + " for Merchandise " + mrch);
    }

    /*
     * Check that this merch is valid for the current session.
     */
    private static void validateMerch(SFCSession session, SFMerchandise mrch) throws SFException {

        // Fails with INVALID_MERCHANDISE, and the message includes the merchandise id.
        if (!SFAppMrchManager.isValidMerch(session, mrch)) {
            throw new SFException(SFErrorCodes.INVALID_MERCHANDISE.getErrorCode(),
                                  SFErrorCodes.INVALID_MERCHANDISE.getMessage() + " "
                                          + mrch.getMrchId());
        }

        // Runs only for merchandise that passed the check.
        SFAppMrchManager.updateAppDesc(session, mrch);
    }
}
