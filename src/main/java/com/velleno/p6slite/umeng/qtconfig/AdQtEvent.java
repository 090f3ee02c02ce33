/*
 * Sends ad-related analytics events through QtTrackAgent, and does so only when
 * ErpCustom.isServerChina() is true; otherwise each method returns without building anything. The
 * main set covers SDK init start and result, the request decision, request result, fill result,
 * show and show result for the mediated ads, plus the home banner exposure and click. Most of
 * these events read the current network type from NetworkTypeUtil and the platform from the
 * AdManager singleton at call time. A parallel non_std_ set fills in a fixed platform label, style
 * and position instead. Methods share no state, and nothing enforces the order in which callers
 * report the stages.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.view.View;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.quick.qt.analytics.exposure.QTExposureData;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.utils.NetworkTypeUtil;
import com.velleno.p6slite.utils.ad.AdManager;

import java.util.HashMap;

/**
 * Holds only static methods and label constants, so it is never instantiated and keeps no state
 * between calls.
 */
public class AdQtEvent {

    /**广告样式**/
    public static final String AD_STYLE_SPLASH = "开屏";
    /**
     * Style labels are passed by callers as ad_style; AD_STYLE_DIALOG has the same value as the
     * literal the non_std_ methods write.
     */
    public static final String AD_STYLE_STREAM = "信息流";
    public static final String AD_STYLE_DIALOG = "浮窗";

    /**广告位置**/
    public static final String AD_POSITION_SPLASH = "开屏";
    /**
     * Position labels are passed by callers as ad_position; AD_POSITION_HOME_TOP matches the fixed
     * position used by the non_std_ methods.
     */
    public static final String AD_POSITION_HOME = "首页设备";
    public static final String AD_POSITION_MINE = "我的";
    public static final String AD_POSITION_SETTING = "设置";
    public static final String AD_POSITION_HOME_TOP = "首页顶部";


