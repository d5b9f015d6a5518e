// Stand-in for the YouTube Android Player API's YouTubePlayer (YouTubeAndroidPlayerApi.jar), which is
// not available here. The player that YouTubePlayerView.initialize hands to its listener.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    /**
     * What initializes a player; YouTubePlayerView is one.
     */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    enum PlayerStyle {
        DEFAULT
    }
}
