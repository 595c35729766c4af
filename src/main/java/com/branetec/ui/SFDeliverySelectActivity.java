/*
 * Runs the delivery-selection step of a checkout flow. onCreate reads the projects, guest flag and
 * partner id from the launching intent, restores any order saved earlier, and shows the first
 * project's description. When there are projects, it subscribes to order-saved and image-available
 * events and, unless an order was restored, starts creating the projects and order asynchronously;
 * the saved order then triggers a preview image download, and the image event displays it. The
 * mail button opens the order review screen for a result, and onActivityResult maps that result
 * onto this activity's own result. The order and projects are kept across configuration changes as
 * JSON strings in the saved-state bundle.
 */
package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.checkout.SFUserData;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.datamodel.SFAppMrchManager;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.event.SFProductImageAvailableEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFSDKException;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.reporting.SFAnalyticsFactory;
import com.branetec.internal.reporting.SFAnalyticsUtil;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFProjectHelper;
import com.branetec.util.BranetecUtils;
import com.branetec.view.SFUserPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where user selects delivery option.
 * 
 */
public class SFDeliverySelectActivity extends SFBaseActivity {
    /**
     * Logger instance.
     */
    private static final SFLogger sLogger = SFLogger.getInstance(SFDeliverySelectActivity.class
            .getName());

    /**
     * Guest checkout option, false by default. It is read from the "is_guest_checkout" extra of the
     * intent that launches this activity and passed on to BranetecCheckout.
     * 
     */
    private static boolean m_guestCheckoutEnabled = false;

    /**
     * Comes from the order-saved event, from saved state, or from a result intent; while null, a
     * review launch sends isOrderStarted instead of an order.
     */
    private PublisherOrder m_order;
    /**
     * Built once in onCreate and reused for every review launch, so extras put on it earlier, such
     * as isOrderCreateFailed from onThrowableEvent, stay on it for later launches.
     */
    private Intent m_orderReviewIntent;

    private TextView m_tvProductDescription;
    private ImageView m_ivProductPreviewImage;

    private Context m_ctx;
    private Activity m_activity;

    /**
     * Set only from a result intent's shippingAddressEntry extra; when set, it takes precedence
     * over the launching intent's shipping_address extra on the next review launch.
     */
    private String m_shippingAddress;

    /**
     * Read from the launching intent and passed unchanged to the review screen.
     */
    private String m_partnerId;
    /**
     * Kept in saved state so that a later order-saved event does not download the preview again.
     */
    private Bitmap m_productPreveiwBitmap;

    private AlertDialog m_alertDialog;
    /**
     * Read from the launching intent in onCreate and left null if reading throws; only the first
     * element drives the description and the preview image.
     */
    private List<SFGenericProjectDetailWithImages> m_projects;

    /**
     * Kept across configuration changes under the accountPromoDetail key.
     */
    private Serializable m_accountPromo;
    /**
     * Localized description of the first project's merchandise, set by getProductDescription and
     * saved under mrchInfo.
     */
    protected String m_productDescriptionDisplay;
    private SFUserPopupWindow m_popupWindow = null;

