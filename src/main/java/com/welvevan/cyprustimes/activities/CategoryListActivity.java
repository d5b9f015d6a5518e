/*
 * Shows the feed of one news category as a list. It takes the category title, key and feed URL
 * from the extras set by BaseActivity.onItemClick, subscribes to JsonFetcher under that key in
 * onCreate, and unsubscribes under the same key in onDestroy. Each result arrives in
 * onRssFinished, which shows the offline or error view according to its status and builds a phone,
 * tablet-portrait or tablet-landscape adapter from the feed items. Pull-to-refresh stays off until
 * the first result and then starts a new fetch for the same URL.
 */
package com.welvevan.cyprustimes.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.welvevan.cyprustimes.R;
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

public class CategoryListActivity extends BaseActivity implements JsonFetcher.RssListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = CategoryListActivity.class.getSimpleName();
    private String rssKey;
    private String rssUrl;
    private String categoryTitle;
    private ListView listView;
    private CircularProgressView progressView;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayAdapter adapter;
    /**
     * The last items received, kept so that onConfigurationChanged can rebuild the tablet adapters
     * without fetching again. It is null until the first usable result.
     */
    private ArrayList<Item> items;
    private ImageView settingsButton;
    private ImageView searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_list);

        final Bundle extras = getIntent().getExtras();

        // Without extras, all three fields stay null, and the subscribe call, the title and
        // refresh fetches all receive null.
        if (extras != null) {
            rssKey = extras.getString("rssKey");
            rssUrl = extras.getString("rssUrl");
            categoryTitle = extras.getString("categoryTitle");
        }

        listView = findViewById(R.id.list);
        progressView = findViewById(R.id.progress_view);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        settingsButton = findViewById(R.id.settingsButton);
        searchButton = findViewById(R.id.searchButton);

        // Create and register setOnClickListener lambdas.
        settingsButton.setOnClickListener((v) -> {
            Intent i = new Intent(CategoryListActivity.this, SettingsActivity.class);
            startActivity(i);
        });
        searchButton.setOnClickListener((v) -> {
            Intent i = new Intent(CategoryListActivity.this, SearchActivity.class);
            startActivity(i);
        });

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // Refresh stays off until onRssFinished enables it, so no pull can start a second fetch
        // while the first load is still showing its spinner.
        swipeRefresh.setEnabled(false);

        // The fetch for this key was already started by BaseActivity.onItemClick. onDestroy
        // unsubscribes with this same key.
        JsonFetcher.subscribe(rssKey, this);

        // Send new ScreenView to report.
        super.sendScreenView(categoryTitle);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the subscribe call in onCreate and uses the same rssKey.
        JsonFetcher.unsubscribe(rssKey, this);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after BaseActivity.onPostCreate has installed the toolbar and cleared its title, so
        // this category title is the one shown. It needs a toolbar in the layout, since the action
        // bar is used without a null check.
        getSupportActionBar().setTitle(categoryTitle);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRssFinished(Rss rssResult, Constants.DataStatus status) {
        // Every result, whatever its status, hides the first-load spinner, stops any
        // pull-to-refresh indicator and enables refresh for later pulls.
        progressView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

        swipeRefresh.setEnabled(true);

        RelativeLayout offlineModeLayout = findViewById(R.id.offlineModeLayout);
        LinearLayout errorView = findViewById(R.id.errorView);

        // ONLINE hides both views. OFFLINE shows the offline banner but still lists the items.
        // UNAVAILABLE shows the error view and returns before the list is touched, so any earlier
        // adapter stays in place.
        if (status.equals(Constants.DataStatus.ONLINE)) {
            offlineModeLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else if (status.equals(Constants.DataStatus.OFFLINE))  {
            offlineModeLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else if (status.equals(Constants.DataStatus.UNAVAILABLE)) {
            offlineModeLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

            return;
        }

        // Saved in the field for onConfigurationChanged.
        items = rssResult.getChannel().getItems();
        TupleFactory factory = new TupleFactory(this);

        // On tablets, TupleFactory groups the items into tuples according to the current
        // orientation. On phones, CategoryArrayAdapter takes the items directly.
        if (Utils.isTablet(this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                List<Tuple> tuples = factory.createTabletPortraitCategoryTuples(items);
                adapter = new CategoryTabletPortraitArrayAdapter(this, tuples, rssKey);
            } else {
                List<Tuple> tuples = factory.createTabletLandscapeCategoryTuples(items);
                adapter = new CategoryTabletLandscapeArrayAdapter(this, tuples, rssKey);
            }

            listView.setDivider(null);
        } else {
            adapter = new CategoryArrayAdapter(this, items, rssKey);
            listView.setDivider(null);
        }

        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Before the first result, items is null and nothing is rebuilt, and phones keep their one
        // list. Otherwise the adapter is rebuilt from the last items for the new orientation.
        if (items != null && Utils.isTablet(this)) {
            TupleFactory factory = new TupleFactory(this);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                List<Tuple> tuples = factory.createTabletPortraitCategoryTuples(items);
                adapter = new CategoryTabletPortraitArrayAdapter(this, tuples, rssKey);
            } else {
                List<Tuple> tuples = factory.createTabletLandscapeCategoryTuples(items);
                adapter = new CategoryTabletLandscapeArrayAdapter(this, tuples, rssKey);
            }

            listView.setDivider(null);
            listView.setAdapter(adapter);
        }

        super.onConfigurationChanged(config);
    }

    @Override
    public void onRefresh() {
        // Each pull creates a new fetcher for the same key and URL. The result comes back through
        // onRssFinished, which stops the refreshing indicator.
        JsonFetcher<?> fetcher = new JsonFetcher<>(this, rssKey);
        fetcher.fetch(rssUrl);
    }
}
