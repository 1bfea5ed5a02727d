// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer): shows the
// thumb with a play button; play starts a platform VideoView on the url and reports progress
// every second while playing.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * Unlike the real player, which runs its own player engine and draws seek, time and full-screen
 * controls, this stub has only a play button over a platform VideoView.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    private final ImageView playButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private View thumb;
    private String url;
    private GSYVideoProgressListener progressListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (videoView == null) return;
            if (videoView.isPlaying() && progressListener != null) {
                int duration = videoView.getDuration();
                int position = videoView.getCurrentPosition();
                progressListener.onProgress(duration > 0 ? position * 100 / duration : 0,
                        videoView.getBufferPercentage(), position, duration);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> {
            if (videoView != null && !videoView.isPlaying()) videoView.start();
            else startPlay();
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Called by GSYVideoOptionBuilder.build. */
    public void setUp(String videoUrl, View thumbView, GSYVideoProgressListener listener) {
        release();
        url = videoUrl;
        progressListener = listener;
        if (thumb != null) removeView(thumb);
        thumb = thumbView;
        if (thumb != null) {
            addView(thumb, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        playButton.setVisibility(VISIBLE);
    }

    private void startPlay() {
        if (url == null) return;
        videoView = new VideoView(getContext());
        addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnClickListener(v -> onVideoPause());
        videoView.setOnCompletionListener(mp -> playButton.setVisibility(VISIBLE));
        videoView.setVideoPath(url);
        videoView.start();
        if (thumb != null) thumb.setVisibility(GONE);
        playButton.setVisibility(GONE);
        GSYVideoManager.instance().setCurPlayerManager(videoView);
        handler.post(progressTick);
    }

    /**
     * The real method returns the full-screen player while one is showing; this stub has no
     * full-screen window and returns itself.
     */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void onVideoPause() {
        if (videoView != null) videoView.pause();
        playButton.setVisibility(VISIBLE);
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        if (videoView == null) return;
        videoView.stopPlayback();
        removeView(videoView);
        if (GSYVideoManager.instance().getCurPlayerManager() == videoView) {
            GSYVideoManager.instance().setCurPlayerManager(null);
        }
        videoView = null;
        if (thumb != null) thumb.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    /** Hides the status bar in landscape when asked to, shows it again otherwise. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        // The real method enters or leaves its full-screen window here; this stub only sets or
        // clears the window's full-screen flag.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && hideStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
