/*
 * Wraps the reminder audio entries found under the JSON key TimeRemindAudioInfo, which
 * ListJsonDeserializer turns into the list through @JsonAdapter.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeRemindAudioInfoList implements Serializable {
    @SerializedName("TimeRemindAudioInfo")
    @JsonAdapter(ListJsonDeserializer.class)
    public ArrayList<TimeRemindAudioInfo> timeRemindAudioInfoList;

}
