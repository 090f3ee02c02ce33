/*
 * Animates a progress ring that fills clockwise from the top over about thirty seconds. start()
 * launches a daemon Timer that sends message 1 to a main-looper Handler every 30 ms. Each message
 * grows the sweep angle by 0.36 degrees and requests a redraw. onDraw paints the arc only while
 * drawProgress is set. stop() cancels the timer, first snapping a ring already past 114 degrees to
 * a full circle.
 */
package com.velleno.p6slite.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.p6slite.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Desc 人形跟踪进行动画
 *
 */
public class AIOTPeopleTrackView extends View {

    /**
     * 圆环半径
     */
    private int CIRCLE_R = 0;
    /**
     * 圆环宽度
     */
    private int CIRCLE_WIDTH = 30;

    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 圆环对应的角度
     */
    private float progress = 0;

    private boolean drawProgress = false;

    private Timer progressTimer;
    private Context context;

    public static final int COUNT_MAX = 30;
    public static final int COUNT_MIN = 3;
    public static final int UPDATE_INTERNAL = 30;

    /**
     * Runs on the main thread, so progress is only changed there and the timer thread just sends
     * messages. 1000 ticks of 0.36 degrees at 30 ms each fill the ring in about 30 s.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progress += 0.36;
                    // Clamping keeps floating-point drift from sweeping past a full circle, and it
                    // ends the timer once the ring is complete.
                    if (progress > 360) {
                        progress = 360;
                        progressTimer.cancel();
                    }
                    postInvalidate();
                    break;
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawProgress) {
            drawProgress(canvas);
        }

    }

    public AIOTPeopleTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The radius is half of 130 dp in pixels. For example, density 2 gives 260 px, so CIRCLE_R
        // is 130.
        this.CIRCLE_R = dip2px(context, 130) / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(this.CIRCLE_WIDTH);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 5 dp at density
        // 1.5 is 7.5, which gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 开始动画
     */
    public void start() {
        // Clears the old arc so that the new timer starts ticking from zero.
        resetProgress();
        drawProgress = true;
        progressTimer = new Timer(true);
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }

        }, 0, UPDATE_INTERNAL);
    }

    /**
     * 停止动画
     */
    public void stop() {
        // A ring past 114 degrees (about 317 ticks, near 9.5 s) is drawn full. An earlier stop
        // keeps its partial sweep.
        if (progress > 114) {
            progress = 360;
            postInvalidate();
        }
        progressTimer.cancel();
    }

    public void resetProgress() {
        drawProgress = false;
        progress = 0;
        postInvalidate();
    }

    /**
     * 绘制计时圆环
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.get_code));
        // The stroke width is set to 10 dp on every draw, which replaces the 30 px set in the
        // constructor.
        mPaint.setStrokeWidth(dip2px(context, 10));
        // Insetting the oval by 5 dp, half the stroke, keeps the 10 dp stroke inside the
        // 2*CIRCLE_R square.
        RectF oval = new RectF(dip2px(context, 5), dip2px(context, 5), CIRCLE_R * 2 - dip2px(context, 5), CIRCLE_R * 2 - dip2px(context, 5));
        // A start angle of -90 is the top of the circle, and the sweep runs clockwise by progress
        // degrees.
        canvas.drawArc(oval, -90, progress, false, mPaint);
    }
}
