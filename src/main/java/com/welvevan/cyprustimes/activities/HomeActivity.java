/*
 * Shows the home news feed as a list and handles push-notification content that reaches this
 * screen. onCreate syncs notification channel tags with OneSignal, builds the feed URL and title
 * from Firebase Remote Config, and subscribes to JsonFetcher results under the home key. It starts
 * no fetch itself, so the list fills when a result for that key reaches onRssFinished, and each
 * pull-to-refresh starts a new fetch. Each result is grouped into tuples whose shape depends on
 * phone versus tablet and, on tablets, on orientation. The stored items let onConfigurationChanged
 * regroup without fetching again, and onDestroy removes the subscription.
 */
package com.welvevan.cyprustimes.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.utils.Constants;
import com.welvevan.cyprustimes.utils.HomeArrayAdapter;
import com.welvevan.cyprustimes.utils.HomeTabletLandscapeArrayAdapter;
import com.welvevan.cyprustimes.utils.HomeTabletPortraitArrayAdapter;
import com.welvevan.cyprustimes.utils.NotificationDialog;
import com.welvevan.cyprustimes.utils.Tuple;
import com.welvevan.cyprustimes.utils.TupleFactory;
import com.welvevan.cyprustimes.utils.Utils;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements JsonFetcher.RssListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HomeActivity";
    private ListView listView;
    private CircularProgressView progressView;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayAdapter adapter;
    /**
     * Items from the last result whose status was not UNAVAILABLE; null until then, which
     * onConfigurationChanged checks before regrouping.
     */
    private ArrayList<Item> items;
    private String activityTitle;
    private ImageView settingsButton;
    private ImageView searchButton;

    /**
     * Home feed URL read from remote config once in onCreate, by device type, and reused by every
     * refresh.
     */
    private String rssUrl;
    /**
     * The same key the splash screen's prefetch uses; it is also used for the JsonFetcher
     * subscription and handed to each adapter.
     */
    private String rssKey;

    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            String notificationMessage = bundle.getString("notification_message");
            String articleId = bundle.getString("article_id");

            // An article id takes priority over a message: with a non-empty id the detail screen
            // gets both values, and the dialog appears only when the id is null or empty but the
            // message has text.
            if (articleId != null && articleId.length() > 0) {
                Intent intent = new Intent(HomeActivity.this, DetailNotificationActivity.class);
                intent.putExtra("notification_message", notificationMessage);
                intent.putExtra("article_id", articleId);
                startActivity(intent);

            } else if (notificationMessage != null && notificationMessage.length() > 0) {
                NotificationDialog dialog = new NotificationDialog();
                dialog.setMessage(notificationMessage);
                dialog.show(getFragmentManager(), "notification_dialog");
            }

            // Extras are read on every resume, so they are removed here; otherwise returning to
            // this screen would open the same article or dialog again.
            this.getIntent().removeExtra("notification_message");
            this.getIntent().removeExtra("article_id");

        }
    }

    /**
     * Consolidation of onesignal notification tags usage logic
     * Case 1 : User has not yet launched the app, hence on launch, app will default to ALL channels enabled, therefore we will subscribe to all tags
     * Case 2 : User has launched app and has chosen channels to enable, therefore we will subscribe to the right channels according to those enabled channels
     */
    private void handleNotificationChannels() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Both flags default to true when unset, so a fresh install takes the first branch. That
        // branch clears only launched_first_time and leaves first_time_one_signal true, so the
        // next launch syncs tags from the saved switches once. After both flags are false, no tags
        // are sent here.
        Boolean launchedFirstTime = sharedPreferences.getBoolean(getString(R.string.launched_first_time), true);
        Boolean firstTimeOneSignal = sharedPreferences.getBoolean(getString(R.string.first_time_one_signal), true);

        // Consent is given on every create, before any tag is sent.
        OneSignal.provideUserConsent(true);
        if (launchedFirstTime) {

            OneSignal.sendTag(getString(R.string.breaking_news_channel), "true");
            OneSignal.sendTag(getString(R.string.news_channel), "true");
            OneSignal.sendTag(getString(R.string.sports_channel), "true");

            sharedPreferencesEditor.putBoolean(getString(R.string.launched_first_time), false);
            // commit() writes synchronously, so the flag is stored before the rest of onCreate
            // runs.
            sharedPreferencesEditor.commit();
        } else if (firstTimeOneSignal) {

            // A switch that was never saved counts as enabled, which matches the all-on tags of
            // the first launch.
            boolean consumeBreakingNewsNotifications = sharedPreferences.getBoolean("breaking_news_notifications", true);
            boolean consumeNewsNotifications = sharedPreferences.getBoolean("news_notifications", true);
            boolean consumeSportsNotifications = sharedPreferences.getBoolean("sports_notifications", true);

            if (consumeBreakingNewsNotifications) {
                OneSignal.sendTag(getString(R.string.breaking_news_channel), "true");
            } else {
                OneSignal.sendTag(getString(R.string.breaking_news_channel), "false");
            }

            if (consumeNewsNotifications) {
                OneSignal.sendTag(getString(R.string.news_channel), "true");
            } else {
                OneSignal.sendTag(getString(R.string.news_channel), "false");
            }

            if (consumeSportsNotifications) {
                OneSignal.sendTag(getString(R.string.sports_channel), "true");
            } else {
                OneSignal.sendTag(getString(R.string.sports_channel), "false");
            }

            sharedPreferencesEditor.putBoolean(getString(R.string.first_time_one_signal), false);
            sharedPreferencesEditor.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.handleNotificationChannels();

        listView = findViewById(R.id.list);
        progressView = findViewById(R.id.progress_view);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        settingsButton = findViewById(R.id.settingsButton);
        searchButton = findViewById(R.id.searchButton);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh stays off until onRssFinished has handled a first result.
        swipeRefresh.setEnabled(false);

        rssKey = getResources().getString(R.string.home_key);

        // The remote config key is base_url_key, then the device type string, then home_key, so
        // phones and tablets read separate keys.
        if (Utils.isTablet(this)) {
            rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.base_device_type_tablet) +
                    getString(R.string.home_key));
        } else {
            rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.base_device_type_phone) +
                    getString(R.string.home_key));
        }

        activityTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) +
                getString(R.string.home_key));
        super.sendScreenView(activityTitle);
        /**
         * Subscribing to results for the home RSS key
         */
        JsonFetcher.subscribe(rssKey, this);
    }

    @Override
    protected void onDestroy() {
        // Removes the subscription made in onCreate; rssKey never changes in this class, so the
        // key is the same one.
        JsonFetcher.unsubscribe(rssKey, this);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // activityTitle was read from remote config in onCreate; the action bar is titled here,
        // after the base class's post-create step.
        this.getSupportActionBar().setTitle(this.activityTitle);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Nothing is rebuilt before the first successful load, because items is still null then,
        // nor on phones, which keep their one list in any orientation.
        if (items != null && Utils.isTablet(this)) {
            // Same grouping as the tablet branch of onRssFinished, rebuilt from the stored items
            // instead of fetching again.
            TupleFactory tupleFactory = new TupleFactory(HomeActivity.this);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                List<Tuple> tuplesForPortrait = tupleFactory.createTabletPortraitTuples(items);
                adapter = new HomeTabletPortraitArrayAdapter(HomeActivity.this, tuplesForPortrait, rssKey);
            } else {
                List<Tuple> tuplesForLandscape = tupleFactory.createTabletLandscapeTuples(items);
                adapter = new HomeTabletLandscapeArrayAdapter(HomeActivity.this, tuplesForLandscape, rssKey);
            }

            listView.setDivider(null);
            listView.setAdapter(adapter);
        }

        super.onConfigurationChanged(configuration);
    }

    /**
     * Invoked by {@link JsonFetcher} when data is ready to be loaded.
     *
     * @param data the data fetched by {@link JsonFetcher}.
     * @param dataStatus the status of {@link JsonFetcher}.
     */
    @Override
    public void onRssFinished(Rss data, Constants.DataStatus dataStatus) {
        // Any status ends loading: the spinner and refresh indicator stop and pull-to-refresh
        // becomes available, even after an error.
        progressView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

        swipeRefresh.setEnabled(true);

        RelativeLayout offlineModeLayout = findViewById(R.id.offlineModeLayout);
        LinearLayout errorView = findViewById(R.id.errorView);

        // ONLINE hides both views. OFFLINE shows the offline banner but still renders the data
        // below it. UNAVAILABLE shows the error view and returns, so items and the current adapter
        // keep the last good content. A status matching none of these leaves both views as they
        // were and still renders the data.
        if (dataStatus.equals(Constants.DataStatus.ONLINE)) {
            offlineModeLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else if (dataStatus.equals(Constants.DataStatus.OFFLINE)) {
            offlineModeLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else if (dataStatus.equals(Constants.DataStatus.UNAVAILABLE)) {
            offlineModeLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        // Kept for onConfigurationChanged, which rebuilds the adapter from it on rotation.
        items = data.getChannel().getItems();

        TupleFactory tupleFactory = new TupleFactory(HomeActivity.this);

        // Example: a tablet in portrait gets portrait tuples and HomeTabletPortraitArrayAdapter,
        // while a phone gets phone tuples in either orientation.
        if (Utils.isTablet(this)) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                List<Tuple> tuplesForPortrait = tupleFactory.createTabletPortraitTuples(items);
                adapter = new HomeTabletPortraitArrayAdapter(HomeActivity.this, tuplesForPortrait, rssKey);
            } else {
                List<Tuple> tuplesForLandscape = tupleFactory.createTabletLandscapeTuples(items);
                adapter = new HomeTabletLandscapeArrayAdapter(HomeActivity.this, tuplesForLandscape, rssKey);
            }
            listView.setDivider(null);
        } else {
            List<Tuple> tuplesForPhone = tupleFactory.createPhoneTuples(items);
            adapter = new HomeArrayAdapter(HomeActivity.this, tuplesForPhone, rssKey);
            listView.setDivider(null);
        }

        // Each result replaces the adapter instead of updating the existing one.
        listView.setAdapter(adapter);
    }
    @Override
    public void onRefresh() {
        // A new fetcher is made for each pull, reusing the URL chosen in onCreate and the home
        // key; onRssFinished stops the refresh indicator when a result comes back.
        JsonFetcher jsonFetcher = new JsonFetcher<>(this, rssKey);
        jsonFetcher.fetch(rssUrl);
    }
}
