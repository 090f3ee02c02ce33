/*
 * Person detection settings held as public fields: sensitivity, tracking, alarm actions, a
 * seven-block schedule and a list of rectangular regions. Some flags are booleans, while others,
 * such as LightAlarm and the schedule fields, are strings. The class and its Region are
 * Serializable.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PEOPLE implements Serializable {
    public boolean Enable = false;
    public String Senstive = "";
    public boolean Track = false;
    public boolean TrackZoom = false;
    public String LightAlarm = "";
    public boolean BeepAlert;
    public boolean MainStreamOverlay;
    public boolean SubStreamOverlay;
    public String AlarmOutMask = "";
    public boolean Record;
    public boolean Snapshot;
    public boolean Mail;
    public boolean Ftp;
    public boolean Push;
    public boolean AlarmOut;
    /**
     * Defaults to the text "false" rather than a boolean value.
     */
    public String Schedule_AllDay = "false";
    public String Schedule_TimeBlock_0 = "";
    public String Schedule_TimeBlock_1 = "";
    public String Schedule_TimeBlock_2 = "";
    public String Schedule_TimeBlock_3 = "";
    public String Schedule_TimeBlock_4 = "";
    public String Schedule_TimeBlock_5 = "";
    public String Schedule_TimeBlock_6 = "";
    /**
     * Starts as an empty ArrayList, so regions can be added without first creating the list.
     */
    public List<Region> regionList = new ArrayList<>();
    public int SenstiveV1;

    public static class Region implements Serializable {
        /**
         * Region corners are kept as strings, so numeric use needs parsing.
         */
        public String ID;
        public String TopLeftX;
        public String TopLeftY;
        public String BottomRightX;
        public String BottomRightY;
    }
}
