package com.nornevik.android.library.legacy.entity.hawana;

import java.io.Serializable;

/**
 * A Taobao ("Hawana") member account bound to the user, as listed in the user info.
 */
public class AliMember implements Serializable {
    private static final long serialVersionUID = 1L;

    private String havanaId;

    private String type;

    private String email;

    private String phone;

    private String nickName;

    public String getHavanaId() {
        return havanaId;
    }

    public void setHavanaId(String havanaId) {
        this.havanaId = havanaId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
