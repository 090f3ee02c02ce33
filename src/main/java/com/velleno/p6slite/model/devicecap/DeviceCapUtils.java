/*
 * Turns a device capability XML string into a flat DEVICE_CAP, and merges light capability data
 * into DEVICE_CAP or DEV_CAP objects. getDeviceCap runs a fixed pipeline. The XML is bound to a
 * DeviceCap tree, and missing nested beans are filled with empty instances. A few channel fields
 * are then re-read from a JSON form of the same XML, accepting both nested and flattened layouts,
 * and the tree is copied into DEVICE_CAP. The two light methods first fill every null branch of
 * the LightCapBean they use, then copy its flags and ranges onto the target, so each filling step
 * must run before the code that walks those chains unchecked.
 */
package com.velleno.p6slite.model.devicecap;

import android.text.TextUtils;

import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEVICE_CAP;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and only static methods; the init helpers mutate the beans passed to them and
 * return that same instance rather than a copy.
 */
public class DeviceCapUtils {

    /**
     * The XML string is used twice: once bound to DeviceCap here, and once converted to JSON
     * inside parseSomeError to apply the overrides.
     */
    public static DEVICE_CAP getDeviceCap(String cap){
        // A null result from convertXml is the only case in which this method returns null;
        // otherwise the caller gets whatever toDEVICECAP builds.
        DeviceCap deviceCap = ModelConverter.convertXml(cap, DeviceCap.class);
        if (deviceCap == null) {
            return null;
        }
        // Order matters. initEveryAttr must run before parseSomeError, because the parsers write
        // into ChannelBean and IrCutModeBean without checking those parents for null. toDEVICECAP
        // also reads IrCutModeBean.VariableInfraredBean without a check.
        return toDEVICECAP(parseSomeError(cap, initEveryAttr(deviceCap)));
    }

    /**
     * Ensures FunctionListSdCardBean, XVRChnResourceBean, FunctionListAboutChannelBean, its
     * ChannelListBean and ChannelBean, and the channel's child beans are non-null. Beans already
     * bound from the XML are kept; an absent XML section yields an empty bean instead of null.
     */
    private static DeviceCap initEveryAttr(DeviceCap deviceCap){
        if (deviceCap.FunctionListSdCardBean == null) {
            deviceCap.FunctionListSdCardBean = new DeviceCap.FunctionListSdCardBean();
        }
        if (deviceCap.XVRChnResourceBean == null) {
            deviceCap.XVRChnResourceBean = new DeviceCap.XVRChnResourceBean();
        }
        deviceCap = initFunctionListAttrs(deviceCap);
        if (deviceCap.FunctionListAboutChannelBean == null) {
            deviceCap.FunctionListAboutChannelBean = new DeviceCap.FunctionListAboutChannelBean();
        }
        // Each level is filled before the next is tested, so these chained field reads never hit a
        // null parent.
        if (deviceCap.FunctionListAboutChannelBean.ChannelListBean == null) {
            deviceCap.FunctionListAboutChannelBean.ChannelListBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean();
        }
        if (deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean == null) {
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean();
        }
        // The channel argument is the ChannelBean just guaranteed above, so the child checks in
        // the helper always have a non-null parent.
        return initFunctionListAboutChannelAttrs(deviceCap, deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean);
    }

    /**
     * Fills FunctionListBean's children only when FunctionListBean itself was missing. If the XML
     * produced a FunctionListBean, it is returned at once, and any children the XML lacked stay
     * null. LightCapabilityBean and PlaybackSpeedBean are not filled in either case; toDEVICECAP
     * null-checks the FunctionListBean children it reads.
     */
    private static DeviceCap initFunctionListAttrs(DeviceCap deviceCap){
        if (deviceCap.FunctionListBean == null) {
            deviceCap.FunctionListBean = new DeviceCap.FunctionListBean();
        }else{
            return deviceCap;
        }
        if (deviceCap.FunctionListBean.AlarmBean == null) {
            deviceCap.FunctionListBean.AlarmBean = new DeviceCap.FunctionListBean.AlarmBean();
        }
        if (deviceCap.FunctionListBean.CloudStorageBean == null) {
            deviceCap.FunctionListBean.CloudStorageBean = new DeviceCap.FunctionListBean.CloudStorageBean();
        }
        if (deviceCap.FunctionListBean.AIWorkModeBean == null) {
            deviceCap.FunctionListBean.AIWorkModeBean = new DeviceCap.FunctionListBean.AIWorkModeBean();
        }
        if (deviceCap.FunctionListBean.AlarmOutBean == null) {
            deviceCap.FunctionListBean.AlarmOutBean = new DeviceCap.FunctionListBean.AlarmOutBean();
        }
        if (deviceCap.FunctionListBean.AudioAlarmAudioFormatBean == null) {
            deviceCap.FunctionListBean.AudioAlarmAudioFormatBean = new DeviceCap.FunctionListBean.AudioAlarmAudioFormatBean();
        }
        if (deviceCap.FunctionListBean.AudioAlarmTypeBean == null) {
            deviceCap.FunctionListBean.AudioAlarmTypeBean = new DeviceCap.FunctionListBean.AudioAlarmTypeBean();
        }
        if (deviceCap.FunctionListBean.CenterServerBean == null) {
            deviceCap.FunctionListBean.CenterServerBean = new DeviceCap.FunctionListBean.CenterServerBean();
        }
        if (deviceCap.FunctionListBean.PhotoSensitiveDetectBean == null) {
            deviceCap.FunctionListBean.PhotoSensitiveDetectBean = new DeviceCap.FunctionListBean.PhotoSensitiveDetectBean();
        }
        if (deviceCap.FunctionListBean.SecurityBean == null) {
            deviceCap.FunctionListBean.SecurityBean = new DeviceCap.FunctionListBean.SecurityBean();
        }
        if (deviceCap.FunctionListBean.SystemLanguageBean == null) {
            deviceCap.FunctionListBean.SystemLanguageBean = new DeviceCap.FunctionListBean.SystemLanguageBean();
        }
        return deviceCap;
    }

