/*
 * Shows a background screen holding only a product preview image, and at once starts the delivery
 * selection activity for a result. onCreate reads the project list from the launching intent, then
 * passes that intent's "project_list" extra on to the launched screen. While the activity is
 * resumed it listens for product-image events. The first non-null bitmap is scaled into the image
 * view, and the listener then unsubscribes itself. Whatever the launched screen returns, this
 * activity reports OK or CANCELED to its own caller and finishes.
 */
package com.branetec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.branetec.R;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFProductImageAvailableEvent;
import com.branetec.internal.exception.SFSDKException;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.util.SFLogger;
import com.branetec.util.SFProjectHelper;

import java.util.List;

public class SFTabletBackgroundActivity extends SFBaseActivity{
	
	private final static SFLogger sLogger = SFLogger.getInstance(SFTabletBackgroundActivity.class.getName());
	
	/**
	 * Request code given to startActivityForResult; onActivityResult never compares against it, so
	 * any returned result ends this activity.
	 */
	private static int REQUEST_LAUNCH = 1;
	private static int IMAGE_WIDTH = 120;
	private static int IMAGE_HEIGHT = 120;
	
	private ImageView backgroundImageView;
	
	private SFBaseDelegate m_delegate;
	
	private List<SFGenericProjectDetailWithImages> m_projects;
	private Bitmap m_productPreveiwBitmap;
	
	
	//event listener for image-available event
	private SFIEventListener<SFProductImageAvailableEvent> m_imageSourceHandler = new SFIEventListener<SFProductImageAvailableEvent>() {
		@Override
		public void onEvent(SFProductImageAvailableEvent event) {
			// Forwards to onImageReceivedEvent; the anonymous listener is kept in a field so
			// subscribe and unsubscribe get the same instance.
			onImageReceivedEvent(event);
		}
	};
	
	private void onImageReceivedEvent(SFProductImageAvailableEvent event) {
		m_productPreveiwBitmap = event.getBitmap();
		// Both the bitmap and the view are needed; a null bitmap leaves the listener subscribed,
		// so a later event can still fill the image.
		if (m_productPreveiwBitmap != null && backgroundImageView != null) {
			sLogger.debug("CTabletBackgroundActivity received image...");
			// Scales to a fixed 120 by 120 whatever the source aspect ratio, so a 400x300 preview
			// is squeezed; false turns bitmap filtering off.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(m_productPreveiwBitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false);
			backgroundImageView.setImageBitmap(scaledBitmap);
			// Stops listening once an image is shown; onStop also unsubscribes for the case where
			// no image arrived.
			SFEventManager.unsubscribe(this, SFProductImageAvailableEvent.class, m_imageSourceHandler);
		}
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_delegate = new SFBaseDelegate(this);
		
		//Hide action bar.
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		setContentView(R.layout.sf_activity_tablet_background);
		backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);  
		// init reads the project list from the same intent whose "project_list" extra
		// launchLandingScreen then forwards.
		init();
		launchLandingScreen();
		
	}
	
	private void launchLandingScreen(){
		Intent intent = new Intent(this, SFDeliverySelectActivity.class);
		Intent userIntent = getIntent();
		// With no launching intent nothing is started, and the activity stays on the background
		// screen.
		if(userIntent != null){
			if (userIntent.hasExtra("project_list")) {
				intent.putStringArrayListExtra("project_list", userIntent.getStringArrayListExtra("project_list"));
			}
			startActivityForResult(intent, REQUEST_LAUNCH);
		}
	}
	
	private void init(){
		try {
			//get the project list
			m_projects = BranetecCheckout.getGenericProjectDetailWithImages(this.getIntent());
		} catch (SFSDKException ex) {
			sLogger.error(ex.getMessage());
		}
		
		SFProjectHelper.getProjectQuantity(m_projects, 0);
	}
	
	@Override
	protected void onResume() {
		sLogger.debug("CTabletBackgroundActivity onResume");
		
		// Subscribing here and unsubscribing in onStop limits image delivery to the visible
		// period; a later onResume subscribes again even after an image was shown.
		SFEventManager.subscribe(this, SFProductImageAvailableEvent.class, m_imageSourceHandler);
		
		super.onResume();
	}
	@Override
	protected void onPause() {
		sLogger.debug("CTabletBackgroundActivity onPause");
		
	    super.onPause();
	}
	
	@Override
	protected void onStop() {
		sLogger.debug("CTabletBackgroundActivity onStop");
		
		SFEventManager.unsubscribe(this, SFProductImageAvailableEvent.class, m_imageSourceHandler);
        super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		sLogger.debug("CTabletBackgroundActivity onActivityResult()");
		// Any other code, including RESULT_CANCELED from back navigation, is reported to the
		// caller as cancelled.
		if (resultCode == RESULT_OK) {
			sLogger.debug("resultCode == RESULT_OK");
			setResult(RESULT_OK);
			finish();
		}
		else {
			sLogger.debug("unable to place order");
			setResult(RESULT_CANCELED);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
