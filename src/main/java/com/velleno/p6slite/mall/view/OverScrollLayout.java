/*
 * Lets the first child be pulled past its end. onInterceptTouchEvent records the down point and
 * takes the gesture once a move past the touch slop heads toward an end the child cannot scroll
 * further. onTouchEvent then moves the child by a damped translation. On release or cancel the
 * child springs back, and the listener is called only on a release past the threshold.
 */
package com.velleno.p6slite.mall.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包住一个列表，列表已滑到末尾时继续往末尾方向拖，列表随手指阻尼位移；
 * 松手时拖动超过阈值回调 OnOverScrollReleaseListener.onRelease（加载更多），随后弹回。
 * 横向列表向左拖、纵向列表向上拖。
 */
public class OverScrollLayout extends FrameLayout {

    public interface OnOverScrollReleaseListener {
        void onRelease();
    }

    /**
     * The child moves this fraction of the finger travel, so a 200 px drag moves it 80 px.
     */
    private static final float DAMPING = 0.4f;
    private static final int RELEASE_DP = 60;

    private final int touchSlop;
    /**
     * 60 dp in pixels: at density 3 this is 180 px of translation, which takes 450 px of finger
     * travel at the 0.4 damping.
     */
    private final int releaseDistance;
    private OnOverScrollReleaseListener listener;
    private float downX;
    private float downY;
    /** 0 未拖动，1 横向，2 纵向 */
    private int dragMode;

    public OverScrollLayout(Context context) {
        this(context, null);
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (RELEASE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnOverScrollReleaseListener(OnOverScrollReleaseListener listener) {
        this.listener = listener;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragMode = 0;
                // Not intercepting the down leaves the gesture start with the child, so it can
                // scroll normally until a pull is recognised.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A horizontal pull needs a mostly leftward move past the slop, a child that
                // cannot scroll further right, and a child that cannot scroll vertically at all.
                // That keeps vertical lists from being pulled sideways; the vertical branch
                // mirrors this.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && dx < 0 && !content.canScrollHorizontally(1) && !scrollsVertically(content)) {
                    dragMode = 1;
                } else if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                        && dy < 0 && !content.canScrollVertically(1) && !scrollsHorizontally(content)) {
                    dragMode = 2;
                }
                // Returning true hands the rest of the gesture to onTouchEvent, and the child
                // receives a cancel.
                return dragMode != 0;
            default:
                return false;
        }
    }

    private static boolean scrollsVertically(View view) {
        return view.canScrollVertically(1) || view.canScrollVertically(-1);
    }

    private static boolean scrollsHorizontally(View view) {
        return view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || dragMode == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    // The offset is measured from the original down point, so the slop distance is
                    // included. min(0, …) stops the child moving the other way when the finger
                    // goes back past the start.
                    content.setTranslationX(Math.min(0, (event.getX() - downX) * DAMPING));
                } else {
                    content.setTranslationY(Math.min(0, (event.getY() - downY) * DAMPING));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pull distance is read before springBack starts animating the translation
                // back to 0.
                float pulled = dragMode == 1 ? -content.getTranslationX() : -content.getTranslationY();
                boolean horizontal = dragMode == 1;
                // dragMode is cleared so that later events go to the superclass until a new
                // gesture is intercepted.
                dragMode = 0;
                springBack(content, horizontal);
                // A cancel never triggers the listener, even when the pull was long enough.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= releaseDistance && listener != null) {
                    listener.onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void springBack(final View content, final boolean horizontal) {
        float from = horizontal ? content.getTranslationX() : content.getTranslationY();
        ValueAnimator animator = ValueAnimator.ofFloat(from, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            if (horizontal) {
                content.setTranslationX(value);
            } else {
                content.setTranslationY(value);
            }
        });
        animator.start();
    }
}
