/*
 * Sets up app-wide services when the process starts. It stores the Firebase Remote Config instance
 * and a database client in the static Cache, then configures OneSignal push notifications and
 * starts the Google Mobile Ads SDK. Both Cache values are in place before any activity runs, and
 * activities such as BaseActivity read category titles and feed URLs from the remote config
 * through Cache.
 */
package com.welvevan.cyprustimes;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.DBBaseClient;
import com.welvevan.cyprustimes.utils.NotificationOpenedHandler;
import com.onesignal.OneSignal;

public class CyprusTimesApplication extends MultiDexApplication {
    private static final String TAG = CyprusTimesApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        // Set the remote config singleton before its first use.
        Cache.setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance());
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        // Both calls are asynchronous and are not awaited here. The defaults from
        // remote_config_defaults supply the values returned for keys that have no fetched value.
        Cache.getFirebaseRemoteConfig().setConfigSettingsAsync(remoteConfigSettings);
        Cache.getFirebaseRemoteConfig().setDefaultsAsync(R.xml.remote_config_defaults);

        Cache.setDbClient(new DBBaseClient(this));
        Cache.getDbClient().setNewThreshold();

        // Set before startInit, so the consent requirement applies from OneSignal's initialization
        // on.
        OneSignal.setRequiresUserPrivacyConsent(true);
        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .init();

        // Notifications that arrive while the app is in the foreground are shown as system
        // notifications rather than as an in-app alert.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "");
            }
        });

        super.onCreate();
    }
}