    /**
     * Fills each null child of the given channel bean, including the VariableInfraredBean nested
     * in IrCutModeBean and an empty FaceSnapFilterRegionList. Values bound from the XML are left
     * as they are.
     */
    private static DeviceCap initFunctionListAboutChannelAttrs(DeviceCap deviceCap, DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean channelBean){
        if (channelBean.IrCutModeBean == null) {
            channelBean.IrCutModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean();
        }
        // Runs after the IrCutModeBean check, so its parent is non-null whether it came from the
        // XML or was just created.
        if(channelBean.IrCutModeBean.VariableInfraredBean == null) {
            channelBean.IrCutModeBean.VariableInfraredBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean();
        }
        if (channelBean.ImageModeBean == null) {
            channelBean.ImageModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean();
        }
        if (channelBean.ChannelAudioAlarmTypeBean == null) {
            channelBean.ChannelAudioAlarmTypeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmTypeBean();
        }
        if (channelBean.MotionSenstiveBean == null) {
            channelBean.MotionSenstiveBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.MotionSenstiveBean();
        }
        if (channelBean.ChannelAudioAlarmAudioFormatBean == null) {
            channelBean.ChannelAudioAlarmAudioFormatBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean();
        }
        if (channelBean.LinkageAlarmSourceBean == null) {
            channelBean.LinkageAlarmSourceBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.LinkageAlarmSourceBean();
        }
        if (channelBean.LocalRecordFormatBean == null) {
            channelBean.LocalRecordFormatBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.LocalRecordFormatBean();
        }
        if (channelBean.MaskDetectBean == null) {
            channelBean.MaskDetectBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.MaskDetectBean();
        }
        if (channelBean.osdBean == null) {
            channelBean.osdBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.OsdBean();
        }
        if (channelBean.SmartEventBean == null) {
            channelBean.SmartEventBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.SmartEventBean();
        }
        if (channelBean.FaceSnapFilterRegionList == null) {
            channelBean.FaceSnapFilterRegionList = new ArrayList<>();
        }
        // When reached from initEveryAttr, the bean already sits at this path, so the store
        // changes nothing there; it only matters if a different channel bean is passed in.
        deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean = channelBean;
        return deviceCap;
    }

    // 处理解析因设备返回xml内容出错导致无法正确解析的字段
    private static DeviceCap parseSomeError(String xml, DeviceCap deviceCap) {
        // The XML is converted to JSON by ModelConverter and parsed with org.json. Only a
        // JSONException is caught, and both parses happen before any override, so a parse failure
        // returns deviceCap exactly as initEveryAttr left it.
        String json = ModelConverter.xmlToJson(xml);
        JSONObject rootJsonObj;
        try {
            rootJsonObj = new JSONObject(json);
            // optJSONObject gives null when the key is absent or is not an object; in that case
            // the XML-bound values are returned untouched.
            JSONObject cameraJsonObj = rootJsonObj.optJSONObject("FunctionListAboutChannel");
            if(cameraJsonObj != null){
                // 如果上面json剥出来的数据没有问题，可以按照当前层级继续
                JSONObject jsonObject = new JSONObject(json);
                JSONObject FunctionListAboutChannel = jsonObject.optJSONObject("FunctionListAboutChannel");
                // Only FunctionListAboutChannel is null-checked before these lookups, so
                // ChannelList is expected to be an object that holds a single Channel object.
                JSONObject channelList = FunctionListAboutChannel.optJSONObject("ChannelList");
                // The Channel object goes to each parser in turn. Each parser reads only its own
                // keys and replaces the matching bean in deviceCap; the audio parser replaces it
                // only when its object is present.
                JSONObject channel = channelList.optJSONObject("Channel");
                // 解析图像模式
                deviceCap = parseImageMode(channel, deviceCap);
                // 解析可变红外相关
                deviceCap = parseVariableInfrared(channel, deviceCap);
                // 解析音频报警音频格式
                deviceCap = parseAudioAlarmAudioFormat(channel, deviceCap);
            }
        } catch (JSONException e) {
            // Parse failures are only printed; the caller still receives deviceCap, so
            // getDeviceCap continues to toDEVICECAP.
            e.printStackTrace();
        }

        return deviceCap;
    }

