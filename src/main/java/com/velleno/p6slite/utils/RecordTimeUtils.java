/*
 * Converts a daily HH:mm window to and from a 48-character string of half-hour slots, where
 * position 0 is 00:00-00:30, and lists clock labels for a day. getTimeBinaryStr sets the covered
 * positions from XORed bit masks, storing windows that cross midnight as the complement of their
 * gap. getTimeDurationStr reads such a string back into a start/end pair.
 */
package com.velleno.p6slite.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordTimeUtils {
    //一天按半小时分为48位，每一位代表半小时
    private static int BIT_MAX_NUM = 48;
    /**
     * Offsets from midnight are divided by this to get slot indices, truncating, so 08:15 lands in
     * slot 16 like 08:00.
     */
    private static long HALF_HOUR = 30 * 60 * 1000L;
    public static final String TIME_FORMATTER = "HH:mm";

    //获取二进制字符串
    public static String getTimeBinaryStr(String startTime, String endTime) {
        String binaryStr;
        long startTimeMillis = RecordTimeUtils.getTime("00:00");
        long openMillis = RecordTimeUtils.getTime(startTime);
        long closeMillis = RecordTimeUtils.getTime(endTime);
        // For 08:00-20:00 the slots are 16 and 40. The XOR of the two top-aligned masks sets
        // positions 16 to 39, and the loop below restores the leading zeros that toBinaryString
        // drops.
        if (openMillis < closeMillis) {
            int allDay = (int) ((openMillis - startTimeMillis) / HALF_HOUR);
            int sleepStart = (int) ((closeMillis - startTimeMillis) / HALF_HOUR);
            long start = RecordTimeUtils.getBitValue(allDay);
            long end = RecordTimeUtils.getBitValue(sleepStart);
            binaryStr = Long.toBinaryString(start ^ end);
            int length = binaryStr.length();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < BIT_MAX_NUM - length; i++) {
                builder.append("0");
            }
            binaryStr = builder.toString() + binaryStr;
        } else if (openMillis > closeMillis) {
            // 跨天时间段，对区间取反
            int allDay = (int) ((openMillis - startTimeMillis) / HALF_HOUR);
            int sleepStart = (int) ((closeMillis - startTimeMillis) / HALF_HOUR);
            long start = RecordTimeUtils.getBitValue(allDay);
            long end = RecordTimeUtils.getBitValue(sleepStart);
            long xor = start ^ end;
            // For 20:00-08:00 the XOR covers positions 16 to 39. toBinaryString gives 64
            // characters for a negative long, so inverting and keeping the low 48 leaves ones at
            // positions 0-15 and 40-47.
            long reverse = ~xor;
            binaryStr = Long.toBinaryString(reverse).substring(64 - BIT_MAX_NUM);
        } else {
            //open==clos 返回全部时间
            long reverse = -1;
            binaryStr = Long.toBinaryString(reverse).substring(64 - BIT_MAX_NUM);
        }
        return binaryStr;
    }

    private static long getBitValue(int num) {
        return RecordTimeUtils.getBit(num) << (BIT_MAX_NUM - num);
    }

    private static long getBit(int num) {
        long oneBits = 0;
        for (int i = 0; i < num; i++) {
            oneBits = oneBits | 1L << i;
        }
        return oneBits;
    }

    public static String[] getTimeDurationStr(String binary) {
        Long binaryLong = Long.parseLong(binary, 2);
        // A match means ones at both ends around a single zero run, the shape a cross-midnight
        // window takes. Inverting turns that gap into the single run measured below.
        boolean isAllDay = RegexUtil.matches("^1+0+1+$", binary);
        if (isAllDay) {
            long reverse = ~binaryLong;
            binary = Long.toBinaryString(reverse).substring(64 - BIT_MAX_NUM);
        }
        int startIndex = binary.indexOf("1");
        if (startIndex < 0) {
            startIndex = 0;
        }
        int endIndex = binary.lastIndexOf("1");
        String start = RecordTimeUtils.getTimeStr(startIndex * HALF_HOUR);
        String end = RecordTimeUtils.getTimeStr((endIndex + 1) * HALF_HOUR);
        String[] strings = new String[2];
        // The night string yields 08:00 and 20:00 here and is returned swapped as 20:00 then
        // 08:00. All ones gives 00:00 twice, because 24h formats as 00:00.
        if (isAllDay) {
            strings[0] = end;
            strings[1] = start;
        } else {
            strings[0] = start;
            strings[1] = end;
        }
        return strings;
    }

    /**
     * With inter 30 this yields 48 labels from 00:00 to 23:30, starting at today's local midnight.
     * Inter 0 throws ArithmeticException.
     */
    public static List<String> getTimeList(int inter) {
        List<String> dataList = new ArrayList<>();

        SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String format = parse.format(new Date());
        long parseLong = 0;
        try {
            parseLong = parse.parse(format).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int hour = 60 * 24;
        hour /= inter;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMATTER, Locale.ENGLISH);

        for (int i = 0; i < hour; i++) {
            String dateString = simpleDateFormat.format(parseLong);
            dataList.add(dateString);
            parseLong += inter * 60 * 1000;
        }
        return dataList;
    }

    private static String getTimeStr(long millis) {
        SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String format = parse.format(new Date());
        long parseLong = 0;
        try {
            parseLong = parse.parse(format).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        millis += parseLong;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMATTER, Locale.ENGLISH);
        return simpleDateFormat.format(millis);
    }


    /**
     * The result is that time on 1970-01-01 in the default zone, so only differences between
     * results matter. A parse failure returns 0.
     */
    private static long getTime(String timeStr) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMATTER, Locale.ENGLISH);
        try {
            return format.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
