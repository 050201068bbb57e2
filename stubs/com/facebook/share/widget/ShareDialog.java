/* Stand-in for the Facebook SDK's ShareDialog (the real SDK is not served here): show starts the
 * share screen named by ACTION_SHARE for a result (request code REQUEST_CODE; EXTRA_CONTENT_URL
 * for a link, EXTRA_PHOTO_COUNT for photos); the result, handed to the registered
 * CallbackManager, becomes success (RESULT_OK), cancel (RESULT_CANCELED) or error (EXTRA_ERROR,
 * or any other result). Content it cannot share is answered with an error at once. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.standin.action.SHARE";
    public static final int REQUEST_CODE = 0xFB02;
    /** String: the link being shared. */
    public static final String EXTRA_CONTENT_URL = "com.facebook.standin.extra.CONTENT_URL";
    /** int: how many photos are being shared. */
    public static final String EXTRA_PHOTO_COUNT = "com.facebook.standin.extra.PHOTO_COUNT";
    /** An error message; when present the result is an error whatever the result code. */
    public static final String EXTRA_ERROR = "com.facebook.standin.extra.ERROR";

    private final Activity activity;

    private volatile FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link and photo content are the kinds the share screen takes. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleResult(callback, resultCode, data);
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getContentUrl() != null) {
            intent.putExtra(EXTRA_CONTENT_URL, ((ShareLinkContent) content).getContentUrl().toString());
        } else if (content instanceof SharePhotoContent && hasBitmaps((SharePhotoContent) content)) {
            intent.putExtra(EXTRA_PHOTO_COUNT, ((SharePhotoContent) content).getPhotos().size());
        } else {
            fail("Nothing to share in " + content);
            return;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("No share screen to start: " + e.getMessage());
        }
    }

    private static boolean hasBitmaps(SharePhotoContent content) {
        if (content.getPhotos().isEmpty()) {
            return false;
        }
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    private void fail(String message) {
        FacebookCallback<Sharer.Result> current = callback;
        if (current != null) {
            current.onError(new FacebookException(message));
        }
    }

    private static void handleResult(FacebookCallback<Sharer.Result> callback, int resultCode, Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Share result " + resultCode));
        }
    }
}
