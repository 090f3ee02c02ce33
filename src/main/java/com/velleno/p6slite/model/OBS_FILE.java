/*
 * Describes one recording segment: duration, size, index text, begin and end times, and a file
 * link. compareTo sorts by beginTime in descending order, so a beginTime of 200 sorts before 100
 * and a sorted list starts with the newest segment.
 */
package com.velleno.p6slite.model;

public class OBS_FILE implements Comparable<OBS_FILE> {
    public int duration = 0; //录像段时长
    public long size = 0; //录像文件大小
    public String indexes = ""; //索引信息，防止多录像段相同时间，标示唯一录像段
    public long endtime = 0; //录像结束时间

    public String fileUrl = ""; //文件短链接
    public long beginTime = 0; //录像开始时间
    public String dueTime = "";
    public String type = "";
    public long pos = 0;
    public long i = 0;
    public long time = 0;


    @Override
    public int compareTo(OBS_FILE file) {
        if (beginTime < file.beginTime) {
            return 1;
        }
        if (beginTime > file.beginTime) {
            return -1;
        }
        return 0;
    }
}
