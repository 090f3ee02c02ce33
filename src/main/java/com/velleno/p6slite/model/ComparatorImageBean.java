/*
 * Pairs an image path with a day string and a modification time, and orders such beans newest day
 * first, so a sorted list starts with the latest day.
 */
package com.velleno.p6slite.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ComparatorImageBean implements Comparable<ComparatorImageBean> {
    public String imagePath;
    public String imageTimes;
    public long lastModified;

    public ComparatorImageBean(String imagePath, String imageTimes, long lastModified) {
        this.imagePath = imagePath;
        this.imageTimes = imageTimes;
        this.lastModified = lastModified;
    }

    @Override
    public int compareTo(ComparatorImageBean o) {
        long mill = timeStr2Mill(this.imageTimes);
        long otherMill = timeStr2Mill(o.imageTimes);
        if (mill > otherMill) {
            return -1;
        } else if (mill < otherMill) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Swaps underscores for dashes and appends midnight, then parses with yyyy-MM-dd HH:mm:ss in
     * the default time zone. Text that fails to parse gives 0, so it sorts after any date past the
     * epoch.
     */
    private long timeStr2Mill(String timeStr) {
        timeStr = timeStr.replace("_", "-");
        timeStr += " 00:00:00";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long ct = 0;
        try {
            Date date = formatter.parse(timeStr);
            ct = date.getTime();
        } catch (ParseException e) {
        }
        return ct;
    }

}
