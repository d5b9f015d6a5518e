/*
 * Tests JsonFetcher's path from fetch through parsing and storing to broadcast, against the local
 * feed server. Results reach a test only through JsonFetcher.subscribe, keyed by feed name, so
 * setUp clears every key the tests use. The fetch helper records the first status and feed
 * broadcast, then waits for them. Tests cover storing a fetched channel with its galleries and
 * mapping one post's JSON fields with its embedded author and media. They also cover falling back
 * to the stored channel when a fetch fails or Wi-Fi-only is set without Wi-Fi, and replaying the
 * last result to a late subscriber.
 */
package com.welvevan.cyprustimes.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.models.Channel;
import com.welvevan.cyprustimes.models.Image;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.models.Video;
import com.welvevan.cyprustimes.utils.Constants.DataStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class JsonFetcherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        // A late subscriber is handed the last result at once, so a leftover result under one of
        // these keys would be taken as this test's answer.
        for (String key : new String[] { "koinwnia", "search", "ellada", "kosmos", "politiki" })
            JsonFetcher.clearRss(key);
    }

    private static String url(String key) {
        // Feed URLs come from remote config under url_ plus the key; the search URL is a format
        // string that takes the query.
        return Cache.getFirebaseRemoteConfig().getString("url_" + key);
    }

    /** Fetches as the screens do and returns the first result broadcast under key: {rss, status}. */
    private Object[] fetch(String key, String url, boolean fetchOnly) throws Exception {
        Object[] result = new Object[2];
        JsonFetcher.subscribe(key, (rss, status) -> {
            // Only the first broadcast is kept, and any later one under the same key is ignored.
            if (result[1] == null) {
                result[0] = rss;
                result[1] = status;
            }
        });
        JsonFetcher<Object> fetcher = new JsonFetcher<>(context, key);
        // With fetchOnly true the result is broadcast but not written to the database, as the
        // search fetch in the first test confirms.
        fetcher.setFetchOnly(fetchOnly);
        fetcher.fetch(url);
        // The result arrives off the calling thread, so this polls until the status slot is
        // filled.
        FeedTestSupport.waitFor(() -> result[1] != null);
        return result;
    }

    private static Channel channel(String key, String... links) {
        Channel channel = new Channel();
        channel.setLink(key);
        channel.setItems(new ArrayList<>());
        for (String link : links) {
            Item item = new Item();
            item.setTitle(link);
            item.setLink(link);
            channel.getItems().add(item);
        }
        return channel;
    }

    private static Set<String> links(List<Item> items) {
        return items.stream().map(Item::getLink).collect(Collectors.toSet());
    }

    // Job 16: a fetched feed is stored with its items, images and videos; a fetch-only one is not.
    @Test
    public void fetchedFeedReplacesTheStoredCopyUnlessFetchOnly() throws Exception {
        DBBaseClient db = Cache.getDbClient();
        // A stored copy with one old item, which the fetched channel must replace completely.
        db.insertChannel(channel("koinwnia", "http://old"), "koinwnia");

        Object[] search = fetch("search", String.format(url("search"), "larnaca"), true);
        Object[] online = fetch("koinwnia", url("koinwnia"), false);
        assertEquals(DataStatus.ONLINE, search[1]);
        assertEquals(DataStatus.ONLINE, online[1]);
        List<Item> fetched = ((Rss) online[0]).getChannel().getItems();
        // Storing finishes after the broadcast, so the test polls until the stored channel has as
        // many items as the fetched one.
        FeedTestSupport.waitFor(() -> {
            Channel stored = db.getChannelByTitle("koinwnia");
            return stored != null && stored.getItems().size() == fetched.size();
        });

        assertEquals(links(fetched), links(db.getChannelByTitle("koinwnia").getItems()));
        int images = 0, videos = 0;
        for (Item item : fetched) {
            assertEquals(item.getImageGallery().size(), db.getAllImagesForItem(item.getLink()).size());
            assertEquals(item.getVideoGallery().size(), db.getAllVideosForItem(item.getLink()).size());
            images += item.getImageGallery().size();
            videos += item.getVideoGallery().size();
        }
        // Makes sure the served posts really carry images and videos, so that the per-item gallery
        // counts above check something.
        assertTrue(images > 0 && videos > 0);
        // The fetch-only search left no channel stored under search.
        assertNull(db.getChannelByTitle("search"));
    }

    @Test
    public void mapsPostWithAuthorAndMediaByIdAndGalleriesFromContent() {
        String json = "[{\"title\":{\"rendered\":\"Λευκωσία\"},\"link\":\"http://p/1\",\"date\":\"2024-05-20T18:45:00\","
                + "\"guid\":{\"rendered\":\"g1\"},\"author\":5,\"featured_media\":7,\"content\":{\"rendered\":"
                + "\"<img src='i.jpg' alt='A'><iframe src='https://www.youtube.com/embed/x1'></iframe><video><source src='v.mp4'></video>"
                + "<blockquote><p><a href='a1'>1</a> <a href='https://youtu.be/x2'>2</a></p><p><a href='a3'>3</a></p></blockquote>\"},"
                + "\"_embedded\":{\"author\":[{\"id\":4,\"name\":\"Other\"},{\"id\":5,\"name\":\"Writer\"}],"
                + "\"wp:featuredmedia\":[{\"id\":6,\"source_url\":\"m6.jpg\"},{\"id\":7,\"source_url\":\"m7.jpg\"}]}}]";
        JsonFetcher<Object> fetcher = new JsonFetcher<>(context, "search");
        fetcher.setFetchOnly(true);
        // Volley hands over the UTF-8 body decoded as ISO-8859-1 when the server names no charset.
        fetcher.onSuccess(new String(json.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        Rss[] result = new Rss[1];
        // Subscribing after onSuccess still delivers the result, because the last broadcast for a
        // key is handed to a new subscriber at once.
        JsonFetcher.subscribe("search", (rss, status) -> result[0] = rss);

        Item item = result[0].getChannel().getItems().get(0);
        // author 5 and featured_media 7 select Writer and m7.jpg from the embedded lists by id,
        // not by position.
        assertEquals(Arrays.asList("Λευκωσία", "http://p/1", "2024-05-20T18:45:00", "g1", "Writer", "m7.jpg"),
                Arrays.asList(item.getTitle(), item.getLink(), item.getPubDate(), item.getGuid(), item.getCreator(),
                        item.getEnclosure().getUrl()));
        Image image = item.getImageGallery().get(0);
        // The img tag gives the only image, and its alt text becomes the image title.
        assertEquals(Arrays.asList(1, "i.jpg", "A"), Arrays.asList(item.getImageGallery().size(), image.getLink(), image.getTitle()));
        // Videos follow content order: the iframe src, the video source, then the one blockquote
        // link that points to youtu.be, while a1 and a3 are not taken.
        assertEquals(Arrays.asList("https://www.youtube.com/embed/x1", "v.mp4", "https://youtu.be/x2"),
                item.getVideoGallery().stream().map(Video::getLink).collect(Collectors.toList()));
    }

    @Test
    public void failedFetchGivesStoredChannelOfflineOrUnavailable() throws Exception {
        Cache.getDbClient().insertChannel(channel("ellada", "http://stored"), "ellada");
        // With the server down every fetch fails: a key with a stored channel gets that channel
        // back as OFFLINE, and one without gets UNAVAILABLE and an Rss with no channel.
        FeedTestSupport.stopServing();

        Object[] offline = fetch("ellada", url("ellada"), false);
        assertEquals(DataStatus.OFFLINE, offline[1]);
        assertEquals("http://stored", ((Rss) offline[0]).getChannel().getItems().get(0).getLink());
        Object[] none = fetch("kosmos", url("kosmos"), false);
        assertEquals(DataStatus.UNAVAILABLE, none[1]);
        assertNull(((Rss) none[0]).getChannel());
    }

    @Test
    public void wifiOnlyWithoutWifiCountsAsFailedFetch() throws Exception {
        // Robolectric's device is on a mobile network, Wi-Fi disconnected; the server is up.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wifi", true).commit();
        // UNAVAILABLE because kosmos has no stored channel; the server being up makes no
        // difference once the Wi-Fi-only setting blocks the request.
        assertEquals(DataStatus.UNAVAILABLE, fetch("kosmos", url("kosmos"), false)[1]);
    }

    @Test
    public void lateSubscriberGetsTheLastResultAtOnceAndLaterOnes() {
        Rss first = new Rss();
        Rss second = new Rss();
        List<Object> seen = new ArrayList<>();
        // Broadcasting with no subscriber still keeps the result for the key.
        JsonFetcher.broadcast("politiki", first, DataStatus.OFFLINE);
        JsonFetcher.subscribe("politiki", (rss, status) -> seen.addAll(Arrays.asList(rss, status)));
        assertEquals(Arrays.asList(first, DataStatus.OFFLINE), seen);
        JsonFetcher.broadcast("politiki", second, DataStatus.ONLINE);
        // After the replay the subscriber stays registered and also receives later broadcasts.
        assertEquals(Arrays.asList(first, DataStatus.OFFLINE, second, DataStatus.ONLINE), seen);
    }
}
