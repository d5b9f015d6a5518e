/*
 * Checks that VideoPlayerActivity takes the video id from both the long watch URL and the short
 * link form, ignoring the extra time parameter.
 */
package com.welvevan.cyprustimes.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.welvevan.cyprustimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /** The video id that the player was asked to load (the stand-in player shows it). */
    private static String play(String videoLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoLink", videoLink);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Reading this view's text as a TextView yields the id that the activity passed to the
        // player.
        return ((TextView) activity.findViewById(R.id.youtube_player)).getText().toString();
    }

    @Test
    public void loadsTheIdOfBothLinkForms() {
        // The long form gives the v parameter with &t=5 dropped; the short form gives the path
        // after youtu.be with ?t=5 dropped.
        assertEquals("W10461ytR2m", play("https://www.youtube.com/watch?v=W10461ytR2m&t=5"));
        assertEquals("E10463ytQ7k", play("https://youtu.be/E10463ytQ7k?t=5"));
    }
}
