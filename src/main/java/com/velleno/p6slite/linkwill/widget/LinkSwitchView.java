/*
 * Draws a pill-shaped switch whose fill colour and thumb position follow a 0-to-1 progress value,
 * animated by toggleSwitch or set at once by setOpened. A tap on an enabled view reaches
 * performClick, which asks the listener to decide or, with no listener, flips the switch itself.
 * opened holds the target state and progress holds what is drawn; the two differ only during an
 * animation.
 */
package com.velleno.p6slite.linkwill.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关。点击时不直接改变状态，而是回调 toggleToOn / toggleToOff，由页面在下发成功等时机
 * 调用 setOpened / toggleSwitch 改变显示；未设置监听时点击直接切换。
 */
public class LinkSwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(LinkSwitchView view);

        void toggleToOff(LinkSwitchView view);
    }

    private static final int COLOR_ON = Color.parseColor("#4BD763");
    private static final int COLOR_OFF = Color.parseColor("#E3E3E3");
    private static final long ANIM_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Target state; toggleSwitch sets it before animating, so isOpened reports the new state at
     * once.
     */
    private boolean opened;
    /** 滑块位置，0 关 ~ 1 开 */
    private float progress;
    private ValueAnimator animator;
    private OnStateChangedListener listener;

    public LinkSwitchView(Context context) {
        this(context, null);
    }

    public LinkSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable so the framework routes clicks and accessibility actions here.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    /** 直接设置状态，不动画 */
    public void setOpened(boolean opened) {
        cancelAnim();
        this.opened = opened;
        // Snaps progress so the drawing matches the new state at once.
        this.progress = opened ? 1f : 0f;
        invalidate();
    }

    /** 以动画切到指定状态 */
    public void toggleSwitch(boolean open) {
        // Returns early only when the target is already set and no animator is held.
        if (open == opened && animator == null) {
            return;
        }
        opened = open;
        cancelAnim();
        // Starts from the current progress, so reversing part-way continues from where the thumb
        // is instead of jumping.
        animator = ValueAnimator.ofFloat(progress, open ? 1f : 0f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean performClick() {
        // super.performClick still notifies any OnClickListener and sends the accessibility click
        // event.
        super.performClick();
        if (!isEnabled()) {
            return true;
        }
        if (listener != null) {
            // The listener is told which state is being requested; opened stays unchanged until
            // the page calls setOpened or toggleSwitch.
            if (opened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        } else {
            toggleSwitch(!opened);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // An ACTION_UP counts as a click wherever the finger lifts; returning true keeps the
        // gesture's later events coming here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50 x 30 dp, which resolveSize replaces for exact specs or caps at AT_MOST
        // limits.
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, progress));
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb is inset by 8% of the height. For example, w 150 and h 90 give radius 45 and
        // thumb radius 37.8, with cx moving from 45 to 105 as progress goes from 0 to 1.
        float inset = h * 0.08f;
        float thumbRadius = radius - inset;
        float cx = left + radius + (w - 2 * radius) * progress;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    /**
     * Blends red, green and blue linearly per channel and returns an opaque colour; t 0.5 gives
     * the midpoint of each channel.
     */
    private static int blend(int from, int to, float t) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.rgb(r, g, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnim();
        // Detaching ends any animation and snaps to the target, so reattaching draws the settled
        // state.
        progress = opened ? 1f : 0f;
        super.onDetachedFromWindow();
    }
}