    /**
     * 解析图像模式
     */
    private static DeviceCap parseImageMode(JSONObject channel, DeviceCap deviceCap) {
        // 图像模式 (期望的层级结构如下，设备也可能把字段平铺在Channel下)
        /**
         "ImageMode":
         {
          "enable": true, "Normal": true, "FaceNoExposure": false, "LicensePlate": false
         },
         */
        DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean imageModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean();
        // optBoolean returns false for a missing key and, in org.json, also converts the strings
        // "true" and "false". Example: Channel {"ImageMode":"true","Normal":"true"} has no
        // ImageMode object, so the flat branch gives enable true, Normal true, FaceNoExposure
        // false and LicensePlate false.
        JSONObject ImageMode = channel.optJSONObject("ImageMode");
        // Nested layout: all four flags come from inside the ImageMode object.
        if (ImageMode != null) {
            imageModeBean.enable = ImageMode.optBoolean("enable");
            imageModeBean.Normal = ImageMode.optBoolean("Normal");
            imageModeBean.FaceNoExposure = ImageMode.optBoolean("FaceNoExposure");
            imageModeBean.LicensePlate = ImageMode.optBoolean("LicensePlate");
        }else{
            // Flat layout: the key ImageMode is itself the enable flag, and the three mode flags
            // sit beside it directly on Channel.
            imageModeBean.enable = channel.optBoolean("ImageMode");
            imageModeBean.Normal = channel.optBoolean("Normal");
            imageModeBean.FaceNoExposure = channel.optBoolean("FaceNoExposure");
            imageModeBean.LicensePlate = channel.optBoolean("LicensePlate");
        }
        // ImageModeBean is always replaced. When the channel has neither layout, every flag
        // becomes false and any value bound from the XML is discarded.
        deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean = imageModeBean;

        return deviceCap;
    }

    // 解析可变红外相关
    private static DeviceCap parseVariableInfrared(JSONObject channel, DeviceCap deviceCap) {
        // 可变红外相关 (期望的层级结构如下，设备也可能把字段平铺在上一层)
        /**
         "IrCutMode":
         {
         "VariableWhite": true, "VarWriteControlMode": true,
         "VariableInfrared":
         {
         "Enable": true, "WorkMode": true, "Brightness": false
         }
         },
         */
        DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean variableInfraredBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean();
        // Three layouts are accepted. VariableInfrared can be an object inside IrCutMode, or a
        // plain flag inside IrCutMode next to WorkMode and Brightness. If there is no IrCutMode
        // object, the flags sit directly on Channel, which includes the case where IrCutMode is a
        // plain value.
        JSONObject IrCutMode = channel.optJSONObject("IrCutMode");
        if(IrCutMode != null){
            JSONObject VariableInfrared = IrCutMode.optJSONObject("VariableInfrared");
            // Nested layout: Enable, WorkMode and Brightness come from the VariableInfrared
            // object, each false when its key is missing.
            if(VariableInfrared != null) {
                variableInfraredBean.Enable = VariableInfrared.optBoolean("Enable");
                variableInfraredBean.WorkMode = VariableInfrared.optBoolean("WorkMode");
                variableInfraredBean.Brightness = VariableInfrared.optBoolean("Brightness");
            }else{
                // Flat layout inside IrCutMode: the key VariableInfrared is itself the Enable
                // flag. Example: IrCutMode {"VariableInfrared":"true","WorkMode":"false"} gives
                // Enable true, WorkMode false and Brightness false.
                variableInfraredBean.Enable = IrCutMode.optBoolean("VariableInfrared");
                variableInfraredBean.WorkMode = IrCutMode.optBoolean("WorkMode");
                variableInfraredBean.Brightness = IrCutMode.optBoolean("Brightness");
            }
            // Only the VariableInfrared part is replaced, so VariableWhite and VarWriteControlMode
            // keep their XML-bound values. This store relies on initEveryAttr having created
            // IrCutModeBean.
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean = variableInfraredBean;
        }else{
            // Here the whole IrCutModeBean is replaced by a new one, and anything else the XML
            // placed in it is dropped. Example: Channel
            // {"VariableWhite":true,"VariableInfrared":true} gives VariableWhite true,
            // VarWriteControlMode false and Enable true.
            DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean irCutModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean();
            irCutModeBean.VariableWhite = channel.optBoolean("VariableWhite");
            irCutModeBean.VarWriteControlMode = channel.optBoolean("VarWriteControlMode");
            // Only Enable is read for the infrared part in this layout; WorkMode and Brightness
            // keep the values a newly created bean has.
            variableInfraredBean.Enable = channel.optBoolean("VariableInfrared");
            irCutModeBean.VariableInfraredBean = variableInfraredBean;
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean = irCutModeBean;
        }
        return deviceCap;
    }

