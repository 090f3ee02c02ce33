/*
 * Shows a draggable text label in a RelativeLayout and converts its position between screen pixels
 * and a monitor coordinate space of X_MAX by Y_MAX. The caller sets rightLimit and bottomLimit to
 * the pixel size of the area. initLocation maps monitor coordinates to screen edges, and
 * updateLocation stores them as margins. Dragging moves the view with layout() and clamps it to
 * the limits; on release the position is written as margins so it survives the next layout pass.
 * getXPosition and getYPosition turn the current edges back into monitor coordinates.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class MoveTextView extends TextView {
    // last point event
    private int lastX;
    private int lastY;
    // monitor X Y max
    public static final int X_MAX = 703;
    public static final int Y_MAX = 575;
    private static final int MIN_OFFSET = 2;
    /**
     * l, r, t and b are the current edges in screen pixels, shared by initLocation, the drag
     * handler and the position getters.
     */
    public int rightLimit, bottomLimit, l, r, t, b;
    private OnTouchCallback mTouchCallback;
    private OnMoveCallback mMoveCallback;
    private boolean isMove;
    public boolean already = false;
    /**
     * Set by isTime(); makes the width on release a fixed 150 dp instead of wrapping the text.
     */
    private boolean isTime;
    private Paint mTextPaint;
    private Context mContext;


    public MoveTextView(Context context) {
        super(context);
    }

    public MoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
    public void isTime(){
        isTime = true;
    }
    public boolean isMove() {
        return isMove;
    }

    //获取屏幕上的横坐标
    private int getXValueOnScreen(int x) {
        // For example, with rightLimit 1406, x 100 gives 100 * 1406 / 703 = 200.
        return x * rightLimit / X_MAX;
    }

    //获取屏幕上的纵坐标
    private int getYValueOnScreen(int y) {
        return y * bottomLimit / Y_MAX;
    }

    //获取平台上的横坐标
    private int getXValueOnMonitor(int x) {
        // Inverse of getXValueOnScreen: 200 maps back to 100 with rightLimit 1406. The result is
        // truncated, and rightLimit must be nonzero or the division throws ArithmeticException.
        return x * X_MAX / rightLimit;
    }

    //获取平台上的纵坐标
    private int getYValueOnMonitor(int y) {
        return y * Y_MAX / bottomLimit;
    }

    public void initLocation(int x, int y) {

        l = getXValueOnScreen(x);//位置
        r = l + getMeasuredWidth();//左位置加控件宽度，即控件的右边缘

        // Pulls the view left so its right edge sits on rightLimit; the check is skipped while the
        // limit is still 0.
        if (rightLimit > 0 && r > rightLimit) {//检查是否超过边界，保证文本不乱跑，即控制文字目标位置
            r = rightLimit;
            l = rightLimit - getMeasuredWidth();
        }

        t = getYValueOnScreen(y);
        b = t + getMeasuredHeight();

        if (bottomLimit > 0 && b > bottomLimit) {
            b = bottomLimit;
            t = bottomLimit - getMeasuredHeight();

        }

        updateLocation();
    }

    public int getXPosition() {
        int pos = getXValueOnMonitor(l);//位置
        // A right edge within one pixel of the limit reports the full X_MAX. For example,
        // rightLimit 1406 with getRight 1405 gives 1 < 2, so the result is 703.
        if (rightLimit - getRight() < MIN_OFFSET) {
            pos = X_MAX;
        }
        return pos;
    }

    public int getYPosition() {
        int pos = getYValueOnMonitor(t);
        if (bottomLimit - getBottom() < MIN_OFFSET) {
            pos = Y_MAX;
        }
        return pos;
    }


    //更新位置
    public void updateLocation() {

        RelativeLayout.LayoutParams tempLp = (RelativeLayout.LayoutParams) getLayoutParams();
        tempLp.leftMargin = l;
        tempLp.topMargin = t;//设置View控件的顶部边距

        // Repeats the clamp on the margins, so the view stays inside the limits even if l and t
        // were set without initLocation.
        if (rightLimit > 0 && (l + getMeasuredWidth() > rightLimit)) {
            tempLp.leftMargin = rightLimit - getMeasuredWidth();
        }
        if (bottomLimit > 0 && (t + getMeasuredHeight() > bottomLimit)) {
            tempLp.topMargin = bottomLimit - getMeasuredHeight();
        }
        LogUtils.e("rzk", "osdText.getMeasuredWidth(): " + this.getMeasuredWidth());
        LogUtils.e("rzk", "lp.leftMargin: " + tempLp.leftMargin);//此值代表坐标
        setLayoutParams(tempLp);//更新坐标
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the parent from intercepting, so the moves and the release reach this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates give the drag origin. The case falls through to
                // ACTION_MOVE, where dx and dy are zero and the current bounds are laid out again.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                if (mTouchCallback != null) {
                    mTouchCallback.onTouch(true);
                }
                // no break
            case MotionEvent.ACTION_MOVE:
                // isMove is never cleared in this class, so onMove(true) fires at most once per
                // instance.
                if (!isMove) { //首次移动时回调
                    isMove = true;
                    if (mMoveCallback != null) {
                        mMoveCallback.onMove(true);
                    }
                }

                //get offset
                int dx = (int) event.getRawX() - lastX;//一瞬间的移动距离x(移动位置-上一位置)
                int dy = (int) event.getRawY() - lastY;//y
                //update position
                l = getLeft() + dx;
                b = getBottom() + dy;
                r = getRight() + dx;
                t = getTop() + dy;
                // Left and top are clamped first and right and bottom last. If the view is larger
                // than the limits, the later clamps win and l or t can go negative. There is no
                // guard for a limit of 0, so both limits must be set before dragging.
                if (l < 0) {
                    l = 0;
                    r = l + getMeasuredWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = t + getMeasuredHeight();
                }
                if (r > rightLimit) {
                    r = rightLimit;
                    l = r - getMeasuredWidth();
                }
                if (b > bottomLimit) {
                    b = bottomLimit;
                    t = b - getMeasuredHeight();
                }
                layout(l, t, r, b);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Positions set by layout() are lost on the next layout pass, so the final edges
                // go into fresh params as margins. Rules from the old params are not carried over.
                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (isTime){
                    width = ScreenUtils.dip2px(mContext, 150.f);
                }
                RelativeLayout.LayoutParams tempLp = new RelativeLayout.LayoutParams(width,//通过手工设置控件位置。基于父容器的左边
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tempLp.leftMargin = l;
                tempLp.topMargin = t;

                LogUtils.e("rzk", "lp.leftMargin: " + tempLp.leftMargin);
                setLayoutParams(tempLp);
                if (mTouchCallback != null) {
                    mTouchCallback.onTouch(false);
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void updateLayout(int l, int r, int t, int b) {
        LogUtils.e("rzk", "updateLayout --> l: " + l + ", t: " + t);

        layout(l, t, l + getMeasuredWidth(), t + getMeasuredHeight());//直接更新控件位置
        invalidate();

        already = true;
    }

    int margin_width = 1;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint p = new Paint();
        p.setColor(Color.RED);//颜色
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        // Draws a 2 px red frame over the text along the measured bounds.
        canvas.drawRect(margin_width, margin_width, getMeasuredWidth(), getMeasuredHeight(), p);
    }

    //动态调节字体大小
    private float mTextSize;

    /**
     * Changes a copy of the view's paint one pixel of size at a time. It shrinks the size while
     * the text is wider than the space inside the padding, or grows it while the text is narrower
     * than half that space, then applies the size in pixels. A null text, or a textWidth of zero
     * or less, leaves the size unchanged.
     */
    private void refitText(String text, int textWidth) {
        if (text == null)
            return;
        if (textWidth > 0) {
            mTextPaint = new Paint();
            mTextPaint.set(this.getPaint());
            int availableWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            float[] widths = new float[text.length()];
            Rect rect = new Rect();
            mTextPaint.getTextBounds(text, 0, text.length(), rect);
            int textLen = rect.width();
            mTextSize = getTextSize();
            if (textLen > availableWidth) {
                while (textLen > availableWidth) {
                    mTextSize--;
                    mTextPaint.setTextSize(mTextSize);
                    textLen = mTextPaint.getTextWidths(text, widths);
                }
            } else if (textLen < availableWidth / 2) {
                while (textLen < availableWidth / 2) {
                    mTextSize++;
                    mTextPaint.setTextSize(mTextSize);
                    textLen = mTextPaint.getTextWidths(text, widths);
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    public void setOnTouchCallback(OnTouchCallback mTouchCallback) {
        this.mTouchCallback = mTouchCallback;
    }

    public void setOnMoveCallback(OnMoveCallback mMoveCallback) {
        this.mMoveCallback = mMoveCallback;
    }

    public interface OnTouchCallback {
        void onTouch(boolean pressed);
    }

    public interface OnMoveCallback {
        void onMove(boolean move);
    }
}
