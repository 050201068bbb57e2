/* Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (the real SDK is not served
 * here): the settings in force, so a run or a test can read the fetch interval. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
