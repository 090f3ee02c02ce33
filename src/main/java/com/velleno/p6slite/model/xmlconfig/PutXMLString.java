/*
 * Builds the XML bodies sent to devices as strings, and for face uploads as complete request
 * bytes. Most public methods pass a model object to toXml, which opens a root element and walks
 * the object's fields by reflection through appendFields, appendValue, fields and elementName. The
 * rest assemble fixed element lists with root and node, and the library methods put the Identify
 * and Timestamp pair from auth first. node escapes every text value through escape, while tag,
 * root and the raw otherXml or body parameters insert text unchanged. The class holds no fields,
 * so calls do not affect one another.
 */
package com.velleno.p6slite.model.xmlconfig;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.live.cctv.model.Position3DBean;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallFireDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.model.PushEventIntervalInfo;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AirQualityInfo;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.AlarmSchedule;
import com.velleno.p6slite.model.AmbientNightInfo;
import com.velleno.p6slite.model.AriDectAudioLightAlarm;
import com.velleno.p6slite.model.AssistantInterfaceBean;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.AutoMaintenance;
import com.velleno.p6slite.model.CARD_SELECT_CFG;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.CarIndexInfo;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.CryDetectBean;
import com.velleno.p6slite.model.DevFaceGroupInfo;
import com.velleno.p6slite.model.DevPersonInfo;
import com.velleno.p6slite.model.DevicePowerManageCfgInfo;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FaceBaseConfigInfo;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.FaceDetectRegion;
import com.velleno.p6slite.model.FaceGroupsInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.FireVoiceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.LicensePlateInfo;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.LightControlInfo;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.LongAwayHomeDetectCfg;
import com.velleno.p6slite.model.NightLedInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PTZCalibration;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.PersonStatisticsCfg;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.PolygonDetectPlan;
import com.velleno.p6slite.model.PolygonDetectPlanInfo;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.ScreenManagementCfg;
import com.velleno.p6slite.model.SonInfo;
import com.velleno.p6slite.model.TimeRemindPlan;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.VoiceLightInfo;
import com.velleno.p6slite.model.WatchCarePresetAttributeInfo;
import com.velleno.p6slite.model.WatchCarePresetInfo;
import com.velleno.p6slite.model.WhiteLightEnable;
import com.velleno.p6slite.model.WirelessSignalBoostInfo;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.ai.AiElectronic;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.alarmout.AlarmOutInfo;
import com.velleno.p6slite.model.alarmout.AlarmOutSchedule;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmCfg;
import com.velleno.p6slite.model.intercom.IntercomMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备命令（cmd902 PUT）的 XML 内容。
 * 对象按字段生成节点：节点名为 @SerializedName 的值或字段名（首字母大写），List 字段生成重复的同名节点，
 * 嵌套对象生成子节点；值为 null 的字段不输出。根节点带 Version="1.0"。
 * XmlUtils 按同样的规则解析设备返回的 XML。
 */
public class PutXMLString {

    // ================================================================== 对象配置

    /**
     * 移动侦测（/Pictures/{ch}/Motion）
     */
    public static String getAlarmMoveXml(MOVE info) {
        // Every object wrapper below follows this shape: the argument's non-null fields become
        // child elements under the named root, and a null argument yields only the empty root with
        // its Version attribute.
        return toXml("Motion", info);
    }

    /**
     * 移动侦测区域（/Pictures/{ch}/Motion/RegionsV2）
     */
    public static String getMove_RegionsXml(MOVE_REGIONSV2 info) {
        return toXml("RegionsV2", info);
    }

    /**
     * PIR 侦测（/Pictures/{ch}/PIRDetect）
     */
    public static String getPirDetect(PIR_DETECT info) {
        return toXml("PIRDetect", info);
    }

    /**
     * 雷达侦测（/Pictures/{ch}/RadarDetect）
     */
    public static String getRadarDetect(RadarDetect info) {
        return toXml("RadarDetect", info);
    }

    /**
     * 移动追踪（/Pictures/{ch}/MoveTrack）
     */
    public static String putMoveTrack(MoveTrack info) {
        return toXml("MoveTrack", info);
    }

    /**
     * 人形侦测（/Pictures/{ch}/PeopleDetect）
     */
    public static String getPeopleXml(PEOPLE info) {
        return toXml("PeopleDetect", info);
    }

    /**
     * 人形侦测 V1（/Pictures/{ch}/PeopleDetectV1）
     */
    public static String getPeopleXmlV1(PEOPLE info) {
        // Takes the same PEOPLE type as getPeopleXml; only the root element name differs,
        // PeopleDetect versus PeopleDetectV1.
        return toXml("PeopleDetectV1", info);
    }

    /**
     * 低功耗设备人形侦测 V1
     */
    public static String getLowPowerPeopleXmlV1(PeopleDetectV1 info) {
        // Shares the PeopleDetectV1 root with getPeopleXmlV1 but serializes the separate
        // PeopleDetectV1 type, so its child elements come from that class's fields.
        return toXml("PeopleDetectV1", info);
    }

    /**
     * 人形追踪计划
     */
    public static String putPeopleTrackSchedule(PEOPLE_TRACK_SCHEDULE info) {
        return toXml("PeopleTrackSchedule", info);
    }

    /**
     * 动物侦测
     */
    public static String getAnimalXml(ANIMAL info) {
        return toXml("AnimalDetect", info);
    }

    /**
     * 车辆侦测
     */
    public static String getCarXml(CAR info) {
        return toXml("CarDetect", info);
    }

    /**
     * 人脸侦测
     */
    public static String getFaceDetectionXml(FaceDetect info) {
        return toXml("FaceDetect", info);
    }

    /**
     * 人脸侦测区域（/Face/{ch}/DetectRegion）
     */
    public static String getFaceDetectRegionXml(FaceDetectRegion info) {
        return toXml("DetectRegion", info);
    }

    /**
     * 久未归家侦测
     */
    public static String getLongAwayHomeDetectXml(LongAwayHomeDetectCfg info) {
        return toXml("LongAwayHomeDetect", info);
    }

    /**
     * 区域入侵（/Alarm/{ch}/PolygonConfig）
     */
    public static String getRegionalProtectionXml(PolygonConfig info) {
        return toXml("PolygonConfig", info);
    }

    /**
     * 区域入侵布防计划
     */
    public static String putPolygonSchedule(PolygonDetectPlanInfo info) {
        return toXml("PolygonSchedule", info);
    }

    /**
     * 区域入侵布防计划
     */
    public static String getProtectionTimePlanXml(PolygonDetectPlan info) {
        // Same PolygonSchedule root as putPolygonSchedule, filled from PolygonDetectPlan instead
        // of PolygonDetectPlanInfo; the two outputs differ only by the fields each type declares.
        return toXml("PolygonSchedule", info);
    }

    /**
     * 报警布防计划（/Alarm/1/AlarmSchedule）
     */
    public static String getAlarmScheduleXml(AlarmSchedule info) {
        return toXml("AlarmSchedule", info);
    }

