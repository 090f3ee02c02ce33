/*
 * Defines the string tags and integer slots for live-view control features, plus one enum per
 * device layout whose declaration order lists that layout's features. The tags are plain distinct
 * strings. Each enum's position comes from ordinal(), so the order in which constants are written
 * is itself data. The int groups are independent numbers that are never derived from the enums.
 * Nothing here holds state or runs logic.
 */
package com.velleno.p6slite.live;

/**
 * Has only static final constants and nested enums, with no instance fields or methods.
 */
public class LiveConst {
    /**
     * Every tag is a distinct lowercase string with a tag_ prefix, so an equals comparison against
     * a tag matches exactly one feature.
     */
    public static final String TAG_RECORD = "tag_record";
    public static final String TAG_SPEAK = "tag_speak";
    public static final String TAG_PTZ = "tag_ptz";
    public static final String TAG_PLAYBACK = "tag_playback";
    public static final String TAG_VIDEO_QUALITY = "tag_video_quality";
    public static final String TAG_VIDEO_MIRROR = "tag_video_mirror";
    public static final String TAG_CHANGE_SCREEN = "tag_change_screen";
    public static final String TAG_NVR_SCREEN = "tag_nvr_screen";
    public static final String TAG_IRCUT = "tag_ircut";
    public static final String TAG_WHITE_LIGHT = "tag_white_light";
    public static final String TAG_GUARD_POSITION = "tag_guard_position";
    public static final String TAG_ALARM_WHISTLE = "tag_alarm_whistle";
    public static final String TAG_SET = "tag_set";
    public static final String TAG_ONE_KEY_TEASE = "tag_one_key_tease";
    public static final String TAG_LIGHT_CONTROL = "tag_light_control";
    public static final String TAG_REMOTE_SHUTDOWN = "tag_remote_shutdown";
    public static final String TAG_SDCARD_PLAYBACK = "tag_sdcard_playback";
    public static final String TAG_CLOUD_PLAYBACK = "tag_cloud_playback";
    public static final String TAG_MOTION_DETECTION = "tag_motion_detection";
    public static final String TAG_DETECT_AREA = "tag_detect_area";
    public static final String TAG_PEOPLE_TRACK = "tag_people_track";
    public static final String TAG_DUAL_LIGHT = "tag_dual_light";
    public static final String TAG_NIGHT_LED = "tag_night_led";
    public static final String TAG_ONE_KEY_ALARM = "tag_one_key_alarm";
    public static final String TAG_AMBIENT_LIGHT = "tag_ambient_light";
    public static final String TAG_TRACKER_LINKAGE = "tag_tracker_linkage";
    public static final String TAG_PTZ_3D = "tag_ptz_3d";



    /**
     * Fixed integer slots for the standard layout. The blank line before ORDER_DETECT_AREA is only
     * spacing, and numbering continues from 3 to 4.
     */
    public static final int ORDER_PLAYBACK_MALL = 0;
    public static final int ORDER_VIDEO_QUALITY = 1;
    public static final int ORDER_SPEAK = 2;
    public static final int ORDER_PTZ = 3;

    public static final int ORDER_DETECT_AREA = 4;
    public static final int ORDER_VIDEO_MIRROR = 5;
    public static final int ORDER_PEOPLE_TRACK = 6;
    public static final int ORDER_GUARD_POSITION = 7;
    /**
     * 夜视灯
     */
    public static final int ORDER_NIGHT_LED = 8;
    public static final int ORDER_PLAYBACK = 9;
    /**
     * 双光灯
     */
    public static final int ORDER_DUAL_LIGHT = 10;

    /**
     * 一键告警
     */
    public static final int ORDER_ONE_KEY_ALARM = 11;

    public static final int ORDER_SDCARD_PLAYBACK = 10;
    public static final int ORDER_CLOUD_PLAYBACK = 11;

    public static final int ORDER_ONE_KEY_TEASE = 12;
    public static final int ORDER_SET = 13;
    /**
     * At 14, this is the highest value in this int group.
     */
    public static final int ORDER_FOUR_VIDEO_MIRROR = 14;


    /**
     * Ordinals run from 0 to 10 in declaration order. Inserting, removing or moving a constant
     * shifts the ordinal of every constant after it.
     */
    public enum LOW_POWER_ORDER {
        ORDER_CHANGE_SCREEN,
        ORDER_QUALITY,
        ORDER_PTZ,
        ORDER_PLAYBACK,
        ORDER_IRCUT,
        ORDER_GUARD_POSITION,
        ORDER_WHITE_LIGHT,
        ORDER_ALARM_WHISTLE,
        ORDER_MOTION_DETECTION,
        ORDER_DETECT_AREA,
        ORDER_PEOPLE_TRACK
    }

    /**
     * These ints are not this enum's ordinals. For example, LOW_POWER_ORDER.ORDER_PTZ.ordinal() is
     * 2, while LOW_POWER_ORDER_PTZ is 1.
     */
    public static final int LOW_POWER_ORDER_VIDEO_QUALITY = 0;
    public static final int LOW_POWER_ORDER_PTZ = 1;
    public static final int LOW_POWER_ORDER_IRCUT = 2;
    public static final int LOW_POWER_ORDER_WHITE_LIGHT = 3;
    public static final int LOW_POWER_ORDER_ALARM_WHISTLE = 4;
    public static final int LOW_POWER_ORDER_PLAYBACK = 5;
    public static final int LOW_POWER_ORDER_MOTION_DETECTION = 6;
    public static final int LOW_POWER_ORDER_PEOPLE_TRACK = 7;
    public static final int LOW_POWER_ORDER_GUARD_POSITION = 8;
    public static final int LOW_POWER_ORDER_DETECT_AREA = 9;

