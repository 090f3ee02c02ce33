/*
 * Sends analytics for the add-device flow and the camera settings page through QtTrackAgent, each
 * gated by ErpCustom.isServerChina(). The flow events are scan results, scan and Wi-Fi page
 * clicks, the beginner tutorial and the add-success page. A per-account boolean in
 * SharedPreferences, under "qt" plus the account and defaulting to true, records whether the
 * account has yet had a successful add. The scan-result event reads it for is_first_add and clears
 * it after the first success. Device keys come either from an inline block that parses
 * deviceInfoCGI with EasyGson or from CommonEventUtil.setCommonProperties.
 * setCameraSetPageProperty stores page properties rather than posting an event.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.quick.qt.analytics.exposure.QTExposureData;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;

public class AddDeviceEventUtil {



    /**
     * Values for the add_type key.
     */
    public static final String ADS_ADD_TYPE_BT = "蓝牙搜索";
    public static final String ADS_ADD_TYPE_SCAN = "扫码添加";
    /**可选：相册、二维码**/
    public static final String ADS_SCAN_TYPE_ALBUM = "相册";
    public static final String ADS_SCAN_TYPE_QRCODE = "二维码";


    /**
     * 首页蓝牙扫描页刷码页面 + 任意扫码
     */
    private static void adsScanResultClickEvent(DeviceInfo device, String button_name, String refer_button, String scan_type, String add_type, boolean scan_result, long startTime) {
        if (ErpCustom.isServerChina()) {
            //如果设备为空，上传的是没有设备参数的值
            HashMap<String, Object> properties = new HashMap<>();
            // Device keys are added only on success with a non-null device; the fail wrapper
            // passes null, so failures never carry DID or product keys.
            if (scan_result && device != null) {
                //设备不为空 要在已添加的列表中，或者添加成功才行
                if (device.deviceInfoCGI != null) {
                    // deviceInfoCGI holds JSON text; if parsing yields null, product_code and
                    // product_name are left out but DID and the type keys are still written.
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(device.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null) {
                        properties.put("product_code", deviceInfoCGI.deviceTypeName);
                        properties.put("product_name", deviceInfoCGI.deviceName);
                    }
                }
                properties.put("DID", device.did);
                properties.put("product_type_1", DeviceUtils.getDeviceNetType(device));
                // Two-way bucket: a low-power or AOV device gets the low-power label, and any
                // other device gets the mains-powered label.
                properties.put("product_type_2", (DeviceUtils.isLowPower(device) || DeviceUtils.isAOV(device)) ? "低功耗-含AOV" : "长电");
            }
            // Empty or null button_name, scan_type and add_type are left out, while refer_button
            // is always written, even when null.
            if (!TextUtils.isEmpty(button_name)) {
                properties.put("button_name", button_name);
            }
            properties.put("refer_button", refer_button);
            boolean is_first_add = false;
            if (scan_result) { //如果是添加成功，查看是否是第一次添加成功设备,如果第一次添加成功，就写入默认值false
                // On failure, is_first_add is true only while the flag is still true and FList is
                // empty. A new account that fails reports true, its first success reports true and
                // clears the flag, and later results report false. A failure while FList already
                // holds devices reports false.
                is_first_add = isFirstAddDevice();
            } else if (FList.getInstance().size() == 0 && isFirstAddDevice()) {
                is_first_add = true;
            }
            properties.put("is_first_add", is_first_add);
            if (!TextUtils.isEmpty(scan_type)){
                properties.put("scan_type", scan_type);
            }
            if (!TextUtils.isEmpty(add_type)) {
                properties.put("add_type", add_type);
            }

            properties.put("scan_result", scan_result);
            properties.put("scan_duration", CustomEventUtil.getDuration(startTime));
            // The fourth argument ties the event to the page "home_ads_pg", unlike
            // adsScanClickEvent, which posts the same event name without a page.
            QtTrackAgent.onEventObject(MyApplication.app, "home_ads_clk", properties, "home_ads_pg");
            // The flag is cleared only after the event is sent, so the first success still reports
            // true; failures never clear it.
            if (is_first_add && scan_result) {
                setFirstAddDevice(false);//将首次添加设备的保存在本地
            }
        }
    }

    //首页刷码添加成功
    public static void adsScanResultClickEventSuccess(DeviceInfo device, String button_name, String refer_button, String scan_type, String add_type, long startTime) {
        // Success wrapper that requires the added device, so its details can be attached.
        adsScanResultClickEvent(device, button_name, refer_button, scan_type, add_type, true, startTime);
    }

    //首页刷码添加失败
    public static void adsScanResultClickEventFail(String button_name, String refer_button, String scan_type, String add_type, long startTime) {
        // Failure wrapper that passes no device, so only the button, scan and timing keys are
        // sent.
        adsScanResultClickEvent(null, button_name, refer_button, scan_type, add_type, false, startTime);
    }

    //首页蓝牙扫描页刷码页面 的点击事件
    public static void adsScanClickEvent(String button_name) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);
            // Reuses "home_ads_clk" with only button_name, for taps made before any scan result
            // exists.
            QtTrackAgent.onEventObject(MyApplication.app, "home_ads_clk", properties);
        }
    }


    /**
     * Key names that match the keys written by the scan and success events.
     */
    public static final String PARAM_ADD_TYPE = "add_type";
    public static final String PARAM_SCAN_TYPE = "scan_type";

    /**
     * button_name values for taps on the scan page.
     */
    public static final String ADS_BUTTON_NAME_ADD_DEVICES = "添加设备";
    public static final String ADS_BUTTON_NAME_ADD_FLASHLIGHT = "点击手电筒";
    public static final String ADS_BUTTON_NAME_ALBUM = "点击相册";
    public static final String ADS_BUTTON_NAME_GUIDE = "右上角新手教学";

    /**
     * 设置用户首次加设备-对应友盟进设备添加首页第一次
     */
    public static void setFirstAddDevice(boolean isFirst) {
        // The key includes the account, so each account has its own flag and switching accounts
        // does not carry it over.
        SharedPreferenceUtil.putBoolean(MyApplication.app, "qt" + UserUtil.getAccount(MyApplication.app), isFirst);
    }

    /**
     * 判断用户是否是首次加设备-对应友盟进设备添加首页第一次
     */
    public static boolean isFirstAddDevice() {
        // Defaults to true, so an account with no stored value counts as not having added a device
        // yet.
        return SharedPreferenceUtil.getBoolean(MyApplication.app, "qt" + UserUtil.getAccount(MyApplication.app), true);
    }

    public static void adsBeginnerTutorialEvent(boolean is_complete, long view_duration) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("is_complete", is_complete);
            properties.put("view_duration", view_duration);
            // view_duration is written as given, so the caller measures it; the event is tied to
            // page "home_ads_beginner_tutorial_pg".
            QtTrackAgent.onEventObject(MyApplication.app, "home_ads_beginner_tutorial", properties, "home_ads_beginner_tutorial_pg");
        }
    }


    public static void adsSuccessClickEvent(DeviceInfo device, String button_name, String scan_type, String add_type/*添加方式（蓝牙搜索/扫码添加）*/, String room_name) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            // Unlike the scan result, device keys are added whenever a device is given, with no
            // success check.
            if (device != null) {
                if (device.deviceInfoCGI != null) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(device.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null) {
                        properties.put("product_code", deviceInfoCGI.deviceTypeName);
                        properties.put("product_name", deviceInfoCGI.deviceName);
                    }
                }
                properties.put("DID", device.did);
                properties.put("product_type_1", DeviceUtils.getDeviceNetType(device));
                properties.put("product_type_2", (DeviceUtils.isLowPower(device) || DeviceUtils.isAOV(device)) ? "低功耗-含AOV" : "长电");
            }
            properties.put("button_name", button_name);
            // room_name is always written, even when null, while the scan and add types are
            // skipped when empty.
            properties.put("room_name", room_name);
            if (!TextUtils.isEmpty(scan_type)) { //扫码
                properties.put("scan_type", scan_type);
            }
            if (!TextUtils.isEmpty(add_type)) {
                properties.put("add_type", add_type);
            }
            QtTrackAgent.onEventObject(MyApplication.app, "home_ads_succeed_clk", properties);
        }
    }

    //首页wifi配网页面
    public static void adsWifiAddClickEvent(String button_name) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);
            QtTrackAgent.onEventObject(MyApplication.app, "home_ads_wifi_add_clk", properties);
        }
    }


    //相机设置页进入
    public static void setCameraSetPageProperty(DeviceInfo device, String refer_button) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            if (device != null) {
                if (device.deviceInfoCGI != null) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(device.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null) {
                        properties.put("product_code", deviceInfoCGI.deviceTypeName);
                        properties.put("product_name", deviceInfoCGI.deviceName);
                    }
                }
                properties.put("DID", device.did);
                properties.put("product_type_1", DeviceUtils.getDeviceNetType(device));
                properties.put("product_type_2", (DeviceUtils.isLowPower(device) || DeviceUtils.isAOV(device)) ? "低功耗-含AOV" : "长电");
                // refer_button is only set inside the device branch, so a null device stores an
                // empty property map for the page.
                properties.put("refer_button", refer_button);
            }
            // Sets page properties for "camera_setting_pg" through QtInitConfig instead of posting
            // an event.
            QtInitConfig.getInstance().setPageProperty("camera_setting_pg", properties);
        }
    }

    /**
     * 相机设置页-了解云存储权益
     */
    public static void cameraSettingCsUrClickEvent(DeviceInfo dev){
        if (ErpCustom.isServerChina()){
            HashMap<String, Object> params = new HashMap<>();
            params.put("button_name", "了解云存储权益");

            // The shared keys for dev come from CommonEventUtil.setCommonProperties rather than
            // the inline device block used above.
            CommonEventUtil.setCommonProperties(params,dev);
            QtTrackAgent.onEventObject(MyApplication.app, "camera_setting_cs_ur_clk", params);
        }
    }

    public static void cameraSettingSwitchClickEvent(String button_name, boolean switchAfter,DeviceInfo dev){
        if (ErpCustom.isServerChina()){
            HashMap<String, Object> params = new HashMap<>();
            params.put("switch_button_name", button_name);
            // switch_after is the switch state after the tap.
            params.put("switch_after", switchAfter);

            CommonEventUtil.setCommonProperties(params,dev);
            QtTrackAgent.onEventObject(MyApplication.app, "camera_setting_switch_clk", params);
        }
    }

    //相机设置页-开关曝光
    public static void cameraSettingSwitchExpEvent(String exposure_name, boolean switch_status, DeviceInfo dev, View view, QTExposureConfig exposureConfig) {
        if (ErpCustom.isServerChina()){
            HashMap<String, Object> exposureParams = new HashMap<>();
            exposureParams.put("switch_exposure_name",exposure_name);
            exposureParams.put("switch_status",switch_status);

            CommonEventUtil.setCommonProperties(exposureParams,dev);
            // Binds the event to the view under exposureConfig, while
            // customCameraSettingSwitchExpEvent posts the same event name at once without a view.
            QtTrackAgent.addExposureView(view, new QTExposureData("camera_setting_switch_exp", exposureParams, exposureConfig));
        }
    }
    public static void customCameraSettingSwitchExpEvent(String exposure_name, boolean switch_status, DeviceInfo dev) {
        if (ErpCustom.isServerChina()){
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("switch_exposure_name",exposure_name);
            properties.put("switch_status",switch_status);

            CommonEventUtil.setCommonProperties(properties,dev);
            // Immediate version of the switch exposure event, for callers that detect the exposure
            // themselves.
            QtTrackAgent.onEventObject(MyApplication.app, "camera_setting_switch_exp", properties);
        }
    }

    public static void cameraSettingConfirmClickEvent(int switch_button_quantity, String switch_button_name_send, boolean switch_status_send, String switch_button_name_cs, boolean switch_status_cs, DeviceInfo dev){
        if (ErpCustom.isServerChina()){
            HashMap<String, Object> params = new HashMap<>();
            params.put("button_name", "确定");
            // The switch count is written as given, not derived from the names passed in.
            params.put("switch_button_quantity", switch_button_quantity);
            params.put("switch_button_name_send", switch_button_name_send);
            // "NOTEMPTY" is a sentinel name that drops the matching status key. For example,
            // ("NOTEMPTY", true) sends only switch_button_name_send with no switch_status_send.
            // The call is made on the literal, so a null name keeps the status.
            if (!"NOTEMPTY".equals(switch_button_name_send)) {
                params.put("switch_status_send", switch_status_send);
            }
            params.put("switch_button_name_cs", switch_button_name_cs);
            // Same sentinel rule for the cloud-storage switch pair.
            if (!"NOTEMPTY".equals(switch_button_name_cs)) {
                params.put("switch_status_cs", switch_status_cs);
            }

            CommonEventUtil.setCommonProperties(params,dev);
            QtTrackAgent.onEventObject(MyApplication.app, "camera_setting_confirm_clk", params);
        }
    }
}
