/*
 * Supplies a base Activity that hands lifecycle, error events and dialogs to its own
 * SFBaseDelegate, and itself sizes the window on tablets, builds custom alert dialogs and posts
 * notifications. In onCreate, initWindow runs first, then the delegate sets up. The throwable
 * listener is subscribed in onResume and unsubscribed in onPause, so error events reach the
 * activity only while it is resumed. Error dialogs go round trip: the delegate calls showDialog,
 * the framework calls onCreateDialog here, and that hands back to the delegate. The static fields
 * are shared by every subclass instance in the process.
 */
package com.branetec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.reporting.SFIAnalytics;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;

/**
 * The Class SFBaseActivity.
 * 
 * Inherits from Activity and modifies by directing several methods to the Delegate.
 */
public abstract class SFBaseActivity extends Activity
        
{
    /**
     * One logger for all instances, keyed by this base class name, so log lines do not show the
     * concrete subclass except where the message adds it.
     */
    private static final SFLogger sLogger = SFLogger.getInstance(SFBaseActivity.class.getName());
    
    /**
     * Calls the overridable onThrowableEvent, so a subclass can change error handling without
     * re-registering a listener; the same instance must be used for subscribe and unsubscribe.
     */
    private SFIEventListener<SFThrowableEvent> m_throwableHandler = new SFIEventListener<SFThrowableEvent>() {  
        @Override public void onEvent(SFThrowableEvent ev) {
            onThrowableEvent(ev);                   
        }};
        
    /**
     * Created during field initialisation, before onCreate, and bound to this activity; it owns
     * the progress dialog, warning dialog builder and last error code for this instance only.
     */
    private final SFBaseDelegate m_delegate = new SFBaseDelegate(this);
    

    protected SFBaseActivity() {
        super();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Runs before super.onCreate because requestWindowFeature inside initWindow has to happen
    	// before any content is added to the window.
    	initWindow();
        super.onCreate(savedInstanceState);
        sLogger.debug("OnCreated() called in ABaseActivity by " + this.getClass() + " object.");
        // The delegate turns on StrictMode logging and initialises BranetecUtils with the
        // application context.
        m_delegate.onCreate(savedInstanceState);
        SFUiUtils.hideStrick();
        //disable up button
        enableUp(false);
        
    }

    /**
     * Needs the window to have an action bar, since getActionBar returns null without one;
     * onCreate passes false, so subclasses that want the Up arrow call this with true.
     */
    protected void enableUp(boolean v)
    {
    	ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(v);
    }
    
    /**
     * Same action bar requirement as enableUp.
     */
    protected void hideActionBar()
    {
    	ActionBar actionBar = getActionBar();
        actionBar.hide();
    }
    
    @Override
    protected void onPause() {
        // Unsubscribing before super.onPause mirrors onResume, so an error raised while another
        // screen is in front does not open a dialog on this paused one.
        SFEventManager.unsubscribe(this, SFThrowableEvent.class, m_throwableHandler);
        super.onPause();
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Subscribing after super.onResume means errors are handled only once the activity is
        // fully resumed.
        SFEventManager.subscribe(this, SFThrowableEvent.class, m_throwableHandler);
        m_delegate.onResume();
        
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
        // The delegate dismisses and discards any progress dialog before the activity stops, so no
        // dialog window outlives the visible activity.
        m_delegate.onStop();
        super.onStop();
    }
    
    

