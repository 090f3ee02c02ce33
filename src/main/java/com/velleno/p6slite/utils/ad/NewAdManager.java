/*
 * Decides when feed-style ads may appear and be re-requested in two slots, "我的" and "设置", that
 * share one container view, and records the reason when a slot shows nothing. The constructor
 * starts a one-second Timer whose task counts ticks while the page is not paused and reloads a
 * slot through the AdManager singleton once its request interval has passed. Each slot must first
 * be enabled with initMyAd or initSettingAd. The two listeners, the pause callbacks and the static
 * eligibility checks share SharedPreferences timestamps and today's show counts. onDestroy cancels
 * the timer and the pending report polling.
 */
package com.velleno.p6slite.utils.ad;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.helper.ad.HomeAdUtils;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ad.callback.OnHomeAdListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在AdManager上包一层的辅助类，管理“我的”和“设置”两个广告位。
 */

public class NewAdManager {
    private Context mActivity;
    private Fragment mFragment;
    /**
     * Created by initTimer and cancelled and cleared only in onDestroy, so its task keeps running
     * until then.
     */
    private Timer adTimer;
    //广告请求失败后，10秒内不再请求
    private boolean isLoadAdFailed = false;
    /**
     * Seconds counted since the last "我的" reload; compared with AdUtils.getMyRequest() on each
     * tick.
     */
    private int myCount = 0;
    /**
     * Preference keys that hold the epoch-millisecond times of leaving a slot and of the user
     * closing its ad; the eligibility checks compare them with the configured seconds.
     */
    public static final String KEY_MY_AD_LEAVE = "KEY_MY_AD_LEAVE";
    public static final String KEY_MY_AD_USER_CLOSE = "KEY_MY_AD_USER_CLOSE";
    public static final String KEY_SETTING_AD_LEAVE = "KEY_SETTING_AD_LEAVE";
    public static final String KEY_SETTING_AD_USER_CLOSE = "KEY_SETTING_AD_USER_CLOSE";
    /**
     * Seconds counted since the last "设置" reload; cleared together with myCount whenever the page
     * is paused.
     */
    private int settingCount = 0;

    private boolean isMyInit = false;
    private boolean isSettingInit = false;
    /**
     * While true, the timer task only resets both counters, so no timed reload happens.
     */
    private boolean isPause = false;
    /**
     * Set true only by a listener's onAdFailed and false after a "我的" ad loads or shows; timed
     * reloads of either slot need it to be true.
     */
    private boolean canLoadAd = false;
    /**
     * False means a setting load was skipped because the container was not fully visible; the
     * timer retries as soon as it is.
     */
    private boolean isLoadSettingAd = true;
    /**
     * Set once a setting ad has shown, so that onSettingPause records a leave time only after a
     * real impression.
     */
    private boolean isAdShow = false;

    /**
     * 广告容器
     */
    private ViewGroup adContainer;

    /**
     * Starts the one-second polling timer straight away, but it triggers no load until initMyAd or
     * initSettingAd sets the matching init flag.
     */
    public NewAdManager(Context context, Fragment fragment, ViewGroup parentView) {
        this.mActivity = context;
        this.mFragment = fragment;
        this.adContainer = parentView;
        initTimer();
    }

