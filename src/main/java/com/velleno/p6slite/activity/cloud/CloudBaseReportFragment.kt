/*
 * Provides the shared base for the day, week and month cloud report subpages. The subclass's
 * createReportView builds the root view, then onReportViewCreated runs on it, and data setup goes
 * to initReportData. Every Host query or callback goes through the hosting activity cast to Host.
 * If the activity does not implement Host, getters return null, boolean checks return false and
 * notifications are dropped. Shared helpers read the signed-in user id from default preferences
 * and show a loading dialog with a fixed timeout.
 */
package com.velleno.p6slite.activity.cloud

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velleno.p6slite.fragment.BaseFragment
import com.velleno.p6slite.model.DeviceInfo
import com.velleno.p6slite.model.cloud.CloudReportTab

import java.util.Calendar

/**
 * 云端报告二级 Tab 基类（日/周/月）。
 */
abstract class CloudBaseReportFragment : BaseFragment() {

    override fun initView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The hook receives the new root before initView returns it, so subclasses can bind views
        // there knowing the view already exists.
        return createReportView(inflater, container, savedInstanceState).also { root ->
            onReportViewCreated(root, savedInstanceState)
        }
    }

    override fun initData() {
        initReportData()
    }

    /**
     * 根视图创建后的回调，子类可按需覆写。
     */
    protected open fun onReportViewCreated(root: View, savedInstanceState: Bundle?) {}

    /**
     * 通知 Host 报告页底部区域是否可见。
     */
    protected fun publishFooterVisibility(visible: Boolean) {
        (activity as? Host)?.onReportFooterVisibilityChanged(visible)
    }

    /**
     * Host 日期切换时回调。
     */
    abstract fun onHostDateChanged(currentDate: Calendar)

    /**
     * 返回当前子 Tab 对应的报告层级。
     */
    abstract fun getReportTab(): CloudReportTab

    /**
     * 创建当前子 Tab 的页面根视图。
     */
    protected abstract fun createReportView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    /**
     * 读取当前登录用户的 userId，取不到时返回 -1。
     */
    protected fun getCurrentUserId(): Long {
        // Without an attached context the preferences can't be reached, so the result is the same
        // -1 used for a missing id.
        val currentContext = context ?: return -1
        val preferences = PreferenceManager.getDefaultSharedPreferences(currentContext)
        // The id is stored under a key built from the saved username, e.g. username "abc" is
        // looked up as "abc_userId".
        val username = preferences.getString("username", "") ?: ""
        return preferences.getLong(username + "_userId", -1L)
    }

    /**
     * 返回当前报告页选中的设备。
     */
    protected fun getSelectedReportDevice(): DeviceInfo? {
        return (activity as? Host)?.getSelectedReportDevice()
    }

    /**
     * 返回 Host 提供的当前报告 id。
     */
    protected fun getCurrentReportId(): String? {
        return (activity as? Host)?.getCurrentReportId()
    }

    /**
     * 返回 Host 提供的当前报告日期字符串。
     */
    protected fun getCurrentReportDayStr(): String? {
        return (activity as? Host)?.getCurrentReportDayStr()
    }

    /**
     * 由 Host 判断当前是否可以请求日报详情。
     */
    protected fun canRequestDailyReportDetail(): Boolean {
        // Comparing with true turns a missing Host into false instead of null.
        return (activity as? Host)?.canRequestDailyReportDetail() == true
    }

    /**
     * 是否为推送报告入口。
     */
    protected fun isPushReportEntry(): Boolean {
        return (activity as? Host)?.isPushReportEntry() == true
    }

    /**
     * 把解析到的推送报告定位信息交给 Host。
     */
    protected fun onPushReportResolved(location: CloudPushReportLocation) {
        (activity as? Host)?.onPushReportResolved(location)
    }

    /**
     * 显示加载弹窗，10 秒超时。
     */
    protected fun showReportLoading() {
        // Any dialog already shown is dismissed before the loading dialog opens with the timeout
        // from REPORT_LOADING_TIMEOUT_SECONDS.
        dismissDialog()
        showDialog(false, false, REPORT_LOADING_TIMEOUT_SECONDS)
    }

    /**
     * 初始化当前子 Tab 的页面数据，子类按需覆写。
     */
    protected open fun initReportData() = Unit

    /**
     * 复制一份 Calendar 实例。
     */
    protected fun cloneCalendar(source: Calendar): Calendar {
        // Calendar is mutable, so callers get a separate instance they can shift without moving
        // the source date.
        return source.clone() as Calendar
    }

    /**
     * 云端报告 Host 需要提供的基础能力。
     */
    interface Host {
        fun onReportFooterVisibilityChanged(visible: Boolean)
        fun getSelectedReportDevice(): DeviceInfo?
        fun getCurrentReportId(): String?
        fun getCurrentReportDayStr(): String?
        fun canRequestDailyReportDetail(): Boolean
        fun isPushReportEntry(): Boolean
        fun onPushReportResolved(location: CloudPushReportLocation)
    }

    companion object {
        private const val REPORT_LOADING_TIMEOUT_SECONDS = 10
    }
}
