/*
 * Holds a list of schedule time slots, each with an ID, an enable flag, start and end times and a
 * weekday string. The list is read from the JSON key SchedTimeSlot through ListJsonDeserializer.
 * Each slot is both Serializable and Android Parcelable. Its Parcel constructor must read exactly
 * the fields that writeToParcel writes, in the same order.
 */
package com.velleno.p6slite.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.ArrayList;

public class SchedTimeSlotList implements Serializable {
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("SchedTimeSlot")
    public ArrayList<SchedTimeSlot> schedTimeSlotList;

    public static class SchedTimeSlot implements Serializable, Parcelable {
        /**
         * Field names match the JSON keys, and StartTime, EndTime and Weekday stay as raw strings,
         * with no parsing here.
         */
        @SerializedName(value = "ID")
        public int ID;
        @SerializedName(value = "Enable")
        public boolean Enable;
        @SerializedName(value = "StartTime")
        public String StartTime;
        @SerializedName(value = "EndTime")
        public String EndTime;
        @SerializedName(value = "Weekday")
        public String Weekday;

        public SchedTimeSlot() {
        }

        public SchedTimeSlot(int ID, boolean enable, String startTime, String endTime, String weekday) {
            this.ID = ID;
            Enable = enable;
            StartTime = startTime;
            EndTime = endTime;
            Weekday = weekday;
        }


        /**
         * Reads in the order writeToParcel writes: the int ID, one byte for Enable, then
         * StartTime, EndTime and Weekday. Changing one side without the other shifts every later
         * read.
         */
        protected SchedTimeSlot(Parcel in) {
            ID = in.readInt();
            // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
            Enable = in.readByte() != 0;
            StartTime = in.readString();
            EndTime = in.readString();
            Weekday = in.readString();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ID);
            // Enable is written as a byte: 1 for true, 0 for false.
            dest.writeByte((byte) (Enable ? 1 : 0));
            dest.writeString(StartTime);
            dest.writeString(EndTime);
            dest.writeString(Weekday);
        }

        /**
         * Returns 0 because no file descriptors are written to the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Required by Parcelable: createFromParcel delegates to the protected Parcel constructor,
         * and newArray returns an array of nulls of the requested size.
         */
        public static final Creator<SchedTimeSlot> CREATOR = new Creator<SchedTimeSlot>() {
            @Override
            public SchedTimeSlot createFromParcel(Parcel in) {
                return new SchedTimeSlot(in);
            }

            @Override
            public SchedTimeSlot[] newArray(int size) {
                return new SchedTimeSlot[size];
            }
        };

        /**
         * The ID is printed inside quotes even though it is an int, for example ID='3'.
         */
        @Override
        public String toString() {
            return "SchedTimeSlot{" +
                    "ID='" + ID + '\'' +
                    ", Enable=" + Enable +
                    ", StartTime='" + StartTime + '\'' +
                    ", EndTime='" + EndTime + '\'' +
                    ", Weekday='" + Weekday + '\'' +
                    '}';
        }
    }
}
