/*
 * Draws cloud recording segments as colored bars on the inherited time line, with each bar's color
 * chosen by its recording type. It works from fields of LinkZFTimeLine: the segment list, the time
 * value at the center, the view size, the width of one second and a shared paint.
 */
package com.velleno.p6slite.activity.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velleno.p6slite.linkwill.model.LinkTsProgressBean;
import com.velleno.p6slite.linkwill.widget.LinkZFTimeLine;

public class CloudLinkZFTimeLine extends LinkZFTimeLine {
    public CloudLinkZFTimeLine(Context context) {
        super(context);
    }

    public CloudLinkZFTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudLinkZFTimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawVideos(Canvas canvas) {
        if (videos == null || videos.size() == 0)
            return;
        canvas.save();
        for (LinkTsProgressBean video : videos) {
            // Segment seconds are scaled to milliseconds for TimeAlgorithm and then placed
            // relative to the center. For example, a segment starting 10 s after mValue begins 10
            // × SECOND_WIDTH pixels to the right of mWidth / 2.
            float start_x = mWidth / 2f + (new LinkZFTimeLine.TimeAlgorithm(video.getS() * 1000l).getTimeInSecond()
                    - mValue.getTimeInSecond()) * SECOND_WIDTH;
            float end_x = mWidth / 2f + (new LinkZFTimeLine.TimeAlgorithm(video.getE() * 1000l).getTimeInSecond()
                    - mValue.getTimeInSecond()) * SECOND_WIDTH;

            // Only bars lying wholly outside the view are skipped; partly visible bars are drawn
            // and clipped by the canvas.
            if (end_x < 0 || start_x > mWidth)
                continue;
            // Bars fill the upper half of the view, inset by VIDEO_PADDING at top and bottom.
            RectF rectF = new RectF(start_x, VIDEO_PADDING, end_x,
                    mHeight / 2.0f - VIDEO_PADDING);

            int alarmType;
            try {
                alarmType = Integer.parseInt(video.getT());
            } catch (Exception e) {
                // An unparsable type becomes 0 and is drawn in the default blue.
                alarmType = 0;
            }
            switch (alarmType) {
                case 3:
                case 5:
                case 13:
                case 14:
                    mPaint.setColor(Color.parseColor("#ff0000"));
                    break;
                case 4:
                    mPaint.setColor(Color.parseColor("#ffff00"));
                    break;
                case 1://手动录像
                    mPaint.setColor(Color.parseColor("#00ff00"));
                    break;
                case 6://人
                case 7://人脸识别
                case 8://人脸分析
                case 9://电子围栏
                case 10://离岗检测
                case 11://智能跟踪
                case 12://过界检测
                case 10110://陌生人脸检测
                case 10116://手势检测
                case 10117://明火检测
                case 10136:
                case 10100://宝宝哭声
                case 10101://老人跌倒
                case 10102:// 宠物检测
                    mPaint.setColor(Color.parseColor("#bf06fb"));
                    break;
                default:
                    mPaint.setColor(Color.parseColor("#0000ff"));
                    break;
            }
            // The style is set for every bar because mPaint is an inherited paint shared with
            // other drawing.
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF, mPaint);
        }
        canvas.restore();
    }
}
