/*
 * Builds analytics properties for the messages and cloud-AI search screens and passes them to the
 * QtTrackAgent SDK, but only when ErpCustom.isServerChina() returns true; otherwise every method
 * returns without doing anything. Most events come in a family sharing one event ID: an exposure
 * variant that attaches QTExposureData to a View for the SDK to report, a custom variant that
 * reports the same ID at once through onEventObject, and a click variant whose ID ends in "_clk".
 * Many methods add device fields through CommonEventUtil.setCommonProperties.
 * setMsgDevicePageProperty instead stores page properties through QtInitConfig. Each call builds
 * its own HashMap, so calls share no state and need no fixed order.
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

/**
 * Only static methods and no fields, so every call is independent and can be made without an
 * instance.
 */
public class AlarmEventUtil {
    //【埋点】messages/device页面属性
    public static void setMsgDevicePageProperty(DeviceInfo deviceInfo){
        // On other servers this method never reaches setPageProperty, so it sends nothing at all
        // for "messages_device_pg".
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> pageProperty = new HashMap<>();

            // With a null deviceInfo the map stays empty, and that empty map is still passed to
            // setPageProperty below.
            if (deviceInfo != null){
                if (deviceInfo.deviceInfoCGI != null){
                    // deviceInfoCGI is parsed into a DeviceInfoCGI on every call. If it is null,
                    // or the parse returns null, the product_code and product_name keys are left
                    // out of the map, not set to null.
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null){
                        pageProperty.put("product_code", deviceInfoCGI.deviceTypeName);
                        pageProperty.put("product_name", deviceInfoCGI.deviceName);
                    }
                }
                // DID and both product types are added whenever deviceInfo is non-null, even when
                // the CGI data was missing or did not parse.
                pageProperty.put("DID", deviceInfo.did);
                // DeviceUtils derives the network type from the same deviceInfo, so whatever it
                // returns is stored as is.
                pageProperty.put("product_type_1", DeviceUtils.getDeviceNetType(deviceInfo));
                // Low-power and AOV devices share the first label; every other device gets the
                // second. For example, isLowPower false with isAOV true still gives the first
                // label, because the || short-circuits into the ternary's true branch.
                pageProperty.put("product_type_2", DeviceUtils.isLowPower(deviceInfo) || DeviceUtils.isAOV(deviceInfo) ? "低功耗-含AOV" : "长电");
            }

