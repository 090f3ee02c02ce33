/*
 * Holds one recording schedule entry: an enable flag, a record type and one time block in
 * "start-end" form. A type code and the start and end times are derived from that block. Call
 * parseTime before getStartTime or getEndTime, or both return null.
 */
package com.velleno.p6slite.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordScheduleV2 implements Serializable {

    @com.google.gson.annotations.SerializedName("Enable")
    private boolean enable;

    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;

    @SerializedName("TimeBlock_0")
    private String timeBlock;

    @SerializedName("RecordType")
    private String recordType;

    /**
     * These fields are filled from timeBlock by parseTime and stay null until it succeeds.
     */
    private String startTime;
    private String endTime;

    private String streamType;

    public RecordScheduleV2() {
    }

    public RecordScheduleV2(boolean enable, String recordType, String timeBlock) {
        this.enable = enable;
        this.recordType = recordType;
        this.timeBlock = timeBlock;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getTimeBlock() {
        return timeBlock;
    }

    public void setTimeBlock(String timeBlock) {
        this.timeBlock = timeBlock;
    }

    /**
     * Maps the block to a code: null or empty gives -1, "00:00-24:00" gives 0, "08:00-20:00" gives
     * 1, and any other text, such as "09:00-17:00", gives 2.
     */
    public int getType() {
        if (TextUtils.isEmpty(this.timeBlock)) {
            return -1;
        }
        if ("00:00-24:00".equals(timeBlock)) {
            return 0;
        }
        if("08:00-20:00".equals(timeBlock)) {
            return 1;
        }
        return 2;
    }

    public void parseTime() {
        if (!TextUtils.isEmpty(this.timeBlock)) {
            // Splitting "08:00-20:00" on "-" gives start "08:00" and end "20:00". A block that
            // does not split into exactly two parts leaves both times unchanged.
            String[] split = this.timeBlock.split("-");
            if (split.length == 2) {
                this.startTime = split[0];
                this.endTime = split[1];
            }
        }
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * The schedule is legal only when both timeBlock and recordType are non-empty; enable and the
     * parsed times are not checked.
     */
    public boolean isLegal() {
        if (TextUtils.isEmpty(timeBlock) || TextUtils.isEmpty(recordType)) return false;
        else return true;
    }

    private long parse(String time, SimpleDateFormat format) {
        if (TextUtils.isEmpty(time)) return 0;
        Date parse = null;
        try {
            parse = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return parse.getTime();
    }

    @Override
    public String toString() {
        // The text omits enable and streamType, so two schedules that differ only in those fields
        // print the same.
        return "RecordScheduleV2{" +
                "recordType='" + recordType + '\'' +
                ", timeBlock='" + timeBlock + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
