/*
 * Exercises the app database through the client from Cache.getDbClient, using articles built by
 * item and feeds written by store. The tests cover read history and its 20-entry cap, search
 * history and its 50-entry cap, and the order of favourites. They also cover channel lookup and
 * search, and when image and video rows are dropped after a feed is replaced. One test starts from
 * a real home feed, fetched by launching SplashActivity against the feed server.
 */
package com.welvevan.cyprustimes.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.activities.SplashActivity;
import com.welvevan.cyprustimes.models.Channel;
import com.welvevan.cyprustimes.models.Image;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The database the Application copied from assets/newsdb.sqlite, through Cache.getDbClient().
 */
@RunWith(RobolectricTestRunner.class)
public class DBBaseClientTest {
    /**
     * The pubDate of every built item; getItemByHistory finds an item only when it is given this
     * date along with the link.
     */
    private static final String DATE = "2024-05-20T18:45:00";

    private final DBBaseClient db = Cache.getDbClient();

    /** An article with one image and one video, as JsonFetcher builds it. */
    private static Item item(String link) {
        Item item = new Item();
        item.setTitle("Title " + link);
        item.setLink(link);
        // The link doubles as the id, so isRead can be queried with a link string, as the history
        // cap test does with h0.
        item.setId(link);
        item.setDescription("About " + link);
        item.setPubDate(DATE);
        Image image = new Image();
        image.setLink(link + ".jpg");
        Video video = new Video();
        video.setLink("https://youtu.be/" + link);
        item.setImageGallery(new ArrayList<>(Arrays.asList(image)));
        item.setVideoGallery(new ArrayList<>(Arrays.asList(video)));
        return item;
    }

    /** Stores a feed the way JsonFetcher does: the earlier copy is deleted, then the new one inserted. */
    private void store(String key, Item... items) {
        Channel channel = new Channel();
        channel.setItems(new ArrayList<>(Arrays.asList(items)));
        channel.setLink(key);
        // Deleting before inserting removes the rows of items missing from the new feed, which the
        // gallery test relies on to drop item gone.
        db.deleteChannel(key);
        db.insertChannel(channel, key);
    }

    private static List<String> links(List<Item> items) {
        return items.stream().map(Item::getLink).collect(Collectors.toList());
    }

    /**
     * Counts a link's image rows plus its video rows; a built item gives 2, and 0 means its
     * gallery was removed.
     */
    private int gallery(String link) {
        return db.getAllImagesForItem(link).size() + db.getAllVideosForItem(link).size();
    }

    // Job 17: the public history, search history and stored-item calls.
    @Test
    public void historySearchHistoryAndStoredItemCalls() throws Exception {
        // The home feed as the launcher start fetches and stores it from the feed server.
        FeedTestSupport.startServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        FeedTestSupport.waitFor(() -> !db.getAllItemsByChannel("home").isEmpty());
        List<Item> fetched = db.getAllItemsByChannel("home");
        db.markAsRead(fetched.get(0));
        db.markAsRead(fetched.get(1));
        assertTrue(db.isRead(fetched.get(0).getId()));
        assertTrue(db.isRead(fetched.get(1).getId()));
        assertFalse(db.isRead(fetched.get(2).getId()));
        // History is newest first, so the second article read is listed before the first.
        assertEquals(Arrays.asList(fetched.get(1).getLink(), fetched.get(0).getLink()), links(db.getAllHistory()));
        db.clearHistory();
        assertTrue(db.getAllHistory().isEmpty());

        store("home", item("larnaca-port"), item("b"));
        store("koinwnia", item("c"), item("d"));

        db.addToSearchHistory("larnaca");
        db.addToSearchHistory("paphos");
        assertEquals(new HashSet<>(Arrays.asList("larnaca", "paphos")), new HashSet<>(db.getSearchHistory()));
        db.deleteSearchHistory();
        assertTrue(db.getSearchHistory().isEmpty());

        // Search ignores case: LARNACA finds larnaca-port and no other stored item.
        assertEquals(Arrays.asList("larnaca-port"), links(db.searchItems("LARNACA")));
        assertEquals(1, db.getItemByHistory("b", DATE).getImageGallery().size());
        // The lookup needs both link and date, so the right link with another date finds nothing.
        assertNull(db.getItemByHistory("b", "2020-01-01T00:00:00"));
        // Both stored channels are listed, each with two items; the item count is checked on the
        // one at index 1.
        assertEquals(2, db.getAllChannels().size());
        assertEquals(2, db.getAllChannels().get(1).getItems().size());

        db.insertFavorite(item("b"));
        db.deleteAllFavorites();
        assertTrue(db.getAllFavorites().isEmpty());
    }

    @Test
    public void historyKeepsTwentyAndSearchHistoryFifty() {
        // Marks 21 items, h0 to h20; with a cap of 20 the oldest one, h0, is dropped, and h20
        // comes first.
        for (int i = 0; i <= 20; i++)
            db.markAsRead(item("h" + i));
        List<Item> history = db.getAllHistory();
        assertEquals(20, history.size());
        assertEquals("h20", history.get(0).getLink());
        assertFalse(db.isRead("h0"));

        // Adds 51 queries, q0 to q50, against a cap of 50, so q0 is the one removed.
        for (int i = 0; i <= 50; i++)
            db.addToSearchHistory("q" + i);
        List<String> searches = db.getSearchHistory();
        assertEquals(50, searches.size());
        assertFalse(searches.contains("q0"));
    }

    @Test
    public void favoritesNewestFirstAndReAddedMovesToFront() {
        db.insertFavorite(item("a"));
        db.insertFavorite(item("b"));
        assertEquals(Arrays.asList("b", "a"), links(db.getAllFavorites()));
        // Re-adding an existing favourite moves it to the front instead of adding a second row.
        db.insertFavorite(item("a"));
        assertEquals(Arrays.asList("a", "b"), links(db.getAllFavorites()));
    }

    @Test
    public void galleryKeptWhileAnItemFavoriteOrHistoryNeedsIt() {
        store("home", item("fav"), item("read"), item("gone"));
        db.insertFavorite(item("fav"));
        db.markAsRead(item("read"));
        // Replacing home with only new removes fav, read and gone as stored items; gallery rows
        // stay for fav and read, which the favourite and the history entry still hold.
        store("home", item("new"));
        assertEquals(2, gallery("fav"));
        assertEquals(2, gallery("read"));
        assertEquals(0, gallery("gone"));

        // A removed favourite keeps the gallery that a stored item or history entry still needs.
        db.markAsRead(item("fav"));
        // fav is now both a favourite and a history entry, so removing the favourite must leave
        // its 2 gallery rows in place.
        db.deleteFavorite("fav");
        assertEquals(2, gallery("fav"));
    }
}
