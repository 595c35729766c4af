/*
 * Holds the fields of one OAuth token answer in a single lazily created instance shared by the
 * whole process: access and refresh tokens, their lifetimes, member id, user name, check-code id
 * and URL, and error data. Setters overwrite only the fields they are given, so refresh has to run
 * before a new answer is read in; otherwise values from the previous answer would remain beside
 * the new ones. logout wipes the same fields as refresh.
 */
package com.nornevik.android.library.legacy.entity.hawana;

import com.nornevik.android.library.legacy.entity.NornevikType;

/**
 * The OAuth ("Hawana") token of the logged-in user: one shared instance, filled by the token
 * parser and by UserInfoPreference from the stored values.
 */
public class HawanaReturnedTokenInfo implements NornevikType {

    /**
     * Created on the first getInstance call and never replaced afterwards, so every caller works
     * on the same object.
     */
    private static HawanaReturnedTokenInfo sInstance;

    private String access_token;

    /**
     * Stored as given; this class does no expiry arithmetic with it or with expire_in and
     * re_expire_in.
     */
    private long last_get_access_token_time;

    private long expire_in;

    private long member_id;

    private long re_expire_in;

    private String refresh_token;

    private String username;

    private String cc_id;

    private String check_code_url;

    /**
     * Part of the NornevikType contract; it is 0 after refresh.
     */
    private int errno;

    private String error_description;

    /**
     * Synchronized so two threads calling it first at the same moment cannot each create an
     * instance. The fields themselves have no lock, so setters on the shared object are not
     * coordinated here.
     */
    public static synchronized HawanaReturnedTokenInfo getInstance() {
        if (sInstance == null) {
            sInstance = new HawanaReturnedTokenInfo();
        }
        return sInstance;
    }

    /** Clears every field before a new response is read into the shared instance. */
    public void refresh() {
        access_token = null;
        last_get_access_token_time = 0;
        expire_in = 0;
        member_id = 0;
        re_expire_in = 0;
        refresh_token = null;
        username = null;
        cc_id = null;
        check_code_url = null;
        errno = 0;
        error_description = null;
    }

    /** At logout the token is forgotten; save() then clears it from the store as well. */
    public void logout() {
        refresh();
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getLast_get_access_token_time() {
        return last_get_access_token_time;
    }

    public void setLast_get_access_token_time(long last_get_access_token_time) {
        this.last_get_access_token_time = last_get_access_token_time;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public long getRe_expire_in() {
        return re_expire_in;
    }

    public void setRe_expire_in(long re_expire_in) {
        this.re_expire_in = re_expire_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCc_id() {
        return cc_id;
    }

    public void setCc_id(String cc_id) {
        this.cc_id = cc_id;
    }

    public String getCheck_code_url() {
        return check_code_url;
    }

    public void setCheck_code_url(String check_code_url) {
        this.check_code_url = check_code_url;
    }

    @Override
    public void setErrno(int value) {
        errno = value;
    }

    @Override
    public int getErrno() {
        return errno;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    @Override
    public String toString() {
        // Lists ids, lifetimes and error data only. The access token, refresh token, cc_id and
        // check_code_url never appear in the text.
        return "HawanaReturnedTokenInfo{member_id=" + member_id + ", username='" + username
                + "', expire_in=" + expire_in + ", re_expire_in=" + re_expire_in + ", errno="
                + errno + ", error_description='" + error_description + "'}";
    }
}
