/*
 * Shows the settings screen. onCreate puts a SettingsFragment into settings_container once, and
 * onPostCreate gives the inherited toolbar a back arrow and a title; pressing that arrow closes
 * the screen. The fragment loads R.xml.preferences and registers itself on six keys. Turning one
 * of the three notification switches sends OneSignal a tag for that channel, and tapping
 * favourites, credits or terms of use starts the matching activity.
 */
package com.welvevan.cyprustimes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.onesignal.OneSignal;
import com.welvevan.cyprustimes.R;

/**
 * Settings screen: the preferences the app reads ("wifi", "font_size" and the three notification
 * channels) and the ways into favourites, credits and terms of use.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the fragment transaction below needs
        // settings_container to exist in it.
        setContentView(R.layout.activity_settings);

        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onCreate, so the inherited toolbar field must already be set up
        // by then.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.settings_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar's navigation icon. It closes the screen as the back
            // key would, and returning true marks the item handled; other items go to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Preferences are stored in the default shared preferences, where JsonFetcher, DetailFragment
     * and HomeActivity read them.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every key looked up below must exist in R.xml.preferences, because findPreference
            // returns null for an unknown key and the call on that null would throw.
            addPreferencesFromResource(R.xml.preferences);

            findPreference("breaking_news_notifications").setOnPreferenceChangeListener(this);
            findPreference("news_notifications").setOnPreferenceChangeListener(this);
            findPreference("sports_notifications").setOnPreferenceChangeListener(this);

            findPreference("favorites").setOnPreferenceClickListener(this);
            findPreference("credits").setOnPreferenceClickListener(this);
            findPreference("terms_of_use").setOnPreferenceClickListener(this);
        }

        /**
         * A switched channel sends its OneSignal tag at once, with the same tag names and values
         * as HomeActivity sends.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String channel;
            switch (preference.getKey()) {
                case "breaking_news_notifications":
                    channel = getString(R.string.breaking_news_channel);
                    break;
                case "news_notifications":
                    channel = getString(R.string.news_channel);
                    break;
                // Only three keys get this listener, so the default branch is reached by
                // sports_notifications.
                default:
                    channel = getString(R.string.sports_channel);
                    break;
            }
            // Boolean.TRUE.equals gives false for null or any non-Boolean value, so the tag value
            // is always the string true or false.
            OneSignal.sendTag(channel, Boolean.TRUE.equals(newValue) ? "true" : "false");
            // Returning true lets the preference save newValue; returning false would leave the
            // switch unchanged.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Class<?> screen;
            switch (preference.getKey()) {
                case "favorites":
                    screen = FavoritesActivity.class;
                    break;
                case "credits":
                    screen = CreditsActivity.class;
                    break;
                // The default branch is reached by terms_of_use, the third key given this
                // listener.
                default:
                    screen = TermsOfUseActivity.class;
                    break;
            }
            startActivity(new Intent(getActivity(), screen));
            return true;
        }
    }
}
