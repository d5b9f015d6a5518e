/*
 * Handles a tap on a OneSignal push notification. It reads the notification body and the optional
 * ArticleID and ArticleURL keys from the payload's extra data. A non-empty URL is opened with a
 * generic view intent; otherwise SplashActivity starts with the body, the article id and the URL
 * as extras. The Context given at construction is used to start either activity.
 */
package com.welvevan.cyprustimes.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welvevan.cyprustimes.activities.SplashActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private static final String TAG = NotificationOpenedHandler.class.getSimpleName();

    private Context context;

    public NotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        String messageBody = result.notification.payload.body;
        // Empty defaults mean the splash extras hold empty strings, not null, when a key is
        // absent.
        String articleId = "";
        String articleUrl = "";

        JSONObject additionalData = result.notification.payload.additionalData;
        try {
            if (additionalData != null) {
                if (additionalData.has("ArticleID")) {
                    articleId = additionalData.getString("ArticleID");
                    Log.d(TAG, "ArticleID " + articleId);
                }
                if (additionalData.has("ArticleURL")) {
                    articleUrl = additionalData.getString("ArticleURL");
                    Log.d(TAG, "ArticleURL " + articleUrl);
                }
            }
            // The URL takes precedence: a payload carrying both ArticleID and ArticleURL opens the
            // URL, and the id is never passed on.
            if (articleUrl != null && articleUrl.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(articleUrl));
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context
                // that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, SplashActivity.class);
                intent.putExtra("notification_message", messageBody);
                intent.putExtra("article_id", articleId);
                // In this branch the URL is always empty, so this extra only ever carries an empty
                // string.
                intent.putExtra("NOTIFICATION_ARTICLE_URL", articleUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
