// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.OrientationUtils): toggles the
// activity between portrait and landscape on request.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

public class OrientationUtils {
    private final Activity activity;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationUtils(Activity activity, View player) {
        this.activity = activity;
    }

    public int getScreenType() {
        return screenType;
    }

    public void resolveByClick() {
        screenType = screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(screenType);
    }

    /** The real class stops its orientation sensor listener here; this stand-in listens to none. */
    public void releaseListener() {
    }
}
