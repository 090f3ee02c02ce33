/*
 * Specializes CloudPeriodReportFragment for the month level by returning CloudReportTab.MONTH and
 * the month summary icon; newInstance takes no arguments.
 */
package com.velleno.p6slite.activity.cloud

import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudReportTab

/**
 * 云端报告月 Tab 子页面。
 */
class CloudMonthlyReportFragment : CloudPeriodReportFragment() {

    override fun getReportTab(): CloudReportTab {
        return CloudReportTab.MONTH
    }

    override fun summaryIconRes(): Int = R.drawable.ic_month_summary

    companion object {
        fun newInstance(): CloudMonthlyReportFragment = CloudMonthlyReportFragment()
    }
}
