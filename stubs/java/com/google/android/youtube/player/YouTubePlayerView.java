// Stand-in for the YouTube Android Player API's YouTubePlayerView (YouTubeAndroidPlayerApi.jar), which
// is not available here. There is no player service: the view shows, as text, the id of the video
// it was asked to play.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    private static final String TAG = "YouTubePlayerView";

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hands the listener a new player at once, before this returns; never a restored one.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private class Player implements YouTubePlayer {
        @Override
        public void loadVideo(String videoId) {
            Log.i(TAG, "loadVideo " + videoId);
            setText(videoId);
        }

        /**
         * The view has no controls, so every style looks the same.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }
    }
}
