/*
 * Supplies analytics for the device preview page through QtTrackAgent and QtInitConfig, and does
 * nothing unless ErpCustom.isServerChina() is true. setLivePageProperty attaches device properties
 * to the device_preview_pg page, while the two cloud-storage methods either send a click at once
 * or bind an exposure to a view.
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

public class LiveEventUtil {

    /**
     * Unlike the home events, a null device does not stop the call: setPageProperty still receives
     * the map, which is empty in that case.
     */
    public static void setLivePageProperty(DeviceInfo device) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> property = new HashMap<>();
            if (device != null) {
                // Product keys are added only when the JSON string exists and parses; DID and the
                // two type keys follow whenever device is non-null.
                if (device.deviceInfoCGI != null) {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(device.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null) {
                        property.put("product_code",deviceInfoCGI.deviceTypeName); //设备产品型号
                        property.put("product_name",deviceInfoCGI.deviceName); //产品中文名称
                    }
                }
                property.put("DID",device.did); //did
                property.put("product_type_1", DeviceUtils.getDeviceNetType(device)); //网络类型
                // The same classification rule as the home events applies: 长电 only when the device
                // is neither low-power nor AOV.
                property.put("product_type_2", !DeviceUtils.isLowPower(device) && !DeviceUtils.isAOV(device) ? "长电" : "低功耗-含AOV"); //模型分类
            }
            QtInitConfig.getInstance().setPageProperty("device_preview_pg", property);
        }
    }

    /**
     * 预览页云存储点击
     */
    public static void liveCsClickEvent(String buttonName) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("button_name", buttonName); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "dp_cs_clk", maps);
        }
    }

    /**
     * 预览页云存储曝光
     */
    public static void dpCsExpEvent(String exposure_name, View view, QTExposureConfig config) {
        // exposure_name comes from the caller, so one event name, dp_cs_exp, covers whichever
        // cloud-storage control is labelled.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("exposure_name", exposure_name);//控件名称
            QtTrackAgent.addExposureView(view, new QTExposureData("dp_cs_exp", maps, config));
        }
    }

}
