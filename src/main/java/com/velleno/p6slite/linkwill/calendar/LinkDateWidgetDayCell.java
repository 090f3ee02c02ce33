/*
 * Wraps DateWidgetDayCell with a fixed selection color and a listener typed to this cell, and
 * forces the holiday flag off whenever data is set.
 */
package com.velleno.p6slite.linkwill.calendar;

import android.content.Context;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.calendar.DateWidgetDayCell;

/**
 * Link 录像日历的日期格：绘制与点击同 DateWidgetDayCell，有录像的日期显示圆点。
 * Link 日历的第 5 个参数是节假日标记（不影响点击），所以每天都可选。
 */
public class LinkDateWidgetDayCell extends DateWidgetDayCell {

    public interface OnItemClick {
        void OnClick(LinkDateWidgetDayCell item);
    }

    public LinkDateWidgetDayCell(Context context, int width, int height) {
        // The selection color comes from R.color.date_select_color rather than from a caller
        // argument.
        super(context, width, height, context.getResources().getColor(R.color.date_select_color));
    }

    public void setItemClick(final OnItemClick listener) {
        if (listener == null) {
            // Passing null clears the parent's click listener.
            super.setItemClick(null);
        } else {
            super.setItemClick(v -> listener.OnClick(LinkDateWidgetDayCell.this));
        }
    }

    @Override
    public void setData(int iYear, int iMonth, int iDay, boolean isToday, boolean isHoliday, int iIndexOfActiveMonth) {
        // isHoliday is dropped and false is passed, so the parent treats no day as a holiday.
        super.setData(iYear, iMonth, iDay, isToday, false, iIndexOfActiveMonth);
    }
}
