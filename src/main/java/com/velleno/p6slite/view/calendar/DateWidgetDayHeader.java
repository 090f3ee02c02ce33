/*
 * Each cell is given a fixed LinearLayout size by its creator and takes a Calendar weekday
 * constant through setData. Both the name and the colour are resolved on every draw, so a later
 * setData shows on the next invalidate.
 */
package com.velleno.p6slite.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;

import java.util.Calendar;

/**
 * One weekday name cell of the calendar header. The weekend is drawn in the selection colour.
 */
public class DateWidgetDayHeader extends View {
    /**
     * Raw pixels, as Paint takes them, not scaled by screen density.
     */
    private static final float fTextSize = 32.0f;
    private final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 until setData is called; it and any other value outside Sunday to Saturday draw an empty
     * string.
     */
    private int iWeekDay = -1;

    public DateWidgetDayHeader(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        pt.setTypeface(Typeface.DEFAULT_BOLD);
        pt.setTextSize(fTextSize);
        pt.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param iWeekDay Calendar.SUNDAY..Calendar.SATURDAY
     */
    public void setData(int iWeekDay) {
        this.iWeekDay = iWeekDay;
        invalidate();
    }

    private String weekDayName() {
        switch (iWeekDay) {
            case Calendar.SUNDAY:
                return getContext().getString(R.string.Sun);
            case Calendar.MONDAY:
                return getContext().getString(R.string.Mon);
            case Calendar.TUESDAY:
                return getContext().getString(R.string.Tue);
            case Calendar.WEDNESDAY:
                return getContext().getString(R.string.Wed);
            case Calendar.THURSDAY:
                return getContext().getString(R.string.Thu);
            case Calendar.FRIDAY:
                return getContext().getString(R.string.Fri);
            case Calendar.SATURDAY:
                return getContext().getString(R.string.Sat);
            default:
                return "";
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean weekend = iWeekDay == Calendar.SATURDAY || iWeekDay == Calendar.SUNDAY;
        // Saturday and Sunday take the selection colour; every other value, including the unset
        // -1, takes the normal text colour.
        pt.setColor(getResources().getColor(weekend ? R.color.date_select_color : R.color.date_text_color));
        Paint.FontMetrics fm = pt.getFontMetrics();
        // Shifts the baseline so the text's vertical middle sits on the cell's centre.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(weekDayName(), getWidth() / 2f, y, pt);
    }
}
