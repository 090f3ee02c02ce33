/*
 * Pairs a week-name string id with an integer list, kept by reference in public mutable fields.
 */
package com.velleno.p6slite.linkwill.model;

import java.util.List;

public class PIRScheduleInfo {
    public int mWeekNameStringId;
    public List<Integer> mBitmap;

    public PIRScheduleInfo(int strId, List<Integer> bitmap) {
        mWeekNameStringId = strId;
        mBitmap = bitmap;
    }
}
