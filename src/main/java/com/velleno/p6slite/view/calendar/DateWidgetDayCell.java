/*
 * A single day square in a calendar grid: it holds a date, draws the day number over optional
 * circles and a dot, and passes taps and center or enter key presses to a listener. A container
 * fills it with setData, then changes its look with setSelected and setRecordDay; these setters
 * and focus changes request a redraw. onDraw rebuilds the inset rectangle each pass and paints the
 * circles and dot before the number, so the number stays on top. Touch and key clicks both go
 * through doItemClick, which drops clicks on future days.
 */
package com.velleno.p6slite.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;

import java.util.Calendar;

public class DateWidgetDayCell extends View {
    public interface OnItemClick {
        void OnClick(DateWidgetDayCell v);
    }

    private static final float fTextSize = 36.0f;
    private static final int iMargin = 1;
    private Paint paintSelect = new Paint();
    /**
     * Alpha out of 255 given to the day number when the day lies outside the active month or in
     * the future.
     */
    private static final int iAlphaInactiveMonth = 149;

    public static int ANIM_ALPHA_DURATION = 100;
    public int iDateYear = 0;    // the year
    public int iDateMonth = 0;   // 0-11
    public int iDateDay = 0;     // day
    private OnItemClick itemClick = null;
    private Paint pt = new Paint();
    private RectF rect = new RectF();
    private String sDate = "";
    private boolean bSelected = false;
    private boolean bIsActiveMonth = false;
    private boolean bToday = false;
    private boolean bFuture = false;
    private boolean bTouchedDown = false;
    private boolean bRecord = false;
    /**
     * Fill color of the recorded-day dot.
     */
    private int color;

    public DateWidgetDayCell(Context context, int width, int height, int color) {
        super(context);
        setFocusable(true);
        // Row height is fixed at 80 pixels, whatever height is passed in.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 80);
        setLayoutParams(params);
        initPaint();
        this.color = color;
    }

    private void initPaint() {
        pt.setTypeface(Typeface.DEFAULT_BOLD);

        paintSelect.setColor(getResources().getColor(R.color.date_select_color));
        paintSelect.setStrokeWidth(2);
    }

    public boolean getSelected() {
        return bSelected;
    }

    public boolean getRecord() {
        return bRecord;
    }

    @Override
    public void setSelected(boolean b) {
        // Redraws only when the value really changes.
        if (bSelected != b) {
            bSelected = b;
            postInvalidate();
        }
    }

    public void setRecordDay(boolean _rec) {
        bRecord = _rec;
        postInvalidate();
    }

    public void setData(int iYear, int iMonth, int iDay,
                        boolean isToday, boolean isFuture, int iIndexOfActiveMonth) {
        iDateYear = iYear;
        iDateMonth = iMonth;
        iDateDay = iDay;
        sDate = Integer.toString(iDay);
        // Months run 0-11 on both sides, so a day from a neighbouring month shown in the grid is
        // marked inactive and drawn dimmed. setData itself requests no redraw.
        bIsActiveMonth = (iDateMonth == iIndexOfActiveMonth);
        bToday = isToday;
        bFuture = isFuture;
    }

    public void setItemClick(OnItemClick listener) {
        itemClick = listener;
    }

    private int getTextHeight() {
        // ascent is negative, so this is descent minus ascent, the full line height.
        return (int) (-pt.ascent() + +pt.descent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The returned result is the superclass's, so the click below does not change whether the
        // event counts as handled.
        boolean isResult = super.onKeyDown(keyCode, msg);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Click button
                doItemClick();
                break;
            default:
                break;
        }

        return isResult;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        boolean isResult = super.onKeyUp(keyCode, msg);

        return isResult;
    }

