/*
 * Draws a scrolling recording timeline split into two stacked lanes, centered on a current time.
 * setCalstuff stores that time, both recording lists and sTime/eTime, then asks for a redraw.
 * dispatchDraw paints, in order, the background, upper-lane bars from videos, lower-lane bars from
 * videos2, scale ticks and labels, a divider line and the center marker, so later layers sit on
 * top of earlier ones. Every horizontal position uses one mapping: the view's center plus the
 * seconds between a moment and mValue, times SECOND_WIDTH. All drawing shares the inherited
 * mPaint, so each step sets the color and style it needs before it draws.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velleno.p6slite.model.RemoteFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a second recording list to the inherited timeline: the inherited videos list fills the
 * upper half of the view and videos2 fills the lower half.
 */
public class ZFTimeLineDualView extends ZFTimeLineView {
    /**
     * Recordings for the lower lane. setCalstuff can replace this with null, so drawVideos2 and
     * isEmpty both check for null before use.
     */
    protected List<RemoteFile> videos2;

    public ZFTimeLineDualView(Context context) {
        super(context);
        // Starts as an empty list, so drawing and isEmpty work before setCalstuff has supplied any
        // data.
        this.videos2 = new ArrayList();
    }

    public ZFTimeLineDualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.videos2 = new ArrayList();
    }

    public ZFTimeLineDualView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.videos2 = new ArrayList();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fills the whole view first, so bars and ticks from the previous frame are covered.
        RectF rectF = new RectF(0.0f, 0.0f, mWidth, mViewHeight);
        this.mPaint.setColor(VIEW_BACKGROUND_COLOR);
        canvas.drawRect(rectF, this.mPaint);
        // Bars are drawn before the scale so tick lines and labels stay visible on top of them.
        drawVideos1(canvas);
        drawVideos2(canvas);
        drawScale(canvas);
        // -1 is opaque white as an ARGB int. The line runs from 4 px above the vertical middle at
        // the left edge to 4 px below it at the right edge, separating the two lanes.
        this.mPaint.setColor(-1);
        canvas.drawLine(0.0f, (mViewHeight / 2.0f) - 4.0f, mWidth, (mViewHeight / 2.0f) + 4.0f, this.mPaint);
        // Drawn last so that no bar, tick or label covers the center marker.
        drawMidLine(canvas);
    }

    // Draws the first channel's recordings in the upper half of the view.
    private void drawVideos1(Canvas canvas) {
        List<RemoteFile> list = videos;
        if (list != null && !list.isEmpty()) {
            canvas.save();
            for (int i = 0; i < videos.size(); i++) {
                RemoteFile remoteFile = videos.get(i);
                // getStartT and getEndT are in seconds and are multiplied by 1000 because
                // TimeAlgorithm is built from milliseconds. For example, with mWidth 1000,
                // SECOND_WIDTH 0.5, mValue at second 3600 and a file starting at second 3800,
                // startX = 500 + 200 * 0.5 = 600. Files before the current time get x values left
                // of center.
                float startX = (mWidth / 2.0f) + ((new ZFTimeLine.TimeAlgorithm(remoteFile.getStartT() * 1000L).getTimeInSecond() - mValue.getTimeInSecond()) * SECOND_WIDTH);
                float endX = (mWidth / 2.0f) + ((new ZFTimeLine.TimeAlgorithm(remoteFile.getEndT() * 1000L).getTimeInSecond() - mValue.getTimeInSecond()) * SECOND_WIDTH);
                // Ordering the two ends with min and max gives a rect with positive width even if
                // a file's end time is earlier than its start time.
                float startX2 = Math.min(startX, endX);
                float endX2 = Math.max(startX, endX);
                // Skips a bar only when it lies wholly left of the view or wholly right of it. A
                // bar that is partly visible is still drawn, and the canvas clips the part outside
                // the view.
                if (!(endX2 < 0.0f) && !(startX2 > mWidth)) {
                    // The upper lane runs from the top edge down to half the view height.
                    RectF rectF = new RectF(startX2, 0.0f, endX2, mViewHeight / 2.0f);
                    String str = "ai";
                    String str2 = "normal";
                    // The color is chosen in three passes, and each later pass can overwrite the
                    // earlier one. isLowPower decides which set of type names the first pass
                    // recognises, and any unrecognised type gets the default color. Next, "alarm"
                    // overrides the first pass. Last, the numeric codes override both.
                    if (isLowPower()) {
                        if (str.equals(remoteFile.recordType)) {
                            //智能录像
                            this.mPaint.setColor(Color.parseColor("#BF06FB"));
                        } else if (str2.equals(remoteFile.recordType)) {
                            //连续录像
                            this.mPaint.setColor(Color.parseColor("#8AD1F6"));
                        } else if ("motion".equals(remoteFile.recordType)) {
                            this.mPaint.setColor(Color.parseColor("#FFFF00"));
                        } else if ("pir".equals(remoteFile.recordType)) {
                            //pir录像
                            this.mPaint.setColor(Color.parseColor("#4B7902"));
                        } else {
                            this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                        }
                    } else if ("motion".equals(remoteFile.recordType)) {
                        this.mPaint.setColor(Color.parseColor("#FFFF00"));
                    } else if ("time".equals(remoteFile.recordType)) {
                        //定时录像
                        this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                    } else if ("manaul".equals(remoteFile.recordType)) {
                        //手动录像
                        this.mPaint.setColor(Color.parseColor("#71c297"));
                    } else if (str.equals(remoteFile.recordType)) {
                        //智能录像
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    } else {
                        this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                    }
                    // This check runs after both branches above, so an "alarm" record is always
                    // red, whatever the low-power setting.
                    if ("alarm".equals(remoteFile.recordType)) {
                        //报警录像
                        this.mPaint.setColor(Color.parseColor("#FF0000"));
                    }

                    // Numeric record types override the color chosen above
                    if("0".equals(remoteFile.recordType) || "1".equals(remoteFile.recordType) || "2".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                    }
                    else if("3".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#FFFF00"));
                    }
                    else if("4".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#FFFF00"));
                    }
                    else if("5".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    }
                    else if("6".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    }
                    else if("7".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    }
                    else if("8".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    }
                    else if("10101".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#57EEAF"));
                    }
                    else if("10102".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#9FA8FC"));
                    }
                    else if("10110".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#c4c7d4"));
                    }
                    else if("10111".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    }
                    else if("9".equals(remoteFile.recordType) || "10".equals(remoteFile.recordType) ||
                            "11".equals(remoteFile.recordType) || "12".equals(remoteFile.recordType) ||
                            "13".equals(remoteFile.recordType) || "14".equals(remoteFile.recordType) ||
                            "26".equals(remoteFile.recordType) || "10117".equals(remoteFile.recordType) ||"10136".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    }

                    // The style stays FILL after this call, so later users of mPaint inherit it
                    // unless they set their own.
                    this.mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(rectF, this.mPaint);
                }
            }
            // Pairs with the save above. Only the paint changes in between, and paint state is not
            // restored by this call.
            canvas.restore();
        }
    }

    // Draws the second channel's recordings in the lower half of the view.
    private void drawVideos2(Canvas canvas) {
        List<RemoteFile> list = this.videos2;
        if (list != null && !list.isEmpty()) {
            canvas.save();
            for (int i = 0; i < this.videos2.size(); i++) {
                RemoteFile remoteFile = this.videos2.get(i);
                float startX = (mWidth / 2.0f) + ((new ZFTimeLine.TimeAlgorithm(remoteFile.getStartT() * 1000L).getTimeInSecond() - mValue.getTimeInSecond()) * SECOND_WIDTH);
                float endX = (mWidth / 2.0f) + ((new ZFTimeLine.TimeAlgorithm(remoteFile.getEndT() * 1000L).getTimeInSecond() - mValue.getTimeInSecond()) * SECOND_WIDTH);
                float startX2 = Math.min(startX, endX);
                float endX2 = Math.max(startX, endX);
                if (!(endX2 < 0.0f) && !(startX2 > mWidth)) {
                    // The lower lane runs from half the view height down to the bottom edge,
                    // directly under the matching time span of the upper lane.
                    RectF rectF = new RectF(startX2, mViewHeight / 2.0f, endX2, mViewHeight);
                    String str = "ai";
                    if (isLowPower()) {
                        if (str.equals(remoteFile.recordType)) {
                            //智能录像
                            this.mPaint.setColor(Color.parseColor("#BF06FB"));
                        } else if ("normal".equals(remoteFile.recordType)) {
                            //连续录像
                            this.mPaint.setColor(Color.parseColor("#8AD1F6"));
                        } else if ("motion".equals(remoteFile.recordType)) {
                            this.mPaint.setColor(Color.parseColor("#FFFF00"));
                        } else if ("pir".equals(remoteFile.recordType)) {
                            //pir录像
                            this.mPaint.setColor(Color.parseColor("#4B7902"));
                        } else {
                            this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                        }
                    } else if ("motion".equals(remoteFile.recordType)) {
                        // This is an eight-digit string, which parseColor reads as alpha followed
                        // by RGB. The upper lane uses a six-digit value for the same type.
                        this.mPaint.setColor(Color.parseColor("#ffffcc00"));
                    } else if ("time".equals(remoteFile.recordType)) {
                        //定时录像
                        this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                    } else if ("manaul".equals(remoteFile.recordType)) {
                        //手动录像
                        this.mPaint.setColor(Color.parseColor("#71c297"));
                    } else if (str.equals(remoteFile.recordType)) {
                        //智能录像
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    } else {
                        this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                    }
                    if ("alarm".equals(remoteFile.recordType)) {
                        //报警录像
                        this.mPaint.setColor(Color.parseColor("#FF0000"));
                    }

                    // Numeric record types override the color chosen above
                    if("0".equals(remoteFile.recordType) || "1".equals(remoteFile.recordType) || "2".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#8ad1f6"));
                    }
                    else if("3".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#FFFF00"));
                    }
                    else if("4".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#FFFF00"));
                    }
                    else if("5".equals(remoteFile.recordType)){
                        // In this lane, codes 5 to 8 each get a different shade, while the upper
                        // lane paints all four with one color.
                        this.mPaint.setColor(Color.parseColor("#CE31FF"));
                    }
                    else if("6".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#D85DFF"));
                    }
                    else if("7".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#E38BFF"));
                    }
                    else if("8".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#EBADFF"));
                    }
                    else if("10101".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#57EEAF"));
                    }
                    else if("10102".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#9FA8FC"));
                    }
                    else if("9".equals(remoteFile.recordType) || "10".equals(remoteFile.recordType) ||
                            "11".equals(remoteFile.recordType) || "12".equals(remoteFile.recordType) ||
                            "13".equals(remoteFile.recordType) || "14".equals(remoteFile.recordType) ||
                            "26".equals(remoteFile.recordType) || "10117".equals(remoteFile.recordType)){
                        this.mPaint.setColor(Color.parseColor("#BF06FB"));
                    }

                    this.mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(rectF, this.mPaint);
                }
            }
            canvas.restore();
        }
    }

    @Override
    protected void drawScale(Canvas canvas) {
        canvas.save();
        this.mPaint.setColor(-8618884);
        this.mPaint.setStrokeWidth(mDensity);
        // timeModulus is the number of seconds between ticks. currentModulus is how far mValue
        // lies past the previous tick. For example, with 60-second ticks and mValue 10 seconds
        // past a tick, currentModulus is 10.
        int timeModulus = getScaleMode();
        int currentModulus = mValue.mod(timeModulus);
        int i = 0;
        float pos = 0.0f;
        // Each pass draws one tick to the right of center and one to the left. pos grows by two
        // tick spacings per pass, so the loop stops once each side has reached about 0.55 * mWidth
        // from center, a little past each edge.
        while (pos < mWidth * 1.1d) {
            // Right-side tick i lies (timeModulus - currentModulus) + i * timeModulus seconds
            // after mValue. In the example above, the ticks fall 50, 110, 170 seconds ahead.
            float pos2 = (mWidth / 2.0f) + ((i * timeModulus) + (timeModulus - currentModulus)) * SECOND_WIDTH;
            ZFTimeLine.TimeAlgorithm algorithm = mValue.addOrSub((i * timeModulus) + (timeModulus - currentModulus));
            String text = algorithm.getStringTimeInMinute();
            Rect bounds = new Rect();
            this.mPaint.setColor(-1);
            // isCurrentDayContainZero decides whether this tick gets a line and a label at all.
            if (isCurrentDayContainZero(mValue, algorithm)) {
                // Text size is set only in this branch. The left-side labels below use whatever
                // size the paint holds at that point.
                this.mPaint.setTextSize(mDensity * 12.0f);
                this.mPaint.getTextBounds(text, 0, text.length(), bounds);
                // Both the tick height and the label decision take the label width scaled by
                // widthTimes, so a tick's length can depend on how much room its label needs.
                float scaleHeight = getScaleHeight(algorithm, bounds.width() * widthTimes);
                float height = scaleHeight * mDensity;
                if (isDrawScaleLine(algorithm)) {
                    // Tick lines grow upward from the bottom edge, by height pixels.
                    canvas.drawLine(pos2, mViewHeight - height, pos2, mViewHeight, this.mPaint);
                }
                if (isDrawText(algorithm, bounds.width() * widthTimes)) {
                    // A midnight tick to the right of center is labelled 24:00. The left-side code
                    // below keeps 00:00 for midnight.
                    if ("00:00".equals(text)) {
                        text = "24:00";
                    }
                    // The label is centered on its tick, with its baseline 10 px above the
                    // vertical middle, inside the upper lane.
                    canvas.drawText(text, pos2 - (bounds.width() / 2), (mViewHeight / 2.0f) - 10.0f, this.mPaint);
                }
            }
            // Left-side tick i lies currentModulus + i * timeModulus seconds before mValue. In the
            // example, the ticks fall 10, 70, 130 seconds back.
            float pos3 = (mWidth / 2.0f) - (((i * timeModulus) + currentModulus) * SECOND_WIDTH);
            ZFTimeLine.TimeAlgorithm algorithm2 = mValue.addOrSub(-((i * timeModulus) + currentModulus));
            String text22 = algorithm2.getStringTimeInMinute();
            // Reuses the bounds object from the right side, but refills it with this label's
            // measurements before they are used.
            this.mPaint.getTextBounds(text22, 0, text22.length(), bounds);
            float scaleHeight2 = getScaleHeight(algorithm2, bounds.width() * widthTimes);
            float height2 = scaleHeight2 * mDensity;
            if (isCurrentDayContainZero(mValue, algorithm2)) {
                if (isDrawScaleLine(algorithm2)) {
                    canvas.drawLine(pos3, mViewHeight - height2, pos3, mViewHeight, this.mPaint);
                }
                if (isDrawText(algorithm2, bounds.width() * widthTimes)) {
                    canvas.drawText(text22, pos3 - (bounds.width() / 2), (mViewHeight / 2.0f) - 10.0f, this.mPaint);
                }
            }
            // Advancing by twice the tick spacing matches the loop bound of 1.1 * mWidth, which
            // covers both halves of the view at once.
            pos += SECOND_WIDTH * 2 * timeModulus;
            i++;
        }
        canvas.restore();
    }

    @Override
    protected void drawMidLine(Canvas canvas) {
        canvas.save();
        // Unlike drawScale, this sets FILL explicitly, because both the band and the triangle must
        // be solid.
        this.mPaint.setColor(-11172106);
        this.mPaint.setStyle(Paint.Style.FILL);
        // A full-height band, midBackgroundWidth * mDensity wide, centered horizontally. It marks
        // the current time that every x position is measured from.
        canvas.drawRect(new RectF((mWidth - (midBackgroundWidth * mDensity)) / 2.0f, 0.0f, (mWidth + (midBackgroundWidth * mDensity)) / 2.0f, mViewHeight), this.mPaint);
        // An upward-pointing triangle at the bottom center, with a base 10 * mDensity wide and its
        // apex 5 * mDensity above the bottom edge.
        Path path = new Path();
        path.moveTo((mWidth / 2.0f) - (mDensity * 5.0f), mViewHeight);
        path.lineTo((mWidth / 2.0f) + (mDensity * 5.0f), mViewHeight);
        path.lineTo(mWidth / 2.0f, mViewHeight - (mDensity * 5.0f));
        path.close();
        canvas.drawPath(path, this.mPaint);
        canvas.restore();
    }

    public void setCalstuff(long currentTime, List<RemoteFile> mcalstuff, List<RemoteFile> mcalstuff2, long sTime, long eTime) {
        // currentTime is in seconds and is converted to the milliseconds TimeAlgorithm expects.
        // The new mValue becomes the center time for all positions in the next draw.
        mValue = new ZFTimeLine.TimeAlgorithm(currentTime * 1000L);
        videos = mcalstuff;
        // Both lists are stored by reference. Either may be null, which the drawing and isEmpty
        // code treat the same as empty.
        this.videos2 = mcalstuff2;
        this.sTime = sTime;
        this.eTime = eTime;
        // invalidate only schedules a redraw, and Android expects it to be called on the UI
        // thread.
        invalidate();
    }

    @Override
    public boolean isEmpty() {
        List<RemoteFile> list = videos;
        if (list != null && !list.isEmpty()) {
            List<RemoteFile> list2 = this.videos2;
            if (list2 != null) {
                return list2.isEmpty();
            }
        }
        return true;
    }
}