    /**
     * 报警输出计划（/Alarm/AlarmOut/{n}/Schedule）
     */
    public static String getAlarmOutSchedule(AlarmOutSchedule info) {
        // The root is the bare name Schedule; which alarm output it targets is not written by this
        // method.
        return toXml("Schedule", info);
    }

    /**
     * 报警叠加信息（/Alarm/OverlayInfo）
     */
    public static String getAlarmOverLayInfo(AlarmOverlayInfo info) {
        return toXml("OverlayInfo", info);
    }

    /**
     * 灯光警戒（/Alarm/{ch}/LightWarning）
     */
    public static String getLightWarning(LightWarning info) {
        return toXml("LightWarning", info);
    }

    /**
     * 声光报警配置（/Alarm/{ch}/VoiceLightConfig）
     */
    public static String putVoiceLightDesignCfg(VoiceLightInfo info) {
        return toXml("VoiceLightConfig", info);
    }

    /**
     * 声光报警
     */
    public static String getVoiceXML(VoiceLight info) {
        return toXml("VoiceLight", info);
    }

    /**
     * 一键报警配置
     */
    public static String putOneClickAlarmCfg(OneClickAlarmCfg info) {
        return toXml("OneClickAlarmCfg", info);
    }

    /**
     * 有害气体声光报警
     */
    public static String getAirDetectLightWarning(AriDectAudioLightAlarm info) {
        return toXml("AriDectAudioLightAlarm", info);
    }

    /**
     * 空气质量报警
     */
    public static String putAirQualityInfo(AirQualityInfo info) {
        return toXml("AirQualityInfo", info);
    }

    /**
     * 烟火侦测（/System/FireDetectCfgInfo）
     */
    public static String getFireDetectXml(FireDetectInfo info) {
        return toXml("FireDetectCfgInfo", info);
    }

    /**
     * 烟火侦测语音报警
     */
    public static String getFireVoiceXml(FireVoiceInfo info) {
        return toXml("FireDetectExCfg", info);
    }

    /**
     * 越界侦测（/System/CrossBorderDetectUIDesignInfo）
     */
    public static String putCrossBorderNvrXML(CrossBounderInfo info) {
        return toXml("CrossBorderDetectUIDesignCfg", info);
    }

    /**
     * 电子围栏（/System/ElectronicDenceUIDesignCfg）
     */
    public static String putElectronicInfoXML(ElectronicDenceUIDesignCfgInfo info) {
        return toXml("ElectronicDenceUIDesignCfg", info);
    }

    /**
     * 电子围栏 V2（/System/ElectronicDenceUIDesignCfgV2）
     */
    public static String putElectronicInfoXMLV2(ElectronicDenceUIDesignCfgInfo info) {
        return toXml("ElectronicDenceUIDesignCfgV2", info);
    }

    /**
     * 离岗侦测（/System/OffDutyDetectUIDesignCfg）
     */
    public static String putOffDutyDetectUIDesignCfg(OffDutyDetectUIDesignCfg info) {
        return toXml("OffDutyDetectUIDesignCfg", info);
    }

    /**
     * 客流统计 V2
     */
    public static String getPassengerFlowXmlV2(PassengerFlowInfo info) {
        return toXml("PassengerFlowStatisticsUIDesignCfgV2", info);
    }

    /**
     * 车流统计
     */
    public static String getCarFlowXml(CarFlowInfo info) {
        return toXml("CarFlowStatisticsUIDesignCfg", info);
    }

    /**
     * 人数统计配置
     */
    public static String putPersonStatisticsCfg(PersonStatisticsCfg info) {
        return toXml("PersonStatisticsCfg", info);
    }

    /**
     * 电动车侦测（/System/EBikeDetectCfg）
     */
    public static String getEBikeDetectCfgXmlString(EBikeDetectCfg info) {
        return toXml("EBikeDetectCfg", info);
    }

    /**
     * 车牌布控（/System/LicensePlateSurveillanceUIDesignCfg）
     */
    public static String getLicensePlateConfigXmlString(LicensePlateSurveillanceConfig info) {
        return toXml("LicensePlateSurveillanceUIDesignCfg", info);
    }

    /**
     * 哭声尖叫侦测（/AI/CryScreamDetect）
     */
    public static String getCryDetectXml(CryDetectBean info) {
        return toXml("CryScreamDetect", info);
    }

    /**
     * 车牌抓拍（/AI/CarPlateSnap）
     */
    public static String getAiCarDetectXml(AiCarSnap info) {
        return toXml("CarPlateSnap", info);
    }

    /**
     * 人脸抓拍（/AI/FaceSnapshotCfg）
     */
    public static String getAiFaceDetectXml(AiFace info) {
        return toXml("FaceSnapshotCfg", info);
    }

    /**
     * 电子围栏报警联动
     */
    public static String getAiElectronicDetectXml(AiElectronic info) {
        return toXml("ElectronicDenceCfgEx", info);
    }

    /**
     * 智能追踪（/AI/IntelligentTrack）
     */
    public static String putIntelligentTrackXML(IntelligentTrackInfo info) {
        return toXml("IntelligentTrack", info);
    }

    /**
     * 推送间隔（/System/{ch}/PushEventInterval）
     */
    public static String getPushEventIntervalXml(PushEventInterval info) {
        return toXml("PushEventInterval", info);
    }

    /**
     * 算法推送间隔
     */
    public static String getAlgoPushEventIntervalXml(PushEventIntervalInfo info) {
        // Writes the same PushEventInterval root as getPushEventIntervalXml, but from the
        // algorithm-mall PushEventIntervalInfo type.
        return toXml("PushEventInterval", info);
    }

    /**
     * 报警音配置（/System/AudioAlarmConfig）
     */
    public static String getAudioAlarmConfigXml(AudioAlarmConfig info) {
        return toXml("AudioAlarmConfig", info);
    }

    /**
     * 报警音配置 V1（/System/1/AudioAlarmConfigV1）
     */
    public static String getAudioConfigXML(AudioAlarmConfig info) {
        // Same AudioAlarmConfig input as getAudioAlarmConfigXml; only the root changes to
        // AudioAlarmConfigV1.
        return toXml("AudioAlarmConfigV1", info);
    }

    /**
     * 报警音
     */
    public static String getAudioXML(ALARM_AUDIO info) {
        return toXml("AlarmAudio", info);
    }

    /**
     * 音频
     */
    public static String getAudio(AUDIO info) {
        return toXml("AudioStream", info);
    }

    /**
     * 音频流（/Streams/AudioStream）
     */
    public static String getAudioStreamXml(AudioStreamBean info) {
        // Shares the AudioStream root with getAudio; the two differ only in the class whose fields
        // are written.
        return toXml("AudioStream", info);
    }

    /**
     * 对讲模式（/System/DeviceIntercomMode）
     */
    public static String putIntercomMode(IntercomMode info) {
        return toXml("DeviceIntercomMode", info);
    }

    /**
     * OSD（/Pictures/{ch}/OSD）
     */
    public static String getOsdXml(OSD info) {
        return toXml("OSD", info);
    }

