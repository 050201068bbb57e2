/* Stand-in for the Facebook SDK's FacebookCallback (the real SDK is not served here): the
 * listener that login and share answer through. */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
