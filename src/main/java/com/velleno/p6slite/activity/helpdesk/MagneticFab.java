/*
 * A floating action button the user can drag inside its parent snaps to the nearer left or right
 * edge with a spring. After five seconds without interaction it fades to half opacity and moves
 * half past that edge. Touch handling tells a drag from a tap by the system touch slop; a tap on a
 * collapsed button expands it, and every tap is reported to OnPositionChangedListener.onClick.
 * Position and state changes are mirrored into HelpDeskUtils' MagneticFabX, MagneticFabY and
 * MagneticFabExpanded, and applyGlobalState copies them back, so a new button reappears where the
 * previous one was left.
 */
package com.velleno.p6slite.activity.helpdesk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velleno.p6slite.utils.ScreenUtils;

public class MagneticFab extends FloatingActionButton {
    // 磁吸边缘
    public static final int MAGNETIC_LEFT = 0;
    public static final int MAGNETIC_RIGHT = 1;
    private static final float SHRINK_ALPHA = 0.5f; // 收起状态透明度

    /**
     * Collapsed means faded and half past the edge; changed by expand, shrink, the shrink timer
     * and the start of a drag.
     */
    private boolean isExpanded = true; // 当前是否展开
    private OnPositionChangedListener positionChangedListener;

    private boolean isDragging = false;
    private float lastX, lastY;
    /**
     * Last settled position, the value copied to HelpDeskUtils; during a snap it already holds the
     * spring's target.
     */
    private float saveX, saveY;
    private int screenWidth, screenHeight;
    /**
     * Bounds for dragging and snapping, read from the parent view on size change and before each
     * snap, or set from the screen size by updateLand.
     */
    private int parentWidth, parentHeight;
    private int touchSlop; // 触发拖拽的滑动阈值

    // 磁吸参数
    private int magneticMargin = 20; // 吸附距离边缘的距离
    // 对应的磁吸角 左0（吸附左边） 右1（吸附右边）
    private int magneticCorner = 1;
    /**
     * Collapse timer on the main looper; shrinkRunnable is a single instance, so removeCallbacks
     * cancels any pending post of it.
     */
    private final Handler shrinkHandler = new Handler(Looper.getMainLooper());
    private final Runnable shrinkRunnable = this::shrink;

    public interface OnPositionChangedListener {
        /**
         * Called on a tap, a down and up that never crossed the touch slop, not after a drag.
         */
        void onClick();

    }

    public MagneticFab(Context context) {
        super(context);
        init(context);
    }

    public MagneticFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MagneticFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Apply the saved global state to the view.
     */
    public void applyGlobalState() {
        float lastX = HelpDeskUtils.getInstance().MagneticFabX;
        float lastY = HelpDeskUtils.getInstance().MagneticFabY;
        boolean isExpanded = HelpDeskUtils.getInstance().MagneticFabExpanded;
        shrinkHandler.removeCallbacks(shrinkRunnable);
        // An (0,0) shared position means nothing is saved yet: place the button expanded at the
        // default spot and start the collapse timer.
        if (lastX == 0 && lastY == 0) {
            this.isExpanded = true;
            setAlpha(1);
            // Default spot is 60dp plus the margin in from the screen's right edge, at half screen
            // height; with a 1080px-wide screen, 60dp = 180px and margin 20, x = 880.
            this.saveX = (float) screenWidth - ScreenUtils.dip2px(getContext(), 60) - magneticMargin;
            this.saveY = (float) screenHeight / 2;
            setX(this.saveX);
            setY(this.saveY);
            shrinkHandler.postDelayed(shrinkRunnable, 5000);
        } else {
            this.isExpanded = isExpanded;
            this.saveX = lastX;
            this.saveY = lastY;
            // A restored collapsed button stays faded and gets no timer; an expanded one restarts
            // the five-second countdown.
            if (isExpanded) {
                setAlpha(1f);
                shrinkHandler.postDelayed(shrinkRunnable, 5000);
            } else {
                setAlpha(SHRINK_ALPHA);
            }
            setX(lastX);
            setY(lastY);
        }
        // Writes back so the default placement is recorded too when nothing was saved.
        saveStateToGlobal();
    }

