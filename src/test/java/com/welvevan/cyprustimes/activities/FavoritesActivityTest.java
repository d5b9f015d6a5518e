/*
 * Tests FavoritesActivity: the order of stored favourites, the empty state, tablet pairing, and
 * that a tap both opens the link and publishes the whole favourites list under the "favorites"
 * key. setUp clears that key and subscribes a listener that keeps the items of the latest
 * published result in `published`. addFavorites writes straight to the database before each screen
 * is built, so the activity shows whatever is stored when it opens or resumes.
 */
package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    /**
     * Filled by the listener from setUp; it stays null until the screen publishes a list.
     */
    private List<Item> published;

    @Before
    public void setUp() {
        JsonFetcher.clearRss("favorites");
        JsonFetcher.subscribe("favorites", (rss, status) -> published = rss.getChannel().getItems());
    }

    /** Stores favourites in order: the last one stored is the newest. */
    private static void addFavorites(String... names) {
        for (String name : names) {
            Item item = new Item();
            item.setTitle(name);
            item.setLink("http://www.newsportal.example/" + name + "/");
            // Every favourite gets the same publish time, so the formatted date in a row can be
            // compared with a fixed string of hours:minutes, then day.month.year.
            item.setPubDate("2024-05-20T18:45:00");
            Cache.getDbClient().insertFavorite(item);
        }
    }

    private static FavoritesActivity open() {
        return Robolectric.buildActivity(FavoritesActivity.class).setup().get();
    }

    @Test
    public void phoneListsNewestFirstAndATapPublishesTheListAndOpensTheLink() {
        addFavorites("a", "b", "c");
        FavoritesActivity activity = open();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is "c", the last one stored, so the list is ordered newest first.
        assertEquals("c", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("18:45 - 20.05.2024", ((TextView) row.findViewById(R.id.pub_date)).getText().toString());

        // Position 1 is "b", the middle favourite.
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.newsportal.example/b/", view.getDataString());
        assertEquals("c", published.get(0).getTitle());
        // The published list holds all three favourites in the same newest-first order, not only
        // the tapped one.
        assertEquals(3, published.size());
    }

    @Test
    public void emptyListShowsTheErrorViewAndTheListOnceOneIsAdded() {
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
        assertEquals("Αγαπημένα", activity.toolbar.getTitle().toString());

        addFavorites("a"); // added elsewhere, then back here
        // Pausing and resuming makes the screen read the database again and switch from the error
        // view to the list.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsPairsAndEachCardOpensItsOwnLink() {
        addFavorites("a", "b", "c");
        FavoritesActivity activity = open();
        ListView list = activity.findViewById(R.id.list);
        // Three favourites in pairs give two rows: "c" with "b", then "a" alone.
        assertEquals(2, list.getAdapter().getCount());
        View last = list.getAdapter().getView(1, null, list);
        assertEquals("a", ((TextView) last.findViewById(R.id.title1)).getText().toString());
        // The last row has no partner, so its second card is hidden.
        assertEquals(View.GONE, last.findViewById(R.id.card_view2).getVisibility());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("c", ((TextView) first.findViewById(R.id.title1)).getText().toString());
        // The second card of row 0 is "b", and it opens b's own link, not the row's first link.
        first.findViewById(R.id.container2).performClick();
        assertEquals("http://www.newsportal.example/b/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(published != null && published.size() == 3);
    }
}
