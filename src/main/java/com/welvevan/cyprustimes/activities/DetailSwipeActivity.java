/*
 * Pages through the items of one feed, named by the "rssKey" extra, starting at the "pos" extra.
 * onPostCreate subscribes to JsonFetcher for that key, and each result swaps in the feed's items,
 * refreshes the pager and jumps back to pos. The inner FragmentStatePagerAdapter builds one
 * DetailFragment per item. onPageSelected sets the toolbar title to the item's category and the
 * favourite icon to its database state. The share and favourite buttons always act on the item at
 * the pager's current position.
 */
package com.welvevan.cyprustimes.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.fragments.DetailFragment;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.utils.Constants;

import java.util.ArrayList;

public class DetailSwipeActivity extends BaseActivity implements JsonFetcher.RssListener, ViewPager.OnPageChangeListener {
    private static final String TAG = DetailSwipeActivity.class.getSimpleName();
    /**
     * Start page taken from the extras, refreshed from the pager on a configuration change and
     * reapplied after every result.
     */
    private int pos;
    private String rssKey;
    private ViewPager viewpager;
    private DetailFragmentAdapter pagerAdapter;
    /**
     * Cleared after the adapter's first getItem, which calls onPageSelected once so the toolbar is
     * filled before any swipe.
     */
    private boolean firstItem = true;

    private ImageView favoriteButton;
    private ImageView shareButton;
    /**
     * Position to fragment, filled in getItem and emptied in destroyItem.
     */
    SparseArray<Fragment> fragmentMap = new SparseArray<>();
    /**
     * Starts empty, so getCount is 0 and no pages exist until the first result arrives.
     */
    private ArrayList<Item> items = new ArrayList();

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
    public void onConfigurationChanged(Configuration newConfig) {
        // The adapter is rebuilt on a configuration change while keeping the page the user was on.
        pos = viewpager.getCurrentItem();
        pagerAdapter = new DetailFragmentAdapter(getSupportFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(pos);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_swipe);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, pos stays 0 and rssKey stays null.
            pos = bundle.getInt("pos");
            rssKey = bundle.getString("rssKey");
        }

        viewpager = findViewById(R.id.viewpager);
        pagerAdapter = new DetailFragmentAdapter(getSupportFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        viewpager.setOnPageChangeListener(this);
        super.sendScreenView(getString(R.string.detail_screen_title));
    }

    @Override
    protected void onDestroy() {
        JsonFetcher.unsubscribe(rssKey, this);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        // Paired with the unsubscribe in onDestroy; results for rssKey arrive in onRssFinished.
        JsonFetcher.subscribe(rssKey, this);

        favoriteButton = toolbar.findViewById(R.id.favoriteButton);
        shareButton = toolbar.findViewById(R.id.shareButton);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Shares the link of the visible item; any exception, such as an index beyond
                    // an empty items list, is caught and ignored.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, items.get(viewpager.getCurrentItem()).getLink());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } catch (Exception ex) {

                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Item item = items.get(viewpager.getCurrentItem());
                    // Favourites are keyed by link, and the icon flips once the database has
                    // changed.
                    if (Cache.getDbClient().isFavorite(item.getLink())) {
                        Cache.getDbClient().deleteFavorite(item.getLink());
                        favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                    } else {
                        // The feed key is stored on the item before it is saved as a favourite.
                        item.setRssKey(rssKey);
                        Cache.getDbClient().insertFavorite(item);
                        favoriteButton.setImageResource(R.drawable.ic_favorite);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onRssFinished(Rss rss, Constants.DataStatus status) {
        // ONLINE and OFFLINE results both replace items with the channel's items; UNAVAILABLE
        // keeps the current list but still refreshes and reselects pos.
        if (status.equals(Constants.DataStatus.ONLINE)) {
            items = rss.getChannel().getItems();
        } else if (status.equals(Constants.DataStatus.OFFLINE)) {
            items = rss.getChannel().getItems();
        } else if (status.equals(Constants.DataStatus.UNAVAILABLE)) {

        }
        pagerAdapter.notifyDataSetChanged();
        // With pos 3 and ten items this returns the pager to the fourth page after each result.
        viewpager.setCurrentItem(pos);
    }

    public class DetailFragmentAdapter extends FragmentStatePagerAdapter {
        public DetailFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentMap.remove(position);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is built from items at this position together with the feed key.
            DetailFragment detailFragment = DetailFragment.newInstance(items.get(position), rssKey);
            Log.d(DetailSwipeActivity.TAG, "Passing: " + items.get(position).getTitle() + " at pos: " + position);
            fragmentMap.put(position, detailFragment);
            // The size check always passes after the put just above, so the first call alone
            // triggers onPageSelected.
            if (firstItem && fragmentMap.size() > 0) {
                onPageSelected(position);
                firstItem = false;
            }
            return detailFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (viewpager == null || items == null)
            return;

        // Reads the pager's current item rather than the position argument, so it also works when
        // called from getItem.
        int currentPos = viewpager.getCurrentItem();
        Item item = items.get(currentPos);
        // The title is cleared first, so an item with no category shows a blank title instead of
        // the previous page's category.
        toolbar.setTitle("");
        if (item.getCategory() != null)
            toolbar.setTitle(item.getCategory());

        Item dbItem = items.get(viewpager.getCurrentItem());
        favoriteButton = toolbar.findViewById(R.id.favoriteButton);
        // The icon follows the database, checked by link, each time a page is selected.
        if (Cache.getDbClient().isFavorite(dbItem.getLink())) {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
