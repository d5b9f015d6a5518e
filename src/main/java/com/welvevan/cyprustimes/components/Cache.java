/*
 * Holds process-wide static references to a database client and a Firebase Remote Config instance,
 * which other code sets once and reads later; each getter returns null until its setter has run.
 */
package com.welvevan.cyprustimes.components;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class Cache {
    private static DBBaseClient dbClient;
    private static FirebaseRemoteConfig firebaseRemoteConfig;

    public static DBBaseClient getDbClient() {
        return dbClient;
    }

    public static void setDbClient(DBBaseClient dbClient) {
        Cache.dbClient = dbClient;
    }

    public static FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return firebaseRemoteConfig;
    }

    public static void setFirebaseRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig) {
        Cache.firebaseRemoteConfig = firebaseRemoteConfig;
    }


}
