/*
 * Draws an animated striped bar. A rounded blue track is painted into an offscreen bitmap, and
 * slanted parallelogram stripes are drawn over it with SRC_IN so they show only inside the track.
 * The first dispatchDraw after a size change fills rectPoints with stripe anchor points and starts
 * a self-reposting task. run moves each point 2 px right every 5 ms, moves points that have passed
 * the right edge to behind the leftmost one, and invalidates. In square mode, onDraw first paints
 * a gray rounded frame that the bitmap is drawn over.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 进度条
 */
public class LineProgressBar extends View implements Runnable {
    /**
     * Only MODE_TYPE_SQUARE changes the drawing: it adds the frame in onDraw and a full-width
     * track in dispatchDraw. Any other value is drawn as round.
     */
    private static final int MODE_TYPE_ROUND = 1;
    private static final int MODE_TYPE_SQUARE = 2;
    private int MODE = MODE_TYPE_ROUND;
    //变量
    private float borderSize = 0;
    private RectF rect;
    private int mWidth;
    private int mHeight;
    //移动矩形的间距与宽度
    private int mBoxPadding = 30;
    /**
     * Horizontal width of one stripe in pixels. With mBoxPadding it gives a 52 px stride between
     * anchor points.
     */
    private int mBoxSize = 22;
    //倾斜角度
    private int angel = 45;
    //最大进度
    private int MAX_PROGRESS = 100;
    private Paint paint;
    private Paint barPaint;
    private Xfermode xfermode;
    private Bitmap progressBitmap;
    private LinearGradient linearGradient;
    /**
     * X positions of the stripes. It is emptied in onSizeChanged so that the next dispatchDraw
     * rebuilds it for the new width.
     */
    private final List<Point> rectPoints = Collections.synchronizedList(new ArrayList<Point>());
    /**
     * Set on every dispatchDraw and read by run to decide when a stripe has moved past the right
     * edge.
     */
    private float itemHeight;

