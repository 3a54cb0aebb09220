// Stand-in for the YouTube Android Player API's YouTubePlayerView, which no package registry
// serves: only the type, as DashVideoPlayer declares a field of it and calls nothing on it.
package com.google.android.youtube.player;

import android.content.Context;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {
    /**
     * This stub has only this constructor, unlike the player API's view, so a layout cannot
     * inflate it.
     */
    public YouTubePlayerView(Context context) {
        super(context);
    }
}
