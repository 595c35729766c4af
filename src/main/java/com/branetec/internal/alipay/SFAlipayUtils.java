/*
 * Provides helpers around Alipay payments: signing and verifying strings with SHA1withRSA,
 * building the order-info string, starting a payment on a background thread that reports back
 * through a Handler, and parsing the returned result string into a small map. Static state is
 * limited to the logger and errorCodeMap, which getAlipayResult rebuilds on every call.
 */
package com.branetec.internal.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.android.app.sdk.AliPay;
import com.branetec.R;
import com.branetec.util.SFLogger;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SFAlipayUtils {

    private static final SFLogger sLogger =
            SFLogger.getInstance(SFAlipayUtils.class.getName());

    /**
     * This charset is used for the bytes that are signed and verified, and it is also the value
     * sent as _input_charset.
     */
    public static final String ENCODING_DAFAULT = "UTF-8";
    /**
     * Used as Message.what for the payment result that alipay posts.
     */
    public static final int RQF_PAY = 1;
    public static final int RQF_LOGIN = 2;

    /**
     * '&' splits the inner result body and ';' splits the outer callback string; both are passed
     * to String.split as regular expressions, where neither character has a special meaning.
     */
    private static final String SPLIT_01 = "&";
    private static final String SPLIT_SEMICOLON = ";";

    private static final String SERVICE_ALIPAY_NATIVE = "mobile.securitypay.pay";
    private static final String SIGN_METHOD = "RSA";
    private static final String PAYMENT_TYPE_ALIPAY_NATIVE = "1";
    /**
     * signByRsa and doCheck share this algorithm, so signing and verification match.
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    // IT-B PAY Time
    private static final String IT_B_PAY_ALIPAY_NATIVE = "1m";
    private static final String ALIPAY_RESULT = "result";
    private static Map<String, String> errorCodeMap = null;

    /**
     * Decodes privateKey with Base64.decode as a PKCS#8 RSA key, signs the UTF-8 bytes of content
     * with SHA1withRSA and returns the signature Base64-encoded. Any failure, such as a malformed
     * key, is logged and gives null, so callers must check for null before using the result.
     */
    public static String signByRsa(String content, String privateKey) {
        String signResult = null;

        try {
            byte[] encodedKey = Base64.decode(privateKey);

            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(encodedKey);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature =
                    java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes(ENCODING_DAFAULT));

            byte[] signed = signature.sign();
            signResult = Base64.encode(signed);

        } catch (Exception e) {
            sLogger.error(e.getMessage());
        }

        return signResult;
    }

    /**
     * Returns at once: a new thread runs AliPay.pay with the order string and posts the result
     * string to mAlipayHandler as a Message whose what is RQF_PAY. The handler processes it on the
     * thread of its own Looper. Each call starts a separate thread, and nothing here cancels it.
     */
    public static void alipay(final Activity activity,
            final Handler mAlipayHandler, final String orderInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                AliPay aliPay = new AliPay(activity, mAlipayHandler);
                String result = aliPay.pay(orderInfo);
                sLogger.info("result:" + result);
                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mAlipayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Parses the ';'-separated callback into a map with up to three keys: resultStatus, memo (only
     * when the status matches a code in errorCodeMap) and success (only when the result body
     * contains that text). Empty or null input gives an empty map. For example,
     * resultStatus={9000};memo={};result={a="1"&success="true"} gives resultStatus 9000, the memo
     * whose resource code equals 9000 if there is one, and success "\"true\"" with its quotes
     * kept.
     */
    public static Map<String, String> getAlipayResult(String callBackResult,
            Activity activity) {
        // The map is rebuilt from resources on every call, so activity must be non-null.
        errorCodeMap = new HashMap<String, String>();
        errorCodeMap.put(activity.getString(R.string.sf_alipay_code_9000),
                activity.getString(R.string.sf_alipay_msg_9000));
        errorCodeMap.put(activity.getString(R.string.sf_alipay_code_8000),
                activity.getString(R.string.sf_alipay_msg_8000));
        errorCodeMap.put(activity.getString(R.string.sf_alipay_code_4000),
                activity.getString(R.string.sf_alipay_msg_4000));
        errorCodeMap.put(activity.getString(R.string.sf_alipay_code_6001),
                activity.getString(R.string.sf_alipay_msg_6001));
        errorCodeMap.put(activity.getString(R.string.sf_alipay_code_6002),
                activity.getString(R.string.sf_alipay_msg_6002));

        String result = "";
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(callBackResult)) {
            JSONObject jo = string2JSON(callBackResult, SPLIT_SEMICOLON);
            result = jo.optString(ALIPAY_RESULT);
            String resultStatus = jo.optString("resultStatus");
            if (!TextUtils.isEmpty(resultStatus)) {
                // Drops the first and last characters, so {9000} becomes 9000; a one-character
                // value makes substring throw, and that exception is not caught here.
                resultStatus = resultStatus.substring(1,
                        resultStatus.length() - 1);
                map.put("resultStatus", resultStatus);
                if (errorCodeMap != null && !errorCodeMap.isEmpty()) {
                    Set<String> errorCodeKeys = errorCodeMap.keySet();
                    if (errorCodeKeys != null && !errorCodeKeys.isEmpty()) {
                        // Checks every key, and a matching key puts its message; since map keys
                        // are unique, at most one memo is set.
                        for (String errorCodeKey : errorCodeKeys) {
                            if (!TextUtils.isEmpty(resultStatus)
                                    && resultStatus.equals(errorCodeKey)) {
                                String memo = errorCodeMap.get(errorCodeKey);
                                map.put("memo", memo);
                            }
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(result)) {
                // Strips the outer braces of the result body before it is split on '&'.
                result = result.substring(1, result.length() - 1);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject resultJo = string2JSON(result, SPLIT_01);
                    // contains checks the whole body text, so the lookup runs whenever "success"
                    // appears anywhere in it; optString gives an empty string when no such key
                    // exists.
                    if (result.contains("success")) {
                        String success = resultJo.optString("success");
                        map.put("success", success);
                    }
                }
            }

        }
        return map;
    }

    /**
     * Decodes publicKey with Base64.decode as an X.509 RSA key and verifies sign, also
     * Base64-decoded, against the UTF-8 bytes of content with SHA1withRSA. It returns false both
     * for a mismatch and for any exception, such as a malformed key, so a false result does not
     * say which case happened.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {

        boolean bverify = false;
        try {
            // check sign
            KeyFactory keyFactory = KeyFactory.getInstance(SIGN_METHOD);
            byte[] encodedKey = Base64.decode(publicKey);
            PublicKey pubKey = keyFactory
                    .generatePublic(new X509EncodedKeySpec(encodedKey));
            java.security.Signature signature = java.security.Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            signature.update(content.getBytes(ENCODING_DAFAULT));

            sLogger.debug("signData:" + content);
            sLogger.debug("sign:" + sign);

            bverify = signature.verify(Base64.decode(sign));
            sLogger.info("bverify = " + bverify);
        } catch (Exception e) {
            sLogger.error(e.getMessage());
        }
        return bverify;

    }

    /**
     * Parses the same way as SFAlipayResult.string2JSON: a piece without '=' throws inside the
     * try, and the pieces parsed so far are returned.
     */
    private static JSONObject string2JSON(String sourceStr, String splitStr) {
        JSONObject json = new JSONObject();

        try {
            String[] arrStr = sourceStr.split(splitStr);
            for (int i = 0; i < arrStr.length; i++) {
                String[] arrKey = arrStr[i].split("=");
                json.put(arrKey[0],
                        arrStr[i].substring(arrKey[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Joins eleven key="value" pairs with '&' in a fixed order, wrapping each value in double
     * quotes and appending the arguments as given. Partner and seller come from literals, while
     * service, charset, payment type and timeout come from the constants. A null argument appears
     * as the text null.
     */
    public static String getOrderInfo(String orderId, String subject,
            String body, String total_fee, String notify_url) {

        StringBuilder orderInfo = new StringBuilder();
        // 签约合作者身份ID
        orderInfo.append("partner=").append("\"").append("YOUR_ALIPAY_PARTNER_ID")
                .append("\"");

        // 商户网站唯一订单号
        orderInfo.append("&out_trade_no=").append("\"").append(orderId)
                .append("\"");

        // 商品名称
        orderInfo.append("&subject=").append("\"").append(subject).append("\"");

        // 商品详情
        orderInfo.append("&body=").append("\"").append(body).append("\"");

        // 商品金额
        orderInfo.append("&total_fee=").append("\"").append(total_fee)
                .append("\"");

        // 服务器异步通知页面路径
        orderInfo.append("&notify_url=").append("\"").append(notify_url)
                .append("\"");

        // 服务接口名称， 固定值
        orderInfo.append("&service=").append("\"").append(SERVICE_ALIPAY_NATIVE)
                .append("\"");

        // 字符集，默认utf-8
        orderInfo.append("&_input_charset=").append("\"").append(ENCODING_DAFAULT)
                .append("\"");

        // 支付类型， 固定值
        orderInfo.append("&payment_type=").append("\"")
                .append(PAYMENT_TYPE_ALIPAY_NATIVE).append("\"");

        // 签约卖家支付宝账号
        orderInfo.append("&seller_id=").append("\"").append("seller@merchant.example")
                .append("\"");

        // 未付款交易的超时时间
        orderInfo.append("&it_b_pay=").append("\"")
                .append(IT_B_PAY_ALIPAY_NATIVE).append("\"");

        return orderInfo.toString();
    }

}
