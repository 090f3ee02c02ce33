/*
 * Builds the TTAdConfig used to start the platform SDK and decides whether low-memory devices are
 * kept out. Both builders set the same appId, appName, debug off and mediation on. The custom
 * builder also passes whatever controller GMSYInitManager holds at call time.
 */
package cn.jiguang.jgssp.adapter.gromore.util;

import android.app.ActivityManager;
import android.content.Context;

import cn.jiguang.jgssp.ADJgSdk;
import cn.jiguang.jgssp.adapter.gromore.GMSYInitManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;

/**
 * GroMore初始化配置
 */
public class ConfigUtils {

    /**
     * Code and message reported when isFilterLowDevices keeps a device out.
     */
    public static final int ERR_FILTER_LOW_DEVICES_CODE = -10001;
    public static final String ERR_FILTER_LOW_DEVICES_MSG = "低端机型，不请求广告";

    /**
     * 是否过滤低端机型：系统标记为低内存设备的机型不初始化、不请求广告
     */
    public static boolean isFilterLowDevices() {
        try {
            Context context = ADJgSdk.getInstance().getContext();
            // With no context, or on any exception, the filter is off and the device is treated as
            // normal.
            if (context == null) {
                return false;
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 默认配置
     */
    public static TTAdConfig buildConfig(String appId, String appName) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .debug(false)
                .useMediation(true)
                .build();
    }

    /**
     * 使用宿主设置的隐私控制器
     */
    public static TTAdConfig buildCustomConfig(String appId, String appName) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .debug(false)
                .useMediation(true)
                .customController(GMSYInitManager.getInstance().getCustomController())
                .build();
    }
}
