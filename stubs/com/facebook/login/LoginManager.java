/* Stand-in for the Facebook SDK's LoginManager (the real SDK is not served here): a login starts
 * the screen named by ACTION_LOGIN for a result (request code REQUEST_CODE); the result, handed
 * to the registered CallbackManager, becomes success (RESULT_OK with EXTRA_USER_ID and
 * EXTRA_TOKEN; the token becomes current), cancel (RESULT_CANCELED without EXTRA_ERROR) or error
 * (EXTRA_ERROR, or any other result). */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.standin.action.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    /** String array list: the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.standin.extra.PERMISSIONS";
    public static final String EXTRA_USER_ID = "com.facebook.standin.extra.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.standin.extra.TOKEN";
    /** An error message; when present the result is an error whatever the result code. */
    public static final String EXTRA_ERROR = "com.facebook.standin.extra.ERROR";

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleResult(callback, resultCode, data);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        try {
            activity.startActivityForResult(newLoginIntent(permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            failToStart(e);
        }
    }

    /** The result comes back to the fragment's onActivityResult, which must forward it. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        try {
            fragment.startActivityForResult(newLoginIntent(permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            failToStart(e);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static Intent newLoginIntent(Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        return intent;
    }

    private void failToStart(ActivityNotFoundException e) {
        FacebookCallback<LoginResult> current = callback;
        if (current != null) {
            current.onError(new FacebookException("No login screen to start: " + e.getMessage()));
        }
    }

    private static void handleResult(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            AccessToken accessToken = new AccessToken(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken, null, null));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login result " + resultCode + " carries no user id and token"));
        }
    }
}
