/* Stand-in for the Facebook SDK's LoginResult (the real SDK is not served here): what a
 * successful login hands to FacebookCallback.onSuccess. The permission sets are accepted for the
 * constructor's shape only; nothing reads them. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions,
                       Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