    /**
     * Schedules the tick with no delay and a 1000 ms period, so the task first runs almost at
     * once.
     */
    private void initTimer() {
        if (adTimer == null) {
            adTimer = new Timer();
        }
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The return here keeps a backgrounded page from building up ticks that would fire
                // a reload the moment it returns.
                if (isPause) {        //页面在后台停止计数
                    myCount = 0;
                    settingCount = 0;
                    return;
                }

                // This pending-visibility retry comes before the counting and ends the tick, so
                // that tick adds nothing to either counter.
                if (isSettingInit && !isLoadSettingAd && isViewFullyOnScreen(adContainer)) {
                    //加载设置页广告时未满足露出条件，等到满足条件后再加载
                    loadSettingAd();
                    isLoadSettingAd = true;
                    return;
                }

                // Both counters grow on every tick, even for a slot that is not initialised, but
                // the init flags below keep such a slot from loading.
                myCount++;
                settingCount++;
                // With getMyRequest() = 30 the counter becomes 31 on the 31st tick after a reset,
                // 31 > 30, so the slot reloads about every 31 seconds while the other conditions
                // hold.
                if (isMyInit && myCount > AdUtils.INSTANCE.getMyRequest() && canLoadAd && AdUtils.INSTANCE.isExpose()) {
                    myCount = 0;
                    loadMyAd();
                }

                if (isSettingInit && settingCount > AdUtils.INSTANCE.getSettingRequest() && canLoadAd && AdUtils.INSTANCE.isExpose()) {
                    settingCount = 0;
                    loadSettingAd();
                }
            }
        }, 0,  1000);
    }

    /**
     * Marks the "我的" slot as live but also sets isPause, so the timer does not count for it yet;
     * the first load goes through AdManager.initMyAd with myAdListener.
     */
    public void initMyAd() {
        isMyInit = true;
        isPause = true;
        AdManager.getInstance().initMyAd(mActivity, mFragment, adContainer, myAdListener);
    }

    /**
     * Requests only while today's show count is below the daily total and no failure happened in
     * the last 10 seconds; with a total of 0 or the limit reached, the container is emptied
     * instead.
     */
    public void loadMyAd() {
        int myTotal = AdUtils.INSTANCE.getMyTotal();
        if (myTotal > 0 && SharedPreferenceUtil.getMyAdTodayShowCount(mActivity) < myTotal) {
            if (!isLoadAdFailed) {
                LogUtils.e("TAG", "loadMyAd");
                // Posting moves the request onto the container's UI thread, because the timer
                // calls this method from its own thread.
                adContainer.post(() -> AdManager.getInstance().loadMyAd(myAdListener));
            }
        } else {
            adContainer.removeAllViews();
        }
    }

    /**
     * Unlike initMyAd it leaves isPause untouched.
     */
    public void initSettingAd() {
        isSettingInit = true;
        AdManager.getInstance().initSettingAd(mActivity, mFragment, adContainer, settingAdListener);
    }

    /**
     * Follows the same daily-limit and failure rules as loadMyAd, but it also requires the
     * container to be fully on screen when the posted request runs.
     */
    public void loadSettingAd() {
        int settingTotal = AdUtils.INSTANCE.getSettingTotal();
        if (settingTotal > 0 && SharedPreferenceUtil.getSettingAdTodayShowCount(mActivity) < settingTotal) {
            if (!isLoadAdFailed) {
                LogUtils.e("TAG", "loadSettingAd");
                adContainer.post(() -> {
                    if (isViewFullyOnScreen(adContainer)) {
                        AdManager.getInstance().loadSettingAd(settingAdListener);
                    } else {
                        // The request is left for the timer, which calls this method again once
                        // the container is fully visible.
                        isLoadSettingAd = false;
                    }
                });

            }
        } else {
            adContainer.removeAllViews();
            // Clears the pending flag so the timer's visibility retry does not keep calling back
            // here after the limit is reached.
            isLoadSettingAd = true;
        }
    }

    /**
     * The checks run in order and stop at the first one that fails: the local ad switches, region
     * support, the daily count, all five "我的" config values non-zero, and not logged in by AP.
     * After these comes the timing gate.
     */
    public static boolean canMyAdShow(Context mContext) {
        if (!AdUtils.INSTANCE.isLocalShowAdEnable()) {
            return false;
        }
        if (!AdUtils.INSTANCE.getLocalHomeShowAd()) {
            return false;
        }
        if (!AdUtils.INSTANCE.isSupportAd()) { //国家
            return false;
        }
        //次数判断
        int myTotal = AdUtils.INSTANCE.getMyTotal();
        if (myTotal <= 0 || SharedPreferenceUtil.getMyAdTodayShowCount(mContext) >= myTotal) { //当次数为0时，对应的广告位不出现广告
            return false;
        }
        if (AdUtils.INSTANCE.getMyLeave() == 0 || AdUtils.INSTANCE.getMyRequest() == 0 || AdUtils.INSTANCE.getMyClose() == 0 || AdUtils.INSTANCE.getMyHot() == 0 || AdUtils.INSTANCE.getMyDisplay() == 0) {
            return false;
        }
        if (AdUtils.INSTANCE.isAPLogin()) {
            return false;
        }

        // Both gaps must be exceeded: with getMyLeave() = 2, leaving 1500 ms ago gives 1500 > 2000
        // false, so no ad; after 2500 ms the user-close gap is checked the same way.
        if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(mContext, KEY_MY_AD_LEAVE) > AdUtils.INSTANCE.getMyLeave() * 1000L) { //大于设置的离开时间（相对于广告位）
            if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(mContext, KEY_MY_AD_USER_CLOSE) > AdUtils.INSTANCE.getMyClose() * 1000L) {   //大于设置的用户关闭时间
                return true;
            } else {//用户关闭不到设置时间
                return false;
            }
        } else { //离开回来，不到设置的时间
            return false;
        }
    }

    /**
     * Reports only the first failed condition, in a fixed order that partly differs from
     * canMyAdShow; when every check passes, no event is sent.
     */
    public static void qtMineEvent() {
        if (!AdUtils.INSTANCE.getLocalShowAd()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "用户关闭广告");
        } else if (!AdUtils.INSTANCE.isRegisterTimeAllowAd()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "账号注册时间校验失败");
        } else if (!AdUtils.INSTANCE.outRangeDeviceActiveTime()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "设备激活时间校验不通过");
        } else if (!HomeAdUtils.havedevice()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "列表没有设备不展示广告");
        } else if (!HomeAdUtils.showAdForDevice()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "列表中所有设备因经销商、设备版型白名单、设备为中兴设备需要屏蔽广告");
        } else if (!AdUtils.INSTANCE.isSupportAd()) { //国家
            AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "国家地区不展示广告");
        } else {
            int myTotal = AdUtils.INSTANCE.getMyTotal();
            if (myTotal <= 0) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "单个手机每个自然日广告弹出次数不高于一天最高请求次数（次数为0时，对应的广告位不出现广告）");
            } else if (SharedPreferenceUtil.getMyAdTodayShowCount(MyApplication.app) >= myTotal) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "单个手机每个自然日广告弹出次数不高于一天最高请求次数（次数超限）");
            } else if (AdUtils.INSTANCE.getMyLeave() == 0 || AdUtils.INSTANCE.getMyRequest() == 0 || AdUtils.INSTANCE.getMyClose() == 0 || AdUtils.INSTANCE.getMyHot() == 0 || AdUtils.INSTANCE.getMyDisplay() == 0) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "本地无配置");
            } else if (AdUtils.INSTANCE.isAPLogin()) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "AP模式登录不展示广告");
            } else if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(MyApplication.app, KEY_MY_AD_LEAVE) <= AdUtils.INSTANCE.getMyLeave() * 1000L) { //离开回来，不到设置的时间
                AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "不退出APP，离开首页（刷新首页不算离开）2秒内重新回到首页，不请求新广告");
            } else if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(MyApplication.app, KEY_MY_AD_USER_CLOSE) <= AdUtils.INSTANCE.getMyClose() * 1000L) {   //用户关闭不到设置时间
                AdQtEvent.adRequestJudgmentEvent("信息流", "我的", false, "用户通过点击广告上的“×”关掉广告的，1小时内同个手机不出现广告");
            }
        }
    }

    /**
     * Mirrors canMyAdShow with the "设置" config values and keys, but first it needs at least one of
     * isInitJG or isInitTPN to be true.
     */
    public static boolean canSettingAdShow(Context mContext) {
        if (!AdUtils.INSTANCE.isInitJG() && !AdUtils.INSTANCE.isInitTPN()) {
            return false;
        }
        if (!AdUtils.INSTANCE.isLocalShowAdEnable()) {
            return false;
        }
        if (!AdUtils.INSTANCE.getLocalHomeShowAd()) {
            return false;
        }
        if (!AdUtils.INSTANCE.isSupportAd()) { //国家
            return false;
        }
        //次数判断
        int settingTotal = AdUtils.INSTANCE.getSettingTotal();
        if (settingTotal <= 0 || SharedPreferenceUtil.getSettingAdTodayShowCount(mContext) >= settingTotal) { //当次数为0时，对应的广告位不出现广告
            return false;
        }
        if (AdUtils.INSTANCE.getSettingLeave() == 0 || AdUtils.INSTANCE.getSettingRequest() == 0 || AdUtils.INSTANCE.getSettingClose() == 0 || AdUtils.INSTANCE.getSettingHot() == 0 || AdUtils.INSTANCE.getSettingDisplay() == 0) {
            return false;
        }
        if (AdUtils.INSTANCE.isAPLogin()) {
            return false;
        }

        if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(mContext, KEY_SETTING_AD_LEAVE) > AdUtils.INSTANCE.getSettingLeave() * 1000L) { //大于设置的离开时间（相对于广告位）
            if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(mContext, KEY_SETTING_AD_USER_CLOSE) > AdUtils.INSTANCE.getSettingClose() * 1000L) {   //大于设置的用户关闭时间
                return true;
            } else {//用户关闭不到设置时间
                return false;
            }
        } else { //离开回来，不到设置的时间
            return false;
        }
    }

    //轮询直到广告容器完全显示在屏幕内才上报
    private final Runnable settingQtEventRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling loop; the same happens once the report
            // has been sent or after cancellation by onDestroy.
            if (adContainer == null) return;
            if (!isPendingSettingQtEvent || hasReportedSettingQtEvent) return;
            if (isViewFullyOnScreen(adContainer)) {
                isPendingSettingQtEvent = false;
                hasReportedSettingQtEvent = true;
                qtSettingEvent();
            } else {
                // Checks again every second until the container is fully inside the window's
                // visible frame.
                adContainer.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Pending means a report was requested and is waiting for visibility; reported means it was
     * sent, after which qtSettingEventDelay does nothing for this instance.
     */
    private boolean isPendingSettingQtEvent = false;
    private boolean hasReportedSettingQtEvent = false;

    /**
     * Removing before posting keeps at most one polling loop queued however often this is called.
     */
    public void qtSettingEventDelay() {
        if (adContainer == null) return;
        if (hasReportedSettingQtEvent) return;
        isPendingSettingQtEvent = true;
        adContainer.removeCallbacks(settingQtEventRunnable);
        adContainer.post(settingQtEventRunnable);
    }

    /**
     * The same ordered checks as qtMineEvent, applied to the "设置" config values and preference
     * keys.
     */
    public static void qtSettingEvent() {
        if (!AdUtils.INSTANCE.getLocalShowAd()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "用户关闭广告");
        } else if (!AdUtils.INSTANCE.isRegisterTimeAllowAd()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "账号注册时间校验失败");
        } else if (!AdUtils.INSTANCE.outRangeDeviceActiveTime()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "设备激活时间校验不通过");
        } else if (!HomeAdUtils.havedevice()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "列表没有设备不展示广告");
        } else if (!HomeAdUtils.showAdForDevice()) {
            AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "列表中所有设备因经销商、设备版型白名单、设备为中兴设备需要屏蔽广告");
        } else if (!AdUtils.INSTANCE.isSupportAd()) { //国家
            AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "国家地区不展示广告");
        } else {
            int settingTotal = AdUtils.INSTANCE.getSettingTotal();
            if (settingTotal <= 0) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "单个手机每个自然日广告弹出次数不高于一天最高请求次数（次数为0时，对应的广告位不出现广告）");
            } else if (SharedPreferenceUtil.getSettingAdTodayShowCount(MyApplication.app) >= settingTotal) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "单个手机每个自然日广告弹出次数不高于一天最高请求次数（次数超限）");
            } else if (AdUtils.INSTANCE.getSettingLeave() == 0 || AdUtils.INSTANCE.getSettingRequest() == 0 || AdUtils.INSTANCE.getSettingClose() == 0 || AdUtils.INSTANCE.getSettingHot() == 0 || AdUtils.INSTANCE.getSettingDisplay() == 0) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "本地无配置");
            } else if (AdUtils.INSTANCE.isAPLogin()) {
                AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "AP模式登录不展示广告");
            } else if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(MyApplication.app, KEY_SETTING_AD_LEAVE) <= AdUtils.INSTANCE.getSettingLeave() * 1000L) { //离开回来，不到设置的时间
                AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "不退出APP，离开首页（刷新首页不算离开）2秒内重新回到首页，不请求新广告");
            } else if (System.currentTimeMillis() - SharedPreferenceUtil.getLong(MyApplication.app, KEY_SETTING_AD_USER_CLOSE) <= AdUtils.INSTANCE.getSettingClose() * 1000L) {   //用户关闭不到设置时间
                AdQtEvent.adRequestJudgmentEvent("信息流", "设置", false, "用户通过点击广告上的“×”关掉广告的，1小时内同个手机不出现广告");
            }
        }
    }

    /**
     * Listener for the "我的" slot; showing the ad and counting the impression are left to these
     * callbacks, not to loadMyAd.
     */
    private OnHomeAdListener myAdListener = new OnHomeAdListener() {
        @Override
        public void onAdLoaded() {
            isLoadAdFailed = false;
            AdManager.getInstance().showMyAd(mActivity, adContainer);
            // Blocks timed reloads until a later failure sets canLoadAd again.
            canLoadAd = false;
        }

        @Override
        public void onAdShow() {
            canLoadAd = false;
            isLoadAdFailed = false;
            // This count is what loadMyAd and canMyAdShow compare against getMyTotal().
            SharedPreferenceUtil.increaseMyAdShowCount(mActivity);
        }

        @Override
        public void onAdClose() {
            // Starts the user-close window that canMyAdShow measures against getMyClose() seconds.
            SharedPreferenceUtil.putLong(mActivity, KEY_MY_AD_USER_CLOSE, System.currentTimeMillis());
        }

        @Override
        public void onAdFailed() {
            isLoadAdFailed = true;
            canLoadAd = true;
            // Lifts the 10-second block that is shared by both slots' load methods.
            adContainer.postDelayed(() -> isLoadAdFailed = false, 10000);
        }
    };

    /**
     * Unlike myAdListener, loading and showing never clear canLoadAd, so after one failure timed
     * setting reloads stay allowed.
     */
    private OnHomeAdListener settingAdListener = new OnHomeAdListener() {
        @Override
        public void onAdLoaded() {
            isLoadAdFailed = false;
            AdManager.getInstance().showSettingAd(mActivity, adContainer);
        }

        @Override
        public void onAdShow() {
            isLoadAdFailed = false;
            //广告展示后，离开设置页时记录离开时间
            isAdShow = true;
            SharedPreferenceUtil.increaseSettingAdShowCount(mActivity);
            // A new layout listener is added on every impression and none is removed, so several
            // may run together after repeated shows.
            adContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Only a change in height at the bottom edge triggers scrolling, so a pure move of
                // the container is ignored.
                if (bottom != oldBottom) {
                    ViewGroup parent = (ViewGroup) adContainer.getParent();
                    if (parent != null) {
                        ViewGroup parentView = (ViewGroup) parent.getParent();
                        // Scrolls only when the container's grandparent is a ScrollView, keeping a
                        // resized ad in view at the bottom of the settings page.
                        if (parentView instanceof ScrollView) {
                            parentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((ScrollView) parentView).fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    }

                }
            });
        }

        @Override
        public void onAdClose() {
            SharedPreferenceUtil.putLong(mActivity, KEY_SETTING_AD_USER_CLOSE, System.currentTimeMillis());
        }

        @Override
        public void onAdFailed() {
            isLoadAdFailed = true;
            canLoadAd = true;
            adContainer.postDelayed(() -> isLoadAdFailed = false, 10000);
        }
    };

    /**
     * The leave time is written only after an ad has shown here, so leaving a page that never
     * showed an ad does not delay the next one.
     */
    public void onSettingPause() { //当页面不在前台时，关闭允许请求广告
        isPause = true;
        if (isAdShow) {
            SharedPreferenceUtil.putLong(mActivity, KEY_SETTING_AD_LEAVE, System.currentTimeMillis());
        }
    }

    /**
     * Always stamps the leave time, whether or not an ad was shown.
     */
    public void onMyPause() {
        isPause = true;
        SharedPreferenceUtil.putLong(mActivity, KEY_MY_AD_LEAVE, System.currentTimeMillis());
    }

    /**
     * Cancelling the Timer stops further ticks; the 10-second failure resets already posted to the
     * container are not removed.
     */
    public void onDestroy() {
        if (adContainer != null) {
            adContainer.removeCallbacks(settingQtEventRunnable);
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        // Only the setting ad is destroyed here; nothing in this method releases the "我的" ad.
        AdManager.getInstance().destroySettingAd();
    }

    /**
     * Strict containment: a view that is clipped even by one pixel on any edge, or lies entirely
     * off screen, returns false.
     */
    public static boolean isViewFullyOnScreen(View view) {
        // 获取屏幕的显示范围
        Rect screenRect = new Rect();
        // Fills the rectangle with the window's visible frame in screen coordinates, which
        // excludes areas such as the status bar, so it can be compared with getLocationOnScreen.
        view.getWindowVisibleDisplayFrame(screenRect);

        // 获取View在屏幕中的位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewLeft = location[0];
        int viewTop = location[1];
        // Size comes from the laid-out width and height; before layout these are 0, so only the
        // top-left position is actually tested.
        int viewRight = viewLeft + view.getWidth();
        int viewBottom = viewTop + view.getHeight();

        // 检查View是否完全在屏幕范围内
        return viewLeft >= screenRect.left && viewTop >= screenRect.top &&
                viewRight <= screenRect.right && viewBottom <= screenRect.bottom;
    }
}
