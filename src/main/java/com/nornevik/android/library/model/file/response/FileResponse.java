/*
 * Carries the result of one file-service reply as filled in by FileResponseParser: error number,
 * account space, modification time, status, gcid, delete flag and the parsed file list.
 */
package com.nornevik.android.library.model.file.response;

import com.nornevik.android.library.model.file.FileModel;

import java.util.ArrayList;

public class FileResponse {
    /**
     * errorNo and status start at -1, so they stay -1 when the reply has no ERRNO or status key.
     */
    public int errorNo = -1;
    public long total;
    public long used;
    public long modiTime = 0;
    public int ifDel = 0;
    public int status = -1;
    public String gcid;
    public ArrayList<FileModel> fileInfo;
    @Override
    public String toString() {
        return "UserSpaceModel{" +
                "errorNo=" + errorNo +
                ", total=" + total +
                ", used=" + used +
                ", modiTime=" + modiTime +
                ", ifDel=" + ifDel +
                ", status=" + status +
                ", gcid='" + gcid + '\'' +
                ", fileInfo=" + fileInfo +
                '}';
    }
}
