/*
 * Draws a round pad with arrows for the enabled directions, an optional centre button and, in move
 * mode, a knob under the finger, and turns touches into listener calls. A press inside the pad
 * records its time, position and direction. A hold past CLICK_TIME (through mHoldRunnable) or a
 * move beyond half the centre radius starts a drag, which sends onStart and direction. Later moves
 * report direction according to the callback mode. A release sends onFinish after a drag, or
 * onSingleClick after a quick press. directionAt splits the angle around the centre according to
 * the direction mode.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * PTZ joystick. A round pad with direction arrows and a knob. Pressing and dragging reports
 * onStart, then direction(...) (on every change of direction in CALL_BACK_MODE_STATE_CHANGE, on
 * every move in CALL_BACK_MODE_MOVE) and onFinish when released. A short tap reports
 * onSingleClick with the direction tapped, or DIRECTION_CENTER for the centre button.
 * With setMove(true) the knob follows the finger; otherwise it stays in the middle and the pressed
 * direction is highlighted.
 */
public class RockerView extends View {

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public enum CallBackMode {
        /** 每次移动都回调 */
        CALL_BACK_MODE_MOVE,
        /** 方向改变时才回调 */
        CALL_BACK_MODE_STATE_CHANGE
    }

    public enum DirectionMode {
        /** 左右 */
        DIRECTION_2_HORIZONTAL,
        /** 上下 */
        DIRECTION_2_VERTICAL,
        /** 上下左右，每个方向占以坐标轴为中心的 90° */
        DIRECTION_4_ROTATE_45,
        /** 八个方向，每个方向占 45° */
        DIRECTION_8
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();

        void onSingleClick(Direction direction);
    }

    /**
     * Milliseconds. A release sooner than this counts as a tap, and a press held this long may
     * start a drag.
     */
    private static final long CLICK_TIME = 300;

    private final Paint mPadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnShakeListener mListener;
    private DirectionMode mDirectionMode = DirectionMode.DIRECTION_8;
    private CallBackMode mCallBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    private boolean mMove = false;
    private boolean mShowCenter = true;
    private Bitmap mCenterBitmap;
    private boolean mSupportUpDown = true;
    private boolean mSupportLeftRight = true;

