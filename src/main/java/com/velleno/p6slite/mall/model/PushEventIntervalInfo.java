/*
 * Gson model of per-event push intervals, with one int per event kind read from capitalised keys.
 * A missing key leaves its interval at 0.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

public class PushEventIntervalInfo {

    @SerializedName("AlarmInInterval")
    public int alarmInInterval;
    @SerializedName("PeopleInterval")
    public int peopleInterval;
    @SerializedName("MotionInterval")
    public int motionInterval;
    @SerializedName("CarInterval")
    public int carInterval;
    @SerializedName("AssistLineInterval")
    public int assistLineInterval;
    @SerializedName("FaceRecoFellowTrackInterval")
    public int faceRecoFellowTrackInterval;
    @SerializedName("FaceRecoStrangerTrackInterval")
    public int faceRecoStrangerTrackInterval;
}
