/*
 * Builds rows for the message table at NornevikContent.Message.CONTENT_URI and inserts them
 * through the application's content resolver, tagging each kind with msgType: 1 for upgrade, 3 for
 * file share, 4 for alert, 5 for confirm. The controller-level insertFileShareMessage(SharedInfo)
 * first deletes every type-3 row and then adds one row per shared item through FileShare. The
 * upgrade message is added only while no type-1 row exists. FileShare and PushMessage each pack a
 * few fields into a JSON detail string with converContent and read them back with parserContent.
 */
package com.nornevik.lib.message;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.entity.SharedInfo;
import com.nornevik.lib.provider.NornevikContent;

import org.json.JSONObject;

public class MessageController {
    private static final String TAG = MessageController.class.getSimpleName();

    private static MessageController mInstance;

    /**
     * Creates the instance on the first call, without locking, and returns that same object to
     * every later caller.
     */
    public static MessageController getInstance() {
        if (mInstance == null)
            mInstance = new MessageController();

        return mInstance;
    }

    public static class NornevikUpgrade {
        public String mTitle;
        public String mTwoTitle;
    }

    public static class FileShare {
        public String mnSId;

        /**
         * Maps the share's create time, server path and invite name onto the row's date, title and
         * second title. mnSId must be assigned before converContent runs, because converContent
         * puts it into detail as {"sId": ...}.
         */
        public void insertFileShareMessage(SharedInfo sharedInfo) {
            NornevikContent.Message sMessage = new NornevikContent.Message();
            sMessage.dateTime = sharedInfo.getcreateTime();
            sMessage.title = sharedInfo.getServerPath();
            sMessage.twotitle = sharedInfo.getInviteName();
            sMessage.msgType = 3;
            mnSId = sharedInfo.getnsid();
            sMessage.detail = converContent();
            insertMessage(sMessage);
        }

        public String converContent() {
            JSONObject sjsonContent = new JSONObject();
            try {
                sjsonContent.put("sId", mnSId);
            } catch (Exception e) {
                Log.info(TAG, "FileShare converContent json error");
            }

            return sjsonContent.toString();
        }

        /**
         * Reverses converContent. If the text is not JSON or has no "sId", the error is only
         * logged and the returned FileShare keeps mnSId null.
         */
        public static FileShare parserContent(String conent) {
            FileShare sFileShare = new FileShare();
            try {
                JSONObject sjsonContent = new JSONObject(conent);
                sFileShare.mnSId = sjsonContent.getString("sId");
            } catch (Exception e) {
                Log.info(TAG, "FileShare converContent json error");
            }

            return sFileShare;
        }
    }

    public static class Contact {

    }

    public static class PushMessage {
        public int ver;
        public long msgId;
        public String imgUrl;
        public String title;
        public String content;
        public String webUrl;
        public long startTime;
        public long endTime;
        public long msgTime;

        /**
         * Only msgId (stored under "sId"), title, content and webUrl go into the JSON, so ver,
         * imgUrl and the three times are lost in a round trip. org.json's put drops the key when
         * the value is null, so a null title is left out.
         */
        public String converContent() {
            JSONObject sjsonContent = new JSONObject();

            try {
                sjsonContent.put("sId", msgId);
                sjsonContent.put("title", title);
                sjsonContent.put("content", content);
                sjsonContent.put("weburl", webUrl);
            } catch (Exception e) {
                Log.info(TAG, "PushMessage converContent json error");
            }

            return sjsonContent.toString();
        }

        /**
         * Keys are read in order, and the first missing or mistyped key ends the try block. For
         * example, without "content", msgId and title are set while content and webUrl stay null.
         * An empty string fails at the JSON constructor, leaving msgId 0.
         */
        public static PushMessage parserContent(String content) {
            PushMessage msg = new PushMessage();

            try {
                JSONObject sjsonContent = new JSONObject(content);
                msg.msgId = sjsonContent.getLong("sId");
                msg.title = sjsonContent.getString("title");
                msg.content = sjsonContent.getString("content");
                msg.webUrl = sjsonContent.getString("weburl");
            } catch (Exception e) {
                Log.info(TAG, "PushMessage converContent json error");
            }

            return msg;
        }
    }

    private MessageController() {
    }

    /**
     * Alert rows keep the message in the second title and have no detail.
     */
    public void insertAlertHint(String title, String message) {
        NornevikContent.Message sMessage = new NornevikContent.Message();
        sMessage.dateTime = System.currentTimeMillis();
        sMessage.title = title;
        sMessage.twotitle = message;
        sMessage.msgType = 4;
        insertMessage(sMessage);
    }
    
    /**
     * Same as an alert except for msgType 5 and the action string kept in detail.
     */
    public void insertConfirmHint(String title, String message,String action) {
        NornevikContent.Message sMessage = new NornevikContent.Message();
        sMessage.dateTime = System.currentTimeMillis();
        sMessage.title = title;
        sMessage.twotitle = message;
        sMessage.msgType = 5;
        sMessage.detail = action;
        insertMessage(sMessage);
    }

    /**
     * Runs nothing for a null or empty list, so the existing share rows survive. Otherwise the old
     * type-3 rows are replaced as a whole by the new list, and each item gets its own FileShare.
     */
    public void insertFileShareMessage(SharedInfo sharedinfoList) {
        if (sharedinfoList != null && sharedinfoList.getSharedInfo() != null
                && sharedinfoList.getSharedInfo().size() > 0) {
            int sCount = NornevikContent.count(NorneVikApp.getInstance().getApplicationContext(),
                    NornevikContent.Message.CONTENT_URI, "msgtype=3", null);
            // The count query only avoids a delete call when the table has no share rows.
            if (sCount > 0) {
                NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                        .delete(NornevikContent.Message.CONTENT_URI,
                                "msgtype=3", null);
            }

            sCount = sharedinfoList.getSharedInfo().size();
            for (int i = 0; i < sCount; i++) {
                FileShare sFileShare = new FileShare();
                sFileShare.insertFileShareMessage(sharedinfoList.getSharedInfo().get(i));
            }
        }
    }

    /**
     * Checks for an existing type-1 row after building the message. While one row remains, later
     * upgrade messages are dropped rather than updating it.
     */
    public void insertUpgradeMessage(NornevikUpgrade sNornevikUpgrade) {
        NornevikContent.Message sMessage = new NornevikContent.Message();
        sMessage.dateTime = System.currentTimeMillis();
        sMessage.title = sNornevikUpgrade.mTitle;
        sMessage.twotitle = sNornevikUpgrade.mTwoTitle;
        sMessage.msgType = 1;
        sMessage.level = 10002;

        int scount = NornevikContent.count(NorneVikApp.getInstance().getApplicationContext(),
                NornevikContent.Message.CONTENT_URI, "msgtype=1", null);
        if (0 == scount) {
            insertMessage(sMessage);
        }
    }

    /**
     * Uses the application's resolver; the rows go to NornevikContent.Message.CONTENT_URI.
     */
    private static void insertMessage(NornevikContent.Message message) {
        NorneVikApp.getInstance().getContentResolver()
                .insert(NornevikContent.Message.CONTENT_URI, message.toContentValues());
    }
}