    /**
     * Sync the global state.
     */
    private void saveStateToGlobal() {
        HelpDeskUtils.getInstance().MagneticFabX = saveX;
        HelpDeskUtils.getInstance().MagneticFabY = saveY;
        HelpDeskUtils.getInstance().MagneticFabExpanded = isExpanded;
    }

    private void init(Context context) {
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        // Movement beyond this many pixels on either axis turns a touch into a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(new MagneticTouchListener());
    }

    /**
     * 展开组件
     */
    public void expand() {
        // Cancels any pending collapse first so a timer posted earlier cannot fire right after
        // expanding.
        shrinkHandler.removeCallbacks(shrinkRunnable);
        if (!isExpanded) {
            isExpanded = true;
            animate().alpha(1.0f).setDuration(200).start();
            // Position sticking is required only on first expansion
            performMagneticEffect();
        }

        saveStateToGlobal();
        shrinkHandler.postDelayed(shrinkRunnable, 5000);
    }

    /**
     * 收起组件
     */
    public void shrink() {
        // No-op when already collapsed, so a repeated timer does not redo the fade or the snap.
        if (isExpanded) {
            isExpanded = false;
            animate().alpha(SHRINK_ALPHA).setDuration(200).start();
            performMagneticEffect();
            saveStateToGlobal();
        }
    }

    /**
     * 外部更新XY坐标
     */
    public void updateXY(float x, float y) {
        // Set default position
        if (x == 0 && y == 0) {
            // Same default spot as applyGlobalState; unlike that method, nothing is written to
            // HelpDeskUtils here.
            x = screenWidth - ScreenUtils.dip2px(getContext(), 60) - magneticMargin;
            y = screenHeight / 2;
        }
        saveX = x;
        saveY = y;
        setX(saveX);
        setY(saveY);

    }

    public void updateLand(boolean isLand) {
        // Treats the screen size read in init as portrait and swaps it for landscape, then resets
        // the button to the default spot for that orientation.
        if (isLand) {
            parentWidth = screenHeight;
            parentHeight = screenWidth;
            saveX = screenHeight - ScreenUtils.dip2px(getContext(), 60) - magneticMargin;
            saveY = screenWidth / 2;
        } else {
            parentWidth = screenWidth;
            parentHeight = screenHeight;
            saveX = screenWidth - ScreenUtils.dip2px(getContext(), 60) - magneticMargin;
            saveY = screenHeight / 2;
        }
        setX(saveX);
        setY(saveY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Parent bounds are refreshed whenever the button's own size changes.
        updateParentDimensions();
    }

    private void updateParentDimensions() {
        ViewParent parent = getParent();
        // A parent that is not a View leaves the previous bounds in place.
        if (parent instanceof View) {
            View parentView = (View) parent;
            parentWidth = parentView.getWidth();
            parentHeight = parentView.getHeight();
        }
    }

    private class MagneticTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    isDragging = false;
                    // Any touch on the button cancels the pending collapse.
                    shrinkHandler.removeCallbacks(shrinkRunnable);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // 计算移动距离
                    float dx = event.getRawX() - lastX;
                    // Until the slop is crossed lastX and lastY stay at the down point, so dx and
                    // dy are the total movement; once dragging they are updated on each move and
                    // become per-event deltas.
                    float dy = event.getRawY() - lastY;

                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        isDragging = true;
                        // 如果移动距离超过阈值，则展开视图，然后主动拖拽视图
                        if (!isExpanded) {
                            isExpanded = true;
                            animate().alpha(1.0f).setDuration(200).start();
                            saveStateToGlobal();
                        }
                    }


