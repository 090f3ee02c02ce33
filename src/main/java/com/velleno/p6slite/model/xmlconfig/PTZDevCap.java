/*
 * Describes a device's PTZ capabilities for one channel as a tree of beans, most of which reduce
 * to a Support flag. The top-level defaults assume support is present (Support true) and the
 * controls are visible (HidePTZ false). Each nested bean field starts null until filled. Instances
 * order by ChannelID through compareTo, so a collection of them can be sorted by channel.
 */
package com.velleno.p6slite.model.xmlconfig;

public class PTZDevCap implements Comparable<PTZDevCap> {
    public boolean HidePTZ = false;
    public ZoomBean Zoom;
    public TrackBean Track;
    public AuxControlBean AuxControl;
    public PanTileBean PanTile;
    public FocusBean Focus;
    public GuardBean Guard;
    public PresetBean Preset;
    public CruiseBean Cruise;
    public SpeedBean Speed;
    public CalibrateBean Calibrate;
    public boolean Support = true;
    public int ChannelID = 0;
    public boolean IgnoreShakingHead = false;
    public AFProfessionPTZBean AFProfessionPTZ;
    public int APPUIVersion = 0;


    @Override
    public int compareTo(PTZDevCap ptzDevCap) {
        return Integer.compare(ChannelID, ptzDevCap.ChannelID);
    }

    public static class AuxControlBean {
        public WipeBean Wipe;
        public boolean Support;
    }

    public static class WipeBean {
        public boolean Support;
    }

    public static class CalibrateBean {
        public boolean Support;
    }

    public static class SpeedBean {
        public boolean Support;
    }

    public static class CruiseBean {
        public boolean Support;
        public boolean CruiseTimeSlot;
    }

    public static class PresetBean {
        /**
         * APPCount defaults to 0 and Support to false until set.
         */
        public int APPCount = 0;
        public boolean Support;

    }

    public static class FocusBean {
        public boolean Support;
    }

    public static class ZoomBean {
        public boolean Support;
        /**
         * Nested tracking capability under Zoom, with its own Support flag and an integer
         * TimeSlot.
         */
        public AFTrackBean AFTrack;
    }

    public static class AFTrackBean {
        public boolean Support;
        public int TimeSlot;
    }

    public static class GuardBean {
        public boolean Support;
        /**
         * Version is a string defaulting to "0", not a number.
         */
        public String Version = "0";
        public boolean WatchPoint;
        public boolean KeepWatchTime;
    }

    public static class TrackBean {
        public boolean Support;
    }

    public static class PanTileBean {
        /**
         * PanTile groups separate Support beans for up/down, left/right, one-step and extend, and
         * each stays null until filled.
         */
        public UpDownBean UpDown;
        public LeftRightBean LeftRight;
        public OneStepBean OneStep;
        public ExtendBean Extend;
    }

    public static class LeftRightBean {
        public boolean Support;
    }

    public static class UpDownBean {
        public boolean Support;
    }

    public static class OneStepBean {
        public boolean Support;
    }

    public static class ExtendBean {
        public boolean Support;
    }


    /**
     * A second capability group that reuses TrackBean and GuardBean from the top level alongside
     * scan, defog and position beans. ResetLens and ResetPTZ are plain flags rather than beans.
     */
    public static class AFProfessionPTZBean {
        public boolean ResetLens;
        public boolean ResetPTZ;
        public TrackBean Track;
        public DefogBean Defog;
        public GuardBean Guard;
        public RangeScanBean RangeScan;
        public RangeScanTrackBean RangeScanTrack;
        public RangeScan360Bean RangeScan360;
        public CruiseTrackBean CruiseTrack;
        public Position3DBean Position3D;
    }

    public static class DefogBean {
        public boolean Support;
    }

    public static class RangeScanBean {
        public boolean Support;
    }

    public static class RangeScanTrackBean {
        public boolean Support;
    }

    public static class RangeScan360Bean {
        public boolean Support;
    }

    public static class CruiseTrackBean {
        public boolean Support;
    }

    public static class Position3DBean {
        public boolean Support;
    }
}
