/*
 * Lets a small child be dragged by changing its translation. Full-size children, and every touch
 * in portrait, fall through to normal RelativeLayout handling. onInterceptTouchEvent picks the
 * child under the down point and records the start. Once the finger passes the touch slop it takes
 * over the gesture, and onTouchEvent moves the child by the offset from the down point, kept
 * inside the container. Offsets stay between drags until restoreChildPosition resets them.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 多画面直播的画面容器。横屏时小窗（比容器小的子 View）可以用手指拖动，拖动范围限制在容器内；
 * 竖屏不拖动。restoreChildPosition 把所有子 View 放回拖动前的位置。
 */
public class DragEnabledLayout extends RelativeLayout {

    private final int touchSlop;
    private boolean isLand;
    private View dragView;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;

    public DragEnabledLayout(Context context) {
        this(context, null);
    }

    public DragEnabledLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragEnabledLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLand(boolean land) {
        this.isLand = land;
        if (!land) {
            dragView = null;
            dragging = false;
        }
    }

    public void restoreChildPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
        dragView = null;
        dragging = false;
    }

    /** 触点下最上层的、可见且小于容器的子 View */
    private View findFloatChild(float x, float y) {
        // Walks from the last child, which draws on top, so overlapping windows resolve to the one
        // that is visible.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // A child at least as large as the container in both directions is never picked, so
            // touches on it keep normal handling.
            if (child.getWidth() >= getWidth() && child.getHeight() >= getHeight()) {
                continue;
            }
            // The hit test adds the translation because a dragged child is drawn away from its
            // layout position.
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isLand) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragView = findFloatChild(ev.getX(), ev.getY());
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                if (dragView != null) {
                    startTranslationX = dragView.getTranslationX();
                    startTranslationY = dragView.getTranslationY();
                }
                // Down is never intercepted, so the child under the finger still receives taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragView != null && !dragging
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                // Returning true once past the slop sends the child a cancel and routes the rest
                // of the gesture to onTouchEvent.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLand || dragView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDragView(event.getX() - downX, event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragView = null;
                return true;
            default:
                // This branch also returns true on a down that no child consumed, so the following
                // moves still arrive here and drag the picked child.
                return true;
        }
    }

    private void moveDragView(float dx, float dy) {
        // The offset from the down point is added to the translation recorded at down, so a second
        // drag continues from where the first left the child.
        float tx = startTranslationX + dx;
        float ty = startTranslationY + dy;
        // 限制在容器内
        float minX = -dragView.getLeft();
        // Keeps the child's drawn edges inside the container. With a width of 1000 and a child at
        // left 700 and right 900, translationX stays within -700..100.
        float maxX = getWidth() - dragView.getRight();
        float minY = -dragView.getTop();
        float maxY = getHeight() - dragView.getBottom();
        dragView.setTranslationX(Math.max(minX, Math.min(maxX, tx)));
        dragView.setTranslationY(Math.max(minY, Math.min(maxY, ty)));
    }
}
