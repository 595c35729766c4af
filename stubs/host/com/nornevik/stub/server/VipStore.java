/*
 * Part of the cloud server stand-in (see NornevikServer): the VIP pay center under
 * /interface/paycenter/ (viplist.php, payinfo.php, ipay_android.php, iquery.php) in the shapes the
 * app's legacy client parses ({"ret":"true"|"false","res":{...}}, texts in Base64). Billing is not
 * rebuilt: orders are signed and kept, but no payment ever reaches this server, so every order
 * stays unpaid (iquery answers payStatus 1; 3 would be paid).
 */
package com.nornevik.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class VipStore {

    /** The products on sale: type id -> {description, pay unit (1 month, 2 year), fee a month}. */
    private static final Map<String, Object[]> PRODUCTS = new LinkedHashMap<String, Object[]>();
    static {
        PRODUCTS.put("1", new Object[] { "VIP", 1, 10L });
        PRODUCTS.put("2", new Object[] { "VIP (yearly)", 2, 8L });
    }

    private final NornevikServer mServer;
    private final Map<String, String> mOrders = new HashMap<String, String>(); // order no -> uid
    private KeyPair mKeys;

    VipStore(NornevikServer server) {
        mServer = server;
    }

    /** Answers a pay center request; path ends with the script's name. */
    synchronized JsonObject answer(String path, Map<String, String> q) throws GeneralSecurityException {
        NornevikServer.User u = null;
        for (NornevikServer.User each : mServer.mUsers.values()) {
            if (each.uid.equals(q.get("userid")) && each.sid != null && each.sid.equals(q.get("sid"))) {
                u = each;
            }
        }
        if (u == null) {
            return error("not signed in");
        }
        String script = path.substring(path.lastIndexOf('/') + 1);
        JsonObject res = new JsonObject();
        if (script.equals("viplist.php")) {
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Object[]> p : PRODUCTS.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("vipTypeId", p.getKey());
                o.addProperty("payUnit", (Integer) p.getValue()[1]);
                o.addProperty("monthFee", (Long) p.getValue()[2]);
                o.addProperty("introUrl", mServer.baseUrl() + "/vip.html");
                o.addProperty("vipTypeDesc", b64((String) p.getValue()[0]));
                data.add(o);
            }
            res.add("data", data);
        } else if (script.equals("iquery.php")) {
            if (!u.uid.equals(mOrders.get(q.get("outTradeNo")))) {
                return error("no such order");
            }
            res.addProperty("payStatus", 1);
        } else {
            Object[] product = PRODUCTS.get(q.get("vipType"));
            int months = parseMonths(q.get("payMonth"));
            if (product == null || months <= 0) {
                return error("no such product");
            }
            long fen = (Long) product[2] * months; // fees are in fen; Alipay's order is in yuan
            String fee = String.format("%d.%02d", fen / 100, fen % 100);
            if (script.equals("payinfo.php")) {
                res.addProperty("expireDate", System.currentTimeMillis() / 1000 + months * 30L * 86400);
                res.addProperty("openType", "1"); // a new membership: nobody here has paid one
                res.addProperty("total_fee", String.valueOf(fen));
                res.addProperty("payInfoDesc", b64(months + " x " + product[0]));
            } else if (script.equals("ipay_android.php")) {
                String no = String.valueOf(System.currentTimeMillis()) + mOrders.size();
                mOrders.put(no, u.uid);
                res.addProperty("partner", "nornevik");
                res.addProperty("seller", "pay@nornevik.example");
                res.addProperty("out_trade_no", no);
                res.addProperty("subject", b64((String) product[0]));
                res.addProperty("body", b64(months + " x " + product[0] + " for " + u.name));
                res.addProperty("total_fee", fee);
                res.addProperty("notify_url", mServer.baseUrl() + "/interface/paycenter/notify.php");
                res.addProperty("sign_type", "RSA");
                res.addProperty("sign", sign("out_trade_no=\"" + no + "\"&total_fee=\"" + fee + "\""));
            } else {
                return error("unknown request");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", "true");
        o.add("res", res);
        return o;
    }

    private static int parseMonths(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Signs an order with this server's own RSA key (SHA1withRSA, as the pay client expects). */
    private String sign(String text) throws GeneralSecurityException {
        if (mKeys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            mKeys = g.generateKeyPair();
        }
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(mKeys.getPrivate());
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    /** An error carrying a message: errorcode "000000". */
    private static JsonObject error(String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("errorcode", "000000");
        res.addProperty("errormsg", b64(msg));
        JsonObject o = new JsonObject();
        o.addProperty("ret", "false");
        o.add("res", res);
        return o;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
