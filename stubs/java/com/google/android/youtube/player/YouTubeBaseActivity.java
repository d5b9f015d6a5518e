// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (YouTubeAndroidPlayerApi.jar),
// which is not available here. The activity that hosts a YouTubePlayerView: a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
