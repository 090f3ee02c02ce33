/*
 * Sends replay-page analytics to QtTrackAgent. Each method builds a new HashMap of properties and
 * does nothing unless ErpCustom.isServerChina() is true. The map is then handled in one of three
 * ways: it is sent at once with onEventObject; it is bound to a View with addExposureView, so the
 * SDK reports it when that view meets the given QTExposureConfig; or it is stored as the replay
 * page's properties through QtInitConfig. Methods taking a DeviceInfo add device-wide keys through
 * CommonEventUtil.setCommonProperties after their own keys. Every exposure comes in two forms, a
 * view-bound one and a custom* one that reports immediately with the same event code.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.view.View;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.quick.qt.analytics.exposure.QTExposureData;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.HashMap;

/**
 * 回放页面的事件
 * 包括：曝光事件、点击事件、页面属性配置
 */
public class PlaybackEventUtil {

    /**
     * The literal text is what ends up in reports when a caller passes it as repay_type.
     */
    public static final String PLAY_BACK_TYPE_CARD = "卡回放";
    public static final String PLAY_BACK_TYPE_CLOUD = "云回放";

    /**
     * 设置回放界面页面的独立属性
     * @param repay_type_count 回放类型数量
     * @param repay_type 该视频的回看类型（卡回放或云回放）
     */
    public static void setPlaybackPageProperty(int repay_type_count, String repay_type, DeviceInfo device) {
        // The region check comes first, so outside it no map is built and nothing is sent or
        // stored.
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("repay_type_count", repay_type_count);
            params.put("repay_type", repay_type);
            // Device keys go into the same map, so they are attached to the page along with the
            // two counts above.
            CommonEventUtil.setCommonProperties(params, device);
            // The page code is fixed to the replay page, and setPageProperty repeats the region
            // check before calling the SDK.
            QtInitConfig.getInstance().setPageProperty(QtPageCode.CODE_REPLAY_PG, params);
        }
    }

    /**
     * 回放页顶部的按钮点击事件
     * @param button_name 按钮名称，为空时不上报
     * @param repay_type 当前回看类型，为空时不上报
     */
    public static void playbackTopClickEvent(String button_name, String repay_type) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            // A null name is left out of the map rather than sent as a null value, so the event
            // can carry zero, one or two keys.
            if (button_name != null) {
                params.put("button_name", button_name);
            }
            if (repay_type != null) {
                params.put("repay_type", repay_type);
            }
            // The application object serves as the SDK context, so this works without an Activity.
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_TOP_CLK, params);
        }
    }

    /**
     * 云回放下的开通按钮点击事件
     * @param button_name 按钮名称
     */
    public static void playbackObsCsClickEvent(String button_name) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            // Unlike the top click, a null button_name is put into the map as a null value, not
            // skipped.
            params.put("button_name", button_name);
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_CLOUD_CS_CLK, params);
        }
    }

    /**
     * 卡回放下的开通按钮点击事件
     * @param button_name 按钮名称
     */
    public static void playbackCardCsClickEvent(String button_name) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("button_name", button_name);
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_CARD_CS_CLK, params);
        }
    }

    /**
     * 云存优势tips点击事件
     * @param button_name 按钮名称
     */
    public static void playbackCsHoverClickEvent(String button_name) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("button_name", button_name);
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_CARD_HOVER_CLK, params);
        }
    }

    /**
     * 回放页顶部的按钮曝光事件
     * @param exposure_name 曝光名称
     * @param repay_type 当前回看类型
     */
    public static void replayTopExpEvent(String exposure_name, String repay_type, DeviceInfo dev, View exposureView, QTExposureConfig exposureConfig) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("exposure_name", exposure_name);
            params.put("repay_type", repay_type);
            CommonEventUtil.setCommonProperties(params, dev);
            // Nothing is sent here; the SDK holds the data with the view and reports it later,
            // when the view passes the visibility rules in exposureConfig.
            QtTrackAgent.addExposureView(exposureView, new QTExposureData(QtEventCode.EVENT_REPLAY_TOP_EXP, params, exposureConfig));
        }
    }

    /**
     * 回放页顶部的按钮曝光事件
     * 直接上报事件，不绑定曝光视图
     * @param exposure_name 曝光名称
     * @param repay_type 当前回看类型
     */
    public static void customReplayTopExpEvent(String exposure_name, String repay_type, DeviceInfo dev) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("exposure_name", exposure_name);
            params.put("repay_type", repay_type);
            CommonEventUtil.setCommonProperties(params, dev);
            // This uses the same event code as replayTopExpEvent, so both paths show up as one
            // event in reports.
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_TOP_EXP, params);
        }
    }

    /**
     * 立即开通按钮在云回放时的曝光
     */
    public static void replayCloudCsExpEvent(View exposureView, DeviceInfo dev, QTExposureConfig exposureConfig) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            // The exposure name is fixed text; only the device keys vary from call to call.
            params.put("exposure_name", "立即开通");
            CommonEventUtil.setCommonProperties(params, dev);
            // The cloud-replay event code is what separates this report from the card-replay
            // version below, which carries an identical map.
            QtTrackAgent.addExposureView(exposureView, new QTExposureData(QtEventCode.EVENT_REPLAY_CLOUD_CS_EXP, params, exposureConfig));
        }
    }

    /**
     * 立即开通按钮在云回放时的曝光
     * 直接上报事件，不绑定曝光视图
     */
    public static void customReplayCloudCsExpEvent(DeviceInfo dev) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("exposure_name", "立即开通");
            CommonEventUtil.setCommonProperties(params, dev);
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_CLOUD_CS_EXP, params);
        }
    }


    /**
     * 立即开通按钮在卡回放时的曝光
     */
    public static void replayCardCsExpEvent(View exposureView, DeviceInfo dev, QTExposureConfig exposureConfig) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("exposure_name", "立即开通");
            CommonEventUtil.setCommonProperties(params, dev);
            // The card-replay counterpart of replayCloudCsExpEvent, differing only in event code.
            QtTrackAgent.addExposureView(exposureView, new QTExposureData(QtEventCode.EVENT_REPLAY_CARD_CS_EXP, params, exposureConfig));
        }
    }

    /**
     * 立即开通按钮在卡回放时的曝光
     * 直接上报事件，不绑定曝光视图
     */
    public static void customReplayCardCsExpEvent(DeviceInfo dev) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("exposure_name", "立即开通");
            CommonEventUtil.setCommonProperties(params, dev);
            // Sent at once, with the same code and properties as the view-bound card exposure.
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_CARD_CS_EXP, params);
        }
    }

    /**
     * 云存优势tips的曝光事件
     */
    public static void replayCardHoverExpEvent(View exposureView, DeviceInfo dev, QTExposureConfig exposureConfig) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("exposure_name", "云存优势");
            CommonEventUtil.setCommonProperties(params, dev);
            // The hover exposure uses its own fixed name, which sets it apart from the open-button
            // exposures above.
            QtTrackAgent.addExposureView(exposureView, new QTExposureData(QtEventCode.EVENT_REPLAY_CARD_HOVER_EXP, params, exposureConfig));
        }
    }

    /**
     * 云存优势tips的曝光事件
     * 直接上报事件，不绑定曝光视图
     */
    public static void customReplayCardHoverExpEvent(DeviceInfo dev) {
        if (ErpCustom.isServerChina()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("exposure_name", "云存优势");
            CommonEventUtil.setCommonProperties(params, dev);
            // Immediate form of replayCardHoverExpEvent, for cases where no view is bound.
            QtTrackAgent.onEventObject(MyApplication.app, QtEventCode.EVENT_REPLAY_CARD_HOVER_EXP, params);
        }
    }

}