    /**
     * 多行 OSD（/Pictures/{ch}/MultiOSDV2）
     */
    public static String getMultiOSD(MultiLineOSD info) {
        return toXml("MultiOSDV2", info);
    }

    /**
     * 码流配置（/Streams/{ch}/{n}）
     */
    public static String getStreamXml(STREAMS.StreamConfig info) {
        return toXml("StreamConfig", info);
    }

    /**
     * 日夜切换（/Images/{ch}/IrCutFilter）
     */
    public static String putIrcutXML(IRCUT info) {
        return toXml("IrCutFilter", info);
    }

    /**
     * 图像基本参数 / 防闪烁（/Images/{ch}/Basic）
     */
    public static String getAntiFlickerXml(BASIC info) {
        return toXml("Basic", info);
    }

    /**
     * 夜视配置（/System/DeviceNightVisionCfg）
     */
    public static String getNightCfgXml(NIGHT_CFG info) {
        return toXml("DeviceNightVisionCfg", info);
    }

    /**
     * 夜灯（/System/NightLedInfo）
     */
    public static String getNightLedXml(NightLedInfo info) {
        return toXml("NightLedInfo", info);
    }

    /**
     * 白光灯
     */
    public static String getWhiteLightXml(WhiteLightEnable info) {
        return toXml("WhiteLight", info);
    }

    /**
     * 氛围灯（/System/AtmosphereLightCfg）
     */
    public static String getAmbientNightXml(AmbientNightInfo info) {
        return toXml("AtmosphereLightCfg", info);
    }

    /**
     * 灯光控制（/System/LightControlCfg）
     */
    public static String getLightControlXml(LightControlInfo info) {
        return toXml("LightControlCfg", info);
    }

    /**
     * 屏幕管理
     */
    public static String getScreenManagementCfgXml(ScreenManagementCfg info) {
        return toXml("ScreenManagementCfg", info);
    }

    /**
     * 抓拍
     */
    public static String getCaptureXml(CAPTURE info) {
        return toXml("Capture", info);
    }

    /**
     * 云台配置（/PTZ/{ch}/Config）
     */
    public static String getPtzSpeedXml2(PTZCFG info) {
        return toXml("Config", info);
    }

    /**
     * 云台配置（/PTZ/{ch}/Config）
     */
    public static String getPtzSpeedXml3(PTZCFG info) {
        // Produces exactly the same output as getPtzSpeedXml2 for the same argument.
        return toXml("Config", info);
    }

    /**
     * 云台校准（/PTZ/1/CalibrationCfg）
     */
    public static String putCalibration(PTZCalibration info) {
        return toXml("CalibrationCfg", info);
    }

    /**
     * 巡航时间段（/PTZ/{ch}/CruiseTimeSlot）
     */
    public static String getPtzCruiseTimeSlotList(PTZCruiseTimeSlot info) {
        return toXml("CruiseTimeSlot", info);
    }

    /**
     * 轨迹时间段（/PTZ/{ch}/TrackTimeSlot）
     */
    public static String getPtzTrackTimeSlotList(PTZTrackTimeSlot info) {
        return toXml("TrackTimeSlot", info);
    }

    /**
     * 3D 定位（/System/Device3DPositioningCfg）
     */
    public static String getPosition3DRequest(Position3DBean info) {
        return toXml("Device3DPositioningCfg", info);
    }

    /**
     * 看护位（/PTZ/{ch}/WatchCarePreset）
     */
    public static String getWatchCarePresetXml(WatchCarePresetInfo info) {
        return toXml("WatchCarePreset", info);
    }

    /**
     * 看护位属性（/PTZ/{ch}/WatchCarePresetAttribute）
     */
    public static String getWatchCarePresetAttributeXml(WatchCarePresetAttributeInfo info) {
        return toXml("WatchCarePresetAttribute", info);
    }

    /**
     * 电源管理
     */
    public static String getPowerConfig(POWER_MANAGEMENT info) {
        return toXml("PowerManagement", info);
    }

    /**
     * 功耗模式（/System/DevicePowerManageCfg）
     */
    public static String putDevicePowerManageCfgInfo(DevicePowerManageCfgInfo info) {
        return toXml("DevicePowerManageCfg", info);
    }

    /**
     * AOV 功耗模式（/System/DevicePowerManageCfg）
     */
    public static String putDevicePowerManageCfgInfoAOV(DevicePowerManageCfgInfo info) {
        // Output is identical to putDevicePowerManageCfgInfo; only the V2 variant below changes
        // the root name.
        return toXml("DevicePowerManageCfg", info);
    }

    /**
     * 功耗模式 V2（/System/DevicePowerManageCfgV2）
     */
    public static String putDevicePowerManageCfgInfoV2(DevicePowerManageCfgInfo info) {
        return toXml("DevicePowerManageCfgV2", info);
    }

    /**
     * 休眠信息（/System/DeviceSleepInfo）
     */
    public static String getSleepInfo(SLEEP_INFO info) {
        return toXml("DeviceSleepInfo", info);
    }

    /**
     * 自动维护
     */
    public static String getAutoMaintenance(AutoMaintenance info) {
        return toXml("AutoMaintenance", info);
    }

    /**
     * 时间（/System/Time）
     */
    public static String getTimeXml(TIME info) {
        return toXml("Time", info);
    }

    /**
     * 夏令时（/System/DST）
     */
    public static String getTimeDSTXml(DST info) {
        return toXml("DST", info);
    }

    /**
     * 有线网络 IP（/Network/Interfaces/{n}/IPAddress）
     */
    public static String putNetworkIp(IPADDRESS info) {
        return toXml("IPAddress", info);
    }

    /**
     * 4G 卡选择（/Network/4GCardSelectCfg）
     */
    public static String get4GCardSelectCfg(CARD_SELECT_CFG info) {
        // Object-based form of switch4GCard: the child elements follow the CARD_SELECT_CFG fields
        // rather than the fixed CardID and ICCID pair.
        return toXml("CardSelectCfg", info);
    }

    /**
     * 云存储录像计划（/Network/CloudStorage/RecordPlan）
     */
    public static String getObsRecord(OBS_RECORD info) {
        return toXml("RecordPlan", info);
    }

    /**
     * 人脸识别规则（/FaceReco/{ch}/RecoRuleList）
     */
    public static String getFaceRecoListXmlNew(FACE info) {
        // Writes a single FACE's fields directly under RecoRuleList, without the RecoRule wrapper
        // that getFaceRecoListXml puts around each entry.
        return toXml("RecoRuleList", info);
    }

    /**
     * 人脸识别基本配置（/FaceReco/{ch}/BaseConfig）
     */
    public static String getBaseConfigXmlString(FACE_BASE_CONFIG info) {
        return toXml("BaseConfig", info);
    }

    /**
     * 人脸识别基本配置（/FaceReco/{ch}/BaseConfig）
     */
    public static String getFaceBaseConfigXmlString(FaceBaseConfigInfo info) {
        // Same BaseConfig root as getBaseConfigXmlString, filled from FaceBaseConfigInfo instead
        // of FACE_BASE_CONFIG.
        return toXml("BaseConfig", info);
    }

