/*
 * Serves as a lighter base Activity for dialog-style screens, routing lifecycle calls, throwable
 * events and managed dialogs through its own SFBaseDelegate as the full base activity does. It
 * does no window sizing, orientation locking or action bar setup, and offers no custom alert
 * dialogs or notifications. Throwable events are handled only between onResume and onPause.
 */
package com.branetec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFThrowableEvent;

/**
 * The Class SFBaseDialogActivity.
 * 
 * Inherits from Activity and modifies by re-directing several methods to the Delegate.
 */
public abstract class SFBaseDialogActivity extends Activity
        
{

    /**
     * The same instance is passed to subscribe and unsubscribe; it forwards to the overridable
     * onThrowableEvent.
     */
    private SFIEventListener<SFThrowableEvent> m_throwableHandler = new SFIEventListener<SFThrowableEvent>() {  
        @Override public void onEvent(SFThrowableEvent ev) {
            onThrowableEvent(ev);                   
        }};
        
    /**
     * Created at field initialisation and tied to this activity; it holds this screen's progress
     * dialog.
     */
    private final SFBaseDelegate m_delegate = new SFBaseDelegate(this);
    
    protected SFBaseDialogActivity() {
        super();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No initWindow call here, so the window keeps its theme-defined size and no orientation
        // is requested.
        super.onCreate(savedInstanceState);
        m_delegate.onCreate(savedInstanceState);
    }
    
    
    @Override
    protected void onPause() {
        // Unsubscribed before pausing so errors raised while this screen is covered do not open
        // dialogs on it.
        SFEventManager.unsubscribe(this, SFThrowableEvent.class, m_throwableHandler);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Unlike the full base activity, this does not call the delegate's onResume hook.
        SFEventManager.subscribe(this, SFThrowableEvent.class, m_throwableHandler);
        
    }
    
    /**
     * Section of System-supplied life-cycle methods which are delegated to.
     */
    @Override
    public void onStart() {
        super.onStart();
        m_delegate.onStart();
    }
    
    @Override
    protected void onStop() {
        // The delegate dismisses and discards any progress dialog before the activity stops.
        m_delegate.onStop();
        super.onStop();
    }
    
    

    /**
     * Section of methods which delegate to the Delegate for their implementation.
     */
    protected void onThrowableEvent(SFThrowableEvent ev) {
        m_delegate.onThrowableEvent(ev);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // The delegate handles ids 100, 200 and 300 only; other ids fall back to the framework.
        Dialog ret = m_delegate.onCreateDialog(id, bundle);
        
        if (ret == null) {
            ret = super.onCreateDialog(id, bundle);
        }
        
        return ret;
    }    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The delegate returns true in every case, so the framework's onPrepareDialog is not
        // called through here.
        if (!m_delegate.onPrepareDialog(id, dialog)) {
            super.onPrepareDialog(id, dialog);
        }
    }
    
    protected final void showProgressDialog(String title, String msg) {
        m_delegate.showProgressDialog(title, msg);
    }
    
    protected final void hideProgressDialog() {
        m_delegate.hideProgressDialog();
        
    }    
    
    protected ProgressDialog getProgressDialog()
    {
    	return m_delegate.getProgressDialog();
    }
	
    protected SFCSession getSession()
    {
    	// Restores a session from this activity when none is active; may still return null.
    	return m_delegate.getSession(true);
    }
    
	protected SFCSession getSession(boolean restore) {
		return m_delegate.getSession(restore);
	}
}
