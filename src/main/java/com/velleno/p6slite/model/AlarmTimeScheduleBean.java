/*
 * Parcelable record of one alarm arming time slot: id, enable and set flags, start and end time
 * strings and a weekday string. writeToParcel, readFromParcel and the Parcel constructor all use
 * the same field order. Parcel requires this because it stores values without names, so adding a
 * field means changing all three in step.
 */
package com.velleno.p6slite.model;

import android.os.Parcel;
import android.os.Parcelable;

//报警布防时间段实体类
public class AlarmTimeScheduleBean implements Parcelable {

    public int id;
    public boolean enable;
    public boolean isSet;
    public String startTime;
    public String endTime;
    public String weekDay;

    @Override
    public String toString() {
        return "DefenceTimeScheduleBean{" +
                "id=" + id +
                ", enable=" + enable +
                ", isSet=" + isSet +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", weekDay='" + weekDay + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // Booleans travel as one byte, 1 or 0, and are read back as true for any non-zero byte.
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSet ? (byte) 1 : (byte) 0);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.weekDay);
    }

    /**
     * Refills an existing instance in place from the current parcel position, in the same order
     * the Parcel constructor uses.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.enable = source.readByte() != 0;
        this.isSet = source.readByte() != 0;
        this.startTime = source.readString();
        this.endTime = source.readString();
        this.weekDay = source.readString();
    }

    public AlarmTimeScheduleBean() {
    }

    public AlarmTimeScheduleBean(int id, boolean enable, boolean isSet, String startTime, String endTime, String weekDay) {
        this.id = id;
        this.enable = enable;
        this.isSet = isSet;
        this.startTime = startTime;
        this.endTime = endTime;
        this.weekDay = weekDay;
    }

    protected AlarmTimeScheduleBean(Parcel in) {
        this.id = in.readInt();
        this.enable = in.readByte() != 0;
        this.isSet = in.readByte() != 0;
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.weekDay = in.readString();
    }

    /**
     * Android looks up this exact static name to rebuild instances; newArray supplies typed arrays
     * when lists or arrays of the bean are unparcelled.
     */
    public static final Creator<AlarmTimeScheduleBean> CREATOR = new Creator<AlarmTimeScheduleBean>() {
        @Override
        public AlarmTimeScheduleBean createFromParcel(Parcel source) {
            return new AlarmTimeScheduleBean(source);
        }

        @Override
        public AlarmTimeScheduleBean[] newArray(int size) {
            return new AlarmTimeScheduleBean[size];
        }
    };
}