    /**
     * 解析音频报警音频格式
     */
    private static DeviceCap parseAudioAlarmAudioFormat(JSONObject channel, DeviceCap deviceCap) {
        // 音频报警音频格式 (期望的层级结构如下)
        /**
         "AudioAlarmAudioFormat":
         {
         "AMR": true,"G711u": false
         }
         */
        DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean channelAudioAlarmAudioFormatBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean();
        // Unlike the other two parsers, this keeps the XML-bound bean when no
        // AudioAlarmAudioFormat object exists. When the object does exist, AMR and G711u both come
        // from it, and a missing key becomes false.
        JSONObject AudioAlarmAudioFormat = channel.optJSONObject("AudioAlarmAudioFormat");
        if(AudioAlarmAudioFormat != null) {
            channelAudioAlarmAudioFormatBean.AMR = AudioAlarmAudioFormat.optBoolean("AMR");
            channelAudioAlarmAudioFormatBean.G711u = AudioAlarmAudioFormat.optBoolean("G711u");
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean = channelAudioAlarmAudioFormatBean;
        }
        return deviceCap;
    }

    /**
     * This method is public and can receive any DeviceCap, so it null-checks most nested beans
     * itself. The sub-objects created first mean motionSensitive, imageMode, audioAlarmType,
     * VarInfrared and VarWhite are non-null in the result even when the source lacks the matching
     * beans.
     */
    public static DEVICE_CAP toDEVICECAP(DeviceCap deviceCap){
        DEVICE_CAP device = new DEVICE_CAP();
        device.motionSensitive = new DEVICE_CAP.MotionSensitive();
        device.imageMode = new DEVICE_CAP.ImageMode();
        device.audioAlarmType = new DEVICE_CAP.AudioAlarmType();
        device.VarInfrared = new DEVICE_CAP.VarInfrared();
        device.VarWhite = new DEVICE_CAP.VarWhite();
        // Counts are copied unconverted from the top level of DeviceCap.
        device.StreamCount = deviceCap.StreamCount;
        device.AlarmOutCount = deviceCap.AlarmOutCount;
        device.AlarmInCount = deviceCap.AlarmInCount;
        if(deviceCap.FunctionListSdCardBean != null){
            device.fastPlayback = deviceCap.FunctionListSdCardBean.fastPlayback;
        }
        // These flags are copied only when FunctionListBean exists; otherwise they keep the
        // initial values of the new DEVICE_CAP.
        if(deviceCap.FunctionListBean != null) {
            device.AudioAlarm = deviceCap.FunctionListBean.AudioAlarm;
            device.CloudUpgrade = deviceCap.FunctionListBean.cloudUpgrade;
            if(deviceCap.FunctionListBean.CloudStorageBean != null) {
                device.CloudStorageSupport = deviceCap.FunctionListBean.CloudStorageBean.Support;
            }
            if(deviceCap.FunctionListBean.AlarmBean != null) {
                device.OneClickAlarmTrigger = deviceCap.FunctionListBean.AlarmBean.OneClickAlarmTrigger;
            }
            device.DisableIrLed = deviceCap.FunctionListBean.DisableIrLed;
            device.ShakingHead = deviceCap.FunctionListBean.ShakingHead;
            device.WiredNetwork = deviceCap.FunctionListBean.WiredNetwork;
            // LightCapabilityBean and PlaybackSpeedBean are never created by
            // initFunctionListAttrs, so these checks decide whether the two fields are set at all.
            if(deviceCap.FunctionListBean.LightCapabilityBean != null) {
                device.LightCapability = deviceCap.FunctionListBean.LightCapabilityBean.Support;
            }
            if(deviceCap.FunctionListBean.PlaybackSpeedBean != null) {
                device.playbackSpeedSupport = deviceCap.FunctionListBean.PlaybackSpeedBean.Support;
            }
        }
        // Each level is checked because input may come from outside getDeviceCap; with input from
        // getDeviceCap, all three are already non-null.
        if(deviceCap.FunctionListAboutChannelBean != null){
            if(deviceCap.FunctionListAboutChannelBean.ChannelListBean != null) {
                if(deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean != null){
                    DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean channel = deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean;

                    // Channel scalars are copied unconverted. ColorNight, NormalWhite,
                    // NormalInfrared and IntelligentNight are later overwritten by
                    // convertToDeviceCap when that method is applied to this object.
                    device.multiOsd = channel.multiOsd;
                    device.mosdLineEveryOsd = channel.mosdLineEveryOsd;
                    device.mosdCharCountEveryLine = channel.mosdCharCountEveryLine;
                    device.ChannelID = channel.ChannelID;
                    device.ColorNight = channel.ColorNight;
                    device.ColorNightDetail = channel.ColorNightDetail;
                    device.WarmLight = channel.WarmLight;
                    device.NormalWhite = channel.NormalWhite;
                    device.NormalInfrared = channel.NormalInfrared;
                    device.AutoFocus = channel.AutoFocus;
                    device.IntelligentNight = channel.IntelligentNight;
                    device.IntelligentNightDetail = channel.IntelligentNightDetail;
                    // G711u and AMR come from the channel-level bean, which
                    // parseAudioAlarmAudioFormat may have replaced; the FunctionListBean-level
                    // AudioAlarmAudioFormatBean is not read.
                    if(channel.ChannelAudioAlarmAudioFormatBean != null) {
                        device.G711u = channel.ChannelAudioAlarmAudioFormatBean.G711u;
                        device.AMR = channel.ChannelAudioAlarmAudioFormatBean.AMR;
                    }
                    if(channel.MotionSenstiveBean != null) {
                        device.motionSensitive.Highest = channel.MotionSenstiveBean.Highest;
                        device.motionSensitive.Higher = channel.MotionSenstiveBean.Higher;
                        device.motionSensitive.High = channel.MotionSenstiveBean.High;
                        device.motionSensitive.Middle = channel.MotionSenstiveBean.Middle;
                        device.motionSensitive.Low = channel.MotionSenstiveBean.Low;
                        device.motionSensitive.Lower = channel.MotionSenstiveBean.Lower;
                        device.motionSensitive.Lowest = channel.MotionSenstiveBean.Lowest;
                    }
                    if(channel.ImageModeBean != null) {
                        device.imageMode.enable = channel.ImageModeBean.enable;
                        device.imageMode.Normal = channel.ImageModeBean.Normal;
                        device.imageMode.FaceNoExposure = channel.ImageModeBean.FaceNoExposure;
                        device.imageMode.LicensePlate = channel.ImageModeBean.LicensePlate;
                    }
                    // When IrCutModeBean is present, its VariableInfraredBean is read without a
                    // check. getDeviceCap guarantees it through initEveryAttr and
                    // parseVariableInfrared, but other callers must supply it.
                    if(channel.IrCutModeBean != null) {
                        device.VarWhite.Support = channel.IrCutModeBean.VariableWhite;   // 可变白光
                        device.VarWhite.ControlMode = channel.IrCutModeBean.VarWriteControlMode; // 可变白光控制模式
                        device.VarInfrared.Support = channel.IrCutModeBean.VariableInfraredBean.Enable; // 可变红外
                        device.VarInfrared.WorkMode = channel.IrCutModeBean.VariableInfraredBean.WorkMode; // 可变红外工作模式
                    }
                    if(channel.ChannelAudioAlarmTypeBean != null) {
                        device.audioAlarmType.Custom = channel.ChannelAudioAlarmTypeBean.Custom;
                        device.audioAlarmType.Alarm = channel.ChannelAudioAlarmTypeBean.Alarm;
                        device.audioAlarmType.dog = channel.ChannelAudioAlarmTypeBean.dog;
                        device.audioAlarmType.warning = channel.ChannelAudioAlarmTypeBean.warning;
                        device.audioAlarmType.monitoring = channel.ChannelAudioAlarmTypeBean.monitoring;
                        device.audioAlarmType.welcome = channel.ChannelAudioAlarmTypeBean.welcome;
                        device.audioAlarmType.DeepWater = channel.ChannelAudioAlarmTypeBean.DeepWater;
                        device.audioAlarmType.PrivateTerritory = channel.ChannelAudioAlarmTypeBean.PrivateTerritory;
                        device.audioAlarmType.DangerZone = channel.ChannelAudioAlarmTypeBean.DangerZone;
                        device.audioAlarmType.ValuableObjects = channel.ChannelAudioAlarmTypeBean.ValuableObjects;
                        device.audioAlarmType.HighWarning = channel.ChannelAudioAlarmTypeBean.HighWarning;
                        device.audioAlarmType.PrivateParking = channel.ChannelAudioAlarmTypeBean.PrivateParking;
                        device.audioAlarmType.HasFaceMask = channel.ChannelAudioAlarmTypeBean.HasFaceMask;
                        device.audioAlarmType.NoFaceMask = channel.ChannelAudioAlarmTypeBean.NoFaceMask;
                    }
                }
            }
        }
        return  device;
    }

