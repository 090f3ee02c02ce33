/*
 * Lets the user place two draggable numbered points joined by a blue line, with a red marker
 * perpendicular to that line through its midpoint whose ends are labelled A and B and carry
 * arrowheads chosen by the TripType. onTouchEvent adds a point on each tap release until two
 * exist; after that, a press within 100 px (sum of x and y offsets) of a point drags it, and
 * onDraw repaints from mPoints after every change. Points are kept in view pixels, while
 * initPoints, resetPoint and getAllPoint exchange them on a 0..10000 scale of the view's width and
 * height. Touch handling, drawing and the public setters share mPoints, selectCount, isMove and
 * mType.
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

import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;

public class TripLineView extends View {

    private Context mContext;

    //画笔
    private Paint mRedPaint;
    /**
     * mPointPaint is fully reconfigured on every drawPoint call, so the stroke width set in init
     * is overwritten before any drawing.
     */
    private Paint mPointPaint;
    private Paint mBluePaint;
    private Paint mTextPaint;

    //拖动点
    private List<Point> mPoints;

    /**
     * Index into mPoints of the point being dragged; it is read only while isMove is true, which
     * ACTION_DOWN sets right after choosing it.
     */
    private int selectCount = 0;
    private boolean isMove = false;

    public TripLineView(Context context) {
        this(context, null);
    }

    public TripLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Lengths here are in dp and TEXT_SIZE in sp, turned into pixels through ScreenUtils where
     * used; ARROW_DEGREE is the angle in degrees of each arrowhead stroke from the marker axis.
     */
    private static final int LINE_WIDTH = 2;
    private static final int VERTICAL_LENGTH = 12;
    private static final int ARROW_LENGTH = 6;
    private static final int ARROW_DEGREE = 45;
    private static final int TEXT_SIZE = 16;
    private static final int TEXT_MARGIN = 6;

    private void init() {
        mPoints = new ArrayList<>();
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeWidth(20);

        mRedPaint = new Paint();
        mRedPaint.setAntiAlias(true);
        mRedPaint.setColor(Color.parseColor("#FA3535"));
        mRedPaint.setStyle(Paint.Style.FILL);
        mRedPaint.setStrokeCap(Paint.Cap.ROUND);

        mBluePaint = new Paint();
        mBluePaint.setAntiAlias(true);
        mBluePaint.setColor(Color.parseColor("#5F8ADE"));
        mBluePaint.setStyle(Paint.Style.FILL);
        int lineWidth = ScreenUtils.dip2px(mContext, LINE_WIDTH);
        mBluePaint.setStrokeWidth(lineWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#FA3535"));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setFakeBoldText(true);
        int textSize = ScreenUtils.sp2px(mContext, TEXT_SIZE);
        mTextPaint.setTextSize(textSize);
    }

    /**
     * Returns the internal list itself in pixel coordinates, so a caller's changes show at the
     * next redraw; getAllPoint gives the 0..10000 scale instead.
     */
    public List<Point> getPoints() {
        return this.mPoints;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only points closer than this starting value can be selected.
                float nowDistance = 10000.0f;
                int x = (int) event.getX();
                int y = (int) event.getY();
                for (int i = 0; i < mPoints.size(); i++) {
                    Point point = mPoints.get(i);
                    // Distance is the sum of the x and y gaps: a touch at (110, 200) and a point
                    // at (100, 230) give 10 + 30 = 40.
                    float distanceTemp = Math.abs(point.x - x) + Math.abs(point.y - y);
                    if (nowDistance > distanceTemp) {
                        selectCount = i;
                        nowDistance = distanceTemp;
                    }
                }

                // A drag starts only when the nearest point is under 100 by that measure, so the
                // 40 above drags and a farther touch counts as a tap.
                if (nowDistance < 100) {
                    isMove = true;
                }
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    Point point = mPoints.get(selectCount);
                    // Clamps the dragged point to 0..width and 0..height.
                    float px = Math.min(event.getX(), getWidth());
                    float py = Math.min(event.getY(), getHeight());
                    py = py < 0 ? 0 : py;
                    px = px < 0 ? 0 : px;
                    point.setX(px);
                    point.setY(py);
                    invalidate();
                }
                return true;
            // A cancelled gesture ends like a release, so a drag never outlives its gesture.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    isMove = false;
                    invalidate();
                } else if (2 > mPoints.size()) {
                    // Keeps the new point's 20 px circle off the right and bottom edges: a release
                    // at x = width + 5 becomes width - 20, and a negative coordinate becomes 20.
                    int px = (int) Math.min(event.getX(), getWidth()-20);
                    int py = (int) Math.min(event.getY(), getHeight()-20);
                    px = px < 0 ? 20 : px;
                    py = py < 0 ? 20 : py;
                    Point point = new Point(px, py);
                    mPoints.add(point);
                    invalidate();
                }
                return true;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints == null || mPoints.isEmpty()) {
            return;
        }
        //开始绘制点
        if (mPoints.size() == 2) {
            // The line goes first so the point circles cover its ends.
            drawLine(canvas);
        }
        drawPoint(canvas);
        // Drawn last because it translates and rotates the canvas without restoring it, which
        // would displace anything drawn after it in this pass.
        if (mPoints.size() == 2) {
            drawVerticalLine(canvas);
        }
    }

    /**
     * 画点
     *
     * @param canvas 画布
     */
    private void drawPoint(Canvas canvas) {
        // Pre-increment numbers the points from 1 in the order they were added.
        int i = 0;
        for (Point p : mPoints) {
            drawPoint(canvas, p, ++i);
        }
    }

    /**
     * 画点
     *
     * @param canvas 画布
     * @param p      要画的点
     * @param i      点的位置
     */
    private void drawPoint(Canvas canvas, Point p, int i) {
        // White filled disc of radius 20 px, then a blue 5 px ring on the same centre.
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(p.x, p.y, 20, mPointPaint);
        mPointPaint.setColor(0xFF5F8ADE);
        mPointPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(p.x, p.y, 20, mPointPaint);

        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextSize(25);
        // Half the label width centres the number horizontally, and a baseline 1.5 times the
        // font's bottom below the centre sits it roughly mid-circle, in the blue left on the
        // paint.
        float width = mPointPaint.measureText(i + "") / 2;
        float height = mPointPaint.getFontMetrics().bottom * 1.5f;
        canvas.drawText(i + "", p.getX() - width, p.y + height, mPointPaint);
    }

    private void drawLine(Canvas canvas) {
        Point p1 = mPoints.get(0), p2 = mPoints.get(1);
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, mBluePaint);
    }

    /**
     * Selects which marker ends get arrowheads: AB only at B, BA only at A, ABA at both.
     */
    public enum TripType {
        AB,
        BA,
        ABA,
    }

    /**
     * 画垂直线
     *
     * @param canvas
     */
    private void drawVerticalLine(Canvas canvas) {
        mRedPaint.setStrokeWidth(6);
        // True when the first point is higher on screen; the two branches below mirror each other
        // with every x sign flipped, swapping the side the A end lies on.
        boolean isOnTop = mPoints.get(0).y < mPoints.get(1).y;
        Point centerPoint = getCenterPoint(mPoints.get(0), mPoints.get(1));
        // For points (0, 0) and (100, 100) the slope is 1 and atan(-1) gives -45 degrees; after
        // rotating, the canvas x axis runs across the blue line through its midpoint.
        float rotateDegree = (float) Math.toDegrees(Math.atan(-1 / getSlop(mPoints.get(0), mPoints.get(1))));
        float lineLength = ScreenUtils.dip2px(mContext, VERTICAL_LENGTH);
        float arrowLength = ScreenUtils.dip2px(mContext, ARROW_LENGTH);
        float textMargin = ScreenUtils.dip2px(mContext, TEXT_MARGIN);
        // Each half is lineLength long, so the marker spans 2 * lineLength centred on the
        // midpoint.
        if (isOnTop) {
            canvas.translate(centerPoint.x, centerPoint.y);
            canvas.rotate(rotateDegree);
            //画垂直线
            //画垂直线-上半
            canvas.drawLine(0, 0, -lineLength, 0, mRedPaint);
            canvas.translate(-lineLength, 0);
            //画 > 数量0,1,2
            if (showArrowA(mType)) {
                // Strokes at +45 and -45 degrees from the tip form a chevron; the last rotate
                // returns to the marker axis so later translations still run along it.
                canvas.rotate(ARROW_DEGREE);
                canvas.drawLine(0, 0, arrowLength, 0, mRedPaint);
                canvas.rotate(-ARROW_DEGREE * 2);
                canvas.drawLine(0, 0, arrowLength, 0, mRedPaint);
                //回到原点
                canvas.rotate(ARROW_DEGREE);
            }
            // Steps textMargin past the tip and offsets by the text width so "A" ends just beyond
            // the marker, then steps back.
            canvas.translate(-textMargin, 0);
            canvas.drawText("A", -mTextPaint.measureText("A"), getTextBaseLine(), mTextPaint);
            canvas.translate(textMargin, 0);

            //画垂直线-下半
            canvas.translate(lineLength, 0);
            // The previous translate returned to the midpoint; this draws the other half and the
            // next translate moves to its tip.
            canvas.drawLine(0, 0, lineLength, 0, mRedPaint);
            canvas.translate(lineLength, 0);

            //画 < 数量0, 1, 2
            if (showArrowB(mType)) {
                canvas.rotate(-ARROW_DEGREE);
                canvas.drawLine(0, 0, -arrowLength, 0, mRedPaint);
                canvas.rotate(2 * ARROW_DEGREE);
                canvas.drawLine(0, 0, -arrowLength, 0, mRedPaint);
                //回到原点
                canvas.rotate(-ARROW_DEGREE);
            }
            // "B" starts textMargin past its tip, left-aligned because this end extends along +x.
            canvas.translate(textMargin, 0);
            canvas.drawText("B", 0, getTextBaseLine(), mTextPaint);
        } else {
            // Same steps with directions reversed: A lies along +x and B along -x.
            canvas.translate(centerPoint.x, centerPoint.y);
            canvas.rotate(rotateDegree);

            //画垂直线-上半
            canvas.drawLine(0, 0, lineLength, 0, mRedPaint);
            canvas.translate(lineLength, 0);

            //画 > 数量0,1,2
            if (showArrowA(mType)) {
                canvas.rotate(ARROW_DEGREE);
                canvas.drawLine(0, 0, -arrowLength, 0, mRedPaint);
                canvas.rotate(-ARROW_DEGREE * 2);
                canvas.drawLine(0, 0, -arrowLength, 0, mRedPaint);
                //回到原点
                canvas.rotate(ARROW_DEGREE);
            }
            canvas.translate(textMargin, 0);
            canvas.drawText("A", 0, getTextBaseLine(), mTextPaint);
            canvas.translate(-textMargin, 0);

            //画垂直线-下半
            canvas.translate(-lineLength, 0);
            canvas.drawLine(0, 0, -lineLength, 0, mRedPaint);
            canvas.translate(-lineLength, 0);

            //画 < 数量0, 1, 2
            if (showArrowB(mType)) {
                canvas.rotate(-ARROW_DEGREE);
                canvas.drawLine(0, 0, arrowLength, 0, mRedPaint);
                canvas.rotate(2 * ARROW_DEGREE);
                canvas.drawLine(0, 0, arrowLength, 0, mRedPaint);
                //回到原点
                canvas.rotate(-ARROW_DEGREE);
            }
            canvas.translate(-textMargin, 0);
            canvas.drawText("B", -mTextPaint.measureText("B"), getTextBaseLine(), mTextPaint);
        }
    }

    private float getTextBaseLine() {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        // Centres text vertically on the axis: with ascent -30 and descent 8, height is 38 and the
        // baseline 19 - 8 = 11, so the text spans -19 to 19.
        return height / 2 - metrics.descent;
    }

    private Point getCenterPoint(Point p1, Point p2) {
        return new Point((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f);
    }

    private float getSlop(Point p1, Point p2) {
        return (p1.y - p2.y) / (p1.x - p2.x);
    }

    private boolean showArrowA(TripType type) {
        return type == TripType.BA || type == TripType.ABA;
    }

    private boolean showArrowB(TripType type) {
        return type == TripType.AB || type == TripType.ABA;
    }

    /**
     * ABA by default, so both arrowheads show until setType changes it.
     */
    private TripType mType = TripType.ABA;

    public TripType getType() {
        return mType;
    }

    /**
     * Redraws at once so the marker follows the new type.
     */
    public void setType(TripType mType) {
        this.mType = mType;
        invalidate();
    }

    /**
     * Takes coordinates on a 0..10000 scale of width and height; a null or empty list leaves
     * current points unchanged.
     */
    public void initPoints(final List<Point> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        // Waits for the next global layout so getWidth and getHeight hold the laid-out size rather
        // than zero.
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the conversion run once, on the first layout after
                // this call.
                getViewTreeObserver().removeOnGlobalLayoutListener(this); //防止多次刷新
                mPoints.clear();
                for (Point item : points) {
                    Point point = new Point();
                    // Scales to pixels: x = 5000 on a 1080 px wide view becomes 540.
                    point.x = item.getX() * getWidth() / 10000f;
                    point.y = item.getY() * getHeight() / 10000f;
                    mPoints.add(point);
                }
                invalidate();
            }
        });

    }

    /**
     * Builds new Point objects on the 0..10000 scale, the inverse of initPoints, so editing them
     * does not move the view's points.
     */
    public List<Point> getAllPoint() {
        List<Point> allPoint = new ArrayList<>();
        for (Point mPoint:mPoints) {
            allPoint.add(convert(mPoint));
        }
        return allPoint;
    }

    /**
     * With the list empty, the next two tap releases place new points.
     */
    public void clearPoints() {
        mPoints.clear();
        invalidate();
    }

    /**
     * Pixel to 0..10000 scale: x = 540 on a 1080 px wide view gives 5000.
     */
    private Point convert(Point item) {
        Point point = new Point();
        point.x = item.x * 10000f / getWidth();
        point.y = item.y * 10000f / getHeight();
        return point;
    }

    /**
     * Same conversion as initPoints but immediate, using the current size, so it belongs after
     * layout; an empty list clears all points.
     */
    public void resetPoint(final List<Point> points) {
        mPoints.clear();
        for (Point item : points) {
            Point point = new Point();
            point.x = item.getX() * getWidth() / 10000f;
            point.y = item.getY() * getHeight() / 10000f;
            mPoints.add(point);
        }
        invalidate();
    }
}
