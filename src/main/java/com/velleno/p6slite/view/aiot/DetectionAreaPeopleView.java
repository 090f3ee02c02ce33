/*
 * Lets the user build and edit a polygon of up to MAX_POINT corners over the view. A tap adds a
 * corner, a press near a corner drags it, and the shape is filled blue, or red when its edges
 * cross. Corners are held in view pixels in mListPoint. initPoints and getAllPoint convert to and
 * from a 0 to 10000 scale, while the region overload of initPoints uses fixed divisors. drawLine
 * records whether the shape crosses itself, and getAllPoint relies on that flag from the last
 * draw.
 */
package com.velleno.p6slite.view.aiot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;

public class DetectionAreaPeopleView extends View {

    private Paint mPointPaint;
    private Paint mLinePaint;
    private Paint mFillPaint;
    private List<Point> mListPoint = new ArrayList<>();
    /**
     * Scratch list for checkIsAreaMove, holding the corners plus the touch point.
     */
    private ArrayList mTempList = new ArrayList();
    /**
     * The last points passed to initPoints, kept so that each layout rescales them to the new
     * size.
     */
    private List<PolygonConfig.PointBean> mInitPoint;
    private int MAX_POINT = 4;
    private Path mPath = new Path();
    /**
     * Index of the corner nearest the last press; ACTION_MOVE drags this corner.
     */
    private int selectCount = 0;
    private boolean isMove = false;
    private boolean isIntersect = false;
    private boolean isAreaMove;

    public DetectionAreaPeopleView(Context context) {
        this(context, null);
    }

