/*
 * Zooms by scaling the view itself, not the image matrix. The pivot is moved to the fingers' focus
 * point on each scale step, and one field carries the zoom across gestures.
 */
package com.brinetia.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that a pinch zooms, from its own size up to four times it, around the fingers.
 */
public class TouchImageView extends AppCompatImageView {

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The running scale is multiplied by this step's factor and then clamped to 1..4.
                // For example, 3.5 × 1.5 = 5.25 is held at 4, and anything below 1 goes back to 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Every touch is consumed so the detector receives the whole gesture.
        return true;
    }
}
