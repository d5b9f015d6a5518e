/*
 * Shared base for the app's screens. It locks phones to portrait, and after a subclass has set its
 * layout it wires up the toolbar, the navigation drawer and a drawer menu of news categories whose
 * titles come from Firebase Remote Config through Cache. Each view lookup is null-checked, so
 * layouts that lack a drawer, toolbar or list still work. Tapping the first menu row reopens
 * HomeActivity. Tapping any other row starts a JsonFetcher for that category's feed URL and opens
 * CategoryListActivity with the title, key and URL as extras. The row order built in onPostCreate
 * and the position switch in onItemClick must stay in step.
 */
package com.welvevan.cyprustimes.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on its own drawer list, so subclasses inherit drawer navigation without extra
 * wiring.
 */
public class BaseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    protected DrawerLayout drawerLayout;
    protected Toolbar toolbar;
    private ListView navList;
    /**
     * Created only when the layout has a drawer; it stays null otherwise, and onPostCreate only
     * touches it inside the drawerLayout checks.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * A null toolbar is skipped, which leaves the action bar as it was.
     */
    protected void setupToolbar(Toolbar toolbar) {
        if (toolbar != null)
            setSupportActionBar(toolbar);
    }

    /**
     * Devices that Utils.isTablet reports as tablets keep free rotation; all other devices are
     * fixed to portrait.
     */
    protected void lockOrientation() {
        if (!Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested ahead of super.onCreate, and so before the subclass's own onCreate calls
        // setContentView.
        lockOrientation();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Views are looked up here rather than in onCreate because subclasses call setContentView
        // in their onCreate, which has finished by the time onPostCreate runs.
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        navList = findViewById(R.id.nav_list);

        if (drawerLayout != null) {
            // colorPrimaryDark is a theme attribute, so it is resolved to a concrete colour
            // through Utils before use.
            drawerLayout.setStatusBarBackgroundColor(Utils.getResourceColor(this, R.attr.colorPrimaryDark));
        }

        if (toolbar != null) {
            setupToolbar(toolbar);
            // The launcher logo stands in for a text title, and setTitle(null) clears it.
            // Subclasses such as CategoryListActivity set their own title again after calling
            // super.
            toolbar.setLogo(R.mipmap.ic_launcher);
            toolbar.setTitle(null);
        }

        if (navList != null) {
            // Each title key is base_title_key followed by the category key. The same category key
            // prefixed by base_url_key gives the feed URL that onItemClick reads.
            final String homeCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.home_key));
            final String politikiCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.politiki_key));
            final String parapolitikaCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.parapolitika_key));
            final String koinoniaCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.koinwnia_key));
            final String elladaCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.ellada_key));
            final String kosmosCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.kosmos_key));
            final String timesCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.in_times_key));
            final String lifestyleCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.lifestyle_key));
            final String oikonomiaCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.economy_times_key));
            final String shootCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.shoot_key));
            final String igeiaCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.igeia_key));
            final String autonewsCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.autonews_key));
            final String poleisCategoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.poleis_key));

            // Titles are added in a different order from the reads above: koinonia comes before
            // politiki, and parapolitika comes after kosmos. This list order is what onItemClick's
            // positions follow, so position 1 is koinonia and position 5 is parapolitika.
            List<String> categories = new ArrayList<>();
            // A null title is skipped, which would move every later row one place earlier than the
            // fixed positions in onItemClick.
            if (homeCategoryTitle != null)
                categories.add(homeCategoryTitle);
            if (koinoniaCategoryTitle != null)
                categories.add(koinoniaCategoryTitle);
            if (politikiCategoryTitle != null)
                categories.add(politikiCategoryTitle);
            if (elladaCategoryTitle != null)
                categories.add(elladaCategoryTitle);
            if (kosmosCategoryTitle != null)
                categories.add(kosmosCategoryTitle);
            if (parapolitikaCategoryTitle != null)
                categories.add(parapolitikaCategoryTitle);
            if (timesCategoryTitle != null)
                categories.add(timesCategoryTitle);
            if (lifestyleCategoryTitle != null)
                categories.add(lifestyleCategoryTitle);
            if (oikonomiaCategoryTitle != null)
                categories.add(oikonomiaCategoryTitle);
            if (shootCategoryTitle != null)
                categories.add(shootCategoryTitle);
            if (igeiaCategoryTitle != null)
                categories.add(igeiaCategoryTitle);
            if (autonewsCategoryTitle != null)
                categories.add(autonewsCategoryTitle);
            if (poleisCategoryTitle != null)
                categories.add(poleisCategoryTitle);
            String[] navMenuItems = categories.toArray(new String[categories.size()]);
            navList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Row 0, the home title, is drawn with the header layout by this adapter.
            NavigationArrayAdapter navAdapter = new NavigationArrayAdapter(BaseActivity.this, navMenuItems);
            navList.setAdapter(navAdapter);
            navList.setOnItemClickListener(this);
        }

        if (drawerLayout != null) {
            // The empty anonymous subclass adds no behaviour. The toggle ties the toolbar's
            // navigation button to opening and closing the drawer, and the two strings describe
            // those actions for accessibility.
            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close) {
            };
        }

        // Relies on mDrawerToggle having been created in the block above. syncState makes the
        // toggle icon match whether the drawer is currently open or closed.
        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open left drawer, and leaves the screen only when the drawer is
        // closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Drawer list adapter that uses nav_list_header for row 0 and nav_list_row for every other
     * row. Declaring two view types keeps ListView from recycling a header view into a plain row,
     * or the reverse.
     */
    public class NavigationArrayAdapter extends ArrayAdapter<String> {
        private static final int LAYOUT_TYPE_COUNT = 2;
        private static final int SIMPLE_ROW = 0;
        private static final int HEADER_ROW = 1;

        public NavigationArrayAdapter(Context context, String[] navMenuItems) {
            super(context, R.layout.nav_list_row, navMenuItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int layoutId;
            int viewType = getItemViewType(position);
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

            // Each call inflates a fresh row for the position's view type, ignoring any recycled
            // view passed in.
            switch (viewType) {
                case SIMPLE_ROW:
                    layoutId = R.layout.nav_list_row;
                    convertView = inflater.inflate(layoutId, parent, false);
                    break;
                case HEADER_ROW:
                    layoutId = R.layout.nav_list_header;
                    convertView = inflater.inflate(layoutId, parent, false);
                    break;
            }

            String text = getItem(position);
            // Both layouts are searched for the same id tv. A layout without that id shows a row
            // with no text.
            TextView tvNavItem = convertView.findViewById(R.id.tv);

            if (tvNavItem != null) {
                tvNavItem.setText(text);
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first item, the home entry, is a header; positions 1 and up are plain rows.
            if (position == 0) {
                return HEADER_ROW;
            } else {
                return SIMPLE_ROW;
            }
        }

        @Override
        public int getViewTypeCount() {
            return LAYOUT_TYPE_COUNT;
        }
    }

    /**
     * Positions follow the order of the categories list built in onPostCreate. Position 0 goes
     * home: it starts HomeActivity, closes the drawer and finishes this activity, returning before
     * any fetch. Each of positions 1 to 12 reads its category's title and feed URL from remote
     * config and then falls through to the shared fetch-and-open code below.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String categoryTitle = null;
        String categoryKey = null;
        String rssUrl = null;

        switch (position) {
            case 0:
                Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(homeIntent);
                if (drawerLayout != null) drawerLayout.closeDrawers();
                finish();
                return;
            case 1:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.koinwnia_key));
                categoryKey = getString(R.string.koinwnia_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.koinwnia_key));
                break;
            case 2:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.politiki_key));
                categoryKey = getString(R.string.politiki_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.politiki_key));
                break;
            case 3:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.ellada_key));
                categoryKey = getString(R.string.ellada_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.ellada_key));
                break;
            case 4:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.kosmos_key));
                categoryKey = getString(R.string.kosmos_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.kosmos_key));
                break;
            case 5:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.parapolitika_key));
                categoryKey = getString(R.string.parapolitika_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.parapolitika_key));
                break;
            case 6:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.in_times_key));
                categoryKey = getString(R.string.in_times_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.in_times_key));
                break;
            case 7:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.lifestyle_key));
                categoryKey = getString(R.string.lifestyle_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.lifestyle_key));
                break;
            case 8:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.economy_times_key));
                categoryKey = getString(R.string.economy_times_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.economy_times_key));
                break;
            case 9:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.shoot_key));
                categoryKey = getString(R.string.shoot_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.shoot_key));
                break;
            case 10:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.igeia_key));
                categoryKey = getString(R.string.igeia_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.igeia_key));
                break;
            case 11:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.autonews_key));
                categoryKey = getString(R.string.autonews_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.autonews_key));
                break;
            case 12:
                categoryTitle = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.poleis_key));
                categoryKey = getString(R.string.poleis_key);
                rssUrl = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.poleis_key));
                break;
        }
        // The fetch starts before CategoryListActivity is launched. That activity subscribes to
        // JsonFetcher under the same key, which it receives as rssKey, and handles results in
        // onRssFinished.
        JsonFetcher<?> fetcher = new JsonFetcher<>(this, categoryKey);
        fetcher.fetch(rssUrl);

        Intent categoryIntent = new Intent(getApplicationContext(), CategoryListActivity.class);
        // These extra names must match the ones CategoryListActivity.onCreate reads:
        // categoryTitle, rssKey and rssUrl.
        categoryIntent.putExtra("categoryTitle", categoryTitle);
        categoryIntent.putExtra("rssKey", categoryKey);
        categoryIntent.putExtra("rssUrl", rssUrl);

        startActivity(categoryIntent);

        // Unlike the home case, this activity is not finished, so Back from the category list
        // returns here.
        if (drawerLayout != null) drawerLayout.closeDrawers();
    }

    /**
     * Called by subclasses, for example by CategoryListActivity with its category title. This
     * method and sendEvent have no effect.
     */
    public void sendScreenView(String screenName) {
        // Intentionally left empty.
    }

    public void sendEvent(String category, String event, String label) {
        // Intentionally left empty.
    }
}
