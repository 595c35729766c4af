/*
 * Holds one shared-folder invitation and maps it to and from the generic MessageModel. Going out,
 * the path becomes the title, the inviter becomes the subtitle, the type is fixed to "shared", and
 * the sId is written both as the server id and inside the body as a one-key JSON object. Coming
 * back, the sId is read only from that JSON body, so converSid and parserSid must keep using the
 * same "sId" key.
 */
package com.nornevik.android.library.message.model;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.CommonUtil;

import org.json.JSONObject;

/**
 * Shared Message Model, reflex to a shared message, include server path, sId, etc.
 */
public class SharedMsgModel {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("SharedMsgModel");

    public String sId;
    public long createTime;
    public String serverPath;
    public String inviteName;

    /**
     * Convert this to message model
     */
    public MessageModel convertToMessageModel() {
        MessageModel message = new MessageModel();
        message.createAt = createTime;
        message.title = serverPath;
        message.subTitle = inviteName;
        // GetSharedMsgRequest looks up stored shared messages with this same "shared" type value.
        message.type = "shared";
        message.body = converSid();
        message.serverId = sId;
        return message;
    }

    /**
     * Parser s shared message from MessageModel.
     */
    public static SharedMsgModel convertFromMessageModel(MessageModel pModel) {
        if (pModel == null) {
            return null;
        }
        SharedMsgModel model = new SharedMsgModel();
        // serverId is not read back; sId comes only from the body.
        model.createTime = pModel.createAt;
        model.serverPath = pModel.title;
        model.inviteName = pModel.subTitle;
        model.sId = parserSid(pModel.body);
        return model;
    }

    /**
     * If sId is null, org.json's put removes the key, and the body becomes "{}". That body later
     * yields a null sId in parserSid.
     */
    private String converSid() {
        JSONObject sjsonContent = new JSONObject();
        try {
            sjsonContent.put("sId", sId);
        } catch (Exception e) {
            KbLog.info(LOG_ID, "FileShare converContent json error");
        }
        return sjsonContent.toString();
    }

    /**
     * Returns null when the content is null, is not JSON, or has no "sId" key. getString throws in
     * each of these cases, and the catch block swallows the error.
     */
    private static String parserSid(String pContent) {
        String sId = null;
        try {
            JSONObject jsonObject = new JSONObject(pContent);
            sId = jsonObject.getString("sId");
        } catch (Exception e) {
            KbLog.info(LOG_ID, "FileShare converContent json error");
        }
        return sId;
    }

    /**
     * get the shared directory name from server path.
     */
    public String getSharedDirName() {
        return CommonUtil.getFileName(serverPath);
    }
}
