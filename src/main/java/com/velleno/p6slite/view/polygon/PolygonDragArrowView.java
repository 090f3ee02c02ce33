/*
 * Adds an arrow marker to the polygon drag view. After the parent draws, a short segment is drawn
 * perpendicular to the first edge at that edge's midpoint, with an arrowhead on one end.
 * drawArrowLine reads the inherited point list. It picks the arrowhead side from the vertical
 * order of the first two points and the winding of the first three, then draws by translating and
 * rotating the canvas.
 */
package com.velleno.p6slite.view.polygon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class PolygonDragArrowView extends PolygonDragView {

    /**
     * Half-length in dp of the perpendicular segment, which is drawn from -length to +length, so
     * 24dp in total.
     */
    private static final int VERTICAL_LENGTH = 12;
    private static final int ARROW_LENGTH = 6;
    /**
     * Angle in degrees between each arrowhead stroke and the segment.
     */
    private static final int ARROW_DEGREE = 45;

    private Paint mArrowPaint;
    private Context mContext;

    public PolygonDragArrowView(Context context) {
        this(context, null);
    }

    public PolygonDragArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonDragArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        mContext = context;
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        mArrowPaint = new Paint();
        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setColor(Color.parseColor("#FBEF2D"));
        mArrowPaint.setStyle(Paint.Style.FILL);
        // drawLine draws with the stroke width and round caps even though the style is FILL.
        mArrowPaint.setStrokeWidth(5);
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrowLine(canvas);
    }

    /**
     * 绘制箭头
     */
    private void drawArrowLine(Canvas canvas) {
        // Nothing is drawn until at least four points exist. The direction test reads points 0 to
        // 2.
        if (mListPoint.size() < 4) {
            return;
        }
        int line_direction = 0;
        // Direction is 1 when point 0 is at or above point 1 on screen. A non-clockwise winding
        // flips it, so a polygon traced the other way puts the head on the other end.
        if (mListPoint.get(0).y <= mListPoint.get(1).y) {
            line_direction = 1;
        }
        if (!isClockwise(mListPoint)) {
            line_direction ^= 1;
        }

        Point lineCenterPoint;//第一条线的中心点
        lineCenterPoint = getCenterPoint(mListPoint.get(0), mListPoint.get(1));

        float slop = getSlop(mListPoint.get(0), mListPoint.get(1));
        // This rotates the canvas to the angle of the line perpendicular to the first edge. For
        // example, slope 1 gives atan(-1) = -45 degrees.
        float angle = (float) Math.toDegrees(Math.atan(-1 / slop));
        // The dp lengths are converted to pixels at each draw.
        float mVerticalLength = ScreenUtils.dip2px(mContext,VERTICAL_LENGTH);
        float mArrowLength = ScreenUtils.dip2px(mContext,ARROW_LENGTH);

        //移动坐标原点
        canvas.translate(lineCenterPoint.x, lineCenterPoint.y);
        //旋转画布
        canvas.rotate(angle);
        //绘制竖线
        canvas.drawLine(-mVerticalLength, 0, mVerticalLength, 0, mArrowPaint);
        if (line_direction != 0) {
            //绘制前半段箭头
            canvas.translate(mVerticalLength, 0);
            // The head is drawn at the segment end. The canvas turns +45 degrees, draws one stroke
            // back along the segment, turns -90 degrees and draws the other stroke. The final +45
            // degrees cancels the head's net rotation.
            canvas.rotate(ARROW_DEGREE);
            canvas.drawLine(0, 0, -mArrowLength, 0, mArrowPaint);
            canvas.rotate(-90);
            canvas.drawLine(0, 0, -mArrowLength, 0, mArrowPaint);
            canvas.rotate(ARROW_DEGREE);
        } else {
            //绘制后半段箭头
            canvas.translate(-mVerticalLength, 0);
            canvas.rotate(ARROW_DEGREE);
            // Here the head sits at the negative end, so both strokes point toward +x, back along
            // the segment.
            canvas.drawLine(0, 0, mArrowLength, 0, mArrowPaint);
            canvas.rotate(-90);
            canvas.drawLine(0, 0, mArrowLength, 0, mArrowPaint);
            canvas.rotate(ARROW_DEGREE);

        }
    }

    /**
     * 获取中心点
     *
     * @param startPoint 起点
     * @param endPoint   终点
     */
    private Point getCenterPoint(Point startPoint, Point endPoint) {
        float centerX = (startPoint.x + endPoint.x) / 2;
        float centerY = (startPoint.y + endPoint.y) / 2;
        return new Point(centerX, centerY);
    }

    /**
     * 判断绘制方向
     *
     * @param points 点集合
     * @return true 顺时针 false 逆时针
     */
    private boolean isClockwise(List<Point> points) {
        Point p1 = points.get(0);
        Point p2 = points.get(1);
        Point p3 = points.get(2);
        // This is the sign of the 2D cross product of (p1 - p3) and (p2 - p3). A negative value is
        // treated as clockwise.
        return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y) < 0;
    }

    /**
     * @return 斜率
     */
    private float getSlop(Point startPoint, Point endPoint) {
        // Slope is dy/dx of the edge and is passed to atan(-1 / slope) in drawArrowLine.
        return (startPoint.y - endPoint.y) / (startPoint.x - endPoint.x);
    }

}
