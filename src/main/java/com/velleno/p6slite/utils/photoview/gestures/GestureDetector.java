/*
 * Receives touch events, reports whether a scale gesture is active, and notifies a listener.
 */
package com.velleno.p6slite.utils.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
