// Stand-in for the OneSignal 3.x push SDK's OneSignal class (com.onesignal:OneSignal), which is not
// available here. There is no push service: it keeps the consent, the opened-notification handler
// and the tags sent, and logs each tag.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {
    private static final String TAG = "OneSignal";

    private static boolean requiresUserPrivacyConsent;
    private static boolean userConsent;
    private static NotificationOpenedHandler notificationOpenedHandler;
    private static OSInFocusDisplayOption inFocusDisplayOption;
    private static final Map<String, String> sentTags = new LinkedHashMap<>();

    /**
     * Called when the user taps a notification.
     */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /**
     * How a notification that arrives while the app is in the foreground is shown.
     */
    public enum OSInFocusDisplayOption {
        Notification
    }

    /**
     * Returned by startInit; init() registers what was set on it.
     */
    public static class Builder {
        private NotificationOpenedHandler notificationOpenedHandler;

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.notificationOpenedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.notificationOpenedHandler = notificationOpenedHandler;
            Log.d(TAG, "init");
        }
    }

    public static void setRequiresUserPrivacyConsent(boolean required) {
        requiresUserPrivacyConsent = required;
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption displayOption) {
        inFocusDisplayOption = displayOption;
        Log.d(TAG, "setInFocusDisplaying " + displayOption);
    }

    public static void provideUserConsent(boolean consent) {
        userConsent = consent;
    }

    /**
     * Records and logs the tag. While consent is required and not given, nothing is sent.
     */
    public static void sendTag(String key, String value) {
        if (requiresUserPrivacyConsent && !userConsent) {
            Log.w(TAG, "sendTag " + key + "=" + value + " not sent: no user consent");
            return;
        }
        synchronized (sentTags) {
            sentTags.put(key, value);
        }
        Log.i(TAG, "sendTag " + key + "=" + value);
    }

    /**
     * The tags sent so far, the last value for each key, in the order first sent.
     */
    public static Map<String, String> getSentTags() {
        synchronized (sentTags) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(sentTags));
        }
    }

    /**
     * The handler registered through startInit(...).init(), or null.
     */
    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return notificationOpenedHandler;
    }
}
