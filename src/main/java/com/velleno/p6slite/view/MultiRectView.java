/*
 * Lets the user mark a polygon zone by tapping its corners. The points are kept in angle order
 * around the centre of their bounding box and drawn as a closed green outline. They are exported
 * and imported on a 0 to 10000 scale of the view's width and height, so a zone does not depend on
 * the view's pixel size. initPoints applies a stored zone once the view is laid out, and selectAll
 * replaces the points with a full rectangle.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiRectView extends View {
    private static final int LINE_WITH = 3;
    Monitor mMonitor;
    private int mEventX;
    private int mEventY;
    private List<Point> mPointList;
    private SortPointHelper mSortPointHelper;
    private Paint mLinePaint;
    /**
     * Cap on corners; taps beyond it show a toast instead of adding a point.
     */
    private int mMaxBorderCount = 8;
    private Context mContext;

    public MultiRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStrokeWidth(LINE_WITH);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mPointList = new ArrayList<>();
        mSortPointHelper = new SortPointHelper();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mEventX = (int) event.getX();
                mEventY = (int) event.getY();

                // Every accepted tap re-sorts the list, so the outline follows angle order, not
                // tap order.
                if (mPointList.size() < mMaxBorderCount) {
                    Point point = new Point(mEventX, mEventY);
                    LogUtils.e("rzk", point.toString());
                    mPointList.add(point);
                    // sort reorders the same list in place and returns it.
                    mPointList = mSortPointHelper.sort(mPointList);
                    invalidate();
                } else {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.zone_arming_point_suppor));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single point is drawn as a small circle because a path needs two points. With two
        // points, the closed path is a line drawn there and back.
        if (mPointList.size() == 1) {
            final Point point = mPointList.get(0);
            canvas.drawCircle(point.x, point.y, 1.5f, mLinePaint);
        } else if (mPointList.size() > 1) {
            drawPath(canvas);
        }
    }

    private void drawPath(Canvas canvas) {
        final Path path = new Path();
        path.moveTo(mPointList.get(0).x, mPointList.get(0).y);
        for (int i = 1; i < mPointList.size(); i++) {
            path.lineTo(mPointList.get(i).x, mPointList.get(i).y);
        }
        path.close();
        canvas.drawPath(path, mLinePaint);
    }

    public void setMaxBorderCount(int maxBorderCount) {
        mMaxBorderCount = maxBorderCount;
    }

    public void setMonitor(Monitor monitor) {
        mMonitor = monitor;
    }

    public void clear() {
        mPointList.clear();
        invalidate();
    }

    public void selectAll() {
        mPointList.clear();
        // The corners are added in clockwise screen order, so no sort is needed.
        mPointList.add(new Point(getLeft(), getTop()));
        mPointList.add(new Point(getRight(), getTop()));
        mPointList.add(new Point(getRight(), getBottom()));
        mPointList.add(new Point(getLeft(), getBottom()));
        invalidate();
    }

    public List<Point> getPoints() {
        List<Point> list = new ArrayList<>();

        sortPoints();

        // convert scales and returns the stored Point objects themselves. Afterwards mPointList
        // holds the scaled values, and the returned list shares those objects.
        for (Point point : mPointList) {
            list.add(convert(point));
        }
        return list;
    }

    //[0,10000]
    private Point convert(Point item) {
        // For example, width 800 and x 200 give 200 * 10000 / 800 = 2500; integer division
        // truncates.
        item.x = item.x * 10000 / this.getWidth();
        item.y = item.y * 10000 / this.getHeight();

        return item;
    }

    private void sortPoints() {
    }

    public void initPoints(final List<PolygonConfig.PointBean> points) {
        if (points == null) {
            return;
        }
        // Width and height are 0 before layout, so scaling waits for the first global layout.
        // Removing the listener at once makes it run a single time.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MultiRectView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mPointList.clear();
                LogUtils.e("rzk", "getWidth(): " + getWidth() + ", getHeight(): " + getHeight());
                for (PolygonConfig.PointBean pointBean : points) {
                    Point point = new Point();
                    // Inverse of convert: PosX 2500 with width 800 gives 200.
                    point.x = pointBean.PosX * getWidth() / 10000;
                    point.y = pointBean.PosY * getHeight() / 10000;

                    mPointList.add(point);
                }

                mPointList = mSortPointHelper.sort(mPointList);

                invalidate();
            }
        });
    }

    static class SortPointHelper {

        private Point mCenterPoint;


        public List<Point> sort(List<Point> pointList) {

            // With fewer than three points every order draws the same outline, so the list is
            // returned unchanged.
            if (pointList.size() < 3) {
                return pointList;
            }

            //计算中心点
            mCenterPoint = getCenterPoint(pointList);

            Collections.sort(pointList, new Comparator<Point>() {
                @Override
                public int compare(Point o1, Point o2) {
                    // Angles are cut to whole degrees, so points within the same degree compare
                    // equal and keep their order, since Collections.sort is stable.
                    return getTangle(o1, mCenterPoint) - getTangle(o2, mCenterPoint);
                }
            });

            return pointList;
        }

        /**
         * Returns the angle of o1 around o2 in degrees, in [0, 360). Screen y grows downward, so a
         * growing angle runs clockwise on screen. Relative to the centre, (10,10) gives 45,
         * (-10,10) gives -45 + 180 = 135, (-10,-10) gives 225, and (10,-10) gives -45 + 360 = 315.
         * When x is 0 no branch matches and the result is 0.
         */
        private int getTangle(Point o1, Point o2) {
            double tangle = 0;
            //1.获得以中心点为原点的，两点之间的坐标值
            int x = o1.x - o2.x;
            int y = o1.y - o2.y;

            //2.计算角度

            //3.四象限操作(影响计算)

            if (x > 0 && y >= 0) {
                // 0~90
                tangle = atan(x, y);
            } else if (x < 0 && y >= 0) {
                // 90~180
                tangle = atan(x, y) + 180;
            } else if (x < 0 && y <= 0) {
                // 180~270
                tangle = atan(x, y) + 180;
            } else if (x > 0 && y <= 0) {
                // 270~360
                tangle = atan(x, y) + 360;
            }
            //使比较更直观
            return (int) tangle;
        }

        /**
         * Turns atan(y / x) from radians into degrees in (-90, 90). Callers reach it only with x
         * nonzero, and the double cast keeps y / x from integer division.
         */
        private double atan(int x, int y) {
            //注意y/x 转为 double
            double tangle = Math.atan(((double) y) / x);
            return tangle / (2 * Math.PI) * 360;
        }

        private Point getCenterPoint(List<Point> pointList) {
            int maxX = pointList.get(0).x;
            int maxY = pointList.get(0).y;
            int minX = pointList.get(0).x;
            int minY = pointList.get(0).y;
            for (Point point : pointList) {
                maxX = Math.max(maxX, point.x);
                maxY = Math.max(maxY, point.y);
                minX = Math.min(minX, point.x);
                minY = Math.min(minY, point.y);
            }

            Point centerPoint = new Point();
            centerPoint.x = (maxX + minX) / 2;
            centerPoint.y = (maxY + minY) / 2;
            return centerPoint;
        }

    }

    static class Line {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
}
