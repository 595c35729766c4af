/*
 * Carries a recommended version number, its file name and checksum, parsed from a JSON response by
 * conversionsToVersion. The error code is stored separately through the NornevikType methods and
 * is never filled by the parser.
 */
package com.nornevik.android.library.legacy.entity;

import android.util.Log;

import org.json.JSONObject;

public class RecommandVersion implements NornevikType {

    private int errorNo;

    private int version;

    private String fileName;

    private String md5;

    public RecommandVersion() {

    }

    public void setErrno(int value) {

        this.errorNo = value;

    }

    public int getErrno() {

        return this.errorNo;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Expects an object with an integer "ver" and strings "file" and "md5"; for example a response
     * with "ver" 3 yields getVersion() 3. A null response, invalid JSON or any missing or mistyped
     * key returns null, the last three after logging the exception.
     */
    public static RecommandVersion conversionsToVersion(String response) {

        if (response == null) {

            return null;
        } else {

            try {

                RecommandVersion version = new RecommandVersion();
                JSONObject jo = new JSONObject(response);
                version.setVersion(jo.getInt("ver"));
                version.setFileName(jo.getString("file"));
                version.setMd5(jo.getString("md5"));

                return version;

            } catch (Exception e) {

                Log.e("RecommandVersion", "conversionsToVersion", e);
            }

            return null;
        }
    }

}
