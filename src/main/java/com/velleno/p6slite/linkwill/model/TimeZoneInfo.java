/*
 * Time zone picker item: getPickerViewText returns the name for display, while the integer offset
 * is carried alongside unchanged.
 */
package com.velleno.p6slite.linkwill.model;

import com.contrarywind.interfaces.IPickerViewData;

public class TimeZoneInfo implements IPickerViewData {
    public String mTimeZoneName;
    public int mOffsetMin;

    public TimeZoneInfo(String name, int offsetMin) {
        mTimeZoneName = name;
        mOffsetMin = offsetMin;
    }

    @Override
    public String getPickerViewText() {
        return mTimeZoneName;
    }
}
