/*
 * Drives the push-notification open path end to end: open() builds an open result by hand, hands
 * it to whatever handler OneSignal holds, and returns the intent that the handler started from the
 * application context. An ArticleURL in the data yields a browser view of that URL. Without one,
 * the splash screen is started, and once its delays run out it forwards the message body and
 * ArticleID to the home screen as extras.
 */
package com.welvevan.cyprustimes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.activities.HomeActivity;
import com.welvevan.cyprustimes.activities.SplashActivity;
import com.welvevan.cyprustimes.components.JsonFetcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedHandlerTest {

    /** Opens a notification through the handler the app registered with OneSignal. */
    private static Intent open(String body, JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.body = body;
        result.notification.payload.additionalData = data;
        // getNotificationOpenedHandler is null until startInit(...).init() has run, so this
        // depends on the app registering its handler while the test application starts.
        OneSignal.getNotificationOpenedHandler().notificationOpened(result);
        // getNextStartedActivity consumes the oldest intent not yet read, so each open() call
        // takes exactly the one its handler started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void articleUrlOpensThatUrl() throws Exception {
        String url = "http://www.newsportal.example/?p=10453";
        // The ArticleURL key wins over ArticleID: with both present the result is a plain
        // ACTION_VIEW of the URL, not the splash screen.
        Intent view = open("Breaking", new JSONObject().put("ArticleID", "10453").put("ArticleURL", url));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void withoutUrlSplashPassesMessageAndArticleIdToHome() throws Exception {
        FeedTestSupport.startServer();
        // The splash screen reaches home through the feed, so the server runs and the cached home
        // feed is cleared first.
        JsonFetcher.clearRss("home");
        Intent splash = open("Breaking", new JSONObject().put("ArticleID", "10453"));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Robolectric's main looper is paused, so posted and delayed work runs only when its clock
        // is advanced; four seconds lets every splash delay up to that length fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The home intent is started by the splash activity itself, so it is read from that
        // activity's shadow, not the application's.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Breaking", home.getStringExtra("notification_message"));
        assertEquals("10453", home.getStringExtra("article_id"));
    }
}
