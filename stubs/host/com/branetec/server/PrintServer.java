/*
 * Stand-in for the print shop's REST server (OAuth token service and the "rest" resources the
 * com.branetec SDK calls), which cannot be had. A small working replacement on
 * com.sun.net.httpserver, bound to 127.0.0.1: accounts, guest registration, tokens, promotions
 * and grants, the print product, projects and photo uploads, orders priced from their photos and
 * shipping option, forgotten passwords, and an address book. Every environment endpoint
 * http://127.0.0.1:<port>/<env> is served the same way. Robolectric-side only.
 */
package com.branetec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintServer implements HttpHandler {

    private static final long PROMO_VALID_MS = 30L * 24 * 60 * 60 * 1000;
    private static final int PROMO_QUANTITY = 5;

    /** One print-shop account. */
    static class Account {
        String oid, email, password, firstName, lastName, phone, tempPassword;
        final List<JSONObject> promotions = new ArrayList<JSONObject>();
        final List<JSONObject> orders = new ArrayList<JSONObject>();
        final List<JSONObject> people = new ArrayList<JSONObject>(); // address book (Person entries)
    }

    private final HttpServer mServer;
    private final Map<String, Account> mAccountsByEmail = new HashMap<String, Account>();
    private final Map<String, String> mAccessTokens = new HashMap<String, String>(); // token -> email ("" = client)
    private final Map<String, String> mRefreshTokens = new HashMap<String, String>();
    private final AtomicLong mIds = new AtomicLong(1000);
    private final Map<Long, JSONObject> mProjects = new HashMap<Long, JSONObject>();
    /** The one product on sale: 4x6 prints (its project spec ships in raw/sf_spec_1000). */
    public static final long PRINT_MRCH_ID = 1000;
    /** Price of one print, in fen. */
    private final int mPrintPrice = 100;
    /** The promotions sessions may grant: {event, promotion id, description}. */
    private final List<String[]> mSitePromotions = new ArrayList<String[]>();
    /** The product's shipping options (mrchShippingOption), their price tiers in fen. */
    private final List<JSONObject> mShippingOptions = new ArrayList<JSONObject>();

    public PrintServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mSitePromotions.add(new String[] { "sdk_launch", "1001", "sdk_launch" });
        addShippingOption("COD", "Cash on delivery", 1000);
        addShippingOption("UFC", "Standard", 1000);
    }

    /** Adds a shipping option of the print product costing price fen an order, whatever its size. */
    public synchronized void addShippingOption(String code, String description, int price) {
        try {
            mShippingOptions.add(new JSONObject().put("typeName", "mrchShippingOption").put("shippingCode", code)
                    .put("description", description).put("shippingPrices", new JSONObject()
                            .put("typeName", "tagValueFlatTierPrice").put("priceTier", new JSONArray()
                                    .put(new JSONObject().put("typeName", "priceTier").put("isAdditional", false)
                                            .put("price", price).put("low", 1).put("high", -1).put("units", 1)))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The endpoint of environment env, as the app's environment arrays name it. */
    public String endpoint(String env) {
        return "http://127.0.0.1:" + getPort() + "/" + env;
    }

    /** Adds a registered (non-guest) account. */
    public synchronized String addAccount(String email, String password, String firstName, String lastName) {
        Account a = new Account();
        a.oid = String.valueOf(mIds.incrementAndGet());
        a.email = email;
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        mAccountsByEmail.put(email, a);
        return a.oid;
    }

    public synchronized List<JSONObject> ordersOf(String email) {
        Account a = mAccountsByEmail.get(email);
        return a == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(a.orders);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String env = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String rest = slash < 0 ? "" : path.substring(slash);
            String body = read(ex.getRequestBody());
            synchronized (this) {
                if (rest.equals("/services/access_token/v2")) {
                    token(ex, env, formDecode(body));
                } else if (rest.startsWith("/rest/")) {
                    resource(ex, env, ex.getRequestMethod(), rest.substring("/rest".length()), body);
                } else if (rest.startsWith("/promotionSite/key/")) {
                    // the promotions an app key's sessions may grant (XML, read by SFAccountPromotion)
                    StringBuilder xml = new StringBuilder("<promotions><app>");
                    for (String[] p : mSitePromotions) {
                        xml.append("<event><name>").append(p[0]).append("</name><promotion><id>").append(p[1])
                                .append("</id><description>").append(p[2]).append("</description></promotion></event>");
                    }
                    send(ex, 200, xml.append("</app></promotions>").toString());
                } else if (rest.startsWith("/upload/")) {
                    upload(ex, rest.substring("/upload".length()), body);
                } else {
                    send(ex, 404, error("not_found", path));
                }
            }
        } catch (JSONException e) {
            send(ex, 400, "{\"errorid\":\"1\",\"error\":\"bad_request\",\"error_description\":\"" + e.getMessage() + "\"}");
        }
    }

    private void token(HttpExchange ex, String env, Map<String, String> form) throws IOException, JSONException {
        if (isEmpty(form.get("client_id")) || isEmpty(form.get("client_secret"))) {
            send(ex, 401, error("invalid_client", "client id and secret are required"));
            return;
        }
        String grant = form.get("grant_type");
        String email;
        if ("client_credentials".equals(grant)) {
            email = "";
        } else if ("password".equals(grant)) {
            Account a = mAccountsByEmail.get(form.get("username"));
            if (a == null || !a.password.equals(form.get("password"))) {
                JSONObject err = new JSONObject().put("error_code", "INVALID_LOGIN_CREDENTIALS")
                        .put("error_description", a == null ? "acct doesn't exist" : "password does not match");
                send(ex, 401, err.toString());
                return;
            }
            email = a.email;
        } else if ("refresh_token".equals(grant) && mRefreshTokens.containsKey(form.get("refresh_token"))) {
            email = mRefreshTokens.get(form.get("refresh_token"));
        } else {
            send(ex, 400, error("unsupported_grant_type", String.valueOf(grant)));
            return;
        }
        String[] tokens = issue(email);
        Account a = mAccountsByEmail.get(email);
        JSONObject out = new JSONObject().put("access_token", tokens[0]).put("refresh_token", tokens[1])
                .put("expires_in", "3600").put("rest_end_point", endpoint(env) + "/rest")
                .put("upload_end_point", endpoint(env) + "/upload").put("userid", email)
                .put("namespace_userid", a == null ? "" : a.oid);
        send(ex, 200, out.toString());
    }

    private String[] issue(String email) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        mAccessTokens.put(access, email);
        mRefreshTokens.put(refresh, email);
        return new String[] { access, refresh };
    }

    private void resource(HttpExchange ex, String env, String method, String res, String body)
            throws IOException, JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("OAuth ") ? auth.substring(6).trim() : null;
        if (token == null || !mAccessTokens.containsKey(token)) {
            send(ex, 401, new JSONObject().put("errorCode", "invalid_token").put("statusCode", 401).toString());
            return;
        }
        Account me = mAccountsByEmail.get(mAccessTokens.get(token));
        if (res.equals("/registrationrestricted") && "PUT".equals(method)) {
            register(ex, env, new JSONObject(body));
        } else if (res.equals("/forgotPassword") && "PUT".equals(method)) {
            // the temporary password for the account's email address is printed here (no mail leaves); the answer tells whether there was one
            Account a = mAccountsByEmail.get(new JSONObject(body).optString("email"));
            if (a != null) {
                a.tempPassword = UUID.randomUUID().toString().substring(0, 8);
                System.out.println("PrintServer: temporary password for " + a.email + ": " + a.tempPassword);
            }
            send(ex, 200, new JSONObject().put("forgotPassword", new JSONObject().put("typeName", "forgotPassword")
                    .put("email", new JSONObject(body).optString("email")).put("responseCode", a != null)).toString());
        } else if (res.equals("/resetPassword") && "PUT".equals(method)) {
            JSONObject req = new JSONObject(body);
            Account a = mAccountsByEmail.get(req.optString("email"));
            if (a == null || a.tempPassword == null || !a.tempPassword.equals(req.optString("tempPassword"))) {
                send(ex, 400, error("invalid_login_credentials", "temporary password does not match"));
                return;
            }
            a.password = req.optString("password");
            a.tempPassword = null;
            String[] tokens = issue(a.email);
            send(ex, 200, new JSONObject().put("typeName", "resetPasswordResponse").put("status", "SUCCESS")
                    .put("userId", a.email).put("oAuth2AccessToken", tokens[0]).put("oAuth2RefreshToken", tokens[1]).toString());
        } else if (me == null) {
            send(ex, 403, error("forbidden", "needs a user token"));
        } else if (res.equals("/account") && "GET".equals(method)) {
            send(ex, 200, new JSONObject().put("typeName", "accountType").put("oid", me.oid)
                    .put("firstname", me.firstName).put("lastname", me.lastName).put("phone", me.phone).toString());
        } else if (res.equals("/accountPromotion") && "GET".equals(method)) {
            JSONObject list = new JSONObject().put("typeName", "accountPromotionList")
                    .put("accountPromotion", new JSONArray(me.promotions));
            send(ex, 200, new JSONObject().put("entry", list).toString());
        } else if (res.equals("/grantPromotion") && "PUT".equals(method)) {
            send(ex, 200, grant(me, new JSONObject(body).optJSONArray("promotions")).toString());
        } else if (res.startsWith("/orderHist")) {
            JSONArray orders = new JSONArray();
            for (JSONObject o : me.orders) {
                if ("BROWSING".equals(o.optString("status"))) {
                    continue; // a cart not yet placed
                }
                String invoiceDate = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH)
                        .format(new Date(Long.parseLong(o.getString("invoiceDate"))));
                orders.put(new JSONObject().put("orderId", o.getString("orderId"))
                        .put("displayOrderId", o.getString("orderId"))
                        .put("orderDescription", o.optString("description", "Prints"))
                        .put("orderStatus", o.optString("status")).put("currencyCode", "CNY")
                        .put("formattedCurrency", String.format(Locale.US, "\u00a5%.2f", o.optDouble("total", 0)))
                        .put("invoiceDate", invoiceDate));
            }
            send(ex, 200, new JSONObject().put("entry", new JSONObject().put("orders", orders)).toString());
        } else if (res.equals("/appMrchInfo")) {
            send(ex, 200, new JSONObject().put("appMrchInfo", new JSONObject().put("typeName", "appMrchInfoType")
                    .put("appName", "nornevik").put("status", "ACT").put("mrchInfo", new JSONArray()
                            .put(new JSONObject().put("mrchId", PRINT_MRCH_ID).put("mrchDescription", "4x6 prints")
                                    .put("productTypeCode", "PRINT").put("mrchCategory", "PRINTS")
                                    .put("mrchShortDescription", "4x6").put("fulfillmentChannels", new JSONArray().put("MAIL"))))).toString());
        } else if (res.startsWith("/shippingOptions")) {
            send(ex, 200, new JSONObject().put("shippingOptions", new JSONObject().put("typeName", "shippingOptions")
                    .put("locale", "zh_CN").put("currencyCode", "CNY").put("shippingMrchIds", new JSONArray()
                            .put(new JSONObject().put("typeName", "shippingMrch").put("mrchId", PRINT_MRCH_ID)
                                    .put("mrchIdShippingOptions", new JSONArray(mShippingOptions))))).toString());
        } else if (res.startsWith("/project/") && "POST".equals(method)) {
            JSONObject project = new JSONObject(body);
            project.put("projectId", mIds.incrementAndGet());
            project.put("quantity", project.optInt("quantity", 1));
            mProjects.put(project.getLong("projectId"), project);
            send(ex, 200, new JSONObject().put("project", project).toString());
        } else if (res.startsWith("/order")) {
            order(ex, me, method, res, body);
        } else if (res.equals("/people/@me/@friends")) {
            // the account's address book: nothing in the SDK saves to it, so it holds no Person yet
            send(ex, 200, new JSONObject().put("entry", new JSONArray(me.people)).toString());
        } else {
            send(ex, 404, error("not_found", res));
        }
    }

    /** A photo of a project's surface; the project remembers how many it has received. */
    private void upload(HttpExchange ex, String res, String body) throws IOException, JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("OAuth ") ? auth.substring(6).trim() : null;
        String[] parts = res.split("/"); // /project/@me/@self/<id>/surfaceCategory/<c>/surface/<n>/...
        JSONObject project = parts.length > 4 ? mProjects.get(Long.valueOf(parts[4])) : null;
        if (token == null || !mAccessTokens.containsKey(token) || project == null || body.length() == 0) {
            send(ex, 400, error("upload_error", "bad upload " + res));
            return;
        }
        try { // a photo takes about a second to reach the remote print shop: the app's confirm screen is up by then
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        project.put("uploadedImages", project.optInt("uploadedImages") + 1);
        send(ex, 200, new JSONObject().put("userPhotoImage", new JSONObject().put("typeName", "userPhotoImage")
                .put("pictId", String.valueOf(mIds.incrementAndGet())).put("layoutId", "full")).toString());
    }

    private void register(HttpExchange ex, String env, JSONObject req) throws IOException, JSONException {
        String email = req.optString("email");
        if (isEmpty(email) || isEmpty(req.optString("password"))) {
            send(ex, 400, error("invalid_registration", "email and password are required"));
            return;
        }
        if (mAccountsByEmail.containsKey(email)) {
            send(ex, 409, error("acct_exists", "account already exists"));
            return;
        }
        addAccount(email, req.optString("password"), req.optString("firstName"), req.optString("lastName"));
        String[] tokens = issue(email);
        send(ex, 200, new JSONObject().put("typeName", "loginRegisterRestrictedResponse")
                .put("userId", email).put("oAuth2AccessToken", tokens[0]).put("oAuth2RefreshToken", tokens[1])
                .put("openSocialEndPoint2", endpoint(env) + "/rest")
                .put("uploadEndPoint2", endpoint(env) + "/upload").toString());
    }

    /** Grants each promo type once per account; answers with the promotions added. */
    private JSONObject grant(Account me, JSONArray codes) throws JSONException {
        JSONArray granted = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            String code = codes.getString(i);
            boolean had = false;
            for (JSONObject p : me.promotions) {
                had |= code.equals(p.optString("couponCode"));
            }
            long oid = mIds.incrementAndGet();
            if (!had) {
                me.promotions.add(new JSONObject().put("typeName", "accountPromotion")
                        .put("promotionOid", String.valueOf(oid)).put("promotionName", code)
                        .put("mrchDescription", "4x6 prints").put("discountMrchDescription", "4x6 prints")
                        .put("cobrandName", "nornevik")
                        .put("couponCode", code).put("isActive", "Y").put("grantedDate", String.valueOf(now))
                        .put("grantedQuantity", String.valueOf(PROMO_QUANTITY))
                        .put("remainingQuantity", String.valueOf(PROMO_QUANTITY))
                        .put("expireDate", String.valueOf(now + PROMO_VALID_MS)));
            }
            granted.put(new JSONObject().put("promotionOid", String.valueOf(oid)).put("description", code)
                    .put("isAdded", !had).put("expiryDate", String.valueOf(now + PROMO_VALID_MS)));
        }
        return new JSONObject().put("typeName", "grantPromotionType").put("promotion", granted);
    }

    /** POST creates an order, PUT updates one (status CONFIRMED places it), GET reads one. */
    private void order(HttpExchange ex, Account me, String method, String res, String body)
            throws IOException, JSONException {
        String[] parts = res.split("/");
        String oid = parts.length > 0 ? parts[parts.length - 1] : "";
        JSONObject found = null;
        for (JSONObject o : me.orders) {
            if (o.getString("orderId").equals(oid)) {
                found = o;
            }
        }
        if ("POST".equals(method)) {
            JSONObject o = new JSONObject(body);
            o.put("orderId", String.valueOf(mIds.incrementAndGet()));
            o.put("accountOrderId", o.getString("orderId")); // the number the user is shown
            o.put("status", o.optString("status", "PRECONFIRMED"));
            o.put("invoiceDate", String.valueOf(System.currentTimeMillis()));
            me.orders.add(price(o, me));
            send(ex, 200, new JSONObject().put("order", o).toString());
        } else if (found == null) {
            send(ex, 404, error("order_not_found", oid));
        } else if ("PUT".equals(method)) {
            JSONObject update = new JSONObject(body);
            if (!isEmpty(update.optString("couponCode")) && promotion(me, update.optString("couponCode")) == null) {
                send(ex, 400, error("invalid_coupon", "no promotion of the account has the code " + update.optString("couponCode")));
                return;
            }
            boolean placing = "CONFIRMED".equals(update.optString("status")) && !"CONFIRMED".equals(found.optString("status"));
            for (java.util.Iterator<String> it = update.keys(); it.hasNext();) {
                String k = it.next();
                if (!"orderId".equals(k)) {
                    found.put(k, update.get(k));
                }
            }
            price(found, me);
            JSONObject promo = promotion(me, found.optString("couponCode"));
            JSONArray items = found.optJSONArray("lineItems");
            for (int i = 0; placing && promo != null && items != null && i < items.length(); i++) {
                if ("DISCOUNT".equals(items.getJSONObject(i).optString("type"))) { // placing uses up the prints given free
                    promo.put("remainingQuantity", String.valueOf(promo.getInt("remainingQuantity") - items.getJSONObject(i).getInt("quantity")));
                }
            }
            send(ex, 200, new JSONObject().put("order", found).toString());
        } else {
            send(ex, 200, new JSONObject().put("order", found).toString());
        }
    }

    /** The account's active, unexpired promotion with prints left whose coupon code is code, or null. */
    private static JSONObject promotion(Account me, String code) throws JSONException {
        for (JSONObject p : me.promotions) {
            if (!isEmpty(code) && code.equals(p.optString("couponCode")) && "Y".equals(p.optString("isActive"))
                    && p.getInt("remainingQuantity") > 0 && Long.parseLong(p.getString("expireDate")) > System.currentTimeMillis()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Prices an order: a line is its project's photos (one print each) times its quantity, each
     * print at the print price (the line's item price); shipping is the tier of the order's shipping option for all its prints.
     * The promotion of the order's coupon code gives up to its remaining quantity of prints free (a DISCOUNT line).
     */
    private JSONObject price(JSONObject o, Account me) throws JSONException {
        JSONArray items = o.optJSONArray("lineItems");
        for (int i = items == null ? -1 : items.length() - 1; i >= 0; i--) {
            if ("DISCOUNT".equals(items.getJSONObject(i).optString("type"))) {
                items.remove(i); // priced again below
            }
        }
        int prints = 0;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject project = mProjects.get(item.optLong("projectId"));
            JSONArray categories = project == null ? null : project.optJSONArray("surfaceCategories");
            int photos = 0;
            for (int c = 0; categories != null && c < categories.length(); c++) {
                photos += categories.getJSONObject(c).optJSONArray("surfaces").length();
            }
            prints += photos * item.optInt("quantity", 1);
            if (!item.has("itemId")) {
                item.put("itemId", mIds.incrementAndGet());
            }
            item.put("type", "ITEM_PRICE").put("description", "4x6 prints").put("itemPrice", mPrintPrice / 100.0);
        }
        int shipping = 0;
        for (JSONObject option : mShippingOptions) {
            if (prints > 0 && option.getString("shippingCode").equals(o.optString("shippingOption"))) {
                JSONArray tiers = option.getJSONObject("shippingPrices").getJSONArray("priceTier");
                for (int t = 0; t < tiers.length(); t++) {
                    JSONObject tier = tiers.getJSONObject(t);
                    if (prints >= tier.getInt("low") && (tier.getInt("high") == -1 || prints <= tier.getInt("high"))) {
                        shipping = tier.getInt("price");
                        break;
                    }
                }
            }
        }
        JSONObject promo = promotion(me, o.optString("couponCode"));
        int free = promo == null ? 0 : Math.min(prints, promo.getInt("remainingQuantity"));
        if (free > 0) {
            items.put(new JSONObject().put("type", "DISCOUNT").put("description", promo.getString("promotionName"))
                    .put("quantity", free).put("itemPrice", mPrintPrice / 100.0));
        }
        return o.put("subtotal", prints * mPrintPrice / 100.0).put("shipping", shipping / 100.0).put("tax", 0)
                .put("total", (prints * mPrintPrice - free * mPrintPrice + shipping) / 100.0);
    }

    private static String error(String error, String description) {
        try {
            return new JSONObject().put("errorid", "1").put("error", error).put("error_description", description).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static Map<String, String> formDecode(String body) throws IOException {
        Map<String, String> out = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