    /**
     * 测温配置
     */
    public static String getTemperatureXmlString(FACE_TEMP info) {
        return toXml("Temperature", info);
    }

    /**
     * 测温报警配置
     */
    public static String getTemperatureAlarmString(FACE_TEMP_ALARM info) {
        return toXml("TemperatureAlarm", info);
    }

    /**
     * 辅助接口控制（/System/1/AssistantInterfaceControl）
     */
    public static String getAssistantInterfaceXml(AssistantInterfaceBean info) {
        return toXml("AssistantInterfaceControl", info);
    }

    /**
     * 新增定时提醒（/System/AddTimeRemindPlan）
     */
    public static String getAddTimeRemindPlanXml(TimeRemindPlan info) {
        return toXml("TimeRemindPlan", info);
    }

    /**
     * 修改定时提醒（/System/ModifyTimeRemindPlan）
     */
    public static String getModifyTimeRemindPlanXml(TimeRemindPlan info) {
        // The body is identical to the add variant; whether a plan is added or modified depends
        // only on the command path the caller sends it to.
        return toXml("TimeRemindPlan", info);
    }

    /**
     * 算法商城跌倒检测配置
     */
    public static String putAlgoMallFallDetectInfo(AlgoMallFallDetectInfo info) {
        return toXml("FallDetect", info);
    }

    /**
     * 算法商城人脸识别配置
     */
    public static String putAlgoMallFaceRecognitionInfo(AlgoMallFaceRecognitionInfo info) {
        return toXml("FaceRecognition", info);
    }

    /**
     * 算法商城烟火检测配置
     */
    public static String putAlgoMallFireDetectInfo(AlgoMallFireDetectInfo info) {
        return toXml("FireDetect", info);
    }

    /**
     * 算法商城宠物识别配置
     */
    public static String putAlgoMallPetIdentifyInfo(AlgoMallPetIdentifyInfo info) {
        return toXml("PetIdentify", info);
    }

    // ================================================================== 透传

    /**
     * NVR/HVR 通道透传请求（PUT /System/TransferRequest 的内容）
     *
     * @param channel 通道号（从 0 开始）
     * @param method  Get / Put / Post
     * @param url     通道设备上的命令路径
     * @param body    命令内容（已 Base64 编码），Get 时为空
     */
    public static String getTransferXML(int channel, String method, String url, String body) {
        // This root carries no Version attribute, unlike root() and toXml. A null method becomes
        // GET, and any other method is upper-cased with the English locale, so "Put" becomes PUT
        // whatever the phone's language. body is appended without escape(): Base64 text uses only
        // letters, digits, '+', '/' and '=', none of which escape() would change, and a null body
        // gives an empty RequestBody. ChannelID, Method and Url still pass through node() and are
        // escaped.
        return "<TransferRequestInfo>\n"
                + "<RequestID>p2p_android</RequestID>\n"
                + node("ChannelID", channel)
                + node("Method", method == null ? "GET" : method.toUpperCase(Locale.ENGLISH))
                + node("Url", url)
                + "<RequestBody>" + (body == null ? "" : body) + "</RequestBody>\n"
                + "</TransferRequestInfo>";
    }

    // ================================================================== 单个参数的命令

    /**
     * 看护位（/PTZ/{ch}/WatchCarePreset）
     */
    public static String getWatchCarePreset(String preset) {
        // Single-value commands: node() turns the argument into text with String.valueOf and
        // escapes it, and a null string still produces an element, just an empty one, rather than
        // leaving it out.
        return root("WatchCarePreset", node("Preset", preset));
    }

    /**
     * 人形停留时长，单位秒（/Pictures/{ch}/PeopleDetectStayTime）
     */
    public static String getPeopleDetectStayTime(String stayTime) {
        return root("PeopleDetectStayTime", node("StayTime", stayTime));
    }

    /**
     * 设备绑定码（/System/DeviceBindConfig）
     */
    public static String getBindConfig(String sCode) {
        return root("DeviceBindConfig", node("SCode", sCode));
    }

    /**
     * 算法商城服务器地址（/System/AlgoMallServerURL）
     */
    public static String getAlgoMallServerURL(String url) {
        return root("AlgoMallServerURL", node("AlgoMallServerAddress", url));
    }

    /**
     * 云存储开关（/Network/CloudStorage/BaseConfig）
     */
    public static String getObsEnable(String enable) {
        return root("BaseConfig", node("EnableStatus", enable));
    }

    /**
     * 自定义码流模式
     */
    public static String getDIYModeRequest(int mode) {
        // An int is written in decimal, so mode 2 gives a Mode element containing 2.
        return root("DIYMode", node("Mode", mode));
    }

    /**
     * 立即休眠 / 唤醒（/System/DeviceSleepControl）
     */
    public static String getSleepCtl(int sleepNow) {
        return root("DeviceSleepControl", node("SleepNow", sleepNow));
    }

    /**
     * 一键呼叫通话状态（/System/DeviceOneButtonCall）
     */
    public static String getDeviceOneButtonCallXML(boolean isTalking) {
        // Booleans are written as the words true or false, so false gives an IsTalking element
        // containing false.
        return root("DeviceOneButtonCall", node("IsTalking", isTalking));
    }

    /**
     * 一键呼叫功能开关（/System/DevOneBtnCallFuncCfg）
     */
    public static String putOneCallCfg(boolean enable) {
        return root("DevOneBtnCallFuncCfg", node("Enable", enable));
    }

    /**
     * 模块恢复默认（/System/DeviceModuleResetDefault）
     */
    public static String getDefaultRequest(boolean call, boolean video, boolean audio, boolean network, boolean alarm) {
        // Children appear in parameter order, from Call through Alarm, each written as true or
        // false.
        return root("DeviceModuleResetDefault",
                node("Call", call),
                node("Video", video),
                node("Audio", audio),
                node("Network", network),
                node("Alarm", alarm));
    }

    /**
     * 切换 4G 卡（/Network/4GCardSelectCfg）
     */
    public static String switch4GCard(String iccid, int cardId) {
        // CardID is written before ICCID; a null iccid gives an empty ICCID element.
        return root("CardSelectCfg", node("CardID", cardId), node("ICCID", iccid));
    }

    /**
     * 枪球联动：球机转到画面坐标（/PTZ/1/Linkage/Goto）
     */
    public static String putLinkageGotoLocal(int x, int y) {
        return root("LinkageGoto", node("X", x), node("Y", y));
    }

    /**
     * 报警消除（/System/{ch}/AudioAlarmEliminate）
     *
     * @param alarmType 报警类型
     * @param duration  消除时长
     */
    public static String getAudioAlarmEliminateXmlString(String alarmType, int duration) {
        return root("AudioAlarmEliminate", node("AlarmType", alarmType), node("EliminateDuration", duration));
    }

    /**
     * 一键逗宠（/System/OneClickTeasePet）
     */
    public static String putOneClickTeasePetInfo() {
        // Takes no input; Enable is always written as true.
        return root("OneClickTeasePet", node("Enable", true));
    }

