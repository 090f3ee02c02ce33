/*
 * Lets the user mark cells of a 32 by 18 grid by dragging a finger, and draws the chosen cells as
 * filled rectangles. onMeasure computes the cell intervals, touch positions are mapped to cell
 * indexes with them, and those indexes go to a ChessHandler that holds the selection. onDraw asks
 * the ChessHandler for the cells to fill. setDateSet and getDateSet move the selection to and from
 * XYLocation sets, while clearSet and putAllSet change it wholesale.
 */
package com.velleno.p6slite.view.linkwill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velleno.p6slite.linkwill.utils.ChessHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinkWillDetectionAreaMoveView extends View {


    public LinkWillDetectionAreaMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mChessHandler = new ChessHandler(X_COUNT, Y_COUNT);
    }

    public LinkWillDetectionAreaMoveView(Context context) {
        this(context, null);
    }

    private Paint mPaint;

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#9571c297"));
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
    }


    private float intervalX, intervalY;
    public static final int X_COUNT = 32;
    public static final int Y_COUNT = 18;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cell size comes from this view's own measured size, unlike the grid view, which prefers
        // its parent's size.
        intervalX = getMeasuredWidth() / (float) X_COUNT;
        intervalY = getMeasuredHeight() / (float) Y_COUNT;
    }

    /**
     * When true, drags go to onSelectPosition instead of selectPosition, and onDraw takes getList
     * instead of calculateSelectList.
     */
    public boolean isClear = false;
    private float curX, curY;
    /**
     * Set on the first draw; until then onDraw takes getList.
     */
    public boolean isInit = false;
    private ChessHandler mChessHandler;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        curX = event.getX();
        curY = event.getY();
        // Only ACTION_MOVE changes the selection, so a tap without movement selects nothing. True
        // is returned for every action so the view keeps receiving the whole gesture.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                int indexX = getXIndex(curX);
                int indexY = getYIndex(curY);
                // A touch outside the rows is dropped. A column miss instead maps to 0 in
                // getXIndex, so dragging past the left or right edge still marks column 0.
                if (indexY == -1) {
                    return true;
                }
                if (isClear) {
                    mChessHandler.onSelectPosition(indexX, indexY);
                } else {
                    mChessHandler.selectPosition(indexX, indexY);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        List<ChessHandler.Item> list;
        if (isClear || !isInit) {
            isInit = true;
            list = mChessHandler.getList();
        } else {
            list = mChessHandler.calculateSelectList();
        }

        if (list.size() > 0) {
            for (ChessHandler.Item item : list) {
                drawRect(canvas, item);
            }
        }
    }

    /**
     * A cell owns its right edge: with intervalX 20, x = 45 gives 2 and x = 40 gives 1. An x of 0
     * or less, or past the last cell, returns 0.
     */
    private int getXIndex(float curX) {
        for (int i = 0; i < X_COUNT; i++) {
            if (curX > i * intervalX && curX <= (i + 1) * intervalX) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same boundaries as getXIndex, but returns -1 when outside, which onTouchEvent uses to ignore
     * the event.
     */
    private int getYIndex(float curY) {
        for (int i = 0; i < Y_COUNT; i++) {
            if (curY > i * intervalY && curY <= (i + 1) * intervalY) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Example: cell (2, 3) with both intervals 20 fills from (40, 60) to (60, 80).
     */
    private void drawRect(Canvas canvas, ChessHandler.Item location) {
        float left = (float) location.getPositionX() * intervalX;
        float top = (float) location.getPositionY() * intervalY;
        float right = left + intervalX;
        float bottom = top + intervalY;
        //绘制选中区域
        canvas.drawRect(left, top, right, bottom, mPaint);
    }

    public void clearSet() {
        mChessHandler.clear();
        invalidate();
    }

    public void putAllSet() {
        mChessHandler.selAll();
        invalidate();
    }

    /**
     * Adds each location through selectPosition without calling clear first, so earlier selections
     * remain.
     */
    public void setDateSet(Set<XYLocation> dateSet) {
        for (XYLocation xyLocation : dateSet) {
            mChessHandler.selectPosition(xyLocation.indexX, xyLocation.indexY);
        }
        invalidate();
    }


    public Set<XYLocation> getDateSet() {
        Set<XYLocation> dateSet = new HashSet<>();
        // Indexed as [x][y]; only entries equal to 1 are reported, scanned column by column.
        int[][] data = mChessHandler.getData();
        for (int indexX = 0; indexX < X_COUNT; indexX++) {
            for (int indexY = 0; indexY < Y_COUNT; indexY++) {
                if (data[indexX][indexY] == 1) {
                    dateSet.add(new XYLocation(indexX, indexY));
                }
            }
        }
        return dateSet;
    }

    public static class XYLocation {
        public int indexX;
        public int indexY;

        public XYLocation(int indexX, int indexY) {
            this.indexX = indexX;
            this.indexY = indexY;
        }

        @Override
        public int hashCode() {
            // Mirrored indexes share a hash, e.g. (1, 2) and (2, 1) both give 7404; equals tells
            // them apart.
            return 1234 * (this.indexX + 1) * (this.indexY + 1);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (obj instanceof XYLocation) {
                XYLocation location = (XYLocation) obj;
                if (this.indexX == location.indexX && this.indexY == location.indexY) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

}
