/*
 * Exercises the article detail screens: a single article opened from a notification, and a
 * swipeable pager over a feed. Each test builds activities with Robolectric, waits for results
 * from FeedTestSupport's local server or from JsonFetcher broadcasts, and then checks views,
 * started intents and the favourites database. setUp clears the results stored under the keys
 * these screens read, so one test's result cannot reach the next. openNotificationArticle is the
 * shared entry for the notification tests and returns the fragment's scroll view once the fragment
 * and its ad slot exist.
 */
package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.fragments.DetailFragment;
import com.welvevan.cyprustimes.models.Channel;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.models.Video;
import com.welvevan.cyprustimes.utils.Constants;
import com.welvevan.cyprustimes.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        // The keys cleared are the home feed, the single-article fetch that notification screens
        // subscribe to (see aLaterNotificationNeverShowsTheEarlierArticle), and the null key.
        JsonFetcher.clearRss("home");
        JsonFetcher.clearRss("single_article");
        JsonFetcher.clearRss(null);
    }

    /** Opens the article as HomeActivity does for a notification, and waits for its fragment. */
    private View openNotificationArticle(String articleId) throws Exception {
        // The intent carries the same two extras that HomeActivity forwards to
        // DetailNotificationActivity in HomeActivityTest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailNotificationActivity.class)
                .putExtra("notification_message", "msg").putExtra("article_id", articleId);
        DetailNotificationActivity activity = Robolectric.buildActivity(DetailNotificationActivity.class, intent).setup().get();
        // The fragment is attached before its view is in the hierarchy, so the ad container is
        // awaited separately; looking it up through the activity only succeeds after that.
        FeedTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        FeedTestSupport.waitFor(() -> activity.findViewById(R.id.adViewContainer) != null);
        // By the time the article view exists, the loading indicator must already be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        return activity.findViewById(R.id.scrollview);
    }

    private static float sp(View view, float textSize) {
        // Converts a pixel text size back to sp by dividing by scaledDensity; for example, 40 px
        // at a scaledDensity of 2.0 gives 20 sp.
        return textSize / view.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void notificationArticleShowsTitleDateBodyImagesAndFontSize() throws Exception {
        // commit() writes synchronously before the activity is built, so the fragment reads 20
        // when it sizes its text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("font_size", "20").commit();
        View root = openNotificationArticle("10449");
        TextView title = root.findViewById(R.id.title);
        TextView body = root.findViewById(R.id.description);
        assertTrue(title.getText().toString().startsWith("Σύσκεψη των κομμάτων"));
        assertEquals("18:30 - 19.05.2024", ((TextView) root.findViewById(R.id.pub_date)).getText().toString());
        // Two ImageSpans show that the body's two inline images were rendered as image spans
        // rather than left as text.
        assertEquals(2, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);
        // phone: body at the chosen size, title 4sp larger
        assertEquals(20f, sp(body, body.getTextSize()), 0.01f);
        assertEquals(24f, sp(title, title.getTextSize()), 0.01f);
        // no ad loads (stand-in), so the slot hides; no feed key, so no "latest" list
        assertEquals(View.GONE, root.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.latest_article_list).getVisibility());
    }

    @Test
    public void oneVideoOpensFromTheHeaderImageSeveralListTheirThumbnails() throws Exception {
        // Article 10449 has a single video, so the video list stays hidden and the header image
        // becomes the way to open it.
        View root = openNotificationArticle("10449");
        assertEquals(View.GONE, root.findViewById(R.id.videoList).getVisibility());
        root.findViewById(R.id.image).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent's data is the video link exactly as stored, in its embed form.
        assertEquals("https://www.youtube.com/embed/E10449ytQ7k", view.getDataString());

        // Article 10421 has two videos, so they are listed as thumbnails instead.
        root = openNotificationArticle("10421");
        RecyclerView videos = root.findViewById(R.id.videoList);
        assertEquals(View.VISIBLE, videos.getVisibility());
        RecyclerView.Adapter adapter = videos.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // The holder is created and bound directly, so the check does not depend on which rows the
        // RecyclerView has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(videos, 0);
        adapter.bindViewHolder(holder, 1);
        ((DetailFragment.VideoRecyclerViewHolder) holder).image.performClick();
        view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Position 1 opens the second video in its watch form, which shows that each link is
        // opened as given and not rewritten.
        assertEquals("https://www.youtube.com/watch?v=W10421ytR2m", view.getDataString());
    }

    /**
     * Builds a minimal feed item whose link is derived from its name and whose video gallery holds
     * the given links in order.
     */
    private static Item article(String name, String... videoLinks) {
        Item item = new Item();
        item.setTitle(name);
        item.setLink("http://www.newsportal.example/" + name + "/");
        // The gallery is set to an empty list first, so the loop below appends into this list.
        item.setVideoGallery(new ArrayList<>());
        for (String link : videoLinks) {
            Video video = new Video();
            video.setLink(link);
            item.getVideoGallery().add(video);
        }
        return item;
    }

    @Test
    public void aVideoWithoutThumbnailIsNotOpenedInPlaceOfAListedOne() throws Exception {
        String noId = "https://www.youtube.com/watch?feature=share"; // no thumbnail, so not listed
        Channel channel = new Channel();
        // Both articles start with the thumbnail-less video; article one's only listed video is
        // A1, and article two's are B1 then B2.
        channel.setItems(new ArrayList<>(List.of(article("one", noId, "https://www.youtube.com/embed/A1"),
                article("two", noId, "https://www.youtube.com/embed/B1", "https://www.youtube.com/embed/B2"))));
        Rss rss = new Rss();
        rss.setChannel(channel);
        // Broadcasting under "videos" makes the channel available to DetailSwipeActivity, which
        // reads the feed named by its rssKey extra.
        JsonFetcher.broadcast("videos", rss, Constants.DataStatus.ONLINE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSwipeActivity.class).putExtra("rssKey", "videos");
        DetailSwipeActivity swipe = Robolectric.buildActivity(DetailSwipeActivity.class, intent).setup().get();
        // fragmentMap is keyed by page position; the test waits until page 1, the neighbour of the
        // first page, also has its view.
        FeedTestSupport.waitFor(() -> swipe.fragmentMap.get(1) != null && swipe.fragmentMap.get(1).getView() != null);

        // The header image of article one opens A1, not the first gallery entry, so the header
        // uses the first video that can be listed.
        swipe.fragmentMap.get(0).getView().findViewById(R.id.image).performClick();
        assertEquals("https://www.youtube.com/embed/A1", shadowOf(swipe).getNextStartedActivity().getDataString());
        RecyclerView videos = swipe.fragmentMap.get(1).getView().findViewById(R.id.videoList);
        RecyclerView.ViewHolder holder = videos.getAdapter().createViewHolder(videos, 0);
        // Binding list position 0 of article two opens B1: list positions count listed videos, and
        // the gallery entry without an id is skipped.
        videos.getAdapter().bindViewHolder(holder, 0);
        ((DetailFragment.VideoRecyclerViewHolder) holder).image.performClick();
        assertEquals("https://www.youtube.com/embed/B1", shadowOf(swipe).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLaterNotificationNeverShowsTheEarlierArticle() throws Exception {
        // The first article loads normally, then the server stops, so the second notification's
        // fetch fails.
        openNotificationArticle("10449");
        FeedTestSupport.stopServing();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailNotificationActivity.class).putExtra("article_id", "10421");
        DetailNotificationActivity second = Robolectric.buildActivity(DetailNotificationActivity.class, intent).setup().get();
        final Constants.DataStatus[] status = new Constants.DataStatus[1];
        // The one-element array lets the lambda record the latest status delivered for the
        // single-article fetch.
        JsonFetcher.subscribe("single_article", (rss, s) -> status[0] = s);
        FeedTestSupport.waitFor(() -> status[0] == Constants.DataStatus.UNAVAILABLE);
        // After the failure is delivered, the second screen has no fragment at all, so it did not
        // show the first article's earlier result.
        assertNull(second.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletFontSizeEnlargesBodyAndTitle() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("font_size", "20").commit();
        View root = openNotificationArticle("10449");
        TextView title = root.findViewById(R.id.title);
        TextView body = root.findViewById(R.id.description);
        // On a tablet the same preference of 20 gives a 24sp body and a 36sp title, compared with
        // 20 and 24 on a phone.
        assertEquals(24f, sp(body, body.getTextSize()), 0.01f);
        assertEquals(36f, sp(title, title.getTextSize()), 0.01f);
    }

    @Test
    public void swipeDetailsPagesTheFeedSharesAndStoresFavourites() throws Exception {
        // The home feed as SplashActivity fetches it; pages open as Utils.goToDetails starts them.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An array holds the feed because a lambda can only capture effectively final variables.
        final List<Item>[] feed = new List[1];
        JsonFetcher.subscribe("home", (rss, status) -> feed[0] = rss.getChannel().getItems());
        FeedTestSupport.waitFor(() -> feed[0] != null);
        // The category is set on item 2 before the pager opens, so the toolbar can show it for
        // that page.
        feed[0].get(2).setCategory("Πολιτική");
        Utils.goToDetails(splash, DetailSwipeActivity.class, 2, "home");
        // The intent started by goToDetails carries the position and the feed key, and the pager
        // is built from it.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        DetailSwipeActivity swipe = Robolectric.buildActivity(DetailSwipeActivity.class, intent).setup().get();
        FeedTestSupport.waitFor(() -> swipe.fragmentMap.get(2) != null && swipe.fragmentMap.get(2).getView() != null);

        TextView title = swipe.fragmentMap.get(2).getView().findViewById(R.id.title);
        assertEquals(feed[0].get(2).getTitle(), title.getText().toString());
        assertEquals("Πολιτική", swipe.toolbar.getTitle().toString());
        // the "latest" list: five of the feed's first six, without the article shown
        RecyclerView latest = swipe.fragmentMap.get(2).getView().findViewById(R.id.latest_article_list);
        assertEquals(5, latest.getAdapter().getItemCount());

        swipe.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(swipe).getNextStartedActivity();
        // The share button starts a chooser, which wraps the actual ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(feed[0].get(2).getLink(), send.getStringExtra(Intent.EXTRA_TEXT));

        // a favourite added here is listed by FavoritesActivity; a second tap removes it
        ImageView favorite = swipe.findViewById(R.id.favoriteButton);
        favorite.performClick();
        // After one tap the icon switches to the filled favourite drawable.
        assertEquals(R.drawable.ic_favorite, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        // FavoritesActivity reads the database when it is built, so it lists the favourite just
        // stored by the pager.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.list);
        assertEquals(feed[0].get(2).getLink(), ((Item) list.getAdapter().getItem(0)).getLink());
        // The stored favourite keeps the key of the feed it came from.
        assertEquals("home", ((Item) list.getAdapter().getItem(0)).getRssKey());
        favorite.performClick();
        // The second tap deletes the row from the database and restores the outline icon.
        assertFalse(Cache.getDbClient().isFavorite(feed[0].get(2).getLink()));
        assertEquals(R.drawable.ic_favorite_border, shadowOf(favorite.getDrawable()).getCreatedFromResId());

        // the next page shows its own category: none, so a blank title
        ((androidx.viewpager.widget.ViewPager) swipe.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertEquals("", swipe.toolbar.getTitle().toString());
    }
}
