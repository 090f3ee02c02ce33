/*
 * An editable polygon overlay: the user adds vertices by tapping, moves single vertices or drags
 * the whole shape, and the view draws the outline, a translucent fill and numbered handles,
 * switching to red when edges cross. Vertices are kept in pixel coordinates in mListPoint.
 * initPoints and updatePoints convert them from a 0–10000 scale per axis, and getAllPoint converts
 * them back. On a down event, onTouchEvent decides whether the gesture moves a vertex, drags the
 * polygon or adds a point, and it follows only the one pointer that started it. onDraw rebuilds
 * the shape from the list and records the crossing state that getAllPoint reads.
 */
package com.velleno.p6slite.view.polygon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PolygonDragView extends View {
    /**
     * Vertices in view pixels, in drawing order; every edit and every redraw works on this list
     * directly.
     */
    protected List<Point> mListPoint = new ArrayList<>();
    protected Paint mPointPaint;
    protected Paint mLinePaint;
    protected Paint mFillPaint;
    /**
     * Cap checked before any point is added; default 8. Lowering it with setMaxPoint does not trim
     * points already present.
     */
    protected int MAX_POINT = 8;
    protected Path mPath = new Path();
    /**
     * Index into mListPoint of the vertex that follows the finger while isMove is true.
     */
    protected int selectCount = 0;
    /**
     * isMove (one vertex follows the finger) and isDrag (the whole polygon follows) are set only
     * on a down and cleared on up or cancel; a down sets at most one of them.
     */
    protected boolean isMove = false;
    protected boolean isDrag = false;
    /**
     * Set on each draw by checkLine, so getAllPoint sees the shape as last drawn, not edits made
     * since.
     */
    protected boolean isIntersect = false;
    /**
     * Normalized points last passed to initPoints; onLayout re-applies them after every layout
     * pass.
     */
    protected List<PolygonConfig.PointBean> mInitPoint;
    protected String viewTag = "PolygonDragView";
    /**
     * Previous finger position, used to turn drag moves into deltas.
     */
    private float lastX, lastY;
    private boolean isMultiAreaMode = false;
    private boolean mAddPointOnSingleTapConfirmed;
    private GestureDetector mTapDetector;
    /**
     * Tap position held until the tap detector confirms a single tap, so a double tap adds
     * nothing.
     */
    private boolean mPendingAddPoint;
    private float mPendingAddX;
    private float mPendingAddY;
    /**
     * Pointer that started the current gesture; moves and ups from other pointers are ignored.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean mTouchEnabled = true;

    public PolygonDragView(Context context) {
        this(context, null);
    }

    public PolygonDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass re-registers the one-shot listener in initPoints, so mListPoint is
        // rebuilt from mInitPoint at the new size; it returns at once while mInitPoint is null.
        initPoints(mInitPoint);
    }

    protected void initPaint() {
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

    /**
     * Conversion waits for the next global layout because getWidth and getHeight are zero before
     * layout. For example, PosX 5000 on an 800-pixel-wide view gives x 400. Null or empty input
     * leaves both the points and the stored beans untouched.
     */
    public void initPoints(final List<PolygonConfig.PointBean> points) {
        if (points == null || points.size() == 0) {
            return;
        }

        mInitPoint = points;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once per registration, not on every later
                // layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mListPoint.clear();
                for (PolygonConfig.PointBean pointBean : points) {
                    Point point = new Point();
                    point.setX(pointBean.PosX * getWidth() / 10000);
                    point.setY(pointBean.PosY * getHeight() / 10000);
                    mListPoint.add(point);
                }
                invalidate();
            }
        });
    }

    /**
     * Uses the same scaling as initPoints but applies it at once with the current size.
     * postInvalidate lets it be called off the UI thread. It leaves mInitPoint unchanged, so the
     * next layout rebuilds from the beans given to initPoints.
     */
    public void updatePoints(final List<PolygonConfig.PointBean> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        // A list whose points are all at or below zero on both axes counts as empty and is
        // ignored.
        if (isNoPoint(points)) {
            return;
        }
        mListPoint.clear();
        for (PolygonConfig.PointBean pointBean : points) {
            Point point = new Point();
            point.setX(pointBean.PosX * getWidth() / 10000);
            point.setY(pointBean.PosY * getHeight() / 10000);
            mListPoint.add(point);
        }

        postInvalidate();
    }

    /**
     * Returns false as soon as one point has a positive coordinate; returns true for an empty
     * list.
     */
    public boolean isNoPoint(List<PolygonConfig.PointBean> points) {
        for (PolygonConfig.PointBean pointBean : points) {
            if (pointBean.PosX > 0 || pointBean.PosY > 0) {
                return false;
            }
        }
        return true;
    }

    public void setViewTag(String tag) {
        this.viewTag = tag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        LogUtils.e("PolygonDragView", viewTag + " dispatchTouchEvent: " + ev.getAction() + " handled: " + handled);
        return handled;
    }

    /**
     * Uses the same hit rule as a down in onTouchEvent: the touch is within 60 pixels of any
     * vertex, or it is inside the polygon.
     */
    public boolean isTouchOnElement(float x, float y) {
        for (Point point : mListPoint) {
            float distance = (float) Math.sqrt(Math.pow(point.x - x, 2) + Math.pow(point.y - y, 2));
            if (distance < 60) {
                return true;
            }
        }
        return isPointInRect((int)x, (int)y);
    }

    public void setMultiAreaMode(boolean isMultiAreaMode) {
        this.isMultiAreaMode = isMultiAreaMode;
    }

    /**
     * With this on, a plain tap becomes a pending point that is added only once the
     * GestureDetector confirms a single tap.
     */
    public void setAddPointOnSingleTapConfirmed(boolean enable) {
        this.mAddPointOnSingleTapConfirmed = enable;
        if (enable) {
            ensureTapDetector();
        }
    }

    /**
     * Disabling clears any gesture in progress, so a later event cannot resume a half-finished
     * move or drag.
     */
    public void setTouchEnabled(boolean enabled) {
        this.mTouchEnabled = enabled;
        if (!enabled) {
            mPendingAddPoint = false;
            mActivePointerId = MotionEvent.INVALID_POINTER_ID;
            isMove = false;
            isDrag = false;
        }
    }

    private void ensureTapDetector() {
        if (mTapDetector != null) {
            return;
        }
        // onSingleTapConfirmed fires only after the double-tap timeout has passed, and it acts
        // only on a pending tap.
        mTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!mAddPointOnSingleTapConfirmed || !mPendingAddPoint) {
                    return false;
                }
                mPendingAddPoint = false;
                addPointInternal(mPendingAddX, mPendingAddY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mPendingAddPoint = false;
                // Don't add a point on double tap; consume the event.
                return true;
            }
        });
        // Long-press detection is turned off so a slow tap is not taken as a long press and can
        // still confirm as a single tap.
        mTapDetector.setIsLongpressEnabled(false);
    }

    /**
     * Shows a toast and adds nothing once MAX_POINT is reached. Clamps to 20 pixels inside each
     * edge, the handle radius used in drawPoint, so a new handle is fully visible: on an 800-pixel
     * view, x 5 becomes 20 and x 795 becomes 780.
     */
    private void addPointInternal(float x, float y) {
        if (mListPoint.size() >= MAX_POINT) {
            ToastUtil.showToast(getContext(), String.format(getContext().getString(R.string.zone_arming_point_support), Integer.valueOf(MAX_POINT)));
            return;
        }
        x = Math.max(20, Math.min(x, getWidth() - 20));
        y = Math.max(20, Math.min(y, getHeight() - 20));
        mListPoint.add(new Point(x, y));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            mPendingAddPoint = false;
            return false;
        }

        boolean isOpera = false;
        boolean isTouchOn = false;
        // Assumes the parent is a ViewGroup; it is told not to intercept while a move or drag
        // runs, so it cannot take the gesture.
        ViewGroup mViewGroup = (ViewGroup) this.getParent();
        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();

        // Events with more than one pointer down are kept from the tap detector.
        if (mAddPointOnSingleTapConfirmed && mTapDetector != null && event.getPointerCount() == 1) {
            mTapDetector.onTouchEvent(event);
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Only the pointer that claimed the gesture matters; findPointerIndex returns -1
                // once that pointer is no longer in the event.
                if (mActivePointerId == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                int moveIndex = event.findPointerIndex(mActivePointerId);
                if (moveIndex == -1) {
                    break;
                }
                float x = event.getX(moveIndex);
                float y = event.getY(moveIndex);
                if (isMove || isDrag) {
                    isOpera = true;
                    mViewGroup.requestDisallowInterceptTouchEvent(true);
                    if (isMove) {
                        Point movePoint = mListPoint.get(selectCount);
                        // A moved vertex may reach the very edge, from 0 to width or height,
                        // unlike new points, which stay 20 pixels in.
                        x = Math.max(0, Math.min(x, getWidth()));
                        y = Math.max(0, Math.min(y, getHeight()));
                        movePoint.setX(x);
                        movePoint.setY(y);
                        invalidate();
                    } else if (isDrag) {
                        // The delta is shrunk so the polygon's bounding box stays inside the view:
                        // with minX 10 and dx -25, dx becomes -10 and the leftmost vertex stops at
                        // 0.
                        float dx = x - lastX;
                        float dy = y - lastY;
                        float minX = getWidth();
                        float minY = getHeight();
                        float maxX = 0;
                        float maxY = 0;
                        for (Point point : mListPoint) {
                            minX = Math.min(point.x, minX);
                            minY = Math.min(point.y, minY);
                            maxX = Math.max(point.x, maxX);
                            maxY = Math.max(point.y, maxY);
                        }
                        if (minX + dx < 0) dx = -minX;
                        if (minY + dy < 0) dy = -minY;
                        if (maxX + dx > getWidth()) dx = getWidth() - maxX;
                        if (maxY + dy > getHeight()) dy = getHeight() - maxY;
                        for (Point point : mListPoint) {
                            point.x += dx;
                            point.y += dy;
                        }
                        // Takes the raw finger position even when the delta was clamped, so the
                        // clamped part is dropped rather than carried to the next move.
                        lastX = x;
                        lastY = y;
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                float x = event.getX(actionIndex);
                float y = event.getY(actionIndex);
                // A second finger landing during a move or drag is ignored.
                if (isMove || isDrag) {
                    break;
                }
                lastX = x;
                lastY = y;
                // Finds the nearest vertex; a hit needs it within 60 pixels, so overlapping
                // handles go to the closest one.
                float minDistance = Float.MAX_VALUE;
                int minIndex = -1;
                for (int i = 0; i < mListPoint.size(); i++) {
                    Point point = mListPoint.get(i);
                    float distance = (float) Math.sqrt(Math.pow(point.x - x, 2) + Math.pow(point.y - y, 2));
                    if (distance < minDistance) {
                        minDistance = distance;
                        minIndex = i;
                    }
                }

                if (minDistance < 60) {
                    selectCount = minIndex;
                    isMove = true;
                    isTouchOn = true;
                    isOpera = true;
                    mActivePointerId = event.getPointerId(actionIndex);
                    mPendingAddPoint = false;
                    // Raises this view above its siblings so the grabbed shape draws on top.
                    bringToFront();
                } else {
                    // A down away from every handle but inside the polygon, by the even-odd test,
                    // drags the whole shape.
                    if (isPointInRect((int)x, (int)y)) {
                        isDrag = true;
                        isMove = false;
                        isTouchOn = true;
                        isOpera = true;
                        mActivePointerId = event.getPointerId(actionIndex);
                        mPendingAddPoint = false;
                        bringToFront();
                    }
                }

                // Otherwise, a first-finger down claims the gesture for adding a point, but only
                // outside multi-area mode and below the cap. In every other case isOpera stays
                // false, the down is not consumed, and this view gets no further events of that
                // gesture.
                if (!isTouchOn && action == MotionEvent.ACTION_DOWN && !isMultiAreaMode && mListPoint.size() < MAX_POINT) {
                    isTouchOn = true;
                    isOpera = true;
                    mActivePointerId = event.getPointerId(actionIndex);
                    if (mAddPointOnSingleTapConfirmed) {
                        mPendingAddPoint = true;
                        mPendingAddX = x;
                        mPendingAddY = y;
                    }
                }

                LogUtils.e("PolygonDragView", viewTag + " ACTION_DOWN/POINTER_DOWN handled:" + isTouchOn + " pointerId:" + mActivePointerId);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ups and cancels from any other pointer are ignored, so lifting a second finger
                // does not end a move.
                if (event.getPointerId(actionIndex) != mActivePointerId) {
                    break;
                }
                if (action == MotionEvent.ACTION_CANCEL) {
                    mPendingAddPoint = false;
                }
                float x = event.getX(actionIndex);
                float y = event.getY(actionIndex);
                mViewGroup.requestDisallowInterceptTouchEvent(false);
                if (isMove) {
                    isMove = false;
                    isOpera = true;
                } else if (isDrag) {
                    isDrag = false;
                    isOpera = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    if (mAddPointOnSingleTapConfirmed) {
                        if (!isMultiAreaMode && mListPoint.size() < MAX_POINT) {
                            mPendingAddPoint = true;
                            mPendingAddX = x;
                            mPendingAddY = y;
                        } else if (!isMultiAreaMode && mListPoint.size() >= MAX_POINT) {
                            ToastUtil.showToast(getContext(), String.format(getContext().getString(R.string.zone_arming_point_support), Integer.valueOf(MAX_POINT)));
                        }
                    } else {
                        addPointInternal(x, y);
                    }
                    isOpera = true;
                }
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }

        // True tells the framework the event was used; false on a down passes the gesture on to
        // views beneath.
        LogUtils.e("PolygonDragView", viewTag + " onTouchEvent action: " + action + " return: " + isOpera);
        return isOpera;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no points, the canvas is cleared to fully transparent and nothing else is drawn.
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

    /**
     * Returns null while the last drawn shape had crossing edges. Otherwise it returns new copies
     * of the vertices, scaled back to 0–10000 per axis: x 400 on an 800-pixel view gives 5000.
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
        Point point = new Point();
        point.setX(item.getX() * 10000 / getWidth());
        point.setY(item.getY() * 10000 / getHeight());
        return point;
    }

    /**
     * Expects at least one point; on an empty list remove(-1) throws IndexOutOfBoundsException.
     */
    public void deleteLastPoint() {
        mListPoint.remove(mListPoint.size() - 1);
        invalidate();
    }

    /**
     * Replaces any shape with a rectangle covering the whole view, its corners in order top-left,
     * top-right, bottom-right, bottom-left.
     */
    public void selectAll() {
        mListPoint.clear();
        float width = getWidth();
        float height = getHeight();
        mListPoint.add(new Point(0, 0));
        mListPoint.add(new Point(width, 0));
        mListPoint.add(new Point(width, height));
        mListPoint.add(new Point(0, height));
        invalidate();
    }

    /**
     * Builds one path through the points in order and closes it only for three or more, so one or
     * two points draw as a lone handle or an open segment.
     */
    private void drawLine(Canvas canvas) {
        mPath.reset();
        Point first = mListPoint.get(0);
        mPath.moveTo(first.x, first.y);
        for (int i = 1; i < mListPoint.size(); i++) {
            Point point = mListPoint.get(i);
            mPath.lineTo(point.x, point.y);
        }

        if (mListPoint.size() > 2) {
            mPath.close();
        }

        // Colors follow the crossing check; isIntersect is recorded here for getAllPoint.
        if (checkLine()) {
            isIntersect = true;
            mFillPaint.setColor(0x33FF0000);
            mLinePaint.setColor(Color.RED);
        } else {
            isIntersect = false;
            mFillPaint.setColor(0x335F8ADE);
            mLinePaint.setColor(0xFF5F8ADE);
        }
        canvas.drawPath(mPath, mFillPaint);
        if (isMove) {
            canvas.drawPath(mPath, mLinePaint);
        } else {
            mLinePaint.setPathEffect(null);
            canvas.drawPath(mPath, mLinePaint);
        }

        // Handles are drawn last so they sit over the fill and edges, labeled from 1.
        for (int i = 0; i < mListPoint.size(); i++) {
            Point point = mListPoint.get(i);
            drawPoint(canvas, point, i + 1);
        }
    }

    private void drawPoint(Canvas canvas, Point point, int i) {
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point.x, point.y, 20, mPointPaint);

        mPointPaint.setColor(0xFF5F8ADE);
        mPointPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(point.x, point.y, 20, mPointPaint);

        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextSize(25);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = mPointPaint.getFontMetrics();
        // Offset from the text's vertical center to its baseline, so the label centers on the
        // point: with top -24 and bottom 6 it is 15 - 6 = 9, putting the baseline 9 pixels below.
        float baseLineY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float centerY = point.getY() + baseLineY;
        canvas.drawText(i + "", point.getX(), centerY, mPointPaint);
    }

    /**
     * Tests pairs of non-adjacent edges of the closed polygon; three or fewer points cannot cross.
     * The first loop pairs each edge i→i+1 with later edges k→k+1 where k ≥ i+2. The second loop
     * pairs the closing edge, last→first, with edges 1→2 up to the edge that ends just before the
     * last vertex. For four points this checks P0P1 against P2P3 and P3P0 against P1P2.
     */
    private boolean checkLine() {
        if (mListPoint.size() <= 3) {
            return false;
        }

        for (int i = 0; i < mListPoint.size() - 3; i++) {
            for (int k = i + 2; k < mListPoint.size() - 1; k++) {
                if (detectIntersect(mListPoint.get(i), mListPoint.get(i + 1), mListPoint.get(k), mListPoint.get(k + 1))) {
                    return true;
                }
            }
        }

        for (int i = 1; i < mListPoint.size() - 2; i++) {
            if (detectIntersect(mListPoint.get(mListPoint.size() - 1), mListPoint.get(0), mListPoint.get(i), mListPoint.get(i + 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works from the slopes of the two infinite lines, then checks that their crossing lies within
     * both segments. Two vertical segments, or two parallel ones, count as not crossing even when
     * they overlap. Example: a(0,0) b(10,10) and c(0,10) d(10,0) have slopes 1 and -1 and cross at
     * x 5, inside both ranges, so the result is true.
     */
    private boolean detectIntersect(Point a, Point b, Point c, Point d) {
        double fAB, fCD;
        if (Math.abs(a.x - b.x) < 0.000001 && Math.abs(c.x - d.x) < 0.000001) {
            return false;
        }
        // When AB is vertical, CD's line is evaluated at x = a.x; the result must fall within AB's
        // y span, and a.x within CD's x span.
        if (Math.abs(a.x - b.x) < 0.000001) {
            fCD = (d.y - c.y) / (d.x - c.x);
            fAB = a.x;
            double fTemp = fCD * (fAB - c.x) + c.y;
            return between(fTemp, a.y, b.y) && between(a.x, c.x, d.x);
        }
        if (Math.abs(c.x - d.x) < 0.000001) {
            fAB = (b.y - a.y) / (b.x - a.x);
            double fTemp = fAB * ((double) c.x - b.x) + b.y;
            fCD = c.x;
            return between(fTemp, c.y, d.y) && between(fCD, a.x, b.x);
        }

        fAB = (b.y - a.y) / (b.x - a.x);
        fCD = (d.y - c.y) / (d.x - c.x);

        if (Math.abs(fAB - fCD) < 0.000001) {
            return false;
        }

        // Solves fAB·(x − a.x) + a.y = fCD·(x − c.x) + c.y for x.
        double fTemp = (c.y - a.y - (fCD * c.x - fAB * a.x)) / (fAB - fCD);
        double fX = fTemp;

        return between(fX, a.x, b.x) && between(fX, c.x, d.x);
    }

    /**
     * Even-odd ray test: counts edges crossed by a horizontal ray going right from (x, y); an odd
     * count means inside. The half-open y condition counts a vertex shared by two edges once and
     * skips horizontal edges, which also keeps the division from dividing by zero. For the square
     * (0,0) (100,0) (100,100) (0,100) and the point (50,50), only the right edge crosses, so the
     * count is 1 and the point is inside.
     */
    public boolean isPointInRect(int x, int y) {
        if (mListPoint.size() < 3) {
            return false;
        }
        int nCross = 0;
        for (int i = 0; i < mListPoint.size(); i++) {
            Point p1 = mListPoint.get(i);
            Point p2 = mListPoint.get((i + 1) % mListPoint.size());

            if (p1.y <= y && y < p2.y || p2.y <= y && y < p1.y) {
                if (x < (p2.x - p1.x) * (y - p1.y) / (p2.y - p1.y) + p1.x) {
                    nCross += 1;
                }
            }
        }

        return nCross % 2 != 0;
    }

    /**
     * Cross product of p1→p2 with p1→(x, y): its sign tells which side of the line the point is
     * on, zero when collinear; the result is truncated to int.
     */
    private int pointToLine(Point p1, Point p2, int x, int y) {
        return (int) ((p2.x - p1.x) * (y - p1.y) - (p2.y - p1.y) * (x - p1.x));
    }

    /**
     * True when no value is negative; true for an empty list.
     */
    private boolean isAllOverZero(List<Integer> list) {
        for (Integer s : list) {
            if (s < 0) return false;
        }
        return true;
    }

    /**
     * True when no value is positive; true for an empty list.
     */
    private boolean isAllBelowZero(List<Integer> list) {
        for (Integer s : list) {
            if (s > 0) return false;
        }
        return true;
    }

    /**
     * True when fTemp lies between fA and fB in either order, with a small tolerance so that
     * endpoints count.
     */
    private boolean between(double fTemp, double fA, double fB) {
        return fTemp - fA < 0.00000001 && fTemp - fB > -0.00000001
                || fTemp - fB < 0.000001 && fTemp - fA > -0.00000001;
    }
}
