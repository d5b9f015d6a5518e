// Stand-in for the OneSignal 3.x push SDK's OSNotification (com.onesignal:OneSignal), which is not
// available here. The notification of an OSNotificationOpenResult.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
