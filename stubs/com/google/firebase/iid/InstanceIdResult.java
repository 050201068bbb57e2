/* Stand-in for Firebase's InstanceIdResult (the real SDK is not served here): what
 * FirebaseInstanceId.getInstanceId() answers. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
