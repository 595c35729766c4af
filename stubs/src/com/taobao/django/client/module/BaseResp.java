/*
 * Stand-in for the django file client's BaseResp (not served by any registry): the answer code of
 * every django call (0 = success) and its message, read from the JSON answer {"code":..,"msg":..}.
 */
package com.taobao.django.client.module;

public class BaseResp {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