    /**
     * Knob centre in view coordinates, kept by moveKnob within the pad radius minus the centre
     * radius.
     */
    private float mKnobX, mKnobY;
    /**
     * True from an accepted ACTION_DOWN until UP or CANCEL.
     */
    private boolean mTouching;
    /**
     * Event time of the press, compared with CLICK_TIME on move and on release.
     */
    private long mDownTime;
    /**
     * Press position. Moving more than half the centre radius away from it starts a drag.
     */
    private float mDownX, mDownY;
    /**
     * True once onStart has been sent. On release it decides between onFinish and onSingleClick.
     */
    private boolean mDragging;
    /**
     * Direction under the finger. It is null between touches, and also inside the centre circle
     * when the centre button is hidden.
     */
    private Direction mCurrent;
    /** 按住不动超过点击时长：开始转动 */
    private final Runnable mHoldRunnable = new Runnable() {
        @Override
        public void run() {
            // These checks skip the run if the finger was lifted, if a move already started the
            // drag, or if the press is on the centre.
            if (mTouching && !mDragging && mCurrent != null && mCurrent != Direction.DIRECTION_CENTER) {
                startDragging(mCurrent);
            }
        }
    };

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPadPaint.setColor(Color.parseColor("#33000000"));
        mArrowPaint.setColor(Color.WHITE);
        mActivePaint.setColor(Color.parseColor("#66FFFFFF"));
        mKnobPaint.setColor(Color.parseColor("#CCFFFFFF"));
        mCenterPaint.setColor(Color.parseColor("#88FFFFFF"));
    }

    /**
     * The direction mode is set together with the listener; there is no separate setter for it.
     */
    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        mDirectionMode = directionMode;
        mListener = listener;
    }

    public void setCallBackMode(CallBackMode mode) {
        mCallBackMode = mode;
    }

    /**
     * true: 摇杆跟随手指移动
     */
    public void setMove(boolean move) {
        mMove = move;
    }

    /**
     * 中心按钮的图片
     */
    public void setCenterView(Bitmap bitmap) {
        mCenterBitmap = bitmap;
        invalidate();
    }

    /**
     * 是否显示中心按钮（点击回调 DIRECTION_CENTER）
     */
    public void setCenterView(boolean show) {
        mShowCenter = show;
        invalidate();
    }

    /**
     * 按设备能力重画：只画支持的方向箭头，是否显示中心按钮
     */
    public void updateView(boolean isLand, boolean supportUpDown, boolean supportLeftRight, boolean showCenter) {
        mSupportUpDown = supportUpDown;
        mSupportLeftRight = supportLeftRight;
        mShowCenter = showCenter;
        if (isLand) {
            // The pad colour changes only when isLand is true; a later call with false leaves the
            // darker colour.
            mPadPaint.setColor(Color.parseColor("#55000000"));
        }
        invalidate();
    }

    /**
     * 把摇杆移到窗口坐标 (x, y)（左上角）
     */
    public void moveRockerView(int x, int y) {
        // Stays {0, 0} when the parent is not a ViewGroup, so x and y are then used as given.
        int[] parentLocation = new int[2];
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).getLocationInWindow(parentLocation);
        }
        // setX and setY are relative to the parent, so the parent's window offset is subtracted.
        // Window (300, 500) with the parent at (0, 100) gives X 300 and Y 400.
        setX(x - parentLocation[0]);
        setY(y - parentLocation[1]);
    }

    private float cx() {
        return getWidth() / 2f;
    }

    private float cy() {
        return getHeight() / 2f;
    }

    private float radius() {
        // The pad radius fits the smaller side. The centre button and the knob use a third of it.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float centerRadius() {
        return radius() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = cx(), cy = cy(), r = radius();
        // Nothing is drawn until the view has a size.
        if (r <= 0) return;
        canvas.drawCircle(cx, cy, r, mPadPaint);

        // In fixed mode, the pressed direction's sector is highlighted instead of drawing a knob.
        if (mTouching && mCurrent != null && mCurrent != Direction.DIRECTION_CENTER && !mMove) {
            float angle = angleOf(mCurrent);
            // The sector is centred on the direction's angle, 45 degrees wide in eight-direction
            // mode and 90 otherwise. In eight mode, DOWN_RIGHT spans 22.5 to 67.5 degrees.
            float sweep = mDirectionMode == DirectionMode.DIRECTION_8 ? 45 : 90;
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, angle - sweep / 2, sweep, true, mActivePaint);
        }

        // Arrows sit at 78% of the radius and are sized at 12% of it; with r = 100 they are 78 px
        // out.
        float arrowDist = r * 0.78f, size = r * 0.12f;
        // Left and right arrows need both device support and a mode that has horizontal
        // directions.
        if (mSupportLeftRight && mDirectionMode != DirectionMode.DIRECTION_2_VERTICAL) {
            drawArrow(canvas, cx - arrowDist, cy, 180, size);
            drawArrow(canvas, cx + arrowDist, cy, 0, size);
        }
        if (mSupportUpDown && mDirectionMode != DirectionMode.DIRECTION_2_HORIZONTAL) {
            drawArrow(canvas, cx, cy - arrowDist, 270, size);
            drawArrow(canvas, cx, cy + arrowDist, 90, size);
        }

        if (mShowCenter) {
            float cr = centerRadius();
            if (mCenterBitmap != null) {
                Rect dst = new Rect((int) (cx - cr), (int) (cy - cr), (int) (cx + cr), (int) (cy + cr));
                // A null source rect scales the whole bitmap into the centre square.
                canvas.drawBitmap(mCenterBitmap, null, dst, null);
            } else {
                canvas.drawCircle(cx, cy, cr, mCenterPaint);
            }
        }

        if (mTouching && mMove) {
            canvas.drawCircle(mKnobX, mKnobY, centerRadius(), mKnobPaint);
        }
    }

    /**
     * 三角形箭头，角度 0 朝右，90 朝下
     */
    private void drawArrow(Canvas canvas, float x, float y, float angle, float size) {
        canvas.save();
        canvas.rotate(angle, x, y);
        Path path = new Path();
        // Before rotation the triangle points toward angle 0: the tip is size to the right, and
        // the base is 1.5 × size behind the tip and 2 × size tall.
        path.moveTo(x + size, y);
        path.lineTo(x - size / 2, y - size);
        path.lineTo(x - size / 2, y + size);
        path.close();
        canvas.drawPath(path, mArrowPaint);
        canvas.restore();
    }

    /**
     * Degrees clockwise from the right, the same convention as drawArc and as the atan2 result in
     * directionAt. CENTER falls to the default, but onDraw never passes it.
     */
    private static float angleOf(Direction d) {
        switch (d) {
            case DIRECTION_RIGHT:
                return 0;
            case DIRECTION_DOWN_RIGHT:
                return 45;
            case DIRECTION_DOWN:
                return 90;
            case DIRECTION_DOWN_LEFT:
                return 135;
            case DIRECTION_LEFT:
                return 180;
            case DIRECTION_UP_LEFT:
                return 225;
            case DIRECTION_UP:
                return 270;
            case DIRECTION_UP_RIGHT:
            default:
                return 315;
        }
    }

    /**
     * 触点相对中心的方向；在中心按钮内为 DIRECTION_CENTER（仅当显示中心按钮）
     */
    private Direction directionAt(float x, float y) {
        float dx = x - cx(), dy = y - cy();
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Touches inside the centre circle never give a movement direction. With the button hidden
        // they give null, and onTouchEvent then starts no drag and sends no click.
        if (dist <= centerRadius()) {
            return mShowCenter ? Direction.DIRECTION_CENTER : null;
        }
        // 0° 朝右，顺时针增加（屏幕坐标 y 向下）
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) angle += 360;
        switch (mDirectionMode) {
            case DIRECTION_2_HORIZONTAL:
                // Exactly 90 and 270 degrees fall to RIGHT.
                return (angle > 90 && angle < 270) ? Direction.DIRECTION_LEFT : Direction.DIRECTION_RIGHT;
            case DIRECTION_2_VERTICAL:
                // 0 to 180 degrees is the lower half because y grows downward.
                return angle < 180 ? Direction.DIRECTION_DOWN : Direction.DIRECTION_UP;
            case DIRECTION_4_ROTATE_45:
                if (angle >= 315 || angle < 45) return Direction.DIRECTION_RIGHT;
                if (angle < 135) return Direction.DIRECTION_DOWN;
                if (angle < 225) return Direction.DIRECTION_LEFT;
                return Direction.DIRECTION_UP;
            case DIRECTION_8:
            default:
                Direction[] eight = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN_RIGHT, Direction.DIRECTION_DOWN,
                        Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_UP_LEFT,
                        Direction.DIRECTION_UP, Direction.DIRECTION_UP_RIGHT};
                // Adding 22.5 centres each 45-degree slice on its axis. 350 becomes 12.5 after %
                // 360, giving index 0 (RIGHT); 100 gives 122.5 / 45 = 2 (DOWN).
                return eight[(int) (((angle + 22.5) % 360) / 45)];
        }
    }

    private void moveKnob(float x, float y) {
        float dx = x - cx(), dy = y - cy();
        // The knob radius equals the centre radius, so this stops the knob's edge at the pad edge.
        float max = radius() - centerRadius();
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Scales the offset back to max along the same line, and dist > 0 guards the division.
        // With r = 90, max is 60, so a finger 120 px to the right puts the knob 60 px to the
        // right.
        if (dist > max && dist > 0) {
            dx = (float) (dx * max / dist);
            dy = (float) (dy * max / dist);
        }
        mKnobX = cx() + dx;
        mKnobY = cy() + dy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float dx = x - cx(), dy = y - cy();
                // Returning false on a press outside the pad means this view receives none of the
                // rest of the gesture.
                if (Math.sqrt(dx * dx + dy * dy) > radius()) {
                    return false;
                }
                mTouching = true;
                mDragging = false;
                mDownTime = event.getEventTime();
                mDownX = x;
                mDownY = y;
                mCurrent = directionAt(x, y);
                moveKnob(x, y);
                // Removed first so a runnable left from an earlier press cannot fire during this
                // one.
                removeCallbacks(mHoldRunnable);
                postDelayed(mHoldRunnable, CLICK_TIME);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                moveKnob(x, y);
                Direction d = directionAt(x, y);
                boolean longEnough = event.getEventTime() - mDownTime >= CLICK_TIME;
                // A drag starts on either time or distance. The distance threshold is half the
                // centre radius, for example 15 px with a 30 px centre radius.
                boolean farEnough = Math.hypot(x - mDownX, y - mDownY) > centerRadius() / 2;
                // The centre and null are never reported as drag directions; moving across them
                // keeps the last direction.
                if (!mDragging && (longEnough || farEnough) && d != null && d != Direction.DIRECTION_CENTER) {
                    startDragging(d);
                } else if (mDragging && d != null && d != Direction.DIRECTION_CENTER) {
                    boolean changed = d != mCurrent;
                    mCurrent = d;
                    // In state-change mode only a new direction is reported; in move mode every
                    // move event is.
                    if (mListener != null && (changed || mCallBackMode == CallBackMode.CALL_BACK_MODE_MOVE)) {
                        mListener.direction(d);
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                removeCallbacks(mHoldRunnable);
                // A quick release sends onSingleClick. A longer press that never dragged, such as
                // one held on the centre, sends nothing.
                boolean quick = event.getEventTime() - mDownTime < CLICK_TIME;
                if (mDragging) {
                    if (mListener != null) mListener.onFinish();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && quick && mCurrent != null) {
                    if (mListener != null) mListener.onSingleClick(mCurrent);
                }
                mTouching = false;
                mDragging = false;
                mCurrent = null;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // performClick lets click listeners and accessibility services see the tap.
                    performClick();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDragging(Direction d) {
        mDragging = true;
        mCurrent = d;
        if (mListener != null) {
            mListener.onStart();
            mListener.direction(d);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hold check so it cannot run after the view leaves the window.
        removeCallbacks(mHoldRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
