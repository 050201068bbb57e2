/* Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (the real SDK is not served
 * here): one config value, read as the type asked for. */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    long asLong();

    double asDouble();

    String asString();

    byte[] asByteArray();

    boolean asBoolean();
}
