/*
 * Person detection settings bound by Gson to capitalised JSON keys: enable and sensitivity,
 * tracking and overlay flags, a schedule, a trigger, a time slot list and a region list. The
 * regions sit one level down inside PeopleDetectRegionList, whose list is read through
 * ListJsonDeserializer. The class and its nested types are Serializable.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.TriggerBean;

import java.io.Serializable;
import java.util.List;

public class PeopleDetectV1 implements Serializable {
    /**
     * A rectangle given by its top-left and bottom-right corners, with every coordinate kept as a
     * string.
     */
    public static class Region implements Serializable {
        @SerializedName("ID")
        public String id;
        @SerializedName("TopLeftX")
        public String TopLeftX;
        @SerializedName("TopLeftY")
        public String TopLeftY;
        @SerializedName("BottomRightX")
        public String BottomRightX;
        @SerializedName("BottomRightY")
        public String BottomRightY;
    }

    @SerializedName("Enable")
    public boolean Enable;

    @SerializedName("Senstive")
    public String Senstive;

    /**
     * 人形侦测跟踪开关
     */
    @SerializedName("Track")
    public boolean Track;

    /**
     * 人形侦测跟踪变倍开关
     */
    @SerializedName("TrackZoom")
    public boolean TrackZoom;

    @SerializedName("AIH265Plus")
    public boolean AIH265Plus;

    /**
     * 人形侦测人面抓拍
     */
    @SerializedName("AIFace")
    public boolean AIFace;

    @SerializedName("IsPushPeopleImage")
    public boolean IsPushPeopleImage;


    @SerializedName("MainStreamOverlay")
    public boolean MainStreamOverlay;

    @SerializedName("SubStreamOverlay")
    public boolean SubStreamOverlay;

    @SerializedName("Schedule")
    public ScheduleBean Schedule;

    @SerializedName("PeopleDetectRegionList")
    public PeopleDetectRegionList PeopleDetectRegionList;

    @SerializedName("Trigger")
    public TriggerBean Trigger;

    /**
     * The Java name differs from the JSON key EventTimeSlotList, and the annotation keeps the two
     * bound.
     */
    @SerializedName("EventTimeSlotList")
    public  SchedTimeSlotList schedTimeSlotBean;

    /**
     * An int sensitivity under its own key, separate from the string Senstive field.
     */
    @SerializedName("SenstiveV1")
    public int SenstiveV1;

    public static class PeopleDetectRegionList implements Serializable {

        /**
         * The JsonAdapter sends this field through ListJsonDeserializer instead of Gson's default
         * list handling.
         */
        @SerializedName("Region")
        @JsonAdapter(ListJsonDeserializer.class)
        public List<Region> regionList;
    }

}
