/*
 * Grid selector that splits the area into 16 columns by 12 rows; dragging adds cells to, or
 * removes them from, a set of XYLocation entries. onDraw fills those cells in a translucent color
 * over the grid lines. onMeasure derives the cell size. Touch handling turns the start and current
 * points into a cell range with calculateByTouch and passes it to array2Set or array2Remove, and
 * the down touch picks which of the two applies. Callers load or read the selection with
 * setDateSet and getDateSet, or select or clear every cell at once.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomNewRectView extends View {
    /**
     * 允许的最大触摸误差
     */
    private static final int DELTA = 5;

    public static final int X_COUNT = 16;
    public static final int Y_COUNT = 12;

    private int mWidth, mHeight;
    private int mParentWidth, mParentHeight;
    private float intervalX, intervalY;
    private float curX, curY, preX, preY;
    private int[] indexArray;
    private boolean canDrawRect;
    private List<MyRect> list = new ArrayList<>();
    private List<String> listDate = new ArrayList<>();
    private Map<String, String> tmpMap = new HashMap<String, String>();
    /**
     * Selected cells. XYLocation equality is by column and row, so adding the same cell twice
     * keeps one entry.
     */
    private Set<XYLocation> dateSet = new HashSet<>();

    /**
     * Set on each down touch: true means the drag adds cells, false means it removes them.
     */
    public boolean isClear;

    public CustomNewRectView(Context context) {
        this(context, null);
    }

    public CustomNewRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        canDrawRect = false;
        isClear = false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mParentWidth = parent.getWidth();
            mParentHeight = parent.getHeight();
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Cell size follows the parent's size when it is known, otherwise this view's own size;
        // for example, a 1600 by 960 parent gives cells of 100 by 80 pixels.
        if (mParentWidth > 0 && mParentHeight > 0) {
            intervalX = mParentWidth / (float) X_COUNT;
            intervalY = mParentHeight / (float) Y_COUNT;
            postInvalidate();
        } else if (mWidth > 0 && mHeight > 0) {
            intervalX = mWidth / (float) X_COUNT;
            intervalY = mHeight / (float) Y_COUNT;
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = event.getX();
        curY = event.getY();


        if (action == MotionEvent.ACTION_DOWN) {
            canDrawRect = true;
            preX = curX;
            preY = curY;
            // Start and end are the same point, so the result names the single touched cell.
            int[] indexs = calculateByTouch(curX, curY, curX, curY);
            int istartX = indexs[0];
            int iendX = indexs[1];
            int istartY = indexs[2];
            int iendY = indexs[3];
            // A touch on an unselected cell makes the drag select cells; a touch on a selected
            // cell makes it deselect them.
            if (istartX == iendX && istartY == iendY) {
                if (dateSet.contains(new XYLocation(istartX, istartY))) {
                    isClear = false;
                } else {
                    isClear = true;
                }
            } else if (istartX == iendX && istartY != iendY) {
                for (int i = istartY; i <= iendY; i++) {
                    if (dateSet.contains(new XYLocation(istartX, i))) {
                        isClear = false;
                    } else {
                        isClear = true;
                    }
                }
            } else if (istartX != iendX && istartY == iendY) {
                for (int i = istartX; i <= iendX; i++) {
                    if (dateSet.contains(new XYLocation(i, istartY))) {
                        isClear = false;
                    } else {
                        isClear = true;
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Only drags down and to the right of the anchor change the set; other directions just
            // redraw.
            if (curX >= preX && curY >= preY) {
                if (isClear) {
                    array2Set(calculateByTouch(preX, preY, curX, curY));
                } else {
                    array2Remove(calculateByTouch(preX, preY, curX, curY));
                }
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            // Up to DELTA pixels of leftward or upward drift snaps back to the anchor, so a
            // near-tap still toggles its cell. For example, ending at x=97 after starting at x=100
            // counts as x=100.
            if (curX < preX) {
                if (preX - curX <= DELTA) {
                    curX = preX;
                }
            }
            if (curY < preY) {
                if (preY - curY <= DELTA) {
                    curY = preY;
                }
            }
            if (curX >= preX && curY >= preY) {
                if (isClear) {
                    array2Set(calculateByTouch(preX, preY, curX, curY));
                } else {
                    array2Remove(calculateByTouch(preX, preY, curX, curY));
                }
            }
            invalidate();
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        // The color string carries an alpha value, so filled cells stay translucent.
        p.setColor(Color.parseColor("#9571c297"));
        p.setStrokeWidth(1f);
        p.setStyle(Paint.Style.STROKE);
        // Draws X_COUNT-1 vertical and Y_COUNT-1 horizontal lines, which are the inner cell
        // borders only, then fills each selected cell.
        if (mParentWidth > 0 && mParentHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(intervalX * i, 0, intervalX * i, mParentHeight, p);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, intervalY * i, mParentWidth, intervalY * i, p);
            }
            Iterator iterator = dateSet.iterator();
            while (iterator.hasNext()) {
                XYLocation xyLocation = (XYLocation) iterator.next();
                int[] indexs = new int[]{xyLocation.indexX, xyLocation.indexY, xyLocation.indexX, xyLocation.indexY};
                // canDrawRect stays false until the first touch or a setDateSet call, so no cell
                // is filled before either of those.
                drawRectByArray(canvas, p, indexs, canDrawRect);
            }
        } else if (mWidth > 0 && mHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(intervalX * i, 0, intervalX * i, mHeight, p);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, intervalY * i, mWidth, intervalY * i, p);
            }
            Iterator iterator = dateSet.iterator();
            while (iterator.hasNext()) {
                XYLocation xyLocation = (XYLocation) iterator.next();
                int[] indexs = new int[]{xyLocation.indexX, xyLocation.indexY, xyLocation.indexX, xyLocation.indexY};
                drawRectByArray(canvas, p, indexs, canDrawRect);
            }
        }
    }

    private void drawRects(List<MyRect> list, Canvas canvas, Paint paint) {
        for (int i = 0; i < list.size(); i++) {
            MyRect rect = list.get(i);
            canvas.drawRect(rect.x0, rect.y0, rect.x1, rect.y1, paint);
        }
    }

    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    public List<MyRect> getList() {
        return list;
    }

    public void clearSet() {
        dateSet.clear();
        invalidate();
    }

    public void putAllSet() {
        dateSet.clear();
        // Adds all 16 × 12 = 192 cells.
        for (int m = 0; m < X_COUNT; m++) {
            for (int n = 0; n < Y_COUNT; n++) {
                dateSet.add(new XYLocation(m, n));
            }
        }
        invalidate();
    }

    /**
     * 根据起止触摸点获取所在格子的索引：[起点x, 终点x, 起点y, 终点y]
     */
    private int[] calculateByTouch(float prex, float prey, float curx, float cury) {
        // Each point maps to the cell whose span contains it. A coordinate outside every span, or
        // a view with no size yet, leaves that index at 0.
        int iprex = 0;
        int iprey = 0;
        int icurx = 0;
        int icury = 0;
        if (mParentWidth > 0 && mParentHeight > 0 || mWidth > 0 && mHeight > 0) {
            for (int x = 0; x < X_COUNT; x++) {
                // Columns exclude their left edge, so x=0 falls in no column and stays 0. With
                // 100-pixel cells, x=250 gives column 2 and x=200 gives column 1.
                if (prex > x * intervalX && prex <= (x + 1) * intervalX) {
                    iprex = x;
                }
                if (curx > x * intervalX && curx <= (x + 1) * intervalX) {
                    icurx = x;
                }
            }
            for (int y = 0; y < Y_COUNT; y++) {
                // Rows include both edges, so a point on a border matches two rows and the later
                // one wins; with 80-pixel rows, y=160 gives row 2.
                if (prey >= y * intervalY && prey <= (y + 1) * intervalY) {
                    iprey = y;
                }
                if (cury >= y * intervalY && cury <= (y + 1) * intervalY) {
                    icury = y;
                }
            }
        }

        // The order is start x, end x, start y, end y, which is the layout that array2Set and
        // array2Remove read.
        return new int[]{iprex, icurx, iprey, icury};
    }

    private void drawRectByArray(Canvas canvas, Paint p, int[] array, boolean canDraw) {
        if (!canDraw) {
            return;
        }
        // Here the array is ordered x, y, x, y, unlike the order calculateByTouch returns. The far
        // edge lies one cell past the end index, so cell (2,1) with 100 by 80 cells fills 200,80
        // to 300,160.
        float x0 = array[0] * intervalX;
        float y0 = array[1] * intervalY;
        float x1 = (array[2] + 1) * intervalX;
        float y1 = (array[3] + 1) * intervalY;
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(x0, y0, x1, y1, p);
    }

    private void array2List(int[] array) {
        judgeRect(array);
        for (int i = 0; i < listDate.size(); i++) {
            if (i == array[2]) {
                for (int j = array[2]; j <= array[3]; j++) {
                }
            }
        }
    }

    private int[] judgeRect(int[] array) {
        int istartX = array[0];
        int iendX = array[1];
        int istartY = array[2];
        int iendY = array[3];
        int[] realArray = new int[4];
        realArray[0] = istartX;
        realArray[1] = istartX > iendX ? istartX : iendX;
        realArray[2] = istartY;
        realArray[3] = istartY;
        return realArray;
    }

    /**
     * 类型转变int[]类型-->Set
     */
    private void array2Set(int[] array) {
        int istartX = array[0];
        int iendX = array[1];
        int istartY = array[2];
        int iendY = array[3];
        // The four branches cover a single cell, a single column, a single row and a full block.
        // Each adds every cell from start to end inclusive, and a loop whose end is below its
        // start adds nothing.
        if (istartX == iendX && istartY == iendY) {
            dateSet.add(new XYLocation(istartX, istartY));
        } else if (istartX == iendX && istartY != iendY) {
            for (int i = istartY; i <= iendY; i++) {
                dateSet.add(new XYLocation(istartX, i));
            }
        } else if (istartX != iendX && istartY == iendY) {
            for (int j = istartX; j <= iendX; j++) {
                dateSet.add(new XYLocation(j, istartY));
            }
        } else {
            for (int i = istartX; i <= iendX; i++) {
                for (int j = istartY; j <= iendY; j++) {
                    dateSet.add(new XYLocation(i, j));
                }
            }
        }
    }

    /**
     * 从Set中移除int[]范围内的格子
     */
    private void array2Remove(int[] array) {
        int istartX = array[0];
        int iendX = array[1];
        int istartY = array[2];
        int iendY = array[3];
        // Mirrors array2Set but removes the same range of cells; cells not in the set are ignored.
        if (istartX == iendX && istartY == iendY) {
            dateSet.remove(new XYLocation(istartX, istartY));
        } else if (istartX == iendX && istartY != iendY) {
            for (int i = istartY; i <= iendY; i++) {
                dateSet.remove(new XYLocation(istartX, i));
            }
        } else if (istartX != iendX && istartY == iendY) {
            for (int j = istartX; j <= iendX; j++) {
                dateSet.remove(new XYLocation(j, istartY));
            }
        } else {
            for (int i = istartX; i <= iendX; i++) {
                for (int j = istartY; j <= iendY; j++) {
                    dateSet.remove(new XYLocation(i, j));
                }
            }
        }
    }

    public void setDateSet(Set<XYLocation> set) {
        // Also turns on cell filling, so a loaded selection shows before any touch. The given
        // set's entries are copied into dateSet rather than the set itself being kept.
        canDrawRect = true;
        dateSet.clear();
        dateSet.addAll(set);
        invalidate();
    }

    public Set<XYLocation> getDateSet() {
        // Returns the live set, so changes made by the caller show on the next redraw.
        return dateSet;
    }

    public static class MyRect {
        public int x0;
        public int y0;
        public int x1;
        public int y1;
    }

    public static class XYLocation {
        public int indexX;
        public int indexY;

        public XYLocation(int x, int y) {
            indexX = x;
            indexY = y;
        }

        @Override
        public int hashCode() {
            // Equal locations give equal hashes, which HashSet needs alongside equals.
            return (indexX + 1) * (indexY + 1) * 1234;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (obj instanceof XYLocation) {
                XYLocation other = (XYLocation) obj;
                // Two locations are equal when both column and row match.
                if (this.indexX == other.indexX && this.indexY == other.indexY) {
                    return true;
                }
            }
            return false;
        }
    }

}
