/*
 * Drives SearchActivity through its SearchView against the local feed server and checks what the
 * result list shows. setUp clears the cached search result before it builds the activity. The
 * search helper submits a query, waits for the progress view to be gone and returns the list's new
 * adapter. The rotation checks add qualifiers and call controller.configurationChange to see
 * whether the adapter survives or is swapped for a tablet layout.
 */
package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.utils.CategoryArrayAdapter;
import com.welvevan.cyprustimes.utils.CategoryTabletLandscapeArrayAdapter;
import com.welvevan.cyprustimes.utils.CategoryTabletPortraitArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        JsonFetcher.clearRss("search");
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.list);
    }

    /**
     * Returns null when the adapter object did not change, so a failed search that leaves the old
     * adapter in place yields null; callers then check the error view instead.
     */
    private ListAdapter search(String query) throws Exception {
        ListAdapter before = list.getAdapter();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, true);
        // Waiting on the spinner rather than on the adapter lets failed searches finish too,
        // because they hide the spinner without replacing the list.
        FeedTestSupport.waitFor(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return list.getAdapter() == before ? null : list.getAdapter();
    }

    @Test
    public void submittedQueryListsMatchingPostsAndANewQueryReplacesThem() throws Exception {
        CategoryArrayAdapter adapter = (CategoryArrayAdapter) search("της Λεμεσού");
        assertEquals(2, adapter.getCount());
        assertEquals("Νίκη με ανατροπή για την ομάδα της Λεμεσού στο ντέρμπι", adapter.getItem(0).getTitle());
        assertEquals("Εικόνες από την ανθεστήρια παρέλαση της Λεμεσού", adapter.getItem(1).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());

        adapter = (CategoryArrayAdapter) search("startups");
        assertEquals(1, adapter.getCount());
        assertEquals("Tech week brings 200 startups to Limassol", adapter.getItem(0).getTitle());
        // Adding the land qualifier and calling configurationChange rotates the running activity;
        // assertSame then proves the phone layout kept the very same adapter instance.
        RuntimeEnvironment.setQualifiers("+land"); // a phone keeps its list
        controller.configurationChange();
        assertSame(adapter, list.getAdapter());

        // A query with no matches still gets a fresh adapter with zero rows, not null.
        assertEquals(0, search("no such words").getCount());
    }

    @Test
    public void failedSearchShowsTheErrorView() throws Exception {
        // With the server no longer answering, the fetch fails, the spinner goes away and the
        // error view must become visible.
        FeedTestSupport.stopServing();
        search("larnaca");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void wifiOnlySearchWithoutWifiFailsAndHidesTheSpinner() throws Exception {
        // JsonFetcher answers at once here, before the activity subscribes
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wifi", true).commit();
        search("larnaca");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletGroupsResultsForPortraitAndRegroupsOnRotation() throws Exception {
        // The sw600dp-port qualifier selects the tablet portrait adapter; after rotating to
        // landscape the activity must swap in the landscape adapter for the same results.
        assertTrue(search("larnaca") instanceof CategoryTabletPortraitArrayAdapter);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(list.getAdapter() instanceof CategoryTabletLandscapeArrayAdapter);
    }
}
