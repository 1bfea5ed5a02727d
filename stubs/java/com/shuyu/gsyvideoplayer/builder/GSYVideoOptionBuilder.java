// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder): collects
// the url, thumb and progress listener and hands them to the player. The other options only
// tune the real player's gestures and caching and are accepted without effect.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Each setter stores its value or drops it and returns the builder for chaining; build hands only
 * the url, thumb view and progress listener to the player's setUp.
 */
public class GSYVideoOptionBuilder {
    private View thumb;
    private String url;
    private GSYVideoProgressListener progressListener;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        thumb = view;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String videoUrl) {
        url = videoUrl;
        return this;
    }

    public GSYVideoOptionBuilder setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float value) {
        return this;
    }

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean value) {
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(url, thumb, progressListener);
    }
}
