/*
 * Holds the per-activity state and behaviour shared by the base activities: one progress dialog, a
 * reusable warning dialog builder and the error dialogs. On an error event it hides the spinner,
 * reports the throwable and picks a dialog id from the kind of network failure. It packs the
 * message and result code into a Bundle and asks the activity to show that id on the UI thread.
 * The activity's onCreateDialog then comes back here to build the dialog, using a localized
 * message when a matching resource exists; the buttons set the activity result and finish it.
 */
package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;

import com.branetec.R;
import com.branetec.checkout.SFErrorCodes;
import com.branetec.internal.api.SFNetworkUtils;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.error.SFExceptionManager;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.reporting.SFReportingManager;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.BranetecUtils;

/**
 * Delegate for Base classes.
 * 
 * 
 */
final class SFBaseDelegate
{
	private static final SFLogger sLogger = SFLogger.getInstance(SFBaseDelegate.class.getName());

    /**
     * These ids are claimed by onCreateDialog here, so subclasses must not reuse them for their
     * own managed dialogs.
     */
    private final static int ERROR_GENERIC_DIALOG_ID = 100;    
    private final static int ERROR_NETWORK_UNAVAILABLE_DIALOG_ID = 200;
    
    /**
     * Shares a dialog style with ERROR_NETWORK_UNAVAILABLE_DIALOG_ID and differs only in which
     * throwables select it.
     */
    private final static int ERROR_SERVER_NETWORK_ERROR_DIALOG_ID = 300;

    private final static String ERROR_RESULT_CODE = "error_result_code";
    private final static String ERROR_DIALOG_MESSAGE = "dialog_message";
     
    /**
     * The result code is appended to form a string resource name; for example, result code 5 looks
     * up sf_error_dialog_message4error_5.
     */
    private final static String ERROR_MESSAGE_BY_ID_PREFIX = "sf_error_dialog_message4error_";
    
	private SFErrorCodes    m_errorCode;    
    private ProgressDialog m_progressDialog;
    private AlertDialog.Builder m_alertDialog;
    private final Activity m_parent;

    /**
     * Construct an SFBaseDelegate with the given Activity so that it can delegate back to the Activity when required.
     * 
     * @param activity the parent activity
     */
    SFBaseDelegate(Activity activity) {
        super();
        m_parent = activity;
    }
    
    void onCreate(Bundle savedInstanceState)
    {
    	// Both policies detect every violation and only log it; they are set again on each
    	// activity creation and replace earlier policies.
    	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    	// Every activity creation calls BranetecUtils.init again, using the application context.
    	BranetecUtils.init(m_parent.getApplication()) ;
    }
    

    public void onStart() {
    	
    }

    void onResume() {
    }
    
    
    

	
    void onStop() {
    	
        // Drops the spinner when the activity stops so its window is not left attached.
        hideProgressDialog();
    }
    
    void onThrowableEvent(SFThrowableEvent ev) {
        // Hidden first so the error dialog is not shown beneath a running spinner.
        hideProgressDialog();
        
        // Report the error before showing it
        Throwable th = ev.getThrowable();
        // Passes restore true, so a session may be rebuilt from the activity just to attach it to
        // the report.
        SFReportingManager.reportError(getSession(true), th);

        // Client-side connection errors are checked first, so a throwable matching both checks
        // gets the network-unavailable dialog; anything matching neither gets the generic one.
        int diagId = ERROR_GENERIC_DIALOG_ID;
        if (SFNetworkUtils.isClientConnectionError(th)) {
            diagId = ERROR_NETWORK_UNAVAILABLE_DIALOG_ID;
        } else if (SFNetworkUtils.isRecoverableNetworkException(th)) {
            diagId = ERROR_SERVER_NETWORK_ERROR_DIALOG_ID;
        }
                
        showErrorDialog(getThrowableErrorCode(th), diagId);
    }

    void showErrorDialog(SFErrorCodes errCode, final int dialogId) {
        sLogger.debug("Got a general-error: " + errCode.getMessage());
        
        m_errorCode = errCode;
        
	    final Bundle bundle = new Bundle();
	    bundle.putString(ERROR_DIALOG_MESSAGE, m_errorCode.getMessage());
	    bundle.putInt(ERROR_RESULT_CODE, errCode.getResultCode());

        // Posted to the UI thread because events may arrive on other threads. removeDialog first
        // discards any cached managed dialog with this id, so onCreateDialog runs again with the
        // new bundle instead of only onPrepareDialog.
        m_parent.runOnUiThread(new Runnable() {
            @Override public void run() {
                m_parent.removeDialog(dialogId);
                m_parent.showDialog(dialogId, bundle);
            }});
        
    }
    
