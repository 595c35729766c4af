package com.nornevik.android.library.legacy.entity.hawana;

import com.nornevik.android.library.legacy.entity.NornevikType;

/**
 * One member account of the user as the server lists it (Hawana id, access type, contact data).
 */
public class MumberAccount implements NornevikType {

    private int errno;

    private String havanaId;

    private int accessType;

    private String email;

    private String phone;

    private String nickName;

    @Override
    public void setErrno(int value) {
        errno = value;
    }

    @Override
    public int getErrno() {
        return errno;
    }

    public String getHavanaId() {
        return havanaId;
    }

    public void setHavanaId(String havanaId) {
        this.havanaId = havanaId;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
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
