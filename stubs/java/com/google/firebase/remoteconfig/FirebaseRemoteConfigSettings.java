// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (com.google.firebase:firebase-config),
// which is not available here. The app builds it with no options set, so it holds nothing.
package com.google.firebase.remoteconfig;

/**
 * Settings passed to FirebaseRemoteConfig.setConfigSettingsAsync. The app sets no option.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
