/*
 * Decides whether the home-page ad may be shown, and reports the first reason an ad request is
 * skipped as an analytics judgment event. canShow runs an ordered chain of gates: the ad switches,
 * region support, five nonzero local config values, AP-mode login, a non-empty device list and the
 * first-bind flags; for the bottom banner it also checks a close cool-down and a daily cap stored
 * in SharedPreferences. initHomeQtEvent walks a similar chain in a different order, sends at most
 * one event, and stops at the first failing gate. The static flags are shared by all instances and
 * are cleared by clearCache and resetHomeUserCloseJudgeReportFlag.
 */
package com.velleno.p6slite.helper.ad;

import android.content.Context;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.List;

public class HomeAdUtils {

    // 首个绑定设备首页不展示广告
    public static boolean firstBindFirstHome = false;
    // 初次进入首页，无绑定设备不展示广告
    public static boolean hasNoBindWhenLoad = false;
    /**
     * Used by the instance methods canShow and getNotShowByFirstHome for preference access; the
     * static checks use MyApplication.app instead.
     */
    private Context mContext;

    /**
     * Clears the once-only guard, so the next call to reportHomeUserCloseJudgeEventOnce sends its
     * event again.
     */
    public static void resetHomeUserCloseJudgeReportFlag() {
        sHomeUserCloseJudgeReported = false;
    }
    /**
     * Holds the value last read in getNotShowByFirstHome; each call overwrites it.
     */
    private boolean notShowByFirstHome = false;
    private int homeDisplay = 0;
    private int homeLeave = 0;
    private int homeHot = 0;
    private int homeRequest = 0;
    private int homeClose = 0;
    /**
     * Preference key for a millisecond timestamp that canShow and initHomeQtEvent compare with the
     * current time to enforce the close window.
     */
    public static final String KEY_HOME_AD_USER_CLOSE = "KEY_HOME_AD_USER_CLOSE";
    public static final String KEY_ICON_AD_USER_CLOSE = "KEY_ICON_AD_USER_CLOSE";
    /**
     * Preference key for the first-home flag; a missing key reads as true.
     */
    private static String AD_HOME_FIRST = "AD_HOME_FIRST";
    private static final String HOME_USER_CLOSE_SKIP_REASON =
            "用户通过点击广告上的“×”关掉广告的，1小时内同个手机不出现广告";
    /**
     * Shared by all instances; it is set by the first close-window report and cleared only by
     * resetHomeUserCloseJudgeReportFlag.
     */
    private static boolean sHomeUserCloseJudgeReported = false;

public HomeAdUtils(Context context) {
    mContext = context;
}

