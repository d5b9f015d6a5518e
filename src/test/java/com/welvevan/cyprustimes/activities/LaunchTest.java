package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.welvevan.cyprustimes.FeedTestSupport;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.JsonFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        JsonFetcher.clearRss("home");
    }

    @Test
    public void splashOpensHomeWithTheFeedAfterFourSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView list = home.findViewById(R.id.list);
        FeedTestSupport.waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 5);
    }
}
