/*
 * Checks the app start under Robolectric. First it asserts the Application's remote config, the
 * bundled database and the notification handler. It then launches SplashActivity with notification
 * extras and advances the main looper in virtual time. setUp starts the feed server, clears any
 * cached home feed and subscribes a listener that records each home feed size. The test can then
 * wait for the phone home fetch to arrive before it checks the HomeActivity intent.
 */
package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OneSignal;
import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.utils.NotificationOpenedHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled from the JsonFetcher callback; the test waits until it is non-empty, and its first
     * entry is the item count of the first home result broadcast.
     */
    private final List<Integer> homeSizes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        // Clearing first keeps the subscriber below from being handed a home result left by
        // another test, since a late subscriber gets the last result at once.
        JsonFetcher.clearRss("home");
        JsonFetcher.subscribe("home", (rss, status) -> homeSizes.add(rss.getChannel().getItems().size()));
    }

    // Job 1: the Application's set-up, then the phone home fetch and HomeActivity after 4 s, with
    // the notification extras that NotificationOpenedHandler gives SplashActivity.
    @Test
    public void applicationStartsItsServicesAndSplashOpensHomeAfterFourSeconds() throws Exception {
        // The phone home URL asks for 25 posts per page, which is why the first home result below
        // must hold 25 items.
        assertTrue(Cache.getFirebaseRemoteConfig().getString("url_phone_home").contains("per_page=25"));
        assertTrue(app.getDatabasePath("newsdb.sqlite").exists());
        assertTrue(OneSignal.getNotificationOpenedHandler() instanceof NotificationOpenedHandler);

        Intent intent = new Intent(app, SplashActivity.class)
                .putExtra("notification_message", "Breaking").putExtra("article_id", "10449");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Idling 3900 ms, just short of the 4 s delay, proves nothing has started yet; the next
        // 100 ms reach exactly 4000 ms, where the delayed start must fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        // The fetch completes off the looper, so the test polls until the subscriber has seen a
        // result before reading the started intent.
        FeedTestSupport.waitFor(() -> !homeSizes.isEmpty());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Breaking", home.getStringExtra("notification_message"));
        assertEquals("10449", home.getStringExtra("article_id"));
        assertEquals(25, (int) homeSizes.get(0));
    }
}
