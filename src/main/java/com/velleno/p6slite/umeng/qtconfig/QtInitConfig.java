/*
 * Wraps setup of the QT analytics SDK and its page and profile calls in a lazily created
 * singleton. preInitQtConfig sets device info, a custom domain and a global exposure rule before
 * preInit, and initQtConfig runs the full init. Both run their SDK calls only when isSupportQt
 * returns true, which the shown body never does. Page, property and sign-in calls are gated on
 * their own by ErpCustom.isServerChina(), while registerGlobalProperties and killQTProcess call
 * the SDK directly with no check.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.quick.qt.commonsdk.DefaultDeviceInfo;
import com.quick.qt.commonsdk.QtConfigure;
import com.velleno.p6slite.MyApplication;

import java.util.HashMap;

/**
 * QT 配置
 */
public class QtInitConfig {

    private static final String TAG = "QtInitConfig";

    /**
     * Default shared preferences of the app, read by isSupportQt.
     */
    private final SharedPreferences session;

    /**
     * Uses MyApplication.app, so the first getInstance call must come after the application object
     * is set.
     */
    private QtInitConfig() {
        session = PreferenceManager.getDefaultSharedPreferences(MyApplication.app);
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile QtInitConfig instance;
    public static QtInitConfig getInstance() {
        if (instance == null) {
            synchronized (QtInitConfig.class) {
                if (instance == null) {
                    instance = new QtInitConfig();
                }
            }
        }
        return instance;
    }

    private static final String QT_APPKEY = "YOUR_QT_APPKEY";

    private static final String QT_CHANNEL = "QtChannel";

    private static final String QT_DOMAIN = "https://quicktracking-api.example";

    /**
     * 预初始化 QT SDK 并配置曝光采集
     */
    public void preInitQtConfig(Context context) {
        Log.d(TAG, "preInitQtConfig: start");
        if (isSupportQt()) {
            Log.d(TAG, "preInitQtConfig: end");
            QtConfigure.setDeviceInfo(new DefaultDeviceInfo());
            QtConfigure.setCustomDomain(QT_DOMAIN, null);
            QtConfigure.preInit(context, QT_APPKEY, QT_CHANNEL);
            QtTrackAgent.disableActivityPageCollection();
            // Requires a duration of at least 300 and at least half the view visible, and allows
            // repeated reports for the same view. Callers in PlaybackEventUtil can still pass
            // their own config per view.
            QTExposureConfig exposureConfig = new QTExposureConfig.Builder()
                    .setMinDuration(300L)
                    .setMinVisibleRatio(0.5f)
                    .setRepeated(true)
                    .build();
            // The config is set before exposure collection is turned on, so the first exposures
            // already follow these rules.
            QtTrackAgent.setExposureConfig(exposureConfig);
            QtTrackAgent.enableExposureCollection();
        }
    }

    /**
     * 初始化 QT SDK 核心功能
     */
    public void initQtConfig(Context context) {
        Log.d(TAG, "initQtConfig: start");
        if (isSupportQt()) {
            Log.d(TAG, "initQtConfig: end");
            QtConfigure.init(context, QT_APPKEY, QT_CHANNEL, 1, null);
        }
    }

    /**
     * 判断是否支持 QT，目前始终关闭
     */
    public boolean isSupportQt() {
        session.getInt("serviceArea", 1);
        return false;
    }
    /***
     * 设置全局属性，会在后续的页面，按钮等事件中自动上传
     * @param properties HashMap 设置的全局属性
     */
    public void registerGlobalProperties(Context context, HashMap<String, Object> properties) {
        // No region or support check, so properties reach the SDK on every call.
        QtTrackAgent.registerGlobalProperties(context, properties);
    }

    /**
     * 退出应用时调用此方法，能够退出当前进程前上传数据
     */
    public void killQTProcess(Context context) {
        QtTrackAgent.onKillProcess(context);
    }

    /**
     * 记录 pageStart 页面埋点
     *
     * @param pageCode 页面编码
     */
    public void onPageStart(String pageCode) {
        // Gated by region, not by isSupportQt, so page calls still reach the SDK when the setup
        // above is skipped.
        if (ErpCustom.isServerChina()) {
            QtTrackAgent.onPageStart(pageCode);
        }
    }

    /**
     * 记录 pageEnd 页面埋点
     *
     * @param pageCode 页面编码
     */
    public void onPageEnd(String pageCode) {
        if (ErpCustom.isServerChina()) {
            QtTrackAgent.onPageEnd(pageCode);
        }
    }

    /**
     * 每个页面均可设置页面属性
     */
    public void setPageProperty(String pageCode, HashMap<String, Object> props) {
        // PlaybackEventUtil.setPlaybackPageProperty stores the replay page's properties through
        // this method.
        if (ErpCustom.isServerChina()) {
            QtTrackAgent.setPageProperty(MyApplication.app, pageCode, props);
        }
    }

    /**
     * 用户登入时，调用该接口，输入用户唯一标识，便于进行针对用户维度进行分析
     *
     * @param profileId 用户唯一标识
     */
    public void qtSignIn(String profileId) {
        if (ErpCustom.isServerChina()) {
            QtTrackAgent.onProfileSignIn(profileId);
        }
    }

    /**
     * 退出用户登录态
     */
    public void qtSignOut() {
        if (ErpCustom.isServerChina()) {
            QtTrackAgent.onProfileSignOff();
        }
    }

}
