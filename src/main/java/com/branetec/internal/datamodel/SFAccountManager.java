/*
 * Runs account, password, shipping, payment, order-transfer, media and promotion requests for the
 * SDK, mostly in the background. Each async method wraps its work in an SFITask queued on
 * SFTaskService. The task later runs with a Context and SFDatabase, calls a resource class with an
 * SFCSession, and publishes what comes back as an event through SFEventManager. The password
 * methods open a background client session from app credentials, while the others use the session
 * they are given. The transfer methods also read and update the local order table inside the same
 * task.
 */
package com.branetec.internal.datamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branetec.R;
import com.branetec.android.generated.bean.AccountType;
import com.branetec.android.generated.bean.ExprAccountRequest;
import com.branetec.android.generated.bean.ForgotPassword;
import com.branetec.android.generated.bean.GrantPromotionType;
import com.branetec.android.generated.bean.MediaItem;
import com.branetec.android.generated.bean.PaymentType;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.android.generated.bean.ResetPasswordRequest;
import com.branetec.android.generated.bean.ResetPasswordResponse;
import com.branetec.android.generated.bean.ShippingType;
import com.branetec.android.generated.bean.TransferRequestType;
import com.branetec.android.generated.bean.TransferResponseType;
import com.branetec.auth.SFAppCredentials;
import com.branetec.internal.api.SFAccountResource;
import com.branetec.internal.api.SFExprAccountResource;
import com.branetec.internal.api.SFForgotPasswordResource;
import com.branetec.internal.api.SFGrantPromoResource;
import com.branetec.internal.api.SFMediaItemResource;
import com.branetec.internal.api.SFPaymentResource;
import com.branetec.internal.api.SFResetPasswordResource;
import com.branetec.internal.api.SFShippingResource;
import com.branetec.internal.api.SFTeamLifeSiteResource;
import com.branetec.internal.api.SFTransferResource;
import com.branetec.internal.core.data.SFPromoDetail;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.event.SFAccountInfoUpdatedEvent;
import com.branetec.internal.event.SFAccountPromotionAvailableEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFForgotPasswordEvent;
import com.branetec.internal.event.SFGrantPromoEvent;
import com.branetec.internal.event.SFMediaItemEvent;
import com.branetec.internal.event.SFOrderTransferredEvent;
import com.branetec.internal.event.SFPaymentTypeEvent;
import com.branetec.internal.event.SFResetPasswordEvent;
import com.branetec.internal.event.SFShippingTypeEvent;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the logger is the only field, so calls share no mutable state of
 * their own.
 */
public class SFAccountManager {
	private static final SFLogger sLogger = SFLogger.getInstance(SFAccountManager.class.getName());
	
