/*
 * Keeps ad settings in a preference store named "AD" and decides whether the splash ad may show.
 * Server config comes in through the save methods, and the getters read it back or fall back to
 * default constants. enableSplash chains the user switches, the registration and activation day
 * windows, the activity-stack filter, region support, config presence, timing gaps and the daily
 * count. backToForeIsShowAd adds a background-duration check and reports the first failing reason
 * through qtEvent. The matching functions pick a mapping value by country, brand, dealer and board
 * IDs; saveServer must run before the server checks mean anything.
 */
package com.velleno.p6slite.kotlin.utils

import android.content.Context

import com.welteren.gcd10000.core.global.ErpCustom
import com.welteren.gcd10000.global.FList
import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.activity.KeyToCallActivity
import com.velleno.p6slite.activity.LiveOrBackActivity
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity
import com.velleno.p6slite.activity.ScanActivity
import com.velleno.p6slite.activity.WebViewHelpAndFeedbackActivity
import com.velleno.p6slite.activity.WifiAddAPGetHotspotActivity
import com.velleno.p6slite.activity.WifiAddAPInputWifiActivity
import com.velleno.p6slite.activity.WifiAddBaseInputWifiActivity
import com.velleno.p6slite.activity.WifiAddQRInputWifiActivity
import com.velleno.p6slite.activity.album.AlbumPagerActivity
import com.velleno.p6slite.activity.ble.BLEWifiActivity
import com.velleno.p6slite.activity.privacy_and_permissions.PermissionActivity
import com.velleno.p6slite.http.EasyHttp
import com.velleno.p6slite.http.HttpConst
import com.velleno.p6slite.kotlin.log
import com.velleno.p6slite.linkwill.activity.LinkWifiSettingActivity
import com.velleno.p6slite.live.dual.DualLiveNewActivity
import com.velleno.p6slite.live.dual.TriocularLiveActivity
import com.velleno.p6slite.live.four.FakerFourLiveActivity
import com.velleno.p6slite.live.four.FourLiveActivity
import com.velleno.p6slite.live.four.RealFourLiveActivity
import com.velleno.p6slite.mall.activity.MallLiveActivity
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent
import com.velleno.p6slite.utils.ActivityCollector
import com.velleno.p6slite.utils.LocalManageUtil
import com.velleno.p6slite.utils.LogUtils
import com.velleno.p6slite.utils.NetworkUtils
import com.velleno.p6slite.utils.SharedPreferenceUtil
import com.velleno.p6slite.utils.SystemUtils

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

object AdUtils {

    /**
     * One-shot flag: when true, the next backToForeIsShowAd call returns false and resets it to
     * false.
     */
    var notificationJumpAd = false

    /**
     * isSupportAd, isSupportAbroadAd and getAdConfig overwrite these country codes, so readers see
     * the values from the latest such call.
     */
    var countryPhoneCode = "CN"
    var countryLoginCode = ""

    /**
     * 标识是否埋点曝光事件，默认为true
     */
    var isExpose = true

    /**
     * Created on first access; every key this object persists goes through this single store.
     */
    internal val spUtil: SPUtil by lazy {
        SPUtil("AD")
    }

    /**
     * DIY广告本地开关: true: 打开，false: 关闭，默认为true
     */
    var localDiyAd: Boolean
        get() = spUtil.getBoolean("DIY_AD", true)
        set(value) {
            // The getter falls back to true, so the switch reads as on until something writes
            // false.
            spUtil.putBoolean("DIY_AD", value)
        }

    /**
     * 广告本地开关(默认为开启): true: 打开，false: 关闭，默认为true
     */
    var localShowAd: Boolean
        get() = spUtil.getBoolean("SHOW_AD", true)
        set(value) {
            spUtil.putBoolean("SHOW_AD", value)
        }

    /**
     *
     * 本地全局广告开关
     *      前提条件：注册天数已经满足
     * @return
     */
    fun isLocalShowAdEnable(): Boolean = localShowAd && isRegisterTimeAllowAd()

    /**
     *
     * 注册天数是否已经满足
     * @return
     */
    fun isRegisterTimeAllowAd(): Boolean {
        // A null or empty account becomes "0", so without a login the creation time is read under
        // the key "create_time_0".
        val userId = SharedPreferenceUtil.getAccount(MyApplication.app)
            .takeIf { it.isNullOrEmpty().not() } ?: "0"
        val createTime = SharedPreferenceUtil.getLong(
            MyApplication.app,
            "create_time_" + userId
        )

        // With no stored creation time the registration-day check passes at once.
        if (createTime==0L) {
            return true
        }

        // Days are turned into milliseconds. Example: registerTime 3 and creation at T allow ads
        // only once now passes T + 259,200,000 ms; with registerTime 0 any moment after T passes.
        return createTime + getRegisterTime() * 86400000L < System.currentTimeMillis()
    }

    /**
     * 首页外部广告开关(默认为开启): true: 打开，false: 关闭，默认为true
     */
    var localHomeShowAd: Boolean
        get() = spUtil.getBoolean("SHOW_LOCAL_HOME_AD", true)
        set(value) {
            spUtil.putBoolean("SHOW_LOCAL_HOME_AD", value)
        }

    /**
     * 返回是否存在没有广告设备
     * 0： 没有处于不展示设备
     * 1： 列表没有设备不展示广告
     * 2： 列表中所有设备不展示广告
     */
    var noSplashAdTag: Int
        get() = spUtil.getInt(KEY_SPLASH_AD_TAG, 0)
        set(value) {
            // Only qtEvent reads this tag, and only when localHomeShowAd is false; values 1 and 2
            // each record their own reason there.
            spUtil.putInt(KEY_SPLASH_AD_TAG, value)
        }

    /**
     * 获取广告开屏等待时间,本地（单位 毫秒）
     */
    val localWaitTime: Long
        get() = spUtil.getInt(KEY_CONFIG_WAIT_TIME, 0) * 1000L

    /**
     * 获取应用间隔时间,本地（单位 毫秒）
     */
    private val localAppInterval: Long
        get() = spUtil.getInt(KEY_CONFIG_APP_INTERVAL, 0) * 1000L

    /**
     * 获取后台停留时间,本地（单位 毫秒）
     */
    private val localBackground: Long
        get() = spUtil.getInt(KEY_CONFIG_BACKGROUND, 0) * 1000L