    /**
     * 判断字符串是否为json对象
     */
    public static boolean isJsonObject(String result) {
        // Null and empty input return false through TextUtils.isEmpty.
        if(TextUtils.isEmpty(result)) return false;
        boolean isJsonObject = false;
        // Only checks that both braces appear somewhere, without parsing: "}x{" and "[{}]" return
        // true, while "[1,2]" returns false.
        if (result.contains("{") && result.contains("}")) {
            isJsonObject = true;
        }
        return isJsonObject;
    }

    // 兼容补光灯参数
    public static DEVICE_CAP convertToDeviceCap(DEVICE_CAP deviceCap, LightCapBean lightCapBean){
        // lightCapBean and deviceCap must both be non-null, since both are dereferenced. After
        // initLightCapBean, every chain read below is non-null. Values that toDEVICECAP set from
        // the XML, such as ColorNight, NormalWhite, IntelligentNight and the VarInfrared and
        // VarWhite flags, are overwritten with light capability values.
        lightCapBean = initLightCapBean(lightCapBean);
        // NormalInfrared takes text, so concatenating with "" stores the support value's string
        // form; a boolean true becomes "true".
        deviceCap.NormalInfrared = ""+ lightCapBean.LightMode.NormalInfrared.Support;
        deviceCap.AutoActive = lightCapBean.LightMode.NormalInfrared.AutoActive.Support;
        deviceCap.AutoPassive = lightCapBean.LightMode.NormalInfrared.AutoPassive.Support;
        deviceCap.Day = lightCapBean.LightMode.NormalInfrared.Day.Support;
        deviceCap.Night = lightCapBean.LightMode.NormalInfrared.Night.Support;
        deviceCap.Plan = lightCapBean.LightMode.NormalInfrared.Plan.Support;
        deviceCap.NormalWhite = lightCapBean.LightMode.NormalWhite.Support;
        deviceCap.NormalWhiteOpenLight = lightCapBean.LightMode.NormalWhite.OpenLight.Support;
        // Min and max thresholds are copied as given; no ordering between them is checked here.
        deviceCap.NormalWhiteOpenLightMin = lightCapBean.LightMode.NormalWhite.OpenLight.MinThreshold;
        deviceCap.NormalWhiteOpenLightMax = lightCapBean.LightMode.NormalWhite.OpenLight.MaxThreshold;
        deviceCap.NormalWhiteCloseLight = lightCapBean.LightMode.NormalWhite.CloseLight.Support;
        deviceCap.NormalWhiteCloseLightMin = lightCapBean.LightMode.NormalWhite.CloseLight.MinThreshold;
        deviceCap.NormalWhiteCloseLightMax = lightCapBean.LightMode.NormalWhite.CloseLight.MaxThreshold;
        deviceCap.ColorNight = lightCapBean.LightMode.ColorNight.Support;
        deviceCap.ColorNightAuto = lightCapBean.LightMode.ColorNight.Auto.Support;
        // The threshold's own support flag is copied separately from its Min and Max range.
        deviceCap.ColorNightAutoThreshold = lightCapBean.LightMode.ColorNight.Auto.Threshold.Support;
        deviceCap.ColorNightAutoThresholdMin = lightCapBean.LightMode.ColorNight.Auto.Threshold.Min;
        deviceCap.ColorNightAutoThresholdMax = lightCapBean.LightMode.ColorNight.Auto.Threshold.Max;
        deviceCap.ColorNightPlan = lightCapBean.LightMode.ColorNight.Plan.Support;
        // WarmLight is derived, not read. It is true when either automatic or scheduled colour
        // night is supported: Auto true and Plan false gives true, and both false gives false.
        deviceCap.WarmLight = deviceCap.ColorNightAuto || deviceCap.ColorNightPlan;
        deviceCap.IntelligentNight = lightCapBean.LightMode.IntelligentNight.Support;
        deviceCap.IntelligentNightDelayTime = lightCapBean.LightMode.IntelligentNight.DelayTime.Support;
        deviceCap.IntelligentNightDelayTimeMin = lightCapBean.LightMode.IntelligentNight.DelayTime.MinDelay;
        deviceCap.IntelligentNightDelayTimeMax = lightCapBean.LightMode.IntelligentNight.DelayTime.MaxDelay;
        deviceCap.IntelligentNightSensitivity = lightCapBean.LightMode.IntelligentNight.Sensitivity.Support;
        deviceCap.IntelligentNightSensitivityMin = lightCapBean.LightMode.IntelligentNight.Sensitivity.MinLevel;
        deviceCap.IntelligentNightSensitivityMax = lightCapBean.LightMode.IntelligentNight.Sensitivity.MaxLevel;
        deviceCap.IntelligentNightThreshold = lightCapBean.LightMode.IntelligentNight.Threshold.Support;
        deviceCap.IntelligentNightThresholdMin = lightCapBean.LightMode.IntelligentNight.Threshold.Min;
        deviceCap.IntelligentNightThresholdMax = lightCapBean.LightMode.IntelligentNight.Threshold.Max;
        // VarInfrared may be null when deviceCap did not come from toDEVICECAP, so it is created
        // before its fields are written.
        if(deviceCap.VarInfrared == null) {
            deviceCap.VarInfrared = new DEVICE_CAP.VarInfrared();
        }
        deviceCap.VarInfrared.Support = lightCapBean.LightMode.VariableInfrared.Support;
        deviceCap.VarInfrared.Auto = lightCapBean.LightMode.VariableInfrared.Auto.Support;
        deviceCap.VarInfrared.AutoMinBT = lightCapBean.LightMode.VariableInfrared.Auto.MinBT;
        deviceCap.VarInfrared.AutoMaxBT = lightCapBean.LightMode.VariableInfrared.Auto.MaxBT;
        deviceCap.VarInfrared.Manual = lightCapBean.LightMode.VariableInfrared.Manual.Support;
        deviceCap.VarInfrared.ManualThreshold = lightCapBean.LightMode.VariableInfrared.Manual.Threshold.Support;
        deviceCap.VarInfrared.ManualThresholdMinBT = lightCapBean.LightMode.VariableInfrared.Manual.Threshold.MinBT;
        deviceCap.VarInfrared.ManualThresholdMaxBT = lightCapBean.LightMode.VariableInfrared.Manual.Threshold.MaxBT;
        deviceCap.VarInfrared.ManualRedLight = lightCapBean.LightMode.VariableInfrared.Manual.RedLight.Support;
        deviceCap.VarInfrared.ManualRedLightMinRL = lightCapBean.LightMode.VariableInfrared.Manual.RedLight.MinRL;
        deviceCap.VarInfrared.ManualRedLightMaxRL = lightCapBean.LightMode.VariableInfrared.Manual.RedLight.MaxRL;
        // WorkMode is derived the same way, true when Auto or Manual is supported. Example: Auto
        // false and Manual true gives true.
        deviceCap.VarInfrared.WorkMode = deviceCap.VarInfrared.Auto || deviceCap.VarInfrared.Manual;
        // VarWhite gets the same null guard as VarInfrared for DEVICE_CAP objects built elsewhere.
        if(deviceCap.VarWhite == null) {
            deviceCap.VarWhite = new DEVICE_CAP.VarWhite();
        }
        deviceCap.VarWhite.Support = lightCapBean.LightMode.VariableWhite.Support;
        deviceCap.VarWhite.Auto = lightCapBean.LightMode.VariableWhite.Auto.Support;
        deviceCap.VarWhite.AutoMinBT = lightCapBean.LightMode.VariableWhite.Auto.MinBT;
        deviceCap.VarWhite.AutoMaxBT = lightCapBean.LightMode.VariableWhite.Auto.MaxBT;
        deviceCap.VarWhite.Manual = lightCapBean.LightMode.VariableWhite.Manual.Support;
        deviceCap.VarWhite.ManualPlan = lightCapBean.LightMode.VariableWhite.Manual.Plan.Support;
        deviceCap.VarWhite.ManualPlanWhiteLight = lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight.Support;
        deviceCap.VarWhite.ManualPlanWhiteLightMin = lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight.Min;
        deviceCap.VarWhite.ManualPlanWhiteLightMax = lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight.Max;
        // Manual.Manual is a second manual block that holds the open and close thresholds and a
        // white-light range, feeding the ManualThreshold fields; Manual.Plan feeds the ManualPlan
        // fields.
        deviceCap.VarWhite.ManualThreshold = lightCapBean.LightMode.VariableWhite.Manual.Manual.Support;
        deviceCap.VarWhite.ManualThresholdOpen = lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.Support;
        deviceCap.VarWhite.ManualThresholdOpenMin = lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.Min;
        deviceCap.VarWhite.ManualThresholdOpenMax = lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.Max;
        deviceCap.VarWhite.ManualThresholdClose = lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold.Support;
        deviceCap.VarWhite.ManualThresholdCloseMin = lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold.Min;
        deviceCap.VarWhite.ManualThresholdCloseMax = lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold.Max;
        deviceCap.VarWhite.ManualThresholdWhiteLight = lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight.Support;
        deviceCap.VarWhite.ManualThresholdWhiteLightMin = lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight.Min;
        deviceCap.VarWhite.ManualThresholdWhiteLightMax = lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight.Max;
        // ControlMode mirrors manual support directly; with Manual false, ControlMode is false
        // whatever the XML said.
        deviceCap.VarWhite.ControlMode = deviceCap.VarWhite.Manual;
        return deviceCap;
    }

