// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView): an ImageView that fits
// its picture and can be pinched to zoom between 1x and 3x.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final ScaleGestureDetector detector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // This stub scales the whole view, clamped to 1x to 3x, while the library
                // transforms the image matrix and also supports dragging and double-tap zoom.
                float scale = Math.max(1f, Math.min(3f, getScaleX() * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getPointerCount() > 1) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
