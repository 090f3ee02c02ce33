/*
 * Keeps three report push switches (daily, weekly, monthly) in line with a push strategy stored on
 * the server. initData disables the switches and fetches the strategy. The reply fills the cached
 * status fields and is copied to the views under ignoreCheckedChange, so code-driven changes are
 * not taken as user taps. Each user toggle goes through onSwitchChanged. It reverts the toggle
 * while the strategy is unloaded or a save is running; otherwise it posts all three statuses and
 * keeps the switches disabled until the reply. Callbacks are dropped after release() or once the
 * hosting Activity is finishing or destroyed.
 */
package com.velleno.p6slite.activity.controller.subscribe

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import com.velleno.p6slite.R
import com.velleno.p6slite.gson.GsonUtils
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.MsgHttp
import com.velleno.p6slite.http.MsgHttpSelector
import com.velleno.p6slite.model.cloud.CloudPushStrategyData
import com.velleno.p6slite.utils.ToastUtil
import com.velleno.p6slite.view.component.SwitchView
import org.json.JSONObject

/**
 * 报告推送策略控制器。
 *
 * 首次加载期间推送开关禁用，getPushStrategy 请求返回后恢复开关可操作状态。
 *
 * 保存推送策略时三个报告状态一并提交。
 */
class ReportPushStrategyController(
    private val context: Context,
    private val dailySwitch: SwitchView,
    private val weeklySwitch: SwitchView,
    private val monthlySwitch: SwitchView
) {

    /**
     * Read once at construction and used by every save; it is -1 when the preferences hold no id
     * for the current username.
     */
    private val userId = getCurrentUserId()

    /**
     * The three cached statuses are the last state the server confirmed, through a load or a
     * successful save, and revertSwitch restores them.
     */
    private var dailyStatus = 0   // 0:关闭 1:打开
    private var weeklyStatus = 0  // 0:关闭 1:打开
    private var monthlyStatus = 0 // 0:关闭 1:打开
    /**
     * Set from the start of the load request until either callback runs; taps during that time are
     * reverted.
     */
    private var isLoadingStrategy = false
    /**
     * True only after a 200 load reply with non-null data, and every save requires it; a failed
     * load or null data leaves it false.
     */
    private var hasLoadedStrategy = false
    /**
     * Set while a save request is in flight, so a second toggle is reverted rather than sent.
     */
    private var isSavingStrategy = false
    private var ignoreCheckedChange = false
    /**
     * Once set, canHandleCallback rejects every later network callback.
     */
    private var isReleased = false

    init {
        // Listeners are live from construction, before initData; any toggle that happens before a
        // load succeeds is reverted because hasLoadedStrategy is still false.
        initListeners()
    }

    /**
     * 初始化推送策略。
     * 首次进入页面先禁用开关，成功返回策略后再恢复操作，避免使用默认状态覆盖云端配置。
     */
    fun initData() {
        setSwitchEnabled(false)
        // With no valid user id, no request is sent and the switches stay disabled.
        if (userId <= 0) {
            return
        }
        loadPushStrategy()
    }

    fun release() {
        isReleased = true
    }

    /**
     * 日报、周报、月报开关使用同一个处理方法，代码同步状态时由 ignoreCheckedChange 屏蔽。
     */
    private fun initListeners() {
        dailySwitch.setOnCheckedChangeListener { _, isChecked ->
            onSwitchChanged(TYPE_DAILY, isChecked)
        }
        weeklySwitch.setOnCheckedChangeListener { _, isChecked ->
            onSwitchChanged(TYPE_WEEKLY, isChecked)
        }
        monthlySwitch.setOnCheckedChangeListener { _, isChecked ->
            onSwitchChanged(TYPE_MONTHLY, isChecked)
        }
    }

    /**
     * 从服务端加载推送策略。
     * 成功后恢复开关可操作状态并刷新页面显示；请求失败时也恢复开关，但不标记策略已加载，
     * 此时的开关操作会被还原。
     */
    private fun loadPushStrategy() {
        isLoadingStrategy = true

        // The load request reads the id again with the same preference keys as getCurrentUserId.
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val nameStr = sp.getString("username", "") ?: ""
        val id = sp.getLong(nameStr + "_userId", -1)

        val confParams: MutableMap<String, Any?> = HashMap()
        confParams["userId"] = id

        MsgHttp.getInstance().postJson(context, MsgHttpSelector.getUrl(
            "",
            "/dispose-server/api/v2/daily-report/get-pushStrategy"
        ), confParams, object : EasyCallBack() {
            override fun onSuccess(result: String) {
                if (!canHandleCallback()) {
                    return
                }
                val jsonObject = JSONObject(result)
                val code = jsonObject.getInt("code")
                isLoadingStrategy = false
                if (code == 200) {
                    // 成功拿到服务端策略后，页面恢复操作能力。
                    setSwitchEnabled(true)
                    val data = GsonUtils.fromJson(
                        jsonObject.getString("data"),
                        CloudPushStrategyData::class.java
                    )
                    // The switches are already enabled here, but the strategy stays unloaded, so
                    // every tap is reverted.
                    if (data == null) {
                        hasLoadedStrategy = false
                        return
                    }
                    // Any value other than 1, including null, becomes 0; for example a server
                    // value of 2 shows as off.
                    val latestDailyStatus = safeStatus(data.dailyReportStatus)
                    val latestWeeklyStatus = safeStatus(data.weeklyReportStatus)
                    val latestMonthlyStatus = safeStatus(data.monthlyReportStatus)
                    // The cache is filled before the view, and hasLoadedStrategy becomes true
                    // last, so saves are only allowed once both match the server.
                    updateCachedStatus(latestDailyStatus, latestWeeklyStatus, latestMonthlyStatus)
                    applyStatusToView(latestDailyStatus, latestWeeklyStatus, latestMonthlyStatus)
                    hasLoadedStrategy = true
                }
            }

            override fun onFail(status: Int, msg: String): Boolean {
                if (!canHandleCallback()) {
                    return true
                }
                isLoadingStrategy = false
                hasLoadedStrategy = false
                // 请求失败时恢复开关，但策略未加载，后续操作会被还原且不提交。
                setSwitchEnabled(true)
                return true
            }
        })
    }

    private fun onSwitchChanged(type: Int, isChecked: Boolean) {
        // 代码同步页面显示时不触发保存，避免加载数据和回填状态被误判为用户操作。
        if (ignoreCheckedChange) return
        // 用户 ID 无效、策略尚未加载完成或未确认过最新策略时，都禁止提交保存请求。
        if (userId <= 0 || isLoadingStrategy || !hasLoadedStrategy) {
            revertSwitch()
            return
        }
        // 即使三个开关已禁用，也在保存过程拦截连续操作，避免生成并发保存冲突。
        if (isSavingStrategy) {
            revertSwitch()
            return
        }

        // Snapshot captured by the save callbacks, so a failure rolls back to the state from
        // before this tap even if the cache changes meanwhile.
        val oldDailyStatus = dailyStatus
        val oldWeeklyStatus = weeklyStatus
        val oldMonthlyStatus = monthlyStatus

        // Only the toggled type takes the new value. For example, with a cache of 1,0,0 and weekly
        // turned on, the request sends 1,1,0.
        val newDailyStatus = if (type == TYPE_DAILY) toStatus(isChecked) else oldDailyStatus
        val newWeeklyStatus = if (type == TYPE_WEEKLY) toStatus(isChecked) else oldWeeklyStatus
        val newMonthlyStatus = if (type == TYPE_MONTHLY) toStatus(isChecked) else oldMonthlyStatus

        val confParams: MutableMap<String, Any?> = HashMap()
        confParams["userId"] = userId
        confParams["dailyReportStatus"] = newDailyStatus
        confParams["weeklyReportStatus"] = newWeeklyStatus
        confParams["monthlyReportStatus"] = newMonthlyStatus
        // 保存请求结束前禁用三个开关，禁止用户重复操作或修改中间状态。
        isSavingStrategy = true
        // Disabling the switches does not undo the user's tap; the toggled switch keeps its new
        // state while the request runs.
        setSwitchEnabled(false)

        MsgHttp.getInstance().postJson(context, MsgHttpSelector.getUrl(
            "",
            "/dispose-server/api/v2/daily-report/set-pushStrategy"
        ), confParams, object : EasyCallBack() {
            override fun onSuccess(result: String) {
                if (!canHandleCallback()) {
                    return
                }
                isSavingStrategy = false
                setSwitchEnabled(true)
                // The toggled switch already shows the user's choice, so only the cache is updated
                // and the view is not refreshed.
                updateCachedStatus(newDailyStatus, newWeeklyStatus, newMonthlyStatus)
            }

            override fun onFail(status: Int, msg: String): Boolean {
                if (!canHandleCallback()) {
                    return true
                }
                isSavingStrategy = false
                setSwitchEnabled(true)
                // 保存失败时恢复到上一次确认成功的状态。
                applyStatusToView(oldDailyStatus, oldWeeklyStatus, oldMonthlyStatus)
                ToastUtil.showToast(context, getErrorMessage(msg))
                return true
            }
        })
    }

    private fun updateCachedStatus(
        latestDailyStatus: Int,
        latestWeeklyStatus: Int,
        latestMonthlyStatus: Int
    ) {
        dailyStatus = latestDailyStatus
        weeklyStatus = latestWeeklyStatus
        monthlyStatus = latestMonthlyStatus
    }

    /**
     * 将三个报告状态同步到开关控件。
     * 使用 ignoreCheckedChange 标志，避免代码设置状态时触发保存链路。
     */
    private fun applyStatusToView(
        latestDailyStatus: Int,
        latestWeeklyStatus: Int,
        latestMonthlyStatus: Int
    ) {
        // Any change callback raised while these three setters run returns early in
        // onSwitchChanged; the flag is cleared right afterwards.
        ignoreCheckedChange = true
        dailySwitch.isChecked = isChecked(latestDailyStatus)
        weeklySwitch.isChecked = isChecked(latestWeeklyStatus)
        monthlySwitch.isChecked = isChecked(latestMonthlyStatus)
        ignoreCheckedChange = false
    }

    /**
     * 统一控制页面推送开关可操作状态。
     * 日报、周报、月报开关永远同步启用/禁用。
     */
    private fun setSwitchEnabled(enabled: Boolean) {
        dailySwitch.isEnabled = enabled
        weeklySwitch.isEnabled = enabled
        monthlySwitch.isEnabled = enabled
    }

    /**
     * 拦截操作时刷新页面，确保视觉状态和缓存状态一致。
     */
    private fun revertSwitch() {
        applyStatusToView(dailyStatus, weeklyStatus, monthlyStatus)
    }

    /**
     * 网络回调可能在页面退出后才返回，退出后不能继续操作 View 或弹 Toast。
     */
    private fun canHandleCallback(): Boolean {
        if (isReleased) return false
        // A context that is not an Activity is always accepted unless release() was called.
        val activity = context as? Activity
        return activity == null || (!activity.isFinishing && !activity.isDestroyed)
    }

    private fun getCurrentUserId(): Long {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val nameStr = sp.getString("username", "") ?: ""
        return sp.getLong(nameStr + "_userId", -1)
    }

    private fun safeStatus(status: Int?): Int {
        return if (status == 1) 1 else 0
    }

    private fun getErrorMessage(msg: String?): String {
        // A null or empty message falls back to the generic operation-failed string.
        return if (TextUtils.isEmpty(msg)) context.getString(R.string.operation_failed) else msg ?: ""
    }

    private fun isChecked(status: Int): Boolean {
        return status == 1
    }

    private fun toStatus(checked: Boolean): Int {
        return if (checked) 1 else 0
    }

    companion object {
        /**
         * These codes only select which status takes the new value in onSwitchChanged.
         */
        private const val TYPE_DAILY = 1
        private const val TYPE_WEEKLY = 2
        private const val TYPE_MONTHLY = 3
    }
}
