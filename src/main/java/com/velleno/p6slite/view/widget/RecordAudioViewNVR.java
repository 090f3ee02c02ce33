/*
 * Animates a thin progress arc inside an 80 dp square, filling clockwise from the top over about
 * ten seconds. start() schedules a daemon Timer that sends message 1 every 30 ms to a main-looper
 * Handler. That Handler adds 1.08 degrees per tick and requests a redraw. Nothing is drawn unless
 * drawProgress is set. stop() cancels the timer, first completing any ring already past 342
 * degrees.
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

public class RecordAudioViewNVR extends View {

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
     * Runs on the main looper, so progress only changes on the UI thread. About 334 ticks of 1.08
     * degrees fill the circle in roughly 10 s.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progress += 1.08;
                    // Clamps the angle at 360 and ends the timer, so the arc never wraps past a
                    // full circle.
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

    public RecordAudioViewNVR(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Half of 80 dp in pixels. For example, at density 3 this is 240 px, so CIRCLE_R is 120.
        this.CIRCLE_R = dip2px(context, 80) / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(this.CIRCLE_WIDTH);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The + 0.5 rounds fractional results to the nearest pixel, so 7.5 becomes 8. Whole
        // results such as 80 dp at density 1.5 (120) stay unchanged.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 开始动画
     */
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

    /**
     * 停止动画
     */
    public void stop() {
        // Past 342 degrees (about 317 ticks, 9.5 s), the ring is snapped to full before the timer
        // stops.
        if (progress > 342) {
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
        // A fixed 6 px stroke replaces the 30 px constructor width on every draw.
        mPaint.setStrokeWidth(6.0F);
        // The 3 px inset is half of the 6 px stroke, which keeps the arc inside the 2*CIRCLE_R
        // square.
        RectF oval = new RectF(3, 3, CIRCLE_R * 2 - 3, CIRCLE_R * 2 - 3);
        // The sweep starts at the top (-90 degrees) and grows clockwise by progress degrees.
        canvas.drawArc(oval, -90, progress, false, mPaint);
    }
}