    /**
     * Each gate returns false on the first failure, so true means every gate passed; icon true
     * skips the banner-only cool-down and daily-cap checks.
     */
    public boolean canShow(boolean icon) {
        if (!AdUtils.INSTANCE.isLocalShowAdEnable()) {
            return false;
        }
        if (!AdUtils.INSTANCE.getLocalHomeShowAd()){
            return false;
        }
        if (!AdUtils.INSTANCE.isSupportAd()){
            return false;
        }
        // A zero in any one of the five home values counts as missing local config and blocks the
        // ad.
        if (AdUtils.INSTANCE.getHomeDisplay() == 0 ||
                AdUtils.INSTANCE.getHomeLeave() == 0 ||
                AdUtils.INSTANCE.getHomeHot() == 0 ||
                AdUtils.INSTANCE.getHomeRequest() == 0 ||
                AdUtils.INSTANCE.getHomeClose() == 0){
            return false;
        }

        if (AdUtils.INSTANCE.isAPLogin()) {
            return false;
        }
        if (!havedevice()){
            return false;
        }

        //未绑定设备情况下，首个设备绑定成功首次进入首页不弹广告
        if (hasNoBindWhenLoad && firstBindFirstHome) {
            return false;
        }

        if (!icon) { //如果是底部banner
            long time = SharedPreferenceUtil.getLong(mContext, KEY_HOME_AD_USER_CLOSE);
            long current = System.currentTimeMillis();
            // Example: homeClose 3600 gives a 3,600,000 ms window; after a close at T, the banner
            // returns only once current exceeds T + 3,600,000, and a difference equal to or below
            // that blocks it.
            if ((current - time) > AdUtils.INSTANCE.getHomeClose() * 1000) {
            } else {
                return false;
            }

            int total = AdUtils.INSTANCE.getHomeTotal();
            // A total of zero or less turns the banner off before today's count is read.
            if (total <= 0){
                return false;
            }
            int count = SharedPreferenceUtil.getHomeAdTodayShowCount(mContext);
            // Example: total 3 with count 2 passes; count 3 blocks.
            if(count < total){
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns true, so no refresh gate is applied here.
     */
    public boolean canRefresh() {
        return true;
    }

    /**
     * Sends a fixed region-not-supported judgment event without checking anything.
     */
    public static void initHomeTopQtEvent() {
        AdQtEvent.nonStdAdRequestJudgmentEvent(false, "国家地区不展示广告");
    }

    /**
     * Resets both first-bind flags, so the first-bind gate in canShow and initHomeQtEvent stops
     * blocking.
     */
    public static void clearCache () {
        hasNoBindWhenLoad = false;
        firstBindFirstHome = false;
    }

    /**
     * When every gate passes, nothing is sent. It also checks registration time, device activation
     * time and per-device filtering, which canShow does not, while the user's home switch comes
     * late in the order.
     */
    public static void initHomeQtEvent() {
        if (!AdUtils.INSTANCE.getLocalShowAd()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "用户关闭广告");
            return;
        }
        if (!AdUtils.INSTANCE.isRegisterTimeAllowAd()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "账号注册时间校验失败");
            return;
        }
        if (!AdUtils.INSTANCE.outRangeDeviceActiveTime()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "设备激活时间校验不通过");
            return;
        }

        if (!havedevice()){
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "列表没有设备不展示广告");
            return;
        }
        if (!showAdForDevice()){
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "列表中所有设备因经销商、设备版型白名单、设备为中兴设备需要屏蔽广告");
            return;
        }
        if (!AdUtils.INSTANCE.isSupportAd()){
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "国家地区不展示广告");
            return;
        }

        if (AdUtils.INSTANCE.getHomeDisplay() == 0 ||
                AdUtils.INSTANCE.getHomeLeave() == 0 ||
                AdUtils.INSTANCE.getHomeHot() == 0 ||
                AdUtils.INSTANCE.getHomeRequest() == 0 ||
                AdUtils.INSTANCE.getHomeClose() == 0) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "本地无配置");
            return;
        }

        if (AdUtils.INSTANCE.isAPLogin()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "AP模式登录不展示广告");
            return;
        }

        //未绑定设备情况下，首个设备绑定成功首次进入首页不弹广告
        if (hasNoBindWhenLoad && firstBindFirstHome) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "未绑定设备情况下，首个设备绑定成功首次进入首页不弹广告");
            return;
        }

        if (!AdUtils.INSTANCE.getLocalHomeShowAd()){
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "用户关闭广告");
            return;
        }

        // The method is static, so the preference is read through MyApplication.app; multiplying
        // by 1000L keeps the window in long arithmetic.
        long time = SharedPreferenceUtil.getLong(MyApplication.app, KEY_HOME_AD_USER_CLOSE);
        long current = System.currentTimeMillis();
        if ((current - time) > AdUtils.INSTANCE.getHomeClose() * 1000L) {
        } else {
            // Unlike the other gates, this one reports only once until the guard is reset, so
            // repeated checks inside the close window send a single event.
            reportHomeUserCloseJudgeEventOnce();
            return;
        }

        int total = AdUtils.INSTANCE.getHomeTotal();
        if (total <= 0){
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "单个手机每个自然日广告弹出次数为0，对应的广告位不出现广告");
            return;
        }

        int count = SharedPreferenceUtil.getHomeAdTodayShowCount(MyApplication.app);
        // Reaching the cap sends the limit event; below the cap the method ends without an event.
        if(count < total){
        } else {
            AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, "单个手机每个自然日广告弹出次数已达上限");
        }
    }

    /**
     * Only the first call after class load, or after resetHomeUserCloseJudgeReportFlag, sends the
     * event.
     */
    public static void reportHomeUserCloseJudgeEventOnce() {
        if (sHomeUserCloseJudgeReported) {
            return;
        }
        sHomeUserCloseJudgeReported = true;
        AdQtEvent.adRequestJudgmentEvent("信息流", "首页设备", false, HOME_USER_CLOSE_SKIP_REASON);
    }

    /**
     * Returns true when either DeviceUtils check says ads must be blocked for this device; null
     * counts as not blocked.
     */
    public static boolean closeHaisiOrZte(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        if (DeviceUtils.isNotADDevice(deviceInfo)) {
            return true;
        }

        if (com.velleno.p6slite.utils.DeviceUtils.isZTEDevice(deviceInfo)) {
            return true;
        }

        return false;
    }

    /**
     * True when the shared FList device list has at least one entry.
     */
    public static boolean havedevice(){
        if (FList.getInstance().list().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One device that is not blocked is enough for true; a null or empty list gives false.
     */
    public static boolean showAdForDevice() {
        List<DeviceInfo>  mDeviceInfos = FList.getInstance().list();
        if (mDeviceInfos != null && !mDeviceInfos.isEmpty()){
            //列表中只要有一个设备不需要屏蔽广告就返回true
            for (DeviceInfo mDeviceInfo : mDeviceInfos) {
                if(!closeHaisiOrZte(mDeviceInfo)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts entries whose getAttr3 value DeviceUtils reports as host or guest; true only when
     * exactly one matches.
     */
    public static boolean hasOneBind() {
        List<DeviceInfo> list = FList.getInstance().list();
        int count = 0;
        for (DeviceInfo deviceInfo : list) {
            if(deviceInfo != null && DeviceUtils.isHost(deviceInfo.getAttr3())
                    || DeviceUtils.isGuest(deviceInfo.getAttr3())){
                count++;
            }
        }
        if (count == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only while the stored flag is missing or true, and writes false at the same
     * time, so later calls and later launches get false.
     */
    public boolean getNotShowByFirstHome() {
        notShowByFirstHome = SharedPreferenceUtil.getBoolean(mContext, AD_HOME_FIRST, true);
        if (notShowByFirstHome) {
            //第一次直接退出不执行，下次启动应用执行
            SharedPreferenceUtil.putBoolean(mContext, AD_HOME_FIRST, false);
        }
        return notShowByFirstHome;
    }

    /**
     * Returns false whatever context is passed.
     */
    public static boolean canShowIcon(Context context) {
        return false;
    }
}