    /**
     * 获取广告每日显示次数,本地
     */
    private val dayShowNumber: Int
        get() = spUtil.getInt(KEY_CONFIG_DAY_SHOW_NUMBER, 0)


    /**
     * 保存广告配置,本地
     */
    fun saveAdLocalInfo(
        waitTime: Int,
        appInterval: Int,
        background: Int,
        dayShowNumber: Int
    ) {
        // Values are stored in seconds; localWaitTime, localAppInterval and localBackground
        // multiply by 1000 when read, so 5 becomes 5000 ms. A stored 0 in any of the four makes
        // enableSplash fail its config check.
        spUtil.putInt(KEY_CONFIG_WAIT_TIME, waitTime)
            .putInt(KEY_CONFIG_APP_INTERVAL, appInterval)
            .putInt(KEY_CONFIG_BACKGROUND, background)
            .putInt(KEY_CONFIG_DAY_SHOW_NUMBER, dayShowNumber)
    }

    /**
     * 保存首页广告配置
     */
    fun saveHomeAdLocalInfo(
        display: Int,
        leave: Int,
        hot: Int,
        request: Int,
        close: Int,
    ) {
        // This overload always stores the total as 0.
        saveHomeAdLocalInfo(display, leave, hot, request, 0, close)
    }

    /**
     * 保存首页广告配置
     */
    fun saveHomeAdLocalInfo(
        display: Int,
        leave: Int,
        hot: Int,
        request: Int,
        total: Int,
        close: Int,
    ) {
        // Each value goes under its KEY_HOME_* key; the getHome getters fall back to the
        // AD_DEFAULT_* constants when a key was never written.
        spUtil.putInt(KEY_HOME_DISPLAY, display)
            .putInt(KEY_HOME_LEAVE, leave)
            .putInt(KEY_HOME_HOT, hot)
            .putInt(KEY_HOME_REQUEST, request)
            .putInt(KEY_HOME_CLOSE, close)
            .putInt(KEY_HOME_TOTAL, total)
    }

    /**
     * 保存我的广告配置
     */
    fun saveMyAdLocalInfo(
        display: Int,
        leave: Int,
        hot: Int,
        request: Int,
        close: Int,
    ) {
        // This overload always stores the total as 0.
        saveMyAdLocalInfo(display, leave, hot, request, 0, close)
    }

    /**
     * 保存我的广告配置
     */
    fun saveMyAdLocalInfo(
        display: Int,
        leave: Int,
        hot: Int,
        request: Int,
        total: Int,
        close: Int,
    ) {
        // Values go under the KEY_MY_* keys, which getMyDisplay through getMyTotal read back.
        spUtil.putInt(KEY_MY_DISPLAY, display)
            .putInt(KEY_MY_LEAVE, leave)
            .putInt(KEY_MY_HOT, hot)
            .putInt(KEY_MY_REQUEST, request)
            .putInt(KEY_MY_CLOSE, close)
            .putInt(KEY_MY_TOTAL, total)
    }

    /**
     * 保存设置广告配置
     */
    fun saveSettingAdLocalInfo(
        display: Int,
        leave: Int,
        hot: Int,
        request: Int,
        close: Int,
    ) {
        // This overload always stores the total as 0.
        saveSettingAdLocalInfo(display, leave, hot, request, 0, close)
    }

    /**
     * 保存设置广告配置
     */
    fun saveSettingAdLocalInfo(
        display: Int,
        leave: Int,
        hot: Int,
        request: Int,
        total: Int,
        close: Int,
    ) {
        // Values go under the KEY_SETTING_* keys, which the getSetting getters read back.
        spUtil.putInt(KEY_SETTING_DISPLAY, display)
            .putInt(KEY_SETTING_LEAVE, leave)
            .putInt(KEY_SETTING_HOT, hot)
            .putInt(KEY_SETTING_REQUEST, request)
            .putInt(KEY_SETTING_CLOSE, close)
            .putInt(KEY_SETTING_TOTAL, total)
    }

    /**
     * 保存icon广告配置（url不保存）
     */
    fun saveIconAdLocalInfo(
        display: Int,
        leave: Int,
        hot: Int,
        request: Int,
        close: Int,
        total: Int,
        url: String?,
    ) {
        // Only the six counts are written under the KEY_ICON_* keys; the url parameter does not
        // reach the store.
        spUtil.putInt(KEY_ICON_DISPLAY, display)
            .putInt(KEY_ICON_LEAVE, leave)
            .putInt(KEY_ICON_HOT, hot)
            .putInt(KEY_ICON_REQUEST, request)
            .putInt(KEY_ICON_CLOSE, close)
            .putInt(KEY_ICON_TOTAL, total)
    }

    /**
     * @param closeAdvert 首页关闭广告配置
     */
    fun saveCloseAdvert(closeAdvert: String) {
        // Stored as given; getCloseAdvert returns "" while nothing has been saved.
        spUtil.putString(KEY_HOME_CLOSE_AD, closeAdvert)
    }

    /**
     * 获取首页关闭广告配置
     */
    fun getCloseAdvert(): String {
        return spUtil.getString(KEY_HOME_CLOSE_AD, "")
    }

    /**
     * 获取 首页浏览时间
     */
    fun getHomeDisplay(): Int {
        // Defaults used by all page getters when their key is absent: display 60, leave 2, hot 5,
        // request 5, close 3600, total 0.
        return spUtil.getInt(KEY_HOME_DISPLAY, AD_DEFAULT_DISPLAY_TIME)
    }

    /**
     * 获取 首页离开时间
     */
    fun getHomeLeave(): Int {
        return spUtil.getInt(KEY_HOME_LEAVE, AD_DEFAULT_LEAVE_TIME)
    }

    /**
     * 获取 首页热启动时间
     */
    fun getHomeHot(): Int {
        return spUtil.getInt(KEY_HOME_HOT, AD_DEFAULT_HOT_TIME)
    }

    /**
     * 获取 首页请求时间
     */
    fun getHomeRequest(): Int {
        return spUtil.getInt(KEY_HOME_REQUEST, AD_DEFAULT_REQUEST_TIME)
    }

    /**
     * 获取 首页关闭时间
     */
    fun getHomeClose(): Int {
        return spUtil.getInt(KEY_HOME_CLOSE, AD_DEFAULT_CLOSE_TIME)
    }

