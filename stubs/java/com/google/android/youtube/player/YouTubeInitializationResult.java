// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (YouTubeAndroidPlayerApi.jar),
// which is not available here. The reason a player could not be initialized; the stand-in player
// always initializes, so it never hands one out.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
