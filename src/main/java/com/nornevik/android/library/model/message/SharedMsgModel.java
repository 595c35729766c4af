/*
 * Holds a shared message's creation time, path, inviter name and sId, and maps them to and from
 * the generic MessageModel. serverPath goes to title, inviteName goes to subTitle, the type is
 * fixed to "shared", and sId is wrapped in a JSON object stored in body.
 */
package com.nornevik.android.library.model.message;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.CommonUtil;

import org.json.JSONObject;

public class SharedMsgModel {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("SharedMsgModel");

    public long createTime;
    public String inviteName;
    public String serverPath;
    public String sId;

    public MessageModel convertToMessageModel() {

        final MessageModel model = new MessageModel();
        model.createAt = createTime;
        model.title = serverPath;
        model.subTitle = inviteName;
        model.type = "shared";

        // Body holds sId as JSON, so sId "a1" becomes {"sId":"a1"}, and a null sId leaves the
        // object empty as "{}".
        model.body = converSid();
        model.serverId = sId;

        return model;

    }

    public static SharedMsgModel convertFromMessageModel(MessageModel pModel) {

        if (null == pModel) {

            return null;
        }

        final SharedMsgModel result = new SharedMsgModel();
        result.createTime = pModel.createAt;
        result.serverPath = pModel.title;
        result.inviteName = pModel.subTitle;
        // If body is not JSON or has no sId key, the exception is logged and sId stays null, so
        // "{}" reads back as null.
        result.sId = parserSid(pModel.body);

        return result;
    }

    private String converSid() {

        final JSONObject sjsonContent = new JSONObject();
        try {

            sjsonContent.put("sId", sId);

        } catch (Exception e) {
            KbLog.info(LOG_ID, "FileShare converContent json error");
        }
        return sjsonContent.toString();
    }

    private static String parserSid(String pContent) {

        String sId = null;

        try {

            final JSONObject sjsonContent = new JSONObject(pContent);
            sId = sjsonContent.getString("sId");

        } catch (Exception e) {

            KbLog.info(LOG_ID, "FileShare converContent json error");

        }

        return sId;
    }

    public String getSharedDirName() {

        return CommonUtil.getFileName(serverPath);
    }

}
