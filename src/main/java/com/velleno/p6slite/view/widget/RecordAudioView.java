/*
 * Draws a full background ring and, over it, a progress arc that fills clockwise from the top in
 * about ten seconds. start() schedules a daemon Timer that sends message 1 every 30 ms to a
 * main-looper Handler. That Handler adds 1.08 degrees per tick and asks for a redraw. onDraw
 * always paints the ring in R.color.splite_line_color and adds the arc only while drawProgress is
 * true. stop() cancels the timer, first completing a ring already past 342 degrees.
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

public class RecordAudioView extends View {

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

    public static final int COUNT_MAX = 10;
    public static final int COUNT_MIN = 3;
    public static final int UPDATE_INTERNAL = 30;


    /**
     * 360 / 1.08 is about 334 ticks of 30 ms, so a full ring takes about 10 s. The handler runs on
     * the main thread, where onDraw reads progress.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progress += 1.08;
                    // Clamping and cancelling here keep the sweep from ever exceeding one full
                    // circle.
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

        //画背景
        mPaint.setColor(context.getResources().getColor(R.color.splite_line_color));
        // This uses the same 15 px inset as the progress oval, so the background and the arc
        // overlap exactly. Half of the 30 px stroke stays inside the 2*CIRCLE_R square.
        RectF oval2 = new RectF(15, 15, CIRCLE_R * 2 - 15, CIRCLE_R * 2 - 15);
        canvas.drawArc(oval2, 0, 360, false, mPaint);

        if (drawProgress) {
            drawProgress(canvas);
        }

    }

    public RecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Half of 130 dp in pixels. For example, at density 2 this is 260 px, so CIRCLE_R is 130.
        this.CIRCLE_R = dip2px(context, 130) / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // drawProgress keeps this 30 px width, so the background ring and the arc are equally
        // thick.
        mPaint.setStrokeWidth(this.CIRCLE_WIDTH);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void start() {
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

    public void stop() {
        // 342 degrees is about 317 ticks, near 9.5 s. A ring past that point is shown complete,
        // while an earlier stop leaves the partial arc.
        if (progress > 342) {
            progress = 360;
            postInvalidate();
        }
        progressTimer.cancel();
    }

    /**
     * Hides the arc and zeroes the angle, but onDraw still paints the background ring.
     */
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
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        // Starts at -90 degrees, the top, and sweeps clockwise over the background ring.
        RectF oval = new RectF(15, 15, CIRCLE_R * 2 - 15, CIRCLE_R * 2 - 15);
        canvas.drawArc(oval, -90, progress, false, mPaint);
    }

}
