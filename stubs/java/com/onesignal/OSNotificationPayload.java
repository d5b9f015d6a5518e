// Stand-in for the OneSignal 3.x push SDK's OSNotificationPayload (com.onesignal:OneSignal), which is
// not available here. The message body and the custom data the push carried (null if none).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public JSONObject additionalData;
}