    public DetectionAreaPeopleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectionAreaPeopleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // While mInitPoint is null this returns at once. Otherwise it registers another one-shot
        // listener that rebuilds the corners after this layout.
        initPoints(mInitPoint);
    }

    private void initPaint() {
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeWidth(10);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(5);

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setStrokeWidth(5);
    }

    public void setMaxPoint(int MAX_POINT) {
        this.MAX_POINT = MAX_POINT;
    }


    public void initPoints(PEOPLE.Region region) {
        if (region == null) {
            return;
        }
        // Each coordinate string is parsed as an int, divided by the fixed divisor shown and
        // multiplied by the view size; parseInt throws NumberFormatException on non-numeric text.
        // The corners are appended to any existing points, in the order top-left, bottom-left,
        // top-right, bottom-right.
        int left = (int) (Integer.parseInt(region.TopLeftX) / 703f * getWidth());
        int top = (int) (Integer.parseInt(region.TopLeftY) / 575f * getHeight());
        int right = (int) (Integer.parseInt(region.BottomRightX) / 703f * getWidth());
        int bottom = (int) (Integer.parseInt(region.BottomRightY) / 575f * getHeight());
        mListPoint.add(new Point(left, top));
        mListPoint.add(new Point(left, bottom));
        mListPoint.add(new Point(right, top));
        mListPoint.add(new Point(right, bottom));
    }

    public void initPoints(final List<PolygonConfig.PointBean> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        mInitPoint = points;
        ViewTreeObserver observer = getViewTreeObserver();
        // The view size is only known after layout, so the conversion waits for the next global
        // layout. The listener removes itself so that it runs only once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mListPoint.clear();
                for (PolygonConfig.PointBean item : points) {
                    Point point = new Point();
                    // 坐标以 10000 为满量程
                    point.x = item.PosX * getWidth() / 10000;
                    point.y = item.PosY * getHeight() / 10000;
                    mListPoint.add(point);
                }
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the corner with the smallest Manhattan distance to the press. If no corner
                // is under 10000 away, selectCount keeps its previous value.
                float min = 10000;
                for (int i = 0; i < mListPoint.size(); i++) {
                    Point point = mListPoint.get(i);
                    float val = Math.abs(point.x - e.getX()) + Math.abs(point.y - e.getY());
                    if (min > val) {
                        min = val;
                        selectCount = i;
                    }
                }
                // Only a press within 100 pixels (Manhattan distance) of a corner starts a drag.
                // Otherwise the release tries to add a corner.
                if (min < 100) {
                    isMove = true;
                }
                isAreaMove = checkIsAreaMove(e);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    isMove = false;
                    invalidate();
                } else if (MAX_POINT > mListPoint.size()) {
                    float x = Math.min(e.getX(), getWidth() - 20);
                    float y = Math.min(e.getY(), getHeight() - 20);
                    x = x < 0 ? 20 : x;
                    y = y < 0 ? 20 : y;
                    Point point = new Point(x, y);
                    mListPoint.add(point);
                    invalidate();
                } else {
                    // Once the limit is reached, a release that is not a drag only shows a
                    // message.
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.zone_arming_point_suppor));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    Log.e("TAG", " select count = " + selectCount);
                    Point point = mListPoint.get(selectCount);
                    // Dragged corners are clamped to the view, from 0 to the width and from 0 to
                    // the height.
                    float x = Math.min(e.getX(), getWidth());
                    float y = Math.min(e.getY(), getHeight());
                    x = x < 0 ? 0 : x;
                    y = y < 0 ? 0 : y;
                    point.setX(x);
                    point.setY(y);
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Tests whether adding the press point after the fourth corner makes the five-point outline
     * cross itself. Any other corner count gives false.
     */
    private boolean checkIsAreaMove(MotionEvent e) {
        if (mListPoint.size() != 4) {
            return false;
        }
        Point point = new Point(e.getX(), e.getY());
        mTempList.clear();
        mTempList.addAll(mListPoint);
        mTempList.add(point);
        return checkLine(mTempList);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mListPoint.size() == 0) {
            // With no corners the canvas is cleared to transparent, because drawLine needs a first
            // point.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        } else {
            drawLine(canvas);
        }
    }

    public void clear() {
        mListPoint.clear();
        invalidate();
    }


    /**
     * Returns null when the last draw found crossing edges; otherwise returns the corners on the 0
     * to 10000 scale.
     */
    public List<Point> getAllPoint() {
        if (isIntersect) {
            return null;
        }
        List<Point> list = new ArrayList<>();
        for (Point item : mListPoint) {
            list.add(convert(item));
        }
        return list;
    }

    private Point convert(Point item) {
        // Rewrites the fields of the given point itself rather than a copy, so after getAllPoint
        // the view's corners also hold the scaled values. Example: x 400 on an 800-wide view
        // becomes 5000.
        item.x = item.x * 10000.0F / getWidth();
        item.y = item.y * 10000.0F / getHeight();
        return item;
    }

    public void deleteLastPoint() {
        // With no corners, remove(-1) throws IndexOutOfBoundsException.
        mListPoint.remove(mListPoint.size() - 1);
        invalidate();
    }

    public void selectAll() {
        mListPoint.clear();
        final int width = getWidth();
        final int height = getHeight();
        mListPoint.add(new Point(0, 0));
        mListPoint.add(new Point(width, 0));
        mListPoint.add(new Point(width, height));
        mListPoint.add(new Point(0, height));
        invalidate();
    }

    private void drawLine(Canvas canvas) {
        mPath.reset();
        Point point = mListPoint.get(0);
        mPath.moveTo(point.x, point.y);
        for (int i = 1; i < mListPoint.size(); i++) {
            point = mListPoint.get(i);
            mPath.lineTo(point.x, point.y);
        }
        // The path is closed only with three or more corners; one or two corners stay an open
        // point or segment.
        if (mListPoint.size() > 2) {
            mPath.close();
        }

        // Red tint when edges cross, blue otherwise; only the fill paint draws the path.
        if (checkLine(mListPoint)) {
            isIntersect = true;
            mFillPaint.setColor(0x33FF0000);
            mLinePaint.setColor(0xFFFF0000);
        } else {
            isIntersect = false;
            mFillPaint.setColor(0x335F8ADE);
            mLinePaint.setColor(0xFF5F8ADE);
        }
        canvas.drawPath(mPath, mFillPaint);

        int position = 0;
        for (Point item : mListPoint) {
            position++;
            drawPoint(canvas, item, position);
        }
    }

    private void drawPoint(Canvas canvas, Point point, int position) {
        mPointPaint.setColor(0xFF5F8ADE);
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point.x, point.y, 10, mPointPaint);
    }

    private boolean checkLine(List<Point> pointList) {
        if (pointList.size() <= 3) {
            return false;
        }

        int count = 0;
        // Treats the list as a closed outline. Each edge i to i+1 is tested against the later
        // edges that share no corner with it, stopping at the first hit for that i. Example with
        // four corners: edge 0-1 is tested against edge 2-3.
        for (int i = 0; i < pointList.size() - 3; i++) {
            for (int j = i + 2; j < pointList.size() - 1; j++) {
                if (detectIntersect(pointList.get(i), pointList.get(i + 1), pointList.get(j), pointList.get(j + 1))) {
                    count++;
                    break;
                }
            }
        }


        // The closing edge, from the last corner back to the first, is tested against edge 1-2 and
        // the edges after it, up to the edge before the last corner. With four corners this is
        // edge 3-0 against edge 1-2.
        for (int i = 1; i < pointList.size() - 2; i++) {
            if (detectIntersect(pointList.get(pointList.size() - 1), pointList.get(0), pointList.get(i), pointList.get(i + 1))) {
                count++;
                break;
            }
        }
        return count != 0;
    }


    /**
     * 判断两条线段是否相交
     *
     * @return 是否相交
     */
    private boolean detectIntersect(Point p1, Point p2, Point p3, Point p4) {
        // Two vertical segments count as not crossing, even when they overlap.
        if ((Math.abs(p1.x - p2.x) < (1e-6)) && (Math.abs(p3.x - p4.x) < (1e-6))) {
            return false;
        }
        // When one segment is vertical, its x is put into the other segment's line equation. A
        // crossing is reported when that x lies within the other segment's x-span and the
        // resulting y lies within the vertical segment's y-span.
        if (Math.abs(p1.x - p2.x) < (1e-6)) {
            double x = p1.x;
            double k2 = (p4.y - p3.y) / (p4.x - p3.x);
            double b2 = p3.y - k2 * p3.x;
            double y = k2 * x + b2;
            if (between(x, p3.x, p4.x) && between(y, p1.y, p2.y)) {
                return true;
            }
            return false;
        }

        if (Math.abs(p3.x - p4.x) < (1e-6)) {
            double x = p3.x;
            double k1 = (p2.y - p1.y) / (p2.x - p1.x);
            double b1 = p2.y - k1 * p2.x;
            double y = k1 * x + b1;
            if (between(x, p1.x, p2.x) && between(y, p3.y, p4.y)) {
                return true;
            }
            return false;
        }
        double k1 = (p2.y - p1.y) / (p2.x - p1.x);
        double k2 = (p4.y - p3.y) / (p4.x - p3.x);
        double b1 = p1.y - k1 * p1.x;
        double b2 = p3.y - k2 * p3.x;
        if (Math.abs(k1 - k2) < (1e-6)) {
            // 平行或重合
            return false;
        } else {
            // A crossing is reported when the x of the intersection of the two lines lies within
            // both segments' x-spans.
            double x = (b2 - b1) / (k1 - k2);
            double y = k1 * x + b1;
            if (between(x, p1.x, p2.x) && between(x, p3.x, p4.x)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean between(double x, double a, double b) {
        // True when x lies between a and b in either order; the small tolerances let endpoints
        // count as inside.
        return ((x - a) < (1e-8) && (x - b) > -(1e-8)) || ((x - b) < (1e-6) && (x - a) > -(1e-8));
    }
}
