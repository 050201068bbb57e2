/* Stand-in for the Facebook SDK's AccessToken (the real SDK is not served here): a user id and a
 * token string; the current token is kept in memory (set by a successful login, cleared by
 * LoginManager.logOut). */
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** The stand-in's tokens do not expire, so any current token is active. */
    public static boolean isCurrentAccessTokenActive() {
        return currentAccessToken != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
