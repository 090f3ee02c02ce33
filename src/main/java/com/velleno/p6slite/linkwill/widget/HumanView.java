/*
 * Draws red outline boxes for rectangles given in video-frame pixels, scaled to this view's size.
 * setHumanData stores a batch and requests a redraw; onDraw draws that batch once and then clears
 * it, so a later redraw shows nothing until new data arrives.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.rallaria.easycamsdk.IVPRect;

public class HumanView extends View {
    private int x = 0;
    private int y = 0;
    private int width = 200;
    private int higth = 200;
    private Paint mPaint;

    public HumanView(Context context) {
        super(context);
        // Only this constructor styles the paint; the other constructors get a default paint until
        // setHumanData receives a positive count.
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setAntiAlias(true);
    }

    public HumanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    public HumanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
    }

    private IVPRect[] mIvpRects;
    private int mIvpRectNum;
    private int mVideoWidth;
    private int mVideoHigth;
    private int mLen;

    /**
     * A null array keeps the previous one, and a count of zero or less resets the paint to
     * transparent. postInvalidate lets this be called off the UI thread.
     */
    public synchronized void setHumanData(IVPRect[] IvpRects,int IvpRectNum,int videoWidth,int videoHigth,int len)
    {
        if(null!=IvpRects) {
            this.mIvpRects = IvpRects;
        }
        this.mIvpRectNum = IvpRectNum;
        this.mVideoWidth = videoWidth;
        this.mVideoHigth = videoHigth;
        this.mLen = len;
        if(IvpRectNum<=0){
            mPaint.reset();
            mPaint.setColor(Color.TRANSPARENT);
            postInvalidate();
        }else {
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            mPaint.setAntiAlias(true);
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        y = getHeight()/2;
        if (mIvpRects != null && mIvpRectNum > 0) {
            // Height the video would fill at this view's full width, keeping its aspect ratio;
            // e.g. a 1920x1080 frame on a 540 px wide view gives 303.
            int tempHight = getWidth()*mVideoHigth/mVideoWidth;
            int tempWidth = getHeight()*mVideoWidth/mVideoHigth;
            // The array must hold at least mIvpRectNum entries.
            for(int i=0;i<mIvpRectNum;i++)
            {
                // When the view is wider than tall, x and y scale by the view's own width and
                // height; e.g. x 100 in a 1920-wide frame maps to 50 on a 960 px view.
                if(getWidth()>getHeight()){
                    int offsetx=(getWidth()-tempWidth)/2;
                    canvas.drawRect(new Rect(mIvpRects[i].x*getWidth()/mVideoWidth,mIvpRects[i].y*getHeight()/mVideoHigth,(mIvpRects[i].x+mIvpRects[i].width)*getWidth()/mVideoWidth,(mIvpRects[i].y+mIvpRects[i].height)*getHeight()/mVideoHigth), mPaint);
                }else {
                    // Otherwise y scales to tempHight, so boxes stay in the top band that the
                    // full-width video would fill.
                    canvas.drawRect(new Rect(mIvpRects[i].x*getWidth()/mVideoWidth,mIvpRects[i].y*tempHight/mVideoHigth,(mIvpRects[i].x+mIvpRects[i].width)*getWidth()/mVideoWidth,(mIvpRects[i].y+mIvpRects[i].height)*tempHight/mVideoHigth), mPaint);
                }
            }
            // Clearing after drawing means each batch is painted by one draw pass only.
            mIvpRects = null;
            mIvpRectNum = -1;
        }
    }
}
