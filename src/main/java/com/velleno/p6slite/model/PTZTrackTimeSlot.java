/*
 * Wraps one EventTimeSlotList object, read into SchedTimeSlotList, with the same shape as
 * PTZCruiseTimeSlot.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PTZTrackTimeSlot implements Serializable {

    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;
}
