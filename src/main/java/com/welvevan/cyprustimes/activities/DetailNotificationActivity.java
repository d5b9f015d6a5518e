/*
 * Shows one article opened from a notification: onCreate reads the "article_id" extra,
 * onPostCreate builds the article URL from a remote-config template and starts a fetch-only
 * JsonFetcher under the single-article key, then subscribes this activity to that key.
 * onRssFinished takes the first item of the delivered channel, hides the progress view, logs an
 * analytics event and puts a DetailFragment in the container. The fetched item is kept so
 * onConfigurationChanged can rebuild the fragment, and onDestroy drops the subscription.
 */
package com.welvevan.cyprustimes.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.fragments.DetailFragment;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.utils.Constants;

public class DetailNotificationActivity extends BaseActivity implements JsonFetcher.RssListener {
    private static final String TAG = DetailNotificationActivity.class.getSimpleName();
    /**
     * Null until onRssFinished receives a non-empty channel; until then a configuration change
     * rebuilds nothing.
     */
    private Item item;
    private String articleId;
    private CircularProgressView progressView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!isFinishing()) if (item != null) {
            DetailFragment detailFragment;
            // With an article id the two-argument fragment factory is used; otherwise the
            // three-argument one with true.
            if (articleId != null && articleId.length() > 0)
                detailFragment = DetailFragment.newInstance(item, null);
            else
                detailFragment = DetailFragment.newInstance(item, null, true);
            // commitAllowingStateLoss lets the replace go through even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, detailFragment).commitAllowingStateLoss();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_notification);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            articleId = bundle.getString("article_id");
        }
        progressView = findViewById(R.id.progress_view);
        super.sendScreenView(getString(R.string.notification_detail_screen_title));
    }

    @Override
    protected void onDestroy() {
        JsonFetcher.unsubscribe(getString(R.string.single_article_key), this);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.app_name));

        if (!isFinishing() && articleId != null && articleId.length() > 0) {
            String rssKey = getResources().getString(R.string.single_article_key);
            String urlKey = getResources().getString(R.string.base_url_key) + getResources().getString(R.string.single_article_key);
            String url = Cache.getFirebaseRemoteConfig().getString(urlKey);
            // The template is filled with the id through String.format, so a template ending in
            // "/%s" with id "123" ends in "/123"; an empty or absent template gives a null URL.
            url = url != null && url.length() > 0 ? String.format(url, articleId) : null;

            // A result left from an earlier article must not be delivered on subscribe.
            JsonFetcher.clearRss(rssKey);
            // The old result is cleared, then the fetch starts, then the subscription is made, so
            // only the result for this article reaches onRssFinished.
            JsonFetcher jsonFetcher = new JsonFetcher(getApplicationContext(), rssKey);
            jsonFetcher.setFetchOnly(true);
            jsonFetcher.fetch(url);
            JsonFetcher.subscribe(rssKey, this);
        }
    }

    @Override
    public void onRssFinished(Rss rss, Constants.DataStatus dataStatus) {
        // A null result, or a channel with no items, leaves the progress view showing and the
        // container empty.
        if (!isFinishing() && rss != null) {
            if (rss.getChannel() != null && rss.getChannel().getItems() != null && rss.getChannel().getItems().size() > 0) {
                progressView.setVisibility(View.GONE);
                // Only the first item of the channel is shown.
                item = rss.getChannel().getItems().get(0);
                sendEvent(getString(R.string.push_notification_event_category), getString(R.string.push_notification_event_action_article), item.getTitle());
                DetailFragment detailFragment = DetailFragment.newInstance(item, null);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, detailFragment).commitAllowingStateLoss();
            }

        }
    }
}