            // The same page key is used whether the map holds full device data, partial data or
            // nothing.
            QtInitConfig.getInstance().setPageProperty("messages_device_pg", pageProperty);
        }
    }

    //【埋点】云服务售前咨询
    public static void msgDeviceCsClickEvent(String button_name) {
        // Like every method here, this does nothing outside the China server region.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);

            // MyApplication.app supplies the context, so callers need no Activity reference to
            // report the event.
            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_cs_clk", properties);
        }
    }

    //【曝光】云识搜索
    public static void msgAiSeaExpEvent(View view, QTExposureConfig config) {
        // For this exposure, nothing is sent now: the data goes to the view, and the caller's
        // QTExposureConfig is passed through unchanged.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "云识搜索");

            QTExposureData data = new QTExposureData("messages_upper_right_button_ai_sea_exp", properties, config);
            // addExposureView registers the view with the SDK rather than sending an event
            // directly.
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】云识搜索
    public static void customMsgAiSeaExpEvent() {
        // Reports the same event ID as msgAiSeaExpEvent at once, for cases where there is no View
        // to register.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "云识搜索");

            QtTrackAgent.onEventObject(MyApplication.app, "messages_upper_right_button_ai_sea_exp", properties);
        }
    }

    //【事件】点击按钮
    public static void msgUpperRightButtonClkEvent(String button_name) {
        // button_name is stored exactly as the caller passes it, so the caller's string decides
        // how clicks are told apart.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_upper_right_button_clk", properties);
        }
    }

    //【曝光】居中云服务推广
    public static void msgBelowDeviceExpEvent(String item_reused_id, long rank, String cloud_service_name, DeviceInfo dev, View view, QTExposureConfig config) {
        // rank is a long here but an int in the custom and click variants. The map therefore holds
        // a Long in one case and an Integer in the others for the same "rank" key.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("item_reused_id", item_reused_id);
            properties.put("exposure_name", "云服务推广");
            properties.put("rank", rank);
            properties.put("cloud_service_name", cloud_service_name);
            // Common device properties are added after the local keys. Any key they share with the
            // local ones takes the common value, because HashMap.put replaces earlier entries.
            CommonEventUtil.setCommonProperties(properties, dev);

            QTExposureData data = new QTExposureData("messages_below_device_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】居中云服务推广
    public static void customMsgBelowDeviceExpEvent(String item_reused_id, int rank, String cloud_service_name, DeviceInfo dev) {
        // Uses the same event ID and local keys as msgBelowDeviceExpEvent but sends at once.
        // Callers that use both may report one exposure twice.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("item_reused_id", item_reused_id);
            properties.put("exposure_name", "云服务推广");
            properties.put("rank", rank);
            properties.put("cloud_service_name", cloud_service_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_below_device_exp", properties);
        }
    }
    //【事件】居中云服务推广点击
    public static void messagesBelowDeviceClkEvent(int rank, String cloud_service_name, DeviceInfo dev) {
        // The click reuses the exposure's fixed label as button_name and carries no
        // item_reused_id, unlike the two exposure variants.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", "云服务推广");
            properties.put("rank", rank);
            properties.put("cloud_service_name", cloud_service_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_below_device_clk", properties);
        }
    }

    //【曝光】立即开通
    public static void msgDeviceCsExpEvent(DeviceInfo dev, View view, QTExposureConfig config) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "立即开通");
            // The exposure label is fixed, while device context comes only from CommonEventUtil.
            CommonEventUtil.setCommonProperties(properties,dev);

            QTExposureData data = new QTExposureData("messages_device_cs_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】立即开通
    public static void customMsgDeviceCsExpEvent(DeviceInfo dev) {
        // Same event ID as msgDeviceCsExpEvent, sent through onEventObject with no View.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "立即开通");
            CommonEventUtil.setCommonProperties(properties,dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_cs_exp", properties);
        }
    }

    //【曝光】预览页下方
    public static void msgDevicePreviewBelowExpEvent(String exposure_name, DeviceInfo deviceInfo, View view, QTExposureConfig config) {
        // The caller supplies exposure_name, so one event ID covers several exposures below the
        // preview, told apart by that value.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", exposure_name);
            CommonEventUtil.setCommonProperties(properties, deviceInfo);

            QTExposureData data = new QTExposureData("messages_device_preview_below_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】预览页下方
    public static void customMsgDevicePreviewBelowExpEvent(String exposure_name, DeviceInfo deviceInfo) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", exposure_name);
            CommonEventUtil.setCommonProperties(properties, deviceInfo);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_preview_below_exp", properties);
        }
    }
    //【事件】点击按钮
    public static void msgDevicePreviewBelowClkEvent(String button_name, DeviceInfo dev) {
        // Pairs with the two preview-below exposure methods above through the shared
        // "messages_device_preview_below" stem.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_preview_below_clk", properties);
        }
    }

    //【事件】报警通知页，云识按钮点击
    public static void msgDeviceCloudAiButtonClkEvent(String button_name, DeviceInfo dev) {
        // Device properties are attached here, so dev identifies which device's alarm notification
        // page the click came from.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            // This ID uses the shorter "mess_dev_" stem, so it is a different event from any
            // "messages_" ID in this class.
            QtTrackAgent.onEventObject(MyApplication.app, "mess_dev_cloud_ai_button_clk", properties);
        }
    }

    //【曝光】云识搜索页的“语音及确定按钮”
    public static void msgDevCloudAiTextSearchExpEvent(DeviceInfo dev, View view, QTExposureConfig config) {
        // Same exposure label as msgCloudAiTextSearchButtonExpEvent, but with a different event ID
        // and with device properties. The two are recorded as separate events.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "语音及确定按钮");
            CommonEventUtil.setCommonProperties(properties, dev);

            QTExposureData data = new QTExposureData("mess_dev_cloud_ai_text_search_button_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】云识搜索页的“语音及确定按钮”
    public static void customMsgDevCloudAiTextSearchExpEvent(DeviceInfo dev) {
        // Reports the device-tagged text-search exposure at once, without a View.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "语音及确定按钮");
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "mess_dev_cloud_ai_text_search_button_exp", properties);
        }
    }
    //【事件】云识搜索页的“语音及确定按钮”点击
    public static void msgDevCloudAiTextSearchClkEvent(String button_name, DeviceInfo dev) {
        // Click counterpart of the "mess_dev_cloud_ai_text_search_button" exposures, again with
        // device properties attached.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "mess_dev_cloud_ai_text_search_button_clk", properties);
        }
    }

    //【曝光】设备列表页推广
    public static void msgDeviceListPromotionExpEvent(String exposure_name, String cloud_service_name, DeviceInfo dev, View view, QTExposureConfig config) {
        // Both exposure_name and cloud_service_name come from the caller, so one event ID covers
        // every promotion shown on the device list page.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", exposure_name);
            properties.put("cloud_service_name", cloud_service_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QTExposureData data = new QTExposureData("messages_device_list_promotion_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】设备列表页推广
    public static void customMsgDeviceListPromotionExpEvent(String exposure_name, String cloud_service_name, DeviceInfo dev) {
        // Same keys and event ID as the View-based variant, sent immediately.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", exposure_name);
            properties.put("cloud_service_name", cloud_service_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_list_promotion_exp", properties);
        }
    }
    //【事件】设备列表页推广点击
    public static void msgDeviceListPromotionClkEvent(String button_name, String cloud_service_name, DeviceInfo dev) {
        // The click keeps cloud_service_name, so clicks can be matched to the promotion exposures
        // that used the same value.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);
            properties.put("cloud_service_name", cloud_service_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_list_promotion_clk", properties);
        }
    }

    //【曝光】升级云识pop
    public static void msgDevicePopupExpEvent(DeviceInfo dev, View view, QTExposureConfig config) {
        // The popup exposure label is fixed, and dev supplies the device fields.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "升级云识");
            CommonEventUtil.setCommonProperties(properties, dev);

            QTExposureData data = new QTExposureData("messages_device_popup_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】升级云识pop
    public static void customMsgDevicePopupExpEvent(DeviceInfo dev) {
        // Immediate form of the popup exposure, with the same ID and keys.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "升级云识");
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_popup_exp", properties);
        }
    }
    //【事件】升级云识pop点击
    public static void msgDevicePopupClkEvent(String button_name, DeviceInfo dev) {
        // button_name comes from the caller, so different buttons in the popup share this single
        // event ID.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);
            CommonEventUtil.setCommonProperties(properties, dev);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_popup_clk", properties);
        }
    }

    //【曝光】了解云识
    public static void msgCloudAiKnowExpEvent(View view, QTExposureConfig config) {
        // Carries no device properties, unlike the popup and list-promotion exposures.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "了解云识");

            QTExposureData data = new QTExposureData("messages_cloud_ai_know_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】了解云识
    public static void customMsgCloudAiKnowExpEvent() {
        // Sends the same ID as msgCloudAiKnowExpEvent at once.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "了解云识");

            QtTrackAgent.onEventObject(MyApplication.app, "messages_cloud_ai_know_exp", properties);
        }
    }
    //【事件】了解云识点击
    public static void msgCloudAiKnowClkEvent() {
        // The click label is fixed and equal to the exposure label, so this method takes no
        // parameters.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", "了解云识");

            QtTrackAgent.onEventObject(MyApplication.app, "messages_cloud_ai_know_clk", properties);
        }
    }

    //【事件】云识确定按钮点击
    public static void msgCloudAiOkButtonClkEvent(String switch_name) {
        // The switch_name argument is stored under the "button_name" key. Reports therefore see it
        // as a button name.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", switch_name);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_cloud_ai_okbutton_clk", properties);
        }
    }
    //【曝光】云识搜索预览页
    public static void msgCloudAiSearchPreExpEvent(String exposure_name, View view, QTExposureConfig config) {
        // exposure_name comes from the caller and no device fields are attached, so the caller
        // decides which preview-page exposures this ID covers.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", exposure_name);

            QTExposureData data = new QTExposureData("messages_cloud_ai_search_pre_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】云识搜索预览页
    public static void customMsgCloudAiSearchPreExpEvent(String exposure_name) {
        // Immediate counterpart with the same event ID and single key.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", exposure_name);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_cloud_ai_search_pre_exp", properties);
        }
    }
    //【事件】云识搜索预览页点击
    public static void msgCloudAiSearchPreClkEvent(String button_name) {
        // Click on the search preview page, identified only by button_name.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_cloud_ai_search_pre_clk", properties);
        }
    }
    //【曝光】云识搜索页的“语音及确定按钮”
    public static void msgCloudAiTextSearchButtonExpEvent(View view, QTExposureConfig config) {
        // Device-free version of the text-search button exposure, with a "messages_cloud_ai_" ID
        // rather than the "mess_dev_" one.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "语音及确定按钮");

            QTExposureData data = new QTExposureData("messages_cloud_ai_text_search_button_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】云识搜索页的“语音及确定按钮”
    public static void customMsgCloudAiTextSearchButtonExpEvent() {
        // Immediate form of the device-free text-search exposure.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "语音及确定按钮");

            QtTrackAgent.onEventObject(MyApplication.app, "messages_cloud_ai_text_search_button_exp", properties);
        }
    }
    //【事件】云识搜索页的“语音及确定按钮”点击
    public static void msgCloudAiTextSearchButtonClkEvent(String button_name) {
        // Device-free click for the same buttons that msgDevCloudAiTextSearchClkEvent reports with
        // device fields.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", button_name);

            QtTrackAgent.onEventObject(MyApplication.app, "messages_cloud_ai_text_search_button_clk", properties);
        }
    }

    //【曝光】设备预览页下方云识搜索
    public static void msgDevicePreviewBelowCloudAiExpEvent(DeviceInfo dev, View view, QTExposureConfig config) {
        // exposure_name is put before the common device properties, so a shared key would take the
        // common value.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "云识搜索");
            CommonEventUtil.setCommonProperties(properties, dev);

            QTExposureData data = new QTExposureData("messages_device_preview_below_cloud_ai_exp", properties, config);
            QtTrackAgent.addExposureView(view, data);
        }
    }
    //【自定义曝光】设备预览页下方云识搜索
    public static void customMsgDevicePreviewBelowCloudAiExpEvent(DeviceInfo dev) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            // Here the order is reversed: exposure_name is put after the common properties. If
            // setCommonProperties writes that key, this method keeps the fixed label while the
            // View-based variant does not.
            CommonEventUtil.setCommonProperties(properties, dev);
            properties.put("exposure_name", "云识搜索");

            QtTrackAgent.onEventObject(MyApplication.app, "messages_device_preview_below_cloud_ai_exp", properties);
        }
    }
}
