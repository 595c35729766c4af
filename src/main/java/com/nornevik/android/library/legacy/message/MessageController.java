/*
 * Singleton that writes notification rows into the NornevikContent.Message provider. The msgType
 * values used are 1 for upgrade, 3 for file share, 4 for alert and 5 for confirm. Every insert
 * path goes through the private insertMessage. PushMessage and FileShare convert to and from the
 * JSON strings used for a row's detail.
 */
package com.nornevik.android.library.legacy.message;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.cloud.log.Log;

import org.json.JSONObject;

public class MessageController {

    private static MessageController mInstance = null;
    private static final String TAG = MessageController.class.getSimpleName();

    public static MessageController getInstance() {
        if (mInstance == null) {
            mInstance = new MessageController();
        }
        return mInstance;
    }

    private MessageController() {

    }

    /**
     * converContent writes only msgId, title, content and webUrl. The ver, msgTime, imgUrl,
     * startTime and endTime fields do not survive a round trip through parserContent.
     */
    public static class PushMessage {
        public long msgId;
        public long msgTime;
        public int ver;
        public String title;
        public String content;
        public String webUrl;
        public String imgUrl;
        public long startTime;
        public long endTime;

        public String converContent() {
            JSONObject sjsonContent = new JSONObject();
            // org.json's put with a null value removes the key instead of storing null. A null
            // title is therefore absent from the output, and parserContent on that string stops at
            // "title".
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

        public static PushMessage parserContent(String scontent) {
            PushMessage sPushMessage = new PushMessage();
            // Keys are read in order, and the first missing or mistyped key throws. Fields read
            // before it keep their values and the rest stay null or 0. Invalid JSON yields an
            // all-default PushMessage, never null.
            try {
                JSONObject sjsonContent = new JSONObject(scontent);
                sPushMessage.msgId = sjsonContent.getLong("sId");
                sPushMessage.title = sjsonContent.getString("title");
                sPushMessage.content = sjsonContent.getString("content");
                sPushMessage.webUrl = sjsonContent.getString("weburl");
            } catch (Exception e) {
                Log.info(TAG, "PushMessage converContent json error");
            }
            return sPushMessage;
        }
    }

    /**
     * Returns without touching stored rows when the list is null or empty. Otherwise every
     * existing msgtype=3 row is deleted before the new ones are inserted.
     */
    public void insertFileShareMessage(SharedInfo shareInfo) {
        if (shareInfo == null || shareInfo.getSharedInfo() == null
                || shareInfo.getSharedInfo().size() <= 0) {
            return;
        }
        // Replace any previously stored file share messages (msgtype 3)
        if (NornevikContent.count(NorneVikApp.getInstance()
                .getApplicationContext(), NornevikContent.Message.CONTENT_URI,
                "msgtype=3", null) > 0) {
            NorneVikApp.getInstance()
                    .getApplicationContext()
                    .getContentResolver()
                    .delete(NornevikContent.Message.CONTENT_URI, "msgtype=3", null);
        }
        // Each list entry is cast to SharedInfo and written as its own row through a fresh
        // FileShare. An entry of another type throws ClassCastException partway through, after the
        // old rows are already deleted.
        int scount = shareInfo.getSharedInfo().size();
        for (int i = 0; i < scount; ++i) {
            new FileShare().insertFileShareMessage((SharedInfo) shareInfo.getSharedInfo()
                    .get(i));
        }
    }

    /**
     * mnSId is set as a side effect of insertFileShareMessage, and converContent serializes it
     * under "sId".
     */
    public static class FileShare {
        public String mnSId;

        public void insertFileShareMessage(SharedInfo shareInfo) {
            NornevikContent.Message sMessage = new NornevikContent.Message();
            sMessage.dateTime = shareInfo.getcreateTime();
            sMessage.title = shareInfo.getServerPath();
            sMessage.twotitle = shareInfo.getInviteName();
            sMessage.msgType = 3;
            // Must be assigned before converContent on the next line, which reads it into the
            // detail JSON.
            mnSId = shareInfo.getnsid();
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
         * On invalid JSON or a missing "sId" key, it returns a FileShare whose mnSId is null.
         */
        public static FileShare parserContent(String scontent) {
            FileShare sFileShare = new FileShare();
            try {
                JSONObject sjsonContent = new JSONObject(scontent);
                sFileShare.mnSId = sjsonContent.getString("sId");
            } catch (Exception e) {
                Log.info(TAG, "FileShare converContent json error");
            }
            return sFileShare;
        }
    }

    /**
     * Plain holder for insertUpgradeMessage, which copies mTitle and mTwoTitle into the row.
     */
    public static class NornevikUpgrade {
        public String mTitle;
        public String mTwoTitle;
    }

    public static class Contact {

    }

    /**
     * Stored with the current time and msgType 4. No detail is set.
     */
    public void insertAlertHint(String title, String twotitle) {
        NornevikContent.Message sMessage = new NornevikContent.Message();
        sMessage.dateTime = System.currentTimeMillis();
        sMessage.title = title;
        sMessage.twotitle = twotitle;
        sMessage.msgType = 4;
        insertMessage(sMessage);
    }

    /**
     * actionid is stored as raw text in detail, not wrapped in JSON like the file-share detail.
     */
    public void insertConfirmHint(String title, String twotitle, String actionid) {
        NornevikContent.Message sMessage = new NornevikContent.Message();
        sMessage.dateTime = System.currentTimeMillis();
        sMessage.title = title;
        sMessage.twotitle = twotitle;
        sMessage.msgType = 5;
        sMessage.detail = actionid;
        insertMessage(sMessage);
    }

    public void insertUpgradeMessage(NornevikUpgrade nornevikUpgrade) {
        NornevikContent.Message sMessage = new NornevikContent.Message();
        sMessage.dateTime = System.currentTimeMillis();
        sMessage.title = nornevikUpgrade.mTitle;
        sMessage.twotitle = nornevikUpgrade.mTwoTitle;
        sMessage.msgType = 1;
        sMessage.level = 10002;
        // Unlike the file-share path, which deletes old rows first, an existing upgrade row is
        // kept and the new title is dropped. A null nornevikUpgrade fails earlier with a
        // NullPointerException at the mTitle read.
        int scount = NornevikContent.count(NorneVikApp.getInstance()
                .getApplicationContext(), NornevikContent.Message.CONTENT_URI,
                "msgtype=1", null);
        // Only one upgrade message is kept at a time
        if (scount == 0) {
            insertMessage(sMessage);
        }
    }

    /**
     * Shared by all insert paths. It converts the Message with toContentValues and inserts one row
     * at Message.CONTENT_URI.
     */
    private static void insertMessage(NornevikContent.Message sMessage) {
        NorneVikApp
                .getInstance()
                .getContentResolver()
                .insert(NornevikContent.Message.CONTENT_URI, sMessage.toContentValues());
    }
}