    /**
     * 扫码登录确认（/System/QRScanAuth）
     */
    public static String putScanQRLogin(String userName, String password, String factoryName, boolean isHost) {
        // Credentials are escaped like any other value, so a password containing '&' is sent as
        // &amp;.
        return root("QRScanAuthInfo",
                node("UserName", userName),
                node("Password", password),
                node("FactoryName", factoryName),
                node("IsHost", isHost));
    }

    /**
     * 设备异常事件联动（/System/Exception）
     *
     * @param eventType 当前选择的异常类型
     */
    public static String getExceptionXml(EXCEPTION exception, int eventType) {
        // EventType is written first, ahead of the EXCEPTION fields. exception must not be null,
        // because appendFields calls getClass() on it directly.
        StringBuilder sb = new StringBuilder();
        sb.append(node("EventType", eventType));
        appendFields(sb, exception);
        return root("Exception", sb.toString());
    }

    /**
     * 数字变倍（/System/DeviceDigitalMultiple）
     */
    public static String getDigitalMultipleXml(String digitalMultiple, String digitalMultipleDouble, int type, DigitalMultiple info) {
        // The last two elements read public fields of info; when info is null they are still
        // written, but empty. The string parameters are escaped and written as given, with null
        // becoming an empty element.
        return root("DeviceDigitalMultiple",
                node("DigitalMultiple", digitalMultiple),
                node("DigitalMultipleDouble", digitalMultipleDouble),
                node("DeviceDigitalMultipleType", type),
                node("IPCSupportedBoardDigitalMaxMultiple", info == null ? "" : info.IPCSupportedBoardDigitalMaxMultiple),
                node("CustomBoardDigitalMaxMultiple", info == null ? "" : info.CustomBoardDigitalMaxMultiple));
    }

    /**
     * 客流统计配置（/System/PassengerFlowStatisticsUIDesignCfg）
     *
     * @param resetStatistics 是否同时清零统计数据
     */
    public static String getPassengerFlowXml(PassengerFlowInfo info, boolean resetStatistics) {
        // Unlike toXml, a null info still yields the root, holding at most ResetStatistics.
        // ResetStatistics goes after all object fields and is left out entirely when false, rather
        // than written as false.
        StringBuilder sb = new StringBuilder();
        if (info != null) appendFields(sb, info);
        if (resetStatistics) sb.append(node("ResetStatistics", true));
        return root("PassengerFlowStatisticsUIDesignCfg", sb.toString());
    }

    /**
     * 报警音（带根节点名称，如 ElectronicDenceCfgEx、CrossBorderDetectCfgEx）
     */
    public static String getAIOTVoiceAlarmXml(AIVoiceAlarm info, String rootName) {
        // The caller supplies the root name, so the same AIVoiceAlarm fields can be sent under
        // different root elements.
        return toXml(rootName, info);
    }

