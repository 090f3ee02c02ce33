/*
 * Reports clicks and exposures from the "Me" page to the QtTrackAgent analytics SDK. Each method
 * first checks ErpCustom.isServerChina() and does nothing otherwise. It then builds a fresh
 * property map and sends it under a fixed event id. Exposures come in two forms: myButtonExpEvent
 * hands a view and a config to the SDK, so the exposure is recorded when the SDK sees the view
 * shown, while customMyButtonExpEvent records it at once as an ordinary event. Events are sent
 * against MyApplication.app, so no caller context is needed.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.view.View;

import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.quick.qt.analytics.exposure.QTExposureData;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.utils.DeviceUtils;
import com.welteren.gcd10000.core.global.ErpCustom;

import java.util.HashMap;

/**
 * “我的”页埋点。与其他 EventUtil 一样只在国内服务器时上报。
 */
public class MeEventUtil {

    /**
     * 我的页按钮曝光
     */
    public static void myButtonExpEvent(String buttonName, View view, QTExposureConfig config) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", buttonName);//控件名称
            // Nothing is sent at this point; the SDK keeps the data with the view and fires
            // "my_button_exp" when the view counts as exposed under the given config.
            QtTrackAgent.addExposureView(view, new QTExposureData("my_button_exp", maps, config));
        }
    }

    /**
     * 我的页按钮曝光(普通曝光，进自定义项目)
     */
    public static void customMyButtonExpEvent(String buttonName) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", buttonName);//控件名称
            // Uses the same event id and "exposure_name" key as myButtonExpEvent, but records the
            // exposure at the moment of the call.
            QtTrackAgent.onEventObject(MyApplication.app, "my_button_exp", maps);
        }
    }

    /**
     * 我的页按钮点击
     */
    public static void myButtonClkEvent(String buttonName) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "my_button_clk", maps);
        }
    }

    /**
     * 我的-云存储列表按钮点击
     *
     * @param buttonName    按钮文字
     * @param packageStatus 套餐状态
     * @param index         在所属区域中的序号（从 1 开始）
     * @param zone          区域：1 未开通，2 已开通
     */
    public static void meCloudStorageClickEvent(String buttonName, String packageStatus, int index, int zone) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            maps.put("package_status", packageStatus); //套餐状态
            maps.put("item_index", index); //序号
            maps.put("item_zone", zone); //区域
            QtTrackAgent.onEventObject(MyApplication.app, "me_cloud_storage_clk", maps);
        }
    }

    /**
     * 我的-云消息列表按钮点击
     *
     * @param packageStatus 套餐状态
     * @param buttonName    按钮文字
     * @param zone          区域：1 未开通，2 已开通
     * @param index         在所属区域中的序号（从 1 开始）
     * @param device        对应设备，可为 null
     */
    public static void myCloudMsgBtnClkEvent(String packageStatus, String buttonName, int zone, int index, DeviceInfo device) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("package_status", packageStatus); //套餐状态
            maps.put("button_name", buttonName); //按钮名称
            maps.put("item_zone", zone); //区域
            maps.put("item_index", index); //序号
            // A null device still sends the event, only without the DID, product and network-type
            // properties.
            if (device != null) {
                maps.put("DID", device.did); //did
                if (device.deviceInfoCGI != null) {
                    // The CGI info is held as a JSON string and parsed on every call. If parsing
                    // yields null, product_code and product_name are left out, but DID and network
                    // type are still sent.
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(device.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null) {
                        maps.put("product_code", deviceInfoCGI.deviceTypeName); //设备产品型号
                        maps.put("product_name", deviceInfoCGI.deviceName); //产品中文名称
                    }
                }
                // Added whenever a device is given, even when its CGI info is missing or
                // unparsable.
                maps.put("product_type_1", DeviceUtils.getDeviceNetType(device)); //网络类型
            }
            QtTrackAgent.onEventObject(MyApplication.app, "my_cloud_msg_btn_clk", maps);
        }
    }
}
