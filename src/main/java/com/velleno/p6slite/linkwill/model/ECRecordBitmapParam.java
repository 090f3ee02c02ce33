/*
 * A plain holder for a year, a month and an int bitmap with getters and setters; an int has 32
 * bits, which is enough for 31 days.
 */
package com.velleno.p6slite.linkwill.model;

/**
 * 按月查询 SD 卡录像分布：bitmap 的第 n 位表示该月第 n+1 天有录像
 */
public class ECRecordBitmapParam {

    private int year;
    private int month;
    /**
     * For example, a value of 5 (binary 101) marks days 1 and 3.
     */
    private int bitmap;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }
}
