/* Stand-in for the Facebook SDK's FacebookSdk (the real SDK is not served here): sdkInitialize
 * keeps the application context, so a run or a test can see that the SDK was set up. */
package com.facebook;

import android.app.Application;
import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context instanceof Application ? context : context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
