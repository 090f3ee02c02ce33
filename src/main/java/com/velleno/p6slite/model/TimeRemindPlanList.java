/*
 * Wraps the reminder plans found under the JSON key TimeRemindPlan, which ListJsonDeserializer
 * decodes into the list through @JsonAdapter.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeRemindPlanList implements Serializable {
    @SerializedName("TimeRemindPlan")
    @JsonAdapter(ListJsonDeserializer.class)
    public ArrayList<TimeRemindPlan> timeRemindPlanList;
}
