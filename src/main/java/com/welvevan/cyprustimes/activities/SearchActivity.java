/*
 * Runs a text search against a feed URL from Firebase Remote Config and lists the matching items.
 * Each submitted query formats the search URL, clears the search key in JsonFetcher, shows the
 * spinner, starts a fetch, and subscribes this screen to that key. onRssFinished then hides the
 * spinner, sets the error view by status, and builds an adapter. Phones list items directly, while
 * tablets group them into category tuples by orientation. The stored items let
 * onConfigurationChanged regroup after rotation.
 */
package com.welvevan.cyprustimes.activities;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.utils.CategoryArrayAdapter;
import com.welvevan.cyprustimes.utils.CategoryTabletLandscapeArrayAdapter;
import com.welvevan.cyprustimes.utils.CategoryTabletPortraitArrayAdapter;
import com.welvevan.cyprustimes.utils.Constants;
import com.welvevan.cyprustimes.utils.Tuple;
import com.welvevan.cyprustimes.utils.TupleFactory;
import com.welvevan.cyprustimes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements JsonFetcher.RssListener{
    private SearchView searchView;
    private ListView listView;
    private LinearLayout errorView;
    private CircularProgressView progressView;
    private ArrayAdapter adapter;
    /**
     * Items from the latest result whose status was not UNAVAILABLE; null until then.
     */
    private ArrayList<Item> items;
    /**
     * Set to the search key on each submit; still null if nothing was submitted, and onDestroy
     * unsubscribes with that null.
     */
    private String rssKey;
    /**
     * Null when the remote search base URL is missing or empty; the fetch is still started with
     * that null.
     */
    private String rssUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchView = findViewById(R.id.searchView);
        listView = findViewById(R.id.list);
        errorView = findViewById(R.id.errorView);
        progressView = findViewById(R.id.progress_view);

        /****************** This section is used for styling the search view *********************/
        final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // Hint and typed text are both white, matching the white close and search icons set below.
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));

        ImageView closeImage = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeImage.setImageResource(R.drawable.ic_cancel_white);

        ImageView leftSearchImage = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        leftSearchImage.setImageResource(R.drawable.ic_search_white);
        /** END OF SEARCH VIEW STYLING **/

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Reset first, so a missing or empty base URL leaves null instead of the previous
                // query's URL.
                rssUrl = null;
                rssKey = getString(R.string.search_key);
                String searchBaseUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) +
                        getString(R.string.search_key));

                if (searchBaseUrl != null && searchBaseUrl.length() > 0) {
                    // The base URL is a format pattern and the query, encoded as a URL query value,
                    // fills its placeholder. For example, "base?q=%s" with "cyprus" gives "base?q=cyprus".
                    rssUrl = String.format(searchBaseUrl, Uri.encode(query));
                }
                JsonFetcher.clearRss(rssKey);

                // The old list is hidden while the new search loads; onRssFinished shows it again
                // whatever the status.
                if (listView != null) listView.setVisibility(View.GONE);
                // Shown before fetching, since a failed fetch can answer within the subscribe call.
                progressView.setVisibility(View.VISIBLE);

                JsonFetcher jsonFetcher = new JsonFetcher<>(SearchActivity.this, rssKey);
                jsonFetcher.setFetchOnly(true);
                jsonFetcher.fetch(rssUrl);
                // Each submit subscribes again with the same key and listener, after its fetch has
                // been started.
                JsonFetcher.subscribe(rssKey, SearchActivity.this);

                // Dropping focus from the field ends editing once the query is sent.
                searchView.clearFocus();
                // Returning true tells SearchView the submit is handled, so it does not run its
                // own default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; false leaves the default behaviour in place.
                return false;
            }
        });

        super.sendScreenView(getString(R.string.search_title));
    }

    @Override
    protected void onDestroy() {
        JsonFetcher.unsubscribe(rssKey, this);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back arrow set here raises android.R.id.home, which onOptionsItemSelected turns into
        // a back press.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setLogo(null);
        toolbar.setTitle(getString(R.string.search_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // No regrouping happens before the first result has set items, nor on phones.
        if (items != null && Utils.isTablet(this)) {
            // Uses the same category tuple builders as onRssFinished, so a rotation regroups the
            // stored items without another fetch.
            TupleFactory tupleFactory = new TupleFactory(SearchActivity.this);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                List<Tuple> tuplesForPortrait = tupleFactory.createTabletPortraitCategoryTuples(items);
                adapter = new CategoryTabletPortraitArrayAdapter(SearchActivity.this, tuplesForPortrait, rssKey);
            } else {
                List<Tuple> tuplesForLandscape = tupleFactory.createTabletLandscapeCategoryTuples(items);
                adapter = new CategoryTabletLandscapeArrayAdapter(SearchActivity.this, tuplesForLandscape, rssKey);
            }

            listView.setDivider(null);
            listView.setAdapter(adapter);
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onRssFinished(Rss data, Constants.DataStatus dataStatus) {
        progressView.setVisibility(View.GONE);
        // The list is shown for any status, so after UNAVAILABLE it still holds the previous
        // results next to the error view.
        listView.setVisibility(View.VISIBLE);
        if (dataStatus.equals(Constants.DataStatus.ONLINE)) {
            errorView.setVisibility(View.GONE);
        } else if (dataStatus.equals(Constants.DataStatus.OFFLINE)) {
            // Unlike the home screen, OFFLINE shows the error view here, yet the data below is
            // still listed.
            errorView.setVisibility(View.VISIBLE);
        } else if (dataStatus.equals(Constants.DataStatus.UNAVAILABLE)) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        items = data.getChannel().getItems();

        TupleFactory tupleFactory = new TupleFactory(SearchActivity.this);

        if (Utils.isTablet(this)) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                List<Tuple> tuplesForPortrait = tupleFactory.createTabletPortraitCategoryTuples(items);
                adapter = new CategoryTabletPortraitArrayAdapter(SearchActivity.this, tuplesForPortrait, rssKey);
            } else {
                List<Tuple> tuplesForLandscape = tupleFactory.createTabletLandscapeCategoryTuples(items);
                adapter = new CategoryTabletLandscapeArrayAdapter(SearchActivity.this, tuplesForLandscape, rssKey);
            }
            listView.setDivider(null);
        } else {
            // Phones take the raw item list, with no tuple grouping.
            adapter = new CategoryArrayAdapter(SearchActivity.this, items, rssKey);
            listView.setDivider(null);
        }

        listView.setAdapter(adapter);
    }
}
