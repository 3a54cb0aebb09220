// Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no package registry
// serves: a plain Activity, enough for DashVideoPlayer, which plays through a WebView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
