/*
 * Pulls the result={...} section out of the string given to the constructor and splits it into the
 * signed text and its sign_type and sign fields. It then checks the base64 signature with
 * SHA1WithRSA against the public key from PartnerConfig.
 */
package com.nornevik.wp.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies the signature of the "result={...}" part of an Alipay result string
 * (resultStatus={..};memo={..};result={..}) with Alipay's RSA public key.
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/** RESULT_INVALID_PARAM when there is no signed result (e.g. the payment was not made). */
	public int checkSign() {
		// Example: for ...;result={a="1"&sign_type="RSA"&sign="xyz"} the signed text is a="1",
		// everything before &sign_type=.
		String result = between(mContent, "result={", "}");
		int signTypeAt = result == null ? -1 : result.indexOf("&sign_type=");
		if (signTypeAt < 0) {
			return RESULT_INVALID_PARAM;
		}
		String signed = result.substring(0, signTypeAt);
		String signType = between(result, "sign_type=\"", "\"");
		String sign = between(result, "&sign=\"", "\"");
		// Any sign type other than RSA, or a missing sign, is a failed check rather than an
		// invalid parameter.
		if (!"RSA".equalsIgnoreCase(signType) || sign == null) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
					Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1WithRSA");
			verifier.initVerify(key);
			verifier.update(signed.getBytes("utf-8"));
			return verifier.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_CHECK_SIGN_SUCCEED
					: RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			return RESULT_CHECK_SIGN_FAILED;
		}
	}

	/**
	 * Returns the text after the first start marker up to the next end marker, e.g.
	 * between("x={ab}", "x={", "}") is "ab"; null when s is null or either marker is missing.
	 */
	private static String between(String s, String start, String end) {
		int from = s == null ? -1 : s.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		int to = s.indexOf(end, from);
		return to < 0 ? null : s.substring(from, to);
	}
}
