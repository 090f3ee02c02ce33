/*
 * Transparent overlay that turns a touch into either a tap point or a drag rectangle and reports
 * it through OnAreaInteractionListener. onTouchEvent sends each gesture phase to a handler, and
 * the handlers share the start point, the latest point, the click and drag flags and currentRect.
 * Every event ends with invalidate, so onDraw redraws the outline while a drag is live. Taps and
 * finished drags are scaled from pixels to integers in [0, MAX_COORDINATE] using the size cached
 * in onSizeChanged, so the listener gets values that do not depend on the view size.
 */
package com.velleno.p6slite.live.cctv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 透明 View，支持画矩形 和打点的 view
 */
public class ClickDragView extends View {
    // 默认坐标系范围 [0, 9999]
    private static final int MAX_COORDINATE = 9999;
    private Paint rectPaint;
    private Paint cornerPaint;
    private float startX, startY;
    private float currentX, currentY;
    private boolean isDragging = false;
    private boolean isClick = false;
    /**
     * Pixel distance on either axis that a move must exceed before the gesture counts as a drag;
     * from a down at (100, 100), a move to (105, 112) passes because dy is 12.
     */
    private static final float CLICK_THRESHOLD = 10;
    /**
     * Reused for the whole gesture and passed to onRectDragging, so later moves overwrite the
     * object a listener already holds; it stays set after lift until the next down or clear().
     */
    private RectF currentRect = null;
    /**
     * Zero until the first layout, and mapping returns the origin while it is.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    // 回调接口
    private OnAreaInteractionListener listener;

    public ClickDragView(Context context) {
        super(context);
        init();
    }

    public ClickDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 矩形画笔
        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#4CAF50"));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4);
        rectPaint.setAntiAlias(true);
        // 角点画笔（预留用于特殊绘制）
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.BLUE);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(12);
        cornerPaint.setAntiAlias(true);
        // 透明背景
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After lift resetState clears isDragging, so the outline disappears on the redraw after
        // ACTION_UP even though currentRect is kept.
        if (isDragging && currentRect != null) {
            canvas.drawRect(currentRect, rectPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }
        invalidate();// 触发重绘
        // Returning true for ACTION_DOWN is what makes the system deliver the later move and up
        // events of the same gesture to this view.
        return true; // 消费事件
    }

    private void handleActionDown(MotionEvent event) {
        startX = event.getX();
        startY = event.getY();
        currentX = startX;
        currentY = startY;
        // Each gesture starts as a click, and dropping the old rectangle keeps a stale outline
        // from being drawn.
        isClick = true;
        isDragging = false;
        currentRect = null;
    }

    private void handleActionMove(MotionEvent event) {
        currentX = event.getX();
        currentY = event.getY();
        float dx = Math.abs(currentX - startX);
        float dy = Math.abs(currentY - startY);
        // 移动超过阈值则认为是框选状态
        if (dx > CLICK_THRESHOLD || dy > CLICK_THRESHOLD) {
            isDragging = true;
            isClick = false;
            // 实时绘制选中框
            if (currentRect == null) {
                currentRect = new RectF();
            }
            // min and max order the corners whatever way the finger moves, e.g. start (300, 400)
            // and current (100, 200) give (100, 200, 300, 400).
            float left = Math.min(startX, currentX);
            float top = Math.min(startY, currentY);
            float right = Math.max(startX, currentX);
            float bottom = Math.max(startY, currentY);
            currentRect.set(left, top, right, bottom);

            // ========== 预留接口：框选绘制中 ==========
            if (listener != null) {
                // 实时框选中
                listener.onRectDragging(currentRect);
            }
        }
    }

    private void handleActionUp(MotionEvent event) {

        if (isClick) {
            // ========== 预留接口：点击打点 ==========
            if (listener != null) {
                // 实时打点
                listener.onPointClicked(mapToNormalizedCoordinates(currentX, currentY));
            }
        } else if (isDragging && currentRect != null) {
            // ========== 预留接口：框选完成 ==========
            if (listener != null) {
                // 向下滑动为true，向上滑动为false
                boolean isDirectionDown = currentY - startY > 0;
                Rect normalizedRect = mapRectToNormalizedCoordinates(currentRect);
                listener.onRectCreated(isDirectionDown, normalizedRect);
            }
        }
        // Clearing the flags means a stray ACTION_UP without a new down reports nothing.
        resetState();
    }

    private void resetState() {
        isDragging = false;
        isClick = false;
    }


    /**
     * 清除状态
     */
    public void clear() {
        isDragging = false;
        isClick = false;
        currentRect = null;
        invalidate();
    }

    // 监听视图大小变化以更新缓存的宽高
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    // 将像素坐标映射到 [0, MAX_COORDINATE] 范围内的整数
    private Point mapToNormalizedCoordinates(float x, float y) {
        // Guards the division below before the first layout or after a zero-size layout.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return new Point(0, 0); // 尺寸无效时返回原点
        }
        // 限制坐标在有效范围内
        x = Math.max(0, Math.min(x, viewWidth));
        y = Math.max(0, Math.min(y, viewHeight));
        // 线性映射到 [0, MAX_COORDINATE]
        int normalizedX = (int) (x / viewWidth * MAX_COORDINATE);
        int normalizedY = (int) (y / viewHeight * MAX_COORDINATE);
        // 再次限制范围
        normalizedX = Math.max(0, Math.min(normalizedX, MAX_COORDINATE));
        normalizedY = Math.max(0, Math.min(normalizedY, MAX_COORDINATE));
        return new Point(normalizedX, normalizedY);
    }

    // 将像素矩形映射到 [0, 9999] 范围的整数矩形
    private Rect mapRectToNormalizedCoordinates(RectF pixelRect) {
        // The corners are mapped separately, so a rectangle reaching past the view is clipped to
        // its edges; pixelRect is already ordered, so left stays at most right and top at most
        // bottom.
        Point topLeft = mapToNormalizedCoordinates(pixelRect.left, pixelRect.top);
        Point bottomRight = mapToNormalizedCoordinates(pixelRect.right, pixelRect.bottom);
        return new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * 回调接口（预留所有扩展点）
     */
    public interface OnAreaInteractionListener {
        /**
         * 框实时拖动回调
         */
        void onRectDragging(RectF liveRect);

        /**
         * 单击打点回调
         */
        void onPointClicked(Point clickPoint);

        /**
         * 拖动选区完成回调
         *
         * @param isDownward 是否刷动，向下刷动是true，向上刷动为false
         */
        void onRectCreated(boolean isDownward, Rect rect);
    }


    /**
     * 回调接口（预留所有扩展点）
     */
    public interface SimpleInteractionListener {
        /**
         * 单击打点回调
         */
        void onPointClick(float x, float y);

        /**
         * 拖动选区完成回调
         */
        void onRectComplete(float left, float top, float right, float bottom);
    }

    // 设置回调监听器
    public void setOnAreaInteractionListener(OnAreaInteractionListener listener) {
        this.listener = listener;
    }
}