    /**
     * 获取 首页总次数
     */
    fun getHomeTotal(): Int {
        return spUtil.getInt(KEY_HOME_TOTAL, 0)
    }

    /**
     * 获取 我的浏览时间
     */
    fun getMyDisplay(): Int {
        return spUtil.getInt(KEY_MY_DISPLAY, AD_DEFAULT_DISPLAY_TIME)
    }

    /**
     * 获取 我的离开时间
     */
    fun getMyLeave(): Int {
        return spUtil.getInt(KEY_MY_LEAVE, AD_DEFAULT_LEAVE_TIME)
    }

    /**
     * 获取 我的热启动时间
     */
    fun getMyHot(): Int {
        return spUtil.getInt(KEY_MY_HOT, AD_DEFAULT_HOT_TIME)
    }

    /**
     * 获取 我的请求时间
     */
    fun getMyRequest(): Int {
        return spUtil.getInt(KEY_MY_REQUEST, AD_DEFAULT_REQUEST_TIME)
    }

    /**
     * 获取 我的关闭时间
     */
    fun getMyClose(): Int {
        return spUtil.getInt(KEY_MY_CLOSE, AD_DEFAULT_CLOSE_TIME)
    }

    /**
     * 获取 我的总次数
     */
    fun getMyTotal(): Int {
        return spUtil.getInt(KEY_MY_TOTAL, 0)
    }

    /**
     * 获取 设置浏览时间
     */
    fun getSettingDisplay(): Int {
        return spUtil.getInt(KEY_SETTING_DISPLAY, AD_DEFAULT_DISPLAY_TIME)
    }

    /**
     * 获取 设置离开时间
     */
    fun getSettingLeave(): Int {
        return spUtil.getInt(KEY_SETTING_LEAVE, AD_DEFAULT_LEAVE_TIME)
    }

    /**
     * 获取 设置热启动时间
     */
    fun getSettingHot(): Int {
        return spUtil.getInt(KEY_SETTING_HOT, AD_DEFAULT_HOT_TIME)
    }

    /**
     * 获取 设置请求时间
     */
    fun getSettingRequest(): Int {
        return spUtil.getInt(KEY_SETTING_REQUEST, AD_DEFAULT_REQUEST_TIME)
    }

    /**
     * 获取 设置关闭时间
     */
    fun getSettingClose(): Int {
        return spUtil.getInt(KEY_SETTING_CLOSE, AD_DEFAULT_CLOSE_TIME)
    }

    /**
     * 获取 设置总次数
     */
    fun getSettingTotal(): Int {
        return spUtil.getInt(KEY_SETTING_TOTAL, 0)
    }

    /**
     * 获取 注册天数
     */
    fun getRegisterTime(): Int {
        // A default of 0 makes isRegisterTimeAllowAd need no extra days past the creation time.
        return spUtil.getInt(KEY_REGISTER_TIME, 0)
    }

    /**
     * 获取 设备激活天数
     */
    fun getActivateTime(): Int {
        // 0 or below makes outRangeDeviceActiveTime skip the activation-window check.
        return spUtil.getInt(KEY_ACTIVATE_TIME, 0)
    }

    /**
     * 获取 icon广告浏览时间
     */
    fun getIconDisplay(): Int {
        return spUtil.getInt(KEY_ICON_DISPLAY, AD_DEFAULT_DISPLAY_TIME)
    }

    /**
     * 获取 icon广告离开时间
     */
    fun getIconLeave(): Int {
        return spUtil.getInt(KEY_ICON_LEAVE, AD_DEFAULT_LEAVE_TIME)
    }

    /**
     * 获取 icon广告热启动时间
     */
    fun getIconHot(): Int {
        return spUtil.getInt(KEY_ICON_HOT, AD_DEFAULT_HOT_TIME)
    }

    /**
     * 获取 icon广告请求时间
     */
    fun getIconRequest(): Int {
        return spUtil.getInt(KEY_ICON_REQUEST, AD_DEFAULT_REQUEST_TIME)
    }

    /**
     * 获取 icon广告关闭时间
     */
    fun getIconClose(): Int {
        return spUtil.getInt(KEY_ICON_CLOSE, AD_DEFAULT_CLOSE_TIME)
    }

    /**
     * 获取 icon广告总次数
     */
    fun getIconTotal(): Int {
        return spUtil.getInt(KEY_ICON_TOTAL, 0)
    }

    /**
     * 获取 icon广告url
     */
    fun getIconUrl(): String {
        return spUtil.getString(KEY_ICON_URL, "")
    }

    /**
     * 清除广告配置,本地
     */
    fun clearAdLocalInfo() {
        // The day show number stays. With the other three gone, their readers return 0, and
        // enableSplash then fails the config check until saveAdLocalInfo runs again.
        spUtil.remove(KEY_CONFIG_WAIT_TIME)
            .remove(KEY_CONFIG_BACKGROUND)
            .remove(KEY_CONFIG_APP_INTERVAL)
    }


    /**
     * 保存最后一次广告弹出时间,本地
     */
    private fun saveLastShowAdTime() {
        // This timestamp drives both the interval check in enableSplash and the daily reset in
        // getLocalShowNumber.
        spUtil.putLong(KEY_LOCAL_LAST_SHOW_AD_TIME, System.currentTimeMillis())
    }


    /**
     * 获取最后一次广告弹出时间,本地
     */
    private val localLastShowAdTime: Long
        get() = spUtil.getLong(KEY_LOCAL_LAST_SHOW_AD_TIME, 0L)

    /**
     * 获取当天广告已经弹出次数，跨天时清零
     */
    private fun getLocalShowNumber(): Int {
        // A last time of 0 is read as the epoch date, so on first use the days differ and the
        // counter resets.
        val lastShowAdTime = localLastShowAdTime
        val calendar = Calendar.getInstance()
        // Only day-of-year numbers are compared. Example: last show on day 45 and today is day 46,
        // so the stored count is reset.
        val today = calendar[Calendar.DAY_OF_YEAR]
        calendar.time = Date(lastShowAdTime)
        val lastDay = calendar[Calendar.DAY_OF_YEAR]
        log("today=$today,lastDay=$lastDay")
        if (lastDay != today) {
            // Reading the count has a side effect: on a new day it writes 0 back before returning.
            spUtil.putInt(KEY_LOCAL_SHOW_NUMBER, 0)
            return 0
        }
        return spUtil.getInt(KEY_LOCAL_SHOW_NUMBER, 0)
    }

