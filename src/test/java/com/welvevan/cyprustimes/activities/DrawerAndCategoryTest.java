/*
 * Tests the navigation drawer in HomeActivity and the category list screen it opens. KEYS maps
 * drawer rows to feed keys: row 0 restarts the home screen, and every other row starts
 * CategoryListActivity with a title, a key and a URL built from the row number. openCategory
 * follows that click path, builds the category activity from the started intent, stores its list
 * in the `list` field and binds every row. The list, fetch and rotation helpers are imported from
 * HomeActivityTest, so these tests check rows the same way the home tests do.
 */
package com.welvevan.cyprustimes.activities;

import static com.welvevan.cyprustimes.activities.HomeActivityTest.assertNoAdPlaceholder;
import static com.welvevan.cyprustimes.activities.HomeActivityTest.listed;
import static com.welvevan.cyprustimes.activities.HomeActivityTest.fetched;
import static com.welvevan.cyprustimes.activities.HomeActivityTest.rotate;
import static com.welvevan.cyprustimes.activities.HomeActivityTest.text;
import static com.welvevan.cyprustimes.activities.HomeActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.utils.CategoryArrayAdapter;
import com.welvevan.cyprustimes.utils.CategoryTabletLandscapeArrayAdapter;
import com.welvevan.cyprustimes.utils.CategoryTabletPortraitArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndCategoryTest {
    /** The drawer's rows in order; rows 1-12 are the site's categories 1-12. */
    private static final String[] KEYS = {"home", "koinwnia", "politiki", "ellada", "kosmos", "parapolitika",
            "in_times", "lifestyle", "economy_times", "shoot", "igeia", "autonews", "poleis"};
    /**
     * Set by openCategory, so each test reads the list of the category it opened.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        // Every drawer key is cleared so each category fetch starts with no earlier result under
        // that key.
        for (String key : KEYS) {
            JsonFetcher.clearRss(key);
        }
    }

    @Test
    public void drawerListsThirteenCategoriesAndOpensEach() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView nav = home.findViewById(R.id.nav_list);
        assertEquals(13, nav.getAdapter().getCount());
        // Rows are clicked from last to first: row 0 finishes the home activity, and if it came
        // first the isFinishing check for every other row would fail.
        for (int row = 12; row >= 0; row--) {
            String title = Cache.getFirebaseRemoteConfig().getString("title_" + KEYS[row]);
            // Each title comes from remote config under "title_" plus the key; a non-empty title
            // keeps the comparison with the row text meaningful.
            assertFalse(title.isEmpty());
            View view = nav.getAdapter().getView(row, null, nav);
            assertEquals(title, text(view, R.id.tv));
            nav.performItemClick(view, row, row);
            Intent next = shadowOf(home).getNextStartedActivity();
            if (row == 0) {
                assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(home.isFinishing());
            } else {
                assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(title, next.getStringExtra("categoryTitle"));
                assertEquals(KEYS[row], next.getStringExtra("rssKey"));
                // The category id in the URL equals the row number, so row 3 requests category 3,
                // with 20 posts per page.
                assertEquals("http://www.newsportal.example/wp-json/wp/v2/posts?_embed&categories=" + row + "&per_page=20",
                        next.getStringExtra("rssUrl"));
                assertFalse(home.isFinishing());
            }
        }
    }

    /** Opens the category of drawer row as a user does; the row's click starts the fetch. */
    private ActivityController<CategoryListActivity> openCategory(int row) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView nav = home.findViewById(R.id.nav_list);
        // The click is dispatched by position alone, so no row view is needed here.
        nav.performItemClick(null, row, row);
        ActivityController<CategoryListActivity> category =
                Robolectric.buildActivity(CategoryListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        list = category.get().findViewById(R.id.list);
        // Waits for the fetched list and binds every row, so any row that does not fit its layout
        // fails here.
        listed(list);
        return category;
    }

    @Test
    public void categoryListShowsHeaderRowsAndAdsAndOpensItems() throws Exception {
        ActivityController<CategoryListActivity> controller = openCategory(1);
        CategoryListActivity category = controller.get();
        assertEquals(Cache.getFirebaseRemoteConfig().getString("title_koinwnia"), category.getSupportActionBar().getTitle());
        List<Item> feed = fetched("koinwnia");
        Adapter adapter = list.getAdapter();
        assertTrue(adapter instanceof CategoryArrayAdapter);
        assertEquals(14, adapter.getCount()); // 12 posts, with ads at rows 5 and 10
        assertEquals(title(feed.get(0)), text(adapter.getView(0, null, list), R.id.title));
        // Row 5 is an ad row; with no ad loaded it shows the 300x250 placeholder.
        assertNoAdPlaceholder(adapter.getView(5, null, list), R.drawable.no_ad_placeholder_300_250);
        View row = adapter.getView(6, null, list);
        // Row 6 holds feed item 5 because the ad at row 5 shifts each later post down by one.
        assertEquals(title(feed.get(5)), text(row, R.id.title));
        row.findViewById(R.id.container).performClick();
        Intent view = shadowOf(category).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A row's container opens the item's link with ACTION_VIEW rather than a detail screen.
        assertEquals(feed.get(5).getLink(), view.getDataString());

        // refresh fetches the category again and rebuilds the list
        category.onRefresh();
        // A rebuilt list means a new adapter, so the refresh is detected by the adapter's
        // identity.
        FeedTestSupport.waitFor(() -> list.getAdapter() != adapter);
        rotate(controller, "+land"); // a phone keeps its list
        assertTrue(list.getAdapter() instanceof CategoryArrayAdapter);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletCategoryGroupsTuplesAndRegroupsOnRotation() throws Exception {
        ActivityController<CategoryListActivity> category = openCategory(12); // poleis: 15 posts
        List<Item> feed = fetched("poleis");
        assertTrue(list.getAdapter() instanceof CategoryTabletLandscapeArrayAdapter);
        assertEquals(8, list.getAdapter().getCount()); // a triple and six pairs, an ad at row 5
        View triple = list.getAdapter().getView(0, null, list);
        // On a landscape tablet the first row is a triple, and its third card shows feed item 2.
        assertEquals(title(feed.get(2)), text(triple, R.id.title3));
        rotate(category, "+port");
        assertTrue(listed(list) instanceof CategoryTabletPortraitArrayAdapter);
        assertEquals(9, list.getAdapter().getCount()); // a header and seven pairs, an ad at row 5
        View pair = list.getAdapter().getView(6, null, list);
        // Trace for portrait: row 0 is the header (item 0), rows 1 to 4 hold pairs up to item 8,
        // row 5 is the ad, and row 6 holds items 9 and 10, so its second card is item 10.
        assertEquals(title(feed.get(10)), text(pair, R.id.title2));
        pair.findViewById(R.id.container2).performClick();
        // Each card's own container opens that card's link.
        assertEquals(feed.get(10).getLink(), shadowOf(category.get()).getNextStartedActivity().getDataString());

        // a result arriving in portrait is grouped for portrait; rotating back regroups
        Adapter rotated = list.getAdapter();
        category.get().onRefresh();
        FeedTestSupport.waitFor(() -> list.getAdapter() != rotated);
        // The refresh result is grouped for portrait, the orientation current when it arrives.
        assertTrue(list.getAdapter() instanceof CategoryTabletPortraitArrayAdapter);
        rotate(category, "+land");
        assertTrue(list.getAdapter() instanceof CategoryTabletLandscapeArrayAdapter);
    }
}
