/*
 * Holds where one peer offers a file identified by its gcid: its host and port, plus a user and a
 * session. It also builds the request URL for that file. getUrl returns null without a task.
 * Otherwise it lowercases the gcid and appends user, session and the task's shareId as query
 * parameters.
 */
package com.nornevik.lib.download.lansync;

import com.nornevik.lib.downloadtask.NornevikDownload;

public class SearchFileInfo {

    private long mUserId;
    private String msid;
    private String mIp;
    private long mPort;
    private String mGcid;

    public void setUserId(long userid) {
        mUserId = userid;
    }

    public void setSessionId(String sid) {
        msid = sid;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getIp() {
        return mIp;
    }

    public void setGcid(String gcid) {
        mGcid = gcid;
    }

    public String getGcid() {
        return mGcid;
    }

    public void setPort(long port) {
        mPort = port;
    }

    public long getPort() {
        return mPort;
    }

    public String getUrl(NornevikDownload.DownloadTaskInfo taskInfo) {
        String url = null;
        if (taskInfo != null) {
            url = "http://" + mIp + ":" + mPort + "/gcid2?";
            url += "gcid=" + mGcid.toLowerCase().toString() + "&userid=" + mUserId + "&sessionid="
                    + msid + "&nsid=" + taskInfo.shareId;
        }
        return url;
    }
}
