/*
 * Lets the user draw, resize and move one red outlined rectangle over the view by touch, and
 * converts it to and from a 0–10000 scale of the view's width and height. ACTION_DOWN chooses the
 * mode: build a new rectangle, grow one from a collapsed point, or pick a corner, edge or the
 * inside by hit-testing with an 80-px margin; ACTION_MOVE then applies the finger's offset from
 * the down point to the snapshot in mPreRect. Corners may end up swapped while dragging; resetRect
 * reorders them on the next touch down and drawRect draws with min/max either way.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public class FaceDetectView extends View {
    /**
     * Mode chosen on ACTION_DOWN: no rectangle yet, a rectangle collapsed to one point, or a real
     * rectangle to edit.
     */
    private static final int NO_POINT = 1;
    private static final int ONE_POINT = 2;
    private static final int RECT = 3;

    /**
     * Hit zones returned by initTouchType; 0 means the touch hit none of them and the gesture
     * moves nothing.
     */
    private static final int TOUCH_CORNER_TOP_LEFT = 11;       //左上
    private static final int TOUCH_CORNER_TOP_RIGHT = 12;      //右上
    private static final int TOUCH_CORNER_BOTTOM_LEFT = 13;    //左下
    private static final int TOUCH_CORNER_BOTTOM_RIGHT = 14;   //右下

    private static final int TOUCH_BORDER_LEFT = 21;           //左边框
    private static final int TOUCH_BORDER_TOP = 22;            //上边框
    private static final int TOUCH_BORDER_RIGHT = 23;          //右边框
    private static final int TOUCH_BORDER_BOTTOM = 24;         //下边框

    private static final int TOUCH_INNER = 31;                 //在矩形内部(拖动整个矩形)

    private int mRectType;
    private Paint mPaint;
    private float mLineWidth= 4f;
    private int startX, startY;
    private int preX, preY;
    private int curX, curY;
    /**
     * Half-size of the square hit box around each corner and of the band along each edge, in
     * pixels.
     */
    private double mRadius = 80f;
    private int mTouchType;
    /**
     * mRect is the live rectangle in view pixels; mPreRect is its copy taken at touch down, which
     * every move offsets from.
     */
    private FaceRect mRect;
    private FaceRect mPreRect;
    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The layout listener defers the conversion until the view has a size, then removes itself so
     * it runs once. Example: in a 1080-px-wide view x0 = 2500 maps to 270.
     */
    public void initRect(FaceRect rect){
        final FaceRect faceRect = rect;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FaceDetectView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FaceRect showRect = new FaceRect();
                showRect.x0 = faceRect.x0*getWidth()/10000;
                showRect.x1 = faceRect.x1*getWidth()/10000;
                showRect.y0 = faceRect.y0*getHeight()/10000;
                showRect.y1 = faceRect.y1*getHeight()/10000;
                mRect = resetRect(showRect);
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int actionType = event.getAction();
        curX = (int)event.getX();
        curY = (int)event.getY();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                // Builds a new zero-area rectangle from (startX, startY) to the touch point.
                if (mRect == null) {
                    mRectType = NO_POINT;
                    mRect = initRect(startX, startY, curX, curY);
                }
                else if (mRect.x0 == mRect.x1 && mRect.y0 == mRect.y1) {
                    // A rectangle whose corners coincide, as clear leaves it, becomes an anchor:
                    // the new rectangle spans from that point to the finger.
                    mRectType = ONE_POINT;
                    startX = mRect.x0;
                    startY = mRect.y0;
                    mRect = initRect(startX, startY, curX, curY);
                    invalidate();
                }
                else {
                    mRectType = RECT;
                    // Sorting before hit-testing makes x0/y0 the top-left again after an earlier
                    // drag crossed sides.
                    resetRect(mRect);
                    mTouchType = initTouchType(curX, curY, mRect);
                }
                // preX/preY are not updated on move, so each move applies the total offset from
                // this down point, not the step since the last event.
                preX = curX;
                preY = curY;
                mPreRect = new FaceRect();
                mPreRect.x0 = mRect.x0;
                mPreRect.y0 = mRect.y0;
                mPreRect.x1 = mRect.x1;
                mPreRect.y1 = mRect.y1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRectType == NO_POINT) {
                    // Rebuilt from the down point to the finger on each move; initRect sorts, so
                    // dragging up or left works too.
                    mRect = initRect(preX, preY, curX, curY);
                }
                else if (mRectType == ONE_POINT) {
                    mRect = initRect(startX, startY, curX, curY);
                }
                else {
                    onDrag(curX-preX, curY-preY);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Claiming every event keeps the whole gesture here; up and other actions change nothing.
        return true;
    }

    /**
     * Tested in order corners, edges, inside, so a touch near a corner resizes diagonally even if
     * it also lies in an edge band; corner boxes include their bounds, edge bands exclude them.
     */
    private int initTouchType(int x, int y, FaceRect rect){
        int type = 0;
        if (isCornerPoint(x, y, rect.x0, rect.y0)) {
            return TOUCH_CORNER_TOP_LEFT;
        }
        if (isCornerPoint(x, y, rect.x1, rect.y0)) {
            return TOUCH_CORNER_TOP_RIGHT;
        }
        if (isCornerPoint(x, y, rect.x0, rect.y1)) {
            return TOUCH_CORNER_BOTTOM_LEFT;
        }
        if (isCornerPoint(x, y, rect.x1, rect.y1)) {
            return TOUCH_CORNER_BOTTOM_RIGHT;
        }
        if (isBorderLeft(x, y, rect)) {
            return TOUCH_BORDER_LEFT;
        }
        if (isBorderTop(x, y, rect)) {
            return TOUCH_BORDER_TOP;
        }
        if (isBorderRight(x, y, rect)) {
            return TOUCH_BORDER_RIGHT;
        }
        if (isBorderBottom(x, y, rect)) {
            return TOUCH_BORDER_BOTTOM;
        }
        if (isInnerPoint(x, y, rect)) {
            return TOUCH_INNER;
        }
        return type;
    }

    private int getValidX0(int dstX) {
        return getValidX(mPreRect.x0+dstX);
    }

    private int getValidX1(int dstX) {
        return getValidX(mPreRect.x1+dstX);
    }

    /**
     * Clamps into [0, width]; e.g. a pre-drag x0 of 100 moved by -150 gives 0.
     */
    private int getValidX(int x) {
        int validX = x;
        if (x < 0) {
            validX = 0;
        }
        else if (x > getWidth()) {
            validX = getWidth();
        }
        return validX;
    }

    private int getValidY0(int dstY) {
        return getValidY(mPreRect.y0+dstY);
    }

    private int getValidY1(int dstY) {
        return getValidY(mPreRect.y1+dstY);
    }

    private int getValidY(int y) {
        int validY = y;
        if (y < 0) {
            validY = 0;
        }
        else if (y > getHeight()) {
            validY = getHeight();
        }
        return validY;
    }

    /**
     * Only the coordinates of the touched corner or edge change; pulling the left edge past the
     * right one leaves x0 > x1 until the next touch down sorts them.
     */
    private void onDrag(int dstX, int dstY) {
        switch (mTouchType) {
            case TOUCH_CORNER_TOP_LEFT:
                mRect.x0 = getValidX0(dstX);
                mRect.y0 = getValidY0(dstY);
                break;
            case TOUCH_CORNER_TOP_RIGHT:
                mRect.x1 = getValidX1(dstX);
                mRect.y0 = getValidY0(dstY);
                break;
            case TOUCH_CORNER_BOTTOM_LEFT:
                mRect.x0 = getValidX0(dstX);
                mRect.y1 = getValidY1(dstY);
                break;
            case TOUCH_CORNER_BOTTOM_RIGHT:
                mRect.x1 = getValidX1(dstX);
                mRect.y1 = getValidY1(dstY);
                break;
            case TOUCH_BORDER_LEFT:
                mRect.x0 = getValidX0(dstX);
                break;
            case TOUCH_BORDER_TOP:
                mRect.y0 = getValidY0(dstY);
                break;
            case TOUCH_BORDER_RIGHT:
                mRect.x1 = getValidX1(dstX);
                break;
            case TOUCH_BORDER_BOTTOM:
                mRect.y1 = getValidY1(dstY);
                break;
            case TOUCH_INNER:
                dragRect(dstX, dstY);
                break;
        }
    }

    /**
     * Shifts both corners by the same offset; if that pushes an edge outside the view, the
     * rectangle is pinned to that edge at its size from touch down. Example: width 1080, x0=900,
     * x1=1000, dx=150 gives x0=980, x1=1080.
     */
    private void dragRect(int dstX, int dstY) {
        int oldW = mPreRect.x1-mPreRect.x0;
        int oldH = mPreRect.y1-mPreRect.y0;
        mRect.x0 = getValidX0(dstX);
        mRect.y0 = getValidY0(dstY);
        mRect.x1 = getValidX1(dstX);
        mRect.y1 = getValidY1(dstY);
        if (mPreRect.x0+dstX < 0) {
            mRect.x0 = 0;
            mRect.x1 = oldW;
        }
        if (mPreRect.y0+dstY < 0) {
            mRect.y0 = 0;
            mRect.y1 = oldH;
        }
        if (mPreRect.x1+dstX > getWidth()) {
            mRect.x0 = getWidth()-oldW;
            mRect.x1 = getWidth();
        }
        if (mPreRect.y1+dstY > getHeight()) {
            mRect.y0 = getHeight()-oldH;
            mRect.y1 = getHeight();
        }
    }

    /**
     * Inside means at least mRadius from every edge, so a rectangle narrower than 160 px has no
     * inner zone and can only be resized.
     */
    private boolean isInnerPoint(int x, int y, FaceRect rect) {
        if (x < rect.x0+mRadius || x > rect.x1-mRadius) {
            return false;
        }
        if (y < rect.y0+mRadius || y > rect.y1-mRadius) {
            return false;
        }
        return true;
    }

    /**
     * Square box of side 2×mRadius centered on the corner.
     */
    private boolean isCornerPoint(int x, int y, int centerX, int centerY) {
        if (x < centerX-mRadius || x > centerX+mRadius) {
            return false;
        }
        if (y < centerY-mRadius || y > centerY+mRadius) {
            return false;
        }
        return true;
    }

    /**
     * Band within mRadius of the left edge, excluding the corner zones at its ends; the other
     * three edge tests follow the same pattern.
     */
    private boolean isBorderLeft(int x, int y, FaceRect rect) {
        if (x <= rect.x0-mRadius || x >= rect.x0+mRadius) {
            return false;
        }
        if (y <= rect.y0+mRadius || y >= rect.y1-mRadius) {
            return false;
        }
        return true;
    }

    private boolean isBorderRight(int x, int y, FaceRect rect) {
        if (x <= rect.x1-mRadius || x >= rect.x1+mRadius) {
            return false;
        }
        if (y <= rect.y0+mRadius || y >= rect.y1-mRadius) {
            return false;
        }
        return true;
    }

    private boolean isBorderTop(int x, int y, FaceRect rect) {
        if (x <= rect.x0+mRadius || x >= rect.x1-mRadius) {
            return false;
        }
        if (y <= rect.y0-mRadius || y >= rect.y0+mRadius) {
            return false;
        }
        return true;
    }

    private boolean isBorderBottom(int x, int y, FaceRect rect) {
        if (x <= rect.x0+mRadius || x >= rect.x1-mRadius) {
            return false;
        }
        if (y <= rect.y1-mRadius || y >= rect.y1+mRadius) {
            return false;
        }
        return true;
    }

    private double getDistanceBetweenPoints(int x1, int y1, int x2, int y2) {
        return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
    }

    /**
     * Sorts in place and returns the same object, so anyone holding the rectangle sees the change.
     */
    private FaceRect resetRect(FaceRect srcRect) {
        int x0 = srcRect.x0;
        int x1 = srcRect.x1;
        int y0 = srcRect.y0;
        int y1 = srcRect.y1;
        srcRect.x0 = Math.min(x0, x1);
        srcRect.y0 = Math.min(y0, y1);
        srcRect.x1 = Math.max(x0, x1);
        srcRect.y1 = Math.max(y0, y1);
        return srcRect;
    }

    private FaceRect initRect(int x0, int y0, int x1, int y1) {
        FaceRect rect = new FaceRect();
        rect.x0 = Math.min(x0, x1);
        rect.y0 = Math.min(y0, y1);
        rect.x1 = Math.max(x0, x1);
        rect.y1 = Math.max(y0, y1);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRect == null) {
            return;
        }
        drawRect(mRect, canvas, mPaint);
    }

    private void drawRect(FaceRect rect, Canvas canvas, Paint paint) {
        canvas.drawRect(Math.min(rect.x0, rect.x1),
                Math.min(rect.y0, rect.y1),
                Math.max(rect.x0, rect.x1),
                Math.max(rect.y0, rect.y1),
                paint);
    }

    /**
     * Stores the caller's object itself, in view pixels; no scaling or sorting happens here.
     */
    public void setRect(FaceRect rect){
        mRect = rect;
        invalidate();
    }

    /**
     * Needs a rectangle to exist already, from a touch, initRect's layout pass or setRect.
     */
    public void selectAll(){
        mRect.x0 = 0;
        mRect.y0 = 0;
        mRect.x1 = getWidth();
        mRect.y1 = getHeight();
        invalidate();
    }

    /**
     * Returns the live rectangle, not a copy, so changes made to it move the drawn outline on the
     * next redraw.
     */
    public FaceRect getFaceRect() {
        return resetRect(mRect);
    }
    /**
     * Inverse of the scaling in initRect, with integer division: e.g. 270 in a 1080-px-wide view
     * gives 2500; expects a laid-out view.
     */
    public FaceRect getConvertRect() {
        resetRect(mRect);
        FaceRect convertRect = new FaceRect();
        convertRect.x0 = mRect.x0 * 10000 / getWidth();
        convertRect.y0 = mRect.y0 * 10000 / getHeight();
        convertRect.x1 = mRect.x1 * 10000 / getWidth();
        convertRect.y1 = mRect.y1 * 10000 / getHeight();
        return convertRect;
    }

    /**
     * Leaves a point rectangle at the origin; the next touch down grows a new rectangle from (0,0)
     * to the finger.
     */
    public void clear(){
        mRect.x0 = 0;
        mRect.y0 = 0;
        mRect.x1 = 0;
        mRect.y1 = 0;
        invalidate();
    }
    public static class FaceRect {
        public int x0, y0;
        public int x1, y1;
    }
}
