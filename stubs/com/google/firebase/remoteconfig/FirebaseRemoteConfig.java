// Stand-in for Firebase Remote Config (not served by Maven Central; its server can't be had here):
// no values are fetched, so every key answers its default.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