    Dialog onCreateDialog(final int id, Bundle bundle) {
        Dialog ret = null;
        // Reads 0 if the key is missing.
        final int resultCode = bundle.getInt(ERROR_RESULT_CODE);
        final String msg = getDisplayErrorMessage(bundle);

        switch (id) {
        case ERROR_GENERIC_DIALOG_ID:
            // The generic error dialog has one path: its button sets the error result and finishes
            // the activity.
            ret = SFUiUtils.makeErrorDialog(m_parent, sf_error, msg, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface d, int id) {
                    setActivityErrorResult(resultCode);
                }});
            break;
        case ERROR_NETWORK_UNAVAILABLE_DIALOG_ID:
        case ERROR_SERVER_NETWORK_ERROR_DIALOG_ID:
            ret = SFUiUtils.makeInfoErrorDialog(m_parent, sf_error, msg, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface d, int which) {
                    // The positive button only closes the dialog and leaves the activity running;
                    // any other button sets the error result and finishes.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        d.cancel();
                    } else {
                        setActivityErrorResult(resultCode);
                        d.dismiss();
                    }
                }});
            break;
        }

        // Null for any id not handled here, letting the activity fall back to the framework.
        return ret;
    }
    
    /**
     * Prefers a resource string named from the result code and falls back to the error code's own
     * message. getIdentifier returns 0 when no resource matches, and getString(0) throws
     * NotFoundException, which is caught so the fallback is used.
     */
    private final String getDisplayErrorMessage(Bundle bundle) {
        String ret = bundle.getString(ERROR_DIALOG_MESSAGE);
                
        String displayMsg = null;
        int resultCode = bundle.getInt(ERROR_RESULT_CODE);
        
        try {
            String key = ERROR_MESSAGE_BY_ID_PREFIX + resultCode;
            sLogger.debug("Retrieving string for key " + key);
            displayMsg = m_parent.getResources().getString(
                    m_parent.getResources().getIdentifier(ERROR_MESSAGE_BY_ID_PREFIX + resultCode,
                            "string", m_parent.getPackageName()));
            sLogger.debug("Retrieved string " + key + " " + displayMsg);
        } catch (Resources.NotFoundException nfe) {
            // Ignore
        }

        // An empty resource string also counts as missing, so the default message stays.
        if (!BranetecUtils.isEmpty(displayMsg)) {
            ret = displayMsg;
        }

        sLogger.debug("Returning string " + ret);
        
        return ret;
    }

    boolean onPrepareDialog(final int id, Dialog dialog) {
        // Reports every dialog as prepared, so the activities skip the framework's
        // onPrepareDialog.
        return true;
    }
    
    private final static SFErrorCodes getThrowableErrorCode(Throwable th) {
        SFErrorCodes errCode = SFExceptionManager.asErrorCode(th);
        sLogger.debug("Exception " + th.getClass().getSimpleName() + " maps to ErrorCode " + errCode.toString());        
        return errCode;
    }
    
    final void showProgressDialog(String title, String msg) {
    	sLogger.debug("ShowProgressDialog requested by " + getParentName());
    	
    	// Reuses one instance while it exists; hideProgressDialog sets it to null, so the next
    	// show creates a fresh dialog.
    	if(m_progressDialog == null) {
    		m_progressDialog = new ProgressDialog(m_parent);
    		
    	}
        m_progressDialog.setTitle(title);
        m_progressDialog.setMessage(msg);
        
        m_progressDialog.setIndeterminate(true);  
        // Back press dismisses it without clearing m_progressDialog, so a later show reuses the
        // dismissed instance.
        m_progressDialog.setCancelable(true);
        m_progressDialog.show();
        
    }
    
    final void showProgressDialogNonCancelable(String title, String msg) {
    	sLogger.debug("ShowProgressDialog requested by " + getParentName());
    	
    	if(m_progressDialog == null) {
    		m_progressDialog = new ProgressDialog(m_parent);
    		
    	}
        m_progressDialog.setTitle(title);
        m_progressDialog.setMessage(msg);
        m_progressDialog.setIndeterminate(true);  
        // Only hideProgressDialog or onStop can close it.
        m_progressDialog.setCancelable(false);
     
        m_progressDialog.show();
        
    }

    final void hideProgressDialog() {
        if (m_progressDialog != null) {
        	
            m_progressDialog.dismiss();
            // Cleared so a later show builds a new dialog instead of reusing a dismissed one.
            m_progressDialog = null;
        }
    }
    
    ProgressDialog getProgressDialog()
    {
    	return m_progressDialog;
    }
    
    final void showWarningDialog(String title, String msg) {
    	sLogger.debug("showWarningDialog requested by " + getParentName());
    	
    	// The builder is kept and reused; each show creates a new AlertDialog, and the title,
    	// message and button set here overwrite the previous call's values.
    	if(m_alertDialog == null) {
    		m_alertDialog = new AlertDialog.Builder(m_parent);
    		
    	}
    	m_alertDialog.setTitle(title);
    	m_alertDialog.setMessage(msg);
		m_alertDialog.setCancelable(true);
	    // The single button uses the sf_order_btn_submit string as its label and only dismisses.
	    m_alertDialog.setPositiveButton(R.string.sf_order_btn_submit,
	    		
	    		new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
			    });
    	
    	m_alertDialog.show();
	    
    }
    
    final void setActivityErrorResult(int errorCode) {
        sLogger.debug("Setting error " + errorCode + " for " + getParentName());
        // No data intent is attached; the caller sees only the error code as the result code.
        m_parent.setResult(errorCode);       
        m_parent.finish();
    }

    private String getParentName() {
        // Guards against a null parent, so log lines show null instead of failing.
        return m_parent == null ? null : m_parent.getClass().getName();
    }
    
    /**
     * Fixed English title for error dialogs, not taken from resources.
     */
    private static final String sf_error = "Error";
	
    SFCSession getSession(boolean restore)
    {
    	// Tries the in-memory active session first and restores one from the parent activity only
    	// when none exists and restore is true; the result can still be null.
    	SFCSession ret = SFISessionManager.getActiveSession();
    	 
    	if (ret == null && restore) {
            ret = SFISessionManager.getActiveSession(m_parent);         
        }
        
    	return ret;
    }

}
