/*
 * Builds and sends analytics events through QtTrackAgent for the cloud storage (cs_cs_*) and cloud
 * message (cs_cm_*) service screens. Every event method first returns when
 * ErpCustom.isServerChina() is false, so nothing is recorded outside that server region. Otherwise
 * it fills a fresh HashMap with its own keys and, in many methods, the device fields added by
 * CommonEventUtil.setCommonProperties. Click methods and the custom* exposure methods send at once
 * with onEventObject, some tagged with a page code. The view-based exposure methods instead
 * register a QTExposureData with addExposureView, so the agent reports the event when that view is
 * shown.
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

import java.util.HashMap;

/**
 * Stateless holder of static methods; each call builds its own property map, so calls can be made
 * in any order.
 */
public class CloudServiceEventUtil {
    /**
     * A null device drops the event entirely, unlike the setCommonProperties methods, which send
     * placeholders. The payload carries DID plus product code and name from the device's CGI JSON,
     * but no dealer, type or SN fields.
     */
    public static void csCsActivatedClickEvent(DeviceInfo dev, String button_name, int package_rank) {
        if(dev == null) return;
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("DID", dev.did);
        if (dev.deviceInfoCGI != null) {
            // The CGI string is parsed as JSON on every call. If parsing yields null, both product
            // keys are left out rather than set to a placeholder.
            DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
            if (deviceInfoCGI != null) {
                properties.put("product_code", deviceInfoCGI.deviceTypeName);
                properties.put("product_name", deviceInfoCGI.deviceName);
            }
        }

        properties.put("button_name", button_name);
        // The int is boxed to Integer here, while the cs_cm methods put package_rank as a long.
        properties.put("package_rank", package_rank);

        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_activated_clk", properties);
    }

    /**
     * Same payload and null handling as csCsActivatedClickEvent; only the event name
     * "cs_cs_noactivated_clk" differs.
     */
    public static void csCsUnactivatedClickEvent(DeviceInfo dev, String button_name, int package_rank) {
        if(dev == null) return;
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("DID", dev.did);
        if (dev.deviceInfoCGI != null) {
            DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
            if (deviceInfoCGI != null) {
                properties.put("product_code", deviceInfoCGI.deviceTypeName);
                properties.put("product_name", deviceInfoCGI.deviceName);
            }
        }

        properties.put("button_name", button_name);
        properties.put("package_rank", package_rank);

        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_noactivated_clk", properties);
    }