    /**
     * Has 18 constants with ordinals 0 to 17. The trailing comma after ORDER_PTZ_3D is legal Java
     * and adds no constant.
     */
    public enum AIOT_GIRD_ORDER {
        ORDER_CHANGE_SCREEN,
        ORDER_PTZ,
        ORDER_PLAYBACK,
        ORDER_LIGHT_CONTROL,
        ORDER_VIDEO_MIRROR,
        ORDER_NIGHT_MODE,
        ORDER_GUARD_POSITION,
        ORDER_WHITE_LIGHT,
        ORDER_ALARM_WHISTLE,
        ORDER_MOTION_DETECTION,
        ORDER_DETECT_AREA,
        ORDER_PEOPLE_TRACK,
        ORDER_DUAL_LIGHT,
        ORDER_NIGHT_LED,
        ORDER_ONE_KEY_ALARM,
        ORDER_AMBIENT_LIGHT,
        ORDER_TRACKER_LINKAGE,
        ORDER_PTZ_3D,
    }
    /**
     * Has 17 constants. Unlike AIOT_GIRD_ORDER, it begins with ORDER_RECORD and ORDER_SPEAK, and
     * it has no ORDER_LIGHT_CONTROL, ORDER_TRACKER_LINKAGE or ORDER_PTZ_3D.
     */
    public enum AIOT_LINEAR_ORDER {
        ORDER_RECORD,
        ORDER_SPEAK,
        ORDER_VIDEO_MIRROR,
        ORDER_PTZ,
        ORDER_PLAYBACK,
        ORDER_CHANGE_SCREEN,
        ORDER_NIGHT_MODE,
        ORDER_GUARD_POSITION,
        ORDER_WHITE_LIGHT,
        ORDER_ALARM_WHISTLE,
        ORDER_MOTION_DETECTION,
        ORDER_DETECT_AREA,
        ORDER_PEOPLE_TRACK,
        ORDER_DUAL_LIGHT,
        ORDER_NIGHT_LED,
        ORDER_ONE_KEY_ALARM,//一键告警
        ORDER_AMBIENT_LIGHT//环境光
    }


    /**
     * Has 14 constants. ORDER_PEOPLE_TRACK has ordinal 11 here, followed by ORDER_NIGHT_LED and
     * ORDER_VIDEO_MIRROR.
     */
    public enum TRIOCULAR_ORDER {
        ORDER_RECORD,
        ORDER_SPEAK,
        ORDER_PTZ,
        ORDER_PLAYBACK,
        ORDER_CHANGE_SCREEN,
        ORDER_IRCUT,
        ORDER_GUARD_POSITION,
        ORDER_WHITE_LIGHT,
        ORDER_ALARM_WHISTLE,
        ORDER_MOTION_DETECTION,
        ORDER_DETECT_AREA,
        ORDER_PEOPLE_TRACK,
        ORDER_NIGHT_LED,
        ORDER_VIDEO_MIRROR,
    }

    /**
     * Has 8 constants. The first five have the same names and ordinals (0 to 4) as in
     * TRIOCULAR_ORDER.
     */
    public enum AOV_TRIOCULAR_ORDER {
        ORDER_RECORD,
        ORDER_SPEAK,
        ORDER_PTZ,
        ORDER_PLAYBACK,
        ORDER_CHANGE_SCREEN,
        ORDER_VIDEO_MIRROR,
        ORDER_IRCUT,
        ORDER_DETECT_AREA,
    }

    /**
     * Has the same 14 constants as TRIOCULAR_ORDER, but the last three are ordered differently:
     * ORDER_PEOPLE_TRACK is 13 here instead of 11.
     */
    public enum FAKER_TRIOCULAR_ORDER {
        ORDER_RECORD,
        ORDER_SPEAK,
        ORDER_PTZ,
        ORDER_PLAYBACK,
        ORDER_CHANGE_SCREEN,
        ORDER_IRCUT,
        ORDER_GUARD_POSITION,
        ORDER_WHITE_LIGHT,
        ORDER_ALARM_WHISTLE,
        ORDER_MOTION_DETECTION,
        ORDER_DETECT_AREA,
        ORDER_NIGHT_LED,
        ORDER_VIDEO_MIRROR,
        ORDER_PEOPLE_TRACK
    }

    /**
     * Has 11 constants. ORDER_NVR and ORDER_SETTING appear in no other enum in this class.
     */
    public enum CCTV_ORDER {
        ORDER_NVR,
        ORDER_PTZ,
        ORDER_PLAYBACK,
        ORDER_SETTING,
        ORDER_PEOPLE_TRACK,

        ORDER_DUAL_LIGHT,
        ORDER_ONE_KEY_ALARM,//一键告警
        ORDER_VIDEO_MIRROR,//镜像

        ORDER_NIGHT_LED,
        ORDER_GUARD_POSITION,
        ORDER_PTZ_3D,
    }
}
