/*
 * Builds request bodies and reads error numbers from Volley responses in a JSON protocol; both
 * static methods are synchronized, so they share the class lock.
 */
package com.nornevik.android.library.util;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 定义管理类
 */
public class JsonUtil {
    private static final String JC_ACTION = "ACTION";
    private static final String JC_PARA = "PARA";

    public synchronized static String getParamsWithAction(String pAction, JSONObject pParaJson) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JC_ACTION, pAction);
        // putOpt omits the PARA key when pParaJson is null, leaving only the ACTION entry.
        jsonObject.putOpt(JC_PARA, pParaJson);
        return jsonObject.toString();
    }

    public synchronized static int getErrorNo(NetworkResponse pResponse, String pErrNoKey) {
        int errno = -1;
        try {
            String str = new String(pResponse.data, "UTF-8");
            JSONObject jsonObject = new JSONObject(str);
            // Returns -1 when the body is not a JSON object, or when the key is missing or its
            // value cannot be read as an int.
            errno = jsonObject.getInt(pErrNoKey);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return errno;
    }


}
