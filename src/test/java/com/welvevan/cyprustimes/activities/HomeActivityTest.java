/*
 * Tests HomeActivity as SplashActivity launches it: the phone and tablet list layouts, where rows
 * and buttons lead, offline behaviour, notification channel tags and notification extras. launch
 * advances the main looper past the splash delay and builds HomeActivity from the intent the
 * splash started, storing its list in `list`. The static helpers here are also imported by the
 * other screen tests. They wait for and bind lists, collect fetched items, read row text, check ad
 * placeholders and simulate rotation.
 */
package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.utils.Constants;
import com.welvevan.cyprustimes.utils.HomeArrayAdapter;
import com.welvevan.cyprustimes.utils.HomeTabletLandscapeArrayAdapter;
import com.welvevan.cyprustimes.utils.HomeTabletPortraitArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch, so each test reads the list of the HomeActivity it launched.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        JsonFetcher.clearRss("home");
        JsonFetcher.clearRss("koinwnia");
    }

    /** SplashActivity starts the home fetch and, after 4 s, the HomeActivity built here. */
    private ActivityController<HomeActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by four seconds runs the splash screen's delayed start of
        // HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        list = home.get().findViewById(R.id.list);
        return home;
    }

    /** Waits for the list, binds every row (each row type must fit its layout), returns the adapter. */
    static Adapter listed(ListView list) throws InterruptedException {
        FeedTestSupport.waitFor(() -> list.getAdapter() != null);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // getView with no recycled view forces each row to inflate and bind, so a row type
            // that does not match its layout throws here.
            list.getAdapter().getView(position, null, list);
        }
        return list.getAdapter();
    }

    /** The items of each ONLINE result under key, as the app's fetch delivers them. */
    static List<Item> fetched(String key) {
        List<Item> items = new ArrayList<>();
        JsonFetcher.subscribe(key, (rss, status) -> {
            // Only ONLINE results are collected; results with any other status are ignored.
            if (status == Constants.DataStatus.ONLINE) items.addAll(rss.getChannel().getItems());
        });
        return items;
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String title(Item item) {
        // Titles may contain HTML, so they are compared as rendered text, just as the rows show
        // them.
        return Html.fromHtml(item.getTitle()).toString();
    }

    /** After the ad stand-in fails, the ad row shows the given no-ad placeholder. */
    static void assertNoAdPlaceholder(View adRow, int drawable) {
        // Running queued main-thread work lets the failed ad load finish before the placeholder is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView placeholder = adRow.findViewById(R.id.placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(drawable, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
    }

    static void rotate(ActivityController<?> controller, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Changing the qualifiers and then applying a configuration change recreates the activity
        // as a real rotation would.
        controller.configurationChange();
    }

    @Test
    public void phoneHomeShowsTheFeedInSections() throws Exception {
        ActivityController<HomeActivity> home = launch();
        Adapter adapter = listed(list);
        assertTrue(adapter instanceof HomeArrayAdapter);
        assertEquals(32, adapter.getCount()); // 25 posts fill all ten phone sections
        assertEquals(title(fetched("home").get(0)), text(adapter.getView(0, null, list), R.id.title));
        // Row 4 is the first ad row; with no ad loaded it shows the 300x250 placeholder.
        assertNoAdPlaceholder(adapter.getView(4, null, list), R.drawable.no_ad_placeholder_300_250);
        rotate(home, "+land"); // a phone keeps its list
        // The phone keeps the same adapter instance across rotation, because its grouping does not
        // depend on orientation.
        assertSame(adapter, list.getAdapter());

        // once destroyed, the screen no longer gets the home results: the next launch's go elsewhere
        ListView destroyed = list;
        home.pause().stop().destroy();
        int[] results = {0};
        JsonFetcher.subscribe("home", (rss, status) -> results[0]++);
        launch();
        // The counter subscribed after destroy sees the next launch's results, and the destroyed
        // screen's list still has its old adapter.
        FeedTestSupport.waitFor(() -> results[0] == 2);
        assertSame(adapter, destroyed.getAdapter());
    }

    @Test
    public void rowsButtonsAndRefreshReachTheirTargets() throws Exception {
        HomeActivity home = launch().get();
        Adapter adapter = listed(list);
        // each half of a double row opens its own item's link
        adapter.getView(1, null, list).findViewById(R.id.itemLayout2).performClick();
        // Row 1's second half opens feed item 2, so row 0 holds item 0 alone and row 1 holds items
        // 1 and 2.
        assertEquals(fetched("home").get(2).getLink(), shadowOf(home).getNextStartedActivity().getDataString());

        // a section row fetches its section and opens the category list with its title, key and URL
        List<Item> section = fetched("koinwnia");
        View row = adapter.getView(5, null, list);
        row.findViewById(R.id.container).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(Cache.getFirebaseRemoteConfig().getString("title_koinwnia"), category.getStringExtra("categoryTitle"));
        assertEquals("koinwnia", category.getStringExtra("rssKey"));
        // The rssUrl extra is the remote-config URL for the section, read under "url_" plus the
        // key.
        assertEquals(Cache.getFirebaseRemoteConfig().getString("url_koinwnia"), category.getStringExtra("rssUrl"));
        FeedTestSupport.waitFor(() -> !section.isEmpty());

        home.findViewById(R.id.searchButton).performClick();
        assertEquals(SearchActivity.class.getName(), started(home));
        home.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(), started(home));

        home.onRefresh(); // pull-to-refresh fetches again and rebuilds the list
        FeedTestSupport.waitFor(() -> list.getAdapter() != adapter);
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletGroupsByOrientationAndRegroupsOnRotation() throws Exception {
        ActivityController<HomeActivity> home = launch();
        assertTrue(listed(list) instanceof HomeTabletPortraitArrayAdapter);
        assertEquals(36, list.getAdapter().getCount()); // 36 posts from the tablet URL
        rotate(home, "+land");
        Adapter rotated = listed(list);
        assertTrue(rotated instanceof HomeTabletLandscapeArrayAdapter);
        // Landscape groups the same posts into 26 rows instead of 36.
        assertEquals(26, rotated.getCount());
        home.get().onRefresh(); // a result arriving in landscape is grouped for landscape
        FeedTestSupport.waitFor(() -> list.getAdapter() != rotated);
        assertTrue(list.getAdapter() instanceof HomeTabletLandscapeArrayAdapter);
        // In tablet landscape, row 3 is an ad row and shows the 728x90 placeholder.
        assertNoAdPlaceholder(list.getAdapter().getView(3, null, list), R.drawable.no_ad_placeholder_728_90);
        rotate(home, "+port");
        assertTrue(list.getAdapter() instanceof HomeTabletPortraitArrayAdapter);
    }

    @Test
    public void failedFetchShowsTheStoredCopyWithBannerElseTheErrorView() throws Exception {
        // "wifi" on without Wi-Fi counts as a failed fetch, and nothing is stored yet
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The "wifi" preference set while Wi-Fi reports disconnected makes the first fetch fail.
        prefs.edit().putBoolean("wifi", true).commit();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        HomeActivity home = launch().get();
        View error = home.findViewById(R.id.errorView);
        View banner = home.findViewById(R.id.offlineModeLayout);
        FeedTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // With nothing stored yet, the failed fetch leaves the list without an adapter and shows
        // the error view.
        assertNull(list.getAdapter());

        prefs.edit().putBoolean("wifi", false).commit();
        home.onRefresh();
        // The successful fetch also stores the channel under the title "home", which the next
        // offline step relies on.
        FeedTestSupport.waitFor(() -> list.getAdapter() != null && Cache.getDbClient().getChannelByTitle("home") != null);
        assertEquals(View.GONE, error.getVisibility());

        FeedTestSupport.stopServing();
        home.onRefresh();
        FeedTestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        // When the server stops, the refresh fails and the stored copy fills the list with the
        // same 32 rows, under the offline banner.
        assertEquals(32, list.getAdapter().getCount());
    }

    private static String launchAndReadTags() {
        // HomeActivity is built directly, without the splash screen, and the channel tags it sends
        // are read back afterwards.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Map<String, String> tags = OneSignal.getSentTags();
        // The three tag values are joined with spaces in a fixed order: breaking news, news,
        // sports.
        return tags.get("breaking_news") + " " + tags.get("news") + " " + tags.get("sports");
    }

    @Test
    public void channelTagsOnFirstSecondAndLaterLaunches() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // All three switches are stored as false beforehand, yet the first launch sends true for
        // each channel.
        prefs.edit().putBoolean("breaking_news_notifications", false).putBoolean("news_notifications", false)
                .putBoolean("sports_notifications", false).commit();
        assertEquals("true true true", launchAndReadTags()); // first launch: all channels
        assertEquals("false false false", launchAndReadTags()); // second: the stored switches
        prefs.edit().putBoolean("news_notifications", true).commit();
        assertEquals("false false false", launchAndReadTags()); // later: consent only, no tags
        // Removing the two launch flags makes the next launch count as a first launch again.
        prefs.edit().remove("launched_first_time").remove("first_time_one_signal").commit();
        assertEquals("true true true", launchAndReadTags()); // a fresh install starts over
    }

    @Test
    public void notificationExtrasOpenTheArticleOrShowTheMessageOnce() {
        Intent withId = new Intent(app, HomeActivity.class).putExtra("notification_message", "Breaking").putExtra("article_id", "10453");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, withId).setup();
        Intent detail = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(DetailNotificationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10453", detail.getStringExtra("article_id"));
        assertEquals("Breaking", detail.getStringExtra("notification_message"));
        // The test needs the extras gone after the first launch, so resuming the same screen
        // starts nothing.
        home.pause().resume(); // the extras were cleared, so coming back opens nothing
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // a message without an article id shows the dialog, once
        Intent message = new Intent(app, HomeActivity.class).putExtra("notification_message", "Hello").putExtra("article_id", "");
        home = Robolectric.buildActivity(HomeActivity.class, message).setup();
        // The dialog is shown from queued main-thread work, so the looper is idled before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", text(dialog.findViewById(android.R.id.content), R.id.text));
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After pause and resume the latest dialog is the same instance, so the message was not
        // shown a second time.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
