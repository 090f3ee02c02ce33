/*
 * Draws a battery icon whose body sits to the right of a space sized by the measured percentage
 * text, and fills it in one of two styles picked by the battery type. Type 1 draws the text and a
 * proportional rounded bar. Any other type draws up to four slanted segments, or a charging bitmap
 * while charging. setBatteryPercent stores the state and starts a handler loop that redraws every
 * 500 ms until the next call or until the view is detached. onDraw derives all geometry from the
 * current size on each pass and writes back to the power fields it reads.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.p6slite.R;

import java.lang.ref.WeakReference;

public class BatteryView extends View {
    /**
     * The only message kind the handler loop uses. handleMsg reposts it with the literal 0, which
     * has to stay equal to this constant for removeMessages to cancel the repost.
     */
    private static final int CHARGING_INVALIDATE = 0;
    //大矩形边框颜色
    private int batteryColor = 0xffffffff;
    //文字颜色
    private int textColor = 0xff009688;
    //充电颜色
    private int batteryChargeColor = 0xff00fa9a;

    /**
     * Pixel inset used on both sides of the width budget and in the body rectangle's bottom edge.
     */
    private final int padding = 2;
    //小矩形宽度
    private final int batteryHeadWidth = 4;
    //小矩形和大矩形之间的间距
    private final int batteryInsideMargin = 3;
    //大矩形与电量显示矩形之间的间距
    private final int batteryPercentBarMargin = 5;
    //当前电量
    private int currentPower = 0;
    //要显示的电量
    private int showPower = 0;
    //当前电量占的宽度
    private int currentPowerWidth = 0;

    /**
     * A value of 1 selects the text-plus-bar style in onDraw; every other value selects the
     * segment style.
     */
    private int mbatteryType;
    private boolean isBlinkingOn = true;//闪烁开关
    private boolean mIsCharging = false;

    /**
     * Segment outlines reused across draws; each is reset before it is rebuilt, so no shape
     * carries over between frames.
     */
    private Path path1 = new Path();
    private Path path2 = new Path();
    private Path path3 = new Path();
    private Path path4 = new Path();
    /**
     * Decoded once in initView and scaled into chargeIconDstRect whenever a charging state is
     * drawn.
     */
    private Bitmap chargeIconBmp;
    private Rect chargeIconSrcRect = new Rect();
    private Rect chargeIconDstRect = new Rect();
    private Rect rectBatOutline = new Rect();
    private Rect rectBatHead = new Rect();

    private Paint paintBatOutline = new Paint();
    /**
     * Copied from paintBatOutline while both are still default paints; onDraw sets this paint's
     * color, fill style and text size on every pass.
     */
    private Paint paintBatInner = new Paint(paintBatOutline);

    /**
     * Runs on the looper of the thread that built the view, since Handler's no-argument
     * constructor binds to the current thread's looper.
     */
    private MyHandler mHandler = new MyHandler(this);

    public BatteryView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    /**
     * Called for each delivered message. It forces a redraw and, for CHARGING_INVALIDATE, queues
     * the next message 500 ms later, so one call to setBatteryPercent keeps the view redrawing
     * twice a second until removeMessages stops the chain.
     */
    public void handleMsg(Message msg){
        invalidate();
        switch (msg.what) {
            case CHARGING_INVALIDATE:
                mHandler.sendEmptyMessageDelayed(0, 500);
                isBlinkingOn = !isBlinkingOn;
                break;
        }
    }

    public void setBatteryPercent(boolean isCharge, int percent, int batteryType) {
        // Dropping any pending message first keeps a single redraw chain alive; without it each
        // call would start another 500 ms loop next to the old one.
        mHandler.removeMessages(CHARGING_INVALIDATE);
        this.showPower = percent;
        this.currentPower = percent;
        this.mIsCharging = isCharge;
        this.mbatteryType = batteryType;
        // Sent with no delay, so the first redraw with the new values follows as soon as the
        // looper reaches it.
        mHandler.sendEmptyMessage(CHARGING_INVALIDATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the redraw chain so the queue stops invalidating a view that is no longer attached.
        mHandler.removeMessages(CHARGING_INVALIDATE);
        super.onDetachedFromWindow();
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Loaded here rather than in onDraw so each frame only scales an existing bitmap.
        chargeIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_charging_two);
    }

    /*
     * 可以自定义边框颜色，TextView颜色
     * setBatteryColor 边框颜色
     * setTextColor TextView颜色
     * */
    public void setBatteryColor(int color) {
        // Takes a color resource id, not a color value, and resolves it through the view's
        // resources.
        batteryColor = getResources().getColor(color);
    }

    public void setTextColor(int color) {
        textColor = getResources().getColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        // Views narrower than 22 px draw nothing at all, not even the outline.
        if (width < 22) {
            return;
        }

        // Maps the stored value into 0..100 for the color and segment thresholds. 100 and 200 show
        // as full and anything else wraps, e.g. 150 becomes 50 and 37 stays 37.
        if (currentPower == 100 || currentPower == 200) {
            showPower = 100;
        } else {
            showPower = currentPower % 100;
        }

        // Red only when discharging at 10 or below; charging keeps the outline white at any level.
        if (!mIsCharging && showPower <= 10){
            batteryColor = 0xffdb6958;  //显示红色
        } else {
            batteryColor = 0xffffffff;  //显示白色
        }

        paintBatInner.setColor(batteryColor);
        paintBatInner.setAntiAlias(true); // 消除锯齿
        paintBatInner.setStyle(Paint.Style.STROKE); // 设置空心矩形
        paintBatInner.setStyle(Paint.Style.FILL); // 充满

        // Text size is set before measuring, so currentPowerWidth matches the size the text is
        // drawn at.
        if (mbatteryType == 1){
            paintBatInner.setTextSize(22); //字体大小
        } else {
            paintBatInner.setTextSize(15); //字体大小
        }

        // Width of the percent text, e.g. "85%". Every x coordinate below is shifted right by it
        // in both styles, even though only type 1 draws the text.
        currentPowerWidth = (int)paintBatInner.measureText(currentPower + "%"); // text width

        //获得总的内容高度和宽度
        final int swidth = getWidth() - padding - padding - batteryHeadWidth - currentPowerWidth;
        // Body height is half the body width, capped at the view height. For example, width 100
        // with 30 px of text gives swidth 100-2-2-4-30 = 62, and sheight 31 when the view is at
        // least 31 tall.
        final int sheight = swidth / 2 > height ? height : swidth / 2;


        //为了使view居中，需要获取paddingTop
        int paddingTop = (getHeight() - sheight) / 2;

        paintBatOutline.setColor(batteryColor);

        paintBatOutline.setAntiAlias(true); // 消除锯齿
        paintBatOutline.setStyle(Paint.Style.STROKE); // 设置空心矩形

        //画大矩形
        rectBatOutline.set(padding + currentPowerWidth, paddingTop - batteryInsideMargin, swidth + padding + currentPowerWidth,
                padding + paddingTop + sheight);
        // The outline starts 3 px above the fill area and ends 2 px below it, leaving a gap around
        // the bar and segments.
        canvas.drawRect(rectBatOutline, paintBatOutline);

        //小矩形左边顶点
        int rectHeadLeftPoint = swidth + padding;
        //小矩形顶点
        int rectHeadPoint = paddingTop + sheight / 3;

        // The clamp writes the field after the text was measured. So the first frame for a value
        // above 100 is laid out with the longer text (e.g. "150%") but draws "100%", and later
        // frames from the redraw loop see 100 and show a full battery.
        if (currentPower > 100) {
            currentPower = 100;
        }

        if (mbatteryType == 1) {
            // Fraction of the bar to fill, e.g. 85 gives 0.85.
            float percent = (float) currentPower / 100;
            // Text baseline three quarters of the way down the body, drawn from x = 0 into the
            // space reserved by currentPowerWidth.
            int specifiedHeigh = ((getHeight() - sheight) / 2 + sheight * 3 / 4);
            int specifiedWidth = 0;
            canvas.drawText(currentPower + "%", specifiedWidth, specifiedHeigh, paintBatInner); //画电量
            if (mIsCharging) {
                // The green stays on paintBatInner through the icon draw; the head section resets
                // it to batteryColor before drawing.
                paintBatInner.setColor(batteryChargeColor);

                // A zero level draws no bar, so only the outline and icon remain.
                if (currentPower != 0) {
                    // The bar runs from 5 px past the text to that point plus the filled share of
                    // swidth less three paddings. With swidth 62, text 30 and 50%, the right edge
                    // is (62-6)*0.5+5+30 = 63.
                    canvas.drawRoundRect(
                            new RectF(
                                    batteryPercentBarMargin + currentPowerWidth,
                                    paddingTop,
                                    (int) ((
                                            (swidth - padding - padding - padding) * percent + batteryPercentBarMargin + currentPowerWidth)),
                                    sheight + paddingTop), 2, 2, paintBatInner);
                }
                chargeIconSrcRect.set(0, 0, chargeIconBmp.getWidth(), chargeIconBmp.getHeight());
                // The icon box is centered horizontally on the body, two thirds of swidth wide,
                // and sits 1 px inside the outline's top and bottom.
                chargeIconDstRect.set(swidth / 2 - swidth / 3 + 2 + currentPowerWidth,
                        paddingTop - 2, swidth / 2 + 2 + swidth / 3 + currentPowerWidth, padding + paddingTop + sheight - 1);
                canvas.drawBitmap(chargeIconBmp, chargeIconSrcRect, chargeIconDstRect, paintBatInner);
            } else {
                if(currentPower != 0) {
                    canvas.drawRoundRect(
                            new RectF(
                                    batteryPercentBarMargin + currentPowerWidth,
                                    paddingTop,
                                    (int) ((
                                            (swidth - padding - padding - padding) * percent + batteryPercentBarMargin + currentPowerWidth)),
                                    sheight + paddingTop),
                            2,
                            2, paintBatInner);
                }
            }
        } else {
            if (mIsCharging) {
                chargeIconSrcRect.set(0, 0, chargeIconBmp.getWidth(), chargeIconBmp.getHeight());
                // In the segment style the icon replaces the segments and stretches from the bar
                // margin to 1 px before swidth.
                chargeIconDstRect.set(batteryPercentBarMargin + currentPowerWidth,
                        paddingTop - 2, swidth - 1 + currentPowerWidth, padding + paddingTop + sheight - 1);
                canvas.drawBitmap(chargeIconBmp, chargeIconSrcRect, chargeIconDstRect, paintBatInner);
            }else {
                // Segments are chosen from showPower, the wrapped value, while this guard reads
                // the clamped currentPower.
                if(currentPower != 0) {
                    // The segment unit is a fifth of swidth less 21 px; e.g. swidth 62 gives 41
                    // and a unit of 8. Each segment leaves a 2 px inset at top and bottom.
                    int planeInnerWidth = swidth - 21;
                    int planeOneWidth = planeInnerWidth / 5;
                    int planeHeight = sheight - padding - padding;
                    int planeIndex = 0;
                    // First segment, from 10: a trapezoid two units wide on top and one unit wide
                    // at the bottom.
                    if(showPower >= 10) {
                        path1.reset();
                        planeIndex = batteryPercentBarMargin + currentPowerWidth;
                        path1.moveTo(planeIndex, paddingTop + padding);
                        path1.lineTo(planeIndex + planeOneWidth * 2, paddingTop + padding);
                        path1.lineTo(planeIndex + planeOneWidth * 2 - planeOneWidth, planeHeight + paddingTop + padding);
                        path1.lineTo(planeIndex, planeHeight + paddingTop + padding);
                        path1.close();
                        canvas.drawPath(path1, paintBatInner);
                    }
                    // From 40: a parallelogram one unit wide whose top starts 5 px past the first
                    // segment's top edge and leans one unit left at the bottom.
                    if(showPower >= 40) {
                        path2.reset();
                        planeIndex = batteryPercentBarMargin + currentPowerWidth + planeOneWidth * 2 + 5;
                        path2.moveTo(planeIndex, paddingTop + padding);
                        path2.lineTo(planeIndex + planeOneWidth, paddingTop + padding);
                        path2.lineTo(planeIndex, planeHeight + paddingTop + padding);
                        path2.lineTo(planeIndex - planeOneWidth, planeHeight + paddingTop + padding);
                        path2.close();
                        canvas.drawPath(path2, paintBatInner);
                    }
                    if(showPower >= 80) {
                        path3.reset();
                        // From 80: same shape as the second segment, shifted one unit plus 5 px
                        // further right.
                        planeIndex = batteryPercentBarMargin + currentPowerWidth + planeOneWidth * 3 + 10;
                        path3.moveTo(planeIndex, paddingTop + padding);
                        path3.lineTo(planeIndex + planeOneWidth, paddingTop + padding);
                        path3.lineTo(planeIndex, planeHeight + paddingTop + padding);
                        path3.lineTo(planeIndex - planeOneWidth, planeHeight + paddingTop + padding);
                        path3.close();
                        canvas.drawPath(path3, paintBatInner);
                    }
                    // Only showPower 100 reaches here, which the wrap above allows when
                    // currentPower is 100 or 200 at the start of the draw. This segment's right
                    // edge is vertical and its bottom is two units wide.
                    if(showPower >= 100) {
                        path4.reset();
                        planeIndex = batteryPercentBarMargin + currentPowerWidth + planeOneWidth * 4 + 15;
                        path4.moveTo(planeIndex, paddingTop + padding);
                        path4.lineTo(planeIndex + planeOneWidth, paddingTop + padding);
                        path4.lineTo(planeIndex + planeOneWidth, planeHeight + paddingTop + padding);
                        path4.lineTo(planeIndex - planeOneWidth, planeHeight + paddingTop + padding);
                        path4.close();
                        canvas.drawPath(path4, paintBatInner);
                    }
                }
            }
        }

        //画小矩形
        paintBatInner.setColor(batteryColor);
        // The head is filled with batteryColor, reset just above after the green charging fill. It
        // starts at the outline's right edge and spans the middle third of the body's height.
        rectBatHead.set(rectHeadLeftPoint + currentPowerWidth, rectHeadPoint, rectHeadLeftPoint + currentPowerWidth + batteryHeadWidth + currentPowerWidth,
                rectHeadPoint + sheight / 3);
        canvas.drawRect(rectBatHead, paintBatInner);
    }

    /**
     * Holds the view only weakly, so queued messages do not keep a detached view reachable, and
     * forwards each message to handleMsg.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BatteryView> reference;

        public MyHandler(BatteryView batteryView) {
            reference = new WeakReference<>(batteryView);
        }

        @Override
        public void handleMessage(Message msg) {
            reference.get().handleMsg(msg);
        }
    }
}
