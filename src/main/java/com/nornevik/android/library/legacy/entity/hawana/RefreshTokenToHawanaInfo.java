/*
 * Captures a refresh token together with the app key and secret, both read from the config manager
 * when the object is constructed. It renders them as a URL-encoded POST body for the token refresh
 * call; later config changes do not reach an existing object.
 */
package com.nornevik.android.library.legacy.entity.hawana;

import com.nornevik.android.library.legacy.NorneVikApp;

import java.net.URLEncoder;

/**
 * Request to the OAuth ("Hawana") service for a new access token in exchange for a refresh token.
 */
public class RefreshTokenToHawanaInfo {

    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    private final String refreshToken;

    private final String clientId;

    private final String clientSecret;

    public RefreshTokenToHawanaInfo(String refreshToken) {
        this.refreshToken = refreshToken;
        this.clientId = NorneVikApp.getConfigManager().getHawanaAppKey();
        this.clientSecret = NorneVikApp.getConfigManager().getHawanaAppSecret();
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** The POST form: client_id, client_secret, grant_type=refresh_token and refresh_token. */
    public String getFormUrlEncodeStr() {
        StringBuilder sb = new StringBuilder();
        sb.append("client_id=").append(clientId);
        sb.append("&client_secret=").append(clientSecret);
        sb.append("&grant_type=").append(GRANT_TYPE_REFRESH_TOKEN);
        // Only the refresh token is percent-encoded, and a null token is sent as an empty value.
        // The client id and secret go into the body exactly as read.
        sb.append("&refresh_token=").append(URLEncoder.encode(refreshToken == null ? "" : refreshToken));
        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints only the client id; the refresh token and the secret never appear in the text.
        return "RefreshTokenToHawanaInfo{clientId='" + clientId + "'}";
    }
}