    private void initCanvas() {
        //1-进度背景Paint
        {
            paint = new Paint(17);
            paint.setStrokeMiter(0);
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setColor(0xfff3841a);
            paint.setStrokeWidth(borderSize);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setFilterBitmap(true);
            // SRC_IN keeps the source pixels only where the destination is already opaque, so
            // stripes are clipped to the rounded track painted first.
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
        //2-进度条移动矩形Paint
        {
            barPaint = new Paint(17);
            barPaint.setStrokeMiter(0);
            barPaint.setDither(true);
            barPaint.setAntiAlias(true);
            barPaint.setColor(0xfff3841a);
            barPaint.setStrokeWidth(borderSize);
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        setBackgroundColor(Color.TRANSPARENT);

    }

    public LineProgressBar(Context context) {
        this(context, null);
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCanvas();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the spec is not EXACTLY, the wanted width is 500 px plus horizontal padding, capped
        // under AT_MOST. For example, AT_MOST 300 with no padding gives 300. UNSPECIFIED keeps
        // 500.
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (specModeWidth == MeasureSpec.EXACTLY) {//match_parent , accurate
            mWidth = specSizeWidth;
        } else {
            mWidth = getPaddingLeft() + getPaddingRight() + 500;
            if (specModeWidth == MeasureSpec.AT_MOST) {// wrap_content
                mWidth = Math.min(mWidth, specSizeWidth);
            }
        }
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY) {//match_parent , accurate
            mHeight = specSizeHeight;
        } else {
            // Same rule for height with a base of 50 px.
            mHeight = getPaddingTop() + getPaddingBottom() + 50;
            if (specModeHeight == MeasureSpec.AT_MOST) {// wrap_content
                mHeight = Math.min(mHeight, specSizeHeight);
            }
        }
        setMeasuredDimension(mWidth, mHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built once, from the first drawn size, and inset by half the stroke so a borderSize
        // stroke stays inside the view.
        if (rect == null) {
            rect = new RectF(borderSize / 2, borderSize / 2, getWidth() - borderSize / 2, getHeight() - borderSize / 2);//背景圆角矩形的边界

        }
        // Fills gray, then strokes an outline in a darker color over the same rect, with corner
        // radius half the height. Color and style are restored so dispatchDraw starts from the
        // original paint.
        if (MODE == MODE_TYPE_SQUARE) {
            int color = paint.getColor();
            paint.setColor(Color.GRAY);
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
            paint.setStyle(style);
            paint.setColor(0xff333333);
            canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
            paint.setColor(color);
        }

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rectPoints != null) rectPoints.clear();
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // half_h is both the corner radius and half the track height. With borderSize 0 and height
        // 50, half_h = 25 and h = 50.
        int half_h = (int) ((getHeight() - borderSize) / 2);
        int h = (int) (getHeight() - borderSize);
        int w = getWidth();
        //先创建一个空的Bitmap
        progressBitmap = Bitmap.createBitmap(w, getHeight(), Bitmap.Config.ARGB_8888);
        //以这个空的Bitmap创建画布
        Canvas bitmapCanvas = new Canvas(progressBitmap);
        //首先用透明色将画布绘满
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //1-绘制背景
        {
            Paint.Style style = paint.getStyle();
            int color = paint.getColor();

            paint.setColor(0xff647afc);
            paint.setStyle(Paint.Style.FILL);


            RectF rect2 = null;
            if (MODE == MODE_TYPE_SQUARE) {
                rect2 = new RectF(borderSize, borderSize, getWidth() - borderSize, h);
            } else {
                // A view narrower than the track height gets radius w/2 and a track no taller than
                // w, centered vertically. For example, w=30, h=50: half_h=15, tmp_h=30, top=10, so
                // the track spans y 10 to 40.
                if (w < half_h * 2) {
                    half_h = w / 2;
                    int tmp_h;
                    if (h / 2 > half_h) tmp_h = half_h * 2;
                    else tmp_h = h;
                    int top = (h - tmp_h) / 2;
                    // Keeps the right edge of the track at or beyond its left edge when the width
                    // is below twice the border.
                    if (w < borderSize * 2) {
                        w = (int) borderSize * 2;
                    }
                    rect2 = new RectF(borderSize, top + borderSize, w - borderSize, top + tmp_h);
                } else
                    rect2 = new RectF(borderSize, borderSize, w - borderSize, h);
            }

            bitmapCanvas.drawRoundRect(rect2, half_h, half_h, paint);
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setXfermode(xfermode);
            barPaint.setColor(0xff75a2fc);

            //绘制移动矩形的动画基础点
            if (rectPoints.isEmpty()) {
                // One stripe per stride across the inner width, plus one. The loop's <= adds
                // another. Width 500: ceil(500/52)=10, +1 = 11, so 12 points at x = 0, 52, …, 572.
                int boxCount = (int) Math.ceil((getWidth() - 2 * borderSize)
                        * 1.0f / (mBoxSize + mBoxPadding)) + 1;
                for (int i = 0; i <= boxCount; i++) {
                    rectPoints.add(new Point((mBoxPadding + mBoxSize) * i, 0));
                }
                // Reached only when the points were just rebuilt.
                startMoving();
            }
            //设置移动矩形的动画
            for (Point p : rectPoints) {
                Path path = new Path();
                path.moveTo(p.x, borderSize / 2);
                itemHeight = bitmapCanvas.getHeight() - borderSize / 2;
                // Parallelogram: the top edge runs from p.x-22 to p.x, and the bottom edge is
                // shifted right by height/tan(angel). At 45° tan is 1, so for height 50 the bottom
                // runs from p.x+28 to p.x+50.
                path.lineTo((float) (p.x + itemHeight / Math.tan(Math.toRadians(angel))), itemHeight);
                path.lineTo((float) (p.x + itemHeight / Math.tan(Math.toRadians(angel)) - mBoxSize), bitmapCanvas.getHeight() - borderSize / 2);
                path.lineTo(p.x - mBoxSize, borderSize / 2);
                path.close();
                // A gradient per stripe along its diagonal, from the track color to the stripe
                // color.
                linearGradient = new LinearGradient(p.x, borderSize / 2,
                        (float) (p.x + itemHeight / Math.tan(Math.toRadians(angel)) - mBoxSize),
                        bitmapCanvas.getHeight() - borderSize / 2, 0xff647afc, 0xff75a2fc, Shader.TileMode.CLAMP);
                barPaint.setShader(linearGradient);

                bitmapCanvas.drawPath(path, barPaint);
            }
            //还原画笔
            paint.setColor(color);
            paint.setXfermode(null);
            paint.setStyle(style);
            paint.setColor(color);
        }


        linearGradient = new LinearGradient(0, 0, 0, getHeight(), 0x66647afc, 0xff647afc, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // The bitmap is composited at the origin and recycled right after, so each dispatchDraw
        // allocates a new full-size ARGB_8888 bitmap.
        canvas.drawBitmap(progressBitmap, 0, 0, paint);
        //释放Bitmap
        progressBitmap.recycle();

    }

    //开启移动任务
    private void startMoving() {
        // run calls this again at its end, so each tick schedules the next one 5 ms later.
        postDelayed(this, 5);
    }

    @Override
    public void run() {
        for (Point p : rectPoints) {
            // A point is wrapped once p.x minus the slant shift exceeds the width. It is placed
            // one stride left of the current leftmost point, keeping the 52 px spacing. A leftmost
            // point at -10 gives a new x of -62.
            if (p.x - itemHeight / Math.tan(Math.toRadians(angel)) > getWidth()) {
                int leftest = rectPoints.get(0).x;
                for (int i = 1; i < rectPoints.size(); i++) {
                    leftest = Math.min(leftest, rectPoints.get(i).x);
                }
                p.x = leftest - mBoxSize - mBoxPadding;
            } else {
                p.x += 2;
            }
        }
        invalidate();
        startMoving();
    }

    /**
     * Only stored; it is used the next time the view draws.
     */
    public void setMODE(int MODE) {
        this.MODE = MODE;
    }
}
