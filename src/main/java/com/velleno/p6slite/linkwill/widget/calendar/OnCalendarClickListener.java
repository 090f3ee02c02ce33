package com.velleno.p6slite.linkwill.widget.calendar;

/**
 * 月历回调，month 为 0-11
 */
public interface OnCalendarClickListener {

    /** 点击了某天 */
    void onClickDate(int year, int month, int day);

    /** 切换到另一个月，day 为该月选中的日期 */
    void onPageChange(int year, int month, int day);
}
