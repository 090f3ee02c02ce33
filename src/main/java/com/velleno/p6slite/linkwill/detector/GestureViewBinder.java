/*
 * Attaches a touch listener to groupView that feeds every event to a ScaleGestureDetector and a
 * GestureDetector. Pinches and double taps change one shared scale, which setScale applies to
 * targetView, and drags move targetView's translation through translate. Scale stays between 0.5
 * (or 1 with fullGroup) and 4. Translation is clamped to half the overflow of the scaled view and
 * resets to zero at scale 1 or below.
 */
package com.velleno.p6slite.linkwill.detector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * 给预览画面加双指缩放和拖动：手势在 groupView 上识别，作用于 targetView。
 * fullGroup 为 true 时画面始终铺满 groupView：不能缩小到 1 倍以下，拖动不会露出边缘。
 * 单击（确认不是双击）回调 OnSingleTapListener。
 */
public class GestureViewBinder {

    public interface OnSingleTapListener {
        void onSingleTap(MotionEvent event);
    }

    /**
     * Upper bound for the scale; the lower bound depends on fullGroup.
     */
    private static final float MAX_SCALE = 4f;

    private final ViewGroup groupView;
    private final View targetView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean fullGroup;
    /**
     * Current zoom, kept in step with targetView's scaleX and scaleY by setScale.
     */
    private float scale = 1f;
    private OnSingleTapListener onSingleTapListener;

    public static GestureViewBinder bind(Context context, ViewGroup groupView, View targetView) {
        return new GestureViewBinder(context, groupView, targetView);
    }

    private GestureViewBinder(Context context, ViewGroup groupView, View targetView) {
        this.groupView = groupView;
        this.targetView = targetView;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by the factor of each event, so for example 1.5 followed by a factor
                // of 2 asks for 3.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags only while zoomed in and not mid-pinch, and the scroll distances are
                // negated so the view follows the finger.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    translate(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A toggle: when zoomed in it returns to 1, and otherwise it jumps to 2, including
                // from 0.5.
                setScale(scale > 1f ? 1f : 2f);
                return true;
            }
        });
        groupView.setOnTouchListener((v, event) -> {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // Returning true keeps the rest of the touch stream coming to this listener after
            // ACTION_DOWN.
            return true;
        });
    }

    public void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
        // Turning fullGroup on while zoomed out snaps back to 1, and turning it off leaves the
        // scale alone.
        if (fullGroup && scale < 1f) {
            setScale(1f);
        }
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.onSingleTapListener = listener;
    }

    private void setScale(float newScale) {
        float min = fullGroup ? 1f : 0.5f;
        // For example, 5 becomes 4, and 0.7 becomes 1 with fullGroup or stays 0.7 without it.
        scale = Math.max(min, Math.min(MAX_SCALE, newScale));
        targetView.setScaleX(scale);
        targetView.setScaleY(scale);
        // At 1 or below, offsets reset; above 1, translate(0,0) re-clamps the current offset to
        // the new limits.
        if (scale <= 1f) {
            targetView.setTranslationX(0);
            targetView.setTranslationY(0);
        } else {
            translate(0, 0);
        }
    }

    /** 平移并限制在放大后多出的范围内 */
    private void translate(float dx, float dy) {
        // The allowed offset is half of how far the scaled view exceeds the group; for example,
        // width 1000 at scale 2 in a 1000-wide group gives (2000-1000)/2 = 500.
        float maxX = Math.max(0, (targetView.getWidth() * scale - groupView.getWidth()) / 2f);
        float maxY = Math.max(0, (targetView.getHeight() * scale - groupView.getHeight()) / 2f);
        float x = clamp(targetView.getTranslationX() + dx, maxX);
        float y = clamp(targetView.getTranslationY() + dy, maxY);
        targetView.setTranslationX(x);
        targetView.setTranslationY(y);
    }

    private static float clamp(float value, float max) {
        // A symmetric bound that limits value to the range -max to max.
        return Math.max(-max, Math.min(max, value));
    }
}
