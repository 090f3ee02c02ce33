/*
 * Maps a recording-type string to a hex color for display. getColorByType sends strings that parse
 * as an int to the numeric-code table and all other strings to the named table. Both tables fall
 * back to blue for anything they do not list.
 */
package com.velleno.p6slite.utils;

public class RecordColor {

    public static final String TYPE_SD_NORMAL = "normal";
    public static final String TYPE_SD_TIME = "time";
    public static final String TYPE_SD_MANUAL = "manual";
    public static final String TYPE_SD_ALARM = "alarm";
    public static final String TYPE_SD_PIR = "pir";
    public static final String TYPE_SD_AI = "ai";
    public static final String TYPE_SD_MOTION = "motion";

    public static final String RECORD_COLOR_RED = "#FF0000";
    public static final String RECORD_COLOR_GREEN = "#00FF00";
    public static final String RECORD_COLOR_BLUE = "#0000FF";
    public static final String RECORD_COLOR_YELLOW = "#FFFF00";
    public static final String RECORD_COLOR_PURPLE = "#BF06FB";

    private static final int TYPE_OBS_MANUAL = 1;
    private static final int TYPE_OBS_TIMER = 2;
    private static final int TYPE_OBS_TRIGGER = 3;
    private static final int TYPE_OBS_MOTION = 4;
    private static final int TYPE_OBS_PIR = 5;
    private static final int TYPE_OBS_HUMAN = 6;
    private static final int TYPE_OBS_FACE_DETECT = 7;
    private static final int TYPE_OBS_FACE_RECO = 8;
    private static final int TYPE_OBS_FENCE_DETECT = 9;
    private static final int TYPE_OBS_OFF_DUTY = 10;
    private static final int TYPE_OBS_TRACK = 11;
    private static final int TYPE_OBS_TRIPWIRE = 12;
    private static final int TYPE_OBS_DOORBELL = 13;
    private static final int TYPE_OBS_GAS_DETECT = 14;

    private static final int TYPE_OBS_CRYING_DETECT = 10100;
    private static final int TYPE_OBS_FALL_DETECT = 10101;
    private static final int TYPE_OBS_PET_DETECT = 10102;
    private static final int TYPE_OBS_FACE_RECO_STRANGER = 10110;
    private static final int TYPE_OBS_FIRE_DETECT = 10117;

    /**
     * For example "3" parses to 3 and yields red, "alarm" yields red by name, and "abc" yields
     * blue. A null type fails isInt and then makes the string switch throw NullPointerException,
     * so callers must pass a non-null value.
     */
    public static String getColorByType(String type) {
        if (isInt(type)) {
            return getObsColorByType(Integer.parseInt(type));
        } else {
            return getSDColorByType(type);
        }
    }

    /**
     * Names match exactly and case-sensitively, so "Alarm" or " time" fall to the default branch
     * and get blue, like "normal".
     */
    private static String getSDColorByType(String type) {
        switch (type) {
            case TYPE_SD_NORMAL:
            case TYPE_SD_TIME:
                return RECORD_COLOR_BLUE;
            case RecordColor.TYPE_SD_MANUAL:
                return RECORD_COLOR_GREEN;
            case TYPE_SD_ALARM:
            case TYPE_SD_PIR:
                return RECORD_COLOR_RED;
            case TYPE_SD_AI:
                return RECORD_COLOR_PURPLE;
            case TYPE_SD_MOTION:
                return RECORD_COLOR_YELLOW;
            default:
                return RECORD_COLOR_BLUE;
        }
    }

    /**
     * Codes not listed here, such as 0 or 15, return blue. The 10100-range codes share purple with
     * the smaller detection codes.
     */
    private static String getObsColorByType(int type) {
        switch (type) {
            case TYPE_OBS_MANUAL:
                return RECORD_COLOR_GREEN;
            case TYPE_OBS_TIMER:
            case TYPE_OBS_MOTION:
                return RECORD_COLOR_YELLOW;
            case TYPE_OBS_FACE_DETECT:
            case TYPE_OBS_FACE_RECO:
            case TYPE_OBS_FENCE_DETECT:
            case TYPE_OBS_OFF_DUTY:
            case TYPE_OBS_FACE_RECO_STRANGER:
            case TYPE_OBS_FIRE_DETECT:
            case TYPE_OBS_CRYING_DETECT:
            case TYPE_OBS_FALL_DETECT:
            case TYPE_OBS_PET_DETECT:
            case TYPE_OBS_TRACK:
            case TYPE_OBS_TRIPWIRE:
            case TYPE_OBS_HUMAN:
                return RECORD_COLOR_PURPLE;
            case TYPE_OBS_TRIGGER:
            case TYPE_OBS_PIR:
            case TYPE_OBS_DOORBELL:
            case TYPE_OBS_GAS_DETECT:
                return RECORD_COLOR_RED;
            default:
                return RECORD_COLOR_BLUE;
        }
    }

    /**
     * Any exception counts as not an int, so null, "", "1.5" and values outside int range such as
     * "3000000000" all return false and are then looked up by name.
     */
    public static boolean isInt(String content) {
        try {
            Integer.parseInt(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