    // 兼容补光灯参数
    public static DEV_CAP convertToDevCap(DEV_CAP deviceCap, LightCapBean lightCapBean){
        // A null deviceCap returns null before lightCapBean is touched, so only in that case may
        // lightCapBean also be null.
        if(deviceCap == null) {
            return null;
        }
        // Far fewer fields are copied than in convertToDeviceCap: colour night, intelligent night,
        // the custom brightness value, and NormalInfrared as text.
        lightCapBean = initLightCapBean(lightCapBean);
        deviceCap.ColorNight = lightCapBean.LightMode.ColorNight.Support;
        deviceCap.IntelligentNight = lightCapBean.LightMode.IntelligentNight.Support;
        // WhiteLightBrightnessCustom is read from the top level of LightCapBean, not from
        // LightMode, so initLightCapBean does not affect it.
        deviceCap.WhiteLightBrightnessCustom = lightCapBean.WhiteLightBrightnessCustom;
        deviceCap.NormalInfrared = "" + lightCapBean.LightMode.NormalInfrared.Support;
        // FullColorNightVision is not created by initLightCapBean, hence this check; when it is
        // absent, hideFullColorNight keeps whatever value deviceCap already had.
        if (lightCapBean.LightMode.FullColorNightVision != null) {
            deviceCap.hideFullColorNight = lightCapBean.LightMode.FullColorNightVision.Hide;
        }
        return deviceCap;
    }