    /**
     * 广告弹出次数累加
     */
    fun addShowNumber() {
        // The count is read first so a day change resets it; the new timestamp is saved afterwards
        // so the next comparison uses this show.
        val showNumber: Int = getLocalShowNumber()
        spUtil.putInt(KEY_LOCAL_SHOW_NUMBER, showNumber + 1)
        saveLastShowAdTime()
    }

    // 后台到前台是否需要弹出广告
    fun backToForeIsShowAd(): Boolean {

        if (notificationJumpAd) {
            log("点击通知跳过")
            notificationJumpAd = false
            return false
        }

        // True once backgroundStartTime has been assigned through its setter; this function does
        // not clear it.
        val hasBackTransition = hasBackgroundTransition
        val topActList = ActivityCollector.activities

        log(" 后台切前台： " + topActList.map { it::class.java })

        // With an empty activity stack no ad is shown.
        if (topActList.isEmpty()) {
            return false
        }

        log("后台到前台时间:" + (System.currentTimeMillis() - backgroundStartTime) + " " + localBackground)
        // Example: with localBackground 30 s (30000 ms), a return after 12000 ms is not a timeout
        // and one after 30000 ms is. With localBackground 0 every return counts as a timeout.
        val isBackgroundTimeout: Boolean =
            System.currentTimeMillis() - backgroundStartTime >= localBackground

        // This block only records analytics for auto-login users after a background transition; it
        // does not change the return value.
        if (hasBackTransition && SharedPreferenceUtil.getBoolean(
                MyApplication.app,
                "autoLogin",
                false
            )
        ) {
            if (isBackgroundTimeout) {
                // qtEvent stops at the first failing check and records that reason.
                qtEvent(getSplashAdPlat())
            } else {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "热启动 30秒内不弹广告",
                    getSplashAdPlat()
                )
            }
        }
        // Because of short-circuit, startIsShowAd and its enableSplash checks run only after a
        // timeout.
        return isBackgroundTimeout && startIsShowAd()
    }


    /**
     * 页面栈中存在需要过滤的页面时返回true，不展示广告
     */
    private fun isFilter(): Boolean {
        // The whole stack is scanned, not just the top; a filtered class anywhere in it suppresses
        // the ad.
        val actList = com.velleno.p6slite.utils.ActivityCollector.activities
        if (actList != null && actList.isNotEmpty()) {
            val activityList = actList.map { it::class.java.name }
            activityList.forEach {
                log("Activity:$it")
                // Each entry is matched by its fully qualified class name against filterActivity.
                if (filterActivity.contains(it)) {
                    log("过滤${actList.last()::class.java.name}")
                    return true
                }
            }
        }
        return false
    }


    /**
     * startIsShowAd requires this flag or isInitTPN to be true before enableSplash is consulted.
     */
    var isInitJG = false

    var isInitTPN = false

    /**
     * 开屏广告是否满足弹出条件
     */
    fun enableSplash(): Boolean {
        // A positive value means an activation time is known; getLong is called without a default
        // here.
        val lastActiveTime =
            SharedPreferenceUtil.getLong(MyApplication.app, "key_latest_active_time")
        if (!isLocalShowAdEnable()) {
            log("用户开关关闭 $localShowAd")
            return false
        }
        // The activation window only applies when an activation time exists.
        if (lastActiveTime > 0 && !outRangeDeviceActiveTime()) {
            log("设备激活时间未超过范围")
            return false
        }
        // Without an activation time, the home switch decides instead.
        if (lastActiveTime <= 0 && !localHomeShowAd) { //海思或中兴的设备
            log("海思或中兴的设备开关关闭 $localShowAd")
            return false
        }
        if (isFilter()) {
            log("Activity过滤")
            return false
        }

        if (!isSupportAd()) {
            log("不支持广告 ${Locale.getDefault().country}")
            return false
        }
        // Any zero config value means no server config has been saved, so the splash is refused.
        if (localWaitTime == 0L || localBackground == 0L || localAppInterval == 0L || dayShowNumber == 0) {
            log("本地无配置 $localWaitTime $localBackground $localAppInterval $dayShowNumber")
            return false //没有本地配置
        }
        // showAdTime is the public field set outside this function. Example: wait time 5000 ms and
        // the last set 3000 ms ago, so the call is refused.
        if (System.currentTimeMillis() - showAdTime < localWaitTime) {
            log("短时间内调用第二次 :${System.currentTimeMillis() - showAdTime}")
            return false //短时间内调用第二次
        }
        // Example: a stored interval of 180 becomes 180000 ms, so a show 120000 ms after the last
        // one is refused.
        if (System.currentTimeMillis() - localLastShowAdTime < localAppInterval) {
            log("广告间隔时间未到" + (System.currentTimeMillis() - localLastShowAdTime) + " - " + localAppInterval)
            return false //广告间隔时间未到
        }
        // Example: a day limit of 5 and a count of 5 is refused; a count of 4 passes.
        if (getLocalShowNumber() >= dayShowNumber) {
            log("广告次数不够:" + getLocalShowNumber())
            return false
        }
        if (isAPLogin()) {
            log("AP模式登录")
            return false
        }

        // The log calls isFilter and getLocalShowNumber again only for reporting; the count was
        // already checked above.
        log(
            "启动弹出广告 " +
                    "用户开关: ${localShowAd} " +
                    "过滤:${isFilter()} " +
                    "本地配置: " +
                    "$localWaitTime $localBackground $localAppInterval $dayShowNumber " +
                    "广告间隔时间:${System.currentTimeMillis() - localLastShowAdTime} - $localAppInterval " +
                    "广告总次数:$dayShowNumber " +
                    "广告已弹出次数:${getLocalShowNumber()}"
        )
        return true
    }

    /**
     * Mirrors the checks of enableSplash and sends one judgment event with the reason and the
     * platform label for the first check that fails. The checks after the home switch run only
     * when that switch is on. When the switch is off and the tag is 0, nothing is recorded.
     */
    fun qtEvent(plat: String) {
        if (!localShowAd) {
            AdQtEvent.adRequestJudgmentEventForSplash(
                "开屏",
                "开屏",
                false,
                "用户关闭广告",
                plat
            )
            return
        }

        // Unlike enableSplash, the registration and activation checks run here without looking at
        // the activation time; outRangeDeviceActiveTime itself passes when no activation time
        // exists.
        if (!isRegisterTimeAllowAd()) {
            AdQtEvent.adRequestJudgmentEventForSplash(
                "开屏",
                "开屏",
                false,
                "账号注册时间校验失败",
                plat
            )
            return
        }

        if (!outRangeDeviceActiveTime()) {
            AdQtEvent.adRequestJudgmentEventForSplash(
                "开屏",
                "开屏",
                false,
                "设备激活时间校验不通过",
                plat
            )
            return
        }

        // When the home switch is off, only the tag decides which reason is logged.
        if (!localHomeShowAd) {
            if (noSplashAdTag == 1) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "列表没有设备不展示广告",
                    plat
                )
                return
            }

            if (noSplashAdTag == 2) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "列表中所有设备因经销商、设备版型白名单、设备为中兴设备需要屏蔽广告",
                    plat
                )
                return
            }
        } else {
            if (isFilter()) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "部分页面不弹广告",
                    plat
                )
                return
            }

            if (!isSupportAd()) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "不支持广告 ${Locale.getDefault().country}",
                    plat
                )
                return
            }

            if (localWaitTime == 0L || localBackground == 0L || localAppInterval == 0L || dayShowNumber == 0) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "本地无配置",
                    plat
                )
                return
            }

            if (System.currentTimeMillis() - showAdTime < localWaitTime) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "短时间内调用第二次",
                    plat
                )
                return
            }

            if (System.currentTimeMillis() - localLastShowAdTime < localAppInterval) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "不区分冷热启动，单个手机广告弹出时间间隔需不低于3分钟",
                    plat
                )
                return
            }

            if (getLocalShowNumber() >= dayShowNumber) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "单个手机每个自然日广告弹出次数不高于5次",
                    plat
                )
                return
            }

            // Reaching this point with every check passed and no AP login records nothing.
            if (isAPLogin()) {
                AdQtEvent.adRequestJudgmentEventForSplash(
                    "开屏",
                    "开屏",
                    false,
                    "AP模式登录不展示广告",
                    plat
                )
            }


        }
    }


    /**
     *
     * @return 超过激活时间范围 true 弹广告
     */
    fun outRangeDeviceActiveTime(): Boolean {

        // No configured activation day count means the device passes.
        if (getActivateTime() <= 0) {
            return true //没有配置激活天数 不用做校验
        }
        val key_latest_active_time =
            SharedPreferenceUtil.getLong(MyApplication.app, "key_latest_active_time")

        if (key_latest_active_time <= 0) {
            return true //没有激活时间 不用做校验
        }

        // Example: activate 7 and activation at A make this true once now is at least A +
        // 604,800,000 ms.
        val bool = System.currentTimeMillis() >= key_latest_active_time + getActivateTime() * 86400000L
        return bool
    }

    /**
     * 开屏广告是否弹出
     */
    fun startIsShowAd() = (isInitJG || isInitTPN) && enableSplash()


    /**
     * 获取时区
     *
     * @return 当前时区与UTC的时差
     */
    fun getTimeZone(): Int {
        // Returns the local offset from UTC in whole hours, DST included.
        val today: Date? = Date()
        val cal = Calendar.getInstance()
        // Integer division truncates partial hours. Example: a +5:30 zone gives 19,800,000 /
        // 3,600,000 = 5.
        val TimeZoneOffset = -(cal.get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000) +
                cal.get(Calendar.DST_OFFSET) / (60 * 60 * 1000))
        cal.add(Calendar.MILLISECOND, TimeZoneOffset)
        // For a UTC+8 zone without DST the offset is -8, and the calendar moves back 8 hours and 8
        // ms. The difference is then 8 h 8 ms, which divides down to 8.
        cal.add(Calendar.HOUR, TimeZoneOffset)
        return ((today!!.time - cal.time.time) / (60 * 60 * 1000)).toInt()
    }

    /**
     * 国服并且在国内
     */
    fun isChinaServerAndInChina(): Boolean = isChinaServer() && isInChina()
    private fun isChinaServer(): Boolean {
        // Reads the server root saved by saveServer; when it is absent or empty the server counts
        // as not China.
        val isChina = spUtil.getString(KEY_SERVER)
        if (isChina.isNullOrEmpty()) return false
        // The match is an exact string compare against two fixed roots.
        return isChina == "https://test-erp-cn.vendor.example/erp" || isChina == "https://erp-cn.vendor.example/erp"
    }

    /**
     * 国服机器，仅在国内可用，国服海外无法使用
     */
    private fun isInChina(): Boolean {
        log("时区：" + getTimeZone())
        // getTimeZone is called twice here; only a computed offset of exactly 8 counts as inside
        // China.
        return getTimeZone() == 8;
    }

    /**
     * Delegates to isSupportAd, including its update of the shared country codes.
     */
    fun canInit(): Boolean = isSupportAd()

    /**
     * 是否支持广告
     */
    fun isSupportAd(): Boolean {
        // Refreshes the shared country fields on every call.
        countryPhoneCode = LocalManageUtil.getPhoneCountry(MyApplication.app)
        countryLoginCode = LocalManageUtil.getLoginCountry(MyApplication.app)
        LogUtils.i("Tag", "isSupportAd:  $countryPhoneCode  $countryLoginCode")
        // A China server used from the +8 zone supports ads whatever the area flag says.
        if (isChinaServerAndInChina()) return true
        // Otherwise the saved area flag must be 1, the login and phone countries must be equal,
        // and the server must not be China. After saveAdAreaFailed the flag is 0, so this is
        // false.
        return spUtil.getInt(KEY_AD_AREA_SEND_AD, 0) == 1
                && countryLoginCode == countryPhoneCode
                && !isChinaServer()
    }

    fun isSupportAbroadAd(): Boolean {
        val adType = spUtil.getInt(KEY_AD_AREA_AD_TYPE, 0)
        countryPhoneCode = LocalManageUtil.getPhoneCountry(MyApplication.app)
        countryLoginCode = LocalManageUtil.getLoginCountry(MyApplication.app)
        LogUtils.i(
            "Tag",
            "isSupportAbroadAd: $adType   $countryPhoneCode  $countryLoginCode"
        )
        // Abroad ads need the saved advert type to equal 2, along with the same country and server
        // conditions as isSupportAd.
        return adType == 2
                && countryLoginCode == countryPhoneCode
                && !isChinaServer()
    }

    /**
     * isFilter compares the stack's class names with this list; adding an activity here blocks the
     * splash while it is anywhere in the stack.
     */
    private val filterActivity = arrayListOf(
        WifiAddBaseInputWifiActivity::class.java.name,
        WifiAddAPGetHotspotActivity::class.java.name,
        ScanActivity::class.java.name,
        LiveOrBackActivity::class.java.name,
        DualLiveNewActivity::class.java.name,
        KeyToCallActivity::class.java.name,
        FourLiveActivity::class.java.name,
        FakerFourLiveActivity::class.java.name,
        RealFourLiveActivity::class.java.name,
        TriocularLiveActivity::class.java.name,
        MallLiveActivity::class.java.name,
        AlbumPagerActivity::class.java.name,
        WebViewHelpAndFeedbackActivity::class.java.name,//帮助中心
        PermissionActivity::class.java.name,//权限列表
        WifiAddQRInputWifiActivity::class.java.name,
        BLEWifiActivity::class.java.name,
        WifiAddAPInputWifiActivity::class.java.name,
        LinkWifiSettingActivity::class.java.name,
        ObsOfflineWebviewActivity::class.java.name//OBS

    )

    //后台时间
    var backgroundStartTime = System.currentTimeMillis()
        set(value) {
            // Any assignment, even the same value, marks that a background transition happened.
            field = value
            hasBackgroundTransition = true
        }
    /**
     * Read only by backToForeIsShowAd; before the first assignment, returning from background
     * records no analytics.
     */
    private var hasBackgroundTransition = false


    //icon广告

    const val KEY_ICON_DISPLAY = "KEY_ICON_DISPLAY"
    /**
     * These keys are written by saveIconAdLocalInfo and read by the getIcon getters.
     */
    const val KEY_ICON_LEAVE = "KEY_ICON_LEAVE"
    const val KEY_ICON_HOT = "KEY_ICON_HOT"
    const val KEY_ICON_REQUEST = "KEY_ICON_REQUEST"
    const val KEY_ICON_CLOSE = "KEY_ICON_CLOSE"
    const val KEY_ICON_TOTAL = "KEY_ICON_TOTAL"
    const val KEY_ICON_URL = "KEY_ICON_URL"

    //加载首页
    const val KEY_HOME_DISPLAY = "KEY_HOME_DISPLAY"
    /**
     * Written by saveHomeAdLocalInfo and read by the getHome getters.
     */
    const val KEY_HOME_LEAVE = "KEY_HOME_LEAVE"
    const val KEY_HOME_HOT = "KEY_HOME_HOT"
    const val KEY_HOME_REQUEST = "KEY_HOME_REQUEST"
    const val KEY_HOME_CLOSE = "KEY_HOME_CLOSE"
    const val KEY_HOME_TOTAL = "KEY_HOME_TOTAL"
    /**
     * Holds the string passed to saveCloseAdvert.
     */
    const val KEY_HOME_CLOSE_AD = "KEY_HOME_CLOSE_AD"

    //加载我的
    const val KEY_MY_DISPLAY = "KEY_MY_DISPLAY"
    /**
     * Written by saveMyAdLocalInfo and read by the getMy getters.
     */
    const val KEY_MY_LEAVE = "KEY_MY_LEAVE"
    const val KEY_MY_HOT = "KEY_MY_HOT"
    const val KEY_MY_REQUEST = "KEY_MY_REQUEST"
    const val KEY_MY_CLOSE = "KEY_MY_CLOSE"
    const val KEY_MY_TOTAL = "KEY_MY_TOTAL"

    //加载设置
    const val KEY_SETTING_DISPLAY = "KEY_SETTING_DISPLAY"
    /**
     * Written by saveSettingAdLocalInfo and read by the getSetting getters.
     */
    const val KEY_SETTING_LEAVE = "KEY_SETTING_LEAVE"
    const val KEY_SETTING_HOT = "KEY_SETTING_HOT"
    const val KEY_SETTING_REQUEST = "KEY_SETTING_REQUEST"
    const val KEY_SETTING_CLOSE = "KEY_SETTING_CLOSE"
    const val KEY_SETTING_TOTAL = "KEY_SETTING_TOTAL"

    /**
     * Holds a day count; isRegisterTimeAllowAd multiplies it by 86,400,000 ms.
     */
    private const val KEY_REGISTER_TIME = "KEY_REGISTER_TIME"
    /**
     * Holds a day count used by outRangeDeviceActiveTime.
     */
    private const val KEY_ACTIVATE_TIME = "KEY_ACTIVATE_TIME"
    /**
     * The page getters return these when no server value was saved.
     */
    private const val AD_DEFAULT_DISPLAY_TIME = 60
    private const val AD_DEFAULT_LEAVE_TIME = 2
    private const val AD_DEFAULT_HOT_TIME = 5
    private const val AD_DEFAULT_REQUEST_TIME = 5
    private const val AD_DEFAULT_CLOSE_TIME = 3600

    /**
     * Written by saveServer and read by isChinaServer.
     */
    private const val KEY_SERVER = "KEY_SERVER"

    //开屏广告相关
    private const val KEY_CONFIG_WAIT_TIME = "KEY_WAIT_TIME"
    /**
     * These config keys hold seconds, except the day show number, which is a plain count.
     */
    private const val KEY_CONFIG_APP_INTERVAL = "KEY_APP_INTERVAL"
    private const val KEY_CONFIG_BACKGROUND = "KEY_BACKGROUND"
    private const val KEY_CONFIG_DAY_SHOW_NUMBER = "KEY_DAY_SHOW_NUMBER"
    /**
     * Holds the day's show count; getLocalShowNumber resets it when the day-of-year changes.
     */
    private const val KEY_LOCAL_SHOW_NUMBER = "SHOW_NUMBER"
    private const val KEY_LOCAL_LAST_SHOW_AD_TIME = "LAST_SHOW_AD_TIME"
    /**
     * These hold the same strings that the DIY, show and home-show switch properties use as
     * literals.
     */
    private const val KEY_LOCAL_DIY_AD = "DIY_AD"
    private const val KEY_LOCAL_SHOW_AD = "SHOW_AD"
    private const val KEY_LOCAL_HOME_SHOW_AD = "SHOW_LOCAL_HOME_AD"

    /**
     * saveAdArea and saveAdAreaFailed write these two keys; isSupportAd and isSupportAbroadAd read
     * them.
     */
    const val KEY_AD_AREA_SEND_AD = "KEY_AD_AREA_SEND_AD"
    const val KEY_AD_AREA_AD_TYPE = "KEY_AD_AREA_AD_TYPE"

    // 无设备返回的广告类型 0： 没有处于不展示设备 1： 列表没有设备不展示广告 2： 列表中所有设备不展示广告
    const val KEY_SPLASH_AD_TAG = "KEY_SPLASH_AD_TAG"

    /**
     * Response shape with a nullable data payload; callers must handle a null data.
     */
    data class AdArea(
        val code: Int,
        val data: AdAreaBean?,
        val error: String,
        val properties: String
    )

    /**
     * saveAdArea stores sendAd and advertType; isSupportAd wants sendAd 1 and isSupportAbroadAd
     * wants advertType 2.
     */
    data class AdAreaBean(
        val sendAd: Int,
        val advertType: Int,
    )

    /**
     * 广告信息
     */
    data class AdBean(
        val cn: AdServerBean?,
        val eu: AdServerBean?,
        val internal: AdServerBean?,
        val us: AdServerBean?,
    )

    /**
     * 各个服务器信息
     */
    data class AdServerBean(
        val spread: Spread?,
        val home: Home?,
        val setting: Setting?,
        val mine: Mine?,
        val top: Top?,
    )

    /**
     * 首页信息
     */
    data class Home(
        val display: Int,
        val leave: Int,
        val hot: Int,
        val request: Int,
        val homeTotal: Int,
        val close: Int
    )

    /**
     * 设置信息
     */
    data class Setting(
        val display: Int,
        val leave: Int,
        val hot: Int,
        val request: Int,
        val settingTotal: Int,
        val close: Int
    )

    /**
     * 我的页面信息
     */
    data class Mine(
        val display: Int,
        val leave: Int,
        val hot: Int,
        val request: Int,
        val mineTotal: Int,
        val close: Int
    )

    /**
     * 开屏广告信息
     */
    data class Spread(
        val backToFore: Int,
        val interval: Int,
        val timeout: Int,
        val total: Int,
        val activate: Int?,
        val register: Int?
    )

    /**
     * 顶部广告信息
     */
    data class Top(
        val requestTop: String?,
        val hotTop: String?,
        val leaveTop: String?,
        val topUrl: String?,
        val closeTop: String?,
        val displayTop: String?,
        val totalTop: String?,
    )

    /**
     * Time of the latest splash show attempt, set by other code; enableSplash and qtEvent refuse
     * calls closer than localWaitTime to it.
     */
    var showAdTime = 0L

    /**
     * Limits getAdConfig to one run per process.
     */
    private var hasRequestAdConfig = false

    fun getAdConfig(mContext: Context) {
        if (hasRequestAdConfig) {
            log("getAdConfig already requested, skip")
            return
        }
        // The flag is set before the requests, so a failed request is not repeated by later calls
        // in the same process.
        hasRequestAdConfig = true
        log("getAdConfig")
        EasyHttp.getInstance()
            .getWithRawCallback(
                "https://ops-cn.vendor.example:2390/static/advertWhite.json", null,
                AdConfigCallback(mContext)
            )

        // The login country is sent as the area parameter and also refreshes the shared field.
        countryLoginCode = LocalManageUtil.getLoginCountry(mContext)
        val params = HashMap<String?, Any?>().apply {
            put("area", countryLoginCode)
        }
        EasyHttp.getInstance().getWithRawCallback(
            HttpConst.getUrl("/cloud/advertising-area"),
            params,
            AdAreaCallback()
        )
    }

    /**
     * A weight of 2 picks one platform label; any other value, including the default 1, picks the
     * other.
     */
    fun getSplashAdPlat(): String {
        val defaultAd =
            SharedPreferenceUtil.getInt(MyApplication.app, "AD_WEIGHT_DEFAULT_FOR_QT", 1)

        return if (defaultAd == 2) "Taku" else "极光"
    }

    /**
     * Zeroing both keys makes isSupportAd false unless the China-server path applies, and makes
     * isSupportAbroadAd false.
     */
    fun saveAdAreaFailed() {
        spUtil.putInt(KEY_AD_AREA_SEND_AD, 0)
        spUtil.putInt(KEY_AD_AREA_AD_TYPE, 0)
    }

    fun saveAdArea(data: AdAreaBean) {
        spUtil.putInt(KEY_AD_AREA_SEND_AD, data.sendAd)
        spUtil.putInt(KEY_AD_AREA_AD_TYPE, data.advertType)
    }

    fun saveServer() {
        if (spUtil == null) return
        // isChinaServer later compares this stored root against its fixed strings.
        spUtil.putString(KEY_SERVER, ErpCustom.ERP_ROOT)
    }

    fun isAPLogin(): Boolean {
        // An AP-mode wifi connection blocks the splash in enableSplash and is reported by qtEvent.
        val isAPLogin = NetworkUtils.isApWifi(MyApplication.app)
        log("网络：isApWifi = $isAPLogin")
        return isAPLogin
    }

    /**
     * 按与当前客户端最接近的规则获取配置值，无匹配返回null。
     */
    internal fun matchMappingConfig(
        mapping: JSONObject,
        country: String,
        dealerId: Int,
    ): String? {

        // candidates brand
        val brands = linkedSetOf<String>().apply {
            // The normalized phone brand comes first and "android" second. The linked set keeps
            // that order and drops a duplicate, which sets the order of the fallback tries.
            normalizeBrand((SystemUtils.getPhoneBrand()))?.let { if (it.isNotEmpty()) add(it) }
            add("android")
        }
        // Board IDs come from every listed device, so a rule matches when any device has its
        // board.
        val deviceBoardIds: Set<String> = getDeviceBoardIds()

        // Country keys are compared in uppercase. Example: "us" becomes "US".
        val primary = matchByCountry(
            mapping, country.uppercase(Locale.US),
            dealerId, brands, deviceBoardIds
        )

        // A non-empty exact or fallback hit for the client's own country wins.
        if (primary.isNullOrEmpty().not()) {
            return primary
        }

        // 非国服时回退到INTL配置
        return if (!ErpCustom.isServerChina()) {
            // On a non-China server, the whole match is retried under the "INTL" country key.
            matchByCountry(mapping, "INTL", dealerId, brands, deviceBoardIds)
        } else {
            // This is the null or empty primary result.
            primary
        }
    }

    // 从设备列表获取各板子id信息
    private fun getDeviceBoardIds(): Set<String> {
        val boardIds = mutableSetOf<String>()
        // A missing list gives an empty set, so board segments then match only "ALL".
        val deviceList = FList.getInstance().list() ?: return boardIds
        for (deviceInfo in deviceList) {
            // Devices with no or empty info text are skipped.
            val info = deviceInfo?.deviceInfoCGI
            if (info.isNullOrEmpty()) {
                continue
            }
            try {
                // Only a non-empty "BoardId" is kept; the set merges repeated IDs.
                val result: String = JSONObject((info)).optString("BoardId")
                if (result.isEmpty().not()) {
                    boardIds.add(result)
                }
            } catch (e: Exception) {
                // 解析失败则跳过该设备
            }
        }
        return boardIds
    }

    private fun matchByCountry(
        mapping: JSONObject,
        countryKey: String,
        dealerId: Int,
        brands: Set<String>,
        boardIds: Set<String>,
    ): String? {
        // Tracks the highest version among fully matching five-part keys. Example: with dealer
        // 60000, "US-android-60000-ALL-3" beats "US-ALL-ALL-ALL-2" because 3 > 2.
        var bestValue: String? = null
        var bestVersion = Int.MIN_VALUE

        val keys = mapping.keys()
        while (keys.hasNext()) {
            val k = keys.next()

            // segs ["US", "byd", "60000", "33554465", "1"] -- [0]country [1]brand [2]dealerId [3]boardId [4]version
            val segs = k.split("-")
            // Shorter fallback keys are skipped here and handled by the loops below.
            if (segs.size != 5) {
                continue
            }
            if (!segs[0].equals(countryKey, true)) {
                continue
            }

            // The key's brand is lowercased before the lookup, so it can match the phone brand or
            // "android".
            val brandMatched = segs[1].lowercase(Locale.US) in brands || isAll(segs[1])
            if (!brandMatched) {
                continue
            }

            // The dealer must equal the decimal string of dealerId exactly, unless the key has
            // "ALL".
            val dealerMatched = segs[2] == dealerId.toString() || isAll(segs[2])
            if (!dealerMatched) {
                continue
            }

            // Board IDs compare case-insensitively against any collected board.
            val boardMatched = boardIds.any { it.equals(segs[3], true) } || isAll(segs[3])
            if (!boardMatched) {
                continue
            }

            // A key whose version is not an integer is skipped.
            val version = segs[4].toIntOrNull() ?: continue
            // A strict greater-than keeps the first key seen among equal versions.
            if (version > bestVersion) {
                bestVersion = version
                bestValue = mapping.optString(k)
            }
        }

        // An empty best value also falls through to the fallback search.
        if (bestValue.isNullOrEmpty().not()) {
            return bestValue
        }

        // 精确不全部匹配，采用模糊范围
        // 降级序列：brand+dealer → brand+ALL → ALL+dealer → ALL+ALL
        for (b in brands + "ALL") {
            // Three-part "COUNTRY-brand-dealer" keys are tried in order. Example: phone brand b
            // and dealer 60000 give b+60000, b+ALL, android+60000, android+ALL, ALL+60000, then
            // ALL+ALL.
            for (d in listOf(dealerId.toString(), "ALL")) {
                val hit = matchKeyIgnoreCountryCase(mapping, countryKey, b, d)
                if (hit.isNullOrEmpty().not()) {
                    return hit
                }
            }
        }
        // 仅按品牌匹配：brand → ALL
        for (b in brands + "ALL") {
            // Then two-part "COUNTRY-brand" keys are tried in the same brand order.
            val hit = matchKeyIgnoreCountryCase(mapping, countryKey, b)
            if (hit.isNullOrEmpty().not()) {
                return hit
            }
        }
        // No exact or fallback key for this country gives null.
        return null
    }

    private fun isAll(seg: String): Boolean = seg.equals("ALL", true)

    private fun matchKeyIgnoreCountryCase(
        mapping: JSONObject,
        countryKey: String,
        vararg tailSegs: String,
    ): String? {
        // Returns the value of the first matching key met while iterating that has a non-empty
        // value.
        val it = mapping.keys()
        while (it.hasNext()) {
            val key = it.next()
            val segs = key.split("-")

            // 字段校验规则 1 长度：segs.size 要等于 tailseg.size + 1
            if (segs.size != tailSegs.size + 1) {
                continue
            }

            // 字段校验规则 2 国家码：国家码需要相同
            if (!segs[0].equals(countryKey, true)) {
                continue
            }

            // 字段校验规则 3 其他字段：精准匹配 或者 全部匹配 二者其一
            var ok = true
            for (i in tailSegs.indices) {
                val tail = tailSegs[i]
                val seg  = segs[i + 1]
                // Example: a tail of "ALL" matches a key segment "all" or "ALL"; a tail of "60000"
                // needs exactly "60000", and a key segment "ALL" does not match it here.
                val bingo = if (isAll(tail)) isAll(seg) else (seg == tail)
                if (!bingo) {
                    ok = false
                    break
                }
            }

            if (ok) {
                val value = mapping.optString(key)
                if (value.isNullOrEmpty().not()) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * Null stays null. Several brand strings, found by equality or substring, are folded into
     * three group names; any other brand is only lowercased.
     */
    private fun normalizeBrand(brand: String?): String? = brand?.lowercase(Locale.US)?.let { b ->
        when {
            b == "xiaomi" || b == "mi" || b.contains("redmi") || b.contains("poco")
                    || b.contains("blackshark") -> "xiaomi"
            b == "oppo" || b.contains("realme") || b.contains("oneplus") -> "oppo"
            b == "vivo" || b.contains("iqoo") -> "vivo"
            else -> b
        }
    }

}
