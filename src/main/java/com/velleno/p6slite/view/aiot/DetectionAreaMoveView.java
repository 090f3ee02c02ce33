/*
 * Lets the user mark cells of a 16-by-12 grid by dragging a rectangle, and fills each marked cell
 * in a translucent color. The marked cells live in one set of column/row pairs: touch handling
 * writes it, onDraw reads it, and the public clear, select-all, set and get methods replace or
 * expose it. The press decides whether the whole drag adds or erases, and a drag that starts on a
 * marked cell erases. Touch coordinates only map to the right cells once onMeasure has set the
 * cell sizes.
 */
package com.velleno.p6slite.view.aiot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DetectionAreaMoveView extends View {

    public static final int X_COUNT = 16;
    public static final int Y_COUNT = 12;
    private Paint mPaint;
    //上一次点击屏幕的x坐标
    private float preX;
    //上一次点击屏幕的y坐标
    private float preY;
    //这次点击屏幕的x坐标
    private float curX;
    //这次点击屏幕的y坐标
    private float curY;
    private static final int DELTA = 5;
    //x轴方向每格的间距
    private float intervalX;
    //y轴方向每格的间距
    private float intervalY;
    //所有的存在的格子的横纵坐标的集合
    private Set<XYLocation> dateSet = new HashSet<>();
    //记录这次的矩形区域的操作是高亮矩形区域还是擦除矩形区域，具体参见拖动事件，这是一个中间量
    public boolean isClear = false;

    public DetectionAreaMoveView(Context context) {
        this(context, null);
    }

    public DetectionAreaMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#9571c297"));
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cell size in pixels; for example, a 640-pixel-wide view gives an intervalX of 40.
        intervalX = getMeasuredWidth() / (float) X_COUNT;
        intervalY = getMeasuredHeight() / (float) Y_COUNT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = event.getX();
        curY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                preX = curX;
                preY = curY;
                int xIndex = getXIndex(preX);
                int yIndex = getYIndex(curY);
                // Fixes the mode for the whole gesture: true means later events erase cells, false
                // means they mark them.
                isClear = dateSet.contains(new XYLocation(xIndex, yIndex));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each event reapplies the rectangle from the press point to the current point.
                // Cells covered by an earlier, larger rectangle in the same drag keep their
                // change, because nothing is undone.
                refreshData(preX, preY, curX, curY, isClear);
                invalidate();
                break;
        }
        return true;
    }

    /*
     * 记录点击屏幕时的格子，以及到松开屏幕一直拖动中经过的所有格子，包含这两个状态的格子
     * */
    private void refreshData(float preX, float preY, float curX, float curY, boolean isClear) {
        // Sorting the corners lets the loops run upward whatever the drag direction. Example with
        // 50-pixel cells: a drag from (120,30) to (60,130) covers columns 1 to 2 and rows 0 to 2,
        // which is six cells, with both ends inclusive.
        float minX = Math.min(preX, curX);
        float minY = Math.min(preY, curY);
        float maxX = Math.max(preX, curX);
        float maxY = Math.max(preY, curY);

        int preIndexX = getXIndex(minX);
        int preIndexY = getYIndex(minY);
        int curIndexX = getXIndex(maxX);
        int curIndexY = getYIndex(maxY);

        for (int i = preIndexX; i <= curIndexX; i++) {
            for (int j = preIndexY; j <= curIndexY; j++) {
                if (isClear) {
                    dateSet.remove(new XYLocation(i, j));
                } else {
                    dateSet.add(new XYLocation(i, j));
                }

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dateSet.isEmpty()) {
            Iterator<XYLocation> iterator = dateSet.iterator();
            while (iterator.hasNext()) {
                XYLocation location = iterator.next();
                drawRect(canvas, location);
            }
        }
    }

    /*
     * 根据手指的坐标值，返回坐标点所在的格子的第几列
     * */
    private int getXIndex(float x) {
        for (int i = 0; i < X_COUNT; i++) {
            // Cell i covers the range from i*intervalX (excluded) to (i+1)*intervalX (included).
            // So x=0, a negative x and an x past the last column all fall through to 0.
            if (x > intervalX * i && x <= intervalX * (i + 1)) {
                return i;
            }
        }
        return 0;
    }

    /*
     * 根据手指的坐标值，返回坐标点所在的格子的第几行
     * */
    private int getYIndex(float y) {
        for (int j = 0; j < Y_COUNT; j++) {
            if (y > intervalY * j && y <= intervalY * (j + 1)) {
                return j;
            }
        }
        return 0;
    }

    /*
     * 高亮一个格子
     * */
    private void drawRect(Canvas canvas, XYLocation xyLocation) {
        float left = xyLocation.indexX * intervalX;
        float top = xyLocation.indexY * intervalY;
        float right = left + intervalX;
        float bottom = top + intervalY;
        canvas.drawRect(left, top, right, bottom, mPaint);
    }

    /*
     * 清空所有高亮显示的格子
     * */
    public void clearSet() {
        dateSet.clear();
        invalidate();
    }

    /*
     * 全部高亮显示的格子
     * */
    public void putAllSet() {
        dateSet.clear();

        // Adds all 16 × 12 = 192 cells.
        for (int i = 0; i < X_COUNT; i++) {
            for (int j = 0; j < Y_COUNT; j++) {
                XYLocation temp = new XYLocation(i, j);
                dateSet.add(temp);
            }
        }
        invalidate();
    }

    public static class XYLocation {

        public XYLocation(int i, int j) {
            indexX = i;
            indexY = j;
        }

        public int indexX;
        public int indexY;

        @Override
        public int hashCode() {
            // Equal indices give equal hashes, as HashSet needs. Pairs such as (0,1) and (1,0)
            // share a hash and are told apart by equals.
            return (indexX + 1) * (indexY + 1) * 1234;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (null == obj) {
                return false;
            }

            if (obj instanceof XYLocation) {
                XYLocation o = (XYLocation) obj;
                if (this.indexX == o.indexX && this.indexY == o.indexY) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public void setDateSet(Set<XYLocation> aTemp) {
        dateSet.clear();
        // Copies the given cells into this view's own set, so later changes to aTemp do not reach
        // it.
        dateSet.addAll(aTemp);
        invalidate();
    }

    public Set<XYLocation> getDateSet() {
        // Returns the live set, so a caller's edits change what is drawn at the next redraw, which
        // the caller must trigger.
        return dateSet;
    }
}
