/*
 * Gathers the static calls the host app and the SDK screens use around a print session. Each async
 * method hands its work to SFTaskService as a NETWORK task, or runs account binding on a plain
 * thread. Results come back only as events published through SFEventManager, so callers must
 * listen for them. The host binding is written to SFUiUtils preferences on the calling thread
 * before any task is queued. saveToFile and readFromFile keep a sign-in email per account in a
 * file named from the same MD5 key. The guest-checkout flag is process-wide static state.
 */
package com.branetec.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.auth.SFAppCredentials;
import com.branetec.auth.SFISession;
import com.branetec.internal.api.SFGrantPromoResource;
import com.branetec.internal.api.SFOrderResource;
import com.branetec.internal.api.SFPromotionResource;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFAccountManager;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.event.SFAccountBindEvent;
import com.branetec.internal.event.SFAccountPromotionEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFOrderDetailEvent;
import com.branetec.internal.event.SFSessionChangedEvent;
import com.branetec.internal.event.SFUserLogoutAndLoginGuestEvent;
import com.branetec.internal.exception.SFSDKException;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.ui.SFForgotPasswordActivity;
import com.branetec.ui.SFNewPasswordActivity;
import com.branetec.ui.SFOrderConfirmActivity;
import com.branetec.ui.SFRegisterActivity;
import com.branetec.ui.SFTermsConditionsActivity;
import com.branetec.util.SFEnvKeyInfo;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.SFUserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point of the print SDK for the host app and the SDK's own screens: session
 * start and logout, promotions, order history and detail, binding to the host account, and the
 * intents of the account and checkout screens. The async calls run on SFTaskService and answer
 * with events through SFEventManager.
 */
public class BranetecCheckout {

    private static final SFLogger sLogger = SFLogger.getInstance(BranetecCheckout.class.getName());

    /** Intent extra holding the projects to check out, as JSON strings. */
    public static final String EXTRA_PROJECT_LIST = "project_list";
    /**
     * File names are this prefix plus the MD5 of an account oid; saveToFile and readFromFile must
     * build them the same way.
     */
    private static final String EMAIL_FILE_PREFIX = "sf_login_email_";

    /**
     * Held only in memory: it starts false in every process and is not persisted here.
     */
    private static boolean s_guestCheckoutEnabled;
    /**
     * A compile-time constant, so isIgnoreDeliverySelect always returns false.
     */
    private static final boolean IGNORE_DELIVERY_SELECT = false;

    private BranetecCheckout() {
    }

