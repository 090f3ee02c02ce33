/*
 * Holds six device running metrics, each wrapped in its own holder whose single list is read
 * through ListJsonDeserializer instead of Gson's default list handling. Signal intensity and
 * battery power have two levels: each day entry has an ID and a list of hour entries, each with
 * its own ID and int value. People-detection count, preview duration, awaken duration and alarm
 * count carry one int per day entry with no hourly level.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.util.List;

public class DeviceRunningInfo {

    /**
     * Each metric key maps to a wrapper object rather than straight to a list, so the list sits
     * one level deeper in the JSON; a missing key leaves the wrapper null.
     */
    @SerializedName("IntradayWeekSignalIntensity")
    public IntradayWeekSignalIntensity intradayWeekSignalIntensity;
    @SerializedName("IntradayWeekBatteryPower")
    public IntradayWeekBatteryPower intradayWeekBatteryPower;
    @SerializedName("IntradayWeekPeopleDetectCount")
    public IntradayWeekPeopleDetectCount intradayWeekPeopleDetectCount;
    @SerializedName("IntradayWeekPreviewDuration")
    public IntradayWeekPreviewDuration intradayWeekPreviewDuration;
    @SerializedName("IntradayWeekAwakenDuration")
    public IntradayWeekAwakenDuration intradayWeekAwakenDuration;
    @SerializedName("IntradayWeekAlarmCount")
    public IntradayWeekAlarmCount intradayWeekAlarmCount;

    public class IntradayWeekSignalIntensity {
        /**
         * The adapter annotation applies to this field only; any new list field needs its own
         * annotation to get the same handling.
         */
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("SignalIntensityDay")
        public List<SignalIntensityDay> signalIntensityDay;

    }

    public class IntradayWeekBatteryPower {
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("BatteryPowerDay")
        public List<BatteryPowerDay> batteryPowerDay;

    }

    public class IntradayWeekPeopleDetectCount {
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("PeopleDetectCountDay")
        public List<PeopleDetectCountDay> peopleDetectCountDay;

    }

    public class IntradayWeekPreviewDuration {
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("PreviewDurationDay")
        public List<PreviewDurationDay> previewDurationDay;

    }

    public class IntradayWeekAwakenDuration {
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("AwakenDurationDay")
        public List<AwakenDurationDay> awakenDurationDay;

    }

    public class IntradayWeekAlarmCount {
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("AlarmCountDay")
        public List<AlarmCountDay> alarmCountDay;
    }

    public class SignalIntensityDay {
        @SerializedName("ID")
        public int id;
        /**
         * Hour entries nest under a day entry, so one reading is reached through the day list,
         * then that day's hour list, then the hour's value.
         */
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("SignalIntensityHour")
        public List<SignalIntensityHour> signalIntensityHour;

    }

    public class BatteryPowerDay {
        @SerializedName("ID")
        public int id;
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("BatteryPowerHour")
        public List<BatteryPowerHour> batteryPowerHour;

    }

    /**
     * A single count per day entry; this metric has no hourly breakdown.
     */
    public class PeopleDetectCountDay {
        @SerializedName("ID")
        public int id;
        @SerializedName("PeopleDetectCount")
        public int peopleDetectCount;

    }

    public class PreviewDurationDay {
        @SerializedName("ID")
        public int id;
        @SerializedName("PreviewDuration")
        public int previewDuration;

    }

    public class AwakenDurationDay {
        @SerializedName("ID")
        public int id;
        @SerializedName("AwakenDuration")
        public int awakenDuration;

    }

    public class AlarmCountDay {
        @SerializedName("ID")
        public int id;
        @SerializedName("AlarmCount")
        public int alarmCount;

    }

    public class SignalIntensityHour {
        @SerializedName("ID")
        public int id;
        @SerializedName("SignalIntensity")
        public int signalIntensity;

    }

    /**
     * Same ID-plus-int shape as SignalIntensityHour; a value absent from the payload stays 0 and
     * cannot be told apart from a real zero.
     */
    public class BatteryPowerHour {
        @SerializedName("ID")
        public int id;
        @SerializedName("BatteryPower")
        public int batteryPower;

    }

}