                    if (isDragging) {
                        float newX = getX() + dx;
                        float newY = getY() + dy;
                        // 限制在父窗口内
                        newX = Math.max(0, Math.min(newX, parentWidth - getWidth()));
                        newY = Math.max(0, Math.min(newY, parentHeight - getHeight()));
                        setX(newX);
                        setY(newY);
                        saveX = newX;
                        saveY = newY;
                        saveStateToGlobal();
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        // After a drag, snap to the nearer side and restart the collapse timer.
                        performMagneticEffect();
                        isDragging = false;
                        shrinkHandler.postDelayed(shrinkRunnable, 5000);
                        return true;
                    } else {
                        // A tap on a collapsed button expands it, which itself restarts the timer;
                        // on an expanded button only the timer restarts.
                        if (!isExpanded) {
                            expand();
                        } else {
                            shrinkHandler.postDelayed(shrinkRunnable, 5000);
                        }

                        if (positionChangedListener != null) {
                            positionChangedListener.onClick();
                        }
                    }
                    break;
            }
            // Taps and unhandled actions return false here, so this listener does not mark the
            // touch consumed.
            return false;
        }
    }

    /**
     * Picks the nearer horizontal side by the button's center, and a center exactly midway goes
     * left because that comparison is tested first. The vertical position is kept.
     */
    private void performMagneticEffect() {
        // 更新父窗口尺寸
        updateParentDimensions();
        // 计算视图中心点
        float viewCenterX = getX() + getWidth() / 2f;
        float viewCenterY = getY() + getHeight() / 2f;
        // 计算到各边的距离
        float distanceToLeft = viewCenterX;
        float distanceToRight = parentWidth - viewCenterX;
        float distanceToTop = viewCenterY;
        float distanceToBottom = parentHeight - viewCenterY;

        // 找出最小距离
        float minHorizontalDistance = Math.min(distanceToLeft, distanceToRight);
        float minVerticalDistance = Math.min(distanceToTop, distanceToBottom);

        float targetX = getX();
        float targetY = getY();

        // 计算水平磁吸位置
        if (minHorizontalDistance == distanceToLeft) {
            // 吸附到左侧，但是要将圆圆的水平位置超出百分之50
            targetX = isExpanded ? magneticMargin : -getWidth() / 2f;
            magneticCorner = MAGNETIC_LEFT;
        } else {
            // 吸附到右侧，但是要将圆圆的水平位置超出百分之50
            targetX = isExpanded ? parentWidth - getWidth() - magneticMargin : parentWidth - getWidth() + getWidth() / 2f;
            magneticCorner = MAGNETIC_RIGHT;
        }

        // 保留原来的Y坐标
        targetY = getY();
        // 添加磁吸回弹动画
        animateToPosition(targetX, targetY);

    }

    private void animateToPosition(float targetX, float targetY) {
        // The saved position and the shared fields take the target at once, before the springs
        // finish, so a restore uses the resting place rather than a mid-animation one.
        saveX = targetX;
        saveY = targetY;
        SpringAnimation xAnim = new SpringAnimation(this, SpringAnimation.X, targetX);
        SpringAnimation yAnim = new SpringAnimation(this, SpringAnimation.Y, targetY);

        // A damping ratio below 1 lets the button overshoot and bounce briefly before settling.
        xAnim.getSpring().setDampingRatio(0.5f);
        xAnim.getSpring().setStiffness(500f);
        yAnim.getSpring().setDampingRatio(0.5f);
        yAnim.getSpring().setStiffness(500f);

        xAnim.start();
        yAnim.start();
        saveStateToGlobal();
    }

    public void setMagneticMargin(int margin) {
        // Affects only later snaps and default placements; the current position is not moved.
        this.magneticMargin = margin;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.positionChangedListener = listener;
    }

    /**
     * Side chosen by the latest snap; MAGNETIC_RIGHT until the first one.
     */
    public int getMagneticCorner() {
        return magneticCorner;
    }

    public float getLastY() {
        return saveY;
    }

    public float getLastX() {
        return saveX;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }
}
