/*
 * Holds one channel's audio alarm settings: an enable flag, the channel id, a volume, an alarm
 * count, an output delay, a try-listen type and one audio type string per alarm event kind. Each
 * field is bound by Gson to a JSON key spelled exactly like the field, so the Java object mirrors
 * the wire format key for key.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keys absent from the JSON leave the Java defaults in place: false for Enable, 0 for the ints and
 * null for every String, so a partial reply reads as disabled with no audio chosen.
 */
public class AudioAlarmConfig implements Serializable {
    /**
     * The annotation value, not the field name, decides the JSON key, so renaming a field here
     * keeps the wire format, while changing the string alters which key is read and written.
     */
    @SerializedName("Enable")
    public boolean Enable;

    @SerializedName("ChannelID")
    public int ChannelID;

    @SerializedName("AlarmInExAudioType")
    public String AlarmInExAudioType;

    @SerializedName("MotionAudioType")
    public String MotionAudioType;

    @SerializedName("PeopleStatisticsOverNumAudioType")
    public String PeopleStatisticsOverNumAudioType;

    @SerializedName("PeopleStatisticsLessNumAudioType")
    public String PeopleStatisticsLessNumAudioType;

    @SerializedName("PeopleAudioType")
    public String PeopleAudioType;

    @SerializedName("CarAudioType")
    public String CarAudioType;

    @SerializedName("FaceCaptureAudioType")
    public String FaceCaptureAudioType;

    @SerializedName("FaceRecoAudioType")
    public String FaceRecoAudioType;

    @SerializedName("CarPlateSnapAudioType")
    public String CarPlateSnapAudioType;

    @SerializedName("AttentionLicensePlateAudioType")
    public String AttentionLicensePlateAudioType;

    @SerializedName("StrangeLicensePlateAudioType")
    public String StrangeLicensePlateAudioType;

    @SerializedName("NoLicensePlateAudioType")
    public String NoLicensePlateAudioType;

    @SerializedName("NonGreenLicensePlateAudioType")
    public String NonGreenLicensePlateAudioType;

    @SerializedName("YellowLicensePlateAudioType")
    public String YellowLicensePlateAudioType;

    @SerializedName("TrafficStatisticsInAudioType")
    public String TrafficStatisticsInAudioType;

    @SerializedName("TrafficStatisticsOutAudioType")
    public String TrafficStatisticsOutAudioType;

    /**
     * AudioVolume, AlarmCount and AudioOutputDelay are plain ints, so a missing key reads as 0
     * rather than null and cannot be told apart from an explicit zero.
     */
    @SerializedName("AudioVolume")
    public int AudioVolume;

    @SerializedName("PassengerInAudioType")
    public String PassengerInAudioType;

    @SerializedName("PassengerOutAudioType")
    public String PassengerOutAudioType;

    @SerializedName("FireAudioType")
    public String FireAudioType;

    @SerializedName("EBikeDetectAudioType")
    public String EBikeDetectAudioType;

    @SerializedName("ElectronicDenceAudioType")
    public String ElectronicDenceAudioType;

    @SerializedName("CrossBorderDetectAudioType")
    public String CrossBorderDetectAudioType;

    @SerializedName("CryScreamAudioType")
    public String CryScreamAudioType;

    @SerializedName("OffDutyDetectAudioType")
    public String OffDutyDetectAudioType;

    @SerializedName("VideoShelterAudioType")
    public String VideoShelterAudioType;

    @SerializedName("AlarmCount")
    public int AlarmCount;

    @SerializedName("AudioOutputDelay")
    public int AudioOutputDelay;

    @SerializedName("TryListenType")
    public String TryListenType;
}