    // 初始化补光灯参数
    private static LightCapBean initLightCapBean(LightCapBean lightCapBean) {
        // Walks the LightMode tree top-down, creating each missing bean before its children are
        // tested, so every parent is non-null when its child is checked. Beans already present are
        // kept with their values. FullColorNightVision is not created here.
        if (lightCapBean.LightMode == null) {
            lightCapBean.LightMode = new LightCapBean.LightModeBean();
        }
        if (lightCapBean.LightMode.NormalInfrared == null) {
            lightCapBean.LightMode.NormalInfrared = new LightCapBean.LightModeBean.NormalInfraredBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.AutoActive == null) {
            lightCapBean.LightMode.NormalInfrared.AutoActive = new LightCapBean.LightModeBean.NormalInfraredBean.AutoActiveBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.AutoPassive == null) {
            lightCapBean.LightMode.NormalInfrared.AutoPassive = new LightCapBean.LightModeBean.NormalInfraredBean.AutoPassiveBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.Day == null) {
            lightCapBean.LightMode.NormalInfrared.Day = new LightCapBean.LightModeBean.NormalInfraredBean.DayBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.Night == null) {
            lightCapBean.LightMode.NormalInfrared.Night = new LightCapBean.LightModeBean.NormalInfraredBean.NightBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.Plan == null) {
            lightCapBean.LightMode.NormalInfrared.Plan = new LightCapBean.LightModeBean.NormalInfraredBean.PlanBean();
        }
        if (lightCapBean.LightMode.NormalWhite == null) {
            lightCapBean.LightMode.NormalWhite = new LightCapBean.LightModeBean.NormalWhiteBean();
        }
        if (lightCapBean.LightMode.NormalWhite.OpenLight == null) {
            lightCapBean.LightMode.NormalWhite.OpenLight = new LightCapBean.LightModeBean.NormalWhiteBean.OpenLightBeanX();
        }
        if (lightCapBean.LightMode.NormalWhite.CloseLight == null) {
            lightCapBean.LightMode.NormalWhite.CloseLight = new LightCapBean.LightModeBean.NormalWhiteBean.CloseLightBeanX();
        }
        if (lightCapBean.LightMode.ColorNight == null) {
            lightCapBean.LightMode.ColorNight = new LightCapBean.LightModeBean.ColorNightBean();
        }
        if (lightCapBean.LightMode.ColorNight.Auto == null) {
            lightCapBean.LightMode.ColorNight.Auto = new LightCapBean.LightModeBean.ColorNightBean.AutoBeanXX();
        }
        if (lightCapBean.LightMode.ColorNight.Auto.Threshold == null) {
            lightCapBean.LightMode.ColorNight.Auto.Threshold = new LightCapBean.LightModeBean.ColorNightBean.AutoBeanXX.ThresholdBeanXXX();
        }
        if (lightCapBean.LightMode.ColorNight.Plan == null) {
            lightCapBean.LightMode.ColorNight.Plan = new LightCapBean.LightModeBean.ColorNightBean.PlanBeanXX();
        }
        if (lightCapBean.LightMode.IntelligentNight == null) {
            lightCapBean.LightMode.IntelligentNight = new LightCapBean.LightModeBean.IntelligentNightBean();
        }
        if (lightCapBean.LightMode.IntelligentNight.DelayTime == null) {
            lightCapBean.LightMode.IntelligentNight.DelayTime = new LightCapBean.LightModeBean.IntelligentNightBean.DelayTimeBean();
        }
        if (lightCapBean.LightMode.IntelligentNight.Sensitivity == null) {
            lightCapBean.LightMode.IntelligentNight.Sensitivity = new LightCapBean.LightModeBean.IntelligentNightBean.SensitivityBean();
        }
        if (lightCapBean.LightMode.IntelligentNight.Threshold == null) {
            lightCapBean.LightMode.IntelligentNight.Threshold = new LightCapBean.LightModeBean.IntelligentNightBean.ThresholdBeanXXXX();
        }
        if (lightCapBean.LightMode.VariableInfrared == null) {
            lightCapBean.LightMode.VariableInfrared = new LightCapBean.LightModeBean.VariableInfraredBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Auto == null) {
            lightCapBean.LightMode.VariableInfrared.Auto = new LightCapBean.LightModeBean.VariableInfraredBean.AutoBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Manual == null) {
            lightCapBean.LightMode.VariableInfrared.Manual = new LightCapBean.LightModeBean.VariableInfraredBean.ManualBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Manual.Threshold == null) {
            lightCapBean.LightMode.VariableInfrared.Manual.Threshold = new LightCapBean.LightModeBean.VariableInfraredBean.ManualBean.ThresholdBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Manual.RedLight == null) {
            lightCapBean.LightMode.VariableInfrared.Manual.RedLight = new LightCapBean.LightModeBean.VariableInfraredBean.ManualBean.RedLightBean();
        }
        if (lightCapBean.LightMode.VariableWhite == null) {
            lightCapBean.LightMode.VariableWhite = new LightCapBean.LightModeBean.VariableWhiteBean();
        }
        if (lightCapBean.LightMode.VariableWhite.Auto == null) {
            lightCapBean.LightMode.VariableWhite.Auto = new LightCapBean.LightModeBean.VariableWhiteBean.AutoBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual == null) {
            lightCapBean.LightMode.VariableWhite.Manual = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX();
        }
        // Below VariableWhite.Manual, the nested Manual bean and its OpenLight and CloseLight
        // thresholds are filled first, then Plan and its WhiteLight.
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.OpenLightBean();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.OpenLightBean.ThresholdBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.CloseLightBean();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.CloseLightBean.ThresholdBeanXX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.WhiteLightBeanX();
        }
        // Plan sits beside the nested Manual under VariableWhite.Manual, which the earlier check
        // has already guaranteed to be non-null.
        if (lightCapBean.LightMode.VariableWhite.Manual.Plan == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Plan = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.PlanBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.PlanBeanX.WhiteLightBean();
        }
        // Returns the argument itself, with every LightMode path read by convertToDeviceCap now
        // present.
        return lightCapBean;
    }

}
