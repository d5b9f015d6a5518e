/*
 * Walks the settings screens as a user would: HomeActivity's settings button opens
 * SettingsActivity, and tap clicks the rows of its preference fragment by position. The sports
 * notifications toggle is checked both in the stored preference and in the tags sent to OneSignal.
 * The favorites, credits and terms rows are each checked by the activity they start. The credits
 * and terms screens are then built on their own to check their links and the bundled web page.
 */
package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.JsonFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** Taps the preference row with this key, as a user would. */
    private static void tap(PreferenceFragment fragment, String key) {
        // Rows are found by comparing each adapter item with the Preference for the key by
        // identity, because performItemClick takes a list position, not a key.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the key has no row in the list, instead of silently tapping nothing.
        throw new AssertionError("no row " + key);
    }

    private static String startedClass(SettingsActivity settings) {
        // getNextStartedActivity consumes the intent it returns, so each call sees the activity
        // launched by the latest tap only.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsFromHomeSendChannelTagsAndOpenTheOtherScreens() {
        JsonFetcher.clearRss("home");
        // Clearing the home feed first means HomeActivity is built without a cached home result
        // from another test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.settingsButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);

        // the font sizes are integers, as DetailFragment parses them
        for (CharSequence size : ((ListPreference) fragment.findPreference("font_size")).getEntryValues()) {
            // parseInt throws NumberFormatException on any entry value that is not a whole number,
            // which fails the test.
            Integer.parseInt(size.toString());
        }
        // The toggle starts on, so the first tap turns it off and sends the tag "false", and the
        // second tap turns it back on and sends "true".
        tap(fragment, "sports_notifications");
        assertEquals("false", OneSignal.getSentTags().get("sports"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("sports_notifications", true));
        tap(fragment, "sports_notifications");
        assertEquals("true", OneSignal.getSentTags().get("sports"));

        tap(fragment, "favorites");
        assertEquals(FavoritesActivity.class.getName(), startedClass(settings));
        tap(fragment, "credits");
        assertEquals(CreditsActivity.class.getName(), startedClass(settings));
        tap(fragment, "terms_of_use");
        assertEquals(TermsOfUseActivity.class.getName(), startedClass(settings));
    }

    @Test
    public void creditsShowTwoTappableLinks() {
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        // Each link must carry exactly one URLSpan, and clicking that span must start an
        // ACTION_VIEW intent whose data is the span's URL.
        for (int id : new int[] {R.id.aylon_link, R.id.mc_media_link}) {
            TextView link = credits.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(link);
            Intent view = shadowOf(credits).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(spans[0].getURL(), view.getDataString());
        }
    }

    @Test
    public void termsLoadTheBundledPageAndHideTheSpinnerWhenLoaded() throws Exception {
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        WebView webView = terms.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/cyprus_times_terms_of_use.html", url);
        // Opening the asset path proves the page the WebView loads exists in the app's assets,
        // because open throws when the asset is missing.
        terms.getAssets().open(url.substring("file:///android_asset/".length())).close();
        View spinner = terms.findViewById(R.id.progress_view);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Calling the registered client's onPageFinished by hand simulates the end of loading,
        // which must hide the spinner.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
