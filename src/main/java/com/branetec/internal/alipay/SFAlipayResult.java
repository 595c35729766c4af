/*
 * Wraps a raw payment result string from an Activity and pulls pieces out of it by plain text
 * search. The constructor fills a map from status-code strings to messages, both read from the
 * activity's string resources. getResult strips braces and returns the text between the memo= and
 * ;result markers. string2JSON turns a delimited key=value string into a JSONObject.
 */
package com.branetec.internal.alipay;

import android.app.Activity;

import com.branetec.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SFAlipayResult {

    String resultStatus = null;
    String memo = null;
    String result = null;
    boolean isSignOk = false;

    /**
     * Maps each status code to its message, both taken from resources in the constructor; if two
     * resources hold the same code string, the later entry replaces the earlier one.
     */
    private Map<String, String> sResultStatus;
    private String m_result;
    private Activity m_activity;

    /**
     * The activity must be non-null, since every map entry calls getString on it.
     */
    public SFAlipayResult(String result, Activity activity) {
        m_result = result;
        m_activity = activity;

        sResultStatus = new HashMap<String, String>();
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_9000),
                m_activity.getString(R.string.sf_alipay_msg_9000));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_4000),
                m_activity.getString(R.string.sf_alipay_msg_4000));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_4001),
                m_activity.getString(R.string.sf_alipay_msg_4001));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_4003),
                m_activity.getString(R.string.sf_alipay_msg_4003));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_4004),
                m_activity.getString(R.string.sf_alipay_msg_4004));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_4005),
                m_activity.getString(R.string.sf_alipay_msg_4005));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_4006),
                m_activity.getString(R.string.sf_alipay_msg_4006));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_4010),
                m_activity.getString(R.string.sf_alipay_msg_4010));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_6000),
                m_activity.getString(R.string.sf_alipay_msg_6000));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_6001),
                m_activity.getString(R.string.sf_alipay_msg_6001));
        sResultStatus.put(m_activity.getString(R.string.sf_alipay_code_7001),
                m_activity.getString(R.string.sf_alipay_msg_7001));

    }

    /**
     * With m_result "resultStatus={9000};memo={ok};result={x}", the braces are removed first,
     * leaving "resultStatus=9000;memo=ok;result=x", and the text between "memo=" and ";result" is
     * "ok". A null m_result throws a NullPointerException, since replace runs outside any try.
     */
    public String getResult() {
        String src = m_result.replace("{", "");
        src = src.replace("}", "");
        return getContent(src, "memo=", ";result");
    }

    /**
     * Splits src on split, which String.split treats as a regular expression. Each piece is keyed
     * by the text before its first '=' and keeps everything after that '=' as the value, so
     * "a=1=2" gives a -> "1=2". A piece with no '=' makes substring throw; the exception is caught
     * and the pieces put so far are returned. A repeated key keeps its last value.
     */
    public JSONObject string2JSON(String src, String split) {
        JSONObject json = new JSONObject();

        try {
            String[] arr = src.split(split);
            for (int i = 0; i < arr.length; i++) {
                String[] arrKey = arr[i].split("=");
                json.put(arrKey[0], arr[i].substring(arrKey[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns the text after startTag, up to endTag when one is given; if endTag is absent,
     * indexOf gives -1, substring throws, and the catch returns src unchanged.
     */
    private String getContent(String src, String startTag, String endTag) {
        String content = src;
        int start = src.indexOf(startTag);
        start += startTag.length();

        try {
            if (endTag != null) {
                int end = src.indexOf(endTag);
                content = src.substring(start, end);
            } else {
                content = src.substring(start);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }
}