    /**
     * 首页banner曝光
     */
    public static void homeBannerExpEvent(View view, QTExposureConfig exposureConfig) {
        // Region gate: when it is false, no map is built and no view is registered.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> exposureParams = new HashMap<>();
            exposureParams.put("exposure_name", "banner");
            // Registers the view with exposureConfig through the tracker's exposure API rather
            // than posting "home_banner_exp" at once.
            QtTrackAgent.addExposureView(view, new QTExposureData("home_banner_exp", exposureParams, exposureConfig));
        }
    }

    /**
     * 首页banner曝光
     */
    public static void customHomeBannerExpEvent() {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("exposure_name", "banner");
            // Same event name and property as homeBannerExpEvent, but posted immediately with no
            // view, for callers that detect the exposure themselves.
            QtTrackAgent.onEventObject(MyApplication.app, "home_banner_exp", properties);
        }
    }

    /**
     * 首页banner点击
     */
    public static void homeBannerClickEvent() {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("button_name", "banner");
            QtTrackAgent.onEventObject(MyApplication.app, "home_banner_clk", properties);
        }
    }

    public static void adSdkInitStartEvent() {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            // The network type is read at report time, so an event reflects the connection as it
            // was when reported, not when the ad flow began.
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            // The platform comes from the AdManager singleton, so it follows whatever platform
            // AdManager reports at the moment of the call.
            properties.put("mediation_platform", AdManager.getInstance().getAdPlatform());
            QtTrackAgent.onEventObject(MyApplication.app, "ad_sdk_init_start", properties);
        }
    }

    /**
     * init_cost_ms is written unchanged, so the caller must measure the elapsed milliseconds.
     */
    public static void adSdkInitResultEvent(boolean Init_success, long init_cost_ms) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", AdManager.getInstance().getAdPlatform());
            properties.put("Init_success", Init_success);
            properties.put("init_cost_ms", init_cost_ms);
            // failure_reason is derived only from the flag, so no real cause is carried. For
            // example, (false, 1200) reports the fixed init-failed label with init_cost_ms 1200.
            properties.put("failure_reason", Init_success ? "初始化成功" : "初始化失败");
            QtTrackAgent.onEventObject(MyApplication.app, "ad_sdk_init_result", properties);
        }
    }

    public static void adRequestJudgmentEvent(String ad_style, String ad_position, boolean should_request, String skip_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", AdManager.getInstance().getAdPlatform());
            properties.put("ad_style", ad_style);
            properties.put("ad_position", ad_position);
            properties.put("should_request", should_request);
            // skip_reason is stored as given even when should_request is true. A null value is
            // kept as a null entry, because HashMap accepts null values.
            properties.put("skip_reason", skip_reason);
            QtTrackAgent.onEventObject(MyApplication.app, "ad_request_judgment", properties);
        }
    }

    /**
     * Posts the same "ad_request_judgment" event, but the caller supplies the platform in plat.
     * Splash decisions can therefore report a platform other than AdManager's current one.
     */
    public static void adRequestJudgmentEventForSplash(String ad_style, String ad_position, boolean should_request, String skip_reason, String plat) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", plat);
            properties.put("ad_style", ad_style);
            properties.put("ad_position", ad_position);
            properties.put("should_request", should_request);
            properties.put("skip_reason", skip_reason);
            QtTrackAgent.onEventObject(MyApplication.app, "ad_request_judgment", properties);
        }
    }

    public static void adRequestResultEvent(String ad_style, String ad_position, boolean is_success, String failure_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", AdManager.getInstance().getAdPlatform());
            properties.put("ad_style", ad_style);
            properties.put("ad_position", ad_position);
            properties.put("is_success", is_success);
            // On success, the caller's failure_reason is discarded for a fixed success label. For
            // example, (style, pos, true, "timeout") reports the success label, not "timeout".
            if (is_success) {
                properties.put("failure_reason", "请求成功");
            } else {
                properties.put("failure_reason", failure_reason);
            }
            QtTrackAgent.onEventObject(MyApplication.app, "ad_request_result", properties);
        }
    }

    public static void adFillResultEvent(String ad_style, String ad_position, boolean is_filled, long fill_cost_ms, String failure_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", AdManager.getInstance().getAdPlatform());
            properties.put("ad_style", ad_style);
            properties.put("ad_position", ad_position);
            properties.put("is_filled", is_filled);
            // fill_cost_ms is written whether or not the fill succeeded, so failed fills still
            // carry their wait time.
            properties.put("fill_cost_ms", fill_cost_ms);
            if (is_filled) {
                properties.put("failure_reason", "填充成功");
            } else {
                properties.put("failure_reason", failure_reason);
            }
            QtTrackAgent.onEventObject(MyApplication.app, "ad_fill_result", properties);
        }
    }

    public static void adShowEvent(String ad_style, String ad_position, boolean is_visible, String failure_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", AdManager.getInstance().getAdPlatform());
            properties.put("ad_style", ad_style);
            properties.put("ad_position", ad_position);
            properties.put("is_visible", is_visible);
            // A true is_visible replaces the reason with a fixed "should be shown" label; only a
            // false one keeps the caller's text.
            if (is_visible) {
                properties.put("failure_reason", "需展示");
            } else {
                properties.put("failure_reason", failure_reason);
            }
            QtTrackAgent.onEventObject(MyApplication.app, "ad_show", properties);
        }
    }

    /**
     * Final stage of the mediated flow; show_success is the outcome flag, alongside the same
     * network, platform, style and position keys as the earlier stages.
     */
    public static void adShowResultEvent(String ad_style, String ad_position, boolean show_success, String failure_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", AdManager.getInstance().getAdPlatform());
            properties.put("ad_style", ad_style);
            properties.put("ad_position", ad_position);
            properties.put("show_success", show_success);
            if (show_success) {
                properties.put("failure_reason", "展示成功");
            } else {
                properties.put("failure_reason", "NOTEMPTY");
            }
            QtTrackAgent.onEventObject(MyApplication.app, "ad_show_result", properties);
        }
    }

    //**********************非标广告****************************/
    public static void nonStdAdSdkInitStartEvent() {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            // Uses a fixed platform label instead of AdManager, so these events, whose names carry
            // the non_std_ prefix, stay apart from the mediated ones.
            properties.put("mediation_platform", "极光-非标");
            QtTrackAgent.onEventObject(MyApplication.app, "non_std_ad_sdk_init_start", properties);
        }
    }

    public static void nonStdAdSdkInitResultEvent(boolean Init_success, long init_cost_ms) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", "极光-非标");
            properties.put("Init_success", Init_success);
            properties.put("init_cost_ms", init_cost_ms);
            // Same flag-only reason labels as adSdkInitResultEvent.
            properties.put("failure_reason", Init_success ? "初始化成功" : "初始化失败");
            QtTrackAgent.onEventObject(MyApplication.app, "non_std_ad_sdk_init_result", properties);
        }
    }

    public static void nonStdAdRequestJudgmentEvent(boolean should_request, String skip_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", "极光-非标");
            // The style and position literals equal AD_STYLE_DIALOG and AD_POSITION_HOME_TOP, so
            // callers cannot choose them for this ad.
            properties.put("ad_style", "浮窗");
            properties.put("ad_position", "首页顶部");
            properties.put("should_request", should_request);
            properties.put("skip_reason", skip_reason);
            QtTrackAgent.onEventObject(MyApplication.app, "non_std_ad_request_judgment", properties);
        }
    }

    /**
     * Carries only the success flag, with no failure_reason key in either case.
     */
    public static void nonStdAdRequestResultEvent(boolean is_success) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", "极光-非标");
            properties.put("ad_style", "浮窗");
            properties.put("ad_position", "首页顶部");
            properties.put("is_success", is_success);
            QtTrackAgent.onEventObject(MyApplication.app, "non_std_ad_request_result", properties);
        }
    }

    /**
     * Argument order differs from adFillResultEvent: failure_reason comes before fill_cost_ms
     * here, so callers must not swap them.
     */
    public static void nonStdAdFillResultEvent(boolean is_filled, String failure_reason, long fill_cost_ms) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", "极光-非标");
            properties.put("ad_style", "浮窗");
            properties.put("ad_position", "首页顶部");
            properties.put("is_filled", is_filled);
            // Same rule as the if/else in adFillResultEvent: a filled result writes the fixed
            // label, otherwise the caller's reason.
            properties.put("failure_reason", is_filled ? "填充成功" : failure_reason);
            properties.put("fill_cost_ms", fill_cost_ms);
            QtTrackAgent.onEventObject(MyApplication.app, "non_std_ad_fill_result", properties);
        }
    }

    public static void nonStdAdShowResultEvent(boolean show_success, String failure_reason) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("network_type", NetworkTypeUtil.getNetworkTypeString(MyApplication.app));
            properties.put("mediation_platform", "极光-非标");
            properties.put("ad_style", "浮窗");
            properties.put("ad_position", "首页顶部");
            properties.put("show_success", show_success);
            if (show_success) {
                properties.put("failure_reason", "展示成功");
            } else {
                // On failure the caller's reason is passed through unchanged.
                properties.put("failure_reason", failure_reason);
            }
            QtTrackAgent.onEventObject(MyApplication.app, "non_std_ad_show_result", properties);
        }
    }

}