    /**
     * 报警输出列表（/Alarm/AlarmOut）
     */
    public static String getAlarmOutList(List<AlarmOutInfo> list) {
        // Each entry becomes an AlarmOut element whose children come from its public fields ID,
        // Name and Delay, with null fields left out. Null entries are skipped by appendValue, and
        // a null or empty list gives an empty AlarmOutList.
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (AlarmOutInfo info : list) {
                appendValue(sb, "AlarmOut", info);
            }
        }
        return root("AlarmOutList", sb.toString());
    }

    /**
     * 人脸识别规则列表（/FaceReco/{ch}/RecoRuleList）
     */
    public static String getFaceRecoListXml(List<FACE> list) {
        // Same pattern as getAlarmOutList: one RecoRule element per non-null FACE, all under
        // RecoRuleList.
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (FACE face : list) {
                appendValue(sb, "RecoRule", face);
            }
        }
        return root("RecoRuleList", sb.toString());
    }

    /**
     * NTP（/System/NTP）
     */
    public static String getTimeNTPXml(TIME_NTP ntp) {
        return toXml("NTP", ntp);
    }

    /**
     * 无线信号增强（/Network/Interfaces/2/WirelessEx）
     */
    public static String putWirelessSignalBoostXML(WirelessSignalBoostInfo info) {
        return toXml("WirelessEx", info);
    }

    // ================================================================== 固件升级

    /**
     * 开始下载通道设备固件（/System/CloudUpgradeDownloadStart）
     */
    public static String getFirmwareDownloadAction(int channelId, String passport, String firmwareName) {
        return root("DownloadAction",
                node("ChannelID", channelId),
                node("Passport", passport),
                node("FirmwareName", firmwareName));
    }

    /**
     * Same as getFirmwareDownloadAction without the ChannelID element.
     */
    public static String getFirmwareDownloadActionNoChannel(String passport, String firmwareName) {
        return root("DownloadAction",
                node("Passport", passport),
                node("FirmwareName", firmwareName));
    }

    /**
     * 开始下载算法固件
     */
    public static String getAlgoFirmwareDownloadActionNoChannel(String passport, String firmwareName) {
        // Differs from the no-channel download only in the root name, AlgoDownloadAction.
        return root("AlgoDownloadAction",
                node("Passport", passport),
                node("FirmwareName", firmwareName));
    }

    /**
     * 终止下载 / 开始升级（按 Passport）
     */
    public static String getPassportAction(int channelId, String passport) {
        return root("PassportAction", node("ChannelID", channelId), node("Passport", passport));
    }

    /**
     * Channel-less form of getPassportAction.
     */
    public static String getPassportActionNoChannel(String passport) {
        return root("PassportAction", node("Passport", passport));
    }

    // ================================================================== 统计查询

    /**
     * 离岗统计（某天，yyyyMMdd）
     */
    public static String getOffDutyDetectStatistics(String date) {
        return root("OffDutyDetectStatistics", node("Date", date));
    }

    /**
     * 车流统计（开始日期 ~ 结束日期）
     */
    public static String getCarFlowStatistics(String startYear, String startMonth, String startDay,
                                              String endYear, String endMonth, String endDay) {
        // Date parts are joined by plain string concatenation with no padding or checks, so
        // callers must pass fixed-width parts; a month of "5" makes the value one character
        // shorter than "05" would.
        return root("CarFlowStatistics",
                node("StartDate", startYear + startMonth + startDay),
                node("EndDate", endYear + endMonth + endDay));
    }

    /**
     * 客流统计（开始日期 ~ 结束日期）
     */
    public static String getPassengerFlowStatistics(String startYear, String startMonth, String startDay,
                                                    String endYear, String endMonth, String endDay) {
        return root("PassengerFlowStatistics",
                node("StartDate", startYear + startMonth + startDay),
                node("EndDate", endYear + endMonth + endDay));
    }

    /**
     * 人数统计（某天）
     */
    public static String getPersonStatistics(String year, String month, String day) {
        // Single-day query: the same concatenated value is used for both StartDate and EndDate.
        return root("PersonStatistics", node("StartDate", year + month + day), node("EndDate", year + month + day));
    }

    /**
     * 人数统计（开始日期 ~ 结束日期）
     */
    public static String getPersonStatistics(String startYear, String startMonth, String startDay,
                                             String endYear, String endMonth, String endDay) {
        return root("PersonStatistics",
                node("StartDate", startYear + startMonth + startDay),
                node("EndDate", endYear + endMonth + endDay));
    }

    // ================================================================== 定时提醒

    public static String getDeleteTimeRemindPlanXml(int id) {
        // Only the ID is sent; the command path decides that the plan is deleted.
        return root("TimeRemindPlan", node("ID", id));
    }

    /**
     * 自定义提醒音命名（/System/TimeRemindAudioInfoAdd）
     */
    public static String getTimeRemindAudioInfoAddXml(int voiceType, String name) {
        return root("TimeRemindAudioInfo", node("VoiceType", voiceType), node("Name", name));
    }

    /**
     * 删除自定义提醒音（/System/TimeRemindAudioInfoDelete）
     */
    public static String getTimeRemindAudioInfoDeleteXml(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (Integer id : ids) {
                // Each ID gets its own TimeRemindAudioInfo wrapper; a null ID writes an empty ID
                // element, and a null list gives an empty TimeRemindAudioInfoList.
                sb.append("<TimeRemindAudioInfo>\n").append(node("ID", id)).append("</TimeRemindAudioInfo>\n");
            }
        }
        return root("TimeRemindAudioInfoList", sb.toString());
    }

    /**
     * 试听提醒音（/System/TimeRemindAudioInfoPlay）
     */
    public static String getTimeRemindAudioPlayXml(int voiceType) {
        return root("TimeRemindAudioInfoPlay", node("VoiceType", voiceType));
    }

    // ================================================================== 算法商城

    /**
     * 算法开关（/System/AlgoCustom 的 AlgoMallEnableConfig），otherXml 为其它算法的开关节点
     */
    public static String putAlgoMallEnableConfigInfo(String otherXml) {
        // otherXml is pasted in unescaped because it is already XML; null adds nothing.
        return root("AlgoMallEnableConfig", otherXml == null ? "" : otherXml);
    }

    public static String putFallAlgoMallEnableConfigInfo(boolean enable, String otherXml) {
        // The toggled algorithm's node comes first, then the other algorithms' nodes from otherXml
        // unchanged; the three methods below differ from this one only in the element name.
        return root("AlgoMallEnableConfig", node("TUMBLE", enable) + (otherXml == null ? "" : otherXml));
    }

    public static String putFaceAlgoMallEnableConfigInfo(boolean enable, String otherXml) {
        return root("AlgoMallEnableConfig", node("FACE", enable) + (otherXml == null ? "" : otherXml));
    }

    public static String putPetAlgoMallEnableConfigInfo(boolean enable, String otherXml) {
        return root("AlgoMallEnableConfig", node("ANIMAL", enable) + (otherXml == null ? "" : otherXml));
    }

    public static String putFireAlgoMallEnableConfigInfo(boolean enable, String otherXml) {
        return root("AlgoMallEnableConfig", node("FLAME", enable) + (otherXml == null ? "" : otherXml));
    }

    /**
     * 人脸图片质量检测（图片为 Base64）
     */
    public static String putAlgoMallImageQualityInspect(String imageBase64) {
        // imageBase64 passes through escape(), but Base64 text contains none of the escaped
        // characters, so it is sent unchanged.
        return root("AlgoMallImageQualityInspect", node("ImageData", imageBase64));
    }

    public static String putAlgoMallQueryAllRecentFaceInfo(int pageNum) {
        // Paged query; the page number is written exactly as given.
        return root("AlgoMallQueryAllRecentFace", node("PageNum", pageNum));
    }

    public static String putAlgoMallQueryAllFaceWhiteListInfo(int pageNum) {
        return root("AlgoMallQueryAllFaceWhiteList", node("PageNum", pageNum));
    }

    /**
     * 添加人脸到白名单（图片为 Base64）
     */
    public static String putAlgoMallAddFaceToWhiteList(String imageBase64, String feature, String featureName) {
        return root("AlgoMallAddFaceToWhiteList",
                node("ImageData", imageBase64),
                node("Feature", feature),
                node("FeatureName", featureName));
    }

    /**
     * 从白名单删除人脸
     */
    public static String putAlgoMallAddFaceToWhiteList(ArrayList<String> faceIds) {
        // Shares its name with the add method, and Java picks this overload for an
        // ArrayList<String> argument; the body it builds is AlgoMallDeleteFaceFromWhiteList with
        // one FaceID per entry.
        StringBuilder sb = new StringBuilder();
        if (faceIds != null) {
            for (String id : faceIds) {
                sb.append(node("FaceID", id));
            }
        }
        return root("AlgoMallDeleteFaceFromWhiteList", sb.toString());
    }

    // ================================================================== 人脸库 / 车牌库（带校验串 identify 与时间 timestamp）

    private static String auth(String identify, String timestamp) {
        // Returns Identify then Timestamp as two escaped elements; every face-library and
        // plate-library method that uses it puts this pair first in its body.
        return node("Identify", identify) + node("Timestamp", timestamp);
    }

    public static String putFaceGroupsCreateInfo(String groupId, String groupName, String threshold, String identify, String timestamp) {
        // All three group values are strings and are written escaped inside a single FaceGroup
        // element after the auth pair.
        return root("FaceGroups", auth(identify, timestamp),
                "<FaceGroup>\n" + node("GroupID", groupId) + node("GroupName", groupName)
                        + node("Threshold", threshold) + "</FaceGroup>\n");
    }

    /**
     * The group's own fields go first, then Threshold, all inside one FaceGroup; a null group
     * leaves only Threshold there. The int threshold is written in decimal.
     */
    public static String putFaceGroupsCreateInfo(FaceGroupsInfo.FaceGroup group, int threshold, String identify, String timestamp) {
        StringBuilder sb = new StringBuilder();
        sb.append("<FaceGroup>\n");
        if (group != null) appendFields(sb, group);
        sb.append(node("Threshold", threshold)).append("</FaceGroup>\n");
        return root("FaceGroups", auth(identify, timestamp), sb.toString());
    }

    public static String putFaceGroupsDeleteAllInfo(String identify, String timestamp) {
        // The body holds only the auth pair and names no group.
        return root("FaceGroups", auth(identify, timestamp));
    }

    /**
     * 组织结构勾选（/FaceGroup/OrganizationMemberSelect）
     */
    public static String putFaceGroupInfo(ArrayList<DevFaceGroupInfo.Layer> layers, HashMap<String, ArrayList<String>> personIds,
                                          String identify, String timestamp) {
        // For each layer, its reflected fields are written first, then the PersonID elements
        // stored in personIds under that layer's organizationID. The map is passed separately
        // because appendValue skips Map values; a missing key or a null map adds no IDs.
        StringBuilder sb = new StringBuilder(auth(identify, timestamp));
        if (layers != null) {
            for (DevFaceGroupInfo.Layer layer : layers) {
                sb.append("<Layer>\n");
                appendFields(sb, layer);
                appendPersonIds(sb, personIds == null ? null : personIds.get(layer.organizationID));
                sb.append("</Layer>\n");
            }
        }
        return root("OrganizationStructure", sb.toString());
    }

    /**
     * 组织成员添加（/FaceGroup/OrganizationMemberModify）
     */
    public static String putOrganizationMemberInfo(ArrayList<SonInfo> sons, ArrayList<String> personIds, String identify, String timestamp) {
        StringBuilder sb = new StringBuilder(auth(identify, timestamp));
        if (sons != null) {
            for (SonInfo son : sons) {
                sb.append(organization(son));
            }
        }
        // In this overload every PersonID sits after all the Organization elements, not inside any
        // of them.
        appendPersonIds(sb, personIds);
        return root("OrganizationMember", sb.toString());
    }

    public static String putOrganizationMemberInfo(ArrayList<SonInfo> sons, HashMap<String, ArrayList<String>> personIds, String identify, String timestamp) {
        StringBuilder sb = new StringBuilder(auth(identify, timestamp));
        if (sons != null) {
            for (SonInfo son : sons) {
                String org = organization(son);
                StringBuilder ids = new StringBuilder();
                appendPersonIds(ids, personIds == null ? null : personIds.get(son.id));
                // organization() ends in exactly one closing Organization tag, and escaped names
                // cannot contain '<', so replace() only hits that tag. For son.id "7" and
                // personIds mapping "7" to ["a", "b"], PersonID a and PersonID b are inserted just
                // before the closing tag, after Reversion.
                sb.append(org.replace("</Organization>\n", ids + "</Organization>\n"));
            }
        }
        return root("OrganizationMember", sb.toString());
    }

    /**
     * 组织删除（/FaceGroup/OrganizationMemberDelete）
     */
    public static String putOrganizationMemberInfo2(ArrayList<DevFaceGroupInfo.Layer> layers, String identify, String timestamp) {
        StringBuilder sb = new StringBuilder(auth(identify, timestamp));
        if (layers != null) {
            for (DevFaceGroupInfo.Layer layer : layers) {
                // Each layer is serialized by reflection under a Layer element, without the person
                // IDs that the other methods add.
                appendValue(sb, "Layer", layer);
            }
        }
        return root("OrganizationMember", sb.toString());
    }

    /**
     * Builds one Organization element from the SonInfo fields id, name, pid and version, written
     * as OrganizationID, OrganizationName, ParentLayerID and Reversion; son must not be null.
     */
    private static String organization(SonInfo son) {
        return "<Organization>\n" + node("OrganizationID", son.id) + node("OrganizationName", son.name)
                + node("ParentLayerID", son.pid) + node("Reversion", son.version) + "</Organization>\n";
    }

    /**
     * Appends one PersonID element per entry; a null list appends nothing, and a null entry writes
     * an empty PersonID.
     */
    private static void appendPersonIds(StringBuilder sb, List<String> ids) {
        if (ids == null) return;
        for (String id : ids) {
            sb.append(node("PersonID", id));
        }
    }

    /**
     * 删除人员（/FaceGroup/DeletePersonList）
     */
    public static String putDeletePersonListInfo(ArrayList<DevPersonInfo.PersonInfo> persons, String identify, String timestamp) {
        StringBuilder sb = new StringBuilder(auth(identify, timestamp));
        if (persons != null) {
            for (DevPersonInfo.PersonInfo person : persons) {
                // Each person is written by reflection as a PersonInfo element, with null fields
                // left out.
                appendValue(sb, "PersonInfo", person);
            }
        }
        return root("DeletePersonList", sb.toString());
    }

    /**
     * 查询人员列表（/FaceGroup/QueryPersonInfoList）
     */
    public static String putQueryPersonInfoListInfo(int startIndex) {
        // The count is fixed at 20 per request; only the start index varies.
        return root("QueryPersonInfoList", node("StartIndex", startIndex), node("Count", 20));
    }

    public static String getFrontDeviceOwnnerXml(String ownner) {
        // The spelling Ownner is kept in both element names; changing it changes the XML that is
        // sent.
        return root("FrontDeviceOwnnerInfo", node("Ownner", ownner));
    }

    public static String getLicensePlateOwnnerXml(String ownner) {
        return root("LicensePlateOwnnerInfo", node("Ownner", ownner));
    }

    public static String putLicensePlateGroupCreateInfo(String groupId, String identify, String timestamp) {
        return root("LicensePlateGroup", auth(identify, timestamp), node("LicensePlateGroupID", groupId));
    }

    public static String putLicensePlateGroupModifyInfo(String groupId, String identify, String timestamp) {
        // Create and modify send the same body; only the command path differs.
        return root("LicensePlateGroup", auth(identify, timestamp), node("LicensePlateGroupID", groupId));
    }

    public static String putLicensePlateGroupOneClickDeleteALL(String identify, String timestamp) {
        return root("LicensePlateGroup", auth(identify, timestamp));
    }

    public static String putQueryLicensePlateInfoListInfo(String groupId, int pageIndex) {
        // Plain query without the auth pair; the group ID and page index are written as given.
        return root("QueryLicensePlateInfoList", node("LicensePlateGroupID", groupId), node("PageIndex", pageIndex));
    }

    /**
     * 更新车牌列表（车牌号来自云端车牌库）
     */
    public static String putUpdateLicensePlateInfoListInfo(List<CarIndexInfo.CarInfo> cars, String groupId, String identify, String timestamp) {
        StringBuilder sb = new StringBuilder(auth(identify, timestamp));
        // The group ID appears once at list level and again inside every LicensePlateInfo.
        sb.append(node("LicensePlateGroupID", groupId));
        if (cars != null) {
            for (CarIndexInfo.CarInfo car : cars) {
                // Only number and id are read from each car, written as LicensePlate and
                // LicensePlateUUID, so cars must contain no null entries.
                sb.append("<LicensePlateInfo>\n")
                        .append(node("LicensePlate", car.number))
                        .append(node("LicensePlateUUID", car.id))
                        .append(node("LicensePlateGroupID", groupId))
                        .append("</LicensePlateInfo>\n");
            }
        }
        return root("LicensePlateInfoList", sb.toString());
    }

    /**
     * 更新车牌列表（设备上已有的车牌）
     */
    public static String putUpdateLicensePlateInfoListInfo2(List<LicensePlateInfo.LicensePlate> plates, String groupId, String identify, String timestamp) {
        StringBuilder sb = new StringBuilder(auth(identify, timestamp));
        sb.append(node("LicensePlateGroupID", groupId));
        if (plates != null) {
            for (LicensePlateInfo.LicensePlate plate : plates) {
                // Plates already on the device are written by reflection, so their elements follow
                // the LicensePlate class fields instead of the three fixed elements used above.
                appendValue(sb, "LicensePlateInfo", plate);
            }
        }
        return root("LicensePlateInfoList", sb.toString());
    }

    /**
     * 添加人脸（POST /FaceGroup/AddPersonInfoAndFaceImage），人员信息 XML 中图片为 Base64。返回完整命令
     */
    public static byte[] addFaceXML(String userName, String name, String birthday, String sex, int groupId, byte[] image) {
        // The image is Base64-encoded with NO_WRAP, which keeps it on one line with no line
        // breaks; a null image gives an empty FaceImage. groupId is an int and is written in
        // decimal.
        String xml = root("PersonInfo",
                node("UserName", userName),
                node("Name", name),
                node("Birthday", birthday),
                node("Sex", sex),
                node("GroupID", groupId),
                node("FaceImage", image == null ? "" : Base64.encodeToString(image, Base64.NO_WRAP)));
        // The result is a full request, not just a body: the request line, a blank line made by
        // the two CRLF pairs, then the XML, all encoded as UTF-8 so non-ASCII names survive.
        return ("POST /FaceGroup/AddPersonInfoAndFaceImage\r\n\r\n" + xml).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 更新人员和人脸（PUT /FaceGroup/UpdatePersonInfoAndFaceImage），校验串 identify 由设备编号和 timestamp 生成。返回完整命令
     */
    public static byte[] addFaceXML(String password, String sex, String identify, String timestamp, String faceId,
                                    PersonInfo person, byte[] image) {
        // A null person still sends every element, with empty strings and CardType 0. The auth
        // pair comes first, then the password and face ID, then the person fields, then the image.
        String xml = root("PersonInfo",
                auth(identify, timestamp),
                node("Password", password),
                node("FaceUUID", faceId),
                node("PersonID", person == null ? "" : person.id),
                node("Name", person == null ? "" : person.userName),
                node("Sex", sex),
                node("IDCard", person == null ? "" : person.idCard),
                node("CardType", person == null ? 0 : person.cardType),
                node("FaceGroupID", person == null ? "" : person.pid),
                node("FaceImage", image == null ? "" : Base64.encodeToString(image, Base64.NO_WRAP)));
        return ("PUT /FaceGroup/UpdatePersonInfoAndFaceImage\r\n\r\n" + xml).getBytes(StandardCharsets.UTF_8);
    }

    // ================================================================== 生成工具

    /**
     * 带文本内容的节点：&lt;name&gt;content&lt;/name&gt;
     */
    public static String tag(String name, String content) {
        // Unlike node(), content is inserted unescaped, so callers can nest XML they have already
        // built; null content gives an empty element.
        return "<" + name + ">" + (content == null ? "" : content) + "</" + name + ">\n";
    }

    public static String leaf(String name, int value) {
        // Writes an int in decimal; leaf("Count", 20) gives a Count element containing 20,
        // followed by a newline.
        return "<" + name + ">" + value + "</" + name + ">\n";
    }

    /**
     * 把对象生成为以 root 为根节点的 XML
     */
    public static String toXml(String root, Object obj) {
        StringBuilder sb = new StringBuilder();
        // The opening tag carries Version="1.0"; a null obj gives just the opening and closing
        // tags.
        sb.append('<').append(root).append(" Version=\"1.0\">\n");
        if (obj != null) {
            appendFields(sb, obj);
        }
        sb.append("</").append(root).append(">\n");
        return sb.toString();
    }

    /**
     * XML 文本转义
     */
    public static String escape(String s) {
        // Null becomes the empty string. Each input character is checked once, so an '&' produced
        // by an earlier replacement is never escaped again: "a<b&c" becomes "a&lt;b&amp;c". Single
        // quotes and control characters pass through unchanged.
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Children are concatenated raw, in the given order, and nothing here escapes them, so each
     * must already be a finished element from node(), auth() or similar.
     */
    private static String root(String name, String... children) {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(name).append(" Version=\"1.0\">\n");
        for (String child : children) {
            sb.append(child);
        }
        sb.append("</").append(name).append(">\n");
        return sb.toString();
    }

    private static String node(String name, Object value) {
        // A null value gives an empty element; any other value goes through String.valueOf and
        // then escape(). node("X", 5) gives an X element containing 5, and node("N", "a&b") gives
        // an N element containing a&amp;b, each followed by a newline.
        return "<" + name + ">" + escape(value == null ? "" : String.valueOf(value)) + "</" + name + ">\n";
    }

    private static void appendFields(StringBuilder sb, Object obj) {
        // Fields are visited in the order fields() returns them, base class first. A field that
        // cannot be read, or whose value is null, is skipped without output, so unset settings are
        // omitted rather than sent empty.
        for (Field field : fields(obj.getClass())) {
            Object value;
            try {
                value = field.get(obj);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (value == null) continue;
            appendValue(sb, elementName(field), value);
        }
    }

    private static void appendValue(StringBuilder sb, String name, Object value) {
        if (value == null) return;
        // A collection repeats the same element name once per item, with no wrapper: a List field
        // named Area with two items yields two Area elements. Nested collections flatten the same
        // way.
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                appendValue(sb, name, item);
            }
            return;
        }
        if (value instanceof Map) {
            // Maps are dropped because their keys have no element name; methods that need map
            // data, such as the person ID lists, write it themselves.
            return;
        }
        // Strings, boxed numbers, Boolean, Character and enums become a single escaped text
        // element.
        if (isSimple(value.getClass())) {
            sb.append(node(name, value));
            return;
        }
        String pkg = value.getClass().getName();
        // Any other class whose name starts with android., java. or kotlin. is left out, which
        // also drops values such as java.util.Date.
        if (pkg.startsWith("android.") || pkg.startsWith("java.") || pkg.startsWith("kotlin.")) {
            // 系统类型（如 Uri、Bitmap）不是设备配置的一部分
            return;
        }
        // Any remaining object becomes a wrapper element named after the field, holding its own
        // fields recursively.
        sb.append('<').append(name).append(">\n");
        appendFields(sb, value);
        sb.append("</").append(name).append(">\n");
    }

    private static boolean isSimple(Class<?> cls) {
        // Values reaching here come from field.get() or a collection, so primitives arrive boxed
        // and isPrimitive() only matters for a class passed in directly. Number covers every
        // numeric box, including BigDecimal.
        return cls.isPrimitive() || cls == String.class || Number.class.isAssignableFrom(cls)
                || cls == Boolean.class || cls == Character.class || cls.isEnum();
    }

    private static String elementName(Field field) {
        SerializedName sn = field.getAnnotation(SerializedName.class);
        // An @SerializedName value is used exactly as written, even when it is lower case.
        // Otherwise only the first letter is raised: a field named delay gives Delay, while ID and
        // Name stay unchanged.
        if (sn != null) return sn.value();
        String name = field.getName();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        List<Class<?>> chain = new ArrayList<>();
        // The class chain is built from the top down with Object excluded, so inherited fields
        // come first; for OBS_COMBO the order is code, msg, then data.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Static constants, transient fields and synthetic fields are skipped. A synthetic
                // field such as an inner class's reference to its outer instance would otherwise
                // be serialized as a nested element.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                // setAccessible(true) lets field.get() read private fields, which many model
                // classes here use, such as those of FaceLogBean.
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
