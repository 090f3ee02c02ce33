/*
 * Scrolls one line of text from right to left as a marquee by posting the view itself as a
 * Runnable on its own message queue. startScroll stores the text, measures its pixel width and
 * posts run. Each run moves the text one pixel and posts itself again after circleSpeed
 * milliseconds, until enough passes have finished and OnMarqueeListener is told.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class MarqueeTextView extends TextView implements Runnable {
    private static final String TAG = "MarqueeTextView";
    //滚动次数
    private int circleTimes = 2;
    //已经滚动了的次数
    private int hasCircled = 0;
    //当前滚动的位置
    private int currentScrollPos = 0;
    //滚动速度
    private int circleSpeed = 4;
    //字体长度
    private int textWidth = 0;
    //是否重新测量
    private boolean isMeasured = true;
    //外部回调
    private OnMarqueeListener onMarqueeListener;
    //是否停止滚动
    private boolean flag = false;
    //文字信息
    private String msg;
    private Handler handler;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSingleLine();
        this.setEllipsize(null);

        // Removing before posting keeps a single copy of the runnable queued, so steps are not
        // doubled.
        this.removeCallbacks(this);
        this.post(this);

    }


    @Override
    public void setVisibility(int visibility) {
        // Clears the stop flag and the pass count so scrolling can go on. With isMeasured false,
        // the next run takes a step instead of restarting at the right edge.
        flag = false;
        isMeasured = false;
        hasCircled = 0;
        super.setVisibility(visibility);
    }

    @Override
    public void run() {

        if (isMeasured) {

            // Minus the view width puts the start of the text just past the right edge.
            currentScrollPos = -getWidth();

            scrollTo(currentScrollPos, 0);
            setText(msg);
            isMeasured = false;
        } else {
            scrollTo(++currentScrollPos, 0);
            Log.i(TAG, "pos" + currentScrollPos);

            // The text has fully left the left edge once the offset reaches its width. With
            // circleTimes 2, hasCircled is 0, 1 and 2 at the first three wraps, so the third wrap
            // ends the loop.
            if (currentScrollPos >= textWidth) {

                currentScrollPos = -getWidth();

                if (hasCircled >= circleTimes) {
                    if (onMarqueeListener != null) {
                        onMarqueeListener.onMarqueeStop();
                    }

                    flag = true;
                }
                hasCircled++;//圈数加1
            }
        }

        if (!flag) {
            postDelayed(this, circleSpeed);
        }
    }

    private void getTextWidth(String msg) {


        TextPaint paint = getPaint();

        textWidth = (int) paint.measureText(msg);
    }

    public void setCircleTimes(int circleTimes) {
        this.circleTimes = circleTimes;
    }

    public void setSpeed(int speed) {
        this.circleSpeed = speed;
    }

    public void startScroll(String msg) {
        if (this.getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        removeCallbacks(this);
        this.msg = msg;
        getTextWidth(msg);

        post(this);//发送消息
    }

    public void setOnMarqueeListener(OnMarqueeListener onMarqueeListener) {
        this.onMarqueeListener = onMarqueeListener;
    }

    private void stopScroll() {
        handler.removeCallbacks(this);
    }

    public interface OnMarqueeListener {
        void onMarqueeStop();
    }
}