	/**
	 * Needs no user session, so it works for someone who cannot sign in; the task is queued with
	 * the application context rather than the caller's Context.
	 */
	public static void asyncForgotPassword(final Context ctx,
			final SFAppCredentials appCred, final String emailAddr) {
		SFTaskService.enqueueTask(ctx.getApplicationContext(), new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				// The client session is opened inside the task, so each run gets its own session
				// from appCred.
				SFCSession session = SFISessionManager.openBackgroundClientSession(c, appCred);
				ForgotPassword forgetPassword = SFForgotPasswordResource
						.forgetPassword(session, emailAddr);
				SFEventManager.publish(c, new SFForgotPasswordEvent(
						forgetPassword));
			}
		}, SFTaskService.Type.NETWORK);
	}

	/**
	 * Unlike asyncForgotPassword, this queues the task with the Context exactly as passed in.
	 */
	public static void asyncResetPassword(final Context ctx,  
			final SFAppCredentials appCred, final String email,
			final String tempPass, final String newPass) {
		
		SFTaskService.enqueueTask(ctx, new SFITask() {
			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable{// TODO: handle exceptions, esp. no result
				SFCSession session = SFISessionManager.openBackgroundClientSession(ctx, appCred);
				// The same newPass fills both password and confirmPassword, so callers supply the
				// new password once.
				ResetPasswordRequest request = new ResetPasswordRequest()
				.setEmail(email).setTempPassword(tempPass)
				.setPassword(newPass).setConfirmPassword(newPass);
				ResetPasswordResponse resp = SFResetPasswordResource.put(session, request);
				SFEventManager.publish(ctx, new SFResetPasswordEvent(resp));
			}
		}, SFTaskService.Type.NETWORK);
	}

	/**
	 * Reads the shipping details for the session's own account; unlike the update path there is no
	 * registered-user check, and the task is queued as TRANSIENT rather than NETWORK.
	 */
	public static void asyncGetShippingAddrDetails(final SFCSession session) {
		SFTaskService.enqueueTask(session.getContext(),new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb)  {
				ShippingType shippingDetails = SFShippingResource.get(session,
						session.getAccountOid());
				SFEventManager.publish(c, new SFShippingTypeEvent(
						shippingDetails));
			}
		}, SFTaskService.Type.TRANSIENT);

	}

	public static void asyncUpdateShippingAddress(final SFCSession session,
			final ShippingType shippingType) {
		
		SFTaskService.enqueueTask(session.getContext(),new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				// The check runs inside the task, so a non-user session fails when the task
				// executes, not when it is queued, and no event is published.
				ensureUserSessionOrThrow(session);
				ShippingType updatedShippingDetails = SFShippingResource.put(
						session, shippingType, session.getAccountOid());
				SFEventManager.publish(c, new SFShippingTypeEvent(
						updatedShippingDetails));
			}
		}, SFTaskService.Type.NETWORK);
	}
	
	/**
	 * Publishes the PaymentType returned by getPaymentDetails, so the same user-session check
	 * applies here.
	 */
	public static void asyncGetPaymentDetails(final SFCSession session) {
		SFTaskService.enqueueTask(session.getContext(),new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				PaymentType paymentType = getPaymentDetails(session);
				SFEventManager.publish(c, new SFPaymentTypeEvent(paymentType));
			}
		}, SFTaskService.Type.NETWORK);
	}
	
	/**
	 * Synchronous: the check and the resource call run on the calling thread, and a non-user
	 * session gets an SFSDKRuntimeException.
	 */
	public static PaymentType getPaymentDetails(final SFCSession session) {
		ensureUserSessionOrThrow(session);
		return SFPaymentResource.get(session, session.getAccountOid());
	}

	
	/**
	 * Read-modify-write: it fetches the current account, changes only the phone, and puts the
	 * whole object back, so every other field is sent as it was read.
	 */
	public static void asyncUpdatePhoneNumber(final SFCSession session, final String phone) {
		SFTaskService.enqueueTask(session.getContext(), new SFITask() {
			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable{// TODO: handle exceptions, esp. no result
				AccountType at = SFAccountResource.get(session);
				at.setPhone(phone);
				at = updateAccount(session, at);
				// The event carries the account returned by the put, not the locally edited copy.
				SFEventManager.publish(ctx, new SFAccountInfoUpdatedEvent(at));
			}
		}, SFTaskService.Type.NETWORK);
	}
	
	/**
	 * Synchronous thin wrapper; the caller gets whatever SFAccountResource.put returns.
	 */
	public static AccountType updateAccount(final SFCSession session, AccountType acctType){
		return SFAccountResource.put(session, acctType);
	}

	public static void asyncUpdatePaymentDetails(final SFCSession session,
			final PaymentType paymentDetails) {
		SFTaskService.enqueueTask(session.getContext(),new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
			
				// Same registered-user rule as the shipping update, enforced at task run time.
				ensureUserSessionOrThrow(session);
				PaymentType updatedPaymentType = SFPaymentResource.put(session,
						paymentDetails, session.getAccountOid());
				SFEventManager.publish(c, new SFPaymentTypeEvent(
						updatedPaymentType));
			}
		}, SFTaskService.Type.NETWORK);
	}

	/**
	 * The email is sent as the identity of the request.
	 */
	public static void asyncUpdateGuestDetails(final SFCSession session, final String fName, final String emailId) {
		SFTaskService.enqueueTask(session.getContext(),new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				ExprAccountRequest req = new ExprAccountRequest();
				req.setIdentity(emailId);
				req.setFirstName(fName);
				// Any failure is only logged at debug level and swallowed, and no event is
				// published on success or failure, so callers get no completion signal.
				try{
				SFExprAccountResource.put(session,req);
				} catch (Exception e) {
					sLogger.debug("Error occurred while updating the guestDetails.", e);
				}
			}
		}, SFTaskService.Type.NETWORK);
	}

	
	public static void asyncTransferOrder(final SFCSession newSession, final SFCSession oldSession,
			final String sourceOrderId) {
		
		// Logged on the caller's thread before queuing; the transfer itself runs later on the
		// task.
		sLogger.debug("Transfering order " + sourceOrderId + " from session "
				+ oldSession + " to " + newSession);
		
		SFTaskService.enqueueTask(newSession.getContext(), new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				
				SQLiteDatabase db = cdb.getDatabase();
				// The local order is looked up first, so an unknown sourceOrderId throws before
				// any network request is made.
				SFOrder orig = SFOrderManager.findByOrderId(db, sourceOrderId);
				if(orig == null) {
					throw new IllegalArgumentException("No such source order: " + sourceOrderId);
				}
				
				TransferRequestType reqtype = new TransferRequestType();
				reqtype.setSourceOrderId(sourceOrderId);
				// The request goes out under newSession but carries oldSession's access token for
				// the source side.
				reqtype.setSourceToken(oldSession.getAccessToken());

				TransferResponseType response = SFTransferResource.put(newSession,
						reqtype);
				PublisherOrder targetOrder = response.getTargetOrder();
				sLogger.debug("Order transferred, from source " + sourceOrderId + " to target " + targetOrder.getOrderId());
				
				// The local row found above, identified by its row id, is updated with the target
				// order returned by the server.
				SFOrderManager.updateOrderAfterTransfer(db, newSession, oldSession, orig.getRowId(),
						targetOrder);

				// The event carries both the original source id and the new target order, so
				// listeners can map one to the other.
				SFEventManager.publish(c, new SFOrderTransferredEvent(sourceOrderId, targetOrder));
			}
		}, SFTaskService.Type.NETWORK);
	}
	
	/**
	 * Same flow as asyncTransferOrder, but it keeps the raw JSON response so it can read the
	 * target order's signature field.
	 */
	public static void asyncTransferOrder2(final SFCSession newSession, final SFCSession oldSession,
			final String sourceOrderId) {
		
		sLogger.debug("Transfering order " + sourceOrderId + " from session "
				+ oldSession + " to " + newSession);
		
		SFTaskService.enqueueTask(newSession.getContext(), new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				
				SQLiteDatabase db = cdb.getDatabase();
				SFOrder orig = SFOrderManager.findByOrderId(db, sourceOrderId);
				if(orig == null) {
					throw new IllegalArgumentException("No such source order: " + sourceOrderId);
				}
				
				TransferRequestType reqtype = new TransferRequestType();
				reqtype.setSourceOrderId(sourceOrderId);
				reqtype.setSourceToken(oldSession.getAccessToken());

				// put2 returns the raw JSON; it is converted to the typed response here, and jo
				// stays in scope for the signature lookup below.
				JSONObject jo = SFTransferResource.put2(newSession,	reqtype);
				TransferResponseType response = SFTransferResource.asTransferResponseType(jo);
				PublisherOrder targetOrder = response.getTargetOrder();
				sLogger.debug("Order transferred, from source " + sourceOrderId + " to target " + targetOrder.getOrderId());
				
				// the target order's signature is kept as the card holder name of its first payment info
				String signature = jo.optJSONObject("entry").optJSONObject("targetOrder").optString("signature");
				List<PublisherOrderPaymentInfo> popis = targetOrder.getPaymentInfoList();
				// With a null or empty payment info list the signature is not stored anywhere.
				if(popis != null && !popis.isEmpty()) {
					popis.get(0).setCardHolderName(signature);
				}
				SFOrderManager.updateOrderAfterTransfer(db, newSession, oldSession, orig.getRowId(),
						targetOrder);

				SFEventManager.publish(c, new SFOrderTransferredEvent(sourceOrderId, targetOrder));
			}
		}, SFTaskService.Type.NETWORK);

	}
	
	public static void asyncGetAlbumMediaItems(final SFCSession session, final String albumId) {
		SFTaskService.enqueueTask(session.getContext(),  new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase db) throws Exception {
				// Calls the synchronous getAlbumMediaItems from the task thread and publishes the
				// list unchanged.
				List<MediaItem> items = getAlbumMediaItems(session, albumId);
				SFEventManager.publish(c, new SFMediaItemEvent(items));
			}
		},  SFTaskService.Type.NETWORK);
	}
	
	public static void asyncGrantAccountPromo(final SFCSession session,  final List<String> promos) {
		SFTaskService.enqueueTask(session.getContext(), new SFITask() {
			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
				JSONObject jobj = new JSONObject();
				JSONArray jarr = new JSONArray();
			
				
				// Null entries are skipped; for example, ["A", null, "B"] yields
				// {"promotions":["A","B"]}, and an empty list still sends an empty array.
				for(int i=0; i<promos.size(); i++ ){
					if(promos.get(i) != null )
						jarr.put(promos.get(i));	
				}
				jobj.put("promotions", jarr);
				
				GrantPromotionType grantPromoResponse = SFGrantPromoResource.put(session, jobj);
				SFEventManager.publish(ctx, new SFGrantPromoEvent(grantPromoResponse));
			}
		}, SFTaskService.Type.NETWORK);
	}
	
	public static List<MediaItem> getAlbumMediaItems(final SFCSession session, final String albumId){
		return SFMediaItemResource.get(session, albumId);
	}
	
	/**
	 * Used by the shipping update and both payment methods; sessions whose isUser() is false cause
	 * an SFSDKRuntimeException.
	 */
	private static void ensureUserSessionOrThrow(final SFCSession session) {
		sLogger.debug("Validating session: " + session.getId());
		if (!session.isUser()) {
			throw new SFSDKRuntimeException("Illegal attempt to update shipping address for non-registered user.");
		}
	}
	
	public static void asyncGetAvailablePromo(final SFCSession session) {
		SFTaskService.enqueueTask(session.getContext(), new SFITask() {
			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable { // TODO: handle exceptions, esp. no result
                    
				// If the context, session or endpoint is null, nothing is requested and no event
				// is published.
				if(ctx != null && session != null && session.getApiEndpoint() != null) {
					// QA endpoints use the debug promotion URL
					String promotionUrl = session.getApiEndpoint().contains("qa.branetec.com") || 
							session.getApiEndpoint().contains("sf-qa") ? ctx.getString(R.string.sf_promotion_url_debug) : ctx.getString(R.string.sf_promotion_url_product);
					// The app key is appended as a path segment, for example a base of "B" and key
					// "k" gives "B/key/k".
					promotionUrl += "/key/" + session.getAppCredentials().getAppKey();

					SFPromoDetail promotionDetail = SFTeamLifeSiteResource.get(session, new URL(promotionUrl));
					SFEventManager.publish(ctx, new SFAccountPromotionAvailableEvent(promotionDetail));
				}
			}
		}, SFTaskService.Type.NETWORK);
	}

	
}
