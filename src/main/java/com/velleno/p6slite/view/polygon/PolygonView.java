/*
 * Lets the user draw and edit a polygon on the view. Each tap adds a vertex, up to MAX_POINT. A
 * press within 100 px of a vertex drags that vertex. onDraw fills and strokes the shape and draws
 * numbered handles. Vertices live in mListPoint in view pixels, but callers exchange them on a
 * 0–10000 scale per axis: initPoints scales incoming PointBean values up after layout, and
 * getAllPoint scales them back down through convert. Every draw reruns the edge-crossing test and
 * stores the outcome in isIntersect, so getAllPoint returns null while the last drawn shape
 * crosses itself.
 */
package com.velleno.p6slite.view.polygon;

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
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PolygonView extends View {

    /**
     * Vertices in drawing order, in view pixels; neighbours are joined by edges, and the last
     * vertex joins the first once there are three or more.
     */
    private List<Point> mListPoint = new ArrayList<>();
    private Paint mPointPaint, mLinePaint, mFillPaint;
    /**
     * Checked only when a tap adds a vertex; lowering it with setMaxPoint leaves existing vertices
     * in place.
     */
    private int MAX_POINT = 8;

    private Path mPath = new Path();
    /**
     * Index of the vertex nearest the last ACTION_DOWN; ACTION_MOVE moves this vertex while isMove
     * is set.
     */
    private int selectCount = 0;

    private boolean isMove = false;

    /**
     * Result of checkLine from the last drawLine; getAllPoint reads it without recomputing.
     */
    private boolean isIntersect = false;

    /**
     * Normalized points kept so that each layout pass can rebuild mListPoint from them.
     */
    private List<PolygonConfig.PointBean> mInitPoint;

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Registers the one-shot layout listener again on every layout, so the stored points are
        // mapped once more to the current size; returns at once when none were given.
        initPoints(mInitPoint);
    }

    /**
     * The point paint settings made here are replaced in each drawPoint call, and the line and
     * fill colours are set on every draw in drawLine.
     */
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

    public void setMaxPoint(int maxPoint) {
        MAX_POINT = maxPoint;
    }

    public void initPoints(final List<PolygonConfig.PointBean> points) {
        if (points == null || points.size() == 0) return;
        mInitPoint = points;
        // Waits for the next global layout so getWidth and getHeight reflect the laid-out size;
        // with a width of zero every x would come out as 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the listener runs once per initPoints call.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mListPoint.clear();

                        for (PolygonConfig.PointBean item : points) {
                            Point point = new Point();
                            // Maps 0–10000 to pixels. For example, PosX 5000 on an 800 px wide
                            // view gives 5000 * 800 / 10000 = 400.
                            point.x = item.PosX * getWidth() / 10000;
                            point.y = item.PosY * getHeight() / 10000;
                            mListPoint.add(point);
                        }

                        invalidate();
                    }
                }
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any vertex closer than this starting value becomes the candidate.
                float dis = 10000;
                float curDis = 0;

                for (int i = 0; i < mListPoint.size(); i++) {
                    Point point = mListPoint.get(i);
                    // Manhattan distance. For example, vertex (100,100) and touch (130,150) give
                    // 30 + 50 = 80, which is under the 100 limit, so a drag starts.
                    curDis = Math.abs(point.x - event.getX()) + Math.abs(point.y - event.getY());

                    if (dis > curDis) {
                        selectCount = i;
                        dis = curDis;
                    }
                }

                // A press farther away leaves isMove false, so the later ACTION_UP treats the
                // gesture as a tap that adds a vertex.
                if (dis < 100) {
                    isMove = true;
                }
                // Claiming ACTION_DOWN lets the view receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    Log.e("TAG", " select count = " + selectCount);
                    Point point = mListPoint.get(selectCount);

                    // Keeps the dragged vertex inside the view bounds on both axes.
                    float x = Math.min(event.getX(), getWidth());
                    float y = Math.min(event.getY(), getHeight());

                    y = y < 0 ? 0 : y;

                    x = x < 0 ? 0 : x;

                    point.setX(x);
                    point.setY(y);

                    invalidate();
                }
                break;
            // Falls through to ACTION_UP, so a cancelled gesture ends a drag or adds a vertex just
            // like a release.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:

                if (isMove) {
                    isMove = false;
                    invalidate();
                } else {
                    if (MAX_POINT > mListPoint.size()) {
                        // New vertices stay 20 px from the right and bottom edges, which matches
                        // the handle radius in drawPoint; a negative coordinate becomes 20.
                        float x = Math.min(event.getX(), getWidth() - 20);
                        float y = Math.min(event.getY(), getHeight() - 20);

                        y = y < 0 ? 20 : y;

                        x = x < 0 ? 20 : x;

                        Point point = new Point(x, y);
                        mListPoint.add(point);
                        invalidate();
                    } else {
                        ToastUtil.showToast(getContext(), getContext().getString(R.string.zone_arming_point_suppor));
                    }
                }
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawLine reads the first vertex, so an empty list only clears the canvas.
        if (mListPoint.size() == 0) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return;
        }

        drawLine(canvas);
    }

    public void clear() {
        mListPoint.clear();
        invalidate();
    }

    public List<Point> getAllPoint() {
        // While the shape crossed itself at the last draw, callers get null instead of points.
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
        Point point = new Point();
        // Inverse of the scaling in initPoints: x 400 on an 800 px view gives 400 * 10000 / 800 =
        // 5000.
        point.x = item.x * 10000f / getWidth();
        point.y = item.y * 10000f / getHeight();
        return point;

    }

    public void deleteLastPoint() {
        if (mListPoint.isEmpty()) {
            return;
        }
        mListPoint.remove(mListPoint.size() - 1);
        invalidate();
    }

    /**
     * Replaces all vertices with the four view corners, clockwise from the top left.
     */
    public void selectAll() {
        mListPoint.clear();

        int width = getWidth();
        int height = getHeight();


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
            Point item = mListPoint.get(i);
            mPath.lineTo(item.x, item.y);
        }

        // With two vertices the path stays a single segment, because closing it would only retrace
        // that segment.
        if (mListPoint.size() > 2) {
            mPath.close();
        }

        // Sets isIntersect as a side effect for getAllPoint, and switches the colour pair so a
        // crossing shape looks different.
        if (checkLine()) {
            isIntersect = true;
            mFillPaint.setColor(0x33ff0000);
            mLinePaint.setColor(0xffff0000);
        } else {
            isIntersect = false;
            mFillPaint.setColor(0x335f8ade);
            mLinePaint.setColor(0xff5f8ade);
        }

        // Fill first, then the outline, then the handles, so the handles sit on top.
        canvas.drawPath(mPath, mFillPaint);

        if (isMove) {

            canvas.drawPath(mPath, mLinePaint);
        } else {
            mLinePaint.setPathEffect(null);
            canvas.drawPath(mPath, mLinePaint);
        }

        for (int i = 0; i < mListPoint.size(); i++) {
            Point item = mListPoint.get(i);
            // Labels are 1-based and follow the order of mListPoint.
            drawPoint(canvas, item, i + 1);
        }

    }


    private void drawPoint(Canvas canvas, Point point, int index) {
        //画实心小圆
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point.x, point.y, 20, mPointPaint);

        //画小圆的边
        mPointPaint.setColor(0xFF5f8ade);//边颜色
        mPointPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(point.x, point.y, 20, mPointPaint);

        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextSize(25f);

        // Centres the label horizontally on the handle by half its measured width, and shifts it
        // down by 1.5 times the font's bottom extent.
        float dx = mPointPaint.measureText((index + ""))/2;
        Paint.FontMetrics fontMetrics = mPointPaint.getFontMetrics();
        float dy = fontMetrics.bottom*1.5f;

        canvas.drawText(index + "", (float) (point.getX()-dx), (float) (point.y+dy), mPointPaint);

    }


    private boolean checkLine() {

        // Three vertices or fewer form at most a triangle, which cannot cross itself.
        if (mListPoint.size() <= 3) {
            return false;
        }

        // Tests each open edge i→i+1 against every later open edge that shares no vertex with it;
        // with four vertices this is only edge 0→1 against edge 2→3.
        for (int i = 0; i < mListPoint.size() - 3; i++) {

            for (int q = i + 2; q < mListPoint.size() - 1; q++) {
                if (detectIntersect(mListPoint.get(i), mListPoint.get(i + 1)
                        , mListPoint.get(q), mListPoint.get(q + 1))) {
                    return true;
                }
            }

        }

        // Then tests the closing edge last→first against each edge that touches neither vertex 0
        // nor the last vertex; with four vertices this is only edge 1→2.
        for (int i = 1; i < mListPoint.size() - 2; i++) {
            if (detectIntersect(mListPoint.get(mListPoint.size() - 1), mListPoint.get(0)
                    , mListPoint.get(i), mListPoint.get(i + 1))) {
                return true;
            }

        }

        return false;
    }


    /**
     * 判断线段是否相交
     */
    private boolean detectIntersect(Point a1, Point a2, Point b1, Point b2) {
        // Tolerance for treating a segment as vertical or two slopes as equal.
        double aa = 1e-6;
        double x, y, k1, k2, b_1, b_2;
        // Two vertical segments are reported as not crossing, even when they overlap.
        if (Math.abs(a1.x - a2.x) < aa && Math.abs(b1.x - b2.x) < aa) {
            return false;
        }
        // One vertical segment: the crossing must lie at its x, and the other line's y at that x
        // must fall within the vertical segment.
        if (Math.abs(a1.x - a2.x) < aa) {
            x = a1.x;
            if (!between(x, b1.x, b2.x)) return false;
            k2 = (b1.y - b2.y) / (b1.x - b2.x);
            b_2 = b1.y - k2 * b1.x;
            y = k2 * x + b_2;
            if (!between(y, a1.y, a2.y)) return false;
        } else if (Math.abs(b1.x - b2.x) < aa) {
            x = b1.x;
            if (!between(x, a1.x, a2.x)) return false;
            k1 = (a1.y - a2.y) / (a1.x - a2.x);
            b_1 = a1.y - k1 * a1.x;
            y = k1 * x + b_1;
            if (!between(y, b1.y, b2.y)) return false;
        } else {
            k1 = (a1.y - a2.y) / (a1.x - a2.x);
            b_1 = a1.y - k1 * a1.x;
            k2 = (b1.y - b2.y) / (b1.x - b2.x);
            b_2 = b1.y - k2 * b1.x;
            // Parallel or collinear segments count as not crossing.
            if (Math.abs(k1 - k2) < aa) return false;
            // Where the two lines meet. For example, (0,0)-(10,10) and (0,10)-(10,0) give k1 = 1,
            // b_1 = 0, k2 = -1 and b_2 = 10, so x = 10 / 2 = 5; that lies inside both x ranges, so
            // the result is true.
            x = (b_2 - b_1) / (k1 - k2);
            if (!between(x, a1.x, a2.x)) return false;
            if (!between(x, b1.x, b2.x)) return false;
        }
        return true;
    }

    /**
     * 判断x值是否在x1和x2之间
     */
    private boolean between(double x, double x1, double x2) {
        // Each condition covers one ordering of the ends. between(5, 0, 10) has d1 = 5 and d2 =
        // -5, so the second condition matches; with the ends swapped, the first one does.
        double d1 = x - x1;
        double d2 = x - x2;
        return (d1 < 1e-8 && d2 > -1e-8) || (d2 < 1e-6 && d1 > -1e-8);
    }

}
