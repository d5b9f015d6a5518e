/*
 * Plays one YouTube video in a YouTubePlayerView, taking its link from the videoLink extra.
 * onCreate initializes the player with this activity as the listener. On success, the link is
 * turned into a video id with Utils.getIdFromVideo and loaded, unless the player was restored from
 * saved state.
 */
package com.welvevan.cyprustimes.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.utils.Utils;

public class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private String videoLink;
    private YouTubePlayerView player;
    private DrawerLayout drawerLayout;

    private static final String TAG = "VideoPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_video_player);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Without extras, videoLink stays null and is still passed on after initialization.
            this.videoLink = bundle.getString("videoLink");
        }

        player = findViewById(R.id.youtube_player);
        player.initialize("YOUR_YOUTUBE_API_KEY", this);
    }



    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player already holds its earlier video, so only a fresh start loads one.
        if (!wasRestored) {
            String videoID = Utils.getIdFromVideo(videoLink);
            Log.d("VideoGallery", videoID);
            youTubePlayer.loadVideo(videoID);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The status bar colour is set only if the layout contains a drawer.
        if (drawerLayout != null) drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
