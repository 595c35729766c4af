package com.nornevik.android.library.legacy.entity.hawana;

import com.nornevik.android.library.user.model.TokenInfoModel;

/**
 * Password login request to the OAuth ("Hawana") service: the login form of TokenInfoModel,
 * filled from the user name and password with no check code.
 */
public class LoginToHawanaInfo extends TokenInfoModel {

    /**
     * Passes the user name and password to TokenInfoModel.initValues with both remaining arguments
     * null. After a login is refused, the two setters below write the inherited checkCode and ccId
     * fields directly, so the same object can be sent again with the check-code answer.
     */
    public LoginToHawanaInfo(String userName, String password) {
        initValues(userName, password, null, null);
    }

    /** The text of the check-code picture the service asked for after failed logins. */
    public void setCheck_code(String checkCode) {
        this.checkCode = checkCode;
    }

    /** The id of the check-code picture (cc_id of the previous answer). */
    public void setCc_id(String ccId) {
        this.ccId = ccId;
    }
}
