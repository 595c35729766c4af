/*
 * Fetches push messages for the current user and stores the new ones as local messages.
 * loadMessage first gets the user's attribute group IDs. For each group it downloads a JSON
 * message list and decodes it, gathering unseen, unexpired entries into one shared list. It then
 * writes that list to the content provider in one batch. Network steps are skipped while
 * mIsConnection is false; the constructor reads that flag once and connectionStateChanged keeps it
 * current, while failures are logged and swallowed.
 */
package com.nornevik.android.library.legacy.pushmessage;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.message.MessageController;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage implements ConnectionListener {
    public static final String MESSAGE = "message";
    public static final String MSG_ID = "msgid";
    public static final String MSG_VER = "ver";
    public static final String MSG_TITLE = "title";
    public static final String MSG_COTNENT = "content";
    public static final String MSG_WEBURL = "weburl";
    public static final String MSG_START_TIME = "starttime";
    public static final String MSG_END_TIME = "endtime";
    public static final String MSG_TIME = "msgtime";
    public static final String MSG_IMGURL = "imgurl";
    private static final String TAG = "PushMessage";
    /**
     * Whether the network is usable; both loadUserAttribute and getPushMessage return early while
     * it is false.
     */
    private boolean mIsConnection;
    private UserInfoPreference mUserInfoPreference;
    private Context mContext;

    public PushMessage() {
        mIsConnection = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
        mUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mContext = NorneVikApp.getInstance().getApplicationContext();
    }

    /**
     * Blocks on network calls and possibly a 30 second sleep, so it holds up whichever thread
     * calls it.
     */
    public void loadMessage() {
        ArrayList<String> sUserAttribute = loadUserAttribute();
        if ((sUserAttribute == null) || (sUserAttribute.size() <= 0)) {
            return;
        }
        int length = sUserAttribute.size();
        ArrayList<MessageController.PushMessage> sMessageArray = new ArrayList<MessageController.PushMessage>();
        for (int i = 0; i < length; i++) {
            getPushMessage(sUserAttribute.get(i), sMessageArray);
        }
        sUserAttribute.clear();
        // updateMessageDB empties the gathered list itself once the batch has been attempted.
        updateMessageDB(sMessageArray);
        if (sMessageArray != null) {
            sMessageArray.clear();
        }
    }

    private ArrayList<String> loadUserAttribute() {
        if (!mIsConnection) {
            return null;
        }
        ArrayList<String> sUserAttribute = new ArrayList<String>();
        // Counts attempts: the loop runs at most three times and returns on the first error code
        // of 0.
        int flag = 0;
        do {
            flag++;
            try {
                int sErrorNo = NornevikClientHttpApi.getInstance().getUserAttribute(
                        mUserInfoPreference.getUserInfo().getUid(),
                        mUserInfoPreference.getUserInfo().getSid(), sUserAttribute);
                if (sErrorNo == 0) {
                    return sUserAttribute;
                } else if ((sErrorNo >= 10301) && (sErrorNo <= 10304)) {
                    // Codes 10301 to 10304 call Common.autoLogin before the next attempt, which
                    // reads uid and sid from the preference again.
                    Common.autoLogin();
                } else if (sErrorNo == 10101) {
                    try {
                        // After code 10101 the next attempt waits 30 seconds; any other nonzero
                        // code retries at once.
                        Thread.sleep(30000L);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // An exception uses up an attempt, and the same list is passed to the next call.
                Log.error(TAG, "loadUserAttribute", e);
            }
        } while (flag < 3);
        // Null after three unsuccessful attempts, which loadMessage treats the same as having no
        // groups.
        return null;
    }

    private void getPushMessage(String groupId, ArrayList<MessageController.PushMessage> messArray) {
        try {
            if (!mIsConnection) {
                return;
            }
            String strResult = NornevikClientHttpApi.getInstance().getPushMessage(
                    MessageFormat.format(ConfigManager.API.KB_PUSHMESSAGE.getURL(), groupId));
            JSONObject meesageObject = new JSONObject(strResult);
            JSONArray jsonArray = meesageObject.getJSONArray(MESSAGE);
            int length = jsonArray.length();
            JSONObject object;
            MessageController.PushMessage sMessage;
            long msgid;
            // Entries are appended to the caller's list, which is shared across groups, so the
            // duplicate check below also spans groups.
            ArrayList<MessageController.PushMessage> sMessageArray = messArray;
            for (int i = 0; i < length; i++) {
                object = jsonArray.getJSONObject(i);
                msgid = object.getLong(MSG_ID);
                // Messages already stored under their key, or already gathered from another group,
                // are skipped, so a repeated fetch does not insert duplicates.
                if (NornevikContent.Message.checkKey("pushmessage" + msgid) != null
                        || containsMsgId(sMessageArray, msgid)) {
                    continue;
                }
                sMessage = new MessageController.PushMessage();
                sMessage.msgId = msgid;
                sMessage.ver = object.getInt(MSG_VER);
                // Times arrive in seconds and are scaled to milliseconds; a starttime of 60
                // becomes 60000.
                sMessage.startTime = object.getLong(MSG_START_TIME) * 1000;
                sMessage.endTime = object.getLong(MSG_END_TIME) * 1000;
                sMessage.msgTime = object.getLong(MSG_TIME) * 1000;
                sMessage.title = new String(Base64.decode(object.getString(MSG_TITLE),
                        0));
                sMessage.content = new String(Base64.decode(object.getString(MSG_COTNENT),
                        0));
                sMessage.webUrl = new String(Base64.decode(object.getString(MSG_WEBURL),
                        0));
                sMessage.imgUrl = object.getString(MSG_IMGURL);
                // Expired messages are dropped only after every field has decoded, so a malformed
                // entry still aborts the loop through the catch below even when it has expired.
                if (sMessage.endTime < System.currentTimeMillis()) {
                    continue;
                }
                sMessageArray.add(sMessage);
            }
        } catch (Exception e) {
            // Any JSON or decoding error ends this group's loop; entries already added stay in the
            // list.
            Log.error(TAG, "getPushMessage", e);
        }
    }

    private boolean containsMsgId(ArrayList<MessageController.PushMessage> messArray, long msgid) {
        for (MessageController.PushMessage item : messArray) {
            if (item.msgId == msgid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one insert per gathered message, keyed as "pushmessage" plus the id, so that
     * getPushMessage's checkKey can skip it on a later fetch, then applies all inserts as one
     * batch.
     */
    private void updateMessageDB(ArrayList<MessageController.PushMessage> messArray) {
        ArrayList<MessageController.PushMessage> sMessageArray = messArray;
        if (sMessageArray == null || sMessageArray.size() < 1) {
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int length = sMessageArray.size();
        NornevikContent.Message sMessage = null;
        MessageController.PushMessage sPushMessage = null;
        for (int i = 0; i < length; i++) {
            sPushMessage = sMessageArray.get(i);
            sMessage = new NornevikContent.Message();
            sMessage.key = "pushmessage" + sPushMessage.msgId;
            sMessage.title = sPushMessage.title;
            sMessage.twotitle = sPushMessage.content;
            sMessage.dateTime = sPushMessage.msgTime;
            // Every row written here gets msgType 2; the title goes to title and the content to
            // twotitle.
            sMessage.msgType = 2;
            sMessage.detail = sPushMessage.converContent();
            ops.add(ContentProviderOperation.newInsert(NornevikContent.Message.CONTENT_URI)
                    .withValues(sMessage.toContentValues()).build());
        }
        try {
            // Rows go through the provider registered under this authority; a failed batch is only
            // logged, and its messages are not kept for a retry.
            mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
        } catch (Exception e) {
            Log.error(TAG, "updateMessageDB", e);
        } finally {
            // Both lists are emptied even when the batch fails, so the caller's list is cleared by
            // this method.
            ops.clear();
            if (sMessageArray != null) {
                sMessageArray.clear();
            }
        }
    }

    @Override
    public void connectionStateChanged(int state) {
        // Only state -1 counts as disconnected; any other value enables the network calls again.
        mIsConnection = state != -1;
    }

}