    /**
     * Button click listener for mailing to me button.
     */
    private View.OnClickListener m_mailToMeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sLogger.debug("****************The click event of mailing to me*****************");
            // Analytics failures are logged and swallowed, so the click always goes on to launch
            // the review screen.
            try {
                if (ANALYTICS_INSTANCE != null) {
                   ANALYTICS_INSTANCE
                           .reportDeliveryOptionSelectedEvent("MailForMe");
                }
            } catch (Exception exception) {
                sLogger.warn(exception.toString(), exception);
            }
            launchOrderReveiwActivity();
        }
    };

    /**
     * Event listener that handles "order saved" event.
     */
    private SFIEventListener<SFOrderSavedEvent> m_orderSavedEventListener = new SFIEventListener<SFOrderSavedEvent>() {
        @Override
        public void onEvent(SFOrderSavedEvent event) {
            // Closes the order-creation progress dialog from onCreate before onOrderUpdate may
            // open a new one for the image download.
            hideProgressDialog();
            sLogger.debug("****************The event of saving the order*****************");
            onOrderUpdate(event);
        }
    };

    /**
     * Event listener that handles "product image available" event.
     */
    private SFIEventListener<SFProductImageAvailableEvent> m_imageReceivedEventListener = new SFIEventListener<SFProductImageAvailableEvent>() {
        @Override
        public void onEvent(SFProductImageAvailableEvent event) {
            // Closes the image-download progress dialog opened in onOrderUpdate.
            hideProgressDialog();
            sLogger.debug("****************The event of receiving the images*****************");
            onImageReceived(event);
        }
    };
    
    /**
     * Button click listener for close dialog button.
     */
    private View.OnClickListener m_closeDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Serves as the positive button of the error dialogs: it dismisses the dialog if it is
            // showing, then finishes with RESULT_CANCELED for the caller.
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mrchInfo", m_productDescriptionDisplay);
        outState.putStringArray("projects", this.convertProjects());
        outState.putParcelable("imageBitmap", m_productPreveiwBitmap);
        // pass account promo detail
        outState.putSerializable("accountPromoDetail", m_accountPromo);
        if (m_order != null) {
            try {
                // The order is stored only when present and serializable, so onCreate restores it
                // only when the order key exists.
                outState.putString("order", m_order.toJSON().toString());
            } catch (JSONException exception) {
                sLogger.debug("failed to save order: " + exception);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so values restored here arrive after onCreate has
        // already decided whether to create an order; the order itself is restored in onCreate
        // instead.
        convertToGenericProject(savedInstanceState.getStringArray("projects"));
        m_productDescriptionDisplay = savedInstanceState.getString("mrchInfo");
        // A restored bitmap makes onOrderUpdate skip another image download.
        m_productPreveiwBitmap = (Bitmap) savedInstanceState
                .getParcelable("imageBitmap");
        m_accountPromo = savedInstanceState
                .getSerializable("accountPromoDetail");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_activity_delivery_select);

        // Both refer to this activity and are kept as fields for use inside the listeners and
        // event subscriptions.
        m_activity = this;
        m_ctx = this;

        SFActivityUtils.displayHomeAsUp(m_activity);

        SFActivityListApplication.getInstance().addActivity(m_activity);

        // launchOrderReveiwActivity and onThrowableEvent add extras to this same instance.
        m_orderReviewIntent = new Intent(m_ctx, SFOrderReviewActivity.class);

        // An order saved in onSaveInstanceState is parsed back; on bad JSON m_order stays null and
        // a new order is created below.
        if (savedInstanceState != null && savedInstanceState.getString("order") != null) {
            try {
                m_order = PublisherOrder.newFromJSON(new JSONObject(savedInstanceState
                        .getString("order")));
            } catch (JSONException exception) {
                sLogger.debug("failed to restore order: " + exception);
            }
        }

        try {
            // If reading the projects fails, m_projects stays null and the else branch below shows
            // the project-creation error dialog.
            m_projects = BranetecCheckout.getGenericProjectDetailWithImages(getIntent());
        } catch (SFSDKException exception) {
            sLogger.error(exception.getMessage());
        }

        // The field is static, so the value from the most recent launch is shared by all
        // instances; it is also copied to the checkout class.
        m_guestCheckoutEnabled = getIntent().getBooleanExtra(
                "is_guest_checkout", false);
        BranetecCheckout.setGuestCheckoutEnabled(m_guestCheckoutEnabled);

        m_partnerId = getIntent().getStringExtra("partnerId");

        m_ivProductPreviewImage = (ImageView) findViewById(R.id.sf_iv_delivery_select_product_preview);
        m_tvProductDescription = (TextView) findViewById(R.id.sf_tv_delivery_select_product_info);
        // Runs before the project check below; getProductDescription returns early when there are
        // no projects.
        getProductDescription();

        Button m_btnMailToMe = (Button) findViewById(R.id.sf_btn_delivery_select_mail);
        m_btnMailToMe.setOnClickListener(m_mailToMeClickListener);
        
        // track sets the analytics instance used by the click listener, onThrowableEvent and
        // onDestroy.
        track();

        if (m_projects != null && !m_projects.isEmpty()) {
            // Listeners are registered only when there are projects to order, and onDestroy removes
            // them.
            SFEventManager.subscribe(m_ctx, SFOrderSavedEvent.class, m_orderSavedEventListener);
            SFEventManager.subscribe(m_ctx, SFProductImageAvailableEvent.class,
                    m_imageReceivedEventListener);
            // Without a restored order, a non-cancelable progress dialog is shown and order
            // creation starts asynchronously with a null address; the order-saved listener closes
            // the dialog.
            if (m_order == null) {
                showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),
                        getString(R.string.sf_progress_crate_order));
                PublisherOrderAddress publisherOrderAddress = null;
                SFOrderManager.asyncCreateProjectAndOrder(getSession(), m_projects,
                        publisherOrderAddress);
            }

            // Calls getProductDescription again when the call above left the description null.
            if (m_productDescriptionDisplay == null) {
                getProductDescription();
            }
        } else {
            // With no projects there is nothing to order; the dialog's button finishes the
            // activity with RESULT_CANCELED.
            m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title,
                    R.string.sf_delivery_select_not_create_project,
                    R.string.sf_alert_dialog_button_positive, m_closeDialogClickListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes even when onCreate did not subscribe because there were no projects.
        SFEventManager.unsubscribe(m_ctx, SFOrderSavedEvent.class, m_orderSavedEventListener);
        SFEventManager.unsubscribe(m_ctx, SFProductImageAvailableEvent.class,
                m_imageReceivedEventListener);
        if (ANALYTICS_INSTANCE != null) {
            // Pending analytics events are flushed before the screen is destroyed.
            ANALYTICS_INSTANCE.flush();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.debug("onActivityResult - requestCode: " + requestCode + "|resultCode:"
                + resultCode);

        // RESULT_OK or 2001 from any request, 2111 from request 211, and 2101 from request 210
        // (the review launch) all end in RESULT_OK; setResult does not finish, so this screen
        // stays open. For example, result 2101 with request 211 falls through to the else branch.
        if ((resultCode == Activity.RESULT_OK) || (resultCode == 2001)) {
            setResult(RESULT_OK);
        } else if (requestCode == 211
                && resultCode == 2111) {
            sLogger.debug("From Login Activity.");
            setResult(RESULT_OK);
        } else if (requestCode == 210
                && resultCode == 2101) {
            sLogger.debug("From Order Review Activity.");
            setResult(RESULT_OK);
        } else {
            // For any other result, the shipping address and order sent back are kept so the next
            // review launch reuses them, and the result becomes 2101.
            if (data != null) {
                if (data.hasExtra("shippingAddressEntry")) {
                    m_shippingAddress = data.getStringExtra("shippingAddressEntry");
                }
                if (data.hasExtra("order")) {
                    try {
                        m_order = PublisherOrder.newFromJSON(new JSONObject(data
                                .getStringExtra("order")));
                    } catch (JSONException exception) {
                        sLogger.debug("failed to parse order: " + exception);
                    }
                }
            } 

            hideProgressDialog();
            sLogger.debug("unable to place order");
            setResult(2101);
        }
    }

    private void launchOrderReveiwActivity() {
        Intent partnerIntent = getIntent();
        try {
            // A shipping address returned by an earlier review takes precedence over the launching
            // intent's shipping_address, and only one of the two is added per launch; extras from
            // earlier launches remain on the reused intent.
            if (m_shippingAddress != null) {
                m_orderReviewIntent.putExtra("shippingAddressEntry", m_shippingAddress);
            } else if(partnerIntent.hasExtra("shipping_address")){
                m_orderReviewIntent.putExtra("shipping_address",
                        partnerIntent.getSerializableExtra("shipping_address"));
            }

            // With no saved order yet, the review screen is told that the order is still being
            // started instead of receiving one.
            if (m_order != null) {
                m_orderReviewIntent.putExtra("order", m_order.toJSON().toString());
            } else {
                m_orderReviewIntent.putExtra("isOrderStarted", true);
            }

            m_orderReviewIntent.putExtra("project_list", convertProjects());
            m_orderReviewIntent.putExtra("partnerId", m_partnerId);
            // onActivityResult matches request code 210 together with result 2101.
            startActivityForResult(m_orderReviewIntent, 210);
  
            
        } catch (JSONException exception) {
            // Only order serialization throws JSONException here; in that case an error dialog
            // replaces the launch and closes the screen when confirmed.
            sLogger.error("unable to start order review activity, reason: " + exception.getMessage());
            m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title,
                    R.string.sf_delivery_select_no_data,
                    R.string.sf_alert_dialog_button_positive, m_closeDialogClickListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) finishes with result 2121 instead of using the
        // default back handling; repeated key events go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(2121);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Get product description.
     */
    private void getProductDescription() {
        // Without projects, the text view keeps whatever text the layout gives it.
        if (m_projects == null || m_projects.isEmpty()) {
            return;
        }

        // Quantity and merchandise id come from the first project only; for example, a quantity of
        // 3 gives a bold 3 followed by a space and the localized description, rendered as HTML.
        int quantity = SFProjectHelper.getProjectQuantity(m_projects, 0);
        String productQuantityDisplay = "<b>" + quantity + "</b>";
        long mrchId = m_projects.get(0).getGenericProjectDetail().getLeadingMrchId();

        String localizedDesc = SFAppMrchManager.getMrchDesc(getSession(), mrchId, quantity);

        // extract current description (localized or not)
        m_productDescriptionDisplay = localizedDesc;

        m_tvProductDescription.setText(Html.fromHtml(productQuantityDisplay + " "
                + localizedDesc));
    }

    /**
     * Convert list of projects to string array to store into private variable for survive changing
     * orientation.
     * 
     * @return the projects as JSON strings
     */
    private String[] convertProjects() {
        // Returns an empty array rather than null, so the bundle and the project_list extra always
        // receive an array.
        if (m_projects == null) {
            return new String[0];
        }
        String[] prj = new String[m_projects.size()];

        int i = 0;
        // Each project is stored as its JSON text, in list order.
        for (SFGenericProjectDetailWithImages aProject : m_projects) {
            try {
                prj[i++] = aProject.toJSON().toString();
            } catch (JSONException exception) {
                sLogger.debug(" was not able to save projects, reason: " + exception.getMessage());
            }
        }
        return prj;
    }

    /**
     * After orientation change rebuild list projects to create Orders.
     * 
     * @return the rebuilt projects
     */
    private List<SFGenericProjectDetailWithImages> convertToGenericProject(
            String[] projectsStringArray) {

        List<SFGenericProjectDetailWithImages> projects = new ArrayList<SFGenericProjectDetailWithImages>();

        try {
            projects = new ArrayList<SFGenericProjectDetailWithImages>();
            // A null array yields an empty list; if an entry fails to parse, the loop stops and
            // the projects parsed so far are returned.
            if (projectsStringArray != null) {
                for (String s : projectsStringArray) {
                    JSONObject job;
                    job = new JSONObject(s);

                    SFGenericProjectDetailWithImages projectWithImages = SFGenericProjectDetailWithImages
                            .newFromJSON(job);

                    projects.add(projectWithImages);
                }
                return projects;
            }
        } catch (JSONException exception) {
            sLogger.debug(" was not able to retrieve projects, reason: " + exception.getMessage());
        }
        return projects;

    }

    /**
     * Method retrieves preview image and delivers it to our event listeners.
     */
    private void getPreviewImage() {
        int width, height;
        Drawable placeholder = m_ivProductPreviewImage.getDrawable();

        // The request size follows the layout's placeholder drawable; getIntrinsicWidth and
        // getIntrinsicHeight return -1 when it has no intrinsic size, and 120 is used instead, so
        // such a placeholder yields a 120 x 120 request.
        if (placeholder.getIntrinsicWidth() != -1) {
            width = placeholder.getIntrinsicWidth();
        } else {
            width = 120;
        }
        if (placeholder.getIntrinsicHeight() != -1) {
            height = placeholder.getIntrinsicHeight();
        } else {
            height = 120;
        }
        
        sLogger.debug("preview width: " + width + " X preview height: " + height);
        
        // The image arrives as a product-image event handled by onImageReceived; only the first
        // project's image is requested.
        SFOrderManager.asyncGetProductImage(this, m_projects.get(0).getProductImageUri(), width,
                height);

    }

    @Override
    protected void onThrowableEvent(SFThrowableEvent ev) {
    	// The throwable is first reported to analytics as a failed-start event; errors while
    	// reporting are only logged.
    	if (ANALYTICS_INSTANCE != null) {
    		try {
    			JSONObject props = SFAnalyticsUtil.getSDKStartFailedProps(ev.getThrowable());
    			ANALYTICS_INSTANCE.reportApplicationLaunchedEvent(props);
    		} catch (Exception exception) {
    			sLogger.warn(exception.toString(), exception);
    		}
    	}
    	
        // REST errors whose text contains unknown_error mark the review intent with
        // isOrderCreateFailed and show a dialog; other REST errors show nothing and are not passed
        // on, while every non-REST throwable goes to the superclass.
        if (ev.getThrowable() instanceof SFServerRestErrorException) {
            SFServerRestErrorException ex = (SFServerRestErrorException) ev.getThrowable();
            if (ex.getError().contains("unknown_error")) {
                m_orderReviewIntent.putExtra("isOrderCreateFailed", true);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.sf_error_dialog_message4error_20)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel finishes with RESULT_CANCELED only when no order exists
                                // yet; with an order, the screen stays open.
                                if (m_order == null) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                        }).show();

            }
        } else {
            super.onThrowableEvent(ev);
        }
    }
    
    /**
     * User tracking method that utilize Mixpanel class
     * to transfer user data to server.
     */
    private void track() {
        // create analytics instance
        ANALYTICS_INSTANCE = SFAnalyticsFactory.getAnalyticsInstance(this.getApplicationContext(),
                "MixPanel");
        // Super properties are registered first, then the launch event is reported; an exception
        // in either is logged, and the identity step below still runs.
        if (ANALYTICS_INSTANCE != null) {
        	try {
        		// register super properties
        		ANALYTICS_INSTANCE.registerSuperProperties(SFAnalyticsFactory.getSuperProperties(getSession()));
    			
    			// track "app launch" event
    			ANALYTICS_INSTANCE.reportApplicationLaunchedEvent(SFAnalyticsUtil.getSDKStartSuccessProps());
        	} catch (Exception exception) {
				sLogger.warn(exception.toString(), exception);
			}
            
            // set user identity (if user is logged in)
            if (getSession().isUser()) {
            	// For a logged-in session, the account id and contact fields become the analytics
            	// identity; missing user data, or fields the helper reports as empty, turn into
            	// empty strings for the names, email and phone.
            	String accountOid = getSession().getAccountOid();
            
            	SFUserData userData = getSession().getUserData();
            	String fName = "";
            	String lName = "";
            	String email = "";
            	String phoneNumber = "";
            	if (userData != null) {
            		fName = (BranetecUtils.isEmpty(userData.getFirstName())) ? "" : userData.getFirstName();
            		lName = (BranetecUtils.isEmpty(userData.getLastName())) ? "" : userData.getLastName();
            		email = (BranetecUtils.isEmpty(userData.getEmailAddress())) ? "" : userData.getEmailAddress(); 
            		phoneNumber = (BranetecUtils.isEmpty(userData.getPhoneNumber())) ? "" : userData.getPhoneNumber();
            	}
            	
            	ANALYTICS_INSTANCE.setUserIdentity(accountOid, email, fName, lName, phoneNumber);
            }
        }
    }

    /**
     * When order is saved, trigger rendering process for the product preview image.
     * 
     * @param event the order saved event
     */
    private void onOrderUpdate(SFOrderSavedEvent event) {
        // The order is replaced only when the event carries a save result; a null event still
        // leads to the image step.
        if ((event != null) && (event.getSaveOrderResult() != null)) {
            m_order = event.getSaveOrderResult().getOrder();
        }

        // only download the preview image if none is available yet
        if (m_productPreveiwBitmap == null) {
            // The progress dialog stays up until the image-available listener closes it.
            showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),
                    getString(R.string.sf_progress_image_download));
            getPreviewImage();
        }
    }

    private void onImageReceived(SFProductImageAvailableEvent event) {

        if (event != null) {
            // A null bitmap in the event still replaces the stored one, but the view keeps its
            // previous image.
            m_productPreveiwBitmap = event.getBitmap();

            if (m_productPreveiwBitmap != null) {
                m_ivProductPreviewImage.setImageBitmap(m_productPreveiwBitmap);
            }
        }
    }

}