    public void doItemClick() {
        if (itemClick != null && bFuture == false) {
            itemClick.OnClick(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        postInvalidate();
    }

    public Calendar getDate() {
        Calendar mCurrentDate = Calendar.getInstance();
        // Clearing first leaves the time fields at zero, so the result is midnight of the cell's
        // day.
        mCurrentDate.clear();
        mCurrentDate.set(Calendar.YEAR, iDateYear);
        mCurrentDate.set(Calendar.MONTH, iDateMonth);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, iDateDay);
        return mCurrentDate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, this.getWidth(), this.getHeight());
        // A 1-pixel inset on every side leaves a gap between neighbouring cells.
        rect.inset(iMargin, iMargin);
        drawRecord(canvas);
        drawDayNumber(canvas);
        drawSelect(canvas);
    }

    private void drawRecord(Canvas canvas) {
        // The dot is skipped while selected because the filled circle would cover it; radius 8
        // centred 8 pixels above the bottom makes it touch the bottom edge.
        if (bRecord && !bSelected) {
            pt.setColor(color);
            canvas.drawCircle(rect.centerX(), rect.bottom - 8, 8, pt);
        }
        if (bToday) {
            // paintSelect is shared by the ring and the filled circle, so its style must be set
            // before each draw. For an 80-pixel cell, r is 74 tall and the ring radius is 37 - 4 =
            // 33.
            paintSelect.setStyle(Paint.Style.STROKE);
            RectF r = new RectF(rect);
            r.inset(2, 2);
            canvas.drawCircle(r.centerX(), r.centerY(), (r.bottom - r.top) / 2 - 4, paintSelect);
        }
        if (bSelected) {
            paintSelect.setStyle(Paint.Style.FILL);
            RectF r = new RectF(rect);
            r.inset(2, 2);
            canvas.drawCircle(r.centerX(), r.centerY(), (r.bottom - r.top) / 2, paintSelect);
        }
    }

    public void drawDayNumber(Canvas canvas) {
        // pt was just used for the dot, so every text setting is reset here.
        pt.setTypeface(null);
        pt.setAntiAlias(true);
        pt.setShader(null);
        pt.setFakeBoldText(false);
        pt.setTextSize(fTextSize);
        pt.setUnderlineText(false);

        // Worked example: a 100-wide view gives rect 1..99, width 98; text 20 wide gives startX 99
        // - 20 = 79, then 79 - (49 - 10) = 40, so the text spans 40..60 around centre 50.
        int startX = (int) rect.right - (int) pt.measureText(sDate);
        int startY = (int) rect.bottom + (int) -pt.ascent() - getTextHeight();

        // Center
        startX -= (((int) rect.width() >> 1) - ((int) pt.measureText(sDate) >> 1));
        startY -= (((int) rect.height() >> 1) - (getTextHeight() >> 1));

        if (bSelected) {
            pt.setColor(Color.WHITE);
        } else {
            pt.setColor(getResources().getColor(R.color.date_text_color));
        }
        // Alpha is applied after setColor, which would otherwise reset it.
        if (bIsActiveMonth == false || (bFuture == true)) {
            pt.setAlpha(iAlphaInactiveMonth);
        }

        canvas.drawText(sDate, startX, startY + iMargin, pt);

    }

    public boolean IsViewFocused() {
        // Also true while a finger is down, which gives touch feedback without focus.
        return isFocused() || bTouchedDown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bReturn = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bTouchedDown = true;
            postInvalidate();
            startAlphaAnimIn(this);

            bReturn = true;
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            bTouchedDown = false;
            postInvalidate();

            bReturn = true;
        }

        // Lifting the finger counts as a click and the event is always reported as handled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            bTouchedDown = false;
            postInvalidate();
            doItemClick();

            return true;
        }

        return bReturn;
    }

    public static void startAlphaAnimIn(View view) {
        // Fades in from half to full opacity over ANIM_ALPHA_DURATION milliseconds.
        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(ANIM_ALPHA_DURATION);
        anim.startNow();
        view.startAnimation(anim);
    }

   
    /**
     * Draws nothing; the selection circle is painted in drawRecord.
     */
    private void drawSelect(Canvas canvas)
    {
    }
}