    /**
     * Section of methods which delegate to the Delegate for their implementation.
     */
    protected void onThrowableEvent(SFThrowableEvent ev) {
        // The delegate hides the progress dialog, reports the throwable, classifies it and shows
        // one of three error dialogs.
        m_delegate.onThrowableEvent(ev);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // The delegate builds dialogs only for its own ids 100, 200 and 300 and returns null for
        // others, which then fall through to the framework default.
        Dialog ret = m_delegate.onCreateDialog(id, bundle);
        
        if (ret == null) {
            ret = super.onCreateDialog(id, bundle);
        }
        
        return ret;
    }    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The delegate returns true in every case, so super.onPrepareDialog is not reached through
        // this path.
        if (!m_delegate.onPrepareDialog(id, dialog)) {
            super.onPrepareDialog(id, dialog);
        }
    }
    
    /**
     * Cancelable spinner; the delegate reuses one ProgressDialog until hideProgressDialog drops
     * it.
     */
    protected final void showProgressDialog(String title, String msg) {
        m_delegate.showProgressDialog(title, msg);
    }
    
    /**
     * Same as showProgressDialog but back press cannot dismiss it; callers must call
     * hideProgressDialog.
     */
    protected final void showProgressDialogNonCancelable(String title, String msg) {
        m_delegate.showProgressDialogNonCancelable(title, msg);
    }
    
    protected final void hideProgressDialog() {
        m_delegate.hideProgressDialog();
    }    
    
    /**
     * Returns null before the first show or after hideProgressDialog.
     */
    protected ProgressDialog getProgressDialog()
    {
    	return m_delegate.getProgressDialog();
    }
    
    /**
     * Single-button warning that only dismisses itself; the activity stays open.
     */
    protected final void showWarningDialog(String title, String msg) {
    	//TODO add suitable icon to warning dialog
    	m_delegate.showWarningDialog(title, msg);
    }
    
    /**
     * Sets the result that the caller receives as its resultCode, then finishes; the data intent
     * may be null.
     */
    protected void setErrorResult(int errorCode, Intent data)
    {
    	super.setResult(errorCode, data);
    	finish();
    }
    

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    	// Only forwards to the framework; kept as a public override so callers outside subclasses
    	// can reach it.
    	super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Smallest screen side in dp, cached across the process; -1 means not measured yet. It is
     * filled only on tablets at API 11 or above and then reused by every later activity.
     */
    public static int smallestOfCurrentDeviceWidthInDp=-1;
    /**
     * Extra dp added to the window height when checking whether the window fits the screen's
     * shorter side.
     */
    public static int actionBarHeightInDp=20;
    @SuppressLint("InlinedApi")
	protected void initWindow()
    {
    	
    	//for android 3.0 and above, the action bar is shown, so the window height is padded with the action bar height
    	if(getResources().getBoolean(R.bool.isTablet)){
	    	// The action bar feature and sized floating window apply only from API 11; older
	    	// tablets skip all of this and get no orientation request.
	    	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    {
		    	// Keeps an action bar on the sized window, which enableUp and hideActionBar rely
		    	// on.
		    	this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		    	if(smallestOfCurrentDeviceWidthInDp==-1){
			    	//compute the smallest screen dimension in dp once
			    	DisplayMetrics displaymetrics = new DisplayMetrics();
			    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			    	int heightInPixelsOfCurrentDevice = displaymetrics.heightPixels;
			    	int widthInPixelsOfCurrentDevice = displaymetrics.widthPixels;
			    	int heightInDpOfCurrentDevice = SFUiUtils.pixelToDp(heightInPixelsOfCurrentDevice);
			    	int widthInDpOfCurrentDevice = SFUiUtils.pixelToDp(widthInPixelsOfCurrentDevice);
			    	
			    	
			    	// Takes the smaller of the two sides so the result does not depend on the
			    	// current rotation; for example, if the height converts to 800 dp and the
			    	// width to 1280 dp, the cache holds 800.
			    	smallestOfCurrentDeviceWidthInDp =(heightInDpOfCurrentDevice<=widthInDpOfCurrentDevice)? heightInDpOfCurrentDevice:widthInDpOfCurrentDevice;
		    	}
		    	
		    	// Fixed window size in dp taken from resources, so each screen qualifier can give
		    	// its own size.
		    	int heightInDp = getResources().getInteger(R.integer.activity_window_height_in_dp) ;
		    	int widthInDp = getResources().getInteger(R.integer.activity_window_width_in_dp) ;
		    	
		    	// For example, with a window height of 600 dp the threshold is 620 dp: a smallest
		    	// side of 600 locks portrait, while 800 lets the sensor choose, because the window
		    	// plus action bar then fits in either orientation.
		    	if(smallestOfCurrentDeviceWidthInDp<(actionBarHeightInDp+heightInDp)){
		    		//check height is more than minimum window height that will be occupied for the activity
		    		//if it is satisfying, orientation follows the sensor.
		    		//else orientation will be always potrait
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	}else{
		    		//else it is satisfied with minimum height and width that will be occupied by the activity
		    		//any orientation is possible
		    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    	}
		    	
		    	// Dims whatever is behind this smaller-than-screen window.
		    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		        
		    	
		        // Converts the dp resources to pixels for the window layout params, which take
		        // pixel values.
		        int height = SFUiUtils.dpToPixel(heightInDp);
		        int width =  SFUiUtils.dpToPixel(widthInDp);
		        WindowManager.LayoutParams params = getWindow().getAttributes();
		        
		        params.width = width;
		        params.height = height;
		        params.alpha = 1.0f;
		        // Half-strength dimming of the content behind; it takes effect because
		        // FLAG_DIM_BEHIND was set above.
		        params.dimAmount = 0.5f;
		        
		        
		        // The changed attributes take effect only when written back to the window.
		        getWindow().setAttributes(params);
		        
		    }
    	}
    	
    	//for phone set the orientation to potrait always
        if(!getResources().getBoolean(R.bool.isTablet)){
        	// Phones are locked to portrait regardless of API level.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
    }
    
    @Override
    protected void onDestroy() {
    	// Only forwards; the delegate has no destroy hook.
    	super.onDestroy();
    }
	
	/**
	 * Builds and shows a non-cancelable dialog with a custom layout and one button. show() runs
	 * before setContentView because AlertDialog fills its window when first shown, which would
	 * replace a layout set earlier. The button takes a View listener, so the dialog is not
	 * dismissed on click; the caller uses the returned dialog to dismiss it.
	 */
	protected AlertDialog showAlertDialog(int title, int message, int positive, View.OnClickListener positiveClickListener)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();// show alert dialog.
	    // Back press and touching outside do nothing; the only way out is the button listener.
	    alertDialog.setCancelable(false);
	    alertDialog.show();
	  //TODO  //figure out better way than hard-coding dialog size in dialog creation   
	alertDialog.getWindow().setContentView(R.layout.sf_dialog_custom_no_negative);
              
	    WindowManager windowManager = (WindowManager) alertDialog.getWindow().getContext().getSystemService(Context.WINDOW_SERVICE);
	    // Width of the full display in pixels; the layout is then set 100 px narrower, so a 720 px
	    // display gives a 620 px dialog.
	    int width= (windowManager.getDefaultDisplay().getWidth());
	    RelativeLayout dialogRelativeLayout = (RelativeLayout) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom);
	    dialogRelativeLayout.getLayoutParams().width = width - 100;
	    
	    TextView titleTextView = (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_title_txt);
	    titleTextView.setText(title);
	    
	    TextView messageTextView =  (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_message_txt);
	    messageTextView.setText(message);
	    
	    Button positiveButton = (Button) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_positive_txt);
	    positiveButton.setText(positive);
	    positiveButton.setOnClickListener(positiveClickListener);
	    
	    return alertDialog;
	}
	
	/**
	 * Same as the one-button version but uses the layout with a negative button and wires both
	 * listeners; neither button dismisses the dialog on its own.
	 */
	protected AlertDialog showAlertDialog(int title, int message, int negative, int positive, View.OnClickListener negativeClickListener,View.OnClickListener positiveClickListener)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();// show alert dialog.
	    alertDialog.setCancelable(false);
	    alertDialog.show();
	  //TODO  //figure out better way than hard-coding dialog size in dialog creation   
	    alertDialog.getWindow().setContentView(R.layout.sf_dialog_custom_with_negative);
              
	    WindowManager windowManager = (WindowManager) alertDialog.getWindow().getContext().getSystemService(Context.WINDOW_SERVICE);
	    int width= (windowManager.getDefaultDisplay().getWidth());
	    RelativeLayout dialogRelativeLayout = (RelativeLayout) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom);
	    dialogRelativeLayout.getLayoutParams().width = width - 100;
	    
	    TextView titleTextView = (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_title_txt);
	    titleTextView.setText(title);
	    
	    TextView messageTextView =  (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_message_txt);
	    messageTextView.setText(message);
	    
	    Button negativeButton = (Button) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_negative_txt);
	    negativeButton.setText(negative);
	    negativeButton.setOnClickListener(negativeClickListener);
	    
	    Button positiveButton = (Button) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_positive_txt);
	    positiveButton.setText(positive);
	    positiveButton.setOnClickListener(positiveClickListener);
	    
	    return alertDialog;
		
	}
	
	/**
	 * Two-button variant whose message is a ready string instead of a resource id.
	 */
	protected AlertDialog showAlertDialog(int title, String message, int negative, int positive, View.OnClickListener negativeClickListener,View.OnClickListener positiveClickListener)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();// show alert dialog.
	    alertDialog.setCancelable(false);
	    alertDialog.show();
	  //TODO  //figure out better way than hard-coding dialog size in dialog creation   
	    alertDialog.getWindow().setContentView(R.layout.sf_dialog_custom_with_negative);
              
	    WindowManager windowManager = (WindowManager) alertDialog.getWindow().getContext().getSystemService(Context.WINDOW_SERVICE);
	    int width= (windowManager.getDefaultDisplay().getWidth());
	    RelativeLayout dialogRelativeLayout = (RelativeLayout) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom);
	    dialogRelativeLayout.getLayoutParams().width = width - 100;
	    
	    TextView titleTextView = (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_title_txt);
	    titleTextView.setText(title);
	    
	    TextView messageTextView =  (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_message_txt);
	    messageTextView.setText(message);
	    
	    Button negativeButton = (Button) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_negative_txt);
	    negativeButton.setText(negative);
	    negativeButton.setOnClickListener(negativeClickListener);
	    
	    Button positiveButton = (Button) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_positive_txt);
	    positiveButton.setText(positive);
	    positiveButton.setOnClickListener(positiveClickListener);
	    
	    return alertDialog;
		
	}
	
	/**
	 * One-button variant whose message is a ready string instead of a resource id.
	 */
	protected AlertDialog showAlertDialog(int title, String message, int positive,View.OnClickListener positiveClickListener)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();// show alert dialog.
	    alertDialog.setCancelable(false);
	    alertDialog.show();
	  //TODO  //figure out better way than hard-coding dialog size in dialog creation   
	    alertDialog.getWindow().setContentView(R.layout.sf_dialog_custom_no_negative);
              
	    WindowManager windowManager = (WindowManager) alertDialog.getWindow().getContext().getSystemService(Context.WINDOW_SERVICE);
	    int width= (windowManager.getDefaultDisplay().getWidth());
	    RelativeLayout dialogRelativeLayout = (RelativeLayout) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom);
	    dialogRelativeLayout.getLayoutParams().width = width - 100;
	    
	    TextView titleTextView = (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_title_txt);
	    titleTextView.setText(title);
	    
	    TextView messageTextView =  (TextView) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_message_txt);
	    messageTextView.setText(message);
	    
	    Button positiveButton = (Button) alertDialog.getWindow().findViewById(R.id.sf_dialog_custom_positive_txt);
	    positiveButton.setText(positive);
	    positiveButton.setOnClickListener(positiveClickListener);
	    
	    return alertDialog;
	}
	
	/**
	 * Holds the manager from the most recent showNotification call, shared by all instances.
	 */
	protected static NotificationManager m_notificationManager;
	/**
	 * Posts a notification that opens the activity class cla when tapped and removes itself on
	 * tap. FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code, so
	 * the new intent replaces it. Posting again with the same notificationId replaces the earlier
	 * notification.
	 */
	protected NotificationManager showNotification(Context ctx,int iconId ,String contentTitle,String contentText ,String subText,int pendingIntentRequestCode,Class<?> cla, int notificationId)
	{
		Intent intent = new Intent(ctx, cla);
		Notification.Builder nBuilder= new Notification.Builder(ctx)
		.setSmallIcon(iconId)
		.setContentIntent(PendingIntent.getActivity(ctx,pendingIntentRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT))
		.setAutoCancel(true)
		.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setSubText(subText)
		.setWhen(System.currentTimeMillis());
			
		Notification notification=nBuilder.build();
		notification.ledARGB=Color.BLUE;
		notification.ledOffMS=0;
		// An on time of 1 ms with an off time of 0 keeps the blue LED lit steadily; the light is
		// used only because FLAG_SHOW_LIGHTS is added next.
		notification.ledOnMS=1;
		notification.flags|=Notification.FLAG_SHOW_LIGHTS;
		m_notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			
		m_notificationManager.notify(notificationId, notification);
		
		return m_notificationManager;
	}

	/**
	 * Same as the overload above without a sub text line.
	 */
	protected NotificationManager showNotification(Context ctx,int iconId, String contentTitle, String contentText ,int pendingIntentRequestCode,Class<?> cla, int notificationId)
	{
		Intent intent = new Intent(ctx, cla);
		
		Notification.Builder nBuilder= new Notification.Builder(ctx)
		.setSmallIcon(iconId)
		.setContentIntent(PendingIntent.getActivity(ctx,pendingIntentRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT))
		.setAutoCancel(true)
		.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setWhen(System.currentTimeMillis());
			
		Notification notification=nBuilder.build();
		notification.ledARGB=Color.BLUE;
		notification.ledOffMS=0;
		notification.ledOnMS=1;
		notification.flags|=Notification.FLAG_SHOW_LIGHTS;
		m_notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			
		m_notificationManager.notify(notificationId, notification);
		
		return m_notificationManager;
	}

	
	protected SFCSession getSession()
    {
    	// Defaults to restoring, so this may rebuild a session from the activity context when none
    	// is active.
    	return m_delegate.getSession(true);
    }
    
	/**
	 * With restore false, returns only an already active session, which may be null.
	 */
	protected SFCSession getSession(boolean restore) {
		return m_delegate.getSession(restore);
	}
	
	/**
	 * Public static slot for the analytics implementation, shared process-wide and not assigned
	 * anywhere in this class.
	 */
	public static SFIAnalytics ANALYTICS_INSTANCE;

}
