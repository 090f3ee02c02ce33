/*
 * Describes what a device can do. Top-level booleans say whether a feature exists, and int Max and
 * Min pairs give the allowed range of a setting. Nested static classes group the image modes,
 * motion sensitivity levels, audio alarm sounds and the two variable light types. The nested
 * objects are plain references that stay null until something assigns them, so reading a flag
 * through an unassigned one throws NullPointerException. No top-level field has an initializer, so
 * every flag starts false, every number 0 and NormalInfrared null.
 */
package com.velleno.p6slite.model.xmlconfig;

public class DEVICE_CAP {

    /**
     * ChannelID is an int here, while DEV_CAP stores its ChannelID as a String, so moving a value
     * between the two needs a conversion.
     */
    public int ChannelID;
    public int AlarmInCount;
    public int AlarmOutCount;
    public int StreamCount;
    public int mosdLineEveryOsd;
    public int mosdCharCountEveryLine;
    public boolean NormalWhiteOpenLight;
    /**
     * This Max and Min pair, like the others below, both start at 0 until assigned, so an unset
     * pair allows only the value 0.
     */
    public int NormalWhiteOpenLightMax;
    public int NormalWhiteOpenLightMin;
    public boolean NormalWhiteCloseLight;
    public int NormalWhiteCloseLightMax;
    public int NormalWhiteCloseLightMin;
    public boolean ColorNight;
    public boolean Night;
    public boolean Day;
    public boolean Plan;
    public boolean ColorNightPlan;
    public boolean ColorNightDetail;
    public boolean ColorNightAuto;
    public boolean ColorNightAutoThreshold;
    public int ColorNightAutoThresholdMax;
    public int ColorNightAutoThresholdMin;
    public boolean IntelligentNight;
    public boolean IntelligentNightDetail;
    public boolean IntelligentNightThreshold;
    public int IntelligentNightThresholdMax;
    public int IntelligentNightThresholdMin;
    public boolean IntelligentNightDelayTime;
    public int IntelligentNightDelayTimeMax;
    public int IntelligentNightDelayTimeMin;
    public boolean IntelligentNightSensitivity;
    public int IntelligentNightSensitivityMax;
    public int IntelligentNightSensitivityMin;
    public boolean WiredNetwork;
    public boolean DisableIrLed; // 是否支持禁用红外
    public boolean LightCapability;
    public boolean WarmLight;
    public boolean NormalWhite;
    public String NormalInfrared;
    /**
     * The field has the same name as its type. Inside DEVICE_CAP, a bare VarWhite in an expression
     * therefore means this field, and static members of the nested class must be reached as
     * DEVICE_CAP.VarWhite. VarInfrared on the next line works the same way.
     */
    public VarWhite VarWhite;
    public VarInfrared VarInfrared;
    public boolean multiOsd;
    public boolean OneClickAlarmTrigger;            // 一键告警
    public boolean fastPlayback; //是否支持快速录像解析
    public boolean CloudStorageSupport; // 该设备是否支持云存储
    public boolean CloudUpgrade; // 该设备是否支持云升级
    public boolean PeopleTrack;
    public boolean PeopleDetect;              // P6S新增-人形检测
    public AudioAlarmType audioAlarmType;         // P6S新增-声光告警
    public boolean AudioAlarm;                      // P6S新增-声光告警
    public boolean AutoActive;                      // 主动侦测
    public boolean AutoPassive;                     // 被动侦测
    public boolean AutoFocus;                       // 自动聚焦
    public boolean G711u; // g711音频
    public boolean AMR; // amr音频
    public boolean playbackSpeedSupport; // 是否支持录像倍速播放
    public boolean ShakingHead;         // 是否支持云台摇头
    public boolean PTZAdvanceCruise;         // 云台高级巡航功能
    public boolean PTZAdvanceWatch;          // 云台看守位功能
    public boolean PTZAdvanceTrack;          // 云台高级追踪功能

    /**
     * imageMode and motionSensitive start null, like audioAlarmType, VarWhite and VarInfrared.
     */
    public ImageMode imageMode;
    public MotionSensitive motionSensitive;


    /**
     * {
     * "Enable":true,      //是否支持图像模式选择
     * "Normal":true       //是否支持一般模式
     * "FaceNoExposure":true       //是否支持防闪过曝
     * "LicensePlate":true       //是否支持车牌模式
     * }
     */
    public static class ImageMode {
        public boolean enable;
        public boolean Normal;
        public boolean FaceNoExposure;
        public boolean LicensePlate;
    }

    /**
     * These are seven independent flags. Any subset can be true at once, and all false means none
     * was set.
     */
    public static class MotionSensitive {
        public boolean Highest = false; // 灵敏度能力：最高
        public boolean Higher = false; // 灵敏度能力：较高
        public boolean High = false; // 灵敏度能力：高
        public boolean Middle = false; // 灵敏度能力：中
        public boolean Low = false; // 灵敏度能力：低
        public boolean Lower = false; // 灵敏度能力：较低
        public boolean Lowest = false; // 灵敏度能力：最低
    }

    /**
     * These are booleans, whereas DEV_CAP keeps its AudioAlarmType_ entries as Strings. NoFaceMask
     * and HasFaceMask sit in this group only here; in DEV_CAP they are plain fields without the
     * prefix.
     */
    public static class AudioAlarmType {
        public boolean Alarm;                   // 告警音频
        public boolean Custom;                  // 自定义音频
        public boolean dog;
        public boolean warning;
        public boolean monitoring;
        public boolean welcome;
        public boolean DeepWater; // 深水
        public boolean PrivateTerritory;  //   私人领地
        public boolean DangerZone; // 危险区域
        public boolean ValuableObjects; // 贵重物品
        public boolean HighWarning; // 高度预警
        public boolean PrivateParking; // 私家停车位
        public boolean NoFaceMask; // 未戴口罩
        public boolean HasFaceMask; // 已戴口罩
    }


    /**
     * Each mode flag is stored apart from Support and from the Max and Min ints of its mode, so
     * Manual can read true while Support reads false.
     */
    public static class VarWhite {
        public boolean Support;

        public boolean Auto;
        public int AutoMaxBT;
        public int AutoMinBT;

        public boolean Manual;
        public boolean ManualPlan;
        public boolean ManualPlanWhiteLight;
        public int ManualPlanWhiteLightMax;
        public int ManualPlanWhiteLightMin;

        public boolean ManualThreshold;
        public boolean ManualThresholdWhiteLight;
        public int ManualThresholdWhiteLightMax;
        public int ManualThresholdWhiteLightMin;

        public boolean ManualThresholdOpen;
        public boolean ManualThresholdOpenThreshold;
        public int ManualThresholdOpenMax;
        public int ManualThresholdOpenMin;

        public boolean ManualThresholdClose;
        public boolean ManualThresholdCloseThreshold;
        public int ManualThresholdCloseMax;
        public int ManualThresholdCloseMin;

        public boolean ControlMode;
    }

    /**
     * Like VarWhite, these flags and bounds are independent values with no checks between them.
     */
    public static class VarInfrared {
        public boolean Support;

        public boolean WorkMode;

        public boolean Auto;
        public int AutoMaxBT;
        public int AutoMinBT;

        public boolean Manual;

        public boolean ManualRedLight;
        public int ManualRedLightMaxRL;
        public int ManualRedLightMinRL;

        public boolean ManualThreshold;
        public int ManualThresholdMaxBT;
        public int ManualThresholdMinBT;
    }
}
