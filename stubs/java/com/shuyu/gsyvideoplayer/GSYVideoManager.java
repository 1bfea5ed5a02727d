// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager): knows the platform
// VideoView that is currently playing, if any.
package com.shuyu.gsyvideoplayer;

import android.widget.VideoView;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private VideoView current;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public VideoView getCurPlayerManager() {
        return current;
    }

    /** Called by the player stand-in when it starts or releases its VideoView. */
    public void setCurPlayerManager(VideoView videoView) {
        current = videoView;
    }
}
