/*
 * Holds where one file, identified by its gcid, can be fetched on the local network: host, port,
 * user and session. getUrl builds the request URL from these and a task's shareId.
 */
package com.nornevik.android.library.legacy.download.lansync;

import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;

public class SearchFileInfo {
    private String mGcid;
    private String mIp;
    private long mPort;
    private String msid;
    private long mUserId;

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public void setSessionId(String sessionid) {
        this.msid = sessionid;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public String getIp() {
        return mIp;
    }

    public void setGcid(String gcid) {
        this.mGcid = gcid;
    }

    public String getGcid() {
        return mGcid;
    }

    public void setPort(long port) {
        this.mPort = port;
    }

    public long getPort() {
        return this.mPort;
    }

    public String getUrl(NornevikDownload.DownloadTaskInfo downloadTaskInfo) {
        String url = null;
        if (downloadTaskInfo != null) {
            url = "http://" + mIp + ":" + mPort + "/gcid2?";
            url += "gcid=" + mGcid.toLowerCase().toString() + "&userid=" + mUserId + "&sessionid=" + msid + "&nsid="
                    + downloadTaskInfo.shareId;
        }

        return url;
    }
}