    /**
     * Opens the session of the environment envKey: the last signed-in user's session when the
     * host account is bound to one (userData's account oid), else a guest session for the
     * device. Posts SFSessionChangedEvent with the session (null when it could not be opened).
     */
    public static void asyncInitSession(final Context ctx, final Map<String, SFEnvKeyInfo> envKeyInfos,
            final String envKey, final SFUserData userData, final String cobrand) {
        // An unknown key still publishes a session event, carrying null, so listeners waiting for
        // a session always get an answer.
        SFEnvKeyInfo info = envKeyInfos.get(envKey);
        if (info == null) {
            sLogger.error("No environment named " + envKey);
            SFEventManager.publish(ctx, new SFSessionChangedEvent(null));
            return;
        }
        // The locale is fixed to Chinese language and China country, whatever the device locale
        // is.
        final SFAppCredentials appCred = new SFAppCredentials(info.getKey(), info.getSecret(),
                info.getUrlEndpoint(), new Locale(Locale.CHINESE.getLanguage(), Locale.CHINA.getCountry()), cobrand);
        final String accountOid = userData.getAccountOid();
        // A null promo set becomes an empty one, so the preferences never store null.
        final Set<String> promoTypes = userData.getPromoTypes() == null ? new HashSet<String>() : userData.getPromoTypes();
        // Runs synchronously before the task is queued, so getAccountId already reflects this host
        // account when the task starts; an empty oid clears the stored key.
        SFUiUtils.setNornevikBind(ctx, TextUtils.isEmpty(accountOid) ? "" : SFUserUtil.generateMD5sum(accountOid), promoTypes);
        SFTaskService.enqueueTask(ctx, new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) throws Throwable {
                SFISession session = null;
                try {
                    // The last signed-in session is reused only when its account oid matches
                    // exactly. For example, host oid "a1" against a last session of "a2" falls
                    // through to a guest session.
                    if (!TextUtils.isEmpty(accountOid)) {
                        SFCSession last = SFISessionManager.getLastLoginSession(c, appCred);
                        if (last != null && accountOid.equals(last.getAccountOid())) {
                            session = last;
                        }
                    }
                    if (session == null) {
                        session = SFISessionManager.openGuestSession(c, appCred, userData);
                    }
                } catch (Throwable th) {
                    sLogger.error("Unable to open a session", th);
                }
                SFEventManager.publish(c, new SFSessionChangedEvent(session));
            }
        }, SFTaskService.Type.NETWORK);
    }

    /**
     * Closes the session, forgets the host binding and opens a guest session in its place,
     * posted as SFUserLogoutAndLoginGuestEvent.
     */
    public static void asyncLogout(final SFCSession session) {
        // A null session returns without publishing anything.
        if (session == null) {
            return;
        }
        final Context ctx = session.getContext();
        // The binding and its promo types are cleared at once on the calling thread, before the
        // network work runs.
        SFUiUtils.setNornevikBind(ctx, "", new HashSet<String>());
        SFTaskService.enqueueTask(ctx, new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) throws Throwable {
                // If close or the guest open throws, no event is published; the throwable goes to
                // the task service.
                session.close();
                // Only the device id carries over to the guest; the rest of the closed session's
                // user data is dropped.
                SFUserData guestData = new SFUserData();
                if (session.getUserData() != null) {
                    guestData.setDeviceId(session.getUserData().getDeviceId());
                }
                SFISession guest = SFISessionManager.openGuestSession(c, session.getAppCredentials(), guestData);
                SFEventManager.publish(c, new SFUserLogoutAndLoginGuestEvent(guest));
            }
        }, SFTaskService.Type.NETWORK);
    }

    /** Posts SFAccountPromotionEvent with the account's promotions as the server sends them. */
    public static void asyncGetAccountPromotion(final SFCSession session) {
        if (session == null) {
            return;
        }
        SFTaskService.enqueueTask(session.getContext(), new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) throws Throwable {
                JSONObject promotions = null;
                try {
                    promotions = SFPromotionResource.getAccountPromotion(session);
                } finally {
                    // Posted in finally, so a failed request still publishes, with null
                    // promotions, while the exception itself still propagates to the task service.
                    SFEventManager.publish(c, new SFAccountPromotionEvent(promotions));
                }
            }
        }, SFTaskService.Type.NETWORK);
    }

    /** Grants the promo types to the account; answers with SFGrantPromoEvent. */
    public static void asyncGrantPromotion(SFCSession session, Set<String> promoTypes) {
        if (session == null || promoTypes == null) {
            return;
        }
        // The set is copied into a list for SFAccountManager; the list's order is the set's
        // iteration order.
        SFAccountManager.asyncGrantAccountPromo(session, new ArrayList<String>(promoTypes));
    }

    public static void asyncGrantAccountPromo(SFCSession session, List<String> promos) {
        if (session == null || promos == null) {
            return;
        }
        SFAccountManager.asyncGrantAccountPromo(session, promos);
    }

    /** Grants the promo types of the session's user data on the calling thread. */
    public static void syncGrantPromotion(SFCSession session) throws SFException {
        // A missing session, user data or promo set is a silent no-op, not an error.
        if (session == null || session.getUserData() == null || session.getUserData().getPromoTypes() == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // The request body is {"promotions": [...]}, with one array entry per promo type.
            body.put("promotions", new JSONArray(session.getUserData().getPromoTypes()));
            SFGrantPromoResource.put(session, body);
        } catch (Throwable th) {
            // Every failure, JSON or network alike, surfaces under the same INVALID_PROMOTION_TYPE
            // code, with the cause kept.
            throw new SFException(SFErrorCodes.INVALID_PROMOTION_TYPE.getErrorCode(), th.getMessage(), th);
        }
    }

    public static void asyncGetAvailablePromotion(SFCSession session) {
        SFAccountManager.asyncGetAvailablePromo(session);
    }

    /** Order history between two dates; answers with SFOrderHistoryEvent. */
    public static void asyncGetOrderHist(SFCSession session, String startDate, String endDate) {
        SFOrderManager.asyncGetOrderHistory(session, startDate, endDate);
    }

    /** Fetches one order; answers with SFOrderDetailEvent. */
    public static void asyncGetOrderDatail(final SFCSession session, final String orderId) {
        SFTaskService.enqueueTask(session.getContext(), new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) throws Throwable {
                // If the fetch throws, the detail event is not published.
                PublisherOrder order = SFOrderResource.get(session, orderId);
                SFEventManager.publish(c, new SFOrderDetailEvent(order));
            }
        }, SFTaskService.Type.NETWORK);
    }

    /**
     * Asks the host to bind its account to accountOid. The host may block until its own server
     * answers, so this runs on its own thread; SFAccountBindEvent carries the host's code.
     */
    public static void asyncBindAccount(final Context ctx, final SFActivityCallbackBridge bridge, final String accountOid) {
        // A dedicated thread, not SFTaskService, runs the host callback, and the event is
        // published from that thread with the code the bridge returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = bridge.bindNornevikUser(accountOid);
                SFEventManager.publish(ctx, new SFAccountBindEvent(code, accountOid));
            }
        }, "sf-bind-account").start();
    }

    /**
     * The projects of the checkout intent; the extra is either a String[] or a list of strings,
     * each a project's JSON.
     */
    public static List<SFGenericProjectDetailWithImages> getGenericProjectDetailWithImages(Intent intent) throws SFSDKException {
        List<SFGenericProjectDetailWithImages> projects = new ArrayList<SFGenericProjectDetailWithImages>();
        // A null intent, missing extras, a missing extra or an extra of any other type all give an
        // empty list.
        Bundle extras = intent == null ? null : intent.getExtras();
        Object value = extras == null ? null : extras.get(EXTRA_PROJECT_LIST);
        List<String> jsons = new ArrayList<String>();
        if (value instanceof String[]) {
            for (String s : (String[]) value) {
                jsons.add(s);
            }
        } else if (value instanceof List) {
            for (Object o : (List<?>) value) {
                // String.valueOf turns a null element into the text "null", which then fails to
                // parse as a JSON object.
                jsons.add(String.valueOf(o));
            }
        }
        try {
            // Parsing stops at the first bad entry and the whole call fails, discarding projects
            // already parsed.
            for (String json : jsons) {
                projects.add(SFGenericProjectDetailWithImages.newFromJSON(new JSONObject(json)));
            }
        } catch (JSONException je) {
            throw new SFSDKException(SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(), je.getMessage(), je);
        }
        return projects;
    }

    /** Opens the confirm screen, which follows the uploads of the order; the review closes on its 2001 (request 200). */
    public static void createOrderConfirm(Activity activity, String orderJson) {
        Intent intent = new Intent(activity, SFOrderConfirmActivity.class);
        intent.putExtra("order", orderJson);
        // The result comes back to the activity under request code 200, which its onActivityResult
        // must match.
        activity.startActivityForResult(intent, 200);
    }

    public static Intent createBranetecTermIntent(Context ctx) {
        return new Intent(ctx, SFTermsConditionsActivity.class);
    }

    public static Intent createNewPwdIntent(Context ctx, String email) {
        return new Intent(ctx, SFNewPasswordActivity.class).putExtra("email", email);
    }

    public static Intent createRegisterIntent(Context ctx, SFAppCredentials appCred, boolean partnerIntent) {
        return new Intent(ctx, SFRegisterActivity.class).putExtra("appcred", appCred)
                .putExtra("partnerIntent", partnerIntent);
    }

    public static Intent createResetPwdIntent(Context ctx, SFAppCredentials appCred) {
        return new Intent(ctx, SFForgotPasswordActivity.class).putExtra("appcred", appCred);
    }

    /** Remembers the sign-in email of an account, under the key getAccountId reads back. */
    public static void saveToFile(Context ctx, String accountOid, String email) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier email for this account instead of appending to it.
            out = ctx.openFileOutput(EMAIL_FILE_PREFIX + SFUserUtil.generateMD5sum(accountOid), Context.MODE_PRIVATE);
            // Written as UTF-8, the encoding readFromFile decodes with.
            out.write(email.getBytes("UTF-8"));
        } catch (IOException e) {
            // A write failure is only logged, so the caller cannot tell that the email was not
            // saved.
            sLogger.error("Unable to save the email", e);
        } finally {
            // Close failures are ignored once the write has been attempted.
            try { if (out != null) { out.close(); } } catch (IOException e) { /* ignore */ }
        }
    }

    /** The email saved for the account key (the MD5 of its oid), or "" when none is. */
    public static String readFromFile(Context ctx, String accountKey) {
        // Takes the already hashed key, such as the value getAccountId returns, not the raw oid.
        if (TextUtils.isEmpty(accountKey)) {
            return "";
        }
        File file = new File(ctx.getFilesDir(), EMAIL_FILE_PREFIX + accountKey);
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            // One read into a buffer sized to the file; an empty file yields "".
            int n = in.read(buf);
            return n <= 0 ? "" : new String(buf, 0, n, "UTF-8");
        } catch (IOException e) {
            // Read errors fall back to "" just like a missing file, so callers cannot tell the two
            // apart.
            return "";
        } finally {
            try { if (in != null) { in.close(); } } catch (IOException e) { /* ignore */ }
        }
    }

    public static boolean isGuestCheckoutEnabled() {
        return s_guestCheckoutEnabled;
    }

    public static void setGuestCheckoutEnabled(boolean enabled) {
        s_guestCheckoutEnabled = enabled;
    }

    /** True when the host skips the delivery-select screen and opens order review directly. */
    public static boolean isIgnoreDeliverySelect() {
        return IGNORE_DELIVERY_SELECT;
    }
}
