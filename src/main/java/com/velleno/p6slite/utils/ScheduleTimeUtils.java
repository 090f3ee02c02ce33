/*
 * Classifies a list of day strings, in the 48-slot format getTimeBinaryStr produces, as an
 * all-day, day, night or custom schedule.
 */
package com.velleno.p6slite.utils;

import java.util.List;

public class ScheduleTimeUtils {
    public static final int TYPE_ALL_DAY = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_NIGHT = 2;
    public static final int TYPE_CUSTOM = 3;

    // 全天、白天(08:00~20:00)、夜晚(20:00~08:00)，各天不一致时为自定义
    public static int checkRecordType(List<String> times) {
        int recordType;
        // The first day picks the preset, and any other day that differs forces custom. An empty
        // list throws from get(0).
        String base = times.get(0);
        if ("111111111111111111111111111111111111111111111111".equals(base)) {
            recordType = TYPE_ALL_DAY;
        } else if ("000000000000000011111111111111111111111100000000".equals(base)) {
            recordType = TYPE_DAY;
        } else if ("111111111111111100000000000000000000000011111111".equals(base)) {
            recordType = TYPE_NIGHT;
        } else {
            recordType = TYPE_CUSTOM;
        }
        for (String s : times) {
            if (!base.equals(s)) {
                return TYPE_CUSTOM;
            }
        }
        return recordType;
    }

}
