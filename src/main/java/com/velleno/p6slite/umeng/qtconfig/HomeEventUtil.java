/*
 * Reports home-screen analytics through QtTrackAgent, and only when ErpCustom.isServerChina() is
 * true; otherwise every method returns without sending anything. Each method builds a fresh
 * HashMap of properties. It then either sends the map at once with onEventObject, or attaches it
 * to a View with addExposureView under the given QTExposureConfig, so the event is tied to that
 * view's exposure rather than fired immediately. Device events fill their map either inline from
 * DeviceInfo and its JSON deviceInfoCGI, or by handing the map to
 * CommonEventUtil.setCommonProperties. Most exposure events come in pairs that share one event
 * name: one bound to a view and one sent immediately.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.view.View;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.quick.qt.analytics.exposure.QTExposureData;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.HashMap;

public class HomeEventUtil {

    /**
     * Button labels that are sent as property values, so the text itself is what gets recorded,
     * not the constant name. The center add-device methods below write the same text as a literal,
     * so editing this constant does not change what those methods send.
     */
    public static final String HOME_MIDDLE_ADD_BUTTON_NAME = "添加设备";
    public static final String HOME_ADD_DEVICE_BUTTON_NAME_TOP = "首页右上角加号";
    public static final String HOME_ADD_DEVICE_BUTTON_NAME_CENTER = "首页中心添加设备";

    /**
     * Labels for device-card actions; whatever string a caller passes as buttonName is stored
     * verbatim under button_name.
     */
    public static final String HOME_DEVICE_BUTTON_NAME_MSG = "消息";
    public static final String HOME_DEVICE_BUTTON_NAME_4G = "4G流量";
    public static final String HOME_DEVICE_BUTTON_NAME_CLOUD_STORAGE = "云存储";
    public static final String HOME_DEVICE_BUTTON_NAME_PLAYBACK = "回放";
    public static final String HOME_DEVICE_BUTTON_NAME_MORE = "更多";
    public static final String HOME_DEVICE_BUTTON_NAME_ALBUM = "相册";
    public static final String HOME_DEVICE_BUTTON_NAME_DELETE = "删除设备";

    /**
     * More button labels; like the others, they are reported exactly as written.
     */
    public static final String HOME_DEVICE_UP_CLK_BUTTON_NAME_SHARE = "分享";
    public static final String HOME_DEVICE_UP_CLK_BUTTON_NAME_MSG = "消息勿扰";
    public static final String HOME_DEVICE_UP_CLK_BUTTON_NAME_SETTING = "设置";

    /**
     * Records a device-preview click with identity, name, channel count, online state and model
     * classification, all read from the given device; a null device sends nothing.
     */
    public static void homeDevicePreview(DeviceInfo device) {
        if (device == null) return;

        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> pros = new HashMap<>();
            pros.put("DID",device.did); //did
            pros.put("d_name",device.nickName); //设备昵称
            pros.put("channel_num",device.channelSize); //设备通道数
            // is_online is true only for status 1; any other status, including 0, reports false.
            pros.put("is_online",device.getStatus() == 1); //是否在线
            // deviceInfoCGI holds JSON that is parsed again on every call. When it is null or
            // parses to null, the two product keys are left out of the event rather than sent as
            // null.
            if (device.deviceInfoCGI != null) {
                DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(device.deviceInfoCGI, DeviceInfoCGI.class);
                if (deviceInfoCGI != null) {
                    pros.put("product_code",deviceInfoCGI.deviceTypeName); //设备产品型号
                    pros.put("product_name",deviceInfoCGI.deviceName); //产品中文名称
                }
            }
            pros.put("product_type_1", DeviceUtils.getDeviceNetType(device)); //网络类型
            // Example: a device that is neither low-power nor AOV reports 长电; if either check is
            // true, e.g. isLowPower false but isAOV true, it reports 低功耗-含AOV.
            pros.put("product_type_2", !DeviceUtils.isLowPower(device) && !DeviceUtils.isAOV(device) ? "长电" : "低功耗-含AOV"); //模型分类
            QtTrackAgent.onEventObject(MyApplication.app, "home_device_pre_clk", pros);
        }
    }

    /**
     * Carries the same device properties as homeDevicePreview, minus name, channel count and
     * online state, plus the pressed button's label; a null device sends nothing.
     */
    public static void homeDeviceBottomClick(DeviceInfo device, String buttonName) {
        if (device == null) return;

        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> pros = new HashMap<>();
            pros.put("DID",device.did); //did
            if (device.deviceInfoCGI != null) {
                DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(device.deviceInfoCGI, DeviceInfoCGI.class);
                if (deviceInfoCGI != null) {
                    pros.put("product_code",deviceInfoCGI.deviceTypeName); //设备产品型号
                    pros.put("product_name",deviceInfoCGI.deviceName); //产品中文名称
                }
            }
            pros.put("product_type_1", DeviceUtils.getDeviceNetType(device)); //网络类型
            pros.put("product_type_2", !DeviceUtils.isLowPower(device) && !DeviceUtils.isAOV(device) ? "长电" : "低功耗-含AOV"); //模型分类
            // buttonName is stored as given, with no check, so a null label goes into the map as a
            // null value.
            pros.put("button_name", buttonName); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "home_device_bottom_clk", pros);
        }
    }

    /**
     * 首页顶部曝光
     */
    public static void homeTopExposureEvent(String exposure_name, View view, QTExposureConfig config) {
        // Nothing is sent here; the map travels with the view registration under event
        // home_top_exposure, and the caller supplies the control name.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", exposure_name);//控件名称
            QtTrackAgent.addExposureView(view, new QTExposureData("home_top_exposure", maps, config));
        }
    }

    /**
     * 首页顶部点击
     */
    public static void homeTopClickEvent(String buttonName) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "home_top_clk", maps);
        }
    }

    /**
     * 首页新手教学曝光
     */
    public static void homeTeachExpEvent(View view, QTExposureConfig config) {
        // The exposure name is fixed, so callers only supply the view and config.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "新手教学");//控件名称
            QtTrackAgent.addExposureView(view, new QTExposureData("home_teach_exp", maps, config));
        }
    }

    /**
     * 首页新手教学点击
     */
    public static void homeTeachClickEvent() {
        // Sends at once with a fixed button label; there is no view or config.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", "新手教学"); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "home_teach_clk", maps);
        }
    }

    /**
     * 首页中心区域添加曝光
     */
    public static void homeMiddleAddExpEvent(View view, QTExposureConfig config) {
        // Shares the event name home_middle_add_exp with customHomeMiddleAddExpEvent, so both
        // paths report into one event and differ only in delivery.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "添加设备");//控件名称
            QtTrackAgent.addExposureView(view, new QTExposureData("home_middle_add_exp", maps, config));
        }
    }

    /**
     * 首页中心区域添加曝光(普通曝光，进自定义项目)
     */
    public static void customHomeMiddleAddExpEvent() {
        // Sent immediately with no View or config, so the report does not depend on the add area's
        // exposure being tracked.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "添加设备");//控件名称
            QtTrackAgent.onEventObject(MyApplication.app, "home_middle_add_exp", maps);
        }
    }

    /**
     * 首页中心区域添加点击
     */
    public static void homeMiddleAddClickEvent() {
        // The label here is a literal equal to HOME_MIDDLE_ADD_BUTTON_NAME, not a reference to it.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", "添加设备"); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "home_middle_add_clk", maps);
        }
    }

    /**
     * 首页设备列表 图标点击
     */
    public static void homeDeviceUpClickEvent(String buttonName, DeviceInfo deviceInfo) {
        // button_name is put first, so if setCommonProperties writes a button_name key of its own,
        // that value replaces the caller's label.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.onEventObject(MyApplication.app, "home_device_up_clk", maps);
        }
    }

    /**
     * 首页设备列表曝光
     */
    public static void homeDeviceExpEvent(String id,
                                          boolean message_is_exposed,
                                          boolean is_4g_exposed,
                                          boolean cs_is_exposed,
                                          boolean replay_is_exposed,
                                          boolean more_is_exposed, View view,
                                          DeviceInfo deviceInfo, QTExposureConfig config) {
        // id is stored under item_reused_id, which the immediate variant below does not send. The
        // five flags are copied unchanged, and the 4G flag uses a key that starts with a digit,
        // 4G_is_exposed.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_zone", "设备");//曝光区域
            maps.put("item_reused_id", id);//item_reused_id
            maps.put("message_is_exposed", message_is_exposed);
            maps.put("4G_is_exposed", is_4g_exposed);
            maps.put("cs_is_exposed", cs_is_exposed);
            maps.put("replay_is_exposed", replay_is_exposed);
            maps.put("more_is_exposed", more_is_exposed);
            // Common device properties are added last, so any key they share with the entries
            // above overwrites those entries.
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.addExposureView(view, new QTExposureData("home_device_exp", maps, config));
        }
    }

    /**
     * 首页设备列表曝光(普通曝光，进自定义项目)
     */
    public static void customHomeDeviceExpEvent(boolean message_is_exposed,
                                          boolean is_4g_exposed,
                                          boolean cs_is_exposed,
                                          boolean replay_is_exposed,
                                          boolean more_is_exposed,
                                                DeviceInfo deviceInfo) {
        // Same keys as homeDeviceExpEvent except item_reused_id, sent at once under the same event
        // name home_device_exp.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_zone", "设备");//曝光区域
            maps.put("message_is_exposed", message_is_exposed);
            maps.put("4G_is_exposed", is_4g_exposed);
            maps.put("cs_is_exposed", cs_is_exposed);
            maps.put("replay_is_exposed", replay_is_exposed);
            maps.put("more_is_exposed", more_is_exposed);
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.onEventObject(MyApplication.app, "home_device_exp", maps);
        }
    }

    /**
     * 首页设备列表wifi设置曝光
     */
    public static void homeDeviceWifiSetExpEvent(View view, DeviceInfo deviceInfo, QTExposureConfig config) {
        // The wifi, album and delete exposures below each come in a view-bound and an immediate
        // form. Both forms put a fixed label before the common device properties, and deviceInfo
        // is passed on without a null check here.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "wifi设置");//控件名称
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.addExposureView(view, new QTExposureData("home_device_wifi_set_exp", maps, config));
        }
    }

    /**
     * 首页设备列表wifi设置曝光(普通曝光，进自定义项目)
     */
    public static void customHomeDeviceWifiSetExpEvent(DeviceInfo deviceInfo) {
        // Immediate counterpart of homeDeviceWifiSetExpEvent, with the same event name and keys.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "wifi设置");//控件名称
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.onEventObject(MyApplication.app, "home_device_wifi_set_exp", maps);
        }
    }

    /**
     * 首页设备列表相册曝光
     */
    public static void homeDevicePhotoAlbumExpEvent(View view, DeviceInfo deviceInfo, QTExposureConfig config) {
        // Fixed label 相册 matches HOME_DEVICE_BUTTON_NAME_ALBUM in text but is written as a
        // literal.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "相册");//控件名称
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.addExposureView(view, new QTExposureData("home_device_photo_album_exp", maps, config));
        }
    }

    /**
     * 首页设备列表相册曝光(普通曝光，进自定义项目)
     */
    public static void customHomeDevicePhotoAlbumExpEvent(DeviceInfo deviceInfo) {
        // Immediate counterpart of homeDevicePhotoAlbumExpEvent, with no view or config.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "相册");//控件名称
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.onEventObject(MyApplication.app, "home_device_photo_album_exp", maps);
        }
    }

    /**
     * 首页设备列表删除设备曝光
     */
    public static void homeDeviceDeleteDeviceExpEvent(View view, DeviceInfo deviceInfo, QTExposureConfig config) {
        // Fixed label 删除设备 matches HOME_DEVICE_BUTTON_NAME_DELETE in text but is written as a
        // literal.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "删除设备");//控件名称
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.addExposureView(view, new QTExposureData("home_device_delete_device_exp", maps, config));
        }
    }

    /**
     * 首页设备列表删除设备曝光(普通曝光，进自定义项目)
     */
    public static void customHomeDeviceDeleteDeviceExpEvent(DeviceInfo deviceInfo) {
        // Immediate counterpart of homeDeviceDeleteDeviceExpEvent, reported under the same event
        // name.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", "删除设备");//控件名称
            CommonEventUtil.setCommonProperties(maps, deviceInfo);
            QtTrackAgent.onEventObject(MyApplication.app, "home_device_delete_device_exp", maps);
        }
    }
}
