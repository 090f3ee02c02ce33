/*
 * Shared analytics helpers: popup click and exposure events, plus the device property set that
 * this class and CloudServiceEventUtil attach to many events. Each event method returns early
 * unless ErpCustom.isServerChina() is true. It then builds a HashMap and either sends it with
 * QtTrackAgent.onEventObject or registers a QTExposureData on a view. setCommonProperties turns a
 * DeviceInfo into the DID, product code, dealer, network type, power class, device type and SN
 * keys, so a change there alters every caller's payload.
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
import java.util.Map;

public class CommonEventUtil {
    /**
     * Placeholder written under every device key when no device is given, so the keys are still
     * present in the payload.
     */
    public static final String EMPTY_KEY = "NOTEMPTY";
    public static final String POPUP_CLOUD_STORAGE = "云存储活动";
    public static final String POPUP_CLOUD_4G = "4G活动";
    public static final String POPUP_CLOUD_ALGORITHM = "算法活动";
    public static final String POPUP_CLOUD_MESSAGE = "云消息活动";

    /**
     * Same properties as customExpPopupEvent but sent as "popup"; the two differ only in event
     * name.
     */
    public static void popupEvent(String popup_title, String current_page_name, String event_Name, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("popup_title", popup_title);
        properties.put("current_page_name", current_page_name);
        properties.put("event_Name", event_Name);
        setCommonProperties(properties, dev);

        QtTrackAgent.onEventObject(MyApplication.app, "popup", properties);
    }

    public static void customExpPopupEvent(String popup_title, String current_page_name, String event_Name, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("popup_title", popup_title);
        properties.put("current_page_name", current_page_name);
        properties.put("event_Name", event_Name);
        setCommonProperties(properties, dev);

        QtTrackAgent.onEventObject(MyApplication.app, "popup_exp", properties);
    }

    /**
     * Minimal overload: only popup_title, with no device fields and no exposure config.
     */
    public static void popupExpEvent(View view, String popup_title) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("popup_title", popup_title);

        QTExposureData data = new QTExposureData("popup_exp", properties);
        QtTrackAgent.addExposureView(view, data);
    }


    public static void popupExpEvent(View view, String popup_title, String current_page_name, String event_Name, DeviceInfo dev, QTExposureConfig config) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("popup_title", popup_title);
        properties.put("current_page_name", current_page_name);
        properties.put("event_Name", event_Name);

        setCommonProperties(properties, dev);

        QTExposureData data = new QTExposureData("popup_exp", properties, config);
        QtTrackAgent.addExposureView(view, data);
    }

    /**
     * The button name is fixed, so every popup click is reported under the same label whatever the
     * caller's button.
     */
    public static void popupClickEvent(String popup_title, String current_page_name, String event_Name, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("popup_title", popup_title);
        properties.put("current_page_name", current_page_name);
        properties.put("event_Name", event_Name);
        properties.put("button_name", "立即购买");
        setCommonProperties(properties, dev);

        QtTrackAgent.onEventObject(MyApplication.app, "popup_clk", properties);
    }

    /**
     * A null map is a no-op. A null device sets all seven keys to EMPTY_KEY and returns. Otherwise
     * product_code is added only when the CGI JSON parses, so that key can be absent here while it
     * is always present on the null-device path.
     */
    public static void setCommonProperties(Map<String, Object> properties, DeviceInfo dev) {
        if (properties == null)
            return;
        if (dev == null) {
            properties.put("DID", EMPTY_KEY);
            properties.put("product_code", EMPTY_KEY);
            properties.put("dealer_id", EMPTY_KEY);
            properties.put("product_type_1", EMPTY_KEY);
            properties.put("product_type_2", EMPTY_KEY);
            properties.put("device_type", EMPTY_KEY);
            properties.put("SN", EMPTY_KEY);
            return;
        }
        properties.put("DID", dev.did);

        if (dev.deviceInfoCGI != null) {
            DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
            if (deviceInfoCGI != null) {
                properties.put("product_code", deviceInfoCGI.deviceTypeName);
            }
        }


        properties.put("dealer_id", dev.dealerId);
        properties.put("product_type_1", DeviceUtils.getDeviceNetType(dev));
        // A device counts as low power if either check is true. For example, an AOV device that is
        // not low power still gets the low-power label.
        boolean isLowPower = DeviceUtils.isLowPower(dev) || DeviceUtils.isAOV(dev);
        String product_type_2 = isLowPower ? "低功耗-含AOV" : "长电";
        properties.put("product_type_2", product_type_2);
        properties.put("device_type", dev.deviceType);
        properties.put("SN", dev.deviceSn);
    }

    public static void removeExposureView(View view, String eventName) {
        if (ErpCustom.isServerChina()) {
            QtTrackAgent.removeExposureView(view, "");
        }

    }
}
