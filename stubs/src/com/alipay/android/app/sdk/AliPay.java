/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.android.app.sdk.AliPay), which no
 * registry serves. Billing is not rebuilt: every payment answers "cancelled by the user"
 * (resultStatus 6001), so nothing is ever paid; a test may set another answer for its own call.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    private static final String UNPAID = "resultStatus={6001};memo={cancelled};result={}";
    private static String sTestAnswer;

    public AliPay(Activity activity, Handler handler) {
    }

    /** Answers the payment of orderInfo; unpaid unless a test has set its own answer. */
    public String pay(String orderInfo) {
        // Returns at once here, while the Alipay SDK blocks until the user leaves its payment
        // screens.
        String answer = sTestAnswer;
        sTestAnswer = null;
        return answer != null ? answer : UNPAID;
    }

    /** For tests only: the answer of the next pay() call. */
    public static void setNextAnswerForTest(String answer) {
        sTestAnswer = answer;
    }
}
