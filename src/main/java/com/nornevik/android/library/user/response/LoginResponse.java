/*
 * Plain holder whose public fields a parser fills in; nothing is checked here, so data may stay
 * null.
 */
package com.nornevik.android.library.user.response;

import com.nornevik.android.library.user.model.LoginInfoModel;

/**
 * Reply of a login: {"code", "msg", "data", "timestamp"}, read by LoginResponseParser.
 */
public class LoginResponse {
    public int code;
    public String msg;
    public LoginInfoModel data;
    public long timeStamp;
}
