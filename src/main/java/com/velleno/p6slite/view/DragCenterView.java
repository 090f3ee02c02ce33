/*
 * Draws an icon that the user can drag inside the view and that springs back to its resting spot
 * when released, reporting which of four directions it is pushed toward. Touch handling moves the
 * drawn icon position, calculateDragDirection maps its offset from the resting spot to a
 * direction, and direction changes reach the listener as start/end events. onSizeChanged must have
 * run to set the resting spot.
 */
package com.velleno.p6slite.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLiveRockerView;

/**
 * 支持拖动回弹的中心按钮控件
 * 拖动时回调方向信息
 */
public class DragCenterView extends View {

    // 状态类型
    public static final String STATE_START = "start";  // 拖动开始（进入某个方向）
    public static final String STATE_END = "end";      // 拖动结束（离开某个方向）

    // 拖动状态监听器
    public interface OnDragListener {
        /**
         * @param direction 方向：AiotLiveRockerView.CMD_PTZ_UP/DOWN/LEFT/RIGHT 或 "center"
         * @param state 状态：STATE_START（开始） 或 STATE_END（结束）
         */
        void onDrag(String direction, String state);
    }

    /**
     * Read from the first attribute of the DragCenterView styleable; when absent its size counts
     * as zero and nothing is drawn.
     */
    private Drawable mIconDrawable;

    /**
     * True only from an ACTION_DOWN that lands on the icon until the following up or cancel.
     */
    private boolean mIsDragging = false;
    /**
     * Set once the icon first leaves the center zone in a gesture; until then no callbacks are
     * sent.
     */
    private boolean mHasStartedDrag = false;
    private String mLastDirection = "center";
    /**
     * Finger position relative to the icon's top-left at touch down, so the icon keeps its grip
     * point instead of jumping under the finger.
     */
    private float mTouchOffsetX, mTouchOffsetY;
    /**
     * Resting top-left of the icon, centered in the view; mIconX/mIconY hold where it is drawn
     * now.
     */
    private float mCenterX, mCenterY;
    private float mIconX, mIconY;

    private DragCenterView.OnDragListener mDragListener;

    public DragCenterView(Context context) {
        this(context, null);
    }

    public DragCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.DragCenterView);

        // 读取图标资源
        int srcId = attr.getResourceId(0, 0);
        if (srcId != 0) {
            mIconDrawable = getResources().getDrawable(srcId, null);
        }

        attr.recycle();
    }

    public void setOnDragListener(DragCenterView.OnDragListener listener) {
        mDragListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 计算图标居中位置
        mCenterX = (w - getIconWidth()) / 2f;
        mCenterY = (h - getIconHeight()) / 2f;
        mIconX = mCenterX;
        mIconY = mCenterY;
    }

    private int getIconWidth() {
        return mIconDrawable != null ? mIconDrawable.getIntrinsicWidth() : 0;
    }

    private int getIconHeight() {
        return mIconDrawable != null ? mIconDrawable.getIntrinsicHeight() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIconDrawable == null) return;

        // 绘制图标
        mIconDrawable.setBounds((int) mIconX, (int) mIconY,
                (int) (mIconX + getIconWidth()), (int) (mIconY + getIconHeight()));
        mIconDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchInIcon(x, y)) {
                    // Requested on every handled event so a parent view does not take over the
                    // gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mIsDragging = true;
                    mTouchOffsetX = x - mIconX;
                    mTouchOffsetY = y - mIconY;
                    mHasStartedDrag = false;
                    mLastDirection = "center";
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mIconX = x - mTouchOffsetX;
                    mIconY = y - mTouchOffsetY;
                    invalidate();

                    // 计算拖动方向
                    String direction = calculateDragDirection();

                    // 检查是否开始拖动或拖动方向变化
                    if (!mHasStartedDrag && !direction.equals("center")) {
                        // 开始拖动（从中心移出某个方向）
                        mHasStartedDrag = true;
                        mLastDirection = direction;
                        dispatchCallback(direction, STATE_START);
                    } else if (mHasStartedDrag && !direction.equals(mLastDirection)) {
                        // 拖动方向变化时分发end状态
                        if (!mLastDirection.equals("center")) {
                            // Example: pushing right then sliding up gives (right, start), (right,
                            // end), (up, start).
                            dispatchCallback(mLastDirection, STATE_END);
                        }
                        // 开始新方向
                        mLastDirection = direction;
                        // Returning into the center zone after a drag has started also sends START
                        // with "center"; leaving center again then sends only a START, since no
                        // END is sent for "center".
                        dispatchCallback(direction, STATE_START);
                    }

                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mIsDragging = false;

                    // An END is owed only if the last reported direction was a real one; a tap, or
                    // a drag released in the center zone, sends nothing here.
                    if (mHasStartedDrag && !mLastDirection.equals("center")) {
                        dispatchCallback(mLastDirection, STATE_END);
                    }

                    // The animation starts from wherever the icon was released.
                    animateBackToCenter();
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 图标回弹中心的动画
     */
    private void animateBackToCenter() {
        final float startX = mIconX;
        final float startY = mIconY;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        // Moves along a straight line from the release point to the resting spot; e.g. released 40
        // px right of rest, at animated value 0.5 it is drawn 20 px right.
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            mIconX = startX + (mCenterX - startX) * fraction;
            mIconY = startY + (mCenterY - startY) * fraction;
            invalidate();

        });
        animator.start();
    }

    private void dispatchCallback(String direction, String state) {
        if (mDragListener != null) {
            mDragListener.onDrag(direction, state);
        }
    }

    /**
     * Uses the current drawn position, so during spring-back the icon is caught where it is on
     * screen; edges count as inside.
     */
    private boolean isTouchInIcon(float x, float y) {
        return x >= mIconX && x <= mIconX + getIconWidth() &&
                y >= mIconY && y <= mIconY + getIconHeight();
    }

    /**
     * 计算拖动方向
     */
    private String calculateDragDirection() {
        float deltaX = mIconX - mCenterX;
        float deltaY = mIconY - mCenterY;

        // 使用宽度和高度中较大的值来计算阈值
        float threshold = Math.max(getWidth(), getHeight()) * 0.08f;

        // Threshold is 8% of the larger side: in a 200x150 view it is 16 px, so an offset of (20,
        // -5) is right and (10, -12) is center.
        if (Math.abs(deltaX) < threshold && Math.abs(deltaY) < threshold) {
            return "center";
        }

        // When both offsets are equal the vertical branch wins; positive Y points down in view
        // coordinates.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            return deltaX > 0 ? AiotLiveRockerView.CMD_PTZ_RIGHT : AiotLiveRockerView.CMD_PTZ_LEFT;
        } else {
            return deltaY > 0 ? AiotLiveRockerView.CMD_PTZ_DOWN : AiotLiveRockerView.CMD_PTZ_UP;
        }
    }
}
