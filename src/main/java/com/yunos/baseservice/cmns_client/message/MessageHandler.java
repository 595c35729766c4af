/*
 * All the work happens in the constructor: creating the object is handling the message. The
 * payload is inflated, decoded as UTF-8, parsed as JSON and dispatched on its fields. Any failure,
 * from bad zlib data to a failing notification, is caught and logged, and the message is dropped.
 * Nothing is thrown to the caller.
 */
package com.yunos.baseservice.cmns_client.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.aliyun.mqtt.core.message.PublishMessage;
import com.yunos.baseservice.cmns_client.cache.FileCache;
import com.yunos.baseservice.cmns_client.client.LoginStatus;
import com.yunos.baseservice.cmns_client.utils.ZLibUtils;

import org.json.JSONObject;

/**
 * Handles one message the broker pushes (zlib-compressed JSON, as the client's own): the answer
 * to genDeviceToken {"act":"genDeviceToken","dat":token} stores the device token (LoginStatus and
 * the devtok.cache file CmnsService reads); a notification {"packageName","title","message",
 * "icon","intent"} is shown through PushMessageApi and counted in the prefs "message" /
 * "cmnsReceiverCount" that the message screens read.
 */
public class MessageHandler {

    public MessageHandler(PublishMessage msg, Context context, String secretKey) {
        try {
            JSONObject json = new JSONObject(new String(ZLibUtils.decompress(msg.getPayload()), "UTF-8"));
            // The token answer is checked first, so a message with act genDeviceToken and also a
            // title only stores the token. A message with neither is ignored.
            if ("genDeviceToken".equals(json.optString("act"))) {
                String token = json.optString("dat");
                LoginStatus.deviceToken = token;
                new FileCache("devtok.cache", -1L).update(token);
            } else if (json.has("title")) {
                // Missing fields fall back to defaults: packageName falls back to this app's own
                // package, and intent falls back to an empty JSON object.
                new PushMessageApi(context).sendNotification(json.optString("packageName", context.getPackageName()),
                        json.optString("title"), json.optString("message"), json.optString("icon"),
                        json.optString("intent", "{}"));
                SharedPreferences sp = context.getSharedPreferences("message", Context.MODE_PRIVATE);
                // The count is read, incremented and written back; commit writes it before the
                // constructor returns.
                sp.edit().putInt("cmnsReceiverCount", sp.getInt("cmnsReceiverCount", 0) + 1).commit();
            }
        } catch (Exception e) {
            Log.e(LoginStatus.TAG, "push message not understood", e);
        }
    }
}
