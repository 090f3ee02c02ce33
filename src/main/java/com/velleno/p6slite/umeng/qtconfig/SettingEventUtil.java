/*
 * Sends the "device_setting_clk" event to QtTrackAgent with the setting name and button name. It
 * does this only when ErpCustom.isServerChina() is true; otherwise the call does nothing.
 */
package com.velleno.p6slite.umeng.qtconfig;

import com.quick.qt.analytics.QtTrackAgent;
import com.velleno.p6slite.MyApplication;
import com.welteren.gcd10000.core.global.ErpCustom;

import java.util.HashMap;

/**
 * 设备设置页埋点，只在国内服务器时上报。
 */
public class SettingEventUtil {

    /**
     * 设备设置项点击
     *
     * @param settingName 设置项名称
     * @param buttonName  按钮名称
     */
    public static void deviceSettingClickEvent(String settingName, String buttonName) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("setting_name", settingName); //设置项名称
            maps.put("button_name", buttonName); //按钮名称
            QtTrackAgent.onEventObject(MyApplication.app, "device_setting_clk", maps);
        }
    }
}
