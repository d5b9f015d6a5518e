// Stand-in for the OneSignal 3.x push SDK's OSNotificationOpenResult (com.onesignal:OneSignal), which
// is not available here. What NotificationOpenedHandler.notificationOpened receives.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