    public static void cloudServiceCloudStorageComboClkEvent(String button_name) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", button_name);
        // The fourth argument is a page code that ties this click to the cloud storage page.
        QtTrackAgent.onEventObject(MyApplication.app, "cloud_service_cloud_storage_combo_clk", properties, "cloud_service_cloud_storage_pg");

    }


    /**
     * Registers the exposure rather than sending it. The agent emits "cs_cs_combo_pg_exp" with
     * these properties when the view is exposed, according to config.
     */
    public static void csCsComboPgExpEvent(String exposure_tab_name, View view, QTExposureConfig config) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_tab_name", exposure_tab_name);
        // The id is always the literal "recyclerview"; it is not read from the view passed in.
        properties.put("recyclerview_id", "recyclerview");
        QTExposureData data = new QTExposureData("cs_cs_combo_pg_exp", properties, config);
        QtTrackAgent.addExposureView(view, data);
    }

    /**
     * Sends the same event name as csCsComboPgExpEvent immediately and without recyclerview_id,
     * for places that record the exposure by hand instead of through a view.
     */
    public static void customCsCsComboPgExpEvent(String exposure_tab_name) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_tab_name", exposure_tab_name);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_combo_pg_exp", properties, "cloud_service_cloud_storage_pg");
    }


    /**
     * dev may be null: setCommonProperties then fills every device key with the EMPTY_KEY
     * placeholder, so the event is still sent.
     */
    public static void csCsActivatedSettingClkEvent(DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", "配置");
        CommonEventUtil.setCommonProperties(properties, dev);

        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_activated_setting_clk", properties, "cloud_service_cloud_storage_pg");
    }

    /**
     * Sends no event. It stores the common device fields as page-level properties under pageCode
     * through QtInitConfig.
     */
    public static void setObsConfigPageProperty(String pageCode, DeviceInfo dev){
        if(!ErpCustom.isServerChina()){
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        CommonEventUtil.setCommonProperties(properties, dev);
        QtInitConfig.getInstance().setPageProperty(pageCode, properties);
    }

    public static void csCsActivatedSettingSwitchClkEvent(boolean switch_after, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("switch_button_name", "云存储录像");
        // The boolean is boxed to Boolean, so the payload carries a true/false value rather than a
        // string.
        properties.put("switch_after", switch_after);
        CommonEventUtil.setCommonProperties(properties, dev);

        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_activated_setting_switch_clk", properties);
    }

    /**
     * package_status is a caller-supplied string; getObsStatus in this class produces status
     * labels of that kind from numeric codes.
     */
    public static void csCsActivatedSettingButtonClkEvent(String button_name, String package_status, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("button_name", button_name);
        properties.put("package_status", package_status);
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_activated_setting_button_clk", properties);
    }

    /**
     * Same payload as csCsActivatedSettingSwitchClkEvent; only the event name differs.
     */
    public static void csCsManagementSwitchClkEvent(boolean switch_after, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("switch_button_name", "云存储录像");
        properties.put("switch_after", switch_after);
        CommonEventUtil.setCommonProperties(properties, dev);

        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_management_switch_clk", properties);
    }

    public static void csCsManagementMidButtonClkEvent(String button_name, String package_status, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("button_name", button_name);
        properties.put("package_status", package_status);
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_management_mid_button_clk", properties);
    }


    /**
     * Button name is fixed, so the caller only supplies the device.
     */
    public static void csCsManagementReNewClkEvent(DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", "立即续费");
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_management_renew_clk", properties);
    }

    /**
     * View-registered form of the renew exposure. customCsCsManagementRenewExpEvent sends the same
     * event name and properties directly.
     */
    public static void csCsManagementRenewExpEvent(View view, DeviceInfo dev, QTExposureConfig config) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_name", "立即续费");
        CommonEventUtil.setCommonProperties(properties, dev);
        QTExposureData data = new QTExposureData("cs_cs_management_renew_exp", properties, config);
        QtTrackAgent.addExposureView(view, data);
    }

    public static void customCsCsManagementRenewExpEvent(DeviceInfo dev){
        if(!ErpCustom.isServerChina()){
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_name", "立即续费");
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cs_management_renew_exp", properties);
    }


    /**
     * Maps a numeric status to a display label. 160 and 163 share one label, 161 and 162 each get
     * their own, and any other value, including 0 or a negative number, falls to the default
     * label. For example, getObsStatus(163) returns the same string as getObsStatus(160).
     */
    public static String getObsStatus(int obsStatus) {
        switch (obsStatus) {
            case 160:
            case 163:
                return "使用中";
            case 161:
                return "自动续费中";
            case 162:
                return "已过期";
            default:
                return "未开通";
        }
    }


    public static void csCmComboClkEvent(String button_name) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("button_name", button_name);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_combo_clk", properties);
    }


    /**
     * package_rank is a long here and is boxed to Long, whereas the cs_cs click methods put an
     * Integer under the same key.
     */
    public static void csCmNoActivatedClkEvent(long package_rank, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", "购买套餐");
        properties.put("package_rank", package_rank);
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_noactivated_clk", properties);
    }

    /**
     * message_type is passed through unchanged; a null value is stored as a null map entry.
     */
    public static void csCmActivatedClkEvent(long package_rank, String message_type, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", "设备卡片");
        properties.put("package_rank", package_rank);
        properties.put("message_type", message_type);
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_activated_clk", properties);
    }

    public static void csCmActivatedSettingClkEvent(String message_type, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", "配置");
        properties.put("message_type", message_type);
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_activated_setting_clk", properties);
    }


    public static void csCmActivatedSettingButtonClkEvent(String button_name, String package_status, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", button_name);
        properties.put("package_status", package_status);
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_activated_setting_button_clk", properties);
    }

    public static void csCmManagementMidButtonClkEvent(String button_name, String package_status, DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", button_name);
        properties.put("package_status", package_status);
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_management_mid_button_clk", properties);
    }


    public static void csCmManagementRenewClkEvent(DeviceInfo dev) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("button_name", "立即续费");
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_management_renew_clk", properties);
    }

    /**
     * Cloud message counterpart of csCsManagementRenewExpEvent, differing only in the event name.
     */
    public static void csCmManagementRenewExpEvent(View view, DeviceInfo dev, QTExposureConfig config) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_name", "立即续费");
        CommonEventUtil.setCommonProperties(properties, dev);
        QTExposureData data = new QTExposureData("cs_cm_management_renew_exp", properties, config);
        QtTrackAgent.addExposureView(view, data);
    }

    public static void customCsCmManagementRenewExpEvent(DeviceInfo dev){
        if(!ErpCustom.isServerChina()){
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_name", "立即续费");
        CommonEventUtil.setCommonProperties(properties, dev);
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_management_renew_exp", properties);
    }


    /**
     * Cloud message counterpart of csCsComboPgExpEvent; it also hardcodes recyclerview_id to
     * "recyclerview".
     */
    public static void csCmComboPgExpEvent(String tabName, View view, QTExposureConfig config) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_tab_name", tabName);
        properties.put("recyclerview_id", "recyclerview");
        QTExposureData data = new QTExposureData("cs_cm_combo_pg_exp", properties, config);
        QtTrackAgent.addExposureView(view, data);

    }

    public static void customCsCmComboPgExpEvent(String exposure_tab_name) {
        if (!ErpCustom.isServerChina()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("exposure_tab_name", exposure_tab_name);
        // Uses the cloud message page code, whereas customCsCsComboPgExpEvent tags its event with
        // the cloud storage page code.
        QtTrackAgent.onEventObject(MyApplication.app, "cs_cm_combo_pg_exp", properties, "cloud_service_cloud_message_pg");
    }

}
